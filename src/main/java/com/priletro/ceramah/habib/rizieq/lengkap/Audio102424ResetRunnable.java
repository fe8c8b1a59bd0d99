/*
 * Opens the track-info dialog for an item without any fetched details. It closes dialog 3, drops
 * the task and pending item, and fills the activity's track-info fields from the item alone.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102424ResetRunnable implements Runnable {
   final Audio102424 activity;
   final AudioItem item;

   Audio102424ResetRunnable(Audio102424 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Same result as a track-info callback with null info: dialog 2 opens with only title and
    * description, and every other field is emptied.
    */
   public final void run() {
      this.activity.removeDialog(3);
      // Only the reference is dropped here. Unlike Audio102424TaskCancelListener, this does not
      // call cancel on the task.
      this.activity.trackInfoTask = null;
      this.activity.pendingTrackItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
