/*
 * Caches the player info response as JSON text in preference storage under one key, and keeps the
 * parsed object in memory. getProfileResponse returns the in-memory copy, or parses the stored
 * text the first time it is needed. savePlayerinfoResponse and clear rewrite the stored text and
 * drop the in-memory copy, so the next read parses the text again. Both also stamp the update
 * time, the current time on save and zero on clear, and isProfilToRefresh checks that stamp.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.PlayerInfoResponse;

public class PlayerInfoPreference extends AbstractPreferences{

	private static PlayerInfoPreference instance;
	private static final String PREFS_NAME = "playerinfo";
	private static final String ACTIVE_PREFS_NAME = "activePlayerinfo";
	private static final String TIMESTAMP_LAST_PROFIL_UPDATE = "timestamp_last_playerinfo_update";
	
	private PlayerInfoResponse activeResponse;
	
	public static PlayerInfoPreference getInstance() {
		
		if (instance == null) {
			instance = new PlayerInfoPreference();
		}
		
		return instance;
	}
	
	private synchronized PlayerInfoResponse initProfileResponse(Context ctx) {
		
		final PreferenceStorage pref = getPref(ctx);
		final String jsonAsString = pref.readValue(getPrefsActiveName(), null);

		// Empty text is what clear writes, so a cleared store reads as having no response and
		// nothing is cached.
		if (jsonAsString == null || jsonAsString.isEmpty()) {
			return null;
		}
		
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(jsonAsString).getAsJsonObject();
		activeResponse = new PlayerInfoResponse(json);
		
		return activeResponse;
	}
	
	public synchronized PlayerInfoResponse getProfileResponse(Context ctx) {
		
		if (activeResponse != null) {
			return activeResponse;
		}
		return initProfileResponse(ctx);
		
	}
	public synchronized void savePlayerinfoResponse(PlayerInfoResponse response, Context ctx) {
	
		if (response != null) {
			getPref(ctx).write(getPrefsActiveName(), response.getJson().toString());
			// Dropping the cached object makes the next getProfileResponse parse the JSON that was
			// just written.
			activeResponse = null;
			setCurrentTimeMillisForUpdate(ctx, System.currentTimeMillis());
		}

	}

	@Override
	public String getPrefsName() {
		return PREFS_NAME;
	}

	public boolean isProfilToRefresh(Context ctx) {
		return isToRefresh(ctx, TIMESTAMP_LAST_PROFIL_UPDATE);
	}
	
	public void setCurrentTimeMillisForUpdate(Context ctx, long current) {
		getPref(ctx).write(TIMESTAMP_LAST_PROFIL_UPDATE, current);
	}
	
	public synchronized void clear(Context ctx) {
		getPref(ctx).write(getPrefsActiveName(), "");
		activeResponse = null;
		setCurrentTimeMillisForUpdate(ctx, 0);
	}

	@Override
	public String getPrefsActiveName() {
		return ACTIVE_PREFS_NAME;
	}
}
