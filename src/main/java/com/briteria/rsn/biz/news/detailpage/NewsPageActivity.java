/*
 * Hosts a news detail fragment and a comment list fragment, each added to android.R.id.content
 * under a fixed tag. The static factories pack request fields into a Bundle extra: param_news for
 * the detail view, or param_comment plus the show_comment flag for comments. onCreate reads
 * show_comment to decide which fragment to add first. showDetailFragment and showCommentFragment
 * then switch between the two, pushing each switch onto the back stack, so onBackPressed pops back
 * to the previous fragment before it finishes. Key events go to whichever fragment is visible
 * before the activity handles them.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.fragment.TransactionHelper;
import com.briteria.rsn.biz.e.a.CommentListFragment;
import com.briteria.rsn.biz.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

/**
 * 新闻详情页
 */
public class NewsPageActivity extends BaseActivity {

    /**
     * Extra key for the detail bundle; createNewsIntentDetailed writes the same string as a
     * literal, so both must stay in step.
     */
    private static final String PARAM_NEWS = "param_news";
    /**
     * Tags used to find the fragments again; several methods repeat them as literals.
     */
    private static final String DETAIL_FRAGMENT_TAG = "news_detail";
    private static final String COMMENT_FRAGMENT_TAG = "news_comment";

    /**
     * Convenience factory that always sets biz_ndprk to true.
     */
    public static Intent createNewsIntent(Context context, String docId,
                                          String boardId, String sourceId, String lastModifyTime,
                                          String commentNumber, String desc) {
        return createNewsIntentDetailed(context, docId, boardId, sourceId,
                lastModifyTime, commentNumber, true, desc);
    }

