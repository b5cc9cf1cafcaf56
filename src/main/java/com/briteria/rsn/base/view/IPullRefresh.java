/*
 * Callbacks of a pull-to-refresh list, each keyed by a tag: indicator state changes, a refresh
 * request, and a network check before refreshing.
 */
package com.briteria.rsn.base.view;

import android.view.View;

/**
 * Listener of a {@link PullRefreshListView}. States: 0 idle, 1 pulling, 2 release to refresh,
 * 3 refreshing. tag is the key given to {@link PullRefreshListView#setup}.
 */
public interface IPullRefresh {

    void updateIndicator(String tag, View header, int lastState, int newState);

    void onPullRefresh(String tag);

    boolean checkNetworkForRefresh(String tag);
}
