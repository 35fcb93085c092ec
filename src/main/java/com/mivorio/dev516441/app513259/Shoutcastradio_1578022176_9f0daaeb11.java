/*
 * Shows a list of radio tracks and streams built from resource arrays, drives an audio playback
 * service and an audio cache service from it, and mirrors playback into the play and pause
 * buttons, seek bar, elapsed time and title line. On create the playlist is either built in place
 * from the arrays or requested from the playlist manager service, which loads the saved JSON file
 * or falls back to expanding the arrays; its broadcasts then install the playlist, copy the
 * service's current track into it and refresh the list. Commands reach the audio service as
 * startService intents. State comes back through local broadcasts that are registered only between
 * onStart and onStop. Once the cache service binds, a background task reconciles cache entries
 * with files on storage and with what is playing. The row context menu opens a track-info dialog
 * filled from stream statistics or file tags, shares a track, and can queue downloads.
 */
package com.mivorio.dev516441.app513259;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as click listener for the control bar and as item-click and context-menu listener for
 * PlaylistAdapter rows, so taps on the list and on the controls both end in playTrack(), the
 * service intents in onClick(), or onContextItemSelected().
 */
public class Shoutcastradio_1578022176_9f0daaeb11 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Switches for the row context menu. With the three sound-setting flags false,
     * onCreateItemContextMenu adds no ringtone, notification or alarm item, so the settings-write
     * and storage-permission path toward SetRingtoneService is reached only if one of them is
     * turned on.
     */
    private static final boolean ALLOW_RINGTONE = false;
    private static final boolean ALLOW_NOTIFICATION = false;
    private static final boolean ALLOW_ALARM = false;
    private static final boolean ALLOW_SHARE = true;
    /**
     * When true, onCreateOptionsMenu pins the toolbar share item as always shown with a share
     * icon; when false it removes the item from the menu.
     */
    private static final boolean SHOW_SHARE_ACTION = true;
    /**
     * Name of the SharedPreferences file that setShuffleMode() and setRepeatMode() write
     * PLAYLIST_MODE and REPEAT_MODE into. It is separate from the activity-private preferences
     * that hold the list position and current track.
     */
    private static final String audioPrefsTag = "com.mivorio.dev516441.app513259.AudioActivity";
    /**
     * Context-menu group ids. Each menu item is added with one of these as its group and the row
     * index as its item id, and onContextItemSelected switches on the group to choose the action,
     * using the item id as the row.
     */
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_CURRENT_TRACK = 14;
    private static final int MENU_PLAY_TRACK = 15;
    private static final int MENU_PAUSE_TRACK = 16;
    private static final int MENU_STOP_TRACK = 17;
    private static final int MENU_DELETE_PLAYING = 18;
    private static final int MENU_DELETE_DOWNLOAD = 19;
    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog. They are
     * only passed to showDialog and removeDialog, never compared with menu groups, so sharing
     * numbers with those groups does not clash.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Launch-intent extras: AutoPlayTrack carries a row index to start once the service binds on a
     * fresh launch, and fromNotification turns off the default start of the first track.
     */
    private static final String INTENT_AUTO_PLAY = "AutoPlayTrack";
    private static final String INTENT_FROM_NOTIFICATION = "fromNotification";
    /**
     * Player type written to audioService.playerType and onto play intents each time this activity
     * hands the service a playlist.
     */
    private static final int PLAYER_TYPE_RADIO = 3;

    /**
     * Actions and extras exchanged with the audio service. The four broadcast actions plus
     * ACTION_ERROR are the ones AudioServiceReceiver is registered for in onStart.
     */
    private static final String ACTION_AUDIO_START = "com.mivorio.dev516441.app513259.audio.action.START";
    private static final String ACTION_AUDIO_PLAY = "com.mivorio.dev516441.app513259.audio.action.PLAY";
    private static final String ACTION_STATE_CHANGED = "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED";
    private static final String ACTION_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String ACTION_POSITION_CHANGED = "com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED";
    private static final String ACTION_TRACK_CHANGED = "com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED";
    private static final String ACTION_ERROR = "com.mivorio.dev516441.app513259.broadcast.ERROR";
    /**
     * Extra keys read from service broadcasts (state, position, now-playing text, error) and
     * written onto play and download intents (track index, playlist id, manager prefix, title,
     * pending load intent, autoplay flag and intent).
     */
    private static final String EXTRA_STATE = "com.mivorio.dev516441.app513259.extra.STATE";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_POSITION = "com.mivorio.dev516441.app513259.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev516441.app513259.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_TITLE = "com.mivorio.dev516441.app513259.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev516441.app513259.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev516441.app513259.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = "com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT";

    /**
     * Cache service actions used when AudioCacheService is not bound, so download and delete
     * requests still reach it through startService.
     */
    private static final String ACTION_CACHE_DOWNLOAD = "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD";
    private static final String ACTION_CACHE_DELETE = "com.mivorio.dev516441.app513259.AudioCache.action.DELETE";

    /**
     * Actions and extras shared with SetRingtoneService: setAsSound() sends the item, its folder
     * and the RingtoneManager type, and SetRingtoneReceiver listens for the two result actions.
     */
    private static final String ACTION_RINGTONE_SET = "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_RINGTONE_ERROR = "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR";
    private static final String EXTRA_RINGTONE_AUDIO_ITEM = "com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_RINGTONE_AUDIO_FOLDER = "com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Requests sent to the playlist manager service and the broadcasts it answers with;
     * PlaylistManagerReceiver turns LOADED, NOT_LOADED, EXPANDED and ERROR into the next step.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.SAVE";
    private static final String ACTION_PLAYLIST_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.ERROR";
    /**
     * Extras for manager requests: the playlist file name, the maximum age in milliseconds for a
     * load, the four resource array ids an expansion reads, and a flag asking the manager to save
     * once it has expanded.
     */
    private static final String EXTRA_PLAYLIST_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * CACHE_FILE is this activity's own cache index; when the cache service connects it is merged
     * into the shared BASE_CACHE_FILE and deleted. PLAYLIST_FILE is the file the manager loads and
     * saves, and PLAYLIST_NAME is the key given to every playlist built here.
     */
    private static final String CACHE_FILE = "Shoutcastradio_1578022176_9f0daaeb11_cache.dat";
    private static final String BASE_CACHE_FILE = "audio_cache.dat";
    private static final String PLAYLIST_FILE = "Shoutcastradio_1578022176_9f0daaeb11_playlist.json";
    private static final String PLAYLIST_NAME = "Shoutcastradio_1578022176_9f0daaeb11/radio_playlist_27";

    /**
     * Permission request codes. requestStorageThenSet and onRequestPermissionsResult map each one
     * back to a RingtoneManager type. WRITE_SETTINGS_REQUEST is the activity-result code of the
     * system write-settings screen.
     */
    private static final int WRITE_PERMISSION_REQUEST = 1;
    private static final int NOTIFICATION_PERMISSION_REQUEST = 2;
    private static final int ALARM_PERMISSION_REQUEST = 3;
    private static final int WRITE_SETTINGS_REQUEST = 50;

    private static boolean enabled = true;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Set true in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * True when Playlist.isExpandable says the resource arrays need expanding by the manager
     * service. It decides between loading through the manager and building in place, makes onStop
     * save the playlist file, and makes onRestart refresh the ad.
     */
    private boolean playlistExpandable;
    /**
     * Playlist shown in the list. It may be another object than the service's playlist;
     * isPlaylistActive() compares the two with matches(), and onServiceConnected swaps in the
     * service's instance when they match.
     */
    private Playlist playlist;
    /**
     * Last text passed to setTrackTitle(); it is saved across recreation and decides whether a
     * stopped or blank now-playing update clears the title.
     */
    private String statusText;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True on a fresh launch not started from a notification. Whichever of onServiceConnected or
     * setupList first has both a playlist and a service starts track 0, unless autoPlayIndex is
     * set, and then clears it.
     */
    private boolean needsPlaylistLoad;
    /**
     * Set when a refresh spinner is wanted before the options menu exists; onCreateOptionsMenu
     * then starts it. Saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. True for expandable playlists; saved across
     * recreation.
     */
    private boolean needRefresh;
    /**
     * Refresh item used as a collapsible action view that shows refresh progress; null before the
     * menu exists or when needRefresh is false.
     */
    private MenuItem refreshMenuItem;
    /**
     * Pending sound request: the permission request code and the row position handed to
     * setAsSound. -1 in both means nothing is pending, and every path that finishes or refuses the
     * request resets them.
     */
    private int permissionRequestCode = -1;
    private int pendingSoundType = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Cache reconciliation task started when the cache service connects and cancelled in onStop.
     */
    private CacheSyncTask cacheTask;
    /**
     * Control views are looked up with findViewById when their field is null. onStop clears the
     * title and seek bar fields, so they are fetched again after the activity restarts.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;
    private AudioService audioService;
    /**
     * Colours from the toolbar theme or the palette swatch. color tints the controls and defaults
     * to 0xDFFFFFFF until applyToolbarTheme finds a theme colour.
     */
    private int swatchColor;
    private int color = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    /**
     * bindRequested stops onStart and playTrack from binding again while a bind is pending; onStop
     * resets both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Phase of the paused-time blink; each tick shows or hides the elapsed time and flips it.
     */
    private boolean timeTextVisible = false;
    /**
     * On connect, adopts the service's playlist when it matches ours, or hands ours over when the
     * service has none, then runs any pending auto-play. A track is started only if the service is
     * stopped, or paused on another playlist, so playback already going on this list is left
     * alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // the binder keeps a reference to the bound service
            ServiceBinder binder = (ServiceBinder) service;
            // The reference may yield null; the checks below all test audioService before use.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Brings buttons, time and title in line with the service before any broadcast
            // arrives.
            updatePlaybackState();

            // A service already paused on our list gets the same blinking time as a Paused
            // broadcast would give.
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes ours without auto-play; its
                // current track stays as the service has it.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = PLAYER_TYPE_RADIO;
                    audioService.setAutoPlay(false);
                } else {
                    // Same playlist: the service's instance replaces ours so both share one
                    // current index and state, and the adapter is switched to it.
                    if (playlist.matches(currentPlaylist)) {
                        playlist = currentPlaylist;

                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                // Example: paused on another playlist → true; paused on this one → false; stopped
                // → true. When the branch above handed over our playlist, the second clause is
                // false, so only a stopped service counts.
                boolean canStart = audioService.isStopped()
                        || audioService.isPaused() && !playlist.matches(audioService.getPlaylist());
                // autoPlayIndex wins over needsPlaylistLoad. Both are used up even when nothing
                // starts, so a later reconnect does not replay them.
                if (autoPlayIndex >= 0) {
                    if (canStart) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    needsPlaylistLoad = false;
                } else if (needsPlaylistLoad) {
                    if (canStart) {
                        playTrack(0);
                    }
                    needsPlaylistLoad = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * True between the cache service connecting and onStop unbinding it or the connection
     * dropping.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private TrackInfoLoader loader;
    /**
     * On connect, points the cache service at the shared index file, merges this activity's own
     * file into it, then starts the sync task that reconciles entries with storage and playback.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // the binder keeps a reference to the bound service
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // The shared file is selected first so that the merge lands in it, and the sync task,
            // started after both calls, reads the merged entries.
            cacheService.selectFile(BASE_CACHE_FILE);
            cacheService.mergeAndDelete(CACHE_FILE);
            // activity must be set before execute(), because doInBackground and onPostExecute
            // reach every field through it.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Shoutcastradio_1578022176_9f0daaeb11.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            loader = null;
        }
    };

    private AudioServiceReceiver audioReceiver;
    /**
     * Receives the service's local broadcasts and updates controls, title and row indicators.
     * Every broadcast is ignored while the service plays a playlist that does not match ours.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) return;
            if (ACTION_STATE_CHANGED.equals(action)) {
                String stateName = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

                // The state extra must name a PlaybackState constant; Enum.valueOf throws on null
                // or on an unknown name.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing already shows the pause button, stops any blink and resets the
                    // position to 0:00 before audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    // Stopped clears the title unless it shows the no-track message, which stays
                    // on screen.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing re-reads position and title from the service and schedules the
                    // once-a-second progress updates.
                    case Playing:
                        updatePlaybackState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused shows the play button and starts blinking the elapsed time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so each row's play indicator follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (ACTION_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if (ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if (!ACTION_TRACK_CHANGED.equals(action) && ACTION_ERROR.equals(action)) {
                String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    private SetRingtoneReceiver ringtoneReceiver;
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_RINGTONE_SET.equals(action)) {
            } else if (ACTION_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Drives the playlist life cycle from manager broadcasts: LOADED adopts and saves the list,
     * NOT_LOADED starts an expansion, EXPANDED adopts the expanded list, and ERROR_EXPANDING stops
     * the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_PLAYLIST_LOADED.equals(action)) {
                // Computed before the field is replaced: true when the service has no playlist or
                // plays one matching the list shown so far, so the service follows a reload only
                // when it was on this list.
                boolean playTrack = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                // Repeat is reset to OFF on every load; shuffle keeps the current mode from the
                // playlist, the service, or SEQUENTIAL.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service's current index and state are copied in before setupList, so the
                    // list opens on the track being played.
                    syncWithPlaylist(playlist);
                    setupList();
                    // Writes the loaded list back so the file holds the modes just set.
                    savePlaylistFile();

                    if (playTrack) {
                        // switch audio service to using new playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_RADIO;
                    }

                    // Repeats the post-connect refresh: controls follow the service, and a paused
                    // active list blinks.
                    updatePlaybackState();
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if (ACTION_PLAYLIST_NOT_LOADED.equals(action)) {
                // No saved list was loaded, so the list is rebuilt from the resource arrays
                // through the manager.
                expandPlaylist();
            } else if (ACTION_PLAYLIST_EXPANDED.equals(action)) {
                // Same adoption as for LOADED but without savePlaylistFile; the expand request
                // carries EXTRA_SAVE_AFTER_EXPANDING, so saving is left to the manager.
                boolean playTrack = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist expandedPlaylist = Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithPlaylist(playlist);
                    setupList();

                    if (playTrack) {
                        // switch audio service to using new playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_RADIO;
                    }
                }
                // The spinner stops whether or not an expanded list came back.
                stopRefreshProgress();
            } else if (!ACTION_PLAYLIST_SAVED.equals(action) && ACTION_PLAYLIST_ERROR.equals(action)) {
                String statusString = intent.getStringExtra(EXTRA_PLAYLIST_STATUS);
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * Created with the activity, so it posts to the main thread; showTrackInfo uses it to run
     * dialog work there when lookup callbacks finish.
     */
    private final Handler handler = new Handler();

    // toggles the visibility of the elapsed time while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeTextVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // The flip after each tick makes the visibility alternate on successive runs.
                timeTextVisible = !timeTextVisible;
            }
        }
    });

    /**
     * Starts the blink timer; the time view is hidden and shown in turn until stopBlinking.
     */
    private void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Also forces the time visible so it is never left hidden mid-blink; does nothing until the
     * time view has been found.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-fetches the seek bar, which onStop clears, then shows zero progress and 0:00.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Acts only while the service plays our playlist. A position of -1 means none and shows 0:00;
     * while playing, progressUpdater is queued to run one second later.
     */
    private void updatePlaybackState() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                // The title is fetched only when trackTitleView is null, as after playTrack or
                // onStop; setTrackTitle then caches the view, so later calls skip this.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null) {
                    // keep updating the elapsed time
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Copies the service position to the seek bar and time once a second and reposts itself only
     * while the service is playing, so the updates end on their own after pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means no position; the time then reads 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // keep updating the progress bar
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // keep updating the elapsed time
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Track-info dialog state. The strings and scroll offset are saved in onSaveInstanceState and
     * restored in onCreate, so an open dialog comes back with the same content after recreation.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingItem is the track whose info is being fetched and infoTask its running lookup; both
     * are cleared when showTrackInfo runs, and the task is cancelled from the progress dialog or
     * onDestroy.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    /**
     * Uri of the last stream whose statistics lookup failed; isNewBadHtml uses it to skip a second
     * lookup of the same stream. Saved under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Lower-cases "Radio" with the default locale and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsCategory() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Null or empty messages show nothing; the shared Toast is created on first use and its text
     * replaced each time.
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

    /**
     * Finishes a lookup: clears the task and pending item, then on the main thread closes the
     * progress dialog, builds the title and statistics text, stores them in the trackInfo fields
     * and shows the info dialog. Null stats mean a file lookup; ShoutcastStats.empty() means a
     * stream without data.
     */
    private void showTrackInfo(final AudioItem track, final ShoutcastStats stats) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String title;
                    String shoutcast;
                    // Statistics count only when not null and not the same reference as
                    // ShoutcastStats.empty().
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // Example: station title "Jazz" with song "Song A" gives "Jazz", two line
                        // separators, then "Song A"; an empty song title leaves just "Jazz".
                        if (stats.getSongTitle().length() > 0) {
                            title = track.title + newLine + newLine + stats.getSongTitle();
                        } else {
                            title = track.title;
                        }
                        // Status non-zero reads as online. Listener counts, peak, maximum and
                        // bitrate follow, one per line.
                        shoutcast =
                                getString(stats.status != 0 ?
                                        R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                        getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newLine +
                                        getString(R.string.metadata_peak_listeners, stats.peakListeners) + newLine +
                                        getString(R.string.metadata_max_listeners, stats.maxListeners) + newLine +
                                        getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        title = track.title;
                        shoutcast = "";
                    }
                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutcast;

                    // A stream shows no artist, album and year; a file (no stats) shows the tags
                    // its lookup put on the item. Empty fields hide their dialog sections.
                    trackInfoArtist = stats == null ? track.artist : "";
                    trackInfoAlbum = stats == null ? track.album : "";
                    trackInfoYear = stats == null ? track.year : "";
                    trackInfoDescription = track.description;

                    // Each new dialog opens at the top; onPrepareDialog scrolls to
                    // trackInfoScrollY.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // showDialog builds the dialog once through onCreateDialog; onPrepareDialog
                    // fills the fields each time it is shown.
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(track.uri);
                }
            });
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml, so a stream whose lookup last failed
     * goes straight to showing no statistics.
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise the cached
     * file must exist on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Below API 23 writing system settings needs no grant; from API 23 the user must have allowed
     * it for this app.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this);
    }

    /**
     * Stores the pending request and row, then asks the user. OK opens the system write-settings
     * screen for this package and the answer comes back in onActivityResult; Cancel, or dismissing
     * the dialog, clears the pending request.
     */
    private void requestSettingsWrite(int id, int pos) {
        permissionRequestCode = id;
        pendingSoundType = pos;
        String msg = getString(R.string.write_settings_permission_request);
        // Both buttons use this listener, told apart by the which value; the parameter named id
        // hides the outer id here.
        showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + "com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingSoundType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) { permissionRequestCode = -1; pendingSoundType = -1; } });
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE says the device has no
     * phone radio.
     */
    private boolean isCellularPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Refuses with a toast when external storage is not mounted, the row is invalid, the item is a
     * live stream, or a ringtone is asked for on a device with no phone; otherwise
     * SetRingtoneService does the work and answers with a broadcast.
     */
    private void setAsSound(int pos, int soundType) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }

        Playlist playlist = this.playlist;
        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
            if (item != null) {
                // Live streams have no file to set as a sound.
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    return;
                } else if (!isCellularPhone() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                // The item itself, the playlist folder and the RingtoneManager type go to the
                // service.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra(EXTRA_RINGTONE_AUDIO_ITEM, item);
                intent.putExtra(EXTRA_RINGTONE_AUDIO_FOLDER, playlist.folder);
                intent.putExtra(EXTRA_RINGTONE_TYPE, soundType);

                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws for any other value;
     * callers pass only those three.
     */
    private String soundTypeName(int type) {
        int soundTypeName;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(soundTypeName) ;
    }

    /**
     * Puts the playlist into the list, creating the adapter on first call and swapping its
     * playlist afterwards, restores the saved scroll position, then runs the same auto-play rule
     * as onServiceConnected when both a playlist and a service exist.
     */
    private void setupList() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578022176_9f0daaeb11));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Example: autoPlayIndex 2 with a stopped service plays row 2 and resets the index to -1;
        // with the service playing this list, nothing starts but the index is still reset.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else {
                // With no auto-play and no pending first load there is nothing to start, and the
                // flag stays as it is.
                if (!needsPlaylistLoad) {
                    return;
                }
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Reached only when playlist and service are both present, so a call before the
            // service connects leaves the flag for onServiceConnected.
            needsPlaylistLoad = false;
        }
    }

    /**
     * Scrolls to the row saved by savePlaylistState; 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, the playlist's player state and current index into
     * activity-private preferences; called from onPause and before a refresh.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int firstCompletelyVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for example when no row fits fully on screen, is saved as row 0.
            if (firstCompletelyVisiblePos == RecyclerView.NO_POSITION) {
                firstCompletelyVisiblePos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstCompletelyVisiblePos);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit() writes synchronously, so the values are on disk before the caller
                    // goes on.
                    editor.commit();
                }
            }
        }
    }

    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(audioPrefsTag, Context.MODE_PRIVATE);
    }

    /**
     * Shuffle mode comes from our playlist, then the service, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode playbackMode = null;
        if (playbackMode == null) {
            if (playlist != null) {
                playbackMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playbackMode = audioService.getShuffleMode();
            } else {
                playbackMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackMode;
    }

    /**
     * Sets the mode on our playlist and on the service's (possibly the same object), then persists
     * it under PLAYLIST_MODE; a non-empty message is toasted.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        // The service's playlist is changed too, so a service playing another list also switches
        // mode.
        Playlist playlist = audioService != null ?
            audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sends the mode through the service's setter, sets it on our playlist and persists it under
     * REPEAT_MODE; a non-empty message is toasted.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * False when the service is unbound or there is no playlist; otherwise whether the service's
     * playlist matches ours.
     */
    private boolean isPlaylistActive() {
        boolean active = false;
        if (audioService != null && playlist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            active = playlist.matches(currentPlaylist);
        }
        return active;
    }

    /**
     * True only when external storage is mounted read-write.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the manager to save the current playlist to PLAYLIST_FILE. The intent carries only the
     * file name, so the playlist itself goes through the manager's static setter first.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(ACTION_PLAYLIST_SAVE, null, this, Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILE);
        // Set before startService so the manager finds this playlist when it handles the save.
        Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Expands the refresh action view as a progress indicator, or records that it is wanted until
     * onCreateOptionsMenu provides the item.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Collapses the refresh view if there is one and always drops any deferred request.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * OK and Cancel share clickListener, which tells them apart by the which value; cancelListener
     * runs when the dialog is dismissed by back or an outside tap.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is visible: pause while playing, play otherwise.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Playback of another playlist shows as not playing here.
        playing = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the time view up on first use; before the layout has it, the text is dropped.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState still keeps the
     * title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the row as current, gives the service our playlist and sends the play action with the
     * row index, then binds if needed or refreshes controls. Without an adapter, item or service
     * only the index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem track = null;
        // The adapter comes from setupList; the item is read from it, not from the playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            track = (AudioItem) adapter.getItem(index);
        }
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = PLAYER_TYPE_RADIO;
            audioService.setAutoPlay(false);

            // The play intent targets the service's own class with its own play action.
            Intent intent = new Intent(audioService.getPlayAction(), null, this,  audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);

            // Clearing the cached title view makes the next updatePlaybackState fetch the new
            // now-playing text.
            trackTitleView = null;

            // When not yet bound, the play intent doubles as the bind intent, and
            // onServiceConnected then refreshes the controls.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
        }
    }

    private int autoPlayIndex = -1;
    private int displayRotation = -1;

    /**
     * Copies playback position and state from the service's playlist into toPlaylist, then hands
     * toPlaylist to the service. If the service holds a different playlist (isSameAs() is false),
     * it returns early and the service keeps its own. With no service playlist, the hand-off is
     * unconditional.
     */
    private void syncWithPlaylist(Playlist toPlaylist) {
        if (audioService != null && toPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // Callers assign the field playlist to toPlaylist before calling. So this check is
                // false only when the service already holds that very object, and then no index
                // copy is needed. An equal but new copy (a reload or refresh) takes the index.
                if (currentPlaylist != playlist) {
                    if (!currentPlaylist.isSameAs(toPlaylist)) {
                        return;
                    }
                    // Service index -1, or an index whose item is not what the service plays,
                    // falls back to finding the playing item in toPlaylist, first as an item and
                    // then by uri. Example: the service plays uri U, which sits at row 5 of the
                    // new list, so the index becomes 5.
                    int currentTrack = currentPlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            currentTrack = toPlaylist.indexOf(track);
                            if (currentTrack == -1) {
                                currentTrack = toPlaylist.indexOf(track.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves toPlaylist's own index.
                    if (toPlaylist.isValidIndex(currentTrack)) {
                        toPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when it is
                // the same object.
                toPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(toPlaylist);
            audioService.playerType = PLAYER_TYPE_RADIO;
        }
    }

    /**
     * Raw AsyncTask whose background step returns a Boolean telling whether any cache entry
     * changed; onPostExecute then redraws the rows. Cancelling through isCancelled() stops the
     * loops early.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578022176_9f0daaeb11 activity;

        @Override
        protected void onPostExecute(Object o) {
            // Cancelled runs skip the redraw.
            Boolean changed = (Boolean) o;
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            boolean changed = false;
            // No work without both a playlist and a bound cache service; changed stays false.
            if (activity.playlist != null && activity.cacheService != null) {
                boolean storageAvailable = CacheSettings.isStorageAvailable();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // With the service bound, entries are reconciled with storage and also marked
                    // with the playback state of the current item.
                    boolean isPlaylistActive = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlaylistActive ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    // onStop cancels the task, and the loop checks isCancelled() before each item.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // Only entries the cache knows as downloaded are reconciled against
                            // storage.
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem info = activity.cacheService.getCacheItem(uri);
                                // A locked entry whose file is gone, or whose storage is
                                // unavailable, is unlocked. An unlocked DOWNLOADED entry is locked
                                // when its file exists and reset to NONE when it does not.
                                if (info.locked) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(info.fileName))) {
                                        activity.cacheService.setLocked(uri, false);
                                        changed = true;
                                    }
                                } else if (info.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(info.fileName)) {
                                        activity.cacheService.setLocked(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState newState = info.state;
                                // With auto-download on, a QUEUED entry starts downloading if the
                                // item is downloadable and not a live stream. An entry still
                                // marked PLAYING or STREAMING that is not the active current item
                                // becomes STOPPED.
                                if (autoDownload && newState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                } else if ((newState == CacheItem.CacheState.PLAYING || newState == CacheItem.CacheState.STREAMING)
                                        && (!isPlaylistActive || !isCurrent)) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item of the active playlist gets STREAMING or PLAYING
                            // while playing, or PAUSED.
                            if (isPlaylistActive && isCurrent) {
                                CacheItem.CacheState cacheState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        cacheState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // Neither playing nor paused: the entry keeps its state.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheState = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setStatus(uri, cacheState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the lock reconciliation runs; every entry reaching
                    // the end of the branch counts as a change.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem info = activity.cacheService.getCacheItem(uri);
                                if (info.locked) {
                                    // A locked entry with its file present is left as it is.
                                    if (storageAvailable && activity.isCachedFileAvailable(info.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setLocked(uri, false);
                                } else {
                                    if (info.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(info.fileName)) {
                                        activity.cacheService.setLocked(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Loads the banner into the content ad layout once the delayed ad load fires.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * -1 until onCreate resolves the app name id; share text uses it when no track text is
     * available.
     */
    int fallbackNameId = -1;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds both services and registers the three local receivers for this visible period; each is
     * guarded so a second onStart does not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind intent carries the START action and the radio player type; onServiceConnected
        // continues from there.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(ACTION_AUDIO_START, null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service binds with no action; cacheConnection starts the sync once it is
        // connected.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_STATE_CHANGED);
            filter.addAction(ACTION_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(ACTION_POSITION_CHANGED);
            filter.addAction(ACTION_TRACK_CHANGED);
            filter.addAction(ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_RINGTONE_SET);
            filter.addAction(ACTION_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_PLAYLIST_LOADED);
            filter.addAction(ACTION_PLAYLIST_NOT_LOADED);
            filter.addAction(ACTION_PLAYLIST_SAVED);
            filter.addAction(ACTION_PLAYLIST_EXPANDED);
            filter.addAction(ACTION_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Uses whatever service reference is held; does nothing while audioService is null.
        updatePlaybackState();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless a save is already running, cancels the
     * sync task, unbinds both services and unregisters the receivers, then drops the cached views
     * and the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is already saving, so two saves of the same file are never
        // queued from here.
        if (playlistExpandable && !Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // bindRequested is reset with serviceBound so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Nulling each receiver lets onStart create and register a fresh one.
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The next setters fetch these views again from the layout.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    /**
     * Cancels a running info lookup and drops the pending item and the service reference before
     * the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        // Anything using audioService after this treats the service as gone.
        audioService = null;

        super.onDestroy();
    }

    /**
     * Saves list position and playback fields on every pause, not just on finish.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaylistState();
        configChanging = false;
    }

    /**
     * The ad is refreshed on restart only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022176_9f0daaeb11_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        // overridden to do nothing
    }

    /**
     * Builds the screen and decides how the playlist is obtained. The broadcast manager is created
     * first because onStart registers receivers with it. Saved state, or the launch intent on a
     * fresh start, sets the pending dialog, title, spinner and auto-play fields before the
     * playlist is loaded or built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578022176_9f0daaeb11_activity_title);

        // The music controls stub is inflated with the radio controls layout.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated root keeps the id from its own layout.
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            // A null inflation result hides the stub.
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // The play, pause and stop buttons all call onClick(), which switches on the view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The list uses a vertical LinearLayoutManager kept in layoutManager, which
        // savePlaylistState and restoreListPosition use.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (fallbackNameId == -1) {
            fallbackNameId = AppInfo.getNameId(this);
        }

        // Restores track-info dialog content, title and menu flags after recreation.
        boolean isActivating = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A pending item means a lookup was running, and isActivating forces a load with
            // maximum age 0 below.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                isActivating = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is shown right away, before the service connects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Spinner, refresh and expandability flags are restored so the options menu and onStop
            // act as before recreation.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean isNotificationActivating = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Auto-play is taken from the intent only on a fresh start, so recreation does not
            // replay it.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra(INTENT_AUTO_PLAY, -1) : -1;
            isNotificationActivating = intent.getBooleanExtra(INTENT_FROM_NOTIFICATION, false);
        }
        // Example: a fresh launch from the launcher gives true; a launch from a notification, or
        // any recreation, gives false.
        needsPlaylistLoad = savedInstanceState == null && !isNotificationActivating;

        // If the manager is not already loading, an expandable list is requested from it and any
        // other list is built here at once. If it is loading, this instance waits for its
        // broadcast.
        if (!Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.isLoading(this)) {
            // load playlist
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578022176_9f0daaeb11_track_types,
                    R.array.Shoutcastradio_1578022176_9f0daaeb11_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                long maxAge = 86400000; // 24 hours
                // Maximum age 0 while a track-info dialog is showing or a lookup was pending.
                if (showingTrackInfo || isActivating) {
                    maxAge = 0;
                }

                Intent loadIntent = new Intent(ACTION_PLAYLIST_LOAD, null, Shoutcastradio_1578022176_9f0daaeb11.this, Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.class);
                loadIntent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILE);
                loadIntent.putExtra(EXTRA_MAX_AGE, maxAge);
                startService(loadIntent);
            } else {
                // Non-expandable lists are built synchronously from the four resource arrays with
                // automatic source, current shuffle mode, repeat OFF and this class as owner.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = PLAYLIST_NAME;
                Playlist.PlaylistExpander expander = builder.fromResources(this,
                        R.array.Shoutcastradio_1578022176_9f0daaeb11_track_files,
                        R.array.Shoutcastradio_1578022176_9f0daaeb11_track_titles,
                        R.array.Shoutcastradio_1578022176_9f0daaeb11_track_descriptions,
                        R.array.Shoutcastradio_1578022176_9f0daaeb11_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = this.getClass().getName();
                playlist = expander.build();

                setupList();
            }
        } else {
            // The manager is already loading, as after recreation: on a fresh start the
            // expandability flags are set here, since no saved state restored them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578022176_9f0daaeb11_track_types,
                        R.array.Shoutcastradio_1578022176_9f0daaeb11_track_files);
                needRefresh = playlistExpandable;
            }
            // A running expansion shows the spinner, deferred until the menu exists if needed.
            if (Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the display rotation at creation.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        applyToolbarTheme(-1);
    }

    /**
     * Colours the play, pause and stop icons and the title and time text. An argument of -1 takes
     * the colour from the toolbar theme's text colour; without that theme attribute the previous
     * colour stays. accentColor comes from the theme, falling back to the same colour.
     */
    private void applyToolbarTheme(int color) {
        if (color == -1) {
            int toolbarThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
                this.color = color;
            }
        } else {
            this.color = color;
        }

        // The accent starts as the control colour and is replaced only when a toolbar theme
        // resolves.
        accentColor = this.color;
        int toolbarThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeId), this.color);
        }

        // SRC_IN keeps each icon's shape and paints it entirely in the chosen colour.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.color, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.color, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            // override theme's text color
            title.setTextColor(this.color);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            // override theme's text color
            time.setTextColor(this.color);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(this.color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Paints the music controls background with the palette swatch, unless it is -1, then
     * recolours the controls with the given colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int color) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }
        applyToolbarTheme(color);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves track-info dialog content, the pending item, the last failed stream, menu flags and
     * the title; the keys must stay the same as those onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a running lookup has a pending item to save.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog only while it is showing; otherwise the field
        // keeps its last value.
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Back from the system write-settings screen: with writing now allowed and a request pending,
     * it goes on to the storage permission; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingSoundType != -1) {
                    requestStorageThenSet(permissionRequestCode, pendingSoundType);
                }
            } else {
                permissionRequestCode = -1;
                pendingSoundType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the control bar. Play, pause and stop go to the service as intents; previous and
     * next go to the service only when our playlist is active, otherwise they move our own index
     * and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Play hands over our playlist and plays its current row, or row 0 when there is
                // no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
                        startService(intent);
                        getAnalyticsCategory();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Without an active playlist only the highlighted row changes; nothing starts
                // playing.
                case R.id.prev:
                    if (isPlaylistActive()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlaylistActive()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Toggles between SEQUENTIAL and SHUFFLE and announces the new mode.
                case R.id.indicator_shuffle:
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; with no playlist the current mode
                // counts as OFF, so the next mode is ONE_TRACK.
                case R.id.indicator_repeat:
                    switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * A negative index, such as a row without a position, is ignored.
     */
    @Override
    public void onItemClick(int index) {
        if (index < 0) return;

        playTrack(index);

        getAnalyticsCategory();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu with the track title as header. Each item carries the row index
     * as its id so onContextItemSelected can find the track.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                // Track info is offered only when the row has an item.
                menu.add(MENU_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone also requires a device with a phone radio, since setAsSound refuses
            // ringtones otherwise.
            if (ALLOW_RINGTONE && isCellularPhone()) {
                menu.add(MENU_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (ALLOW_NOTIFICATION) {
                menu.add(MENU_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (ALLOW_ALARM) {
                menu.add(MENU_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (ALLOW_SHARE) {
                menu.add(MENU_SHARE, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the item's group, using the item id as the row index. Groups not handled here,
     * and id -1, fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            boolean logEvent = false;
            int groupId = item.getGroupId();
            switch (groupId) {
                // Stores the track and shows the progress dialog; onPrepareDialog starts the
                // lookup for pendingItem.
                case MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            pendingItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Sound items first need permission to write system settings, then storage
                // permission, before setAsSound runs.
                case MENU_RINGTONE:
                    if (ALLOW_RINGTONE) {
                        boolean set = canWriteSettings();
                        if (set) {
                            requestStorageThenSet(WRITE_PERMISSION_REQUEST, index);
                        } else {
                            requestSettingsWrite(WRITE_PERMISSION_REQUEST, index);
                        }
                    }
                    break;
                case MENU_NOTIFICATION:
                    if (ALLOW_NOTIFICATION) {
                        boolean set = canWriteSettings();
                        if (set) {
                            requestStorageThenSet(NOTIFICATION_PERMISSION_REQUEST, index);
                        } else {
                            requestSettingsWrite(NOTIFICATION_PERMISSION_REQUEST, index);
                        }
                    }
                    break;
                case MENU_ALARM:
                    if (ALLOW_ALARM) {
                        boolean set = canWriteSettings();
                        if (set) {
                            requestStorageThenSet(ALARM_PERMISSION_REQUEST, index);
                        } else {
                            requestSettingsWrite(ALARM_PERMISSION_REQUEST, index);
                        }
                    }
                    break;
                // Shares the track's text as plain text through the system chooser, falling back
                // to a message naming the app when the text is empty.
                case MENU_SHARE:
                    if (ALLOW_SHARE) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(index);
                            if (track != null) {
                                String text = formatTrackText(track);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppInfo.getAppName(this, fallbackNameId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
                // Downloads a downloadable, non-live track and plays it when done. The play intent
                // carries the row, playlist id, manager prefix, title and a pending load intent so
                // the service can reload the saved playlist before playing.
                case MENU_DOWNLOAD_AND_PLAY:
                {
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            // IdGenerator gives each PendingIntent its own request code, so
                            // earlier pending intents with the same action and target are not
                            // matched and reused.
                            int requestCode = IdGenerator.next();
                            Playlist playlist = this.playlist;

                            String enclosureTitle = track.title;

                            // pending intent that plays the track once it has been downloaded
                            Intent playIntent = new Intent(ACTION_AUDIO_PLAY, null, Shoutcastradio_1578022176_9f0daaeb11.this, AudioService.class);
                            playIntent.putExtra(EXTRA_TRACK_INDEX, index);
                            playIntent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_RADIO);
                            if (playlist != null) {
                                playIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            }
                            playIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.getActionPrefix());
                            if (enclosureTitle != null && !enclosureTitle.isEmpty()) {
                                playIntent.putExtra(EXTRA_TITLE, enclosureTitle);
                            }
                            // Wrapped as a service PendingIntent so the audio service can ask the
                            // manager to load PLAYLIST_FILE.
                            Intent loadIntent = Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.createLoadIntent(Shoutcastradio_1578022176_9f0daaeb11.this, PLAYLIST_FILE);
                            playIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(Shoutcastradio_1578022176_9f0daaeb11.this, IdGenerator.next(), loadIntent, 0));

                            // A null PendingIntent shows the unable-to-start toast instead of
                            // downloading.
                            PendingIntent playPending = PendingIntent.getService(Shoutcastradio_1578022176_9f0daaeb11.this, requestCode, playIntent, 0);

                            if (playPending != null) {
                                // A bound cache service downloads directly; otherwise the request
                                // goes by intent with autoplay on and the pending play intent
                                // attached.
                                if (cacheService != null) {
                                    cacheService.download(track.uri, false, true, playPending);
                                } else {
                                    Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra(EXTRA_FROM_URI, track.uri);
                                    downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
                                    downloadIntent.putExtra(EXTRA_AUTOPLAY_INTENT, playPending);

                                    startService(downloadIntent);
                                }
                                logEvent = true;
                            } else {
                                Toast.makeText(Shoutcastradio_1578022176_9f0daaeb11.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Downloads without playing, directly when bound or by intent with autoplay off.
                case MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent downloadIntent = new Intent(ACTION_CACHE_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(EXTRA_FROM_URI, track.uri);
                                downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(downloadIntent);
                            } else {
                                cacheService.downloadFile(track.uri);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound service; without it the item is ignored.
                case MENU_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            cacheService.cancelDownload(track.uri);
                        }
                    }
                    break;
                // Both play groups start the row through playTrack and count for analytics.
                case MENU_PLAY_CURRENT_TRACK:
                case MENU_PLAY_TRACK:
                    playTrack(index);
                    logEvent = true;
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing.
                case MENU_PAUSE_TRACK:
                    if (audioService != null && playlist != null &&
                            playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_STOP_TRACK:
                    if (audioService != null && playlist != null &&
                            playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = PLAYER_TYPE_RADIO;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Stops playback if the row is the one playing, and resets the saved progress of
                // its uri to 0 in the cache.
                case MENU_DELETE_PLAYING:
                    if (audioService != null && playlist != null) {
                        boolean inPlaylist = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (inPlaylist) {
                            audioService.playerType = PLAYER_TYPE_RADIO;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        } else {
                            // Not the playing row and no cache service: nothing changed, so the
                            // redraw is skipped.
                            break;
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes the cached file, directly when bound or through a delete intent
                // otherwise.
                case MENU_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            if (cacheService == null) {
                                Intent deleteIntent = new Intent(ACTION_CACHE_DELETE, null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra(EXTRA_FROM_URI, track.uri);

                                startService(deleteIntent);
                            } else {
                                cacheService.deleteFile(track.uri);
                            }
                        }
                    }
                    break;
                // Any other group is left to the superclass and its result returned.
                default:
                    return super.onContextItemSelected(item);
            }
            if (logEvent) {
                getAnalyticsCategory();
                getActivityTitleForAnalytics();
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Builds share text: the title, then artist, album and year in parentheses, then the uri after
     * a space when the item has a URL; an untitled item uses its uri. The result is wrapped in the
     * listening_to string.
     */
    private String formatTrackText(AudioItem item) {
        String trackText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: title "Jazz", artist "A", no album, year "1999" gives "Jazz (A, 1999)";
                // only a year gives "Jazz (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String albumText = title + " (";
                    if (hasArtist) {
                        albumText += artist;
                        if (hasAlbum) {
                            albumText += ", " + album;
                        }
                        if (hasYear) {
                            albumText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        albumText += album;
                        if (hasYear) {
                            albumText += ", " + year;
                        }
                    } else if (hasYear) {
                        albumText += year;
                    }
                    albumText += ")";
                    title = albumText;
                }
                // Items with a URL get it appended, so the shared text links to the stream.
                if (item.hasUrl()) {
                    String locationText = "";
                    if (title.length() > 0) {
                        locationText += " ";
                    }
                    trackText = title + locationText + item.uri;
                } else {
                    trackText = title;
                }
            } else {
                // Untitled item: the uri becomes the text, or it stays empty when there is none.
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0) {
                    trackText = item.uri;
                }
            }
        }
        // Even an empty result goes through the listening_to format.
        trackText = getString(R.string.listening_to, trackText);
        return trackText;
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays, save it to PLAYLIST_FILE,
     * then broadcast EXPANDED; shows the spinner until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(ACTION_PLAYLIST_EXPAND,
                null,
                getApplicationContext(), Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = PLAYLIST_NAME;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();

        // The template playlist with key, modes and owner goes through the static setter, since
        // the intent carries only ids and names.
        Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra(EXTRA_FILES_ID,
                R.array.Shoutcastradio_1578022176_9f0daaeb11_track_files);
        intent.putExtra(EXTRA_TITLES_ID,
                R.array.Shoutcastradio_1578022176_9f0daaeb11_track_titles);
        intent.putExtra(EXTRA_DESCRIPTIONS_ID,
                R.array.Shoutcastradio_1578022176_9f0daaeb11_track_descriptions);
        intent.putExtra(EXTRA_TRACK_TYPES_ID,
                R.array.Shoutcastradio_1578022176_9f0daaeb11_track_types);
        // With SAVE_AFTER_EXPANDING the manager writes the file itself, so the EXPANDED handler
        // does not save.
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILE);
        intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);

        startService(intent);
        // The spinner stops on EXPANDED or on an ERROR_EXPANDING status.
        startRefreshProgress();
    }

    /**
     * Inflates the radio options menu. Share is pinned as an action, and refresh is kept only when
     * needRefresh is set; a spinner requested earlier starts once refreshMenuItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (SHOW_SHARE_ACTION) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is null whenever refresh is removed, so startRefreshProgress only
        // records the request.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles toolbar items. Share builds text from the service's now-playing text and URL, then
     * from the playlist's current item, then from the app name. Refresh saves the list position
     * and expands.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // A local copy keeps one service reference for the whole handler.
        final AudioService audioService = this.audioService;

        switch (item.getItemId()) {
            case R.id.share:
                handled = true;
                String text = "";
                // The no-track message is not shared as a title; the current item's URL is
                // appended after a space.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.hasUrl()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Without a service track, the playlist's current item is formatted as in the
                    // context menu.
                    text = formatTrackText(playlist.getCurrentItem());
                }
                // Falls back to a message naming the app.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, fallbackNameId));
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                break;
            // This item only shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved first so restoreListPosition returns to it after the
            // expanded list arrives.
            case R.id.refresh:
                handled = true;
                savePlaylistState();
                expandPlaylist();
                getAnalyticsCategory();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            // Shuffle items leave handled false, so the superclass also receives them after the
            // mode is set.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
        }

        return (handled || super.onOptionsItemSelected(item));
    }

    /**
     * Records the pending request, then either asks for storage permission, with an explanation
     * dialog when the system says one is due, or, when already granted, sets the sound at once. A
     * request answered later continues in onRequestPermissionsResult with the same code.
     */
    private void requestStorageThenSet(int request, int pendingSoundType) {
        permissionRequestCode = request;
        this.pendingSoundType = pendingSoundType;

        String perm = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Permission missing: either path returns here, and the request stays pending.
        if (android.content.pm.PackageManager.PERMISSION_GRANTED !=
                        ContextCompat.checkSelfPermission(this, perm)) {
            // should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    perm)) {
                String msg = getString(R.string.file_save_permission_request);
                showConfirmDialog(msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578022176_9f0daaeb11.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        permissionRequestCode = -1;
                                        Shoutcastradio_1578022176_9f0daaeb11.this.pendingSoundType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) { permissionRequestCode = -1; Shoutcastradio_1578022176_9f0daaeb11.this.pendingSoundType = -1; } });
                return;
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    request);
            return;
        }
        // Already granted: each request code maps to its RingtoneManager type; an unknown code
        // does nothing.
        switch (request) {
            case WRITE_PERMISSION_REQUEST:
                setAsSound(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                break;
            case NOTIFICATION_PERMISSION_REQUEST:
                setAsSound(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case ALARM_PERMISSION_REQUEST:
                setAsSound(pendingSoundType, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The request has been handled, so nothing stays pending.
        permissionRequestCode = -1;
        this.pendingSoundType = -1;
    }


    /**
     * Sets the sound when the first result is granted and clears the pending request in every
     * case, including denial and codes this activity did not send.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingSoundType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared for every code, including those passed to the superclass.
        permissionRequestCode = -1;
        this.pendingSoundType = -1;
    }

    /**
     * Builds the track-info dialog around one inflated view kept in trackInfoView, and the
     * indeterminate progress dialog shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case DIALOG_TRACK_INFO:
                // The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields
                // and scroll position.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // OK and cancel both clear showingTrackInfo so the dialog
                                        // is not restored after recreation.
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) { showingTrackInfo = false; }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(Shoutcastradio_1578022176_9f0daaeb11.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling during a lookup stops the task and removes the dialog, so the
                        // next request builds and prepares it fresh.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Fills the track-info dialog from the trackInfo fields, or starts the lookup when the
     * progress dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section's heading, divider and text are shown when its field is non-empty
                // and hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows the track-has-no-title message.
                        String text = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                trackInfoTitle : getString(R.string.track_has_no_title);
                        textView.setText(text);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll restore is posted so it runs after layout; it is reached
                            // only when a description is shown.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            // Starts the lookup for pendingItem: live streams go to StreamInfoTask unless their
            // last lookup failed, assets to AssetInfoTask, and other items to HtmlInfoTask. Every
            // callback ends in showTrackInfo, which closes this dialog.
            case DIALOG_GETTING_TRACK_INFO:
            {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Stream statistics are fetched only for live streams.
                    if (item.type.isLiveStream()) {
                        // A stream whose last lookup failed skips the network and shows no
                        // statistics.
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats data) {
                                    // A null result fails the instanceof test and becomes
                                    // ShoutcastStats.empty().
                                    showTrackInfo(item, data instanceof ShoutcastStats ? (ShoutcastStats) data : ShoutcastStats.empty());
                                }

                                @Override
                                public void onStatsFailed(String url) {
                                    // The failed uri is remembered so the next request for it
                                    // skips the lookup.
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, ShoutcastStats.empty());
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                            return;
                        }
                        // Known-bad stream: shown right away with empty statistics.
                        showTrackInfo(item, ShoutcastStats.empty());
                        return;
                    }
                    // Files get a tag lookup; both callbacks pass null stats so artist, album and
                    // year are shown.
                    pendingItem = item;
                    TrackInfoTask.Listener fileListener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            // The tagged copy keeps the item's uri, description and type and takes
                            // the tag title when there is one.
                            AudioItem tagged = new AudioItem(item.uri, title != null ? title : item.title, item.description, item.type);
                            tagged.album = album;
                            tagged.artist = artist;
                            tagged.year = year;
                            showTrackInfo(tagged, null);
                        }

                        @Override
                        public void onTrackInfoFailed() {
                            showTrackInfo(item, null);
                        }
                    };
                    // Assets are read from the app's assets through a file descriptor.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(fileListener);
                        infoTask = assetTask;
                        try {
                            String assetFile = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null
                            // or empty folder gives "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + assetFile : assetFile;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, null);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // Any other item is looked up by its uri.
                    HtmlInfoTask htmlTask = new HtmlInfoTask(fileListener);
                    infoTask = htmlTask;
                    htmlTask.execute(new String[]{item.uri});
                    return;
                }
                // No pending item, as after recreation once a lookup ended: the progress dialog is
                // removed on the next main-loop pass.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            }
        }
    }
}
