package com.briteria.rsn.biz.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.staranimation.picshow.AnimationActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Settings: the switches persist (offline download only with a remembered password); rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Activity open() {
        Intent intent = MyFragmentManager.getFragmentIntent(ctx, SettingFragment.class.getName(), "SettingFragment",
                null, null, BaseActivity.class);
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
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
    public void rowsOpenTheirScreens() {
        Activity a = open();
        a.findViewById(R.id.fresh_guide).performClick();
        assertEquals(AnimationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.feed_back).performClick();
        assertEquals("com.briteria.rsn.biz.plugin.recommend.AddRecommend",
                MyFragmentManager.getStartFragmentClass(shadowOf(a).getNextStartedActivity()));
        a.findViewById(R.id.tv_modify_password).performClick();  // not logged in: no screen
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        AnimationActivity guide = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        for (int page = 0; page < 4; page++) {
            assertFalse(guide.isFinishing());
            guide.onClick(null);  // a tap on a page goes on; on the last page it closes
        }
        assertTrue(guide.isFinishing());
    }
}
