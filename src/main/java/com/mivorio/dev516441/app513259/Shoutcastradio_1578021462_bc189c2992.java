/*
 * Shows a radio-station playlist in a RecyclerView with play, pause and stop controls, and drives
 * a bound AudioService through intents while local broadcasts keep the screen in step with it.
 * onStart binds the player and cache services and registers three broadcast receivers; onStop
 * saves the playlist when it is expandable, then unbinds and unregisters everything again. The
 * playlist is built either directly from resource arrays in onCreate or by a PlaylistManager
 * service that loads or expands it and answers by broadcast; whichever path finishes hands the
 * list to the service and refreshes the rows. Context-menu actions for track info, sounds, sharing
 * and caching go through permission checks and managed dialogs, and their state is carried across
 * recreation in the saved Bundle.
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

public class Shoutcastradio_1578021462_bc189c2992 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean showControls = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Swatch colour painted behind the music controls; it is assigned only when
     * onToolbarSwatchReady receives a value other than -1.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved under "StatusText" and restored in onCreate; the receiver compares it with the
     * no_track string to decide whether a stop or an empty now-playing update should blank the
     * title.
     */
    private String statusText;

    /**
     * Set by playerConnection from the binder and cleared in onDestroy; it is null until the first
     * connection completes, which is why almost every path checks it before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * True from the moment the cache service connects until onStop unbinds it or the system
     * reports a disconnect.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;

    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    private LocalBroadcastManager broadcastManager;
    /**
     * Reconciliation task started every time the cache service connects; onStop cancels it so it
     * cannot post results to a stopped screen.
     */
    private PlaylistSyncTask cacheTask;
    /**
     * View inflated once in onCreateDialog for the info dialog; onPrepareDialog fills it on each
     * showing and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * The trackInfo fields hold exactly what the info dialog shows; they are written before
     * showDialog, saved in onSaveInstanceState and restored in onCreate, so a rotated screen can
     * redraw the dialog without fetching again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being gathered; non-null means a gathering dialog or task is
     * pending, and it is saved as a parcelable so onCreate knows the fetch was interrupted.
     */
    AudioItem trackAwaitingInfo;
    /**
     * Background task fetching details for the info dialog; the progress dialog's cancel listener
     * and onDestroy cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Volatile because it is read from the info tasks' callback path as well as the UI thread;
     * isNewTrack compares a uri against it, and it is saved and restored under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * Result of Playlist.isExpandable for this activity's resource arrays; when true the playlist
     * is loaded and saved through the PlaylistManager service and onRestart refreshes the ad.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from the notification; consumed exactly once, either
     * by playerConnection or by refreshPlaylistView, whichever first sees both a playlist and a
     * bound service.
     */
    private boolean autoPlayPending;
    private boolean retainedInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null until onCreateOptionsMenu runs with needRefreshAction set; startRefreshAnimation falls
     * back to setting startProgressPending while it is null.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressPending;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private TrackInfoLoader cacheHelper;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate fills it from AppInfo.getNameId; the share paths pass it to
     * AppInfo.getAppName for the fallback text.
     */
    int appIcon = -1;
    /**
     * The pending type and track are -1 when no sound-setting request is in flight; types 1, 2 and
     * 3 mean ringtone, notification and alarm, and the type also doubles as the permission request
     * code matched in onRequestPermissionsResult.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    private int defaultToolbarColor = -536870913;
    private int toolbarThemeColor = -536870913;
    /**
     * serviceBound follows the live connection while bindRequested stops onStart from binding a
     * second time while a bind is still on its way; onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification and alarm entries that onCreateItemContextMenu
     * adds and the matching groups in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Visibility the next blink tick will apply to the elapsed-time text; it flips on every tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the main thread; the info-task
     * callbacks use it to touch dialogs and views.
     */
    private final Handler uiHandler = new Handler();
    private int initialRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra on a fresh start; -1
     * means no explicit track was requested.
     */
    private int autoPlayTrack = -1;

    /**
     * Ids for the two managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_GATHERING_DIALOG = 3;

    /**
     * Connection to the playback service; its connect callback is where the activity first learns
     * the player's state and reconciles its playlist with the service's.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Takes the service object out of the binder's serviceRef, refreshes the controls, and
        // restarts the blinking time display when the service is paused on this playlist. If the
        // service already holds a non-empty playlist, the activity adopts that instance when it is
        // the same list, so the current index and player state shown match the service; when it is
        // a different list the service is left alone. An empty or missing service playlist is
        // replaced by this activity's list.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's own object rather than copying fields means later
                    // index changes made by either side are seen by both.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Only reached when the service has no playlist or an empty one, so nothing
                    // that is playing is replaced here.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack from the launching intent wins over the default
                // auto-play of track 0. Both flags are cleared so the track is not started a
                // second time from refreshPlaylistView. Either plays only while the service is
                // stopped, or paused on another playlist.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy, so the null
        // checks elsewhere do not detect a lost connection.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to the audio cache service; on connect it selects the "audio_cache.dat" file,
     * calls mergeAndDelete with this activity's own cache file name, and only then starts
     * PlaylistSyncTask, so the task queries cache records after that selection and merge.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578021462_bc189c2992_cache.dat");
            cacheTask = new PlaylistSyncTask();
            cacheTask.activity = Shoutcastradio_1578021462_bc189c2992.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Clears the helper along with the flag so nothing keeps using cache data after the
            // service goes away.
            cacheHelper = null;
        }
    };

    // Runs on the UI thread
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the elapsed-time text between visible and invisible. Starting from
            // blinkVisible false, the first tick hides the text and sets the flag true, the second
            // shows it again, and so on; stopBlinking forces it visible so blinking never ends on
            // a hidden label.
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Runs on the UI thread
    private Runnable progressUpdater = new Runnable() {
        // Reads the player position, writes it to the seek bar when there is one and always to the
        // time text, and reposts itself 1000 ms later only while the service is still playing, so
        // polling stops by itself after a pause or stop. A position of -1 means none is known and
        // shows "0:00".
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setTimeText(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(progress);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Check again in 1 sec
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int progress = audioService.getPosition();
                    if (progress != -1) {
                        setTimeText(TimeFormatter.format(progress));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Check again in 1 sec
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the long-press menu for one row; the group id carries the action and the item id
     * carries the track index, which onContextItemSelected decodes. The track-info entry appears
     * only when the index yields a track, and the ringtone entry also needs the device to report a
     * phone radio. Nothing is added for an invalid index or a missing playlist.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, final int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            final AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Negative indices come from rows with no valid position and are ignored; any other index goes
     * to playTrack, which itself rejects indices the adapter cannot resolve.
     */
    @Override
    public void onItemClick(int trackIndex) {

        if (trackIndex < 0) {
            return;
        }

        // Play selected track
        playTrack(trackIndex);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the share sentence for a track: its title, then any of song title, artist and album
     * in brackets separated by commas, then the uri after a space when the track has a URL. For
     * title "Radio X" with no song title, artist "A" and album "B" the text is "Radio X (A, B)".
     * With no title the bare uri is used, and with neither the listening_to string is filled with
     * an empty value.
     */
    private String getListeningText(AudioItem currentTrack) {
        String listeningText = "";

        if (currentTrack != null) {
            String trackTitle = currentTrack.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                String songTitle = currentTrack.songTitle;
                String artist = currentTrack.artist;
                String album = currentTrack.album;
                boolean hasSongTitle = songTitle != null && songTitle.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                if (hasSongTitle || hasArtist || hasAlbum) {
                    String details = trackTitle + " (";
                    if (hasSongTitle) {
                        details += songTitle;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                    } else if (!hasArtist) {
                        if (hasAlbum) {
                            details += album;
                        }
                    } else {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                    }
                    trackTitle = details + ")";
                }
                // Tracks with a URL get the link appended so the shared text lets the recipient
                // open the stream.
                if (currentTrack.hasUrl()) {
                    listeningText = (trackTitle.length() > 0 ? trackTitle + " " : trackTitle) + currentTrack.uri;
                } else {
                    listeningText = trackTitle;
                }
            } else if (currentTrack.uri != null && currentTrack.uri.length() > 0) {
                listeningText = currentTrack.uri;
            }
        }

        return getString(R.string.listening_to, listeningText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Listens for changes in audio service
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Handles player broadcasts only while the service is playing this activity's playlist, so
         * another screen's playback never changes these controls. A state change resets or updates
         * the title, buttons, progress and blinking to match the new state and then refreshes
         * every row so their state indicators follow; position, now-playing text and error
         * broadcasts update the time or title directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws for a null or unknown state name, so the service must always
                // send a valid PlaybackState name in this extra.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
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
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A stop blanks the title except when it already shows the no_track text,
                        // so that placeholder stays visible.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // Runs after every state change so row indicators such as the playing marker are
                // redrawn.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setTimeText(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes the no_track placeholder; a non-empty one is
                // replaced by an empty title while the service is stopped and the title is not
                // already the placeholder, matching the Stopped branch above.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                      && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }


    /**
     * Sets up the controls and list, restores dialog and status state from the Bundle, reads
     * auto-play wishes from the intent, then obtains the playlist. When the PlaylistManager is
     * idle, an expandable playlist is requested asynchronously through a LOAD intent and arrives
     * later through PlaylistManagerReceiver, while a fixed one is built here from resource arrays
     * and shown at once. When the manager is already busy, only the flags are recomputed and the
     * refresh spinner resumes if an expand is running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578021462_bc189c2992_activity_title);

        // Replaces the music_controls stub with the radio controls layout; the stub is hidden if
        // inflation yields no view.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated view keep the id it has in its own layout instead of
            // taking the stub's inflated id.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up only when not already cached, and the activity itself handles
        // their clicks in onClick.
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
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appIcon == -1) {
            appIcon = AppInfo.getNameId(this);
        }

        boolean needDownloadTrackData;

        // needDownloadTrackData starts as whether the info dialog was open and is forced true when
        // a fetch was in flight; either case drops the saved-playlist max age to 0 below.
        if (savedInstanceState != null) {
            needDownloadTrackData = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = needDownloadTrackData;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackAwaitingInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackAwaitingInfo != null) {
                needDownloadTrackData = true;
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

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needDownloadTrackData = false;
        }

        boolean fromNotification;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is read only on a fresh start, so a rotation does not start
            // the same track again.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Default auto-play of track 0 is wanted only on a fresh launch that did not come from the
        // notification, which reopens an existing session.
        autoPlayPending = savedInstanceState == null && !fromNotification;


        // The isLoadingOrExpanding check avoids starting a second load while a previous instance's
        // request is still running; its result will arrive through the broadcast receiver
        // registered in onStart.
        if (!Shoutcastradio_1578021462_bc189c2992_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021462_bc189c2992_track_types, R.array.Shoutcastradio_1578021462_bc189c2992_track_files);
            if (playlistExpandable) {
                // Playlist is expandable
                needRefreshAction = true;
                // 86,400,000 ms is 24 × 60 × 60 × 1000, one day, as the maximum age of the saved
                // playlist file; it drops to 0 while the info dialog is open or awaited.
                long maxAge = !showingTrackInfo && !needDownloadTrackData ? 86400000L : 0L;

                // Try to load saved playlist
                Intent loadPlaylistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578021462_bc189c2992_PlaylistManager.class);
                loadPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021462_bc189c2992_playlist.json");
                loadPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadPlaylistIntent);
            } else {
                // A fixed playlist is built synchronously from the resource arrays under the same
                // key, source and modes that requestPlaylistExpand uses, with repeat forced OFF
                // and shuffle taken from preferences.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578021462_bc189c2992/radio_playlist_20";
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1578021462_bc189c2992_track_files,
                        R.array.Shoutcastradio_1578021462_bc189c2992_track_titles,
                        R.array.Shoutcastradio_1578021462_bc189c2992_track_descriptions,
                        R.array.Shoutcastradio_1578021462_bc189c2992_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                this.playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start the expandable flags are still computed, so the refresh action
            // shows even though the load is owned by the running manager.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021462_bc189c2992_track_types, R.array.Shoutcastradio_1578021462_bc189c2992_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1578021462_bc189c2992_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation at creation time is stored in initialRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            initialRotation = display.getRotation();
        }

        // Passing -1 tells applyToolbarTheme to take the colour from the toolbar_theme attribute
        // instead of a swatch.
        applyToolbarTheme(-1);
    }

    /**
     * Called with extracted toolbar colours; a swatch of -1 leaves the controls' background alone,
     * and the theme colour is passed on to recolour the icons and text.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarThemeColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(toolbarThemeColor);
    }

    /**
     * Chooses the icon and text colour for the controls and tints the play, pause and stop icons
     * and the title and time text with it. -1 asks for the text colour of the toolbar_theme
     * attribute; when that attribute does not resolve, defaultToolbarColor keeps its previous
     * value. The accent colour is computed into toolbarThemeColor, falling back to the default
     * colour.
     */
    private void applyToolbarTheme(int themeColor) {
        // -1 means the color is taken from the toolbar_theme attribute
        if (themeColor == -1) {
            int toolbarThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
                defaultToolbarColor = themeColor;
            }
        } else {
            defaultToolbarColor = themeColor;
        }

        toolbarThemeColor = defaultToolbarColor;
        int toolbarThemeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            toolbarThemeColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarThemeId), defaultToolbarColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN keeps each icon's shape but replaces its colours with the given one.
            playButton.setColorFilter(defaultToolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(defaultToolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(defaultToolbarColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(defaultToolbarColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(defaultToolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Fills the info dialog fields from stream statistics and shows the dialog; the pending task
     * and track are cleared first, and all view work is posted to the main thread. Null stats, or
     * the very object returned by ShoutcastStats.empty(), give the track title and description
     * only. Otherwise the title gains a blank line and the current song, and a five-line block
     * lists online status, current and unique listeners, peak, maximum and bitrate.
     */
    private void showTrackInfo(final AudioItem theTrack, final ShoutcastStats stats) {
        infoTask = null;
        trackAwaitingInfo = null;
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(TRACK_INFO_GATHERING_DIALOG);

                StringBuilder sb;
                // The comparison with ShoutcastStats.empty() is by identity, so it matches only
                // when that method returns the same shared instance each time.
                if (stats == null || stats == ShoutcastStats.empty()) {
                    trackInfoTitle = theTrack.title;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoShoutcast = "";
                } else {
                    // The platform line separator is used for the blank line between station and
                    // song and between the statistics lines.
                    String eoln = System.getProperty("line.separator");
                    if (stats.getSongTitle().length() > 0) {
                        trackInfoTitle = theTrack.title + eoln + eoln + stats.getSongTitle();
                    } else {
                        trackInfoTitle = theTrack.title;
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    // Any non-zero status is reported as online; zero as offline.
                    String title = getString((stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                    String required = getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
                    String peak = getString(R.string.metadata_peak_listeners, stats.peakListeners);
                    String max = getString(R.string.metadata_max_listeners, stats.maxListeners);
                    String bitRate = getString(R.string.metadata_bitrate, stats.bitrate);
                    sb = new StringBuilder();
                    sb.append(title);
                    sb.append(eoln);
                    sb.append(required);
                    sb.append(eoln);
                    sb.append(peak);
                    sb.append(eoln);
                    sb.append(max);
                    sb.append(eoln);
                    sb.append(bitRate);
                    trackInfoShoutcast = sb.toString();
                }
                trackInfoDescription = theTrack.description;

                // Scroll position will be restored later
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(TRACK_INFO_DIALOG);

                isNewTrack(theTrack.uri);
            }
        });
    }


    /**
     * Records the pending type and track, then makes sure external storage can be written before
     * setting the sound. Without permission it either shows a rationale dialog whose OK button
     * requests it, or requests it directly, using the type as request code so
     * onRequestPermissionsResult knows which sound to set. With permission granted it sets the
     * sound immediately and clears the pending values.
     */
    private void requestRingtonePermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          switch (which) {
                              case DialogInterface.BUTTON_POSITIVE:
                                  // Request needed permission
                                  ActivityCompat.requestPermissions(Shoutcastradio_1578021462_bc189c2992.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingPermissionType);
                                  break;
                              case DialogInterface.BUTTON_NEGATIVE:
                              default:
                                  pendingPermissionType = -1;
                                  pendingPermissionTrack = -1;
                                  break;
                          }
                      }
                  }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  type);
            }
        } else {
            // Maps the menu type to RingtoneManager constants; a type other than 1, 2 or 3 sets
            // nothing but still clears the pending values.
            switch (type) {
                case 1:
                    setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Remembers the request and asks the user to grant system-settings write access; OK opens the
     * platform's write-settings screen with request code 50, and onActivityResult continues with
     * the storage permission if access was granted. Cancel or dismissal clears the pending values.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        pendingPermissionType = type;
        pendingPermissionTrack = trackIndex;
        // Show an explanation to the user *asynchronously* -- don't block
        // this thread waiting for the user's response! After the user
        // sees the explanation, try again to request the permission.
        showPermissionDialog(getString(R.string.write_settings_permission_request),
          new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                          // The screen is opened for this application's own package through a
                          // package: uri, so the user lands on the switch for this app.
                          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                          intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                          startActivityForResult(intent, 50);
                          break;
                      case DialogInterface.BUTTON_NEGATIVE:
                      default:
                          pendingPermissionType = -1;
                          pendingPermissionTrack = -1;
                          break;
                  }
              }
          }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        });
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; a back press or
     * outside touch goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
     DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Request codes 1, 2 and 3 set the ringtone, notification or alarm sound for the pending track
     * when the first result is a grant; an empty result array, which means the request was
     * cancelled, does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
     String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromTrack(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending values are cleared for every request code, so a later result cannot act on a
        // stale track.
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Runs before each showing of a managed dialog. For the info dialog it copies the stored
     * fields into the view, hiding the heading, divider and text of each empty section. For the
     * gathering dialog it is the point where the background fetch actually starts, choosing the
     * stream, asset or HTML task from the awaited track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Without the flag or an inflated view there is nothing valid to show, and the dialog
            // keeps its previous contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String title;
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    } else {
                        title = trackInfoTitle;
                    }
                    titleText.setText(title);
                }

                // Each optional section hides its heading, divider line and text together, so an
                // empty artist, album, year, statistics or description leaves no gap.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scroll to last position shown
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog lays out its content;
                        // the saved offset is applied only when a description is present, and
                        // showTrackInfo resets it to 0 for a new fetch.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else if (id == TRACK_INFO_GATHERING_DIALOG) {
            // With no awaited track, for example after the fetch finished while the activity was
            // recreated, the dialog is removed in a posted runnable so removal happens after this
            // preparation returns.
            final AudioItem currentToShow = trackAwaitingInfo;
            if (currentToShow == null) {
                // Nothing to gather; just remove the dialog
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(TRACK_INFO_GATHERING_DIALOG);
                        }
                    });
                }
                return;
            }

            // Live streams are queried for statistics only when isNewTrack accepts their uri;
            // otherwise the dialog shows the title and description with empty stats.
            if (currentToShow.type.isLiveStream()) {
                // Shoutcast stream
                // Only download html if it has changed
                if (isNewTrack(currentToShow.uri)) {
                    trackAwaitingInfo = currentToShow;
                    StreamInfoTask.Listener infoListener = new StreamInfoTask.Listener() {
                        @Override
                        public void onStatsLoaded(ShoutcastStats stats) {
                            showTrackInfo(currentToShow, stats);
                        }
                    };
                    StreamInfoTask streamTask = new StreamInfoTask(infoListener);
                    infoTask = streamTask;
                    streamTask.execute(new String[]{currentToShow.uri});
                } else {
                    // Same radio station; just update display
                    showTrackInfo(currentToShow, ShoutcastStats.empty());
                }
            } else {
                // Files and downloads have their tags read; the listener stores the results on the
                // main thread and falls back to the playlist title when the tags give none.
                trackAwaitingInfo = currentToShow;
                TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoLoaded(final String title, final String album,
                     final String artist, final String date) {
                        final AudioItem trackData = currentToShow;
                        final String description = currentToShow.description;
                        infoTask = null;
                        trackAwaitingInfo = null;
                        if (uiHandler == null) {
                            return;
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(TRACK_INFO_GATHERING_DIALOG);
                                // An empty tag title falls back to the playlist's title for the
                                // track, so the dialog heading is never taken from an empty tag.
                                if (title == null || title.length() == 0) {
                                    trackInfoTitle = trackData.title;
                                } else {
                                    trackInfoTitle = title;
                                }
                                trackInfoArtist = artist;
                                trackInfoAlbum = album;
                                trackInfoYear = date;
                                trackInfoShoutcast = "";
                                trackInfoDescription = description;

                                // Scroll position will be restored later
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(TRACK_INFO_DIALOG);

                                isNewTrack(trackData.uri);
                            }
                        });

                    }
                };
                // Bundled assets are opened as file descriptors, prefixed with the playlist folder
                // when it is non-empty: folder "music" and uri "a.mp3" give "music/a.mp3".
                // AssetManager.openFd throws IOException when the asset is missing or cannot be
                // opened as a descriptor.
                if (currentToShow.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    infoTask = assetTask;
                    try {
                        String trackFileName = currentToShow.uri;
                        String dir = (playlist != null) ? playlist.folder : null;
                        if (dir != null && !"".equals(dir)) {
                            trackFileName = dir + "/" + trackFileName;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(trackFileName)});
                        return;
                    } catch (IOException e) {
                        // On failure the pending state is cleared and the user sees a toast naming
                        // the uri, and the gathering dialog is removed, so the screen is not left
                        // spinning.
                        e.printStackTrace();
                        infoTask = null;
                        trackAwaitingInfo = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(TRACK_INFO_GATHERING_DIALOG);
                                    Toast.makeText(Shoutcastradio_1578021462_bc189c2992.this,
                                            getString(R.string.audio_file_could_not_be_found, currentToShow.uri),
                                            Toast.LENGTH_LONG).show();
                                }

                            });
                        }
                        return;
                    }
                }
                // Remaining tracks are neither live streams nor assets, and their details are
                // fetched through HtmlInfoTask using the uri.
                HtmlInfoTask htmlTask = new HtmlInfoTask(infoListener);
                infoTask = htmlTask;
                htmlTask.execute(new String[]{currentToShow.uri});
            }
        }
    }

    /**
     * Background pass that brings cache records into line with the playlist and player: downloaded
     * files are locked when caching is on and the file exists, otherwise unlocked or reset to
     * NONE, and playing states are refreshed. It returns whether any record changed so
     * onPostExecute redraws the rows only then. The activity is assigned before execute and its
     * fields are read from the worker thread.
     */
    final class PlaylistSyncTask extends AsyncTask<Void, Void, Boolean> {
        Shoutcastradio_1578021462_bc189c2992 activity;

        @Override
        protected final Boolean doInBackground(Void... ignore) {
            // Both cache settings are read once per pass, so a change made while the pass runs
            // takes effect on the next connect.
            Playlist playlist = activity.playlist;
            boolean changedAny = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean caching = CacheSettings.isCacheEnabled();
                boolean retrying = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist the placeholder from
                    // AudioItem.empty() is used, so no track here matches as the currently playing
                    // one.
                    AudioItem currentPlayingTrack = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem curTrack = activity.playlist.getItem(i);
                        if (curTrack == null) {
                            continue;
                        }
                        String trackUri = curTrack.uri;
                        boolean isCurrentlyPlayingTrack = curTrack.isSameAs(currentPlayingTrack);
                        if (activity.audioCacheService.isDownloaded(trackUri)) {
                            CacheItem item = activity.audioCacheService.getCacheItem(trackUri);
                            // A locked entry is unlocked when caching is off or its file is gone;
                            // an unlocked DOWNLOADED entry is locked when the file exists and
                            // caching is on, and otherwise reset to NONE.
                            if (item.locked) {
                                if (!(caching && activity.isCachedFileAvailable(item.fileName))) {
                                    // File is missing or caching is not enabled
                                    activity.audioCacheService.setLocked(trackUri, false);
                                    changedAny = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (caching && activity.isCachedFileAvailable(item.fileName)) {
                                    activity.audioCacheService.setLocked(trackUri, true);
                                } else {
                                    activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.NONE);
                                }
                                changedAny = true;
                            }
                            CacheItem.CacheState cacheState = item.state;
                            // With auto-download on, QUEUED entries are started again when the
                            // track can be downloaded and is not a live stream. Entries marked
                            // PLAYING or STREAMING for a track that is no longer playing are moved
                            // to STOPPED.
                            if (retrying && cacheState == CacheItem.CacheState.QUEUED) {
                                if (curTrack.isDownloadable() && !curTrack.type.isLiveStream()) {
                                    activity.audioCacheService.downloadFile(curTrack.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                              || cacheState == CacheItem.CacheState.STREAMING)
                              && (!isPlaying || !isCurrentlyPlayingTrack)) {
                                // Not playing this track any more; shift to stopped state
                                activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.STOPPED);
                                changedAny = true;
                            }
                        }

                        // The playing track's state is written from the service even when it has
                        // no downloaded record, since this check sits outside the isDownloaded
                        // branch; a streaming player marks STREAMING, a local one PLAYING, and a
                        // paused one PAUSED.
                        if (isPlaying && isCurrentlyPlayingTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.PLAYING);
                                }
                                changedAny = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.PAUSED);
                                changedAny = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the lock and download reconciliation runs; the
                    // continue statements skip entries that need no change, so changedAny stays
                    // false for them.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem curTrack = activity.playlist.getItem(i);
                        if (curTrack == null) {
                            continue;
                        }
                        String trackUri = curTrack.uri;
                        if (activity.audioCacheService.isDownloaded(trackUri)) {
                            CacheItem item = activity.audioCacheService.getCacheItem(trackUri);
                            if (item.locked) {
                                if (caching && activity.isCachedFileAvailable(item.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setLocked(trackUri, false);
                            } else {
                                if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (caching && activity.isCachedFileAvailable(item.fileName)) {
                                    activity.audioCacheService.setLocked(trackUri, true);
                                } else {
                                    activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.NONE);
                                }
                            }
                            changedAny = true;
                        }
                    }
                }
            }
            return changedAny;
        }

        /**
         * Skips the refresh after cancellation and when nothing changed, so idle passes do not
         * redraw every row.
         */
        @Override
        protected final void onPostExecute(Boolean changedAny) {
            if (!isCancelled() && changedAny && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Listens for changes in audio cache service
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies PlaylistManager results. A loaded or expanded playlist replaces the activity's list
     * with repeat forced OFF and the stored shuffle mode, is synced with the service and shown; it
     * is also handed to the service when the service had no playlist or the same one as before. A
     * missing saved playlist triggers an expand, and an expand error stops the spinner.
     * PLAYLIST_SAVED takes no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isCurrentPlaylist;
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is reassigned, so it compares the service's list with
                // the old one the activity was showing.
                isCurrentPlaylist = audioService != null
                  && (audioService.getPlaylist() == null
                  || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedList = Shoutcastradio_1578021462_bc189c2992_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing before the view refresh lets the new list carry the service's
                    // current index, so the highlighted row is the one actually playing.
                    syncPlaylistWithService(playlist);

                    refreshPlaylistView();
                    // Only a loaded list is saved here; an expand asks for SAVE_AFTER_EXPANDING in
                    // requestPlaylistExpand instead.
                    savePlaylist();
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // Start blink if paused
                    if (audioService != null && isPlayingCurrentPlaylist()
                      && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the list is rebuilt from the resource arrays
                // through an expand request.
                requestPlaylistExpand();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                isCurrentPlaylist = audioService != null
                  && (audioService.getPlaylist() == null
                  || audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedList = Shoutcastradio_1578021462_bc189c2992_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncPlaylistWithService(playlist);

                    refreshPlaylistView();
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs even when the manager returned no playlist, so the spinner stops after
                // every expand attempt.
                stopRefreshAnimation();
            } else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
              && "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PlaylistStatus.valueOf throws for an unknown status name; only ERROR_EXPANDING
                // changes anything, by stopping the refresh spinner.
                String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus errorStatus = PlaylistStatus.valueOf(statusName);
                    switch (errorStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track
     * when the service is playing the same playlist.
     */
    private void syncPlaylistWithService(Playlist currentPlaylist) {
        // Does nothing without a service or a playlist. Callers pass the playlist field itself, so
        // the identity check asks whether the service already holds this exact object; when it
        // holds a different object of a different playlist, the method returns without handing
        // anything over.
        if (audioService != null && currentPlaylist != null) {
            Playlist playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null) {
                Playlist.prepare();
                if (playerPlaylist != playlist) {
                    if (!playerPlaylist.isSameAs(currentPlaylist)) {
                        return;
                    }
                    // Start new playlist at current track
                    int playerPosition = playerPlaylist.getCurrentIndex();
                    // The service's index is kept when it still points at the playing item;
                    // otherwise the playing item is looked up in the new list, first as an item
                    // and then by uri. For example, a service on item "b" whose index was reset to
                    // -1 finds "b" at index 1 of the new list and sets that index.
                    if (playerPosition == -1 ||
                      !AudioItem.areSame(playerPlaylist.getItem(playerPosition), audioService.getCurrentItem())) {
                        // Position is invalid or not pointing to playing track
                        AudioItem playingTrack = audioService.getCurrentItem();
                        if (playingTrack != null) {
                            playerPosition = currentPlaylist.indexOf(playingTrack);
                            if (playerPosition == -1) {
                                playerPosition = currentPlaylist.indexOf(playingTrack.uri);
                            }
                        } else {
                            playerPosition = -1;
                        }
                    }

                    // An index that could not be found stays -1 and is ignored, leaving the new
                    // list's own current index.
                    if (currentPlaylist.isValidIndex(playerPosition)) {
                        currentPlaylist.setCurrentIndex(playerPosition);
                    }
                }
                // Copying the player state lets saveListState and the rows report whether this
                // list is playing or paused.
                currentPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(currentPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Publishes the playlist through setCurrentPlaylist before starting the SAVE intent, which
     * itself carries only the file name.
     */
    private void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578021462_bc189c2992_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021462_bc189c2992_playlist.json");
        Shoutcastradio_1578021462_bc189c2992_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Uses isSameAs rather than identity, so a separately loaded copy of the same playlist still
     * counts as the one being played.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
          && playlist != null
          && playlist.isSameAs(audioService.getPlaylist());
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Stopping also forces the time text visible so blinking never ends on a hidden label; nothing
     * is done before the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up lazily because onStop clears the cached reference.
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
     * Null or empty names are treated as missing; otherwise the path the cache service builds for
     * the name is checked on disk.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Updates playback ui upon setting or resetting audioService
     */
    private void updatePlaybackUi() {
        // Brings the controls in line with the service when it is playing this playlist. The title
        // is rewritten only when trackTitleView is null, which playTrack and onStop arrange, so
        // routine updates keep the receiver's text. Elapsed time is shown and the 1-second
        // progress polling restarts while playing.
        if (audioService == null || !isPlayingCurrentPlaylist()) {
            return;
        }
        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int progress = audioService.getPosition();
            if (progress != -1) {
                setTimeText(TimeFormatter.format(progress));
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying() && timeCurrentView != null) {
                // Check again in 1 sec
                timeCurrentView.postDelayed(progressUpdater, 1000);
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Keeps share as an always-visible action with its icon when enabled, and keeps refresh only
     * for expandable playlists. A spinner requested before the menu existed is started here once
     * the refresh item can be found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refresh stores the list position and re-expands the playlist from resources. Share prefers
     * the service's now-playing text plus the track URL, then the playlist's current track, and
     * finally the app name. Repeat entries need a playlist to count as handled; shuffle entries
     * change the mode but still report unhandled, so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                requestPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share:
                // Service text equal to the no_track placeholder is not shared, though the track
                // URL may still be appended.
                String songTransmitText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String curStatus = audioService.getNowPlayingText();
                    if (curStatus != null
                      && curStatus.length() > 0
                      && !curStatus.equals(getString(R.string.no_track))) {
                        songTransmitText = getString(R.string.listening_to, curStatus);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.hasUrl()) {
                        if (songTransmitText.length() > 0) {
                            songTransmitText += " ";
                        }
                        songTransmitText += currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    songTransmitText = getListeningText(playlist.getCurrentItem());
                }
                // Falls back to the app name so the share sheet never receives empty text.
                if (songTransmitText.length() == 0) {
                    songTransmitText = getString(R.string.listening_to, AppInfo.getAppName(this, appIcon));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, songTransmitText);
                startActivity(sendIntent);
                handled = true;
                break;
            // The stop is sent as an intent to the service class so it is handled by the service's
            // own start path.
            case R.id.stop:
                if (audioService != null) {
                    Intent resetIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(resetIntent);
                }
                handled = true;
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
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists and the index
     * yields a track, that the track is not a live stream, and that a ringtone is not being set on
     * a device without a phone radio. Each failure shows its own toast; when all pass,
     * SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtoneFromTrack(int trackIndex, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem selectedItem = null;
            if (playlist.isValidIndex(trackIndex)) {
                selectedItem = playlist.getItem(trackIndex);
            }

            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Names the sound type for the error toasts; any value other than the three RingtoneManager
     * types throws, and the callers only pass those three.
     */
    private String getRingtoneTypeName(int type) {
        int nameId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return getString(nameId);
    }

    /**
     * Publishes a default playlist built from the key and current modes as the manager's current
     * list, then starts an EXPAND intent carrying the resource array ids and the file name with
     * SAVE_AFTER_EXPANDING set. The spinner runs until PLAYLIST_EXPANDED or an expand error
     * arrives.
     */
    private void requestPlaylistExpand() {
        Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1578021462_bc189c2992_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578021462_bc189c2992/radio_playlist_20";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Playlist defaultPlaylist = expander.build();
        Shoutcastradio_1578021462_bc189c2992_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578021462_bc189c2992_track_files);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578021462_bc189c2992_track_titles);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578021462_bc189c2992_track_descriptions);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578021462_bc189c2992_track_types);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021462_bc189c2992_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(loadIntent);
        startRefreshAnimation();
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the wish
     * in startProgressPending, which onCreateOptionsMenu acts on and onSaveInstanceState carries
     * across recreation.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        startProgressPending = pending;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Writes the shuffle mode to both the activity's playlist and the service's, which may be
     * different objects, and commits it under PLAYLIST_MODE so getPlaylistMode returns it on later
     * launches. The toast appears only for a non-empty message; the menu paths pass null.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                prefsEdit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service receives the mode through setRepeatMode, the
     * local playlist field is updated, and the name is committed under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", repeatMode.name());
                prefsEdit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Reuses a single toast so repeated messages replace each other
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
     * A null uri never counts as new; any other uri counts unless it equals lastBadHtml.
     */
    private boolean isNewTrack(String trackUri) {
        return trackUri != null && !trackUri.equals(lastBadHtml);
    }

    /**
     * Item ids are track indices and group ids select the action, as set up by
     * onCreateItemContextMenu; this handler also recognises the cache and playback groups 11 to
     * 19. An id of -1 and unknown groups go to the superclass, and every handled group returns
     * true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int trackIndex = item.getItemId();

        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent;

        switch (item.getGroupId()) {
            // Storing the track and showing the gathering dialog is enough here: onPrepareDialog
            // starts the fetch for trackAwaitingInfo.
            case 6: // track info
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        trackAwaitingInfo = track;
                        showDialog(TRACK_INFO_GATHERING_DIALOG);
                    }
                }
                break;
            // Each sound type needs system-settings write access first and then storage
            // permission; requestWriteSettingsPermission comes back through onActivityResult and
            // continues to requestRingtonePermission.
            case 1: // ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, trackIndex);
                    } else {
                        requestWriteSettingsPermission(1, trackIndex);
                    }
                }
                break;
            case 2: // notification sound
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, trackIndex);
                    } else {
                        requestWriteSettingsPermission(2, trackIndex);
                    }
                }
                break;
            case 3: // alarm sound
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, trackIndex);
                    } else {
                        requestWriteSettingsPermission(3, trackIndex);
                    }
                }
                break;
            case 4: // share
                if (shareEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            String listeningToString = getListeningText(track);
                            if (listeningToString.length() == 0) {
                                listeningToString = getString(R.string.listening_to, AppInfo.getAppName(this, appIcon));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, listeningToString);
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
            // Builds a play intent for AudioService with the index, player type 3, playlist id,
            // manager prefix, title, and a nested PendingIntent that reloads the saved playlist.
            // It is wrapped in another PendingIntent that the cache service fires when the
            // download completes. Two fresh IdGenerator codes are used because PendingIntents with
            // equal intents and the same request code would be shared.
            case 11: // download and play when cached
                if (playlist != null) {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null && currentTrack.isDownloadable() && !currentTrack.type.isLiveStream()) {
                        // Create pending intent to be fired when caching is done
                        int downloadRequestCode = IdGenerator.next();
                        Playlist currentOrderPlaylist = playlist;
                        String title = currentTrack.title;
                        Intent playTrackIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                        playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentOrderPlaylist != null) {
                            playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentOrderPlaylist.id);
                        }
                        playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578021462_bc189c2992_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }

                        Intent loadPlaylistIntent = Shoutcastradio_1578021462_bc189c2992_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578021462_bc189c2992_playlist.json");
                        playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                        PendingIntent downloadIntent = PendingIntent.getService(this, downloadRequestCode, playTrackIntent, 0);
                        if (downloadIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent carries the uri, the auto-play flag and the PendingIntent, so
                            // the unbound service can start playback itself.
                            if (audioCacheService != null) {
                                audioCacheService.download(currentTrack.uri, false, true, downloadIntent);
                            } else {
                                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", currentTrack.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", downloadIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Live streams and tracks that cannot be downloaded are skipped; the download goes
            // through the bound service or, when unbound, a DOWNLOAD intent with auto-play off.
            case 12: // download
                if (playlist != null) {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null && currentTrack.isDownloadable() && !currentTrack.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", currentTrack.uri);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.downloadFile(currentTrack.uri);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; unlike download and delete, there is no
            // intent fallback.
            case 13: // cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null) {
                        audioCacheService.cancelDownload(currentTrack.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the selected track.
            case 14: // play
            case 15:
                playTrack(trackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only on the current track of the playlist the service is playing,
            // so a long-press on another row cannot interrupt playback.
            case 16: // pause
                if (audioService != null && playlist != null
                  && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17: // stop
                if (audioService != null && playlist != null
                  && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // For the current track of the playing list, playback is stopped and its cached
            // progress reset to 0; for any other track only the cached progress is reset, which
            // needs the bound cache service. The rows are redrawn only when something changed.
            case 18: // reset position
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletion goes through the bound cache service, or through a DELETE intent to it when
            // unbound.
            case 19: // delete cached file
                if (playlist != null) {
                    AudioItem currentTrack = playlist.getItem(trackIndex);
                    if (currentTrack != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", currentTrack.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteFile(currentTrack.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Refresh the view of the playlist stored by the activity
     * Does not change the playlist or do anything with the service
     */
    private void refreshPlaylistView() {
        // Creates the adapter on first use and afterwards only swaps its playlist, then restores
        // the saved scroll position. The auto-play handling mirrors playerConnection, since either
        // may be first to see both a playlist and a service.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578021462_bc189c2992));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        // Set up to start playing immediately if desired
        if (playlist != null && audioService != null) {
            // An explicit track plays when the service is stopped, or paused while holding a
            // different playlist; both auto-play flags are then cleared so the track is not
            // started twice.
            if (autoPlayTrack >= 0) {

                boolean isNewPlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !isNewPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isNewPlaylist = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !isNewPlaylist)) {
                    playTrack(0);
                }
            } else {
                // With no auto-play wish there is nothing more to do.
                return;
            }
            // Reached only when a service is present, so a pending default auto-play survives
            // until a later refresh or the service connection can act on it.
            autoPlayPending = false;
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters the three receivers, clears the cached views
     * and stops the spinner. onStart undoes each step, so the two must stay paired.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578021462_bc189c2992_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling before the unbind keeps the sync task from using a cache service that is
        // about to be released.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);

            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Reset the views that depend on the service state
        trackTitleView = null;
        // Clearing these forces fresh lookups on return and lets updatePlaybackUi rewrite the
        // title, since it only does so while trackTitleView is null.
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * The stored preference wins; without one the mode comes from the playlist, then from the
     * service, and finally defaults to SEQUENTIAL. ShuffleMode.valueOf throws if the stored name
     * matches no constant.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        if (savedMode != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffleMode;
    }

    /**
     * Named preferences file shared under a fixed name for the shuffle and repeat modes, separate
     * from the activity-private preferences that hold the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Lower-cases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getAnalyticsEventName() {
        String eventNameRoot = "Radio".toLowerCase();
        String eventName = eventNameRoot + "_event";
        return eventName;
    }

    /**
     * Type and title reported to the analytics hooks of the base activity.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578021462_bc189c2992_activity_title);
    }

    /**
     * Callers pass true while the player is playing or preparing; the pause button then replaces
     * the play button, but only when the service holds this playlist, so another screen's playback
     * leaves these controls showing play.
     */
    private void updatePlayPauseButtons(boolean isPaused) {
        boolean showPause = isPaused && isPlayingCurrentPlaylist();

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
     * Routes the control buttons. Play hands this playlist to the service and plays its current
     * index; pause and stop send the matching actions. Previous and next go through the service
     * while it plays this list, and otherwise only move the local index and redraw the rows. The
     * shuffle indicator toggles the mode; the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS
     * and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                // Without a playlist index 0 is sent; with one, its current index is used even if
                // that is -1, leaving the service to decide what to play.
                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(playIntent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // Moving locally when another list is playing changes only which row is current,
            // without interrupting the other playback.
            if (isPlayingCurrentPlaylist()) {
                Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(previousIntent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null)
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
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
        }
    }

    // Runs on the UI thread
    private void setTimeText(String timeText) {
        // Looks the time view up on first use because onCreate does not cache it.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Sets the playlist index first, then resolves the row through the adapter and returns when it
     * yields no track or no service is connected. The service receives the playlist and a play
     * intent with the index. The title view is cleared so the next updatePlaybackUi rewrites it;
     * when unbound, a bind is requested and the connection callback updates the UI, otherwise the
     * UI updates at once.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem currentTrack = null;
        if (adapter != null) {
            currentTrack = (AudioItem) adapter.getItem(trackIndex);
        }
        if (currentTrack == null) {
            // Invalid track selected
            return;
        }
        if (audioService == null) {
            return;
        }

        // The playlist is set on the service before the intent is sent, so the index refers to
        // this list.
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
        startService(playIntent);

        trackTitleView = null;

        if (!serviceBound) {
            bindRequested = true;
            // The play intent doubles as the bind intent, and bindRequested stops onStart from
            // binding again before the connection arrives.
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        updatePlaybackUi();
    }

    // Runs on the UI thread
    private void setTrackTitle(String title) {
        // Stored before the view lookup so the text survives in statusText even when the view does
        // not exist yet.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Marks that the activity is being retained across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the info-dialog fields, the pending fetch, the spinner and refresh flags and the title
     * under the keys onCreate reads. The scroll offset is taken from the live dialog view only
     * while the dialog is showing, so a reopened dialog returns to the same place.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackAwaitingInfo != null) {
            outState.putParcelable("GettingTrackInfo", trackAwaitingInfo);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Cancels any running info fetch and drops the pending track and the service reference before
     * the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackAwaitingInfo = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Stores the list position on every pause so restoreListScroll can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save scroll position to shared preferences
        saveListState();

        retainedInstance = false;
    }

    /**
     * Reloads the ad only for expandable playlists when the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The info dialog keeps its inflated view in trackInfoView for onPrepareDialog, and OK or
     * cancel clears showingTrackInfo so a closed dialog is not restored. Cancelling the progress
     * dialog stops the fetch and removes the dialog, but only while a task is recorded.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                Dialog infoDialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                          showingTrackInfo = false;
                      }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialogInterface) {
                          showingTrackInfo = false;
                      }
                  })
                  .create();
                return infoDialog;
            case TRACK_INFO_GATHERING_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackAwaitingInfo = null;
                            removeDialog(TRACK_INFO_GATHERING_DIALOG);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    /**
     * Request code 50 returns from the write-settings screen: with access granted, the saved type
     * and track continue to the storage permission step; otherwise the pending values are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                        requestRingtonePermission(pendingPermissionType, pendingPermissionTrack);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parent class names come from the activity_000_classes array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, plus the playlist's
     * player state and current index, into the activity's private preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                if (prefsEdit != null) {
                    prefsEdit.putInt("listIndex", position);
                    if (playlist != null) {
                        prefsEdit.putString("playerState", playlist.playerState.name());
                        prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEdit.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the saved row, or to the top when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int scrollIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only media and every other state report false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // True unless the device reports that it has no phone radio
    private boolean hasPhone() {
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(
          Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as a phone, so only an explicit PHONE_TYPE_NONE
        // blocks ringtone setting.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Loads the banner again into the same layout once the delayed ad load fires.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

	/**
	 * Binds the player with a START intent and player type 3 unless a bind is already done or
	 * pending, binds the cache service if not bound, registers each receiver once with the actions
	 * it handles, and brings the controls up to date. onStop releases all of these.
	 */
	@Override
	public void onStart() {
        super.onStart();

        // Refreshes the stored player type from PodcastPreferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created only when its field is null, and onStop nulls the fields after
		// unregistering, so a receiver is never registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
        // Listens for all five PlaylistManager results, including PLAYLIST_SAVED, which the
        // receiver accepts but ignores.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the controls up to date with a service that is already bound; a fresh bind
        // updates them again from the connection callback.
        updatePlaybackUi();
	}

    /**
     * From API 23 on the answer comes from Settings.System.canWrite; earlier versions return true.
     */
    private boolean canWriteSettings() {
        // Permission cannot be denied pre-Marshmallow
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }
}
