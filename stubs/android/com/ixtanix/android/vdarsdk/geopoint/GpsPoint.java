// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces GpsPoint, a GPS position.
package com.ixtanix.android.vdarsdk.geopoint;

public class GpsPoint {

	private final double latitude;
	private final double longitude;

	public GpsPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
