/*
 * Shows a start screen where the user picks an event and then moves on to the Player screen. The
 * choices are the configured main event, continuing an event chosen earlier, scanning a QR code,
 * or opening the full event list. onCreate can skip the screen and go straight to the event list,
 * and otherwise fills and shows the buttons. onResume attaches the click handlers and calls init,
 * which reads a QR string that onActivityResult stored in qrCheckInAtStart. Both button check-ins
 * ask the server for the event, and only a non-null answer moves to Player.
 */
package com.caltelin.tabgame

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.ixtanix.models.DorvarioQR
import com.google.gson.JsonObject
import com.caltelin.tabgame.activities.HomeBackgroundActivity
import com.caltelin.tabgame.preferences.PersonSettingsPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.system.EventsUtil
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController

private const val LOG_TAG = "EasyEventSelection"

class EasyEventSelection : HomeBackgroundActivity(), View.OnClickListener {
    /**
     * Set by onActivityResult from a scan result and read by init on the following onResume. It is
     * cleared when the QR read fails.
     */
    private var qrCheckInAtStart: String = ""
    private var mainEventId: Int = 1
    private var mainEventName: String = ""
    private var mainEvent: EventResponse? = null

    // define maxLength of event name
    private var maxLength = 30

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this flag is set, the activity finishes at once so it never shows. The return skips
        // inflating a layout that would never be seen.
        if (this.resources.getBoolean(R.bool.forceEventListInEasyEvent)) {
            this.goToEventList()
            this.finish()
            return
        }

        this.setContentView(R.layout.easy_event_selection)

        val condenseEventLayout = DorvarioCoreApplication.isTablet()

        if(condenseEventLayout) {
            // Tablets have room for a wider button, so names up to 42 characters fit instead of
            // 30.
            this.maxLength = 42
        }
        this.mainEventId = PersonSettingsPreference.getInstance().getMainEventId(this)
        this.mainEventName = PersonSettingsPreference.getInstance().getMainEventName(this)
        findViewById<Button>(R.id.easyEventMain).text = Util.checkStringLength(this.mainEventName, this.maxLength) // check string length of event
        findViewById<Button>(R.id.easyEventContinue).text = this.getString(R.string.easy_event_selection_continue)

        this.updateMainEventButton()

        // Runs after updateMainEventButton, so this flag wins even when that method made the main
        // button visible.
        if (this.resources.getBoolean(R.bool.easyEventHideMain)) {
            findViewById<Button>(R.id.easyEventMain).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Handlers are attached here and removed in onPause, so clicks are only handled while the
        // screen is in the foreground.
        findViewById<Button>(R.id.easyEventMain).setOnClickListener(this)
        findViewById<Button>(R.id.easyEventContinue).setOnClickListener(this)
        findViewById<Button>(R.id.easyEventScan).setOnClickListener(this)
        findViewById<Button>(R.id.easyEventList).setOnClickListener(this)
        findViewById<View>(com.caltelin.pavillon.R.id.headerLoginButton).setOnClickListener(this)

        // onActivityResult runs before onResume, so a QR result from a scan is already stored when
        // init runs.
        this.init()
    }

