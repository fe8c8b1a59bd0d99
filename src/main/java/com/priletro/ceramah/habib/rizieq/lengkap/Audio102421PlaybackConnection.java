/*
 * Connects Audio102421 to the playback service and brings the activity and service into agreement
 * when the connection opens. It stores the service, refreshes the seek bar, starts blinking if
 * playback is paused, reconciles the two playlists, runs any pending autostart and finally
 * refreshes the mode indicators. A disconnect only clears the bound flag.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio102421PlaybackConnection implements ServiceConnection {
   final Audio102421 activity;

   Audio102421PlaybackConnection(Audio102421 activity) {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((LocalBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updateSeekBar();
      Audio102421.isPositionFallbackEnabled();
      // Only the Paused state calls startBlinking; every other state leaves the label as
      // updateSeekBar set it.
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         Audio102421.startBlinking(this.activity);
      }

      // Playlists are reconciled only when the activity holds its own playlist, so without one the
      // autostart check is skipped as well.
      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // If the service already holds a non-empty playlist that differs, the activity adopts it
         // and updates the list adapter. If the service playlist is null or empty, the activity's
         // playlist is pushed into the service instead. A non-empty playlist that does not differ
         // is left as it is.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.differsFrom(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.refreshPlaylist();
               this.activity.audioService.setCurrentTrack(Audio102421.isCacheRefreshEnabled());
               Audio102421.isCacheRefreshEnabled();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.refreshPlaylist();
            this.activity.audioService.setCurrentTrack(Audio102421.isCacheRefreshEnabled());
         }

         Audio102421.isCacheRefreshEnabled();
         // autostartPending is handled only after the playlist choice, so it sees the final
         // playlist.
         if(this.activity.autostartPending) {
            Audio102421.playFirstTrack(this.activity);
            Audio102421.clearAutostart(this.activity);
         }
      }

      Audio102421.updateModeIndicators(this.activity);
   }

   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared here, and audioService keeps its last reference.
      this.activity.serviceBound = false;
   }
}
