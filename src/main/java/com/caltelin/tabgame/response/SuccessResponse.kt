/*
 * Base for successful responses: it reads the top-level message and requires a "data" object,
 * throwing ResponseException otherwise. Subclass initializers that read dataElement therefore run
 * only after this check has passed.
 */
package com.caltelin.tabgame.response

import com.dorvario.client.responses.CoreResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.exceptions.ResponseException

abstract class SuccessResponse protected constructor(jsonObject: JsonObject) : CoreResponse(jsonObject) {
    val message: String? = getString(jsonObject, "message")
    protected val dataElement: JsonObject?
    val isSuccess: Boolean = true

    init {
        dataElement = getChild(jsonObject, "data")
        if (dataElement == null) {
            throw ResponseException("Missing element 'data' in response $jsonObject")
        }
    }

    override fun toString(): String {
        return super.toString() + "(SUCCESS)"
    }
}
