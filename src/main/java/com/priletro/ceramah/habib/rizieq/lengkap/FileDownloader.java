/*
 * Downloads a URL into a local file on IntentService's single worker thread, one request at a time
 * in the order they arrive. onStartCommand runs on the main thread and sets the volatile cancelled
 * flag when a CANCEL names the URI now downloading; the copy loop checks that flag between reads.
 * Every answer carries FROM_URI, TO_PATH and AUTOPLAY, so the listener can match it to its request
 * and decide whether to play. A download can fail on a missing extra, an HTTP status other than
 * 200, a refused content type, an I/O error or a failed move, and each of these ends as ERROR with
 * a message.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one intent at a time, and answers with DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR broadcasts to this app only. The body is written to TO_PATH
 * plus TEMP_SUFFIX and moved into place once complete, so TO_PATH never holds a partial file.
 */
public class FileDownloader extends IntentService {
    /**
     * The file being written is TO_PATH with this suffix: a.mp3 downloads into a.mp3.part until it
     * is complete.
     */
    static final String TEMP_SUFFIX = ".part";
    private static final String EXTRA = "com.priletro.ceramah.habib.rizieq.lengkap.extra.";
    private static final String CANCEL = "com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.action.CANCEL";

    /** URI of the download running on the worker thread; a CANCEL for it sets cancelled. */
    private volatile String currentUri;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    /** CANCEL is taken here on the main thread, as the worker is busy with the download. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            // Only the running download can be cancelled; a CANCEL for a URI still waiting in the
            // queue, or already finished, has no effect.
            if (fromUri != null && fromUri.equals(currentUri)) cancelled = true;
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The queued CANCEL intents end up here and are skipped.
        if (intent == null || CANCEL.equals(intent.getAction())) return;
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
        if (fromUri == null || toPath == null) {
            // A missing extra is echoed back as null in the ERROR broadcast.
            broadcast("ERROR", fromUri, toPath, autoplay, "Nothing to download");
            return;
        }
        File target = new File(toPath);
        // Without OVERWRITE a file already in place counts as downloaded.
        if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
            return;
        }
        currentUri = fromUri;
        // Reset for each download, so a cancel aimed at an earlier download does not stop this
        // one.
        cancelled = false;
        File temp = new File(toPath + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            // Sent before the connection opens, so even a failed connect is preceded by
            // DOWNLOADING.
            broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            // Any status other than 200, such as 404 or 206, becomes an ERROR with the code in its
            // message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + fromUri);
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Matched by case-insensitive prefix, so a refused "text/html" also refuses
            // "text/html; charset=utf-8".
            if (type != null && refused != null) {
                for (String mime : refused) {
                    if (type.toLowerCase().startsWith(mime.toLowerCase())) {
                        throw new IOException("Unacceptable content type " + type + " for " + fromUri);
                    }
                }
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                // Checked before each read, so a cancel takes effect after at most one more
                // 8192-byte write; a read blocked on the network still has to return first.
                for (int count; !cancelled && (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            // Only the temp file is removed, so whatever was already at TO_PATH stays as it was.
            if (cancelled) {
                temp.delete();
                broadcast("CANCELLED", fromUri, toPath, autoplay, null);
            } else if (temp.renameTo(target)) {
                broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
            } else {
                // Goes to the catch below, which deletes the temp file and reports this message as
                // ERROR.
                throw new IOException("Cannot move the download to " + toPath);
            }
        } catch (IOException e) {
            // Any IOException from the connection, the copy or the move removes the partial temp
            // file.
            temp.delete();
            broadcast("ERROR", fromUri, toPath, autoplay, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
            // Cleared in every case, so a CANCEL arriving after this download ended finds no
            // match.
            currentUri = null;
        }
    }

    /** Sends a FileDownloader broadcast to this app only: AudioCacheService's receiver is not exported. */
    private void broadcast(String what, String fromUri, String toPath, boolean autoplay, String errorMessage) {
        Intent broadcast = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast." + what);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(EXTRA + "FROM_URI", fromUri);
        broadcast.putExtra(EXTRA + "TO_PATH", toPath);
        broadcast.putExtra(EXTRA + "AUTOPLAY", autoplay);
        if (errorMessage != null) broadcast.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
        sendBroadcast(broadcast);
    }
}
