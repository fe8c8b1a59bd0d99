/*
 * Carries a freshly loaded drawable to its request's listener. DrawableLoadRunnable posts it to
 * the loader's handler, so the callback runs on that handler's thread. A request without a
 * listener gets nothing.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.graphics.drawable.Drawable;

final class DrawableDeliverRunnable
    implements Runnable
{

    DrawableDeliverRunnable(DrawableLoadRunnable drawableLoadRunnable, ImageRequest imageRequest, Drawable loadedDrawable)
    {
        loadRunnable = drawableLoadRunnable;
        request = imageRequest;
        drawable = loadedDrawable;
    }

    public final void run()
    {
        if(request.listener != null)
            request.listener.onDrawableReady(drawable);
    }

    final Drawable drawable;
    final DrawableLoadRunnable loadRunnable;
    final ImageRequest request;
}
