/*
 * Turns the "errors" element of a server response into a string map: an object is copied key by
 * key, otherwise the strings from getArrayValuesString are stored under keys error0, error1 and so
 * on.
 */
package com.dorvario.client.responses

import android.util.Log
import com.dorvario.client.exceptions.ResponseException
import com.google.gson.JsonObject

class ErrorResponse(jsonObject: JsonObject) : CoreResponse(jsonObject) {
    /**
     * Read-only view of mutableErrors, which is filled only during construction.
     */
    val errors: Map<String, String>
        get() = mutableErrors
    private val mutableErrors = HashMap<String, String>()

    init {
        Log.d(LOG_TAG, "----errors: $jsonObject")
        if (jsonObject.get("errors") != null && jsonObject.get("errors").isJsonObject) {
            val errorsJsonObject = getChild(jsonObject, "errors")
                    ?: throw ResponseException("Missing element 'errors' in response")
            for (entry in errorsJsonObject.entrySet()) {
                // Each value must be a JSON primitive for asString to give its text.
                mutableErrors[entry.key] = entry.value.asString
            }
        } else {
            val errorStrings = getArrayValuesString(jsonObject, "errors")
            if (errorStrings != null) {
                var i = 0
                for (errorString in errorStrings) {
                    // Example: ["a","b"] gives error0=a and error1=b.
                    mutableErrors["error" + i] = errorString
                    i++
                }
            }
        }
    }


    override fun toString(): String {
        return "ErrorResponse [errors=$mutableErrors]"
    }

    companion object {

        private val LOG_TAG = ErrorResponse::class.java.simpleName
    }
}
