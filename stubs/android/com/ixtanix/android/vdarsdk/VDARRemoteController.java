// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARRemoteController, its client of the Ixtanix servers.
// The licence key was refused when the SDK started, so every request ends at once with that error.
package com.ixtanix.android.vdarsdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class VDARRemoteController {

	private static final String TAG = "VDARRemoteController";

	private static VDARRemoteController instance = null;

	private final List<VDARRemoteControllerListener> progressListeners = new ArrayList<>();
	// Progress of the running synchronisation, 100 when none is running
	private float progress = 100;

	/** What an Observer of a request receives. */
	public static class ObserverUpdateInfo {
		private final boolean completed;
		private final String error;
		private final List<String> fetchedContexts;

		ObserverUpdateInfo(boolean completed, String error, List<String> fetchedContexts) {
			this.completed = completed;
			this.error = error;
			this.fetchedContexts = fetchedContexts;
		}

		public boolean isCompleted() {
			return completed;
		}

		public String getError() {
			return error;
		}

		/** Remote IDs of the contexts that were synchronised. */
		public List<String> getFetchedContexts() {
			return fetchedContexts;
		}
	}

	public static synchronized VDARRemoteController getInstance() {
		if (instance == null) {
			instance = new VDARRemoteController();
		}
		return instance;
	}

	public void addProgressListener(VDARRemoteControllerListener listener) {
		if (!progressListeners.contains(listener)) {
			progressListeners.add(listener);
		}
	}

	public void removeProgressListener(VDARRemoteControllerListener listener) {
		progressListeners.remove(listener);
	}

	public float getProgress() {
		return progress;
	}

	/** Synchronises the contexts matching the priors into the local model database. */
	public void syncRemoteContextsAsynchronouslyWithPriors(final List<? extends VDARPrior> priors, final Observer observer) {
		final String error = refusal();
		VDARSDKController.log(Log.ERROR, TAG, "Synchronisation of " + priors + " refused: " + error);
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (VDARRemoteControllerListener listener : new ArrayList<>(progressListeners)) {
					listener.onSyncProgress(VDARRemoteController.this, progress, false, error);
				}
				if (observer != null) {
					observer.update(null, new ObserverUpdateInfo(true, error, new ArrayList<String>()));
				}
			}
		});
	}

	public void sendDeviceNotificationRegistrationID(String token, final Observer observer) {
		final String error = refusal();
		VDARSDKController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				observer.update(null, new ObserverUpdateInfo(true, error, new ArrayList<String>()));
			}
		});
	}

	public void sendBeaconData(String advertisementData, String serial) {
		VDARSDKController.log(Log.ERROR, TAG, "Beacon data of " + serial + " not sent: " + refusal());
	}

	private String refusal() {
		VDARSDKController controller = VDARSDKController.getInstance();
		return controller != null ? controller.getLicenseError() : Translator.translate("The system is not yet loaded. Please retry later.");
	}
}
