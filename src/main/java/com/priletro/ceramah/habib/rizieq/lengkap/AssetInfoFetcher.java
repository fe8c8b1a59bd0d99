/*
 * Reads tag metadata from an asset file descriptor on a background thread and passes a TrackInfo
 * to a TrackInfoListener. doInBackground hands the execute arguments to fetchInfo, which opens a
 * MediaMetadataRetriever on the descriptor's byte range and builds the result with
 * TrackMetadataBuilder. onPostExecute then delivers the result. Cancelling drops the listener
 * reference, and onPostExecute also checks isCancelled, so a cancelled task delivers nothing.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class AssetInfoFetcher extends AsyncTask
    implements MetadataSource
{

    public AssetInfoFetcher(TrackInfoListener trackInfoListener)
    {
        listener = trackInfoListener;
    }

    /**
     * Only the first descriptor is read. setDataSource gets its start offset and length, so only
     * that asset's slice of the underlying file is parsed. A null first element, or any runtime
     * failure while reading, ends in TrackInfo.empty() rather than null.
     */
    private static TrackInfo fetchInfo(AssetFileDescriptor descriptors[])
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if(descriptors[0] != null)
        {
            try
            {
                AssetFileDescriptor descriptor = descriptors[0];
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // Falls back to the album artist tag when the artist tag is absent.
                if(artist == null)
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return (new TrackMetadataBuilder()).setTitle(title).setArtist(artist).setAlbum(album).setYear(year).setDuration(duration).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The finally block releases the retriever on every path, including the successful
                // return.
                try
                {
                    retriever.release();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    protected final Object doInBackground(Object params[])
    {
        return fetchInfo((AssetFileDescriptor[])params);
    }

    /**
     * Clearing the listener here means a late onPostExecute has nothing to call back.
     */
    protected final void onCancelled()
    {
        listener = null;
    }

    protected final void onPostExecute(Object result)
    {
        TrackInfo info = (TrackInfo)result;
        if(!isCancelled() && listener != null)
            listener.onInfoLoaded(info);
    }

    private TrackInfoListener listener;
}
