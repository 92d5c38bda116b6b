/*
 * Parses the server's verdict on a quest answer: whether it was correct, the expected answer, the
 * waypoint id, the try count and a server message. It also reads the waypoint's new status, which
 * starts as aktiv and is replaced in the init block.
 */
package com.caltelin.tabgame.response

import android.app.Activity
import android.util.Log
import com.google.gson.JsonObject
import com.caltelin.tabgame.enums.WaypointStatus

class SolveQuestResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {
    companion object {
        private val LOG_TAG = SolveQuestResponse::class.java.simpleName
    }

    val isCorrect: Boolean = getBoolean(dataElement, "correct", false) ?: false
    var status: WaypointStatus = WaypointStatus.aktiv
        private set
    val correctAnswer: String = getString(dataElement, "answers_str", "") ?: ""
    val updateId: Int = getInt(dataElement, "wp_id", 0) ?: 0
    val tries: Int = getInt(dataElement, "tries", 0) ?: 0
    private val serverMessage: String = getString(dataElement, "message", "") ?: ""

    init {
        // Runs after the property initializers above, since Kotlin runs them in textual order. An
        // UnsupportedOperationException from the lookup is logged and leaves the status at aktiv,
        // while other exceptions propagate.
        try {
            status = WaypointStatus.valueOf(getInt(dataElement, "status"))
        } catch (e: UnsupportedOperationException) {
            Log.e(LOG_TAG, "", e)
            status = WaypointStatus.aktiv
        }
    }

    /**
     * Passes the raw message through resolveMessageToString with the activity before returning it.
     */
    fun getServerMessage(activity: Activity): String {
        return resolveMessageToString(activity, serverMessage)
    }
}
