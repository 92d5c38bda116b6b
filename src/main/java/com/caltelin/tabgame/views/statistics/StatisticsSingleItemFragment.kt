/*
 * Base class for the single-statistic fragments. It holds the Bundle keys that subclasses use for
 * their arguments, and an animate hook that each subclass runs on its own chart. It also has
 * setPieData, which turns parallel lists of names, values and colours into pie data shown as whole
 * numbers in white.
 */
package com.caltelin.tabgame.views.statistics

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.utils.ValueFormatter
import com.caltelin.tabgame.R
import com.caltelin.tabgame.system.Util
import java.text.DecimalFormat

abstract class StatisticsSingleItemFragment : Fragment() {

    /**
     * Reads pieNames and pieValues index by index, so pieValues must be at least as long as
     * pieNames; colours go to the slices in order. For example, names ["A","Open"] with values
     * [30,70] give entries (30f,0) and (70f,1).
     */
    protected fun setPieData(pieNames: ArrayList<String>, pieValues: ArrayList<Int>,
                             colors: ArrayList<Int>): PieData {

        val pieXVals = ArrayList<String>()

        val entries1 = ArrayList<Entry>()
        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.
        val pieCount = pieNames.size - 1
        // pieCount is the last index, so the inclusive range visits each name once; an empty list
        // makes the range 0..-1, which adds nothing.
        for (j in 0..pieCount) {
            pieXVals.add(pieNames[j])
            entries1.add(Entry(pieValues[j].toFloat(), j))
        }

        val ds1 = PieDataSet(entries1, "")
        ds1.sliceSpace = 3f

        ds1.colors = colors

        val data = PieData(pieXVals, ds1)
        data.setValueFormatter(object : ValueFormatter {
            // The "0" pattern rounds to a whole number, so 30f is shown as "30".
            private var mFormat: DecimalFormat = DecimalFormat("0")
            override fun getFormattedValue(value: Float): String {
                return mFormat.format(value.toDouble())
            }
        })
        // context!! throws if the fragment is not attached; the Color.WHITE call further down sets
        // the final text colour.
        data.setValueTextColor(ContextCompat.getColor(context!!, R.color.white))

        if (Util.isTablet(context)) {
            data.setValueTextSize(26f)
        } else {
            data.setValueTextSize(16f)
        }
        data.setValueTextColor(Color.WHITE)
        return data
    }

    abstract fun animate()

    companion object {
        // Keys under which the subclasses' constructors store their arguments and their getters
        // read them back.
        const val STATISTICS_TEAM = "statisticsTeam"
        const val MAX_POINTS = "maxPoints"
        const val MAX_TASKS = "maxTasks"
    }
}
