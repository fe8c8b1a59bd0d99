/*
 * Reports that analytics are off: isEnabled always returns false, and the class cannot be
 * instantiated.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/**
 * Stand-in for the analytics service, which is not rebuilt: analytics are always disabled.
 */
final class Analytics {
    private Analytics() {
    }

    static boolean isEnabled() {
        return false;
    }
}
