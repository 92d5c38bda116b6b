/*
 * Shows a single image from an ImageData kept in the fragment arguments, with no video view,
 * loading indicator or download listener. The constructors store the ImageData in the arguments
 * bundle. onViewCreated applies scaleType, builds ImageToLoadSettings holding only the image view,
 * and calls UtilGlide.loadImage. The click listener is attached in onResume and cleared in
 * onPause.
 */
package com.dorvario.pixcore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.bumptech.glide.Glide
import com.dorvario.core.DorvarioCoreFragment
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import java.io.File

class SimpleImageFragment(): DorvarioCoreFragment() {
    /**
     * Resolved on first access; a missing argument falls back to a default ImageData.
     */
    private val imageData: ImageData by lazy { arguments?.getParcelable(IMAGE_DATA) ?: ImageData() }
    /**
     * Only read in onViewCreated, so later changes do not affect a view that already exists.
     */
    var scaleType: ScaleType = ScaleType.CENTER_CROP
    var clickListener: OnClickListener? = null

    /**
     * Public but only assigned in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settings: ImageToLoadSettings

    /**
     * Every other constructor ends here, which puts the data in the arguments bundle.
     */
    constructor(imageData: ImageData): this() {
        arguments = Bundle().apply { putParcelable(IMAGE_DATA, imageData) }
    }

    constructor(abstractFilePath: String): this(ImageData(abstractFilePath))

    constructor(filePath: String, fileName: String): this(ImageData(filePath, fileName))

    constructor(file: File): this(ImageData(file))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_simple_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.simpleImage).scaleType = scaleType
        // context!! throws if the fragment has no context, and no other view is set, so only the
        // image is loaded.
        settings = ImageToLoadSettings(context!!, Glide.with(this)).also { imageToLoad ->
            imageToLoad.imageView = requireView().findViewById<ImageView?>(R.id.simpleImage)
        }
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()
        // A null clickListener leaves the image without a handler.
        requireView().findViewById<ImageView>(R.id.simpleImage).setOnClickListener(clickListener)
    }

    override fun onPause() {
        super.onPause()
        // The listener is cleared on pause, so it fires only while the fragment is resumed.
        requireView().findViewById<ImageView>(R.id.simpleImage).setOnClickListener(null)
    }

    companion object {
        private const val IMAGE_DATA = "imageData"
    }
}
