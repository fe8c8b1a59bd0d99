package com.priletro.ceramah.habib.rizieq.lengkap;

final class MetadataCallbackListener
    implements TrackInfoListener
{

    MetadataCallbackListener(Audio102419 audio102419, AudioItem audioitem)
    {
        audio = audio102419;
        item = audioitem;
    }

    /**
     * Title and source always come from the AudioItem. Tag fields come from trackinfo and fall
     * back to empty strings, so none is left null.
     */
    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        Audio102419.clearLoadTask(audio);
        audio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Cleared every time; no value is taken from the metadata.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio102419.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio102419.clearPendingTrackInfoItem(audio);
        audio.showDialog(2);
    }

    final Audio102419 audio;
    final AudioItem item;
}
