/*
 * A list fragment built on DefaultListFragment that adds a load-more footer, an optional action
 * bar, and a delayed first network load. onCreateView builds the content view, and
 * initLoadMoreView inflates the footer that setListAdapter later wraps around any adapter through
 * HeaderListAdapter. onResume calls checkAndLoad, which either posts a delayed message to
 * mMsgHandler or starts the refresh at once; onPause cancels that message. Results arriving
 * through onLoadFinishedMap/onDataLoaded save the load time, while those through
 * onLoadFinished2/onLoadDataResult reset the footer. The footer switches between button, loading
 * text and error text according to the "scroll_load" preference, which is also watched live
 * between onActivityCreated and onDestroyView.
 */
package com.briteria.rsn.base.c;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.HeaderListAdapter;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.IActionBarOperation;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.base.view.TabletContainer;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.DefaultListFragment;
import com.briteria.util.fragment.TimeAsyncTaskLoader;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.theme.Theme;

import java.util.Date;
import java.util.Map;

public class LoadMoreListFragment extends DefaultListFragment implements SharedPreferences.OnSharedPreferenceChangeListener, IActionBarOperation {

    /**
     * Message code used to post the delayed start, to cancel it, and to report it as pending in
     * isLoadPending.
     */
    private static final int DELAY_START_NET_LOAD = 0x3e9;
    /**
     * Key under which LoadTimeStore saves load times and checks for a cache; checkAndLoad does
     * nothing while it is null or empty, so it has to be set before onResume for the first load to
     * start.
     */
    protected String cacheKey;
    private Actionbar mActionBar;
    private View mBaseLoadMoreView;
    /**
     * False by default, so checkAndLoad starts nothing until setReady(true) has been called.
     */
    private boolean mIsReady;
    /**
     * True only while startNetLoader's call to startRefresh runs, so isLoadStarted lets code
     * reached from inside that call tell an automatic start from one the user asked for.
     */
    private boolean mLoadStart;
    /**
     * Wrapper holding the footer around the real adapter; it stays null when setListAdapter ran
     * with no footer or with a null adapter.
     */
    private HeaderListAdapter mListadapter;
    /**
     * Created with the Looper of the thread that builds the fragment; the only message it acts on
     * starts the network load once checkAndLoad's delay has passed.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_START_NET_LOAD:
                    startNetLoader();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows only the error text, which retries loadMore when tapped; does nothing when the footer
     * was never inflated or was released in onDestroyView.
     */
    private void showLoadErrorText() {
        if (mBaseLoadMoreView != null) {
            mBaseLoadMoreView.findViewById(R.id.more_button).setVisibility(View.INVISIBLE);
            mBaseLoadMoreView.findViewById(R.id.more_loading).setVisibility(View.INVISIBLE);
            mBaseLoadMoreView.findViewById(R.id.more_err_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return true if scroll load
     */
    private boolean isScrollLoadMode() {
        // A detached fragment reports button mode.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return false;
        }
        // Defaults to true, so with no stored preference the footer works in scroll mode.
        return MyPreferenceManager.readBoolean(activity, "scroll_load", true);
    }

    /**
     * Has to run on the freshly inflated content view before setListAdapter, because the adapter
     * is only wrapped when mBaseLoadMoreView already exists.
     */
    private void initLoadMoreView(View view) {
        // ids ListFragment looks up for its progress and list containers
        view.findViewById(R.id.progressContainer).setId(16711682);
        view.findViewById(R.id.listContainer).setId(16711683);
        // Tapping the empty view retries a full refresh when the network is up and shows a toast
        // otherwise; the getView check ignores taps that arrive after the view is gone.
        view.findViewById(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getView() != null) {
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        startRefresh();
                    } else {
                        MyToast.getToast(getActivity(), R.string.net_err, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // With load more disabled no footer is inflated, so mBaseLoadMoreView stays null and every
        // footer-state helper becomes a no-op.
        if (isLoadMoreDisabled()) {
            return;
        }
        mBaseLoadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.base_load_more_layout, null, false);
        TextView buttonTextview = (TextView) mBaseLoadMoreView.findViewById(R.id.more_button);
        // pageSize is formatted into both labels; with a pageSize of 20, both the button and the
        // loading text show 20.
        buttonTextview.setText(getString(R.string.base_load_more, new Object[] {
            pageSize
        }));
        ((TextView) mBaseLoadMoreView.findViewById(R.id.more_loading_text)).setText(getString(R.string.base_loading_more,
                new Object[] {
                    pageSize
                }));
        // Reattaches the footer when a wrapper already exists, for example after onDestroyView
        // cleared it and the view is created again.
        if (mListadapter != null) {
            mListadapter.setFooterView(mBaseLoadMoreView);
        }
        mBaseLoadMoreView.findViewById(R.id.more_err_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        buttonTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        // The starting footer state follows the preference: the button in button mode, the loading
        // text in scroll mode.
        if (!isScrollLoadMode()) {
            showLoadMoreButton();
        } else {
            showScrollLoadText();
        }
    }

    /**
     * Starts the first load only when the fragment is ready and has a cacheKey, and only on a
     * first load or when a cache exists.
     */
    private void checkAndLoad() {
        if (!mIsReady || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        // For example, a load that is not the first and has no cache returns here without touching
        // the list.
        if (!isFirstLoad() && !hasCache()) {
            return;
        }
        // Drops any delayed start posted earlier, so repeated onResume calls never queue two
        // starts.
        mMsgHandler.removeMessages(DELAY_START_NET_LOAD);
        // With no network, or while the fragment is not added, the list is shown as it is and
        // nothing is scheduled.
        if (!canLoadNow()) {
            setListShown(true);
            return;
        }
        // Negative delays are clamped to 0; with the default of 500 the start is posted 500 ms
        // later.
        int delay = Math.max(0, getLoadDelay());
        if (delay > 0) {
            mMsgHandler.sendEmptyMessageDelayed(DELAY_START_NET_LOAD, delay);
            // While the start waits, the list is shown if the adapter has items and the progress
            // view otherwise, animated only when resumed.
            ListAdapter listadapter = getListAdapter();
            boolean hasItems = listadapter != null && !listadapter.isEmpty();
            if (isResumed()) {
                setListShown(hasItems);
            } else {
                setListShownNoAnimation(hasItems);
            }
            return;
        }
        startNetLoader();
    }

    private void startNetLoader() {
        // The flag is reset right after startRefresh returns, so it covers only work done
        // synchronously inside that call.
        mLoadStart = true;
        startRefresh();
        mLoadStart = false;
    }

    private void showLoadMoreButton() {
        if (mBaseLoadMoreView != null) {
            mBaseLoadMoreView.findViewById(R.id.more_button).setVisibility(View.VISIBLE);
            mBaseLoadMoreView.findViewById(R.id.more_loading).setVisibility(View.INVISIBLE);
            mBaseLoadMoreView.findViewById(R.id.more_err_text).setVisibility(View.INVISIBLE);
        }
    }

    private void showScrollLoadText() {
        if (mBaseLoadMoreView != null) {
            mBaseLoadMoreView.findViewById(R.id.more_button).setVisibility(View.INVISIBLE);
            mBaseLoadMoreView.findViewById(R.id.more_loading).setVisibility(View.VISIBLE);
            mBaseLoadMoreView.findViewById(R.id.more_err_text).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int onLoadState(int newState) {
        // isNull is always true here, so any nonzero state returned by super shows the list.
        boolean isNull = true;
        int newstate = super.onLoadState(newState);
        if (newstate != 0) {
            setListShown(isNull);
        }
        switch (newstate) {
            case 0:
                // A 0 result for request 1003 cancels the delayed start and shows the loading
                // text.
                if (newState == 1003) {
                    mMsgHandler.removeMessages(DELAY_START_NET_LOAD);
                    showScrollLoadText();
                }
                break;
            case 2:
                // A 2 result for request 1003 shows the error text in scroll mode or the button
                // otherwise, plus a toast unless the load is silent.
                if (newState == 1003) {
                    if (isScrollLoadMode()) {
                        showLoadErrorText();
                    } else {
                        showLoadMoreButton();
                    }
                    if (!isSilentLoad()) {
                        MyToast.getToast(getActivity(), R.string.net_err, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
        }
        return newstate;
    }

    public View createContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Override point for the content layout; it has to contain the progress, list and empty
        // views that initLoadMoreView looks up.
        return layoutinflater.inflate(R.layout.base_load_list_layout, viewgroup, false);
    }

    protected TabletContainer createTabletContainer(ViewGroup viewgroup) {
        // Null means no tablet container; a subclass can return createLandscapeContainer here.
        return null;
    }

    public Actionbar getActionBar() {
        return mActionBar;
    }

    @Override
    public void clickActionBarButtons(int left, int right) {
    }

    public void onLoadError(int errorNo, Loader loader, Map data) {
        // Default failure handling for onDataLoaded; subclasses can override it to replace the
        // toast.
        MyToast.getToast(getActivity(), R.string.base_load_err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadFinished2(Loader loader, Object data) {
        onLoadDataResult(loader, (Map) data);
    }

    /**
     * Saves the load time under cacheKey on success, preferring the time a TimeAsyncTaskLoader
     * reports over the current time, then calls the onLoadData hook and finishLoad.
     */
    public void onDataLoaded(Loader loader, Map data) {
        super.onLoadFinishedMap(loader, data);
        if (ResultUtils.isSuccess(data)) {
            Date loadTime = null;
            if (loader instanceof TimeAsyncTaskLoader) {
                loadTime = ((TimeAsyncTaskLoader) loader).getLoadTime();
            }
            if (loadTime != null) {
                LoadTimeStore.saveLoadTime(getActivity(), cacheKey, loadTime);
            } else {
                LoadTimeStore.saveLoadTime(getActivity(), cacheKey);
            }
            onLoadData(loader, data);
            finishLoad(loader);
        } else {
            // On failure the footer stays visible only when the adapter has items, so an empty
            // list shows no load-more footer.
            boolean flag = mListadapter != null && !mListadapter.isEmpty();
            setFooterVisible(flag);
            onLoadError(ResultUtils.getCode(data), loader, data);
        }
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        // Each part is themed only if it exists, so fragments without an action bar or footer
        // still theme their list.
        super.applyTheme(theme, view);
        Actionbar actionBar = getActionBar();
        if (actionBar != null) {
            applyActionBarTheme(theme, actionBar);
        }
        ListView listView = getListView();
        if (listView != null) {
            applyListTheme(theme, listView);
        }
        // Found by the id that initLoadMoreView gave the progress container, because its layout id
        // has been replaced.
        View loadingView = view.findViewById(16711682);
        if (loadingView != null) {
            applyLoadingIconTheme(theme, loadingView);
        }
        View emptyView = view.findViewById(android.R.id.empty);
        if (emptyView != null) {
            applyEmptyViewTheme(theme, emptyView);
        }
        if (mBaseLoadMoreView != null) {
            applyMoreButtonTheme(theme, mBaseLoadMoreView);
        }
    }

    protected void applyListTheme(Theme theme, ListView listview) {
        theme.setListSelector(listview, R.drawable.base_list_selector);
    }

    protected void applyActionBarTheme(Theme theme, Actionbar actionbar) {
        actionbar.applyTheme(theme);
    }

    public final void setReady(boolean flag) {
        // Does not start a load by itself; the new value takes effect at the next checkAndLoad,
        // which runs in onResume.
        mIsReady = flag;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyevent) {
        // The action bar gets the key first, and the fragment falls back to super only when the
        // bar does not consume it.
        if (mActionBar != null && mActionBar.onKeyDown(keycode, keyevent)) {
            return true;
        } else {
            return super.onKeyDown(keycode, keyevent);
        }
    }

    public View createActionBarView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return Actionbar.getActionBarView(layoutinflater, viewgroup);
    }

    /**
     * @param container parent the returned container will be placed in
     * @return a container to put content view on a tablet in landscape, otherwise null
     */
    protected final TabletContainer createLandscapeContainer(ViewGroup container) {
        // Builds a container only on a tablet in landscape; the cast means the host activity is
        // expected to be a BaseActivity.
        TabletContainer tabletcontainer = null;
        if (SysUtil.isTablet(getActivity()) && ((BaseActivity) getActivity()).isOrientationLandspace()) {
            tabletcontainer = new TabletContainer(getActivity());
            // Layout params are set only for FrameLayout and RelativeLayout parents; any other
            // parent gets a container with no params.
            if (container instanceof FrameLayout) {
                android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                layoutparams.gravity = 3;
                tabletcontainer.setLayoutParams(layoutparams);
            } else if (container instanceof RelativeLayout) {
                android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutparams.addRule(14);
                // In a RelativeLayout the container is placed below the action bar when one
                // exists.
                if (mActionBar != null) {
                    layoutparams.addRule(3, mActionBar.getView().getId());
                }
                tabletcontainer.setLayoutParams(layoutparams);
            }
        }
        return tabletcontainer;
    }

    public void setEmptyImageResource(int resId) {
        // A resource id of 0 is ignored, and the image changes only when the empty view is an
        // ImageView.
        if (resId != 0) {
            View rootView = getView();
            if (rootView != null) {
                View emptyView = rootView.findViewById(android.R.id.empty);
                if (emptyView != null && (emptyView instanceof ImageView)) {
                    ((ImageView) emptyView).setImageResource(resId);
                }
            }
        }
    }

    /**
     * Invoked when loading more fails; shows a toast only if scroll load is OFF
     *
     * @param errorNo error no
     * @param loader  loader
     * @param data    data loaded
     */
    public void onLoadErrorIfNotScroll(int errorNo, Loader loader, Map data) {
        // Called from onLoadDataResult; in scroll mode the error text already signals the failure,
        // so no toast is shown.
        if (!isScrollLoadMode()) {
            MyToast.getToast(getActivity(), R.string.base_load_err, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadFinishedMap(Loader loader, Object data) {
        onDataLoaded(loader, (Map) data);
    }

    public void onLoadData(Loader loader, Map map) {
        // do nothing
    }

    protected void applyLoadingIconTheme(Theme theme, View view) {
        theme.setImageResource((ImageView) view.findViewById(R.id.base_loading_icon), R.drawable.base_light_netease_bg);
    }

    protected void setFooterVisible(boolean flag) {
        // Footer visibility also drives hasMoreItems, so hiding it tells the base class there is
        // nothing more to load.
        if (mListadapter != null) {
            mListadapter.setFooterVisible(flag);
        }
    }

    @Override
    public void clickActionBarBackButton() {
        getActivity().onBackPressed();
    }

    @Override
    public void onLoadStateChanged(int state) {
        super.onLoadStateChanged(state);
        // When the state becomes 1003 the footer is reset to the default for the current mode.
        if (state == 1003) {
            if (!isScrollLoadMode()) {
                showLoadMoreButton();
            } else {
                showScrollLoadText();
            }
        }
    }

    /**
     * Handles the result of a load-more request
     *
     * @param loader loader
     * @param result data loaded
     */
    public void onLoadDataResult(Loader loader, Map result) {
        // The footer is reset to the mode default first, so a failure below can replace it with
        // the error text.
        super.onLoadFinished2(loader, result);
        boolean isScrollLoadMode = isScrollLoadMode();
        if (isScrollLoadMode) {
            showScrollLoadText();
        } else {
            showLoadMoreButton();
        }
        // On success onLoadNoData runs, which by default hides the footer, then finishLoad.
        if (ResultUtils.isSuccess(result)) {
            onLoadNoData(loader, result);
            finishLoad(loader);
        } else {
            // On failure scroll mode shows the error text, and only button mode gets a toast
            // through onLoadErrorIfNotScroll.
            if (isScrollLoadMode) {
                showLoadErrorText();
            }
            onLoadErrorIfNotScroll(ResultUtils.getCode(result), loader, result);
        }
    }

    protected void applyEmptyViewTheme(Theme theme, View view) {
        theme.setImageResource((ImageView) view.findViewById(android.R.id.empty), R.drawable.base_empty_view);
    }

    boolean isLoadStarted() {
        // Read by PullRefreshListFragment to skip the no-network toast during an automatic start.
        return mLoadStart;
    }

    public void onLoadNoData(Loader loader, Map data) {
        // Default reaction to a successful result in onLoadDataResult: the footer is hidden, which
        // makes hasMoreItems false.
        setFooterVisible(false);
    }

    protected void applyMoreButtonTheme(Theme theme, View view) {
        Button button = (Button) view.findViewById(R.id.more_button);
        theme.setBackground(button, R.drawable.biz_pc_account_register_btn_selector);
        theme.setTextColor(button, R.color.base_list_title_color);
    }

    protected int getLoadDelay() {
        // Milliseconds checkAndLoad waits before starting the network load; 0 or less starts it at
        // once.
        return 500;
    }

    protected boolean canLoadNow() {
        // Checked after the ready and cache tests, so a false result still shows the list without
        // loading.
        return isAdded() && NetworkUtil.isNetworkAvailable(getActivity());
    }

    protected boolean hasCache() {
        // Together with isFirstLoad, decides in checkAndLoad whether the automatic load may run.
        return LoadTimeStore.hasCache(getActivity(), cacheKey);
    }

    @Override
    protected boolean isLoadPending() {
        // Also counts a delayed start that has not fired, so a pull refresh is not started on top
        // of it.
        return super.isLoadPending() || mMsgHandler.hasMessages(DELAY_START_NET_LOAD);
    }

    @Override
    protected boolean hasMoreItems() {
        // There are more items exactly while the footer is visible; with no wrapper there are
        // none.
        return mListadapter != null && mListadapter.isFooterVisible();
    }

    @Override
    public void clickActionBar() {
        // Tapping the action bar scrolls the list back to its top, and only when the view exists
        // and the list has rows.
        View root = getView();
        if (root != null) {
            ListView list = getListView();
            if (list != null && list.getCount() > 0) {
                list.setSelection(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Copies the current mode to the base class and starts listening for changes;
        // onDestroyView removes the listener.
        setScrollLoadEnabled(isScrollLoadMode());
        MyPreferenceManager.getSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // A null action bar view takes the plain path, with the content returned alone or inside a
        // tablet container.
        View abView = createActionBarView(layoutinflater, null, bundle);
        if (abView == null) {
            TabletContainer landscapeContainer = createTabletContainer(viewgroup);
            boolean hasTabletContainer = landscapeContainer != null;
            View defChildren = null;
            if (hasTabletContainer) {
                defChildren = createContentView(layoutinflater, viewgroup, bundle);
                initLoadMoreView(defChildren);
                landscapeContainer.addView(defChildren);
                return landscapeContainer;
            } else {
                defChildren = createContentView(layoutinflater, viewgroup, bundle);
                initLoadMoreView(defChildren);
                return defChildren;
            }
        } else {
            mActionBar = new Actionbar(getActivity(), abView);
            mActionBar.setOperationListener(this);
            View defChildren = null;
            // With an action bar the content goes into a RelativeLayout so the bar, content and
            // shadow can be placed relative to each other.
            RelativeLayout container = (RelativeLayout) layoutinflater.inflate(R.layout.base_fragment_layout, viewgroup, false);
            TabletContainer landscapeContainer = createTabletContainer(container);
            if (landscapeContainer != null) {
                defChildren = createContentView(layoutinflater, landscapeContainer, bundle);
            } else {
                defChildren = createContentView(layoutinflater, container, bundle);
            }
            initLoadMoreView(defChildren);
            // The bar is pinned to the top at the base_action_bar_height dimension, and the
            // content is placed below it by the bar's id.
            int actionBarheight = (int) getResources().getDimension(R.dimen.base_action_bar_height);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarheight);
            layoutparams.addRule(10);
            container.addView(abView, layoutparams);
            if (defChildren != null) {
                if (landscapeContainer != null) {
                    landscapeContainer.addView(defChildren);
                    container.addView(landscapeContainer);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(3, abView.getId());
                    container.addView(defChildren, params);
                }
            }
            // The shadow is added last so it draws over the top edge of the content, just below
            // the bar.
            ImageView shadow = new ImageView(getActivity());
            shadow.setScaleType(ImageView.ScaleType.FIT_XY);
            shadow.setImageResource(R.drawable.base_action_bar_shadow);
            layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.addRule(3, abView.getId());
            container.addView(shadow, layoutparams);
            return container;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter wrapper outlives the view, so the footer is detached from it here and
        // rebuilt in the next onCreateView.
        mBaseLoadMoreView = null;
        if (mListadapter != null) {
            mListadapter.setFooterView((View) null);
        }
        mActionBar = null;
        MyPreferenceManager.getSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delayed start is dropped while paused; onResume schedules it again through
        // checkAndLoad.
        mMsgHandler.removeMessages(DELAY_START_NET_LOAD);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAndLoad();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Switching modes keeps the error text when going to button mode and keeps the loading
        // text when going to scroll mode; for example, turning scroll load off while the error
        // text is shown leaves the error text in place.
        if ("scroll_load".equals(key)) {
            boolean scrollLoad = sharedPreferences.getBoolean(key, true);
            if (mBaseLoadMoreView != null) {
                View loading2 = mBaseLoadMoreView.findViewById(R.id.more_loading);
                View errorText2 = mBaseLoadMoreView.findViewById(R.id.more_err_text);
                boolean isLoading = loading2.getVisibility() == View.VISIBLE;
                boolean isError = errorText2.getVisibility() == View.VISIBLE;
                if (!scrollLoad) {
                    if (!isError) {
                        showLoadMoreButton();
                    }
                } else {
                    if (!isLoading) {
                        showScrollLoadText();
                    }
                }
            }
            setScrollLoadEnabled(scrollLoad);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load-more still running when the fragment becomes visible again shows the loading
        // text.
        if (isLoadingMore()) {
            showScrollLoadText();
        }
    }

    /**
     * Wraps the adapter in a HeaderListAdapter holding the load-more footer;
     * the real adapter is available from the wrapper's getAdapter()
     */
    @Override
    public void setListAdapter(ListAdapter listadapter) {
        // A non-null adapter is wrapped only when the footer exists; otherwise it is passed on as
        // it is.
        if (listadapter != null) {
            if (mBaseLoadMoreView != null) {
                // A new wrapper is built only when the adapter differs from both the wrapper and
                // the adapter it wraps, so passing either again keeps the current footer state; a
                // new wrapper starts with its footer hidden.
                if ((mListadapter == null) || ((mListadapter != listadapter) && (mListadapter.getAdapter() != listadapter))) {
                    mListadapter = new HeaderListAdapter(listadapter, null, mBaseLoadMoreView);
                    mListadapter.setFooterVisible(false);
                }
                listadapter = mListadapter;
            }
        } else {
            // A null adapter also drops the wrapper, so hasMoreItems reports false.
            mListadapter = null;
        }
        super.setListAdapter(listadapter);
    }

}
