/*
 * Handles cancellation of dialog 3. If a track-info load task exists, it is cancelled with
 * interruption, the pending item and task reference are cleared, and the dialog is removed. When
 * no task exists, nothing happens.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class CancelTrackLoadListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTrackLoadListener(Audio102419 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(activity.loadTask != null)
        {
            activity.loadTask.cancel(true);
            Audio102419.clearPendingTrackInfoItem(activity);
            Audio102419.clearLoadTask(activity);
            activity.removeDialog(3);
        }
    }

    final Audio102419 activity;
}
