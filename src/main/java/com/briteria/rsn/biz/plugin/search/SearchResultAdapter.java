/*
 * Binds search results to list rows; each result is a map with title and ptime strings, as built
 * by SearchNewsHelper. getView reuses recycled rows through a ViewHolder kept in the view's tag,
 * applies theme text colors on every bind, and formats ptime through CharsetUtils.
 */
package com.briteria.rsn.biz.plugin.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

/**
 * 搜索新闻结果适配器类
 * 
 */
public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Caches the row's subviews so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		TextView titleView;
		TextView timeView;
		View divider;

	}

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Kept as passed in, so getCount and getItem reflect changes the caller makes to the same
	 * list.
	 */
	private List items;

	private Theme theme;

	public SearchResultAdapter(Context context, List list) {
		this.context = context;
		this.items = list;
		this.inflater = LayoutInflater.from(this.context);
		this.theme = Theme.getInstance(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.biz_plugin_searchnews_search_result_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.search_result_title);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.search_ptime);
			holder.divider = (View) convertView
					.findViewById(R.id.bottom_split_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colors are set on each call, not only on inflation, so recycled rows pick up the current
		// theme.
		theme.setTextColor(holder.titleView, R.color.biz_plugin_searchnews_text1);
		theme.setTextColor(holder.timeView, R.color.biz_plugin_searchnews_text2);
		Map map = (Map) getItem(position);

		String title = (String) map.get("title");
		String ptime = (String) map.get("ptime");
		holder.titleView.setText(title);
		holder.timeView.setText(CharsetUtils.getRefrashTimeStr(ptime));
		return convertView;
	}
}
