package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421PlayTrackRunnable implements Runnable {
   final AudioItem item;
   final Audio102421 activity;
   final TrackMetadata track;

   Audio102421PlayTrackRunnable(Audio102421 activity, AudioItem item, TrackMetadata track) {
      this.activity = activity;
      this.item = item;
      this.track = track;
   }

   /**
    * Removes dialog 3 and sets showingTrackInfo before opening dialog 2. The item url is passed on
    * last.
    */
   public final void run() {
      this.activity.removeDialog(3);
      Audio102421.access$3200(this.activity, this.item, this.track);
      Audio102421.access$4600(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Audio102421.access$4100(this.activity, this.item.getUrl());
   }
}
