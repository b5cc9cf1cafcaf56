/*
 * Builds the phone main screen: a sliding drawer whose left pane is a Win8MenuView navigation menu
 * and whose content area is filled by a MenuFragmentManager that swaps in one fragment per menu
 * box. onCreate must find the drawer and the menu before it builds the box list and selects a box,
 * because doKeyDown, onTabChanged and the pause and resume hooks all use slidingDrawer and
 * navMenu. The current box name is saved under "main_activity_tab_index" and restored on
 * recreation, with "home" as the fallback. The static tabManager lets changeMenuItem switch boxes
 * without a reference to the activity.
 */
package com.briteria.rsn.phone.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.base.view.menu.IOpertion;
import com.briteria.rsn.base.view.menu.MenuData;
import com.briteria.rsn.base.view.menu.MenuFragmentManager;
import com.briteria.rsn.base.view.menu.MenuItem;
import com.briteria.rsn.base.view.menu.Win8MenuView;
import com.briteria.rsn.biz.plugin.extmenu.MoreMenuFragment;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.fragment.TabFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机主界面
 */
public class MainActivity
		extends com.briteria.rsn.biz.main.MainActivity
		implements TabHost.OnTabChangeListener, IOpertion {

	/**
	 * Loaded from the "shake" preference in onCreate and exposed to other code through hasShake.
	 */
	private boolean isShake = false;
	private MySlidingDrawer slidingDrawer;// 侧拉页面
	/**
	 * Starts true, so the first onTabChanged call only clears it and leaves the left pane alone;
	 * every later tab change hides the left pane.
	 */
	private boolean isFullShowContentPane = true;
	private Win8MenuView navMenu;
	private int tabItemIdx;

	/**
	 * Static and reassigned in each onCreate, so changeMenuItem always targets the manager of the
	 * most recently created instance; it stays null until onCreate has run.
	 */
	public static MenuFragmentManager tabManager; // 碎片管理器

	private void addTab(TabFragmentManager tabFramentManager,
			LayoutInflater inflater, String labelId, Class<?> fragmentClass,
			int imageId) {
	}

	/**
	 * Returns false for null and for any activity that is not this phone MainActivity.
	 */
	public static boolean hasShake(Activity activity) {
		if (activity != null && activity instanceof MainActivity) {
			return ((MainActivity) activity).isShake;
		} else {
			return false;
		}
	}

	@Override
	protected void applyTheme(Theme theme) {
		super.applyTheme(theme);

		theme.setBackgroundColor(findViewById(R.id.slide_content), R.color.base_main_bg_color);
	}

	private void reflashThemeTabRes(Theme theme) {

	}

	/**
	 * 针对Back键确定侧拉页面的行为。 当左或右页面呈现的时候，点击Back会隐藏对应的页面。
	 * 当侧拉页面都隐藏且当前不是首页时，点击Back会回到首页。
	 */
	@Override
	protected boolean doKeyDown(int keyCode, KeyEvent keyEvent) {

		// Handled in three stages: close any open side pane, then offer the key to the superclass,
		// then fall back to Back selecting "home" or Menu toggling the right pane; result stops
		// each later stage once a key is consumed.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (slidingDrawer.isShowLeftPane()) {
				slidingDrawer.hideLeftPane();
				result = true;
			}
			// Not an else branch, so one Back press hides both panes if both are open.
			if (slidingDrawer.isShowRightPane()) {
				slidingDrawer.hideRightPane();
				result = true;
			}
		}
			break;
		default:
			break;
		}

		if (!result) {
			result = super.doKeyDown(keyCode, keyEvent);
		}

		if (!result) {// 再次检测
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// For example, Back on the "news" box selects "home" and is consumed; Back on
				// "home" leaves result false, so the key is not consumed here.
				if (!result && !"home".equals(navMenu.getCurrentBox())) {
					navMenu.setCurrentBox("home");
					result = true;
				}
			}
				break;
			case KeyEvent.KEYCODE_MENU: {
				// The Menu key is always consumed once it reaches this stage.
				toggleRightPane();
				result = true;
			}
				break;
			default:
				break;
			}
		}

		return result;

	}

	public void toggleLeftPane() {
		slidingDrawer.toggleLeftPane();
	}

	public void toggleRightPane() {
		slidingDrawer.toggleRightPane();
	}

	protected void onPause() {
		super.onPause();
		// Pauses the menu together with the activity; onResume restarts it.
		navMenu.pauseMenu();
	}

	protected void onResume() {
		super.onResume();
		navMenu.resumeMenu();
	}

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShake = MyPreferenceManager.readBoolean(this, "shake", false);

		initMainState();

		// When the launching intent has a true "from_push" extra, the stored "pref_pc_msg_count"
		// entry is removed.
		if (getIntent().getBooleanExtra("from_push", false)) {
			MyPreferenceManager.remove(this, "pref_pc_msg_count");
		}

		// set content view
		setContentView(R.layout.phone_main_layout);

		// initialize sliding container
		slidingDrawer = (MySlidingDrawer) findViewById(R.id.slide_container);
		// Zoom factors are 1.0 for the left pane and 0.8 for the right pane.
		slidingDrawer.setLeftViewZoom(1.0f);
		slidingDrawer.setRightViewZoom(0.8f);
		slidingDrawer.setShadowDrawables(getResources().getDrawable(
				R.drawable.biz_main_slide_left_shadow), getResources()
				.getDrawable(R.drawable.biz_main_slide_right_shadow));
		slidingDrawer.setActive(true);

		navMenu = (Win8MenuView) findViewById(R.id.slide_left);
		Win8MenuView.setInstance(navMenu);
		// Lets the menu call back into enterMoreMenu.
		navMenu.mOpertion = this;

		// create tab view
		tabManager = new MenuFragmentManager(this, R.id.slide_content);
		// Registering this activity as the listener routes box changes into onTabChanged, which
		// keeps navMenu's highlighted box in step.
		tabManager.setMenuChangeListenner(this);
		List<MenuItem> btnlist = new ArrayList<MenuItem>();
		// MenuData fills btnlist, and the same list object then becomes the menu's boxes.
		MenuData.createMenu(this, btnlist, tabManager, null);
		navMenu.mBoxes = btnlist;

		// 默认为第一个BOX
		if (savedInstanceState != null) {
			Log.e("bundle", "bundle is not null");
			// Restores the saved box, using "home" if the key is absent.
			tabManager.changeMenuItem(savedInstanceState.getString(
					"main_activity_tab_index", "home"));
		} else {
			Log.e("bundle", "bundle is null");
			tabManager.changeMenuItem("home");
		}

		// set menu action listener
		navMenu.setMenuAction(tabManager);
		// Runs only after the boxes and the selected box exist.
		navMenu.initMenu();
		navMenu.updateMenu(true);

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads back.
		outState.putString("main_activity_tab_index", navMenu.getCurrentBox());
	}

	@Override
	public void onTabChanged(String tabId) {
		navMenu.setCurrentBox(tabId);
		// 隐藏滑动容器的默认操作:
		// 选择默认选项卡的时候
		if (isFullShowContentPane) {
			isFullShowContentPane = false;
		} else {
			// 自动隐藏滑动容器的左侧
			slidingDrawer.hideLeftPane();
		}
	}

	public static void changeMenuItem(String menuName) {
		tabManager.changeMenuItem(menuName);
	}

	@Override
	public void enterMoreMenu() {
		// Opens MoreMenuFragment in a separate BaseActivity under the tag "MoreMenuFragment".
		startActivity(MyFragmentManager.getFragmentIntent(this, MoreMenuFragment.class
				.getName(), "MoreMenuFragment", null, null, BaseActivity.class));
	}

	protected void onRestart() {
		super.onRestart();
		Log.e("onRestart", "onRestart");
		boolean record = MyPreferenceManager.readBoolean(this, "mainrecord",
				false);
		// "mainrecord" acts as a one-shot flag: it is reset to false first, so the switch to the
		// "userecord" box happens once each time the flag is set.
		if (record) {
			MyPreferenceManager.writeBoolean(this, "mainrecord", false);
			changeMenuItem("userecord");
		}
	}

}
