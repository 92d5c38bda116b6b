/*
 * Robolectric tests that drive the app from a logged-in start through its event jobs: loading an
 * event, a refused event, the easy selection, the event list, QR codes, the welcome dialog, the
 * briefing, the offline download and the emergency image. Each test relies on AppTest starting a
 * fresh StandInServer and clearing the app's static state around it. Assertions read both the
 * screens and the server's logs. The helpers below poll Robolectric's queue of started activities
 * and filter the recorded requests and websocket frames by path or type.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.ixtanix.ARActivity;

import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.dorvario.core.utils.UtilStorage;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The event jobs, each from Splash, logged in, against the stand-in server. */
public class EventJobsTest extends AppTest {

	static {
		// Set in a static block so the property holds from class load, before any test's
		// environment is built; it sends log output to standard output.
		System.setProperty("robolectric.logging", "stdout");
	}

	@Test
	public void mainMenuLoadsSelectedEvent() throws Exception {
		// Chooses the main event's button and returns only once the websocket has sent an online
		// frame for event "1".
		Player player = mainMenuWithMainEvent();

		// containsAll ignores order and repeats, so each of the four loads must appear at least
		// once, in any order.
		assertTrue(paths().containsAll(List.of("appevent/checkinevent", "appevent/getbranding",
				"appevent/getcustomspoticons", "appwaypoint/getallwaypoints")));
		File branding = new File(UtilStorage.getPrivateDir() + Constants.PATH_BRANDING);
		assertTrue(new File(branding, "branding_logo.png").isFile());
		assertEquals("branding applied", View.VISIBLE, player.findViewById(R.id.footer_with_icon).getVisibility());
		// The coins arrive after the online frame, so they are polled; list() gives null while the
		// directory does not exist yet, and the wait ends only at exactly two files.
		waitUntil("the custom coins", () -> {
			String[] coins = new File(UtilStorage.getPrivateDir() + Constants.PATH_COINS).list();
			return coins != null && coins.length == 2;
		});
		// The waypoint load must have left 13 entries in the ObjectBox box.
		assertEquals(13, TabtourApp.getWaypointBox().count());
		// The cast unboxes the stored Integer so the int overload of assertEquals compares the
		// numbers.
		assertEquals(1, (int) SettingsPreference.getSelectedEvent());
	}

	@Test
	public void refusedBrandingFileListStillEndsTheCheckIn() throws Exception {
		// Only the next branding request is refused; the check-in must still end with the
		// websocket online for event 1.
		server.refuseNext("appevent/getbranding");
		mainMenuLoadingEvent(R.id.easyEventMain);
		waitUntil("the error", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()));
		// ifPresent clicks nothing if the dialog has closed meanwhile, and the online wait below
		// still decides the test.
		ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst()
				.ifPresent(d -> ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitUntilOnline("1");
	}

