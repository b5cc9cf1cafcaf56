/*
 * Builds the reply bar inside a given container and turns a send tap into a local comment plus a
 * background post. bind sets the board and document, and replyTo can choose a thread to quote.
 * onClick builds a new build map: copies of the quoted floors renumbered from 1, then the new
 * floor. It hands that map to CommentEventBus and starts PostTask, which removes it again and
 * toasts the outcome. Hosts forward back presses through handleKeyDown.
 */
package com.briteria.rsn.biz.comment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.briteria.rsn.R;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.FragmentActivity;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply bar put into a container: an input and a send button. Sending posts the comment
 * (CommentApi.postDiscuss, under the logged-in account if any), shows it at once as a local
 * comment (CommentEventBus) and, after replyTo, quotes the chosen floor chain.
 */
public class CommentReplyView implements View.OnClickListener {
    /**
     * Application context, so a running PostTask holds no activity.
     */
    private final Context context;
    private final ViewGroup container;
    private final EditText input;
    private final View send;
    private String boardId;
    private String docId;
    /**
     * Set by setReplyEnabled; isAvailable also needs a bound board and document.
     */
    private boolean enabled = true;
    private boolean autoHide = true;
    /**
     * The thread chosen by replyTo, used by the next send and then cleared.
     */
    private Map replyBuild;

    public CommentReplyView(FragmentActivity activity, ViewGroup container) {
        this.context = activity.getApplicationContext();
        this.container = container;
        // Inflated with attachToRoot false and then added explicitly, so the bar becomes the
        // container's last child.
        View bar = LayoutInflater.from(activity).inflate(R.layout.biz_tie_reply_bar, container, false);
        container.addView(bar);
        input = (EditText) bar.findViewById(R.id.reply_edit);
        send = bar.findViewById(R.id.reply_send);
        send.setOnClickListener(this);
    }

    public void bind(String boardId, String docId) {
        this.boardId = boardId;
        this.docId = docId;
    }

    /** With auto hide the input closes after each send. */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void setReplyEnabled(boolean enabled) {
        this.enabled = enabled;
        input.setEnabled(enabled);
        send.setEnabled(enabled);
    }

    public boolean isAvailable() {
        return enabled && !TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(docId);
    }

    public boolean isShowing() {
        // Reads the container's visibility; hide only drops the keyboard and focus, it never
        // changes visibility.
        return container.getVisibility() == View.VISIBLE;
    }

    public boolean isInputFocused() {
        return input.hasFocus();
    }

    /** Quotes the given floors ("1".."n", the last one replied to) in the next send. */
    public void replyTo(Map replyBuild) {
        this.replyBuild = replyBuild;
        // The hint names the author ("f") of the highest-numbered floor; with floors "1", "2", "3"
        // that is floor "3".
        Map floor = (Map) MapUtils.get(replyBuild, String.valueOf(maxFloor(replyBuild)));
        input.setHint(context.getString(R.string.biz_tie_reply_to, MapUtils.getString(floor, "f")));
        input.requestFocus();
    }

    /** Closes the input (keyboard and focus); the bar stays. */
    public void hide() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back closes the input only while it has focus; otherwise false lets the host handle the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInputFocused()) {
            hide();
            return true;
        }
        return false;
    }

    public void applyTheme(Theme theme) {
        theme.setBackgroundColor(container, R.color.base_main_bg_color);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        // Whitespace-only text, or a send before bind, is ignored with no feedback.
        if (!isAvailable() || text.length() == 0) {
            return;
        }
        // An empty account means no login: the floor shows the anonymous name and the post goes
        // out with an empty account.
        String account = MyPreferenceManager.readString(context, "account", "");
        Map quote = replyBuild;
        List<String> keys = new ArrayList<String>();
        // Only numeric keys count as floors; other keys of the quoted build are left out.
        for (Object key : quote == null ? Collections.emptySet() : quote.keySet()) {
            if (TextUtils.isDigitsOnly((String) key)) {
                keys.add((String) key);
            }
        }
        // Sorts by number, not by text: "1", "2", "10" keep that order, where a text sort would
        // put "10" before "2".
        Collections.sort(keys, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.valueOf(a).compareTo(Integer.valueOf(b));
            }
        });
        Map build = new HashMap();
        for (int i = 0; i < keys.size(); i++) {
            // Shallow copies renumbered from 1. Quoting floors "2" and "5" gives "1" = copy of 2
            // and "2" = copy of 5.
            build.put(String.valueOf(i + 1), new HashMap((Map) quote.get(keys.get(i))));
        }
        // The post quotes the post id ("pi") of the highest quoted floor; with no quote it is
        // null.
        String quoteId = keys.isEmpty() ? null : MapUtils.getString((Map) quote.get(keys.get(keys.size() - 1)), "pi");
        Map floor = new HashMap();
        floor.put("f", TextUtils.isEmpty(account) ? context.getString(R.string.biz_tie_anonymous) : account);
        floor.put("b", text);
        // Local clock time formatted as yyyy-MM-dd HH:mm:ss.
        floor.put("t", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        floor.put("v", "0");
        floor.put("fake_timestamp", String.valueOf(System.currentTimeMillis()));
        // The new floor takes the next number: "3" after two quoted floors, "1" with none.
        build.put(String.valueOf(keys.size() + 1), floor);
        // The comment goes to the bus before the network call, so listeners show it at once.
        CommentEventBus.postFakeComment(docId, build);
        new PostTask(context, boardId, docId, quoteId, text, account, build).execute();
        input.setText("");
        input.setHint(R.string.biz_tie_reply_hint);
        // A quote applies to one send only; the next send is a plain comment unless replyTo is
        // called again.
        replyBuild = null;
        if (autoHide) {
            hide();
        }
    }

    /**
     * Returns the largest numeric key, or 0 when the build has none.
     */
    private static int maxFloor(Map build) {
        int max = 0;
        for (Object key : build.keySet()) {
            if (TextUtils.isDigitsOnly((String) key)) {
                max = Math.max(max, Integer.parseInt((String) key));
            }
        }
        return max;
    }

    /**
     * A static nested class, so the task keeps no reference to the view.
     */
    static class PostTask extends AsyncTask<Object, Object, Map> {
        private final Context context;
        private final String boardId, docId, quoteId, text, account;
        private final Map build;

        PostTask(Context context, String boardId, String docId, String quoteId, String text, String account, Map build) {
            this.context = context;
            this.boardId = boardId;
            this.docId = docId;
            this.quoteId = quoteId;
            this.text = text;
            this.account = account;
            this.build = build;
        }

        @Override
        protected Map doInBackground(Object... params) {
            return CommentApi.postDiscuss(context, boardId, docId, quoteId, text, account);
        }

        @Override
        protected void onPostExecute(Map result) {
            // Runs on the main thread whether the post succeeded or not, so the local copy always
            // leaves the pending list and the toast reports the outcome.
            CommentEventBus.removeFakeComment(docId, build);
            MyToast.getToast(context, ResultUtils.isSuccess(result) ? R.string.biz_tie_reply_success
                    : R.string.biz_tie_reply_failed, 0).show();
        }
    }
}
