/*
 * Wraps a PopupWindow around toolbar content supplied by the caller. setupContent must come before
 * showAt and the item methods, since those read contentView. Each listed item forwards its clicks
 * to the listener, together with the object from the latest showAt. A touch interceptor records
 * every touch's down time for getTouchDownTime. showFloating briefly places a second popup over
 * the toolbar.
 */
package com.briteria.rsn.biz.comment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup shown over a tapped comment: each item (a view id given to setupContent) reports a
 * tap to the listener with the data given to showAt. showFloating pops a short-lived view (the
 * "+1") over the toolbar.
 */
public class CommentToolbar implements View.OnClickListener, View.OnTouchListener {
    private final PopupWindow popup;
    private PopupWindow floating;
    private View contentView;
    private CommentOperationListener listener;
    private Object data;
    private long touchDownTime;

    public CommentToolbar(Activity activity) {
        popup = new PopupWindow(activity);
        // With setOutsideTouchable, a background drawable is what lets taps outside close the
        // popup; without one, older platform versions ignore them.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        // onTouch always returns false, so touches still reach the popup as usual.
        popup.setTouchInterceptor(this);
    }

    public void setOperationListener(CommentOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Every id must exist in contentView; a missing one makes findViewById return null and the
     * call throw.
     */
    public void setupContent(View contentView, int[] itemIds) {
        this.contentView = contentView;
        for (int id : itemIds) {
            contentView.findViewById(id).setOnClickListener(this);
        }
        popup.setContentView(contentView);
        popup.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getContentView() {
        return contentView;
    }

    public void setItemVisible(int id, boolean visible) {
        contentView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setItemEnabled(int id, boolean enabled) {
        contentView.findViewById(id).setEnabled(enabled);
    }

    /** Shows the toolbar below the anchor's bottom-left corner moved by x, y. */
    public void showAt(View anchor, int x, int y, Object data) {
        // The data is replaced before showing, so item taps always report the latest target.
        this.data = data;
        // Dismissing first lets the same popup reopen at a new anchor.
        if (popup.isShowing()) {
            popup.dismiss();
        }
        popup.showAsDropDown(anchor, x, y);
    }

    /** Shows view over the toolbar (moved by x, y) for a moment. */
    public void showFloating(View view, int x, int y) {
        if (floating != null) {
            floating.dismiss();
        }
        // A view that already has a parent cannot become popup content, so a view reused from an
        // earlier float is detached first.
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        // Uses the view's measured size; an unmeasured view gives a 0 by 0 window.
        final PopupWindow window = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        floating = window;
        // When the toolbar is closed, the floating view is not shown, but the dismiss timer below
        // still runs.
        if (popup.isShowing()) {
            // Subtracting the toolbar height lifts the view from below the toolbar to its top
            // edge; with y 0 and a 48 px toolbar, it sits 48 px up.
            window.showAsDropDown(contentView, x, y - contentView.getHeight());
        }
        // After 800 ms this window closes. The runnable captures window, not floating, so an old
        // timer never closes a newer float.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.dismiss();
            }
        }, 800);
    }

    public void dismiss() {
        if (floating != null) {
            floating.dismiss();
            floating = null;
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the toolbar shows; dismiss also closes any floating view.
        if (keyCode == KeyEvent.KEYCODE_BACK && popup.isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    /** Down time of the last touch the toolbar took (a tap on it, or outside it that closed it). */
    public long getTouchDownTime() {
        return touchDownTime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records the down time of every touch the popup intercepts, including outside touches
        // that close it.
        touchDownTime = event.getDownTime();
        return false;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onOperation(v.getId(), data);
        }
    }
}
