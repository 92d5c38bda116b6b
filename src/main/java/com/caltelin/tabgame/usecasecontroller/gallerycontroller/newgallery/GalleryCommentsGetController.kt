/*
 * Fetches the comments of one gallery image by sending the base parameters plus the image's id as
 * fotoId, with no progress indicator. The reply is parsed into a GalleryCommentsListResponse, and
 * its comment list goes to the success callback.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.client.responses.ErrorResponse
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.comment.CommentData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.gallery.GalleryCommentsListResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder

class GalleryCommentsGetController(
        activity: Activity,
        private val imageData: GalleryImageData,
        private val successCallback: (ArrayList<CommentData>) -> Unit,
        errorCallback: ((ErrorResponse?) -> Unit)? = null
) : AbstractGalleryController<GalleryCommentsListResponse>(activity, errorCallback) {

    private val useCase = UseCase.COMMENTS_GET
    /**
     * False here overrides the base class default of showing progress.
     */
    private val showProgress = false

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun getParamHolder(): IParamsHolder {
        // setParameter returns the holder, so the id can be added and the holder returned in one
        // expression.
        return super.getParamHolder().setParameter("fotoId", imageData.id.toString())
    }

    override fun getShowProgress(): Boolean {
        return showProgress
    }

    override fun createResponse(jsonObject: JsonObject): GalleryCommentsListResponse {
        return GalleryCommentsListResponse(jsonObject)
    }

    override fun onSuccess(response: GalleryCommentsListResponse) {
        successCallback.invoke(response.commentsList)
    }
}
