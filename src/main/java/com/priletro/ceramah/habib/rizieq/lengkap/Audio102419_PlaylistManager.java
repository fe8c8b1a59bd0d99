/*
 * Loads, expands and saves the playlist shown by Audio102419 in a background IntentService, and
 * reports each result by broadcast. A LOAD reads a stored file through PlaylistStore and keeps it
 * only if it is fresh enough. An EXPAND builds a larger playlist from the static current playlist
 * and four string-array resources through PlaylistBuilder, optionally saving it afterwards. A SAVE
 * writes the current playlist. Every step is recorded by setStatus both in a field and in shared
 * preferences, where the static status queries read it. The static currentPlaylist is the hand-off
 * point, set before each success broadcast.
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
 * Queued intents run one at a time on a worker thread, while onStartCommand runs on the main
 * thread. The volatile fields carry a CANCEL into a LOAD or EXPAND in progress. Actions,
 * broadcasts and the preference file use the Audio102419 names that Audio102419 sends and
 * listens for, so this class keeps its own status.
 */
public class Audio102419_PlaylistManager extends IntentService {

	/**
	 * The name given to the superclass becomes the worker thread's name. Status starts at UNKNOWN
	 * only in memory, since the preference file is written by setStatus alone.
	 */
	public Audio102419_PlaylistManager() {
		super("Audio102419_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Being static, the playlist is shared by every instance and survives a destroyed service
	 * while the process lives.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Holds the last value given to setStatus. broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send its name, and onDestroy reads it to spare a running save.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Replaced by every load and save, so onDestroy and a CANCEL reach the store of the latest
	 * request, not earlier ones.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Created for each EXPAND and kept afterwards, so the cancel check after a later LOAD can
	 * still see this builder's cancelled state.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * Set only in onStartCommand. Both LOAD and EXPAND test it after their work, and EXPAND also
	 * tests it before building.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called; receivers read
	 * it right after a success broadcast.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Reads the last status persisted in the shared preferences.
	static PlaylistStatus getSavedStatus(ContextWrapper context) {
		// UNKNOWN is the answer when the key was never written, for example before the first
		// intent is handled.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				context.getSharedPreferences(
						"com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager",
						Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
		// constant.
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Seeding this before an EXPAND supplies the source playlist that the EXPAND branch requires.
	 */
	static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
		currentPlaylist = newCurrentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		// Each of these checks reads the preference file afresh instead of the status field, so it
		// reflects the last committed status.
		return getSavedStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getSavedStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getSavedStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * commit() is synchronous, so the status is stored before the next broadcast and receivers
	 * reading getSavedStatus see it. The preference file name must match the one in
	 * getSavedStatus.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs =
				getSharedPreferences(
						"com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager",
						Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newStatus.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Returns the stored playlist only when it is fresh. Every other outcome returns null, with
	 * the status left at STALE, NOT_FOUND or ERROR_LOADING, or at LOADING after a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		long ageMillis;
		Playlist newPlaylist = null;
		// The new store is assigned to the field before load starts, so a CANCEL or onDestroy
		// arriving mid-read can mark it cancelled.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Age is measured from the start of the request, not from the end of reading.
				long startTime = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				
				// If loading was cancelled or failed, return immediately.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					// A failed load is ERROR_LOADING; a cancelled one stays at LOADING until the
					// caller sets CANCELLED_LOADING.
					if (playlistStore.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				
				// Age is the gap between the request start and the store's timestamp.
				ageMillis = startTime - playlistStore.timestamp;
				// A max age of zero or less turns the check off, and a negative age (a timestamp
				// in the future) is stale. Example: with max 86,400,000 ms, a file stamped 25
				// hours ago has an age of 90,000,000 ms, so it is STALE and null is returned.
				if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
					newPlaylist = playlistStore.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else {
					setStatus(PlaylistStatus.STALE);
				}

			} catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException catch, because
				// FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}
	
	/**
	 * Stores fromPlaylist under filename and announces the result: PLAYLIST_SAVED on success,
	 * otherwise an ERROR broadcast carrying ERROR_SAVING and the filename.
	 */
	private void savePlaylist(Playlist fromPlaylist, String filename) {
		// A missing playlist, or a null or empty filename, is reported at once without creating a
		// store.
		if (fromPlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// As in loadPlaylist, the field now points at a saving store; onDestroy skips cancelling
		// it only while the status is SAVING.
		playlistStore = new PlaylistStore(fromPlaylist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				
				// SAVED is committed before the broadcast, so a receiver that reads getSavedStatus
				// on PLAYLIST_SAVED sees it.
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.priletro.ceramah.habib.rizieq.lengkap" +
						".Audio102419.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				// The early return means the error path below runs only after an IOException.
				return;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sends the ERROR broadcast with the current status name. The filename and playlist id extras
	 * are added only when non-null, so receivers must tolerate their absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.priletro.ceramah.habib.rizieq.lengkap" +
				".Audio102419.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status is sent, so setStatus has to come first.
		intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the store is not marked cancelled, so a running save is allowed
		// to finish.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null
					&& (playlistStore.isLoading() || playlistStore.isSaving())) {
				playlistStore.state = CancelState.CANCELLED;
			}
		}
		// The builder is cancelled whenever it is preparing or expanding, with no exception for
		// saving.
		if (expander != null && (expander.isPreparing() || expander.isExpanding())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread for each queued intent. A null intent is ignored, and the
		// action picks LOAD, EXPAND or SAVE.
		if (intent != null) {
			final String action = intent.getAction();

			if (("com.priletro.ceramah.habib.rizieq.lengkap" +
					".Audio102419.PlaylistManager.action.LOAD").equals(action)) {
				
				// LOADING is committed first, so isLoadingOrExpanding reports true for the whole
				// read.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(
						"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME");
				// The default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(
						"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
				
				// An absent or empty filename fails before any store is created. The ERROR
				// broadcast carries ERROR_LOADING, and no filename extra when the filename was
				// null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
				
				// Always check for cancel immediately after returning
				// in case it was signalled from the loadPlaylist(..) method. 
				if (cancelled
						|| (playlistStore != null && playlistStore.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					// Cancel takes priority: even a playlist that was fully read is dropped, and
					// CANCELLED_LOADING is broadcast with the filename.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent successIntent = new Intent();
						successIntent.setAction("com.priletro.ceramah.habib.rizieq.lengkap" +
								".Audio102419.PlaylistManager.broadcast.PLAYLIST_LOADED");
						successIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is set before broadcasting so that receivers calling
						// getCurrentPlaylist see it.
						currentPlaylist = loadedPlaylist;
						successIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(successIntent);
					}
				} else {
					// Reached when loadPlaylist returned null without a cancel; receivers of
					// PLAYLIST_NOT_LOADED can tell why from the status extra.
					Intent failureIntent = new Intent();
					failureIntent.setAction("com.priletro.ceramah.habib.rizieq.lengkap" +
							".Audio102419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status is NOT_FOUND, STALE or ERROR_LOADING.
					failureIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.STATUS", status.name());
					failureIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(failureIntent);
				}
			}
			else if (("com.priletro.ceramah.habib.rizieq.lengkap" +
					".Audio102419.PlaylistManager.action.EXPAND").equals(action)) {
				
				// EXPANDING is committed before the source check, so isExpanding and
				// isSavingOrExpanding report true during the build.
				setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId;
				Playlist expandedPlaylist;
				
				// There must already be a current playlist, loaded or set with setCurrentPlaylist.
				// Otherwise only ERROR_EXPANDING is broadcast.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					
					// Keep the source playlist id for the error broadcasts.
					playlistId = sourcePlaylist.getId();
					
					// Get the resource id of the files array from the intent extras.
					int filesResId = intent.getIntExtra(
							"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILES_RES_ID", 0);
					
					// Get the resource id of the titles array from the intent extras.
					int titlesResId = intent.getIntExtra(
							"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
					
					// Get the resource id of the descriptions array from the intent extras.
					int descriptionsResId = intent.getIntExtra(
							"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					
					// Get the resource id of the track types array from the intent extras.
					int trackTypesResId = intent.getIntExtra(
							"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// Get a file name from the intent extras.
					String filename = intent.getStringExtra(
							"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME");
					
					// Then get a Boolean value from the intent extras.
					boolean save = false;
					// A null filename passes this test because "".equals(null) is false.
					// savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)
							&& intent.getBooleanExtra(
									"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
						save = true;

					// expand the playlist.
					if (cancelled) {
						// A CANCEL received before this point skips the resource reads and the
						// build entirely.
						expandedPlaylist = null;
					}
					else if (sourcePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder starts from the source's id and name. The chain below
							// hands it the source's tracks, current index, position, repeat mode
							// and class name, then the four arrays, and build yields the new
							// playlist.
							expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (expander != null) {
								// Each resource id defaults to 0, which is not a valid id, so
								// getStringArray throws Resources.NotFoundException unless all
								// four extras are given.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.tracks(sourcePlaylist.getTracks())
										.with(sourcePlaylist.getCurrentIndex())
										.with(sourcePlaylist.getPosition())
										.with(sourcePlaylist.getRepeatMode())
										.withClassName(sourcePlaylist.getClassName())
										.expand(
												files,
												titles,
												descriptions,
												trackTypes)
												.build();
							}
							else {
								expandedPlaylist = null;
							}
						}
						else {
							expandedPlaylist = null;
						}
					}
					else {
						expandedPlaylist = null;
					}
					
					// Always check for cancel immediately after returning
					// in case it was signalled before or during the expansion. 
					if (cancelled || (expander != null && expander.isCancelled())) {
						// A cancel during the build wins over its result; the ERROR broadcast
						// carries CANCELLED_EXPANDING and the source id.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.priletro.ceramah.habib.rizieq.lengkap" +
									".Audio102419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing the shared playlist before broadcasting lets
							// PLAYLIST_EXPANDED receivers read the new one from
							// getCurrentPlaylist.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap" +
									".PlaylistManager.extra.PLAYLIST_ID", currentPlaylist.getId());
							sendBroadcast(expandedIntent);
						}

						// The save runs after the EXPANDED broadcast, so receivers see that first,
						// then SAVED or ERROR.
						if (save)
							savePlaylist(expandedPlaylist, filename);

					}
					else {
						// A null build result is reported as ERROR_EXPANDING with the source id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no source playlist there is no id either, so the broadcast carries only
					// the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (("com.priletro.ceramah.habib.rizieq.lengkap" +
					".Audio102419.PlaylistManager.action.SAVE").equals(action)) {
				// SAVE writes the shared currentPlaylist. When it is null, savePlaylist replaces
				// this SAVING with ERROR_SAVING and broadcasts the error.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(
								"com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME"));
			}
			else if (("com.priletro.ceramah.habib.rizieq.lengkap" +
					".Audio102419.PlaylistManager.action.CANCEL").equals(action)) {
				// Cancelling is handled in onStartCommand(..).
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only CANCEL gets special treatment here; every other action goes straight to the queue
		// through the superclass call.
		if (intent != null) {
			final String action = intent.getAction();
			
			// CANCEL is handled on the main thread here, because in onHandleIntent it would wait
			// behind the queued work.
			if (("com.priletro.ceramah.habib.rizieq.lengkap" +
					".Audio102419.PlaylistManager.action.CANCEL").equals(action)) {
				// Nothing in this class clears the flag, so later LOAD or EXPAND intents on this
				// instance report as cancelled.
				cancelled = true;
				// Marking the store and cancelling the builder lets a LOAD or EXPAND that is
				// already running notice the cancel in its post-work checks.
				if (playlistStore != null)
					playlistStore.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf() with no id stops the service even with intents still queued.
				stopSelf();
			}
		}
		
		// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}



}
