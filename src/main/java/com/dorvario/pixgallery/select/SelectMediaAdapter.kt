/*
 * Turns a flat list of gallery images into one row per distinct filePath and shows each row's
 * thumbnail, parent folder name and image count in a RecyclerView. setImageList rebuilds
 * folderData from scratch, sortByDate and sortByName reorder it in place, and onBindViewHolder
 * reads it by position, so folderData is the state they all share. A tap on a row is passed to the
 * listener registered through setOnSelectFolderListener, with the FolderData at that row's current
 * position.
 */
package com.dorvario.pixgallery.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.dorvario.pixgallery.GalleryImageData
import com.dorvario.pixgallery.R

import java.text.Collator
import java.util.Collections
import java.util.Locale

class SelectMediaAdapter(
    private val context: Context,
    private val requestManager: RequestManager
) :
    RecyclerView.Adapter<SelectMediaAdapter.ViewHolder> () {

    private var onSelectFolderListener : OnSelectFolderListener? = null
    /**
     * Entries in display order; each keeps the filePath it was grouped by and how many existing
     * images shared it.
     */
    private val folderData: ArrayList<FolderData> = ArrayList()

    interface OnSelectFolderListener {
        fun onFolderSelected (imageData: FolderData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        val item = layoutInflater.inflate(R.layout.listitem_select_media, parent, false)
        val holder = ViewHolder(item)

        // Set once per holder, the listener reads the position at click time, so a recycled or
        // reordered row reports its current entry; with no listener set, clicks are ignored.
        item.setOnClickListener { onSelectFolderListener?.onFolderSelected(folderData[holder.bindingAdapterPosition]) }

        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageData = folderData[position]

        val imageToLoadSettings = ImageToLoadSettings(context, requestManager)
        imageToLoadSettings.imageView = holder.imageView
        imageToLoadSettings.thumbSizeMultiplier = 0.5f
        imageToLoadSettings.backgroundColorDefault = R.color.black

        UtilGlide.loadImage(imageData, imageToLoadSettings)

        holder.textView.text = imageData.folderName
        // A count of 3 is shown as "(3)".
        holder.tvCount.text = "(" + imageData.count.toString() + ")"
    }

    override fun getItemCount(): Int {
        return folderData.size
    }

    fun setOnSelectFolderListener(onSelectFolderListener: OnSelectFolderListener?) {
        this.onSelectFolderListener = onSelectFolderListener
    }

    fun setImageList(imageList : ArrayList<GalleryImageData>?) {
        if(imageList == null) {
            folderData.clear()
            return
        }

        folderData.clear()
        imageList.forEach { image ->
            val filePath = image.filePath
            val imageFile = image.file

            // Images whose file is missing on disk are skipped, so they neither create an entry
            // nor add to a count.
            if(imageFile.exists()){
                // contains treats a null or empty filePath as absent, so each such image gets its
                // own entry instead of being merged.
                if (!contains(filePath)) {
                    val imageData = FolderData().apply {
                        fileName = image.fileName
                        this.filePath = filePath
                        // The new entry counts its first image; later images with the same
                        // filePath raise it in the else branch.
                        count++
                        folderName = if(imageFile.parentFile == null || imageFile.parentFile?.name ==  null) "" else imageFile.parentFile?.name!!
                        // Only the first image seen for a filePath sets the timestamp; later
                        // matches leave it, so sortByDate orders by that first file.
                        timeStampLong = imageFile.lastModified()
                    }

                    folderData.add(imageData)
                } else {
                    getImageDataOfFolder(filePath)?.apply { count++ }
                }
            }



        }
        notifyDataSetChanged()
    }

    fun sortByDate() {
        sortArray(Comparator { i1, i2 ->
            val d1 = i1.timeStampLong
            val d2 = i2.timeStampLong
            // Descending order: timestamps 200 and 100 put the 200 entry first, so the newest
            // comes first.
            if (d1 > d2) return@Comparator -1 else if (d1 < d2) return@Comparator 1
            0
        })
    }

    fun sortByName() {
        sortArray(Comparator { i1, i2 ->
            val s1 = i1.folderName
            val s2 = i2.folderName

            // At SECONDARY strength, accent differences count but case does not, so "bilder" and
            // "Bilder" compare equal while "a" and "ä" do not; a new collator is built for every
            // comparison.
            val collator = Collator.getInstance(Locale.GERMAN)
            collator.strength = Collator.SECONDARY

            collator.compare(s1, s2)
        })
    }

    private fun sortArray (comparator: Comparator<FolderData>) {
        // An empty list is left alone and no change is reported.
        if (folderData.isNotEmpty()) {
            // Collections.sort is stable, so entries that compare equal keep their relative order.
            Collections.sort(folderData, comparator)
            notifyDataSetChanged()
        }
    }

    private fun contains (filePath: String?) : Boolean {
        if(filePath == null || filePath.isEmpty()) return false

        folderData.forEach {
            if(it.filePath == filePath) {
                return true
            }
        }
        return false
    }

    private fun getImageDataOfFolder (parent: String?) : FolderData? {
        folderData.forEach {
            if(it.filePath == parent) return it
        }
        return null
    }

    /**
     * Looks up the three row views once per inflated row, so binding only has to set content.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.select_media_image)
        var textView: TextView = itemView.findViewById(R.id.select_media_folder)
        var tvCount: TextView = itemView.findViewById(R.id.select_media_count)
    }


    companion object {
        private val LOG_TAG = SelectMediaAdapter::class.java.name
    }
}
