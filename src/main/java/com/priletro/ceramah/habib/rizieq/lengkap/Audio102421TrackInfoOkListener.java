/*
 * Clears showingTrackInfo when a button of the track-info dialog is clicked. Any button has this
 * effect, since which is not read.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102421TrackInfoOkListener implements DialogInterface.OnClickListener {
   final Audio102421 activity;

   Audio102421TrackInfoOkListener(Audio102421 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
