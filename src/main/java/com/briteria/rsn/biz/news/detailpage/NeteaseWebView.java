/*
 * A WebView that carries a full-size child View as a mask over its page. setMaskShown shows the
 * mask at once and hides it either immediately or after a 500 ms delay. The mask takes whatever
 * background colour the WebView is given, so while visible it covers the page in that colour. The
 * delayed hide is queued on the view's own message queue and is cancelled by each new setMaskShown
 * call and on detach.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.briteria.util.sys.SysUtil;
import com.briteria.util.theme.Theme;

public class NeteaseWebView extends WebView {

    public NeteaseWebView(Context context) {
        super(context);
        // Built before initMaskView so setMaskShown can cancel or run it; it only makes the mask
        // INVISIBLE, so the mask keeps its place in layout.
        hideMaskTask = new Runnable() {
            public void run() {
                if (maskView != null)
                    maskView.setVisibility(INVISIBLE);
            }

        };
        initMaskView();
    }

    public NeteaseWebView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        hideMaskTask = new Runnable() {
            public void run() {
                if (maskView != null)
                    maskView.setVisibility(INVISIBLE);
            }
        };
        initMaskView();
    }

    @SuppressLint({"NewApi"})
    private boolean hasHardwareAcceleration() {
        // Returns false without querying the view whenever SysUtil.isPlatform3OrGreat() is false.
        return SysUtil.isPlatform3OrGreat() ? isHardwareAccelerated() : false;
    }

    /**
     * The mask covers the whole WebView.
     */
    private void initMaskView() {
        maskView = new View(getContext());
        addView(maskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMaskShown(boolean flag) {
        // A pending delayed hide is dropped first, so a show that follows a hide within 500 ms is
        // not undone by the earlier timer. The hide waits 500 ms only in night mode, below API 17,
        // with hardware acceleration on; every other hide runs at once on the calling thread.
        removeCallbacks(hideMaskTask);
        if (flag)
            maskView.setVisibility(View.VISIBLE);
        else if (Theme.getInstance(getContext()).isNightMode(getContext()) &&
                         Build.VERSION.SDK_INT < 17 && hasHardwareAcceleration())
            postDelayed(hideMaskTask, 500L);
        else
            hideMaskTask.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending delayed hide so it does not fire after the view has left its window.
        removeCallbacks(hideMaskTask);
    }

    @Override
    protected void onMeasure(int i, int j) {
        // When SysUtil.isPlatform3OrGreat() is true, each measure pass also schedules a redraw.
        if (SysUtil.isPlatform3OrGreat())
            invalidate();
        super.onMeasure(i, j);
    }

    @Override
    public void setBackgroundColor(int i) {
        super.setBackgroundColor(i);
        // maskView stays null until initMaskView runs after super(), so a call that arrives during
        // superclass construction colours only the WebView.
        if (maskView != null)
            maskView.setBackgroundColor(i);
    }

    private View maskView;
    private Runnable hideMaskTask;
}
