package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.listadapter.QuestListItemAdapter;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.caltelin.tabgame.views.fragments.WaypointInfoDialog;
import com.caltelin.tabgame.camera.TakePictureWithDefaultApp;
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.TakeGalleryPhotoController;
import com.caltelin.tabgame.camera.TakeVideoWithDefaultApp;
import com.dorvario.camera.OpenCamera;
import com.dorvario.camera.Submit;
import com.dorvario.ixtanix.ARActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The task jobs, each from Splash with event 1 loaded from the stand-in server. */
public class TaskJobsTest extends AppTest {

	static {
		// Set once when the class loads, this routes Robolectric's log output to standard out.
		System.setProperty("robolectric.logging", "stdout");
	}

	/**
	 * Set by loadEvent and later used for its package manager and the iBeacon manager.
	 */
	private Application app;
	/**
	 * The shadowed location manager that moveTo feeds positions into; it is null until loadEvent
	 * has run.
	 */
	private LocationManager locations;
	/**
	 * The task list's controller from openList; openTask, openedTask, closeTask and scanFromList
	 * all depend on it.
	 */
	private ActivityController<QuestList> listCtl;
	/**
	 * Controller of the open task view, replaced by each openedTask and torn down by closeTask.
	 */
	private ActivityController<Quest> questCtl;

	@Test
	public void taskListSortsReloadsAndOpensTask() throws Exception {
		QuestList list = openList(loadEvent());
		// The list starts with 11 rows, fewer than the 13 waypoints loadEvent waits for in the
		// store.
		assertEquals(11, adapter(list).getItemCount());

		list.findViewById(R.id.questlist_header_name).performClick();
		List<String> byName = titles(list);
		List<String> sorted = new ArrayList<>(byName);
		Collections.sort(sorted);
		// The first click may sort either way, so the expected list is flipped when ascending does
		// not match; either direction passes.
		if (!sorted.equals(byName)) Collections.reverse(sorted);
		assertEquals("sorted by name", sorted, byName);
		list.findViewById(R.id.questlist_header_name).performClick();
		List<String> reversed = new ArrayList<>(byName);
		Collections.reverse(reversed);
		// A second click on the same header must reverse the previous order exactly.
		assertEquals("a second click turns the order", reversed, titles(list));

		list.findViewById(R.id.questlist_header_points).performClick();
		List<Integer> points = adapter(list).getWaypointList().stream().map(WaypointDB::getPoints).collect(Collectors.toList());
		List<Integer> pointsSorted = new ArrayList<>(points);
		Collections.sort(pointsSorted);
		if (!pointsSorted.equals(points)) Collections.reverse(pointsSorted);
		assertEquals("sorted by points", pointsSorted, points);
		// The other headers are checked only for keeping all 11 rows, not for the order they give.
		for (int header : new int[]{R.id.questlist_header_number, R.id.questlist_header_type, R.id.questlist_header_distance}) {
			list.findViewById(header).performClick();
			assertEquals(11, adapter(list).getItemCount());
		}
		list.findViewById(R.id.questlist_header_number).performClick();

		// The count is taken before the reload so the wait expects exactly one more
		// getallwaypoints request.
		long loads = count("appwaypoint/getallwaypoints");
		list.findViewById(R.id.header_reload).performClick();
		waitUntil("the reload", () -> count("appwaypoint/getallwaypoints") == loads + 1);

		Quest quest = openTask(101);
		assertEquals("Door colour (Quest station 101)", ((TextView) quest.findViewById(R.id.questTitle)).getText().toString());
		assertEquals("10", ((TextView) quest.findViewById(R.id.questPoints)).getText().toString());
	}

