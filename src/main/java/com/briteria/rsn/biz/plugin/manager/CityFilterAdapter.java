package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The cities found by the search (maps with province, city, select_count), filtered by the given Filter. */
public class CityFilterAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    private final Filter mFilter;
    private final List mData = new ArrayList();

    public CityFilterAdapter(Context context, Filter filter) {
        mContext = context;
        mFilter = filter;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /** The live backing list. */
    public List getDataList() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.biz_plugin_weather_item, parent, false);
        }
        Map city = (Map) getItem(position);
        TextView text = (TextView) convertView.findViewById(R.id.title);
        text.setText(city.get("province") + " " + city.get("city"));
        Theme.getInstance(mContext).setTextColor(text, R.color.base_list_title_color);
        return convertView;
    }
}
