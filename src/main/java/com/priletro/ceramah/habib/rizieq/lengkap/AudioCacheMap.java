/*
 * Keeps one CacheItem per audio URI in insertion order, plus the folder where cached files go.
 * Setters create entries on demand through entry, while getters fall back to CacheItem.empty(), so
 * a lookup never adds a URI. Only status changes reach the listener. The file format (writeTo and
 * readFrom) and the parcel store entries in the same field order, but only the parcel carries the
 * directory.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AudioCacheStore the service keeps: entries by URI and the directory their files go to.
 * Parcelable, as it travels to AudioCacheSaver and back from AudioCacheLoader; those write it to a
 * file with writeTo and read it with readFrom. The directory is not saved: whoever makes or loads
 * a map sets it from directoryOf.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** A placeholder that AudioCacheService replaces with a new map. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Insertion order is kept, so writeTo and the parcel list URIs in the order they were first
     * set, and a map read back keeps that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Empty until setDirectory, readFrom or the parcel sets it; createFilePath builds every path
     * under it.
     */
    private String directory = "";
    /**
     * Neither parcelled nor saved. A map that arrives through the parcel or readFrom has no
     * listener until setListener is called, as AudioCacheLoaderReceiver does.
     */
    private CacheListener listener;

    /** The cache folder of the app: "audio_cache" in its files directory. */
    static String directoryOf(Context context) {
        // Only the path is built; nothing here creates the folder.
        return new File(context.getFilesDir(), "audio_cache").getPath();
    }

    void setDirectory(String directory) {
        this.directory = directory;
    }

    /** The entry of a URI, made if missing. */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gets CacheItem.empty() and is not added, so contains stays false
        // afterwards.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean hasFile(String uri) {
        return getItem(uri).fileExists;
    }

    /**
     * The URI's last path segment made file-safe, with the URI's hash before its extension so two
     * URIs ending alike get different files.
     */
    @Override
    public String createFilePath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        // A URI with no path segments has no last segment, so the base name falls back to "audio".
        if (name == null) name = "audio";
        int dot = name.lastIndexOf('.');
        // With no dot, or only a leading one as in ".mp3", the hash goes at the end: "track"
        // becomes "track_" followed by the hex hash.
        if (dot <= 0) dot = name.length();
        // With a hash of 0x1f, "song.mp3" becomes "song_1f.mp3". toHexString shows a negative hash
        // unsigned, for example -1 as ffffffff, so the part is 1 to 8 hex digits with no minus
        // sign.
        name = name.substring(0, dot) + "_" + Integer.toHexString(uri.hashCode()) + name.substring(dot);
        // Any character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so a space turns into "_". Only the file name is altered, not the directory.
        return new File(directory, name.replaceAll("[^A-Za-z0-9._-]", "_")).getPath();
    }

    @Override
    public void setProgress(String uri, int progress) {
        // Creates the entry if needed but does not notify the listener.
        entry(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheState status) {
        entry(uri).progress = progress;
        // Routed through setStatus, so the listener hears the change just as with a plain status
        // update.
        setStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        entry(uri).state = status;
        // Fired on every call, even when the new status equals the old one.
        if (listener != null) listener.onStatusChange(uri, status);
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public void setFilePath(String uri, String filepath) {
        entry(uri).filePath = filepath;
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public void setFileExists(String uri, boolean exists) {
        entry(uri).fileExists = exists;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    /** The entry's path with FileDownloader's suffix, as the downloader names its partial file. */
    @Override
    public String getTempPath(String uri) {
        // For a URI with no entry, the suffix is appended to the empty item's path.
        return getFilePath(uri) + FileDownloader.TEMP_SUFFIX;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlaybackPosition(String uri, int positionMs) {
        entry(uri).position = positionMs;
    }

    @Override
    public void removeTrack(String uri) {
        // Only the entry goes; any file at its path stays on disk.
        items.remove(uri);
    }

    /** Writes the entries: their count, then each URI with its fields. */
    void writeTo(DataOutputStream out) throws IOException {
        // The count comes first, so readFrom knows how many records follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes and
            // NullPointerException for null, so every key and filePath must be non-null and fit
            // that limit.
            out.writeUTF(e.getKey());
            out.writeUTF(item.filePath);
            out.writeBoolean(item.fileExists);
            // Stored by enum name, so renaming a CacheState constant makes older files fail in
            // readFrom.
            out.writeUTF(item.state.name());
            out.writeInt(item.progress);
            out.writeInt(item.position);
        }
    }

    /** Reads what writeTo wrote into a map with the given directory. */
    static AudioCacheMap readFrom(DataInputStream in, String directory) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        map.directory = directory;
        // A zero or negative count reads no entries and yields an empty map.
        for (int remaining = in.readInt(); remaining > 0; remaining--) {
            // If a URI repeats, entry keeps its first position in the order and the later record
            // overwrites its fields.
            CacheItem item = map.entry(in.readUTF());
            item.filePath = in.readUTF();
            item.fileExists = in.readBoolean();
            // An unknown name throws IllegalArgumentException, which AudioCacheLoader answers with
            // ERROR.
            item.state = CacheState.valueOf(in.readUTF());
            item.progress = in.readInt();
            item.position = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Here the directory comes first, unlike writeTo, and createFromParcel must read in
        // exactly this order.
        out.writeString(directory);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeString(e.getKey());
            out.writeString(item.filePath);
            // The boolean is written as 1 or 0 and read back as true for any non-zero value.
            out.writeInt(item.fileExists ? 1 : 0);
            out.writeString(item.state.name());
            out.writeInt(item.progress);
            out.writeInt(item.position);
        }
    }

    /**
     * Reads fields in writeToParcel's order; any mismatch would shift every later field by one.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            map.directory = in.readString();
            for (int remaining = in.readInt(); remaining > 0; remaining--) {
                CacheItem item = map.entry(in.readString());
                item.filePath = in.readString();
                item.fileExists = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
                item.position = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
