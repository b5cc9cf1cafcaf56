/*
 * Shows the comments of one document as a pull-to-refresh list with three lists: hot or top,
 * latest, and fake entries posted locally. A refresh runs TieCommentLoader for all three, and
 * onLoadData replaces the lists and rebuilds the adapter; onLoadNoData appends further latest
 * pages. Tapping a row goes through onTouch, which records the tap position, then onListItemClick,
 * which picks the floor, then showCommentTools, which places the popup. The toolbar's choice comes
 * back through onOperation, which dispatches to support, reply, share, collect, cancel or copy.
 * The lists survive recreation through saveState and onCreate, and onViewCreated rebuilds the
 * adapter when they were restored.
 */
package com.briteria.rsn.biz.e.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.PullRefreshListFragment;
import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.util.ShareUrlHelper;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.base.view.TabletContainer;
import com.briteria.rsn.biz.comment.CommentApi;
import com.briteria.rsn.biz.comment.CommentDataListener;
import com.briteria.rsn.biz.comment.CommentEventBus;
import com.briteria.rsn.biz.comment.CommentOperationListener;
import com.briteria.rsn.biz.comment.CommentReplyView;
import com.briteria.rsn.biz.comment.CommentToolbar;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.FragmentActivity;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListFragment extends PullRefreshListFragment implements View.OnTouchListener, CommentOperationListener, CommentDataListener {

    private CommentToolbar toolbar;
    private View addOneView;
    private Actionbar actionBar;
    protected String boardId;
    protected String docId;
    protected String docTitle;
    /**
     * Replaced by "top" in onCreate whenever the "p" argument is non-empty; it is also the key
     * under which the loader files the first list.
     */
    protected String sortKey = "hot";
    /**
     * Overwritten in onCreate by the "p" argument whenever arguments exist, so the default holds
     * only without arguments.
     */
    protected String pageMode = "hot";
    protected String readStatusId;
    /**
     * Set from the last ACTION_UP in onTouch, or -1 when the touch belonged to the toolbar; touchY
     * places the toolbar and selects the floor.
     */
    private int touchX;
    private int touchY;

    /**
     * These three lists are handed to the adapter in setupAdapter and mutated in place by the load
     * callbacks and addFakeComment.
     */
    private List hotList = new ArrayList();
    private List latestList = new ArrayList();
    private List fakeList = new ArrayList();
    /**
     * True only between a restoring onCreate and the next onResume; onViewCreated reads it to
     * rebuild the adapter from the restored lists.
     */
    private boolean restored;

    private void showCommentTools(Map commentBuild, int lastFloor) {
        // Both the list and a toolbar are needed to position the popup, and -1 means no floor was
        // found under the tap.
        if (getListView() == null || toolbar == null) {
            return;
        }

        if (commentBuild == null || lastFloor == -1) {
            return;
        }

        // onOperation reads these same keys back as its data argument, so renaming one breaks the
        // dispatch.
        Map initData = new HashMap();
        initData.put("commentBuild", commentBuild);
        initData.put("floor", lastFloor);

        // A fake floor has not been posted yet, so only copy stays visible; the others need a real
        // post id.
        if (CommentApi.isLastFloorFake(commentBuild)) {
            toolbar.setItemVisible(R.id.support, false);
            toolbar.setItemVisible(R.id.reply, false);
            toolbar.setItemVisible(R.id.share, false);
            toolbar.setItemVisible(R.id.collect, false);
            toolbar.setItemVisible(R.id.cancel_collect, false);
        } else {
            toolbar.setItemVisible(R.id.support, true);
            toolbar.setItemVisible(R.id.reply, true);
            toolbar.setItemVisible(R.id.share, true);

            int votes = CommentApi.getLastFloorVotes(commentBuild);
            TextView supportView = (TextView) toolbar.getContentView().findViewById(R.id.support);
            supportView.setText(getString(R.string.biz_tie_comment_tool_support, votes));
            // The support item's enabled state follows CommentApi.isVoteEnabled, so a reply that
            // already reports true cannot be voted again.
            if (CommentApi.isVoteEnabled(commentBuild)) {
                toolbar.setItemEnabled(R.id.support, false);
            } else {
                toolbar.setItemEnabled(R.id.support, true);
            }

            // A stored collect record switches the pair to cancel_collect and passes its id on, so
            // onOperation can delete that record.
            int collectId = findCollectId(commentBuild, lastFloor);
            if (collectId == -1) {
                toolbar.setItemVisible(R.id.collect, true);
                toolbar.setItemVisible(R.id.cancel_collect, false);
            } else {
                toolbar.setItemVisible(R.id.collect, false);
                toolbar.setItemVisible(R.id.cancel_collect, true);
                initData.put("collectId", collectId);
            }
        }

        View contentView = toolbar.getContentView();
        // The popup is not laid out yet, so it is measured with unspecified specs to get its
        // natural size before the offsets are computed.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Centres the popup horizontally, e.g. list width 720 and popup width 400 give 160; with
        // list height 1000, touchY 600 and popup height 100, yOffset is 500 and -500 is passed.
        int xOffset = (getListView().getWidth() - contentView.getMeasuredWidth()) / 2;
        int yOffset = getListView().getHeight() - touchY + contentView.getMeasuredHeight();
        toolbar.showAt(getListView(), xOffset, -yOffset, initData);
    }

    private void addOneSupport(Map commentBuild, int lastFloor) {
        // The local build is updated first so the label shows the new count at once, without
        // waiting for the server.
        CommentApi.voteLastFloor(commentBuild);
        int votes = CommentApi.getLastFloorVotes(commentBuild);
        TextView supportView = (TextView) toolbar.getContentView().findViewById(R.id.support);
        supportView.setText(getString(R.string.biz_tie_comment_tool_support, votes));

        toolbar.setItemEnabled(R.id.support, false);

        // The post id comes from the build's last floor, whose key is the floor count, not from
        // the tapped floor.
        Map lastFloor1 = (Map) MapUtils.get(commentBuild, String.valueOf(CommentApi.getFloorCount(commentBuild)));
        String postId = MapUtils.getString(lastFloor1, "pi");
        if (!TextUtils.isEmpty(postId)) {
            new SupportTask(getActivity(), boardId, postId).execute();
        }

        // Inflated once and reused for later votes until onDestroyView drops it.
        if (addOneView == null) {
            addOneView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_tie_comment_toolbar_addone_layout, null, false);
        }
        Animation addOneAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.biz_tie_comment_toolbar_addone_anim);
        View addOneViewChild = addOneView.findViewById(R.id.addone);
        addOneViewChild.startAnimation(addOneAnim);

        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        addOneView.measure(width, height);

        // Lines up the "+1" view's right edge with the support label's right edge and lifts it one
        // label height.
        int xOffset = supportView.getWidth() - addOneView.getMeasuredWidth();
        int yOffset = -supportView.getHeight();
        toolbar.showFloating(addOneView, xOffset, yOffset);
    }


    @Override
    protected TabletContainer createTabletContainer(ViewGroup container) {
        // Returning null means no tablet container is used for this fragment.
        return null;
    }

    private void showReplyInput(Map commentBuild, int lastFloor) {
        Map replyBuild = new HashMap();

        // The board id is read from the newest floor and written into the replied floor's map,
        // which is shared with commentBuild and not copied.
        int max = CommentApi.getFloorCount(commentBuild);
        Map lastFloor1 = (Map) MapUtils.get(commentBuild, String.valueOf(max));
        String boardId = MapUtils.getString(lastFloor1, "bi");

        // A non-empty "NON" value marks a folded thread; without it the reply carries every floor
        // from 1 up to the tapped one.
        String nonString = MapUtils.getString(commentBuild, "NON");
        if (TextUtils.isEmpty(nonString)) {
            for (int i = 1; i <= lastFloor; i++) {
                String key = String.valueOf(i);
                Map floorBuild = (Map) MapUtils.get(commentBuild, key);
                replyBuild.put(key, floorBuild);
                if (i == lastFloor) {
                    floorBuild.put("bi", boardId);
                }
            }
        } else {
            if (lastFloor > 2) {
                // Folded thread: keep the first two floors, the folded count and the tail up to the replied floor
                for (int i = 1; i <= 2; i++) {
                    String key = String.valueOf(i);
                    replyBuild.put(key, MapUtils.get(commentBuild, key));
                }
                // The tapped floor number is stored as the folded count, e.g. with max 8 and
                // lastFloor 8 the reply holds floors 1, 2, 7 and 8 and NON "8".
                replyBuild.put("NON", String.valueOf(lastFloor));

                for (int i = max - 1; i <= lastFloor; i++) {
                    String key = String.valueOf(i);
                    Map floorBuild = (Map) MapUtils.get(commentBuild, key);
                    replyBuild.put(key, floorBuild);
                    if (i == lastFloor) {
                        floorBuild.put("bi", boardId);
                    }
                }
            } else {
                for (int i = 1; i <= lastFloor; i++) {
                    String key = String.valueOf(i);
                    Map floorBuild = (Map) MapUtils.get(commentBuild, key);
                    replyBuild.put(key, floorBuild);
                    if (i == lastFloor) {
                        floorBuild.put("bi", boardId);
                    }
                }
            }
        }

        // The toolbar is dismissed even when the reply view is unavailable and the reply is
        // dropped.
        if (replyView != null && replyView.isAvailable()) {
            replyView.replyTo(replyBuild);
        }

        if (toolbar != null) {
            toolbar.dismiss();
        }
    }

    private void cancelCollect(int collectId) {
        // -1 is the default onOperation uses when the toolbar data had no collect id, so nothing
        // is done for it.
        if (collectId != -1) {
            // Marks the type-3 record found by findCollectId as deleted.
            commentManager.setRecordState(collectId, 1);

            MyToast.toastStringId(getActivity(), R.string.biz_tie_comment_tool_cancel_collect_success);

            if (toolbar != null) {
                toolbar.dismiss();
            }
        }
    }

    private void shareComment(Map commentBuild, int lastFloor) {
        // Share data comes from the newest floor: the URL path is the board id plus two segments
        // of the post id, e.g. ".../board/first/second.html".
        Map lastFloor1 = (Map) MapUtils.get(commentBuild, String.valueOf(CommentApi.getFloorCount(commentBuild)));
        String boardId = MapUtils.getString(lastFloor1, "bi");
        String postId = MapUtils.getString(lastFloor1, "pi");
        String first = CommentApi.getFirstSegment(postId);
        String second = CommentApi.getSecondSegment(postId);
        String topicUrl = String.format(SystemInfo.getUpdateUrl(getActivity()) + "/%s/%s/%s.html", boardId, first, second);
        // wap and www variants plus a picture are put in extras for share targets that read them,
        // while EXTRA_TEXT carries the body followed by the wap URL.
        String wapUrl = ShareUrlHelper.buildShareUrl(topicUrl, "wap");
        String wwwUrl = ShareUrlHelper.buildShareUrl(topicUrl, "www");
        String showPic = ShareUrlHelper.buildSharePic(boardId, first, second);

        Bundle extras = new Bundle();
        extras.putString("share_wap_url", wapUrl);
        extras.putString("share_www_url", wwwUrl);
        extras.putString("share_pic", showPic);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtras(extras);
        // A chooser with a null title lets the user pick any app that accepts ACTION_SEND text.
        startActivity(Intent.createChooser(send.putExtra(Intent.EXTRA_TEXT, MapUtils.getString(lastFloor1, "b") + " " + wapUrl), null));

        if (toolbar != null) {
            toolbar.dismiss();
        }
    }

    private void collectComment(Map commentBuild, int lastFloor) {
        Map lastFloor1 = (Map) MapUtils.get(commentBuild, String.valueOf(CommentApi.getFloorCount(commentBuild)));
        if (lastFloor1 == null) {
            MyToast.toastStringId(getActivity(), 2131493098);
        } else {
            String postId = MapUtils.getString(lastFloor1, "pi");
            if (TextUtils.isEmpty(postId)) {
                MyToast.toastStringId(getActivity(), R.string.biz_tie_comment_tool_collect_failed);
            } else {
                // This URL and type 3 must match what findCollectId builds, because that lookup
                // finds saved records by url and type alone.
                String originalUrl = String.format(SystemInfo.getUpdateUrl(getActivity()) + "/api/json/post/load/%s/%s", boardId, postId);
                // The record title is the body of floor "1", the start of the thread, while the
                // saved build keeps every floor.
                String title = MapUtils.getString(MapUtils.getMap(commentBuild, "1"), "b");

                CollectRecord item = CollectRecordFactory.newRecord();
                item.url = originalUrl;
                item.boardId = boardId;
                item.postId = postId;
                item.docTitle = docTitle;
                item.type = 3;
                item.commentBuild = commentBuild;
                item.title = title;
                commentManager.insertRecord(item);

                MyToast.toastStringId(getActivity(), R.string.biz_tie_comment_tool_collect_success);

                if (toolbar != null) {
                    toolbar.dismiss();
                }
            }
        }
    }

    /**
     * Returns the stored record id for the newest floor, or -1 when there is no newest floor, no
     * post id, or no match from commentManager.
     */
    private int findCollectId(Map commentBuild, int lastFloor) {
        int val = -1;

        Map lastFloor1 = (Map) MapUtils.get(commentBuild, String.valueOf(CommentApi.getFloorCount(commentBuild)));
        if (lastFloor1 != null) {
            String postId = MapUtils.getString(lastFloor1, "pi");
            if (!TextUtils.isEmpty(postId)) {
                String originalUrl = String.format(SystemInfo.getUpdateUrl(getActivity()) + "/api/json/post/load/%s/%s", boardId, postId);

                CollectRecord item = CollectRecordFactory.newRecord();
                item.url = originalUrl;
                item.type = 3;

                val = commentManager.findId(item);
            }
        }

        return val;
    }

    private void copyComment(Map commentBuild, int lastFloor) {
        // Unlike the other actions, copy uses the tapped floor rather than the newest one, so any
        // floor of a thread can be copied.
        Map lastFloor1 = (Map) MapUtils.get(commentBuild, String.valueOf(lastFloor));
        String commentContent = MapUtils.getString(lastFloor1, "b");

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(commentContent);

        MyToast.toastStringId(getActivity(), R.string.biz_tie_comment_tool_copyed);

        if (toolbar != null) {
            toolbar.dismiss();
        }
    }


    private void initToolbar() {
        // Created lazily on the first row click and rebuilt after onDestroyView clears it.
        if (toolbar == null) {
            toolbar = new CommentToolbar(getActivity());
            toolbar.setOperationListener(this);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_tie_comment_toolbar_layout, null, false);
            // These are the same ids onOperation switches on, and showCommentTools toggles their
            // visibility.
            toolbar.setupContent(contentView, new int[] {
                    R.id.support,
                    R.id.reply,
                    R.id.share,
                    R.id.collect,
                    R.id.cancel_collect,
                    R.id.copy
            });
        }
    }

    private void setupAdapter() {
        // A new adapter is built on every refresh and restore; sortKey names the first list and
        // "latest" the second.
        adapter = new CommentAdapter(getActivity(), sortKey, hotList,
                "latest", latestList, fakeList,
                boardId);
        setListAdapter(adapter);
    }

    @Override
    public Loader createRefreshLoader(Bundle args) {
        CommentLoadParams params = new CommentLoadParams();
        params.hotType = sortKey;
        params.pageMode = pageMode;
        params.latestType = "latest";
        params.pageSize = pageSize;
        params.boardId = boardId;
        params.docId = docId;
        return new TieCommentLoader(getActivity(), params);
    }


    @Override
    public View createActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No separate action bar view is made; createContentView builds the Actionbar from a view
        // inside the content layout.
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_tie_comment_list_layout, container, false);
        View actionBarView = view.findViewById(R.id.base_action_bar);
        actionBar = new Actionbar(getActivity(),actionBarView);
        actionBar.setOperationListener(this);
        return view;
    }

    @Override
    public Actionbar getActionBar() {
        return actionBar;
    }

    @Override
    public void onOperation(int opCode, Object data) {
        Map build = (Map) data;
        Map commentBuild = (Map) MapUtils.get(build, "commentBuild");
        // Floors are numbered from 1, so a missing or smaller floor means there is nothing to act
        // on and the call is ignored.
        int lastFloor = MapUtils.getInt(build, "floor", -1);
        int collectId = MapUtils.getInt(build, "collectId", -1);
        if (commentBuild != null && lastFloor >= 1) {
            switch (opCode) {
                case R.id.support:
                    addOneSupport(commentBuild, lastFloor);
                    break;
                case R.id.reply:
                    showReplyInput(commentBuild, lastFloor);
                    break;
                case R.id.share:
                    shareComment(commentBuild, lastFloor);
                    break;
                case R.id.collect:
                    collectComment(commentBuild, lastFloor);
                    break;
                case R.id.cancel_collect:
                    cancelCollect(collectId);
                    break;
                case R.id.copy:
                    copyComment(commentBuild, lastFloor);
                    break;
            }
        }
    }

    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        theme.setBackgroundColor(view, R.color.base_main_bg_color);

        if (replyView != null) {
            replyView.applyTheme(theme);
        }
    }

    @Override
    protected void applyListTheme(Theme theme, ListView listView) {
    }

    @Override
    public void addFakeComment(Map data) {
        // New fake comments go to the front so the latest local post shows first.
        if (data != null && !data.isEmpty()) {
            fakeList.add(0, data);
            adapter.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z = false;

        // The toolbar gets the key first; the reply view sees it only if the toolbar did not
        // handle it.
        if (toolbar != null && toolbar.handleKeyDown(keyCode, event)) {
            z = true;
        } else if (replyView != null && replyView.handleKeyDown(keyCode, event)) {
            z = true;
        }

        return z;
    }

    @Override
    public Loader createMoreLoader(Bundle args) {
        CommentLoadParams params = new CommentLoadParams();
        params.latestType = "latest";
        params.offset = pageOffset + pageSize;
        params.pageSize = pageSize;
        params.boardId = boardId;
        params.docId = docId;
        return new TieCommentLoader(getActivity(), params);
    }

    @Override
    public void onLoadData(Loader loader, Map data) {
        // A refresh restarts paging, so the next load-more starts after the first page again.
        pageOffset = 0;
        // The reply view stays disabled until the first load finishes; onViewCreated binds it
        // directly when the view is rebuilt after that.
        if (firstLoad) {
            firstLoad = false;

            if (replyView != null) {
                replyView.bind(boardId, docId);
                replyView.setReplyEnabled(true);
            }
        }

        // The loader wraps the per-list results under one data map keyed by sortKey, "latest" and
        // "fake".
        data = (Map) ResultUtils.getData(data);
        Map hotMap = (Map) MapUtils.get(data, sortKey);
        boolean isSuccess = ResultUtils.isSuccess(hotMap);

        List list = (List) ResultUtils.getData(hotMap);
        // Hot and latest lists are replaced only when the new list is non-empty, so an empty or
        // failed response keeps the items already shown.
        if (list != null && !list.isEmpty()) {
            hotList.clear();
            hotList.addAll(list);
        }

        Map latestMap = (Map) MapUtils.get(data, "latest");
        list = (List) ResultUtils.getData(latestMap);
        if (list != null && !list.isEmpty()) {
            latestList.clear();
            latestList.addAll(list);
        }

        // Fake comments are always replaced, since the loader re-reads them each time.
        fakeList.clear();
        list = (List) MapUtils.get(data, "fake");
        fakeList.addAll(list);

        setupAdapter();

        // A full page hints at more: e.g. 10 latest items with pageSize 10 show the load-more
        // footer, 7 hide it.
        if (latestList.size() >= pageSize) {
            setFooterVisible(true);
        } else {
            setFooterVisible(false);
        }

        if (toolbar != null) {
            toolbar.dismiss();
        }

        // Success is judged from the hot or top result only.
        if (isSuccess && !TextUtils.isEmpty(readStatusId)) {
            ConfigChecker.check(getActivity(), null, readStatusId);
        }
    }


    @Override
    public void onLoadNoData(Loader loader, Map data) {

        // The result is a bare page of latest comments, added after the current ones.
        List list = (List) ResultUtils.getData(data);
        if (list != null) {
            // pageOffset advances one page per append, so createMoreLoader's next offset is
            // pageOffset + pageSize, e.g. 10, then 20.
            pageOffset += pageSize;
            latestList.addAll(list);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // A short page, e.g. 7 of 10, means the end was reached, so the footer is hidden.
            if (list.size() < pageSize) {
                setFooterVisible(false);
            } else {
                setFooterVisible(true);
            }

            if (toolbar != null) toolbar.dismiss();
        }
    }

    @Override
    public Object saveState() {
        // These keys match what onCreate reads back; false keeps the saved refresh time when the
        // fragment is restored.
        Map bundle = new HashMap();
        bundle.put("mList1", hotList);
        bundle.put("mList2", latestList);
        bundle.put("mFakeList", fakeList);
        bundle.put("clearRefreshTime", false);
        return bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Actionbar bar = getActionBar();
        bar.setBackgroundRes(R.drawable.biz_news_detaila_action_bar_bg);
        bar.setbackFragment(R.drawable.biz_news_detail_back);
        bar.setShowIcon(false);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.biz_tie_comment_pull_list_msg_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refresh and load-more are set up before the arguments are read and before the checks
        // below can throw.
        initRefresh();
        initLoadMore();
        Bundle argument = this.getArguments();
        if(argument != null){
            boardId = argument.getString("boardid");
            docId = argument.getString("docid");
            this.pageMode = argument.getString("p");
            this.docTitle = argument.getString("doctitle");
            this.readStatusId = argument.getString("read_status_id");
        }

        // Both ids are needed for loading, reply binding and collect URLs, so the fragment refuses
        // to start without them.
        if (TextUtils.isEmpty(boardId) || TextUtils.isEmpty(docId)) {
            throw new IllegalArgumentException("boardid or docid can not be null");
        }
        // Any page mode switches the first list to "top", which the loader fetches as one floor
        // build.
        if(!TextUtils.isEmpty(pageMode)){
            sortKey= "top";
        }

        // One cache key for all documents; a fresh start clears its stored refresh time below.
        this.cacheKey = "comment_refresh";
        pageSize = 10;
        setReady(true);
        commentManager = new CollectRecordFactory(getActivity());

        EventTracker.trackEvent(getActivity(), "TIE", "TIE");

        Map restoredBuild = (Map) getSavedState();
        boolean clearRefreshTime = true;
        if (restoredBuild != null) {
            List list = (List) MapUtils.get(restoredBuild, "mList1");
            if (list != null) {
                hotList.addAll(list);
            }

            list = (List) MapUtils.get(restoredBuild, "mList2");
            if (list != null) {
                latestList.addAll(list);
            }

            list = (List) MapUtils.get(restoredBuild, "mFakeList");
            if (list != null) {
                fakeList.addAll(list);
            }

            // A restore keeps the stored refresh time unless the saved map says otherwise; a fresh
            // start always clears it.
            clearRefreshTime = MapUtils.getBoolean(restoredBuild, "clearRefreshTime", true);

            restored = true;
        }

        if (clearRefreshTime) {
            LoadTimeStore.clear(getActivity(), cacheKey);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Matches the register in onViewCreated, so events stop reaching the fragment while it has
        // no view.
        CommentEventBus.unregister(this);

        // View-bound objects are dropped so they are rebuilt against the next view instead of the
        // old one.
        replyView = null;

        if (toolbar != null) {
            toolbar.dismiss();
            toolbar = null;
        }

        addOneView = null;

        actionBar = null;
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        initToolbar();
        Map build = (Map) parent.getItemAtPosition(position);
        // The tap's y within the row selects the floor, e.g. touchY 600 with row top 450 gives
        // 150.
        showCommentTools(build, com.briteria.rsn.biz.comment.CommentAdapter.findTouchedFloor(build, view, touchY - view.getTop()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // After resuming, a later view recreation without onCreate will not rebuild the adapter
        // from restored lists.
        restored = false;
    }

    // Remembers where the last tap ended so the toolbar can be placed next to it
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener returns false so the list still handles the click, and onListItemClick then
        // reads the position stored here on ACTION_UP.
        boolean canConsume = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.requestFocus();
        }

        // A touch that shares the toolbar's down time is the toolbar's own tap, so the position is
        // reset to -1 instead of recorded.
        if (toolbar != null && toolbar.getTouchDownTime() == event.getDownTime()) {
            touchX = -1;
            touchY = -1;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
            }
        }

        return canConsume;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so registration follows the view's
        // lifetime.
        CommentEventBus.register(this);

        ViewGroup replyInput = (ViewGroup) view.findViewById(R.id.comment_reply);
        replyView = new CommentReplyView((FragmentActivity) getActivity(), replyInput);
        // firstLoad is false only after a load has finished, so a rebuilt view can bind the reply
        // input right away.
        if (!firstLoad) {
            replyView.bind(boardId, docId);
            replyView.setReplyEnabled(true);
        } else {
            replyView.setReplyEnabled(false);
        }

        // A transparent selector hides the row highlight, and this fragment becomes the touch
        // listener so taps are recorded.
        getListView().setSelector(getResources().getDrawable(android.R.color.transparent));
        getListView().setFocusableInTouchMode(true);
        getListView().setOnTouchListener(this);

        int bottom = (int) getResources().getDimension(R.dimen.base_action_bar_height);
        // The pull header is offset by the action bar height so it sits below the bar.
        getPullListView().setHeaderOffset(bottom);

        if (restored) {
            setupAdapter();

            // The footer is shown if any latest or fake item came back from saved state.
            if (latestList.isEmpty() && fakeList.isEmpty()) {
                setFooterVisible(false);
            } else {
                setFooterVisible(true);
            }
        }
    }

    /**
     * Stores and looks up collect records of type 3 for this fragment; created in onCreate.
     */
    private CollectRecordFactory commentManager;
    private CommentReplyView replyView;
    private CommentAdapter adapter;
    /**
     * Cleared by the first onLoadData and read by onViewCreated to choose whether the reply input
     * is bound.
     */
    private boolean firstLoad = true;

    public void goBack(){
        // The reply view is hidden before the base back action runs.
        if(replyView != null){
            replyView.hide();
        }
        super.clickActionBarBackButton();
    }
}
