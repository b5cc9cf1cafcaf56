/*
 * Shows search matches as "province city" rows, and hands the Filter it was given to callers
 * through getFilter.
 */
package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.ItemListAdapter;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The cities found by the search (maps with province, city, select_count), filtered by the given Filter. */
public class CityFilterAdapter extends ItemListAdapter implements Filterable {
    private final Filter mFilter;

    public CityFilterAdapter(Context context, Filter filter) {
        // Starts empty, so no rows show until the list is filled.
        super(context, new ArrayList());
        mFilter = filter;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /** The live backing list. */
    public List getDataList() {
        // getView reads rows straight from this list, so edits to it change what the next layout
        // draws.
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.biz_plugin_weather_item, parent, false);
        }
        Map city = (Map) getItem(position);
        TextView text = (TextView) convertView.findViewById(R.id.title);
        // A map with province "湖南" and city "益阳" shows as "湖南 益阳"; a missing key shows as "null".
        text.setText(city.get("province") + " " + city.get("city"));
        // The colour is set on every bind, so reused rows follow a theme change.
        Theme.getInstance(context).setTextColor(text, R.color.base_list_title_color);
        return convertView;
    }
}
