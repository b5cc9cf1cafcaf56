/*
 * A horizontal sliding drawer: a central content view that can be dragged or animated sideways to
 * reveal an optional left or right pane underneath it. Touches flow through onInterceptTouchEvent
 * and onTouchEvent into a GestureDetector, whose callbacks either move the content directly
 * (offsetMainView) or hand a release position and velocity to handleFling. handleFling picks an
 * acceleration toward open or closed and starts a Handler loop that calls sliding() every 16 ms
 * until the content crosses a bound. The state is shared through isLeftOrRight (which side is
 * active) and isNotFullShowContent (a pane is open), and it is saved and restored across
 * instance-state changes.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.briteria.rsn.R;
import com.briteria.rsn.base.view.menu.Win8MenuView;

import java.util.ArrayList;
import java.util.List;

public class MySlidingDrawer extends FrameLayout implements
        GestureDetector.OnGestureListener {

    /**
     * Acceleration magnitude in px/s² used by the fling animation; a fifth of it is also the
     * starting speed for programmatic show and hide.
     */
    private int stepLength;
    /**
     * Velocity threshold in px/s that handleFling compares against the release velocity to decide
     * open versus close.
     */
    private int minFlingDistance;
    /**
     * Current horizontal velocity in px/s of the animated content, updated each frame by
     * updateFlingPosition.
     */
    private float flingSpeed;
    /**
     * Signed acceleration (±stepLength); positive pushes the content rightward.
     */
    private float direction;

    /**
     * Uptime of the last physics step, so each frame integrates over the real elapsed time.
     */
    private long currentUptimeMillis;

    /**
     * Finger x minus the content's left edge at touch start, so finger x minus this value gives
     * the content's target left edge.
     */
    private int xPosBaseSlideContent;

    /**
     * Content left edge, in px, while an animation runs.
     */
    private float moveDistance;
    private GestureDetector gestureDetector;
    private float downX;
    private float downY;
    private int mTouchSlop;
    /**
     * When false and no pane is open, touches are neither intercepted as drags nor consumed.
     */
    private boolean isActive;

    /**
     * Created during construction, so MSG_SLIDING frames run on the thread that built the view.
     */
    private Handler handler = new MsgHandler();
    private final static int MSG_SLIDING = 1000;

    /**
     * True while the user is dragging the content; it is reset on UP or CANCEL.
     */
    private boolean isFling;
    /**
     * True when the left pane is the active side, false for the right.
     */
    private boolean isLeftOrRight;
    /**
     * True when a pane is open and the content is shifted off its resting position.
     */
    private boolean isNotFullShowContent;
    private Drawable slideLeftShadow;
    private Drawable slideRightShadow;
    /**
     * Reused for hit tests against the content view to avoid allocating on every touch.
     */
    private Rect hitRect = new Rect();

    private View slideContent;
    private View slideLeft;
    private View slideRight;

    private List<TouchInterceptor> touchFilters =
            new ArrayList<TouchInterceptor> ();
    private List<SideChangeListener> stateListeners =
            new ArrayList<SideChangeListener> ();

    private boolean isAnimating;
    private boolean needsLayout;

    /**
     * Absolute uptime at which the next animation frame is scheduled.
     */
    private long msgDelayTime;

    /**
     * Marks the first onScroll of a gesture, where the decision to start a drag is made.
     */
    private boolean isScrollStart = true;

    private float leftViewZoom = 1;
    private float rightViewZoom = 1;

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Moves the content view to the given x position, or fully opens /
     * closes the active side pane for the sentinel values -10001 / -10002.
     */
    private void offsetMainView(int delat) {
        Log.d("MySlidingDrawer", "offsetMainView");
        // Both branches move the content; remove is the pane on the active side.
        View show = isLeftOrRight ? slideContent: slideContent;
        View remove = isLeftOrRight ? slideLeft: slideRight;
        if (remove == null) {
            isNotFullShowContent = false;
            invalidate();
            return;
        }

        // Fully open: make the pane visible and shift the content so its left edge meets the left
        // pane's right edge, or its right edge meets the right pane's left edge.
        if (delat == -MSG_OFFSET_STRAT) {
            remove.setVisibility(VISIBLE);
            isNotFullShowContent = true;
            int distance = 0;
            if (isLeftOrRight) {
                distance = remove.getRight() - show.getLeft();
            } else {
                distance = remove.getLeft() - show.getRight();
            }
            show.offsetLeftAndRight(distance);
            invalidate();
            return;
        }
        // Fully closed: hide the pane, return the content's left edge to 0 and tell listeners.
        if (delat == -MSG_OFFSET_END) {
            remove.setVisibility(INVISIBLE);
            isNotFullShowContent = false;
            show.offsetLeftAndRight(-show.getLeft());
            invalidate();
            notifyStateClosed(isLeftOrRight);
            return;
        }

        remove.setVisibility(INVISIBLE);

        int change = 0;
        int startPos = 0;
        int endPos = 0;
        int currentPos = show.getLeft();
        // Clamps the requested left edge into [startPos, endPos]: [0, pane right] on the left
        // side, [right pane left − content width, 0] on the right. For example, a left pane 300
        // wide with the content at 100 and delat 400 clamps to 300, so the content moves by 200.
        if (isLeftOrRight) {
            endPos = remove.getRight();
        } else {
            startPos = slideRight.getLeft() - slideContent.getWidth();
        }
        if (delat < startPos) {
            change = startPos - currentPos;
        } else if (delat > endPos) {
            change = endPos - currentPos;
        } else {
            change = delat - currentPos;
        }
        show.offsetLeftAndRight(change);

        invalidate();
    }

    /**
     * distance is the content's left edge, vX the velocity in px/s, and a true v keeps the pane in
     * its current state. A half-pane position test and the ±minFlingDistance velocity test pick
     * the acceleration sign, and speed pointing against it is sometimes zeroed. For example, at
     * density 2 (stepLength 8000, threshold 400), a closed 600-wide left pane released at 200 with
     * vX 0 gets direction −8000 and closes, while a release at 400 opens.
     */
    private void handleFling(int distance, float vX, boolean v) {
        Log.d("handleFling", "handleFling");
        moveDistance = distance;
        flingSpeed = vX;

        if (isLeftOrRight) {
            if (isNotFullShowContent) {
                if (!v && vX <= minFlingDistance && (distance <=
                        slideLeft.getWidth() / 2 || vX <= -minFlingDistance)) {
                    direction = -stepLength;
                    if (vX > 0) {
                        flingSpeed = 0;
                    }
                } else {
                    direction = stepLength;
                    if (vX < 0) {
                        flingSpeed = 0;
                    }
                }
            } else {
                if (v || vX <= minFlingDistance && (distance <=
                        slideLeft.getWidth() / 2 || vX <= -minFlingDistance)) {
                    direction = -stepLength;
                    if (vX > 0) {
                        flingSpeed = 0;
                    }
                } else {
                    direction = stepLength;
                    if (vX < 0) {
                        flingSpeed = 0;
                    }
                }
            }
        } else {
            if (isNotFullShowContent) {
                if (!v && vX >= -minFlingDistance && (distance >=
                        -slideRight.getWidth() / 2 || vX >= minFlingDistance)) {
                    direction = stepLength;
                    if (vX < 0) {
                        flingSpeed = 0;
                    }
                } else {
                    direction = -stepLength;
                    if (vX < 0) {
                        flingSpeed = 0;
                    }
                }
            } else {
                if (!v && (vX < -minFlingDistance || distance <
                        -slideRight.getWidth() / 2 && vX < minFlingDistance)) {
                    direction = -stepLength;
                    if (vX > 0) {
                        flingSpeed = 0;
                    }
                } else {
                    direction = stepLength;
                    if (vX > 0) {
                        flingSpeed = 0;
                    }
                }
            }
        }

        // The first frame is scheduled 16 ms out, and any pending frame is removed so only one
        // loop runs at a time.
        currentUptimeMillis = SystemClock.uptimeMillis();
        msgDelayTime = currentUptimeMillis + MSG_DELAY_TIME;
        isAnimating = true;
        handler.removeMessages(MSG_SLIDING);
        handler.sendMessageAtTime(handler.obtainMessage(MSG_SLIDING),
                msgDelayTime);
    }

    /**
     * Forces existing layout params to MATCH_PARENT in both directions before measuring.
     */
    private void initViewWidthHeight(View v) {
        if (v != null) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (lp != null) {
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
            } else {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * dx and dy are displacements from the touch-down point. Outside onScroll, the move must pass
     * the touch slop and be more horizontal than vertical (slop 16: dx 20/dy 5 passes, dx 20/dy 25
     * fails). An open pane accepts the drag unless the left pane is a Win8MenuView in edit mode.
     * Otherwise the sign of dx picks the side, every filter must agree, and listeners are told of
     * the opening before the content moves.
     */
    private boolean isDragStart(MotionEvent ev, float dx, float dy,
            boolean onScroll) {
        float adx = Math.abs(dx);
        float ady = Math.abs(dy);

        if (!onScroll) {
            if (adx - mTouchSlop <= 0) {
                return false;
            }
            if (adx - ady <= 0) {
                return false;
            }
        }

        if (isNotFullShowContent) {
            if (slideLeft instanceof Win8MenuView &&
                    ((Win8MenuView)slideLeft).isEditMode) {
                return false;
            }
            return true;
        }

        // A leftward move, or any move when there is no left pane, targets the right side.
        if (dx <= 0 || slideLeft == null) {
            if (dispatchTouchFilters(ev, false)) {
                notifyStateOpened(false);
                isLeftOrRight = false;

                return true;
            }
        } else {
            if (dispatchTouchFilters(ev, true)) {
                notifyStateOpened(true);
                isLeftOrRight = true;

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only if every interceptor accepts; an empty list accepts.
     */
    private boolean dispatchTouchFilters(MotionEvent ev, boolean left) {
        for (TouchInterceptor interceptor: touchFilters) {
            if (!interceptor.interceptsTouch(ev, left)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts from the content's current position with a positive speed above the threshold, so
     * handleFling chooses to open the left pane.
     */
    private void leftViewIn(int destX) {
        handleFling(destX, stepLength / 5, false);
    }

    /**
     * Reports through onLeftChanged with the side that is opening.
     */
    private void notifyStateOpened(boolean isLeft) {
        for (SideChangeListener l: stateListeners) {
            l.onLeftChanged(isLeft);
        }
    }

    /**
     * Negative speed below −minFlingDistance makes handleFling close the left pane.
     */
    private void leftViewOut(int destX) {
        handleFling(destX, -stepLength / 5, false);
    }

    /**
     * Reports through onRightChanged with the side that closed.
     */
    private void notifyStateClosed(boolean isLeft) {
        for (SideChangeListener l: stateListeners) {
            l.onRightChanged(isLeft);
        }
    }

    /**
     * Negative speed makes handleFling open the right pane, moving the content leftward.
     */
    private void rightViewIn(int destX) {
        handleFling(destX, - stepLength / 5, false);
    }

    private void rightViewOut(int destX) {
        handleFling(destX, stepLength / 5, false);
    }

    /**
     * Converts dp constants to pixels with rounding, e.g. density 2 gives stepLength 8000 and
     * minFlingDistance 400.
     */
    private void init() {
        Context context = getContext();
        gestureDetector = new GestureDetector(context, this);
        mTouchSlop = ViewConfigurationCompat
                .getScaledPagingTouchSlop(ViewConfiguration.get(context));

        float density = getResources().getDisplayMetrics().density;
        stepLength = (int)(4000 * density + 0.5f);
        minFlingDistance = (int) (200 * density + 0.5f);
    }

    /**
     * Runs one animation frame. It advances the physics, then either snaps to a final state once
     * moveDistance passes a bound or moves the content and schedules the next frame.
     */
    private void sliding() {
        if (!isAnimating) {
            return;
        }

        updateFlingPosition();
        View view = isLeftOrRight ? slideLeft : slideRight;
        if (isLeftOrRight ? view == null: view == null) {
            return;
        }

        // Same bounds as offsetMainView: reaching the high end opens the left pane or closes the
        // right one, and passing the low end does the reverse.
        int startPos = isLeftOrRight ? 0 : slideRight.getLeft()
                - slideContent.getWidth();
        int endPos = isLeftOrRight ? view.getRight() : 0;
        if (moveDistance >= endPos - 1) {
            isAnimating = false;
            if (isLeftOrRight) {
                offsetStart();
            } else {
                offsetEnd();
            }
            // Applies any layout that onLayout deferred while the animation ran.
            if (needsLayout) {
                requestLayout();
            }
        } else if (moveDistance < startPos) {
            isAnimating = false;
            if (isLeftOrRight) {
                offsetEnd();
            } else {
                offsetStart();
            }
            if (needsLayout) {
                requestLayout();
            }
        } else {
            offsetMainView((int) moveDistance);
            // The next frame time is advanced from the previous target rather than from now,
            // keeping a steady 16 ms cadence.
            msgDelayTime += MSG_DELAY_TIME;
            handler.sendMessageAtTime(handler.obtainMessage(MSG_SLIDING)
                    , msgDelayTime);
        }
    }

    private final static int MSG_OFFSET_END = 10002;

    private void offsetEnd() {
        offsetMainView(-MSG_OFFSET_END);
    }

    private final static int MSG_OFFSET_STRAT = 10001;

    private void offsetStart() {
        offsetMainView(-MSG_OFFSET_STRAT);
    }

    private final static int MSG_DELAY_TIME = 16;

    /**
     * Constant-acceleration kinematics over the elapsed seconds. With v=1600, a=8000 and dt=0.016,
     * the content moves 25.6 + 1.024 ≈ 26.6 px and v becomes 1728.
     */
    private void updateFlingPosition() {
        long time = SystemClock.uptimeMillis();
        float delta = (time - currentUptimeMillis) / 1000f;
        moveDistance = moveDistance + flingSpeed * delta
                + 0.5f * direction * delta * delta;
        flingSpeed = flingSpeed + direction * delta;
        currentUptimeMillis = time;
    }

    /**
     * If the right pane is open, hideLeftPane returns early, so the toggle does nothing.
     */
    public void toggleLeftPane() {
        if (isNotFullShowContent) {
            hideLeftPane();
        } else {
            showLeftPane();
        }
    }

    /**
     * Only zoom in (0, 1] is accepted; it scales the left pane's width relative to the drawer in
     * onMeasure.
     */
    public void setLeftViewZoom(float zoom) {
        if (zoom > 1 || zoom <= 0) {
            return;
        }
        leftViewZoom = zoom;
        requestLayout();
        invalidate();
    }

    public void setShadowDrawables(Drawable left, Drawable right) {
        slideLeftShadow = left;
        slideRightShadow = right;
        invalidate();
    }

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public void addStateListener(SideChangeListener l ) {
        if (!stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    public void addTouchFilter(TouchInterceptor i) {
        if (!touchFilters.contains(i)) {
            touchFilters.add(i);
        }
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Ignored when a pane is already open or there is no left pane; otherwise the animation starts
     * from the content's current left edge.
     */
    public void showLeftPane() {
        if (isNotFullShowContent || slideLeft == null) {
            return;
        }
        isLeftOrRight = true;
        leftViewIn(slideContent.getLeft());
    }

    public void setRightViewZoom(float zoom) {
        if (zoom > 1 || zoom <= 0) {
            return;
        }
        rightViewZoom = zoom;
        requestLayout();
        invalidate();
    }

    public void removeStateListener(SideChangeListener l) {
        stateListeners.remove(l);
    }

    public void removeTouchFilter(TouchInterceptor i) {
        touchFilters.remove(i);
    }

    /**
     * Acts only when the open pane is the left one.
     */
    public void hideLeftPane() {
        if (!isNotFullShowContent || !isLeftOrRight) {
            return;
        }
        leftViewOut(slideContent.getLeft());
    }

    public void toggleRightPane() {
        if (isNotFullShowContent) {
            hideRightPane();
        } else {
            showRightPane();
        }
    }

    /**
     * Draws only the active pane, then the content on top of it. The pane is drawn during a drag
     * or animation, or while it is open; the inactive pane is never drawn. Everything is clipped
     * to the padding box, and the shadow is drawn against the content edge that faces the pane.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        long drawingTime = getDrawingTime();
        canvas.save();
        int sx = getScrollX() + getPaddingLeft();
        int sy = getScrollY() + getPaddingTop();
        canvas.clipRect(sx, sy, getWidth() + sx - getPaddingRight(), getHeight()
                + sy - getPaddingBottom());

        boolean showShadow = false;
        View view = isLeftOrRight ? slideLeft : slideRight;
        if (isAnimating || isFling) {
            if (view != null) {
                drawChild(canvas, view, drawingTime);
            }
            drawChild(canvas, slideContent, drawingTime);

            showShadow = true;
        } else {
            if (isNotFullShowContent) {
                if (view != null) {
                    drawChild(canvas, view, drawingTime);
                }
                showShadow = true;
            }

            drawChild(canvas, slideContent, drawingTime);
        }

        Drawable shadow = null;
        if (showShadow) {
            shadow = isLeftOrRight ? slideLeftShadow : slideRightShadow;
        }
        if (shadow != null) {
            if (isLeftOrRight) {
                // Shifts the shadow so its right edge touches the content's left edge; its bounds
                // were set in onMeasure.
                int tx = slideContent.getLeft() - shadow.getIntrinsicWidth();
                canvas.translate(tx, 0);
                shadow.draw(canvas);
            } else {
                int tx = slideContent.getRight();
                canvas.translate(tx, 0);
                shadow.draw(canvas);
            }
        }
        canvas.restore();
    }

    public void showRightPane() {
        if (isNotFullShowContent || slideRight == null) {
            return;
        }
        isLeftOrRight = false;
        rightViewIn(slideContent.getLeft());
    }

    public void hideRightPane() {
        if (!isNotFullShowContent || isLeftOrRight) {
            return;
        }
        rightViewOut(slideContent.getLeft());
    }

    public boolean isShowLeftPane() {
        if (isNotFullShowContent && isLeftOrRight && slideLeft != null) {
            return true;
        }
        return false;
    }

    public boolean isShowRightPane() {
        if (isNotFullShowContent && !isLeftOrRight && slideRight != null) {
            return true;
        }
        return false;
    }

    /**
     * Records where the finger is relative to the content. For example, content left 300 and touch
     * x 350 give 50, so a later finger x of 250 places the content's left edge at 200.
     */
    @Override
    public boolean onDown(MotionEvent ev) {
        final int left = slideContent.getLeft();
        xPosBaseSlideContent = (int) ev.getX() - left;

        Log.d("MySlidingDrawer", "onDown - " + left);

        return true;
    }

    /**
     * The content child is looked up unconditionally, while the side panes are optional and start
     * hidden.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        slideContent = findViewById(R.id.slide_content);
        slideContent.setDrawingCacheEnabled(true);

        slideLeft = findViewById(R.id.slide_left);
        if (slideLeft != null) {
            slideLeft.setDrawingCacheEnabled(true);
            slideLeft.setVisibility(INVISIBLE);
        }
        slideRight = findViewById(R.id.slide_right);
        if (slideRight != null) {
            slideRight.setDrawingCacheEnabled(true);
            slideRight.setVisibility(INVISIBLE);
        }
    }

    /**
     * A fling settles the content only when a drag is in progress, using the finger-derived left
     * edge and the detector's x velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        Log.d("MySlidingDrawer", "onFling - " + isFling);

        if (isFling) {
            handleFling((int) e2.getX() - xPosBaseSlideContent,
                    velocityX, false);
        }

        return true;
    }

    /**
     * While a pane is open, any touch on the content is taken over so it can be dragged back or
     * tapped closed. Otherwise a drag begins on MOVE once isDragStart accepts the move from the
     * DOWN point.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        boolean isDragStart = false;

        Log.d("MySlidingDrawer", "onInterceptTouchEvent - " + action);

        if (isNotFullShowContent) {
            slideContent.getHitRect(hitRect);
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                Log.d("MySlidingDrawer", "onInterceptTouchEvent - getHitRect:"
                        + hitRect);

                return true;
            }
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (isActive) {
                isDragStart = isDragStart(ev, ev.getX() - downX, ev.getY()
                        - downY, false);
                Log.d("MySlidingDrawer",
                        "onInterceptTouchEvent - " + isDragStart);
            }
            break;
        }
        // Captures the finger-to-content offset at the moment the drag begins, so the content does
        // not jump to the finger.
        if (isDragStart) {
            isFling = true;
            final int left = slideContent.getLeft();
            xPosBaseSlideContent = (int) ev.getX() - left;
        } else {

            return super.onInterceptTouchEvent(ev);
        }

        return true;
    }

    /**
     * Layout is deferred while content is moving so it does not snap the content back mid-gesture;
     * sliding() re-requests it. The left pane sits at x=0, the right pane at the right edge, and
     * both are vertically centred.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (isAnimating || isFling) {
            needsLayout = true;
            return;
        }

        needsLayout = false;
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        if (slideLeft != null) {
            final int w = slideLeft.getMeasuredWidth();
            final int h = slideLeft.getMeasuredHeight();
            final int t = (height - h) / 2;
            slideLeft.layout(0, t, 0 + w, t + h);
        }

        if (slideRight != null) {
            final int w = slideRight.getMeasuredWidth();
            final int h = slideRight.getMeasuredHeight();
            final int l = width - w;
            final int t = (height - h) / 2;
            slideRight.layout(l, t, l + w, t + h);
        }

        final int w = slideContent.getMeasuredWidth();
        final int h = slideContent.getMeasuredHeight();
        int l = 0;
        if (isNotFullShowContent) {
            if (isLeftOrRight) {
                l = slideLeft.getRight();
            } else {
                l = slideRight.getLeft() - w;
            }
        } else {
            // The drawer takes the content's measured width, so this centring yields 0.
            l = (width - w) / 2;
        }
        final int t = (height - h) / 2;
        slideContent.layout(l, t, l + w, t + h);
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        Log.d("MySlidingDrawer", "onLongPress");
    }

    /**
     * The content decides the drawer's size. Each pane then gets exactly drawer width × zoom and
     * full height, e.g. width 1080 with zoom 0.8 gives an 864 px pane.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        initViewWidthHeight(slideLeft);
        initViewWidthHeight(slideContent);
        initViewWidthHeight(slideRight);

        slideContent.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(slideContent.getMeasuredWidth(),
                slideContent.getMeasuredHeight());

        if (slideLeftShadow != null) {
            slideLeftShadow.setBounds(0, 0,
                    slideLeftShadow.getIntrinsicWidth(), getMeasuredHeight());
        }
        if (slideRightShadow != null) {
            slideRightShadow.setBounds(0, 0,
                    slideRightShadow.getIntrinsicWidth(), getMeasuredHeight());
        }

        if (slideLeft != null) {
            int width = (int) (getMeasuredWidth() * leftViewZoom);
            widthMeasureSpec = MeasureSpec
                    .makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            slideLeft.measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (slideRight != null) {
            int width = (int) (getMeasuredWidth() * rightViewZoom);
            widthMeasureSpec = MeasureSpec
                    .makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            slideRight.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Restores the side and open flags, dropping the open state when that side has no pane;
     * requestLayout then places the content through onLayout.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        isNotFullShowContent = ss.isContentOpen;
        isLeftOrRight = ss.isLeftSide;

        if (isNotFullShowContent && slideLeft == null && isLeftOrRight) {
            isNotFullShowContent = false;
        }

        if (isNotFullShowContent && slideRight == null && !isLeftOrRight) {
            isNotFullShowContent = false;
        }

        requestLayout();
    }

    /**
     * Only the active side and open flag are saved, and the content position is rebuilt from them
     * on layout.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.isLeftSide = isLeftOrRight;
        ss.isContentOpen = isNotFullShowContent;

        return ss;
    }

    /**
     * GestureDetector reports distance as previous minus current, hence the negated dx and dy when
     * testing for a drag start. The drag decision is made once per gesture, on its first scroll,
     * and skips the slop check.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {

        Log.d("MySlidingDrawer", "onScroll");

        if (isScrollStart) {
            Log.d("MySlidingDrawer", "v=true");

            if (!isFling && isNotFullShowContent) {
                isFling = true;
            }

            if (!isFling && isDragStart(e2, -dx, -dy, true)) {
                isFling = true;
            }

            isScrollStart = false;

            Log.d("MySlidingDrawer", "onScroll - isFling[" + isFling + "]");
        }
        if (isFling) {
            // Moves the content so it tracks the finger by the offset captured at touch start.
            offsetMainView((int) e2.getX() - xPosBaseSlideContent);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
        Log.d("MySlidingDrawer", "onShowPress");
    }

    /**
     * A tap on the content while a pane is open animates that pane closed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        Log.d("MySlidingDrawer", "onSingleTapUp");
        if (isNotFullShowContent) {
            slideContent.getHitRect(hitRect);
            if (hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                if (isLeftOrRight) {
                    leftViewOut(hitRect.left);
                } else {
                    rightViewOut(hitRect.left);
                }
            }
        }
        return true;
    }

    /**
     * The detector gets every event. On UP or CANCEL, a drag that the detector did not finish as a
     * fling or tap settles with zero velocity, so position alone decides open or closed. The drag
     * flags are then reset for the next gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MySlidingDrawer", "onTouchEvent");

        if (!isActive && !isNotFullShowContent) {
            return false;
        }

        boolean v = gestureDetector.onTouchEvent(event);
        Log.d("MySlidingDrawer", "onTouchEvent-gestureDetector.onTouchEvent["
                + v + "]");

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (!v && isFling) {
                handleFling((int) event.getX() - xPosBaseSlideContent,
                        0f, false);
            }
            isFling = false;
            isScrollStart = true;

            Log.d("MySlidingDrawer", "onTouchEvent-isFling=false");
        }

        return true;
    }

    /**
     * Runs the sliding loop: each MSG_SLIDING message advances one frame.
     */
    class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SLIDING:
                handleSliding(MySlidingDrawer.this);
                break;
            default:
                break;
            }
        }
    }

    static void handleSliding(MySlidingDrawer drawer) {
        drawer.sliding();
    }

    /**
     * Holds the active side and open flag, written as one byte each after the superclass state;
     * the read order in the Parcel constructor must match writeToParcel.
     */
    static class SavedState extends BaseSavedState {
        boolean isLeftSide;
        boolean isContentOpen;

        private SavedState(Parcel in) {
            super(in);
            isLeftSide = in.readByte() != 0;
            isContentOpen = in.readByte() != 0;
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (isLeftSide ? 1 : 0));
            dest.writeByte((byte) (isContentOpen ? 1 : 0));
        }

        /**
         * Rebuilds SavedState instances from a Parcel for onRestoreInstanceState.
         */
        public static final Parcelable.Creator<Object> CREATOR = new Creator<Object> () {

            @Override
            public Object createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new SavedState[size];
            }

        };
    }

}
