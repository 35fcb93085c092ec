/*
 * Shows a list of radio stations, plays them through a bound AudioService and tracks each track's
 * cache record through a bound AudioCacheService. onCreate either builds the playlist straight
 * from resource arrays or asks the playlist manager service to load it. The manager's broadcasts
 * arrive in PlaylistManagerReceiver, which passes the result through syncServicePlaylist and
 * updateList. onStart binds both services and registers three local broadcast receivers, and
 * onStop saves the playlist, cancels the cache pass, unbinds and unregisters, so live playback
 * updates only reach the screen between those two calls. Playback broadcasts drive the play and
 * pause buttons, the time label and its blinking, while context-menu actions open track info
 * dialogs, share text, manage downloads and set sounds after permission checks.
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
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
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
 * Acts as its own click listener for the on-screen controls and as the PlaylistAdapter's row click
 * and context-menu listener, so row taps and row menus come back into onItemClick and
 * onCreateItemContextMenu.
 */
public class Shoutcastradio_1578021200_b693fa1192 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean flagEnabled = true;
    /**
     * Shared by every instance of this screen; isParentReachable asks it with the "material" key.
     */
    private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();
    /**
     * Set only by onToolbarSwatchReady when it gets a real color, and used there as the controls
     * bar background.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * under "StatusText", and the Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare it with
     * the no_track string.
     */
    private String statusText;
    /**
     * Taken from the binder in playbackConnection, so it is null until the first connection and is
     * cleared again in onDestroy; nearly every use checks it first.
     */
    private AudioService audioService;
    /**
     * Registered in onStart only while null, then unregistered and nulled in onStop, so at most
     * one registration is live at a time.
     */
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Taken from the cache binder. CacheRefreshTask reads it from its background thread, and
     * onContextItemSelected falls back to starting the cache service with an intent while it is
     * null.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A new task is started on each cache-service connection and cancelled in onStop.
     */
    private CacheRefreshTask cacheTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its rows and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. showTrackInfo resets it to 0 for each new result,
     * and onPrepareDialog scrolls back to it after recreation.
     */
    int trackInfoScrollY;
    /**
     * This field and the five below hold the text that showTrackInfo prepares and onPrepareDialog
     * shows; all six are saved in the instance state so the dialog can be rebuilt after
     * recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose info is being fetched for dialog 3. The context menu sets it and showTrackInfo or
     * a cancel clears it; a value restored in onCreate makes the playlist load use a zero max age.
     */
    AudioItem pendingItem;
    /**
     * The running info lookup. The progress dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask currentTask;
    /**
     * Compared by isNewBadHtml and saved under "LastBad7Html"; onPrepareDialog skips the stats
     * lookup for a live stream whose uri equals it.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable says the resource arrays need expanding. Then the playlist
     * is loaded and saved through the manager service, and onRestart refreshes ads.
     */
    private boolean playlistExpandable;
    /**
     * Set for a fresh launch not opened from a notification. The first of onServiceConnected and
     * updateList that finds both the service and the playlist consumes it.
     */
    private boolean startPlayback;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The options menu's refresh item while refreshNeeded holds; null before the menu exists or
     * when the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * A spin request that startRefreshSpinner records while refreshItem is still null;
     * onCreateOptionsMenu replays it once the item exists, and it is saved across recreation.
     */
    private boolean refreshSpinning;
    /**
     * Keeps the refresh action in the options menu; set when the playlist is expandable.
     */
    private boolean refreshNeeded;
    /**
     * True while the track info dialog should be on screen; both dialog buttons and cancel clear
     * it, and it is saved so a rotated screen can show the dialog again.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader pendingLoad;
    /**
     * The seek bar, status views and buttons below are looked up lazily with findViewById; onStop
     * drops trackTitleView and seekBar so they are found again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Filled in onCreate from AppInfo.getNameId while it is -1, and then passed to
     * AppInfo.getAppName for the fallback share text.
     */
    int themeColor = -1;
    /**
     * The pending sound request: code 1, 2 or 3 for ringtone, notification or alarm, and the
     * playlist index it is for. Both stay -1 when nothing waits on a permission.
     */
    private int permissionRequestCode = -1;
    private int permissionItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so quick toggles replace the message on screen instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    /**
     * Replaced by applyToolbarColor when a color is passed or the toolbar theme resolves; it tints
     * the play, pause and stop buttons and colors the title and time labels.
     */
    private int textColor = -536870913;
    /**
     * Starts from textColor in applyToolbarColor and then takes the theme's accent when the
     * toolbar theme resolves.
     */
    private int accentTextColor = -536870913;
    /**
     * serviceBound is true only between onServiceConnected and an unbind or disconnect.
     * bindRequested stops onStart and playTrackAt from binding again while a bind is still in
     * progress.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the row context menu. onCreateItemContextMenu adds an item only when
     * its switch is on, and onContextItemSelected checks the switch again.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuShown = true;
    /**
     * Which way the next blink tick turns the time label.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity on the main thread, so posted runnables run there; showTrackInfo
     * and onPrepareDialog use it to bring background results onto the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Row index from the "AutoPlayTrack" extra on a fresh launch; -1 means none or already used.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to the playback service. It brings the UI up to date, shares the playlist and may
     * start launch playback.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // audioService stays null if the reference yields nothing, which the checks below
            // guard.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Done before the playlist is reconciled so the buttons and time show the service's
            // state at once.
            syncPlaybackUi();
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // If the service already has a playlist that matches this screen's list, the screen
            // adopts the service's instance so both share one current index and state. If the
            // service has none, it gets this screen's list instead.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Like the other places that hand this playlist to the service, this sets
                        // playerType to 3 and turns autoplay off.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track from the AutoPlayTrack extra wins over plain startPlayback. Both flags
                // are cleared so launch playback fires only once. updateList consumes the same
                // flags, so whichever of the two runs once both the service and the playlist exist
                // does the starting. Both only play when the service is stopped, or paused on
                // another playlist.
                boolean canPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPlayback = false;
                    return;
                }
                if (startPlayback) {
                    if (canPlay) {
                        playTrackAt(0);
                    }
                    startPlayback = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service. Each connection chooses the cache file and starts a fresh
     * CacheRefreshTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The cache file is chosen before the task starts, because CacheRefreshTask reads
            // every cache record through cacheService.
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578021200_b693fa1192_cache.dat");
            cacheTask = new CacheRefreshTask();
            // The task reaches the activity only through this field, so it must be set before
            // execute.
            cacheTask.activity = Shoutcastradio_1578021200_b693fa1192.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingLoad = null;
        }
    };

    // Toggles the elapsed time label on and off while playback is paused.
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // INVISIBLE keeps the label's space, so the
                // controls do not shift while it blinks.
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Flipped after each tick, so successive ticks alternate between visible and
                // invisible.
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Updates the seek bar and time label from the service's position and posts itself again every
     * 1000 ms only while the service reports playing, so it stops by itself on pause or stop. A
     * position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posting through the seek bar runs the next tick on the UI thread.
                        seekBar.postDelayed(Shoutcastradio_1578021200_b693fa1192.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the label is updated, and the next tick is posted
                // through the label instead.
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(Shoutcastradio_1578021200_b693fa1192.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Negative positions are ignored; any other row starts playing through playTrackAt.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrackAt(position);
        // analytics hooks; their results are unused
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each menu item's group id names the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
     * share) and its item id carries the playlist index, which onContextItemSelected reads back.
     * Nothing is added for an invalid index, and the ringtone item also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int index) {
        AudioItem currentItem;

        if (playlist != null && playlist.isValidIndex(index)) {
            currentItem = playlist.getItem(index);
            if (currentItem != null) {
                contextMenu.setHeaderTitle(currentItem.title);
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the text "title (artist, album, year) uri" and wraps it in the listening_to string;
     * missing tags and their commas are left out. Example: title "Morning", artist "Ana", no
     * album, year "2001" and a URL gives "Morning (Ana, 2001) " followed by the uri. With no title
     * the uri alone is used and the tags are skipped; a null item yields an empty pattern.
     */
    private String describeTrack(AudioItem audioItem) {
        String pattern = "";
        if (audioItem != null) {
            pattern = audioItem.title;
            if (pattern == null || pattern.length() <= 0) {
                pattern = audioItem.uri;
                if (pattern != null && pattern.length() > 0) {
                    pattern = audioItem.uri;
                } else {
                    pattern = "";
                }
            } else {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    pattern = pattern + " (";
                    if (hasArtist) {
                        pattern = pattern + artist;
                        if (hasAlbum) {
                            pattern = pattern + ", " + album;
                        }
                        if (hasYear) {
                            pattern = pattern + ", " + year;
                        }
                    } else if (hasAlbum) {
                        pattern = pattern + album;
                        if (hasYear) {
                            pattern = pattern + ", " + year;
                        }
                    } else if (hasYear) {
                        pattern = pattern + year;
                    }
                    pattern = pattern + ")";
                }
                // Only items that report a URL get the uri appended, with a space added when text
                // comes before it.
                if (audioItem.hasUrl()) {
                    if (pattern.length() > 0) {
                        pattern = pattern + " ";
                    }
                    pattern = pattern + audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{pattern});
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578021200_b693fa1192_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Stores the code and index first, because the rationale dialog, onRequestPermissionsResult
     * and onActivityResult all read them back. If WRITE_EXTERNAL_STORAGE is already granted it
     * calls setRingtone at once, mapping 1, 2 and 3 to the ringtone, notification and alarm types,
     * and clears the pair. Otherwise it asks, with a rationale dialog first when the system wants
     * one.
     */
    private void handleSetSound(int requestCode, int index) {
        this.permissionRequestCode = requestCode;
        this.permissionItemIndex = index;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // showConfirmDialog gives both buttons this one listener, so the switch on which
                // tells OK from Cancel.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Any answer other than the two buttons drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode = -1;
                                Shoutcastradio_1578021200_b693fa1192.this.permissionItemIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Shoutcastradio_1578021200_b693fa1192.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode);
                                return;
                            default:
                                Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode = -1;
                                Shoutcastradio_1578021200_b693fa1192.this.permissionItemIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode = -1;
                        Shoutcastradio_1578021200_b693fa1192.this.permissionItemIndex = -1;
                    }
                });
                return;
            } else {
                // Uses requestCode so onRequestPermissionsResult can switch on the same 1, 2 or 3
                // value.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                return;
            }
        }
        switch (requestCode) {
            case 1:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // A granted request is finished here, so the pending pair is cleared; any code other than
        // 1 to 3 does nothing.
        this.permissionRequestCode = -1;
        this.permissionItemIndex = -1;
    }

    /**
     * statusText is stored before the view lookup, so the text is kept and saved even when the
     * title view is not there yet.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts; any other type throws, and
     * setRingtone only passes the three types listed here.
     */
    private String getSoundTypeName(int soundType) {
        int resourceId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(resourceId);
    }

    /**
     * Called from the info lookups' listeners. It clears the task and pending item at once, then
     * posts the UI work to the main thread, where it closes the progress dialog, fills the track*
     * fields and opens dialog 2.
     */
    private void showTrackInfo(AudioItem audioItem, ShoutcastStats shoutcastStats) {
        this.currentTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            final AudioItem audioItem2 = audioItem;
            final ShoutcastStats shoutcastStats2 = shoutcastStats;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1578021200_b693fa1192.this.removeDialog(3);
                    String statsText;
                    // ShoutcastStats.empty() is matched by identity; an empty or null result shows
                    // the item's title and no stats section.
                    if (shoutcastStats2 == null || shoutcastStats2 == ShoutcastStats.empty()) {
                        Shoutcastradio_1578021200_b693fa1192.this.trackTitle = audioItem2.title;
                        statsText = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        // When the server reports a song title it goes below the item title after
                        // a blank line. Example: "Station" and song "Band - Song" give "Station",
                        // two line separators, then "Band - Song".
                        Shoutcastradio_1578021200_b693fa1192.this.trackTitle = shoutcastStats2.getSongTitle().length() > 0 ? audioItem2.title + lineSeparator + lineSeparator + shoutcastStats2.getSongTitle() : audioItem2.title;
                        // A status of 0 shows the offline text and any other value shows online;
                        // the listener counts and bitrate lines follow in that order.
                        boolean isOnline = shoutcastStats2.status != 0;
                        statsText = (Shoutcastradio_1578021200_b693fa1192.this.getString(isOnline ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator) + Shoutcastradio_1578021200_b693fa1192.this.getString(R.string.metadata_current_listeners, new Object[]{shoutcastStats2.currentListeners, shoutcastStats2.uniqueListeners}) + lineSeparator;
                        statsText += Shoutcastradio_1578021200_b693fa1192.this.getString(R.string.metadata_peak_listeners, new Object[]{shoutcastStats2.peakListeners}) + lineSeparator;
                        statsText += Shoutcastradio_1578021200_b693fa1192.this.getString(R.string.metadata_max_listeners, new Object[]{shoutcastStats2.maxListeners}) + lineSeparator;
                        statsText += Shoutcastradio_1578021200_b693fa1192.this.getString(R.string.metadata_bitrate, new Object[]{shoutcastStats2.bitrate});
                    }
                    Shoutcastradio_1578021200_b693fa1192.this.trackShoutcast = statsText;
                    // Artist, album and year are a file's tags; where the item has none,
                    // onPrepareDialog hides those rows.
                    Shoutcastradio_1578021200_b693fa1192.this.trackArtist = audioItem2.artist;
                    Shoutcastradio_1578021200_b693fa1192.this.trackAlbum = audioItem2.album;
                    Shoutcastradio_1578021200_b693fa1192.this.trackYear = audioItem2.year;
                    Shoutcastradio_1578021200_b693fa1192.this.trackDescription = audioItem2.description;
                    Shoutcastradio_1578021200_b693fa1192.this.trackInfoScrollY = 0;
                    Shoutcastradio_1578021200_b693fa1192.this.showingTrackInfo = true;
                    // showDialog(2) creates the dialog once and then calls onPrepareDialog, which
                    // reads the fields set just above.
                    Shoutcastradio_1578021200_b693fa1192.this.showDialog(2);
                    Shoutcastradio_1578021200_b693fa1192.this.isNewBadHtml(audioItem2.uri);
                }
            });
        }
    }

    /**
     * False when the cache service is not bound or the name is null or empty; otherwise it checks
     * for the file at the path the service gives.
     */
    private boolean cacheFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // Brings a newly loaded playlist in line with the one the audio service is playing.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this same instance there is no index to carry
                // over, and only the state and hand-off below are needed.
                if (servicePlaylist != playlist) {
                    // If the service plays some other list, the new playlist is not handed to it.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service playlist's current index is kept only when it points at the
                    // service's current item. Otherwise the item is looked up in the new list,
                    // first as an item and then by uri, and -1 means it was not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // An index that is not valid for the new list leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service's state lets the adapter draw the current row as playing or
                // paused.
                newPlaylist.playerState = audioService.getState();
            }
            // This is reached when the service had no playlist or is playing the same list, and
            // the new instance replaces the one the service holds.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The intent carries only the file name, so the playlist itself is handed to the manager
     * through setCurrentPlaylist before the service starts.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578021200_b693fa1192_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021200_b693fa1192_playlist.json");
        Shoutcastradio_1578021200_b693fa1192_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index
     * gives an item, that the item is not a live stream, and that a ringtone is only set on a
     * device with telephony. Each failed check shows a long toast. When all pass, it starts
     * SetRingtoneService with the item, the playlist folder and the sound type.
     */
    private void setRingtone(int index, int soundType) {
        if (isStorageMounted()) {
            AudioItem sound = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    sound = playlist.getItem(index);
                }
                // An invalid index leaves sound null and falls through to the "could not get item"
                // toast.
                if (sound != null) {
                    if (sound.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", sound);
                        setIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(setIntent);
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the mode on both the screen's playlist and the service's, since they may be different
     * instances. The mode's name is stored under PLAYLIST_MODE so getPlaylistMode and later
     * launches read it back, and a toast shows only for non-empty text.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String statusText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so an immediate getPlaylistMode already sees the
                // new value.
                e.commit();
            }
        }
        if (statusText != null && statusText.length() > 0) {
            showToast(statusText);
        }
    }

    /**
     * A stored PLAYLIST_MODE wins, then the screen's playlist, then the service, and SEQUENTIAL is
     * used last. A stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        String savedMode = getPlayerPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The service gets the mode through its setter and the screen's playlist directly; the name is
     * stored under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (statusText != null && statusText.length() > 0) {
            showToast(statusText);
        }
    }

    /**
     * Ignores null or empty text; the first call creates the shared Toast and later calls only
     * change its text and show it again.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Before API 23 there is no runtime write-settings check, so this returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The positive and negative buttons share okListener, while back or a touch outside goes to
     * cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Pause is shown only while the service plays this screen's playlist, play otherwise. The hidden
     * one is GONE, so the two buttons share one slot.
     */
    private void updatePlayButtons(boolean audioServiceIsPlaying) {
        boolean isPlaying = audioServiceIsPlaying && isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml. For a live stream in onPrepareDialog,
     * false skips the network lookup and shows the item with empty stats.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means the device
     * cannot use a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Stores the pending pair and, after confirmation, opens the system write-settings screen for
     * this package with request code 50. onActivityResult checks again and resumes handleSetSound
     * with the stored pair.
     */
    private void requestWriteSettingsPermission(int requestCode, int index) {
        this.permissionRequestCode = requestCode;
        this.permissionItemIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode = -1;
                        Shoutcastradio_1578021200_b693fa1192.this.permissionItemIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent writePermissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        writePermissionIntent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        Shoutcastradio_1578021200_b693fa1192.this.startActivityForResult(writePermissionIntent, 50);
                        return;
                    default:
                        Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode = -1;
                        Shoutcastradio_1578021200_b693fa1192.this.permissionItemIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1578021200_b693fa1192.this.permissionRequestCode = -1;
                Shoutcastradio_1578021200_b693fa1192.this.permissionItemIndex = -1;
            }
        });
    }

    /**
     * Compares with the "mounted" state that Environment reports for usable external storage.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Looks the label up lazily and skips silently when the layout has no time_current view.
     */
    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * A textColor of -1 means the color is resolved from the toolbar_theme attribute; if that
     * attribute resolves to 0, the field keeps its previous value. The accent is then derived from
     * the same theme. Play, pause and stop are tinted with SRC_IN and both labels are colored.
     */
    private void applyToolbarColor(int textColor) {
        if (textColor == -1) {
            int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                this.textColor = textColor;
            }
        } else {
            this.textColor = textColor;
        }
        this.accentTextColor = this.textColor;
        int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.accentTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.textColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(this.textColor);
        }
        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(this.textColor);
        }
        ImageView stopImage = (ImageView) findViewById(R.id.stop);
        if (stopImage != null) {
            stopImage.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The current index is set before the hand-off so the service starts from this row. Nothing
     * plays unless the adapter has an item at the index and the service is bound. The play intent
     * carries TRACK_INDEX, and if the service is not bound yet it is bound here so
     * onServiceConnected later brings the UI up to date.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem currentItem = adapter != null ? adapter.getItem(index) : null;
        if (currentItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Clearing the cached title view makes syncPlaybackUi set the title again, because it
            // only writes the title while this view is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                syncPlaybackUi();
            }
        }
    }

    /**
     * Registers a template playlist (key, automatic source, stored shuffle mode, repeat off, owner
     * class) with the manager, then sends the ids of the resource arrays. The manager saves the
     * result to the playlist file after expanding it. The refresh spinner starts here and stops in
     * the receiver's PLAYLIST_EXPANDED or ERROR_EXPANDING branch.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578021200_b693fa1192_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578021200_b693fa1192/radio_playlist_18";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1578021200_b693fa1192_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578021200_b693fa1192_track_files);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578021200_b693fa1192_track_titles);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578021200_b693fa1192_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578021200_b693fa1192_track_types);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021200_b693fa1192_playlist.json");
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
     * saved scroll position. Launch playback runs here when the service is already bound, with the
     * same rules as onServiceConnected.
     */
    private void updateList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578021200_b693fa1192);
                recyclerView.setAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            restoreScrollPosition();
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean playlistIsActive = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive)) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPlayback = false;
                } else if (startPlayback) {
                    boolean playlistIsActive = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive)) {
                        playTrackAt(0);
                    }
                    startPlayback = false;
                }
            }
        }
    }

    /**
     * Reads the row index that saveListState stored in this activity's private preferences,
     * defaulting to 0.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, together with the
     * playlist's state and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", position);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playerState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * A fixed preferences file name, so shuffle and repeat choices outlive this activity instance.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * True only when the service's playlist matches this screen's; the audio broadcasts and the
     * prev and next buttons depend on it.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Forces the label visible so that stopping halfway through a blink never leaves it hidden.
     */
    private void stopBlinking() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * If the menu item does not exist yet, the request is only recorded in refreshSpinning and
     * onCreateOptionsMenu replays it.
     */
    private void startRefreshSpinner() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        refreshSpinning = pending;
    }

    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * Handles the playlist manager's results. A loaded or expanded playlist replaces the screen's,
     * gets repeat OFF and the stored shuffle mode, and is synced with the service and shown.
     * NOT_LOADED starts an expansion from the resources.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isActive = true;
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before playlist is replaced: false when there is no service or the
                // service plays a different list; a service with no playlist counts as active.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    isActive = false;
                }
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist loaded = Shoutcastradio_1578021200_b693fa1192_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    updateList();
                    // Only the LOADED branch saves the list again, after it has been shown.
                    savePlaylist();
                    if (isActive) {
                        // isActive is true only with a bound service, so audioService is non-null
                        // here.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackUi();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    isActive = false;
                }
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist loaded = Shoutcastradio_1578021200_b693fa1192_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    updateList();
                    if (isActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even when no expanded playlist was available.
                stopRefreshSpinner();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect, which is stopping the spinner.
                String extra = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (extra == null) {
                    return;
                }
                switch (PlaylistStatus.valueOf(extra)) {
                    case ERROR_EXPANDING:
                        stopRefreshSpinner();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Ignores every playback broadcast while the service plays a list other than this screen's, so
     * another screen's playback never changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlaylistActive()) {
                if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                    String extra = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant.
                    switch (AudioService.PlaybackState.valueOf(extra)) {
                        // Preparing already shows the pause button and resets the bar and time to
                        // zero for the new track.
                        case Preparing:
                            if (audioService != null) {
                                Shoutcastradio_1578021200_b693fa1192.this.setTrackTitle(audioService.getNowPlayingText());
                            }
                            Shoutcastradio_1578021200_b693fa1192.this.updatePlayButtons(true);
                            stopBlinking();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            Shoutcastradio_1578021200_b693fa1192.this.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            resetProgress();
                            Shoutcastradio_1578021200_b693fa1192.this.updatePlayButtons(false);
                            stopBlinking();
                            // Clears the title when playback stops, except when it already shows
                            // no_track.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                Shoutcastradio_1578021200_b693fa1192.this.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            Shoutcastradio_1578021200_b693fa1192.this.syncPlaybackUi();
                            Shoutcastradio_1578021200_b693fa1192.this.updatePlayButtons(true);
                            stopBlinking();
                            break;
                        case Paused:
                            Shoutcastradio_1578021200_b693fa1192.this.updatePlayButtons(false);
                            startBlinking();
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change so the list marks the current
                    // track's state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        Shoutcastradio_1578021200_b693fa1192.this.setCurrentTime(TimeFormatter.format(position));
                        return;
                    }
                    Shoutcastradio_1578021200_b693fa1192.this.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0)));
                } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text shows no_track. Otherwise the text is shown unless the service is
                    // stopped and the label holds something other than no_track, in which case the
                    // label is cleared. Example: after a stop, a late title update leaves the
                    // label empty.
                    String extra = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                    if (extra == null || extra.length() == 0) {
                        Shoutcastradio_1578021200_b693fa1192.this.setTrackTitle(getString(R.string.no_track));
                    } else if (audioService == null || audioService.getState() != AudioService.PlaybackState.Stopped || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        Shoutcastradio_1578021200_b693fa1192.this.setTrackTitle(extra);
                    } else {
                        Shoutcastradio_1578021200_b693fa1192.this.setTrackTitle("");
                    }
                } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
                } else {
                    // A service error message replaces the title; a missing message changes
                    // nothing.
                    if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                        String extra = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                        if (extra == null) {
                            return;
                        }
                        Shoutcastradio_1578021200_b693fa1192.this.setTrackTitle(extra);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action) && "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Background pass that matches each playlist item's cache record with the file on disk and
     * with what the service is playing. It returns TRUE when any record changed so onPostExecute
     * redraws the list.
     */
    final class CacheRefreshTask extends AsyncTask {
        Shoutcastradio_1578021200_b693fa1192 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so this cast and unboxing hold; the list is
            // redrawn only when a record changed.
            Boolean refreshTrackInfo = (Boolean) result;
            if (!isCancelled() && refreshTrackInfo && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean refreshTrackInfo = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                boolean cachingEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service plays another list, every item is compared with
                    // AudioItem.empty() instead of the service's current item.
                    boolean currentlyPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = currentlyPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean current = audioItem.isSameAs(currentAudioItem);
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem item = activity.cacheService.getCacheItem(uri);
                                // A locked record is unlocked when caching is off or its file is
                                // gone. An unlocked DOWNLOADED record is locked if its file exists
                                // and reset to NONE otherwise.
                                if (item.locked) {
                                    if (!(cachingEnabled && activity.cacheFileExists(item.fileName))) {
                                        activity.cacheService.setLocked(uri, false);
                                        refreshTrackInfo = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && activity.cacheFileExists(item.fileName)) {
                                        activity.cacheService.setLocked(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    refreshTrackInfo = true;
                                }
                                CacheItem.CacheState cacheState = item.state;
                                // With auto-download on, QUEUED items are downloaded, but only
                                // downloadable items that are not live streams.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!currentlyPlaying || !current)) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    refreshTrackInfo = true;
                                }
                            }
                            // The current item's record copies the service's state: STREAMING or
                            // PLAYING while it plays, PAUSED while paused, and unchanged in any
                            // other state.
                            if (currentlyPlaying && current) {
                                CacheItem.CacheState newCacheState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newCacheState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newCacheState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newCacheState = CacheItem.CacheState.PAUSED;
                                }
                                activity.cacheService.setStatus(uri, newCacheState);
                                refreshTrackInfo = true;
                            }
                        }
                    }
                } else {
                    // Without a bound service only the lock and file checks run; no playback
                    // states are changed.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.cacheService.isDownloaded(uri)) {
                                CacheItem item = activity.cacheService.getCacheItem(uri);
                                if (item.locked) {
                                    if (cachingEnabled && activity.cacheFileExists(item.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setLocked(uri, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && activity.cacheFileExists(item.fileName)) {
                                        activity.cacheService.setLocked(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                refreshTrackInfo = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.cacheService;
            }
            return Boolean.valueOf(refreshTrackInfo);
        }
    }

    /**
     * The item id carries the playlist index, and -1 goes to super. Groups 1 to 4 and 6 come from
     * onCreateItemContextMenu; 11 to 19 cover download, play, pause, stop, progress reset and
     * delete. A handled group returns true even when its guards did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }
        Intent shareIntent;
        String shareTrackInfo;

        switch (menuItem.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Setting a sound needs the write-settings permission first; handleSetSound
                    // then checks storage permission.
                    if (canWriteSettings()) {
                        handleSetSound(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        handleSetSound(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        handleSetSound(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    AudioItem audioItem;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            shareTrackInfo = describeTrack(audioItem);
                            // Falls back to the app's name when the description comes out empty.
                            if (shareTrackInfo.length() == 0) {
                                shareTrackInfo = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, themeColor)});
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareTrackInfo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Storing the item before showDialog(3) lets onPrepareDialog start the
                        // matching info lookup.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Download-then-play: builds a play intent with the index, player type 3, the playlist
            // id, the manager's action prefix, the title and a PendingIntent that reloads the
            // playlist file. That intent is wrapped in a PendingIntent and passed to the cache
            // download as its autoplay action. Live streams and items that cannot be downloaded
            // are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Fresh request codes from IdGenerator keep the two PendingIntents, and
                        // those made for other items, from matching each other and reusing stale
                        // extras.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578021200_b693fa1192_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1578021200_b693fa1192_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578021200_b693fa1192_playlist.json");
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playLoadInt = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playLoadInt != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, playLoadInt);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playLoadInt);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Download only: through the bound service if there is one, otherwise
                        // through a DOWNLOAD intent with AUTOPLAY false.
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            cacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrackAt(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop apply only when the row is the current track of the list the service
            // is playing.
            case 16:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    shareIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(shareIntent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    shareIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(shareIntent);
                }
                break;
            // Resets the row's saved progress to 0. For the service's current track playback also
            // stops, and the rows are redrawn only when something was done.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    boolean deleteCurrentList = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (deleteCurrentList) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        handled = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, through the bound service or through a DELETE intent when
            // it is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
                        } else {
                            cacheService.deleteFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * The callback carries only the request code, so the index comes from the stored pair. A
     * denial does nothing, and every path clears the pair afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.permissionItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.permissionItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.permissionItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.permissionRequestCode = -1;
        this.permissionItemIndex = -1;
    }

    /**
     * Code 50 is the write-settings screen. Once the permission is granted the stored request
     * resumes in handleSetSound, which may still ask for storage permission; otherwise the request
     * is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && permissionItemIndex != -1) {
                    handleSetSound(permissionRequestCode, permissionItemIndex);
                }
            } else {
                permissionRequestCode = -1;
                permissionItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The control stub is inflated first because play, pause and stop live in the radio_controls
     * layout. The instance state is restored next, then the playlist is loaded, built or left to a
     * manager that is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578021200_b693fa1192_activity_title);
        ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsViewStub != null) {
            controlsViewStub.setLayoutResource(R.layout.radio_controls);
            // The inflated controls keep the id from their own layout.
            controlsViewStub.setInflatedId(View.NO_ID);
            // If inflation gives no view, the stub is hidden.
            if (controlsViewStub.inflate() == null) {
                controlsViewStub.setVisibility(View.GONE);
            }
        }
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
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = AppInfo.getNameId(this);
        }
        boolean autoLoad;
        if (savedInstanceState != null) {
            // autoLoad is true when the track info dialog was open or an info lookup was pending;
            // either case forces a zero max age for the load below.
            autoLoad = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = autoLoad;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                autoLoad = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            autoLoad = false;
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is read only on a fresh launch, so rotating the screen never replays the
            // chosen track.
            this.autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Launch playback is wanted only for a fresh launch that did not come from a notification.
        this.startPlayback = savedInstanceState == null && !fromNotification;
        if (!Shoutcastradio_1578021200_b693fa1192_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021200_b693fa1192_track_types, R.array.Shoutcastradio_1578021200_b693fa1192_track_files);
            if (playlistExpandable) {
                this.refreshNeeded = true;
                // 86400000 ms is 24 h × 3600 s × 1000 ms. It is sent as MAX_AGE_MILLISECS, or 0
                // when track info is showing or pending.
                long maxAge = !showingTrackInfo && !autoLoad ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578021200_b693fa1192_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021200_b693fa1192_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // A list that needs no expanding is built straight from the four resource arrays
                // and shown at once, without the manager service.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578021200_b693fa1192/radio_playlist_18";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1578021200_b693fa1192_track_files, R.array.Shoutcastradio_1578021200_b693fa1192_track_titles, R.array.Shoutcastradio_1578021200_b693fa1192_track_descriptions, R.array.Shoutcastradio_1578021200_b693fa1192_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                this.playlist = resourceExpander.build();
                updateList();
            }
        } else {
            // While the manager is already loading, its broadcasts will deliver the playlist. Here
            // only the refresh flags are set (on a fresh start) and the spinner resumes if an
            // expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021200_b693fa1192_track_types, R.array.Shoutcastradio_1578021200_b693fa1192_track_files);
                this.refreshNeeded = playlistExpandable;
            }
            if (Shoutcastradio_1578021200_b693fa1192_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this
        // screen.
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 makes applyToolbarColor take the text color from the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * The dialog's scroll offset is read from the live view only while track info is showing;
     * every other field is saved as it stands.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Binds the playback service with a START intent and player type 3 unless a bind exists or is
     * in progress, binds the cache service if needed, and registers each local receiver once.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!(this.serviceBound || this.bindRequested)) {
            this.bindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(startIntent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021200_b693fa1192.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Brings the UI up to date at once in case the service connection is already live.
        syncPlaybackUi();
    }

    /**
     * Acts only while the service plays this screen's list. The title is set only when
     * trackTitleView is null (after onStop or playTrackAt cleared it). The time shows the position
     * or "0:00", the progress updater starts if playing, and the buttons follow the playing state.
     */
    private void syncPlaybackUi() {
        int progress;
        if (this.audioService != null && isPlaylistActive()) {
            if (this.audioService.hasTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                progress = this.audioService.getPosition();
                if (progress != -1) {
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    if (this.currentTimeView != null) {
                        this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(this.audioService.isPlaying());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on each stop unless the manager is already saving.
        if (this.playlistExpandable && !Shoutcastradio_1578021200_b693fa1192_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // bindRequested is cleared with the unbind so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cached views are dropped so that the lookups and syncPlaybackUi's title refresh run
        // again after restart.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause, so restoreScrollPosition has a recent
        // value.
        saveListState();
        this.retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * -1 for the bar color keeps the layout's background. The text color is always forwarded, and
     * -1 there also makes applyToolbarColor use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int actionBarColor, int actionBarTextColor) {
        if (actionBarColor != -1) {
            this.toolbarColor = actionBarColor;
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColor(actionBarTextColor);
    }

    @Override
    public void onDestroy() {
        // Cancels any running info lookup and drops the pending item and service reference before
        // the activity goes away.
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Play hands this playlist to the service and starts at its current index (0 without a
     * playlist); pause and stop send the service's actions. Prev and next go to the service when
     * it plays this list, and otherwise only move the playlist's cursor and redraw. The shuffle
     * and repeat indicators toggle their modes with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.playerType = 3;
                        Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                        return;
                    }
                    return;
                case R.id.pause:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    return;
                case R.id.prev:
                    if (isPlaylistActive()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.next:
                    if (isPlaylistActive()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.indicator_shuffle:
                    if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.indicator_repeat:
                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a
                    // playlist it starts from OFF, so the first press asks for ONE_TRACK.
                    switch (this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Share is forced into the action bar with its icon, or removed when shareMenuShown is off.
     * Refresh is kept only while refreshNeeded holds, and a spin recorded before the menu existed
     * is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuShown) {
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
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Menu actions: refresh saves the list position before expanding again, and the repeat items
     * need a playlist or they fall through to super. The shuffle items leave consumed false, so
     * super also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.share:
                String shareTrackInfo = "";
                // The share text prefers the service's now-playing text (unless empty or no_track)
                // plus the current item's URL, then a description of the playlist's current item,
                // then the app's name.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackName = this.audioService.getNowPlayingText();
                    if (!(trackName == null || trackName.length() <= 0 || trackName.equals(getString(R.string.no_track)))) {
                        shareTrackInfo = getString(R.string.listening_to, new Object[]{trackName});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (shareTrackInfo.length() > 0) {
                            shareTrackInfo = shareTrackInfo + " ";
                        }
                        shareTrackInfo = shareTrackInfo + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareTrackInfo = describeTrack(this.playlist.getCurrentItem());
                }
                if (shareTrackInfo.length() == 0) {
                    shareTrackInfo = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.themeColor)});
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareTrackInfo);
                startActivity(shareIntent);
                consumed = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }
        return !consumed ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Dialog 2 is the track info view, and both its OK button and cancel clear showingTrackInfo so
     * a recreated screen does not show it again. Dialog 3 is the indeterminate progress shown
     * while info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Shoutcastradio_1578021200_b693fa1192.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1578021200_b693fa1192.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the lookup and removes the dialog,
                        // so the next showDialog(3) builds it again.
                        if (Shoutcastradio_1578021200_b693fa1192.this.currentTask != null) {
                            Shoutcastradio_1578021200_b693fa1192.this.currentTask.cancel(true);
                            Shoutcastradio_1578021200_b693fa1192.this.currentTask = null;
                            Shoutcastradio_1578021200_b693fa1192.this.pendingItem = null;
                            Shoutcastradio_1578021200_b693fa1192.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2 it fills the title, using the no-title text when empty, and shows each of the
     * artist, album, year, stats and description sections only when its text is non-empty. For
     * dialog 3 it starts the info lookup that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    titleTextView.setText((this.trackTitle == null || this.trackTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackTitle);
                }
                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackArtist == null || this.trackArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackAlbum == null || this.trackAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackYear == null || this.trackYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackShoutcast == null || this.trackShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackDescription == null || this.trackDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                    // Without a description the method ends here, so the saved scroll offset is
                    // only reapplied when a description is shown.
                    return;
                }
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(this.trackDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the dialog has laid out its text.
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Shoutcastradio_1578021200_b693fa1192.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch server stats with StreamInfoTask, assets read tags with
            // AssetInfoTask and anything else uses HtmlInfoTask. Every listener path ends in
            // showTrackInfo, which closes this progress dialog.
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        StreamInfoTask.Listener statsListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats result) {
                                Shoutcastradio_1578021200_b693fa1192.this.showTrackInfo(audioItem, result);
                            }

                            @Override
                            public void onStatsFailed(String url) {
                                Shoutcastradio_1578021200_b693fa1192.this.showTrackInfo(audioItem, ShoutcastStats.empty());
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(statsListener);
                        this.currentTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastStats.empty());
                    return;
                }
                this.pendingItem = audioItem;
                TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                        // The tagged copy keeps the uri, description and type, and takes the tag
                        // title only when it is non-empty.
                        AudioItem tagged = new AudioItem(audioItem.uri, title != null && title.length() > 0 ? title : audioItem.title, audioItem.description, audioItem.type);
                        tagged.artist = artist;
                        tagged.album = album;
                        tagged.year = year;
                        Shoutcastradio_1578021200_b693fa1192.this.showTrackInfo(tagged, ShoutcastStats.empty());
                    }

                    @Override
                    public void onTrackInfoFailed() {
                        Shoutcastradio_1578021200_b693fa1192.this.showTrackInfo(audioItem, ShoutcastStats.empty());
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(tagListener);
                    this.currentTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Assets are opened under the playlist folder when one is set. Example:
                        // folder "radio" and uri "a.mp3" open "radio/a.mp3"; a null or empty
                        // folder opens "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.currentTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578021200_b693fa1192.this.showTrackInfo(audioItem, ShoutcastStats.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                HtmlInfoTask htmlInfoTask = new HtmlInfoTask(tagListener);
                this.currentTask = htmlInfoTask;
                htmlInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, as after a recreation that had nothing in progress, the
            // progress dialog is just removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1578021200_b693fa1192.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Lower-cases the activity type and adds a suffix, giving "radio_event"; the analytics calls
     * use it alongside the activity title.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }
}
