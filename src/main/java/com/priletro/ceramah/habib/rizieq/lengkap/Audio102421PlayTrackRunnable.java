/*
 * Shows track info for an item whose stream metadata is already at hand. It removes dialog 3,
 * fills the info fields from the item and track through setTrackInfo, resets the scroll offset,
 * sets showingTrackInfo and shows dialog 2, then passes the item's uri to
 * checkDiffersFromLastBadHtml.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421PlayTrackRunnable implements Runnable {
   final AudioItem item;
   final Audio102421 activity;
   final StreamMetadata track;

   Audio102421PlayTrackRunnable(Audio102421 activity, AudioItem item, StreamMetadata track) {
      this.activity = activity;
      this.item = item;
      this.track = track;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Audio102421.setTrackInfo(this.activity, this.item, this.track);
      Audio102421.resetTrackInfoScrollY(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Audio102421.checkDiffersFromLastBadHtml(this.activity, this.item.getUri());
   }
}
