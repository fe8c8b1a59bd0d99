/*
 * Deletes the file at the first path given on AsyncTask's background thread, then passes the
 * result to its ExistingFileHandler in onPostExecute, on the main thread.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread and reports whether it went to its handler there. */
public class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final ExistingFileHandler handler;

    public FileCheckTask(ExistingFileHandler handler) {
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only paths[0] is used. false covers both a file that was already missing and one that
        // could not be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        handler.onFileChecked(deleted);
    }
}
