/*
 * Copies the service's playback position into the seek bar and the time label. While the service
 * is still playing, it posts activity.seekBarUpdater on the seek bar again after 1000 ms. A
 * position of -1 is still passed to setProgress, but the label shows 0:00. Once playback stops, no
 * further post is made.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class ProgressUpdateRunnable
    implements Runnable
{

    ProgressUpdateRunnable(Audio102419 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio102419.formatTime(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            } else
            {
                // Without a seek bar, only isSeekBarRebindEnabled is called and nothing is
                // rescheduled.
                Audio102419.isSeekBarRebindEnabled();
            }
    }

    final Audio102419 activity;
}
