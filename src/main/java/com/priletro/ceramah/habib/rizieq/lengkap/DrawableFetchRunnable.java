/*
 * Answers a request from the loader's memory cache. The cache is read again when this runs on the
 * handler's thread. If the entry has gone by then, or the request has no listener, nothing is
 * delivered.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.graphics.drawable.Drawable;

final class DrawableFetchRunnable
    implements Runnable
{

    DrawableFetchRunnable(DrawableLoadRunnable drawableLoadRunnable, ImageRequest imageRequest)
    {
        loadRunnable = drawableLoadRunnable;
        request = imageRequest;
    }

    public final void run()
    {
        if(request.listener != null)
        {
            Drawable drawable = loadRunnable.loader.memoryCache.get(request.index);
            if(drawable != null)
                request.listener.onDrawableReady(drawable);
        }
    }

    final DrawableLoadRunnable loadRunnable;
    final ImageRequest request;
}
