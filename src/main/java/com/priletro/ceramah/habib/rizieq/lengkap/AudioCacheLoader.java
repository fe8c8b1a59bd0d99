/*
 * As an IntentService, it handles each load request off the main thread, one at a time. It takes
 * the file name from the FILENAME extra and builds an AudioCacheMap from that file or a fresh
 * empty one. Every request ends with exactly one broadcast, LOADED with the map or ERROR.
 * AudioCacheLoaderReceiver matches the echoed file name against the load it is waiting for.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the AudioCacheMap saved in the file FILENAME of the app's files directory and answers
 * LOADED with it in AUDIO_CACHE, or ERROR, with FILENAME, to this app only. A file not saved yet
 * loads as an empty map, so the cache of a first run gets a file name to be saved under.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.priletro.ceramah.habib.rizieq.lengkap.extra.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        // The reply starts as ERROR and becomes LOADED only once a map is built, so a missing name
        // or a failed read needs no extra branch.
        Intent broadcast = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.ERROR");
        if (filename != null) {
            String directory = AudioCacheMap.directoryOf(this);
            try {
                AudioCacheMap map;
                // Checked first because openFileInput throws for a missing file, which would
                // otherwise turn a first run into an ERROR reply.
                if (!new File(getFilesDir(), filename).exists()) {
                    map = new AudioCacheMap();
                    map.setDirectory(directory);
                } else {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                    try {
                        map = AudioCacheMap.readFrom(in, directory);
                    } finally {
                        // Closed in finally, so a failed read still releases the file before the
                        // catch below runs.
                        in.close();
                    }
                }
                broadcast.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.LOADED");
                broadcast.putExtra(EXTRA + "AUDIO_CACHE", map);
            } catch (IOException | IllegalArgumentException e) {
                // a damaged file (or an unknown state name in it) is answered as ERROR
            }
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        // Echoed even when null; the receiver drops replies whose name is null.
        broadcast.putExtra(EXTRA + "FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
