/*
 * Flattens the hot list, the pending local comments and the latest list into one row list for the
 * base floor adapter. Section keys are stored as String rows; every other row is an item. Each
 * notifyDataSetChanged rebuilds rows from the three lists, so callers change those lists and then
 * call refresh. Title rows are view type 1, disabled, and drawn here as plain TextViews; item rows
 * go to the superclass.
 */
package com.briteria.rsn.biz.e.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.rsn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment page's list: a "hot" (or "top") section, then a "latest" section with the comments
 * posted on this device first. Rows are drawn by the floor adapter; section titles are plain rows
 * with no item.
 */
class CommentAdapter extends com.briteria.rsn.biz.comment.CommentAdapter {
    private final Context context;
    private final String hotKey;
    private final List hotList;
    private final String latestKey;
    private final List latestList;
    private final List fakeList;
    private final List rows;

    CommentAdapter(Context context, String hotKey, List hotList, String latestKey, List latestList, List fakeList,
                   String boardId) {
        // The rows list is made here and handed to the superclass, while this class keeps it in
        // its field and refills it.
        this(context, hotKey, hotList, latestKey, latestList, fakeList, new ArrayList());
    }

    private CommentAdapter(Context context, String hotKey, List hotList, String latestKey, List latestList,
                           List fakeList, List rows) {
        super(context, rows);
        this.context = context;
        this.hotKey = hotKey;
        this.hotList = hotList;
        this.latestKey = latestKey;
        this.latestList = latestList;
        this.fakeList = fakeList;
        this.rows = rows;
        fill();
    }

    /**
     * Empty sections get no title. Example: no hot, 2 local and 3 latest comments give rows
     * [latestKey, f1, f2, l1, l2, l3].
     */
    private void fill() {
        rows.clear();
        if (!hotList.isEmpty()) {
            rows.add(hotKey);
            rows.addAll(hotList);
        }
        if (!fakeList.isEmpty() || !latestList.isEmpty()) {
            rows.add(latestKey);
            // Local comments come first within the latest section.
            rows.addAll(fakeList);
            rows.addAll(latestList);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        fill();
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        Object row = rows.get(position);
        // Title rows report no item (null).
        return row instanceof String ? null : row;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // This relies on items never being Strings.
        return rows.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles are type 1, so they cannot be tapped.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (!(row instanceof String)) {
            return super.getView(position, convertView, parent);
        }
        // Only a TextView is reused, since title rows are drawn as plain TextViews.
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        title.setPadding(16, 8, 16, 8);
        // Keys "latest" and "top" pick their own strings; any other key, "hot" included, shows the
        // hot title.
        title.setText("latest".equals(row) ? R.string.biz_tie_section_latest
                : "top".equals(row) ? R.string.biz_tie_section_top : R.string.biz_tie_section_hot);
        return title;
    }
}
