package com.briteria.rsn.biz.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.biz.newscache.SpecialListTest;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

import stubs.StubServer;

/** A video column lists its first page and loads the next page each time; the tab plays a video; the usage record. */
@RunWith(RobolectricTestRunner.class)
public class VideoColumnTest {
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

    /** Runs the main looper until done holds (background work goes on meanwhile). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The app from its launcher (stub server at server_url): the splash, then the main screen. */
    public static MainActivity launch(Context ctx) throws Exception {
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        final AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        SpecialListTest.waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
    }

    /** The TextView under root showing text, or null (every list row laid out). */
    public static View find(View root, String text) {
        if (root instanceof ListView) {
            root.measure(480 | 1 << 30, 50000 | 1 << 30);
            root.layout(0, 0, 480, 50000);
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void listsLoadsMoreAndPlays() throws Exception {
        Bundle args = new Bundle();
        args.putString("columnId", "12");
        args.putString("columnName", "视频");
        Intent intent = MyFragmentManager.getFragmentIntent(ctx, VideoFragment.class.getName(), "VideoFragment",
                args, null, BaseActivity.class);
        final Activity a = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        final View root = a.getWindow().getDecorView();
        waitFor(() -> find(root, "乡村振兴纪实") != null);  // item 4 of page 1
        assertNull(find(root, "安化黑茶产业发展"));

        final VideoFragment f = (VideoFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("VideoFragment");
        f.loadMore();
        waitFor(() -> find(root, "安化黑茶产业发展") != null);  // page 2
        f.loadMore();
        waitFor(() -> find(root, "红色故事会") != null);  // page 3, the last
    }

    /** Taps the list row showing text. */
    private static void tap(View root, String text) {
        View row = find(root, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    @Test
    public void tabPlaysAVideoAndTheUsageRecordReplaysIt() throws Exception {
        DBUtil.insert(ctx, new Date(0), "T_7", "基层党组织建设工作会议召开", null);  // read earlier
        MyPreferenceManager.writeLong(ctx, "tt", 90061000L);
        MyPreferenceManager.writeInt(ctx, "TCOUNT", 3);
        MainActivity main = launch(ctx);
        MainActivity.changeMenuItem("videos");
        final View videos = main.getSupportFragmentManager().findFragmentByTag("videos").getView();
        SpecialListTest.waitFor(() -> find(videos, "益阳新闻联播") != null && find(videos, "益阳新闻联播").isShown());
        tap(videos, "益阳新闻联播");
        Intent play = shadowOf(main).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView v = (VideoView) player.findViewById(R.id.biz_video_play_view);
        assertEquals(server.baseUrl() + "/video/12_1_hd.mp4", shadowOf(v).getVideoURIString());  // the HD one
        player.onBackPressed();
        assertTrue(player.isFinishing());

        MainActivity.changeMenuItem("userecord");
        View record = main.getSupportFragmentManager().findFragmentByTag("userecord").getView();
        assertEquals("1天1小时1分钟1秒", ((TextView) record.findViewById(R.id.atotaltime)).getText().toString());
        assertEquals("3", ((TextView) record.findViewById(R.id.tclicknum)).getText().toString());
        ListView list = (ListView) record.findViewById(R.id.clickrecordlist);
        assertEquals("益阳新闻联播", ((Map) list.getItemAtPosition(0)).get("click_name"));  // newest first
        tap(record, "基层党组织建设工作会议召开");
        assertEquals(NewsPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(record, "益阳新闻联播");
        play = shadowOf(main).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/video/12_1.mp4", MyFragmentManager.getStartFragmentArgs(play).getString("uri"));
    }
}
