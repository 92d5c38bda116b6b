/*
 * Shows one gallery image or video with a bottom section for caption, author, time, likes and
 * comment count, and links the comments dialog and the image loader to a host listener.
 * newInstance packs the options into arguments, and onCreate reads them back into flags and the
 * image record. onCreateView inflates the binding, builds the loader settings and calls
 * updateImage; onResume then wires the click handlers and passes the access state to the dialog.
 * Likes, comments, downloads, video fetches and localized strings all go through mListener, whose
 * callbacks write results back into imageData and refresh the views.
 */
package com.dorvario.pixgallery.detail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorvario.core.DorvarioCoreFragment
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.R
import com.dorvario.pixgallery.comment.CommentData
import com.dorvario.pixgallery.comment.CommentsDialog
import com.dorvario.pixgallery.databinding.FragmentGalleryDetailViewBinding
import java.util.ArrayList
import java.util.Objects

class ImageDetailFragment : DorvarioCoreFragment(), CommentsDialog.OnCommentsDialogListener {

    var baseUrl: String = ""
    /**
     * Set when comments are requested while the fragment is not added; onResume clears it and then
     * opens the dialog, so one request opens it once.
     */
    private var shouldShowComments: Boolean = false
    /**
     * The setter is private, so outside code replaces the record only through updateImage, which
     * also refreshes the views.
     */
    lateinit var imageData: GalleryImageData
        private set

    private var _binding: FragmentGalleryDetailViewBinding? = null
    /**
     * Non-null view of _binding that throws if read before onCreateView or after onDestroyView.
     */
    internal val binding: FragmentGalleryDetailViewBinding
        get() = _binding!!

    var allowDownload: Boolean = false
    var allowComments: Boolean = false
    var allowLikes: Boolean = false
    /**
     * Together with galleryExists and the image's isReported flag, this decides whether the
     * comments dialog allows posting.
     */
    private var userHasAccess: Boolean = true
    private var galleryExists: Boolean = true

    private lateinit var settings: ImageToLoadSettings
    var mListener: OnInteractionListener? = null

    var bottomSectionVisible = true
    /**
     * Created in onCreateView only when allowComments is true, so every use sits behind
     * allowComments or an isInitialized check.
     */
    private lateinit var commentsDialog: CommentsDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // requireNonNull throws a NullPointerException with this message if the parcelable
            // argument is missing.
            val imageData: GalleryImageData = Objects.requireNonNull(getParcelable(KEY_IMAGE_DATA), "ImageData can not be null")
            this@ImageDetailFragment.imageData = imageData
            Log.d(LOG_TAG, "--$imageData")
            baseUrl = getString(KEY_BASE_URL, "")
            // Only a value that is still true is overwritten, so a caller who set the field to
            // false before onCreate keeps the section hidden. For example, field false and
            // argument true leaves it false.
            if (bottomSectionVisible) bottomSectionVisible = getBoolean(KEY_SHOW_SECTION, true)
            allowDownload = getBoolean(KEY_ALLOW_DOWNLOAD, false)
            allowComments = getBoolean(KEY_ALLOW_COMMENTS, false)
            allowLikes = getBoolean(KEY_ALLOW_LIKES, false)

