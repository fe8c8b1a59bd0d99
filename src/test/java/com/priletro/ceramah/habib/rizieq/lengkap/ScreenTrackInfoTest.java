/*
 * Checks the Track info context action on every screen by picking it on a row, confirming that a
 * progress dialog appeared and was gone again, and then reading each section of the AlertDialog
 * that follows. Tags for asset and remote files are planted in Robolectric's metadata retriever
 * shadow, keyed by a data source equal to the one the fetch must open. The live stream's figures
 * are read from the local content server's status page here and compared field by field.
 * ManagedDialogs makes showDialog and removeDialog behave as on a device, which the re-show and
 * turning cases rely on. Two cases hold background work back through ShadowPausedAsyncTask's
 * executor so they can act while a fetch is pending.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Track info from each screen's context menu, on each kind of track. */
@Config(shadows = ScreenTrackInfoTest.ManagedDialogs.class)
public class ScreenTrackInfoTest extends OnEachScreen {
    /**
     * Managed dialogs as Android keeps them: Robolectric's showDialog prepares a dialog only when
     * it creates it, and its removeDialog forgets the dialog without dismissing it. It shadows the
     * screens' base class, not Activity, as the other tests' screens share the sandbox with their own shadows.
     */
    @Implements(SherlockListActivity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * The activity behind this shadow, needed to call its protected onPrepareDialog by
         * reflection.
         */
        @RealObject private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // A dialog exists for this id only after an earlier showDialog created it, and only
            // then is onPrepareDialog called here first, so a re-shown dialog gets the new args as
            // on a device.
            Dialog dialog = getDialogById(id);
            if (dialog != null) {
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                        ClassParameter.from(Bundle.class, args));
            }
            // Creating, first preparing and showing are left to the shadow's own showDialog.
            return super.showDialog(id, args);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            // The dialog is dismissed before it is forgotten, so a removed dialog leaves the
            // screen and the next showDialog for the id builds a fresh one.
            Dialog dialog = getDialogById(id);
            if (dialog != null) dialog.dismiss();
            super.removeDialog(id);
        }
    }

    /**
     * The context-menu item id of Track info, as passed to host.contextItem.
     */
    private static final int TRACK_INFO = 6;
    /**
     * Base URL of the live stream on the local server; its status page is STREAM + "/7.html".
     */
    private static final String STREAM = "http://localhost:8765/stream";
    /**
     * The description the live stream's row must show.
     */
    private static final String LIVE = "The lectures as they are broadcast.";
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    /**
     * Tags set here are returned only to a retriever given an equal data source: the same
     * descriptor, offset and length, or the same URL and headers.
     */
    private static void tag(DataSource source, String artist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, year);
    }

    /** Picks Track info on the row; the progress dialog came and went, and the info dialog shows. */
    private AlertDialog trackInfo(SherlockListActivity screen, int row) {
        // Remembers how many dialogs were shown before the pick, so the pick's first dialog sits
        // at that index; with two shown earlier, the progress dialog must be at index 2.
        int before = ShadowDialog.getShownDialogs().size();
        assertTrue(host.contextItem(screen, row, TRACK_INFO));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.get(before) instanceof ProgressDialog);
        // No progress dialog, from this pick or an earlier one, may still be showing.
        for (Dialog dialog : shown) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // The cast fails the test if the last dialog shown is not an AlertDialog.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        return info;
    }

    /** The title, then artist, album, year, stream status and description: "" means hidden with its heading. */
    private static void assertInfo(Dialog info, String title, String... sections) {
        // sections must hold five entries in the order of ids below; fewer throws
        // ArrayIndexOutOfBoundsException.
        assertEquals(title, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        // Each pair is a section's text view and its heading.
        int[][] ids = {{R.id.artist_text, R.id.artist_heading}, {R.id.album_text, R.id.album_heading},
                {R.id.year_text, R.id.year_heading}, {R.id.shoutcast_text, R.id.shoutcast_heading},
                {R.id.description_text, R.id.description_heading}};
        for (int i = 0; i < ids.length; i++) {
            // An empty expectation requires both text and heading to be GONE: for a file,
            // sections[3] = "" checks that shoutcast_text and shoutcast_heading are hidden. The
            // expected text doubles as the assertion message, so a failure names the section.
            int visibility = sections[i].isEmpty() ? View.GONE : View.VISIBLE;
            TextView text = info.findViewById(ids[i][0]);
            assertEquals(sections[i], visibility, text.getVisibility());
            assertEquals(sections[i], visibility, info.findViewById(ids[i][1]).getVisibility());
            // Text is compared only for sections that must be visible.
            if (!sections[i].isEmpty()) assertEquals(sections[i], text.getText().toString());
        }
    }

    @Test
    public void assetAndRemoteFileShowTheirTags() throws Exception {
        // The descriptor's file, offset and length form the key under which the opening's tags are
        // found for row 0.
        AssetFileDescriptor fd = host.app.getAssets().openFd(name + "/opening.mp3");
        tag(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
                "Speaker A", "Openings", "2013");
        // A remote file is keyed by its URL with empty headers, so row 1's tags are found only if
        // it is opened with exactly that URL and no headers.
        tag(DataSource.toDataSource("http://localhost:8765/lecture-1.mp3", new HashMap<String, String>()),
                "Speaker B", "Lectures", "2012");
        SherlockListActivity screen = host.open(type()).get();

        AlertDialog info = trackInfo(screen, 0);
        // A file has no stream status, so the fourth section must be hidden.
        assertInfo(info, "Opening " + series, "Speaker A", "Openings", "2013", "",
                "A short opening for lecture series " + series + ".");
        // The first info dialog is closed before row 1 is picked, so the second pick is checked
        // against a fresh dialog count.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertInfo(trackInfo(screen, 1), "Lecture one", "Speaker B", "Lectures", "2012", "",
                "The first lecture, as a file.");
    }

    @Test
    public void liveStreamShowsItsSongAndStatusPage() throws Exception {
        SherlockListActivity screen = host.open(type()).get();
        String page;
        // The page is read from the same server the fetch asks, and the expected text is built
        // from what it says rather than from fixed counts, since those follow the server's
        // listeners.
        try (InputStream in = new URL(STREAM + "/7.html").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        AlertDialog info = trackInfo(screen, 2);

        // Tags are stripped and the line is split into at most seven fields, so commas in the song
        // title stay in the last one: "3,1,7,32,5,8,Talk, part 2" gives n = {3,1,7,32,5,8} and
        // f[6] = "Talk, part 2".
        String[] f = page.replaceAll("<[^>]*>", "").split(",", 7);
        int[] n = new int[6];
        for (int i = 0; i < 6; i++) n[i] = Integer.parseInt(f[i]);
        // The second field is the online flag, which must read 1.
        assertEquals(1, n[1]);
        // Current listeners are shown out of the maximum (n[3]), then peak, maximum and bitrate
        // (n[5]); the unique count n[4] is never shown.
        String status = String.join("\n", screen.getString(R.string.metadata_status_online),
                screen.getString(R.string.metadata_current_listeners, n[0], n[3]),
                screen.getString(R.string.metadata_peak_listeners, n[2]),
                screen.getString(R.string.metadata_max_listeners, n[3]),
                screen.getString(R.string.metadata_bitrate, n[5]));
        // The song title follows the stream's title after a blank line, and a stream has no
        // artist, album or year.
        assertInfo(info, "Live lectures\n\n" + f[6], "", "", "", status, LIVE);
    }

    @Test
    public void aStreamWhoseStatusPageFailsIsNotAskedAgain() throws Exception {
        SherlockListActivity screen = host.open(type()).get();
        // With the shared server down the status fetch fails; it is restarted in finally so later
        // tests reach it even when the pick's assertions fail.
        server.stop();
        AlertDialog info;
        try {
            info = trackInfo(screen, 2);
        } finally {
            server = AppHost.startContent();
        }
        // Without a status, the title stays plain and the status section is hidden.
        assertInfo(info, "Live lectures", "", "", "", "", LIVE);
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();

        // The server is back up, yet the second pick still shows no status, because the failure is
        // not asked about again.
        assertInfo(trackInfo(screen, 2), "Live lectures", "", "", "", "", LIVE);
    }

    /**
     * Turned while an opening's info is on its way: the new screen's playlist is still loading when
     * Android brings back its progress dialog, which starts the fetch again.
     */
    @Test
    public void turningTheScreenWhileAnAssetIsLookedUp() {
        ActivityController<? extends SherlockListActivity> controller = host.open(type());
        // A task-dropping executor keeps the first screen's fetch from ever running, so it is
        // still pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held -> { });
        assertTrue(host.contextItem(controller.get(), 0, TRACK_INFO));
        // Tasks started from here on run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SherlockListActivity screen = controller.recreate().get();
        assertNull(playlist(screen));

        // Through ManagedDialogs this creates and then prepares the dialog, which must start the
        // fetch for the opening again while the playlist is still missing.
        screen.showDialog(3); // as Android restores a managed dialog: created, then prepared
        host.run();
        // No tags are planted in this case, so only the title and description show.
        assertInfo(ShadowDialog.getLatestDialog(), "Opening " + series, "", "", "", "",
                "A short opening for lecture series " + series + ".");
        assertEquals(5, playlist(screen).size());
    }

    /** The background work is held back, so the user can cancel while the fetch is on its way. */
    @Test
    public void cancellingTheProgressDialogCancelsTheFetch() {
        SherlockListActivity screen = host.open(type()).get();
        List<Runnable> held = new ArrayList<>();
        // Background tasks are only collected, so the pick's fetch waits until the test releases
        // it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        assertTrue(host.contextItem(screen, 1, TRACK_INFO));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Exactly one task is held, and it is the pick's fetch.
        assertEquals(1, held.size());

        // Cancelling first and releasing the held work afterwards makes the fetch finish after the
        // cancel, and it must then report nothing.
        progress.cancel();
        held.forEach(Runnable::run);
        host.run();
        assertFalse(progress.isShowing());
        // No info dialog followed, so the progress dialog is still the latest one shown.
        assertSame(progress, ShadowDialog.getLatestDialog());
        // Read by reflection: the cancelled request must leave showingTrackInfo false.
        assertFalse((Boolean) ReflectionHelpers.getField(screen, "showingTrackInfo"));
        // No toast: a cancel is not reported as an error.
        assertNull(ShadowToast.getLatestToast());
    }
}
