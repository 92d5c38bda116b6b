/*
 * Coarse proximity categories for a beacon, from immediate through far, plus unknown.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

public enum ProximityEnum {
    UNKNOWN, IMMEDIATE, NEAR, FAR
}
