package com.briteria.rsn.biz.service;

import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.PluginRoutes;
import stubs.StubServer;

/** The exit broadcast uploads the usage records; after login the totals come back. */
@RunWith(RobolectricTestRunner.class)
public class UsageSyncTest {
    private StubServer server;
    private Application ctx;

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
    public void exitBroadcastUploadsClicksAndLoginFetchesTotals() throws Exception {
        AccountManager.saveAccount(ctx, "77", "13800000077", "老李", "", false, false);
        MyPreferenceManager.writeInt(ctx, "TBCOUNT", 3);
        MyPreferenceManager.writeLong(ctx, "tbt", 5000);
        for (String id : new String[] {"V_9", "doc-1"}) {
            ContentValues v = new ContentValues();
            v.put("click_id", id);
            v.put("click_time", "2030-01-01 10:00:0" + id.length());
            ctx.getContentResolver().insert(BaseContentProvider.getUri("user_recored"), v);
        }
        ctx.sendBroadcast(new Intent("com.briteria.receiver.lisntenreceiver").putExtra("message", "exist"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(ctx).getNextStartedService();
        assertEquals(ListenAppRunService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ListenAppRunService.class, started).create().startCommand(0, 1);
        waitFor(() -> PluginRoutes.clicks("77").size() == 2);
        assertEquals(Arrays.asList("doc-1", "V_9"), PluginRoutes.clicks("77"));
        waitFor(() -> MyPreferenceManager.readInt(ctx, "TBCOUNT", -1) == 0);

        MyPreferenceManager.writeInt(ctx, "TCOUNT", 0);
        new GetRecordTask(ctx, "77").execute();
        waitFor(() -> MyPreferenceManager.readInt(ctx, "TCOUNT", 0) == 3);
        assertEquals(5000, MyPreferenceManager.readLong(ctx, "tt", 0));
    }
}
