/*
 * Shows personal pages in a ViewPager under an action bar that always shows a spinner of page
 * names. The names are string resource ids in the static PersonPageFactory.mItems array; the ids
 * build the spinner entries and, through getString, the pager titles. A spinner choice moves the
 * pager, and PersonPagerAdapter.setPrimaryItem moves the spinner back after a swipe. The pager is
 * registered with the activity's sliding drawer as a touch filter between onViewCreated and
 * onDestroyView. The back button and action button 0 toggle MainActivity's left and right panes.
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
import com.briteria.rsn.biz.pc.main.InfoAdapter;
import com.briteria.rsn.biz.person.PersonPageFactory;
import com.briteria.util.fragment.DefaultPagerAdapter;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Map;

public class Person extends ActionBarFragment {
	/**
	 * Created in onCreate from the activity alone and asked for each page's fragment.
	 */
	private PersonPageFactory mFactory;
	/**
	 * Survives view recreation; later onViewCreated calls reuse it.
	 */
	private DefaultPagerAdapter mPageAdapter;
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_main_pager_tab_layout,container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Actionbar a = getActionBar();
		a.setbackFragment(R.drawable.biz_ugc_main_back);
		a.setShowBackFragment(true);
		a.setShowBackDivider(true);
		View icon = Actionbar.createToolBar(a, R.layout.biz_main_pc_action_icon_layout);
		a.addActionButton(0, icon);
		a.setShowTitle(false);
		
		ArrayList<Map<String, Object>> spinnerItems = new ArrayList<Map<String,Object>>();
		// A static array of resource ids, readable before any factory instance exists.
		int[] constants = PersonPageFactory.mItems;
		for (int cs : constants) {
			spinnerItems.add(Actionbar.newSpinnerItem(cs, null));
		}
		// Starts at entry 0 to match the pager's first page.
		a.setSpinner(spinnerItems, 0);
		a.setShowSpinner(true);
	}
	@Override
	public void clickActionBarBackButton() {
		((MainActivity) getActivity()).toggleLeftPane();
	}
	@Override
	public void clickActionBarButtons(int actionType, int itemId) {
		switch (actionType) {
		// Type 0 comes from the icon button added in onActivityCreated.
		case 0:
			((MainActivity) getActivity()).toggleRightPane();
			break;
		// Spinner pick: itemId is the index of the chosen entry and becomes the page index, with
		// no scroll animation.
		case 100002:
			// show the page picked in the spinner
			View v = getView();
			// No view means no pager to move.
			if (v != null) {
				ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
				pager.setCurrentItem(itemId, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void applyTheme(Theme theme, View contentView) {
		super.applyTheme(theme, contentView);
		ViewPagerForSlider pager = (ViewPagerForSlider) contentView.findViewById(R.id.pager);
		pager.applyTheme(theme);
	}

	@Override
	protected void applyActionBarTheme(Theme theme, Actionbar a) {
		super.applyActionBarTheme(theme, a);
		final View actionbarView = a.getActionButton(0);
		// The logged-in state picks the icon; the tag image is set either way.
		boolean login = AccountManager.isLogin(getActivity());
		if (login) {
			theme.setImageResource((ImageView) actionbarView.findViewById(R.id.icon),R.drawable.base_action_bar_action_personal_selector);
		} else {
			theme.setImageResource((ImageView) actionbarView.findViewById(R.id.icon),R.drawable.base_action_bar_action_personal_selector_unlogin);
		}
		theme.setImageResource((ImageView) actionbarView.findViewById(R.id.tag),R.drawable.biz_pc_other_tag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCreated();
		mFactory = new PersonPageFactory(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The action button may be absent, so it is checked for null first.
		final View e = getActionBar().getActionButton(0);
		if (e != null) {
			final View tag = e.findViewById(R.id.tag);
			// Visibility is recomputed on each resume, so unread state changed elsewhere shows up
			// when the user returns.
			if (!InfoAdapter.hasUnread(getActivity())) {
				tag.setVisibility(View.GONE);
			} else {
				tag.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mPageAdapter == null) {
			// Pages use the child fragment manager because they live inside this fragment.
			mPageAdapter = new PersonPagerAdapter(this, getChildFragmentManager());
		}
		ViewPagerForSlider pager = (ViewPagerForSlider) view.findViewById(R.id.pager);
		pager.setAdapter(mPageAdapter);
		final MySlidingDrawer slidingDrawer = (MySlidingDrawer) getActivity().findViewById(R.id.slide_container);
		if (slidingDrawer != null) {
			// Undone in onDestroyView with the same pager.
			slidingDrawer.addTouchFilter(pager);
		}
	}
	@Override
	public void onDestroyView() {
		final MySlidingDrawer slidingDrawer = (MySlidingDrawer) getActivity().findViewById(R.id.slide_container);
		if (slidingDrawer != null) {
			// Must run before super.onDestroyView, while getView still returns the view that holds
			// the pager.
			slidingDrawer.removeTouchFilter((ViewPagerForSlider) getView().findViewById(R.id.pager));
		}
		super.onDestroyView();
	}
	
	
	class PersonPagerAdapter extends DefaultPagerAdapter {
		/**
		 * Gives setPrimaryItem access to the owning fragment's action bar.
		 */
		final Person person;
		PersonPagerAdapter(Person news, FragmentManager fm) {
			super(fm);
			this.person = news;
		}

		@Override
		public Fragment getFragment(int pos) {
			// Delegates to the outer fragment's factory, which must already exist from onCreate.
			return mFactory.getFragment(pos);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object, Object itemObj) {
			super.setPrimaryItem(container, position, object, itemObj);
			Actionbar a = person.getActionBar();
			if (a != null) {
				// Keeps the spinner on the page that just became primary.
				a.getSpinnerView().selectItem(position, false);
			}
		}

		@Override
		public int getCount() {
			// Same array as the spinner entries, so the counts always agree.
			return PersonPageFactory.mItems.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Resolves the resource id through the outer fragment, so the fragment must be
			// attached.
			return getString(PersonPageFactory.mItems[position]);
		}
	}
}
