/*
 * Tests AudioService through its bound instance. setUp registers a 60-second length for the asset
 * and both URLs, builds a three-track playlist (one asset, two remote) and hands it to the
 * service. play mimics a screen by setting the index, handing and syncing the playlist, then
 * sending PLAY. Every send idles the main looper, and idleFor advances the clock so the player's
 * position moves by the idled milliseconds. Assertions read the service's getters, the playlist's
 * saved position and broadcasts filtered by sent.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drives AudioService as the playlist screens do: bind, hand the playlist, send actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.priletro.ceramah.habib.rizieq.lengkap.";
    private static final String LECTURE_1 = "http://localhost:8765/lecture-1.mp3";
    private static final String LECTURE_2 = "http://localhost:8765/lecture-2.mp3";
    /**
     * The length every registered source reports, in ms. The wrap test idles exactly this long to
     * reach the end.
     */
    private static final int LENGTH = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        // setDataSource(fd, offset, length) keys its media info by fd.toString() + offset, and each
        // openFd gives a new fd: a transform that leaves out the fd makes the asset's key stable.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The asset's key is built as setDataSource builds it, from its start offset under the
        // transform above, so the service's own openFd of this asset finds the 60 s media info.
        AssetFileDescriptor afd = app.getAssets().openFd("Audio102419/opening.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
                afd.getStartOffset(), afd.getLength()), new MediaInfo(LENGTH, 0));
        afd.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LECTURE_1), new MediaInfo(LENGTH, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LECTURE_2), new MediaInfo(LENGTH, 0));
        // Index 0 is the asset and 1 and 2 are remote. Their titles appear in the broadcasts
        // checked below.
        playlist = new Playlist("Audio102419/x", "x", "Audio102419", P + "Audio102419", LoadPolicy.AUTOMATIC,
                Arrays.asList(new AudioItem("opening.mp3", "Opening", "", TrackType.ASSET),
                        new AudioItem(LECTURE_1, "Lecture 1", "", TrackType.REMOTE),
                        new AudioItem(LECTURE_2, "Lecture 2", "", TrackType.REMOTE)));
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        // The service is created with a START intent and then reached through its LocalBinder, as
        // a screen reaches it after binding.
        service = (AudioService) ((LocalBinder) created.onBind(start)).getService();
        service.setPlaylist(playlist);
    }

    @After
    public void tearDown() {
        // Resets the descriptor transform set in setUp before the next test.
        DataSource.reset();
    }

    /** What a screen's play(index) does: hand the playlist over, then send PLAY with the index. */
    private void play(int index) {
        playlist.setCurrentIndex(index);
        service.setPlaylist(playlist);
        service.syncPlaylist();
        Intent intent = new Intent(service.getPlayAction(), null, app, service.getClass());
        // The index in the extra agrees with the setCurrentIndex call above.
        intent.putExtra(P + "extra.TRACK_INDEX", index);
        intent.putExtra(P + "extra.PLAYER_TYPE", 0);
        send(intent);
    }

    private void send(String action) {
        send(new Intent(action, null, app, service.getClass()));
    }

    private void send(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        // Idling delivers what the command posted, such as preparation and state broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The given extra of each broadcast sent so far under that name, in order. */
    private List<Object> sent(String name, String extra) {
        List<Object> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Needs CATEGORY_DEFAULT as well as the action, so broadcasts without that category
            // are not counted.
            if ((P + "broadcast." + name).equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_DEFAULT)) {
                // A broadcast with no extras adds null, keeping one entry per broadcast.
                values.add(intent.getExtras() != null ? intent.getExtras().get(P + "extra." + extra) : null);
            }
        }
        return values;
    }

    @Test
    public void playSendsStatesTitleAndOpensTheScreenFromTheNotification() {
        play(0);
        // Exactly two state broadcasts in order: the track is prepared, then plays.
        assertEquals(Arrays.asList("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("Opening"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertTrue(service.isPlaying());
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertEquals(LENGTH, service.getDuration());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Tapping the foreground notification opens the playlist's screen class, P +
        // "Audio102419".
        assertEquals(P + "Audio102419", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pauseKeepsThePositionAndDropsTheNotification() {
        play(1);
        // Track 1 is REMOTE, which the service reports as streaming.
        assertTrue(service.isStreaming());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        send(service.getPauseAction());
        // After 5000 ms of play, pause stores 5000 in the playlist.
        assertEquals(5000, playlist.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stoppedTrackResumesWhereItStoppedUnlessTheUserPickedIt() {
        play(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        send(service.getStopAction());
        assertEquals(30000, playlist.getPosition());
        // After stop, getPosition gives -1 while the playlist keeps 30000 for the next play.
        assertEquals(-1, service.getPosition());
        play(1);
        // Playing the same track again resumes at the saved 30000.
        assertEquals(30000, service.getPosition());
        send(service.getStopAction());
        service.setAutoResume(false);
        play(1);
        // With auto-resume off, the same request starts at 0.
        assertEquals(0, service.getPosition());
    }

    @Test
    public void allTracksWrapsPastTheLastAtItsEnd() {
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        play(2);
        // Idling LENGTH ms from the start of index 2, the last track, reaches its end. ALL_TRACKS
        // then moves to index 0 and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertSame(playlist.getItem(0), service.getCurrentItem());
        assertTrue(service.isPlaying());
    }

    @Test
    public void anErrorWhilePlayingSendsErrorAndStops() {
        MediaInfo failing = new MediaInfo(LENGTH, 0);
        // Schedules an error 1000 ms into playback. The next line replaces the media info setUp
        // gave LECTURE_1.
        failing.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LECTURE_1), failing);
        play(1);
        // 2000 ms passes the 1000 ms error point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The message carries the failing track's title.
        assertEquals(Arrays.asList("Could not play Lecture 1"), sent("ERROR", "ERROR_MESSAGE"));
        assertFalse(service.isPlaybackActive());
    }

    @Test
    public void playWithoutPlaylistIsRequestedAndAnotherPlaylistStopsTheOldOne() {
        AudioService fresh = Robolectric.buildService(AudioService.class).create().get();
        fresh.onStartCommand(new Intent(fresh.getPlayAction(), null, app, AudioService.class), 0, 1);
        // A service with no playlist records a PLAY request instead of playing.
        assertTrue(fresh.isPlaybackRequested());
        play(0);
        Playlist other = new Playlist("Audio102420/y", "y", "Audio102420", P + "Audio102420", LoadPolicy.AUTOMATIC,
                Arrays.asList(new AudioItem(LECTURE_2, "Lecture 2", "", TrackType.REMOTE)));
        service.setPlaylist(other);
        // Handing over another playlist while the first plays sets the old one to Stopped and
        // leaves playback inactive.
        assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());
        assertFalse(service.isPlaybackActive());
    }
}
