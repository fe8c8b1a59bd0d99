/*
 * Scrolls the given ScrollView to the vertical offset saved in the activity's trackInfoScrollY,
 * with the horizontal position fixed at zero.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
   final Audio102420 activity;
   final ScrollView scrollView;

   ScrollToEndRunnable(Audio102420 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
