package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.ixtanix.ARActivity;

/**
 * <h1>{@link ScanAR}</h1>
 * Intermediate activity to the Ixtanix {@link ARActivity}.<br>
 * Starts an {@link ARActivity} and turns its result into a {@link ScanAROutcome}.
 */

public class ScanAR extends WrappingNestedActivity<ScanAROutcome> {

  private static final String LOG_TAG = "ScanAR";

  @Override
  protected java.lang.Class<? extends Activity> getWrappedActivityClass() {
    return ARActivity.class;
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
  protected ScanAROutcome createOutcome(int requestCode, int resultCode, Intent intent) {
    if (resultCode == RESULT_OK) {
      if (intent == null) {
        Log.e(LOG_TAG, "Intent is null");
      } else {
        Log.e(LOG_TAG, "Intent ok");
        final String remoteId = intent.getStringExtra("KEY_REMOTE_ID");
        Log.d(LOG_TAG, "found remoteId: " + remoteId);
        return new ScanAROutcome(remoteId, true);
      }
    }
    return null;
  }
}
