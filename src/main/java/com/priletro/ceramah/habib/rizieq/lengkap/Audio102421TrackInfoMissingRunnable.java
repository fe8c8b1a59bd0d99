/*
 * Closes progress dialog 3 and shows a long toast with unable_to_get_track_info. Unlike the error
 * runnable, it leaves the pending task and the getting-info flag untouched.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.Toast;

final class Audio102421TrackInfoMissingRunnable implements Runnable {
   final Audio102421 activity;

   Audio102421TrackInfoMissingRunnable(Audio102421 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
