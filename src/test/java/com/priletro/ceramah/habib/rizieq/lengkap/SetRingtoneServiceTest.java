package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String SET = "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR = "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR";
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startContent();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(AppHost.MediaProvider.class, "media");
    }

    /** Runs the service on the intent Audio102419.setTrackAsSound builds; returns the broadcasts' actions. */
    private List<String> setAsSound(AudioItem track, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_ITEM", track);
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_FOLDER", folder);
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(sent.hasCategory(Intent.CATEGORY_DEFAULT));
            actions.add(sent.getAction());
        }
        return actions;
    }

    /** The default of the type is a media row flagged for it, whose file in the type's folder holds the source's bytes. */
    private void assertDefaultIsCopy(int type, String directory, String flag, String source) throws Exception {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(flag)));
            File copy = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertEquals(Environment.getExternalStoragePublicDirectory(directory), copy.getParentFile());
            assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void ringtoneIsACopyOfTheAsset() throws Exception {
        assertEquals(Collections.singletonList(SET), setAsSound(
                new AudioItem("opening.mp3", "Opening 1", "", TrackType.ASSET), "Audio102419", RingtoneManager.TYPE_RINGTONE));
        assertDefaultIsCopy(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, "src/main/assets/Audio102419/opening.mp3");
    }

    @Test
    public void notificationSoundIsACopyOfTheRemoteFile() throws Exception {
        assertEquals(Collections.singletonList(SET), setAsSound(new AudioItem("http://localhost:8765/lecture-1.mp3",
                "Lecture one", "", TrackType.REMOTE), "Audio102419", RingtoneManager.TYPE_NOTIFICATION));
        assertDefaultIsCopy(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "stubs/content/lecture-1.mp3");
    }

    @Test
    public void alarmSoundIsACopyOfTheAsset() throws Exception {
        assertEquals(Collections.singletonList(SET), setAsSound(
                new AudioItem("opening.mp3", "Opening 1", "", TrackType.ASSET), "Audio102419", RingtoneManager.TYPE_ALARM));
        assertDefaultIsCopy(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS,
                MediaStore.Audio.AudioColumns.IS_ALARM, "src/main/assets/Audio102419/opening.mp3");
    }

    @Test
    public void aFileThatCannotBeFetchedSendsErrorAndChangesNothing() {
        assertEquals(Collections.singletonList(ERROR), setAsSound(new AudioItem("http://localhost:8765/missing.mp3",
                "Missing", "", TrackType.REMOTE), "Audio102419", RingtoneManager.TYPE_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        String[] left = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).list();
        assertTrue(left == null || left.length == 0);
    }
}
