/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, such as by the back button.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102420CancelListener implements DialogInterface.OnCancelListener {
   final Audio102420 activity;

   Audio102420CancelListener(Audio102420 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
