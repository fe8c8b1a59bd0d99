/*
 * Uses each screen's context menu to set a track as ringtone, notification or alarm sound, then
 * checks three things: SetRingtoneService's broadcasts, the media-store row and default setting
 * that result, and the toasts shown for refusals. host.contextItem(screen, row, group) picks the
 * row's entry for a sound kind and returns false when the menu has no such entry. Refusals happen
 * on the screen, so they leave no broadcasts. Fetch failures happen in the service, which then
 * broadcasts ERROR. results() does not clear the record, so each test reads every broadcast sent
 * since it started.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Setting a track as ringtone, notification or alarm sound from each screen's context menu. */
public class ScreenRingtoneTest extends OnEachScreen {
    /**
     * Group ids of the context menu entries; the telephony test also matches menu items by these
     * ids.
     */
    private static final int RINGTONE = 1, NOTIFICATION_SOUND = 2, ALARM_SOUND = 3;
    /**
     * Action prefix of SetRingtoneService's broadcasts; SET and ERROR are its two results.
     */
    private static final String SERVICE = "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.";
    private static final String SET = SERVICE + "RINGTONE_SET", ERROR = SERVICE + "ERROR";
    private AppHost host;
    private SherlockListActivity screen;

    @Before
    public void setUp() {
        host = new AppHost();
        screen = host.open(type()).get();
    }

    private String opening() {
        // The asset's path in the project tree, used only to compare its bytes with the copy.
        return "src/main/assets/" + name + "/opening.mp3";
    }

    /** SetRingtoneService's broadcasts so far, in order. */
    private List<String> results() {
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            // Other broadcasts, such as the playlist manager's, are skipped; every service
            // broadcast must carry CATEGORY_DEFAULT.
            if (sent.getAction() != null && sent.getAction().startsWith(SERVICE)) {
                assertTrue(sent.hasCategory(Intent.CATEGORY_DEFAULT));
                actions.add(sent.getAction());
            }
        }
        return actions;
    }

    /** The default of the type is a media row flagged for it, whose file in the type's folder holds the source's bytes. */
    private void assertDefaultIsCopy(int type, String directory, String flag, String source) throws Exception {
        // The default set for the type is a content URI; its media-store row gives the flag column
        // and the copy's file path.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(host.app, type);
        try (Cursor row = host.app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(flag)));
            File copy = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            // The copy sits directly in the public directory for its type, for example
            // Environment.DIRECTORY_ALARMS.
            assertEquals(Environment.getExternalStoragePublicDirectory(directory), copy.getParentFile());
            assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    /** The screen's SetRingtoneReceiver takes the result without showing anything. */
    @Test
    public void ringtoneAndAlarmSoundAreCopiesOfTheAsset() throws Exception {
        // Row 0 is the opening asset; setting it twice gives two SET broadcasts in order.
        assertTrue(host.contextItem(screen, 0, RINGTONE));
        assertTrue(host.contextItem(screen, 0, ALARM_SOUND));
        assertEquals(Arrays.asList(SET, SET), results());
        assertDefaultIsCopy(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, opening());
        assertDefaultIsCopy(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS,
                MediaStore.Audio.AudioColumns.IS_ALARM, opening());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void notificationSoundIsACopyOfTheRemoteFile() throws Exception {
        // Row 1 is a remote lecture, so its bytes are compared with the file the content server
        // serves.
        assertTrue(host.contextItem(screen, 1, NOTIFICATION_SOUND));
        assertEquals(Collections.singletonList(SET), results());
        assertDefaultIsCopy(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "stubs/content/lecture-1.mp3");
        assertNull(ShadowToast.getLatestToast());
    }

    /** Refused on the screen: a toast, and SetRingtoneService never runs (it would broadcast). */
    @Test
    public void aLiveStreamIsRefused() {
        // Row 2 is the live stream; the toast names the sound kind, and neither a broadcast nor a
        // default setting follows.
        assertTrue(host.contextItem(screen, 2, ALARM_SOUND));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), results());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void withoutExternalStorageNothingIsSet() {
        // With external storage unmounted there is nowhere to put the copy, so the screen refuses
        // before the service runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(host.contextItem(screen, 1, NOTIFICATION_SOUND));
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage,
                screen.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), results());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * Without telephony the menu has no Ringtone entry; one picked from a menu made while the phone
     * had it gets the Wi-Fi refusal.
     */
    @Test
    public void withoutTelephonyRingtoneIsRefused() {
        // The menu is built while telephony is still present, and its Ringtone item is kept for
        // later.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        MenuItem ringtone = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == RINGTONE) ringtone = menu.getItem(i);
        }
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // With phone type NONE, a freshly built menu has no Ringtone entry, so contextItem returns
        // false.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(host.contextItem(screen, 0, RINGTONE));
        // Picking the kept item anyway gives the Wi-Fi refusal toast and no service broadcast.
        screen.onContextItemSelected(ringtone);
        host.run();
        assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), results());
    }

    @Test
    public void aRemoteFileThatCannotBeFetchedSendsErrorAndChangesNothing() throws Exception {
        // The server is stopped so the fetch fails, and it is restarted in finally so later tests
        // keep a server even if the call throws.
        server.stop();
        try {
            assertTrue(host.contextItem(screen, 1, NOTIFICATION_SOUND));
        } finally {
            server = AppHost.startContent();
        }
        assertEquals(Collections.singletonList(ERROR), results());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
        String[] left = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).list();
        // list() gives null when the directory does not exist; either way, no partial copy is
        // left.
        assertTrue(left == null || left.length == 0);
        assertNull(ShadowToast.getLatestToast());
    }
}
