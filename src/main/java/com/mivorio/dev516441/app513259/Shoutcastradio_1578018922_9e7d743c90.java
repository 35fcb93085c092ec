/*
 * Shows one radio playlist, plays it through a bound AudioService and keeps download and cache
 * status in step through a bound AudioCacheService. onCreate either builds the playlist from array
 * resources or asks the playlist manager service to load or expand it. onStart binds both services
 * and registers three local broadcast receivers; onStop saves, cancels the cache pass, unbinds and
 * unregisters, so the two methods must stay paired. Playback, position, now-playing text and
 * playlist results come back as broadcasts that update the title, time text, seek bar, play and
 * pause buttons and the list rows. A row's context menu leads to ringtone setting through a
 * two-stage permission chain, sharing, cache actions and a track-info dialog that a background
 * task fills.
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
 * Main screen for the radio playlist. It is its own click listener for the transport buttons and
 * its own row-click and context-menu listener for PlaylistAdapter, so every user action arrives at
 * a method of this class. All playback and UI state lives in the fields declared after the nested
 * classes, and the nested receivers and task read and write those same fields.
 */
public class Shoutcastradio_1578018922_9e7d743c90 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        public AudioCacheServiceReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives the audio service's local broadcasts once onStart registers it, and drops it again
     * in onStop. It handles STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR,
     * each on its own branch.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Drops every broadcast while the service is playing some other playlist or no service
            // is bound, so playback elsewhere never overwrites this screen's title, time text,
            // seek bar or buttons.
            if (!isPlayingCurrentPlaylist())
                return;
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException when the extra is not the exact
                // name of a PlaybackState constant, and NullPointerException when the extra is
                // missing, so the sender must always include a valid state name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // A new track is starting: the title comes from the service, the time resets
                    // to 0:00, and the blinker is stopped with the time view forced visible, since
                    // a paused blink may have left it invisible.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayButtons(true);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setElapsedText("0:00");
                        break;
                    // Playing refreshes title and elapsed time through updatePlaybackUi, which
                    // also restarts the one-second progress updater, and ends any pause blink.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayButtons(true);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused the time text blinks: the blinker toggles the time view's
                    // visibility on each tick until a later state stops it.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinker != null)
                            blinker.start();
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so the view is looked up again here before
                        // the progress is reset.
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setElapsedText("0:00");
                        updatePlayButtons(false);
                        if (blinker != null && timeCurrentView != null) {
                            blinker.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // A stopped track clears the title, except when the title already shows
                        // the no-track string. Example: a title of "Song A" becomes empty, while
                        // the no-track text stays as it is.
                        if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                }
                // Every handled state change rebinds all rows, so each row is redrawn from the
                // service's new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra goes to the seek bar unchanged and, through TimeFormatter, to
                // the time text; when the seek bar is not cached only the text changes, and a
                // missing extra counts as position 0.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setElapsedText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setElapsedText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. When the service is stopped,
                // any other text is replaced by an empty title unless the title already shows the
                // no-track string, matching what the Stopped case leaves on screen.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (currentTitle != null && !currentTitle.equals(getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                // An error message replaces the track title; a broadcast without a message changes
                // nothing.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Receives the results of the playlist manager service started by onCreate,
     * requestPlaylistExpand and savePlaylistFile. The loaded and expanded results both hand over
     * the new playlist through the manager's static last-playlist slot instead of inside the
     * intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        public PlaylistManagerReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service's
                // playlist with the old one. It is also true when the service has no playlist yet,
                // so a freshly started service is given the new list.
                boolean playingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // getPlaylistOrder reads the shuffle mode of the playlist that is about to be
                // replaced, so the user's order survives the reload; repeat is always reset to
                // OFF.
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();
                Playlist savedPlaylist = Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.getLastPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist hands over the new list and carries the service's
                    // current track index across to it, provided the service was already playing a
                    // matching list.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    // Writes the loaded playlist back to its file; savePlaylistFile stores the
                    // list in the manager's static slot before starting the save.
                    savePlaylistFile();
                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // After a reload the Paused state is not broadcast again, so the pause blink
                    // is restarted here by hand.
                    if (audioService != null && isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused &&
                            blinker != null)
                        blinker.start();
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved file could be used, so the playlist is built again from the array
                // resources by expansion; the result comes back as PLAYLIST_EXPANDED or ERROR.
                requestPlaylistExpand();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption steps as the loaded case, but without saving:
                // requestPlaylistExpand already passed SAVE_AFTER_EXPANDING as true to the
                // manager.
                boolean playingCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();
                Playlist savedPlaylist = Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.getLastPlaylist();
                if (savedPlaylist != null) {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs even when no expanded playlist could be read back, so the refresh progress
                // always collapses once expansion ends.
                hideRefreshAction();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Of all the statuses only ERROR_EXPANDING changes the screen: it collapses
                    // the refresh progress. A status string that is not a PlaylistStatus name
                    // makes valueOf throw.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                    switch (playlistStatus) {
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
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {}
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Background pass that reconciles each playlist entry's cache record with the files on disk
     * and with the audio service's current track. cacheConnection creates it and must set activity
     * before execute; onStop cancels it. doInBackground returns true when any record was changed,
     * and onPostExecute then redraws the list.
     */
    final class CacheRefreshTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] objectAry) {
            boolean playingCurrentPlaylist;
            boolean good;
            boolean cacheEnabled, autoDelete;
            good = false;
            // Needs both a playlist and a bound cache service; without either the pass does
            // nothing and returns false, so no redraw happens.
            if (activity.playlist != null && activity.audioCacheService != null) {
                cacheEnabled = CacheSettings.isCacheEnabled();
                autoDelete = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    playingCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    // When the service plays another playlist, AudioItem.empty() stands in as the
                    // current item; the nowPlaying flag is only acted on together with
                    // playingCurrentPlaylist.
                    if (playingCurrentPlaylist)
                        currentItem = activity.audioService.getCurrentItem();
                    else
                        currentItem = AudioItem.empty();
                    int count = activity.playlist.size();
                    // Checking isCancelled on each turn lets onStop's cancel(true) end the pass
                    // between two entries instead of after the whole list.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            boolean nowPlaying = (audioItem.isSameAs(currentItem));
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                // A locked record keeps its lock only when caching is enabled, the
                                // record has a non-empty file name and that file exists under the
                                // cache service's path; otherwise it is unlocked. Example: a
                                // locked entry whose file was deleted is unlocked and marks the
                                // pass as changed.
                                if (cacheItem.locked) {
                                    boolean lock = false;
                                    if (cacheEnabled && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                        if (file.exists())
                                            lock = true;
                                    }
                                    if (!lock) {
                                        activity.audioCacheService.setLocked(url, false);
                                        good = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                        if (file.exists())
                                            activity.audioCacheService.setLocked(url, true);
                                        else
                                            activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    good = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are downloaded when autoDelete (read from
                                // CacheSettings.isAutoDownloadEnabled) is on, except items that
                                // are not downloadable or are live streams.
                                if (autoDelete && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                                        activity.audioCacheService.downloadFile(audioItem.uri);
                                } else if (state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) {
                                    // A record still marked PLAYING or STREAMING that is not the
                                    // service's current track of this playlist is set to STOPPED,
                                    // so a stale row does not keep showing playback.
                                    if (!playingCurrentPlaylist || !nowPlaying) {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        good = true;
                                    }
                                }
                            }
                            // The current track's record mirrors the live service: STREAMING or
                            // PLAYING while playing, PAUSED while paused; any other service state
                            // leaves the record unchanged.
                            if (playingCurrentPlaylist && nowPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    else
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    good = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    good = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no audio service bound only the lock and file checks run; playback
                    // states of the records are left as they are.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String url = audioItem.uri;
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.locked) {
                                    boolean lock = false;
                                    if (cacheEnabled && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                        if (file.exists())
                                            lock = true;
                                    }
                                    if (!lock) {
                                        activity.audioCacheService.setLocked(url, false);
                                        good = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));
                                        if (file.exists())
                                            activity.audioCacheService.setLocked(url, true);
                                        else
                                            activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    good = true;
                                }
                            }
                        }
                    }
                }
            }
            return good;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object objectAry) {
            // AsyncTask runs this on the UI thread; the list is redrawn only when the pass was not
            // cancelled and at least one record changed.
            boolean succeeded = (Boolean)objectAry;
            if (!isCancelled() && succeeded) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Back reference to the owning activity, set by cacheConnection before execute;
         * doInBackground reads its playlist and services through it.
         */
        Shoutcastradio_1578018922_9e7d743c90 activity;
    }
    /**
     * -1 means not yet resolved; onCreate fills it from AppInfo.getNameId, and it is passed to
     * AppInfo.getAppName for the fallback share text.
     */
    int themeColor;
    /**
     * Tint for the transport buttons, track title and time text; applyToolbarColor replaces the
     * constructor value once a toolbar or theme color is known.
     */
    private int primaryColor;
    private int secondaryColor;
    private int toolbarColor;
    /**
     * Pending ringtone request: the menu group (1 ringtone, 2 notification, 3 alarm) and the
     * chosen track's playlist index. -1 means nothing is pending; both survive the trip to the
     * settings screen and the permission dialog and are cleared once the request ends.
     */
    private int pendingPermissionRequest;
    private int pendingRingtoneType;
    /**
     * The list shown on screen. onServiceConnected may replace it with the service's own instance
     * of the same list, so the screen and the service then share one object and one current index.
     */
    private Playlist playlist;
    /**
     * Last text given to setTrackTitle; the receivers compare against it and onSaveInstanceState
     * stores it as StatusText.
     */
    private String currentTitle;
    private TrackInfoLoader cacheSyncTask;
    private CacheRefreshTask cacheRefreshTask;
    private AudioService audioService;
    private boolean audioBound;
    /**
     * Set when a bind to the audio service has been started, so onStart does not bind a second
     * time while a connection is still pending; onStop clears it with audioBound.
     */
    private boolean bindRequested;
    private ServiceConnection playerConnection;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private Toast toast;
    private PlayerType playbackMode;
    /**
     * These flags gate both adding the ringtone, notification and alarm entries to the context
     * menu and acting on them; the constructor sets all three to false.
     */
    private boolean ringtoneMenuAllowed;
    private boolean notificationMenuAllowed;
    private boolean alarmMenuAllowed;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * shareMenuAllowed gates the share entry of the row context menu; shareMenuVisible decides
     * whether the toolbar share action is kept in onCreateOptionsMenu.
     */
    private boolean shareMenuAllowed;
    private boolean shareMenuVisible;
    /**
     * Content and open state of the track-info dialog (id 2); kept across recreation through
     * onSaveInstanceState and onCreate.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info is being loaded while the progress dialog (id 3) is shown;
     * onSaveInstanceState stores it so a recreated activity reopens the progress dialog.
     */
    AudioItem pendingItem;
    /**
     * The running info task; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask loadTask;
    /**
     * Compared with an item's URL by isNewFailure; saved and restored under the key LastBad7Html.
     */
    volatile String lastFailedUrl;
    private ServiceConnection cacheConnection;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Next visibility the blinker will apply to the time view; flips on every tick.
     */
    private boolean blinkVisible;
    /**
     * Refreshes the seek bar and elapsed text, then posts itself again one second later while the
     * service is playing.
     */
    private Runnable progressUpdater;
    private BlinkTimer blinker;
    /**
     * True when the playlist comes from the manager service; then onStop saves the list and
     * onRestart refreshes ads.
     */
    private boolean playlistExpandable;
    /**
     * The toolbar refresh item whose action view shows expansion progress; null until
     * onCreateOptionsMenu keeps it, or when needRefreshAction is false.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Set when the activity is retained across a configuration change and cleared in onPause.
     */
    private boolean retainedForConfigChange;
    /**
     * Autoplay request from the launching intent: autoPlayIndex is an explicit track (-1 for none)
     * and autoPlayPending asks for track 0. Whichever of onServiceConnected or refreshPlaylistView
     * first has both a playlist and a service consumes them.
     */
    private boolean autoPlayPending;
    private int autoPlayIndex;
    private int displayRotation;
    /**
     * Shared across all instances; isParentReachable asks it whether a parent screen can be
     * reached.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * info-task callbacks change dialogs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Views cached on first lookup; onStop clears seekBar and trackTitleView so they are looked up
     * again later.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Set when expansion progress was requested before the menu existed; onCreateOptionsMenu then
     * expands the refresh item once it has it.
     */
    private boolean startProgressWhenReady;
    private View trackInfoView;
    private static boolean initialized;

    static {
        initialized = true;
    }

    /**
     * Sets the default field values and builds the blinker, the progress updater and both service
     * connections, so they exist before onStart binds anything.
     */
    public Shoutcastradio_1578018922_9e7d743c90() {
        themeColor = -1;
        primaryColor = -536870913;
        secondaryColor = -536870913;
        pendingPermissionRequest = -1;
        pendingRingtoneType = -1;
        playbackMode = PlayerType.STREAM;
        toast = null;
        audioBound = false;
        bindRequested = false;
        ringtoneMenuAllowed = false;
        notificationMenuAllowed = false;
        alarmMenuAllowed = false;
        shareMenuAllowed = true;
        shareMenuVisible = true;
        blinkVisible = false;
        displayRotation = -1;
        // Each tick applies blinkVisible to the time view and flips it. Example: starting from
        // false, the first tick hides the time and the second shows it again.
        blinker = new BlinkTimer(new Runnable() {
            public final  void run() {
                if (timeCurrentView != null)
                {
                    int visibility;
                    if (blinkVisible)
                    {
                        visibility = View.VISIBLE;
                    } else
                    {
                        visibility = View.INVISIBLE;
                    }
                    timeCurrentView.setVisibility(visibility);
                    blinkVisible = !blinkVisible;
                }
            }
        });
        // A position of -1 shows 0:00, and any other value is formatted by TimeFormatter. The
        // runnable is posted again only while the service reports playing, so pausing or stopping
        // ends the loop on its own.
        progressUpdater = new java.lang.Runnable() {

            public final void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int seekPosition = audioService.getPosition();
                        if (seekPosition != -1) {
                            seekBar.setProgress(seekPosition);
                            setElapsedText(TimeFormatter.format(seekPosition));
                        } else {
                            seekBar.setProgress(seekPosition);
                            setElapsedText("0:00");
                        }
                        if (audioService.isPlaying())
                            seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    else {
                        int seekPosition = audioService.getPosition();
                        if (seekPosition != -1) {
                            setElapsedText(TimeFormatter.format(seekPosition));
                        } else
                            setElapsedText("0:00");
                        if (audioService.isPlaying())
                            timeCurrentView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        };
        // Adopts the bound audio service, then brings the screen and the service's playlist into
        // step, and finally runs any pending autoplay.
        this.playerConnection = new ServiceConnection() {

            public final void onServiceConnected(ComponentName componentName, IBinder binder) {
                 // The service is read from the custom binder's serviceRef; its playlist and state
                 // decide every later step of this callback.
                 audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                 audioBound = true;
                 updatePlaybackUi();
                if (audioService != null && isPlayingCurrentPlaylist() &&
                        audioService.getState() == AudioService.PlaybackState.Paused &&
                        Shoutcastradio_1578018922_9e7d743c90.this.blinker != null) {
                    Shoutcastradio_1578018922_9e7d743c90.this.blinker.start();
                }
                // If the service holds a non-empty list matching ours, ours is replaced by the
                // service's instance so the current index is shared; otherwise our list is pushed
                // into the service. Autoplay is switched off on the service in both cases.
                if (playlist != null && audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.isSameAs(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.setPlaylist(servicePlaylist);
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    boolean playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    // Autoplay may start only when the service is stopped, or is paused on a
                    // different playlist. Example: a service paused on this same playlist is left
                    // alone and the user's pause is kept.
                    boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist);
                    // An explicit autoplay index takes precedence over playing track 0; both flags
                    // are cleared whether or not anything played, so autoplay runs at most once.
                    if (autoPlayIndex >= 0) {
                        if (canAutoPlay)
                            playTrackAt(autoPlayIndex);
                        autoPlayIndex = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        if (canAutoPlay)
                            playTrackAt(0);
                        autoPlayPending = false;
                    }
                }
            }

            public final void onServiceDisconnected(ComponentName componentname) {
                // Only the bound flag is cleared; audioService keeps its last reference until
                // onDestroy.
                audioBound = false;
            }

        };
        cacheBound = false;
        cacheConnection = new ServiceConnection() {

            // Points the cache service at its shared data file and merges and deletes the older
            // per-activity file first, then starts the cache reconciliation pass, which must see
            // the merged records.
            public final void onServiceConnected(ComponentName componentName, IBinder ibinder) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).serviceRef.get();
                cacheBound = true;
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.mergeAndDelete("Shoutcastradio_1578018922_9e7d743c90_cache.dat");
                cacheRefreshTask = new CacheRefreshTask();
                cacheRefreshTask.activity = Shoutcastradio_1578018922_9e7d743c90.this;
                cacheRefreshTask.execute();
            }

            public final void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                cacheSyncTask = null;
            }
        };
        autoPlayIndex = -1;
    }

    // Hands the playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing until both a service and a new list exist; otherwise the list is always
        // handed over at the end, with the service's player type set to 3.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (servicePlaylist != playlist) {
                    // When the service is playing an unrelated list, that list is left untouched.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    // When the service's stored index no longer points at its current item, the
                    // item is looked up in the new list first by identity and then by URI.
                    // Example: the current track now sits at index 5, so 5 is selected; if neither
                    // lookup finds it the index stays -1 and nothing is selected.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOf(currentItem.uri);
                        } else
                            index = -1;
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new list also takes the service's playback state, which savePlaybackState
                // later writes as playerState.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void refreshPlaylistView() {
        // Creates the adapter on the first call and only swaps its playlist later, then restores
        // the saved scroll row before any autoplay starts.
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter((new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578018922_9e7d743c90)));
        else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null)
                playlistAdapter.setPlaylist(playlist);
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            boolean playingCurrentPlaylist;
            // Autoplay starts only while the service is stopped, or is paused on another
            // playlist, so a track that is already playing is not interrupted. The explicit index
            // is cleared even when nothing was played.
            if (autoPlayIndex >= 0) {
                playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist))
                    playTrackAt(autoPlayIndex);
                autoPlayIndex = -1;
            } else if (autoPlayPending) {
                playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentPlaylist))
                    playTrackAt(0);
            } else return;
            // Reached from both autoplay branches, so playing an explicit index also drops the
            // request to start at track 0.
            autoPlayPending = false;
        }
    }

    /**
     * Activity-wide preferences file where setRepeatMode and setPlaylistOrder store the chosen
     * modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Shuffle mode taken from the current playlist, else from the service, else SEQUENTIAL when
     * neither exists yet.
     */
    private Playlist.ShuffleMode getPlaylistOrder()
    {
        Playlist.ShuffleMode order = null;
        if (order == null)
        {
            if (playlist != null)
                order = playlist.shuffleMode;
            else if (audioService != null)
                order = audioService.getShuffleMode();
            else
                order = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return order;
    }

    /**
     * Looks the time view up lazily; when the layout has no such view the text is silently
     * dropped.
     */
    private void setElapsedText(String s) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    private void setTrackTitle(String s) {
        // Recorded before the view lookup, so the title is saved and compared even when no view
        // exists.
        currentTitle = s;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Only acts when the service plays this screen's list. The title is rewritten only while
     * trackTitleView is null, which is the case after playTrackAt or onStop; setTrackTitle then
     * caches the view again. A position of -1 shows 0:00.
     */
    private void updatePlaybackUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setElapsedText(TimeFormatter.format(seekPosition));
                } else
                    setElapsedText("0:00");
                if (audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            } else
                setElapsedText("0:00");
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Selects the index in our list, then asks the service to play it through a play intent
     * carrying TRACK_INDEX. Nothing is sent when the adapter has no item there or no service is
     * bound. trackTitleView is cleared so the next updatePlaybackUi rewrites the title, and a bind
     * is started if the service is not yet bound.
     */
    private void playTrackAt(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem) adapter.getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                startService(intent);
                trackTitleView = null;
                if (!audioBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else
                {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, persists its name with a synchronous
     * commit, and shows the message only when it is non-empty; the options menu passes null for a
     * silent change.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String s) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Sets the order on both our list and the service's list, which can be the same object after
     * onServiceConnected, then persists it under PLAYLIST_MODE.
     */
    private void setPlaylistOrder(Playlist.ShuffleMode shuffleMode, String s) {
        if (playlist != null)
            playlist.shuffleMode = shuffleMode;
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.shuffleMode = shuffleMode;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    private void requestStoragePermission(int requestType, int index) {
        pendingPermissionRequest = requestType;
        pendingRingtoneType = index;
        // When the permission is already held, the ringtone is set right
        // away and the pending values are cleared.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Maps the menu group to RingtoneManager types: 1 ringtone (TYPE_RINGTONE), 2
            // notification (TYPE_NOTIFICATION), 3 alarm (TYPE_ALARM, value 4).
            switch (requestType) {
                case 1: {
                    setAsRingtone(index, 1);
                    break;
                }
                case 2: {
                    setAsRingtone(index, 2);
                    break;
                }
                case 3: {
                    setAsRingtone(index, 4);
                    break;
                }
            }
            pendingPermissionRequest = -1;
            pendingRingtoneType = -1;
        } else {
            int rationale = R.string.file_save_permission_request;
            // Without the permission, either a rationale is shown first or the system request is
            // made directly. The request code is the menu group so onRequestPermissionsResult can
            // map it back; any outcome other than OK clears the pending values.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                showPermissionRationale(
                        getString(rationale),
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1578018922_9e7d743c90.this,
                                                new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" },
                                                pendingPermissionRequest
                                        );
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    {
                                        pendingPermissionRequest = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                    default: {
                                        pendingPermissionRequest = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingRingtoneType = -1;
                            }
                        }
                );
            else
                ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, requestType);
        }
    }

    /**
     * Always explains first. OK opens the system write-settings screen for this package with
     * request code 50, and onActivityResult continues to the storage permission when access was
     * granted.
     */
    private void requestWriteSettingsPermission(int requestType, int index) {
        pendingPermissionRequest = requestType;
        pendingRingtoneType = index;
        int rationale = R.string.write_settings_permission_request;
        showPermissionRationale(
                getString(rationale),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                pendingPermissionRequest = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                            default: {
                                pendingPermissionRequest = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingRingtoneType = -1;
                    }
                }
        );
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument;
     * cancelling the dialog goes to the separate cancel listener.
     */
    private void showPermissionRationale(String s, DialogInterface.OnClickListener onclicklistener, DialogInterface.OnCancelListener oncancellistener) {
        (new android.support.v7.app.AlertDialog.Builder(this))
                .setMessage(s)
                .setPositiveButton(android.R.string.ok, onclicklistener)
                .setNegativeButton(android.R.string.cancel, onclicklistener)
                .setOnCancelListener(oncancellistener)
                .create()
                .show();
    }

    /**
     * Before Android M there is no per-app write-settings permission, so writing is treated as
     * allowed.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWrite = Settings.System.canWrite(this);
        else
            canWrite = true;
        return canWrite;
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid index with an item,
     * not a live stream, and a phone radio for the ringtone type. Each failure shows its own
     * toast. Otherwise SetRingtoneService gets the item, the playlist folder and the type, and
     * reports back through broadcasts.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted())
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{ getRingtoneTypeLabel(ringtoneType) }), Toast.LENGTH_LONG).show();
        else if (playlist == null)
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        else {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex))
                item = playlist.getItem(trackIndex);
            if (item == null)
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            else if (item.type.isLiveStream())
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{ getRingtoneTypeLabel(ringtoneType) }), Toast.LENGTH_LONG).show();
            else {
                if (!hasPhoneRadio() && ringtoneType == 1)
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                else {
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(serviceIntent);
                }
            }
        }
    }

    /**
     * Assumes a radio is present when no TelephonyManager is available; only PHONE_TYPE_NONE
     * counts as having none.
     */
    private boolean hasPhoneRadio() {
        boolean hasRadio = true;
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            int radioType = telManager.getPhoneType();
            if (radioType == TelephonyManager.PHONE_TYPE_NONE)
                hasRadio = false;
        }
        return hasRadio;
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for
     * anything else; setAsRingtone is only called with 1, 2 or 4.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int labelResid;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                labelResid = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                labelResid = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                labelResid = R.string.notification_sound;
                break;
            }
            default: throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(labelResid);
    }

    /**
     * True only when a service is bound, a playlist exists and the service's list matches ours;
     * most UI updates from the service depend on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Stores the first fully visible row (0 when none is fully visible) plus, when a list exists,
     * its player state and current index, in this activity's own preferences. Only listIndex is
     * read back, by restoreScrollPosition.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION)
                firstVisible = 0;
            SharedPreferences savedPlaybackState = getPreferences(Context.MODE_PRIVATE);
            if (savedPlaybackState != null) {
                SharedPreferences.Editor editor = savedPlaybackState.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the row saved by savePlaybackState, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences savedPlaybackState = getPreferences(Context.MODE_PRIVATE);
        if (savedPlaybackState != null) {
            int listIndex = savedPlaybackState.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578018922_9e7d743c90_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The menu group id encodes the action and the item id encodes the row index, so
     * onContextItemSelected gets both back from the chosen MenuItem. Nothing is added for an
     * invalid index.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = (AudioItem) playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneMenuAllowed && hasPhoneRadio())
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            if (notificationMenuAllowed)
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            if (alarmMenuAllowed)
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            if (shareMenuAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes from the adapter are ignored; any other row starts playing at once.
        if (index < 0)
            return;
        playTrackAt(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public boolean onContextItemSelected(MenuItem i) {
        boolean handled = true;
        int index = i.getItemId();
        // The item id is the row index; -1 is not a row entry, so the superclass handles it.
        if (index != -1) {
            int menuId = i.getGroupId();
            switch (menuId) {
                // Groups 1 to 3 run the ringtone permission chain: write-settings access first,
                // then the storage permission, and only then setAsRingtone.
                case 1: {
                    if (ringtoneMenuAllowed) {
                        if (canWriteSettings())
                            requestStoragePermission(1, index);
                        else
                            requestWriteSettingsPermission(1, index);
                    }
                    break;
                }
                case 2: {
                    if (notificationMenuAllowed) {
                        if (canWriteSettings())
                            requestStoragePermission(2, index);
                        else
                            requestWriteSettingsPermission(2, index);
                    }
                    break;
                }
                case 3: {
                    if (alarmMenuAllowed) {
                        if (canWriteSettings())
                            requestStoragePermission(3, index);
                        else
                            requestWriteSettingsPermission(3, index);
                    }
                    break;
                }
                case 4: {
                    if (shareMenuAllowed) {
                        AudioItem item = null;
                        if (playlist != null) {
                            item = (AudioItem) playlist.getItem(index);
                            if (item != null) {
                                String songInfo = describeItem(item);
                                // Fallback share text naming the app when no description could be
                                // built for the item.
                                if (songInfo.length() == 0)
                                    songInfo = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, songInfo);
                                startActivity(intent);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 6: {
                    AudioItem item = null;
                    if (playlist != null) {
                        item = (AudioItem) playlist.getItem(index);
                        if (item != null) {
                            // Show the dialog
                            pendingItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    AudioItem item = null;
                    if (playlist != null) {
                        item = (AudioItem) playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            int requestCode;
                            PendingIntent toPlayAfter;
                            Playlist queuePlaylist;
                            String name;
                            // Two separate IdGenerator request codes keep the play and load
                            // PendingIntents distinct. The play intent carries the index, player
                            // type 3, playlist id, manager prefix, title and a PendingIntent to
                            // reload the playlist file, and the cache service receives it as the
                            // action to run after the download.
                            requestCode = IdGenerator.next();
                            queuePlaylist = playlist;
                            name = item.title;
                            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (queuePlaylist != null)
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", queuePlaylist.id);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.getPrefix());
                            if (name != null && !name.isEmpty())
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", name);
                            Intent loadIntent = Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578018922_9e7d743c90_playlist.json");
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            toPlayAfter = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (toPlayAfter != null) {
                                AudioCacheService audioCacheService = this.audioCacheService;
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.uri, false, true, toPlayAfter);
                                } else {
                                    // When the cache service is not bound the same download, with
                                    // autoplay, is requested through a service intent instead of a
                                    // direct call.
                                    Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", toPlayAfter);
                                    startService(cacheIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case 12: {
                    AudioItem item = null;
                    if (playlist != null) {
                        item = (AudioItem) playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            if (this.audioCacheService != null)
                                this.audioCacheService.downloadFile(item.uri);
                            else {
                                // Download without autoplay, sent as an intent when the cache
                                // service is not bound.
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    AudioItem item = null;
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        item = (AudioItem) playlist.getItem(index);
                        if (item != null)
                            audioCacheService.cancelDownload(item.uri);
                    }
                    break;
                }
                case 14:
                case 15: {
                    // PLAY
                    playTrackAt(index);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                }
                case 16: {
                    // PAUSE
                    AudioService service = audioService;
                    if (service != null && playlist != null)
                    {
                        boolean playingCurrentPlaylist = playlist.isSameAs(service.getPlaylist());
                        // Pause and stop act only on the row that is current in the list the
                        // service is playing; other rows are ignored.
                        if (playingCurrentPlaylist && playlist.isCurrentIndex(index)) {
                            service.playerType = 3;
                            service.setAutoPlay(false);
                            Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 17: {
                    // STOP
                    AudioService service = audioService;
                    if (service != null && playlist != null) {
                        boolean playingCurrentPlaylist = playlist.isSameAs(service.getPlaylist());
                        if (playingCurrentPlaylist && playlist.isCurrentIndex(index)) {
                            service.playerType = 3;
                            service.setAutoPlay(false);
                            Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case 18: {
                    // CLEAR PROGRESS
                    AudioService service = audioService;
                    if (service != null && playlist != null) {
                        boolean playingCurrentPlaylist = playlist.isSameAs(service.getPlaylist());
                        // For the current playing row, playback is stopped before the saved
                        // progress is reset to 0; for any other row only the progress is reset.
                        if (playingCurrentPlaylist && playlist.isCurrentIndex(index)) {
                            service.playerType = 3;
                            service.setAutoPlay(false);
                            service.stopPlayback();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            // playingCurrentPlaylist is reused here to mean that progress was
                            // cleared, so the list is redrawn only in that case.
                            playingCurrentPlaylist = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            playingCurrentPlaylist = true;
                        } else
                            playingCurrentPlaylist = false;
                        if (playingCurrentPlaylist) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: {
                    AudioItem item = null;
                    if (playlist != null) {
                        item = (AudioItem) playlist.getItem(index);
                        // Deletes the cached file directly, or through a DELETE intent when the
                        // cache service is not bound.
                        if (item != null) {
                            if (this.audioCacheService != null)
                                this.audioCacheService.deleteFile(item.uri);
                            else {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(i);
                    break;
                }
            }
            return handled;
        } else
            return super.onContextItemSelected(i);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands our list to the service and plays its current index, or index 0 when
                // there is no list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays our list, previous and next are handled by the service;
                // otherwise only the list's own current index moves and the rows are redrawn,
                // without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE; any other mode also becomes SEQUENTIAL.
                Playlist.ShuffleMode shuffleMode = getPlaylistOrder();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setPlaylistOrder(shuffleMode, getString(R.string.audio_shuffle_is_on));
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setPlaylistOrder(shuffleMode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode; with
                // no playlist the cycle starts from OFF.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds "title (artist, album, year) uri", leaving out empty parts, and wraps it in the
     * listening_to string. Example: title "T", artist "A", year "Y" and a URL give "T (A, Y) uri".
     * Without a title the URI alone is used; a null item gives an empty description.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            description = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean includesArtist = (artist != null && artist.length() > 0);
            boolean includesAlbum = (album != null && album.length() > 0);
            boolean includesYear = (year != null && year.length() > 0);
            if (includesArtist || includesAlbum || includesYear) {
                description += " (";
                if (includesArtist) {
                    description += artist;
                    if (includesAlbum)
                        description += ", " + album;
                    if (includesYear)
                        description += ", " + year;
                } else if (includesAlbum) {
                    description += album;
                    if (includesYear)
                        description += ", " + year;
                } else if (includesYear)
                    description += year;
                description += ")";
            }
            if (item.hasUrl()) {
                if (description.length() > 0)
                    description += " ";
                description += item.uri;
            }
        } else if (item != null && item.uri != null && item.uri.length() > 0)
            description = item.uri;
        return getString(R.string.listening_to, description);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Return from the write-settings screen (request code 50): with access granted the stored
        // request continues to the storage permission, otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingRingtoneType != -1)
                    requestStoragePermission(pendingPermissionRequest, pendingRingtoneType);
            } else {
                pendingPermissionRequest = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Always returns "radio_event".
     */
    private static String getAnalyticsEventName() {
        String activityType = "Radio";
        return activityType.toLowerCase() + "_event";
    }

    @Override
    protected boolean isParentReachable() {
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A background of -1 means no swatch color, so the music controls keep their color; the text
     * color is applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int bg, int text) {
        if (bg != -1) {
            toolbarColor = bg;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(toolbarColor);
        }
        applyToolbarColor(text);
    }

    private void applyToolbarColor(int swatchTextColor) {
        // A text color of -1 falls back to the text color of the toolbar theme; when no theme is
        // set primaryColor keeps its earlier value. The secondary color is the theme's accent
        // derived from the primary.
        if (swatchTextColor == -1) {
            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                swatchTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                primaryColor = swatchTextColor;
            }
        } else
            primaryColor = swatchTextColor;
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
        }
        // Tints play, pause and stop and colors the title and time text; views missing from the
        // layout are skipped.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null)
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(primaryColor);
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setTextColor(primaryColor);
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    private void requestPlaylistExpand() {
        Intent expandIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.class);

        // A playlist built from the expander's settings is stored in the manager's static slot
        // before the service starts, giving the manager the key, modes and id for the list it
        // expands.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578018922_9e7d743c90/radio_playlist_11";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();
        Playlist lastPlaylist = expander.build();
        Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.setLastPlaylist(lastPlaylist);

        // The manager reads the tracks from these four array resources, writes the result to the
        // playlist file, and answers with PLAYLIST_EXPANDED or ERROR.
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578018922_9e7d743c90_track_files);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578018922_9e7d743c90_track_titles);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578018922_9e7d743c90_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578018922_9e7d743c90_track_types);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578018922_9e7d743c90_playlist.json");
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // Shows expansion progress in the toolbar, or defers it until the menu exists.
        showRefreshAction();
    }

    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578018922_9e7d743c90_playlist.json");
        // The save intent carries only the file name; the playlist itself goes through the
        // manager's static slot, which must be set before the service starts.
        Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.setLastPlaylist(playlist);
        startService(saveIntent);
    }

    private void updatePlayButtons(boolean playing) {
        // Shows pause only while the service plays our list. Example: playing=true while another
        // playlist plays still shows play and hides pause.
        playing = (playing && isPlayingCurrentPlaylist());
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
        protected Dialog onCreateDialog(int id) {
            // Id 2 is the track-info dialog and id 3 the progress dialog shown while info loads.
            switch (id) {
                case 2:
                    LayoutInflater inflater = LayoutInflater.from(this);
                    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                    return new android.support.v7.app.AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showingTrackInfo = false;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            })
                            .create();
                case 3:
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the progress dialog stops the task and removes dialog 3 only when
                    // a task is running.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (loadTask != null) {
                                loadTask.cancel(true);
                                loadTask = null;
                                pendingItem = null;
                                removeDialog(3);
                            }
                        }
                    });
                    return progressDialog;
                default:
                    return super.onCreateDialog(id);
            }
        }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fills the info dialog from the trackInfo fields only while showingTrackInfo is
                // set; each section's heading, divider and text are hidden when its value is
                // empty.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null)
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (tv != null)
                            tv.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                final AudioItem item = pendingItem;
                // Live streams load station statistics unless their URL matches lastFailedUrl, in
                // which case empty statistics are shown at once; other items load tag info from an
                // asset or from their URL.
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewFailure(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    applyTrackInfo(item, stats);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(callback);
                            loadTask = task;
                            task.execute(item.uri);
                        } else
                            applyTrackInfo(item, ShoutcastStats.empty());
                    } else {
                        pendingItem = item;
                        TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                                loadTask = null;
                                pendingItem = null;
                                // The results are applied through the handler: dialog 3 is removed
                                // and dialog 2 shown, with the item's own title used when the
                                // loaded title is empty.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = ((title != null && title.length() > 0) ? title : item.title);
                                            trackInfoAlbum = album;
                                            trackInfoArtist = artist;
                                            trackInfoYear = year;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                            isNewFailure(item.uri);
                                        }
                                    });
                                }
                            }
                        };
                        // Asset items are opened relative to the playlist folder when one is set;
                        // if the asset cannot be opened, the info dialog is shown with whatever
                        // values the fields already hold.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            loadTask = task;
                            try {
                                String url = item.uri;
                                String folder = (playlist != null) ? playlist.folder : null;
                                if (folder != null && !"".equals(folder))
                                    url = folder + "/" + url;
                                task.execute(getAssets().openFd(url));
                            } catch (IOException e) {
                                e.printStackTrace();
                                loadTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            HtmlInfoTask task = new HtmlInfoTask(callback);
                            loadTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            showDialog(2);
                        }
                    });
                break;
        }
    }

    private boolean isNewFailure(String url) {
        // True for any non-null URL other than lastFailedUrl; false for null.
        return (url != null && !url.equals(lastFailedUrl));
    }

    /**
     * Clears the loading state, then posts the dialog swap through the handler. With real
     * statistics the song title follows the item title after a blank line, and the status,
     * listener counts and bitrate are written one per line; empty statistics show only the title.
     */
    private void applyTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        loadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String trackProperties;
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String newLine = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + newLine + newLine + stats.getSongTitle();
                        else
                            trackInfoTitle = item.title;
                        trackProperties = "";
                        trackProperties += getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine;
                        trackProperties += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newLine;
                        trackProperties += getString(R.string.metadata_peak_listeners, stats.peakListeners) + newLine;
                        trackProperties += getString(R.string.metadata_max_listeners, stats.maxListeners) + newLine;
                        trackProperties += getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackProperties = "";
                    }
                    trackInfoShoutcast = trackProperties;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewFailure(item.uri);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll row and playback state each time the screen leaves the foreground.
        savePlaybackState();
        retainedForConfigChange = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are refreshed on restart only for a playlist loaded through the manager.
        if (playlistExpandable)
         AdManager.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate must already have set broadcastManager, because the receivers below are
        // registered with it. Each bind and receiver is set up only once, and onStop undoes each
        // of them.
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!audioBound && !bindRequested) {
            bindRequested = true;
            // The START action with player type 3 goes into the bind intent; the connection is
            // recorded as requested before the bind completes.
            Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is written back on stop unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.isSaving(this))
            savePlaylistFile();
        // Cancelling the cache pass before unbinding keeps it from running on after the services
        // are released.
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (audioBound) {
            unbindService(playerConnection);
            audioBound = false;
            bindRequested = false;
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
        // Cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        // Stops any running info load and drops the service reference before the activity is
        // destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action always stays on the toolbar when visible; otherwise it is removed.
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        // The refresh item is kept only for expandable lists; a progress request that arrived
        // before the menu existed is replayed here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshAction();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        boolean handled = true;
        switch (i.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh: {
                // Refresh saves the scroll row first, then rebuilds the list by expansion.
                savePlaybackState();
                requestPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else
                    handled = false;
                break;
            // Both shuffle items set the mode silently and leave handled false, so the superclass
            // also sees the selection.
            case R.id.shuffle_mode_on:
                {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setPlaylistOrder(shuffleMode, null);
                }
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setPlaylistOrder(shuffleMode, null);
                }
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.share: {
                String shareMessage = "";
                AudioService service = audioService;
                String message;
                boolean isStreamable = false;
                // Shares the service's now-playing text and the current item's URL when the
                // service has a track; otherwise the description of our list's current item; and
                // when both give nothing, a line naming the app.
                if (service != null && service.hasTrack()) {
                    message = service.getNowPlayingText();
                    if (message != null && message.length() > 0 && !message.equals(getString(R.string.no_track)))
                        shareMessage = getString(R.string.listening_to, message);
                    AudioItem item = service.getCurrentItem();
                    if (item != null)
                        isStreamable = item.hasUrl();
                    if (isStreamable) {
                        if (shareMessage.length() > 0)
                            shareMessage = shareMessage + " ";
                        shareMessage = shareMessage + item.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    shareMessage = describeItem(item);
                }
                if (shareMessage.length() == 0)
                    shareMessage = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(intent);
                break;
            }
            default:
                handled = false;
                break;
        }
        return (handled || super.onOptionsItemSelected(i));
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item and the dialog state are stored so onCreate can reopen the progress or
        // info dialog after recreation.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastFailedUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view so a recreated info dialog reopens
        // at the same place.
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
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", currentTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the menu group; when the permission is granted the stored row index
        // is turned into a ringtone. The pending values are cleared for every code, including
        // those passed to the superclass.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionRequest = -1;
        pendingRingtoneType = -1;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfigChange = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private static boolean isExternalStorageMounted() {
        // Compares with the external storage state string that Environment reports when storage is
        // mounted.
        boolean mounted = "mounted".equals(Environment.getExternalStorageState());
        return mounted;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before onStart, which registers the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578018922_9e7d743c90_activity_title);
        // The music controls stub is inflated first so the play, pause and stop buttons exist when
        // they are looked up and wired to onClick.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null)
                musicControls.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        // The list and its layout manager must exist before refreshPlaylistView or a playlist
        // broadcast reaches them.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1)
            themeColor = AppInfo.getNameId(this);
        boolean showDialog = false;
        // Restores the dialog and title state from a recreation; a saved pending item means the
        // progress dialog should reopen.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showDialog = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            currentTitle = savedInstanceState.getString("StatusText");
            if (currentTitle != null)
                setTrackTitle(currentTitle);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean playPending = false;
        Intent intent = getIntent();
        if (intent != null) {
            // On a fresh launch the AutoPlayTrack extra chooses a track, and track 0 is queued
            // unless the launch came from the notification; a recreation never autoplays.
            autoPlayIndex = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            playPending = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (savedInstanceState == null && !playPending);

        // When no load is running, an expandable list is loaded by the manager service and arrives
        // as a broadcast; otherwise the list is built from resources and shown right away.
        if (!Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578018922_9e7d743c90_track_types, R.array.Shoutcastradio_1578018922_9e7d743c90_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The saved file is accepted up to 86,400,000 ms old; a maximum age of 0 is passed
                // while an info dialog is shown or pending.
                long maxAge = 24L * (60L * (60L * 1000L)); // 24 hours
                if (showingTrackInfo || showDialog)
                    maxAge = 0; // Don't expire if in track info dialog
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578018922_9e7d743c90_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578018922_9e7d743c90/radio_playlist_11";
                builder = builder.fromResources(this,
                        R.array.Shoutcastradio_1578018922_9e7d743c90_track_files,
                        R.array.Shoutcastradio_1578018922_9e7d743c90_track_titles,
                        R.array.Shoutcastradio_1578018922_9e7d743c90_track_descriptions,
                        R.array.Shoutcastradio_1578018922_9e7d743c90_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaylistOrder();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.id = getClass().getName();
                playlist = builder.build();
                refreshPlaylistView();
            }
        } else {
            // A load is already running: the flags are restored from the resources only on a fresh
            // start, and the progress is shown again when the manager is expanding.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578018922_9e7d743c90_track_types, R.array.Shoutcastradio_1578018922_9e7d743c90_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.isExpanding(this))
                showRefreshAction();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display rotation is recorded when the screen is created.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Applies the theme's colors before any toolbar swatch arrives.
        applyToolbarColor(-1);
    }

    /**
     * With the menu not created yet, the request is recorded in startProgressWhenReady and
     * onCreateOptionsMenu expands the item later.
     */
    private void showRefreshAction() {
        boolean delay = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            delay = false;
        }
        startProgressWhenReady = delay;
    }

    /**
     * Collapses the refresh progress and cancels any deferred request to show it.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }
}
