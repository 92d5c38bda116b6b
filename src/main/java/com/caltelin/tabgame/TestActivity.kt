/*
 * Runs a debug screen whose buttons trigger diagnostic actions and whose shared text view shows
 * live beacon and GPS readings. onResume wires every button to onClick and subscribes to beacon
 * scan callbacks, and onPause removes both, so clicks and scan events are handled only while the
 * screen is in the foreground. Most button handlers write to the log: request queues, private
 * files, database contents, timers and a captured logcat dump. Beacon results from
 * scanIntervalStopped and location events from the GPS service both write to the testBluloc view,
 * and showGPSInfo decides whether location lines are added.
 */
package com.caltelin.tabgame

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.TextView
import com.dorvario.client.RequestClient
import com.dorvario.core.utils.UtilStorage
import com.dorvario.ixtanix.UtilsIxtanix
import com.microsoft.appcenter.crashes.Crashes
import com.caltelin.tabgame.activities.DefaultBackgroundActivity
import com.caltelin.tabgame.ibeacon.IBeaconManager
import com.caltelin.tabgame.ibeacon.bleScanner.BleError
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.preferences.WSClientQueuePreference
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.timer.DorvarioTimerManager
import com.caltelin.tabgame.views.QuestGalleryFragment
import com.caltelin.tabgame.views.welcome.WelcomeFragmentDialog
import com.caltelin.tabgame.websockets.WebSocketMaster
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

//--******************************************************************
class TestActivity : DefaultBackgroundActivity(), View.OnClickListener {
    //--******************************************************************

    private var count = 0
    /**
     * Previous fix used to compute the moved distance; it is first set when the GPS service
     * connects, and distance updates are only logged once it is non-null.
     */
    private var lastLocation: Location? = null
    /**
     * Formatted beacon entries in arrival order, shown newest first; cleared only by the
     * start-scan button, so entries pile up across scan intervals.
     */
    private val foundBlulocs = ArrayList<String>()
    /**
     * Gates both GPS callbacks; while false, no location lines are added to logText.
     */
    private var showGPSInfo = true
    /**
     * Accumulated GPS text, newest line first, because each new line is prepended rather than
     * appended.
     */
    private var logText = ""

