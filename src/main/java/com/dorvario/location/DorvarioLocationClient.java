/*
 * Wraps the platform LocationManager. init() seeds the current location with the newest last-known
 * fix of the enabled providers and then registers this object for GPS and network updates on the
 * main looper. Each incoming fix must pass the listener's onLocationCall() gate before it replaces
 * the stored location and is handed to onLocationUpdated(). The running flag keeps
 * startLocationUpdates() from registering twice, and stopLocationUpdates() unregisters all
 * providers at once. The manager is obtained only in init(), so startLocationUpdates() does
 * nothing before init() has run.
 */
package com.dorvario.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dorvario.core.DorvarioCoreApplication;
import com.google.android.gms.maps.model.LatLng;

/**
 * Delivers the device's location updates (GPS and network provider) to its
 * listener and keeps the last known location.
 */
public class DorvarioLocationClient implements LocationListener {

    private static final String LOG_TAG = DorvarioLocationClient.class.getSimpleName();

    private static final long UPDATE_INTERVAL = 5000; // ms
    /**
     * Zero metres means updates are limited only by the 5000 ms interval, not by the distance
     * moved.
     */
    private static final float UPDATE_MIN_DISTANCE = 0; // m

    private LocationManager locationManager;
    private OnDorvarioLocationClientListener listener;
    private Location currentLocation;
    /**
     * Becomes true once at least one provider has been registered and guards
     * startLocationUpdates() against registering this listener again.
     */
    private boolean running = false;

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static LatLng locationToLatLng(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public void setDorvarioLocationClientListener(OnDorvarioLocationClientListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to the location service, takes the last known location and starts the updates.
     */
    @SuppressLint("MissingPermission")
    public void init() {
        Context context = DorvarioCoreApplication.getAppContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && hasLocationPermission(context)) {
            // getProviders(true) lists only enabled providers; the loop keeps the fix with the
            // latest time, e.g. a network fix 2 minutes old replaces a GPS fix 10 minutes old.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                    currentLocation = last;
                }
            }
        }
        // Runs even when the manager or the permission is missing; startLocationUpdates() then
        // returns at once, and a later init() retries both steps.
        startLocationUpdates();
    }

    public boolean hasInitiated() {
        return locationManager != null;
    }

    public boolean isRunning() {
        return running;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Without the manager (init() not run yet) or without permission nothing is registered and
        // running stays false.
        if (locationManager == null || running || !hasLocationPermission(DorvarioCoreApplication.getAppContext())) {
            return;
        }
        // Each of the two providers that the device has is registered, whether enabled or not;
        // running becomes true if either one exists.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_MIN_DISTANCE, this, Looper.getMainLooper());
                running = true;
            }
        }
        Log.d(LOG_TAG, "location updates running: " + running);
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            // One removeUpdates call unregisters this listener from every provider; running is
            // cleared even if init() never ran.
            locationManager.removeUpdates(this);
        }
        running = false;
    }

    /**
     * @return the last location, or the listener's fallback if there is none yet
     */
    public Location getCurrentLocation() {
        // The fallback is returned but not stored, so the listener is asked again on each call
        // until a real fix arrives.
        if (currentLocation == null && listener != null) {
            return listener.onCurrentLocationIsNull();
        }
        return currentLocation;
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    @Override
    public void onLocationChanged(Location location) {
        // With a listener, a false from onLocationCall() drops the fix entirely: currentLocation
        // is not updated and onLocationUpdated() is not called. Without a listener every fix is
        // stored.
        if (listener != null && !listener.onLocationCall()) {
            return;
        }
        currentLocation = location;
        if (listener != null) {
            listener.onLocationUpdated(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface OnDorvarioLocationClientListener {
        /**
         * Called before an update is handed on.
         *
         * @return false to drop the update (the listener stops the client itself)
         */
        boolean onLocationCall();

        /**
         * @return a fallback location while the client has none
         */
        Location onCurrentLocationIsNull();

        void onLocationUpdated(Location location);
    }
}
