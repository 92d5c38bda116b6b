/*
 * Pages through gallery images with a ViewPager backed by ImageDetailAdapter, and shows an options
 * menu whose items are switched on by the public allow flags. When a page is selected, the
 * fragment updates the shared companion position and currentImageData, stops any playing video,
 * tells the host and rebuilds the menu, so menu preparation and item handling act on the image on
 * screen. Callbacks from the adapter's pages are passed on unchanged to the host's
 * OnInteractionListener. The instance setters write into the adapter, which is a lateinit created
 * in onCreate, so calling them before onCreate throws; setImages and setPosition also refresh
 * currentImageData.
 */
package com.dorvario.pixgallery.detail

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.dorvario.core.AbstractBindingFragment
import com.dorvario.core.utils.SimplePageChangeListener
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.R
import com.dorvario.pixgallery.comment.CommentData
import com.dorvario.pixgallery.databinding.FragmentGalleryViewPagerBinding

class ImagePagerFragment :
    AbstractBindingFragment<ImagePagerFragment.OnInteractionListener>(),
    ImageDetailAdapter.OnInteractionListener {

    private var _binding: FragmentGalleryViewPagerBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Image on the selected page; while null, every menu action is ignored and the owner delete
     * check cannot show the item.
     */
    private var currentImageData: GalleryImageData? = null
    private lateinit var imageDetailAdapter: ImageDetailAdapter
    /**
     * Compared with the selected image's userId when allowDeleteIfOwner decides whether delete is
     * shown.
     */
    var userId = 0L

    // set these for your custom use
    var allowDetails = false
    var allowShare = false
    var allowShareHidden = false
    var allowReport = false
    var allowUnreport = false
    var allowDelete = false
    var allowDeleteIfOwner = false
    var fadeInAnimRes = R.anim.fragment_fade_in
    var fadeOutAnimRes = R.anim.fragment_fade_out

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The same check in onCreateView means whichever runs first builds the adapter, and a
        // recreated view reuses the existing adapter with its images and settings.
        if (!::imageDetailAdapter.isInitialized) {
            imageDetailAdapter = ImageDetailAdapter(childFragmentManager)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentGalleryViewPagerBinding.inflate(inflater, container, false)
        if (!::imageDetailAdapter.isInitialized) {
            imageDetailAdapter = ImageDetailAdapter(childFragmentManager)
        }
        binding.viewpager.adapter = imageDetailAdapter
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Added on every resume and cleared in onPause, so only one page listener is registered at
        // a time.
        binding.viewpager.addOnPageChangeListener(object : SimplePageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Writes the companion value shared by every instance, which setImages and
                // updatePagerPosition read back.
                Companion.position = position
                imageDetailAdapter.stopVideo()
                currentImageData = imageDetailAdapter.getImageData(position)
                mListener?.onNewPosition(position, currentImageData)
                // Makes onPrepareOptionsMenu run again for the new image, which matters for the
                // per-owner delete item.
                activity?.invalidateOptionsMenu()
            }
        })
        binding.viewpager.setOnViewPagerClickListener {
        }
        // Puts the pager back on the stored position after the fragment returns to the foreground.
        updatePagerPosition()
        // Set here so the adapter's pages call this fragment, which forwards to the host.
        imageDetailAdapter.mListener = this
    }

    override fun onPause() {
        super.onPause()
        binding.viewpager.clearOnPageChangeListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val shareItem = menu.findItem(R.id.action_share)
        shareItem?.isVisible = allowShare

        val shareHiddenItem = menu.findItem(R.id.action_share_hidden)
        shareHiddenItem?.isVisible = allowShareHidden

        val detailsItem = menu.findItem(R.id.action_details)
        detailsItem?.isVisible = allowDetails

        val reportItem = menu.findItem(R.id.action_report)
        reportItem?.isVisible = allowReport

        val unReportItem = menu.findItem(R.id.action_unreport)
        unReportItem?.isVisible = allowUnreport

        val deleteItem = menu.findItem(R.id.action_delete)
        // allowDelete shows delete outright; otherwise, with allowDeleteIfOwner, delete is shown
        // only when the ids match, e.g. userId 42 and image userId 42, and other cases do not set
        // it visible here.
        if (allowDelete) {
            deleteItem?.isVisible = allowDelete
        } else {
            if (allowDeleteIfOwner) {
                Log.d(LOG_TAG, "--allowDeleteIfOwner: $currentImageData")
                currentImageData?.let {
                    Log.d(LOG_TAG, "--allowDeleteIfOwner_userId: $userId, ${it.userId}")
                    if (userId == it.userId) {
                        deleteItem?.isVisible = true
                    }
                }
            } else {
                deleteItem?.isVisible = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Stays false when no image is selected or the id is not handled, such as action_share,
        // which has no branch, so the default handling can run.
        var result = false
        currentImageData?.let { imageData ->
            result = true
            when (item.itemId) {
                R.id.action_share_hidden -> {
                    mListener?.onShareImage(imageData)
                }
                R.id.action_details -> {
                    mListener?.onShowImageDetails(imageData)
                }
                R.id.action_delete -> {
                    mListener?.onDeleteImage(imageData)
                }
                R.id.action_report -> {
                    mListener?.onReportImage(imageData)
                }
                R.id.action_unreport -> {
                    // Passing false asks the host to withdraw a report rather than file one.
                    mListener?.onReportImage(imageData, false)
                }
                else -> {
                    result = false
                }
            }
        }
        return result
    }

    override fun getInteractionListener(activity: Context?): OnInteractionListener {
        // The hosting context must implement OnInteractionListener; otherwise this cast throws.
        return activity as OnInteractionListener
    }

    /**
     * Contract the host implements; the comment, like, download and video callbacks hand it a
     * function to call with the result.
     */
    interface OnInteractionListener : AbstractBindingFragment.AbstractInteractionListener {
        fun onCommentLongClick(imageData: GalleryImageData, commentId: Long)
        fun onCommentSend(
            imageData: GalleryImageData,
            commentData: CommentData,
            onCommentSend: (ArrayList<CommentData>) -> Unit
        )
        fun onCommentsRefresh(imageData: GalleryImageData, onRefreshed: (ArrayList<CommentData>) -> Unit)
        fun onDeleteImage(imageData: GalleryImageData)
        fun onGetString(key: String): String
        fun onImageClick(imageData: GalleryImageData)
        fun onLikeImage(imageData: GalleryImageData, onLiked: (Boolean) -> Unit)
        fun onNewPosition(position: Int, imageData: GalleryImageData?)
        fun onReportImage(imageData: GalleryImageData, report: Boolean = true)
        fun onShareImage(imageData: GalleryImageData)
        fun onShowImageDetails(imageData: GalleryImageData)
        fun onWantToDownload(imageData: GalleryImageData, onDownloaded: (Boolean) -> Unit)
        fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit)
    }

    // ImageDetailAdapter Methods
    override fun onImageClick(imageData: GalleryImageData) {
        // With no listener attached, nothing is forwarded and the page's result callback is never
        // invoked.
        Log.d(LOG_TAG, "--onImageClick: $imageData")
        mListener?.onImageClick(imageData)
    }

    override fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit) {
        mListener?.onWantToPlayVideo(imageData, onPlay)
    }

    override fun onWantToDownload(imageData: GalleryImageData, onDownloaded: (Boolean) -> Unit) {
        mListener?.onWantToDownload(imageData, onDownloaded)
    }

    override fun onLikeImage(imageData: GalleryImageData, onLiked: (Boolean) -> Unit) {
        mListener?.onLikeImage(imageData, onLiked)
    }

    override fun onCommentsRefresh(imageData: GalleryImageData, onRefreshed: (ArrayList<CommentData>) -> Unit) {
        mListener?.onCommentsRefresh(imageData, onRefreshed)
    }

    override fun onCommentSend(
        imageData: GalleryImageData,
        commentData: CommentData,
        onCommentSend: (ArrayList<CommentData>) -> Unit
    ) {
        mListener?.onCommentSend(imageData, commentData, onCommentSend)
    }

    override fun onCommentLongClick(imageData: GalleryImageData, commentId: Long) {
        mListener?.onCommentLongClick(imageData, commentId)
    }

    override fun onGetString(key: String): String {
        // Returns an empty string when no listener is attached, so the adapter always gets a
        // non-null value.
        return mListener?.onGetString(key) ?: ""
    }

    // End ImageDetailAdapter Methods

    //
    // Instance setters
    //
    fun setBaseUrl(baseUrl: String) {
        imageDetailAdapter.baseUrl = baseUrl
    }

    fun setAllowComments(allowComments: Boolean) {
        imageDetailAdapter.setAllowComments(allowComments)
    }

    fun setAllowLikes(allowLikes: Boolean) {
        imageDetailAdapter.setAllowLikes(allowLikes)
    }

    fun setUserHasAccess(userHasAccess: Boolean) {
        imageDetailAdapter.setUserHasAccess(userHasAccess)
    }

    fun setAlbumExists(albumExists: Boolean) {
        imageDetailAdapter.setAlbumExists(albumExists)
    }

    fun setImages(images: ArrayList<GalleryImageData>) {
        imageDetailAdapter.setImages(images)
        // Uses the companion position, so a position set before the images arrive selects the
        // matching image once they load.
        currentImageData = imageDetailAdapter.getImageData(position)
    }

    fun updateImage(imageData: GalleryImageData) {
        imageDetailAdapter.updateImage(imageData)
    }

    fun setPosition(position: Int) {
        Companion.position = position
        // Only records the position; the pager itself moves on the next onResume through
        // updatePagerPosition.
        currentImageData = imageDetailAdapter.getImageData(position)
    }

    fun showBottomSection(showBottomSection: Boolean, animationRes: Int) {
        imageDetailAdapter.setSectionVisibility(showBottomSection, animationRes)
    }

    private fun updatePagerPosition() {
        // Skipped while the fragment is not added, since binding may not exist yet.
        if (isAdded) {
            // Positions past the adapter count are ignored, e.g. position 7 with 5 images leaves
            // the pager where it is.
            if (position <= imageDetailAdapter.count) {
                binding.viewpager.currentItem = position
            }
        }
    }

    companion object {
        private val LOG_TAG = ImagePagerFragment::class.java.simpleName
        /**
         * Held in the companion, so it is shared by all instances and outlives a single fragment's
         * view.
         */
        var position = 0
    }
}
