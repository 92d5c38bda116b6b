/*
 * Runs onPerform over and over on the thread that built the timer. start calls it at once, and
 * then a Handler reposts one shared Runnable every delay milliseconds until stop removes it.
 */
package com.dorvario.core.timer;

import android.os.Handler;
import android.util.Log;

abstract public class AbstractTimer {
    private static final String LOG_TAG = AbstractTimer.class.getSimpleName();

    protected long delay;
    private Handler handler;
    private Runnable runnable;
    private boolean isRunning = false;

    public AbstractTimer() {
        init();
    }

    public AbstractTimer(long delay) {
        this.delay = delay;
        init();
    }

    public void start() {
        // Clearing any pending post first stops a restart from running two repeat chains at once.
        // Delays of 100 ms or less are refused, and the timer stays stopped.
        stop();
        if(delay<=100) {
            Log.e(LOG_TAG, "Should not use repetition timer if delay is <= 100");
            return;
        }
        isRunning = true;
        onPerform();
        handler.postDelayed(runnable, delay);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
        isRunning = false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    private void init() {
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                onPerform();
                // Reads delay again on each pass, so a new value takes effect at the next
                // reschedule.
                handler.postDelayed(this, AbstractTimer.this.delay);
            }
        };
    }

    abstract public void onPerform();
}
