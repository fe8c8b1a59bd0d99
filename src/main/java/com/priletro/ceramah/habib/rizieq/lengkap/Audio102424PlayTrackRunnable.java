/*
 * Runs once a stream's metadata has arrived. It replaces dialog 3 with dialog 2 after storing the
 * item and metadata in the activity through setTrackInfo.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102424PlayTrackRunnable implements Runnable {
   final AudioItem item;
   final Audio102424 activity;
   final StreamMetadata metadata;

   Audio102424PlayTrackRunnable(Audio102424 activity, AudioItem item, StreamMetadata metadata) {
      this.activity = activity;
      this.item = item;
      this.metadata = metadata;
   }

   /**
    * Removes dialog 3 and sets showingTrackInfo before opening dialog 2. The item url is passed on
    * last.
    */
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.setTrackInfo(this.item, this.metadata);
      // Reset before showDialog(2), so the dialog opens at the top instead of at an earlier
      // track's offset.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      this.activity.isNewHtml(this.item.getUri());
   }
}
