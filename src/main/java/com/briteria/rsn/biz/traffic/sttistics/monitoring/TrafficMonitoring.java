/*
 * Declares traffic counters for total, mobile and WiFi use, each split into received and sent,
 * plus static accessors keyed by an app uid that read none of these fields; getMobileRx calls
 * TrafficStats.getUidRxBytes for that uid.
 */
package com.briteria.rsn.biz.traffic.sttistics.monitoring;

import android.net.TrafficStats;

public class TrafficMonitoring {
	private long totalRx;
	private long totalTx;
	private long mobileRx;
	private long mobileTx;
	private long wifiRx;
	private long wifiTx;
	public static String getTotalRx(int appUid){
		
		
		return null;
	}
	public static String getTotalTx(int appUid){
		return null;
	}
	public static String getMobileRx(int appUid){
		TrafficStats.getUidRxBytes(appUid);
		return null;
	}
	public static String getMobileTx(int appUid){
		return null;
	}
	public static String getWifiRx(int appUid){
		return null;
	}
	public static String getWifiTx(int appUid){
		return null;
	}
}
