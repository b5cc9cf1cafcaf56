/*
 * Starts the stub server, points the app's stored server URL at it and fakes a Wi-Fi connection,
 * then runs the launcher and the main screen under Robolectric with real drawing. The splash is
 * built, drawn and given time until it hands over to the main screen, which is built from that
 * same intent and drawn plain, with its left pane open and with its right pane open. After every
 * view change the main looper is run, so animations and posted work land before the next assertion
 * or picture. The server is stopped whatever fails.
 */
package com.briteria.rsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StubServer;

/**
 * The app's start for a person (README): the stub server, then the launcher under Robolectric, its splash
 * and the main screen (then with its side menu open, then with the person centre open), each drawn to
 * target/start-*.png. Run with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // Written before the splash is built, so the stored URL is already in place when the
            // splash starts.
            MyPreferenceManager.writeString(RuntimeEnvironment.getApplication(), "server_url", server.baseUrl());
            // this machine is on Wi-Fi (on mobile data the splash first asks about data use)
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            AdActivity splash = Robolectric.buildActivity(AdActivity.class).setup().get();
            draw(splash, "target/start-splash.png");
            // idleFor moves only the main looper's simulated clock; the real sleep gives
            // wall-clock time to any work on other threads before the looper is run.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Pops the intent the splash started, so the main screen below receives whatever
            // extras the splash put on it.
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            draw(main, "target/start-main.png");
            MySlidingDrawer drawer = (MySlidingDrawer) main.findViewById(R.id.slide_container);
            drawer.showLeftPane();  // the side menu of boxes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(drawer.isShowLeftPane());
            draw(main, "target/start-menu.png");
            // The left pane is closed first, so only the right pane is open in the last picture.
            drawer.hideLeftPane();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.showRightPane();  // the person centre
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(drawer.isShowRightPane());
            draw(main, "target/start-person.png");
            System.out.println("stub server at " + server.baseUrl() + "; screens in target/start-*.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of the view's size and writes it as
     * PNG. Both sides are at least 1 because Bitmap.createBitmap refuses a zero size, so a view
     * not yet laid out (0 by 0) gives a 1 by 1 picture. PNG is lossless, so the quality of 100 has
     * no effect.
     */
    private static void draw(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
