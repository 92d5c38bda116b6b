/*
 * Lists the event's waypoints with coin image, points, title, task label, distance and a green or
 * red marker that shows whether check-in is possible. Callers fill waypointList and may push a
 * location with setCurrentLocation; otherwise getCurrentLocation takes it lazily from the current
 * AbstractServiceActivity. Each bind first updates the waypoint's distance from that location,
 * then renders the distance text and indicator from it. Tapping a row starts
 * SelectWaypointController for that waypoint, while tapping the coin opens TGMap with the waypoint
 * id as an extra.
 */
package com.caltelin.tabgame.listadapter

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TGMap
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.system.DrawableStorage
import com.caltelin.tabgame.system.MapFunctions
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointController

import java.io.File

class QuestListItemAdapter : RecyclerView.Adapter<QuestListItemAdapter.ViewHolder>() {
    private var currentLocation: Location? = null
    var waypointList = ArrayList<WaypointDB>()
    /**
     * Read once when the adapter is created, so a later change to the preference only shows up in
     * a new adapter.
     */
    val isGPSDisabled: Boolean = EventPreference.getInstance().isGPSDisabled

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.listitem_questlist, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wpDB = waypointList[position]
        setCoinImage(holder.coin, wpDB)
        holder.points.text = wpDB.points.toString()
        holder.title.text = wpDB.title
        setTabspotText(holder.tabspot, wpDB)
        // Must run before the two calls below, which read the distance this updates; the location
        // may be null here.
        wpDB.updateDistance(getCurrentLocation())
        setDistanceText(holder.distance, wpDB)
        setDistanceIndicator(holder.distanceIndicator, wpDB)
    }

    override fun getItemCount(): Int {
        return waypointList.size
    }

    /**
     * A drawable id above -1 means the coin is bundled with the app; otherwise a PNG named after
     * the key is loaded from the private coins folder, with the waypoint's fallback drawable as
     * placeholder.
     */
    private fun setCoinImage(coin: ImageView, waypoint: WaypointDB) {
        val coinName = DrawableStorage.getWaypointImageKey(waypoint)
        val coinResourceId = DrawableStorage.getWaypointDrawableId(coinName)

        if (coinResourceId > -1) {
            coin.setImageDrawable(ContextCompat.getDrawable(TabtourApp.getAppContext(), coinResourceId))
        } else {
            val imageDataToLoad = ImageData(File(UtilStorage.getPrivateDir() + Constants.PATH_COINS + coinName + ".png"))
            val imageToLoadSettings = ImageToLoadSettings(TabtourApp.getCurrentActivity(), Glide.with(TabtourApp.getCurrentActivity())).apply {
                imageView = coin
                placeHolderRes = DrawableStorage.getWaypointFallbackDrawableId(waypoint)
                height = imageDataToLoad.height
                width = imageDataToLoad.width
            }

            UtilGlide.loadImage(imageDataToLoad, imageToLoadSettings)
        }
    }

    private fun setTabspotText(tabspot: TextView, waypoint: WaypointDB) {
        // The label is the event's custom task name; only when the event response has showTaskNr
        // set to true does the quest_tabspot string format it together with the waypoint number,
        // and a missing response or null flag leaves the plain name.
        val eventResponse: EventResponse? = EventPreference.getInstance().getEventResponse()
        val tabspotName: String = EventPreference.getInstance().getCustomTaskName(tabspot.context, eventResponse)

        var text: CharSequence = tabspotName

        if (eventResponse?.showTaskNr != null && eventResponse.showTaskNr) {
            val tabspotString = tabspot.context.getString(R.string.quest_tabspot)
            text = String.format(tabspotString, tabspotName, waypoint.wegpunktNummer)
        }
        tabspot.text = text
    }

    private fun setDistanceText(distance: TextView, waypoint: WaypointDB) {
        // When GPS is disabled the distance is made invisible but still takes up its space in the
        // row.
        if (isGPSDisabled) {
            distance.visibility = View.INVISIBLE
        } else {
            distance.text = waypoint.getDistanceFromHereAsGermanString()
        }
    }

    private fun setDistanceIndicator(indicator: ImageView, waypoint: WaypointDB) {
        // Green when the waypoint is within check-in range, or when its check-in type is any of
        // the five listed here regardless of distance; red otherwise.
        if (MapFunctions.isInRangeForCheckin(waypoint) || waypoint.checkInType == CheckInType.withoutGPS || waypoint.checkInType == CheckInType.withQR || waypoint.checkInType == CheckInType.withIBeacon || waypoint.checkInType == CheckInType.withAR || waypoint.checkInType == CheckInType.withPassword) {
            indicator.setImageResource(R.drawable.liste_green)
        } else {
            indicator.setImageResource(R.drawable.liste_red)
        }
    }


    fun setCurrentLocation(currentLocation: Location?) {
        this.currentLocation = currentLocation
    }

    /**
     * Fills in the cached location only when none is set, and once found it stays until
     * setCurrentLocation replaces it; returns null if the current activity is not an
     * AbstractServiceActivity or has no location.
     */
    fun getCurrentLocation(): Location? {
        if (currentLocation == null) {
            val activity: Activity? = TabtourApp.getCurrentActivity()
            if (activity != null && activity is AbstractServiceActivity) {
                currentLocation = (activity as AbstractServiceActivity).currentLocation
            }
        }

        return currentLocation
    }

    inner class ViewHolder
        (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coin: ImageView = itemView.findViewById(R.id.questlist_item_icon)
        val points: TextView = itemView.findViewById(R.id.questlist_item_points)
        val title: TextView = itemView.findViewById(R.id.questlist_item_title)
        val tabspot: TextView = itemView.findViewById(R.id.questlist_item_tabspot)
        val distance: TextView = itemView.findViewById(R.id.questlist_item_distance)
        val distanceIndicator: ImageView = itemView.findViewById(R.id.questlist_item_go)

        init {
            // adapterPosition is read on each click to pick the waypoint from waypointList, so the
            // list must still hold that row when it is tapped.
            itemView.setOnClickListener { view ->
                Util.singleButtonVibration(view.context)

                val selectWpController = SelectWaypointController(TabtourApp.getCurrentActivity(), waypointList[adapterPosition].waypointId)
                selectWpController.execute()
            }

            // Coin taps have their own listener and pass the waypoint id to TGMap under the key
            // waypoint_id.
            coin.setOnClickListener { view ->
                Util.singleButtonVibration(view.context)
                val intent = Intent(view.context, TGMap::class.java)
                intent.putExtra("waypoint_id", waypointList[adapterPosition].waypointId)
                view.context.startActivity(intent)
            }
        }
    }

    companion object {

        private val LOG_TAG = QuestListItemAdapter::class.java.name
    }
}
