/*
 * Shows one board post above its comments, built on CommentListFragment, which supplies the list,
 * boardId and docId. onViewCreated adds the post header and wires the reply bar. onActivityCreated
 * places the comment count in the host's action bar and starts PostTask, which fills the header
 * and the count once the post arrives. onDestroyView clears header and countView, and PostTask
 * checks header to learn that the view is gone. Each reply starts a MailTask that sends it and
 * shows a toast with the outcome.
 */
package com.briteria.rsn.biz.post.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.comment.CommentApi;
import com.briteria.rsn.biz.e.a.CommentListFragment;
import com.briteria.rsn.biz.news.detailpage.NewsDetailParser;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Map;

/**
 * One board post (arguments boardid, docid, doctitle): the post's content above its comments, its
 * comment count in action button 1 of the host's action bar (the fragment it sits in, else its
 * own), and a reply bar whose messages go to the mailbox (CommentApi.postMailboxMessage).
 */
public class PostDetailFragment extends CommentListFragment {
    /**
     * Null before onViewCreated and after onDestroyView; PostTask uses that to skip a view that no
     * longer exists.
     */
    private View header;
    private TextView countView;

    public Actionbar getHostActionBar() {
        // Only a parent that is an ActionBarFragment counts as host; with no such parent the
        // fragment uses its own bar.
        Fragment host = getParentFragment();
        return host instanceof ActionBarFragment ? ((ActionBarFragment) host).getActionBar() : getActionBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof ActionBarFragment) {
            // The own bar is hidden whenever the host's is used, so only one bar shows.
            getActionBar().getView().setVisibility(View.GONE);  // the host's bar serves
        }
        header = LayoutInflater.from(getActivity()).inflate(R.layout.biz_post_detail_header, getListView(), false);
        // The header is added as part of the list, and isSelectable false keeps taps on it from
        // acting as item clicks.
        getListView().addHeaderView(header, null, false);
        final EditText input = (EditText) view.findViewById(R.id.reply_edit);
        input.setHint(R.string.biz_post_mailbox_hint);
        view.findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed and blank input sends nothing; the field is cleared before
                // the task starts, so a second tap does not send the same text again.
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    input.setText("");
                    // boardId and docId are passed in now, so the task keeps these values whatever
                    // happens to the fragment later.
                    new MailTask(getActivity(), boardId, docId, text).execute();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Actionbar bar = getHostActionBar();
        // The count view is built for the host's bar and placed in its action slot 1.
        View count = Actionbar.createToolBar(bar, R.layout.biz_post_detail_count);
        bar.addActionButton(1, count);
        countView = (TextView) count.findViewById(R.id.bbs_comment_count);
        // PostTask starts only after countView is set, because onPostExecute writes to it.
        new PostTask(this).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views tells a PostTask that finishes later that there is nothing left to
        // fill.
        header = null;
        countView = null;
    }

    /** Loads the post (title, body, reply count) and shows it when the view is still there. */
    static class PostTask extends AsyncTask<Object, Object, Map> {
        /**
         * The task holds the fragment until it finishes, reading docId, header and countView
         * through it.
         */
        private final PostDetailFragment owner;
        private final Context context;

        PostTask(PostDetailFragment owner) {
            this.owner = owner;
            // The application context is taken at construction, because by onPostExecute the
            // fragment may no longer have an activity.
            this.context = owner.getActivity().getApplicationContext();
        }

        @Override
        protected Map doInBackground(Object... params) {
            // Runs on a background thread; NewsDetailParser.loadDetail returns the post's fields
            // as a map.
            return NewsDetailParser.loadDetail(context, owner.docId, "full");
        }

        @Override
        protected void onPostExecute(Map post) {
            // A null header means the view was destroyed; an empty map means no post came back; in
            // both cases nothing is shown.
            if (owner.header == null || post.isEmpty()) {
                return;
            }
            ((TextView) owner.header.findViewById(R.id.title)).setText((String) post.get("title"));
            String body = (String) post.get("body");
            ((TextView) owner.header.findViewById(R.id.summary)).setText(body == null ? "" : Html.fromHtml(body));
            String count = (String) post.get("replyCount");
            // A missing replyCount shows as "0".
            owner.countView.setText(context.getString(R.string.biz_news_list_reply_tag, count == null ? "0" : count));
        }
    }

    /** Sends one message to the mailbox and says whether it arrived. */
    static class MailTask extends AsyncTask<Object, Object, Map> {
        private final Context context;
        private final String boardId, docId, text;

        MailTask(Context context, String boardId, String docId, String text) {
            // Only the application context is kept, so a task still running does not hold the
            // activity.
            this.context = context.getApplicationContext();
            this.boardId = boardId;
            this.docId = docId;
            this.text = text;
        }

        @Override
        protected Map doInBackground(Object... params) {
            // The account comes from preferences, "" when none is stored.
            return CommentApi.postMailboxMessage(context, boardId, docId, null, text,
                    MyPreferenceManager.readString(context, "account", ""));
        }

        @Override
        protected void onPostExecute(Map result) {
            // The toast uses the application context, so it still shows after the fragment is
            // gone.
            MyToast.getToast(context, ResultUtils.isSuccess(result) ? R.string.biz_post_mailbox_sent
                    : R.string.biz_post_mailbox_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
