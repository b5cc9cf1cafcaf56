/*
 * Shows the trade section as a swipeable pager whose pages come from a TradePageFactory, with an
 * action-bar spinner listing the same string-resource titles from TradePageFactory.mItems. The two
 * stay in step both ways: picking a spinner entry arrives as action type 100002 and moves the
 * pager, while the adapter's setPrimaryItem moves the spinner when the user swipes. The back
 * button opens the activity's left pane and action button 0 opens its right pane. The pager is
 * registered with the activity's sliding drawer for as long as this fragment's view exists.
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
import com.briteria.rsn.biz.trade.TradePageFactory;
import com.briteria.util.fragment.DefaultPagerAdapter;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Map;

public class Trade extends ActionBarFragment{

    /**
     * Built in onCreate and read by the adapter's getFragment, so it exists before onViewCreated
     * attaches the adapter, because onCreate runs first in the fragment lifecycle.
     */
    private TradePageFactory mFactory;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_main_pager_tab_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Actionbar actionBar = getActionBar();
        actionBar.setbackFragment(R.drawable.biz_micro_main_back);
        actionBar.setShowBackFragment(true);
        actionBar.setShowBackDivider(true);
        // Slot 0 holds the personal icon layout; clickActionBarButtons, applyActionBarTheme and
        // onResume all look the button up by this same index.
        actionBar.addActionButton(0, Actionbar.createToolBar(actionBar, R.layout.biz_main_pc_action_icon_layout));
        actionBar.setShowTitle(false);

        // Spinner entries are built in the same order as the pager pages, so a spinner position
        // and a page index mean the same thing; position 0 is selected to match the pager's first
        // page.
        final ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int title : TradePageFactory.mItems) {
            items.add(Actionbar.newSpinnerItem(title, null));
        }
        actionBar.setSpinner(items, 0);
        actionBar.setShowSpinner(true);
    }

    @Override
    public void clickActionBarBackButton() {
        // The cast has no check, so this fragment must be hosted by MainActivity.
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
            // This type carries the chosen spinner position in which, applied directly as a page
            // index without smooth scrolling; the null check skips the jump when no view exists.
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

        // The layout's pager is a ViewPagerForSlider, so it is cast to that type to pass the theme
        // on.
        ViewPagerForSlider viewpager = (ViewPagerForSlider)root.findViewById(R.id.pager);
        viewpager.applyTheme(theme);
    }

    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar actionBar){
        super.applyActionBarTheme(theme, actionBar);

        View view = actionBar.getActionButton(0);
        // The personal icon switches between logged-in and logged-out drawables each time the
        // theme is applied; the tag image is set either way.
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
        mFactory = new TradePageFactory(getActivity());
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
        // The adapter is kept when the view is rebuilt and reused rather than replaced; the child
        // fragment manager scopes the page fragments to this fragment.
        if (mPageAdapter == null) {
            mPageAdapter = new NewsPagerAdapter(this, getChildFragmentManager());
        }

        ViewPagerForSlider viewpager = (ViewPagerForSlider)view.findViewById(R.id.pager);
        viewpager.setAdapter(mPageAdapter);

        // Looked up on the activity rather than this fragment's view; when the activity has no
        // such drawer the registration is skipped. onDestroyView removes the same pager again.
        MySlidingDrawer drawer = (MySlidingDrawer)getActivity().findViewById(R.id.slide_container);
        if (drawer != null) {
            drawer.addTouchFilter(viewpager);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getView still returns the layout, undoing the
        // registration made in onViewCreated.
        MySlidingDrawer drawer = (MySlidingDrawer)getActivity().findViewById(R.id.slide_container);
        if (drawer != null) {
            drawer.removeTouchFilter((ViewPagerForSlider)getView().findViewById(R.id.pager));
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
     * Non-static inner class, so getFragment reaches the outer mFactory and getPageTitle uses the
     * outer fragment's getString.
     */
    class NewsPagerAdapter extends DefaultPagerAdapter{
        final Trade tradeFragment;
        NewsPagerAdapter(Trade ns, FragmentManager fm){
            super(fm);
            tradeFragment = ns;
        }

        @Override
        public Fragment getFragment(int position) {
            return mFactory.getFragment(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object, Object current) {
            super.setPrimaryItem(container, position, object, current);
            Actionbar ab = tradeFragment.getActionBar();
            if (ab != null) {
                ab.getSpinnerView().selectItem(position, false);
            }
        }

        @Override
        public int getCount() {
            // The count comes from the static title array, so the factory must supply a fragment
            // for every index from 0 to length minus 1.
            return TradePageFactory.mItems.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TradePageFactory.mItems[position]);
        }
    };
}
