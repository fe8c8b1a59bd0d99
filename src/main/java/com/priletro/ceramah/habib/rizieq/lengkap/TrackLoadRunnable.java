/*
 * Shows dialog 2 using only the item's own title and description, with artist, album, year and
 * shoutcast set to empty strings. It first removes dialog 3 and clears the load task and pending
 * item. It then resets the scroll and sets showingTrackInfo before the dialog is shown.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class TrackLoadRunnable
    implements Runnable
{

    TrackLoadRunnable(Audio102419 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio102419.clearLoadTask(activity);
        Audio102419.clearPendingTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio102419.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio102419 activity;
    final AudioItem item;
}
