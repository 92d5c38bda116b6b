/*
 * Persists one waypoint of a quest as an ObjectBox entity, holding its content, check-in state,
 * map coordinates and beacon ids. It also computes the player's distance to it, formats that
 * distance for display and orders waypoints in lists. updateDistance fills the cached distance
 * field, from an iBeacon reading or from a GPS Location. The German distance text, the auto
 * check-in test and distance sorting all read that field, so updateDistance should run before
 * them. Sorting reads its column and direction from QuestListPreference on every comparison, and
 * the Group and QuestDB relations are ToOne objects created in init.
 */
package com.caltelin.tabgame.model

import android.content.Context
import android.location.Location
import android.os.Build
import com.dorvario.core.isSoundFileName
import com.dorvario.core.models.DorvarioDate
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.enums.SortingColumns
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.ibeacon.IBeaconManager
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.system.MapFunctions
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import io.objectbox.relation.ToOne
import java.text.Collator
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

@Entity
class WaypointDB : Comparable<WaypointDB> {
    /**
     * Transient with JvmField, so it is not stored; ObjectBox relations use a field of this name
     * to reach their store.
     */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null


    /**
     * ObjectBox treats 0 as a new object and assigns an id on put.
     */
    @Id
    var id: Long = 0

    /**
     * A separate number from the database id; toString prints this one under the label "id".
     */
    var waypointId: Int = 0

    @Index
    var groupId: Long = 0

    lateinit var groupDB: ToOne<Group>

    var stationNummer: Int = 0

    var coinNr: String = ""

    /**
     * Keeps only the last non-empty path segment: "img/c.png" becomes "c.png", and "img/c/"
     * becomes "c" because trailing empty parts are dropped before the last one is taken.
     */
    var coin: String = ""
        set(coin) {
            field = coin
            if (coin.contains("/")) {
                // keep only the last path segment
                val parts = coin.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                field = parts[parts.size - 1]
            }
        }

    var dosenType: Int = 1

    var status: WaypointStatus = WaypointStatus.aktiv

    var isMulti: Boolean = false

    var isMuss: Boolean = false

    var title: String = ""

    var text: String = ""

    var afterAnswer: String = ""

    var number: Int = 0

    var subNumber: Int = 0

    var nextAvailable: Int = 0

    var points: Int = 0

    var checkInType: CheckInType = CheckInType.withGPS

    var password: String = ""

    var indoorFloorId: Int? = null

    var isHidden: Boolean = false

    var tries: Int = 0

    var answerTimeLimit: Int = 0

    /**
     * Only the setQuestCheckin methods replace this; isCheckedIn counts any dateLong below 1 as
     * not checked in.
     */
    var checkInDate: DorvarioDate = DorvarioDate()
        private set

    var checkOutDate: DorvarioDate = DorvarioDate()
        private set

    var isQrCheckInDone: Boolean = false
    var arRemoteId: String = ""

    // image names
    var bilder: ArrayList<String> = ArrayList()

    var descriptionSound: ArrayList<String> = ArrayList()

    var lat: String = ""
    var lon: String = ""

    var mapLat: Double = 0.0
    var mapLon: Double = 0.0

    var range: Int = 0

    var ibeacons: ArrayList<Int> = ArrayList()

    /** false wenn nicht geupdated */
    var isValidBeaconDistance: Boolean = false
        private set

    var questId: Long = 0

    lateinit var questDB: ToOne<QuestDB>
        internal set
    // relations are set up here, as ObjectBox's Gradle plugin would do it
    init { groupDB = ToOne(this, WaypointDB_.groupDB); questDB = ToOne(this, WaypointDB_.questDB) }

    /**
     * Not stored in the database.
     */
    @io.objectbox.annotation.Transient
    var isInGame: Boolean = false

    /**
     * Cached distance in metres, changed only by updateDistance; the formatter, range check and
     * distance sort all read this value.
     */
    var distance: Float = 0.toFloat()

    /** Number, followed by ".subNumber" if a sub number is set, e.g. 2.1 */
    val wegpunktNummer: String
        get() {
            val nummer = StringBuilder()
            nummer.append(number)
            if (subNumber != 0) {
                nummer.append(".")
                nummer.append(subNumber)
            }
            return nummer.toString()
        }

    val checkInTimeStamp: Long
        get() = checkInDate.dateLong

    val checkInTimeDate: Date
        get() = checkInDate.date

    val checkOutTimeStamp: Long
        get() = checkOutDate.dateLong

