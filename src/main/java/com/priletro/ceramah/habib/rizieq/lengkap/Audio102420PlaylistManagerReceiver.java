/*
 * Receives the playlist manager's broadcasts for an Audio102420 activity and carries each outcome
 * into it. A loaded or expanded list replaces activity.playlist, takes the stored repeat and play
 * modes, is shown, and is handed to the audio service when wanted. A failed load triggers
 * expandPlaylist. The expansion spinner is hidden by PLAYLIST_EXPANDED or by an ERROR whose status
 * is ERROR_EXPANDING. wantPlay must be computed before activity.playlist is reassigned, because it
 * compares the service's list with the activity's previous list.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class implements a BroadcastReceiver for playlist state changes.
 *
 */
public class Audio102420PlaylistManagerReceiver
    extends BroadcastReceiver
{
  /**
   * The activity whose fields and helpers every branch updates, fixed at construction.
   */
  final Audio102420 activity;

  public Audio102420PlaylistManagerReceiver(Audio102420 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The action is matched against full string constants. An action that matches none of them
    // does nothing.
    String action = intent.getAction();

    if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // Worked out before the activity's list is replaced. It is false without a service, true
      // when the service has no list, and otherwise true when the service already holds this
      // activity's list.
      boolean wantPlay = this.activity.audioService == null ? false :
          this.activity.audioService.getPlaylist() == null ? true :
              this.activity.audioService.getPlaylist().matches(
                  this.activity.playlist
              );

      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayMode playlistMode = this.activity.getPlaylistMode();
      // A null result leaves the activity's current list, modes and display unchanged.
      Playlist newPlaylist = Audio102420_PlaylistManager.getCurrentPlaylist();

      if (newPlaylist != null) {
        // The stored repeat and shuffle modes are applied to the loaded list, so the user's
        // choices win over what the file carried.
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayMode(playlistMode);

        // The activity and its views take the new list before the audio service is touched.
        Audio102420.transferPlaylist(
            this.activity,
            this.activity.playlist
        );
        Audio102420.showPlaylist(this.activity, this.activity.getListView());
        Audio102420.updateIndicators(this.activity);
        // Saved straight after loading, so the next start reads this list.
        this.activity.savePlaylist();

        if (wantPlay) {
          // Reached only when wantPlay is true, which requires a non-null audioService, so these
          // calls cannot hit a null service.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }

        // Only the loaded branch refreshes the seek bar. The expanded branch below leaves it
        // alone.
        this.activity.refreshSeekBar();

        // A paused track restarts the blinking time display, because refreshSeekBar does not do
        // it.
        if (this.activity.audioService != null
            && this.activity.isPlaybackActive()
            && this.activity.audioService.getState() == PlaybackState.Paused) {
          Audio102420.startBlinking(this.activity);
        }
      }
    } else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved list is available, so a new one is built from the resource arrays by expanding.
      this.activity.expandPlaylist();
    } else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Same rule as in the loaded branch, again computed before the list is replaced.
      boolean wantPlay = this.activity.audioService == null ? false :
          this.activity.audioService.getPlaylist() == null ? true :
              this.activity.audioService.getPlaylist().matches(this.activity.playlist);
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayMode playlistMode = this.activity.getPlaylistMode();
      Playlist newPlaylist = Audio102420_PlaylistManager.getCurrentPlaylist();

      if (newPlaylist != null) {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayMode(playlistMode);

        Audio102420.transferPlaylist(
            this.activity,
            this.activity.playlist
        );
        Audio102420.showPlaylist(this.activity, this.activity.getListView());
        Audio102420.updateIndicators(this.activity);

        // Unlike the loaded branch, an expanded list is not saved here, and the seek bar and
        // blinking are not refreshed.
        if (wantPlay) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.syncPlaylist();
        }
      }

      // The spinner is hidden even when the manager returned no list.
      this.activity.hideProgressAction();
    } else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      // Nothing to update
    } else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      // A missing STATUS extra gives null, and the error is then ignored.
      String statusName =
          intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS");

      if (statusName != null) {
        // valueOf throws on an unknown name. Only ERROR_EXPANDING is acted on, by ending the
        // spinner.
        PlaylistStatus status =
            PlaylistStatus.valueOf(statusName);
        switch (status) {
          case ERROR_EXPANDING:
            this.activity.hideProgressAction();
            break;

          default:
            break;
        }
      }
    }
  }
}
