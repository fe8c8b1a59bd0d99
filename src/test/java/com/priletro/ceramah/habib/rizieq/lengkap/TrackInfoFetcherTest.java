/*
 * Drives the three fetchers directly. Each one is executed with its input, finish waits for its
 * background work and then idles the main looper so the callbacks arrive, and a Recorder keeps
 * every callback in arrival order. Status pages come from the local content server, while file
 * tags come from Robolectric's metadata retriever shadow keyed by data source. The parsing case
 * calls TrackInfoFetcher.parse without any network. The last case runs the work synchronously and
 * cancels before the looper delivers, then checks that no callback fired.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The track info fetchers, executed and called back as the screen's track info dialog does. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoFetcherTest extends WithContentStandIn {
    private static final String STREAM = "http://localhost:8765/stream";
    private static final String LECTURE = "http://localhost:8765/lecture-1.mp3";

    /** Records every callback in order. */
    static final class Recorder implements AudioLoadListener, TrackInfoListener {
        /**
         * Holds StreamMetadata, TrackInfo, or a "url code" string for errors, so a case can
         * compare the whole call list at once.
         */
        final List<Object> calls = new ArrayList<>();

        @Override public void onLoaded(StreamMetadata metadata) { calls.add(metadata); }
        @Override public void onError(String url, int code) { calls.add(url + " " + code); }
        @Override public void onInfoLoaded(TrackInfo info) { calls.add(info); }
    }

    /** Waits for doInBackground, then lets the main looper deliver the result. */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Blocks up to 20 seconds for doInBackground, and a timeout throws TimeoutException and
        // fails the case; the callbacks run only during the idle that follows, on the main looper.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingStatusPageReportsAKeptErrorThenEmptyMetadata() throws Exception {
        // A path the server holds no file for, so it answers 404.
        String url = "http://localhost:8765/nothing";
        Recorder recorder = new Recorder();
        TrackInfoFetcher fetcher = new TrackInfoFetcher(recorder);
        fetcher.execute(new String[] {url});
        finish(fetcher);
        // The error comes first with code -1, then the loaded callback with empty metadata.
        assertEquals(Arrays.asList(url + " -1", StreamMetadata.empty()), recorder.calls);
        // assertSame requires the one shared empty instance, not just an equal copy.
        assertSame(StreamMetadata.empty(), recorder.calls.get(1));
    }

    @Test
    public void statusLineParsing() {
        // The line splits into listeners 3, status 0, peak 7, maximum 50, unique 5, bitrate 128
        // and the title "Talk, part 2", which keeps its comma.
        StreamMetadata metadata = TrackInfoFetcher.parse("<html><body>3,0,7,50,5,128,Talk, part 2</body></html>");
        assertEquals("Talk, part 2", metadata.getStreamTitle());
        assertEquals(0, metadata.getOnlineStatus());
        assertEquals(3, metadata.getCurrentListeners());
        assertEquals(128, metadata.getBitrate());
        // A body without the seven fields, or with a non-number where a count belongs (the "x"
        // here), gives null instead of throwing.
        assertNull(TrackInfoFetcher.parse("<html><body>Not Found</body></html>"));
        assertNull(TrackInfoFetcher.parse("<html><body>3,1,x,50,5,128,Talk</body></html>"));
    }

    @Test
    public void remoteFileFailureGivesEmptyInfo() throws Exception {
        String broken = "http://localhost:8765/lecture-2.mp3";
        // Any retriever given this URL with empty headers throws, which sends the fetcher down its
        // failure path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        Recorder failed = new Recorder();
        StreamInfoFetcher failing = new StreamInfoFetcher(failed);
        failing.execute(new String[] {broken});
        finish(failing);
        // The failure produces a single onInfoLoaded carrying the shared empty TrackInfo, with no
        // error callback.
        assertEquals(Arrays.asList(TrackInfo.empty()), failed.calls);
        assertSame(TrackInfo.empty(), failed.calls.get(0));
    }

    @Test
    public void assetTagsFallBackToAlbumArtist() throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio102419/opening.mp3");
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // Only the album-artist tag is set, with no artist tag, so the artist reported must come
        // from it.
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUMARTIST, "Album speaker");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ALBUM, "Opening");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2013");
        Recorder recorder = new Recorder();
        AssetInfoFetcher fetcher = new AssetInfoFetcher(recorder);
        fetcher.execute(new AssetFileDescriptor[] {fd});
        finish(fetcher);
        TrackInfo info = (TrackInfo) recorder.calls.get(0);
        assertEquals(Arrays.asList("Album speaker", "Opening", "2013"),
                Arrays.asList(info.getArtist(), info.getAlbum(), info.getYear()));
    }

    /** Cancelled after the background work, before the result reaches the main thread. */
    @Test
    public void cancelledFetchersCallNobody() {
        // Work runs at once on the calling thread, so each doInBackground has finished when
        // execute returns, and the cancels can only affect delivery on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Recorder recorder = new Recorder();
        TrackInfoFetcher streamFetcher = new TrackInfoFetcher(recorder);
        streamFetcher.execute(new String[] {STREAM});
        StreamInfoFetcher fileFetcher = new StreamInfoFetcher(recorder);
        fileFetcher.execute(new String[] {LECTURE});
        streamFetcher.cancel(true);
        fileFetcher.cancel(true);
        // The posted results are handled here, and because both tasks are cancelled they must
        // reach no callback, errors included.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<>(), recorder.calls);
    }
}
