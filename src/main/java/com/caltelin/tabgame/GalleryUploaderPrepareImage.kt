/*
 * Prepares one gallery item for upload: it settles the final file name, copies the file into the
 * storage directory if it is elsewhere, stamps it with server time and the uploader's user and
 * verification data, and overwrites photos with a watermarked copy. The class is itself a suspend
 * function of a CoroutineScope, so it can be passed wherever such a block is expected.
 */
package com.caltelin.tabgame

import android.util.Log

import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.utils.UtilPhoto
import com.dorvario.pixgallery.GalleryImageData
import com.caltelin.tabgame.preferences.EventPreference

import kotlinx.coroutines.CoroutineScope

internal class GalleryUploaderPrepareImage(private val imageData: GalleryImageData, private val baseStoragePath: String, private val uploader: GalleryUploader) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Names starting with "EPL" are kept as they are; any other name is replaced by a fresh
        // name from UtilPhoto, with separate naming for videos and photos.
        val fileName: String = when {
            imageData.fileName.startsWith("EPL") -> imageData.fileName
            imageData.isVideo -> UtilPhoto.getNewVideoFileName()
            else -> UtilPhoto.getNewPhotoFileName()
        }

        //Transfer image from cache to correct image directory
        if (!imageData.filePath.startsWith(baseStoragePath)) {
            Log.d(GalleryUploader.LOG_TAG, "--copyFile: $imageData")
            Log.d(GalleryUploader.LOG_TAG, "--baseStoragePath: $baseStoragePath")
            UtilStorage.copyFile(uploader, imageData.absoluteFilePath(), baseStoragePath + fileName)
            // Path and name are updated after the copy, so later steps that read imageData.file
            // work on the copy inside baseStoragePath rather than the cached source.
            imageData.filePath = baseStoragePath
            imageData.fileName = fileName
        }
        imageData.timeStamp.setDate(EventPreference.getInstance().getCurrentServerTimeStamp(uploader))
        imageData.isReported = uploader.galleryData.needVerify
        imageData.userName = uploader.galleryData.userName
        imageData.userId = uploader.galleryData.userId
        Log.d(GalleryUploader.LOG_TAG, "--imageData: $imageData")
        //don't watermark videos
        if (!imageData.isVideo) {
            val bmp = uploader.loadBitmapAndAddWatermark(imageData)
            // The watermarked bitmap is written back over the same file at JPEG-style quality 95,
            // replacing the unmarked image.
            UtilStorage.saveImageInFile(imageData.file, bmp, 95)
        }
    }
}
