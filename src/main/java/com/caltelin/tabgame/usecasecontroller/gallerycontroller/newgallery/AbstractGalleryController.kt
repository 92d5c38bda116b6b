/*
 * Shared base for the gallery requests: each one sends the stored event token, adds an eventId
 * when the pixlibEventId integer resource is non-zero, and shows progress unless a subclass turns
 * it off. Server errors reach the optional error callback with their ErrorResponse, and offline
 * failures reach it with null.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller.newgallery

import android.app.Activity

import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.responses.ErrorResponse
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

abstract class AbstractGalleryController<Re : Response>(
        activity: Activity,
        private val errorCallback: ((ErrorResponse?) -> Unit)? = null
) : AbstractServerRequestController<Re>(activity) {

    companion object {
        const val PARAM_EVENT_TOKEN = "event_token"
    }

    override fun getShowProgress(): Boolean {
        return true
    }

    /**
     * Subclasses that add parameters build on this holder, so the token and eventId stay in their
     * requests.
     */
    override fun getParamHolder(): IParamsHolder {
        val holder = ParamsHolder(activity)
        val token = SettingsPreference.getEventToken()
        holder.setParameter(PARAM_EVENT_TOKEN, token)

        val eventId = activity.resources.getInteger(R.integer.pixlibEventId)
        // Zero leaves eventId out of the request entirely.
        if (eventId != 0) {
            holder.setParameter("eventId", eventId.toString())
        }

        return holder
    }

    override fun onAfterError(errorResponse: ErrorResponse) {
        if (errorCallback != null) {
            errorCallback.invoke(errorResponse)
        }
    }

    override fun onAfterOfflineException(offlineException: OfflineException) {
        if (errorCallback != null) {
            errorCallback.invoke(null)
        }
    }
}
