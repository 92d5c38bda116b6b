/*
 * Feeds a pager with one MediaFragment per image file name, each pointing at a file under the
 * private storage directory plus the shared base URL. Construction also rescales the shared image
 * size to the display width. When a fragment reports a missing file, the adapter downloads it
 * through RequestClient and, on success, restarts playback on the last reported page. Callers must
 * pass each page selection to pageChanged, which stops the previous player and starts the new one.
 */
package com.caltelin.tabgame.viewadapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorvario.client.RequestClient
import com.dorvario.client.download.FileToDownload
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.MediaFragment
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.R
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util

class FullScreenImageAdapter(
    private val fm: FragmentManager,
    private val activity: Activity?,
    imageFileNames: ArrayList<String>,
    baseUrl: String,
    imagePath: String,
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var baseUrl: String = ""
    private val imagesList = ArrayList<ImageData>()
    private val inflater: LayoutInflater

    private var lastPosition = -1
    private var currentFragment: MediaFragment? = null
    private var isLoadingVideo = false

    init {
        this.baseUrl = baseUrl
        // Removes a single trailing slash, so "host/media/" becomes "host/media"; only one slash
        // is removed.
        if (this.baseUrl.endsWith("/")) {
            this.baseUrl = this.baseUrl.substring(0, this.baseUrl.length - 1)
        }

        inflater = LayoutInflater.from(activity)

        val displayMetrics = DisplayMetrics()
        // With a null activity the metrics are never filled and width and height stay zero.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val originWidth = displayMetrics.widthPixels
        val originHeight = displayMetrics.heightPixels

        // Float division, e.g. a 1080x1920 screen gives 1080 / 320 * 120 = 405 wide and 1920 /
        // 1080 * 405 = 720 high; these write companion fields shared by every adapter instance.
        newImageWidth = (originWidth / minScreenWidth) * minImageWidth
        newImageHeight = (originHeight.toFloat() / originWidth) * newImageWidth

        imageFileNames.forEach { imageFileName ->
            val tempImageData = ImageData(UtilStorage.getPrivateDir() + imagePath, imageFileName)
                .also { it.fileUrl = this.baseUrl }
            imagesList.add(tempImageData)
        }
    }

    /**
     * Builds a new fragment every call, wiring its click and missing-file handlers.
     */
    override fun getItem(position: Int): Fragment {
        val imageData = imagesList[position]

        val fragment = MediaFragment(imageData)
            .also { it.scaleType = ImageView.ScaleType.FIT_CENTER }
            .also { f -> f.clickListener = android.view.View.OnClickListener {
                // A click vibrates and closes the activity; nothing happens when no activity was
                // given.
                activity?.let {
                    Util.singleButtonVibration(it)
                    activity.finish()
                }
            } }
            .also { f -> f.downloadListener = object: UtilGlide.OnNeedDownload {
                override fun onNeedDownload(
                    imageData: ImageData,
                    onDownloaded: ((Boolean) -> Unit)?
                ) {
                    // While set, forceVideoStart records the fragment but does not start its
                    // player.
                    isLoadingVideo = true

                    val toDownload = FileToDownload(
                        imageData.fileName,
                        imageData.filePath,
                        1L,
                        imageData.fileUrl,
                    )

                    RequestClient.downloadFile(
                        UseCase.GET_VIDEO_FILE,
                        toDownload,
                        object : SimpleDownloadListener() {
                            override fun onDownloadFinished(countDownloaded: Int) {
                                onDownloaded?.invoke(true)
                                isLoadingVideo = false
                                // Resumes playback on the page last passed to pageChanged.
                                forceVideoStart(lastPosition)
                            }

                            // Failure and cancellation only report false and clear the flag; no
                            // playback is started.
                            override fun onDownloadFinishedWithException(exception: Exception) {
                                onDownloaded?.invoke(false)
                                isLoadingVideo = false
                            }

                            override fun onDownloadCancelled() {
                                onDownloaded?.invoke(false)
                                isLoadingVideo = false
                            }
                        },
                        false
                    )
                }
            } }

        return fragment
    }

    override fun getCount(): Int {
        return this.imagesList.size
    }

    /**
     * Repeating the current position neither stops nor starts anything.
     */
    fun pageChanged(position: Int) {
        if (position != lastPosition) {
            currentFragment?.stopVideoPlayer()
            forceVideoStart(position)
        }

        lastPosition = position
    }

    fun forceVideoStart(position: Int) {
        // Uses the tag FragmentPagerAdapter assigns, built from the pager view id and the item id,
        // which defaults to the position; returns null for pages not yet created, leaving
        // currentFragment unchanged.
        val fragment = fm.findFragmentByTag("android:switcher:" + R.id.imagePager + ":" + position)

        if (fragment is MediaFragment) {
            if (!isLoadingVideo) {
                fragment.startVideoPlayer()
            }

            // Recorded even when start was skipped, so the next page change still stops it.
            currentFragment = fragment
        }
    }

    companion object {
        private val LOG_TAG = FullScreenImageAdapter::class.java.name
        /**
         * Defaults only; every construction overwrites the width and height.
         */
        var newImageWidth = 1200F
        var newImageHeight = 800F
        var minScreenWidth = 320F
        var minImageWidth = 120F


    }
}
