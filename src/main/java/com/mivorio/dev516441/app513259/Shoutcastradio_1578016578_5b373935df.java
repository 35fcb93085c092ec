/*
 * Activity that lists a radio playlist in a RecyclerView and drives playback through a bound
 * AudioService, while a bound AudioCacheService tracks per-track download and playback state. The
 * playlist is built either straight from resource arrays or, when expandable, by the playlist
 * manager service, whose local broadcasts (loaded, not loaded, expanded, error) replace the
 * playlist and hand it to the audio service. onStart binds both services and registers three local
 * receivers; onStop saves the playlist, cancels the cache sync task, unbinds and unregisters, so
 * the service fields are only usable between those calls. Playback broadcasts update the
 * play/pause buttons, time text, blinking time and title. Context-menu actions lead to track info
 * dialogs, downloads, sharing and ringtone setting behind write-settings and storage permission
 * checks.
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
 * Acts as its own click listener for the control buttons, and as the item-click and context-menu
 * listener that refreshPlaylistView passes to PlaylistAdapter.
 */
public class Shoutcastradio_1578016578_5b373935df extends MivorioActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{

    // Context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * The group id tells onContextItemSelected which action was picked, and the item id carries
     * the track index. onCreateItemContextMenu adds only the track info, ringtone, notification,
     * alarm and share groups; the remaining groups are handled in onContextItemSelected whenever
     * an item with that group id arrives.
     */
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_FROM_BROWSER = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_REWIND = 18;
    private static final int MENU_GROUP_DELETE = 19;

    // Permission requests and ringtone types
    private static final int PERMISSION_REQUEST_SET_RINGTONE = 1;
    /**
     * Request codes are passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult. The RINGTONE_TYPE values are sent to SetRingtoneService and
     * mapped to display names by getRingtoneTypeName; any other value makes that method throw.
     */
    private static final int PERMISSION_REQUEST_SET_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_SET_ALARM = 3;
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone action.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Ids for the managed dialogs. showDialog(DIALOG_GETTING_TRACK_INFO) shows a progress dialog
     * whose onPrepareDialog starts the load, and DIALOG_TRACK_INFO then shows the loaded result.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static final String TRACK_INDEX_KEY = "com.mivorio.dev516441.app513259.extra.TRACK_INDEX";
    private static final String PLAYLIST_FILENAME_KEY = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    /**
     * File name the playlist manager loads from and saves to; it is sent with the LOAD, EXPAND and
     * SAVE intents so all three use the same file.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1578016578_5b373935df_playlist.json";

    /**
     * -1 means the app name id has not been looked up yet. onCreate fills it from
     * AppInfo.getNameId, and it is used for the fallback share text.
     */
    int appIndex = -1;

    /**
     * Static, so a single checker instance is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentReachability = new MivorioActivity.ParentChecker();
    
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the key "material".
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names that count as parents, read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected boolean isDetailActivity() {
		// Marks this as a list activity, not a detail activity, for the base class.
		return false;
	}

    // broadcast management
    private LocalBroadcastManager localBroadcastManager;

    // Pending permission request
    private int permissionRequestCode = -1;
    /**
     * permissionRequestCode and pendingItemIndex remember which ringtone action and which track
     * wait while a permission dialog or the settings screen is open. -1 in both means nothing is
     * pending. Every decline, cancel and result path resets them.
     */
    private int pendingItemIndex = -1;

    // Control paintables
    private int toolbarColor;
    /**
     * Starting values only; applyToolbarTheme, called at the end of onCreate and from
     * onToolbarSwatchReady, replaces controlColor and accentColor.
     */
    private int controlColor = -536870913;
    private int accentColor = -536870913;

    // Track info
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and reapplied in
     * onPrepareDialog so a recreated dialog reopens at the same place.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold what the track info dialog shows. They are saved and restored
     * across recreation so onPrepareDialog can rebuild the dialog without reloading.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Bundle key for trackInfoItem, the item whose info is being loaded.
     */
    static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Non-null while a track info load is pending. It is cleared on success, failure, cancel and
     * in onDestroy. onCreate also uses it, with showingTrackInfo, to pick a zero maximum age for
     * the playlist load.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task; the progress dialog's cancel listener and onDestroy cancel it with
     * interruption.
     */
    TrackInfoTask infoTask;
    static final String LAST_BAD_HTML = "LastBad7Html";
    /**
     * URI of the last live stream whose stats request failed. It is written from a posted runnable
     * and saved in instance state. onPrepareDialog skips the network request for that URI and
     * shows the dialog with empty stats instead.
     */
    volatile String lastBadHtml;
    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * True while the track info dialog is open; the dialog's OK button and cancel listener clear
     * it. The tag loader re-shows the dialog only while it is true.
     */
    boolean showingTrackInfo;

    // Auto-Playing
    private boolean autoPlayFirst;

    // Rotation
    private int lastRotation = -1;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;

