/*
 * Records in SettingsPreference, under the key given at construction, whether a files download
 * ended cleanly, and passes the downloaded count to the optional callback only on success.
 */
package com.caltelin.tabgame

import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.core.callbacks.CallbackInt
import com.caltelin.tabgame.preferences.SettingsPreference

class MainActivityFilesDownloadListener internal constructor(private val finishedCallback: CallbackInt?, private val settingsStoreKey: String) : SimpleDownloadListener() {
    override fun onDownloadFinished(countDownloaded: Int) {
        finishedCallback?.call(countDownloaded)
        SettingsPreference.setFilesDownloadCorrect(settingsStoreKey, true)
    }

    /**
     * A failed download only marks the key false and never calls the callback.
     */
    override fun onDownloadFinishedWithException(exception: Exception) {
        SettingsPreference.setFilesDownloadCorrect(settingsStoreKey, false)
    }
}
