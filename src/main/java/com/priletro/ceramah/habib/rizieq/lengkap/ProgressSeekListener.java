package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.SeekBar;

final class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekListener(Audio102419 activity)
    {
        this.activity = activity;
    }

    /**
     * Acts only on user drags. setProgress calls from ProgressUpdateRunnable arrive with fromUser
     * false, so they never trigger a seek.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            // The time label follows the thumb even when no seek is sent, because
            // isPlayingPlaylist was false.
            activity.setCurrentTime(Audio102419.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio102419 activity;
}
