/*
 * Registers a new user from a form held by RegisterViewAdapter. Tapping register checks the terms
 * switch, then the privacy switch, then the email format, and stops at the first failure with an
 * alert. RegisterController then performs the request. On success the activity finishes with
 * RESULT_OK and the email under KEY_RESULT_EMAIL; error responses are handed back to the view
 * adapter for display. Click listeners exist only between onResume and onPause.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.usercontroller.RegisterController;
import com.caltelin.tabgame.viewadapter.RegisterViewAdapter;

public class Register extends DefaultBackgroundActivity implements View.OnClickListener {

  // Static Strings
  public static final String KEY_RESULT_EMAIL = "KEY_RESULT_EMAIL";

  // Log Tag
  private static final String LOG_TAG = "Register";

  // view
  private View agbView;
  private SwitchCompat agbSwitch;
  private View privacyView;
  private SwitchCompat ppSwitch;
  private Button registerButton;

  /**
   * Owns the form fields and error display. It is created in onCreate because onResume and
   * doRegister depend on it.
   */
  private RegisterViewAdapter viewAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register);
    viewAdapter = new RegisterViewAdapter(this);

    // Get Views
    agbView = findViewById(R.id.register_agb_view);
    agbSwitch = findViewById(R.id.register_checkAGB);
    privacyView = findViewById(R.id.register_privacy_view);
    ppSwitch = findViewById(R.id.register_checkPP);

    registerButton = findViewById(R.id.register_register);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Validate Home Button visibility
    validateHomeButton();
    agbView.setOnClickListener(this);
    privacyView.setOnClickListener(this);
    registerButton.setOnClickListener(this);

    // The member number field is only ever made visible here. When the resource flag is false it
    // keeps whatever visibility the layout gives it.
    if (getResources().getBoolean(R.bool.useMemberNumber)) {
      viewAdapter.getMemberNumberView().setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // remove listeners
    agbView.setOnClickListener(null);
    privacyView.setOnClickListener(null);
    registerButton.setOnClickListener(null);
  }

  @Override
  public void onClick(View view) {
    Util.singleButtonVibration(view.getContext());
    if (view.getId() == R.id.register_agb_view) {
      // Opens the terms link, taken from a string resource, in whichever app handles ACTION_VIEW
      // for that URI.
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAgbLink()));
      startActivity(browserIntent);
    } else if (view.getId() == R.id.register_privacy_view) {
      startActivity(new Intent(this, PrivacyPolicy.class));
    } else if (view.getId() == R.id.register_register) {
      doRegister();
    }
  }

  // Helpers

  private String getAgbLink() {
    return getString(R.string.target_agb_link);
  }

  /**
   * Method to control the appearance of the home button
   * visible if the user is logged in
   * invisible in the case that the user is not logged in
   */
  private void validateHomeButton() {
    if (SettingsPreference.isLoggedIn()) {
      //show home button
      findViewById(R.id.header_home).setVisibility(View.VISIBLE);
    } else {
      //hide home button
      findViewById(R.id.header_home).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * The checks run in a fixed order and each returns early, so the user sees only one problem per
   * tap. For example, an email such as "name@" fails the EMAIL_ADDRESS pattern and shows the
   * invalid-format alert. An empty email is caught by isEmpty before the pattern is tried.
   */
  protected void doRegister() {
    if (!agbSwitch.isChecked()) {
      Util.showAlertOkay(this, getString(R.string.register_accept_agb), "");
      return;
    }

    if (!ppSwitch.isChecked()) {
      Util.showAlertOkay(this, getString(R.string.register_accept_pp), "");
      return;
    }

    // The email is read once and captured as final. The result intent therefore carries the exact
    // value that passed validation, even if the field is edited during the request.
    final String emailText = viewAdapter.getEmail();

    // Perform validations
    if (TextUtils.isEmpty(emailText) || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
      Util.showAlertOkay(this, getString(R.string.error_code_emailAddressInvalidFormat), "");
      return;
    }

    // Do request
    RegisterController controller = new RegisterController(
        this,
        viewAdapter,
        new CallbackResponse<PersonResponse>() {
          @Override
          public void call(PersonResponse person) {
            // Pass the registered email back as the activity result
            setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT_EMAIL, emailText));
            finish();
          }
        },
        new CallbackErrorResponse() {
          @Override
          public void call(ErrorResponse errorResponse) {
            viewAdapter.processErrorResponse(errorResponse);
          }
        }
    );

    try {
      // A controller that cannot start is only logged. The user gets no alert, and the activity
      // stays open.
      controller.execute();
    } catch (UseCaseControllerException e) {
      Log.e(LOG_TAG, "", e);
    }
  }
  
  @Override
  protected String getActivityTitle() {
    return getString(R.string.activity_title_register);
  }

  @Override
  public int getVisibilityOfFooterForDefaultBranding() {
    return View.INVISIBLE;
  }
}
