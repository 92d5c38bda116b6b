/*
 * Shows a non-cancelable dialog listing pending requests and downloads, one row per entry keyed by
 * a request tag, and keeps it on screen until the list empties. Callers add entries through
 * addProgress or addDownloadProgress. Each add updates the list, notifies the adapter and shows
 * the dialog on the current activity if needed. Download rows start their client when bound and
 * route its callbacks through a listener owned by the holder, which forwards them to the caller
 * and then removes the entry by tag. Every removal cancels the tag through RequestClient and
 * dismisses the dialog once nothing is left.
 */
package com.dorvario.client.progress

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.dorvario.client.R
import com.dorvario.client.RequestClient
import com.dorvario.client.download.DownloadListener
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.core.DorvarioCoreApplication

import kotlinx.android.synthetic.main.fragment_progress.*
import kotlinx.android.synthetic.main.fragment_progress.view.*

class ProgressFragment : DialogFragment() {

    // Set when show() is called and cleared in onResume or after dismissal, so a second add before
    // the fragment resumes, while isAdded still reads false, does not call show() again.
    private var isBeingAdded = false
    private val fragmentTag = "PROGRESS_FRAGMENT"
    // Adapter positions index straight into this list, so every add or remove is paired with the
    // matching notify call.
    val progressList = ArrayList<ProgressData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        progressRecycler.adapter = ProgressAdapter()
        // Back press and outside touches cannot close the dialog; it goes away only when the list
        // empties.
        isCancelable = false

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        isBeingAdded = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window feature is requested here because a dialog window accepts features only
        // before its content is set.
        return super.onCreateDialog(savedInstanceState).apply { window?.requestFeature(Window.FEATURE_NO_TITLE) }
    }

    fun addProgress(requestTag: String, @StringRes loadingMessage: Int) {
        // A plain entry is a download entry with no client and no listener, which makes
        // getItemViewType return 0 for it.
        addDownloadProgress(requestTag, loadingMessage, null, null)
    }

    fun addDownloadProgress(requestTag: String, @StringRes loadingMessage: Int, fileDownloadClient: FileDownloadClient?,
                            listener: SimpleDownloadListener?) {
        // Locks on the fragment, the same lock removeRequest takes, so list changes and their
        // adapter notifications are not interleaved.
        synchronized(this) {
            progressList.add(ProgressData(loadingMessage, requestTag, fileDownloadClient, listener))
            // Before the view exists this is skipped, and the adapter created later reads the
            // whole list instead.
            view?.progressRecycler?.adapter?.notifyItemInserted(progressList.lastIndex)
            displayProgress()
        }
    }

    // Removes only the first entry with a matching tag. With duplicate tags the later entries
    // stay, and an unknown tag does nothing.
    fun finishedProgress(requestTag: String) {
        progressList.indices.forEach { index ->
            val dataToDispose = progressList[index]
            if (dataToDispose.requestTag == requestTag) {
                removeRequest(dataToDispose, index)
                return
            }
        }
    }

    // Returns the first entry with the tag, or null; used when a row's adapter position is no
    // longer valid.
    private fun getDataByTag(requestTag: String): ProgressData? {
        progressList.indices.forEach { index ->
            val data = progressList[index]
            if (data.requestTag == requestTag)
                return data
        }
        return null
    }

    private fun removeRequest(position: Int) {
        val progressData = progressList[position]
        removeRequest(progressData, position)
    }

    private fun removeRequest(progressData: ProgressData, position: Int) {
        synchronized(this) {
            progressList.remove(progressData)
            // The tag is cancelled even when the entry finished normally.
            RequestClient.cancelRequest(progressData.requestTag)
            view?.progressRecycler?.adapter?.notifyItemRemoved(position)

            // The emptiness check is posted to the list view, so an entry added before the posted
            // action runs keeps the dialog open.
            view?.progressRecycler?.post {
                if (progressList.isEmpty()) {
                    try {
                        // This variant can run after the activity has saved its state; a remaining
                        // IllegalStateException is ignored.
                        this.dismissAllowingStateLoss()
                        isBeingAdded = false
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        }
    }

    private fun displayProgress() {
        // Example: the first add sees isBeingAdded false, isAdded false and one entry, so it shows
        // the dialog; a second add before onResume sees isBeingAdded true and skips.
        if (!isBeingAdded && !isAdded && progressList.isNotEmpty()) {
            val fragManager = DorvarioCoreApplication.getCurrentActivity().supportFragmentManager
            if (fragManager.findFragmentByTag(fragmentTag) == null) {
                try {
                    // If show() throws because state was already saved, isBeingAdded stays false
                    // and the next add tries again.
                    show(fragManager, fragmentTag)
                    isBeingAdded = true
                } catch (e: IllegalStateException) {
                }
            }
        }
    }

    inner class ProgressAdapter : RecyclerView.Adapter<RawProgressHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RawProgressHolder {
            return if (viewType == 0) {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.listitem_progress, parent, false)
                ProgressHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.listitem_download_progress, parent, false)
                DownloadViewHolder(view)
            }
        }

        override fun getItemCount() = progressList.size

        // 0: plain progress, 1: download progress
        override fun getItemViewType(position: Int): Int {
            val progressData = progressList[position]
            return when(progressData.fileDownloadClient) {
                null -> 0
                else -> 1
            }
        }

        override fun onBindViewHolder(holder: RawProgressHolder, position: Int) {
            val progressData = progressList[position]
            holder.requestTag = progressData.requestTag

            val messageIdToDisplay = progressData.loadingMessage

            // A zero id means no message and leaves the text untouched; an id that does not
            // resolve is ignored.
            if (messageIdToDisplay != 0) {
                try {
                    val messageToDisplay = DorvarioCoreApplication.getCurrentActivity().getString(messageIdToDisplay)
                    holder.message.text = messageToDisplay
                } catch (e: Resources.NotFoundException) {
                }
            }

            val fileDownloadClient = progressData.fileDownloadClient

            if (holder is DownloadViewHolder && fileDownloadClient != null) {
                holder.simpleDownloadListener = progressData.simpleDownloadListener

                // Every bind points the client at this holder's listener, so progress reaches
                // whichever holder shows the row now.
                fileDownloadClient.downloadListener = holder.downloadListener
                // Rebinding after a scroll or notify would otherwise start the same download
                // again.
                if (!fileDownloadClient.executed)
                    fileDownloadClient.downloadAsync()
            }
        }

    }

    inner class ProgressHolder(itemView: View) : RawProgressHolder(itemView)

    inner class DownloadViewHolder(itemView: View) : RawProgressHolder(itemView) {

        var simpleDownloadListener: SimpleDownloadListener? = null

        val fileName: TextView = itemView.findViewById(R.id.downloadFileName)
        val downloadProgress: TextView = itemView.findViewById(R.id.downloadProgress)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

        val downloadListener: DownloadListener = object : DownloadListener() {
            override fun onProgressUpdate() {
                // An empty name keeps the previously shown file name.
                if (downloadNewFile.isNotEmpty()) {
                    fileName.text = downloadNewFile
                }
                // For example, a workDone of 42 shows "42%" and sets the bar to 42.
                downloadProgress.text = "$workDone%"
                progressBar.progress = workDone
            }

            override fun onDownloadFinished(countDownloaded: Int) {
                simpleDownloadListener?.onDownloadFinished(countDownloaded)
                // Uses the tag that onBindViewHolder stored on this holder.
                finishedProgress(requestTag)
            }

            override fun onDownloadFinishedWithException(exception: Exception) {
                simpleDownloadListener?.onDownloadFinishedWithException(exception)
                finishedProgress(requestTag)
            }

            override fun onDownloadCancelled() {
                simpleDownloadListener?.onDownloadCancelled()
                finishedProgress(requestTag)
            }
        }

        override fun onItemClicked() {
            // With a position of -1 the list lookup throws, so the entry is found by the holder's
            // tag instead.
            val progressData = try {
                progressList[this.adapterPosition]
            } catch (e: IndexOutOfBoundsException) {
                getDataByTag(this.requestTag)
            }

            if (progressData != null) {
                progressData.fileDownloadClient?.cancel(false)
            }
            super.onItemClicked()
        }
    }

    abstract inner class RawProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var requestTag = ""
        val message: TextView = itemView.findViewById(R.id.progressMessage)

        init {
            // Every row has a cancel control that leads to onItemClicked.
            itemView.findViewById<View>(R.id.progressCancel).setOnClickListener {
                onItemClicked()
            }
        }

        open fun onItemClicked() {
            // -1 means the row no longer has an adapter position, so there is nothing to remove.
            if (this.adapterPosition != -1) {
                removeRequest(this.adapterPosition)
            }
        }
    }

    companion object {
        private val LOG_TAG = ProgressFragment::class.java.simpleName
    }
}
