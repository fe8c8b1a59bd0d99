/*
 * When run, it replaces dialog 3 with dialog 2. It fills the info fields from the item and its
 * stream metadata and resets the scroll before setting showingTrackInfo and showing the dialog. It
 * ends by passing the item's URI to checkNewHtml.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class PlayTrackRunnable
    implements Runnable
{

    PlayTrackRunnable(Audio102419 activity, AudioItem item, StreamMetadata metadata)
    {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio102419.setTrackInfo(activity, item, metadata);
        Audio102419.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio102419.checkNewHtml(activity, item.getUri());
    }

    final Audio102419 activity;
    final AudioItem item;
    final StreamMetadata metadata;
}
