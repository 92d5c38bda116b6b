/*
 * A mutable bundle of options for one Glide load, holding the target views, the base URL and
 * storage directory, placeholder and background resources, size, rotation, caching and signature
 * settings, and a download callback. Callers create it with a RequestManager, fill in the fields,
 * and pass it on to the loading code.
 */
package com.dorvario.pixcore.model

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.pixcore.R
import com.dorvario.pixcore.utils.UtilGlide
import java.io.File

/**
 * The context defaults to DorvarioCoreApplication's current activity when the caller gives none.
 */
class ImageToLoadSettings(val context: Context = DorvarioCoreApplication.getCurrentActivity(), val requestManager: RequestManager) {

    var baseUrl = ""
        set(path) {
            field = path
            // A separator is always appended when missing, even to an empty value, so setting ""
            // stores the bare separator.
            if (!path.endsWith(File.separator)) {
                field += File.separator
            }
        }

    var storagePath = ""
        set(path) {
            // The same rule applies here, so "cache" is stored as "cache" plus the separator.
            field = path
            if (!path.endsWith(File.separator)) {
                field += File.separator
            }
        }

    var imageView: ImageView? = null

    var videoView: VideoView? = null

    var loadingIndicator: View? = null

    var videoPlayButton: View? = null

    var placeHolderRes: Int = R.drawable.placeholder_v3

    var startingAdapterPosition = -1

    var thumbSizeMultiplier = 1f

    var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL

    var width = 0

    var height = 0

    var rotation = 0

    var backgroundColorDefault = R.color.transparent

    var backgroundColorPreLoading = R.color.transparent

    var loadVideo = false

    var videoIsPlaying = false

    var downloadImage = false

    var fileExists = true

    var isUseSignature = false

    var signature = ""

    var downloadListener: UtilGlide.OnNeedDownload? = null
}
