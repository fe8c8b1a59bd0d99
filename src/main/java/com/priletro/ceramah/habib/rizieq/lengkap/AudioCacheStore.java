/*
 * Declares the per-URI store behind the audio cache: for each URI, a path, a downloaded flag, a
 * CacheState, download progress and a playback position. Reads of an unknown URI never fail and
 * writes create the entry, so callers can write without checking contains first. One listener at a
 * time hears every status change.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/**
 * Cache entries keyed by the URI of the audio they hold: each entry's file, state, progress and
 * playback position. Getters on an unknown URI return empty values; setters create the entry.
 */
public interface AudioCacheStore {

    /** The entry of a URI, or CacheItem.empty() if there is none. */
    CacheItem getItem(String uri);

    /**
     * True only for a URI that has an entry; for any other URI, getItem returns the shared empty
     * item.
     */
    boolean contains(String uri);

    /** Whether the entry is marked as having its file downloaded. */
    boolean hasFile(String uri);

    /** Where the file of a URI goes: the cache directory and a file name made from the URI. */
    String createFilePath(String uri);

    void setProgress(String uri, int progress);

    void setProgressStatus(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    CacheState getStatus(String uri);

    void setFilePath(String uri, String filepath);

    /** The entry's file path, or "" if there is none. */
    String getFilePath(String uri);

    /**
     * The flag that hasFile and the entry's isDownloaded report.
     */
    void setFileExists(String uri, boolean exists);

    String getDirectory();

    /** Where the file of a URI is written while its download runs. */
    String getTempPath(String uri);

    /** Told of every status set; null for none. */
    void setListener(CacheListener listener);

    void setPlaybackPosition(String uri, int positionMs);

    /** Drops the entry of a URI; its file is left alone. */
    void removeTrack(String uri);
}
