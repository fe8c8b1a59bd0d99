/*
 * Keeps at most one MediaPlayer for the tracks of a Playlist that a bound screen hands in, and is
 * driven by start commands. PLAY, PREVIOUS and NEXT lead to startTrack: it releases the old
 * player, selects the track, and prepares a new player asynchronously. onPrepared then seeks to
 * the saved position and starts playback; completion advances the playlist, and errors halt with
 * an ERROR broadcast. Every state change passes through setState, which copies the state into the
 * playlist, moves the service into or out of the foreground, and broadcasts STATE_CHANGED. The
 * playlist must be set before PLAY, or the request is only flagged.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands it with MediaPlayer: assets from the playlist's
 * folder, remote files and live streams by URL. Screens bind it (LocalBinder) and start it with
 * the PLAY, PAUSE, STOP, PREVIOUS and NEXT actions; it answers with broadcasts, and while it
 * plays it shows an ongoing notification that opens the playlist's screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Each action and broadcast is one of these prefixes plus a name, for example ACTION + "PLAY";
     * screens get the full strings from the get…Action methods.
     */
    private static final String ACTION = "com.priletro.ceramah.habib.rizieq.lengkap.audio.action.";
    private static final String BROADCAST = "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.";
    private static final String EXTRA = "com.priletro.ceramah.habib.rizieq.lengkap.extra.";
    private static final String CHANNEL_ID = "playback";
    /**
     * Every startForeground call uses the same id, so each new state replaces the single
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private Playlist playlist;
    private AudioItem currentItem;
    private MediaPlayer player;
    /**
     * Only setState changes it: Preparing in startTrack, Playing in onPrepared, Paused in pause,
     * and Stopped again in halt.
     */
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * Comes from PLAY's PLAYER_TYPE extra as an ordinal and is only echoed back in STATE_CHANGED;
     * playback itself never reads it.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private String nowPlayingText = "";
    private boolean autoResume = true;
    /** Where the track being prepared starts, in ms. */
    private long startPosition;
    /**
     * Set when PLAY finds no tracks; cleared by startTrack and by STOP. Only a boolean is kept, so
     * the requested index is lost.
     */
    private boolean playbackRequested;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapped around this service.
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and only returns START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            // The ordinal is turned back into a PlayerType through values(); without the extra,
            // the current type stays.
            playerType = PlayerType.values()[intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal())];
            // Without the extra the index is -1, which play treats as out of range, so the
            // playlist's current track plays.
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            playbackRequested = false;
            stop();
            // Unlike PAUSE, STOP also ends the service after saving the position.
            stopSelf();
        } else if (getPreviousAction().equals(action)) {
            // A track starts only when the playlist reports that it moved.
            if (playlist != null && playlist.moveToPrevious()) startTrack();
        } else if (getNextAction().equals(action)) {
            // MANUAL here and AUTOMATIC in onCompletion let the playlist tell a user's skip from
            // the natural end of a track.
            if (playlist != null && playlist.moveToNext(TrackAdvance.MANUAL)) startTrack();
        }
        // The system is not asked to recreate the service after killing it, and all playback state
        // lives only in memory.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop saves the position into the playlist before the player is released.
        stop();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * A playlist under another key first stops what the old one was playing. The playlist's
     * playback state takes the service's.
     */
    public void setPlaylist(Playlist newPlaylist) {
        // Only a playlist that does not match stops playback; a replacement that matches keeps the
        // running track going.
        if (playlist != null && !playlist.matches(newPlaylist)) stop();
        playlist = newPlaylist;
        if (playlist != null) playlist.setPlaybackState(state);
    }

    /**
     * Makes the service's current track follow the playlist it was handed: its current index.
     * A new selection is announced with TRACK_CHANGED (see setCurrentTrack).
     */
    public void syncPlaylist() {
        setCurrentTrack(true);
    }

    /**
     * Re-reads the playlist after its tracks changed (loaded again, expanded): the service's track
     * is looked up in it by URI and becomes its current index, taking the playlist's copy (a new
     * title shows as now playing text). A track no longer listed is dropped while stopped and
     * kept while it plays.
     */
    public void refreshPlaylist() {
        if (playlist == null || currentItem == null) return;
        int index = playlist.indexOfUri(currentItem.getUri());
        if (index != -1) {
            playlist.setCurrentIndex(index);
            // The playlist's copy is a different object, so announcing would send TRACK_CHANGED
            // for the same track. With false that is skipped, while a changed title still goes out
            // as NOW_PLAYING_TEXT_CHANGED.
            selectTrack(playlist.getItem(index), false);
        } else if (state == PlaybackState.Stopped) {
            selectTrack(null, false);
        }
    }

    /**
     * Selects the playlist's current track (null without one) as the service's current item.
     * While a track is preparing, playing or paused it stays current: the PLAY that follows
     * switches tracks. cacheStatusEnabled: a changed selection is announced with TRACK_CHANGED,
     * on which the screens refresh the rows' cache status; false selects quietly.
     */
    public void setCurrentTrack(boolean cacheStatusEnabled) {
        // Changing the selection while active would leave currentItem out of step with the audio
        // the player is playing.
        if (playlist != null && state == PlaybackState.Stopped) {
            selectTrack(playlist.getCurrentItem(), cacheStatusEnabled);
        }
    }

    /** The track playing, paused or selected; null with none. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** The current track comes over the network (a remote file or a live stream) and is active. */
    public boolean isStreaming() {
        return isPlaybackActive() && currentItem.isRemote();
    }

    /** The current track's title (its URI when it has none), or "" without a track. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** Length of the current track in ms, or -1 until it is prepared. */
    public int getDuration() {
        // Preparing does not count as prepared: the player exists by then, but it has no length or
        // position to report yet.
        return isPrepared() ? player.getDuration() : -1;
    }

    /** Position in the current track in ms, or -1 until it is prepared. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** Seeks a playing or paused track and sends POSITION_CHANGED; otherwise does nothing. */
    public void seekTo(int position) {
        if (!isPrepared()) return;
        player.seekTo(position);
        // The broadcast carries the requested position, not the one the player actually lands on.
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
    }

    public PlaybackState getState() {
        return state;
    }

    /** The playlist's repeat mode; OFF without a playlist. */
    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /** Sets the repeat mode of the service's playlist; without one there is nothing to set. */
    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) playlist.setRepeatMode(mode);
    }

    public PlayMode getPlayMode() {
        return playlist != null ? playlist.getPlayMode() : PlayMode.SEQUENTIAL;
    }

    /**
     * Whether the next track started resumes at the playlist's saved position (kept on pause and
     * stop). Screens turn it off when the user picks a track; each start turns it on again.
     */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** A PLAY arrived that could not start yet: no playlist, or an empty one. */
    public boolean isPlaybackRequested() {
        return playbackRequested;
    }

    /** A track is preparing, playing or paused. */
    public boolean isPlaybackActive() {
        return state != PlaybackState.Stopped;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    /**
     * Plays track index of the playlist (its current track, or the first, for an index out of
     * range). The track already playing or preparing goes on; a paused one resumes.
     */
    private void play(int index) {
        // The request is only flagged; nothing here replays it once a playlist arrives.
        if (playlist == null || playlist.size() == 0) {
            playbackRequested = true;
            return;
        }
        // For example, index -1 with current index 3 plays track 3; with current index -1 it plays
        // track 0.
        if (!playlist.isValidIndex(index)) index = Math.max(playlist.getCurrentIndex(), 0);
        // Compared by URI and type, not by identity, so a refreshed copy of the running track
        // still counts as the same track.
        if (state != PlaybackState.Stopped && AudioItem.isSameTrack(playlist.getItem(index), currentItem)) {
            if (state == PlaybackState.Paused) {
                // Resumes the existing player where it paused; the playlist's saved position is
                // not read again.
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        // The playlist's index moves only here, so a PLAY for the running track leaves it as it
        // was.
        playlist.setCurrentIndex(index);
        startTrack();
    }

    /** Prepares the playlist's current track in a new player; onPrepared starts it. */
    private void startTrack() {
        // Releasing first means only one player ever exists, and the old track's listeners stop
        // firing.
        releasePlayer();
        playbackRequested = false;
        // Read before autoResume is reset. For example, a saved 90000 ms resumes at 90000; after
        // setAutoResume(false) the track starts at 0, and the next start resumes again.
        startPosition = autoResume ? playlist.getPosition() : 0;
        autoResume = true;
        // The track is selected before setState(Preparing) so that the notification built there
        // already shows the new title.
        selectTrack(playlist.getCurrentItem(), true);
        setState(PlaybackState.Preparing);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            String uri = currentItem.getUri();
            if (currentItem.isAsset()) {
                String folder = playlist.getFolder();
                // An asset is opened as the playlist's folder, a "/" and the item's URI: folder
                // "f" with "a.mp3" gives "f/a.mp3". Without a folder, the URI is used alone.
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player no longer needs the descriptor once setDataSource has returned, so it
                // is closed right away.
                fd.close();
            } else {
                player.setDataSource(uri);
            }
            // Returns at once; onPrepared or onError follows later through the listeners set
            // above.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Live streams have no position to return to, so they are never seeked and simply start
        // where the stream is.
        if (startPosition > 0 && !currentItem.getTrackType().isStream()) mp.seekTo((int) startPosition);
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** At a track's end the playlist moves on by its repeat mode; past the last it stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // startTrack reads this same playlist position, so without the reset the next track would
        // start where this one ended.
        playlist.setPosition(0);
        if (playlist.moveToNext(TrackAdvance.AUTOMATIC)) {
            startTrack();
        } else {
            halt();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and advance the playlist.
        return true;
    }

    private void pause() {
        // A PAUSE during Preparing is ignored, so the track still starts once it is prepared.
        if (state != PlaybackState.Playing) return;
        player.pause();
        // Saved so that a later start of the track can resume from here.
        playlist.setPosition(player.getCurrentPosition());
        setState(PlaybackState.Paused);
    }

    /** Keeps the position in the playlist, then stops. */
    private void stop() {
        // When already stopped there is nothing to save, and no second STATE_CHANGED is sent.
        if (state == PlaybackState.Stopped) return;
        // During Preparing the player has no position yet, so the previously saved position is
        // left alone.
        if (isPrepared()) playlist.setPosition(player.getCurrentPosition());
        halt();
    }

    /**
     * Unlike stop, it saves no position; onCompletion resets the position itself, and fail keeps
     * the one saved earlier.
     */
    private void halt() {
        releasePlayer();
        setState(PlaybackState.Stopped);
    }

    /** Stops, then sends ERROR (after STATE_CHANGED, which would clear the screen's message). */
    private void fail() {
        halt();
        String message = getString(R.string.audio_service_error, nowPlayingText);
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Makes item current; announce sends TRACK_CHANGED for another item. A new text is sent. */
    private void selectTrack(AudioItem item, boolean announce) {
        // Compared by identity, not with isSameTrack, so a fresh copy of the same track counts as
        // a change.
        boolean changed = item != currentItem;
        currentItem = item;
        if (announce && changed) sendBroadcast(broadcast("TRACK_CHANGED"));
        // A track with title "" and URI "a.mp3" shows "a.mp3"; no track shows "".
        String text = item == null ? "" : item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", text));
        }
    }

    /** Records the state in the playlist, shows or drops the notification and sends STATE_CHANGED. */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) playlist.setPlaybackState(newState);
        // Preparing and Playing hold the foreground with the notification; Paused and Stopped
        // leave it, and the true argument removes the notification.
        if (isPlaybackActive() && !isPaused()) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(true);
        }
        // PLAYER_TYPE goes back as the same ordinal that PLAY brought in.
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal()));
    }

    /** Ongoing notification with the now playing text; it opens the screen that built the playlist. */
    private Notification buildNotification() {
        Notification.Builder builder;
        // Notification channels exist from Android O on; creating a channel that already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_service_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Tapping the notification opens the screen whose class name the playlist holds; the
        // playlist's name is the title.
        Intent screen = new Intent().setClassName(this, playlist.getClassName());
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(playlist.getName())
                .setContentText(nowPlayingText)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, screen, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private Intent broadcast(String name) {
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }
}
