/*
 * Sends the team's e-mail addresses to the server as one comma-joined parameter, without a
 * progress indicator. Once the request succeeds or is queued for offline sending, the cached event
 * response is marked so the team may no longer change its e-mail, and is saved back.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity
import com.google.gson.JsonObject
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.EmptySuccessResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

class SendTeamEmailController(activity: Activity, private val emails: ArrayList<String>) : AbstractServerRequestController<EmptySuccessResponse>(activity) {

    override fun getShowProgress(): Boolean
        = false

    override fun getUseCase(): UseCase
        = UseCase.SET_TEAM_EMAIL

    override fun getParamHolder(): IParamsHolder
        {

            val paramsHolder = ParamsHolder(activity)
            val sb = StringBuilder()
            for (email in emails) {
                if (!email.isBlank()) {
                    // Blank entries are skipped and each kept address gets a trailing comma, so
                    // ["a@x", "", "b@y"] gives "a@x,b@y,". The trim() below removes only
                    // whitespace, so the last comma stays. An empty or all-blank list sends an
                    // empty string.
                    sb.append(email + ",")
                }
            }

            paramsHolder.setParameter("email", sb.toString().trim())
            return paramsHolder
        }

    override fun createResponse(jsonObject: JsonObject): EmptySuccessResponse? {
        return EmptySuccessResponse(jsonObject)
    }

    override fun onSuccess(response: EmptySuccessResponse) {
        setChanged()
    }

    override fun onRequestAddedToOfflineQueue() {
        super.onRequestAddedToOfflineQueue()
        // A queued request locks further e-mail changes just as a successful one does.
        setChanged()
    }

    /**
     * Does nothing when no event response is cached.
     */
    private fun setChanged() {
        val eventResponse = EventPreference.getInstance().getEventResponse()
        if (eventResponse != null) {
            eventResponse.mayChangeEmail = false
            EventPreference.getInstance().saveEventResponse(eventResponse, activity)
        }
    }
}
