/*
 * Displays a playlist of audio tracks in a list and lets the user play, browse, share, download
 * and inspect them through a bound AudioService and an optional AudioCacheService. The playlist is
 * either built directly from resource arrays or, when those arrays allow expanding, loaded,
 * expanded and saved as JSON by Audio102419_PlaylistManager, whose broadcasts return the result to
 * a receiver registered in onStart. The fields playlist (what the screen shows) and audioService
 * (what is playing) are separate and are compared with matches() before service commands act on a
 * row. Shuffle and repeat choices are written to shared preferences and read back whenever a mode
 * is needed. Static forwarding methods expose private members to the companion receiver,
 * connection and runnable classes that drive the activity from callbacks.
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
 * List activity that also handles clicks on the transport buttons and mode indicators. Its
 * lifecycle sets up the state: onCreate builds or requests the playlist, onStart binds the player
 * service and registers three broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters.
 */
public class Audio102419 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids for showDialog. onCreateDialog builds each dialog, and onPrepareDialog refills the track
     * info views or starts the info fetch before each showing.
     */
    private static final int DIALOG_ABOUT           = 0;
    private static final int DIALOG_TRACK_INFO      = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group, while the item id
	 * carries the list row position added in onCreateContextMenu.
	 */
	private static final int CONTEXT_MENU_RINGTONE                         = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND               = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND                      = 3;
    private static final int CONTEXT_MENU_SHARE                            = 4;
    private static final int CONTEXT_MENU_TRACK_INFO                       = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY                = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_FILE                    = 12;
    private static final int CONTEXT_MENU_REMOVE_TRACK                     = 13;
    private static final int CONTEXT_MENU_PLAY_TRACK                       = 14;
    private static final int CONTEXT_MENU_BEGIN_PLAYBACK                   = 15;
    private static final int CONTEXT_MENU_PAUSE_PLAYBACK                   = 16;
    private static final int CONTEXT_MENU_STOP_PLAYBACK                    = 17;
    private static final int CONTEXT_MENU_RESET_PLAYBACK_POSITION          = 18;
    private static final int CONTEXT_MENU_DELETE_TRACK                     = 19;

    /**
     * Seeds the five per-feature switches below. Because it is true, every context action and the
     * share provider start enabled.
     */
    private static boolean defaultEnabled = true;
    /**
     * One styler shared by all instances. onCreate asks it for the "list" action bar style.
     */
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();

    /**
     * Receives load, save and expand results from the playlist manager service. It is registered
     * in onStart and set back to null in onStop, so onStart can register a fresh one.
     */
    private Audio102419PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask cacheSyncTask;
    /**
     * Body of the track info dialog, inflated in onCreateDialog. onPrepareDialog and
     * onSaveInstanceState look up its child views, and it stays null until that dialog is first
     * created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved only while the dialog is showing and
     * read back in onCreate, so a recreated dialog can scroll back to the same place.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog, filled by setTrackInfo. onPrepareDialog hides any section
     * whose text is null or empty, and all of them survive recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown,
     * saved under "GettingTrackInfo", and cleared once a result is scheduled or the asset cannot
     * be opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The fetcher currently running for the track info dialog. onDestroy cancels it, and
     * scheduleTrackInfo drops it once results arrive.
     */
    LoadTask loadTask;
    /**
     * Compared by isNewHtml against a stream URI before a stream fetch starts. volatile makes a
     * write from any thread visible to that check.
     */
    volatile String lastHtml;
    /**
     * True when the track resource arrays can be expanded. It decides whether the refresh action
     * exists, whether onRestart reloads, and whether onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next bindPlaylistAdapter call that finds both a playlist and a service may
     * start track 0 and then clears it. onCreate starts it at false.
     */
    boolean autostartPending;
    /**
     * Set in onRetainNonConfigurationInstance and reset on every onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state captured in onSaveInstanceState and read in onRestoreInstanceState. onResume
     * applies it once and then drops it.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh spinner requested before the refresh menu item existed.
     * onCreateOptionsMenu replays it, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item. If false, onCreateOptionsMenu removes the
     * item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is up. On recreation it forces a saved-playlist load with
     * maximum age 0.
     */
    boolean showingTrackInfo;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on the first showToast and reused after that, so each new message replaces the text
     * of the same toast.
     */
    private Toast toast = null;
    
    /**
     * serviceConnected is cleared in onStop. serviceBindRequested stops onStart from binding again
     * while a bind is pending. Together they tell onStop whether unbindService must be called.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    
    // Determines which context menu options are enabled.
    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationSoundEnabled = defaultEnabled;
    private boolean alarmSoundEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareProviderEnabled = defaultEnabled;

    /**
     * Playlist the screen shows. It can differ from audioService.getPlaylist(), so code that sends
     * a service command for a row first checks matches() or isPlayingPlaylist().
     */
    Playlist playlist;
    AudioCacheStore cacheStore;

	/**
	 * -1 means the theme has not been read yet. onCreate fills it from ThemeUtil, and
	 * createShareIntent uses its label as fallback text.
	 */
	int themeIndex = -1;
	boolean currentTimeHidden = false;

	/**
	 * Looked up from the layout when first needed. onStop sets it to null, and updateSeekBar looks
	 * it up again on each call.
	 */
	SeekBar seekBar;
	
	/**
	 * Package-visible so that showProgressIndicator can toggle it. It stays null until
	 * setCurrentTime has looked it up.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	
	// The title of the current track or the description of what
	// we are currently trying to do.
	private TextView trackTitleView;
	/**
	 * Cleared in onDestroy, including its drawables, so the activity does not keep image
	 * references after it is destroyed.
	 */
	private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    // Text last shown in the track title view.
    String statusText;

    /**
     * Null until the player connection sets it; onDestroy sets it back to null. Most uses check
     * for null first, or go through isPlayingPlaylist, which does.
     */
    AudioService audioService;
    private Audio102419AudioServiceReceiver audioServiceReceiver;
    /**
     * When audioCacheService is null, the delete and download context actions fall back to start
     * intents for AudioCacheService. Track removal has no such fallback.
     */
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Audio102419SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Package-visible shortcut to TimeFormatter for the companion classes.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds share text for one track, wrapped in R.string.listening_to. Example: title "A",
     * artist "B", no album, year "2000" gives "A (B, 2000)". A shareable URI is appended after a
     * space. An empty description, or a null track, gives "" so that callers fall back to the app
     * title.
     */
    private String describeTrack(AudioItem track) {
        String description = "";
        if (track != null) {
            description = track.getTitle();

            // A null title also fails this test. The else branch then overwrites description, so
            // it is never null at the final length check.
            boolean nontrivialTitle = (description != null && description.length() > 0);
            if (nontrivialTitle) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                boolean hasArtistAlbumOrYear = hasArtist || hasAlbum || hasYear;
                if (hasArtistAlbumOrYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        // With an artist, album and year follow it, joined by ", ". Example: title
                        // "A", artist "B", album "C", year "2000" gives "A (B, C, 2000)".
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // The URI is added only when the item reports it as shareable, so local files
                // share just their text.
                if (track.hasShareableUri()) {
                    if (description.length() > 0) description += " ";
                    description += track.getUri();
                }
            } else {
                // With no title the whole description is the URI. Artist, album and year are not
                // used here. If the URI is also empty, the method returns "".
                String url = track.getUri();
                if (url != null && url.length() > 0) {
                    description = track.getUri();
                } else {
                    description = "";
                }
            }
        }
        // The format string takes the built text as its only argument. An empty description skips
        // formatting, so the caller can tell that nothing was found.
        return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }
    
	/**
	 * Checks, in this order, that external storage is mounted, that a playlist exists, that the
	 * index is valid, that the track is not a live stream, and, for ringtones only, that the
	 * device has telephony. Only then does it start SetRingtoneService with the track, the
	 * playlist folder and the RingtoneManager type. Its outcome comes back through
	 * setRingtoneReceiver, and each failed check shows a long toast instead.
	 */
	private void setTrackAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				}
				if (track != null) {
					// getSoundTypeName puts the chosen kind (ringtone, notification or alarm) into
					// the message. It throws for any other type.
					if (track.getTrackType().isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						// Reached only for a ringtone request on a device whose TelephonyManager
						// reports PHONE_TYPE_NONE. Notification and alarm sounds are still allowed
						// there.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The playlist folder is passed along with the item, since the service
						// receives the item alone and no playlist.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to read the saved JSON file, giving it the maximum cache
	 * age in milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast. onCreate passes 0 when track info was involved and 86,400,000 (24 hours)
	 * otherwise, and onRestart always passes 24 hours.
	 */
	private void loadPlaylist(long maxCacheAgeInMillis) {
		Intent loadIntent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.action.LOAD", null, this, Audio102419_PlaylistManager.class);
        loadIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102419_playlist.json");
        loadIntent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeInMillis);
        startService(loadIntent);
	}
	
	/**
	 * Installs the current playlist in the list, restores the saved scroll position, and may start
	 * autoplay. It does nothing for a null list view.
	 */
	private void bindPlaylistAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter. Later calls swap the playlist into the existing
            // adapter, so the list view keeps its adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio102419));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list view scroll state.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            // Reads the values savePosition wrote. With nothing saved, both default to 0, which
            // puts the first row at the top.
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Autostart plays track 0 when the service has a pending play request, or when it is
            // playing some other playlist. If the playlist or the service is still missing, the
            // flag stays set for a later call.
            if (autostartPending && playlist != null && audioService != null) {
                boolean isJustLikeAudioServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isPlaybackRequested() || (audioService.isPlaybackActive() && !isJustLikeAudioServicePlaylist))  {
                    playTrackAt(0);
                }
                // Cleared after the check, so autostart happens at most once per pending request.
                autostartPending = false;
            }
        }
	}

	/**
	 * Static forwarders like this one give the companion receiver, connection and runnable classes
	 * access to private members of a given activity.
	 */
	static void bindAdapter(Audio102419 activity, ListView listView) {
	    activity.bindPlaylistAdapter(listView);
	}

	/**
	 * Fills the track info texts for an item. Stream metadata, when present, adds a second title
	 * line and a five-line status block. Artist, album and year are always set to empty, so
	 * onPrepareDialog hides those sections, and the description comes from the item itself.
	 */
	static void setTrackInfo(Audio102419 activity, AudioItem item, StreamMetadata metadata) {
	    // The != test is an identity comparison with the shared empty instance. Only that exact
	    // object takes the plain path.
	    if (metadata != null && metadata != StreamMetadata.empty()) {
	        String newline = System.getProperty("line.separator");
	        // The stream title goes under the item title after a blank line. Example: "Station"
	        // and "Song" give "Station", an empty line, then "Song".
	        if (metadata.getStreamTitle().length() > 0) {
	            activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getStreamTitle();
	        } else {
	            activity.trackInfoTitle = item.getTitle();
	        }
	        // Builds five lines from the metadata: online or offline (any non-zero status counts
	        // as online), current listeners out of capacity, peak listeners, maximum listeners and
	        // bitrate.
	        activity.trackInfoShoutcast = new StringBuilder()
	                .append(metadata.getOnlineStatus() != 0
	                        ? activity.getString(R.string.metadata_status_online)
	                        : activity.getString(R.string.metadata_status_offline))
	                .append(newline)
	                .append(activity.getString(R.string.metadata_current_listeners,
	                        metadata.getCurrentListeners(), metadata.getListenerCapacity()))
	                .append(newline)
	                .append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
	                .append(newline)
	                .append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
	                .append(newline)
	                .append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
	                .toString();
	    } else {
	        activity.trackInfoTitle = item.getTitle();
	        activity.trackInfoShoutcast = "";
	    }
	    // Setting these to empty, rather than null, still hides their sections, because
	    // onPrepareDialog tests for null and for length 0.
	    activity.trackInfoArtist = "";
	    activity.trackInfoAlbum = "";
	    activity.trackInfoYear = "";
	    activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Each connection is created once per activity. bindService and unbindService receive the same
	 * object, which Android requires to undo a binding.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

	/**
	 * Applies the mode to the screen playlist, reshuffling it when shuffle is chosen, and then to
	 * the service playlist. It updates the indicator, stores the mode name under PLAYLIST_MODE,
	 * and shows the optional toast.
	 */
	private void setPlaylistMode(PlayMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayMode(mode);
            if (mode == PlayMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
	    Playlist audioServicePlaylist = null;
	    if (audioService != null) {
	        audioServicePlaylist = audioService.getPlaylist();
	    }
	    // Without a service playlist only the screen playlist, the indicator and the preference
	    // change.
	    if (audioServicePlaylist != null) {
	        audioServicePlaylist.setPlayMode(mode);
	        boolean isJustLikeAudioServicePlaylist = false;
	        // The service playlist is shuffled only when its order differs from the screen
	        // playlist's. If the two already share one order, for example after the shuffle above,
	        // they stay in that order.
	        if (mode == PlayMode.SHUFFLE) {
                if (playlist != null) {
                    isJustLikeAudioServicePlaylist = audioServicePlaylist.hasSameOrder(playlist);
                }
                if (!isJustLikeAudioServicePlaylist) {
                    audioServicePlaylist.shuffle();
                }
	        }
	    }
	    updateShuffleIndicator(mode);
        // This preferences file is the one getPlaylistMode and getRepeatMode read. commit() writes
        // synchronously, so the stored mode is current when the method returns.
        SharedPreferences prefs = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
	    // Menu choices pass null and change the mode without a toast. The indicator clicks pass a
	    // message.
	    if (toastMessage != null && toastMessage.length() > 0) {
	        showToast(toastMessage);
	    }
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayMode mode) {
	    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
	    if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
	    }
	}
	
	/**
	 * OFF, ONE_TRACK and ALL_TRACKS each have their own icon. Any other value falls back to the
	 * off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
            }
        }
	}
	
	/**
	 * Sets the repeat mode on the service and on the screen playlist, whichever exist. It updates
	 * the icon, stores the mode name under REPEAT_MODE for getRepeatMode, and shows the optional
	 * toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
	}

    /**
     * Shows the pause button only while the service is playing and its playlist matches this
     * screen's. Playback of any other list leaves the play button visible. The buttons are looked
     * up once and then cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean showPauseButton = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed feature switches that the companion classes read through these static methods.
     */
    static boolean isSeekBarRefreshEnabled() {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service gives for that URI. Without a bound cache service it returns false.
     */
    static boolean isCached(Audio102419 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

	/**
	 * Null is never new. Any other value is new unless it equals lastHtml, so with lastHtml still
	 * null every non-null string counts as new.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Makes position the current index, hands the screen playlist to the service, turns off
	 * auto-resume and starts the service's play action with TRACK_INDEX. The list adapter must
	 * already be set, because the track is read from it.
	 */
	private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem)getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX", position);
            // Starting the service, not only binding it, lets playback continue after this
            // activity unbinds in onStop.
            startService(intent);
            // Dropping the cached view makes updateSeekBar look it up again and write the
            // now-playing text into it.
            trackTitleView = null;
            // Without a connection, the same intent is used to bind. Otherwise the seek bar is
            // refreshed now, from the service's duration and position.
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
	}

	static void postTrackInfo(Audio102419 activity, AudioItem item, StreamMetadata metadata) {
	    activity.scheduleTrackInfo(item, metadata);
	}

	/**
	 * Hands a newly loaded playlist to the service. If the service is busy with an unrelated list,
	 * it returns early and the service is left untouched. Otherwise the track the service is
	 * playing stays selected in the new list, the service's playback state is copied onto it, and
	 * it becomes the service playlist.
	 */
	static void syncServicePlaylist(Audio102419 activity, Playlist newPlaylist) {
	    if (activity.audioService != null && newPlaylist != null) {
	        Playlist audioPlaylist = activity.audioService.getPlaylist();
	        if (audioPlaylist != null) {
	            // Runs before any comparison, so each comparison below starts with an empty
	            // Playlist cache.
	            Playlist.clearCache();
	            // When the service list is the screen's own list, no index needs to be carried
	            // over, and only the playback state is copied.
	            if (!audioPlaylist.isIdentical(activity.playlist)) {
	                // The service is playing a different list, and this new one does not match it,
	                // so the service keeps its list.
	                if (!audioPlaylist.matches(newPlaylist)) {
	                    return;
	                }
	                // Keep the track the service is playing selected in the new playlist.
	                int newIndex = audioPlaylist.getCurrentIndex();
	                // The old index is kept only if it still points at the playing item. Otherwise
	                // the item is looked up by equality, then by URI. Example: index -1 with the
	                // playing item at position 5 of the new list gives 5. No playing item gives
	                // -1.
	                if (newIndex == -1 ||
	                    !AudioItem.isSameTrack(audioPlaylist.getItem(newIndex), activity.audioService.getCurrentItem())) {
	                    AudioItem newTrack = activity.audioService.getCurrentItem();
	                    if (newTrack != null) {
	                        newIndex = newPlaylist.indexOf(newTrack);
	                        if (newIndex == -1) {
	                            newIndex = newPlaylist.indexOfUri(newTrack.getUri());
	                        }
	                    } else {
	                        newIndex = -1;
	                    }
	                }
	                // An index of -1, or one past the end of the new list, leaves the new list's
	                // own current index as it is.
	                if (newPlaylist.isValidIndex(newIndex)) {
	                    newPlaylist.setCurrentIndex(newIndex);
	                }
	            }
	            newPlaylist.setPlaybackState(activity.audioService.getState());
	        }
	        // Also runs when the service had no playlist yet, so the new list becomes its first.
	        activity.audioService.setPlaylist(newPlaylist);
	        activity.audioService.syncPlaylist();
	    }
	}

	static void setPlayPauseButtons(Audio102419 activity, boolean isPlaying) {
	    activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Null and empty messages are ignored.
	 */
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

	static boolean isSeekBarRebindEnabled() {
	    return false;
	}

	/**
	 * Lets the companion classes run the stream-URI check that onPrepareDialog uses.
	 */
	static boolean checkNewHtml(Audio102419 activity, String html) {
	    return activity.isNewHtml(html);
	}
	
    /**
     * Maps the three RingtoneManager types used by the context menu to display names for the
     * toasts. Any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
	
    /**
     * Looks the view up once and then caches it. If the layout has no such view, the text is
     * dropped.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * Returns 0 so that callers can reset the field and use the value in one expression.
     * clearPendingTrackInfoItem, clearLoadTask, clearAutostart and clearCacheStore follow the same
     * pattern.
     */
    static int resetTrackInfoScroll(Audio102419 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }
    
    /**
     * The cached view is also used by showProgressIndicator, so the indicator can show only after
     * this method has run once.
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean isCacheStatusEnabled() {
        return false;
    }

    static AudioItem clearPendingTrackInfoItem(Audio102419 activity) {
        activity.pendingTrackInfoItem = null;
        return null;
    }
    
	/**
	 * Creates a playlist that has a key and the current modes but no resources, and registers it
	 * with the manager as the current playlist. The manager service is then told to fill it from
	 * the four resource arrays and save the result to the JSON file. A PLAYLIST_EXPANDED or ERROR
	 * broadcast reports back, and the refresh spinner runs in the meantime.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio102419_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder.withKey("Audio102419/playlist_549296_574534_102419")
		    .withLoadPolicy(LoadPolicy.AUTOMATIC)
		    .withPlayMode(getPlaylistMode())
		    .withRepeatMode(getRepeatMode())
		    .withClassName(getClass().getName())
		    .build();
		if (newPlaylist != null) {
			// This is set before the intent is sent, because the EXPAND intent carries resource
			// ids and the file name but not the playlist itself.
			Audio102419_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audio102419_track_files);
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio102419_track_titles);
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio102419_track_descriptions);
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio102419_track_types);
			intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102419_playlist.json");
	        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// If the refresh menu item does not exist yet, the spinner is deferred until
			// onCreateOptionsMenu.
			showRefreshProgress();
		} else {
			// If building fails, the existing playlist is rebound so that the list still shows
			// something.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistAdapter(getListView());
		}
		
	}

    /**
     * statusText is stored even if the view is missing, so the text still goes into the saved
     * bundle and is shown again after recreation.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static LoadTask clearLoadTask(Audio102419 activity) {
        activity.loadTask = null;
        return null;
    }
    
	/**
	 * Reads the stored mode name and defaults to OFF. RepeatMode.valueOf throws
	 * IllegalArgumentException for a name that is not a constant. The playlist, service and OFF
	 * fallbacks are used only when no preferences object is returned. Example: a stored
	 * "ALL_TRACKS" gives ALL_TRACKS.
	 */
	final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode: the stored PLAYLIST_MODE name, defaulting to SEQUENTIAL, with
     * the fallbacks used only when no preferences object is returned.
     */
    final PlayMode getPlaylistMode() {
        PlayMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.priletro.ceramah.habib.rizieq.lengkap.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlayMode.valueOf(prefs.getString("PLAYLIST_MODE", PlayMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and the pixel top of its view, so bindPlaylistAdapter can
	 * restore the scroll with setSelectionFromTop. Example: row 12 scrolled 30 px up stores
	 * listIndex 12 and listTop -30. An empty list stores top 0. The playback state and current
	 * index are stored as well when a playlist exists.
	 */
	private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = (view == null) ? 0 : view.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
	}

	/**
	 * True only when a service is connected and its playlist matches the screen's. Prev, next, the
	 * seek bar and the pause button all depend on this.
	 */
	final boolean isPlayingPlaylist() {
	    return audioService != null &&
	           playlist != null &&
	           playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Needs both views. Until currentTimeView has been looked up, the indicator is not shown.
	 */
	static void showProgressIndicator(Audio102419 activity) {
	    if (activity.progressIndicator != null && activity.currentTimeView != null) {
	        activity.progressIndicator.show();
	        activity.currentTimeView.setVisibility(View.VISIBLE);
	    }
	}

    /**
     * A missing TelephonyManager counts as telephony present. Only an explicit PHONE_TYPE_NONE is
     * treated as no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
	/**
	 * Builds plain-text share content. It first tries the service's now-playing text plus a
	 * shareable URI of the playing item. Without a service track, it uses describeTrack on the
	 * screen playlist's current item. If everything is empty, it falls back to "listening to" the
	 * theme label.
	 */
	private Intent createShareIntent() {
	    String description = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a title, though a shareable URI of the
            // playing item can still be.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.hasShareableUri()) {
                if (description.length() > 0) description += " ";
                description += track.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // A current index of -1 skips this branch, so the theme label is used.
            AudioItem track = playlist.getCurrentItem();
            description = describeTrack(track);
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to, ThemeUtil.getThemeLabel(this, themeIndex));
        }
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}
	
	/**
	 * Swaps the refresh item's icon for an indeterminate progress layout. refreshInProgress is
	 * true only while such a request waits for the menu.
	 */
	private void showRefreshProgress() {
		// The menu item may not exist yet.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// Show progress when the menu item is initialized in onCreateOptionsMenu().
			refreshInProgress = true;
		}
	}

	/**
	 * Called when a track changes or stops. It returns the bar and the elapsed time to zero
	 * without touching the maximum.
	 */
	static void resetSeekBar(Audio102419 activity) {
	    if (activity.seekBar == null) {
	        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	    }
	    if (activity.seekBar != null) {
	        activity.seekBar.setProgress(0);
	    }
	    activity.setCurrentTime("0:00");
	}
	
	/**
	 * Also clears any pending request, so a menu built later shows the plain refresh item.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

    final void updateSeekBar() {
        // Looked up on every call, because onStop sets the field to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        // Set up progress bar.
        if (audioService != null && isPlayingPlaylist()) {
            // The bar can be dragged only while this screen's playlist is the one playing. For any
            // other list it is disabled.
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // The bar's units are the service's position and duration values. A position of -1
                // is shown as 0 and "0:00", and a duration of -1 is shown as "0:00".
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
                // While playing, an update is posted one second (1000 ms) ahead. Paused or stopped
                // playback leaves the bar still.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener is set on every refresh, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
        }
    }
    }

    /**
     * Asks the manager service to write the current playlist to the JSON file. The result is
     * reported by a PLAYLIST_SAVED or ERROR broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.action.SAVE", null, this, Audio102419_PlaylistManager.class);
        intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.PlaylistManager.extra.FILENAME", "Audio102419_playlist.json");
        // Set before sending, since the SAVE intent carries only the file name.
        Audio102419_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void hideProgressIndicator(Audio102419 activity) {
        if (activity.progressIndicator != null) {
            activity.progressIndicator.hide();
        }
    }

    /**
     * Both icons come from the stored preferences, not from the playlist objects.
     */
    static void updateModeIndicators(Audio102419 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio102419 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearAutostart(Audio102419 activity) {
        activity.autostartPending = false;
        return false;
    }

    static AudioCacheStore clearCacheStore(Audio102419 activity) {
        activity.cacheStore = null;
        return null;
    }
    
    /**
     * Clears the fetch state first, so that a saved bundle no longer holds a pending item and a
     * recreated activity does not start the fetch again. The result is posted to the main-thread
     * handler, so it runs on the UI thread even when called from a fetch callback.
     */
    private void scheduleTrackInfo(AudioItem item, StreamMetadata metadata) {
        loadTask = null;
        pendingTrackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayTrackRunnable(this, item, metadata));
        }
    }
	
	/**
	 * Added to list row positions to get playlist indexes in onListItemClick and in both context
	 * menu methods.
	 */
	private int listOffset;
	
	/**
	 * Driven by a BlinkRunnable bound to this activity. It is shown and hidden only through the
	 * static helpers.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable(this));

	/**
	 * Created while the activity is constructed, on the main thread, so posted runnables run on
	 * the main looper.
	 */
	private final Handler uiHandler = new Handler();
    /**
     * Rotation captured in onCreate. It stays -1 if no default display is returned.
     */
    private int displayRotation = -1;
	/**
	 * Posted by updateSeekBar one second ahead while playback is running.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable(this);

    /**
     * This activity defines no request codes of its own, so every result goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        switch (requestCode) {
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // The helper runs before the default handling, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Routes the transport buttons and the two mode indicators. Play, pause and stop go to the
     * service as start intents, while prev and next act on the service only when it is playing
     * this playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, track 0 is requested. Example: the screen playlist's
                    // current index 4 plays the fifth track.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing another list, or none, prev and next only move the
                // screen playlist's selection and redraw the rows. Nothing starts playing.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackAdvance.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes. Any mode other than SEQUENTIAL turns shuffle off.
                PlayMode current = getPlaylistMode();
                if (current == PlayMode.SEQUENTIAL) {
                    setPlaylistMode(PlayMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }
    
	/**
	 * Handles a chosen context menu entry for one list row. The group id selects the action, and
	 * the item id carries the row.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
	    boolean handled = true;
	    // The item id is the row position set in onCreateContextMenu. -1 is passed to the
	    // superclass instead.
	    int positionInData = menuItem.getItemId();
        if (positionInData == -1) {
            handled = super.onContextItemSelected(menuItem);
        } else {
            // Row plus listOffset gives the playlist index. With the offset 0, row 3 is playlist
            // index 3.
            positionInData += listOffset;
	        switch (menuItem.getGroupId()) {
	            case CONTEXT_MENU_RINGTONE:
	            	if (ringtoneEnabled) {
	            		setTrackAsSound(positionInData, RingtoneManager.TYPE_RINGTONE);
	            	}
	                break;
	            case CONTEXT_MENU_NOTIFICATION_SOUND:
	                if (notificationSoundEnabled) {
	                	setTrackAsSound(positionInData, RingtoneManager.TYPE_NOTIFICATION);
	                }
	                break;
	            case CONTEXT_MENU_ALARM_SOUND:
	                if (alarmSoundEnabled) {
	                    setTrackAsSound(positionInData, RingtoneManager.TYPE_ALARM);
	                }
	                break;
	            case CONTEXT_MENU_SHARE:
	                if (shareEnabled) {
	                    // Builds its own intent for the chosen row rather than for the current
	                    // track. An empty description falls back to the theme label.
	                    Intent intent = null;
	                    if (playlist != null) {
	                        AudioItem item = playlist.getItem(positionInData);
	                        if (item != null) {
	                            String description = describeTrack(item);
	                            if (description.length() == 0) {
	                                description = getString(R.string.listening_to, 
	                                    ThemeUtil.getThemeLabel(this, themeIndex));
	                            }

	                            intent = new Intent(Intent.ACTION_SEND);
	                            intent.setType("text/plain");
	                            intent.putExtra(Intent.EXTRA_TEXT, description);
	                        } else {
	                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	                        }
	                    } else {
	                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                    }
	                    if (intent != null) {
	                        startActivity(intent);
	                    }
	                }
	                break;
	            case CONTEXT_MENU_TRACK_INFO:
	                if (playlist != null) {
	                    AudioItem item = playlist.getItem(positionInData);
	                    if (item != null) {
	                        item.getTrackType().isStream();
	                        // The progress dialog is shown first, and onPrepareDialog starts the
	                        // actual fetch using pendingTrackInfoItem.
	                        pendingTrackInfoItem = item;
	                        showDialog(DIALOG_GETTING_TRACK_INFO);
	                    }
	                }
	                break;
	            case CONTEXT_MENU_PLAY_TRACK:
	                playTrackAt(positionInData);
	                break;
	            case CONTEXT_MENU_BEGIN_PLAYBACK:
	                playTrackAt(positionInData);
	                break;
	            case CONTEXT_MENU_PAUSE_PLAYBACK:
	                // Pause and stop act only when the service is playing this playlist and the
	                // row is its current track. Otherwise nothing happens.
	                if (audioService != null && playlist != null) {
	                    Playlist audioServicePlaylist = audioService.getPlaylist();
	                    if (playlist.matches(audioServicePlaylist)) {
	                        if (playlist.isCurrentIndex(positionInData)) {
	                            audioService.syncPlaylist();
	                            audioService.setAutoResume(false);
	                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	                        }
	                    }
	                }
	                break;
	            case CONTEXT_MENU_STOP_PLAYBACK:
	                if (audioService != null && playlist != null) {
	                    Playlist audioServicePlaylist = audioService.getPlaylist();
	                    if (playlist.matches(audioServicePlaylist)) {
	                        if (playlist.isCurrentIndex(positionInData)) {
	                            audioService.syncPlaylist();
	                            audioService.setAutoResume(false);
	                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	                        }
	                    }
	                }
	                break;
	            case CONTEXT_MENU_RESET_PLAYBACK_POSITION:
                    // When the row is the playing track of this playlist, playback seeks to 0 and
                    // the cached position is cleared. For any other row only the cached position
                    // is cleared, which requires a bound cache service. The rows are redrawn only
                    // if something was reset.
                    if (audioService != null && playlist != null) {
                        boolean positionReset = false;
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        if (playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(positionInData)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPlaybackPosition(playlist.getTrackUri(positionInData), 0);
                            }
                            positionReset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getTrackUri(positionInData), 0);
                            positionReset = true;
                        }
                        if (positionReset) {
                            // Refresh the list rows.
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
	                break;
	            case CONTEXT_MENU_DELETE_TRACK:
                    // Deletes the cached copy directly when the cache service is bound, or else
                    // sends a DELETE intent with the item's URI.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(positionInData);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item.getUri());
                            } else {
                                Intent intent = new Intent(
                                    "com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DELETE", 
                                    null, 
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                                intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
	                break;
	            case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
	                if (playlist != null) {
	                    AudioItem item = playlist.getItem(positionInData);
	                    // Only remote tracks that are not live streams can be downloaded. AUTOPLAY
	                    // true asks for playback once the file arrives.
	                    if (item != null && item.isRemote() && !item.getTrackType().isStream()) {
	                        if (audioCacheService != null) {
	                            audioCacheService.download(item.getUri(), false, true);
	                        } else {
	                            Intent intent = new Intent(
	                                "com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD", 
	                                null, 
	                                getApplicationContext(), 
	                                AudioCacheService.class);
	                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", item.getUri());
	                            intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", true);
	                            startService(intent);
	                        }
	                    }
	                }
	                break;
	            case CONTEXT_MENU_DOWNLOAD_FILE:
	                if (playlist != null) {
	                    AudioItem item = playlist.getItem(positionInData);
	                    // Same as download-and-play, except AUTOPLAY is false, so the file is only
	                    // cached.
	                    if (item != null && item.isRemote() && !item.getTrackType().isStream()) {
	                        if (audioCacheService != null) {
	                            audioCacheService.download(item.getUri(), false, false);
	                        } else {
	                            Intent intent = new Intent(
	                                    "com.priletro.ceramah.habib.rizieq.lengkap.AudioCache.action.DOWNLOAD", 
	                                    null, 
	                                    getApplicationContext(), 
	                                    AudioCacheService.class);
	                                intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.FROM_URI", item.getUri());
	                                intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.AUTOPLAY", false);
	                                startService(intent);
	                        }
	                    }
	                }
	                break;
	            case CONTEXT_MENU_REMOVE_TRACK:
                    // Needs a bound cache service. Unlike delete and download, there is no intent
                    // fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(positionInData);
                        if (item != null) {
                            audioCacheService.removeTrack(item.getUri());
                        }
                    }
	                break;
	            default:
	                handled = super.onContextItemSelected(menuItem);
	                break;
	        }
	    }
		return handled;
	}
	
	/**
	 * Inflates the transport controls and wires their listeners, applies the theme, restores saved
	 * state, then builds the playlist or asks the manager service for it. When the manager is
	 * already busy, its broadcast delivers the playlist later.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated view keeps the id from its own layout instead of taking the
            // stub's id.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If parsing fails with IllegalArgumentException, the title keeps its
                        // default color.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Listeners are wired once here. Stop has no listener set in this method.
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
        ImageButton button;
        button = (ImageButton)findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) button.setOnClickListener(this);
        button = null;
        View imageBox;
        imageBox = findViewById(R.id.indicator_shuffle_box);
        if (imageBox != null) imageBox.setOnClickListener(this);
        imageBox = findViewById(R.id.indicator_repeat_box);
        if (imageBox != null) imageBox.setOnClickListener(this);
        imageBox = null;
        // Read only once, so a restart of this same instance keeps its theme.
        if (themeIndex == -1) {
            themeIndex = ThemeUtil.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Always false for this screen, which selects the plain list styling.
            boolean isPodcastList = false;
            ThemeUtil.applyActionBarStyle(actionBar, isPodcastList, actionBarStyler.getStyle(this, "list"));
            ThemeUtil.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        // This registration is what makes long-presses call onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);
        View backgroundFrosting = (View)findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB color: alpha 0x7f, 127 of 255 or about half opacity, over dark gray 0x333333.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        boolean isGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastHtml;
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch was pending or the dialog was up. It is used only to pick the
            // cache age below.
            isGettingTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        autostartPending = false;
        
        // ---- Begin initializing playlist ----
        PlaylistBuilder builder;
        // If the manager service is not loading or expanding, this method starts the work itself.
        // Otherwise the manager's broadcast will bring the playlist.
        if (!Audio102419_PlaylistManager.isLoadingOrExpanding(this)) {
            // The playlist manager service isn't running: load or build the playlist here.
            int trackTypesResId = R.array.Audio102419_track_types;
            int trackFilesResId = R.array.Audio102419_track_files;
            playlistExpandable = Playlist.canExpand(this, trackTypesResId, trackFilesResId);
            if (playlistExpandable) {
                needRefreshAction = true;
                // ---- Begin loading saved playlist ----
                long maxCacheAgeInMillis = (showingTrackInfo || isGettingTrackInfo) ? 0 : 24 * 60 * 60 * 1000;
                // The maximum age is 0 when track info was involved, and 24*60*60*1000 =
                // 86,400,000 ms otherwise. The int product fits and is widened to long.
                loadPlaylist(maxCacheAgeInMillis);
            } else {
                    // ---- Begin building new playlist from resources ----
                    builder = new PlaylistBuilder(this);
                    // Built synchronously from the four resource arrays with the stored modes, so
                    // the list can be bound right away.
                    playlist = builder.withKey("Audio102419/playlist_549296_574534_102419")
                        .withResources(this, 
                            R.array.Audio102419_track_files, 
                            R.array.Audio102419_track_titles, 
                            R.array.Audio102419_track_descriptions, 
                            R.array.Audio102419_track_types)
                        .withLoadPolicy(LoadPolicy.AUTOMATIC)
                        .withPlayMode(getPlaylistMode())
                        .withRepeatMode(getRepeatMode())
                        .withClassName(getClass().getName())
                        .build();
                    bindPlaylistAdapter(listView);
            }
        } else {
            // After recreation the bundle already holds these flags. Only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                // Fresh start while the playlist manager service is still running.
                playlistExpandable = Playlist.canExpand(this, 
                    R.array.Audio102419_track_types,
                    R.array.Audio102419_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio102419_PlaylistManager.isExpanding(this)) {
                // Playlist is already being expanded.
                showRefreshProgress();
            }
        }
        // ---- End initializing playlist ----
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Passes the content layout to the helper.
        LifecycleHelper.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));

        ActivityHelper.setup(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for rows that map to a valid playlist index. The track info entry also
     * needs a non-null item. The cast assumes the menu comes from the list view registered in
     * onCreate.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The raw row, not positionInData, is stored as each item id. onContextItemSelected adds
		// listOffset once more itself.
		int positionInData = info.position + listOffset;
		if (playlist != null) {
		    if (playlist.isValidIndex(positionInData)) {
		        AudioItem item = playlist.getItem(positionInData);
		        if (item != null) {
		            String title = item.getTitle();
		            menu.setHeaderTitle(title);
		            menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
		        } else {
		            menu.setHeaderTitle(R.string.audio_context_menu_title);
		        }
		        // The ringtone entry is left out on devices without telephony, matching the check
		        // in setTrackAsSound.
		        if (ringtoneEnabled && hasTelephony()) {
		            menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
		        }
		        if (notificationSoundEnabled) {
		            menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
		        }
		        if (alarmSoundEnabled) {
		            menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
		        }
		        if (shareEnabled) {
		            menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
		        }
		    }
		}
	}

	/**
	 * Builds each managed dialog on first use. onPrepareDialog fills its contents before each
	 * showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		    case DIALOG_ABOUT:
		        return AboutDialogFactory.createAboutDialog(this);
	        case DIALOG_TRACK_INFO:
	            // Kept in a field so onPrepareDialog and onSaveInstanceState can find the dialog's
	            // views. It is inflated without a parent, so its root layout parameters are not
	            // applied.
	            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	            return new AlertDialog.Builder(this)
	            	   .setTitle(R.string.track_info_dialog_title)
	                   .setView(trackInfoView)
	                   .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
	                   .setOnCancelListener(new DialogCancelListener(this))
	                   .create();
	        case DIALOG_GETTING_TRACK_INFO:
	        {
	            ProgressDialog dialog = new ProgressDialog(this);
	            dialog.setMessage(getString(R.string.getting_track_info));
	            dialog.setIndeterminate(true);
	            // Cancelling the progress dialog goes through a listener bound to this activity.
	            dialog.setOnCancelListener(new CancelTrackLoadListener(this));
	            return dialog;
	        }
		}
		// Unknown ids go to the superclass.
		return super.onCreateDialog(id);
		
	}

	/**
	 * Inflates the list menu, then the default menu. The share provider receives an intent built
	 * at this moment, and the refresh item is kept only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // The provider keeps this intent, so its text reflects the track at the time
                    // the menu was built.
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner deferred by showRefreshProgress is started here now that the item exists.
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (refreshInProgress) {
		        showRefreshProgress();
		    }
		} else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running fetch with cancel(true) and drops the service and image references.
	 */
	@Override
	protected void onDestroy() {
	    LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
            loadTask.cancel(true);
	        loadTask = null;
	    }
        pendingTrackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
	}
	
	/**
	 * Plays the tapped track. A negative playlist index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int positionInData = position + listOffset;
		if (positionInData >= 0) {
			playTrackAt(positionInData);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Menu actions set handled to true when they consume the item. Unhandled items go to ThemeUtil
	 * and then to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
	        case R.id.stop:
	            if (audioService != null) {
	                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	            }
	            handled = true;
	            break;
	        case R.id.refresh:
	            // The scroll is saved before expanding, so bindPlaylistAdapter can restore it when
	            // the expanded list arrives.
	            savePosition();
            	expandPlaylist();
	            handled = true;
	            break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
	        // The shuffle entries leave handled false, so ThemeUtil and the superclass still see
	        // them.
	        case R.id.shuffle_mode_off:
	            setPlaylistMode(PlayMode.SEQUENTIAL, null);
	            break;
	        case R.id.shuffle_mode_on:
	            setPlaylistMode(PlayMode.SHUFFLE, null);
	            break;
	        case R.id.repeat_mode_off:
	            // The repeat entries apply and count as handled only when a playlist exists.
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
            // In every case the no_current_track toast is shown and the item counts as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
	            break;
        }
        if (!handled) {
            handled = ThemeUtil.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
	}

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll available to bindPlaylistAdapter after any return
        // to this screen.
        savePosition();
        retainingInstance = false;
    }

    /**
     * For the track info dialog it fills five sections from the track info fields, each hidden
     * when its text is empty. For the progress dialog it starts the fetcher that matches the
     * pending item's kind.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
		    if (showingTrackInfo) {
		        if (trackInfoView != null) {
            		TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
            		if (titleView != null) {
            			// An empty title shows the track_has_no_title string instead of a blank
            			// line.
            			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            				titleView.setText(trackInfoTitle);
            			} else {
            				titleView.setText(getString(R.string.track_has_no_title));
            			}
        		}
            		View artistHeadingTextView = (View)trackInfoView.findViewById(R.id.artist_heading);
            		View artistDividerView = (View)trackInfoView.findViewById(R.id.artist_line);
            		TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            		// Heading, divider and text change visibility together. The album, year,
            		// trackInfoShoutcast and description sections below follow the same rule.
            		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            			if (artistHeadingTextView != null) {
            				artistHeadingTextView.setVisibility(View.VISIBLE);
            			}
            			if (artistDividerView != null) {
            				artistDividerView.setVisibility(View.VISIBLE);
            			}
            			if (artistTextView != null) {
            				artistTextView.setText(trackInfoArtist);
            				artistTextView.setVisibility(View.VISIBLE);
            			}
            		} else {
            			if (artistHeadingTextView != null) {
            				artistHeadingTextView.setVisibility(View.GONE);
            			}
            			if (artistDividerView != null) {
            				artistDividerView.setVisibility(View.GONE);
            			}
            			if (artistTextView != null) {
            				artistTextView.setVisibility(View.GONE);
            			}
            		}
            		View albumHeadingTextView = (View)trackInfoView.findViewById(R.id.album_heading);
            		View albumDividerView = (View)trackInfoView.findViewById(R.id.album_line);
            		TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
            		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            			if (albumHeadingTextView != null) {
            				albumHeadingTextView.setVisibility(View.VISIBLE);
            			}
            			if (albumDividerView != null) {
            				albumDividerView.setVisibility(View.VISIBLE);
            			}
            			if (albumTextView != null) {
            				albumTextView.setText(trackInfoAlbum);
            				albumTextView.setVisibility(View.VISIBLE);
            			}
            		} else {
            			if (albumHeadingTextView != null) {
            				albumHeadingTextView.setVisibility(View.GONE);
            			}
            			if (albumDividerView != null) {
            				albumDividerView.setVisibility(View.GONE);
            			}
            			if (albumTextView != null) {
            				albumTextView.setVisibility(View.GONE);
            			}
            		}
            		View yearHeadingTextView = (View)trackInfoView.findViewById(R.id.year_heading);
            		View yearDividerView = (View)trackInfoView.findViewById(R.id.year_line);
            		TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
            		if (trackInfoYear != null && trackInfoYear.length() > 0) {
            			if (yearHeadingTextView != null) {
            				yearHeadingTextView.setVisibility(View.VISIBLE);
            			}
            			if (yearDividerView != null) {
            				yearDividerView.setVisibility(View.VISIBLE);
            			}
            			if (yearTextView != null) {
            				yearTextView.setText(trackInfoYear);
            				yearTextView.setVisibility(View.VISIBLE);
            			}
            		} else {
            			if (yearHeadingTextView != null) {
            				yearHeadingTextView.setVisibility(View.GONE);
            			}
            			if (yearDividerView != null) {
            				yearDividerView.setVisibility(View.GONE);
            			}
            			if (yearTextView != null) {
            				yearTextView.setVisibility(View.GONE);
            			}
            		}
            		View shoutcastHeadingTextView = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
            		View shoutcastDividerView = (View)trackInfoView.findViewById(R.id.shoutcast_line);
            		TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            			if (shoutcastHeadingTextView != null) {
            				shoutcastHeadingTextView.setVisibility(View.VISIBLE);
            			}
            			if (shoutcastDividerView != null) {
            				shoutcastDividerView.setVisibility(View.VISIBLE);
            			}
            			if (shoutcastTextView != null) {
            				shoutcastTextView.setText(trackInfoShoutcast);
            				shoutcastTextView.setVisibility(View.VISIBLE);
            			}
            		} else {
            			if (shoutcastHeadingTextView != null) {
            				shoutcastHeadingTextView.setVisibility(View.GONE);
            			}
            			if (shoutcastDividerView != null) {
            				shoutcastDividerView.setVisibility(View.GONE);
            			}
            			if (shoutcastTextView != null) {
            				shoutcastTextView.setVisibility(View.GONE);
            			}
            		}
            		View descriptionHeadingTextView = (View)trackInfoView.findViewById(R.id.description_heading);
            		View descriptionDividerView = (View)trackInfoView.findViewById(R.id.description_line);
            		TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
            		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            			if (descriptionHeadingTextView != null) {
            				descriptionHeadingTextView.setVisibility(View.VISIBLE);
            			}
            			if (descriptionDividerView != null) {
            				descriptionDividerView.setVisibility(View.VISIBLE);
            			}
				        if (descriptionTextView != null) {
            				descriptionTextView.setText(trackInfoDescription);
            				descriptionTextView.setVisibility(View.VISIBLE);
            				ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            				if (scrollView != null) {
            					// Posted, so the scroll happens after layout and the saved offset
            					// can apply to the full description height.
            					scrollView.post(new ScrollToPositionRunnable(this, scrollView));
            				}
            			}
            		} else {
            			if (descriptionHeadingTextView != null) {
            				descriptionHeadingTextView.setVisibility(View.GONE);
            			}
            			if (descriptionDividerView != null) {
            				descriptionDividerView.setVisibility(View.GONE);
            			}
            			if (descriptionTextView != null) {
            				descriptionTextView.setVisibility(View.GONE);
            			}
            		}
        		}
		    }
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
		    AudioItem item = pendingTrackInfoItem;
		    if (item != null) {
		        // A stream is fetched only when its URI differs from lastHtml. Otherwise the
		        // result is scheduled at once with empty metadata, which gives the plain title.
		        if (item.getTrackType().isStream()) {
    		        if (isNewHtml(item.getUri())) {
    		            pendingTrackInfoItem = item;
    		            TrackLoadCallbackListener listener = new TrackLoadCallbackListener(this, item);
    		            TrackInfoFetcher fetcher = new TrackInfoFetcher(listener);
    		            loadTask = fetcher;
    		            fetcher.execute(new String[] { item.getUri() });
    		        } else {
    		            scheduleTrackInfo(item, StreamMetadata.empty());
    	            }
    	        } else {
    		        pendingTrackInfoItem = item;
		            MetadataCallbackListener listener = new MetadataCallbackListener(this, item);
                    // Assets are read through a file descriptor from the asset manager. Any other
                    // non-stream item is read by URI.
                    if (item.isAsset()) {
                        AssetInfoFetcher fetcher = new AssetInfoFetcher(listener);
                        loadTask = fetcher;
                        try {
                            String fileUri = item.getUri();
                            // A screen recreated while its playlist still loads has none yet.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder, when present and non-empty, prefixes the asset
                            // path. Example: folder "music" with URI "a.mp3" opens "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                fileUri = folder + "/" + fileUri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fileUri);
                            fetcher.execute(new AssetFileDescriptor[] { fd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // runnable for the failure is posted instead of a fetch.
                            loadTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackLoadRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoFetcher fetcher = new StreamInfoFetcher(listener);
                        loadTask = fetcher;
                        fetcher.execute(new String[] { item.getUri() });
                    }
	            }
		    } else {
		        // With no pending item, only an error runnable is posted.
		        if (uiHandler != null) {
                    uiHandler.post(new ToastErrorRunnable(this));
		        }
            }
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
	    if (shuffleMenuItem != null) {
    	    SubMenu subMenu = shuffleMenuItem.getSubMenu();
    	    if (subMenu != null) {
        	    MenuItem subItem; 
                PlayMode playMode = getPlaylistMode();
        	    if (playMode == PlayMode.SEQUENTIAL) {
        	        subItem = subMenu.findItem(R.id.shuffle_mode_off);
        	    } else {
        	        subItem = subMenu.findItem(R.id.shuffle_mode_on);
        	    }
        	    if (subItem != null) {
                    subItem.setChecked(true);
        	    }
    	    }
	    }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem; 
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        subItem = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        subItem = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        subItem = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        subItem = subMenu.findItem(R.id.repeat_mode_off);
                }
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
	    return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // A playlist built from resources needs no reload.
        if (!playlistExpandable) {
            return;
        }
        LifecycleHelper.onRestart();
        // An expanded playlist is expanded again from resources, and a saved one is reloaded if no
        // older than 24 hours. Any other status does nothing.
        PlaylistStatus status = Audio102419_PlaylistManager.getSavedStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 60 * 60 * 1000);
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The state is applied later, in onResume.
        listState = state.getParcelable("listState");
    }

	@Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then cleared, so a later resume does not jump back to an old
            // position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
	    retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
    
	/**
	 * Writes the keys onCreate reads back. The dialog's scroll offset is read from the live view
	 * only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
	    super.onSaveInstanceState(state);
	    
	    // Also kept in the field, where onResume applies it.
	    listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
	    
	    // Only a pending fetch is saved. On restore, a missing key gives a null item.
	    if (pendingTrackInfoItem != null) {
	        state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
	    }
	    state.putString("LastBad7Html", lastHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo) {
	        if (trackInfoView != null) {
    	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
    	        if (scrollView != null) {
    	            trackInfoScrollY = scrollView.getScrollY();
    	            state.putInt("TrackInfoScrollY", trackInfoScrollY);
    	        }
    	    }
	    }
	    state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
	    state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
	    state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the player service once per start, registers the three receivers if none are
	 * registered, and refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ThemeUtil.updateActionBarTheme(getSupportActionBar(), themeIndex);
		// Read on every start, so a preference changed elsewhere applies when the user returns.
		playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected) {
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                // The START action with PLAYER_TYPE 0 is used only for binding here. Playback
                // itself is started by play intents.
                final String action = "com.priletro.ceramah.habib.rizieq.lengkap.audio.action.START";
                Intent intent = new Intent(action, null, this, AudioService.class);
                intent.putExtra("com.priletro.ceramah.habib.rizieq.lengkap.extra.PLAYER_TYPE", 0);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (audioServiceReceiver == null) {
            // Player broadcasts for state, now-playing text, position, track change and error, all
            // handled by one receiver.
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio102419AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            // Results of a ringtone request started by setTrackAsSound.
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio102419SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Results of the load, save and expand requests sent to the playlist manager.
            IntentFilter filter = new IntentFilter("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.priletro.ceramah.habib.rizieq.lengkap.Audio102419.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio102419PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs before the connection is made if the service is not bound yet. In that case the bar
        // is simply disabled.
        updateSeekBar();        
	}

	/**
	 * Saves the playlist, cancels cache syncing, unbinds the player, unregisters every receiver,
	 * and drops cached views so the next onStart rebuilds them.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	    // No save is started while the manager is already saving or expanding.
	    if (playlistExpandable) {
	        if (!Audio102419_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
	        }
	    }
	    if (cacheSyncTask != null) {
	        cacheSyncTask.cancel(true);
	        cacheSyncTask = null;
	    }
        // A bind still pending is undone too; onStart binds again.
        if (serviceConnected || serviceBindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        // Each receiver is set to null after unregistering, so onStart registers a new one.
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
        // Cached views are dropped so they are looked up again after the activity restarts.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any deferred request, since the menu may be rebuilt later.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
	}

	/**
	 * Empty override: leaving by the Home key does no extra work here.
	 */
	@Override
    protected void onUserLeaveHint() {
    }

}
