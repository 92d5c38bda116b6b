package com.caltelin.tabgame.client

import android.util.Log
import com.caltelin.tabgame.EasyLogin
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.UseCase
import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.responses.CoreResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.callbacks.CallbackAny

/**
 * Handles the results of requests that the offline queue sends later (lazy use cases, uploads).
 *
 * Check-ins and solutions were already applied to the local game state when they were queued
 * (OfflineUtil); once the last of them has reached the server, or the server rejected one, the
 * waypoint list is loaded again so that the server's state replaces the local one.
 */
class OfflineQueueHandler : OfflineQueueHandlerInterface<CoreResponse> {

    override fun onWorkerSuccess(request: OfflineRequestObjectInterface, response: CoreResponse) {
        Log.d(LOG_TAG, "queued request sent: ${request.requestName}")
        // the sent request is removed from the queue after this call
        if (changesGameState(request) && RequestClient.queueGetSize() <= 1) {
            reloadWaypointList()
        }
    }

    override fun onException(request: OfflineRequestObjectInterface, exception: ClientException) {
        Log.e(LOG_TAG, "queued request failed: ${request.requestName}", exception)
    }

    override fun onAuthException(request: OfflineRequestObjectInterface, exception: AuthFailedException,
                                 errorResponse: ErrorResponse?) {
        Log.e(LOG_TAG, "queued request not authorized: ${request.requestName}", exception)
        SettingsPreference.deleteToken()
        runOnMainThread(getCurrentActivity(), CallbackAny { activity ->
            if (activity !is EasyLogin) {
                LoginUtil.startLoginActivity(activity)
            }
        })
    }

    override fun onErrorResponse(request: OfflineRequestObjectInterface, errorResponse: ErrorResponse) {
        Log.w(LOG_TAG, "server rejected queued request ${request.requestName}: $errorResponse")
        if (changesGameState(request)) {
            reloadWaypointList()
        }
    }

    private fun changesGameState(request: OfflineRequestObjectInterface): Boolean {
        val name = request.requestName
        val isGameRequest = name == UseCase.CHECKIN_WP.requestName || name == UseCase.SOLVE_WP.requestName
        return isGameRequest && request.getEventIdOfRequest() == SettingsPreference.getSelectedEvent()
    }

    private fun reloadWaypointList() {
        runOnMainThread(getCurrentActivity(), CallbackAny<DorvarioCoreActivity> { activity ->
            QuestListPreference.retrieveWaypointList(activity, LoadingBehavior.LoadNewList, null, false)
        })
    }

    companion object {
        private val LOG_TAG = OfflineQueueHandler::class.java.simpleName
    }
}
