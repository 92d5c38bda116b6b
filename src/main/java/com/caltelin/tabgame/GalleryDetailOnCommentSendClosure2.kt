package com.caltelin.tabgame

import com.dorvario.client.responses.ErrorResponse

internal object GalleryDetailOnCommentSendClosure2 : (ErrorResponse?) -> Unit {
    override fun invoke(errorResponse: ErrorResponse?) {

    }
}
