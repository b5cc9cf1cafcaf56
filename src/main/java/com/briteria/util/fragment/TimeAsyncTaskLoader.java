// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import java.util.Date;

import android.content.Context;

/** A self-starting background loader that also knows when its data was loaded. */
public abstract class TimeAsyncTaskLoader extends DefaultAsyncLoader {
    /**
     * Set only by deliverResult. It is never cleared there.
     */
    private Date mLoadTime;

    public TimeAsyncTaskLoader(Context context) {
        super(context);
    }

    /** When the current data was loaded; null before any data came. */
    public Date getLoadTime() {
        return mLoadTime;
    }

    @Override
    public void deliverResult(Object data) {
        // Null data, or a result reaching a reset loader, keeps the previous time. The time is set
        // before super delivers, so receivers already see it.
        if (data != null && !isReset()) {
            mLoadTime = new Date();
        }
        super.deliverResult(data);
    }
}
