/*
 * Shows a bar comparison between the team passed in the launching intent, the user's own team and
 * an average over all teams. On each resume it reads the compared team id, looks up the views and
 * asks the server for statistics with that id as the filter. The response callback copies the
 * totals, the per-team map and the solution counts into fields. It then fills the two header names
 * and builds one bar per measure for the list adapter. If the compared team is missing from the
 * response, a dialog is shown and the activity finishes.
 */
package com.caltelin.tabgame;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.model.BarValues;
import com.caltelin.tabgame.model.StatisticsTeam;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.response.StatisticsResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;
import com.caltelin.tabgame.viewadapter.BarArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Statistics extends DefaultBackgroundActivity {

	private static final String LOG_TAG = "Statistics";

	private TextView txtMyTeam;
	private TextView txtOtherTeam;
	private ListView barListView;
	private BarArrayAdapter barAdapter;
	
	/**
	 * server variables
	 */
	private int ownTeamId;
	/**
	 * Team being compared, read from the "currTeamId" intent extra; it keeps its previous value,
	 * or 0 on first use, when the intent has no extras.
	 */
	private int currTeamId;
	private int maxTasks;
	private int maxEventPoints;
	private int totalTeams;
	/**
	 * Divisor for every average computed in setUpBarData.
	 */
	private int totalTeamsInStats;
	private int totalPoints;
	
	
	/**
	 * Per-team statistics keyed by the team id as a decimal string, so every lookup uses id + "".
	 */
	private HashMap<String, StatisticsTeam> teamStats;
	/**
	 * Solution counts across teams under the keys "correct", "wrong" and "unfinished";
	 * setUpBarData unboxes each one, so all three keys must be present.
	 */
	private HashMap<String, Integer> solutions;
	
	private SimpleServerRequestController<StatisticsResponse> requestController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The map is replaced on every resume, so data from an earlier visit is dropped and
		// sendRequest asks the server again.
		teamStats = new HashMap<>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currTeamId = extras.getInt("currTeamId");
		}

		txtMyTeam = (TextView) findViewById(R.id.statistics_my_team);
		txtOtherTeam = (TextView) findViewById(R.id.statistics_other_team);
		barListView = (ListView) findViewById(R.id.bar_list);

		// The id is sent as the "team_ids" request parameter in string form.
		sendRequest(currTeamId + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The controller is null when no request was ever created, so cancellation is skipped in
		// that case.
		if (requestController != null) {
			requestController.cancelRequest();
		}
	}

	/**
	 * Fetches statistics only when the compared team is not yet in teamStats; otherwise the bars
	 * are rebuilt from the stored data.
	 */
	private void sendRequest(String compareTeamIds) {
		// Using already stored data if we already have the data of the
		// compared-team in storage
		if (teamStats.get(currTeamId + "") == null) {
			/* Retrieving the comparison data of the compared Team from the server */
			requestController = new SimpleServerRequestController<StatisticsResponse>(this,
					UseCase.STATISTICS_INFO, new CallbackResponse<StatisticsResponse>() {
						@Override
						public void call(StatisticsResponse response) {
							// A null response leaves all fields and views unchanged.
							if (response != null) {
								ownTeamId = response.getOwnTeamId();
								maxTasks = response.getMaxTasks();
								maxEventPoints = response.getMaxEventPoints();
								totalTeams = response.getTotalTeams();
								totalTeamsInStats = response.getTotalTeamsInStats();
								totalPoints = response.getTotalPoints();
								// putAll merges into the existing map, so entries from earlier
								// responses stay alongside the new ones.
								teamStats.putAll(response.getTeamStats());
								solutions = response.getSolutions();

								if (teamStats != null) {
									StatisticsTeam statisticsTeam = teamStats.get(currTeamId
																				  + "");
									// Bars are drawn only when the compared team is present;
									// setUpViewData and the bar code also read ownTeamId, so the
									// own team is expected in the same map.
									if (statisticsTeam != null) {
										setUpViewData();
										populateListView();
									} else {
										// The dialog callback finishes the activity, so the user
										// leaves the screen instead of seeing empty bars.
										Util.showTeamNotInStatisticsDialog(Statistics.this, new Callback() {
											@Override
											public void call() {
												// Close activity in callback
												finish();
											}
										});
									}
								}
							}
						}
					}) {
				@Override
				public StatisticsResponse createResponse(JsonObject jsonObject) {
					// Turns the raw JSON reply into the typed response passed to call above.
					return new StatisticsResponse(jsonObject);
				}
            };


			requestController.addParameter("team_ids", compareTeamIds);
			requestController.executeSimpleRequest();
		} else {
			// No server request needed, team statistics data are already stored
			populateListView();
		}
	}

	private void setUpViewData() {
		// Names go through Util.checkStringLength with a limit of 16 on phones and 21 on tablets.
		int maxLengthOfName = 16;
		if (Util.isTablet(this)) {
			maxLengthOfName = 21;
		}
		txtMyTeam.setText(Util.checkStringLength(teamStats.get(ownTeamId + "").getName(),
												 maxLengthOfName));
		txtOtherTeam.setText(Util.checkStringLength(teamStats.get(currTeamId + "").getName(),
													maxLengthOfName));
	}

	private void populateListView() {
		ArrayList<BarValues> values = setUpBarData();
		setUpBarArrayAdapter(values);
	}

	/**
	 * Builds five bars in fixed order: points, solved, wrong, unfinished and distance. Each holds
	 * the compared team's value, the own team's value and an average.
	 */
	private ArrayList<BarValues> setUpBarData() {
		ArrayList<BarValues> values = new ArrayList<BarValues>();
		/* points */
		String barTitle = EventPreference.getInstance().getPointsName(this);
		int drawable = R.drawable.statistic_points;
		double currTeamPoints = teamStats.get(currTeamId + "").getPoints();
		double ownTeamPoints = teamStats.get(ownTeamId + "").getPoints();
		// Casting to double avoids integer division: 10 points over 4 teams gives 2.5, not 2. With
		// totalTeamsInStats at 0 the result is NaN or Infinity instead of an exception.
		double averagePoints = (((double) totalPoints) / ((double) totalTeamsInStats));
		values.add(new BarValues(barTitle, drawable, currTeamPoints, ownTeamPoints, averagePoints));

		/* solved */
		barTitle = getString(R.string.statistic_solved);
		drawable = R.drawable.statistic_solved;
		double currTeamCorrect = teamStats.get(currTeamId + "").getCorrect();
		double ownTeamCorrect = teamStats.get(ownTeamId + "").getCorrect();
		// Average correct solutions per team; for example 9 correct over 4 teams gives 2.25.
		double averageCorrect = (((double) solutions.get("correct")) / ((double) totalTeamsInStats));
		values.add(new BarValues(barTitle, drawable, currTeamCorrect, ownTeamCorrect, averageCorrect));

		/* wrong */
		barTitle = getString(R.string.statistic_wrong);
		drawable = R.drawable.statistic_wrong;
		double currTeamWrong = teamStats.get(currTeamId + "").getWrong();
		double ownTeamWrong = teamStats.get(ownTeamId + "").getWrong();
		double averageWrong = (((double) solutions.get("wrong")) / ((double) totalTeamsInStats));
		values.add(new BarValues(barTitle, drawable, currTeamWrong, ownTeamWrong, averageWrong));

		/* unfinished */
		barTitle = getString(R.string.statistic_unfinished);
		drawable = R.drawable.statistic_open;
		double currTeamUnfinished = teamStats.get(currTeamId + "").getUnfinished();
		double ownTeamUnfinished = teamStats.get(ownTeamId + "").getUnfinished();
		double averageUnfinished = (((double) solutions.get("unfinished")) / ((double) totalTeamsInStats));
		values.add(new BarValues(barTitle, drawable, currTeamUnfinished, ownTeamUnfinished, averageUnfinished));

		/* distance */
		barTitle = getString(R.string.statistic_distance);
		drawable = R.drawable.statistic_distance;

		double currTeamDistance = teamStats.get(currTeamId + "").getDistance();
		double ownTeamDistance = teamStats.get(ownTeamId + "").getDistance();
		// Distance has no server-side average, so 0 is passed as its average value.
		double average = 0;
		values.add(new BarValues(barTitle, drawable, currTeamDistance, ownTeamDistance, average));

		return values;
	}

	private void setUpBarArrayAdapter(ArrayList<BarValues> items) {
		// The adapter receives the labels in the same order as the values inside each BarValues:
		// compared team, own team, then the localized average label.
		barAdapter = new BarArrayAdapter(getApplicationContext(), items,
										 teamStats.get(currTeamId + "").getName(),
										 teamStats.get(ownTeamId + "").getName(),
										 getString(R.string.statistic_average));
		barListView.setAdapter(barAdapter);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_statistics);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}
}
