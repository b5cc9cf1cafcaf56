/*
 * Robolectric tests for the favourites screen, run against the test server that AppTestSupport
 * provides. The @Before step logs in, saves the account and seeds the local CollectRecordFactory
 * store with two type-1 article records and one type-3 comment record, so every test starts from
 * those three rows. Each test opens the screen, acts on its ListView, then reads the server's
 * favourite lists over plain HTTP through get. Loading and syncing finish off the test thread, so
 * every check on them polls with waitFor. Leaving the screen with the back key, or queueing an
 * operation, sends local changes; the pull that follows rewrites the local store.
 */
package com.briteria.rsn.biz.pc.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.biz.pc.sync.SyncManager;
import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Favourites: list, open, mode switch, delete, and the sync on leaving reaching the server. */
public class FavoriteTest extends AppTestSupport {
    @Before
    public void loggedInWithThreeFavourites() throws Exception {
        // The login reply's data is a map, and its "accountuid" becomes the saved account's id.
        // The sync checks later read the server lists under 10001, so they depend on this login
        // producing that uid.
        Map login = (Map) ResultUtils.getData(AccountManager.login(ctx, "13800000000", "123456", false, false));
        AccountManager.saveAccount(ctx, (String) login.get("accountuid"), "13800000000", "", "123456", false, false);
        CollectRecordFactory store = new CollectRecordFactory(ctx);
        store.insertRecord(doc("T5-3", "基层党建经验交流"));
        store.insertRecord(doc("T5-1", "市委召开常委会议"));
        // The comment record's url is the same post-load path that
        // savedCommentPageReadsTheSavedFloors passes as comment_url, so that page can find this
        // record. The comment tab shows docTitle, not title, and the server's post list is
        // expected to hold postId "p1".
        CollectRecord c = CollectRecordFactory.newRecord();
        c.type = 3;
        c.url = server.baseUrl() + "/api/json/post/load/b1/p1";
        c.boardId = "b1";
        c.postId = "p1";
        c.docTitle = "跟帖所在文章";
        c.title = "说得好";
        // commentBuild maps floor key "1" to a floor map whose "b" entry holds the text; these are
        // the saved floors the comment page reads back.
        Map floor = new HashMap();
        floor.put("b", "说得好");
        Map floors = new HashMap();
        floors.put("1", floor);
        c.commentBuild = floors;
        store.insertRecord(c);
    }

    /**
     * Builds an article record with only a docId, a title and a fixed summary and no url, so
     * opening it depends on the docId alone.
     */
    private static CollectRecord doc(String id, String title) {
        CollectRecord r = CollectRecordFactory.newRecord();
        r.type = 1;
        r.docId = id;
        r.title = title;
        r.desc = "摘要";
        return r;
    }

    /**
     * Reads the whole response body as one UTF-8 string; try-with-resources closes the stream even
     * when reading throws.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Opens the fragment on its own under the tag "FavoriteFragment" with no arguments;
     * fragment(a) looks it up by that same tag.
     */
    private static Activity favourites() {
        return screen(FavoriteFragment.class, "FavoriteFragment", null);
    }

    private static FavoriteFragment fragment(Activity a) {
        return (FavoriteFragment) ((BaseActivity) a).getSupportFragmentManager().findFragmentByTag("FavoriteFragment");
    }

