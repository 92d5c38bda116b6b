package com.dorvario.core.timer

import android.os.Handler
import android.os.HandlerThread
import java.util.Collections

abstract class AbstractDorvarioTimer : Runnable {

    private var backgroundHandler: Handler? = null
    private val handlerThread = HandlerThread("TimerThread")
    private var cancelled: Boolean = false
    private var isRunning: Boolean = false
    private var countdownInterval: Long = 0L
    val timeStampMapper = HashMap<String, Long>()
    var fixedCountdownInterval: Long = 0L
        set(value) {
            field = value
            // The field is already updated here, so this compares the new fixed value with the
            // delay now pending; a shorter value drops that callback and reposts at once instead
            // of waiting out the longer delay.
            if (value != 0L && fixedCountdownInterval < countdownInterval) {
                backgroundHandler?.removeCallbacks(this)
                isRunning = false
                startOrResumeTimer()
            }
        }

    protected abstract fun getTimeStampReference(): Long
    protected abstract fun onFinish(finishedTags: ArrayList<String>)
    protected abstract fun onTick()

    @Synchronized
    private fun getSmallestTimeStamp(): Long {
        val allTimeStamps = ArrayList(timeStampMapper.values)
        return if (allTimeStamps.isEmpty())
            // Fallback for an empty map, because Collections.min throws on an empty list.
            60000
        else
            Collections.min(allTimeStamps)
    }

    val isTimerRunning: Boolean
        get() = isRunning

    @Synchronized
    fun addCountDownToTimeStamp(
        tag: String,                // unique stuff
        timeStamp: Long,            // reference value from which to countdown
        force: Boolean              // override existing tag --> updating timeStamps
    ) {
        // Only future timestamps are stored, and an existing tag keeps its value unless force is
        // set.
        if (timeStamp > getTimeStampReference() && (force || timeStampMapper[tag] == null)) {
            timeStampMapper[tag] = timeStamp
        }

        // Adding to the map lifts a previous cancel, so the timer can start again.
        if (!timeStampMapper.isEmpty()) {
            cancelled = false
        }

        // A new, nearer timestamp can need a shorter delay than the one pending; removing the
        // callback and clearing isRunning lets startOrResumeTimer repost with it.
        if (evaluateInterval(getSmallestTimeStamp()) < countdownInterval) {
            backgroundHandler?.removeCallbacks(this)
            isRunning = false
        }

        startOrResumeTimer()

    }

    @Synchronized
    fun removeCountDown(tag: String) {
        timeStampMapper.remove(tag)
        if (timeStampMapper.isEmpty()) {
            cancel()
        }
    }

    @Synchronized
    fun hasCountDown(tag: String): Boolean {
        return timeStampMapper.containsKey(tag)
    }

    @Synchronized
    fun start() {
        if (cancelled) {
            cancelled = false
            startOrResumeTimer()
        }
    }

    @Synchronized
    fun cancel() {
        backgroundHandler?.removeCallbacks(this)
        timeStampMapper.clear()
        cancelled = true
        isRunning = false
    }


    private fun startOrResumeTimer() {
        synchronized(this) {
            if (cancelled) {
                // nothing to do
                return
            }

            if (timeStampMapper.isEmpty()) {
                // nothing to do, no start
                return
            }
            // Posting again while a callback is pending would run this runnable twice per
            // interval.
            if (isRunning) {
                // timer already running, we just added/updated the timeStampMapper and we evaluated countdownInterval, so the
                // remaining callbacks will just work with it again.
                // nothing to do, no start
                return
            }

            if (backgroundHandler == null) {
                // initialize this backgroundHandler
                if (!handlerThread.isAlive) {
                    handlerThread.priority = Thread.MAX_PRIORITY
                    handlerThread.start()
                }

                // The looper getter waits until the started thread has prepared its looper.
                backgroundHandler = Handler(handlerThread.looper)
            }

            // there must be set a virtual time for a delayed callback.
            // The delay can be fixed by a param or it can be dynamically decided
            val interval = evaluateInterval(getSmallestTimeStamp())
            countdownInterval = interval

            // post the TimerRunnable to start after delay
            backgroundHandler?.postDelayed(
                this,
                interval
            )
            isRunning = true
        }
    }

    private fun evaluateInterval(smallestTimeStamp: Long): Long {
        // optional fixed interval for a timer
        // stop this method from evaluating and updating it in time
        fixedCountdownInterval.let {
            if (it != 0L)
                return it
        }

        // return shortest interval if delta is up to 3 sec
        val delta = smallestTimeStamp - getTimeStampReference()

        // Past-due timestamps give a negative delta and fall into this fastest step. For a
        // timestamp 10000 ms ahead, delta is 10000 and ticks are 1000 ms.
        val newInterval = if (delta <= 3000L) {
            100L

        } else if (delta < 30000L) {
            1000L

        } else if (delta < 900000L) { // finer steps early beginning (delta < 15 min)
            20000L

        } else if (delta < 3600000L) { // less finer steps if delta is up to 1 hour
            300000L

        } else if (delta < 18000000L) { // even more coarse steps if less then 5 hours
            1200000L

        } else if (delta < 172800000L) { // even bigger steps if delta is less then 48 h
            3600000L

        } else { // delta of 2 days or more
            86400000L
        }

        return newInterval
    }

    override fun run() {
        synchronized(this) {
            if (cancelled)
                return

            // detect finished timer
            val now = getTimeStampReference()
            val smallestTimeStamp = getSmallestTimeStamp()

            // check for a finished timer
            if (smallestTimeStamp <= now) {
                // just one timer (or more) finished
                // get the tags and remove them from the mapper
                val finishedTimers = ArrayList<String>()

                // Tags are collected first and removed afterwards, so the map is not changed while
                // it is being iterated.
                for ((key, value) in timeStampMapper) {
                    if (value <= now) {
                        finishedTimers.add(key)
                    }
                }

                for (tag in finishedTimers) {
                    timeStampMapper.remove(tag)
                }

                // Runs while holding this object's lock; the same thread may call the synchronized
                // methods again, since the lock is reentrant.
                onFinish(finishedTimers)

            } else {
                onTick()
            }

            // onFinish or onTick may have cancelled or changed the map, so both are checked again
            // before rescheduling.
            if (!cancelled && !timeStampMapper.isEmpty()) {
                // set new Handler delayed Runnable for this backgroundHandler
                val newInterval = evaluateInterval(getSmallestTimeStamp())
                countdownInterval = newInterval
                backgroundHandler?.postDelayed(this, newInterval)

            } else {
                // stop the timer loop
                isRunning = false
            }
        }

    }

    companion object {

        private val LOG_TAG = AbstractDorvarioTimer::class.java.simpleName
    }
}
