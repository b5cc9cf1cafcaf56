/*
 * Shows a package-ordering screen where four image buttons work as a single-choice group and a
 * confirm button reports the choice. createContentView inflates the layout into mView.
 * onActivityCreated then sets the action bar title and wires every button to this fragment's
 * onClick. Each package tap passes its number and the current selection to clickPackage1, which
 * stores the number in order_package and swaps the images so only the tapped button looks
 * selected. Confirm shows a toast with order_package.
 */
package com.briteria.rsn.biz.mobile.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.MyToast;

/**
 * 
 *套餐办理页面
 */
public class MobileOrderFragment extends ActionBarFragment implements View.OnClickListener
{
	private View mView;
	private Actionbar mActionBar;

	private ImageButton package1;// 套餐资费选项,4个
	private ImageButton package2;
	private ImageButton package3;
	private ImageButton package4;
	private Button order_setting;//确定按钮

	/**
	 * Holds the chosen package number, 1 to 4. It stays at the int default 0 until a package is
	 * tapped, so confirming first shows "0".
	 */
	private int order_package;
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.biz_plugin_mobile_order_main, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		// initView looks up buttons in mView, so createContentView must already have inflated the
		// layout before this runs.
		initView();
	}

	private void initActionBar()
	{
		mActionBar = getActionBar();
		mActionBar.setTitle(getString(R.string.biz_plugin_mobile_order_title));
		mActionBar.setShowBackDivider(true);
	}
	
	private void initView() {
		package1 = (ImageButton) mView.findViewById(R.id.package1);
		package2 = (ImageButton) mView.findViewById(R.id.package2);
		package3 = (ImageButton) mView.findViewById(R.id.package3);
		package4 = (ImageButton) mView.findViewById(R.id.package4);
		package1.setOnClickListener(this);
		package2.setOnClickListener(this);
		package3.setOnClickListener(this);
		package4.setOnClickListener(this);

		order_setting = (Button) mView.findViewById(R.id.order_setting);
		order_setting.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.package1:
			clickPackage1(1, order_package);
			break;
		case R.id.package2:
			clickPackage1(2, order_package);
			break;
		case R.id.package3:
			clickPackage1(3, order_package);
			break;
		case R.id.package4:
			clickPackage1(4, order_package);
			break;
		case R.id.order_setting:
			// Concatenating with the empty string turns the int into text, so selection 3 shows as
			// "3".
			MyToast.toastString(getActivity(), "" + order_package);
			break;
		default:
			break;
		}

	}

	/**
	 * temp is the tapped package number and oldPass the current selection. Tapping package 2 while
	 * 2 is already chosen does nothing. A temp outside 1 to 4 matches no case and leaves both
	 * state and images unchanged.
	 */
	public void clickPackage1(int temp, int oldPass) {
		if (oldPass != temp) {
			switch (temp) {
			case 1:
				order_package = 1;
				// In each case the tapped button gets the selected image and the other three the
				// unselected one, so exactly one button ever shows as selected.
				package1.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_select));
				package2.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package3.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package4.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				return;
			case 2:
				order_package = 2;
				package2.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_select));
				package1.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package3.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package4.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				return;
			case 3:
				order_package = 3;
				package3.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_select));
				package2.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package1.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package4.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				return;
			case 4:
				order_package = 4;
				package4.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_select));
				package2.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package3.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				package1.setImageDrawable(getResources().getDrawable(
						R.drawable.biz_mobile_unselect));
				return;
			}
		}
	}
}
