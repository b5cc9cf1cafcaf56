/*
 * Renders a grouped list in which each group row shows a String name and each child is a Map with
 * keys such as title, digest, docid, imgsrc and the tag fields. getChildView inflates a layout
 * with or without an image, depending on imgsrc, and fills an ItemViewHolder. It passes that
 * holder to bindItem and applyItemStyle, and bindItem picks the tag text and look through
 * applyTagStyle. Colors and backgrounds come from the shared Theme instance at bind time, so a
 * theme change shows once the list is notified.
 */
package com.briteria.rsn.biz.pc.msg;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.GroupAdapter;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.view.MyImageView;
import com.briteria.rsn.biz.newscache.NewsListUtil;
import com.briteria.util.data.MapUtils;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class MsgCenterAdapter extends GroupAdapter {
	/**
	 * Only setList writes this field; rows are read through getChildItem and getGroupItem from the
	 * base class.
	 */
	private List items;
	private LayoutInflater inflater;
	private Theme theme;
	private Context context;
	private ImageLoader2 imageLoader;

	public MsgCenterAdapter(List list, Context context) {
		super(list);
		this.context = context;
		items = list;
		inflater = ((LayoutInflater) context
				.getSystemService("layout_inflater"));
		// The drawable must be a BitmapDrawable for this cast; its bitmap goes to
		// ImageLoader2.getInstance along with the context.
		imageLoader = ImageLoader2
				.getInstance(
						this.context ,
						((BitmapDrawable) this.context 
								.getResources()
								.getDrawable(
										R.drawable.base_pull_list_msg_indicator_arrow_up_drawable))
								.getBitmap());

		theme = Theme.getInstance(this.context );
	}

	public void setList(List list) {
		items = list;
	}

	/**
	 * Tag precedence is specialID, then NTES, then TAG, then the reply count, and the first
	 * non-empty one wins. For example, an item with empty specialID and NTES whose TAG equals the
	 * literal checked below gets the video drawable as a left icon and no background. Any other
	 * TAG text gets biz_news_list_tag_bg instead.
	 */
	private void applyTagStyle(TextView tag, Map item) {
		String specialID = MapUtils.getString(item, "specialID");
		String tagNTES = MapUtils.getString(item, "NTES");
		String tag_News = MapUtils.getString(item, "TAG");
		String replyCount = MapUtils.getString(item, "replyCount");
		Drawable icon = null;
		int backgroundRes = 0;
		// This is the color for the reply-count case; the three tag branches switch to
		// base_list_tag_color.
		int textColor = theme.getColorStateList(context , R.color.base_list_desc_color)
				.getDefaultColor();
		int headerColor = theme.getColorStateList(context , R.color.base_list_tag_color).getDefaultColor();
		if (!TextUtils.isEmpty(specialID)) {
			backgroundRes = R.drawable.biz_news_list_tag_special_bg;
			tag.setText(context .getString(R.string.biz_news_list_spectial_tag));
			textColor = headerColor;
		} else if (!TextUtils.isEmpty(tagNTES)) {
			tag.setText(tagNTES);
			backgroundRes = R.drawable.biz_news_list_tag_bg;
			textColor = headerColor;
		} else if (!TextUtils.isEmpty(tag_News)) {
			tag.setText(tag_News);
			textColor = headerColor;
			if ("视频".equals(tag_News)) {
				icon = theme.getDrawable(context , R.drawable.biz_news_list_tag_video_bg);
			} else {
				backgroundRes = R.drawable.biz_news_list_tag_bg;
			}
		} else {
			// A missing or empty replyCount is shown as "0" in the reply tag string.
			if (TextUtils.isEmpty(replyCount)) {
				replyCount = "0";
			}
			tag.setText(context .getString(R.string.biz_news_list_reply_tag,
					replyCount));
		}
		// Zero means no branch chose a background, so any earlier background is cleared rather
		// than themed.
		if (backgroundRes == 0) {
			tag.setBackgroundDrawable(null);
		} else {
			theme.setBackground(tag, backgroundRes);
		}
		tag.setTextColor(textColor);
		// Sets the left icon on every bind, and it is null outside the video case.
		tag.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	private void applyGroupStyle(GroupViewHolder holder) {
		if (holder != null) {
			theme.setBackground(holder.title, R.drawable.biz_special_group_bg);
			theme.setTextColor(holder.title, R.color.biz_special_group_title);
			// setPadding takes pixels, so this spacing does not scale with screen density.
			holder.title.setPadding(15, 8, 8, 8);
		}
	}

	private void applyItemStyle(ItemViewHolder holder) {
		if (holder != null) {
			theme.setTextColor(holder.desc, R.color.base_list_desc_color);
			theme.setBackground(holder.divider, R.drawable.base_list_divider_drawable);
		}
	}

	/**
	 * Titles whose docid NewsListUtil.isAvailable accepts get the read color; others get the
	 * normal title color. The image loads only when havePic is true. getChildView sets havePic
	 * only after inflating the layout with the image view, so holder.image is set whenever
	 * loadImage is reached.
	 */
	private void bindItem(ItemViewHolder holder, Map item, boolean havePic) {
		if ((holder != null) && (item != null)) {
			holder.title.setText(MapUtils.getString(item, "title"));
			String url = MapUtils.getString(item, "docid");
			if ((!TextUtils.isEmpty(url))
					&& (NewsListUtil.isAvailable(this.context , url))) {
				theme.setTextColor(holder.title, R.color.base_list_title_readed_color);
			} else {
				theme.setTextColor(holder.title, R.color.base_list_title_color);
			}
			String icon = MapUtils.getString(item, "imgsrc");
			holder.desc.setText(MapUtils.getString(item, "digest"));
			applyTagStyle(holder.tag, item);
			if ((havePic) && (!TextUtils.isEmpty(icon))) {
				Log.e("图片地址啊图片地址啊", icon);
				imageLoader.loadImage(icon, holder.image);
			}
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			View convertView, ViewGroup parent) {
		// A fresh view is inflated on each call and convertView is not reused, since the row
		// layout depends on whether imgsrc is empty. A null child returns convertView as it was
		// passed in.
		Map map = (Map) getChildItem(groupPosition, childPosition);
		if (map != null) {
			ItemViewHolder holder = new ItemViewHolder(this, null);
			boolean havePic = false;
			String imageurl = MapUtils.getString(map, "imgsrc");
			if ((imageurl == null) || (imageurl.equals(""))) {
				convertView = inflater.inflate(
						R.layout.biz_special_news_list_noimg_item, parent,
						false);
			} else {
				convertView = inflater.inflate(
						R.layout.biz_news_perfect_list_item, parent, false);
				holder.image = ((MyImageView) convertView
						.findViewById(R.id.img));
				havePic = true;
			}
			holder.title = ((TextView) convertView.findViewById(R.id.title));
			holder.desc = ((TextView) convertView.findViewById(R.id.desc));
			holder.tag = ((TextView) convertView.findViewById(R.id.tag));
			holder.divider = ((ImageView) convertView.findViewById(R.id.divider));

			convertView.setTag(holder);

			// getTag returns the holder just set, so holder1 is the same object as holder.
			ItemViewHolder holder1 = (ItemViewHolder) convertView.getTag();

			// The item map is also kept on the row under the R.id.icon key.
			convertView.setTag(R.id.icon, map);
			bindItem(holder1, map, havePic);
			applyItemStyle(holder1);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, View convertView,
			ViewGroup parent) {
		// Group rows are recycled: a holder is created only when inflating, and later calls read
		// it back from the tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.biz_special_news_list_group_item, null);
			GroupViewHolder holder = new GroupViewHolder(this, null);
			holder.title = ((TextView) convertView.findViewById(R.id.category_title));
			convertView.setTag(holder);
		}
		GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		applyGroupStyle(holder);
		// Group items must be Strings; any other type throws ClassCastException here.
		String groupName = (String) getGroupItem(groupPosition);

		holder.title.setText(groupName);
		return convertView;
	}
}
