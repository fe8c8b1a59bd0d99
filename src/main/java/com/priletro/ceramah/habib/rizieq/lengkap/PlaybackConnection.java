/*
 * Binds Audio102420 to AudioService and reconciles the two playlists once the connection comes up.
 * On connect it stores the service, sets bound, refreshes the seek bar, and starts blinking if
 * playback is paused. If the service has no playlist, the activity's playlist is handed over. If
 * the two differ, the service's playlist wins and replaces both the activity's playlist and the
 * adapter's contents. Indicators are updated last, whether or not a playlist exists. On disconnect
 * only bound is cleared, and audioService keeps its reference.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection
    implements ServiceConnection
{

    final Audio102420 activity;

    PlaybackConnection(Audio102420 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((LocalBinder)binder).getService();
        activity.bound = true;
        activity.refreshSeekBar();
        Audio102420.isSeekBarRebindEnabled();
        Playlist servicePlaylist;
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio102420.startBlinking(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts as absent. A service holding a size-0 list receives
            // the activity's list and a current track.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentTrack(Audio102420.isCacheStatusEnabled());
            } else
            if(activity.playlist.differsFrom(servicePlaylist))
            {
                // The activity adopts the service's playlist object, and the adapter is pointed at
                // the same object so the list view matches it.
                activity.playlist = servicePlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentTrack(Audio102420.isCacheStatusEnabled());
                Audio102420.isCacheStatusEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio102420.isCacheStatusEnabled();
            // The two extra steps run only when autostartPending is set and a playlist exists.
            if(activity.autostartPending)
            {
                Audio102420.playFirstTrack(activity);
                Audio102420.clearAutostart(activity);
            }
        }
        // Runs on every connect, including when the activity has no playlist.
        Audio102420.updateIndicators(activity);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.bound = false;
    }
}
