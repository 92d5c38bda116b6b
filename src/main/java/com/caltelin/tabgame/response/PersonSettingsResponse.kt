/*
 * Reads the "settings" child of the data element into two flags, a main event id and an optional
 * event name, giving every non-null property a default.
 */
package com.caltelin.tabgame.response

import com.google.gson.JsonObject

class PersonSettingsResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {
    companion object {
        private val LOG_TAG = PersonSettingsResponse::class.java.simpleName
    }

    val isEasyLogin: Boolean
    val isEasyEventSelection: Boolean
    val mainEventId: Int
    val mainEventName: String?

    init {
        val settingsElement = getChild(dataElement, "settings")
        // The elvis fallback repeats the default, so the property stays non-null even if the
        // getter returns null.
        isEasyLogin = getBoolean(settingsElement, "easy_login", true) ?: true
        isEasyEventSelection = getBoolean(settingsElement, "easy_event_selection", true) ?: true
        mainEventId = getInt(settingsElement, "main_event_id", 1) ?: 1
        mainEventName = getString(settingsElement, "main_event_name")
    }
}
