/*
 * Drives the scores screens end to end with Robolectric, checking views and the requests recorded
 * by the inherited server. The first test opens the highscore from the main menu, checks the row
 * order and a reload, then opens the own team's paged statistics, survives a recreate, and opens a
 * bar comparison with another team. The second test covers an event without highscore and a team
 * missing from the statistics: each shows an alert, and confirming it finishes the screen. Every
 * check first waits for its condition instead of asserting at once.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.caltelin.tabgame.model.Team;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Highscore, own team statistics, comparison with another team. */
public class ScoreJobsTest extends AppTest {

	@Test
	public void highscoreLeadsToOwnAndComparedTeamStatistics() throws Exception {
		Player player = mainMenuWithMainEvent();
		// The scenario continues only once the statistic waypoint list is non-empty.
		waitUntil("the waypoints", () -> !QuestListPreference.INSTANCE.getWaypointListForStatistic().isEmpty());

		// 1. highscore: teams in the order of their places, reload asks again
		player.findViewById(R.id.buttonScores).performClick();
		Highscore highscore = next(player, Highscore.class);
		ListView list = highscore.findViewById(R.id.highscore_listview);
		// The adapter stays null until the highscore has been set, so the row checks below would
		// otherwise fail.
		waitUntil("the highscore", () -> list.getAdapter() != null);
		assertEquals("Stadtfuechse", ((Team) list.getAdapter().getItem(0)).getName());
		assertEquals("Rätselbande", ((Team) list.getAdapter().getItem(1)).getName());
		assertEquals("Die Entdecker", ((Team) list.getAdapter().getItem(2)).getName());
		// Robolectric creates no row views by itself; populateItems makes getChildAt(0) return the
		// first row.
		shadowOf(list).populateItems();
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.highscore_rank)).getText().toString());
		// The old adapter is kept so the reload counts only when a new one replaces it.
		android.widget.ListAdapter first = list.getAdapter();
		highscore.findViewById(R.id.header_reload).performClick();
		// The count is 1 after the first load and must reach 2, proving the reload asked the
		// server again.
		waitUntil("the reload", () -> requests("apphighscore/getnewhighscore") == 2 && list.getAdapter() != first);
		shadowOf(list).populateItems();

		// 2. the own team's row opens its statistics: points, tasks and distance pages
		shadowOf(list).performItemClick(2);
		StatisticsSingleTeam own = next(highscore, StatisticsSingleTeam.class);
		waitUntil("the own statistics", () -> "Die Entdecker".equals(
				((TextView) own.findViewById(R.id.headerTitle)).getText().toString()));
		ViewPager2 pager = own.findViewById(R.id.statisticsPager);
		// The page view may not exist yet, so it is null-checked before the cast and the data
		// check.
		waitUntil("the points page", () -> own.findViewById(R.id.chartPoints) != null
				&& ((PieChart) own.findViewById(R.id.chartPoints)).getData() != null);
		own.findViewById(R.id.statisticsButtonTasks).performClick();
		// The tasks button must move the pager to index 1; the distance button below moves it to
		// 2.
		waitUntil("the tasks page", () -> pager.getCurrentItem() == 1 && own.findViewById(R.id.chartTasks) != null
				&& ((PieChart) own.findViewById(R.id.chartTasks)).getData() != null);
		own.findViewById(R.id.statisticsButtonDistance).performClick();
		waitUntil("the distance page", () -> pager.getCurrentItem() == 2
				&& own.findViewById(R.id.statisticsSingleLegend) != null);
		// a rotation recreates the screen with its pages
		ActivityController<StatisticsSingleTeam> rotated = Robolectric.buildActivity(StatisticsSingleTeam.class, own.getIntent()).setup();
		waitUntil("the pages", () -> rotated.get().findViewById(R.id.chartPoints) != null);
		rotated.recreate();
		waitUntil("the recreated points page", () -> rotated.get().findViewById(R.id.chartPoints) != null
				&& ((PieChart) rotated.get().findViewById(R.id.chartPoints)).getData() != null);

		// 3. another team's row compares it with the own team in bars
		shadowOf(list).performItemClick(0);
		Statistics compare = next(highscore, Statistics.class);
		ListView bars = compare.findViewById(R.id.bar_list);
		waitUntil("the comparison", () -> bars.getAdapter() != null);
		// The latest player stats request must carry "12" as team_ids.
		StandInServer.Request stats = last("appuser/getplayerstats");
		assertEquals("12", stats.params.get("team_ids"));
		assertEquals("Stadtfuechse", ((TextView) compare.findViewById(R.id.statistics_other_team)).getText().toString());
		assertEquals("Die Entdecker", ((TextView) compare.findViewById(R.id.statistics_my_team)).getText().toString());
		shadowOf(bars).populateItems();
		HorizontalBarChart pointsBar = bars.getChildAt(0).findViewById(R.id.bar_chart);
		// In the first bar row, the third entry (index 2) of the first data set must be exactly
		// 35, with no tolerance.
		assertEquals(35f, pointsBar.getData().getDataSets().get(0).getEntries().get(2).getVal(), 0f);
		bars.getChildAt(0).performClick();
		shadowOf(bars).populateItems();
	}

	@Test
	public void disabledHighscoreAndTeamMissingFromStatisticsShowTheirDialogsAndClose() throws Exception {
		// event 2 has no highscore, and team 12 of event 1 is not in its statistics
		SettingsPreference.storeSelectedEventID(2);
		Player player = mainMenuWithEvent(R.id.easyEventContinue, "2");

		player.findViewById(R.id.buttonScores).performClick();
		Highscore highscore = next(player, Highscore.class);
		pressOk(highscore, R.string.dialog_no_highscore_message);
		assertTrue(highscore.isFinishing());

		// Event 2 has no highscore to click, so the comparison is started directly with team 12.
		Intent intent = new Intent(player, Statistics.class).putExtra("currTeamId", 12);
		Statistics compare = Robolectric.buildActivity(Statistics.class, intent).setup().get();
		pressOk(compare, R.string.dialog_team_not_in_statistics_message);
		assertTrue(compare.isFinishing());
	}

	/**
	 * Waits until the latest dialog is a showing alert with the given message, so an earlier
	 * dialog is never confirmed by mistake, then presses its positive button and waits for the
	 * activity to finish.
	 */
	private void pressOk(Activity activity, int message) {
		waitUntil("the dialog", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && dialog.isShowing() && activity.getString(message).equals(
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the activity to close", activity::isFinishing);
	}

	private long requests(String path) {
		// Counts requests whose path matches exactly; 0 if none arrived.
		return server.receivedRequests().stream().filter(r -> r.path.equals(path)).count();
	}

	/**
	 * Scans all requests and keeps the last match; returns null when none matches.
	 */
	private StandInServer.Request last(String path) {
		StandInServer.Request found = null;
		for (StandInServer.Request r : server.receivedRequests()) {
			if (r.path.equals(path)) {
				found = r;
			}
		}
		return found;
	}
}
