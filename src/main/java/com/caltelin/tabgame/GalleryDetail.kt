/*
 * Shows a swipeable pager of gallery images passed in through the launching intent and answers the
 * pager's callbacks for toggling the toolbar, downloading, liking, commenting, reporting and
 * deleting. onCreate reads the gallery settings, image list and permission flags from the extras
 * and configures ImagePagerFragment, which must already be in the layout. Most callbacks first
 * pass checkAccess and then start a controller, while deletion waits for a confirmation dialog
 * instead. Changed images are written back into imageList and pushed to the pager through
 * updateImage. imageList is the shared state returned to the caller by setResultData on back or
 * after a report.
 */
package com.caltelin.tabgame

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.dorvario.client.RequestClient
import com.dorvario.client.download.FileToDownload
import com.dorvario.core.utils.SimpleAnimationListener
import com.dorvario.pixgallery.GalleryData
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.GalleryUtil
import com.dorvario.pixgallery.comment.CommentData
import com.dorvario.pixgallery.detail.ImagePagerFragment
import com.caltelin.tabgame.activities.DefaultBackgroundActivity
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryCommentsGetController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryCommentsSendController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryDeletePhotoController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryLikePhotoController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery.GalleryReportPhotoController

class GalleryDetail : DefaultBackgroundActivity(), ImagePagerFragment.OnInteractionListener {

    companion object {
        private val LOG_TAG = GalleryDetail::class.java.simpleName

        /**
         * Extra holding the index of the image the pager opens on; 0 when absent.
         */
        const val KEY_SELECTED = "KEY_SELECTED"

        const val KEY_ALLOW_DELETE = "KEY_ALLOW_DELETE"
        const val KEY_ALLOW_DELETE_IF_OWNER = "KEY_ALLOW_DELETE_IF_OWNER"
        const val KEY_ALLOW_REPORT = "KEY_ALLOW_REPORT"
        const val KEY_ALLOW_UNREPORT = "KEY_ALLOW_UNREPORT"

        //out
        const val KEY_IMAGES_UPDATED = "KEY_IMAGES_UPDATED"
    }

    lateinit var imagePager: ImagePagerFragment
    private lateinit var toolbar: Toolbar

    private var galleryData: GalleryData =
        GalleryData()

    var imageList: ArrayList<GalleryImageData> =
        ArrayList<GalleryImageData>()

