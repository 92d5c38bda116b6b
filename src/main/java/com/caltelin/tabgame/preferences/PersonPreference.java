/*
 * Keeps the signed-in person's response as JSON in preferences, with a lazily parsed
 * PersonResponse cached on one shared instance. getPersonResponse returns the cache or parses the
 * stored string. savePersonResponse writes new JSON, records the save time and empties the cache
 * so the next read reparses. clear stores an empty string, which the reader treats the same as
 * nothing saved.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.PersonResponse;

public class PersonPreference extends AbstractPreferences {
	private static final String LOG_TAG = "PersonPreference";
	
	private static String PREFS_NAME = "person";
	private static String ACTIVE_PREFS_NAME = "activePerson";
	private static final String TIMESTAMP_LAST_PERSON_UPDATE = "timestamp_last_person_update";
	private static PersonPreference instance; 
	private PersonResponse activeResponse;
	
	public static PersonPreference getInstance() {
		if(instance == null) {
			instance = new PersonPreference();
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
	
	private synchronized PersonResponse initPersonResponse(Context context) {
		String strJson = getPref(context).readValue( getPrefsActiveName(), null);
		// An empty string counts as absent because clear writes one instead of removing the key.
		if(strJson == null || strJson.length() == 0) {
			return null;
		}
		JsonParser jp = new JsonParser();
		JsonObject json = jp.parse(strJson).getAsJsonObject();
		activeResponse = new PersonResponse(json);
		return activeResponse;
	}

	public synchronized PersonResponse getPersonResponse(Context context) {
		if(activeResponse != null) {
			return activeResponse;
		}
		return initPersonResponse(context);
	}

	public synchronized void savePersonResponse(PersonResponse personResponse,
			Context context) {
		if(personResponse != null) {
			personResponse.getJson();
			getPref(context).write(getPrefsActiveName(), personResponse.getJson().toString());
			activeResponse = null;
			long curTime =System.currentTimeMillis();
			setCurrentTimeMillisForUpdate(context, curTime);
		}
		
	}
	
	private void setCurrentTimeMillisForUpdate(Context context,
			long currentTimeMillis) {
		getPref(context).write(TIMESTAMP_LAST_PERSON_UPDATE,
				currentTimeMillis);
	}

	public synchronized void clear(Context context) {
		getPref(context).write(getPrefsActiveName(), "");
		activeResponse = null;
		setCurrentTimeMillisForUpdate(context, 0);
	}

	public boolean isGoogleTestAccount(Context context) {
		// True only when the stored email exactly matches one fixed address (case-sensitive); a
		// missing person or email gives false.
		PersonResponse personResponse = getPersonResponse(context);
		if(personResponse == null) {
			return false;
		}else if(personResponse.getEmail() == null) {
			return false;
		} else if(personResponse.getEmail().equals("googletest@tester.example")) {
			return true;
		} else {
			return false;
		}
	}
}
