/*
 * Tests the map screen on a Robolectric device made to look as if Google Play services were
 * present. installPlayServices adds two packages signed with a certificate taken from the library
 * itself, and installMapRenderer puts a proxy into the maps library's static renderer field. From
 * then on the library's calls to create the map fragment and map go to proxies built by fake().
 * Those proxies record each marker in the markers list and keep the marker click listener TGMap
 * registers. The test pushes websocket frames from the server, reads the recorded markers and taps
 * them through that listener. Both installs must happen before TGMap starts.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map. Play services are installed on the Robolectric device (a package signed with the
 * certificate that play-services-basement checks); Google Maps' renderer is a module of Play services that does not
 * exist here, so the test hands the real play-services-maps classes a renderer that only records what TGMap draws.
 */
public class MapJobTest extends AppTest {

	/**
	 * Sentinel a special handler returns for "no answer of mine"; null cannot serve, since it is
	 * the real answer for void methods.
	 */
	private static final Object NONE = new Object();
	/** Markers the map was asked to draw: id, options, title (changeable) and the delegate object. */
	private final List<Map<String, Object>> markers = new CopyOnWriteArrayList<>();
	/**
	 * Set by the map proxy when TGMap registers its marker listener; click() calls it.
	 */
	private Object markerClickListener;

	@Test
	public void mapDrawsWaypointsEventsAndTeamsAndMarkersOpenTheirTaskOrEvent() throws Exception {
		// Both installs come first, so the library finds the packages and the renderer when TGMap
		// builds its map.
		installPlayServices();
		installMapRenderer();
		// The fine-location grant lets the app ask for its own position; the events request below
		// must carry lat and lng.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Player player = mainMenuWithMainEvent();
		// The waypoints must be stored before the map opens, or it would have no waypoint markers
		// to draw.
		waitUntil("the waypoints", () -> !QuestListPreference.INSTANCE.getWaypointList().isEmpty());

		player.findViewById(R.id.buttonMap).performClick();
		TGMap map = next(player, TGMap.class);

		// waypoint markers with their coins, and the nearby events around the own position
		waitUntil("the waypoint markers", () -> marker("snippet", "101") != null);
		// Event markers are recognised by a title beginning with "Event".
		waitUntil("the event markers", () -> markers.stream().anyMatch(m -> String.valueOf(m.get("title")).startsWith("Event")));
		// The first getplayerevents request with a lat parameter is the map's own; get() fails if
		// there is none.
		StandInServer.Request events = server.receivedRequests().stream()
				.filter(r -> r.path.equals("appevent/getplayerevents") && r.params.containsKey("lat")).findFirst().get();
		assertEquals("true", events.params.get("public"));
		assertNotNull(events.params.get("lng"));

		// another team comes online and sends its position over the websocket
		JsonObject team = new JsonObject();
		// The online frame carries the team's name, which the marker title below is built from;
		// the position frame for the same teamid follows it.
		team.addProperty("teamid", 12);
		team.addProperty("teamname", "Stadtfuechse");
		team.addProperty("icon", "");
		team.addProperty("visible", true);
		team.addProperty("online", true);
		server.pushFrame(frame("online", team));
		JsonObject position = new JsonObject();
		position.addProperty("teamid", 12);
		position.addProperty("lat", 48.1380);
		position.addProperty("lng", 11.5760);
		position.addProperty("alt", 0);
		position.addProperty("visible", true);
		JsonArray positions = new JsonArray();
		positions.add(position);
		server.pushFrame(frame("position", positions));
		waitUntil("the team marker", () -> marker("title", "Team Stadtfuechse") != null);
		// MarkerOptions keeps the latitude as a double, so it is compared within 1e-6.
		assertEquals(48.1380, ((MarkerOptions) marker("title", "Team Stadtfuechse").get("options")).getPosition().latitude, 1e-6);
		// a team update whose icon is no Base64 image still updates the marker
		team.addProperty("teamname", "Stadtfüchse");
		team.addProperty("icon", "not an icon!");
		JsonArray teams = new JsonArray();
		teams.add(team);
		server.pushFrame(frame("team", teams));
		waitUntil("the team's update", () -> marker("title", "Team Stadtfüchse") != null);

		// a waypoint's marker opens its task, an event's marker its dialog and then the event
		click(marker("snippet", "101"));
		// The waypoint's marker starts Quest, whose intent started() finds on the map's queue.
		waitUntil("the task", () -> started(map, Quest.class));
		click(markers.stream().filter(m -> String.valueOf(m.get("title")).startsWith("Event")).findFirst().get());
		waitUntil("the event dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the event dialog starts Player and finishes the map.
		waitUntil("the chosen event", () -> started(map, Player.class));
		assertTrue(map.isFinishing());
	}

	/**
	 * Builds a frame as {"type": type, "message": message}, the shape the server pushes over the
	 * websocket.
	 */
	private static JsonObject frame(String type, com.google.gson.JsonElement message) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		frame.add("message", message);
		return frame;
	}

	/**
	 * Drains the queue up to the first match; intents before it are dropped, later ones stay for
	 * the next poll.
	 */
	private static boolean started(android.app.Activity from, Class<?> expected) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first recorded marker whose entry, as a string, equals the value; String.valueOf
	 * makes a missing key read as "null".
	 */
	private Map<String, Object> marker(String key, String value) {
		for (Map<String, Object> m : markers) {
			if (value.equals(String.valueOf(m.get(key)))) {
				return m;
			}
		}
		return null;
	}

