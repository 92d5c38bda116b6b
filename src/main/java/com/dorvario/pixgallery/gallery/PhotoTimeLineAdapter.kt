/*
 * Shows a private copy of a list of gallery photos in a RecyclerView and answers the greedo
 * layout's aspect-ratio questions from each photo's width and height. Binding sets the play button
 * and checkbox from the data item, hands the holder to the listener, then starts a Glide load of
 * the local file or of a url built with baseUrl, reporting the outcome to glideLoadListener.
 * Clicks, long clicks and checkbox taps go to the OnAdapterListener together with the current
 * isEditing. Selection lives only in the items' isChecked flags: the checkbox, toggleSelected and
 * selectAllImages write them, and the selected properties read them.
 */
package com.dorvario.pixgallery.gallery

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dorvario.pixcore.utils.UtilGlide
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.databinding.ListitemGalleryImageBinding
import com.dorvario.pixgallery.greedolayout.GreedoLayoutSizeCalculator
import com.dorvario.pixgallery.greedolayout.Size

/**
 * The photos of the gallery time line, in the order they are given; their aspect ratios feed the greedo layout.
 * A photo is selected through its [GalleryImageData.isChecked] flag while the time line is in edit mode.
 */
class PhotoTimeLineAdapter(
    private val context: Context?,
    private val requestManager: RequestManager,
    private val glideLoadListener: UtilGlide.OnGlideLoadListener?
) : RecyclerView.Adapter<PhotoTimeLineAdapter.ViewHolder>(), GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

    /**
     * The Size returned by onAdapterBind is not read by this adapter; the call only lets the
     * listener adjust the freshly bound holder.
     */
    interface OnAdapterListener {
        fun onItemClick(isEditing: Boolean, holder: ViewHolder?)
        fun onItemLongClick(isEditing: Boolean, holder: ViewHolder?)
        fun onCheckBoxClick(isEditing: Boolean, holder: ViewHolder?)
        fun onSelectionChanged(isEditing: Boolean)
        fun onAdapterBind(holder: ViewHolder): Size?
    }

    private val images: ArrayList<GalleryImageData> = ArrayList()
    private var onAdapterListener: OnAdapterListener? = null

    var baseUrl = ""

    /**
     * The setter acts only on a real change. Leaving edit mode clears every isChecked flag, so no
     * selection carries over to the next edit session. The full rebind lets bind show or hide each
     * checkbox for the new mode.
     */
    var isEditing = false
        set(editing) {
            if (field != editing) {
                field = editing
                if (!editing) {
                    images.forEach { it.isChecked = false }
                }
                notifyDataSetChanged()
            }
        }

    /**
     * Gives a new list on each read, but its elements are the adapter's own items, so setting
     * isChecked on them changes the adapter's selection.
     */
    val selectedImageData: ArrayList<GalleryImageData>
        get() = ArrayList(images.filter { it.isChecked })

    val selectedImageCount: Int
        get() = images.count { it.isChecked }

    fun setOnAdapterListener(listener: OnAdapterListener?) {
        onAdapterListener = listener
    }

    fun updateImages(images: ArrayList<GalleryImageData>) {
        // The copy is taken before clearing, so later changes to the caller's list do not reach
        // the adapter.
        val newImages = ArrayList(images)
        this.images.clear()
        this.images.addAll(newImages)
        notifyDataSetChanged()
    }

    fun clear() {
        images.clear()
        notifyDataSetChanged()
    }

    fun selectAllImages(select: Boolean) {
        images.forEach { it.isChecked = select }
        notifyDataSetChanged()
        // The listener is told after the rebind, with the current edit mode.
        onAdapterListener?.onSelectionChanged(isEditing)
    }

    override fun getItemCount(): Int = images.size

    /**
     * For a 4000 x 3000 photo this gives 4000 / 3000 = 1.333. A missing size (0 or less) or an
     * index outside the list gives 1.0, a square.
     */
    override fun aspectRatioForIndex(index: Int): Double {
        if (index !in images.indices) return 1.0
        val image = images[index]
        val width = image.width
        val height = image.height
        return if (width > 0 && height > 0) width.toDouble() / height else 1.0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListitemGalleryImageBinding.inflate(LayoutInflater.from(context ?: parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = images[position]
        holder.bind(image)
        // The listener runs after bind, so it sees the checkbox and play button already set for
        // this item.
        onAdapterListener?.onAdapterBind(holder)
        loadPhoto(holder, image)
    }

    private fun loadPhoto(holder: ViewHolder, image: GalleryImageData) {
        // Holders are reused, so the indicator is shown again before every load. Both Glide
        // callbacks hide it, and both return false so Glide still handles the target itself.
        holder.binding.photoLoadingIndicator.visibility = View.VISIBLE
        // A photo whose file exists locally is loaded from that file; otherwise it is loaded from
        // its url.
        val source: Any = if (image.exists()) image.file else photoUrl(image)
        requestManager.load(source)
            .centerCrop()
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    holder.binding.photoLoadingIndicator.visibility = View.GONE
                    // A failed load also reports onThumbReady; only a successful one adds
                    // onResourceReady.
                    glideLoadListener?.onThumbReady()
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    holder.binding.photoLoadingIndicator.visibility = View.GONE
                    glideLoadListener?.onThumbReady()
                    glideLoadListener?.onResourceReady()
                    return false
                }
            })
            .into(holder.binding.photo)
    }

    /**
     * The thumbnail url wins when it is not blank. Any url starting with "http" is used as is;
     * otherwise baseUrl is prepended with no separator added, so baseUrl "B/" and url "p/1.jpg"
     * give "B/p/1.jpg". An empty baseUrl leaves the url unchanged.
     */
    private fun photoUrl(image: GalleryImageData): String {
        val url = if (image.thumbUrl.isNotBlank()) image.thumbUrl else image.fileUrl
        return if (url.startsWith("http") || baseUrl.isEmpty()) url else baseUrl + url
    }

    inner class ViewHolder(val binding: ListitemGalleryImageBinding) : RecyclerView.ViewHolder(binding.root) {
        val itemview: View = binding.root

        init {
            // The listeners are set once per holder. They read isEditing and the holder's position
            // when clicked, so they stay correct after the holder is rebound to another photo.
            itemview.setOnClickListener { onAdapterListener?.onItemClick(isEditing, this) }
            itemview.setOnLongClickListener {
                onAdapterListener?.onItemLongClick(isEditing, this)
                true
            }
            binding.photoCheckbox.setOnClickListener {
                // The click has already flipped the checkbox, so its new state is copied to the
                // item. Without a valid position no item changes, but both listener calls still
                // happen.
                imageAt()?.let { it.isChecked = binding.photoCheckbox.isChecked }
                onAdapterListener?.onCheckBoxClick(isEditing, this)
                onAdapterListener?.onSelectionChanged(isEditing)
            }
        }

        fun bind(image: GalleryImageData) {
            binding.photoPlayButton.visibility = if (image.isVideo) View.VISIBLE else View.GONE
            // The checkbox shows only in edit mode; the isEditing setter rebinds everything when
            // the mode changes.
            binding.photoCheckbox.visibility = if (isEditing) View.VISIBLE else View.GONE
            binding.photoCheckbox.isChecked = image.isChecked
        }

        /** Selects or deselects the photo of this holder. */
        fun toggleSelected() {
            // Updates the flag and the checkbox in place, without notifying the adapter. A holder
            // with no valid position does nothing and tells no one.
            val image = imageAt() ?: return
            image.isChecked = !image.isChecked
            binding.photoCheckbox.isChecked = image.isChecked
            onAdapterListener?.onSelectionChanged(isEditing)
        }

        private fun imageAt(): GalleryImageData? {
            // bindingAdapterPosition can be NO_POSITION (-1) while updates are pending; the range
            // check turns that, or a stale index, into null.
            val position = bindingAdapterPosition
            return if (position in images.indices) images[position] else null
        }
    }
}
