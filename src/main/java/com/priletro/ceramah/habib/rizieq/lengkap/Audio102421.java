/*
 * Shows a playlist of audio tracks in a list and drives a separately bound AudioService that does
 * the actual playback. At creation the playlist is either built at once from resource arrays or
 * requested from a playlist manager service, which answers by broadcast so setup finishes later.
 * List taps, transport buttons and context-menu entries become action intents sent to the service.
 * Shuffle and repeat modes are stored in shared preferences and applied to both the local playlist
 * and the service's copy. onStart binds the service and registers three broadcast receivers, and
 * onStop undoes each of these. Track details come from background fetchers whose results are
 * posted back to the UI thread and shown in a managed dialog.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * The activity is its own click listener for the transport buttons and the shuffle and repeat
 * boxes wired in onCreate. The package-level static methods further down take an instance and
 * forward to private members or fields, so other code in the package that holds an activity can
 * reach that state.
 */
public class Audio102421 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sDebug = true;

    /**
     * Null whenever it is unregistered. onStart creates and registers it only while it is null,
     * and onStop unregisters it and nulls it again, so it is registered at most once per start.
     */
    private Audio102421PlaylistManagerReceiver playlistManagerReceiver;
    AudioService audioService;
    boolean audioCacheBound = false;
    /**
     * Together with serviceBindRequested this decides whether to bind. onStart binds only when
     * neither flag is set, playTrack binds only when not bound, and onStop unbinds when either
     * flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * startBlinking hides this indicator and stopBlinking shows it again, together with the
     * current-time view.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Audio102421BlinkRunnable(this));
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * Saved and restored through the instance state bundle. A stream whose URI equals this value
     * gets empty metadata in onPrepareDialog instead of a new fetch. The field is volatile, so a
     * write made on one thread is visible on others.
     */
    volatile String lastBad7Html;
    /**
     * Text for the track-info dialog. setTrackInfo fills these fields, onPrepareDialog reads them
     * for dialog 2, and onSaveInstanceState and onCreate carry them across recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * The track whose info is being fetched. It is set before dialog 3 prepares and cleared when
     * results are posted or the asset cannot be opened. A non-null value in the saved state marks
     * a request that was in progress.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running fetcher. It is kept so onDestroy can cancel it, and it is cleared when results
     * are posted.
     */
    LoadTask metadataTask;
    /**
     * Added to list positions to turn them into playlist indexes. It is private and nothing in
     * this class writes it, so it stays 0 and positions map directly to indexes.
     */
    private int listOffset;
    /**
     * -1 means unset. onCreate fills it from ThemeUtil.getThemeIndex once, and it is then passed
     * wherever ThemeUtil needs a theme id.
     */
    int themeIndex = -1;
    /**
     * These flags gate both the context-menu entries and the handling of those entries. All start
     * true and nothing in this class changes them.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true;
    /**
     * shareMenuEnabled decides whether the share action provider stays in the options menu.
     * needRefreshAction decides whether the refresh item stays, and it is kept in the saved state.
     */
    private boolean shareMenuEnabled = true, needRefreshAction;
    /**
     * When this is true and both the playlist and the service are present, bindPlaylistAdapter may
     * start track 0, and it clears the flag after that check.
     */
    boolean autostartPending;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * True when tracks come from the playlist manager service rather than straight from resources.
     * It makes onRestart reload or re-expand the playlist and onStop save it.
     */
    private boolean playlistIsExpandable;
    /**
     * Holds a progress request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it once that item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * The list's scroll state. onRestoreInstanceState captures it, onResume applies it once and
     * then nulls it.
     */
    private Parcelable listState;
    private Audio102421AudioServiceReceiver audioServiceReceiver;
    private Audio102421SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Null until the options menu is built with a refresh action. The progress spinner is shown as
     * this item's action view.
     */
    private MenuItem refreshMenuItem;
    Playlist playlist;
    /**
     * The two connections are created with the field initialisers. The playback connection is
     * reused for every bind and unbind, so the same object must be passed to unbindService.
     */
    private ServiceConnection audioServiceConnection = new Audio102421PlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio102421CacheConnection(this);
    private static ActionBarStyler styler = new ActionBarStyler();
    private Toast toast = null;
    /**
     * Created together with the activity. Fetch results and error notices are posted through it so
     * they run on the thread that owns the views.
     */
    private final Handler uiHandler = new Handler();
    /**
     * updateSeekBar posts this on the seek bar one second ahead, and only while the service
     * reports that it is playing.
     */
    Runnable positionUpdater = new Audio102421ProgressRunnable(this);
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * These views are looked up lazily and cached. trackTitleView is nulled in playTrack and
     * onStop, so the next updateSeekBar sets the title from the service's now-playing text again.
     */
    private TextView totalTimeView, trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton, pauseButton;
    String statusText;
    AudioCacheService audioCacheService;
    AudioCacheStore cacheStore;
    boolean showingTrackInfo;
    /**
     * Refreshed from the podcast preferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    boolean showTimeOnNextBlink;

    /**
     * Builds the share text for one track. With a title, the present parts of album, artist and
     * year follow in parentheses, e.g. "Title (Album, 2001)" when the artist is empty, then the
     * URI if the track asks for it. An empty text, or a null track, gives "" so that callers fall
     * back to the app title.
     */
    private String getListeningText(AudioItem track) {
        String listeningText = "";

        if (track != null) {
            listeningText = track.getTitle();
            // With no title, the URI stands in and no album, artist, year or URI suffix is added.
            // For example, a null title and URI "a.mp3" give "a.mp3".
            if (listeningText == null || listeningText.length() <= 0) {
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    listeningText = track.getUri();
                }
                else {
                    listeningText = "";
                }
            }
            else {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();

                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                // The nesting puts commas only between parts that are present. For example, album
                // "A", artist "B" and an empty year give "T (A, B)", while an empty album, artist
                // "B" and year "1999" give "T (B, 1999)".
                if (haveAlbum || haveArtist || haveYear) {
                    listeningText += " (";
                    if (haveAlbum) {
                        listeningText += album;
                        if (haveArtist) {
                            listeningText += ", " + artist;
                            if (haveYear) {
                                listeningText += ", " + year;
                            }
                        }
                        else if (haveYear) {
                            listeningText += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        listeningText += artist;
                        if (haveYear) {
                            listeningText += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                // The URI is appended after one space. In this branch the title is non-empty, so
                // the space is always added.
                if (track.hasShareableUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += track.getUri();
                }
            }
        }
        // The text is wrapped in the listening_to format string. An empty result stays "" so
        // callers can detect it.
        return listeningText.length() > 0 ? getString(R.string.listening_to, listeningText) : "";
    }


    /**
     * Hands the track at trackIndex to SetRingtoneService, which reports back by broadcast. Each
     * failed precondition shows its own toast: storage mounted, playlist present, valid index, not
     * a live stream, and telephony present for ringtones. ringtoneType must be one of the three
     * RingtoneManager types, since the label lookup on the error paths throws for anything else.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem track = null;

                // An index outside the playlist leaves track null. That leads to the "could not
                // get selected item" toast rather than a call to getItem.
                if (playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }
                if (track != null) {
                    // Streams are checked first. A stream on a device without telephony therefore
                    // gets the live-stream message, not the Wi-Fi one.
                    if (track.getTrackType().isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isTelephonyAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service receives the item, the playlist folder and the type as
                        // extras. Its outcome comes back as a RINGTONE_SET or ERROR broadcast,
                        // which setRingtoneReceiver handles while it is registered between onStart
                        // and onStop.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
     * the max-age extra. onCreate passes 0 when track info is being restored and the manager's
     * default age otherwise. The result arrives as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR
     * broadcast to playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistIntent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.action.LOAD", null,
                this, Audio102421_PlaylistManager.class);
        playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102421_playlist.json");
        playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistIntent);
    }

    /**
     * Does nothing for a null list view. The first call creates the adapter; later calls swap the
     * playlist into the existing adapter, so the list keeps a single adapter instance.
     */
    private void bindPlaylistAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102421));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // This per-activity preferences file is separate from the named file that holds the
            // modes. The keys are written by saveListPosition, and defaults of 0 and 0 put the
            // list at its top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // While autostart is pending, track 0 is played if the service reports playback
            // requested, or if it is playing a different playlist. The flag is cleared whether or
            // not playback started, so this fires at most once; for example, a service busy with
            // another playlist leads to playTrack(0).
            if (autostartPending && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isPlaybackRequested() || (audioService.isPlaybackActive() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                autostartPending = false;
            }
        }
    }


    /**
     * The parameter shadows the field of the same name. The fields are cleared first so a new
     * request can begin, then the passed track and metadata are posted to the UI handler.
     */
    private void loadTrackInfo(AudioItem gettingTrackInfo, StreamMetadata metadata) {
        this.metadataTask = null;
        this.gettingTrackInfo = null;

        if (uiHandler != null) {
            uiHandler.post(new Audio102421PlayTrackRunnable(this, gettingTrackInfo, metadata));
        }
    }

    /**
     * The default branch uses the same image as SEQUENTIAL, so any mode other than SHUFFLE shows
     * shuffle off.
     */
    private void updateShuffleIndicator(PlayMode shuffle_mode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffle_mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's copy, shuffling each one when
     * shuffle is turned on. The service copy is shuffled only when there is no local playlist or
     * hasSameOrder reports a different order. The mode is then stored by enum name under
     * PLAYLIST_MODE, which getPlaylistMode reads back.
     */
    private void setPlaylistMode(PlayMode mode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlayMode(mode);
            if (mode == PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayMode(mode);
            if (mode == PlayMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so a getPlaylistMode call made right after this already
        // sees the new value.
        SharedPreferences settings = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null and get no toast; the shuffle box passes a message.
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * The default branch shows repeat off, matching the OFF case.
     */
    private void updateRepeatIndicator(RepeatMode repeat_mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeat_mode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Updates the service first, then the local playlist, then stores the enum name under
     * REPEAT_MODE. The repeat box in onClick cycles through OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF using this method.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playing is true and the service holds this playlist. Otherwise
        // play is shown, so exactly one of the two is visible when both views are found.
        boolean pauseVisible = (playing && this.isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (pauseVisible) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pauseVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean differsFromLastBadHtml(String contentUri) {
        // A null URI gives false. A stream with a null URI therefore gets empty metadata instead
        // of a fetch.
        return (contentUri != null && !contentUri.equals(lastBad7Html));
    }

    /**
     * Sets the current index locally, hands the playlist to the service, and starts the play
     * action with a TRACK_INDEX extra. If the service is not yet bound, the same intent is used to
     * bind it; if it is bound, the seek bar is refreshed at once.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The track is read through the adapter, so the adapter must already be bound, and its
        // positions must match playlist indexes.
        AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Nulling the cached title view makes updateSeekBar set the title from the service's
            // now-playing text again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast is reused, so quick repeated taps replace the text instead of
            // queueing several toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String typeLabel = "";

        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            typeLabel = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeLabel = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeLabel = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeLabel;
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds a playlist shell carrying the key, the current modes and the class name, but no
     * tracks. It places the shell in the manager's static slot and starts the EXPAND action with
     * the four resource array ids. The manager is asked to save to the JSON file afterwards, and
     * the spinner is shown while this runs.
     */
    final void expandPlaylist() {

        // Start playlist manager service as an Intent
        Intent playlistIntent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio102421_PlaylistManager.class);
        // Build the playlist
        Playlist newPlaylist = new PlaylistBuilder(this).withKey("Audio102421/playlist_549296_574534_102421").withLoadPolicy(
                LoadPolicy.AUTOMATIC).withPlayMode(getPlaylistMode()).withRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
        // The shell goes into the static slot before the intent is sent; keep that order if the
        // manager reads the slot while handling EXPAND.
        if (newPlaylist != null) {
            Audio102421_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // Send the necessary resources to be used to the PlaylistManager service
            playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio102421_track_files);
            playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio102421_track_titles);
            playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio102421_track_descriptions);
            playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio102421_track_types);

            // Tell it to save the playlist to given fileName after expanding
            playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102421_playlist.json");
            playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showProgressIndicator();
        }
        else {
            // If the build fails, the list is bound to whatever playlist is already current, which
            // may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // Stored so onSaveInstanceState can save it and onCreate can restore the title.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The stored name wins, with OFF's name as the default when the key is absent. valueOf throws
     * IllegalArgumentException for a name that is not a RepeatMode constant. The playlist and
     * service are consulted only when no preferences object is available.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default, and with
     * the same valueOf behaviour for unknown names.
     */
    final PlayMode getPlaylistMode() {
        PlayMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            mode = PlayMode.valueOf(settings.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlayMode();
            }
            else {
                mode = PlayMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its pixel offset. For example, row 12 scrolled up by 30
     * pixels is saved as index 12 and top -30, which bindPlaylistAdapter passes to
     * setSelectionFromTop. The playback state name and current index are saved too when a playlist
     * exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int top = (firstRow == null) ? 0 : firstRow.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service's playlist matches this one, whether or not it is playing. Callers
     * combine this with isPlaying where that matters.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playing = false;
        if (this.audioService != null && playlist != null) {
            if (playlist.matches(audioService.getPlaylist())) {
                playing = true;
            }
        }
        return playing;
    }

    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available; only PHONE_TYPE_NONE means no telephony.
        return telephonyManager == null ? true : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, skipped when it equals the "no track" string, and
     * appends the current item's URI when that URI is shareable. Without a service track it uses
     * the local playlist's current item through getListeningText. If everything is empty, the
     * theme label is wrapped in listening_to.
     */
    private Intent createShareIntent() {
        String listeningText = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                listeningText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.hasShareableUri()) {
                if (listeningText.length() > 0) {
                    listeningText += " ";
                }
                listeningText += track.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningText = getListeningText(playlist.getCurrentItem());
        }
        if (listeningText.length() == 0) {
            listeningText = getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, themeIndex));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
        return shareIntent;
    }

    /**
     * Shows the spinner as the refresh item's action view. If the menu is not built yet, it sets a
     * flag so onCreateOptionsMenu shows the spinner later.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the flag here stops a pending request from being replayed when the menu is next
        // built.
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar on every call. It is enabled only while the service holds this
     * playlist. Position and duration come from the service in the same units and are formatted by
     * TimeFormatter; -1 from either shows "0:00".
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPos = audioService.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The updater is scheduled only while the service is playing, so a paused
                        // track stops refreshing.
                        seekBar.postDelayed(positionUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the old one on every call, so only one listener is ever
                // attached.
                seekBar.setOnSeekBarChangeListener(new Audio102421SeekBarListener(this));
                this.updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts the current playlist into the manager's static slot and asks the manager to save it to
     * the JSON file.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.action.SAVE", null, this, Audio102421_PlaylistManager.class);
        playlistIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102421_playlist.json");
        Audio102421_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    static void bindListAdapter(Audio102421 audio, ListView listView) {
        audio.bindPlaylistAdapter(listView);
    }

    /**
     * Fills the dialog fields for one track. Metadata counts as present only when it is non-null
     * and not the very StreamMetadata.empty() instance. In that case the stream title follows the
     * track title after two line separators, and a five-line block lists status, current listeners
     * out of capacity, peak, max and bitrate.
     */
    static void setTrackInfo(Audio102421 audio, AudioItem track, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // This needs getStreamTitle to return non-null.
            if (metadata.getStreamTitle().length() > 0) {
                audio.trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
            }
            else {
                audio.trackInfoTitle = track.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getOnlineStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getListenerCapacity())).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        }
        else {
            // Without metadata the Shoutcast text is empty, so onPrepareDialog hides that section.
            audio.trackInfoTitle = track.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so their dialog rows stay hidden for
        // tracks filled this way.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = track.getDescription();
    }

    /**
     * Fixed switches: seek-bar and now-playing refresh return true, while position fallback and
     * cache refresh return false.
     */
    static boolean isSeekBarRefreshEnabled() {
        return true;
    }

    static boolean isCached(Audio102421 audio, String uri) {
        // True only when the cache service is bound, the URI is non-empty, and a file exists at
        // the service's path for it. The short-circuit order keeps getFilePath from being called
        // on a null service.
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Audio102421 audio, AudioItem track, StreamMetadata metadata) {
        audio.loadTrackInfo(track, metadata);
    }

    // Points the service's playlist at the given one, keeping the position of the current track
    static void syncServicePlaylist(Audio102421 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.clearCache();
                // When the service already holds this activity's playlist (isIdentical), the index
                // is left alone. Otherwise the service's playlist must match the new one, or the
                // method returns early and the service keeps its playlist.
                if (!servicePlaylist.isIdentical(audio.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the item being played.
                    // Otherwise the item is looked up in the new playlist, first directly and then
                    // by URI; for example, stale index 3 with the playing item at 5 in newPlaylist
                    // gives 5.
                    int playlistIndex = servicePlaylist.getCurrentIndex();
                    if (playlistIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(playlistIndex), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            playlistIndex = newPlaylist.indexOf(currentItem);
                            if (playlistIndex == -1) {
                                playlistIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            playlistIndex = -1;
                        }
                    }
                    // A lookup result of -1 leaves newPlaylist's own index unchanged.
                    if (newPlaylist.isValidIndex(playlistIndex)) {
                        newPlaylist.setCurrentIndex(playlistIndex);
                    }
                }
                // Copies the service's playback state so the list reflects it. The service
                // switches to newPlaylist even when it had no playlist before.
                newPlaylist.setPlaybackState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.syncPlaylist();
        }
    }

    static void refreshPlayPauseButtons(Audio102421 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean isPositionFallbackEnabled() {
        return false;
    }

    static boolean checkDiffersFromLastBadHtml(Audio102421 audio, String contentUri) {
        return audio.differsFromLastBadHtml(contentUri);
    }

    static boolean isNowPlayingRefreshEnabled() {
        return true;
    }

    /**
     * These clear helpers return the value they store, so a caller can clear a field and assign
     * the result in one expression.
     */
    static int resetTrackInfoScrollY(Audio102421 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheRefreshEnabled() {
        return false;
    }

    static AudioItem clearGettingTrackInfo(Audio102421 audio) {
        audio.gettingTrackInfo = null;
        return null;
    }

    static LoadTask clearMetadataTask(Audio102421 audio) {
        audio.metadataTask = null;
        return null;
    }

    static void stopBlinking(Audio102421 audio) {
        // Does nothing until the current-time view has been found.
        if (audio.progressIndicator != null && audio.currentTimeView != null) {
            audio.progressIndicator.show();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if it is not cached, then sets progress and the time text back to
     * zero.
     */
    static void resetSeekBar(Audio102421 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    static void startBlinking(Audio102421 audio) {
        if (audio.progressIndicator != null) {
            audio.progressIndicator.hide();
        }
    }

    /**
     * Both indicators are redrawn from the stored modes, not from the playlist objects.
     */
    static void updateModeIndicators(Audio102421 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio102421 audio) {
        audio.playTrack(0);
    }

    static boolean clearAutostart(Audio102421 audio) {
        audio.autostartPending = false;
        return false;
    }

    static AudioCacheStore clearCacheStore(Audio102421 audio) {
        audio.cacheStore = null;
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs first, then the default back handling.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play works only with a bound service. It hands the playlist over and plays the
            // playlist's current index, or index 0 without a playlist, with PLAYER_TYPE 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    playIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist, the service moves to the previous track.
                // Otherwise only the local cursor moves and the list redraws, which leaves
                // playback unaffected.
                if (isPlayingThisPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(previousIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Mirrors previous: the service advances when it holds this playlist; otherwise
                // only the local cursor moves, as a MANUAL advance.
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL turns shuffle on; any other stored mode turns it off.
                PlayMode mode = getPlaylistMode();
                if (mode == PlayMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new state
                // each time.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The item id holds the list position set in onCreateContextMenu, and the group id picks the
     * action. The position plus listOffset gives the playlist index. Any matched group returns
     * true even when its enable flag blocked the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;

        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            int groupId = item.getGroupId();
            trackIndex = listOffset + trackIndex;
            processed = true;

            switch (groupId) {
            // The enable flags are checked again here, not only when the menu is built.
            case 1: // ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // notification sound
                if (notificationEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // alarm sound
                if (alarmEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // share
                // Builds a plain-text ACTION_SEND for this track, falling back to the theme label
                // when the track yields no text. Nothing starts when the playlist or track is
                // missing.
                if (shareEnabled) {
                    String listeningText = "";
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            listeningText = getListeningText(track);
                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, themeIndex));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // track info
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);

                    if (track != null) {
                        track.getTrackType().isStream();
                        // Storing the track before showDialog lets onPrepareDialog for dialog 3
                        // pick it up and start the fetch.
                        gettingTrackInfo = track;
                        showDialog(3);
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14: {
                playTrack(trackIndex);
                break;
            }
            case 15: {
                playTrack(trackIndex);
                break;
            }
            case 19: { // delete from cache
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        // The bound cache service is called directly. Without a binding, a DELETE
                        // intent starts the service with the track URI instead.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(track.getUri());
                        }
                        else {
                            Intent deleteIntent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", track.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            case 11: { // cache and play
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    // Only remote, non-stream tracks are cached. The direct call's third argument
                    // and the intent's AUTOPLAY extra are both true here and both false in group
                    // 12.
                    if (track != null && track.isRemote() && !track.getTrackType().isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 12: { // cache only
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null && track.isRemote() && !track.getTrackType().isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", track.getUri());
                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: {
                // This needs a bound cache service; there is no intent fallback here.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        audioCacheService.removeTrack(track.getUri());
                    }
                }
                break;
            }
            case 16: { // pause
                // Pause acts only when the chosen row is the current track of the playlist the
                // service holds.
                if (audioService != null && playlist != null) {
                    boolean isSelectedItem = false;
                    if (playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            isSelectedItem = true;
                        }
                    }
                    if (isSelectedItem) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        Intent pausedIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pausedIntent);
                    }
                }
                break;
            }
            case 17: { // stop
                // Stop uses the same check as pause: the row must be the current track of the
                // service's playlist.
                if (audioService != null && playlist != null) {
                    boolean isSelectedItem = false;
                    if (playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            isSelectedItem = true;
                        }
                    }
                    if (isSelectedItem) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            }
            case 18: { // cancel cache requests
                // Resets the track's position to 0. The service seeks only when this row is its
                // current track, and the cache service stores position 0 for the URI in either
                // branch. The list redraws only when something was updated.
                if (audioService != null && playlist != null) {
                    boolean updated = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getTrackUri(trackIndex), 0);
                        }
                        updated = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setPlaybackPosition(playlist.getTrackUri(trackIndex), 0);
                        updated = true;
                    }
                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Unknown groups and item id -1 go to the superclass.
            default:
                processed = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the controls layout from the stub. setInflatedId(View.NO_ID) lets the inflated
        // view keep its own id, and a colour that fails to parse leaves the default title colour.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Each control is looked up once, and this activity becomes its click listener.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // The theme index is read once; later calls reuse it.
        if (themeIndex == -1) {
            themeIndex = ThemeUtil.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtil.applyActionBarStyle(actionBar, false, styler.getStyle(this, "list"));
            ThemeUtil.applyTheme(this, actionBar, themeIndex);
        }

        // Set listeners
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB: alpha 0x7F gives about half opacity over dark grey.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Get any saved instance data
        boolean savedTrackInfoRequested = false;
        // Restores the dialog fields and flags. A saved fetch track or an open info dialog both
        // count as track info requested, which changes the max age passed to loadPlaylist below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String logging = "got mLastBad7Html: " + lastBad7Html;
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                savedTrackInfoRequested = true;
            }
            else if (showingTrackInfo) {
                savedTrackInfoRequested = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        autostartPending = false;

        // While the manager is already loading, no new load starts. On a fresh start expandability
        // is recomputed, and the spinner is shown if an expansion is running.
        boolean isLoading = Audio102421_PlaylistManager.isLoading(this);
        if (!isLoading) {
            // Now need to attempt to load the playlist... when done loading, the playlist manager service
            // will notify onto a local broadcast receiver, whereby we will proceed with initializing
            // everything after that
            playlistIsExpandable = Playlist.canExpand(this, R.array.Audio102421_track_types, R.array.Audio102421_track_files);
            // An expandable playlist loads through the manager and binds later, on its broadcast.
            // Otherwise the playlist is built at once from the four resource arrays and bound
            // immediately.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !savedTrackInfoRequested ? Audio102421_PlaylistManager.DEFAULT_MAX_PLAYLIST_AGE_MILLISECS : 0L);
            }
            else {
                playlist = new PlaylistBuilder(this).withKey("Audio102421/playlist_549296_574534_102421").withResources(
                        this, R.array.Audio102421_track_files, R.array.Audio102421_track_titles,
                        R.array.Audio102421_track_descriptions, R.array.Audio102421_track_types).withLoadPolicy(
                        LoadPolicy.AUTOMATIC).withPlayMode(getPlaylistMode()).withRepeatMode(getRepeatMode()).withClassName(getClass().getName()).build();
                bindPlaylistAdapter(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.canExpand(this, R.array.Audio102421_track_types, R.array.Audio102421_track_files);
            }
            if (Audio102421_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Makes the volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityHelper.setup(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids are list positions, and group ids select the action handled in
     * onContextItemSelected. The track-info entry needs a non-null item, and the ringtone entry
     * also needs telephony. Nothing is added for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }

            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isTelephonyAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id by showDialog and then reused, while onPrepareDialog
     * refreshes their content on each show. The inflated info view is kept for onPrepareDialog and
     * onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0: // about
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case 2: // track info
            // load the layout
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio102421TrackInfoOkListener(this))
                .setOnCancelListener(new Audio102421TrackInfoCancelListener(this))
                .create();
            break;
        case 3: // getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio102421MetadataCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built at menu creation, with its history kept in its own
     * file. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier is shown once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareMenuProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareMenuProvider != null) {
                    shareMenuProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareMenuProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        // cancel(true) may interrupt the running fetch. The task and track fields are cleared so
        // nothing refers to them afterwards.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            this.metadataTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;

        // Clears the album art image and background before dropping the view.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View clickedView, int position, long id) {
        // Negative indexes are ignored; the superclass still receives the click.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, clickedView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Items that set handled to false, such as the shuffle choices, are also offered to
        // ThemeUtil.handleMenuItem and then the superclass.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding, so the rebuilt list can return to it.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlayMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlayMode.SEQUENTIAL, null);
            break;

        // Repeat choices apply only when a playlist exists; otherwise handled stays false.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // This entry always shows the "no current track" toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        // The short-circuit order means ThemeUtil sees an item only when it was not handled here.
        return handled || ThemeUtil.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Runs each time the screen leaves the foreground, so bindPlaylistAdapter restores the
        // latest scroll.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For dialog 2, each optional section (artist, album, year, Shoutcast, description) shows
        // its heading, divider and text only when its text is non-empty; an empty or null text
        // hides all three. The title row falls back to the "no title" string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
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

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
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

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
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

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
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

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run now, so the scroll restore runs after the
                            // current pass over the views.
                            scrollView.post(new Audio102421TrackInfoScrollRunnable(this, scrollView));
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
        else if (id == 3) {
            // For dialog 3 a fetcher is chosen by track kind. Streams use TrackInfoFetcher unless
            // their URI equals lastBad7Html, assets use AssetInfoFetcher on an opened descriptor,
            // and other tracks use StreamInfoFetcher. Each fetcher is stored so onDestroy can
            // cancel it.
            AudioItem track = gettingTrackInfo;
            if (track != null) {
                if (track.getTrackType().isStream()) {
                    if (differsFromLastBadHtml(track.getUri())) {
                        gettingTrackInfo = track;

                        Audio102421TrackInfoCallback callback = new Audio102421TrackInfoCallback(this, track);
                        TrackInfoFetcher fetcher = new TrackInfoFetcher(callback);
                        this.metadataTask = fetcher; // Keep a reference to this task
                        fetcher.execute(new String[]{track.getUri()});
                    }
                    else {
                        loadTrackInfo(track, StreamMetadata.empty());
                    }
                }
                else {
                    gettingTrackInfo = track;

                    Audio102421MetadataCallback callback = new Audio102421MetadataCallback(this, track);

                    // Local file? Try loading metadata from asset
                    if (track.isAsset()) {
                        AssetInfoFetcher fetcher = new AssetInfoFetcher(callback);
                        this.metadataTask = fetcher;

                        try {
                            String fileName = track.getUri();
                            // The asset path is folder + "/" + uri, e.g. "audio/track1.mp3". With
                            // no folder, or no playlist yet on a recreated screen, the URI is used
                            // alone.
                            String fullAssetPath = playlist != null ? playlist.getFolder() : null;
                            if (fullAssetPath != null && !"".equals(fullAssetPath)) {
                                fullAssetPath += "/" + fileName;
                            }
                            else {
                                fullAssetPath = fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fullAssetPath);
                            fetcher.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            gettingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio102421TrackInfoErrorRunnable(this, track));
                            }
                        }
                    }
                    else {
                        StreamInfoFetcher fetcher = new StreamInfoFetcher(callback);
                        this.metadataTask = fetcher;
                        fetcher.execute(new String[]{track.getUri()});
                    }
                }
            }
            else {
                // With no track to fetch, a missing-track notice is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new Audio102421TrackInfoMissingRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches each stored mode, so the menu reflects
        // preferences, not the playlist objects.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem itemToCheck;
                PlayMode shuffleMode = this.getPlaylistMode();
                if (shuffleMode == PlayMode.SEQUENTIAL) {
                    itemToCheck = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
                }
                else {
                    itemToCheck = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
                }
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                MenuItem itemToCheck;
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    itemToCheck = repeatSubMenu.findItem(R.id.repeat_mode_off);
                    break;
                case ONE_TRACK:
                    itemToCheck = repeatSubMenu.findItem(R.id.repeat_mode_single);
                    break;
                case ALL_TRACKS:
                    itemToCheck = repeatSubMenu.findItem(R.id.repeat_mode_all);
                    break;
                default:
                    itemToCheck = repeatSubMenu.findItem(R.id.repeat_mode_off);
                    break;
                }
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-backed playlists are refreshed. An EXPANDED status runs the expansion
        // again, and a SAVED status reloads the saved copy with the default max age.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio102421_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(Audio102421_PlaylistManager.DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume, which runs after this and applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field, so onResume can reuse it if no restore
        // follows.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBad7Html);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog shows and its view exists.
        // Otherwise the key is absent and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ThemeUtil.updateActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with the START action only when no bind is active or pending, so repeated starts
        // do not stack binds.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent playIntent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.audio.action.START",
                    null, this, AudioService.class);
            playIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
            bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Service playback broadcasts: state, now-playing text, position, track changes and
            // errors.
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio102421AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio102421SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102421.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio102421PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs after binding is requested; if the service is not connected yet, the seek bar is
        // simply disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the playlist unless the manager is already saving, so saves do not overlap.
        if (playlistIsExpandable && !Audio102421_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        // A running cache task is cancelled and dropped.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // A bind still pending is undone too; onStart binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped, so the next updateSeekBar looks them up again and resets the
        // title.
        trackTitleView = null;
        seekBar = null;

        hideProgressIndicator();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
