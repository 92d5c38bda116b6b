package com.dorvario.client.interfaces

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject

interface IResponseHandler<R : Response> {

    fun createResponse(jsonObject: JsonObject): R?

    fun onOfflineException(offlineException: OfflineException)
    fun onException(exception: ClientException)
    fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?)
    fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int)
    fun onSuccess(response: R)

    val pathOfFileToUpload: String

    /**
     * onWorkerSuccess() is carried out on a worker thread
     */
    fun onWorkerSuccess(response: R)

    /**
     * @return true If a loading screen must be shown, false if no loading screen is necessary
     */
    fun getShowProgress() = true

    /**
     * @return true If this request should be used only in the worker response
     */
    val doWorkerResponseOnly: Boolean get() = false

    fun onRequestAddedToOfflineQueue()
}
