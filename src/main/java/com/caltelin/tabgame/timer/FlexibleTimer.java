package com.caltelin.tabgame.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Count down on the main thread like CountDownTimer, but it can start part-way through
 * (e.g. an answer time limit that began at the check-in).
 */
public abstract class FlexibleTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private boolean cancelled = false;

    /**
     * @param millisInFuture    total duration of the count down
     * @param countDownInterval interval of the onTick calls
     */
    public FlexibleTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /** Called every countDownInterval with the remaining time. */
    public abstract void onTick(long millisUntilFinished);

    /** Called once the time is up. */
    public abstract void onFinish();

    public synchronized void start() {
        startWithPassedTime(0);
    }

    /**
     * Starts the count down as if it had begun passedTime milliseconds ago.
     */
    public synchronized void startWithPassedTime(long passedTime) {
        cancelled = false;
        handler.removeCallbacks(tick);
        long remaining = millisInFuture - Math.max(0, passedTime);
        if (remaining <= 0) {
            onFinish();
            return;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }

    public synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (FlexibleTimer.this) {
                if (cancelled) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                if (cancelled) {
                    return;
                }
                // next tick after the interval, minus the time onTick took, but not after the end
                long delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                delay = Math.min(Math.max(delay, 0), millisLeft);
                handler.postDelayed(this, delay);
            }
        }
    };
}
