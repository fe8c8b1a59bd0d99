/*
 * Copies the audio service's playback position into the Audio102421 seek bar and time label. While
 * the service reports playing, it posts the activity's positionUpdater again after 1000 ms, which
 * gives a once-per-second refresh that ends when playback stops.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421ProgressRunnable implements Runnable {
   final Audio102421 activity;

   Audio102421ProgressRunnable(Audio102421 activity) {
      this.activity = activity;
   }

   public final void run() {
      update: {
         // Nothing is updated while either the service or the seek bar is null.
         if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
               int position = this.activity.audioService.getPosition();
               // A position of -1 is still written to the seek bar, but the label shows 0:00
               // instead of a formatted time.
               if(position != -1) {
                  this.activity.seekBar.setProgress(position);
                  this.activity.setCurrentTimeText(Audio102421.formatTime(position));
               } else {
                  this.activity.seekBar.setProgress(position);
                  this.activity.setCurrentTimeText("0:00");
               }

               if(this.activity.audioService.isPlaying()) {
                  this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
               }
               break update;
            }

            Audio102421.isPositionFallbackEnabled();
         }

         return;
      }

   }
}
