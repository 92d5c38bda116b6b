/*
 * Drives Glide and a VideoView from the shared ImageToLoadSettings of one item. loadImage()
 * records whether the file is stored, picks the file or a url as the Glide model, builds request
 * options from the settings and switches the loading indicator and background when the request
 * ends. startVideoPlayer() and stopVideoPlayer() toggle the same views and the videoIsPlaying
 * flag, which loadImage() reads to show or hide the play button. Files that are not stored yet are
 * requested through OnNeedDownload, whose callback reloads the picture or restarts playback once
 * the file exists.
 */
package com.dorvario.pixcore.utils

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import java.io.File

/**
 * Loads pictures (and the first frame of videos) into the views of an
 * [ImageToLoadSettings] with Glide, from the local file if it exists and from
 * its url otherwise, and plays videos in the settings' VideoView.
 */
object UtilGlide {

    private val LOG_TAG: String = UtilGlide::class.java.simpleName

    /**
     * Asked to download the file of an image or video that is not stored locally yet.
     */
    interface OnNeedDownload {
        fun onNeedDownload(imageData: ImageData, onDownloaded: ((Boolean) -> Unit)?)
    }

    /**
     * Told when Glide has loaded a picture or its thumbnail.
     */
    interface OnGlideLoadListener {
        fun onResourceReady()
        fun onThumbReady()
    }

