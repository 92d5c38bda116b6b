/*
 * Posts one comment on a gallery image and hands the comment list from the reply to the success
 * callback, without a progress indicator.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.client.responses.ErrorResponse
import com.dorvario.pixgallery.comment.CommentData
import com.google.gson.JsonObject
import com.caltelin.tabgame.response.gallery.GalleryCommentsListResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder

import org.apache.commons.text.StringEscapeUtils

class GalleryCommentsSendController(
        activity: Activity,
        private val commentData: CommentData,
        private val successCallback: (ArrayList<CommentData>) -> Unit,
        errorCallback: ((ErrorResponse?) -> Unit)? = null
) : AbstractGalleryController<GalleryCommentsListResponse>(activity, errorCallback) {

    private val useCase = UseCase.COMMENT_WRITE
    private val showProgress = false

    override fun getUseCase(): UseCase {
        return useCase
    }

    override fun getParamHolder(): IParamsHolder {
        // Starting from the base holder keeps the event token and eventId in the request alongside
        // the comment fields.
        val paramsHolder = super.getParamHolder()
        paramsHolder.setParameter("fotoId", commentData.mediaId.toString())
        // escapeJava turns quotes, backslashes, control characters and non-ASCII characters into
        // escape sequences, so a line break in the comment is sent as a backslash followed by n.
        paramsHolder.setParameter("comment", StringEscapeUtils.escapeJava(commentData.comment))
        // The timestamp is sent in whatever text form stringDate produces.
        val formattedStringDate = commentData.timeStamp.stringDate
        paramsHolder.setParameter("timestamp", formattedStringDate)
        return paramsHolder
    }

    override fun getShowProgress(): Boolean {
        return this.showProgress
    }

    override fun createResponse(jsonObject: JsonObject): GalleryCommentsListResponse {
        return GalleryCommentsListResponse(jsonObject)
    }

    override fun onSuccess(response: GalleryCommentsListResponse) {
        successCallback.invoke(response.commentsList)
    }
}
