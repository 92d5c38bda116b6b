/*
 * Video variant of TakeMedia: wraps TakeVideoWithDefaultApp and shows the video upload error alert
 * when the result cannot be read.
 */
package com.caltelin.tabgame;

import android.app.Activity;

import com.caltelin.tabgame.camera.TakeVideoWithDefaultApp;
import com.caltelin.tabgame.system.Util;

public class TakeVideo extends TakeMedia {
	private static final String LOG_TAG = "TakeVideo";

	@Override
	protected Class<? extends Activity> getWrappedActivityClass() {
		return TakeVideoWithDefaultApp.class;
	}

    @Override
	void errorCreateOutcome() {
		postError();
	}

	protected void postError() {
		Util.showAlertOkay(this, getResources().getString(R.string.videoupload_error), "");
	}
}
