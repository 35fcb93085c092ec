/*
 * Shows a list of radio tracks, plays them through a bound AudioService and tracks their
 * downloaded copies through a bound AudioCacheService, keeping the screen in step with the service
 * through local broadcasts. The playlist either comes straight from resource arrays or is loaded
 * and expanded by the playlist manager service, whose broadcasts replace the playlist field and
 * pass it on to the audio service. The playlist, the audioService reference and the autoplay
 * fields are shared state: autoplay runs from whichever of onServiceConnected and
 * refreshPlaylistView first finds both a playlist and a service. onStart binds both services and
 * registers three receivers, and onStop undoes each of these steps, so the two must stay paired.
 * Row context menus lead into a permission chain for setting sounds, into cache downloads and
 * deletes, and into track-info dialogs filled by background tasks.
 */
package com.mivorio.dev516441.app513259;

import android.Manifest;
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
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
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
 * Serves as the click listener for the control buttons and as the adapter's row-click and
 * context-menu callback, so taps on rows arrive at onItemClick and context menus are built by
 * onCreateItemContextMenu.
 */
public class Shoutcastradio_1578042631_b89e2ef2a8 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Ids for the managed dialogs. Showing DIALOG_TRACK_PROGRESS is what starts the info fetch in
     * onPrepareDialog, and the fetch callbacks then replace it with DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_PROGRESS = 3;

    /**
     * The file under which the playlist manager stores this screen's list; the load intent in
     * onCreate, the autoplay load intent, and the save and expand intents all pass this same name,
     * so they all refer to one stored list.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1578042631_b89e2ef2a8_playlist.json";
    /**
     * Extra keys read by the receiving services; each value must match what the service reads, or
     * the extra is silently ignored.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev516441.app513259.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev516441.app513259.extra.FROM_URI";
    private static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";

    /**
     * Actions broadcast by the audio service and registered in onStart for audioServiceReceiver;
     * TRACK_CHANGED is in the filter, but the receiver has no branch that acts on it.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.broadcast.ERROR";

    /**
     * Actions broadcast by SetRingtoneService, registered in onStart for setRingtoneReceiver.
     */
    private static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_RINGTONE_ERROR = "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR";

    /**
     * Actions broadcast by the playlist manager and handled by PlaylistManagerReceiver; their
     * prefix must match the one the manager builds its broadcasts with.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.broadcast.ERROR";

    private static boolean enabled = true;
    /**
     * One helper shared by every instance of the activity; isParentReachable asks it whether the
     * parent screen can be reached.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    /**
     * -1 means not yet resolved; onCreate fills it from AppInfo.getNameId, and the share paths
     * pass it to AppInfo.getAppName for their fallback text.
     */
    int accentIndex = -1;
    /**
     * Last text passed to setTrackTitle. It is saved with the instance state, and the receiver
     * compares it with the no_track string to decide whether a stop should blank the title.
     */
    private String statusText;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The trackInfo fields hold what the track-info dialog shows. The fetch callbacks or
     * setStreamTrackInfo fill them, onPrepareDialog reads them, and onSaveInstanceState saves them
     * so the dialog can be rebuilt after recreation; trackInfoScrollY keeps the dialog's scroll
     * offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * The item whose info is being fetched; non-null while a fetch runs. It is saved as a
     * parcelable, so after recreation onCreate treats track info as pending, and it is cleared
     * when the info arrives or the progress dialog is cancelled.
     */
    AudioItem pendingTrack;
    /**
     * The running info task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    TrackInfoTask currentTask;
    /**
     * Address compared by isDifferentFromLastBad to decide whether a stats task is started for a
     * live stream; it is saved and restored with the instance state.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays describe a list the manager has to expand. It decides between
     * loading through the manager and building the list directly, and it gates the save in onStop
     * and the ad refresh in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * serviceBound is set once the connection arrives; serviceBindRequested stops onStart from
     * binding again while a bind is still pending. onStop resets both so the next onStart binds
     * afresh.
     */
    private boolean serviceBound;
    private boolean serviceBindRequested;
    private AudioService audioService;
    /**
     * Read from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Connection to the audio service. On connect it syncs the screen, reconciles the two
     * playlists and then runs any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Bound to the audio service; keep a reference to it
            ServiceBinder binder = (ServiceBinder) iBinder;
            // The code that follows checks audioService for null again, so a null result from the
            // binder's reference is tolerated.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Update the screen based on the current status of the audioService
            updateNowPlaying();
            // A service paused on this same list makes the time text blink to show the paused
            // state.
            if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // If the service already has this list, use its copy,
            // otherwise hand our playlist to the service.
            if (playlist != null && audioService != null) {
                Playlist pl = audioService.getPlaylist();
                // A service with no list, or an empty one, gets ours with autoplay turned off, so
                // handing the list over does not start playback by itself.
                if (pl == null || pl.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // When the service already holds a list with the same identity, its copy is
                    // adopted so that the current index and state shown match what is playing. A
                    // different list is left in the service untouched.
                    if (playlist.isSameAs(pl)) {
                        playlist = pl;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(pl);
                        }
                    }
                }

                // Were we called with a particular track
                // that we're to start playing?
                boolean restoreAutoPlay = audioService.isStopped() ||
                        audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                // restoreAutoPlay is true when the service is stopped, or paused on another list.
                // For example, a service paused on this same list gives false, so the paused track
                // is left for the user to resume.
                if (autoPlayTrackIndex >= 0) {
                    // Yes: start the indicated track when the service is stopped, or paused on
                    // another playlist. Reset autoPlayTrack in case user rotates screen.
                    if (restoreAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    startAutoPlay = false;
                    // Returning here keeps the startAutoPlay branch from also running, so at most
                    // one autoplay starts per connection.
                    return;
                }

                // startAutoPlay is set in onCreate only for a fresh launch that did not come from
                // a notification.
                if (startAutoPlay) {
                    // No: start with the first track of the list.
                    if (restoreAutoPlay) {
                        playTrack(0);
                    }
                    startAutoPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last value, and only onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheSyncTask;
    /**
     * Connection to the cache service. Connecting also starts a CacheSyncTask that reconciles
     * cache entries with the current playlist.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            // Selects the shared cache file first, then calls mergeAndDelete with this screen's
            // own cache file name, so later cache calls work on the selected file.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578042631_b89e2ef2a8_cache.dat");
            // A fresh task is started on every connection, and the reference is kept so onStop can
            // cancel it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578042631_b89e2ef2a8.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            playlistHolder = null;
        }
    };

    /**
     * Switches for the three sound actions; the context menu adds each item only when its switch
     * is on, and onContextItemSelected acts only when it is still on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    /**
     * Set in onCreateOptionsMenu when the refresh action is kept, otherwise null. While it is
     * null, startRefreshSpinner only records refreshSpinning for later.
     */
    private MenuItem refreshMenuItem;
    private boolean startAutoPlay;

    /**
     * Looked up by resetProgress and cleared in onStop; the progress paths handle null by updating
     * only the time text.
     */
    private SeekBar seekBar;
    /**
     * Created along with the activity on the main thread, so runnables posted to it run there; the
     * info callbacks post their dialog changes through it.
     */
    private final Handler handler = new Handler();
    /**
     * Copies the service position into the seek bar and time text, then reschedules itself every
     * 1000 ms only while the service is playing, so it stops once playback stops. A position of -1
     * shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Each tick flips the visibility of the current-time text (not the track title); it is started
     * when playback pauses, and stopBlinking makes the text visible again.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
                titleVisible = !titleVisible;
            }
        }
    });

    /**
     * Colour state updated by onToolbarSwatchReady and applyToolbarTheme; the initial values stay
     * until one of them assigns new ones.
     */
    private int toolbarColor;
    private int toolbarTextColor = -536870913;
    private int accentColor = -536870913;

    /**
     * onCreate assigns recyclerView before onStart registers any receiver, and the receivers call
     * getAdapter on it without a null check, so that order has to be kept.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Views looked up lazily; some are set back to null so the next use looks them up again.
     */
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * refreshSpinning records a spinner that was asked for before the menu existed, and
     * onCreateOptionsMenu starts it then; needRefreshAction decides whether the menu keeps the
     * refresh item. Both are saved with the instance state.
     */
    private boolean refreshSpinning;
    private boolean needRefreshAction;

    /**
     * True while the track-info dialog is meant to be visible; it is saved so onPrepareDialog can
     * fill the fields after recreation, and the dialog's OK and cancel handlers clear it.
     */
    boolean showingTrackInfo;

    /**
     * The list shown on screen. Manager broadcasts replace it, and after onServiceConnected adopts
     * the service's copy it may be the very object the service holds.
     */
    private Playlist playlist;
    private TrackInfoLoader playlistHolder;
    /**
     * Keys in the activity's private preferences written by saveListState; restoreListPosition
     * reads the list index back.
     */
    private static final String STR_LIST_INDEX = "listIndex";
    private static final String STR_PLAYER_STATE = "playerState";
    private static final String STR_CURRENT_TRACK = "currentTrack";

    /**
     * Keys for the saved instance state; changing a value loses whatever was saved under the old
     * key.
     */
    private final static String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private final static String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private final static String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final static String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final static String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private final static String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private final static String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private final static String STATE_LAST_BAD_HTML = "LastBad7Html";
    private final static String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_REFRESH_ACTION_NEEDED = "NeedRefreshAction";
    /**
     * Read from the launch intent, not from the saved state.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK_INDEX = "AutoPlayTrack";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    private boolean titleVisible = false;

    /**
     * -1 means no pending track. It is set from the launch intent only on a fresh creation and
     * consumed by whichever of onServiceConnected and refreshPlaylistView sees both the list and
     * the service.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * Display rotation captured in onCreate; stays -1 when no display is returned.
     */
    private int rotation = -1;

    /**
     * Lower-cases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Private preferences file holding the REPEAT_MODE and PLAYLIST_MODE values written below.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and to this list, then stores its name with commit, which
     * writes synchronously. The toast shows only for a non-empty message, which lets the menu
     * callers pass null and stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String message) {
        AudioService service = audioService;
        if (service != null) {
            service.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newRepeatMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both our list and the service's list are updated because they can be distinct objects. The
     * name is stored under PLAYLIST_MODE, but getShuffleMode reads the mode from the lists, not
     * from the preferences.
     */
    private void setShuffleMode(Playlist.ShuffleMode newShuffleMode, String message) {
        Playlist pl = playlist;
        if (pl != null) {
            pl.shuffleMode = newShuffleMode;
        }
        pl = audioService != null ? audioService.getPlaylist() : null;
        if (pl != null) {
            pl.shuffleMode = newShuffleMode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newShuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A non-null receiver means it is registered: onStart creates and registers one only while its
     * field is null, and onStop unregisters it and nulls the field, giving one registration per
     * start/stop cycle.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Negative positions are ignored; any other position starts that track through playTrack.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each item's group id encodes the action and its item id carries the row position, which
     * onContextItemSelected decodes. The info item is added only for a real item, and the ringtone
     * item also needs telephony.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (playlist == null) {
            return;
        }

        if (playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isTelephonyAvailable()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Type label handed to the base class for analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Localized screen title handed to the base class for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578042631_b89e2ef2a8_activity_title);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Receives the audio service broadcasts; every action is ignored unless the service holds this
     * screen's list, so playback of another list leaves this screen unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String statePlayer = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // statePlayer must be the name of an AudioService.PlaybackState constant; valueOf throws
                // on null or an unknown name.
                switch (AudioService.PlaybackState.valueOf(statePlayer)) {
                    // Playing shows the pause button and stops the blinking; Paused shows play and
                    // starts blinking.
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    // On a stop the title is blanked unless it shows the no_track string: a title
                    // "Song A" becomes "", while the no_track text stays.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(Shoutcastradio_1578042631_b89e2ef2a8.this.getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // While preparing, the service's now-playing text is shown, the pause button
                    // appears before playback begins, and the progress goes back to zero.
                    case Preparing:
                        AudioService service = audioService;
                        if (service != null) {
                            setTrackTitle(service.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so the rows reflect the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0, shown as the start of the track.
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                // Empty text falls back to no_track. Non-empty text that arrives while the service
                // is stopped and the title is not no_track is blanked, matching the stop handling
                // above.
                String itemName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (itemName == null || itemName.length() == 0) {
                    itemName = getString(R.string.no_track);
                } else {
                    AudioService service = audioService;
                    if (service != null && service.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(Shoutcastradio_1578042631_b89e2ef2a8.this.getString(R.string.no_track))) {
                        itemName = "";
                    }
                }
                setTrackTitle(itemName);
            } else if (!BROADCAST_TRACK_CHANGED.equals(action) && BROADCAST_ERROR.equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }


    /**
     * Reacts to the playlist manager: a loaded or expanded list replaces the field and goes to the
     * audio service, a missing list starts an expansion, and an expand error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Worked out before the field is replaced, so it compares against the previous
                // list: true when the service exists and holds no list or one with the same
                // identity. A service playing another list gives false and keeps its list.
                boolean updateService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                // Repeat is reset to OFF on each load. getShuffleMode runs before the field is
                // replaced, so the previous list's shuffle mode carries over to the new one.
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();
                // The manager hands over the list through a static slot; null leaves the screen as
                // it was.
                final Playlist pl = Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // Saving right after loading writes the list back with the modes set above.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    // Restores the blinking when the service is already paused on this list.
                    if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // Nothing stored yet, so the list is built by expansion, which also starts the
                // refresh spinner.
                expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                boolean updateService = !(audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getShuffleMode();
                Playlist pl = Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpinner();
            } else if (!BROADCAST_PLAYLIST_SAVED.equals(action) && BROADCAST_PLAYLIST_ERROR.equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_RINGTONE_SET.equals(action)) {
            } else if (BROADCAST_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    /**
     * shareEnabled gates the share item in the row menu; showShareAction decides whether the
     * toolbar keeps the share action.
     */
    private boolean shareEnabled = true;

    private boolean showShareAction = true;

    /**
     * One Toast reused by showToast, so each new message sets the text on the same toast.
     */
    private Toast toast = null;

    /**
     * Last step before setting a sound: it stores type and position first so the permission
     * callbacks can finish the job. The type doubles as the request code, 1 to 3, matched in
     * onRequestPermissionsResult.
     */
    private void requestSoundPermission(final int type, final int position) {
        pendingPermissionType = type;
        pendingPermissionIndex = position;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request goes out only after the user confirms;
            // declining or cancelling clears the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Shoutcastradio_1578042631_b89e2ef2a8.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // Both buttons share this listener because showConfirmDialog
                                    // passes it twice, so which is what tells them apart.
                                    pendingPermissionType = -1;
                                    pendingPermissionIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            pendingPermissionType = -1;
                            pendingPermissionIndex = -1;
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            }
        } else {
            // With the permission already granted the sound is set at once: 1 maps to ringtone, 2
            // to notification, 3 to alarm. Any other type does nothing but still clears the
            // pending fields.
            switch (type) {
                case 1:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * -1 means no pending action; the permission dialogs and the settings screen read these to
     * finish the request.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;

    /**
     * Records the pending action, asks the user, then opens the system write-settings screen for
     * this package with request code 50, which onActivityResult picks up.
     */
    private void requestWriteSettingsPermission(final int type, final int position) {
        pendingPermissionType = type;
        pendingPermissionIndex = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            // The package in this URI picks the app whose setting the screen
                            // changes, so it has to match this app's package.
                            intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionType = -1;
                            pendingPermissionIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    pendingPermissionType = -1;
                    pendingPermissionIndex = -1;
                }
            });
    }

    /**
     * okListener handles both the positive and the negative button, telling them apart by which;
     * cancelListener covers back and outside touches.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Code 50 returns from the write-settings screen. If writing is now allowed and an action is
     * pending, the chain continues to the storage step; otherwise the pending action is dropped.
     * super is called for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                        requestSoundPermission(pendingPermissionType, pendingPermissionIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionIndex = -1;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes 1 to 3 are the sound types stored by requestSoundPermission. An empty result array, as
     * from an interrupted request, counts as denied. The pending fields are cleared after every
     * code, including those passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * The item id is the row position set in onCreateItemContextMenu and the group id selects the
     * action; -1 is left to super. The sound groups check write settings before the storage
     * permission.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;

            case 2:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;

            case 3:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;

            case 4:
                // The share text comes from getListeningText; a missing playlist or item shows an
                // error toast instead of sharing.
                if (shareEnabled) {
                    Intent intent = null;
                    int resId = 0;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String nowListening = getListeningText(selectedItem);
                            if (nowListening.length() == 0) {
                                nowListening = getString(R.string.listening_to, AppInfo.getAppName(this, accentIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowListening);
                        } else {
                            resId = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        resId = R.string.error_no_playlist;
                    }
                    if (resId != 0) {
                        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Stores the item and shows the progress dialog; onPrepareDialog then starts the fetch
            // for pendingTrack.
            case 6:
                if (playlist != null) {
                    AudioItem playingItem = playlist.getItem(index);
                    if (playingItem != null) {
                        pendingTrack = playingItem;
                        showDialog(DIALOG_TRACK_PROGRESS);
                    }
                }
                break;
            // Live streams and items that cannot be downloaded are skipped. The download is given
            // a pending play intent so playback can start once the file is cached.
            case 11: // Auto-play in background
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        PendingIntent autoPlayIntent = null;
                        // Create autoplay pending intent
                        int autoPlayRequestCode = IdGenerator.next();
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
                                null,
                                Shoutcastradio_1578042631_b89e2ef2a8.this, AudioService.class);
                        playIntent.putExtra(EXTRA_TRACK_INDEX, index);
                        playIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
                        if (playlist != null) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        // The load intent travels inside the play intent, so the service can load
                        // this screen's playlist file.
                        Intent loadIntent =
                            Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.createLoadIntent(Shoutcastradio_1578042631_b89e2ef2a8.this,
                                                                                    PLAYLIST_FILENAME);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(Shoutcastradio_1578042631_b89e2ef2a8.this, IdGenerator.next(), loadIntent, 0));

                        autoPlayIntent = PendingIntent.getService(Shoutcastradio_1578042631_b89e2ef2a8.this,
                                autoPlayRequestCode,
                                playIntent,
                                0);
                        // Without a pending intent the download is not started and an error toast
                        // is shown.
                        if (autoPlayIntent == null) {
                            Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            break;
                        }
                        // A bound cache service is called directly; otherwise the same request
                        // goes through startService with extras.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoPlayIntent);
                            startService(cacheIntent);
                        }
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                    }
                }
                break;

            // Downloads without autoplay, using the same bound-or-intent split as above.
            case 12: // Download in background
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Both ids play the row through playTrack.
            case 14: // Play
            case 15:
                {
                    playTrack(index);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;

            case 16: // Pause
                // Pausing acts only on the row that is the current track of the list the service
                // holds; other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17: // Stop
                // Stop has the same current-track rule as pause.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18: // Stop and reset
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // The service releases the current track before its stored progress is reset
                    // to 0. For any other row only the stored progress is reset, and only while the
                    // cache service is bound.
                    if (isCurrentTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }
                    // The list is redrawn only when something was actually released or reset.
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Removes the cached copy through the bound service, or through a DELETE intent when
            // unbound.
            case 19: // Clear
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(audioItem.uri);
                        } else {
                            Intent delIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                            delIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                            startService(delIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed.
        return true;
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream, and a ringtone has telephony; the first failure shows a long toast.
     * Otherwise SetRingtoneService gets the item, folder and sound type.
     */
    private void setAsSound(int position, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Shoutcastradio_1578042631_b89e2ef2a8.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, and the callers here pass only those three.
     */
    private String getSoundTypeName(int soundType) {
        String soundName;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                soundName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                soundName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }

        return soundName;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared helper whether the parent can be reached under "material".
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up views and the playlist. A fresh start reads the autoplay extras, while a recreation
     * restores the dialog, title and refresh state from the bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578042631_b89e2ef2a8_activity_title);
        // The controls come from a stub replaced by the radio_controls layout; NO_ID lets the
        // inflated view keep its own id.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Each button is looked up once and gets a listener only when the layout has it.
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
        // The list view must exist in the layout; a fixed size lets adapter changes skip resizing
        // the view.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (accentIndex == -1) {
            accentIndex = AppInfo.getNameId(this);
        }

        boolean trackInfoPending;
        // Track info counts as pending when the dialog was showing or a fetch was in flight; this
        // feeds the max age chosen below.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            pendingTrack = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingTrack != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // Puts the saved status text back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_REFRESH_ACTION_NEEDED);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        boolean fromNotification;
        // Launch extras are read only on a fresh creation, so a recreated activity does not rerun
        // autoplay.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK_INDEX, -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        startAutoPlay = savedInstanceState == null && !fromNotification;

        // A manager load already running, for example after rotation, is not started twice.
        if (!Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_types,
                    R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; with a track-info dialog showing or pending, 0 is sent
                // instead.
                long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.class);
                loadIntent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // A non-expandable list is built at once from the resource arrays; its key, id and
                // modes match those in expandPlaylist, so lists built either way carry the same
                // id.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578042631_b89e2ef2a8/radio_playlist_41";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_files,
                        R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_titles,
                        R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_descriptions,
                        R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // With a load already running only the flags are recomputed, on a fresh creation, and
            // the spinner resumes if an expansion is in progress.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_types,
                        R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_files);
            }
            if (Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Records the rotation at creation.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
        // -1 makes applyToolbarTheme take the text colour from the toolbar theme.
        applyToolbarTheme(-1);
    }

    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
     * can reach its children. Cancelling the progress dialog cancels the task and removes the
     * dialog, so the next showDialog builds it anew.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_TRACK_PROGRESS:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancel acts only while a task is recorded.
                            if (currentTask != null) {
                                currentTask.cancel(true);
                                currentTask = null;
                                pendingTrack = null;
                                removeDialog(DIALOG_TRACK_PROGRESS);
                            }
                        }
                    });
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands our list to the service before starting at its current index, or 0 without a
     * list. Prev and next ask the service when it holds our list; otherwise they move our list's
     * index and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(intent);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Shoutcastradio_1578042631_b89e2ef2a8.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, Shoutcastradio_1578042631_b89e2ef2a8.this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing list or
                // mode counts as OFF.
                switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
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

            default:
                break;
        }
    }

    /**
     * Refresh saves the list position before re-expanding. The shuffle items leave handled false,
     * so super also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.share:
                String nowListening = "";
                // The service text is preferred: "Song" with URL u gives listening_to("Song")
                // followed by " u". Otherwise the list's current item is used, and empty text
                // falls back to the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        nowListening = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem selectedItem = audioService.getCurrentItem();
                    if (selectedItem != null && selectedItem.hasUrl()) {
                        if (nowListening.length() > 0) {
                            nowListening += " ";
                        }

                        nowListening += selectedItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem selectedItem = playlist.getCurrentItem();
                    nowListening = getListeningText(selectedItem);
                }
                if (nowListening.length() == 0) {
                    nowListening = getString(R.string.listening_to, AppInfo.getAppName(this, accentIndex));
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");

                i.putExtra(Intent.EXTRA_TEXT, nowListening);
                startActivity(i);
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stores the scroll position and player state each time the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * The info dialog shows each field's heading, line and text only when the field is non-empty,
     * with a fallback title. For the progress dialog, this is where the fetch starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text has been laid out.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_PROGRESS) {
            // A null pendingTrack just removes the progress dialog. Live streams get a stats task
            // unless their address matches the last bad one; other items get a tag task.
            final AudioItem trackInfoItem = pendingTrack;
            if (trackInfoItem != null) {
                if (trackInfoItem.type.isLiveStream()) {
                    if (isDifferentFromLastBad(trackInfoItem.uri)) {
                        pendingTrack = trackInfoItem;
                        StreamInfoTask.Listener loader = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                showTrackInfo(trackInfoItem, stats);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(loader);
                        currentTask = task;
                        task.execute(trackInfoItem.uri);
                        return;
                    }
                    showTrackInfo(trackInfoItem, ShoutcastStats.empty());
                    return;
                }
                pendingTrack = trackInfoItem;
                TrackInfoTask.Listener loader = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                        currentTask = null;
                        pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_TRACK_PROGRESS);
                                    trackInfoTitle = "";
                                    trackInfoArtist = "";
                                    trackInfoAlbum = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = "";
                                    // Tag values win and empty fields fall back to the playlist
                                    // item below; for example an empty tag artist with item
                                    // artist "Band" shows "Band". The description always comes
                                    // from the item.
                                    if (artist != null && artist.length() > 0) {
                                        trackInfoArtist = artist;
                                    }
                                    if (title != null && title.length() > 0) {
                                        trackInfoTitle = title;
                                    }
                                    if (album != null && album.length() > 0) {
                                        trackInfoAlbum = album;
                                    }
                                    if (year != null && year.length() > 0) {
                                        trackInfoYear = year;
                                    }
                                    if (trackInfoTitle.length() == 0 && trackInfoItem.title != null && trackInfoItem.title.length() > 0)
                                        trackInfoTitle = trackInfoItem.title;
                                    if (trackInfoArtist.length() == 0 && trackInfoItem.artist != null && trackInfoItem.artist.length() > 0)
                                        trackInfoArtist = trackInfoItem.artist;
                                    if (trackInfoAlbum.length() == 0 && trackInfoItem.album != null && trackInfoItem.album.length() > 0)
                                        trackInfoAlbum = trackInfoItem.album;
                                    if (trackInfoYear.length() == 0 && trackInfoItem.year != null && trackInfoItem.year.length() > 0)
                                        trackInfoYear = trackInfoItem.year;
                                    if (trackInfoItem.description != null && trackInfoItem.description.length() > 0)
                                        trackInfoDescription = trackInfoItem.description;
                                    // A new dialog starts at the top.
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // Assets open through the asset manager; a folder prefix is added, so folder
                // "music" and uri "a.mp3" give "music/a.mp3".
                if (trackInfoItem.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(loader);
                    currentTask = task;
                    try {
                        String filename = trackInfoItem.uri;
                        String folderName = playlist != null ? playlist.folder : null;
                        if (folderName != null && !"".equals(folderName)) {
                            filename = folderName + "/" + filename;
                        }

                        task.execute(getAssets().openFd(filename));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        currentTask = null;
                        pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_TRACK_PROGRESS);
                                    String trackName = trackInfoItem.uri;
                                    trackInfoTitle = (trackName != null && trackName.length() > 0) ?
                                        trackName : getString(R.string.track_has_no_title);
                                    trackInfoArtist = "";
                                    trackInfoAlbum = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = "";
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }
                // Items that are neither streams nor assets are fetched from their uri by
                // HtmlInfoTask.
                HtmlInfoTask task = new HtmlInfoTask(loader);
                currentTask = task;
                task.execute(trackInfoItem.uri);
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_TRACK_PROGRESS);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only screens with an expandable list refresh the ad on restart.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The scroll offset is read from the live dialog view at save time; everything onCreate
     * restores is written here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AudioItem trackInfoItem = pendingTrack;
        if (trackInfoItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
        outState.putBoolean(STATE_REFRESH_ACTION_NEEDED, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    // True when the address differs from the last one that failed to load
    private boolean isDifferentFromLastBad(String address) {
        // A null address gives false, so a stream without an address goes straight to empty stats.
        return address != null && !address.equals(lastBadHtml);
    }

    /**
     * Only PHONE_TYPE_NONE counts as no telephony; a missing manager counts as available.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null || TelephonyManager.PHONE_TYPE_NONE != telephony.getPhoneType();
    }

    /**
     * Before API 23 there is no runtime check for writing settings, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Binds the audio service with a START intent unless bound or already pending, binds the cache
     * service, registers the three receivers, and refreshes the now-playing state.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null,
                    Shoutcastradio_1578042631_b89e2ef2a8.this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
            filter.addAction(BROADCAST_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable list unless the manager is already saving, cancels the cache sync,
     * unbinds, unregisters, drops the cached views and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.isSaving(Shoutcastradio_1578042631_b89e2ef2a8.this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Flags are reset here because unbinding does not call onServiceDisconnected, and the next
        // onStart depends on them to bind again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    /**
     * -1 means no swatch colour; the text colour is applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(textColor);
    }

    /**
     * -1 text colour means it is resolved from the toolbar theme; if the theme attribute is
     * missing, the previous colour stays. The result tints the play, pause and stop icons and
     * colours the title and time text.
     */
    private void applyToolbarTheme(int textColor) {
        if (-1 == textColor) {
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                toolbarTextColor = textColor;
            }
        } else {
            toolbarTextColor = textColor;
        }

        accentColor = toolbarTextColor;
        int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), toolbarTextColor);
        }

        ImageView playImage = (ImageView)findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImage = (ImageView)findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(toolbarTextColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(toolbarTextColor);
        }

        ImageView stopImage = (ImageView)findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }

    }

    private void setTrackTitle(String text) {
        // Saved so it can be restored with the instance state
        statusText = text;

        // The view is looked up lazily; onStop and playTrack null it so the next call finds it
        // again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Lazily looks up the time view; without it the text is dropped.
     */
    private void setCurrentTimeText(String newTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(newTime);
        }
    }

    /**
     * Sets our list's index first, then gets the item from the adapter; no adapter item or no
     * service means nothing plays, and autoplay is retried once the service connects.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selected = adapter != null ? adapter.getItem(trackIndex) : null;
        if (selected != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Shoutcastradio_1578042631_b89e2ef2a8.this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
            startService(intent);
            // Nulling the cached title view lets updateNowPlaying write the new title.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The list goes into the manager's static slot before the save intent starts, so the manager
     * finds it when it handles the intent.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.SAVE",
                null, Shoutcastradio_1578042631_b89e2ef2a8.this, Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.class);
        saveIntent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Seeds the manager with a list built with the same key, id and modes as onCreate, then passes
     * the resource array ids and asks for a save after expanding; the spinner starts at once.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042631_b89e2ef2a8.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.class);
        Playlist.PlaylistExpander pl = new Playlist.PlaylistExpander(this);
        pl.key = "Shoutcastradio_1578042631_b89e2ef2a8/radio_playlist_41";
        pl.source = Playlist.PlaylistSource.AUTOMATIC;
        pl.shuffleMode = getShuffleMode();
        pl.repeatMode = Playlist.RepeatMode.OFF;
        pl.id = getClass().getName();
        Shoutcastradio_1578042631_b89e2ef2a8_PlaylistManager.setCurrentPlaylist(pl.build());

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578042631_b89e2ef2a8_track_types);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * True when the service holds a list with the same identity as ours.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Scrolls to the stored top row, 0 when none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int topVisiblePosition = preferences.getInt(STR_LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(topVisiblePosition);
            }
        }
    }

    /**
     * -1, when no row is fully visible, is stored as 0. The player state name and current index
     * are stored only when a list exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisibleIdx = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleIdx == -1) {
                firstVisibleIdx = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(STR_LIST_INDEX, firstVisibleIdx);
                    if (playlist != null) {
                        editor.putString(STR_PLAYER_STATE, playlist.playerState.name());
                        editor.putInt(STR_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Creates the adapter the first time, or else swaps in the new list, then restores the scroll
     * position.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(Shoutcastradio_1578042631_b89e2ef2a8.this, this, Shoutcastradio_1578042631_b89e2ef2a8.this, playlist,
                            R.layout.audio_list_row_shoutcastradio_1578042631_b89e2ef2a8));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Whichever of the service connection and the playlist arrives second starts autoplay.
        // As in onServiceConnected, this path only plays when the service is stopped, or paused
        // on another playlist, so a track that is already playing is not interrupted.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean restoreAutoPlay = audioService.isStopped() ||
                        audioService.isPaused() && !isPlayingPlaylist;

                if (restoreAutoPlay) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (startAutoPlay) {
                boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean restoreAutoPlay = audioService.isStopped() ||
                        audioService.isPaused() && !isPlayingPlaylist;

                if (restoreAutoPlay) {
                    playTrack(0);
                }
            } else {
                // Nothing pending, so startAutoPlay stays as it is.
                return;
            }
            startAutoPlay = false;
        }
    }

    /**
     * Acts only while the service holds our list. The title is written when no title view is
     * cached, and the progress updater starts when playing.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                String posDisplay = null;
                if (pos != -1) {
                    posDisplay = TimeFormatter.format(pos);
                } else {
                    posDisplay = "0:00";
                }
                setCurrentTimeText(posDisplay);
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The pause button shows only while our list is playing; play shows otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playerIsPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerIsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the shuffle mode from our list, then from the service, and falls back to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepare();
                // Callers assign the field before calling, so this compares the service's list
                // with the new one. When it is another object and the ids differ, the method
                // returns without touching the service; when the ids agree, the current index
                // is carried over.
                if (oldPlaylist != playlist) {
                    if (!oldPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // A -1 or stale index is looked up again: the service's current item is found
                    // in the new list by item, then by uri. An item at 4 in the old list and 2 in
                    // the new one selects 2.
                    if (index == -1 || !AudioItem.areSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state.
                newPlaylist.playerState = audioService.getState();
            }
            // Also reached when the service held no list, which hands it ours directly.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Starts the time-text blinker.
     */
    private void startBlinking() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Stops only with a time view, then makes the text visible so a pause does not leave it hidden
     * halfway through a blink.
     */
    private void stopBlinking() {
        if (titleBlinker != null && timeCurrentView != null) {
            titleBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zeroes the seek bar, looked up when needed, and the time text.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * True when the cache service is bound, the name is non-empty and the cached file exists on
     * disk.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * With stats, title "Radio X" and song "Tune" give "Radio X", a blank line, then "Tune", plus
     * lines for status, listeners, peak, max and bitrate. The empty() instance is compared by
     * identity and leaves only title and description.
     */
    private void setStreamTrackInfo(AudioItem item, ShoutcastStats stats) {
        if (stats != null && stats != ShoutcastStats.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = stats.getSongTitle().length() > 0 ?
                item.title + separator + separator + stats.getSongTitle() :
                item.title;
            trackInfoShoutcast = getString(
                stats.status != 0 ?
                    R.string.metadata_status_online : R.string.metadata_status_offline);
            trackInfoShoutcast += separator + getString(R.string.metadata_current_listeners,
                stats.currentListeners, stats.uniqueListeners);
            trackInfoShoutcast += separator + getString(R.string.metadata_peak_listeners,
                stats.peakListeners);
            trackInfoShoutcast += separator + getString(R.string.metadata_max_listeners,
                stats.maxListeners);
            trackInfoShoutcast += separator + getString(R.string.metadata_bitrate,
                stats.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * May run from a task callback, so the dialog work is posted to handler.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        currentTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_PROGRESS);
                    setStreamTrackInfo(item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * Expands the refresh item when the menu exists; otherwise sets the flag so
     * onCreateOptionsMenu starts it later.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Collapses the refresh item if present and clears the flag.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * The share action is pinned to the toolbar or removed; the refresh item is kept only when
     * needRefreshAction is true, and a spinner requested earlier starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        boolean addedRefresh = false;

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        addedRefresh = super.onCreateOptionsMenu(inflater, menu, addedRefresh);
        return addedRefresh;
    }

    /**
     * Loads the banner again when the base class signals a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info task and drops the service reference before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Title "Song", album "LP", year "1999", no artist and uri u give "Song (LP, 1999) u". Without
     * a title the uri alone is used, and with neither the empty string goes into listening_to.
     */
    private String getListeningText(AudioItem selectedItem) {
        String text = "";
        if (selectedItem != null) {
            String title = selectedItem.title;
            if (title != null && title.length() > 0) {
                String album = selectedItem.album;
                String artist = selectedItem.artist;
                String year = selectedItem.year;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                if (showAlbum || showArtist || showYear) {
                    String trackInfoStr = title + " (";
                    if (showAlbum) {
                        trackInfoStr += album;
                        if (showArtist) {
                            trackInfoStr += ", " + artist;
                        }
                        if (showYear) {
                            trackInfoStr += ", " + year;
                        }
                    } else if (showArtist) {
                        trackInfoStr += artist;
                        if (showYear) {
                            trackInfoStr += ", " + year;
                        }
                    } else if (showYear) {
                        trackInfoStr += year;
                    }
                    trackInfoStr += ")";
                    title = trackInfoStr;
                }
                if (selectedItem.hasUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += selectedItem.uri;
                }
                text = title;
            } else {
                String itemName = selectedItem.uri;
                if (itemName != null && itemName.length() > 0) {
                    text = selectedItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Empty messages are skipped.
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
     * Runs in the background, reading the activity's fields directly. For each track it unlocks
     * entries whose file is gone or when caching is off, locks or resets downloaded entries,
     * queues auto downloads, and fixes playing states. A change makes onPostExecute redraw the
     * list on the UI thread.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Boolean> {
        Shoutcastradio_1578042631_b89e2ef2a8 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean changed = false;

            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                boolean saveDownloads = CacheSettings.isCacheEnabled();
                boolean autoDownloadQueued = CacheSettings.isAutoDownloadEnabled();
                AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(audioService.getPlaylist());
                    // For another list empty() is used, so no track counts as current.
                    AudioItem currentTrack = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int trackCnt = activity.playlist.size();
                    for (int cnt = 0; cnt < trackCnt && !isCancelled(); cnt++) {
                        AudioItem track = activity.playlist.getItem(cnt);
                        if (track != null) {
                            String trackFilename = track.uri;
                            boolean isCurrentTrack = track.isSameAs(currentTrack);
                            if (activity.audioCacheService.isDownloaded(trackFilename)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackFilename);
                                if (cacheItem.locked) {
                                    // Locked but file may still be on sdcard
                                    boolean keepFile = saveDownloads && activity.cachedFileExists(cacheItem.fileName);
                                    if (!keepFile) {
                                        activity.audioCacheService.setLocked(trackFilename, false);
                                        changed = true;
                                    }
                                } else {
                                    // Unlocked downloaded entries are locked when the file can be
                                    // kept, otherwise reset to NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean keepFile = saveDownloads && activity.cachedFileExists(cacheItem.fileName);
                                        if (keepFile) {
                                            activity.audioCacheService.setLocked(trackFilename, true);
                                        } else {
                                            activity.audioCacheService.setStatus(trackFilename, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED entries are downloaded when auto download is on; entries
                                // left PLAYING or STREAMING for a track that is not current become
                                // STOPPED.
                                if (autoDownloadQueued && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                            (!isCurrentPlaylist || !isCurrentTrack)) {
                                    activity.audioCacheService.setStatus(trackFilename, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (isCurrentPlaylist && isCurrentTrack) {
                                // Playing maps to STREAMING or PLAYING, and paused to PAUSED; a
                                // stopped service gives null and the entry is left as it is.
                                CacheItem.CacheState newState = audioService.isPlaying() ?
                                        (audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING) :
                                        (audioService.isPaused() ? CacheItem.CacheState.PAUSED : null);
                                if (newState != null) {
                                    activity.audioCacheService.setStatus(trackFilename, newState);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no service only the lock and download reconciliation runs.
                    int trackCnt = activity.playlist.size();
                    for (int cnt = 0; cnt < trackCnt && !isCancelled(); cnt++) {
                        AudioItem track = activity.playlist.getItem(cnt);
                        if (track != null) {
                            String trackFilename = track.uri;
                            if (activity.audioCacheService.isDownloaded(trackFilename)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackFilename);
                                if (cacheItem.locked) {
                                    // Locked but file may still be on sdcard
                                    boolean keepFile = saveDownloads && activity.cachedFileExists(cacheItem.fileName);
                                    if (!keepFile) {
                                        activity.audioCacheService.setLocked(trackFilename, false);
                                        changed = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean keepFile = saveDownloads && activity.cachedFileExists(cacheItem.fileName);
                                        if (keepFile) {
                                            activity.audioCacheService.setLocked(trackFilename, true);
                                        } else {
                                            activity.audioCacheService.setStatus(trackFilename, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redraws only for a completed run that changed something.
            if (!isCancelled() && result && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
