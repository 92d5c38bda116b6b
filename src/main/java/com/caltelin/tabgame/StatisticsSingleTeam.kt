/*
 * Shows one team's statistics in a three-page ViewPager2 with three tab buttons. On each resume it
 * tallies points and task outcomes from locally stored waypoints, wires the tab buttons and the
 * page callback, then requests server statistics for the team's distance and name. The pager
 * adapter is built only inside that request's callback, so the pager has no pages until the
 * callback runs. Page selection and tab highlighting stay in step through setButtonPosition, which
 * also tells the adapter to animate the shown page. An error response closes the activity.
 */
package com.caltelin.tabgame

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.activities.DefaultBackgroundActivity
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.response.StatisticsResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController
import com.caltelin.tabgame.viewadapter.StatisticsSingleTeamAdapter

class StatisticsSingleTeam : DefaultBackgroundActivity() {
    /**
     * Holds the team's tallies; the same instance is reused across resumes and handed to each new
     * adapter.
     */
    private val myStatistic: StatisticsTeam
    /**
     * Sum of the points of all listed waypoints; it and maxTasks are passed to the adapter with
     * myStatistic.
     */
    private var maxPoints = 0
    private var maxTasks = 0
    private var statisticsSingleTeamAdapter: StatisticsSingleTeamAdapter? = null

    init {
        myStatistic = StatisticsTeam()
    }

    override fun getVisibilityOfFooterForDefaultBranding(): Int {
        return View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.statistics_single_team)
    }

    /**
     * Statistics are recalculated on every resume so changes in stored waypoints show up when
     * returning to this screen.
     */
    override fun onResume() {
        super.onResume()
        calculateStatistics()
        setUpButtons()
        findViewById<ViewPager2>(R.id.statisticsPager)
                .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrolled(i: Int, v: Float, i2: Int) {}
                    override fun onPageSelected(position: Int) {
                        setButtonPosition(position)
                    }

                    override fun onPageScrollStateChanged(i: Int) {}
                })
        sendRequest()
        // This is true when an adapter already exists, such as on a later resume, and then the
        // first tab's highlight is restored.
        if (statisticsSingleTeamAdapter != null) setButtonPosition(0)
    }

    override fun getActivityTitle(): String {
        return getString(R.string.activity_title_statistics)
    }

    /**
     * Each status branch is exclusive and tested in order. For example, waypoints worth 10
     * (solved), 5 (failed), 8 (checked in, neither) and 7 (not checked in, neither) give maxPoints
     * 30, maxTasks 4, correct 1, points 10, wrong 1 and unfinished 1. Distance and name are not
     * reset here; the request sets them.
     */
    private fun calculateStatistics() {
        maxPoints = 0
        maxTasks = 0
        myStatistic.correct = 0
        myStatistic.wrong = 0
        myStatistic.unfinished = 0
        myStatistic.points = 0
        for (waypointDB in QuestListPreference.getWaypointListForStatistic()) {
            maxPoints += waypointDB.points
            ++maxTasks
            if (waypointDB.status == WaypointStatus.geloest) {
                ++myStatistic.correct
                myStatistic.points += waypointDB.points
            } else if (waypointDB.status == WaypointStatus.versemmelt) {
                ++myStatistic.wrong
            } else if (waypointDB.isCheckedIn) {
                ++myStatistic.unfinished
            }
        }
    }

    private fun setUpButtons() {
        findViewById<TextView>(R.id.statisticsButtonPoints).setText(EventPreference.getInstance().getPointsName(this))
        // Tab buttons map to pages 0, 1 and 2 in that order.
        findViewById<TextView>(R.id.statisticsButtonPoints).setOnClickListener { view ->
            Util.singleButtonVibration(view.context)
            findViewById<ViewPager2>(R.id.statisticsPager).setCurrentItem(0)
        }
        findViewById<TextView>(R.id.statisticsButtonTasks).setOnClickListener { view ->
            Util.singleButtonVibration(view.context)
            findViewById<ViewPager2>(R.id.statisticsPager).setCurrentItem(1)
        }
        findViewById<TextView>(R.id.statisticsButtonDistance).setOnClickListener { view ->
            Util.singleButtonVibration(view.context)
            findViewById<ViewPager2>(R.id.statisticsPager).setCurrentItem(2)
        }
    }

    private fun sendRequest() {
        val uc = UseCase.STATISTICS_INFO
        // The team entry is looked up by the own team id as a string key. A missing entry gives
        // distance 0.0 and an empty name. If the response or its team map is null, distance and
        // name keep their earlier values. setUpPager runs in every case, so the pager is built
        // even without server data.
        val response = CallbackResponse<StatisticsResponse> { response: StatisticsResponse? ->
            if ((response != null) && (response.teamStats != null)) {
                val team = response.teamStats[response.ownTeamId.toString()] as StatisticsTeam?
                myStatistic.distance =
                    if (team == null) 0.0 else team.distance
                myStatistic.name = if (team?.name == null) "" else team.name
                findViewById<TextView>(R.id.headerTitle)
                        .setText(myStatistic.name)
            }
            setUpPager()
        }
        object : SimpleServerRequestController<StatisticsResponse>(this@StatisticsSingleTeam, uc, response) {
            override fun createResponse(jsonObject: JsonObject): StatisticsResponse? {
                return StatisticsResponse(jsonObject)
            }

            /**
             * Closing the activity on error means the screen is never shown without its pager.
             */
            override fun onAfterError(errorResponse: ErrorResponse) {
                finish()
            }
        }.executeSimpleRequest()
    }

    private fun setUpPager() {
        // A new adapter is created on each call so it receives the current tallies and maxima.
        statisticsSingleTeamAdapter = StatisticsSingleTeamAdapter(this, myStatistic, maxPoints, maxTasks)
        findViewById<ViewPager2>(R.id.statisticsPager)
                .setAdapter(statisticsSingleTeamAdapter)
    }

    private fun setButtonPosition(position: Int) {
        // Positions 0 and 1 select their own tabs, and any other position selects the distance
        // tab.
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.statisticsButtonPoints)?.setBackgroundResource(R.color.statistics_single_tab_selected)
                findViewById<TextView>(R.id.statisticsButtonTasks)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonDistance)?.setBackgroundResource(R.color.transparent)
            }
            1 -> {
                findViewById<TextView>(R.id.statisticsButtonPoints)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonTasks)?.setBackgroundResource(R.color.statistics_single_tab_selected)
                findViewById<TextView>(R.id.statisticsButtonDistance)?.setBackgroundResource(R.color.transparent)
            }
            else -> {
                findViewById<TextView>(R.id.statisticsButtonPoints)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonTasks)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonDistance)?.setBackgroundResource(R.color.statistics_single_tab_selected)
            }
        }
        // Before the pager is set up, the adapter is null, so only the highlight changes.
        statisticsSingleTeamAdapter?.animate(position)
    }

    companion object {
        private val LOG_TAG = StatisticsSingleTeam::class.java.simpleName
    }
}
