/*
 * Checks that the bytes this app sends and receives are split between mobile data and Wi-Fi, and
 * that the traffic screen shows them. The shadow below fixes the per-uid counters, so each reading
 * is a value the test chooses. The test finds the MonitoringService intent the launcher sends and
 * starts the service from it. It sets the counters while mobile data is the network, then switches
 * to Wi-Fi and raises them. It waits for each total to reach the day's row in TrafficDBUtil, then
 * opens the plugin screen and reads the totals.
 */
package com.briteria.rsn.biz.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.rsn.biz.traffic.sttistics.monitoring.MonitoringService;
import com.briteria.rsn.biz.traffic.sttistics.monitoring.TrafficDBUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;
import java.util.Map;

/** The service the launcher starts counts this app's bytes per network; the person centre's traffic screen shows them. */
@Config(shadows = TrafficTest.UidBytes.class)
public class TrafficTest extends AppTestSupport {
    /** Robolectric reports no per-app byte counts: these stand for the counters of this app's uid. */
    @Implements(TrafficStats.class)
    public static class UidBytes extends ShadowTrafficStats {
        /**
         * Both counters are volatile, so a value the test thread writes is visible to any thread
         * that reads it through the shadow.
         */
        static volatile long rx, tx;

        /**
         * The uid argument is ignored, so every uid reports the same count. The totals therefore
         * move only when the test assigns a new value.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return tx;
        }
    }

    /**
     * Returns the first row of the day's traffic list, or null while the list is still empty.
     * Pollers can then test for null before they read a column.
     */
    private Map today() {
        List list = TrafficDBUtil.getDayTraffic(ctx);
        return list.isEmpty() ? null : (Map) list.get(0);
    }

    @Test
    public void launcherStartsCountingPerNetworkAndTheScreenShowsToday() throws Exception {
        MainActivity main = launch();
        // The launcher starts other services too, so started intents are skipped until the one for
        // MonitoringService appears.
        Intent started = shadowOf(ctx).getNextStartedService();
        while (!started.getComponent().getClassName().equals(MonitoringService.class.getName())) {
            started = shadowOf(ctx).getNextStartedService();
        }
        // on mobile data: the app's bytes so far count as mobile
        UidBytes.rx = 3000;
        UidBytes.tx = 1000;
        // The service is built from the captured intent, so it receives the same intent the
        // launcher sent. Start id 1 marks it as the first start.
        ServiceController<MonitoringService> service = Robolectric.buildService(MonitoringService.class, started).create().startCommand(0, 1);
        // All 3000 received bytes are expected under mobile, because no earlier reading exists to
        // subtract.
        waitFor(() -> today() != null && (Long) today().get("dayMOBILERx") == 3000);
        // then on Wi-Fi, mobile data gone (no mobile network info at all): new bytes count as Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The mobile entry is removed entirely instead of being marked disconnected. The service
        // must then tell the network type from the Wi-Fi entry alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network(wifi);
        UidBytes.rx = 5500;
        UidBytes.tx = 1200;
        // Wi-Fi should get only the growth since the last reading. For received bytes that is 5500
        // - 3000 = 2500, and for sent bytes 1200 - 1000 = 200.
        waitFor(() -> (Long) today().get("dayWIFIRx") == 2500);
        // The service is destroyed before the screen opens, so no later reading can change the
        // totals being checked.
        service.destroy();

        Activity a = openPlugin(main, R.drawable.biz_plugin_traffic_statistics_icon);
        // Each line shows bytes and then KB with one decimal, divided by 1000. For example, 3000
        // gives 3.0 and 200 gives 0.2.
        assertEquals("3000字节，等于3.0KB", text(a, R.id.gprsRx));
        assertEquals("1000字节，等于1.0KB", text(a, R.id.gprsTx));
        assertEquals("2500字节，等于2.5KB", text(a, R.id.wifiRx));
        assertEquals("200字节，等于0.2KB", text(a, R.id.wifiTx));
        // The combined received total is mobile plus Wi-Fi: 3000 + 2500 = 5500.
        assertEquals("5500字节，等于5.5KB", text(a, R.id.gprswifiRx));
    }
}
