package com.briteria.rsn.biz.newscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StubServer;

/** The cached topic list: cache first, then the server; every row kind opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SpecialListTest {
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private Activity open(String columnId) {
        return open(columnId, false);
    }

    private Activity open(String columnId, boolean fromPush) {
        Bundle args = new Bundle();
        args.putString("columnId", columnId);
        args.putBoolean("from_push", fromPush);
        Intent intent = MyFragmentManager.getFragmentIntent(ctx, SpecilaNewsListFragment.class.getName(),
                "SpecialFragment", args, null, BaseActivity.class);
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    /** The visible row (or sub-view) showing text, laid out in the list. */
    public static View find(View root, String text) {
        if (root instanceof ListView && root.getHeight() < 20000) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 20000);
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void showsCacheThenRefreshesAndSaves() throws Exception {
        String cached = "{\"S_1\":{\"type\":\"banner\",\"topics\":[{\"tname\":\"旧\",\"type\":\"news\","
                + "\"docs\":[{\"docid\":\"C1\",\"title\":\"缓存标题\",\"ptime\":\"2024-01-01 00:00\"}]}]}}";
        NewsListUtil.saveList(ctx, NewsListUtil.parseColumn(ctx, cached, "S_1"), "S_1");
        // server unreachable at first: the cached copy shows
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl() + "/down");
        final Activity a = open("S_1");
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "缓存标题") != null);
        // pull to refresh with the server up: the server's list replaces it and is cached
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        ((SpecilaNewsListFragment) ((BaseActivity) a).getSupportFragmentManager().findFragmentByTag("SpecialFragment")).startRefresh();
        waitFor(() -> find(list, "专题一：理论学习") != null && find(list, "缓存标题") == null);
        final ImageView banner = (ImageView) a.findViewById(R.id.banner);  // the header's banner: the server's 8x8 image
        waitFor(() -> banner.getVisibility() == View.VISIBLE && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 8);
        waitFor(() -> "T5-11".equals(((java.util.Map) ((List) ((com.briteria.util.data.ResultData)
                NewsListUtil.loadList(ctx, "S_1").get(1)).value).get(0)).get("docid")));  // saved in the background
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        AccountManager.saveAccount(ctx, "u1", "13800000000", "nick", "pw", false, false);
        final Activity a = open("0");
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "基层党建经验交流") != null);
        for (String shown : new String[] {"要闻聚焦", "今日要闻", "图集"}) {
            assertNotNull(shown, find(list, shown));  // header title and group titles
        }
        assertEquals("专题", ((TextView) a.findViewById(R.id.header_tag)).getText().toString());
        assertEquals("本周重点工作一览。", ((TextView) a.findViewById(R.id.header_intro)).getText().toString().trim());

        clickable(find(list, "市委召开常委会议")).performClick();
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsPageActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(1, MyPreferenceManager.readInt(ctx, "TCOUNT", 0));  // a logged-in read counts

        clickable(find(list, "基层党建经验交流")).performClick();
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        clickable(find(list, "春日党建活动")).performClick();
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(SpecilaNewsListFragment.class.getName(), MyFragmentManager.getStartFragmentClass(set));
        assertEquals("S_5", MyFragmentManager.getStartFragmentArgs(set).getString("columnId"));

        clickable(find(list, "党课视频第一讲")).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(MyFragmentManager.getStartFragmentArgs(video).getString("uri").endsWith("/remoteedu/topic/v1.mp4"));

        // special row (banner only) and the header image
        View special = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.special_divier_line) != null && row.hasOnClickListeners()) {
                special = row;
            }
        }
        assertNotNull(special);
        special.performClick();
        assertEquals("S_5", MyFragmentManager.getStartFragmentArgs(shadowOf(a).getNextStartedActivity()).getString("columnId"));

        a.findViewById(R.id.header_img).performClick();
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(java.util.Arrays.asList("T_T5-1", "T_T5-1", "T_T5-3", "V_V51"), history());
        // the video row's player plays the HD address
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.biz_video_play_view)).getVideoURIString().endsWith("/topic/v1hd.mp4"));
    }

    private List<String> history() {
        List<String> ids = new java.util.ArrayList<String>();
        android.database.Cursor c = ctx.getContentResolver().query(BaseContentProvider.getUri("user_recored"),
                null, null, null, "click_id");
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("click_id")));
        }
        c.close();
        return ids;
    }

    @Test
    public void backFromAListOpenedByAPushReturnsToTheMainScreen() throws Exception {
        MyPreferenceManager.writeInt(ctx, "pref_pc_msg_count", 2);
        final Activity a = open("S_6", true);
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "优秀共产党员事迹") != null);
        assertEquals(0, MyPreferenceManager.readInt(ctx, "pref_pc_msg_count", 0));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void headerPhotosetOpensTheSet() throws Exception {
        final Activity a = open("S_5");
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "学习园地：党章学习") != null);
        a.findViewById(R.id.header_img).performClick();
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals("S_5", MyFragmentManager.getStartFragmentArgs(set).getString("columnId"));
    }
}
