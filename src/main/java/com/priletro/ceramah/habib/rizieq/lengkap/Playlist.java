/*
 * Holds a copy of its track list and a separate playing order of list indices; moveToNext,
 * moveToPrevious and nextIndex all walk that order rather than the list. currentIndex is a list
 * index, with -1 for none, and setCurrentIndex refuses any other out-of-range value. A static
 * cache, shared by all instances and guarded by its own lock, answers canExpand once per
 * track-types resource id. Instance state has no locking.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks under a key, with the current track, its position, the play and
 * repeat modes, the player state, the asset folder of its bundled tracks and the class name of
 * the screen that built it. PlaylistBuilder makes it; PlaylistStore saves and loads it.
 */
public class Playlist {
    /** canExpand's answers by track types array, until clearCache. */
    private static final SparseBooleanArray expandable = new SparseBooleanArray();

    private final String id;
    private final String name;
    private final String folder;
    private final String className;
    private final LoadPolicy loadPolicy;
    /**
     * Copied in the constructor, so later changes to the caller's list do not reach the playlist;
     * getTracks hands out a read-only view.
     */
    private final List<AudioItem> tracks;
    /** Playlist indices in playing order: identity while SEQUENTIAL, shuffled while SHUFFLE. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * Only setCurrentIndex, moveToNext and moveToPrevious change it.
     */
    private int currentIndex = -1;
    private long position;
    private PlayMode playMode = PlayMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String id, String name, String folder, String className, LoadPolicy loadPolicy,
             List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.className = className;
        this.loadPolicy = loadPolicy;
        this.tracks = new ArrayList<AudioItem>(tracks);
        // The order starts as list order; for three tracks it is [0,1,2].
        for (int i = 0; i < this.tracks.size(); i++) order.add(i);
    }

    /**
     * True when the track types array names a playlist URL, whose entries PlaylistBuilder fetches
     * in its place. A files entry ending in .m3u or .pls counts too.
     */
    public static boolean canExpand(Context context, int trackTypesResId, int trackFilesResId) {
        synchronized (expandable) {
            // Keyed by the types array id alone, so a later call with the same types id but a
            // different files id gets the first answer.
            int cached = expandable.indexOfKey(trackTypesResId);
            if (cached >= 0) return expandable.valueAt(cached);
            Resources res = context.getResources();
            String[] types = res.getStringArray(trackTypesResId);
            String[] files = res.getStringArray(trackFilesResId);
            boolean result = false;
            // The loop stops at the first playlist entry found.
            for (int i = 0; i < types.length && !result; i++) {
                // When files is shorter than types, the missing entries pass null, and then only
                // the type decides.
                result = PlaylistBuilder.isPlaylistEntry(types[i], i < files.length ? files[i] : null);
            }
            expandable.put(trackTypesResId, result);
            return result;
        }
    }

    public static void clearCache() {
        synchronized (expandable) {
            expandable.clear();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    public String getClassName() {
        return className;
    }

    public LoadPolicy getLoadPolicy() {
        return loadPolicy;
    }

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The track at index, or null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // Returns the first match, so with duplicate URIs the earlier track wins.
            if (tracks.get(i).getUri().equals(uri)) return i;
        }
        return -1;
    }

    /** -1 while no track is selected. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Any other value is ignored, and the current index stays as it was.
        if (isValidIndex(index) || index == -1) currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check means that no row matches while nothing is selected.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Position in the current track, in milliseconds. */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    /** SEQUENTIAL puts the playing order back in list order; shuffle() makes a new SHUFFLE order. */
    public void setPlayMode(PlayMode mode) {
        playMode = mode;
        // Sorting restores [0..n-1] because order holds each index exactly once. Setting SHUFFLE
        // here leaves the order as it is until shuffle() is called.
        if (mode == PlayMode.SEQUENTIAL) Collections.sort(order);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /** The same playlist: both have this key. */
    public boolean matches(Playlist other) {
        // Two playlists with null ids never match, not even each other.
        return other != null && id != null && id.equals(other.id);
    }

    /** The very same object. */
    public boolean isIdentical(Playlist other) {
        return this == other;
    }

    /** Another copy of the same playlist, whose state may have moved on from this one's. */
    public boolean differsFrom(Playlist other) {
        return matches(other) && !isIdentical(other);
    }

    public boolean hasSameOrder(Playlist other) {
        // List equality means the same indices in the same positions; [2,0,1] equals [2,0,1] but
        // not [2,1,0].
        return other != null && order.equals(other.order);
    }

    /** A new random playing order. The current track plays first in it. */
    public void shuffle() {
        Collections.shuffle(order, new Random());
        if (isValidIndex(currentIndex)) {
            // remove(Integer) removes by value, not by position. For example, order [3,1,0,2] with
            // current track 1 becomes [3,0,2] and then [1,3,0,2].
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
    }

    /** Index of the track after index in playing order, or -1 past the last. */
    int nextIndex(int index) {
        // An index not found gives indexOf -1, so the first entry in playing order is returned.
        int at = order.indexOf(index);
        return at + 1 < order.size() ? order.get(at + 1) : -1;
    }

    /**
     * Moves to the next track in playing order. At a track's end (AUTOMATIC) ONE_TRACK stays on
     * it; past the last track ALL_TRACKS wraps to the first, and otherwise nothing moves. Returns
     * whether there is a track to play.
     */
    public boolean moveToNext(TrackAdvance advance) {
        if (tracks.isEmpty()) return false;
        // Only AUTOMATIC honours ONE_TRACK; any other TrackAdvance moves on even under ONE_TRACK.
        if (advance == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        // With no valid current track, the first track in playing order is chosen.
        int next = isValidIndex(currentIndex) ? nextIndex(currentIndex) : order.get(0);
        if (next == -1) {
            // For example, with order [0,1,2] and track 2 current, nextIndex gives -1. Under
            // ALL_TRACKS the playlist wraps to track 0; otherwise it returns false, and neither
            // the index nor the position changes.
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            next = order.get(0);
        }
        currentIndex = next;
        // A newly chosen track always starts from the beginning.
        position = 0;
        return true;
    }

    /** Moves to the previous track in playing order; before the first, ALL_TRACKS wraps. */
    public boolean moveToPrevious() {
        if (tracks.isEmpty()) return false;
        // Having no valid current track is handled like being at the first, so the playlist either
        // wraps under ALL_TRACKS or returns false.
        int at = isValidIndex(currentIndex) ? order.indexOf(currentIndex) : 0;
        if (at == 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) return false;
            // Setting at to the size makes at-1 the last entry; with order [2,0,1] the playlist
            // wraps to track 1.
            at = order.size();
        }
        currentIndex = order.get(at - 1);
        position = 0;
        return true;
    }
}
