/*
 * Runs the per-screen playlist manager IntentServices with the same intents the screens send, then
 * checks three results: the broadcasts they send, the static current playlist they leave behind
 * and the JSON file they write under the app's files directory. Helper methods build LOAD and
 * EXPAND intents from shared action and extra prefixes. broadcasts() reduces each sent intent to
 * its action suffix plus an optional STATUS and then clears the record, so each assertion sees
 * only what happened since the last call. The tests pass state to the managers through each
 * manager's static current playlist, which must be set before EXPAND or SAVE and read back
 * afterwards.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The playlist managers driven by the intents their screens send. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest extends WithContentStandIn {
    /**
     * Action prefix for Audio102419's manager; a suffix such as LOAD, EXPAND, SAVE or CANCEL is
     * appended to it.
     */
    static final String ACTION = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.action.";
    static final String BROADCAST = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.";
    /**
     * The extra prefix has no Audio102419 segment, so the Audio102424 and Audio102421 cases below
     * reuse the same extra keys.
     */
    static final String EXTRA = "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.";
    /**
     * Folder and name joined by a slash; expandFetchesTheListedLecturesThenSaves checks that the
     * part before the slash comes back as the playlist's folder.
     */
    static final String KEY = "Audio102419/playlist_549296_574534_102419";
    /**
     * Relative to app.getFilesDir(): SAVE and EXPAND-with-save write this file, and LOAD reads it.
     */
    static final String FILE = "Audio102419_playlist.json";
    /**
     * Remote tracks served by the local content server on port 8765; the expanded playlist lists
     * LECTURE_1 twice.
     */
    static final String LECTURE_1 = "http://localhost:8765/lecture-1.mp3";
    static final String LECTURE_2 = "http://localhost:8765/lecture-2.mp3";

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds, creates and runs handleIntent synchronously, so once it returns the broadcasts have
     * been sent and the static playlist has been updated.
     */
    static <T extends IntentService> T handle(Class<T> type, Intent intent) {
        return Robolectric.buildIntentService(type, intent).create().handleIntent().get();
    }

    /** The actions (last part) of the broadcasts sent so far, with a STATUS extra after a colon. */
    List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps only the text after the last dot, so an action ending in ".PLAYLIST_SAVED"
            // becomes "PLAYLIST_SAVED", and a STATUS extra turns it into, for example,
            // "PLAYLIST_NOT_LOADED:ERROR_LOADING".
            String action = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
            String status = i.getStringExtra(EXTRA + "STATUS");
            sent.add(status != null ? action + ":" + status : action);
        }
        // Clearing after each read means the next call returns only the broadcasts sent in
        // between.
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    /**
     * maxAge goes out as MAX_AGE_MILLISECS; the tests pass 0 and still get a two-day-old file
     * loaded, so 0 puts no age limit on the file.
     */
    Intent load(long maxAge) {
        return new Intent(ACTION + "LOAD", null, app, Audio102419_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * The four resource ids name parallel arrays of files, titles, descriptions and track types.
     * SAVE_AFTER_EXPANDING is why PLAYLIST_SAVED always follows PLAYLIST_EXPANDED.
     */
    Intent expand(String action, Class<?> manager, int files, int titles, int descriptions, int types, String filename) {
        return new Intent(action, null, app, manager)
                .putExtra(EXTRA + "FILES_RES_ID", files).putExtra(EXTRA + "TITLES_RES_ID", titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", descriptions).putExtra(EXTRA + "TRACK_TYPES_RES_ID", types)
                .putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** The EXPAND intent Audio102419.expandPlaylist sends. */
    Intent expand() {
        // Audio102419's four arrays and its own file name, sent to its own manager class.
        return expand(ACTION + "EXPAND", Audio102419_PlaylistManager.class, R.array.Audio102419_track_files,
                R.array.Audio102419_track_titles, R.array.Audio102419_track_descriptions,
                R.array.Audio102419_track_types, FILE);
    }

    /** The empty playlist Audio102419.expandPlaylist parks before EXPAND. */
    Playlist parked() {
        // Has key, load policy, modes and class name but no tracks; EXPAND fills in the tracks and
        // keeps the ALL_TRACKS repeat mode set here.
        return new PlaylistBuilder(app).withKey(KEY).withLoadPolicy(LoadPolicy.AUTOMATIC)
                .withPlayMode(PlayMode.SEQUENTIAL).withRepeatMode(RepeatMode.ALL_TRACKS)
                .withClassName("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419").build();
    }

    static List<String> uris(Playlist p) {
        List<String> uris = new ArrayList<String>();
        for (AudioItem item : p.getTracks()) uris.add(item.getUri());
        return uris;
    }

    @Test
    public void expandFetchesTheListedLecturesThenSaves() throws Exception {
        // EXPAND works on the manager's current playlist, so the parked playlist has to be in
        // place before the intent is handled.
        Audio102419_PlaylistManager.setCurrentPlaylist(parked());
        handle(Audio102419_PlaylistManager.class, expand());

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        Playlist p = Audio102419_PlaylistManager.getCurrentPlaylist();
        // The first three entries match the three-track screen build of the same arrays, with the
        // stream third; the last two are the lectures added by expanding.
        assertEquals(Arrays.asList("opening.mp3", LECTURE_1, "http://localhost:8765/stream", LECTURE_1, LECTURE_2), uris(p));
        assertEquals("Lecture two", p.getItem(4).getTitle());
        assertEquals(TrackType.REMOTE, p.getItem(4).getTrackType());
        assertEquals(KEY, p.getId());
        assertEquals("Audio102419", p.getFolder());
        assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
        // Written only because the EXPAND intent asked to save after expanding.
        assertTrue(new File(app.getFilesDir(), FILE).isFile());
    }

    @Test
    public void loadWithoutAgeLimitTakesAnOldFileAndReportsABrokenOne() throws Exception {
        // Built from the resource arrays without expanding, then saved with a SAVE intent to
        // create a valid file to tamper with.
        Playlist saved = new PlaylistBuilder(app).withKey(KEY)
                .withResources(app, R.array.Audio102419_track_files, R.array.Audio102419_track_titles,
                        R.array.Audio102419_track_descriptions, R.array.Audio102419_track_types)
                .build();
        Audio102419_PlaylistManager.setCurrentPlaylist(saved);
        handle(Audio102419_PlaylistManager.class,
                new Intent(ACTION + "SAVE", null, app, Audio102419_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE));
        // Cleared so that the later URI comparison can only pass if LOAD really rebuilt the
        // playlist from the file.
        Audio102419_PlaylistManager.setCurrentPlaylist(null);
        File file = new File(app.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Backdates the save by two days (2 × 86,400,000 ms); with maxAge 0 the file must still
        // load.
        json.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        handle(Audio102419_PlaylistManager.class, load(0L));
        // Broadcasts were not cleared after SAVE, so its PLAYLIST_SAVED comes before LOAD's
        // PLAYLIST_LOADED.
        assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED"), broadcasts());
        assertEquals(uris(saved), uris(Audio102419_PlaylistManager.getCurrentPlaylist()));

        // A truncated JSON array cannot parse, so LOAD reports PLAYLIST_NOT_LOADED with status
        // ERROR_LOADING instead of loading.
        Files.write(file.toPath(), "{\"timestamp\": 1, \"tracks\": [".getBytes("UTF-8"));
        handle(Audio102419_PlaylistManager.class, load(0L));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:ERROR_LOADING"), broadcasts());
    }

    @Test
    public void cancelEndsLoadAndExpandAsCancelled() throws Exception {
        Intent cancel = new Intent(ACTION + "CANCEL", null, app, Audio102419_PlaylistManager.class);
        Intent load = load(0L);
        // Created but not handled yet, so CANCEL can reach onStartCommand before onHandleIntent
        // runs the LOAD directly.
        Audio102419_PlaylistManager manager = Robolectric.buildIntentService(Audio102419_PlaylistManager.class, load).create().get();
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(load);
        // A cancelled load sends only an ERROR broadcast with status CANCELLED_LOADING, and no
        // PLAYLIST_LOADED.
        assertEquals(Arrays.asList("ERROR:CANCELLED_LOADING"), broadcasts());

        Audio102419_PlaylistManager.setCurrentPlaylist(parked());
        Intent expand = expand();
        manager = Robolectric.buildIntentService(Audio102419_PlaylistManager.class, expand).create().get();
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(expand);
        assertEquals(Arrays.asList("ERROR:CANCELLED_EXPANDING"), broadcasts());
        // Besides the broadcast, the manager keeps the cancelled status, and getSavedStatus reads
        // it back from the application context.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio102419_PlaylistManager.getSavedStatus(app));

        // Swaps the series segment to reach Audio102424's manager; cancelling there must behave
        // the same way and keep its own saved status.
        String other = ACTION.replace("Audio102419", "Audio102424");
        Audio102424_PlaylistManager.setCurrentPlaylist(parked());
        expand = expand(other + "EXPAND", Audio102424_PlaylistManager.class, R.array.Audio102424_track_files,
                R.array.Audio102424_track_titles, R.array.Audio102424_track_descriptions,
                R.array.Audio102424_track_types, "Audio102424_playlist.json");
        Audio102424_PlaylistManager manager24 = Robolectric.buildIntentService(Audio102424_PlaylistManager.class, expand).create().get();
        manager24.onStartCommand(new Intent(other + "CANCEL", null, app, Audio102424_PlaylistManager.class), 0, 1);
        manager24.onHandleIntent(expand);
        assertEquals(Arrays.asList("ERROR:CANCELLED_EXPANDING"), broadcasts());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio102424_PlaylistManager.getSavedStatus(app));
    }

    /** Audio102421's manager keeps the parked current track (by URI), its position and repeat mode. */
    @Test
    public void otherManagerExpandKeepsTheCurrentTrack() throws Exception {
        String key = "Audio102421/playlist_549296_574534_102421";
        // One parked track, LECTURE_2, is current at 5000 ms with ONE_TRACK repeat; the checks
        // below expect all three to survive EXPAND.
        Playlist parked = new Playlist(key, "playlist_549296_574534_102421", "Audio102421", null, LoadPolicy.AUTOMATIC,
                Arrays.asList(new AudioItem(LECTURE_2, "Lecture two", "", TrackType.REMOTE)));
        parked.setCurrentIndex(0);
        parked.setPosition(5000L);
        parked.setRepeatMode(RepeatMode.ONE_TRACK);
        Audio102421_PlaylistManager.setCurrentPlaylist(parked);
        // Uses the manager's own ACTION_EXPAND constant instead of building the action from the
        // prefix.
        handle(Audio102421_PlaylistManager.class, expand(Audio102421_PlaylistManager.ACTION_EXPAND,
                Audio102421_PlaylistManager.class, R.array.Audio102421_track_files, R.array.Audio102421_track_titles,
                R.array.Audio102421_track_descriptions, R.array.Audio102421_track_types, "Audio102421_playlist.json"));

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        Playlist p = Audio102421_PlaylistManager.getCurrentPlaylist();
        assertEquals(5, p.size());
        // LECTURE_2 is the last of the five expanded tracks, so matching by URI moves the current
        // index from 0 to 4.
        assertEquals(4, p.getCurrentIndex());
        assertEquals(5000L, p.getPosition());
        assertEquals(RepeatMode.ONE_TRACK, p.getRepeatMode());
    }
}
