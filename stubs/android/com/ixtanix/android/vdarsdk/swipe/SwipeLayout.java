// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces its SwipeLayout, a list row that can be swiped
// open to show buttons. The stand-in has no swipe gesture: its rows stay closed.
package com.ixtanix.android.vdarsdk.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

	public enum Status {
		Middle,
		Open,
		Close
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Status getOpenStatus() {
		return Status.Close;
	}
}
