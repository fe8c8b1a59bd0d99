/*
 * Shows the track-info dialog after a failed lookup, with only the item's title and description
 * and empty artist, album, year and shoutcast fields. It first removes dialog 3 and clears the
 * pending task and the getting-info flag, as the metadata callback does on a result.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421TrackInfoErrorRunnable implements Runnable {
   final Audio102421 activity;
   final AudioItem item;

   Audio102421TrackInfoErrorRunnable(Audio102421 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio102421.clearMetadataTask(this.activity);
      Audio102421.clearGettingTrackInfo(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio102421.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
