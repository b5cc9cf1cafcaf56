/*
 * Runs a news search through a loader and switches the screen between three views: the keyword
 * history, the result list and an empty notice. search checks the field, shows the progress view
 * and restarts loader 0 with the keyword; onLoadFinished fills mResults, hides the history and
 * shows either the results or the empty notice. The history adapter is rebuilt from the cached
 * store every time showHistory runs, so it matches whatever the store holds then. mResults lives
 * on the fragment, so results kept from before a view rebuild keep the history hidden.
 */
package com.briteria.rsn.biz.plugin.search;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * News search: a keyword field and button; the results (title, relative time) open the article;
 * while no search has been made, the last keywords (SearchHistoryLoader keeps ten) are listed and
 * tapping one searches it again.
 */
public class SearchNewsFragment extends ActionBarFragment {
    /**
     * Cache name under which the keyword history is read.
     */
    static final String HISTORY_KEY = "search_history_word_tag_file";

    private EditText mEdit;
    private ListView mResultList;
    private ListView mHistoryList;
    private View mProgress;
    private View mEmpty;
    /**
     * Shared by the result adapter and the click handler, which both index it by list position.
     */
    private final List mResults = new ArrayList();

    /** Searched keywords are kept as history. */
    public static boolean isHistoryEnabled() {
        return true;
    }

    /**
     * Handles loader 0; every search restarts it with a new keyword argument.
     */
    private final LoaderManager.LoaderCallbacks<Object> mCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            // args comes from search, the only call here that starts this loader.
            return new SearchHistoryLoader(getActivity(), args.getString("keyword"));
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // A result may arrive after the view is gone, and the view fields would then be stale.
            if (getView() == null) {
                return;
            }
            mProgress.setVisibility(View.GONE);
            // A null data list counts as no results and shows the empty notice.
            List list = (List) ResultUtils.getData((Map) data);
            mResults.clear();
            if (list != null) {
                mResults.addAll(list);
            }
            ((SearchResultAdapter) mResultList.getAdapter()).notifyDataSetChanged();
            mHistoryList.setVisibility(View.GONE);
            mResultList.setVisibility(mResults.isEmpty() ? View.GONE : View.VISIBLE);
            mEmpty.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
            // Rebuilds the history adapter without showing it, so the list is current the next
            // time it appears.
            showHistory(false);
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_plugin_searchnews_search_news, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().setTitle(R.string.base_plugin_searchnews);
        getActionBar().setShowBackDivider(true);
        View root = getView();
        mEdit = (EditText) root.findViewById(R.id.news_search_edit);
        mProgress = root.findViewById(R.id.progressContainer);
        mEmpty = root.findViewById(R.id.search_empty);
        mResultList = (ListView) root.findViewById(R.id.search_list);
        mHistoryList = (ListView) root.findViewById(android.R.id.list);
        mResultList.setAdapter(new SearchResultAdapter(getActivity(), mResults));
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the article by its docid and passes its title; the other intent fields are
                // left null.
                Map item = (Map) mResults.get(position);
                startActivity(NewsPageActivity.createNewsIntent(getActivity(), (String) item.get("docid"),
                        null, null, null, null, (String) item.get("title")));
            }
        });
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is filled first because search reads the keyword from it.
                mEdit.setText((String) parent.getItemAtPosition(position));
                search();
            }
        });
        root.findViewById(R.id.search_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning true consumes it, and
                // other actions pass on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // History shows only while there are no results, as on first opening.
        showHistory(mResults.isEmpty());
    }

    /** Lists the kept keywords (shown only when visible is true). */
    private void showHistory(boolean visible) {
        // A null history from the store becomes an empty list, so the adapter always has data.
        List history = SearchNewsHelper.loadCachedList(HISTORY_KEY, getActivity());
        mHistoryList.setAdapter(new ArrayAdapter<Object>(getActivity(),
                R.layout.biz_plugin_searchnews_search_history_layout, R.id.title,
                history == null ? new ArrayList<Object>() : history));
        // With visible false the list's visibility is left alone; onLoadFinished hides it itself.
        if (visible) {
            mHistoryList.setVisibility(View.VISIBLE);
            mResultList.setVisibility(View.GONE);
        }
    }

    /** Searches the keyword in the field; an empty one is refused with a toast. */
    void search() {
        // Spaces at either end are trimmed, so a field holding only spaces counts as empty.
        String keyword = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            MyToast.getToast(getActivity(), getString(R.string.biz_plugin_searchnews_search_invalid),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mProgress.setVisibility(View.VISIBLE);
        mEmpty.setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        // restartLoader drops the previous load so the new keyword replaces it; forceLoad starts
        // the load now.
        getLoaderManager().restartLoader(0, args, mCallbacks).forceLoad();
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        theme.setBackgroundColor(view.findViewById(R.id.search_layout), R.color.base_main_bg_color);
        theme.setBackground(view.findViewById(R.id.search_submit_button), R.drawable.biz_plugin_searchnews_search_btn_selector);
        theme.setTextColor((TextView) view.findViewById(R.id.news_search_edit), R.color.biz_plugin_searchnews_text3);
        theme.setImageResource((ImageView) view.findViewById(R.id.base_loading_icon), R.drawable.base_light_netease_bg);
        theme.setListSelector((ListView) view.findViewById(R.id.search_list), R.drawable.base_list_selector);
        // Both lists get the themed selector, since either one may be on screen.
        theme.setListSelector((ListView) view.findViewById(android.R.id.list), R.drawable.base_list_selector);
    }
}
