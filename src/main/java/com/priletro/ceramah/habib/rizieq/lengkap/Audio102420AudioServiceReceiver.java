/*
 * Keeps the Audio102420 screen in step with the audio service, acting on the activity passed to
 * its constructor. isPlaybackActive is checked before the action. Each recognised action then
 * updates its part of the screen. Playback state sets the playing buttons and blinking and redraws
 * the list. Position moves the seek bar and time text. Now-playing text or an error message
 * becomes the title. The activity's audioService, seekBar and statusText fields are read directly
 * and null-checked before each use.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This class implements a BroadcastReceiver
 * for updating the UI when playback state changes
 * or a new track is playing.
 *
 */
public class Audio102420AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Set once by the constructor; all UI updates go through it.
   */
  final Audio102420 activity;

  public Audio102420AudioServiceReceiver(Audio102420 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Broadcasts are ignored unless the service is playing this activity's playlist, so another
    // list's events leave this UI as it is.
    if (this.activity.isPlaybackActive()) {
      if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED".equals(action)) {
        String state =
            intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.STATE");
        intent.getIntExtra(
            "com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE",
            0
        );

        // valueOf throws when the extra is null or not a constant name. Each state sets the
        // buttons and blinking to match.
        switch (PlaybackState.valueOf(state)) {
          case Preparing:
            // Without a bound service the title keeps its previous text.
            if (this.activity.audioService != null) {
              this.activity.setTrackTitle(
                  this.activity.audioService.getNowPlayingText()
              );
            }

            // Preparing and Playing pass true to setPlayingButtons; Stopped and Paused pass false.
            Audio102420.setPlayingButtons(this.activity, true);
            Audio102420.stopBlinking(this.activity);

            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }

            // Progress 0 and the "0:00" label reset the position display before the track starts.
            this.activity.setCurrentTime("0:00");
            break;

          case Stopped:
            Audio102420.resetSeekBar(this.activity);
            Audio102420.setPlayingButtons(this.activity, false);
            Audio102420.stopBlinking(this.activity);

            // When stopped, the title is cleared unless it already shows the no_track text.
            if (this.activity.statusText != null) {
              if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                this.activity.setTrackTitle("");
              }
            }
            break;

          case Playing:
            this.activity.refreshSeekBar();
            Audio102420.setPlayingButtons(this.activity, true);
            Audio102420.stopBlinking(this.activity);
            break;

          case Paused:
            Audio102420.setPlayingButtons(this.activity, false);
            // Paused is the only state that starts blinking; the other three states stop it.
            Audio102420.startBlinking(this.activity);
            break;

          default:
            break;
        }

        // The list is redrawn after every state change, so the rows reflect the new state.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();

        // The cast throws ClassCastException unless the adapter is a BaseAdapter; with no adapter
        // the redraw is skipped.
        if (adapter != null) adapter.notifyDataSetChanged();
      } else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
        // Without a seek bar the position extra is not read, and the time text stays as it was.
        if (this.activity.seekBar != null) {
          // A missing position extra counts as 0, which moves the bar back to the start.
          int position = intent.getIntExtra(
              "com.priletro.ceramah.habib.rizieq.lengkap.extra.SEEK_POSITION",
              0
          );
          this.activity.seekBar.setProgress(position);
          final String text = Audio102420.formatTime(position);
          this.activity.setCurrentTime(text);
        }
      } else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.NOW_PLAYING_TEXT");

        // Empty text becomes the no_track string. While stopped, other text is blanked unless the
        // title already shows no_track.
        if (text == null || text.length() == 0) {
          text = this.activity.getString(R.string.no_track);
        } else {
          if (this.activity.audioService != null) {
            // The state is read from the service when the broadcast arrives, not from this
            // broadcast.
            PlaybackState state = this.activity.audioService.getState();

            if (state == PlaybackState.Stopped) {
              if (this.activity.statusText != null) {
                if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  text = "";
                }
              }
            }
          }
        }

        // The title is always set here, possibly to an empty string when a stopped player blanks
        // it.
        this.activity.setTrackTitle(text);
      } else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
        // statusText will not be updated
      } else if ("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR".equals(action)) {
        String errorMessage =
            intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ERROR_MESSAGE");

        // A null message leaves the title unchanged.
        if (errorMessage != null) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
