package com.priletro.ceramah.habib.rizieq.lengkap;

import android.view.View;

final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Audio102419 activity)
    {
        this.activity = activity;
    }

    /**
     * Each call flips visibility between VISIBLE and INVISIBLE. INVISIBLE keeps the view's layout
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
            activity.currentTimeHidden = !activity.currentTimeHidden;
        }
    }

    final Audio102419 activity;
}
