/*
 * Runs on IntentService's worker thread, one intent at a time, so the file write never blocks the
 * main thread. The map serialises itself through writeTo onto a buffered DataOutputStream over the
 * private file. The FILENAME extra goes back in the result so a receiver can match the answer to
 * its own save.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap of the AUDIO_CACHE extra to the file FILENAME in the app's files
 * directory and answers SAVED or ERROR, with FILENAME, to this app only.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "com.priletro.ceramah.habib.rizieq.lengkap.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        String result = "ERROR";
        // If either extra is missing, nothing is written and the answer is ERROR; a missing
        // filename is echoed back as null.
        if (filename != null && map != null) {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                try {
                    map.writeTo(out);
                } finally {
                    // Closing also flushes the buffer, so an IOException from close turns the
                    // answer into ERROR as well.
                    out.close();
                }
                // Reached only after writeTo and close both returned, so SAVED means the whole map
                // is on disk.
                result = "SAVED";
            } catch (IOException e) {
                // answered as ERROR
            }
        }
        Intent broadcast = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(EXTRA + "FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
