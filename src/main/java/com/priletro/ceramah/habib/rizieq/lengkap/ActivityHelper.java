/*
 * Offers a static setup hook that does nothing with the activity it receives, and its private
 * constructor blocks instances.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Activity;

/**
 * Setup hook the screens call at the end of onCreate. They need no behaviour from it, so it is
 * empty; this is the smallest class that call needs.
 */
final class ActivityHelper {
    private ActivityHelper() {
    }

    static void setup(Activity activity) {
    }
}
