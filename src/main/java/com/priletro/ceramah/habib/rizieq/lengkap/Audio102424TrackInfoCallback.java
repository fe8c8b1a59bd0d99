/*
 * Receives a finished track-info lookup for one item and turns it into the activity's track-info
 * dialog. It closes dialog 3 and clears the task. It copies the item's title and description and
 * the info's artist, album and year into the activity's fields, then opens dialog 2.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102424TrackInfoCallback implements TrackInfoListener {
   final Audio102424 activity;
   final AudioItem item;

   Audio102424TrackInfoCallback(Audio102424 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Replaces dialog 3 with dialog 2. A null info blanks artist, album and year, so values from an
    * earlier track do not linger.
    */
   @Override
   public final void onInfoLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.trackInfoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      if (info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      // Always blanked on this path, whether or not info is null.
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Reset so dialog 2 opens at the top rather than at an earlier track's scroll offset.
      this.activity.trackInfoScrollY = 0;
      // Set before showDialog(2). The dialog's cancel and click listeners clear it again.
      this.activity.showingTrackInfo = true;
      this.activity.pendingTrackItem = null;
      this.activity.showDialog(2);
   }
}
