/*
 * Receives SetRingtoneService's result broadcasts on behalf of Audio102424. onReceive reads the
 * intent action and compares it with the RINGTONE_SET and ERROR names. Any other action, including
 * null, passes through the same comparisons and nothing more.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts. Neither action changes
 * the activity or shows a message.
 */
public class Audio102424SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio102424 activity;
    
    public Audio102424SetRingtoneReceiver(final Audio102424 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR".equals(action);
        }
    }
}
