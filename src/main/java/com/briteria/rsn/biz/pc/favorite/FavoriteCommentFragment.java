/*
 * Shows a single saved comment page in a list. onActivityCreated reads the comment url, board id
 * and post id from the fragment arguments and starts CommentLoader. If a local file named by the
 * url exists, the loader returns the page map stored in it. Otherwise it downloads the url, keeps
 * the first object of the "b" JSON array and writes it to that file. The callbacks close the
 * activity when nothing was loaded, and otherwise hand the map to CommentAdapter as a one-element
 * list.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.briteria.rsn.base.c.LoadMoreListFragment;
import com.briteria.rsn.biz.comment.CommentAdapter;
import com.briteria.util.file.FileUtil;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.data.MapUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteCommentFragment extends LoadMoreListFragment {
    private CommentAdapter adapter;
    private String commentUrl = null;
    private String boardId = null;
    private String postId = null;

    static class CommentLoader extends AsyncTaskLoader {
        private String boardId;
        private String postId;
        private String url;

        public CommentLoader(Context context, String url, String boardId, String postId) {
            super(context);
            this.url = url;
            this.boardId = boardId;
            this.postId = postId;
        }

        /**
         * Cache first: the url doubles as the file name for FileUtil, and a stored
         * CollectPayload's data is returned without any network access.
         */
        public Map loadComments() {
            String content;
            Map commentPage = null;
            if (FileUtil.exists(getContext(), url)) {
                CollectPayload store = (CollectPayload) FileUtil.readObject(getContext(), url);
                commentPage = store.getData();
                return commentPage;
            }
            // The formatted API address is not used; the stored comment url is fetched instead.
            String.format(SystemInfo.getUpdateUrl(getContext()) + "/api/json/post/load/%s/%s", new Object[]{boardId, postId});
            content = HttpUtil.get(getContext(), url);
            commentPage = null;
            try {
                // Takes element 0 of the top-level "b" array. A missing key, an empty array or an
                // unparsable body throws JSONException and leaves commentPage null.
                commentPage = MapUtils.fromJson(new JSONObject(content).getJSONArray("b").getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CollectPayload store2 = new CollectPayload();
            store2.setData(commentPage);
            // Only a successful parse is written to the file, so a failed download is attempted
            // again on the next load instead of being served from the cache.
            if (commentPage != null) FileUtil.writeObject(getContext(), store2, url);
            return commentPage;
        }

        public Object loadInBackground() {
            return loadComments();
        }

        /**
         * Resetting also cancels any running load through onStopLoading.
         */
        protected void onReset() {
            super.onReset();
            onStopLoading();
        }

        /**
         * This loader keeps no result, so every start forces a new background load from the file
         * or the network.
         */
        protected void onStartLoading() {
            forceLoad();
        }

        protected void onStopLoading() {
            cancelLoad();
        }
    }

    class FavoriteCommentCallbacks implements LoaderManager.LoaderCallbacks {
        FavoriteCommentFragment fragment;

        FavoriteCommentCallbacks(FavoriteCommentFragment fragment) {
            this.fragment = fragment;
        }

        public void onCommentsLoaded(Loader arg0, Map arg1) {
            // A null or empty page closes the hosting activity instead of showing an empty list.
            if (arg1 == null || arg1.size() < 1) {
                FavoriteCommentFragment.this.getActivity().finish();
                return;
            }

            // CommentAdapter takes a list, so the single page map is wrapped in a one-element
            // list.
            ArrayList list = new ArrayList();
            list.add(arg1);
            adapter = new CommentAdapter(FavoriteCommentFragment.this.getActivity(), list);
            setListAdapter(adapter);
        }

        public Loader onCreateLoader(int arg0, Bundle arg1) {
            return new CommentLoader(fragment.getActivity(), commentUrl, boardId, postId);
        }

        public void onLoadFinished(Loader arg0, Object arg1) {
            onCommentsLoaded(arg0, (Map) arg1);
        }

        public void onLoaderReset(Loader arg0) {
        }
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            commentUrl = arg.getString("comment_url");
            boardId = arg.getString("boardid");
            postId = arg.getString("postid");
        }
        // Without a url there is nothing to load, so the activity is closed.
        if (commentUrl == null) {
            getActivity().finish();
        }
        getActionBar().setTitle(2131493137);
        getActionBar().setShowBackDivider(true);
        // Loader id 200 must match the destroyLoader call in onPause.
        getLoaderManager().initLoader(200, null, new FavoriteCommentCallbacks(this));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoadMore();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Destroying the loader cancels any running load through the loader's onReset.
        getLoaderManager().destroyLoader(200);
    }
}
