/*
 * When the attached dialog is cancelled, stops the activity's running info task, clears the task
 * and the pending item, and removes dialog 3. If no task exists, a cancel does nothing.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102420TaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio102420 activity;

   Audio102420TaskCancelListener(Audio102420 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         Audio102420.clearPendingItem(this.activity);
         Audio102420.clearInfoTask(this.activity);
         this.activity.removeDialog(3);
      }
   }
}
