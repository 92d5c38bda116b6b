package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.jni.Context;
import com.ixtanix.android.vdarsdk.jni.ContextController;

/**
 * Helper class for notifications
 */
public final class NotificationHelper {

    private NotificationHelper() {
        // private because this class is a utility class that does not need to be instantiated
    }

    /**
     * Activate the context given by {@code contextID}.
     * @param contextID ID of the context to activate
     */
    public static void activateContext(final String contextID) {
        VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
            @Override
            public void run() {
                ContextController cc = ContextController.getInstance();
                if (cc == null) return;
                Context c = cc.getContext(contextID);
                if (c == null) {
                    cc.loadContext(contextID);
                    c = cc.getContext(contextID);
                }
                if (c != null) {
                    c.activate();
                }
            }
        });
    }
}
