/*
 * Names the three sources a track's audio can come from and answers the two questions callers ask
 * of a type, while fromName maps a resource entry back to a constant.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** Where a track's audio comes from, as named in the track types resource arrays. */
public enum TrackType {
    STREAM, ASSET, REMOTE;

    /** A live stream: it has no end and no file to keep. */
    public boolean isStream() {
        return this == STREAM;
    }

    /** Bundled with the app under the playlist's asset folder. */
    public boolean isLocal() {
        return this == ASSET;
    }

    /** The type named by a track types entry ("stream", "asset", "remote"), or null for others. */
    public static TrackType fromName(String name) {
        // Case is ignored, so "Asset" and "ASSET" both give ASSET. A null name matches no constant
        // and gives null.
        for (TrackType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
