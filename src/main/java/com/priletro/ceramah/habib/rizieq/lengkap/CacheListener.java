package com.priletro.ceramah.habib.rizieq.lengkap;

/** What an AudioCacheMap tells of its entries. */
public interface CacheListener {

    /** A status was set on the entry of a URI. */
    void onStatusChange(String uri, CacheState status);
}
