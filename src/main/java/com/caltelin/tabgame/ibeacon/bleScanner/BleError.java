/*
 * Reasons Bluetooth Low Energy setup can fail. Each one carries a default readable message, which
 * getDefaultMessage returns for showing or logging.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

public enum BleError {
    NO_BLUETOOTH_LOW_ENERGY_SUPPORT("Bluetooth LowEnergy is not supported by your device."),
    BLUETOOTH_NOT_ENABLED("Bluetooth is disabled."),
    UNKNOWN_ERROR("Unknown Error...");

    private String defaultMessage;

    private BleError(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
