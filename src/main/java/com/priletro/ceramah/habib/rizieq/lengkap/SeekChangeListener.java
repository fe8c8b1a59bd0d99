package com.priletro.ceramah.habib.rizieq.lengkap;

import android.widget.SeekBar;

final class SeekChangeListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekChangeListener(Audio102420 audio102420)
    {
        audio = audio102420;
    }

    /**
     * Acts only on user drags, so programmatic setProgress calls cause no seek.
     */
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && audio.audioService != null)
        {
            if(audio.isPlaybackActive())
                audio.audioService.seekTo(i);
            // The label tracks the thumb even when isPlaybackActive is false and no seek is sent.
            audio.setCurrentTime(Audio102420.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio102420 audio;
}
