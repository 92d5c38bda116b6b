/*
 * Shows one waypoint of the game: looks it up in QuestListPreference by waypointId, derives
 * viewState from its status, and redraws the whole screen through updateTask. The main task button
 * moves the player along a path. In the description view it checks that the event is active and
 * the player is in range, then checks in by the waypoint's check-in type. After that updateView
 * switches to the task view, where a click listener chosen by quest type handles solving. QR and
 * AR scan results arrive in onActivityResult, are kept in fields, and are processed on resume by
 * checkQrAndArResult. Flags such as hasQR, isInRange and hasActiveEvent are computed first and
 * read afterwards by the button and menu updaters.
 */
package com.caltelin.tabgame

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.Location
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dorvario.client.RequestClient
import com.dorvario.client.download.FileToDownload
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.dorvario.ixtanix.UtilsIxtanix
import com.dorvario.ixtanix.enums.DorvarioQRType
import com.dorvario.ixtanix.models.DorvarioQR
import com.dorvario.webview.DorvarioWebView
import com.caltelin.tabgame.activities.BrandableNestedActivity
import com.caltelin.tabgame.dialogs.PasswordCheckInDialog
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.enums.QuestType
import com.caltelin.tabgame.enums.WaypointDetailsViewState
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.ibeacon.IBeaconManager
import com.caltelin.tabgame.listeners.BaseQuestClickListener
import com.caltelin.tabgame.listeners.QuestSolveARClickListener
import com.caltelin.tabgame.listeners.QuestSolveMultipleChoiceClickListener
import com.caltelin.tabgame.listeners.QuestSolvePhotoClickListener
import com.caltelin.tabgame.listeners.QuestSolveQRClickListener
import com.caltelin.tabgame.listeners.QuestSolveTextClickListener
import com.caltelin.tabgame.listeners.QuestSolveVideoClickListener
import com.caltelin.tabgame.listeners.QuestSolveVotingClickListener
import com.caltelin.tabgame.listeners.WaypointPassClickListener
import com.caltelin.tabgame.model.PasswordInformation
import com.caltelin.tabgame.model.QuestDB
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.system.DrawableStorage
import com.caltelin.tabgame.system.EventsUtil
import com.caltelin.tabgame.system.MapFunctions
import com.caltelin.tabgame.system.TTS
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.timer.FlexibleTimer
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckInController
import com.caltelin.tabgame.usecasecontroller.solvecontroller.SendArSolutionController
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.WaypointPassController
import com.caltelin.tabgame.views.QuestGalleryFragment
import com.caltelin.tabgame.views.SeekBarWithText

import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The seek bar's touch listener in initTimer swallows every touch without calling performClick,
 * which is what this lint check flags.
 */
@SuppressLint("ClickableViewAccessibility")
class Quest : BrandableNestedActivity<Serializable>(), OnClickListener, OnLongClickListener, IWaypointResponseCallback
{

	// Intent and bundle keys; PARAM_IN_WAYPOINT_ID is used both for the incoming extra and for the
	// saved instance state.
	companion object {
		private val LOG_TAG = Quest::class.java.simpleName
		/**
		 * Passed as the interval argument of the FlexibleTimer, next to the total run time; each
		 * onTick sets the seek bar to the remaining milliseconds.
		 */
		const val COUNT_DOWN_INTERVAL = 10L
		const val PARAM_IN_WAYPOINT_ID = "waypointId"
		/**
		 * Read only in onCreate; when true the previous/next arrows become INVISIBLE, so they
		 * still take up their layout space.
		 */
		const val PARAM_WAYPOINT_IS_HIDDEN = "PARAM_WAYPOINT_IS_HIDDEN"
		const val PARAM_VIEW_STATE = "PARAM_VIEW_STATE"
	}

	// Without an intent extra this stays 0. validateNewWaypointId does nothing while it is 0.
	// Every getWaypoint call looks this id up again.
	private var waypointId = 0
	// Stored in saved state. updateTask keeps ACTIVE_TASK only while the waypoint's status is
	// aktiv and otherwise derives the view state from the status.
	private var viewState = WaypointDetailsViewState.ACTIVE_DESCRIPTION
	// Refreshed by updateToDistance and taskButtonClicked, and read by updateButtons to pick the
	// button label and colour.
	private var hasActiveEvent = false
	// Set in updateToDistance; it is true for every check-in type other than GPS, whatever the
	// real distance is.
	private var isInRange = false
	private var checkInType = CheckInType.withGPS
	// True while the waypoint has no check-in time stamp (<= 0). When it is false, checkInWaypoint
	// skips the controller and just opens the task view.
	private var shouldCheckIn = true
	// Copied from the waypoint in updateTask. The QR, AR and password check-in types use it as
	// "gate already passed" and then call checkInWaypoint directly.
	private var isQrCheckInDone = false

	// Filled by onActivityResult, then processed and reset to empty by checkQrAndArResult during
	// onResume; an empty value means there is nothing to handle.
	private var resultQR: String = ""
	private var resultAR: String = ""
	// Button labels taken from the event response once in onCreate and used by updateButtons.
	private var customTaskCheckIn: String = ""
	private var customTaskSolve: String = ""
	private var customTaskAAC: String = ""
	private var customTaskPass: String = ""

