/*
 * Routes audio service broadcasts to an Audio102424 activity through its instance methods.
 * STATE_CHANGED switches on PlaybackState to set the buttons, indicator, seek bar and title, then
 * redraws the list. POSITION_CHANGED moves the seek bar and time text. NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the title. The action is read first, but nothing runs unless isPlayingThisPlaylist
 * is true at that moment.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts into the activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist, so playback started from another screen never
 * changes this one. Handles state changes, position updates, now-playing text and error messages.
 */
public class Audio102424AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor. Every branch works through it.
     */
    final Audio102424 activity;
    
    public Audio102424AudioServiceReceiver(final Audio102424 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.STATE");
                intent.getIntExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
                // valueOf throws for a null or unknown STATE extra.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing already shows pause and resets progress to 0:00, before playback
                    // starts.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // stopIndicator here ends any indicator left running from an earlier
                        // pause.
                        this.activity.stopIndicator();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeCurrent("0:00");
                        break;
                    }
                    case Stopped: {
                        // Stopped resets the seek bar and shows the play button.
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopIndicator();
                        // After a stop the title is cleared, unless it is the "no track"
                        // placeholder, which stays.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // Playing re-reads the position through updateSeekBar instead of from an
                        // intent extra.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopIndicator();
                        break;
                    }
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        // Paused starts the indicator. Preparing, Playing and Stopped stop it
                        // again.
                        this.activity.startIndicator();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change redraws the list so the rows follow the service.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, the position is dropped. A missing extra gives 0, which also
                // resets the time text.
                if (this.activity.seekBar != null) {
                    final int position = intent.getIntExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    // TimeFormatter formats the same value the bar shows, so the text and the bar
                    // agree.
                    this.activity.setTimeCurrent(TimeFormatter.format(position));
                }
            }
            else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the "no track" placeholder. Non-empty text is blanked while
                // the service is stopped and a real title is showing.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Example: text "X", service Stopped and statusText a real title gives "". If
                    // statusText equals no_track, "X" is kept.
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            }
            else if (!"com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED".equals(action) && "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // A null message leaves the current title in place.
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
