/*
 * Compares each broadcast's action with SetRingtoneService's RINGTONE_SET and ERROR names. Both
 * branches are empty, and the activity kept from the constructor is never read, so any action
 * passes through without effect.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR results. Neither action
 * changes the activity.
 */
public class Audio102419SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio102419 activity;

public Audio102419SetRingtoneReceiver(Audio102419 _activity) {
    activity = _activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
	if ("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR".equals(action)) {
	}
}
}
