package com.briteria.rsn.biz.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** A video column lists its first page, loads the next page each time, and plays a tapped video. */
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

    /** The TextView under root showing text, or null. */
    public static android.view.View find(android.view.View root, String text) {
        if (root instanceof android.widget.ListView) {  // lay out every row
            root.measure(480 | 1 << 30, 50000 | 1 << 30);
            root.layout(0, 0, 480, 50000);
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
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

        f.onListItemClick(f.getListView(), null, 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView v = (VideoView) player.findViewById(R.id.biz_video_play_view);
        assertEquals(server.baseUrl() + "/video/12_1_hd.mp4", shadowOf(v).getVideoURIString());
    }
}
