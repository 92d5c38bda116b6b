/*
 * Once a photo is taken, hands the resulting mediaFile to an UploadGalleryPhotoController and
 * starts the upload.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller

import android.app.Activity
import android.util.Log

import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.AbstractTakePhotoController

class TakeGalleryPhotoController(activity: Activity) : AbstractTakePhotoController(activity) {

    override fun postProcessing() {
        // Nothing is uploaded without a file, and a failed start is logged as an error and not
        // rethrown.
        if (mediaFile != null) {
            try {
                UploadGalleryPhotoController(activity, mediaFile).execute()
            } catch (e: UseCaseControllerException) {
                Log.e(LOG_TAG, "", e)
            }

        }
    }

    companion object {
        private val LOG_TAG = TakeGalleryPhotoController::class.java.simpleName
    }
}
