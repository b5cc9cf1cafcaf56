/*
 * The base matrix fits the bitmap into the view, and the supplementary matrix holds user zoom and
 * pan; their product is the display matrix given to the ImageView. The base is rebuilt on each
 * layout and for each new bitmap, while the supplementary matrix survives unless reset. zoomTo and
 * panBy change only the supplementary matrix, and center then pulls the bitmap back into view.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Picture view that fits its bitmap into the view (the base scale) and can be zoomed and panned on
 * top of that through a matrix.
 */
public class ImageViewTouch extends ImageView {
    private static final float MAX_ZOOM = 3f;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private Bitmap mBitmap;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only with MATRIX does setImageMatrix affect drawing.
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted into the view; resetSupp drops any zoom and pan. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        fitBase();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view size may have changed, so the fit is recomputed; zoom and pan are kept.
        if (mBitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void fitBase() {
        mBaseMatrix.reset();
        // Before the first layout the size is 0, so the base stays identity until onLayout.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // The tighter side decides, capped at twice the size: a 100x50 bitmap in a 600x400 view
        // gives min(6, 8, 2) = 2 and is shown at 200x100.
        float scale = Math.min(Math.min(getWidth() / w, getHeight() / h), 2f);
        mBaseMatrix.postScale(scale, scale);
        // Centres it: for that example (600 - 200) / 2 = 200 and (400 - 100) / 2 = 150.
        mBaseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // Supplementary changes apply after the base, so they work in view coordinates.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** The pager this view sits in, or null. */
    public ViewPager getViewPager() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof ViewPager)) {
            p = p.getParent();
        }
        return (ViewPager) p;
    }

    /** Zoom on top of the fitted size (1 = fitted). */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public float getMaxScale() {
        return MAX_ZOOM;
    }

    /** Bounds of the shown bitmap in view coordinates, or null without a bitmap. */
    public RectF getBitmapRect() {
        if (mBitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        // Kept between 1 (fitted) and 3: a request of 5 becomes 3.
        scale = Math.max(1f, Math.min(scale, MAX_ZOOM));
        // Relative factor: from zoom 2 to 3 the matrix scales by 1.5 about the given point.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        // Zooming about a point can leave gaps at the edges, so the bitmap is centred again.
        center(true, true, durationMs);
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Moves the bitmap so that it fills the view, or sits centred where it is smaller. */
    public void center(boolean horizontal, boolean vertical, float durationMs) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (vertical) {
            if (rect.height() < getHeight()) {
                // Smaller than the view: centred, e.g. height 300 in an 800 view with top 100
                // gives dy = 250 - 100 = 150.
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                // Larger than the view: pulled back so no gap shows at the top or bottom.
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            if (rect.width() < getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
        }
        panBy(dx, dy);
    }
}
