// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.rsn.base.activity;

/** A BaseActivity that opens and closes without window animations (e.g. full-screen pictures). */
public class BaseNoAnimationActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate to replace the opening transition with none; (0, 0) means no
        // enter and no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(), because the override applies to the transition that finish
        // has just started.
        overridePendingTransition(0, 0);
    }
}
