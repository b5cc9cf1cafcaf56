/*
 * setData rebuilds the stack for each item. It returns the current frames to the recycler and asks
 * the adapter for the floor count, then for each floor reuses or creates a frame and has the
 * adapter fill it. The adapter and recycler must be set before setData.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The quoted earlier floors of a comment ("盖楼"), one FloorFrameLayout per floor, top to bottom.
 * The item adapter says how many floors an item has, creates a floor's view and fills it; frames
 * are reused through the recycler.
 */
public class FloorsView extends LinearLayout {
    private ItemPagerAdapter adapter;
    private FloorFrameRecycler recycler;
    private Drawable floorBackground;

    public FloorsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemAdapter(ItemPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRecycler(FloorFrameRecycler recycler) {
        this.recycler = recycler;
    }

    public void setFloorBackground(Drawable background) {
        this.floorBackground = background;
        for (int i = 0; i < getChildCount(); i++) {
            // Each frame gets its own copy from the drawable's constant state, since one Drawable
            // should not back several views; a drawable without constant state is shared.
            getChildAt(i).setBackgroundDrawable(background == null || background.getConstantState() == null ? background
                    : background.getConstantState().newDrawable());
        }
    }

    /** Shows the floors of data (hidden when it has none). */
    public void setData(Object data) {
        recycler.recycleChildren(this);
        int count = adapter.getCount(data);
        for (int i = 0; i < count; i++) {
            FloorFrameLayout frame = recycler.obtainFrame(this);
            // Only a new frame gets an item view from instantiateItem; a recycled frame keeps the
            // one it holds, and updateItem refills both.
            if (frame == null) {
                frame = new FloorFrameLayout(getContext(), this);
                frame.addView(adapter.instantiateItem(data, frame));
            }
            adapter.updateItem(frame, i, data, count);
            addView(frame);
        }
        // Reapplied because reused and new frames may carry another background.
        setFloorBackground(floorBackground);
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    static void clearFrames(FloorsView floors) {
        floors.removeAllViews();
    }
}
