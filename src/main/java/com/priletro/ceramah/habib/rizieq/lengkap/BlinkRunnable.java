package com.priletro.ceramah.habib.rizieq.lengkap;

final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Audio102419 audio102419)
    {
        audio = audio102419;
    }

    /**
     * Each call flips visibility: 0 is VISIBLE, 4 is INVISIBLE. INVISIBLE keeps the view's layout
     * space, so nothing shifts while it blinks.
     */
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            if(audio.pendingRestore)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            audio.pendingRestore = audio.pendingRestore ^ true;
        }
    }

    final Audio102419 audio;
}
