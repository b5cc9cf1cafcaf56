// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.theme;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.util.pref.MyPreferenceManager;

/**
 * Day and night themes. Every themed resource has a twin named "night_" + its name; in night mode
 * the twin is used, and the day resource when no twin exists. The chosen theme ("default_theme" or
 * "night_theme") is kept in the preference "theme".
 */
public class Theme {
    /**
     * DEFAULT_THEME and NIGHT_THEME are the values kept under PREF_THEME. isNightMode compares
     * with NIGHT_THEME only, so any other stored name means day.
     */
    public static final String DEFAULT_THEME = "default_theme";
    public static final String NIGHT_THEME = "night_theme";
    public static final String PREF_THEME = "theme";

    /** Told when the theme changes. */
    public interface OnThemeChangeListener {
        void onThemeChanged(Theme theme);
    }

    /**
     * Shared by the process, and replaced whenever the application context changes. Listeners
     * added to an old instance are then left behind.
     */
    private static Theme sInstance;

    private final Context mContext;
    private String mName;
    /**
     * Called in the order they were added.
     */
    private final List<OnThemeChangeListener> mListeners = new ArrayList<OnThemeChangeListener>();

    private Theme(Context context) {
        mContext = context.getApplicationContext();
        // Reads the stored theme once. After that, applyTheme is the only thing that changes
        // mName.
        mName = MyPreferenceManager.readString(mContext, PREF_THEME, DEFAULT_THEME);
    }

    public static synchronized Theme getInstance(Context context) {
        // Compared by identity, so a new Application gets a fresh instance with its own stored
        // theme, as each Robolectric test does.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Theme(context);
        }
        return sInstance;
    }

    public boolean isNightMode(Context context) {
        // The context argument is not used. The answer depends only on the current name.
        return NIGHT_THEME.equals(mName);
    }

    /** Makes the named theme current, stores it and tells the listeners when it changed. */
    public void applyTheme(Context context, String name) {
        // A null name, or the name already in use, changes nothing and notifies nobody.
        if (name == null || name.equals(mName)) {
            return;
        }
        mName = name;
        // The name is stored before listeners run, so a listener that reads the preference sees
        // the new theme.
        MyPreferenceManager.writeString(mContext, PREF_THEME, name);
        // Loops over a copy, so a listener may add or remove listeners while it is being notified.
        for (OnThemeChangeListener l : new ArrayList<OnThemeChangeListener>(mListeners)) {
            l.onThemeChanged(this);
        }
    }

    public void addListener(OnThemeChangeListener l) {
        // Adding the same listener twice keeps one entry, so it is called once per change.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(OnThemeChangeListener l) {
        mListeners.remove(l);
    }

    /** The resource to use for resId in the current theme: its "night_" twin at night, if any. */
    public int resolve(int resId) {
        // 0, meaning no resource, and every day-mode lookup return resId unchanged.
        if (resId == 0 || !isNightMode(mContext)) {
            return resId;
        }
        Resources res = mContext.getResources();
        // Example: a colour named text_title looks for a colour named night_text_title in the same
        // package. getIdentifier returns 0 when there is none, and the day id is then used.
        int night = res.getIdentifier("night_" + res.getResourceEntryName(resId), res.getResourceTypeName(resId),
                res.getResourcePackageName(resId));
        return night != 0 ? night : resId;
    }

    public ColorStateList getColorStateList(Context context, int colorRes) {
        // Builds the colour list from the caller's context, using the id resolved for the current
        // theme.
        return context.getResources().getColorStateList(resolve(colorRes));
    }

    public Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(resolve(drawableRes));
    }

    public void setTextColor(TextView view, int colorRes) {
        if (view != null) {
            view.setTextColor(getColorStateList(view.getContext(), colorRes));
        }
    }

    /** Text size from a dimension resource. */
    public void setTextStyle(TextView view, int dimenRes) {
        if (view != null) {
            // getDimension already returns pixels, so the unit is PX. Any other unit would scale
            // the size a second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    view.getResources().getDimension(resolve(dimenRes)));
        }
    }

    /** Background from a drawable (or colour) resource. */
    public void setBackground(View view, int drawableRes) {
        if (view != null) {
            // Passing the resource id lets a colour resource work as a background too.
            view.setBackgroundResource(resolve(drawableRes));
        }
    }

    public void setBackgroundColor(View view, int colorRes) {
        if (view != null) {
            // A plain background takes one colour, so only the state list's default colour is
            // used.
            view.setBackgroundColor(getColorStateList(view.getContext(), colorRes).getDefaultColor());
        }
    }

    public void setImageResource(ImageView view, int drawableRes) {
        if (view != null) {
            view.setImageResource(resolve(drawableRes));
        }
    }

    public void setListSelector(ListView view, int drawableRes) {
        if (view != null) {
            view.setSelector(resolve(drawableRes));
        }
    }

    public void setListDivider(ListView view, int drawableRes) {
        if (view != null) {
            int h = view.getDividerHeight();
            // setDivider resets the divider height to the new drawable's own height. The height
            // saved before is put back next, so rows keep the same spacing.
            view.setDivider(getDrawable(view.getContext(), drawableRes));
            view.setDividerHeight(h);
        }
    }

    /** Compound drawables left, top, right, bottom; 0 for none. */
    public void setTextDrawables(TextView view, int left, int top, int right, int bottom) {
        if (view != null) {
            // Each side goes through resolve on its own. A 0 stays 0 and leaves that side without
            // a drawable.
            view.setCompoundDrawablesWithIntrinsicBounds(resolve(left), resolve(top), resolve(right),
                    resolve(bottom));
        }
    }
}
