// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * An action-bar drop-down: a button that opens a list of items (maps made by
 * Actionbar.newSpinnerItem). As the title spinner it shows the selected item's title; as an
 * action button it shows only its icon.
 */
public class DropdownSpinner extends TextView {

    /** Told when an item is picked. */
    public interface OnItemPickListener {
        void onItemPicked(DropdownSpinner spinner, int position);
    }

    /**
     * Never null: setItems turns a null list into an empty one.
     */
    private List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
    /**
     * True for the title spinner, where the picked title becomes the button text.
     */
    private boolean mShowSelection = true;
    /**
     * Non-null only between show and dismiss; each show builds a new popup.
     */
    private ListPopupWindow mPopup;
    private OnItemPickListener mListener;

    public DropdownSpinner(Context context) {
        this(context, null);
    }

    public DropdownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the list, so a second tap closes it.
                if (isShowing()) {
                    dismiss();
                } else {
                    show();
                }
            }
        });
    }

    public void setOnItemPickListener(OnItemPickListener l) {
        mListener = l;
    }

    /** false: the button keeps its own face (an icon) instead of the selected title. */
    public void setShowSelection(boolean show) {
        mShowSelection = show;
    }

    /** Keeps the caller's list: items the caller changes later show at the next opening. */
    public void setItems(List<Map<String, Object>> items, int selected) {
        // A null list becomes empty, and show then does nothing.
        mItems = items != null ? items : new ArrayList<Map<String, Object>>();
        // Without notify, so setting items never reports a pick.
        selectItem(selected, false);
    }

    public int getCount() {
        return mItems.size();
    }

    /** Selects an item; notify tells the listener as if the user had picked it. */
    public void selectItem(int position, boolean notify) {
        // Out-of-range positions, including -1 and any position in an empty list, are ignored.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        if (mShowSelection) {
            // With mShowSelection false the text is never set here, so icon buttons stay without a
            // label.
            setText(titleOf(position));
        }
        if (notify && mListener != null) {
            mListener.onItemPicked(this, position);
        }
    }

    public void show() {
        if (mItems.isEmpty()) {
            return;
        }
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        // At least 160dp, wider if the button is: a 100px button at density 2.0 gives max(100,
        // 320) = 320px.
        mPopup.setWidth(Math.max(getWidth(), (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics())));
        mPopup.setAdapter(new ItemAdapter());
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the pick is reported, so isShowing is already false when the
                // listener runs.
                dismiss();
                // notify is true, so a user pick always reaches the listener, even when it is the
                // item already shown.
                selectItem(position, true);
            }
        });
        mPopup.show();
    }

    public boolean isShowing() {
        // Also false once the popup has closed by other means, though mPopup still holds it.
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
            // Cleared so that isShowing is false and the next show builds a new popup.
            mPopup = null;
        }
    }

    /**
     * Integer titles are string resource ids resolved on every call; null becomes empty text.
     */
    CharSequence titleOf(int position) {
        Object title = mItems.get(position).get(Actionbar.SPINNER_TITLE);
        if (title instanceof Integer) {
            return getResources().getText((Integer) title);
        }
        return title == null ? "" : title.toString();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when it is a TextView; text, padding and icon are all set
            // again, so nothing from its last item remains.
            TextView tv = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            // 12dp, e.g. 24px at density 2.0; the icon gap is half of it.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            tv.setPadding(pad, pad, pad, pad);
            tv.setText(titleOf(position));
            Object icon = mItems.get(position).get(Actionbar.SPINNER_ICON);
            // A non-Integer icon, such as null, passes 0, which clears the icon.
            tv.setCompoundDrawablesWithIntrinsicBounds(icon instanceof Integer ? (Integer) icon : 0, 0, 0, 0);
            tv.setCompoundDrawablePadding(pad / 2);
            return tv;
        }
    }
}
