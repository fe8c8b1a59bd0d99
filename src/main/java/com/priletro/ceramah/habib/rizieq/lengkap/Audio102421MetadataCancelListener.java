/*
 * Runs when the metadata progress dialog is cancelled. If a metadata task is pending, it cancels
 * the task, clears the activity's getting-info flag and task reference, and removes dialog 3.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102421MetadataCancelListener implements DialogInterface.OnCancelListener {
   final Audio102421 activity;

   Audio102421MetadataCancelListener(Audio102421 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.metadataTask != null) {
         // cancel(true) lets a running fetch be interrupted. With no task, nothing is cleared or
         // removed.
         this.activity.metadataTask.cancel(true);
         Audio102421.clearGettingTrackInfo(this.activity);
         Audio102421.clearMetadataTask(this.activity);
         this.activity.removeDialog(3);
      }
   }
}
