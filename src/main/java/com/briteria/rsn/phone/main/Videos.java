/*
 * Shows the videos section as a swipeable pager whose pages come from a VideoPageFactory, paired
 * with an action-bar spinner built from the string-resource titles in VideoPageFactory.mItems.
 * Spinner and pager follow each other: action type 100002 moves the pager to the chosen spinner
 * position, and the adapter's setPrimaryItem selects the spinner entry for the page swiped to. The
 * back button and action button 0 open MainActivity's left and right panes. While the fragment's
 * view exists, the pager is registered with the activity's sliding drawer.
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
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.videos.VideoPageFactory;
import com.briteria.util.fragment.DefaultPagerAdapter;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Map;

public class Videos extends ActionBarFragment {

    /**
     * Created in onCreate and used by the adapter's getFragment; onCreate precedes onViewCreated,
     * where the adapter is attached.
     */
    private VideoPageFactory mFactory;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_main_pager_tab_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Actionbar actionBar = getActionBar();
        actionBar.setbackFragment(R.drawable.biz_pics_main_back);
        actionBar.setShowBackFragment(true);
        actionBar.setShowBackDivider(true);
        // Slot 0 holds the personal icon layout; the click handler, theme code and onResume all
        // find it at this index.
        actionBar.addActionButton(0, Actionbar.createToolBar(actionBar, R.layout.biz_main_pc_action_icon_layout));
        actionBar.setShowTitle(false);
        // Spinner items follow the same order as the pages, so spinner position equals page index;
        // entry 0 matches the pager's starting page.
        final ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int title : VideoPageFactory.mItems) {
            items.add(Actionbar.newSpinnerItem(title, null));
        }
        actionBar.setSpinner(items, 0);
        actionBar.setShowSpinner(true);
    }

    @Override
    public void clickActionBarBackButton() {
        // Unchecked cast: the host activity must be a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.toggleLeftPane();
    }

    @Override
    public void clickActionBarButtons(int type, int which) {
        switch (type){
            case 0:
                MainActivity activity = (MainActivity)getActivity();
                activity.toggleRightPane();
                break;
            // Here which is the spinner position, used as the page index with no smooth scroll;
            // nothing happens when the view is absent.
            case 100002:
                View contentView = getView();
                if (contentView != null) {
                    ViewPager viewpager = (ViewPager) contentView.findViewById(R.id.pager);
                    viewpager.setCurrentItem(which, false);
                }
                break;
        }
    }

    @Override
    protected void applyTheme(Theme theme, View root) {
        super.applyTheme(theme, root);
        // Cast to ViewPagerForSlider so the pager receives the theme as well.
        ViewPagerForSlider viewpager = (ViewPagerForSlider)root.findViewById(R.id.pager);
        viewpager.applyTheme(theme);
    }

    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar actionBar) {
        super.applyActionBarTheme(theme, actionBar);
        View view = actionBar.getActionButton(0);
        // Chooses the logged-in or logged-out personal icon on every theme pass; the tag image is
        // set regardless.
        boolean logined = AccountManager.isLogin(getActivity());
        if (logined) {
            theme.setImageResource((ImageView) view.findViewById(R.id.icon), R.drawable.base_action_bar_action_personal_selector);
        } else {
            theme.setImageResource((ImageView) view.findViewById(R.id.icon), R.drawable.base_action_bar_action_personal_selector_unlogin);
        }
        theme.setImageResource((ImageView) view.findViewById(R.id.tag), R.drawable.biz_pc_other_tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
        mFactory = new VideoPageFactory(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Actionbar ab = getActionBar();
        View rightpanel = ab.getActionButton(0);
        if (rightpanel != null) {
            rightpanel.findViewById(R.id.tag);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once and reused when the view is recreated; page fragments live in the child
        // fragment manager of this fragment.
        if (mPageAdapter == null) {
            mPageAdapter = new VideosPagerAdapter(this, getChildFragmentManager());
        }
        ViewPagerForSlider viewpager = (ViewPagerForSlider)view.findViewById(R.id.pager);
        viewpager.setAdapter(mPageAdapter);
        // The drawer belongs to the activity layout; if it is absent no touch filter is added, and
        // onDestroyView removes what is added here.
        MySlidingDrawer drawer = (MySlidingDrawer)getActivity().findViewById(R.id.slide_container);
        if (drawer != null) {
            drawer.addTouchFilter(viewpager);
        }
    }

    @Override
    public void onDestroyView() {
        // Done before super.onDestroyView while getView still returns the layout, matching the add
        // in onViewCreated.
        MySlidingDrawer drawer = (MySlidingDrawer)getActivity().findViewById(R.id.slide_container);
        if (drawer != null) {
            drawer.removeTouchFilter((ViewPagerForSlider) getView().findViewById(R.id.pager));
        }
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // member and class for pager adapter.
    //
    ///////////////////////////////////////////////////////////////////////////////
    private DefaultPagerAdapter mPageAdapter;
    /**
     * Inner class, so it can read the outer mFactory and call the outer getString for titles.
     */
    class VideosPagerAdapter extends DefaultPagerAdapter{
        final Videos videosFragment;
        VideosPagerAdapter(Videos ns, FragmentManager fm){
            super(fm);
            videosFragment = ns;
        }
        @Override
        public Fragment getFragment(int position) {
            return mFactory.getFragment(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object, Object current) {
            super.setPrimaryItem(container, position, object, current);
            Actionbar ab = videosFragment.getActionBar();
            if (ab != null) {
                ab.getSpinnerView().selectItem(position, false);
            }
        }

        @Override
        public int getCount() {
            // Count is the title array length, so every index below it must map to a factory page.
            return VideoPageFactory.mItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(VideoPageFactory.mItems[position]);
        }
    }
}
