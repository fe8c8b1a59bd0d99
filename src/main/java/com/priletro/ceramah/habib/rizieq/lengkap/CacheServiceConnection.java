/*
 * Connects the activity to AudioCacheService. On connect it stores the service, marks it bound and
 * asks it to load Audio102419_cache.dat. On disconnect it clears the activity's cache store. Both
 * callbacks end by calling Audio102419.isCacheStatusEnabled.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding. audioCacheBound mirrors whether it is connected.
 */
final class CacheServiceConnection
    implements ServiceConnection
{

    CacheServiceConnection(Audio102419 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
        activity.audioCacheBound = true;
        activity.audioCacheService.requestLoad("Audio102419_cache.dat");
        Audio102419.isCacheStatusEnabled();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioCacheBound = false;
        // Runs only after audioCacheBound is already false.
        Audio102419.clearCacheStore(activity);
        Audio102419.isCacheStatusEnabled();
    }

    final Audio102419 activity;
}
