/*
 * Application object that sets up shared state at startup: app identifier, version, game type and
 * UI language, then the local object database, an offline queue handler for requests and the SDK.
 * The static box getters reach the database through the application context, so they work only
 * after onCreate has run initDB. On termination it stops DorvarioService, and on going to
 * background it sends an online message with both flags false over the web socket.
 */
package com.caltelin.tabgame;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.dorvario.client.RequestClient;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.LocaleHelper;
import com.dorvario.core.utils.UtilCore;
import com.dorvario.ixtanix.UtilsIxtanix;
import com.caltelin.tabgame.client.OfflineQueueHandler;
import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.model.Group;
import com.caltelin.tabgame.model.GroupAction;
import com.caltelin.tabgame.model.MyObjectBox;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.Locale;

public class TabtourApp extends DorvarioCoreApplication {

	private static final String LOG_TAG = "TabtourApp";
	private String serverUrl = "";
	private BoxStore boxStore;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// load on devices without native multidex support.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		setAppIdentifier(getString(R.string.target_app_identifier));
		setAppVersion(UtilCore.getAppVersion(this));
		setAppGametype(1);
		// Stores the result in the inherited language field; an empty string means the app sets no
		// language of its own.
		language = setLanguage(this);

		// Must run before anything calls the static box getters.
		initDB();
		initJodaTime();

		RequestClient.INSTANCE.setQueueHandler(new OfflineQueueHandler());

		UtilsIxtanix.INSTANCE.startSDK(this);
	}

	@Override
	public void onTerminate() {
		Intent stopServiceIntent = new Intent(this, DorvarioService.class);
		stopService(stopServiceIntent);
		super.onTerminate();
	}

	@Override
	protected void appWentBackground() {
		super.appWentBackground();
		WebSocketMaster.getInstance().sendOnlineMessage(false, false);
	}

	/**
	 * A stored selection wins, otherwise the device locale is used; the value is kept if it starts
	 * with a supported code, else "en" is used. Example: "pt" matches nothing, becomes "en" and is
	 * saved; "de" stays and nothing is written.
	 */
	private String setLanguage(Context context) {
		String newLanguage = "";
		Resources resources = context.getResources();

		boolean useOsLanguage = resources.getBoolean(R.bool.use_language);
		// With use_language false the method returns an empty string and leaves the stored
		// preference untouched.
		if (!useOsLanguage)
			return newLanguage;

		String selectedLanguage = SettingsPreference.getSelectedLanguage(context);
		String appLanguage = selectedLanguage;
		if (appLanguage.isEmpty()) {
			Locale currLocale = LocaleHelper.INSTANCE.getLocale(context);
			appLanguage = currLocale.getLanguage();
		}

		// language supported by the app
		ArrayList<String> supportedLanguages = new ArrayList<String>();
		supportedLanguages.add("en"); // English
		supportedLanguages.add("de"); // German
		supportedLanguages.add("cs"); // Czech
		supportedLanguages.add("da"); // Danish
		supportedLanguages.add("nl"); // Dutch
		supportedLanguages.add("es"); // Spanish
		supportedLanguages.add("fr"); // French
		supportedLanguages.add("it"); // Italian
		supportedLanguages.add("hu"); // Hungarian
		supportedLanguages.add("sv"); // Swedish
		supportedLanguages.add("fi"); // Finnish
		supportedLanguages.add("iw"); // Hebrew

		boolean langSupported = false;
		for (String language : supportedLanguages) {
			// Prefix match, so a value such as "en_US" is kept in its full form.
			if (appLanguage.startsWith(language)) {
				newLanguage = appLanguage;
				langSupported = true;
				break;
			}
		}
		if (!langSupported) {
			newLanguage = "en";
			Log.i(LOG_TAG, "current language [" + selectedLanguage +
						   "] is not supported, updating to english");
		}

		if (!selectedLanguage.equals(newLanguage)) {
			SettingsPreference.storeSelectedLanguage(context, newLanguage);
		}

		return newLanguage;
	}


	public String getServerUrl() {
		// Built once from the resource and cached with a trailing slash, e.g. "host/api" becomes
		// "host/api/".
		if (serverUrl == null || serverUrl.isEmpty()) {
			String url = getString(R.string.target_server_url);
			// Add / at the end
			serverUrl = url + "/";
		}
		return serverUrl;
	}



	private void initDB() {
		// The store name is LOG_TAG, so renaming that constant opens a different database.
		boxStore = MyObjectBox.builder().androidContext(this).name(LOG_TAG).build();
	}

	private static BoxStore getBoxStore() {
		return ((TabtourApp) getAppContext()).getDorvarioBoxStore();
	}

	public static Box<WaypointDB> getWaypointBox() {
		return getBoxStore().boxFor(WaypointDB.class);
	}

	public static Box<QuestDB> getQuestBox() {
		return getBoxStore().boxFor(QuestDB.class);
	}

	public static Box<Group> getGroupBox() {
		return getBoxStore().boxFor(Group.class);
	}

	public static Box<GroupAction> getGroupActionBox() {
		return getBoxStore().boxFor(GroupAction.class);
	}

	private BoxStore getDorvarioBoxStore() {
		return boxStore;
	}

}
