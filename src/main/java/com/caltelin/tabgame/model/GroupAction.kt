package com.caltelin.tabgame.model

import com.caltelin.tabgame.enums.GroupTrigger

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

/**
 * object to determine what happens if a group is getting opened for example if a waypoint groupe will be activated
 * this action object will be created for the waypoint
 *
 * dataclass to better save and handle actions for group when activated
 *
 * @param groupId is the destination group which is set or opened
 * @param trigger is the event that will trigger this group-action-pair
 * @param setGroupActivityTo defines if activated group is active or deactivated
 * @param time Timer value to start when entering a group by timer
 * @param points quantity to be added to current points
 * @param solutions QR, NFC codes to determine if this action shall be used
 */
@Entity
class GroupAction {
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null

    //From
    @Id
    var id: Long = 0
    lateinit var groupDB: ToOne<Group>
    // relations are set up here, as ObjectBox's Gradle plugin would do it
    init { groupDB = ToOne(this, GroupAction_.groupDB) }
    var actionId: Int = 0
    var groupId = 0
    var trigger: GroupTrigger? = null
    var setGroupActivityTo = false

    //To
    var time: Long = 0
    var points: Int = 0
    var waypointId = 0
    var solutions = ArrayList<String>()

    override fun toString(): String {
        val actionId = "actionId=" + actionId + ", "
        val groupId = "groupId=" + groupId + ", "
        val trigger = "trigger=" + trigger + ", "
        val setActivityTo = "setGroupActivityTo=" + setGroupActivityTo + ", "
        val time = "time=" + time + ", "
        val points = "points=" + points + ", "
        val waypointId = "waypointId=" + waypointId + ", "
        return "GroupAction " +
                "[" + actionId + groupId + trigger + setActivityTo +
                time + points + waypointId +
                "solutions=" + solutions + "]"
    }
}
