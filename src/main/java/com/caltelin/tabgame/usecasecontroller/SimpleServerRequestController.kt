/*
 * Wraps one server use case in a reusable request whose outcome goes to an optional
 * CallbackResponse: the response object on success, or null on a server error or when offline.
 * Parameters live in a map that stays null until the secondary constructor or addParameter
 * supplies one. getParamHolder copies that map into a ParamsHolder, and executeSimpleRequest runs
 * the base request and returns the controller.
 */
package com.caltelin.tabgame.usecasecontroller

import android.app.Activity
import android.util.Log

import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.responses.ErrorResponse
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

abstract class SimpleServerRequestController<R : Response>(activity: Activity,
                                                customUseCase: UseCase,
                                                private val callback: CallbackResponse<R>? = null
) : AbstractServerRequestController<R>(activity) {

    private val useCase = customUseCase
    /**
     * Null means no parameters at all, which makes getParamHolder return null rather than an empty
     * holder.
     */
    private var parameters: HashMap<String, String>? = null

    constructor(activity: Activity,
                customUseCase: UseCase,
                parameters: HashMap<String, String> = HashMap(),
                callback: CallbackResponse<R>?
    ) : this(activity, customUseCase, callback) {
        this.parameters = parameters
    }

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun getParamHolder(): IParamsHolder? {
        if (parameters == null) {
            return null
        }

        val holder = ParamsHolder(activity)

        for ((key, value) in parameters!!) {
            holder.setParameter(key, value)
        }

        return holder
    }

    override fun onSuccess(response: R) {
        if (callback != null) {
            callback!!.call(response)
        }
    }

    override fun onAfterError(errorResponse: ErrorResponse) {
        // Error and offline both report null, so the callback cannot tell the two apart.
        if (callback != null) {
            callback!!.call(null)
        }
    }

    override fun onAfterOfflineException(offlineException: OfflineException) {
        if (callback != null) {
            callback!!.call(null)
        }
    }

    fun addParameter(key: String, value: String) {
        if (parameters == null) {
            parameters = HashMap()
        }

        parameters?.put(key, value)
    }

    /**
     * A UseCaseControllerException is only logged at debug level, and the caller still gets the
     * controller back.
     */
    fun executeSimpleRequest(): SimpleServerRequestController<R> {
        try {
            super.execute()
        } catch (e: UseCaseControllerException) {
            Log.d(LOG_TAG, "", e)
        }

        return this
    }

    companion object {
        private val LOG_TAG = SimpleServerRequestController::class.java.simpleName
    }
}
