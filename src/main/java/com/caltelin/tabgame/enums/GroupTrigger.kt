/*
 * Maps stored integer codes of group triggers to enum constants and back, so ObjectBox can persist
 * a GroupTrigger property as a nullable Int through the nested converter.
 */
package com.caltelin.tabgame.enums

import io.objectbox.converter.PropertyConverter

enum class GroupTrigger(
    val id: Int
) {
    NOT_SUPPORTED(-1),
    EVENT_TIME_REACHED(1),
    EVENT_POINTS_REACHED(2),
    WAYPOINT_SOLVED(3),
    WAYPOINT_FAILED(4),
    MC_SOLUTION_SELECTED(5),
    WAYPOINT_TIME_SINCE_SOLVING_REACHED(6);

    companion object {
        @Throws(UnsupportedOperationException::class)
        fun getTypeByInt(type: Int): GroupTrigger {
            // Codes 1 to 6 map to their constants; any other value, including -1, yields
            // NOT_SUPPORTED instead of an exception.
            return when (type) {
                1 -> EVENT_TIME_REACHED
                2 -> EVENT_POINTS_REACHED
                3 -> WAYPOINT_SOLVED
                4 -> WAYPOINT_FAILED
                5 -> MC_SOLUTION_SELECTED
                6 -> WAYPOINT_TIME_SINCE_SOLVING_REACHED
                else -> NOT_SUPPORTED
            }
        }
    }

    class GroupTriggerConverter : PropertyConverter<GroupTrigger, Int?> {
        /**
         * Null stays null both ways; an unknown stored code such as 9 reads back as NOT_SUPPORTED
         * and would be written back as -1.
         */
        override fun convertToEntityProperty(databaseValue: Int?): GroupTrigger? {
            return if (null == databaseValue) null else getTypeByInt(databaseValue)
        }

        override fun convertToDatabaseValue(entityProperty: GroupTrigger?): Int? {
            return entityProperty?.id
        }
    }
}
