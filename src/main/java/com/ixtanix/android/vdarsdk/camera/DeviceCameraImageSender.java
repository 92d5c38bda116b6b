/*
 * Chooses one camera implementation when constructed, based on the running Android API level, and
 * forwards every image-sender call to it unchanged. The chosen HardwareCamera holds all camera
 * state, so startup, streaming and teardown behave as that implementation defines.
 */
package com.ixtanix.android.vdarsdk.camera;

import android.graphics.SurfaceTexture;
import android.os.Build;

import com.ixtanix.android.vdarsdk.VDARImageReceiver;

import java.io.IOException;

/**
 * Responsible to grab images from device camera and send them for
 * recognition using an image receiver. This wrapper handles the camera API differences between Android versions.
 */
public class DeviceCameraImageSender implements VDARImageSender {


    /**
     * Assigned once in the constructor and never replaced, so each call below reaches the same
     * camera object.
     */
    private HardwareCamera internalCamera = null;
    public DeviceCameraImageSender() throws IOException {
        // API level 22 or higher gets Android5Camera; a device at level 21 takes the else branch
        // and gets Android4Camera. Any IOException thrown here propagates, so no sender is
        // created.
        if (Build.VERSION.SDK_INT >= 22){
            internalCamera = new Android5Camera();
        } else {
            internalCamera = new Android4Camera();
        }

    }


    @Override
    public String generateCameraReport() {
        return internalCamera.generateCameraReport();
    }

    @Override
    public void destroyDeviceCamera() {
        internalCamera.destroyDeviceCamera();
    }

    @Override
    public void startImageStream()
    {
        internalCamera.startImageStream();
    }

    @Override
    public void stopImageStream() {
        internalCamera.stopImageStream();
    }

    @Override
    public void setFrameRate(float fps) {
        internalCamera.setFrameRate(fps);
    }

    @Override
    public void autofocus() {
        internalCamera.autofocus();
    }

    @Override
    public void cameraTextureAvailable(SurfaceTexture surface) {
        internalCamera.cameraTextureAvailable(surface);
    }

    @Override
    public void cameraTextureDestroyed(SurfaceTexture surfaceTexture) {
        internalCamera.cameraTextureDestroyed(surfaceTexture);
    }

    @Override
    public int getSensorOrientation() {
        return  internalCamera.getSensorOrientation();
    }

    @Override
    public void setZoomFactor(float level) {
        internalCamera.setZoomFactor(level);
    }

    /**
     * For internal use only
     */
    public <T> T getAndroidCamera() {
        // The caller's assignment fixes T; the object's real type depends on which implementation
        // the constructor picked.
        return internalCamera.getAndroidCamera();
    }

    @Override
    public void setSDKController(VDARImageReceiver receiver) {
        internalCamera.setSDKController(receiver);
    }
}
