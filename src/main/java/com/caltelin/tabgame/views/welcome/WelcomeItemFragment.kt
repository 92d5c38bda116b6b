package com.caltelin.tabgame.views.welcome

import androidx.fragment.app.Fragment
import com.dorvario.core.callbacks.Callback

abstract class WelcomeItemFragment : Fragment() {

    protected var updateCallback: Callback? = null

    /**
    Validate after getting new characters
     */
    abstract fun hasValidInput(): Boolean

    /**
    Show the user what is missing to proceed
     */
    abstract fun onShowError()

    /**
    Send the request to edit the team after the
    welcome dialog is complete.
     */
    abstract fun sendRequest()

    /**
    Call this to update the viewpager size
     */
    protected fun validationUpdated() {
        updateCallback?.call()
    }
}
