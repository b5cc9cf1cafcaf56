/*
 * Samples the device-wide mobile byte counters and the total counters, taking WiFi as total minus
 * mobile. Every 500 ms it stores the change since the last sample through
 * TrafficDBUtil.addIntervalMOBILE and addIntervalWIFI. The counters are static, so the static
 * startMonitoringService and stopMonitoringService share the baselines with the runnable. The
 * runnable runs on the main thread through a Handler created with the service.
 */
package com.briteria.rsn.biz.traffic.sttistics.monitoring;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;

public class MonitoringVideoService extends Service{
	
	/**
	 * No looper is passed, so the handler uses the looper of the thread that constructs the
	 * service.
	 */
	private Handler handler=new Handler();
	
	/*手机网络*/
	private static long currentMobileRx = 0;
	
	private static long currentMobileTx = 0;
	
	private static long oldMobileRx = 0;
	
	private static long oldMobileTx = 0;
	
	private static long intervalMobileRx = 0;
	
	private static long intervalMobileTx = 0;
	
	/*WIFI*/
	private static long currentWifiRx = 0;
	
	private static long currentWifiTx = 0;
	
	private static long oldWifiRx = 0;
	
	private static long oldWifiTx = 0;
	
	private static long intervalWifiRx = 0;
	
	private static long intervalWifiTx = 0;
	
	/*总流量*/
	
	private static long totalRx = 0;
	
	private static long totalTx = 0;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.e("MonitoringVideoService-------->>>ONCREATE","视频流量监控服务开启");
		
		// Same baseline as startMonitoringService, so the first pass stores only bytes moved since
		// creation.
		oldMobileRx = TrafficStats.getMobileRxBytes();
		oldMobileTx = TrafficStats.getMobileTxBytes();
		totalRx = TrafficStats.getTotalRxBytes();
		totalTx = TrafficStats.getTotalTxBytes();
		oldWifiRx = totalRx - oldMobileRx;
		oldWifiTx = totalTx - oldMobileTx;
		
		handler.post(thread);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(thread);
		handler.post(thread);
		return super.onStartCommand(intent, flags, startId);
	}
	
	Runnable thread =new Runnable() {
		public void run() {
			
			currentMobileRx = TrafficStats.getMobileRxBytes();
			currentMobileTx = TrafficStats.getMobileTxBytes();
			totalRx = TrafficStats.getTotalRxBytes();
			totalTx = TrafficStats.getTotalTxBytes();
			currentWifiRx = totalRx - currentMobileRx;
			currentWifiTx = totalTx - currentMobileTx;
			
			// The delta is taken when at least one of Rx and Tx is not UNSUPPORTED; for example an
			// old value of 5,000 and a current 5,600 store 600 and make 5,600 the new baseline.
			// Otherwise the previous intervals are written again.
			if(currentMobileRx != TrafficStats.UNSUPPORTED || currentMobileTx != TrafficStats.UNSUPPORTED){
				intervalMobileRx = currentMobileRx - oldMobileRx;
				oldMobileRx = currentMobileRx;
				intervalMobileTx = currentMobileTx - oldMobileTx;
				oldMobileTx = currentMobileTx;
			}
			
			if(currentWifiRx != TrafficStats.UNSUPPORTED || currentWifiTx != TrafficStats.UNSUPPORTED){
				intervalWifiRx = currentWifiRx - oldWifiRx;
				oldWifiRx = currentWifiRx;
				intervalWifiTx = currentWifiTx - oldWifiTx;
				oldWifiTx = currentWifiTx;
			}
			
			// Arguments go Tx before Rx, in both calls.
			TrafficDBUtil.addIntervalMOBILE(MonitoringVideoService.this, intervalMobileTx, intervalMobileRx, new Date());
			
			TrafficDBUtil.addIntervalWIFI(MonitoringVideoService.this, intervalWifiTx, intervalWifiRx, new Date());
			
			// A 500 ms cycle; onStartCommand removes the pending pass before posting, so repeated
			// starts keep one chain.
			handler.postDelayed(thread, 500);
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止timer时， handler要记得移除调用函数
		handler.removeCallbacks(thread);
		Log.e("MonitoringVideoService-------->>>ONCREATE","视频流量监控服务关闭");
	}
	
	/**
	 * Records fresh baselines only and sends no start request, so the next interval counts from
	 * this moment.
	 */
	public static void startMonitoringService(Context aContext){
		//获取流量初始值
		oldMobileRx = TrafficStats.getMobileRxBytes();
		oldMobileTx = TrafficStats.getMobileTxBytes();
		totalRx = TrafficStats.getTotalRxBytes();
		totalTx = TrafficStats.getTotalTxBytes();
		oldWifiRx = totalRx - oldMobileRx;
		oldWifiTx = totalTx - oldMobileTx;
	}
	
	/**
	 * Writes one last interval measured from the old values, either the baseline or the last
	 * sample, without moving them forward.
	 */
	public static void stopMonitoringService(Context aContext){
		currentMobileRx = TrafficStats.getMobileRxBytes();
		currentMobileTx = TrafficStats.getMobileTxBytes();
		totalRx = TrafficStats.getTotalRxBytes();
		totalTx = TrafficStats.getTotalTxBytes();
		currentWifiRx = totalRx - currentMobileRx;
		currentWifiTx = totalTx - currentMobileTx;
		
		if(currentMobileRx != TrafficStats.UNSUPPORTED || currentMobileTx != TrafficStats.UNSUPPORTED){
			intervalMobileRx = currentMobileRx - oldMobileRx;
			intervalMobileTx = currentMobileTx - oldMobileTx;
		}
		
		if(currentWifiRx != TrafficStats.UNSUPPORTED || currentWifiTx != TrafficStats.UNSUPPORTED){
			intervalWifiRx = currentWifiRx - oldWifiRx;
			intervalWifiTx = currentWifiTx - oldWifiTx;
		}
		
		TrafficDBUtil.addIntervalMOBILE(aContext, intervalMobileTx, intervalMobileRx, new Date());
		
		TrafficDBUtil.addIntervalWIFI(aContext, intervalWifiTx, intervalWifiRx, new Date());
	}

}