    //--******************************************************************
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_layout)
    }


    //--******************************************************************
    public override fun onResume() {
        super.onResume()
        val density: Double

        // Falls back to a density of 1.0 if reading the display metrics throws, so the label still
        // renders.
        density = try {resources.displayMetrics.density.toDouble()} catch (e: NullPointerException) {
            Log.e(LOG_TAG, "Error reading device density", e)
            1.0
        }

        Log.d(LOG_TAG, "--MODEL: " + Build.MODEL)

        val textview = findViewById<View>(R.id.testDensity) as TextView
        val text = "Density: " + density + " \nAR version: " + UtilsIxtanix.getSDKVersion()
        textview.text = text
        // Listeners are attached here and cleared in onPause, so onClick only runs while the
        // activity is resumed.
        setListener(this)

        // listen for iBeacon scan results
        IBeaconManager.getInstance(this).registerIBeaconsListener(this)
    }


    //--******************************************************************
    override fun onPause() {
        super.onPause()
        setListener(null)
        // The method name is spelled as the manager declares it; this must mirror the register
        // call in onResume so no scan callbacks reach a paused activity.
        IBeaconManager.getInstance(this).unregisterIBeaconsLinstener(this)
    }


    //--******************************************************************
    override fun onClick(v: View) {
        Util.singleButtonVibration(this)

        // Any view id not listed falls through with no action, which is why the empty-branch
        // warning is suppressed.
        @Suppress("ControlFlowWithEmptyBody") when (v.id) {
            R.id.testFast -> {
                Log.d(LOG_TAG, "-- Fast Test --")
                // The two runnables only log the outcome; the first runs if storage access is
                // granted and the second if it is denied.
                requestStoragePermission(Runnable { Log.d(LOG_TAG, "-- Storage access granted--") },
                                         Runnable { Log.d(LOG_TAG, "-- Storage access DENIED--") })
            }
            R.id.testClearToken -> SettingsPreference.deleteToken()
            R.id.testWebview -> {
                val tmpDialog = WelcomeFragmentDialog()
                tmpDialog.show(supportFragmentManager, "WELCOME_DIALOG")
            }
            R.id.testShowGallery ->{
                // Does nothing unless a QuestGalleryFragment is already attached under that tag
                // and waypoint number 13 exists in the stored quest list.
                val fragment = supportFragmentManager.findFragmentByTag("QUEST_GALLERY_FRAGMENT")
                if(fragment is QuestGalleryFragment) {
                    val waypoint = QuestListPreference.getWaypointByNr(13)
                    if(waypoint != null) {
                        fragment.updateGallery(waypoint.waypointId, false, waypoint)
                    }
                }
            }
            R.id.testShowSingleStatistics -> startActivity(Intent(applicationContext, StatisticsSingleTeam::class.java))
            // Passes null to queueGetAll and logs each returned offline request on its own line.
            R.id.testShowQueue -> for (tmpOfi in RequestClient.queueGetAll(null)) {
                Log.d(LOG_TAG, "--OfflineRequestObject: " + tmpOfi)
            }
            R.id.testClearFirstQueue -> {
                // Cancels only the head of the request queue, looked up by its tag; an empty queue
                // leaves nothing to cancel.
                val tmpOfi = RequestClient.getFirstRequest()
                if (tmpOfi != null) RequestClient.cancelRequest(tmpOfi.requestTag)
            }
            R.id.testCheckZip -> {
                // Logs the private directory with its length, then walks it recursively via
                // logFiles.
                val appDir = UtilStorage.getPrivateDirectory(this)
                Log.d(LOG_TAG, "-------------------------")
                Log.d(LOG_TAG, "--appDir: " + appDir.absolutePath + " \t[" + appDir.length() + "]")
                logFiles(appDir)
            }
            R.id.testClearZip -> {
                val privateDir = UtilStorage.getPrivateDir()
                UtilStorage.deleteDirectory(privateDir)
            }
            R.id.testForceCrash -> {
                // The explicit throw after the test crash means this branch always ends in an
                // uncaught exception that propagates out of onClick.
                Crashes.generateTestCrash()
                throw NullPointerException("Forced crash to send report to Hockey")
            }
            R.id.testPrintCrash -> {
                // get() waits for the asynchronous result before branching; the last crash's time,
                // thread name and throwable are logged only if the previous session crashed.
                val happened = Crashes.hasCrashedInLastSession().get()
                if (happened) {
                    Log.e(LOG_TAG, "++++Crash report++++")
                    val crash = Crashes.getLastSessionCrashReport().get()
                    Log.e(LOG_TAG, "--Time: " + crash.appErrorTime)
                    Log.e(LOG_TAG, "--Thread: " + crash.threadName, crash.throwable)
                } else Log.d(LOG_TAG, "--No crashes")
            }
            // Reading logcat runs a process, reads its whole output and then clears the log
            // buffer, all on the click thread.
            R.id.testShowLog -> Log.d(LOG_TAG, "--Logcat: \n" + logcat)
            R.id.testShowTimers -> DorvarioTimerManager.printTimeTags()
            R.id.testDatabase -> logQuestListDB()
            R.id.testShowWsQueue -> for (tmpItem in WSClientQueuePreference.getInstance().get(this)) {
                Log.d(LOG_TAG, "--$tmpItem")
            }
            R.id.testStartBluScan -> {
                // Clearing first means the list only shows beacons reported after this scan
                // starts.
                foundBlulocs.clear()
                IBeaconManager.getInstance(this).startScanLoop(false)
            }
            R.id.testStopBluScan -> IBeaconManager.getInstance(this).stopScanning()
            R.id.testToggleGpsInfo -> {
                // Turning GPS info on wipes earlier text. Turning it off keeps the text and
                // prepends the flag line, e.g. "show GPS false" above the previous lines.
                showGPSInfo = !showGPSInfo
                if (showGPSInfo) logText = ""
                logText = "show GPS $showGPSInfo\n$logText"
                findViewById<TextView>(R.id.testBluloc).text = logText
            }
        }
    }


    //--******************************************************************
    override fun scannerNotAvailable() {
        Log.e(LOG_TAG, "---scannerNotAvailable")
    }

    //--******************************************************************
    override fun initializationFailed(failure: BleError) {
        // Only a disabled adapter is recoverable: the user is asked to enable Bluetooth. Every
        // other failure shows an alert instead.
        if (BleError.BLUETOOTH_NOT_ENABLED == failure) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The request code 1 is passed here, but onActivityResult checks only the result code.
            startActivityForResult(enableBtIntent, 1)
        } else {
            Util.showAlertOkay(this, getString(R.string.error_code_error), "Not Supported", null, false)
        }

    }


    //--******************************************************************
    override fun scanIntervalStopped() {
        super.scanIntervalStopped()
        // The collection is read with size() and valueAt(i), so the loop walks positions rather
        // than keys.
        val blulocs = IBeaconManager.getInstance(this).bluLocs
        val len = blulocs.size()
        var i = 0
        while (i < len) {
            val blubbb = blulocs.valueAt(i)
            // Only beacons with a positive distance are added, and each interval appends them
            // again. A beacon seen in three intervals therefore appears three times until the list
            // is cleared.
            if (blubbb != null && blubbb.lastKnownDistance > 0) addFoundBlueloc(blubbb)

            ++i
        }
    }


    //--******************************************************************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any activity result returning RESULT_OK restarts the scan loop, whichever request
        // produced it.
        if (resultCode == Activity.RESULT_OK) { // Bluetooth activated
            IBeaconManager.getInstance(this).startScanLoop(false)

        }
    }

    //--******************************************************************
    /**Event, called by the service if the gps is connected to the system
     */
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        super.onServiceConnected(componentName, iBinder)
        // Resets the update counter and records the first fix as lastLocation, which later
        // distance updates require before they log anything.
        if (showGPSInfo) {
            val eventLoc = EventPreference.getInstance().getEventLocation(this)

            val distance = currentLocation.distanceTo(eventLoc)
            count = 0

            // Prepends one line with the distance to the event location and the fix accuracy, then
            // redraws the shared view.
            logText = "GPS connected: ${distance} acc=${currentLocation.accuracy}\n$logText"
            findViewById<TextView>(R.id.testBluloc).text = logText
            lastLocation = currentLocation
        }
    }

    //--******************************************************************
    /**Event, called by the service if upate the distance to the event
     */
    override fun onUpdateDistance(currentLocation: Location?) {
        super.onUpdateDistance(currentLocation)
        if (showGPSInfo) {
            val eventLoc = EventPreference.getInstance().getEventLocation(this)

            // Nothing is logged unless the event location, the new fix and a previous fix are all
            // present.
            if (eventLoc != null) {
                if (currentLocation != null)
                    if (lastLocation != null) {
                        val distance = currentLocation.distanceTo(eventLoc)
                        // Moved is measured from the previously logged fix. For example, fixes 12
                        // m apart give moved=12.0 on the following line, and count increments once
                        // per logged update.
                        val moved = currentLocation.distanceTo(lastLocation!!)
                        ++count
                        logText = "GPS$count ${distance} acc=${currentLocation.accuracy} moved=$moved\n$logText"
                        findViewById<TextView>(R.id.testBluloc).text = logText
                        lastLocation = currentLocation
                    }
            }
        }
    }


    //--******************************************************************
    // helpers
    //--******************************************************************
    private fun addFoundBlueloc(bloc: BlBluloc) {
        val builder = StringBuilder()

        // Entries without a positive distance are labelled as not found, so the text still shows
        // the id.
        if (bloc.lastKnownDistance <= 0)
            builder.append("[id: ").append(bloc.id).append(", not Found]\n")
        else
            builder.append("[id: ").append(bloc.id).append(", dst: ").append(bloc.lastKnownDistance).append("]\n")

        // Every call adds a new entry even for a beacon already listed.
        foundBlulocs.add(builder.toString())

        // Rebuilds the whole text from the last entry down to the first, replacing whatever the
        // view held, including any GPS lines shown there.
        val neu = StringBuilder()
        var i = foundBlulocs.size - 1
        while (i >= 0) {
            neu.append(foundBlulocs[i])
            --i
        }
        findViewById<TextView>(R.id.testBluloc).text = neu.toString()
    }


    //--******************************************************************
    private fun logFiles(file: File) {
        // Recurses into subdirectories and logs only regular files; a path that is not an existing
        // directory logs nothing.
        if (file.exists() && file.isDirectory) {
            for (tmpFile in file.listFiles()) {
                if (tmpFile.isDirectory) {
                    logFiles(tmpFile)
                } else {
                    // Sizes use integer division, so a 1500-byte file shows as 1 KB and anything
                    // under 1024 bytes as 0 KB.
                    Log.d(LOG_TAG, "--File: " + tmpFile.absolutePath + " \t[" + tmpFile.length() / 1024 + " KB]")
                }
            }
        }
    }


    //--******************************************************************
    private fun logQuestListDB() {
        run {
            // Each of the four blocks logs a box's count and then every stored object it holds.
            Log.d(LOG_TAG, "--getWaypointBox: " + TabtourApp.getWaypointBox().count())
            for (tmpItem in TabtourApp.getWaypointBox().all) {
                Log.d(LOG_TAG, "--getWaypoint: $tmpItem")
            }
        }

        run {
            Log.d(LOG_TAG, "--getQuestBox: " + TabtourApp.getQuestBox().count())
            for (tmpItem in TabtourApp.getQuestBox().all) {
                Log.d(LOG_TAG, "--getQuest: $tmpItem")
            }
        }

        run {
            Log.d(LOG_TAG, "--getGroupBox: " + TabtourApp.getGroupBox().count())
            for (tmpItem in TabtourApp.getGroupBox().all) {
                Log.d(LOG_TAG, "--getGroup: $tmpItem")
            }
        }

        run {
            Log.d(LOG_TAG, "--getGroupActionBox: " + TabtourApp.getGroupActionBox().count())
            for (tmpItem in TabtourApp.getGroupActionBox().all) {
                Log.d(LOG_TAG, "--getGroupAction: $tmpItem")
            }
        }
    }


    //--******************************************************************
    private val logcat: String
        get() {
            val density: Double
            density = try {
                resources.displayMetrics.density.toDouble()
            } catch (e: NullPointerException) {
                Log.e(LOG_TAG, "Error reading device density", e)
                1.0
            }

            // Any failure while gathering player, team, language, event, density or server time
            // leaves the metadata empty, but the log part is still read.
            var metaData = ""
            try {
                val sb = StringBuilder()
                sb.append("PersonId: \t").append(SettingsPreference.getPlayerID())
                sb.append("\nUserTeam: \t").append(WebSocketMaster.getInstance().myTeam)
                sb.append("\nLanguage: \t").append(SettingsPreference.getSelectedLanguage())
                sb.append("\nEventId: \t").append(SettingsPreference.getSelectedEvent())
                sb.append("\nDensity: \t").append(density)
                sb.append("\nServerTime: \t").append(EventPreference.getInstance().getCurrentServerTimeAsString(this))

                metaData =  sb.toString()

            } catch (ex: Exception) {
                Log.e(LOG_TAG, "could not set meta data", ex)
            }

            //READ Android log
            var log = ""
            try {
                // Collect the last 500 log lines
                val logs = ArrayList<String>()

                // Dumps the current log buffer at debug level and above; "-d" makes logcat exit
                // after printing, so the read loop below ends at end of stream.
                val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "*:D"))

                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
                run {
                    while (true) {
                        // readLine returns null at end of output, which breaks the loop; each line
                        // is cut to 300 characters.
                        var line = bufferedReader.readLine() ?: break
                        // Limit the out put per line to 300 chars and simple trim that
                        if (line.length > 300) line = line.substring(0, 300)

                        logs.add(line)
                    }
                }
                bufferedReader.close()

                val sb = StringBuilder()

                val list = ArrayList(logs)
                // Keeps only the newest 500 lines by removing indices from size-501 down to 0.
                // With 503 lines, indices 2, 1 and 0 go, leaving 500. Removing from the highest
                // index first keeps the lower indices stable.
                if (logs.size > 500) {
                    for (i in logs.size - 501 downTo 0) {
                        list.removeAt(i)
                    }
                }

                for (value in list) {
                    sb.append(value)
                    sb.append(System.getProperty("line.separator"))
                }

                log = sb.toString()

                // Clears the log buffer after reading, so the next dump holds only newer lines; a
                // failure here is logged and the captured text is kept.
                try { Runtime.getRuntime().exec(arrayOf("logcat", "-c")) }
                catch (ex: Exception) { Log.e(LOG_TAG, "Error reading Log", ex) }
                catch (ex: Error) { Log.e(LOG_TAG, "Error reading Log", ex) }
            } catch (ex: Exception) {
                Log.e(LOG_TAG, "Error reading Log", ex)
            } catch (ex: Error) {
                Log.e(LOG_TAG, "Error reading Log", ex)
            }

            // Metadata and log are joined by a blank line; either part may be empty if its step
            // failed.
            return  metaData + "\n\n" + log
        }


    //--******************************************************************
    private fun setListener(listener: View.OnClickListener?) {
        // Passing null detaches every button, which is how onPause stops click handling.
        findViewById<View>(R.id.testFast).setOnClickListener(listener)
        findViewById<View>(R.id.testForceCrash).setOnClickListener(listener)
        findViewById<View>(R.id.testPrintCrash).setOnClickListener(listener)
        findViewById<View>(R.id.testClearToken).setOnClickListener(listener)
        findViewById<View>(R.id.testWebview).setOnClickListener(listener)
        findViewById<View>(R.id.testShowGallery).setOnClickListener(listener)
        findViewById<View>(R.id.testShowSingleStatistics).setOnClickListener(listener)
        findViewById<View>(R.id.testShowQueue).setOnClickListener(listener)
        findViewById<View>(R.id.testClearFirstQueue).setOnClickListener(listener)
        findViewById<View>(R.id.testCheckZip).setOnClickListener(listener)
        findViewById<View>(R.id.testClearZip).setOnClickListener(listener)
        findViewById<View>(R.id.testToggleGpsInfo).setOnClickListener(listener)
        findViewById<View>(R.id.testShowTimers).setOnClickListener(listener)
        findViewById<View>(R.id.testDatabase).setOnClickListener(listener)
        findViewById<View>(R.id.testShowWsQueue).setOnClickListener(listener)
        findViewById<View>(R.id.testStartBluScan).setOnClickListener(listener)
        findViewById<View>(R.id.testStopBluScan).setOnClickListener(listener)
        findViewById<View>(R.id.testShowLog).setOnClickListener(listener)
    }


    /**
     * Fixed title for the screen, used by the base activity.
     */
    override fun getActivityTitle(): String {
        return "TEST"
    }


    /**
     * Hides the default branding footer on this screen.
     */
    override fun getVisibilityOfFooterForDefaultBranding(): Int {
        return View.GONE
    }


    //--******************************************************************
    // Static Stuff
    //--******************************************************************
    companion object {
        /**
         * Tag for every log line this screen writes, taken from the class's simple name.
         */
        private val LOG_TAG = TestActivity::class.java.simpleName

    }
}
