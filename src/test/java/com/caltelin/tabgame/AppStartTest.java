/*
 * Checks the two start paths from Splash through Player: a player without a stored token is sent
 * on to EasyLogin, while one with a stored token reaches the main menu once the event has loaded.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.caltelin.tabgame.preferences.SettingsPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app starts from Splash. */
public class AppStartTest extends AppTest {

	@Test
	public void newPlayerReachesEasyLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TabtourApp);
		SettingsPreference.setPrivacyPolicyKey();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Player player = next(splash, Player.class);
		EasyLogin login = next(player, EasyLogin.class);
		assertNotNull(login.findViewById(R.id.login_login));
	}

	@Test
	public void storedTokenReachesMainMenu() throws Exception {
		storeLoggedInPlayer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Player player = next(splash, Player.class);
		// The selected event arrives after Player starts, so the quest list button is checked only
		// once the event ID is 1.
		waitUntil("the selected event to load", () -> SettingsPreference.getSelectedEvent() == 1);
		assertEquals(View.VISIBLE, player.findViewById(R.id.buttonQuestList).getVisibility());
	}
}
