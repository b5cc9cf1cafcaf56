/*
 * Abstract base that serves as a SimpleCursorAdapter.ViewBinder and is Themeable, holding a
 * Context and the current Cursor for subclasses; setViewValue is left to subclasses, and bindView
 * and applyTheme do nothing here until overridden.
 */
package com.briteria.rsn.biz.news.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.briteria.rsn.base.adapter.Themeable;
import com.briteria.util.theme.Theme;

public abstract class DefaultCursorAdapter implements SimpleCursorAdapter.ViewBinder,
		Themeable {
	private Context mContext;
	private Cursor mCursor;

	public DefaultCursorAdapter(Context context) {
		mContext = context;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public Context getContext() {
		return mContext;
	}

	public void setCursor(Cursor cursor) {
		this.mCursor = cursor;
		if ((cursor == null) || (cursor.isClosed()))
			;
	}

	public void bindView(View view, boolean fromBackground) {
	}

	@Override
	public void applyTheme(Theme theme) {
	}

}
