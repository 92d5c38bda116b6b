/*
 * Supplies a ViewPager2 with three statistics pages for one team: points, tasks and distance. The
 * three fragments are built once when the adapter is constructed and then reused, so
 * createFragment and animate act on the same instances. The given maxima go only to the points and
 * tasks pages.
 */
package com.caltelin.tabgame.viewadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.views.statistics.StatisticsSingleDistanceFragment
import com.caltelin.tabgame.views.statistics.StatisticsSinglePointsFragment
import com.caltelin.tabgame.views.statistics.StatisticsSingleTasksFragment

class StatisticsSingleTeamAdapter(
    fragmentActivity: FragmentActivity,
    statisticsTeam: StatisticsTeam,
    maxPoints: Int,
    maxTasks: Int,
) : FragmentStateAdapter(fragmentActivity) {

    private val pointsFragment = StatisticsSinglePointsFragment(statisticsTeam, maxPoints)
    private val tasksFragment = StatisticsSingleTasksFragment(statisticsTeam, maxTasks)
    private val distanceFragment = StatisticsSingleDistanceFragment(statisticsTeam)

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        // Any position outside 0 to 2 falls back to the points page.
        when (position) {
            0 -> return pointsFragment
            1 -> return tasksFragment
            2 -> return distanceFragment
            else -> return pointsFragment
        }
    }

    /**
     * Animates the page at the given position using the same mapping and fallback as
     * createFragment, so position 1 animates the tasks page.
     */
    fun animate(position: Int) {
        when (position) {
            0 -> pointsFragment.animate()
            1 -> tasksFragment.animate()
            2 -> distanceFragment.animate()
            else -> pointsFragment.animate()
        }
    }

    companion object {
        private val LOG_TAG = StatisticsSingleTeamAdapter::class.java.simpleName
    }
}
