/*
 * Keeps the game's waypoints, quests, groups and group actions in ObjectBox boxes, plus a few
 * server flags and URLs in a preference store, and builds from them the lists, check-in lookups
 * and group activations the screens use. Data comes in through GetWaypointListController: its
 * worker step clears the boxes, stores the received groups, then runs filterAllWaypoints,
 * evaluateActions and both timer evaluations. After that, isInGame, status, currentPoints and
 * group activity all match the fresh data. updateWaypointAfterSolving repeats part of that chain
 * locally after one waypoint changes. The sort column and one ascending flag per column are shared
 * mutable state that the list getters sort under.
 */
package com.caltelin.tabgame.preferences

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.SystemClock
import android.widget.Toast
import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.preferences.AbstractPreference
import com.dorvario.ixtanix.UtilsIxtanix
import com.google.gson.JsonObject
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.enums.GroupTrigger
import com.caltelin.tabgame.enums.SortingColumns
import com.caltelin.tabgame.enums.WaypointDosenType
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.Group
import com.caltelin.tabgame.model.GroupAction_
import com.caltelin.tabgame.model.Group_
import com.caltelin.tabgame.model.QuestDB_
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.model.WaypointDB_
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback
import com.caltelin.tabgame.response.QuestListResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.timer.DorvarioTimerManager
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.ParamsHolder
import io.objectbox.query.QueryBuilder

/**
 * A Kotlin object, so every field below is process-wide state shared by all callers and by every
 * controller instance.
 */
object QuestListPreference : AbstractPreference() {
    private val LOG_TAG: String = QuestListPreference::class.java.name
    /**
     * Returned by getPrefsName at the bottom. The PREF_ keys below are written and read through
     * getPref(context).
     */
    private const val PREFS_NAME = "questlist"
    private const val PREF_HAVING_QR = "PREF_HAVING_QR"
    private const val PREF_HAVING_AR = "PREF_HAVING_AR"
    private const val PREF_HAVING_PW = "PREF_HAVING_PW"
    private const val PREF_BASE_URL = "PREF_BASE_URL"
    private const val PREF_SERVER_URL = "PREF_SERVER_URL"

    /**
     * Prefix of each timer tag handed to DorvarioTimerManager. A tag is this prefix, a dash and
     * the action id, so action 7 gives "TIMER_ACTION_TAG-7".
     */
    const val TIMER_ACTION_TAG = "TIMER_ACTION_TAG"

    /**
     * Sum of points of geloest waypoints. filterAllWaypoints resets it to 0 and recounts it, and
     * updateWaypointAfterSolving adds to it. It lives only in memory and is 0 until one of those
     * runs.
     */
    var currentPoints = 0
        private set
    /**
     * While true, retrieveWaypointList always fetches from the server whatever LoadingBehavior is
     * passed. clear() sets it back to true, and only the controller's worker step sets it false.
     */
    var shouldUpdateNextTime = true
    /**
     * Set by evaluateEventTimeReachedTimer and evaluateWaypointTimer respectively, and combined by
     * hasActiveActionTimer.
     */
    private var hasActiveEventTimer = false
    private var hasActiveWaypointTimer = false
    /**
     * One direction flag per sort column. switchSorting flips them, isAscending reads the one for
     * the current column, and resetSortingColumn sets all back to true.
     */
    private var ascendingNumber = true
    private var ascendingPoints = true
    private var ascendingName = true
    private var ascendingDistance = true
    private var ascendingIcons = true
    var sortingColumns = SortingColumns.number
    /**
     * elapsedRealtime in milliseconds of the last local waypoint write or successful server fetch.
     * It starts at the time the object is first initialised.
     */
    var lastWaypointUpdate: Long = SystemClock.elapsedRealtime()
        private set

    /**
     * Null whenever the foreground activity is not an AbstractServiceActivity. Callers pass that
     * null straight on to the WaypointDB distance and range methods.
     */
    private val currentLocation: Location?
        get() {
            val activity = TabtourApp.getCurrentActivity()
            return if (activity is AbstractServiceActivity) activity.currentLocation else null
        }

    private fun updateLastWaypointUpdate() {
        lastWaypointUpdate = SystemClock.elapsedRealtime()
    }

    /**
     * These flags and the two URLs are written from each successful server response. The getters
     * fall back to false or an empty string when nothing is stored yet.
     */
    fun setHavingQr(context: Context, havingQr: Boolean) {
        getPref(context).write(PREF_HAVING_QR, havingQr)
    }

