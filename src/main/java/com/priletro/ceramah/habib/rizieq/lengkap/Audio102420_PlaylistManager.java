/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread
 * and keeps the result in a static playlist that other components read and set through the static
 * accessors. Every step records a status through setStatus, which writes both a volatile field and
 * a SharedPreferences file, so getStatus and the is-helpers can report it from any context.
 * Outcomes go out as broadcasts carrying the filename, playlist id or status. CANCEL is handled on
 * arrival in onStartCommand, which marks a shared flag and the active store or builder. EXPAND
 * works on the playlist that a LOAD or setCurrentPlaylist left.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service for loading, expanding and saving Playlist objects.
 * It is implemented as an IntentService so that the work runs off the UI thread.
 */
public class Audio102420_PlaylistManager extends IntentService
{

    /**
     * Last status passed to setStatus; volatile because onDestroy reads it on the main thread
     * while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The store and builder of the request in progress, replaced by each load, save or expand;
     * volatile so that onStartCommand and onDestroy on the main thread reach the current one to
     * cancel it.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;

    /**
     * Set only by a CANCEL intent in onStartCommand, and nothing in this class clears it, so it
     * stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    // Just the actions to be performed by the PlaylistManager service
    public static final String ACTION_LOAD =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.EXPAND";
    /**
     * Acted on in onStartCommand rather than on the worker thread, so it can interrupt a request
     * that is already running.
     */
    public static final String ACTION_CANCEL =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.CANCEL";


    // Extended data - passed via Intent
    public static final String EXTRA_STATUS =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS";
    /**
     * Filename to load from or save to; on EXPAND, the file the expanded playlist is saved to when
     * saving is requested.
     */
    public static final String EXTRA_FILENAME =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME";
    /**
     * Id of the playlist an expanded or error broadcast refers to.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Long extra; zero or a negative value turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Extended data - passed via Intent (EXPAND only)
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Array resource ids for EXPAND; an absent extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Intents broadcast by PlaylistManager
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Always carries EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when the caller has
     * one.
     */
    public static final String BROADCAST_ERROR =
            "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.ERROR";

    // Defaulting to max age of 1 day in milliseconds
    public static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 60 * 60 * 24 * 1000;

    // Name used for the service's worker thread
    public Audio102420_PlaylistManager() { super("Audio102420_PlaylistManager"); }

