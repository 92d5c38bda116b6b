package com.dorvario.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvario.core.DorvarioCoreApplication;

/**
 * Base class of preference holders that keep their values in the private
 * SharedPreferences file named by {@link #getPrefsName()}.
 */
public abstract class AbstractPreference {

    private Pref pref;

    /**
     * @return the storage of this preference holder
     */
    protected Pref getPref(Context context) {
        if (pref == null) {
            Context ctx = context != null ? context : DorvarioCoreApplication.getAppContext();
            pref = new Pref(ctx.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE));
        }
        return pref;
    }

    /**
     * @return the name of the SharedPreferences file
     */
    public abstract String getPrefsName();

    public static class Pref {
        private final SharedPreferences prefs;

        Pref(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void write(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public void write(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public boolean readValue(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public String readValue(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }
    }
}