    public static Intent createNewsIntentDetailed(Context context,
                                                  String docId, String boardId, String sourceId, String lastModifyTime,
                                                  String commentNumber, boolean fromBiz,
                                                  String desc) {
        // All values go into one nested Bundle under param_news, which onCreate passes unchanged
        // as the detail fragment's arguments; null strings are stored as null.
        Intent intent = new Intent(context, NewsPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("docid", docId);
        bundle.putString("tid", boardId);
        bundle.putString("tname", sourceId);
        bundle.putString("lmodify", lastModifyTime);
        bundle.putString("desc", desc);
        bundle.putString("replyCount", commentNumber);
        bundle.putBoolean("biz_ndprk", fromBiz);
        intent.putExtra("param_news", bundle);
        return intent;
    }

    public static Intent createCommentIntent(Context context,
                                             String boardId, String commentId, String startPage,
                                             String newsTitle) {
        // readStatusId is passed as null, so read_status_id is stored as null.
        return createCommentIntentWithStatus(context, boardId, commentId,
                startPage, newsTitle, null);
    }

    public static Intent createCommentIntentWithStatus(Context context,
                                                       String boardId, String commentId, String startPage,
                                                       String newsTitle, String readStatusId) {
        // Values are nested under param_comment, and show_comment is set to true so that onCreate
        // adds the comment list instead of the detail page. Here the docid key holds the comment
        // id.
        Intent intent = new Intent(context, NewsPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("boardid", boardId);
        bundle.putString("docid", commentId);
        bundle.putString("p", startPage);
        bundle.putString("doctitle", newsTitle);
        bundle.putString("read_status_id", readStatusId);
        intent.putExtra("param_comment", bundle);
        intent.putExtra("show_comment", true);
        return intent;
    }

    /**
     * A null or empty newsId returns without any fragment change.
     */
    public void showDetailFragment(String newsId) {
        if (!TextUtils.isEmpty(newsId)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The first call creates the detail fragment with only a docid argument, then adds and
            // detaches it in one commit so it is registered under its tag without a view.
            // executePendingTransactions lets the tag lookup below find it at once.
            if (fragmentManager.findFragmentByTag("news_detail") == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("docid", newsId);
                Fragment fragment = Fragment.instantiate(this, NewsPageFragment.class.getName(), bundle);
                transaction.add(android.R.id.content, fragment, "news_detail");
                transaction.detach(fragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
            Fragment fragment = fragmentManager.findFragmentByTag("news_detail");
            if (fragment != null) {
                // This second transaction attaches the detail fragment, hides the comment fragment
                // and goes on the back stack, so Back reverses exactly this switch.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                TransactionHelper.prepareShow(transaction);
                transaction.attach(fragment);
                Fragment commentFragment = fragmentManager.findFragmentByTag("news_comment");
                TransactionHelper.prepareHide(transaction);
                transaction.hide(commentFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Mirrors showDetailFragment for the comment list. boardid, docid and doctitle are used only
     * when the fragment does not yet exist, so later calls with other values reuse the first
     * fragment and its first arguments.
     */
    public void showCommentFragment(String boardId, String commentId,
                                    String newsTitle) {
        if (!TextUtils.isEmpty(commentId)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("news_comment") == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("boardid", boardId);
                bundle.putString("docid", commentId);
                bundle.putString("doctitle", newsTitle);
                Fragment fragment = Fragment.instantiate(this, CommentListFragment.class.getName(), bundle);
                transaction.add(android.R.id.content, fragment, "news_comment");
                transaction.detach(fragment);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
            Fragment fragment = fragmentManager.findFragmentByTag("news_comment");
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                TransactionHelper.prepareShow(transaction);
                transaction.attach(fragment);
                Fragment detailFragment = fragmentManager.findFragmentByTag("news_detail");
                TransactionHelper.prepareHide(transaction);
                transaction.hide(detailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Reads the flag set by createCommentIntentWithStatus; intents without it give false.
     */
    public boolean shouldShowComment() {
        return getIntent().getBooleanExtra("show_comment", false);
    }

    @Override
    protected boolean isDetailOnly() {
        // True only when the back stack is empty, the intent did not ask for comments and a detail
        // fragment exists under its tag. For example, once showCommentFragment has pushed one
        // entry the count is 1 and the result is false.
        FragmentManager fragmentmanager = getSupportFragmentManager();
        int i = fragmentmanager.getBackStackEntryCount();
        boolean flag = false;
        if (i == 0) {
            boolean flag1 = shouldShowComment();
            flag = false;
            if (!flag1) {
                NewsPageFragment fragment = (NewsPageFragment) fragmentmanager.findFragmentByTag("news_detail");
                flag = false;
                if (fragment != null) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentmanager = getSupportFragmentManager();
        // A successful pop reverses the last fragment switch and keeps the activity open; the
        // activity finishes only when the back stack is empty.
        if (!fragmentmanager.popBackStackImmediate()) {
            // When the activity was opened from a push, the main activity is started with
            // FLAG_ACTIVITY_CLEAR_TOP before this one finishes.
            if (getIntent().getBooleanExtra("from_push", false)) {
                Intent intent = MainActivity.getIntent(getBaseContext());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initLayout();
        Intent intent = getIntent();
        // Opening from a push also removes the stored pref_pc_msg_count preference.
        if (intent.getBooleanExtra("from_push", false))
            MyPreferenceManager.remove(this, "pref_pc_msg_count");
        boolean showComment = intent.getBooleanExtra("show_comment", false);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = null;
        if (!showComment) {
            // On recreation the fragment manager has already restored the tagged fragment, and
            // this lookup keeps a second copy from being added. transaction stays null when
            // nothing needs adding.
            Fragment newsFragment = manager.findFragmentByTag(DETAIL_FRAGMENT_TAG);
            if (newsFragment == null) {
                transaction = manager.beginTransaction();
                Bundle newsBundle = intent.getBundleExtra(PARAM_NEWS);
                newsFragment = Fragment.instantiate(this, NewsPageFragment.class.getName(), newsBundle);
                transaction.add(android.R.id.content, newsFragment, DETAIL_FRAGMENT_TAG);
            }
        } else if (manager.findFragmentByTag(COMMENT_FRAGMENT_TAG) == null) {
            transaction = manager.beginTransaction();
            transaction.add(android.R.id.content, Fragment.instantiate(this, CommentListFragment.class.getName(), intent.getBundleExtra("param_comment")), COMMENT_FRAGMENT_TAG);
        }
        // executePendingTransactions runs the add now, so later tag lookups in this activity find
        // the fragment.
        if (transaction != null) {
            transaction.commit();
            manager.executePendingTransactions();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        FragmentManager fragmentmanager = getSupportFragmentManager();
        // The detail fragment gets the event first when it is visible. Because of the
        // short-circuit ||, the comment fragment is asked only if the detail fragment did not
        // consume the event.
        Fragment fragment = fragmentmanager.findFragmentByTag("news_detail");
        boolean isConsume = false;
        if (fragment != null) {
            boolean flag1 = fragment.isVisible();
            isConsume = false;
            if (flag1) {
                isConsume = ((NewsPageFragment) fragment).onKeyDown(i, event);
            }
        }
        Fragment comment = fragmentmanager.findFragmentByTag(COMMENT_FRAGMENT_TAG);
        isConsume = isConsume || comment != null && comment.isVisible() && ((CommentListFragment) comment).onKeyDown(i, event);

        // Events neither fragment consumed fall through to BaseActivity.onKeyDown.
        if (isConsume) {
            return true;
        } else {
            return super.onKeyDown(i, event);
        }
    }
}
