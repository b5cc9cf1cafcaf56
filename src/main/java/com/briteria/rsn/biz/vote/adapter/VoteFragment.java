/*
 * Shows the vote list in a swipeable pager inside the activity's sliding drawer. A background
 * loader fetches the list through VoteManager and onDataLoaded fills the shared voteList and a new
 * adapter. The list survives recreation through saveState and onCreate, so onViewCreated can show
 * cached votes without loading again. The pager is registered as a touch filter with the drawer
 * when the view is created and removed when it is destroyed.
 */
package com.briteria.rsn.biz.vote.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.BaseFragment;
import com.briteria.rsn.base.view.Indicator;
import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.base.view.ViewPagerForSlider;
import com.briteria.rsn.biz.topic.vote.VoteManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteFragment extends BaseFragment {
    /**
     * Uses the application context so the background load holds no reference to the activity.
     */
    static class VoteLoader extends AsyncTaskLoader {
        @Override
        public Object loadInBackground() {
            return fetchVotes();
        }

        public Map fetchVotes() {
            return VoteManager.fetchVoteList(getContext());
        }

        public VoteLoader(Context context) {
            super(context.getApplicationContext());
        }
    }

    private AsyncTaskLoader newLoader() {
        return new VoteLoader(getActivity());
    }

    @Override
    public Loader createLoader(Bundle bundle) {
        Log.e("s1j", "s1j");
        return newLoader();
    }

    @Override
    public View getActionbarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.biz_topic_vote_page_layout;
    }

    @Override
    protected boolean hasNoVotes() {
        // voteList is created in the constructor, so it is never null here.
        return voteList.isEmpty();
    }

    @Override
    public Object saveState() {
        // Returns null when there is nothing to keep, so onCreate sees no state and the list is
        // fetched again.
        Map saveState = new HashMap();
        if(voteList != null && !voteList.isEmpty())
            saveState.put("vote", voteList);
        else
            saveState = null;
        return saveState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map state;
        List tmp;
        // Restores only a non-empty saved list, copying into the existing voteList so any adapter
        // built on it sees the same object.
        if((state = (Map) getSavedState()) != null &&
                (tmp = (List) MapUtils.get(state, "vote")) != null &&
                !tmp.isEmpty()) {
            voteList.clear();
            voteList.addAll(tmp);
        }

        setCreated();
    }

    public VoteFragment() {
        voteList = new ArrayList();
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        // The pager must leave the drawer's touch filters before the reference is dropped.
        MySlidingDrawer drawer = (MySlidingDrawer) getActivity().findViewById(R.id.slide_container);
        if(drawer != null)
            drawer.removeTouchFilter(pager);
        super.onDestroyView();
        pager = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPagerForSlider) getActivity().findViewById(R.id.vote_pager);
        pager.setIndicator((Indicator) view.findViewById(R.id.indicator));
        MySlidingDrawer drawer = (MySlidingDrawer) getActivity().findViewById(R.id.slide_container);
        if(drawer != null)
            drawer.addTouchFilter(pager);
        // Cached votes are shown at once, reusing the adapter if one exists; with no votes and no
        // adapter a load starts; an existing adapter over an empty list is simply reattached.
        if(voteList != null && !voteList.isEmpty())//已有缓存的投票，直接显示
        {
            if(adapter == null)
                adapter = new VoteAdapter(voteList, getActivity(), pager);
            pager.setAdapter(adapter);
            setLoaded(true);
            showContent();
        } else if(adapter == null)//没有数据，开始加载

            loadData();
        else
        {
            pager.setAdapter(adapter);
            setLoaded(true);
            showContent();
        }
    }

    @Override
    public void onDataLoaded(Loader loader, Map map) {
        List tmp;
        // Nothing changes when the result holds no votes or the fragment is detached, so an empty
        // or failed load leaves the previous content in place.
        if((tmp = (List) ResultUtils.getData(map)) != null && !tmp.isEmpty() && getActivity() != null) {
            voteList.clear();
            voteList.addAll(tmp);
            // A new adapter is made because the pager may differ from the one the old adapter was
            // built with.
            adapter = new VoteAdapter(voteList, getActivity(), pager);
            pager.setAdapter(adapter);

            showContent();
        }
    }

    @Override
    protected void applyTheme(Theme theme, View dayNightView) {
        super.applyTheme(theme, dayNightView);
        // Redraws the vote pages so they pick up the new theme.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    private List voteList;
    private ViewPagerForSlider pager;
    private VoteAdapter adapter;
}