	@Test
	public void checkInByGpsAndSolveTextQuest() throws Exception {
		openList(loadEvent());
		Quest quest = openTask(101);

		// A position far from task 101, so the tap is refused with the too-far alert instead of a
		// check-in request.
		moveTo(48.2000, 11.6000);
		taskButton(quest).performClick();
		assertEquals(String.format(quest.getString(R.string.quest_too_far), 50), alertMessage());
		dismissAlert();

		// The task's own position, so this tap checks in.
		moveTo(48.13712, 11.57581);
		// Taken before the tap, so reloaded can tell the waypoints stored after the check-in from
		// the old ones.
		long newest = newestStored();
		taskButton(quest).performClick();
		waitUntil("the lazy check-in request", () -> count("appwaypoint/checkin") == 1);
		assertEquals("101", last("appwaypoint/checkin").params.get("waypointID"));
		assertTrue(reloaded(101, newest).getCheckInTimeStamp() > 0);

		newest = newestStored();
		answer(quest, "blue");
		// A wrong answer leaves two tries, shown as the plural string for 2.
		assertEquals(quest.getResources().getQuantityString(R.plurals.tries_left, 2, 2), alertMessage());
		waitUntil("the lazy solve request", () -> count("appwaypoint/solve") == 1);
		dismissAlert();
		reloaded(101, newest);

		answer(quest, "Red");
		waitUntil("the second solve request", () -> count("appwaypoint/solve") == 2);
		// The correct answer shows a framework AlertDialog whose title, not its message, is
		// compared.
		waitUntil("the right answer's dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(quest.getString(R.string.solve_correct_solution),
				String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		assertEquals(WaypointStatus.geloest, stored(101).getStatus());
		assertEquals(quest.getString(R.string.quest_solved), taskButton(quest).getText().toString());
	}

	@Test
	public void checkInWithoutGpsByQrArAndPassword() throws Exception {
		openList(loadEvent());
		// Task 102 checks in on a plain tap, with no position or scan needed.
		taskButton(openTask(102)).performClick();
		waitUntil("the check-in without GPS", () -> checkedIn("102"));
		closeTask();

		taskButton(openTask(103)).performClick();
		// The QR check-in goes through ARActivity, whose result carries the scanned text under
		// KEY_QR_SCANNED.
		Intent qrScan = leaveFor(questCtl, ARActivity.class);
		comeBack(questCtl, qrScan, Activity.RESULT_OK, new Intent().putExtra("KEY_QR_SCANNED", "qr_103"));
		waitUntil("the QR check-in", () -> checkedIn("103"));
		closeTask();

		taskButton(openTask(105)).performClick();
		Intent arScan = leaveFor(questCtl, ARActivity.class);
		// The AR check-in result carries the recognised id under KEY_REMOTE_ID instead.
		comeBack(questCtl, arScan, Activity.RESULT_OK, new Intent().putExtra("KEY_REMOTE_ID", "ar-105"));
		waitUntil("the AR check-in", () -> checkedIn("105"));
		closeTask();

		Quest quest = openTask(106);
		taskButton(quest).performClick();
		assertEquals(quest.getString(R.string.password_enter), alertMessage());
		// A wrong password shows the wrong-password alert and sends no check-in, as the total of 4
		// at the end (102, 103, 105, 106) confirms.
		typeAndConfirm("wrong");
		assertEquals(quest.getString(R.string.password_wrong), alertMessage());
		typeAndConfirm("TabTour");
		waitUntil("the password check-in", () -> checkedIn("106"));
		assertEquals(4, count("appwaypoint/checkin"));
	}

	@Test
	public void checkInByIBeacon() throws Exception {
		// The BLE feature and an enabled adapter are set before the event loads, so the app can
		// start its LE scan.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		openList(loadEvent());
		Quest quest = openTask(104);
		taskButton(quest).performClick();
		// With no beacon seen yet, the check-in is refused with the too-far message formatted with
		// 3.
		assertEquals(String.format(quest.getString(R.string.quest_too_far), 3), alertMessage());
		dismissAlert();

		// the event's beacon advertises itself: Apple's iBeacon prefix, proximity UUID, major 1, minor 4, tx power -59 dBm
		UUID uuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
		// Nine header bytes, the 16 UUID bytes, two shorts and one byte fill the 30 bytes exactly.
		byte[] advert = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21})
				.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
				.putShort((short) 1).putShort((short) 4).put((byte) -59).array();
		BluetoothDevice beacon = bluetooth.getRemoteDevice("C0:FF:EE:00:00:04");
		// Scan results can only be delivered once the app has registered an LE scan callback.
		waitUntil("the beacon scan", () -> !shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
		// Iterating over a copy keeps the loop valid if a callback unregisters itself while it
		// runs.
		new ArrayList<>(shadowOf(bluetooth).getLeScanCallbacks()).forEach(scan -> scan.onLeScan(beacon, -59, advert));
		// A received signal equal to the advertised tx power must give a distance of about 1 m
		// (1.01 within 0.01).
		assertEquals(1.01, IBeaconManager.getInstance(app).getDistanceToBluLoc(stored(104)), 0.01);

		taskButton(quest).performClick();
		waitUntil("the iBeacon check-in", () -> checkedIn("104"));
		// the event update loop may be reloading the waypoints meanwhile
		waitUntil("the stored check-in", () -> QuestListPreference.INSTANCE.getWaypoint(104) != null
				&& QuestListPreference.INSTANCE.getWaypoint(104).getCheckInTimeStamp() > 0);
	}

