/*
 * Loads weather data on a background thread, then on the UI thread tells the plugin list adapter
 * to redraw so the fresh data shows. The adapter is held weakly and the context is narrowed to the
 * application context, so a running task keeps neither the adapter nor an activity alive.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

//后台加载插件数据的任务，完成后刷新插件适配器
class PluginDataLoadTask extends AsyncTask {
    private WeakReference adapterRef;//弱引用的adapter
    private Context appContext;//上下文

    PluginDataLoadTask(Context context, PluginListAdapter pluginListAdapter) {
        appContext = context.getApplicationContext();
        adapterRef = new WeakReference(pluginListAdapter);
    }

    protected Void loadPluginData(Void[] voids) {
        PluginData.loadWeatherData(appContext);
        return null;
    }

    protected void refreshAdapter(Void aVoid) {
        super.onPostExecute(aVoid);
        PluginListAdapter pluginListAdapter = adapterRef != null ? (PluginListAdapter) adapterRef.get() : null;
        if (pluginListAdapter != null) {
            pluginListAdapter.notifyDataSetChanged();
        }
    }

    protected Object doInBackground(Object[] objArr) {
        // The cast holds because the caller executes the task with a Void array.
        return loadPluginData((Void[]) objArr);//执行此方法
    }

    protected void onCancelled() {
        super.onCancelled();
        adapterRef = null;
    }

    protected void onPostExecute(Object obj) {
        refreshAdapter((Void) obj);//执行此方法
    }
}
