/*
 * Binds news rows from a cursor into list items and a header view, acting as the ViewBinder that a
 * SimpleCursorAdapter calls for each mapped view. setCursor must run on each new cursor so the
 * cached column indices match it before any binding. setViewValue binds list rows through the list
 * image loader, and bindView(View, boolean) binds the cursor's first row into a header through the
 * header icon cache. Both go through one private bindView, which chooses per view id how to fill
 * the image, title, tag and description, with colours cached by applyTheme.
 */
package com.briteria.rsn.biz.news.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.rsn.base.util.image.HeaderIconCache;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.util.file.ViewBinder;
import com.briteria.util.theme.Theme;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsCursorAdapter extends DefaultCursorAdapter {
    private static final String TAG = "LoaderAdapter";
    public final ImageLoader2 imageLoader;
    public final HeaderIconCache headerImageLoader;
    private int mDescColor;
    public final String[] projection = {
            "news_img_src",
            "news_title",
            "news_digest",
            "lmodify"
    };
    private int mTagColor;
    private int mTitleColor;
    private int mTitleReadedColor;
    public final int viewIds[];
    private SimpleDateFormat mDayParser;
    private boolean mBusy;
    private int mImgSrcIdx;
    private int mTitleIdx;
    private int mDigestIdx;
    private int mTAGIdx;
    private int mNTESIdx;
    private int mSpecialIdIdx;
    private int mReadIsReadIdx;
    private int mReadDateIdx;
    private int mLmodifyIdx;
    private boolean mIsImgList;

    private Theme mCurrentTheme;

    /**
     * Returns true when the view has been fully bound here, and false for unknown ids and for the
     * description view so the SimpleCursorAdapter still sets their text itself. isHeader picks the
     * header title colour, and for the tag it hides the view instead of falling back to a date.
     */
    private boolean bindView(View view, Cursor cursor, int columnIndex, ViewBinder viewbinder, boolean isHeader) {
        boolean handled = true;
        switch (view.getId()) {
            default:
                return false;
            case R.id.img:
                String imgSrc = cursor.getString(columnIndex);
                // Only non-image lists collapse rows with no image; image lists keep the view
                // visible and pass even an empty source to the loader.
                if (!mIsImgList && TextUtils.isEmpty(imgSrc)) {
                    view.setVisibility(View.GONE);
                    ((ImageView) view).setImageDrawable(null);
                    return handled;
                }
                view.setVisibility(View.VISIBLE);
                viewbinder.loadImage(imgSrc, (ImageView) view);
                return handled;
            case R.id.title:
                // The title reads its own cached index and ignores columnIndex.
                String title = cursor.getString(mTitleIdx);
                TextView titleView = (TextView) view;
                titleView.setText(title);
                int titleColor;
                if (!isHeader) {
                    String isRead = cursor.getString(mReadIsReadIdx);
                    String readDate = cursor.getString(mReadDateIdx);
                    String lmodify = cursor.getString(mLmodifyIdx);
                    // The read-state colour depends on the read flag, the read date and the
                    // article's modify time together, as judged by ConfigChecker.
                    if (ConfigChecker.isArticleRead(isRead, lmodify, readDate))
                        titleColor = mTitleReadedColor;
                    else
                        titleColor = mTitleColor;
                } else {
                    titleColor = mCurrentTheme.getColorStateList(getContext(), R.color.base_list_header_title_color)
                            .getDefaultColor();
                }
                titleView.setTextColor(titleColor);
                return handled;
            case R.id.tag:
                TextView textview = (TextView) view;
                textview.setVisibility(View.VISIBLE);
                String tagText;
                int backgroundRes = 0;
                int tagColor = mTagColor;
                int iconRes = 0;
                boolean hasTag;
                // Tag source priority: special topic, NTES label, TAG column; otherwise the modify date
                String specialId = cursor.getString(mSpecialIdIdx);
                if (!TextUtils.isEmpty(specialId)) {
                    tagText = getContext().getString(R.string.biz_news_list_spectial_tag);
                    backgroundRes = R.drawable.biz_news_list_tag_special_bg;
                    hasTag = handled;
                } else {
                    tagText = cursor.getString(mNTESIdx);
                    if (!TextUtils.isEmpty(tagText)) {
                        backgroundRes = R.drawable.biz_news_list_tag_bg;
                        hasTag = handled;
                    } else {
                        String tag = cursor.getString(mTAGIdx);
                        if (!TextUtils.isEmpty(tag)) {
                            // This one TAG value is shown as the video icon with no text; any
                            // other non-empty TAG is shown as a text badge.
                            if (!"视频".equals(tag)) {
                                tagText = tag;
                                backgroundRes = R.drawable.biz_news_list_tag_bg;
                                hasTag = handled;
                            } else {
                                iconRes = R.drawable.biz_news_list_tag_video_bg;
                                tagText = null;
                                hasTag = handled;
                            }
                        } else {
                            tagText = tag;
                            hasTag = false;
                        }
                    }
                }
                // With no tag, a list row shows the date of its lmodify column, passed in as
                // columnIndex; a header hides the tag view entirely.
                if (!hasTag) {
                    if (!isHeader) {
                        tagText = cursor.getString(columnIndex);
                        // Keeps the first ten characters, the length of a yyyy-MM-dd string, so
                        // the comparisons below match mDayParser's format.
                        tagText = tagText.substring(0, 10);
                        Date today = new Date();
                        // 0x5265c00 is 86,400,000 ms, which is 24 hours, so this instant falls on
                        // the previous calendar day for the comparison.
                        Date yesterday = new Date(System.currentTimeMillis() - 0x5265c00L);
                        // Dates equal to today or yesterday are replaced by fixed labels; older
                        // dates show as the plain yyyy-MM-dd text, and all date text takes the
                        // description colour.
                        if (mDayParser.format(today).equals(tagText))
                            tagText = "\u4eca\u5929";
                        else if (mDayParser.format(yesterday).equals(tagText))
                            tagText = "\u6628\u5929";
                        tagColor = mDescColor;
                    } else {
                        textview.setVisibility(View.GONE);
                        return handled;
                    }
                }
                textview.setText(tagText);
                // Only themed tags get a background; clearing it otherwise stops a recycled row
                // from keeping the previous item's badge.
                if (backgroundRes != 0)
                    mCurrentTheme.setBackground(textview, backgroundRes);
                else
                    textview.setBackgroundDrawable(null);
                textview.setTextColor(tagColor);
                Drawable drawable;
                if (iconRes == 0)
                    drawable = null;
                else
                    drawable = mCurrentTheme.getDrawable(getContext(), iconRes);
                // Always sets the left compound drawable, null when there is no icon, so a
                // recycled row drops an earlier video icon.
                textview.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                return handled;
            case R.id.desc:
                // Only the colour is applied here; returning false lets the default binding fill
                // in the digest text.
                mCurrentTheme.setTextColor((TextView) view, R.color.base_list_desc_color);
                return false;
        }
    }

    @Override
    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);
        // Indices are looked up only for an open cursor, and getColumnIndexOrThrow fails fast if
        // the query lacks any of these columns.
        if (cursor != null && !cursor.isClosed())
        {
            mImgSrcIdx = cursor.getColumnIndexOrThrow("news_img_src");
            mTitleIdx = cursor.getColumnIndexOrThrow("news_title");
            mDigestIdx = cursor.getColumnIndexOrThrow("news_digest");
            mTAGIdx = cursor.getColumnIndexOrThrow("TAG");
            mNTESIdx = cursor.getColumnIndexOrThrow("NTES");
            mSpecialIdIdx = cursor.getColumnIndexOrThrow("news_special_id");
            mLmodifyIdx = cursor.getColumnIndexOrThrow("lmodify");
            mReadIsReadIdx = cursor.getColumnIndexOrThrow("article_read_is_read");
            mReadDateIdx = cursor.getColumnIndexOrThrow("article_read_date");
        }
    }

    /**
     * Header binding runs only when fromBackground is true and the cursor can move to its first
     * row. It uses headerImageLoader and isHeader=true, so the tag view shows a tag or is hidden
     * but never shows a date.
     */
    @Override
    public void bindView(View view, boolean fromBackground) {
        if (fromBackground) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                ImageView imageview = (ImageView) view.findViewById(R.id.img);
                if (imageview != null)
                    bindView(imageview, cursor, mImgSrcIdx, headerImageLoader, true);
                TextView textview = (TextView) view.findViewById(R.id.title);
                if (textview != null)
                    bindView(textview, cursor, mTitleIdx, headerImageLoader, true);
                textview = (TextView) view.findViewById(R.id.tag);
                if (textview != null)
                    bindView(textview, cursor, mTAGIdx, headerImageLoader, true);
            }
        }
    }

    /**
     * Caches the list colours once per theme change; the header title colour is instead read from
     * the current theme at each bind.
     */
    @Override
    public void applyTheme(Theme theme)
    {
        Context context = getContext();
        mTitleColor = theme.getColorStateList(context, R.color.base_list_title_color).getDefaultColor();
        mTitleReadedColor = theme.getColorStateList(context, R.color.base_list_title_readed_color).getDefaultColor();
        mDescColor = theme.getColorStateList(context, R.color.base_list_desc_color).getDefaultColor();
        mTagColor = theme.getColorStateList(context, R.color.base_list_tag_color).getDefaultColor();
    }

    /**
     * Indices start at -1 and are valid only after setCursor receives an open cursor. viewIds line
     * up one-to-one with projection as the SimpleCursorAdapter's to and from arrays.
     */
    public NewsCursorAdapter(Context context, boolean isImgList) {
        super(context);
        viewIds = (new int[]{
                R.id.img,
                R.id.title,
                R.id.desc,
                R.id.tag
        });
        mDayParser = new SimpleDateFormat("yyyy-MM-dd");
        mBusy = false;
        mImgSrcIdx = -1;
        mTitleIdx = -1;
        mDigestIdx = -1;
        mTAGIdx = -1;
        mNTESIdx = -1;
        mSpecialIdIdx = -1;
        mReadIsReadIdx = -1;
        mReadDateIdx = -1;
        mLmodifyIdx = -1;
        mIsImgList = isImgList;
        // Each default drawable must be a BitmapDrawable for this cast, since its bitmap is what
        // the loaders get as a placeholder.
        imageLoader = ImageLoader2.getInstance(context, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_default_icon)).getBitmap());
        headerImageLoader = HeaderIconCache.getInstance(context, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_header_default_icon)).getBitmap());
        mCurrentTheme = Theme.getInstance(context);
        applyTheme(mCurrentTheme);
    }

    public void setFlagBusy(boolean busy)
    {
        mBusy = busy;
    }

    /**
     * Called by SimpleCursorAdapter for each view in viewIds; returning true skips its default
     * text or image binding for that view.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        return bindView(view, cursor, columnIndex, imageLoader, false);
    }
}
