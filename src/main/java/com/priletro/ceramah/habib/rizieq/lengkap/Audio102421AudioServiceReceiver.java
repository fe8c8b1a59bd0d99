/*
 * Updates an Audio102421 activity's seek bar, time text, play/pause buttons, blinking and title
 * from the audio service's broadcasts. onReceive first checks isPlayingThisPlaylist and then
 * dispatches on the action. STATE_CHANGED drives the controls for each PlaybackState and redraws
 * the list. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED and ERROR set the title,
 * and TRACK_CHANGED has no effect. Title decisions compare activity.statusText with the no_track
 * string.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors service broadcasts onto the activity's controls. Every broadcast is ignored unless the
 * service holds this activity's playlist.
 */
public class Audio102421AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction. Every handler works through its fields and the static Audio102421
     * helpers.
     */
    final Audio102421 activity;

    public Audio102421AudioServiceReceiver(Audio102421 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingThisPlaylist()) {
            if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.STATE");
                intent.getIntExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);

                // valueOf throws if STATE is missing or is not a PlaybackState name.
                switch (PlaybackState.valueOf(state)) {
                case Stopped:
                    // Stopped resets the seek bar and shows the play button.
                    Audio102421.resetSeekBar(activity);
                    Audio102421.refreshPlayPauseButtons(activity, false);
                    Audio102421.stopBlinking(activity);
                    // Clears the title on stop unless it already shows the no_track placeholder.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing: {
                    // Playing takes the position from the activity through updateSeekBar rather
                    // than from the intent, then shows pause.
                    Audio102421.isSeekBarRefreshEnabled();
                    activity.updateSeekBar();
                    Audio102421.refreshPlayPauseButtons(activity, true);
                    Audio102421.stopBlinking(activity);
                    break;
                }
                case Paused:
                    Audio102421.refreshPlayPauseButtons(activity, false);
                    // Paused blinks the time. Playing, Preparing and Stopped stop the blink.
                    Audio102421.startBlinking(activity);
                    break;
                case Preparing:
                    // Preparing takes the title from the service when it is bound. It zeroes the
                    // progress and time text so the previous track's position is not shown.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio102421.refreshPlayPauseButtons(activity, true);
                    Audio102421.stopBlinking(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so per-row indicators follow the
                // service.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only when the seek bar exists. A missing extra defaults
                // to 0.
                if (activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    // The same value drives both the bar and the time text, so the two stay in
                    // step.
                    activity.setCurrentTimeText(Audio102421.formatTime(seekPos));
                }
                else {
                    Audio102421.isPositionFallbackEnabled();
                }
            }
            else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio102421.isNowPlayingRefreshEnabled();
                String nowPlayingText = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While stopped, other new text blanks the title
                // unless the title is null or already no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (
                    activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null &&
                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                // Example: with text "X", the service Stopped and statusText holding a real title,
                // "" is set. With null or "", the no_track string is set.
                activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            }
            else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String error = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
