/*
 * Binds Audio102421 to the cache service. On connect it stores the service, marks it bound and
 * requests a load of Audio102421_cache.dat. On disconnect it clears the bound flag and the
 * activity's cache store.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio102421CacheConnection implements ServiceConnection {
   final Audio102421 activity;

   Audio102421CacheConnection(Audio102421 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a LocalBinder whose service is an AudioCacheService, or these casts
      // throw.
      this.activity.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
      this.activity.audioCacheBound = true;
      this.activity.audioCacheService.requestLoad("Audio102421_cache.dat");
      Audio102421.isCacheRefreshEnabled();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.audioCacheBound = false;
      Audio102421.clearCacheStore(this.activity);
      Audio102421.isCacheRefreshEnabled();
   }
}
