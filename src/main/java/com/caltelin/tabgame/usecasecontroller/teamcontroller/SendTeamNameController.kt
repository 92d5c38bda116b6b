/*
 * Sends the chosen team name and the change flag to the server, without a progress indicator. On
 * success, or when the request is queued for offline sending, the cached event response is marked
 * so the name may no longer be changed, and is saved.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity
import com.google.gson.JsonObject
import com.caltelin.tabgame.model.TeamNameInformation
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.SetTeamNameResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

class SendTeamNameController(activity: Activity, private val teamName: TeamNameInformation) : AbstractServerRequestController<SetTeamNameResponse>(activity) {

    override fun getShowProgress(): Boolean
        = false

    override fun getUseCase(): UseCase
        = UseCase.SET_TEAM_NAME

    override fun getParamHolder(): IParamsHolder
        {

            val paramsHolder = ParamsHolder(activity)
            // The name is trimmed before sending, and want_to_change goes as its string form, so 1
            // becomes "1".
            paramsHolder.setParameter("teamname", teamName.teamname.trim())
            paramsHolder.setParameter("want_change", teamName.want_to_change.toString())
            return paramsHolder
        }

    override fun createResponse(jsonObject: JsonObject): SetTeamNameResponse? {
        return SetTeamNameResponse(jsonObject)
    }

    override fun onSuccess(response: SetTeamNameResponse) {
        setChanged()
    }

    /**
     * Queuing the request offline counts as done, so the name is locked right away.
     */
    override fun onRequestAddedToOfflineQueue() {
        setChanged()
    }

    /**
     * Does nothing when no event response is cached.
     */
    private fun setChanged() {
        val eventResponse = EventPreference.getInstance().getEventResponse()
        if (eventResponse != null) {
            eventResponse.mayChangeName = false
            EventPreference.getInstance().saveEventResponse(eventResponse, activity)
        }
    }
}