    fun getHavingQr(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_QR, false)
    }

    fun setHavingAr(context: Context, havingAr: Boolean) {
        getPref(context).write(PREF_HAVING_AR, havingAr)
    }

    fun getHavingAr(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_AR, false)
    }

    fun setHavingPw(context: Context, havingPw: Boolean) {
        getPref(context).write(PREF_HAVING_PW, havingPw)
    }

    fun getHavingPw(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_PW, false)
    }

    fun setBaseUrl(context: Context, baseUrl: String) {
        getPref(context).write(PREF_BASE_URL, baseUrl)
    }

    fun getBaseUrl(context: Context): String {
        return getPref(context).readValue(PREF_BASE_URL, "")
    }

    fun setServerUrl(context: Context, serverUrl: String) {
        getPref(context).write(PREF_SERVER_URL, serverUrl)
    }

    fun getServerUrl(context: Context): String {
        return getPref(context).readValue(PREF_SERVER_URL, "")
    }

    /**
     * Empties all four boxes and forces the next retrieveWaypointList to go to the server. The
     * controller calls this between reading the old local waypoints and storing the new groups.
     */
    fun clear() {
        TabtourApp.getWaypointBox().removeAll()
        TabtourApp.getQuestBox().removeAll()
        TabtourApp.getGroupBox().removeAll()
        TabtourApp.getGroupActionBox().removeAll()
        shouldUpdateNextTime = true
    }

    /**
     * Every stored waypoint, unfiltered, copied into a new list.
     */
    private val allWaypointsList: ArrayList<WaypointDB>
        get() = ArrayList(TabtourApp.getWaypointBox().query().build().find())

    /**
     * Built fresh on every access, so callers may change the returned list. It holds in-game,
     * non-hidden waypoints of active groups, then those of inactive groups with status geloest,
     * then those with status versemmelt. This keeps finished waypoints listed after their group
     * has been switched off.
     */
    val waypointList: ArrayList<WaypointDB>
        get() {
            val waypoints =
                ArrayList(
                    TabtourApp.getWaypointBox()
                        .query()
                        .equal(WaypointDB_.isInGame, true)
                        .equal(WaypointDB_.isHidden, false)
                        .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
                        .build()
                        .find(),
                )

            val finishedWaypoints =
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.isHidden, false)
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                    .equal(WaypointDB_.status, WaypointStatus.geloest.id.toLong())
                    .build()
                    .find()
            waypoints.addAll(finishedWaypoints)
            val finishedWaypointsULocked =
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.isHidden, false)
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                    .equal(WaypointDB_.status, WaypointStatus.versemmelt.id.toLong())
                    .build()
                    .find()
            waypoints.addAll(finishedWaypointsULocked)

            // Distances are refreshed only when the list is sorted by distance, so the sort below
            // compares current values. With no location, null is passed to each waypoint.
            if (sortingColumns == SortingColumns.distance) {
                val currentLocation = currentLocation
                for (wp in waypoints) {
                    wp.updateDistance(currentLocation)
                }
            }

            // This sort runs under whatever sortingColumns and ascending flags are set at the
            // moment. sortWaypointListByNumber switches those fields around the same kind of call.
            waypoints.sort()

            return waypoints
        }

    /**
     * Builds the same three-part union as waypointList, restricted to one check-in type. It does
     * not filter on isHidden, so hidden waypoints are included. The result is always sorted by
     * number ascending, whatever column the user picked.
     */
    fun getWaypointListForCheckInType(checkInType: CheckInType): ArrayList<WaypointDB> {
        val waypoints =
            ArrayList(
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.checkInType, checkInType.id.toLong())
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
                    .build()
                    .find(),
            )

        val finishedWaypoints =
            TabtourApp.getWaypointBox()
                .query()
                .equal(WaypointDB_.isInGame, true)
                .equal(WaypointDB_.checkInType, checkInType.id.toLong())
                .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                .equal(WaypointDB_.status, WaypointStatus.geloest.id.toLong())
                .build()
                .find()
        waypoints.addAll(finishedWaypoints)

        val finishedWaypointsULocked =
            TabtourApp.getWaypointBox()
                .query()
                .equal(WaypointDB_.isInGame, true)
                .equal(WaypointDB_.checkInType, checkInType.id.toLong())
                .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                .equal(WaypointDB_.status, WaypointStatus.versemmelt.id.toLong())
                .build()
                .find()
        waypoints.addAll(finishedWaypointsULocked)

        sortWaypointListByNumber(waypoints)

        return waypoints
    }

    /**
     * Like getWaypointListForCheckInType for password waypoints, keeping only those whose stored
     * password equals the argument exactly.
     */
    fun getWaypointListForPasswordCheckIn(password: String): ArrayList<WaypointDB> {
        val waypoints =
            ArrayList(
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.password, password)
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.checkInType, CheckInType.withPassword.id.toLong())
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
                    .build()
                    .find(),
            )

        val finishedWaypoints =
            TabtourApp.getWaypointBox()
                .query()
                .equal(WaypointDB_.password, password)
                .equal(WaypointDB_.isInGame, true)
                .equal(WaypointDB_.checkInType, CheckInType.withPassword.id.toLong())
                .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                .equal(WaypointDB_.status, WaypointStatus.geloest.id.toLong())
                .build()
                .find()
        waypoints.addAll(finishedWaypoints)

        val finishedWaypointsULocked =
            TabtourApp.getWaypointBox()
                .query()
                .equal(WaypointDB_.password, password)
                .equal(WaypointDB_.isInGame, true)
                .equal(WaypointDB_.checkInType, CheckInType.withPassword.id.toLong())
                .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                .equal(WaypointDB_.status, WaypointStatus.versemmelt.id.toLong())
                .build()
                .find()
        waypoints.addAll(finishedWaypointsULocked)

        sortWaypointListByNumber(waypoints)

        return waypoints
    }

    /**
     * Like getWaypointListForCheckInType for AR waypoints, keeping only those whose arRemoteId
     * equals the argument.
     */
    fun getWaypointListForArCheckIn(remoteId: String): ArrayList<WaypointDB> {
        val waypoints =
            ArrayList(
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.arRemoteId, remoteId)
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.checkInType, CheckInType.withAR.id.toLong())
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
                    .build()
                    .find(),
            )

        val finishedWaypoints =
            TabtourApp.getWaypointBox()
                .query()
                .equal(WaypointDB_.arRemoteId, remoteId)
                .equal(WaypointDB_.isInGame, true)
                .equal(WaypointDB_.checkInType, CheckInType.withAR.id.toLong())
                .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                .equal(WaypointDB_.status, WaypointStatus.geloest.id.toLong())
                .build()
                .find()
        waypoints.addAll(finishedWaypoints)

        val finishedWaypointsULocked =
            TabtourApp.getWaypointBox()
                .query()
                .equal(WaypointDB_.arRemoteId, remoteId)
                .equal(WaypointDB_.isInGame, true)
                .equal(WaypointDB_.checkInType, CheckInType.withAR.id.toLong())
                .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, false) }
                .equal(WaypointDB_.status, WaypointStatus.versemmelt.id.toLong())
                .build()
                .find()
        waypoints.addAll(finishedWaypointsULocked)

        sortWaypointListByNumber(waypoints)

        return waypoints
    }

    /**
     * The result is either the passed id or 0. It returns the id when at least one in-game QR
     * waypoint carries it, checking aktiv matches first and then any other match. Example: id 42
     * with only a geloest match still gives 42, no match gives 0, and 0 in gives 0 without a
     * query.
     */
    fun findWaypointIdByQrCode(waypointId: Int): Int {
        if (waypointId == 0) return 0

        val matchingSpots = getWaypointListForCheckInType(CheckInType.withQR).filter { it.waypointId == waypointId }

        var fallbackWaypoint: WaypointDB? = null
        for (wp in matchingSpots) {
            if (wp.status == WaypointStatus.aktiv) {
                return wp.waypointId
            } else {
                fallbackWaypoint = wp
            }
        }

        return fallbackWaypoint?.waypointId ?: 0
    }

    /**
     * A null or blank password gives 0. Among matches in number order, the first aktiv one wins;
     * otherwise the last match is used. Example: numbers 3 geloest, 5 aktiv, 8 versemmelt give the
     * id of 5. If 5 were also geloest, the result would be the id of 8.
     */
    fun findWaypointIdByPassword(password: String?): Int {
        if (password.isNullOrBlank()) return 0

        val matchingSpots = getWaypointListForPasswordCheckIn(password)

        var fallbackWaypoint: WaypointDB? = null
        for (wp in matchingSpots) {
            if (wp.status == WaypointStatus.aktiv) {
                return wp.waypointId
            } else {
                fallbackWaypoint = wp
            }
        }

        return fallbackWaypoint?.waypointId ?: 0
    }

    /**
     * Same selection as findWaypointIdByPassword, keyed on the AR remote id. Null or blank gives
     * 0.
     */
    fun findWaypointIdByRemoteId(remoteId: String?): Int {
        if (remoteId.isNullOrBlank()) return 0

        val matchingSpots = getWaypointListForArCheckIn(remoteId)

        var fallbackWaypoint: WaypointDB? = null
        for (wp in matchingSpots) {
            if (wp.status == WaypointStatus.aktiv) {
                return wp.waypointId
            } else {
                fallbackWaypoint = wp
            }
        }

        return fallbackWaypoint?.waypointId ?: 0
    }

    /**
     * Lists candidates for automatic check-in with no range test. A candidate is aktiv, in game,
     * has questId 0, belongs to an active group and matches the requested hidden flag. The result
     * is empty when no event response is loaded, or when autoCheckin is off and non-hidden
     * waypoints are asked for.
     */
    private fun getAllWaypointsForAutoCheckIn(isHidden: Boolean): ArrayList<WaypointDB> {
        val waypoints = ArrayList<WaypointDB>()

        val eventResponse = EventPreference.getInstance().eventResponse ?: return waypoints
        val gpsDisabled = eventResponse.isGPSDisabled
        val autoCheckin = eventResponse.autoCheckin
        if (autoCheckin || isHidden) {
            waypoints.addAll(
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.isHidden, isHidden)
                    .equal(WaypointDB_.questId, 0)
                    .equal(WaypointDB_.status, WaypointStatus.aktiv.id.toLong())
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
                    .filter { waypoint ->
                        when (waypoint.checkInType) {
                            // GPS waypoints are dropped only for non-hidden requests while GPS is
                            // disabled.
                            CheckInType.withGPS -> if (!isHidden && gpsDisabled) false else true
                            // Always true at this point: the outer if only runs when autoCheckin
                            // or isHidden holds.
                            CheckInType.withIBeacon -> if (isHidden || autoCheckin) true else false
                            // withoutGPS waypoints count only in hidden requests.
                            CheckInType.withoutGPS -> isHidden
                            else -> false
                        }
                    }
                    .build()
                    .find(),
            )
        }

        sortWaypointListByNumber(waypoints)

        return waypoints
    }

    /**
     * Ids of the non-range-tested candidates. getPreviousWaypointId and getNextWaypointId use
     * them, with isHidden false, to skip waypoints that are checked in automatically.
     */
    private fun getAllWaypointIdsForAutoCheckIn(isHidden: Boolean): ArrayList<Int> {
        val waypoints = ArrayList<Int>()

        for (wp in getAllWaypointsForAutoCheckIn(isHidden)) {
            waypoints.add(wp.waypointId)
        }

        return waypoints
    }

    /**
     * Range-tested counterpart of getAllWaypointsForAutoCheckIn, using the current location. It
     * does not look at the event's autoCheckin flag, and it reads gpsDisabled from EventPreference
     * directly.
     */
    private fun getWaypointsForAutoCheckIn(isHidden: Boolean): ArrayList<WaypointDB> {
        val gpsDisabled = EventPreference.getInstance().isGPSDisabled
        val waypoints =
            ArrayList(
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.isInGame, true)
                    .equal(WaypointDB_.isHidden, isHidden)
                    .equal(WaypointDB_.questId, 0)
                    .equal(WaypointDB_.status, WaypointStatus.aktiv.id.toLong())
                    .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
                    .filter { waypoint ->
                        when (waypoint.checkInType) {
                            // With GPS disabled, GPS waypoints qualify only in hidden requests and
                            // without a range check. Otherwise the waypoint's own range test
                            // against the current location, which may be null, decides.
                            CheckInType.withGPS -> if (gpsDisabled) isHidden else waypoint.isInRangeForAutoCheckIn(currentLocation)
                            // iBeacon waypoints need both the location range test and a valid
                            // beacon distance.
                            CheckInType.withIBeacon -> waypoint.isInRangeForAutoCheckIn(currentLocation) && waypoint.isValidBeaconDistance
                            CheckInType.withoutGPS -> isHidden
                            else -> false
                        }
                    }
                    .build()
                    .find(),
            )
        // Ordered under the current sort settings, like waypointList.
        waypoints.sort()

        return waypoints
    }

    /**
     * Public id-only view of getWaypointsForAutoCheckIn, in the same order.
     */
    fun getWaypointIdsForAutoCheckIn(isHidden: Boolean): ArrayList<Int> {
        val waypoints = ArrayList<Int>()
        for (wp in getWaypointsForAutoCheckIn(isHidden)) {
            waypoints.add(wp.waypointId)
        }
        return waypoints
    }

    /**
     * Counts every stored waypoint, including hidden and out-of-game ones.
     */
    fun getAllWaypointListCount(): Int {
        return TabtourApp.getWaypointBox().count().toInt()
    }

    /**
     * Counts only the first part of waypointList. Finished waypoints of inactive groups are shown
     * in the list but not counted here.
     */
    fun getWaypointListCount(): Int {
        return TabtourApp.getWaypointBox()
            .query()
            .equal(WaypointDB_.isInGame, true)
            .equal(WaypointDB_.isHidden, false)
            .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
            .build()
            .count()
            .toInt()
    }

    /**
     * Includes hidden waypoints, unlike getWaypointListCount.
     */
    private fun getActiveWaypointListCount(): Int {
        return TabtourApp.getWaypointBox()
            .query()
            .equal(WaypointDB_.status, WaypointStatus.aktiv.id.toLong())
            .equal(WaypointDB_.isInGame, true)
            .apply { link(WaypointDB_.groupDB).equal(Group_.isActive, true) }
            .build()
            .count()
            .toInt()
    }

    /**
     * True when at least one in-game waypoint of an active group is aktiv, hidden ones included.
     */
    fun hasActiveWayoints(): Boolean {
        return getActiveWaypointListCount() > 0
    }

    /**
     * Collects the waypoints of the groups that count for the statistic. It starts with groups
     * whose groupId is 0, then adds the group of each activating action whose trigger holds now,
     * then the fallback groups from getFinalGroups. Unlike evaluateActions, it ignores whether a
     * group is already active and changes nothing in the store. The contains checks keep each
     * group once, and the waypoints come out in group order, unsorted.
     */
    fun getWaypointListForStatistic(): ArrayList<WaypointDB> {
        val lastTimerTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext())
        // Elapsed event time in seconds, measured from the user's check-in for flexible timers and
        // from the event start otherwise. Example: server time 1,000,000 ms minus start 400,000 ms
        // gives 600.
        val currentEventZeit: Long =
            if (EventPreference.getInstance().hasFlexibleTimer(TabtourApp.getAppContext())) {
                (lastTimerTimeStamp - EventPreference.getInstance().getUserCheckInTimeStamp(TabtourApp.getAppContext())) / 1000
            } else {
                (lastTimerTimeStamp - EventPreference.getInstance().getEventStartTimeStamp(TabtourApp.getAppContext())) / 1000
            }

        val currentPoints = currentPoints
        // Only actions that set a group active are relevant, ordered by groupId and then actionId.
        val allGroupActions =
            TabtourApp.getGroupActionBox()
                .query()
                .equal(GroupAction_.setGroupActivityTo, true)
                .order(GroupAction_.groupId)
                .order(GroupAction_.actionId)
                .build()
                .find()

        // Groups with groupId 0 are always part of the result.
        val groups =
            TabtourApp.getGroupBox()
                .query()
                .equal(Group_.groupId, 0L)
                .build()
                .find()

        for (action in allGroupActions) {
            val isMet =
                when (action.trigger) {
                    GroupTrigger.EVENT_TIME_REACHED -> action.time <= currentEventZeit
                    GroupTrigger.EVENT_POINTS_REACHED -> action.points <= currentPoints
                    // getWaypoint returns null for id 0 or an unknown id, which makes this
                    // comparison false.
                    GroupTrigger.WAYPOINT_SOLVED -> getWaypoint(action.waypointId)?.status == WaypointStatus.geloest
                    GroupTrigger.WAYPOINT_FAILED -> getWaypoint(action.waypointId)?.status == WaypointStatus.versemmelt
                    // Met only when the waypoint is finished, has a quest, and the quest's
                    // userInput contains every solution on the action. An empty solutions list
                    // matches any finished quest, because all() over nothing is true.
                    GroupTrigger.MC_SOLUTION_SELECTED -> {
                        val waypoint = getWaypoint(action.waypointId)
                        val quest = waypoint?.quest
                        (
                            (
                                waypoint?.status ==
                                    WaypointStatus.geloest
                            ) ||
                                (waypoint?.status == WaypointStatus.versemmelt)
                        ) &&
                            quest != null &&
                            action.solutions.all { quest.userInput.contains(it) }
                    }
                    // action.time is in seconds and is added to the check-out time in
                    // milliseconds. Example: check-out at 5,000,000 with time 60 is met from
                    // server time 5,060,000.
                    GroupTrigger.WAYPOINT_TIME_SINCE_SOLVING_REACHED -> {
                        val waypoint = getWaypoint(action.waypointId)
                        waypoint != null &&
                            ((waypoint.status == WaypointStatus.geloest) || (waypoint.status == WaypointStatus.versemmelt)) &&
                            waypoint.checkOutTimeStamp + (action.time * 1000) <= lastTimerTimeStamp
                    }
                    else -> false
                }

            if (isMet && !groups.contains(action.groupDB.target)) {
                groups.add(action.groupDB.target)
            }
        }

        // Fallback groups whose id has no stored group are skipped.
        for (groupId in getFinalGroups()) {
            val group: Group? = TabtourApp.getGroupBox().query().equal(Group_.groupId, groupId.toLong()).build().findFirst()
            if (group != null && !groups.contains(group)) {
                groups.add(group)
            }
        }

        val waypoints = ArrayList<WaypointDB>()
        for (group in groups) {
            waypoints.addAll(group.waypoints)
        }

        return waypoints
    }

    /**
     * Id 0 returns null without querying. Otherwise the first stored waypoint with that waypointId
     * is returned.
     */
    fun getWaypoint(waypointId: Int): WaypointDB? {
        if (waypointId == 0) return null
        return TabtourApp.getWaypointBox().query().equal(WaypointDB_.waypointId, waypointId.toLong()).build().findFirst()
    }

    /**
     * Looks up by display number, with no zero guard. The first match is returned if numbers
     * repeat.
     */
    fun getWaypointByNr(waypointNr: Int): WaypointDB? {
        return TabtourApp.getWaypointBox().query().equal(WaypointDB_.number, waypointNr.toLong()).build().findFirst()
    }

    /**
     * Walks the visible list in its current sort order, after removing waypoints that are checked
     * in automatically, and returns the id just before the given one. The first entry and an id
     * not in the list both return the given id. Example: order 4, 9, 2 gives 4 for id 9 and 4 for
     * id 4.
     */
    fun getPreviousWaypointId(waypointId: Int): Int {
        val waypointList = waypointList

        val idsToRemove = getAllWaypointIdsForAutoCheckIn(false)
        var i = 0
        // The index only advances when nothing was removed, because remove shifts the next element
        // into slot i.
        while (i < waypointList.size) {
            val wp = waypointList[i]
            if (idsToRemove.contains(wp.waypointId)) {
                waypointList.remove(wp)
                continue
            }
            i++
        }

        var previous = waypointId
        for (wp in waypointList) {
            if (wp.waypointId == waypointId) {
                return previous
            }
            previous = wp.waypointId
        }
        return waypointId
    }

    /**
     * Mirror of getPreviousWaypointId. Example: order 4, 9, 2 gives 2 for id 9. The last entry and
     * an unknown id both return the given id.
     */
    fun getNextWaypointId(waypointId: Int): Int {
        var currentFound = false
        val waypointList = waypointList

        val idsToRemove = getAllWaypointIdsForAutoCheckIn(false)
        var i = 0
        while (i < waypointList.size) {
            val wp = waypointList[i]
            if (idsToRemove.contains(wp.waypointId)) {
                waypointList.remove(wp)
                continue
            }
            i++
        }

        for (wp in waypointList) {
            if (currentFound) {
                return wp.waypointId
            }
            if (wp.waypointId == waypointId) {
                currentFound = true
            }
        }
        return waypointId
    }

    /**
     * An unknown id, or 0, gives false. An aktiv GPS or iBeacon waypoint without a quest (questId
     * 0 or less) also gives false when the event has autoCheckin on and GPS enabled; in that case
     * a Toast tells the player why. Every other waypoint gives true.
     */
    fun isWaypointVisible(waypointId: Int): Boolean {
        val waypoint = getWaypoint(waypointId) ?: return false

        val eventResponse = EventPreference.getInstance().eventResponse
        if (
            eventResponse != null &&
            eventResponse.autoCheckin &&
            !eventResponse.isGPSDisabled &&
            waypoint.status == WaypointStatus.aktiv &&
            waypoint.questId <= 0 &&
            (
                (
                    waypoint.checkInType ==
                        CheckInType.withGPS
                ) ||
                    (waypoint.checkInType == CheckInType.withIBeacon)
            )
        ) {
            // Message priority is an inactive event first, then a paused event, otherwise the
            // out-of-range text. The inactive check uses the boolean result of
            // setEventActiveOrInactiveIfTimeHasCome.
            val errorMessage: String?

            if (!EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(DorvarioCoreApplication.getCurrentActivity())) {
                errorMessage =
                    DorvarioCoreApplication.getCurrentActivity().getString(R.string.error_code_event_is_inactive)
            } else if (eventResponse.isPaused) {
                errorMessage =
                    DorvarioCoreApplication.getCurrentActivity().getString(R.string.error_code_event_is_paused)
            } else {
                val strTemplate = TabtourApp.getCurrentActivity().getString(R.string.quest_not_in_range)
                // The template receives the waypoint's current range from getCurrentRange(false).
                errorMessage = java.lang.String.format(strTemplate, waypoint.getCurrentRange(false))
            }

            // Shown on the current activity as a short Toast before the false result.
            Toast.makeText(TabtourApp.getCurrentActivity(), errorMessage, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Sorts the passed list in place by number ascending and returns the same list. The user's
     * column and number direction are saved first and restored after the sort, so the visible list
     * keeps its setting.
     */
    private fun sortWaypointListByNumber(waypointList: ArrayList<WaypointDB>): ArrayList<WaypointDB> {
        val sorting = sortingColumns
        sortingColumns = SortingColumns.number
        val ascending = ascendingNumber
        ascendingNumber = true
        waypointList.sort()
        sortingColumns = sorting
        ascendingNumber = ascending
        return waypointList
    }

    /**
     * Adds conditions to the passed builder, joined with ObjectBox or(), and returns that same
     * builder.
     */
    private fun getQueryBuilderForPlayableOrPlayedSpots(queryBuilder: QueryBuilder<WaypointDB>): QueryBuilder<WaypointDB> {
        queryBuilder
            .equal(WaypointDB_.isInGame, true)
            .equal(WaypointDB_.status, WaypointStatus.geloest.id.toLong())
            .or()
            .equal(WaypointDB_.status, WaypointStatus.versemmelt.id.toLong())
            .or()
            .link(WaypointDB_.groupDB)
            .equal(Group_.isActive, true)

        return queryBuilder
    }

    /**
     * Adds an order clause on the stored column matching sortingColumns; a flag of 0 means
     * ascending. The distance column falls into else and adds no order.
     */
    private fun getQueryBuilderWithOrder(queryBuilder: QueryBuilder<WaypointDB>): QueryBuilder<WaypointDB> {
        when (sortingColumns) {
            SortingColumns.name -> {
                if (ascendingName) {
                    queryBuilder.order(WaypointDB_.title, 0)
                } else {
                    queryBuilder.order(WaypointDB_.title, QueryBuilder.DESCENDING)
                }
            }

            SortingColumns.number -> {
                if (ascendingNumber) {
                    queryBuilder.order(WaypointDB_.number, 0)
                } else {
                    queryBuilder.order(WaypointDB_.number, QueryBuilder.DESCENDING)
                }
            }

            SortingColumns.points -> {
                if (ascendingPoints) {
                    queryBuilder.order(WaypointDB_.points, 0)
                } else {
                    queryBuilder.order(WaypointDB_.points, QueryBuilder.DESCENDING)
                }
            }

            SortingColumns.icon -> {
                if (ascendingIcons) {
                    queryBuilder.order(WaypointDB_.coinNr, 0)
                } else {
                    queryBuilder.order(WaypointDB_.coinNr, QueryBuilder.DESCENDING)
                }
            }

            else -> {}
        }

        return queryBuilder
    }

    /**
     * Every local waypoint write goes through here so lastWaypointUpdate moves with it.
     */
    fun updateWaypoint(waypoint: WaypointDB) {
        TabtourApp.getWaypointBox().put(waypoint)
        updateLastWaypointUpdate()
    }

    /**
     * Stores the solved waypoint and its quest, then activates the following waypoints and groups.
     */
    fun updateWaypointAfterSolving(waypoint: WaypointDB) {
        // The waypoint is stored first, so a recount in updateAndFilterAllWaypoints below already
        // sees its new status.
        updateWaypoint(waypoint)
        // A questId of 0 means no quest, and the quest lookup is skipped.
        if (waypoint.questId != 0L) {
            val quest = waypoint.quest
            if (quest != null) {
                TabtourApp.getQuestBox().put(quest)
            }
        }

        // Only geloest adds points; versemmelt adds none. If the filter runs below, it resets
        // currentPoints and recounts, this waypoint included.
        if (waypoint.status == WaypointStatus.geloest) {
            currentPoints += waypoint.points
        }

        if (
            WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.single ||
            WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.milestone
        ) {
            // Without a next available waypoint id all stored waypoints are filtered again
            if (waypoint.nextAvailable < 0) {
                updateAndFilterAllWaypoints()
            }
        } else if (WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.multi) {
            if (waypoint.status == WaypointStatus.geloest) {
                updateNextWaypointAfterSolving(waypoint)
            }
        } else if (WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.route ||
            WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.hiddenRoute
        ) {
            if (waypoint.status == WaypointStatus.geloest || waypoint.status == WaypointStatus.versemmelt) {
                updateNextWaypointAfterSolving(waypoint)
            }
        }

        // Order matters here. Group actions see the new status and points first, then timers are
        // rescheduled from the updated groups, then the activity reruns auto check-in and the
        // finish text.
        evaluateActions()
        evaluateEventTimeReachedTimer()
        evaluateWaypointTimer()

        startAutoCheckIn()

        checkFinishText()
    }

    /**
     * Follows nextAvailable only inside the same group; a value of 0 or a self reference is
     * ignored. The next waypoint is put in game and an inaktiv status becomes aktiv, while
     * finished statuses stay as they are.
     */
    private fun updateNextWaypointAfterSolving(waypoint: WaypointDB) {
        val nextWaypointId = waypoint.nextAvailable
        if (nextWaypointId != 0 && nextWaypointId != waypoint.waypointId) {
            val nextWaypoint = getWaypoint(waypoint.nextAvailable)
            if (nextWaypoint != null && nextWaypoint.groupId == waypoint.groupId) {
                nextWaypoint.isInGame = true

                if (nextWaypoint.status == WaypointStatus.inaktiv) {
                    nextWaypoint.status = WaypointStatus.aktiv
                }

                updateWaypoint(nextWaypoint)
            }
        }
    }

    /**
     * Shortcut that passes no callback. The next overload adds showLoading true.
     */
    fun retrieveWaypointList(
        activity: Activity,
        behavior: LoadingBehavior,
    ) {
        retrieveWaypointList(activity, behavior, null)
    }

    fun retrieveWaypointList(
        activity: Activity,
        behavior: LoadingBehavior,
        callback: IWaypointResponseCallback?,
    ) {
        retrieveWaypointList(activity, behavior, callback, true)
    }

    /**
     * shouldUpdateNextTime overrides behavior. Otherwise LoadListIfEmpty reuses a non-empty
     * waypoint box and LoadNewList always fetches. Any other behavior does nothing, and the
     * callback is not called.
     */
    fun retrieveWaypointList(
        activity: Activity,
        behavior: LoadingBehavior,
        callback: IWaypointResponseCallback?,
        showLoading: Boolean,
    ) {
        if (shouldUpdateNextTime) {
            retrieveNewWaypointListFromServer(activity, callback, showLoading)
        } else {
            when (behavior) {
                LoadingBehavior.LoadListIfEmpty -> {
                    retrieveWaypointListFromServerIfEmpty(activity, callback, showLoading)
                }

                LoadingBehavior.LoadNewList -> {
                    retrieveNewWaypointListFromServer(activity, callback, showLoading)
                }

                else -> {}
            }
        }
    }

    private fun retrieveWaypointListFromServerIfEmpty(
        activity: Activity,
        callback: IWaypointResponseCallback?,
        showLoading: Boolean,
    ) {
        // With stored waypoints the callback runs immediately on the calling thread, without a
        // request.
        if (TabtourApp.getWaypointBox().isEmpty) {
            retrieveNewWaypointListFromServer(activity, callback, showLoading)
        } else {
            callback?.onWaypointListRetrieved()
        }
    }

    private fun retrieveNewWaypointListFromServer(
        activity: Activity,
        callback: IWaypointResponseCallback?,
        showLoading: Boolean,
    ) {
        // A new controller per request, so its queued-id list and callback belong to this fetch
        // only.
        GetWaypointListController(activity, callback, showLoading).execute()
    }

    /**
     * Refilters every stored group. Groups are keyed by groupId, so a repeated id keeps the last
     * group read.
     */
    fun updateAndFilterAllWaypoints() {
        val groups = HashMap<Long, Group>()
        for (group in TabtourApp.getGroupBox().all) {
            groups[group.groupId] = group
        }

        filterAllWaypoints(groups)
    }

    /**
     * currentPoints is reset once and then summed across all groups. Each group's waypoints are
     * loaded in number order, because filterList depends on that order, and written back after
     * filtering.
     */
    private fun filterAllWaypoints(groupList: HashMap<Long, Group>) {
        currentPoints = 0
        for (entry in groupList) {
            val groupId = entry.key
            val waypointList =
                TabtourApp.getWaypointBox()
                    .query()
                    .equal(WaypointDB_.groupId, groupId)
                    .order(WaypointDB_.number)
                    .build()
                    .find()

            filterList(waypointList)
            TabtourApp.getWaypointBox().put(waypointList)
        }
    }

    /**
     * Walks one group's waypoints in number order, carrying three flags from each waypoint to the
     * next. hasNext takes every later waypoint out of the game. blocked marks an earlier route as
     * unfinished. inactive hides later multi and hiddenRoute waypoints, and route waypoints too.
     */
    private fun filterList(waypointList: MutableList<WaypointDB>) {
        var hasNext = false
        var blocked = false
        var inactive = false

        for (wp in waypointList) {
            // Once a single or milestone waypoint without a next id has been seen, everything
            // after it in the group leaves the game.
            if (hasNext) {
                wp.isInGame = false
            } else {
                if (
                    WaypointDosenType.valueOf(wp.dosenType) == WaypointDosenType.single ||
                    WaypointDosenType.valueOf(wp.dosenType) == WaypointDosenType.milestone
                ) {
                    wp.isInGame = true

                    // Only an inaktiv or aktiv single or milestone waypoint with negative
                    // nextAvailable stops the walk. It is set inaktiv if an earlier route is
                    // unfinished, and the inner status check always passes here.
                    if ((wp.status == WaypointStatus.inaktiv || wp.status == WaypointStatus.aktiv) && wp.nextAvailable < 0) {
                        if (blocked) {
                            if (wp.status != WaypointStatus.geloest) {
                                wp.status = WaypointStatus.inaktiv
                            }
                        }
                        hasNext = true
                    }

                    // A single or milestone waypoint ends any route or multi chain before it.
                    blocked = false
                    inactive = false
                } else if (WaypointDosenType.valueOf(wp.dosenType) == WaypointDosenType.multi) {
                    if (inactive) {
                        wp.isInGame = false
                    } else {
                        wp.isInGame = true

                        // A multi waypoint does not change blocked; it only reads a route's
                        // blocked flag.
                        if (blocked && wp.status != WaypointStatus.geloest) {
                            wp.status = WaypointStatus.inaktiv
                        } else if (wp.status == WaypointStatus.inaktiv) {
                            wp.status = WaypointStatus.aktiv
                        }

                        if (wp.status != WaypointStatus.geloest) {
                            inactive = true
                        }
                    }
                } else if (WaypointDosenType.valueOf(wp.dosenType) == WaypointDosenType.route) {
                    wp.isInGame = true

                    if (blocked && wp.status != WaypointStatus.geloest && wp.status != WaypointStatus.versemmelt) {
                        wp.status = WaypointStatus.inaktiv
                    } else if (wp.status == WaypointStatus.inaktiv) {
                        wp.status = WaypointStatus.aktiv
                    }

                    // A route still leaves the game after an unsolved multi or an unfinished
                    // hiddenRoute before it.
                    if (inactive) {
                        wp.isInGame = false
                    }

                    blocked = wp.status != WaypointStatus.geloest && wp.status != WaypointStatus.versemmelt
                } else if (WaypointDosenType.valueOf(wp.dosenType) == WaypointDosenType.hiddenRoute) {
                    if (inactive) {
                        wp.isInGame = false
                    } else {
                        wp.isInGame = true

                        if (blocked && wp.status != WaypointStatus.geloest && wp.status != WaypointStatus.versemmelt) {
                            wp.status = WaypointStatus.inaktiv
                        } else if (wp.status == WaypointStatus.inaktiv) {
                            wp.status = WaypointStatus.aktiv
                        }

                        inactive = wp.status != WaypointStatus.geloest && wp.status != WaypointStatus.versemmelt
                    }
                }
            }

            // Points count for every geloest waypoint, including ones just taken out of the game.
            if (wp.status == WaypointStatus.geloest) {
                currentPoints += wp.points
            }
        }
    }

    /**
     * Walks every group action in groupId and then actionId order. An action is applied when it
     * would change its group's activity and its trigger is met. The group is written back whenever
     * the activity differed, even if the trigger was not met.
     */
    fun evaluateActions() {
        val lastTimerTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext())
        val currentEventZeit: Long =
            if (EventPreference.getInstance().hasFlexibleTimer(TabtourApp.getAppContext())) {
                (lastTimerTimeStamp - EventPreference.getInstance().getUserCheckInTimeStamp(TabtourApp.getAppContext())) / 1000
            } else {
                (lastTimerTimeStamp - EventPreference.getInstance().getEventStartTimeStamp(TabtourApp.getAppContext())) / 1000
            }

        // Points are read once, so every action sees the same total.
        val currentPoints = currentPoints
        val allGroupActions =
            TabtourApp.getGroupActionBox()
                .query()
                .order(GroupAction_.groupId)
                .order(GroupAction_.actionId)
                .build()
                .find()

        for (action in allGroupActions) {
            val group = action.groupDB.target
            if (action.setGroupActivityTo != group.isActive) {
                when (action.trigger) {
                    GroupTrigger.EVENT_TIME_REACHED -> {
                        if (action.time <= currentEventZeit) {
                            group.isActive = action.setGroupActivityTo
                        }
                    }

                    GroupTrigger.EVENT_POINTS_REACHED -> {
                        if (action.points <= currentPoints) {
                            group.isActive = action.setGroupActivityTo
                        }
                    }

                    GroupTrigger.WAYPOINT_SOLVED -> {
                        val waypoint = getWaypoint(action.waypointId)
                        if (waypoint?.status == WaypointStatus.geloest) {
                            group.isActive = action.setGroupActivityTo
                        }
                    }

                    GroupTrigger.WAYPOINT_FAILED -> {
                        val waypoint = getWaypoint(action.waypointId)
                        if (waypoint?.status == WaypointStatus.versemmelt) {
                            group.isActive = action.setGroupActivityTo
                        }
                    }

                    GroupTrigger.MC_SOLUTION_SELECTED -> {
                        val waypoint = getWaypoint(action.waypointId)
                        if (
                            (waypoint?.status == WaypointStatus.geloest) || (waypoint?.status == WaypointStatus.versemmelt)
                        ) {
                            val quest = waypoint?.quest
                            if (quest != null && action.solutions.all { quest.userInput.contains(it) }) {
                                group.isActive = action.setGroupActivityTo
                            }
                        }
                    }

                    GroupTrigger.WAYPOINT_TIME_SINCE_SOLVING_REACHED -> {
                        val waypoint = getWaypoint(action.waypointId)

                        if (waypoint != null &&
                            ((waypoint.status == WaypointStatus.geloest) ||
                                (waypoint.status ==
                                    WaypointStatus.versemmelt)) &&
                            waypoint.checkOutTimeStamp + (action.time * 1000) <= lastTimerTimeStamp
                        ) {
                            group.isActive = action.setGroupActivityTo
                        }
                    }

                    else -> {}
                }

                TabtourApp.getGroupBox().put(group)
            }
        }

        // evaluate if there is an finished group but nested groups has to be evaluated and
        // changed after the loop above
        evaluateActiveGroupsForFallback()
    }

    /**
     * Finds active groups that have a non-zero fallbackGroup and no active waypoints, by
     * Group.hasActiveWaypoints, and returns their fallback ids. The same id can appear more than
     * once.
     */
    private fun getFinalGroups(): ArrayList<Int> {
        val finalGroups = ArrayList<Int>()
        TabtourApp.getGroupBox()
            .query()
            .notEqual(Group_.fallbackGroup, 0)
            .equal(Group_.isActive, true)
            .filter { group -> !group.hasActiveWaypoints() }
            .build()
            .forEach {
                finalGroups.add(it.fallbackGroup.toInt())
            }
        return finalGroups
    }

    /**
     * Activates each fallback group in a single pass. A fallback group that becomes active here is
     * only examined for its own fallback on the next call.
     */
    private fun evaluateActiveGroupsForFallback() {
        for (fallbackGroup in getFinalGroups()) {
            val finalGroup = TabtourApp.getGroupBox().query().equal(Group_.groupId, fallbackGroup.toLong()).build().findFirst()
            if (finalGroup != null) {
                finalGroup.isActive = true
                TabtourApp.getGroupBox().put(finalGroup)
            }
        }
    }

    fun evaluateActionTimers() {
        evaluateEventTimeReachedTimer()
        evaluateWaypointTimer()
    }

    /**
     * True if either timer evaluation added at least one timer on its last run.
     */
    fun hasActiveActionTimer(): Boolean = hasActiveEventTimer || hasActiveWaypointTimer

    /**
     * Schedules a countdown for each EVENT_TIME_REACHED action whose due time is still in the
     * future. The due time is the reference start plus action.time seconds. Example: start
     * 1,000,000 ms and time 300 give 1,300,000, which is scheduled only if server time is earlier.
     * With no event response, nothing is scheduled and the flag stays false.
     */
    fun evaluateEventTimeReachedTimer() {
        hasActiveEventTimer = false
        val allTimeActions =
            TabtourApp.getGroupActionBox()
                .query()
                .equal(GroupAction_.trigger, GroupTrigger.EVENT_TIME_REACHED.id.toLong())
                .build()

        val eventResponse = EventPreference.getInstance().eventResponse
        if (eventResponse != null) {
            val currentServerTime = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext())

            // flexible timer: the time the user checked into the event, otherwise the event start time
            val checkInUserTime =
                if (EventPreference.getInstance().hasFlexibleTimer(TabtourApp.getAppContext())) {
                    EventPreference.getInstance().getUserCheckInTimeStamp(TabtourApp.getAppContext())
                } else {
                    // With no event start time the reference becomes 0, so due times count from 0.
                    eventResponse.eventStartTime?.time ?: 0L
                }

            val timerMap = HashMap<String, Long>()
            allTimeActions.forEach {
                val actionTime = checkInUserTime + (it.time * 1000)
                if (actionTime > currentServerTime) {
                    timerMap[TIMER_ACTION_TAG + "-" + it.actionId] = actionTime
                }
            }

            if (timerMap.isNotEmpty()) {
                addCountDownTimer(timerMap)
                hasActiveEventTimer = true
            }
        }
    }

    /**
     * Same scheme for WAYPOINT_TIME_SINCE_SOLVING_REACHED. Only finished waypoints get a timer,
     * due at checkOutTimeStamp plus action.time seconds.
     */
    private fun evaluateWaypointTimer() {
        hasActiveWaypointTimer = false
        val allTimeActions =
            TabtourApp.getGroupActionBox()
                .query()
                .equal(GroupAction_.trigger, GroupTrigger.WAYPOINT_TIME_SINCE_SOLVING_REACHED.id.toLong())
                .build()

        val eventResponse = EventPreference.getInstance().eventResponse
        if (eventResponse != null) {
            val currentServerTime = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext())
            val timerMap = HashMap<String, Long>()
            allTimeActions.forEach {
                val waypoint = getWaypoint(it.waypointId)
                if (
                    waypoint != null &&
                    ((waypoint.status == WaypointStatus.geloest) ||
                        (waypoint.status == WaypointStatus.versemmelt))
                ) {
                    val actionTime = (waypoint.checkOutTimeStamp) + (it.time * 1000)
                    if (actionTime > currentServerTime) {
                        timerMap[TIMER_ACTION_TAG + "-" + it.actionId] = actionTime
                    }
                }
            }

            if (timerMap.isNotEmpty()) {
                addCountDownTimer(timerMap)
                hasActiveWaypointTimer = true
            }
        }
    }

    /**
     * Hands each tag and due timestamp to DorvarioTimerManager.
     */
    private fun addCountDownTimer(timers: HashMap<String, Long>) {
        for (entry in timers) {
            val timerTag = entry.key
            val timeStamp = entry.value
            DorvarioTimerManager.addCountDownTimer(timerTag, timeStamp)
        }
    }

    /**
     * Does nothing unless the foreground activity is an AbstractServiceActivity.
     */
    private fun startAutoCheckIn() {
        val activity = TabtourApp.getCurrentActivity()
        if (activity is AbstractServiceActivity) {
            activity.startAutoCheckIn()
        }
    }

    /**
     * Does nothing unless the foreground activity is an AbstractServiceActivity.
     */
    private fun checkFinishText() {
        val activity = TabtourApp.getCurrentActivity()
        if (activity is AbstractServiceActivity) {
            activity.checkFinishText()
        }
    }

    // negated time till event start, in seconds
    private val secondsSinceEventStart: Long
        get() {
            val startTimer = EventPreference.getInstance().getTimeTillEventStart(DorvarioCoreApplication.getAppContext())
            // Example: a time till start of -90,000 ms gives 90. Before the start the value is
            // negative.
            return (startTimer * -1) / 1000
        }

    /**
     * Choosing the column already in use flips its direction, while a new column keeps its stored
     * direction. Example: number ascending, then number, gives descending; after that, name uses
     * ascendingName as it was.
     */
    fun sortWaypointListBy(column: SortingColumns) {
        if (sortingColumns == column) {
            switchSorting(column)
        }

        sortingColumns = column
    }

    private fun switchSorting(column: SortingColumns) {
        when (column) {
            SortingColumns.name -> {
                ascendingName = !ascendingName
            }

            SortingColumns.number -> {
                ascendingNumber = !ascendingNumber
            }

            SortingColumns.distance -> {
                ascendingDistance = !ascendingDistance
            }

            SortingColumns.points -> {
                ascendingPoints = !ascendingPoints
            }

            SortingColumns.icon -> {
                ascendingIcons = !ascendingIcons
            }

            else -> {}
        }
    }

    fun resetSortingColumn() {
        ascendingNumber = true
        ascendingPoints = true
        ascendingName = true
        ascendingDistance = true
        ascendingIcons = true
        sortingColumns = SortingColumns.number
    }

    /**
     * Resets everything, then sorts by distance unless GPS is disabled for the event.
     */
    fun resetSortingColumnForMainEvent() {
        resetSortingColumn()

        if (!EventPreference.getInstance().isGPSDisabled) {
            sortingColumns = SortingColumns.distance
        }
    }

    /**
     * Reports the direction flag of the current column. The when has no else, so these five
     * columns are all the values it can take.
     */
    val isAscending: Boolean
        get() =
            when (sortingColumns) {
                SortingColumns.name -> {
                    ascendingName
                }

                SortingColumns.number -> {
                    ascendingNumber
                }

                SortingColumns.distance -> {
                    ascendingDistance
                }

                SortingColumns.points -> {
                    ascendingPoints
                }

                SortingColumns.icon -> {
                    ascendingIcons
                }
            }

    // start AR content loading
    fun loadARContent(callback: Callback?) {
        // Collects AR remote ids from waypoints and AR solution ids from quests into one list.
        val ids: MutableList<String> = ArrayList()

        // Only waypoints with a non-empty arRemoteId are selected, whether or not they are in
        // game.
        val arWaypoints = TabtourApp.getWaypointBox().query().notEqual(WaypointDB_.arRemoteId, "").build()

        val arRemoteIds = arWaypoints.property(WaypointDB_.arRemoteId).findStrings()
        ids.addAll(arRemoteIds)

        // Waypoints whose linked quest has a non-empty arSolutionId.
        TabtourApp.getWaypointBox()
            .query()
            .apply { link(WaypointDB_.questDB).notEqual(QuestDB_.arSolutionId, "") }
            .build()
            .forEach {
                if (it.quest != null && it.quest?.arSolutionId != null) {
                    it.quest?.arSolutionId?.let { it1 -> ids.add(it1) }
                }
            }

        // The callback may be null, which is what the controller's worker step passes.
        UtilsIxtanix.loadARContentWithRemoteIDs(ArrayList(ids), callback)
    }

    /**
     * Uses the in-game AR union from getWaypointListForCheckInType, sorted by number, and skips
     * empty remote ids.
     */
    fun getAvailableARCheckInIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        val spots = getWaypointListForCheckInType(CheckInType.withAR)
        for (spot in spots) {
            if (spot.arRemoteId.isNotEmpty()) {
                ids.add(spot.arRemoteId)
            }
        }

        return ids
    }

    /**
     * One GET_ALL_WP request. preExecute records waypoints with queued requests, onWorkerSuccess
     * rebuilds the store from the response, and onSuccess notifies. Errors reach the callback
     * through errorRetrievingWaypointList, with null for offline failures.
     */
    private class GetWaypointListController(
        activity: Activity,
        private val callback: IWaypointResponseCallback?,
        shouldShowLoading: Boolean,
    ) : AbstractServerRequestController<QuestListResponse>(activity) {
        private val paramHolder = ParamsHolder<Activity>(activity)
        private val showProgress = shouldShowLoading
        /**
         * Waypoint ids that have requests still queued in RequestClient, filled anew in each
         * preExecute.
         */
        private var waypointsInQueue: ArrayList<Int> = ArrayList()

        override fun getUseCase(): UseCase = UseCase.GET_ALL_WP

        override fun getParamHolder(): ParamsHolder<Activity> = paramHolder

        private fun postError() {
        }

        /**
         * Reads each queued request's waypointID parameter as a numeric string; values that do not
         * parse are skipped.
         */
        override fun preExecute() {
            waypointsInQueue.clear()

            val requests = RequestClient.queueGetAll(null)
            for (req in requests) {
                if (req.parameters.containsKey("waypointID") && req.parameters["waypointID"] != null) {
                    try {
                        val idString = req.parameters["waypointID"] as String
                        waypointsInQueue.add(idString.toInt())
                    } catch (ex: NumberFormatException) {
                        // do nothing
                    }
                }
            }
        }

        override fun createResponse(jsonObject: JsonObject): QuestListResponse = QuestListResponse(jsonObject)

        /**
         * Refreshes lastWaypointUpdate, tells the caller the list is ready, then reruns auto
         * check-in and the finish text on the current activity.
         */
        override fun onSuccess(response: QuestListResponse) {
            updateLastWaypointUpdate()
            callback?.onWaypointListRetrieved()
            startAutoCheckIn()
            checkFinishText()
        }

        override fun onWorkerSuccess(response: QuestListResponse) {
            val groupList = response.groupList

            // waypoints with pending offline requests keep their locally stored state
            // instead of the one delivered by the server
            if (waypointsInQueue.isNotEmpty()) {
                for (entry in groupList) {
                    val group = entry.value
                    // Iterates over a copy so removing from group.waypoints does not disturb the
                    // loop. A queued waypoint with no local copy drops out of the group.
                    for (wp in group.waypoints.toList()) {
                        if (waypointsInQueue.contains(wp.waypointId)) {
                            group.waypoints.remove(wp)
                            val currentWp = getWaypoint(wp.waypointId)
                            if (currentWp != null) {
                                // With id 0, ObjectBox treats the local copy as a new object when
                                // it is next put; its old row is deleted by clear() below.
                                currentWp.id = 0
                                group.waypoints.add(currentWp)
                            }
                        }
                    }
                }
            }

            // Must run after the local lookups above, because it deletes the rows they read. It
            // also sets shouldUpdateNextTime, which is set false again just below.
            clear()

            for (entry in groupList) {
                    val group = entry.value
                    TabtourApp.getGroupBox().put(group)
            }

            // From here on, retrieveWaypointList follows the LoadingBehavior it is given.
            shouldUpdateNextTime = false

            // Filters the response's own group map, so currentPoints and isInGame are rebuilt from
            // the newly stored data.
            filterAllWaypoints(groupList)
            evaluateActions()
            evaluateEventTimeReachedTimer()
            evaluateWaypointTimer()

            setHavingQr(getActivity(), response.isHavingQr)
            setHavingAr(getActivity(), response.isHavingAr)
            setHavingPw(getActivity(), response.isHavingPw)
            setBaseUrl(getActivity(), response.baseUrl)
            setServerUrl(getActivity(), response.serverUrl)

            // Starts AR content loading for all stored AR ids with no callback.
            loadARContent(null)
        }

        override fun onErrorResponse(
            errorResponse: ErrorResponse,
            statusCode: Int,
        ) {
            super.onErrorResponse(errorResponse, statusCode)
            postError()
        }

        /**
         * Passes the server's error response to the caller.
         */
        override fun onAfterError(errorResponse: ErrorResponse) {
            callback?.errorRetrievingWaypointList(errorResponse)
        }

        override fun onAuthException(
            exception: AuthFailedException,
            errorResponse: ErrorResponse?,
        ) {
            super.onAuthException(exception, errorResponse)
            postError()
        }

        /**
         * Offline failures reach the caller as a null error response.
         */
        override fun onAfterOfflineException(offlineException: OfflineException) {
            callback?.errorRetrievingWaypointList(null)
        }

        override fun onException(exception: ClientException) {
            super.onException(exception)
            postError()
        }

        /**
         * Whether the base controller shows progress for this request, as set by the caller.
         */
        override fun getShowProgress(): Boolean = showProgress
    }

    override fun getPrefsName(): String = PREFS_NAME
}
