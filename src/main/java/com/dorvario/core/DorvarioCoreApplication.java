package com.dorvario.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Base application of the Dorvario apps. It keeps the application context,
 * follows the activities to know the current one and notices when the app
 * goes to the background ({@link #appWentBackground()}).
 */
public class DorvarioCoreApplication extends Application {

    /** Name of the app's private directory (see UtilStorage) */
    public static final String PRIVATE_PATH = "dorvario";

    public static String APP_IDENTIFIER = "";
    public static String APP_VERSION = "";
    public static int APP_GAMETYPE = 0;

    /** Language selected for the app */
    public static String language = "";

    /** True once the app went to the background, reset by the activity that handles the return */
    public static boolean wasInBackground = false;

    public static DorvarioCoreApplication appContext;
    public static DorvarioCoreActivity currentActivity;

    private static int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public static DorvarioCoreApplication getAppContext() {
        return appContext;
    }

    public static DorvarioCoreActivity getCurrentActivity() {
        return currentActivity;
    }

    public static Resources getRes() {
        return appContext.getResources();
    }

    public static boolean isTablet() {
        return getRes().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * @return true if the given activity is the current one and in the foreground
     */
    public static boolean isActivityVisible(Context context) {
        return context != null && context == currentActivity && currentActivity.isActivityResumed();
    }

    public static void setAppIdentifier(String appIdentifier) {
        APP_IDENTIFIER = appIdentifier;
    }

    public static void setAppVersion(String appVersion) {
        APP_VERSION = appVersion;
    }

    public static void setAppGametype(int appGametype) {
        APP_GAMETYPE = appGametype;
    }

    /**
     * Loads the time zone data of Joda-Time from the app's resources.
     */
    protected void initJodaTime() {
        JodaTimeAndroid.init(this);
    }

    /**
     * Called when the last visible activity of the app has been stopped.
     */
    protected void appWentBackground() {
        wasInBackground = true;
    }

    private class LifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof DorvarioCoreActivity) {
                currentActivity = (DorvarioCoreActivity) activity;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            // the visible one is current from its start: results handed back before its onResume
            // (e.g. a scanner's) find it and defer their dialogs to its onResume
            if (activity instanceof DorvarioCoreActivity) {
                currentActivity = (DorvarioCoreActivity) activity;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof DorvarioCoreActivity) {
                currentActivity = (DorvarioCoreActivity) activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities = Math.max(0, startedActivities - 1);
            if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                appWentBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == currentActivity) {
                currentActivity = null;
            }
        }
    }
}
