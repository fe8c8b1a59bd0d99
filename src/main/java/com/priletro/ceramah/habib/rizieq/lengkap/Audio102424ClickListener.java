/*
 * Button listener for the track-info dialog that only clears the activity's showingTrackInfo flag.
 * It never dismisses the dialog itself.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102424ClickListener implements DialogInterface.OnClickListener {
   final Audio102424 activity;

   Audio102424ClickListener(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * Any button clears showingTrackInfo. Which button was pressed is not checked.
    */
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
