/*
 * Binds photo_list cursor rows to the views of a video list item for a SimpleCursorAdapter, which
 * calls setViewValue for each entry of viewItems with the column paired at the same index in
 * dataItems. The private bindView fills the cover image, title and counts, applies theme
 * backgrounds and colors, and shows or hides the marker for a second URL. Returning false for an
 * unknown view leaves that view to the adapter's default binding.
 */
package com.briteria.rsn.biz.videos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.ImageOptions;
import com.briteria.rsn.base.view.FitImageView;
import com.briteria.rsn.biz.news.list.DefaultCursorAdapter;
import com.briteria.util.theme.Theme;

public class VideoViewBinder extends DefaultCursorAdapter {
    /**
     * Paired by index with viewItems. photo_replynum fills three slots, and photo_bg and item_line
     * ignore its value.
     */
    public final String[] dataItems = new String[] {
            "photo_clientcover_new", "photo_setname",
            "photo_replynum", "photo_replynum",
            "photo_replynum", "length",
            "photo_imgsum2" };

    public final int[] viewItems = new int[] { R.id.photo, R.id.photo_title,
            R.id.photo_paste_num, R.id.photo_bg, R.id.item_line,
            R.id.photo_paste_num1,R.id.photo_clear_num2 };


    public final ImageOptions imageOptions;
    private Theme theme;

    public VideoViewBinder(Context context) {
        super(context);
        // The item icon drawable's bitmap becomes the placeholder inside imageOptions, which every
        // cover load uses.
        Bitmap defaultBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.biz_pics_set_item_icon)).getBitmap();
        imageOptions = ImageOptions.getInstance(context, defaultBitmap);
        this.theme = Theme.getInstance(context);
    }

    private boolean bindView(View view, Cursor cursor, int columnIndex, ImageOptions imageOptions) {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.photo:
                String url = cursor.getString(columnIndex);
                // An empty cover URL clears the image, so a recycled view does not keep the
                // previous row's picture.
                if (TextUtils.isEmpty(url)) {
                    ((ImageView)view).setImageDrawable(null);
                } else {
                    ((FitImageView)view).setDefaultOptions(ImageOptions.getDefault(getContext()));
                    ((FitImageView) view).loadImage(imageOptions, url);
                }
                break;
            case R.id.photo_bg:
                theme.setBackground(view, R.drawable.biz_pic_item_bg);
                break;
            case R.id.item_line:
                theme.setBackground(view, R.color.biz_pic_item_line_color);
                break;
            case R.id.photo_title:
                String title = cursor.getString(columnIndex);
                ((TextView) view).setText(title);
                // The theme color is applied on every bind, so a theme change shows up after the
                // adapter rebinds its rows.
                theme.setTextColor(((TextView) view), R.color.base_list_title_color);
                break;
            case R.id.photo_paste_num:
                String size = cursor.getString(columnIndex);
                ((TextView) view).setText(size);
                break;

            // This case and the next read their column by name with getColumnIndexOrThrow, so the
            // query must return length and photo_imgsum2, or binding throws.
            case R.id.photo_paste_num1:
                String duration = cursor
                        .getString(cursor.getColumnIndexOrThrow("length"));
                ((TextView) view).setText(duration);
                break;
            case R.id.photo_clear_num2:
                String mCoverUrl = cursor
                        .getString(cursor.getColumnIndexOrThrow("photo_imgsum2"));
                // The marker is hidden when the row has no photo_imgsum2 value and shown
                // otherwise.
                if(mCoverUrl==null||mCoverUrl.equals(""))
                    view.setVisibility(View.GONE);
                else
                    view.setVisibility(View.VISIBLE);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void bindView(View view, boolean isSelected) {
        // do nothing
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Delegates with the placeholder options built in the constructor, so every cover in the
        // list shares the same default image.
        return bindView(view, cursor, columnIndex, imageOptions);
    }
}
