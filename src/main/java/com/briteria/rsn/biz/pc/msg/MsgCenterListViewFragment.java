/*
 * Shows the message-center news list as groups, paged with pull-to-refresh and load-more. Pages
 * come from MsgListLoader, which calls NewsListManager.pushList with an offset and a limit. A
 * refresh result replaces the groups and resets pageOffset, while a load-more result is merged
 * onto the current items and advances pageOffset by pageSize. Each non-empty page is also saved
 * through NewsListManager, and the footer shows only when a page came back full. saveState and
 * onCreate carry items and both load flags across recreation.
 */
package com.briteria.rsn.biz.pc.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.PullRefreshListFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.news.list.NewsListManager;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.fragment.TimeAsyncTaskLoader;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgCenterListViewFragment extends PullRefreshListFragment {

	private MsgCenterAdapter listAdapter;
	/**
	 * Handed to MsgCenterAdapter on the first showItems and from then on changed only in place
	 * (clear, addAll), so the adapter always sees the current rows.
	 */
	public List items = new ArrayList();
	/**
	 * While this is false, onStart restarts loader 0 with MsgLoaderCallbacks. It is set through
	 * setLocalLoaded and restored from saved state.
	 */
	private boolean localLoaded;
	private boolean firstLoad = true;

	// Static helpers used by MsgLoaderCallbacks.
	static void deliverItems(MsgCenterListViewFragment fragment, List list) {
		fragment.showItems(list);
	}

	static boolean checkCache(MsgCenterListViewFragment fragment) {
		return fragment.hasCache();
	}

	/**
	 * Returns the value it stores so a caller can use it inline.
	 */
	static boolean setLocalLoaded(MsgCenterListViewFragment fragment, boolean loaded) {
		fragment.localLoaded = loaded;
		return loaded;
	}

	static void updateHasMore(MsgCenterListViewFragment fragment, boolean hasMore) {
		fragment.setFooterVisible(hasMore);
	}

	@Override
	public Loader createRefreshLoader(Bundle args) {
		// A refresh always asks for the first page, at offset 0.
		return createMsgLoader(0, this.pageSize);
	}

	@Override
	protected void applyListTheme(Theme theme, ListView listView) {
		super.applyListTheme(theme, listView);
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	protected void openNewsPage(String url, String lmodify, String replyCount,String digest) {
		// An empty url opens nothing; otherwise NewsPageActivity gets the fixed id literal and
		// "messageCenter" along with the item's fields.
		if (!TextUtils.isEmpty(url)) {
			startActivity(NewsPageActivity.createNewsIntent(getActivity(), url,"T1350294190231", "messageCenter",lmodify, replyCount,digest));
		}
	}

	protected AsyncTaskLoader createMsgLoader(int startIndex, int pageSize) {
		return new MsgListLoader(this.getActivity() , "MsgList", startIndex, pageSize);
	}

	@Override
	public Loader createMoreLoader(Bundle args) {
		// Asks for the page after the current one, e.g. pageOffset 0 and pageSize 20 request
		// offset 20. pageOffset advances in onLoadDataResult when that page arrives.
		int startIndex = this.pageOffset + this.pageSize;
		return createMsgLoader(startIndex, this.pageSize);
	}

	@Override
	public View createActionBarView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		return Actionbar.getActionBarView(inflater, parent);
	}

	@Override
	public void onDataLoaded(Loader loader, Map result) {
		// For a refresh result, a non-empty list is saved with the true flag, resets pageOffset to
		// 0 and is grouped from scratch (merge with null), replacing the shown items. An empty or
		// null list leaves the current items on screen.
		super.onDataLoaded(loader, result);
		List list = (List) ResultUtils.getData(result);
		if (list != null && list.size() > 0) {
			NewsListManager.saveNewsList(MsgCenterListViewFragment.this.getActivity() , "T1350294190231", list, true);
			pageOffset = 0;
			List newList = MsgListGrouper.merge(
					null, list);
			showItems(newList);
		} 
		// With pageSize 20, a page of 20 keeps load-more visible, while a page of 15, an empty
		// page or null hides it, since a short page is taken as the end.
		if(list!=null){
			if (list.size() >= this.pageSize) {
				setFooterVisible(true);
			} else {
				setFooterVisible(false);
			}
		}else{
			setFooterVisible(false);
		}

	}

	protected void openSpecialList(String specialID) {
		if (!TextUtils.isEmpty(specialID)) {
			Bundle bundle = new Bundle();
			bundle.putString("columnId", specialID);
			Intent intent = MyFragmentManager.getFragmentIntent(
					this.getActivity() , SpecilaNewsListFragment.class.getName(),
					"SpecilaNewsListFragment", bundle, null, BaseActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadDataResult(Loader loader, Map result) {
		// For a load-more result, a non-empty page is saved with the false flag and pageOffset
		// grows by pageSize (0 to 20 for a pageSize of 20). The page is then merged onto the
		// current items, and the footer follows the same full-page rule as onDataLoaded.
		super.onLoadDataResult(loader, result);
		List list = (List) ResultUtils.getData(result);
		if (list != null && list.size() > 0) {
			NewsListManager.saveNewsList(MsgCenterListViewFragment.this.getActivity(),"T1350294190231", list, false);
			pageOffset += pageSize;
			List newList = MsgListGrouper.merge(
					items, list);
			showItems(newList);
		}
		if(list!=null){
			if (list.size() >= this.pageSize) {
				setFooterVisible(true);
			} else {
				setFooterVisible(false);
			}
		}else{
			setFooterVisible(false);
		}
	}

	@Override
	public Object saveState() {
		// Returns null when there is nothing to keep; otherwise the keys match those onCreate
		// reads back.
		Map state = new HashMap();

		if ((items == null) || (items.isEmpty())) {
			state = null;
		} else {
			state.put("MsgCenterListViewFragment", items);
			state.put("LocalLoaded", Boolean.valueOf(localLoaded));
			state.put("firstload", Boolean.valueOf(firstLoad));
		}
		return state;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupActionBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the stored message count each time this fragment is created.
		MyPreferenceManager.remove(this.getActivity(),
				"pref_pc_msg_count");
		this.cacheKey = "messageCenter";
		// Restored state fills the list before the first load. Both flags fall back to false when
		// absent, although firstLoad starts as true on a new fragment.
		Map map = (Map) getSavedState();
		if (map != null) {
			firstLoad = MapUtils.getBoolean(map, "firstload", false);
			localLoaded = MapUtils.getBoolean(map, "LocalLoaded", false);
			showItems((List) map.get("MsgCenterListViewFragment"));
		}
		initLoadMore();
		setReady(true);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		ListView listview = getListView();
		ListAdapter adapter = listview.getAdapter();
		Object o = listAdapter.getItem(position);
		Map item = o instanceof Map ? (Map) o : null;

		if (item != null) {
			String specialId = MapUtils.getString(item, "specialID");
			String replyCount = MapUtils.getString(item, "replyCount");
			String lmodify = MapUtils.getString(item, "lmodify");
			String url = MapUtils.getString(item, "docid");
			String title = MapUtils.getString(item, "title");
			String digest = MapUtils.getString(item, "digest");
			// A special id opens the special list and wins over everything else. A news page opens
			// only when docid, lmodify and replyCount are all non-empty.
			if (!TextUtils.isEmpty(specialId)) {
				openSpecialList(specialId);
			} else if ((!TextUtils.isEmpty(url))
					&& (!TextUtils.isEmpty(lmodify))
					&& (!TextUtils.isEmpty(replyCount))) {
				boolean isLogin = AccountManager
						.isLogin(MsgCenterListViewFragment.this.getActivity() );
				// For a logged-in user, each click adds 1 to the TCOUNT, TMCOUNT and TBCOUNT
				// preferences (each read as 0 when unset). It also records "T_" plus the docid
				// with the title and the current date. The page opens whether or not the user is
				// logged in.
				if (isLogin) {
					MyPreferenceManager.writeInt(MsgCenterListViewFragment.this
							.getActivity(), "TCOUNT", MyPreferenceManager
							.readInt(this.getActivity(), "TCOUNT", 0) + 1);
					MyPreferenceManager
							.writeInt(
									MsgCenterListViewFragment.this.getActivity(),
									"TMCOUNT",
									MyPreferenceManager.readInt(
											MsgCenterListViewFragment.this
													.getActivity(), "TMCOUNT",
											0) + 1);
					MyPreferenceManager
							.writeInt(
									MsgCenterListViewFragment.this.getActivity(),
									"TBCOUNT",
									MyPreferenceManager.readInt(
											MsgCenterListViewFragment.this
													.getActivity(), "TBCOUNT",
											0) + 1);
					DBUtil.insert(this.getActivity() ,
							new Date(), "T_" + url, title, null);
				}
				openNewsPage(url, lmodify, replyCount,digest);
			}
		}
	}

	private void setupActionBar() {

		Actionbar b = getActionBar();
		b.setTitle(R.string.biz_msg_list_title);
		b.setShowBackDivider(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!this.localLoaded) {
			// restartLoader drops any earlier loader with id 0, and forceLoad starts the new one
			// at once.
			Loader loader = getLoaderManager().restartLoader(0, null, new MsgLoaderCallbacks(this));
			loader.forceLoad();

		}
		// When cached data exists, a refresh is also started.
		if (hasCache()) {
			startRefresh();
		}
	}

	private void showItems(List show) {
		// Null or empty input is ignored, so the previous rows stay on screen.
		if ((show == null) || (show.isEmpty())) {
			return;
		}

		this.items.clear();
		this.items.addAll(show);

		if (this.listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		} else {
			// The adapter is created on the first non-empty list and wraps this.items itself.
			listAdapter = new MsgCenterAdapter(this.items, this.getActivity());
			setListAdapter(this.listAdapter);
		}
	}

	/**
	 * Loads one page off the main thread: the offset and limit go to NewsListManager.pushList
	 * under the "MsgList" category, and the Map it returns is the loader result.
	 */
	static class MsgListLoader extends TimeAsyncTaskLoader {
		private final String category;
		private final int offset;
		private final int limit;

		public MsgListLoader(Context context, String category, int offset,
				int limit) {
			// Uses the application context, so the loader does not hold on to the Activity.
			super(context.getApplicationContext());
			this.category = category;
			this.offset = offset;
			this.limit = limit;
		}

		@Override
		public Object loadInBackground() {
			return loadList();
		}

		public Map loadList() {
			return NewsListManager.pushList(this.getContext(), this.category,
					this.offset, this.limit);
		}
	}
}
