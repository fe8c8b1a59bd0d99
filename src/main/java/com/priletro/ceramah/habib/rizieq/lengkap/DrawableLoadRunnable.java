/*
 * Drains ImageLoader's pending request queue on a worker thread, turning each request's index into
 * a drawable from a TypedArray resource. Indexes already cached are answered through
 * DrawableFetchRunnable. Other drawables are loaded, cached and answered through
 * DrawableDeliverRunnable. Both kinds of runnable are posted to the loader's handler. The context
 * and the TypedArray are held through references, and the array is reloaded from the context's
 * resources when its reference is empty.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoadRunnable
    implements Runnable
{

    private DrawableLoadRunnable(ImageLoader imageLoader)
    {
        loader = imageLoader;
    }

    /**
     * The byte argument only selects this constructor and is not stored.
     */
    DrawableLoadRunnable(ImageLoader imageLoader, byte unused)
    {
        this(imageLoader);
    }

    public final void run()
    {
        // Holding this object's lock makes overlapping runs of the same runnable drain the queue
        // one after another.
        synchronized(this)
        {
            while(loader.pendingRequests.size() > 0)
            {
                // Requests are taken oldest first, and a null entry is skipped.
                ImageRequest request = loader.pendingRequests.remove(0);
                if(request == null)
                    continue;
                if(loader.memoryCache.contains(request.index) && loader.memoryCache.get(request.index) != null)
                {
                    loader.handler.post(new DrawableFetchRunnable(this, request));
                    continue;
                }
                Context context = null;
                if(loader.contextRef != null)
                    context = loader.contextRef.get();
                TypedArray typedArray = null;
                if(loader.typedArrayRef != null)
                    typedArray = loader.typedArrayRef.get();
                // If the context reference is also empty, the array cannot be reloaded and the
                // request is dropped without a callback.
                if(typedArray == null && context != null)
                {
                    loader.loadTypedArray(context.getResources());
                    if(loader.typedArrayRef != null)
                        typedArray = loader.typedArrayRef.get();
                }
                // Out-of-range indexes (negative, at or above 0xffffff, or past the array length) are
                // dropped without notifying the listener.
                if(context != null && typedArray != null && request != null && request.index >= 0 && request.index < 0xffffff && request.index < typedArray.length())
                {
                    // A missing resource throws NotFoundException, which is swallowed, so that
                    // request gets no callback. A null drawable is likewise neither cached nor
                    // delivered.
                    try
                    {
                        Drawable drawable = typedArray.getDrawable(request.index);
                        if(drawable != null)
                        {
                            // Caching before posting lets later requests for the same index take the
                            // cache path.
                            loader.memoryCache.put(request.index, drawable);
                            loader.handler.post(new DrawableDeliverRunnable(this, request, drawable));
                        }
                    }
                    catch(Resources.NotFoundException e) { }
                }
            }
        }
    }

    final ImageLoader loader;
}
