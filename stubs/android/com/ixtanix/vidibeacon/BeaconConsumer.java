// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces BeaconConsumer, a user of the beacon service.
package com.ixtanix.vidibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {
	/** The beacon service is ready: ranging can start. */
	void onBeaconServiceConnect();

	Context getApplicationContext();

	void unbindService(ServiceConnection connection);

	boolean bindService(Intent intent, ServiceConnection connection, int flags);
}
