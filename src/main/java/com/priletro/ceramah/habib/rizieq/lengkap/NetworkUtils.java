/*
 * Answers a connectivity question from a context stored once by init. ConnectivityManager is
 * looked up on each call, so the answer always reflects the current network.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network. Its callers pass no Context, so AudioCacheService hands it the
 * application context in onCreate; until then every answer is "not connected".
 */
public final class NetworkUtils {
    private static Context context;

    private NetworkUtils() {
    }

    static void init(Context anyContext) {
        // Only the application context is kept, so passing an activity does not retain it; calling
        // init again replaces the stored context.
        context = anyContext.getApplicationContext();
    }

    /** Whether the active network is connected; false with none, or with no context yet. */
    public static boolean isAvailable() {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
