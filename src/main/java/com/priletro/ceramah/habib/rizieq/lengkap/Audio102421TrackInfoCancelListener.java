/*
 * Clears the activity's showingTrackInfo flag when the track-info dialog is cancelled, just as the
 * ok listener does on a click.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class Audio102421TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio102421 activity;

   Audio102421TrackInfoCancelListener(Audio102421 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
