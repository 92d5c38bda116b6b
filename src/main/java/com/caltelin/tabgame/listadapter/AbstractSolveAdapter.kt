/*
 * Base RecyclerView adapter for solve lists that shows one toast at a time; subclasses set
 * maxVotes and exactVotes, and showToast formats its message with maxVotes.
 */
package com.caltelin.tabgame.listadapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.system.Util

abstract class AbstractSolveAdapter<VH : RecyclerView.ViewHolder>(
    val context: Context,
    val waypoint: WaypointDB,
    val callback: Callback
) : RecyclerView.Adapter<VH>() {

    /**
     * Starts as an empty Toast so the first showToast call has something to cancel.
     */
    private var toast: Toast = Toast(context)
    protected var exactVotes: Boolean = false
    protected var maxVotes : Int = 0

    protected fun showToast(message : String) {
        // Cancelling first keeps rapid calls from queueing toasts.
        toast.cancel()
        toast = Toast.makeText(context,
                String.format(message, maxVotes),
                Toast.LENGTH_SHORT)

        if (Util.isTablet(context)) {
            // On tablets the toast sits near the top with larger text.
            toast.setGravity(Gravity.TOP, 0, 250)
            val toastView = toast.view as? ViewGroup
            val toastTextView = toastView?.getChildAt(0) as? TextView
            toastTextView?.textSize = 25f
        }
        toast.show()
    }
}
