package com.priletro.ceramah.habib.rizieq.lengkap;

final class TrackLoadRunnable
    implements Runnable
{

    TrackLoadRunnable(Audio102419 audio102419, AudioItem audioitem)
    {
        audio = audio102419;
        item = audioitem;
    }

    /**
     * Shows the track-info dialog with only title and source filled and every tag field blank.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio102419.clearLoadTask(audio);
        Audio102419.clearPendingTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio102419.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio102419 audio;
    final AudioItem item;
}
