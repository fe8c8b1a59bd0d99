/*
 * Runs on a background thread over the activity's playlist. For each url that has a cache record,
 * it clears the downloaded flag when the file is gone, starts queued downloads, and aligns the
 * PLAYING, STREAMING and PAUSED states with the audio service. doInBackground reads
 * activity.playlist, activity.cacheService and activity.audioService directly, so these fields are
 * shared with the activity while the task runs. Its Boolean result goes to onPostExecute on the UI
 * thread. Two separate loops handle the cases with and without an audio service, so the service is
 * never referenced when it is null.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the UI thread, reconciles each playlist url's cache record with storage and playback state.
 * It returns true if any record changed, so the list gets redrawn.
 */
final class Audio102420CacheSyncTask extends AsyncTask {
   /**
    * Owner whose playlist, services and list adapter the task reads. It must be set before
    * execute, because doInBackground dereferences it at once without a null check.
    */
   Audio102420 activity;

   protected final Object doInBackground(Object[] params) {
      boolean storageReadable;
      boolean storageWritable;
      // Set true by any write to the cache service that should redraw the list, and returned as
      // the task result.
      boolean changed;
      // Without both a playlist and a cache service, nothing is checked and the result is false.
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         // Storage state is sampled once before the loop, so a change during the run is only seen
         // by the next run.
         storageReadable = StorageState.isReadable();
         storageWritable = StorageState.isWritable();
         int count;
         if(this.activity.audioService != null) {
            // Playback states are applied only when this playlist is the service's playlist and
            // the item is its current item.
            boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               // When the service holds another playlist, isCurrentPlaylist is false, so the
               // current-item branches below never fire, whatever isSameTrack returns against this
               // item.
               currentItem = AudioItem.empty();
            }

            // The count is read once. Entries that getItem returns as null are skipped.
            count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count; ++i) {
               // Cancellation is checked per item. A cancelled run may stop midway, and its
               // partial changes are not redrawn.
               if(this.isCancelled()) {
                  break;
               }

               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  // Picks the one row that receives the live playback state. It matters only when
                  // isCurrentPlaylist is true.
                  boolean isCurrentItem = AudioItem.isSameTrack(item, currentItem);
                  if(this.activity.cacheService.contains(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     boolean cached = cacheItem.isDownloaded();
                     boolean fileExists = false;
                     // When storage is unreadable the file counts as missing, so the cached flag
                     // gets cleared.
                     if(cached && storageReadable) {
                        fileExists = Audio102420.isCached(this.activity, url);
                     }

                     // Example: a record marked downloaded whose file was deleted gives
                     // cached=true and fileExists=false, so setFileExists(url, false) runs and
                     // changed becomes true.
                     if(cached && !fileExists) {
                        this.activity.cacheService.setFileExists(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued downloads start only on writable storage, and only for cacheable
                     // items that are not local.
                     if(storageWritable && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getTrackType().isLocal()) {
                           // Starting a download does not set changed, so no redraw happens for it
                           // alone.
                           this.activity.cacheService.download(item.getUri(), false, false);
                        }
                     } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING record that is not the current item is reset to
                        // STOPPED.
                        if(!isCurrentPlaylist || !isCurrentItem) {
                           this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // The current item's state is set even when its url has no cache record. changed
                  // becomes true while the service is playing or paused, even if the state was
                  // already the same.
                  if(isCurrentPlaylist && isCurrentItem) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service, only stale cached flags are cleared. Playback states are left
            // untouched.
            count = this.activity.playlist.size();
            changed = false;

            // Same iteration, null-skip and per-item cancellation rules as the loop with a
            // service.
            for(int i = 0; i < count; ++i) {
               if(this.isCancelled()) {
                  break;
               }

               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  if(this.activity.cacheService.contains(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     boolean cached = cacheItem.isDownloaded();
                     boolean fileExists = false;
                     if(cached) {
                        fileExists = false;
                        if(storageReadable) {
                           fileExists = Audio102420.isCached(this.activity, url);
                        }

                        if(!fileExists) {
                           this.activity.cacheService.setFileExists(url, false);
                           changed = true;
                        }
                     }
                  }
               }
            }
         }
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService service = this.activity.cacheService;
         }

         changed = false;
      }

      // Boxed because the raw AsyncTask signature makes doInBackground return an Object, which
      // onPostExecute casts back.
      return new Boolean(changed);
   }

   /**
    * A cancelled run ends with no adapter update, even if it wrote changes before stopping.
    */
   protected final void onCancelled() {}

   protected final void onPostExecute(Object result) {
      // The adapter is notified only after a run that finished uncancelled and changed something.
      if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
         // The cast expects the activity's list adapter to be a BaseAdapter. A null adapter is
         // skipped.
         BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }
}
