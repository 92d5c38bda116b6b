package com.ixtanix.android.vdarsdk.camera;

interface HardwareCamera extends VDARImageSender {

    /**
     * Get the underlying Android Camera object
     * With the camera2 implementation this will return a camera2 object.
     * Otherwise, it is a camera object from the Camera legacy API.
     */
    <T> T getAndroidCamera();
}
