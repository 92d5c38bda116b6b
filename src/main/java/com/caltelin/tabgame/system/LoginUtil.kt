/*
 * Groups the app's sign-in flows as static helpers: opening the login screen and routing its
 * result, email/password login, QR check-in, password reset and password update. Results go back
 * through the callbacks passed in, and the check-in paths report a Boolean through CallbackAny.
 * startLoginActivity and onHandleLoginResult share REQUEST_CODE_LOGIN, so the calling activity
 * must pass its activity results to onHandleLoginResult. The password update flow takes the
 * current token out of SettingsPreference while its dialog is open and stores it back before each
 * retry or request.
 */
package com.caltelin.tabgame.system

import android.app.Activity
import android.content.Intent
import com.dorvario.client.RequestClient
import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.core.utils.StringHelper
import com.dorvario.ixtanix.enums.DorvarioQRType
import com.dorvario.ixtanix.models.DorvarioQR
import com.google.gson.JsonObject
import com.caltelin.tabgame.EasyLogin
import com.caltelin.tabgame.Player
import com.caltelin.tabgame.R
import com.caltelin.tabgame.dialogs.PasswordUpdateDialog
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EmptySuccessResponse
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController
import com.caltelin.tabgame.usecasecontroller.usercontroller.AnonymousRegisterDialogController
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginQRUserController
import com.caltelin.tabgame.usecasecontroller.usercontroller.UpdatePasswordController
import com.caltelin.tabgame.viewadapter.LoginViewAdapter
import com.caltelin.tabgame.viewadapter.ParamsHolder

class LoginUtil {

    companion object {
        private val LOG_TAG = LoginUtil::class.java.simpleName
        /**
         * Request code that ties the login activity's result back to onHandleLoginResult.
         */
        private const val REQUEST_CODE_LOGIN = 2000

        fun startLoginActivity(activity: Activity) {
            val loginIntent = Intent(activity, EasyLogin::class.java)
            activity.startActivityForResult(loginIntent, REQUEST_CODE_LOGIN)
        }

        /**
         * Returns true only for REQUEST_CODE_LOGIN with RESULT_OK, so the caller knows the result
         * was consumed; a cancelled login or any other request code returns false.
         */
        fun onHandleLoginResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {

            if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
                // Login successful

                if (activity !is Player) {
                    // Player is only started when the login came from another activity; if the
                    // caller is already Player it stays where it is.
                    val playerIntent = Intent(activity, Player::class.java)
                    // Ensure the activity we come from is removed from the activity stack
                    playerIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    activity.startActivity(playerIntent)
                }

                return true
            }

            return false
        }

        // Without the hash flag the password is sent unhashed
        fun doLogin(activity: Activity, loginViewAdapter: LoginViewAdapter, successCallback: CallbackResponse<PersonResponse>?, errorCallback: CallbackErrorResponse?) {
            // Passes false explicitly, so this four-argument overload never uses the default of
            // true declared on the other overload.
            doLogin(activity, loginViewAdapter, false, successCallback, errorCallback)
        }

        fun doLogin(activity: Activity, loginViewAdapter: LoginViewAdapter, shouldHashPw: Boolean = true, successCallback: CallbackResponse<PersonResponse>? = null, errorCallback: CallbackErrorResponse? = null) {
            // pullParams must contain both "email" and "password"; the !! below throws
            // NullPointerException if either is absent.
            val params = loginViewAdapter.pullParams()

            val email = params.get("email")!!
            val password = params.get("password")!!

            LoginController(activity, email, password, shouldHashPw, CallbackResponse {
                // A successful login clears any field errors left on the form by an earlier failed
                // attempt.
                loginViewAdapter.removeErrors()
                successCallback?.call(it)
            }, CallbackErrorResponse {
                // Form errors are shown only when there is an error response, but errorCallback is
                // still invoked with null, so callers must handle a null argument.
                if (it != null) {
                    loginViewAdapter.processErrorResponse(it)
                }

                errorCallback?.call(it)
            }).execute()
        }

