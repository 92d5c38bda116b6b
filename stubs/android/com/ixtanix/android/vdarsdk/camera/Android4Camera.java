// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces Android4Camera, the device camera through the
// legacy Camera API (Android before 5.1). It shows the camera preview; its frames are not passed on, as the
// stand-in has no recognition engine to analyse them.
package com.ixtanix.android.vdarsdk.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.ixtanix.android.vdarsdk.VDARImageReceiver;
import com.ixtanix.android.vdarsdk.VDARSDKController;

import java.io.IOException;

/**
 * Drives the back camera through the legacy Camera API, and it needs VDARSDKController started
 * first because the constructor registers itself with that instance. The camera opens only when
 * startImageStream has set running and a preview texture has arrived, in either order, and it
 * closes when the stream stops or that texture goes. Each setter re-applies the parameters: zoom
 * 50 with a maximum of 60 gives step 30, and 30 fps picks the range whose upper bound is nearest
 * 30000.
 */
@SuppressWarnings("deprecation")
class Android4Camera implements HardwareCamera {

    private static final String TAG = "Android4Camera";

    private int cameraId = -1;
    private int sensorOrientation = 0;
    private Camera camera = null;
    private SurfaceTexture surfaceTexture = null;
    private VDARImageReceiver receiver = null;
    private boolean running = false;
    private float desiredFramerate = 30;
    private float zoomFactor = 0;

    Android4Camera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // We do not support front cameras
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                sensorOrientation = info.orientation / 90;
                break;
            }
        }
        if (cameraId < 0) {
            throw new IOException("No back camera found");
        }
        VDARSDKController.getInstance().setImageSender(this);
    }

    private void openCamera() {
        if (camera != null || surfaceTexture == null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            applyParameters();
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            VDARSDKController.log(Log.ERROR, TAG, "openCamera: " + e.getMessage());
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The supported fps range closest to the desired frame rate
        int[] best = null;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            if (best == null || Math.abs(range[1] - desiredFramerate * 1000) < Math.abs(best[1] - desiredFramerate * 1000)) {
                best = range;
            }
        }
        if (best != null) {
            parameters.setPreviewFpsRange(best[0], best[1]);
        }
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.round(zoomFactor / 100 * parameters.getMaxZoom()));
        }
        camera.setParameters(parameters);
    }

    @Override
    public void destroyDeviceCamera() {
        stopImageStream();
    }

    @Override
    public void startImageStream() {
        running = true;
        openCamera();
    }

    @Override
    public void stopImageStream() {
        running = false;
        closeCamera();
    }

    @Override
    public void setFrameRate(float fps) {
        desiredFramerate = fps;
        applyParameters();
    }

    @Override
    public void autofocus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    @Override
    public void cameraTextureAvailable(SurfaceTexture surface) {
        closeCamera();
        surfaceTexture = surface;
        if (running) {
            openCamera();
        }
    }

    @Override
    public void cameraTextureDestroyed(SurfaceTexture surface) {
        if (surface == surfaceTexture) {
            closeCamera();
            surfaceTexture = null;
        }
    }

    @Override
    public int getSensorOrientation() {
        return sensorOrientation;
    }

    @Override
    public void setZoomFactor(float level) {
        if (level < 0 || level > 100) {
            return;
        }
        zoomFactor = level;
        applyParameters();
    }

    @Override
    public String generateCameraReport() {
        return "Camera " + cameraId + " (legacy API), sensor orientation " + (sensorOrientation * 90);
    }

    @Override
    public void setSDKController(VDARImageReceiver receiver) {
        synchronized (this) {
            this.receiver = receiver;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAndroidCamera() {
        return (T) camera;
    }
}
