/*
 * Used when the track-info dialog is cancelled rather than closed by a button; it matches
 * Audio102424ClickListener, so every way out clears showingTrackInfo.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102424CancelListener implements DialogInterface.OnCancelListener {
   final Audio102424 activity;

   Audio102424CancelListener(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * Cancelling the track-info dialog clears showingTrackInfo, as a button click does.
    */
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
