/*
 * Mutable holder of eight long traffic counters with public fields and plain accessors; nothing in
 * it checks or derives values.
 */
package com.briteria.rsn.biz.traffic.sttistics.monitoring;

public class StatisticsMonitor {
	public long thisTotalUseMobileRx; //手机流量从零到现在的总流量
	public long thisTotalUseMobileTx;
	public long thisTotalUseWifiRx;   //WIFI流量从零到现在的总流量
	public long thisTotalUseWifiTx;
	/**
	 * rx and tx carry no network qualifier, and this class never fills them itself, so their
	 * meaning rests with whoever constructs it.
	 */
	public long rx; //系统总流量
	public long tx;
	public long getUidRxBytes; //应用程序总流量
	public long getUidTxBytes;
	
	/**
	 * Arguments follow field order: mobile Rx and Tx, WiFi Rx and Tx, rx and tx, then
	 * getUidRxBytes and getUidTxBytes, so swapping adjacent Rx and Tx values compiles without any
	 * error.
	 */
	public StatisticsMonitor(long thisTotalUseMobileRx, long thisTotalUseMobileTx,
			long thisTotalUseWifiRx, long thisTotalUseWifiTx, long rx,
			long tx, long getUidRxBytes, long getUidTxBytes) {
		super();
		this.thisTotalUseMobileRx = thisTotalUseMobileRx;
		this.thisTotalUseMobileTx = thisTotalUseMobileTx;
		this.thisTotalUseWifiRx = thisTotalUseWifiRx;
		this.thisTotalUseWifiTx = thisTotalUseWifiTx;
		this.rx = rx;
		this.tx = tx;
		this.getUidRxBytes = getUidRxBytes;
		this.getUidTxBytes = getUidTxBytes;
	}

	public long getThisTotalUseMobileRx() {
		return thisTotalUseMobileRx;
	}

	public void setThisTotalUseMobileRx(long thisTotalUseMobileRx) {
		this.thisTotalUseMobileRx = thisTotalUseMobileRx;
	}

	public long getThisTotalUseMobileTx() {
		return thisTotalUseMobileTx;
	}

	public void setThisTotalUseMobileTx(long thisTotalUseMobileTx) {
		this.thisTotalUseMobileTx = thisTotalUseMobileTx;
	}

	public long getThisTotalUseWifiRx() {
		return thisTotalUseWifiRx;
	}

	public void setThisTotalUseWifiRx(long thisTotalUseWifiRx) {
		this.thisTotalUseWifiRx = thisTotalUseWifiRx;
	}

	public long getThisTotalUseWifiTx() {
		return thisTotalUseWifiTx;
	}

	public void setThisTotalUseWifiTx(long thisTotalUseWifiTx) {
		this.thisTotalUseWifiTx = thisTotalUseWifiTx;
	}

	public long getRx() {
		return rx;
	}

	public void setRx(long rx) {
		this.rx = rx;
	}

	public long getTx() {
		return tx;
	}

	public void setTx(long tx) {
		this.tx = tx;
	}

	/**
	 * Accessor names repeat the field name after get, giving getGetUidRxBytes; since the fields
	 * are public, callers may also read and write them directly, bypassing these methods.
	 */
	public long getGetUidRxBytes() {
		return getUidRxBytes;
	}

	public void setGetUidRxBytes(long getUidRxBytes) {
		this.getUidRxBytes = getUidRxBytes;
	}

	public long getGetUidTxBytes() {
		return getUidTxBytes;
	}

	public void setGetUidTxBytes(long getUidTxBytes) {
		this.getUidTxBytes = getUidTxBytes;
	}
	
}
