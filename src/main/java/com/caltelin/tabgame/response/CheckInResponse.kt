/*
 * Reads the check-in flag and status id from the response data, and falls back to defaults, with a
 * logged warning, when either field cannot be read.
 */
package com.caltelin.tabgame.response

import android.util.Log
import com.google.gson.JsonObject

class CheckInResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    var checkedIn=false
        private set
    var statusId=3
        private set

    companion object {

        private val LOG_TAG=CheckInResponse::class.java.name
    }
    init {

        // Any exception while reading checkedIn is treated as an older server and counts as
        // checked in.
        try {
            checkedIn = getBoolean(dataElement,"checkedIn")
        } catch (e: Exception) {
            Log.w(LOG_TAG,"using server with old interface - before 2015_01")
            checkedIn = true
        }

        try {
            statusId = getInt(dataElement,"status_id")
        } catch (e: Exception) {
            Log.w(LOG_TAG,"using server with old interface - before 2015_01")
            statusId=3
        }

    }

    @Suppress("unused")
    fun isInTestMode():Boolean{
        // Only status ids 1 and 2 count as test mode, so the fallback value 3 never does.
        return statusId==1|| statusId==2
    }
}