    // Playlist
    private boolean playlistExpandable;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The activity's playlist. It is replaced by the service's own object in onServiceConnected
     * when the two are the same playlist, and by the manager's playlist on the loaded or expanded
     * broadcasts.
     */
    private Playlist playlist;
    /**
     * Set when showRefreshAction is called before the refresh menu item exists, so
     * onCreateOptionsMenu can expand it once the menu is built.
     */
    private boolean startProgressWhenReady;
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    // Track synchronization task
    final class CacheSyncTask extends AsyncTask<Void, AudioItem, Boolean> {
        /**
         * Reconciles the cache entry of every playlist track with the files on disk and with the
         * audio service's playback state, off the main thread, then redraws the list if anything
         * changed. The activity field must be set before execute; cacheConnection does that right
         * before starting it.
         */
        Shoutcastradio_1578016578_5b373935df activity;
        @Override
        protected Boolean doInBackground(Void... params) {
            // Becomes true when any cache entry is rewritten; onPostExecute uses it to decide
            // whether to redraw.
            boolean somethingChanged = false;
            // Both the playlist and the cache service are needed. Without the cache service no
            // entry is touched and the task returns false.
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean cacheEnabled = CacheSettings.isCacheEnabled();
                final boolean downloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When the service plays another playlist, items are compared against
                    // AudioItem.empty() instead of the service's current item.
                    boolean playlistIsCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem playingItem = playlistIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Checked on each track so that onStop's cancel(true) ends the loop early.
                        // A cancelled task does not run onPostExecute, so partial changes are not
                        // redrawn.
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) { continue; }
                        String uri = item.uri;

                        boolean isPlayingItem = item.isSameAs(playingItem);
                        if (activity.audioCacheService.isDownloaded(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                            // A lock is kept only while its file can be found. If caching is
                            // disabled, fileExists is false and the entry is unlocked, for example
                            // a locked track whose file was removed from the cache folder.
                            if (cacheItem.locked) {
                                boolean fileExists = cacheEnabled
                                        && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!fileExists) {
                                    activity.audioCacheService.setLocked(uri, false);
                                    somethingChanged = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = cacheEnabled
                                        && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (fileExists) {
                                    activity.audioCacheService.setLocked(uri, true);
                                }
                                else{
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                somethingChanged = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued entries start downloading here only when auto-download is on
                            // and the item is downloadable and not a live stream.
                            if (downloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                boolean canDownload = item.isDownloadable() && !item.type.isLiveStream();
                                if (canDownload) {
                                    activity.audioCacheService.downloadFile(item.uri);
                                }
                            }
                            else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!playlistIsCurrent || !isPlayingItem) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    somethingChanged = true;
                                }
                            }
                        }

