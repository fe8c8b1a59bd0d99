package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads tag metadata from an asset in the background and reports it once, unless cancelled first.
 */
public final class AssetInfoFetcher extends AsyncTask
    implements MetadataSource
{

    public AssetInfoFetcher(TrackInfoListener trackinfolistener)
    {
        listener = trackinfolistener;
    }

    /**
     * Only the first descriptor is read. An empty array throws before the null check; a null first
     * element gives TrackInfo.empty().
     */
    private static TrackInfo fetchInfo(AssetFileDescriptor filedescriptors[])
    {
        MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
        if(filedescriptors[0] != null)
        {
            try
            {
                AssetFileDescriptor assetfiledescriptor = filedescriptors[0];
                mediametadataretriever.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
                // MediaMetadataRetriever keys: 7 title, 2 artist, 13 album artist, 1 album, 8
                // year, 9 duration, 6 genre.
                String title = mediametadataretriever.extractMetadata(7);
                Object obj = mediametadataretriever.extractMetadata(2);
                // Falls back to album artist when the artist tag is missing.
                if(obj == null)
                    obj = mediametadataretriever.extractMetadata(13);
                String album = mediametadataretriever.extractMetadata(1);
                String year = mediametadataretriever.extractMetadata(8);
                String duration = mediametadataretriever.extractMetadata(9);
                TrackInfo trackinfo = (new TrackMetadataBuilder()).setTitle(title).setArtist(((String) (obj))).setAlbum(album).setYear(year).setDuration(duration).setGenre(mediametadataretriever.extractMetadata(6)).build();
                return trackinfo;
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
            }
            catch(RuntimeException runtimeexception)
            {
                runtimeexception.printStackTrace();
            }
            finally
            {
                // Runs on every path, including the successful return, so the retriever is always
                // released.
                try
                {
                    mediametadataretriever.release();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
        // Failures return an empty TrackInfo rather than null, so the listener always receives an
        // object.
        return TrackInfo.empty();
    }

    protected final Object doInBackground(Object aobj[])
    {
        return fetchInfo((AssetFileDescriptor[])aobj);
    }

    protected final void onCancelled()
    {
        // Dropping the listener here, together with the isCancelled check below, keeps a cancelled
        // task from calling back.
        listener = null;
    }

    protected final void onPostExecute(Object obj)
    {
        TrackInfo trackinfo = (TrackInfo)obj;
        if(!isCancelled() && listener != null)
            listener.onInfoLoaded(trackinfo);
    }

    private TrackInfoListener listener;
}
