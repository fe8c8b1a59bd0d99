package com.priletro.ceramah.habib.rizieq.lengkap;

/** Receives a live stream's status from TrackInfoFetcher, on the main thread. */
public interface AudioLoadListener {
    void onLoaded(StreamMetadata metadata);

    /** url is the stream's URL; code is one of TrackInfoFetcher's ERROR_ codes. */
    void onError(String url, int code);
}
