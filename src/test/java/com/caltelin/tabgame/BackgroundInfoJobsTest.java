/*
 * Checks work the app does from its main menu: the periodic event check-in, the pack-and-go
 * offline download that must not fetch or unzip an unchanged zip again, the asset pages loaded by
 * the web view screens, and the crash reporting that Splash sets up. Server traffic is judged from
 * the requests the test server records, and time is moved forward with idleFor on the main looper.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.caltelin.tabgame.preferences.SettingsPreference;
import com.dorvario.core.utils.UtilStorage;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Background jobs and info screens, from Splash against the stand-in server. */
public class BackgroundInfoJobsTest extends AppTest {

	static {
		// Sends Robolectric's log output to stdout so that the app's log lines appear in the test
		// output.
		System.setProperty("robolectric.logging", "stdout");
	}

	@Test
	public void eventUpdateLoopChecksTheEventEveryMinute() throws Exception {
		mainMenuWithMainEvent();
		long before = checkIns();
		// Sixty-one seconds is one more than a minute, so a timer set for each minute has fired at
		// least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The check-in goes out through the request queue, so the test waits for the count to rise
		// instead of checking it straight away.
		waitUntil("the event update through the queue", () -> checkIns() > before);
	}

	@Test
	public void packAndGoSkipsTheUnchangedZip() throws Exception {
		Player player = mainMenuWithMainEvent();
		player.findViewById(R.id.homeMenuPackAndGo).performClick();
		File zip = new File(UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL, "offline_1.zip");
		File image = new File(zip.getParentFile(), "townhall.png");
		waitUntil("the offline zip to be unzipped", image::isFile);
		assertTrue(zip.isFile());
		// The old timestamp and the deleted image act as markers: a second download would change
		// the zip's timestamp, and a second unzip would bring the image back.
		assertTrue(zip.setLastModified(1_000_000L) && image.delete());

		player.findViewById(R.id.homeMenuPackAndGo).performClick();
		// A second getofflinedata request shows that the file list was fetched again for the
		// second pack-and-go.
		waitUntil("the second file list", () -> server.receivedRequests().stream().filter(r -> r.path.equals("appevent/getofflinedata")).count() == 2);
		waitUntil("the download to finish", () -> SettingsPreference.offlineDataDownloadCorrect(player));
		// Two more seconds let any late download or unzip run before the markers are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("the zip of unchanged size is not downloaded again", 1_000_000L, zip.lastModified());
		assertTrue("nor unzipped again", !image.exists());
	}

	@Test
	public void webViewScreensOpenTheirPages() throws Exception {
		Player player = mainMenuWithMainEvent();
		player.findViewById(R.id.homeMenuImprint).performClick();
		Imprint imprint = next(player, Imprint.class);
		assertEquals("file:///android_asset/imprint.html", loadedUrl(imprint));
		// the imprint's link to the privacy policy
		assertTrue(imprint.onLinkClicked(imprint.getString(R.string.privacy_policy_file_name)));
		assertEquals("file:///android_asset/privacy_policy.html", loadedUrl(next(imprint, PrivacyPolicy.class)));

		player.findViewById(R.id.homeMenuProfile).performClick();
		Profile profile = next(player, Profile.class);
		profile.findViewById(R.id.profile_licenses).performClick();
		assertEquals("file:///android_asset/licenses.html", loadedUrl(next(profile, Licenses.class)));

		// the flavour's R.bool.replace_highscore_by_tutorial is false: nothing in this build starts the tutorial
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, new Intent()).setup().get();
		assertEquals("file:///android_asset/tutorial.html", loadedUrl(tutorial));
	}

	@Test
	public void splashStartsCrashReporting() {
		SettingsPreference.setPrivacyPolicyKey();
		Robolectric.buildActivity(Splash.class).setup();
		assertTrue(AppCenter.isConfigured());
		// Crashes.isEnabled returns an AppCenter future; get waits for its value.
		assertTrue(Crashes.isEnabled().get());
	}

	// ---------------------------------------------------------------- helpers

	private long checkIns() {
		// Counts every checkinevent request the server has recorded since it started.
		return server.receivedRequests().stream().filter(r -> r.path.equals("appevent/checkinevent")).count();
	}

	/**
	 * Reads the URL that the screen's web_view was last asked to load, as recorded by its
	 * Robolectric shadow.
	 */
	private static String loadedUrl(android.app.Activity screen) {
		WebView webView = screen.findViewById(R.id.web_view);
		return shadowOf(webView).getLastLoadedUrl();
	}
}