    fun loadImage(imageData: ImageData, settings: ImageToLoadSettings) {
        val imageView = settings.imageView ?: return

        // fileExists is written back into the shared settings and decides both the model below and
        // whether the video path is set.
        settings.fileExists = imageData.exists()
        settings.videoPlayButton?.visibility = if (imageData.isVideo && !settings.videoIsPlaying) View.VISIBLE else View.GONE
        settings.loadingIndicator?.visibility = View.VISIBLE
        imageView.setBackgroundColor(ContextCompat.getColor(settings.context, settings.backgroundColorPreLoading))

        // A stored file is loaded directly. A missing picture with download enabled starts the
        // download and shows its thumbnail url meanwhile, and the callback runs loadImage() again
        // once the file exists. Otherwise a video shows its thumbnail url and a picture its file
        // url; getUrl() yields null when no url is known.
        val model: Any? = when {
            settings.fileExists -> imageData.file
            settings.downloadImage && settings.downloadListener != null && !imageData.isVideo -> {
                settings.downloadListener?.onNeedDownload(imageData) { downloaded ->
                    if (downloaded && imageData.exists()) loadImage(imageData, settings)
                }
                getUrl(imageData, settings, imageData.thumbUrl)
            }
            else -> getUrl(imageData, settings, if (imageData.isVideo) imageData.thumbUrl else imageData.fileUrl)
        }

        // The video path is set only for a stored file; starting playback is left to
        // startVideoPlayer().
        if (settings.loadVideo && imageData.isVideo && settings.fileExists) {
            settings.videoView?.setVideoPath(imageData.absoluteFilePath())
        }

        var options = RequestOptions()
            .placeholder(settings.placeHolderRes)
            .error(settings.placeHolderRes)
            .diskCacheStrategy(settings.diskCacheStrategy)
        if (settings.width > 0 && settings.height > 0) {
            options = options.override(settings.width, settings.height)
        }
        // Only a multiplier strictly between 0 and 1 is applied, e.g. 0.5 loads at half the target
        // size, while 0 or 1 keeps the full size.
        if (settings.thumbSizeMultiplier > 0f && settings.thumbSizeMultiplier < 1f) {
            options = options.sizeMultiplier(settings.thumbSizeMultiplier)
        }
        // Rotations that are multiples of 360, including 0, add no transform.
        if (settings.rotation % 360 != 0) {
            options = options.transform(Rotate(settings.rotation))
        }
        if (settings.isUseSignature) {
            val file = imageData.file
            // Without an explicit signature the key combines path, modification time and size, so
            // a file rewritten at the same path gets a new cache key instead of the cached image.
            val key = settings.signature.ifEmpty { "${file.absolutePath}:${file.lastModified()}:${file.length()}" }
            options = options.signature(ObjectKey(key))
        }

        settings.requestManager
            .load(model)
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    Log.w(LOG_TAG, "could not load $imageData", e)
                    settings.loadingIndicator?.visibility = View.GONE
                    // Returning false lets Glide go on and put the error placeholder into the
                    // view.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    settings.loadingIndicator?.visibility = View.GONE
                    // The pre-loading background is replaced by the default one only on success;
                    // after a failure it stays.
                    imageView.setBackgroundColor(ContextCompat.getColor(settings.context, settings.backgroundColorDefault))
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * Plays the video in the settings' VideoView; asks the download listener
     * for the file first if it is not stored locally.
     */
    fun startVideoPlayer(settings: ImageToLoadSettings, imageData: ImageData) {
        val videoView = settings.videoView ?: return

        // A missing file is downloaded first; the callback restarts playback only if the file now
        // exists and no playback began in the meantime.
        if (!imageData.exists()) {
            settings.downloadListener?.onNeedDownload(imageData) { downloaded ->
                if (downloaded && imageData.exists() && !settings.videoIsPlaying) startVideoPlayer(settings, imageData)
            }
            return
        }

        // The flag is set before preparing, so a loadImage() during playback keeps the play button
        // hidden.
        settings.videoIsPlaying = true
        settings.videoPlayButton?.visibility = View.GONE
        settings.loadingIndicator?.visibility = View.VISIBLE
        videoView.visibility = View.VISIBLE
        // The picture is hidden only once the player is prepared, so it stays visible while the
        // video loads.
        videoView.setOnPreparedListener { player ->
            settings.loadingIndicator?.visibility = View.GONE
            settings.imageView?.visibility = View.INVISIBLE
            player.start()
        }
        videoView.setOnCompletionListener { stopVideoPlayer(settings) }
        // Completion and errors both return to the picture; returning true marks the error as
        // handled by this listener.
        videoView.setOnErrorListener { _, what, extra ->
            Log.e(LOG_TAG, "could not play ${imageData.absoluteFilePath()} ($what, $extra)")
            stopVideoPlayer(settings)
            true
        }
        videoView.setVideoPath(imageData.absoluteFilePath())
    }

    fun stopVideoPlayer(settings: ImageToLoadSettings) {
        // Resets the views and the flag whatever the current state is, so it also works on a
        // player that never started.
        settings.videoView?.let { videoView ->
            videoView.stopPlayback()
            videoView.visibility = View.GONE
        }
        settings.imageView?.visibility = View.VISIBLE
        settings.videoPlayButton?.visibility = View.VISIBLE
        settings.loadingIndicator?.visibility = View.GONE
        settings.videoIsPlaying = false
    }

    /**
     * @return the url of the file: relative urls are resolved against the settings' base url,
     * a url that names a folder (with or without its last slash) gets the file name appended
     */
    private fun getUrl(imageData: ImageData, settings: ImageToLoadSettings, preferredUrl: String): String? {
        // An empty preferred url, e.g. a video without thumbUrl, falls back to fileUrl; if both
        // are empty there is nothing to load.
        var url = preferredUrl.ifEmpty { imageData.fileUrl }
        if (url.isEmpty()) return null
        val namesFolder = url.endsWith("/") || (url == imageData.fileUrl && !url.endsWith(imageData.fileName))
        // Only relative urls get the base url, and one that is empty or just the separator is
        // skipped; a leading separator is cut from the url, so the base url supplies the slash
        // between them.
        if (!url.contains("://") && settings.baseUrl.isNotEmpty() && settings.baseUrl != File.separator) {
            url = settings.baseUrl + url.removePrefix(File.separator)
        }
        if (namesFolder) {
            url = url.removeSuffix("/") + "/" + imageData.fileName
        }
        return url
    }
}
