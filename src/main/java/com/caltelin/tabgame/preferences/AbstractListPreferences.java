package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractListPreferences extends AbstractPreferences {
    private static final String LOG_TAG = AbstractListPreferences.class.getName();

    protected ConcurrentHashMap<String, String> cachedPrefs = new ConcurrentHashMap<>();

    /**
     * Loads the stored JSON map into the cache
     *
     * @param prefStorage storage to read from
     * @param context reference to context
     */
    public synchronized void initHashMap(PreferenceStorage prefStorage, Context context) {
        if (context == null || prefStorage == null) return;

        try {

            String jsonString = prefStorage.readValue(getPrefsKeys(), null);

            if (jsonString != null) {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> keysIterator = json.keys();
                String key;
                String value;

                while (keysIterator.hasNext()) {

                    key = keysIterator.next();
                    try {
                        value = json.get(key).toString();

                        cachedPrefs.put(key, value);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "", e);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Saves the cached map to the preference storage
     *
     * @param context context needed
     */
    public synchronized void saveHashMap(Context context) {
        if (context == null) return;

        JSONObject json = new JSONObject(this.cachedPrefs);
        getPref(context).write(getPrefsKeys(), json.toString());
    }

    public synchronized void clear(Context context) {
        PreferenceStorage prefstorage = getPref(context);
        if (prefstorage == null) return;

        // remove the stored entries named by the cached values
        for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
            prefstorage.remove(entry.getValue());
        }

        // remove the stored map itself
        prefstorage.remove(getPrefsKeys());

        cachedPrefs.clear();
    }

    public synchronized void clear(Context context, String keyId, String event_id) {
        PreferenceStorage prefstorage = getPref(context);
        if (prefstorage == null) return;

        // remove the stored entry whose name matches the given value
        for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
            String value = entry.getValue();
            if (value.equals(event_id))
                prefstorage.remove(value);
        }

        // remove the key from the cache
        cachedPrefs.remove(keyId);
    }

    /**
     * Returns the preference key under which the cached map is stored
     */
    public abstract String getPrefsKeys();
}
