/*
 * Splash screen that starts App Center crash reporting, counts app launches and then waits for
 * four independent conditions before opening Player. Each resume runs doInit, which either shows
 * an offline dialog or starts a one-second timer and a person request in parallel. When the timer
 * fires, the privacy policy check runs, and it in turn may run a QR check-in login. Each finished
 * step sets its flag and calls initDone, which starts Player only when the timer, privacy,
 * person-data and QR flags are all set, passing along the raw QR from the launch intent.
 */
package com.caltelin.tabgame

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.dorvario.core.callbacks.Callback
import com.dorvario.ixtanix.UtilsIxtanix
import com.dorvario.ixtanix.enums.DorvarioQRType
import com.dorvario.ixtanix.models.DorvarioQR
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.usercontroller.GetPersonController
import com.caltelin.tabgame.views.fragments.PrivacyPolicyDialog
import com.caltelin.tabgame.websockets.WebSocketMaster
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Completion flags read together by initDone; the order in which they become true does not matter.
 */
class Splash : AbstractServiceActivity() {
    private val handler = Handler()
    private var timerFinished = false
    private var privacyPolicyChecked = false
    private var dataEvaluated = false
    private var qrEvaluated = false

    private var privacyPolicyDialog: PrivacyPolicyDialog? = null

    private var dorvarioQR: DorvarioQR? = null

    companion object {
        private val LOG_TAG = Splash::class.java.simpleName

        /**
         * Held in the companion, so it outlives recreated Splash instances and the launch count
         * goes up once per process rather than once per onCreate.
         */
        private var valueOfLaunchCountModified = false
    }

    override fun getActivityTitle(): String {
        return ""
    }

