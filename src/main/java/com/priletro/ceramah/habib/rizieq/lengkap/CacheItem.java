/*
 * Holds the state of one URI in the cache. Its fields are package-private, so the owning map
 * writes them directly and everyone else reads through the getters.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** One cache entry. AudioCacheMap owns and changes the fields; callers only read. */
public class CacheItem {
    /**
     * One instance is shared by every unknown URI, so writing to its fields would change them for
     * all of them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    String filePath = "";
    /** Set once the download is complete, cleared when the file is found gone or deleted. */
    boolean fileExists;
    CacheState state = CacheState.NONE;
    int progress;
    int position;

    /** The item given for an unknown URI; never changed. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isDownloaded() {
        return fileExists;
    }

    public CacheState getState() {
        return state;
    }
}
