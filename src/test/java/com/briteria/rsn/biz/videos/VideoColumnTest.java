/*
 * Covers the video feature at three points. A video column fragment is shown alone: it lists page
 * one, and each loadMore call brings the next page up to the third. The videos tab of the main
 * screen is scrolled to its last row repeatedly until every page has loaded and the footer row is
 * gone. A video is played from the tab and the usage-record tab is checked. The record, seeded
 * through preferences and DBUtil, shows the totals. Tapping its entries opens the news page again
 * or replays the video.
 */
package com.briteria.rsn.biz.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.datasync.DBUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.Map;

/** A video column lists its first page and loads the next page each time; the tab plays a video; the usage record counts and replays it. */
public class VideoColumnTest extends AppTestSupport {
    @Test
    public void listsLoadsMoreAndPlays() throws Exception {
        // The column is chosen through fragment arguments: column id "12", which also appears in
        // the video file names the server returns.
        Bundle args = new Bundle();
        args.putString("columnId", "12");
        args.putString("columnName", "视频");
        final BaseActivity a = screen(VideoFragment.class, "VideoFragment", args);
        final View root = a.getWindow().getDecorView();
        waitFor(0, () -> find(root, "乡村振兴纪实") != null);  // item 4 of page 1
        // Before any loadMore, the second page's title must be absent, so the next wait shows that
        // loadMore really fetched it.
        assertNull(find(root, "安化黑茶产业发展"));

        final VideoFragment f = (VideoFragment) a.getSupportFragmentManager().findFragmentByTag("VideoFragment");
        f.loadMore();
        waitFor(0, () -> find(root, "安化黑茶产业发展") != null);  // page 2
        f.loadMore();
        waitFor(0, () -> find(root, "红色故事会") != null);  // page 3, the last
    }

    @Test
    public void tabLoadsAColumnToItsEndAndTheFooterGoes() throws Exception {
        MainActivity main = launch();
        MainActivity.changeMenuItem("videos");
        final View videos = main.getSupportFragmentManager().findFragmentByTag("videos").getView();
        waitFor(() -> find(videos, "益阳新闻联播") != null);
        View row = find(videos, "益阳新闻联播");
        // The loop climbs from the title's view through its parents until it reaches the ListView
        // that holds the rows.
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        final ListView list = (ListView) row;
        // Each poll selects the last row, which triggers the next page load. Pages 2 and 3 add
        // rows, and a fourth request returns nothing, which ends loading.
        waitFor(() -> {  // scrolled to the end each time: pages 2 and 3, then page 4 brings none
            list.setSelection(list.getCount() - 1);
            // The adapter count includes footer rows, so a count of exactly 12 means all 12 videos
            // are listed and the footer has been removed.
            return find(list, "红色故事会") != null && list.getAdapter().getCount() == 12;  // 12 videos, no footer
        });
    }

    @Test
    public void tabPlaysAVideoAndTheUsageRecordReplaysIt() throws Exception {
        // A news item read at time 0 gives the record an older entry that should open the news
        // page.
        DBUtil.insert(ctx, new Date(0), "T_7", "基层党组织建设工作会议召开", null);  // read earlier
        // tt holds the total time in milliseconds. 90061000 ms is 90061 s, which is 86400 + 3600 +
        // 60 + 1, shown as 1 day 1 hour 1 minute 1 second.
        MyPreferenceManager.writeLong(ctx, "tt", 90061000L);
        // TCOUNT is the click count the record shows. It is still 3 after the video is played.
        MyPreferenceManager.writeInt(ctx, "TCOUNT", 3);
        MainActivity main = launch();
        MainActivity.changeMenuItem("videos");
        final View videos = main.getSupportFragmentManager().findFragmentByTag("videos").getView();
        waitFor(() -> find(videos, "益阳新闻联播") != null && find(videos, "益阳新闻联播").isShown());
        tapItem(videos, "益阳新闻联播");
        Intent play = shadowOf(main).getNextStartedActivity();
        ActivityController<VideoPlayActivity> played = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        Activity player = played.get();
        VideoView v = (VideoView) player.findViewById(R.id.biz_video_play_view);
        // Playing from the tab uses the HD file, with the _hd suffix.
        assertEquals(server.baseUrl() + "/video/12_1_hd.mp4", shadowOf(v).getVideoURIString());  // the HD one
        // Five seconds pass on the clock while the video plays. This is the 5 s the record shows
        // as video time.
        idle(5000);  // 5 s of play
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The player is paused after back is pressed, before the record tab is opened and its
        // video time is read.
        played.pause();

        MainActivity.changeMenuItem("userecord");
        View record = main.getSupportFragmentManager().findFragmentByTag("userecord").getView();
        assertEquals("1天1小时1分钟1秒", ((TextView) record.findViewById(R.id.atotaltime)).getText().toString());
        assertEquals("3", ((TextView) record.findViewById(R.id.tclicknum)).getText().toString());
        assertEquals("0天0小时0分钟5秒", ((TextView) record.findViewById(R.id.vtotaltime)).getText().toString());
        ListView list = (ListView) record.findViewById(R.id.clickrecordlist);
        // The item just played is first in the list, ahead of the entry dated 0.
        assertEquals("益阳新闻联播", ((Map) list.getItemAtPosition(0)).get("click_name"));  // newest first
        tapItem(record, "基层党组织建设工作会议召开");
        assertEquals(NewsPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapItem(record, "益阳新闻联播");
        play = shadowOf(main).getNextStartedActivity();
        // A replay from the record carries the plain file, without the _hd suffix, in the "uri"
        // argument of the start-fragment intent.
        assertEquals(server.baseUrl() + "/video/12_1.mp4", MyFragmentManager.getStartFragmentArgs(play).getString("uri"));
    }
}
