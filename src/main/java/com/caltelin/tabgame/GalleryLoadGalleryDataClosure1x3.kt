package com.caltelin.tabgame

import com.dorvario.client.responses.ErrorResponse

internal object GalleryLoadGalleryDataClosure1x3 : (ErrorResponse?) -> Unit {
    override fun invoke(response: ErrorResponse?) {
    }
}
