/*
 * Runs the personal-center screen, which has a profile header (avatar, nickname, description), a
 * grid of shortcuts and a list of plugin entries, and each click is routed to another fragment
 * started through BaseActivity. The fragment is retained, so the plugin list, its adapter and the
 * two loaders survive view recreation, while views, the offline-progress receiver and the info
 * grid adapter are rebuilt in onViewCreated. Account and city callbacks, registered in onCreate
 * and removed in onDestroy, keep the header, the reply-count loader (id 1) and the first plugin
 * entry current. A hidden developer entry appears after repeated taps, and a posted runnable
 * clears the tap counter three seconds later.
 */
package com.briteria.rsn.biz.pc.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.util.image.ImageLoader3;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.c.SettingFragment;
import com.briteria.rsn.biz.pc.a.AccountLoginFragment;
import com.briteria.rsn.biz.pc.a.MyPorfileFragment;
import com.briteria.rsn.biz.pc.a.AccountCallback;
import com.briteria.rsn.biz.pc.favorite.FavoriteFragment;
import com.briteria.rsn.biz.pc.msg.MsgCenterListViewFragment;
import com.briteria.rsn.biz.person.userecord.UseRecordFragment;
import com.briteria.rsn.biz.plugin.search.SearchNewsFragment;
import com.briteria.rsn.biz.plugin.recommend.AddRecommend;
import com.briteria.rsn.biz.plugin.sms.SMSSendFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.plugin.manager.CityListManager;
import com.briteria.rsn.biz.plugin.manager.CityListener;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心主页
 *
 */
public class PersonCenterMainFragment extends ActionBarFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AccountCallback, CityListener {

	/**
	 * Created once in onCreate over mPluginList, so the same adapter is reattached to each new
	 * ListView after the view is recreated.
	 */
	private PluginListAdapter mPluginListAdapter;

	/**
	 * Raw list of Map rows from PluginData, and each row carries at least an "_icon" drawable id
	 * that clickPluginList switches on.
	 */
	private List mPluginList;