                        // Runs for every track, downloaded or not. The service's current item gets
                        // STREAMING or PLAYING while playing, PAUSED while paused; when the
                        // service is stopped its entry is left as it was.
                        if (playlistIsCurrent && isPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                somethingChanged = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                somethingChanged = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the file and lock checks run: no playback
                    // state is synced and no queued download starts.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (this.isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) { continue; }
                        String uri = item.uri;

                        if (activity.audioCacheService.isDownloaded(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                            if (cacheItem.locked) {
                                boolean fileExists = cacheEnabled
                                        && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!fileExists) {
                                    activity.audioCacheService.setLocked(uri, false);
                                    somethingChanged = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = cacheEnabled
                                        && activity.audioCacheService != null
                                        && cacheItem.fileName != null && cacheItem.fileName.length() > 0
                                        && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                if (fileExists) {
                                    activity.audioCacheService.setLocked(uri, true);
                                }
                                else{
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                somethingChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            // False when nothing changed or when the playlist or cache service was absent.
            return somethingChanged;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean somethingChanged) {
            // The whole list is redrawn because the loop does not record which positions changed.
            if (!isCancelled()) {
                if (somethingChanged && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Intent extra carrying the player type to the audio service.
     */
    private static final String PLAYER_TYPE_KEY = "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE";
    private CacheSyncTask cacheSyncTask;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected. While it is false,
     * playTrack binds again.
     */
    private boolean serviceBound;
    /**
     * Prevents a second bindService call from onStart while a bind is still pending; onStop resets
     * it together with serviceBound.
     */
    private boolean serviceBindRequested;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * With these values onCreateItemContextMenu offers only track info and share.
     * onContextItemSelected checks the same flags again before acting.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Alternates on each blinkTimer tick to show or hide the current time.
     */
    private boolean blinkVisible = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh menu item is kept. onCreate sets it when the playlist is expandable, and
     * it is saved in instance state.
     */
    private boolean needRefreshAction;
    /**
     * Created with the activity on the main thread. The info task listeners post to it, so dialog
     * and field updates from loads run on the UI thread.
     */
    private final Handler handler = new Handler();
    private TrackInfoLoader progressTracker;
    private boolean showShareAction = true;
    private int autoPlayTrack = -1;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;


    private final static String PLAYER_STATE = "playerState";
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * A single toast reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast = null;

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Shoutcastradio_1578016578_5b373935df_activity_title);
	}

    private static String getAnalyticsEventName() {
        // Produces "radio_event".
        return "Radio".toLowerCase() + "_event";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then persists it
     * under PLAYLIST_MODE so getShuffleMode returns it next time. A null or empty message shows no
     * toast, which is how the options menu calls it.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after already sees
                // the new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through its setter rather than a direct field write; the playlist
     * field and the REPEAT_MODE preference are updated too. Same toast rule as setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: controls and list views first, then restored state, then
        // the playlist load, which may call refreshPlaylistView and needs recyclerView to exist.
        super.onCreate(savedInstanceState);

        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578016578_5b373935df_activity_title);

        // Set up control buttons
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is replaced by the radio_controls layout. NO_ID keeps the ids inside that
        // layout, which the button lookups below rely on. The stub is hidden if inflation yields
        // nothing.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up lazily and reused; onClick dispatches on their ids.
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

        // Set up RecyclerView
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Setting a fixed size lets RecyclerView skip re-measuring itself when the adapter reports
        // changes.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        // Set app index
        if (appIndex == -1) {
            // Looked up only once per instance; a recreated activity starts again from -1.
            appIndex = AppInfo.getNameId(this);
        }

		// Restore state
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

        // Check for intent with track to auto-play
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play index from the intent is honoured only on a fresh start; after
            // recreation it is -1, so rotating the screen does not restart a track.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra(AUTO_PLAY_TRACK_KEY, -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Determine if we should auto-play the first track
        autoPlayFirst = (savedInstanceState == null && !fromNotification);

        // When the manager is already loading (for example, after a rotation), no second load is
        // started; the broadcast still arrives at the receiver registered in onStart.
        boolean shouldLoad = !Shoutcastradio_1578016578_5b373935df_PlaylistManager.isLoading(this);
        if (shouldLoad) {
            playlistExpandable = (Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578016578_5b373935df_track_types,
                    R.array.Shoutcastradio_1578016578_5b373935df_track_files));
            if (playlistExpandable) {
                needRefreshAction = true;
                // With a track info dialog open or pending the maximum age is 0 ms; otherwise it
                // is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The value is passed to the LOAD
                // action together with the file name.
                long maxAge = (showingTrackInfo || trackInfoItem != null) ? (long)(0 * 60) * 60 * 1000 : (long)(24 * 60) * 60 * 1000;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578016578_5b373935df_PlaylistManager.class);
                loadIntent.putExtra(PLAYLIST_FILENAME_KEY, PLAYLIST_FILENAME);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

                startService(loadIntent);
            } else{
                // A non-expandable playlist is built synchronously from the files, titles,
                // descriptions and types arrays, with repeat OFF and the stored shuffle mode. The
                // audio service is usually not bound yet, so refreshPlaylistView only sets up the
                // adapter and auto-play waits for onServiceConnected.
                Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                playlistBuilder.key = "Shoutcastradio_1578016578_5b373935df/radio_playlist_2";
                Playlist.PlaylistExpander tracksBuilder = playlistBuilder.fromResources(this,
                        R.array.Shoutcastradio_1578016578_5b373935df_track_files,
                        R.array.Shoutcastradio_1578016578_5b373935df_track_titles,
                        R.array.Shoutcastradio_1578016578_5b373935df_track_descriptions,
                        R.array.Shoutcastradio_1578016578_5b373935df_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = this.getShuffleMode();
                tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
                tracksBuilder.ownerClassName = this.getClass().getName();
                this.playlist = tracksBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // Only a fresh start recomputes these flags; after recreation they came from the saved
            // state.
            if (savedInstanceState == null) {
                playlistExpandable = (Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578016578_5b373935df_track_types,
                        R.array.Shoutcastradio_1578016578_5b373935df_track_files));
                needRefreshAction = playlistExpandable;
            }
            // Keeps the refresh spinner visible across recreation while an expand started earlier
            // is still running.
            if (Shoutcastradio_1578016578_5b373935df_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Make the volume buttons control the media audio
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set up banner ad
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdManager.loadBanner(this, adLayout);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarTheme to derive the control color from the toolbar theme attribute.
        applyToolbarTheme(-1);
    }

    private void setTrackTitle(String title) {
        // statusText is kept even if the view is missing, so the text can still be saved and
        // restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Share and now-playing text for an item. For example, title "T", artist "A", no album, genre
     * "G" and a URL gives "T (A, G) " followed by the URI; with no title it gives just the URI.
     * The result is always wrapped in the listening_to string, and a null item gives listening_to
     * with an empty argument.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String genre = item.genre;

                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasGenre = (genre != null && genre.length() > 0);

                // Bracketed details keep artist, album, genre order and put ", " only between
                // parts that are present.
                if (hasArtist || hasAlbum || hasGenre) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasGenre) {
                            title += (", " + genre);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasGenre) {
                            title += (", " + genre);
                        }
                    } else if (hasGenre) {
                        title += genre;
                    }
                    title += ")";
                }

                if (item.hasUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
            } else{
                // Title is empty, use the path
                title = "";
                String filePath = item.uri;
                if (filePath != null && filePath.length() > 0) {
                   title = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    private void expandPlaylist() {
        // Starts an EXPAND of the playlist from the resource arrays. The playlist manager
        // receives, through the static setCurrentPlaylist, an empty playlist with the same key,
        // shuffle, repeat and owner, plus the four array ids. It saves after expanding and answers
        // with PLAYLIST_EXPANDED or ERROR. The refresh spinner stays shown until one of them
        // arrives.
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1578016578_5b373935df_PlaylistManager.class);
        Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        playlistBuilder.key = "Shoutcastradio_1578016578_5b373935df/radio_playlist_2";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = this.getShuffleMode();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1578016578_5b373935df_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578016578_5b373935df_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578016578_5b373935df_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578016578_5b373935df_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578016578_5b373935df_track_types);
        intent.putExtra(PLAYLIST_FILENAME_KEY, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    private void refreshPlaylistView() {
        // Creates the adapter on the first call and only swaps the playlist later, then restores
        // the saved scroll position. Pending auto-play is handled only once both the playlist and
        // the service exist; otherwise onServiceConnected handles it.
        if (this.recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1578016578_5b373935df));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        if (this.playlist == null || this.audioService == null) {
            return;
        }

        // A requested track plays only if the service is stopped, or paused on another playlist. A
        // service already playing or paused on this playlist is left alone. The request is cleared
        // either way, so it cannot fire twice.
        if (this.autoPlayTrack >= 0) {
            boolean isPlaylistCurrent = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrent)) {
                this.playTrack(autoPlayTrack);
            }
            this.autoPlayTrack = -1;
        }
        else {
            if (!this.autoPlayFirst) {
                return;
            }

            boolean isPlaylistCurrent = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrent)) {
                this.playTrack(0);
            }
        }
        // Cleared after the first call that had both a playlist and a service, whether or not
        // anything started.
        this.autoPlayFirst = false;
    }

