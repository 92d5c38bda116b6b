/*
 * Logs in with an e-mail and a password through the shared flow of AbstractLoginController. The
 * parameters carry the e-mail, and the password is sent either as given or, when shouldHashPw is
 * set, as SHA-1 of password plus e-mail.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller

import android.app.Activity

import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.system.Security
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

import java.security.NoSuchAlgorithmException

internal class LoginController(
        activity: Activity,
        val email: String,
        val password: String,
        private val shouldHashPw: Boolean = true,
        onSuccessCallback: CallbackResponse<PersonResponse>? = null,
        errorCallback: CallbackErrorResponse? = null
) : AbstractLoginController(activity, onSuccessCallback, errorCallback) {

    override fun getUseCase() = UseCase.LOGIN

    /**
     * This constructor always passes shouldHashPw = false, so the password is sent exactly as
     * given.
     */
    constructor(
            activity: Activity,
            email: String,
            password: String,
            onSuccessCallback: CallbackResponse<PersonResponse>? = null,
            errorCallback: CallbackErrorResponse? = null
    ) : this(activity, email, password, false, onSuccessCallback, errorCallback)

    override fun getParamHolder(): IParamsHolder {
        val params = ParamsHolder(activity)

        params.setParameter("email", email)
        var hashedPw = password
        if (shouldHashPw) {
            try {
                // The e-mail acts as a salt: password "pw" with e-mail "a@b" hashes the string
                // "pwa@b". If SHA-1 is missing, the plain password is kept.
                hashedPw = Security.hash(password + email, "SHA-1")
            } catch (_: NoSuchAlgorithmException) {
            }
        }
        params.setParameter("password", hashedPw)
        return params
    }
}
