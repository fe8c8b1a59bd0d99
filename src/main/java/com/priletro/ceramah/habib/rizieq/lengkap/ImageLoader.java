/*
 * Queues index requests from any thread and wakes a background thread it starts itself by posting
 * one shared runnable to it. Loaded drawables go into a per-index cache with its own lock, because
 * the background thread writes while others read. The context is held weakly and the typed array
 * softly, so this object keeps neither alive.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the drawables of a typed array resource by index on a background thread, keeps them in
 * memory, and hands each to its listener on the main thread. The Context is held weakly: once it
 * is gone, requests that need loading deliver nothing.
 */
final class ImageLoader {
    /**
     * Synchronized so that load() calls from several threads can add without corrupting the list.
     */
    final List<ImageRequest> pendingRequests =
            Collections.synchronizedList(new ArrayList<ImageRequest>());
    final MemoryCache memoryCache = new MemoryCache();
    /** Delivers results on the main thread. */
    final Handler handler = new Handler(Looper.getMainLooper());
    final WeakReference<Context> contextRef;
    /**
     * The garbage collector may clear it under memory pressure; get() then returns null until
     * loadTypedArray runs again.
     */
    SoftReference<TypedArray> typedArrayRef;
    /** Runs loadRunnable on this loader's background thread. */
    final Handler loadHandler;
    private final int arrayId;
    private final DrawableLoadRunnable loadRunnable = new DrawableLoadRunnable(this, (byte) 0);

    ImageLoader(Context context, int arrayId) {
        contextRef = new WeakReference<Context>(context);
        this.arrayId = arrayId;
        // Each instance starts its own looper thread here; getLooper() waits until that looper is
        // ready.
        HandlerThread thread = new HandlerThread("ImageLoader");
        thread.start();
        loadHandler = new Handler(thread.getLooper());
    }

    /** Asks for drawable index of the array; listener gets it unless the index is out of range. */
    void load(int index, ImageLoadListener listener) {
        pendingRequests.add(new ImageRequest(index, listener));
        // The same runnable object is posted each time, and every post queues one more run.
        loadHandler.post(loadRunnable);
    }

    void loadTypedArray(Resources resources) {
        typedArrayRef = new SoftReference<TypedArray>(resources.obtainTypedArray(arrayId));
    }

    /** Drawables loaded so far by index; the load thread fills it while the main thread reads. */
    static final class MemoryCache {
        private final SparseArray<Drawable> drawables = new SparseArray<Drawable>();

        synchronized boolean contains(int index) {
            // Tests the key rather than get(index) != null, so an index stored with a null
            // drawable still counts as cached.
            return drawables.indexOfKey(index) >= 0;
        }

        synchronized Drawable get(int index) {
            return drawables.get(index);
        }

        synchronized void put(int index, Drawable drawable) {
            drawables.put(index, drawable);
        }
    }
}
