/*
 * Robolectric tests for uploading usage records. Click records are inserted into the user_recored
 * table, and the test waits until the stub server has recorded them for the account. The first
 * test exits from the main screen, runs the ListenAppRunService that the exit starts and checks
 * that the upload resets TBCOUNT. It then fetches the totals back with GetRecordTask. The second
 * checks the alarms scheduled by AdActivity and runs DataSynchroService from its alarm intent.
 */
package com.briteria.rsn.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.PluginRoutes;

/** The exit broadcast uploads the usage records, as does the launcher's periodic alarm; after login the totals come back. */
public class UsageSyncTest extends AppTestSupport {
    @Test
    public void exitFromTheMainScreenUploadsClicksAndTheTotalsComeBack() throws Exception {
        AccountManager.saveAccount(ctx, "10001", "13800000000", "湘江读者", "", false, false);  // totals kept since May 2024
        // TBCOUNT and tbt hold values not yet uploaded; the upload sets TBCOUNT back to 0.
        MyPreferenceManager.writeInt(ctx, "TBCOUNT", 3);
        MyPreferenceManager.writeLong(ctx, "tbt", 5000);
        for (String id : new String[] {"V_9", "doc-1"}) {
            ContentValues v = new ContentValues();
            v.put("click_id", id);
            // The seconds digit is the id's length: "V_9" gets :03 and "doc-1" gets :05, so doc-1
            // is the later click.
            v.put("click_time", "2030-01-01 10:00:0" + id.length());
            ctx.getContentResolver().insert(BaseContentProvider.getUri("user_recored"), v);
        }
        // the main screen's double back exits and broadcasts to ListenReceiver (manifest)
        MainActivity main = launch();
        back(main);
        back(main);
        idle(0);
        assertTrue(main.isFinishing());
        Intent started = shadowOf(ctx).getNextStartedService();
        // Other services started on exit are skipped until the ListenAppRunService intent appears.
        while (!started.getComponent().getClassName().equals(ListenAppRunService.class.getName())) {
            started = shadowOf(ctx).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the service is built and its
        // command started by hand.
        Robolectric.buildService(ListenAppRunService.class, started).create().startCommand(0, 1);
        waitFor(() -> PluginRoutes.clicks("10001").size() == 2);
        // Clicks reach the server newest first: doc-1 at :05 comes before V_9 at :03.
        assertEquals(Arrays.asList("doc-1", "V_9"), PluginRoutes.clicks("10001"));
        waitFor(() -> MyPreferenceManager.readInt(ctx, "TBCOUNT", -1) == 0);

        // TCOUNT is zeroed so the wait below can only succeed once the fetched total, 43, has been
        // stored.
        MyPreferenceManager.writeInt(ctx, "TCOUNT", 0);
        new GetRecordTask(ctx, "10001").execute();
        waitFor(() -> MyPreferenceManager.readInt(ctx, "TCOUNT", 0) == 43);
        assertEquals(3, MyPreferenceManager.readInt(ctx, "TMCOUNT", 0));  // this month's only
        // The fetched total time is at least the locally kept 5000.
        assertTrue(MyPreferenceManager.readLong(ctx, "tt", 0) >= 5000);
    }

    @Test
    public void launcherSchedulesBothSyncAlarmsAndThePeriodicOneUploads() throws Exception {
        AccountManager.saveAccount(ctx, "78", "13800000078", "老张", "", false, false);
        ContentValues v = new ContentValues();
        v.put("click_id", "doc-2");
        v.put("click_time", "2030-01-02 10:00:00");
        ctx.getContentResolver().insert(BaseContentProvider.getUri("user_recored"), v);
        // Creating AdActivity schedules both alarms; they are then keyed by the service class each
        // one targets.
        Robolectric.buildActivity(AdActivity.class).create();
        Map<String, ScheduledAlarm> alarms = new HashMap<String, ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) ctx.getSystemService(ctx.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm);
        }
        // 30 * 3600 * 1000 ms is a 30-hour period for the data sync, while the listen service
        // repeats every 1000 ms.
        assertEquals(30 * 3600 * 1000L, alarms.get(DataSynchroService.class.getName()).interval);
        assertEquals(1000L, alarms.get(ListenAppRunService.class.getName()).interval);
        Intent sync = shadowOf(alarms.get(DataSynchroService.class.getName()).operation).getSavedIntent();
        // Running DataSynchroService with the alarm's own intent shows that the periodic run
        // uploads the click for account 78.
        Robolectric.buildService(DataSynchroService.class, sync).create().startCommand(0, 1);
        waitFor(() -> PluginRoutes.clicks("78").contains("doc-2"));
    }
}
