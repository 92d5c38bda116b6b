/*
 * Shows a team's points against a maximum as a donut chart with text labels. The secondary
 * constructor puts the team and the maximum into the argument Bundle, and getters read them back
 * from there. onResume fills the labels with the event's points name and a summary of the points,
 * then builds the chart. The chart gets a team slice and an "open" slice for the remainder, each
 * added only when its amount is positive, and setPieData from the base class turns them into pie
 * data. animate clears any highlight and replays the chart animation.
 */
package com.caltelin.tabgame.views.statistics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.PieChart
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.system.Util

class StatisticsSinglePointsFragment() : StatisticsSingleItemFragment() {

    private val statisticsTeam get() = requireArguments().getSerializable(STATISTICS_TEAM) as StatisticsTeam
    /**
     * getInt returns 0 when the key is missing, so a fragment built without a maximum uses 0.
     */
    private val maxPoints get() = requireArguments().getInt(MAX_POINTS)

    constructor(statisticsTeam: StatisticsTeam, maxPoints: Int) : this() {
        arguments = Bundle().apply { putSerializable(STATISTICS_TEAM, statisticsTeam); putInt(MAX_POINTS, maxPoints) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.statistics_single_points, container, false)
    }


    override fun onResume() {
        super.onResume()
        // The points name comes from EventPreference on every resume, so a changed name shows up
        // the next time the fragment resumes.
        val pointsName = EventPreference.getInstance().getPointsName(context)
        view?.findViewById<TextView>(R.id.statisticsMyTeam)!!.text = pointsName
        val total = pointsName + " (" + getString(R.string.statistic_open) + ")"
        view?.findViewById<TextView>(R.id.statisticsTotal)!!.text = total
        view?.findViewById<TextView>(R.id.statisticsPointsIcon)!!.text = statisticsTeam.name
        var pointsAdded = ""
        // If the points fit within the maximum, the label shows only the maximum. Otherwise it
        // shows the excess on a second line: a maximum of 100 and 120 points gives "100 \n+ 20".
        pointsAdded = if (maxPoints >= statisticsTeam.points) maxPoints.toString() else  maxPoints.toString() + " \n+ "+  (statisticsTeam.points - maxPoints)
        view?.findViewById<TextView>(R.id.statisticsPointsIcon)!!.text = pointsAdded
        setUpPieChartPoints()
    }

    override fun animate() {
        view?.findViewById<PieChart>(R.id.chartPoints)?.highlightValues(null)
        view?.findViewById<PieChart>(R.id.chartPoints)?.animateXY(1000, 1000)
    }

    private fun setUpPieChartPoints() {

        val pieNames = ArrayList<String>()
        val pieValues = ArrayList<Int>()
        val colors = ArrayList<Int>()

        // Adds the team slice only for positive points, so a team with 0 points gets no zero-sized
        // slice.
        if (statisticsTeam.points > 0) {
            pieNames.add(statisticsTeam.name)
            pieValues.add(statisticsTeam.points)
            val colorBlau = Color.rgb(51, 181, 229)
            colors.add(colorBlau)
        }

        // Remainder up to the maximum. A maximum of 100 with 30 points gives a blue slice of 30
        // and a grey slice of 70. Points at or above the maximum leave only the team slice, and
        // with 0 points and a maximum of 0 both lists stay empty.
        val opmAmount = maxPoints - statisticsTeam.points
        if (opmAmount > 0) {
            // Names, values and colours are appended in lockstep, because setPieData pairs them by
            // index.
            pieNames.add(context!!.getString(R.string.statistic_open));
            pieValues.add(opmAmount);
            val colorGrau = Color.rgb(160, 160, 160)
            colors.add(colorGrau)
        }

        // Sets up a donut with a 60 hole radius, a transparent hole, no slice text and an empty
        // centre text; rotation stays enabled.
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setUsePercentValues(false)
        view?.findViewById<PieChart>(R.id.chartPoints)!!.isClickable = false
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setHoleColorTransparent(true)
        view?.findViewById<PieChart>(R.id.chartPoints)!!.holeRadius = 60f
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setDescription("")
        view?.findViewById<PieChart>(R.id.chartPoints)!!.isDrawHoleEnabled = true
        view?.findViewById<PieChart>(R.id.chartPoints)!!.isRotationEnabled = true
        view?.findViewById<PieChart>(R.id.chartPoints)!!.rotationAngle = 0f
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setDrawSliceText(false)
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setDrawCenterText(true)
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setCenterText("")
        view?.findViewById<PieChart>(R.id.chartPoints)!!.setCenterTextColor(ContextCompat.getColor(context!!, R.color.white))

        // Both branches use 26, so the centre text size is the same on tablets and phones.
        if (Util.isTablet(context)) {
            view?.findViewById<PieChart>(R.id.chartPoints)!!.setCenterTextSize(26f)
        } else {
            view?.findViewById<PieChart>(R.id.chartPoints)!!.setCenterTextSize(26f)
        }

        // The data is set after the chart is configured, then the chart is shown and redrawn;
        // highlights are cleared and the legend is turned off after the redraw.
        view?.findViewById<PieChart>(R.id.chartPoints)!!.data = setPieData(pieNames, pieValues, colors)
        view?.findViewById<PieChart>(R.id.chartPoints)!!.visibility = View.VISIBLE
        view?.findViewById<PieChart>(R.id.chartPoints)!!.invalidate()
        view?.findViewById<PieChart>(R.id.chartPoints)!!.highlightValues(null)
        view?.findViewById<PieChart>(R.id.chartPoints)!!.legend.isEnabled = false
    }

}
