/*
 * Shows a waypoint's quest solutions as a RecyclerView list of checkable rows, keeping each tick
 * on its QuizMultipleChoice rather than in the views. At construction the quest's solution strings
 * become choices and a vote limit is derived from them. isEmpty and getMissingVotesString compare
 * that limit with a live count of ticked choices. Row and checkbox clicks go through the
 * ViewHolder, which updates the choice, undoes a tick that passes the limit, and then calls the
 * callback so the caller can re-check isEmpty or read getUserAnswer. initSolutions must run before
 * initMaxVotes, because the cap depends on the number of solutions.
 */
package com.caltelin.tabgame.listadapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.QuizMultipleChoice
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.system.Util

import java.util.LinkedList

/**
 * Adapter to set multiple solutions displayed by checkboxes
 */
class QuestMultipleChoiceAdapter(context: Context, waypoint: WaypointDB, callback: Callback) : AbstractSolveAdapter<QuestMultipleChoiceAdapter.ViewHolder>(context, waypoint, callback) {
    private var solutions = ArrayList<QuizMultipleChoice>()

    /**
     * Without a quest, solutions stay empty and maxVotes keeps its inherited value, so isEmpty
     * returns true.
     */
    init {
        if (waypoint.quest != null) {
            val quest = waypoint.quest!!
            exactVotes = quest.exactVotes
            initSolutions()
            maxVotes = initMaxVotes()
        }
    }

    /**
     * Create View and set view holder
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val mView: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.listitem_quest_mc, viewGroup, false)
        return ViewHolder(mView)
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val choice = solutions[position]
        viewHolder.textView.text = choice.name
        // The checkbox is reset from the model on every bind, so a recycled holder does not show
        // another row's tick.
        viewHolder.checkBox.isChecked = choice.isChecked
    }

    override fun getItemCount() = solutions.size

    /**
     * Get single item
     */
    private fun getItem(position: Int): QuizMultipleChoice? {
        // Returns null for out-of-range positions such as -1, which adapterPosition can report for
        // an unbound holder.
        return if (position in 0 until itemCount) solutions[position] else null
    }

    /**
     * True means the answer is still incomplete. With exact votes and a positive limit, any count
     * other than maxVotes is incomplete (limit 2, one tick gives true). Otherwise a single tick is
     * enough, and an empty solution list is always incomplete.
     */
    fun isEmpty() =

            if (solutions.isEmpty()) true
            else if (exactVotes && maxVotes > 0) currentVotes != maxVotes
            else currentVotes <= 0

    /**
     * Get the user input: in this case the ticked checkboxes
     */
    fun getUserAnswer(): LinkedList<String> {
        val answers = LinkedList<String>()
        for (solution in solutions) {
            if (solution.isChecked) {
                solution.name.let { answers.add(it) }
            }
        }
        return answers
    }

    /**
     * return string which shows up what the user has to do
     */
    fun getMissingVotesString(): String {
        var missingVotesString = ""
        // An empty string is returned once the answer is complete.
        if (!isEmpty()) return missingVotesString
        // The default of 1 sends non-exact and zero-limit quests to the generic or singular
        // messages. With exact votes, maxVotes 3 and one tick, difference is 2 and the plural
        // message is formatted with 2.
        var difference = 1
        if (exactVotes && maxVotes != 0) {
            difference = maxVotes - currentVotes
        }
        when {
            difference == 0 ->
                Log.e(LOG_TAG, "the difference between maxVotes - current votes should not be 0!")
            !exactVotes -> missingVotesString = context.getString(R.string.solve_mc_empty)
            // A limit of 1 uses the exact message whatever the difference is.
            maxVotes == 1 -> missingVotesString = context.getString(R.string.solve_mc_missing_answer_exact)
            difference == 1 -> missingVotesString = String.format(context.getString(R.string.solve_mc_missing_answer), difference)
            else -> missingVotesString = String.format(context.getString(R.string.solve_mc_missing_answers), difference)
        }
        return missingVotesString
    }

    /**
     * Get number of current votes: all ticked boxes get summed
     */
    private val currentVotes: Int
        get() {
            // The count is recomputed by walking every choice on each access, so it always
            // reflects the latest clicks.
            var votes = 0
            for (i in 0 until itemCount) {
                val item = getItem(i)
                item?.let {
                    if (it.isChecked) votes++
                }
            }
            return votes
        }

    /**
     * Set all possible solutions for this waypoint
     */
    private fun initSolutions() {
        // Duplicate solution strings become separate choices.
        solutions = ArrayList()
        val quest = waypoint.quest!!
        val solutionsStr = quest.solutions
        for (solution in solutionsStr) {
            val choice = QuizMultipleChoice(solution)
            solutions.add(choice)
        }
    }

    /**
     * Get max possible votes
     */
    private fun initMaxVotes(): Int {
        // if there are no possible solutions for this waypoint return zero
        if (solutions.isEmpty()) {
            return 0
        }

        // if the exact number of votes is required
        val questMaxVotes = if (waypoint.quest!!.exactVotes) {
            val votes = waypoint.quest!!.maxVotes

            // if there are more maxvotes than possible checkboxes
            if (votes != 0 && votes > solutions.size) {
                solutions.size
            } else votes
        } else {
            waypoint.quest!!.maxVotes
        }
        return questMaxVotes
    }

    /**
     * Get possible votes
     */
    private val differenceCurrentAndMaxVotes: Int
        get() = if (maxVotes <= 0) 5 else maxVotes - currentVotes

    /**
     * ViewHolder for a single choice, holds the text view and the checkbox
     */
    inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), View.OnClickListener {
        var textView: TextView = itemLayoutView.findViewById(R.id.row_text_view)
        var checkBox: CheckBox = itemLayoutView.findViewById(R.id.row_checkbox)

        override fun onClick(v: View) {
            // On a waypoint that is not active, clicks change nothing and the callback is not
            // called.
            if (waypoint.status == WaypointStatus.aktiv) {
                Util.singleButtonVibration(context)

                val choice = getItem(adapterPosition)
                // A checkbox click has already flipped the box, so the model copies its state. A
                // row click flips the model and then pushes the new state to the box.
                if (v.id == R.id.row_checkbox && v is CheckBox) {
                    choice?.isChecked = checkBox.isChecked
                } else if (v.id == R.id.row_mc) {
                    if (choice != null) {
                        choice.toggleChecked()
                        checkBox.isChecked = choice.isChecked
                    }
                }
                // A non-positive maxVotes makes the difference 5, so no limit applies. Otherwise
                // the tick just made is undone when it exceeds maxVotes (limit 2, third tick gives
                // -1).
                if (differenceCurrentAndMaxVotes < 0 && choice != null) {
                    choice.isChecked = false
                    checkBox.isChecked = false
                    showToast(context.getString(R.string.solve_mc_full))
                }
                // Runs after every accepted click, including one whose tick was reverted.
                callback.call()
            }
        }

        init {
            // Both the row and the checkbox register this holder, so a click on either reaches
            // onClick.
            itemLayoutView.setOnClickListener(this)
            checkBox.setOnClickListener(this)
        }
    }

    companion object {
        private val LOG_TAG = QuestMultipleChoiceAdapter::class.java.name
    }
}
