/*
 * Immutable value filled by TrackInfoFetcher.parse from the status line. The shared EMPTY instance
 * stands in when no page could be read. All fields are final and set once through the
 * package-private constructor.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/**
 * A live stream's status as its Shoutcast status page (7.html) gives it: current listeners,
 * status, peak, max, unique, bitrate and song title. The page has one listener limit, "max", the
 * number of listeners the server takes: both getListenerCapacity and getMaxListeners return it.
 * The unique listeners count is not kept, since the screens show no such line.
 */
public final class StreamMetadata {
    /**
     * Blank title and every count 0. A new instance with the same values is a different reference,
     * so only empty() marks "no status".
     */
    private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0);

    private final String streamTitle;
    private final int onlineStatus;
    private final int currentListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;

    /**
     * The arguments are not in the page's order: parse passes status before current listeners, and
     * passes bitrate right after max, skipping the unique count that sits between them on the
     * page.
     */
    StreamMetadata(String streamTitle, int onlineStatus, int currentListeners, int peakListeners,
            int maxListeners, int bitrate) {
        this.streamTitle = streamTitle;
        this.onlineStatus = onlineStatus;
        this.currentListeners = currentListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    /** The one instance that stands for "no status"; the screens compare with it by reference. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /** The song on air, or "" if the page names none. */
    public String getStreamTitle() {
        return streamTitle;
    }

    /** 1 when the stream's source is on air, 0 when it is off. */
    public int getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Listeners connected when the page was read.
     */
    public int getCurrentListeners() {
        return currentListeners;
    }

    /** The page's "max" field: how many listeners the server takes at once. */
    public int getListenerCapacity() {
        return maxListeners;
    }

    /** The most listeners connected at once so far. */
    public int getPeakListeners() {
        return peakListeners;
    }

    /** The page's "max" field, as getListenerCapacity. */
    public int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    public int getBitrate() {
        return bitrate;
    }
}
