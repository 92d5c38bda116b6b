/*
 * Keeps one shared countdown timer, measured against server time, and passes its ticks and
 * expirations on to registered listeners. Callers schedule tagged countdowns either at an absolute
 * server timestamp or at an offset from the current server time, and every scheduling call starts
 * the underlying timer before adding the countdown. When countdowns expire, onFinish routes each
 * finished tag. Event and info tags notify onEventTimerFinish, the update tag runs
 * UpdateEventController, and the images tag notifies onQuestImageTimerFinished. All
 * action-prefixed tags together produce a single onGroupActionCountDown after the loop. The
 * listener list is shared state that every callback iterates.
 */
package com.caltelin.tabgame.timer

import android.content.Context
import android.util.Log
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.timer.AbstractDorvarioTimer
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.usecasecontroller.eventcontroller.UpdateEventController

object DorvarioTimerManager {

    private val LOG_TAG = DorvarioTimerManager::class.java.simpleName
    private const val EVENT_TIMER_TAG = "EVENT_TIMER_TAG"
    const val INFO_TIMER_TAG = "INFO_TIMER_TAG"
    private const val EVENT_UPDATE_TAG = "EVENT_UPDATE_TAG"

    /**
     * Listeners must not add or remove themselves from inside a callback, because the loops
     * iterate this ArrayList-backed list directly and modifying it during iteration throws
     * ConcurrentModificationException.
     */
    val listenerList = mutableListOf<DorvarioTimerListener>()

    private var dorvarioTimer: AbstractDorvarioTimer = object : AbstractDorvarioTimer() {

        // Countdowns are measured against server time, not the device clock, so end timestamps
        // stored from the server line up with it.
        override fun getTimeStampReference(): Long {
            return getCurrentServerTimeStamp()
        }

        override fun onTick() {
            for (listener in listenerList) {
                listener.onTimerTick()
            }
        }

        override fun onFinish(finishedTags: ArrayList<String>) {
            Log.d(LOG_TAG, "--finishedTags: $finishedTags")

            var showActionCountDown = false

            // Several tags can finish in one call, and each is handled on its own; if both the
            // event and info tags finish together, listeners get onEventTimerFinish twice.
            for (tag in finishedTags) {
                when {
                    tag == EVENT_TIMER_TAG || tag == INFO_TIMER_TAG -> {
                        for (listener in listenerList) {
                            listener.onEventTimerFinish()
                        }
                    }
                    tag == EVENT_UPDATE_TAG -> {
                        UpdateEventController(DorvarioCoreApplication.getCurrentActivity()).execute()
                    }
                    tag == "TIMER_IMAGES_TAG" -> {
                        for (listener in listenerList) {
                            listener.onQuestImageTimerFinished()
                        }
                    }
                    // Any tag with this prefix, e.g. "TIMER_ACTION_TAG_3", only sets the flag, so
                    // three action tags finishing together still give one onGroupActionCountDown.
                    tag.startsWith("TIMER_ACTION_TAG") -> {
                        showActionCountDown = true
                    }
                }
            }

            if (showActionCountDown) {
                for (listener in listenerList) {
                    listener.onGroupActionCountDown()
                }
            }
        }
    }

    fun addListener(listener: DorvarioTimerListener) {
        listenerList.add(listener)
    }

    fun removeListener(listener: DorvarioTimerListener) {
        listenerList.remove(listener)
    }

    /**
     * schedules the next event update check in 60 seconds.
     */
    fun restartEventUpdateLoop() {
        // Each call schedules one countdown; the loop continues only when this is called again.
        addCountDownTimerWithMillisInFuture(EVENT_UPDATE_TAG, 60000)
    }

    /**
     * With a server time of 1,000,000 and millisInFuture 60000, the countdown ends at server
     * timestamp 1,060,000.
     */
    fun addCountDownTimerWithMillisInFuture(tag: String, millisInFuture: Long, force: Boolean = true) {
        val currentServerTimeStamp = getCurrentServerTimeStamp()
        addCountDownTimer(tag, currentServerTimeStamp + millisInFuture, force)
    }

    fun addCountDownTimer(tag: String, timeStamp: Long, force: Boolean = true) {
        dorvarioTimer.start()
        // force defaults to true and is passed through unchanged.
        dorvarioTimer.addCountDownToTimeStamp(tag, timeStamp, force)
    }

    fun stopTimer() {
        dorvarioTimer.cancel()
    }

    fun setFixedIntervalForTimer(fixedInterval: Long){
        dorvarioTimer.fixedCountdownInterval = fixedInterval
    }

    fun checkEventTimer() {
        // Once no time is left, both the event and info countdowns are removed; the info countdown
        // can then be re-added below if its flexible timestamp is still ahead.
        if (EventPreference.getInstance().getTimeTillEventEnd(context) > 0) {
            addCountDownTimer(EVENT_TIMER_TAG, EventPreference.getInstance().getEventEndTime(context))
        } else {
            stopEventTimer()
        }

        if (EventPreference.getInstance().hasFlexibleTimer(context)) {
            val currentServerTimeStamp = getCurrentServerTimeStamp()
            // The info countdown is added only when its timestamp is strictly after the current
            // server time; a past or equal timestamp leaves things unchanged.
            if (EventPreference.getInstance().getFlexEventTimeStamp(context) > currentServerTimeStamp) {
                addCountDownTimer(INFO_TIMER_TAG, EventPreference.getInstance().getFlexEventTimeStamp(context))
            }
        }
    }

    fun stopEventTimer() {
        dorvarioTimer.removeCountDown(EVENT_TIMER_TAG)
        dorvarioTimer.removeCountDown(INFO_TIMER_TAG)
    }

    fun printTimeTags() {
        Log.d(LOG_TAG, "--dorvarioTimer: ${dorvarioTimer.timeStampMapper}")
    }

    private val context: Context
        get() = DorvarioCoreApplication.getAppContext()

    private fun getCurrentServerTimeStamp(): Long {
        return EventPreference.getInstance().getCurrentServerTimeStamp(DorvarioCoreApplication.getAppContext())
    }

    /**
     * Every callback has an empty default body, so a listener overrides only what it needs.
     */
    interface DorvarioTimerListener {
        fun onTimerTick() {}
        fun onTimerFinished(finishedTags: ArrayList<String>) {}
        fun onQuestImageTimerFinished() {}
        fun onEventTimerFinish() {}
        fun onGroupActionCountDown(){}
    }

}
