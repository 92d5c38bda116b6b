/*
 * Sends the team's participant names to the server as numbered parameters plus a count, without a
 * progress indicator. After success or offline queuing, the cached event response is marked so no
 * more participants may be added, and is saved.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity
import com.google.gson.JsonObject
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.SetTeamParticipantsResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

class SendTeamParticipantController(activity: Activity, private val participants: ArrayList<String>) : AbstractServerRequestController<SetTeamParticipantsResponse>(activity) {

    override fun getShowProgress(): Boolean
        = false

    override fun getUseCase(): UseCase
        = UseCase.SET_TEAM_PARTICIPANT

    override fun getParamHolder(): IParamsHolder
        {

            val paramsHolder = ParamsHolder(activity)
            var count = 0

            // Erster Teilnehmer als name, weitere als name1, name2, ...
            for (name in participants) {

                // The key follows the number of names kept so far, not the list index, so blank
                // entries leave no gaps. For example, ["Ann", " ", "Bo"] gives name=Ann and
                // name1=Bo.
                val key = if (count > 0) "name$count" else "name"
                if (!name.isBlank()) {
                    paramsHolder.setParameter(key, name.trim())
                    count++
                }
            }
            // This is the number of non-blank names sent: 2 in that example, and 0 for an empty or
            // all-blank list.
            paramsHolder.setParameter("nameCount", count.toString())
            return paramsHolder
        }

    override fun createResponse(jsonObject: JsonObject): SetTeamParticipantsResponse? {
        return SetTeamParticipantsResponse(jsonObject)
    }

    override fun onSuccess(response: SetTeamParticipantsResponse) {
        setChanged()
    }

    override fun onRequestAddedToOfflineQueue() {
        setChanged()
    }

    /**
     * Does nothing when no event response is cached.
     */
    private fun setChanged() {
        val eventResponse = EventPreference.getInstance().getEventResponse()
        if (eventResponse != null) {
            eventResponse.mayAddParticipants = false
            EventPreference.getInstance().saveEventResponse(eventResponse, activity)
        }
    }

}
