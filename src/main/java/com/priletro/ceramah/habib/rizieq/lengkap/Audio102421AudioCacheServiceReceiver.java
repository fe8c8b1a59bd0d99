/*
 * Receives audio cache broadcasts for an Audio102421 activity. Each broadcast only calls the
 * static Audio102421.isCacheRefreshEnabled(). The intent, the context and the activity field are
 * not read.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for audio cache events, tied to an Audio102421 through its activity field.
 */
public class Audio102421AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio102421 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio102421.isCacheRefreshEnabled();
    }
}