        /**
         * Chooses a check-in path from the QR type; for any type other than the two checked,
         * nothing runs and the callback is never invoked.
         */
        fun doCheckInQRLogin(activity: Activity, dorvarioQR: DorvarioQR, showProgressbarWhileLoading: Boolean, callback: CallbackAny<Boolean>) {
            if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventDemoUserQR) {
                doDemoCheckInWithQR(activity, callback)
            } else if (dorvarioQR.dorvarioQRType == DorvarioQRType.EventAccountQR) {
                doAccountCheckInWithQR(activity, dorvarioQR, showProgressbarWhileLoading, callback)
            }
        }

        fun doDemoCheckInWithQR(activity: Activity, callback: CallbackAny<Boolean>) {

            // A stored, non-empty test token means a demo was already used, so the user must agree
            // to delete it before registering again.
            if (SettingsPreference.getTestToken() != null && SettingsPreference.getTestToken().isNotEmpty()) {
                Util.showAlertOkayWithoutTitle(activity, activity.getString(R.string.demo_already_used_delete), {
                    SettingsPreference.deleteTestToken()

                    // After the token is removed, any requests still in the RequestClient queue
                    // are counted; a non-zero count adds a second alert with that number before
                    // registration.
                    val queueTotalSize = RequestClient.queueGetSize()

                    if (queueTotalSize > 0) {
                        Util.showAlertOkayWithoutTitle(activity, String.format(activity.getString(R.string.dialog_new_event_message), queueTotalSize), {
                            showRegisterAnonymousPlayerDialog(activity, callback)
                        }, true, {
                            // Declining the pending-request alert reports false, and no anonymous
                            // player is registered.
                            callback.call(false)
                        })
                    } else {
                        showRegisterAnonymousPlayerDialog(activity, callback)
                    }

                }, true, {
                    // Declining deletion keeps the existing test token and reports false.
                    callback.call(false)
                })
            } else {
                showRegisterAnonymousPlayerDialog(activity, callback)
            }
        }

        fun showRegisterAnonymousPlayerDialog(activity: Activity, callback: CallbackAny<Boolean>) {
            // The false argument and the Boolean result are handled inside
            // AnonymousRegisterDialogController; this helper only starts it.
            AnonymousRegisterDialogController(activity, false, callback).execute()
        }

        fun doAccountCheckInWithQR(activity: Activity, dorvarioQR: DorvarioQR, showProgressbarWhileLoading: Boolean, callback: CallbackAny<Boolean>) {
            // Any non-null login response counts as a successful check-in (true); a null response
            // gives false.
            LoginQRUserController(activity, dorvarioQR, showProgressbarWhileLoading, CallbackResponse {
                if (it != null) {
                    callback.call(true)
                } else {
                    callback.call(false)
                }
            }).execute()
        }

        fun doPasswordReset(activity: Activity) {
            Util.showInputDialog(activity, activity.getString(R.string.forgot_pw_title), activity.getString(R.string.forgot_pw_text), activity.getString(R.string.ok), activity.getString(R.string.cancel), CallbackAny {

                if (it != null) {
                    // Trims every leading and trailing character whose code is at or below a
                    // space, so control characters are removed as well as blanks; an empty result
                    // is still sent.
                    val email = it.trim { it <= ' ' }
                    val requestEMail = ParamsHolder(activity, "email", email)
                    // Anonymous subclass of SimpleServerRequestController whose only change is how
                    // the JSON reply becomes an EmptySuccessResponse.
                    val LR = object : SimpleServerRequestController<EmptySuccessResponse>(activity, UseCase.REQUESTPASSWORDRESET, requestEMail.pullParams(), CallbackResponse {
                        if (it != null) {
                            // The confirmation alert appears only for a non-null response; a null
                            // response shows nothing here.
                            Util.showAlertOkayWithoutTitle(activity, activity.getString(R.string.forgot_pw_answer))
                        }
                    }) {
                        override fun createResponse(jsonObject: JsonObject): EmptySuccessResponse {
                            return EmptySuccessResponse(jsonObject)
                        }
                    }

                    LR.executeSimpleRequest()
                }

            })
        }

        fun doPasswordUpdate(activity: DorvarioCoreActivity, email: String, callback: CallbackResponse<PersonResponse>, errorMsg: String = "") {
            // The token is kept in a local and removed from preferences while the dialog is open,
            // then stored again at the start of each branch below.
            val tempToken = SettingsPreference.getCurrentToken()
            SettingsPreference.deleteToken()
            val dialog = PasswordUpdateDialog()
            dialog.setErrorMessage(errorMsg)
            dialog.setSuccessCallback { t1: String, t2: String ->
                if (t1.isNullOrBlank() || t2.isNullOrBlank()) {
                    SettingsPreference.storeToken(tempToken)
                    doPasswordUpdate(activity, email, callback, activity.getString(R.string.error_code_isEmpty))
                } else {
                    if (t1 != t2) {
                        SettingsPreference.storeToken(tempToken)
                        doPasswordUpdate(activity, email, callback, activity.getString(R.string.error_code_notSame))
                    } else {
                        SettingsPreference.storeToken(tempToken)
                        // The first lambda passes the server's PersonResponse straight to the
                        // caller; the second turns the failure into a message and shows the dialog
                        // again.
                        val controller = UpdatePasswordController(activity, {
                            callback.call(it)
                        }, {
                            var sError = activity.getString(R.string.an_error_occured)
                            val errors = it?.errors.orEmpty()

                            if (!errors.isEmpty()) {
                                // Only one server error is shown: the value of the first entry the
                                // map's iterator yields. If there are no errors, the generic
                                // message is used.
                                sError = errors.entries.iterator().next().value
                            }

                            // Turns the raw error value into a readable string by looking it up
                            // among the R.string resources.
                            val errorMsg = StringHelper.getErrorCodeString(DorvarioCoreApplication.getAppContext(), sError, R.string::class.java)

                            doPasswordUpdate(activity, email, callback, errorMsg)
                        })
                        // The controller's fields are set after construction, so they must all be
                        // assigned before execute is called.
                        controller.email = email
                        controller.password = t1
                        controller.confirmPassword = t2
                        controller.execute()
                    }
                }
            }
            // The tag lets the fragment manager identify the dialog. Each retry shows a new
            // instance under the same tag.
            dialog.show(activity.supportFragmentManager, "PASSWORD_UPDATE")
        }
    }
}
