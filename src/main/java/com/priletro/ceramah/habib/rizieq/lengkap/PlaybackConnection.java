package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection
    implements ServiceConnection
{

    final Audio102420 audio;

    PlaybackConnection(Audio102420 activity)
    {
        audio = activity;
    }

    /**
     * Assumes an in-process LocalBinder; any other binder throws ClassCastException.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.audioService = (AudioService)((LocalBinder)binder).getService();
        audio.bound = true;
        audio.refreshSeekBar();
        Audio102420.isSeekBarRebindEnabled();
        Playlist servicePlaylist;
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio102420.startBlinking(audio);
        // The service's playlist wins. The activity's playlist is pushed only when the service has
        // none or an empty one; if the two differ, the activity adopts the service's.
        if(audio.playlist != null && audio.audioService != null)
        {
            servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setCurrentTrack(Audio102420.isCacheStatusEnabled());
            } else
            if(audio.playlist.differsFrom(servicePlaylist))
            {
                audio.playlist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setCurrentTrack(Audio102420.isCacheStatusEnabled());
                Audio102420.isCacheStatusEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio102420.isCacheStatusEnabled();
            // The two extra steps run only when autostartPending is set and a playlist exists.
            if(audio.autostartPending)
            {
                Audio102420.playFirstTrack(audio);
                Audio102420.clearAutostart(audio);
            }
        }
        Audio102420.updateIndicators(audio);
    }

    /**
     * Only the flag is cleared; audioService keeps the last reference.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.bound = false;
    }
}
