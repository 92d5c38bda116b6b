/*
 * Receives scanner-unavailable, initialization-failure and interval-end events from the beacon
 * manager.
 */
package com.caltelin.tabgame.ibeacon;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;

public interface IBeaconsListener {
    void scannerNotAvailable();
    void initializationFailed(BleError type);
    void scanIntervalStopped();
}
