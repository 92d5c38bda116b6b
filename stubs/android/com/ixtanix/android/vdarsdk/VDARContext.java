// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARContext, a synchronised AR model (context).
package com.ixtanix.android.vdarsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Observer;

public class VDARContext {

	private final String remoteID;
	private final String name;
	private final String imageHiResURL;

	VDARContext(String remoteID, String name, String imageHiResURL) {
		this.remoteID = remoteID;
		this.name = name;
		this.imageHiResURL = imageHiResURL;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public String getName() {
		return name;
	}

	public String getImageHiResURL() {
		return imageHiResURL;
	}

	/** Loads the image of the context in the background and gives the Observer the Bitmap (null if there is none). */
	public void getContextImageThumbnailAsynchronously(final Observer observer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (imageHiResURL != null) {
					try (InputStream in = new URL(imageHiResURL).openStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						VDARSDKController.log(android.util.Log.ERROR, "VDARContext", Translator.translate("Error while parsing the image data."));
					}
				}
				final Bitmap result = bitmap;
				VDARSDKController.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						observer.update(null, result);
					}
				});
			}
		}).start();
	}

	@Override
	public String toString() {
		return "<VDARContext " + remoteID + " " + name + ">";
	}
}
