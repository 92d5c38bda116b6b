package com.dorvario.client.controller

import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.interfaces.IResponseHandler
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.ErrorResponse

/**
 *
 * One complete transaction with request and response.
 * Requests are only within types of response
 *
 * @param R is the object we receive back
 */
abstract class CoreRequestController<R : Response> : IResponseHandler<R> {

    lateinit var requestTag: String

    // use case identifier. This creates the corresponding Request
    abstract val useCase: UseCaseInterface

    /**
     * Use it to set your necessary parameters.
     * If there are none, just return the empty Hashmap
     *
     * @return The Hashmap with your parameters
     */
    abstract fun getParams(parameters: HashMap<String, String>): HashMap<String, String>

    /**
     * Use for sending the request. Call anywhere you like.
     */
    fun sendRequest() {
        requestTag = RequestClient.sendRequest(useCase, getParams(HashMap()), this)
    }

    fun cancelRequest() {
        if (::requestTag.isInitialized)
            RequestClient.cancelRequest(requestTag)
    }

    /**
     * Called on the worker thread after parsing the server response.
     *
     * Hold the UI while work is executed in this callback.
     *
     * @param response The parsed http-request answer.
     */
    override fun onWorkerSuccess(response: R) {
        // does nothing by default
    }

    /**
     * Called with the parsed response to show it to the user.
     *
     * @param response The parsed http-request answer.
     */
    override fun onSuccess(response: R) {
        // does nothing by default
    }

    // what I have done when an exception occurs in a worker thread
    override fun onException(exception: ClientException) {
        // does nothing by default
    }

    // called when the authentication failed
    override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {
        // does nothing by default
    }

    // called for any error response from the server
    override fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int) {
        // does nothing by default
    }

    override fun getShowProgress() = super<IResponseHandler>.getShowProgress()

    override val doWorkerResponseOnly get() = super<IResponseHandler>.doWorkerResponseOnly
}
