/*
 * Keeps a cache of downloaded audio files keyed by source URI, runs as an Android Service, and
 * hands the real work to other services: FileDownloader fetches files, and AudioCacheSaver and
 * AudioCacheLoader write and read the cache map. Requests arrive either as onStartCommand actions
 * or as direct calls through the binder. Results come back as broadcasts caught by three receivers
 * registered in onCreate, and the service sends its own AudioCache broadcasts to clients. The
 * cache, cacheFileName, the saving and loading flags and pendingFile are shared state. onDestroy
 * starts a final save and then nulls the cache, after which every store method returns an empty
 * default.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore by forwarding each call to the cache field. When cache is null,
 * getters return an empty value (empty item, false, "" or CacheState.NONE) and setters do nothing.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

    private final Handler handler = new Handler();
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Name of the cache file the service currently holds. An empty name means none: requestLoad
     * then loads directly, and startSave ignores it.
     */
    String cacheFileName = "";
    /**
     * savingFile and loadingFile hold the file currently being saved or loaded, so a second
     * request for the same name is skipped. Both stay null until onCreate sets them to "". A null
     * value still works with equals, which simply returns false.
     */
    String savingFile;
    String loadingFile;
    boolean saving;
    boolean loading;
    /**
     * Cache file requested by requestLoad while another cache was being saved first. loadCache
     * clears it once that file's load starts.
     */
    String pendingFile = "";
    /**
     * Holds the per-URI entries. It must be an AudioCacheMap, because startSave and onCreate cast
     * it to that type.
     */
    AudioCacheStore cache = new AudioCacheMap();

    /**
     * Set only through setListener. The cache's own listener is a separate ServiceCacheListener,
     * set in onCreate.
     */
    CacheListener listener;

    /**
     * Start downloading a file
     * The URI will be used as the key in the cache
     *
     * @param fromUri      The URI of the file to download
     * @param overwriteExisting If the file exists, then re-download
     * @param autoPlay Start playing the track when download is completed
     * @return              True if a download is in progresss or already done, false if possible failure
     */
    public final boolean download(final String fromUri, boolean overwriteExisting, boolean autoPlay) {
        // An empty URI cannot be a key, so it is rejected before any status is written.
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return false;
        }
        // If the entry has a file that still exists on disk, the service marks it READY,
        // broadcasts ALREADY_IN_CACHE with the autoplay flag and starts no download. If the file
        // is missing, execution falls through and the file is downloaded again.
        if (!overwriteExisting && cache.hasFile(fromUri)) {
            String existingFile = cache.getFilePath(fromUri);
            if (new File(existingFile).exists()) {
                cache.setStatus(fromUri, CacheState.READY);
                Intent broadcast = new Intent();
                broadcast.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", fromUri);
                broadcast.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH", existingFile);
                broadcast.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", autoPlay);
                sendBroadcast(broadcast);
                return true;
            }
        }
        // The network check comes after the cache-hit branch, so cached files are still reported
        // while offline.
        if (!NetworkUtils.isAvailable()) return false;
        // QUEUED is set before the downloader starts. cancelDownload acts only on DOWNLOADING, so
        // a queued entry cannot be cancelled yet.
        cache.setStatus(fromUri, CacheState.QUEUED);
        // ensure directory exists!
        new java.io.File(cache.getDirectory()).mkdirs();
        // Start download. Various intents will be broadcasted
        String toFilePath = cache.createFilePath(fromUri);
        // The target path is stored in the entry first, and the TO_PATH extra below reads it back
        // from the cache.
        cache.setFilePath(fromUri, toFilePath);
        Intent service = new Intent(this, FileDownloader.class);
        service.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", fromUri);
        service.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH", cache.getFilePath(fromUri));
        service.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ACCEPT_HEADER", "audio/*");
        service.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", autoPlay);
        service.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        service.putStringArrayListExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        // Returning true here only means the download was handed off. Progress, completion and
        // errors arrive later as FileDownloader broadcasts to downloaderReceiver.
        startService(service);
        return true;
    }

    public final boolean deleteCachedFile(String fromUri) {
        // Returns false for a bad URI, for a URI with no file in the cache, and also whenever the
        // network is unavailable.
        if (cache == null || fromUri == null || fromUri.length() <= 0 || !NetworkUtils.isAvailable() || !cache.hasFile(fromUri)) {
            return false;
        }
        String filename = cache.getFilePath(fromUri);
        // An entry without a path counts as already deleted, so it returns true with nothing to
        // do.
        if (filename == null || filename.length() <= 0) {
            return true;
        }
        if (new File(filename).exists()) {
            // A file that exists is checked and handled asynchronously by FileCheckTask with an
            // ExistingFileHandler. In this case true means the work was started, not finished.
            new FileCheckTask(new ExistingFileHandler(this, fromUri, filename)).execute(filename);
        } else {
            // The file has already gone from disk, so the entry is updated at once: it is marked
            // as having no file and set to READY.
            cache.setFileExists(fromUri, false);
            cache.setStatus(fromUri, CacheState.READY);
        }
        return true;
    }

    /**
     * Tell the downloader to stop downloading a URI
     *
     * @param fromUri The URI
     */
    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }
        // Only an entry in DOWNLOADING state gets a CANCEL intent; entries in any other state are
        // left alone.
        CacheState status = cache.getStatus(fromUri);
        if (status == CacheState.DOWNLOADING) {
            Intent stop = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
            stop.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", fromUri);
            startService(stop);
        }
    }

    /**
     * Switches the active cache file. If nothing is loaded, the file loads at once. If a different
     * file is active, for example "a.dat" active and "b.dat" requested, pendingFile becomes
     * "b.dat" and a save of "a.dat" starts. Asking for the active file again clears pendingFile. A
     * null or empty name is ignored.
     */
    public final void requestLoad(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0) {
            if (this.cacheFileName == null || this.cacheFileName.length() == 0) {
                loadCache(cacheFileName);       // there is no current cache, so just load
            } else if (!cacheFileName.equals(this.cacheFileName)) {
                pendingFile = cacheFileName;    // save pending
                startSave(this.cacheFileName);  // start save
            } else {
                pendingFile = "";
            }
        }
    }

    /**
     * Skips the save when the same file is already being saved. It sets the flags before starting
     * AudioCacheSaver, so a repeated call right afterwards is filtered out.
     */
    private void startSave(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0 && cache != null && !cacheFileName.equals(savingFile)) {
            Intent save = new Intent(this, AudioCacheSaver.class);
            // The map goes to the saver as an intent extra. That is why cache must be an
            // AudioCacheMap here; any other implementation would throw ClassCastException.
            save.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            save.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME", cacheFileName);
            saving = true;
            savingFile = cacheFileName;
            startService(save);
        }
    }
    /**
     * Load cache
     *
     * @param cacheFileName The name of the cache file to load
     */
    final void loadCache(String cacheFileName) {
        // Mirrors startSave: it ignores an empty name, a null cache, or a file already being
        // loaded, and marks the load as in progress before starting AudioCacheLoader.
        if (cacheFileName != null && cacheFileName.length() > 0 && cache != null && !cacheFileName.equals(loadingFile)) {
            Intent load = new Intent(this, AudioCacheLoader.class);
            load.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME", cacheFileName);
            loading = true;
            loadingFile = cacheFileName;
            startService(load);
            // Loading the file that requestLoad deferred fulfils that request, so it is no longer
            // pending.
            if (cacheFileName.equals(pendingFile)) pendingFile = "";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive a LocalBinder wrapping this instance and call its methods directly
        // in the same process.
        return new LocalBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind instead of onBind when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // NetworkUtils answers "not connected" until it has a context.
        NetworkUtils.init(this);
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            // replace a missing or placeholder cache
            cache = new AudioCacheMap();
        }
        // A new map has no directory yet; a loaded one gets it from AudioCacheLoader.
        if (cache.getDirectory().length() == 0) ((AudioCacheMap) cache).setDirectory(AudioCacheMap.directoryOf(this));
        // The listener is attached after the directory is set, so changes to the map are reported
        // through this service.
        cache.setListener(new ServiceCacheListener(this));
        // Setup download receiver
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(downloaderReceiver, filter);
            }
        }
        // Setup cache saver receiver
        if (saverReceiver == null) {
            IntentFilter cacheSave = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast.SAVED");
            cacheSave.addAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast.CANCELLED");
            cacheSave.addAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheSaver.broadcast.ERROR");
            cacheSave.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, cacheSave);
                // The in-progress save state is reset only when the receiver is freshly
                // registered, because any earlier save result would have had nowhere to arrive.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter cacheLoad = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.LOADED");
            cacheLoad.addAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.CANCELLED");
            cacheLoad.addAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCacheLoader.broadcast.ERROR");
            cacheLoad.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, cacheLoad);
                loading = false;
                loadingFile = "";
            }
        }
    }


    /**
     * On Android 13 (TIRAMISU) and later, the receiver is registered as not exported, so other
     * apps cannot deliver these actions to it. Older versions use plain registration, which has no
     * such flag.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregister receiver
        if (downloaderReceiver != null) {
            // Each receiver is unregistered and its field nulled, so a later onCreate registers a
            // fresh one.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // The saving state was just cleared, so the guard in startSave lets a final save of
        // cacheFileName start. This must run before cache is nulled, because startSave reads
        // cache. Nothing is saved when no cache file name is set.
        startSave(cacheFileName);
        if (cache != null) {
            cache.setListener(null);
        }
        // From here on, the AudioCacheStore methods return defaults instead of touching a map.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.SAVE_CACHE")) {
            String savefile = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            // With no FILENAME extra, or an empty one, the default cache file name is used.
            // LOAD_CACHE applies the same default, so both actions act on the same file.
            if (savefile == null || savefile.length() == 0) savefile = "com.priletro.ceramah.habib.rizieq.lengkap_cache.dat";
            // Save AudioCacheMap
            startSave(savefile);
        } else if (action.equals("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.LOAD_CACHE")) {
            String loadfile = intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME");
            if (loadfile == null || loadfile.length() == 0) loadfile = "com.priletro.ceramah.habib.rizieq.lengkap_cache.dat";
            // Load AudioCacheMap
            loadCache(loadfile);
        } else if (action.equals("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD")) {
            download(intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI"),
                    intent.getBooleanExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", false));
        } else if (action.equals("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI"));
        }
        // START_NOT_STICKY means Android does not recreate the service after killing it; its work
        // resumes only on a new request.
        return START_NOT_STICKY;
    }

    /**
     * This and the following methods send the service's own AudioCache broadcasts. Each carries
     * the default category and identifies the item with FILENAME, FILE or FROM_URI extras.
     */
    final void broadcastSaved(String cacheFile) {
        Intent saved = new Intent();
        saved.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME", cacheFile);
        sendBroadcast(saved);
    }

    final void broadcastLoaded(String cacheFile) {
        Intent loaded = new Intent();
        loaded.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME", cacheFile);
        sendBroadcast(loaded);
    }

    final void broadcastCancelled(String cacheFile) {
        Intent cancel = new Intent();
        cancel.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.CANCELLED");
        cancel.addCategory(Intent.CATEGORY_DEFAULT);
        cancel.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILENAME", cacheFile);
        sendBroadcast(cancel);
    }

    /**
     * All three error broadcasts use the same ERROR action and put the item in FILE. This one
     * sends only the cache file name, with no message.
     */
    final void broadcastErrorFile(String cacheFile) {
        Intent error = new Intent();
        error.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILE", cacheFile);
        sendBroadcast(error);
    }

    /**
     * Sends the failing URI in FILE and the reason in ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent error = new Intent();
        error.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.ERROR_MESSAGE", errorMessage);
        error.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILE", fromUri);
        sendBroadcast(error);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent downloading = new Intent();
        downloading.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.DOWNLOADING");
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", fromUri);
        downloading.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH", toPath);
        sendBroadcast(downloading);
    }

    /**
     * The status travels as its enum name() string, so a receiver rebuilds it by name.
     */
    final void broadcastStatusChange(String fromUri, CacheState status) {
        Intent change = new Intent();
        change.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.STATUS_CHANGE");
        change.addCategory(Intent.CATEGORY_DEFAULT);
        change.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.STATUS", status.name());
        change.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILE", fromUri);
        sendBroadcast(change);
    }

    /**
     * Carries the autoplay flag given to download, so a listener can start playback when the file
     * is ready.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent downloaded = new Intent();
        downloaded.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.DOWNLOADED");
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", fromUri);
        downloaded.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH", toPath);
        downloaded.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloaded);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent deleted = new Intent();
        deleted.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.DELETED");
        deleted.addCategory(Intent.CATEGORY_DEFAULT);
        deleted.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", fromUri);
        deleted.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TO_PATH", toPath);
        sendBroadcast(deleted);
    }

    /**
     * Sends an error with FILE set to "", for failures that cannot be tied to any item.
     */
    final void broadcastError() {
        Intent error = new Intent();
        error.setAction("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FILE", "");
        sendBroadcast(error);
    }

    @Override
    public final CacheItem getItem(String uri) {
        // Falls back to CacheItem.empty() rather than null, so callers can use the result without
        // a null check after onDestroy.
        return (cache != null) ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final boolean contains(String uri) {
        return (cache != null) ? cache.contains(uri) : false;
    }

    @Override
    public final boolean hasFile(String uri) {
        return (cache != null) ? cache.hasFile(uri) : false;
    }

    @Override
    public final String createFilePath(String uri) {
        return (cache != null) ? cache.createFilePath(uri) : "";
    }

    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) cache.setProgress(uri, progress);
    }

    @Override
    public final void setProgressStatus(String uri, int progress, CacheState status) {
        if (cache != null) cache.setProgressStatus(uri, progress, status);
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        if (cache != null) cache.setStatus(uri, status);
    }

    @Override
    public final CacheState getStatus(String uri) {
        // With no cache, every URI reports NONE, as if it had never been queued.
        return (cache != null) ? cache.getStatus(uri) : CacheState.NONE;
    }

    @Override
    public final void setFilePath(String uri, String filepath) {
        if (cache != null) cache.setFilePath(uri, filepath);
    }

    @Override
    public final String getFilePath(String uri) {
        return (cache != null) ? cache.getFilePath(uri) : "";
    }

    @Override
    public final void setFileExists(String uri, boolean exists) {
        if (cache != null) cache.setFileExists(uri, exists);
    }

    @Override
    public final String getDirectory() {
        return (cache != null) ? cache.getDirectory() : "";
    }

    @Override
    public final String getTempPath(String uri) {
        return (cache != null) ? cache.getTempPath(uri) : "";
    }

    @Override
    public final void setPlaybackPosition(String uri, int positionMs) {
        if (cache != null) cache.setPlaybackPosition(uri, positionMs);
    }

    @Override
    public final void removeTrack(String uri) {
        if (cache != null) cache.removeTrack(uri);
    }

    /**
     * Stores the listener in this service only. The cache keeps the ServiceCacheListener set in
     * onCreate.
     */
    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }
}
