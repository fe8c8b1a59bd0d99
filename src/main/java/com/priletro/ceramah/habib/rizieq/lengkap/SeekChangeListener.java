/*
 * Turns user drags of Audio102420's seek bar into seeks. Only changes with fromUser set act, so
 * programmatic setProgress calls do nothing. The service seeks only while isPlaybackActive is
 * true, but the time label follows the thumb whenever audioService is set.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.SeekBar;

final class SeekChangeListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekChangeListener(Audio102420 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlaybackActive())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(Audio102420.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio102420 activity;
}
