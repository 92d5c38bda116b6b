package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;
import com.dorvario.core.DorvarioCoreApplication;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Issue 20: background jobs (jobs.md F): the location service. */
public class BackgroundServiceJobsTest extends AppTest {

	@Test
	public void locationServiceSendsGoodPositionsWithBattery() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		app.sendStickyBroadcast(battery);
		// what Android does for the activity's bindService: the service is created and hands out its binder
		ServiceController<DorvarioService> service = Robolectric.buildService(DorvarioService.class).create();
		Intent bind = new Intent(app, DorvarioService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DorvarioService.class), service.get().onBind(bind));

		storeLoggedInPlayer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Player home = next(splash, Player.class);
		waitUntil("the websocket login", () -> frames("online").size() > 0);
		boolean started = false;
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
			started |= DorvarioService.class.getName().equals(s.getComponent().getClassName());
		}
		assertTrue("the activity starts the location service", started);

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(location(48.1371, 11.5758, 10f));
		shadowOf(locations).simulateLocation(location(48.2000, 11.6000, 120f));
		shadowOf(locations).simulateLocation(location(48.1385, 11.5767, 25f));
		waitUntil("two positions", () -> frames("position").size() == 2);
		List<JsonObject> positions = frames("position");
		assertEquals(48.1371, positions.get(0).get("lat").getAsDouble(), 1e-6);
		assertEquals(57, positions.get(0).get("bat").getAsInt());
		assertEquals(48.1385, positions.get(1).get("lat").getAsDouble(), 1e-6);
		assertFalse(home.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Robolectric keeps static state between tests: the websocket of an earlier test must not talk to this test's server. */
	@Before
	@After
	public void forgetWebSocket() throws Exception {
		java.lang.reflect.Field instance = WebSocketMaster.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((WebSocketMaster) instance.get(null)).disconnect();
		}
		instance.set(null, null);
		java.lang.reflect.Field uri = WebSocketMaster.class.getDeclaredField("wsChatURI");
		uri.setAccessible(true);
		uri.set(null, null);
		ChatSlave.teamname_mapping.clear();
		ChatSlave.teamchat_mapping.clear();
		DorvarioCoreApplication.wasInBackground = false;
	}

	private List<JsonObject> frames(String type) {
		return server.receivedFrames().stream().filter(f -> type.equals(f.get("type").getAsString()))
				.map(f -> f.getAsJsonObject("message")).collect(Collectors.toList());
	}

	private static Location location(double lat, double lng, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
