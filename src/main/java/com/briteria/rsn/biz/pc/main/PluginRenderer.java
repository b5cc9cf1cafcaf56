/*
 * Contract for drawing one plugin row into its views from the plugin's tag and data, returning the
 * render outcome.
 */
package com.briteria.rsn.biz.pc.main;

import android.view.View;

import com.briteria.util.data.ResultData;

import java.util.Map;

public interface PluginRenderer {
	/**渲染插件，返回插件渲染结果
	 */
	ResultData render(PluginListAdapter pluginListAdapter, String pluginTag, Map pluginData, View pluginView, View pluginIconView, boolean isSingle);
}
