/*
 * Launch screen that registers AdFragment, tagged SplashFragment, as the intent's start fragment
 * and then paints the window with the splash background.
 */
package com.briteria.rsn.biz.splash;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.ad.AdFragment;
import com.briteria.util.fragment.MyFragmentManager;

public class SplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the intent already holds the start fragment when the base
		// activity's onCreate runs.
		MyFragmentManager.setStartFragment(getIntent(), AdFragment.class.getName(), "SplashFragment", null, null);
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		w.setBackgroundDrawableResource(R.drawable.biz_splash_view_bg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rsn_main, menu);
		return true;
	}
}
