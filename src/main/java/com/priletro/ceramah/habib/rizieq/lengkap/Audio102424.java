/*
 * Runs a list screen that plays one built-in audio playlist and manages it. The playlist is either
 * built straight from resource arrays, or loaded, expanded and saved as a JSON file by
 * Audio102424_PlaylistManager. It is shown through PlaylistAdapter, and tracks are started by
 * sending intents that carry TRACK_INDEX to a bound AudioService. Service, ringtone and
 * playlist-manager broadcasts reach the screen through receivers registered in onStart and removed
 * in onStop, and they drive the seek bar, time labels and play/pause buttons. Shuffle and repeat
 * modes live in one shared-preferences file and are applied to both the screen's playlist and the
 * service's. Context menu entries set ringtones, share text, fetch track info into dialogs and
 * control the download cache.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio102424 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Created in the constructor, so it posts to the thread that built the activity. postTrackInfo
     * and onPrepareDialog use it to deliver track-info results and errors.
     */
    private final Handler handler;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
     * replays the request, and the flag survives recreation as "StartProgressWhenActionReady".
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and saved as "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * These four flags start true in the constructor. Each one gates both adding its context menu
     * entry and acting on it in onContextItemSelected.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled;
    /**
     * True when Playlist.canExpand reports that the resource arrays can be expanded. It selects
     * the load/expand path in onCreate and onRestart, and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate. While true, updateListAdapter may start track 0 and then clears it
     * again.
     */
    boolean autostartPending;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * Added to a list or context-menu position to turn it into a playlist index, in
     * onListItemClick, onCreateContextMenu and onContextItemSelected.
     */
    private int positionOffset;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState. It is applied and
     * cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Whether the track-info dialog (id 2) is up. It is saved as "ShowingTrackInfo" and read in
     * onCreate to choose the playlist load age.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState only while the
     * dialog shows.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by setTrackInfo and read by onPrepareDialog(2). Each one is
     * saved and restored under its own bundle key.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private Audio102424PlaylistManagerReceiver playlistManagerReceiver;
    private static boolean trackInfoEnabled;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * The running fetch for the track-info progress dialog. It is cleared in postTrackInfo, on
     * asset-open failure and in onDestroy, and cancelled in onDestroy.
     */
    LoadTask trackInfoTask;
    /**
     * Compared by isNewHtml with a stream's URI before a stream fetch. It is saved under
     * "LastBad7Html". It is volatile so that a write from another thread is seen by the UI thread.
     */
    volatile String lastFetchedHtml;
    /**
     * The item whose info is being fetched. When non-null it is saved as "GettingTrackInfo", and
     * its presence on recreate stops onCreate from using the 24-hour load age.
     */
    AudioItem pendingTrackItem;
    private static ActionBarStyler actionBarStyler;
    /**
     * -1 means not yet resolved. onCreate then asks ThemeUtil once.
     */
    int themeIndex;
    /**
     * The view fields below are looked up lazily on first use. onStop clears trackTitleView and
     * seekBar so that later lookups find the current views.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text shown in the track title. It is saved as "StatusText" and shown again on
     * recreate.
     */
    String statusText;
    private Audio102424AudioServiceReceiver audioServiceReceiver;
    private Audio102424SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType;
    /**
     * A single Toast created on demand by showToast and reused for every later message.
     */
    private Toast toast;
    boolean timeLabelHidden;
    Playlist playlist;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation;
    /**
     * Non-null only while the cache service is bound. Cache actions call it directly when bound
     * and fall back to intents otherwise.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Set through serviceConnection once bound, and cleared in onDestroy. Almost every playback
     * action checks it for null first.
     */
    AudioService audioService;
    boolean audioCacheBound;
    /**
     * Built around a blink runnable. startIndicator hides it and stopIndicator shows it again.
     */
    ProgressIndicator progressIndicator;
    SeekBar seekBar;
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater;
    AudioCacheStore cacheStore;
    /**
     * serviceBound means connected. serviceBinding means a bindService call is outstanding.
     * Together they stop onStart and playTrack from binding twice, and they tell onStop whether to
     * unbind.
     */
    boolean serviceBound;
    private boolean serviceBinding;

    /**
     * Only sets defaults here. Views are found in onCreate and services are bound in onStart. Each
     * connection and runnable is given this activity so it can reach its package-private fields.
     */
    public Audio102424() {
        this.themeIndex = -1;
        this.timeLabelHidden = false;
        this.handler = new Handler();
        this.refreshProgressPending = false;
        this.needRefreshAction = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.playlistExpandable = false;
        this.autostartPending = false;
        this.retainingConfig = false;
        this.showingTrackInfo = false;
        this.lastFetchedHtml = null;
        this.pendingTrackItem = null;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.displayRotation = -1;
        // This one connection object is used for every bind and for the matching unbindService in
        // onStop, so it must not be replaced while bound.
        this.serviceConnection = new Audio102424PlaybackConnection(this);
        this.cacheServiceConnection = new Audio102424CacheConnection(this);
        this.progressIndicator = new ProgressIndicator(new Audio102424BlinkRunnable(this));
        this.progressUpdater = new Audio102424ProgressRunnable(this);
    }

    static {
        // Static, so every instance of this screen shares one styler. onCreate passes it the
        // "list" style key.
        Audio102424.trackInfoEnabled = true;
        Audio102424.actionBarStyler = new ActionBarStyler();
    }

    /**
     * Builds the share text for one item. With a title the result is "Title (Artist, Album,
     * Year)", with empty parts dropped and no brackets when all three are empty. If the item
     * allows sharing its URI, a space and the URI follow. Without a title the text is the URI, or
     * empty. For example, title "Talk" with only album "Vol 1" gives "Talk (Vol 1)". A
     * non-empty text goes through the listening_to format string; an empty one, or a null item,
     * gives "" so that callers fall back to the app title.
     */
    private String formatNowPlaying(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (audioItem.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.getUri();
                }
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }

    /**
     * Asks SetRingtoneService to install trackIndex as ringtoneType (1 ringtone, 2 notification, 4
     * alarm, matching getRingtoneTypeName). Every failure path shows a long toast instead. The
     * failures are: storage not mounted, no playlist, an index outside the playlist, a live
     * stream, or a ringtone request on a device without a phone radio.
     */
    private void setRingtone(final int trackIndex, final int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                // An out-of-range index is turned into a null item, so it ends in the same "could
                // not get selected item" toast.
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (this.hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the type as extras.
                        // The result comes back as a RINGTONE_SET or ERROR broadcast, which
                        // setRingtoneReceiver listens for.
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. maxAgeMillis is passed through as
     * MAX_AGE_MILLISECS, the maximum age of the file in milliseconds. The outcome arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        // An explicit intent to the manager class. The playlist file name is fixed, so load, save
        // and expand all use the same file.
        final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.action.LOAD", null, this, Audio102424_PlaylistManager.class);
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102424_playlist.json");
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * The first call creates a PlaylistAdapter over the current playlist. Later calls swap the
     * playlist into the existing adapter, so the list view keeps its adapter. The scroll position
     * is then restored from listIndex/listTop, with 0/0 if nothing was saved. A null list does
     * nothing at all.
     */
    void updateListAdapter(final ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio102424));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // getPreferences opens this activity's own preference file. It is separate from the
            // named "AudioActivity" file that holds the shuffle and repeat modes.
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // While an autostart is pending, starts track 0 if the service has a play
            // request waiting, or is active on another playlist. The flag is cleared either way,
            // so this runs at most once per request.
            if (this.autostartPending && this.playlist != null && this.audioService != null) {
                final boolean same = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isPlaybackRequested() || (this.audioService.isPlaybackActive() && !same)) {
                    this.playTrack(0);
                }
                this.autostartPending = false;
            }
        }
    }

    /**
     * Fills the fields that onPrepareDialog(2) shows. audioItem must be non-null, since its title
     * and description are read unconditionally. Artist, album and year are always reset to "", so
     * those dialog rows stay hidden.
     */
    void setTrackInfo(final AudioItem audioItem, final StreamMetadata trackMetadata) {
        // Compared by reference, so only the exact instance returned by StreamMetadata.empty()
        // counts as no metadata.
        if (trackMetadata != null && trackMetadata != StreamMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            if (trackMetadata.getStreamTitle().length() > 0) {
                // For example, title "Talk" and stream title "Live" give "Talk", two line
                // separators, then "Live". An empty stream title leaves just "Talk".
                this.trackInfoTitle = audioItem.getTitle() + separator + separator + trackMetadata.getStreamTitle();
            }
            else {
                this.trackInfoTitle = audioItem.getTitle();
            }
            // Five lines joined by the platform line separator: status (online if getOnlineStatus
            // is non-zero), current/capacity listeners, peak listeners, max listeners, and
            // bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(trackMetadata.getOnlineStatus() != 0
                    ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(trackMetadata.getCurrentListeners()), Integer.valueOf(trackMetadata.getListenerCapacity()))).append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(trackMetadata.getPeakListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(trackMetadata.getMaxListeners()))).append(separator)
                    .append(this.getString(R.string.metadata_bitrate,
                    Integer.valueOf(trackMetadata.getBitrate()))).toString();
        }
        else {
            this.trackInfoTitle = audioItem.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the task and pending item first, so onSaveInstanceState no longer stores
     * "GettingTrackInfo" for a finished fetch. The result is then applied through a runnable on
     * the handler's thread rather than on the caller's.
     */
    void postTrackInfo(final AudioItem audioItem, final StreamMetadata trackMetadata) {
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Audio102424PlayTrackRunnable(this, audioItem, trackMetadata));
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon. SEQUENTIAL and any other mode show "off". Without the
     * indicator view in the layout this does nothing.
     */
    private void updateShuffleIndicator(final PlayMode playlistMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playlistMode) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SEQUENTIAL: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist. It then refreshes
     * the icon, stores the mode under PLAYLIST_MODE and toasts message when message is non-empty.
     */
    private void setPlaylistMode(final PlayMode playlistMode, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlayMode(playlistMode);
            // Choosing SHUFFLE always reshuffles, even when the playlist was already in shuffle
            // mode.
            if (playlistMode == PlayMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayMode(playlistMode);
            // The service's copy is shuffled separately only when hasSameOrder says it does not
            // share its order with this playlist, or when this playlist is null.
            if (playlistMode == PlayMode.SHUFFLE && ((this.playlist != null) ? (!servicePlaylist.hasSameOrder(this.playlist)) : (true))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(playlistMode);
        // The same named file is read by getPlaylistMode and getRepeatMode. commit writes
        // synchronously, so the mode is on disk before the toast appears.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their three icons. Any other value shows the off icon.
     */
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the service gets the mode directly rather than through its playlist.
     * The mode is saved as REPEAT_MODE. Menu callers pass a null message and stay silent, while
     * indicator clicks pass text that is toasted.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Shows pause only when playing is true and the service is playing this very playlist, otherwise
     * play. Exactly one of the two buttons is visible.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, uri is non-empty and a file exists at the path
     * the service maps the uri to. Otherwise false, including for a null or empty uri.
     */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument is never new. onPrepareDialog passes a stream URI here, so a URI equal to
     * the stored value leads to empty metadata instead of a new fetch.
     */
    boolean isNewHtml(final String html) {
        return html != null && !html.equals(this.lastFetchedHtml);
    }

    /**
     * Starts trackIndex of this playlist in AudioService. The playlist's current index is set first,
     * so the playlist handed to the service already points at trackIndex.
     */
    void playTrack(final int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        // Needs a list adapter. Nothing is sent when the adapter item at trackIndex is null or the
        // service is not bound.
        if ((AudioItem)this.getListAdapter().getItem(trackIndex) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoResume(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Clearing the cached title view makes the next updateSeekBar call set the title from
            // the service's now-playing text.
            this.trackTitleView = null;
            // Not yet bound: bind with the same intent. Already
            // bound: refresh the seek bar here.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateSeekBar();
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track and state.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Runs before the comparisons below, and only when the service already holds a
                // playlist.
                Playlist.clearCache();
                // When the service holds this very playlist instance, the index search is skipped
                // and only the playback state is copied. Otherwise the service's playlist must
                // match the new one, or the method returns without handing anything over.
                if (!servicePlaylist.isIdentical(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item is the same track as the service's
                    // current item. Otherwise the current item is looked up in the new playlist,
                    // first by item and then by URI. For example, a track at index 3 that moved to
                    // index 5 yields 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // own current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            // With no service playlist, the new playlist is handed over as it is, without index or
            // state changes.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }

    /**
     * Null or empty messages are ignored. Later messages reuse the one Toast, so the shown text is
     * replaced rather than a second toast being built.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void setTimeTotal(final String text) {
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(text);
        }
    }

    /**
     * Maps RingtoneManager types 1, 2 and 4 to their labels. Any other value throws
     * IllegalArgumentException. setRingtone calls this only to build its live-stream and
     * no-storage toasts.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                name = this.getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return name;
    }

    /**
     * Looks the label up once and caches it. A layout without time_current makes this a no-op.
     */
    final void setTimeCurrent(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Builds a playlist with the fixed key, the stored modes and this class name, but without
     * resource tracks. It publishes that playlist through the manager's static setter, then sends
     * EXPAND with the four resource array ids and the file name. SAVE_AFTER_EXPANDING is true. The
     * refresh spinner runs until a manager broadcast is handled.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio102424_PlaylistManager.class);
        final Playlist built = new PlaylistBuilder(this).withKey("Audio102424/playlist_549296_574534_102424").withLoadPolicy(LoadPolicy.AUTOMATIC).withPlayMode(this.getPlaylistMode()).withRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
        if (built != null) {
            // The playlist reaches the manager through this static setter, not through the intent
            // extras.
            Audio102424_PlaylistManager.setCurrentPlaylist(built);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audio102424_track_files);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio102424_track_titles);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio102424_track_descriptions);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio102424_track_types);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102424_playlist.json");
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When the build fails, the list is re-bound to whatever playlist the screen already
            // has.
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * Stores the text first, so onSaveInstanceState keeps it even when the view is missing.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * PLAYLIST_MODE and REPEAT_MODE share this file, and the default is OFF. valueOf returns a
     * constant or throws IllegalArgumentException for an unknown stored name, so the playlist and
     * service fallbacks run only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                return this.playlist.getRepeatMode();
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            return RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default. The playlist and service
     * fallbacks are reached only when the preferences object is null.
     */
    final PlayMode getPlaylistMode() {
        PlayMode playlistMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // valueOf throws IllegalArgumentException for a stored name that is not a PlayMode
            // constant.
            playlistMode = PlayMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (this.playlist != null) {
                return this.playlist.getPlayMode();
            }
            if (this.audioService != null) {
                return this.audioService.getPlayMode();
            }
            return PlayMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and the pixel top of the first child view. For example, row 12
     * scrolled 30 px off the top gives listIndex 12 and listTop -30. updateListAdapter feeds these
     * values to setSelectionFromTop. The playlist's state name and current index are stored beside
     * them when a playlist exists.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top = 0;
        if (child != null) {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False while unbound or before a playlist exists. Otherwise it depends entirely on
     * Playlist.matches against the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Shows the indicator and makes the current-time label visible. It does nothing until the time
     * label has been looked up by setTimeCurrent.
     */
    void stopIndicator() {
        if (this.progressIndicator != null && this.timeCurrentView != null) {
            this.progressIndicator.show();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the "phone" system service. A device reporting PHONE_TYPE_NONE has no phone radio;
     * a null manager is treated as having one.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text sources, in order: the service's now-playing text (skipping the no_track placeholder)
     * plus a shareable URI; else the current item of this playlist through formatNowPlaying; else
     * "listening to" the theme label. For example, a service text of "Talk" with a shareable URI
     * gives the listening_to text, a space, then the URI.
     */
    private Intent createShareIntent() {
        String listeningText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                listeningText = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem current = this.audioService.getCurrentItem();
            if (current != null && current.hasShareableUri()) {
                if (listeningText.length() > 0) {
                    listeningText += " ";
                }
                listeningText += current.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            listeningText = this.formatNowPlaying(this.playlist.getCurrentItem());
        }
        if (listeningText.length() == 0) {
            listeningText = this.getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, this.themeIndex));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", listeningText);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has run there is no menu item yet, so the request is only
     * remembered. The menu replays it once the item exists.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshProgressPending = false;
        }
        else {
            this.refreshProgressPending = true;
        }
    }

    /**
     * Resets both the bar and the current-time label to zero.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeCurrent("0:00");
    }

    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshProgressPending = false;
    }

    /**
     * Always looks the seek bar up again rather than using the cached field. The bar is disabled
     * unless the service is playing this playlist. Position and duration are taken from the
     * service, and -1 is shown as 0:00. The updater is re-posted after 1000 ms only while the
     * service is playing. A fresh change listener is attached on every call.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(false);
            }
            else {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        // The title is refreshed only when the title view is not cached, as
                        // happens after playTrack or onStop.
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setTimeCurrent("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        final String formatted = TimeFormatter.format(duration);
                        this.setTimeTotal(formatted);
                    }
                    else {
                        this.setTimeTotal("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new Audio102424SeekBarListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist reaches the manager through the static setter before SAVE is sent. The file
     * name matches loadPlaylist and expandPlaylist.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.action.SAVE", null, this, Audio102424_PlaylistManager.class);
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102424_playlist.json");
        Audio102424_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Hides the progress indicator. stopIndicator shows it again.
     */
    void startIndicator() {
        if (this.progressIndicator != null) {
            this.progressIndicator.hide();
        }
    }

    /**
     * Reads both modes from preferences, so the icons match what was last stored.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The music controls are inflated from a stub. If inflation yields nothing the stub is
        // hidden, and the later lookups for play, pause and the other controls return null and are
        // skipped.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            final View controlsView = viewStub.inflate();
            if (controlsView == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A parse failure is ignored, so the title keeps its layout color.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // The theme is resolved once and then applied to the action bar together with the shared
        // "list" style.
        if (this.themeIndex == -1) {
            this.themeIndex = ThemeUtil.getThemeIndex(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ThemeUtil.applyActionBarStyle(actionBar, false, Audio102424.actionBarStyler.getStyle(this, "list"));
            ThemeUtil.applyTheme(this, actionBar, this.themeIndex);
        }
        final ListView listView = this.getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        final View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }
        // True when the saved state held a pending track item. Together with showingTrackInfo it
        // keeps the 24-hour load age from being used.
        boolean gettingTrackInfo = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastFetchedHtml = bundle.getString("LastBad7Html");
            final String logMessage = "got mLastBad7Html: " + this.lastFetchedHtml;
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // A create never carries over an autostart request.
        this.autostartPending = false;
        // If the manager is not already loading or expanding, the playlist is either loaded from
        // file (expandable) or built from the resource arrays and shown at once. If the manager is
        // busy, its result will arrive by broadcast, so only the refresh state is set up here.
        if (!Audio102424_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.canExpand(this, R.array.Audio102424_track_types, R.array.Audio102424_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 0 is used when track-info state was restored. A plain launch passes 86,400,000
                // ms, which is 24 hours, as the maximum file age.
                long maxAgeMillis = 0L;
                if (!this.showingTrackInfo && !gettingTrackInfo) {
                    maxAgeMillis = 86400000L;
                }
                this.loadPlaylist(maxAgeMillis);
            }
            else {
                // The four resource arrays give files, titles, descriptions and track types. The
                // modes come from preferences, so a rebuilt playlist keeps the user's shuffle and
                // repeat choices.
                this.playlist = new PlaylistBuilder(this).withKey("Audio102424/playlist_549296_574534_102424").withResources(this, R.array.Audio102424_track_files, R.array.Audio102424_track_titles, R.array.Audio102424_track_descriptions, R.array.Audio102424_track_types).withLoadPolicy(LoadPolicy.AUTOMATIC).withPlayMode(this.getPlaylistMode()).withRepeatMode(this.getRepeatMode()).withClassName(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        }
        else {
            // With no saved state, expandability and the refresh action are worked out here. A
            // recreated screen keeps the values restored from the bundle.
            if (bundle == null) {
                this.playlistExpandable = Playlist.canExpand(this, R.array.Audio102424_track_types, R.array.Audio102424_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio102424_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // The volume keys adjust playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.setupLayout(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ActivityHelper.setup(this);
        // The rotation is read once per create.
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Inflates the list menu and then the default menu into the same Menu. The share intent is
     * built at this moment, so it reflects the track playing when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is cached so that showRefreshProgress and hideRefreshProgress can swap
        // its action view. A request made before the menu existed is replayed here.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressPending) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any item not marked handled, including the two shuffle items after they change mode, is also
     * offered to ThemeUtil.handleMenuItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first, because expanding replaces the adapter's
                // playlist and updateListAdapter restores from these saved values.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlayMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlayMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat items act only when a playlist exists; otherwise they fall through to
                // the theme and superclass handlers.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || ThemeUtil.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Checks the submenu item that matches the stored mode each time the menu is shown. SEQUENTIAL
     * checks "off" and every other play mode checks "on".
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            final SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                final int shuffleId = (this.getPlaylistMode() == PlayMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                final MenuItem itemToCheck = shuffleSubMenu.findItem(shuffleId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }
        final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            final SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                int repeatId;
                switch (this.getRepeatMode()) {
                    default: {
                        repeatId = R.id.repeat_mode_off;
                        break;
                    }
                    case OFF: {
                        repeatId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        repeatId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatId = R.id.repeat_mode_all;
                        break;
                    }
                }
                final MenuItem itemToCheck = repeatSubMenu.findItem(repeatId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told first, then the default back handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Each control does nothing when the service is not bound, except next and prev, which fall
     * back to the local playlist.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play: {
                    if (this.audioService != null) {
                        // Play hands this playlist to the service and plays its current index, or
                        // index 0 when there is no playlist.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.syncPlaylist();
                        final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        int index = 0;
                        if (this.playlist != null) {
                            index = this.playlist.getCurrentIndex();
                        }
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX", index);
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                case R.id.pause: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case R.id.stop: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case R.id.next: {
                    // While the service plays this playlist, next goes to the service. Otherwise
                    // only the playlist's cursor moves and the list is redrawn, without starting
                    // playback.
                    if (this.isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    if (this.playlist != null) {
                        this.playlist.moveToNext(TrackAdvance.MANUAL);
                        final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                            break;
                        }
                        break;
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                case R.id.prev: {
                    if (this.isPlayingThisPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                            break;
                        }
                        break;
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                case R.id.indicator_repeat_box: {
                    // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // for the new mode.
                    switch (this.getRepeatMode()) {
                        case OFF: {
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: {
                    // Toggles between SEQUENTIAL and SHUFFLE. Any non-SEQUENTIAL mode counts as
                    // on, so a tap switches it off.
                    if (this.getPlaylistMode() == PlayMode.SEQUENTIAL) {
                        this.setPlaylistMode(PlayMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                        break;
                    }
                    this.setPlaylistMode(PlayMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean handled;
        // Items without an id go to the superclass. Otherwise the item id is the adapter position
        // given in onCreateContextMenu, and positionOffset turns it into the playlist index.
        if (itemId == -1) {
            handled = super.onContextItemSelected(menuItem);
        }
        else {
            final int trackIndex = itemId + this.positionOffset;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        this.setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        this.setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                        break;
                    }
                    break;
                }
                case 4: {
                    // Shares the long-pressed item, not the playing one, falling back to the theme
                    // label when it has no title or URI.
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(trackIndex);
                            if (item != null) {
                                String listeningText = this.formatNowPlaying(item);
                                if (listeningText.length() == 0) {
                                    listeningText = this.getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, this.themeIndex));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", listeningText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(trackIndex);
                        if (item != null) {
                            item.getTrackType().isStream();
                            // The item is kept so that onPrepareDialog(3) knows what to fetch.
                            // Showing dialog 3 is what starts the fetch.
                            this.pendingTrackItem = item;
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(trackIndex);
                        // Only remote, non-stream items are downloaded. Group 12 passes false as
                        // the third argument to download and sets AUTOPLAY false in the intent
                        // fallback. Group 11 below passes true for both.
                        if (item != null && item.isRemote() && !item.getTrackType().isStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, false);
                                break;
                            }
                            // When the cache service is not bound, the same request goes out as an
                            // explicit DOWNLOAD intent built on the application context.
                            final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", false);
                            this.startService(intent);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(trackIndex);
                        if (item != null && item.isRemote() && !item.getTrackType().isStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, true);
                                break;
                            }
                            final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", true);
                            this.startService(intent);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(trackIndex);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                // Deletion applies to any item, remote or not. It goes through the
                                // bound service or a DELETE intent.
                                this.audioCacheService.deleteCachedFile(item.getUri());
                                break;
                            }
                            final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(trackIndex);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        // Stop, and pause below, act only when the item is the current track of
                        // the playlist the service holds. Auto-resume is turned off first.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 15: {
                    this.playTrack(trackIndex);
                    break;
                }
                case 14: {
                    this.playTrack(trackIndex);
                    break;
                }
                case 18: {
                    // Rewinds an item to the start. When it is the service's current track,
                    // playback seeks to 0. Either way, the cache service's stored progress for its
                    // URI is set to 0 when bound. For example, a non-current item with the cache
                    // unbound changes nothing, so the list is not redrawn.
                    if (this.audioService != null && this.playlist != null) {
                        boolean updated;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getTrackUri(trackIndex), 0);
                            }
                            updated = true;
                        }
                        else {
                            updated = false;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getTrackUri(trackIndex), 0);
                                updated = true;
                            }
                        }
                        if (updated) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            // Reached for every listed group, so these items count as handled even when their
            // guard skipped the action.
            handled = true;
        }
        return handled;
    }

    /**
     * The menu item id is the raw adapter position, and onContextItemSelected adds positionOffset
     * back. A position outside the playlist adds no items of its own. The ringtone entry also
     * needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int trackIndex = adapterMenuInfo.position + this.positionOffset;
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            final AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                contextMenu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 is the about dialog. Id 2 is the track-info dialog, whose inflated view is kept for
     * onPrepareDialog and onSaveInstanceState. Id 3 is an indeterminate progress dialog whose
     * cancel listener handles abandoning the fetch. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio102424ClickListener(this)).setOnCancelListener(new Audio102424CancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio102424TaskCancelListener(this));
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The running fetch is cancelled and the pending item dropped, so no result is applied to
        // a destroyed screen.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        // The background image's drawables are detached before the reference is dropped.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
        final int trackIndex = position + this.positionOffset;
        // Negative indices, which can come from a negative offset, are ignored.
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is written on every pause, so updateListAdapter can restore it after a
        // restart or recreate.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Id 3 starts the info fetch for pendingTrackItem. Id 2 copies the trackInfo fields into
        // the dialog views.
        if (id != 2) {
            if (id == 3) {
                final AudioItem pendingTrackItem = this.pendingTrackItem;
                if (pendingTrackItem != null) {
                    // Streams are fetched with TrackInfoFetcher unless isNewHtml says the URI
                    // equals lastFetchedHtml. In that case empty metadata is posted right away.
                    if (pendingTrackItem.getTrackType().isStream()) {
                        if (this.isNewHtml(pendingTrackItem.getUri())) {
                            this.pendingTrackItem = pendingTrackItem;
                            final Audio102424LoadCallback streamListener = new Audio102424LoadCallback(this, pendingTrackItem);
                            final TrackInfoFetcher trackInfoFetcher = new TrackInfoFetcher(streamListener);
                            this.trackInfoTask = trackInfoFetcher;
                            trackInfoFetcher.execute(new String[] { pendingTrackItem.getUri() });
                        }
                        else {
                            this.postTrackInfo(pendingTrackItem, StreamMetadata.empty());
                        }
                    }
                    else {
                        this.pendingTrackItem = pendingTrackItem;
                        final TrackInfoListener infoListener = new Audio102424TrackInfoCallback(this, pendingTrackItem);
                        // Asset items are read through an AssetFileDescriptor. Any other
                        // non-stream item is fetched by URI with StreamInfoFetcher.
                        if (pendingTrackItem.isAsset()) {
                            final AssetInfoFetcher assetInfoFetcher = new AssetInfoFetcher(infoListener);
                            this.trackInfoTask = assetInfoFetcher;
                            try {
                                final String uri = pendingTrackItem.getUri();
                                // A screen recreated while its playlist still loads has none yet.
                                final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                                // For example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
                                // A null or empty folder uses the uri alone.
                                final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                assetInfoFetcher.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                            }
                            catch (IOException e) {
                                // If the asset cannot be opened, the task and pending item are
                                // cleared before the reset runnable is posted, so the state no
                                // longer claims a fetch is running.
                                e.printStackTrace();
                                this.trackInfoTask = null;
                                this.pendingTrackItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new Audio102424ResetRunnable(this, pendingTrackItem));
                                }
                            }
                        }
                        else {
                            final StreamInfoFetcher streamInfoFetcher = new StreamInfoFetcher(infoListener);
                            this.trackInfoTask = streamInfoFetcher;
                            streamInfoFetcher.execute(new String[] { pendingTrackItem.getUri() });
                        }
                    }
                }
                else if (this.handler != null) {
                    // Dialog 3 shown with nothing to fetch posts the error runnable instead.
                    this.handler.post(new Audio102424TrackInfoErrorRunnable(this));
                }
            }
        }
        else if (this.showingTrackInfo && this.trackInfoView != null) {
            // Each section below (artist, album, year, shoutcast, description) shows its heading,
            // divider and text only when its field is non-empty, and hides all three otherwise.
            // The title always shows, with a placeholder when empty.
            final TextView titleTextView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    titleTextView.setText(this.trackInfoTitle);
                }
                else {
                    titleTextView.setText(this.getString(R.string.track_has_no_title));
                }
            }
            final View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (artistTextView != null) {
                    artistTextView.setText(this.trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (artistTextView != null) {
                    artistTextView.setVisibility(View.GONE);
                }
            }
            final View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
            final View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(View.VISIBLE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.VISIBLE);
                }
                if (albumTextView != null) {
                    albumTextView.setText(this.trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(View.GONE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.GONE);
                }
                if (albumTextView != null) {
                    albumTextView.setVisibility(View.GONE);
                }
            }
            final View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
            final View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(View.VISIBLE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.VISIBLE);
                }
                if (yearTextView != null) {
                    yearTextView.setText(this.trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(View.GONE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.GONE);
                }
                if (yearTextView != null) {
                    yearTextView.setVisibility(View.GONE);
                }
            }
            final View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(View.VISIBLE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.VISIBLE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(this.trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(View.GONE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.GONE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            }
            final View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(this.trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll position is restored later on the scroll view's queue, after
                        // this text change, using the saved trackInfoScrollY.
                        scrollView.post(new Audio102424ScrollRestoreRunnable(this, scrollView));
                    }
                }
            }
            else {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.GONE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.GONE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload on restart. A saved EXPANDED status re-runs the
        // expansion, a SAVED status loads the file with the 24-hour maximum age, and any other
        // status does nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus savedStatus = Audio102424_PlaylistManager.getSavedStatus(this);
            if (savedStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (savedStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume, which applies it to the list view.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that the activity is being kept across a configuration change; onPause resets
        // the flag.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putString("LastBad7Html", this.lastFetchedHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is updated only while the track-info dialog is showing;
                // otherwise the last stored value is saved.
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY = scrollView.getScrollY());
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ThemeUtil.updateActionBarTheme(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // The service is bound with START and PLAYER_TYPE 0. serviceBinding is set before
        // bindService so that playTrack will not bind a second time while this call is
        // outstanding.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so every start registers exactly one of each.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio102424AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio102424SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102424.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio102424PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        // If the service has not connected yet, audioService is null here and the seek bar is left
        // disabled.
        this.updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it. Then
     * cancels the cache task, unbinds, unregisters the receivers and drops cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio102424_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // A bind still pending is undone too; onStart binds again.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so that later lookups find the views of the current layout, and
        // any refresh spinner on the menu item is removed.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
