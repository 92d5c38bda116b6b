/*
 * Supplies one ImageDetailFragment page per GalleryImageData to a fragment pager, resuming only
 * the current page. A SparseArray of live fragments, keyed by page position, is filled in
 * instantiateItem and emptied in destroyItem. Setters store a flag for pages made later through
 * getItem and also push it to every fragment in that map. The adapter is also each fragment's
 * listener and passes its events on to mListener. A request to open comments made before any page
 * is live is kept and replayed on each later instantiateItem.
 */
package com.dorvario.pixgallery.detail

import android.util.Log
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.comment.CommentData

class ImageDetailAdapter constructor(
    fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), ImageDetailFragment.OnInteractionListener {

    /**
     * Callbacks for the owner of this adapter; fragment events arrive here through the adapter's
     * own overrides, and the lambda arguments let the owner send a result back to the fragment
     * that asked.
     */
    interface OnInteractionListener {
        fun onImageClick(imageData: GalleryImageData)
        fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit)
        fun onWantToDownload(imageData: GalleryImageData, onDownloaded: (Boolean) -> Unit)
        fun onLikeImage(imageData: GalleryImageData, onLiked: (Boolean) -> Unit)
        fun onCommentSend(imageData: GalleryImageData, commentData: CommentData, onCommentSend: (ArrayList<CommentData>) -> Unit)
        fun onCommentsRefresh(imageData: GalleryImageData, onRefreshed: (ArrayList<CommentData>) -> Unit)
        fun onCommentLongClick(imageData: GalleryImageData, commentId: Long)
        fun onGetString(key: String): String
    }

    companion object {
        private val LOG_TAG = ImageDetailAdapter::class.java.simpleName
    }

    var mListener: OnInteractionListener? = null

    var baseUrl: String = ""
    private var images = arrayListOf<GalleryImageData>()
    private var allowDownload: Boolean = false
    private var allowComments: Boolean = false
    private var allowLikes: Boolean = false
    private var showSection = true
    /**
     * Together with shouldShowComments below, this holds a comments request that could not yet
     * reach a live page.
     */
    private var shouldShowCommentsPosition: Int = 0
    private var userHasAccess = true
    private var shouldShowComments = false
    private var albumExists = true

    fun getAllowDownload(): Boolean {
        return allowDownload
    }

    fun setAllowDownload(allowDownload: Boolean) {
        this.allowDownload = allowDownload
    }

    fun getShowSection(): Boolean {
        return showSection
    }

    fun setShowSection(showSection: Boolean) {
        this.showSection = showSection
    }

    fun getAllowLikes(): Boolean {
        return allowLikes
    }

    fun setAllowLikes(allowLikes: Boolean) {
        this.allowLikes = allowLikes
    }

    fun getAllowComments(): Boolean {
        return allowComments
    }

    fun setAllowComments(allowComments: Boolean) {
        this.allowComments = allowComments
    }

    /**
     * The flag goes into pages created later by getItem; live pages are updated by walking the map
     * by index, since its keys are sparse page positions (for example 3, 4 and 5), not 0 to size
     * minus 1. The count check keeps the do-while body from running on an empty map.
     */
    fun setUserHasAccess(userHasAccess: Boolean) {

        this.userHasAccess = userHasAccess

        // update also live fragments
        val registeredFragmentsCount = registeredFragments.size()

        if (registeredFragmentsCount > 0) {

            var currentKey = 0

            do {

                val position = registeredFragments.keyAt(currentKey)
                registeredFragments[position]?.setUserHasAccess(userHasAccess)

            } while (++currentKey < registeredFragmentsCount)
        }
    }

    fun setAlbumExists(albumExists: Boolean) {
        this.albumExists = albumExists

        // update also live fragments
        val registeredFragmentsCount = registeredFragments.size()

        if (registeredFragmentsCount > 0) {

            var currentKey = 0

            do {

                val position = registeredFragments.keyAt(currentKey)
                registeredFragments[position]?.setGalleryExists(albumExists)

            } while (++currentKey < registeredFragmentsCount)
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes through updateImage or clear act on
     * that same list.
     */
    fun setImages(images: ArrayList<GalleryImageData>) {
        this.images = images
        notifyDataSetChanged()
    }

    /**
     * Only the upper bound is checked: with three images, position 3 gives null.
     */
    fun getImageData(position: Int): GalleryImageData? {
        return if (position < images.size) images[position] else null
    }

    /**
     * Matches by GalleryImageData equality and replaces only the first equal entry, then refreshes
     * any live fragment showing an equal image.
     */
    fun updateImage(imageData: GalleryImageData) {

        Log.d(LOG_TAG, "--updateImage: $imageData")

        // update images list
        for ((index, galleryImageData) in images.withIndex()) {
            if (galleryImageData == imageData) {
                Log.d(LOG_TAG, "--from: $galleryImageData")
                images[index] = imageData
                break
            }
        }

        // and update also live fragments
        val registeredFragmentsCount = registeredFragments.size()

        if (registeredFragmentsCount > 0) {

            var currentKey = 0

            do {

                val position = registeredFragments.keyAt(currentKey)
                registeredFragments[position]?.let {
                    if (it.imageData == imageData) it.updateImage(imageData)
                }

            } while (++currentKey < registeredFragmentsCount)
        }
    }

    /**
     * Empties the list in place without notifying the pager.
     */
    fun clear() {
        images.clear()
    }

    /**
     * Called by the pager library when a page needs a new fragment; the current flags are passed
     * into it here, so a setter called later reaches this page only through the live-fragment map.
     */
    override fun getItem(position: Int): Fragment {
        return ImageDetailFragment.newInstance(
            images[position],
            baseUrl,
            allowDownload,
            allowComments,
            allowLikes,
            showSection,
            userHasAccess,
            albumExists
        )
    }

    // Keeps a reference of the registered fragment to update an image view.
    private val registeredFragments: SparseArray<ImageDetailFragment> = SparseArray()

    override fun getCount(): Int {
        return images.size
    }

    /**
     * The fragment from super may be newly made or already existing, so the listener and section
     * visibility are set again on every call, as neither is passed through newInstance.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val fragment = super.instantiateItem(container, position) as ImageDetailFragment

        fragment.mListener = this
        fragment.bottomSectionVisible = showSection

        registeredFragments.put(position, fragment)

        // Replays a pending comments request; it takes effect only once the page at the stored
        // position is live.
        if (shouldShowComments) {
            shouldShowComments(shouldShowCommentsPosition)
        }

        Log.d(LOG_TAG, "--instantiateItem_registeredFragments: ${registeredFragments.size()}")

        return fragment
    }

    /**
     * Removed before super so setters never reach a fragment the pager has let go.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the stored reference in the map of the fragment.
        registeredFragments.remove(position)
        Log.d(LOG_TAG, "--destroyItem_registeredFragments: ${registeredFragments.size()}")
        super.destroyItem(container, position, obj)
    }

    // Fragment events

    override fun onImageClick(imageData: GalleryImageData) {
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

    override fun onCommentSend(imageData: GalleryImageData, commentData: CommentData, onCommentSend: (ArrayList<CommentData>) -> Unit) {
        mListener?.onCommentSend(imageData, commentData, onCommentSend)
    }

    override fun onCommentsRefresh(imageData: GalleryImageData, onRefreshed: (ArrayList<CommentData>) -> Unit) {
        mListener?.onCommentsRefresh(imageData, onRefreshed)
    }

    override fun onCommentLongClick(imageData: GalleryImageData, commentId: Long) {
        mListener?.onCommentLongClick(imageData, commentId)
    }

    /**
     * Gives an empty string when no listener is set.
     */
    override fun onGetString(key: String): String {
        if (mListener == null) return ""
        return mListener!!.onGetString(key)
    }

    /**
     * The flag is stored for new pages, through getItem and instantiateItem, while live pages
     * animate to it using animationRes.
     */
    fun setSectionVisibility(showSection: Boolean, animationRes: Int) {
        this.showSection = showSection

        Log.d(LOG_TAG, "--setSectionVisibility: $showSection, $registeredFragments")

        // update also live fragments
        val registeredFragmentsCount = registeredFragments.size()

        if (registeredFragmentsCount > 0) {
            var currentKey = 0

            do {
                val position = registeredFragments.keyAt(currentKey)
                registeredFragments[position]?.toggleBottomVisibility(showSection, animationRes)
            } while (++currentKey < registeredFragmentsCount)
        }
    }

    /**
     * With no live pages, the request is stored. Otherwise the live page at position, if any,
     * opens its comments and the pending state is cleared. If pages are live but none is at
     * position, nothing changes. Example: called with 5 before any page exists, so pending is set
     * to 5; instantiating page 4 finds no key 5 and keeps it pending; instantiating page 5 matches
     * and delivers it.
     */
    fun shouldShowComments(position: Int) {

        // and update also live fragment
        val registeredFragmentsCount = registeredFragments.size()

        if (registeredFragments.size() <= 0) {
            shouldShowComments = true
            shouldShowCommentsPosition = position
        }

        if (registeredFragmentsCount > 0) {
            var currentKey = 0

            do {

                val keyPosition = registeredFragments.keyAt(currentKey)

                // Returns once the key matches, even if the stored fragment is null.
                if (keyPosition == position) {
                    registeredFragments[keyPosition]?.let {
                        shouldShowComments = false
                        shouldShowCommentsPosition = 0
                        it.shouldShowComments()
                    }
                    return
                }

            } while (++currentKey < registeredFragmentsCount)
        }
    }

    /**
     * Applies to every live page, including pages the pager keeps offscreen, not only the visible
     * one.
     */
    fun stopVideo() {
        val registeredFragmentsCount = registeredFragments.size()
        if (registeredFragmentsCount > 0) {

            var currentKey = 0

            do {

                val position = registeredFragments.keyAt(currentKey)
                registeredFragments[position]?.stopVideo()

            } while (++currentKey < registeredFragmentsCount)
        }
    }

}
