package com.dorvario.ixtanix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.dorvario.core.callbacks.Callback
import com.ixtanix.android.vdarsdk.VDARContextPrior
import com.ixtanix.android.vdarsdk.VDARRemoteController
import com.ixtanix.android.vdarsdk.VDARSDKController
import java.util.Observer

object UtilsIxtanix {

    private const val REQUEST_QR_CODE = 49374
    private const val REQUEST_AR_CODE = 2223
    private val LOG_TAG = UtilsIxtanix::class.java.simpleName

    fun getSDKVersion(): String {
        val version = VDARSDKController.getSDKVersion()
        return version
    }

    fun startSDK(c: Context) {
        // Check if we need to start the SDK
        val controller: VDARSDKController? = VDARSDKController.getInstance()
        if (controller != null) {
            // SDK already started
            return
        }

        VDARSDKController.startSDK(c, c.filesDir.absolutePath + "/arcontent", c.getString(R.string.ixtanix_ar_key))
    }

    fun startQRScanner(activity: Activity?) {
        if (activity == null) return

        try {
            // Open AR Activity
            val intent = Intent(activity, ARActivity::class.java)
            // Add a setting to allow QR code recognition
            intent.putExtra("PARAM_ALLOW_CODE_RECOGNITION", true)
            activity.startActivityForResult(intent, REQUEST_QR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    fun startQRScanner(fragment: Fragment?) {
        if (fragment == null) return

        try {
            // Open AR Activity
            val intent = Intent(fragment.context, ARActivity::class.java)
            // Add a setting to allow QR code recognition
            intent.putExtra("PARAM_ALLOW_CODE_RECOGNITION", true)
            fragment.startActivityForResult(intent, REQUEST_QR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    fun handleQRResult(requestCode: Int, resultCode: Int, data: Intent?): String {
        // Only handle a successful result of the QR scan
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("KEY_QR_SCANNED")) {
            // Get the QR code returned from the AR Activity
            return data.getStringExtra("KEY_QR_SCANNED") ?: ""
        }

        return ""
    }

    fun startARScanner(activity: Activity, allowedElement: String, allowCodeRecognition: Boolean) {
        startARScanner(activity, arrayListOf(allowedElement), allowCodeRecognition)
    }

    fun startARScanner(activity: Activity?, allowedElements: ArrayList<String>, allowCodeRecognition: Boolean) {
        if (activity == null) return

        try {
            // Open AR Activity
            val intent = Intent(activity, ARActivity::class.java)
            // Add a setting to allow QR code recognition
            intent.putExtra("PARAM_ALLOW_CODE_RECOGNITION", allowCodeRecognition)
            // Send the list of the allowed AR models
            intent.putExtra("PARAM_ALLOWED_IDs", allowedElements)
            activity.startActivityForResult(intent, REQUEST_AR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    fun handleARResult(requestCode: Int, resultCode: Int, data: Intent?): String {
        // Only handle a successful result of the AR scan
        if (requestCode == REQUEST_AR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("KEY_REMOTE_ID")) {
            // Get the ID of the AR model returned from the AR Activity
            val remoteId = data.getStringExtra("KEY_REMOTE_ID") ?: ""
            Log.d(LOG_TAG, "Found remoteId: $remoteId")
            return remoteId
        }

        return ""
    }

    fun loadARContentWithRemoteIDs(remoteIds: ArrayList<String>?, callback: Callback?) {
        Log.d(LOG_TAG, "loadARContentWithRemoteIDs: $remoteIds")
        if (remoteIds == null || remoteIds.isEmpty()) {
            callback?.call()
            return
        }

        // The contexts to sync
        val priors = ArrayList<VDARContextPrior>()

        for (remoteId in remoteIds) {
            priors.add(VDARContextPrior(remoteId))
        }

        // Schedule another job after the content has loaded.
        VDARSDKController.getInstance().addNewAfterLoadingTask {
            Log.d(LOG_TAG, "Starting ARModels sync")
            VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(priors, Observer { updatedObservable, arg ->
                val updateInfo = arg as VDARRemoteController.ObserverUpdateInfo
                if (updateInfo.isCompleted) {
                    for (fetchedARModel in updateInfo.fetchedContexts) {
                        val arModel = VDARSDKController.getInstance().getContext(fetchedARModel)
                        Log.d(LOG_TAG, "fetchedARModel: " + arModel.imageHiResURL)
                    }

                    Log.d(LOG_TAG, "currentARModelsInARDB: " + VDARSDKController.getInstance().nbModelsInDB)
                    callback?.call()
                }
            })
        }
    }

    fun getLoadingProgress(): Int {
        return VDARRemoteController.getInstance().progress.toInt()
    }
}
