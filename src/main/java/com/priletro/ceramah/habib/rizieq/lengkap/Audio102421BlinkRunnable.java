package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421BlinkRunnable implements Runnable {
   final Audio102421 activity;

   Audio102421BlinkRunnable(Audio102421 activity) {
      this.activity = activity;
   }

   /**
    * Toggles the time label between visible (0) and invisible (4, which keeps its layout space),
    * flipping showTimeOnNextBlink each run. Does nothing while the label is null.
    */
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.showTimeOnNextBlink) {
            this.activity.currentTimeView.setVisibility(0);
         } else {
            this.activity.currentTimeView.setVisibility(4);
         }

         Audio102421 owner = this.activity;
         boolean next;
         if(this.activity.showTimeOnNextBlink) {
            next = false;
         } else {
            next = true;
         }

         owner.showTimeOnNextBlink = next;
      }

   }
}
