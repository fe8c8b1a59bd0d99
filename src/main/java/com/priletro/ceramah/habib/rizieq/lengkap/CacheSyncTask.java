/*
 * Reconciles each playlist item's cache entry with the storage state and with what the playback
 * service is doing, off the main thread. doInBackground walks the activity's playlist. It clears
 * the file flag on downloaded entries whose files no longer check out, starts queued downloads,
 * and gives a live playing, streaming or paused status only to the current item. It returns
 * whether any entry changed, and onPostExecute redraws the list in that case. The activity field
 * must be set before execute, because the constructor leaves it null.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{

	CacheSyncTask() {
	}

    protected final Object doInBackground(Object params[]) {
        // With no playlist or cache service there is nothing to compare, so the result is false
        // and the adapter is left alone.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(false);
        }

        // Storage state is sampled once per run and not re-read inside the loop.
        boolean storageReadable = StorageState.isReadable();
        boolean storageWritable = StorageState.isWritable();
        boolean changed = false;

        // When a playback service is bound, statuses are synced as well; otherwise only file
        // existence is checked.
        if (activity.audioService != null) {
            // The current item counts only when the service is playing this same playlist.
            // Otherwise currentItem is AudioItem.empty().
            boolean activeIsPlaylist = activity.playlist.matches(activity.audioService
                            .getPlaylist());
            AudioItem currentItem = activeIsPlaylist ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
            int playlistSize = activity.playlist.size();

            // The loop stops early once the task is cancelled. Entries already changed stay
            // changed.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String itemUrl = item.getUri();
                boolean isCurrentItem = AudioItem.isSameTrack(item, currentItem);
                if (activity.audioCacheService.contains(itemUrl)) {
                    CacheItem entry = activity.audioCacheService.getItem(itemUrl);
                    if (entry.isDownloaded()) {
                        // A downloaded entry keeps its file flag only when storage is readable and
                        // isCached returns true; otherwise it is marked as not existing.
                        if (!(storageReadable && Audio102419.isCached(activity, itemUrl))) {
                            activity.audioCacheService.setFileExists(itemUrl,
                                            false);
                            changed = true;
                        }
                    }

                    CacheState state = entry.getState();
                    // On writable storage a QUEUED item is started only if it is downloadable and
                    // not local.
                    if (storageWritable && state == CacheState.QUEUED) {
                        if (item.isDownloadable()
                                        && item
                                                        .getTrackType()
                                                        .isLocal() == false) {
                            activity.audioCacheService.download(item.getUri(),
                                            false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!activeIsPlaylist || !isCurrentItem)) {
                        // A PLAYING or STREAMING status left on any item other than the current
                        // one is reset to STOPPED. For example, after the service moves from item
                        // 2 to item 3, item 2 still reads PLAYING until this pass stops it.
                        activity.audioCacheService.setStatus(itemUrl,
                                        CacheState.STOPPED);
                        changed = true;
                    }
                }

                // From here on, only the current item of the active playlist gets a live status.
                if (!activeIsPlaylist || !isCurrentItem) {
                    continue;
                }

                // While the service plays, the current item's status is set and changed becomes
                // true on every run, even if the status was already the same. The list is
                // therefore redrawn on each pass during playback. If the service is neither
                // playing nor paused, the status is left untouched.
                if (activity.audioService.isPlaying()) {
                    if (activity.audioService.isStreaming() == true) {
                        activity.audioCacheService.setStatus(itemUrl,
                                        CacheState.STREAMING);
                        changed = true;
                    } else {
                        activity.audioCacheService.setStatus(itemUrl,
                                        CacheState.PLAYING);
                        changed = true;
                    }
                } else if (activity.audioService.isPaused()) {
                    activity.audioCacheService.setStatus(itemUrl,
                                    CacheState.PAUSED);
                    changed = true;
                }
            }
        } else {
            // Without a playback service, only the downloaded-file check runs, using the same
            // condition as the bound branch.
            int playlistSize = activity.playlist.size();
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                String itemUrl = item.getUri();
                if (activity.audioCacheService.contains(itemUrl)
                                && activity.audioCacheService.getItem(itemUrl)
                                                .isDownloaded()
                                && !(storageReadable
                                && Audio102419.isCached(activity, itemUrl))) {
                    activity.audioCacheService.setFileExists(itemUrl, false);
                    changed = true;
                }
            }
        }
return new Boolean(changed);

    }

    protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changedResult = (Boolean) result;

		// The adapter is redrawn only for a run that was not cancelled and that changed at least
		// one entry.
		if (!isCancelled() && changedResult.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

    /**
     * Set by the caller before execute. The task reads the playlist, both services and the list
     * adapter through it.
     */
    Audio102419 activity;
}
