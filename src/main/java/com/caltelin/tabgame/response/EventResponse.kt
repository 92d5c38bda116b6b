/*
 * Reads an event's settings from the response's data JSON object into typed properties, most of
 * them fixed at construction through the get helpers with per-key defaults. The init block then
 * derives the start, end and response times from date and time strings. It builds the indoor map
 * list with sorted floors and registers each iBeacon with the IBeaconManager singleton as a side
 * effect. Three permission flags write every change back into the JSON object. The companion
 * object turns hemisphere-degree-minute strings into signed decimal degrees for the start
 * position.
 */
package com.caltelin.tabgame.response

import android.util.Log

import com.dorvario.core.models.DorvarioDate
import com.google.gson.JsonObject
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.ibeacon.IBeaconManager
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc
import com.caltelin.tabgame.model.IndoorFloor
import com.caltelin.tabgame.model.IndoorMap

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone

class EventResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

	val eventId: String? = getString(dataElement, "id_event")

	val name: String? = getString(dataElement, "evnamedt")

	val evcommentdt: String? = getString(dataElement, "evcommentdt")

    val finishText: String? = getString(dataElement, "finish_text")

    val teamId: Long = getLong(dataElement, "team_id")

    val teamName: String? = getString(dataElement, "team_name")

    /**
     * Falls back to "UTC" when the key is absent; it is read only by the fallback path that parses
     * the response time, not by the event start and end parsing.
     */
    var timezone: String = getString(dataElement, "timezone", "UTC")!!

    val evdatum: String? = getString(dataElement, "evdatum")

	val evstart: String? = getString(dataElement, "evstart")

	val evenddatum: String? = getString(dataElement, "evenddatum")

	val evende: String? = getString(dataElement, "evende")

	/**
	 * Converted once at construction through convertGpsStringToDouble, so missing, empty or
	 * one-token values come out as -1.0.
	 */
	val evstartlat: Double = convertGpsStringToDouble(getString(dataElement, "evstartlat"))

	val evstartlon: Double = convertGpsStringToDouble(getString(dataElement, "evstartlon"))

	private val timeStringOfResponse: String? = getString(dataElement, "current_time")

    /**
     * Starts empty and is filled from the "checkin_time" string in the init block.
     */
    val checkInTime: DorvarioDate = DorvarioDate()

    val fexibleEventTimer: Int = getInt(dataElement, "countdown_time")

    val evnotfallbild: String? = getString(dataElement, "evnotfallbild")

    val isShowPlayers: Boolean = getBoolean(dataElement, "showPlayers")

    val maxPlayers: Int = getInt(dataElement, "max_players")

    val baseUrl: String? = getString(dataElement, "baseUrl")

    private val brandingId: Int = getInt(dataElement, "branding_id")

    val isBranded: Boolean = getBoolean(dataElement, "is_branded")

    val opCallsAllowed: Boolean = getBoolean(dataElement, "opcalls_allowed")

    val isGalleryAllowed: Boolean = getBoolean(dataElement, "gallery_allowed")

    val autoCheckin: Boolean = getBoolean(dataElement, "auto_checkin")

    val chatsAllowed: Boolean = getBoolean(dataElement, "chats_allowed")

    val chatsCanBeEdited: Boolean = getBoolean(dataElement, "chat_team_creation_allowed")

    /**
     * Defaults to 3 when the key is missing, which makes isInTestMode false.
     */
    var statusId: Int = getInt(dataElement, "status_id", 3)!!

    val isMainEvent: Boolean = getBoolean(dataElement, "is_main_event")

    val shouldLoadAllWP: Boolean = getBoolean(dataElement, "load_all_wp", true)!!

    /**
     * The elvis fallback also yields true whenever the helper returns null, on top of the default
     * passed in.
     */
    val showWelcomeInfo: Boolean = getBoolean(dataElement, "show_info_in_welcome_dialog", true) ?: true

    var mayChangeName: Boolean = getBoolean(dataElement, "may_change_name")
        set(value) {
            field = value
            // Writing the new value back keeps the JSON object consistent with the property; the
            // safe call skips the write when dataElement is null.
            dataElement?.addProperty("may_change_name", value)
        }

    var mayAddParticipants: Boolean = getBoolean(dataElement, "may_add_participants")
        set(value) {
            field = value
            dataElement?.addProperty("may_add_participants", value)
        }

    var mayChangeEmail: Boolean = getBoolean(dataElement, "request_email")
        set(value) {
            field = value
            dataElement?.addProperty("request_email", value)
        }

    val posSendMinAccuracy: Float = getFloat(dataElement, "pos_send_min_accuracy", 40f)!!

    val isOfflineModeAvailable: Boolean = getBoolean(dataElement, "use_offline")

    val isDownloadingOfflineDataAutomatically: Boolean = getBoolean(dataElement, "use_offline_auto")

    private val forceToSyncWithServer: Boolean = getBoolean(dataElement, "force_server_sync")

    val isGPSDisabled: Boolean = getBoolean(dataElement, "disable_gps")

    val isMapDisabled: Boolean = getBoolean(dataElement, "disable_map")

    private val indoormapList = LinkedList<IndoorMap>()

    /**
     * Exposes the internal LinkedList read-only as a List; only the init block fills it.
     */
    val indoormaps: List<IndoorMap>
        get() = indoormapList

    val mapStyle: String? = getString(dataElement, "mapstyle")

    var isActive: Boolean = getBoolean(dataElement, "active")

    val isPaused: Boolean = getBoolean(dataElement, "is_paused")

    val lastEventResetTimestamp: Long = getLong(dataElement, "last_event_reset_timestamp")

    val lastCSTime: String? = getString(dataElement, "lastCSTime")

    val customPoints: String? = getString(dataElement, "custom_points_name")

    val customTaskName: String? = getString(dataElement, "custom_task_name")

    val customInfo: String? = getString(dataElement, "lbl_app_info")

    val customTasks: String? = getString(dataElement, "lbl_app_task")

    val customMap: String? = getString(dataElement, "lbl_app_map")

    val customHighScore: String? = getString(dataElement, "lbl_app_highscore")

    val customTaskCheckIn: String? = getString(dataElement, "lbl_app_task_checkin")

    val customTaskSolve: String? = getString(dataElement, "lbl_app_task_solve")

    val customTaskAAC: String? = getString(dataElement, "lbl_app_task_aac")

    val customTaskPass: String? = getString(dataElement, "lbl_app_task_pass")

    val showQuestDetailHeader: Boolean = getBoolean(dataElement, "show_quest_view_header", true) ?: true

    val showTaskNr: Boolean = getBoolean(dataElement, "show_int_nr", true) ?: true

    val isForceTestMode: Boolean = getBoolean(dataElement, "force_testmode")

    /**
     * True only for status 1 or 2; the default 3 and every other value count as not in test mode.
     */
    val isInTestMode: Boolean
        get() = statusId == 1 || statusId == 2

    private var hasIndoormaps: Boolean = false

    var eventStartTime: Date? = null
        private set

    var eventEndTime: Date? = null
        private set

    var timeOfResponse: Date? = null
        private set

	/**
	 * Kotlin runs property initializers and init blocks in textual order, so this block must stay
	 * below the fields it reads, such as evdatum, timezone and indoormapList.
	 */
	init {
		try {
            // The format uses the device's default time zone. The date and time strings are joined
            // with one space to match the pattern, and a null part becomes the text "null", which
            // fails the parse.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            eventStartTime = df.parse("$evdatum $evstart")
			eventEndTime = df.parse("$evenddatum $evende")
		} catch (e: Exception) {
			// Any failure in either parse resets both times to the current moment, so a valid
			// start is discarded when only the end is bad.
			eventStartTime = Date()
			eventEndTime = Date()
            Log.e(LOG_TAG,"", e)
		}

		try {
			// A null or malformed current_time lands in the catch, which retries with the event's
			// timezone and ends at the current device time if that parse fails too.
			timeOfResponse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStringOfResponse)
        } catch (e: Exception) {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            df.timeZone = TimeZone.getTimeZone(timezone)
			val timeOfResponse = Date()
            try {
                this.timeOfResponse = df.parse(timeOfResponse.toString())
            } catch (e1: ParseException) {
                this.timeOfResponse = Date()
            }
        }

        checkInTime.setDate(getString(dataElement, "checkin_time"))

        indoormapList.clear()
        try {
            val jo = dataElement
            // The !! throws when dataElement is null, and the catch below turns that into
            // hasIndoormaps = false.
            val indoormapsArr = getArray(jo!!,"indoormaps")
            // i counts every array entry, skipped ones included, so a map's index is its position
            // in the JSON array: if entry 0 has no floors, the next map is built with index 1.
            var i = 0
            if (indoormapsArr != null) {
                indoormapsArr.forEach { indoormap ->
                    val indoormapJO = getChild(indoormap.asJsonObject,"indoorMap")
                    val name = getString(indoormapJO,"name")
                    val comment = getString(indoormapJO,"comment")
                    val blExplode = getBoolean(indoormapJO,"explode")
                    val indoorFloorList = LinkedList<IndoorFloor>()
                    val indoorFloors = getArray(indoormap.asJsonObject,"indoorFloors")
                    if (indoorFloors != null) {
                        indoorFloors.forEach { indoorFloor ->
                            val indoorFloorJO = IndoorFloor()
                            indoorFloorJO.floorId = getInt(indoorFloor.asJsonObject,"floor_id")
                            indoorFloorJO.lat1 = getDouble(indoorFloor.asJsonObject,"lat1")
                            indoorFloorJO.lng1 = getDouble(indoorFloor.asJsonObject,"lng1")
                            indoorFloorJO.lat2 = getDouble(indoorFloor.asJsonObject,"lat2")
                            indoorFloorJO.lng2 = getDouble(indoorFloor.asJsonObject,"lng2")
                            indoorFloorJO.floor = getInt(indoorFloor.asJsonObject,"floor")
                            indoorFloorJO.floorName = getString(indoorFloor.asJsonObject,"floor_name")
                            indoorFloorJO.opacity = getDouble(indoorFloor.asJsonObject,"opacity")
                            indoorFloorJO.rotation = getDouble(indoorFloor.asJsonObject,"rotation")
                            indoorFloorJO.file = getString(indoorFloor.asJsonObject,"file")

                            indoorFloorList.add(indoorFloorJO)
                        }
                        // Orders the floors by IndoorFloor's own natural ordering, which this call
                        // requires IndoorFloor to define.
                        indoorFloorList.sort()
                    }
                    // Maps without any floor, including those whose indoorFloors array is missing,
                    // are dropped.
                    if (!indoorFloorList.isEmpty()) {
                        indoormapList.add(IndoorMap(i, name, comment, blExplode, indoorFloorList))
                    }
                    i++
                }
            }
            hasIndoormaps = !indoormapList.isEmpty()
        } catch (e: Exception) {
            Log.w(LOG_TAG,"Could not read indoormaps")
            hasIndoormaps = false
        }

        try {
                val jo = dataElement
                // As with indoormaps, a null dataElement throws here and only logs a warning.
                val ibeaconsArr = getArray(jo!!, "ibeacons")
                if (ibeaconsArr != null && ibeaconsArr.size() > 0) {
                    ibeaconsArr.forEach { ibeaconObj ->
                        val ibeaconJO = ibeaconObj.asJsonObject
                        if (ibeaconJO != null && !ibeaconJO.isJsonNull) {
                            val bluloc = BlBluloc()
                            bluloc.id = getInt(ibeaconJO, "id")
                            bluloc.uuid = getString(ibeaconJO, "proxuuid")
                            bluloc.majorId = getLong(ibeaconJO, "majorId")
                            bluloc.minorId = getLong(ibeaconJO, "minorId")
                            bluloc.lat = getDouble(ibeaconJO, "lat")
                            bluloc.lng = getDouble(ibeaconJO, "lng")
                            bluloc.floorId = getInt(ibeaconJO, "floor_id")
                            bluloc.floor = getInt(ibeaconJO, "floor")
                            // Each beacon is registered as soon as it is read, so a failure on a
                            // later entry leaves earlier beacons registered. Building another
                            // EventResponse from the same data calls addBluLoc again for the same
                            // beacons.
                            IBeaconManager.getInstance(TabtourApp.getCurrentActivity()).addBluLoc(bluloc)
                        }
                    }
                }

        } catch (e: Exception) {
            Log.w(LOG_TAG,"Could not red iBeacons")
        }
    }

    /**
     * Read-only accessor for the private force_server_sync flag.
     */
    fun forceToSyncWithServer(): Boolean {
        return forceToSyncWithServer
    }

    companion object {
        private val LOG_TAG = EventResponse::class.java.name

        // First token: hemisphere letter followed by degrees, second token: minutes.
        // S and W yield negative values; -1.0 is returned for missing input.
        fun convertGpsStringToDouble(GPSString: String?): Double {
            var GPSDouble = -1.0
            if (!(GPSString == null || GPSString == "" || GPSString == "null")) {
                // Splits on single spaces and drops trailing empty tokens; only the first two
                // tokens are used.
                val gpsArray = GPSString.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (gpsArray.size >= 2) {
                    val vz = if (gpsArray[0][0] == 'S') -1.0 else 1.0
                    GPSDouble = (if (gpsArray[0][0] == 'W') -1.0 else vz) * (gpsArray[0].substring(1).toDouble() + gpsArray[1].toDouble() / 60.0)
                }
            }
            return GPSDouble
        }
    }
}
