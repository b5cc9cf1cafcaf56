/*
 * Shows one news page through the same pager-and-drawer setup the other main fragments use. Its
 * adapter reports a count of one and builds a SpecilaNewsListFragment with fixed column arguments.
 * onActivityCreated gives the action bar a title and hides the spinner. onViewCreated attaches the
 * adapter and registers the pager as a touch filter on the activity's sliding drawer;
 * onDestroyView unregisters it. The back button and action button 0 toggle the left and right
 * panes.
 */
package com.briteria.rsn.phone.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.base.view.ViewPagerForSlider;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.fragment.DefaultPagerAdapter;
import com.briteria.util.theme.Theme;

public class Home2 extends ActionBarFragment {

    /**
     * Created once in onViewCreated and reattached whenever the view is recreated.
     */
    private DefaultPagerAdapter mPageAdapter;

    /**
     * A single-page adapter: getCount returns 1, so getFragment and getPageTitle are only asked
     * about position 0.
     */
    class NewsPagerAdapter extends DefaultPagerAdapter {

        /**
         * Used in setPrimaryItem to reach the action bar.
         */
        final Home2 parentFragment;

        NewsPagerAdapter(Home2 fragment, FragmentManager fm) {
            super(fm);
            parentFragment = fragment;
        }

        @Override
        public Fragment getFragment(int pos) {
            // Ignores pos and builds a fresh SpecilaNewsListFragment on every call, with the same
            // fixed column arguments each time.
            Bundle bundle = new Bundle();
            bundle.putString("columnId", "0");
            bundle.putString("columnChannel", "HOME");
            bundle.putString("columnName", "home");

            return Fragment.instantiate(Home2.this.getActivity(), 
                    SpecilaNewsListFragment.class.getName(), bundle);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object, Object previousObject) {
            super.setPrimaryItem(container, position, object, previousObject);
            // Still selects spinner item 0 when the page settles, although onActivityCreated hides
            // the spinner.
            Actionbar actionbar = parentFragment.getActionBar();
            if (null != actionbar)
                actionbar.getSpinnerView().selectItem(position, false);
        }

        @Override
        public int getCount() {
            // Fixed at one page, which is why getFragment never uses its position.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed title returned whatever the position.
            return "首页";
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.phone_main_pager_tab_layout, container, false);
        
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Actionbar actionbar = getActionBar();
        actionbar.setbackFragment(R.drawable.biz_local_news_main_back);
        actionbar.setShowBackFragment(true);
        actionbar.setShowBackDivider(true);
        // Registered as action button 0, the id clickActionBarButtons handles and
        // applyActionBarTheme and onResume look up.
        View bt = Actionbar.createToolBar(actionbar, R.layout.biz_main_pc_action_icon_layout);
        actionbar.addActionButton(0, bt);
        actionbar.setTitle(R.string.title_home);
        actionbar.setShowTitle(true);
        actionbar.setShowSpinner(false);
    }

    @Override
    public void clickActionBarBackButton() {
        ((MainActivity)getActivity()).toggleLeftPane();
    }

    @Override
    public void clickActionBarButtons(int id, int position) {
        switch (id) {
        // With a single page, only position 0 leads anywhere. The jump is skipped once getView
        // returns null.
        case 100002:
            View view = getView();
            if (null != view)
                ((ViewPager)view.findViewById(R.id.pager)).setCurrentItem(position, false);
            break;
        case 0:
            ((MainActivity)getActivity()).toggleRightPane();
            break;
        default:
                break;
        }
        
    }

    @Override
    protected void applyTheme(Theme theme, View root) {
        super.applyTheme(theme, root);
        ((ViewPagerForSlider)root.findViewById(R.id.pager)).applyTheme(theme);
    }

    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar actionbar) {
        super.applyActionBarTheme(theme, actionbar);
        View bt = actionbar.getActionButton(0);
        // The icon follows login state; the tag image is set in both branches.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the adapter only on the first view and reuses it afterwards.
        if (null == mPageAdapter)
            mPageAdapter = new NewsPagerAdapter(this, getChildFragmentManager());
        ViewPagerForSlider pageView = ((ViewPagerForSlider)view.findViewById(R.id.pager));
        pageView.setAdapter(mPageAdapter);
        // Registration happens only if the activity has a sliding drawer, and is undone in
        // onDestroyView.
        MySlidingDrawer slidingDrawer = ((MySlidingDrawer)getActivity().findViewById(R.id.slide_container));
        if (null != slidingDrawer)
            slidingDrawer.addTouchFilter(pageView);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so the registered pager can still be found through
        // getView.
        MySlidingDrawer slidingDrawer = ((MySlidingDrawer)getActivity().findViewById(R.id.slide_container));
        if (null != slidingDrawer)
            slidingDrawer.removeTouchFilter(((ViewPagerForSlider)getView().findViewById(R.id.pager)));
        super.onDestroyView();
    }
}
