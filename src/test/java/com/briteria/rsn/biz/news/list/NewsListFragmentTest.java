/*
 * Builds a News channel page inside a bare FragmentActivity through NewPageFactory and checks it
 * against the stub server and the local news_list table. Stored rows show at once, and a refresh
 * replaces them with the server's 20-row first page. Further pages come from the footer's more
 * button, or from scrolling when "scroll_load" is on. Tests cover the tag cell, thumbnails, read
 * marks, pull-to-refresh, offline and failure toasts, and the night theme. rows counts only the
 * wrapped adapter, so the header and footer never change the expected numbers.
 */
package com.briteria.rsn.biz.news.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.HeaderListAdapter;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.view.PullRefreshListView;
import com.briteria.rsn.biz.news.NewPageFactory;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.file.ImageFileUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A News channel page (NewsListFragment as built by NewPageFactory) against the stub server. */
public class NewsListFragmentTest extends AppTestSupport {
    private NewsListFragment fragment;
    private ActivityController<FragmentActivity> host;

    @Before
    public void loadByButton() {
        // With scroll loading off, paging happens only through more_button, so tests control when
        // the next page loads.
        MyPreferenceManager.writeBoolean(ctx, "scroll_load", false);
    }

    /** Opens tab index of the 10100 channel (1 = "10110", 2 = district "10120"). */
    private void open(int index) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // Index 1 is the "10110" column, and index 2 is the district column, which follows the
        // picked district code.
        Fragment f = new NewPageFactory(activity, "10100").getFragment(index);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // executePendingTransactions runs the commit at once, so the fragment has its view and
        // list when open returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment = (NewsListFragment) f;
    }

    private HeaderListAdapter adapter() {
        return (HeaderListAdapter) fragment.getListView().getAdapter();
    }

    private int rows() {
        HeaderListAdapter a = adapter();
        // The adapter may not be set yet; counting it as 0 rows lets waits poll from the start.
        return a == null ? 0 : a.getWrappedAdapter().getCount();
    }

    private String title(int position) {
        ListView list = fragment.getListView();
        return ((TextView) adapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    private void refreshed() throws Exception {
        // idle(600) runs the fragment's delayed work so the first refresh starts. The first page
        // holds 20 rows, so 20 marks its arrival.
        idle(600);
        waitFor(0, () -> rows() == 20);
    }

    private String tag(int position) {
        return ((TextView) adapter().getView(position, null, fragment.getListView()).findViewById(R.id.tag)).getText().toString();
    }

    /**
     * Writes a row into the news_list table of column "10110" through the content provider, as a
     * refresh would. lmodify drives the date tag.
     */
    private void store(String docId, String title, String lmodify) {
        ContentValues v = new ContentValues();
        v.put("news_col_id", "10110");
        v.put("news_doc_id", docId);
        v.put("news_title", title);
        v.put("news_digest", "摘要");
        v.put("lmodify", lmodify);
        ctx.getContentResolver().insert(BaseContentProvider.getUri("news_list"), v);
    }

    @Test
    public void showsStoredRowsAtOnce() throws Exception {
        // A row modified today is tagged "今天"; an older one shows its date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        store("stored-1", "已存的新闻", today);
        store("stored-2", "更早的新闻", "2020-01-02 08:00:00");
        open(1);
        // Both stored rows show before any server reply, newest first.
        waitFor(0, () -> rows() == 2);
        assertEquals("已存的新闻", title(0));
        assertEquals("今天", tag(0));
        assertEquals("2020-01-02", tag(1));
    }

    @Test
    public void refreshReplacesRowsFromServer() throws Exception {
        // The stored row is older than the server's rows, so seeing the server title at row 0
        // shows the refresh replaced the stored rows.
        store("stored-1", "已存的新闻", "2020-01-02 08:00:00");
        open(1);
        refreshed();
        assertTrue(title(0).startsWith("本市召开组织工作会议（1）"));
        // tag cell: date, video icon, label, special topic
        assertEquals("2024-05-20", tag(0));
        assertEquals("", tag(1));
        // The video row has an empty tag text and a left compound drawable.
        assertNotNull(((TextView) adapter().getView(1, null, fragment.getListView()).findViewById(R.id.tag)).getCompoundDrawables()[0]);
        assertEquals("独家", tag(2));
        assertEquals(ctx.getString(R.string.biz_news_list_spectial_tag), tag(3));
        final ImageView img = (ImageView) ((View) find(fragment.getListView(), title(0)).getParent())
                .findViewById(R.id.img);
        // The thumbnail is checked on the row found by its title text, so the loaded bitmap must
        // come from the server's 8-pixel image.
        waitFor(0, () -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 8);  // the server's 8x8 thumb
        assertTrue(adapter().isFooterVisible());
    }

    @Test
    public void noPicturesSettingDownloadsNoThumbnails() throws Exception {
        // "downpic" set to true turns on the "no pictures" setting, so thumbnails are never
        // downloaded.
        MyPreferenceManager.writeBoolean(ctx, "downpic", true);  // settings' "no pictures"
        open(1);
        refreshed();
        for (int i = 0; i < 50; i++) {  // time for the loads a thumbnail would take
            idle(0);
            Thread.sleep(20);
        }
        // File.list() returns null when the directory does not exist, so null means the image
        // cache was never created.
        assertNull(ImageFileUtil.getCacheDir(ctx).list());
    }

    @Test
    public void loadMoreFetchesTheNextPages() throws Exception {
        open(1);
        refreshed();
        for (int page = 2; page <= 5; page++) {
            // The server has 85 rows in pages of 20, so the totals run 40, 60, 80 and finally 85
            // for the short fifth page.
            final int want = Math.min(85, page * 20);
            adapter().getView(adapter().getCount() - 1, null, fragment.getListView())
                    .findViewById(R.id.more_button).performClick();
            waitFor(0, () -> rows() == want);
        }
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < rows(); i++) {
            titles.add(title(i));
        }
        // 85 distinct titles prove no page repeated rows from the one before.
        assertEquals(85, titles.size());
        // a further "more" brings nothing: the footer goes
        adapter().getView(adapter().getCount() - 1, null, fragment.getListView())
                .findViewById(R.id.more_button).performClick();
        // The extra more click returns nothing, so the list hides the footer.
        waitFor(0, () -> !adapter().isFooterVisible());
        for (int i = 0; i < 25; i++) {  // and stays away once the list has reloaded
            idle(0);
            Thread.sleep(20);
        }
        assertTrue(!adapter().isFooterVisible());
        assertEquals(85, rows());
    }

    @Test
    public void districtChannelUsesPickedDistrict() throws Exception {
        // The district channel reads its column from "DistrictNewSelectCode", so row 0 opens doc
        // 10124-1.
        MyPreferenceManager.writeString(ctx, "DistrictNewSelectCode", "10124");
        open(2);
        refreshed();
        ListView list = fragment.getListView();
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(ctx).getNextStartedActivity();
        assertTrue(String.valueOf(intent.getExtras()), String.valueOf(intent.getExtras()).contains("10124-1"));
    }

    @Test
    public void tapOpensArticleAndMarksItRead() throws Exception {
        AccountManager.saveAccount(ctx, "u1", "13800000000", "nick", "pw", false, false);
        open(1);
        refreshed();
        fragment.getListView().performItemClick(null, 0, 0);
        // a logged-in read is counted and goes into the usage history
        assertEquals(1, MyPreferenceManager.readInt(ctx, "TCOUNT", 0));
        assertEquals(1, Collections.frequency(column("user_recored", "click_id", null), "T_10110-1"));
        Intent intent = shadowOf(ctx).getNextStartedActivity();
        assertEquals(NewsPageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(String.valueOf(intent.getExtras()).contains("10110-1"));
        // The read mark is written asynchronously, so the test waits until the cursor's first row
        // shows "article_read_is_read" as "1" before checking the title colour.
        waitFor(0, () -> {
            Cursor c = ((CursorAdapter) adapter().getWrappedAdapter()).getCursor();
            return c.moveToFirst() && "1".equals(c.getString(c.getColumnIndex("article_read_is_read")));
        });
        int read = ctx.getResources().getColor(R.color.base_list_title_readed_color);
        assertEquals(read, ((TextView) adapter().getView(0, null, fragment.getListView()).findViewById(R.id.title)).getCurrentTextColor());
        // a special-topic row opens that topic's list
        fragment.getListView().performItemClick(null, 3, 3);
        Intent topic = shadowOf(ctx).getNextStartedActivity();
        assertEquals(SpecilaNewsListFragment.class.getName(), MyFragmentManager.getStartFragmentClass(topic));
        assertEquals("S_1", MyFragmentManager.getStartFragmentArgs(topic).getString("columnId"));
    }

    @Test
    public void refreshesAgainOnlyWhenDue() throws Exception {
        open(1);
        refreshed();
        // A row inserted after the refresh shows through the cursor, making 21.
        store("local-1", "本地的新闻", "2020-01-02 08:00:00");
        waitFor(0, () -> rows() == 21);
        host.pause().resume();  // shown again soon after: the rows stay
        // About two seconds of idling gives any refresh time to run; the rows stay at 21.
        for (int i = 0; i < 40; i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertEquals(21, rows());
        // Moving the saved load time 31 minutes back makes the next resume refresh. refreshed()
        // then passes only when the 21 rows become the server's 20.
        LoadTimeStore.saveLoadTime(ctx, "10110", new java.util.Date(System.currentTimeMillis() - 31 * 60000L));
        host.pause().resume();  // half an hour later: a refresh replaces them
        refreshed();
    }

    @Test
    public void scrollLoadSettingSwitchesLive() throws Exception {
        open(1);
        refreshed();
        View footer = adapter().getView(adapter().getCount() - 1, null, fragment.getListView());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.more_button).getVisibility());
        // The preference change takes effect without reopening: the footer shows more_loading
        // instead of the button.
        MyPreferenceManager.writeBoolean(ctx, "scroll_load", true);
        idle(0);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.more_loading).getVisibility());
        ListView list = fragment.getListView();
        // The list must be measured and laid out; otherwise scrollListBy has no rows on screen and
        // never reaches the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of 700 pixels pass all 20 rows of the first page, so reaching the end
            // loads the second page (40 rows).
            list.scrollListBy(700);  // scrolled to the end: the next page loads by itself
        }
        waitFor(0, () -> rows() == 40);
    }

    @Test
    public void pullDownRefreshesWithHeaderStates() throws Exception {
        open(1);
        refreshed();
        final PullRefreshListView pull = (PullRefreshListView) fragment.getView().findViewById(R.id.base_pull_list);
        TextView text = (TextView) pull.getHeaderView().findViewById(R.id.indicator_text);
        // The small moves show the "pull" text and a non-empty last refresh time. The 700-pixel
        // move passes the release point. Letting go starts the refresh.
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 60);
        touch(pull, MotionEvent.ACTION_MOVE, 70);
        assertEquals(ctx.getString(R.string.base_pull_list_pull), text.getText().toString());
        assertTrue(((TextView) pull.getHeaderView().findViewById(R.id.refresh_time)).getText().length() > 0);
        touch(pull, MotionEvent.ACTION_MOVE, 700);
        assertEquals(ctx.getString(R.string.base_pull_list_release), text.getText().toString());
        touch(pull, MotionEvent.ACTION_UP, 700);
        assertEquals(ctx.getString(R.string.base_pull_list_refreshing), text.getText().toString());
        // State 0 is reached when the refresh is done, and the list still holds one page of 20
        // rows.
        waitFor(0, () -> pull.getState() == 0);
        assertEquals(20, rows());
    }

    @Test
    public void offlineTapOnEmptyViewToastsThenRetries() throws Exception {
        // network(null) takes the device offline and returns the previous network, which is
        // restored below.
        NetworkInfo online = network(null);
        open(1);
        idle(600);
        View empty = fragment.getView().findViewById(android.R.id.empty);
        // While offline, tapping the empty view only shows net_err and loads nothing.
        empty.performClick();
        assertEquals(ctx.getString(R.string.net_err), toast());
        network(online);
        empty.performClick();
        waitFor(0, () -> rows() == 20);
    }

    @Test
    public void failedRefreshToasts() throws Exception {
        // With the server stopped, the first refresh fails and shows base_load_err instead of
        // rows.
        server.stop();
        open(1);
        idle(600);
        waitFor(0, () -> toast() != null);
        assertEquals(ctx.getString(R.string.base_load_err), toast());
    }

    @Test
    public void nightThemeRecoloursTheList() throws Exception {
        open(1);
        refreshed();
        // applyTheme recolours rows that are already shown; idle(0) runs the posted redraw before
        // the colour is checked.
        Theme.getInstance(ctx).applyTheme(ctx, Theme.NIGHT_THEME);
        idle(0);
        try {
            assertEquals(ctx.getResources().getColor(R.color.night_base_list_title_color),
                    ((TextView) adapter().getView(0, null, fragment.getListView()).findViewById(R.id.title)).getCurrentTextColor());
        } finally {
            // The finally block restores the default theme even when the assertion fails, so the
            // night theme cannot carry into later tests.
            Theme.getInstance(ctx).applyTheme(ctx, Theme.DEFAULT_THEME);
        }
    }
}
