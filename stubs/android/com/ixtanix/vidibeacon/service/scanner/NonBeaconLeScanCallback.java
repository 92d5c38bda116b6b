// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces NonBeaconLeScanCallback.
package com.ixtanix.vidibeacon.service.scanner;

import android.bluetooth.BluetoothDevice;

/** Receives the BLE advertisements that are not beacons of a known layout. */
public interface NonBeaconLeScanCallback {
	void onNonBeaconLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
