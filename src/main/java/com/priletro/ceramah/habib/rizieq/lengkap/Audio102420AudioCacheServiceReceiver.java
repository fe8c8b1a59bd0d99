/*
 * onReceive has an empty body, so every audio cache broadcast is dropped without reading the
 * context, the intent or the activity field.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class implements a BroadcastReceiver
 * for broadcasts of the audio cache service.
 *
 */
public class Audio102420AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * The activity this receiver reports to, assigned directly because the class declares no
   * constructor.
   */
  Audio102420 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