	@Test
	public void headerButtonsFindAndOpenWaypoint() throws Exception {
		QuestList list = openList(loadEvent());
		// A waypoint's code scanned from the list header opens its task and marks that waypoint's
		// QR check-in as done.
		scanFromList("wp_103");
		assertEquals(103, openedTask().getIntent().getIntExtra(Quest.PARAM_IN_WAYPOINT_ID, 0));
		assertTrue(stored(103).isQrCheckInDone());
		closeTask();

		list.findViewById(R.id.header_pw).performClick();
		// The password entered in the header dialog opens task 106 directly.
		typeAndConfirm("tabtour");
		assertEquals(106, openedTask().getIntent().getIntExtra(Quest.PARAM_IN_WAYPOINT_ID, 0));
		closeTask();

		list.findViewById(R.id.header_ar).performClick();
		// The header AR button goes through ScanAR, which starts ARActivity itself. The camera's
		// result goes to ScanAR, and ScanAR's own result then goes back to the list.
		Intent scanAr = leaveFor(listCtl, ScanAR.class);
		ActivityController<ScanAR> arScanner = Robolectric.buildActivity(ScanAR.class, scanAr).setup();
		Intent arCamera = leaveFor(arScanner, ARActivity.class);
		comeBack(arScanner, arCamera, Activity.RESULT_OK, new Intent().putExtra("KEY_REMOTE_ID", "ar-105"));
		comeBack(listCtl, scanAr, shadowOf(arScanner.get()).getResultCode(), shadowOf(arScanner.get()).getResultIntent());
		assertEquals(105, openedTask().getIntent().getIntExtra(Quest.PARAM_IN_WAYPOINT_ID, 0));
	}

	@Test
	public void solveMultipleChoiceVotingOpenChoiceAndAr() throws Exception {
		openList(loadEvent());
		Quest quest = openTask(102);
		// checkIn waits for the server request, the button's new label and the reload before a
		// choice is made.
		checkIn(quest, "102");
		choose(quest, "1815");
		// A wrong choice leaves a single try.
		assertEquals(quest.getResources().getQuantityString(R.plurals.tries_left, 1, 1), alertMessage());
		dismissAlert();
		choose(quest, "1848");
		// The second wrong choice uses up the last try: the alert names the correct answer, 1871,
		// and the task is stored as versemmelt.
		assertTrue(alertMessage().startsWith(quest.getString(R.string.correct_was)));
		assertTrue(alertMessage().endsWith("1871"));
		assertEquals(WaypointStatus.versemmelt, stored(102).getStatus());
		// Both answers reach the server, and the last one carries 1848 in input_json.
		waitUntil("both answers at the server", () -> count("appwaypoint/solve") == 2);
		assertTrue(last("appwaypoint/solve").params.get("input_json").contains("1848"));
		dismissAlert();
		closeTask();

		moveTo(48.13418, 11.57001);
		quest = openTask(107);
		checkIn(quest, "107");
		choose(quest, "Tram");
		waitUntil("the open choice answer", () -> count("appwaypoint/solve") == 3);
		assertEquals(WaypointStatus.geloest, stored(107).getStatus());
		closeTask();

		quest = openTask(108);
		// Before the check-in, the voting task's button already shows the voting label.
		assertEquals(quest.getString(R.string.quest_aktiv_voting), taskButton(quest).getText().toString());
		checkIn(quest, "108");
		taskButton(quest).performClick();
		Dialog voting = solutionDialog(quest).getDialog();
		// The rating rows exist only after the RecyclerView has been measured and laid out.
		RecyclerView stars = layOut(voting.findViewById(R.id.solution_list));
		((android.widget.RatingBar) stars.getChildAt(0).findViewById(R.id.row_rating_bar)).setRating(4f);
		positive(voting);
		waitUntil("the vote", () -> count("appwaypoint/solve") == 4);
		assertEquals("108", last("appwaypoint/solve").params.get("waypointID"));
		closeTask();

		moveTo(48.13251, 11.56668);
		quest = openTask(109);
		checkIn(quest, "109");
		taskButton(quest).performClick();
		// The AR solution uses the same ScanAR-to-ARActivity chain as the header's AR check-in,
		// here started from the task view.
		Intent scanAr = leaveFor(questCtl, ScanAR.class);
		ActivityController<ScanAR> arScanner = Robolectric.buildActivity(ScanAR.class, scanAr).setup();
		Intent arCamera = leaveFor(arScanner, ARActivity.class);
		comeBack(arScanner, arCamera, Activity.RESULT_OK, new Intent().putExtra("KEY_REMOTE_ID", "ar-sol-109"));
		comeBack(questCtl, scanAr, shadowOf(arScanner.get()).getResultCode(), shadowOf(arScanner.get()).getResultIntent());
		waitUntil("the AR solution", () -> count("appwaypoint/solve") == 5);
		assertEquals("ar-sol-109", last("appwaypoint/solve").params.get("solution"));
		assertEquals(WaypointStatus.geloest, stored(109).getStatus());
	}

