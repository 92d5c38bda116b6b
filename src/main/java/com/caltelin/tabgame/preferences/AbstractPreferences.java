package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.util.Log;

import com.caltelin.tabgame.TabtourApp;

/**
 * Abstract class for Preferencemanager
 */
public abstract class AbstractPreferences {
    private static final String LOG_TAG = AbstractPreferences.class.getName();

    private PreferenceStorage pref;

    /**
     * returns reference to pref
     */
    protected PreferenceStorage getPref(Context context) {
        if (pref == null) {
            if (context == null)
                context = TabtourApp.getCurrentActivity();
            if (context == null)
                context = TabtourApp.getAppContext();
            if (context == null) {
                Log.i(LOG_TAG, "Retry after 100 ms");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "", e);
                }
                context = TabtourApp.getAppContext();
            }
            if (context == null)
                Log.e(LOG_TAG, "Could not get Pref because context is null. " + this.getClass().getSimpleName());

            pref = new PreferenceStorage(context, getPrefsName());
        }

        return pref;
    }

    /**
     * True if the list has to be refreshed; false, if not
     * Timestamp 1 day (86400)
     *
     * @return boolean true or false
     */
    public boolean isToRefresh(Context context, String timestampname) {

        long currentTimeStamp = System.currentTimeMillis();

        long lastTimeStamp = getPref(context).readValue(timestampname, currentTimeStamp);

        double differenceTimeStamp = currentTimeStamp - lastTimeStamp;

        //calculate difference in timestamps in days
        differenceTimeStamp = differenceTimeStamp / 1000 / 60 / 60 / 24;

        return differenceTimeStamp >= 1 || currentTimeStamp == lastTimeStamp; // !! if one day from last update is reached, set toRefresh true
    }

    /**
     * Returns name of prefs
     */
    public abstract String getPrefsName();

    /**
     * Returns the key of the active entry
     */
    public abstract String getPrefsActiveName();
}
