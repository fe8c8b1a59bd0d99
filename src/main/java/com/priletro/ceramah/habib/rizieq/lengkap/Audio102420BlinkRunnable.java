package com.priletro.ceramah.habib.rizieq.lengkap;

import android.view.View;

final class Audio102420BlinkRunnable implements Runnable {
   final Audio102420 activity;

   Audio102420BlinkRunnable(Audio102420 activity) {
      this.activity = activity;
   }

   /**
    * Toggles the time label between visible and invisible (which keeps its layout space),
    * flipping showTimeOnBlink each run. Does nothing while the label is null.
    */
   public final void run() {
      if (this.activity.currentTimeView != null) {
         if (this.activity.showTimeOnBlink) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         boolean next;
         if (this.activity.showTimeOnBlink) {
            next = false;
         } else {
            next = true;
         }

         this.activity.showTimeOnBlink = next;
      }

   }
}
