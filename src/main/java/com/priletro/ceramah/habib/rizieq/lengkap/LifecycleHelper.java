/*
 * Gives the screens one static entry point per lifecycle event. Every body is empty, so these may
 * be called in any order with no effect.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks the screens call. The screens need no behaviour from them, so each is empty;
 * this is the smallest class those calls need.
 */
final class LifecycleHelper {
    /**
     * Private, because only the static methods are meant to be used.
     */
    private LifecycleHelper() {
    }

    static void setupLayout(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
