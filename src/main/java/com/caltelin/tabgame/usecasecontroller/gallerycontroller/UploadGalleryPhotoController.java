/*
 * Uploads a photo under the UPLOAD_IMAGE use case. Both result hooks show an OK alert on the app's
 * current activity, with a message from string resources and an empty string as the third
 * argument.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;

import java.io.File;

public class UploadGalleryPhotoController extends
		UploadGalleryController {
	private static final String LOG_TAG = UploadGalleryPhotoController.class
			.getSimpleName();

	public UploadGalleryPhotoController(Activity activity, File imageFile) {
		super(activity, imageFile);
	}

	@Override
	protected UseCase getUseCase() {
		return UseCase.UPLOAD_IMAGE;
	}

	@Override
	protected void postUpload() {
		// The message text comes from the decor view's resources, while the alert is attached to
		// TabtourApp.getCurrentActivity() rather than to getActivity().
		Util.showAlertOkay(TabtourApp.getCurrentActivity(), getDecorView()
				.getResources().getString(R.string.photoupload_successful_gallery), "");
	}

	@Override
	protected void postErrorUpload() {
		Util.showAlertOkay(
				TabtourApp.getCurrentActivity(),
				getDecorView().getResources().getString(
						R.string.photoupload_error), "");

	}
}
