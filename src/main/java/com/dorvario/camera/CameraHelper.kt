/*
 * Launches the OpenCamera activity to capture either one file or a batch into a target folder, and
 * reads the captured media back from the activity result. Each public start method compares the
 * target path with the app's private directory to decide whether a storage permission check comes
 * first, then builds the intent and passes it to a private startCamera, which launches only after
 * the camera permission check. Both permission checks resolve to a DorvarioPixCoreActivity, run
 * the callback at once when the request reports it already granted, and otherwise hand the
 * callback to that activity's request method.
 */
package com.dorvario.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData

object CameraHelper {

    private val LOG_TAG: String = CameraHelper::class.java.simpleName

    /**
     * Shared by every launch; handleActivityResult ignores results with any other code, so the
     * host must forward its activity results with this code unchanged.
     */
    private const val REQUEST_CODE = 4321

    /**
     * With a null activity nothing is launched, because the permission checks return early when
     * given a null context and so never run the callback.
     */
    fun startCameraForSingleFile(activity: DorvarioPixCoreActivity?, filePath: String, showSubmit: Boolean) {
        // paths outside the app's private dir need the storage permission first
        if (!filePath.startsWith(UtilStorage.getPrivateDir(activity))) {
            checkStoragePermission(activity) {
                startCamera(activity, createIntent(activity, filePath, showSubmit))
            }
        } else {
            startCamera(activity, createIntent(activity, filePath, showSubmit))
        }
    }

    /**
     * Permissions are requested through the hosting activity, but the launch goes through the
     * fragment, so the result is delivered to the fragment's own result callback.
     */
    fun startCameraForSingleFile(fragment: Fragment?, filePath: String, showSubmit: Boolean) {
        if (!filePath.startsWith(UtilStorage.getPrivateDir(fragment?.activity))) {
            checkStoragePermission(fragment?.activity) {
                startCamera(fragment, createIntent(fragment?.context, filePath, showSubmit))
            }
        } else {
            startCamera(fragment, createIntent(fragment?.context, filePath, showSubmit))
        }
    }

    /**
     * The offset goes into the intent unchanged as KEY_IMAGE_COUNT_OFFSET and defaults to 0.
     */
    fun startCameraForMultipleFiles(activity: DorvarioPixCoreActivity?, targetFolder: String, showVideo: Boolean, showSubmit: Boolean, imageCounterOffset: Int = 0) {
        if (!targetFolder.startsWith(UtilStorage.getPrivateDir(activity))) {
            checkStoragePermission(activity) {
                startCamera(activity,
                        createMultiIntent(activity, targetFolder, showVideo, showSubmit, imageCounterOffset))
            }
        } else {
            startCamera(activity,
                    createMultiIntent(activity, targetFolder, showVideo, showSubmit, imageCounterOffset))
        }
    }

    fun startCameraForMultipleFiles(fragment: Fragment?, targetFolder: String, showVideo: Boolean, showSubmit: Boolean, imageCounterOffset: Int = 0) {
        if (!targetFolder.startsWith(UtilStorage.getPrivateDir(fragment?.activity))) {
            checkStoragePermission(fragment?.activity) {
                startCamera(fragment,
                        createMultiIntent(fragment?.context, targetFolder, showVideo, showSubmit, imageCounterOffset))
            }
        } else {
            startCamera(fragment,
                    createMultiIntent(fragment?.context, targetFolder, showVideo, showSubmit, imageCounterOffset))
        }
    }

    /**
     * Unlike the other entry points, this asks for storage permission whatever the folder is, and
     * it sends neither the video switch flag nor the counter offset.
     */
    @Deprecated("taking multiple images need some more work")
    fun startCamera(activity: DorvarioPixCoreActivity?, targetFolder: String, showSubmit: Boolean) {
        if (activity == null) {
            return
        }

        val intent = Intent(activity, OpenCamera::class.java)
        intent.putExtra("KEY_TARGET_FOLDER", targetFolder)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)

