package com.priletro.ceramah.habib.rizieq.lengkap;

import android.view.View;

final class Audio102421BlinkRunnable implements Runnable {
   final Audio102421 activity;

   Audio102421BlinkRunnable(Audio102421 activity) {
      this.activity = activity;
   }

   /**
    * Toggles the time label between visible and invisible (which keeps its layout space),
    * flipping showTimeOnNextBlink each run. Does nothing while the label is null.
    */
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.showTimeOnNextBlink) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         boolean next;
         if(this.activity.showTimeOnNextBlink) {
            next = false;
         } else {
            next = true;
         }

         this.activity.showTimeOnNextBlink = next;
      }

   }
}
