package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables for queued ImageRequests from a TypedArray, caches them in memoryCache, and
 * posts each result to loader.handler for delivery.
 */
final class DrawableLoadRunnable
    implements Runnable
{

    private DrawableLoadRunnable(ImageLoader imageloader)
    {
        loader = imageloader;
    }

    /**
     * The byte parameter is ignored; this only delegates to the private constructor.
     */
    DrawableLoadRunnable(ImageLoader imageloader, byte byte0)
    {
        this(imageloader);
    }

    public final void run()
    {
        synchronized(this)
        {
            // Drains the whole queue in one run. Requests added while it runs are picked up by
            // this same loop.
            while(loader.pendingRequests.size() > 0)
            {
                ImageRequest imagerequest = (ImageRequest)loader.pendingRequests.remove(0);
                if(imagerequest == null)
                    continue;
                // Cache hit: no reload. DrawableFetchRunnable reads the cache again when it runs,
                // so an entry removed in between produces no callback.
                if(loader.memoryCache.contains(imagerequest.resourceId) && loader.memoryCache.get(imagerequest.resourceId) != null)
                {
                    loader.handler.post(new DrawableFetchRunnable(this, imagerequest));
                    continue;
                }
                Context context = null;
                if(loader.contextRef != null)
                    context = (Context)loader.contextRef.get();
                TypedArray typedarray = null;
                if(loader.typedArrayRef != null)
                    typedarray = (TypedArray)loader.typedArrayRef.get();
                // Rebuilds the TypedArray only when it is gone and a Context is still reachable.
                // With no Context the request is dropped.
                if(typedarray == null && context != null)
                {
                    loader.loadTypedArray(context.getResources());
                    if(loader.typedArrayRef != null)
                        typedarray = (TypedArray)loader.typedArrayRef.get();
                }
                // Out-of-range ids (negative, at or above 0xffffff, or past the array length) are
                // dropped without notifying the listener.
                if(context != null && typedarray != null && imagerequest != null && imagerequest.resourceId >= 0 && imagerequest.resourceId < 0xffffff && imagerequest.resourceId < typedarray.length())
                {
                    try
                    {
                        Drawable drawable = typedarray.getDrawable(imagerequest.resourceId);
                        if(drawable != null)
                        {
                            // Caching before posting lets later requests for the same id take the
                            // cache path.
                            loader.memoryCache.put(imagerequest.resourceId, drawable);
                            loader.handler.post(new DrawableDeliverRunnable(this, imagerequest, drawable));
                        }
                    }
                    catch(Resources.NotFoundException notfoundexception) { }
                }
            }
        }
    }

    final ImageLoader loader;
}
