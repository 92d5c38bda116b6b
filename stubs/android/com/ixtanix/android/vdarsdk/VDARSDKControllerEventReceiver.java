// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARSDKControllerEventReceiver.
package com.ixtanix.android.vdarsdk;

import java.util.ArrayList;

/** Receives the recognition events of VDARSDKController (none without a valid licence). */
public interface VDARSDKControllerEventReceiver {
	void onTrackingStarted(int trackingMode, int cameraResolutionID);

	void onAnnotationsHidden();

	void onPresentAnnotations();

	void onCodesRecognized(ArrayList<VDARCode> codes);

	void onFatalError(String errorDescription);

	void onEnterContext(VDARContext context);

	void onExitContext(VDARContext context);

	void onRequireSynchronization(ArrayList<VDARPrior> priors);
}
