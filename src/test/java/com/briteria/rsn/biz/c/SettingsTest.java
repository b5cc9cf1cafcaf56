package com.briteria.rsn.biz.c;

import static com.briteria.rsn.biz.newscache.SpecialListTest.find;
import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.staranimation.picshow.AnimationActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.videos.VideoColumnTest;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import stubs.StubServer;

/** Settings, opened from the person centre (right pane): switches, rows and their screens, cache, text size. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        main = VideoColumnTest.launch(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The settings row of the right pane's list. */
    private Activity open() {
        ListView list = (ListView) main.findViewById(R.id.biz_pc_main_plugin_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Map) list.getItemAtPosition(i)).get("_icon").equals(R.drawable.biz_pc_list_setting_icon)) {
                list.performItemClick(null, i, i);
            }
        }
        return next(main);
    }

    /** The screen a started: its fragment class checked, then built. */
    private static Activity next(Activity a, String fragment) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(fragment, MyFragmentManager.getStartFragmentClass(intent).replaceAll(".*\\.", ""));
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private static Activity next(Activity a) {
        return next(a, "SettingFragment");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesPersist() {
        Activity a = open();
        a.findViewById(R.id.nopicture_zone).performClick();
        a.findViewById(R.id.scroll_load_zone).performClick();
        a.findViewById(R.id.offline_zone).performClick();  // no remembered password: switched back off
        ShadowLooper.idleMainLooper();
        assertTrue(MyPreferenceManager.readBoolean(ctx, "downpic", false));
        assertFalse(MyPreferenceManager.readBoolean(ctx, "scroll_load", true));
        assertFalse(MyPreferenceManager.readBoolean(ctx, "autodownload", false));
        assertFalse(((CompoundButton) a.findViewById(R.id.offline)).isChecked());

        MyPreferenceManager.writeBoolean(ctx, "rememberPsw", true);
        a.findViewById(R.id.offline_zone).performClick();
        assertTrue(MyPreferenceManager.readBoolean(ctx, "autodownload", false));
        assertTrue(MyPreferenceManager.readBoolean(ctx, "autoLogin", false));

        Activity again = open();  // a new screen shows the stored values
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_picture)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_scroll_load)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.offline)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        final Activity a = open();
        a.findViewById(R.id.fresh_guide).performClick();
        assertEquals(AnimationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.feed_back).performClick();
        next(a, "AddRecommend");
        a.findViewById(R.id.tv_modify_password).performClick();  // not logged in: no screen
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.my_account).performClick();
        next(a, "AccountLoginFragment");
        assertEquals("V1.0 Build 1", text(clickAndOpen(a, R.id.about, "AboutFragment"), R.id.version_info));
        final Activity apps = clickAndOpen(a, R.id.recommend, "RecommendListFragment");
        waitFor(() -> find(apps.getWindow().getDecorView(), "益阳党建通") != null);

        Activity district = clickAndOpen(a, R.id.layout_news_select, "DistrictNewsSelectFragment");
        ListView list = (ListView) district.findViewById(R.id.lv_news_select);
        list.performItemClick(null, 1, 0);
        assertTrue(district.isFinishing());
        assertEquals(((TextView) list.getChildAt(1).findViewById(R.id.tv_district_select_item)).getText().toString(),
                text(open(), R.id.tv_news_select_two));  // the label shows the pick

        AccountManager.saveAccount(ctx, "u1", "13800000000", "nick", "pw", false, false);
        Activity b = open();
        assertEquals("13800000000", text(b, R.id.user_name));
        b.findViewById(R.id.my_account).performClick();
        next(b, "MyPorfileFragment");
        b.findViewById(R.id.tv_modify_password).performClick();
        next(b, "ModifyPasswordFragment");

        AnimationActivity guide = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        for (int page = 0; page < 4; page++) {
            assertFalse(guide.isFinishing());
            guide.onClick(null);  // a tap on a page goes on; on the last page it closes
        }
        assertTrue(guide.isFinishing());
    }

    private static Activity clickAndOpen(Activity a, int row, String fragment) {
        a.findViewById(row).performClick();
        return next(a, fragment);
    }

    @Test
    public void clearCacheAfterConfirmAndTextSize() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new java.io.File(ctx.getCacheDir(), "page.html"))) {
            out.write(new byte[4096]);
        }
        final Activity a = open();
        waitFor(() -> !text(a, R.id.cache_size).isEmpty());
        assertNotEquals("0K", text(a, R.id.cache_size));
        a.findViewById(R.id.clear_cache).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();  // "确定"
        waitFor(() -> "0K".equals(text(a, R.id.cache_size)));
        assertEquals(ctx.getString(R.string.biz_setting_clear_cache_success), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toasttext)).getText().toString());

        a.findViewById(R.id.text_size).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sizes).clickOnItem(4);
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, MyPreferenceManager.readInt(ctx, "pref_text_size_key", 2));
        assertEquals("特大", text(a, R.id.size));
    }
}
