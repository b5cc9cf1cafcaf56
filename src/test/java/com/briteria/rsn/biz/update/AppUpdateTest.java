/*
 * Drives the app update from both ends. One test starts from the person centre's new-version
 * notice and follows it through the confirmation dialog, the AppUpdateService start, the saved
 * APK, the installer intent and the finish notification. The other points the service at a local
 * HttpServer. That server sends a body with no declared length and later fails one request. The
 * test checks that the first download still reaches the installer and that the failing run shows a
 * single toast and stops itself.
 */
package com.briteria.rsn.biz.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

/** The app update: the person centre's version notice starts the download; progress, finish, installer; failure. */
public class AppUpdateTest extends AppTestSupport {
    @Test
    public void personCentreNoticeStartsTheDownloadWithNotifications() throws Exception {
        MainActivity main = launch();
        // The stored JSON names version 1.2. The activity is rebuilt just after this, so the
        // notice text is produced from this preference.
        MyPreferenceManager.writeString(ctx, "hasnewversion", "{\"app_version\":\"1.2\",\"content\":\"更快更稳\"}");
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();  // the next visit
        TextView notice = (TextView) main.findViewById(R.id.biz_pc_main_plugin_notice);
        assertTrue(notice.getText().toString().contains("1.2"));
        notice.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The launcher's own services come first in the started queue, so the loop skips past them
        // to the AppUpdateService intent.
        Intent start = shadowOf(main).getNextStartedService();
        while (!AppUpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main).getNextStartedService();  // past the services the launcher starts
        }

        Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
        final File apk = new File(ctx.getExternalFilesDir(null), "rsn_temp_file/RedStarNet.apk");
        // The wait needs two things: the file must reach 48 * 1024 = 49152 bytes, and an activity
        // must have been started.
        waitFor(() -> apk.length() == 48 * 1024 && shadowOf(ctx).peekNextStartedActivity() != null);
        // The installer is recognised by the APK MIME type on the started intent.
        assertEquals("application/vnd.android.package-archive", shadowOf(ctx).getNextStartedActivity().getType());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.layout.biz_version_download_finish_notify,
                shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
    }

    @Test
    public void downloadOfUnknownSizeFinishesAndAFailedOneSaysSoOnceAndStops() throws Exception {
        // Port 0 lets the system choose a free port. The chosen port is read back later to build
        // server_url.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda increment the count of requests it has
        // served.
        final int[] calls = {0};
        http.createContext("/", ex -> {
            // A length of 0 makes HttpServer send the body chunked, so the client never learns the
            // total size. Only the fourth request overall gets status 500.
            ex.sendResponseHeaders(++calls[0] == 4 ? 500 : 200, 0);  // chunked: no total size; the second download fails
            // Each response body is 200 * 1024 = 204800 zero bytes.
            ex.getResponseBody().write(new byte[200 * 1024]);
            ex.close();
        });
        http.start();
        // server_url is the base address the service downloads from, here the local server.
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:" + http.getAddress().getPort());
        Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null);  // installer, no crash

        // The current toast count is recorded so that the failing run can be shown to add exactly
        // one toast.
        int toasts = ShadowToast.shownToastCount();
        // Start id 2 marks a second start. The test checks that this run ends with the service
        // stopping itself.
        AppUpdateService s = Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 2).get();
        waitFor(() -> shadowOf(s).isStoppedBySelf());
        http.stop(0);
        // After the server stops, pending main-thread work runs, so the toast from the failure
        // gets shown.
        idle(0);
        assertEquals("抱歉，下载错误", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
