/*
 * fetchInfo runs in the background through doInBackground and builds a TrackInfo from
 * MediaMetadataRetriever tags. onPostExecute hands that result to the listener, and onCancelled
 * drops the listener so nothing is delivered after a cancel.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote audio file's tags in the background, as AssetInfoFetcher does for an asset, and
 * reports them once on the main thread unless cancelled first. Executed with the file's URL as
 * its one parameter; a file that can't be read gives TrackInfo.empty().
 */
public final class StreamInfoFetcher extends AsyncTask
    implements MetadataSource
{
    /**
     * Read and cleared only in the main-thread callbacks onPostExecute and onCancelled.
     */
    private TrackInfoListener listener;

    public StreamInfoFetcher(TrackInfoListener trackInfoListener)
    {
        listener = trackInfoListener;
    }

    private static TrackInfo fetchInfo(String url)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            // The empty map adds no request headers. A source that cannot be opened makes
            // setDataSource throw a RuntimeException, which is caught below.
            retriever.setDataSource(url, new HashMap<String, String>());
            // Same keys as AssetInfoFetcher: artist falls back to album artist.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // A file tagged only with an album artist still gets an artist.
            if(artist == null)
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            return (new TrackMetadataBuilder())
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(artist)
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
        }
        catch(RuntimeException e)
        {
            // Any runtime failure, whether opening the URL or reading a key, yields the blank
            // TrackInfo rather than an error.
            e.printStackTrace();
            return TrackInfo.empty();
        }
        finally
        {
            try
            {
                // Runs on both paths so the retriever's resources are freed; a failing release is
                // only logged and does not change the result.
                retriever.release();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    protected final Object doInBackground(Object params[])
    {
        // The params array must be a String[] with the URL first; otherwise the cast throws on the
        // background thread.
        return fetchInfo(((String[])params)[0]);
    }

    protected final void onCancelled()
    {
        listener = null;
    }

    protected final void onPostExecute(Object result)
    {
        // The listener gets at most one onInfoLoaded call.
        if(!isCancelled() && listener != null)
            listener.onInfoLoaded((TrackInfo)result);
    }
}
