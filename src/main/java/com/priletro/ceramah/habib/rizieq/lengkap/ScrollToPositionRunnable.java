/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is constructed.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Audio102419 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio102419 activity;
    final ScrollView scrollView;
}
