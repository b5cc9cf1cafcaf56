/*
 * Main screen that needs two back presses to exit. The first press shows a toast and sets isExit,
 * and ExitService clears the flag after 2000 ms. A second press inside that window records the
 * exit time, then either adds to or zeroes the usage counters in preferences depending on login,
 * and finishes. On a fresh create it may schedule OffLineService to start offline downloading
 * after 5 s. onDestroy cancels both pending runnables so neither runs after the activity is gone.
 */
package com.briteria.rsn.biz.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.briteria.common.AppCleaner;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.offline.SyncScheduler;
import com.briteria.rsn.base.view.ToastPane;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Date;

public class MainActivity extends BaseActivity{
    private Handler handler = new Handler();
    private boolean isExit = false;
    private Runnable exit_runnable = new ExitService(this);
    private Runnable offLine_runnable = new OffLineService(this);

    /**
     * Builds an intent for com.briteria.rsn.phone.main.MainActivity, a different class with the
     * same simple name. The no-argument getIntent() called in onCreate is Activity's own method,
     * not this one.
     */
    public static Intent getIntent(Context context) {
    	Class activityClass = com.briteria.rsn.phone.main.MainActivity.class;
        return new Intent(context, activityClass);
    }

    public static void startMainActivity(Activity activity) {
        activity.startActivity(getIntent(activity));
    }
	
	@Override
	public void onBackPressed() {
		// A fragment on the back stack is popped first; the exit logic runs only when there was
		// nothing to pop.
		boolean popFragment = getSupportFragmentManager().popBackStackImmediate();
		if(!popFragment){
			if (isExit) {
				LoadTimeStore.saveExitTime(this);
				if(AccountManager.isLogin(MainActivity.this)){
					Date currentTime = new Date();
					long lastTotalTime = MyPreferenceManager.readLong(MainActivity.this, "tt", 0l);
					// Each of "tt", "mt" and "tbt" grows by the time since "lt", computed as now -
					// lt + previous. For example, lt=1000, now=61000 and tt=5000 gives tt=65000.
					// If "lt" was never written it reads as 0, so the full epoch time is added.
					MyPreferenceManager.writeLong(MainActivity.this, "tt", currentTime.getTime()-MyPreferenceManager.readLong(MainActivity.this, "lt", 0l)+lastTotalTime);

					long lastMTotalTime = MyPreferenceManager.readLong(MainActivity.this, "mt", 0l);
					MyPreferenceManager.writeLong(MainActivity.this, "mt", currentTime.getTime()-MyPreferenceManager.readLong(MainActivity.this, "lt", 0l)+lastMTotalTime);

					long lastTbMTotalTime = MyPreferenceManager.readLong(MainActivity.this, "tbt", 0l);
					MyPreferenceManager.writeLong(MainActivity.this, "tbt", currentTime.getTime()-MyPreferenceManager.readLong(MainActivity.this, "lt", 0l)+lastTbMTotalTime);				
			        // The broadcast with message "exist" is sent only on the logged-in path.
			        final String ACTION_NAME = "com.briteria.receiver.lisntenreceiver";
			        Intent broadIntent = new Intent(ACTION_NAME);
			        broadIntent.putExtra("message", "exist");
			        sendBroadcast(broadIntent);
				}else{
					// When logged out, every stored time, count and "VS" value is reset to zero
					// instead of accumulated.
					MyPreferenceManager.writeLong(MainActivity.this, "lt", 0L);
					MyPreferenceManager.writeLong(MainActivity.this, "tt", 0L);
					MyPreferenceManager.writeLong(MainActivity.this, "mt", 0L);
					MyPreferenceManager.writeLong(MainActivity.this, "AVS", 0L);
					MyPreferenceManager.writeLong(MainActivity.this, "MVS", 0L);
					MyPreferenceManager.writeInt(MainActivity.this, "TCOUNT", 0);
					MyPreferenceManager.writeInt(MainActivity.this, "TMCOUNT", 0);
					MyPreferenceManager.writeLong(MainActivity.this, "ot", 0L);		
					
					MyPreferenceManager.writeInt(MainActivity.this, "TBCOUNT", 0);
					MyPreferenceManager.writeLong(MainActivity.this, "tbt", 0L);		
					MyPreferenceManager.writeLong(MainActivity.this, "TBVS", 0L);	
				}
				finish();
			} else {
				isExit = true;
				ToastPane.show(this, R.string.exit_tips);
				// If back is not pressed again within 2000 ms, ExitService clears isExit and the
				// next press starts over.
				handler.postDelayed(exit_runnable, 2000);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launch from a push notification clears the stored message count.
		if (getIntent().getBooleanExtra("from_push", false)) {
			// clear message count
			MyPreferenceManager.remove(this, "pref_pc_msg_count");
		}

		// savedInstanceState is null only on a fresh launch, so recreating the activity (for
		// example after rotation) does not schedule the download again.
		if (savedInstanceState == null && isReflash()) {
			handler.postDelayed(offLine_runnable, 5000);
		}
	}
	
    private boolean isReflash() {
		// 如果网络设置自动下载,则启动该功能,否则忽略
		boolean isAutoSync = MyPreferenceManager.readBoolean(getApplicationContext(), "autodownload", false);
		if (isAutoSync) {
			// With auto-download on, external storage must be mounted, otherwise nothing is
			// scheduled.
			boolean isSdcardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

			if (!isSdcardExists) {
				return false;
			}
			boolean shallStartDownload = SyncScheduler.shouldStartDownload(getApplicationContext());
			boolean isWifi=NetworkUtil.isWifi(getApplicationContext());
			//如果不是wifi或者需要开始下载则继续执行
			if(!isWifi||shallStartDownload){
				return true;
			}else{
				return false;
			}
		} else {
			return false;
		}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending posts so neither the flag reset nor the download start runs after
		// destruction.
		handler.removeCallbacks(exit_runnable);
		handler.removeCallbacks(offLine_runnable);
		AppCleaner.cleanUp(getApplicationContext());
	}


    class ExitService implements Runnable {
    	final MainActivity activity;
        ExitService(MainActivity main) {activity = main;}
        public void run() {
            MainActivity.setExitFlag(activity, false);
        }
    }

    /**
     * Static helper that lets ExitService write the private isExit field; it returns the flag it
     * set.
     */
    static boolean setExitFlag(MainActivity main, boolean flag) {
    	main.isExit = flag;
        return flag;
    }
    
    class OffLineService implements Runnable {
    	final MainActivity activity;
        OffLineService(MainActivity main) {activity = main;}
        public void run() {
            com.briteria.rsn.base.offline.OffLineDownloader.start(activity);
        }
    }
	
}
