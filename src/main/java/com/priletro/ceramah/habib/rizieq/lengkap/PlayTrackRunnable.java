package com.priletro.ceramah.habib.rizieq.lengkap;

final class PlayTrackRunnable
    implements Runnable
{

    PlayTrackRunnable(Audio102419 audio102419, AudioItem audioitem, StreamMetadata metadata)
    {
        audio = audio102419;
        item = audioitem;
        this.metadata = metadata;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before showDialog so
     * the flag is already true while dialog 2 is built.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Audio102419.setTrackInfo(audio, item, metadata);
        Audio102419.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio102419.checkNewHtml(audio, item.getUri());
    }

    final Audio102419 audio;
    final AudioItem item;
    final StreamMetadata metadata;
}
