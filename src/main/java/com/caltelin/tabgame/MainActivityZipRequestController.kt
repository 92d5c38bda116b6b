/*
 * Controller for the event file list request that only turns the server's JSON into an
 * EventFileListResponse; everything else is left to the base SimpleServerRequestController, which
 * receives the CallbackResponse given at construction.
 */
package com.caltelin.tabgame

import com.dorvario.client.callbacks.CallbackResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.EventFileListResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController

class MainActivityZipRequestController internal constructor(private val activity: MainActivity, private val usecase: UseCase, callbackResponse: CallbackResponse<EventFileListResponse>) : SimpleServerRequestController<EventFileListResponse>(activity, usecase, callbackResponse) {

    override fun createResponse(jsonObject: JsonObject): EventFileListResponse {
        return EventFileListResponse(jsonObject)
    }

}
