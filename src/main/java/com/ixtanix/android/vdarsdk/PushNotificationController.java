/*
 * Keeps push-notification state in a private SharedPreferences file (the latest token, the token
 * the backend last acknowledged, and an enabled flag) and reconciles it with the backend through
 * one lazily created instance. Enabling support or a token refresh compares the stored token with
 * the registered one and sends it through VDARRemoteController when they differ, while disabling
 * sends null if a token is registered. The registered token is stored only after the backend
 * reports completion without error. Every read and write goes through the SDK activity; when it is
 * null, writes are dropped and reads return null or false.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public final class PushNotificationController {

    private static final String TAG = PushNotificationController.class.getName();

    private static final String PREF_NAME = "com.ixtanix.android.vdarsdk.PUSH_NOTIF_PREFS";

    private static final String PREF_KEY_TOKEN                      = "token"; // String with the current token
    private static final String PREF_KEY_REGISTERED_TOKEN           = "registeredToken"; // String with the token already registered to the backend
    private static final String PREF_KEY_ENABLED                    = "enabled"; // boolean

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed instance
     * published by another thread.
     */
    private static volatile PushNotificationController sInstance;

    private PushNotificationController() {}

    public static PushNotificationController getInstance() {
        if (sInstance == null) {
            synchronized (PushNotificationController.class) {
                // Second check under the lock stops two threads that both passed the first check
                // from each creating an instance.
                if (sInstance == null) {
                    sInstance = new PushNotificationController();
                }
            }
        }

        return sInstance;
    }

    private android.content.Context getAndroidActivity() {
        return VDARSDKController.getAndroidActivity();
    }

    /**
     * Rewrites the stored flag with its own value and reruns the reconciliation; with no activity
     * the flag reads false, so the disable branch runs and finds no registered token.
     */
    protected void updateNotificationSupport() {
        // Presently this method just calls setNotificationsSupport.
        setNotificationsSupport(getNotificationSupportEnabled());
    }

    protected void setNotificationsSupport(boolean enabled) {
        storeNotificationSupportEnabled(enabled);

        if (enabled) {
            // With no activity, getToken returns null here, so nothing is sent.
            updateTokenIfNecessary();
        } else {
            removeTokenIfNecessary();
        }
    }

    private void updateTokenIfNecessary(){
        final String registeredToken = getRegisteredToken();
        final String token = getToken();

        // onTokenRefresh calls this again once a token arrives and support is enabled, so
        // returning early loses nothing.
        if (token == null) {
            // Token is not available - wait for token to be received
            return;
        }

        // Example: token "B" with registered "A" or null sends "B"; token "A" with registered "A"
        // sends nothing.
        if (!token.equals(registeredToken)) {
            // Push token not yet registered
            // Send it to backend

            sendTokenToBackend(token);
        }
    }

    private void sendTokenToBackend(final String token) {
        Log.d(TAG, "Sending FCM token to server");

        // The same callback serves registration and unregistration, so a successful null send
        // stores null as the registered token.
        VDARRemoteController.getInstance().sendDeviceNotificationRegistrationID(token, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;
                // Updates that are not yet completed are ignored; on error the registered token
                // stays unchanged, so the next reconciliation retries.
                if (info.isCompleted()) {
                    if (info.getError() != null) {
                        Log.e(TAG, "An error happened when sending token to backend: " + info.getError());
                    } else {
                        Log.d(TAG, "FCM token successfully sent to server.");

                        // Storing token so we know we don't need to send it again.
                        storeRegisteredToken(token);
                    }
                }
            }
        });
    }

    private void removeTokenIfNecessary(){
        // After a successful unregistration the registered token is null, so disabling again sends
        // nothing.
        if (getRegisteredToken() != null) {
            // Token has been registered => It has to be unregistered
            // by sending an empty token to the backend.
            sendTokenToBackend(null);
        }
    }

    protected boolean isNotificationSupportEnabled() {
        return getNotificationSupportEnabled();
    }

    /**
     * Synchronized on the instance, the same monitor the store and get helpers use; the lock is
     * reentrant, so the nested calls do not block.
     */
    protected synchronized void onTokenRefresh(String newToken) {
        // Store the new token
        storeToken(newToken);

        // Send it to backend if notifications are enabled
        if (getNotificationSupportEnabled()) {
            updateTokenIfNecessary();
        }
    }


    private synchronized void storeToken(String newToken) {
        Context androidActivity = getAndroidActivity();

        if (androidActivity == null) {
            Log.w(TAG, "The VDARSDK activity is not set (null)");
            return;
        }

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following getToken already sees the new value.
        androidActivity
                .getSharedPreferences(PREF_NAME,android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_TOKEN, newToken)
                .apply();
    }

    private synchronized void storeRegisteredToken(String newRegisteredToken) {
        Context androidActivity = getAndroidActivity();

        if (androidActivity == null) {
            Log.w(TAG, "The VDARSDK activity is not set (null)");
            return;
        }

        androidActivity
                .getSharedPreferences(PREF_NAME,android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_REGISTERED_TOKEN, newRegisteredToken)
                .apply();
    }

    private synchronized void storeNotificationSupportEnabled(boolean enabled) {
        Context androidActivity = getAndroidActivity();

        if (androidActivity == null) {
            Log.w(TAG, "The VDARSDK activity is not set (null)");
            return;
        }

        androidActivity
                .getSharedPreferences(PREF_NAME,android.content.Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_KEY_ENABLED, enabled)
                .apply();
    }

    private synchronized String getToken() {
        Context androidActivity = getAndroidActivity();

        if (androidActivity == null) {
            Log.w(TAG, "The VDARSDK activity is not set (null)");
            return null;
        }

        // Null when no token has been stored yet.
        return androidActivity
                .getSharedPreferences(PREF_NAME,android.content.Context.MODE_PRIVATE)
                .getString(PREF_KEY_TOKEN, null);
    }

    private synchronized String getRegisteredToken() {
        Context androidActivity = getAndroidActivity();

        if (androidActivity == null) {
            Log.w(TAG, "The VDARSDK activity is not set (null)");
            return null;
        }

        return androidActivity
                .getSharedPreferences(PREF_NAME,android.content.Context.MODE_PRIVATE)
                .getString(PREF_KEY_REGISTERED_TOKEN, null);
    }

    private synchronized boolean getNotificationSupportEnabled() {
        Context androidActivity = getAndroidActivity();

        if (androidActivity == null) {
            Log.w(TAG, "The VDARSDK activity is not set (null)");
            return false;
        }

        // Defaults to false, so support stays off until it is explicitly enabled.
        return androidActivity
                .getSharedPreferences(PREF_NAME,android.content.Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_ENABLED, false);
    }
}
