// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

/**
 * The app's own action bar over the view made by getActionBarView: back/home icon, title or title
 * spinner, and action buttons by id. Clicks go to the IActionBarOperation: back button, bar
 * (title), action button (id, 0) and title spinner pick (SPINNER_ID, position).
 */
public class Actionbar {
    /** Id reported for a pick in the title spinner. */
    public static final int SPINNER_ID = 100002;
    /**
     * Keys of the item maps made by newSpinnerItem and read by DropdownSpinner.
     */
    public static final String SPINNER_TITLE = "title";
    public static final String SPINNER_ICON = "icon";

    private final Context mContext;
    private final View mView;
    private final ImageView mBack;
    private final View mBackDivider;
    private final View mIcon;
    private final TextView mTitle;
    private final DropdownSpinner mSpinner;
    private final LinearLayout mActions;
    /**
     * Action buttons by id, matching the children of mActions, so adding an id again replaces its
     * view.
     */
    private final Map<Integer, View> mButtons = new HashMap<Integer, View>();
    /**
     * May be null; every click path checks it, so clicks before setOperationListener are ignored.
     */
    private IActionBarOperation mListener;
    /**
     * Current background and back icon, kept so applyTheme can apply them again.
     */
    private int mBackgroundRes = R.drawable.base_actionbar_bg;
    private int mBackRes = R.drawable.base_action_bar_back;

    public Actionbar(Activity activity, View view) {
        mContext = activity;
        mView = view;
        // The view must come from base_action_bar_layout; a missing id leaves a null field, which
        // fails at the listener setup below or at first use.
        mBack = (ImageView) view.findViewById(R.id.base_action_bar_back);
        mBackDivider = view.findViewById(R.id.base_action_bar_back_divider);
        mIcon = view.findViewById(R.id.base_action_bar_icon);
        mTitle = (TextView) view.findViewById(R.id.base_action_bar_title);
        mSpinner = (DropdownSpinner) view.findViewById(R.id.base_action_bar_title_spinner);
        mActions = (LinearLayout) view.findViewById(R.id.base_action_bar_actions);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickActionBarBackButton();
                }
            }
        });
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickActionBar();
                }
            }
        });
        // Title spinner picks report SPINNER_ID, so an action button given that id could not be
        // told apart from it.
        mSpinner.setOnItemPickListener(new PickListener(SPINNER_ID));
    }

    /** Inflates the bar's view (base_action_bar_layout, id base_action_bar). */
    public static View getActionBarView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false: the view comes back unattached, and parent supplies only its
        // layout parameters.
        return inflater.inflate(R.layout.base_action_bar_layout, parent, false);
    }

    /** Inflates an action-button layout for the bar. */
    public static View createToolBar(Actionbar actionbar, int layoutRes) {
        // Not added to the bar; pass the view to addActionButton, which replaces these layout
        // parameters with its own.
        return LayoutInflater.from(actionbar.mContext).inflate(layoutRes, actionbar.mActions, false);
    }

    /** A spinner item: title (String or string resource id) and icon (drawable id or null). */
    public static Map<String, Object> newSpinnerItem(Object title, Object icon) {
        // Any other title object is shown through toString, and a null title as empty text.
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(SPINNER_TITLE, title);
        item.put(SPINNER_ICON, icon);
        return item;
    }

    public void setOperationListener(IActionBarOperation listener) {
        mListener = listener;
    }

    public View getView() {
        return mView;
    }

    public void setTitle(int titleRes) {
        mTitle.setText(titleRes);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setShowTitle(boolean show) {
        mTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The back (home) button's image. */
    public void setbackFragment(int drawableRes) {
        mBackRes = drawableRes;
        mBack.setImageResource(drawableRes);
    }

    public void setShowBackFragment(boolean show) {
        mBack.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowBackDivider(boolean show) {
        mBackDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowIcon(boolean show) {
        mIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundRes(int drawableRes) {
        mBackgroundRes = drawableRes;
        mView.setBackgroundResource(drawableRes);
    }

    /** Adds (or replaces) the action button id; a click reports (id, 0). */
    public void addActionButton(final int id, View button) {
        // The replaced view is removed first; the new one is added at the end of the row, not in
        // the old place.
        View old = mButtons.remove(id);
        if (old != null) {
            mActions.removeView(old);
        }
        // A DropdownSpinner keeps its own click, which opens its list; it reports through its pick
        // listener instead.
        if (!(button instanceof DropdownSpinner)) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Plain buttons always report position 0.
                        mListener.clickActionBarButtons(id, 0);
                    }
                }
            });
        }
        mButtons.put(id, button);
        // Full bar height and its own width, whatever layout parameters the view had.
        mActions.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** An image action button with an optional description. */
    public void addActionButton(int id, String description, int drawableRes) {
        ImageView iv = new ImageView(mContext);
        iv.setImageResource(drawableRes);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        // Icon-only buttons have no text, so the description is what accessibility services read.
        iv.setContentDescription(description);
        addActionButton(id, iv);
    }

    /** An action button opening a drop-down list; a pick reports (id, position). */
    public void addSpinnerButton(int id, String description, int iconRes, List items) {
        DropdownSpinner spinner = new DropdownSpinner(mContext);
        // The button shows its icon, never a picked title.
        spinner.setShowSelection(false);
        spinner.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        spinner.setContentDescription(description);
        // -1 selects nothing, so no title is set and no pick is reported.
        spinner.setItems(items, -1);
        // Its picks report the button's own id with the position, unlike the title spinner's
        // SPINNER_ID.
        spinner.setOnItemPickListener(new PickListener(id));
        addActionButton(id, spinner);
    }

    public View getActionButton(int id) {
        return mButtons.get(id);
    }

    /** The title spinner's items and selection. */
    public void setSpinner(List<Map<String, Object>> items, int selected) {
        // A selected position outside the list leaves the current title text and reports nothing.
        mSpinner.setItems(items, selected);
    }

    public void setShowSpinner(boolean show) {
        mSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public DropdownSpinner getSpinnerView() {
        return mSpinner;
    }

    /** Back closes an open drop-down. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is handled; false lets the caller treat other keys as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        boolean used = false;
        // Every open drop-down is closed, and true is returned when any was, so the caller can
        // skip its own back handling.
        if (mSpinner.isShowing()) {
            mSpinner.dismiss();
            used = true;
        }
        for (View v : mButtons.values()) {
            if (v instanceof DropdownSpinner && ((DropdownSpinner) v).isShowing()) {
                ((DropdownSpinner) v).dismiss();
                used = true;
            }
        }
        return used;
    }

    public void applyTheme(Theme theme) {
        // Uses the remembered resources, so a background or back icon set earlier survives a theme
        // switch.
        theme.setBackground(mView, mBackgroundRes);
        theme.setImageResource(mBack, mBackRes);
        theme.setTextColor(mTitle, R.color.base_action_bar_title_color);
        theme.setTextColor(mSpinner, R.color.base_action_bar_title_color);
        theme.setBackground(mSpinner, R.drawable.base_action_bar_spinner_bg);
    }

    /**
     * Reads mListener at pick time, so setOperationListener may come after the spinners are
     * created.
     */
    private class PickListener implements DropdownSpinner.OnItemPickListener {
        private final int mId;

        PickListener(int id) {
            mId = id;
        }

        @Override
        public void onItemPicked(DropdownSpinner spinner, int position) {
            if (mListener != null) {
                mListener.clickActionBarButtons(mId, position);
            }
        }
    }
}
