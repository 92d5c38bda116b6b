// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces BLEAdParser, the parser of VidiBeacon advertisements.
package com.ixtanix.android.vdarsdk;

class BLEAdParser {

	/** A VidiBeacon found in an advertisement. */
	static class VidiBeaconRecord {
		String serial;
		byte[] advDataToSend;
	}

	/**
	 * Returns the VidiBeacon advertised in a BLE scan record, or null. The VidiBeacon advertisement format belongs
	 * to the vendor's engine: the stand-in recognises no advertisement as a VidiBeacon.
	 */
	VidiBeaconRecord getAdvertisedVidiBeacon(byte[] scanRecord) {
		return null;
	}
}
