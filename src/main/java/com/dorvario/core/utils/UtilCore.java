/*
 * Static helpers that read the app's version name from the package manager and vibrate the device
 * once, choosing the vibration call by the platform's API level.
 */
package com.dorvario.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.dorvario.core.system.Constants;

/**
 * General helpers of the core library.
 */
public class UtilCore {

    private static final String LOG_TAG = UtilCore.class.getSimpleName();

    /**
     * @return the version name of the app, or "" if it is unknown
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package may have no version name, so the empty string stands for an unknown
            // version both here and in the failure branch below.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "", e);
            return "";
        }
    }

    /**
     * Short vibration as feedback when the user presses a button.
     */
    public static void singleButtonVibration(Context context) {
        singleVibration(context, Constants.VIBRATION_BUTTON);
    }

    /**
     * Vibrates once for the given milliseconds.
     */
    public static void singleVibration(Context context, long milliseconds) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without the vibrator service or without vibration hardware returns quietly, so
        // callers need no checks of their own.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            // From API 26 a one-shot VibrationEffect at the default amplitude is used; older
            // versions only have the duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        } catch (SecurityException e) {
            // A missing vibrate permission surfaces as SecurityException; it is logged and not
            // rethrown, so failed feedback never breaks the caller.
            Log.w(LOG_TAG, "vibration not permitted", e);
        }
    }
}
