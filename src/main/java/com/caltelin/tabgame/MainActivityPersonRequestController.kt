/*
 * Controller for the person request that only turns the server's JSON into a PersonResponse;
 * everything else is left to the base SimpleServerRequestController, which receives the
 * CallbackResponse given at construction.
 */
package com.caltelin.tabgame

import com.dorvario.client.callbacks.CallbackResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController

class MainActivityPersonRequestController internal constructor(private val activity: MainActivity, usecase: UseCase, callbackResponse: CallbackResponse<PersonResponse>) : SimpleServerRequestController<PersonResponse>(activity, usecase, callbackResponse) {

    override fun createResponse(jsonObject: JsonObject): PersonResponse {
        return PersonResponse(jsonObject)
    }

}