    @Test
    public void listOpenSwitchDeleteAndSync() throws Exception {
        // from the launcher: the person centre's favourites item
        Activity a = openPlugin(launch(), R.drawable.biz_pc_go_favor);
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "市委召开常委会议") != null);
        assertEquals(3, fragment(a).getActionBar().getSpinnerView().getCount()); // news, comments, picture sets

        tapItem(list, "基层党建经验交流");
        // getNextStartedActivity takes the intent off the queue, so the later check at the comment
        // row sees only the start that tap causes.
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // long press and confirm removes the row
        int pos = list.getPositionForView(find(list, "市委召开常委会议"));
        // The long-click listener is called directly with a null view and the row position as id,
        // and the confirm dialog is whichever alert was shown last.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(list, "市委召开常委会议") == null);

        // the spinner's second title: comment favourites; a row opens the saved comment page
        fragment(a).clickActionBarButtons(100002, 1);
        waitFor(() -> find(list, "跟帖所在文章") != null);
        tapItem(list, "跟帖所在文章");
        Intent page = shadowOf(a).getNextStartedActivity();
        // The comment page is a fragment started through MyFragmentManager, so the intent names
        // its class rather than an activity.
        assertEquals(FavoriteCommentFragment.class.getName(), MyFragmentManager.getStartFragmentClass(page));

        // leaving syncs: the server holds the kept article and the comment, not the deleted one
        SyncManager.uploadUserList(ctx, "ap", "docs", java.util.Arrays.asList("10110-2|5")); // from another install
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Polling stops once the kept article reaches the server; only then is the deleted one
        // checked to be absent, in a single read.
        waitFor(() -> get("/nc/uc/fav/doc/10001.html").contains("T5-3"));
        String docs = get("/nc/uc/fav/doc/10001.html");
        assertFalse(docs.contains("T5-1"));
        assertTrue(get("/nc/uc/fav/post/10001.html").contains("p1"));
        // and the pull replaced the rows here with the server's list
        waitFor(() -> new CollectRecordFactory(ctx).query(1).size() == 2);
        // A fresh screen shows what the store now holds; the expected title differs from the
        // seeded one, so it comes from the server.
        ListView again = (ListView) favourites().findViewById(android.R.id.list);
        waitFor(() -> find(again, "基层党建工作经验交流（2）") != null);
    }

    @Test
    public void leavingWhenTheServerCannotBeReachedKeepsTheFavouritesHere() throws Exception {
        Activity a = favourites();
        waitFor(() -> find((ListView) a.findViewById(android.R.id.list), "市委召开常委会议") != null);
        // Nothing listens on port 1 of the loopback address, so every request made by the sync
        // fails.
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:1");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !LoadTimeStore.isExpired(ctx, "sync_comment_duration", 5));  // the sync is over
        // The failed sync leaves the seeded comment record in place, and a reopened screen still
        // lists the seeded article.
        assertEquals(1, new CollectRecordFactory(ctx).query(3).size());
        ListView again = (ListView) favourites().findViewById(android.R.id.list);
        waitFor(() -> find(again, "市委召开常委会议") != null);
    }

    @Test
    public void pictureSetsArriveByPullOpenTheirSetAndTheirRemovalReachesTheServer() throws Exception {
        // The map keys, including the spelling "picture_channle_id", are the fields the picture
        // favourites sync sends for a set.
        Map<String, Object> set = new HashMap<String, Object>(); // collected on another install
        set.put("picture_set_id", "S_5");
        set.put("picture_num", "8");
        set.put("picture_channle_id", "0001");
        set.put("title", "春日党建活动");
        set.put("picture_url", server.baseUrl() + "/remoteedu/topic/p1.png");
        set.put("create_at", "1");
        assertTrue(SyncManager.uploadMap(ctx, "ap", "imgs", set, true));
        Activity a = favourites();
        // Index 2 selects the third spinner entry, the picture sets, which fills only from the
        // pull.
        fragment(a).clickActionBarButtons(100002, 2);
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "春日党建活动") != null);
        tapItem(list, "春日党建活动");
        // Opening a set passes its picture_set_id as the fragment argument "columnId".
        assertEquals("S_5", MyFragmentManager.getStartFragmentArgs(shadowOf(a).getNextStartedActivity()).getString("columnId"));
        // The pulled set is the only row, so position 0 is that set.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View empty = a.findViewById(R.id.empty);
        // The empty view appears once the last row is removed.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick(); // the retry loads again, and its sync tells the server
        waitFor(() -> !get("/nc/uc/fav/img/10001.html").contains("S_5"));
    }

    @Test
    public void singleOperationQueueSendsAtOnce() throws Exception {
        // A single queued bundle goes to the server without waiting for more operations to batch.
        CollectSync.enqueueSync(ctx, CollectSync.createDocBundle("ap", "T5-9", "7"));
        waitFor(() -> get("/nc/uc/fav/doc/10001.html").contains("T5-9"));
    }

    @Test
    public void savedCommentPageReadsTheSavedFloors() throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("comment_url", server.baseUrl() + "/api/json/post/load/b1/p1");
        Activity a = screen(FavoriteCommentFragment.class, "FavoriteCommentFragment", args);
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // No started screen and no finishing activity show the page showed the floors instead of
        // leaving.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
