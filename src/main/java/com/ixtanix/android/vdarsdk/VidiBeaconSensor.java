package com.ixtanix.android.vdarsdk;

public class VidiBeaconSensor extends Sensor {

	VidiBeaconSensor(String sensorID) {
		super(sensorID);
	}

	/**
	 * Received signal strength indicator (rssi) reported by the phone,
	 * expressed in dBm (between VidiBeacon and the phone).
	 */
	private float rssi = -999;

	public float getRssi() {
		return rssi;
	}

	void setRssi(float rssi){
		this.rssi = rssi;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VidiBeacon Sensor ");
		builder.append(sensorId);
		builder.append(", triggered: ");
		builder.append(triggered ? "yes" : "no");
		builder.append(", rssi: ");
		builder.append(rssi);
		return builder.toString();
	}

	@Override
	public String getType() {
		return "VidiBeacon";
	}
}
