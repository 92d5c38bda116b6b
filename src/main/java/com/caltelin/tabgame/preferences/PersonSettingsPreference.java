/*
 * Stores the person's settings response as JSON in preferences and serves it through a lazily
 * parsed cache on one shared instance, in the same pattern as PersonPreference. A read returns the
 * cache or parses the stored string. A save writes the JSON, stamps the update time and empties
 * the cache. clear writes an empty string that reads back as no settings. The getters return fixed
 * defaults when nothing is stored.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.PersonSettingsResponse;

public class PersonSettingsPreference extends AbstractPreferences {

	private static final String LOG_TAG = PersonSettingsPreference.class.getName();

	protected static String PREFS_NAME = "personSettings";
	/**
	 * The active key and the update-timestamp key are the same strings PersonPreference uses; only
	 * getPrefsName differs.
	 */
	protected static String ACTIVE_PREFS_NAME = "activePerson";
	private static final String TIMESTAMP_LAST_PERSON_UPDATE = "timestamp_last_person_update";
	private static PersonSettingsPreference instance;
	private PersonSettingsResponse activeResponse;

	public static PersonSettingsPreference getInstance() {
		if (instance == null) {
			instance = new PersonSettingsPreference();
		}
		return instance;
	}

	@Override
	public String getPrefsName() {
		return PREFS_NAME;
	}

	@Override
	public String getPrefsActiveName() {
		return ACTIVE_PREFS_NAME;
	}

	private synchronized PersonSettingsResponse initPersonSettingsResponse(Context context) {
		String strJson = getPref(context).readValue(getPrefsActiveName(), null);
		// An empty string is treated as absent, since clear writes one rather than removing the
		// key.
		if (strJson == null || strJson.isEmpty()) {
			return null;
		}
		JsonParser jp = new JsonParser();
		JsonObject json = jp.parse(strJson).getAsJsonObject();
		activeResponse = new PersonSettingsResponse(json);
		return activeResponse;
	}

	public synchronized PersonSettingsResponse getPersonSettingsResponse(Context context) {
		if (activeResponse != null) {
			return activeResponse;
		}
		return initPersonSettingsResponse(context);
	}

	public synchronized void savePersonSettingsResponse(PersonSettingsResponse response, Context context) {
		if (response != null) {
			getPref(context).write(getPrefsActiveName(), response.getJson().toString());
			// Emptying the cache makes the next read parse the JSON just written.
			activeResponse = null;
			long curTime = System.currentTimeMillis();
			this.setCurrentTimeMillisForUpdate(context, curTime);
		}
	}

	public void setCurrentTimeMillisForUpdate(Context context, long currentTimeMillis) {
		getPref(context).write(TIMESTAMP_LAST_PERSON_UPDATE, currentTimeMillis);
	}

	public int getMainEventId(Context context) {
		PersonSettingsResponse response = getPersonSettingsResponse(context);
		// Without settings the main event id is 0 and its name is empty.
		if (response != null) {
			return response.getMainEventId();
		}
		return 0;
	}

	public String getMainEventName(Context context) {
		PersonSettingsResponse response = getPersonSettingsResponse(context);
		if (response != null) {
			return response.getMainEventName();
		}
		return "";
	}

	public boolean isEasyLogin(Context context) {
		PersonSettingsResponse response = getPersonSettingsResponse(context);
		// When no settings are stored, easy login and easy event selection both default to true.
		if (response == null) {
			return true;
		} else {
			return response.isEasyLogin();
		}
	}

	public boolean isEasyEventSelection(Context context) {
		PersonSettingsResponse response = getPersonSettingsResponse(context);
		if (response == null) {
			return true;
		} else {
			return response.isEasyEventSelection();
		}
	}
	/**
	 * Writes an empty string and a zero timestamp, so the next read returns null.
	 */
	public synchronized void clear(Context context) {
		getPref(context).write(getPrefsActiveName(), "");
		activeResponse = null;
		setCurrentTimeMillisForUpdate(context, 0);
	}
}