    // The Playlist shared between calls to this service
    private static Playlist currentPlaylist;
    /**
     * Other components read this after a LOADED or EXPANDED broadcast; the field is assigned
     * before each such broadcast is sent.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns the stored playlist only when the load neither failed nor was cancelled and its
     * timestamp is recent enough; otherwise returns null. Sets FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING, the last also when the store fails without throwing. If the store is
     * cancelled, the caller's LOADING stays in place.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs)
    {
        Playlist playlist = null;

        // Assigned to the field, not a local, so a CANCEL arriving in onStartCommand can mark this
        // store while load is running.
        store = new PlaylistStore();
        if (store != null)
        {
            try
            {
                // The clock is read before load, so the time spent loading does not count toward
                // the age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled store that has not failed matches neither branch and sets no status;
                // onHandleIntent then sees store.isCancelled and sets CANCELLED_LOADING.
                if ((!store.isCancelled()) && (!store.hasFailed()))
                {
                    long age = now - store.timestamp;
                    // With the one-day default of 86,400,000 ms: a timestamp 3,600,000 ms before
                    // now gives FRESH, one 90,000,000 ms before gives STALE, and a timestamp later
                    // than now gives a negative age and STALE; a max age of 0 or less accepts any
                    // age.
                    if ((maxPlaylistAgeMillisecs <= 0) || ((age >= 0) && (age <= maxPlaylistAgeMillisecs)))
                    {
                        // Converted only when fresh, so a stale file yields null and
                        // onHandleIntent sends NOT_LOADED carrying STALE.
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // Reads the last status saved to SharedPreferences
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        // Falls back to UNKNOWN when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // SharedPreferences file holding the status
        String config = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager";

        // Must name the same preferences file as setStatus, or this never sees the stored value.
        SharedPreferences prefs = context.getSharedPreferences(config, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS")))
        {
            // The stored string comes from setStatus through name(), so valueOf maps it back; a
            // value matching no constant would make valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    // Sets the shared Playlist
    static void setCurrentPlaylist(Playlist playlist) { Audio102420_PlaylistManager.currentPlaylist = playlist; }

    /**
     * Writes fromPlaylist to filename through a new PlaylistStore and ends either in SAVED with a
     * PLAYLIST_SAVED broadcast or in ERROR_SAVING with an error broadcast; a null playlist, a null
     * filename or an empty filename goes straight to the error case.
     */
    private void savePlaylist(Playlist fromPlaylist, String filename)
    {
        boolean success = false;

        if ((fromPlaylist != null) && (filename != null) && (!"".equals(filename)))
        {
            // Set here as well because the EXPAND path reaches this method with EXPANDED as the
            // status.
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so a CANCEL from onStartCommand can mark it during the save.
            store = new PlaylistStore(fromPlaylist);
            if (store != null)
            {
                try
                {
                    store.save(this, filename);
                    // Reached only if save returned without throwing.
                    success = true;
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast which filename was saved
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }
                catch (IOException e)
                {
                    success = false;
                    e.printStackTrace();
                }
            }
        }

        // The status is set before broadcastError because that method copies the status field into
        // EXTRA_STATUS.
        if (!success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);

            // Broadcast error for filename that could not be saved or was not provided
            broadcastError(filename);
        }
    }

    /**
     * Updates the field and the preferences file together; commit writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        // SharedPreferences file holding the status
        String config = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager";

        // Persist the status so that other components can query it
        SharedPreferences prefs = getSharedPreferences(config,  Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename)
    {
        broadcastError(filename, null);
    }

    /**
     * Uses whatever status was last set, so callers set the failure status first; a null filename
     * or playlist id is left out of the extras.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // Broadcast which filename or playlistId caused the error
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        // Reads the persisted status, so it works from any component without a reference to the
        // service instance.
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING also counts as saving, since an expand with EXTRA_SAVE_AFTER_EXPANDING ends in
     * savePlaylist.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Cancel a running store operation unless a save is in progress
        if (status != PlaylistStatus.SAVING)
        {
            // Cancelling is done by setting the store's state field directly, and only a store
            // that is still loading or saving is touched.
            if ((store != null) && (store.isLoading() || store.isSaving()))
            {
                store.state = CancelState.CANCELLED;
            }
        }

        // A builder that is preparing or expanding is cancelled; the EXPAND branch checks
        // expander.isCancelled to choose CANCELLED_EXPANDING.
        if ((expander != null) && (expander.isPreparing() || expander.isExpanding()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    // Handles the LOAD, SAVE and EXPAND requests on the worker thread
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set before the filename is checked, so even a rejected request passes
                // through it.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to the one-day default.
                final long maxPlaylistAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                if ((filename != null) && (!"".equals(filename)))
                {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);
                    // The request counts as cancelled if the CANCEL flag is set, the store from
                    // this load was marked, or a builder left from an earlier EXPAND reports
                    // cancelled.
                    if ((!cancelled) &&
                            ((store == null) || (!store.isCancelled())) &&
                            ((expander == null) || (!expander.isCancelled())))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                // Broadcast which filename was just loaded
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast goes out,
                                // so receivers calling getCurrentPlaylist get the new one.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        }
                        else
                        {
                            // Broadcast which filename could not be loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell why nothing was loaded.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        // The cancel outcome replaces whatever status loadPlaylist set.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // Broadcast error for filename that was being loaded when cancelled
                        broadcastError(filename);
                    }
                }
                else
                {
                    // Reached for a missing or empty filename; the error broadcast then has
                    // EXTRA_FILENAME only when the filename was an empty string.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Broadcast error for filename that could not be loaded or was not provided
                    broadcastError(filename);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // With no current playlist or no filename, savePlaylist turns this into
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Save the current shared Playlist
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Reads the static once, so a setCurrentPlaylist call during the expand does not
                // change which playlist is used.
                Playlist tempPlaylist = currentPlaylist;
                if (tempPlaylist != null)
                {
                    String playlistId = tempPlaylist.getId();

                    // An absent resource extra reads as 0; Resources.getStringArray throws
                    // Resources.NotFoundException for an id with no array resource, and this
                    // method does not catch it.
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Save-after-expanding filename
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Save stays true only when requested and the filename is not empty; a null
                    // filename leaves it true, and savePlaylist then reports ERROR_SAVING.
                    if (("".equals(filename)) || (!save))
                    {
                        save = false;
                    }

                    // A CANCEL that arrived before this point skips the build entirely.
                    if (cancelled)
                    {
                        playlist = null;
                    }
                    else if (tempPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field before building, so onStartCommand or onDestroy
                            // can cancel it while expand runs.
                            expander = new PlaylistBuilder(tempPlaylist.getId(), tempPlaylist.getName());
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(filesRes);
                                String[] titles = res.getStringArray(titlesRes);
                                String[] descriptions = res.getStringArray(descriptionsRes);
                                String[] trackTypes = res.getStringArray(trackTypesRes);

                                // Starts from the current playlist's tracks, current index,
                                // position, repeat mode and class name, then expands with the four
                                // resource arrays before build.
                                playlist = expander.
                                        tracks(tempPlaylist.getTracks()).
                                        with(tempPlaylist.getCurrentIndex()).
                                        with(tempPlaylist.getPosition()).
                                        with(tempPlaylist.getRepeatMode()).
                                        withClassName(tempPlaylist.getClassName()).
                                        expand(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // Checked after build(), since a CANCEL can come before it or cancel the expander
                    // while it runs.
                    if (cancelled || ((expander != null) && (expander.isCancelled())))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Broadcast error for playlistId that was being expanded when cancelled
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            // Broadcast which playlist was just expanded
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on success and before the
                            // broadcast, so receivers read the expanded one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Save the expanded playlist if requested
                        if (save)
                        {
                            // Runs after the EXPANDED broadcast and moves the status on to SAVING,
                            // then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        // Reached when build gave null or no Resources were available.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // Broadcast error for playlistId that could not be expanded
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // There is no playlist to expand, so the broadcast carries only EXTRA_STATUS.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null);
                }
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Nothing to do here since onStartCommand already handled the cancellation
            }
        }
    }

    // Handles CANCEL immediately instead of queueing it behind running tasks
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each intent arrives, before IntentService queues it, so a
        // CANCEL takes effect while the worker is still busy with an earlier request.
        if (intent != null)
        {
            if (ACTION_CANCEL.equals(intent.getAction()))
            {
                cancelled = true;
                if (store != null)
                {
                    // Marks the store directly, the same way onDestroy does.
                    store.state = CancelState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which leads to onDestroy and its
                // own cancel checks.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to super and queued; onHandleIntent does
        // nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
