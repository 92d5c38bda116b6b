/*
 * Shows one team's task results as a donut pie chart and puts the total task count in an icon's
 * text. The team and the total are stored in the arguments bundle and read back from it each time
 * they are used. Each resume refreshes the icon text and rebuilds the chart, and animate replays
 * the chart animation.
 */
package com.caltelin.tabgame.views.statistics

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.dorvario.core.DorvarioCoreApplication
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.system.Util
import kotlinx.android.synthetic.main.statistics_single_tasks.view.*

class StatisticsSingleTasksFragment(): StatisticsSingleItemFragment() {

    // These are read from the arguments on every access, so they are still there after the system
    // recreates the fragment through the no-argument constructor.
    private val statisticsTeam get() = requireArguments().getSerializable(STATISTICS_TEAM) as StatisticsTeam
    private val maxTasks get() = requireArguments().getInt(MAX_TASKS)

    // The values go into the arguments bundle rather than into fields, because the framework
    // restores arguments but not constructor state when it recreates a fragment.
    constructor(statisticsTeam: StatisticsTeam, maxTasks: Int) : this() {
        arguments = Bundle().apply { putSerializable(STATISTICS_TEAM, statisticsTeam); putInt(MAX_TASKS, maxTasks) }
    }

    // region Life Cycle Callbacks

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.statistics_single_tasks, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The !! throws if this runs before the view exists.
        view?.statisticsTasksIcon!!.setText(maxTasks.toString())
        setUpPieChartTasks()
    }

    override fun animate() {
        // Any highlighted slice is cleared before a one-second animation replays on both axes.
        view?.chartTasks?.highlightValues(null)
        view?.chartTasks?.animateXY(1000, 1000)
    }

    // endregion

    // region Private Methods

    private fun setUpPieChartTasks() {
        // The three lists stay index-aligned, so entry i of each describes one slice. A category
        // with a zero count is skipped and gets no slice.
        val labels = ArrayList<String>()
        val values = ArrayList<Int>()
        val colors = ArrayList<Int>()

        if (statisticsTeam.correct > 0) {
            labels.add("solved")
            values.add(statisticsTeam.correct)
            colors.add(Color.rgb(0, 238, 118))
        }
        if (statisticsTeam.wrong > 0) {
            labels.add("wrong")
            values.add(statisticsTeam.wrong)
            colors.add(Color.rgb(255, 64, 64))
        }
        if (statisticsTeam.unfinished > 0) {
            labels.add("unfinished")
            values.add(statisticsTeam.unfinished)
            colors.add(Color.rgb(0, 153, 204))
        }

        // This counts tasks not yet in any category. For example, 10 tasks with 4 correct, 2 wrong
        // and 1 unfinished gives 3. A result of zero or less adds no slice.
        val notFinish = maxTasks - statisticsTeam.correct - statisticsTeam.wrong - statisticsTeam.unfinished

        if (notFinish > 0) {
            labels.add("open_tasks")
            values.add(notFinish)
            colors.add(Color.rgb(160, 160, 160))
        }

        view?.chartTasks!!.setUsePercentValues(false)
        view?.chartTasks!!.isClickable = false
        view?.chartTasks!!.setHoleColorTransparent(true)
        view?.chartTasks!!.holeRadius = 60f
        view?.chartTasks!!.description = ""
        view?.chartTasks!!.isDrawHoleEnabled = true
        view?.chartTasks!!.isRotationEnabled = true
        view?.chartTasks!!.rotationAngle = 0F
        view?.chartTasks!!.setDrawSliceText(false)
        view?.chartTasks!!.setDrawCenterText(true)
        view?.chartTasks!!.centerText = ""
        view?.chartTasks!!.setCenterTextColor(ContextCompat.getColor(DorvarioCoreApplication.getCurrentActivity() as Context, R.color.white))

        if (Util.isTablet(context)) {
            view?.chartTasks!!.setCenterTextSize(26f)
        } else {
            view?.chartTasks!!.setCenterTextSize(26f)
        }
        // The data is assigned only after styling, then the chart is made visible and redrawn.
        view?.chartTasks!!.data = setPieData(labels, values, colors)
        view?.chartTasks!!.visibility = View.VISIBLE
        view?.chartTasks!!.invalidate()
        view?.chartTasks!!.highlightValues(null)
        view?.chartTasks!!.legend.isEnabled = false
    }

    // endregion
}
