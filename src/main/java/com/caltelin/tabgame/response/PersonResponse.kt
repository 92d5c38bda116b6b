/*
 * Extends the team response with the person object nested in the data, reading its fields into
 * properties and building address and settings sub-responses in init. A missing person object
 * deletes the stored token and leaves addressResponse null. Settings are read independently and
 * end up null when their constructor throws ResponseException.
 */
package com.caltelin.tabgame.response

import android.util.Log

import com.google.gson.JsonObject
import com.caltelin.tabgame.exceptions.ResponseException
import com.caltelin.tabgame.preferences.SettingsPreference

open class PersonResponse(jsonObject: JsonObject) : TeamRenamableResponse(jsonObject) {
    val person: JsonObject? = getChild(dataElement, "person")

    val token: String? = getString(dataElement, "token")

    val id: String? = getString(person, "ID")

    val username: String? = getString(person, "username")

    val email: String? = getString(person, "email")

    val name: String? = getString(person, "name")

    val firstname: String? = getString(person, "firstname")

    val gender: String? = getString(person, "gender")

    val memberNumber: String? = getString(person, "member_number")

    /**
     * Only the value 1 counts as an invalid password; any other value gives false.
     */
    var invalidPassword: Boolean = getInt(person, "invalid_password") == 1

    var addressResponse: AddressResponse? = null
        private set

    var settingsResponse: PersonSettingsResponse? = null
        private set

    init {
        if (person == null) {
            Log.w(LOG_TAG, "Token not valid")
            SettingsPreference.deleteToken()
        } else {
            // Built from the whole response object rather than from the person child.
            addressResponse = AddressResponse(jsonObject)
        }
        try {
            settingsResponse = PersonSettingsResponse(jsonObject)
        } catch (e: ResponseException) {
            Log.i(LOG_TAG, "No settings received")
            settingsResponse = null
        }
    }

    companion object {
        private val LOG_TAG = PersonResponse::class.java.simpleName
    }
}