	@Test
	public void refusedEventFallsBackToMainEvent() throws Exception {
		Player loaded = mainMenuWithMainEvent();
		// the stored event is one the server does not (any longer) know
		SettingsPreference.storeSelectedEventID(99);
		// Sets the stored event-update time to 0, so the new Player below has to fetch event 99
		// again and meets the refusal.
		EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(loaded, 0);
		// Requests counted before this point are skipped later, so only the refused load and the
		// fallback are examined.
		int before = server.receivedRequests().size();
		Player refused = Robolectric.buildActivity(Player.class).setup().get();
		// The refusal comes back from a network call, so the dialog is polled rather than expected
		// at once.
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(loaded.getString(R.string.demo_login_unauthorized_event),
				((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the event data is cleared and the main event stored; the player confirms it in the event selection
		assertEquals(1, (int) SettingsPreference.getSelectedEvent());
		// After the refusal Player opens the event selection, where the main event is chosen
		// again.
		EasyEventSelection selection = next(refused, EasyEventSelection.class);
		selection.findViewById(R.id.easyEventMain).performClick();
		next(selection, Player.class);
		// Waits for a waypoint load with eventId "1" among the requests that came after the
		// refusal started.
		waitUntil("the main event to load again", () -> server.receivedRequests().stream().skip(before)
				.anyMatch(r -> r.path.equals("appwaypoint/getallwaypoints") && "1".equals(r.params.get("eventId"))));
		List<String> checkIns = server.receivedRequests().stream().skip(before)
				.filter(r -> r.path.equals("appevent/checkinevent")).map(r -> r.params.get("eventId")).collect(Collectors.toList());
		// The first two check-ins after that point must be 99 and then 1; subList fails if there
		// are fewer than two.
		assertEquals(List.of("99", "1"), checkIns.subList(0, 2));
		assertEquals(1, (int) SettingsPreference.getSelectedEvent());
	}

	@Test
	public void easyEventSelectionScanListAndContinue() throws Exception {
		storeLoggedInPlayer();
		SettingsPreference.storeSelectedEventID(2); // the player played the park walk before
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ActivityController<EasyEventSelection> selection = Robolectric.buildActivity(EasyEventSelection.class,
				startedIntent(next(splash, Player.class), EasyEventSelection.class)).setup();
		EasyEventSelection screen = selection.get();
		// With event 2 stored the main event's button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.easyEventMain).getVisibility());

		screen.findViewById(R.id.easyEventScan).performClick();
		// The scan button starts ARActivity for a result, which this request carries back to
		// returnTo.
		ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ARActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The default false makes a missing extra fail the assertion.
		assertTrue(scan.intent.getBooleanExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, false));
		ARActivity scanner = Robolectric.buildActivity(ARActivity.class, scan.intent).setup().get();
		scanner.onBackPressed(); // the licence is refused: nothing is recognised, the player goes back
		assertTrue(scanner.isFinishing());
		// The selection gets the scanner's cancelled result and resumes; no readnewevent request
		// may follow, since nothing was scanned.
		returnTo(selection, scan, scanner);
		assertTrue(paths().stream().noneMatch("appuser/readnewevent"::equals));

		screen.findViewById(R.id.easyEventList).performClick();
		// The list button starts Events with the flag that it came from the easy selection.
		assertTrue(startedIntent(screen, Events.class).getBooleanExtra(Events.KEY_COMING_FROM_EASY_EVENT_SELECTION, false));

		// Continue keeps the stored event 2, so the check-in and the online frame name event 2.
		screen.findViewById(R.id.easyEventContinue).performClick();
		next(screen, Player.class);
		waitUntilOnline("2");
		assertEquals("2", lastRequest("appevent/checkinevent").params.get("eventId"));
	}

	@Test
	public void eventListSwitchesEvent() throws Exception {
		Player player = mainMenuWithMainEvent();
		player.findViewById(R.id.homeMenuEvents).performClick();
		Events events = next(player, Events.class);
		ListView list = events.findViewById(R.id.events_listview);
		// The list must hold exactly the two events before the reload is tried.
		waitUntil("the event list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		events.findViewById(R.id.header_reload).performClick();
		// Equal to 2 means the first load plus exactly one reload.
		waitUntil("the reload", () -> paths().stream().filter("appevent/getplayerevents"::equals).count() == 2);

		// getView builds the second row straight from the adapter, so it can be clicked without a
		// laid-out list.
		list.getAdapter().getView(1, null, list).performClick();
		// Before the switch the old event 1 is left with an online frame whose online flag is
		// false.
		waitUntil("the old event's logout", () -> frames("online").stream().anyMatch(f -> "1".equals(f.get("event").getAsString())
				&& !f.getAsJsonObject("message").get("online").getAsBoolean()));
		next(events, Player.class);
		waitUntilOnline("2");
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
		// The event response now in memory must be the park walk's.
		assertEquals("Stand-in Park Walk", EventPreference.getInstance().getEventResponse().getName());
	}

	@Test
	public void eventQrFromScanner() throws Exception {
		Player player = mainMenuWithMainEvent();
		player.findViewById(R.id.homeMenuEvents).performClick();
		// A controller is kept so the Events screen can be paused, stopped and resumed by hand
		// around the scanner's result.
		ActivityController<Events> events = Robolectric.buildActivity(Events.class, startedIntent(player, Events.class)).setup();
		events.get().findViewById(R.id.header_qr).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(events.get()).getNextStartedActivityForResult();
		assertEquals(ARActivity.class.getName(), scan.intent.getComponent().getClassName());
		// the scanner (behind the SDK's licence check) hands back the code that it read
		events.pause().stop();
		shadowOf(events.get()).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(ARActivity.KEY_QR_SCANNED, "STANDIN-EVENT-2"));
		events.restart().resume();
		next(events.get(), Player.class);
		// The scanned text goes to readnewevent unchanged as the qr parameter.
		assertEquals("STANDIN-EVENT-2", lastRequest("appuser/readnewevent").params.get("qr"));
		waitUntilOnline("2");
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
	}

	@Test
	public void taskQrAsStartData() throws Exception {
		storeLoggedInPlayer();
		// The link reaches Splash as the VIEW intent's data; its trailing segment after /e/ is the
		// 2 that the readnewevent request carries as microevent_id.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/d/qr_301/e/2"));
		Splash splash = Robolectric.buildActivity(Splash.class, link).setup().get();
		next(splash, Player.class);
		waitUntilOnline("2");
		assertEquals("2", lastRequest("appuser/readnewevent").params.get("microevent_id"));
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
	}

	@Test
	public void welcomeDialogSendsTeamData() throws Exception {
		Player player = mainMenuWithMainEvent();
		// The welcome dialog is a fragment added by tag, shown after the event has loaded, so it
		// is polled.
		waitUntil("the welcome dialog", () -> player.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG") != null);
		DialogFragment welcome = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG");
		// The decor view holds the pager and buttons, so findViewById reaches them.
		View dialog = welcome.getDialog().getWindow().getDecorView();
		ViewPager pager = dialog.findViewById(R.id.welcomePager);
		assertEquals(0, pager.getCurrentItem()); // the event info
		// Page 0 is the event info; one tap on next moves to page 1, where the team pages begin.
		tapNext(dialog);
		assertEquals(1, pager.getCurrentItem());
		fillWelcomeTeamPages(dialog);
		// After the last page any of these three counts as closed: the fragment removed, no
		// dialog, or a dialog no longer showing.
		assertTrue(!welcome.isAdded() || welcome.getDialog() == null || !welcome.getDialog().isShowing());

		// The team data is sent in the background, so all three paths are awaited before the
		// parameters are read.
		waitUntil("the team data to reach the server", () -> paths().containsAll(
				List.of("appuser/setteamname", "appuser/createparticipants", "appuser/setteammail")));
		assertEquals("Die Sieger", lastRequest("appuser/setteamname").params.get("teamname"));
		assertEquals("Anna", lastRequest("appuser/createparticipants").params.get("name"));
		// startsWith allows the sent value to carry more after the typed address.
		assertTrue(lastRequest("appuser/setteammail").params.get("email").startsWith("team@example.com"));
	}

	@Test
	public void briefingShowsTeamAndSynchronises() throws Exception {
		Player player = mainMenuWithMainEvent();
		player.findViewById(R.id.buttonInfo).performClick();
		// BriefingScreen is started from the application context, so the application's queue is
		// searched, not the player's.
		BriefingScreen briefing = Robolectric.buildActivity(BriefingScreen.class, startedByApp(BriefingScreen.class)).setup().get();
		TextView points = briefing.findViewById(R.id.briefing_team_punkte);
		TextView place = briefing.findViewById(R.id.briefing_team_platz);
		// The team info loads after the screen opens, so rank 3 is awaited before points, team and
		// event names are checked.
		waitUntil("the team info", () -> "3".equals(place.getText().toString()));
		assertEquals("0", points.getText().toString());
		assertEquals("Tester", ((TextView) briefing.findViewById(R.id.briefing_team_name)).getText().toString());
		assertEquals("Stand-in City Tour", ((TextView) briefing.findViewById(R.id.briefing_event_name)).getText().toString());

		// A long click on the title opens the synchronise dialog, checked by its message text.
		briefing.findViewById(R.id.briefing_title).performLongClick();
		waitUntil("the synchronise dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(briefing.getString(R.string.briefing_synchronize_all), message.getText().toString());
	}

	@Test
	public void packAndGoDownloadsOfflineData() throws Exception {
		Player player = mainMenuWithMainEvent();
		assertEquals(View.VISIBLE, player.findViewById(R.id.homeMenuPackAndGo).getVisibility());
		player.findViewById(R.id.homeMenuPackAndGo).performClick();
		// the player leaves the app once the download's progress shows, before the download has started
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time so the loop stops at the first task that shows
		// the progress, before the later tasks run; when the looper is idle it sleeps so worker
		// threads can post more work.
		for (long end = System.currentTimeMillis() + 60_000; !progressShows(); ) {
			assertTrue("timed out waiting for the download's progress", System.currentTimeMillis() < end);
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		// Pausing and stopping through Instrumentation is how the player leaving the app is played
		// here.
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(player);
		instrumentation.callActivityOnStop(player);
		File image = new File(UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL, "townhall.png");
		// The unzip must finish while Player is stopped; the image file shows it has.
		waitUntil("the offline zip to be unzipped", image::isFile);
		// Back in the foreground the progress fragment has to go away by itself.
		instrumentation.callActivityOnRestart(player);
		instrumentation.callActivityOnStart(player);
		instrumentation.callActivityOnResume(player);
		waitUntil("the progress to close", () -> player.getSupportFragmentManager().findFragmentByTag("PROGRESS_FRAGMENT") == null);
		assertTrue(paths().containsAll(List.of("appuser/getplayerinfo", "appuser/getplayer", "appevent/getofflinedata")));
	}

	@Test
	public void emergencyImageFromMenu() throws Exception {
		Player player = mainMenuWithMainEvent();
		player.findViewById(R.id.homeMenuEmergency).performClick();
		// The intent must carry the one file name and the picture URL built from the server's port
		// 18080.
		Intent intent = startedIntent(player, ImageScreen.class);
		assertEquals(List.of("emergency.png"), intent.getStringArrayListExtra("PARAM_FILEPATHS"));
		assertEquals("http://localhost:18080" + Constants.PATH_PICTURES, intent.getStringExtra("PARAM_BASE_URL"));
		// Building the screen is what starts the download that the server then records.
		Robolectric.buildActivity(ImageScreen.class, intent).setup();
		waitUntil("the emergency image's download", () -> server.downloads().stream()
				.anyMatch(path -> path.endsWith(Constants.PATH_PICTURES + "emergency.png")));
	}

	// ---------------------------------------------------------------- helpers

	private static boolean progressShows() {
		// A showing dialog counts as the progress only if it contains the client library's
		// progressRecycler.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& d.findViewById(com.dorvario.client.R.id.progressRecycler) != null);
	}

	/** Waits until the activity starts the given one and answers the intent. */
	static Intent startedIntent(Activity from, Class<? extends Activity> expected) {
		// Unlike next(), this drains the whole queue, keeps the last matching intent and returns
		// it without building the activity; other started intents are dropped on the way.
		Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** An activity started from the application context (not from an activity). */
	static Intent startedByApp(Class<? extends Activity> expected) {
		// The same search on the application's queue, for activities started without an activity
		// as context.
		Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
				}
			}
			return started[0] != null;
		});
		return started[0];
	}
	/**
	 * Gives the latest request to the path and fails with the path in the message if there is
	 * none.
	 */
	private StandInServer.Request lastRequest(String path) {
		List<StandInServer.Request> matching = server.receivedRequests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
		assertTrue("no request " + path, !matching.isEmpty());
		return matching.get(matching.size() - 1);
	}

	/**
	 * Keeps the received frames whose type field equals the given type.
	 */
	private List<JsonObject> frames(String type) {
		return server.receivedFrames().stream().filter(f -> type.equals(f.get("type").getAsString())).collect(Collectors.toList());
	}

	/**
	 * One entry per recorded request, so a path appears as often as it was requested.
	 */
	private List<String> paths() {
		return server.receivedRequests().stream().map(r -> r.path).collect(Collectors.toList());
	}
}
