// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.c;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ActionBarFragment whose content is the layout getLayoutId(). The content stays hidden until
 * showContent() finds data to show (hasNoVotes() false).
 */
public abstract class BaseFragment extends ActionBarFragment {
    /**
     * The inflated layout, invisible until showContent decides; cleared with the view, so
     * showContent then does nothing.
     */
    private View mContent;

    protected abstract int getLayoutId();

    /** True while there is nothing to show. */
    protected boolean hasNoVotes() {
        return false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies layout params only (false means not attached here);
        // ActionBarFragment adds the view itself.
        mContent = inflater.inflate(getLayoutId(), container, false);
        // Invisible rather than gone, so the content keeps its space and the layout does not shift
        // when it is shown.
        mContent.setVisibility(View.INVISIBLE);
        return mContent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContent = null;
    }

    /** Nothing reads the loaded mark. */
    public void setLoaded(boolean loaded) {
    }

    public void showContent() {
        if (mContent != null) {
            // Re-evaluated on every call, so the content is hidden again whenever hasNoVotes turns
            // true.
            mContent.setVisibility(hasNoVotes() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
