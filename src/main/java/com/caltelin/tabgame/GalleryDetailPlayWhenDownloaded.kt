/*
 * Runs the wrapped action only when passed true; false does nothing.
 */
package com.caltelin.tabgame

internal class GalleryDetailPlayWhenDownloaded(
        private val onPlay: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(play: Boolean) {
        if (play) {
            onPlay()
        }
    }
}
