/*
 * Holds the AudioCacheService it was made for and applies AudioCacheLoader's broadcasts to that
 * service's fields. Each branch acts only when the FILENAME extra equals service.loadingFile, and
 * it ends the load by clearing loading and loadingFile. LOADED also installs the map and records
 * cacheFileName, and it clears pendingFile when that names the same file. CANCELLED and ERROR only
 * call broadcastCancelled or broadcastError.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. A result for any file other than the one being loaded is
 * ignored, so a stale load cannot replace the current cache.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            // A null name, or an old reply for a.dat after loadingFile became b.dat, is dropped
            // with no change to the service.
            if (filename != null && filename.equals(service.loadingFile)) {
                service.cacheFileName = filename;
                // The loaded map replaces the whole in-memory cache, including entries changed
                // while the load was running. The extra must hold an AudioCacheMap.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFile)) service.pendingFile = "";
                // The listener is attached to the new map here; the one set in onCreate stays on
                // the replaced map.
                service.cache.setListener(new LoaderCacheListener(this));
                // Called before loading is cleared, so anything it notifies still sees the load as
                // running.
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else  if ("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            // Don't set cache filename, just broadcast 'done'
            String filename = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else  if ("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            // Don't set cache filename, just broadcast 'done'
            String filename = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                // Unlike the other two reports, broadcastError is given no file name.
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }

}
