// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.activity;

import java.util.List;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.briteria.rsn.R;
import com.briteria.util.fragment.FragmentActivity;
import com.briteria.util.fragment.KeyHandler;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.theme.Theme;

/**
 * The app's activity. It hosts the start fragment that MyFragmentManager.setStartFragment put on
 * its intent (with the given tag and arguments), offers key presses to doKeyDown (by default to
 * the shown fragments), and themes itself through applyTheme, again on every theme change.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Held in a field so the exact object registered in onCreate is the one removed in onDestroy.
     */
    private final Theme.OnThemeChangeListener mThemeListener = new Theme.OnThemeChangeListener() {
        @Override
        public void onThemeChanged(Theme theme) {
            applyTheme(theme);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the start fragment is instantiated, so subclasses can prepare state before
        // it exists.
        onInit();
        addStartFragment(savedInstanceState);
        // The listener is added after the start fragment and removed in onDestroy; each theme
        // change in between calls applyTheme again.
        getCurrentTheme().addListener(mThemeListener);
    }

    /** Called at the start of onCreate, before the start fragment is added. */
    protected void onInit() {
    }

    private void addStartFragment(Bundle savedInstanceState) {
        String className = MyFragmentManager.getStartFragmentClass(getIntent());
        // Adds nothing when restoring from saved state, because the fragment manager re-creates
        // the earlier fragments itself and a second copy would appear. Also adds nothing when the
        // intent names no start fragment class.
        if (savedInstanceState != null || TextUtils.isEmpty(className)) {
            return;
        }
        // The fragment is created by class name with the arguments stored on the intent. It is
        // added to the activity's content root under the intent's tag, so it can later be found by
        // that tag.
        Fragment fragment = Fragment.instantiate(this, className,
                MyFragmentManager.getStartFragmentArgs(getIntent()));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment,
                MyFragmentManager.getStartFragmentTag(getIntent())).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // First theming happens here, after subclasses' onCreate has built their views, rather
        // than inside onCreate.
        applyTheme(getCurrentTheme());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so theme changes no longer reach this destroyed
        // activity.
        getCurrentTheme().removeListener(mThemeListener);
        super.onDestroy();
    }

    public Theme getCurrentTheme() {
        return Theme.getInstance(this);
    }

    /** Themes the activity's own views (after onCreate and on every theme change). */
    protected void applyTheme(Theme theme) {
    }

    /** Marks this activity as the app's main screen (nothing reads the mark). */
    public void initMainState() {
    }

    /** Sets the window up (themed background). */
    protected void initWindow() {
        // The window background is the theme's drawable for base_main_bg_color, looked up through
        // the current Theme.
        getWindow().setBackgroundDrawable(getCurrentTheme().getDrawable(this, R.color.base_main_bg_color));
    }

    /** Lays out the screen in the current theme. */
    protected void initLayout() {
        applyTheme(getCurrentTheme());
    }

    /** True when the screen shows nothing but one detail page. */
    protected boolean isDetailOnly() {
        return false;
    }

    public boolean isOrientationLandspace() {
        // Reads the orientation from the current configuration on every call; any orientation
        // other than landscape gives false.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key that doKeyDown consumes never reaches the platform handling, so a Back press a
        // fragment used does not also act on the activity.
        if (doKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Offers the key to the shown fragments (innermost last); true if one used it. */
    protected boolean doKeyDown(int keyCode, KeyEvent event) {
        return offerKey(getSupportFragmentManager(), keyCode, event);
    }

    /**
     * Walks the fragment tree depth first, newest fragment first. For each shown fragment its
     * child fragments get the key before the fragment itself, so the innermost shown fragment
     * wins.
     */
    private static boolean offerKey(FragmentManager fm, int keyCode, KeyEvent event) {
        List<Fragment> fragments = fm.getFragments();
        // getFragments may return null when nothing was ever added; that counts as not handled.
        if (fragments == null) {
            return false;
        }
        // Iterates from the end so the most recently added fragment is asked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            // Skips null slots, and fragments that are not added, are hidden or detached, or have
            // no view.
            if (f == null || !f.isAdded() || f.isHidden() || f.isDetached() || f.getView() == null) {
                continue;
            }
            if (offerKey(f.getChildFragmentManager(), keyCode, event)) {
                return true;
            }
            // Only fragments implementing KeyHandler can consume the key; any other fragment is
            // passed over once its children have been asked.
            if (f instanceof KeyHandler
                    && ((KeyHandler) f).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }
}
