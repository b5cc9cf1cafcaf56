/*
 * onInterceptTouchEvent watches the list's gestures and takes over once the finger moves down past
 * the touch slop while the list is at its top. onTouchEvent then sizes the header from the
 * finger's travel and moves between the states. Every state change goes to
 * IPullRefresh.updateIndicator with the tag. A release goes through checkNetworkForRefresh before
 * onPullRefresh. Nothing can be pulled until both setup and setHeaderLayout have run, and the
 * owner must call onRefreshComplete to close the header again.
 */
package com.briteria.rsn.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Vertical container of a pull header and the ListView declared inside it in XML. Pulling down
 * while the list is at its top opens the header (state 1), past the header's height it asks to
 * release (state 2); releasing there starts a refresh (state 3) if the listener allows it. The
 * header sits outside the ListView, so list positions are not shifted.
 */
public class PullRefreshListView extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;

    private String mTag;
    private IPullRefresh mListener;
    private View mHeader;
    private int mHeaderHeight;
    private int mState = STATE_IDLE;
    /**
     * This is reset to the y where dragging begins, so the header grows from 0 at that point and
     * not from the first touch.
     */
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The tag is handed back in every listener call, so one listener can serve several lists.
     */
    public void setup(String tag, IPullRefresh listener) {
        mTag = tag;
        mListener = listener;
    }

    public void setHeaderLayout(int layoutRes) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // The header is measured with no limits to get its natural height, which becomes the
        // release threshold and the open height while refreshing.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The height is at least 1, so the open refreshing header never has height 0, which
        // setHeaderHeight would turn into GONE.
        mHeaderHeight = Math.max(1, mHeader.getMeasuredHeight());
        // Index 0 puts the header above the list. It starts at height 0 and so stays closed.
        addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // A refresh already in progress keeps a replaced header open.
        setHeaderHeight(mState == STATE_REFRESHING ? mHeaderHeight : 0);
    }

    /** Keeps the header and list this many pixels below the top (e.g. under an action bar). */
    public void setHeaderOffset(int px) {
        // Only the top padding is replaced; the other three sides are kept.
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }

    public View getHeaderView() {
        return mHeader;
    }

    public int getState() {
        return mState;
    }

    /** Ends a refresh: the header closes. */
    public void onRefreshComplete() {
        setState(STATE_IDLE);
        setHeaderHeight(0);
    }

    /** Re-applies the current state to the header (refresh time, text, arrow). */
    public void updateRefreshState() {
        if (mListener != null && mHeader != null) {
            // Passing the same state as both old and new makes the listener redraw without a state
            // change.
            mListener.updateIndicator(mTag, mHeader, mState, mState);
        }
    }

    /** Scrolls the list to its top and shows the refreshing header. */
    public void showRefreshing() {
        ListView list = getListView();
        // setSelection is called only when the list has items.
        if (list != null && list.getCount() > 0) {
            list.setSelection(0);
        }
        showRefreshingHeader();
    }

    /** Shows the header in its refreshing state without starting anything. */
    public void showRefreshingHeader() {
        // This only goes through setState, so the listener gets updateIndicator but never
        // onPullRefresh.
        setState(STATE_REFRESHING);
        setHeaderHeight(mHeaderHeight);
    }

    private ListView getListView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                return (ListView) getChildAt(i);
            }
        }
        return null;
    }

    private void setState(int state) {
        // Nothing is reported when the state is unchanged, so the many MOVE events of a drag
        // report only real transitions.
        if (state != mState) {
            int last = mState;
            mState = state;
            if (mListener != null && mHeader != null) {
                mListener.updateIndicator(mTag, mHeader, last, state);
            }
        }
    }

    private void setHeaderHeight(int height) {
        if (mHeader != null) {
            ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
            lp.height = height;
            mHeader.setLayoutParams(lp);
            // At height 0 the header becomes GONE and takes no space.
            mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
        }
    }

    private boolean isListAtTop() {
        ListView list = getListView();
        // A missing, hidden or empty list counts as being at the top, so the pull is allowed.
        if (list == null || list.getVisibility() != VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        // The list is at its top when the first item is shown and its top is not scrolled above
        // the list's top padding.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean canPull() {
        return mListener != null && mHeader != null && mState != STATE_REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward difference counts, so an upward swipe is left to the list.
                if (ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
                    mDragging = true;
                    mDownY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent instead of the
        // list.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN keeps later events coming here when no child took the touch, for
                // example below an empty list.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
                    mDragging = true;
                    mDownY = ev.getY();
                }
                if (mDragging) {
                    // The header grows at half the finger's travel. With an 80px header, 180px of
                    // travel gives 90px and RELEASE, 60px gives 30px and PULL, and moving back
                    // above mDownY clamps to 0 and IDLE.
                    int height = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
                    setHeaderHeight(height);
                    setState(height == 0 ? STATE_IDLE : (height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // canPull has already ensured mListener is set. If the network check fails,
                    // the header closes without a refresh. CANCEL is handled the same as UP.
                    if (mState == STATE_RELEASE && mListener.checkNetworkForRefresh(mTag)) {
                        setState(STATE_REFRESHING);
                        setHeaderHeight(mHeaderHeight);
                        mListener.onPullRefresh(mTag);
                    } else {
                        setState(STATE_IDLE);
                        setHeaderHeight(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
