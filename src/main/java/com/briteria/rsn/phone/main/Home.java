/*
 * Shows a single news list inside a tab host supplied by ActionBarWithTabFragment, rather than a
 * pager. onActivityCreated adds one tab tagged "home" that hosts a SpecilaNewsListFragment with
 * fixed column arguments, then sets a titled action bar with the spinner hidden. A tap on the
 * action bar is forwarded to that child fragment, found by the same tag. The back button toggles
 * the left pane and action button 0 toggles the right pane.
 */
package com.briteria.rsn.phone.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarWithTabFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.IActionBarOperation;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.theme.Theme;

public class Home extends ActionBarWithTabFragment {

    @Override
    public int setViewId() {
        // Container id returned to the base class, which places the tab content there.
        return R.id.main_home_container;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.phone_main_home_layout, container, false);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity context = getActivity();
        {
            Bundle args = new Bundle();

            // Column arguments handed to the SpecilaNewsListFragment that the tab creates.
            args.putString("columnId", "0");
            args.putString("columnChannel", "Home");
            args.putString("columnName", "今日焦点");

            // The tag "home" must match the lookup in clickActionBar. The indicator is a bare
            // View, so the tab shows no label of its own.
            add(getTabHost()
                    .newTabSpec("home")
                    .setIndicator(new View(context)),
                    SpecilaNewsListFragment.class,
                    args);
        }

        {
            Actionbar actionbar = getActionBar();

            actionbar.setbackFragment(R.drawable.biz_local_news_main_back);
            actionbar.setShowBackFragment(true);
            actionbar.setShowBackDivider(true);
            
    
            // Added under id 0, which clickActionBarButtons and applyActionBarTheme both rely on.
            actionbar.addActionButton(0,
                    Actionbar.createToolBar(actionbar, R.layout.biz_main_pc_action_icon_layout));
    
            actionbar.setTitle(R.string.title_home);
            actionbar.setShowTitle(true);
            // The spinner is hidden because only one tab exists; the title is shown instead.
            actionbar.setShowSpinner(false);
        }
    }

    @Override
    public void clickActionBarBackButton() {
        ((MainActivity)getActivity()).toggleLeftPane();
    }

    @Override
    public void clickActionBarButtons(int id, int position) {
        switch (id) {
        case 0:
            ((MainActivity)getActivity()).toggleRightPane();
            break;
        default:
            break;
        }
        
    }

    @Override
    public void clickActionBar() {
        super.clickActionBar();

        // Finds the tab's fragment by the "home" tag and passes the tap to it. The cast requires
        // that fragment to implement IActionBarOperation; before the tab exists, the lookup yields
        // null and nothing is forwarded.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("home");

        if (null != fragment) {
            ((IActionBarOperation)fragment).clickActionBar();
        }
    }

    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar actionbar) {
        super.applyActionBarTheme(theme, actionbar);
        View bt = actionbar.getActionButton(0);
        // Picks the icon by login state and sets the tag image regardless.
        if (AccountManager.isLogin(getActivity())) {
            ImageView iv = (ImageView)bt.findViewById(R.id.icon);
            theme.setImageResource(iv, R.drawable.base_action_bar_action_personal_selector);
        }
        else {
            ImageView iv = (ImageView)bt.findViewById(R.id.icon);
            theme.setImageResource(iv, R.drawable.base_action_bar_action_personal_selector_unlogin);
        }

        theme.setImageResource((ImageView)bt.findViewById(R.id.tag),R.drawable.biz_pc_other_tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        View bt = getActionBar().getActionButton(0);
        if (null != bt) {
            bt.findViewById(R.id.tag);
        }
    }
}
