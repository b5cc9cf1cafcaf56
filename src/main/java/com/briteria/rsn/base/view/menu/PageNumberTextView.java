/*
 * Shows paging as "current/total" in white, centered 16dp text.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 页码索引文本显示视图
 * 
 *
 */
public class PageNumberTextView extends TextView {
	int totalPages;
	int currentPage;

	public PageNumberTextView(Context context) {
		this(context, null);
	}

	public PageNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Both values are stored at once, but the text is set in a posted Runnable that reads the
	 * fields when it runs, so after rapid calls the latest pair is shown. (3, 5) shows "3/5",
	 * while (6, 5) leaves the previous text.
	 */
	public final void setPageInfo(int currentPage, int totalPages) {
		this.currentPage = currentPage;
		this.totalPages = totalPages;
		post(new Runnable() {
			@Override
			public final void run() {

				if (PageNumberTextView.this.currentPage <= PageNumberTextView.this.totalPages) {
					setText(PageNumberTextView.this.currentPage + "/" + PageNumberTextView.this.totalPages);
				}
			}
		});
	}
}
