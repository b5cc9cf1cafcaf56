/*
 * Covers the main screen as the launcher opens it. The splash screen seeds the menu tables and
 * hands over to MainActivity. The side menu's tiles switch tabs, and the highlight follows
 * whichever way the tab changes. The tests also cover rotation, the back key's stages before exit,
 * the menu key and action-bar buttons, and paging through the menu. Boxes can be reordered,
 * deleted and added back through the "+" screen. setUp leaves every test on a freshly started main
 * screen. The helpers read the database tables by tag, find a menu cell, tap a view, and report
 * the fragment showing in the content area.
 */
package com.briteria.rsn.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.DropdownSpinner;
import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.base.view.menu.BasicCellView;
import com.briteria.rsn.base.view.menu.MenuItem;
import com.briteria.rsn.base.view.menu.Win8MenuView;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.pc.main.PersonCenterMainFragment;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The start from the launcher, the side menu, its tabs and the keys of the main screen. */
public class MainScreenTest extends AppTestSupport {
    /**
     * Keeps the activity's controller so tests can drive its lifecycle.
     */
    private ActivityController<MainActivity> main;
    /**
     * The left menu view, read once the main screen is set up.
     */
    private Win8MenuView menu;

    @Before
    public void setUp() throws Exception {
        // The "flowremind" flag is set before the app starts.
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        // the launcher: splash, background start-up (menu seeding), then the main screen
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        // The splash screen fills menu_list in the background. The test waits for those rows
        // before advancing the clock.
        waitFor(0, () -> !rows("menu_list").isEmpty());
        // Four seconds on the clock let the splash screen start the main screen and finish itself.
        idle(4000);
        Intent next = shadowOf(ad.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ad.get().isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        menu = (Win8MenuView) main.get().findViewById(R.id.slide_left);
        // A short idle lets the menu and the first tab settle before tests look at them.
        idle(300);
    }

    /**
     * Lists the "tag" column of a table in row order, so tests can compare the seeded and edited
     * menus.
     */
    private static List<String> rows(String table) {
        return column(table, "tag", null);
    }

    /**
     * Finds the grid child whose view tag matches. A missing tag fails the test with an
     * AssertionError that names the tag, rather than returning null.
     */
    private BasicCellView cell(String tag) {
        ViewGroup grid = (ViewGroup) menu.getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tag.equals(grid.getChildAt(i).getTag())) {
                return (BasicCellView) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no box " + tag);
    }

    /**
     * Sends a down event and an up event 50 ms apart at (5, 5) in the view's own coordinates, then
     * lets 300 ms pass for the click to take effect.
     */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
    }

    /**
     * The initial result is whatever findFragmentById returns. Any non-detached fragment in the
     * content container overrides it, and the last such one in the list wins.
     */
    private Fragment shown() {
        Fragment f = main.get().getSupportFragmentManager().findFragmentById(R.id.slide_content);
        for (Fragment c : main.get().getSupportFragmentManager().getFragments()) {
            if (c != null && c.getId() == R.id.slide_content && !c.isDetached()) {
                f = c;
            }
        }
        return f;
    }

    /**
     * The 100 ms idle gives the back press time to take effect before the next check.
     */
    private void back() {
        back(main.get());
        idle(100);
    }

