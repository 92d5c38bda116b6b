package com.caltelin.tabgame.model

import com.caltelin.tabgame.enums.WaypointStatus

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

/**
 * @property groupId id of the group
 * @property isActive is the group activated
 * @property fallbackGroup if set then this group is the once that gets shown next
 * @constructor creates a Group
 */
@Entity
class Group() {
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null

    @Id
    var id: Long = 0
    var groupId: Long = 0
    var isActive = false
    var fallbackGroup = 0
    lateinit var groupActions: ToMany<GroupAction>
    lateinit var waypoints: ToMany<WaypointDB>
    // relations are set up here, as ObjectBox's Gradle plugin would do it
    init { groupActions = ToMany(this, Group_.groupActions); waypoints = ToMany(this, Group_.waypoints) }
    var groupName: String = ""

    fun hasActiveWaypoints(): Boolean {
        return waypoints.hasA { w: WaypointDB -> w.status == WaypointStatus.aktiv && w.isInGame }
    }

    fun printWaypoints(): String {
        val sb = StringBuilder()
        for (waypoint in waypoints) {
            sb.append(waypoint.toString() + "\n")
        }
        return sb.toString()
    }

    override fun toString(): String {
        val groupId = "groupId=" + groupId + ", "
        val fallbackGroup = "fallback=" + fallbackGroup + ", "
        val isActive = "isActive=" + isActive + ", "
        val name = "name=" + groupName + ", "
        val waypointsCount = "waypointsCount=" + waypoints.size + ", "
        return "Group " +
                "[" + groupId +
                fallbackGroup +
                isActive +
                name +
                waypointsCount +
                "activeWaypointsCount=" + hasActiveWaypoints() + "]"
    }

    override fun equals(other: Any?): Boolean {
        if (other is Group) {
            val group = other
            if (groupId == group.groupId) {
                return true
            }
        }
        return super.equals(other)
    }
}