	/** Taps a marker: the renderer tells the listener that TGMap registered. */
	private void click(Map<String, Object> marker) throws Exception {
		Class<?> listener = Class.forName("com.google.android.gms.maps.internal.zzar");
		Class<?> delegate = Class.forName("com.google.android.gms.internal.maps.zzt");
		// The listener is handed the marker's delegate proxy, the same object addMarker returned
		// to TGMap.
		listener.getMethod("zza", delegate).invoke(markerClickListener, marker.get("delegate"));
	}

	/** A device with Google Play services: the packages signed with the certificate that the library accepts. */
	private static void installPlayServices() throws Exception {
		Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
		certs.setAccessible(true);
		Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
		bytes.setAccessible(true);
		// The bytes come from the first entry of the library's own certificate array, so the
		// installed packages pass the library's signature check.
		byte[] cert = (byte[]) bytes.invoke(((Object[]) certs.get(null))[0]);
		// Both packages get the same signature and an enabled ApplicationInfo.
		for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.versionCode = 230000000;
			info.signatures = new Signature[] {new Signature(cert)};
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.enabled = true;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
	}

	/** The renderer that Play services would load: hands out the map and records the markers. */
	private void installMapRenderer() throws Exception {
		Class<?> creator = Class.forName("com.google.android.gms.maps.internal.zze");
		Class<?> fragmentDelegate = Class.forName("com.google.android.gms.maps.internal.IMapFragmentDelegate");
		Class<?> mapDelegate = Class.forName("com.google.android.gms.maps.internal.IGoogleMapDelegate");
		Class<?> mapReady = Class.forName("com.google.android.gms.maps.internal.zzap");
		Class<?> markerDelegate = Class.forName("com.google.android.gms.internal.maps.zzt");
		// The map proxy records markers and keeps the click listener; every other call falls
		// through to fake()'s defaults.
		Object googleMap = fake(mapDelegate, (self, m, args) -> {
			switch (m.getName()) {
				case "addMarker":
					return newMarker(markerDelegate, (MarkerOptions) args[0]);
				case "setOnMarkerClickListener":
					markerClickListener = args[0];
					return null;
				default:
					return NONE;
			}
		});
		Object fragment = fake(fragmentDelegate, (self, m, args) -> {
			switch (m.getName()) {
				case "onCreateView":
					// The map view is an empty FrameLayout wrapped the way the library expects.
					return ObjectWrapper.wrap(new FrameLayout(RuntimeEnvironment.getApplication()));
				case "isReady":
					return true;
				case "getMapAsync":
					// The ready callback is posted to the main looper, so it runs on a later
					// looper turn with the map proxy, not inside getMapAsync.
					new Handler(Looper.getMainLooper()).post(() -> {
						try {
							mapReady.getMethod("zza", mapDelegate).invoke(args[0], googleMap);
						} catch (ReflectiveOperationException e) {
							throw new AssertionError(e);
						}
					});
					return null;
				default:
					return NONE;
			}
		});
		// The renderer answers only zzc, with the fragment proxy; everything else gets the
		// defaults.
		Object renderer = fake(creator, (self, m, args) -> "zzc".equals(m.getName()) ? fragment : NONE);
		Field field = Class.forName("com.google.android.gms.maps.internal.zzbz").getDeclaredField("zzcl");
		field.setAccessible(true);
		// A static field, so it stays set for the rest of the test run; the library then uses this
		// renderer instead of loading one.
		field.set(null, renderer);
	}

	private Object newMarker(Class<?> type, MarkerOptions options) {
		Map<String, Object> marker = new ConcurrentHashMap<>();
		// Ids follow the list size: m0, m1, and so on; title and snippet are stored as strings, so
		// a null becomes "null".
		marker.put("id", "m" + markers.size());
		marker.put("options", options);
		marker.put("title", String.valueOf(options.getTitle()));
		marker.put("snippet", String.valueOf(options.getSnippet()));
		Object delegate = fake(type, (self, m, args) -> {
			switch (m.getName()) {
				case "getId":
					return marker.get("id");
				case "getTitle":
					return marker.get("title");
				case "setTitle":
					marker.put("title", String.valueOf(args[0]));
					return null;
				case "getSnippet":
					return marker.get("snippet");
				case "getPosition":
					return options.getPosition();
				case "zzj":
					// Answers both forms of zzj: without arguments the hash of the id, with one
					// argument whether it is this same proxy.
					return args == null ? marker.get("id").hashCode() : (Object) (self == args[0]);
				default:
					return NONE;
			}
		});
		marker.put("delegate", delegate);
		// Added last so a lookup never sees a marker without its delegate; the copy-on-write list
		// lets the test iterate while markers are added.
		markers.add(marker);
		return delegate;
	}

	/** An object of the interface that answers what the special handler leaves: nothing, zero, or another such object. */
	private static Object fake(Class<?> type, InvocationHandler special) {
		// Object's methods are answered here: equals and hashCode by identity, toString and
		// anything else by the interface's simple name.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				switch (m.getName()) {
					case "equals":
						return self == args[0];
					case "hashCode":
						return System.identityHashCode(self);
					default:
						return type.getSimpleName();
				}
			}
			// With no special handler every call takes the default by return type.
			Object answer = special == null ? NONE : special.invoke(self, m, args);
			if (answer != NONE) {
				return answer;
			}
			// Defaults by return type: false, zero, an empty string, a fixed camera position at
			// zoom 15, a new fake for any interface type, so chained calls never get null, and
			// null for void and other classes.
			Class<?> r = m.getReturnType();
			if (r == boolean.class) return false;
			if (r == int.class) return 0;
			if (r == float.class) return 0f;
			if (r == double.class) return 0d;
			if (r == long.class) return 0L;
			if (r == String.class) return "";
			if (r == CameraPosition.class) return new CameraPosition(new LatLng(48.1371, 11.5758), 15f, 0f, 0f);
			return r.isInterface() ? fake(r, null) : null;
		});
	}
}
