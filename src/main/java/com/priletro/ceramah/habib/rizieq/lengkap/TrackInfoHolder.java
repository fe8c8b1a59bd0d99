/*
 * Holds one track's title, album, artist and year, each starting as an empty string, plus an
 * initially empty extras list, tied to its owner.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import java.util.ArrayList;
import java.util.List;

final class TrackInfoHolder
{

    private TrackInfoHolder(TrackInfoOwner trackInfoOwner)
    {
        owner = trackInfoOwner;
        title = "";
        album = "";
        artist = "";
        year = "";
        extras = new ArrayList();
    }

    /**
     * The byte argument only selects this constructor and is discarded.
     */
    TrackInfoHolder(TrackInfoOwner trackInfoOwner, byte unused)
    {
        this(trackInfoOwner);
    }

    String album;
    String artist;
    List extras;
    final TrackInfoOwner owner;
    String title;
    String year;
}
