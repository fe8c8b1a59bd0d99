/*
 * Receives the fetched TrackInfo for one AudioItem and shows it in dialog 2. Dialog 3 and the info
 * task are cleared first. The title and description then come from the item, while the artist,
 * album and year come from the fetched info.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102420TrackInfoCallback implements TrackInfoListener {
   final Audio102420 activity;
   final AudioItem item;

   Audio102420TrackInfoCallback(Audio102420 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      Audio102420.clearInfoTask(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null result is treated as no metadata: the three fields become empty strings and the
      // dialog still opens.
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
      Audio102420.resetTrackInfoScroll(this.activity);
      this.activity.showingTrackInfo = true;
      // The pending item is cleared only after every field is set, just before dialog 2 is shown.
      Audio102420.clearPendingItem(this.activity);
      this.activity.showDialog(2);
   }
}
