package com.priletro.ceramah.habib.rizieq.lengkap;

import android.view.View;

final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Audio102419 audio102419)
    {
        activity = audio102419;
    }

    /**
     * Each call flips visibility: 0 is VISIBLE, 4 is INVISIBLE. INVISIBLE keeps the view's layout
     * space, so nothing shifts while it blinks.
     */
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            if(activity.currentTimeHidden)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.currentTimeHidden = activity.currentTimeHidden ^ true;
        }
    }

    final Audio102419 activity;
}
