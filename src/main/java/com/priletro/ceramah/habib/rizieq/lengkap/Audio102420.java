/*
 * Runs an Android list screen that shows a playlist of audio tracks and drives playback through a
 * bound AudioService, mostly by sending it start-service intents that carry an action and a track
 * index. The playlist comes from one of two places. When it can be expanded it is loaded, expanded
 * and saved by Audio102420_PlaylistManager, and the playlist itself is passed through a static
 * setter. Otherwise it is built directly from resource arrays. Service, ringtone and playlist
 * events come back as broadcasts, which receivers registered in onStart and removed in onStop pick
 * up. Shuffle and repeat modes persist in shared preferences. Context-menu actions, the share
 * intent and the track-info dialog all resolve a list row to a playlist item.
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

/**
 * The activity is also the click listener for the play, pause, previous and next buttons and the
 * two indicator boxes, all wired in onCreate and dispatched by view id in onClick.
 */
public class Audio102420 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Both onCreate's direct build and expandPlaylist's build use this key, so the two paths produce
   * playlists under the same key.
   */
  private static final String CACHED_PLAYLIST_PATH = "Audio102420/playlist_549296_574534_102420";
  /**
   * This file name is passed to the playlist manager on load, save and expand.
   */
  private static final String AUDIOGRAPH_PLAYLIST_FILENAME = "Audio102420_playlist.json";
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It fits in an int before widening to long. It is
   * the max age for normal loads; a restored dialog or fetch loads with 0 instead.
   */
  private static final long MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;

  /**
   * This preferences file holds PLAYLIST_MODE and REPEAT_MODE. The list scroll position is stored
   * separately, through getPreferences.
   */
  private static final String ACTIVITY_PREFERENCES = "com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity";

  /**
   * The start action and player-type extra are sent when onStart binds. AUDIO_EXTRA_TRACK_INDEX
   * carries the row to play in playTrackAt and onClick.
   */
  private static final String AUDIO_ACTION_START = "com.priletro.ceramah.habib.rizieq.lengkap.audio.action.START";
  private static final String AUDIO_EXTRA_TRACK_INDEX = "com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX";
  private static final String AUDIO_EXTRA_PLAYER_TYPE = "com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE";
  private static final int PLAYER_TYPE_STREAM = 0;

  /**
   * The cache service is reached through these intents only when it is not bound. Context-menu
   * groups 11, 12 and 19 use them.
   */
  private static final String AUDIOCACHE_ACTION_DOWNLOAD = "com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD";
  private static final String AUDIOCACHE_ACTION_DELETE = "com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DELETE";
  private static final String EXTRA_FROM_URI = "com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI";
  private static final String EXTRA_AUTOPLAY = "com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY";

  /**
   * These are the playback service events the service receiver listens for, all under
   * CATEGORY_DEFAULT.
   */
  private static final String AUDIO_STATE_CHANGED = "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED";
  private static final String AUDIO_NOW_PLAYING_TEXT_CHANGED = "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED";
  private static final String AUDIO_POSITION_CHANGED = "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED";
  private static final String AUDIO_TRACK_CHANGED = "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED";
  private static final String AUDIO_ERROR = "com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR";

  /**
   * These are the result broadcasts of the ringtone service started by setAsRingtone.
   */
  private static final String SET_RINGTONE_RINGTONE_SET = "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET";
  private static final String SET_RINGTONE_ERROR = "com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR";

  /**
   * The playlist manager reports load, save, expand and error outcomes through these actions.
   */
  private static final String PL_PLAYLIST_LOADED = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String PL_PLAYLIST_NOT_LOADED = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String PL_PLAYLIST_SAVED = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String PL_PLAYLIST_EXPANDED = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String PL_ERROR = "com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.broadcast.ERROR";

  /**
   * LIST_STATE is restored in onRestoreInstanceState. onCreate reads back the remaining keys from
   * the saved bundle.
   */
  private static final String LIST_STATE = "listState";
  private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String BUNDLE_LAST_BAD_7_HTML = "LastBad7Html";
  private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String BUNDLE_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
  private static final String BUNDLE_STATUS_TEXT = "StatusText";
  private static final String BUNDLE_PROGRESS_ACTIVE = "StartProgressWhenActionReady";
  private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String BUNDLE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * These are managed dialog ids. Preparing DIALOG_TRACKINFO_PROGRESS_ID is what starts the
   * track-info fetch.
   */
  private static final int DIALOG_ABOUT_ID = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TRACKINFO_PROGRESS_ID = 3;

  /**
   * These are context-menu group ids. onContextItemSelected branches on the group, while the item
   * id carries the list position.
   */
  private static final int CONTEXT_MENU_SET_RINGTONE = 1;
  private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
  private static final int CONTEXT_MENU_SET_ALARM = 3;
  private static final int CONTEXT_MENU_SHARE = 4;
  private static final int CONTEXT_MENU_GET_TRACK_INFO = 6;

  private static boolean defaultEnabled = true;

  // General
  int themeIndex = -1;
  /**
   * This is re-read from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  boolean bound = false;
  /**
   * Set when bindService is called, so onStart and playTrackAt do not bind a second time while a
   * connection is pending.
   */
  private boolean bindRequested = false;
  /**
   * These flags gate the context-menu entries and the share action. All start true and are not
   * reassigned in this class.
   */
  private boolean canSetRingtone = true;
  private boolean canSetNotification = true;
  private boolean canSetAlarm = true;
  private boolean canShare = true;
  private boolean showShareAction = true;
  boolean showTimeOnBlink = false;
  /**
   * The Handler is created with the activity, so the info, reset and error runnables posted to it
   * run on that thread's looper.
   */
  private final Handler handler = new Handler();
  /**
   * Recorded in onCreate from the default display.
   */
  private int displayRotation = -1;
  private ServiceConnection playbackConnection = new PlaybackConnection(this);
  private ServiceConnection cacheConnection = new Audio102420CacheConnection(this);
  private static ActionBarStyler actionBarStyler = new ActionBarStyler();
  /**
   * startBlinking hides this indicator; stopBlinking shows it again together with the current-time
   * view.
   */
  ProgressIndicator progressIndicator = new ProgressIndicator(new Audio102420BlinkRunnable(this));
  /**
   * refreshSeekBar posts this runnable 1000 ms ahead while the service reports it is playing.
   */
  Runnable seekRunnable = new Audio102420ProgressRunnable(this);
  /**
   * One Toast is reused by showToast, so a new message replaces the text of one still showing.
   */
  private Toast toast = null;
  /**
   * Mirrors the last title passed to setTrackTitle, and is saved and restored so the title
   * survives recreation.
   */
  String statusText;
  private Audio102420AudioServiceReceiver serviceReceiver;
  private Audio102420SetRingtoneReceiver ringtoneReceiver;
  private Audio102420PlaylistManagerReceiver playlistReceiver;

  // Services
  AudioService audioService;
  AudioCacheService cacheService;
  /**
   * If running, it is cancelled in onStop.
   */
  private Audio102420CacheSyncTask cacheTask;
  boolean cacheServiceBound;

  // Track list
  private int listOffset;
  /**
   * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
   */
  private boolean configRetained;
  /**
   * True when the playlist goes through the playlist manager. It enables the refresh action,
   * saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * Holds the list's saved state between onRestoreInstanceState and onResume, then is cleared.
   */
  private Parcelable listState;

  // Playback
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView trackTitleView;
  private TextView totalTimeView;
  TextView currentTimeView;
  SeekBar seekBar;
  /**
   * This is the activity's playlist. The service holds its own, and the two are compared with
   * matches to decide whether playback belongs to this screen.
   */
  Playlist playlist;
  AudioCacheStore cacheStore;
  /**
   * When set, the next refreshPlaylistView that finds both playlist and service may start track 0.
   * onCreate resets it to false.
   */
  boolean autostartPending;
  private ImageView backgroundView;

  // Track Info dialog
  private View trackInfoView;
  boolean showingTrackInfo;
  /**
   * Records a progress request made before the options menu exists. onCreateOptionsMenu applies
   * it.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item.
   */
  private boolean needRefreshAction;
  private MenuItem refreshMenuItem;
  /**
   * This is the running info fetch. onDestroy cancels it; showTrackInfo and the IOException path
   * clear it.
   */
  LoadTask infoTask;
  /**
   * This is the item whose info is being fetched. It is saved in the bundle, so a recreated
   * activity prepares the progress dialog for it again.
   */
  AudioItem pendingItem;
  /**
   * isNewTrack compares a stream uri against this value; an equal uri skips the network fetch. It
   * is volatile so a write from another thread is seen here.
   */
  volatile String lastBadHtml;
  /**
   * These strings hold the text of the track-info dialog. setTrackInfo fills them, onPrepareDialog
   * shows them, and they round-trip through the saved bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;

  /**
   * Delegates to TimeFormatter with a millisecond count.
   */
  static String formatTime(int millis) {
    return TimeFormatter.format(millis);
  }

  /**
   * Builds the text shown and shared for a playlist item. Title "T", artist "A" and year "Y" with
   * no album give "T (A, Y)". When the item asks for its uri, " " and the uri are appended. With
   * no title the uri alone is used, and a null item gives an empty title. A non-empty title is
   * passed through the listening_to string; an empty one stays "", so callers fall back to the app
   * title.
   */
  private String buildTrackTitle(AudioItem item) {
    String title;

    if (item != null) {
      title = item.getTitle();

      if (title != null && title.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;

        // Append the available details in parentheses, separated by commas
        if (hasArtist || hasAlbum || hasYear) {
          String text = title + " (";

          if (hasArtist) {
            text = text + artist;

            if (hasAlbum) {
              text = text + ", " + album;
            }

            if (hasYear) {
              text = text + ", " + year;
            }
          } else if (hasAlbum) {
            text = text + album;

            if (hasYear) {
              text = text + ", " + year;
            }
          } else if (hasYear) {
            text = text + year;
          }

          title = text + ")";
        }

        if (item.hasShareableUri()) {
          if (title.length() > 0) {
            title = title + " ";
          }

          title = title + item.getUri();
        }
      } else {
        String uri = item.getUri();

        if (uri != null && uri.length() > 0) {
          title = item.getUri();
        } else {
          title = "";
        }
      }
    } else {
      title = "";
    }

    return title.length() > 0 ? getString(R.string.listening_to, title) : "";
  }

  /**
   * The checks run in order: external storage is mounted, a playlist exists, the index is valid,
   * the item is not a stream, and only TYPE_RINGTONE requires a phone. The first check that fails
   * shows a long toast and stops. On success SetRingtoneService receives the item, the playlist
   * folder and the type, and reports back through the SET_RINGTONE broadcasts.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem item;

        // An out-of-range index yields a null item, which is reported as
        // could_not_get_selected_item instead of throwing.
        if (playlist.isValidIndex(trackIndex)) {
          item = playlist.getItem(trackIndex);
        } else {
          item = null;
        }

        if (item != null) {
          if (item.getTrackType().isStream()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG
            ).show();
          } else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(
                this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG
            ).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(
              this,
              R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG
          ).show();
        }
      } else {
        Toast.makeText(
            this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG
        ).show();
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
          Toast.LENGTH_LONG
      ).show();
    }
  }

  /**
   * Sends a LOAD action to the playlist manager with the saved file name and the given age limit.
   * The loaded playlist is not returned here.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.LOAD",
        null, this, Audio102420_PlaylistManager.class);
    intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME",
        AUDIOGRAPH_PLAYLIST_FILENAME);
    intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * The first call creates the adapter; later calls swap the playlist into the existing one, so
   * the list keeps its adapter. Then the saved scroll position is reapplied, and a pending
   * autostart may begin track 0.
   */
  private void refreshPlaylistView(ListView list) {
    if (list != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102420));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // listIndex and listTop come from saveListPosition. Both default to 0, which puts the first
      // row at the top.
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);

      if (preferences != null) {
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      if (autostartPending && playlist != null && audioService != null) {
        boolean samePlaylist = playlist.matches(audioService.getPlaylist());

        // && binds tighter than ||. Playback starts at track 0 when the service has a play request
        // waiting, or when it is active and holding a different playlist.
        if (audioService.isPlaybackRequested() || audioService.isPlaybackActive() && !samePlaylist) {
          playTrackAt(0);
        }

        // Cleared as soon as playlist and service are both present, whether or not playback
        // started, so a pending autostart fires at most once.
        autostartPending = false;
      }
    }
  }

  /**
   * A static bridge to the private refreshPlaylistView, taking the activity as an argument.
   */
  static void showPlaylist(Audio102420 activity, ListView list) {
    activity.refreshPlaylistView(list);
  }

  /**
   * The metadata is compared by identity with StreamMetadata.empty(), so only that exact object
   * counts as "no metadata". A non-empty song title is placed after a blank line below the item
   * title. A status of 0 reads as offline and anything else as online.
   */
  static void setTrackInfo(Audio102420 activity, AudioItem item, StreamMetadata metadata) {
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String separator = System.getProperty("line.separator");

      if (metadata.getStreamTitle().length() > 0) {
        activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getStreamTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }

      // Builds five lines joined by the platform line separator: online or offline status, current
      // listeners over capacity, peak, max and bitrate.
      activity.trackInfoShoutcast = new StringBuilder()
          .append(metadata.getOnlineStatus() != 0
              ? activity.getString(R.string.metadata_status_online)
              : activity.getString(R.string.metadata_status_offline))
          .append(separator)
          .append(activity.getString(R.string.metadata_current_listeners,
              metadata.getCurrentListeners(), metadata.getListenerCapacity()))
          .append(separator)
          .append(activity.getString(R.string.metadata_peak_listeners,
              metadata.getPeakListeners()))
          .append(separator)
          .append(activity.getString(R.string.metadata_max_listeners,
              metadata.getMaxListeners()))
          .append(separator)
          .append(activity.getString(R.string.metadata_bitrate,
              metadata.getBitrate()))
          .toString();
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }

    // Artist, album and year are always blanked on this path, so onPrepareDialog hides those
    // sections for any item shown through here.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
  }

  /**
   * Clearing infoTask and pendingItem first marks the fetch as finished. The dialog update is
   * posted rather than run inline, so it happens on a later handler message.
   */
  private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    infoTask = null;
    pendingItem = null;

    if (handler != null) {
      handler.post(new InfoPostRunnable(this, item, metadata));
    }
  }

  /**
   * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
   */
  private void updateShuffleIndicator(PlayMode playlistMode) {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);

    if (indicator != null) {
      switch (playlistMode) {
        case SEQUENTIAL:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;

        case SHUFFLE:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;

        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * The activity's playlist gets the mode and is reshuffled when SHUFFLE is chosen. The service's
   * playlist then gets the same mode, and the choice is saved and optionally announced with a
   * toast.
   */
  private void setPlaylistMode(PlayMode playlistMode, String message) {
    if (playlist != null) {
      playlist.setPlayMode(playlistMode);

      if (playlistMode == PlayMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist playbackList;

    if (audioService != null) {
      playbackList = audioService.getPlaylist();
    } else {
      playbackList = null;
    }

    if (playbackList != null) {
      playbackList.setPlayMode(playlistMode);

      // The service's list is shuffled only when its order differs from the activity's, or when
      // there is no activity playlist. When the orders already match, a second shuffle is skipped.
      if (playlistMode == PlayMode.SHUFFLE
          && (playlist != null ? !playbackList.hasSameOrder(playlist) : true)) {
        playbackList.shuffle();
      }
    }

    updateShuffleIndicator(playlistMode);

    SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        // Stored by enum name; getPlaylistMode reads it back with PlayMode.valueOf.
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }

    // Menu selections pass null, so they change the mode silently; indicator clicks pass text and
    // get a toast.
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

    if (indicator != null) {
      switch (repeatMode) {
        case OFF:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;

        case ONE_TRACK:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;

        case ALL_TRACKS:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;

        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Mirrors setPlaylistMode: the mode is applied to the service and the activity playlist, the
   * indicator is updated, the name is stored under REPEAT_MODE, and a toast shows if a message is
   * given.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIndicator(repeatMode);

    SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Exactly one of play and pause is visible. Pause shows only when playing is true and the
   * service holds this screen's playlist.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean showPause = playing && isPlaybackActive();

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only when the cache service is bound, the uri is non-empty, and a file exists at the path
   * the service maps the uri to.
   */
  static boolean isCached(Audio102420 activity, String uri) {
    return activity.cacheService != null && uri != null && uri.length() > 0
        && new File(activity.cacheService.getFilePath(uri)).exists();
  }

  /**
   * Example: if lastBadHtml is "u1", then "u1" gives false, "u2" gives true, and null gives false.
   */
  private boolean isNewTrack(String uri) {
    return uri != null && !uri.equals(lastBadHtml);
  }

  /**
   * Always moves the playlist's current index. Playback starts only if the adapter has a non-null
   * item at that index and the service is bound. In that case the service gets this playlist,
   * auto-resume is turned off, and a play intent with the index is sent.
   */
  private void playTrackAt(int trackIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }

    if ((AudioItem)getListAdapter().getItem(trackIndex) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.syncPlaylist();
      audioService.setAutoResume(false);

      Intent service = new Intent(audioService.getPlayAction(), null,
          this, audioService.getClass());
      service.putExtra(AUDIO_EXTRA_TRACK_INDEX, trackIndex);
      startService(service);
      // Nulling the cached view makes refreshSeekBar take the title from the service's now-playing
      // text.
      trackTitleView = null;

      // If the service is not yet bound, it is bound with the same play intent, and the seek bar
      // is refreshed later instead of now.
      if (!bound) {
        bindRequested = true;
        bindService(service, playbackConnection, BIND_AUTO_CREATE);
      } else {
        refreshSeekBar();
      }
    }
  }

  static void postTrackInfo(Audio102420 activity, AudioItem item, StreamMetadata metadata) {
    activity.showTrackInfo(item, metadata);
  }

  /**
   * Hands a newly loaded playlist to the service while keeping its current track. If the service
   * has no playlist, the new one is handed over as is.
   */
  static void transferPlaylist(Audio102420 activity, Playlist newPlaylist) {
    if (activity.audioService != null && newPlaylist != null) {
      Playlist playbackList = activity.audioService.getPlaylist();

      if (playbackList != null) {
        Playlist.clearCache();

        if (!playbackList.isIdentical(activity.playlist)) {
          if (!playbackList.matches(newPlaylist)) {
            // The service is playing some other playlist, so it is left untouched.
            return;
          }

          // Keep the service's current track selected in the new playlist
          int trackIndex = playbackList.getCurrentIndex();

          // The service's own index is kept only if it points at the item the service is actually
          // playing. Otherwise the current item is looked up in the new list, first as an item and
          // then by uri. Example: index 3 holds another track and the playing item sits at 5 in
          // the new list, so index 5 is chosen.
          if (trackIndex == -1
              || !AudioItem.isSameTrack(playbackList.getItem(trackIndex), activity.audioService.getCurrentItem())) {
            AudioItem current = activity.audioService.getCurrentItem();

            if (current != null) {
              trackIndex = newPlaylist.indexOf(current);

              if (trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(current.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }

          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }

        // Copies the service's state into the new list, whether or not the index was remapped.
        newPlaylist.setPlaybackState(activity.audioService.getState());
      }

      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.syncPlaylist();
    }
  }

  static void setPlayingButtons(Audio102420 activity, boolean playing) {
    activity.updatePlayPauseButtons(playing);
  }

  private void showToast(String message) {
    if (message != null && message.length() > 0) {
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
   * Always returns false.
   */
  static boolean isSeekBarRebindEnabled() {
    return false;
  }

  static boolean checkNewTrack(Audio102420 activity, String uri) {
    return activity.isNewTrack(uri);
  }

  /**
   * Only the three RingtoneManager types have names; any other value throws
   * IllegalArgumentException. setAsRingtone is only called with those three constants.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String name;

    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        name = getString(R.string.ringtone);
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        name = getString(R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_ALARM:
        name = getString(R.string.alarm_sound);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return name;
  }

  private void setTotalTime(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  /**
   * Resets the saved dialog scroll and returns the new value, 0.
   */
  static int resetTrackInfoScroll(Audio102420 activity) {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  final void setCurrentTime(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * Always returns false.
   */
  static boolean isCacheStatusEnabled() {
    return false;
  }

  static AudioItem clearPendingItem(Audio102420 activity) {
    activity.pendingItem = null;
    return null;
  }

  /**
   * Builds a playlist without withResources, using the saved shuffle and repeat modes, and hands
   * it to the manager through a static setter. It then sends EXPAND with the four resource array
   * ids and asks for a save afterwards. The action-bar progress shows while this runs. If the
   * build yields null, a toast appears and the current list is redrawn.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio102420_PlaylistManager.class);
    Playlist newPlaylist =
        new PlaylistBuilder(this)
            .withKey(CACHED_PLAYLIST_PATH)
            .withLoadPolicy(LoadPolicy.AUTOMATIC)
            .withPlayMode(getPlaylistMode())
            .withRepeatMode(getRepeatMode())
            .withClassName(getClass().getName())
            .build();

    if (newPlaylist != null) {
      // The playlist travels through this static setter, not the intent, and is set before
      // startService sends the request.
      Audio102420_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio102420_track_files);
      intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio102420_track_titles);
      intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio102420_track_descriptions);
      intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio102420_track_types);
      intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME",
          AUDIOGRAPH_PLAYLIST_FILENAME);
      intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgressAction();
    } else {
      Toast.makeText(
          this,
          R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG
      ).show();
      refreshPlaylistView(getListView());
    }
  }

  /**
   * Also records the title in statusText so onSaveInstanceState can store it.
   */
  final void setTrackTitle(String title) {
    this.statusText = title;

    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  static LoadTask clearInfoTask(Audio102420 activity) {
    activity.infoTask = null;
    return null;
  }

  /**
   * The stored name defaults to OFF. The chain through playlist, service and OFF applies only when
   * no preferences object is returned.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);

    if (preferences != null) {
      repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  /**
   * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
   */
  final PlayMode getPlaylistMode() {
    PlayMode playlistMode = null;
    SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFERENCES, MODE_PRIVATE);

    if (preferences != null) {
      playlistMode = PlayMode.valueOf(preferences.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
    }

    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlayMode();
      } else if (audioService != null) {
        playlistMode = audioService.getPlayMode();
      } else {
        playlistMode = PlayMode.SEQUENTIAL;
      }
    }

    return playlistMode;
  }

  /**
   * Stores the first visible row and its pixel top. Example: row 12 scrolled 30 px above the edge
   * gives listIndex 12 and listTop -30, which setSelectionFromTop restores. With a playlist, its
   * playback state name and current index are stored too.
   */
  private void saveListPosition() {
    int firstVisiblePosition = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    // An empty list has no child; the offset then falls back to 0.
    int top = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);

    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putInt("listIndex", firstVisiblePosition);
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
   * This checks ownership, not whether audio is playing: true when the service is bound and holds
   * a playlist matching this screen's.
   */
  final boolean isPlaybackActive() {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Ends a blink by showing the indicator and the time view, and does nothing unless both exist.
   */
  static void stopBlinking(Audio102420 activity) {
    if (activity.progressIndicator != null && activity.currentTimeView != null) {
      activity.progressIndicator.show();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager counts as a phone. Only a device reporting PHONE_TYPE_NONE is
   * treated as having no phone.
   */
  private boolean isPhoneDevice() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * The service's now-playing text is preferred while it has a track; no_track is skipped.
   * Without it, the activity's selected item is used. If both give nothing, the app title goes
   * inside listening_to.
   */
  private Intent buildShareIntent() {
    // Example: now-playing text "Song" with a shareable uri u gives listening_to("Song") followed
    // by " u", so the uri stays outside the formatted string. The playlist path gets its uri from
    // buildTrackTitle instead, which places it inside.
    String text = "";

    if (audioService != null && audioService.hasTrack()) {
      String nowPlaying = audioService.getNowPlayingText();

      if (nowPlaying != null && nowPlaying.length() > 0
          && !nowPlaying.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, nowPlaying);
      }

      AudioItem item = audioService.getCurrentItem();

      if (item != null && item.hasShareableUri()) {
        if (text.length() > 0) {
          text = text + " ";
        }

        text = text + item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      text = buildTrackTitle(playlist.getCurrentItem());
    }

    String shareText = text.length() == 0
        ? getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, themeIndex)) : text;
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  /**
   * Before the menu exists, the request is only remembered, and onCreateOptionsMenu applies it.
   */
  private void showProgressAction() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      // The menu is not created yet; show the progress once it is
      startProgressWhenReady = true;
    }
  }

  /**
   * Puts the bar at 0 and the label at "0:00", looking up the bar first if onStop dropped it.
   */
  static void resetSeekBar(Audio102420 activity) {
    if (activity.seekBar == null) {
      activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
    }

    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }

    activity.setCurrentTime("0:00");
  }

  /**
   * Also clears the deferred request, so a menu created later does not start the progress.
   */
  final void hideProgressAction() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }

    startProgressWhenReady = false;
  }

  /**
   * Looks the bar up again on every call. It is enabled only while the service holds this
   * playlist. A position or duration of -1 from the service shows "0:00". While playing,
   * seekRunnable is posted one second ahead to keep moving the bar.
   */
  final void refreshSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);

    if (seekBar != null) {
      if (audioService != null && isPlaybackActive()) {
        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());

          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position = audioService.getPosition();

          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          int duration = audioService.getDuration();

          if (duration != -1) {
            setTotalTime(TimeFormatter.format(duration));
          } else {
            setTotalTime("0:00");
          }

          if (audioService.isPlaying()) {
            seekBar.postDelayed(seekRunnable, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A new listener is attached on every refresh, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Hands the playlist to the manager through the static setter, then sends SAVE with the file
   * name.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102420.PlaylistManager.action.SAVE",
        null, this, Audio102420_PlaylistManager.class);
    intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME",
        AUDIOGRAPH_PLAYLIST_FILENAME);
    Audio102420_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Starts a blink by hiding the indicator; stopBlinking undoes it.
   */
  static void startBlinking(Audio102420 activity) {
    if (activity.progressIndicator != null) {
      activity.progressIndicator.hide();
    }
  }

  /**
   * Redraws both indicators from the modes stored in preferences.
   */
  static void updateIndicators(Audio102420 activity) {
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio102420 activity) {
    activity.playTrackAt(0);
  }

  /**
   * Clears the autostart request and returns the new value, false.
   */
  static boolean clearAutostart(Audio102420 activity) {
    activity.autostartPending = false;
    return false;
  }

  /**
   * Clears the cache store and returns the new value, null.
   */
  static AudioCacheStore clearCacheStore(Audio102420 activity) {
    activity.cacheStore = null;
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The lifecycle helper runs before the default back handling.
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v == null) return;

    final int id = v.getId();

    if (id == R.id.play) {
      if (audioService != null) {
        // Play what's in the playlist
        audioService.setPlaylist(playlist);
        audioService.syncPlaylist();

        Intent service = new Intent(audioService.getPlayAction(), null,
            this, audioService.getClass());
        // Plays the playlist's current index, or index 0 when there is no playlist.
        final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
        service.putExtra(AUDIO_EXTRA_TRACK_INDEX, trackIndex);
        service.putExtra(AUDIO_EXTRA_PLAYER_TYPE, PLAYER_TYPE_STREAM);
        startService(service);
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(
            audioService.getPauseAction(), null,
            this, audioService.getClass())
        );
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(
            audioService.getStopAction(), null,
            this, audioService.getClass())
        );
      }
    } else if (id == R.id.prev) {
      // When the service owns this playlist, it moves the track. Otherwise only the screen's
      // selection moves and the list redraws, and playback does not start.
      if (isPlaybackActive()) {
        startService(new Intent(
            audioService.getPreviousAction(), null,
            this, audioService.getClass())
        );
      } else if (playlist != null) {
        playlist.moveToPrevious();

        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();

        if (adapter != null) adapter.notifyDataSetChanged();
      } else {
        Toast.makeText(
            this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG
        ).show();
      }
    } else if (id == R.id.next) {
      if (isPlaybackActive()) {
        startService(new Intent(
            audioService.getNextAction(), null,
            this, audioService.getClass())
        );
      } else if (playlist != null) {
        playlist.moveToNext(TrackAdvance.MANUAL);

        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();

        if (adapter != null) adapter.notifyDataSetChanged();
      } else {
        Toast.makeText(
            this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG
        ).show();
      }
    } else if (id == R.id.indicator_shuffle_box) {
      // Shuffle toggles between two modes; repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS,
      // then back to OFF.
      PlayMode playlistMode = getPlaylistMode();

      if (playlistMode == PlayMode.SEQUENTIAL) {
        setPlaylistMode(
            PlayMode.SHUFFLE,
            getString(R.string.audio_shuffle_is_on)
        );
      } else {
        setPlaylistMode(
            PlayMode.SEQUENTIAL,
            getString(R.string.audio_shuffle_is_off)
        );
      }
    } else if (id == R.id.indicator_repeat_box) {
      RepeatMode repeatMode = getRepeatMode();

      switch (repeatMode) {
        case OFF:
          setRepeatMode(
              RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song)
          );
          break;

        case ONE_TRACK:
          setRepeatMode(
              RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs)
          );
          break;

        case ALL_TRACKS:
          setRepeatMode(
              RepeatMode.OFF,
              getString(R.string.repeat_is_off)
          );
          break;
      }
    }
  }

  /**
   * The item id is the list row and the group id chooses the action, and the playlist index is the
   * row plus listOffset. Every recognised group reports handled, even when a disabled flag or
   * missing item means nothing was done. Other groups go to super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    int id = menuItem.getItemId();
    boolean handled = false;

    if (id != -1) {
      int itemId = id;
      id = menuItem.getGroupId();

      final int trackIndex = itemId + listOffset;

      if (id == CONTEXT_MENU_SET_RINGTONE) {
        if (canSetRingtone) {
          setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
        }

        handled = true;
      } else if (id == CONTEXT_MENU_SET_NOTIFICATION) {
        if (canSetNotification) {
          setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }

        handled = true;
      } else if (id == CONTEXT_MENU_SET_ALARM) {
        if (canSetAlarm) {
          setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
        }

        handled = true;
      } else if (id == CONTEXT_MENU_SHARE) {
        Intent shareIntent = null;

        if (canShare) {
          if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null) {
              String trackTitle = buildTrackTitle(item);

              // An item whose title and uri are both empty gets the app label inside listening_to
              // instead.
              if (trackTitle.length() == 0) {
                trackTitle = getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, themeIndex));
              }
              shareIntent = new Intent(android.content.Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
            } else {
              Toast.makeText(
                  this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG
              ).show();
            }
          } else {
            Toast.makeText(
                this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG
            ).show();
          }

          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }

        handled = true;
      } else if (id == CONTEXT_MENU_GET_TRACK_INFO) {
        if (playlist != null) {
          AudioItem item = playlist.getItem(trackIndex);

          if (item != null) {
            item.getTrackType().isStream();

            // This must be set before showDialog, because preparing the progress dialog reads
            // pendingItem to start the fetch.
            pendingItem = item;

            showDialog(DIALOG_TRACKINFO_PROGRESS_ID);
          }
        }

        handled = true;
      } else if (id == 11) {
        // Group 11 downloads a downloadable, non-stream item. It calls the bound cache service
        // directly, or starts the service by intent when it is not bound, passing true both as the
        // third download argument and as EXTRA_AUTOPLAY.
        if (playlist != null) {
          AudioItem item = playlist.getItem(trackIndex);

          if (item != null) {
            if (item.isDownloadable()) {
              if (!item.getTrackType().isStream()) {
                if (cacheService != null) {
                  cacheService.download(item.getUri(), false, true);
                } else {
                  Intent intent = new Intent(AUDIOCACHE_ACTION_DOWNLOAD, null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra(EXTRA_FROM_URI, item.getUri());
                  intent.putExtra(EXTRA_AUTOPLAY, true);
                  startService(intent);
                }
              }
            }
          }
        }

        handled = true;
      } else if (id == 12) {
        // Group 12 is the same as 11 but passes false in both places.
        if (playlist != null) {
          AudioItem item = playlist.getItem(trackIndex);

          if (item != null) {
            if (item.isDownloadable()) {
              if (!item.getTrackType().isStream()) {
                if (cacheService != null) {
                  cacheService.download(item.getUri(), false, false);
                } else {
                  Intent intent = new Intent(AUDIOCACHE_ACTION_DOWNLOAD, null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra(EXTRA_FROM_URI, item.getUri());
                  intent.putExtra(EXTRA_AUTOPLAY, false);
                  startService(intent);
                }
              }
            }
          }
        }

        handled = true;
      } else if (id == 13) {
        // Cancelling has no intent fallback; it needs both a playlist and a bound cache service.
        if (playlist != null && cacheService != null) {
          AudioItem item = playlist.getItem(trackIndex);
          if (item != null) {
            String uri = item.getUri();
            cacheService.cancelDownload(uri);
          }
        }

        handled = true;
      } else if (id == 14) {
        playTrackAt(trackIndex);

        handled = true;
      } else if (id == 15) {
        playTrackAt(trackIndex);

        handled = true;
      } else if (id == 16) {
        // Pause (16) and stop (17) take effect only when the chosen row is the current track of
        // the playlist the service holds.
        if (audioService != null && playlist != null) {
          boolean trackPlaying = playlist.matches(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(trackIndex);
          if (trackPlaying) {
            audioService.syncPlaylist();
            audioService.setAutoResume(false);

            startService(new Intent(
                audioService.getPauseAction(), null,
                this, audioService.getClass())
            );
          }
        }

        handled = true;
      } else if (id == 17) {
        if (audioService != null && playlist != null) {
          boolean trackPlaying = playlist.matches(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(trackIndex);
          if (trackPlaying) {
            audioService.syncPlaylist();
            audioService.setAutoResume(false);

            startService(new Intent(
                audioService.getStopAction(), null,
                this, audioService.getClass())
            );
          }
        }

        handled = true;
      } else if (id == 18) {
        // Rewinds the row. On the playing track it seeks to 0 and zeroes the cached position; on
        // any other row only the cached position is zeroed. The list redraws only if one of these
        // happened.
        if (audioService != null && playlist != null) {
          boolean trackSelected = false;
          boolean trackPlaying = playlist.matches(audioService.getPlaylist()) &&
              playlist.isCurrentIndex(trackIndex);
          if (trackPlaying) {
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            audioService.seekTo(0);

            if (cacheService != null) {
              cacheService.setPlaybackPosition(playlist.getTrackUri(trackIndex), 0);
            }
            trackSelected = true;
          } else if (cacheService != null) {
            cacheService.setPlaybackPosition(playlist.getTrackUri(trackIndex), 0);
            trackSelected = true;
          }

          if (trackSelected) {
            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();

            if (adapter != null) adapter.notifyDataSetChanged();
          }
        }

        handled = true;
      } else if (id == 19) {
        // Deletes the cached file, through the bound service or, when it is not bound, by a DELETE
        // intent.
        if (playlist != null) {
          AudioItem item = playlist.getItem(trackIndex);

          if (item != null) {
            if (cacheService != null) {
              cacheService.deleteCachedFile(item.getUri());
            } else {
              Intent intent = new Intent(AUDIOCACHE_ACTION_DELETE, null,
                  getApplicationContext(), AudioCacheService.class);
              intent.putExtra(EXTRA_FROM_URI, item.getUri());
              startService(intent);
            }
          }
        }

        handled = true;
      }
    }

    return handled || super.onContextItemSelected(menuItem);
  }

  /**
   * The order is: inflate the controls, wire the listeners, apply the theme, restore the bundle,
   * then either start a manager load or build the playlist directly. The direct build happens only
   * when no load is already running. Volume, layout helpers and rotation come last.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID lets the inflated layout keep its own ids, so the findViewById calls
      // below find its views.
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();

      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView statusView = (TextView)inflated.findViewById(R.id.track_title);

        if (statusView != null) {
          // The status text is drawn in light gray; if the colour fails to parse, the default
          // colour stays.
          final String gray = "#bebebe";

          try {
            final int color = ColorParser.parse(gray);
            statusView.setTextColor(color);
          } catch (IllegalArgumentException iae) {
            // ignore
          }
        }
      }
    }

    // Playback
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

    ImageButton button = (ImageButton)findViewById(R.id.prev);

    if (button != null) {
      button.setOnClickListener(this);
    }

    button = (ImageButton)findViewById(R.id.next);

    if (button != null) {
      button.setOnClickListener(this);
    }

    View indicatorView = findViewById(R.id.indicator_shuffle_box);

    if (indicatorView != null) {
      indicatorView.setOnClickListener(this);
    }

    indicatorView = findViewById(R.id.indicator_repeat_box);

    if (indicatorView != null) {
      indicatorView.setOnClickListener(this);
    }

    if (themeIndex == -1) {
      themeIndex = ThemeUtil.getThemeIndex(this);
    }

    // Set action bar title and color
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      ThemeUtil.applyActionBarStyle(actionBar, false, actionBarStyler.getStyle(this, "list"));
      ThemeUtil.applyTheme(this, actionBar, themeIndex);
    }

    final ListView list = getListView();

    registerForContextMenu(list);

    View frost = findViewById(R.id.background_frosting);

    if (frost != null) {
      // The value is ARGB: alpha 0x7F over dark gray 0x333333, so the frosting is half
      // transparent.
      final int frostingColor = 0x7F333333;
      frost.setBackgroundColor(frostingColor);
    }

    boolean wantAutostart = false;

    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_SHOWING_TRACK_INFO);
      lastBadHtml = savedInstanceState.getString(BUNDLE_LAST_BAD_7_HTML);

      String debugMessage = "got mLastBad7Html: " + lastBadHtml;

      pendingItem = savedInstanceState.getParcelable(BUNDLE_GETTING_TRACK_INFO);
      // True when a track-info fetch was pending or the dialog was showing. Either forces a fresh
      // load with max age 0 below.
      wantAutostart = pendingItem != null ? true : showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY, 0);
      statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT);
      if (statusText != null) setTrackTitle(statusText);
      startProgressWhenReady = savedInstanceState.getBoolean(BUNDLE_PROGRESS_ACTIVE);
      needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_EXPANDABLE);
    }

    autostartPending = false;

    // A running load is not restarted. Otherwise an expandable playlist is loaded through the
    // manager and a fixed one is built from the four resource arrays and shown at once.
    if (!Audio102420_PlaylistManager.isLoading(this)) {
      playlistExpandable =
          Playlist.canExpand(this, R.array.Audio102420_track_types,
              R.array.Audio102420_track_files);

      if (playlistExpandable) {
        needRefreshAction = true;
        // Example: a fresh start gives 86,400,000 ms, while a restore with a pending info item
        // gives 0.
        loadPlaylist(!showingTrackInfo && !wantAutostart ? MAX_PLAYLIST_AGE_MILLISECS : 0L);
      } else {
        playlist =
            new PlaylistBuilder(this)
                .withKey(CACHED_PLAYLIST_PATH)
                .withResources(this, R.array.Audio102420_track_files,
                    R.array.Audio102420_track_titles,
                    R.array.Audio102420_track_descriptions,
                    R.array.Audio102420_track_types)
                .withLoadPolicy(LoadPolicy.AUTOMATIC)
                .withPlayMode(getPlaylistMode())
                .withRepeatMode(getRepeatMode())
                .withClassName(getClass().getName())
                .build();
        refreshPlaylistView(list);
      }
    } else {
      // During a load that is already running, expandability is recomputed only for a fresh start;
      // a restore keeps the bundled values.
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist.canExpand(this, R.array.Audio102420_track_types,
                R.array.Audio102420_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audio102420_PlaylistManager.isExpanding(this)) {
        showProgressAction();
      }
    }

    // The volume keys then adjust the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    View contentView = findViewById(R.id.contentLayout);
    LifecycleHelper.setupLayout(this, (LinearLayout)contentView);
    ActivityHelper.setup(this);

    Display display =
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) displayRotation = display.getRotation();
  }

  /**
   * Each entry gets the action as its group and info.position as its item id, which
   * onContextItemSelected turns back into an index. The ringtone entry also requires a phone
   * device.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The cast relies on the list view being the only view registered for a context menu.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int trackIndex = info.position + listOffset;

    // Set the context menu header
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem item = playlist.getItem(trackIndex);

      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(
            CONTEXT_MENU_GET_TRACK_INFO,
            info.position,
            0,
            R.string.audio_context_menu_track_info
        );
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
    }

    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      if (canSetRingtone && isPhoneDevice()) {
        menu.add(
            CONTEXT_MENU_SET_RINGTONE,
            info.position,
            0,
            R.string.audio_context_menu_ringtone
        );
      }

      if (canSetNotification) {
        menu.add(
            CONTEXT_MENU_SET_NOTIFICATION,
            info.position,
            0,
            R.string.audio_context_menu_notification_sound
        );
      }

      if (canSetAlarm) {
        menu.add(
            CONTEXT_MENU_SET_ALARM,
            info.position,
            0,
            R.string.audio_context_menu_alarm_sound
        );
      }

      if (canShare) {
        menu.add(
            CONTEXT_MENU_SHARE,
            info.position,
            0,
            R.string.audio_context_menu_share
        );
      }
    }
  }

  /**
   * Managed dialogs are created once per id; each later show passes through onPrepareDialog, where
   * the content is filled.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case DIALOG_ABOUT_ID:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;

      case DIALOG_TRACK_INFO:
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        // read its scroll position.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
                android.R.string.ok,
                new Audio102420ClickListener(this)
            )
            .setOnCancelListener(new Audio102420CancelListener(this));

        dialog = builder.create();
        break;

      case DIALOG_TRACKINFO_PROGRESS_ID:
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);

        progressDialog.setOnCancelListener(
            new Audio102420TaskCancelListener(this)
        );
        dialog = progressDialog;
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share intent is built from the state when the menu is created and is attached to the
    // provider with its history file.
    if (showShareAction) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        ShareActionProvider actionProvider =
            (ShareActionProvider)shareMenuItem.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The default items are appended after the list menu, so the refresh lookup below can find its
    // item.
    inflater.inflate(R.menu.default_options_menu, menu);

    // Refresh stays only for expandable playlists. The cached item is what showProgressAction and
    // hideProgressAction switch.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);

      if (startProgressWhenReady) {
        showProgressAction();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    LifecycleHelper.onDestroy(this);

    super.onDestroy();

    // A running fetch is cancelled so its callback does not outlive the screen.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }

    pendingItem = null;
    this.audioService = null;

    // Drawables are cleared so the view no longer holds them after destruction.
    if (backgroundView != null) {
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    // A tap plays the tapped row; a negative index is skipped.
    final int trackIndex = position + listOffset;

    if (trackIndex >= 0) {
      playTrackAt(trackIndex);
    }

    super.onListItemClick(list, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(
              audioService.getStopAction(), null,
              this, audioService.getClass())
          );
        }

        handled = true;
        break;

      case R.id.refresh:
        // The scroll position is saved before expanding, so refreshPlaylistView can restore it
        // once the list changes.
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;

      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;

      case R.id.shuffle_mode_on:
        setPlaylistMode(PlayMode.SHUFFLE, null);
        // The shuffle items leave handled false, so the item still reaches
        // ThemeUtil.handleMenuItem and super.
        handled = false;
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(PlayMode.SEQUENTIAL, null);
        handled = false;
        break;

      // Repeat items count as handled only when a playlist exists.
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
          AudioService audioService = this.audioService;
        }

        // This item always shows the no_current_track toast and counts as handled.
        Toast.makeText(
            this,
            R.string.no_current_track,
            Toast.LENGTH_LONG
        ).show();
        handled = true;
        break;
    }

    return handled || ThemeUtil.handleMenuItem(this, item) ||
        super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);

    super.onPause();

    // Saving here covers every way of leaving the screen, since onPause always runs first.
    saveListPosition();
    configRetained = false;
  }

  /**
   * For the info dialog, each section's heading, underline and text are shown together when the
   * stored string is non-empty and hidden otherwise. For the progress dialog, the fetch for
   * pendingItem is started here, or an error runnable is posted when there is none.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

        if (titleView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleView.setText(trackInfoTitle);
          } else {
            // A missing title shows the track_has_no_title text instead of an empty field.
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
        View artistUnderlineView = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);

        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeaderView != null) artistHeaderView.setVisibility(View.VISIBLE);
          if (artistUnderlineView != null) artistUnderlineView.setVisibility(View.VISIBLE);

          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeaderView != null) artistHeaderView.setVisibility(View.GONE);
          if (artistUnderlineView != null) artistUnderlineView.setVisibility(View.GONE);
          if (artistView != null) artistView.setVisibility(View.GONE);
        }

        View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
        View albumUnderlineView = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);

        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeaderView != null) albumHeaderView.setVisibility(View.VISIBLE);
          if (albumUnderlineView != null) albumUnderlineView.setVisibility(View.VISIBLE);

          if (albumView != null) {
            albumView.setText(trackInfoAlbum);
            albumView.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeaderView != null) albumHeaderView.setVisibility(View.GONE);
          if (albumUnderlineView != null) albumUnderlineView.setVisibility(View.GONE);
          if (albumView != null) albumView.setVisibility(View.GONE);
        }

        View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
        View yearUnderlineView = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeaderView != null) yearHeaderView.setVisibility(View.VISIBLE);
          if (yearUnderlineView != null) yearUnderlineView.setVisibility(View.VISIBLE);

          if (yearView != null) {
            yearView.setText(trackInfoYear);
            yearView.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeaderView != null) yearHeaderView.setVisibility(View.GONE);
          if (yearUnderlineView != null) yearUnderlineView.setVisibility(View.GONE);
          if (yearView != null) yearView.setVisibility(View.GONE);
        }

        View shoutcastHeaderView =
            trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastUnderlineView = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView =
            (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeaderView != null) shoutcastHeaderView.setVisibility(View.VISIBLE);
          if (shoutcastUnderlineView != null) shoutcastUnderlineView.setVisibility(View.VISIBLE);

          if (shoutcastView != null) {
            shoutcastView.setText(trackInfoShoutcast);
            shoutcastView.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeaderView != null) shoutcastHeaderView.setVisibility(View.GONE);
          if (shoutcastUnderlineView != null) shoutcastUnderlineView.setVisibility(View.GONE);
          if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
        }

        View descriptionHeaderView =
            trackInfoView.findViewById(R.id.description_heading);
        View descriptionUnderlineView = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView =
            (TextView)trackInfoView.findViewById(R.id.description_text);

        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeaderView != null) descriptionHeaderView.setVisibility(View.VISIBLE);
          if (descriptionUnderlineView != null) descriptionUnderlineView.setVisibility(View.VISIBLE);

          if (descriptionView != null) {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);

            ScrollView scrollView =
                (ScrollView)trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
              // Posted, so the scroll runs on a later message after the new description has been
              // laid out.
              scrollView.post(new ScrollToEndRunnable(this, scrollView));
            }
          }
        } else {
          if (descriptionHeaderView != null) descriptionHeaderView.setVisibility(View.GONE);
          if (descriptionUnderlineView != null) descriptionUnderlineView.setVisibility(View.GONE);
          if (descriptionView != null) descriptionView.setVisibility(View.GONE);
        }
      }
    } else if (id == DIALOG_TRACKINFO_PROGRESS_ID) {
      if (pendingItem != null) {
        AudioItem item = pendingItem;

        // A stream uri already equal to lastBadHtml skips the network fetch and is shown at once
        // with StreamMetadata.empty(), which setTrackInfo treats as no metadata.
        if (item.getTrackType().isStream()) {
          // Check if get track info from Shoutcast meta data:
          String uriString = item.getUri();
          boolean isNewTrack = isNewTrack(uriString);

          if (isNewTrack) {
            pendingItem = item;
            Audio102420LoadCallback callback = new Audio102420LoadCallback(this, item);
            TrackInfoFetcher fetcher = new TrackInfoFetcher(callback);
            infoTask = fetcher;
            fetcher.execute(new String[] { item.getUri() });
          } else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        } else {
          pendingItem = item;
          Audio102420TrackInfoCallback callback =
              new Audio102420TrackInfoCallback(this, item);

          // Asset items are read from an opened file descriptor; other non-stream items are
          // fetched by their uri.
          if (item.isAsset()) {
            AssetInfoFetcher fetcher = new AssetInfoFetcher(callback);
            infoTask = fetcher;
            try {
              String filename = item.getUri();
              // A screen recreated while its playlist still loads has none yet.
              String folder = playlist != null ? playlist.getFolder() : null;

              if (folder != null && !"".equals(folder)) {
                // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or empty
                // folder opens the uri as is.
                filename = folder + "/" + filename;
              }

              fetcher.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
            } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              pendingItem = null;

              if (handler != null) {
                handler.post(new Audio102420ResetRunnable(this, item));
              }
            }
          } else {
            StreamInfoFetcher fetcher = new StreamInfoFetcher(callback);
            infoTask = fetcher;
            fetcher.execute(new String[] { item.getUri() });
          }
        }
      } else {
        if (handler != null) {
          handler.post(new Audio102420TrackInfoErrorRunnable(this));
        }
      }
    }
  }

  /**
   * Checks the submenu entries that match the stored modes. Any mode other than SEQUENTIAL checks
   * shuffle_mode_on.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    if (menuItem != null) {
      SubMenu shuffleMenu = menuItem.getSubMenu();
      if (shuffleMenu != null) {
        PlayMode mode = getPlaylistMode();

        MenuItem modeItem = shuffleMenu.findItem(
            mode == PlayMode.SEQUENTIAL ?
                R.id.shuffle_mode_off :
                R.id.shuffle_mode_on
        );
        if (modeItem != null) modeItem.setChecked(true);
      }
    }

    menuItem = menu.findItem(R.id.repeat_mode);
    if (menuItem != null) {
      SubMenu repeatMenu = menuItem.getSubMenu();
      if (repeatMenu != null) {
        RepeatMode mode = getRepeatMode();

        int modeItemID = R.id.repeat_mode_off;

        switch (mode) {
          case OFF:
            modeItemID = R.id.repeat_mode_off;
            break;

          case ONE_TRACK:
            modeItemID = R.id.repeat_mode_single;
            break;

          case ALL_TRACKS:
            modeItemID = R.id.repeat_mode_all;
            break;
        }

        MenuItem modeItem = repeatMenu.findItem(modeItemID);

        if (modeItem != null) {
          modeItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are refreshed on restart: EXPANDED expands again and SAVED reloads
    // with the one-day limit. Any other status does nothing.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();

      PlaylistStatus status = Audio102420_PlaylistManager.getStatus(this);

      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // The list state is applied later, in onResume.
    listState = savedInstanceState.getParcelable(LIST_STATE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Applied once after the list exists, then dropped so later resumes keep the current scroll.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    configRetained = true;

    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The list state is captured into the field as well as the bundle.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE, listState);

    if (pendingItem != null) {
      outState.putParcelable(BUNDLE_GETTING_TRACK_INFO, pendingItem);
    }

    outState.putString(BUNDLE_LAST_BAD_7_HTML, lastBadHtml);
    outState.putBoolean(BUNDLE_SHOWING_TRACK_INFO, showingTrackInfo);

    // The dialog's scroll offset is recorded only while it is showing with an inflated view.
    if (showingTrackInfo && trackInfoView != null) {
      View view = trackInfoView.findViewById(R.id.scrollview);

      if (view != null) {
        trackInfoScrollY = view.getScrollY();
        outState.putInt(BUNDLE_TRACK_INFO_SCROLLY, trackInfoScrollY);
      }
    }

    outState.putString(BUNDLE_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(BUNDLE_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(BUNDLE_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(BUNDLE_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(BUNDLE_PROGRESS_ACTIVE, startProgressWhenReady);
    outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(BUNDLE_PLAYLIST_EXPANDABLE, playlistExpandable);
    outState.putString(BUNDLE_STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    LifecycleHelper.onStart(this);

    ThemeUtil.updateActionBarTheme(getSupportActionBar(), themeIndex);

    playerType = PodcastPreferences.getPlayerType(this);

    // Bind to the audio service
    if (!bound && !bindRequested) {
      bindRequested = true;

      // Create/start the audio service and bind this activity to it:
      Intent service = new Intent(AUDIO_ACTION_START, null,
          this, AudioService.class);
      service.putExtra(AUDIO_EXTRA_PLAYER_TYPE, PLAYER_TYPE_STREAM);
      bindService(service, playbackConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only while its field is null. onStop unregisters it
    // and nulls the field, so every onStart registers it again.
    if (serviceReceiver == null) {
      IntentFilter filter = new IntentFilter(AUDIO_STATE_CHANGED);
      filter.addAction(AUDIO_NOW_PLAYING_TEXT_CHANGED);
      filter.addAction(AUDIO_POSITION_CHANGED);
      filter.addAction(AUDIO_TRACK_CHANGED);
      filter.addAction(AUDIO_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      serviceReceiver = new Audio102420AudioServiceReceiver(this);
      if (serviceReceiver != null) {
        registerReceiver(serviceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(SET_RINGTONE_RINGTONE_SET);
      filter.addAction(SET_RINGTONE_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio102420SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(PL_PLAYLIST_LOADED);
      filter.addAction(PL_PLAYLIST_NOT_LOADED);
      filter.addAction(PL_PLAYLIST_SAVED);
      filter.addAction(PL_PLAYLIST_EXPANDED);
      filter.addAction(PL_ERROR);
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio102420PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }

    // In case we were already bound to the service, doing the following will
    // update the UI with the current playback state captured in the service:
    refreshSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Expandable playlists are saved on stop unless a save is already in progress.
    if (playlistExpandable) {
      if (!Audio102420_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }

    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // A bind still pending is undone too; onStart binds again.
    if (bound || bindRequested) {
      unbindService(playbackConnection);
      bound = false;
      bindRequested = false;
    }

    if (serviceReceiver != null) {
      unregisterReceiver(serviceReceiver);
      serviceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // The cached views are dropped so the next refresh looks them up again.
    trackTitleView = null;
    seekBar = null;

    // The refresh progress is cleared along with its deferred flag before the helper's stop
    // handling.
    hideProgressAction();

    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

}
