/*
 * Turns the four download-progress broadcasts (DOWNLOADING, DOWNLOADED, CANCELLED, ERROR) into
 * changes on the service's cache, and for three of them into calls on the service's broadcast
 * methods. Each branch follows the same path: read FROM_URI, drop the intent if that is null or
 * empty or unknown to the cache, then update the entry's status and forward. The receiver keeps no
 * state of its own; everything it changes lives in the service's cache, which it dereferences
 * without a null check.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache status and sends them on under AudioCache actions. A
 * URI missing from the current cache is ignored, which covers downloads started before a different
 * cache was loaded.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The owner whose cache and broadcast methods every branch uses; it is fixed at construction.
     */
    final AudioCacheService service;
    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is the receiver of equals, so a null action matches no branch instead of
        // throwing.
        if ("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI");
            // An empty URI is treated like a missing one, and the intent is dropped before the
            // cache is consulted; the other branches apply the same rule.
            if (fromUri != null && fromUri.length() > 0) {
                // Needs cache to be non-null. onDestroy unregisters this receiver before setting
                // cache to null.
                if (service.cache.contains(fromUri)) {
                    // TO_PATH is passed on exactly as read, and getStringExtra gives null when the
                    // sender left it out.
                    String toPath = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);
                }
            }
        }

        // A plain if rather than else-if, but the actions differ, so at most one branch runs per
        // intent.
        if ("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.contains(fromUri)) {
                    String toPath = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH");
                    // Marked present before the status change, so anything reacting to DOWNLOADED
                    // already sees the file flagged as existing.
                    service.cache.setFileExists(fromUri, true);
                    service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                    // AUTOPLAY defaults to false when the extra is absent, so a sender must set it
                    // for the forwarded broadcast to carry true.
                    boolean autoplay = intent.getBooleanExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
        } else
        if ("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.contains(fromUri)) {
                    // A cancellation only updates the status; no AudioCache broadcast is sent.
                    service.cache.setStatus(fromUri, CacheState.CANCELLED);
                }
            }
        } else
        if ("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.contains(fromUri)) {
                    // The status is set before the error broadcast is chosen, so both paths leave
                    // the entry in ERROR.
                    service.cache.setStatus(fromUri, CacheState.ERROR);
                    // Send error message if available, or default
                    String errorMsg = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ERROR_MESSAGE");
                    // Without a message only the generic error with an empty FILE goes out. With
                    // one, the message travels in the FILE extra.
                    if (errorMsg == null || errorMsg.length() <= 0) {
                        // A null message and an empty one both take this path.
                        service.broadcastError();
                    } else {
                        service.broadcastErrorFile(errorMsg);
                    }
                }
            }
        }
    }
}
