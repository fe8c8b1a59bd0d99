/*
 * Turns the outcome of a cache save into state changes on the AudioCacheService it was built with.
 * It reads and writes the service's saving, savingFile and pendingFile fields directly rather than
 * through methods. All three outcomes take the same steps: relay the outcome through the service,
 * record that no save is running, then hand the queued file to loadCache. A broadcast that names
 * another file, or no file, is ignored, so a late answer for an earlier save cannot clear the
 * state of the save now running.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results; only the file being saved counts. Every outcome, including
 * cancel and error, clears the saving state and starts any queued load, so a failed save never
 * blocks a requested switch.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * Shared with the service, whose fields this receiver changes in place.
     */
    final AudioCacheService service;
    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            // savingFile is set to "" once a save ends, and a null FILENAME never matches, so each
            // answer takes effect only while its own save is the one recorded.
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                // saving and savingFile are cleared before loadCache is called, so the queued load
                // starts with no save on record.
                service.saving = false;
                service.savingFile = "";
                // load pending if exists
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    // loadCache already clears pendingFile when it matches. Clearing it again
                    // covers the case where loadCache skipped because that file is already
                    // loading.
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else  if ("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                // Takes the same steps as SAVED, but the outcome is relayed as a cancel.
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                // load pending if exists
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else  if ("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {
                // Unlike the other two outcomes, the error is relayed without the file name.
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                // load pending if exists
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }

}
