/*
 * Logs in with a scanned QR code through the shared login flow. The QR's basicQR is sent as "qr"
 * when a code is present, and the caller chooses whether progress is shown. No error callback is
 * passed, so failures never reach the caller.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller

import android.app.Activity

import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.ixtanix.models.DorvarioQR
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

internal class LoginQRUserController(
        activity: Activity,
        private val dorvarioQR: DorvarioQR?,
        private val showProgress: Boolean,
        private val callback: CallbackResponse<PersonResponse>?
) : AbstractLoginController(activity, callback, null) {

    override fun getUseCase() = UseCase.QR_LOGIN
    override fun getShowProgress() = showProgress

    override fun getParamHolder(): IParamsHolder {
        val paramsHolder = ParamsHolder(activity)
        // A null QR sends the request without a qr parameter rather than failing here.
        if (dorvarioQR != null) {
            paramsHolder.setParameter("qr", dorvarioQR.basicQR)
        }
        return paramsHolder
    }

    companion object {
        private val LOG_TAG = LoginQRUserController::class.java.simpleName
    }
}