    /**
     * A questId of 0 returns null without resolving the relation.
     */
    val quest: QuestDB? get() {
        if (questId == 0L) return null
        return questDB.target
    }

    fun setQuest(quest: QuestDB) {
        this.questDB.setTarget(quest)
    }

    val isCheckedIn: Boolean
        get() = checkInDate.dateLong >= 1

    /**
     * Aufgabe.bilder entweder für Sound oder Bilder
     */
    fun addBild(bild: String) {
        if (bild.isSoundFileName()) {
            descriptionSound.add(bild)
        } else {
            bilder.add(bild)
        }
    }

    /**
     * Each setter installs a fresh DorvarioDate instead of changing the old one, so a date object
     * obtained earlier keeps its old value.
     */
    fun setQuestCheckinDate(checkinTimeDate: Date) {
        this.checkInDate = DorvarioDate()
        this.checkInDate.setDate(checkinTimeDate)
    }

    fun setQuestCheckinDate(checkInDateString: String) {
        this.checkInDate = DorvarioDate()
        this.checkInDate.setDate(checkInDateString)
    }

    fun setQuestCheckinTime(checkInTimeStamp: Long) {
        this.checkInDate = DorvarioDate()
        this.checkInDate.setDate(checkInTimeStamp)
    }

    fun setQuestCheckOutDate(checkOutDateString: String) {
        this.checkOutDate = DorvarioDate()
        this.checkOutDate.setDate(checkOutDateString)
    }

    fun setQuestCheckOutDate(checkOutDate: Date) {
        this.checkOutDate = DorvarioDate()
        this.checkOutDate.setDate(checkOutDate)
    }

    /**
     * The beacon path runs only for iBeacon waypoints on API 18 or later. A negative reading means
     * no beacon distance and falls through to GPS. With a null location the old distance is kept,
     * but the beacon flag is still cleared.
     */
    fun updateDistance(location: Location?) {
        if (checkInType == CheckInType.withIBeacon && android.os.Build.VERSION.SDK_INT >= 18) {
            val ibeaconManager = IBeaconManager.getInstance(TabtourApp.currentActivity as Context)
            val distanceToBluLoc = ibeaconManager
                .getDistanceToBluLoc(this)
            if (distanceToBluLoc >= 0) {
                distance = distanceToBluLoc.toFloat()
                isValidBeaconDistance = true
                return
            }
        }
        if (location != null) {
            distance = getDistanceToWaypoint(location)
        }
        isValidBeaconDistance = false
    }

    /**
     * With distance 850.4, the value becomes 0.8504 km and is rounded back to 850 metres, giving
     * "850 m" or "<3 m" for a near beacon. With 2340 it shows "2,34 km" using the German decimal
     * comma. With 123456 it shows " ~123 km" with a leading space and no decimals. A negative
     * distance shows "~".
     */
    fun getDistanceFromHereAsGermanString(): String {
        val sb = StringBuilder()

        val format = NumberFormat.getInstance(Locale.GERMANY)
        val oldGrouping = format.isGroupingUsed
        format.maximumFractionDigits = 2
        // Grouping is off, so 1500 km prints as "1500" rather than "1.500".
        format.isGroupingUsed = false
        val distanceInKm = distance / 1000.0f
        if (distanceInKm >= 0) {
            if (distanceInKm < 1) {
                val distanceInMeter = Math.round(distanceInKm.toDouble() * 1000.0).toDouble()
                if (checkInType == CheckInType.withIBeacon && distanceInMeter <= 3.5
                    && android.os.Build.VERSION.SDK_INT >= 18
                ) {
                    sb.append("<3 m")
                } else {
                    sb.append(format.format(distanceInMeter))
                    sb.append(" m")
                }
            } else {
                if (distanceInKm > 100) {
                    format.maximumFractionDigits = 0
                    sb.append(" ~")
                }
                sb.append(format.format(distanceInKm))
                sb.append(" km")
            }
        } else {
            sb.append("~")
        }

        format.isGroupingUsed = oldGrouping
        return sb.toString()
    }

    /**
     * A beacon waypoint always returns 3. Otherwise a non-zero configured range wins; with no
     * range set, the result is 50 for auto check-in and 80 for manual check-in.
     */
    fun getCurrentRange(isAutoCheckIn: Boolean): Int {
        if (this.checkInType == CheckInType.withIBeacon && android.os.Build.VERSION.SDK_INT >= 18) {
            return 3
        }
        if (range != 0) {
            return range
        }
        return if (isAutoCheckIn) 50 else 80
    }

