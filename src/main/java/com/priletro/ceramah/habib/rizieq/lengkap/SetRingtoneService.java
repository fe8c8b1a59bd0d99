/*
 * Handles one request per intent. onHandleIntent reads the item, its folder and the sound type.
 * setAsSound picks the public folder for that type, and copyAudio streams the audio into a ".part"
 * file that is then renamed. The finished file is inserted into the media store and made the
 * default. A null item, a stream track or any failure ends in the ERROR broadcast instead.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies its audio (an
 * asset or a remote file) into the shared folder for that kind of sound, registers the copy with
 * the media store and sets it as the default. The outcome is broadcast as RINGTONE_SET or ERROR.
 * An IntentService, so requests run one at a time off the main thread.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extra keys for the start intent: the AudioItem as a Parcelable, the asset folder as a
     * String, and a RingtoneManager TYPE_ value as an int.
     */
    public static final String EXTRA_AUDIO_ITEM =
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER =
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE =
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Actions of the two outcome broadcasts; neither carries extras.
     */
    public static final String BROADCAST_RINGTONE_SET =
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR =
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Without this extra, the track becomes the phone ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        boolean set = false;
        // Stream tracks are not copied and are reported as ERROR.
        if (item != null && !item.getTrackType().isStream()) {
            try {
                set = setAsSound(item, folder, type);
            } catch (IOException | SecurityException x) {
                // SecurityException: storage or the default sound refused without the user's leave.
                x.printStackTrace();
            }
        }
        // Exactly one broadcast goes out per intent, whatever happened.
        Intent broadcast = new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        // A receiver's intent filter must list the default category to match this broadcast.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    /**
     * The copy is written under a ".part" name and renamed once complete, so a failed copy leaves
     * no file behind and an earlier copy of the same track stays intact. Returns false when the
     * media store refuses the row; the copy is then removed and no default changes.
     */
    private boolean setAsSound(AudioItem item, String folder, int type) throws IOException {
        // The type picks the folder: TYPE_ALARM goes under the public Alarms directory, and any
        // value other than notification or alarm uses Ringtones.
        File dir = Environment.getExternalStoragePublicDirectory(directoryFor(type));
        String fileName = fileNameFor(item);
        File file = new File(dir, fileName);
        File part = new File(dir, fileName + ".part");
        // The result of mkdirs is ignored; a folder that cannot be made shows up as an IOException
        // when the copy opens its file.
        dir.mkdirs();
        try {
            copyAudio(item, folder, part);
            // After a successful rename the .part file no longer exists, so the delete in finally
            // only removes a partial copy.
            if (!part.renameTo(file)) {
                throw new IOException("Could not rename " + part);
            }
        } finally {
            part.delete();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // Guessed from the extension that fileNameFor appended; a name without a known extension
        // may give null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName));
        // Only the flag that matches the type is true, marking the row as a sound of just that
        // kind.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // Inserts the row under the file's absolute path; insert returns null when the provider
        // refuses it.
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            file.delete();
            return false;
        }
        // A SecurityException thrown here leaves both the copy and its media-store row in place,
        // while the intent still reports ERROR.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }

    /** An asset lives under the playlist's folder (no folder: the URI alone); anything else is fetched. */
    private void copyAudio(AudioItem item, String folder, File target) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (item.isAsset()) {
            // For example, folder "lectures" with URI "a.mp3" opens the asset "lectures/a.mp3".
            String path = (folder == null || folder.length() == 0) ? item.getUri() : folder + "/" + item.getUri();
            in = getAssets().open(path);
        } else {
            connection = (HttpURLConnection) new URL(item.getUri()).openConnection();
            // getResponseCode sends the request; any status but 200 fails the copy.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Disconnected here because the finally below is not yet in force.
                connection.disconnect();
                throw new IOException("HTTP " + status + " for " + item.getUri());
            }
            in = connection.getInputStream();
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            // Closes the source and, for a download, releases its connection whether or not the
            // copy finished.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String directoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /** The title with characters that file systems refuse replaced, plus the URI's extension. */
    private static String fileNameFor(AudioItem item) {
        // For example, the title "Part 1/2: Q?" becomes "Part 1_2_ Q_". The trim runs after the
        // replacement, so spaces at either end are dropped.
        String name = item.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        String uri = item.getUri();
        int dot = uri.lastIndexOf('.');
        // Only a dot after the last slash counts as an extension: "a/track.mp3" adds ".mp3",
        // "v1.2/track" adds nothing, and a URI with no dot gives -1, which is never greater.
        if (dot > uri.lastIndexOf('/')) {
            name += uri.substring(dot);
        }
        return name;
    }
}
