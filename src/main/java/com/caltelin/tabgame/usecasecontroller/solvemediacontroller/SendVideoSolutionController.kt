/*
 * Plugs video uploads into the shared media-solution sending flow of the base class, which asks
 * this subclass for its upload controller and success message.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

import android.app.Activity
import androidx.annotation.StringRes
import com.caltelin.tabgame.R
import java.io.File

/**
 * send video solution depending on mission [waypointId]
 * [file] video file
 */
class SendVideoSolutionController(activity: Activity, private val waypointId: Int, file: File) : AbstractSendMediaSolutionController<UploadSolutionVideoController>(activity, waypointId, file) {

    override fun getUploadController(): UploadSolutionVideoController
        {
            // A new upload controller is built on each call, so getCheckTime() is read at that
            // moment.
            return UploadSolutionVideoController(activity, waypointId, getCheckTime(), file)
        }

    @StringRes
    override fun getUiFeedbackResourceId(): Int
        = R.string.videoupload_successful
}
