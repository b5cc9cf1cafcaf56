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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    private Activity open(String columnId) {
        Bundle args = new Bundle();
        args.putString("columnId", columnId);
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
        List saved = NewsListUtil.loadList(ctx, "S_1");
        assertEquals("T5-11", ((java.util.Map) ((List) ((com.briteria.util.data.ResultData) saved.get(1)).value).get(0)).get("docid"));
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        final Activity a = open("0");
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "基层党建经验交流") != null);

        clickable(find(list, "市委召开常委会议")).performClick();
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsPageActivity.class.getName(), news.getComponent().getClassName());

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
