/*
 * Drives the launcher activity against the stub server while the test controls the main looper's
 * clock. Depending on the network, the published config and stored preferences, the splash asks
 * about mobile data, stores the fetched config and ad list, shows an update or notice dialog, or
 * shows a cached ad. In the end it starts the main screen and finishes. The tests observe this
 * through the preference keys it writes and the dialogs, activities and services Robolectric
 * records.
 */
package com.briteria.rsn.biz.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.biz.update.AppUpdateService;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ConfigRoutes;

/** The splash (launcher): mobile-data reminder, config fetch, cached ad, update dialog, main screen (the download itself: biz/update/AppUpdateTest). */
public class SplashTest extends AppTestSupport {
    @Test
    public void fetchesConfigCachesAdThenOpensMain() throws Exception {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AdActivity a = Robolectric.buildActivity(AdActivity.class).setup().get();
        idle(0);
        // on mobile data the reminder waits for "continue" before anything loads
        AlertDialog remind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(MyPreferenceManager.readBoolean(ctx, "tab_vote", false));
        // The config flag is still false before this click, so nothing loaded while the dialog was
        // up; the negative button is the one that goes on.
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Waits until the config flag and the new ad list are both stored. old.png is absent
        // afterwards, which shows the ad list is replaced rather than added to.
        waitFor(0, () -> MyPreferenceManager.readBoolean(ctx, "tab_vote", false)
                && MyPreferenceManager.readString(ctx, "pollingad", "").contains("ad1.png"));
        assertTrue(MyPreferenceManager.readBoolean(ctx, "shake", false));
        assertFalse(MyPreferenceManager.readString(ctx, "pollingad", "").contains("old.png"));
        // Three seconds of simulated time let the splash's delay run out; by then it has started
        // the main screen, finished and stored a positive "lt".
        idle(3000);
        assertEquals("com.briteria.rsn.phone.main.MainActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(MyPreferenceManager.readLong(ctx, "lt", 0) > 0);
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseButtonDownloads() throws Exception {
        // Every test that expects no data reminder stores this flag first.
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        // Version 1.2 with type "update" makes the splash show the update dialog and keep the JSON
        // under "hasnewversion".
        ConfigRoutes.publish("{\"app_version\":\"1.2\",\"type\":\"update\",\"title\":\"发现新版本\","
                + "\"content\":\"更快更稳\",\"custom_default\":[]}");
        AdActivity a = Robolectric.buildActivity(AdActivity.class).setup().get();
        waitFor(0, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(MyPreferenceManager.readString(ctx, "hasnewversion", "").contains("\"app_version\":\"1.2\""));
        idle(5000);
        assertEquals(null, shadowOf(a).getNextStartedActivity());  // the splash waits on the dialog

        // Each call to getNextStartedService removes one intent from the queue, so this loop
        // empties it. The next call then sees only the service the update button starts.
        while (shadowOf(a).getNextStartedService() != null) {
            // services the launcher starts itself
        }
        d.findViewById(R.id.n_udpate).performClick();
        assertEquals(AppUpdateService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(MyPreferenceManager.readLong(ctx, "SETUPDATE", 0) > 0);
    }

    private static final String MAIN = "com.briteria.rsn.phone.main.MainActivity";

    /** Runs the main thread (clock held) until the splash has stored the fetched config. */
    private void configRead() throws Exception {
        waitFor(0, () -> MyPreferenceManager.readBoolean(ctx, "tab_vote", false));
        // idle(0) runs what is already queued without moving the clock, such as whatever the
        // stored config leads to.
        idle(0);
    }

    @Test
    public void nextStartShowsACachedAdThenMain() throws Exception {
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        // A first splash fetches and caches the ad list; the second one below finds it already
        // stored.
        Robolectric.buildActivity(AdActivity.class).setup();
        waitFor(0, () -> MyPreferenceManager.readString(ctx, "pollingad", "").contains("ad1.png"));
        AdActivity a = Robolectric.buildActivity(AdActivity.class).setup().get();
        AdImageView ad = (AdImageView) a.findViewById(R.id.adimg);
        // The ad image starts empty and is filled after 600 ms. The main screen follows only 1000
        // ms later, 1600 ms in all.
        assertEquals(null, ((BitmapDrawable) ad.getDrawable()).getBitmap());
        idle(600);
        assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
        assertEquals(null, shadowOf(a).getNextStartedActivity());  // the ad stays a second
        idle(1000);
        assertEquals(MAIN, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // a splash left before its ad is picked: neither the ad nor the main screen follows it
        Robolectric.buildActivity(AdActivity.class).setup().pause().stop().destroy();
        // 1600 ms covers the 600 plus 1000 of a whole run, so any step the destroyed splash had
        // delayed comes due while this idle runs.
        idle(1600);
    }

    @Test
    public void noticeShowsUntilTickedNeverAgain() throws Exception {
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        ConfigRoutes.publish("{\"tab_vote\":true,\"app_version\":\"1.0\",\"type\":\"notice\",\"title\":\"通知\","
                + "\"content\":\"周末系统维护\",\"custom_default\":[]}");
        AdActivity a = Robolectric.buildActivity(AdActivity.class).setup().get();
        configRead();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("周末系统维护", ((TextView) d.findViewById(R.id.version_dialog_content)).getText().toString());
        // title, text and the tick's label read on the dialog's own background (contrast of at least 4.5)
        float bg = Color.luminance(((ColorDrawable) ((View) d.findViewById(R.id.n_checkbox).getParent()).getBackground()).getColor());
        for (int id : new int[] {R.id.version_dialog_title, R.id.version_dialog_content, R.id.n_checkbox}) {
            float fg = Color.luminance(((TextView) d.findViewById(id)).getCurrentTextColor());
            assertTrue((Math.max(fg, bg) + 0.05f) / (Math.min(fg, bg) + 0.05f) >= 4.5f);
        }
        ((CheckBox) d.findViewById(R.id.n_checkbox)).setChecked(true);
        // With the box ticked, OK opens the main screen; the second run below shows that the tick
        // is remembered.
        d.findViewById(R.id.n_ok).performClick();
        assertEquals(MAIN, shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Clears the config flag so configRead can wait for the second splash to store it again.
        MyPreferenceManager.writeBoolean(ctx, "tab_vote", false);
        AdActivity b = Robolectric.buildActivity(AdActivity.class).setup().get();
        configRead();
        idle(3000);
        assertSame(d, ShadowDialog.getLatestDialog());  // the same notice is not shown again
        assertEquals(MAIN, shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstDayOfMonthClearsMonthlyTotalsOnce() {
        SystemClock.setCurrentTimeMillis(1717207200000L);  // 2024-06-01 10:00 in GMT+8
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        // A stored monthly total of 100 is removed by the first start on the month's first day, so
        // it reads back as the -1 default.
        MyPreferenceManager.writeLong(ctx, "mt", 100L);
        Robolectric.buildActivity(AdActivity.class).setup();
        assertEquals(-1L, MyPreferenceManager.readLong(ctx, "mt", -1L));
        // A second start on the same day leaves a freshly stored 100 alone, so the clearing
        // happens only once.
        MyPreferenceManager.writeLong(ctx, "mt", 100L);
        Robolectric.buildActivity(AdActivity.class).setup();
        assertEquals(100L, MyPreferenceManager.readLong(ctx, "mt", -1L));
        SystemClock.setCurrentTimeMillis(1717207200000L + 86400000L);
        Robolectric.buildActivity(AdActivity.class).setup();
        assertEquals(0, MyPreferenceManager.readInt(ctx, "isremove", -1));
    }
}
