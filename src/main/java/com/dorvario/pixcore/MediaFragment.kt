/*
 * Shows one image or video described by an ImageData, which is kept in the fragment arguments. The
 * secondary constructors store that ImageData in the arguments bundle. onViewCreated applies
 * scaleType, builds ImageToLoadSettings from the layout's views and the download listener, and
 * passes both to UtilGlide.loadImage. onResume attaches the click handlers, and onPause removes
 * them and stops playback, so settings exists before either video method can run from these
 * callbacks.
 */
package com.dorvario.pixcore

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.dorvario.core.DorvarioCoreFragment
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

@Suppress("PrivatePropertyName")
class MediaFragment() : DorvarioCoreFragment() {
    /**
     * Read from the arguments once, on first access; if the arguments or the key are missing, a
     * default ImageData is used.
     */
    private val imageData: ImageData by lazy { arguments?.getParcelable(IMAGE_DATA) ?: ImageData() }

    /**
     * Applied only in onViewCreated, so it must be set before the view is created to take effect.
     */
    var scaleType: ScaleType = ScaleType.CENTER_CROP
    /**
     * Copied into settings in onViewCreated; setting it later does not reach the loader.
     */
    var downloadListener: UtilGlide.OnNeedDownload? = null
    var clickListener: OnClickListener? = null

    /**
     * Assigned in onViewCreated; calling startVideoPlayer or stopVideoPlayer on a video before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var settings: ImageToLoadSettings

    /**
     * The other constructors delegate here, so every path ends with the data in the arguments
     * bundle that the lazy imageData reads.
     */
    constructor(imageData: ImageData): this() {
        arguments = Bundle().apply { putParcelable(IMAGE_DATA, imageData) }
    }

    constructor(abstractFilePath: String): this(ImageData(abstractFilePath))

    constructor(filePath: String, fileName: String): this(ImageData(filePath, fileName))

    constructor(file: File): this(ImageData(file))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<PhotoView>(R.id.mediaImage).scaleType = scaleType
        // The Glide request manager is bound to this fragment, so its loads follow the fragment's
        // lifecycle.
        settings = ImageToLoadSettings(activity as Context, Glide.with(this)).also { imageToLoad ->
            imageToLoad.imageView = requireView().findViewById<ImageView?>(R.id.mediaImage)
            imageToLoad.videoView = requireView().findViewById<VideoView?>(R.id.mediaVideo)
            imageToLoad.loadingIndicator = requireView().findViewById<View?>(R.id.mediaLoadingIndicator)
            imageToLoad.videoPlayButton = requireView().findViewById<View?>(R.id.mediaPlayButton)
            imageToLoad.downloadListener = downloadListener
        }
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<PhotoView>(R.id.mediaImage).setOnClickListener(clickListener)
        // The play button goes through startVideoPlayer, which ignores taps when the data is not a
        // video.
        requireView().findViewById<ImageView>(R.id.mediaPlayButton).setOnClickListener { startVideoPlayer() }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<PhotoView>(R.id.mediaImage).setOnClickListener(null)
        // Playback is stopped whenever the fragment leaves the foreground.
        stopVideoPlayer()
    }

    fun startVideoPlayer() {
        if (imageData.isVideo) {
            UtilGlide.startVideoPlayer(settings, imageData)
        }
    }

    fun stopVideoPlayer() {
        if (imageData.isVideo) {
            UtilGlide.stopVideoPlayer(settings)
        }
    }

    companion object {
        private val LOG_TAG = MediaFragment::class.java.simpleName
        private const val IMAGE_DATA = "imageData"
    }
}
