/*
 * Performs one tick of the activity's progress loop. It reads the position from AudioService,
 * shows it on the seek bar and as formatted text, and schedules the next tick through the seek
 * bar's handler.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102424ProgressRunnable implements Runnable {
   final Audio102424 activity;

   Audio102424ProgressRunnable(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * Syncs the seek bar and time label with the service position. progressUpdater is reposted
    * after 1000 ms only while the service reports playing, so updates stop when playback stops.
    */
   public final void run() {
      // Before the service is bound or the bar exists, the tick does nothing and posts nothing, so
      // the loop ends until progressUpdater is posted again.
      if (this.activity.audioService != null && this.activity.seekBar != null) {
         int position = this.activity.audioService.getPosition();
         if (position != -1) {
            this.activity.seekBar.setProgress(position);
            this.activity.setTimeCurrent(TimeFormatter.format(position));
         } else {
            // A position of -1 still goes to the bar, but the label shows 0:00 instead of a
            // formatted time.
            this.activity.seekBar.setProgress(position);
            this.activity.setTimeCurrent("0:00");
         }

         if (this.activity.audioService.isPlaying()) {
            // It posts the activity's progressUpdater field, not this object, so the loop
            // continues only while that field holds this runnable.
            this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
         }
      }
   }
}
