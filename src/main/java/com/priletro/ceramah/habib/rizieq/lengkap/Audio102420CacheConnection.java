/*
 * Binds Audio102420 to the cache service. On connect it stores the service, marks it bound and
 * asks it to load Audio102420_cache.dat. On disconnect it clears the bound flag and the activity's
 * cache store.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio102420CacheConnection implements ServiceConnection {
   final Audio102420 activity;

   Audio102420CacheConnection(Audio102420 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a LocalBinder whose service is an AudioCacheService, or these casts
      // throw.
      this.activity.cacheService = (AudioCacheService)((LocalBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.requestLoad("Audio102420_cache.dat");
      Audio102420.isCacheStatusEnabled();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      Audio102420.clearCacheStore(this.activity);
      Audio102420.isCacheStatusEnabled();
   }
}
