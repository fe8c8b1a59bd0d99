/*
 * Immutable holder of one file's tags. StreamInfoFetcher fills it through TrackMetadataBuilder, or
 * returns the shared blank instance when reading fails.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** The tags read from an audio file; a missing tag is "". Made by TrackMetadataBuilder. */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Package-private, so instances come only from code in this package; the argument order is
     * title, artist, album, year, duration, genre.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The one instance with every tag blank, given when the tags could not be read. */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
