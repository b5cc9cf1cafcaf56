/*
 * Backs a list of ContactItem rows, each showing photo, name, number and a checkbox, and returns
 * the Filter passed to the constructor unchanged. The adapter only reads mList. getList returns
 * that same backing list, so callers add or change items through it. getView recycles rows through
 * the Item holder and rebinds every field on each call.
 */
package com.briteria.rsn.biz.plugin.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class FilterPhoneAdapter extends BaseAdapter implements Filterable {


	private List mList = new ArrayList();
	@SuppressWarnings("unused")
	private LayoutInflater mLayout;
	@SuppressWarnings("unused")
	private Context mContext;
	@SuppressWarnings("unused")
	private Theme mTheme;
	private Filter mFilter;

     public FilterPhoneAdapter(Context context, Filter filter)
     {
    	 mContext = context;
    	 mLayout = LayoutInflater.from(context);
    	 mFilter = filter;
    	 mTheme = Theme.getInstance(mContext);
    	
     }
	public List getList() {
		return mList;
	}
 
	@Override
	public int getCount() {
		return mList.size();
	}
    
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift when the list changes.
		return position;
	}
	
	
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ContactItem item;
		// Finds views only when a new row is inflated. The holder is stored as the row's tag so
		// recycled rows skip the lookups.
		if (convertView == null) {
			Item holder;
			convertView = mLayout.inflate(R.layout.biz_plugin_sendsms_item,
					null);
			holder = new Item();
			holder.iamge = (ImageView) convertView.findViewById(R.id.color_image);
			holder.title = (TextView) convertView.findViewById(R.id.color_title);
			holder.text = (TextView) convertView.findViewById(R.id.color_text);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		}

		// Every field is rebound, including text color and checkbox state, because a recycled row
		// still shows its previous item.
		Item holder = (Item) convertView.getTag();
		mTheme.setTextColor(holder.text, R.color.biz_plugin_weather_text1);
		item = (ContactItem) getItem(position);
		holder.title.setText(item.name);
		holder.text.setText(item.number);
		holder.iamge.setImageBitmap(item.photo);
		// Only shows the item's flag; checkbox taps are not written back here.
		holder.check.setChecked(item.isCheck());
		return convertView;
	}
	
	    class Item {
		ImageView iamge = null;
		TextView title = null;
		TextView text = null;
		CheckBox check = null;
	}

}
