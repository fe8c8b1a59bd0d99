/*
 * Returns style 0 for any context and any screen kind, ignoring both arguments.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;

/** Picks the action bar style of a kind of screen; every kind has the one style, 0. */
class ActionBarStyler {
    int getStyle(Context context, String screenKind) {
        return 0;
    }
}
