/*
 * Post-detail screen that keeps PostDetailFragment's behaviour and adds theming for the
 * comment-count label in the host action bar's button 1. handleClick ignores every id.
 */
package com.briteria.rsn.biz.minister.emial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.post.detail.PostDetailFragment;
import com.briteria.util.theme.Theme;

public class BoardDocFragment extends PostDetailFragment {

	public void handleClick(int id, int position) {
		switch (id) {
		default:
			return;
		}
	}


	@Override
	protected void applyTheme(Theme theme, View mainContainer) {
		super.applyTheme(theme, mainContainer);
		
		// Theming is skipped when there is no host action bar, or when it has no button at index
		// 1.
		Actionbar actionBar = getHostActionBar();
		if (actionBar != null) {
			View actionItemView = actionBar.getActionButton(1);
			if (actionItemView != null) {
				TextView photo = (TextView) actionItemView.findViewById(R.id.bbs_comment_count);
				
				theme.setTextColor(photo, R.color.biz_news_detailpage_action_comment_text);
				theme.setBackground(photo, R.drawable.biz_tie_comment_orig);
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}
