/*
 * Answers every broadcast by calling Audio102419.isCacheStatusEnabled and discarding its result;
 * the context, the intent and the activity field are never read.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache-service broadcasts. isCacheStatusEnabled() is false, so nothing changes.
 */
public class Audio102419AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio102419 activity;

@Override
public void onReceive(Context context, Intent intent) {
    Audio102419.isCacheStatusEnabled();
}
}