        checkStoragePermission(activity) {
            startCamera(activity, intent)
        }
    }

    /**
     * The single-file intent carries KEY_NEW_FILE, while the multi-file intent carries
     * KEY_TARGET_FOLDER plus the video switch and offset extras.
     */
    private fun createIntent(context: Context?, filePath: String?, showSubmit: Boolean): Intent {
        val intent = Intent(context, OpenCamera::class.java)
        intent.putExtra("KEY_NEW_FILE", filePath)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)
        return intent
    }

    private fun createMultiIntent(
            context: Context?,
            targetFolder: String?,
            showVideo: Boolean,
            showSubmit: Boolean,
            imageCounterOffset: Int = 0
    ): Intent {
        val intent = Intent(context, OpenCamera::class.java)
        intent.putExtra("KEY_TARGET_FOLDER", targetFolder)
        intent.putExtra("KEY_SHOW_VIDEO_SWITCH_BUTTON", showVideo)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)
        intent.putExtra("KEY_IMAGE_COUNT_OFFSET", imageCounterOffset)
        return intent
    }

    /**
     * The context is used directly when it is a DorvarioPixCoreActivity; other contexts fall back
     * to the application's current activity. When no DorvarioPixCoreActivity is found, the
     * callback is never called and the caller gets no signal.
     */
    fun checkStoragePermission(context: Context?, callback: Callback) {
        if (context == null)
            return

        if (context is DorvarioPixCoreActivity) {
            checkStoragePermissionWithActivity(context, callback)
        } else if ((context as Any) is Fragment) {
            val activity = (context as Any as Fragment).activity
            if (activity is DorvarioPixCoreActivity)
                checkStoragePermissionWithActivity(activity as DorvarioPixCoreActivity?, callback)
        } else {
            val current = DorvarioCoreApplication.getCurrentActivity()
            if (current is DorvarioPixCoreActivity) {
                checkStoragePermissionWithActivity(current, callback)
            }
        }
    }

    private fun checkStoragePermissionWithActivity(activity: DorvarioPixCoreActivity?, callback: Callback) {
        if (activity == null) {
            return
        }

        // A true return means the permission is already held, so the callback runs here. The
        // wrapper lets the activity run the same callback later if it asks the user instead.
        val granted = activity.requestStoragePermission(Callback { callback.call() }, null)
        if (granted) {
            callback.call()
        }
    }

    /**
     * Resolves the activity in the same order as checkStoragePermission, but checks the camera
     * permission.
     */
    fun checkCameraPermission(context: Context?, callback: Callback) {
        if (context == null)
            return

        if (context is DorvarioPixCoreActivity) {
            checkCameraPermissionWithActivity(context, callback)
        } else if ((context as Any) is Fragment) {
            val activity = (context as Any as Fragment).activity
            if (activity is DorvarioPixCoreActivity)
                checkCameraPermissionWithActivity(activity as DorvarioPixCoreActivity?, callback)
        } else {
            val current = DorvarioCoreApplication.getCurrentActivity()
            if (current is DorvarioPixCoreActivity) {
                checkCameraPermissionWithActivity(current, callback)
            }
        }
    }

    private fun checkCameraPermissionWithActivity(activity: DorvarioPixCoreActivity?, callback: Callback) {
        if (activity == null) {
            return
        }

        val granted = activity.requestCameraPermission(Callback { callback.call() }, null)
        if (granted) {
            callback.call()
        }
    }

    /**
     * This is nested inside the storage check, so the camera request only happens after the
     * storage permission has passed.
     */
    private fun startCamera(activity: DorvarioPixCoreActivity?, intent: Intent) {
        checkCameraPermission(activity) {
            activity?.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    private fun startCamera(fragment: Fragment?, intent: Intent) {
        checkCameraPermission(fragment?.activity) {
            // The callback may run after a permission dialog, when the fragment could already be
            // detached; launching from a detached fragment throws, so the launch is skipped
            // instead.
            if (fragment?.isAdded == true) fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * Returns an empty list for a different request code, a result other than RESULT_OK, a missing
     * KEY_RESULT_MEDIA extra or a null list. For example, requestCode 1234 gives an empty list,
     * and so does a cancelled capture, so callers cannot tell these cases apart.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): ArrayList<ImageData> {
        var result: ArrayList<ImageData> = arrayListOf()
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data?.hasExtra("KEY_RESULT_MEDIA") == true) {
                    result = data.getParcelableArrayListExtra<ImageData>("KEY_RESULT_MEDIA") ?: arrayListOf()

                    Log.d(LOG_TAG, "Images taken: $result")
                }
            }
        }
        return result
    }
}
