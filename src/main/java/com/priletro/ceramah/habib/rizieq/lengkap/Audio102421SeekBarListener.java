/*
 * Turns user drags on the Audio102421 seek bar into seeks on the audio service and updates the
 * time label to match. Progress changes made in code are ignored.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.SeekBar;

final class Audio102421SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio102421 activity;

   Audio102421SeekBarListener(Audio102421 activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         // The seek is sent only when this activity's playlist is the one playing, but the label
         // still follows the thumb either way.
         if(this.activity.isPlayingThisPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTimeText(Audio102421.formatTime(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar bar) {}

   public final void onStopTrackingTouch(SeekBar bar) {}
}
