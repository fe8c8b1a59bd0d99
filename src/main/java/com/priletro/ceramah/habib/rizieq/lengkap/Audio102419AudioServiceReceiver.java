/*
 * Updates the Audio102419 screen from audio service broadcasts, working on the activity passed to
 * its constructor. The playlist test runs before the action is examined. Each recognised action
 * then changes a different part of the UI: the play/pause buttons and progress indicator, the seek
 * bar and time label, or the track title. TRACK_CHANGED and unknown actions fall through with no
 * effect. The activity's audioService, seekBar and statusText fields are read directly and can be
 * null, so each use is guarded.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Every broadcast is ignored while the service plays a different playlist. STATE_CHANGED updates
 * buttons, title and progress, then refreshes the list rows. NOW_PLAYING_TEXT_CHANGED maps empty
 * text to no_track.
 */
public class Audio102419AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Every UI change goes through this activity, which is fixed at construction.
	 */
	final Audio102419 activity;

public Audio102419AudioServiceReceiver(Audio102419 _activity) {
    activity = _activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    boolean playingPlaylist = activity.isPlayingPlaylist();
	// The empty branch makes a false isPlayingPlaylist result end onReceive for every action.
	if (!playingPlaylist) {
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED".equals(action)) {
	    String stateName = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.STATE");
	    int playerType = intent.getIntExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
	    // valueOf throws on a missing or unknown state name.
	    PlaybackState state = PlaybackState.valueOf(stateName);
	    switch (state) {
    		case Preparing:
                // With no bound service the title keeps its previous text.
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                // Preparing and Playing pass true to setPlayPauseButtons; Stopped and Paused pass
                // false.
                Audio102419.setPlayPauseButtons(activity, true);
                Audio102419.showProgressIndicator(activity);
                if (activity.seekBar != null) {
                    // Progress 0 and the "0:00" label put the position display at the start before
                    // the new track plays.
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTime("0:00");
                break;
    		case Stopped:
    		    Audio102419.resetSeekBar(activity);
    		    Audio102419.setPlayPauseButtons(activity, false);
                Audio102419.showProgressIndicator(activity);
                // The title is blanked on stop unless it already shows the no_track placeholder.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
    		case Playing:
    		    Audio102419.isSeekBarRefreshEnabled();
                activity.updateSeekBar();
                Audio102419.setPlayPauseButtons(activity, true);
                Audio102419.showProgressIndicator(activity);
                break;
    	    case Paused:
    	        Audio102419.setPlayPauseButtons(activity, false);
    	        // Paused is the only state that hides the progress indicator; the other three
    	        // states show it.
    	        Audio102419.hideProgressIndicator(activity);
    	        break;
    		default:
    	        break;
    	}
		// Update list to show track change (indicator, etc).
		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        // The cast throws ClassCastException if the list adapter is not a BaseAdapter; a null
        // adapter is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
		if (activity.seekBar != null) {
			// A missing position extra counts as 0, so the bar and the label return to the start.
			int newPosition = intent.getIntExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.SEEK_POSITION", 0);
			activity.seekBar.setProgress(newPosition);
			activity.setCurrentTime(Audio102419.formatTime(newPosition));
        } else {
            // Without a seek bar the position extra is not read, and the time label stays
            // unchanged.
            Audio102419.isSeekBarRebindEnabled();
        }
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    Audio102419.isNowPlayingTextEnabled();
	    String nowPlayingText = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.NOW_PLAYING_TEXT");
	    if (nowPlayingText == null || nowPlayingText.length() == 0) {
	        nowPlayingText = activity.getString(R.string.no_track);
	    } else {
            // While stopped, incoming text is blanked unless the current title is null or the
            // no_track placeholder.
            if (activity.audioService != null &&
                activity.audioService.getState() == PlaybackState.Stopped) {
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
            }
	    }
        // The title is always set in this branch, possibly to an empty string.
        activity.setTrackTitle(nowPlayingText);
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR".equals(action)) {
	    String message = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ERROR_MESSAGE");
        // A null message leaves the title unchanged.
        if (message != null) {
            activity.setTrackTitle(message);
        }
	}
}
}
