/*
 * Welcome page that shows the current event's name and its comment content in a web view, filled
 * on each resume from the stored event response. hasValidInput returns true unconditionally, and
 * sendRequest and onShowError have empty bodies, so this page sends nothing and shows no error.
 */
package com.caltelin.tabgame.views.welcome

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import kotlinx.android.synthetic.main.fragment_info.view.*

class InfoFragment : WelcomeItemFragment {

    // region Lifecycle Callback

    constructor() {

    }

    // Stores the callback in the inherited updateCallback; the no-argument constructor leaves it
    // unset.
    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onResume() {
        super.onResume()

        val response = EventPreference.getInstance().getEventResponse()
        // When no event response is stored, the views keep their layout defaults.
        response?.let {
            view?.infoEventName!!.text = response.name
            view?.webView!!.setRawContent(response.evcommentdt)
            // Text direction follows the language setting read from SettingsPreference.
            view?.webView!!.setUseRTL(SettingsPreference.isRTLLanguage(context))
            view?.webView!!.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // endregion

    // region Override Methods

    override fun sendRequest() {
    }

    override fun onShowError() {
    }

    override fun hasValidInput(): Boolean {
        return true
    }

    // endregion
}