    @Test
    public void launcherOpensMainScreenWithSeededMenu() {
        // The seeded menu has 15 rows in menu_list and 3 in more_menu_list.
        assertEquals(15, rows("menu_list").size());
        assertEquals(3, rows("more_menu_list").size());
        // The menu shows 15 boxes plus the "+" box, which comes last at index 15.
        assertEquals(16, menu.mBoxes.size());
        assertEquals("addmenu", menu.mBoxes.get(15).getTag());
        assertEquals("home", shown().getTag());
        assertEquals(4, ((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(cell("home").isSelected());
    }

    @Test
    public void boxTapSwitchesTabAndHighlightFollowsBothWays() {
        main.get().toggleLeftPane();
        tap(cell("videos"));
        assertEquals("videos", shown().getTag());
        assertTrue(cell("videos").isSelected());
        assertFalse(cell("home").isSelected());
        // The tab is changed without tapping the menu, which shows that the highlight also follows
        // tab changes made in code.
        MainActivity.changeMenuItem("specials");
        assertEquals("specials", menu.getCurrentBox());
        assertTrue(cell("specials").isSelected());
    }

    @Test
    public void turningThePhoneKeepsTheTabOnNewsAndTopicTabs() {
        for (String tag : new String[] {"home", "specials", "communist"}) {
            MainActivity.changeMenuItem(tag);
            idle(300);
            Configuration turned = new Configuration(main.get().getResources().getConfiguration());
            // Landscape and portrait are swapped, so each round really changes the orientation,
            // whichever one the device started in.
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            // The configuration change recreates the activity, and visible() attaches its window
            // again before the checks.
            main.configurationChange(turned).visible();
            idle(300);
            assertEquals(tag, shown().getTag());
            // A pager child must exist after the change, which shows the pages were rebuilt and
            // not just kept as a tag.
            assertNotNull(tag, ((ViewPager) shown().getView().findViewById(R.id.pager)).getChildAt(0));
        }
    }

    @Test
    public void backHidesPaneThenGoesHomeThenExitsOnSecondPress() {
        MySlidingDrawer drawer = (MySlidingDrawer) main.get().findViewById(R.id.slide_container);
        MainActivity.changeMenuItem("vote");
        main.get().toggleLeftPane();
        idle(1000);
        back();
        idle(1000);
        assertFalse(drawer.isShowLeftPane());
        assertEquals("vote", shown().getTag());
        back();
        assertEquals("home", shown().getTag());
        assertTrue(cell("home").isSelected());
        // Logging in and setting tt to 5 s prepare the exit to add this session's time to the
        // stored total.
        AccountManager.saveAccount(ctx, "u1", "13800000000", "nick", "pw", false, false);
        MyPreferenceManager.writeLong(ctx, "tt", 5000L);
        // a minute in the app since the splash wrote "lt"
        MyPreferenceManager.writeLong(ctx, "lt", MyPreferenceManager.readLong(ctx, "lt", 0L) - 60000L);
        // The first back on the home tab only shows the exit prompt as a toast, and the activity
        // stays open.
        back();
        assertEquals(ctx.getString(R.string.exit_tips), toast());
        assertFalse(main.get().isFinishing());
        back();
        assertTrue(main.get().isFinishing());
        long tt = MyPreferenceManager.readLong(ctx, "tt", 0L);
        // tt must be at least 5000 + 60000 = 65000 ms. It must stay below 5000 + 3600000, which
        // allows for extra time up to an hour.
        assertTrue(String.valueOf(tt), tt >= 65000L && tt < 3665000L);  // 5 s before plus the minute
        List<Intent> sent = shadowOf(ctx).getBroadcastIntents();
        // The exit sends a broadcast whose last intent carries "exist" as its message.
        assertEquals("exist", sent.get(sent.size() - 1).getStringExtra("message"));
    }

    @Test
    public void exitLoggedOutClearsUsageTotalsAndBackAfterTwoSecondsAsksAgain() {
        MyPreferenceManager.writeLong(ctx, "tt", 5000L);
        back();
        // Waiting 2.1 s lets the first press expire, so the next press asks again instead of
        // exiting.
        idle(2100);
        back();
        assertFalse(main.get().isFinishing());
        back();
        assertTrue(main.get().isFinishing());
        // Without a login, the exit resets tt to 0. The default of -1 proves that the value was
        // written and not just missing.
        assertEquals(0L, MyPreferenceManager.readLong(ctx, "tt", -1L));
    }

    @Test
    public void everyMenuTabOpensItsPages() {
        String[] tags = {"videos", "person", "specials", "communist", "cadre", "home"};
        // Each number is the page count expected for the tag at the same index.
        int[] pages = {13, 2, 3, 2, 5, 4};
        for (int i = 0; i < tags.length; i++) {
            MainActivity.changeMenuItem(tags[i]);
            idle(300);
            ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.pager);
            assertEquals(tags[i], pages[i], pager.getAdapter().getCount());
            assertNotNull(tags[i], pager.getChildAt(0));
        }
        for (MenuItem box : menu.mBoxes) {  // every box of the menu opens its tab
            String tag = box.getTag();
            // The "+" box opens another screen instead of a tab, so it is skipped.
            if (!"addmenu".equals(tag)) {
                MainActivity.changeMenuItem(tag);
                idle(300);
                assertEquals(tag, shown().getTag());
                assertNotNull(tag, shown().getView());
            }
        }
    }

    @Test
    public void tabsShowTheirListsAndTheSpinnerFollowsThePager() throws Exception {
        String[][] want = {{"specials", "专题一：理论学习"}, {"communist", "优秀共产党员事迹"},
            {"person", "人物访谈：扎根基层"}, {"home", "市委召开常委会议"}};
        // An unread count of 1 should show the dot on the first action button of every tab listed
        // here.
        MyPreferenceManager.writeInt(ctx, "pref_pc_msg_count", 1);  // unread messages: these tabs show the dot
        for (final String[] w : want) {
            MainActivity.changeMenuItem(w[0]);
            assertEquals(w[0], View.VISIBLE, unreadDot().getVisibility());
            waitFor(() -> find(shown().getView(), w[1]) != null);
        }
        MainActivity.changeMenuItem("person");  // its second column, its own list
        ((ViewPager) shown().getView().findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> find(shown().getView(), "典型事迹：洪水中的坚守") != null);
        MyPreferenceManager.writeInt(ctx, "pref_pc_msg_count", 0);
        MainActivity.changeMenuItem("specials");
        // Setting the count to 0 hides the dot with GONE, which also frees its layout space.
        assertEquals(View.GONE, unreadDot().getVisibility());
        MainActivity.changeMenuItem("home");
        ActionBarFragment news = (ActionBarFragment) shown();
        ViewPager pager = (ViewPager) news.getView().findViewById(R.id.pager);
        DropdownSpinner spinner = news.getActionBar().getSpinnerView();
        // Choosing item 1 in the spinner moves the pager to page 1.
        spinner.selectItem(1, true);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> find(shown().getView(), "本市召开组织工作会议（1）") != null);
        // Moving the pager also works the other way: the spinner text changes to match page 3.
        pager.setCurrentItem(3);
        assertEquals("国内新闻", spinner.getText().toString());
    }

    /**
     * The dot is the view with id "tag" inside the action bar's first action button.
     */
    private View unreadDot() {
        return ((ActionBarFragment) shown()).getActionBar().getActionButton(0).findViewById(R.id.tag);
    }

    @Test
    public void menuKeyAndActionBarButtonsToggleThePanes() {
        MySlidingDrawer drawer = (MySlidingDrawer) main.get().findViewById(R.id.slide_container);
        // The right pane holds the person centre fragment, which is the pane the menu key opens.
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.slide_right) instanceof PersonCenterMainFragment);
        // The key goes through as a full down-and-up pair, because a single down event may not
        // trigger the toggle.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle(1000);
        assertTrue(drawer.isShowRightPane());
        back();
        idle(1000);
        assertFalse(drawer.isShowRightPane());
        for (String tag : new String[] {"home", "videos", "person", "vote", "specials", "deptemail", "userecord", "communist"}) {
            MainActivity.changeMenuItem(tag);  // each tab's bar: back icon opens the menu, person icon the right pane
            idle(300);
            Actionbar bar = ((ActionBarFragment) shown()).getActionBar();
            bar.getView().findViewById(R.id.base_action_bar_back).performClick();
            idle(1000);
            assertTrue(tag, drawer.isShowLeftPane());
            back();
            idle(1000);
            // Some tabs have no first action button. For those, only the back icon is checked.
            if (bar.getActionButton(0) != null) {
                bar.getActionButton(0).performClick();
                idle(1000);
                assertTrue(tag, drawer.isShowRightPane());
                back();
                idle(1000);
            }
        }
    }

    @Test
    public void menuPagesScroll() {
        main.get().toggleLeftPane();
        idle(1000);
        ViewGroup grid = (ViewGroup) menu.getChildAt(0);
        TextView number = (TextView) menu.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The finger moves up in steps of 150 px from y 600 to y 150, which scrolls the grid
        // towards its second page.
        int[] ys = {600, 450, 300, 150};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
        }
        idle(1000);
        grid.computeScroll();  // what the next frame does
        // A scroll equal to the grid's height means the grid is on its second page, and the
        // indicator reads "2/2".
        assertEquals(grid.getHeight(), grid.getScrollY());
        assertEquals("2/2", number.getText().toString());
        // a short quick flick down closes the menu
        t = SystemClock.uptimeMillis();
        // A downward move of 40 px in 20 ms is the short, quick flick that closes the menu.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 330, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 340, 0));
        idle(1000);
        assertFalse(((MySlidingDrawer) main.get().findViewById(R.id.slide_container)).isShowLeftPane());
    }

    @Test
    public void mainrecordAfterLoginShowsUsageRecordOnReturn() {
        main.pause().stop();
        // The flag is set while the activity is stopped, so the restart is what acts on it.
        MyPreferenceManager.writeBoolean(ctx, "mainrecord", true);
        main.restart().start().resume();
        idle(300);
        assertEquals("userecord", shown().getTag());
        assertEquals("userecord", menu.getCurrentBox());
        // The flag is read with a default of true, so false proves it was cleared, not deleted.
        assertFalse(MyPreferenceManager.readBoolean(ctx, "mainrecord", true));
    }

    @Test
    public void plusBoxListsHiddenEntriesAndTapAddsTheBoxBack() {
        tap(cell("addmenu"));
        Intent more = shadowOf(main.get()).getNextStartedActivity();
        BaseActivity moreScreen = Robolectric.buildActivity(BaseActivity.class, more).setup().get();
        idle(300);
        ListView list = (ListView) moreScreen.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Measuring and laying out the list at 480 x 2000 creates the row views that getChildAt
        // needs for the clicks.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        int trade = rows("more_menu_list").indexOf("trade");
        list.performItemClick(list.getChildAt(trade), trade, list.getAdapter().getItemId(trade));
        // The same row is clicked twice, and the count below proves that "trade" is added only
        // once.
        list.performItemClick(list.getChildAt(trade), trade, list.getAdapter().getItemId(trade));
        assertTrue(rows("menu_list").contains("trade"));
        assertFalse(rows("more_menu_list").contains("trade"));
        int count = 0;
        for (MenuItem m : menu.mBoxes) {
            count += "trade".equals(m.getTag()) ? 1 : 0;
        }
        assertEquals(1, count);
        idle(300);
        tap(cell("trade"));
        assertEquals("trade", shown().getTag());
        assertEquals(5, ((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter().getCount());
        // addNewBox is called directly, the same way the "+" screen's list adds a box.
        menu.addNewBox("cooperate");
        MainActivity.changeMenuItem("cooperate");
        idle(300);
        assertEquals(6, ((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** An event at a point of the grid, delivered in the cell's own coordinates. */
    private static void touch(View cell, int action, float gridX, float gridY) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, gridX, gridY, 0);
        // The cell's left and top offsets are subtracted, turning a point in grid coordinates into
        // the cell's own coordinates.
        e.offsetLocation(-cell.getLeft(), -cell.getTop());
        cell.dispatchTouchEvent(e);
    }

    @Test
    public void longPressDragReordersDeleteHidesTheBoxAndAddedBoxesShow() {
        BasicCellView v = cell("videos");
        BasicCellView s = cell("specials");
        touch(v, MotionEvent.ACTION_DOWN, v.getLeft() + 10, v.getTop() + 10);
        // Holding the press for 700 ms turns it into a long press, which puts the menu into edit
        // mode.
        idle(700);
        assertTrue(menu.isEditMode);
        touch(v, MotionEvent.ACTION_MOVE, s.getLeft() + 10, s.getTop() + 10);
        touch(v, MotionEvent.ACTION_UP, s.getLeft() + 10, s.getTop() + 10);
        idle(600);
        List<String> order = rows("menu_list");
        assertTrue(order.indexOf("specials") < order.indexOf("videos"));

        for (String tag : new String[] {"communist", "vote"}) {
            BasicCellView c = cell(tag);
            // In edit mode, a cell's third child is its delete button, and it is visible.
            View del = c.getChildAt(2);
            assertEquals(View.VISIBLE, del.getVisibility());
            // The press lands 2 px inside the delete button. The point is given in grid
            // coordinates, so the cell's offset is added to the button's offset.
            float x = c.getLeft() + del.getLeft() + 2;
            float y = c.getTop() + del.getTop() + 2;
            touch(c, MotionEvent.ACTION_DOWN, x, y);
            touch(c, MotionEvent.ACTION_UP, x, y);
            idle(600);
            assertTrue(rows("more_menu_list").contains(tag));
            assertFalse(rows("menu_list").contains(tag));
        }
        // With two boxes deleted, 16 becomes 14.
        assertEquals(14, menu.mBoxes.size());
        menu.addNewBox("communist");  // as the "+" screen's list does
        menu.addNewBox("vote");
        ViewGroup grid = (ViewGroup) menu.getChildAt(0);
        // The boxes added back reuse cells that were hidden, and each must be visible again.
        for (int i = 0; i < grid.getChildCount(); i++) {  // the recycled cells are shown again
            assertEquals((String) grid.getChildAt(i).getTag(), View.VISIBLE, grid.getChildAt(i).getVisibility());
        }
    }
}
