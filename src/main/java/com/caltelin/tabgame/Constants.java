/*
 * Holds app-wide constants on top of the inherited pixgallery constants: relative storage paths,
 * file name format strings, timing values, distance and accuracy limits, and UI sizes. Paths are
 * built from File.separator and end with a separator, so further parts can be added by plain
 * concatenation. Durations derive from ONE_SECOND in milliseconds. Tablet sizes are phone sizes
 * plus or minus a fixed offset. The static helpers at the end join the app's private storage
 * directory with the picture path and inherited names such as PATH_PIXLIB and PIX_LOGO.
 */
package com.caltelin.tabgame;

import android.content.Context;

import com.dorvario.core.utils.UtilStorage;

import java.io.File;

@SuppressWarnings("unused")
public final class Constants extends com.dorvario.pixgallery.Constants {

    /**
     * With a "/" separator this is "/caltelin/", and every path below extends it.
     */
    public static final String PATH_DEFAULT = File.separator + "caltelin" + File.separator;
    /**
     * Has two %s slots that must be filled with String.format before use.
     */
    public static final String PATH_DEFAULT_EXTERNAL = File.separator + "%s" + File.separator + "event_%s" + File.separator;
    public static final String PATH_COINS = PATH_DEFAULT + "app" + File.separator + "coins" + File.separator;
    public static final String PATH_DEFAULT_PIC = PATH_DEFAULT + "picture" + File.separator;
    public static final String PATH_RAETSEL = PATH_DEFAULT_PIC + "raetsel" + File.separator;
    public static final String PATH_PICTURES = PATH_DEFAULT_PIC + "event" + File.separator;
    public static final String PATH_BRANDING = PATH_DEFAULT_PIC + "branding" + File.separator;
    public static final String PATH_INDOORMAP = PATH_DEFAULT_PIC + "indoormap" + File.separator;
    public static final String PATH_SOLUTIONS = PATH_DEFAULT_PIC + "solutions" + File.separator;
    /**
     * Adds one %s slot to the solutions folder for a per-event subfolder.
     */
    public static final String PATH_SOLUTIONS_MEDIA = PATH_SOLUTIONS + "event_%s" + File.separator;

    public static final String TIMEDATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Takes three %s slots and a trailing %d that must be an integer. For example, format("7",
     * "12", "3", 1) gives "event_7_wp_12_player_3_1.jpg".
     */
    public static final String FILE_PHOTO_FORMAT = "event_%s_wp_%s_player_%s_%d.jpg";
    public static final String FILE_VIDEO_FORMAT = "event_%s_wp_%s_player_%s_%d.mp4";

    public static final int IBEACON_SCAN_PERIOD = 2000;
    public static final double MIN_IBEACON_CHECKIN_DISTANCE = 3.5;
    public static final int MAX_IBEACON_POSITION_VALID_TIME = 13000;
    public static final int MIN_IBEACON_DISTANCE = 30;
    public static final int IBEACON_MEDIAN_SIZE = 5;

    public static final float POS_MEASURE_MIN_DST_TO_FIND_POS = 0;

    public static final float EVENTLIST_SIGNIFICANT_DISTANCE_CHANGE = 500;
    public static final float WAYPOINTLIST_SIGNIFICANT_DISTANCE_CHANGE = 5000;
    /**
     * 60 * 1000 = 60000 ms.
     */
    public static final int MIN_EVENT_UPDATE_TIME = 60 * 1000; // in milliseconds

    public static final String GAMELOGS_SOLUTION_DELIMITER = "\n\r";

    // Some basic time conversions
    public final static int VIBRATION_BUTTON = 50;
    public final static int VIBRATION_OPCALL = 200;
    public final static int VIBRATION_OPCALL_LIMIT = 1000;
    public final static int VIBRATION_AUTO_CHECKIN = 300;
    public final static int ONE_SECOND = 1000;
    public final static int ONE_MINUTE = ONE_SECOND * 60;
    /**
     * ONE_MINUTE * 60 is computed in int (3,600,000, within int range) and then widened to long.
     */
    public final static long ONE_HOUR = ONE_MINUTE * 60;
    /**
     * From here on the math is long because ONE_HOUR is long. ONE_DAY is 86,400,000 and ONE_YEAR
     * is 31,536,000,000, which is more than int can hold.
     */
    public final static long ONE_DAY = ONE_HOUR * 24;
    public final static long ONE_WEEK = ONE_DAY * 7;
    public final static long ONE_YEAR = ONE_DAY * 365;
    public final static int THREE_SECONDS = 3 * ONE_SECOND;
    public final static int FIVE_MINUTE = 5 * ONE_MINUTE;
    public final static int TEN_SECONDS = 10 * ONE_SECOND;
    public final static int TEN_MINUTES = 10 * ONE_MINUTE;
    /**
     * Equals FIVE_MINUTE, which is 5 * 60000 = 300000 ms.
     */
    public final static int DEMO_DIALOG_DELAY = FIVE_MINUTE;

