/*
 * Launches the AR activity as a wrapped child with code recognition enabled, and turns its result
 * into a ScanQRCodeOutcome holding the scanned text. Restarts are disabled, and a restarting
 * instance finishes itself on resume.
 */
package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.ixtanix.ARActivity;

public class ScanQRCode extends WrappingNestedActivity<ScanQRCodeOutcome> {

  private static final String LOG_TAG = "ScanQRCode";

  @Override
  protected Class<? extends Activity> getWrappedActivityClass() {
    return ARActivity.class;
  }

  @Override
  protected void setActivityExtras(Intent intent) {
    super.setActivityExtras(intent);
    // Enable code recognition in the wrapped activity
    intent.putExtra("PARAM_ALLOW_CODE_RECOGNITION", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setAllowRestart(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (isRestarting()) {
      finish();
    }
  }

  /*
   * Transfer data from results-intents to outcome object
   */
  @Override
  protected ScanQRCodeOutcome createOutcome(int requestCode, int resultCode, Intent intent) {
    // An outcome is built only for RESULT_OK with a non-null intent. A cancel, another result code
    // or a missing intent all yield null. The second outcome field is always an empty string.
    if (resultCode == RESULT_OK) {
      if (intent == null) {
        Log.e(LOG_TAG, "Intent is null");
      } else {
        Log.e(LOG_TAG, "Intent ok");

        final String content = intent.getStringExtra("KEY_QR_SCANNED");

        Log.d(LOG_TAG, "found code: " + content);

        return new ScanQRCodeOutcome(
            content,
            ""
        );
      }
    }
    return null;
  }

}
