/*
 * Enumerates five kinds of QR code, one of which is Empty.
 */
package com.dorvario.ixtanix.enums;

public enum DorvarioQRType {
    Empty,
    TaskQR,
    EventQR,
    EventDemoUserQR,
    EventAccountQR
}
