/*
 * Tests AudioCacheService by calling onStartCommand directly and then draining what it causes.
 * start() idles the main looper, runs each service the cache started once, and idles again, so
 * results show up as broadcasts read back through sent. Downloads fetch from localhost:8765,
 * except in the cancellation test, which runs its own socket server so a download can be held
 * half-way. The service instance is rebuilt for every test.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The audio cache through AudioCacheService's start intents, with the services it starts run in turn. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest extends WithContentStandIn {
    /**
     * Package prefix shared by the app's action, extra and broadcast names.
     */
    private static final String P = "com.priletro.ceramah.habib.rizieq.lengkap.";
    private static final String LECTURE = "http://localhost:8765/lecture-1.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioCacheService service;

    @Before
    public void setUp() {
        // A new service per test. The saved-cache test replaces it mid-test to show that state
        // comes back only through LOAD_CACHE.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    private static Intent action(String name, String extra, String value) {
        // e.g. action("DELETE", "FROM_URI", uri) gives action P + "AudioCache.action.DELETE" with
        // the URI under P + "extra.FROM_URI".
        return new Intent(P + "AudioCache.action." + name).putExtra(P + "extra." + extra, value);
    }

    private static Intent download(String uri) {
        // AUTOPLAY is set to true so the test can check that the DOWNLOADED broadcast carries it
        // back.
        return action("DOWNLOAD", "FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", true);
    }

    /** Starts the cache service, then runs each service it starts and delivers their broadcasts. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // A null intent skips the send and only drains work queued by direct calls such as
        // requestLoad.
        if (intent != null) service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // Every started intent is treated as an IntentService and handled by a fresh instance.
            // Unlike AppHost.deliver, the instance is not destroyed afterwards.
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildIntentService(type, next).create().handleIntent();
            // Idling after each service delivers its broadcasts before the next one runs, so the
            // cache sees results in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last broadcast of an action, or null. */
    private Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Walks backwards, so a repeated action yields its latest broadcast.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) return all.get(i);
        }
        return null;
    }

    private Intent sentByCache(String what) {
        return sent(P + "AudioCache.broadcast." + what);
    }

    @Test
    public void downloadLandsInTheCacheFolderOnce() throws Exception {
        start(download(LECTURE));
        Intent done = sentByCache("DOWNLOADED");
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        File file = new File(done.getStringExtra(P + "extra.TO_PATH"));
        // The file must be in files/audio_cache, keep the .mp3 suffix, match the source's byte
        // count, and be the only entry in that folder.
        assertEquals(new File(app.getFilesDir(), "audio_cache"), file.getParentFile());
        assertTrue(file.getName().endsWith(".mp3"));
        assertEquals(new File("stubs/content/lecture-1.mp3").length(), file.length());
        assertEquals(1, file.getParentFile().list().length);

        // A second request for the same URI must be answered with ALREADY_IN_CACHE and the same
        // path.
        start(download(LECTURE));
        assertEquals(file.getPath(), sentByCache("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void refusedOrMissingDownloadsSendErrorAndLeaveNoFile() throws Exception {
        // Neither URI is expected to succeed. Each must end in ERROR with no DOWNLOADED, an ERROR
        // state, no file and an empty cache folder.
        for (String uri : new String[] {"http://localhost:8765/notice.html", "http://localhost:8765/missing.mp3"}) {
            // Cleared on each pass, so sentByCache sees only this URI's broadcasts.
            shadowOf(app).clearBroadcastIntents();
            start(download(uri));
            assertNotNull(uri, sentByCache("ERROR"));
            assertNull(uri, sentByCache("DOWNLOADED"));
            assertEquals(CacheState.ERROR, service.getStatus(uri));
            assertFalse(service.hasFile(uri));
            assertEquals(uri, 0, new File(service.getDirectory()).list().length);
        }
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        // For this test, AsyncTask work runs on the calling thread, so anything the cache hands to
        // AsyncTask finishes within start().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start(download(LECTURE));
        String path = service.getFilePath(LECTURE);
        assertTrue(new File(path).exists());

        start(action("DELETE", "FROM_URI", LECTURE));
        assertFalse(new File(path).exists());
        assertEquals(path, sentByCache("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(service.hasFile(LECTURE));
    }

    @Test
    public void savedCacheLoadsBackAndSwitchingSavesTheCurrentOneFirst() throws Exception {
        start(download(LECTURE));
        String path = service.getFilePath(LECTURE);
        start(action("SAVE_CACHE", "FILENAME", "a.dat"));
        assertEquals("a.dat", sentByCache("SAVED").getStringExtra(P + "extra.FILENAME"));

        // A fresh service starts with nothing from the first one, so everything checked after
        // LOAD_CACHE came from a.dat.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        start(action("LOAD_CACHE", "FILENAME", "a.dat"));
        assertEquals("a.dat", sentByCache("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(service.hasFile(LECTURE));
        assertEquals(path, service.getFilePath(LECTURE));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(LECTURE));

        // A change to a.dat's cache, then b.dat (never saved: empty) and back: the change was saved.
        service.removeTrack(LECTURE);
        // requestLoad is a direct call, and start(null) then drains the services it started.
        service.requestLoad("b.dat");
        start(null);
        assertEquals("b.dat", sentByCache("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertFalse(service.contains(LECTURE));

        service.requestLoad("a.dat");
        start(null);
        assertEquals("a.dat", sentByCache("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertFalse(service.contains(LECTURE));
    }

    @Test
    public void cancelledDownloadSendsCancelledAndLeavesNoFile() throws Exception {
        // Port 0 picks a free port, with a backlog of 1 and bound only to loopback.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CountDownLatch cancelSent = new CountDownLatch(1);
        Thread host = new Thread(() -> {
            try (Socket client = socket.accept()) {
                OutputStream out = client.getOutputStream();
                // The headers promise 20000 bytes but only the first 10000 are sent. The rest
                // waits for the cancel, so the download is mid-transfer when it is cancelled.
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 20000\r\n\r\n".getBytes());
                out.write(new byte[10000]);
                out.flush();
                cancelSent.await();
                out.write(new byte[10000]);
            } catch (Exception ignored) {
                // the test fails on what the downloader reports
            }
        });
        host.start();
        String uri = "http://localhost:" + socket.getLocalPort() + "/talk.mp3";
        File target = new File(app.getFilesDir(), "talk.mp3");
        File temp = new File(target.getPath() + FileDownloader.TEMP_SUFFIX);
        Intent intent = new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", uri)
                .putExtra(P + "extra.TO_PATH", target.getPath());
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, intent).create().get();
        // onHandleIntent runs on its own thread because it blocks reading the socket, which keeps
        // the test thread free to send CANCEL.
        Thread worker = new Thread(() -> downloader.onHandleIntent(intent));
        worker.start();
        // Waits up to 10 s for the first 10000 bytes to reach the temp file, which shows the
        // download is under way.
        for (long end = System.currentTimeMillis() + 10_000; temp.length() < 10000 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }

        // The cancel goes through onStartCommand rather than the intent queue, naming the same URI
        // with start id 2.
        downloader.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", uri), 0, 2);
        // Released only after the cancel, so the remaining body arrives when the downloader should
        // already have stopped.
        cancelSent.countDown();
        worker.join(10_000);
        socket.close();
        // Delivers broadcasts the worker posted before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sent(P + "FileDownloader.broadcast.CANCELLED"));
        assertNull(sent(P + "FileDownloader.broadcast.DOWNLOADED"));
        // Neither the target nor its temp file may remain.
        assertFalse(target.exists() || temp.exists());
    }
}
