/*
 * Runs the settings screen: it shows the account name, four on/off options and a text-size choice,
 * all stored in shared preferences, plus the cache size, and it opens other screens from the rows.
 * onCreate builds the progress dialog. onViewCreated then wires every row through initViews,
 * starts the background cache-size task and registers for preference changes. Changes made here or
 * elsewhere come back through onSharedPreferenceChanged and refresh the bound widgets. Clearing
 * the cache runs on a worker thread and reports to the main thread through messageHandler.
 * onDestroyView cancels the size task, unregisters the listener and drops the binders.
 */
package com.briteria.rsn.biz.c;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.util.AppStateChecker;
import com.briteria.rsn.base.staranimation.picshow.AnimationActivity;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.a.AboutFragment;
import com.briteria.rsn.biz.pc.a.AccountLoginFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.pc.a.DistrictNewsSelectFragment;
import com.briteria.rsn.biz.pc.a.ModifyPasswordFragment;
import com.briteria.rsn.biz.pc.a.MyPorfileFragment;
import com.briteria.rsn.biz.pc.recommend.RecommendListFragment;
import com.briteria.rsn.biz.plugin.recommend.AddRecommend;
import com.briteria.util.cache.CacheManager;
import com.briteria.util.file.FileUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.HttpManager;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.theme.Theme;

