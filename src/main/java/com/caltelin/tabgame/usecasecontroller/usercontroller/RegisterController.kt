/*
 * Registers a full account, taking its fields either from a RegisterViewAdapter or from explicit
 * strings. Before sending, the current session token is compared with the stored test token. When
 * they match, the server is asked to take over the test account's data. The password and its
 * confirmation are each hashed as SHA-1 of the value plus e-mail. On success an OK alert is shown,
 * and successCallback runs from the alert's callback. Error responses go to errorCallback, and
 * client exceptions go to it as null.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller

import android.app.Activity

import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.system.Security
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder
import com.caltelin.tabgame.viewadapter.RegisterViewAdapter

import java.security.NoSuchAlgorithmException

class RegisterController : AbstractServerRequestController<PersonResponse> {

    override fun getUseCase(): UseCase = UseCase.REGISTER
    private val email: String
    private val userName: String
    private val password: String
    private val confirmPassword: String
    private val memberNumber: String
    private val successCallback: CallbackResponse<PersonResponse>?
    private val errorCallback: CallbackErrorResponse?

    constructor(
            activity: Activity,
            viewAdapter: RegisterViewAdapter,
            successCallback: CallbackResponse<PersonResponse>? = null,
            errorCallback: CallbackErrorResponse? = null
    ) : super(activity) {
        // The adapter's values are read once here, so later edits in the view do not affect this
        // request.
        this.email = viewAdapter.email
        this.userName = viewAdapter.userName
        this.password = viewAdapter.password
        this.confirmPassword = viewAdapter.passwordConfirm
        this.memberNumber = viewAdapter.memberNumber
        this.successCallback = successCallback
        this.errorCallback = errorCallback
    }

    constructor(
            activity: Activity,
            email: String,
            userName: String,
            password: String,
            confirmPassword: String,
            memberNumber: String = "",
            successCallback: CallbackResponse<PersonResponse>? = null,
            errorCallback: CallbackErrorResponse? = null
    ) : super(activity) {
        this.email = email
        this.userName = userName
        this.password = password
        this.confirmPassword = confirmPassword
        // An empty memberNumber, the default of the second constructor, is still sent as an empty
        // member_number.
        this.memberNumber = memberNumber
        this.successCallback = successCallback
        this.errorCallback = errorCallback
    }

    override fun getParamHolder(): IParamsHolder {
        val params = ParamsHolder(activity)

        // A null or blank test token always leads to takeovertestdata "false".
        val oldTestToken = SettingsPreference.getTestToken()

        // Take over the test account's data when the session still runs on the test token
        if (!oldTestToken.isNullOrBlank() && (oldTestToken == SettingsPreference.getCurrentToken())) {
            params.setParameter("takeovertestdata", "true")
            params.setParameter("testtoken", oldTestToken)
        } else {
            // The flag is sent explicitly in both cases, so the server never has to infer it.
            params.setParameter("takeovertestdata", "false")
        }
        // This marks a real account, unlike the "true" sent by AnonymousRegisterSendController.
        params.setParameter("is_test_account", "false")
        params.setParameter("email", email)
        params.setParameter("username", userName)
        params.setParameter("member_number", memberNumber)
        var hashedPw: String = password
        var hashedRepeatPw = confirmPassword
        // If the first hash throws, the inner try is skipped, and both fields keep their plain
        // values. Both use the same e-mail as salt, so equal inputs give equal hashes and the
        // server can still compare them.
        try {
            hashedPw = Security.hash(password + email, "SHA-1")
            try {
                hashedRepeatPw = Security.hash(confirmPassword + email, "SHA-1")
            } catch (_: NoSuchAlgorithmException) {
            }
        } catch (_: NoSuchAlgorithmException) {
        }
        params.setParameter("password", hashedPw)
        // Example: password "abc" and confirmation "abc" with e-mail "x@y" both hash "abcx@y", so
        // they match. A typo in either one gives a different hash.
        params.setParameter("confirm_password", hashedRepeatPw)
        return params
    }

    override fun createResponse(jsonObject: JsonObject): PersonResponse =
            PersonResponse(jsonObject)

    override fun onSuccess(response: PersonResponse) {
        // successCallback runs only from the alert's callback, not right away.
        Util.showAlertOkayWithoutTitle(activity, activity.getString(R.string.register_msg_ok)) {
            successCallback?.call(response)
        }

    }

    override fun onAfterError(errorResponse: ErrorResponse) {
        errorCallback?.call(errorResponse)
    }

    override fun onException(exception: ClientException) {
        super.onException(exception)
        // The base handler runs first, and then errorCallback gets null, so callers must handle a
        // null ErrorResponse.
        errorCallback?.call(null)
    }
}
