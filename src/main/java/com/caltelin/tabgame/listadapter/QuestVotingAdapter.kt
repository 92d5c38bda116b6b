package com.caltelin.tabgame.listadapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RatingBar.OnRatingBarChangeListener
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.enums.VotingType
import com.caltelin.tabgame.enums.VotingType.MC
import com.caltelin.tabgame.enums.VotingType.Smileys
import com.caltelin.tabgame.enums.VotingType.Stars
import com.caltelin.tabgame.enums.VotingType.Thumbs
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.QuestVoting
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.system.Util
import java.util.LinkedList

/**
 * This class provides the entire logic of a RecyclerView to
 * show the voting data of a [WaypointDB]
 */

class QuestVotingAdapter(context: Context, waypoint: WaypointDB, callback: Callback) :
    AbstractSolveAdapter<QuestVotingAdapter.ViewHolder>(context, waypoint, callback) {

    companion object {
        private val LOG_TAG = QuestVotingAdapter::class.java.simpleName
    }

    private var solutions: ArrayList<QuestVoting> = ArrayList()
    private var votingType: VotingType = MC

    init {
        if (waypoint.quest != null) {
            votingType = waypoint.quest!!.votingType!!
            // ** optional votes-input **
            exactVotes = waypoint.quest!!.exactVotes
            solutions = initSolutions()
            maxVotes = initMaxVotes()
        }
    }

    public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.listitem_quest_voting, viewGroup, false)
        return ViewHolder(view)
    }

    public override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val voting = solutions[position]
        viewHolder.textView.text = voting.name
        viewHolder.doCheck()
    }

    override fun getItemCount(): Int {
        return solutions.size
    }

    /**
     * Method to get a [QuestVoting] for a specific position
     * @param position an integer to get the matching voting
     * @return a [QuestVoting] if there is any, otherwise null
     */
    private fun getItem(position: Int): QuestVoting? {
        return if (position in 0 until itemCount) solutions[position] else null
    }


    fun checkIfStarsVotingIsEmpty() = votingType == Stars && getCurrentVotes() == 0

    /**
     * Method to get the name of all selected voting-solutions.
     * In case a Stars-voting is done the user answer looks like: Name(StarCount/5)
     * @return a [List] with one entry per selected solution, otherwise an empty collection
     */
    fun getUserAnswer(): LinkedList<String> {
        val answers = LinkedList<String>()
        for (voting in solutions) {
            when (votingType) {
                MC -> {
                    if (voting.isChecked) {
                        answers.add(voting.name)
                    }
                }
                Thumbs -> {
                    if (voting.marks == 1) {
                        answers.add("${voting.name}(1)")
                    } else if (voting.marks == 2) {
                        answers.add("${voting.name}(-1)")
                    }
                }
                Smileys -> {
                    if (voting.marks == 1) {
                        answers.add("${voting.name}(-1)")
                    } else if (voting.marks == 2) {
                        answers.add("${voting.name}(0)")
                    } else if (voting.marks == 3) {
                        answers.add("${voting.name}(1)")
                    }
                }
                Stars -> {
                    answers.add("${voting.name}(${voting.marks}/5)")
                }
                else -> {}
            }
        }

        return answers
    }

    /**
     * Method generating a String with a fitting missing votes count. The quantifier can be: vote(s)|star(s)
     * @return an empty String if there is a present minimum vote count, otherwise a formated String
     */
    fun getMissingVotesString(): String {
        var String = ""
        if (isEmpty()) {
            val votesAvailable: Int
            when (votingType) {
                MC -> {
                    votesAvailable = if (exactVotes && this.maxVotes != 0) {
                        this.maxVotes - getCurrentVotes()
                    } else { // minimum voting-count 1
                        1
                    }
                }
                Thumbs -> {
                    votesAvailable = solutions.size - getCurrentVotes()
                }
                Smileys -> {
                    votesAvailable = solutions.size - getCurrentVotes()
                }
                Stars -> {
                    votesAvailable = if (exactVotes && this.maxVotes != 0) {
                        this.maxVotes - getCurrentVotes()
                    } else {
                        0 // minimum voting-count 0
                    }
                }
                else -> { // extra check
                    votesAvailable = 0
                }
            }
            if (votesAvailable != 0) {
                String = if (votesAvailable == 1) {
                    if (votingType == Stars) {
                        context.getString(R.string.solve_voting_missing_star).format(votesAvailable)
                    } else if (votingType == MC && !exactVotes) {
                        context.getString(R.string.solve_voting_missing_min_vote).format(votesAvailable)
                    } else {
                        context.getString(R.string.solve_voting_missing_vote).format(votesAvailable)
                    }
                } else {
                    if (votingType == Stars) {
                        context.getString(R.string.solve_voting_missing_stars).format(votesAvailable)
                    } else {
                        context.getString(R.string.solve_voting_missing_votes).format(votesAvailable)
                    }
                }
            } else {
                Log.e(LOG_TAG, "the difference between maxVotes - current votes should not be 0!")
            }
        }
        return String
    }

    /**
     * Method checks to return whether the Answer is Empty or not
     * @return true if there is no user-vote, otherwise false
     */
    fun isEmpty(): Boolean {
        if (solutions.isEmpty()) return true

        return when (votingType) {
            MC -> isMCEmpty()
            Thumbs -> getItemCount() != getCurrentVotes()
            Smileys -> getItemCount() != getCurrentVotes()
            Stars -> isStarsEmpty()
            else -> false
        }
    }

    /**
     * Method inspecting whether a MC-Answer is currently empty or not regarding the opitional votes-input
     * @return false if there is a valid vote-count, otherwise true
     */
    private fun isMCEmpty(): Boolean {
        return if (exactVotes && this.maxVotes > 0) {
            getCurrentVotes() != this.maxVotes
        } else {
            getCurrentVotes() <= 0
        }
    }

    /**
     * Method inspecting whether a Stars-Answer is currently empty or not regarding the opitional votes-input
     * @return false if there is a valid vote-count, otherwise true
     */
    private fun isStarsEmpty(): Boolean {
        return if (exactVotes && this.maxVotes > 0) {
            getCurrentVotes() != this.maxVotes
        } else {
            return false
        }
    }

    /**
     * Method calculating the current user-vote-count regarding the selected Voting-Mode
     * @return an integer with the sum of all user-votes
     */
    private fun getCurrentVotes(): Int {
        var currentVotes = 0
        for (voting in solutions) {
            currentVotes += voting.votes
        }
        return currentVotes
    }

    /**
     * A method to init the list to display. It initializes a new [QuestVoting]
     * for each given solution
     * @return the new [ArrayList] to display
     */
    private fun initSolutions(): java.util.ArrayList<QuestVoting> {
        val list = ArrayList<QuestVoting>()
        for (solution in waypoint.quest!!.solutions) {
            val voting = QuestVoting(solution)
            voting.type = waypoint.quest!!.votingType
            list.add(voting)
        }
        return list
    }

    /**
     * Method initializing the maximum user-vote-count of the quest
     * @return 0 if there are no entries; with exact votes the quest's maxVotes capped at the
     * amount of entries (MC) or 5 * amount of entries (Stars); otherwise the quest's maxVotes
     */
    private fun initMaxVotes(): Int {
        if (solutions.isEmpty()) {
            return 0
        }
        if (waypoint.quest!!.exactVotes) {
            var maxVotes = waypoint.quest!!.maxVotes
            if (maxVotes != 0) {
                // check bounds
                if (votingType == MC) {
                    if (maxVotes > solutions.size) maxVotes = solutions.size
                } else if (votingType == Stars) {
                    if (maxVotes > solutions.size * 5) maxVotes = solutions.size * 5
                }
            }
            return maxVotes
        } else {
            return waypoint.quest!!.maxVotes
        }
    }

    /**
     * Utility-method to get the difference count between the current and maximum count
     * @return maxVotes - current votes, or 5 if there is no maximum
     */
    private fun getDifferenceCurrentAndMaxVotes(): Int {
        if (maxVotes <= 0) return 5 // unlimited
        return maxVotes - getCurrentVotes()
    }

    /**
     * Custom [RecyclerView.ViewHolder] matching the listitem_quest_voting.xml
     * @constructor creates a [RecyclerView.ViewHolder]
     * @param itemLayoutView a [View] to create the holder from
     */
    inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), View.OnClickListener, OnRatingBarChangeListener {
        internal var textView: TextView

        // types
        private var ratingBar: RatingBar? = null

        private var smileyView1: ImageView? = null
        private var smileyView2: ImageView? = null
        private var smileyView3: ImageView? = null
        private var thumbView: ImageView? = null
        private var checkBox: CheckBox? = null

        init {
            textView = itemLayoutView.findViewById<View>(R.id.row_text_view) as TextView

            if (waypoint.status == WaypointStatus.aktiv) {
                itemLayoutView.setOnClickListener(this)
            }

            when (votingType) {
                MC -> {
                    checkBox = itemLayoutView.findViewById<View>(R.id.row_checkbox) as CheckBox?
                    checkBox?.run {
                        visibility = View.VISIBLE
                        if (waypoint.status == WaypointStatus.aktiv) {
                            setOnClickListener(this@ViewHolder)
                            isEnabled = true
                        } else isEnabled = false
                    }
                }
                Thumbs -> {
                    thumbView = itemLayoutView.findViewById<View>(R.id.row_thumb_view) as ImageView?
                    thumbView?.run {
                        visibility = View.VISIBLE
                        if (waypoint.status == WaypointStatus.aktiv) {
                            setOnClickListener(this@ViewHolder)
                        }
                    }
                }
                Smileys -> {
                    itemLayoutView.findViewById<View>(R.id.row_smiley_view).visibility = View.VISIBLE
                    smileyView1 = itemLayoutView.findViewById<View>(R.id.row_smiley_1) as ImageView?
                    smileyView2 = itemLayoutView.findViewById<View>(R.id.row_smiley_2) as ImageView?
                    smileyView3 = itemLayoutView.findViewById<View>(R.id.row_smiley_3) as ImageView?
                    if (waypoint.status == WaypointStatus.aktiv) {
                        smileyView1?.setOnClickListener(this)
                        smileyView2?.setOnClickListener(this)
                        smileyView3?.setOnClickListener(this)
                    }
                }
                Stars -> {
                    ratingBar = itemLayoutView.findViewById<View>(R.id.row_rating_bar) as RatingBar?
                    ratingBar?.run {
                        visibility = View.VISIBLE
                        if (waypoint.status == WaypointStatus.aktiv) {
                            onRatingBarChangeListener = this@ViewHolder
                        } else isEnabled = false
                    }
                }
                else -> {}
            }
        }

        /**
         * Method triggered when a listitem_quest_voting is clicked
         * @param view a View to retrieve the clicked object
         */
        override fun onClick(view: View) {
            val solution: QuestVoting = getItem(adapterPosition) ?: return

            if (waypoint.status == WaypointStatus.aktiv) {
                Util.singleButtonVibration(context)

                var outOfBounds = false
                when (view.id) {
                    R.id.row_voting, R.id.row_thumb_view -> {
                        solution.addMark()
                        if (getDifferenceCurrentAndMaxVotes() < 0) {
                            solution.marks = solution.marks - 1
                            outOfBounds = true
                        }
                        // doing checks/images etc. for each voting type
                        when (votingType) {
                            MC -> {
                                Log.d(LOG_TAG, "--getDifferenceCurrentAndMaxVotes: ${getDifferenceCurrentAndMaxVotes()}")
                                Log.d(LOG_TAG, "--getMaxVotes: ${maxVotes}")
                                Log.d(LOG_TAG, "--getMissingVotesString: ${getMissingVotesString()}")

                                checkBox!!.isChecked = solution.isChecked
                                // additional full-marked check
                                if (outOfBounds) showToast(context.getString(R.string.solve_voting_votes_full))
                            }
                            Thumbs -> thumbView!!.setImageDrawable(solution.getDrawableByVote(context))
                            Smileys -> {
                                smileyView1!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 1))
                                smileyView2!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 2))
                                smileyView3!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 3))
                            }
                            Stars -> {
                                ratingBar!!.rating = solution.marks.toFloat()
                                // additional full-marked check
                                if (outOfBounds) showToast(context.getString(R.string.solve_voting_stars_full))
                            }
                            else -> {}
                        }
                    }
                    R.id.row_checkbox -> {
                        solution.isChecked = checkBox!!.isChecked
                        // additional full-marked check
                        if (getDifferenceCurrentAndMaxVotes() < 0) {
                            showToast(context.getString(R.string.solve_voting_votes_full))
                            solution.isChecked = false
                            checkBox!!.isChecked = false
                        }
                    }
                    R.id.row_smiley_1 -> {
                        solution.marks = 1
                        smileyView1!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 1))
                        smileyView2!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 2))
                        smileyView3!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 3))
                    }
                    R.id.row_smiley_2 -> {
                        solution.marks = 2
                        smileyView1!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 1))
                        smileyView2!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 2))
                        smileyView3!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 3))
                    }
                    R.id.row_smiley_3 -> {
                        solution.marks = 3
                        smileyView1!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 1))
                        smileyView2!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 2))
                        smileyView3!!.setImageDrawable(solution.getSmileyDrawableByVote(context, 3))
                    }
                }
                doCallback()
            }
        }

        /**
         * Method triggered when a ratingbar's rating changes
         * @param ratingBar a RatingBar to retrieve the changed object
         * @param rating a value as Float to get the new mark
         * @param fromUser a boolean to check whether the call was user-generated
         */
        override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
            val solution: QuestVoting = getItem(adapterPosition)
                    ?: return
                if (solution.marks.toFloat() != rating) Util.singleButtonVibration(context)

                solution.marks = rating.toInt()
                // additional full-marked check -> "rollback"
                if (getDifferenceCurrentAndMaxVotes() < 0) {
                    showToast(context.getString(R.string.solve_voting_stars_full))
                    solution.marks = solution.marks + getDifferenceCurrentAndMaxVotes() // is always negative
                    ratingBar.rating = solution.marks.toFloat()
                }
                doCallback()
        }

        /**
         * Method setting or removing the check-mark if the click-event was handled
         */
        internal fun doCheck() {
            val solution: QuestVoting? = getItem(adapterPosition) ?: return
            when (votingType) {
                MC -> checkBox!!.isChecked = solution!!.isChecked
                Thumbs -> thumbView!!.setImageDrawable(solution!!.getDrawableByVote(context))
                Smileys -> {
                    smileyView1!!.setImageDrawable(solution!!.getSmileyDrawableByVote(context, 1))
                    smileyView2!!.setImageDrawable(solution!!.getSmileyDrawableByVote(context, 2))
                    smileyView3!!.setImageDrawable(solution!!.getSmileyDrawableByVote(context, 3))
                }
                Stars -> ratingBar!!.rating = solution!!.marks.toFloat()
                else -> {}
            }
        }

        /**
         * Method calling back to the Fragment after an solution-change
         */
        private fun doCallback() {
            callback.call()
        }
    }
}
