/*
 * Shows one team's distance as a single bar chart, or hides the whole chart section when the team
 * has no distance. The secondary constructor stores the team in the fragment's argument Bundle.
 * The team is read back from there on every access, so a fragment re-created through the no-arg
 * constructor still finds it. onResume either hides the legend, the chart layout and the bar
 * label, or calls setUpBarChartDistance, which gets its BarData from setBarData. animate only
 * replays the Y animation on whatever data the chart already holds.
 */
package com.caltelin.tabgame.views.statistics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvario.core.DorvarioCoreApplication
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ValueFormatter
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.system.Util
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class StatisticsSingleDistanceFragment() : StatisticsSingleItemFragment() {

    /**
     * A custom getter, so the team is deserialized again on every read; requireArguments throws if
     * no arguments were set.
     */
    private val statisticsTeam get() = requireArguments().getSerializable(STATISTICS_TEAM) as StatisticsTeam

    /**
     * Stores the team in the arguments instead of a field, so it is there again after the
     * framework re-creates the fragment with the no-arg constructor.
     */
    constructor(statisticsTeam: StatisticsTeam) : this() {
        arguments = Bundle().apply { putSerializable(STATISTICS_TEAM, statisticsTeam) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.statistics_single_distance, container, false)
    }

    override fun onResume() {
        super.onResume()
        val statistics = statisticsTeam
        // A distance of zero or below, for example 0.0, hides the legend, the chart layout and the
        // bar label instead of drawing a bar.
        if (statistics.distance <= 0) {
            // Each !! throws if onResume runs when there is no inflated view or the id is missing
            // from the layout.
            view?.findViewById<TextView>(R.id.statisticsSingleLegend)!!.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.chartLayout)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.statisticsBar)!!.visibility = View.GONE;
        } else {
            setUpBarChartDistance()
        }
    }

    override fun animate() {
        // The ?. makes this a no-op when there is no view; the animation only shows something once
        // onResume has set the chart data.
        view?.findViewById<BarChart>(R.id.chartDistance)?.animateY(2500)
    }

    /**
     * Sets up a static single-bar display with no axes, grid, shadow, legend, touch or
     * highlighting, then assigns the data, shows the chart and redraws it; every line looks the
     * same chart up again.
     */
    private fun setUpBarChartDistance() {
        val distance = statisticsTeam.distance
        val distanceColor = Color.rgb(0, 238, 118)

        view?.findViewById<BarChart>(R.id.chartDistance)!!.setDescription("")
        view?.findViewById<BarChart>(R.id.chartDistance)!!.setDrawBarShadow(false)
        view?.findViewById<BarChart>(R.id.chartDistance)!!.setDrawGridBackground(false)
        view?.findViewById<BarChart>(R.id.chartDistance)!!.setHighlightEnabled(false)
        view?.findViewById<BarChart>(R.id.chartDistance)!!.setTouchEnabled(false)
        view?.findViewById<BarChart>(R.id.chartDistance)!!.xAxis.isEnabled = false
        view?.findViewById<BarChart>(R.id.chartDistance)!!.axisLeft.isEnabled = false
        view?.findViewById<BarChart>(R.id.chartDistance)!!.axisRight.isEnabled = false

        view?.findViewById<BarChart>(R.id.chartDistance)!!.data = setBarData("dist", distance, distanceColor)

        view?.findViewById<BarChart>(R.id.chartDistance)!!.legend.isEnabled = false

        view?.findViewById<BarChart>(R.id.chartDistance)!!.visibility = View.VISIBLE
        // invalidate is needed so the newly set data is drawn.
        view?.findViewById<BarChart>(R.id.chartDistance)!!.invalidate()
    }


    /**
     * Builds one data set holding one entry: value becomes the BarEntry at x-index 0 and name is
     * the only x label, so a value of 12.5 gives one bar labelled "12.5 km".
     */
    private fun setBarData(name: String, value: Double, color: Int): BarData {
        val entries = ArrayList<BarEntry>()
        entries.add(BarEntry(value.toFloat(), 0))

        val dataSet = BarDataSet(entries, "")
        dataSet.setBarSpacePercent(20f)
        val colors = ArrayList<Int>()
        colors.add(color)
        dataSet.setColors(colors)

        val dataSets = ArrayList<BarDataSet>()
        dataSets.add(dataSet)

        val xVals = ArrayList<String>()
        xVals.add(name)

        val data = BarData(xVals, dataSets)
        // Forces '.' as the decimal separator and allows up to three fraction digits, dropping
        // trailing zeros: 12.5f gives "12.5 km" and 3.0f gives "3 km".
        data.setValueFormatter(object : ValueFormatter {
            var otherSymbols = DecimalFormatSymbols(Locale.getDefault())
            var formatString = "0.###"
            lateinit var mFormat: DecimalFormat
            override fun getFormattedValue(value: Float): String {
                // Both the separator and the DecimalFormat are set again on each call, so the
                // fields only hold the last format used.
                otherSymbols.decimalSeparator = '.'
                mFormat = DecimalFormat(formatString, otherSymbols)
                return mFormat.format(value.toDouble()) + " km"
            }
        })
        // The colour is resolved through the current activity, not through this fragment's
        // context.
        data.setValueTextColor(ContextCompat.getColor(DorvarioCoreApplication.getCurrentActivity(), R.color.white))

        // Tablets get larger value labels: 26 instead of 16.
        if (Util.isTablet(context)) {
            data.setValueTextSize(26f)
        } else {
            data.setValueTextSize(16f)
        }

        return data
    }
}
