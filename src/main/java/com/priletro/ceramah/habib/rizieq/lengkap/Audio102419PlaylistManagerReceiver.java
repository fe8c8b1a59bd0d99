/*
 * Applies the playlist manager service's results to Audio102419. On LOADED or EXPANDED the new
 * playlist is taken from Audio102419_PlaylistManager.getCurrentPlaylist, which the service sets
 * before it broadcasts. The service is updated only when syncService stays true. That flag is
 * decided against the activity's old playlist before the field is replaced, so the order of those
 * steps matters. ERROR broadcasts are decoded from their status name.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. Loaded or expanded playlists get the stored modes, are synced
 * to the service, rebound, and shown. Loaded ones are also saved back. A playlist that could not
 * be loaded is expanded instead.
 */
public class Audio102419PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio102419 activity;

public Audio102419PlaylistManagerReceiver(Audio102419 _activity) {
    activity = _activity;
}

@Override
public void onReceive(Context context, Intent intent) {
    // Starts true and is cleared only by the LOADED or EXPANDED check below; other actions never
    // read it.
    boolean syncService = true;
    String action = intent.getAction();
	if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // && binds tighter than ||. The service is not synced when there is none, or when
        // the service holds a playlist that does not match the current one.
        if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
            syncService = false;
        }
        // The modes are read from the activity before the swap, so the new playlist takes over the
        // screen's current repeat and play modes.
        RepeatMode repeatMode = activity.getRepeatMode();
	    PlayMode playlistMode = activity.getPlaylistMode();
	    Playlist newPlaylist = Audio102419_PlaylistManager.getCurrentPlaylist();
	    // A null playlist skips the whole update, including the save and the seek bar refresh.
	    if (newPlaylist != null) {
	        activity.playlist = newPlaylist;
	        activity.playlist.setRepeatMode(repeatMode);
	        activity.playlist.setPlayMode(playlistMode);
	        Audio102419.syncServicePlaylist(activity, activity.playlist);
	        Audio102419.bindAdapter(activity, activity.getListView());
	        Audio102419.updateModeIndicators(activity);
	        // Only this branch calls savePlaylist on the activity; the EXPANDED branch does not.
	        activity.savePlaylist();

	        // A true syncService means audioService was non-null at the check above.
	        if (syncService) {
    	        activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
            }

            Audio102419.isSeekBarRefreshEnabled();
            activity.updateSeekBar();
            Audio102419.isSeekBarRebindEnabled();

            // The progress indicator is hidden only when the service is paused on this activity's
            // playlist.
            if (activity.audioService != null && activity.isPlayingPlaylist()
                    && activity.audioService.getState() == PlaybackState.Paused) {
                Audio102419.hideProgressIndicator(activity);
	        }
            Audio102419.isCacheStatusEnabled();
		}
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    // The status extra of PLAYLIST_NOT_LOADED is not read, so a missing, stale or unreadable
	    // file all lead to expandPlaylist.
	    activity.expandPlaylist();
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // This is the same check as in the LOADED branch, made before activity.playlist is
        // replaced.
        if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
            syncService = false;
        }
	    RepeatMode repeatMode = activity.getRepeatMode();
	    PlayMode playlistMode = activity.getPlaylistMode();
	    Playlist newPlaylist = Audio102419_PlaylistManager.getCurrentPlaylist();
	    if (newPlaylist != null) {
	        activity.playlist = newPlaylist;
	        activity.playlist.setRepeatMode(repeatMode);
	        activity.playlist.setPlayMode(playlistMode);
	        Audio102419.syncServicePlaylist(activity, activity.playlist);
	        Audio102419.bindAdapter(activity, activity.getListView());
	        Audio102419.updateModeIndicators(activity);
	        if (syncService) {
    	        activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
            }
            Audio102419.isCacheStatusEnabled();
	    }
	    // Runs even when takePlaylist returned null, so the spinner always stops.
	    activity.hideRefreshProgress();
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	} else if ("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.ERROR".equals(action)) {
	    // The service puts a PlaylistStatus name in this extra; a null extra makes the broadcast a
	    // no-op.
	    String errorCode = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS");
	    if (errorCode != null) {
	        // valueOf throws on an unknown status; only ERROR_EXPANDING stops the spinner.
	        PlaylistStatus status = PlaylistStatus.valueOf(errorCode);
	        switch (status) {
	            case ERROR_EXPANDING:
	                activity.hideRefreshProgress();
	                break;
	            default:
	                break;
	        }
	    }
	}
}
}
