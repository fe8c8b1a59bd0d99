/*
 * Keeps Audio102424's playlist in step with the playlist manager's broadcasts. A LOADED or
 * EXPANDED broadcast reads the manager's static current playlist and reapplies the activity's
 * repeat and play modes to it. It then syncs it to the service, refreshes the list and mode views,
 * and hands it straight to a bound service only when that service had none or a matching one.
 * NOT_LOADED only asks the activity to expand, and SAVED needs no handling.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes playlists from the manager's broadcasts. LOADED and EXPANDED adopt the manager's current
 * playlist with the stored modes. NOT_LOADED falls back to expanding from resources. ERROR with
 * status ERROR_EXPANDING only hides the spinner.
 */
public class Audio102424PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio102424 activity;
    
    public Audio102424PlaylistManagerReceiver(final Audio102424 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Each action is compared by full string with equals called on the literal, so a null
        // action matches no branch and is ignored.
        if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before this.playlist is replaced. The service gets the new playlist
            // afterwards only if it had none or was playing a matching one.
            final boolean handToService = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
            // Read from the activity before the swap and written onto the new playlist below, so
            // the new playlist takes whatever modes the activity reports now.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayMode playlistMode = this.activity.getPlaylistMode();
            // A null result means the manager has published nothing. The activity then keeps its
            // old playlist and the rest of this branch is skipped.
            final Playlist currentPlaylist = Audio102424_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayMode(playlistMode);
                // This call runs whether or not handToService is true. The direct setPlaylist
                // below is an extra step that depends on that flag.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                // A loaded playlist is written back at once. An expanded one is saved by the
                // manager, as requested with SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                // Example: a service holding a playlist that matches the old one receives the new
                // one. A service on some other playlist keeps it, and this step is skipped.
                if (handToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.updateSeekBar();
                // If the service is paused on this playlist, the indicator is started again.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startIndicator();
                }
            }
        }
        else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing is replaced here; expandPlaylist on the activity decides what follows.
            this.activity.expandPlaylist();
        }
        else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for LOADED, taken before the playlist is replaced.
            final boolean handToService = (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)));
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayMode playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Audio102424_PlaylistManager.getCurrentPlaylist();
            // Unlike the LOADED branch, this one does not save, update the seek bar or restart the
            // indicator.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (handToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager published no playlist.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.ERROR".equals(action)) {
            // This extra key uses the PlaylistManager prefix without Audio102424, unlike the
            // action names. A missing extra ends handling.
            final String status = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant, and nothing here catches it.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    // Every other error status leaves the spinner as it is.
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
