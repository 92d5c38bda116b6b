/*
 * Shows the team-name dialog and handles its result through the hooks of the dialog controller
 * base class. A non-null result may copy the name into the cached profile and locks name changes
 * in the cached event response. The work after the interaction sends the name to the server. The
 * optional callback runs from postUserInteraction and also when the dialog yields null.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.dialogs.AbstractUserInputDialog
import com.caltelin.tabgame.dialogs.TeamNameDialog
import com.caltelin.tabgame.exceptions.NoSDCardException
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.model.TeamNameInformation
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.PlayerInfoPreference
import com.caltelin.tabgame.usecasecontroller.AbstractDialogController

/**
 * Implementierung des UseCases SetTeamName, der beim setzen des Teamnamens
 * verwendet wird.
 *
 *
 * Fuehrt einen DialogInteraction aus.
 *
 */
class SetTeamNameController(activity: Activity, private val postTeamNameChange: Callback?) : AbstractDialogController<TeamNameInformation>(activity) {

    protected override fun createDialog(): AbstractUserInputDialog<TeamNameInformation>? {
        return TeamNameDialog(activity)
    }

    @Throws(UseCaseControllerException::class)
    override fun postUserInteraction() {
        super.postUserInteraction()

        doCallback()
    }

    @Throws(UseCaseControllerException::class, NoSDCardException::class)
    override fun processInteractionOutcome(interactionOutcome: TeamNameInformation?) {

        // A null result changes no stored state and only triggers the callback.
        if (interactionOutcome == null) {
            doCallback()
        } else {

            // Only a want_to_change of exactly 1 copies the name into the cached profile. That
            // object is changed in place and is not saved here.
            if (interactionOutcome.want_to_change == 1) {
                val player = PlayerInfoPreference.getInstance().getProfileResponse(activity)
                player?.userName = interactionOutcome.teamname
            }

            val eventResponse = EventPreference.getInstance().getEventResponse()
            if (eventResponse != null) {
                eventResponse.mayChangeName = false
                EventPreference.getInstance().saveEventResponse(eventResponse, activity)
            }
        }
    }

    @Throws(UseCaseControllerException::class)
    override fun doWorkAfterUserInteraction() {
        // Sends the outcome to the server, and that request locks the name again on success or
        // offline queuing.
        SendTeamNameController(activity, interactionOutcome).execute()
    }

    private fun doCallback() {
        postTeamNameChange?.call()
    }

    companion object {

        private val LOG_TAG = SetTeamNameController::class.java.simpleName
    }
}
