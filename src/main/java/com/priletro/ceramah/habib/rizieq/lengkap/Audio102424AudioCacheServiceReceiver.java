/*
 * Audio cache receiver for Audio102424. Its package-private, non-final activity field is never
 * assigned by the class itself.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding an activity reference. onReceive ignores every intent.
 */
public class Audio102424AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio102424 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
