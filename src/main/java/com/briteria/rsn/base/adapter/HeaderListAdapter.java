/*
 * Presents a wrapped ListAdapter as one list, with at most one header row before it and one footer
 * row after it. Every position goes through inner(), which subtracts the header count: a negative
 * result means the header, and a result at or past the wrapped count means the footer. The wrapped
 * adapter's changes are relayed by the observer registered in the constructor, and each setter
 * here notifies too, so the list recounts its rows.
 */
package com.briteria.rsn.base.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.briteria.rsn.biz.news.list.DefaultCursorAdapter;

/**
 * Wraps a list adapter with an optional header view above its rows and an optional footer view
 * below them. The header is bound by a header adapter, the footer can be hidden.
 */
public class HeaderListAdapter extends BaseAdapter implements WrapperListAdapter {
    private final ListAdapter mAdapter;
    private View mHeaderView;
    private View mFooterView;
    /**
     * The header shows only when a header view exists and this flag is true.
     */
    private boolean mHeaderEnabled = true;
    private boolean mFooterVisible = true;
    private DefaultCursorAdapter mHeaderAdapter;

    public HeaderListAdapter(ListAdapter adapter, View header, View footer) {
        mAdapter = adapter;
        mHeaderView = header;
        mFooterView = footer;
        // Relays the wrapped adapter's change and invalidate events to this wrapper's observers,
        // so the list view watching the wrapper recounts.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    /**
     * Once set, the header adapter binds the header view every time the header row is drawn.
     */
    public void setHeaderAdapter(DefaultCursorAdapter headerAdapter) {
        mHeaderAdapter = headerAdapter;
        notifyDataSetChanged();
    }

    public void setHeaderEnabled(boolean enabled) {
        mHeaderEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setFooterView(View footer) {
        mFooterView = footer;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean visible) {
        // Notifies only on a real change, sparing a relayout when the same value is set
        // repeatedly.
        if (mFooterVisible != visible) {
            mFooterVisible = visible;
            notifyDataSetChanged();
        }
    }

    public boolean isFooterVisible() {
        // A visible flag without a footer view still shows no footer row.
        return mFooterVisible && mFooterView != null;
    }

    private int headerCount() {
        return (mHeaderView != null && mHeaderEnabled) ? 1 : 0;
    }

    private int adapterCount() {
        return mAdapter.getCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public int getCount() {
        // Example: header on, 5 wrapped rows and footer visible give 1 + 5 + 1 = 7 rows. The
        // footer is position 6, which is inner position 5.
        return headerCount() + adapterCount() + (isFooterVisible() ? 1 : 0);
    }

    /** Position in the wrapped adapter, or -1 for the header, or the wrapped count for the footer. */
    private int inner(int position) {
        return position - headerCount();
    }

    @Override
    public Object getItem(int position) {
        int p = inner(position);
        return (p >= 0 && p < adapterCount()) ? mAdapter.getItem(p) : null;
    }

    @Override
    public long getItemId(int position) {
        int p = inner(position);
        return (p >= 0 && p < adapterCount()) ? mAdapter.getItemId(p) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header and footer rows need isEnabled checked per position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int p = inner(position);
        if (p < 0) {
            // The header row is always enabled.
            return true;
        }
        // Footer positions, at or past the wrapped count, are disabled.
        return p < adapterCount() && mAdapter.isEnabled(p);
    }

    @Override
    public int getViewTypeCount() {
        // Reserves one type beyond the wrapped adapter's own types.
        return mAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int p = inner(position);
        if (p >= 0 && p < adapterCount()) {
            return mAdapter.getItemViewType(p);
        }
        // header and footer are never recycled
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int p = inner(position);
        if (p < 0) {
            if (mHeaderAdapter != null) {
                // Rebound on every draw so it reflects the header adapter's current data; the same
                // view object is always returned.
                mHeaderAdapter.bindView(mHeaderView, true);
            }
            return mHeaderView;
        }
        if (p < adapterCount()) {
            return mAdapter.getView(p, convertView, parent);
        }
        // Every position after the wrapped rows returns the footer view.
        return mFooterView;
    }
}