            userHasAccess = getBoolean(KEY_USER_HAS_ACCESS, true)
            galleryExists = getBoolean(KEY_ALBUM_EXISTS, true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentGalleryDetailViewBinding.inflate(inflater, container, false)
        // INVISIBLE keeps the section's layout space, unlike GONE.
        if (bottomSectionVisible) binding.imageSection.visibility = View.VISIBLE
        else binding.imageSection.visibility = View.INVISIBLE
        if (imageData.caption.isEmpty()) binding.imageCaption.visibility = View.GONE
        else {
            binding.imageCaption.visibility = View.VISIBLE
            binding.imageCaption.text = imageData.caption
        }

        // An empty user name falls back to a localized string from the listener, or to an empty
        // string when no listener is set.
        val userName = imageData.userName.ifEmpty {
            mListener?.onGetString("unknown_user").orEmpty()
        }
        binding.imageUserName.text = userName
        binding.imageTimeStamp.text = imageData.timeStamp.getElapsedTimeString(context)
        if (allowComments) commentsDialog = CommentsDialog()
        else binding.imageComments.visibility = View.GONE

        if (!allowLikes) binding.imageLikes.visibility = View.GONE
        // Must run before updateImage, because loadImage passes these settings to UtilGlide.
        initSettings()
        updateImage(imageData)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        binding.imageDetailView.setOnClickListener {
            Log.d(LOG_TAG, "--onImageClick: $imageData")
            mListener?.onImageClick(imageData)
        }
        // Applied again here so the section matches a flag that toggleBottomVisibility may have
        // changed since the view was created.
        if (bottomSectionVisible) binding.imageSection.visibility = View.VISIBLE
        else binding.imageSection.visibility = View.INVISIBLE
        if (allowLikes) binding.imageLikes.setOnClickListener { likeImage() }

        if (allowComments) {
            binding.imageComments.setOnClickListener { showComments() }
            commentsDialog.listener = this
            commentsDialog.updateComments(imageData.comments)
            // Posting requires access, an existing gallery and an unreported image. A reported
            // image blocks posting even when the user has full access.
            commentsDialog.setUserAccess(userHasAccess && galleryExists && !imageData.isReported)
            updateCommentsValue()
        }
        // Videos are detected by the ".mp4" suffix, the same test initSettings uses.
        if (imageData.fileName.endsWith(".mp4")) binding.imageDetailPlayButton.setOnClickListener { playVideo(true) }

        // The flag is cleared before the call so a later resume does not open the dialog again.
        if (shouldShowComments) {
            shouldShowComments = false
            shouldShowComments()
        }
        activity?.invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        // Without a listener, callbacks from the dialog do not reach this fragment while it is
        // paused; onResume attaches the listener again.
        if (::commentsDialog.isInitialized) commentsDialog.listener = null

        // Writing the current flag back into the arguments lets onCreate restore the latest
        // visibility if the fragment is recreated.
        if (arguments != null) requireArguments().putBoolean(KEY_SHOW_SECTION, bottomSectionVisible)

        stopVideo()
    }

    /**
     * Dialog requests are forwarded with the current image. If no listener is set, the callback is
     * never called.
     */
    override fun onRefreshComments(onRefreshed: (ArrayList<CommentData>) -> Unit) {
        mListener?.onCommentsRefresh(imageData, onRefreshed)
    }

    override fun onSendMessage(commentData: CommentData, onCommentSend: (ArrayList<CommentData>) -> Unit) {
        mListener?.onCommentSend(imageData, commentData, onCommentSend)
    }

    fun onLongClick(commentId: Int) {

    }

    override fun onLongClick(commentId: Long) {
        mListener?.onCommentLongClick(imageData, commentId)
    }

    /**
     * Returns an empty string when no listener is set.
     */
    override fun onGetString(key: String): String {
        return mListener?.onGetString(key).orEmpty()
    }

    /**
     * loadImage and updateLikes do nothing while the fragment is not added. The comment count and
     * dialog content are updated regardless.
     */
    fun updateImage(imageData: GalleryImageData) {
        this.imageData = imageData
        loadImage()
        updateLikes()
        updateCommentsValue()
        updateCommentContent()
    }

    /**
     * The flag changes at once, before the animation runs.
     * ImageDetailFragmentBottomVisibilityListener gets the target state and this fragment for use
     * when the animation events fire.
     */
    fun toggleBottomVisibility(show: Boolean, animationRes: Int) {
        Log.d(LOG_TAG, "--toggleVisibility: $show")
        bottomSectionVisible = show
        val animation: Animation = AnimationUtils.loadAnimation(requireContext(), animationRes)
        animation.setAnimationListener(ImageDetailFragmentBottomVisibilityListener(show, this))
        binding.imageSection.startAnimation(animation)
    }

