/*
 * Base for list adapters backed by a plain List: count and item come straight from the list and
 * ids are positions, while subclasses supply getView.
 */
package com.briteria.rsn.base.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/** An adapter over a list (null: no rows); a row's id is its position. Subclasses make the row views. */
public abstract class ItemListAdapter extends BaseAdapter {
    protected final Context context;
    protected final List list;

    protected ItemListAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