	@Test
	public void solvePhotoQuestThroughCameraApp() throws Exception {
		// Camera and storage permissions are granted up front, so no permission request interrupts
		// the capture chain.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		openList(loadEvent());
		Quest quest = openTask(103);
		String checkInLabel = taskButton(quest).getText().toString();
		long newest = newestStored();
		taskButton(quest).performClick();
		Intent qrScan = leaveFor(questCtl, ARActivity.class);
		comeBack(questCtl, qrScan, Activity.RESULT_OK, new Intent().putExtra("KEY_QR_SCANNED", "qr_103"));
		waitUntil("the QR check-in", () -> checkedIn("103"));
		// The label change shows the task view has refreshed after the check-in, before the photo
		// step starts.
		waitUntil("the task", () -> !taskButton(quest).getText().toString().equals(checkInLabel));
		reloaded(103, newest);

		shootWithCameraApp(quest, TakePhoto.class, TakePictureWithDefaultApp.class);

		waitUntil("the photo solution", () -> count("appwaypoint/solve") == 1);
		// The solution names the photo file, whose name contains _wp_103_.
		assertTrue(last("appwaypoint/solve").params.get("solution").contains("_wp_103_"));
		waitUntil("the queued upload", () -> count("appfileupload/upload") == 1);
		// isSolutionImage 1 marks the task's solution photo, unlike the gallery upload below,
		// which sends 0.
		assertEquals("1", last("appfileupload/upload").params.get("isSolutionImage"));
		assertEquals(WaypointStatus.geloest, stored(103).getStatus());
	}

