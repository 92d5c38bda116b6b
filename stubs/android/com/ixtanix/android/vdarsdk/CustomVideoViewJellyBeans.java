// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces CustomVideoViewJellyBeans, the video view of MoviePlayerActivity.
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.widget.VideoView;

import java.io.FileDescriptor;
import java.io.IOException;

class CustomVideoViewJellyBeans extends VideoView {

	private ParcelFileDescriptor videoFD = null;

	CustomVideoViewJellyBeans(Context context) {
		super(context);
	}

	/** Plays a video from an open file (the player opens it again through /proc/self/fd). */
	void setVideoFD(FileDescriptor fd) throws IOException {
		closeVideoFD();
		videoFD = ParcelFileDescriptor.dup(fd);
		setVideoPath("/proc/self/fd/" + videoFD.getFd());
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		closeVideoFD();
	}

	private void closeVideoFD() {
		if (videoFD != null) {
			try {
				videoFD.close();
			} catch (IOException e) {
				VDARSDKController.log(android.util.Log.WARN, "CustomVideoView", "Unable to close the video file");
			}
			videoFD = null;
		}
	}
}
