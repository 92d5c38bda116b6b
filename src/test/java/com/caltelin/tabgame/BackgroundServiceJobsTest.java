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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.UseCase;
import com.dorvario.client.RequestClient;
import com.dorvario.client.queue.OfflineQueue;
import com.dorvario.connectivity.NetworkStateReceiver;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Background jobs: the location service, the offline request queue and the timers. */
public class BackgroundServiceJobsTest extends AppTest {

	@Test
	public void locationServiceSendsGoodPositionsWithBattery() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without the location permission no positions would reach the service.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// The battery state is sent as a sticky broadcast, so it can still be read after it was
		// sent. Level 57 of scale 100 is expected as "bat" 57.
		app.sendStickyBroadcast(battery);
		// what Android does for the activity's bindService: the service is created and hands out its binder
		ServiceController<DorvarioService> service = Robolectric.buildService(DorvarioService.class).create();
		Intent bind = new Intent(app, DorvarioService.class);
		// The bind must be wired before the activity starts, or its bindService finds no service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DorvarioService.class), service.get().onBind(bind));

		Player home = mainMenuWithMainEvent();
		boolean started = false;
		// This drains every started service; only one of them needs to be DorvarioService.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
			started |= DorvarioService.class.getName().equals(s.getComponent().getClassName());
		}
		assertTrue("the activity starts the location service", started);

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(location(48.1371, 11.5758, 10f));
		// The fix with 120 m accuracy is expected not to be sent. Only the 10 m and 25 m fixes
		// appear, as positions 0 and 1.
		shadowOf(locations).simulateLocation(location(48.2000, 11.6000, 120f));
		shadowOf(locations).simulateLocation(location(48.1385, 11.5767, 25f));
		// Waits for exactly two: a third position frame would stop this from ever matching.
		waitUntil("two positions", () -> frames("position").size() == 2);
		List<JsonObject> positions = frames("position");
		assertEquals(48.1371, positions.get(0).get("lat").getAsDouble(), 1e-6);
		assertEquals(57, positions.get(0).get("bat").getAsInt());
		assertEquals(48.1385, positions.get(1).get("lat").getAsDouble(), 1e-6);
		assertFalse(home.isFinishing());
	}

	/**
	 * Lazy requests (the welcome dialog's team data) made without network wait in the offline queue; when the network
	 * is back the queue sends them, and drops the one that the server refuses instead of sending it again.
	 */
	@Test
	public void offlineQueueSendsLazyRequestsWhenOnlineAndDropsARefusedOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This must happen before the network is switched off, or the queue never hears the
		// broadcasts below.
		offlineQueueListensTo(app);
		Player player = mainMenuWithMainEvent();
		waitUntil("the welcome dialog", () -> player.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG") != null);
		View dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG")).getDialog().getWindow().getDecorView();

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network means offline. The broadcast tells the listening receivers.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The first tap leaves the page before the team pages.
		tapNext(dialog);
		fillWelcomeTeamPages(dialog);
		List<UseCase> teamData = List.of(UseCase.SET_TEAM_NAME, UseCase.SET_TEAM_PARTICIPANT, UseCase.SET_TEAM_EMAIL);
		List<String> paths = List.of("appuser/setteamname", "appuser/createparticipants", "appuser/setteammail");
		waitUntil("the team data in the queue", () -> teamData.stream().allMatch(u -> RequestClient.INSTANCE.queueContains(u)));
		// This gives the queue's thread time to send, so a count of 0 means it held the requests
		// back.
		Thread.sleep(1000); // the queue's thread would have sent by now
		assertTrue("nothing is sent without network", paths.stream().allMatch(p -> count(p) == 0));

		// The refused request must still be sent only once, not retried.
		server.refuseNext("appuser/setteamname");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the queue to send the team data", () -> teamData.stream().noneMatch(u -> RequestClient.INSTANCE.queueContains(u)));
		for (String path : paths) {
			assertEquals(path + " is sent once, the refused one too", 1, count(path));
		}
	}

	/**
	 * Event 2 lasts countdown_time (10 minutes) from the team's check-in: when the app's timer reaches that time the
	 * event has ended and the main menu shows (and notes) its finish text.
	 */
	@Test
	public void flexibleCountdownEndsTheEvent() throws Exception {
		// With event 2 already stored, the selection offers the continue button for it.
		SettingsPreference.storeSelectedEventID(2);
		Player player = mainMenuWithEvent(R.id.easyEventContinue, "2");
		EventPreference event = EventPreference.getInstance();
		assertFalse(event.eventEnded(player));
		assertFalse(event.hasFinishTextDisplayed(player));

		// One second past the 10-minute countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(1));
		waitUntil("the timer to show the finish text", () -> event.hasFinishTextDisplayed(player));
		assertTrue(event.eventEnded(player));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * RequestClient's offline queue lives as long as the JVM and listens to the network of the Application of the test
	 * that made it (TabtourApp.onCreate); in a later test it listens to this test's Application, as OfflineQueue does.
	 */
	private static void offlineQueueListensTo(Application app) throws Exception {
		// A receiver for this Application means the queue already listens here.
		if (!shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
			// The queue sits in a kotlin.Lazy in this static field; getValue() creates the queue
			// if it was not made yet.
			java.lang.reflect.Field queue = RequestClient.class.getDeclaredField("offlineQueue$delegate");
			queue.setAccessible(true);
			NetworkStateReceiver.init(app, (OfflineQueue) ((kotlin.Lazy<?>) queue.get(null)).getValue());
		}
	}

	private long count(String path) {
		return server.receivedRequests().stream().filter(r -> r.path.equals(path)).count();
	}

	private List<JsonObject> frames(String type) {
		return server.receivedFrames().stream().filter(f -> type.equals(f.get("type").getAsString()))
				.map(f -> f.getAsJsonObject("message")).collect(Collectors.toList());
	}

	private static Location location(double lat, double lng, float accuracy) {
		// the location client asks for an update at most every 5 s
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		// Both clocks are set so the fix counts as current.
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
