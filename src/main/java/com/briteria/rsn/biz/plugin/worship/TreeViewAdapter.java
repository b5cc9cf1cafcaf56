/*
 * Binds each TreeElement to a row view, recycling views the list hands back. Every bind resets the
 * padding, text, color, visibility and rotation, because a recycled view still carries the values
 * of whatever row it showed before.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;

/**
 * The visible rows of the outline: each indented by its level, with its contact count, and an
 * arrow (turned down when expanded) on nodes that have children. Reads the caller's list in place.
 */
public class TreeViewAdapter extends ArrayAdapter<TreeElement> {
    private final int mLayout;

    public TreeViewAdapter(Context context, int layoutRes, ArrayList<TreeElement> elements) {
        super(context, layoutRes, elements);
        mLayout = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled; attachToRoot false lets the parent's
            // layout params apply without adding the view twice.
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        TreeElement element = getItem(position);
        // A 20 dp indent per level converted to pixels, e.g. density 2.0 gives 40 px, so level 3
        // gets 120 px of left padding while the other paddings stay as they were.
        int indent = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        convertView.setPadding(indent * element.getLevel(), convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(element.getOutlineTitle() + "  "
                + getContext().getString(R.string.base_contact_number, String.valueOf(element.getCount())));
        Theme.getInstance(getContext()).setTextColor(name, R.color.base_list_title_color);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // INVISIBLE rather than GONE keeps the arrow's space, so titles of leaf nodes line up with
        // those that have children.
        icon.setVisibility(element.isMhasChild() ? View.VISIBLE : View.INVISIBLE);
        // The rotation is set on every bind, never only when expanded, because a recycled view may
        // still be turned from an earlier row.
        icon.setRotation(element.isExpanded() ? 90 : 0);
        return convertView;
    }
}
