package com.briteria.rsn.biz.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.service.DataSynchroService;
import com.briteria.rsn.biz.service.ListenAppRunService;
import com.briteria.util.datasync.DateUtil;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

public class AdActivity extends BaseActivity {
    private static AlarmManager alarmManager;
    private static AlarmManager alarmManager1;
    private static PendingIntent pendingIntent;
    private static PendingIntent pendingIntent1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置开始Fragment
        MyFragmentManager.setStartFragment(getIntent(),
                AdFragment.class.getName(), "AdFragment", null, null);
        // The start fragment is set on the intent before super.onCreate, so it is already there
        // while the base activity is being created.
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.biz_splash_view_bg);
        Time now = new Time("GMT+8");
        now.setToNow();
        // 每月第一天只清除一次这些记录
        boolean isMonthFirst = DateUtil.isMonthFirstDay(now);
        // "isremove" becomes 1 once today's clearing has run and goes back to 0 on any other day,
        // so several launches on the first day of the month clear only once. Dates are taken in
        // GMT+8.
        if (isMonthFirst) {
            int removeInt = MyPreferenceManager.readInt(this, "isremove", 0);
            if (removeInt == 0) {
                MyPreferenceManager.remove(this, "mt");
                MyPreferenceManager.remove(this, "MVS");
                MyPreferenceManager.remove(this, "TMCOUNT");
                MyPreferenceManager.writeInt(this, "isremove", 1);
            }
        } else {
            MyPreferenceManager.writeInt(this, "isremove", 0);
        }
        startPendingIntent(this);
        startPendingIntent1(this);
        com.briteria.rsn.biz.traffic.sttistics.monitoring.MonitoringService.startMonitoringService(this);
    }

    /**
     * Schedules DataSynchroService every 30 hours. The first run is 30 h after the time stored
     * under "ot", or 30 h from now when "ot" is 0. Each call overwrites the static alarm fields.
     */
    public void startPendingIntent(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DataSynchroService.class); // 创建意图对象
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        // 定时控制在30小时
        long time = 3 * 60 * 60 * 10000;
        long ll = MyPreferenceManager.readLong(context, "ot", 0);
        long l = ll + time;
        if (ll == 0) {
            l = System.currentTimeMillis() + time;
            alarmManager.setRepeating(AlarmManager.RTC, l, time, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC, l, time, pendingIntent);
        }
    }

    /**
     * Its PendingIntent shares request code 0 with startPendingIntent but targets another service,
     * so the two alarms stay separate.
     */
    public void startPendingIntent1(Context context) {
        Log.e("startPendingIntent1", "startPendingIntent1");
        alarmManager1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ListenAppRunService.class); // 创建意图对象
        pendingIntent1 = PendingIntent.getService(context, 0, intent, 0);
        // 定时控制在1秒
        long time = 1000;
        long l = System.currentTimeMillis();
        alarmManager1.setRepeating(AlarmManager.RTC, l, time, pendingIntent1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the splash cannot be left with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onInit() {
    }
}
