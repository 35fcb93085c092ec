/*
 * Repeats a Runnable on the main thread at a fixed half-second spacing: start() posts a tick that
 * reposts itself after each run, and stop() removes whichever tick is pending, which ends the
 * series.
 */
package com.mivorio.dev516441.app513259;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start() and stop(), for example to
 * make the time view blink while playback is paused.
 */
public class BlinkTimer {
    static final long INTERVAL_MILLIS = 500;

    /**
     * Bound to the main looper, so the task runs on the main thread whichever thread calls start
     * or stop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BlinkTimer(Runnable task) {
        this.task = task;
    }

    /**
     * The first tick comes one interval after the call. A second start restarts the interval
     * instead of adding another series of ticks.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
