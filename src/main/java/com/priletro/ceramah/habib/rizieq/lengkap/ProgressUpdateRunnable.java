package com.priletro.ceramah.habib.rizieq.lengkap;

final class ProgressUpdateRunnable
    implements Runnable
{

    ProgressUpdateRunnable(Audio102419 audio102419)
    {
        audio = audio102419;
    }

    /**
     * Does nothing until the service is bound.
     */
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // -1 means no position: the bar is set to -1 and the label shows "0:00".
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(Audio102419.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // Reschedules itself every second only while playing. Once playback stops the loop
                // ends and has to be posted again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
            } else
            {
                Audio102419.isSeekBarRebindEnabled();
            }
    }

    final Audio102419 audio;
}
