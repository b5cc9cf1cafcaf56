/*
 * Shows a centered white page number in a full-width LinearLayout; the constructor builds its
 * single TextView, starting at page 1.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageControlView extends LinearLayout {
	private TextView pageText;
	private int currentPage;

	public PageControlView(Context context, AttributeSet attr) {
		super(context, attr);

		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);

		pageText = new TextView(getContext());
		currentPage = 1;
		pageText.setText("1");
		// The minimum width is twice the text size, so a 20 px text size gives a label at least 40
		// px wide.
		int minWidth = (int) (pageText.getTextSize() * 2);
		pageText.setMinWidth(minWidth);
		pageText.setGravity(Gravity.CENTER);
		pageText.setTextColor(Color.WHITE);
		addView(pageText, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	
}
