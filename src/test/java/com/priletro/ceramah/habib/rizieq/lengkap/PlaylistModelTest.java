/*
 * Tests the playlist model directly, without a manager service. PlaylistBuilder is checked both
 * building from resource arrays and expanding fetched entries; PlaylistStore is checked saving a
 * playlist to a file and rebuilding it; Playlist is checked for how moveToNext and moveToPrevious
 * behave under each repeat and play mode. three() gives each test a fresh three-track playlist
 * with known indices. The fetch test needs the local content server and a worker thread, because
 * build() blocks while it expands.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** PlaylistBuilder, PlaylistStore and the advance rules of Playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tracks t0..t2 titled T0..T2 with id "F/p" in folder "F"; only the repeat mode differs
     * between calls.
     */
    static Playlist three(RepeatMode repeat) {
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) tracks.add(new AudioItem("t" + i, "T" + i, "", TrackType.REMOTE));
        Playlist p = new Playlist("F/p", "p", "F", null, LoadPolicy.AUTOMATIC, tracks);
        p.setRepeatMode(repeat);
        return p;
    }

    @Test
    public void screenBuildLeavesPlaylistEntriesOut() {
        Playlist p = new PlaylistBuilder(app).withKey("Audio102419/playlist_549296_574534_102419")
                .withResources(app, R.array.Audio102419_track_files, R.array.Audio102419_track_titles,
                        R.array.Audio102419_track_descriptions, R.array.Audio102419_track_types)
                .withPlayMode(PlayMode.SEQUENTIAL).withRepeatMode(RepeatMode.OFF).build();
        // Only three rows: a screen build leaves out playlist entries, while canExpand reports
        // that these arrays still have something to expand.
        assertEquals(3, p.size());
        assertEquals(TrackType.STREAM, p.getItem(2).getTrackType());
        assertEquals("Audio102419", p.getFolder());
        assertEquals("playlist_549296_574534_102419", p.getName());
        assertTrue(Playlist.canExpand(app, R.array.Audio102419_track_types, R.array.Audio102419_track_files));
    }

    @Test
    public void storeRoundTripKeepsModesPositionAndTracks() throws Exception {
        Playlist p = three(RepeatMode.ONE_TRACK);
        p.getItem(1).setTags("Artist", "Album", "2001");
        p.setPlayMode(PlayMode.SHUFFLE);
        p.setCurrentIndex(1);
        p.setPosition(4321L);
        // Saves into the app's files directory as "round.json"; a separate store loads that file
        // and toPlaylist rebuilds the playlist, so every checked value passed through the file.
        new PlaylistStore(p).save(app, "round.json");
        PlaylistStore store = new PlaylistStore();
        store.load(app, "round.json");
        Playlist q = store.toPlaylist(app);

        assertEquals("F/p", q.getId());
        assertEquals("F", q.getFolder());
        assertEquals(PlayMode.SHUFFLE, q.getPlayMode());
        assertEquals(RepeatMode.ONE_TRACK, q.getRepeatMode());
        assertEquals(1, q.getCurrentIndex());
        assertEquals(4321L, q.getPosition());
        assertEquals("T2", q.getItem(2).getTitle());
        assertEquals("2001", q.getItem(1).getYear());
        // save stamps the file with the current time; the check allows up to one minute.
        assertTrue(Math.abs(System.currentTimeMillis() - store.timestamp) < 60000);
    }

    @Test
    public void cancelStopsARunningFetch() throws Exception {
        ContentServer server = AppHost.startContent();
        try {
            final PlaylistBuilder builder = new PlaylistBuilder("F/live", "live");
            // One entry of type "playlist" pointing at the server's stream, so build() has to
            // fetch it while expanding.
            builder.expand(new String[] {"http://localhost:8765/stream"}, new String[] {"Live"},
                    new String[] {""}, new String[] {"playlist"});
            // Starts non-null, so assertNull proves that build() itself returned null after the
            // cancel.
            final AtomicReference<Playlist> built = new AtomicReference<Playlist>(three(RepeatMode.OFF));
            Thread worker = new Thread(() -> built.set(builder.build()));
            worker.start();
            while (!builder.isExpanding() && worker.isAlive()) Thread.sleep(10);
            Thread.sleep(300);
            builder.cancel();
            // The bounded join keeps a build that ignores cancel from hanging the run; assertFalse
            // then fails instead.
            worker.join(5000);
            assertFalse(worker.isAlive());
            assertTrue(builder.isCancelled());
            assertNull(built.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void advanceFollowsRepeatAndShuffleRules() {
        Playlist p = three(RepeatMode.OFF);
        // From a new playlist the first manual next lands on index 0; moveToPrevious from index 0
        // returns false under OFF.
        assertTrue(p.moveToNext(TrackAdvance.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        assertFalse(p.moveToPrevious());
        p.setCurrentIndex(2);
        p.setPosition(900L);
        // With OFF at the last index, an automatic advance returns false and leaves both index 2
        // and the playlist unchanged.
        assertFalse(p.moveToNext(TrackAdvance.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK replays index 2 on an automatic advance, but a manual next from the last track
        // still fails: repeat-one does not wrap manual moves.
        assertTrue(p.moveToNext(TrackAdvance.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());
        assertFalse(p.moveToNext(TrackAdvance.MANUAL));

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps 2 → 0 and resets the position from 900 to 0; moveToPrevious from 0
        // wraps back to 2.
        assertTrue(p.moveToNext(TrackAdvance.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());
        assertEquals(0L, p.getPosition());
        assertTrue(p.moveToPrevious());
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.OFF);
        p.setPlayMode(PlayMode.SHUFFLE);
        p.shuffle();
        // Starts from the current index 2; each automatic shuffled move must add an index not yet
        // played, ending after 3 distinct indices.
        HashSet<Integer> played = new HashSet<Integer>(Arrays.asList(2));
        while (p.moveToNext(TrackAdvance.AUTOMATIC)) assertTrue(played.add(p.getCurrentIndex()));
        assertEquals(3, played.size());
    }
}
