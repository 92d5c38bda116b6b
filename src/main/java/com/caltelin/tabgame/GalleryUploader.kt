/*
 * Hosts an upload screen where a list of gallery images arrives through intent extras, the user
 * can add more from the camera or the system picker, and the whole list is then uploaded. The
 * embedded GalleryUploaderFragment owns the pending list and reports user actions back through its
 * listener callbacks. A send request copies the list into uploadingImages and runs one MainScope
 * coroutine over it. For each image, preparation runs on Dispatchers.Default, then the upload
 * controller runs and the image is removed from the fragment. Once the fragment's list is empty,
 * the activity finishes with the uploaded list as its result.
 */
package com.caltelin.tabgame

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.dorvario.camera.CameraHelper
import com.dorvario.client.RequestClient
import com.dorvario.client.download.FileToDownload
import com.dorvario.core.utils.SimpleAnimationListener
import com.dorvario.core.utils.UtilCore
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.utils.UtilDrawable
import com.dorvario.pixgallery.GalleryData
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.ResolverUtil
import com.dorvario.pixgallery.uploader.GalleryUploaderFragment
import com.caltelin.tabgame.activities.DefaultBackgroundActivity
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryPhotoUploadController
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryUploader : DefaultBackgroundActivity(), GalleryUploaderFragment.OnInteractionListener {

    private lateinit var toolbar: Toolbar

    /**
     * Chooses what onAddImages opens: the camera when true, the system picker when false.
     */
    private var cameraUsed: Boolean = false

    private lateinit var galleryUploaderFragment: GalleryUploaderFragment
    /**
     * Supplies needVerify for the send flow and logoUrl for the watermark.
     */
    internal var galleryData: GalleryData = GalleryData()
    /**
     * Set when a send starts and cleared only in finishedUploading, so repeated send taps during
     * an upload are ignored.
     */
    private var isUploading = false
    /**
     * Every upload coroutine runs here; cancelling it in onDestroy stops a running upload loop at
     * its next suspension point.
     */
    private val uploadScope = MainScope()

    /**
     * Snapshot of the batch being uploaded; it is also returned to the caller as the result extra.
     */
    private var uploadingImages: ArrayList<GalleryImageData> = arrayListOf()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery_uploader)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportFragmentManager.findFragmentByTag("GALLERY_UPLOADER")?.let {
            if (it is GalleryUploaderFragment) {
                galleryUploaderFragment = it
            }
        }

        galleryData = this.intent?.extras?.getParcelable("KEY_GALLERY_DATA") ?: GalleryData()
        val imagesToUpload: ArrayList<GalleryImageData> = this.intent?.extras?.getParcelableArrayList("KEY_IMAGES_TO_UPLOAD")
                ?: arrayListOf()

        for (imageData in imagesToUpload) {
            Log.d(LOG_TAG, "--uploadList: $imageData")
        }

        // Falls back to true only when the intent has no extras at all; if extras exist but lack
        // the key, getBoolean returns false.
        cameraUsed = this.intent?.extras?.getBoolean("KEY_CAMERA_USED") ?: true

        galleryUploaderFragment.addImagesToUpload(imagesToUpload)
    }

    override fun onBackPressed() {
        // While the fragment is playing a video, back stops playback with a short vibration
        // instead of leaving the screen.
        if (this.galleryUploaderFragment.isPlayingVideo) {
            UtilCore.singleButtonVibration(this)

            galleryUploaderFragment.stopVideo()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        uploadScope.cancel()
        super.onDestroy()
    }

    override fun getActivityTitle(): String = ""

    //this is not needed on this screen
    override fun getVisibilityOfFooterForDefaultBranding(): Int {
        return View.GONE
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results from the picker use REQUEST_CODE_PICK_PHOTO; every other request code is passed
        // to CameraHelper.
        if(requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                //Reading responded file name from ContentProvider
                val uri: Uri? = data?.data
                if(uri != null) {
                    Log.d(LOG_TAG, "--onActivityResult_REQUEST_CODE_PICK_PHOTO: $uri")

                    val contentResolver: ContentResolver = this.applicationContext.contentResolver

                    val mimeType = ResolverUtil.getMimeType(contentResolver, uri)
                    Log.d(LOG_TAG, "--mimeType: $mimeType")

                    //only the last path segment of the reported name is used
                    val fileName = File("${ResolverUtil.getFileName(contentResolver, uri)}").name
                    // For example, a reported name of "a/b/photo.jpg" becomes "photo.jpg", while
                    // "..", "." or an empty result are rejected before anything is written.
                    val isValidFileName = fileName.isNotEmpty() && fileName != "." && fileName != ".."

                    //Copying out file to internal storage
                    val galleryImageData = GalleryImageData(File(Constants.getPixLibPath(this) + fileName))

                    // The copy is written only for a valid name with an image or video MIME type;
                    // any other case shows the generic error toast.
                    if (!isValidFileName) {
                        Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show()
                    } else if (mimeType.startsWith("image/")) {
                        ResolverUtil.decodeAndStoreBitmap(contentResolver, uri, galleryImageData.file)
                    } else if (mimeType.startsWith("video/")) {
                        ResolverUtil.decodeAndStoreVideo(contentResolver, uri, galleryImageData.file)
                    } else {
                        Toast.makeText(this, getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show()
                    }

                    Log.d(LOG_TAG, "--$galleryImageData")

                    // An image is added only when its name was valid and the stored copy reports
                    // that it exists, so a failed decode adds nothing.
                    if (isValidFileName && galleryImageData.exists()) {
                        galleryUploaderFragment.addImageToUpload(galleryImageData)
                    }
                }
            }
        } else {
            // Each file returned by the camera helper is rewrapped from its absolute path and
            // added one by one.
            CameraHelper.handleActivityResult(requestCode, resultCode, data).let {

                if (it.isNotEmpty()) {
                    for (imageData in it) {
                        Log.d(LOG_TAG, "--imagesToUpload.add: $imageData")
                        galleryUploaderFragment.addImageToUpload(GalleryImageData(imageData.absoluteFilePath()))
                    }
                }
            }
        }
    }

    override fun onSendImages(images: ArrayList<GalleryImageData>) {
        if (images.isNotEmpty()) {
            //make sure this function only starts once
            if (!isUploading) {
                isUploading = true
                // With needVerify set, the upload starts from the alert's callback instead of
                // straight away; isUploading is already true either way.
                if (galleryData.needVerify) {
                    Util.showAlertOkayWithoutTitle(this, getString(R.string.post_image_reported)) {
                        uploadImagesNow(images)
                    }
                } else {
                    uploadImagesNow(images)
                }
            }
        } else {
            // Sending an empty list ends the screen as cancelled without uploading.
            this.setResult(Activity.RESULT_CANCELED)
            this.finish()
        }
    }

    override fun onAddImages(images: ArrayList<GalleryImageData>) {
        // The current image count is passed on to the camera helper.
        if (cameraUsed) {
            CameraHelper.startCameraForMultipleFiles(this,
                    Constants.getPixLibPath(this),
                    false,
                    false,
                    images.size)
        } else {
            // The picker opens directly only when the permission call returns true; the lambda
            // handed to it also opens the picker.
            if(requestStoragePermission({startGalleryImageGetter()}, null)) {
                this.startGalleryImageGetter()
            }
        }
    }

    private fun startGalleryImageGetter() {
        val pickIntent = Intent(Intent.ACTION_PICK)
        // Limits the picker to JPEG, PNG and MP4 content.
        pickIntent.type = "image/jpg,image/png,video/mp4"
        startActivityForResult(pickIntent, REQUEST_CODE_PICK_PHOTO)
    }

    override fun onPositionChanged() {
        //ignored here, doesn't need this
    }

    override fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit) {
        //ignored here
    }

    override fun onToggleVisibility(visible: Boolean, animationRes: Int?) {
        // With a null animation resource nothing happens; the toolbar's visibility changes only
        // when the animation ends.
        if (animationRes != null) {
            val slideAnim = AnimationUtils.loadAnimation(this, animationRes)
            slideAnim.setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    if (visible) toolbar.visibility = View.VISIBLE else toolbar.visibility = View.INVISIBLE
                }
            })
            toolbar.startAnimation(slideAnim)
        }
    }

    fun updateImage(imageData: GalleryImageData) {
        Log.d(LOG_TAG, "--updateImage: $imageData")

        // Matching uses GalleryImageData equality, so every equal entry in the snapshot is swapped
        // for the passed instance.
        for ((index, data) in this.uploadingImages.withIndex()) {
            if (data == imageData) {
                Log.d(LOG_TAG, "--from: $data")

                this.uploadingImages[index] = imageData
            }
        }
    }

    private fun uploadImagesNow(imagesToUpload: ArrayList<GalleryImageData>) {
        RequestClient.addProgress(LOG_TAG, R.string.usecase_load_message_gallery_images_upload)

        // Copying the list means later changes to the caller's list do not affect the loop or the
        // returned result.
        this.uploadingImages = ArrayList(imagesToUpload)

        val pixLibPath = Constants.getPixLibPath(this)

        uploadScope.launch {
            for (nextImageData in this@GalleryUploader.uploadingImages) {

                //each image is processed completely before the next one is started
                withContext(Dispatchers.Default) {
                    // GalleryUploaderPrepareImage is built for this image and invoked with the
                    // background coroutine's scope.
                    GalleryUploaderPrepareImage(nextImageData, pixLibPath, this@GalleryUploader)(this)
                }

                // Runs back on the main thread after preparation; the image leaves the fragment's
                // list only after this call returns.
                GalleryPhotoUploadController(this@GalleryUploader, nextImageData).execute()
                this@GalleryUploader.galleryUploaderFragment.removeImage(nextImageData)
            }

            RequestClient.finishProgress(LOG_TAG)

            finishedUploading()
        }
    }

    /**
     * Returns null when the file is missing or is a directory; otherwise returns the scaled,
     * rotated and watermarked bitmap.
     */
    internal fun loadBitmapAndAddWatermark(nextImageData: GalleryImageData): Bitmap? {
        Log.d(LOG_TAG, "--loadBitmapAndAddWatermark: $nextImageData")

        val absoluteFilePath = nextImageData.absoluteFilePath()
        val file = nextImageData.file

        var bitmapToSave: Bitmap? = null

        if (UtilStorage.checkIfFileExistsAndIsNotDir(file)) {
            try {
                Log.d(LOG_TAG, "--rotation: ${UtilDrawable.getRotation(file)}")

                // Decodes within a 2048 by 2048 bound, and checkBitmapSize is then applied with
                // the same bound.
                bitmapToSave = UtilDrawable.decodeSampledBitmapFromFile(absoluteFilePath, MAX_SIZE, MAX_SIZE)

                bitmapToSave = UtilDrawable.checkBitmapSize(bitmapToSave, MAX_SIZE, MAX_SIZE)

                // The EXIF rotation above is only logged; the rotation stored on the image data is
                // what gets applied.
                bitmapToSave = UtilDrawable.rotateBitmap(bitmapToSave, nextImageData.rotation)

                //fall back to the unrotated bitmap if rotating failed
                if (bitmapToSave == null) bitmapToSave = UtilDrawable.decodeSampledBitmapFromFile(absoluteFilePath, MAX_SIZE, MAX_SIZE)

                // The logo comes from a local file tied to galleryData.logoUrl; when no such file
                // object can be created, the bundled drawable is used instead.
                val logoFile = Constants.getPixLogoPath(this).let {
                    FileToDownload.initWithPathAndUrl(it, galleryData.logoUrl)
                }

                Log.d(LOG_TAG, "--logoFile: $logoFile")

                if (logoFile != null) {
                    // When a logo file object exists but the file is not on disk yet, the bitmap
                    // is returned without any watermark.
                    if (logoFile.file.exists() && bitmapToSave != null) {
                        val logo = UtilDrawable.decodeSampledBitmapFromFile(logoFile.file.absolutePath, 200f, 200f)

                        bitmapToSave = UtilDrawable.addWaterMark(bitmapToSave, logo)
                    }
                } else {
                    bitmapToSave = UtilDrawable.addWaterMark(bitmapToSave, BitmapFactory.decodeResource(resources, R.drawable.logo_tabtour))
                }

            } catch (e: OutOfMemoryError) {
                // After an OutOfMemoryError the method returns whatever bitmap the last completed
                // step assigned, possibly null.
                Log.e(LOG_TAG, "---OOM", e)
            }
        }

        return bitmapToSave
    }

    private fun finishedUploading() {
        isUploading = false
        //check with this to make sure the user didn't press the add image button. if still images to upload, don't finish this activity
        if (this.galleryUploaderFragment.imagesToUpload.isEmpty()) {
            // Images the user added during the upload keep the screen open, and isUploading is
            // already cleared so another send can start.
            this.setResult(Activity.RESULT_OK, Intent().putExtra(KEY_NEW_IMAGES_ADDED, this.uploadingImages))
            this.finish()
        }
    }

    companion object {
        internal val LOG_TAG = GalleryUploader::class.java.simpleName
        const val KEY_NEW_IMAGES_ADDED = "KEY_NEW_IMAGES_ADDED"
        /**
         * Request code for picker results in onActivityResult.
         */
        private const val REQUEST_CODE_PICK_PHOTO = 3894
        /**
         * Used as both the width and height bound, in pixels, when scaling uploaded images.
         */
        private const val MAX_SIZE = 2048f
    }
}
