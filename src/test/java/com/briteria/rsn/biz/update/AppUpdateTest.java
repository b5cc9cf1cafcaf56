package com.briteria.rsn.biz.update;

import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.videos.VideoColumnTest;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

import stubs.StubServer;

/** The app update: the person centre's version notice starts the download; progress, finish, installer; failure. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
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
    public void personCentreNoticeStartsTheDownloadWithNotifications() throws Exception {
        MainActivity main = VideoColumnTest.launch(ctx);
        MyPreferenceManager.writeString(ctx, "hasnewversion", "{\"app_version\":\"1.2\",\"content\":\"更快更稳\"}");
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();  // the next visit
        TextView notice = (TextView) main.findViewById(R.id.biz_pc_main_plugin_notice);
        assertTrue(notice.getText().toString().contains("1.2"));
        notice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(main).getNextStartedService();
        while (!AppUpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main).getNextStartedService();  // past the services the launcher starts
        }

        Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
        final File apk = new File(ctx.getExternalFilesDir(null), "rsn_temp_file/RedStarNet.apk");
        final Application app = (Application) ctx;
        waitFor(() -> apk.length() == 48 * 1024 && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.layout.biz_version_download_finish_notify,
                shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
    }

    @Test
    public void downloadOfUnknownSizeFinishesAndAFailedOneSaysSoAndStops() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);  // chunked: no total size
            ex.getResponseBody().write(new byte[200 * 1024]);
            ex.close();
        });
        http.start();
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:" + http.getAddress().getPort());
        Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
        final Application app = (Application) ctx;
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);  // installer, no crash
        http.stop(0);

        AppUpdateService s = Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 2).get();
        waitFor(() -> "抱歉，下载错误".equals(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toasttext)).getText().toString()));
        waitFor(() -> shadowOf(s).isStoppedBySelf());
    }
}
