/*
 * Turns user drags on the seek bar into seeks on AudioService and keeps the time label in step.
 * Progress values go unchanged to both seekTo and TimeFormatter.format, so the bar uses the same
 * unit as the service position.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.SeekBar;

final class Audio102424SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio102424 activity;

   Audio102424SeekBarListener(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * Only user drags act. The service seeks only while this playlist is playing, but the time
    * label always follows the drag.
    */
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // setProgress calls from the progress loop arrive with fromUser false, so they never seek
      // the service back.
      if (fromUser && this.activity.audioService != null) {
         if (this.activity.isPlayingThisPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setTimeCurrent(TimeFormatter.format(progress));
      }
   }

   /**
    * Start and stop of a touch need no handling, because seeking follows every change in
    * onProgressChanged.
    */
   public final void onStartTrackingTouch(SeekBar bar) {}

   public final void onStopTrackingTouch(SeekBar bar) {}
}
