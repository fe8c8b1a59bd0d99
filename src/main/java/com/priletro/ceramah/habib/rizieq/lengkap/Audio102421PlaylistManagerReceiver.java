/*
 * The Audio102421 version of the playlist manager receiver. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * adopt Audio102421_PlaylistManager's current playlist with the stored repeat and shuffle modes,
 * sync it into the activity, and hand it to the audio service when the service has no list or
 * already holds this one. PLAYLIST_NOT_LOADED calls expandPlaylist. The progress indicator is
 * hidden after an expansion or an ERROR_EXPANDING error. The service check runs before
 * activity.playlist is replaced, so it compares against the previous list.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the loads and expansions the activity started. It adopts the manager's current
 * playlist, applies the stored modes and syncs the service.
 */
public class Audio102421PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio102421 activity;

    public Audio102421PlaylistManagerReceiver(Audio102421 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts true. It becomes false when there is no service, or when the service holds a
        // different non-null list. Example: a null service list keeps it true, and so does a list
        // matching the activity's.
        boolean serviceTakesPlaylist = true;
        String action = intent.getAction();

        if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The playlist was successfully loaded by the playlist manager service
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                serviceTakesPlaylist = false;
            }
            // The stored repeat and shuffle modes override whatever the loaded file holds.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayMode shuffleMode = activity.getPlaylistMode();
            // A null playlist skips all updates. On the expanded branch, the progress indicator is
            // still hidden.
            Playlist currentPlaylist = Audio102421_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayMode(shuffleMode);
                Audio102421.syncServicePlaylist(activity, activity.playlist);
                Audio102421.bindListAdapter(activity, activity.getListView());
                Audio102421.updateModeIndicators(activity);
                // Loaded playlists are written straight back. The expand request already asks the
                // manager to save after expanding.
                activity.savePlaylist();

                if (serviceTakesPlaylist) {
                    // serviceTakesPlaylist is true only when audioService is non-null, so these
                    // calls never hit a null service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Audio102421.isSeekBarRefreshEnabled();
                // The seek bar is refreshed after a load but not after an expansion.
                activity.updateSeekBar();
                Audio102421.isPositionFallbackEnabled();

                // Restores the blinking time when the service is paused on this playlist.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    Audio102421.startBlinking(activity);
                }
                Audio102421.isCacheRefreshEnabled();
            }
        }

        else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The playlist was not loaded by the playlist manager service, so expand it instead
            activity.expandPlaylist();
        }

        else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The playlist was successfully expanded by the playlist manager service
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                serviceTakesPlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayMode shuffleMode = activity.getPlaylistMode();
            // Same adoption steps as a load, except the expanded list is not saved here and the
            // seek bar is left as is.
            Playlist currentPlaylist = Audio102421_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayMode(shuffleMode);
                Audio102421.syncServicePlaylist(activity, activity.playlist);
                Audio102421.bindListAdapter(activity, activity.getListView());
                Audio102421.updateModeIndicators(activity);

                if (serviceTakesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Audio102421.isCacheRefreshEnabled();
            }
            // Hidden even when no playlist came back.
            activity.hideProgressIndicator();
        }

        else if (!"com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING: {
                    activity.hideProgressIndicator();
                    break;
                }
                default:
                    break;
                }
            }
        }
    }
}
