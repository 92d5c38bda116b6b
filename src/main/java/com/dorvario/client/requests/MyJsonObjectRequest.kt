/*
 * Sends a Volley request either as form-encoded parameters or, when the handler names an existing
 * file, as a multipart body holding the parameters and the file bytes, and turns the reply into a
 * typed response through the handler. On Volley's network thread, parseNetworkResponse decodes the
 * body to a JsonObject, has the handler build R and calls onWorkerSuccess. parseNetworkError sorts
 * a failure into one of four stored error fields. The stored error is reported to the handler
 * right away when doWorkerResponseOnly is set, otherwise later in deliverError. deliverResponse
 * and deliverError both call completionHandler last, and isErrorHandled stops a parse failure from
 * being reclassified.
 */
package com.dorvario.client.requests

import android.os.SystemClock
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.IResponseHandler
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.text.Charsets

/**
 * No Volley error listener is passed to the superclass, so failures reach the caller only through
 * the handler callbacks below.
 */
class MyJsonObjectRequest<R : Response>(
        method: Int,
        private val useCase: UseCaseInterface,
        private val parameters: HashMap<String,String>,
        private val handler: IResponseHandler<R>,
        private val completionHandler:() -> Unit): Request<R>(method, useCase.url, null) {

    companion object {
        private val LOG_TAG: String = MyJsonObjectRequest::class.java.simpleName

        /**
         * A null response or a blank body gives an empty object. Malformed JSON throws
         * JsonSyntaxException, and valid JSON that is not an object makes asJsonObject throw
         * IllegalStateException.
         */
        fun parseNetworkResponseToJson(response: NetworkResponse?): JsonObject {
            val parser = JsonParser()
            if (response == null) return JsonObject()

            val json = parseNetworkToRawString(response)
            if (json.isBlank()) return JsonObject()
            return parser.parse(json).asJsonObject
        }

        /**
         * Unlike the NetworkResponse overload, a blank string is not turned into an empty object
         * here and goes straight to the parser. parseNetworkResponse catches both Gson failures.
         */
        fun parseNetworkResponseToJson(raw:String): JsonObject {
            val parser = JsonParser()
            return parser.parse(raw).asJsonObject
        }

        fun parseNetworkToRawString(response: NetworkResponse?): String {
            if (response == null) return ""
            val data = response.data ?: byteArrayOf()
            // The charset comes from the Content-Type header through
            // HttpHeaderParser.parseCharset, which falls back to Volley's default when the header
            // names none.
            return String(data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
        }

        /**
         * Every pair is followed by '&', so the result ends with one. For example, {a=1, b="x y"}
         * gives "a=1&b=x+y&" in HashMap order. The result is only used in the log lines in init.
         */
        fun getEncodedUrlParams(parameters: HashMap<String,String>, paramsEncoding: String = Charsets.UTF_8.displayName()): String {
            val encodedParams = StringBuilder()
            try {
                for ((key, value) in parameters) {
                    encodedParams.append(URLEncoder.encode(key, paramsEncoding))
                    encodedParams.append('=')
                    encodedParams.append(URLEncoder.encode(value, paramsEncoding))
                    encodedParams.append('&')
                }
                return encodedParams.toString()
            } catch (uee: UnsupportedEncodingException) {
                throw RuntimeException("Encoding not supported: $paramsEncoding", uee)
            }
        }
    }

    /**
     * Taken at construction, so the logged durations include time spent waiting in the queue as
     * well as network time.
     */
    private val timeStamp: Long = SystemClock.elapsedRealtime()
    /**
     * The four error fields are filled by checkJsonErrorResponse or the parse catches and are read
     * by handleVolleyError in a fixed priority order.
     */
    private var offlineException: OfflineException? = null
    private var authException: AuthFailedException? = null
    private var errorResponse: ErrorResponse? = null
    private var clientException: ClientException? = null
    private lateinit var serverResponse: R
    private var isErrorHandled = false

    //upload part
    private var file: File? = null
    /**
     * True only when the handler gives a non-empty path and the file exists. It picks the content
     * type and the body format, and decides whether getByteData adds the file.
     */
    private val assertFileUpload: Boolean
    private val twoHyphens = "--"
    private val lineEnd = "\r\n"
    private val boundary = "apiclient-SOME_BOUNDARY" // custom boundary
    data class DataPart(val fileName: String, val content: ByteArray, val mimeType: String? = null)

    init {
        /**
         * A missing file is only logged, and the request falls back to a plain parameter request
         * instead of failing.
         */
        assertFileUpload = if (handler.pathOfFileToUpload.isNotEmpty()) {
            this.file = File(handler.pathOfFileToUpload)
            when (this.file?.exists()) {
                true -> {
                    Log.d(LOG_TAG,"${useCase.requestName} uploading new File: (${handler.pathOfFileToUpload}) to ${this.url}?${getEncodedUrlParams(parameters)}")
                    true
                }
                else -> {
                    Log.e(LOG_TAG,"${useCase.requestName} given file does not exist: ${this.file?.absolutePath}")
                    false
                }
            }
        } else {
            false
        }

        if (!assertFileUpload) {
            Log.d(LOG_TAG, "${useCase.requestName} sending new Request: ${this.url}?${getEncodedUrlParams(parameters)}")
        }
    }

    override fun getBodyContentType(): String {
        // The boundary parameter tells the receiver how to split the parts that getBody writes.
        return if (!assertFileUpload) super.getBodyContentType() else "multipart/form-data;boundary=$boundary"
    }

    /**
     * The multipart layout is one text part per parameter, then the file part, then the closing
     * "--boundary--" line. Without an upload, Volley's default body form-encodes getParams.
     */
    override fun getBody(): ByteArray? {
        if (assertFileUpload) {
            val bos = ByteArrayOutputStream()
            val dos = DataOutputStream(bos)

            try {
                val params = this.params
                if (params != null && params.isNotEmpty()) {
                    textParse(dos, params, this.getParamsEncoding())
                }
                val data = this.getByteData()
                if (data != null && data.isNotEmpty()) {
                    dataParse(dos, data)
                }
                dos.writeBytes("$twoHyphens$boundary$twoHyphens$lineEnd") //final boundary

                return bos.toByteArray()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }
        return super.getBody()
    }

    /**
     * onWorkerSuccess runs here on the network thread, before Volley hands the same object to
     * deliverResponse. Cache metadata comes from the response headers.
     */
    override fun parseNetworkResponse(networkResponse: NetworkResponse): com.android.volley.Response<R> {
        return try {
            Log.d(LOG_TAG,"${useCase.requestName} statusCode: ${networkResponse.statusCode}")

            val raw = parseNetworkToRawString(networkResponse) // data can be null
            Log.d(LOG_TAG,"${useCase.requestName} got response: \n$raw")

            val elapsedMs = SystemClock.elapsedRealtime() - timeStamp
            Log.d(LOG_TAG, "${useCase.requestName} response took $elapsedMs ms")

            val json = parseNetworkResponseToJson(raw)
            serverResponse = handler.createResponse(json)!!

            handler.onWorkerSuccess(serverResponse)
            com.android.volley.Response.success(serverResponse, HttpHeaderParser.parseCacheHeaders(networkResponse))
        } catch (e: UnsupportedEncodingException) {
            this.clientException = ClientException("Could not parse response", e)
            isErrorHandled = true
            com.android.volley.Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            this.clientException = ClientException("Could not parse response", e)
            isErrorHandled = true
            com.android.volley.Response.error(ParseError(e))
        } catch (e: IllegalStateException) {
            this.clientException = ClientException("Could not parse response", e)
            isErrorHandled = true
            com.android.volley.Response.error(ParseError(e))
        }
    }

    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        // -1 stands for "no HTTP response", as with a connection failure or a timeout.
        val statusCode = volleyError?.networkResponse?.statusCode ?: -1
        Log.e(LOG_TAG,"${useCase.requestName} statusCode: $statusCode")

        val raw = parseNetworkToRawString(volleyError?.networkResponse)
        Log.e(LOG_TAG, "${useCase.requestName} ERROR got response: \n[${volleyError?.javaClass}] : \n$raw", volleyError)

        val elapsedMs = SystemClock.elapsedRealtime() - timeStamp
        Log.d(LOG_TAG, "${useCase.requestName} response took $elapsedMs ms")

        // Classification happens here on the network thread. It is reported now only in
        // worker-only mode, otherwise it waits for deliverError.
        checkJsonErrorResponse(volleyError, statusCode)

        if (handler.doWorkerResponseOnly && volleyError != null) {
            handleVolleyError(statusCode)
        }

        return super.parseNetworkError(volleyError)
    }

    override fun deliverResponse(response: R) {
        // In worker-only mode the response has already gone to onWorkerSuccess during parsing.
        if (!handler.doWorkerResponseOnly) handler.onSuccess(response)
        completionHandler()
    }

    override fun deliverError(error: VolleyError?) {
        super.deliverError(error)
        if (!handler.doWorkerResponseOnly && error != null) {
            // The status is read again from the error Volley delivers, which is the value
            // parseNetworkError returned.
            val statusCode = error.networkResponse?.statusCode ?: -1
            handleVolleyError(statusCode)
        }
        completionHandler()
    }

    override fun getParams(): Map<String, String> {
        return this.parameters
    }

    /**
     * Holds a "file" entry only when uploading. That entry needs a "filename" key in parameters
     * and reads the whole file into memory.
     */
    protected fun getByteData(): Map<String, DataPart>? {
        val params = HashMap<String, DataPart>()
        if (assertFileUpload) params["file"] = DataPart(this.parameters["filename"]!!, fullyReadFileToBytes(this.file!!))
        return params
    }

    /**
     * A JsonSyntaxException leaves the empty object, so an error body that is not JSON still
     * yields an ErrorResponse built from {}.
     */
    private fun parseVolleyErrorToJson(volleyError: VolleyError?): JsonObject {
        var json = JsonObject()
        if (volleyError == null) return json

        try {
            json = parseNetworkResponseToJson(volleyError.networkResponse)
        } catch (e: JsonSyntaxException) {
            // can ignore, return empty json
        }
        return json
    }

    /**
     * The default json argument is evaluated before the isErrorHandled check. Branch order
     * matters: connection and timeout errors win, and AuthFailureError counts as auth only with
     * status 401. Otherwise, for example, status 302 gives errorResponse, while status -1 with a
     * plain VolleyError gives "UNKNOWN ERROR".
     */
    private fun checkJsonErrorResponse(volleyError: VolleyError?, statusCode: Int, json: JsonObject = parseVolleyErrorToJson(volleyError)) {
        if (isErrorHandled) return

        when {
            volleyError is NoConnectionError -> {
                this.offlineException = OfflineException("OFFLINE, could not send request", volleyError)
            }
            volleyError is TimeoutError -> {
                this.offlineException = OfflineException("TIMEOUT, could not send request", volleyError)
            }
            volleyError is AuthFailureError && statusCode == 401 -> {
                this.authException = AuthFailedException("AUTH FAILED ", volleyError)
                this.errorResponse = ErrorResponse(json)
            }
            volleyError is ServerError -> {
                this.errorResponse = ErrorResponse(json)
            }
            else -> {
                if (statusCode >= 300) {
                    // has server side error
                    this.errorResponse = ErrorResponse(json)
                } else {
                    this.clientException = ClientException("UNKNOWN ERROR", volleyError)
                }
            }
        }
        isErrorHandled = true
    }

    /**
     * Only the first non-null field is reported: offline, then auth (which also carries any
     * errorResponse), then server error, then client error. If all are null, nothing is called.
     */
    private fun handleVolleyError(statusCode: Int) {
        when {
            offlineException != null -> {
                handler.onOfflineException(offlineException!!)
            }
            authException != null -> {
                handler.onAuthException(authException!!, errorResponse)
            }
            errorResponse != null -> {
                handler.onErrorResponse(errorResponse!!, statusCode)
            }
            clientException != null -> {
                handler.onException(clientException!!)
            }
        }
    }

    /**
     * One text part is written per entry in map iteration order. The encoding argument only feeds
     * the error message, because buildTextPart reads getParamsEncoding itself.
     */
    private fun textParse(dataOutputStream: DataOutputStream, params: Map<String, String>, encoding: String) {
        try {
            for (entry in params.entries) {
                this.buildTextPart(dataOutputStream, entry.key, entry.value)
            }
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("Encoding not supported: $encoding", e)
        }
    }

    private fun dataParse(dataOutputStream: DataOutputStream, data: Map<String, DataPart>) {
        for (entry in data) {
            val inputName = entry.key
            val dataFile = entry.value
            this.buildDataPart(dataOutputStream, dataFile, inputName)
        }
    }

    /**
     * The header lines go through writeBytes, which keeps only the low byte of each char. The
     * value is encoded with getParamsEncoding.
     */
    private fun buildTextPart(dataOutputStream: DataOutputStream, parameterName: String, parameterValue: String) {
        dataOutputStream.writeBytes("$twoHyphens$boundary$lineEnd")
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"$parameterName\"$lineEnd")
        dataOutputStream.writeBytes(lineEnd)
        dataOutputStream.write("$parameterValue$lineEnd".toByteArray(Charset.forName(this.getParamsEncoding())))
    }

    private fun buildDataPart(dataOutputStream: DataOutputStream, dataFile: DataPart, inputName: String) {
        dataOutputStream.writeBytes("$twoHyphens$boundary$lineEnd")
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"$inputName\"; filename=\"${dataFile.fileName}\"$lineEnd")

        // A null or blank mimeType omits the Content-Type line, which is the case for the DataPart
        // built in getByteData.
        if (dataFile.mimeType != null && dataFile.mimeType.isNotBlank()) {
            dataOutputStream.writeBytes("Content-Type: " + dataFile.mimeType + lineEnd)
        }
        dataOutputStream.writeBytes(lineEnd)

        val fileInputStream = ByteArrayInputStream(dataFile.content)
        var bytesAvailable = fileInputStream.available()

        // Copies in chunks of at most 1 MiB. Content of 2.5 MiB is written as 1 MiB, 1 MiB and 0.5
        // MiB, after which available() is 0 and the read returns no bytes, ending the loop.
        var maxBufferSize = 1024 * 1024
        var bufferSize = Math.min(bytesAvailable, maxBufferSize)
        val buffer = ByteArray(bufferSize)

        // read file and write it into form...
        var bytesRead = fileInputStream.read(buffer, 0, bufferSize)

        while (bytesRead > 0) {
            Log.d(LOG_TAG, "--bytesAvailable: $bytesAvailable")
            // Writing bufferSize bytes matches bytesRead because a ByteArrayInputStream fills the
            // requested length while bytes remain.
            dataOutputStream.write(buffer, 0, bufferSize)
            bytesAvailable = fileInputStream.available()
            bufferSize = Math.min(bytesAvailable, maxBufferSize)
            bytesRead = fileInputStream.read(buffer, 0, bufferSize)
        }

        dataOutputStream.writeBytes(lineEnd)
    }

    /**
     * The size is f.length() cast to Int, so the whole file must fit in one array.
     */
    fun fullyReadFileToBytes(f: File): ByteArray {
        var size = f.length().toInt()
        val bytes = ByteArray(size)
        val tmpBuff = ByteArray(size)
        val fis = FileInputStream(f)
        try {
            var read = fis.read(bytes, 0, size)
            // A short first read is completed in the loop, which copies each extra chunk to offset
            // size - remain. For example, size 100 with a first read of 60 copies the next 40
            // bytes to offset 60.
            if (read < size) {
                var remain = size - read
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain)
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read)
                    remain -= read
                }
            }
        } catch (e: IOException) {
            throw e
        } finally {
            // The stream is closed whether the read succeeds or rethrows.
            fis.close()
        }
        return bytes
    }
}