public class SettingFragment extends ActionBarFragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * Preference keys used both when the binders are built and when changes are matched in
     * onSharedPreferenceChanged, so each key must be the same string the binder writes.
     */
    private static final String TEXTSIZE_KEY = "pref_text_size_key";

    private static final String PUSH_KEY = "autopost";

    /**
     * onClick also writes this key as the literal "autodownload", so renaming the constant means
     * changing that call too.
     */
    private static final String OFFLINE_KEY = "autodownload";

    private static final String PICTURE_KEY = "downpic";

    private static final String SCROLL_LOAD_KEY = "scroll_load";

    private TextView userNameView;

    private TextView cacheSizeView;

    /**
     * Started once per view in initViews and cancelled in onDestroyView, so it never posts a size
     * into a view that has been torn down.
     */
    private CacheSizeTask cacheSizeTask;

    /**
     * Created once in onCreate and reused for every cache clear; messageHandler dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * The binders are built in initViews and nulled in onDestroyView, after the preference
     * listener that calls into them has been removed.
     */
    private SwitchBinder pushSetting;

    private SwitchBinder offlineSetting;

    private SwitchBinder pictureSetting;

    private SwitchBinder scrollLoadSetting;

    private TextSizeBinder textSizeSetting;

    private TextView districtNewsView;

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, the main
     * thread, so handleMessage can touch views even though the worker thread posts the message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment is detached, getActivity is null and the preference and toast
            // calls below could not run, so the message is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // What 0 means the clear finished: the size label resets to "0K", the dialog
                // closes and the three cover preferences are blanked.
                case 0:
                    cacheSizeView.setText("0K");
                    progressDialog.dismiss();
                    MyPreferenceManager.writeString(getActivity(), "cover", "");
                    MyPreferenceManager.writeString(getActivity(), "cover_start", "");
                    MyPreferenceManager.writeString(getActivity(), "cover_end", "");
                    MyToast.getToast(getActivity(), getString(R.string.biz_setting_clear_cache_success), Toast.LENGTH_SHORT).show();
                    break;
                // What 1 closes the dialog and shows the failure toast instead.
                case 1:
                    progressDialog.dismiss();
                    MyToast.getToast(getActivity(), getString(R.string.biz_setting_clear_cache_failed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is handed back to the base class to place.
        return inflater.inflate(R.layout.biz_setting_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the title and back divider once the host activity exists.
        setupActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCreated();
        // The dialog needs an activity context, so it is built here rather than as a field
        // initializer.
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must finish before the listener is registered, so the binders exist before any
        // change callback arrives.
        initViews(view);
        // Looked up here but filled in onResume.
        districtNewsView = (TextView) view.findViewById(R.id.tv_news_select_two);
        MyPreferenceManager.getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a choice made in DistrictNewsSelectFragment shows on return;
        // the fixed label is the fallback when nothing is stored.
        String districtNewSelect = MyPreferenceManager.readString(getActivity(), "DistrictNewSelect", "全部区县");
        districtNewsView.setText(districtNewSelect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the size is never
        // written after the view goes away.
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel(true);
        }

        // Unregistered before the binders are nulled, so no later preference change reaches a null
        // binder.
        MyPreferenceManager.getSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);

        pushSetting = null;
        pictureSetting = null;
        offlineSetting = null;
        textSizeSetting = null;
        scrollLoadSetting = null;
        cacheSizeView = null;
        userNameView = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TEXTSIZE_KEY.equals(key)) {
            // The stored value is an index into the text-size array, not a size.
            int newFPS = sharedPreferences.getInt(key, 2);
            textSizeSetting.setTextSize(newFPS);
        } else if (OFFLINE_KEY.equals(key)) {
            offlineSetting.setChecked(sharedPreferences.getBoolean(key, false));
        } else if (PUSH_KEY.equals(key)) {
            pushSetting.setChecked(sharedPreferences.getBoolean(key, true));
        } else if (PICTURE_KEY.equals(key)) {
            pictureSetting.setChecked(sharedPreferences.getBoolean(key, false));
        } else if ("account".equals(key) || "nickname".equals(key)) {
            userNameView.setText(AccountManager.getUserName(getActivity()));
        } else if (SCROLL_LOAD_KEY.equals(key)) {
            scrollLoadSetting.setChecked(sharedPreferences.getBoolean(key, true));
        }
    }

    /**
     * Looks up the views, attaches this fragment as the click listener and builds the binders. The
     * switch fields must be assigned before the SwitchBinders that take them.
     */
    private void initViews(View v) {
        v.findViewById(R.id.my_account).setOnClickListener(this);
        userNameView = (TextView) v.findViewById(R.id.user_name);
        userNameView.setText(AccountManager.getUserName(getActivity()));

        v.findViewById(R.id.clear_cache).setOnClickListener(this);
        cacheSizeView = (TextView) v.findViewById(R.id.cache_size);
        // The size is computed off the main thread; until onPostExecute runs, the label keeps its
        // layout text.
        cacheSizeTask = new CacheSizeTask(this, getActivity());
        cacheSizeTask.execute();

        v.findViewById(R.id.fresh_guide).setOnClickListener(this);

        v.findViewById(R.id.tv_modify_password).setOnClickListener(this);
        v.findViewById(R.id.layout_news_select).setOnClickListener(this);
        v.findViewById(R.id.feed_back).setOnClickListener(this);
        v.findViewById(R.id.about).setOnClickListener(this);
        View recommend = v.findViewById(R.id.recommend);
        // Only visibility depends on the check; the click listener is attached either way.
        if (AppStateChecker.isRecommendEnabled(getActivity())) {
            recommend.setVisibility(View.VISIBLE);
        } else {
            recommend.setVisibility(View.GONE);
        }
        recommend.setOnClickListener(this);
        View push = v.findViewById(R.id.push_zone);
        // The push row is hidden or shown the same way, and again keeps its listener.
        if (AppStateChecker.isPushEnabled(getActivity())) {
            push.setVisibility(View.VISIBLE);
        } else {
            push.setVisibility(View.GONE);
        }
        push.setOnClickListener(this);
        v.findViewById(R.id.scroll_load_zone).setOnClickListener(this);
        v.findViewById(R.id.offline_zone).setOnClickListener(this);
        v.findViewById(R.id.nopicture_zone).setOnClickListener(this);
        View sizeSettingView = v.findViewById(R.id.text_size);

        pushSwitch = (CompoundButton) v.findViewById(R.id.switch_push);
        offlineSwitch = (CompoundButton) v.findViewById(R.id.offline);
        pictureSwitch = (CompoundButton) v.findViewById(R.id.switch_picture);
        scrollLoadSwitch = (CompoundButton) v.findViewById(R.id.switch_scroll_load);

        // The offline checkbox itself also reports clicks here. CompoundButton.performClick
        // toggles the state before calling the click listener, so onClick sees the new value.
        v.findViewById(R.id.offline).setOnClickListener(this);
        // Each binder starts from the stored value, with defaults matching
        // onSharedPreferenceChanged: offline off, push on, no-picture off, scroll-load on.
        offlineSetting = new SwitchBinder(this, offlineSwitch, OFFLINE_KEY, MyPreferenceManager.readBoolean(getActivity(), OFFLINE_KEY, false));
        pushSetting = new SwitchBinder(this, pushSwitch, PUSH_KEY, MyPreferenceManager.readBoolean(getActivity(), PUSH_KEY, true));
        pictureSetting = new SwitchBinder(this, pictureSwitch, PICTURE_KEY, MyPreferenceManager.readBoolean(getActivity(), PICTURE_KEY, false));
        scrollLoadSetting = new SwitchBinder(this, scrollLoadSwitch, SCROLL_LOAD_KEY, MyPreferenceManager.readBoolean(getActivity(), SCROLL_LOAD_KEY, true));
        // The text-size binder reads its index and wires its own row click, so that row needs no
        // case in onClick.
        textSizeSetting = new TextSizeBinder(this, sizeSettingView, TEXTSIZE_KEY);
    }

    private void setupActionBar() {
        // getActionBar comes from ActionBarFragment.
        getActionBar().setTitle(getString(R.string.biz_setting_title));
        getActionBar().setShowBackDivider(true);
    }

    @Override
    protected void applyTheme(Theme theme, View contentView) {
        super.applyTheme(theme, contentView);

        final Context context = contentView.getContext();

        theme.setBackgroundColor(contentView
                .findViewById(R.id.setting_layout), R.color.base_main_bg_color);

        theme.setTextColor(((TextView) contentView.findViewById(R.id.category_account)),
                R.color.biz_setting_category);
        theme.setTextColor(((TextView) contentView.findViewById(R.id.category_application)),
                R.color.biz_setting_category);
        theme.setTextColor(((TextView) contentView.findViewById(R.id.other_settings)),
                R.color.biz_setting_category);

        theme.setTextColor((((TextView) contentView.findViewById(R.id.account_my))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.user_name))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.application_text_size))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.size))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.application_push))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.application_offline))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.application_no_picture))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.application_scroll_load))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.clear_cache_manually))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.cache_size))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.tv_modify_password))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.tv_news_select))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.tv_news_select_two))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.fresh_guide))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.feed_back))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.recommend))),
                R.color.biz_setting_list_item);
        theme.setTextColor((((TextView) contentView.findViewById(R.id.about))),
                R.color.biz_setting_list_item);

        theme.setBackground(contentView.findViewById(R.id.my_account), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.text_size), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.push_zone), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.offline_zone), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.nopicture_zone), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.scroll_load_zone), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.clear_cache), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.tv_modify_password), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.tv_news_select), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.tv_news_select_two), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.fresh_guide), R.drawable.base_list_selector);

        theme.setBackground(contentView.findViewById(R.id.feed_back), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.recommend), R.drawable.base_list_selector);
        theme.setBackground(contentView.findViewById(R.id.about), R.drawable.base_list_selector);

        ((CheckBox) contentView.findViewById(R.id.switch_push)).
                setButtonDrawable(theme.
                        getDrawable(context, R.drawable.base_checkbox_selector));
        ((CheckBox) contentView.findViewById(R.id.offline)).
                setButtonDrawable(theme.
                        getDrawable(context, R.drawable.base_checkbox_selector));
        ((CheckBox) contentView.findViewById(R.id.switch_picture)).
                setButtonDrawable(theme.
                        getDrawable(context, R.drawable.base_checkbox_selector));
        ((CheckBox) contentView.findViewById(R.id.switch_scroll_load)).
                setButtonDrawable(theme.
                        getDrawable(context, R.drawable.base_checkbox_selector));

        // The three divider lines take the line color.
        theme.setBackgroundColor(contentView
                .findViewById(R.id.other_line), R.color.biz_setting_line_color);
        theme.setBackgroundColor(contentView
                .findViewById(R.id.setting_line), R.color.biz_setting_line_color);
        theme.setBackgroundColor(contentView
                .findViewById(R.id.account_line), R.color.biz_setting_line_color);
    }

    /**
     * Package-private switch references, assigned in initViews and handed to the SwitchBinders.
     */
    CompoundButton offlineSwitch;
    CompoundButton pushSwitch;
    CompoundButton pictureSwitch;
    CompoundButton scrollLoadSwitch;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend:
                startActivity(MyFragmentManager.getFragmentIntent(getActivity(), RecommendListFragment.class.getName(), "RecommendListFragment", null, null, BaseActivity.class));
                break;
            case R.id.my_account:
                if (AccountManager.isLogin(getActivity())) {
                    startActivity(MyFragmentManager.getFragmentIntent(getActivity(), MyPorfileFragment.class.getName(), "MyPorfileFragment", null, null, BaseActivity.class));
                } else {
                    startActivity(MyFragmentManager.getFragmentIntent(getActivity(), AccountLoginFragment.class.getName(), "AccountLoginFragment", null, null, BaseActivity.class));
                }
                break;
            // Every id from here to the offline case falls through to the same block, which reads
            // only the offline switch's current state, whichever view was clicked.
            case R.id.account_my:
            case R.id.category_application:
            case R.id.setting_line:
            case R.id.text_size:
            case R.id.application_text_size:
            case R.id.size:
            case R.id.application_push:
            case R.id.switch_push:
            case R.id.application_offline:
            case R.id.offline:
                // By now the click has already toggled the switch, and SwitchBinder has already
                // stored the new value under the offline key.
                boolean offlineDown = offlineSwitch.isChecked();
                if (offlineDown) {
                    // offline download needs a remembered password; otherwise it is switched back off
                    boolean sp = MyPreferenceManager.readBoolean(getActivity(), "rememberPsw", false);
                    if (sp) {
                        // Keeps rememberPsw set and turns on autoLogin along with offline
                        // download.
                        MyPreferenceManager.writeBoolean(getActivity(), "rememberPsw", true);
                        MyPreferenceManager.writeBoolean(getActivity(), "autoLogin", true);
                    } else {
                        Toast toast = MyToast.getToast(getActivity(),getString(R.string.biz_setting_tishi), 10000);
                        toast.show();
                        // Writing false fires onSharedPreferenceChanged, which unchecks the
                        // offline switch. For example, a user without a remembered password ticks
                        // the box, the binder stores true, this line stores false, and the
                        // listener turns the box off again.
                        MyPreferenceManager.writeBoolean(getActivity(), "autodownload", false);
                    }
                } else {
                    // Turning offline download off also turns autoLogin off.
                    MyPreferenceManager.writeBoolean(getActivity(), "autoLogin", false);
                }
                break;
            case R.id.layout_news_select:
                startActivity(MyFragmentManager.getFragmentIntent(getActivity(), DistrictNewsSelectFragment.class.getName(), "DistrictNewsSelectFragment", null, null, BaseActivity.class));
                break;
            case R.id.push_zone:
                // Tapping anywhere on a zone row clicks its switch, which toggles it and lets the
                // binder persist the change.
                SwitchBinder.getCompoundButton(pushSetting).performClick();
                break;
            case R.id.offline_zone:
                // performClick on the offline switch also reaches this onClick with the offline
                // id, so the remembered-password check runs for row taps as well.
                SwitchBinder.getCompoundButton(offlineSetting).performClick();
                break;
            case R.id.nopicture_zone:
                SwitchBinder.getCompoundButton(pictureSetting).performClick();
                break;
            case R.id.scroll_load_zone:
                SwitchBinder.getCompoundButton(scrollLoadSetting).performClick();
                break;
            case R.id.clear_cache:
                // The positive slot is labelled cancel and does nothing. The negative slot,
                // labelled confirm, starts the clear.
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage(getString(R.string.biz_setting_sure))
                        .setPositiveButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setNegativeButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                progressDialog.setMessage(getString(R.string.biz_setting_clear_cache));
                                // Not cancelable, so the user cannot dismiss it until the handler
                                // does.
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // Both cache clears run on a plain worker thread to keep disk work
                                // off the main thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            CacheManager.clearCache();
                                            HttpManager.getInstance(getActivity()).clearCache();
                                        } catch (Exception e) {
                                            // Failures are only printed. What 0 is sent after the
                                            // try either way, so the dialog always closes and the
                                            // success path always runs.
                                            e.printStackTrace();
                                        }
                                        messageHandler.sendEmptyMessage(0);
                                    }
                                }.start();
                            }
                        }).show();
                break;
            case R.id.tv_modify_password:
                // Login is judged by the isLogin preference here, not by AccountManager. When it
                // is not set, a prompt toast is shown instead of the screen.
                boolean islogin = MyPreferenceManager.readBoolean(getActivity(), "isLogin", false);
                if (islogin) {
                    startActivity(MyFragmentManager.getFragmentIntent(getActivity(), ModifyPasswordFragment.class.getName(), "ModifyPasswordFragment", null, null, BaseActivity.class));
                } else {
                    MyToast.toastString(getActivity(), "请先登录");
                }
                break;
            case R.id.fresh_guide:
                // The guide opens as its own activity, not as a fragment inside BaseActivity.
                startActivity(new Intent(getActivity(), AnimationActivity.class));
                break;
            case R.id.feed_back:
                startActivity(MyFragmentManager.getFragmentIntent(getActivity(), AddRecommend.class.getName(), "AddRecommend", null, null, BaseActivity.class));
                break;
            case R.id.about:
                startActivity(MyFragmentManager.getFragmentIntent(getActivity(), AboutFragment.class.getName(), "AboutFragment", null, null, BaseActivity.class));
                break;
        }
    }

    /**
     * Binds the text-size row: it shows the stored choice's label, and its dialog stores a new
     * index only on confirm. textSizeIndex holds both the shown index and the pending dialog
     * choice.
     */
    static class TextSizeBinder {

        final SettingFragment fragment;

        TextView sizeLabel;

        String[] textSizeItems;

        String prefKey;

        /**
         * Starts at 2, the same default used whenever the preference is missing.
         */
        int textSizeIndex = 2;

        private View view;

        public TextSizeBinder(SettingFragment fragment, View rowView, String prefKey) {
            this.fragment = fragment;
            this.view = rowView;
            this.prefKey = prefKey;
            // The label must be found before loadSetting, because setTextSize writes to it.
            sizeLabel = (TextView) view.findViewById(R.id.size);
            loadSetting();
            bindClick();
        }

        private void loadSetting() {
            // The stored index must be a valid position in this array, or setTextSize throws
            // ArrayIndexOutOfBoundsException.
            textSizeItems = fragment.getResources().getStringArray(R.array.biz_setting_textsize_array);
            setTextSize(MyPreferenceManager.readInt(fragment.getActivity(), prefKey, 2));
        }

        private void bindClick() {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog preselects the stored index, not the pending field.
                    int checkedItem = MyPreferenceManager.readInt(fragment.getActivity(), prefKey, 2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(fragment.getString(R.string.biz_setting_news_textsize_dlg_title));
                    builder.setSingleChoiceItems(textSizeItems, checkedItem,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picking an item only updates the field; nothing is stored
                                    // until confirm.
                                    textSizeIndex = which;
                                }
                            });
                    builder.setPositiveButton(fragment.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Stores only when the choice differs from the stored value. For
                            // example, stored 2, user picks 0 and confirms: the label shows item
                            // 0, 0 is written, and onSharedPreferenceChanged calls setTextSize(0).
                            int textSize = MyPreferenceManager.readInt(fragment.getActivity(), prefKey, 2);
                            if (textSize != textSizeIndex) {
                                sizeLabel.setText(textSizeItems[textSizeIndex]);
                                MyPreferenceManager.writeInt(fragment.getActivity(), prefKey, textSizeIndex);
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            });
        }

        /**
         * Updates both the index and its label; onSharedPreferenceChanged calls it when another
         * writer changes the key.
         */
        public void setTextSize(int newSize) {
            textSizeIndex = newSize;
            sizeLabel.setText(textSizeItems[textSizeIndex]);
        }
    }

    /**
     * Ties one CompoundButton to one boolean preference: user toggles are written to storage, and
     * storage sets the initial state.
     */
    static class SwitchBinder {

        final SettingFragment fragment;

        private CompoundButton compoundButton;

        String prefKey;

        public SwitchBinder(SettingFragment fragment, CompoundButton compoundButton, String prefKey, boolean defaultValue) {
            this.fragment = fragment;
            this.compoundButton = compoundButton;
            this.prefKey = prefKey;
            // The listener is bound before syncing, so the correction made from storage is also
            // written back, with the same value.
            bindListener();
            syncChecked(defaultValue);
        }

        /**
         * Static accessor that onClick uses to reach the switch for performClick.
         */
        static CompoundButton getCompoundButton(SwitchBinder binder) {
            return binder.compoundButton;
        }

        private void bindListener() {
            compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MyPreferenceManager.writeBoolean(fragment.getActivity(), prefKey, isChecked);
                }
            });
        }

        /**
         * Example: the layout starts the box unchecked and storage holds true, so setChecked(true)
         * runs and the listener writes true back. When both already match, nothing happens.
         */
        private void syncChecked(boolean defaultValue) {
            boolean ui = compoundButton.isChecked();
            boolean storage = MyPreferenceManager.readBoolean(fragment.getActivity(), prefKey, defaultValue);
            if (ui != storage)
                compoundButton.setChecked(storage);
        }

        public void setChecked(boolean checked) {
            // Goes through the change listener only when the state changes.
            compoundButton.setChecked(checked);
        }
    }

    /**
     * Raw AsyncTask that totals cache usage off the main thread and shows the formatted size.
     * Results travel as Object and are cast back to Long in onPostExecute.
     */
    class CacheSizeTask extends AsyncTask {

        private Context appContext;

        final SettingFragment fragment;

        public CacheSizeTask(SettingFragment fragment, Context context) {
            this.fragment = fragment;
            // Keeps the application context, which outlives the activity, for the background read.
            appContext = context.getApplicationContext();
        }

        protected Long computeCacheSize(Object[] params) {
            // Stays 0 when the storage check fails, so the label then shows the formatted size of
            // zero bytes.
            long size = 0L;
            if (SysUtil.isSDCardMounted() || SysUtil.isSDCardReadOnly()) {
                // Adds the CacheManager total to the size of the app's internal cache directory.
                size += CacheManager.getCacheSize();
                if (appContext != null) {
                    File file = appContext.getCacheDir();
                    size += FileUtil.getFileSize(file);
                }
            }
            return size;
        }

        protected void showCacheSize(Long size) {
            // Runs on the main thread through onPostExecute and goes through the static accessor
            // to reach the label.
            String sizeStr = FileUtil.formatFileSize(size.longValue());
            getCacheSizeView(fragment).setText(sizeStr);
        }

        @Override
        protected void onCancelled() {
            // Cancellation adds nothing here; the base call is enough, since skipping
            // onPostExecute is what keeps the label untouched.
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the worker thread.
            return computeCacheSize(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground only returns computeCacheSize's Long.
            showCacheSize((Long) result);
        }
    }

    /**
     * Static accessor for the cache-size label, used by CacheSizeTask.
     */
    static TextView getCacheSizeView(final SettingFragment _this) {
        return _this.cacheSizeView;
    }

    /**
     * Static accessor for the fragment's progress dialog.
     */
    static ProgressDialog getProgressDialog(final SettingFragment _this) {
        return _this.progressDialog;
    }

    /**
     * Static accessor for the main-thread handler that receives cache-clear results.
     */
    static Handler getMessageHandler(final SettingFragment _this) {
        return _this.messageHandler;
    }

}