    private SharedPreferences getAudioPreferences() {
        // Private preferences holding PLAYLIST_MODE and REPEAT_MODE.
        return this.getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The stored preference wins. Without one the mode comes from the playlist, then the
        // service, then SEQUENTIAL. valueOf throws if the stored name is not a ShuffleMode
        // constant.
        String shuffleModeName = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffleMode;
        if (shuffleModeName != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        } else{
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else{
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void restoreListPosition() {
        // Reads listIndex, which saveListState writes; 0 when nothing has been saved.
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // The first fully visible row is stored. NO_POSITION, for example an empty list, is
            // stored as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            final SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        // The player state and current index are written next to the scroll
                        // position, in the same activity-private preferences.
                        editor.putString(PLAYER_STATE, playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isServiceOnThisPlaylist() {
        // Most UI updates are gated on this: a bound service whose playlist is the same as the
        // activity's.
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    private void savePlaylist() {
        // The playlist is handed over through the manager's static current playlist before the
        // SAVE intent starts, so the manager must read it from there.
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578016578_5b373935df_PlaylistManager.class);
        intent.putExtra(PLAYLIST_FILENAME_KEY, PLAYLIST_FILENAME);
        Shoutcastradio_1578016578_5b373935df_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private boolean canWriteSettings() {
        // Write-settings permission exists only from API 23 (M); on older releases this returns
        // true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (audioService == null) {
                return;
            }
            // Hands the playlist to the service first, so the play action starts from this
            // playlist at its current index, or 0 without a playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra(TRACK_INDEX_KEY, (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
            intent.putExtra(PLAYER_TYPE_KEY, 3);
            startService(intent);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
        else if (id == R.id.pause) {
            if (audioService == null) {
                return;
            }
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.stop) {
            if (audioService == null) {
                return;
            }
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev) {
            // When the service plays this playlist, skipping is left to the service. Otherwise
            // only the playlist's cursor moves and the list is redrawn; nothing starts playing.
            if (this.isServiceOnThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }

            // Service isn't playing this playlist.
            if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isServiceOnThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }

            // Service isn't playing this playlist.
            if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);

                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode, and shows the
            // matching toast.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else{
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. A missing playlist or mode counts as OFF,
            // so the first tap gives ONE_TRACK.
            Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
            }
        }
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The index is set before the adapter lookup. An index the adapter has no item for, or
            // a missing service, ends the call quietly after the index has already moved.
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item == null) {
            return;
        }

        if (audioService == null) {
            return;
        }

        // Repeat-playback flags and the playlist are set on the service before the play action is
        // sent.
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra(TRACK_INDEX_KEY, index);
        startService(intent);

        // Clearing the cached view makes updateNowPlayingUi re-read the title, since it only sets
        // the title while this view is null.
        this.trackTitleView = null;

        // When the service is not bound yet, the play intent also serves for binding;
        // onServiceConnected then calls updateNowPlayingUi.
        if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        else {
            // Update now
            updateNowPlayingUi();
        }
    }

    private void updateNowPlayingUi() {
        // Nothing is shown for a service playing another playlist.
        if (audioService == null || !isServiceOnThisPlaylist()) {
            return;
        }

        if (audioService.hasTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int position = audioService.getPosition();
            // A position of -1 means the service has none; it is shown as 0:00. While playing,
            // progressUpdater is scheduled one second later and keeps rescheduling itself.
            if (position != -1) {
                setTimeText(TimeFormatter.format(position));
            } else {
                setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
                if (currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            }
        }
        else {
            setTimeText("0:00");
        }

        // Indicate playing or paused
        updatePlayControls(audioService.isPlaying());
    }

    @Override
    public void onItemClick(int index) {
        // Negative indices, used when no position is known, are ignored.
        if (index < 0) {
            return;
        }

        playTrack(index);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int trackIndex) {
        // No menu is built for an index outside the playlist. Each item's id is the track index,
        // which onContextItemSelected reads back.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, trackIndex, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(MENU_GROUP_RINGTONE, trackIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(MENU_GROUP_NOTIFICATION_SOUND, trackIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(MENU_GROUP_ALARM_SOUND, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(MENU_GROUP_SHARE, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // An id of -1 marks an item that does not come from a track row, so it goes straight to
        // the base class.
        final int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent;
        PendingIntent pendingIntent;
        int itemGroup = item.getGroupId();
        switch (itemGroup) {
            // Stores the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual load.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist.getItem(itemIndex);
                    if (trackInfoItem != null) {
                        this.trackInfoItem = trackInfoItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;

            case MENU_GROUP_RINGTONE:
                if (!ringtoneMenuEnabled) {
                    break;
                }
                // Ringtone flow: write-settings permission first, then storage permission, then
                // startSetRingtone. When either permission is missing, the flow resumes from
                // onActivityResult or onRequestPermissionsResult using the pending fields.
                if (canWriteSettings()) {
                    handleStoragePermission(PERMISSION_REQUEST_SET_RINGTONE, itemIndex);
                } else {
                    requestWriteSettingsPermission(PERMISSION_REQUEST_SET_RINGTONE, itemIndex);
                }
                break;

            case MENU_GROUP_NOTIFICATION_SOUND:
                if (!notificationMenuEnabled) {
                    break;
                }
                if (canWriteSettings()) {
                    handleStoragePermission(PERMISSION_REQUEST_SET_NOTIFICATION, itemIndex);
                } else {
                    requestWriteSettingsPermission(PERMISSION_REQUEST_SET_NOTIFICATION, itemIndex);
                }
                break;

            case MENU_GROUP_ALARM_SOUND:
                if (!alarmMenuEnabled) {
                    break;
                }
                if (canWriteSettings()) {
                    handleStoragePermission(PERMISSION_REQUEST_SET_ALARM, itemIndex);
                } else {
                    requestWriteSettingsPermission(PERMISSION_REQUEST_SET_ALARM, itemIndex);
                }
                break;

            // Shares buildNowPlayingText for the selected track as plain text; an error toast is
            // shown when there is no playlist or no item.
            case MENU_GROUP_SHARE:
                if (!shareMenuEnabled) {
                    break;
                }
                String shareText;
                int errorMessageResId = 0;
                intent = null;
                if (playlist != null) {
                    final AudioItem shareItem = playlist.getItem(itemIndex);
                    if (shareItem != null) {
                        shareText = buildNowPlayingText(shareItem);
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appIndex));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else{
                        errorMessageResId = R.string.error_could_not_get_selected_item;
                    }
                } else{
                    errorMessageResId = R.string.error_no_playlist;
                }
                if (errorMessageResId != 0) {
                    Toast.makeText(this, errorMessageResId, Toast.LENGTH_LONG)
                            .show();
                }

                if (intent != null) {
                    startActivity(intent);
                }
                break;

            case MENU_GROUP_PLAY:
            case MENU_GROUP_PLAY_FROM_BROWSER:
                // Both play groups just play the selected track.
                playTrack(itemIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case MENU_GROUP_DOWNLOAD:
                // Only downloadable items that are not live streams are downloaded: through the
                // bound cache service if present, otherwise by starting it with a DOWNLOAD intent
                // that has AUTOPLAY false.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(selectedItem.uri);
                        }
                        else{
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // The play request and the playlist load each get their own IdGenerator
                        // request code, so the two PendingIntents stay distinct.
                        int requestId = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = selectedItem.title;
                        intent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra(TRACK_INDEX_KEY, itemIndex);
                        intent.putExtra(Shoutcastradio_1578016578_5b373935df.PLAYER_TYPE_KEY, 3);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578016578_5b373935df_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        // A PendingIntent for loading the saved playlist file rides inside the
                        // play intent, next to the playlist id, title and manager action prefix.
                        Intent loadIntent = Shoutcastradio_1578016578_5b373935df_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(),
                                        loadIntent, 0));

                        // The PendingIntent for the play request goes to the cache service
                        // together with the download. A null PendingIntent gives an error toast
                        // and no download.
                        pendingIntent = PendingIntent.getService(this, requestId, intent, 0);
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, pendingIntent);
                            }
                            else{
                                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else{
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case MENU_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;

            case MENU_GROUP_DELETE:
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when it is not bound.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(itemIndex);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(selectedItem.uri);
                        }
                        else{
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_GROUP_PAUSE:
                // Pause and stop are sent only when the service plays this playlist and the
                // selected row is its current track; a pause on another row does nothing.
                intent = null;
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    }
                }
                if (intent != null) {
                    startService(intent);
                }
                break;

            case MENU_GROUP_STOP:
                intent = null;
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    }
                }
                if (intent != null) {
                    startService(intent);
                }
                break;

