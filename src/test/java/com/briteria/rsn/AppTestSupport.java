/*
 * A base class for Robolectric tests of the app. Before each test it starts a StubServer, points
 * the "server_url" preference at it, and clears static caches left by an earlier test. After each
 * test it waits for background loads to finish. Its static helpers drive screens as a person
 * would. Each wait moves the main looper's clock forward, so delayed posts and results reach the
 * UI thread. Launches go from the splash activity to MainActivity, and plugin screens open through
 * the person centre's entries.
 */
package com.briteria.rsn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.cache.CacheManager;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.HttpManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.StubServer;

/**
 * What the app's tests share: a stub server for each test with "server_url" pointing at it, the start from
 * the launcher, waits, and finding, tapping and reading views as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * A new Application for each test. It is the context that preferences, HttpManager and the
     * tests' database queries use.
     */
    protected final Application ctx = RuntimeEnvironment.getApplication();
    protected StubServer server;

    @Before
    public void startStubServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests never clash over a fixed one.
        server = StubServer.start(0);
        // SystemInfo.getUpdateUrl reads this key, so every server URL the app builds now points at
        // this test's stub.
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        Field manager = HttpManager.class.getDeclaredField("sInstance");  // one an earlier test made keeps that test's app
        manager.setAccessible(true);
        manager.set(null, null);
        Field cache = CacheManager.class.getDeclaredField("sCacheRoot");  // an earlier test's cache holds that test's articles
        cache.setAccessible(true);
        cache.set(null, null);
        // Has to run after sCacheRoot is cleared, so the cache root is made again for this test's
        // app.
        CacheManager.init(ctx);  // as this test's app start does
    }

    @After
    public void stopStubServer() throws Exception {
        // Stopping the server first makes requests still in flight fail quickly instead of waiting
        // for their timeouts.
        server.stop();
        // loads still running now fail fast: they end in this test, not in the next one (whose screens they'd touch)
        Field loaders = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        loaders.setAccessible(true);
        for (int round = 0; round < 3; round++) {  // the results delivered may start loads of their own
            for (Object pool : new Object[] {AsyncTask.THREAD_POOL_EXECUTOR, loaders.get(null)}) {
                ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
                // Each pool gets at most 200 rounds of 10 ms, about 2 s, to finish its running and
                // queued work.
                for (int i = 0; i < 200 && (p.getActiveCount() > 0 || !p.getQueue().isEmpty()); i++) {
                    Thread.sleep(10);
                }
            }
            // Runs what the finished tasks posted to the main looper, which delivers their results
            // to the UI.
            idle(0);
        }
    }

    /** Runs the main looper, its clock moving 100 ms a round, until done holds (at least 20 s real time). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(100, done);
    }

    /** As waitFor, the clock moving step ms a round (0: held, only what is due runs). */
    public static void waitFor(long step, Callable<Boolean> done) throws Exception {
        // 800 rounds with a 25 ms sleep each give at least 20 s of real time. With a step of 100
        // ms, the looper's clock moves up to 80 s.
        for (int i = 0; i < 800; i++) {
            idle(step);
            // The check runs after the looper has run, so it sees the results that round
            // delivered.
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper with its clock moved on ms. */
    public static void idle(long ms) {
        // Runs every message due within the next ms. With 0, only messages already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app from its launcher (told data use is fine): the splash, then the main screen it opens. */
    public static MainActivity launch() throws Exception {
        // Marks the data-use reminder as accepted, so the launch is not held up by a prompt.
        MyPreferenceManager.writeBoolean(RuntimeEnvironment.getApplication(), "flowremind", true);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Waits until the splash activity has asked to start its next screen, however long its
        // delay is.
        waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
        // The intent the splash started becomes MainActivity's launch intent, so extras are passed
        // on.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
    }

    /** The screen the activity started last, built and shown. */
    public static Activity next(Activity from) throws Exception {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component, so whatever activity was started gets
        // built.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** A screen hosting the fragment under tag, as the app opens one. */
    public static BaseActivity screen(Class<?> fragment, String tag, Bundle args) {
        // Goes through MyFragmentManager's intent, the same path the app uses to host a fragment
        // in BaseActivity.
        return Robolectric.buildActivity(BaseActivity.class, MyFragmentManager.getFragmentIntent(
                RuntimeEnvironment.getApplication(), fragment.getName(), tag, args, null, BaseActivity.class)).setup().get();
    }

    /** Taps the person centre's entry with this icon: a plugin row or a box of the grid above them. */
    public static void tapIcon(Activity main, int icon) {
        // The plugin rows are searched first, then the grid boxes.
        for (int id : new int[] {R.id.biz_pc_main_plugin_list, R.id.biz_pc_main_info_other}) {
            AdapterView<?> list = (AdapterView<?>) main.findViewById(id);
            for (int i = 0; i < list.getCount(); i++) {
                Map row = (Map) list.getItemAtPosition(i);
                // Rows are maps. The icon is the value under "_icon" or "infothericon", compared
                // as an Integer.
                if (Integer.valueOf(icon).equals(row.get("_icon")) || Integer.valueOf(icon).equals(row.get("infothericon"))) {
                    // Performs the click without a view, which is enough to fire the item-click
                    // listener.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // No entry with this icon in either adapter view fails the test.
        throw new AssertionError("no entry " + icon);
    }

    /** The screen the person centre's entry with this icon opens. */
    public static Activity openPlugin(Activity main, int icon) throws Exception {
        tapIcon(main, icon);
        return next(main);
    }

    /** The TextView under root showing text, or null; a list is laid out (again) tall enough for all its rows. */
    public static View find(View root, String text) {
        // Lays the list out 480 px wide and 50000 px tall, so every row gets a view that the
        // search can reach.
        if (root instanceof ListView && (root.getHeight() < 50000 || root.isLayoutRequested())) {
            // Measuring is done again when a layout is pending, so rows added after the last
            // layout appear.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 50000);
        }
        // Needs an exact match with the whole shown text. A part of the text does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth first, in child order, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps the row of the list or grid under root that shows text; returns the row. */
    public static View tapItem(View root, String text) {
        View row = find(root, text);
        // Climbs from the TextView up to the row that is a direct child of the AdapterView.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // getPositionForView maps the row view to its adapter position. The row's id goes with the
        // click, as in a real tap.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        return row;
    }

    /** The items of the list that are rows of data (maps), section titles and the like left out. */
    public static List<Map> maps(AdapterView<?> list) {
        List<Map> out = new ArrayList<Map>();
        // An AdapterView with no adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Map) {
                out.add((Map) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /** The text of the latest MyToast (shown in its own view), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads the text from the toast's own layout, the R.id.toasttext view, not from a standard
        // toast message.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toasttext)).getText().toString();
    }

    public static void waitForToast(String text) throws Exception {
        // Repeats until the latest toast shows exactly this text.
        waitFor(() -> text.equals(toast()));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Replaces the field's text in place, as typing does. */
    public static void type(Activity a, int id, String text) {
        android.text.Editable e = ((EditText) a.findViewById(id)).getText();
        // Changes the field's existing text, so its text watchers run as they would when a person
        // types.
        e.replace(0, e.length(), text);
    }

    /** The Back key pressed and let go. */
    public static void back(Activity a) {
        // Both the key press and its release are sent, because some handlers act only on the
        // release.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger event at height y of the view. */
    public static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // The event is placed at x 100, with one pointer and no meta keys. Down and event time are
        // the same moment.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    /** Makes info the active network (null: none); returns the one active before. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before the change, so a test can put the old network back.
        NetworkInfo before = cm.getActiveNetworkInfo();
        // With null, NetworkUtil.isNetworkAvailable reports false.
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** One column of a table's rows, in the order given (null: as stored). */
    public static List<String> column(String table, String column, String order) {
        List<String> values = new ArrayList<String>();
        // Goes through the app's content provider, so the query sees what the app stored.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BaseContentProvider.getUri(table),
                null, null, null, order);
        while (c.moveToNext()) {
            // Each value is read as a string, and SQLite converts numbers to text.
            values.add(c.getString(c.getColumnIndex(column)));
        }
        c.close();
        return values;
    }
}
