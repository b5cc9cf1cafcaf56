/*
 * Background service that builds an update URL in onStart and runs an AppUpdateDownloadThread to
 * fetch the apk. onCreate gets the notification manager and creates a partial wake lock and a WiFi
 * lock, which are held until onDestroy so the CPU and WiFi stay on during the download. The thread
 * reaches the service's notification state through package-private static accessors and rebuilds
 * the shared Notification's view, intent and flags. onBind returns null, so the service is only
 * started, never bound.
 */
package com.briteria.rsn.biz.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.briteria.rsn.R;
import com.briteria.util.download.DownloadManager;
import com.briteria.util.sys.SystemInfo;

/**
 * app update service, downloads the update apk and shows the download progress in a notification.
 * 
 */

public class AppUpdateService extends Service {

	private AppUpdateDownloadThread versionUpdateLoadThread;
	private Notification notification;
	private NotificationManager notificationManager;
	long lastUpdateTime = 0;
	int refreshIntervalMs = 10000;
	DownloadManager downloadManager = null;

	String appLabel = "益阳党建通";
	long startTime = 0;
	private RemoteViews remoteViews;
	private PendingIntent contentIntent;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Number of progress messages handled so far; the download handler uses it to redraw only
	 * every fifth one.
	 */
	private int counter = 0;
	private int iconRes;
	private String tempDirPath;
	private String startTitle;

	static Notification getNotification(AppUpdateService service) {
		return service.notification;
	}

	static PendingIntent setContentIntent(AppUpdateService service, PendingIntent pendingIntent) {
		service.contentIntent = pendingIntent;
		return pendingIntent;
	}
	
	private void initDefaults() {
		tempDirPath = "/sdcard/briteria/rsn/rsn_temp_file/";
		iconRes = R.drawable.icon_notify_small;
		startTitle = getString(R.string.biz_update_start);
	}

	/**
	 * Below 1 MiB it shows whole KiB, truncated, so anything under 1024 bytes is "0K". Above that
	 * it shows MiB with two truncated decimals: 1100000 bytes leaves a remainder of 51424, giving
	 * fraction 4, padded to "04", so the result is "1.04M".
	 */
	private String formatSize(long size) {
		if (size < 1024 * 1024) {
			return (size / 1024) + "K";
		} else {
			// two decimal digits of the megabyte fraction
			String fractionPart = size % (1024 * 1024) * 100 / (1024 * 1024) + "";
			if (fractionPart.length() < 2) {
				fractionPart = "0" + fractionPart;
			}
			return (size / (1024 * 1024)) + "." + fractionPart + "M";
		}
	}

	static String formatSizeFor(AppUpdateService service, long size) {
		return service.formatSize(size);
	}

	/**
	 * Each call creates fresh RemoteViews, so earlier text is lost and must be set again
	 * afterwards. It copies whatever contentIntent holds at this moment and overwrites all
	 * notification flags with the given value.
	 */
	private void buildNotification(int layout, int icon, String tickerText, int action) {
		remoteViews = new RemoteViews(getPackageName(), layout);
		notification.icon = icon;
		notification.contentView = remoteViews;
		notification.contentIntent = contentIntent;
		notification.flags = action;
	}

	static void buildNotificationFor(AppUpdateService service, int layout, int icon, String tickerText, int action) {
		service.buildNotification(layout, icon, tickerText, action);
	}

	static NotificationManager getNotificationManager(AppUpdateService service) {
		return service.notificationManager;
	}

	private void acquireWakeLocks() {
		if (wakeLock != null)
			wakeLock.acquire();
		if (wifiLock != null)
			wifiLock.acquire();
	}

	static int getCounter(AppUpdateService service) {
		return service.counter;
	}

	/**
	 * The isHeld checks keep release from throwing when a lock is not held, for example when
	 * onDestroy runs twice.
	 */
	private void releaseWakeLocks() {
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	static int getAndIncrementCounter(AppUpdateService service) {
		// Post-increment: it returns the value from before the increase.
		return service.counter++;
	}

	static RemoteViews getRemoteViews(AppUpdateService service) {
		return service.remoteViews;
	}

	/**
	 * Returns the text after the last '/', or the whole string if there is none, so "a/b/x.apk"
	 * becomes "x.apk".
	 */
	public String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		String filename = pathandname.substring(start + 1);
		return filename;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UpdateThread");
		WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wfMgr.createWifiLock("UpdateThread");

		// Must run before the Notification is built, because it sets iconRes and startTitle.
		initDefaults();

		startTime = System.currentTimeMillis();
		notification = new Notification(iconRes, startTitle, startTime);

		acquireWakeLocks();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLocks();
	}

	/**
	 * Appends the server area to the apk name when one is set and not empty. Each start creates
	 * and runs a new download thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if ( SystemInfo.getServerArea(this) != null && !SystemInfo.getServerArea(this)
				.equals("")) {
			versionUpdateLoadThread = new AppUpdateDownloadThread(this, this,
					SystemInfo.getUpdateUrl(this) + "/version/RedStarNet"
							+ SystemInfo.getServerArea(this) + ".apk");
		}else{
			versionUpdateLoadThread = new AppUpdateDownloadThread(this, this,
					SystemInfo.getUpdateUrl(this) + "/version/RedStarNet.apk");
		}
		
		versionUpdateLoadThread.start();
	}
}
