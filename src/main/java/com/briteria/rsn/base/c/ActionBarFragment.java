// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.c;

import java.util.Map;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.IActionBarOperation;
import com.briteria.rsn.base.view.TabletContainer;
import com.briteria.util.fragment.DefaultAsyncLoader;
import com.briteria.util.fragment.MyFragment;
import com.briteria.util.fragment.RetainedStates;
import com.briteria.util.theme.Theme;

/**
 * A fragment with the app's action bar above its content. Subclasses make the content in
 * createContentView (and may replace or drop the bar in getActionbarView), react to bar clicks,
 * and theme their views in applyTheme / applyActionBarTheme, which run whenever the fragment
 * starts and, once it has started (or after setCreated()), whenever the theme changes. loadData() runs createLoader's
 * loader; its result arrives in onLoadFinished, then onDataLoaded, then onLoadResult.
 */
public abstract class ActionBarFragment extends MyFragment implements IActionBarOperation {
    /** Id of the loader run by loadData. */
    public static final int LOADER_ID = 0x0ab0;

    private Actionbar mActionBar;
    private View mContentView;
    private Object mSavedState;
    private boolean mListening;

    private final Theme.OnThemeChangeListener mThemeListener = new Theme.OnThemeChangeListener() {
        @Override
        public void onThemeChanged(Theme theme) {
            applyAllThemes(theme);
        }
    };

    private final LoaderManager.LoaderCallbacks<Object> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return createLoader(args);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            ActionBarFragment.this.onLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    };

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The bar's view; null means no action bar. */
    public View getActionbarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Actionbar.getActionBarView(inflater, container);
    }

    /** A container for the content on tablets; null keeps the content as it is. */
    protected TabletContainer createTabContainer(ViewGroup container) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = RetainedStates.take(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        View bar = getActionbarView(inflater, root, savedInstanceState);
        if (bar != null) {
            root.addView(bar);
            mActionBar = new Actionbar(getActivity(), bar);
            mActionBar.setOperationListener(this);
        } else {
            mActionBar = null;
        }
        View content = createContentView(inflater, root, savedInstanceState);
        mContentView = content;
        if (content != null) {
            TabletContainer tablet = createTabContainer(root);
            if (tablet != null) {
                tablet.addView(content);
                content = tablet;
            }
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCreated();
        applyAllThemes(getCurrentTheme());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RetainedStates.put(this, outState, saveState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListening) {
            getCurrentTheme().removeListener(mThemeListener);
            mListening = false;
        }
    }

    /** From now on the fragment re-themes itself when the theme changes. */
    public void setCreated() {
        if (!mListening && getActivity() != null) {
            getCurrentTheme().addListener(mThemeListener);
            mListening = true;
        }
    }

    /** An object to hand to the next instance of this fragment when it is re-created. */
    public Object saveState() {
        return null;
    }

    /** What the previous instance returned from saveState, or null. */
    public Object getSavedState() {
        return mSavedState;
    }

    public Theme getCurrentTheme() {
        return Theme.getInstance(getActivity());
    }

    public Actionbar getActionBar() {
        return mActionBar;
    }

    private void applyAllThemes(Theme theme) {
        if (getView() == null) {
            return;
        }
        if (mActionBar != null) {
            applyActionBarTheme(theme, mActionBar);
        }
        if (mContentView != null) {
            applyTheme(theme, mContentView);
        }
    }

    /** Themes the content view. */
    protected void applyTheme(Theme theme, View contentView) {
    }

    protected void applyActionBarTheme(Theme theme, Actionbar actionBar) {
        actionBar.applyTheme(theme);
    }

    /** The bar may use the key first (closes an open drop-down on Back). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mActionBar != null && mActionBar.onKeyDown(keyCode, event);
    }

    @Override
    public void clickActionBarButtons(int id, int position) {
    }

    /** Default: Back, as if the back key were pressed. */
    @Override
    public void clickActionBarBackButton() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void clickActionBar() {
    }

    /** The loader loadData runs; null for none. */
    public Loader createLoader(Bundle args) {
        return null;
    }

    /** (Re)starts the loader from createLoader. */
    public void loadData() {
        Loader loader = getLoaderManager().restartLoader(LOADER_ID, null, mLoaderCallbacks);
        if (loader != null && !(loader instanceof DefaultAsyncLoader)) {
            loader.forceLoad();
        }
    }

    public void onLoadFinished(Loader loader, Object data) {
        onDataLoaded(loader, data instanceof Map ? (Map) data : null);
    }

    public void onDataLoaded(Loader loader, Map result) {
        onLoadResult(loader.getId(), loader, result);
    }

    public void onLoadResult(int id, Loader loader, Map result) {
    }
}
