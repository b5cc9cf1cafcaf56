/*
 * Images go through a binder passed per call or the stored default, and loadImage reads the
 * no-picture setting itself, so no binder is called while pictures are off. Once the ratio is
 * positive, it fixes the height at every measure pass.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.briteria.util.file.ViewBinder;
import com.briteria.util.pref.MyPreferenceManager;

/**
 * Image view that keeps a height/width ratio: its height follows its measured width. The ratio
 * is set directly or from an image size {width, height}. Images come through a ViewBinder.
 */
public class FitImageView extends MyImageView {
    private float mRatio;
    private ViewBinder mDefaultOptions;
    private Bitmap mPlaceholder;

    public FitImageView(Context context) {
        super(context);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** height = width * ratio; 0 keeps the normal measuring. */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    public void setImageSize(int[] size) {
        if (size != null && size.length >= 2 && size[0] > 0) {
            // Height over width: {640, 320} gives 0.5; a null, short or zero-width size leaves the
            // ratio as it was.
            setRatio((float) size[1] / size[0]);
        }
    }

    public void setDefaultOptions(ViewBinder options) {
        mDefaultOptions = options;
    }

    public void setPlaceholder(Bitmap placeholder) {
        mPlaceholder = placeholder;
        // Stored so loadImage can show it again before each load.
        setImageBitmap(placeholder);
    }

    /** Shows the placeholder, then loads url through options (or the default options). */
    public void loadImage(ViewBinder options, String url) {
        ViewBinder binder = options != null ? options : mDefaultOptions;
        // Without a stored placeholder, the current image stays until the binder changes it.
        if (mPlaceholder != null) {
            setImageBitmap(mPlaceholder);
        }
        // "downpic" is the settings' no-picture mode: the placeholder stays.
        boolean noPictures = MyPreferenceManager.readBoolean(getContext(), "downpic", false);
        if (binder != null && !TextUtils.isEmpty(url) && !noPictures) {
            binder.loadImage(url, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio > 0) {
            int width = getMeasuredWidth();
            // Width kept, height truncated: width 720 at ratio 0.5 gives 360, whatever the height
            // spec asked for.
            setMeasuredDimension(width, (int) (width * mRatio));
        }
    }
}
