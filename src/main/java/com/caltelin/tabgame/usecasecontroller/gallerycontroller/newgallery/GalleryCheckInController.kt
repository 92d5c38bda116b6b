/*
 * Sends the photo event check-in request, parses the reply as a GalleryResponse and passes only
 * its galleryData to the success callback.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.client.responses.ErrorResponse
import com.dorvario.pixgallery.GalleryData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.gallery.GalleryResponse
import com.caltelin.tabgame.system.UseCase

class GalleryCheckInController(
        activity: Activity,
        private val successCallback: (GalleryData) -> Unit,
        errorCallback: ((ErrorResponse?) -> Unit)?
) : AbstractGalleryController<GalleryResponse>(activity, errorCallback) {

    private val useCase = UseCase.PHOTO_EVENT_CHECK_IN

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun createResponse(jsonObject: JsonObject): GalleryResponse {
        return GalleryResponse(jsonObject)
    }

    /**
     * The rest of the response is dropped, and errors go through the base class to errorCallback,
     * which the caller must pass even if it is null.
     */
    override fun onSuccess(response: GalleryResponse) {
        successCallback.invoke(response.galleryData)
    }
}
