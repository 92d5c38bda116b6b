/*
 * Singleton callback taking a nullable ErrorResponse; its empty body ignores it.
 */
package com.caltelin.tabgame

import com.dorvario.client.responses.ErrorResponse

internal object GalleryDetailOnCommentSendError : (ErrorResponse?) -> Unit {
    override fun invoke(errorResponse: ErrorResponse?) {

    }
}
