package com.caltelin.tabgame

import com.dorvario.client.responses.ErrorResponse

internal object GalleryDetailOnDeleteImageClosure1x2 : (ErrorResponse?) -> Unit {
    override fun invoke(errorResponse: ErrorResponse?) {

    }
}
