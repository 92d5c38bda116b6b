package com.caltelin.tabgame.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.caltelin.tabgame.listadapter.ImageGalleryAdapter
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.QuestListPreference

/**
 * Horizontal, endlessly scrolling gallery of the images of a waypoint or of its task; a tap on an image
 * opens it in the ImageScreen. The gallery is hidden while there are no images.
 */
class QuestGalleryFragment : Fragment() {

    private var recyclerView: RecyclerView? = null
    private var waypointId: Int = 0
    private var imageFileNames: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recycler = RecyclerView(inflater.context)
        recycler.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recycler.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(recycler)
        recycler.visibility = View.GONE
        recyclerView = recycler
        return recycler
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showImages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
    }

    /** Shows the images of the waypoint (its info images). */
    fun updateGallery(waypointId: Int) {
        val waypoint = QuestListPreference.getWaypoint(waypointId)
        setImages(waypointId, waypoint?.bilder ?: ArrayList())
    }

    /** Shows the task images of the waypoint's quest while the task is active, else its description images; a waypoint without quest shows its own images. */
    fun updateGallery(waypointId: Int, isActiveTask: Boolean, waypointDB: WaypointDB) {
        val quest = waypointDB.quest
        val images = when {
            quest == null -> waypointDB.bilder
            isActiveTask -> quest.taskPictures
            else -> quest.descriptionPictures
        }
        setImages(waypointId, images)
    }

    private fun setImages(waypointId: Int, images: List<String>) {
        if (waypointId == this.waypointId && images == imageFileNames && recyclerView?.adapter != null) {
            return
        }
        this.waypointId = waypointId
        imageFileNames = ArrayList(images)
        showImages()
    }

    // the view is created after the first update when the fragment was added in code
    private fun showImages() {
        val recycler = recyclerView ?: return
        val context = context ?: return
        if (imageFileNames.isEmpty()) {
            recycler.adapter = null
            recycler.visibility = View.GONE
            return
        }
        val adapter = ImageGalleryAdapter(context, waypointId, imageFileNames)
        recycler.adapter = adapter
        // start in the middle, so the gallery can be scrolled both ways
        if (adapter.maxCount > 1) {
            recycler.scrollToPosition(adapter.maxCount / 2 - (adapter.maxCount / 2) % imageFileNames.size)
        }
        recycler.visibility = View.VISIBLE
    }
}
