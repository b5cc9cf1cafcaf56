// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.c;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * An ActionBarFragment whose content hosts tab fragments: add(spec, class, args) puts a tab, and
 * the shown tab's fragment (a child fragment) goes into the content view with id setViewId().
 * The tab strip itself is hidden; the action bar switches tabs.
 */
public abstract class ActionBarWithTabFragment extends ActionBarFragment {
    /**
     * Null once the view is destroyed; add must only be called while the view exists.
     */
    private FragmentTabHost mTabHost;
    private ViewGroup mRoot;

    /** Id of the view in the content that holds the tab fragments. */
    public abstract int setViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's root ends with the content view, which is taken out here to be rebuilt
        // inside the tab host.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View content = root.getChildAt(root.getChildCount() - 1);
        root.removeView(content);

        LinearLayout inner = new LinearLayout(inflater.getContext());
        inner.setOrientation(LinearLayout.VERTICAL);
        // FragmentTabHost needs children with the ids tabs and tabcontent. The strip is set to
        // gone and the tabcontent frame has zero size, because tab fragments go into the view with
        // id setViewId() instead.
        TabWidget tabs = new TabWidget(inflater.getContext());
        tabs.setId(android.R.id.tabs);
        tabs.setVisibility(View.GONE);
        inner.addView(tabs);
        FrameLayout tabContent = new FrameLayout(inflater.getContext());
        tabContent.setId(android.R.id.tabcontent);
        inner.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        // The content sits below, filling the remaining height, and holds the view with id
        // setViewId().
        inner.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mTabHost = new FragmentTabHost(inflater.getContext());
        mTabHost.setId(android.R.id.tabhost);
        mTabHost.addView(inner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the tab host joins the window at the first add(): attached without a tab, it fails
        mRoot = root;
        // Setting up with the child fragment manager makes the tab fragments children of this
        // fragment.
        mTabHost.setup(getActivity(), getChildFragmentManager(), setViewId());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // add must not be called after this point.
        mTabHost = null;
    }

    public TabHost getTabHost() {
        return mTabHost;
    }

    /** Adds a tab showing a new clazz fragment with args. */
    public void add(TabHost.TabSpec spec, Class<?> clazz, Bundle args) {
        // mRoot from onCreateView is the parent; the host takes the remaining height below the
        // bar.
        mTabHost.addTab(spec, clazz, args);
        // getParent is null only before the first add, so the host is attached once per view.
        if (mTabHost.getParent() == null) {
            mRoot.addView(mTabHost, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
