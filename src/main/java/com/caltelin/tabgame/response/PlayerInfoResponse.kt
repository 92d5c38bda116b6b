/*
 * Reads a player's event, team, check-in time, points and rank from the data element of a
 * successful response. It also offers display forms of points and rank, and a debug string that
 * lists only the fields present.
 */
package com.caltelin.tabgame.response

import com.google.gson.JsonObject

class PlayerInfoResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {
    companion object {
        private val LOG_TAG = PlayerInfoResponse::class.java.name
    }

    val eventName: String? = getString(dataElement, "event_name", "")
    val eventDescription: String? = getString(dataElement, "event_desc", "")
    val teamName: String? = getString(dataElement, "name")
    val checkinTime: String? = getString(dataElement, "checkin_time")

    val teamPoints: Int? = getInt(dataElement, "punkte_gesamt")
    /**
     * Never null despite its type, because a missing team total reads as 0. For example,
     * teamPoints null gives points 0.
     */
    val points: Int?
        get() = teamPoints ?: 0
    val rank: Int? = getInt(dataElement, "platz")
    /**
     * Gives the rank as text, or "~" when no rank was sent, so rank 3 gives "3".
     */
    val playerRank: String
        get() = rank?.toString() ?: "~"

    /**
     * The only mutable field; its initial value comes from the "username" key.
     */
    var userName: String? = getString(dataElement, "username", "")
    override fun toString(): String {
        return StringBuilder().run {
            append("PlayerInfoResponse [")
            if (eventName != null) {
                append("eventName=").append(eventName).append(", ")
            }
            if (eventDescription != null) {
                append("eventDescription=").append(eventDescription).append(", ")
            }
            if (teamName != null) {
                append("teamName=").append(teamName).append(", ")
            }
            if (checkinTime != null) {
                append("checkin_time=").append(checkinTime).append(", ")
            }
            if (rank != null) {
                append(", rank = ").append(rank)
            }
            append("]")
        }.toString()
    }
}
