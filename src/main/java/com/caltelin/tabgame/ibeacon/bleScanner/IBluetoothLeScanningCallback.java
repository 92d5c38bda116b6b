/*
 * Events a BLE scanner reports to its owner: scan start, scan stop with whether planned, and each
 * advertisement.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothLeScanningCallback extends IInitBluetoothLowEnergyFailed {
    void scanStarted();
    void scanStopped(boolean planned);
    void foundDevice(BluetoothDevice device, int rssi, byte[] advertisement);
}
