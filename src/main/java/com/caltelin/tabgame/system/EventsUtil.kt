package com.caltelin.tabgame.system

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.ixtanix.UtilsIxtanix
import com.dorvario.ixtanix.enums.DorvarioQRType
import com.dorvario.ixtanix.models.DorvarioQR
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.exceptions.InvalidQRCodeException
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.timer.DorvarioTimerManager
import com.caltelin.tabgame.usecasecontroller.eventcontroller.ReadNewEventController
import com.caltelin.tabgame.websockets.WebSocketMaster

class EventsUtil {

    companion object {

        private val LOG_TAG = EventsUtil::class.java.simpleName

        /**
         * Start Ixtanix QRScanner.
         * @param activity standard activity
         *
         */
        fun startQRScanner(activity: Activity?) {
            activity?: return
            UtilsIxtanix.startQRScanner(activity)
        }

        /**
         * Read waypoint ID from an Epsoto QR Code
         * Returns waypoint id in case of success
         * Throws [InvalidQRCodeException] in case of failure to read from QR Code string
         * @param qrCodeContent QR Code content
         *
         */
        @Throws(InvalidQRCodeException::class)
        fun readWaypointIdFromQRCode(qrCodeContent: String): Int {
            val parts = qrCodeContent.split("[_]".toRegex())
            val qrCodeParams = parts.dropLastWhile { it.isEmpty() }.toTypedArray()

            val ex = InvalidQRCodeException("The QRCode \'$qrCodeContent\' is invalid")

            if (qrCodeParams.size != 2) {
                throw ex
            }

            val qr_type = qrCodeParams[0]
            var waypoint_id = 0
            try {
                waypoint_id = Integer.parseInt(qrCodeParams[qrCodeParams.size - 1])
            } catch (nfe: NumberFormatException) {
                throw ex
            }

            if (!qr_type.equals("wp", ignoreCase = true) && !qr_type.equals("qr", ignoreCase = true)) {
                throw InvalidQRCodeException("The QRCode \'$qrCodeContent\' does not contain a valid type")
            }

            return waypoint_id
        }

        /**
         * Get resultString representing a Waypoint ID
         * @param requestCode request code from Activity
         * @param resultCode result code from Activity
         * @param data intent from Activity
         *
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String {
            return UtilsIxtanix.handleQRResult(requestCode, resultCode, data)
        }


        /**
         * Read new event from QR Code (API Call)
         * Always perform a barcode scan before calling this method.
         *
         * @param activity caller
         * @param dorvarioQR Epsoto QR object
         * @param showProgressbarWhileLoading show progress bar if you want to, set [false] if you don't want to
         * @param callback async callback
         */
        fun readNewEventQRCode(activity:Activity, dorvarioQR:DorvarioQR?, showProgressbarWhileLoading:Boolean, callback: CallbackResponse<EventResponse>?) {
            dorvarioQR?:callback?.call(null).also { return }

            if(dorvarioQR?.dorvarioQRType == DorvarioQRType.EventQR || dorvarioQR?.dorvarioQRType == DorvarioQRType.TaskQR) {
                this.readNewEvent(activity,dorvarioQR,showProgressbarWhileLoading,callback)
            } else if(dorvarioQR?.dorvarioQRType == DorvarioQRType.EventDemoUserQR) {

                LoginUtil.doDemoCheckInWithQR(activity) { credentialsChecked ->
                    if(credentialsChecked) {
                        this.readNewEvent(activity,dorvarioQR,showProgressbarWhileLoading) { eventResponse ->

                            EventPreference.getInstance().setNewSelectedEvent(activity, false)

                            callback?.call(eventResponse)
                        }
                    } else {
                        callback?.call(null)
                    }
                }
            } else if(dorvarioQR?.dorvarioQRType == DorvarioQRType.EventAccountQR) {
                LoginUtil.doAccountCheckInWithQR(activity,dorvarioQR,showProgressbarWhileLoading){ credentialsChecked ->

                    if(credentialsChecked) {
                        this.readNewEvent(activity, dorvarioQR, showProgressbarWhileLoading) { eventResponse ->

                            EventPreference.getInstance().setNewSelectedEvent(activity, false)

                            callback?.call(eventResponse)
                        }
                    } else {
                        callback?.call(null)
                    }
                }
            }
        }

        /**
         * Read new event from QR Code (API Call)
         * Always perform a barcode scan before calling this method.
         *
         * @param activity caller
         * @param dorvarioQR Epsoto QR object
         * @param showProgressbarWhileLoading show progress bar if you want to, set [false] if you don't want to
         * @param callback async callback
         */
        fun readNewEvent(activity:Activity,dorvarioQR:DorvarioQR?,showProgressbarWhileLoading:Boolean, callback: CallbackResponse<EventResponse>?) {

            val readNewEventController = ReadNewEventController(activity, dorvarioQR, showProgressbarWhileLoading, CallbackResponse { eventResponse: EventResponse? ->
                if (eventResponse != null) {

                    chooseEvent(eventResponse)

                    callback?.call(eventResponse)
                } else {
                    callback?.call(null)
                }
            })

            try {
                readNewEventController.execute()

            } catch (ucce:UseCaseControllerException) {

                Log.e(LOG_TAG, "", ucce)

                callback?.call(null)
            }
        }


        /**
         * Choose new Event
         * @param eventResponse object representing a new event
         *
         */
        fun chooseEvent(eventResponse: EventResponse?) {
            eventResponse ?: return
            chooseEvent(eventResponse.eventId?.toInt())

            EventPreference.getInstance().saveEventResponse(eventResponse,TabtourApp.appContext)

            EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(TabtourApp.appContext,0)
        }

        /**
         * Choose new Event
         * @param optionalEventID event id
         *
         */
        fun chooseEvent(optionalEventID: Int?) {
            optionalEventID?: return
            if (optionalEventID == 0) {
                return
            }
            val lastEventID = SettingsPreference.getSelectedEvent()
            WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), lastEventID)
            if (lastEventID != optionalEventID) {
                SettingsPreference.clearPrivateDirectory()
                SettingsPreference.clearEventBasedData(TabtourApp.appContext)
                SettingsPreference.storeSelectedEventID(optionalEventID)

                EventPreference.getInstance().setNewSelectedEvent(TabtourApp.appContext,true)

                DorvarioTimerManager.stopEventTimer()
                val currentActivity = TabtourApp.currentActivity
                if (currentActivity is AbstractServiceActivity) {
                    currentActivity.resetToEventLocation()
                }
                DorvarioTimerManager.stopTimer()
            }
            EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(TabtourApp.appContext,0)
        }
    }
}
