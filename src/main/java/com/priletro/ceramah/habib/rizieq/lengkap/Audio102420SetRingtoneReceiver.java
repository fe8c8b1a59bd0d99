/*
 * Listens for SetRingtoneService result broadcasts on behalf of an Audio102420 activity. onReceive
 * compares the action against RINGTONE_SET and then ERROR. Neither outcome changes the activity or
 * shows anything to the user, so every action ends the same way.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class implements a BroadcastReceiver for the results of setting a ringtone.
 *
 */
public class Audio102420SetRingtoneReceiver
    extends BroadcastReceiver
{
  final Audio102420 activity;

  /**
   * Keeps the activity the results belong to. The receiver is registered in onStart and
   * unregistered in onStop.
   */
  public Audio102420SetRingtoneReceiver(Audio102420 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (!"com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR".equals(action);
    }
  }
}
