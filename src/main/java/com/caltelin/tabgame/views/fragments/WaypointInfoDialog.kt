/*
 * Shows a waypoint's text in a web view with a gallery for the same waypoint beneath it. onCreate
 * reads the waypoint id from the arguments that newInstance builds and looks up the waypoint. It
 * sets the raw content to the waypoint's text, or to its title when the text has nothing visible.
 * onViewCreated then attaches the gallery child fragment, or reuses an existing one, and loads it
 * with the stored id, which links the two steps.
 */
package com.caltelin.tabgame.views.fragments

import android.os.Bundle
import android.view.View
import com.dorvario.webview.DorvarioWebView
import com.dorvario.webview.WebViewDialog
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.views.QuestGalleryFragment

class WaypointInfoDialog : WebViewDialog() {

  private var waypointId: Int = 0

  init {
    allowCancelClick = false
    shouldPlayFullscreenOnce = true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    hasRTL = SettingsPreference.isRTLLanguage(context)
    // When the arguments bundle or the key is missing, the id stays 0.
    waypointId = this.arguments?.getInt(KEY_WAYPOINT_ID, 0) ?: 0
    val waypoint: WaypointDB? = QuestListPreference.getWaypoint(waypointId)
    waypoint?.let {
      // If no waypoint is found, rawContent is left as it was.
      val textToSet: String? = if (hasText(it.text)) it.text else it.title
      rawContent = textToSet ?: ""
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Reusing the fragment found by tag avoids adding a second gallery when the child fragment
    // manager has restored one, for example after rotation.
    val questGalleryFragment: QuestGalleryFragment =
      childFragmentManager.findFragmentByTag(INFO_GALLERY_FRAGMENT) as? QuestGalleryFragment
        ?: QuestGalleryFragment()

    childFragmentManager.beginTransaction()
      .replace(R.id.infoGalleryContainer, questGalleryFragment, INFO_GALLERY_FRAGMENT)
      .commitNow()
    questGalleryFragment.updateGallery(waypointId)
  }

  override fun getDialogWebView(): DorvarioWebView = view!!.findViewById(R.id.webView)

  override fun layoutRes(): Int = R.layout.fragment_info_dialog

  private fun hasText(text: String?): Boolean {
    if (text == null) {
      return false
    }
    val removedTabs = Util.removeHtmlTags(text)
    val replacedSpaces = removedTabs.replace(" ", "")
    // Text counts as present if something non-blank remains after stripping tags and spaces, or if
    // it embeds a YouTube iframe; for example "<p> </p>" reduces to "" and returns false unless it
    // has an iframe.
    return !replacedSpaces.isBlank() || DorvarioWebView.hasYoutubeIframe(text)
  }

  companion object {

    private val LOG_TAG = WaypointInfoDialog::class.java.simpleName
    private const val KEY_WAYPOINT_ID = "KEY_WAYPOINT_ID"
    private const val INFO_GALLERY_FRAGMENT: String = "INFO_GALLERY_FRAGMENT"

    fun newInstance(waypointId: Int) =
      WaypointInfoDialog().apply {
        arguments = Bundle().apply {
          putInt(KEY_WAYPOINT_ID, waypointId)
        }
      }
  }
}
