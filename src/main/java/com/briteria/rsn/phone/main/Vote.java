/*
 * Shows the vote section as a single tab, hosted through ActionBarWithTabFragment, whose content
 * is a VoteFragment placed in the main_vote_container view. The action bar shows a fixed title
 * instead of a spinner, the back button opens MainActivity's left pane, and action button 0 opens
 * its right pane. On each resume the badge on that button is shown or hidden according to
 * InfoAdapter.hasUnread, and the personal icon follows the login state whenever the action bar
 * theme is applied.
 */
package com.briteria.rsn.phone.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarWithTabFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.vote.adapter.VoteFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.pc.main.InfoAdapter;
import com.briteria.util.theme.Theme;

public class Vote extends ActionBarWithTabFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_main_vote_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        final TabHost tabhost = getTabHost();

        View indicator = new View(activity);
        // One tab tagged vote hosts VoteFragment; its indicator is a plain empty View.
        TabHost.TabSpec tab = tabhost.newTabSpec("vote").setIndicator(indicator);
        add(tab, VoteFragment.class, null);

        Actionbar actionBar = getActionBar();
        actionBar.setbackFragment(R.drawable.biz_vote_back_selector);
        actionBar.setShowBackFragment(true);
        actionBar.setShowIcon(false);
        actionBar.setShowBackDivider(true);
        // Slot 0 holds the personal icon layout that onResume, the click handler and the theme
        // code find by this index.
        actionBar.addActionButton(0, Actionbar.createToolBar(actionBar, R.layout.biz_main_pc_action_icon_layout));

        // Unlike the pager sections, this screen shows a fixed title and hides the spinner.
        actionBar.setTitle(R.string.biz_ugc_vote);
        actionBar.setShowTitle(true);
        actionBar.setShowSpinner(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        Actionbar ab = getActionBar();
        View rightpanel = ab.getActionButton(0);
        // The tag badge is visible only while unread items exist, re-checked on every resume.
        if (rightpanel != null) {
            View tag = rightpanel.findViewById(R.id.tag);
            if (!InfoAdapter.hasUnread(getActivity())) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int setViewId() {
        // Supplies the layout's main_vote_container id to the tab base class.
        return R.id.main_vote_container;
    }

    @Override
    public void clickActionBarBackButton() {
        MainActivity activity = (MainActivity) getActivity();
        activity.toggleLeftPane();
    }

    @Override
    public void clickActionBarButtons(int type, int which) {
        // Only type 0, the right-pane button, is handled; any other type is ignored.
        switch (type){
            case 0:
                MainActivity activity = (MainActivity)getActivity();
                activity.toggleRightPane();
                break;
        }
    }

    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar actionBar){
        super.applyActionBarTheme(theme, actionBar);

        View view = actionBar.getActionButton(0);
        // Selects the logged-in or logged-out personal icon on each theme pass; the tag image is
        // set in both cases.
        boolean logined = AccountManager.isLogin(getActivity());
        if (logined) {
            theme.setImageResource((ImageView) view.findViewById(R.id.icon), R.drawable.base_action_bar_action_personal_selector);
        } else {
            theme.setImageResource((ImageView) view.findViewById(R.id.icon), R.drawable.base_action_bar_action_personal_selector_unlogin);
        }
        theme.setImageResource((ImageView) view.findViewById(R.id.tag), R.drawable.biz_pc_other_tag);
    }
}
