/*
 * Formats milliseconds as m:ss, with minutes never rolled into hours.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** Formats playback times. */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /** Milliseconds as minutes and seconds: 0 gives "0:00", 75000 gives "1:15". */
    static String format(int ms) {
        int seconds = ms / 1000 % 60;
        // For example, 3605000 ms gives seconds 3605 % 60 = 5 and minutes 60, so "60:05".
        return ms / 60000 + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
