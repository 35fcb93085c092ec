/*
 * Runs the screen for a fixed list of radio stations. The list is either built straight from
 * resource arrays or loaded and expanded by a playlist manager service. onStart binds a playback
 * service and a cache service and registers local broadcast receivers; onStop saves, cancels,
 * unbinds and unregisters them again. Once the playback service connects, the activity either
 * hands it this playlist or takes over the service's matching copy, then runs any pending
 * auto-play. Service broadcasts and a one-second polling runnable keep the title, elapsed time,
 * play/pause buttons and blinking pause indicator in step. The row context menu leads to a track
 * info dialog, sharing, ringtone setting through a chain of permission requests, and cache
 * download actions.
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

/**
 * Serves as the click listener for the control buttons and as the row click and row context menu
 * listener of the playlist adapter, so every user action on the list comes back to this class.
 */
public class Shoutcastradio_1578022008_be337a6e68
        extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean firstRun = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it whether the parent screen can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Filled in onCreate from AppInfo.getNameId and later used to look up the app name that
     * sharing falls back to when there is no track text.
     */
    int accentIndex = -1; // -1 means not yet initialized
    /**
     * Together with pendingItemIndex, records which sound kind (1 ringtone, 2 notification, 3
     * alarm) and which track index wait on a permission dialog or the system settings screen. Both
     * fields go back to -1 on every outcome, granted, denied or cancelled.
     */
    private int pendingPermissionType = -1;
    private int pendingItemIndex = -1;
    private PlayerType streamType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Both colors start as this default and are replaced by applyToolbarColors, which runs from
     * onCreate and again when the toolbar swatch is ready.
     */
    private int accentColor = 0xdfffffff;
    private int controlColor = 0xdfffffff;
    private int toolbarColor;
    /**
     * serviceBound is true only between onServiceConnected and onStop. serviceBinding is set as
     * soon as bindService is issued, so onStart and playTrackAt do not bind a second time while a
     * connection is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean ringtoneAllowed = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean notificationAllowed = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean alarmAllowed = false;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean shareAllowed = true;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean shareMenuShown = true;
    /**
     * Flipped on every blink tick, so the elapsed-time text alternates between shown and hidden
     * while playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * task callbacks do their dialog work on that thread.
     */
    private final Handler handler = new Handler();

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;

    /**
     * Display rotation captured in onCreate from the default display; it stays -1 if no display is
     * returned.
     */
    private int rotation = -1;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background reconciliation started once the cache service connects; onStop cancels it so
     * onPostExecute skips its list refresh.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Mirrors the text last put in the title view. It is saved in the instance state and is
     * compared against the no_track string when deciding whether to blank the title.
     */
    private String statusText;

    private TextView timeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private Playlist playlist;

    /**
     * True when the track resources describe a list the playlist manager must expand; it selects
     * load-versus-build in onCreate and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * autoPlayFirst and autoPlayIndex hold an auto-play request until both the playlist and the
     * service are available. Whichever of refreshList or onServiceConnected sees both first runs
     * it and then clears it.
     */
    private boolean autoPlayFirst;
    private int autoPlayIndex = -1;
    private boolean configRetained;
    /**
     * refreshItem is the refresh menu entry once the menu exists. refreshing remembers a spinner
     * request made before then. refreshEnabled decides whether the entry stays in the menu at all.
     */
    private MenuItem refreshItem;
    private boolean refreshing;
    private boolean refreshEnabled;

    /**
     * Connection to the playback service; it reconciles playlists on connect and then runs any
     * pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service, and get() can yield null, so each use
            // below checks audioService first.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true; // Track whether we have to unbind
            updateNowPlaying(); // Initialize UI with current status of service
            // A connection made while this playlist is paused shows the blinking time at once
            // instead of waiting for the next state broadcast.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // Set playlist in service, or take over the service's playlist
            if (playlist != null && audioService != null) {
                // A non-empty service playlist that is the same list is adopted so its current
                // index and playback state show in the rows. A non-empty playlist of a different
                // list is left alone, so other playback is not disturbed. An absent or empty one
                // is replaced by this activity's playlist.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist; // to get correct playback state
                        // Every place that hands the service this activity's playlist also sets
                        // player type 3 and turns the service's own auto-play off.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // canStart reads isStopped() || (isPaused() && !onService). For example, a service
                // paused on this same playlist gives false, so the user's paused track is not
                // restarted.
                boolean onService = playlist.isSameAs(audioService.getPlaylist());
                boolean canStart = audioService.isStopped() || audioService.isPaused() && !onService;
                // An explicit track index from the launch intent wins over auto-playing the first
                // track. Both requests are cleared even when playback could not start, so a later
                // reconnect after onStop and onStart does not try again.
                if (autoPlayIndex >= 0) {
                    if (canStart) {
                        playTrackAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                    return;
                }
                if (autoPlayFirst) {
                    if (canStart) {
                        playTrackAt(0); // will call service.setPlaylist(playlist)
                    }
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Cleared so the next onStart binds again; onStop does the same when it unbinds.
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service; once connected it prepares the cache data and starts the
     * background sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // The following might take some time
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578022008_be337a6e68_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The sync task reaches all activity state through this field, so it must be set
            // before execute().
            cacheSyncTask.activity = Shoutcastradio_1578022008_be337a6e68.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            // Drops the track info loader together with the cache binding.
            cacheLoader = null;
        }
    };

    /**
     * Each tick toggles the visibility of the elapsed-time view; startBlinking and stopBlinking
     * drive the timer.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeText != null) {
                timeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service for the playback position. It reposts itself after 1000 ms only while the
     * service reports playing, so polling ends on its own after pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    // A position of -1 means the service has none, and the text shows 0:00 instead
                    // of a formatted time.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeText.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };


    /**
     * Background pass over every playlist item that brings the cache service's records in line
     * with the files on disk and with what the service is playing now. It returns true if any
     * record was changed, and onPostExecute then redraws the list. The loop checks isCancelled()
     * on each item so onStop can end it early.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Shoutcastradio_1578022008_be337a6e68 activity; // outer activity

        @Override
        protected final Object doInBackground(Object... params) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean onService = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays a different list, onService is false, and the checks
                    // below that need both onService and match treat no row as the current one.
                    AudioItem current = onService ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i += 1) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean match = item.isSameAs(current);
                            if (activity.cacheService.isDownloaded(path)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                                // A locked entry is unlocked when caching has been turned off or
                                // its file no longer exists. For example, a deleted cache file
                                // with caching still on gives !isCachedFile true, so the entry is
                                // unlocked.
                                if (cacheItem.locked) {
                                    if (!cacheEnabled || !activity.isCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setLocked(path, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setLocked(path, true);
                                        changed = true;
                                    }
                                    else {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading only when auto-download is on
                                // and the item is downloadable and not a live stream, since live
                                // streams have no end to download.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.cacheService.downloadFile(item.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!onService || !match) {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // This runs whether or not the item has a cached record. The current
                            // track is marked STREAMING or PLAYING while playing, or PAUSED while
                            // paused. A stopped service leaves its record as it is.
                            if (onService && match) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(path, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else { // no audio service
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i+= 1) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (activity.cacheService.isDownloaded(path)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                                if (cacheItem.locked) {
                                    if (!cacheEnabled || !activity.isCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setLocked(path, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFile(cacheItem.fileName)) {
                                        activity.cacheService.setLocked(path, true);
                                        changed = true;
                                    }
                                    else {
                                        activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The boolean is boxed here, and onPostExecute unboxes it from the Object result.
            return changed;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = (Boolean) result;
            // onStop cancels the task, and this check keeps a finished run from touching the list
            // of a stopped screen.
            if (!isCancelled()) {
                if (changed) {
                    if (activity.recycler != null) {
                        RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * True only with a bound cache service and a non-empty name whose path, resolved by the
     * service, exists on disk.
     */
    private boolean isCachedFile(String filePath) {
        return cacheService != null && filePath != null && filePath.length() > 0 &&
                new File(cacheService.getFilePath(filePath)).exists();
    }

    /**
     * Builds the share text for an item: its title, then album, artist and year in parentheses
     * joined by commas, then the URI when the item has a URL. Without a title, the URI alone is
     * used. For example, title "Song", no album, artist "Band", year "1999" gives "Song (Band,
     * 1999)". The result always goes through the listening_to format string, even with an empty
     * title.
     */
    private String nowPlayingText(AudioItem item) {
        String title = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                title = trackTitle;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasArtist){
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else {
                        if (hasYear) title += year;
                    }
                    title += ")";
                }
                // The URI is appended after the parenthesized part only when hasUrl() is true,
                // separated by a single space.
                String extra = item.uri;
                if (item.hasUrl()) {
                    if (title.length() > 0) title += " ";
                    title += extra;
                }
            }
            else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    title = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Stores the request first so the asynchronous result paths can find the track. When the
     * storage permission is missing, the kind value is passed as the request code, which is how
     * onRequestPermissionsResult maps codes 1, 2 and 3 back to ringtone, notification and alarm.
     * When it is already granted, the sound is set at once and the pending values are cleared.
     */
    private void requestStoragePermission(int type, int index) {
        pendingPermissionType = type;
        pendingItemIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // showConfirmDialog gives both buttons this one listener, so the
                                // positive button is told apart by which. Any other button drops
                                // the pending request.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request permission
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578022008_be337a6e68.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else { // permission has already been granted, selected item is set
            // Kinds other than 1, 2 and 3 fall through without action, but the pending values are
            // still reset.
            switch (type) {
                case 1:
                    setRingtoneForItem(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneForItem(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneForItem(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Contents of the track info dialog (id 2). onPrepareDialog reads them, and
     * onSaveInstanceState and onCreate carry them across recreation.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    private View infoView;
    boolean showingTrackInfo;

    /**
     * The item whose info is being fetched. It is set before showDialog(3), read by
     * onPrepareDialog to start the fetch, and cleared once results arrive or the fetch is
     * cancelled.
     */
    AudioItem pendingTrackInfo;
    TrackInfoTask infoTask;
    /**
     * URI of the last stream whose statistics lookup returned nothing. isNewBadHtml compares
     * against it, so that stream is not queried again and its info shows the title only.
     */
    volatile String lastBadHtml;
    private TrackInfoLoader cacheLoader;

    /**
     * Shows the info of a stream item. Task references are cleared at once, and the dialog work is
     * posted to the handler so it runs on the main thread: the progress dialog is removed, the
     * info fields are filled, and dialog 2 is shown.
     */
    private void showTrackInfo(AudioItem item, ShoutcastStats stats) {
        infoTask = null;
        pendingTrackInfo = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String infoText = "";
                    // Null or the empty stats object leaves the stream text blank, so
                    // onPrepareDialog hides that section and shows the item title alone.
                    if (stats == null || stats == ShoutcastStats.empty()) {
                        infoTitle = item.title;
                    }
                    else {
                        String lineSeparator = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0) {
                            // With a song title, the dialog title becomes the station title, a
                            // blank line, then the song. For example "Station", line break, line
                            // break, "Track".
                            infoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
                        }
                        else {
                            infoTitle = item.title;
                        }
                        // Any nonzero status value shows the online status text.
                        infoText = (stats.status != 0
                                ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                                + lineSeparator
                                + getString(R.string.metadata_current_listeners,
                                stats.currentListeners, stats.uniqueListeners)
                                + lineSeparator
                                + getString(R.string.metadata_peak_listeners, stats.peakListeners)
                                + lineSeparator
                                + getString(R.string.metadata_max_listeners, stats.maxListeners)
                                + lineSeparator
                                + getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    infoShoutcast = infoText;
                    // Artist, album and year are blanked so values from an earlier track's info do
                    // not appear in this dialog.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    // A new dialog starts scrolled to the top; only restored state brings back a
                    // saved scroll position.
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Sets the shuffle mode on both the activity's and the service's playlist, since they can be
     * separate objects, and stores it under PLAYLIST_MODE with a synchronous commit. The menu
     * paths pass a null message, so only the shuffle button shows a toast.
     */
    private void setPlaylistMode(Playlist.ShuffleMode newMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", newMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The repeat mode goes to the service through its setter and onto the activity's playlist, and
     * is stored under REPEAT_MODE in the same preferences file. A toast appears only for a
     * non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", newMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons report to the same listener, which tells them apart by the which argument.
     * Dismissing with back or an outside touch calls cancelListener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener) // accept
                    .setNegativeButton(android.R.string.cancel, listener) // cancel
                    .setOnCancelListener(cancelListener)
                    .create()
                    .show();
    }

    /**
     * Shows exactly one of play and pause. Pause shows only while the service is playing this
     * activity's playlist, so playback of another list leaves the play button visible. Views are
     * looked up lazily because onStop does not clear these two fields.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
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
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for any non-null URI other than the last failed one; null gives false, so a null URI
     * never starts a stream lookup.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * On newer platforms changing sounds needs the write-settings grant, which only the system
     * settings screen can give. Request code 50 brings the user back to onActivityResult, which
     * carries on with the storage permission.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingPermissionType = type;
        pendingItemIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: data URI opens the settings page for this app
                                // rather than the general list.
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, 50);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                boolean canWriteSettings = canWriteSettings();
                if (canWriteSettings) {
                    if (pendingPermissionType != -1 && pendingItemIndex != -1) {
                        requestStoragePermission(pendingPermissionType, pendingItemIndex);
                    }
                }
                else {
                    pendingPermissionType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of queuing behind it.
     * Null or empty messages are ignored.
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
     * A value of -1 means no swatch color was given, and the toolbar theme's text color is used
     * instead. The accent color then tints the play, pause and stop icons and colors the title and
     * time text. The control color starts from the accent and is refined from the toolbar theme
     * when one resolves.
     */
    private void applyToolbarColors(int newAccentColor) {
        if (newAccentColor == -1) {
            int resId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (resId != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
            }
        }
        else {
            accentColor = newAccentColor;
        }
        controlColor = accentColor; // default, show bright icons
        int resId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (resId != 0) {
            controlColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, resId), accentColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index
     * gives an item, that it is not a live stream, and that the device has telephony when the kind
     * is ringtone. Each failed check shows its own toast. When all pass, SetRingtoneService is
     * started with the item, the playlist folder and the kind.
     */
    private void setRingtoneForItem(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else { // is ringtone on a device without telephony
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("ResourceType")
    private void setTimeText(String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Selects the track in the playlist, takes the item from the adapter and starts the service
     * with the play action and the index. The service gets this playlist first, so the index
     * refers to the right list. If the service is not yet bound, the same intent binds it, and
     * onServiceConnected refreshes the UI. recycler must already be set, as it is after onCreate.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        if (adapter != null) item = (AudioItem) adapter.getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(intent);
            // updateNowPlaying only writes the title while trackTitleView is null, so clearing it
            // here makes the new track's title show.
            trackTitleView = null; // force refetch, track is changing
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying(); // make sure UI is updated right away
            }
        }
    }

    @SuppressWarnings("ResourceType")
    private void setTitleText(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(resId);
    }

    /**
     * Gives "radio_event", the lowercased activity type followed by "_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the platform retains state across a configuration change; onPause sets it back
        // to false.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Asks the playlist manager service to rebuild the list from the resource arrays and save it
     * afterwards. A template playlist with key, modes and id is published through the manager's
     * static setCurrentPlaylist before the service starts, so the service finds it. The result
     * arrives as a PLAYLIST_EXPANDED broadcast, which stops the spinner started here.
     */
    private void requestPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Shoutcastradio_1578022008_be337a6e68_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1578022008_be337a6e68/radio_playlist_24";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistModeOrDefault();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = this.getClass().getName();
        Shoutcastradio_1578022008_be337a6e68_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022008_be337a6e68_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022008_be337a6e68_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022008_be337a6e68_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022008_be337a6e68_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022008_be337a6e68_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578022008_be337a6e68_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root id rather than giving it a new one, so
            // later lookups of the controls layout by id still find it.
            stub.setInflatedId(View.NO_ID);
            // A layout that fails to inflate leaves the stub hidden instead of showing an empty
            // slot.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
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
        // The recycler must exist in the layout; later code such as playTrackAt dereferences it
        // without a check.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        if (accentIndex == -1) {
            accentIndex = AppInfo.getNameId(this);
        }
        // True when the info dialog was showing or an info fetch was running before recreation; it
        // forces a fresh playlist load below.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // Keys must match those written in onSaveInstanceState, including this unusual
            // "LastBad7Html" spelling.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfo != null) {
                trackInfoPending = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTitleText(statusText);
            }
            // Restores a spinner request made before the menu existed, and whether the menu keeps
            // its refresh entry.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshEnabled = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // The AutoPlayTrack extra counts only on a fresh launch; a recreated activity ignores
            // it so rotation does not restart a track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Launches from a notification do not auto-play the first track, so opening the screen
        // from there leaves current playback as it is.
        autoPlayFirst = savedInstanceState == null && !fromNotification;
        if (!Shoutcastradio_1578022008_be337a6e68_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578022008_be337a6e68_track_types,
                    R.array.Shoutcastradio_1578022008_be337a6e68_track_files);
            if (playlistExpandable) {
                refreshEnabled = true;
                // reload immediately when track info is being shown or fetched
                long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578022008_be337a6e68_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1578022008_be337a6e68_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            }
            else {
                // Built synchronously from the four resource arrays, so refreshList can show the
                // list and try auto-play at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578022008_be337a6e68/radio_playlist_24";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Shoutcastradio_1578022008_be337a6e68_track_files,
                        R.array.Shoutcastradio_1578022008_be337a6e68_track_titles,
                        R.array.Shoutcastradio_1578022008_be337a6e68_track_descriptions,
                        R.array.Shoutcastradio_1578022008_be337a6e68_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistModeOrDefault();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        }
        else {
            // On recreation the expandable flag came from the bundle, so it is worked out again
            // only on a fresh start. If the manager is expanding, the spinner is resumed to match.
            if (savedInstanceState == null) {
                refreshEnabled = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578022008_be337a6e68_track_types,
                        R.array.Shoutcastradio_1578022008_be337a6e68_track_files);
            }
            if (Shoutcastradio_1578022008_be337a6e68_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
        // -1 selects the theme's toolbar text color until onToolbarSwatchReady supplies a sampled
        // one.
        applyToolbarColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running fetch and clears the pending
                // item. removeDialog(3) makes the next showDialog(3) build a fresh dialog, which
                // runs onPrepareDialog again.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackInfo = null;
                            removeDialog(3);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem shareMenuItem;
        if (shareMenuShown) {
            shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (refreshEnabled) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                startRefreshAnimation();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * If the menu has not been created yet, the request is kept in refreshing, and
     * onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshing = false;
        }
        else {
            refreshing = true; // start once the menu item is available
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels a running info fetch so its callback does not try to show a dialog for a
        // destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfo = null;
        audioService = null;
        super.onDestroy();
    }

    private void stopRefreshAnimation() {
        // refreshing is cleared even without a menu item, so a later onCreateOptionsMenu does not
        // restart the spinner.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshing = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                // The scroll position is saved first because the list is reloaded after expansion
                // and refreshList restores it.
                saveListState();
                requestPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.share:
                String msgText = "";
                // Share text comes first from the service's now-playing text, skipping the
                // no_track placeholder, plus the current item's URL. Next comes the activity
                // playlist's current item, and last "listening to" the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        msgText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.hasUrl()) {
                        if (msgText.length() > 0) msgText += " ";
                        msgText += item1.uri;
                    }
                }
                else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        msgText = nowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (msgText.length() == 0) {
                    msgText = getString(R.string.listening_to, AppInfo.getAppName(this, accentIndex));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain"); // MIME type
                shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                startActivity(shareIntent);
                break;
            case R.id.stop:
                // Stop asks the service to stop through an intent with the service's own stop
                // action.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                isHandled = false; // Let Android find target menu item by id
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                isHandled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else isHandled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else isHandled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else isHandled = false;
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the scroll position and current track whenever the screen leaves the foreground.
        super.onPause();
        saveListState();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && infoView != null) {
                    TextView textView = (TextView) infoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or missing title shows the track_has_no_title string instead of
                        // a blank line.
                        textView.setText(infoTitle != null && infoTitle.length() > 0 ? infoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = infoView.findViewById(R.id.artist_heading);
                    View artistLine = infoView.findViewById(R.id.artist_line);
                    textView = (TextView) infoView.findViewById(R.id.artist_text);
                    boolean hasArtist = infoArtist != null && infoArtist.length() > 0;
                    if (hasArtist) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = infoView.findViewById(R.id.album_heading);
                    View albumLine = infoView.findViewById(R.id.album_line);
                    textView = (TextView) infoView.findViewById(R.id.album_text);
                    boolean hasAlbum = infoAlbum != null && infoAlbum.length() > 0;
                    if (hasAlbum) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = infoView.findViewById(R.id.year_heading);
                    View yearLine = infoView.findViewById(R.id.year_line);
                    textView = (TextView) infoView.findViewById(R.id.year_text);
                    boolean hasYear = infoYear != null && infoYear.length() > 0;
                    if (hasYear) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
                    boolean hasShoutcastInfo = infoShoutcast != null && infoShoutcast.length() > 0;
                    if (hasShoutcastInfo) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = infoView.findViewById(R.id.description_heading);
                    View descriptionLine = infoView.findViewById(R.id.description_line);
                    textView = (TextView) infoView.findViewById(R.id.description_text);
                    boolean hasDescription = infoDescription != null && infoDescription.length() > 0;
                    if (hasDescription) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a posted runnable so the
                            // description text is laid out before scrolling. Only the description
                            // branch restores it.
                            final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, infoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // Live streams get a statistics request unless the same URI failed last time, in
                // which case only the title shows. Assets are read from the APK with
                // AssetInfoTask, and all other items go through HtmlInfoTask. Without a pending
                // item, which happens when a progress dialog is restored with nothing behind it,
                // the dialog is removed.
                if (pendingTrackInfo != null) {
                    final AudioItem item = pendingTrackInfo;
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackInfo = item;
                            StreamInfoTask.Listener streamCallback = new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsFailed(String url) {
                                    // A failed lookup is passed on as null stats, so both paths
                                    // end in onStatsLoaded.
                                    onStatsLoaded(null);
                                }

                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    if (stats == null) {
                                        lastBadHtml = item.uri; // don't retry this stream
                                    }
                                    showTrackInfo(item, stats);
                                }
                            };
                            StreamInfoTask t = new StreamInfoTask(streamCallback);
                            infoTask = t;
                            t.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, ShoutcastStats.empty());
                        }
                        // Leaves the switch so the non-stream fetch below is not also started for
                        // a live stream.
                        break;
                    }
                    pendingTrackInfo = item;
                    TrackInfoTask.Listener infoCallback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            infoTask = null;
                            pendingTrackInfo = null;
                            removeDialog(3);
                            // The fetched title wins when non-empty; otherwise the item's own
                            // title is shown.
                            infoTitle = title != null && title.length() > 0 ? title : item.title;
                            infoAlbum = album;
                            infoArtist = artist;
                            infoYear = year;
                            infoShoutcast = "";
                            infoDescription = item.description;
                            infoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask t = new AssetInfoTask(infoCallback);
                        infoTask = t;
                        try {
                            String path = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "radio" and URI "a.mp3" open "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) path = folder + "/" + path;
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            t.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e2) {
                            e2.printStackTrace();
                            infoTask = null;
                            pendingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showTrackInfo(item, null);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        HtmlInfoTask t = new HtmlInfoTask(infoCallback);
                        infoTask = t;
                        t.execute(new String[]{item.uri});
                    }
                }
                else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is, in the activity-private preferences.
     * When a playlist exists, its player state name and current index are stored too.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", position);
                    if (playlist != null) {
                        prefsEditor.putString("playerState", playlist.playerState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the saved row index, which defaults to 0 when nothing was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        switch (code) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneForItem(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(code, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022008_be337a6e68_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The check is delegated to the shared static checker with the "material" argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onToolbarSwatchReady(int pixel, int sight) {
        if (pixel != -1) {
            this.toolbarColor = pixel;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColors(sight);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfo != null) outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", refreshEnabled);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from preferences each time the screen starts.
        streamType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action and player type 3, unless a binding already exists or is
        // pending. Each receiver is created and registered only when its field is null, which
        // onStop resets, so repeated starts do not register twice.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The cache service is bound on every start without a current binding, and each
            // connection runs a fresh cache sync.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new
                    IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Covers a service that is still bound, for which no new onServiceConnected call will
        // refresh the UI.
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578022008_be337a6e68_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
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
        // Clearing trackTitleView lets the next updateNowPlaying write the title again after the
        // restart.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        int index = 0;
                        if (playlist != null) {
                            index = playlist.getCurrentIndex();
                        }
                        // The service gets this playlist before the play intent so the track index
                        // refers to this list.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        Intent playIntent = new Intent(audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass());
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        startService(playIntent);
                        getAnalyticsEventName();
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
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode newMode;
                    // The mode is read from the activity playlist, then the service, then
                    // SEQUENTIAL by default, and flipped with a toast.
                    if (getPlaylistModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL) {
                        newMode = Playlist.ShuffleMode.SHUFFLE;
                        setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        newMode = Playlist.ShuffleMode.SEQUENTIAL;
                        setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                    switch (repeatMode) {
                        case OFF:
                            repeatMode = Playlist.RepeatMode.ONE_TRACK;
                            setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                            setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            repeatMode = Playlist.RepeatMode.OFF;
                            setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        if (index < 0) return;
        playTrackAt(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean result = true;
        int itemIndex = menuItem.getItemId(); // NO_ID = -1, otherwise the track index
        if (itemIndex != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, itemIndex);
                        }
                        else {
                            requestWriteSettingsPermission(1, itemIndex);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, itemIndex);
                        }
                        else {
                            requestWriteSettingsPermission(2, itemIndex);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, itemIndex);
                        }
                        else {
                            requestWriteSettingsPermission(3, itemIndex);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemIndex);
                            if (item != null) {
                                String msgText = nowPlayingText(item);
                                if (msgText.length() == 0) {
                                    msgText = getString(R.string.listening_to, AppInfo.getAppName(this, accentIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain"); // MIME type
                                sendIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = this.playlist.getItem(itemIndex);
                        if (item != null) {
                            // Setting the pending item before showDialog(3) lets onPrepareDialog
                            // start the fetch for it.
                            pendingTrackInfo = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // Builds a PendingIntent that will play this track from this playlist
                            // once its download finishes. It carries the playlist id, the manager
                            // prefix, the title and a PendingIntent to reload the saved playlist.
                            // The download goes through the bound cache service, or through a
                            // start intent when none is bound.
                            int requestId = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = item.title;
                            Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemIndex);
                            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578022008_be337a6e68_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578022008_be337a6e68_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1578022008_be337a6e68_playlist.json");
                            // Each PendingIntent gets a fresh request code from IdGenerator, so
                            // one built for another track is not reused in its place.
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                            serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent servicePendingIntent = PendingIntent.getService(this, requestId, serviceIntent, 0);
                            if (servicePendingIntent != null) {
                                if (cacheService != null) {
                                    cacheService.download(item.uri, false, true, servicePendingIntent);
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", servicePendingIntent);
                                    startService(intent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(item.uri);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            cacheService.cancelDownload(item.uri);
                        }
                    }
                    break;
                case 14:
                    playTrackAt(itemIndex);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 15:
                    playTrackAt(itemIndex);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean onService = playlist.isSameAs(audioService.getPlaylist());
                        // Pause and stop act only when that row is the current track of the
                        // service playing this playlist; other rows are ignored.
                        if (onService && playlist.isCurrentIndex(itemIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean onService = playlist.isSameAs(audioService.getPlaylist());
                        if (onService && playlist.isCurrentIndex(itemIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    // Resets the saved progress of the track to 0. If it is the service's current
                    // track, playback is stopped first. The rows are redrawn only when something
                    // changed.
                    boolean listChanged = false;
                    if (audioService != null && playlist != null) {
                        boolean onService = playlist.isSameAs(audioService.getPlaylist());
                        if (onService && playlist.isCurrentIndex(itemIndex)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            listChanged = true;
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(itemIndex), 0);
                            }
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(itemIndex), 0);
                            listChanged = true;
                        }
                    }
                    if (listChanged) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    break;
                case 19:
                    // The cached file is deleted through the bound service, or else through a
                    // DELETE intent to the cache service.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemIndex);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteFile(item.uri);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Applies playback broadcasts to the UI. Every broadcast is ignored while the service is not
     * on this playlist, so another list's playback does not change this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return; // ignore broadcasts

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant; valueOf throws for a missing
                // or unknown value.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is blanked unless it already shows the no_track text.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTitleText("");
                            }
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        updateNowPlaying();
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
                // Rows are redrawn after every state change so their playing and paused marks
                // match the service.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes the no_track string. A non-empty text that arrives while
                // the service is stopped and a real title is showing is replaced by a blank, so a
                // stopped track's title is not shown again.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTitleText(nowPlayingText);
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without one leaves the title
                // unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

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
     * Reacts to the playlist manager. LOADED and EXPANDED replace the activity's playlist with the
     * manager's current one; LOADED also saves it and refreshes the now-playing UI. NOT_LOADED
     * starts an expansion from resources. ERROR stops the spinner only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlayable = true;
                // Because && binds tighter, this reads as no service, or a service holding a
                // different non-null playlist. It is checked against the old activity playlist,
                // before the new one replaces it.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    isPlayable = false;
                }
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                // Read before the playlist is replaced, so the shuffle mode in use carries over to
                // the new list while repeat is reset to OFF.
                Playlist.ShuffleMode newShuffleMode = getPlaylistModeOrDefault();
                Playlist newPlaylist = Shoutcastradio_1578022008_be337a6e68_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    setPlaylistAndCheckPlayback(playlist);
                    refreshList();
                    savePlaylist();
                    if (isPlayable) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list was found, so it is rebuilt from the resource arrays; the EXPANDED
                // broadcast then delivers it.
                requestPlaylistExpand();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlayable = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    isPlayable = false;
                }
                Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode newShuffleMode = getPlaylistModeOrDefault();
                Playlist newPlaylist = Shoutcastradio_1578022008_be337a6e68_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = newRepeatMode;
                    playlist.shuffleMode = newShuffleMode;
                    setPlaylistAndCheckPlayback(playlist);
                    refreshList();
                    if (isPlayable) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops even if the manager offered no playlist.
                stopRefreshAnimation();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // The status extra must name a PlaylistStatus constant; valueOf throws
                    // otherwise.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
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
     * Hands a freshly loaded playlist to the service without disturbing its playback. If the
     * service holds a playlist that neither is the activity's copy nor is the same list as
     * the loaded one, this returns early and the other playlist keeps playing untouched. In every
     * other case the service ends up with the loaded copy. When the service had no playlist at
     * all, nothing is copied over first.
     */
    private void setPlaylistAndCheckPlayback(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service copy is not the activity's playlist object, the track the
                // service has selected is carried over into the loaded copy. When it is, only
                // the playback state is copied below.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }
                    // keep the track the service is playing selected in the loaded playlist
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the item there is the service's
                    // current item. Otherwise the current item is looked up in the loaded list,
                    // first as an item and then by URI. For example, an index of -1 and a current
                    // item found at position 4 select row 4.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = loadedPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOf(currentItem.uri);
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    // A lookup that finds nothing leaves -1, which fails isValidIndex, so the
                    // loaded list keeps its own selection.
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The loaded copy takes on the service's current playback state.
                loadedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.playerType = 3;
        }
    }

    private void startBlinking() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    private void stopBlinking() {
        // Stopping needs the time view, because it is made visible again so a stop during a hidden
        // phase does not leave the time invisible.
        if (blinkTask != null && timeText != null) {
            blinkTask.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar, looked up lazily, and the time text back to zero after a stop.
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
     * Publishes this playlist through the manager's static setCurrentPlaylist before the SAVE
     * intent, so the service writes this list to the JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022008_be337a6e68.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578022008_be337a6e68_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022008_be337a6e68_playlist.json");
        Shoutcastradio_1578022008_be337a6e68_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The shuffle mode comes from the activity playlist when there is one, otherwise from the
     * service, otherwise SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistModeOrDefault() {
        Playlist.ShuffleMode currentMode = null;
        if (currentMode == null) {
            if (playlist != null) {
                currentMode = playlist.shuffleMode;
            }
            else {
                if (audioService != null) {
                    currentMode = audioService.getShuffleMode();
                }
                else {
                    currentMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return currentMode;
    }

    /**
     * A named private preferences file holds the shuffle and repeat modes; the list position uses
     * the separate activity-private file from getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity",
                MODE_PRIVATE);
    }

    /**
     * Creates the adapter on first call and then only swaps its playlist. It restores the saved
     * scroll position and runs any pending auto-play. Without a service the auto-play flags are
     * kept, so onServiceConnected can run them later. A pending index is always cleared after the
     * attempt, and autoPlayFirst is cleared too unless neither request was pending.
     */
    private void refreshList() {
        if (recycler == null) return;
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1578022008_be337a6e68));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean onService = playlist.isSameAs(audioService.getPlaylist());
                // This reads as isStopped() || (isPaused() && !onService). Playback starts only
                // when the service was just started or is paused on some other playlist, never
                // over something already playing.
                if (audioService.isStopped() || audioService.isPaused() && !onService) {
                    playTrackAt(autoPlayIndex); // sets service playlist too
                }
                autoPlayIndex = -1;
            }
            else if (autoPlayFirst) {
                boolean onService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !onService) {
                    // play the first track
                    playTrackAt(0);
                }
            }
            else return;
            autoPlayFirst = false;
        }
    }

    /**
     * Before Android M no write-settings grant exists, so this returns true there.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * A missing telephony manager counts as having telephony; only a reported PHONE_TYPE_NONE
     * rules it out.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED, which setRingtoneForItem requires
     * before setting a sound.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the service holds the same list as this activity, whether it is playing, paused or
     * stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null &&
                playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Works only while the service is on this playlist. The title is written only when
     * trackTitleView was cleared, for example by playTrackAt or onStop, and the time shows the
     * current position or 0:00. The one-second polling starts while playing, and the play and
     * pause buttons are set last.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeText != null) {
                    timeText.postDelayed(progressRunnable, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

}
