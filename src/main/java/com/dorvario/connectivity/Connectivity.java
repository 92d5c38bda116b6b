package com.dorvario.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Connectivity {

	private static final String LOG_TAG = "Connectivity";

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}

		return cm.getActiveNetworkInfo();
	}
	
	/**
	 * Check if there is any connectivity. If any connectivity is available
	 * (either WiFi or Mobile) this method will return true; false
	 * otherwise.
	 */
	@Deprecated
	public static boolean isOnline(Context context) {
		if (context == null) {
			return false;
		}
		try {
			NetworkInfo netInfo = getNetworkInfo(context);
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				Log.v(LOG_TAG, "isOnline: " + context + " true");
				return true;
			} else {
				Log.v(LOG_TAG, "isOnline: false, netInfo: " + netInfo);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		return false;
	}

	/**
	 * Check if there is any connectivity
	 */
	public static boolean isConnected(Context context) {

		try {
			NetworkInfo info = getNetworkInfo(context);
			return (info != null && info.isConnected());
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		return false;
	}

	/**
	 * Check whether we are connected to a WIFI network
	 */
	public static boolean isConnectedWifi(Context context) {
		try {
			NetworkInfo info = getNetworkInfo(context);
			return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		return false;
	}

	/**
	 * Check whether we are connected to a mobile network
	 */
	public static boolean isConnectedMobile(Context context) {
		try {
			NetworkInfo info = getNetworkInfo(context);
			return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		return false;
	}

	/**
	 * Check whether we are connected to a "fast" network like WIFI or 3G
	 */
	public static boolean hasFastConnection(Context context) {
		try {
			NetworkInfo info = getNetworkInfo(context);
			return (info != null && info.isConnected() && isConnectionFast(
					info.getType(), info.getSubtype()));
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
		return false;
	}

	private static boolean isConnectionFast(int type, int subType) {

		Log.i(LOG_TAG, "Connection type: " + type);
		if (type == ConnectivityManager.TYPE_WIFI) {

			return true;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {

			// Only these mobile subtypes count as slow
			switch (subType) {

				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return false;

				case TelephonyManager.NETWORK_TYPE_CDMA:
					return false;

				case TelephonyManager.NETWORK_TYPE_EDGE:
					return false;

				case TelephonyManager.NETWORK_TYPE_GPRS:
					return false;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					return false;

				default:
					return true;
			}
		} else {
			return false;
		}
	}
}
