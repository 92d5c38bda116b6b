/*
 * Handles the server's answer to the event request started from MainActivity. On success it stores
 * the event response and derived settings, starts the dependent downloads, clears cached map and,
 * unless the last start was offline, chat data, then marks the event loaded and calls
 * doAfterEventCheckIn. An error response shows an alert whose confirmation resets to the person's
 * main event and restarts init. onAfterError and onException both take the offline path, which
 * sets every loading flag to true and continues with doAfterEventCheckIn.
 */
package com.caltelin.tabgame

import android.util.Log

import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.map.MapGroundOverlayList
import com.caltelin.tabgame.model.lists.MapEventList
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.PersonSettingsPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController

class MainActivityInitEventRequestController internal constructor(private val activity: MainActivity, usecase: UseCase) : SimpleServerRequestController<EventResponse>(activity, usecase, null) {

    override fun createResponse(jsonObject: JsonObject): EventResponse {
        return EventResponse(jsonObject)
    }

    override fun onSuccess(response: EventResponse) {
        try {
            activity.dorvarioQR = null
            EventPreference.getInstance().saveEventResponse(response, activity)
            EventPreference.getInstance().setTsbForEventResponse(activity)
            EventPreference.getInstance().setIsEventBranded(response.isBranded, activity)
            SettingsPreference.setBaseUrl(response.baseUrl)
            QuestListPreference.shouldUpdateNextTime = true
            // The stored event ID must be an int; a non-numeric eventId is only logged, the
            // previously stored ID stays, and the remaining steps still run.
            try {
                val eventId = response.eventId
                SettingsPreference.storeSelectedEventID(Integer.parseInt(eventId))
            } catch (e: NumberFormatException) {
                Log.e(MainActivity.LOG_TAG, "Could not parse " + response.eventId)
            }

            activity.checkForCorrectZipFiles(response)
            activity.downloadBrandingZip()

            activity.downloadSpotCoins()  //download SpotCoinInfo
            activity.downloadSpots() // download event spots

            // Offline data is fetched only when both response flags are true; otherwise the flag
            // is set directly, since nothing will be downloaded.
            if (response.isOfflineModeAvailable && response.isDownloadingOfflineDataAutomatically) {
                activity.downloadOfflineData()
            } else {
                activity.offlineDataLoadedIfNeeded = true
            }

            // The flag is still true only when the previous start was offline, so chat messages
            // are kept in that case and cleared otherwise.
            if (!MainActivity.appWasStartingInOfflineMode) {
                activity.clearChatMessages(true)
            }

            MapEventList.clean()
            MapGroundOverlayList.clearAll()

            activity.resetWaypointListColumnSorting(response)

            // Reset only after the chat check above has read it.
            MainActivity.appWasStartingInOfflineMode = false

            activity.eventLoaded = true

            activity.doAfterEventCheckIn()
        } catch (e: Exception) {
            Log.e(MainActivity.LOG_TAG, "some strange exception occurred.", e)
        }
    }

    override fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int) {
        Log.e(MainActivity.LOG_TAG, "onErrorResponse: $errorResponse")

        Util.showAlertOkayWithoutTitle(
                activity,
                activity.getString(R.string.demo_login_unauthorized_event)
        ) {
            // Confirming the alert drops event-based data, selects the main event from person
            // settings, and zeroes the event-update time before init runs again.
            SettingsPreference.clearPrivateDirectory()
            SettingsPreference.clearEventBasedData(activity)
            SettingsPreference.storeSelectedEventID(
                    PersonSettingsPreference.getInstance()
                            .getMainEventId(activity)
            )
            EventPreference.getInstance()
                    .setCurrentTimeMillisForEventUpdate(activity, 0)
            EventPreference.getInstance().setNewSelectedEvent(activity, true)
            QuestListPreference.shouldUpdateNextTime = true
            activity.init()
        }

    }

    override fun onAfterError(errorResponse: ErrorResponse) {
        onOfflineAction()
    }

    override fun onException(exception: ClientException) {
        super.onException(exception)
        onOfflineAction()
    }

    /**
     * Assumes the event can be continued offline: quest list updates are suppressed and all load
     * flags are set so that doAfterEventCheckIn proceeds without the downloads.
     */
    private fun onOfflineAction() {
        Log.d(MainActivity.LOG_TAG, "offline startMainActivity")
        MainActivity.appWasStartingInOfflineMode = true
        QuestListPreference.shouldUpdateNextTime = false
        activity.eventLoaded = true
        activity.brandingLoaded = true
        activity.spotsLoaded = true
        activity.offlineDataLoadedIfNeeded = true
        activity.doAfterEventCheckIn()
    }

}
