/*
 * Receives the tag info loaded for one AudioItem and shows it in dialog 2 of Audio102419. It first
 * removes dialog 3 and drops the load task. It then fills the activity's trackInfo fields, resets
 * the scroll position and sets showingTrackInfo before showDialog opens the dialog.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class MetadataCallbackListener
    implements TrackInfoListener
{

    MetadataCallbackListener(Audio102419 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Title and source always come from the AudioItem. Tag fields come from info and fall
     * back to empty strings, so none is left null.
     */
    @Override
    public final void onInfoLoaded(TrackInfo info)
    {
        activity.removeDialog(3);
        Audio102419.clearLoadTask(activity);
        activity.trackInfoTitle = item.getTitle();
        if(info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is emptied on both the null and non-null paths.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio102419.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The pending item is cleared only after its title and description have been copied.
        Audio102419.clearPendingTrackInfoItem(activity);
        activity.showDialog(2);
    }

    final Audio102419 activity;
    final AudioItem item;
}
