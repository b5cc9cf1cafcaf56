/*
 * Downloads the update apk on a background thread with a DownloadManager kept on the owning
 * AppUpdateService, and reports to a Handler: message 1 carries an UpdateProgress snapshot and
 * message 2 signals any failure. The handler turns these into notification updates, toasts, and an
 * install prompt once the download reaches 100%. Thread and handler share the service's
 * Notification, RemoteViews, content intent and counter through its static accessors. Each build
 * call replaces the RemoteViews before its text is set, so the content intent must be set first
 * and the texts after. The service is stopped when run ends.
 */
package com.briteria.rsn.biz.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.main.MainActivity;
import com.briteria.util.download.DownloadManager;
import com.briteria.util.download.IDownload;
import com.briteria.util.file.FileUtil;

import java.io.File;

/**
 * Thread that downloads the update apk.
 * 
 */
public class AppUpdateDownloadThread extends Thread {
	
	private String mUrlStr;
	private String mFileName;
	private String mDirPath;
	final AppUpdateService service;
    private Handler handler;
    private Context context;
	
	/**
	 * Snapshot passed from the download callback thread to the handler in Message.obj, so the
	 * handler never reads download state directly.
	 */
	class UpdateProgress {
		public long totalSize;
		public long downloadedSize;
		public int notificationId;
		public String title;
		final AppUpdateService service;
		UpdateProgress(AppUpdateService service){
			this.service = service;
		}
	}

	class ProgressHandler extends Handler {
		final AppUpdateDownloadThread owner;
	
