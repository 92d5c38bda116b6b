/*
 * Shows the user's profile screen, loading the person data from the server each time it resumes
 * (after a login dialog if not logged in) and sending edited fields back when save is tapped. A
 * single inner request controller handles both calls, switching its use case with a flag and
 * reading request parameters from the view adapter. Every successful response is stored in the
 * person preferences, and most failures refill the form from that stored copy. Other taps open
 * support mail, the privacy policy or imprint, licenses, or a password reset.
 */
package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ProfileViewAdapter;

public class Profile extends DefaultBackgroundActivity implements View.OnClickListener {

    private static final String LOG_TAG = Profile.class.getSimpleName();
    private ProfileViewAdapter viewAdapter;
    private Button saveButton;
    private TextView mailTo;
    private View imprintView;
    private View licencesView;
    private boolean useOfflinePrivacyPolicy = false;
    /**
     * One controller instance serves both fetch and update, so setIsUpdate must run before each
     * execute; doProfileRequest keeps that order.
     */
    private ProfileRequest profileRequest = new ProfileRequest(this);

    private class ProfileRequest extends AbstractServerRequestController<PersonResponse> {

        /**
         * Until setIsUpdate is first called, isUpdate is false and useCase is null.
         */
        private boolean isUpdate = false;
        private UseCase useCase;

        public ProfileRequest(Activity activity) {
            super(activity);
        }

        /**
         * Keeps the flag and the use case in step: true selects UPDATEUSER, false selects GETUSER.
         */
        void setIsUpdate(boolean isUpdate) {
            this.isUpdate = isUpdate;
            if (isUpdate) {
                this.useCase = UseCase.UPDATEUSER;
            } else {
                this.useCase = UseCase.GETUSER;
            }
        }

        @Override
        public PersonResponse createResponse(JsonObject jsonObject) {
            return new PersonResponse(jsonObject);
        }

        @Override
        protected UseCase getUseCase() {
            return useCase;
        }

        /**
         * Both use cases take their request parameters from the view adapter.
         */
        @Override
        protected IParamsHolder getParamHolder() {
            return viewAdapter;
        }

        /**
         * The response is persisted before branching, so onPostError later has a stored copy to
         * fall back on. After an update only a confirmation is shown; after a fetch the response
         * is pushed into the form.
         */
        @Override
        public void onSuccess(PersonResponse response) {
            saveButton.setEnabled(true);
            PersonPreference.getInstance().savePersonResponse(response, Profile.this);
            if (isUpdate) {
                Util.showAlertOkayWithoutTitle(Profile.this, Profile.this.getString(R.string.profile_sent_ok));
            } else {
                viewAdapter.pushSuccessResponse(response);
            }
        }

        /**
         * Runs the default handling, lets the adapter show the server's error, then restores the
         * form from the stored profile.
         */
        @Override
        public void onErrorResponse(ErrorResponse errorResponse, int statusCode) {
            super.onErrorResponse(errorResponse, statusCode);
            viewAdapter.processErrorResponse(errorResponse);
            onPostError();
        }

        @Override
        public void onAuthException(AuthFailedException exception, ErrorResponse error) {
            super.onAuthException(exception, error);
            onPostError();
        }

        /**
         * Unlike the other failure handlers this does not call super. For a save, only the button
         * is re-enabled, so the user's unsaved edits stay in the form, and the dialog's retry
         * callback reruns updateAndSaveProfile. For a fetch, the form falls back to the stored
         * profile and no dialog is shown.
         */
        @Override
        public void onOfflineException(OfflineException offlineException) {
            if (isUpdate) {
                saveButton.setEnabled(true);
            } else {
                onPostError();
            }
            if (isUpdate) {
                Util.showNotOnlineDialog(Profile.this, new Callback() {
                    @Override
                    public void call() {
                        updateAndSaveProfile();
                    }
                }, null);
            }
        }

        @Override
        public void onException(ClientException exception) {
            super.onException(exception);
            onPostError();
        }

        /**
         * Shared failure path: re-enables save and refills the form from whatever person response
         * was last saved in preferences.
         */
        private void onPostError() {
            saveButton.setEnabled(true);
            PersonResponse pr = PersonPreference.getInstance().getPersonResponse(Profile.this);
            viewAdapter.pushSuccessResponse(pr);
        }

    }

