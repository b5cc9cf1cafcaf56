/*
 * Adds pull-to-refresh to the load-more list fragment, using its own layout and no action bar.
 * onViewCreated finds the PullRefreshListView, hands it cacheKey and this fragment as its
 * callback, and sets the header layout, so cacheKey should be set before the view is created. The
 * view calls back through IPullRefresh to draw the header, check the network and start the
 * refresh. The fragment in turn calls onRefreshComplete after each onDataLoaded and
 * updateRefreshState when the load state becomes 1002.
 */
package com.briteria.rsn.base.c;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.view.IPullRefresh;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.base.view.PullRefreshListView;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.theme.Theme;

import java.util.Map;

public class PullRefreshListFragment extends LoadMoreListFragment implements IPullRefresh {
    /**
     * True only while onResume shows the refreshing state, so checkNetworkForRefresh stays silent
     * then.
     */
    private boolean mSilentRefresh;
    private PullRefreshListView mPullListView;

    @Override
    public View createContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.base_pull_load_list_layout, viewgroup, false);
    }

    @Override
    public View createActionBarView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Returning null sends onCreateView down its no-action-bar path.
        return null;
    }

    @Override
    public void onDataLoaded(Loader loader, Map data) {
        super.onDataLoaded(loader, data);
        // The list view is null after onDestroyView, so late results do not touch it.
        if (mPullListView != null) {
            mPullListView.onRefreshComplete();
        }
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        if (mPullListView != null) {
            View header = mPullListView.getHeaderView();
            if (header != null) {
                theme.setImageResource((ImageView) header.findViewById(R.id.indicator_arraw), R.drawable.base_pull_list_msg_indicator_drawable);
                theme.setTextColor((TextView) header.findViewById(R.id.indicator_text), R.color.base_list_desc_color);
                theme.setTextColor((TextView) header.findViewById(R.id.refresh_time), R.color.base_list_desc_color);
            }
        }
    }

    @Override
    public void updateIndicator(String tag, View header, int lastState, int newState) {
        FragmentActivity activity = getActivity();
        TextView textView = (TextView) header.findViewById(R.id.indicator_text);
        View arrow = header.findViewById(R.id.indicator_arraw);
        View progressBar = header.findViewById(R.id.refreshing_pb);
        if (lastState == 0) {
            TextView refreshTimeText = (TextView) header.findViewById(R.id.refresh_time);
            refreshTimeText.setText(LoadTimeStore.getRefreshTimeText(activity, tag));
        }
        switch (newState) {
            case 1:
                arrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                arrow.setEnabled(true);
                if (lastState == 2) {
                    arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.base_pull_list_msg_indicator_anim));
                }
                textView.setText(R.string.base_pull_list_pull);
                break;
            case 2:
                arrow.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                arrow.setEnabled(false);
                if (lastState == 1) {
                    arrow.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.base_pull_list_msg_indicator_anim));
                }
                textView.setText(R.string.base_pull_list_release);
                break;
            case 3:
                arrow.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                arrow.clearAnimation();
                textView.setText(R.string.base_pull_list_refreshing);
                break;
        }
    }

    @Override
    public void onLoadFinishedMap(Loader loader, Object data) {
        onDataLoaded(loader, (Map) data);
    }

    @Override
    public void onPullRefresh(String tag) {
        // Pulls are ignored once the view is gone or while a load or a delayed start is pending.
        if (getView() != null && !isLoadPending()) {
            startRefresh();
        }
    }

    @Override
    public boolean checkNetworkForRefresh(String tag) {
        boolean result = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                // No toast is shown during a silent refresh or an automatic start from
                // startNetLoader; the result is still false.
                if (!mSilentRefresh && !isLoadStarted()) {
                    MyToast.getToast(activity, R.string.net_err, Toast.LENGTH_SHORT).show();
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onLoadStateChanged(int state) {
        super.onLoadStateChanged(state);
        if (1002 == state && mPullListView != null) {
            mPullListView.updateRefreshState();
        }
    }

    protected int getHeaderLayoutId() {
        // 0 means onViewCreated uses the default header layout; subclasses return their own layout
        // id instead.
        return 0;
    }

    public PullRefreshListView getPullListView() {
        return mPullListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPullListView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a load is pending on resume, for example the delayed start checkAndLoad just
        // posted, the refreshing state is shown: the full view on a first load and only the header
        // otherwise.
        if (isLoadPending()) {
            mSilentRefresh = true;
            if (isFirstLoad()) {
                mPullListView.showRefreshing();
            } else {
                mPullListView.showRefreshingHeader();
            }
            mSilentRefresh = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The content layout has to contain a PullRefreshListView with the base_pull_list id.
        mPullListView = (PullRefreshListView) getView().findViewById(R.id.base_pull_list);
        mPullListView.setup(cacheKey, this);
        int layoutRertourceId = getHeaderLayoutId();
        if (layoutRertourceId == 0) {
            layoutRertourceId = R.layout.base_pull_list_msg_layout;
        }
        mPullListView.setHeaderLayout(layoutRertourceId);
    }
}
