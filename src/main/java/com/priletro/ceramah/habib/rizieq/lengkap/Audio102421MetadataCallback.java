/*
 * Completes a track-info request for an Audio102421 activity. When metadata loading finishes, it
 * closes dialog 3, clears the pending task, fills the activity's trackInfo fields from the item
 * and the returned TrackInfo, and opens dialog 2. A null info gives an empty artist, album and
 * year. The title and description still come from the item.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421MetadataCallback implements TrackInfoListener {
   final Audio102421 activity;
   final AudioItem item;

   Audio102421MetadataCallback(Audio102421 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      Audio102421.clearMetadataTask(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Resets the saved offset so dialog 2 does not reuse the previous track's scroll position.
      Audio102421.resetTrackInfoScrollY(this.activity);
      // Set before showDialog(2). The ok and cancel listeners clear it again.
      this.activity.showingTrackInfo = true;
      Audio102421.clearGettingTrackInfo(this.activity);
      this.activity.showDialog(2);
   }
}
