/*
 * Binds each map of the click history to a reused row layout, writing all four fields every time.
 */
package com.briteria.rsn.biz.person.userecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.ItemListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the click history: the clicked title and time, with the id and video uri kept (hidden)
 * for the row click. A null list shows no rows.
 */
public class DataAdapter extends ItemListAdapter {
	private final LayoutInflater inflater;

	public DataAdapter(Context context, List data) {
		super(context, data);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflate only when the list offers no view to reuse.
		if (view == null) {
			view = inflater.inflate(R.layout.biz_plugin_user_record_listitem, parent, false);
		}
		Map row = (Map) getItem(position);
		// Every field is rewritten, even when empty, so a reused row never keeps the previous
		// row's values.
		setText(view, R.id.click_id, row.get("click_id"));
		setText(view, R.id.click_vuri, row.get("click_vuri"));
		setText(view, R.id.title, row.get("click_name"));
		setText(view, android.R.id.text2, row.get("click_time"));
		return view;
	}

	/**
	 * A null value shows as empty text; any other value shows through its toString.
	 */
	private static void setText(View row, int id, Object value) {
		((TextView) row.findViewById(id)).setText(value == null ? "" : value.toString());
	}
}
