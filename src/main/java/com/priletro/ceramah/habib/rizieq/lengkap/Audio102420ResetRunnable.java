/*
 * Opens track info dialog 2 for an item using only the item's own title and description. It first
 * removes dialog 3 and clears the info task and pending item, then blanks the artist, album, year
 * and shoutcast fields and resets the scroll offset before showing the dialog.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102420ResetRunnable implements Runnable {
   final Audio102420 activity;
   final AudioItem item;

   Audio102420ResetRunnable(Audio102420 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio102420.clearInfoTask(this.activity);
      Audio102420.clearPendingItem(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      Audio102420.resetTrackInfoScroll(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
