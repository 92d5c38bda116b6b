package com.caltelin.tabgame.usecasecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 6: the waypoint id of a scanned QR code and the parameters of appwaypoint/solve. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UseCaseRulesTest {

	private static final String CHECK_TIME = "2024-05-01 10:15:30";

	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	/** A QR controller as the check-in and select-waypoint controllers are, to reach what they share. */
	private final AbstractQRCodeController<Integer> qrController = new AbstractQRCodeController<Integer>(activity) {
		@Override
		protected Integer parseQRCode(ScanQRCodeOutcome scanOutcome) throws InvalidQRCodeException {
			return readWaypointIdFromQRCode(getActivity(), scanOutcome);
		}

		@Override
		protected void executeSuccessorController(Integer payload) {
		}
	};

	@Test
	public void taskQRCodesNameTheirWaypoint() throws Exception {
		assertEquals(12, waypointIdOf("wp_12"));
		assertEquals(7, waypointIdOf("QR_7"));
		// a link holds the code in the segment after "d"
		assertEquals(5, waypointIdOf("http://tour.example.com/d/wp_5"));
	}

	@Test
	public void otherQRTextIsRejected() {
		for (String text : new String[]{"Hello", "wp_twelve", "ev_12", "wp_1_2", null}) {
			try {
				waypointIdOf(text);
				fail("accepted " + text);
			} catch (InvalidQRCodeException expected) {
				// shown to the player as an error
			}
		}
	}

	@Test
	public void solveSendsTheAnswersAsTheServerReadsThem() {
		Map<String, String> expected = new HashMap<>();
		expected.put("waypointID", "12");
		expected.put("date", CHECK_TIME);

		expected.put("solution", "Rathaus");
		assertEquals(expected, new SolveRequestParamsHolder(activity, 12, CHECK_TIME, Collections.singletonList("Rathaus")).pullParams());
		// several answers are joined as the response's answers_str is split again
		expected.put("solution", "A\n\rC");
		assertEquals(expected, new SolveRequestParamsHolder(activity, 12, CHECK_TIME, Arrays.asList("A", "C")).pullParams());
		// a photo or video answers with the name of the uploaded file
		expected.put("solution", "solution_12.jpg");
		assertEquals(expected, new SolveRequestParamsHolder(activity, 12, CHECK_TIME, "solution_12.jpg").pullParams());
	}

	private int waypointIdOf(String text) throws InvalidQRCodeException {
		return qrController.parseQRCode(new ScanQRCodeOutcome(text, "QR_CODE"));
	}
}
