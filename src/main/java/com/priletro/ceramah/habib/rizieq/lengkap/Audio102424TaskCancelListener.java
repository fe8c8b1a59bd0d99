/*
 * Listens for cancellation of dialog 3 while track info is being fetched. Cancelling stops the
 * fetch task and clears the activity's task and pending item.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102424TaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio102424 activity;

   Audio102424TaskCancelListener(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * With no trackInfoTask nothing else happens. Otherwise the task is cancelled with interruption
    * and dialog 3 is removed.
    */
   public final void onCancel(DialogInterface dialog) {
      if (this.activity.trackInfoTask != null) {
         // The references are cleared after cancelling, so a second cancel finds no task and does
         // nothing.
         this.activity.trackInfoTask.cancel(true);
         this.activity.pendingTrackItem = null;
         this.activity.trackInfoTask = null;
         this.activity.removeDialog(3);
      }
   }
}