    override fun onPause() {
        super.onPause()

        findViewById<Button>(R.id.easyEventMain).setOnClickListener(null)
        findViewById<Button>(R.id.easyEventContinue).setOnClickListener(null)
        findViewById<Button>(R.id.easyEventScan).setOnClickListener(null)
        findViewById<Button>(R.id.easyEventList).setOnClickListener(null)
        findViewById<View>(com.caltelin.pavillon.R.id.headerLoginButton).setOnClickListener(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        this.qrCheckInAtStart = EventsUtil.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        val context = v.context
        Util.singleButtonVibration(context)

        when (v.id) {
            com.caltelin.pavillon.R.id.headerLoginButton -> {
                LoginUtil.startLoginActivity(this)
                this.finish()
            }
            com.caltelin.pavillon.R.id.easyEventMain -> {
                // Selects the main event first, then runs the same server check-in as the continue
                // button.
                EventsUtil.chooseEvent(this.mainEventId)
                this.checkInEvent()
            }
            com.caltelin.pavillon.R.id.easyEventContinue -> this.checkInEvent()
            com.caltelin.pavillon.R.id.easyEventScan -> EventsUtil.startQRScanner(this)
            com.caltelin.pavillon.R.id.easyEventList -> this.goToEventList()
        }
    }

    private fun goToEventList() {
        val eventsIntent = Intent(this, Events::class.java)

        // Tells the Events screen it was opened from here and which event is the main one.
        eventsIntent.putExtra("KEY_COMING_FROM_EASY_EVENT_SELECTION", true)
        eventsIntent.putExtra("KEY_MAIN_EVENT_ID", this.mainEventId)

        this.startActivity(eventsIntent)
    }

    private fun init() {
        if (this.qrCheckInAtStart.isNotEmpty()) {
            Log.d(LOG_TAG, "qrCheckInAtStart: $qrCheckInAtStart")
            val qr = DorvarioQR(this, this.qrCheckInAtStart)
            // On success, clears the back stack above Player and closes this screen. On failure,
            // clears the stored string so the next onResume does not try the same code again.
            EventsUtil.readNewEventQRCode(this, qr, true) { result: EventResponse? ->
                if (result != null) {
                    val mainIntent = Intent(this@EasyEventSelection, Player::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    this.startActivity(mainIntent)
                    this@EasyEventSelection.finish()
                } else {
                    this@EasyEventSelection.qrCheckInAtStart = ""
                }
            }
        }
    }

    private fun checkInEvent() {
        // The anonymous subclass supplies the JSON-to-EventResponse mapping. Only a non-null
        // result stores the event and leaves the screen; a null result leaves the user here.
        object : SimpleServerRequestController<EventResponse>(this@EasyEventSelection, UseCase.GET_EVENT, CallbackResponse<EventResponse> { result: EventResponse? ->
            if (result != null) {
                EventsUtil.chooseEvent(result)
                this@EasyEventSelection.checkInEventDone()
            }
        }) {
            override fun createResponse(jsonObject: JsonObject): EventResponse {
                return EventResponse(jsonObject)
            }
        }.executeSimpleRequest()
    }

    private fun checkInEventDone() {
        val mainIntent = Intent(this, Player::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        this.startActivity(mainIntent)
        this.finish()
    }

    private fun updateMainEventButton() {
        val selectedEvent: Int? = SettingsPreference.getSelectedEvent()
        // The continue option replaces the main button when a real, different event is stored and
        // the user is logged in. For example, with main id 5, selected event 12 and a logged-in
        // user, continue shows. A selected event of 0, 1 or 5 shows the main button instead. A
        // null selected event passes all three comparisons.
        if (selectedEvent != mainEventId && selectedEvent != 0 && selectedEvent != 1 && SettingsPreference.isLoggedIn()) {
            findViewById<TextView>(R.id.easyEventIntro).text = this.getString(R.string.easy_event_selection_intro_continue)
            findViewById<Button>(R.id.easyEventMain).visibility = View.GONE
            findViewById<Button>(R.id.easyEventContinue).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.easyEventIntro).text = this.getString(R.string.easy_event_selection_intro)
            findViewById<Button>(R.id.easyEventMain).visibility = View.VISIBLE
            findViewById<Button>(R.id.easyEventContinue).visibility = View.GONE
        }
    }

    /**
     * An empty title, so the shared header shows no text on this screen.
     */
    override fun getActivityTitle(): String {
        return ""
    }

    /**
     * Hides the default branding footer on this screen.
     */
    override fun getVisibilityOfFooterForDefaultBranding(): Int {
        return View.GONE
    }

}