    /**
     * Has the side effect of refreshing distance and the beacon flag before MapFunctions judges
     * the range.
     */
    fun isInRangeForAutoCheckIn(location: Location?): Boolean {
        updateDistance(location)
        return MapFunctions.isInRangeForAutoCheckin(this)
    }

    /**
     * Uses the numeric mapLat/mapLon rather than the lat/lon strings; Location.distanceTo returns
     * metres.
     */
    private fun getDistanceToWaypoint(location: Location): Float {
        val locWaypoint = Location("waypoint")
        locWaypoint.latitude = mapLat
        locWaypoint.longitude = mapLon
        return locWaypoint.distanceTo(location)
    }

    /**
     * The preferences are read on every call, so changing them during a sort can make the ordering
     * inconsistent. Descending order is produced by negating the ascending result.
     */
    override fun compareTo(other: WaypointDB): Int {
        val result: Int

        when (QuestListPreference.sortingColumns) {
            SortingColumns.number -> result = compareNumber(other)
            SortingColumns.distance -> result = compareDistance(other)
            SortingColumns.points -> result = comparePoints(other)
            SortingColumns.name -> result = compareNames(other)
            SortingColumns.icon -> result = compareIcons(other)
        }

        if (!QuestListPreference.isAscending) {
            return result * -1
        } else {
            return result
        }
    }

    /**
     * Orders by number first, then by subNumber, so 2.1 sorts before 2.3 and 2.3 before 3.
     */
    private fun compareNumber(another: WaypointDB): Int {
        val thisNumber = number
        val thisSubNumber = subNumber

        val anotherNumber = another.number
        val anotherSubNumber = another.subNumber

        if (thisNumber == anotherNumber) {
            if (thisSubNumber < anotherSubNumber) {
                return -1
            } else if (thisSubNumber > anotherSubNumber) {
                return 1
            } else {
                return 0
            }
        }

        if (thisNumber < anotherNumber) {
            return -1
        } else if (thisNumber > anotherNumber) {
            return 1
        } else {
            return 0
        }
    }

    /**
     * Compares the cached distances, so waypoints whose distance was never updated all compare as
     * 0.0.
     */
    private fun compareDistance(another: WaypointDB): Int {
        val thisDistance = distance
        val anotherDistance = another.distance

        if (thisDistance < anotherDistance) {
            return -1
        } else if (thisDistance > anotherDistance) {
            return 1
        } else {
            return 0
        }
    }

    private fun comparePoints(another: WaypointDB): Int {
        val thisPoints = points
        val anotherPoints = another.points

        if (thisPoints < anotherPoints) {
            return -1
        } else if (thisPoints > anotherPoints) {
            return 1
        } else {
            return 0
        }
    }

    private fun compareNames(another: WaypointDB): Int {
        return compareString(title, another.title)
    }

    private fun compareIcons(another: WaypointDB): Int {
        return compareString(coinNr, another.coinNr)
    }

    /**
     * A German collator at SECONDARY strength ignores case but not accents: "apfel" equals
     * "Apfel", while "a" and "ä" differ. A new collator is created on each comparison.
     */
    private fun compareString(thisString: String, anotherString: String): Int {
        val germanCollator = Collator.getInstance(Locale.GERMAN)
        germanCollator.strength = Collator.SECONDARY
        return germanCollator.compare(thisString, anotherString)
    }

    /**
     * Prints only a subset of the fields, and labels checkInType as "indoor" and isHidden as
     * "hide".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("WaypointDB [")
        builder.append("id=").append(waypointId)
        builder.append(", waypointNr=").append(wegpunktNummer)
        builder.append(", distance=").append(distance)
        builder.append(", questId=").append(questId)
        builder.append(", title=").append(title)
        builder.append(", time_limit=").append(answerTimeLimit)
        builder.append(", coin=").append(coin)
        builder.append(", dosenType=").append(dosenType)
        builder.append(", status=").append(status)
        builder.append(", multi=").append(isMulti)
        builder.append(", isMuss=").append(isMuss)
        builder.append(", nextAvailable=").append(nextAvailable)
        builder.append(", points=").append(points)
        builder.append(", indoor=").append(checkInType)
        builder.append(", hide=").append(isHidden)
        builder.append(", tries=").append(tries)
        builder.append("]")
        return builder.toString()
    }

    companion object {
        private val LOG_TAG = WaypointDB::class.java.simpleName
    }
}
