package com.caltelin.tabgame.ibeacon.scanService.model;

/**
 * One bluloc (iBeacon) seen in a scan with its signal strength (RSSI, negative; closer to 0 is nearer).
 */
public class SingleBlulocFingerprint {

    private final String uuid;
    private final int major;
    private final int minor;
    private final int signalStrength;

    public SingleBlulocFingerprint(String uuid, int major, int minor, int signalStrength) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.signalStrength = signalStrength;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
