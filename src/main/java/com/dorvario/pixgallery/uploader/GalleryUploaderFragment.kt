/*
 * Shows a batch of gallery images and videos before upload: a large preview of the current item, a
 * caption field, and a horizontal overview list from which the user picks an item. The list
 * imagesToUpload and the index currPosition are the shared state. Overview taps, delete, rotate,
 * caption edits and additions each read or move currPosition, then reload the preview through
 * UtilGlide with the single ImageToLoadSettings built in onCreateView. onResume wires the
 * listeners and creates the fade animations and onPause removes the listeners, so fadeIn and
 * fadeOut exist only after the first onResume. Send, add, position and visibility changes go out
 * to the host through OnInteractionListener.
 */
package com.dorvario.pixgallery.uploader

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorvario.core.AbstractBindingFragment
import com.dorvario.core.utils.SimpleAnimationListener
import com.dorvario.core.utils.UtilCore
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.R
import com.dorvario.pixgallery.databinding.FragmentGalleryUploaderBinding
import com.dorvario.pixgallery.gallery.AbstractImageLoadingAdapter
import java.util.Objects

class GalleryUploaderFragment : AbstractBindingFragment<GalleryUploaderFragment.OnInteractionListener>(),
    View.OnClickListener {

    /**
     * Built once per view in onCreateView and reused for every preview load; loadVideo is switched
     * per item before each load.
     */
    private lateinit var imageSettings: ImageToLoadSettings
    private var watcher: TextWatcher? = null
    /**
     * Whether the caption, overview list and add button are shown; tapping the preview toggles it,
     * and it is kept across recreation.
     */
    private var visibility: Boolean = true

    private lateinit var fadeIn: Animation
    private lateinit var fadeOut: Animation

    /**
     * The batch being prepared. The add and send callbacks receive this same list object, not a
     * copy, and a restore replaces it with the list read from the Bundle.
     */
    var imagesToUpload: ArrayList<GalleryImageData> = arrayListOf()
        private set

    /**
     * Reads imageSettings, so it throws if called before onCreateView has built it.
     */
    val isPlayingVideo: Boolean
        get() = imageSettings.videoIsPlaying

    /**
     * Index of the item shown in the preview. It can briefly be -1 after the last item is removed
     * or after a tap on an unbound row, so every index into the list is guarded by
     * hasValidImageData.
     */
    private var currPosition: Int = 0

    private var _binding: FragmentGalleryUploaderBinding? = null
    private var adapterOverview: GalleryUploaderAdapter? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding: FragmentGalleryUploaderBinding
        get() = _binding!!


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu run for the send, delete and
        // rotate items.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentGalleryUploaderBinding.inflate(inflater, container, false)
        // State is restored first because the visibility check below reads the restored flag and
        // the adapter counts the restored list.
        parseInstanceState(savedInstanceState)

        // init glide
        val context = requireContext()
        imageSettings = ImageToLoadSettings(context, Glide.with(this@GalleryUploaderFragment)).also { settings ->
            settings.imageView = binding.galleryUploaderMedia
            settings.loadingIndicator = binding.galleryUploaderLoadingIndicator
            settings.videoPlayButton = binding.galleryUploaderPlayButton
            settings.backgroundColorDefault = R.color.black
            settings.backgroundColorPreLoading = R.color.dorvario_gallery_preload_grey
            settings.placeHolderRes = R.drawable.placeholder_v3
            settings.thumbSizeMultiplier = 0.3f
            settings.diskCacheStrategy = DiskCacheStrategy.NONE
            settings.isUseSignature = true
            settings.videoView = binding.galleryUploaderVideo
        }

        // init overview recycler
        if (binding.galleryUploaderRecyclerOverview.adapter is GalleryUploaderAdapter) {
            adapterOverview = binding.galleryUploaderRecyclerOverview.adapter as GalleryUploaderAdapter
        } else {
            // Overview rows always show still images because playVideo is false. A tap stops any
            // video while currPosition still points at the old item, then switches the index,
            // loads the preview and scrolls. Setting the caption there fires the watcher, which
            // writes back to the newly selected item.
            adapterOverview = GalleryUploaderAdapter(
                this.context,
                Glide.with(this),
                R.layout.listitem_gallery_uploader_overview,
                playVideo = false,
                positionCallback = { position ->
                    stopVideo()
                    currPosition = position
                    loadImageData()
                    updateOverviewToPosition()
                }
            )
            binding.galleryUploaderRecyclerOverview.adapter = adapterOverview

        }

        // A restored hidden state is applied directly without animation, because the fade
        // animations are created only in onResume.
        if (!visibility) {
            setVisibility(View.INVISIBLE)
        }


        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Animations are recreated on each resume because onPause detaches their listeners.
        setAnimations()
        if (hasValidImageData()) {
            // Scrolling is skipped when the index is out of range, as with an empty batch.
            binding.galleryUploaderRecyclerOverview.scrollToPosition(currPosition)
        }
        // getWatcher returns the same cached instance each time, so removeTextChangedListener in
        // onPause detaches exactly this watcher.
        binding.galleryUploaderCaption.addTextChangedListener(getWatcher())
        binding.galleryUploaderAddButton.setOnClickListener(this)
        binding.galleryUploaderPlayButton.setOnClickListener(this)
        // Tapping the preview flips the overlay state; toggleVisibility animates the views and
        // reports the new state to the host.
        binding.galleryUploaderMedia.setOnClickListener { v ->
            toggleVisibility(!visibility)
        }
    }

    override fun onPause() {
        super.onPause()
        binding.galleryUploaderRecyclerOverview.clearOnScrollListeners()
        fadeIn.setAnimationListener(null)
        fadeOut.setAnimationListener(null)
        binding.galleryUploaderCaption.removeTextChangedListener(watcher)
        binding.galleryUploaderAddButton.setOnClickListener(null)
        binding.galleryUploaderPlayButton.setOnClickListener(null)
        // Stops the preview video when the fragment pauses.
        stopVideo()
    }

    override fun onClick(v: View) {
        UtilCore.singleButtonVibration(context)
        if (v.id == R.id.gallery_uploader_add_button) {
            mListener?.onAddImages(imagesToUpload)
        } else if (v.id == R.id.gallery_uploader_play_button && hasValidImageData()){
            // Play starts the video of the current item only when the index is valid; the settings
            // carry the VideoView and play button set in onCreateView.
            UtilGlide.startVideoPlayer(
                imageSettings,
                imagesToUpload[currPosition]
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The batch, visibility flag and index are stored under the companion keys, and
        // parseInstanceState reads them back in onCreateView.
        outState.putParcelableArrayList(PARAM_LIST_FILES, imagesToUpload)
        outState.putBoolean(PARAM_VISIBILITY, visibility)
        outState.putInt(
            PARAM_CURRENT_POSITION,
            currPosition
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_gallery_uploader, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Rotate is hidden for items whose file name ends in .mp4; with no valid current item its
        // visibility is left as it was.
        val item: MenuItem? = menu.findItem(R.id.action_rotate)
        item?.let {
            if (hasValidImageData()) {
                val galleryImageData = imagesToUpload[currPosition]
                it.isVisible = !(galleryImageData.fileName.endsWith(".mp4"))
            }
        }

    }

    /**
     * Returns true for send, delete and rotate, which are handled here, and false for any other
     * item; the superclass method is not invoked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var callSuperclass = false
        if (item.itemId == R.id.action_send) {
            UtilCore.singleButtonVibration(context)
            Log.d(LOG_TAG, "--send")
            callSuperclass = true
            mListener?.onSendImages(imagesToUpload)
        } else if (item.itemId == R.id.action_delete) {
            UtilCore.singleButtonVibration(context)
            Log.d(LOG_TAG, "--delete")
            callSuperclass = true
            if (hasValidImageData()) {
                val galleryImageData = imagesToUpload[currPosition]
                // removeImage matches by file name and also adjusts currPosition afterwards.
                removeImage(galleryImageData)
            }
        } else if (item.itemId == R.id.action_rotate) {
            UtilCore.singleButtonVibration(context)
            Log.d(LOG_TAG, "--rotate")
            callSuperclass = true
            if (hasValidImageData()) {
                // Each press adds 90 degrees to the item's rotation; both the preview and its
                // overview row are then reloaded so they show the new angle.
                imagesToUpload[currPosition].addRotation(90)
                loadImageData()
                adapterOverview?.reloadImage(currPosition)
            }
        }
        return callSuperclass
    }

    /**
     * Casts the given host to OnInteractionListener. A null host throws a NullPointerException
     * with this message, and a host that does not implement the interface throws a
     * ClassCastException.
     */
    override fun getInteractionListener(activity: Context?): OnInteractionListener {
        return Objects.requireNonNull(
            activity,
            "null cannot be cast to non-null type com.dorvario.pixgallery.uploader.GalleryUploaderFragment.OnInteractionListener"
        ) as OnInteractionListener
    }

    /**
     * Empties the batch; updateToNewImages then resets currPosition to 0 and clears the preview.
     */
    fun clearImagesToUpload() {
        imagesToUpload.clear()
        updateToNewImages()
    }

    fun addImageToUpload(imageData: GalleryImageData) {
        imagesToUpload.add(imageData)
        // Adding does not move currPosition, so the preview stays on the current item, or shows
        // index 0 when the batch was empty.
        updateToNewImages()
    }

    /**
     * The parameter shadows the property, hence this.imagesToUpload. An empty list is ignored and
     * triggers no refresh.
     */
    fun addImagesToUpload(imagesToUpload: ArrayList<GalleryImageData>) {
        if (imagesToUpload.isNotEmpty()) {
            this.imagesToUpload.addAll(imagesToUpload)
            updateToNewImages()
        }
    }

    /**
     * Refreshes the whole overview and the preview after any list change. With a valid index it
     * scrolls there and copies that item's caption into the field, which runs the watcher and
     * stores the trimmed caption back. Otherwise currPosition becomes 0, and loadImageData loads
     * item 0 if one exists or clears the preview.
     */
    fun updateToNewImages() {
        adapterOverview?.notifyDataSetChanged()
        if (hasValidImageData()) {
            binding.galleryUploaderRecyclerOverview.scrollToPosition(currPosition)
            binding.galleryUploaderCaption.setText(imagesToUpload[currPosition].caption)
        } else {
            currPosition = 0
        }
        loadImageData()
    }

    fun getImagesToUploadSize(): Int {
        return imagesToUpload.size
    }

    /**
     * Stops the video while currPosition still points at the outgoing item, then removes the first
     * item with a matching fileName, so two items sharing a name count as one match. The loop
     * breaks right after removing, before the iterator advances. Example: with 3 items at index 2,
     * removing one leaves size 2, and 2 >= 2 steps back to 1. Removing the only item sets -1,
     * which updateToNewImages turns into 0.
     */
    fun removeImage(imageToRemove: GalleryImageData) {
        stopVideo()
        for (galleryImageData in imagesToUpload) {
            if (galleryImageData.fileName == imageToRemove.fileName) {
                imagesToUpload.remove(galleryImageData)
                break
            }
        }
        if (imagesToUpload.isEmpty()) {
            currPosition = -1
        } else {
            if (currPosition >= imagesToUpload.size) {
                currPosition--
            }
        }
        mListener?.onPositionChanged()
        updateToNewImages()
    }

    /**
     * Scrolls the overview with animation and shows the selected caption; the host is told of the
     * change even when the index is invalid.
     */
    private fun updateOverviewToPosition() {
        if (currPosition >= 0 && currPosition < imagesToUpload.size) {
            binding.galleryUploaderRecyclerOverview.smoothScrollToPosition(currPosition)
            binding.galleryUploaderCaption.setText(imagesToUpload[currPosition].caption)
        }
        mListener?.onPositionChanged()
    }

    /**
     * loadVideo is set per item because one settings object serves both images and videos. With no
     * valid item the preview image is cleared.
     */
    private fun loadImageData() {
        if (hasValidImageData()) {
            val galleryImageData = imagesToUpload[currPosition]
            Log.d(LOG_TAG, "--loadImageData: $galleryImageData")
            imageSettings.loadVideo = galleryImageData.isVideo
            UtilGlide.loadImage(galleryImageData, imageSettings)
        } else {
            binding.galleryUploaderMedia.setImageDrawable(null)
        }
    }

    /**
     * Both branches stop the player. The play button is hidden only when the current item is not a
     * valid video, so a video keeps its play button.
     */
    fun stopVideo() {
        if (hasValidImageData() && imagesToUpload[currPosition].isVideo) {
            UtilGlide.stopVideoPlayer(imageSettings)
        } else {
            UtilGlide.stopVideoPlayer(imageSettings)
            binding.galleryUploaderPlayButton.visibility = View.GONE
        }
    }

    /**
     * Starts the fade on the three overlay views and passes the matching animation resource to the
     * host. The animation listeners set the views' final visibility when the fade ends, so this
     * needs fadeIn and fadeOut from onResume.
     */
    private fun toggleVisibility(visibility: Boolean) {
        this.visibility = visibility
        if (visibility) {
            binding.galleryUploaderCaption.startAnimation(fadeIn)
            binding.galleryUploaderRecyclerOverview.startAnimation(fadeIn)
            binding.galleryUploaderAddButton.startAnimation(fadeIn)
            mListener?.onToggleVisibility(visibility, R.anim.fragment_fade_in)
        } else {
            binding.galleryUploaderCaption.startAnimation(fadeOut)
            binding.galleryUploaderRecyclerOverview.startAnimation(fadeOut)
            binding.galleryUploaderAddButton.startAnimation(fadeOut)
            mListener?.onToggleVisibility(visibility, R.anim.fragment_fade_out)
        }
    }

    private fun setVisibility(viewState: Int) {
        binding.galleryUploaderCaption.visibility = viewState
        binding.galleryUploaderRecyclerOverview.visibility = viewState
        binding.galleryUploaderAddButton.visibility = viewState
    }

    /**
     * True only when currPosition indexes an existing item; for an empty list no index passes.
     */
    private fun hasValidImageData(): Boolean {
        return currPosition >= 0 && currPosition < imagesToUpload.size && !imagesToUpload.isEmpty()
    }

    /**
     * Creates the watcher lazily and caches it in watcher. Only afterTextChanged acts: it stores
     * the edited text, trimmed, as the current item's caption.
     */
    private fun getWatcher(): TextWatcher {
        if (watcher == null) {
            watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    if (hasValidImageData()) {
                        val caption = s.toString()
                        val galleryImageData = imagesToUpload[currPosition]
                        // trims whitespace and control characters from both ends
                        val len = caption.length
                        // st counts leading characters <= ' ' and off counts trailing ones. For "
                        // hi " (length 5), st reaches 2 at 'h', then the scan turns to the end,
                        // off becomes 1 at the last space and stops at 'i', giving subSequence(2,
                        // 4) = "hi". An all-blank caption ends with st == len and off == 0, which
                        // gives an empty string.
                        var st = 0
                        var off = 0
                        var again = false
                        while (st <= len - 1 - off) {
                            val desired = if (again) len - 1 - off else st
                            val c = caption[desired]
                            val sub = c <= ' '
                            if (again) {
                                if (!sub) {
                                    break
                                }
                                off++
                            } else {
                                if (!sub) {
                                    again = true
                                    continue
                                }
                                st++
                            }
                        }
                        galleryImageData.caption = caption.subSequence(st, len - off).toString()
                    }
                }
            }
        }
        return watcher!!
    }

    /**
     * Without a Bundle the defaults stay: an empty list, visible overlay and index 0.
     */
    private fun parseInstanceState(saved: Bundle?) {
        if (saved != null) {
            imagesToUpload = parseRawFiles(saved)
            visibility = saved.getBoolean(PARAM_VISIBILITY, true)
            currPosition = saved.getInt(
                PARAM_CURRENT_POSITION,
                0
            )
        }
    }

    /**
     * Called only with a non-null Bundle. A missing list yields a fresh empty list; otherwise each
     * restored item gets a dbId of 0, 1, 2 and so on, in list order.
     */
    private fun parseRawFiles(saved: Bundle?): ArrayList<GalleryImageData> {
        val rawFiles = saved!!.getParcelableArrayList<GalleryImageData>(
            PARAM_LIST_FILES
        )
        if (rawFiles == null) {
            return ArrayList()
        }
        var idCount = 0L
        for (imageData in rawFiles) {
            imageData.dbId = idCount++
        }
        return rawFiles
    }

    private fun setAnimations() {
        fadeIn = AnimationUtils.loadAnimation(
            context,
            R.anim.fragment_fade_in
        )
        fadeOut = AnimationUtils.loadAnimation(
            context,
            R.anim.fragment_fade_out
        )
        // These listeners set the final view visibility when each fade ends; onPause detaches
        // them.
        val mAnimationListenerFadeIn: Animation.AnimationListener =
            object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    setVisibility(View.VISIBLE)
                }
            }
        val mAnimationListenerFadeOut: Animation.AnimationListener =
            object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    setVisibility(View.INVISIBLE)
                }
            }
        fadeIn.setAnimationListener(mAnimationListenerFadeIn)
        fadeOut.setAnimationListener(mAnimationListenerFadeOut)
    }


    /**
     * Row adapter that reads the fragment's imagesToUpload directly, so it reflects list changes
     * once notified. Each bind hides the play button and loads the row through UtilGlide with
     * fresh settings. Videos load into the row's VideoView only when playVideo is true and load as
     * images otherwise.
     */
    private inner class GalleryUploaderAdapter(
        context: Context?,
        requestManager: RequestManager,
        private val listItemId: Int = R.layout.listitem_gallery_uploader,
        private val playVideo: Boolean, private val positionCallback: (position: Int) -> Unit) :
        AbstractImageLoadingAdapter<GalleryUploaderAdapter.ViewHolder?>(context, requestManager) {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder =
                LayoutInflater.from(parent.context).inflate(listItemId, parent, false)
            return ViewHolder(holder)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder.playButton != null) {
                holder.playButton?.visibility = View.GONE

            }
            loadImage(holder, position)
        }

        override fun getItemCount(): Int {
            return imagesToUpload.size
        }

        /**
         * Rebinds the single row so its image is reloaded, as after a rotation.
         */
        fun reloadImage(position: Int) {

            notifyItemChanged(position)
        }

        override fun resIdImage(): Int {
            return R.id.pre_upload_media
        }

        override fun resIdLoadingIndicator(): Int {
            return R.id.pre_upload_loading_indicator
        }

        override fun resIdPlayButton(): Int {
            return R.id.pre_upload_play_button
        }

        override fun preLoadingColor(): Int {
            return R.color.dorvario_gallery_preload_grey
        }

        private fun loadImage(holder: ViewHolder, position: Int) {
            // initSettings from the base adapter is given an empty string; the settings it returns
            // are adjusted here for each row.
            val settings = initSettings(holder, "")
            settings!!.diskCacheStrategy = DiskCacheStrategy.NONE
            settings.isUseSignature = true
            val imageData = imagesToUpload[position]

            if (imageData.fileName.endsWith(".mp4") && playVideo) {
                settings.loadVideo = true
                settings.videoView = holder.video
            } else {
                settings.downloadImage = true
            }
            holder.settings = settings
            UtilGlide.loadImage(imageData, settings)
        }

        /**
         * A click anywhere on the row reports its position through positionCallback. The play
         * button gets this listener only when playVideo is true, and its click goes to playVideo
         * instead.
         */
        inner class ViewHolder(itemView: View) :
            AbstractImageLoadingAdapter<ViewHolder?>.ImageViewHolder(itemView), View.OnClickListener {
            var video: VideoView? = null
            var settings: ImageToLoadSettings? = null

            init {
                video = itemView.findViewById(R.id.pre_upload_video)
                itemView.setOnClickListener(this)
                if (playVideo) {
                    playButton?.setOnClickListener(this)
                }

            }


            override fun onClick(v: View) {
                if (v.id == R.id.pre_upload_play_button) {
                    playVideo(true)
                } else {
                    // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) for an unbound row,
                    // and the fragment's index checks treat that as no item.
                    positionCallback(bindingAdapterPosition)
                }

            }

            private fun playVideo(checkConnection: Boolean) {
            }
        }
    }

    /**
     * Host callbacks: send and add receive the live batch list, and onToggleVisibility gets the
     * fade animation used for the overlay.
     */
    interface OnInteractionListener : AbstractBindingFragment.AbstractInteractionListener {
        fun onSendImages(images: ArrayList<GalleryImageData>)
        fun onAddImages(images: ArrayList<GalleryImageData>)
        fun onWantToPlayVideo(imageData: GalleryImageData, onPlay: () -> Unit)
        fun onPositionChanged()
        fun onToggleVisibility(visible: Boolean, animationRes: Int?)
    }

    companion object {
        /**
         * Bundle keys for the saved batch, visibility flag and current index.
         */
        private val LOG_TAG: String = GalleryUploaderFragment::class.java.simpleName
        private const val PARAM_LIST_FILES = "PARAM_LIST_FILES"
        private const val PARAM_VISIBILITY = "PARAM_VISIBILITY"
        private const val PARAM_CURRENT_POSITION =
            "PARAM_CURRENT_POSITION"
    }
}