    override fun startIBeaconLoop() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startAppCenterCrashManager()
        setContentView(R.layout.activity_splash)
        //region Increment App Launch Count
        if (!valueOfLaunchCountModified) {
            val incremented = SettingsPreference.getLaunchCount() + 1
            SettingsPreference.setLaunchCount(incremented)
            valueOfLaunchCountModified = true
            Log.d(LOG_TAG, "App Launch Counter: $incremented")
        }
        //endregion
        //region QR
        val qrData = qrCheckInAtStart
        // Built from the launch intent's data URI string, which is empty when there is none;
        // donePrivacyPolicyCheck reads its type later.
        dorvarioQR = DorvarioQR(this, qrData)
        //endregion
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only logs, and reads the activity's current intent, so dorvarioQR still reflects the
        // intent from onCreate.
        Log.e(LOG_TAG, "---onNewIntent: " + this.qrCheckInAtStart)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so each return to the screen restarts the timer and sends a new
        // person request.
        doInit()
    }

    override fun onPause() {
        super.onPause()
        // Drops the pending timer so onSplashTimerFinished cannot fire while paused; the next
        // onResume posts it again.
        handler.removeCallbacksAndMessages(null)

        privacyPolicyDialog?.let {
            if (it.dialog != null  && it.dialog!!.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun doInit() {
        // The offline dialog appears only when all three hold: no network, not logged in and no
        // selected event (0). Its retry callback calls doInit again and its other callback closes
        // the activity.
        if (!Util.isOnline() && !SettingsPreference.isLoggedIn() && SettingsPreference.getSelectedEvent() == 0) {
            Util.showNotOnlineDialog(this, {this.doInit()}, {this.finish()})
        } else {
            handler.postDelayed({ this.onSplashTimerFinished() }, 1000)
            requestGetPerson()
        }
    }

    private fun requestGetPerson() {
        // The result passed to the callback is ignored; any completion counts as data evaluated.
        val getPersonController = GetPersonController(this, false) { _ ->
            dataEvaluated = true
            initDone()
        }
        getPersonController.execute()
    }

    private fun onSplashTimerFinished() {

        timerFinished = true

        // This local shadows the field of the same name; the field is set only inside
        // donePrivacyPolicyCheck.
        val privacyPolicyChecked = privacyPolicyRead(
                {
                    SettingsPreference.setPrivacyPolicyKey()
                    donePrivacyPolicyCheck()
                }
        ) {
            // Declining the policy closes the splash without starting Player.
            finish()
        }

        // True means no dialog was needed, so the check completes at once; false means the
        // dialog's OK button completes it later.
        if (privacyPolicyChecked) {
            donePrivacyPolicyCheck()
        }
    }

    /**
     * Returns true when the policy feature is off in resources or the stored key equals 3;
     * otherwise it shows the dialog (unless one is already showing) and returns false.
     */
    private fun privacyPolicyRead(callbackOk: Callback?, callbackDenied: Callback?): Boolean {
        if (!resources.getBoolean(R.bool.use_privacy_policy)) {
            return true
        }
        if (3 == SettingsPreference.getPrivacyPolicyKey()) {
            return true
        }

        // Prevents a second dialog while one is already visible, for example after a quick pause
        // and resume.
        if (privacyPolicyDialog != null && privacyPolicyDialog!!.dialog != null && privacyPolicyDialog!!.dialog!!.isShowing) {
            Log.i(LOG_TAG, "Fragment is already visible!")
            return false
        } else {
            privacyPolicyDialog = PrivacyPolicyDialog()
            privacyPolicyDialog!!.setOkButtonRunnable {
                callbackOk?.call()
            }
            privacyPolicyDialog!!.setCancelButtonRunnable {
                callbackDenied?.call()
            }

            // Shows the Dialog Fragment
            privacyPolicyDialog!!.show(supportFragmentManager, /*Fragments Tag*/ "PRIVACY_FRAGMENT")
        }
        return false
    }

    private fun donePrivacyPolicyCheck() {
        privacyPolicyChecked = true
        // Only these two QR types start a check-in login, and qrEvaluated is set in its callback;
        // any other type, or no QR, counts as evaluated at once.
        if (dorvarioQR?.dorvarioQRType == DorvarioQRType.EventDemoUserQR || dorvarioQR?.dorvarioQRType == DorvarioQRType.EventAccountQR) {
            LoginUtil.doCheckInQRLogin(this, dorvarioQR!!, false) { _ ->
                qrEvaluated = true
                initDone()
            }
        } else {
            qrEvaluated = true
            initDone()
        }
    }

    private fun initDone() {
        // Every completion path calls this, so only the call that sets the last missing flag
        // reaches startActivity.
        if (timerFinished && privacyPolicyChecked && dataEvaluated && qrEvaluated) {
            val intent = Intent(this, Player::class.java)

            intent.putExtra("KEY_QR_CODE_AT_START", dorvarioQR?.rawQR)

            // CLEAR_TOP removes any activities above an existing Player in the task; finish then
            // removes the splash itself.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    private val qrCheckInAtStart: String
        get() {
            // Yields an empty string when the intent or its data is null.
            val qrData = this.intent?.data?.toString() ?: ""
            Log.d(LOG_TAG, "QR_data: " + qrData)

            return qrData
        }

    private fun startAppCenterCrashManager() {

        Crashes.setListener(object : AbstractCrashesListener() {
            // Called by App Center when a crash report is sent, so the log is built at send time
            // and not at crash time.
            override fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog> {

                return mutableListOf(
                        ErrorAttachmentLog.attachmentWithText(deviceLog, "crashLog.txt")
                )
            }
        })

        AppCenter.start(application, getString(R.string.target_appcenter_id), Crashes::class.java)
    }

    private val deviceLog: String
        get() {
            // Stays as this placeholder if reading any metadata field below throws, because that
            // exception is ignored.
            var deviceLog = "could not set meta data"

            // readDensity
            val density: Double = try {
                this.resources.displayMetrics.density.toDouble()
            } catch (ex: NullPointerException) {
                Log.e(LOG_TAG, "Error reading device density", ex)
                // A density of 1.0 is reported when the resources lookup throws a
                // NullPointerException.
                1.0
            }

            try {
                deviceLog = "PersonId: \t" + SettingsPreference.getPlayerID() +
                        "\nUserTeam: \t" + WebSocketMaster.getInstance().myTeam +
                        "\nLanguage: \t" + SettingsPreference.getSelectedLanguage() +
                        "\nEventId: \t" + SettingsPreference.getSelectedEvent() +
                        "\nDensity: \t" + density +
                        "\nAR version: \t" + UtilsIxtanix.getSDKVersion() +
                        "\nServerTime: \t" + EventPreference.getInstance().getCurrentServerTimeAsString(this)
            } catch (ignored: Exception) {
            }

            var log = ""

            try {
                val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "*:V"))
                val bufferedReader = BufferedReader(
                        InputStreamReader(process.inputStream))
                val bufferedLogList = ArrayList<String>()

                while (true) {
                    // Lines are read until the logcat dump ends (readLine returns null), and each
                    // one is cut to at most 300 characters.
                    var logLine: String = bufferedReader.readLine() ?: break
                    if (logLine.length > 300)
                    {
                        logLine = logLine.substring(0, 300)
                    }
                    bufferedLogList.add(logLine)
                }
                bufferedReader.close()

                val stringBuilder = StringBuilder()

                // keep only the last 500 lines
                val logList = if (bufferedLogList.size > 500) {
                    ArrayList(bufferedLogList.subList(bufferedLogList.size - 500, bufferedLogList.size))
                } else {
                    bufferedLogList
                }

                for (logLine in logList) {
                    stringBuilder.append(logLine)
                    stringBuilder.append(System.getProperty("line.separator"))
                }

                log = stringBuilder.toString()

                try {
                    // Clears the logcat buffer after it has been read; a failure here is only
                    // logged and the collected log is still returned.
                    Runtime.getRuntime().exec(arrayOf("logcat", "-c"))
                } catch (ex: Exception) {
                    Log.e(LOG_TAG, "Error reading Log", ex)
                } catch (error: Error) {
                    Log.e(LOG_TAG, "Error reading Log", error)
                }

            } catch (ex: Exception) {
                Log.e(LOG_TAG, "Error reading Log", ex)
            } catch (error: Error) {
                Log.e(LOG_TAG, "Error reading Log", error)
            }

            // The metadata block and the log text are joined with a blank line; the log part is
            // empty if reading logcat failed.
            return deviceLog + "\n\n" + log
        }

}
