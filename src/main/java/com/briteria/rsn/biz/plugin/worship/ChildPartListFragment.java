/*
 * Shows the child parts of one part as a paged, pull-to-refresh list. The rows come from the PART
 * table filtered by PARENTID. A cursor loader reads the rows stored locally. DataLoader pages
 * through PartDataStore, and each page it returns is saved back, after which the part loader is
 * told to re-query. Clicking a row opens either a nested instance of this fragment or a
 * WorshipContactFragment, depending on the row's HASCHILD value. onCreate needs a non-empty
 * "columnId" argument, and it must build cursorAdapter before listAdapter because the list adapter
 * uses it as its view binder.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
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
import com.briteria.rsn.base.adapter.HeaderListAdapter;
import com.briteria.rsn.base.c.PullRefreshListFragment;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.news.list.DefaultCursorAdapter;
import com.briteria.rsn.biz.news.list.DividerCursorAdapter;
import com.briteria.util.db.Link;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.DefaultCursorLoader;
import com.briteria.util.fragment.TimeAsyncTaskLoader;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class ChildPartListFragment extends PullRefreshListFragment {
    /**
     * Required argument. It is also the PARENTID filter, the cacheKey and the PartDataStore key.
     */
    protected String columnId;
    protected String columnName;
    protected boolean isTreeColumn;
    /**
     * Either a CursorAdapter or a HeaderListAdapter wrapping one. The cursor handlers below unwrap
     * both shapes.
     */
    protected ListAdapter listAdapter;
    /**
     * Binds row views for listAdapter and receives theme changes.
     */
    protected DefaultCursorAdapter cursorAdapter;
    /**
     * Stays true until the first cache loader is built. It is returned by saveState and restored
     * in onCreate, so PartDataStore.init is not repeated when the fragment is recreated.
     */
    private boolean firstLoad = true;

    /**
     * Reloads the list on any change notification, including ones this app caused itself.
     */
    private ContentObserver contentObserver = new ContentChangeObserver(this,
            new Handler());

    protected void putColumnArgument(String columnId) {
        if (!TextUtils.isEmpty(columnId)) {
            Bundle args = new Bundle();
            args.putString("columnId", columnId);
        }
    }

    protected void putWebArguments(String url) {
        if (!TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("param_url", url);
            args.putString("param_title", getString(R.string.app_name));
        }
    }

    protected void putChannelArgs(String path, String setCode, String title, String columnValue) {
        if ((!TextUtils.isEmpty(setCode)) && (!TextUtils.isEmpty(path))) {
            Bundle args = new Bundle();
            args.putString("channel", path);
            args.putString("setid", setCode);
            args.putString("imgTitle", title);
            args.putString("clientcover", columnValue);
        }
    }

    protected AsyncTaskLoader createDataLoader(int offset, int pageSize) {
        return new DataLoader(getActivity(), columnId, offset, pageSize);
    }

    @Override
    public Loader createCacheLoader(Bundle bundle) {
        // Selects every PART row whose parent is the current column.
        Uri uri = BaseContentProvider
                .getSqlUri("select * from PART where PARENTID=?");
        String[] selectionArgs = {columnId};
        if (firstLoad) {
            firstLoad = false;
            PartDataStore.init(getActivity(), columnId);
        }
        DefaultCursorLoader result = new DefaultCursorLoader(getActivity(), uri,
                null, null, selectionArgs, null);
        result.setFilterKey(columnName);
        return result;
    }

    @Override
    public Loader createRefreshLoader(Bundle bundle) {
        // A refresh always starts at offset 0 and asks for pageSize rows, which onCreate sets to
        // 5.
        return createDataLoader(0, pageSize);
    }

    @Override
    public Loader createMoreLoader(Bundle bundle) {
        // The next page starts one page past pageOffset. With pageOffset 0 and pageSize 5 it
        // starts at 5, and after a non-empty result pageOffset becomes 5, so the following request
        // starts at 10.
        int start = pageOffset + pageSize;
        return createDataLoader(start, pageSize);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return super.createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDataLoaded(Loader loader, Map data) {
        super.onDataLoaded(loader, data);
        List items = (List) ResultUtils.getData(data);
        // Refresh results are saved with the flag true, and pageOffset is reset so "more" paging
        // starts again after the first page.
        PartDataStore.save(getActivity(), columnId, items, true);
        pageOffset = 0;
        // The footer is only switched on here, when a full page arrived. For example, 5 items with
        // pageSize 5 shows it, while 4 leaves it as it was.
        if ((items != null) && (items.size() >= pageSize))
            setFooterVisible(true);
    }

    @Override
    public void onLoadReset(Loader loader) {
        super.onLoadReset(loader);
        // Drops the released cursor from whichever adapter holds it, so the list stops reading
        // from it.
        if ((listAdapter instanceof CursorAdapter))
            ((CursorAdapter) listAdapter).swapCursor(null);
        else if ((listAdapter instanceof HeaderListAdapter)) {
            ListAdapter la = ((HeaderListAdapter) listAdapter).getWrappedAdapter();
            if ((la instanceof CursorAdapter))
                ((CursorAdapter) la).swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished2(Loader loader, Cursor data) {
        super.onLoadFinished2(loader, data);
        // The binder and the list adapter both receive the new cursor before the footer check
        // reads the list's count.
        cursorAdapter.setCursor(data);
        if ((listAdapter instanceof CursorAdapter))
            ((CursorAdapter) listAdapter).swapCursor(data);
        else if ((listAdapter instanceof HeaderListAdapter)) {
            ListAdapter la = ((HeaderListAdapter) listAdapter).getWrappedAdapter();
            if ((la instanceof CursorAdapter))
                ((CursorAdapter) la).swapCursor(data);
        }
        if ((!listAdapter.isEmpty()) && (listAdapter.getCount() > 0))
            setFooterVisible(true);
    }

    @Override
    public void onLoadDataResult(Loader loader, Map data) {
        super.onLoadDataResult(loader, data);
        List items = (List) ResultUtils.getData(data);
        // The loader registered under id 1001 re-queries so newly saved pages show up. If no such
        // loader exists yet, this is skipped.
        DefaultCursorLoader partLoader = (DefaultCursorLoader) getPartLoader();
        if (partLoader != null) {
            partLoader.onContentChanged();
        }
        PartDataStore.save(getActivity(), columnId, items, false);
        // pageOffset advances only on a non-empty page. After an empty result the next request
        // uses the same start again.
        if ((items != null) && (items.size() > 0)) {
            setFooterVisible(true);
            pageOffset += pageSize;
        }
    }

    @Override
    public Object saveState() {
        return Boolean.valueOf(firstLoad);
    }

    protected Loader getPartLoader() {
        return getLoaderManager().getLoader(1001);
    }

    protected DefaultCursorAdapter createCursorAdapter() {
        return new WorshipContactAdapter(getActivity(), false);
    }

    protected ListAdapter createListAdapter(DefaultCursorAdapter cursorAdapter) {
        int layoutId = isTreeColumn ? R.layout.treeelement : R.layout.treeelement;
        // The cast requires createCursorAdapter to return a WorshipContactAdapter, which supplies
        // the column-to-view mapping. The adapter starts with no cursor until onLoadFinished2
        // supplies one.
        DividerCursorAdapter la = new DividerCursorAdapter(getActivity(),
                layoutId, null, ((WorshipContactAdapter) cursorAdapter).columnNames,
                ((WorshipContactAdapter) cursorAdapter).viewIds, 0);
        la.setViewBinder(cursorAdapter);
        return la;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        openItem(position);
    }

    // Opens the child parts of the clicked part, or its contacts when it has no children.
    protected void openItem(int position) {
        if ((listAdapter == null) || (position < 0)) {
            return;
        }
        CursorAdapter adapter = null;
        // Finds the CursorAdapter directly or inside a header wrapper. If neither matches, adapter
        // stays null and the click does nothing.
        if ((listAdapter instanceof CursorAdapter))
            adapter = (CursorAdapter) listAdapter;
        else if ((listAdapter instanceof HeaderListAdapter)) {
            ListAdapter la = ((HeaderListAdapter) listAdapter).getWrappedAdapter();
            if ((la instanceof CursorAdapter)) {
                adapter = (CursorAdapter) la;
            }
        }
        Cursor cursor = null;
        if (adapter != null) {
            cursor = adapter.getCursor();
        }
        // The cursor must be open and have a row at the clicked position; otherwise nothing
        // happens.
        if ((cursor != null) && (!cursor.isClosed())
                && (cursor.moveToPosition(position))) {
            int hasChildIndex = cursor.getColumnIndex("HASCHILD");
            // A cursor without a HASCHILD column counts as 0, which leads to the contacts branch.
            int hasChild = hasChildIndex != -1 ? cursor
                    .getInt(hasChildIndex) : 0;
            if (hasChild == 1) {
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                Bundle bundle = new Bundle();
                // The new fragment reads these in its onCreate. An empty ID makes it throw
                // IllegalArgumentException.
                bundle.putString("columnId",
                        cursor.getString(cursor.getColumnIndex("ID")));
                bundle.putString("columnName",
                        cursor.getString(cursor.getColumnIndex("NAME")));
                // If present, the fragment tagged WorshipTreeFragment1 receives the entered part's
                // name and ID.
                WorshipTreeFragment1 part1 = (WorshipTreeFragment1) getFragmentManager().findFragmentByTag("WorshipTreeFragment1");
                if (part1 != null) {
                    part1.getAddChild(cursor.getString(cursor.getColumnIndex("NAME")), cursor.getString(cursor.getColumnIndex("ID")));
                }
                ChildPartListFragment cNFragment = new ChildPartListFragment();
                cNFragment.setArguments(bundle);
                // The child list replaces the content container. The transaction is committed
                // without adding it to the back stack.
                ft.replace(R.id.partfragment_content, cNFragment);
                ft.commit();
            } else {
                // Shows a fixed toast, then opens the contacts of the clicked part.
                MyToast.toastString(getActivity(), "我很可怜，已经没有下属为我服务了");
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                WorshipTreeFragment1 part1 = (WorshipTreeFragment1) getFragmentManager().findFragmentByTag("WorshipTreeFragment1");
                if (part1 != null) {
                    part1.getAddChild(cursor.getString(cursor.getColumnIndex("NAME")), cursor.getString(cursor.getColumnIndex("ID")));
                }
                // The contact fragment is given the entered part's ID.
                WorshipContactFragment cNFragment = new WorshipContactFragment();
                cNFragment.setArguments(new Bundle());
                cNFragment.getArguments().putString("columnId", cursor.getString(cursor.getColumnIndex("ID")));
                ft.replace(R.id.partfragment_content, cNFragment);
                ft.commit();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(listAdapter);
        // Four specific column IDs log fixed category and label pairs. Any other column logs
        // category "LIST" with the column name.
        if ("T1348648233485".equals(columnId))
            EventTracker.trackEvent(getActivity(), "TOPIC", "深度");
        else if ("T1351840906470".equals(columnId))
            EventTracker.trackEvent(getActivity(), "LocalNews", "LocalNews");
        else if ("T1349687019494".equals(columnId))
            EventTracker.trackEvent(getActivity(), "WSH", "微生活");
        else if ("T1350294190231".equals(columnId))
            EventTracker.trackEvent(getActivity(), "my_msg_center", "my_msg_center");
        else
            EventTracker.trackEvent(getActivity(), "LIST", this.columnName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page size is fixed before load-more and refresh are initialised.
        this.pageSize = 5;
        initLoadMore();
        initRefresh();
        // The saved state holds the firstLoad flag written by saveState.
        Object cache = getSavedState();
        if (cache != null) {
            this.firstLoad = ((Boolean) cache).booleanValue();
        }
        Bundle arg = getArguments();
        if (arg != null) {
            this.columnId = arg.getString("columnId");
            this.columnName = arg.getString("columnName");
        }
        if (TextUtils.isEmpty(this.columnId)) {
            throw new IllegalArgumentException("columnId can not be null");
        }
        this.isTreeColumn = NewsColumnDao.isFixedColumn(this.columnId);
        // The column ID doubles as the cache key.
        this.cacheKey = this.columnId;
        setReady(true);

        // The order matters because createListAdapter casts and uses cursorAdapter. Data is
        // reloaded only once both adapters exist.
        this.cursorAdapter = createCursorAdapter();
        this.listAdapter = createListAdapter(this.cursorAdapter);
        reloadData();
        setListAdapter(this.listAdapter);
    }

    @Override
    protected boolean canLoadNow() {
        // When the parent allows loading and the column appears in top_columns, loading also needs
        // local cache or an expired load time. For example, a listed column with no cache and an
        // unexpired time returns false.
        boolean hasData = super.canLoadNow();
        if (hasData) {
            // For a top column the result also depends on the refresh state.
            Uri uri = BaseContentProvider.getUri("top_columns");
            Link link = new Link();
            link.add("tid");
            ContentResolver resolver = getActivity()
                    .getContentResolver();
            String[] projection = {"_id"};
            String selection = link.toString();
            String[] selectionArgs = new String[1];
            selectionArgs[0] = this.columnId;

            Cursor cursor = resolver.query(uri, projection,
                    selection, selectionArgs, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                hasData = hasLocalCache() || LoadTimeStore.isExpired(getActivity());
            }
            // The lookup cursor is closed whether or not it matched.
            if (cursor != null)
                cursor.close();
        }
        return hasData;
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);

        if (this.cursorAdapter != null) {
            // The binder picks up the new title colour, and notifyDataSetChanged rebinds the
            // visible rows. The cast requires listAdapter to be a BaseAdapter.
            this.cursorAdapter.applyTheme(theme);
        }

        if (this.listAdapter != null)
            ((BaseAdapter) this.listAdapter).notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Loads one page from PartDataStore. The page is defined by offset and limit.
     */
    static class DataLoader extends TimeAsyncTaskLoader {
        private final String columnId;
        private final int offset;
        private final int limit;

        public DataLoader(Context context, String columnId, int offset, int limit) {
            // Holding the application context means the loader keeps no reference to the activity.
            super(context.getApplicationContext());
            this.columnId = columnId;
            this.offset = offset;
            this.limit = limit;
        }

        public Map loadMap() {
            return PartDataStore.load(getContext(), this.columnId,
                    this.offset, this.limit);
        }

        @Override
        public Object loadInBackground() {
            return loadMap();
        }
    }

    /**
     * Bound to one fragment; each change notification calls its reloadData.
     */
    class ContentChangeObserver extends ContentObserver {
        final ChildPartListFragment owner;

        ContentChangeObserver(ChildPartListFragment fragment,
                              Handler handler) {
            super(handler);
            this.owner = fragment;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            owner.reloadData();
        }
    }
}
