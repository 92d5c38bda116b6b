/*
 * Toggles the like on one gallery image by sending its id as fotoId. It uses the unlike use case
 * when isLiked is set and the like use case otherwise.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.pixgallery.GalleryImageData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.EmptySuccessResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder

class GalleryLikePhotoController(
        activity: Activity,
        private val imageData: GalleryImageData
) : AbstractGalleryController<EmptySuccessResponse>(activity) {

    /**
     * isLiked is read once here, so the request follows the image's state at construction time.
     */
    private val useCase: UseCase = if (imageData.isLiked) {
        UseCase.PHOTO_UNLIKE
    } else {
        UseCase.PHOTO_LIKE
    }
    private val showProgress = false

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun getParamHolder(): IParamsHolder {
        return super.getParamHolder().setParameter("fotoId", imageData.id.toString())
    }

    override fun getShowProgress(): Boolean {
        return this.showProgress
    }

    override fun createResponse(jsonObject: JsonObject): EmptySuccessResponse {
        return EmptySuccessResponse(jsonObject)
    }

    /**
     * The caller learns nothing of the outcome: there is no success callback, and no error
     * callback is passed to the base class.
     */
    override fun onSuccess(response: EmptySuccessResponse) {
        // Nothing to do on success
    }
}
