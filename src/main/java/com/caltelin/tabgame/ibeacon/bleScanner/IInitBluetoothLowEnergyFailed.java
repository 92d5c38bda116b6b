/*
 * Single callback that reports why Bluetooth Low Energy initialization failed, as a BleError.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

public interface IInitBluetoothLowEnergyFailed {
    public void initializationFailed(BleError errorType);
}
