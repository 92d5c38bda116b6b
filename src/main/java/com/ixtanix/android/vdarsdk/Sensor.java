package com.ixtanix.android.vdarsdk;

/**
 * Abstract class representing a sensor. These are used to inform about some phenomenon being currently observed.
 */
public abstract class Sensor {
    
    /**
     * Tells whether this sensor is currently triggered.
     */
    public boolean isTriggered() {
        return triggered;
    }
    
    /**
     * Sets whether this sensor is currently triggered.
     * @param triggered {@code true} if the sensor is triggered
     * @hide This method is hidden because it should not called by the users of the SDK
     */
    void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    /**
     * Get the sensor ID.
     * @return The ID of the sensor
     */
    public String getSensorId() {
        return sensorId;
    }

    /**
     * Create a new sensor with the given ID
     * @param sensorId Sensor ID
     * @hide This method is hidden because it should not called by the users of the SDK
     */
    Sensor(String sensorId) {
        this.sensorId = sensorId;
    }

    /**
     * Get the type associated to this sensor
     */
    public abstract String getType();

    protected String sensorId;
    protected boolean triggered;
}
