package com.briteria.rsn.biz.ad;

import static com.briteria.rsn.biz.videos.VideoColumnTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.update.AppUpdateService;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import stubs.ConfigRoutes;
import stubs.StubServer;

/** The splash (launcher): mobile-data reminder, config fetch, cached ad, update dialog, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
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

    @Test
    public void fetchesConfigCachesAdThenOpensMain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        AdActivity a = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // on mobile data the reminder waits for "continue" before anything loads
        AlertDialog remind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(MyPreferenceManager.readBoolean(ctx, "tab_vote", false));
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> MyPreferenceManager.readBoolean(ctx, "tab_vote", false)
                && MyPreferenceManager.readString(ctx, "pollingad", "").contains("ad1.png"));
        assertTrue(MyPreferenceManager.readBoolean(ctx, "shake", false));
        assertFalse(MyPreferenceManager.readString(ctx, "pollingad", "").contains("old.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("com.briteria.rsn.phone.main.MainActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(MyPreferenceManager.readLong(ctx, "lt", 0) > 0);
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseButtonDownloads() throws Exception {
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        ConfigRoutes.publish("{\"app_version\":\"1.2\",\"type\":\"update\",\"title\":\"发现新版本\","
                + "\"content\":\"更快更稳\",\"custom_default\":[]}");
        AdActivity a = Robolectric.buildActivity(AdActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(MyPreferenceManager.readString(ctx, "hasnewversion", "").contains("\"app_version\":\"1.2\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, shadowOf(a).getNextStartedActivity());  // the splash waits on the dialog

        d.findViewById(R.id.n_udpate).performClick();
        assertEquals(AppUpdateService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(MyPreferenceManager.readLong(ctx, "SETUPDATE", 0) > 0);
    }

    @Test
    public void updateServiceDownloadsApkAndOpensInstaller() throws Exception {
        Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
        final File apk = new File(ctx.getExternalFilesDir(null), "rsn_temp_file/RedStarNet.apk");
        final Application app = (Application) ctx;
        waitFor(() -> apk.length() == 48 * 1024 && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.layout.biz_version_download_finish_notify,
                shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
    }
}
