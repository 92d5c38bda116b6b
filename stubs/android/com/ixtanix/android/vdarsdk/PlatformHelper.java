// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces PlatformHelper, the SDK's access to the device.
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Locale;

class PlatformHelper {

	private static final String TAG = "PlatformHelper";

	static String getPhoneLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Cache directory of a model's web content, or of the SDK when modelPath is null. */
	static String getCachePathForModel(String modelPath) {
		File cacheDir = new File(VDARSDKController.getAndroidActivity().getCacheDir(), "vdarsdk");
		if (modelPath != null) {
			cacheDir = new File(cacheDir, new File(modelPath).getName());
		}
		return cacheDir.getAbsolutePath();
	}

	/** A URL relative to the model's directory becomes a file URL. */
	private static Uri resolve(String url, String basePath) {
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null && basePath != null) {
			uri = Uri.fromFile(new File(basePath, url));
		}
		return uri;
	}

	static void openURL(String url, boolean internalLink, boolean fromWebView, boolean animated, String basePath) {
		startActivity(new Intent(Intent.ACTION_VIEW, resolve(url, basePath)));
	}

	static void openPDF(String url, String basePath) {
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(resolve(url, basePath), "application/pdf"));
	}

	static void playMovie(String url, String basePath, boolean fullscreen, int startTime) {
		Activity activity = VDARSDKController.getAndroidActivity();
		Intent intent = new Intent(activity, MoviePlayerActivity.class);
		intent.setData(resolve(url, basePath));
		intent.putExtra("startTime", (double) startTime);
		startActivity(intent);
	}

	private static void startActivity(Intent intent) {
		try {
			VDARSDKController.getAndroidActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			VDARSDKController.log(Log.ERROR, TAG, "No activity to open " + intent.getData());
		}
	}

	static void showAlert(final String message, final String title) {
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(VDARSDKController.getAndroidActivity())
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(Translator.translate("OK"), null)
						.show();
			}
		});
	}

	static double getDeviceLatitude() {
		Location location = getLastLocation();
		return location != null ? location.getLatitude() : 0;
	}

	static double getDeviceLongitude() {
		Location location = getLastLocation();
		return location != null ? location.getLongitude() : 0;
	}

	private static Location getLastLocation() {
		LocationManager manager = (LocationManager) VDARSDKController.getAndroidActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
