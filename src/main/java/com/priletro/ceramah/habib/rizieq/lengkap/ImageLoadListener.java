/*
 * Callback through which ImageLoader hands over one loaded drawable per request.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.graphics.drawable.Drawable;

/** Receives a drawable that an ImageLoader loaded; called on the main thread. */
interface ImageLoadListener {
    void onDrawableReady(Drawable drawable);
}
