package com.caltelin.tabgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.PersonSettingsPreference;
import com.caltelin.tabgame.preferences.PlayerInfoPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.preferences.WSClientQueuePreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;
import com.dorvario.core.DorvarioCoreApplication;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Base of the tests that start the app (TabtourApp from the manifest) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String PLAYER_EMAIL = "player@example.com";
	protected static final String PLAYER_PASSWORD = "secret";

	protected StandInServer server;

	/** The one shared assumption: TabtourApp opens its ObjectBox database at start. */
	@BeforeClass
	public static void objectBoxRunsHere() {
		String arch = System.getProperty("os.arch");
		Assume.assumeTrue("ObjectBox serves its native library for x86-64 only: on " + arch
				+ " the app cannot open its database", "amd64".equals(arch) || "x86_64".equals(arch));
	}

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(18080, 18081);
		// the device is on Wi-Fi: Robolectric's default network is mobile EDGE, on which the offline queue holds uploads back
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Robolectric gives each test a new Application but keeps the app's static state: the websocket, beacon scanner and
	 * timer singletons, the preference holders (with the SharedPreferences of an earlier test), the current activity,
	 * the home screen's first-start check and Glide start anew.
	 */
	@Before
	@After
	public void forgetStaticState() throws Exception {
		WebSocketMaster socket = (WebSocketMaster) field(WebSocketMaster.class, "instance").get(null);
		if (socket != null) {
			socket.disconnect();
			// a retry started when the connection dropped would open it again, against the next test's server
			Object client = field(com.dorvario.websocket.AbstractWebSocketSlave.class, "sender").get(field(WebSocketMaster.class, "chatSlave").get(socket));
			field(com.dorvario.websocket.AbstractSocketClient.class, "webSocket").set(client, null);
		}
		for (Class<?> holder : new Class<?>[] {WebSocketMaster.class, IBeaconManager.class, EventPreference.class,
				EventListPreference.class, PersonPreference.class, PersonSettingsPreference.class, PlayerInfoPreference.class,
				WSClientQueuePreference.class}) {
			field(holder, "instance").set(null, null);
		}
		field(WebSocketMaster.class, "wsChatURI").set(null, null);
		field(SettingsPreference.class, "pref").set(null, null);
		field(com.dorvario.core.preferences.AbstractPreference.class, "pref").set(QuestListPreference.INSTANCE, null);
		field(DorvarioCoreApplication.class, "startedActivities").set(null, 0);
		DorvarioCoreApplication.wasInBackground = false;
		// the preference holders take their context from the current activity first
		DorvarioCoreApplication.currentActivity = null;
		field(MainActivity.class, "firstStartCheckDone").set(null, false);
		ChatSlave.teamname_mapping.clear();
		ChatSlave.teamchat_mapping.clear();
		DorvarioTimerManager.INSTANCE.stopTimer();
		// the offline queue keeps its database: a request left there would reach the next test's server with the old
		// token, and its refusal would log the next test's player out
		com.dorvario.client.RequestClient.INSTANCE.clearQueue();
		// Glide's memory and disk caches, made with an earlier test's Application, would answer its downloads
		com.bumptech.glide.Glide.tearDown();
	}

	private static java.lang.reflect.Field field(Class<?> owner, String name) throws NoSuchFieldException {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Logs the stand-in server's player in over HTTP, as a player who used the app before, and stores the token. */
	protected static void storeLoggedInPlayer() throws Exception {
		String body = "email=" + PLAYER_EMAIL + "&password=" + com.caltelin.tabgame.system.Security.hash(PLAYER_PASSWORD + PLAYER_EMAIL, "SHA-1");
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://localhost:18080/appuser/login/gametype/1/").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		com.google.gson.JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(connection.getInputStream())).getAsJsonObject().getAsJsonObject("data");
		com.caltelin.tabgame.preferences.SettingsPreference.storeToken(data.get("token").getAsString());
		com.caltelin.tabgame.preferences.SettingsPreference.storePlayerID(data.getAsJsonObject("person").get("ID").getAsString());
		com.caltelin.tabgame.preferences.SettingsPreference.setPrivacyPolicyKey();
	}

	/**
	 * A logged-in player without an event starts the app: Splash, Player, the easy event selection, the given event
	 * button, then Player loads the event (check-in, branding, coins, waypoints) until the websocket is online.
	 */
	protected Player mainMenuWithEvent(int eventButton, String eventId) throws Exception {
		Player player = mainMenuLoadingEvent(eventButton);
		waitUntilOnline(eventId);
		return player;
	}

	/** The same start up to the main menu that loads the chosen event. */
	protected Player mainMenuLoadingEvent(int eventButton) throws Exception {
		storeLoggedInPlayer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		EasyEventSelection selection = next(next(splash, Player.class), EasyEventSelection.class);
		selection.findViewById(eventButton).performClick();
		return next(selection, Player.class);
	}

	protected Player mainMenuWithMainEvent() throws Exception {
		return mainMenuWithEvent(R.id.easyEventMain, "1");
	}

	protected void waitUntilOnline(String eventId) {
		waitUntil("the websocket to log in to event " + eventId, () -> server.receivedFrames().stream()
				.anyMatch(f -> "online".equals(f.get("type").getAsString()) && eventId.equals(f.get("event").getAsString())
						&& f.getAsJsonObject("message").get("online").getAsBoolean()));
	}

	/** The welcome dialog's next button reacts to the touch (down and up). */
	protected static void tapNext(View dialog) {
		View next = dialog.findViewById(R.id.welcomeNextBtn);
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		next.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that started another for a result comes back: it gets the result and is resumed. */
	protected static void returnTo(ActivityController<? extends Activity> caller, ShadowActivity.IntentForResult request, Activity finished) {
		caller.pause().stop();
		shadowOf(caller.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		caller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The started activity finished with a result: the activity comes back (restart() starts it too) and receives it. */
	protected static void comeBack(ActivityController<?> to, Intent request, int resultCode, Intent data) {
		to.restart();
		shadowOf(to.get()).receiveResult(request, resultCode, data);
		to.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the welcome dialog's team pages (team name, a participant, a team e-mail), each followed by next. */
	protected static void fillWelcomeTeamPages(View dialog) {
		((TextView) dialog.findViewById(R.id.teamNameEdit)).setText("Die Sieger");
		tapNext(dialog);
		typeInList(dialog, R.id.participantsRecycler, "Anna");
		tapNext(dialog);
		typeInList(dialog, R.id.teamEmailRecycler, "team@example.com");
		tapNext(dialog);
	}

	/** Types into the first row of a welcome page's list. */
	private static void typeInList(View dialog, int recyclerId, String text) {
		RecyclerView recycler = dialog.findViewById(recyclerId);
		waitUntil("the list's first row", () -> {
			recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			recycler.layout(0, 0, 480, 800);
			return recycler.getChildCount() > 0;
		});
		((TextView) recycler.getChildAt(0).findViewById(recyclerId == R.id.participantsRecycler ? R.id.participantName : R.id.welcomeEmail)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and lets the app's worker threads go on) until the condition holds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 1000 * Long.getLong("test.waitSeconds", 180);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the activity starts another one, checks its class and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}
}
