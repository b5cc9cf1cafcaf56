// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that runs loadInBackground on a worker thread and starts itself: it loads when started
 * unless it already holds a result, and loads again after onContentChanged.
 */
public abstract class DefaultAsyncLoader extends AsyncTaskLoader<Object> {
    /**
     * Last delivered result, kept so a restarted loader can hand it back without loading again.
     * mHasResult tells a null result apart from no result.
     */
    private Object mResult;
    private boolean mHasResult;

    public DefaultAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Object data) {
        // After a reset, a late background result is dropped: it is neither stored nor delivered.
        if (isReset()) {
            return;
        }
        mResult = data;
        mHasResult = true;
        // While the loader is stopped, the result is only stored; onStartLoading delivers it
        // later.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mHasResult) {
            deliverResult(mResult);
        }
        // A content change reported while stopped, or having no result yet, starts a fresh
        // background load after any stored result has been shown.
        if (takeContentChanged() || !mHasResult) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the stored result makes the next start load anew.
        mResult = null;
        mHasResult = false;
    }
}
