/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.Toast;

final class ToastErrorRunnable
    implements Runnable
{

    ToastErrorRunnable(Audio102419 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio102419 activity;
}
