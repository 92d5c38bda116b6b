/*
 * Gives static access to app-wide settings kept in the "person-settings" preference file. These
 * include the selected event and language, login and test tokens, player id, check-in radii,
 * timestamps, download flags and counters. All reads and writes go through one PreferenceStorage,
 * which is created on first use and kept for the process. The class also coordinates other
 * preference stores: offlineDataDownloadCorrect checks their cached data, and the two clear
 * methods reset event-based or user-based data across several stores and managers.
 */
package com.caltelin.tabgame.preferences;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorvario.client.RequestClient;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.websockets.WebSocketMaster;

public class SettingsPreference {
  private static final String LOG_TAG = SettingsPreference.class.getSimpleName();
  private static final String SETTING_PREFS = "person-settings";
  private static final String SELECTEDEVENTID = "eventID";
  private static final String SELECTEDLANGUAGE = "selected-language";
  private static final String LOGIN_TOKEN = "loginToken";
  private static final String TEST_TOKEN = "testToken";
  private static final String TEST_NAME = "testName";
  private static final String LOGGEDINPLAYER = "playerID";
  private static final String MAX_CHECKIN_RADIUS = "maxCheckinRadius";
  private static final String MAX_AUTO_CHECKIN_RADIUS = "maxAutoCheckinRadius";
  private static final String LAST_LOGOUT = "lastLogout";
  private static final String LAST_MESSAGE = "lastMessage";
  private static final String EVENT_TOKEN = "EVENT_TOKEN";
  private static final String BASEURL = "baseUrl";
  public static final String FILES_BRANDING_ZIP = "branding_zip";
  public static final String FILES_OFFLINE_DATA_ZIP = "offline_data_zip";
  private static final String FILES_SUCCESSFULLY_DOWNLOADED = "file_download_Successfully";
  /**
   * This storage is shared, and once it is set, later context arguments are ignored.
   */
  private static PreferenceStorage pref;
  private static final String APP_CRASHED = "appcrashed";
  private static final String LAST_ACTION_ONCREATE_TIME = "lastactiononcreatetime";
  private static final String CHAT_OPERATOR_TOKEN = "chatOperatorToken";
  private static final String PRIVACY_POLICY_KEY          = "PRIVACY_POLICY_KEY";
  private static final String LAUNCH_COUNT                = "LAUNCH_COUNT";


  private static PreferenceStorage getPref() {
    return getPref(null);
  }
  /**
   * The context is used only on the first call. If no context can be found, the method logs, waits
   * 100 ms and tries once more. A null context on the retry still works, because PreferenceStorage
   * then falls back to the application context.
   */
  private static PreferenceStorage getPref(Context ctx) {

    if (pref == null) {
      try {
        Context c = getValidContext(ctx);
        
        if (c == null) {
          throw new IllegalStateException();
        }
        pref = new PreferenceStorage(c, SETTING_PREFS);
      } catch (IllegalStateException e) {
        Log.i(LOG_TAG, "Retry after 100 ms", e);
        
        try {
        	Thread.sleep(100);
        } catch (InterruptedException ie) {
        	Log.e(LOG_TAG, "", ie);
        }
        
        pref = new PreferenceStorage(getValidContext(ctx), SETTING_PREFS);
      }
    }
    return pref;
  }
  
  /**
   * Tries, in order, the given context, the current activity and the application context.
   */
  private static Context getValidContext(Context context) {
	  Context ctx = context;
	  if (ctx == null) {
		  ctx = TabtourApp.getCurrentActivity();
	  }
	  if (ctx == null) {
		  ctx = TabtourApp.getAppContext();
	  }
	  
	  return ctx;
  }

  public static Integer getSelectedEvent() {
    int eventID = getPref().readValue(SELECTEDEVENTID, 0);
    // Zero means no event is stored, including after clearEventBasedData stores 0, so the main
    // event id from the person settings is used instead.
    if (eventID == 0) {
      eventID = PersonSettingsPreference.getInstance().getMainEventId(DorvarioCoreApplication.getCurrentActivity());
    }

    return eventID;
  }

  public static void storeSelectedEventID(Integer eventID) {
    getPref().write(SELECTEDEVENTID, eventID.intValue());
  }

  public static String getSelectedLanguage() {
    return getSelectedLanguage(null);
  }
  
  public static String getSelectedLanguage(Context ctx) {
	  return getPref(ctx).readValue(SELECTEDLANGUAGE, "");
  }
  
  public static void storeSelectedLanguage(String language) {
	  storeSelectedLanguage(null, language);
  }
  
