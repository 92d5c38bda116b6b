// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARAnnotationView, the view in which the engine
// renders the camera image and the annotations. Without the engine it stays empty; full-screen HTML annotations
// are added to it as child views.
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VDARAnnotationView extends FrameLayout {

	private float animationSpeed = 1.0f;

	public VDARAnnotationView(Context context) {
		super(context);
	}

	public VDARAnnotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Speed factor of the annotation animations. */
	public void setAnimationSpeed(float speed) {
		animationSpeed = speed;
	}

	/** The view is shown: it becomes the SDK's current annotation view. */
	public void onResume() {
		VDARSDKController controller = VDARSDKController.getInstance();
		if (controller != null) {
			controller.setCurrentAnnotationView(this);
		}
	}

	public void onPause() {
		VDARSDKController controller = VDARSDKController.getInstance();
		if (controller != null && controller.getCurrentAnnotationView() == this) {
			controller.setCurrentAnnotationView(null);
		}
	}
}
