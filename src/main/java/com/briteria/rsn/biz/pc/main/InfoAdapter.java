/*
 * Binds the person centre's grid cells, picking each cell's caption from its icon and adding an
 * unread count read from preferences. hasUnread checks the same two counters, so a mark shown
 * elsewhere agrees with the captions.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.ItemListAdapter;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.List;
import java.util.Map;

/**
 * The person centre's grid (AccountManager.getInfoOtherData): favourites, message centre (with the
 * count of new messages) and usage record, which reads "login" while logged out (with the count of
 * new replies once logged in).
 */
public class InfoAdapter extends ItemListAdapter {

    public InfoAdapter(Context context, List list) {
        super(context, list);
    }

    /** Whether there are new messages or replies to show a mark for. */
    public static boolean hasUnread(Context context) {
        return MyPreferenceManager.readInt(context, "pref_pc_msg_count", 0) > 0
                || MyPreferenceManager.readInt(context, "pref_pc_replyme_count", 0) > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given; every cell is fully rebound below, so no stale
        // caption or icon remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.biz_pc_info_other_item_layout, parent, false);
        int icon = MapUtils.getInt((Map) getItem(position), "infothericon", 0);
        String title;
        // Stays 0 for favourites and for the login cell, so their captions never carry a count;
        // for example, 3 new messages give the caption followed by "(3)".
        int count = 0;
        if (icon == R.drawable.biz_pc_go_favor) {
            title = context.getString(R.string.biz_pc_info_favor);
        } else if (icon == R.drawable.biz_pc_go_msg) {
            title = context.getString(R.string.biz_pc_info_msg);
            count = MyPreferenceManager.readInt(context, "pref_pc_msg_count", 0);
        } else if (AccountManager.isLogin(context)) {
            title = context.getString(R.string.biz_pc_info_record);
            count = MyPreferenceManager.readInt(context, "pref_pc_replyme_count", 0);
        } else {
            title = context.getString(R.string.biz_pc_info_login);
        }
        ((ImageView) view.findViewById(R.id.biz_pc_other_icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.biz_pc_other_tag)).setText(count > 0 ? title + "(" + count + ")" : title);
        return view;
    }
}