		ProgressHandler(AppUpdateDownloadThread owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 下载
				UpdateProgress progress = (UpdateProgress) msg.obj;

				Long totalSize = progress.totalSize;
				Long downloadedSize = progress.downloadedSize;

				// Integer percent, with a zero total giving 0 instead of dividing by zero. For
				// example, 512000 of 2048000 bytes gives 25 and the info text "25%(500K/1.95M)".
				Long percent = totalSize > 0 ? downloadedSize * 100 / totalSize : 0L;
				String info = percent + "%" + "(" + AppUpdateService.formatSizeFor(owner.service, downloadedSize) + "/"
						+ AppUpdateService.formatSizeFor(owner.service, totalSize) + ")";

				String title = progress.title;
				int notificationId = progress.notificationId;
				
				// On completion it starts the installer, rebuilds the notification in its finished
				// form and reposts it under the same id, which replaces the progress notification.
				if (percent >= 100) {
					installApk(AppUpdateDownloadThread.this.context);
					owner.showFinishNotification(title, info);
					AppUpdateService.getNotificationManager(owner.service).notify(notificationId,AppUpdateService.getNotification(owner.service));
					MyToast.getToast(owner.context, "\"" + title + "\"下载完成",
							Toast.LENGTH_SHORT).show();
				} else {
					// Throttles the notification: it is redrawn only when the counter is a
					// multiple of 5. Because the counter starts at 0, the first report is shown
					// and then every fifth one after it.
					if (AppUpdateService.getCounter(owner.service) % 5 == 0) {
						owner.showProgressNotification(title, info, percent);
						AppUpdateService.getNotificationManager(owner.service).notify(notificationId,
								AppUpdateService.getNotification(owner.service));
					}
				}
				// The counter grows on every progress message, whether it was shown or not.
				AppUpdateService.getAndIncrementCounter(owner.service);
				break;
			case 2:// 下载失败
				MyToast.toastString(owner.context, "抱歉，下载错误");
				break;
			}

		}
	};

	
	public AppUpdateDownloadThread(AppUpdateService service, Context context,
			String urlStr) {
		this.service = service;
		// The Handler binds to the looper of the thread that builds this object, so handleMessage
		// runs there and not on the download thread.
		this.handler = new AppUpdateDownloadThread.ProgressHandler(this);
		this.mUrlStr = urlStr;
		mFileName = service.getFileName(urlStr);
		this.context = context;
		// The apk is saved in a subfolder of the app's external files directory, under the last
		// path segment of the URL.
		mDirPath = context.getExternalFilesDir(null) + "/rsn_temp_file/";
		// 清除原有文件
		File file = new File(Uri.parse("file://" + mDirPath + mFileName)
				.getPath());
		// Removes any file already at the target path before the download begins.
		FileUtil.deleteFile(file);
	}

	@Override
	public void run() {
		if (mUrlStr == null) {
			service.stopSelf();
		} else {

			// Stored on the service so that DownloadCallback can read the total size on each
			// progress report.
			service.downloadManager = new DownloadManager(context, mUrlStr, mDirPath,
					mFileName, 1);
			if (service.downloadManager.prepare()) {

				try {
					service.downloadManager.download(new DownloadCallback(this));
					
				} catch (Exception e) {
					// download failed
					handler.sendEmptyMessage(2);
					
				}
			} else {
				// download could not be prepared
				handler.sendEmptyMessage(2);
				
			}
			// Reached on success and on failure alike; a null URL stops the service without any
			// download.
			service.stopSelf();
		}
	}
	
	/**
	 * Points the content intent at the downloaded apk first, because buildNotification copies the
	 * current content intent into the notification. It then builds an auto-cancelling view and
	 * fills in its three texts.
	 */
	private void showFinishNotification(String title, String info) {
		Intent intent = new Intent("android.intent.action.VIEW");
		String filepath = mDirPath + service.getFileName(mUrlStr);
		intent.setDataAndType(Uri.parse("file://" + filepath),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		AppUpdateService.setContentIntent(service,PendingIntent.getActivity(context, 0, intent, 0));

		AppUpdateService.buildNotificationFor(service,R.layout.biz_version_download_finish_notify,
				R.drawable.biz_offline_icon_success, "下载已完成,点击进行安装",
				Notification.FLAG_AUTO_CANCEL);
		AppUpdateService.getRemoteViews(service).setTextViewText(R.id.download_finish_notify_title, title);
		AppUpdateService.getRemoteViews(service).setTextViewText(
				R.id.download_finish_notify_percenttext, info);
		AppUpdateService.getRemoteViews(service).setTextViewText(R.id.download_finish_notify_text,
				"下载已完成,点击进行安装");

	}

	/** install apk */
	private void installApk(Context context) {
		// Only starts the installer when the file exists. FLAG_ACTIVITY_NEW_TASK is required
		// because the context passed in here is the service, not an activity.
		String filepath = mDirPath + service.getFileName(mUrlStr);
		File file = new File(filepath);
		if (file.exists()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + filepath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} 
	}

	/**
	 * Tapping the ongoing notification brings MainActivity to the front. The progress bar has a
	 * maximum of 100 and shows the integer percent, which is below 100 in this branch.
	 */
	private void showProgressNotification(String title, String info, Long percent) {
		Intent intent = MainActivity.getIntent(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		AppUpdateService.setContentIntent(service,PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		AppUpdateService.buildNotificationFor(service,R.layout.biz_version_download_notify,
				R.drawable.biz_offline_icon_download, "已经添加到下载列表",
				Notification.FLAG_ONGOING_EVENT);

		AppUpdateService.getRemoteViews(service).setProgressBar(R.id.download_notify_pb, 100, percent.intValue(), false);
		AppUpdateService.getRemoteViews(service).setTextViewText(R.id.download_notify_title, title);
		AppUpdateService.getRemoteViews(service).setTextViewText(R.id.download_notify_percenttext, info);

	}

	/**
	 * Runs on the download thread and only posts messages; all UI work happens in the handler.
	 */
	class DownloadCallback implements IDownload {
		final AppUpdateDownloadThread owner;
		DownloadCallback(AppUpdateDownloadThread owner){
			this.owner = owner;
		}
		@Override
		public void onError(String str) {
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onProgress(long downloadedSize) {
			UpdateProgress progress = new UpdateProgress(owner.service);
			progress.totalSize = owner.service.downloadManager.getTotalSize();
			progress.downloadedSize = downloadedSize;
			// The notification id comes from the service's refreshIntervalMs, so every progress
			// and finish notification shares one id.
			progress.notificationId = owner.service.refreshIntervalMs;
			progress.title = owner.service.appLabel;
			Message msg = new Message();
			msg.what = 1;
			msg.obj = progress;
			handler.sendMessage(msg);
		}
	}


}
