/*
 * Drives a FavoriteFragment through static accessors on that fragment. It queries the fragment's
 * store for the current mode, keeps the resulting list in the fragment, and builds a
 * NewsFavoriteAdapter over that same list. Setting the adapter on the list view is posted to the
 * fragment's handler through RefreshRunnable rather than done inline. Clicks open a news page by
 * collect_id, and deletes remove the row from the shared list and then mark the matching stored
 * record.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Intent;

import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.util.charset.TextUtil;
import com.briteria.util.theme.Theme;

import java.util.Map;

/**
 * FavoritePresenter present the favoriteFragment
 */
class FavoritePresenter implements FavoriteView {

    final FavoriteFragment fragment;
    private NewsFavoriteAdapter adapter;

    FavoritePresenter(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static accessor used by RefreshRunnable. It returns null until loadData or onResume2 has
     * built an adapter.
     */
    static NewsFavoriteAdapter getAdapter(FavoritePresenter presenter) {
        return presenter.adapter;
    }

    @Override
    public void loadData() {
        FavoriteFragment.showLoadingView(fragment);
        FavoriteFragment.setFavorites(fragment, FavoriteFragment.getStore(fragment).query(FavoriteFragment.getMode(fragment)));

        if (FavoriteFragment.getFavorites(fragment) != null && FavoriteFragment.getFavorites(fragment).size() >= 1) {
            // The adapter holds the same list object the fragment keeps, so removals in
            // onItemDelete show up after notifyDataSetChanged.
            adapter = new NewsFavoriteAdapter(fragment.getActivity(), FavoriteFragment.getFavorites(fragment));
            FavoriteFragment.getHandler(fragment).post(new RefreshRunnable(this));
            FavoriteFragment.showContentView(fragment);
        } else {
            FavoriteFragment.showEmptyView(fragment);
        }
    }

    @Override
    public void onItemClick2(int position) {
        // Positions outside 0 to size-1 are ignored; with five rows, position 5 does nothing.
        if (FavoriteFragment.getFavorites(fragment) != null && !FavoriteFragment.getFavorites(fragment).isEmpty() && position >= 0 && position < FavoriteFragment.getFavorites(fragment).size()) {
            String collectId = (String)((Map)FavoriteFragment.getFavorites(fragment).get(position)).get("collect_id");
            String collectSummary = (String)((Map)FavoriteFragment.getFavorites(fragment).get(position)).get("collect_summary");
            // Rows with a null or empty collect_id are not opened. A null summary is passed on
            // unchanged.
            if (collectId != null && !"".equals(collectId)) {
                Intent intent = NewsPageActivity.createNewsIntent(fragment.getActivity(), collectId, null, null, null, "", collectSummary);
                fragment.startActivity(intent);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume2() {
        // Re-queries only when the fragment is marked dirty, then clears the flag. Without an
        // adapter one is created and bound when the new list has rows.
        if (FavoriteFragment.isDirty(fragment)) {
            FavoriteFragment.setFavorites(fragment, FavoriteFragment.getStore(fragment).query(FavoriteFragment.getMode(fragment)));

            if (adapter != null) {
                if (FavoriteFragment.getFavorites(fragment) != null) {
                    adapter.setItems(FavoriteFragment.getFavorites(fragment));
                }
            } else if (FavoriteFragment.getFavorites(fragment) != null && FavoriteFragment.getFavorites(fragment).size() >= 1) {
                adapter = new NewsFavoriteAdapter(fragment.getActivity(), FavoriteFragment.getFavorites(fragment));
                FavoriteFragment.getHandler(fragment).post(new RefreshRunnable(this));
            }
            FavoriteFragment.setDirty(fragment, false);

            // The view choice follows the list, not the adapter: an existing adapter given an
            // empty list still leads to the empty view.
            if (FavoriteFragment.getFavorites(fragment) == null || FavoriteFragment.getFavorites(fragment).size() < 1) {
                FavoriteFragment.showEmptyView(fragment);
            } else {
                FavoriteFragment.showContentView(fragment);
            }
        }
    }

    @Override
    public void onItemDelete(int position) {
        if (FavoriteFragment.getFavorites(fragment) != null && !FavoriteFragment.getFavorites(fragment).isEmpty() && position >= 0 && position < FavoriteFragment.getFavorites(fragment).size()) {
            // Removing from the fragment's list also removes the row from the adapter, because the
            // adapter shares that list.
            Map initData = (Map)FavoriteFragment.getFavorites(fragment).remove(position);//the data which will delete
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                if (adapter.isEmpty()) {
                    FavoriteFragment.showEmptyView(fragment);
                }
            }
            // The stored record is matched by collect_id as docId plus collect_path as url, with
            // type 1. Nothing is looked up when collect_id is null or empty.
            String path = (String)initData.get("collect_id");
            if (path != null && !"".equals(path)) {
                CollectRecord data = CollectRecordFactory.newRecord();
                data.url = (String) initData.get("collect_path");
                data.docId = path;
                data.type = 1;
                int result = FavoriteFragment.getStore(fragment).findId(data);
                // findId returns -1 when no record matches, and then no state changes; otherwise
                // that record's state is set to 1.
                if (result != -1) {
                    FavoriteFragment.getStore(fragment).setRecordState(result, 1);
                }
            }
        }
    }


    /**
     * Runs on the fragment's handler, and the list view gets the adapter read at run time, not at
     * post time.
     */
    class RefreshRunnable implements Runnable {
        final FavoritePresenter presenter;

        RefreshRunnable(FavoritePresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void run() {
            FavoriteFragment.getListView(presenter.fragment).setAdapter(getAdapter(presenter));
        }
    }
}