  public static void storeSelectedLanguage(Context ctx, String language) {
    getPref(ctx).write(SELECTEDLANGUAGE, language);
  }

  

  /**
   * Only a stored language whose code begins with "iw" counts as right-to-left; an empty or
   * missing selection does not.
   */
  public static boolean isRTLLanguage(Context ctx) {
    return getSelectedLanguage(ctx).startsWith("iw");
  }
  
  /**
   * Falls back to the test token when no login token is stored, so a test session also yields a
   * token here. If both are missing, the result is "".
   */
  public static String getToken() {
	  
    String loginToken = getPref().readValue(LOGIN_TOKEN, "");
    String testToken = getPref().readValue(TEST_TOKEN, "");
    
    if (loginToken.isEmpty()) {
      return testToken;
    }
    
    return loginToken;
  }
  
  public static void deleteToken() {
	  getPref().remove(LOGIN_TOKEN);  
  }

	public static void storeToken(String token) {
	  getPref().write(LOGIN_TOKEN, token);
	}
	
	/**
	 * Unlike getToken, a missing test token yields null here.
	 */
	public static String getTestToken() {
		return getPref().readValue(TEST_TOKEN, null);
	}
	
	/**
	 * Example: with login "" and test "" stored, isLoggedIn is false and this returns the stored
	 * "" test token; with nothing stored at all it returns null.
	 */
	public static String getCurrentToken() {
		return (isLoggedIn() ? getToken() : getTestToken());
	}
	public static String getTestName() {
		return getPref().readValue(TEST_NAME, null);
	}
	
	public static void deleteTestToken() {
		getPref().remove(TEST_TOKEN);
	}
	
	public static void deleteTestName() {
		getPref().remove(TEST_NAME);
	}
	
	public static void storeTestToken(String test_token) {
		getPref().write(TEST_TOKEN, test_token);
	}
	
	public static void storeTestName(String test_name) {
		getPref().write(TEST_NAME, test_name);
	}
	
	public static String getPlayerID() {
		return getPref().readValue(LOGGEDINPLAYER, "");
	}

	public static void storePlayerID(String logginPlayer) {
	  getPref().write(LOGGEDINPLAYER, logginPlayer);
	}
	
	public static void storeEventToken(String eventToken) {
		getPref().write(EVENT_TOKEN, eventToken);
	}
	
	public static String getEventToken() {
		return getPref().readValue(EVENT_TOKEN, "");	
	}
	
	/**
	 * Returns 80.0f until a radius has been stored; the auto check-in radius below defaults to
	 * 50.0f.
	 */
	public static float getMaxCheckinRadius() {
		return getPref().readValue(MAX_CHECKIN_RADIUS, 80.0f);		
	}
	
	public static void storeMaxCheckinRadius(float radius) {
		getPref().write(MAX_CHECKIN_RADIUS, radius);		
	}
	
	public static float getMaxAutoCheckinRadius() {
		return getPref().readValue(MAX_AUTO_CHECKIN_RADIUS, 50.0f);		
	}
	
	public static void storeMaxAutoCheckinRadius(float radius) {
		getPref().write(MAX_AUTO_CHECKIN_RADIUS, radius);		
	}
	
	/**
	 * This time is stored under the lastLogout key, and 0 means no time has been stored.
	 */
	public static long getLastOpcallTime() {
		return getPref().readValue(LAST_LOGOUT, 0l);
	}
	
	public static void storeLastOpcallTime(long lastLogout) {
		getPref().write(LAST_LOGOUT, lastLogout);		
	}
	
	public static long getLastMessageTime() {
		return getPref().readValue(LAST_MESSAGE, 0l);
	}
	
	public static void storeLastMessageTime(long lastMessage) {
		getPref().write(LAST_MESSAGE, lastMessage);	
	}
	
	public static String getBaseUrl() {
		return getPref().readValue(BASEURL, "");		
	}

	/**
	 * Stores the base url.
	 */
	public static void setBaseUrl(String baseUrl) {
	  getPref().write(BASEURL, baseUrl);		
	}
	
	/**
	 * Each download target gets its own flag key; for example, storage_key "branding_zip" is
	 * stored as "file_download_Successfully_branding_zip".
	 */
	public static void setFilesDownloadCorrect(final String storage_key, boolean downloadedZipSuccessfully) {
		getPref().write(FILES_SUCCESSFULLY_DOWNLOADED + "_" + storage_key, downloadedZipSuccessfully);
	}
	
	public static boolean filesDownloadCorrect(final String storage_key) {
		return getPref().readValue(FILES_SUCCESSFULLY_DOWNLOADED + "_" + storage_key, false);		
	}
	
