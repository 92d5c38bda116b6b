/*
 * Shows a fullscreen dialog holding either a video web view fed a source string or a
 * caller-supplied view. The setters must run before the view is created, since onCreateView picks
 * the branch once. A non-empty video source wins; otherwise the custom view replaces the web view
 * inside the parent layout. The screen follows the sensor while the dialog exists, and is forced
 * back to portrait on dismiss before the listener hears of it.
 */
package com.dorvario.webview

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

class FullscreenFragment : DialogFragment() {

    companion object {
        private val LOG_TAG = FullscreenFragment::class.java.simpleName
    }

    private var fullscreenWebView: DorvarioVideoFullscreenWebView? = null
    private var fullscreenParentView: RelativeLayout? = null

    private var videoSource: String? = ""
    private var customView: View? = null
    private var listener: FullscreenListener? = null

    fun setVideoSource(videoSource: String?) {
        this.videoSource = videoSource
        // Reaches the web view only once onCreateView has made it; before that, onCreateView
        // applies the stored source.
        this.fullscreenWebView?.setVideoSource(videoSource)
        // Clearing the custom view leaves the video as the only content to show.
        this.customView = null
    }

    fun setCustomView(customView: View?) {
        this.customView = customView
    }

    fun setListener(listener: FullscreenListener?) {
        this.listener = listener
    }

    interface FullscreenListener {
        fun onDismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFullscreen)
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_fullscreen_webview, null)
        fullscreenWebView = view.findViewById(R.id.fullscreenWebView)

        // The default is an empty string, so with neither setter called, the plain layout is
        // returned untouched.
        if (!videoSource.isNullOrEmpty()) {
            fullscreenWebView?.setVideoSource(videoSource)
        } else if (customView != null) {
            fullscreenParentView = view.findViewById(R.id.fullscreenParentView)
            fullscreenParentView?.visibility = View.VISIBLE
            // Removing the web view leaves the custom view as the parent's only content.
            fullscreenParentView?.removeView(fullscreenWebView)

            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The -1 is RelativeLayout's value for true on this rule.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

            customView?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))
            fullscreenParentView?.addView(customView, layoutParams)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null && dialog!!.window != null) {
            val window = dialog!!.window!!
            // Set in onStart because the dialog window exists by then, and it would otherwise wrap
            // its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onResume() {
        super.onResume()
        fullscreenWebView?.onResume()
        fullscreenParentView?.requestLayout()
    }

    override fun onPause() {
        super.onPause()
        fullscreenWebView?.onPause()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Portrait is restored before the listener runs, so its code sees the final orientation.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
