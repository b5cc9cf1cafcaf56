/*
 * The service fields hold cumulative per-uid byte counts split by network. onCreate seeds them
 * from TrafficStats for whichever network is up and posts the runnable. Each pass of the runnable
 * reassigns the connected network's counter as the uid total minus the other network's counter.
 * onCreate runs on the main thread, after which only the runnable writes the counters. Starting
 * again through startMonitoringService reaches onStartCommand, which keeps a single pending pass.
 */
package com.briteria.rsn.biz.traffic.sttistics.monitoring;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;

/**
 * Keeps running totals of this app's bytes, split into mobile and WiFi. It polls once a second on
 * its own background thread and writes each pass to TrafficDBUtil.
 */
public class MonitoringService extends Service{
	
	/**
	 * Built in the field initializer, so the HandlerThread starts when the service object is
	 * constructed and every pass of the runnable runs on it.
	 */
	private Handler handler=new Handler(startPollThread());
	private long dayMOBILERx = 0;
	private long dayMOBILETx = 0;
	private long dayWIFIRx = 0;
	private long dayWIFITx = 0;
	
	private int CONNECT_TYPE = 0;//网络类型
	
	private PackageManager pm;
	
	private int appUid;	
	
	ConnectivityManager connManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.e("MonitoringService-------->>>ONCREATE","流量监控服务开启");
		pm = this.getPackageManager();
		connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo("com.briteria.rsn", PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		appUid = ai.uid; // 获取自己应用Uid
		
		State mobile = mobileState(); // 获取当前手机网络连接状态
		NetworkInfo aNet = connManager.getActiveNetworkInfo();

		if (aNet != null) {
			if (aNet.isAvailable()) {// 当前是否有可用网络
				// If mobile and WiFi both report connected or connecting, the WiFi block runs
				// second and wins, zeroing the mobile counters.
				if (mobile == State.CONNECTED
						|| mobile == State.CONNECTING) {
					dayMOBILERx = TrafficStats.getUidRxBytes(appUid);
					dayMOBILETx = TrafficStats.getUidTxBytes(appUid);
					dayWIFIRx = 0;
					dayWIFITx = 0;
				}
				State wiFi = connManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();// 获取当前的WIFI网络连接状态
				if (wiFi == State.CONNECTED || wiFi == State.CONNECTING) {
					dayWIFIRx = TrafficStats.getUidRxBytes(appUid);
					dayWIFITx = TrafficStats.getUidTxBytes(appUid);
					dayMOBILERx = 0;
					dayMOBILETx = 0;
				}
			} else {
				CONNECT_TYPE = 0;
			}
		}
		handler.post(thread);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start restarts the one poll instead of posting another copy.
		handler.removeCallbacks(thread);
		handler.post(thread);
		return super.onStartCommand(intent, flags, startId);
	}
	
	Runnable thread =new Runnable() {
		public void run() {
			
			State mobile = mobileState(); // 获取当前手机网络连接状态
			NetworkInfo aNet = connManager.getActiveNetworkInfo();
			if(aNet!=null){
				boolean flag =aNet.isAvailable();
				if (flag) {// 当前是否有可用网络
				
					if (mobile == State.CONNECTED
							|| mobile == State.CONNECTING) {
						// Mobile gets whatever the uid total has beyond the WiFi share: with a
						// total of 10,000 and dayWIFIRx at 4,000, dayMOBILERx becomes 6,000, and
						// the WiFi branch below then subtracts that new value.
						dayMOBILERx = TrafficStats.getUidRxBytes(appUid)
								- dayWIFIRx;
						dayMOBILETx = TrafficStats.getUidTxBytes(appUid)
								- dayWIFITx;
					}
	
					State wiFi = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();// 获取当前的WIFI网络连接状态
					if (wiFi == State.CONNECTED || wiFi == State.CONNECTING) {
						dayWIFIRx = TrafficStats.getUidRxBytes(appUid)
								- dayMOBILERx;
						dayWIFITx = TrafficStats.getUidTxBytes(appUid)
								- dayMOBILETx;
					}						
					// Saved on every pass that has an available network, even when neither branch
					// above changed a counter.
					TrafficDBUtil.addTraffic(MonitoringService.this, dayWIFIRx, dayWIFITx, dayMOBILERx, dayMOBILETx, new Date());
				}
			}
			// Posted outside the network checks, so polling goes on while offline until onDestroy
			// removes it.
			handler.postDelayed(thread, 1000);
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止timer时， handler要记得移除调用函数
		handler.removeCallbacks(thread);
		Log.v("CountService", "on destroy");
	}
	
	/** A device without mobile data (a Wi-Fi-only tablet) has no mobile network info. */
	private State mobileState() {
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info == null ? State.UNKNOWN : info.getState();
	}

	/**
	 * Static because the field initializer calls it before the constructor body runs; getLooper
	 * waits until the new thread has created its looper.
	 */
	private static android.os.Looper startPollThread() {
		android.os.HandlerThread t = new android.os.HandlerThread("MonitoringService");
		t.start();
		return t.getLooper();
	}

	public static void startMonitoringService(Context aContext){
		Intent intent = new Intent(aContext,MonitoringService.class);
		aContext.startService(intent);
	}

}