    /**
     * The new access is passed to the dialog only if it exists. The toast appears only while the
     * dialog is showing.
     */
    fun setUserHasAccess(userHasAccess: Boolean) {
        this.userHasAccess = userHasAccess
        if (!::commentsDialog.isInitialized) return
        commentsDialog.setUserAccess(userHasAccess && galleryExists && !imageData.isReported)
        if (commentsDialog.isAdded) Toast.makeText(context, mListener?.onGetString("error_code_no_event_access").orEmpty(), Toast.LENGTH_SHORT).show()
    }

    fun setGalleryExists(galleryExists: Boolean) {
        this.galleryExists = galleryExists
        if (!::commentsDialog.isInitialized) return
        commentsDialog.setUserAccess(userHasAccess && galleryExists && !imageData.isReported)
        if (commentsDialog.isAdded) Toast.makeText(context, mListener?.onGetString("error_code_no_event_found").orEmpty(), Toast.LENGTH_SHORT).show()
    }

    /**
     * Defers opening until onResume if the fragment is not yet added.
     */
    fun shouldShowComments() {
        if (isAdded) showComments() else shouldShowComments = true
    }

    private fun initSettings() {
        settings = ImageToLoadSettings(requireContext(), Glide.with(this)).apply {
            imageView = binding.imageDetailView
            loadingIndicator = binding.imageLoadingIndicator
            videoPlayButton = binding.imageDetailPlayButton

            diskCacheStrategy = DiskCacheStrategy.ALL
            backgroundColorDefault = R.color.black
            backgroundColorPreLoading = R.color.black
            // The fragment's current imageData is forwarded rather than the ImageData the loader
            // passes in, and the loader's optional callback is wrapped for the listener.
            downloadListener = object : UtilGlide.OnNeedDownload {
                override fun onNeedDownload(imageData: ImageData, onDownloaded: ((Boolean) -> Unit)?) {
                    Log.d(LOG_TAG, "--onNeedDownload: $imageData")
                    mListener?.onWantToDownload(
                        this@ImageDetailFragment.imageData,
                        ImageDetailFragmentOnImageDownloaded(onDownloaded)
                    )
                }
            }

            // Settings are built once per view: videos get the video view, and other files are
            // marked for download only when allowDownload is true.
            if (this@ImageDetailFragment.imageData.fileName.endsWith(".mp4")) {
                loadVideo = true
                videoView = binding.imageDetailVideo
            } else if (allowDownload) downloadImage = true
        }
    }

    private fun loadImage() {
        if (!isAdded) return
        UtilGlide.loadImage(imageData, settings)
    }

    /**
     * Plays directly when imageData.exists() is true. Otherwise it asks the listener once with
     * checkConnection true; the listener's callback retries with false, so a second miss stops
     * instead of asking again.
     */
    private fun playVideo(checkConnection: Boolean) {
        if (imageData.exists()) UtilGlide.startVideoPlayer(settings, imageData)
        else if (checkConnection) mListener?.onWantToPlayVideo(imageData) { playVideo(false) }
    }

    /**
     * The result is applied locally: liked adds one and unliked subtracts one. For example, 3
     * likes and a true result give 4 and the filled star.
     */
    private fun likeImage() {
        mListener?.onLikeImage(imageData) { liked ->
            imageData.isLiked = liked
            if (liked) imageData.likes++
            else imageData.likes--
            updateLikes()
        }
    }

