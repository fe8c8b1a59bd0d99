/*
 * Collects its settings through chained calls and turns them into a Playlist in build(). build()
 * walks the arrays in parallel, maps each type through TrackType.fromName and, when expanding,
 * replaces each playlist entry by downloading and parsing it. Fetched text is parsed as PLS when
 * it starts with [playlist] and as M3U otherwise, and relative entries are resolved against the
 * playlist's own URL. The volatile flags and the connection field are the only state shared across
 * threads: cancel() sets the flag and disconnects, and build() and fetch() check the flag between
 * steps.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a Playlist from four parallel arrays of track files, titles, descriptions and type names
 * ("asset", "remote", "stream", "playlist"). A screen builds under a key "Folder/name" from its
 * resource arrays and leaves playlist entries out. A playlist manager builds under an id and name
 * with expand(..): each playlist entry's URL (M3U or PLS) is fetched over HTTP and the tracks it
 * lists take its place, and the parked playlist's current track, position and repeat mode carry
 * over. build() returns null when a fetch fails or is cancelled; cancel() may come from another
 * thread.
 */
public class PlaylistBuilder {
    private static final String TAG = "PlaylistBuilder";
    /**
     * Applies to both the connect and the read, so a stalled server fails a stage after 15
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Matches a case-insensitive key, a number and everything after '='; "File2 = song.mp3" gives
     * file, 2 and " song.mp3". The nine-digit cap keeps Integer.valueOf below its overflow limit.
     */
    private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title|length)(\\d{1,9})\\s*=(.*)");

    private String id;
    private String name;
    private String folder = "";
    private String className;
    private LoadPolicy loadPolicy = LoadPolicy.AUTOMATIC;
    private PlayMode playMode = PlayMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] trackTypes = new String[0];
    /** Whether build() fetches playlist entries; otherwise it leaves them out. */
    private boolean expanding;
    /** The parked playlist's tracks; the current index names one of them. */
    private List<AudioItem> parkedTracks;
    private int currentIndex = -1;
    private long position;

    /**
     * These fields are volatile because cancel() and the isPreparing and isExpanding queries may
     * run on a thread other than build()'s.
     */
    private volatile boolean preparing;
    private volatile boolean fetching;
    private volatile boolean cancelled;
    /**
     * Set only while fetch() holds an open connection, so that cancel() can disconnect it and
     * unblock a read.
     */
    private volatile HttpURLConnection connection;

    public PlaylistBuilder(Context context) {
    }

    /** For expanding the parked playlist with this id and name; preparing until build(). */
    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
        // For example, id "Talks/Morning" gives folder "Talks"; an id that is null or has no '/'
        // gives an empty folder.
        int slash = id != null ? id.lastIndexOf('/') : -1;
        folder = slash >= 0 ? id.substring(0, slash) : "";
        preparing = true;
    }

    /** A "playlist" entry, or a file that names an M3U or PLS playlist. */
    static boolean isPlaylistEntry(String trackType, String file) {
        if ("playlist".equalsIgnoreCase(trackType)) return true;
        // The extension test ignores case, so "LIST.M3U" counts; a null file matches only by its
        // type.
        String lower = file != null ? file.toLowerCase() : "";
        return lower.endsWith(".m3u") || lower.endsWith(".pls");
    }

    /** Id is the key; folder is its part before the last "/", name the part after. */
    public PlaylistBuilder withKey(String key) {
        // For example, "Talks/Morning" gives folder "Talks" and name "Morning"; with no '/', the
        // name is the whole key.
        int slash = key.lastIndexOf('/');
        id = key;
        folder = slash >= 0 ? key.substring(0, slash) : "";
        name = key.substring(slash + 1);
        return this;
    }

    public PlaylistBuilder withResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Resources res = context.getResources();
        // files alone drives the loop in build(), and shorter companion arrays yield empty strings
        // through entry().
        files = res.getStringArray(filesResId);
        titles = res.getStringArray(titlesResId);
        descriptions = res.getStringArray(descriptionsResId);
        trackTypes = res.getStringArray(trackTypesResId);
        return this;
    }

    public PlaylistBuilder withLoadPolicy(LoadPolicy policy) {
        loadPolicy = policy;
        return this;
    }

    public PlaylistBuilder withPlayMode(PlayMode mode) {
        playMode = mode;
        return this;
    }

    public PlaylistBuilder withRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder withClassName(String className) {
        this.className = className;
        return this;
    }

    /** The parked playlist's tracks: build() keeps the current index on the same track by URI. */
    public PlaylistBuilder tracks(List<AudioItem> tracks) {
        // Stored as given, without a copy; build() reads it once to turn currentIndex into a URI.
        parkedTracks = tracks;
        return this;
    }

    /**
     * The overloads resolve by argument type, so with(3) sets the index and with(3L) sets the
     * position.
     */
    public PlaylistBuilder with(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public PlaylistBuilder with(long position) {
        this.position = position;
        return this;
    }

    public PlaylistBuilder with(RepeatMode mode) {
        return withRepeatMode(mode);
    }

    /** Takes these arrays, whose playlist entries build() fetches and replaces by their tracks. */
    public PlaylistBuilder expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        // Only this call turns expanding on; the path through withKey and withResources leaves
        // playlist entries out.
        expanding = true;
        return this;
    }

    /**
     * The playlist, or null when cancelled or when a playlist entry could not be fetched. The
     * current index survives only if its track is still in the list; the position goes with it.
     */
    public Playlist build() {
        // Cleared first, so isPreparing turns false as soon as building starts, even if the build
        // later fails.
        preparing = false;
        List<AudioItem> items = new ArrayList<AudioItem>();
        // When expanding, isExpanding stays true for the whole loop, plain entries included, and
        // finally sets it back to false.
        fetching = expanding;
        try {
            // The cancelled check stops work between entries; a cancel during a fetch shows up as
            // an exception thrown from fetch.
            for (int i = 0; i < files.length && !cancelled; i++) {
                String type = entry(trackTypes, i);
                if (isPlaylistEntry(type, files[i])) {
                    // When not expanding, playlist entries add nothing.
                    if (expanding) items.addAll(fetch(files[i], entry(descriptions, i)));
                } else if (TrackType.fromName(type) != null) {
                    items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i),
                            TrackType.fromName(type)));
                }
            }
        } catch (IOException e) {
            // Logged only when not cancelled, because cancel() disconnects and so causes the
            // failure itself.
            if (!cancelled) Log.w(TAG, "Cannot expand " + id, e);
            return null;
        } finally {
            fetching = false;
        }
        // A cancel that lands after the last fetch but before this check still yields null.
        if (cancelled) return null;
        Playlist playlist = new Playlist(id, name, folder, className, loadPolicy, items);
        playlist.setRepeatMode(repeatMode);
        // SEQUENTIAL sorts the order here, while the SHUFFLE order is made at the end, after the
        // current index is set, so that shuffle() can put that track first.
        playlist.setPlayMode(playMode);
        int index = currentIndex;
        if (parkedTracks != null) {
            // The old index points into the parked list, and its URI is looked up in the new one.
            // For example, parked [a,b,c] at 1 with a new list [x,b] gives 1; if b is gone, the
            // result is -1.
            boolean known = index >= 0 && index < parkedTracks.size();
            index = known ? playlist.indexOfUri(parkedTracks.get(index).getUri()) : -1;
        }
        playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : -1);
        // The position carries over only with a surviving current track; otherwise it stays 0.
        if (playlist.getCurrentIndex() != -1) playlist.setPosition(position);
        if (playMode == PlayMode.SHUFFLE) playlist.shuffle();
        return playlist;
    }

    /** Stops a running fetch; build() then returns null. */
    public void cancel() {
        cancelled = true;
        // The field is read once into a local, so a fetch that clears it at the same moment cannot
        // leave a null between the check and the call.
        HttpURLConnection running = connection;
        if (running != null) running.disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Set up for expanding and build() not yet begun. */
    public boolean isPreparing() {
        return preparing;
    }

    /** Fetching playlist entries. */
    public boolean isExpanding() {
        return fetching;
    }

    private static String entry(String[] array, int i) {
        // A null array, or one that is too short, gives an empty string instead of throwing.
        return array != null && i < array.length ? array[i] : "";
    }

    /** The tracks listed by the M3U or PLS playlist at address, as REMOTE or STREAM items. */
    private List<AudioItem> fetch(String address, String description) throws IOException {
        URL base = new URL(address);
        HttpURLConnection conn = (HttpURLConnection) base.openConnection();
        // Published before the first network call, which is getResponseCode, so cancel() can reach
        // the connection.
        connection = conn;
        StringBuilder body = new StringBuilder();
        try {
            // Checked again after publishing, because a cancel that ran before this point had no
            // connection to disconnect.
            if (cancelled) throw new InterruptedIOException("cancelled");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            int code = conn.getResponseCode();
            // Any status other than 200 fails the whole build, since build() returns null on
            // IOException.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + address);
            // Decoded as UTF-8 whatever charset the server declares.
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            char[] buffer = new char[4096];
            for (int count; (count = reader.read(buffer)) != -1; ) {
                if (cancelled) throw new InterruptedIOException("cancelled");
                body.append(buffer, 0, count);
            }
        } finally {
            // Cleared on every exit, success or failure, so a later cancel() finds no connection.
            connection = null;
            conn.disconnect();
        }
        // Removes every U+FEFF byte-order mark, so a leading mark cannot hide "[playlist]" or
        // "#EXTINF".
        return parse(base, body.toString().replace("\uFEFF", ""), description);
    }

    /** PLS when the text begins with [playlist], M3U otherwise. */
    private static List<AudioItem> parse(URL base, String text, String description) throws IOException {
        // Splits on LF or CRLF line ends.
        String[] lines = text.split("\r?\n");
        List<AudioItem> items = new ArrayList<AudioItem>();
        // Leading whitespace and letter case are ignored when detecting PLS.
        if (text.trim().toLowerCase().startsWith("[playlist]")) {
            // PLS: FileN=, TitleN=, LengthN= (-1 for a stream), in N order.
            Map<Integer, String[]> entries = new TreeMap<Integer, String[]>();
            for (String line : lines) {
                Matcher m = PLS_LINE.matcher(line.trim());
                if (!m.matches()) continue;
                Integer number = Integer.valueOf(m.group(2));
                // All fields with the same number share one array of [file, title, length],
                // whatever order their lines come in.
                if (!entries.containsKey(number)) entries.put(number, new String[3]);
                String field = m.group(1).toLowerCase();
                // The regex admits only these three names, so anything other than file or title is
                // length.
                entries.get(number)[field.equals("file") ? 0 : field.equals("title") ? 1 : 2] = m.group(3).trim();
            }
            // TreeMap iterates numbers in ascending order, so File10 follows File2. Numbers
            // without a File line are dropped, and a length of -1 marks the entry as a stream.
            for (String[] fields : entries.values()) {
                if (fields[0] != null) items.add(listed(base, fields[0], fields[1], "-1".equals(fields[2]), description));
            }
        } else {
            // M3U: each line not starting with '#' is a track; #EXTINF:duration,Title names it.
            String title = null;
            boolean stream = false;
            for (String line : lines) {
                line = line.trim();
                if (line.toUpperCase().startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // Index 8 is just past "#EXTINF:". For example, "#EXTINF:-1,Radio" gives
                    // duration "-1" and title "Radio", so the next URL line becomes a STREAM item.
                    String duration = line.substring(8, comma > 0 ? comma : line.length()).trim();
                    stream = duration.startsWith("-1");
                    title = comma > 0 ? line.substring(comma + 1).trim() : null;
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    items.add(listed(base, line, title, stream, description));
                    // Both are reset after each track, so an #EXTINF line applies only to the URL
                    // line that follows it.
                    title = null;
                    stream = false;
                }
            }
        }
        return items;
    }

    /** A listed track: its URL resolved against the playlist's, titled by its file name if untitled. */
    private static AudioItem listed(URL base, String file, String title, boolean stream, String description)
            throws IOException {
        // Relative names resolve against the playlist's own address, and absolute URLs stay
        // unchanged.
        String uri = new URL(base, file).toString();
        // An untitled track takes the text after the last '/', such as "talk1.mp3".
        if (title == null || title.length() == 0) title = uri.substring(uri.lastIndexOf('/') + 1);
        return new AudioItem(uri, title, description, stream ? TrackType.STREAM : TrackType.REMOTE);
    }
}