            case MENU_GROUP_REWIND:
                // For the current track of the playing playlist, playback stops and the stored
                // progress resets to 0. For any other track, only the stored progress resets,
                // which needs the cache service. The list is redrawn when either happened.
                boolean didStop = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        }
                        didStop = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                        didStop = true;
                    }

                    if (didStop) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Handled groups return true even when their enabled flag stopped the action.
        return true;
    }

    private boolean hasTelephony() {
        // A missing telephony manager is treated as having telephony; only PHONE_TYPE_NONE counts
        // as no phone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void requestWriteSettingsPermission(final int requestCode, final int itemIndex) {
        // Records the pending action, then explains the request in a dialog. OK opens the system
        // write-settings screen for this package, with the result coming back to onActivityResult;
        // Cancel or dismissing clears the pending action.
        permissionRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;

                            default:
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingItemIndex = -1;
                    }
                    });
    }

    private static boolean isExternalStorageMounted() {
        // True only when the external storage state is MEDIA_MOUNTED.
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    private void startSetRingtone(int itemIndex, int ringtoneType) {
        // Checks in order: storage mounted, playlist present, valid index, not a live stream, and
        // telephony for the RINGTONE type. Each failure shows its own toast and starts nothing.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem selectedItem = null;
            if (playlist.isValidIndex(itemIndex)) {
                selectedItem = playlist.getItem(itemIndex);
            }
            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                boolean hasTelephony = hasTelephony();
                if (!hasTelephony && ringtoneType == RINGTONE_TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                // SetRingtoneService gets the item, the playlist folder and the type; its
                // RINGTONE_SET and ERROR broadcasts reach SetRingtoneReceiver.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", selectedItem);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else{
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type) {
        // Accepts only 1, 2 and 4; any other type throws IllegalArgumentException.
        int res = 0;
        switch (type) {
            case RINGTONE_TYPE_RINGTONE: res = R.string.ringtone; break;
            case RINGTONE_TYPE_NOTIFICATION: res = R.string.notification_sound; break;
            case RINGTONE_TYPE_ALARM: res = R.string.alarm_sound; break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(res);
    }

    private void handleStoragePermission(final int requestCode, final int itemIndex) {
        // With storage permission already granted, the action runs at once and the pending state
        // is cleared. Otherwise the system request is made, after a rationale dialog when the
        // platform asks for one, and the result arrives in onRequestPermissionsResult, which uses
        // pendingItemIndex.
        permissionRequestCode = requestCode;
        pendingItemIndex = itemIndex;
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_SET_RINGTONE:
                    startSetRingtone(itemIndex, RINGTONE_TYPE_RINGTONE);
                    break;

                case PERMISSION_REQUEST_SET_NOTIFICATION:
                    startSetRingtone(itemIndex, RINGTONE_TYPE_NOTIFICATION);
                    break;

                case PERMISSION_REQUEST_SET_ALARM:
                    startSetRingtone(itemIndex, RINGTONE_TYPE_ALARM);
                    break;

                default:
                    break;
            }
            permissionRequestCode = -1;
            pendingItemIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578016578_5b373935df.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;

                                    default:
                                        permissionRequestCode = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else{
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        }
    }

    private void showPermissionDialog(final String message,
                                      final DialogInterface.OnClickListener onClickListener,
                                      final DialogInterface.OnCancelListener onCancelListener) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // One listener serves both buttons and tells them apart by which. Back or an outside touch
        // goes to the cancel listener instead.
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first grant result counts, since a single permission is requested. The pending
        // fields are cleared afterwards in every case, including codes passed to the base class.
        switch (requestCode) {
            case PERMISSION_REQUEST_SET_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemIndex, RINGTONE_TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_SET_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemIndex, RINGTONE_TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_SET_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingItemIndex, RINGTONE_TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                // After returning from settings, the flow continues to the storage step only if
                // writing is now allowed and an action is still pending; otherwise the pending
                // action is dropped.
                if (permissionRequestCode != -1 && pendingItemIndex != -1) {
                    handleStoragePermission(permissionRequestCode, pendingItemIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setTimeText(String position) {
        // The view is looked up once and reused.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(position);
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs every 1000 ms only while the service reports playing; a pause or stop ends the
            // chain. A position of -1 shows 0:00.
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    seekBar.setProgress(position);
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // The repost goes through the seek bar when there is one, otherwise through
                    // the time view.
                    seekBar.postDelayed(this, 1000);
                }
            } else{
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else{
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Bundle key for statusText.
     */
    private final static String STATUS_TEXT_KEY = "StatusText";
    /**
     * Last text put on the title line; saved and restored, and compared with the no_track string
     * when playback stops.
     */
    private String statusText;

	@Override
    public void onResume() {
		super.onResume();
    }

    private void hideRefreshAction() {
        // Collapsing the action view ends the refresh spinner; any deferred start is dropped too.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void showRefreshAction() {
        // Before onCreateOptionsMenu has created the refresh item, the request is only remembered
        // in startProgressWhenReady.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else{
            startProgressWhenReady = true;
        }
    }


    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service reference, which may be null; the checks below allow
            // for that.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateNowPlayingUi();

            if (audioService != null && isServiceOnThisPlaylist()) {
                // A service already paused on this playlist starts the time blinking at once.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service already holds this playlist, the activity adopts the service's
                // object so both share the current index and state. When the service has no
                // playlist or an empty one, the activity's playlist is handed to it. A different
                // non-empty playlist in the service is left as it is.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else{
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // As in refreshPlaylistView, a pending auto-play only plays when the service is
                // stopped or paused on another playlist. Both flags are cleared so the track is not
                // played twice.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    if (mayPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };


    private void updatePlayControls(boolean isPlaying) {
        // The pause button is shown and the play button hidden only while playing this playlist;
        // the stop button is not changed here.
        final boolean thisPlayerIsPlaying = (isPlaying && isServiceOnThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (thisPlayerIsPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (thisPlayerIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else{
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Selects the shared cache file, merges the older per-activity cache file into it,
            // then starts a fresh CacheSyncTask. A new task runs on every connect, and onStop
            // cancels it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578016578_5b373935df_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578016578_5b373935df.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // Clears progressTracker together with the bound flag.
            progressTracker = null;
        }
    };

    // Brings the service's playlist state over to the given playlist and hands it to the service
    private void updatePlaylistFromService(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        }
        // Brings the service's current track over to the newly loaded playlist. For example, if
        // the service's index 3 no longer holds its current item, the item is looked up in the new
        // playlist first by object, then by URI; -1 leaves the new index unchanged. When the
        // service already holds this playlist object, the index step is skipped and only the
        // player state is copied.
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            if (servicePlaylist != this.playlist) {
                // A different playlist in the service is not touched, and the service is not given
                // the new one.
                if (!servicePlaylist.isSameAs(newPlaylist)) {
                    return;
                }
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
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            newPlaylist.playerState = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.playerType = 3;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scroll offset is read from the live dialog view; only when the dialog is showing
        // does the saved value replace the earlier one.
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Broadcasts are ignored unless the service is bound and plays this playlist.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (!isServiceOnThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra(Shoutcastradio_1578016578_5b373935df.PLAYER_TYPE_KEY, 0);
                // valueOf throws for a state name that is not a PlaybackState constant.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);

                switch (playbackState) {
                    // Playing stops any blinking and makes the time visible again, since blinking
                    // may have left it hidden.
                    case Playing:
                        updateNowPlayingUi();
                        updatePlayControls(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused starts the blink.
                    case Paused:
                        updatePlayControls(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // Stopped resets the seek bar and time, stops the blink, and blanks the title
                    // unless it already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayControls(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Preparing shows the new title and the pause button right away and resets the
                    // progress to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    default:
                        break;
                }
                // The list is redrawn after every state change, so row markers follow the playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek bar, when present, and the time text both follow the broadcast
                    // position; a missing extra counts as 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else{
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string. While stopped, a non-empty text is
                // blanked unless the title already shows no_track, so a stopped player shows no
                // stale track.
                if (statusText == null || statusText.length() == 0) {
                    statusText = getString(R.string.no_track);
                }
                else if (Shoutcastradio_1578016578_5b373935df.this.audioService != null) {
                    AudioService.PlaybackState playbackState = Shoutcastradio_1578016578_5b373935df.this.audioService.getState();
                    if (playbackState == AudioService.PlaybackState.Stopped) {
                        String currentText = Shoutcastradio_1578016578_5b373935df.this.statusText;
                        if (currentText != null && !currentText.equals(getString(R.string.no_track))) {
                            statusText = "";
                        }
                    }
                }
                setTrackTitle(statusText);
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Errors from the service replace the title text.
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null)  {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service holds no
                // playlist or the same playlist as the activity, false when it is unbound or holds
                // a different one.
                boolean isPlaylistCurrent = true;
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))) {
                    isPlaylistCurrent = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Every loaded playlist starts with repeat OFF and the stored shuffle mode.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist currentPlaylist = Shoutcastradio_1578016578_5b373935df_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // State is copied from the service first, then the list is redrawn, then the
                    // merged playlist is saved back to the file.
                    updatePlaylistFromService(playlist);
                    refreshPlaylistView();
                    savePlaylist();
                    if (isPlaylistCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlayingUi();

                    if (audioService != null && isServiceOnThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is expanded from the resource arrays
                // instead.
                expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaylistCurrent = true;
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist))) {
                    isPlaylistCurrent = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist currentPlaylist = Shoutcastradio_1578016578_5b373935df_PlaylistManager.getCurrentPlaylist();
                // Same steps as the loaded case except the save, because the expand request
                // already asked the manager to save afterwards.
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updatePlaylistFromService(playlist);
                    refreshPlaylistView();
                    if (isPlaylistCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner ends whether or not a playlist arrived.
                hideRefreshAction();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusCode = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusCode != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING ends the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Blinks the current time while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Each tick flips visibility. Every path that stops the timer also sets the view
                // back to VISIBLE.
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Intent extra with the index of the track to play when the activity starts fresh.
     */
    private static final String AUTO_PLAY_TRACK_KEY = "AutoPlayTrack";

    private void onTrackInfoLoaded(final AudioItem item,
                           final ShoutcastStats stats) {
        // Called from a task listener, so the fields are cleared here and all dialog work is
        // posted to the main thread.
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String statusText;
                    // Stats count only when non-null and not the very empty() instance. A
                    // non-empty song title is added below the item title after a blank line, and
                    // the status text lists online state, current and unique listeners, peak,
                    // maximum and bitrate, one per line.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = (stats.getSongTitle().length() > 0) ? (item.title + newLine + newLine + stats.getSongTitle()) :
                                item.title;
                        statusText =
                                getString(stats.status != 0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) + newLine +
                                        getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newLine +
                                        getString(R.string.metadata_peak_listeners, stats.peakListeners) + newLine +
                                        getString(R.string.metadata_max_listeners, stats.maxListeners) + newLine +
                                        getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    else{
                        // Without stats only the item title is shown; the stats section stays
                        // hidden because its text is empty.
                        trackInfoTitle = item.title;
                        statusText = "";
                    }
                    trackInfoShoutcast = statusText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // onPrepareDialog fills the dialog from the fields set just above.
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String html) {
        // True for any non-null URI except the one whose stats failed last.
        return (html != null && !html.equals(lastBadHtml));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on every start.
        this.streamType = PodcastPreferences.getPlayerType(this);

        // Bind to service...
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra(PLAYER_TYPE_KEY, 3);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // The cache service is bound on every start in which it is not bound; cacheConnection
            // then starts a new sync task.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start; onStop unregisters it and sets the field to
        // null, so the next onStart registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Shows the current state straight away, in case the service was already bound.
        updateNowPlayingUi();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is forced into the toolbar with its icon, or removed entirely when
        // sharing is off.
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else{
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only while needRefreshAction is set; a start requested before
        // the menu existed is applied now.
        if (this.needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Hands the inflater and menu to the base class's three-argument variant with false.
        return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Refresh saves the scroll position first, then expands the playlist again. The shuffle
        // items leave handled false, so the base class also sees them.
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item is passed on to the base
                // class.
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.share:
                // The text is taken from the service's now-playing text plus the item URL when the
                // service has a track, otherwise from the playlist's current item. When both give
                // nothing, a listening_to text with the app name is used.
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, title);
                    }

                    AudioItem playerItem = audioService.getCurrentItem();
                    if (playerItem != null && playerItem.hasUrl()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += (" ");
                        }
                        nowPlayingText += (playerItem.uri);
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    nowPlayingText = buildNowPlayingText(currentItem);
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppInfo.getAppName(this, appIndex));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(sendIntent);
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    private void showToast(String text) {
        // Empty text shows nothing.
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework keeps these managed dialogs once they are created; removeDialog discards
        // one, so the next showDialog builds a new one.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView for onPrepareDialog and for saving
                // the scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface theDialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate progress dialog; cancelling it cancels the running task and
                // discards the dialog. Cancelling while no task runs leaves the dialog to be
                // removed by the load's own callbacks.
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog)dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog, not only on creation, so both dialogs always reflect the
        // current fields.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Each section's heading, divider line and text are hidden together when its field is
            // empty and shown when it has text; a missing title shows the track_has_no_title text
            // instead.
            if (this.showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    titleTextView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else{
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else{
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else{
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else{
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {

                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                } else{

                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog's layout, when the
                        // scroll view can reach the saved offset.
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
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the load that fits the item: stream stats for live streams, tag reading for
            // assets, and HtmlInfoTask for other URIs. Showing this dialog without a pending item
            // just removes it again.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {


                // A live stream whose stats failed last time is not requested again; the result
                // dialog opens with empty stats.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.trackInfoItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(final ShoutcastStats stats) {
                                Shoutcastradio_1578016578_5b373935df.this.onTrackInfoLoaded(item, stats);
                            }

                            @Override
                            public void onStatsFailed(final String url) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            infoTask = null;
                                            trackInfoItem = null;
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            if (item == null) {
                                                return;
                                            }

                                            // Remember the unreachable stream so it isn't requested again
                                            lastBadHtml = item.uri;
                                        }
                                    });
                                }
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        infoTask = streamInfoTask;
                        // The stream's URI is the task's only argument.
                        streamInfoTask.execute(new String[]{item.uri});
                    }
                    else {
                        // Loading failed before, so don't try again
                        onTrackInfoLoaded(item, ShoutcastStats.empty());
                    }
                }
                else{
                    this.trackInfoItem = item;
                    TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                            // The outer callback runs first with null stats, which clears the task
                            // and posts the dialog; the tag values are posted after it, so they
                            // land once the dialog is up and then re-show it with the tags filled
                            // in.
                            Shoutcastradio_1578016578_5b373935df.this.onTrackInfoLoaded(item, null);
                            if (handler != null) {
                                // Runs after the dialog posted above has been shown, and fills in the loaded tags.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty loaded title keeps the item's own title.
                                        if (title != null && title.length() > 0) {
                                            trackInfoTitle = title;
                                        }
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
                                        if (showingTrackInfo) {
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTrackInfoFailed() {
                            // Failure removes the progress dialog without showing a result.
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        infoTask = assetInfoTask;
                        try {
                            String filePath = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            // Assets are opened relative to the playlist folder; for example
                            // folder "music" and URI "a.mp3" open "music/a.mp3". An empty or null
                            // folder leaves the URI unchanged.
                            if (folder != null && !"".equals(folder)) {
                                filePath = folder + "/" + filePath;
                            }

                            // openFd throws IOException when the asset cannot be opened this way;
                            // the catch then clears the task and removes the dialog.
                            assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(filePath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else{
                        HtmlInfoTask htmlInfoTask = new HtmlInfoTask(listener);
                        infoTask = htmlInfoTask;
                        // Any other URI goes to HtmlInfoTask.
                        htmlInfoTask.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    @Override
    protected void onToolbarSwatchReady(int newToolbarColor, int themeColor) {
        // -1 means no new toolbar color; the theme is reapplied either way.
        if (newToolbarColor != -1) {
            this.toolbarColor = newToolbarColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                // The controls bar takes the toolbar color so it matches the toolbar.
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarTheme(themeColor);
    }

    private void applyToolbarTheme(int themeColor) {
        // -1 derives controlColor from the text color of the toolbar theme; when that attribute
        // resolves to 0, the earlier controlColor stays. accentColor follows controlColor unless
        // the theme supplies an accent. Only controlColor is applied to the play, pause and stop
        // buttons and to the title and time text.
        if (themeColor == -1) {
            // No theme color given, derive it from the toolbar theme
            themeColor = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeColor != 0) {
                controlColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeColor));
            }
        }
        else{
            // Use the theme color specified
            controlColor = themeColor;
        }

        // Default the accent color to the control color
        accentColor = controlColor;

        // If we're using a specific theme, choose accent color appropriate for that theme
        themeColor = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeColor != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeColor), controlColor);
        }

        final ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(controlColor);
        }

        final TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(controlColor);
        }

        final ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        }
    }

	@Override
	protected void setContentView() {
		// Layout supplied to the base class.
		setContentView(R.layout.audio_main);
	}

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onPause() {
        // The list position is saved on every pause, so restoreListPosition sees the latest
        // scroll.
        super.onPause();
        saveListState();
        this.retainingInstance = false;
    }

    // Reload the banner ad
    @Override
    public void onDelayedAdLoad() {
        // Loads a new banner into the same layout as onCreate.
        super.onDelayedAdLoad();

        // Set up banner ad
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes ads on restart only for an expandable playlist.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that the activity is being kept across a configuration change; onPause resets
        // it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStop() {
        // Teardown order: save the playlist, cancel syncing, unbind both services, unregister the
        // three receivers, then drop cached views and the spinner.
        super.onStop();

        // Save playlist
        if (playlistExpandable) {
            // Saves only expandable playlists, and not while a save is already running.
            if (!Shoutcastradio_1578016578_5b373935df_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // Stop synchronizing
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Undo bind to service...
        if (serviceBound) {
            // serviceBindRequested is reset along with serviceBound, so the next onStart binds
            // again.
            this.unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        // Handle broadcasts
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Handle broadcasts
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Handle broadcasts
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these views makes later updates look them up again.
        this.trackTitleView = null;

        // Null in case we were completely hidden
        this.seekBar = null;

        // Ends the refresh spinner; a later expand shows it again.
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        // A running info task is cancelled and references to the pending item and the service are
        // dropped before the base class tears down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Activity type reported to analytics.
        return "Radio";
    }


}
