package com.priletro.ceramah.habib.rizieq.lengkap;

/** Receives the tags that AssetInfoFetcher or StreamInfoFetcher read, on the main thread. */
public interface TrackInfoListener {
    /** Called once; info is TrackInfo.empty() when the tags could not be read. */
    void onInfoLoaded(TrackInfo info);
}
