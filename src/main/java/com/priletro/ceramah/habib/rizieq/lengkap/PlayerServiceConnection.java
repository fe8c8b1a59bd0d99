package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{

    final Audio102419 audio;

    PlayerServiceConnection(Audio102419 audio102419)
    {
        audio = audio102419;
    }

    /**
     * Assumes an in-process LocalBinder; any other binder throws ClassCastException.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((LocalBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio102419.isSeekBarRebindEnabled();
        AudioService audioservice;
        Playlist playlist;
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio102419.hideProgressIndicator(audio);
        // The service's playlist wins. The activity pushes its own only when the service has none
        // or an empty one; if the two differ, the activity adopts the service's.
        if(audio.playlist != null && audio.audioService != null)
        {
            playlist = audio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audioservice = audio.audioService;
                audioservice.setCurrentTrack(Audio102419.isCacheStatusEnabled());
            } else
            if(audio.playlist.differsFrom(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.refreshPlaylist();
                audioservice = audio.audioService;
                audioservice.setCurrentTrack(Audio102419.isCacheStatusEnabled());
                Audio102419.isCacheStatusEnabled();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                // The adapter may not exist yet; the playlist field is updated regardless.
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio102419.isCacheStatusEnabled();
            // The two extra steps run only when needsPlaylistSync is set and a playlist exists.
            if(audio.needsPlaylistSync)
            {
                Audio102419.playFirstTrack(audio);
                Audio102419.clearPlaylistSync(audio);
            }
        }
        Audio102419.updateModeIndicators(audio);
    }

    /**
     * Only the flag is cleared; audioService still holds the last service object.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceConnected = false;
    }
}
