/*
 * Favorites screen with three modes picked from an action-bar spinner. Index 0 maps to mode 1 and
 * a FavoritePresenter, index 1 to mode 3 and FavoriteModeServer, and index 2 to mode 2 and
 * FavoriteModeLocal. The active FavoriteView controller does the work: FavoriteLoader calls its
 * loadData on a background thread, which may start a sync, queries CollectRecordFactory for the
 * mode and posts adapter and visibility changes to the main-thread Handler. onPause destroys the
 * loader and marks the data dirty, so onResume lets the controller requery the store. A long press
 * opens a delete dialog, and confirming it removes the row and flags the stored record.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.newscache.NewsListUtil;
import com.briteria.rsn.biz.pc.sync.SyncManager;
import com.briteria.util.file.FileUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.data.MapUtils;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteFragment extends ActionBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Carries the long-pressed position to the confirm button. The delete goes to whichever
     * controller is current when the button is clicked, and the fragment's dialog field is cleared
     * afterwards.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        FavoriteFragment fragment;
        int position;

        DeleteConfirmListener(FavoriteFragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }

        public void onClick(DialogInterface arg0, int arg1) {
            FavoriteFragment.getController(fragment).onItemDelete(position);
            setDialog(fragment, null);
        }
    }

    /**
     * Gives each new FavoriteLoader the current controller. The loader's result is always null, so
     * onLoaded has nothing to do and all UI updates come from loadData itself.
     */
    class FavoriteLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        FavoriteFragment fragment;

        FavoriteLoaderCallbacks(FavoriteFragment fragment) {
            this.fragment = fragment;
        }

        public void onLoaded(Loader arg0, Map arg1) {
        }

        public Loader onCreateLoader(int arg0, Bundle arg1) {
            return new FavoriteLoader(fragment.getActivity(), FavoriteFragment.getController(fragment));
        }

        public void onLoadFinished(Loader arg0, Object arg1) {
            onLoaded(arg0, (Map) arg1);
        }

        public void onLoaderReset(Loader arg0) {
        }
    }

    /**
     * Runs controller.loadData off the main thread. The controller reference is fixed when the
     * loader is created, so a mode switch must restart the loader to load the new mode, as
     * clickActionBarButtons does.
     */
    static class FavoriteLoader extends AsyncTaskLoader {
        FavoriteView controller;

        public FavoriteLoader(Context context, FavoriteView controller) {
            super(context);
            this.controller = controller;
        }

        public Map loadItems() {
            controller.loadData();
            return null;
        }

        public Object loadInBackground() {
            return loadItems();
        }

        protected void onReset() {
            super.onReset();
            onStopLoading();
        }

        /**
         * Forces a fresh load on every start, since no result is cached.
         */
        protected void onStartLoading() {
            forceLoad();
        }

        protected void onStopLoading() {
            cancelLoad();
        }
    }

    /**
     * Controller for mode 2. It lists rows with PictureFavoriteAdapter, opens a row as a special
     * page, and starts a picture sync before querying.
     */
    class FavoriteModeLocal implements FavoriteView {
        private PictureFavoriteAdapter adapter;
        final FavoriteFragment fragment;

        FavoriteModeLocal(FavoriteFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * This runs on the loader thread, so setAdapter is posted to the Handler. The show*View
         * helpers post as well, and because a Handler runs posts in order, the adapter is set
         * before the content view becomes visible.
         */
        public void loadData() {
            showLoadingView(fragment);
            if (SyncManager.isSyncReady(fragment.getActivity())) {
                new CollectSync(fragment.getActivity()).syncPictures(fragment.getActivity(), 3);
            }
            // The query result replaces the fragment's favorites list, which onItemClick2 and
            // onItemDelete then index into.
            List list = getStore(fragment).query(getMode(fragment));
            setFavorites(fragment, list);
            if (getFavorites(fragment) == null || getFavorites(fragment).size() < 1) {
                showEmptyView(fragment);
            } else {
                adapter = new PictureFavoriteAdapter(fragment.getActivity(), getFavorites(fragment));
                getHandler(fragment).post(new Runnable() {
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
                showContentView(fragment);
            }
        }

        public void onItemClick2(int position) {
            // The bounds check rejects a position that no longer fits the current list, for
            // example one taken before a delete or a requery.
            if (getFavorites(fragment) != null && !getFavorites(fragment).isEmpty() && position >= 0 && position < getFavorites(fragment).size()) {
                Map record = (Map) getFavorites(fragment).get(position);
                NewsListUtil.openSpecialPage((String) record.get("image_channel"), (String) record.get("image_set"), fragment.getActivity());
            }
        }

        public void onItemDelete(int position) {
            if (getFavorites(fragment) != null && !getFavorites(fragment).isEmpty() && position >= 0 && position < getFavorites(fragment).size()) {
                // Removes the row from the fragment's list and notifies the adapter. When the
                // adapter reports empty, the empty view is shown.
                Map map = (Map) getFavorites(fragment).remove(position);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (adapter.isEmpty()) {
                        showEmptyView(fragment);
                    }
                }
                // The stored row is not deleted. Instead the record with this "collect_path" and
                // type 2 is looked up and its state is set to 1; an id of -1 from findId means no
                // match and skips the update.
                CollectRecord collectRecord = CollectRecordFactory.newRecord();
                collectRecord.url = MapUtils.getString(map, "collect_path");
                collectRecord.type = 2;
                int id = getStore(fragment).findId(collectRecord);
                if (id != -1) {
                    getStore(fragment).setRecordState(id, 1);
                }
            }
        }

        /**
         * Does anything only after onPause has set the dirty flag. It then requeries on the main
         * thread, reuses the adapter through setItems when one exists, or creates one when there
         * are rows. Finally it clears the flag and shows either the empty view or the content
         * view.
         */
        public void onResume2() {
            if (isDirty(fragment)) {
                List list = getStore(fragment).query(getMode(fragment));
                setFavorites(fragment, list);
                if (!(adapter == null || getFavorites(fragment) == null)) {
                    adapter.setItems(getFavorites(fragment));
                } else if (getFavorites(fragment) != null && getFavorites(fragment).size() > 0) {
                    adapter = new PictureFavoriteAdapter(fragment.getActivity(), getFavorites(fragment));
                    listView.setAdapter(adapter);
                }
                setDirty(fragment, false);
                if (getFavorites(fragment) == null || getFavorites(fragment).size() < 1) {
                    showEmptyView(fragment);
                } else {
                    showContentView(fragment);
                }
            }
        }

        public void onThemeChanged(Theme theme) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Controller for mode 3. It lists rows with FavoriteAdapter, opens them in
     * FavoriteCommentFragment, and starts a comment sync before querying. Apart from the sync
     * call, the adapter, the click target and the record type, its flow matches FavoriteModeLocal.
     */
    class FavoriteModeServer implements FavoriteView {
        private FavoriteAdapter adapter;
        final FavoriteFragment fragment;

        FavoriteModeServer(FavoriteFragment fragment) {
            this.fragment = fragment;
        }

        public void loadData() {
            showLoadingView(fragment);
            if (SyncManager.isSyncReady(fragment.getActivity())) {
                new CollectSync(fragment.getActivity()).syncComments(fragment.getActivity(), 3);
            }
            List list = getStore(fragment).query(getMode(fragment));
            setFavorites(fragment, list);
            if (getFavorites(fragment) == null || getFavorites(fragment).size() < 1) {
                showEmptyView(fragment);
            } else {
                adapter = new FavoriteAdapter(fragment.getActivity(), getFavorites(fragment));
                getHandler(fragment).post(new Runnable() {
                    public void run() {
                        listView.setAdapter(adapter);
                    }
                });
                showContentView(fragment);
            }
        }

        public void onItemClick2(int position) {
            if (getFavorites(fragment) != null && !getFavorites(fragment).isEmpty() && position >= 0 && position < getFavorites(fragment).size()) {
                Map map = (Map) getFavorites(fragment).get(position);
                String str = (String) map.get("collect_path");
                // The comment opens only when a file exists under its path or a network is
                // available, because FavoriteCommentFragment loads from one or the other. In any
                // other case the click does nothing.
                if (FileUtil.exists(fragment.getActivity(), str) || NetworkUtil.isNetworkAvailable(fragment.getActivity())) {
                    Bundle bundle = new Bundle();
                    // These argument keys must match the ones read in
                    // FavoriteCommentFragment.onActivityCreated.
                    bundle.putString("comment_url", (String) map.get("collect_path"));
                    bundle.putString("boardid", (String) map.get("comment_boardid"));
                    bundle.putString("postid", (String) map.get("comment_postid"));
                    Intent intent = MyFragmentManager.getFragmentIntent(fragment.getActivity(), FavoriteCommentFragment.class.getName(), "FavoriteCommentFragment", bundle, null, BaseActivity.class);
                    fragment.startActivity(intent);
                }
            }
        }

        public void onItemDelete(int position) {
            if (getFavorites(fragment) != null && !getFavorites(fragment).isEmpty() && position >= 0 && position < getFavorites(fragment).size()) {
                // FavoriteAdapter holds this same list object, so removing the entry here and
                // notifying drops the row from the view.
                Map map = (Map) getFavorites(fragment).remove(position);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (adapter.isEmpty()) {
                        showEmptyView(fragment);
                    }
                }
                CollectRecord collectRecord = CollectRecordFactory.newRecord();
                collectRecord.url = MapUtils.getString(map, "collect_path");
                // Type 3 equals this controller's mode value, just as FavoriteModeLocal uses type
                // 2 for mode 2.
                collectRecord.type = 3;
                int id = getStore(fragment).findId(collectRecord);
                if (id != -1) {
                    getStore(fragment).setRecordState(id, 1);
                }
            }
        }

        public void onResume2() {
            if (isDirty(fragment)) {
                List list = getStore(fragment).query(getMode(fragment));
                setFavorites(fragment, list);
                if (!(adapter == null || getFavorites(fragment) == null)) {
                    adapter.setItems(getFavorites(fragment));
                } else if (getFavorites(fragment) != null && getFavorites(fragment).size() > 0) {
                    adapter = new FavoriteAdapter(fragment.getActivity(), getFavorites(fragment));
                    listView.setAdapter(adapter);
                }
                setDirty(fragment, false);
                if (getFavorites(fragment) == null || getFavorites(fragment).size() < 1) {
                    showEmptyView(fragment);
                } else {
                    showContentView(fragment);
                }
            }
        }

        /**
         * FavoriteAdapter applies theme resources in getView, so a redraw is enough to restyle the
         * rows.
         */
        public void onThemeChanged(Theme theme) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        FavoriteAdapter getAdapter(FavoriteModeServer obj) {
            return obj.adapter;
        }
    }

    /**
     * Spinner entries in index order. setMode converts the selected index into a mode value, so
     * this array order and that switch must agree.
     */
    private static final int[] titleIds;

    static {
        titleIds = new int[]{R.string.biz_pc_favorit_news, R.string.biz_pc_favorit_comment, R.string.biz_pc_favorit_picture};
    }

    private FavoriteView controller;

    /**
     * Rows for the active mode. The list is replaced on each query and reached by the controllers
     * through the static accessors.
     */
    private List favorites;
    private Handler handler;
    private View loadingView;
    private View emptyView;
    private ListView listView;
    private int mode;
    /**
     * Set in onPause and cleared by onResume2 after a requery. It starts false, so the first
     * resume leaves the initial load to the loader.
     */
    private boolean dirty;
    private CollectRecordFactory store;
    private Dialog dialog;

    public FavoriteFragment() {
        this.handler = new Handler();
        this.dirty = false;
    }

    /**
     * These static accessors let the inner controller and listener classes reach private fragment
     * state through an explicit fragment reference.
     */
    static Dialog setDialog(FavoriteFragment fragment, Dialog d) {
        fragment.dialog = d;
        return d;
    }

    static FavoriteView getController(FavoriteFragment fragment) {
        return fragment.controller;
    }

    static List setFavorites(FavoriteFragment fragment, List list) {
        fragment.favorites = list;
        return list;
    }

    static ListView getListView(FavoriteFragment fragment) {
        return fragment.listView;
    }

    /**
     * Spinner index 0 gives mode 1, index 1 gives mode 3 and index 2 gives mode 2; any other value
     * leaves mode unchanged.
     */
    private void setMode(int mode2) {
        switch (mode2) {
            case 0 :
                this.mode = 1;
                return;
            case 1 :
                this.mode = 3;
                return;
            case 2 :
                this.mode = 2;
                return;
            default :
                return;
        }
    }

    static View getLoadingView(FavoriteFragment fragment) {
        return fragment.loadingView;
    }

    static View getEmptyView(FavoriteFragment fragment) {
        return fragment.emptyView;
    }

    private void openItem(int position) {
        controller.onItemClick2(position);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        emptyView.setOnClickListener(this);
    }

    /**
     * Builds a new controller on every call, even for the same mode, so its adapter starts null
     * and is created on the next loadData.
     */
    private void createController() {
        if (mode == 1) {
            this.controller = new FavoritePresenter(this);
        } else if (mode == 3) {
            this.controller = new FavoriteModeServer(this);
        } else if (mode == 2) {
            this.controller = new FavoriteModeLocal(this);
        }
    }

    static void showLoadingView(FavoriteFragment fragment) {
        fragment.showLoadingView();
    }

    static int getMode(FavoriteFragment fragment) {
        return fragment.mode;
    }

    private void setupActionBar() {
        Actionbar actionBar = getActionBar();
        actionBar.setShowBackDivider(true);
        List items = new ArrayList();
        for (int item : titleIds) {
            items.add(Actionbar.newSpinnerItem(Integer.valueOf(item), null));
        }
        actionBar.setSpinner(items, 0);
        // A single title hides the spinner and shows a plain title instead; with the three entries
        // in titleIds, the spinner is used.
        if (titleIds.length == 1) {
            actionBar.setTitle(getString(titleIds[0]));
            actionBar.setShowTitle(true);
            actionBar.setShowSpinner(false);
            return;
        }
        actionBar.setShowTitle(false);
        actionBar.setShowSpinner(true);
    }

    static CollectRecordFactory getStore(FavoriteFragment fragment) {
        return fragment.store;
    }

    static List getFavorites(FavoriteFragment fragment) {
        return fragment.favorites;
    }

    static void showEmptyView(FavoriteFragment fragment) {
        fragment.showEmptyView();
    }

    static Handler getHandler(FavoriteFragment fragment) {
        return fragment.handler;
    }

    /**
     * Visibility changes are posted so that loadData can call them from the loader thread. After
     * each helper runs, exactly one of the list, loading and empty views is visible.
     */
    private void showLoadingView() {
        this.handler.post(new Runnable() {
            public void run() {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    static void showContentView(FavoriteFragment fragment) {
        fragment.showContentView();
    }

    private void showEmptyView() {
        this.handler.post(new Runnable() {
            public void run() {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    static boolean isDirty(FavoriteFragment fragment) {
        return fragment.dirty;
    }

    private void showContentView() {
        this.handler.post(new Runnable() {
            public void run() {
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    static boolean setDirty(FavoriteFragment fragment, boolean d) {
        fragment.dirty = d;
        return d;
    }

    /**
     * For type 100002 the id is treated as a spinner index. Any open dialog is dismissed because
     * its position refers to the old list. The mode and controller are then replaced, and loader
     * 250 is restarted so that a new FavoriteLoader receives the new controller.
     */
    public void clickActionBarButtons(int type, int id) {
        switch (type) {
            case 100002 :
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                setMode(id);
                createController();
                getLoaderManager().restartLoader(250, null, new FavoriteLoaderCallbacks(this));
                return;
            default :
                return;
        }
    }

    /**
     * emptyView must be an ImageView and loadingView must contain an ImageView with id
     * base_loading_icon, because both are cast without any type check.
     */
    @Override
    protected void applyTheme(Theme theme, View v) {
        super.applyTheme(theme, v);
        if (controller != null) {
            controller.onThemeChanged(theme);
        }

        if (this.emptyView != null) {
            theme.setImageResource((ImageView) this.emptyView, R.drawable.biz_pc_private_null);
        }

        if (this.listView != null) {
            theme.setListSelector(this.listView, R.drawable.base_list_selector);
        }

        if (this.loadingView != null) {
            theme.setImageResource((ImageView) this.loadingView.findViewById(R.id.base_loading_icon), R.drawable.base_light_netease_bg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving with the back key starts a CollectSyncTask when sync is ready, the same as the
        // action-bar back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && SyncManager.isSyncReady(getActivity())) {
            new CollectSyncTask(getActivity()).execute();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_pc_favorit_fragment_layout, container, false);
    }

    public void clickActionBarBackButton() {
        if (SyncManager.isSyncReady(getActivity())) {
            new CollectSyncTask(getActivity()).execute();
        }
        super.clickActionBarBackButton();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCreated();
        this.store = new CollectRecordFactory(getActivity());
        setupActionBar();
        // The store must be set before this call, because loadData queries it. The same loader id
        // 250 is restarted and destroyed elsewhere in the fragment.
        getLoaderManager().initLoader(250, null, new FavoriteLoaderCallbacks(this));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty :
                // Tapping the empty view retries the load for the current mode.
                getLoaderManager().restartLoader(250, null, new FavoriteLoaderCallbacks(this));
                return;
            default :
                return;
        }
    }

    /**
     * Starts in mode 1 and creates its controller before any view exists. The controllers read the
     * view fields only when they are called later.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
        getArguments();
        this.mode = 1;
        createController();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is kept in a field so that a mode switch or view destruction can dismiss it.
        this.dialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.biz_pc_favorit_delete).setPositiveButton(R.string.confirm, new DeleteConfirmListener(this, position)).setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(250);
        // Marks the data stale so that the next onResume makes the controller requery the store.
        this.dirty = true;
    }

    public void onResume() {
        super.onResume();
        controller.onResume2();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here; the show*View runnables, the controllers and applyTheme all
        // rely on these fields.
        listView = (ListView) view.findViewById(android.R.id.list);
        loadingView = view.findViewById(R.id.progressContainer);
        emptyView = view.findViewById(R.id.empty);
        bindListeners();
    }
}
