/*
 * A recognition sensor created from an id, reporting type "vision" and a readable label.
 */
package com.ixtanix.android.vdarsdk;

/**
 * Sensor linked to the recognition
 */
public class VisionSensor extends Sensor {
    VisionSensor(String sensorId) {
        super(sensorId);
    }

    @Override
    public String toString() {
        return "Vision Sensor "+sensorId;
    }

    @Override
    public String getType() {
        return "vision";
    }
}
