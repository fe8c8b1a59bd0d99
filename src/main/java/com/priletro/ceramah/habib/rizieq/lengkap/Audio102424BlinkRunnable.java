/*
 * Each run flips the activity's current-time label once, and the shared timeLabelHidden flag
 * remembers which way it went. It never reposts itself, so a blink needs it run again and again.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.view.View;

final class Audio102424BlinkRunnable implements Runnable {
   final Audio102424 activity;

   Audio102424BlinkRunnable(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * Toggles the time label between visible and invisible (which keeps its layout space),
    * flipping timeLabelHidden each run. Does nothing while the label is null.
    */
   public final void run() {
      if (this.activity.timeCurrentView != null) {
         if (this.activity.timeLabelHidden) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         this.activity.timeLabelHidden = !this.activity.timeLabelHidden;
      }
   }
}
