// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces BeaconManager, the entry point of the
// beacon scanning service. The service (the vendor's BLE scanner) is not part of the stand-in: consumers are
// connected and regions recorded, but no advertisement is ever delivered.
package com.ixtanix.vidibeacon;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtanix.vidibeacon.service.scanner.NonBeaconLeScanCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {

	private static BeaconManager instance = null;

	private final Context context;
	private final List<BeaconConsumer> consumers = new ArrayList<>();
	private final Set<Region> rangedRegions = new HashSet<>();
	private NonBeaconLeScanCallback nonBeaconLeScanCallback = null;
	private boolean backgroundMode = false;

	private BeaconManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new BeaconManager(context);
		}
		return instance;
	}

	/** Throws BleNotAvailableException if the device has no Bluetooth Low Energy; true otherwise. */
	public boolean checkHardwareSupport() {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new BleNotAvailableException("Bluetooth LE not supported by this device");
		}
		return true;
	}

	public void bind(BeaconConsumer consumer) {
		if (!consumers.contains(consumer)) {
			consumers.add(consumer);
		}
		consumer.onBeaconServiceConnect();
	}

	public void unbind(BeaconConsumer consumer) {
		consumers.remove(consumer);
	}

	public void setNonBeaconLeScanCallback(NonBeaconLeScanCallback callback) {
		nonBeaconLeScanCallback = callback;
	}

	public void startRangingBeaconsInRegion(Region region) throws android.os.RemoteException {
		rangedRegions.add(region);
	}

	public void stopRangingBeaconsInRegion(Region region) throws android.os.RemoteException {
		rangedRegions.remove(region);
	}

	public boolean isBackgroundMode() {
		return backgroundMode;
	}

	public void setBackgroundMode(boolean backgroundMode) {
		this.backgroundMode = backgroundMode;
	}
}
