/*
 * These tests check helper code without a server. They compare Security.hash and
 * Util.getMD5EncryptedString with fixed hex digests and run the MapFunctions range checks on a
 * WaypointDB. waypointWithQuest builds a linked quest and waypoint, solve gives that waypoint
 * answers through OfflineUtil.solveQuest, and the test reads the changed status and tries from the
 * same object. The last test builds a zip in a temporary folder and unpacks it with Unzip.
 */
package com.caltelin.tabgame.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.dorvario.client.download.Unzip;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Password hash, operator-call checksum, range check, the offline solve and the zip's folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemRulesTest {

	/**
	 * Passed to every offline solve; the tests only require that a checkout timestamp is set, not
	 * its value.
	 */
	private static final String CHECK_TIME = "2024-05-01 10:15:30";

	/**
	 * The order is password first, then e-mail, with nothing between, as in the login body of
	 * ResponseRulesTest.
	 */
	@Test
	public void loginPasswordIsTheServersSha1Hex() throws Exception {
		// the stand-in server's password_hash of player@example.com / secret
		assertEquals("5fef278e44a6fc71789ca9d052768395debcd6bd", Security.hash("secret" + "player@example.com", "SHA-1"));
	}

	/**
	 * The text has non-ASCII characters, and the expected digest starts with two zeros. Hex
	 * formatting that dropped them would give 30 characters instead of 32.
	 */
	@Test
	public void operatorCallChecksumKeepsLeadingZeros() {
		// ChatSlave compares it with the server's lower-case MD5 hex of the UTF-8 text
		assertEquals("006fff311e1298198147b36c2c899345", Util.getMD5EncryptedString("Grüße 80"));
	}

	@Test
	public void gpsRangeDependsOnCheckInKind() {
		// The distance is 60 and no own range is set.
		WaypointDB waypoint = new WaypointDB();
		waypoint.setDistance(60);
		// no own range: 80 m to check in by hand, 50 m for the automatic check-in
		assertTrue(MapFunctions.isInRangeForCheckin(waypoint));
		assertFalse(MapFunctions.isInRangeForAutoCheckin(waypoint));
		// An own range of 40 replaces the 80 m default, so 60 is now out of range.
		waypoint.setRange(40);
		assertFalse(MapFunctions.isInRangeForCheckin(waypoint));
	}

	@Test
	public void iBeaconRangeCountsOnlyAMeasuredBeaconDistance() throws Exception {
		WaypointDB waypoint = new WaypointDB();
		waypoint.setCheckInType(CheckInType.withIBeacon);
		waypoint.setDistance(1);
		// On a new WaypointDB the isValidBeaconDistance flag is false, so even a distance of 1
		// does not count.
		assertFalse(MapFunctions.isInRangeForCheckin(waypoint));
		// If the field is renamed, getDeclaredField throws NoSuchFieldException and the test
		// errors.
		java.lang.reflect.Field valid = WaypointDB.class.getDeclaredField("isValidBeaconDistance");
		valid.setAccessible(true);
		valid.setBoolean(waypoint, true);
		assertTrue(MapFunctions.isInRangeForCheckin(waypoint));
		// Even with a valid measurement, 4 is out of range while 1 was in, so the beacon limit
		// lies between them.
		waypoint.setDistance(4);
		assertFalse(MapFunctions.isInRangeForCheckin(waypoint));
	}

	@Test
	public void offlineTextAnswerRightOrWrongUsesUpTries() {
		WaypointDB waypoint = waypointWithQuest(QuestType.text, 2, "Rathaus");
		// Surrounding spaces and lower case still match the answer, and a solve also checks the
		// waypoint in and sets the checkout time.
		solve(waypoint, "  rathaus ");
		assertEquals(WaypointStatus.geloest, waypoint.getStatus());
		assertTrue(waypoint.isCheckedIn());
		assertTrue(waypoint.getCheckOutTimeStamp() > 0);

		waypoint = waypointWithQuest(QuestType.text, 2, "Rathaus");
		// A wrong answer takes tries from 2 to 1 and leaves the waypoint active; the second wrong
		// answer reaches 0 and fails it.
		solve(waypoint, "Kirche");
		assertEquals(WaypointStatus.aktiv, waypoint.getStatus());
		assertEquals(1, waypoint.getTries());
		solve(waypoint, "Dom");
		assertEquals(WaypointStatus.versemmelt, waypoint.getStatus());
		assertEquals(0, waypoint.getTries());
	}

	@Test
	public void offlineWrongAnswerWithUnlimitedTriesStaysOpen() {
		// trials -1 (the default of the quest list) means no limit, as the server counts it
		WaypointDB waypoint = waypointWithQuest(QuestType.text, -1, "Rathaus");
		// With tries at -1, a wrong answer leaves the count unchanged and the waypoint open.
		solve(waypoint, "Kirche");
		assertEquals(WaypointStatus.aktiv, waypoint.getStatus());
		assertEquals(-1, waypoint.getTries());
	}

	@Test
	public void offlineMultipleChoiceNeedsExactlyTheCorrectChoices() {
		WaypointDB waypoint = waypointWithQuest(QuestType.mc, 1, "A", "C");
		// A single correct choice out of two is wrong, and with one try that fails the waypoint.
		solve(waypoint, "A");
		assertEquals(WaypointStatus.versemmelt, waypoint.getStatus());
		waypoint = waypointWithQuest(QuestType.mc, 1, "A", "C");
		// The same choices in reverse order solve it, so the order of choices does not matter.
		solve(waypoint, "C", "A");
		assertEquals(WaypointStatus.geloest, waypoint.getStatus());
	}

	@Test
	public void unzipKeepsEntriesInsideItsFolder() throws Exception {
		File root = java.nio.file.Files.createTempDirectory("unzip").toFile();
		File zip = new File(root, "offline.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The second entry climbs out of the destination with ../; each entry gets one byte of
			// content.
			for (String name : new String[]{"raetsel/townhall.png", "../escaped.png"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(1);
			}
		}
		// The destination is passed as a path string ending in the file separator.
		String destination = new File(root, "unpacked").getPath() + File.separator;
		new Unzip(zip.getPath(), destination).unpack();
		assertTrue(new File(destination, "raetsel/townhall.png").isFile());
		// If ../ were followed, the file would appear in root next to the zip.
		assertFalse(new File(root, "escaped.png").exists());
	}

	/**
	 * The quest id and the waypoint's questId are both 7 so that the two match. The tries go on
	 * the waypoint, and each correct answer goes on the quest.
	 */
	private static WaypointDB waypointWithQuest(QuestType type, int tries, String... correct) {
		QuestDB quest = new QuestDB();
		quest.setId(7);
		quest.setLsgType(type);
		for (String solution : correct) {
			quest.addCorrectLsg(solution);
		}
		WaypointDB waypoint = new WaypointDB();
		waypoint.setTries(tries);
		waypoint.setQuestId(7);
		waypoint.setQuest(quest);
		return waypoint;
	}

	/** As AbstractSolveWaypointController.onRequestAddedToOfflineQueue does it. */
	private static void solve(WaypointDB waypoint, String... answers) {
		// A fresh ArrayList gives the quest a resizable list instead of the fixed-size view from
		// Arrays.asList.
		waypoint.getQuest().setUserInput(new ArrayList<>(Arrays.asList(answers)));
		OfflineUtil.solveQuest(null, waypoint, CHECK_TIME);
	}
}
