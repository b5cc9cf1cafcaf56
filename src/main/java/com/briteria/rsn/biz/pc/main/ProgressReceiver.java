/*
 * Receives progress broadcasts and writes them into the ProgressInfo kept under "_extra" in the
 * plugin entry at position 1 of the fragment's plugin list. When that entry has a bound row view,
 * the icon, bar and text are updated in place, and the adapter redraws only if the status changed.
 * Without a row view, the adapter always redraws so the row is rebuilt from the new values.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.data.MapUtils;

import java.util.Map;

//进度更新广播接收者
class ProgressReceiver extends BroadcastReceiver {
    //个人中心页面
    final PersonCenterMainFragment fragment;

    ProgressReceiver(PersonCenterMainFragment fragment) {
        this.fragment = fragment;
    }

    //接收广播方法，更新进度信息
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is expected to carry extras, which are read directly; nothing happens when
        // the entry holds no ProgressInfo.
        Bundle extras = intent.getExtras();
        Map pluginData = (Map) PersonCenterMainFragment.getPluginList(this.fragment).get(1);
        ProgressInfo  pi = (ProgressInfo) MapUtils.get(pluginData, "_extra");
        if (pi != null) {
            extras.getString("current_num");
            String current_col = extras.getString("current_col");
            int percent = extras.getInt("percent");
            extras.getString("current_num_in_col");
            int status = extras.getInt("status");
            pi.percent = percent;
            // For example, column "News" at 42 percent gives the text "News 42%".
            pi.text = (current_col + " " + percent + "%");
            // The previous status is kept to decide below whether a full list refresh is needed.
            int oldStatus = pi.status;//原来的状态
            pi.status = status;//新状态
            View extraView = (View) MapUtils.get(pluginData, "_extraView");
            if (extraView != null) {//若存在额外视图，则设置图标
                ImageView imageView = (ImageView) extraView.findViewById(R.id.cache_progressbar_icon);//图标
                ProgressBar progressBar = (ProgressBar) extraView.findViewById(R.id.biz_pc_favorite_info_title_progress);//进度
                TextView textView = (TextView) extraView.findViewById(R.id.item_title);//进度文本
                int icon = MapUtils.getInt(pluginData, "_icon", 0);//图标
                // An "_icon" of 0 means no icon, so any earlier image is cleared.
                if (icon != 0) {
                    imageView.setImageResource(icon);
                } else {
                    imageView.setImageDrawable(null);//没有图标则置为设置为null
                }
                progressBar.setProgress(pi.percent);//设置为百分比显示
                textView.setText(pi.text);//设置文本
                if (PersonCenterMainFragment.getPluginListAdapter(fragment) != null) {
                    if (oldStatus != status) {//若原状态和新状态不同
                        PersonCenterMainFragment.getPluginListAdapter(fragment).notifyDataSetChanged();//更新插件适配器
                    }
                }
            } else if (PersonCenterMainFragment.getPluginListAdapter(fragment) != null) {
                PersonCenterMainFragment.getPluginListAdapter(fragment).notifyDataSetChanged();
            }
        }
    }
}
