/*
 * Posted with the track-info dialog's ScrollView to move it to the activity's saved
 * trackInfoScrollY. The track-info runnables reset that value to 0 before each new dialog.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.ScrollView;

final class Audio102424ScrollRestoreRunnable implements Runnable {
   final Audio102424 activity;
   final ScrollView scrollView;

   Audio102424ScrollRestoreRunnable(Audio102424 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      // Restores only the vertical offset; x is always 0.
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
