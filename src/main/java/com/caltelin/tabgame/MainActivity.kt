/*
 * Runs the home screen: on each resume it decides whether to read an event from a launch QR code,
 * send the user to login or event selection, reload the event, or run the one-time startup work.
 * Reloading an event starts a request controller, and the branding, spot and offline-data download
 * paths each set one of four flags and call doAfterEventCheckIn. That method continues only once
 * all four are true, then resets them and runs doAfterAppStart. Clicks route the menu entries to
 * other screens. Which entries show comes from resource flags, the cached event response and a
 * hidden toggle, reached by holding two corner areas together.
 */
package com.caltelin.tabgame

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dorvario.client.RequestClient
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.download.FileToDownload
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.callbacks.CallbackInt
import com.dorvario.ixtanix.models.DorvarioQR
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.caltelin.tabgame.activities.HomeBackgroundActivity
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.PersonPreference
import com.caltelin.tabgame.preferences.PersonSettingsPreference
import com.caltelin.tabgame.preferences.PlayerInfoPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventCoinsResponse
import com.caltelin.tabgame.response.EventFileListResponse
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.response.PersonResponse
import com.caltelin.tabgame.response.PlayerInfoResponse
import com.caltelin.tabgame.system.DrawableStorage
import com.caltelin.tabgame.system.EventsUtil
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.timer.DorvarioTimerManager
import com.caltelin.tabgame.usecasecontroller.eventcontroller.EventCoinsRequestController
import com.caltelin.tabgame.usecasecontroller.eventcontroller.UpdateEventController
import com.caltelin.tabgame.usecasecontroller.gallerycontroller.TakeGalleryPhotoController
import com.caltelin.tabgame.views.welcome.WelcomeFragmentDialog
import com.caltelin.tabgame.websockets.WebSocketMaster

import java.util.Locale

import kotlinx.android.synthetic.main.main.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click and long-click listener; onResume attaches it to every menu view and
 * onPause detaches it again by passing null.
 */
