/*
 * Connects Audio102424 to AudioCacheService and owns the activity's audioCacheService,
 * audioCacheBound and cacheStore fields while bound.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the binding to the cache service for Audio102424. It loads its own cache file, named after
 * the activity class.
 */
final class Audio102424CacheConnection implements ServiceConnection {
   final Audio102424 activity;

   Audio102424CacheConnection(Audio102424 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a LocalBinder whose getService returns an AudioCacheService, or these
      // casts throw ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
      this.activity.audioCacheBound = true;
      // The load is requested only after both fields are set, so whatever it triggers already sees
      // the bound service.
      this.activity.audioCacheService.requestLoad("Audio102424_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName name) {
      // The bound flag is cleared before any other disconnect handling runs.
      this.activity.audioCacheBound = false;
      // audioCacheService itself is left set here.
      this.activity.cacheStore = null;
   }
}