    public final static float DEFAULT_MAX_AUTO_CHECKIN_RADIUS = 50;
    public final static float DEFAULT_MAX_CHECKIN_RADIUS = 80;
    public final static float DEFAULT_INDOOR_MAP_SWITCH_MIN_ACC = 50;

    public static final int PRIVACY_POLICY_CURRENT = 3;

    public static final float MAPGROUNDOVERLAYLIST_SIGNIFICANT_DISTANCE_CHANGE = 25;
    public static final long MAPGROUNDOVERLAYLIST_SIGNIFICANT_TIME_CHANGE = 10000;

    public static final float POSITION_SEND_MIN_ACCURACY = 40;
    /**
     * Boxed Integer values, unlike the int constants around them, so callers unbox them when doing
     * arithmetic.
     */
    public final static Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_BAD_TIME = 30000;
    public final static Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_BAD_COUNT = 2;
    public final static Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_TIME = 15000;
    public final static Integer POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_COUNT = 1;
    public final static Integer MAX_RETRY_FAILED_TRANSFER = 5;
    public final static Integer POS_MEASURE_MIN_TIME = 25000;
    public final static Integer POS_MEASURE_MIN_TIME_TO_FIND_POS = 500;
    public final static float POS_MEASURE_MIN_DST = 20;

    public static final int GAMELOGS_MAX_TRIES = 3;


    public static final float MAP_COMAPSS_SENSOR_SENSIBILITY = 0.75f;
    public static final float MAP_SCALING_FAC_PHONE = 0.75f;
    public static final float MAP_SCALING_FAC_TABLET = 1.0f;

    public static final int STATUS_ID_CREATING = 1;
    public static final int STATUS_ID_TESTING = 2;
    public static final int STATUS_ID_LIVE = 3;
    /**
     * STATUS_ID_LIVE (3) also serves as the default status.
     */
    public static final int STATUS_ID_DEFAULT = STATUS_ID_LIVE;
    public static final int STATUS_ID_FINISHED = 4;

    public static final int EASY_EVENT_SELECTION_EVENT_NAME = 30;
    public static final int EASY_EVENT_SELECTION_EVENT_NAME_TABLET = 42;

    public static final int STATISTIC_BAR_HEIGHT = 60;
    /**
     * Tablet values derive from the phone values: 60 + 30 = 90 here, and 15 - 7 = 8 for
     * STATISTIC_SPACE_TOP_TABLET.
     */
    public static final int STATISTIC_BAR_HEIGHT_TABLET = STATISTIC_BAR_HEIGHT + 30;
    public static final int STATISTIC_BAR_TEXTSIZE = 12;
    public static final int STATISTIC_BAR_TEXTSIZE_TABLET = STATISTIC_BAR_TEXTSIZE + 4;
    public static final int STATISTIC_MARGIN_RIGHT = 5;
    public static final int STATISTIC_MARGIN_RIGHT_TABLET = STATISTIC_MARGIN_RIGHT + 5;
    public static final int STATISTIC_ITEM_NAME_LENGHT = 18;
    public static final int STATISTIC_ITEM_NAME_LENGHT_TABLET = STATISTIC_ITEM_NAME_LENGHT + 12;
    public static final int STATISTIC_TEXTSIZE = 16; //TODO get it from general constants
    public static final int STATISTIC_TEXTSIZE_TABLET = STATISTIC_TEXTSIZE + 10; //TODO get it from general constants
    public static final int STATISTIC_SPACE_TOP = 15;
    public static final int STATISTIC_SPACE_TOP_TABLET = STATISTIC_SPACE_TOP - 7;
    public static final int STATISTIC_NAME_LENGTH = 16;
    public static final int STATISTIC_NAME_LENGTH_TABLET = STATISTIC_NAME_LENGTH + 5;

    public static final int WEBVIEW_API_THRESHOLD = 16;
    public static final int WEBVIEW_TEXTSIZE = 22;
    /**
     * 22 + 10 = 32.
     */
    public static final int WEBVIEW_TEXTSIZE_TABLET = WEBVIEW_TEXTSIZE + 10;

    // Pix Lib Directory, File and Asset Constants
    public static String getPixLibPath(Context context) {
        // getAbsolutePath drops any trailing separator, so one is added back. This lets the
        // getters below simply append a file name.
        return new File(UtilStorage.getPrivateDir(context) + PATH_DEFAULT_PIC + PATH_PIXLIB).getAbsolutePath() + File.separator;
    }

    public static String getPixLogoPath(Context context) {
        return getPixLibPath(context) + PIX_LOGO;
    }

    public static String getPixTitlePath(Context context) {
        return getPixLibPath(context) + PIX_TITLE;
    }

    public static String getPixSharePath(Context context) {
        return getPixLibPath(context) + PIX_SHARE_QR;
    }

}
