/*
 * A pull-to-refresh fragment that lists the news of one column. It reads cached rows from the
 * local news_list table joined with read status through a cursor loader, and fetches pages from
 * the server through NewsListLoader. onCreate reads the column id from the arguments and builds a
 * NewsCursorAdapter, wrapped in a DividerCursorAdapter that uses it as its ViewBinder. Loaded
 * cursors are handed to both adapters, and server results are saved back through NewsListManager.
 * Item clicks resolve the cursor row and open either a special column or the article page.
 * pageOffset, pageSize and needsInitialLoad are shared between the loader callbacks and decide the
 * next page's offset and whether the footer shows.
 */
package com.briteria.rsn.biz.news.list;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.adapter.HeaderListAdapter;
import com.briteria.rsn.base.c.PullRefreshListFragment;
import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.db.Link;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.DefaultCursorLoader;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.fragment.TimeAsyncTaskLoader;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends PullRefreshListFragment {
    protected String columnId;
    protected String columnName;
    protected ListAdapter listAdapter;

    /**
     * Background loader for one page of a column's list, given as an offset and a limit; it uses
     * the application context so it does not hold the activity.
     */
    static class NewsListLoader extends TimeAsyncTaskLoader {
        private final int limit;
        private final int offset;
        private final String columnId;

        public NewsListLoader(Context context, String columnId, int offset, int limit) {
            super(context.getApplicationContext());
            this.columnId = columnId;
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Returns the result map of NewsListManager.fetchChannelList, which the fragment later
         * reads through ResultUtils.getData in onLoadData or onLoadNoData.
         */
        public Map loadData() {
            return NewsListManager.fetchChannelList(getContext(), columnId,
                    offset, limit);
        }

        @Override
        public Object loadInBackground(){
            return loadData();
        }
    }

    /**
     * The projection and viewIds of the NewsCursorAdapter become the from and to arrays, so the
     * cast requires a NewsCursorAdapter. The cursor starts as null and arrives later through
     * swapCursor.
     */
    protected ListAdapter createListAdapter(DefaultCursorAdapter cursorAdapter) {
        NewsCursorAdapter newscursoradapter = (NewsCursorAdapter)cursorAdapter;
        FragmentActivity fragmentactivity = getActivity();
        int layoutRes;
        if (isPerfectList)
            layoutRes = R.layout.biz_news_perfect_list_item;
        else
            layoutRes = R.layout.biz_news_list_item;
        DividerCursorAdapter dividerCursorAdapter = new DividerCursorAdapter(fragmentactivity, layoutRes,
                null,
                newscursoradapter.projection,
                newscursoradapter.viewIds,
                0);
        // The NewsCursorAdapter must be the ViewBinder so its setViewValue decides how each mapped
        // view is bound.
        dividerCursorAdapter.setViewBinder(cursorAdapter);
        return dividerCursorAdapter;
    }

    /**
     * Releases the cursor from the list adapter, or from the one a HeaderListAdapter wraps, so the
     * list stops reading a cursor the loader is about to close.
     */
    @Override
    public void onLoadReset(Loader loader)
    {
        super.onLoadReset(loader);
        if (listAdapter instanceof CursorAdapter)
            ((CursorAdapter)listAdapter).swapCursor(null);
        else if (listAdapter instanceof HeaderListAdapter)
        {
            ListAdapter listadapter = ((HeaderListAdapter)listAdapter)
                    .getWrappedAdapter();
            if ((listadapter instanceof CursorAdapter))
                ((CursorAdapter)listadapter).swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished2(Loader loader, Cursor cursor)
    {
        super.onLoadFinished2(loader, cursor);
        // The NewsCursorAdapter gets the cursor first so its column indices are cached before the
        // list adapter rebinds rows through it.
        cursorAdapter.setCursor(cursor);
        if (listAdapter instanceof CursorAdapter)
            ((CursorAdapter)listAdapter).swapCursor(cursor);
        else if (listAdapter instanceof HeaderListAdapter)
        {
            ListAdapter list = ((HeaderListAdapter)listAdapter).getWrappedAdapter();
            if (list instanceof CursorAdapter){
                ((CursorAdapter)list).swapCursor(cursor);
            }
        }
        if (!isFirstLoad())
            return;  // once a refresh came in, the server's answers decide the footer
        // On the first load, the footer shows only when the cursor holds at least one full page;
        // with pageSize 20, 19 cached rows hide it.
        if (!listAdapter.isEmpty() && listAdapter.getCount() >= pageSize)
            setFooterVisible(true);
        else
            setFooterVisible(false);
    }

    /**
     * Theme colours are cached in the cursor adapter, so notifyDataSetChanged is needed to rebind
     * visible rows with the new colours.
     */
    @Override
    protected void applyTheme(Theme theme, View rootView){
        super.applyTheme(theme, rootView);
        if (cursorAdapter != null)
            cursorAdapter.applyTheme(theme);
        if (listAdapter != null)
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
    }

    /**
     * An empty docId opens nothing; otherwise the column id and name travel with the article so
     * the detail page knows where it came from.
     */
    protected void openNewsPage(final String docId, final String lmodify, final String replyCount, final String digest)
    {
        if (!TextUtils.isEmpty(docId))
            startActivity(NewsPageActivity.createNewsIntent(getActivity(), docId, columnId, columnName, lmodify, replyCount, digest));
    }
    protected boolean isPerfectList;

    /**
     * Both the refresh and the more loaders come from here, so overriding it changes where every
     * server page is fetched.
     */
    protected AsyncTaskLoader createLoader(int offset, int limit) {
        return new NewsListLoader(getActivity(), columnId, offset, limit);
    }

    @Override
    public Loader createMoreLoader(Bundle bundle) {
        // The next page starts one page past pageOffset; with pageSize 20 and pageOffset 0 it
        // requests offset 20, and after onLoadNoData adds 20, the following request is for offset
        // 40.
        return createLoader(pageSize + pageOffset, pageSize);
    }

    @Override
    public Loader createRefreshLoader(Bundle bundle) {
        // A refresh re-requests the first page.
        return createLoader(0, pageSize);
    }

    @Override
    public View createActionBarView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return null;
    }

    /**
     * The result list is saved with the true flag and pageOffset returns to zero, so the next more
     * request starts again at pageSize. The footer shows only when a full page came back; with
     * pageSize 20, 20 items show it and 19 hide it.
     */
    @Override
    public void onLoadData(final Loader loader, final Map result){
        super.onLoadData(loader, result);
        final List list = (List)ResultUtils.getData(result);
        NewsListManager.saveNewsList(getActivity(), columnId, list, true);
        pageOffset = 0;
        if (list != null && list.size() >= pageSize)
            setFooterVisible(true);
        else
            setFooterVisible(false);
    }

    @Override
    public void onLoadNoData(final Loader loader, final Map result){
        // Marks the list cursor loader's content changed before saving. Unlike onLoadData, any non-empty list shows
        // the footer. getListLoader may return null, and a loader under that id must be a
        // DefaultCursorLoader for the cast to hold.
        super.onLoadNoData(loader, result);
        final List list = (List)ResultUtils.getData(result);
        final DefaultCursorLoader defaultCursorLoader = (DefaultCursorLoader) getListLoader();
        if (defaultCursorLoader != null){
            defaultCursorLoader.onContentChanged();
        }
        NewsListManager.saveNewsList(getActivity(), columnId, list, false);
        // Advances the offset by one page, which is what createMoreLoader adds to for the
        // following request.
        pageOffset += pageSize;
        if (list != null && list.size() > 0)
            setFooterVisible(true);
        else
            setFooterVisible(false);
    }

    /**
     * The SQL selects one column's rows with their read status from a left join, so rows without a
     * read record come back with null read columns. The single ? is bound to columnId.
     */
    @Override
    public Loader createCacheLoader(Bundle bundle) {
        Uri uri = BaseContentProvider.getSqlUri("select t1.*, t2.article_read_is_read, t2.article_read_date from news_list t1 left join article_read_status_list t2 on t1.news_doc_id=t2.article_read_doc_id where t1.news_col_id=?");
        String args[] = new String[1];
        args[0] = columnId;
        // Clears the stored list for this column only the first time a cache loader is built,
        // unless saved state restored the flag as false.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            NewsListManager.clearNewsList(getActivity(), columnId);
        }
        DefaultCursorLoader defaultCursorLoader = new DefaultCursorLoader(getActivity(), uri, null, null, args, null);
        // The column name becomes the loader's filter key.
        defaultCursorLoader.setFilterKey(columnName);
        return defaultCursorLoader;
    }

    private ContentObserver contentObserver = new NewsContentObserver(this, new Handler());
    /**
     * Survives recreation through saveState and getSavedState, which keeps the cached list from
     * being cleared a second time.
     */
    private boolean needsInitialLoad = true;

    protected void openColumn(final String specialId)
    {
        if (!TextUtils.isEmpty(specialId))
        {
            final Bundle bundle = new Bundle();
            bundle.putString("columnId", specialId);
            startActivity(MyFragmentManager.getFragmentIntent(getActivity(), SpecilaNewsListFragment.class.getName(), "SpecilaNewsListFragment", bundle, null, BaseActivity.class));
        }
    }

    protected void openWebPage(final String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            final Bundle bundle = new Bundle();
            bundle.putString("param_url", url);
            bundle.putString("param_title", getString(R.string.app_name));
        }
    }

    /**
     * Finds the CursorAdapter, either directly or inside a HeaderListAdapter, and moves its cursor
     * to the clicked position. A row with a special id opens that column. Otherwise a row with a
     * doc id opens the article, after bumping counters for logged-in users and calling
     * ConfigChecker. A negative position, a missing or closed cursor, or a failed move does
     * nothing.
     */
    protected void openItem(final int position)
    {
        if(listAdapter != null && position >= 0)
        {
            CursorAdapter cursoradapter = null;
            if(listAdapter instanceof CursorAdapter)
                cursoradapter = (CursorAdapter)listAdapter;
            else if(listAdapter instanceof HeaderListAdapter)
            {
                ListAdapter listadapter = ((HeaderListAdapter)listAdapter).getWrappedAdapter();
                if(listadapter instanceof CursorAdapter)
                    cursoradapter = (CursorAdapter)listadapter;
            }
            Cursor cursor;
            String docId;
            if(cursoradapter != null)
                cursor = cursoradapter.getCursor();
            else
                cursor = null;
            if(cursor != null && !cursor.isClosed() && cursor.moveToPosition(position))
            {
                int specialIdIdx = cursor.getColumnIndex("news_special_id");
                String specialId2;
                // Optional columns fall back to null when the query lacks them, so narrower
                // cursors still open items.
                if(specialIdIdx != -1)
                    specialId2 = cursor.getString(specialIdIdx);
                else
                    specialId2 = null;
                if(!TextUtils.isEmpty(specialId2))
                    openColumn(specialId2);
                else {
                    int docIdIdx = cursor.getColumnIndex("news_doc_id");
                    if (docIdIdx != -1) {
                        docId = cursor.getString(docIdIdx);
                        int lmodifyIdx = cursor.getColumnIndex("lmodify");
                        String lmodify;
                        if (lmodifyIdx != -1)
                            lmodify = cursor.getString(lmodifyIdx);
                        else
                            lmodify = null;
                        int replyCountIdx = cursor.getColumnIndex("news_reply_count");
                        String replyCount;
                        if (replyCountIdx != -1)
                            replyCount = cursor.getString(replyCountIdx);
                        else
                            replyCount = null;
                        String digest = cursor.getString(cursor.getColumnIndex("news_digest"));
                        String title = cursor.getString(cursor.getColumnIndex("news_title"));
                        boolean isLogin = AccountManager.isLogin(getActivity());
                        // Logged-in clicks add one to each of three stored counters that start
                        // from 0, and insert a record keyed by the T_ prefix plus the doc id with
                        // the title.
                        if (isLogin) {
                            MyPreferenceManager.writeInt(getActivity(), "TCOUNT",
                                    MyPreferenceManager.readInt(getActivity(), "TCOUNT", 0) + 1);
                            MyPreferenceManager.writeInt(getActivity(), "TMCOUNT",
                                    MyPreferenceManager.readInt(getActivity(), "TMCOUNT", 0) + 1);
                            MyPreferenceManager.writeInt(getActivity(), "TBCOUNT",
                                    MyPreferenceManager.readInt(getActivity(), "TBCOUNT", 0) + 1);
                            DBUtil.insert(getActivity(), new Date(), "T_" + docId, title, null);
                        }
                        // Runs for every opened article, whether or not the user is logged in,
                        // before the detail page starts.
                        ConfigChecker.check(getActivity(), columnId, docId);
                        openNewsPage(docId, lmodify, replyCount, digest);
                    }
                }
            }
        }
    }

    /**
     * Columns found in top_columns under this column id are limited further, loading only when a
     * local cache exists or LoadTimeStore reports the load time has expired. Other columns keep
     * the base class's answer, and the query cursor is closed in both cases.
     */
    @Override
    protected boolean canLoadNow()
    {
        boolean canLoad = super.canLoadNow();
        if(canLoad)
        {
            Uri uri = BaseContentProvider.getUri("top_columns");
            Link link = new Link();
            // Link builds the selection clause from the tid field, matched against the single
            // columnId argument.
            link.add("tid");
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {
                    "_id"
            }, link.toString(), new String[] {
                    columnId
            }, null);
            // Columns listed in top_columns only load when cached or when the load time has expired
            if(cursor != null && cursor.getCount() > 0)
                canLoad = hasLocalCache() || LoadTimeStore.isExpired(getActivity());
            if(cursor != null)
                cursor.close();
        }
        return canLoad;
    }

    /**
     * Only needsInitialLoad is saved; onCreate casts it back to Boolean, so the two must stay in
     * step.
     */
    @Override
    public Object saveState()
    {
        return Boolean.valueOf(needsInitialLoad);
    }

    /**
     * Looks up the loader registered under id 1001; this returns null if none exists, which
     * onLoadNoData checks.
     */
    protected Loader getListLoader()
    {
        return getLoaderManager().getLoader(1001);
    }

    protected DefaultCursorAdapter cursorAdapter;
    protected DefaultCursorAdapter createCursorAdapter()
    {
        return new NewsCursorAdapter(getActivity(), isPerfectList);
    }

    /**
     * The adapter built in onCreate is attached here. Four fixed column ids each send their own
     * tracking event, and every other column sends a LIST event with the column name.
     */
    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
        setListAdapter(listAdapter);
        if ("T1348648233485".equals(columnId))
            EventTracker.trackEvent(getActivity(), "TOPIC", "\u6df1\u5ea6");
        else if ("T1351840906470".equals(columnId))
            EventTracker.trackEvent(getActivity(), "LocalNews", "LocalNews");
        else if ("T1349687019494".equals(columnId))
            EventTracker.trackEvent(getActivity(), "WSH", "\u5fae\u751f\u6d3b");
        else if ("T1350294190231".equals(columnId))
            EventTracker.trackEvent(getActivity(), "my_msg_center", "my_msg_center");
        else 
            EventTracker.trackEvent(getActivity(), "LIST", columnName);
    }

    /**
     * The order matters: saved state must be restored before reloadData can build the cache loader
     * that reads needsInitialLoad. A missing or empty columnId throws at once. isPerfectList must
     * be set before both adapters are created, since each reads it.
     */
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        initRefresh();
        initLoadMore();
        Object savedState = getSavedState();
        if(savedState != null)
            needsInitialLoad = ((Boolean)savedState).booleanValue();
        Bundle args = getArguments();
        if(args != null)
        {
            columnId = args.getString("columnId");
            columnName = args.getString("columnName");
        }
        if(TextUtils.isEmpty(columnId))
            throw new IllegalArgumentException("columnId can not be null");
        isPerfectList = NewsColumnDao.isFixedColumn(columnId);
        cacheKey = columnId;
        setReady(true);
        cursorAdapter = createCursorAdapter();
        listAdapter = createListAdapter(cursorAdapter);
        reloadData();
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView listview, View view, int position, long dataId) {
        openItem(position);
    }

    /**
     * Reloads the fragment on every change notification, including self-notifications, because
     * deliverSelfNotifications returns true. It runs on the handler supplied at construction.
     */
    class NewsContentObserver extends ContentObserver
    {

        @Override
        public boolean deliverSelfNotifications()
        {
            return true;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            fragment.reloadData();
        }

        final NewsListFragment fragment;

        NewsContentObserver(NewsListFragment newslistfragment, Handler handler)
        {
            super(handler);
            fragment = newslistfragment;
        }
    }

}
