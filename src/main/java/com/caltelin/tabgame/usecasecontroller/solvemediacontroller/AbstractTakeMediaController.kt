/*
 * Base for controllers that launch a nested capture activity returning a TakePictureOutcome, with
 * the captured file kept in mediaFile, which only subclasses may set. copyMediaToExternalStorage
 * copies that file into a public folder named after the app and the selected event. Under scoped
 * storage it inserts a MediaStore entry and streams the bytes into it. Otherwise it copies the
 * file into the external picture directory and scans the new file. The copy needs the storage
 * permission and happens only when the activity is a DorvarioPixCoreActivity.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.dorvario.core.PermissionHandler
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.utils.UtilPhoto
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.NestedActivity
import com.caltelin.tabgame.R
import com.caltelin.tabgame.camera.TakePictureOutcome
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController
import java.io.File
import java.io.FileInputStream

abstract class AbstractTakeMediaController<NA : NestedActivity<TakePictureOutcome>>(
  activity: Activity
) : AbstractActivityFirstUseCaseController<NestedActivity<TakePictureOutcome>, NA, TakePictureOutcome>(activity) {

  /**
   * Stays null until a subclass assigns it, and copyFile does nothing while it is null.
   */
  var mediaFile: File? = null
    protected set

  @Throws(UseCaseControllerException::class)
  override fun postUserInteraction() {
    super.postUserInteraction()
  }

  protected fun copyMediaToExternalStorage() {
    Log.d(LOG_TAG, "--copyMediaToExternalStorage: $mediaFile")
    val pixActivity = activity
    if (pixActivity is DorvarioPixCoreActivity) {
      // copies right away if the permission is already granted, otherwise once it is
      if (pixActivity.requestStoragePermission({ copyFile() }, { })) {
        copyFile()
      }
    }
  }

  private fun copyFile() {
    Log.d(LOG_TAG, "copy file to external")
    mediaFile?.let { mediaFile ->

      val isVideo = this is TakeSolutionVideoController
      val filename: String = mediaFile.name
      val mediaType = if (isVideo) "video/mp4" else "image/jpeg"
      val eventFolder = SettingsPreference.getSelectedEvent().toString()
      val appName = activity.getString(R.string.app_name)

      if (PermissionHandler.useScopedStorage()) {
        val dirPrefix = Environment.DIRECTORY_DCIM
        // The relative path is DCIM followed by the formatted app and event folder. The separators
        // must come from the format string, because nothing is inserted between the two parts.
        val dirSuffix = String.format(Constants.PATH_DEFAULT_EXTERNAL, appName, eventFolder)
        val path = "$dirPrefix$dirSuffix"
        val resolver = activity.contentResolver
        val picCollection: Uri?
        val picDetail = ContentValues()
        if (isVideo) {
          picDetail.put(MediaStore.Video.Media.DISPLAY_NAME, filename)
          picDetail.put(MediaStore.Video.Media.RELATIVE_PATH, path)
          picDetail.put(MediaStore.Video.Media.MIME_TYPE, mediaType)
        } else {
          picDetail.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
          picDetail.put(MediaStore.Images.Media.MIME_TYPE, mediaType)
          picDetail.put(MediaStore.Images.Media.RELATIVE_PATH, path)
        }

        // An IllegalArgumentException from insert yields a null Uri, which skips the write
        // entirely.
        val picUri: Uri? = try {
          when (isVideo) {
            true -> {
              // "external_primary" targets the primary shared storage volume for the new entry.
              picCollection = MediaStore.Video.Media.getContentUri("external_primary")
              resolver.insert(picCollection, picDetail)
            }
            false -> {
              picCollection = MediaStore.Images.Media.getContentUri("external_primary")
              resolver.insert(picCollection, picDetail)
            }
          }
        } catch (e: IllegalArgumentException) {
          Log.e(LOG_TAG, "", e)
          null
        }

        //write to image
        if (picUri != null) {
          // openOutputStream may return null. Writes then go through a safe call, so the input is
          // still read to the end but nothing is written.
          val os = resolver.openOutputStream(picUri)
          val inputStream = FileInputStream(mediaFile)
          inputStream.use { input ->
            os.use { output ->
              val buffer = ByteArray(1024)
              var read: Int
              // Copies in 1024-byte chunks until read returns -1 at end of file.
              while (input.read(buffer).also { read = it } > 0) {
                output?.write(buffer, 0, read)
              }
            }
          }
          os?.close()
        }
      } else {
        val outputDir = UtilStorage.getExternalPictureDirectory(activity)
            .absoluteFile
            .toString()

        val destFolder = String.format(Constants.PATH_DEFAULT_EXTERNAL, appName, eventFolder)

        // A plain string join, so outputDir and the formatted folder must already carry the
        // separators that the path needs.
        val destPath = outputDir + destFolder + filename
        val newFile = File(destPath)
        UtilStorage.copyFile(activity, mediaFile, newFile)
        UtilPhoto.scanFile(newFile)
      }
    }
  }
}
