/*
 * One enum covers both phases of an entry, from its download through its playback.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** State of a cache entry: its download, then its playback. */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, PAUSED, STOPPED, STREAMING
}
