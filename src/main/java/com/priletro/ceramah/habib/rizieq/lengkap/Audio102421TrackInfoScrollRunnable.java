/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY. The value is read when the
 * runnable runs, not when it is built, so a later change to the field is used.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.ScrollView;

final class Audio102421TrackInfoScrollRunnable implements Runnable {
   final Audio102421 activity;
   final ScrollView scrollView;

   Audio102421TrackInfoScrollRunnable(Audio102421 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
