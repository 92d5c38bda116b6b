/*
 * Android service that owns a DorvarioLocationClient and forwards each location fix to a
 * registered listener. When the current event needs a WebSocket, it also sends accurate fixes with
 * the battery level through WebSocketMaster. Activities bind through MyBinder, then call
 * onBindCallFromActivity to start or stop updates according to the event's GPS setting. The
 * service stops itself whenever TabtourApp reports no current activity, both on start commands and
 * on location callbacks. When no live fix exists, positions fall back to the last location stored
 * in EventPreference.
 */
package com.caltelin.tabgame.gps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dorvario.core.DorvarioCoreService;
import com.dorvario.location.DorvarioLocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.websockets.WebSocketMaster;

public class DorvarioService extends DorvarioCoreService implements DorvarioLocationClient.OnDorvarioLocationClientListener {

    private static final String LOG_TAG = DorvarioService.class.getSimpleName();

    /**
     * Created in onCreate. Methods such as onBindCallFromActivity use it without a null check, so
     * they rely on onCreate having run first.
     */
    private DorvarioLocationClient dorvarioLocationClient;

    /**
     * Holds a single optional listener: setting a new one replaces the old, and setting null stops
     * distance updates.
     */
    private DorvarioServiceListener dorvarioServiceListener;

    @Override
    public String getLanguage(Context context) {
        return SettingsPreference.getSelectedLanguage(context);
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate");

        // The client is always created, but init runs only when location permission is granted;
        // onBindCallFromActivity initialises it later if that step was skipped.
        dorvarioLocationClient = new DorvarioLocationClient();
        dorvarioLocationClient.setDorvarioLocationClientListener(this);
        if (DorvarioLocationClient.hasLocationPermission(this))
            dorvarioLocationClient.init();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");

        if (dorvarioLocationClient != null) {
            dorvarioLocationClient.stopLocationUpdates();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return new MyBinder();
    }

    /**
     * Call this after binding. It stops updates when the event disables GPS; otherwise it
     * initialises the client if needed and starts updates only when they are not already running,
     * so repeated binds do not restart them.
     */
    public void onBindCallFromActivity() {

        if (EventPreference.getInstance().isGPSDisabled()) {
            dorvarioLocationClient.stopLocationUpdates();
        } else {
            Log.d(LOG_TAG, "locationIsRunning: " + dorvarioLocationClient.isRunning());
            Log.d(LOG_TAG, "locationHasInitiated: " + dorvarioLocationClient.hasInitiated());
            if (!dorvarioLocationClient.isRunning()) {
                if (!dorvarioLocationClient.hasInitiated()) {
                    dorvarioLocationClient.init();
                }
                dorvarioLocationClient.startLocationUpdates();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(LOG_TAG, "onStartCommand");
        // With no current activity the service stops at once, yet START_STICKY is still returned,
        // so the system may recreate the service after killing it.
        if (TabtourApp.getCurrentActivity() == null) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Returns false once no activity is current, after first stopping location updates and the
     * service itself.
     */
    @Override
    public boolean onLocationCall() {
        if (TabtourApp.getCurrentActivity() == null) {
            dorvarioLocationClient.stopLocationUpdates();
            stopSelf();
            return false;
        }
        return true;
    }

    /**
     * Supplies a fallback fix only while an event response is loaded; otherwise the client
     * receives null.
     */
    @Override
    public Location onCurrentLocationIsNull() {
        if (EventPreference.getInstance().getEventResponse() != null) {
            return EventPreference.getInstance().getLastLocation(this);
        }
        return null;
    }

    @Override
    public void onLocationUpdated(Location location) {
        // The listener hears every fix, while the WebSocket send below applies its own filters.
        Log.d(LOG_TAG, "LocationUpdated: " + location);
        if (dorvarioServiceListener != null) {
            dorvarioServiceListener.onUpdateDistance(location);
        }
        sendNewLocation(location);
    }

    /**
     * Prefers the client's live fix and falls back to the location stored in EventPreference.
     */
    public Location getCurrentLocation(){
        if(dorvarioLocationClient.getCurrentLocation() == null){
            return EventPreference.getInstance().getLastLocation(this);
        }
        return dorvarioLocationClient.getCurrentLocation();
    }

    public LatLng getCurrentLatLng() {
        return DorvarioLocationClient.locationToLatLng(getCurrentLocation());
    }

    private void sendNewLocation(Location location) {
        // Null locations, and events that do not need the WebSocket, send nothing.
        if (location != null && EventPreference.getInstance().recentEventNeedsWebSocket(this)) {
            // Float.MIN_VALUE is the smallest positive float, not a negative number; it remains
            // the sent level if reading the battery throws.
            float batteryLevel = Float.MIN_VALUE;
            try {
                // Registering a null receiver only returns the sticky battery broadcast, without
                // registering anything.
                Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int level = 0;
                int scale = 1;
                if (batteryIntent != null) {
                    level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                }
                // Level over scale gives a fraction, e.g. 45/100 = 0.45; if the intent is missing,
                // the defaults give 0/1 = 0.
                batteryLevel = level / (float) scale;
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }

            // Only fixes with an accuracy of 40 metres or better are sent, and only while the
            // event has GPS enabled; a fix with accuracy 55 is dropped.
            if(location.getAccuracy()<=40 && !EventPreference.getInstance().isGPSDisabled()) {
                WebSocketMaster.getInstance().sendPositionMessage(location, batteryLevel);
                Log.d(LOG_TAG, getClass().getSimpleName() + " sendPosition: " + location);
            }
        }
    }

    public void setDorvarioServiceListener(DorvarioServiceListener dorvarioServiceListener) {
        this.dorvarioServiceListener = dorvarioServiceListener;
    }

    /**
     * Clears the stored last position, then hands the event's location to the client as its
     * current location.
     */
    public void resetToEventLocation() {
        EventPreference.getInstance().clearLastPosition(this);
        dorvarioLocationClient.setCurrentLocation(EventPreference.getInstance().getEventLocation(this));
    }

    /**
     * A new instance is returned by each onBind. Activities call getService on it to reach this
     * service and then call onBindCallFromActivity.
     */
    public class MyBinder extends Binder {
        public DorvarioService getService() {
            return DorvarioService.this;
        }
    }

    /**
     * Notified with every fix passed to onLocationUpdated, including fixes too inaccurate to send
     * over the WebSocket.
     */
    public interface DorvarioServiceListener {
        void onUpdateDistance(final Location location);
    }
}
