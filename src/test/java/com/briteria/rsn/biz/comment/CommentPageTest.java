/*
 * Runs the comment list page inside the article activity under Robolectric against the stub
 * server. It covers the hot and latest sections, folded floors, replying, the per-comment toolbar,
 * paging, and the bridge calls the article web page makes. open stores the activity and the
 * CommentListFragment in fields that the helpers and assertions read afterwards. A building is a
 * map keyed by floor numbers written as strings: last picks its newest floor, op wraps it the way
 * onOperation takes it, and pos and tap find its row by object identity.
 */
package com.briteria.rsn.biz.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.base.view.FloorsView;
import com.briteria.rsn.biz.e.a.CommentListFragment;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.news.detailpage.NewsPageFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The comment page (CommentListFragment in NewsPageActivity) against the stub server. */
public class CommentPageTest extends AppTestSupport {
    /**
     * Set by open, or directly by the article test; page is null until one of them runs.
     */
    private NewsPageActivity activity;
    private CommentListFragment page;

    /** Opens the comments-only page of doc and waits for its sections. */
    private ListView open(String doc) throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // before it is looked up by tag.
        activity = Robolectric.buildActivity(NewsPageActivity.class,
                NewsPageActivity.createCommentIntent(ctx, "3g_bbs", doc, null, "标题")).setup().get();
        // "news_comment" is the tag the activity gives the comment fragment; the article test
        // looks it up by the same tag after switching pages.
        page = (CommentListFragment) activity.getSupportFragmentManager().findFragmentByTag("news_comment");
        final ListView list = page.getListView();
        // Rows arrive asynchronously. Eight buildings is past the three hot ones, so callers see
        // both sections.
        waitFor(() -> maps(list).size() >= 8);
        return list;
    }

    /**
     * Matches by reference, not equals, so item must be the very map the adapter holds. There is
     * no bound, so an item that is not in the adapter never ends the loop normally.
     */
    private static int pos(ListView list, Object item) {
        int i = 0;
        while (list.getAdapter().getItem(i) != item) {
            i++;
        }
        return i;
    }

    /** Calls a method of the page's bridge object, as the page script does. */
    private static Object js(Object news, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included. The first one with a
        // matching name is called, so overloads are not told apart. invoke unboxes arguments, so a
        // boxed 1002 fits an int parameter.
        for (java.lang.reflect.Method m : news.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(news, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The floor count doubles as the key of the newest floor: a building with floors "1" to "4"
     * has count 4, so get("4") is returned.
     */
    private static Map last(Map build) {
        return (Map) build.get(String.valueOf(CommentApi.getFloorCount(build)));
    }

    /**
     * onOperation reads the building from "commentBuild" and the floor to act on from "floor";
     * here that is always the newest floor.
     */
    private static Map op(Map build) {
        Map data = new HashMap();
        data.put("commentBuild", build);
        data.put("floor", CommentApi.getFloorCount(build));
        return data;
    }

    @Test
    public void listsHotThenLatestWithFoldedFloors() throws Exception {
        ListView list = open("10110-1");
        List<Map> builds = maps(list);
        // This is the "f" field of the newest floor of the first hot building.
        assertEquals("北京市网友", MapUtils.getString(last(builds.get(0)), "f"));
        // Three hot buildings plus six latest ones, so index 3 + 1 is the second building of the
        // latest section.
        assertEquals(3 + 6, builds.size());
        Map folded = builds.get(3 + 1);
        // A folded building carries "NON" = "5" until its hidden floors are loaded.
        assertEquals("5", folded.get("NON"));
        View row = list.getAdapter().getView(pos(list, folded), null, list);
        FloorsView floors = (FloorsView) row.findViewById(R.id.sub_floors);
        // While folded, the row draws only four floor views.
        assertEquals(4, floors.getChildCount());
        ViewGroup fourth = (ViewGroup) floors.getChildAt(3);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.floor_num)).getText().toString());
        // Clicking the third floor's hide_floor_content loads the hidden floors. The wait passes
        // once "NON" is gone from the map and it holds five entries.
        floors.getChildAt(2).findViewById(R.id.hide_floor_content).performClick();
        waitFor(() -> folded.get("NON") == null && folded.size() == 5);
    }

    @Test
    public void replyShowsAtOnceAndIsInTheNextLoad() throws Exception {
        ListView list = open("10110-1");
        View reply = page.getView().findViewById(R.id.comment_reply);
        EditText edit = (EditText) reply.findViewById(R.id.reply_edit);
        edit.setText("新的跟贴");
        // The post shows before any refresh: the list grows from 9 to 10, and the new building
        // becomes index 3, the head of the latest section.
        reply.findViewById(R.id.reply_send).performClick();
        waitFor(() -> maps(list).size() == 10 && "新的跟贴".equals(last(maps(list).get(3)).get("b")));
        // a reply to a floor quotes it; Back first closes the input
        page.onOperation(R.id.reply, op(maps(list).get(0)));
        assertTrue(edit.hasFocus());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(edit.hasFocus());
        edit.setText("回复一楼");
        reply.findViewById(R.id.reply_send).performClick();
        // The refresh below is meaningful only after CommentEventBus holds no pending posts for
        // the doc.
        waitFor(() -> CommentEventBus.loadFakeComments(ctx, "10110-1").isEmpty());
        page.onPullRefresh(null); // the next load has both posts from the server
        // After the server reload there are 11 buildings. The reply to floor one is newest at
        // index 3, and its floor "1" quotes the hot building's text. The first post moves to index
        // 4.
        waitFor(() -> maps(list).size() == 11 && "回复一楼".equals(last(maps(list).get(3)).get("b")));
        assertEquals("会议开得好，很受鼓舞。", ((Map) maps(list).get(3).get("1")).get("b"));
        assertEquals("新的跟贴", last(maps(list).get(4)).get("b"));
    }

    @Test
    public void supportCopyShareAndCollect() throws Exception {
        ListView list = open("10110-1");
        Map build = maps(list).get(0);
        String pi = MapUtils.getString(last(build), "pi");
        // Support opens a popup with the addone view and sends the vote. The wait reloads the
        // floors by pi until the server's "v" reads 6.
        tap(list, build).findViewById(R.id.support).performClick();
        assertNotNull(shadowOf(ctx).getLatestPopupWindow().getContentView().findViewById(R.id.addone));
        waitFor(() -> "6".equals(last((Map) ResultUtils.getData(CommentApi.loadFloors(ctx, "3g_bbs", pi))).get("v")));
        page.onOperation(R.id.copy, op(build));
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the text of the newest floor on the clipboard.
        assertEquals("会议开得好，很受鼓舞。", clip.getText().toString());
        page.onOperation(R.id.share, op(build));
        // Share starts a chooser; the ACTION_SEND intent is nested in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        page.onOperation(R.id.collect, op(build));
        // A collected comment is stored with type 3, keyed by its load URL, which is built from
        // the server base URL, the board and pi. findId returns -1 when no record matches.
        CollectRecord record = CollectRecordFactory.newRecord();
        record.url = server.baseUrl() + "/api/json/post/load/3g_bbs/" + pi;
        record.type = 3;
        assertTrue(new CollectRecordFactory(ctx).findId(record) != -1);
        // Once the comment is collected, the toolbar offers cancel_collect in place of collect.
        tap(list, build).findViewById(R.id.cancel_collect).performClick();
        assertEquals(-1, new CollectRecordFactory(ctx).findId(record));
    }

    /** Taps the row of build; returns the comment toolbar it opens. */
    private View tap(ListView list, Map build) {
        // A list position becomes a child index by subtracting the first visible position. When
        // the row is not laid out (null), a fresh adapter view stands in, so the click works
        // without layout.
        int p = pos(list, build);
        View row = list.getChildAt(p - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(p, null, list), p, p);
        return shadowOf(ctx).getLatestPopupWindow().getContentView();
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        // Ten extra posts fill the latest section's first page of ten. loadMore then adds the six
        // fixture buildings, giving 3 + 16.
        for (int i = 0; i < 10; i++) {
            assertTrue(ResultUtils.isSuccess(CommentApi.postDiscuss(ctx, "3g_bbs", "10110-1", null, "第" + i, "")));
        }
        ListView list = open("10110-1");
        waitFor(() -> maps(list).size() == 3 + 10);
        page.loadMore();
        waitFor(() -> maps(list).size() == 3 + 16);
        // Counting distinct pi values proves the second page repeats nothing from the first: 16
        // rows give 16 ids.
        java.util.Set<Object> ids = new java.util.HashSet<Object>();
        for (Map build : maps(list).subList(3, 19)) {
            ids.add(last(build).get("pi"));
        }
        assertEquals(16, ids.size());
    }

    @Test
    public void articleHotCommentsAndCommentButton() throws Exception {
        activity = Robolectric.buildActivity(NewsPageActivity.class,
                NewsPageActivity.createNewsIntent(ctx, "10110-1", "T1", "要闻", null, "6", "")).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        Object news = shadowOf(web).getJavascriptInterface("news");
        // startCommentTask loads the hot comments, then calls javascript:getHotBody('3'). The page
        // then pulls each building by index through getHotCommentBuilding.
        js(news, "startCommentTask", 1002);
        waitFor(() -> "javascript:getHotBody('3')".equals(shadowOf(web).getLastLoadedUrl()));
        String hot = (String) js(news, "getHotCommentBuilding", 0);
        assertTrue(hot, hot.contains("会议开得好"));
        js(news, "startWholeCommentTask", "1"); // a whole thread by its page key
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getWholeCommentBuildingData("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("会议开得好"));
        // the reply bar under the article, posting under the login name
        AccountManager.saveAccount(ctx, "10001", "13800000000", "", "", false, false);
        View bar = activity.findViewById(R.id.reply_container);
        ((EditText) bar.findViewById(R.id.reply_edit)).setText("文章下的跟贴");
        bar.findViewById(R.id.reply_send).performClick();
        waitFor(() -> CommentEventBus.loadFakeComments(ctx, "10110-1").isEmpty());
        NewsPageFragment article = (NewsPageFragment) activity.getSupportFragmentManager().findFragmentByTag("news_detail");
        // Action button 1 of the article bar switches the activity to the comment fragment.
        article.getActionBar().getActionButton(1).performClick();
        page = (CommentListFragment) activity.getSupportFragmentManager().findFragmentByTag("news_comment");
        waitFor(() -> maps(page.getListView()).size() == 10);
        assertEquals("文章下的跟贴", last(maps(page.getListView()).get(3)).get("b"));
        assertEquals("13800000000", last(maps(page.getListView()).get(3)).get("f"));
        // Back from the comments returns to the article rather than closing the activity.
        activity.onBackPressed();
        assertTrue(article.isVisible());
        js(news, "goMoreTie"); // the page's "more comments"
        waitFor(() -> page.isVisible());
    }
}