    private fun updateLikes() {
        if (!isAdded) return
        // A count of zero or less shows a single space. The star drawable goes in the end (right)
        // slot.
        binding.imageLikes.text = if (imageData.likes > 0) imageData.likes.toString() else " "
        if (imageData.isLiked) binding.imageLikes.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_star_36),
            null
        )
        else
            binding.imageLikes.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_star_border_36),
                null
            )
    }

    private fun updateCommentsValue() {
        Log.d(LOG_TAG, "--updateCommentsValue: ${imageData.commentsCount}")
        // A count of zero or less clears the text.
        binding.imageComments.text = if (imageData.commentsCount > 0) imageData.commentsCount.toString() else ""
    }

    private fun updateCommentContent() {
        if (!::commentsDialog.isInitialized) return
        commentsDialog.updateComments(imageData.comments)
    }

    /**
     * Checks run in order: an image with id 0 or less is reported as not uploaded, then access
     * problems show a warning, and only then does the dialog open, unless it is already added.
     */
    private fun showComments() {
        if (imageData.id <= 0) Toast.makeText(context, mListener?.onGetString("image_not_uploaded").orEmpty(), Toast.LENGTH_SHORT).show()
        else if (!userHasAccess || !galleryExists || imageData.isReported) showWarningToast()
        else if (!commentsDialog.isAdded) commentsDialog.show(childFragmentManager, "Comments")
    }

    private fun showWarningToast() {
        // A reported image takes priority over the access and gallery messages.
        val text = when {
            imageData.isReported -> mListener?.onGetString("image_has_been_reported_one").orEmpty()
            !userHasAccess -> mListener?.onGetString("error_code_no_event_access").orEmpty()
            !galleryExists -> mListener?.onGetString("error_code_no_event_found").orEmpty()
            else -> mListener?.onGetString("error_code_no_event_access").orEmpty()
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun stopVideo() {
        // Called from onPause; only records marked isVideo stop the player.
        if (imageData.isVideo) UtilGlide.stopVideoPlayer(settings)
    }

    /**
     * Host contract. Methods that take a callback leave it to the host to call it with the result
     * so the fragment can update its views.
     */
    interface OnInteractionListener {
        fun onImageClick(imageData: GalleryImageData)
        fun onCommentsRefresh(imageData: GalleryImageData, onRefreshed: (ArrayList<CommentData>) -> Unit)
        fun onLikeImage(imageData: GalleryImageData, onLiked: (Boolean) -> Unit)
        fun onCommentSend(imageData: GalleryImageData, commentData: CommentData, onCommentSend: (ArrayList<CommentData>) -> Unit)
        fun onCommentLongClick(imageData: GalleryImageData, commentId: Long)
        fun onWantToDownload(imageData: GalleryImageData, onDownloaded: (Boolean) -> Unit)
        fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit)
        fun onGetString(key: String): String
    }

    companion object {
        private const val LOG_TAG = "ImageDetailFragment"

        private const val KEY_IMAGE_DATA = "KEY_IMAGE_DATA"
        private const val KEY_BASE_URL = "KEY_BASE_URL"
        private const val KEY_ALLOW_COMMENTS = "KEY_ALLOW_COMMENTS"
        private const val KEY_ALLOW_LIKES = "KEY_ALLOW_LIKES"
        private const val KEY_USER_HAS_ACCESS = "KEY_USER_HAS_ACCESS"
        private const val KEY_ALBUM_EXISTS = "KEY_ALBUM_EXISTS"
        private const val KEY_SHOW_SECTION = "KEY_SHOW_SECTION"
        private const val KEY_ALLOW_DOWNLOAD = "KEY_ALLOW_DOWNLOAD"

        /**
         * All options go into the arguments bundle so they survive recreation. A null baseUrl is
         * read back in onCreate as an empty string through getString's default.
         */
        fun newInstance(
            imageData: GalleryImageData,
            baseUrl: String?,
            allowDownload: Boolean,
            allowComments: Boolean,
            allowLikes: Boolean,
            showSection: Boolean,
            userHasAccess: Boolean,
            galleryExists: Boolean
        ): ImageDetailFragment {
            val fragment = ImageDetailFragment()
            val args = Bundle()
            args.putParcelable(KEY_IMAGE_DATA, imageData)
            args.putString(KEY_BASE_URL, baseUrl)
            args.putBoolean(KEY_ALLOW_DOWNLOAD, allowDownload)
            args.putBoolean(KEY_ALLOW_COMMENTS, allowComments)
            args.putBoolean(KEY_ALLOW_LIKES, allowLikes)
            args.putBoolean(KEY_SHOW_SECTION, showSection)
            args.putBoolean(KEY_USER_HAS_ACCESS, userHasAccess)
            args.putBoolean(KEY_ALBUM_EXISTS, galleryExists)
            fragment.arguments = args
            return fragment
        }
    }
}
