/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is pressed. The which
 * argument is ignored.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.DialogInterface;

final class DialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener(Audio102419 activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio102419 activity;
}
