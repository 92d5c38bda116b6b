/*
 * Stores requests made while offline in an ObjectBox store and replays them one at a time on a
 * background HandlerThread once the network is available. The calls addToQueue, startQueue and
 * networkAvailable all lead to startOrResumeQueue, which posts this Runnable. run takes the head
 * request and passes it to the listener, whose response handler calls back into
 * postSendingRequest. That method drops or keeps the request, updates the retry count, clears
 * isRunning and calls startOrResumeQueue again, so the queue drains as a chain of single sends.
 * The flags isOnline, shouldStop and isRunning gate every step and are read and written from both
 * the calling thread and the background thread.
 */
package com.dorvario.client.queue

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Log

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.IResponseHandler
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineQueueInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.CoreResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.connectivity.Connectivity
import com.dorvario.connectivity.NetworkStateReceiver
import com.dorvario.core.DorvarioCoreApplication

import io.objectbox.Box
import io.objectbox.kotlin.query

import java.util.ArrayList
import java.util.HashMap

import com.google.gson.JsonObject

/**
 * Handles requests without connection to Internet by accumulating them and sending them to
 * the server when the connection is available again.
 */
class OfflineQueue(private var listener: QueueListener) : Runnable, OfflineQueueInterface, NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Nullable so run can rebuild it through initBox; every query method treats a null box as an
     * empty queue.
     */
    private var queueBox: Box<OfflineRequestObject>? = null
    /**
     * A single worker thread, started the first time startOrResumeQueue passes its checks; it is
     * not quit here, so later posts reuse its looper.
     */
    private val handlerThread = HandlerThread("QueueThread")
    private var backgroundHandler: Handler? = null
    /**
     * Starts false, so nothing is sent until networkAvailable has been called at least once.
     */
    private var isOnline: Boolean = false
    internal var queueHandler: OfflineQueueHandlerInterface<CoreResponse>? = null
    /**
     * Set before posting and cleared in postSendingRequest or run, so a second send is never
     * posted while one is in flight.
     */
    var isRunning: Boolean = false
    /**
     * Set by stopQueue or by an auth failure; only startQueue clears it again.
     */
    private var shouldStop: Boolean = false
    /**
     * Counts failed attempts for the request at the head. It is reset on success, on a server
     * error or when a request is discarded.
     */
    private var retryCount: Int = 0

    interface QueueListener {
        fun <R : Response> sendOfflineRequest(useCase: UseCaseInterface,
                                              parameters: HashMap<String, String>,
                                              requestTag: String,
                                              handler: IResponseHandler<R>)
    }

    companion object {
        private  val LOG_TAG = OfflineQueue::class.java.simpleName
    }

    /**
     * Opens the store and registers for network callbacks at construction, so the application
     * context must already be available.
     */
    init {

        initBox()

        NetworkStateReceiver.init(DorvarioCoreApplication.getAppContext(), this)

    }

    private fun initBox() {
        val store = MyObjectBox.builder()
            .androidContext(DorvarioCoreApplication.getAppContext())
            .name(LOG_TAG)
            .build()
        queueBox = store.boxFor(OfflineRequestObject::class.java)
    }

    /**
     * The point of entry for the background thread.
     */
    override fun run() {

        // startOrResumeQueue already sets this; it is set again here because run can also be
        // called directly.
        isRunning = true

        if (queueBox == null) {
            initBox()
        }

        // getFirstRequest also returns null when the head request carries a file and the
        // connection is slow, so the queue then waits for the next trigger.
        val firstRequest = getFirstRequest()
        if (firstRequest != null) {
            sendNewRequest(firstRequest)
        } else {
            Log.e(LOG_TAG, "Queue database returned null")
            // Without clearing the flag here, no later startOrResumeQueue call could post again.
            isRunning = false
        }
    }

    /** Sends new request to server and posts result back into the queue*/
    @Suppress("UNCHECKED_CAST")
    private fun sendNewRequest(requestObject: OfflineRequestObject) {

        // The cast requires the stored object to also implement UseCaseInterface.
        listener.sendOfflineRequest(
            useCase = requestObject as UseCaseInterface,
            parameters = requestObject.parameters,
            requestTag = requestObject.requestTag,
            handler = object : IResponseHandler<CoreResponse> {
                // Results arrive through the worker callbacks, which is why onSuccess is left
                // empty.
                override val doWorkerResponseOnly: Boolean
                    get() = true

                override fun createResponse(jsonObject: JsonObject) : CoreResponse {
                    return CoreResponse(jsonObject)
                }

                override val pathOfFileToUpload: String
                    get() = requestObject.pathOfFileToUpload

                override fun onSuccess(response: CoreResponse) {
                }

                override fun onWorkerSuccess(response: CoreResponse) {
                    queueHandler?.onWorkerSuccess(requestObject, response)

                    // Every callback except onRequestAddedToOfflineQueue ends in
                    // postSendingRequest, and that call is what continues the chain.
                    postSendingRequest(requestObject, response)
                }

                override fun onErrorResponse(errorResponse: ErrorResponse, statusCode: Int) {

                    queueHandler?.onErrorResponse(requestObject, errorResponse)

                    postSendingRequest(requestObject, errorResponse = errorResponse)
                }

                override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {

                    queueHandler?.onAuthException(requestObject, exception, errorResponse)

                    postSendingRequest(requestObject, errorResponse = errorResponse, exception = exception)
                }

                // This is the only failure that does not notify queueHandler.
                override fun onOfflineException(offlineException: OfflineException) {
                    postSendingRequest(requestObject, exception = offlineException)
                }

                override fun onException(exception: ClientException) {

                    queueHandler?.onException(requestObject, exception)

                    postSendingRequest(requestObject, exception = exception)
                }

                override fun onRequestAddedToOfflineQueue() {}
            })
    }

    /**
     * Handles any needed actions with queue based on result of previous request
     */
    internal fun postSendingRequest(requestObject: OfflineRequestObject,
                                    response: CoreResponse? = null,
                                    errorResponse: ErrorResponse? = null,
                                    exception: ClientException? = null) {

        // The exception branch is checked first, so an auth failure that also carries an
        // errorResponse keeps its request instead of dropping it.
        when {
            exception != null -> {
                // An OfflineException keeps the request and the count unchanged. An auth failure
                // keeps the request but stops the queue. Any other exception counts as one failed
                // attempt.
                when (exception) {
                    is OfflineException -> {
                        //do nothing
                    }
                    is AuthFailedException -> shouldStop = true
                    else -> retryCount++
                }

                Log.w(LOG_TAG, "---Could not send request", exception)
            }
            // A server error is final: the request is removed rather than retried.
            errorResponse != null -> {
                Log.w(LOG_TAG, "---Server responded with an error:")
                Log.w(LOG_TAG, "---$errorResponse")

                //remove bad response to avoid resending it again
                queueBox?.remove(requestObject)
                retryCount = 0
            }
            // A success callback with no response counts as a failed attempt.
            response == null -> {
                retryCount++
                Log.e(LOG_TAG, "---Response is null!")
            }
            else -> {
                //request was sent successfully, remove it from queue
                queueBox?.remove(requestObject)
                retryCount = 0
            }
        }

        // Example: on the eleventh failure in a row retryCount becomes 11, which exceeds 10, so
        // the request is removed and the count goes back to 0.
        if (retryCount > 0) {
            Log.w(LOG_TAG, "---Repeated error with request: $requestObject")
            Log.w(LOG_TAG, "---Retry request count: $retryCount")

            if (retryCount > 10) {
                Log.w(LOG_TAG, "---Remove request after 10 failed attempts: $requestObject")
                queueBox?.remove(requestObject)
                retryCount = 0
            }
        }

        // Cleared before restarting so the guard in startOrResumeQueue lets the next send through.
        // After an OfflineException the same request is posted again at once if isOnline is still
        // true.
        isRunning = false

        startOrResumeQueue()

    }

    /**
     * Adds a new request that need to be sent as soon as Internet becomes available
     */
    override fun addToQueue(
        useCase: UseCaseInterface,
        params: HashMap<String, String>,
        requestTag: String,
        fileToUpload: String
    ) {

        Log.d(LOG_TAG, "adding new request to queue $useCase")

        // If the box is null the request is not stored, yet startOrResumeQueue is still called.
        queueBox?.put(
            OfflineRequestObject(
                useCase = useCase,
                parameters = params,
                requestTag = requestTag,
                pathOfFileToUpload = fileToUpload
            )
        )

        startOrResumeQueue()
    }

    /**
     * Fetches the first request in queue.
     */
    override fun getFirstRequest(): OfflineRequestObject? {

        // Ascending order on the file path puts requests with an empty path, which have no file,
        // ahead of file uploads.
        queueBox?.let { box ->
            val query = box.query {
                order(OfflineRequestObject_.pathOfFileToUpload)
            }

            query.findFirst()?.let {
                //if file request, check if connection is fast
                if (it.pathOfFileToUpload.isNotEmpty() && !Connectivity.hasFastConnection(DorvarioCoreApplication.getAppContext())) {
                    Log.w(LOG_TAG, "Request has a file but we currently don't have fast connection $it")
                    return null
                }

                return it
            }
            ?: Log.e(LOG_TAG, "Queue database returned null")
        }

        return null
    }

    /**
     * Removes all requests with given tag from queue
     */
    override fun cancelInQueue(requestTag: String) {

        // find returns every match; removing an empty list does nothing.
        queueBox?.let { box ->
            box.query {
                equal(OfflineRequestObject_.requestTag, requestTag)
            }.find().also {
                queueBox?.remove(it)
            }
        }
    }

    /**
     * Sets a custom handler for requests
     */
    override fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>) {
        queueHandler = handler
    }

    /**
     * Called to register the queue and start it as soon as Internet is available
     */
    override fun startQueue() {
        // The only way to clear shouldStop after stopQueue or an auth failure.
        shouldStop = false

        startOrResumeQueue()
    }

    /**
     * Tries to start the queue if there is something in it and it is ready to proceed.
     * If the queue shouldn't be running it will do nothing.
     */
    private fun startOrResumeQueue() {

        // All four conditions must hold. For example, requests added while offline are stored but
        // not posted until networkAvailable runs.
        if (isOnline && !shouldStop && !queueIsEmpty() && !isRunning) {

            if (backgroundHandler == null) {

                // The thread is started only once, because calling start on a thread that has
                // already been started throws IllegalThreadStateException.
                if (!handlerThread.isAlive) {
                    handlerThread.priority = Process.THREAD_PRIORITY_BACKGROUND
                    handlerThread.start()
                }

                backgroundHandler = Handler(handlerThread.looper)
            }

            // Set before posting so another trigger arriving between post and run cannot post a
            // second time.
            isRunning = true
            backgroundHandler?.post(this)
        }
    }

    /**
     * Call this to stop queue if needed
     */
    override fun stopQueue() {
        // Does not interrupt a send in flight; it takes effect at the next startOrResumeQueue
        // check.
        shouldStop = true
    }

    /**
     * Removes queue data
     */
    override fun clearQueue() {
        // Leaves isRunning and retryCount unchanged.
        queueBox?.removeAll()
    }

    /**
     * Whether queue is empty
     */
    override fun queueIsEmpty() : Boolean {
        // A null box reports empty, which keeps startOrResumeQueue from posting.
        return queueBox?.isEmpty ?: true
    }

    /**
     * Returns the amount of items in queue
     */
    override fun queueGetSize() : Int {
        // count returns a Long; toInt narrows it.
        return (queueBox?.count() ?: 0L).toInt()
    }

    /**
     * Returns true as soon as at least one stored request has a non-empty file path; plain
     * requests stored alongside it do not change the result.
     */
    override fun queueContainsOnlyFiles(): Boolean {

        if (queueIsEmpty()) {
            return false
        }

        queueBox?.let { box ->
            val query = box.query {
                notEqual(OfflineRequestObject_.pathOfFileToUpload, "")
            }
            query.find().let {
                if (it.isNotEmpty()) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * A null use case returns every stored request; otherwise requests are matched by requestName.
     * The result is always a new list, empty when the box is null.
     */
    override fun queueGetAll(useCase: UseCaseInterface?) : ArrayList<OfflineRequestObjectInterface> {
        val result = ArrayList<OfflineRequestObjectInterface>()

        queueBox?.let { box ->
            if (useCase == null) {
                result.addAll(box.all)
            } else {
                val query = box.query {
                    equal(OfflineRequestObject_.requestName, useCase.requestName)
                }

                result.addAll(query.find())
            }
        }

        return result
    }

    /**
     * Whether queue has a request with given param name.
     */
    override fun queueContains(useCase: UseCaseInterface, key: String) : Boolean {

        if (queueIsEmpty()) {
            return false
        }

        queueBox?.let{ box ->
            val query = box.query {
                equal(OfflineRequestObject_.requestName, useCase.requestName)
                // The query's contains match only narrows the candidates; the loop below confirms
                // that a parameter entry has exactly this key.
                contains(OfflineRequestObject_.parameters, key)
            }
            query.find().let {
                if (it.isNotEmpty()) {
                    for (requestObject: OfflineRequestObject in it) {

                        for (entry in requestObject.parameters.entries) {
                            if (entry.key == key) {
                                return true
                            }
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Whether queue has the request matching given name.
     */
    override fun queueContains(useCase: UseCaseInterface) : Boolean {

        if (queueIsEmpty()) {
            return false
        }

        queueBox?.let { box ->
            val query = box.query {
                equal(OfflineRequestObject_.requestName, useCase.requestName)
            }
            // count avoids loading objects; one match is enough.
            query.count().let {
                if (it >= 1) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * String representation of queue items
     */
    override fun queueToString(): String {
        // A null box yields an empty list, but the header then prints the count as null.
        val requests = queueBox?.all ?: ArrayList(0)

        StringBuilder().also {
            it.append("Requests in queue: ${queueBox?.count()}\n")
            for (requestObject in requests) {
                it.append(requestObject)
                it.append("\n")
                Log.d(LOG_TAG, "$requestObject")
            }
            return it.toString()
        }

    }

    /**
     * Called via NetworkStateReceiver when Internet becomes available.
     */
    override fun networkAvailable() {
        // Going online only resumes the queue if shouldStop is false and the queue has work.
        Log.d(LOG_TAG, "Queue is now online, shouldStop: $shouldStop")
        isOnline = true
        startOrResumeQueue()
    }

    /**
     * Called via NetworkStateReceiver when Internet becomes unavailable.
     */
    override fun networkUnavailable() {
        // This only blocks new posts; a send already in flight still finishes through
        // postSendingRequest.
        isOnline = false
        Log.d(LOG_TAG, "Queue is now offline, wasRunning: $isRunning")
    }
}
