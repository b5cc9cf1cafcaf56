/*
 * Robolectric tests of two app-wide rules: the server address read from the "server_url"
 * preference, and how the theme maps day resources to night ones. Both tests drive the real
 * classes with the Robolectric application context. Each assertion reads the state that the
 * preceding write or theme switch left behind.
 */
package com.briteria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.config.UrlConfig;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void serverUrlComesFromTheSetting() {
        // With no server_url stored, the default address is expected, so the test assumes the
        // context starts without that preference.
        assertEquals("http://localhost:8080", SystemInfo.getUpdateUrl(ctx));
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:4321/");
        // The stored value ends in a slash, but both getters are expected to drop it, and URLs
        // built from it add exactly one slash before their path.
        assertEquals("http://127.0.0.1:4321", SystemInfo.getUpdateUrl(ctx));
        assertEquals("http://127.0.0.1:4321", SystemInfo.getServerUrl(ctx));
        assertTrue(UrlConfig.getVoteListUrl(ctx).startsWith("http://127.0.0.1:4321/"));
    }

    @Test
    public void nightThemeUsesTheNightTwinOrTheDayResource() {
        Theme theme = Theme.getInstance(ctx);
        assertEquals(R.color.base_main_bg_color, theme.resolve(R.color.base_main_bg_color));
        // The theme object fetched before the switch is reused, so resolve is expected to follow
        // the new mode without fetching the theme again.
        theme.applyTheme(ctx, "night_theme");
        assertTrue(theme.isNightMode(ctx));
        assertEquals(R.color.night_base_main_bg_color, theme.resolve(R.color.base_main_bg_color));
        // no night twin: the day resource stays
        assertEquals(R.string.base_server_url, theme.resolve(R.string.base_server_url));
        // the choice is kept for the next start
        assertEquals("night_theme", MyPreferenceManager.readString(ctx, "theme", null));
        // Switching back leaves the theme in day mode when the test ends.
        theme.applyTheme(ctx, "default_theme");
        assertFalse(theme.isNightMode(ctx));
    }
}
