/*
 * Controller for the player-info request that only turns the server's JSON into a
 * PlayerInfoResponse; everything else is left to the base SimpleServerRequestController, which
 * receives the CallbackResponse given at construction.
 */
package com.caltelin.tabgame

import com.dorvario.client.callbacks.CallbackResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.PlayerInfoResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController

class MainActivityPlayerInfoRequestController internal constructor(private val activity: MainActivity, usecase: UseCase, callbackResponse: CallbackResponse<PlayerInfoResponse>) : SimpleServerRequestController<PlayerInfoResponse>(activity, usecase, callbackResponse) {
    override fun createResponse(jsonObject: JsonObject): PlayerInfoResponse {
        return PlayerInfoResponse(jsonObject)
    }

}