    /**
     * True while the toolbar and bottom section are shown; each image tap flips it.
     */
    private var fullView: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_detail)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The pager fragment must come from the layout under this tag; if it is missing,
        // imagePager stays uninitialized and the apply block below throws.
        supportFragmentManager.findFragmentByTag("GALLERY_PAGER").let {
            if (it is ImagePagerFragment) {
                imagePager = it
            }
        }

        // These two extras use literal keys rather than companion constants; without them the
        // screen runs with empty defaults.
        galleryData =
            intent?.extras?.getParcelable("KEY_GALLERY_DATA") ?: GalleryData()

        imageList =
            intent?.extras?.getParcelableArrayList("KEY_IMAGE_LIST") ?: ArrayList()

        val baseUrl = SettingsPreference.getBaseUrl()
        imagePager.apply {
            setBaseUrl(baseUrl)
            userId = galleryData.userId
            setAllowLikes(galleryData.allowLikes)
            setAllowComments(galleryData.allowComments)
            allowDetails = false
            allowShare = galleryData.allowShareImages
            // Bundle.getBoolean already yields false for an absent key, so the elvis fallback only
            // matters when there are no extras at all.
            allowReport = intent?.extras?.getBoolean(KEY_ALLOW_REPORT) ?: false
            allowUnreport = intent?.extras?.getBoolean(KEY_ALLOW_UNREPORT) ?: false
            allowDelete = intent?.extras?.getBoolean(KEY_ALLOW_DELETE) ?: false
            allowDeleteIfOwner = intent?.extras?.getBoolean(KEY_ALLOW_DELETE_IF_OWNER) ?: false
            setImages(imageList)
            setPosition(intent?.extras?.getInt(KEY_SELECTED) ?: 0)
        }
    }

    override fun getActivityTitle(): String {
        return ""
    }

    override fun getVisibilityOfFooterForDefaultBranding(): Int {
        return View.GONE
    }

    override fun onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive the updated list.
        setResultData()
        super.onBackPressed()
    }

    override fun onNewPosition(position: Int, imageData: GalleryImageData?) {
        Log.d(LOG_TAG, "--onNewPosition_position $position: $imageData")
    }

    override fun onImageClick(imageData: GalleryImageData) {
        Log.d(LOG_TAG, "--onImageClick")
        fullView = !fullView
        // Despite its name this holds the fade-out resource when hiding, so the toolbar and bottom
        // section always use the same animation.
        val fadeInAnimRes = if (fullView) {
            imagePager.fadeInAnimRes
        } else {
            imagePager.fadeOutAnimRes
        }
        val anim: Animation = AnimationUtils.loadAnimation(this, fadeInAnimRes)
        // Visibility changes only when the animation ends, so a fade-out stays visible until it
        // finishes instead of vanishing at once.
        anim.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                if (fullView) {
                    toolbar.visibility = View.VISIBLE
                } else {
                    toolbar.visibility = View.INVISIBLE
                }
            }
        })
        toolbar.startAnimation(anim)
        imagePager.showBottomSection(fullView, fadeInAnimRes)
    }

    override fun onShowImageDetails(imageData: GalleryImageData) {
        Log.d(LOG_TAG, "--onShowImageDetails: $imageData")
    }

    override fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit) {
        Log.d(LOG_TAG, "--onWantToPlayVideo: $imageData")
        // The play callback reuses the Boolean download path through
        // GalleryDetailPlayWhenDownloaded, so video playback waits on the same download.
        downloadImage(imageData, GalleryDetailPlayWhenDownloaded(onPlay))
    }

    override fun onWantToDownload(imageData: GalleryImageData, onDownloaded: (rslt: Boolean) -> Unit) {
        Log.d(LOG_TAG, "--onWantToDownload: $imageData")
        downloadImage(imageData, onDownloaded)
    }

    private fun downloadImage(imageData: GalleryImageData, onDownloaded: (rslt: Boolean) -> Unit) {
        if (checkAccess(imageData)) {
            RequestClient.downloadFile(UseCase.PHOTO_GET,
                FileToDownload(imageData.file, imageData.fileUrl), GalleryDetailImageDownloadListener(onDownloaded), false)
        } else {
            // A failed access check reports failure right away without any request; checkAccess
            // has already shown the toast.
            onDownloaded(false)
        }
    }

    override fun onShareImage(imageData: GalleryImageData) {
        Log.d(LOG_TAG, "--onShareImage: $imageData")
    }

    override fun onLikeImage(imageData: GalleryImageData, onLiked: (rslt: Boolean) -> Unit) {
        Log.d(LOG_TAG, "--onLikeImage: $imageData")
        if (checkAccess(imageData)) {
            // The callback gets the toggled value at once instead of waiting on the request: if
            // isLiked is true, onLiked receives false. If access fails, onLiked is never called.
            GalleryLikePhotoController(this, imageData).execute()
            onLiked(!imageData.isLiked)
            updateImage(imageData)
        }
    }

    override fun onCommentsRefresh(imageData: GalleryImageData, onRefreshed: (rslt: ArrayList<CommentData>) -> Unit) {
        Log.d(LOG_TAG, "--onCommentsRefresh: $imageData")
        if (checkAccess(imageData)) {
            // Each returned comment gets a display name and an isMe flag from galleryData, is
            // sorted by time, and then replaces the image's comment list; commentsCount is kept
            // equal to the list size.
            GalleryCommentsGetController(this, imageData, { comments ->
                comments.forEach {
                    it.userName = GalleryUtil.getUserName(galleryData, it.userId)
                    it.isMe = (galleryData.userId == it.userId)
                }
                if (comments.size > 1) {
                    comments.sortWith(GalleryDetailRefreshedCommentsByTime())
                }

                imageData.comments = comments
                imageData.commentsCount = imageData.comments.size
                onRefreshed(imageData.comments)
                updateImage(imageData)
            }, GalleryDetailOnCommentsRefreshError).execute()
        }
    }

    override fun onCommentSend(imageData: GalleryImageData, commentData: CommentData, onCommentSend: (rslt: ArrayList<CommentData>) -> Unit) {
        Log.d(LOG_TAG, "--onCommentSend: $imageData")
        if (checkAccess(imageData)) {
            // The outgoing comment is stamped with the current user, the target image id and the
            // server time before sending.
            commentData.userId = galleryData.userId
            commentData.userName = galleryData.userName
            commentData.mediaId = imageData.id
            commentData.timeStamp.setDate(EventPreference.getInstance().getCurrentServerTimeAsString(this))
            GalleryCommentsSendController(this, commentData, { response ->
                Log.d(LOG_TAG, "--response: $response")
                // Only the first comment in the response is used; an empty response leaves the
                // image and the callback untouched.
                if (response.isNotEmpty()) {
                    val comment = response.first()
                    comment.userName = GalleryUtil.getUserName(galleryData, comment.userId)
                    comment.isMe = (galleryData.userId == comment.userId)
                    imageData.comments.add(comment)
                    if (imageData.comments.size > 1) {
                        imageData.comments.sortWith(GalleryDetailSentCommentsByTime())
                    }

                    imageData.commentsCount = imageData.comments.size
                    onCommentSend(imageData.comments)
                    updateImage(imageData)
                }
            }, GalleryDetailOnCommentSendError).execute()
        }
    }

    override fun onCommentLongClick(imageData: GalleryImageData, commentId: Long) {
    }

    override fun onReportImage(imageData: GalleryImageData, report: Boolean) {
        Log.d(LOG_TAG, "--onReportImage: $imageData")
        if (checkAccess(imageData)) {
            // The request is sent for both report and unreport; only a report removes the image
            // locally, returns the shortened list and closes the screen.
            GalleryReportPhotoController(this, imageData).execute()
            if (report) {
                imageList.remove(imageData)
                imagePager.setImages(imageList)
                setResultData()

                finish()
            }
        }
    }

    override fun onDeleteImage(imageData: GalleryImageData) {
        Log.d(LOG_TAG, "--onDeleteImage: $imageData")
        // Nothing is sent unless the user confirms the dialog, and deletion skips checkAccess.
        Util.showAlertOkayWithoutTitle(this, getString(R.string.gallery_image_delete_warning),
            { GalleryDeletePhotoController(this, imageData, GalleryDetailOnImageDeleted(this, imageData), GalleryDetailOnDeleteImageError).execute() },
            true )
    }

    override fun onGetString(key: String): String {
        // Turns the pager's text keys into string resources; an unknown key comes back as "key: "
        // followed by the key so it shows up visibly.
        return when (key) {
            "unknown_user" -> {getString(R.string.gallery_unknown_user)}
            "error_code_no_event_access" -> {getString(R.string.error_code_no_event_access)}
            "image_not_uploaded" -> {getString(R.string.gallery_image_not_uploaded)}
            "image_has_been_reported_one" -> {getString(R.string.gallery_image_reported)}
            "error_code_no_event_found" -> {getString(R.string.error_code_no_event_found)}
            else -> {"key: $key"}
        }
    }

    fun updateImage(imageData: GalleryImageData) {
        Log.d(LOG_TAG, "--updateImage: $imageData")
        // Replaces the first entry equal to imageData and refreshes the pager; the return is a
        // non-local return out of updateImage, so later entries are not scanned. If no entry
        // matches, neither the list nor the pager changes.
        imageList.forEachIndexed { index, item ->
            if (item == imageData) {
                Log.d(LOG_TAG, "--from: $item")
                imageList[index] = imageData
                imagePager.updateImage(imageData)

                return
            }
        }
    }

    fun setResultData() {
        // The whole current list is returned under KEY_IMAGES_UPDATED, including images that did
        // not change.
        setResult(Activity.RESULT_OK, Intent().putExtra(KEY_IMAGES_UPDATED, imageList))
    }

    // An image id of 0 means the image has not been uploaded yet
    private fun checkAccess(imageData: GalleryImageData): Boolean {
        // The checks run in a fixed order, so a missing album hides an access problem, and only
        // the first failing reason is toasted.
        if (!galleryData.albumExists) {
            Toast.makeText(this@GalleryDetail, getString(R.string.error_code_no_event_found), Toast.LENGTH_SHORT).show()
        } else if (!galleryData.userHasAccess) {
            Toast.makeText(this@GalleryDetail, getString(R.string.error_code_no_event_access), Toast.LENGTH_SHORT).show()
        } else if (imageData.id == 0L) {
            Toast.makeText(this@GalleryDetail, getString(R.string.gallery_image_not_uploaded), Toast.LENGTH_SHORT).show()
        } else {
            return true
        }

        return false
    }

}
