/*
 * Shows a pull-to-refresh list of video entries for one column, backed by the photo_list table
 * rather than by network results directly. onCreate reads the column from its arguments and starts
 * a refresh, and the refresh and load-more VideoLoaders fetch pages through VideoData. The load
 * callbacks write results into the table with saveVideos, and the cache loader queries the
 * column's rows, which onLoadFinished2 hands to a SimpleCursorAdapter bound by VideoViewBinder.
 * firstLoad, kept across recreation through saveState, makes the first cache load drop leftover
 * load-more rows, and tapping a row records it and opens the video player.
 */
package com.briteria.rsn.biz.videos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.PullRefreshListFragment;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayFragment;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.db.Link;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.DefaultCursorLoader;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.fragment.TimeAsyncTaskLoader;
import com.briteria.util.theme.Theme;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class VideoFragment extends PullRefreshListFragment {

    private SimpleCursorAdapter mCursorAdapter;
    private VideoViewBinder mViewBinder;
    private ListView mFlowView;

    String mColumnChannel;
    private String mPhotoSetid;

    private String mColumnId;
    String mColumnName;

    private boolean firstLoad = true;

    /**
     * Rebinding every visible row lets VideoViewBinder reapply theme colors and backgrounds, since
     * it sets them at bind time.
     */
    @Override
    protected void applyTheme(Theme theme, View containerView) {
        super.applyTheme(theme, containerView);
        if (mCursorAdapter != null) {
            mCursorAdapter.notifyDataSetChanged();
        }
        theme.setBackgroundColor(mFlowView, R.color.base_main_bg_color);
    }

    @Override
    public View createActionBarView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        // With null, this fragment supplies no action bar view of its own.
        return null;
    }

    @Override
    public Loader createRefreshLoader(Bundle args) {
        // A refresh passes no photo id and starts at pageOffset, so the fetch goes through
        // VideoData.loadPage.
        return new VideoLoader(getActivity(), null, mColumnId, mColumnChannel, VideoLoader.LOAD_CLEAR, pageOffset, pageSize);
    }

    /**
     * Returns null when no rows are shown, so load-more needs at least one cached row. Otherwise
     * the start index is the row count rounded up to a multiple of pageSize. For example, 7 rows
     * with pageSize 5 give (7 + 4) / 5 * 5 = 10, which VideoData turns into page 3, and 10 rows
     * also give 10.
     */
    @Override
    public Loader createMoreLoader(Bundle args) {
        Cursor cursor = null;
        if (mCursorAdapter != null) {
            cursor = mCursorAdapter.getCursor();
        }

        Loader loader = null;
        if (cursor != null && cursor.getCount() > 0) {
            // The last row's set id marks where the next page continues.
            if (!cursor.isLast()) {
                cursor.moveToLast();
            }
            mPhotoSetid = cursor
                    .getString(cursor.getColumnIndex("photo_setid"));
            loader = new VideoLoader(getActivity(), mPhotoSetid, mColumnId, mColumnChannel,
                    VideoLoader.LOAD_MORE, (cursor.getCount() + pageSize - 1) / pageSize * pageSize,
                    pageSize);
        }
        return loader;
    }

    @Override
    public Loader createCacheLoader(Bundle args) {
        // The first cache load of this fragment deletes rows left by earlier load-more passes, so
        // the list starts from refreshed rows; later cache loads keep them.
        if (firstLoad) {
            firstLoad = false;
            VideoData.deleteColumn(getActivity(), mColumnId);
        }
        Uri uri = BaseContentProvider.getUri("photo_list");
        Link link = new Link();
        link.add("photo_column");
        String[] args2 = {mColumnId};
        // Queries every photo_list row of the column, with all columns and no explicit sort order.
        return new DefaultCursorLoader(getActivity(), uri, null, link.toString(), args2, null);
    }

    @Override
    public void onLoadData(Loader arg0, Map result) {
        // Results passed here replace the column, because saveVideos with deleteAll true clears
        // its rows before inserting.
        super.onLoadData(arg0, result);
        List data = (List) ResultUtils.getData(result);
        VideoData.saveVideos(getActivity(), mColumnId, data, true);

        // Fewer than pageSize items, for example 3 of 5, is taken as the last page and hides the
        // footer. A null list also hides it, and since saveVideos returns early on null, the
        // cached rows stay in place.
        if (data == null || data.size() < pageSize) {
            setFooterVisible(false);
        } else {
            setFooterVisible(true);
        }
    }

    @Override
    public void onLoadNoData(Loader arg0, Map result) {
        super.onLoadNoData(arg0, result);
        List data = (List) ResultUtils.getData(result);
        // Results passed here are added without clearing: saveVideos skips set ids already stored
        // and flags the rest as load-more rows.
        VideoData.saveVideos(getActivity(), mColumnId, data, false);
        if (data != null && data.size() > 0) {
            setFooterVisible(true);
        } else {
            setFooterVisible(false);
        }
    }

    @Override
    public Object saveState() {
        // Only firstLoad is kept, and onCreate restores it, so a recreated fragment does not
        // delete load-more rows again.
        Object state = firstLoad;
        return state;
    }

    @Override
    public void onLoadReset(Loader arg0) {
        super.onLoadReset(arg0);
        if (mCursorAdapter != null) {
            // Detaches the cursor from the adapter when the loader resets, so the list no longer
            // reads a cursor the loader is discarding.
            mCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished2(Loader arg0, Cursor cursor) {
        super.onLoadFinished2(arg0, cursor);
        // mCursorAdapter is used without a null check, so this callback relies on
        // onActivityCreated having built the adapter.
        mCursorAdapter.swapCursor(cursor);

        if (mCursorAdapter.getCount() > 0) {
            setFooterVisible(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFlowView = getListView();
        if (mFlowView != null) {
            mFlowView.setSelector(android.R.color.transparent);
        }
        mViewBinder = new VideoViewBinder(getActivity());

        // The adapter is built once per view, and onDestroyView clears it so that a new view
        // builds a fresh one; dataItems and viewItems are paired by index.
        if (mCursorAdapter == null) {
            mCursorAdapter = new SimpleCursorAdapter(getActivity(),
                    R.layout.biz_pics_list_item, null, mViewBinder.dataItems,
                    mViewBinder.viewItems, 0);
            mCursorAdapter.setViewBinder(mViewBinder);
            setListAdapter(mCursorAdapter);
        }

        EventTracker.trackEvent(getActivity(),
                "photoset_column", mColumnName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The column fields and pageSize are set before setReady, reloadData and startRefresh, so
        // they are in place before loading starts.
        super.onCreate(savedInstanceState);
        initRefresh();
        initLoadMore();
        cacheKey = mColumnId;
        Object state = getSavedState();
        if (state != null) {
            firstLoad = (Boolean) state;
        }

        Bundle args = getArguments();
        if (args != null) {
            mColumnId = args.getString("columnId");
            mColumnChannel = args.getString("columnChannel");
            mColumnName = args.getString("columnName");
        } else {
            // This column is used when the fragment has no arguments.
            mColumnId = "54GI0096";
            mColumnChannel = "0096";
            mColumnName = "";
        }

        pageSize = 5;
        // Assigned again once mColumnId has been read, because the earlier assignment ran before
        // the arguments were parsed.
        cacheKey = mColumnId;

        setReady(true);
        reloadData();
        startRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCursorAdapter = null;
        mViewBinder = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mCursorAdapter != null && position >= 0) {
            // getItem returns the adapter's cursor moved to the tapped row.
            Cursor cursor = (Cursor) mCursorAdapter.getItem(position);
            if (cursor != null && !cursor.isClosed()) {
                String photoSetid = cursor.getString(cursor
                        .getColumnIndex("photo_setid"));

                String photoImgsum1 = cursor.getString(cursor
                        .getColumnIndex("photo_imgsum"));
                String photoImgsum2 = cursor.getString(cursor
                        .getColumnIndex("photo_imgsum2"));
                String mTitle = cursor.getString(cursor
                        .getColumnIndex("photo_setname"));
                // Rows without a set id are ignored. Otherwise the row is recorded through DBUtil
                // under the set id prefixed with "V_", and VideoPlayActivity is started to host
                // VideoPlayFragment with the photo_imgsum and photo_imgsum2 values as uri and
                // uri2.
                if (photoSetid == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("uri", photoImgsum1);
                args.putString("uri2", photoImgsum2);
                args.putString("phote_setid", photoSetid);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    DBUtil.insert(getActivity(), new Date(), "V_" + photoSetid, mTitle, photoImgsum1);
                    Intent intent = MyFragmentManager.getFragmentIntent(activity,
                            VideoPlayFragment.class.getName(),
                            "VideoPlayFragment", args, null,
                            VideoPlayActivity.class);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Runs one VideoData fetch in the background. mId chooses LOAD_CLEAR for a refresh through
     * loadPage, or LOAD_MORE through loadPageIfValid for the page after the last cached row; any
     * other id yields null.
     */
    static class VideoLoader extends TimeAsyncTaskLoader {
        private static final int LOAD_CLEAR = 0;
        private static final int LOAD_MORE = 1;

        private final String mPhotoId;
        private final String mColumnId;
        private final String mChannelId;
        private final int mId;

        private final int startIndex;
        private final int count;

        public VideoLoader(Context context, String photoId, String columnId, String channelId, int id,
                           int startIndex, int count) {
            super(context);
            mPhotoId = photoId;
            mColumnId = columnId;
            mChannelId = channelId;
            mId = id;
            this.startIndex = startIndex;
            this.count = count;
        }

        public Map loadData() {
            Map result = null;
            switch (mId) {
                case LOAD_CLEAR:
                    result = VideoData.loadPage(getContext(), mPhotoId,
                            mColumnId, mChannelId, startIndex, count);
                    break;
                case LOAD_MORE:
                    result = VideoData.loadPageIfValid(getContext(), mPhotoId, mColumnId,
                            mChannelId, startIndex, count);
                    break;
            }
            return result;
        }

        @Override
        public Object loadInBackground() {
            return loadData();
        }
    }
}
