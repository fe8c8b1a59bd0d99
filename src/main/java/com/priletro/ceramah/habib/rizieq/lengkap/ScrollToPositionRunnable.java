package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    ScrollToPositionRunnable(Audio102419 audio102419, ScrollView scrollview)
    {
        activity = audio102419;
        scrollView = scrollview;
    }

    public final void run()
    {
        // Restores only the vertical offset; x is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio102419 activity;
    final ScrollView scrollView;
}
