/*
 * The only change from BaseActivity is the full-screen window flag.
 */
package com.briteria.rsn.biz.plugin.video;

import android.os.Bundle;
import android.view.WindowManager;

import com.briteria.rsn.base.activity.BaseActivity;

/**
 * Full-screen host of VideoPlayFragment, which MyFragmentManager.getFragmentIntent puts on the
 * intent; the back key closes it.
 */
public class VideoPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is on the window before the superclass sets it up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
