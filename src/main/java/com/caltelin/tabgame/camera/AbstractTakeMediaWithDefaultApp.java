/*
 * Base for screens that hand media capture to another app: startActivity with a request code
 * forwards to startActivityForResult, and results reach the parent handler unchanged.
 */
package com.caltelin.tabgame.camera;

import android.content.Intent;
import android.os.Build;

import com.caltelin.tabgame.AbstractServiceActivity;

public abstract class AbstractTakeMediaWithDefaultApp extends AbstractServiceActivity {

    protected void startActivity(Intent intent, int requestCode) {
        int sdkVersion = Build.VERSION.SDK_INT;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
