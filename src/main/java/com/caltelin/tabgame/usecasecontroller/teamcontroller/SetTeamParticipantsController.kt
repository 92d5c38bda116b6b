/*
 * Shows a participant dialog given max_players. After the interaction, it hands the entered names
 * to SendTeamParticipantController, which sends the non-blank ones and locks further additions.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity
import com.caltelin.tabgame.dialogs.AbstractUserInputDialog
import com.caltelin.tabgame.dialogs.TeamParticipantsDialog
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.usecasecontroller.AbstractDialogController

class SetTeamParticipantsController(activity: Activity, private val max_players: Int) : AbstractDialogController<ArrayList<String>>(activity) {

    @Throws(UseCaseControllerException::class)
    override fun doWorkAfterUserInteraction() {
        SendTeamParticipantController(activity, interactionOutcome).execute()
    }

    override fun createDialog(): AbstractUserInputDialog<ArrayList<String>>? {
        // max_players is passed through unchanged, and this class does not check it.
        return TeamParticipantsDialog(activity, max_players)
    }
}
