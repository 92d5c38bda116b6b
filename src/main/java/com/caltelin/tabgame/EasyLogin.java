/*
 * Runs the login screen. It can log in with entered credentials, register, reset a password, or
 * continue anonymously. On resume it shows the logged-in username or hides the home header, wires
 * the click listeners, and hides the anonymous and register options when resource flags say so. A
 * successful login, an anonymous registration, or a forced password update all end in
 * afterLoginSuccess, which returns RESULT_OK to the caller and closes the screen. Registration
 * runs as a sub-activity whose returned email is put into the email field.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvario.core.callbacks.CallbackAny;
import com.caltelin.tabgame.activities.HomeBackgroundActivity;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.viewadapter.LoginViewAdapter;

public class EasyLogin extends HomeBackgroundActivity implements View.OnClickListener {

    /**
     * Tags the Register launch so onActivityResult handles only that result.
     */
    private static final int REQUEST_CODE_REGISTER = 3000;

    private static final String LOG_TAG = "EasyLogin";

    private TextView loginUserAuth;
    private View loginBtn;
    private View loginRegister;
    private View loginPwForgotten;
    private View loginWithoutLogin;

    /**
     * Created with the activity when it is constructed; doLogin passes it to LoginUtil, and
     * checkPasswordValidation reads the entered email through pullParams.
     */
    private final LoginViewAdapter viewAdapter = new LoginViewAdapter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_login);

        loginBtn = findViewById(R.id.login_login);
        loginWithoutLogin = findViewById(R.id.login_without_login);
        loginRegister = findViewById(R.id.login_register);
        loginPwForgotten = findViewById(R.id.login_pw_forgotten);
        loginUserAuth = (TextView) findViewById(R.id.login_user_auth);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SettingsPreference.isLoggedIn()) {

            PersonResponse person =
                PersonPreference.getInstance().getPersonResponse(this);

            // The saved person may be missing even though logged in; the label then keeps its
            // layout text.
            if (person != null) {
                String username = getString(R.string.login_logged_in_as) + person.getUsername();
                loginUserAuth.setText(username);
            }
        } else {
            View header = findViewById(R.id.header_home);
            if (header != null) {
                header.setVisibility(View.GONE);
            }
        }

        loginBtn.setOnClickListener(this);
        loginWithoutLogin.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginPwForgotten.setOnClickListener(this);

        // These flags are read on every resume, so a build can remove the two options without code
        // changes.
        if (getResources().getBoolean(R.bool.hideAnonymousLogin)) {
            loginWithoutLogin.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.hideRegister)) {
            loginRegister.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Listeners are attached only while resumed, matching the setup in onResume.
        loginBtn.setOnClickListener(null);
        loginWithoutLogin.setOnClickListener(null);
        loginRegister.setOnClickListener(null);
        loginPwForgotten.setOnClickListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK && data != null) {
                // Register must return the email under "KEY_RESULT_EMAIL"; a missing extra or
                // field leaves the input unchanged.
                String email = data.getStringExtra("KEY_RESULT_EMAIL");
                EditText loginEmail = (EditText) findViewById(R.id.login_email);
                if (email != null && loginEmail != null) {
                    loginEmail.setText(email);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Util.singleButtonVibration(v.getContext());
        if (v.getId() == R.id.login_register){
            Intent adduser = new Intent(EasyLogin.this, Register.class);
            startActivityForResult(adduser, REQUEST_CODE_REGISTER);
        }
        else if (v.getId() == R.id.login_pw_forgotten){
            LoginUtil.Companion.doPasswordReset(this);
        }
        else if(v.getId() == R.id.login_without_login){
           LoginUtil.Companion.showRegisterAnonymousPlayerDialog(this,  new CallbackAny<Boolean>() {
                @Override
                public void call(Boolean success) {
                    // Guards against a null Boolean, so only an explicit true counts as success.
                    if (success != null && success) {
                        afterLoginSuccess();
                    }
                }
            });
        }
        else if (v.getId() == R.id.login_login) {
            doLogin();
        }
    }

    private void doLogin() {
        // LoginUtil calls checkPasswordValidation with the server response.
        LoginUtil.Companion.doLogin(this, viewAdapter, response -> checkPasswordValidation(response), null);
    }

    private void checkPasswordValidation(PersonResponse personResponse) {

        // Reads the email from the view adapter when the callback runs, not when the button was
        // pressed.
        String email = (String) viewAdapter.pullParams().get("email");

        // If the server flags the password as invalid, the user must set a new one before
        // continuing. The new token is saved before the screen closes. Otherwise, including when
        // the email or response is null, the login finishes at once.
        if (email != null && personResponse != null && personResponse.getInvalidPassword()) {
            LoginUtil.Companion.doPasswordUpdate(this, email, (person -> {
                SettingsPreference.storeToken(person.getToken());
                afterLoginSuccess();
            } ), "");
        } else {
            afterLoginSuccess();
        }
    }

    private void afterLoginSuccess() {
        // Any success path ends here, returning RESULT_OK without data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getActivityTitle() {
        // Returns null so no title is given for this screen.
        return null;
    }

    @Override
    protected boolean askUserAboutExit() {
        // Returns false to the base class's askUserAboutExit hook.
        return false;
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        // Hides the default branding footer here, as ChatEditRoom does.
        return View.GONE;
    }
}
