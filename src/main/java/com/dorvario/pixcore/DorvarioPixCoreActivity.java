package com.dorvario.pixcore;

import android.Manifest;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.PermissionHandler;

/**
 * Base activity for screens that take or show pictures and videos: asks for
 * the storage and camera permissions.
 */
public abstract class DorvarioPixCoreActivity extends DorvarioCoreActivity {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Asks for the permission to access pictures and videos in the shared storage.
     *
     * @param onGranted called once the user granted the permission (not if it was granted already)
     * @param onDenied  called if the user denied it, may be null
     * @return true if the permission is granted already
     */
    public boolean requestStoragePermission(Runnable onGranted, Runnable onDenied) {
        return requestPermissions(PermissionHandler.getStoragePermissions(), onGranted, onDenied);
    }

    /**
     * Asks for the camera permission.
     *
     * @param onGranted called once the user granted the permission (not if it was granted already)
     * @param onDenied  called if the user denied it, may be null
     * @return true if the permission is granted already
     */
    public boolean requestCameraPermission(Runnable onGranted, Runnable onDenied) {
        return requestPermissions(CAMERA_PERMISSIONS, onGranted, onDenied);
    }
}
