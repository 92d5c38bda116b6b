/*
 * Builds a quest list from the data element of a successful server response. Groups are read
 * first, with a built-in group 0 always present. Then come a solution lookup table, then group
 * actions attached to their groups, and finally waypoints with optional quests, each added to its
 * group's waypoint list. The parse order in init matters, because actions and waypoints look up
 * groups in groupList and actions read solution text from solutionsList. A waypoint that fails to
 * parse is logged and skipped on its own, but a reference to a group id that was never parsed
 * throws out of the constructor.
 */
package com.caltelin.tabgame.response

import android.util.Log
import android.util.SparseArray
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.enums.GroupTrigger
import com.caltelin.tabgame.enums.QuestType
import com.caltelin.tabgame.enums.VotingType
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.exceptions.ResponseException
import com.caltelin.tabgame.model.Group
import com.caltelin.tabgame.model.GroupAction
import com.caltelin.tabgame.model.QuestDB
import com.caltelin.tabgame.model.WaypointDB
import java.util.ArrayList
import java.util.HashMap

class QuestListResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    /**
     * Each flag becomes true once any waypoint has that check-in type and is never reset. It is
     * set before the rest of that waypoint is read, so a waypoint skipped later for another error
     * still counts.
     */
    var isHavingAr = false
        private set
    var isHavingPw = false
        private set
    var isHavingQr = false
        private set

    /**
     * Groups keyed by id. After parsing it holds the group 0 entry, and a later group with the
     * same id replaces an earlier one.
     */
    val groupList = HashMap<Long, Group>()
    /**
     * Solution text keyed by id_solution, filled before the group actions read it by solution_id.
     */
    private val solutionsList = SparseArray<String>()
    /**
     * Every parsed action in array order, in addition to the copy added to its group's list.
     */
    private val groupActionList = ArrayList<GroupAction>()

    /**
     * These stay empty unless the scanned waypoint object carries a baseUrl or serverUrl key.
     */
    var baseUrl = ""
        private set
    var serverUrl = ""
        private set

    init {
        // With no data element nothing is parsed, so even groupList stays empty and lacks group 0.
        if (dataElement != null) {
            // Groups must come before actions and waypoints, and solutions before actions, because
            // those later steps look entries up in the maps built here.
            parseGroups(getArray(dataElement, "group"))
            parseSolutions(getArray(dataElement, "solution"))
            parseGroupActions(getArray(dataElement, "group_action"))
            // Waypoints are read from the eventwaypoints child when it exists; otherwise every key
            // of the data element itself is scanned as a possible waypoint.
            if (dataElement!!.has("eventwaypoints")) {
                parseWaypoints(getChild(dataElement, "eventwaypoints"))
            } else {
                parseWaypoints(dataElement)
            }
        }
    }

    private fun parseGroups(groups: JsonArray?) {
        // Group 0 is added even when the array is null, so actions and waypoints with group 0
        // always find a target; a server group with id 0 would replace it.
        val group = Group()
        group.groupId = 0L
        group.groupName = "Main List"
        group.isActive = true
        groupList[group.groupId] = group
        groups ?: return
        for (json in groups) {
            val object_ = json.asJsonObject
            if (object_ != null) {
                val newGroup = Group()
                newGroup.groupId = getLong(object_, "id_group")
                newGroup.groupName = getString(object_, "name")
                newGroup.fallbackGroup = getInt(object_, "group_next_id")

                groupList[newGroup.groupId] = newGroup
            }
        }
    }

    private fun parseSolutions(solutions: JsonArray?) {
        solutions ?: return
        for (json in solutions) {
            val object_ = json.asJsonObject
            if (object_ != null) {
                // Read directly rather than through getInt, and a repeated id overwrites the
                // earlier text.
                val solutionID = object_.get("id_solution").asInt

                solutionsList.put(solutionID, getString(object_, "solution"))
            }
        }
    }

    private fun parseGroupActions(actions: JsonArray?) {
        actions ?: return
        for (json in actions) {
            val object_ = json.asJsonObject
            if (object_ != null) {
                // -1 is passed as the default for trigger_id before the trigger type is looked up.
                val trigger = GroupTrigger.getTypeByInt(getInt(object_, "trigger_id", -1)!!)

                val action = GroupAction()
                action.trigger = trigger
                action.actionId = getInt(object_, "id_group_action")
                action.groupId = getInt(object_, "group_id")
                // Only a visible value of exactly 1 yields true; 0 or any other number yields
                // false.
                action.setGroupActivityTo = getInt(object_, "visible") == 1
                action.waypointId = getInt(object_, "eventwaypoint_id")
                action.time = getLong(object_, "time")
                action.points = getInt(object_, "points")
                // SparseArray.get returns null for a solution_id with no entry in the table.
                action.solutions.add(solutionsList.get(getInt(object_, "solution_id")))

                // A group_id that matches no parsed group makes the !! throw, which nothing here
                // catches, so construction fails.
                val trigger_group = groupList[action.groupId.toLong()]
                trigger_group!!.groupActions.add(action)
                groupActionList.add(action)
            }
        }
    }

    private fun parseWaypoints(data: JsonObject?) {
        data ?: return
        for ((key, _) in data.entrySet()) {
            try {

                // These keys hold metadata rather than waypoints. havingQR is passed over because
                // the QR flag is derived from check-in types further down.
                if (key.equals("havingQR", true)) {
                    continue
                } else if (key.equals("baseUrl", true)) {
                    baseUrl = getString(data, "baseUrl")
                    continue
                } else if (key.equals("serverUrl", true)) {
                    serverUrl = getString(data, "serverUrl")
                    continue
                }

                // Keys for which getChild yields null are skipped.
                val wegpunkt = getChild(data, key) ?: continue

                val waypoint = WaypointDB()
                waypoint.waypointId = getInt(wegpunkt, "id")

                // An unreadable status, like an unreadable check-in type below, drops the whole
                // waypoint rather than just that field.
                try {
                    val status = WaypointStatus.valueOf(getInt(wegpunkt, "tstatus"))
                    waypoint.status = status
                } catch (e: UnsupportedOperationException) {
                    Log.e(LOG_TAG, "Wegpunkt status konnte nicht gelesen werden", e)
                    continue
                }

                waypoint.groupId = getLong(wegpunkt, "group")
                // The group reference may be set to null here; it is the add to the group's list
                // at the end that requires the group to exist.
                waypoint.groupDB.target = groupList[waypoint.groupId]
                waypoint.stationNummer = getInt(wegpunkt, "stat")
                waypoint.coinNr = getString(wegpunkt, "typ")
                waypoint.points = getInt(wegpunkt, "points")
                waypoint.coin = getString(wegpunkt, "tbild")
                val pictures = getArray(wegpunkt, "bilder")
                pictures?.forEach { p -> waypoint.addBild(p.asString) }
                waypoint.dosenType = getInt(wegpunkt, "tdose")
                waypoint.lat = getString(wegpunkt, "lat")
                waypoint.lon = getString(wegpunkt, "lon")
                waypoint.mapLat = getDouble(wegpunkt, "map_lat")
                waypoint.mapLon = getDouble(wegpunkt, "map_lon")
                waypoint.range = getInt(wegpunkt, "scr")
                waypoint.title = getString(wegpunkt, "wphead")
                waypoint.text = getString(wegpunkt, "wptxt")
                waypoint.afterAnswer = getString(wegpunkt, "after_answer")
                // A malformed waypoint number raises ResponseException, which the outer catch
                // turns into skipping this waypoint.
                parseWaypointNumber(wegpunkt, waypoint)

                waypoint.nextAvailable = getInt(wegpunkt, "waallow")
                waypoint.isMulti = getBoolean(wegpunkt, "multi")
                waypoint.isMuss = getBoolean(wegpunkt, "muss")
                try {
                    val indoorType = CheckInType.getTypeByInt(getInt(wegpunkt, "indoor"))
                    waypoint.checkInType = indoorType
                } catch (e: UnsupportedOperationException) {
                    Log.e(LOG_TAG, "CheckIn Typ konnte nicht gelesen werden.", e)
                    continue
                }

                // Only these three types set a flag; any other check-in type leaves all of them
                // unchanged.
                when (waypoint.checkInType) {
                    CheckInType.withQR -> isHavingQr = true
                    CheckInType.withAR -> isHavingAr = true
                    CheckInType.withPassword -> isHavingPw = true
                    else -> {
                    }
                }
                waypoint.password = getString(wegpunkt, "password")
                waypoint.indoorFloorId = getInt(wegpunkt, "indoor_floor_id", null)
                try {
                    val ibeacons = getArray(wegpunkt, "ibeacon_ids")
                    if (ibeacons != null) {
                        val ibeaconList = ArrayList<Int>()
                        for (i in 0 until ibeacons.size()) {
                            try {
                                // toString gives the element's JSON text, so the number 7 yields 7
                                // and parses, while the JSON string "7" keeps its quotes and
                                // fails. Failing ids are logged and left out, and the rest are
                                // still kept.
                                ibeaconList.add(ibeacons[i].toString().toInt())
                            } catch (e: NumberFormatException) {
                                Log.e(LOG_TAG, "Could not parse IBeacon id!", e)
                            }
                        }
                        waypoint.ibeacons = ibeaconList
                    }
                } catch (e: UnsupportedOperationException) {
                    Log.e(LOG_TAG, "", e)
                }
                waypoint.isHidden = getBoolean(wegpunkt, "hide")
                waypoint.tries = getInt(wegpunkt, "trials", -1)!!
                waypoint.answerTimeLimit = getInt(wegpunkt, "answer_time_limit")
                // A value of "0" means no time is set
                var checkinTime = getString(wegpunkt, "checkin_time")
                if (checkinTime == "0") checkinTime = ""
                waypoint.setQuestCheckinDate(checkinTime)
                // The same "0" rule applies to the checkout time.
                var checkoutTime = getString(wegpunkt, "checkout_time")
                if (checkoutTime == "0") checkoutTime = ""
                waypoint.setQuestCheckOutDate(checkoutTime)
                waypoint.arRemoteId = getString(wegpunkt, "ar_id")
                waypoint.questId = getLong(wegpunkt, "raetsel_id")
                // A quest is parsed only for a positive raetsel_id; 0 or a negative value leaves
                // the waypoint without one.
                if (waypoint.questId > 0) {
                    try {
                        val question = getChild(wegpunkt, "raetsel")
                        val quest = QuestDB()
                        quest.questId = getLong(question, "raetsel_id")
                        // Unlike other quest errors, an unreadable solution type skips the entire
                        // waypoint through continue.
                        try {
                            quest.lsgType = QuestType.getTypeByInt(getInt(question, "ralsgtyp"))
                        } catch (e: UnsupportedOperationException) {
                            Log.e(LOG_TAG, "Konnte LsgType nicht lesen.", e)
                            continue
                        }

                        quest.isVotable = getBoolean(question, "isVoteable")
                        quest.maxVotes = getInt(question, "max_votes")
                        quest.exactVotes = getBoolean(question, "max_votes_exact")

                        val votingTypeID = getInt(question, "voting_type_id")
                        // A voting_type_id of 0 leaves votingType at its default.
                        if (votingTypeID != 0) {
                            quest.votingType = VotingType.getTypeByInt(votingTypeID)
                        }
                        quest.name = getString(question, "raname")
                        quest.description = getString(question, "radescr")
                        quest.task = getString(question, "ratask")
                        quest.afterAnswerRight = getString(question, "after_answer_comment_correct")
                        quest.afterAnswerWrong = getString(question, "after_answer_comment_wrong")
                        quest.arSolutionId = getString(question, "ar_sol_id")

                        val images = getChild(question, "rabilder")

                        if (images != null) {
                            val taskImages = getArray(images, "task")
                            val descrImages = getArray(images, "descr")

                            if (taskImages != null) {
                                for (p in taskImages) {
                                    val task = p.asString
                                    quest.addTaskPicture(task)
                                }
                            }

                            if (descrImages != null) {
                                for (p in descrImages) {
                                    val desc = p.asString
                                    quest.addDescriptionPicture(desc)
                                }
                            }

                        }

                        val lsgs = getArray(question, "lsg")
                        if (lsgs != null) {
                            for (solution in lsgs) {
                                // Null entries and JSON nulls are skipped so that asString is
                                // never called on them; the same rule holds for the two arrays
                                // below.
                                if (solution != null && !solution.isJsonNull)
                                    quest.addLsg(solution.asString)
                            }
                        }
                        val correctLsgs = getArray(question, "lsg_correct")
                        if (correctLsgs != null) {
                            for (solution in correctLsgs) {
                                if (solution != null && !solution.isJsonNull)
                                    quest.addCorrectLsg(solution.asString)
                            }
                        }
                        val inputs = getArray(question, "user_input")
                        if (inputs != null) {
                            for (input in inputs) {
                                if (input != null && !input.isJsonNull)
                                    quest.addUserInput(input.asString)
                            }
                        }
                        quest.userInputJson = getString(question, "user_input_json")

                        // The quest name replaces the wphead title read earlier.
                        waypoint.title = quest.name
                        waypoint.setQuest(quest)
                    } catch (e: UnsupportedOperationException) {
                        Log.e(LOG_TAG, "Could not read waypoint...", e)
                    }
                }
                // Waypoints with status geloest or versemmelt are marked in game; other statuses
                // leave isInGame at its default.
                if (waypoint.status == WaypointStatus.geloest || waypoint.status == WaypointStatus.versemmelt) {
                    waypoint.isInGame = true
                }

                // An unknown group id throws here from !!. That exception is not one of the caught
                // types, so it ends construction instead of skipping the waypoint.
                val group = groupList[waypoint.groupId]
                group!!.waypoints.add(waypoint)
            } catch (e: ResponseException) {
                Log.e(LOG_TAG, "Konnte wegpunkt nicht lesen...", e)
            } catch (e: UnsupportedOperationException) {
                Log.e(LOG_TAG, "Konnte wegpunkt nicht lesen...", e)
            }

        }
    }

    @Throws(ResponseException::class)
    private fun parseWaypointNumber(wegpunkt: JsonObject, waypoint: WaypointDB) {
        // The value is split on literal dots and trailing empty pieces are dropped. For example,
        // "4.2" gives number 4 and subNumber 2, "4" or "4." gives number 4 and leaves subNumber
        // untouched, and an empty string gives no pieces and throws.
        val subPoints = getString(wegpunkt, "waintnr").split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (subPoints.isEmpty()) {
            throw ResponseException("Attribute waintnr of Waypoint " + waypoint.waypointId + " contains an invalid value")
        }
        try {
            // ".2" has an empty first piece, so parseInt fails and a ResponseException is thrown.
            // Pieces past the second, as in "4.2.1", are ignored.
            waypoint.number = Integer.parseInt(subPoints[0])
        } catch (e: NumberFormatException) {
            throw ResponseException("Attribute waintnr of Waypoint " + waypoint.waypointId + " contains an invalid value", e)
        }

        if (subPoints.size > 1) {
            try {
                waypoint.subNumber = Integer.parseInt(subPoints[1])
            } catch (e: NumberFormatException) {
                throw ResponseException("Attribute waintnr of Waypoint " + waypoint.waypointId + " contains an invalid value", e)
            }

        }
    }

    companion object {
        /**
         * The class's simple name, used as the tag for every log call in this parser.
         */
        private val LOG_TAG = QuestListResponse::class.java.simpleName
    }
}
