package com.priletro.ceramah.habib.rizieq.lengkap;

final class InfoPostRunnable
    implements Runnable
{

    InfoPostRunnable(Audio102420 activity, AudioItem audioitem, StreamMetadata trackmetadata)
    {
        audio = activity;
        item = audioitem;
        metadata = trackmetadata;
    }

    /**
     * Same order as PlayTrackRunnable: dialog 3 is removed, and the flag is set before dialog 2 is
     * shown.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio102420.setTrackInfo(audio, item, metadata);
        Audio102420.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio102420.checkNewTrack(audio, item.getUri());
    }

    final Audio102420 audio;
    final AudioItem item;
    final StreamMetadata metadata;
}
