package com.ixtanix.android.vdarsdk.camera;

import android.graphics.SurfaceTexture;

public interface VDARImageSender extends VDARImageSenderHelper {

    /**
     * Called when the Activity/Fragment is destroyed.
     */
    void destroyDeviceCamera();

    public void startImageStream();
    public void stopImageStream();

    /**
     * Sets the desired framerate
     * @param fps
     */
    public void setFrameRate(float fps);



    public void autofocus();

    /**
     * Called by the view when its underling surface texture is ready
     *
     * do not use
     * @hide
     */
    public void cameraTextureAvailable(SurfaceTexture surface);
    public void cameraTextureDestroyed(SurfaceTexture surfaceTexture);

    /**
     * gets the current sensor orientation, in quarter turns
     * do not use
     * @hide
     */
    public int getSensorOrientation();

    /**
     * Apply some zoom on the incoming frame
     * @param level from 0 (no zoom) to 100 (maximum zoom)
     */
    void setZoomFactor(float level);

    /**
     * Generates a string with camera specific information. The string returned can be sent
     * for support purpose.
     * @return a string with camera information
     */
    String generateCameraReport();

}
