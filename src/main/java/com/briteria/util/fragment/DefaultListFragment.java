// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import java.util.HashSet;
import java.util.Set;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briteria.util.http.NetworkUtil;
import com.briteria.util.theme.Theme;

/**
 * A list fragment fed by three loaders: the local cache (id 1001, a cursor), a refresh of the
 * first page (1002) and the next page (1003). startRefresh / loadMore ask onLoadState(id) to start
 * one (0 = started, 2 = could not start, e.g. no network); when it ends onLoadStateChanged(id)
 * runs, then its result goes to onLoadFinished2(Loader, Cursor) (1001), onLoadFinishedMap (1002)
 * or onLoadFinished2(Loader, Object) (1003). With scroll loading on, reaching the list's end loads
 * the next page (silently) while hasMoreItems().
 */
public class DefaultListFragment extends ListFragment implements KeyHandler {
    public static final int LOADER_CACHE = 1001;
    public static final int LOADER_REFRESH = 1002;
    public static final int LOADER_MORE = 1003;

    protected int pageSize = 20;
    protected int pageOffset;

    private final Set<Integer> mRunning = new HashSet<Integer>();
    private Loader mCreating;
    private boolean mFirstLoad = true;
    private boolean mLoadMoreEnabled;
    private boolean mSilent;
    private boolean mScrollLoad;
    private Object mSavedState;

    private final Theme.OnThemeChangeListener mThemeListener = new Theme.OnThemeChangeListener() {
        @Override
        public void onThemeChanged(Theme theme) {
            if (getView() != null) {
                applyTheme(theme, getView());
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Object> mCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            Loader l = mCreating;
            mCreating = null;
            if (l == null && id == LOADER_CACHE) {
                l = createCacheLoader(args);
            }
            return l;
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            int id = loader.getId();
            if (id == LOADER_CACHE) {
                onLoadFinished2(loader, (Cursor) data);
                if (getView() != null && hasLocalCache()) {
                    setListShown(true);  // rows to show
                }
                return;
            }
            if (!mRunning.remove(id)) {
                return;
            }
            onLoadStateChanged(id);
            if (getView() != null) {
                setListShown(true);  // the load ended: the progress checkAndLoad put up goes
            }
            if (id == LOADER_REFRESH) {
                onLoadFinishedMap(loader, data);
            } else if (id == LOADER_MORE) {
                onLoadFinished2(loader, data);
            }
            mSilent = false;
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
            mRunning.remove(loader.getId());
            if (loader.getId() == LOADER_CACHE) {
                onLoadReset(loader);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = RetainedStates.take(savedInstanceState);
        Theme.getInstance(getActivity()).addListener(mThemeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            applyTheme(Theme.getInstance(getActivity()), getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RetainedStates.put(this, outState, saveState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Theme.getInstance(getActivity()).removeListener(mThemeListener);
    }

    /** Resets the refresh state: the next refresh counts as the first load, from offset 0. */
    public void initRefresh() {
        mFirstLoad = true;
        pageOffset = 0;
    }

    /** Turns loading of further pages on. */
    public void initLoadMore() {
        mLoadMoreEnabled = true;
    }

    public boolean isLoadMoreDisabled() {
        return !mLoadMoreEnabled;
    }

    /** True until a refresh has succeeded (finishLoad). */
    public boolean isFirstLoad() {
        return mFirstLoad;
    }

    /** True while the current load was started by scrolling, not by the user. */
    public boolean isSilentLoad() {
        return mSilent;
    }

    public boolean isLoadingMore() {
        return mRunning.contains(LOADER_MORE);
    }

    protected boolean isLoadPending() {
        return mRunning.contains(LOADER_REFRESH) || mRunning.contains(LOADER_MORE);
    }

    /** Whether another page may follow (scroll loading asks this). */
    protected boolean hasMoreItems() {
        return false;
    }

    /** The list has rows. */
    public boolean hasLocalCache() {
        ListAdapter adapter = getListAdapter();
        return adapter != null && !adapter.isEmpty();
    }

    /** (Re)starts the cache loader (1001). */
    public void reloadData() {
        if (getLoaderManager().getLoader(LOADER_CACHE) == null) {
            getLoaderManager().destroyLoader(LOADER_CACHE);  // kept without a loader (none made): restart can't abandon it
        }
        getLoaderManager().restartLoader(LOADER_CACHE, null, mCallbacks);
    }

    public void startRefresh() {
        mSilent = false;
        onLoadState(LOADER_REFRESH);
    }

    public void loadMore() {
        mSilent = false;
        onLoadState(LOADER_MORE);
    }

    /** Starts loader id; returns 0 when started, 2 when it could not start. */
    public int onLoadState(int id) {
        if (mRunning.contains(id)) {
            return 0;
        }
        if (getActivity() == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
            return 2;
        }
        Loader loader = id == LOADER_REFRESH ? createRefreshLoader(null) : createMoreLoader(null);
        if (loader == null) {
            return 2;
        }
        mRunning.add(id);
        mCreating = loader;
        getLoaderManager().restartLoader(id, null, mCallbacks);
        mCreating = null;
        if (!(loader instanceof DefaultAsyncLoader)) {
            loader.forceLoad();
        }
        return 0;
    }

    /** A load (1002 or 1003) ended; runs before its result is handed on. */
    public void onLoadStateChanged(int id) {
    }

    /** Bookkeeping after a successful load. */
    public void finishLoad(Loader loader) {
        if (loader != null && loader.getId() == LOADER_REFRESH) {
            mFirstLoad = false;
        }
    }

    public Loader createCacheLoader(Bundle args) {
        return null;
    }

    public Loader createRefreshLoader(Bundle args) {
        return null;
    }

    public Loader createMoreLoader(Bundle args) {
        return null;
    }

    /** Cache cursor (1001) arrived. */
    public void onLoadFinished2(Loader loader, Cursor cursor) {
    }

    /** Cache loader (1001) reset: drop its cursor. */
    public void onLoadReset(Loader loader) {
    }

    /** Refresh result (1002). */
    public void onLoadFinishedMap(Loader loader, Object data) {
    }

    /** Next-page result (1003). */
    public void onLoadFinished2(Loader loader, Object data) {
    }

    /** An object to hand to the re-created instance of this fragment. */
    public Object saveState() {
        return null;
    }

    /** What the previous instance returned from saveState, or null. */
    public Object getSavedState() {
        return mSavedState;
    }

    /** With scroll loading, reaching the end of the list loads the next page. */
    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoad = enabled;
        if (getView() == null) {
            return;
        }
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (mScrollLoad && total > 0 && first + visible >= total && hasMoreItems()
                        && !isLoadPending() && !isLoadMoreDisabled()) {
                    mSilent = true;
                    if (onLoadState(LOADER_MORE) != 0) {
                        mSilent = false;
                    }
                }
            }
        });
    }

    protected void applyTheme(Theme theme, View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
