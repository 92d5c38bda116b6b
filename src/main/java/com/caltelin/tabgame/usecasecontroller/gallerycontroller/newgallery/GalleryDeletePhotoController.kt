/*
 * Deletes gallery photos. With two or more images it uses the bulk use case and a comma-joined
 * fotoIds parameter, and otherwise it uses the single-photo use case with fotoId. The secondary
 * constructor wraps one image in a list, so both paths share the images field.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.client.responses.ErrorResponse
import com.dorvario.pixgallery.GalleryImageData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.EmptySuccessResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder

class GalleryDeletePhotoController(
        activity: Activity,
        private val images: ArrayList<GalleryImageData>,
        private val successCallback: () -> Unit,
        errorCallback: ((ErrorResponse?) -> Unit)? = null
) : AbstractGalleryController<EmptySuccessResponse>(activity, errorCallback) {

    constructor(
            activity: Activity,
            image: GalleryImageData,
            successCallback: () -> Unit,
            errorCallback: ((ErrorResponse?) -> Unit)? = null
    ): this(activity, arrayListOf(image), successCallback, errorCallback)

    /**
     * Chosen once at construction from the list size, using the same size test as the branch in
     * getParamHolder.
     */
    private val useCase: UseCase = if (images.size > 1) {
        UseCase.PHOTOS_DELETE
    } else {
        UseCase.PHOTO_DELETE
    }

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun getParamHolder(): IParamsHolder {
        val paramHolder = super.getParamHolder()
        if (images.size > 1) {
            // Ids of zero are skipped and each kept id gets a trailing comma, so ids 12, 0 and 34
            // give "12,34,".
            var ids = ""
            images.forEach {
                if (it.id != 0.toLong()) {
                    ids = "$ids${it.id},"
                }
            }
            paramHolder.setParameter("fotoIds", ids)
        } else {
            // An empty list also ends up here, and images[0] then throws, so callers must pass at
            // least one image.
            paramHolder.setParameter("fotoId", images[0].id.toString())
        }

        return paramHolder
    }

    override fun createResponse(jsonObject: JsonObject): EmptySuccessResponse {
        return EmptySuccessResponse(jsonObject)
    }

    override fun onSuccess(response: EmptySuccessResponse) {
        successCallback.invoke()
    }
}
