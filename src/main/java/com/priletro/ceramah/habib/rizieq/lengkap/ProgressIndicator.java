/*
 * Drives a repeating blink through a main-thread Handler: tick runs the caller's runnable and
 * reposts itself, so it loops until show removes it.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the playback position while playback is paused: hide() starts running the given blink
 * runnable every BLINK_INTERVAL_MS on the main thread, show() stops it (the caller then shows the
 * position steadily).
 */
final class ProgressIndicator {
    static final long BLINK_INTERVAL_MS = 500L;

    /**
     * Bound to the main looper, so blink always runs on the main thread, whichever thread calls
     * show or hide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blink.run();
            // Reposting after each run is what repeats the blink: with hide at 0 ms, blink runs at
            // 500, 1000, 1500 ms and so on.
            handler.postDelayed(this, BLINK_INTERVAL_MS);
        }
    };

    ProgressIndicator(Runnable blink) {
        this.blink = blink;
    }

    /** Stops blinking. */
    void show() {
        handler.removeCallbacks(tick);
    }

    /** Starts blinking; a second call restarts the cycle rather than adding another. */
    void hide() {
        // Removing first keeps at most one tick queued.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, BLINK_INTERVAL_MS);
    }
}
