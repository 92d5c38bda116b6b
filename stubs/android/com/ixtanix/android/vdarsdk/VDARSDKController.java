// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces its controller VDARSDKController.
// The stand-in has no native engine and no licence server; it refuses every licence key, like a licence server
// would refuse an invalid one, so it never loads content and never recognises a code or a marker.
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixtanix.android.vdarsdk.camera.VDARImageSender;
import com.ixtanix.vidibeacon.BeaconConsumer;
import com.ixtanix.vidibeacon.BeaconManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class VDARSDKController implements VDARImageReceiver {

	private static final String TAG = "VDARSDKController";
	private static final String SDK_VERSION = "stand-in (no AR engine)";

	private static VDARSDKController instance = null;
	private static Activity activity = null;

	private final Context appContext;
	private final String licenseError;

	// Local model database: it only gets models through a synchronisation, which the licence server refuses.
	private final Map<String, VDARContext> contexts = new LinkedHashMap<>();
	private final Set<String> ignoredVisionContexts = new HashSet<>();
	// Held weakly: activities register themselves and never unregister
	private final Set<VDARSDKControllerEventReceiver> eventReceivers =
			Collections.newSetFromMap(new WeakHashMap<VDARSDKControllerEventReceiver, Boolean>());
	private final ExecutorService renderingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "VDAR rendering");
			thread.setDaemon(true);
			return thread;
		}
	});

	private VDARAnnotationView currentAnnotationView = null;
	private VDARImageSender imageSender = null;
	private boolean codesRecognitionEnabled = false;
	private boolean preventNotification = false;

	private VDARSDKController(Context context, String licenseError) {
		this.appContext = context.getApplicationContext();
		this.licenseError = licenseError;
	}

	/**
	 * Starts the SDK with its model directory and licence key. The key is checked first: the stand-in
	 * refuses every key, so the SDK runs without content and recognises nothing.
	 */
	public static synchronized VDARSDKController startSDK(Context context, String modelDir, String licenseKey) {
		if (instance == null) {
			String error = checkLicenseKey(licenseKey);
			log(Log.ERROR, TAG, "Licence key refused: " + error + " No AR content is loaded into " + modelDir + ", nothing will be recognised.");
			instance = new VDARSDKController(context, error);
		}
		return instance;
	}

	// There is no licence server behind the stand-in: no key is valid.
	private static String checkLicenseKey(String licenseKey) {
		return Translator.translate("Invalid token.");
	}

	public static VDARSDKController getInstance() {
		return instance;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static Activity getAndroidActivity() {
		return activity;
	}

	public static void log(int priority, String tag, String message) {
		Log.println(priority, tag, message);
	}

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/** Error given by the licence check, reported by every request to the Ixtanix servers. */
	String getLicenseError() {
		return licenseError;
	}

	public void setActivity(Activity newActivity) {
		activity = newActivity;
	}

	public void registerEventReceiver(VDARSDKControllerEventReceiver receiver) {
		eventReceivers.add(receiver);
	}

	public void unregisterEventReceiver(VDARSDKControllerEventReceiver receiver) {
		eventReceivers.remove(receiver);
	}

	public void setEnableCodesRecognition(boolean enabled) {
		codesRecognitionEnabled = enabled;
	}

	public List<String> getAllContextIDs() {
		return new ArrayList<>(contexts.keySet());
	}

	public VDARContext getContext(String contextID) {
		return contexts.get(contextID);
	}

	public int getNbModelsInDB() {
		return contexts.size();
	}

	public void setVisionContextIgnored(String contextID, boolean ignored) {
		if (ignored) {
			ignoredVisionContexts.add(contextID);
		} else {
			ignoredVisionContexts.remove(contextID);
		}
	}

	/** Frees what the recognition loaded: the camera stream. */
	public void unloadAll() {
		if (imageSender != null) {
			imageSender.stopImageStream();
		}
	}

	public void releaseMemory() {
		unloadAll();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		log(Log.VERBOSE, TAG, "Permission result for request " + requestCode);
	}

	/** Runs the task once the local content is loaded: there is none to load, so it runs next. */
	public void addNewAfterLoadingTask(Runnable task) {
		runInRenderingThread(task);
	}

	public void runInRenderingThread(Runnable runnable) {
		renderingThread.execute(runnable);
	}

	void setCurrentAnnotationView(VDARAnnotationView view) {
		currentAnnotationView = view;
	}

	public VDARAnnotationView getCurrentAnnotationView() {
		return currentAnnotationView;
	}

	public void setImageSender(VDARImageSender sender) {
		imageSender = sender;
		sender.setSDKController(this);
	}

	/** Frames are only analysed by the licensed engine: without it nothing is ever recognised. */
	@Override
	public void processNewImageFrame(VDARFrame newImageFrame, double relativeTime) {
	}

	/** Beacons are only tied to contexts by synchronised content: there is none. */
	public List<String> getNearbyBeacons() {
		return new ArrayList<>();
	}

	/** Notifications only come from synchronised contexts: there is none. */
	public List<ContextNotification> getPendingNotifications() {
		return new ArrayList<>();
	}

	public void setPreventNotification(boolean prevent) {
		preventNotification = prevent;
	}

	public boolean isTablet() {
		Context context = activity != null ? activity : appContext;
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public void bindBeaconService(BeaconConsumer consumer) {
		BeaconManager.getInstanceForApplication(appContext).bind(consumer);
	}

	public void unbindBeaconService(BeaconConsumer consumer) {
		BeaconManager.getInstanceForApplication(appContext).unbind(consumer);
	}
}
