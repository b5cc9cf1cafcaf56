package com.briteria.rsn.biz.post.detail;

import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.e.a.CommentListFragment;

/**
 * One board post and its comments (arguments boardid, docid, doctitle): the comment page, whose
 * action bar a subclass may theme.
 */
public class PostDetailFragment extends CommentListFragment {

    public Actionbar getHostActionBar() {
        return getActionBar();
    }
}
