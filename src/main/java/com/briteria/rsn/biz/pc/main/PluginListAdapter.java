/*
 * Draws each plugin row from its map. The weather row goes straight to a renderer, and the theme
 * row first rewrites its own icon and title to offer the other mode. Every other row gets a themed
 * icon and a title, plus an inflated progress view while a download runs; that view is stored back
 * in the map for later updates.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.ItemListAdapter;
import com.briteria.util.data.MapUtils;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

/**
 * The person centre's plugin rows (see PluginData). The weather row is drawn by
 * WeatherPluginRenderer; the offline row shows its progress view while a download runs
 * (ProgressInfo.percent from 0 to 99); the theme row offers the other theme.
 */
public class PluginListAdapter extends ItemListAdapter {

    private final LayoutInflater inflater;
    /**
     * One renderer is shared by all weather rows of this adapter.
     */
    private final PluginRenderer weatherRenderer = new WeatherPluginRenderer();

    public PluginListAdapter(Context context, List list) {
        super(context, list);
        this.inflater = LayoutInflater.from(context);
    }

    /** Size in pixels of the icons drawn beside a row's title. */
    public int getIconSize() {
        // 32 dp scaled to pixels and truncated; for example, density 1.5 gives 48 and density 2.75
        // gives 88.
        return (int) (32 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map data = (Map) getItem(position);
        // A fresh row is inflated every time, so the extra container starts empty and holds at
        // most one progress view.
        View view = inflater.inflate(R.layout.biz_pc_plugin_item_layout, parent, false);
        TextView title = (TextView) view.findViewById(R.id.biz_pc_plugin);
        ViewGroup extra = (ViewGroup) view.findViewById(R.id.biz_pc_plugin_extra);
        String tag = MapUtils.getString(data, "_tag");
        Theme theme = Theme.getInstance(context);
        if (PluginData.TAG_WEATHER.equals(tag)) {
            // The renderer receives the title view, no extra view, and whether this row is at
            // position 0.
            weatherRenderer.render(this, tag, data, title, null, position == 0);
            return view;
        }
        if (PluginData.TAG_THEME.equals(tag)) {
            boolean night = theme.isNightMode(context);
            data.put("_icon", Integer.valueOf(night ? R.drawable.biz_pc_list_theme_icon_day
                    : R.drawable.biz_pc_list_theme_icon_night));
            data.put("_title", Integer.valueOf(night ? R.string.base_plugin_daymode : R.string.base_plugin_nightmode));
        }
        int icon = MapUtils.getInt(data, "_icon", 0);
        // Icon 0 gives no drawable, so the title is shown without an icon.
        Drawable drawable = icon == 0 ? null : theme.getDrawable(context, icon);
        if (drawable != null) {
            drawable.setBounds(0, 0, getIconSize(), getIconSize());
        }
        title.setCompoundDrawables(drawable, null, null, null);
        title.setText(MapUtils.getInt(data, "_title", 0));
        Object state = MapUtils.get(data, "_extra");
        // Only a ProgressInfo with percent 0 through 99 counts as a running download; 100 or a
        // negative value shows the plain row.
        if (state instanceof ProgressInfo && ((ProgressInfo) state).percent >= 0
                && ((ProgressInfo) state).percent < 100) {
            ProgressInfo pi = (ProgressInfo) state;
            View progress = inflater.inflate(R.layout.biz_pc_plugin_offline_extra_layout, extra, false);
            ((ImageView) progress.findViewById(R.id.cache_progressbar_icon)).setImageResource(icon);
            ((ProgressBar) progress.findViewById(R.id.biz_pc_favorite_info_title_progress)).setProgress(pi.percent);
            ((TextView) progress.findViewById(R.id.item_title)).setText(pi.text);
            extra.addView(progress);
            // Kept so progress updates can reach the view; it is removed below once no download
            // runs, so no view of an old row stays in the map.
            data.put("_extraView", progress);
        } else {
            data.remove("_extraView");
        }
        return view;
    }
}
