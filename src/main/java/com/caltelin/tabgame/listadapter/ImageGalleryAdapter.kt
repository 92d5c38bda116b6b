/*
 * Shows a waypoint's images in a RecyclerView whose item count is multiplied so the images repeat,
 * and getPosition maps each adapter position back to a real file index. The base URL is read from
 * QuestListPreference once, at construction. It is used both to load each image through UtilGlide
 * and as an extra when a tap opens ImageScreen. Binding and tap handling both go through
 * getPosition, so the index sent to ImageScreen matches the image that was shown.
 */
package com.caltelin.tabgame.listadapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.ImageScreen
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.system.Util

class ImageGalleryAdapter(
    private val context: Context,
    private val waypointId: Int,
    private val imageFileNames: ArrayList<String>
) : RecyclerView.Adapter<ImageGalleryAdapter.ViewHolder>() {
    private var baseUrl = ""
    /**
     * One image gives a single item, while three images give 3000 items, so scrolling cycles
     * through them many times; an empty list gives zero items.
     */
    val maxCount = if (imageFileNames.size == 1) 1 else imageFileNames.size * 1000

    init {
        baseUrl = QuestListPreference.getBaseUrl(context)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.listitem_quest_image, viewGroup, false)

        val viewHolder = ViewHolder(view)
        // The listener reads adapterPosition at click time, not at creation, so a recycled holder
        // reports its current item; the file list goes on the intent directly while the other
        // values travel in the bundle.
        viewHolder.image.setOnClickListener {
            Util.singleButtonVibration(context)
            val intent = Intent(context, ImageScreen::class.java)
            val bundle = Bundle()
            bundle.putInt("PARAM_POSITION", getPosition(viewHolder.adapterPosition))
            bundle.putInt("PARAM_WAYPOINT_ID", waypointId)
            intent.putStringArrayListExtra("PARAM_FILEPATHS", imageFileNames)
            bundle.putString("PARAM_BASE_URL", baseUrl)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val index = getPosition(position)
        // Guards the empty list, where getPosition returns 0 but there is no element to show.
        if (index < imageFileNames.size) {
            setImage(viewHolder, imageFileNames[index])
        }
    }

    override fun getItemCount(): Int {
        return maxCount
    }

    /**
     * Reduces a repeated position to a file index: with three images, position 4 gives 4 % 3 = 1,
     * while a single image or an empty list always gives 0.
     */
    fun getPosition(position: Int): Int {
        return if (imageFileNames.size == 1)
            0
        else if (imageFileNames.size > 0)
            if (position % imageFileNames.size >= 0) position % imageFileNames.size else position + imageFileNames.size
        else
            0
    }

    private fun setImage(holder: ViewHolder, imageName: String) {
        // The image is described by the private storage folder, its file name and the base URL,
        // and UtilGlide.loadImage receives these together with the holder's image view and loading
        // indicator.
        val imageDataToLoad = ImageData().apply {
            filePath = UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL
            fileName = imageName
            fileUrl = baseUrl
        }

        val imageToLoadSettings = ImageToLoadSettings(context, Glide.with(context)).apply {
            imageView = holder.image
            loadingIndicator = holder.loadingIndicator
            if (imageDataToLoad.isVideo) {
                backgroundColorPreLoading = R.color.dorvario_light_grey
            }
        }
        UtilGlide.loadImage(imageDataToLoad, imageToLoadSettings)

        // Holders are reused, so the play button must be set both ways: shown for videos and
        // hidden for still images.
        if (imageDataToLoad.isVideo) {
            holder.playButton.visibility = View.VISIBLE
        } else {
            holder.playButton.visibility = View.GONE
        }
    }


    inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val image: ImageView = itemLayoutView.findViewById(R.id.quest_item_image)
        val playButton : View = itemLayoutView.findViewById(R.id.questItemPlayButton)
        val loadingIndicator: View = itemLayoutView.findViewById(R.id.questItemLoadingIndicator)
    }

    companion object {
        private val LOG_TAG = ImageGalleryAdapter::class.java.name
    }
}
