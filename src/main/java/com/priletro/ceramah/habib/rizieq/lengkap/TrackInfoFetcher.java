/*
 * doInBackground builds the 7.html address from the stream URL. readPage fetches it with timeouts
 * and a browser User-Agent, and parse turns the status line into a StreamMetadata; failures come
 * back as an Integer error code instead. onPostExecute tells the two results apart by type on the
 * main thread. The url field is written in the background and read in onPostExecute, which
 * AsyncTask runs after doInBackground returns.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast status page, &lt;stream URL&gt;/7.html, in the background and
 * reports it once on the main thread, unless cancelled first (then it calls nobody). Executed with
 * the stream's URL as its one parameter.
 * <p>
 * On success the listener gets onLoaded with the parsed status. On failure it gets onError(url,
 * code) with one of the ERROR_ codes and then onLoaded(StreamMetadata.empty()), so the screen
 * still opens its track info dialog, with the track's title and description only.
 */
public final class TrackInfoFetcher extends AsyncTask
    implements MetadataSource
{
    /** No connection, or an HTTP status other than 200: the stream has no status page. */
    public static final int ERROR_NO_PAGE = -1;
    /** The read timed out or was interrupted; the page may answer next time. */
    public static final int ERROR_INTERRUPTED = -2;
    /** The page came but is not the comma-separated status line. */
    public static final int ERROR_UNPARSABLE = -3;

    /**
     * Used both for connecting and for each read, so an unresponsive server fails after about 5 s
     * at either step.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    /** A status line is short; a page longer than this is not one. */
    private static final int MAX_PAGE_CHARS = 4096;

    private AudioLoadListener listener;
    /**
     * Kept for onError, which reports the address as it was given, not the 7.html one.
     */
    private String url;

    public TrackInfoFetcher(AudioLoadListener audioLoadListener)
    {
        listener = audioLoadListener;
    }

    /** Returns the StreamMetadata, or the error code as an Integer. */
    protected final Object doInBackground(Object params[])
    {
        url = ((String[])params)[0];
        String page;
        try
        {
            // For example, a URL ending "/stream/" becomes ".../stream/7.html", and one ending
            // ":8000" becomes ":8000/7.html".
            page = readPage(url.endsWith("/") ? url + "7.html" : url + "/7.html");
        }
        catch(InterruptedIOException e)
        {
            // Must be caught before IOException because it is a subclass; a SocketTimeoutException
            // from the timeouts also lands here.
            return ERROR_INTERRUPTED;
        }
        catch(IOException e)
        {
            return ERROR_NO_PAGE;
        }
        // Null means the server answered with a status other than 200.
        if(page == null)
            return ERROR_NO_PAGE;
        StreamMetadata metadata = parse(page);
        // The int codes are boxed to Integer, which onPostExecute unboxes.
        return metadata != null ? metadata : ERROR_UNPARSABLE;
    }

    /** The page's text, or null for an HTTP status other than 200. */
    private static String readPage(String pageUrl) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(pageUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // Shoutcast servers send the stream itself, not the page, to clients that are no browser.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try
        {
            // getResponseCode sends the request; a 404 or any other status but 200 returns null.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            StringBuilder page = new StringBuilder();
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            char buffer[] = new char[1024];
            int count;
            // The length is checked before each read, so reading stops once more than 4096 chars
            // are in. A page can therefore reach 4096 + 1024 = 5120 chars, and the rest is never
            // read.
            while(page.length() <= MAX_PAGE_CHARS && (count = reader.read(buffer)) != -1)
                page.append(buffer, 0, count);
            return page.toString();
        }
        finally
        {
            // Disconnects on every path, the non-200 return included.
            connection.disconnect();
        }
    }

    /**
     * Parses "current,status,peak,max,unique,bitrate,song title" once the HTML tags are taken out;
     * the song title is everything after the sixth comma, commas included. Null if the page is
     * not such a line.
     */
    static StreamMetadata parse(String page)
    {
        // For example, "<body>3,1,10,100,7,128,Song, Live</body>" leaves "3,1,10,100,7,128,Song,
        // Live", and the limit of 7 keeps "Song, Live" whole as the last field.
        String fields[] = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if(fields.length < 7)
            return null;
        int numbers[] = new int[6];
        try
        {
            // Each of the first six fields must be a plain integer; spaces around it are allowed.
            for(int i = 0; i < 6; i++)
                numbers[i] = Integer.parseInt(fields[i].trim());
        }
        catch(NumberFormatException e)
        {
            return null;
        }
        // In the example above: current 3, status 1, peak 10, max 100, bitrate 128, with the
        // unique count 7 dropped.
        return new StreamMetadata(fields[6], numbers[1], numbers[0], numbers[2], numbers[3], numbers[5]);
    }

    protected final void onCancelled()
    {
        // After a cancel nothing reaches the listener, even if a result was already computed.
        listener = null;
    }

    protected final void onPostExecute(Object result)
    {
        if(isCancelled() || listener == null)
            return;
        // Any other result is an Integer error code from doInBackground.
        if(result instanceof StreamMetadata)
        {
            listener.onLoaded((StreamMetadata)result);
        } else
        {
            listener.onError(url, ((Integer)result).intValue());
            // onError comes first, then the empty status, so the screen can still go on.
            listener.onLoaded(StreamMetadata.empty());
        }
    }
}
