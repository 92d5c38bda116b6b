/*
 * Downloads a list of files on an AsyncTask background thread and writes each one into its target
 * directory, unpacking any ".zip" entry in place once it has arrived. downloadAsync starts the
 * task, and doInBackground walks the list, calling downloadFromUrl for each file. While bytes are
 * streamed, onWorkDone adds to currentDownloadSize and publishes progress, which onProgressUpdate
 * turns into a percentage of totalDownloadSize for the listener on the UI thread. An exception
 * caught in the background is kept in a field, and onPostExecute reports it instead of the
 * download count.
 */
package com.dorvario.client.download

import android.os.AsyncTask
import android.util.Log
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.utils.UtilStorage
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

/**
 *
 * This AsyncTask downloads several files from a server via url.
 *
 *
 * This AsyncTask handles unpacking zip files locally if listed in
 * files list parameters.
 *
 * @param serverFiles The files which should be downloaded
 * @constructor Create an AsyncTask for downloading a filelist.
 */
class FileDownloadClient(private val serverFiles: ArrayList<FileToDownload>) :
    AsyncTask<Any, FileDownloadClient.MonitorUpdate, Boolean?>() {

    /**
     * Wraps a single file in a one-element list.
     */
    constructor(serverFile: FileToDownload) : this(arrayListOf(serverFile))

    /**
     * Counts only files that were actually fetched; files skipped because their local size already
     * matches are not counted.
     */
    private var countDownloaded: Int = 0
    private var currentDownloadSize = 0L
    private var exception: Exception? = null

    /**
     * Fixed in init as the sum of every fileSize plus 2 per file, and used as the denominator of
     * the progress percentage.
     */
    private var totalDownloadSize = 0L
    var downloadListener: DownloadListener? = null
    var executed = false
        private set

    var showProgressbarWhileLoading = true

    /**
     * Download is multiple, e.g. two or more files.
     */
    private var downloadMultiple = false

    /**
     * For example, files of 1000 and 500 bytes set downloadMultiple and give a totalDownloadSize
     * of 1000+2 + 500+2 = 1504.
     */
    init {
        if (serverFiles.size > 1) {
            downloadMultiple = true
        }

        for (create in serverFiles) {
            // The +2 covers the two progress steps reported around unzipping
            totalDownloadSize += create.fileSize + 2
        }
    }

    /**
     * Sets executed before execute(), because an AsyncTask can be executed only once.
     */
    fun downloadAsync() {
        executed = true
        if (serverFiles.isEmpty()) {
            Log.d(LOG_TAG, "nothing to download")
        } else {
            Log.d(LOG_TAG, "start downloading ${serverFiles.size} files in background.")
        }
        startExecute()
    }

    private fun startExecute(){
        execute()
    }


    /**
     * onPostExecute decides by the exception field, not by this return value.
     */
    override fun doInBackground(vararg param: Any): Boolean? {
        if (serverFiles.isEmpty()) {
            return null
        }

        Log.v(LOG_TAG, "running")

        try {
            for (file in serverFiles) {
                // Cancellation is polled before each file and again before unzipping, so a
                // cancelled task stops between steps.
                if (isCancelled) return false
                doProgressUpdate(0, file.fileName)

                var success = false

                // An IOException for one file is stored and the loop goes on to the next file; a
                // later failure overwrites the stored one.
                try {
                    success = downloadFromUrl(file)
                } catch (e: IOException) {
                    Log.e(LOG_TAG, "Could not download file ${file.fileUrl}")
                    exception = e
                }

                if (success) {
                    countDownloaded++
                    if (file.fileName.endsWith(".zip")) {
                        if (isCancelled) return false

                        val zipFile = file.fileName
                        val dir = file.targetDir

                        val directory = File(dir)
                        if (!directory.exists()) {
                            directory.mkdirs()
                        }

                        val zipFilePath = directory.toString() + File.separator + zipFile
                        val destFilePath = directory.toString() + File.separator
                        Log.v(LOG_TAG, "unzip File: unzip($zipFilePath, $destFilePath)")
                        val unzip = Unzip(zipFilePath, destFilePath)
                        // These two steps of 1 around unpack match the +2 per file added in init,
                        // so a fully processed zip reaches its share of the total.
                        onWorkDone(1, file.fileName)
                        unzip.unpack()
                        onWorkDone(1, file.fileName)
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "Some strange exception happend.", ex)
            exception = ex
        }

        return null
    }

    override fun onProgressUpdate(vararg values: MonitorUpdate) {
        super.onProgressUpdate(*values)
        if (showProgressbarWhileLoading && downloadListener != null) {
            val monitorUpdate = values[0]
            // For example, 752 done of 1504 gives 50f, which is rounded to a workDone of 50; only
            // the first MonitorUpdate's message is passed on.
            val progress = currentDownloadSize * 100f / this.totalDownloadSize
            downloadListener?.workDone = Math.round(progress)
            downloadListener?.downloadNewFile = monitorUpdate.message
            downloadListener?.onProgressUpdate()
        }
    }

    override fun onPostExecute(success: Boolean?) {
        // A stored exception takes precedence, so a partly successful run with one failure is
        // reported only as an exception.
        if (exception != null) {
            downloadListener?.onDownloadFinishedWithException(exception!!)
        } else {
            doFinishCallback(countDownloaded)
        }
    }

    override fun onCancelled() {
        Log.w(LOG_TAG, "downloading files has been cancelled")
        downloadListener?.onDownloadCancelled()
        super.onCancelled()
    }

    /**
     * cancel(true) may interrupt the worker; the loops also poll isCancelled, and AsyncTask then
     * calls onCancelled instead of onPostExecute.
     */
    fun doCancel() {
        Log.d(LOG_TAG, "user cancel task")
        this.cancel(true)
    }

    /**
     * Downloads a single file from its url, unless the local file already has the server size.
     *
     * @param serverFile the file to download
     */
    private fun downloadFromUrl(serverFile: FileToDownload): Boolean {

        val fileNameWithPath = serverFile.fileName
        val directoryWithoutFilename = serverFile.targetDir

        val url = URL(serverFile.fileUrl)

        val targetFile = File(directoryWithoutFilename + File.separator + fileNameWithPath)
        // If the target cannot be created, any leftover is removed and the file is treated as not
        // downloaded.
        if (!UtilStorage.createNewFile(DorvarioCoreApplication.getAppContext(), targetFile)) {
            Log.e(LOG_TAG, "Could not create new file: ${targetFile.absolutePath}")
            UtilStorage.deleteFile(directoryWithoutFilename, fileNameWithPath)
            return false
        }

        val localSize = targetFile.length()
        val serverSize = serverFile.fileSize

        // Equal sizes count as already present, so the file is neither counted nor unzipped.
        if (localSize == serverFile.fileSize) {
            Log.d(LOG_TAG, "skip file: $targetFile ($serverSize  bytes)")
            return false
        }

        Log.d(
            LOG_TAG,
            "download file '$targetFile' because locale size ($localSize bytes) differs from server size ($serverSize bytes)"
        )

        // Open a connection to that URL.
        val ucon = url.openConnection()

        val bufferedInputStream = BufferedInputStream(ucon.getInputStream())

        val totalSizeBytes = ucon.getContentLength()
        Log.d(LOG_TAG, "download size: $totalSizeBytes")


        val buf = ByteArray(4096)
        var size = 0
        val fos = BufferedOutputStream(FileOutputStream(targetFile))

        bufferedInputStream.use { fos.use { out ->
            while (true) {
                val bytesRead = bufferedInputStream.read(buf)
                if (bytesRead == -1) break
                // Checked after every read; the partial file is deleted and the output is closed
                // before leaving the loop early.
                if (isCancelled) {
                    Log.d(LOG_TAG, "download cancelled")
                    UtilStorage.deleteFile(directoryWithoutFilename, fileNameWithPath)
                    out.close()
                    return false
                }
                size += bytesRead

                // Files with a size above 1 report progress chunk by chunk; files of size 0 or 1
                // instead report their fileSize once after the loop.
                if (serverFile.fileSize > 1) {
                    onWorkDone(bytesRead.toLong(), fileNameWithPath)
                }
                Log.d(LOG_TAG, "downloading : $size of $totalSizeBytes")
                out.write(buf, 0, bytesRead)
                out.flush()
            }
        } }

        if (serverFile.fileSize <= 1) {
            onWorkDone(serverFile.fileSize, fileNameWithPath)
        }

        return true
    }

    /**
     * Should be the central place for
     * reporting successful work done to the caller.
     *
     * @param workDone The amount of work (in bytes) done since the last report
     * @param message A message to show about the file progress etc.
     */
    private fun onWorkDone(workDone: Long, message: String) {
        currentDownloadSize += workDone
        doProgressUpdate(workDone, message)
    }

    /**
     * When showProgressbarWhileLoading is false, nothing is published, but onWorkDone still
     * advances currentDownloadSize.
     */
    private fun doProgressUpdate(workDone: Long, message: String = "") {
        if (showProgressbarWhileLoading)
            publishProgress(MonitorUpdate(workDone, message))
    }

    private fun doFinishCallback(countDownloaded: Int) {
        downloadListener?.onDownloadFinished(countDownloaded)
    }

    /**
     * Declared inner, so each instance carries a reference to its task; workDone holds the bytes
     * of one step, not the running total.
     */
    inner class MonitorUpdate(val workDone: Long, val message: String = "")

    companion object {
        private val LOG_TAG = FileDownloadClient::class.java.simpleName
    }

}
