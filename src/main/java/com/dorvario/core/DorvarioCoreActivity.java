package com.dorvario.core;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity of the Dorvario apps. It knows whether it is resumed and asks
 * for runtime permissions, calling back once the user has answered.
 */
public abstract class DorvarioCoreActivity extends AppCompatActivity {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private boolean activityResumed = false;

    private int nextRequestCode = 7100;
    private final Map<Integer, Runnable[]> pendingPermissionRequests = new HashMap<>();

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        super.onPause();
    }

    /**
     * @return true between onResume and onPause
     */
    public boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * Asks for the location permission if it has not been granted yet.
     *
     * @param onGranted called once the user granted the permission (not if it was granted already)
     * @param onDenied  called if the user denied it, may be null
     * @return true if the permission is granted already
     */
    public boolean requestLocationPermission(Runnable onGranted, Runnable onDenied) {
        return requestPermissions(LOCATION_PERMISSIONS, onGranted, onDenied);
    }

    /**
     * Asks for the given permissions unless all of them are granted.
     *
     * @return true if all permissions are granted already
     */
    protected boolean requestPermissions(String[] permissions, Runnable onGranted, Runnable onDenied) {
        if (hasPermissions(permissions)) {
            return true;
        }
        int requestCode = nextRequestCode++;
        pendingPermissionRequests.put(requestCode, new Runnable[]{onGranted, onDenied});
        ActivityCompat.requestPermissions(this, permissions, requestCode);
        return false;
    }

    protected boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable[] callbacks = pendingPermissionRequests.remove(requestCode);
        if (callbacks == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        Runnable callback = granted ? callbacks[0] : callbacks[1];
        if (callback != null) {
            callback.run();
        }
    }
}
