/*
 * Gathers up to six text tags through chained setters and turns them into one TrackInfo. Each
 * setter replaces a null with an empty string, so build always passes six non-null strings, and a
 * tag that was never set stays empty.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** Collects the tags a MediaMetadataRetriever gives (null when absent) into a TrackInfo. */
public final class TrackMetadataBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    public TrackMetadataBuilder setTitle(String title) {
        this.title = orBlank(title);
        return this;
    }

    public TrackMetadataBuilder setArtist(String artist) {
        this.artist = orBlank(artist);
        return this;
    }

    public TrackMetadataBuilder setAlbum(String album) {
        this.album = orBlank(album);
        return this;
    }

    public TrackMetadataBuilder setYear(String year) {
        this.year = orBlank(year);
        return this;
    }

    /** Milliseconds, as the retriever's text. */
    public TrackMetadataBuilder setDuration(String duration) {
        this.duration = orBlank(duration);
        return this;
    }

    public TrackMetadataBuilder setGenre(String genre) {
        this.genre = orBlank(genre);
        return this;
    }

    /**
     * Can be called more than once. Each call makes a new TrackInfo from the current values, in
     * the order title, artist, album, year, duration, genre.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }

    /**
     * A null tag becomes "" so TrackInfo never receives null, and a non-null tag is kept
     * unchanged.
     */
    private static String orBlank(String tag) {
        return tag != null ? tag : "";
    }
}
