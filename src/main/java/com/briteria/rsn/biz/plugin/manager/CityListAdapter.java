/*
 * Adapts a list of ResultData sections to a GroupAdapter, where each section is a group whose
 * title row comes before its child rows. A flat list position counts one title row plus that
 * section's children, and getSectionStart uses this count to jump to a letter that getSectionIndex
 * found. The caller shares the same list object, so clearData changes it in place.
 */
package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.GroupAdapter;
import com.briteria.rsn.base.adapter.PagePosition;
import com.briteria.util.data.ResultData;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

/**
 * The city list in sections: a title row per section (its ResultData data, e.g. a letter) followed
 * by its cities. Section 0 holds the located city, or an "ipquery" (locating) or "ipquery_fail"
 * (tap to retry) placeholder.
 */
public class CityListAdapter extends GroupAdapter {
    private final Context mContext;
    private final List<ResultData> mSections;

    public CityListAdapter(Context context, List<ResultData> sections) {
        super(sections);
        mContext = context;
        mSections = sections;
    }

    /** Drops every city but keeps the located-city section. */
    public void clearData() {
        // Removes entries from the end until only section 0 remains; an empty list stays empty.
        while (mSections.size() > 1) {
            mSections.remove(mSections.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public void resolvePosition(PagePosition pos, int position) {
        super.resolvePosition(pos, position);
        // Copies group and child into the section fields, so callers that read section and
        // position see the same indices.
        pos.section = pos.group;
        pos.position = pos.child;
    }

    public Object getSectionItem(int section, int position) {
        return getChild(section, position);
    }

    /** The section titled letter, or -1. */
    public int getSectionIndex(String letter) {
        for (int i = 0; i < mSections.size(); i++) {
            // letter must not be null; the first section whose data equals it wins.
            if (letter.equals(mSections.get(i).data)) {
                return i;
            }
        }
        return -1;
    }

    /** The flat position of the section's title row. */
    public int getSectionStart(int section) {
        // Each earlier section takes one title row plus its children: with sections of 1 and 3
        // cities, section 2 starts at (1+1)+(1+3)=6.
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += 1 + getChildrenCount(i);
        }
        return start;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        PagePosition pos = new PagePosition();
        resolvePosition(pos, position);
        // Only positions that resolve to a child row are enabled, so rows without a child index,
        // such as titles, ignore taps.
        return pos.child >= 0;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.biz_plugin_weather_list_group_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // String.valueOf shows the group object as text, so a null group shows "null".
        title.setText(String.valueOf(getGroup(groupPosition)));
        Theme.getInstance(mContext).setTextColor(title, R.color.biz_plugin_weather_text1);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.biz_plugin_weather_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.title);
        Map city = (Map) getChild(groupPosition, childPosition);
        // The placeholder flags are checked before the city name, so a placeholder map needs no
        // city key.
        if (Boolean.TRUE.equals(city.get("ipquery"))) {
            text.setText(R.string.biz_plugin_weather_ip_querying);
        } else if (Boolean.TRUE.equals(city.get("ipquery_fail"))) {
            text.setText(R.string.biz_plugin_weather_ip_query_failed);
        } else {
            text.setText((String) city.get("city"));
        }
        Theme.getInstance(mContext).setTextColor(text, R.color.base_list_title_color);
        return convertView;
    }
}
