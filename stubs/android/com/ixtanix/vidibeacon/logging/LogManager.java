// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces LogManager, the library's logger.
package com.ixtanix.vidibeacon.logging;

import android.util.Log;

public final class LogManager {

	private LogManager() {
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
