/*
 * Drives the app's account flows through Robolectric activities against the StandInServer that
 * AppTest starts for each test. Each test builds every screen itself from the intent the previous
 * screen recorded, using AppTest's next, returnTo and waitUntil, because Robolectric only records
 * started activities and does not launch them. The tests check the UI and also the requests the
 * server received, which lastRequest finds by path. The private helpers walk view trees to find
 * dialogs, their texts, inputs and buttons, and they always wait, because the app answers on
 * worker threads and through the main looper.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.caltelin.tabgame.system.Security;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** The account jobs, each from Splash against the stand-in server. */
public class AccountJobsTest extends AppTest {

	static {
		// Set when the class is loaded, so Robolectric's log output goes to standard out for the
		// tests of this class.
		System.setProperty("robolectric.logging", "stdout");
	}

	/**
	 * No step stores the privacy key before this test, so Splash has to ask for consent: declining
	 * closes it and starts nothing, accepting starts Player and stores the key, which the test
	 * expects to read back as 3.
	 */
	@Test
	public void firstStartAsksForPrivacyConsent() {
		Splash declined = Robolectric.buildActivity(Splash.class).setup().get();
		dialogButton(declined, "PRIVACY_FRAGMENT", DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("Splash to close", declined::isFinishing);
		assertNull(shadowOf(declined).getNextStartedActivity());

		// A second Splash is built after the decline, and its dialog has to appear again, which
		// shows that declining stored no consent.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		View ok = dialogButton(splash, "PRIVACY_FRAGMENT", DialogInterface.BUTTON_POSITIVE);
		// Checked before the click, so that Splash cannot have started anything while the dialog
		// is still open.
		assertNull("nothing starts before the consent", shadowOf(splash).getNextStartedActivity());
		ok.performClick();
		next(splash, Player.class);
		assertEquals(3, SettingsPreference.getPrivacyPolicyKey());
	}

	/**
	 * With no stored token, Player starts EasyLogin for a result. EasyLogin is built from that
	 * same intent so that its result can later be handed back to Player.
	 */
	@Test
	public void loginWithEmailAndPassword() {
		ActivityController<Player> player = startPlayer();
		ShadowActivity.IntentForResult loginIntent = waitForStartedForResult(player.get(), EasyLogin.class);
		EasyLogin login = Robolectric.buildActivity(EasyLogin.class, loginIntent.intent).setup().get();

		// A wrong password comes first: EasyLogin puts the server's message, login_failed, as the
		// error on the password field, and the player stays logged out.
		type(login, R.id.login_email, PLAYER_EMAIL);
		type(login, R.id.login_pw, "wrong");
		login.findViewById(R.id.login_login).performClick();
		TextView password = login.findViewById(R.id.login_pw);
		waitUntil("the server's error at the password", () -> password.getError() != null);
		assertEquals("login_failed", password.getError().toString());
		assertTrue(!SettingsPreference.isLoggedIn());

		// With the right password, EasyLogin finishes with RESULT_OK after storing the login
		// state, the player ID 1 and the person's e-mail, all as the server answered them.
		type(login, R.id.login_pw, PLAYER_PASSWORD);
		login.findViewById(R.id.login_login).performClick();
		waitUntil("EasyLogin to close", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SettingsPreference.isLoggedIn());
		assertEquals("1", SettingsPreference.getPlayerID());
		assertEquals(PLAYER_EMAIL, PersonPreference.getInstance().getPersonResponse(login).getEmail());

		// returnTo stops Player, delivers EasyLogin's result code and intent, and resumes Player;
		// only then is the home menu's profile entry expected to be visible.
		returnTo(player, loginIntent, login);
		assertEquals(View.VISIBLE, player.get().findViewById(R.id.homeMenuProfile).getVisibility());
	}


	/**
	 * The Player built by startPlayer is set aside here. The test checks that Events, built
	 * directly, also starts EasyLogin for a result.
	 */
	@Test
	public void loginAskedForByAnotherScreenOpensTheMainMenu() {
		startPlayer();
		ActivityController<Events> events = Robolectric.buildActivity(Events.class).setup();
		ShadowActivity.IntentForResult loginIntent = waitForStartedForResult(events.get(), EasyLogin.class);
		EasyLogin login = Robolectric.buildActivity(EasyLogin.class, loginIntent.intent).setup().get();
		type(login, R.id.login_email, PLAYER_EMAIL);
		type(login, R.id.login_pw, PLAYER_PASSWORD);
		login.findViewById(R.id.login_login).performClick();
		waitUntil("EasyLogin to close", login::isFinishing);

		// EasyLogin hands back no data; the screen that asked gives way to the main menu
		returnTo(events, loginIntent, login);
		// The login result goes back to Events, and Events then starts Player itself, which next
		// finds among Events' own started intents.
		next(events.get(), Player.class);
	}

	/**
	 * Runs two flows on one EasyLogin. The forgotten-password dialog sends the typed e-mail to
	 * appuser/requestpasswordreset. Then, with the password flagged at the server, a login with
	 * the right password opens the password-entry dialog instead of closing EasyLogin.
	 */
	@Test
	public void passwordUpdateWhenFlaggedAndForgottenPassword() throws Exception {
		EasyLogin login = easyLogin(startPlayer());
		login.findViewById(R.id.login_pw_forgotten).performClick();
		Dialog ask = showingDialog(login.getString(R.string.forgot_pw_text));
		// The first EditText of the dialog takes the e-mail, and android.R.id.button1 is the
		// positive button of the platform dialog.
		editTexts(ask).get(0).setText(PLAYER_EMAIL);
		ask.findViewById(android.R.id.button1).performClick();
		// Waiting for the answer dialog means the request has been answered before lastRequest
		// searches for it.
		showingDialog(login.getString(R.string.forgot_pw_answer));
		assertEquals(PLAYER_EMAIL, lastRequest("appuser/requestpasswordreset").params.get("email"));

		server.flagInvalidPassword(PLAYER_EMAIL);
		type(login, R.id.login_email, PLAYER_EMAIL);
		type(login, R.id.login_pw, PLAYER_PASSWORD);
		login.findViewById(R.id.login_login).performClick();
		Dialog update = showingDialog(login.getString(R.string.password_enter));
		// Every input of the update dialog gets the same value, so whatever fields the dialog has,
		// they agree.
		editTexts(update).forEach(input -> input.setText("newsecret"));
		update.findViewById(android.R.id.button1).performClick();
		waitUntil("EasyLogin to close", login::isFinishing);
		// The expected hash is recomputed the same way storeLoggedInPlayer hashes its login: SHA-1
		// of the new password followed directly by the e-mail, so "newsecret" plus PLAYER_EMAIL.
		assertEquals(Security.hash("newsecret" + PLAYER_EMAIL, "SHA-1"), lastRequest("appuser/updatepw").params.get("password"));
		assertTrue(SettingsPreference.isLoggedIn());
	}

	/**
	 * Playing without an account asks for a name, registers a test account under that name with
	 * is_test_account set to true, then logs in, after which the stored token equals the test
	 * token.
	 */
	@Test
	public void playWithoutAccount() {
		EasyLogin login = easyLogin(startPlayer());
		login.findViewById(R.id.login_without_login).performClick();
		Dialog name = showingDialog(login.getString(R.string.demo_question));
		editTexts(name).get(0).setText("Anna");
		name.findViewById(android.R.id.button1).performClick();
		waitUntil("EasyLogin to close", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		StandInServer.Request register = lastRequest("appuser/register");
		assertEquals("Anna", register.params.get("username"));
		assertEquals("true", register.params.get("is_test_account"));
		// The player typed no e-mail, so the login has to reuse the one the app itself sent with
		// the registration.
		assertEquals(register.params.get("email"), lastRequest("appuser/login").params.get("email"));
		assertTrue(SettingsPreference.isLoggedIn());
		assertEquals(SettingsPreference.getToken(), SettingsPreference.getTestToken());
	}

	/**
	 * EasyLogin is kept as a controller rather than a bare activity, so Register's result can be
	 * returned to it later.
	 */
	@Test
	public void registerNewAccount() {
		ActivityController<Player> player = startPlayer();
		ShadowActivity.IntentForResult loginRequest = waitForStartedForResult(player.get(), EasyLogin.class);
		ActivityController<EasyLogin> login = Robolectric.buildActivity(EasyLogin.class, loginRequest.intent).setup();
		login.get().findViewById(R.id.login_register).performClick();
		ShadowActivity.IntentForResult registerRequest = waitForStartedForResult(login.get(), Register.class);
		Register register = Robolectric.buildActivity(Register.class, registerRequest.intent).setup().get();

		// The terms link starts an activity whose data is the target_agb_link string, and the
		// privacy link starts PrivacyPolicy. Both check boxes are then ticked before the form is
		// submitted.
		register.findViewById(R.id.register_agb_view).performClick();
		assertEquals(register.getString(R.string.target_agb_link), shadowOf(register).getNextStartedActivity().getDataString());
		register.findViewById(R.id.register_privacy_view).performClick();
		assertEquals(PrivacyPolicy.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		register.findViewById(R.id.register_checkAGB).performClick();
		register.findViewById(R.id.register_checkPP).performClick();
		type(register, R.id.register_email, PLAYER_EMAIL);
		type(register, R.id.register_username, "Neu");
		type(register, R.id.register_pw, "pw1");
		type(register, R.id.register_pw_confirm, "pw1");
		// The first submit uses an e-mail the server already knows. Its email_exists message first
		// shows as a dialog, and once that is confirmed the same text becomes the error of the
		// e-mail field.
		register.findViewById(R.id.register_register).performClick();
		showingDialog("email_exists").findViewById(android.R.id.button1).performClick(); // the server's message, then the field
		TextView email = register.findViewById(R.id.register_email);
		waitUntil("the server's error at the e-mail", () -> email.getError() != null);
		assertEquals("email_exists", email.getError().toString());

		// A new address then registers. After the success dialog, Register finishes, and its
		// result, returned to EasyLogin, puts the new address into EasyLogin's e-mail field.
		type(register, R.id.register_email, "new@example.com");
		register.findViewById(R.id.register_register).performClick();
		showingDialog(register.getString(R.string.register_msg_ok)).findViewById(android.R.id.button1).performClick();
		waitUntil("Register to close", register::isFinishing);
		returnTo(login, registerRequest, register);
		assertEquals("new@example.com", ((TextView) login.get().findViewById(R.id.login_email)).getText().toString());
		// lastRequest returns the most recent register request, so this reads the second submit.
		assertEquals("Neu", lastRequest("appuser/register").params.get("username"));
	}

	/**
	 * A stored token takes Player straight to the main menu, whose profile entry opens Profile.
	 * The city field is awaited because the profile data arrives after the activity starts.
	 */
	@Test
	public void editProfile() throws Exception {
		storeLoggedInPlayer();
		ActivityController<Player> player = startPlayer();
		player.get().findViewById(R.id.homeMenuProfile).performClick();
		Profile profile = next(player.get(), Profile.class);
		TextView city = profile.findViewById(R.id.profile_city);
		waitUntil("the player's profile", () -> "Muenchen".contentEquals(city.getText()));
		assertEquals("Tester", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
		assertEquals("2.7.00", ((TextView) profile.findViewById(R.id.profile_app_version)).getText().toString());

		// Only the city is edited, yet the update still has to carry the unchanged first name and
		// the app version, so the whole profile is sent.
		city.setText("Augsburg");
		profile.findViewById(R.id.profile_save).performClick();
		showingDialog(profile.getString(R.string.profile_sent_ok));
		StandInServer.Request update = lastRequest("appuser/updateuser");
		assertEquals("Augsburg", update.params.get("city"));
		assertEquals("Toni", update.params.get("firstname"));
		assertEquals("2.7.00", update.params.get("appVersion"));
	}

	/**
	 * The en check has to run before the new Splash starts, because lastRequest returns the latest
	 * getplayer request and the restarted app sends a new one with de.
	 */
	@Test
	public void changeLanguage() throws Exception {
		storeLoggedInPlayer();
		ActivityController<Player> player = startPlayer();
		player.get().findViewById(R.id.homeMenuLanguage).performClick();
		// The click opens the language menu, and the German entry is then chosen by calling
		// onContextItemSelected with a RoboMenuItem that carries its id.
		player.get().onContextItemSelected(new RoboMenuItem(R.id.language_ger));
		assertTrue(player.get().isFinishing());
		assertEquals("en", lastRequest("appuser/getplayer").params.get("lang"));
		Splash splash = next(player.get(), Splash.class);
		next(splash, Player.class);
		assertEquals("de", lastRequest("appuser/getplayer").params.get("lang"));
		assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	/**
	 * SettingsPreference.setPrivacyPolicyKey() is called first so neither Splash stops at the
	 * consent dialog. A view intent with an account code logs in through appuser/qrlogin; a second
	 * Splash with a demo code asks for a name and registers a test account.
	 */
	@Test
	public void loginWithAccountQrAndDemoQr() {
		SettingsPreference.setPrivacyPolicyKey();
		// The account code is the path segment after /d/, and the server has to receive exactly
		// that segment as its qr parameter.
		String accountQr = "c3RhbmQtaW5fYXV0b0xvZ2luXzE=";
		Intent account = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:18080/d/" + accountQr + "/e/1"));
		Splash splash = Robolectric.buildActivity(Splash.class, account).setup().get();
		Player player = next(splash, Player.class);
		assertEquals(accountQr, lastRequest("appuser/qrlogin").params.get("qr"));
		assertEquals("1", SettingsPreference.getPlayerID());
		assertTrue(SettingsPreference.isLoggedIn());

		// The demo code is a fixed text encoded in Base64 without line breaks, and it is passed as
		// the whole URI of the view intent.
		String demoQr = android.util.Base64.encodeToString("stand-in_autoLogin".getBytes(), android.util.Base64.NO_WRAP);
		Splash demo = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(demoQr))).setup().get();
		Dialog name = showingDialog(demo.getString(R.string.demo_question));
		editTexts(name).get(0).setText("Demo");
		name.findViewById(android.R.id.button1).performClick();
		next(demo, Player.class);
		assertEquals("Demo", lastRequest("appuser/register").params.get("username"));
		assertEquals(SettingsPreference.getToken(), SettingsPreference.getTestToken());
	}

	// ---------------------------------------------------------------- helpers

	/** Builds the EasyLogin that Player starts for a result. */
	private static EasyLogin easyLogin(ActivityController<Player> player) {
		// Taking the intent from the started-for-result list passes Player's intent, extras
		// included, on to EasyLogin.
		ShadowActivity.IntentForResult request = waitForStartedForResult(player.get(), EasyLogin.class);
		return Robolectric.buildActivity(EasyLogin.class, request.intent).setup().get();
	}

	/**
	 * Searches the recorded requests from newest to oldest, so when a path was requested several
	 * times, the latest request wins. The path must match exactly, and a missing path fails with
	 * the full list of received requests.
	 */
	private StandInServer.Request lastRequest(String path) {
		List<StandInServer.Request> requests = server.receivedRequests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).path.equals(path)) {
				return requests.get(i);
			}
		}
		throw new AssertionError("no request " + path + " in " + requests);
	}