	// Computed in updateTask and read by updateMenuButtons to decide which context buttons appear
	// in the expanded menu.
	private var hasPW = false
	private var hasQR = false
	private var hasAR = false
	// True for waypoints whose questId is 0. Such waypoints are passed, not solved, and
	// onBackPressed does not intercept them.
	private var isInfoSpot = false
	// Toggles the context menu; updateMenuButtons applies it, and updateTask resets it to false.
	private var menuButtonClicked = false
	private var showHeader = true
	private var showContextQRButton = true
	private var showContextARButton = true
	private var showContextPWButton = true
	private var hideDistance = false
	// Built by getCheckedInClickListener only when updateTask keeps the task view; it handles
	// solve clicks and timeIsUp.
	private var checkedInClickListener: BaseQuestClickListener? = null
	private var cdTimer: FlexibleTimer? = null
	private var mediaPlayer: MediaPlayer? = null
	private var myTTS: TTS? = null
	// Guards updateTimer from starting a second countdown; cancelTimer clears it.
	private val timerIsRunning = AtomicBoolean(false)
	// True when the current view state has no audio file; checkTextToSpeak then uses speech
	// synthesis instead of mediaPlayer.
	private var useTTS = true
	// Set by onBackPressed so the next fillWebViewWithText leaves the web view's fullscreen-once
	// flag alone; it is consumed once.
	private var dontSetShouldPlayFullscreenOnce = false

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.quest)

		// The event response may be null; the header then stays shown by default.
		val eventResponse: EventResponse? = EventPreference.getInstance().eventResponse
		customTaskCheckIn = EventPreference.getInstance().getCustomTaskCheckIn(this, eventResponse)
		customTaskSolve = EventPreference.getInstance().getCustomTaskSolve(this, eventResponse)
		customTaskAAC = EventPreference.getInstance().getCustomTaskAAC(this, eventResponse)
		customTaskPass = EventPreference.getInstance().getCustomTaskPass(this, eventResponse)
		showHeader = eventResponse?.showQuestDetailHeader ?: true
		showContextQRButton = resources.getBoolean(R.bool.showContextQRButton)
		showContextARButton = resources.getBoolean(R.bool.showContextARButton)
		showContextPWButton = resources.getBoolean(R.bool.showContextPWButton)

		// Without extras waypointId stays 0 and the arrows keep their visibility.
		val bundle = intent.extras
		if (bundle != null)
		{
			waypointId = bundle.getInt(PARAM_IN_WAYPOINT_ID)

			if (bundle.getBoolean(PARAM_WAYPOINT_IS_HIDDEN, false))
			{
				findViewById<ImageView>(R.id.questPreviousTask).visibility = View.INVISIBLE
				findViewById<ImageView>(R.id.questNextTask).visibility = View.INVISIBLE
			}
		}
		Log.i(LOG_TAG, "onCreate with waypointId: $waypointId")

		// Registers this activity for waypoint-list results; onWaypointListRetrieved and
		// errorRetrievingWaypointList both redraw through updateTask.
		setWaypointListResponseClb(this)
		hideDistance = EventPreference.getInstance().isGPSDisabled
		findViewById<TextView>(R.id.questPointsTitle).text = EventPreference.getInstance().getPointsName(this)

		// The web view and seek bar are set up before initQuest, whose callbacks run updateTask,
		// and updateTask fills both.
		initWebView()
		initTimer()
		initQuest()
	}

	override fun onResume()
	{
		super.onResume()
		// Registers again on every resume and applies the header setting read in onCreate.
		setWaypointListResponseClb(this)
		if (showHeader)
		{
			findViewById<RelativeLayout>(R.id.questTop).visibility = View.VISIBLE
		}
		else
		{
			findViewById<RelativeLayout>(R.id.questTop).visibility = View.GONE
		}
		// Click handlers are attached only while resumed; onPause passes null, so clicks during
		// pause do nothing.
		setListeners(this)
		// Restarts the countdown that onPause cancelled. The elapsed time is server time minus
		// check-in time, so time spent paused still counts.
		updateTimer()
		// onActivityResult runs before onResume, so scan results stored there are handled here.
		checkQrAndArResult()
	}

	override fun onPause()
	{
		super.onPause()
		setListeners(null)
		// cancelTimer also hides the seek bar and clears timerIsRunning, so the updateTimer call
		// in onResume can start a fresh countdown.
		cancelTimer()
		mediaPlayer?.pause()
	}

	override fun onDestroy()
	{
		super.onDestroy()
		// Releases the speech engine and the audio player; the player reference is nulled so later
		// ?. calls skip it.
		myTTS?.shutdown()
		mediaPlayer?.stop()
		mediaPlayer?.release()
		mediaPlayer = null
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, intent)

		// Both scan results are overwritten on every activity result and are only acted on later,
		// in checkQrAndArResult.
		resultQR = EventsUtil.handleActivityResult(requestCode, resultCode, intent)
		Log.d(LOG_TAG, "--resultQR: $resultQR")
		resultAR = UtilsIxtanix.handleARResult(requestCode, resultCode, intent)
		Log.d(LOG_TAG, "--resultAR: $resultAR")

		// Handles the result of the engine-installed check started in initTTS; if an engine is
		// present, startup is retried and it then speaks.
		myTTS?.let { tts ->
			if (tts.onCheckIfTtsEngineIsInstalled(this, requestCode, resultCode, intent))
			{
				startUpTTS()
			}
		}
	}

	override fun onSaveInstanceState(outState: Bundle)
	{
		super.onSaveInstanceState(outState)
		outState.putInt(PARAM_IN_WAYPOINT_ID, waypointId)
		outState.putSerializable(PARAM_VIEW_STATE, viewState)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle)
	{
		super.onRestoreInstanceState(savedInstanceState)
		waypointId = savedInstanceState.getInt(PARAM_IN_WAYPOINT_ID)
		// Restored after onCreate has already started loading. A restored ACTIVE_TASK survives
		// updateTask only if the waypoint is still aktiv.
		viewState = savedInstanceState.getSerializable(PARAM_VIEW_STATE) as WaypointDetailsViewState
	}

	override fun getActivityTitle(): String
	{
		return getString(R.string.activity_title_quest)
	}

	// ---- event methods ----

	override fun onClick(v: View)
	{
		// Every click gives haptic feedback before it is dispatched.
		Util.singleButtonVibration(v.context)

		when (v.id)
		{
			// Icon and map button both toggle the menu flag and open the map for this waypoint.
			R.id.questIcon, R.id.questMapButton ->
			{
				menuButtonClicked = !menuButtonClicked
				goToMap()
			}
			R.id.questMoreButton -> menuButtonClicked = !menuButtonClicked
			R.id.questTaskButton  -> taskButtonClicked()
			R.id.questQrButton ->
			{
				menuButtonClicked = !menuButtonClicked

				// The scanner starts only while the event is active; otherwise an alert is shown.
				// The result comes back through onActivityResult.
				if (isEventActiveAndShowDialog())
				{
					UtilsIxtanix.startQRScanner(this)
				}
			}
			R.id.questPwButton ->
			{
				menuButtonClicked = !menuButtonClicked
				showPasswordDialog(true, false)
			}
			R.id.questArButton ->
			{
				menuButtonClicked = !menuButtonClicked
				goToARView()
			}
			R.id.questTtsButton -> checkTextToSpeak()
			R.id.questPreviousTask ->
			{
				stopTextToSpeech()
				// Moving to a neighbouring waypoint always starts in its description view;
				// updateTask then maps the view state from that waypoint's status.
				viewState = WaypointDetailsViewState.ACTIVE_DESCRIPTION
				waypointId = QuestListPreference.getPreviousWaypointId(waypointId)
				updateTask()
			}
			R.id.questNextTask    ->
			{
				stopTextToSpeech()
				viewState = WaypointDetailsViewState.ACTIVE_DESCRIPTION
				waypointId = QuestListPreference.getNextWaypointId(waypointId)
				updateTask()
			}
		}
		// Runs after every click, so a menu toggle or the reset done by updateTask becomes
		// visible.
		updateMenuButtons()
	}

	override fun onLongClick(v: View): Boolean
	{
		Util.singleButtonVibration(v.context)

		if (v.id == R.id.questTtsButton)
		{
			stopTextToSpeech()
		}
		// Returning true consumes the long press, so the TTS button's click handler does not also
		// run.
		return true
	}

	override fun onBackPressed()
	{
		// In the task view of a real quest, back returns to the description view instead of
		// closing the screen.
		if (viewState === WaypointDetailsViewState.ACTIVE_TASK && !isInfoSpot)
		{
			Util.singleButtonVibration(this)
			viewState = WaypointDetailsViewState.ACTIVE_DESCRIPTION
			// Stops the redraw from resetting the web view's fullscreen-once video flag.
			dontSetShouldPlayFullscreenOnce = true

			updateTask()
		}
		else
		{
			super.onBackPressed()
		}
	}

	// ---- callback methods ----

	override fun onWaypointListRetrieved()
	{
		updateTask()
	}

	override fun errorRetrievingWaypointList(errorResponse: ErrorResponse?)
	{
		updateTask()
	}

	override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder)
	{
		super.onServiceConnected(componentName, iBinder)
		updateToDistance()
	}

	override fun onEventTimerFinish()
	{
		// Posted to the UI thread because updateTask touches views.
		runOnUiThread { updateTask() }
	}

	override fun onUpdateDistance(location: Location?)
	{
		super.onUpdateDistance(location)
		updateToDistance()
	}

	override fun onGroupActionCountDown()
	{
		super.onGroupActionCountDown()
		val waypointDB: WaypointDB? = QuestListPreference.getWaypoint(waypointId)

		// Stays open when the waypoint exists, is in game, and one of these holds: its status is
		// neither aktiv nor inaktiv, its group has no target, or that target is active. Otherwise
		// the screen closes.
		if (waypointDB != null && waypointDB.isInGame
			&& ((waypointDB.status !== WaypointStatus.aktiv && waypointDB.status !== WaypointStatus.inaktiv)
					|| waypointDB.groupDB.target == null || waypointDB.groupDB.target!!.isActive))
		{
			// no change
		}
		else
		{
			// Calls the base back handling directly, so the task-to-description step in
			// onBackPressed is bypassed and the activity closes.
			runOnUiThread { super.onBackPressed() }
		}
	}

	override fun scanIntervalStopped()
	{
		// A null location makes the distance UI refresh from the waypoint's existing data.
		onUpdateDistance(null)
	}

	override fun combatSpotHasBeenSolvedBySomeone()
	{
		// Reacts only when the shown waypoint is no longer in the list; confirming the alert
		// finishes the screen.
		if (getWaypoint() == null)
		{
			Util.showAlertOkay(this@Quest, getString(R.string.error_code_combat_spot_already_solved),
							   getString(R.string.error_code_combat_spot_already_solved_title), { finish() }, false)
		}
	}

	// ---- inner methods ----

	private fun validateNewWaypointId(newWaypointId: Int)
	{
		// Returns early while the current waypointId is 0.
		if (waypointId == 0)
		{
			return
		}
		val waypointDB: WaypointDB? = QuestListPreference.getWaypoint(newWaypointId)

		if (waypointDB != null)
		{
			// Marks the gate as passed for the scanned or entered waypoint and persists it, so
			// that waypoint's task button later checks in directly.
			waypointDB.isQrCheckInDone = true
			QuestListPreference.updateWaypoint(waypointDB)

			// Hidden waypoints are not opened here. An aktiv one is auto-checked-in, a geloest one
			// shows its info dialog, and any other status does nothing.
			if (waypointDB.isHidden)
			{
				if (waypointDB.status === WaypointStatus.aktiv)
				{
					val controller = AutoCheckInController(this, newWaypointId)
					controller.setWaypointListClb(this)
					controller.execute()
				}
				else if (waypointDB.status === WaypointStatus.geloest)
				{
					Util.showWaypointInfoDialog(waypointDB.waypointId)
				}
			}
			else
			{
				// A visible waypoint replaces the shown one. viewState is not reset here;
				// updateTask maps it from the new waypoint's status.
				waypointId = newWaypointId
				updateTask(waypointDB)
			}
		}
	}

	// The default argument is evaluated at call time, so it uses the current waypointId. When the
	// waypoint is null the flags keep their previous values, and each updater handles null.
	private fun updateTask(waypointDB: WaypointDB? = getWaypoint())
	{
		Log.i(LOG_TAG, "updateTask with waypointId: $waypointId")
		// Speech, audio and the countdown of the previous content stop before anything is redrawn,
		// and the menu collapses.
		stopTextToSpeech()
		cancelTimer()
		menuButtonClicked = false

		waypointDB?.let { waypoint ->
			this.isInfoSpot = waypoint.questId == 0L
			this.checkInType = waypoint.checkInType
			// For example, checkInTimeStamp 0 gives shouldCheckIn true, while a positive stamp
			// means the waypoint is already checked in.
			this.shouldCheckIn = waypoint.checkInTimeStamp <= 0
			this.isQrCheckInDone = waypoint.isQrCheckInDone
			// aktiv keeps the task view only if it was already showing, and only in that branch is
			// a new solve listener built.
			viewState = when (waypoint.status)
			{
				WaypointStatus.geloest ->
				{
					WaypointDetailsViewState.SOLVED
				}
				WaypointStatus.versemmelt ->
				{
					WaypointDetailsViewState.FOZZLED
				}
				WaypointStatus.aktiv ->
				{
					if (viewState === WaypointDetailsViewState.ACTIVE_TASK)
					{
						checkedInClickListener = getCheckedInClickListener(waypoint)
						WaypointDetailsViewState.ACTIVE_TASK
					}
					else
					{
						WaypointDetailsViewState.ACTIVE_DESCRIPTION
					}
				}
				WaypointStatus.inaktiv -> WaypointDetailsViewState.INACTIVE
			}

			// With global QR availability and the context button enabled, QR shows in every view.
			// Otherwise it shows only for qr quests in task, solved or failed views.
			hasQR = if (QuestListPreference.getHavingQr(this) && showContextQRButton)
			{
				true
			}
			else
			{
				getQuest()?.lsgType === QuestType.qr && viewStateIsFailedOrSolvedOrToBeSolved()
			}

			// Same rule as QR, except an AR check-in waypoint also enables the button when the
			// context AR button is disabled.
			hasAR = if (QuestListPreference.getHavingAr(this) && (showContextARButton
														|| checkInType === CheckInType.withAR))
			{
				true
			}
			else
			{
				getQuest()?.lsgType === QuestType.ar && viewStateIsFailedOrSolvedOrToBeSolved()
			}

			hasPW = QuestListPreference.getHavingPw(this) && showContextPWButton
		}
		// Order matters: updateToDistance refreshes hasActiveEvent and isInRange before
		// updateButtons reads them, and the flags above are set before updateMenuButtons.
		updateHeader(waypointDB)
		updateIcon(waypointDB)
		updateTimer(waypointDB)
		updateWebViewText(waypointDB)
		updateTTS(waypointDB)
		updateGallery(waypointDB)
		updateMenuButtons()
		updateToDistance(waypointDB)
		updateButtons(waypointDB)
	}

	private fun updateHeader(waypointDB: WaypointDB? = getWaypoint())
	{
		waypointDB?.let { waypoint ->
			setActivityTitle()
			findViewById<TextView>(R.id.questPoints).text = waypoint.points.toString()

			setWaypointTime(waypoint)
			setWaypointTitle(waypoint)
		}
	}

	private fun updateIcon(waypointDB: WaypointDB? = getWaypoint())
	{
		// A bundled drawable is used when the lookup returns an id above -1; otherwise the image
		// is loaded from the private coins folder.
		val imageName: String = DrawableStorage.getWaypointImageKey(waypointDB)
		val drawableId: Int = DrawableStorage.getWaypointDrawableId(imageName)

		if (drawableId > -1)
		{
			findViewById<ImageView>(R.id.questIcon).setImageDrawable(ContextCompat.getDrawable(TabtourApp.appContext, drawableId))
		}
		else
		{
			// try to load from private storage
			val pathTo: String = UtilStorage.getPrivateDir() + Constants.PATH_COINS + imageName + ".png"
			// The ImageData built from the file supplies the width and height passed to the
			// loader; the fallback drawable serves as placeholder.
			val mediaData: ImageData = ImageData(File(pathTo))

			val imageToLoadSettings: ImageToLoadSettings = ImageToLoadSettings(TabtourApp.currentActivity, Glide.with(TabtourApp.currentActivity))
			imageToLoadSettings.imageView = findViewById<ImageView>(R.id.questIcon)
			imageToLoadSettings.placeHolderRes = DrawableStorage.getWaypointFallbackDrawableId(waypointDB)
			imageToLoadSettings.height = mediaData.height
			imageToLoadSettings.width = mediaData.width

			// load the image
			UtilGlide.loadImage(mediaData, imageToLoadSettings)
		}
	}

	private fun updateMenuButtons()
	{
		if (menuButtonClicked)
		{
			// When the menu is open, the three context buttons are first reset to GONE and then
			// enabled by flag, so visibility from a previous waypoint does not linger.
			findViewById<LinearLayout>(R.id.questMenuButtons).visibility = View.VISIBLE
			findViewById<ImageButton>(R.id.questTtsButton).visibility = View.VISIBLE
			findViewById<ImageButton>(R.id.questQrButton).visibility = View.GONE
			findViewById<ImageButton>(R.id.questArButton).visibility = View.GONE
			findViewById<ImageButton>(R.id.questPwButton).visibility = View.GONE

			if (hasQR)
			{
				findViewById<ImageButton>(R.id.questQrButton).visibility = View.VISIBLE
			}

			if (hasAR)
			{
				findViewById<ImageButton>(R.id.questArButton).visibility = View.VISIBLE
			}

			if (hasPW)
			{
				findViewById<ImageButton>(R.id.questPwButton).visibility = View.VISIBLE
			}
		}
		else
		{
			findViewById<LinearLayout>(R.id.questMenuButtons).visibility = View.GONE
		}
	}

	private fun updateTimer(waypointDB: WaypointDB? = getWaypoint())
	{
		// A countdown exists only in the task view with a positive answerTimeLimit; in every other
		// case the seek bar is hidden.
		if (waypointDB != null && viewState === WaypointDetailsViewState.ACTIVE_TASK && waypointDB.answerTimeLimit > 0)
		{
			if (waypointDB.answerTimeLimit > 0 && !timerIsRunning.get())
			{
				// The limit is in seconds, plus 300 ms. Example: 60 gives 60 * 1000 + 300 = 60300
				// ms.
				val timeLimit: Long = (waypointDB.answerTimeLimit * 1000 + 300).toLong()
				val timeServer: Long = EventPreference.getInstance().getCurrentServerTimeStamp(this)
				var timeCheckin: Long = waypointDB.checkInTimeStamp

				// With no check-in time yet, the server time becomes the check-in time and is
				// stored, so the countdown starts now.
				if (timeCheckin <= 0)
				{
					timeCheckin = timeServer
					waypointDB.setQuestCheckinTime(timeCheckin)
				}
				val timePassed: Long = timeServer - timeCheckin

				// When the time is already used up, the solve listener is told only while the
				// status is still aktiv, and no timer starts.
				if (timePassed >= timeLimit)
				{
					if (waypointDB.status === WaypointStatus.aktiv)
					{
						checkedInClickListener?.timeIsUp()
					}
					findViewById<RelativeLayout>(R.id.questSeekBarView).visibility = View.GONE
				}
				else
				{
					// Example: limit 60300 and check-in 20000 ms ago. The seek bar max becomes
					// 60300 and the timer starts with 20000 ms already passed, leaving about
					// 40300.
					setUpSeekBar(timeLimit)
					setUpCountdownTimer(timeLimit)
					cdTimer?.startWithPassedTime(timePassed)
					timerIsRunning.set(true)

					findViewById<RelativeLayout>(R.id.questSeekBarView).visibility = View.VISIBLE
				}
			}
		}
		else
		{
			findViewById<RelativeLayout>(R.id.questSeekBarView).visibility = View.GONE
		}
	}

	private fun updateTTS(waypointDB: WaypointDB? = getWaypoint())
	{
		// Uses the first audio file for the state: the description sound for description or
		// inactive views, the task sound otherwise. Info spots use the waypoint's own description
		// sound.
		var audioFileName = ""

		waypointDB?.let { waypoint ->
			val questDB: QuestDB? = waypoint.quest

			if (questDB != null)
			{
				audioFileName = when (viewState)
				{
					WaypointDetailsViewState.ACTIVE_DESCRIPTION, WaypointDetailsViewState.INACTIVE -> questDB.descriptionSound.firstOrNull() ?: ""
					WaypointDetailsViewState.ACTIVE_TASK, WaypointDetailsViewState.SOLVED, WaypointDetailsViewState.FOZZLED -> questDB.taskSound.firstOrNull() ?: ""
				}
			}
			else
			{
				audioFileName = waypoint.descriptionSound.firstOrNull() ?: ""
			}
		}

		// No file means the TTS button falls back to speech synthesis.
		if (audioFileName.isEmpty())
		{
			useTTS = true
		}
		else
		{
			useTTS = false

			// ImageData serves here only as a holder for the sound file's folder, name and base
			// URL.
			val mediaData: ImageData = ImageData()
			mediaData.filePath = UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL
			mediaData.fileName = audioFileName
			mediaData.fileUrl = QuestListPreference.getBaseUrl(this)

			// A file already on disk is played at once; otherwise it is downloaded first.
			if (mediaData.file.exists())
			{
				initPlayer(mediaData)
			}
			else
			{
				// file is not available -> download
				downloadSoundMedia(mediaData)
			}
		}
	}

	private fun downloadSoundMedia(mediaData: ImageData)
	{
		val fileToLoad = FileToDownload(mediaData.fileName, mediaData.filePath, 1, mediaData.fileUrl)

		RequestClient.downloadFile(UseCase.GET_VIDEO_FILE, fileToLoad, object : SimpleDownloadListener()
		{
			// All three outcomes call initPlayer. If the file is still missing, MediaPlayer.create
			// returns null and later ?. calls do nothing.
			override fun onDownloadFinished(countDownloaded: Int)
			{
				initPlayer(mediaData)
			}

			override fun onDownloadFinishedWithException(exception: Exception)
			{
				initPlayer(mediaData)
			}

			override fun onDownloadCancelled()
			{
				initPlayer(mediaData)
			}
		}, false)
	}

	private fun initPlayer(mediaData: ImageData)
	{
		// The previous player is released before it is replaced, so at most one player is held.
		mediaPlayer?.release()
		mediaPlayer = MediaPlayer.create(this, Uri.fromFile(mediaData.file))

		// Autoplay happens only in the active views, and it checks viewState at call time, which
		// may be after a download has finished.
		if (viewState === WaypointDetailsViewState.ACTIVE_DESCRIPTION || viewState === WaypointDetailsViewState.ACTIVE_TASK)
		{
			mediaPlayer?.start()
		}
	}

	private fun updateWebViewText(waypointDB: WaypointDB? = getWaypoint())
	{
		waypointDB?.let { waypoint ->
			val questDB: QuestDB? = waypoint.quest

			if (questDB != null)
			{
				when (viewState)
				{
					// Solved and failed views show description and task joined by two line breaks;
					// info spots show the waypoint text. A null waypoint leaves the web view
					// unchanged.
					WaypointDetailsViewState.FOZZLED, WaypointDetailsViewState.SOLVED -> fillWebViewWithText(questDB.description + " <br><br>" + questDB.task)
					WaypointDetailsViewState.ACTIVE_DESCRIPTION, WaypointDetailsViewState.INACTIVE ->  fillWebViewWithText(questDB.description)
					WaypointDetailsViewState.ACTIVE_TASK ->  fillWebViewWithText(questDB.task)
				}
			}
			else
			{
				fillWebViewWithText(waypoint.text)
			}
		}
	}

	private fun updateGallery(waypointDB: WaypointDB? = getWaypoint())
	{
		// The gallery container is hidden here and is not made visible again by this method; the
		// tagged fragment is told whether the task view is showing.
		findViewById<LinearLayout>(R.id.questGalleryView).visibility = View.GONE

		val fragment: Fragment? = supportFragmentManager.findFragmentByTag("QUEST_GALLERY_FRAGMENT")

		if (fragment is QuestGalleryFragment && waypointDB != null)
		{
			fragment.updateGallery(waypointDB.waypointId, viewState === WaypointDetailsViewState.ACTIVE_TASK, waypointDB)
		}
	}

	private fun updateToDistance(waypointDB: WaypointDB? = getWaypoint())
	{
		// Refreshes whether the event is active; the returned flag decides the button colouring
		// below and in updateButtons.
		hasActiveEvent = EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(this)

		waypointDB?.let { waypoint ->
			waypoint.updateDistance(currentLocation)
			// Only GPS check-in is limited by distance; every other check-in type listed here
			// counts as in range.
			isInRange = (MapFunctions.isInRangeForCheckin(waypoint) || waypoint.checkInType === CheckInType.withoutGPS || waypoint.checkInType === CheckInType.withQR
					|| waypoint.checkInType === CheckInType.withIBeacon || waypoint.checkInType === CheckInType.withAR || waypoint.checkInType === CheckInType.withPassword)

			// With distance hidden, only beacon check-in on API 18+ with a beacon distance of 0 or
			// more shows a distance. This uses the checkInType field set by updateTask.
			if (hideDistance)
			{
				if (checkInType === CheckInType.withIBeacon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					val iBeaconManager: IBeaconManager = IBeaconManager.getInstance(TabtourApp.currentActivity)

					if (iBeaconManager.getDistanceToBluLoc(waypoint) >= 0.0)
					{
						findViewById<TextView>(R.id.questDistance).text = waypoint.getDistanceFromHereAsGermanString()
						findViewById<LinearLayout>(R.id.questDistanceView).visibility = View.VISIBLE
					}
					else
					{
						findViewById<LinearLayout>(R.id.questDistanceView).visibility = View.INVISIBLE
					}
				}
				else
				{
					findViewById<LinearLayout>(R.id.questDistanceView).visibility = View.INVISIBLE
				}
			}
			else
			{
				// Without hiding, the distance is always shown, green when in range and red
				// otherwise.
				findViewById<TextView>(R.id.questDistance).text = waypoint.getDistanceFromHereAsGermanString()

				if (isInRange)
				{
					findViewById<TextView>(R.id.questDistance).setTextColor(ContextCompat.getColor(this, R.color.green))
				}
				else
				{
					findViewById<TextView>(R.id.questDistance).setTextColor(ContextCompat.getColor(this, R.color.red))
				}
				findViewById<LinearLayout>(R.id.questDistanceView).visibility = View.VISIBLE
			}

			// The task button is recoloured on each location update, so range changes show without
			// a full updateTask.
			if (viewState === WaypointDetailsViewState.ACTIVE_DESCRIPTION && hasActiveEvent)
			{
				if (isInRange)
				{
					findViewById<Button>(R.id.questTaskButton).background = ContextCompat.getDrawable(this, R.drawable.tg_btn_green)
				}
				else
				{
					findViewById<Button>(R.id.questTaskButton).background = ContextCompat.getDrawable(this, R.drawable.tg_btn_red)
				}
			}
		}
	}

	private fun updateButtons(waypointDB: WaypointDB? = getWaypoint())
	{
		waypointDB?.let { waypoint ->
			val questDB: QuestDB? = waypoint.quest

			// Defaults are the "event not active" text on grey; the active states override them
			// only while the event is active.
			var buttonText: String = getString(R.string.quest_event_not_active)
			var buttonColor: Drawable? = ContextCompat.getDrawable(this, R.drawable.tg_btn_grey)

			when (viewState)
			{
				WaypointDetailsViewState.ACTIVE_DESCRIPTION ->
				{
					if (hasActiveEvent)
					{
						buttonText = if (isInfoSpot)
						{
							customTaskPass
						}
						else
						{
							if (questDB?.lsgType === QuestType.voting)
							{
								getString(R.string.quest_aktiv_voting)
							}
							else
							{
								customTaskCheckIn
							}
						}

						// In the description view the colour tells whether check-in is possible:
						// green in range, red out of range.
						if (isInRange)
						{
							buttonColor = ContextCompat.getDrawable(this, R.drawable.tg_btn_green)
						}
						else
						{
							buttonColor = ContextCompat.getDrawable(this, R.drawable.tg_btn_red)
						}
					}
				}
				WaypointDetailsViewState.ACTIVE_TASK ->
				{
					if (hasActiveEvent)
					{
						buttonText = if (isInfoSpot)
						{
							customTaskPass
						}
						else
						{
							if (questDB?.lsgType === QuestType.voting)
							{
								getString(R.string.quest_solve_voting)
							}
							else
							{
								customTaskSolve
							}
						}
						// The task view is green no matter the range, since check-in has already
						// happened.
						buttonColor = ContextCompat.getDrawable(this, R.drawable.tg_btn_green)
					}
				}
				WaypointDetailsViewState.SOLVED ->
				{
					buttonText = getString(R.string.quest_solved)

					if (questDB != null)
					{
						// For solved quests, a non-empty after-answer text switches the label to
						// the custom AAC label; voting quests get their own texts instead.
						if (questDB.afterAnswerRight.isNotEmpty())
						{
							buttonText = customTaskAAC

							if (questDB.lsgType === QuestType.voting)
							{
								buttonText = getString(R.string.quest_after_answer_voting)
							}
						}
						else if (questDB.lsgType === QuestType.voting)
						{
							buttonText = getString(R.string.quest_solved_voting)
						}
					}
					else
					{
						// For info spots the label depends only on whether an after-answer text
						// exists.
						if (waypoint.afterAnswer.isEmpty())
						{
							buttonText = getString(R.string.quest_passed)
						}
						else
						{
							buttonText = getString(R.string.quest_after_answer_voting)
						}
					}
				}
				WaypointDetailsViewState.FOZZLED ->
				{
					buttonText = getString(R.string.quest_failed)
					questDB?.let { quest ->
						if (quest.afterAnswerWrong.isNotEmpty())
						{
							buttonText = customTaskAAC
						}
					}
				}
				WaypointDetailsViewState.INACTIVE ->
				{
					buttonText = getString(R.string.quest_inactive)
				}
			}

			findViewById<Button>(R.id.questTaskButton).text = buttonText
			findViewById<Button>(R.id.questTaskButton).background = buttonColor
		}
	}

	fun updateView(waypointId: Int, isToCheckIn: Boolean)
	{
		// Reacts only to the shown waypoint. isToCheckIn switches to the task view before the
		// redraw.
		if (waypointId == this.waypointId)
		{
			if (isToCheckIn)
			{
				viewState = WaypointDetailsViewState.ACTIVE_TASK
			}
			stopTextToSpeech()
			updateTask()
		}
	}

	fun updateViewAfterSolving(waypointId: Int)
	{
		// Speech stops for any waypoint id, but only the shown waypoint is redrawn.
		stopTextToSpeech()

		if (waypointId == this.waypointId)
		{
			updateTask()
		}
	}

	private fun initQuest()
	{
		// Loads the list only if it is empty; both result callbacks redraw from whatever is
		// cached.
		QuestListPreference.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty, this)
	}

	private fun initWebView()
	{
		// Colour 0 makes the web view background transparent so the branded background shows
		// through.
		findViewById<DorvarioWebView>(R.id.questWebView).setBackgroundColor(0)
		findViewById<DorvarioWebView>(R.id.questWebView).setTextColor(getString(R.string.app_webview_text_color))
		findViewById<DorvarioWebView>(R.id.questWebView).setUseRTL(SettingsPreference.isRTLLanguage(this))
		// Tells the web view which ScrollView it sits in.
		findViewById<DorvarioWebView>(R.id.questWebView).setParentView(findViewById<ScrollView>(R.id.questScrollView))
		findViewById<DorvarioWebView>(R.id.questWebView).setListener(object : DorvarioWebView.OnWebViewListener
		{
			override fun onPageFinished(webView: DorvarioWebView)
			{
			}

			override fun onLinkClicked(link: String): Boolean
			{
				return false
			}

			override fun getCurrentActivity(): DorvarioPixCoreActivity
			{
				return this@Quest
			}

			override fun addToHtmlHeader(): String
			{
				return ""
			}
		})
	}

	private fun initTimer()
	{
		val seekBarWithText: SeekBarWithText = findViewById(R.id.questSeekBar)
		val textView: TextView = findViewById(R.id.questSeekBarTime)
		seekBarWithText.setTextView(textView)
		// Consumes every touch so the player cannot drag the seek bar; only the timer moves it.
		seekBarWithText.setOnTouchListener(object : View.OnTouchListener
		{
			override fun onTouch(view: View?, event: MotionEvent?): Boolean
			{
				return true
			}
		})
	}

	private fun setActivityTitle(waypointDB: WaypointDB? = getWaypoint())
	{
		waypointDB?.let { waypoint ->
			val response: EventResponse? = EventPreference.getInstance().eventResponse
			val taskString: String? = EventPreference.getInstance().getCustomTaskName(this, response)

			// With showTaskNr true, the title joins the task name and wegpunktNummer through a
			// format string; a false value or null response shows only the task name.
			if (response?.showTaskNr == true)
			{ // tabspot
				findViewById<TextView>(R.id.headerTitle).text = String.format(getString(R.string.quest_tabspot), taskString, waypoint.wegpunktNummer)
			}
			else
			{
				findViewById<TextView>(R.id.headerTitle).text = taskString
			}
		}
	}

	private fun setWaypointTime(waypointDB: WaypointDB? = getWaypoint())
	{
		waypointDB?.let { waypoint ->
			if (waypoint.answerTimeLimit == 0)
			{
				findViewById<LinearLayout>(R.id.questTimeView).visibility = View.INVISIBLE
			}
			else
			{
				findViewById<LinearLayout>(R.id.questTimeView).visibility = View.VISIBLE
				findViewById<TextView>(R.id.questTime).text = SeekBarWithText.getTimeText(waypoint.answerTimeLimit * 1000L)
			}
		}
	}

	private fun setWaypointTitle(waypointDB: WaypointDB? = getWaypoint())
	{
		val stringBuilder: StringBuilder = StringBuilder()
		waypointDB?.let { waypoint ->
			val questDB: QuestDB? = waypoint.quest

			if (questDB != null)
			{
				stringBuilder.append(questDB.name)
			}
			else
			{
				stringBuilder.append(waypoint.title)
			}

			// Example: name "Tower" with stationNummer 3 gives "Tower (" + station label + " 3)";
			// stationNummer 0 adds nothing.
			if (waypoint.stationNummer != 0)
			{
				stringBuilder.append(" (").append(TabtourApp.currentActivity.getString(R.string.quest_station)).append(" ")
					.append(waypoint.stationNummer).append(")")
			}
		}
		findViewById<TextView>(R.id.questTitle).text = stringBuilder.toString()
	}

	private fun fillWebViewWithText(text: String?)
	{
		if (findViewById<DorvarioWebView>(R.id.questWebView) != null)
		{
			// consumed once after going back from the task view
			if (dontSetShouldPlayFullscreenOnce)
			{
				dontSetShouldPlayFullscreenOnce = false
			}
			else
			{
				// Fullscreen-once video is requested only in the description and task views.
				val shouldPlayFullscreenOnceForVideo: Boolean = viewState === WaypointDetailsViewState.ACTIVE_DESCRIPTION
						|| viewState === WaypointDetailsViewState.ACTIVE_TASK
				findViewById<DorvarioWebView>(R.id.questWebView).setShouldPlayFullscreenOnce(shouldPlayFullscreenOnceForVideo)
			}

			findViewById<DorvarioWebView>(R.id.questWebView).setRawContent(text)
		}
	}

	private fun taskButtonClicked(waypointDB: WaypointDB? = getWaypoint())
	{
		// Event state and distance are refreshed first; isInRange itself comes from the last
		// updateToDistance call.
		waypointDB?.also { waypoint ->
			hasActiveEvent = EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(this)
			waypoint.updateDistance(currentLocation)

			when (viewState)
			{
				WaypointDetailsViewState.ACTIVE_DESCRIPTION ->
				{
					if (!hasActiveEvent)
					{// event not active
						Util.showAlertOkay(this, getString(R.string.error_code_event_is_inactive), "")
					}
					else if (!isInRange)
					{
						// The too-far message includes the waypoint's current range in metres.
						val maxRangeInMeters: Int = waypoint.getCurrentRange(false)
						val message: String = String.format(getString(R.string.quest_too_far), maxRangeInMeters)
						Util.showAlertOkayWithoutTitle(this, message)
					}
					else if (shouldCheckIn)
					{
						when (checkInType)
						{
							CheckInType.withGPS,
							CheckInType.withoutGPS -> checkInWaypoint()
							CheckInType.withIBeacon ->
							{
								val distance: Float = waypoint.distance

								// Beacon check-in needs a valid beacon distance of at most 3.5;
								// for example 4.0 gets the too-far message.
								if (waypoint.isValidBeaconDistance && distance <= 3.5)
								{
									checkInWaypoint()
								}
								else
								{
									val maxRangeInMeters: Int = waypoint.getCurrentRange(false)
									val message: String = String.format(getString(R.string.quest_too_far), maxRangeInMeters)
									Util.showAlertOkayWithoutTitle(this, message)
								}
							}
							// QR, AR and password check-in call checkInWaypoint once the gate is
							// passed. Otherwise they open the scanner or dialog, whose result
							// returns through checkQrAndArResult or the dialog callback.
							CheckInType.withQR ->
							{
								if (isQrCheckInDone)
								{
									checkInWaypoint()
								}
								else
								{
									EventsUtil.startQRScanner(this)
								}
							}
							CheckInType.withAR ->
							{
								if (isQrCheckInDone)
								{
									checkInWaypoint()
								}
								else
								{
									UtilsIxtanix.startARScanner(this, waypoint.arRemoteId, false)
								}
							}
							CheckInType.withPassword ->
							{
								if (isQrCheckInDone)
								{
									checkInWaypoint()
								}
								else
								{
									showPasswordDialog(false, false)
								}
							}
							else ->
							{
							}
						}
					}
					else
					{
						// Already checked in: checkInWaypoint sees shouldCheckIn false and just
						// opens the task view.
						checkInWaypoint()
					}
				}
				WaypointDetailsViewState.ACTIVE_TASK ->
				{
					if (isInfoSpot)
					{
						checkInWaypoint()
					}
					else
					{
						// Solving is delegated to the listener chosen by quest type; a null
						// listener means nothing happens.
						checkedInClickListener?.onClick(findViewById<Button>(R.id.questTaskButton))
					}
				}
				WaypointDetailsViewState.SOLVED ->
				{
					// After-answer text is shown only if present: afterAnswer for info spots,
					// afterAnswerRight for quests.
					if (isInfoSpot)
					{
						if (waypoint.afterAnswer.isNotEmpty())
						{
							Util.showAfterAnswerText(waypointId, false)
						}
					}
					else
					{
						waypoint.quest?.let { quest ->
							if (quest.afterAnswerRight.isNotBlank())
							{
								Util.showAfterAnswerText(waypointId, false)
							}
						}
					}
				}
				WaypointDetailsViewState.FOZZLED ->
				{
					waypoint.quest?.let { quest ->
						if (quest.afterAnswerWrong.isNotBlank())
						{
							// The true flag requests the wrong-answer text.
							Util.showAfterAnswerText(waypointId, true)
						}
					}
				}
				WaypointDetailsViewState.INACTIVE ->
				{
				}
			}
		}
	}

	private fun getWaypoint(): WaypointDB?
	{
		// Not cached, so each call reflects the latest list held by QuestListPreference.
		return QuestListPreference.getWaypoint(waypointId)
	}

	private fun getQuest(): QuestDB?
	{
		val waypointDB: WaypointDB? = getWaypoint()
		return waypointDB?.quest
	}

	private fun getCheckedInClickListener(waypointDB: WaypointDB? = getWaypoint()): BaseQuestClickListener?
	{
		var tempCheckedIclickListener: BaseQuestClickListener? = null
		waypointDB?.let { waypoint ->
			val questDB: QuestDB? = waypoint.quest

			if (questDB != null)
			{
				// text and open share one listener, as do mc and open_mc; any other quest type
				// gets null. Info spots, which have no quest, get a pass listener.
				tempCheckedIclickListener = when (questDB.lsgType)
				{
					QuestType.text,
					QuestType.open -> QuestSolveTextClickListener(waypoint.waypointId, this)
					QuestType.mc,
					QuestType.open_mc -> QuestSolveMultipleChoiceClickListener(waypoint.waypointId, this)
					QuestType.foto -> QuestSolvePhotoClickListener(waypoint.waypointId, this)
					QuestType.video -> QuestSolveVideoClickListener(waypoint.waypointId, this)
					QuestType.voting -> QuestSolveVotingClickListener(waypoint.waypointId, this)
					QuestType.qr -> QuestSolveQRClickListener(waypoint.waypointId, this)
					QuestType.ar -> QuestSolveARClickListener(waypoint.waypointId, this)
					else ->
					{
						null
					}
				}
			}
			else
			{
				tempCheckedIclickListener = WaypointPassClickListener(waypoint.waypointId, this)
			}
		}
		return tempCheckedIclickListener
	}

	private fun getSpeechText(waypointDB: WaypointDB? = getWaypoint()): String
	{
		if (waypointDB == null)
		{
			return ""
		}
		val stringBuilder: StringBuilder = StringBuilder()

		waypointDB.let { waypoint ->
			val questDB: QuestDB? = waypoint.quest

			if (questDB != null)
			{
				when (viewState)
				{
					// Picks the same parts as updateWebViewText but joins them with a space and
					// newline, so description "A" and task "B" end as "A B" after the newline
					// removal below.
					WaypointDetailsViewState.FOZZLED, WaypointDetailsViewState.SOLVED -> stringBuilder.append(questDB.description).append(" ").append("\n").append(questDB.task)
					WaypointDetailsViewState.ACTIVE_DESCRIPTION, WaypointDetailsViewState.INACTIVE -> stringBuilder.append(questDB.description)
					WaypointDetailsViewState.ACTIVE_TASK -> stringBuilder.append(questDB.task)
				}
			}
			else
			{
				stringBuilder.append(waypoint.text)
			}
		}

		// The text is converted from bbcode, then style, audio, video and iframe blocks are cut
		// from opening prefix to closing suffix. Remaining tags and all newlines are dropped
		// before trimming.
		var plainText: String = Util.bbcode(stringBuilder.toString())
		plainText = Util.removeFromStartingToEndString(plainText, "<style", "/style>")
		plainText = Util.removeFromStartingToEndString(plainText, "<audio", "/audio>")
		plainText = Util.removeFromStartingToEndString(plainText, "<video", "/video>")
		plainText = Util.removeFromStartingToEndString(plainText, "<iframe", "/iframe>")
		plainText = Util.removeHtmlTags(plainText)
		plainText = plainText.replace("\n".toRegex(), "")

		return plainText.trim()
	}

	private fun checkInWaypoint()
	{
		// Info spots in the description view are passed, not checked in.
		if (isInfoSpot && viewState === WaypointDetailsViewState.ACTIVE_DESCRIPTION)
		{
			val controller = WaypointPassController(this, waypointId)

			try
			{
				controller.execute()
			}
			catch (e: UseCaseControllerException)
			{
				// A UseCaseControllerException is only logged; nothing on screen changes here.
				Log.e(LOG_TAG, "", e)
			}
		}
		else if (shouldCheckIn)
		{
			val controller = CheckInController(this, waypointId)

			try
			{
				controller.execute()
			}
			catch (e: UseCaseControllerException)
			{
				Log.e(LOG_TAG, "", e)
			}
		}
		else
		{
			// Already checked in, so the task view opens directly.
			updateView(waypointId, true)
		}
	}

	private fun checkQrAndArResult()
	{
		// Results are handled only while the shown waypoint exists; they are cleared at the end
		// either way, so results arriving without a waypoint are dropped.
		getWaypoint()?.let { waypo ->
			if (resultQR.isNotEmpty())
			{
				val qr: DorvarioQR = DorvarioQR(this, resultQR)

				// A task QR is mapped to a waypoint id: 0 gives an alert, the shown id checks in,
				// and any other id goes through validateNewWaypointId.
				if (qr.dorvarioQRType === DorvarioQRType.TaskQR)
				{
					val lookForWaypointId: Int = QuestListPreference.findWaypointIdByQrCode(qr.readTaskIdFromQRCode())

					if (lookForWaypointId == 0)
					{
						Util.showAlertOkayWithoutTitle(this, getString(R.string.qr_another_qr))
					}
					else if (lookForWaypointId == waypointId)
					{
						checkInWaypoint()
					}
					else
					{
						validateNewWaypointId(lookForWaypointId)
					}
				}
				else if (Patterns.WEB_URL.matcher(qr.basicQR).matches())
				{
					val intent: Intent = Intent(Intent.ACTION_VIEW)
					intent.data = Uri.parse(qr.basicQR)
					startActivity(intent)
				}
				else
				{
					Util.showAlertOkayWithoutTitle(this, qr.basicQR)
				}
			}

			if (resultAR.isNotEmpty())
			{
				// An AR result is tried in order: as this quest's solution (sent only in the task
				// view), as this waypoint's AR check-in id, then as another waypoint's remote id.
				if (waypo.quest?.lsgType === QuestType.ar && waypo.quest?.arSolutionId.equals(resultAR))
				{
					// solve this waypoint by ar
					if (viewState === WaypointDetailsViewState.ACTIVE_TASK)
					{
						SendArSolutionController(this, waypointId, resultAR).execute()
					}
				}
				else if (checkInType === CheckInType.withAR && waypo.arRemoteId.equals(resultAR))
				{
					// check in only
					checkInWaypoint()
				}
				else if (QuestListPreference.findWaypointIdByRemoteId(resultAR) == 0)
				{
					Util.showAlertOkayWithoutTitle(this, getString(R.string.ar_waypoint_not_found))
				}
				else
				{
					// solve or check in waypoint
					validateNewWaypointId(QuestListPreference.findWaypointIdByRemoteId(resultAR))
				}
			}
		}

		resultQR = ""
		resultAR = ""
	}

	private fun goToARView()
	{
		if (isEventActiveAndShowDialog())
		{
			// Below 100, a retry dialog shows the progress, for example 40, and its callback calls
			// goToARView again.
			val loadingProgress: Int = UtilsIxtanix.getLoadingProgress()

			if (loadingProgress < 100)
			{
				Util.showTryAgainDialog(this@Quest, Callback { goToARView() }, null, null, String.format(getString(R.string.ar_did_not_finish_loading), loadingProgress))
			}
			else
			{
				val waypointDB: WaypointDB? = getWaypoint()
				val arCheckInIds: ArrayList<String> = ArrayList()

				// With the context AR button enabled, all available check-in ids are scanned;
				// otherwise only this waypoint's AR check-in id is used.
				if (showContextARButton)
				{
					arCheckInIds.addAll(QuestListPreference.getAvailableARCheckInIds())
				}
				else if (checkInType === CheckInType.withAR && waypointDB != null)
				{
					arCheckInIds.add(waypointDB.arRemoteId)
				}

				val questDB: QuestDB? = waypointDB?.quest

				// The quest's solution id is added in the task, solved and failed views; with an
				// empty list no scanner starts.
				if (questDB != null && questDB.lsgType === QuestType.ar && viewStateIsFailedOrSolvedOrToBeSolved())
				{
					arCheckInIds.add(questDB.arSolutionId)
				}

				if (arCheckInIds.isNotEmpty())
				{
					UtilsIxtanix.startARScanner(this, arCheckInIds, false)
				}
			}
		}
	}

	private fun showPasswordDialog(selectAny: Boolean, repeat: Boolean)
	{
		if (isEventActiveAndShowDialog())
		{
			// The repeat flag is passed to the dialog for a retry after a wrong password. A null
			// result or missing password ends without action.
			val dialog: PasswordCheckInDialog = PasswordCheckInDialog(this, repeat)

			dialog.show { passwordInformation: PasswordInformation? ->
				if (passwordInformation == null || passwordInformation.password == null)
				{
					return@show
				}
				// This local waypointId shadows the field, so the comparison below uses
				// this@Quest.
				val waypointId: Int = QuestListPreference.findWaypointIdByPassword(
					passwordInformation.password)

				// An unknown password reopens the dialog. The shown waypoint's password checks in.
				// Another waypoint's password switches to it only from the menu button
				// (selectAny); from the task button the dialog reopens.
				if (waypointId == 0)
				{
					showPasswordDialog(selectAny, true)
				}
				else if (waypointId == this@Quest.waypointId)
				{
					checkInWaypoint()
				}
				else if (selectAny)
				{
					validateNewWaypointId(waypointId)
				}
				else
				{
					showPasswordDialog(selectAny, true)
				}
			}
		}
	}

	private fun goToMap()
	{
		val mapIntent: Intent = Intent(this, TGMap::class.java)
		mapIntent.putExtra("waypoint_id", waypointId)
		startActivity(mapIntent)
	}

    private fun getCoordString(waypointDB: WaypointDB? = getWaypoint()): String {
		// Returns the first ten characters of lat and lon on two lines, or an empty string without
		// a waypoint.
		var coordString: String = ""

		waypointDB?.let { waypoint ->
			val lat: String = waypoint.lat.substring(0, 10)
			val lon: String = waypoint.lon.substring(0, 10)
			coordString = lat + "\n" + lon
		}

		return coordString
    }

	private fun isEventActiveAndShowDialog(): Boolean
	{
		// When the event is inactive, the alert is shown here and callers skip their action.
		if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(this))
		{
			return true
		}
		else
		{
			Util.showAlertOkay(this@Quest, getString(R.string.error_code_event_is_inactive), "")
			return false
		}
	}

	private fun viewStateIsFailedOrSolvedOrToBeSolved(): Boolean
	{
		// True for every view state except the description and inactive views.
		return viewState === WaypointDetailsViewState.ACTIVE_TASK || viewState === WaypointDetailsViewState.SOLVED
				|| viewState === WaypointDetailsViewState.FOZZLED
	}

	private fun setListeners(click: Quest?)
	{
		// Passing null detaches every handler set here.
		findViewById<ImageButton>(R.id.questMoreButton).setOnClickListener(click)
		findViewById<ImageButton>(R.id.questTtsButton).setOnClickListener(click)
		findViewById<ImageButton>(R.id.questTtsButton).setOnLongClickListener(click)
		findViewById<ImageView>(R.id.questIcon).setOnClickListener(click)
		findViewById<ImageButton>(R.id.questMapButton).setOnClickListener(click)
		findViewById<ImageButton>(R.id.questQrButton).setOnClickListener(click)
		findViewById<ImageButton>(R.id.questArButton).setOnClickListener(click)
		findViewById<ImageButton>(R.id.questPwButton).setOnClickListener(click)
		findViewById<Button>(R.id.questTaskButton).setOnClickListener(click)
		findViewById<ImageView>(R.id.questNextTask).setOnClickListener(click)
		findViewById<ImageView>(R.id.questPreviousTask).setOnClickListener(click)
	}

	// <editor-fold desc="timer functions">

	private fun setUpSeekBar(mSecondsToRun: Long)
	{ // adjust max of seek bar
		// The limit is a Long of milliseconds while the seek bar max is an Int; values above
		// Integer.MAX_VALUE are clamped, and 60300 passes through unchanged.
		if (mSecondsToRun > Integer.MAX_VALUE)
		{
			findViewById<SeekBarWithText>(R.id.questSeekBar).max = Integer.MAX_VALUE
		}
		else
		{
			findViewById<SeekBarWithText>(R.id.questSeekBar).max = mSecondsToRun.toInt()
		}
	}

	private fun setUpCountdownTimer(mSecondsToRun: Long)
	{
		// An existing timer is kept. cancelTimer nulls it, so the next call creates a fresh one
		// with the new limit.
		if (cdTimer != null)
		{
			return
		}
		cdTimer = object : FlexibleTimer(mSecondsToRun, COUNT_DOWN_INTERVAL)
		{

			override fun onTick(millisUntilFinished: Long)
			{
				findViewById<SeekBarWithText>(R.id.questSeekBar).setProgress(millisUntilFinished.toInt())

				// The countdown stops itself once the task view is left.
				if (viewState !== WaypointDetailsViewState.ACTIVE_TASK)
				{
					cancelTimer()
				}
			}

			// At the end the bar shows zero, the timer is cleared, and the solve listener is told
			// time is up.
			override fun onFinish()
			{
				findViewById<SeekBarWithText>(R.id.questSeekBar).setProgress(0)
				cancelTimer()
				checkedInClickListener?.timeIsUp()
			}
		}
	}

	private fun cancelTimer()
	{
		if (cdTimer != null)
		{
			cdTimer?.cancel()
			cdTimer = null
		}
		// The seek bar is hidden and the flag cleared even when no timer exists.
		findViewById<RelativeLayout>(R.id.questSeekBarView).visibility = View.GONE
		timerIsRunning.set(false)
	}

	// </editor-fold>

	// <editor-fold desc="TTS functions">

	private fun initTTS()
	{
		myTTS = TTS(this)

		// When startup fails, an engine check is started; its result comes back through
		// onActivityResult, which retries startUpTTS.
		if (!startUpTTS())
		{
			myTTS?.checkIfTtsEngineIsInstalled(this)
		}
	}

	private fun startUpTTS(): Boolean
	{
		// After startup the selected language is set. On failure the player is told and it speaks
		// anyway once the alert closes. Returns false when there is no engine object or startup
		// fails.
		return myTTS?.startUp(Callback {
			if (myTTS?.setLanguage(Locale(SettingsPreference.getSelectedLanguage())) == true)
			{
				textToSpeech()
			}
			else
			{
				Util.showAlertOkayWithoutTitle(this@Quest,
										  getString(R.string.dialog_language_not_available), { textToSpeech() })
			}
		}) ?: false
	}

	private fun checkTextToSpeak()
	{
		// The first press creates the engine and speaks from the startup callback; later presses
		// toggle speaking.
		if (useTTS)
		{
			if (myTTS == null)
			{
				initTTS()
			}
			else
			{
				textToSpeech()
			}
		}
		else
		{
			// With an audio file, the button toggles pause and play; without a prepared player it
			// does nothing.
			mediaPlayer?.let { audio ->
				if (audio.isPlaying)
				{
					audio.pause()
				}
				else
				{
					audio.start()
				}
			}
		}
	}

	private fun textToSpeech()
	{
		myTTS?.let { tts ->
			tts.checkIfSpeechHasChanged(getSpeechText())

			if (tts.isSpeaking)
			{
				tts.pause()
			}
			else
			{
				tts.speak()
			}
		}
	}

	private fun stopTextToSpeech()
	{
		myTTS?.stop()
		// The audio is rewound as well as paused, so the next start plays from the beginning.
		mediaPlayer?.pause()
		mediaPlayer?.seekTo(0)
	}

	// </editor-fold>

	//  <editor-fold desc="branding functions">

	override fun getDefaultBackgroundDrawableId(): Int
	{
		return R.drawable.back_default2
	}

	override fun getVisibilityOfFooterForDefaultBranding(): Int
	{
		// The footer is hidden for the default branding on this screen.
		return View.GONE
	}

	//  </editor-fold>
}
