/*
 * Action-bar screen that embeds a BoardDocFragment in its partfragment_content container, passing
 * it fixed board, document and title arguments. The action bar gets a back icon, one toolbar
 * button at index 0 and the same title. Back toggles the left pane and button 0 toggles the right
 * pane, both by casting the host to com.briteria.rsn.phone.main.MainActivity. Any other host
 * activity makes those casts throw ClassCastException.
 */
package com.briteria.rsn.biz.minister.emial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.theme.Theme;

public class MinisterEmailFragment extends ActionBarFragment {

	/** 当前界面View */
	private View mView;
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.biz_minister_email, container, false);
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		// Fragment.instantiate hands these values to the child as its arguments. Because they are
		// fixed here, this screen always opens the same document.
		bundle.putString("boardid", "3g_bbs");
		bundle.putString("docid", "230556");
		bundle.putString("doctitle", "部长信箱");
		Fragment newFragment = Fragment.instantiate(getActivity(), BoardDocFragment.class.getName(), bundle);
		transaction.replace(R.id.partfragment_content, newFragment);
		// commit() only schedules the transaction, so the child may not have a view yet. In that
		// case getView() returns null and the measuring below is skipped.
		transaction.commit();
		
		View parentView = getActivity().findViewById(R.id.partfragment_content);
		View childView = newFragment.getView();
		if (parentView != null && childView != null) {
			// Width is measured with no limit, using the parent's width only as a hint; height is
			// forced to the parent's measured height. The child is then laid out at the origin.
			childView.measure(View.MeasureSpec.makeMeasureSpec(parentView.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(parentView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
			childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Actionbar titlebar = getActionBar();
        titlebar.setbackFragment(R.drawable.biz_news_main_back);
        titlebar.setShowBackFragment(true);
        titlebar.setShowBackDivider(true);
        
        // The button is added at index 0, the same index that clickActionBarButtons case 0,
        // onResume and applyActionBarTheme use.
        titlebar.addActionButton(0, Actionbar.createToolBar(titlebar, R.layout.biz_main_pc_action_icon_layout));
        titlebar.setTitle("部长信箱");
        titlebar.setShowTitle(true);
		initView();

	}

	public void initView() {

	}

	
	/**************************************************/
	/** 响应事件区，所有界面UI响应事件写在注解范围内     */
	/**************************************************/
    /**
     * 点击back按钮的处理方法
     */
    @Override
    public void clickActionBarBackButton() {
    	MainActivity activity = (MainActivity) getActivity();
    	// The cast only succeeds when the host is phone.main.MainActivity, which provides the pane
    	// toggles.
    	activity.toggleLeftPane();
    }

    /**
     * 点击功能按钮的处理方法
     */
	@Override
    public void clickActionBarButtons(int buttonID, final int index) {
        switch (buttonID) {
			case 0:
				((MainActivity) getActivity()).toggleRightPane();
				break;
			case 100002:
				getView();

				break;

			default:
				break;
        }
    }

	@Override
	protected void applyTheme(Theme theme, View container) {
		super.applyTheme(theme, container);

	}

	@Override
	protected void applyActionBarTheme(Theme theme, Actionbar actionBar) {
		super.applyActionBarTheme(theme, actionBar);
		actionBar.getActionButton(0);
	}

	/**************************************************/
	/** 生命周期方法，Android系统回调方法             */
	/**************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCreated();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		View actionItemView = getActionBar().getActionButton(0);
		if(actionItemView != null) {
			View redDotView = actionItemView.findViewById(R.id.tag);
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
