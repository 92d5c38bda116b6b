/*
 * Sends a password change to the server and hands the parsed PersonResponse to the caller's
 * callbacks. Callers set email, password and confirmPassword before the request reads its
 * parameters. Both passwords are salted with the email and hashed before they are sent. The
 * success hook goes to successCallback and the failure hooks go to the optional errorCallback.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller

import android.app.Activity
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.system.Security
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder
import java.security.NoSuchAlgorithmException

class UpdatePasswordController(
    activity: Activity,
    private val successCallback: (PersonResponse) -> Unit,
    private val errorCallback: ((ErrorResponse?) -> Unit)? = null,
) : AbstractServerRequestController<PersonResponse>(activity) {

    override fun getUseCase() = UseCase.UPDATE_PASSWORD

    /**
     * Only used as the salt added to both passwords, never sent as its own parameter.
     */
    var email = ""
    var password = ""
    var confirmPassword = ""

    override fun getParamHolder(): IParamsHolder {
        var newPassword = password
        var newConfirmPassword = confirmPassword

        // Values stay unhashed if SHA-1 is not available
        try {
            newPassword = Security.hash(password + email, "SHA-1")
            newConfirmPassword = Security.hash(confirmPassword + email, "SHA-1")
        } catch (e: NoSuchAlgorithmException) {}

        return ParamsHolder(activity)
            .setParameter("password", newPassword)
            .setParameter("confirm_password", newConfirmPassword)
    }

    override fun createResponse(jsonObject: JsonObject): PersonResponse {
        return PersonResponse(jsonObject)
    }

    override fun onSuccess(response: PersonResponse) {
        successCallback.invoke(response)
    }

    override fun onAfterError(errorResponse: ErrorResponse) {
        errorCallback?.invoke(errorResponse)
    }

    /**
     * Offline and client exceptions both pass null, so the callback cannot tell them apart.
     */
    override fun onAfterOfflineException(offlineException: OfflineException) {
        errorCallback?.invoke(null)
    }

    override fun onException(exception: ClientException) {
        errorCallback?.invoke(null)
    }
}