    public static String getAppVersion(Context ctx) {
        return Util.getAppVersion(ctx);
    }

    public String getImpressumLink() {
        return getString(R.string.target_imprint_link);
    }

    public String getSupportMail() {
        return getString(R.string.target_support_mail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        viewAdapter = new ProfileViewAdapter(this);

        saveButton = (Button) findViewById(R.id.profile_save);
        mailTo = (TextView) findViewById(R.id.profile_delete_mail);

        mailTo.setText(getSupportMail());

        imprintView = (View) findViewById(R.id.profile_privacy);
        licencesView = (View) findViewById(R.id.profile_licenses);

        TextView appVersionView = (TextView) findViewById(R.id.profile_app_version);
        appVersionView.setText(getAppVersion(this));

        // This resource flag decides, in onClick, whether the privacy entry opens the local
        // PrivacyPolicy screen or the external imprint link.
        useOfflinePrivacyPolicy = getResources().getBoolean(R.bool.use_privacy_policy);
        if (useOfflinePrivacyPolicy) {
            TextView imprintText = (TextView) findViewById(R.id.profile_imprint_text);
            imprintText.setText(R.string.profile_privacy_policy);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When not logged in, the fetch is deferred until the login dialog's callback runs;
        // otherwise it starts at once. Because this is onResume, the profile is reloaded on every
        // return to the screen.
        if (!SettingsPreference.isLoggedIn()) {
            showLoginDialog(new Callback() {
                @Override
                public void call() {
                    sendProfileDataRequest();
                }
            });
        } else {
            sendProfileDataRequest();
        }


        // Listeners are attached here and cleared in onPause, so taps are handled only while the
        // activity is in the foreground.
        saveButton.setOnClickListener(this);
        findViewById(R.id.profile_passwordrequest).setOnClickListener(this);
        mailTo.setOnClickListener(this);
        imprintView.setOnClickListener(this);
        licencesView.setOnClickListener(this);

        // The member number view is only ever made visible here, never hidden; otherwise its
        // layout default applies.
        if (getResources().getBoolean(R.bool.useMemberNumber)) {
            viewAdapter.getMemberNumberView().setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        saveButton.setOnClickListener(null);
        findViewById(R.id.profile_passwordrequest).setOnClickListener(null);
        mailTo.setOnClickListener(null);
        imprintView.setOnClickListener(null);
        licencesView.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        // Every tap vibrates before being dispatched by view id.
        Util.singleButtonVibration(view.getContext());
        int id = view.getId();
        if (id == R.id.profile_save) {
            updateAndSaveProfile();
        } else if (id == R.id.profile_passwordrequest) {
            LoginUtil.Companion.doPasswordReset(this);
        } else if (id == R.id.profile_delete_mail) {
            // The address is carried in the mailto URI and repeated as EXTRA_EMAIL; the chooser
            // gets an empty title.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSupportMail()));
            intent.putExtra(Intent.EXTRA_EMAIL, getSupportMail());
            startActivity(Intent.createChooser(intent, ""));
        } else if (id == R.id.profile_privacy) {
            if (useOfflinePrivacyPolicy) {
                Intent intent = new Intent(this, PrivacyPolicy.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getImpressumLink()));
                startActivity(intent);
            }
        } else if (id == R.id.profile_licenses) {
            Intent intent = new Intent(this, Licenses.class);
            startActivity(intent);
        }
    }

    /**
     * Disables save while the request runs; each callback path in ProfileRequest re-enables it.
     */
    private void sendProfileDataRequest() {
        saveButton.setEnabled(false);
        doProfileRequest(false);
    }

    private void updateAndSaveProfile() {
        saveButton.setEnabled(false);
        doProfileRequest(true);
    }

    /**
     * UseCaseControllerException from execute is only logged at debug level with an empty message.
     */
    private void doProfileRequest(boolean isUpdate) {
        profileRequest.setIsUpdate(isUpdate);
        try {
            profileRequest.execute();
        } catch (UseCaseControllerException e) {
            Log.d(LOG_TAG, "", e);
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_title_profile);
    }

    /**
     * Keeps the default-branding footer shown on this screen.
     */
    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        return View.VISIBLE;
    }
}
