package com.briteria.rsn.biz.news.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.HeaderListAdapter;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.view.PullRefreshListView;
import com.briteria.rsn.biz.news.NewPageFactory;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.theme.Theme;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** A News channel page (NewsListFragment as built by NewPageFactory) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {
    private StubServer server;
    private Context ctx;
    private NewsListFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        MyPreferenceManager.writeBoolean(ctx, "scroll_load", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens tab index of the 10100 channel (1 = "10110", 2 = district "10120"). */
    private void open(int index) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment f = new NewPageFactory(activity, "10100").getFragment(index);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment = (NewsListFragment) f;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private HeaderListAdapter adapter() {
        return (HeaderListAdapter) fragment.getListView().getAdapter();
    }

    private int rows() {
        HeaderListAdapter a = adapter();
        return a == null ? 0 : a.getWrappedAdapter().getCount();
    }

    private String title(int position) {
        ListView list = fragment.getListView();
        return ((TextView) adapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    private void refreshed() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rows() == 20);
    }

    private void store(String docId, String title) {
        ContentValues v = new ContentValues();
        v.put("news_col_id", "10110");
        v.put("news_doc_id", docId);
        v.put("news_title", title);
        v.put("news_digest", "摘要");
        v.put("lmodify", "2020-01-02 08:00:00");
        ctx.getContentResolver().insert(BaseContentProvider.getUri("news_list"), v);
    }

    @Test
    public void showsStoredRowsAtOnce() throws Exception {
        store("stored-1", "已存的新闻");
        open(1);
        waitFor(() -> rows() == 1);
        assertEquals("已存的新闻", title(0));
    }

    @Test
    public void refreshReplacesRowsFromServer() throws Exception {
        store("stored-1", "已存的新闻");
        open(1);
        refreshed();
        assertTrue(title(0).startsWith("本市召开组织工作会议（1）"));
        assertTrue(adapter().isFooterVisible());
    }

    @Test
    public void loadMoreFetchesTheNextPages() throws Exception {
        open(1);
        refreshed();
        for (int page = 2; page <= 5; page++) {
            final int want = Math.min(85, page * 20);
            adapter().getView(adapter().getCount() - 1, null, fragment.getListView())
                    .findViewById(R.id.more_button).performClick();
            waitFor(() -> rows() == want);
        }
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < rows(); i++) {
            titles.add(title(i));
        }
        assertEquals(85, titles.size());
        // a further "more" brings nothing: the footer goes
        adapter().getView(adapter().getCount() - 1, null, fragment.getListView())
                .findViewById(R.id.more_button).performClick();
        waitFor(() -> !adapter().isFooterVisible());
        assertEquals(85, rows());
    }

    @Test
    public void districtChannelUsesPickedDistrict() throws Exception {
        MyPreferenceManager.writeString(ctx, "DistrictNewSelectCode", "10124");
        open(2);
        refreshed();
        ListView list = fragment.getListView();
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(intent.getExtras()), String.valueOf(intent.getExtras()).contains("10124-1"));
    }

    @Test
    public void tapOpensArticleAndMarksItRead() throws Exception {
        open(1);
        refreshed();
        fragment.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsPageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(String.valueOf(intent.getExtras()).contains("10110-1"));
        waitFor(() -> {
            Cursor c = ((CursorAdapter) adapter().getWrappedAdapter()).getCursor();
            return c.moveToFirst() && "1".equals(c.getString(c.getColumnIndex("article_read_is_read")));
        });
        int read = ctx.getResources().getColor(R.color.base_list_title_readed_color);
        assertEquals(read, ((TextView) adapter().getView(0, null, fragment.getListView()).findViewById(R.id.title)).getCurrentTextColor());
        // a special-topic row opens that topic's list
        fragment.getListView().performItemClick(null, 3, 3);
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(topic.getExtras()), String.valueOf(topic.getExtras()).contains("S10110"));
    }

    @Test
    public void pullDownRefreshesWithHeaderStates() throws Exception {
        open(1);
        refreshed();
        final PullRefreshListView pull = (PullRefreshListView) fragment.getView().findViewById(R.id.base_pull_list);
        TextView text = (TextView) pull.getHeaderView().findViewById(R.id.indicator_text);
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 60);
        touch(pull, MotionEvent.ACTION_MOVE, 70);
        assertEquals(ctx.getString(R.string.base_pull_list_pull), text.getText().toString());
        assertTrue(((TextView) pull.getHeaderView().findViewById(R.id.refresh_time)).getText().length() > 0);
        touch(pull, MotionEvent.ACTION_MOVE, 700);
        assertEquals(ctx.getString(R.string.base_pull_list_release), text.getText().toString());
        touch(pull, MotionEvent.ACTION_UP, 700);
        assertEquals(ctx.getString(R.string.base_pull_list_refreshing), text.getText().toString());
        waitFor(() -> pull.getState() == 0);
        assertEquals(20, rows());
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    private String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }

    @Test
    public void offlineTapOnEmptyViewToastsThenRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View empty = fragment.getView().findViewById(android.R.id.empty);
        empty.performClick();
        assertEquals(ctx.getString(R.string.net_err), lastToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        empty.performClick();
        waitFor(() -> rows() == 20);
    }

    @Test
    public void failedRefreshToasts() throws Exception {
        server.stop();
        open(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ctx.getString(R.string.base_load_err), lastToast());
    }

    @Test
    public void nightThemeRecoloursTheList() throws Exception {
        open(1);
        refreshed();
        Theme.getInstance(ctx).applyTheme(ctx, Theme.NIGHT_THEME);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertEquals(ctx.getResources().getColor(R.color.night_base_list_title_color),
                    ((TextView) adapter().getView(0, null, fragment.getListView()).findViewById(R.id.title)).getCurrentTextColor());
        } finally {
            Theme.getInstance(ctx).applyTheme(ctx, Theme.DEFAULT_THEME);
        }
    }
}
