/*
 * Draws one dot per page in a centred row and fills the dot at mCurrent with a different colour.
 * Each dot takes a slot four radii wide. setCount changes the view's size, so it requests a new
 * layout as well as a redraw; setCurrent only redraws.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, the current page's dot filled. */
public class Indicator extends View {
    private int mCount;
    private int mCurrent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp in pixels. At density 2 it is 6px, so each dot's slot is 24px and the
        // view is 24px tall before padding.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        mCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 dots at radius 6 give 120px plus the horizontal padding.
        int w = (int) (mCount * mRadius * 4) + getPaddingLeft() + getPaddingRight();
        int h = (int) (mRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = mCount * mRadius * 4;
        // The first centre is half a slot (two radii) in from the left edge of the centred row.
        float x = (getWidth() - width) / 2 + mRadius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // A value of mCurrent outside 0..mCount-1 leaves no dot highlighted.
            mPaint.setColor(i == mCurrent ? 0xffcc3333 : 0xffbbbbbb);
            canvas.drawCircle(x + i * mRadius * 4, y, mRadius, mPaint);
        }
    }
}
