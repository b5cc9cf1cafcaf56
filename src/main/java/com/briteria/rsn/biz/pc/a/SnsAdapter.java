/*
 * Binds each element of a list of maps to an inflated list row with a title, an icon and an
 * optional head image. Rows are recycled through a holder kept in the view tag. The theme restyles
 * the icon and title colour, and a shared image loader fetches the head image from a URL.
 */
package com.briteria.rsn.biz.pc.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.ImageLoader3;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class SnsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Raw list whose elements must be Maps holding Integer "snstitle" and "snsicon" values and an
	 * optional String "snshead"; any other shape fails the casts in getView.
	 */
	private List items;
	private Theme theme;


	public SnsAdapter(Context context, List applicationList) {
		this.context = context;
		this.items = applicationList;
		this.inflater = LayoutInflater.from(context);
		theme = Theme.getInstance(context);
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
		// Every row reports id 0, so ids never distinguish items.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row, so a new row is inflated and its child views
		// are cached in a holder tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.biz_ad_notice_layout,
					null);

			holder.headImage = (ImageView) convertView
					.findViewById(R.id.adnoticeimage);
			holder.iconImage=(ImageView) convertView.findViewById(R.id.adnoticeicon);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.adnoticetitle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String headUrl = (String) ((Map) items.get(position)).get("snshead");

		// 设置内容标题
		Integer title = (Integer) ((Map) items.get(position)).get("snstitle");
		Integer iconImage=(Integer) ((Map) items.get(position)).get("snsicon");
		// The Integer is unboxed into a string resource id, so a missing "snstitle" key throws
		// NullPointerException; the same holds for "snsicon" below.
		holder.titleText.setText(title);
		holder.iconImage.setImageResource(iconImage);
		theme.setImageResource(holder.iconImage, iconImage);
		theme.setTextColor(holder.titleText, R.color.base_list_title_color);
		
		// A load starts only for a non-null, non-empty URL, and the decoded drawable bitmap is
		// handed to the loader instance.
		if (!TextUtils.isEmpty(headUrl)) {
		Bitmap tem = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.biz_local_news_main_back_normal)).getBitmap();
			ImageLoader3.getInstance(context, tem).loadImage(headUrl, holder.headImage);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView titleText;
		private ImageView headImage;
ImageView iconImage;

	}
}
