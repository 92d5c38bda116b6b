/*
 * Lets the team take a photo with the camera and then shows it. Tapping the take button creates a
 * file in private storage and starts CameraHelper. onActivityResult keeps the first returned image
 * in imageData, and the next onResume loads that image into the photo view through Glide. Input
 * always counts as valid, and sendRequest and onShowError do nothing.
 */
package com.caltelin.tabgame.views.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dorvario.camera.CameraHelper
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.R

class TeamPhotoFragment : WelcomeItemFragment
{
	// Set only from a camera result. It stays null until a photo is taken, and while it is null
	// onResume loads nothing.
	var imageData : ImageData? = null

	constructor()

	constructor(updateCallback : Callback) : this()
	{
		this.updateCallback = updateCallback
	}

	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
	{
		return inflater.inflate(R.layout.fragment_team_photo, container, false)
	}

	override fun onResume()
	{
		super.onResume()

		if (imageData != null)
		{
			// Runs on every resume, and onActivityResult is delivered before onResume, so a newly
			// taken photo is shown as soon as the fragment returns.
			UtilGlide.loadImage(
				imageData!!,
				ImageToLoadSettings(context as Context, Glide.with(this)).apply {
					imageView = view?.findViewById<ImageView>(R.id.teamPhotoImage)
					isUseSignature = true
					backgroundColorDefault = R.color.transparent
					backgroundColorPreLoading = R.color.transparent
				}
			)
		}

		(view?.findViewById<View>(R.id.teamPhotoTake) as Button).setOnClickListener {
			// Every tap uses the same fixed file name under the private directory.
			val filePath = UtilStorage.getPrivateDir() + "TeamPhoto.png"
			UtilStorage.createNewFile(context, filePath)

			CameraHelper.startCameraForSingleFile(this, filePath, true)
		}
	}

	override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)

		// Only the first image is kept. An empty result leaves any earlier imageData in place.
		CameraHelper.handleActivityResult(requestCode, resultCode, data).let { images ->
			if (images.isNotEmpty())
			{
				this.imageData = images[0]
			}
		}
	}

	override fun hasValidInput() : Boolean
	{
		// Returns true even while imageData is null, so a missing photo is never reported as an
		// error.
		return true
	}

	override fun onShowError()
	{
	}

	override fun sendRequest()
	{
	}
}
