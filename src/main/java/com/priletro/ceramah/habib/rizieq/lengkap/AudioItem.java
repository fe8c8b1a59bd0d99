/*
 * Describes one track as an immutable URI, title, description and TrackType, plus artist, album
 * and year tags that can be changed. The TrackType alone decides how the track is opened (asset or
 * network), whether it can be cached, and whether its URI can be shared. Identity checks such as
 * isSameTrack compare the URI and the type and ignore the texts. Parcelling writes the fields in a
 * fixed order, and CREATOR reads them back in that same order.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where its audio is (an asset file name under the playlist's folder, or
 * a URL), how to reach it, and the texts shown for it. Parcelable, since it travels as an intent
 * extra and in the saved instance state.
 */
public class AudioItem implements Parcelable {
    /**
     * Has empty strings and the REMOTE type, so hasShareableUri is false for it, and isSameTrack
     * matches it with any REMOTE item whose URI is "".
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    /**
     * The tags start as "" and setTags turns null into "", so their getters never return null.
     */
    private String artist = "";
    private String album = "";
    private String year = "";

    public AudioItem(String uri, String title, String description, TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }

    /** The one item that stands for "no track"; callers compare with it. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getTrackType() {
        return trackType;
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

    void setTags(String artist, String album, String year) {
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /** Reached over the network: a remote file or a live stream. */
    public boolean isRemote() {
        // Every type other than ASSET counts as remote, so a new TrackType constant would be
        // opened over the network.
        return trackType != TrackType.ASSET;
    }

    /** A remote file can be kept in the audio cache; assets and live streams cannot. */
    public boolean isDownloadable() {
        // Narrower than isRemote: a live stream is remote but is never downloadable.
        return trackType == TrackType.REMOTE;
    }

    /** Only a URL means something outside the app; an asset's file name does not. */
    public boolean hasShareableUri() {
        return isRemote() && uri != null && uri.length() > 0;
    }

    /** Same audio: both present with equal URIs and types. */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        // For example, "a.mp3" as an ASSET and "a.mp3" as a REMOTE track are different tracks. A
        // null URI never matches, not even another null URI.
        return a != null && b != null && a.trackType == b.trackType
                && a.uri != null && a.uri.equals(b.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // Written by name and read back with valueOf, so reordering the TrackType constants keeps
        // parcels readable but renaming one does not.
        out.writeString(trackType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, which keeps these three reads in the
            // order writeToParcel wrote them; the tags come last.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
            item.setTags(in.readString(), in.readString(), in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
