/*
 * Defines the callbacks a handler implements for the outcome of a queued request: success with a
 * typed response, a general client exception, an authentication failure with an optional error
 * response, or an error response. The default getCurrentActivity reads the application's current
 * activity, and runOnMainThread passes that activity to a callback on its UI thread.
 */
package com.dorvario.client.interfaces

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.CallbackAny

interface OfflineQueueHandlerInterface<R : Response> {

    fun onWorkerSuccess(request : OfflineRequestObjectInterface, response : R)
    fun onException(request: OfflineRequestObjectInterface, exception : ClientException)
    fun onAuthException(request: OfflineRequestObjectInterface, exception : AuthFailedException,
                        errorResponse : ErrorResponse?)
    fun onErrorResponse(request: OfflineRequestObjectInterface, errorResponse : ErrorResponse)

    fun getCurrentActivity() : DorvarioCoreActivity? = DorvarioCoreApplication.getCurrentActivity()

    /**
     * Does nothing when the activity is null or not resumed; the resumed check runs on the calling
     * thread, before the callback is posted.
     */
    fun <A : DorvarioCoreActivity> runOnMainThread(activity: A?, callback: CallbackAny<A>) {
        activity?.let { act ->
            if (act.isActivityResumed) {
                act.runOnUiThread { callback.call(act) }
            }
        }
    }
}