	/** Waits for a showing dialog with the text and answers it. */
	private static Dialog showingDialog(String text) {
		// A one-element array lets the lambda hand out the dialog. If several shown dialogs match,
		// the last one in the shown list is kept.
		Dialog[] found = new Dialog[1];
		waitUntil("a dialog showing " + text, () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// contains is checked against the list of whole texts, so the given text must
				// equal one TextView's entire text, not just a part of it.
				if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Collects depth-first, each parent before its children. EditText and Button extend TextView,
	 * so their texts count as well.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static List<EditText> editTexts(Dialog dialog) {
		List<EditText> found = new ArrayList<>();
		collectEditTexts(dialog.getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * Depth-first order decides which input get(0) returns in the tests: it is the first EditText
	 * met in the tree.
	 */
	private static void collectEditTexts(View view, List<EditText> found) {
		if (view instanceof EditText) {
			found.add((EditText) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectEditTexts(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Starts the app from Splash with the privacy policy accepted; answers Player's controller. */
	private ActivityController<Player> startPlayer() {
		// The stored consent lets Splash go on without the privacy dialog.
		SettingsPreference.setPrivacyPolicyKey();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent[] started = new Intent[1];
		// The intent is kept inside the condition because getNextStartedActivity removes it from
		// the list, so it could not be read again afterwards.
		waitUntil("Player to be started", () -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(Player.class.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(Player.class, started[0]).setup();
	}

	/**
	 * Each poll takes one started-for-result intent off the activity. Intents for other classes
	 * are dropped, and the first match ends the wait.
	 */
	private static ShadowActivity.IntentForResult waitForStartedForResult(Activity from, Class<? extends Activity> expected) {
		ShadowActivity.IntentForResult[] holder = new ShadowActivity.IntentForResult[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> {
			ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
			if (started != null && expected.getName().equals(started.intent.getComponent().getClassName())) {
				holder[0] = started;
			}
			return holder[0] != null;
		});
		return holder[0];
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for the dialog fragment with the tag and answers its button. */
	private static View dialogButton(androidx.fragment.app.FragmentActivity activity, String tag, int which) {
		// The fragment is looked up again after the wait because the lambda's local is not visible
		// here. The showing dialog has to be an android.app.AlertDialog, whose getButton finds its
		// buttons once it has been shown.
		waitUntil(tag + " to show", () -> {
			DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getDialog() != null && f.getDialog().isShowing();
		});
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return ((AlertDialog) f.getDialog()).getButton(which);
	}
}