	/**
	 * Rebuilt in every onViewCreated, so it is null until the first view exists, and callers
	 * null-check it.
	 */
	private InfoAdapter infoAdapter;
	/**
	 * Registered in onViewCreated and unregistered in onDestroyView, which keeps the registration
	 * tied to the view's lifetime.
	 */
	private ProgressReceiver updateReceiver;
	/**
	 * Looked up in onViewCreated, so the developer listener and multipleClickListener assume a
	 * view already exists.
	 */
	private TextView textDevelop;
	// 点击次数
	private int multipleClick = 0;
	// 开发者入口
		View.OnClickListener textDevelopListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the label shows the developer text, the next tap hides it again, schedules
				// a counter reset and opens NetChangeFragment.
				if (textDevelop.getText().toString().trim().equals("开发者选项")) {
					textDevelop.setText("");
					handler.postDelayed(testServiceRunnable, 3000);
					Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), NetChangeFragment.class.getName(), "NetChangeFragment", null, null, BaseActivity.class);
					startActivity(intent);
				} else {
					multipleClickListener();
				}
				
			}
		};
	
		/**
		 * Counts taps while the label is hidden. Taps 1 to 3 raise the counter to 1, 2 and 3, and
		 * each posts a reset. Tap 4 gives 4 > 3 and shows the label. The reset posted by tap 1
		 * fires three seconds after it and zeroes the counter, so the four taps must fall inside
		 * that window.
		 */
		public void multipleClickListener() {
			multipleClick++;
			if (multipleClick > 3) {
				textDevelop.setText("开发者选项");
			} else {
				textDevelop.setText("");
				handler.postDelayed(testServiceRunnable, 3000);
			}
		}

	
	/** 个人信息Loader **/
	private LoaderManager.LoaderCallbacks replyCountCallbacks;

	/**
	 * Drives loader id 0, which onCreate always starts, unlike id 1.
	 */
	private LoaderManager.LoaderCallbacks userInfoCallbacks;
	
	/**
	 * Main-looper handler. onDestroy removes the pending resets so none run after the fragment is
	 * gone.
	 */
	private Handler handler = new Handler();
	
	private Runnable testServiceRunnable = new TestService();
	
	@Override
	public View getActionbarView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	/**
	 * The callbacks receive this fragment, so they can reach its private state through the static
	 * accessors below.
	 */
	public PersonCenterMainFragment() {
		replyCountCallbacks = new ProfileLoaderCallbacks(this);
		userInfoCallbacks = new LocationLoaderCallbacks(this);
	}

	/**
	 * Static package-level accessors hand out the private adapters and list when given a fragment
	 * reference.
	 */
	static InfoAdapter getInfoAdapter(PersonCenterMainFragment fragment) {
		return fragment.infoAdapter;
	}

	static List getPluginList(PersonCenterMainFragment fragment) {
		return fragment.mPluginList;
	}

	static PluginListAdapter getPluginListAdapter(PersonCenterMainFragment fragment) {
		return fragment.mPluginListAdapter;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.biz_pc_main_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void applyTheme(Theme theme, View contentView) {
		super.applyTheme(theme, contentView);
		// Both adapters are re-notified so their rows redraw with the new theme's resources.
		if (infoAdapter != null) {
			infoAdapter.notifyDataSetChanged();
		}
		
		if (mPluginListAdapter != null) {
			mPluginListAdapter.notifyDataSetChanged();
		}

		// The themed default image is used only when there is no avatar URL, so an avatar already
		// loaded is not overwritten.
		if (TextUtils.isEmpty(AccountManager.getAvatarUrl(getActivity()))) {
			ImageView ivProfile = (ImageView) contentView
					.findViewById(R.id.biz_pc_main_info_profile_avatar);
			theme.setImageResource(ivProfile,
					R.drawable.biz_pc_default_small_profile_bg);
		}

		((ImageView) contentView.findViewById(R.id.biz_pc_main_info_profile_avatar)).invalidate();

		theme.setBackground(contentView.findViewById(R.id.pc_maing_bg),
				R.drawable.biz_pc_person_center_layout_bg);

		theme.setBackground(contentView.findViewById(R.id.biz_pc_main_info_other),
				R.drawable.biz_pc_go_zone_bg);
		((GridView) contentView.findViewById(R.id.biz_pc_main_info_other))
				.setSelector(theme.getDrawable(getActivity(),
						R.drawable.biz_sns_select_item_bg));

		theme.setListSelector((ListView) contentView.findViewById(R.id.biz_pc_main_plugin_list),
				R.drawable.biz_person_center_list_selector);
		TextView tvNotice = (TextView) contentView.findViewById(R.id.biz_pc_main_plugin_notice);
		// The tag is set in onViewCreated when a new-version record is stored, and it selects the
		// highlighted notice color.
		if ("forUpdate".equals(tvNotice.getTag())) {
			theme.setTextColor(tvNotice,
					R.color.biz_account_plugin_notice_for_update);
		} else {
			theme.setTextColor(tvNotice, R.color.biz_account_plugin_notice);
		}
		
		theme.setTextColor((TextView) contentView.findViewById(R.id.biz_pc_main_info_profile_nickname),
				R.color.biz_account_nickname);
		theme.setTextColor((TextView) contentView.findViewById(R.id.biz_pc_main_info_profile_desc),
				R.color.biz_account_nickname);

	}

	// 点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The header opens the profile screen for a logged-in user and the login screen otherwise.
		case R.id.biz_pc_main_info_profile:
			boolean isLogin = AccountManager.isLogin(getActivity());
			if (isLogin) {
				startActivity(MyFragmentManager.getFragmentIntent(getActivity(), MyPorfileFragment.class.getName(), "MyPorfileFragment", null, null, BaseActivity.class));
			} else {
				startActivity(MyFragmentManager.getFragmentIntent(getActivity(), AccountLoginFragment.class.getName(), "AccountLoginFragment", null, null, BaseActivity.class));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已经创建了
		setCreated();
		// 旋转时数据不丢失
		setRetainInstance(true);
		// Loaded once per fragment instance. Because the instance is retained, rotation keeps this
		// list and its per-row state.
		mPluginList = PluginData.getPluginList(getActivity());
		// Both registrations are undone in onDestroy, not onDestroyView, because the retained
		// fragment should keep receiving updates between views.
		AccountManager.addListener(this);
		CityListManager.register(this);
		mPluginListAdapter = new PluginListAdapter(getActivity(), mPluginList);
		// 启动加载器
		getLoaderManager().initLoader(0, null, userInfoCallbacks);
		// The reply-count loader needs an account name, so it is started only when one is stored.
		// reloadAccount restarts it after login.
		String account = AccountManager.getUserName(getActivity());
		if (!TextUtils.isEmpty(account)) {
			Bundle args = new Bundle();
			args.putString("account", account);
			getLoaderManager().initLoader(1, args, replyCountCallbacks);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//去除掉异步计时
		handler.removeCallbacks(testServiceRunnable);
		// Without these removals the static managers would keep calling back into a destroyed
		// fragment.
		AccountManager.removeListener(this);
		CityListManager.unregister(this);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerReceiver in onViewCreated. A receiver left registered would outlive
		// the view it updates.
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}
		// 移除缓存的扩展视图
		if (mPluginList != null) {
			// The retained list outlives this view hierarchy, so anything cached under
			// "_extraView" is removed here and rebuilt for the next view.
			for (Iterator iterator = mPluginList.iterator(); iterator
					.hasNext();) {
				Map data = (Map) iterator.next();
				data.remove("_extraView");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both the grid and the plugin list, and the clicked item is told
		// apart by the parent view's id.
		switch (parent.getId()) {
		case R.id.biz_pc_main_info_other:
			clickInfoOther(parent, view, position, id);
			break;
		case R.id.biz_pc_main_plugin_list:
			clickPluginList(parent, view, position, id);
			break;
		default:
			break;
		}

	}

	// 更多，列表监听
	private void clickInfoOther(AdapterView<?> parent, View view,
			int position, long id) {
		// Grid items are maps whose "infothericon" drawable id identifies the shortcut. An icon
		// that matches no case does nothing.
		Map<String, Object> map = (Map<String, Object>) infoAdapter.getItem(position);
		int resId = (Integer) map.get("infothericon");
		switch (resId) {
		case R.drawable.biz_pc_go_favor:
			Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), FavoriteFragment.class.getName(), "FavoriteFragment", null, null, BaseActivity.class);
			startActivity(intent);
			EventTracker.trackEvent(getActivity(), "my_favorite", "my_favorite");
			break;
		case R.drawable.biz_pc_go_msg:
			Bundle bundle3 = new Bundle();
            bundle3.putString("columnName", "messageCenter");
            bundle3.putString("columnId", "T1350294190231");
            Intent intent3 = MyFragmentManager.getFragmentIntent(getActivity(), MsgCenterListViewFragment.class.getName(), "MsgCenterListViewFragment", bundle3, null, BaseActivity.class);
            startActivity(intent3);
			break;
		case R.drawable.biz_pc_go_tie:
			// Use records need a login. Otherwise the login screen is shown instead.
			boolean isLogin = AccountManager.isLogin(getActivity());
			if (isLogin) {
				Intent intent2 = MyFragmentManager.getFragmentIntent(getActivity(), UseRecordFragment.class.getName(), "UseRecordFragment", null, null, BaseActivity.class);
				startActivity(intent2);
			} else {
				Intent intent2 = MyFragmentManager.getFragmentIntent(getActivity(), AccountLoginFragment.class.getName(), "AccountLoginFragment", null, null, BaseActivity.class);
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}

	// 功能列表信息
	private void clickPluginList(AdapterView<?> parent, View view,
			int position, long id) {
		// Plugin rows are dispatched by their "_icon" drawable id, so changing an icon resource in
		// PluginData changes which branch a row takes.
		Map<String, Object> map = (Map<String, Object>) mPluginListAdapter
				.getItem(position);
		int resId = (Integer) map.get("_icon");
		switch (resId) {
		case R.drawable.biz_pc_list_offline_icon:
			// "mounted" is the value Environment uses for mounted external storage.
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				MyToast.toastStringId(getActivity(), R.string.biz_offline_sdcard_error);
				break;
			}
			// Off Wi-Fi, the download starts only through the dialog's negative button, and the
			// positive button just dismisses it. On Wi-Fi it starts at once.
			if (!NetworkUtil.isWifi(getActivity())) {
				@SuppressWarnings("unused")
				AlertDialog networkSetting = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.offline_title))
						.setMessage(getString(R.string.offline_tips))
						.setPositiveButton(getString(R.string.offline_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								})
						.setNegativeButton(getString(R.string.offline_goon),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										com.briteria.rsn.base.offline.OffLineDownloader.start(getActivity());
									}
								}).show();
			} else com.briteria.rsn.base.offline.OffLineDownloader.start(getActivity());
			break;
		case R.drawable.biz_pc_list_setting_icon:
			startActivity(MyFragmentManager.getFragmentIntent(getActivity(), SettingFragment.class.getName(), "SettingFragment", null, null, BaseActivity.class));
			break;
		case R.drawable.biz_pc_sms_send_icon:
			startActivity(MyFragmentManager.getFragmentIntent(getActivity(), SMSSendFragment.class.getName(), "SMSSendFragment", null, null, BaseActivity.class));
			break;
		case R.drawable.btn_advanced_typical:
			startActivity(MyFragmentManager.getFragmentIntent(getActivity(),AddRecommend.class.getName(), "AddRecommend", null, null, BaseActivity.class));
			break;
		case R.drawable.biz_plugin_worship_icon:
			startActivity(MyFragmentManager.getFragmentIntent(getActivity(), com.briteria.rsn.biz.plugin.worship.WorshipTreeFragment1.class.getName(), "WorshipTreeFragment1", null, null, BaseActivity.class));
			break;
		case R.drawable.biz_plugin_traffic_statistics_icon:
			startActivity(MyFragmentManager.getFragmentIntent(getActivity(), com.briteria.rsn.biz.traffic.statistics.TrafficStatisticsFragment.class.getName(), "TrafficStatisticsFragment", null, null, BaseActivity.class));
			break;
		case R.drawable.biz_pc_list_search_icon:
			startActivity(MyFragmentManager.getFragmentIntent(getActivity(), SearchNewsFragment.class.getName(), "SearchNewsFragment", null, null, BaseActivity.class));
			break;
		// Day and night icons share one branch that flips the current mode, e.g. night mode
		// switches to "default_theme" and any other mode to "night_theme".
		case R.drawable.biz_pc_list_theme_icon_day:
		case R.drawable.biz_pc_list_theme_icon_night:
			Theme theme = getCurrentTheme();
			if (theme.isNightMode(getActivity())) {
				theme.applyTheme(getActivity(), "default_theme");
			} else {
				theme.applyTheme(getActivity(), "night_theme");
			}

			// Redraws the list so the row shows the icon for the new mode.
			if (mPluginListAdapter != null) {
				mPluginListAdapter.notifyDataSetChanged();
			}
		default:
			break;
		}
	}

	private void onBackPressed() {
		// Time is recorded only when the fragment back stack has nothing left to pop.
		if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
			boolean isLogin = AccountManager.isLogin(getActivity());
			// 退出时记录时间
			if (isLogin) {
				Date date = new Date();
				long newTime = date.getTime();
				// Each of "tt", "mt" and "tbt" becomes now − "lt" + its old value. For example,
				// with lt = 1000, now = 5000 and tt = 200, tt becomes 4200.
				MyPreferenceManager.writeLong(getActivity(), "tt", newTime
						- MyPreferenceManager.readLong(getActivity(), "lt", 0)
						+ MyPreferenceManager.readLong(getActivity(), "tt",
								0));
				MyPreferenceManager.writeLong(getActivity(), "mt", newTime
						- MyPreferenceManager.readLong(getActivity(), "lt", 0)
						+ MyPreferenceManager.readLong(getActivity(), "mt",
								0));
				MyPreferenceManager.writeLong(getActivity(), "tbt", newTime
						- MyPreferenceManager.readLong(getActivity(), "lt", 0)
						+ MyPreferenceManager.readLong(getActivity(), "tbt",
								0));
				TextView tvName = (TextView) getView()
						.findViewById(R.id.biz_pc_main_info_profile_nickname);
				tvName.setText("我的账号");
				// After the stored totals are updated, the nickname is reset and a broadcast
				// carrying message "exist" is sent.
				Intent intent = new Intent("com.briteria.receiver.lisntenreceiver");
				intent.putExtra("message", "exist");
				getActivity().sendBroadcast(intent);
			}
		}
	}

	// 资料更新
	@Override
	public void reloadAccount(String nickname) {
		// The view may be null when the account reloads while no view exists. The loader below is
		// restarted either way.
		View view = getView();
		if (view != null) {
			TextView tvName = (TextView) view
					.findViewById(R.id.biz_pc_main_info_profile_nickname);
			tvName.setText(AccountManager
					.getNickname(getActivity()));
			TextView tvDesc = (TextView) view
					.findViewById(R.id.biz_pc_main_info_profile_desc);
		}

		Bundle args = new Bundle();
		args.putString("account", AccountManager.getUserName(getActivity()));
		// Loader id 1 is the reply-count loader, the same id used in onCreate and clearUserInfo.
		// The logged-in account name is stored under the "account" key.
		getLoaderManager().destroyLoader(1);
		getLoaderManager().restartLoader(1, args, replyCountCallbacks);
	}

	// 设置地址以及来自空间更新
	@Override
	public void onCityChanged(String previousLocation,
			String newLocation) {
		// The description uses the new location and is shown only for a logged-in user.
		boolean isLogin = AccountManager.isLogin(getActivity());
		if (isLogin) {
			View view = getView();
			if (view != null) {
				TextView tvDesc = (TextView) view
						.findViewById(R.id.biz_pc_main_info_profile_desc);
				tvDesc.setText(AccountManager.getDescription(getActivity(), newLocation));
			}
		}
		if (mPluginList != null && mPluginList.size() > 0) {
			// Only the first plugin row is refreshed, so it is the entry that depends on the city.
			PluginData.refreshItem((Map) mPluginList.get(0));
		}
		// When the fragment is not resumed the redraw is skipped, and onResume notifies both
		// adapters anyway.
		if (mPluginListAdapter != null && isResumed()) {
			mPluginListAdapter.notifyDataSetChanged();
		}
	}

	// 昵称改变
	@Override
	public void setNickname(String value) {
		View view = getView();
		if (view != null) {
			TextView tvName = (TextView) view
					.findViewById(R.id.biz_pc_main_info_profile_nickname);
			tvName.setText(value);
		}
	}

	// 头像改变
	@Override
	public void setAvatar(String value) {
		// The value argument is not used. The avatar URL is read again from AccountManager.
		View view = getView();
		if (view != null) {
			ImageView ivProfile = (ImageView) view
					.findViewById(R.id.biz_pc_main_info_profile_avatar);
			ImageLoader3.getInstance((Context) getActivity(), (Bitmap) null).loadImage(AccountManager.getAvatarUrl(getActivity()), ivProfile);
		}
	}
	//版本更新提示框
	public void showUpdateDialog() {
		UpdateAppDialog dialog = new UpdateAppDialog();
		dialog.showDialog(getActivity());
		
	}
	// 退出处理
	@Override
	public void clearUserInfo() {
		View view = getView();
		if (view != null) {
			ImageView ivProfile = (ImageView) view
					.findViewById(R.id.biz_pc_main_info_profile_avatar);
			TextView tvName = (TextView) view
					.findViewById(R.id.biz_pc_main_info_profile_nickname);
			TextView tvDesc = (TextView) view
					.findViewById(R.id.biz_pc_main_info_profile_desc);
			tvName.setText(R.string.biz_pc_main_default_nickname);
			ivProfile.setImageBitmap(null);
			tvDesc.setText(R.string.biz_pc_main_default_desc);
		}
		getLoaderManager().destroyLoader(1);
		MyPreferenceManager.remove(getActivity(), "pref_pc_replyme_count");
		if (infoAdapter != null) {
			infoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Catches changes made while paused, such as city updates whose redraw onCityChanged
		// skipped.
		if (infoAdapter != null) {
			infoAdapter.notifyDataSetChanged();
		}
		if (mPluginListAdapter != null) {
			mPluginListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 离线服务数据更新接收
		updateReceiver = new ProgressReceiver(this);
		IntentFilter updateFilter = new IntentFilter(
				"com.briteria.service.OffLineService.ACTION_UPDATE_DATA");
		getActivity().registerReceiver(updateReceiver, updateFilter);
		ImageView ivProfile = (ImageView) view
				.findViewById(R.id.biz_pc_main_info_profile_avatar);
		TextView tvName = (TextView) view
				.findViewById(R.id.biz_pc_main_info_profile_nickname);
		TextView tvDesc = (TextView) view
				.findViewById(R.id.biz_pc_main_info_profile_desc);

		view.findViewById(R.id.biz_pc_main_info_profile)
				.setOnClickListener(this);

		// 显示其他 收藏，回复，帖子
		GridView gvInfoOther = (GridView) view
				.findViewById(R.id.biz_pc_main_info_other);
		// The grid data is fetched again on each view creation, so it reflects the current
		// account.
		infoAdapter = new InfoAdapter(getActivity(),AccountManager.getInfoOtherData(getActivity()));
		gvInfoOther.setAdapter(infoAdapter);
		gvInfoOther.setOnItemClickListener(this);

		// 显示功能列表
		ListView lvPluginList = (ListView) view
				.findViewById(R.id.biz_pc_main_plugin_list);
		// 开发者选项加载此功能
		textDevelop = (TextView) view
				.findViewById(R.id.biz_pc_main_plugin_develop);
		textDevelop.setOnClickListener(textDevelopListener);
		
		TextView tvNotice = (TextView) view
				.findViewById(R.id.biz_pc_main_plugin_notice);
		tvNotice.setText(R.string.versionnum);
		// Holds a JSON record of a newer version. An empty string means no update notice.
		String strJson = MyPreferenceManager.readString(getActivity(), "hasnewversion", "");
		if (!TextUtils.isEmpty(strJson)) {
			JSONObject jsonNew = CharsetUtils.toJsonObject(strJson);
			if (jsonNew != null) {
				try {
					// A missing "app_version" key throws and is swallowed. The notice then keeps
					// the version text without the highlight or the click handler.
					tvNotice.setText(getString(R.string.biz_update_notice_tips, jsonNew.getString("app_version")));
					tvNotice.setBackgroundResource(R.drawable.biz_pc_version_bg_selector);
					tvNotice.setTextColor(getActivity().getResources().getColor(R.color.base_white));
					tvNotice.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showUpdateDialog();
						}
					});
				} catch (Exception e) {
				}
			}
			// The tag is set whenever the stored string is non-empty, whether or not parsing
			// succeeded, and applyTheme reads it to choose the color.
			tvNotice.setTag("forUpdate");
		} else {
			// Replaces any earlier click handler so that tapping the plain version text does
			// nothing.
			tvNotice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			tvNotice.setTag(null);
		}
		// Reattaches the adapter built in onCreate instead of creating a new one.
		lvPluginList.setAdapter(mPluginListAdapter);
		lvPluginList.setOnItemClickListener(this);

		// 显示个人信息
		boolean isLogin = AccountManager.isLogin(getActivity());
		if (isLogin) {
				tvName.setText(AccountManager.getNickname(getActivity()));
				// The description takes the second element of the array returned by
				// getProvinceAndCity.
				String cityAndIme = CityListManager.getProvinceAndCity(getActivity(), false)[1];
				tvDesc.setText(AccountManager.getDescription(getActivity(), cityAndIme));
			// Without an avatar URL the image view keeps whatever applyTheme set.
			if (!TextUtils.isEmpty(AccountManager.getAvatarUrl(getActivity()))) {
				ImageLoader3.getInstance((Context) getActivity(), (Bitmap) null).loadImage(AccountManager.getAvatarUrl(getActivity()), ivProfile);
			}
		}
	}
	
	  /**
	   * Inner class, so it can reach multipleClick. Each posted instance zeroes the counter when
	   * it fires.
	   */
	  class TestService implements Runnable {
		  @Override
		public void run() {
			  multipleClick = 0;
		}
	}
	
}
