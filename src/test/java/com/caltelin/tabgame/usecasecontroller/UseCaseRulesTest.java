/*
 * An anonymous AbstractQRCodeController sends parseQRCode to readWaypointIdFromQRCode, so the QR
 * tests pass raw text through waypointIdOf. The solve test builds SolveRequestParamsHolder from
 * answers or a file name and compares pullParams with one expected map, changing only its solution
 * entry. The voting test puts a QuestVotingAdapter into a RecyclerView that votingList lays out,
 * so its rows exist to be clicked.
 */
package com.caltelin.tabgame.usecasecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.enums.VotingType;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.listadapter.QuestVotingAdapter;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The waypoint id of a scanned QR code and the answers and parameters of appwaypoint/solve. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UseCaseRulesTest {

	/**
	 * Expected back unchanged as the date parameter.
	 */
	private static final String CHECK_TIME = "2024-05-01 10:15:30";

	/**
	 * buildActivity().get() returns the instance without running lifecycle callbacks such as
	 * onCreate.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	/** A QR controller as the check-in and select-waypoint controllers are, to reach what they share. */
	private final AbstractQRCodeController<Integer> qrController = new AbstractQRCodeController<Integer>(activity) {
		@Override
		protected Integer parseQRCode(ScanQRCodeOutcome scanOutcome) throws InvalidQRCodeException {
			// The test is in the controller's package, so it can call this protected method
			// directly.
			return readWaypointIdFromQRCode(getActivity(), scanOutcome);
		}

		// Left empty because the tests only parse codes.
		@Override
		protected void executeSuccessorController(Integer payload) {
		}
	};

	@Test
	public void taskQRCodesNameTheirWaypoint() throws Exception {
		// The wp_ and QR_ prefixes are both accepted, with the waypoint id in the number after the
		// underscore.
		assertEquals(12, waypointIdOf("wp_12"));
		assertEquals(7, waypointIdOf("QR_7"));
		// a link holds the code in the segment after "d"
		assertEquals(5, waypointIdOf("http://tour.example.com/d/wp_5"));
	}

	@Test
	public void otherQRTextIsRejected() {
		// The inputs cover no prefix, a word instead of a number, another prefix, two numbers and
		// null. fail throws AssertionError, which the catch does not take, so any accepted text
		// fails the test.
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
		// The map is shared by all three checks; the waypoint id is passed as an int but expected
		// as the string 12.
		Map<String, String> expected = new HashMap<>();
		expected.put("waypointID", "12");
		expected.put("date", CHECK_TIME);

		expected.put("solution", "Rathaus");
		// A single answer is sent unchanged.
		assertEquals(expected, new SolveRequestParamsHolder(activity, 12, CHECK_TIME, Collections.singletonList("Rathaus")).pullParams());
		// several answers are joined as the response's answers_str is split again
		expected.put("solution", "A\n\rC");
		// Several answers are joined with a newline followed by a carriage return.
		assertEquals(expected, new SolveRequestParamsHolder(activity, 12, CHECK_TIME, Arrays.asList("A", "C")).pullParams());
		// a photo or video answers with the name of the uploaded file
		expected.put("solution", "solution_12.jpg");
		// The String overload sends the file name as the solution.
		assertEquals(expected, new SolveRequestParamsHolder(activity, 12, CHECK_TIME, "solution_12.jpg").pullParams());
	}

	@Test
	public void votingAnswersNameEachMarkAsItsTypeCounts() {
		RecyclerView thumbs = votingList(VotingType.Thumbs);
		QuestVotingAdapter answers = (QuestVotingAdapter) thumbs.getAdapter();
		// One click on the first row's thumb votes Tower up.
		thumbs.getChildAt(0).findViewById(R.id.row_thumb_view).performClick();
		// thumbs and smileys want a vote on every entry
		assertTrue(answers.isEmpty());
		assertEquals(activity.getString(R.string.solve_voting_missing_vote, 1), answers.getMissingVotesString());
		// A second click on the same thumb turns the vote to -1, giving Fountain(-1) beside
		// Tower(1).
		thumbs.getChildAt(1).findViewById(R.id.row_thumb_view).performClick();
		thumbs.getChildAt(1).findViewById(R.id.row_thumb_view).performClick();
		assertFalse(answers.isEmpty());
		assertEquals(Arrays.asList("Tower(1)", "Fountain(-1)"), answers.getUserAnswer());

		RecyclerView smileys = votingList(VotingType.Smileys);
		// The first smiley gives -1 and the third gives 1.
		smileys.getChildAt(0).findViewById(R.id.row_smiley_1).performClick();
		smileys.getChildAt(1).findViewById(R.id.row_smiley_3).performClick();
		assertEquals(Arrays.asList("Tower(-1)", "Fountain(1)"), ((QuestVotingAdapter) smileys.getAdapter()).getUserAnswer());
	}

	/** The voting list of SolutionDialog for an active task with the entries Tower and Fountain. */
	private RecyclerView votingList(VotingType type) {
		// The quest id matches the waypoint's questId so that the two are linked.
		QuestDB quest = new QuestDB();
		quest.setId(1);
		quest.setVotingType(type);
		quest.addLsg("Tower");
		quest.addLsg("Fountain");
		WaypointDB waypoint = new WaypointDB();
		waypoint.setQuestId(1);
		waypoint.setQuest(quest);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// The callback is left empty because the tests read the adapter directly.
		list.setAdapter(new QuestVotingAdapter(activity, waypoint, () -> { }));
		// RecyclerView creates its child views only on layout, so getChildAt would return null
		// without this exact 480 by 800 pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private int waypointIdOf(String text) throws InvalidQRCodeException {
		// The text is wrapped with the format name QR_CODE, as a scan would be.
		return qrController.parseQRCode(new ScanQRCodeOutcome(text, "QR_CODE"));
	}
}
