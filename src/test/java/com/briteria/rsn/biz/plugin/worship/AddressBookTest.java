package com.briteria.rsn.biz.plugin.worship;

import static com.briteria.rsn.biz.newscache.SpecialListTest.find;
import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.StubServer;

/** The unit address book, opened from the person centre's plugin row after the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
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

    /** The launcher (on Wi-Fi or told data use is fine), then the main screen it opens. */
    public static MainActivity startMain() throws Exception {
        MyPreferenceManager.writeBoolean(RuntimeEnvironment.getApplication(), "flowremind", true);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
    }

    /** The person centre's plugin row with this icon, tapped: the screen it opens. */
    public static Activity openPlugin(MainActivity main, int icon) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.biz_pc_main_plugin_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Map) list.getItemAtPosition(i)).get("_icon").equals(icon)) {
                list.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, next).setup().get();
    }

    @Test
    public void drillsDownByPagesToContactsAndBackByCrumb() throws Exception {
        Activity a = openPlugin(startMain(), R.drawable.biz_plugin_worship_icon);
        // pages of 5: showing the list's end brings the second page with the last two units
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "市卫生健康委员会  (1)") != null);
        assertEquals(7, rows("-1001"));
        clickRow(a, "市政府办公室  (6)");
        waitFor(() -> find(a.findViewById(R.id.linearLayoutMenu), "市政府办公室") != null
                && find(a.findViewById(R.id.partfragment_content), "秘书科  (2)") != null);
        clickRow(a, "秘书科  (2)");
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "张伟") != null);
        find(a.findViewById(R.id.linearLayoutMenu), "市政府办公室").performClick();
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "综合科  (4)") != null);
        assertEquals(null, find(a.findViewById(R.id.linearLayoutMenu), "秘书科"));
        find(a.findViewById(R.id.linearLayoutMenu), "单位通讯录").performClick();
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "市委办公室  (2)") != null);
    }

    private int rows(String parent) {
        android.database.Cursor c = ctx.getContentResolver().query(BaseContentProvider.getUri("PART"), null, "PARENTID=?", new String[] {parent}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void clickRow(Activity a, String text) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.partfragment_content).findViewById(android.R.id.list);
        View row = find(list, text);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }
}
