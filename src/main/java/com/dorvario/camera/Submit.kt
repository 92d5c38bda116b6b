/*
 * Shows a newly captured file so the user can confirm or cancel it. onCreate reads the file path
 * from the launching intent, puts the layout's media, progress, video and play-button views into
 * one ImageToLoadSettings, and passes it with an ImageData to UtilGlide for display. onResume
 * wires the play, done and cancel buttons. onPause stops video playback, using the settings and
 * imageData that onCreate assigned.
 */
package com.dorvario.camera

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.github.chrisbanes.photoview.PhotoView

class Submit : DorvarioPixCoreActivity() {

    private lateinit var settings: ImageToLoadSettings
    private lateinit var imageData: ImageData

    /**
     * Stays empty if the intent lacks the KEY_NEW_FILE extra, and ImageData is still built from
     * it.
     */
    private var filePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_submit)

        if (intent != null && intent.extras != null) {

            val extras = intent.extras
            if (extras != null) {
                this.filePath = extras.getString(KEY_NEW_FILE, "")
            }
        }

        settings = ImageToLoadSettings(this, Glide.with(this))
        settings.imageView = findViewById<PhotoView>(R.id.submitMedia)
        settings.loadingIndicator = findViewById<ProgressBar>(R.id.submitLoadingIndicator)
        settings.videoView = findViewById<VideoView>(R.id.submitVideo)
        settings.videoPlayButton = findViewById<ImageView>(R.id.submitPlayButton)
        settings.backgroundColorDefault = R.color.black
        settings.backgroundColorPreLoading = R.color.transparent
        settings.isUseSignature = true

        // The play handler in onResume and onPause both use imageData and settings, so both must
        // be set here first.
        imageData = ImageData(filePath)
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()

        Log.d(LOG_TAG, "--filePath: $filePath")

        // Listeners are set again on every resume, and each call replaces the previous listener.
        findViewById<ImageView>(R.id.submitPlayButton).setOnClickListener {
            UtilGlide.startVideoPlayer(settings, imageData)
        }

        try {
            findViewById<ImageButton>(R.id.submitDone).setOnClickListener {
                Log.d(LOG_TAG, "File confirmed: $filePath")

                // Only a result code is returned, with no data intent, so the caller must already
                // know the file path.
                setResult(Activity.RESULT_OK)
                finish()
            }

            findViewById<ImageButton>(R.id.submitCancel).setOnClickListener {
                onBackPressed()
            }
        } catch (ex: NoSuchFieldError) {
            Log.e(LOG_TAG, "", ex)
        }
    }

    override fun onPause() {
        super.onPause()

        if (this.imageData.isVideo)
            UtilGlide.stopVideoPlayer(settings)
    }

    companion object {
        /**
         * Name of the intent extra that holds the path of the file to show.
         */
        const val KEY_NEW_FILE = "KEY_NEW_FILE"

        private val LOG_TAG: String = Submit::class.java.simpleName
    }
}
