package com.caltelin.tabgame.model

import com.dorvario.core.isSoundFileName
import com.caltelin.tabgame.enums.QuestType
import com.caltelin.tabgame.enums.VotingType

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * Questdb holds all Quest Information.
 *
 * @property id: id is needed to relate the quest to the database
 * @property questId: id of the quest
 * @property name: name of the game/quest
 * @property description: description of the game/quest
 * @property task: description of the task that has to be solved in the game/quest
 * @property lsgType: enum which type of some quests and its implementations are possible in the app
 * @property votable: true, false, unknown (null)
 * @property votingType: type of voting, unknown (null)
 */
@Entity
class QuestDB() {
    companion object {
        private val LOG_TAG = QuestDB::class.java.simpleName
    }

    @Id
    var id: Long = 0
    var questId: Long = 0
    var name: String = ""
    var description: String = ""
    var task: String = ""
    var lsgType: QuestType? = null
    val solutions = ArrayList<String>()
    val solutionsCorrect = ArrayList<String>()
    var userInput = ArrayList<String>()
    var userInputJson: String = ""
    val descriptionPictures = ArrayList<String>()
    var descriptionSound = ArrayList<String>()
    val taskPictures = ArrayList<String>()
    var taskSound = ArrayList<String>()
    var afterAnswerRight: String = ""
    var afterAnswerWrong: String = ""

    var arSolutionId: String = ""
    var exactVotes = false
    var maxVotes = 0
    var votingType: VotingType? = null
    var isVotable: Boolean? = null

    /**
     * adds given lsg to the lsg list
     *
     * @param lsg add on lsg path
     */
    fun addLsg(lsg: String) {
        solutions.add(lsg)
    }

    /**
     * adds given lsg to the correct lsg list
     *
     * @param lsg add on correct lsg path
     */
    fun addCorrectLsg(lsg: String) {
        solutionsCorrect.add(lsg)
    }

    /**
     * adds given input to the user input list
     *
     * @param userInput input of the user to add
     */
    fun addUserInput(userInput: String) {
        this.userInput.add(userInput)
    }

    /**
     * adds given picture to the task picture list, or to the task sound list if it is a sound file
     *
     * @param taskPicture add on the taskpicture path
     */
    fun addTaskPicture(taskPicture: String) {
        if (taskPicture.isSoundFileName()) {
            taskSound.add(taskPicture)
        } else {
            taskPictures.add(taskPicture)
        }
    }

    /**
     * adds given picture to the description picture list, or to the description sound list if it is a sound file
     *
     * @param descriptionPicture add on the descriptionpicture path
     */
    fun addDescriptionPicture(descriptionPicture: String) {
        if (descriptionPicture.isSoundFileName()) {
            descriptionSound.add(descriptionPicture)
        } else {
            descriptionPictures.add(descriptionPicture)
        }
    }

    override fun toString(): String {
        return "QuestDB [" +
                "id=" + questId +
                ", name=" + name +
                ", lsgType=" + lsgType +
                ", solutions=" + solutions +
                ", solutionsCorrect=" + solutionsCorrect +
                "]"
    }
}
