/*
 * Base for activities that launch a wrapped camera activity and turn its result intent into a
 * TakePictureOutcome holding the file and a timestamp. Subclasses choose the wrapped activity and
 * how errors are shown.
 */
package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caltelin.tabgame.camera.TakePictureOutcome;

import java.io.File;

/**
 * Abstract base class to take a picture or video via a wrapped camera activity.
 * The media file path and timestamp are read from the result intent.
 *
 */
public abstract class TakeMedia extends WrappingNestedActivity<TakePictureOutcome> {
	private static final String LOG_TAG = "TakeMedia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAllowRestart(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restart is disabled in onCreate, and a resumed restart finishes at once rather than
		// launching the camera again.
		if (isRestarting()) {
			finish();
		}
	}

	@Override
	protected TakePictureOutcome createOutcome(int requestCode, int resultCode, Intent data) {
        // A successful result without data reports an error; a cancelled result without data
        // returns null silently.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                errorCreateOutcome();
            }
        }

		if (data == null) {
			Log.e(LOG_TAG, "Intent is null");
			return null;
		} else {
			Log.e(LOG_TAG, "Intent ok");
		}

		// A missing path or a timestamp that is not a decimal number throws here, which reports
		// the error and yields null.
		try {
			String imagePath = data.getStringExtra("imagefile");
			String timestampStr = data.getStringExtra("timestamp");
			File imageFile = new File(imagePath);
			long timestamp = Long.valueOf(timestampStr);
			Log.d(LOG_TAG, "image path: " + imagePath + " (timestamp: " + timestamp + ")");
			TakePictureOutcome outcome = new TakePictureOutcome(imageFile, 0, timestamp);
			return outcome;
		} catch (Exception e) {
			errorCreateOutcome();
		}

		return null;
	}

	abstract void errorCreateOutcome();
}