	/** The legacy gallery photo, which this flavour's menu leaves out (PixLib gallery), from its controller. */
	@Test
	public void legacyGalleryPhotoUploaded() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Player player = loadEvent();
		// The controller runs on the Player, so the TakePhoto it starts is taken from the Player's
		// started intents.
		new TakeGalleryPhotoController(player).execute();
		Intent take = started(player, TakePhoto.class);
		ActivityController<TakePhoto> taken = shootWithCameraApp(take, TakePhoto.class, TakePictureWithDefaultApp.class);
		// The Player receives TakePhoto's result as the answer to the intent that started it.
		shadowOf(player).receiveResult(take, shadowOf(taken.get()).getResultCode(), shadowOf(taken.get()).getResultIntent());
		waitUntil("the queued gallery upload", () -> count("appfileupload/upload") == 1);
		assertEquals("0", last("appfileupload/upload").params.get("isSolutionImage"));
	}

	@Test
	public void solveVideoQuestThroughCameraApp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		openList(loadEvent());
		Quest quest = openTask(106);
		String checkInLabel = taskButton(quest).getText().toString();
		long newest = newestStored();
		taskButton(quest).performClick();
		assertEquals(quest.getString(R.string.password_enter), alertMessage());
		typeAndConfirm("tabtour");
		waitUntil("the password check-in", () -> checkedIn("106"));
		waitUntil("the task", () -> !taskButton(quest).getText().toString().equals(checkInLabel));
		reloaded(106, newest);

		shootWithCameraApp(quest, TakeVideo.class, TakeVideoWithDefaultApp.class);

		waitUntil("the video solution", () -> count("appwaypoint/solve") == 1);
		// The solution file name carries the waypoint id and ends in .mp4.
		assertTrue(last("appwaypoint/solve").params.get("solution").matches(".*_wp_106_.*\\.mp4"));
		waitUntil("the queued video upload", () -> count("appfileupload/uploadvideo") == 1);
		// The video upload names the waypoint in waypointId.
		assertEquals("106", last("appfileupload/uploadvideo").params.get("waypointId"));
		assertEquals(WaypointStatus.geloest, stored(106).getStatus());
	}

	@Test
	public void passInfoWaypoint() throws Exception {
		openList(loadEvent());
		// The position of info waypoint 111, so its button passes the waypoint instead of asking
		// for a check-in.
		moveTo(48.13084, 11.56334);
		Quest quest = openTask(111);
		taskButton(quest).performClick();
		waitUntil("the pass request", () -> count("appwaypoint/solve") == 1);
		assertEquals("111", last("appwaypoint/solve").params.get("waypointID"));
		assertEquals(WaypointStatus.geloest, stored(111).getStatus());
		assertEquals(quest.getString(R.string.quest_passed), taskButton(quest).getText().toString());

		// the event's group action shows the bonus group 10 s after the pass: its timer runs out
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		waitUntil("the bonus group shown by the action's timer", () -> QuestListPreference.INSTANCE.getWaypointListCount() == 12);
	}

	@Test
	public void autoCheckInAtHiddenWaypoint() throws Exception {
		Player player = loadEvent();
		long newest = newestStored();
		// A position at hidden waypoint 113: the pass is sent without any task being opened.
		moveTo(48.12500, 11.55000);
		waitUntil("the automatic pass", () -> count("appwaypoint/solve") > 0);
		assertEquals("113", last("appwaypoint/solve").params.get("waypointID"));
		assertEquals(player.getString(R.string.waypoint_passed), alertMessage());
		assertEquals(WaypointStatus.geloest, reloaded(113, newest).getStatus());

		// once passed, its code scanned from the task list shows the waypoint's info text
		dismissAlert();
		QuestList list = openList(player);
		scanFromList("qr_113");
		// The info dialog is found on the list's fragment manager by its tag.
		waitUntil("the waypoint's info dialog",
				() -> list.getSupportFragmentManager().findFragmentByTag("WAYPOINT_INFO_DIALOG") instanceof WaypointInfoDialog);
	}

	@Test
	public void taskExtrasReadAloudAndNextPrevious() throws Exception {
		openList(loadEvent());
		Quest quest = openTask(101);
		quest.findViewById(R.id.questNextTask).performClick();
		assertEquals("Year (Quest station 102)", ((TextView) quest.findViewById(R.id.questTitle)).getText().toString());
		quest.findViewById(R.id.questPreviousTask).performClick();
		assertEquals("Door colour (Quest station 101)", ((TextView) quest.findViewById(R.id.questTitle)).getText().toString());

		// its description image, shown in the task's gallery, opens full screen
		RecyclerView gallery = layOut((RecyclerView) quest.getSupportFragmentManager().findFragmentByTag("QUEST_GALLERY_FRAGMENT").getView());
		gallery.getChildAt(0).findViewById(R.id.quest_item_image).performClick();
		Intent fullScreen = started(quest, ImageScreen.class);
		assertEquals(List.of("townhall.png"), fullScreen.getStringArrayListExtra("PARAM_FILEPATHS"));
		ImageScreen screen = Robolectric.buildActivity(ImageScreen.class, fullScreen).setup().get();
		assertEquals(1, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.imagePager)).getAdapter().getCount());
		// The image counts as fetched once a server download path ends with its file name.
		waitUntil("the image's download", () -> server.downloads().stream().anyMatch(path -> path.endsWith("/townhall.png")));

		// a speech engine on the device, speaking the app's language; it reports ready once the app starts it
		ResolveInfo engine = new ResolveInfo();
		engine.serviceInfo = new ServiceInfo();
		engine.serviceInfo.packageName = "com.example.speech";
		engine.serviceInfo.name = "com.example.speech.Engine";
		engine.serviceInfo.applicationInfo = new ApplicationInfo();
		// Registering a ResolveInfo for the TTS service intent makes this engine show up as
		// installed.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
		// The app's selected language is marked as available, so the engine reports it as
		// supported.
		ShadowTextToSpeech.addLanguageAvailability(new java.util.Locale(SettingsPreference.getSelectedLanguage()));
		quest.findViewById(R.id.questTtsButton).performClick();
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// onInit is called by hand with SUCCESS, which is what lets the app go on to speak.
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		waitUntil("the text read aloud", () -> !shadowOf(speech).getSpokenTextList().isEmpty());
		assertTrue(String.join(" ", shadowOf(speech).getSpokenTextList()).contains("town hall"));
	}

	@Test
	public void solvingUnlocksGroupWhoseTaskHasATimeLimit() throws Exception {
		QuestList list = openList(loadEvent());
		assertEquals(11, adapter(list).getItemCount());
		moveTo(48.13712, 11.57581);
		Quest quest = openTask(101);
		checkIn(quest, "101");
		// The answer is sent, and solving task 101 is what unlocks the bonus group below.
		answer(quest, "rot");
		waitUntil("the solve request", () -> count("appwaypoint/solve") == 1);
		closeTask();
		// The group action adds the bonus task, taking the list from 11 to 12 rows.
		waitUntil("the bonus task unlocked by the group action", () -> adapter(list).getItemCount() == 12);
		assertTrue(titles(list).contains("River"));

		// its answer time limit (3 s) runs from the check-in; when the time is up the answer given so far is sent
		quest = openTask(112);
		// The tap checks in task 112 and starts its time limit. No answer is typed, so the one
		// sent at the timeout fails and versemmelt is stored.
		taskButton(quest).performClick();
		waitUntil("the check-in", () -> checkedIn("112"));
		waitUntil("the answer sent when the time is up", () -> count("appwaypoint/solve") == 2);
		assertEquals("112", last("appwaypoint/solve").params.get("waypointID"));
		assertEquals(WaypointStatus.versemmelt, stored(112).getStatus());
	}

	// ---------------------------------------------------------------- helpers

	/** The location service the activities bind to (with location permission), then Splash → Player with the main event 1. */
	private Player loadEvent() throws Exception {
		// The application is kept in the field for later package manager and iBeacon calls.
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A real DorvarioService is created, and its binder is registered for the bind intent, so
		// activities binding to it reach this instance.
		DorvarioService service = Robolectric.buildService(DorvarioService.class).create().get();
		Intent bind = new Intent(app, DorvarioService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, DorvarioService.class), service.onBind(bind));
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so that positions simulated in moveTo reach the listeners.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Player player = mainMenuWithMainEvent();
		// Thirteen waypoints in the box mean event 1 has finished loading.
		waitUntil("event 1 with its waypoints", () -> TabtourApp.getWaypointBox().count() == 13);
		return player;
	}

	private QuestList openList(Player player) {
		// The list is built from the intent the menu button started, and its controller is kept in
		// listCtl.
		player.findViewById(R.id.buttonQuestList).performClick();
		Intent intent = started(player, QuestList.class);
		listCtl = Robolectric.buildActivity(QuestList.class, intent).setup();
		QuestList list = listCtl.get();
		waitUntil("the task list", () -> adapter(list).getItemCount() > 0);
		return list;
	}

	/** Clicks the task's row in the list and starts the task view. */
	private Quest openTask(int waypointId) {
		QuestList list = listCtl.get();
		// The loop keeps the last row with the id. An absent id leaves -1, and the view holder
		// lookup below then returns null.
		int position = -1;
		for (int i = 0; i < adapter(list).getItemCount(); i++) {
			if (adapter(list).getWaypointList().get(i).getWaypointId() == waypointId) position = i;
		}
		// The recycler is laid out first so the row at that position has a view holder to click.
		RecyclerView recycler = layOut(list.findViewById(R.id.questlist_list));
		recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
		return openedTask();
	}

	/** The task view the list started. */
	private Quest openedTask() {
		// leaveFor also pauses and stops the list, as if the task view had covered it.
		Intent intent = leaveFor(listCtl, Quest.class);
		questCtl = Robolectric.buildActivity(Quest.class, intent).setup();
		Quest quest = questCtl.get();
		// An empty button label means the task view has not yet bound its waypoint.
		waitUntil("the task view", () -> !taskButton(quest).getText().toString().isEmpty());
		return quest;
	}

	/** Back from the task view to the list. */
	private void closeTask() {
		// The steps mimic going back: the task finishes and pauses, the list restarts and resumes,
		// then the task stops and is destroyed. Idling runs whatever work those steps posted to
		// the main looper.
		questCtl.get().finish();
		questCtl.pause();
		listCtl.restart().resume();
		questCtl.stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity from, Class<?> expected) {
		Intent[] found = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> {
			Intent intent;
			// The started intents are drained until one targets the expected class; those for
			// other classes are consumed and cannot be found later.
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The task list's header QR button, the scanner and its camera handing back the code's text. */
	private void scanFromList(String text) {
		// The header QR button starts ScanQRCode, which starts ARActivity in turn.
		listCtl.get().findViewById(R.id.header_qr).performClick();
		Intent scanQr = leaveFor(listCtl, ScanQRCode.class);
		ActivityController<ScanQRCode> scanner = Robolectric.buildActivity(ScanQRCode.class, scanQr).setup();
		Intent camera = leaveFor(scanner, ARActivity.class);
		comeBack(scanner, camera, Activity.RESULT_OK, new Intent().putExtra("KEY_QR_SCANNED", text));
		// ScanQRCode's result, read from its shadow, is delivered to the list as the answer to the
		// intent that started it.
		comeBack(listCtl, scanQr, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
	}

	/** The activity started another one (e.g. a scanner) and goes to the background. */
	private static Intent leaveFor(ActivityController<?> from, Class<?> expected) {
		Intent intent = started(from.get(), expected);
		// The starter is paused and stopped only after its intent is found, like an activity
		// covered by the new one.
		from.pause().stop();
		return intent;
	}

	/**
	 * The task button starts the media activity, its default-app activity and OpenCamera; the camera app hands back a
	 * shot, Submit confirms it and the results go back up to the task view.
	 */
	private <T extends Activity, W extends Activity> void shootWithCameraApp(Quest quest, Class<T> media, Class<W> defaultApp) {
		taskButton(quest).performClick();
		// The task view's media activity runs the whole capture chain, and its result comes back
		// to the task view.
		Intent take = leaveFor(questCtl, media);
		ActivityController<T> takeMedia = shootWithCameraApp(take, media, defaultApp);
		comeBack(questCtl, take, shadowOf(takeMedia.get()).getResultCode(), shadowOf(takeMedia.get()).getResultIntent());
	}

	/** The media activity started by `take` runs through the camera app's shot to its result. */
	private static <T extends Activity, W extends Activity> ActivityController<T> shootWithCameraApp(Intent take, Class<T> media, Class<W> defaultApp) {
		// Each level is built from the intent the previous one started and is backgrounded with
		// leaveFor. Results then travel back in reverse: Submit to OpenCamera, OpenCamera to the
		// default-app activity, and that to the media activity.
		ActivityController<T> takeMedia = Robolectric.buildActivity(media, take).setup();
		Intent wrapped = leaveFor(takeMedia, defaultApp);
		ActivityController<W> withApp = Robolectric.buildActivity(defaultApp, wrapped).setup();
		Intent open = leaveFor(withApp, OpenCamera.class);
		ActivityController<OpenCamera> camera = Robolectric.buildActivity(OpenCamera.class, open).setup();
		// OpenCamera must already have started the image capture intent during setup.
		Intent capture = shadowOf(camera.get()).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		camera.pause().stop();
		// An 8 by 8 bitmap comes back under the data extra, the way a capture intent without an
		// output uri returns its thumbnail.
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		comeBack(camera, capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		Intent submit = leaveFor(camera, Submit.class);
		ActivityController<Submit> confirm = Robolectric.buildActivity(Submit.class, submit).setup();
		// Tapping done on Submit sets the result that is handed back to OpenCamera.
		confirm.get().findViewById(R.id.submitDone).performClick();
		comeBack(camera, submit, shadowOf(confirm.get()).getResultCode(), shadowOf(confirm.get()).getResultIntent());
		comeBack(withApp, open, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
		comeBack(takeMedia, wrapped, shadowOf(withApp.get()).getResultCode(), shadowOf(withApp.get()).getResultIntent());
		return takeMedia;
	}

	private static RecyclerView layOut(RecyclerView recycler) {
		// The fixed 1080 by 20000 pixel size lets the RecyclerView bind rows under Robolectric.
		// The tall height makes rows below the first screenful get views as well.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 1080, 20000);
		return recycler;
	}

	private static QuestListItemAdapter adapter(QuestList list) {
		// The adapter is cast to QuestListItemAdapter so its waypoint list can be read in display
		// order.
		return (QuestListItemAdapter) ((RecyclerView) list.findViewById(R.id.questlist_list)).getAdapter();
	}

	private static List<String> titles(QuestList list) {
		return adapter(list).getWaypointList().stream().map(WaypointDB::getTitle).collect(Collectors.toList());
	}

	private static Button taskButton(Quest quest) {
		return quest.findViewById(R.id.questTaskButton);
	}

	private void moveTo(double lat, double lng) {
		// the location client asks for an update at most every 5 s
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		// Accuracy, time and elapsed realtime are set so the fix carries a current timestamp and 5
		// m accuracy.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		// Idling runs the listener callbacks that the simulated fix posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the solution dialog with the task button, types the answer and confirms it. */
	private void answer(Quest quest, String text) {
		taskButton(quest).performClick();
		// The dialog is taken from the solution fragment once it is showing.
		Dialog dialog = solutionDialog(quest).getDialog();
		((EditText) dialog.findViewById(R.id.solution_text)).setText(text);
		positive(dialog);
	}

	/** Opens the solution dialog with the task button, ticks the choice and confirms it. */
	private void choose(Quest quest, String choice) {
		taskButton(quest).performClick();
		Dialog dialog = solutionDialog(quest).getDialog();
		RecyclerView choices = layOut(dialog.findViewById(R.id.solution_list));
		// Rows are matched by their text and clicked. A choice that is not present clicks nothing,
		// and the dialog is confirmed anyway.
		for (int i = 0; i < choices.getChildCount(); i++) {
			View row = choices.getChildAt(i);
			if (choice.equals(((TextView) row.findViewById(R.id.row_text_view)).getText().toString())) row.performClick();
		}
		positive(dialog);
	}

	/** Types into the text field of the latest dialog and confirms it. */
	private static void typeAndConfirm(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first EditText found depth-first in the dialog's view tree gets the text.
		firstEditText(dialog.getWindow().getDecorView()).setText(text);
		positive(dialog);
	}

	/**
	 * Depth-first search that returns the first EditText, or null when the tree has none.
	 */
	private static EditText firstEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = firstEditText(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void positive(Dialog dialog) {
		// Both the framework and the appcompat AlertDialog are handled; any other Dialog type
		// fails the cast. Idling afterwards runs the work the click posted.
		if (dialog instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The task button checks in; once the check-in is through the button turns to the task. */
	private void checkIn(Quest quest, String waypointId) {
		// The label is read before the tap, so the second wait can see the button turn from
		// check-in to the task.
		String checkInLabel = taskButton(quest).getText().toString();
		long newest = newestStored();
		taskButton(quest).performClick();
		waitUntil("the check-in at " + waypointId, () -> checkedIn(waypointId));
		waitUntil("the task at " + waypointId, () -> !taskButton(quest).getText().toString().equals(checkInLabel));
		reloaded(Integer.parseInt(waypointId), newest);
	}

	private static long newestStored() {
		// The highest object id in the waypoint box, or 0 when it is empty; reloaded waits for an
		// id above this.
		return TabtourApp.getWaypointBox().getAll().stream().mapToLong(WaypointDB::getId).max().orElse(0);
	}

	/**
	 * A check-in or a solution reloads the waypoints, which Volley's worker thread stores anew (a tap or read meanwhile
	 * finds none): waits until the waypoint is stored again after the newest id stored before.
	 */
	private static WaypointDB reloaded(int waypointId, long newest) {
		WaypointDB[] stored = new WaypointDB[1];
		// The lookup is assigned inside the condition, so the waypoint that satisfied the wait is
		// the one returned.
		waitUntil("the waypoints reloaded after " + waypointId, () ->
				(stored[0] = QuestListPreference.INSTANCE.getWaypoint(waypointId)) != null && stored[0].getId() > newest);
		return stored[0];
	}

	/** The waypoint as stored: a read while the waypoints are reloaded (by a check-in, a solution or the update loop) finds none. */
	private static WaypointDB stored(int waypointId) {
		WaypointDB[] stored = new WaypointDB[1];
		// The wait repeats the lookup until the waypoint is found in the store again.
		waitUntil("waypoint " + waypointId + " stored", () -> (stored[0] = QuestListPreference.INSTANCE.getWaypoint(waypointId)) != null);
		return stored[0];
	}

	private boolean checkedIn(String waypointId) {
		// True once any check-in request has named this waypoint in waypointID.
		return server.receivedRequests().stream().anyMatch(r -> r.path.equals("appwaypoint/checkin")
				&& waypointId.equals(r.params.get("waypointID")));
	}

	private static DialogFragment solutionDialog(FragmentActivity activity) {
		DialogFragment[] found = new DialogFragment[1];
		waitUntil("the solution dialog", () -> {
			// The wait needs the fragment under this tag, its dialog created and that dialog
			// showing.
			found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SOLUTION_FRAGMENT");
			return found[0] != null && found[0].getDialog() != null && found[0].getDialog().isShowing();
		});
		return found[0];
	}

	private static String alertMessage() {
		// The latest dialog's message is read whatever the dialog's type. It is not dismissed, so
		// two calls in a row read the same alert.
		waitUntil("an alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void dismissAlert() {
		// Idling runs the work the dismissal posted before the test goes on.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private long count(String path) {
		// Counts every received request whose path equals the given path exactly.
		return server.receivedRequests().stream().filter(r -> r.path.equals(path)).count();
	}

	private StandInServer.Request last(String path) {
		// With no request on the path, get(-1) throws, so each caller first waits for or counts a
		// matching request.
		List<StandInServer.Request> all = server.receivedRequests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
		return all.get(all.size() - 1);
	}
}
