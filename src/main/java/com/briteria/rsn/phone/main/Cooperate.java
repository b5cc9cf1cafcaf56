/*
 * Hosts a pager of pages supplied by a CooperatePageFactory, paired with an action-bar spinner
 * listing the same CooperatePageFactory.mItems ids. The adapter's setPrimaryItem pushes the
 * current page into the spinner, and clickActionBarButtons pushes a spinner pick back into the
 * pager. The factory is made in onCreate, the action bar is set up in onActivityCreated, and the
 * adapter is attached in onViewCreated. The pager is added to the activity's sliding drawer as a
 * touch filter while the view lives and removed in onDestroyView. The back button and action
 * button 0 toggle the left and right panes.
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
import com.briteria.rsn.biz.cooperate.CooperatePageFactory;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.fragment.DefaultPagerAdapter;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Map;

public class Cooperate extends ActionBarFragment {

    /**
     * Created in onCreate and read by the adapter's getFragment for every page it builds.
     */
    private CooperatePageFactory mFactory;

    /**
     * Survives view destruction; onViewCreated reuses it rather than building a new one when the
     * view is recreated.
     */
    private DefaultPagerAdapter mPageAdapter;

    /**
     * Count and titles come from CooperatePageFactory.mItems, the same ids the spinner lists,
     * which keeps page index and spinner index aligned.
     */
    class NewsPagerAdapter extends DefaultPagerAdapter {

        /**
         * Used only to fetch the action bar in setPrimaryItem.
         */
        final Cooperate parentFragment;

        NewsPagerAdapter(Cooperate fragment, FragmentManager fm) {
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
            // After the pager settles, selects the spinner entry with the same index, for example
            // page 1 selects item 1. Skipped if there is no action bar.
            Actionbar actionbar = parentFragment.getActionBar();
            if (null != actionbar)
                actionbar.getSpinnerView().selectItem(position, false);
        }

        @Override
        public int getCount() {
            return CooperatePageFactory.mItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Entries are string resource ids, looked up with the enclosing fragment's getString.
            return getString(CooperatePageFactory.mItems[position]);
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
        actionbar.setbackFragment(R.drawable.biz_ties_main_back);
        actionbar.setShowBackFragment(true);
        actionbar.setShowBackDivider(true);
        View bt = Actionbar.createToolBar(actionbar, R.layout.biz_main_pc_action_icon_layout);
        // Slot 0 is the id clickActionBarButtons matches to open the right pane, and the one
        // applyActionBarTheme restyles.
        actionbar.addActionButton(0, bt);
        actionbar.setShowTitle(false);
        // Spinner entries follow mItems order exactly, with entry 0 selected as the pager starts
        // on page 0.
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int id: CooperatePageFactory.mItems) {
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
            // Id 100002 moves the pager to the given position without animation, but only while
            // the fragment still has a view.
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
        // Chooses the logged-in or logged-out icon; the tag image is applied in both cases.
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
        // Must precede onViewCreated, since the adapter built there delegates page creation to
        // this factory.
        mFactory = new CooperatePageFactory(getActivity());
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
        if (null == mPageAdapter)
            mPageAdapter = new NewsPagerAdapter(this, getChildFragmentManager());
        ViewPagerForSlider pageView = ((ViewPagerForSlider)view.findViewById(R.id.pager));
        pageView.setAdapter(mPageAdapter);
        // Registration is skipped when the activity has no sliding drawer; onDestroyView performs
        // the matching removal.
        MySlidingDrawer slidingDrawer = ((MySlidingDrawer)getActivity().findViewById(R.id.slide_container));
        if (null != slidingDrawer)
            slidingDrawer.addTouchFilter(pageView);
    }

    @Override
    public void onDestroyView() {
        // Removes the pager before super.onDestroyView, while getView still returns the view that
        // was registered.
        MySlidingDrawer slidingDrawer = ((MySlidingDrawer)getActivity().findViewById(R.id.slide_container));
        if (null != slidingDrawer)
            slidingDrawer.removeTouchFilter(((ViewPagerForSlider)getView().findViewById(R.id.pager)));
        super.onDestroyView();
    }
}
