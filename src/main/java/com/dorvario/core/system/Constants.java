package com.dorvario.core.system;

public class Constants {
    /**
     * The one day value.
     */
    public static final long ONE_DAY = 86400000;
    /**
     * The one hour value.
     */
    public static final long ONE_HOUR = 3600000;
    /**
     * The one week value.
     */
    public static final long ONE_WEEK = 604800000;
    /**
     * The one year value.
     */
    public static final long ONE_YEAR = 31536000000L;

    public static final String TIMEDATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The one second value.
     */
    public static final int ONE_SECOND = 1000;
    /**
     * The one minute value.
     */
    public static final int ONE_MINUTE = 60000;
    /**
     * The five minute value.
     */
    public static final int FIVE_MINUTE = 300000;
    /**
     * The ten minutes value.
     */
    public static final int TEN_MINUTES = 600000;
    /**
     * three seconds value.
     */
    public static final int THREE_SECONDS = 3000;
    /**
     * ten seconds value.
     */
    public static final int TEN_SECONDS = 10000;

    /**
     * Short vibration when user presses buttons
     */
    public static final int VIBRATION_BUTTON = 50;


    /// User affairs
    public static final int PRIVACY_POLICY_CURRENT = 1;
}
