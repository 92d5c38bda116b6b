/*
 * Sends app requests either straight to a Volley queue or into an OfflineQueue, and starts file
 * downloads, naming each one by a generated tag that the caller gets back. sendRequest picks the
 * path: uploads and lazy use cases are queued, others go to send, which builds a POST
 * MyJsonObjectRequest and adds it to the Volley queue. The offline queue's listener also calls
 * send, so queued entries end up in the same Volley queue. One shared ProgressFragment tracks
 * progress by tag, and cancel and clear act on both queues.
 */
package com.dorvario.client

import android.os.SystemClock
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.dorvario.client.download.DownloadListener
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.FileToDownload
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.client.interfaces.IResponseHandler
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.RequestInterface
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.progress.ProgressFragment
import com.dorvario.client.queue.OfflineQueue
import com.dorvario.client.requests.MyJsonObjectRequest
import com.dorvario.client.responses.CoreResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.utils.StringHelper
import java.util.ArrayList
import java.util.HashMap

object RequestClient : RequestInterface {

    private val LOG_TAG = RequestClient::class.java.simpleName

    // Volley's POST method
    private const val DEFAULT_REQUEST_METHOD = 1

    /**
     * Resolved on first use, so the application context is first fetched when one of the lazy
     * queues below is first built.
     */
    internal val appContext: DorvarioCoreApplication by lazy { DorvarioCoreApplication.getAppContext() }

    /**
     * Built lazily from appContext, so nothing is created until a request is first sent, cancelled
     * or cleared.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(appContext) }
    /**
     * The listener hands each queued entry back to send with the tag it receives, so queued and
     * direct requests share one Volley queue and the same progress handling.
     */
    private val offlineQueue: OfflineQueue by lazy { OfflineQueue(object : OfflineQueue.QueueListener {
        override fun <R : Response> sendOfflineRequest(useCase: UseCaseInterface, parameters: HashMap<String, String>, requestTag: String, handler: IResponseHandler<R>) { send(useCase, parameters, handler, requestTag) }
    }) }
    /**
     * Created eagerly and shared by every request and download, which keeps its entries apart by
     * request tag.
     */
    private val progressFragment: ProgressFragment = ProgressFragment()

    /**
     * A null params map becomes an empty one. The returned tag is what cancelRequest and
     * finishProgress expect.
     */
    override fun <R : Response> sendRequest(useCase: UseCaseInterface, params: HashMap<String, String>?, handler: IResponseHandler<R>): String {
        val parameters = params ?: hashMapOf()
        val requestTag = getNewRequestTag(useCase.requestName)

        // Progress is added before the path is chosen, so queued requests also get a progress
        // entry under their tag.
        if (handler.getShowProgress()) addProgress(requestTag, useCase.loadingMessage)

        // The upload check comes first, so a request with a file path is queued even when its use
        // case is not lazySending.
        if (handler.pathOfFileToUpload.isNotEmpty()) {
            Log.d(LOG_TAG, "ADD FILE UPLOAD TO QUEUE")
            offlineQueue.addToQueue(useCase, parameters, requestTag, handler.pathOfFileToUpload)
            handler.onRequestAddedToOfflineQueue()
        } else {
            if (useCase.lazySending) {
                Log.d(LOG_TAG, "SEND LAZY")
                offlineQueue.addToQueue(useCase, parameters, requestTag)
                handler.onRequestAddedToOfflineQueue()
            } else {
                Log.d(LOG_TAG, "SEND SYNC")
                send(useCase, parameters, handler, requestTag)
            }
        }
        return requestTag
    }

    /**
     * Wraps the single file in a one-element list and returns the tag that downloadFiles
     * generates.
     */
    fun downloadFile(useCase: UseCaseInterface, fileToDownload: FileToDownload, downloadListener: SimpleDownloadListener?, showProgress: Boolean = true): String = downloadFiles(useCase, arrayListOf(fileToDownload), downloadListener, showProgress)

    fun downloadFiles(useCase: UseCaseInterface, filesToDownload: ArrayList<FileToDownload>, downloadListener: SimpleDownloadListener?, showProgress: Boolean = true): String {
        val requestTag = getNewRequestTag(useCase.requestName)
        val downloader = FileDownloadClient(filesToDownload)
        // With progress shown, the fragment receives the downloader and listener. Otherwise the
        // listener is set here and the download starts at once.
        if (showProgress) progressFragment.addDownloadProgress(requestTag, useCase.loadingMessage, downloader, downloadListener) else {
            downloader.downloadListener = downloadListener as DownloadListener?
            downloader.downloadAsync()
        }
        return requestTag
    }

    override fun getFirstRequest() : OfflineRequestObjectInterface? = offlineQueue.getFirstRequest()

    /**
     * Both queues are searched, because a tag may still be waiting offline or already be in flight
     * in Volley.
     */
    override fun cancelRequest(requestTag: String) {
        Log.d(LOG_TAG, "Cancelling request with the tag = $requestTag")
        requestQueue.cancelAll(requestTag)
        offlineQueue.cancelInQueue(requestTag)
    }

    fun addProgress(requestTag: String, loadingMessage: Int) {
        progressFragment.addProgress(requestTag, loadingMessage)
    }

    fun finishProgress(requestTag: String) {
        progressFragment.finishedProgress(requestTag)
    }

    override fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>) {
        offlineQueue.setQueueHandler(handler)
    }

    override fun startQueue() { offlineQueue.startQueue() }

    override fun stopQueue() { offlineQueue.stopQueue() }

    /**
     * The predicate matches every request, so all in-flight Volley requests are cancelled whatever
     * their tag.
     */
    override fun clearQueue() {
        offlineQueue.clearQueue()
        requestQueue.cancelAll { true }
    }

    override fun queueIsEmpty(): Boolean { return offlineQueue.queueIsEmpty() }

    override fun queueGetSize(): Int { return offlineQueue.queueGetSize() }

    override fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface> { return offlineQueue.queueGetAll(useCase) }

    override fun queueContains(useCase: UseCaseInterface, key: String): Boolean { return offlineQueue.queueContains(useCase, key) }

    override fun queueContains(useCase: UseCaseInterface): Boolean { return offlineQueue.queueContains(useCase) }

    override fun queueToString(): String { return offlineQueue.queueToString() }

    fun showAllCurrentRequests() { Log.d(LOG_TAG, "---$progressFragment.progressList") }

    /**
     * The finishProgress lambda handed to MyJsonObjectRequest carries requestTag, so the progress
     * entry it closes is the one sendRequest opened.
     */
    internal fun <R : Response> send(useCase: UseCaseInterface, parameters: HashMap<String, String>, handler: IResponseHandler<R>, requestTag: String) {
        val request = MyJsonObjectRequest(DEFAULT_REQUEST_METHOD, useCase, parameters, handler) { finishProgress(requestTag) }
        request.tag = requestTag

        // Set timeout interval to 1 minute
        request.retryPolicy = DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // The tag set above is what requestQueue.cancelAll(requestTag) matches when a request is
        // cancelled.
        requestQueue.add(request)
    }

    /**
     * For example, requestName "login" at elapsed time 5000 gives "login+5000+" followed by four
     * random characters, so two requests with the same name started in the same millisecond are
     * still unlikely to share a tag.
     */
    private fun getNewRequestTag(requestName: String): String { return requestName + "+" + SystemClock.elapsedRealtime() + "+" + StringHelper.getRandomString(4) }
}
