/*
 * Drives the app from Splash through the home screen to the events screen, taps its QR header and
 * runs the scanner activity that screen starts for a result. The test checks that the activity
 * closes cancelled and empty on back, and that handing this result back to the events screen makes
 * it ask the server for no new event.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.preferences.SettingsPreference;
import com.dorvario.ixtanix.ARActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A scan request opens ARActivity, which without a licence (the stand-in SDK refuses every key) returns nothing. */
public class ArScanTest extends AppTest {

	@Test
	public void scanWithoutLicenceReturnsNothing() throws Exception {
		storeLoggedInPlayer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Player player = next(splash, Player.class);
		// The events screen is opened only once event 1 is the selected event, so the scan runs
		// against that event.
		waitUntil("the selected event to load", () -> SettingsPreference.getSelectedEvent() == 1);
		player.findViewById(R.id.homeMenuEvents).performClick();
		Events events = next(player, Events.class);

		events.findViewById(R.id.header_qr).performClick();
		// Robolectric only records activities started for a result, so the scanner is built by
		// hand from the recorded intent.
		ShadowActivity.IntentForResult scan = shadowOf(events).getNextStartedActivityForResult();
		assertEquals(ARActivity.class.getName(), scan.intent.getComponent().getClassName());
		ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class, scan.intent).setup();
		ARActivity ar = controller.get();
		assertEquals("the QR scanner is shown", View.VISIBLE, ar.findViewById(R.id.qr_scanner_view).getVisibility());

		// The request count is taken here so that the last check only looks at requests made after
		// the scan began.
		int requests = server.receivedRequests().size();
		// The condition is true at once: the call is made for the waiting that waitUntil does, not
		// for its check.
		waitUntil("a while of scanning", () -> true);
		ar.onBackPressed();
		assertTrue(ar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ar).getResultCode());
		assertNull("no KEY_QR_SCANNED or KEY_REMOTE_ID", shadowOf(ar).getResultIntent());

		// The cancelled code and the null intent go back to the events screen as Android would
		// deliver them.
		shadowOf(events).receiveResult(scan.intent, shadowOf(ar).getResultCode(), shadowOf(ar).getResultIntent());
		waitUntil("the events screen to settle", () -> true);
		// The stream skips the requests counted before the scan, so earlier reads of the event do
		// not count.
		assertTrue("no event read from a scan", server.receivedRequests().stream().skip(requests)
				.noneMatch(r -> r.path.equals("appuser/readnewevent")));
	}
}