	/**
	 * True only when both the branding archive and the offline data archive are flagged as
	 * downloaded.
	 */
	public static boolean filesDownloadCorrect() {
		return filesDownloadCorrect(FILES_BRANDING_ZIP) && filesDownloadCorrect(FILES_OFFLINE_DATA_ZIP);		
	}
	
	/**
	 * There are three cases. Without offline mode, only the branding archive must be flagged. With
	 * automatic offline download, both archives must be flagged and, for a logged-in user, player
	 * info and person data must already be cached. Offline mode without automatic download always
	 * passes.
	 */
	public static boolean offlineDataDownloadCorrect(Activity context) {
		
		 if (!EventPreference.getInstance().isOfflineModeAvailable(context)) {
			 return filesDownloadCorrect(FILES_BRANDING_ZIP);
		 } else if (EventPreference.getInstance().isDownloadingOfflineDataAutomatically(context)) {
			 
			 if (filesDownloadCorrect() == false ) {
				 return false;
			 }
			 
			 if (isLoggedIn()) { 
				 if (PlayerInfoPreference.getInstance().getProfileResponse(context) == null) {
					 return false;
				 }
				 if (PersonPreference.getInstance().getPersonResponse(context) == null) {
					 return false;
				 }
			 }
			 

		 }
		 return true;
	}
	
	
	/**
	 * Clears the socket mapping, the persisted socket queue, the event data, the selected event,
	 * the beacon manager, the player info, the quest list and the request queue. Resetting the
	 * event to 0 makes getSelectedEvent fall back to the main event.
	 */
	public static void clearEventBasedData(Context ctx) {
		WebSocketMaster.getInstance().clearMapping();
  		WSClientQueuePreference.getInstance().clear(ctx);
  		EventPreference.getInstance().clear(ctx);
  		storeSelectedEventID(0);
  		IBeaconManager.getInstance(ctx).clear();
  		PlayerInfoPreference.getInstance().clear(ctx);
  		QuestListPreference.INSTANCE.clear();
  		RequestClient.INSTANCE.clearQueue();
	}

    /**
     * Only the login token is removed; a stored test token survives, so isLoggedIn can stay true
     * afterwards.
     */
    public static void clearUserBasedData(Context ctx) {
        PlayerInfoPreference.getInstance().clear(ctx);
        PersonPreference.getInstance().clear(ctx);
        deleteToken();
    }

  /**
   * Deletes the directory formed by appending Constants.PATH_DEFAULT_PIC to the private storage
   * directory.
   */
  public static void clearPrivateDirectory() {
    String directory = UtilStorage.getPrivateDir() + Constants.PATH_DEFAULT_PIC;
    UtilStorage.deleteDirectory(directory);
  }
	
	/**
	 * True when either a login token or a test token is non-empty, since getToken falls back to
	 * the test token.
	 */
	public static boolean isLoggedIn() {
		return (getToken() != null && getToken().length() > 0);
	}
	
	public static boolean getAppCrashed() {
		return getPref().readValue(APP_CRASHED, false);
	}
	
	public static void setAppCrashed(boolean appCrashed) {
		getPref().write(APP_CRASHED, appCrashed);
	}

    public static long getLastOnCreateActionTime() {
        return getPref().readValue(LAST_ACTION_ONCREATE_TIME, 0l);
    }
    
    public static void setLastOnCreateActionTime(long last_action_time) {
        getPref().write(LAST_ACTION_ONCREATE_TIME, last_action_time);
    }

    public static void storeOperatorChatToken(String operatorToken) {
        getPref().write(CHAT_OPERATOR_TOKEN, operatorToken);
    }

    public static String getOperatorChatToken() {
        return getPref().readValue(CHAT_OPERATOR_TOKEN, "");
    }

    public static void setPrivacyPolicyKey() {
        // stores privacy key version 3
        getPref().write(PRIVACY_POLICY_KEY, 3);
    }

    public static int getPrivacyPolicyKey() {
        // 0 means no key has been stored; setPrivacyPolicyKey only ever writes 3.
        return getPref().readValue(PRIVACY_POLICY_KEY, 0);
    }

    public static void setLaunchCount(int LaunchCount) {
        getPref().write(LAUNCH_COUNT, LaunchCount);
    }

    /**
     * Defaults to 0 until setLaunchCount stores a value; the count is written as given and is not
     * incremented here.
     */
    public static int getLaunchCount() { return getPref().readValue(LAUNCH_COUNT, 0); }
}