abstract class MainActivity : HomeBackgroundActivity(), View.OnClickListener,
    View.OnLongClickListener {

    /**
     * Built from the KEY_QR_CODE_AT_START intent extra or from saved state; when its basicQR is
     * non-empty, init reads a new event from it before checking login at all.
     */
    internal var dorvarioQR: DorvarioQR? = null


    /**
     * Carries the delayed check of the two-finger hidden gesture; onPause removes everything
     * posted to it, so a pending check never fires while the screen is paused.
     */
    private val hiddenHandler = Handler()
    /**
     * This flag and the next are true only between ACTION_DOWN and ACTION_UP on the left and right
     * hidden areas.
     */
    private var leftHiddenPressed = false
    private var rightHiddenPressed = false
    /**
     * Forces every optional menu entry visible; toggled by the hidden gesture and reset to false
     * on each onResume.
     */
    private var showHiddenElements = false
    /**
     * True from initEvent until doAfterEventCheckIn sees all four flags; while true,
     * checkFinishText skips the parent's finish-text handling.
     */
    private var isLoadingEventData = false

    // set when the parts of the event check-in have finished loading
    internal var eventLoaded = false
    internal var brandingLoaded = false
    internal var spotsLoaded = false
    /**
     * In this file only the offline zip callback sets this flag; doAfterEventCheckIn clears it
     * with the other three.
     */
    internal var offlineDataLoadedIfNeeded = false

    override fun getActivityTitle(): String? {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        intent?.extras?.let {
            // Returning before setContentView leaves no layout inflated. Clearing the companion
            // flag makes the next launch run the startup work in init again.
            if (it.getBoolean(KEY_EXIT_APP)) {
                // In this case we want to exit the App
                firstStartCheckDone = false
                terminate()
                return
            }
        }

        setContentView(R.layout.main)


        // Defaulting to an empty string lets a missing extra and an empty one both skip building
        // the QR model.
        val qrCode = intent?.getStringExtra(KEY_QR_CODE_AT_START) ?: ""
        if (qrCode.isNotEmpty()) {
            dorvarioQR = DorvarioQR(this, qrCode)
        }

        updateDemoBrandRotation()

        // The fourth argument of setCompoundDrawablesWithIntrinsicBounds is the bottom drawable,
        // so in the compressed menu these icons sit below the button text.
        if (resources.getBoolean(R.bool.useCompressedMainMenu)) {
            buttonMap.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tg_btn_menu_map)
            buttonScores.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tg_btn_menu_high_score)
        }

    }

    override fun onResume() {
        super.onResume()

        // While the app is closing, no listeners are attached and init does not run.
        if (isAppClosing) {
            return
        }

        // Listeners are reattached on every resume because onPause removes them.
        setOnClickListeners(this)

        registerForContextMenu(homeMenuLanguage)
        // The hidden toggle is cleared before the visibility pass, so returning to the screen
        // always shows the normal menu set.
        showHiddenElements = false
        updateViewDueToEventSettings()
        showChatNotification()
        hideLoginForGoogle()
        // init runs last so that views, listeners and menu visibility are ready before it may
        // start another activity or a request.
        init()
    }

    override fun onPause() {
        super.onPause()
        setOnClickListeners(null)

        unregisterForContextMenu(homeMenuLanguage)
        // Cancels a half-finished hidden gesture so it cannot toggle the menu after the user
        // leaves.
        hiddenHandler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dorvarioQR?.let {
            // Only the raw QR text is saved; onRestoreInstanceState rebuilds the model from it
            // after recreation. Nothing is saved when no QR was given.
            outState.putString(KEY_QR_CODE_AT_START, it.rawQR)
        }

    }

    /**
     * Android calls this after onCreate and before onResume, so a restored non-empty code replaces
     * the one from the intent and init in onResume sees it.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val qrCode = savedInstanceState.getString(KEY_QR_CODE_AT_START, "")

        if (!qrCode.isNullOrEmpty()) {
            dorvarioQR = DorvarioQR(this, qrCode)
        }
    }

    override fun onTextMessage(json: JSONObject?) {
        super.onTextMessage(json)

        var type = ""
        try {
            // org.json's getString throws when the key is missing, so a message without a type is
            // logged and leaves type empty, which matches neither branch.
            type = json?.getString("type") ?: ""
        } catch (e: JSONException) {
            Log.e(LOG_TAG, "", e)
        }

        // The comparison ignores case, so "Chat" or "OPCALL" also refresh the chat notification.
        if ("opcall".equals(type, ignoreCase = true) || "chat".equals(type, ignoreCase = true)) {
            showChatNotification()
        }
    }

    override fun onClick(v: View) {
        // Every click vibrates once, before any dispatch, even for ids that match no branch.
        Util.singleButtonVibration(this)

        when (v.id) {
            R.id.headerLoginButton -> {
                LoginUtil.startLoginActivity(this)
            }
            // A resource flag swaps the scores button for the tutorial. Otherwise the high score
            // screen opens only when online, and offline users get the no-statistics dialog.
            R.id.buttonScores ->
                if (resources.getBoolean(R.bool.replace_highscore_by_tutorial)) {
                    startActivity(Intent(this, Tutorial::class.java))
                } else {
                    if (Util.isOnline(this)) {
                        startActivity(Intent(this, Highscore::class.java))
                    } else {
                        Util.showNoStatisticsDialog(this, null)
                    }
                }
            R.id.buttonMap -> {
                val googleAPI = GoogleApiAvailability.getInstance()
                if (googleAPI != null) {
                    // Only ConnectionResult.SUCCESS opens the map. Errors the user can resolve
                    // show Google's own dialog, and any other error shows a plain install prompt.
                    val result = googleAPI.isGooglePlayServicesAvailable(this)
                    if (result == ConnectionResult.SUCCESS) {
                        startActivity(Intent(this, TGMap::class.java))
                    } else {
                        if (googleAPI.isUserResolvableError(result)) {
                            Util.showDialogSafe(googleAPI.getErrorDialog(this, result, 9000))
                        } else {
                            Util.showAlertOkay(
                                this,
                                "Google Play Services",
                                "Please install Google Play Services"
                            )
                        }
                    }
                } else {
                    Util.showAlertOkay(
                        this,
                        "Google Play Services",
                        "Please install Google Play Services"
                    )
                }
            }
            R.id.buttonQuestList ->
                startActivity(Intent(this, QuestList::class.java))

            R.id.buttonInfo ->
                startActivity(Intent(applicationContext, BriefingScreen::class.java))
            R.id.homeMenuEvents ->
                startActivity(Intent(this, Events::class.java))
            R.id.homeMenuProfile ->
                startActivity(Intent(this, Profile::class.java))
            // Opens the language menu that onResume registered for this view; onCreateContextMenu
            // fills it.
            R.id.homeMenuLanguage ->

                openContextMenu(v)
            R.id.homeMenuChat -> {
                // Without a cached event response the chat button does nothing; otherwise the
                // event's chatsCanBeEdited value is passed as the extra
                // "chat_team_creation_allowed".
                val eventResponse = EventPreference.getInstance().eventResponse
                if (eventResponse != null) {
                    val intent = Intent(this, Chat::class.java)
                    intent.putExtra("chat_team_creation_allowed", eventResponse.chatsCanBeEdited)
                    startActivity(intent)
                }
            }
            R.id.homeMenuEmergency -> {
                val imagePaths = ArrayList<String>()
                // The image screen gets a one-element path list holding the event's evnotfallbild,
                // or an empty string when it is null, plus the pictures base URL built from
                // settings.
                val imagePath = EventPreference.getInstance().getEventResponse(this).evnotfallbild ?: ""
                imagePaths.add(imagePath)
                val intentImage = Intent(this, ImageScreen::class.java)
                intentImage.putStringArrayListExtra("PARAM_FILEPATHS", imagePaths)
                val extras = Bundle()
                extras.putString("PARAM_BASE_URL", SettingsPreference.getBaseUrl() + Constants.PATH_PICTURES)
                intentImage.putExtras(extras)
                startActivity(intentImage)
            }
            // A resource flag chooses between the Gallery screen and taking a photo through
            // TakeGalleryPhotoController; that controller's exception is only logged.
            R.id.homeMenuPhoto -> if (resources.getBoolean(R.bool.usePixLibGallery)) {
                val intentGallery = Intent(this, Gallery::class.java)
                startActivity(intentGallery)
            } else {
                val takeGalleryPhotoController = TakeGalleryPhotoController(this)
                try {
                    takeGalleryPhotoController.execute()
                } catch (e: UseCaseControllerException) {
                    Log.e(LOG_TAG, "", e)
                }

            }
            R.id.homeMenuOpcall -> {
                val intent = Intent(applicationContext, OperatorCall::class.java)
                startActivity(intent)
            }
            R.id.homeMenuPackAndGo ->
                if (Util.isOnline(this)) {
                    downloadOfflineData()
                } else {
                    // The retry action clicks this same view again, so the online check runs once
                    // more before any download starts.
                    Util.showNotOnlineDialog(this, Runnable {
                        findViewById<TextView>(R.id.homeMenuPackAndGo).performClick()
                    }, null)
                }
            R.id.homeMenuImprint -> {
                val intentImprint = Intent(this, Imprint::class.java)
                startActivity(intentImprint)
            }
        }

    }

    /**
     * Consumes a long press only on the debug test view; every other view returns false, so normal
     * long-click handling goes on.
     */
    override fun onLongClick(v: View): Boolean {

        if (v.id == R.id.homeMenuDebugTest) {
            return true
        }

        return false

    }

    /**
     * Hides the language that is already selected plus every language turned off in resources. For
     * example, with "de" selected and use_czech false, both German and Czech are hidden. Only the
     * language part of the stored value is compared, by prefix.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_language, menu)
        menu.setHeaderTitle(getString(R.string.dialog_select_language))
        val settedLocale = Locale(SettingsPreference.getSelectedLanguage())
        val useEnglish = resources.getBoolean(R.bool.use_english)
        val useGerman = resources.getBoolean(R.bool.use_german)
        val useCzech = resources.getBoolean(R.bool.use_czech)
        val useDanish = resources.getBoolean(R.bool.use_danish)
        val useDutch = resources.getBoolean(R.bool.use_dutch)
        val useSpanish = resources.getBoolean(R.bool.use_spanish)
        val useFrench = resources.getBoolean(R.bool.use_french)
        val useItalian = resources.getBoolean(R.bool.use_italian)
        val useHungarian = resources.getBoolean(R.bool.use_hungarian)
        val useSwedish = resources.getBoolean(R.bool.use_swedish)
        val useFinnish = resources.getBoolean(R.bool.use_finnish)
        val useHebrew = resources.getBoolean(R.bool.use_hebrew)

        val lang = settedLocale.language
        if (lang.startsWith("en") || !useEnglish) {
            val item = menu.findItem(R.id.language_en)
            // findItem returns null for ids missing from the inflated menu, so the safe call skips
            // those.
            item?.isVisible = false
        }

        if (lang.startsWith("de") || !useGerman) {
            val item = menu.findItem(R.id.language_ger)
            item?.isVisible = false
        }

        if (lang.startsWith("cs") || !useCzech) {
            val item = menu.findItem(R.id.language_cs)
            item?.isVisible = false
        }

        if (lang.startsWith("da") || !useDanish) {
            val item = menu.findItem(R.id.language_dan)
            item?.isVisible = false
        }

        if (lang.startsWith("nl") || !useDutch) {
            val item = menu.findItem(R.id.language_nl)
            item?.isVisible = false
        }

        if (lang.startsWith("es") || !useSpanish) {
            val item = menu.findItem(R.id.language_es)
            item?.isVisible = false
        }

        if (lang.startsWith("fr") || !useFrench) {
            val item = menu.findItem(R.id.language_fr)
            item?.isVisible = false
        }

        if (lang.startsWith("it") || !useItalian) {
            val item = menu.findItem(R.id.language_it)
            item?.isVisible = false
        }

        if (lang.startsWith("hu") || !useHungarian) {
            val item = menu.findItem(R.id.language_hu)
            item?.isVisible = false
        }

        if (lang.startsWith("sv") || !useSwedish) {
            val item = menu.findItem(R.id.language_sv)
            item?.isVisible = false
        }

        if (lang.startsWith("fi") || !useFinnish) {
            val item = menu.findItem(R.id.language_fi)
            item?.isVisible = false
        }

        if (lang.startsWith("iw") || !useHebrew) {
            val item = menu.findItem(R.id.language_iw)
            item?.isVisible = false
        }
    }

    /**
     * Maps each language item to a Locale and hands it to selectNewLanguage; unknown ids go to the
     * parent, which decides the return value.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {

        val newLocale: Locale

        when (item.itemId) {
            R.id.language_ger -> newLocale = Locale.GERMAN
            R.id.language_en -> newLocale = Locale.ENGLISH
            R.id.language_es -> newLocale = Locale("es", "")
            R.id.language_fr -> newLocale = Locale.FRENCH
            R.id.language_it -> newLocale = Locale.ITALIAN
            R.id.language_cs -> newLocale = Locale("cs", "")
            R.id.language_dan -> newLocale = Locale("da", "")
            R.id.language_nl -> newLocale = Locale("nl", "")
            R.id.language_hu -> newLocale = Locale("hu", "")
            R.id.language_sv -> newLocale = Locale("sv", "")
            R.id.language_fi -> newLocale = Locale("fi", "")
            R.id.language_iw -> newLocale = Locale("iw", "")
            else -> return super.onContextItemSelected(item)
        }
        selectNewLanguage(newLocale)
        return true

    }

    /**
     * INVISIBLE keeps the footer's layout space, unlike GONE.
     */
    override fun getVisibilityOfFooterForDefaultBranding(): Int
        = View.INVISIBLE

    /**
     * Suppressed while event data loads; doAfterAppStart calls this again after
     * doAfterEventCheckIn has cleared isLoadingEventData.
     */
    override fun checkFinishText() {
        if (!isLoadingEventData) {
            super.checkFinishText()
        }
    }

    /**
     * The branch order sets priority: launch QR, then login, then a missing event, then a stale
     * event or bad offline data, then startup work. For example, a logged-in user with a fresh
     * cached non-main event and forceEasyEvent false gets doAfterAppStart on the first resume and
     * nothing on later resumes. A main event (or forced easy event) before the first start goes to
     * EasyEventSelection or initEvent.
     */
    internal fun init() {

        val isEasyEventSelectionNeeded = PersonSettingsPreference.getInstance().isEasyEventSelection(this)
        val useMainEvent = resources.getBoolean(R.bool.forceEasyEvent)

        val basicQR = dorvarioQR?.basicQR

        if (!basicQR.isNullOrEmpty()) {
            // The event is read from the QR before login is checked; initEvent runs in the
            // callback once the event has been read.
            EventsUtil.readNewEvent(this, this.dorvarioQR, true) {
                initEvent()
            }
        } else if (!SettingsPreference.isLoggedIn()) {
            LoginUtil.startLoginActivity(this)
        } else if (EventPreference.getInstance().eventResponse == null) {
            // With no cached event, the easy selection screen replaces loading when the person
            // setting asks for it.
            if (isEasyEventSelectionNeeded) {
                startActivity(Intent(this, EasyEventSelection::class.java))
            } else {
                initEvent()
            }
        } else if (EventPreference.getInstance().isEventToRefresh(this)
            || !SettingsPreference.offlineDataDownloadCorrect(this)
        ) {
            initEvent()
        } else if (!(EventPreference.getInstance().eventResponse.isMainEvent || useMainEvent)
            || firstStartCheckDone
        ) {
            // Reaching this branch after the first start does nothing, so ordinary resumes leave
            // the running event as it is.
            if (!firstStartCheckDone) {
                doAfterAppStart()
            }
        } else if (isEasyEventSelectionNeeded) {
            startActivity(Intent(this, EasyEventSelection::class.java))
        } else {
            initEvent()
        }
    }

    private fun initEvent() {
        // Set before the request so that checkFinishText stays quiet until the whole check-in
        // finishes.
        isLoadingEventData = true
        val uc = UseCase.GET_EVENT

        val initEventRequestController = MainActivityInitEventRequestController(this, uc)
        initEventRequestController.executeSimpleRequest()
    }


    internal fun doAfterEventCheckIn() {
        // Each loader calls this when done, in any order, and only the call that finds all four
        // flags true goes on. Earlier calls return without effect.
        if (eventLoaded && brandingLoaded && spotsLoaded && offlineDataLoadedIfNeeded) {
            isLoadingEventData = false

            //reset variables
            this.eventLoaded = false
            this.brandingLoaded = false
            this.spotsLoaded = false
            this.offlineDataLoadedIfNeeded = false

            updateViewDueToEventSettings()
            doAfterAppStart(true)
        }
    }

    /**
     * After a fresh check-in (true) it restarts the event update loop and skips the waypoint
     * refresh. On a plain start (false) it runs UpdateEventController and refreshes and filters
     * all waypoints. Either way firstStartCheckDone is set at the end, which stops init from
     * repeating this work.
     */
    private fun doAfterAppStart(isAfterEventLoaded: Boolean = false) {
        updateLastAppStart()
        EventPreference.getInstance().setFinishTextDisplayed(this, false)
        // Resets the map's shared zoom level so the map opens at the default zoom after each
        // start.
        TGMap.currentZoomLevel = 0f
        RequestClient.startQueue()

        //start updating
        if (isAfterEventLoaded) {
            DorvarioTimerManager.restartEventUpdateLoop()
        } else {
            UpdateEventController(this).execute()
        }

        registerSocketMessageListener(this)

        // The socket login gets the stored token, the selected event and whether an event response
        // is cached.
        WebSocketMaster.getInstance().login(
            SettingsPreference.getToken(),
            SettingsPreference.getSelectedEvent(),
            EventPreference.getInstance().eventResponse != null
        )
        showChatNotification()
        showMissedOpcalls()
        startIBeaconLoop()
        updateDemoBrandVisibility()

        // Enables the GPS prompt before asking, so askForGps can show it on this start.
        setShouldAskForGps(true)
        askForGps()

        // A new welcome dialog is shown on every call of this method.
        val welcomeFragmentDialog = WelcomeFragmentDialog()
        welcomeFragmentDialog.show(supportFragmentManager)

        checkEventTimer()

        this.checkFinishText()

        if (!isAfterEventLoaded) {
            QuestListPreference.shouldUpdateNextTime = false
            QuestListPreference.updateAndFilterAllWaypoints()
        }

        firstStartCheckDone = true
    }

    /**
     * Each optional entry is shown when its resource flag or the hidden toggle is on, and when its
     * event and login conditions allow it. Because && binds tighter than ||, a condition like x ||
     * !show && !hidden hides the entry when x holds, or when both the flag and the toggle are off.
     * Event-dependent entries are left unchanged while no event response is cached.
     */
    private fun updateViewDueToEventSettings() {
        val loggedIn = SettingsPreference.isLoggedIn()
        val context = this
        val eventResponse: EventResponse? = EventPreference.getInstance().getEventResponse(this)

        val showProfileMenu = resources.getBoolean(R.bool.showProfileMenu)
        val showEventsMenu = resources.getBoolean(R.bool.showEventsMenu)
        val showLanguageMenu = resources.getBoolean(R.bool.showLanguageMenu)
        val showEmergencyMenu = resources.getBoolean(R.bool.showEmergencyMenu)
        val showOpCallMenu = resources.getBoolean(R.bool.showOpCallMenu)
        val showChatMenu = resources.getBoolean(R.bool.showChatMenu)
        val showPhotoMenu = resources.getBoolean(R.bool.showPhotoMenu)
        val showPackAndGoMenu = resources.getBoolean(R.bool.showPackAndGoMenu)
        val showImprintMenu = resources.getBoolean(R.bool.showImprintMenu)

        // The four main buttons take their labels from the event's custom texts through
        // EventPreference.
        buttonInfo.text = EventPreference.getInstance().getCustomInfo(
            context,
            eventResponse
        )
        buttonQuestList.text = EventPreference.getInstance().getCustomTasks(
            context,
            eventResponse
        )
        buttonMap.text = EventPreference.getInstance().getCustomMap(
            context,
            eventResponse
        )
        buttonScores.text = EventPreference.getInstance().getCustomHighScore(
            context,
            eventResponse
        )

        if (!showProfileMenu && !showHiddenElements) {
            homeMenuProfile.visibility = View.GONE
        } else {
            homeMenuProfile.visibility = View.VISIBLE
        }
        if (!showEventsMenu && !showHiddenElements) {
            homeMenuEvents.visibility = View.GONE
        } else {
            homeMenuEvents.visibility = View.VISIBLE
        }
        // The language entry stays hidden for a Google test account and when languages are
        // disabled, even while the hidden toggle is on.
        if (!resources.getBoolean(R.bool.use_language)
            || PersonPreference.getInstance().isGoogleTestAccount(context)
            || !showLanguageMenu && !showHiddenElements
        ) {
            homeMenuLanguage.visibility = View.GONE
        } else {
            homeMenuLanguage.visibility = View.VISIBLE
        }

        if (eventResponse != null) {
            // Emergency needs a non-blank evnotfallbild; for example, a blank value hides it even
            // while the hidden toggle is on.
            if (eventResponse.evnotfallbild.isNullOrBlank() || !showEmergencyMenu && !showHiddenElements) {
                homeMenuEmergency.visibility = View.GONE
            } else {
                homeMenuEmergency.visibility = View.VISIBLE
            }

            if (!loggedIn || !eventResponse.opCallsAllowed || !showOpCallMenu && !showHiddenElements) {
                homeMenuOpcall.visibility = View.GONE
            } else {
                homeMenuOpcall.visibility = View.VISIBLE
            }

            if (!loggedIn || !eventResponse.chatsAllowed || !showChatMenu && !showHiddenElements) {
                homeMenuChat.visibility = View.GONE
            } else {
                homeMenuChat.visibility = View.VISIBLE
            }

            if (!loggedIn || !eventResponse.isGalleryAllowed || !showPhotoMenu && !showHiddenElements) {
                homeMenuPhoto.visibility = View.GONE
            } else {
                homeMenuPhoto.visibility = View.VISIBLE
            }

            // Pack and Go is hidden when the event has no offline mode or downloads offline data
            // automatically, because a manual download is then not offered.
            if (!eventResponse.isOfflineModeAvailable || eventResponse.isDownloadingOfflineDataAutomatically
                || !showPackAndGoMenu && !showHiddenElements
            ) {
                homeMenuPackAndGo.visibility = View.GONE
            } else {
                homeMenuPackAndGo.visibility = View.VISIBLE
            }
        }

        if (!resources.getBoolean(R.bool.use_imprint) || !showImprintMenu && !showHiddenElements) {
            homeMenuImprint.visibility = View.GONE
        } else {
            homeMenuImprint.visibility = View.VISIBLE
        }
    }

    /**
     * Clears the private directory when the last offline download was not recorded as correct, or
     * when the event is neither branded nor offline-capable.
     */
    internal fun checkForCorrectZipFiles(eventResponse: EventResponse) {

        if (!SettingsPreference.offlineDataDownloadCorrect(this)
            || !eventResponse.isBranded && !eventResponse.isOfflineModeAvailable
        ) {
            SettingsPreference.clearPrivateDirectory()
        }
    }

    /**
     * Runs in sequence: file list, file downloads, setBranding, and only then the branding flag
     * and the check-in test.
     */
    internal fun downloadBrandingZip() {
        downloadZip(UseCase.GETBRANDINGFILES, "branding_zip") {
            setBranding {
                brandingLoaded = true
                doAfterEventCheckIn()
            }
        }
    }

    /**
     * Downloads only coin images that DrawableStorage does not already hold, with no settings key
     * and no finish callback, so check-in never waits on coins.
     */
    internal fun downloadSpotCoins() {
        val eventCoinsController = EventCoinsRequestController(this, { response ->
            if (response is EventCoinsResponse) {
                //now check if all images are loaded
                if (!DrawableStorage.areAllCustomCoinsLoaded(response)) {
                    // Coin images are downloaded only when at least one is missing; a non-coin
                    // response does nothing.
                    downloadFiles(UseCase.GET_CUSTOM_COINS, response.coinsList, "", null)
                }
            }
        }, true)

        try {
            eventCoinsController.execute()
        } catch (e: UseCaseControllerException) {
            Log.e(LOG_TAG, "", e)
        }
    }

    internal fun downloadSpots() {
        // The list is loaded only if it is empty.
        QuestListPreference.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty,
            object : IWaypointResponseCallback {
                override fun onWaypointListRetrieved() {
                    spotsLoaded = true
                    doAfterEventCheckIn()
                }

                // The flag is set on error as well, so a failed waypoint list never blocks the
                // rest of check-in.
                override fun errorRetrievingWaypointList(error: ErrorResponse) {
                    spotsLoaded = true
                    doAfterEventCheckIn()
                }
            })
    }

    internal fun downloadOfflineData() {
        if (Util.isOnline(this)) {
            // Player info and person data are refreshed only for a logged-in user, but the offline
            // zip downloads either way.
            if (SettingsPreference.isLoggedIn()) {
                downloadPlayerInfo()
                downloadPerson()
            }

            downloadOfflineDataZip()
        } else {
            // When offline, the retry action calls this same method, so the online check repeats.
            Util.showNotOnlineDialog(this, Runnable { downloadOfflineData() }, null)
        }
    }

    /**
     * Also runs from the Pack and Go button outside a check-in. Then doAfterEventCheckIn sees the
     * other flags false and returns without effect.
     */
    private fun downloadOfflineDataZip() {
        downloadZip(UseCase.GETOFFLINEFILES, "offline_data_zip") {
            offlineDataLoadedIfNeeded = true
            doAfterEventCheckIn()
        }
    }

    /**
     * Works in two steps: a request for the file list, sent with platform "android", then a
     * download of the listed files under settingsStoreKey. A null list response is logged and the
     * callback gets 0, so waiting code still goes on.
     */
    private fun downloadZip(usecase: UseCase, settingsStoreKey: String, callback: CallbackInt) {

        val eventFileListResponseCallback = CallbackResponse<EventFileListResponse> { eventFileListResponse ->
            if (eventFileListResponse != null) {
                val eventFilesList = eventFileListResponse.eventFiles
                downloadFiles(usecase, eventFilesList, settingsStoreKey, callback)
            } else {
                Log.e(LOG_TAG, "error downloading files")
                callback.call(0)
            }
        }

        val downloadZipRequestController =
            MainActivityZipRequestController(this, usecase, eventFileListResponseCallback)
        downloadZipRequestController.addParameter("platform", "android")
        downloadZipRequestController.executeSimpleRequest()
    }

    private fun downloadFiles(
        usecase: UseCase,
        eventFilesList: ArrayList<FileToDownload>,
        settingsStoreKey: String,
        finishedCallback: CallbackInt?
    ) {
        // The listener gets the store key and the optional finish callback.
        RequestClient.downloadFiles(
            usecase,
            eventFilesList,
            MainActivityFilesDownloadListener(finishedCallback, settingsStoreKey)
        )
    }

    private fun downloadPlayerInfo() {
        val uc = UseCase.TEAM_INFO

        // A null response is ignored. Inside run, this is the response and this@MainActivity is
        // the context passed to the preference.
        val playerInfoResponseCallback = CallbackResponse<PlayerInfoResponse> { playerInfoResponse ->
            playerInfoResponse?.run {
                PlayerInfoPreference.getInstance().savePlayerinfoResponse(this, this@MainActivity)
            }

        }
        val playerInfoRequestController = MainActivityPlayerInfoRequestController(
            this,
            uc,
            playerInfoResponseCallback
        )
        playerInfoRequestController.executeSimpleRequest()
    }

    private fun downloadPerson() {
        val uc = UseCase.GETUSER

        // As with player info, a null person response is skipped, and a non-null one is saved with
        // this activity as context.
        val personResponseCallback = CallbackResponse<PersonResponse> { personResponse ->
            personResponse?.run {
                PersonPreference.getInstance().savePersonResponse(this, this@MainActivity)
            }

        }
        val personRequestController =
            MainActivityPersonRequestController(this, uc, personResponseCallback)
        personRequestController.executeSimpleRequest()
    }

    private fun updateDemoBrandRotation() {
        if (demoBrand != null) {
            // Negative View rotation turns counter-clockwise, here by 15 degrees.
            demoBrand.rotation = -15f
        }
    }

    internal fun resetWaypointListColumnSorting(eventResponse: EventResponse?) {
        // Main-event column sorting applies only to a main event that does not load all waypoints;
        // every other case, including a null event, uses the general reset.
        if (eventResponse == null || !eventResponse.isMainEvent || eventResponse.shouldLoadAllWP) {
            QuestListPreference.resetSortingColumn()
        } else {
            QuestListPreference.resetSortingColumnForMainEvent()
        }
    }

    private fun hideLoginForGoogle() {
        if (PersonPreference.getInstance().isGoogleTestAccount(this)) {
            val loginButton = findViewById<ImageView>(R.id.headerLoginButton)
            loginButton?.visibility = View.GONE
        }
    }

    /**
     * Passing null detaches click and long-click listeners from every menu view. The hidden-area
     * touch listeners are set only for a non-null listener, and a null call leaves them in place.
     */
    private fun setOnClickListeners(clickListener: MainActivity?) {
        buttonInfo.setOnClickListener(clickListener)
        buttonMap.setOnClickListener(clickListener)
        buttonScores.setOnClickListener(clickListener)
        buttonQuestList.setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.headerLoginButton).setOnClickListener(clickListener)
        homeMenuEvents.setOnClickListener(clickListener)
        homeMenuProfile.setOnClickListener(clickListener)
        homeMenuPhoto.setOnClickListener(clickListener)
        homeMenuEmergency.setOnClickListener(clickListener)
        homeMenuPackAndGo.setOnClickListener(clickListener)
        homeMenuLanguage.setOnClickListener(clickListener)
        homeMenuImprint.setOnClickListener(clickListener)
        homeMenuOpcall.setOnClickListener(clickListener)
        homeMenuChat.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.homeMenuDebugTest).setOnLongClickListener(clickListener)
        if (clickListener != null) {
            // Each ACTION_DOWN restarts the 5000 ms timer, so the check runs 5 s after the later
            // press. For example, left down at 0 s and right down at 1 s means a check at 6 s,
            // which toggles only if both are still held. Other actions, such as moves, return
            // false.
            findViewById<View>(R.id.homeHiddenButtonLeft)
                .setOnTouchListener(View.OnTouchListener { v, event ->
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            leftHiddenPressed = true
                            callHiddenButtonDelay()
                            return@OnTouchListener true
                        }
                        MotionEvent.ACTION_UP -> {
                            leftHiddenPressed = false
                            return@OnTouchListener true
                        }
                    }
                    false
                })
            findViewById<View>(R.id.homeHiddenButtonRight)
                .setOnTouchListener(View.OnTouchListener { v, event ->
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            rightHiddenPressed = true
                            callHiddenButtonDelay()
                            return@OnTouchListener true
                        }
                        MotionEvent.ACTION_UP -> {
                            rightHiddenPressed = false
                            return@OnTouchListener true
                        }
                    }
                    false
                })
        }
    }

    private fun callHiddenButtonDelay() {
        // Removing earlier posts keeps at most one pending gesture check.
        hiddenHandler.removeCallbacksAndMessages(null)
        hiddenHandler.postDelayed({
            checkHiddenButtonTime()
        }, HIDDEN_BUTTON_PRESS_TIME.toLong())
    }

    private fun checkHiddenButtonTime() {
        // Both flags are cleared after toggling, so the menu changes once per held gesture, and
        // the user must press both areas again to flip it back.
        if (leftHiddenPressed && rightHiddenPressed) {
            leftHiddenPressed = false
            rightHiddenPressed = false
            Util.singleButtonVibration(this)
            showHiddenElements = !showHiddenElements
            updateViewDueToEventSettings()
        }
    }

    companion object {
        const val KEY_QR_CODE_AT_START = "KEY_QR_CODE_AT_START"
        const val KEY_EXIT_APP = "KEY_EXIT_APP"
        /**
         * Used as milliseconds by postDelayed.
         */
        private const val HIDDEN_BUTTON_PRESS_TIME = 5000

        internal val LOG_TAG = MainActivity::class.java.simpleName

        /**
         * Lives in the companion object, so it survives activity recreation. Only the KEY_EXIT_APP
         * path resets it, and doAfterAppStart sets it.
         */
        private var firstStartCheckDone = false


        internal var appWasStartingInOfflineMode = false
    }
}
