/*
 * Draws the weather plugin row, which must be a TextView, from cached weather data. With no
 * weather title yet, it shows the plugin icon and a fixed label and starts a PluginDataLoadTask,
 * stored under "_extra" in the plugin map. When that task finishes, it redraws the adapter so the
 * row can be rendered again with data. With a title, it shows the plugin icon on the left, the
 * weather icon on the right and the title as text.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.theme.Theme;

import java.util.Map;

//天气预报插件特有的视图
final class WeatherPluginRenderer implements PluginRenderer {
    WeatherPluginRenderer() {
    }

    @Override
    public ResultData render(PluginListAdapter pluginListAdapter, String pluginTag, Map pluginData, View view, View titleIconView, boolean first) {
        Context context = view.getContext();
        Map weatherData = PluginData.getWeatherData(context);
        String weatherTitle = MapUtils.getString(weatherData, "location_weather_title");
        int weatherIcon = 0;
        if (TextUtils.isEmpty(weatherTitle)) {
            PluginDataLoadTask task = (PluginDataLoadTask) MapUtils.get(pluginData, "_extra");
            // Keeping the task in the map means repeated renders while data is missing reuse it
            // instead of starting new loads.
            if (pluginData != null && task == null) {//如果插件数据map中没有PluginDataLoadTask，那么就创建一个PluginDataLoadTask，执行
                PluginDataLoadTask pluginDataLoadTask = new PluginDataLoadTask(context, pluginListAdapter);
                pluginData.put("_extra", pluginDataLoadTask);
                pluginDataLoadTask.execute(new Void[0]);
            }
            int drawableSz = pluginListAdapter.getIconSize();
            int iconRes = MapUtils.getInt(pluginData, "_icon", 0);
            // Each icon is sized to the adapter's icon size, because setCompoundDrawables draws
            // drawables at the bounds already set.
            Drawable icon = iconRes == 0 ? null : context.getResources().getDrawable(iconRes);
            if (icon != null) {
                icon.setBounds(0, 0, drawableSz, drawableSz);
            }
            String str = context.getString(R.string.base_plugin_localweather);
            ((TextView) view).setCompoundDrawables(icon, null, null, null);
            ((TextView) view).setText(str);
        } else {
            int iconRes = MapUtils.getInt(pluginData, "_icon", 0);
            weatherIcon = MapUtils.getInt(weatherData, "location_weather_icon", 0);
            int drawableSz = pluginListAdapter.getIconSize();
            Drawable icon = iconRes == 0 ? null : context.getResources().getDrawable(iconRes);
            if (icon != null) {
                icon.setBounds(0, 0, drawableSz, drawableSz);
            }
            Drawable weatherDrawable = weatherIcon == 0 ? null : context.getResources().getDrawable(weatherIcon);
            if (weatherDrawable != null) {
                weatherDrawable.setBounds(0, 0, drawableSz, drawableSz);
                // Night mode draws the weather icon at alpha 125 of 255, about half opacity.
                if (Theme.getInstance(context).isNightMode(context)) {
                    weatherDrawable.setAlpha(125);
                } else {
                    weatherDrawable.setAlpha(255);
                }
            }
            ((TextView) view).setCompoundDrawables(icon, null, weatherDrawable, null);
            ((TextView) view).setText(weatherTitle);
        }
        // The result carries the weather icon id, which stays 0 while no weather title is
        // available.
        return ResultData.create(true, weatherIcon);
    }
}
