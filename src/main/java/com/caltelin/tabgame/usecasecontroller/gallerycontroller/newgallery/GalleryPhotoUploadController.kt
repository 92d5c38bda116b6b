/*
 * Sends one gallery photo to the server as the PHOTO_UPLOAD use case. The init block hands the
 * image's file to the inherited file field, and getParamHolder adds the image's metadata to the
 * parameters built by the base class. The reply is parsed into a GalleryPhotosResponse, success
 * triggers no further action, and no progress indicator is shown.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity
import com.dorvario.pixgallery.GalleryImageData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.gallery.GalleryPhotosResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder
import org.apache.commons.text.StringEscapeUtils

class GalleryPhotoUploadController(
  activity: Activity,
  private val imageData: GalleryImageData
) : AbstractGalleryController<GalleryPhotosResponse>(activity) {

  init {
    file = imageData.file
  }

  override fun getUseCase() = UseCase.PHOTO_UPLOAD

  override fun getParamHolder(): IParamsHolder
    {
      val paramHolder = super.getParamHolder()
      paramHolder.setParameter("filename", imageData.fileName)
      // The size is sent in whole kilobytes, truncated by integer division, so a 2560-byte file is
      // sent as "2KB".
      paramHolder.setParameter("fileSize", (imageData.file.length() / 1024).toString() + "KB")
      var caption = imageData.caption
      // Java escaping turns control characters and quotes into backslash sequences, so a line
      // break in the caption is sent as backslash-n.
      caption = StringEscapeUtils.escapeJava(caption)
      paramHolder.setParameter("caption", caption)
      val stringDate = imageData.timeStamp.stringDate
      paramHolder.setParameter("timestamp", stringDate)
      paramHolder.setParameter("reported", imageData.isReported.toString())

      // Location is sent only when both coordinates are nonzero, so a point exactly on the equator
      // or prime meridian is dropped, and altitude is sent only together with them.
      if (imageData.longitude != 0.0 && imageData.latitude != 0.0) {
        paramHolder.setParameter("lat", imageData.latitude.toString())
        paramHolder.setParameter("lng", imageData.longitude.toString())
        paramHolder.setParameter("alt", imageData.altitude.toString())
      }
      paramHolder.setParameter("isSolutionImage", "0")

      return paramHolder
    }

  override fun createResponse(jsonObject: JsonObject): GalleryPhotosResponse {
    return GalleryPhotosResponse(jsonObject)
  }

  override fun onSuccess(response: GalleryPhotosResponse) {
  }

  override fun getShowProgress(): Boolean = false
}
