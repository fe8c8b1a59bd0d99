/*
 * Handles a failed track-info lookup. It closes dialog 3 but, unlike the success paths, does not
 * clear trackInfoTask or pendingTrackItem and does not open dialog 2.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.Toast;

final class Audio102424TrackInfoErrorRunnable implements Runnable {
   final Audio102424 activity;

   Audio102424TrackInfoErrorRunnable(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * Closes dialog 3 and shows a long toast (duration 1) saying track info failed.
    */
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
