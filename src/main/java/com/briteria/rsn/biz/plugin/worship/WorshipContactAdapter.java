/*
 * Cursor adapter that shows each contact as one line of text: the NAME column, two spaces, then
 * the CONTACTCOUNT value formatted through the base_contact_number string. setCursor must run
 * before any binding, because it resolves the two column indexes that bindContactText reads. Both
 * setViewValue (per-row binding) and bindView (binding the first row into a header when
 * showTimeBar is set) go through bindContactText. The constructor gets the shared icon loaders and
 * the current theme, and applyTheme caches the default title color.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.HeaderIconCache;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.biz.news.list.DefaultCursorAdapter;
import com.briteria.util.file.ViewBinder;
import com.briteria.util.theme.Theme;

public class WorshipContactAdapter extends DefaultCursorAdapter{
	/**
	 * Read together with viewIds by position: the column at index i pairs with the view id at
	 * index i, so the two arrays must keep the same length and order.
	 */
	public final String[] columnNames = new String[] {
			"NAME"
	};

	public final int[] viewIds = new int[] {
			R.id.name
	};

	/**
	 * Both indexes are set only by setCursor. mNameIdx starts at -1 so that an unset name index is
	 * never a valid column.
	 */
	private int mNumberIdx;
	private int mNameIdx;
	private int mTitleColor;

	private Context context;
	private Theme mCurrentTheme;
	public final ImageLoader2 iconLoader;
	public final HeaderIconCache headerIconLoader;

	public WorshipContactAdapter(Context context, boolean displayByFirstName) {
		super(context);
		this.context=context;
		mNameIdx = -1;
		// The cast requires these drawables to be BitmapDrawables; any other drawable type throws
		// ClassCastException here.
		Bitmap defaultIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_default_icon)).getBitmap();
		iconLoader = ImageLoader2.getInstance(context,defaultIcon);
		Bitmap defaultIcon1 = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_header_default_icon)).getBitmap();
		headerIconLoader = HeaderIconCache.getInstance(context, defaultIcon1);

		mCurrentTheme = Theme.getInstance(context);
		applyTheme(mCurrentTheme);

	}

	/**
	 * Only a view with id name is bound, and it returns true so the caller knows the view was
	 * handled; every other view returns false. The text comes from the cached indexes, not from
	 * columnIndex. Example: NAME "Office" and CONTACTCOUNT "12" give "Office" + two spaces +
	 * base_contact_number formatted with "12".
	 */
	private boolean bindContactText(View view, Cursor cursor, int columnIndex, ViewBinder binder, boolean isMeta) {
		boolean hasBind = false;
		StringBuilder text;
		switch (view.getId()) {
			case R.id.name:
				// A null NAME value makes the StringBuilder constructor throw
				// NullPointerException.
				String name = cursor.getString(mNameIdx);
				text = new StringBuilder(name);
				String number = cursor.getString(mNumberIdx);
				String[] Paras = {number};
				String num = context.getString(R.string.base_contact_number,Paras);
				((TextView) view).setText(text.append("  ").append(num).toString());
				hasBind = true;
				break;
			default:
				break;
		}
		return hasBind;
	}

	@Override
	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		// Indexes are resolved only for an open cursor. getColumnIndexOrThrow throws
		// IllegalArgumentException if NAME or CONTACTCOUNT is missing.
		if (cursor != null && !cursor.isClosed()) {
			mNameIdx = cursor.getColumnIndexOrThrow("NAME");
			mNumberIdx = cursor.getColumnIndexOrThrow("CONTACTCOUNT");
		}
	}

	@Override
	public void bindView(View view, boolean showTimeBar) {
		if(showTimeBar) {
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed()) {
				// This moves the shared cursor to its first row, so the header always shows row 0
				// and the cursor's position changes as a side effect.
				if(cursor.moveToFirst()) {
					TextView textview = (TextView)view.findViewById(R.id.name);
					if(textview != null) {
						bindContactText(textview, cursor, mNameIdx, headerIconLoader, true);
					}
				}
			}
		}
	}

	@Override
	public void applyTheme(Theme theme) {
		Context context = getContext();
		mTitleColor = theme.getColorStateList(context, R.color.base_list_title_color).getDefaultColor();
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		return bindContactText(view, cursor, columnIndex, iconLoader, false);
	}


}
