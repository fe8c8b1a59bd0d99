/*
 * Opens each screen through AppHost and checks what the user sees and what its playlist manager
 * does. The first open expands and saves; later opens load the saved file while it is fresh and
 * expand again once it is stale; leaving the screen saves, and refresh expands again with a
 * spinner. broadcasts() keeps only this screen's manager broadcasts and clears the record, and
 * saved() parses the manager's JSON file. Stopping the shared content server shows which paths
 * need the network; finally blocks restart it.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each screen as a user drives it, with its playlist manager and the content stand-in. */
public class ScreenTest extends OnEachScreen {
    private List<String> titles;
    private AppHost host;
    private File file;

    @Before
    public void setUp() {
        host = new AppHost();
        // The file the screen's manager writes, named after the screen; titles are the five
        // expanded rows in order.
        file = new File(host.app.getFilesDir(), name + "_playlist.json");
        titles = Arrays.asList("Opening " + series, "Lecture one", "Live lectures", "Lecture one", "Lecture two");
    }

    /** The playlist manager's broadcasts sent so far (last part, with a STATUS extra after a colon). */
    List<String> broadcasts() {
        // Built from the screen's name, so broadcasts from other screens' managers are skipped.
        String prefix = "com.priletro.ceramah.habib.rizieq.lengkap." + name + ".PlaylistManager.broadcast.";
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (!i.getAction().startsWith(prefix)) continue;
            String status = i.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS");
            sent.add(i.getAction().substring(prefix.length()) + (status != null ? ":" + status : ""));
        }
        shadowOf(host.app).clearBroadcastIntents();
        return sent;
    }

    /** The titles the list's rows show. */
    static List<String> rows(SherlockListActivity screen) {
        ListView list = screen.getListView();
        List<String> titles = new ArrayList<>();
        // An adapter that is still null gives an empty list; getView with a null convertView
        // inflates a fresh row each time.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.track_row_title)).getText().toString());
        }
        return titles;
    }

    /** What the action bar shows in place of the refresh action: the spinner, or null. */
    static View refreshAction(SherlockListActivity screen) {
        // Finds the action bar's ActionMenuView in the window's view tree and reads the refresh
        // item's action view: a ProgressBar while refreshing, otherwise null.
        return menuView(screen.getWindow().getDecorView()).getMenu().findItem(R.id.refresh).getActionView();
    }

    static ActionMenuView menuView(View view) {
        // Depth-first search that returns the first ActionMenuView found, or null when none is
        // found.
        if (view instanceof ActionMenuView) return (ActionMenuView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionMenuView found = menuView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The intent the share action's provider holds: ABS keeps it in its package-private
     * ActivityChooserModel of the history file, one per file name for the whole process.
     */
    static Intent shareProviderIntent(Context context) throws Exception {
        // The class and its get method are package-private, hence the reflection; the model found
        // under "share_history.xml" is shared across the process.
        Class<?> type = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = type.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, context, "share_history.xml");
        Method getIntent = type.getMethod("getIntent");
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(model);
    }

    JSONObject saved() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    static String text(Intent send) {
        // Fails unless the intent is a plain-text ACTION_SEND; then returns its text.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensAndListsItsShippedTracks() {
        SherlockListActivity screen = host.open(type()).get();

        // No saved file on the first open: NOT_FOUND, followed by expansion and a save.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertEquals(titles, rows(screen));
        assertTrue(file.isFile());
        assertEquals("Lectures " + series, screen.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
        assertTrue(screen.findViewById(R.id.seekbar) instanceof SeekBar);
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
        assertTrue(screen.findViewById(R.id.indicator_shuffle) instanceof ImageView);
        assertTrue(screen.findViewById(R.id.indicator_repeat) instanceof ImageView);
        // Expansion has already finished, so no spinner replaces the refresh action.
        assertNull(refreshAction(screen));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SherlockListActivity screen = host.open(type()).get();
        host.optionsItem(screen, R.id.about);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        String versionName = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
        assertEquals(screen.getString(R.string.about_dialog_app_version, versionName), version.getText().toString());
    }

    @Test
    public void shareSendsTheScreenOrTheRow() throws Exception {
        Intent earlier = shareProviderIntent(host.app);
        SherlockListActivity screen = host.open(type()).get();
        String listening = "Listening to Lectures " + series;

        // Shows that opening the screen replaced the process-wide model's intent, instead of
        // leaving the one seen before.
        assertNotSame(earlier, shareProviderIntent(screen)); // set by this screen's menu
        assertEquals(listening, text(shareProviderIntent(screen)));
        host.optionsItem(screen, R.id.share);
        assertEquals(listening, text(shadowOf(screen).getNextStartedActivity()));
        // Group 4 on row 1 shares that row, sending its title and URI.
        assertTrue(host.contextItem(screen, 1, 4));
        assertEquals("Listening to Lecture one http://localhost:8765/lecture-1.mp3",
                text(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void goToCurrentTrackSaysThereIsNone() {
        SherlockListActivity screen = host.open(type()).get();
        host.optionsItem(screen, R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenSavesItsPlaylist() throws Exception {
        ActivityController<? extends SherlockListActivity> controller = host.open(type());
        // Discards the open's broadcasts; the saved repeat mode starts as OFF.
        broadcasts();
        assertEquals("OFF", saved().getString("repeatMode"));
        // One repeat click selects ONE_TRACK, and pausing and stopping the screen makes the
        // manager save it.
        controller.get().findViewById(R.id.indicator_repeat_box).performClick();
        controller.pause().stop();
        host.run();
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), broadcasts());
        assertEquals("ONE_TRACK", saved().getString("repeatMode"));
    }

    @Test
    public void aSavedPlaylistIsListedWhileFreshAndExpandedAgainWhenStale() throws Exception {
        // A full open and close leaves a saved file; the server is then stopped, so the next open
        // can only succeed from that file.
        host.open(type()).pause().stop().destroy();
        host.run();
        broadcasts();
        server.stop();
        ActivityController<? extends SherlockListActivity> controller;
        try {
            controller = host.open(type());
            // A fresh file is loaded and then saved again; the rows match without any fetching.
            assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), broadcasts());
            assertEquals(titles, rows(controller.get()));
        } finally {
            server = AppHost.startContent();
        }
        controller.pause().stop().destroy();
        host.run();
        // Backdated by two days (2 × 24 × 60 × 60 × 1000 ms), the file is reported STALE and
        // expanded again, with the server running.
        JSONObject json = saved().put("timestamp", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        broadcasts();

        SherlockListActivity screen = host.open(type()).get();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertEquals(titles, rows(screen));
    }

    @Test
    public void refreshExpandsAgainWithTheSpinnerUntilItEnds() throws Exception {
        SherlockListActivity screen = host.open(type()).get();
        // Kept so the check after refresh can show that the row objects were replaced.
        Object before = screen.getListAdapter().getItem(4);
        broadcasts();

        // Triggers refresh as the options panel would; the spinner appears before host.run() lets
        // the expansion finish.
        screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0);
        assertTrue(refreshAction(screen) instanceof ProgressBar);
        host.run();
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertNull(refreshAction(screen));
        assertEquals(titles, rows(screen));
        assertNotSame(before, screen.getListAdapter().getItem(4)); // the new expansion's rows

        server.stop();
        try {
            screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0);
            assertTrue(refreshAction(screen) instanceof ProgressBar);
            host.run();
            // With the server down, expansion fails: ERROR with status ERROR_EXPANDING, the
            // spinner goes away, and the existing rows stay.
            assertEquals(Arrays.asList("ERROR:ERROR_EXPANDING"), broadcasts());
            assertNull(refreshAction(screen));
            assertEquals(titles, rows(screen));
        } finally {
            server = AppHost.startContent();
        }
    }
}
