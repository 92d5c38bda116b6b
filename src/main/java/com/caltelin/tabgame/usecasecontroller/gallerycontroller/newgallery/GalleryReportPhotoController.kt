/*
 * Marks gallery photos as reported, or removes that mark, in one server request. Both constructors
 * end in the list form. execute() skips the request for an empty list, and getParamHolder sends
 * the photo ids as one comma-joined string.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity
import com.dorvario.pixgallery.GalleryImageData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.EmptySuccessResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder

class GalleryReportPhotoController : AbstractGalleryController<EmptySuccessResponse> {
  private val images: ArrayList<GalleryImageData>
  private val useCase: UseCase
  override fun getUseCase() = useCase

  constructor(activity: Activity, images: ArrayList<GalleryImageData>) : super(activity) {
    this.images = images
    // an empty list is allowed; execute() then does nothing
    useCase = if (images.firstOrNull()?.isReported == true) UseCase.PHOTOS_UNREPORT else UseCase.PHOTOS_REPORT
  }

  constructor(activity: Activity, image: GalleryImageData) : this(activity, arrayListOf(image))

  override fun execute() {
    if (images.isNotEmpty()) {
      super.execute()
    }
  }

  override fun getParamHolder(): IParamsHolder
    {
      val paramHolder = super.getParamHolder()

      // Each id is followed by a comma, so ids 5 and 9 give "5,9,". Ids of 0 are skipped, so a
      // list with only zero ids sends an empty string.
      var ids = ""
      for (image in images) {
        if (image.id != 0L) {
          ids += "${image.id},"
        }
      }

      paramHolder.setParameter("fotoIds", ids)
      return paramHolder
    }

  override fun createResponse(jsonObject: JsonObject): EmptySuccessResponse {
    return EmptySuccessResponse(jsonObject)
  }

  override fun onSuccess(response: EmptySuccessResponse) {
  }
}
