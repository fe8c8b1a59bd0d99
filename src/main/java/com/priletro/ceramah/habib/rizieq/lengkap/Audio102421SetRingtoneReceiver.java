/*
 * Handles SetRingtoneService result broadcasts for an Audio102421 activity. onReceive tests the
 * action for RINGTONE_SET and then ERROR. Neither test changes the activity or shows a message, so
 * every action ends the same way.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGTONE_SET and ERROR broadcasts from SetRingtoneService between the activity's
 * onStart and onStop.
 */
public class Audio102421SetRingtoneReceiver extends BroadcastReceiver {
    final Audio102421 activity;

    public Audio102421SetRingtoneReceiver(Audio102421 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR".equals(action);
        }
    }
}
