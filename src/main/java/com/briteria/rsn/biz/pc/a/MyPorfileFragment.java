/*
 * Profile screen that shows the stored account name, nickname, avatar and city. The user can edit
 * the nickname inline, pick a city or log out from an action-bar spinner. The fragment registers
 * with CityListManager and AccountManager in onCreate, so city and avatar changes reach the views
 * as they happen, and it unregisters in onDestroyView. onDestroyView also commits edits: a changed
 * nickname is saved, and a nickname or avatar change starts a ProfileSyncTask when sync is ready.
 * The inline editor is a hidden row that the menu shows and that the confirm button, loss of focus
 * or the back key hide.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.util.image.ImageLoader3;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.pc.event.AccountEvents;
import com.briteria.rsn.biz.pc.sync.ProfileSyncTask;
import com.briteria.rsn.biz.pc.sync.SyncManager;
import com.briteria.rsn.biz.plugin.manager.CityListManager;
import com.briteria.rsn.biz.plugin.manager.CityListener;
import com.briteria.rsn.biz.plugin.manager.SelectCityFragment;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPorfileFragment extends ActionBarFragment implements View.OnClickListener, AccountCallback, CityListener {
    /**
     * Id of the spinner added in setupActionBarItems; clickActionBarButtons uses it to route
     * spinner positions.
     */
    public static final int ACTION_BAR_EDIT_NICKNAME_MENU_ID = 100003;

    /**
     * Only onAvatarChanged sets this flag; it makes onDestroyView sync even when the nickname is
     * unchanged.
     */
    private boolean nicknameChanged = false;
    /**
     * The application context is kept because the sync task starts in onDestroyView, while the
     * fragment is being torn down.
     */
    private Context appContext;
    private ImageView avatarView; // 用户头像
    private TextView localTextView; // 位置信息
    private TextView accountTextView; // 账号信息
    private EditText nicknameEdit; // 用户的昵称
    private View nicknameRow; // 昵称的layout
    private InputMethodManager inputMethodManager;// 输入法管理
    private ImageView confirmButton; // 完成按钮
    /**
     * Builds one spinner item per map from AccountManager.getMenuItems, using its "text" and
     * "icon" entries. clickActionBarButtons treats positions 0, 1 and 2 as edit nickname, select
     * city and log out, so the item order must match.
     */
    private void setupActionBarItems(Actionbar actionBar) {
        ArrayList items = new ArrayList();
        List<HashMap<String, Object>> menuItems = AccountManager.getMenuItems(getActivity());
        for (int i = 0, len = menuItems.size(); i < len; i++) {
            items.add(Actionbar.newSpinnerItem(menuItems.get(i).get("text"), menuItems.get(i).get("icon")));
        }
        actionBar.addSpinnerButton(ACTION_BAR_EDIT_NICKNAME_MENU_ID, null, R.drawable.base_action_bar_dropdown_list_divider,
                items);
    }

    /**
     * 设置昵称布局是否可见
     *
     * @param isShow
     */
    private void setNicknameEditVisible(boolean isShow) {
        View tabshow = getView();
        // getView() is null once the view is destroyed, and the call then does nothing.
        if (tabshow != null) {
            View view = tabshow.findViewById(R.id.update_nick_msg);
            if (isShow) {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_fast));
                nicknameRow.setVisibility(View.VISIBLE);
                nicknameRow.setFocusable(true);
                nicknameRow.requestFocus(1);
                inputMethodManager.showSoftInput(nicknameEdit, InputMethodManager.SHOW_IMPLICIT);
                try {
                    // Places the cursor after the last character; any exception here is swallowed.
                    nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                } catch (Exception e) {
                }
            } else {
                view.setVisibility(View.GONE);
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast));
                nicknameRow.setVisibility(View.GONE);
                String nickname = nicknameEdit.getText().toString();
                inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
            }
        }
    }

    //加载用户信息
    private void loadProfile() {
        String[] localCityInfos = CityListManager.getProvinceAndCity(getActivity(), false);
        // Shows index 1 of the returned array, so the array must have at least two entries.
        localTextView.setText(localCityInfos[1]);
        accountTextView.setText(AccountManager.getUserName(getActivity()));
        String nickname = AccountManager.getNickname(getActivity());
        nicknameEdit.setText(nickname);
        // 加载图像
        String avatar = AccountManager.getAvatarUrl(getActivity());
        loadAvatar(avatar);
    }

    private void changeAvatar() {

    }

    @Override
    public void clickActionBarButtons(int menuId, int position) {
        switch (menuId) {
            // Spinner positions: 0 opens the nickname editor, 1 opens city selection, and 2 logs
            // out.
            case ACTION_BAR_EDIT_NICKNAME_MENU_ID:
                switch (position) {
                    case 0:
                        // 显示用户昵称更改面板
                        setNicknameEditVisible(true);
                        break;
                    case 1:
                        Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), SelectCityFragment.class.getName(), "SelectCityFragment", null, null, BaseActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // 退出登录状态
                        AccountManager.logout(getActivity());
                        // Log out by clearing the account, switching column mode off, resetting
                        // the stored column update version to 1 and raising the logout event, then
                        // finish. The tracking call after finish still runs, because finish does
                        // not end this method.
                        NewsColumnDao.switchColumnMode(getActivity(), false);
                        MyPreferenceManager.writeInt(getActivity(), SyncManager.localColumnUpdateVersion, 1);
                        AccountEvents.logout(getActivity());
                        getActivity().finish();
                        // 点击退出按钮的事件
                        EventTracker.trackEvent(getActivity(), "enter_logout", "enter_logout");
                        break;
                }
                break;
            default:
                super.clickActionBarButtons(menuId, position);
                break;
        }
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        theme.setBackground(view.findViewById(R.id.account_myprofile_bg),
                R.drawable.base_layout_bg);
        // 用户头像
        String avatar = AccountManager.getAvatarUrl(getActivity());
        // The default avatar image is set only when no avatar URL is stored, so a theme change
        // does not cover an avatar already loaded.
        if (TextUtils.isEmpty(avatar)) {
            theme.setImageResource((ImageView) view.findViewById(R.id.biz_account_myprofile_avartar),
                    R.drawable.biz_pc_account_avatar_bg);
        }
        theme.setBackground(view.findViewById(R.id.biz_pc_account_update_confirm),
                R.drawable.biz_update_confirm_selector);
        // 用户昵称
        theme.setTextColor((TextView) view.findViewById(R.id.biz_pc_account_update_nickname),
                R.color.biz_my_profile_title_color);
        // 所在地
        theme.setTextColor((TextView) view.findViewById(R.id.account_local),
                R.color.biz_my_profile_text_color);
        theme.setTextColor((TextView) view.findViewById(R.id.biz_pc_account_text_local),
                R.color.biz_my_profile_text_color);
        // 账号
        theme.setTextColor((TextView) view.findViewById(R.id.account_account),
                R.color.biz_my_profile_title_color);
        theme.setTextColor((TextView) view.findViewById(R.id.biz_pc_account_text_account),
                R.color.biz_my_profile_text_color);
        theme.setBackground(view.findViewById(R.id.profile_line_one),
                R.drawable.base_list_divider_drawable);
        theme.setBackground(view.findViewById(R.id.profile_line_sec),
                R.drawable.base_list_divider_drawable);
        theme.setBackground(view.findViewById(R.id.profile_line_thr),
                R.drawable.base_list_divider_drawable);
        // 用户昵称编辑
        TextView msgTextView = (TextView) view.findViewById(R.id.update_nick_msg);
        theme.setBackground((View) msgTextView, R.drawable.base_pager_title_strip_bg);
        theme.setTextColor(msgTextView, R.color.base_list_desc_color);
    }

    /**
     * 当用户的UID发生改变了
     * @param newUserUid    改变之后的uid
     */
    @Override
    public void onUidChanged(String newUserUid) {
    }

    @Override
    public void onCityChanged(String newCityCode, String newCityText) {
        // Only the label changes; the city itself is stored by CityListManager.
        localTextView.setText(newCityText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键，如果用户昵称可编辑，则隐藏编辑区域
        if (keyCode == KeyEvent.KEYCODE_BACK && nicknameRow != null && nicknameRow.getVisibility() == View.VISIBLE) {
            setNicknameEditVisible(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onTokenChanged(String newTokenId) {
    }

    @Override
    public View createContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.biz_account_myprofile, viewgroup, false);
    }

    @Override
    public void onAvatarChanged(String newAvatarImageUrl) {
        // Reloads the image in place; the flag set below makes onDestroyView start a profile sync.
        loadAvatar(newAvatarImageUrl);
        // 标记头像信息已发生变化
        nicknameChanged = true;
    }

    public void loadAvatar(final String avatarUrl) {
        // Writes into avatarView, which onViewCreated binds.
        ImageLoader3 imageLoader3 = ImageLoader3.getInstance(getActivity(), (Bitmap) null);
        imageLoader3.loadImage(avatarUrl,avatarView);
    }

    @Override
    public void onSyncDone() {
    }

    @Override
    public void onClick(View view) {
        // The confirm button only hides the editor; the nickname is saved later, in onDestroyView.
        int id = view.getId();
        switch (id) {
            case R.id.biz_account_myprofile_avartar:
                changeAvatar();
                break;
            case R.id.biz_pc_account_text_local:
                Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), SelectCityFragment.class.getName(), "SelectCityFragment", null, null, BaseActivity.class);
                startActivity(intent);
                break;
            case R.id.biz_pc_account_update_confirm:
                setNicknameEditVisible(false);
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
        // 注册城市信息变化监听
        CityListManager.register(this);
        // Added here and removed in onDestroyView.
        AccountManager.addListener(this);
        // Taken while the activity is still attached, for use by the sync started during teardown.
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 在当前View销毁时，对用户信息进行修改同步
        // 将软键盘重置为未显示状态,保证每次进入个人中心强制不弹出软键盘
        inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getApplicationWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Example: with "abc" stored, the field "abc" saves nothing, while "abd" is saved,
        // reported under "score_nickname_key" and synced.
        String newNickname = nicknameEdit.getText().toString();
        String nickname = AccountManager.getNickname(getActivity());
        // Saved only when the new name is non-empty and differs from the stored one. Clearing the
        // field saves nothing.
        if (!TextUtils.isEmpty(newNickname) && !newNickname.equals(nickname)) {
            AccountManager.saveNickname(getActivity(), newNickname, true);
            AccountEvents.report(getActivity(), "score_nickname_key");
        } else {
            // Null marks that nothing was saved, for the sync test below.
            newNickname = null;
        }
        // Syncs when the nickname was saved or the avatar changed, and only when
        // SyncManager.isSyncReady is true; otherwise the edits stay local.
        if ((newNickname != null || nicknameChanged) && SyncManager.isSyncReady(appContext)) {
            new ProfileSyncTask(appContext).execute(true);
        }

        // 取消注册城市信息变化监听
        CityListManager.unregister(this);
        AccountManager.removeListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Actionbar actionBar = getActionBar();
        actionBar.setShowBackDivider(true);
        setupActionBarItems(actionBar);
        actionBar.setTitle(R.string.biz_pc_myprofile_action_title);

        // Every view and the input manager are bound before loadProfile and setNicknameEditVisible
        // run below, because both use them.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        avatarView = (ImageView) view.findViewById(R.id.biz_account_myprofile_avartar);
        avatarView.setOnClickListener(this);
        nicknameRow = view.findViewById(R.id.tabrow_update_nickname);
        localTextView = (TextView) view.findViewById(R.id.biz_pc_account_text_local);
        localTextView.setOnClickListener(this);
        accountTextView = (TextView) view.findViewById(R.id.biz_pc_account_text_account);
        confirmButton = (ImageView) view.findViewById(R.id.biz_pc_account_update_confirm);
        nicknameEdit = (EditText) view.findViewById(R.id.biz_pc_account_update_nickname);

        confirmButton.setOnClickListener(this);
        nicknameEdit.setOnFocusChangeListener(new MyOnFocusChangeListener());
        loadProfile();
        // Starts with the editor hidden and the keyboard dismissed.
        setNicknameEditVisible(false);
    }

    class MyOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            // Checks the field's current focus rather than the isFocus argument, and hides the
            // editor once the field has lost focus.
            if (!nicknameEdit.hasFocus()) {
                setNicknameEditVisible(false);
            }
        }

    }
}
