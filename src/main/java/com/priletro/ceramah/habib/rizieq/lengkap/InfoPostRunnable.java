/*
 * When run, it replaces dialog 3 with dialog 2 for Audio102420. It fills the track info from the
 * item and its stream metadata, resets the scroll and sets showingTrackInfo before showing the
 * dialog. It then passes the item's URI to checkNewTrack.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class InfoPostRunnable
    implements Runnable
{

    InfoPostRunnable(Audio102420 activity, AudioItem item, StreamMetadata metadata)
    {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio102420.setTrackInfo(activity, item, metadata);
        Audio102420.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio102420.checkNewTrack(activity, item.getUri());
    }

    final Audio102420 activity;
    final AudioItem item;
    final StreamMetadata metadata;
}
