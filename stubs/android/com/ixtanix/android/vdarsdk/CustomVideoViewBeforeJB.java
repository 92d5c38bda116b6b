// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces CustomVideoViewBeforeJB, the video view of
// MoviePlayerActivity before Android 4.1 (the same view: the app runs on Android 5 and later).
package com.ixtanix.android.vdarsdk;

import android.content.Context;

class CustomVideoViewBeforeJB extends CustomVideoViewJellyBeans {

	CustomVideoViewBeforeJB(Context context) {
		super(context);
	}
}
