/*
 * Registers a throwaway test account. A random 20-character password and a random UUID e-mail are
 * made once per instance and sent with the given username as a REGISTER request flagged
 * is_test_account. The password goes out as SHA-1 of password plus e-mail. On success the plain
 * password is put into the response before the success callback runs. Error responses go to
 * errorCallback.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller

import android.app.Activity

import com.dorvario.client.callbacks.CallbackErrorResponse
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.utils.StringHelper
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse
import com.caltelin.tabgame.system.Security
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

import java.security.NoSuchAlgorithmException
import java.util.UUID

internal class AnonymousRegisterSendController(
        activity: Activity,
        private val userName: String,
        private val successCallback: CallbackResponse<AnonymousRegisterPersonResponse>? = null,
        private val errorCallback: CallbackErrorResponse? = null
) : AbstractServerRequestController<AnonymousRegisterPersonResponse>(activity) {


    /**
     * Made once at construction. getParamHolder and onSuccess both read this same value, so the
     * password in the response matches what was hashed and sent.
     */
    private val password = StringHelper.getRandomString(20)
    private val email: String = UUID.randomUUID().toString() + "@anonymous.example"
    override fun getUseCase() = UseCase.REGISTER

    override fun getParamHolder(): IParamsHolder {
        val paramsHolder = ParamsHolder(activity)
        paramsHolder.setParameter("username", userName)
        paramsHolder.setParameter("is_test_account", "true")
        paramsHolder.setParameter("email", email)
        // If SHA-1 is unavailable, the exception is swallowed and this plain value is sent
        // instead.
        var plainTextPassword = password
        try {
            plainTextPassword = Security.hash(plainTextPassword + email, "SHA-1")
        } catch (e: NoSuchAlgorithmException) {
        }

        paramsHolder.setParameter("password", plainTextPassword)
        // Both fields get the same generated value, so they always match.
        paramsHolder.setParameter("confirm_password", plainTextPassword)
        return paramsHolder
    }

    override fun createResponse(jsonObject: JsonObject): AnonymousRegisterPersonResponse? =
            AnonymousRegisterPersonResponse(jsonObject)

    public override fun onSuccess(response: AnonymousRegisterPersonResponse) {
        // The server only received the hash, so the plain password is filled in here for the
        // caller.
        response.password = password
        successCallback?.call(response)
    }

    override fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int) {
        errorCallback?.call(errorResponse)
    }

}
