/*
 * Robolectric tests drive the topic-list fragment that the support class hosts with `screen`. One
 * test seeds a cache, then switches the `server_url` preference, to show that the cached copy
 * appears first and that a refresh replaces it and saves it. Other tests tap each row kind and
 * read the intent the host activity starts, so every click must be followed by its own
 * `getNextStartedActivity` check. The last checks a push-opened list: back returns to the main
 * screen.
 */
package com.briteria.rsn.biz.newscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The cached topic list: cache first, then the server; every row kind opens its page. */
public class SpecialListTest extends AppTestSupport {
    /**
     * Opens a column as an ordinary list, not one opened by a push.
     */
    private Activity open(String columnId) {
        return open(columnId, false);
    }

    /**
     * The fragment is hosted under the tag "SpecialFragment"; the refresh test looks the fragment
     * up by that tag to call `startRefresh`, so the two must match.
     */
    private Activity open(String columnId, boolean fromPush) {
        Bundle args = new Bundle();
        args.putString("columnId", columnId);
        args.putBoolean("from_push", fromPush);
        return screen(SpecilaNewsListFragment.class, "SpecialFragment", args);
    }

    /**
     * Text found by `find` usually sits on a child of the row, so this climbs parents until one
     * has a click listener. The loop has no other stop, so it must be given a view inside a
     * clickable row.
     */
    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void showsCacheThenRefreshesAndSaves() throws Exception {
        // The cached column is built with `parseColumn` and stored with `saveList` under "S_1"
        // before the screen opens, so the first rows can only come from this copy.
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
        // Both conditions are needed: the server title must appear and the cached title must
        // disappear, which proves the list was replaced rather than appended to.
        waitFor(() -> find(list, "专题一：理论学习") != null && find(list, "缓存标题") == null);
        final ImageView banner = (ImageView) a.findViewById(R.id.banner);  // the header's banner: the server's 8x8 image
        waitFor(() -> banner.getVisibility() == View.VISIBLE && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 8);
        // Reads the saved copy back. Element 1 of `loadList` is a `ResultData` whose value is a
        // list of maps, and its first doc must now be "T5-11". The check is polled because the
        // save runs in the background.
        waitFor(() -> "T5-11".equals(((java.util.Map) ((List) ((com.briteria.util.data.ResultData)
                NewsListUtil.loadList(ctx, "S_1").get(1)).value).get(0)).get("docid")));  // saved in the background
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        // Saving an account first makes the reader logged in, which the "TCOUNT" check after the
        // first click depends on.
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

        // A photoset row opens another instance of this same fragment. The target column, "S_5",
        // is read back through the `MyFragmentManager` helpers.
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
        // The special row is found by scanning the visible children for the divider view together
        // with a click listener. If several match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.special_divier_line) != null && row.hasOnClickListeners()) {
                special = row;
            }
        }
        assertNotNull(special);
        special.performClick();
        assertEquals("S_5", MyFragmentManager.getStartFragmentArgs(shadowOf(a).getNextStartedActivity()).getString("columnId"));

        click(a, R.id.header_img);
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Six opens above leave only four click ids in "user_recored", in click order, so not
        // every open is recorded.
        assertEquals(java.util.Arrays.asList("T_T5-1", "T_T5-1", "T_T5-3", "V_V51"), column("user_recored", "click_id", "click_id"));
        // the video row's player plays the HD address
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.biz_video_play_view)).getVideoURIString().endsWith("/topic/v1hd.mp4"));
    }

    @Test
    public void backFromAListOpenedByAPushReturnsToTheMainScreen() throws Exception {
        // Two unread messages are seeded; opening the list with `from_push` true must reset the
        // count to 0.
        MyPreferenceManager.writeInt(ctx, "pref_pc_msg_count", 2);
        final Activity a = open("S_6", true);
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "优秀共产党员事迹") != null);
        assertEquals(0, MyPreferenceManager.readInt(ctx, "pref_pc_msg_count", 0));
        back(a);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back from a push-opened list starts `MainActivity` with `FLAG_ACTIVITY_CLEAR_TOP` and
        // finishes this screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void headerPhotosetOpensTheSet() throws Exception {
        // Here the header of column "S_5" is a photoset, so tapping the header image opens the set
        // list with that same column id rather than a news page.
        final Activity a = open("S_5");
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "学习园地：党章学习") != null);
        click(a, R.id.header_img);
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals("S_5", MyFragmentManager.getStartFragmentArgs(set).getString("columnId"));
    }
}
