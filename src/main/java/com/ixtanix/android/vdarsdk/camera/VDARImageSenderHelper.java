package com.ixtanix.android.vdarsdk.camera;

import com.ixtanix.android.vdarsdk.VDARImageReceiver;

interface VDARImageSenderHelper {

    /**
     * Sets the receiver to which images will be sent.
     *
     * @param receiver is the image receiver
     */
    public void setSDKController(VDARImageReceiver receiver);

}
