// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARRemoteControllerListener.
package com.ixtanix.android.vdarsdk;

/** Told about the progress of the synchronisations of VDARRemoteController. */
public interface VDARRemoteControllerListener {
	void onSyncProgress(VDARRemoteController remoteController, float overallProgress, boolean success, String errorDescription);
}
