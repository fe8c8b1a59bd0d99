/*
 * Binds Audio102419 to AudioService and reconciles the two playlists when the connection comes up.
 * On connect it stores the service, sets serviceConnected and updates the seek bar. If the service
 * has no playlist, the activity's playlist is handed over. If the two differ, the service's
 * playlist replaces the activity's playlist and is pushed into the list adapter.
 * updateModeIndicators runs last on every connect. On disconnect only serviceConnected is cleared,
 * and audioService keeps its reference.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{

    final Audio102419 activity;

    PlayerServiceConnection(Audio102419 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((LocalBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio102419.isSeekBarRebindEnabled();
        Playlist audioServicePlaylist;
        // When the service is already paused at connect time, the progress indicator is hidden at
        // once.
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio102419.hideProgressIndicator(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            audioServicePlaylist = activity.audioService.getPlaylist();
            // A null or size-0 service playlist is treated the same, so the activity's list is
            // installed and a current track set.
            if(audioServicePlaylist == null || audioServicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentTrack(Audio102419.isCacheStatusEnabled());
            } else
            if(activity.playlist.differsFrom(audioServicePlaylist))
            {
                activity.playlist = audioServicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentTrack(Audio102419.isCacheStatusEnabled());
                Audio102419.isCacheStatusEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(audioServicePlaylist);
            }
            Audio102419.isCacheStatusEnabled();
            // The two extra steps run only when autostartPending is set and a playlist exists.
            if(activity.autostartPending)
            {
                Audio102419.playFirstTrack(activity);
                Audio102419.clearAutostart(activity);
            }
        }
        Audio102419.updateModeIndicators(activity);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceConnected = false;
    }
}
