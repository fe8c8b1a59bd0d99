/*
 * Drives each screen's transport buttons, seek bar, mode indicators and options menu through
 * AppHost, then checks both the screen's widgets and AudioService's state. The screen class,
 * series and playlist(screen) come from OnEachScreen. Every interaction helper ends with
 * host.run(), so queued service and screen work runs before the next check. Playback time moves
 * only when advance() idles the main looper, which lets tests step through progress, the blink
 * interval and a track's end.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/**
 * Each screen's controls joined to AudioService, as a user drives them. The expanded list's rows:
 * 0 Opening N (asset), 1 Lecture one (remote), 2 Live lectures (stream), 3 Lecture one, 4 Lecture two.
 */
public class ScreenPlaybackTest extends OnEachScreen {
    private AppHost host;
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity screen;
    private AudioService service;

    @Before
    public void open() {
        // A new host per test: the opened screen shows the five expanded rows, and service is
        // AudioService as the host has it.
        host = new AppHost();
        controller = host.open(type());
        screen = controller.get();
        service = host.service(AudioService.class);
    }

    /**
     * row is the adapter position; the click goes through the ListView shadow as a user tap would.
     */
    private void tap(int row) {
        shadowOf(screen.getListView()).performItemClick(row);
        host.run();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    private void advance(long millis) {
        // Moves the main looper's clock forward, so scheduled progress updates and blinks fire,
        // before host.run() settles the rest.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private boolean marked(int row) {
        ListView list = screen.getListView();
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.current_track_marker).getVisibility() == View.VISIBLE;
    }

    private int indicator(int id) {
        // Compares the drawable resource the indicator was created from, such as
        // ic_indicator_shuffle_on.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollow() {
        tap(1);
        assertEquals("Lecture one", text(R.id.track_title));
        assertEquals(View.GONE, shown(R.id.play));
        assertEquals(View.VISIBLE, shown(R.id.pause));
        assertEquals("1:30", text(R.id.time_total));
        advance(5000);
        int progress = ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress();
        // After 5000 ms the seek bar has passed 4000 ms, but it can never be ahead of the
        // service's own position.
        assertTrue(progress > 4000 && progress <= service.getPosition());
        // Same minutes:seconds format as the label, for example 65000 ms gives "1:05".
        assertEquals(String.format("%d:%02d", progress / 60000, progress / 1000 % 60), text(R.id.time_current));
        assertTrue(marked(1));
        assertFalse(marked(0));
    }

    @Test
    public void playPauseAndStopDriveTheServiceAndTheButtons() {
        tap(0);
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, shown(R.id.play));
        assertEquals(View.GONE, shown(R.id.pause));
        // While paused, the current-time label blinks: after one blink interval it is INVISIBLE,
        // and pressing play shows it again.
        advance(ProgressIndicator.BLINK_INTERVAL_MS);
        assertEquals(View.INVISIBLE, shown(R.id.time_current));
        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, shown(R.id.pause));
        assertEquals(View.VISIBLE, shown(R.id.time_current));
        // Stop goes through the options menu and resets the current time to "0:00" while showing
        // the play button.
        host.optionsItem(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, shown(R.id.play));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void prevAndNextMoveThePlayingTrackOrElseTheListCursor() {
        tap(1);
        click(R.id.next);
        assertEquals("Live lectures", service.getCurrentItem().getTitle());
        assertEquals("Live lectures", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Lecture one", service.getCurrentItem().getTitle());
        // Another screen's playlist takes the service: this list no longer plays.
        service.setPlaylist(new Playlist("Audio102420/other", "Other", "Audio102420", "Audio102420",
                LoadPolicy.AUTOMATIC, Collections.singletonList(AudioItem.empty())));
        // Lets the screen take in that the service now plays another screen's playlist.
        host.run();
        click(R.id.next);
        // With its list no longer playing, next and prev move the list's cursor: 1 → 2 for next,
        // then 2 → 1 → 0 for the two prevs, and nothing starts playing.
        assertEquals(2, playlist(screen).getCurrentIndex());
        assertTrue(marked(2));
        click(R.id.prev);
        click(R.id.prev);
        assertTrue(marked(0));
        assertFalse(service.isPlaybackActive());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        tap(1);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // fromUser is true; the seek to 30000 ms takes effect between here and the position and
        // label checks after stop-tracking and host.run().
        drag.onProgressChanged(bar, 30000, true);
        drag.onStopTrackingTouch(bar);
        host.run();
        assertEquals(30000, service.getPosition());
        assertEquals(30000, bar.getProgress());
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void indicatorsCycleTheModesWithToastsAndKeepThemOverARestart() {
        // Shuffle toggles on, off, then on again, so it is on when the screen is recreated.
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlayMode.SHUFFLE, service.getPlayMode());
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle_box);
        // Starting from OFF, each repeat click moves ONE_TRACK → ALL_TRACKS → OFF → ONE_TRACK, so
        // four clicks end on ONE_TRACK.
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off,
                R.string.repeating_current_song};
        for (int toast : toasts) {
            click(R.id.indicator_repeat_box);
            assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
        // Recreating the activity must bring the indicators, the private mode getters and the
        // playlist back to the modes chosen before.
        screen = controller.recreate().get();
        host.run();
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
        // getPlaylistMode and getRepeatMode are called by reflection through ReflectionHelpers.
        assertEquals(PlayMode.SHUFFLE, ReflectionHelpers.callInstanceMethod(screen, "getPlaylistMode"));
        assertEquals(RepeatMode.ONE_TRACK, ReflectionHelpers.callInstanceMethod(screen, "getRepeatMode"));
        assertEquals(RepeatMode.ONE_TRACK, playlist(screen).getRepeatMode());
    }

    @Test
    public void optionsSubmenusSetTheModesAndTheMenuChecksThem() {
        host.optionsItem(screen, R.id.shuffle_mode_on);
        host.optionsItem(screen, R.id.repeat_mode_all);
        assertEquals(PlayMode.SHUFFLE, service.getPlayMode());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertFalse(menu.findItem(R.id.shuffle_mode_off).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void aTracksEndFollowsTheRepeatMode() {
        // One click from OFF selects ONE_TRACK, so when row 0 ends it restarts: still playing,
        // same title, and a position under 5 s.
        click(R.id.indicator_repeat_box);
        tap(0);
        // Two seconds past AppHost.TRACK_MILLIS makes sure the track's end has been reached.
        advance(AppHost.TRACK_MILLIS + 2000);
        assertTrue(service.isPlaying());
        assertEquals("Opening " + series, text(R.id.track_title));
        assertTrue(marked(0));
        assertTrue(service.getPosition() < 5000);
        host.optionsItem(screen, R.id.repeat_mode_off);
        // Row 4 is the last row, so with repeat off its end stops playback and brings back the
        // play button.
        tap(4);
        advance(AppHost.TRACK_MILLIS + 2000);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, shown(R.id.play));
    }

    @Test
    public void anUnplayableTrackShowsTheError() {
        // The shadow player throws when given this URI, so tapping row 1 fails; the title then
        // shows the error text, and playback is stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:8765/lecture-1.mp3"),
                new IOException("refused"));
        tap(1);
        assertEquals(screen.getString(R.string.audio_service_error, "Lecture one"), text(R.id.track_title));
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, shown(R.id.play));
    }
}
