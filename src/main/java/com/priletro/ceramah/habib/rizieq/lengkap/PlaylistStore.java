/*
 * Turns a Playlist into JSON and back and keeps it as a file. save serializes the constructor's
 * playlist through toJson and writes it. load reads the whole file, parses it through fromJson and
 * keeps the result for toPlaylist. The volatile state field is shared with the thread that
 * cancels. Both load and save check it on entry and again between reading and parsing (or building
 * and writing), and leave it at DONE, FAILED or still CANCELLED. The timestamp is set on save and
 * taken from the file on load.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a playlist as a JSON file in the app's files directory, stamped with the time it was
 * saved:
 * {"timestamp": millis, "id", "name", "folder", "className", "loadPolicy", "playMode",
 * "repeatMode", "currentIndex", "position", "tracks": [{"uri", "title", "description",
 * "trackType", "artist", "album", "year"}, ...]}; enums go by name. A playlist manager sets state
 * to CANCELLED from another thread: a load then stops and reports isCancelled, a save not yet
 * written throws InterruptedIOException.
 */
public class PlaylistStore {
    /**
     * Millis of the last save, or the loaded file's "timestamp"; volatile because another thread
     * reads it.
     */
    volatile long timestamp;
    /**
     * Written by load, by save and by the canceller. Once CANCELLED, load and save both stop at
     * their entry check, and neither moves it away from CANCELLED.
     */
    volatile CancelState state = CancelState.NONE;
    private final Playlist playlist;
    /** The playlist read by load, for toPlaylist. */
    private Playlist loaded;

    public PlaylistStore() {
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads filename. A missing file throws FileNotFoundException, an unreadable or malformed one
     * IOException; after a cancel it returns with nothing loaded.
     */
    public void load(Context context, String filename) throws IOException {
        // A store that is already cancelled reads nothing and keeps its earlier result.
        if (state == CancelState.CANCELLED) return;
        state = CancelState.LOADING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(new File(context.getFilesDir(), filename));
            try {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    // Checked once per 8192-byte chunk, so a cancel stops a long read within one
                    // chunk; the finally still closes the file, and loaded stays unchanged.
                    if (state == CancelState.CANCELLED) return;
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // Decoded as UTF-8, the charset save writes with.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            Playlist parsed = fromJson(json);
            // A cancel that arrives during parsing drops the parsed playlist, so timestamp and
            // loaded change only when the whole load succeeds.
            if (state == CancelState.CANCELLED) return;
            // A file without "timestamp" throws JSONException here and fails as unreadable, even
            // when its tracks parsed.
            timestamp = json.getLong("timestamp");
            loaded = parsed;
            state = CancelState.DONE;
        } catch (JSONException | IllegalArgumentException e) {
            state = CancelState.FAILED;
            throw new IOException("Cannot read playlist " + filename, e);
        } catch (IOException e) {
            state = CancelState.FAILED;
            throw e;
        }
    }

    /** Writes the playlist to filename with the current time; a cancel before writing throws. */
    public void save(Context context, String filename) throws IOException {
        // Unlike load, a cancelled save throws, so the caller can tell that nothing was written.
        if (state == CancelState.CANCELLED) throw new InterruptedIOException("cancelled");
        state = CancelState.SAVING;
        byte[] bytes;
        try {
            // Set before toJson, which writes this value into the file.
            timestamp = System.currentTimeMillis();
            bytes = toJson().toString().getBytes("UTF-8");
        } catch (JSONException e) {
            state = CancelState.FAILED;
            throw new IOException("Cannot write playlist " + filename, e);
        }
        // Last cancel point; from here on the file is opened and written even if a cancel comes
        // in.
        if (state == CancelState.CANCELLED) throw new InterruptedIOException("cancelled");
        // FileOutputStream truncates an existing file, so the previous content is gone from this
        // point.
        OutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename));
        try {
            out.write(bytes);
            state = CancelState.DONE;
        } catch (IOException e) {
            state = CancelState.FAILED;
            throw e;
        } finally {
            out.close();
        }
    }

    /**
     * Reads the playlist given to the constructor. Enums are stored by name() so that fromJson can
     * restore them with valueOf.
     */
    private JSONObject toJson() throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            tracks.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("trackType", item.getTrackType().name())
                    .put("artist", item.getArtist())
                    .put("album", item.getAlbum())
                    .put("year", item.getYear()));
        }
        return new JSONObject()
                .put("timestamp", timestamp)
                .put("id", playlist.getId())
                .put("name", playlist.getName())
                .put("folder", playlist.getFolder())
                .put("className", playlist.getClassName())
                .put("loadPolicy", playlist.getLoadPolicy().name())
                .put("playMode", playlist.getPlayMode().name())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("position", playlist.getPosition())
                .put("tracks", tracks);
    }

    /** The playlist read by load, or null when none was loaded. */
    public Playlist toPlaylist(Context context) {
        return loaded;
    }

    /** A SHUFFLE playlist gets a new playing order, with its current track first. */
    private static Playlist fromJson(JSONObject json) throws JSONException {
        // "tracks" is required. Per track, uri and trackType are required, while title,
        // description and the tags fall back to "" when absent.
        JSONArray array = json.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject trackJson = array.getJSONObject(i);
            AudioItem item = new AudioItem(trackJson.getString("uri"), trackJson.optString("title"),
                    trackJson.optString("description"), TrackType.valueOf(trackJson.getString("trackType")));
            item.setTags(trackJson.optString("artist"), trackJson.optString("album"), trackJson.optString("year"));
            tracks.add(item);
        }
        // A missing id, name or className becomes null and a missing folder becomes "", but
        // loadPolicy must be present and must name a constant.
        Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null),
                json.optString("folder", ""), json.optString("className", null),
                LoadPolicy.valueOf(json.getString("loadPolicy")), tracks);
        playlist.setPlayMode(PlayMode.valueOf(json.getString("playMode")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        // A missing currentIndex gives -1 and a missing position gives 0.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        playlist.setPosition(json.optLong("position"));
        // Runs after setCurrentIndex, so the shuffle knows which track to keep first.
        if (playlist.getPlayMode() == PlayMode.SHUFFLE) playlist.shuffle();
        return playlist;
    }

    public boolean isLoading() {
        return state == CancelState.LOADING;
    }

    public boolean isSaving() {
        return state == CancelState.SAVING;
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == CancelState.FAILED;
    }
}
