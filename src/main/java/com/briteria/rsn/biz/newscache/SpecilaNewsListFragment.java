/*
 * Shows a special news column as a pull-to-refresh list with an optional header on top. On start,
 * CacheLoader reads the cached list for the column off the main thread; until that finishes,
 * isLocalLoaded stays false and canLoadNow holds back the network refresh. URLLoader then fetches
 * the column, and onLoadData saves the result as the new cache and redraws. In both paths the
 * first item is taken off the body and, when it has a headerinfo entry, feeds the header.
 * mAllItemList keeps the last full list so saveState and onActivityCreated can rebuild the view
 * without reloading.
 */
package com.briteria.rsn.biz.newscache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.HeaderListAdapter;
import com.briteria.rsn.base.c.PullRefreshListFragment;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.FitImageView;
import com.briteria.rsn.base.view.TabletContainer;
import com.briteria.rsn.biz.main.MainActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.fragment.TimeAsyncTaskLoader;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecilaNewsListFragment extends PullRefreshListFragment {

    /**
     * Set from the "columnId" argument in onCreate; also used as cacheKey and as the key for
     * reading and saving the cached list.
     */
    protected String columnId;
    protected String columnName;
    protected NewsListAdapter adapter;

    /**
     * Inflated with each content view and cleared in onDestroyView; bindHeader does nothing while
     * it is null.
     */
    private View mHeaderView;
    /**
     * List rows without the header item, given to the adapter once and refilled in place on later
     * loads.
     */
    private List mBodyList = new ArrayList();
    /**
     * The last full list, header item included; it is saved by saveState and replayed in
     * onActivityCreated.
     */
    private List mAllItemList = new ArrayList();
    /**
     * False until the cached list has been read, whether or not it had items; restored from saved
     * state in onCreate.
     */
    private boolean isLocalLoaded;

    /**
     * Reads the stored list for one column on a worker thread. It keeps the application context so
     * the loader does not hold on to the activity.
     */
    static class CacheLoader extends AsyncTaskLoader<Object> {

        private String columnId;
        private Context context;

        private CacheLoader(Context context, String columnId) {
            super(context);
            this.context = context.getApplicationContext();
            this.columnId = columnId;
        }

        @Override
        public Object loadInBackground() {
            return loadCachedList();
        }

        public List loadCachedList() {
            return NewsListUtil.loadList(context, columnId);
        }
    }

    /**
     * Receives the cached list and decides whether a network refresh follows.
     */
    class LocalLoaderCallback implements LoaderManager.LoaderCallbacks {
        final SpecilaNewsListFragment fragment;

        LocalLoaderCallback(SpecilaNewsListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new CacheLoader(fragment.getActivity(), fragment.columnId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLocalDataLoaded(loader, (List) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Marks the cache as read and shows the list. A non-empty cache is drawn at once and
         * refreshed only when hasCache() is true. An empty or null cache always starts a refresh,
         * since there is nothing to show.
         */
        public void onLocalDataLoaded(Loader loader, List list) {
            isLocalLoaded = true;
            fragment.setListShown(true);
            if ((list != null) && (list.size() != 0)) {
                mAllItemList.clear();
                mAllItemList.addAll(list);
                feedData(fragment, list);
                if (hasCache()) {
                    fragment.startRefresh();
                }
            } else {
                fragment.startRefresh();
            }
        }
    }

    /**
     * Network loader returned by createRefreshLoader; loadInBackground returns the map from
     * NewsListUtil.fetchUrlData for the column.
     */
    static class URLLoader extends TimeAsyncTaskLoader {

        private final String columnId;

        public URLLoader(Context context, String columnId) {
            super(context.getApplicationContext());
            this.columnId = columnId;
        }

        @Override
        public Object loadInBackground() {
            return loadMap();
        }

        public Map loadMap() {
            return NewsListUtil.fetchUrlData(getContext(), columnId);
        }

    }

    private AsyncTaskLoader getURLLoader(int start, int count) {
        return new URLLoader(getActivity(), columnId);
    }

    @Override
    public Loader createRefreshLoader(Bundle args) {
        return getURLLoader(pageOffset, pageSize);
    }

    /**
     * Subclasses may override this to use another header layout; it is inflated without a parent.
     */
    protected View createHeaderView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.biz_special_news_header, null, false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.createContentView(inflater, container, savedInstanceState);
        mHeaderView = createHeaderView(inflater);
        return ret;
    }

    /**
     * No action bar view by default; PersonNewsListFragment overrides this to show one.
     */
    @Override
    public View createActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected TabletContainer createTabletContainer(ViewGroup contentView) {
        return createLandscapeContainer(contentView);
    }

    /**
     * Notifying the adapter redraws the rows after a theme change.
     */
    @Override
    protected void applyTheme(Theme theme, View container) {
        super.applyTheme(theme, container);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applyListTheme(Theme theme, ListView listView) {
        super.applyListTheme(theme, listView);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar b) {
        super.applyActionBarTheme(theme, b);
    }

    private void processSpecilaData(List data) {
        if ((data == null) || (getActivity() == null))
            return;

        Map header = null;

        // The header is the first item's data map, used only when that map has a "headerinfo"
        // entry; the first item is dropped from the body either way.
        if ((data != null) && (data.size() > 0)) {
            Map map = (Map) ((ResultData) data.get(0)).data;
            if (map.get("headerinfo") != null)
                header = (Map) ((ResultData) data.get(0)).data;

            if (mBodyList != null) {
                mBodyList.clear();
            }
            mBodyList.addAll(data);
            // the first entry holds the header, the rest is the list body
            mBodyList.remove(0);

            // The adapter is built only on the first load; later loads change mBodyList in place
            // and just notify the adapter.
            if (adapter == null)
                adapter = new NewsListAdapter(mBodyList, getActivity());
            else
                adapter.notifyDataSetChanged();

        }

        // With a header, the list adapter is wrapped so that mHeaderView is bound by a
        // HeaderAdapter over the header map; a new wrapper is built on every call.
        if (header != null) {
            HeaderListAdapter headerAdapter = new HeaderListAdapter(adapter, mHeaderView, null);

            headerAdapter.setHeaderAdapter(new HeaderAdapter(getActivity(), header));
            headerAdapter.setHeaderEnabled(true);
            setListAdapter(headerAdapter);
        } else {
            setListAdapter(adapter);
        }
        bindHeader(header, mHeaderView);
    }

    /**
     * Sets a click on the header image that opens either a photo set or an article, and stores the
     * parsed photo set ids back into the header map.
     */
    private void bindHeader(Map header, View headerView) {
        if ((header == null) || (headerView == null) || (header == null) || (headerView == null))
            return;

        String docid = (String) MapUtils.get(header, "sdocid");
        String type = (String) MapUtils.get(header, "type");

        String photoset = (String) MapUtils.get(header, "photoset");
        String digest = (String) MapUtils.get(header, "digest");
        // String.valueOf turns a missing count into the text "null" rather than a null reference.
        String replyCount = String.valueOf(MapUtils.get(header, "replyCount"));

        FitImageView header_img = (FitImageView) headerView.findViewById(R.id.header_img);

        if (!TextUtils.isEmpty(type) && type.equals("img")) {
            // The photo set text needs more than four characters before its "|". The four
            // characters before the bar are the channel id, and everything after it is the set id.
            // For "xx0096|12345" the bar is at 6, giving channel "0096" and set "12345".
            if (!TextUtils.isEmpty(photoset) && (photoset.indexOf("|") > 4)) {
                String channeid = (String) photoset.subSequence(photoset.indexOf("|") - 4, photoset.indexOf("|"));
                if (!TextUtils.isEmpty(channeid)) {
                    header.put("channelid", channeid);
                }

                String setid = photoset.substring(photoset.indexOf("|") + 1, photoset.length());

                if (!TextUtils.isEmpty(setid)) {
                    header.put("setid", setid);
                }

                // No click handler is set if either id is empty, for example when nothing follows
                // the "|".
                if (TextUtils.isEmpty(channeid) || TextUtils.isEmpty(setid))
                    return;

                header_img.setOnClickListener(this.new PicPageAction(this, channeid, setid));

            } else if (!TextUtils.isEmpty(docid)) {

                // Reached only when the photo set is missing or too short and an article id
                // exists; the image then opens the article with its title, digest and reply count.
                String title = (String) header.get("sname");

                header_img.setOnClickListener(this.new NewsPageAction(this, docid, replyCount, title, digest));
            }
        }

    }

    /**
     * Opens an article; for a signed-in user it first records the open.
     */
    class NewsPageAction implements View.OnClickListener {
        final SpecilaNewsListFragment fragment;
        final String docId;
        final String replyCount;
        final String title;
        final String desc;

        NewsPageAction(SpecilaNewsListFragment fragment, String docId, String replyCount, String title, String desc) {
            this.fragment = fragment;
            this.docId = docId;
            this.replyCount = replyCount;
            this.title = title;
            this.desc = desc;
        }

        @Override
        public void onClick(View v) {
            // Each of the counters TCOUNT, TMCOUNT and TBCOUNT is read, raised by one and written
            // back. A row keyed "T_" plus the article id is then added to the database with the
            // current time. The article opens whether or not the user is signed in.
            boolean islogin = AccountManager.isLogin(getActivity());
            if (islogin) {
                int tcount = MyPreferenceManager.readInt(getActivity(), "TCOUNT", 0);
                tcount++;
                MyPreferenceManager.writeInt(getActivity(), "TCOUNT", tcount);

                int tcount2 = MyPreferenceManager.readInt(getActivity(), "TMCOUNT", 0);
                tcount2++;
                MyPreferenceManager.writeInt(getActivity(), "TMCOUNT", tcount2);

                int tbcount = MyPreferenceManager.readInt(getActivity(), "TBCOUNT", 0);
                tbcount++;
                MyPreferenceManager.writeInt(getActivity(), "TBCOUNT", tbcount);

                Date date = new Date();
                String fileDir = "T_" + docId;
                String title = this.title;
                DBUtil.insert(getActivity(), date, fileDir, title, null);
            }
            NewsListUtil.openNewsPage(docId, fragment.getActivity(), replyCount, desc);
        }
    }

    class PicPageAction implements View.OnClickListener {
        final SpecilaNewsListFragment fragment;
        final String channelId;
        final String setId;

        PicPageAction(SpecilaNewsListFragment fragment, String channelId, String setId) {
            this.fragment = fragment;
            this.channelId = channelId;
            this.setId = setId;
        }

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putString("channel", channelId);
            args.putString("setid", setId);
            NewsListUtil.openSpecialPage(channelId, setId, fragment.getActivity());
        }
    }

    /**
     * Only a non-empty network result replaces the shown list and is saved in the background as
     * the column's new cache; an empty or null result keeps what is already shown.
     */
    @Override
    public void onLoadData(Loader loader, Map data) {
        super.onLoadData(loader, data);
        List list = (List) ResultUtils.getData(data);

        Log.e("list", String.valueOf(list));
        if ((list != null) && (list.size() > 0)) {
            mAllItemList.clear();
            mAllItemList.addAll(list);
            NewsListUtil.saveListInBackground(getActivity(), list, columnId);
            processSpecilaData(list);
        }

    }

    /**
     * Pops this fragment's back stack first. Only when nothing was popped does it leave the
     * activity, first starting the main screen with FLAG_ACTIVITY_CLEAR_TOP if the list was opened
     * from a push.
     */
    @Override
    public void clickActionBarBackButton() {
        boolean isStack = getFragmentManager().popBackStackImmediate();
        if (!isStack) {
            Bundle bundle = getArguments();
            boolean isFromPush = false;

            if (null != bundle) {
                isFromPush = bundle.getBoolean("from_push", false);
            }

            if (isFromPush) {
                Intent intent = MainActivity.getIntent(getActivity());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            getActivity().finish();
        }
    }

    /** The back key does what the back button does, which for a list opened by a push leads to the main screen. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getArguments() != null && getArguments().getBoolean("from_push", false)) {
            clickActionBarBackButton();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds back the network refresh until the cached list has been read, so the two loads do not
     * race.
     */
    @Override
    protected boolean canLoadNow() {
        return isLocalLoaded && super.canLoadNow();
    }

    /**
     * Returns null when no items are loaded, so an empty list leaves no saved state; onCreate
     * reads the map back by the same two keys.
     */
    @Override
    public Object saveState() {
        HashMap result = null;
        if ((this.mAllItemList != null) && (!this.mAllItemList.isEmpty())) {
            result = new HashMap();
            result.put("SpecilaNewsListFragment", this.mAllItemList);
            result.put("LocalLoaded", Boolean.valueOf(this.isLocalLoaded));
        }
        return result;
    }

    static List getAllItemList(SpecilaNewsListFragment specilaList) {
        return specilaList.mAllItemList;
    }

    static void feedData(SpecilaNewsListFragment fragment, List list) {
        fragment.processSpecilaData(list);
    }

    static boolean setLocalLoaded(SpecilaNewsListFragment fragment, boolean isLoaded) {
        fragment.isLocalLoaded = isLoaded;
        return isLoaded;
    }

    /**
     * Delegates to hasCache() of the base class; onStart uses the answer to decide on an immediate
     * refresh.
     */
    static boolean needsRemoteLoad(SpecilaNewsListFragment specilafragment) {
        return specilafragment.hasCache();
    }

    /**
     * Items restored in onCreate are drawn here, once the list view exists, without waiting for a
     * load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        if ((this.mAllItemList != null) && (!this.mAllItemList.isEmpty())) {
            feedData(this, this.mAllItemList);
            setListShown(true);
        }
    }

    /**
     * columnId must be read from the arguments before it becomes cacheKey, and setReady(true)
     * comes before reloadData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRefresh();
        EventTracker.trackEvent(getActivity(), "SPECIAL", "SPECIAL");
        Bundle args = getArguments();
        if (args != null) {
            this.columnId = args.getString("columnId");
            this.columnName = args.getString("columnName");
            boolean isFromPush = args.getBoolean("from_push", false);
            if (isFromPush) {
                // A list opened from a push clears the stored "pref_pc_msg_count" preference.
                MyPreferenceManager.remove(getActivity(), "pref_pc_msg_count");
            }

        }

        if (TextUtils.isEmpty(this.columnId)) {
            getActivity().finish();
        }

        this.cacheKey = this.columnId;
        this.setReady(true);
        reloadData();
        // Saved state is applied after reloadData, restoring the items and the cache-read flag.
        Map state = (Map) getSavedState();
        if (state != null) {
            List list = (List) MapUtils.get(state, "SpecilaNewsListFragment");
            if ((list != null) && (!list.isEmpty())) {
                this.mAllItemList.clear();
                this.mAllItemList.addAll(list);
            }
            this.isLocalLoaded = MapUtils.getBoolean(state, "LocalLoaded", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mHeaderView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the cache is unread, the list is hidden without animation.
        if (!this.isLocalLoaded) {
            setListShownNoAnimation(false);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!this.isLocalLoaded) {
            // forceLoad is needed because an AsyncTaskLoader does not begin loading on its own
            // when started; restartLoader also drops any earlier load with id 0.
            getLoaderManager().restartLoader(0, null, this.new LocalLoaderCallback(this)).forceLoad();
        }
        // A refresh also starts here whenever hasCache() is true, whether or not the cache read
        // has finished.
        if (needsRemoteLoad(this))
            startRefresh();
    }

}
