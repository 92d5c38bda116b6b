// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces BleNotAvailableException.
package com.ixtanix.vidibeacon;

/** The device has no Bluetooth Low Energy. */
public class BleNotAvailableException extends RuntimeException {
	public BleNotAvailableException(String message) {
		super(message);
	}
}
