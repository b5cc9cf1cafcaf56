/*
 * SimpleCursorAdapter that can hide the cursor's first row and that themes each row's divider
 * image. When hideFirstItem is set, the count drops by one and every list position maps to the
 * next cursor row in getCount, getItem, getItemId and getView, so all four must stay shifted the
 * same way.
 */
package com.briteria.rsn.biz.news.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

public class DividerCursorAdapter extends SimpleCursorAdapter
{
    private Theme theme;
    private boolean hideFirstItem;

    public DividerCursorAdapter(Context context, int layout, Cursor cursor, String from[], int to[], int flags)
    {
        super(context, layout, cursor, from, to, flags);
        theme = Theme.getInstance(context);
    }

    public void setHideFirstItem(boolean hideFirstItem)
    {
        this.hideFirstItem = hideFirstItem;
    }

    @Override
    public int getCount()
    {
        int count = super.getCount();
        // The count > 0 check keeps an empty cursor at zero instead of -1; with 5 rows and hiding
        // on, the list reports 4.
        if(hideFirstItem && count > 0)
            count--;
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // List position 0 reads cursor row 1 while hiding, so the last list position maps to the
        // cursor's last row.
        return super.getItem(hideFirstItem ? position + 1 : position);
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(hideFirstItem ? position + 1 : position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        // When the first row is hidden, list positions are shifted by one
        int cursorPosition;
        if(hideFirstItem)
            cursorPosition = position + 1;
        else
            cursorPosition = position;
        view = super.getView(cursorPosition, view, viewgroup);
        // Rows without a divider view are left untouched, so layouts may omit it.
        ImageView imageview = (ImageView)view.findViewById(R.id.divider);
        if(imageview != null)
            theme.setBackground(imageview, R.drawable.base_list_divider_drawable);
        return view;
    }
}
