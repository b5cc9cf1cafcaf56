/*
 * Opens settings from the main screen's right-pane list and checks its switches, rows, cache size
 * and text size against stored preferences and the screens each row starts. Every test starts from
 * a freshly launched main screen. open taps the settings icon and builds the screen it started,
 * and next checks which fragment an intent names before building its screen. This way each row's
 * target is verified by fragment class name.
 */
package com.briteria.rsn.biz.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.staranimation.picshow.AnimationActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.file.ImageFileUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings, opened from the person centre (right pane): switches, rows and their screens, cache, text size. */
public class SettingsTest extends AppTestSupport {
    private MainActivity main;

    @Before
    public void launchApp() throws Exception {
        main = launch();
    }

    /** The settings row of the right pane's list. */
    private Activity open() throws Exception {
        tapIcon(main, R.drawable.biz_pc_list_setting_icon);
        return next(main, "SettingFragment");
    }

    /** The screen a started: its fragment class checked, then built. */
    private static Activity next(Activity a, String fragment) throws Exception {
        // peek leaves the intent queued for next(a) to take. The regex drops everything up to the
        // last dot, so a.b.SettingFragment becomes SettingFragment.
        assertEquals(fragment, MyFragmentManager.getStartFragmentClass(shadowOf(a).peekNextStartedActivity())
                .replaceAll(".*\\.", ""));
        return next(a);
    }

    @Test
    public void switchesPersist() throws Exception {
        Activity a = open();
        click(a, R.id.nopicture_zone);
        click(a, R.id.scroll_load_zone);
        click(a, R.id.offline_zone);  // no remembered password: switched back off
        idle(0);
        assertTrue(MyPreferenceManager.readBoolean(ctx, "downpic", false));
        assertFalse(MyPreferenceManager.readBoolean(ctx, "scroll_load", true));
        assertFalse(MyPreferenceManager.readBoolean(ctx, "autodownload", false));
        assertFalse(((CompoundButton) a.findViewById(R.id.offline)).isChecked());

        // With a remembered password the same row stays on, and it also turns on automatic login.
        MyPreferenceManager.writeBoolean(ctx, "rememberPsw", true);
        click(a, R.id.offline_zone);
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
        click(a, R.id.fresh_guide);
        assertEquals(AnimationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.feed_back);
        next(a, "AddRecommend");
        click(a, R.id.tv_modify_password);  // not logged in: no screen
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        click(a, R.id.my_account);
        next(a, "AccountLoginFragment");
        assertEquals("V1.0 Build 1", text(clickAndOpen(a, R.id.about, "AboutFragment"), R.id.version_info));
        final Activity apps = clickAndOpen(a, R.id.recommend, "RecommendListFragment");
        // The list fills asynchronously, so the test waits for a view with that text instead of
        // checking at once.
        waitFor(() -> find(apps.getWindow().getDecorView(), "益阳党建通") != null);

        Activity district = clickAndOpen(a, R.id.layout_news_select, "DistrictNewsSelectFragment");
        ListView list = (ListView) district.findViewById(R.id.lv_news_select);
        // Picks the second row (position 1). The screen finishes, and a freshly opened settings
        // screen labels the choice with that row's text.
        list.performItemClick(null, 1, 0);
        assertTrue(district.isFinishing());
        assertEquals(((TextView) list.getChildAt(1).findViewById(R.id.tv_district_select_item)).getText().toString(),
                text(open(), R.id.tv_news_select_two));  // the label shows the pick

        // Storing an account makes the screens opened afterwards act logged in. The phone number
        // shows as the user name, and the account and password rows open the profile and password
        // screens instead of login or nothing.
        AccountManager.saveAccount(ctx, "u1", "13800000000", "nick", "pw", false, false);
        Activity b = open();
        assertEquals("13800000000", text(b, R.id.user_name));
        click(b, R.id.my_account);
        next(b, "MyPorfileFragment");
        click(b, R.id.tv_modify_password);
        next(b, "ModifyPasswordFragment");

        AnimationActivity guide = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        // The check runs before each tap, so the guide is still open after three taps, and only
        // the fourth, on the last page, closes it.
        for (int page = 0; page < 4; page++) {
            assertFalse(guide.isFinishing());
            guide.onClick(null);  // a tap on a page goes on; on the last page it closes
        }
        assertTrue(guide.isFinishing());
    }

    /**
     * Clicks a row and returns the screen it started, after checking the fragment that screen
     * names.
     */
    private static Activity clickAndOpen(Activity a, int row, String fragment) throws Exception {
        click(a, row);
        return next(a, fragment);
    }

    @Test
    public void clearCacheAfterConfirmAndTextSize() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the size counts only then
        // The News tab's thumbnail is cached first, so the size shown before clearing is not zero.
        waitFor(() -> ImageFileUtil.isCached(ctx, server.baseUrl() + "/upload/list/thumb.png"));  // the News tab's thumbnail
        final Activity a = open();
        waitFor(() -> !text(a, R.id.cache_size).isEmpty());
        assertNotEquals("0K", text(a, R.id.cache_size));
        // Clearing asks first; the size drops only after the confirm button, and a toast reports
        // success.
        click(a, R.id.clear_cache);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();  // "确定"
        waitFor(() -> "0K".equals(text(a, R.id.cache_size)));
        assertEquals(ctx.getString(R.string.biz_setting_clear_cache_success), toast());
        // The same empty cache reads "0K" on the screen that cleared it but "0B" when a new screen
        // counts it.
        final Activity b = open();  // counted again: nothing left
        waitFor(() -> !text(b, R.id.cache_size).isEmpty());
        assertEquals("0B", text(b, R.id.cache_size));

        click(a, R.id.text_size);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4, the fifth size, is confirmed with the positive button and stored under
        // "pref_text_size_key". The label then shows that size's name.
        shadowOf(sizes).clickOnItem(4);
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(4, MyPreferenceManager.readInt(ctx, "pref_text_size_key", 2));
        assertEquals("特大", text(a, R.id.size));
    }
}
