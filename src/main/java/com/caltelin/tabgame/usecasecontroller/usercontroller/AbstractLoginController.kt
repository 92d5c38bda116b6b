/*
 * Handles the server's person response for every login request. Each response is built as a
 * PersonResponse from the JSON, and on success the returned id is compared with the stored player
 * ID. When they differ, everything stored for the previous user is wiped, the event update time is
 * reset, and the request queue and timer are stopped. Then the person, id and token are saved, and
 * the success callback runs. Error responses go to errorCallback as they are, and offline failures
 * go to it as null.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller

import android.app.Activity

import com.dorvario.client.RequestClient
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.PersonPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.timer.DorvarioTimerManager
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController

internal abstract class AbstractLoginController(
    activity: Activity,
    private val onSuccessCallback: CallbackResponse<PersonResponse>? = null,
    private val errorCallback: CallbackErrorResponse? = null
) : AbstractServerRequestController<PersonResponse>(activity) {

    override val doNotShowErrorResponse: Boolean
        get() = true

    override fun createResponse(jsonObject: JsonObject): PersonResponse? =
        PersonResponse(jsonObject)

    /**
     * The ID read here still belongs to the previous login, because storePlayerID below overwrites
     * it only after this comparison.
     */
    override fun onSuccess(response: PersonResponse) {
        val playerID = SettingsPreference.getPlayerID()

        // A different user logged in: drop all data stored for the previous one
        if (response.id != playerID) {
            SettingsPreference.clearPrivateDirectory()
            SettingsPreference.clearEventBasedData(TabtourApp.getAppContext())
            SettingsPreference.clearUserBasedData(TabtourApp.getAppContext())

            // Zero is stored as the time of the last event update, so no earlier update time
            // carries over to the new user.
            EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(TabtourApp.getAppContext(), 0)
            RequestClient.stopQueue()
            DorvarioTimerManager.stopTimer()
        }

        // The save runs after the clearing above, so the new user's data is written into emptied
        // storage and is not itself wiped. Moving these lines above the if block would lose it.
        PersonPreference.getInstance().savePersonResponse(response, activity)
        SettingsPreference.storePlayerID(response.id)
        SettingsPreference.storeToken(response.token)

        onSuccessCallback?.call(response)
    }

    override fun onAfterError(errorResponse: ErrorResponse) {
        errorCallback?.call(errorResponse)
    }

    override fun onAfterOfflineException(offlineException: OfflineException) {
        // Offline failures reach errorCallback with null, so callers must accept a null
        // ErrorResponse.
        errorCallback?.call(null)
    }

    /**
     * This only delegates to the base handler and does not call errorCallback, unlike
     * RegisterController.
     */
    override fun onException(exception: ClientException) {
        super.onException(exception)
    }

}
