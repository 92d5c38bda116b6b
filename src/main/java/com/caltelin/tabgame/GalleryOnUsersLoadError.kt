/*
 * Handles a failed user load by doing nothing; the response, even when null, is ignored.
 */
package com.caltelin.tabgame

import com.dorvario.client.responses.ErrorResponse

internal object GalleryOnUsersLoadError : (ErrorResponse?) -> Unit {
    override fun invoke(response: ErrorResponse?) {
    }
}
