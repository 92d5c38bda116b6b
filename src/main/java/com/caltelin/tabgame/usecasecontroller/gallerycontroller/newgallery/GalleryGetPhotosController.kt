/*
 * Requests the gallery's photos with the base event parameters and a progress indicator, and
 * passes the whole parsed GalleryPhotosResponse to the success callback.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.gallery.GalleryPhotosResponse
import com.caltelin.tabgame.system.UseCase

class GalleryGetPhotosController(
        activity: Activity,
        private val successCallback: (GalleryPhotosResponse) -> Unit,
        errorCallback: ((ErrorResponse?) -> Unit)?
) : AbstractGalleryController<GalleryPhotosResponse>(activity, errorCallback) {

    private val useCase = UseCase.PHOTOS_GET

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun createResponse(jsonObject: JsonObject): GalleryPhotosResponse {
        return GalleryPhotosResponse(jsonObject)
    }

    /**
     * Nothing is extracted here, so the callback reads what it needs from the response itself.
     */
    override fun onSuccess(response: GalleryPhotosResponse) {
        successCallback.invoke(response)
    }
}
