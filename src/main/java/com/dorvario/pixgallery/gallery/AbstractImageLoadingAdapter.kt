package com.dorvario.pixgallery.gallery

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.dorvario.pixcore.model.ImageToLoadSettings

/**
 * Base of the adapters whose items show an image loaded with [com.dorvario.pixcore.utils.UtilGlide]:
 * the subclass names the ids of the image, the loading indicator and the play button of its item layout,
 * and [initSettings] prepares the loading settings for a holder.
 */
abstract class AbstractImageLoadingAdapter<VH : RecyclerView.ViewHolder?>(
    protected val context: Context?,
    protected val requestManager: RequestManager
) : RecyclerView.Adapter<VH>() {

    abstract fun resIdImage(): Int

    abstract fun resIdLoadingIndicator(): Int

    abstract fun resIdPlayButton(): Int

    /** Colour resource shown behind the image while it loads. */
    abstract fun preLoadingColor(): Int

    /** Loading settings for the views of [holder]; [baseUrl] is the url that relative file urls start from. */
    open fun initSettings(holder: ImageViewHolder, baseUrl: String): ImageToLoadSettings? {
        val settingsContext = context ?: holder.itemView.context
        return ImageToLoadSettings(settingsContext, requestManager).apply {
            if (baseUrl.isNotEmpty()) {
                this.baseUrl = baseUrl
            }
            imageView = holder.image
            loadingIndicator = holder.loadingIndicator
            videoPlayButton = holder.playButton
            backgroundColorPreLoading = preLoadingColor()
        }
    }

    open inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView? = itemView.findViewById(resIdImage())
        var loadingIndicator: View? = itemView.findViewById(resIdLoadingIndicator())
        var playButton: View? = itemView.findViewById(resIdPlayButton())
    }
}
