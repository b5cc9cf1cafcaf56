/*
 * Hosts a part list under a horizontal breadcrumb menu. createContentView inflates the layout and
 * adds a PartListFragment into partfragment_content. onActivityCreated then sets up the action
 * bar, and initView seeds menus1 with the root entry tagged "-1001". menus1 holds the breadcrumb
 * trail as name/parentId maps: getAddChild appends an entry, dataSetChanged cuts the trail back to
 * a clicked entry, and setSlideMenu rebuilds the menu views from menus1 after each change.
 * Clicking a breadcrumb cuts the trail back and replaces the content with PartListFragment for the
 * root tag or ChildPartListFragment otherwise, passing columnId and columnName.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.util.fragment.FragmentMega;
import com.briteria.util.fragment.MyFragment;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;

public class WorshipTreeFragment1 extends ActionBarFragment{
	private View mView;
	private HorizontalScrollView horizontalScrollView=null;
	private RelativeLayout view_scroll;
	private TextView part_button;
	/**
	 * An ordered trail with the root at index 0. Each map holds "name", the text shown, and
	 * "parentId", which is used both as the view tag and as the lookup key in dataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> menus1 = new ArrayList<HashMap<String, String>>();

	/**
	 * Shows the clicked view's tag in a long toast.
	 */
	OnClickListener SlideMenuOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			String menuTag = v.getTag().toString();
			Toast.makeText(getActivity(), menuTag,
					Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * The trail is cut back to the clicked entry before the content is swapped. The cast holds
	 * because setSlideMenu attaches this listener only to TextViews, whose tag is the entry's
	 * parentId.
	 */
	OnClickListener ParentOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			dataSetChanged(v.getTag().toString());
			TextView textView = (TextView)  v;
			FragmentManager fm=getFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			Bundle bundlea=new Bundle ();
			bundlea.putString("columnId", v.getTag().toString());
			bundlea.putString("columnName",textView.getText().toString());

			PartListFragment fragmentNew=new PartListFragment();
			fragmentNew.setArguments(bundlea);
			// replace removes whatever fragment currently fills the container, so only one part
			// list is shown at a time.
			ft.replace(R.id.partfragment_content,fragmentNew);
			ft.commit();
		}
	};
	/**
	 * Same flow as ParentOnClickListener, but loads ChildPartListFragment for entries below the
	 * root.
	 */
	OnClickListener ChildOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			dataSetChanged(v.getTag().toString());
			TextView textView = (TextView)  v;
			FragmentManager fm=getFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			Bundle bundlea=new Bundle ();
			bundlea.putString("columnId", v.getTag().toString());
			bundlea.putString("columnName",textView.getText().toString());
			ChildPartListFragment fragmentNew=new ChildPartListFragment();
			fragmentNew.setArguments(bundlea);
			ft.replace(R.id.partfragment_content,fragmentNew);
			ft.commit();
		}
	};
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.biz_worship_list_results, container, false); 
		FragmentManager fm=getFragmentManager();    
		FragmentTransaction ft=fm.beginTransaction();   
		// The first part list receives this fragment's own arguments unchanged.
		FragmentMega fMega=new FragmentMega("PartListFragment",PartListFragment.class,getArguments());	
		fMega.fragment = MyFragment.instantiate(getActivity(), fMega.clazz.getName(), fMega.paras);
		ft.add(R.id.partfragment_content,fMega.fragment);
		ft.commit();
		// Measure and lay out the part list against the content container when both views exist
		View view = (getActivity()).findViewById( R.id.partfragment_content); 
		View fragmentView = (fMega.fragment).getView();
		if (view != null && fragmentView != null) {
			// The width is left UNSPECIFIED so the part list takes its natural width, while the
			// height is pinned EXACTLY to the container's measured height.
			int width = MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
			int height = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
			fragmentView.measure(width, height);
			fragmentView.layout(0, 0, fragmentView.getMeasuredWidth(), fragmentView.getMeasuredHeight());
		}
		return mView;
	}

	/**
	 * Appends a breadcrumb and redraws the menu. If a parentId is added twice, dataSetChanged
	 * later cuts the trail at the first match.
	 */
	public void getAddChild(String partName,String parentId){
		HashMap<String, String> map=new HashMap<String,String>();
		map.put("name", partName);
		map.put("parentId", parentId);
		menus1.add(map);
		setSlideMenu();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
		Actionbar actionBar = getActionBar();
		actionBar.setbackFragment(R.drawable.biz_news_main_back);
		actionBar.setShowBackFragment(true);
		actionBar.setShowBackDivider(true);
		actionBar.addActionButton(0, Actionbar.createToolBar(actionBar, R.layout.biz_main_pc_action_icon_layout));
		actionBar.setTitle(R.string.worship_title);
		actionBar.setShowTitle(true);
		initView();

	}

	/**
	 * The root entry is always placed first, so index 0 of menus1 is the root while the trail is
	 * rebuilt only through these methods.
	 */
	public void initView() {
		HashMap<String, String> map=new HashMap<String,String>();
		map.put("name", "单位通讯录");
		map.put("parentId", "-1001");
		menus1.add(map);
		horizontalScrollView=(HorizontalScrollView)mView.findViewById(R.id.horizonMenu);
		setSlideMenu();
	}
	/**
	 * Rebuilds every menu view from menus1. A single entry becomes a clickable root. The last of
	 * several entries gets no listener and no arrow, marking the current position. Every other
	 * entry is clickable and followed by a collapse arrow. Example: the trail [root, A, B] gives
	 * root + arrow, A + arrow, then B.
	 */
	private void setSlideMenu(){
		LinearLayout menuLinerLayout = (LinearLayout)mView.findViewById(R.id.linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams menuLinerLayoutParames=new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1f);
		menuLinerLayoutParames.gravity=Gravity.CENTER_HORIZONTAL;
		//动态添加menu
		menuLinerLayout.removeAllViews();
		for(int i=0;i<menus1.size();i++){
			if(i==0&&1==menus1.size())
			{TextView tvMenu = new TextView(getActivity());
				tvMenu.setTag(menus1.get(i).get("parentId"));
				tvMenu.setLayoutParams(new android.view.ViewGroup.LayoutParams(30, 30));
				tvMenu.setPadding(30, 11, 0, 10);
				tvMenu.setText(menus1.get(i).get("name"));
				tvMenu.setTextColor(Color.WHITE);
				tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
				tvMenu.setOnClickListener(ParentOnClickListener);
				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);}
			else if(i==(menus1.size()-1))
			{TextView tvMenu = new TextView(getActivity());
				tvMenu.setTag(menus1.get(i).get("parentId"));
				tvMenu.setLayoutParams(new android.view.ViewGroup.LayoutParams(30, 30));
				tvMenu.setPadding(0, 11, 0, 10);
				tvMenu.setText(menus1.get(i).get("name"));
				tvMenu.setTextColor(Color.WHITE);
				tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);}
			else
			{ TextView tvMenu = new TextView(getActivity());
				tvMenu.setTag(menus1.get(i).get("parentId"));
				tvMenu.setLayoutParams(new android.view.ViewGroup.LayoutParams(30, 30));
				tvMenu.setText(menus1.get(i).get("name"));
				tvMenu.setTextColor(Color.WHITE);
				tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
				// The root tag keeps the root padding and reloads PartListFragment; any other
				// middle entry loads ChildPartListFragment.
				if(menus1.get(i).get("parentId").equals("-1001"))
				{
					tvMenu.setPadding(30, 11, 0, 10);
					tvMenu.setOnClickListener(ParentOnClickListener);}
				else
				{
					tvMenu.setPadding(0, 11, 0, 10);
					tvMenu.setOnClickListener(ChildOnClickListener);
				}

				ImageView imageView=new ImageView(getActivity());
				imageView.setBackgroundResource(R.drawable.outline_list_collapse);
				imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(72, 72));
				imageView.setPadding(0, 11, 0, 0);

				menuLinerLayout.addView(tvMenu, menuLinerLayoutParames);
				menuLinerLayout.addView(imageView,menuLinerLayoutParames);
			}

		}
	}

	/**
	 * For a non-root tag, keeps entries 0 up to the first match, inclusive. Example: the trail
	 * [root "-1001", A "7", B "9"] clicked on "7" becomes [root, A]. If no entry matches, menus2
	 * stays empty and the trail is cleared. The root tag resets the trail to the single root
	 * entry. A null parentId throws NullPointerException.
	 */
	public  void dataSetChanged(String parentId)
	{if(!parentId.equals("-1001")){
		ArrayList<HashMap<String, String>> menus2 = new ArrayList<HashMap<String, String>>();
		int position=-1;
		for(int i=0;i<menus1.size();i++)
		{String parentID=menus1.get(i).get("parentId");
			if(parentID.equals(parentId))
			{
				position=i;
				break;
			}
		}
		if(position!=-1)
		{ for(int i=0;i<=position;i++)
		{menus2.add(menus1.get(i));}}

		menus1.clear();
		menus1.addAll(menus2);
		setSlideMenu();
	}
	else
	{ HashMap<String, String> map=new HashMap<String,String>();
		map.put("name", "单位通讯录");
		map.put("parentId", "-1001");
		menus1.clear();
		menus1.add(map);
		setSlideMenu();
	}}
	@Override
	public void clickActionBarBackButton() {
		super.clickActionBarBackButton();
	}

	@Override
	public void clickActionBarButtons(int index, int id) {
		switch (index) {
			// Only action index 100002 is handled; every other index is ignored.
			case 100002:
				getView();
				break;
			default:
				break;
		}
	}

	@Override
	protected void applyTheme(Theme theme, View view) {
		super.applyTheme(theme, view);
	}

	@Override
	protected void applyActionBarTheme(Theme theme, Actionbar actionBar) {
		super.applyActionBarTheme(theme, actionBar);
		actionBar.getActionButton(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCreated();
	}

	@Override
	public void onResume() {
		super.onResume();
		final Actionbar actionBar = getActionBar();
		View v = actionBar.getActionButton(0);
		if (v != null) {
			v.findViewById(R.id.tag);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


}
