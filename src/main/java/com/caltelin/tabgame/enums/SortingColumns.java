/*
 * Names the keys entries can be sorted by, as plain constants without ids.
 */
package com.caltelin.tabgame.enums;

public enum SortingColumns {
    number, distance, points, name, icon
}
