/*
 * Shows gallery images in a pull-to-refresh RecyclerView laid out by GreedoLayoutManager, and
 * forwards user actions to the host activity through OnGalleryInteractionListener. The host
 * supplies data with initGallery and setImages, and the fragment passes it on to
 * PhotoTimeLineAdapter; onAdapterBind sizes each item from the layout manager's calculator. Edit
 * mode follows the adapter's isEditing flag and shows a bar with a select-all checkbox, a counter
 * and action buttons gated by the show* flags. Listeners are attached in onResume and removed in
 * onPause. The first visible position is captured on pause and scrolled back to once thumbnails
 * are ready.
 */
package com.dorvario.pixgallery.gallery

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.dorvario.core.AbstractBindingFragment
import com.dorvario.core.utils.UtilCore
import com.dorvario.pixcore.utils.UtilGlide
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.R
import com.dorvario.pixgallery.databinding.FragmentGalleryBinding
import com.dorvario.pixgallery.gallery.GalleryInteractionEnum.*
import com.dorvario.pixgallery.greedolayout.GreedoLayoutManager
import com.dorvario.pixgallery.greedolayout.GreedoLayoutSizeCalculator
import com.dorvario.pixgallery.greedolayout.GreedoSpacingItemDecoration
import com.dorvario.pixgallery.greedolayout.Size

/**
 * The fragment is itself the click, checkbox, adapter, Glide and refresh listener, so onResume can
 * register this on every source, and onPause can unregister it.
 */
