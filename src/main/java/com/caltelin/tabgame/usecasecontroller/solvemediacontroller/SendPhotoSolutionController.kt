/*
 * Photo variant of sending a media solution. After the verdict it uploads the same file for the
 * waypoint and check time through UploadSolutionPhotoController. For correct answers it shows the
 * photo-upload success string.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

import android.app.Activity
import com.caltelin.tabgame.R
import java.io.File

class SendPhotoSolutionController(
	activity: Activity,
	private val waypointId: Int,
	file: File
) :
	AbstractSendMediaSolutionController<UploadSolutionPhotoController>(activity, waypointId, file) {

	override fun getUploadController(): UploadSolutionPhotoController {
		// A new upload controller is built on each call, using the check time at that moment.
		return UploadSolutionPhotoController(activity, waypointId, getCheckTime(), file)
	}

	override fun getUiFeedbackResourceId(): Int {
		return R.string.photoupload_successful
	}
}
