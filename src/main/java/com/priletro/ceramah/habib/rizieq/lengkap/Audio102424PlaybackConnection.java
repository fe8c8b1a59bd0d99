/*
 * Binds Audio102424 to AudioService and reconciles their playlists. On connect it stores the
 * service, refreshes the seek bar and starts the indicator if the service is paused. It then
 * either pushes the activity's playlist into an empty service or adopts the service's, and finally
 * runs a pending autostart and refreshes the mode indicators. On disconnect only serviceBound
 * changes.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio102424PlaybackConnection implements ServiceConnection {
   final Audio102424 activity;

   Audio102424PlaybackConnection(Audio102424 activity) {
      this.activity = activity;
   }

   /**
    * The service's playlist wins. The activity pushes its own only when the service has none or
    * an empty one; if the two are copies of the same playlist, the activity adopts the service's.
    */
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((LocalBinder)binder).getService();
      this.activity.serviceBound = true;
      // Runs after audioService and serviceBound are set, so updateSeekBar can read the service.
      this.activity.updateSeekBar();
      if (this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.startIndicator();
      }

      // audioService was just assigned, so this mainly skips when the activity has no playlist
      // yet. In that case the autostart also waits.
      if (this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refreshPlaylist();
            // Both branches finish with the same refreshPlaylist and setCurrentTrack(false) pair
            // on the service.
            this.activity.audioService.setCurrentTrack(false);
         } else if (this.activity.playlist.differsFrom(servicePlaylist)) {
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.refreshPlaylist();
            this.activity.audioService.setCurrentTrack(false);
            PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
            // The adapter may not exist yet; the playlist field is updated regardless.
            if (listAdapter != null) {
               listAdapter.setPlaylist(servicePlaylist);
            }
         }

         // autostartPending is handled only after the playlist choice, so it sees the final
         // playlist.
         if (this.activity.autostartPending) {
            // Starts from the first track. The flag is cleared right after, so this happens once
            // per pending request.
            this.activity.playTrack(0);
            this.activity.autostartPending = false;
         }
      }

      this.activity.updateModeIndicators();
   }

   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared. The audioService reference stays set.
      this.activity.serviceBound = false;
   }
}