class GalleryTimeLine : AbstractBindingFragment<GalleryTimeLine.OnGalleryInteractionListener>(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, PhotoTimeLineAdapter.OnAdapterListener, UtilGlide.OnGlideLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private var _binding: FragmentGalleryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException, and setRefreshing relies on it too.
     */
    private val binding get() = _binding!!
    /**
     * Set only when this fragment creates the layout manager; while it is null, onAdapterBind
     * returns null and leaves item sizes untouched.
     */
    private var calculator: GreedoLayoutSizeCalculator? = null
    /**
     * First visible adapter position, captured in onPause, saved in the bundle, restored in
     * onThumbReady and reset to 0 by clear.
     */
    private var currentPosition = 0
    /**
     * Limits the scroll-back in onThumbReady to the first thumbnail after a new layout manager is
     * installed.
     */
    private var hasLoadedRecyclerView = false
    private var inEditMode = false
    private lateinit var photoTimeLineAdapter: PhotoTimeLineAdapter
    /**
     * Set by onRefresh while the fragment is not added, and used up by the next onResume.
     */
    private var shouldRefresh = false
    /**
     * These flags are read when onResume attaches button listeners, so a flag turned on after
     * onResume takes effect for clicks only at the next resume.
     */
    var showDeleteOption = false
    var showDownloadOption = false
    var showReportOption = false
    var showUnreportOption = false
    /**
     * Last list given to setImages; it refills the adapter when the view is recreated, and it is
     * the payload of edit actions taken outside edit mode.
     */
    private var images: ArrayList<GalleryImageData> = ArrayList()
    private var baseUrl = ""
    private var showReloadOption = true
    /**
     * Unlike the other show* flags, these two are not written to the saved-state bundle.
     */
    var showSortOptions = true
    var showSelectedCounterCheckbox = true

    companion object {
        private const val PARAM_CURRENT_POSITION = "PARAM_CURRENT_POSITION"
        private const val PARAM_SHOW_RELOAD_OPTION = "PARAM_SHOW_RELOAD_OPTION"
        private const val PARAM_IS_IN_EDIT_MODE = "PARAM_IS_IN_EDIT_MODE"
        private const val PARAM_SHOW_DOWNLOAD_OPTION = "PARAM_SHOW_DOWNLOAD_OPTION"
        private const val PARAM_SHOW_REPORT_OPTION = "PARAM_SHOW_REPORT_OPTION"
        private const val PARAM_SHOW_UNREPORT_OPTION = "PARAM_SHOW_UNREPORT_OPTION"
        private const val PARAM_SHOW_DELETE_OPTION = "PARAM_SHOW_DELETE_OPTION"
        private val LOG_TAG = GalleryTimeLine::class.java.name
        /**
         * Converts dp using the display density and truncates toward zero; for example, 1dp at
         * density 2.75 gives 2.75, then 2 px. Requires a non-null context.
         */
        private fun dpToPx(dp: Float, context: Context?): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context!!.resources.displayMetrics).toInt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it images and baseUrl, across configuration changes, since
        // neither of those is saved in the bundle.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        // Defaults apply when a key is missing: download is true, reload is true, and edit,
        // report, unreport and delete are false.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(PARAM_CURRENT_POSITION, 0)
            showReloadOption = savedInstanceState.getBoolean(PARAM_SHOW_RELOAD_OPTION, true)
            inEditMode = savedInstanceState.getBoolean(PARAM_IS_IN_EDIT_MODE, false)
            showDownloadOption = savedInstanceState.getBoolean(PARAM_SHOW_DOWNLOAD_OPTION, true)
            showReportOption = savedInstanceState.getBoolean(PARAM_SHOW_REPORT_OPTION, false)
            showUnreportOption = savedInstanceState.getBoolean(PARAM_SHOW_UNREPORT_OPTION, false)
            showDeleteOption = savedInstanceState.getBoolean(PARAM_SHOW_DELETE_OPTION, false)
        }
        binding.galleryRefreshLayout.setColorSchemeResources(R.color.dorvario_blue, R.color.dorvario_green, R.color.dorvario_red, R.color.dorvario_yellow)
        // The spinner stays on until updateImages, updateImagesIfEmpty or onThumbReady turns it
        // off.
        setRefreshing(true)
        // Reuses an adapter that is already on the RecyclerView; otherwise it builds one with this
        // fragment as its adapter listener.
        photoTimeLineAdapter = if (binding.galleryRecyclerView.adapter is PhotoTimeLineAdapter) {
            binding.galleryRecyclerView.adapter as PhotoTimeLineAdapter
        } else {
            PhotoTimeLineAdapter(context, Glide.with(this), this)
        }
        photoTimeLineAdapter.baseUrl = baseUrl
        // Pushes the stored base URL, images and edit state, so a recreated view shows the same
        // content and mode.
        photoTimeLineAdapter.updateImages(images)
        photoTimeLineAdapter.isEditing = inEditMode
        // The layout manager and spacing decoration are installed only once per RecyclerView, so
        // decorations don't stack up. A new manager clears hasLoadedRecyclerView so the saved
        // position is restored once more.
        if (binding.galleryRecyclerView.layoutManager == null) {
            val gridLayoutManager = GreedoLayoutManager(photoTimeLineAdapter)
            hasLoadedRecyclerView = false
            calculator = gridLayoutManager.sizeCalculator
            // The resource value is in dp; for example, 200 at density 2.0 gives a maximum row
            // height of 400 px.
            gridLayoutManager.maxRowHeight = dpToPx(resources.getInteger(R.integer.time_line_max_row_height).toFloat(), context)
            binding.galleryRecyclerView.layoutManager = gridLayoutManager
            binding.galleryRecyclerView.addItemDecoration(GreedoSpacingItemDecoration(dpToPx(1F, context)))
        }
        binding.galleryRecyclerView.adapter = photoTimeLineAdapter
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // A refresh requested while detached runs now. Otherwise the stored images are reloaded
        // only when the adapter is empty.
        if (shouldRefresh) {
            onRefresh()
            shouldRefresh = false
        } else {
            updateImagesIfEmpty()
        }
        // Every listener set here is cleared in onPause, so callbacks reach the fragment only
        // while it is resumed.
        photoTimeLineAdapter.setOnAdapterListener(this)
        binding.galleryRefreshLayout.setOnRefreshListener(this)
        updateEditModeView()
        binding.galleryEditCounter.setOnClickListener(this)
        binding.galleryEditCheckbox.setOnCheckedChangeListener(this)
        // An action button gets a click listener only if its flag is set at this point.
        if (showDownloadOption) binding.galleryEditDownload.setOnClickListener(this)
        if (showReportOption) binding.galleryEditReport.setOnClickListener(this)
        if (showUnreportOption) binding.galleryEditUnreport.setOnClickListener(this)
        if (showDeleteOption) binding.galleryEditDelete.setOnClickListener(this)
        // The checkbox is only hidden here; nothing in this class makes it visible again.
        if (!showSelectedCounterCheckbox) binding.galleryEditCheckbox.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        photoTimeLineAdapter.setOnAdapterListener(null)
        // Removes every scroll listener on the RecyclerView, not only ones added by this class.
        binding.galleryRecyclerView.clearOnScrollListeners()
        binding.galleryRefreshLayout.setOnRefreshListener(null)
        if (binding.galleryRecyclerView.layoutManager is GreedoLayoutManager) {
            // Saved here so that onSaveInstanceState and a later onThumbReady can restore the
            // scroll position.
            currentPosition = (binding.galleryRecyclerView.layoutManager as GreedoLayoutManager).findFirstVisibleItemPosition()
        }
        binding.galleryEditCounter.setOnClickListener(null)
        binding.galleryEditCheckbox.setOnCheckedChangeListener(null)
        binding.galleryEditDownload.setOnClickListener(null)
        binding.galleryEditReport.setOnClickListener(null)
        binding.galleryEditUnreport.setOnClickListener(null)
        binding.galleryEditDelete.setOnClickListener(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held; any binding access after
        // this throws.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // currentPosition holds the value from the last onPause, because onPause runs before this
        // callback.
        outState.putInt(PARAM_CURRENT_POSITION, currentPosition)
        outState.putBoolean(PARAM_SHOW_RELOAD_OPTION, showReloadOption)
        outState.putBoolean(PARAM_IS_IN_EDIT_MODE, inEditMode)
        outState.putBoolean(PARAM_SHOW_DOWNLOAD_OPTION, showDownloadOption)
        outState.putBoolean(PARAM_SHOW_REPORT_OPTION, showReportOption)
        outState.putBoolean(PARAM_SHOW_UNREPORT_OPTION, showUnreportOption)
        outState.putBoolean(PARAM_SHOW_DELETE_OPTION, showDeleteOption)
    }

    override fun onRefresh() {
        // Not attached yet: refresh on the next onResume instead
        if (!isAdded) {
            shouldRefresh = true
            return
        }
        // The spinner stays on until the host answers UPDATE_GALLERY with setImages, or until a
        // thumbnail reports ready.
        setRefreshing(true)
        callListener(UPDATE_GALLERY)
    }

    override fun onClick(v: View) {
        // Tapping the counter toggles the checkbox, and onCheckedChanged then selects or deselects
        // all items.
        if (v.id == R.id.gallery_edit_checkbox || v.id == R.id.gallery_edit_counter) {
            binding.galleryEditCheckbox.toggle()
        } else if (v.id == R.id.gallery_edit_download) {
            // Each action vibrates, then callEditListener sends the images and ends edit mode.
            UtilCore.singleButtonVibration(context)
            callEditListener(IMAGES_DOWNLOAD)
        } else if (v.id == R.id.gallery_edit_report) {
            UtilCore.singleButtonVibration(context)
            callEditListener(IMAGES_REPORT)
        } else if (v.id == R.id.gallery_edit_unreport) {
            UtilCore.singleButtonVibration(context)
            callEditListener(IMAGES_UNREPORT)
        } else if (v.id == R.id.gallery_edit_delete) {
            UtilCore.singleButtonVibration(context)
            callEditListener(IMAGES_DELETE)
        }
    }

    override fun getInteractionListener(activity: Context?): OnGalleryInteractionListener {
        // Throws ClassCastException if the host does not implement OnGalleryInteractionListener.
        return activity as OnGalleryInteractionListener
    }

    /**
     * Safe to call before onCreateView: the value is stored and applied to the adapter when one is
     * created.
     */
    fun initGallery(baseUrl: String) {
        this.baseUrl = baseUrl
        if (::photoTimeLineAdapter.isInitialized) photoTimeLineAdapter.baseUrl = baseUrl
    }

    fun clear() {
        // Needs the adapter, so calling this before the first onCreateView throws
        // UninitializedPropertyAccessException.
        photoTimeLineAdapter.clear()
        currentPosition = 0
    }

    fun setShowReloadOption(showReloadOption: Boolean) {
        this.showReloadOption = showReloadOption
    }

    /**
     * Keeps inEditMode, the adapter flag and the edit bar in step; needs both the adapter and the
     * binding.
     */
    fun setInEditMode(editMode: Boolean) {
        inEditMode = editMode
        photoTimeLineAdapter.isEditing = editMode
        updateEditModeView()
    }

    /**
     * Stores the reference and pushes it to the adapter. If the fragment is not added, the list is
     * kept and only applied in onCreateView.
     */
    fun setImages(images: ArrayList<GalleryImageData>) {
        this.images = images
        updateImages()
    }

    /**
     * These values come from the adapter, not from the images field, so they reflect what is
     * actually displayed.
     */
    val imagesCount: Int
        get() = photoTimeLineAdapter.getItemCount()
    val selectedImages: ArrayList<GalleryImageData>
        get() = photoTimeLineAdapter.selectedImageData
    val selectedImageCount: Int
        get() = photoTimeLineAdapter.selectedImageCount
    val isEditing: Boolean
        get() = photoTimeLineAdapter.isEditing

    fun updateImagesIfEmpty() {
        // An empty adapter reloads from images; if items are already shown, only the spinner is
        // stopped.
        if (photoTimeLineAdapter.getItemCount() <= 0) {
            updateImages()
        } else {
            setRefreshing(false)
        }
    }

    private fun updateImages() {
        if (!isAdded) return
        photoTimeLineAdapter.updateImages(images)
        setRefreshing(false)
    }

    /**
     * Returns true only when edit mode was active; it then ends edit mode and notifies the host
     * with GALLERY_SELECT_MULTIPLE and false.
     */
    fun stopEditing(): Boolean {
        return if (photoTimeLineAdapter.isEditing) {
            photoTimeLineAdapter.isEditing = false
            updateEditModeView()
            if (mListener != null) mListener!!.onGalleryInteraction(GALLERY_SELECT_MULTIPLE, false)
            true
        } else {
            false
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        // Posting defers the change to the view's message queue, and posts run in order. So
        // setRefreshing(true) followed by setRefreshing(false) ends with the spinner off.
        binding.galleryRefreshLayout.post({ binding.galleryRefreshLayout.isRefreshing = refreshing })
    }

    private fun updateEditModeView() {
        // inEditMode is derived from the adapter here, making the adapter's flag the value the
        // rest of the class follows.
        if (photoTimeLineAdapter.isEditing) {
            inEditMode = true
            binding.galleryEditModeView.visibility = View.VISIBLE
            updateEditSelectCounter()
        } else {
            inEditMode = false
            binding.galleryEditModeView.visibility = View.GONE
        }
        // Download is either shown or hidden; report, unreport and delete are only ever set
        // visible by this method.
        if (showDownloadOption) binding.galleryEditDownload.visibility = View.VISIBLE else binding.galleryEditDownload.visibility = View.GONE
        if (showReportOption) binding.galleryEditReport.visibility = View.VISIBLE
        if (showUnreportOption) binding.galleryEditUnreport.visibility = View.VISIBLE
        if (showDeleteOption) binding.galleryEditDelete.visibility = View.VISIBLE
    }

    private fun updateEditSelectCounter() {
        val selectImageCount = photoTimeLineAdapter.selectedImageCount
        // The counter text comes from a format string filled with the selected count; for example,
        // 3 selected items format with 3.
        binding.galleryEditCounter.text = String.format(getString(R.string.gallery_select_all), selectImageCount)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Vibrates on every change, including a toggle started by tapping the counter.
        UtilCore.singleButtonVibration(context)
        if (buttonView.id == R.id.gallery_edit_checkbox) {
            // Selects or clears every item, then refreshes the counter to match.
            photoTimeLineAdapter.selectAllImages(isChecked)
            updateEditSelectCounter()
        }
    }

    private fun callListener(interactionEnum: GalleryInteractionEnum) {
        // With no listener attached, the event is dropped.
        if (mListener != null) mListener!!.onGalleryInteraction(interactionEnum)
    }

    private fun callEditListener(interactionEnum: GalleryInteractionEnum) {
        if (mListener != null) {
            // In edit mode only the selected images are sent; otherwise the whole images list is
            // sent. Either way, stopEditing runs afterwards.
            if (isEditing) {
                mListener!!.onGalleryInteraction(interactionEnum, photoTimeLineAdapter.selectedImageData)
            } else {
                mListener!!.onGalleryInteraction(interactionEnum, images)
            }
        }
        stopEditing()
    }

    /**
     * Item events pass through unchanged with their holder, so the host decides what a click
     * means.
     */
    override fun onItemClick(isEditing: Boolean, holder: PhotoTimeLineAdapter.ViewHolder?) {
        if (mListener != null) {
            mListener!!.onGalleryInteraction(ITEM_CLICK, isEditing, holder)
        }
    }

    override fun onItemLongClick(isEditing: Boolean, holder: PhotoTimeLineAdapter.ViewHolder?) {
        if (mListener != null) {
            mListener!!.onGalleryInteraction(LONG_CLICK, isEditing, holder)
        }
    }

    override fun onCheckBoxClick(isEditing: Boolean, holder: PhotoTimeLineAdapter.ViewHolder?) {
        if (mListener != null) {
            mListener!!.onGalleryInteraction(CHECKBOX_CLICK, isEditing, holder)
        }
    }

    /**
     * Called whenever the selection changes, so the counter stays accurate during manual picks.
     */
    override fun onSelectionChanged(isEditing: Boolean) {
        updateEditSelectCounter()
    }

    override fun onAdapterBind(holder: PhotoTimeLineAdapter.ViewHolder): Size? {
        // Gets the item's size from the layout calculator and writes it into the item's layout
        // params, so the item fills its slot in the row. Returns null when no calculator exists.
        val calculator = calculator ?: return null
        val size = calculator.sizeForChildAtPosition(holder.bindingAdapterPosition)
        holder.itemview.layoutParams.width = size.width
        holder.itemview.layoutParams.height = size.height
        return size
    }

    /**
     * Glide's resource-ready callback is not used; onThumbReady handles the first paint.
     */
    override fun onResourceReady() {}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // findItem returns null for ids that are not in the menu, so each item is updated through
        // a safe call.
        if (!showReloadOption) {
            val item = menu.findItem(R.id.action_reload)
            item?.isVisible = false
        }
        if (!showSortOptions) {
            val itemTime = menu.findItem(R.id.action_sort_image_time)
            itemTime?.isVisible = showSortOptions
            val itemComments = menu.findItem(R.id.action_sort_image_comments)
            itemComments?.isVisible = showSortOptions
            val itemLikes = menu.findItem(R.id.action_sort_image_likes)
            itemLikes?.isVisible = showSortOptions
        }
        val itemDownload = menu.findItem(R.id.action_download)
        itemDownload?.isVisible = showDownloadOption
        val itemReport = menu.findItem(R.id.action_report)
        // Report, unreport and delete appear only in edit mode; download depends only on its flag.
        itemReport?.isVisible = showReportOption && photoTimeLineAdapter.isEditing
        val itemUnreport = menu.findItem(R.id.action_unreport)
        itemUnreport?.isVisible = showUnreportOption && photoTimeLineAdapter.isEditing
        val itemDelete = menu.findItem(R.id.action_delete)
        itemDelete?.isVisible = showDeleteOption && photoTimeLineAdapter.isEditing
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handledAction = false
        when {
            item.itemId == R.id.action_reload -> {
                handledAction = true
                // Both calls are needed: setRefreshing shows the spinner even when onRefresh
                // returns early because the fragment is not added.
                setRefreshing(true)
                onRefresh()
            }
            item.itemId == R.id.action_sort_image_time -> {
                handledAction = true
                callListener(IMAGE_SORT_TIME)
            }
            item.itemId == R.id.action_sort_image_comments -> {
                handledAction = true
                callListener(IMAGE_SORT_COMMENTS)
            }
            item.getItemId() == R.id.action_sort_image_likes -> {
                handledAction = true
                callListener(IMAGE_SORT_LIKES)
            }
            item.getItemId() == R.id.action_download -> {
                handledAction = true
                callEditListener(IMAGES_DOWNLOAD)
            }
            item.getItemId() == R.id.action_report -> {
                handledAction = true
                callEditListener(IMAGES_REPORT)
            }
            item.getItemId() == R.id.action_unreport -> {
                handledAction = true
                callEditListener(IMAGES_UNREPORT)
            }
            item.getItemId() == R.id.action_delete -> {
                handledAction = true
                callEditListener(IMAGES_DELETE)
            }
        }
        // Only handled items vibrate; returning false lets other menu handlers process the item.
        if (handledAction) {
            UtilCore.singleButtonVibration(context)
        }
        return handledAction
    }

    override fun onThumbReady() {
        // The first ready thumbnail after a new layout manager scrolls back to currentPosition. An
        // IndexOutOfBoundsException from that scroll is logged instead of thrown.
        setRefreshing(false)
        if (!hasLoadedRecyclerView) {
            try {
                if (binding.galleryRecyclerView.layoutManager is GreedoLayoutManager) {
                    (binding.galleryRecyclerView.layoutManager as GreedoLayoutManager).scrollToPositionWithOffset(currentPosition, 0)
                }
            } catch (e: IndexOutOfBoundsException) {
                Log.e(LOG_TAG, "Could not scroll to position", e)
            }
        }
        // Set even when the scroll fails, so later thumbnails never jump the list again.
        hasLoadedRecyclerView = true
    }

    /**
     * The host receives four kinds of call: a plain event, an event with an image list, an item
     * event with its holder, and an edit-mode state change.
     */
    interface OnGalleryInteractionListener : AbstractBindingFragment.AbstractInteractionListener {
        fun onGalleryInteraction(interactionEnum: GalleryInteractionEnum?)
        fun onGalleryInteraction(interactionEnum: GalleryInteractionEnum?, selectedImages: ArrayList<GalleryImageData>?)
        fun onGalleryInteraction(interactionEnum: GalleryInteractionEnum?, isEditing: Boolean, holder: PhotoTimeLineAdapter.ViewHolder?)
        fun onGalleryInteraction(interactionEnum: GalleryInteractionEnum?, isEditing: Boolean)
    }
}
