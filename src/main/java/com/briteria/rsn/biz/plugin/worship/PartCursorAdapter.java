/*
 * Renders PART rows with the current theme's title colour. The list adapter calls setViewValue per
 * view, and bindView(View, boolean) fills a header from the first row. Both entry points go
 * through the private bindView, which depends on setCursor having cached the NAME and CONTACTCOUNT
 * indexes.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.HeaderIconCache;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.biz.news.list.DefaultCursorAdapter;
import com.briteria.util.file.ViewBinder;
import com.briteria.util.theme.Theme;

/**
 * Binds PART rows: the R.id.name view shows NAME followed by CONTACTCOUNT. setCursor must run
 * before binding so the column indexes are valid.
 */
public class PartCursorAdapter extends DefaultCursorAdapter {
    public final ImageLoader2 defaultIcon;
    public final HeaderIconCache headerDefaultIcon;
    private Context context;
    /**
     * Both indexes stay -1 until setCursor receives an open cursor.
     */
    private int mNameIdx;
    /**
     * Holds the CONTACTCOUNT index, which is read as the count text.
     */
    private int mNumberIdx;
    /**
     * Set by applyTheme and applied on each bind, so a theme change shows only after views rebind.
     */
    private int mTitleColor;
    private Theme mCurrentTheme;
    /**
     * Together with viewIds, this maps the NAME column to R.id.name for a mapping adapter.
     */
    public final String[] partName = { "NAME"};
    public final int[] viewIds = { R.id.name};

    public PartCursorAdapter(Context context) {
        super(context);
        this.context = context;
        this.mNameIdx = -1;
        this.mNumberIdx = -1;
        defaultIcon = ImageLoader2.getInstance(context, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_default_icon)).getBitmap());
        headerDefaultIcon = HeaderIconCache.getInstance(context, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_header_default_icon)).getBitmap());
        this.mCurrentTheme = Theme.getInstance(context);
        // Reads the title colour once at construction, so bound text is coloured even before any
        // theme change.
        applyTheme(this.mCurrentTheme);
    }

    // Shows the part name followed by its formatted contact count.
    private boolean bindView(View view, Cursor cursor, int index, ViewBinder icons, boolean isTight) {
        boolean ret = false;
        switch (view.getId()) {

            // Only R.id.name returns true; other views fall back to the adapter's default binding.
            case R.id.name: {
                String contactName =   cursor.getString(this.mNameIdx);
                Log.e("mNameIdx--->>>>",contactName);
                StringBuilder text = new StringBuilder(contactName);
                String number = cursor.getString(this.mNumberIdx);
                // The count is formatted through the base_contact_number string resource and
                // appended to the name. For example, NAME "Sales" with count "3" gives "Sales"
                // followed by the resource text holding 3.
                String contactNuber = this.context.getString(R.string.base_contact_number, new Object[]{number});
                ((TextView) view).setText(text.append(contactNuber).toString());
                ((TextView) view).setTextColor(this.mTitleColor);
                ret = true;

            }
            default:
                break;
        }

        return ret;
    }

    @Override
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);

        if ((cursor != null) && (!cursor.isClosed())) {
            // Both indexes are looked up once per cursor, and getColumnIndexOrThrow throws if
            // either column is missing.
            this.mNameIdx = cursor.getColumnIndexOrThrow("NAME");
            this.mNumberIdx = cursor.getColumnIndexOrThrow("CONTACTCOUNT");
        }
    }

    @Override
    public void bindView(View view, boolean fromUser) {
        if (fromUser) {
            Cursor cursor = getCursor();
            // Binding only happens when the call comes from the user. It moves the shared cursor
            // to its first row and fills the R.id.name view inside the header.
            if ((cursor != null) && (!cursor.isClosed()) && (cursor.moveToFirst())) {
                TextView tv = (TextView) view.findViewById(R.id.name);

                if (tv != null)
                    bindView(tv, cursor, this.mNameIdx, this.headerDefaultIcon, true);
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        Context context = getContext();
        // Only the default colour of the state list is kept, so pressed or disabled states are not
        // applied.
        this.mTitleColor = theme.getColorStateList(context,
                R.color.base_list_title_color).getDefaultColor();
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The columnIndex argument is not used for lookup. The cached indexes decide which columns
        // are read.
        return bindView(view, cursor, columnIndex, this.defaultIcon, false);
    }
}
