/*
 * Shows a swipeable pager whose pages come from a CommunistPageFactory, with an action-bar spinner
 * built from the same CommunistPageFactory.mItems ids so the two stay in step. Swiping updates the
 * spinner through the adapter's setPrimaryItem, and a spinner pick arriving in
 * clickActionBarButtons moves the pager. onCreate builds the factory, onActivityCreated configures
 * the action bar, and onViewCreated attaches the adapter. While the view exists, the pager is
 * registered as a touch filter on the activity's sliding drawer; onDestroyView removes it. The
 * back button toggles the left pane and action button 0 toggles the right pane.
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
import com.briteria.rsn.biz.communist.CommunistPageFactory;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.pc.main.InfoAdapter;
import com.briteria.util.fragment.DefaultPagerAdapter;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Map;

public class Communist extends ActionBarFragment {

    /**
     * Built in onCreate. The adapter's getFragment delegates to it, so it must exist before the
     * pager first asks for a page.
     */
    private CommunistPageFactory mFactory;

    /**
     * Kept across view recreation. onViewCreated creates it only while it is null, then attaches
     * the same instance to each new pager.
     */
    private DefaultPagerAdapter mPageAdapter;

    /**
     * Page count and titles both index CommunistPageFactory.mItems, the array the spinner is built
     * from, so pager page n and spinner item n refer to the same entry.
     */
    class SpecialAdapter extends DefaultPagerAdapter {

        /**
         * Held to reach the fragment's action bar. getFragment and getPageTitle use the enclosing
         * instance implicitly instead.
         */
        final Communist parentFragment;

        SpecialAdapter(Communist fragment, FragmentManager fm) {
            super(fm);
            parentFragment = fragment;
        }

        @Override
        public Fragment getFragment(int pos) {
            return mFactory.getFragment(pos);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object, Object previousObject) {
            super.setPrimaryItem(container, position, object, previousObject);
            // Mirrors the pager onto the spinner, so settling on page 2 selects spinner item 2.
            // The action bar can be null, so the selection is skipped then.
            Actionbar actionbar = parentFragment.getActionBar();
            if (null != actionbar)
                actionbar.getSpinnerView().selectItem(position, false);
        }

        @Override
        public int getCount() {
            return CommunistPageFactory.mItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mItems holds string resource ids, resolved through the enclosing fragment's
            // getString.
            return getString(CommunistPageFactory.mItems[position]);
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
        actionbar.setbackFragment(R.drawable.biz_micro_main_back);
        actionbar.setShowBackFragment(true);
        actionbar.setShowBackDivider(true);
        // Added under id 0, the id that clickActionBarButtons reacts to and that
        // applyActionBarTheme and onResume use to look the button up.
        View bt = Actionbar.createToolBar(actionbar, R.layout.biz_main_pc_action_icon_layout);
        actionbar.addActionButton(0, bt);
        actionbar.setShowTitle(false);
        // Builds one spinner entry per mItems id in array order, and selects item 0 to match the
        // pager's first page.
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int id: CommunistPageFactory.mItems) {
            items.add(Actionbar.newSpinnerItem(id, null));
        }
        actionbar.setSpinner(items, 0);
        actionbar.setShowSpinner(true);
    }

    @Override
    public void clickActionBarBackButton() {
        ((MainActivity)getActivity()).toggleLeftPane();
    }

    @Override
    public void clickActionBarButtons(int id, int position) {
        switch (id) {
        case 100002:
            // For id 100002, the passed position becomes the pager's page, without animation.
            // getView is null once the view is gone, so the jump is skipped then.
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
        // The icon depends on login state. The tag image is set either way; its visibility is
        // decided in onResume.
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
        // Created before any view exists, so the adapter can serve pages as soon as onViewCreated
        // attaches it.
        mFactory = new CommunistPageFactory(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume. The tag is visible only while InfoAdapter reports unread
        // items and hidden otherwise; with no button at slot 0, nothing changes.
        View bt = getActionBar().getActionButton(0);
        if (null != bt) {
            View tag = bt.findViewById(R.id.tag);
            if (!InfoAdapter.hasUnread(getActivity()))
                tag.setVisibility(View.GONE);
            else
                tag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == mPageAdapter)
            mPageAdapter = new SpecialAdapter(this, getChildFragmentManager());
        ViewPagerForSlider pageView = ((ViewPagerForSlider)view.findViewById(R.id.pager));
        pageView.setAdapter(mPageAdapter);
        // The drawer may be missing from the activity layout, so registration happens only when it
        // is found. onDestroyView undoes it.
        MySlidingDrawer slidingDrawer = ((MySlidingDrawer)getActivity().findViewById(R.id.slide_container));
        if (null != slidingDrawer)
            slidingDrawer.addTouchFilter(pageView);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView so that getView still returns the view whose pager was
        // registered in onViewCreated.
        MySlidingDrawer slidingDrawer = ((MySlidingDrawer)getActivity().findViewById(R.id.slide_container));
        if (null != slidingDrawer)
            slidingDrawer.removeTouchFilter(((ViewPagerForSlider)getView().findViewById(R.id.pager)));
        super.onDestroyView();
    }
    
}
