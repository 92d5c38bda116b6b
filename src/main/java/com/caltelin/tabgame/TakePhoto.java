/*
 * Photo variant of TakeMedia: wraps TakePictureWithDefaultApp and shows the photo upload error
 * alert when the result cannot be read.
 */
package com.caltelin.tabgame;

import android.app.Activity;

import com.caltelin.tabgame.camera.TakePictureWithDefaultApp;
import com.caltelin.tabgame.system.Util;

public class TakePhoto extends TakeMedia {
	private static final String LOG_TAG = "TakePhoto";
	
	@Override
	protected Class<? extends Activity> getWrappedActivityClass() {
		return TakePictureWithDefaultApp.class;
	}

    @Override
	void errorCreateOutcome() {
		postError();
	}

	protected void postError() {
		Util.showAlertOkay(this, getResources().getString(R.string.photoupload_error), "");
	}
}
