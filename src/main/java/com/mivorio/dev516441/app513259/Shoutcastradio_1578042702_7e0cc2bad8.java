/*
 * Shows a radio playlist screen built from array resources and drives a bound audio playback
 * service and an audio cache service from it. In onCreate the playlist is either built directly
 * from the resource arrays or, when Playlist.isExpandable says so, requested from the playlist
 * manager service, whose LOADED, NOT_LOADED, EXPANDED and ERROR broadcasts install it later.
 * onStart binds both services and registers three local receivers, and onStop undoes every one of
 * these steps and saves the playlist file. The playlist, audioService and audioCacheService fields
 * are shared by the receivers, click handlers, dialogs and a background CacheSyncTask, so most
 * paths null-check them first.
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
import android.graphics.Color;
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

@SuppressWarnings("unused")
public class Shoutcastradio_1578042702_7e0cc2bad8 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Fixed category label for the base class's analytics hook; getAnalyticsEventName builds its
     * event name from the same literal.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    /**
     * Reads the same string resource that onCreate passes to setToolbarTitle, so the analytics
     * title and the visible toolbar title match.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1578042702_7e0cc2bad8_activity_title);
    }

    /**
     * Starts as Color.WHITE, which onCreate treats as "not set yet" and replaces with
     * AppInfo.getNameId; the value is then passed to AppInfo.getAppName when share text falls back
     * to the app name.
     */
    int accentColor = Color.WHITE;

    /**
     * Request codes for the storage-permission step; each one selects a RingtoneManager type, 1
     * for ringtone, 2 for notification and 3 for alarm, in both setSoundWithPermission and
     * onRequestPermissionsResult.
     */
    private static final int GET_WRITE_PERMISSION = 1;
    private static final int GET_WRITE_PERMISSION_NOTIF = 2;
    private static final int GET_WRITE_PERMISSION_ALARM = 3;

    /**
     * Distinct from 1 to 3, so onActivityResult can recognise the return from the system
     * write-settings screen without confusing it with a permission request.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;

    /**
     * Remembers which sound request is in progress across the permission dialogs and system
     * screens; -1 means none. Every cancel, deny or completion path resets both fields to -1.
     */
    private int pendingRequestCode = -1;
    /**
     * Despite its name this holds the playlist position of the chosen row, because
     * onContextItemSelected passes the menu item id here and onRequestPermissionsResult hands it
     * to setSoundFromItem as the position.
     */
    private int pendingSoundType = -1;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Track-info dialog state (dialog id 2). All of it is written to the saved-instance bundle and
     * read back in onCreate, so the dialog can be rebuilt with the same text and scroll offset
     * after a configuration change.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * pendingItem is the item whose details are being fetched while the progress dialog (id 3) is
     * up, and pendingTask is the running fetch; the progress dialog's cancel listener and
     * onDestroy cancel that task and clear both.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * URI of the last live stream whose stats came back null; isNewHtml compares against it so the
     * progress dialog does not start another fetch for that same stream. It is volatile because
     * the stats listener writes it and other code reads it, and it survives rotation under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Created lazily by showToast and reused afterwards, so repeated shuffle or repeat toggles
     * update the text of one Toast object instead of creating a new one each time.
     */
    private Toast toast = null;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Mirrors whatever setTrackTitle last displayed; it is saved and restored with the instance
     * state, and the receiver compares it with R.string.no_track to decide whether to blank the
     * title when playback stops.
     */
    private String statusText;
    /**
     * toolbarColor is set only by onToolbarSwatchReady; the theme and accent colours keep their
     * fixed starting value until applyToolbarColor resolves them from the theme or from a passed
     * colour.
     */
    private int toolbarColor;
    private int toolbarThemeColor = -536870913;
    private int toolbarAccentColor = -536870913;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private AudioCacheService audioCacheService;
    /**
     * Set when bindService is issued and cleared in onStop, so a second onStart before
     * onServiceConnected arrives does not bind the playback service twice.
     */
    private boolean bindRequested = false;
    private AudioService audioService;
    private boolean cacheBound = false;
    private static boolean enabled = true;

    /**
     * These flags gate both the entries onCreateItemContextMenu adds and the handling in
     * onContextItemSelected; with the values set here only the share entry is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Static, so all instances share one checker; isParentReachable asks it whether the "material"
     * parent can be reached from this activity.
     */
    private static MivorioActivity.ParentChecker materialChecker = new MivorioActivity.ParentChecker();
    /**
     * A new task is created on every cache-service connection and cancelled in onStop, so its
     * background loop ends once the screen is no longer visible.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * With this true, onCreateOptionsMenu forces the share entry into the toolbar as an
     * always-shown action; false would remove the entry from the menu.
     */
    private boolean shareAsAction = true;

    private Playlist playlist;
    private TrackInfoLoader cacheIndicator;
    /**
     * Decides whether onCreate asks the manager to LOAD a saved playlist or builds one from
     * resources, whether onStop saves the playlist file, and whether onRestart refreshes ads; it
     * is kept in the saved state.
     */
    private boolean playlistExpandable;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * The refresh menu item can only be expanded once the options menu exists. showRefreshAction
     * records a request made too early in startProgressPending, and onCreateOptionsMenu replays it
     * when the item becomes available.
     */
    private boolean needRefreshAction;
    private boolean startProgressPending;
    private MenuItem refreshMenuItem;
    /**
     * Cached views found lazily; onStop nulls trackTitleView and seekBar so they are looked up
     * again after a restart, and syncPlaybackUi uses a null trackTitleView as its cue to refresh
     * the title.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    /**
     * Both auto-play requests are consumed once, by whichever of refreshTrackList or
     * onServiceConnected first sees a playlist and a bound service together. shouldAutoPlay is
     * true only on a fresh launch not started from a notification, and autoPlayTrack holds the
     * launch intent's index, or -1.
     */
    private boolean shouldAutoPlay;
    private boolean retainingConfig;

    private int autoPlayTrack = -1;
    private boolean serviceBound = false;
    /**
     * Visibility the next blink tick will apply to the time view; the blink runnable flips it
     * after each tick.
     */
    private boolean timeVisible = false;

    /**
     * Display rotation captured once in onCreate.
     */
    private int rotation = -1;

    /**
     * Built on the thread constructing the activity, so posted runnables run on the UI thread;
     * showTrackInfo and the track-info listeners rely on this to touch views from fetch callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Lower-cases the literal and appends a suffix: "Radio" becomes "radio", giving "radio_event".
     */
    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Expands the refresh item's action view as a busy indicator. When the menu has not been
     * created yet, the request is parked in startProgressPending for onCreateOptionsMenu to
     * replay.
     */
    private void showRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
        }
        else
        {
            startProgressPending = true;
        }
    }

    /**
     * Clears startProgressPending even when no menu item exists, so a menu created later does not
     * show a spinner for work that has already finished.
     */
    private void hideRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Asks the playlist manager service to expand the playlist from the four resource arrays and
     * save the result to the JSON file. An empty shell with this screen's key, current shuffle
     * mode, repeat OFF and owner class is registered as the manager's current playlist before the
     * service starts; the answer arrives as a PLAYLIST_EXPANDED or ERROR broadcast, and the
     * refresh spinner stays up until then.
     */
    private void startPlaylistExpand()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // Same key string as the direct build in onCreate, so both routes tag the playlist
        // identically.
        expander.key = "Shoutcastradio_1578042702_7e0cc2bad8/radio_playlist_42";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = this.getClass().getName();
        Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578042702_7e0cc2bad8_playlist.json");
        // Requests a save after expansion; this is why the EXPANDED branch of the receiver does
        // not call savePlaylistFile itself, unlike the LOADED branch.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Binds the current playlist to the list and then consumes any pending auto-play. Nothing
     * happens until recyclerView exists; the adapter is created once and later only has its
     * playlist swapped. Auto-play fires only when the service is stopped, or paused on a different
     * playlist. For example, launching with AutoPlayTrack 2 while the service is paused on this
     * same playlist plays nothing, but autoPlayTrack still drops to -1, so the request cannot fire
     * later.
     */
    private void refreshTrackList()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1578042702_7e0cc2bad8));
        }
        else
        {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null)
            {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the "listIndex" row that savePlaybackState stored in this activity's
        // preferences, row 0 when none was stored.
        restoreScrollPosition();

        // The same auto-play block appears in onServiceConnected, because the playlist and the
        // service connection can arrive in either order and the request must fire on whichever
        // comes second.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistMatch))
                {
                    playTrack(autoPlayTrack);
                }
                // Clearing both flags makes the request one-shot even when the play condition was
                // false.
                autoPlayTrack = -1;
                shouldAutoPlay = false;
            }
            else if (shouldAutoPlay)
            {
                boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playlistMatch))
                {
                    playTrack(0);
                }
                shouldAutoPlay = false;
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Delegates to the shared static checker with the fixed key "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return materialChecker.isReachable(this, "material");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Receives the playlist manager's result broadcasts. LOADED and EXPANDED install the manager's
     * current playlist and hand it to the playback service, NOT_LOADED falls back to an expand
     * request, and an ERROR carrying ERROR_EXPANDING hides the spinner; SAVED needs no action
     * here.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist field is replaced, so it compares the service with
                // the old playlist: true when the service holds no playlist or is already on this
                // screen's list, and only then is the new object pushed to it.
                boolean updatePlayingPlaylist = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Read before the field is reassigned, so the loaded playlist inherits the old
                // playlist's shuffle mode, or the service's, or SEQUENTIAL when neither exists.
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Lets setPlaylistFromManager carry the service's current track index and
                    // player state onto the new object before the list redraws with it.
                    setPlaylistFromManager(playlist);
                    refreshTrackList();
                    // Writes the loaded playlist back through the manager's SAVE action;
                    // savePlaylistFile also registers it as the manager's current playlist.
                    savePlaylistFile();
                    if (updatePlayingPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    // Resyncs the controls, then restarts the paused-time blink when the service
                    // is paused on this playlist, since a new playlist object arrived.
                    syncPlaybackUi();
                    if ((audioService != null) && isPlayingThisPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused))
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist could be loaded, so an expansion from the resource arrays is
                // started and the spinner is shown.
                startPlaylistExpand();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean updatePlayingPlaylist = (audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromManager(playlist);
                    refreshTrackList();
                    if (updatePlayingPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Runs whether or not the manager produced a playlist, so the spinner never
                // outlives the expansion.
                hideRefreshAction();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    // valueOf expects the STATUS extra to be the exact name of a PlaylistStatus
                    // constant and throws IllegalArgumentException otherwise; only ERROR_EXPANDING
                    // has a visible effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            hideRefreshAction();
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * On connect it takes the service object from the binder's serviceRef, syncs the controls and
     * blinks if paused on this playlist. When the service already holds a non-empty playlist that
     * isSameAs this one, the service's instance is adopted; when the service holds nothing or an
     * empty list, this playlist is handed over; a different non-empty playlist in the service is
     * left playing. Pending auto-play is then consumed.
     */
    private ServiceConnection playServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            syncPlaybackUi();
            if ((audioService != null) && isPlayingThisPlaylist()
                    && (audioService.getState() == AudioService.PlaybackState.Paused))
            {
                startBlinking();
            }
            if ((playlist != null) && (audioService != null))
            {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0)
                {
                    if (playlist.isSameAs(currentPlaylist))
                    {
                        // Adopting the service's instance makes both sides share one object, so
                        // index changes the service makes show up in this list without copying.
                        playlist = currentPlaylist;
                        audioService.playerType = 3;
                        // Auto-play on the service is turned off every time this screen hands over
                        // or adopts a playlist, so binding alone never starts playback; only the
                        // explicit auto-play block below may.
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                if (autoPlayTrack >= 0)
                {
                    boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playlistMatch))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    shouldAutoPlay = false;
                }
                else if (shouldAutoPlay)
                {
                    boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !playlistMatch))
                    {
                        playTrack(0);
                    }
                    shouldAutoPlay = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag changes; audioService keeps its reference until onDestroy, so later
            // calls may still reach the old service object.
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, selectFile and mergeAndDelete run with this screen's cache
     * file name before a CacheSyncTask is started, so the sync works on the file chosen by these
     * two calls.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578042702_7e0cc2bad8_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task is not an inner instance of the activity's state, so its back-reference is
            // set here before execute; doInBackground reads every field through it.
            cacheSyncTask.activity = Shoutcastradio_1578042702_7e0cc2bad8.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // cacheIndicator is dropped together with the cache binding.
            cacheIndicator = null;
        }
    };

    /**
     * Shows exactly one of the play or pause buttons: pause only when the caller says playback is
     * active and the service is on this playlist. For example, with specified true but the service
     * playing another screen's playlist, pause is false and the play button is shown.
     */
    private void updatePlayPauseButtons(boolean specified)
    {
        boolean pause = specified && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (pause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (pause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Toggles the current time view on and off while playback is paused
    private BlinkTimer blinkController = new BlinkTimer(new Runnable()
    {
        // Each tick applies timeVisible and then flips it, so starting from false the first tick
        // hides the time and the next shows it again.
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                if (timeVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Started when playback pauses on this playlist, so the frozen time flashes.
     */
    private void startBlinking()
    {
        if (blinkController != null)
        {
            blinkController.start();
        }
    }

    /**
     * Forces the time view visible after stopping, so a blink phase that ended on INVISIBLE does
     * not leave the time hidden.
     */
    private void stopBlinking()
    {
        if ((blinkController != null) && (currentTimeView != null))
        {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up if onStop cleared it, then resets both the bar and the time text to
     * zero.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Relays playback-service broadcasts into the control bar. Every broadcast is dropped while
     * the bound service is not on this playlist, including when no service is bound yet.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to hold the exact name of a PlaybackState
                // constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Preparing shows the new title and switches to the pause button before audio
                    // actually starts, with position reset to zero.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    // On stop the title is blanked unless it currently reads as the no-track text;
                    // for example, after a track finished its title disappears, while "no track"
                    // stays visible.
                    case Stopped:
                    {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing triggers a full resync, which also restarts the once-a-second
                    // progress ticks.
                    case Playing:
                    {
                        syncPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }

                // Every state change redraws all rows so per-row play indicators follow the
                // service state; recyclerView is assumed to be set, which onCreate does.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    setTimeText(time);
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    String time = TimeFormatter.format(position);
                    setTimeText(time);
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Non-empty text received while
                // the service is stopped is blanked unless the title already shows no-track; for
                // example, a late title arriving after stop with "Song A" displayed yields "".
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped))
                {
                    if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
            {
                // The service's error message replaces the title; a broadcast without a message
                // leaves the title unchanged.
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (text != null)
                {
                    setTrackTitle(text);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Background reconciliation of the cache service's records with the files on disk and with
     * what is playing, one playlist item at a time. doInBackground returns whether any record
     * changed, and onPostExecute then redraws the list. The loop checks isCancelled each
     * iteration, so the cancel in onStop ends it early.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1578042702_7e0cc2bad8 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean changed = false;

            // With no playlist or no cache service there is nothing to reconcile, and false is
            // returned.
            if ((activity.playlist == null) || (activity.audioCacheService == null))
            {
                if (activity.playlist != null)
                {
                    AudioCacheService cacheService = activity.audioCacheService;
                }
                return changed;
            }

            // When caching is off, every fileExists test below is false, so locked records are
            // unlocked and DOWNLOADED records are reset to NONE.
            boolean cachingEnabled = CacheSettings.isCacheEnabled();
            boolean downloadAfterCaching = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null)
            {
                // When the service plays another playlist, nowPlayingItem is the empty item, so no
                // row of this playlist matches it as playing.
                boolean isPlayingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem nowPlayingItem = isPlayingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                int count = activity.playlist.size();
                for (int i = 0; (i < count) && !isCancelled(); ++i)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                    {
                        continue;
                    }

                    String uri = item.uri;
                    boolean isPlaying = item.isSameAs(nowPlayingItem);
                    // Only URIs the cache service reports as downloaded have their locks and file
                    // state checked.
                    if (activity.audioCacheService.isDownloaded(uri))
                    {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                        // A locked record whose file name is empty, whose file is gone, or while
                        // caching is off gets unlocked.
                        if (cacheItem.locked)
                        {
                            boolean fileExists = (cachingEnabled && (activity.audioCacheService != null)
                                    && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)
                                    && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                            if (!fileExists)
                            {
                                activity.audioCacheService.setLocked(uri, false);
                                changed = true;
                            }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                        {
                            boolean fileExists = (cachingEnabled && (activity.audioCacheService != null)
                                    && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)
                                    && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                            if (fileExists)
                            {
                                activity.audioCacheService.setLocked(uri, true);
                            }
                            else
                            {
                                CacheItem.CacheState state = CacheItem.CacheState.NONE;
                                activity.audioCacheService.setStatus(uri, state);
                            }
                            changed = true;
                        }

                        CacheItem.CacheState state = cacheItem.state;
                        // With auto-download on, a QUEUED record starts downloading, but only for
                        // downloadable items that are not live streams.
                        if (downloadAfterCaching && (state == CacheItem.CacheState.QUEUED))
                        {
                            if (item.isDownloadable() && !item.type.isLiveStream())
                                activity.audioCacheService.downloadFile(item.uri);
                        }
                        else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
                        {
                            if (!isPlaying || !isPlayingPlaylist)
                            {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The remaining steps apply only to the item now playing from this playlist,
                    // downloaded or not.
                    if (!isPlaying || !isPlayingPlaylist)
                    {
                        continue;
                    }

                    if (activity.audioService.isPlaying())
                    {
                        // Mirrors the service state onto the playing item's record: STREAMING or
                        // PLAYING while playing, PAUSED while paused; other states leave the
                        // record as it is.
                        activity.audioCacheService.setStatus(uri, activity.audioService.isStreaming()
                                ? CacheItem.CacheState.STREAMING
                                : CacheItem.CacheState.PLAYING);
                        changed = true;
                    }
                    else if (activity.audioService.isPaused())
                    {
                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
            else
            {
                // Without a bound playback service only the lock and file checks run, and playback
                // states are not touched.
                int count = activity.playlist.size();
                for (int i = 0; (i < count) && !isCancelled(); ++i)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                    {
                        continue;
                    }

                    String uri = item.uri;

                    if (!activity.audioCacheService.isDownloaded(uri))
                    {
                        continue;
                    }

                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                    if (cacheItem.locked)
                    {
                        boolean fileExists = (cachingEnabled && (activity.audioCacheService != null)
                                && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)
                                && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                        if (!fileExists)
                        {
                            changed = true;
                            activity.audioCacheService.setLocked(uri, false);
                        }
                    }
                    else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                    {
                        boolean fileExists = (cachingEnabled && (activity.audioCacheService != null)
                                && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0)
                                && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                        if (fileExists)
                        {
                            activity.audioCacheService.setLocked(uri, true);
                        }
                        else
                        {
                            CacheItem.CacheState state = CacheItem.CacheState.NONE;
                            activity.audioCacheService.setStatus(uri, state);
                        }
                        changed = true;
                    }
                }
            }
            return changed;
        }

        /**
         * Runs on the UI thread; the redraw is skipped when the task was cancelled or nothing
         * changed.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && (activity.recyclerView != null))
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }

    /**
     * Handles the control bar and the shuffle and repeat indicators. Play hands this playlist to
     * the service and sends its play action with the current index, or 0 without a playlist, and
     * player type 3. Pause and stop only send actions. Previous and next go to the service when it
     * is on this playlist; otherwise they move the local cursor and redraw, changing the
     * highlighted row without starting playback.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }

        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int playingIndex = (playlist == null ? 0 : playlist.getCurrentIndex());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playingIndex);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev)
        {
            // isPlayingThisPlaylist implies audioService is non-null, so the service calls in this
            // branch cannot dereference null.
            if (isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist == null)
                {
                    Toast.makeText(Shoutcastradio_1578042702_7e0cc2bad8.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                else
                {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist == null)
                {
                    Toast.makeText(Shoutcastradio_1578042702_7e0cc2bad8.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                else
                {
                    playlist.next(Playlist.AdvanceMode.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if (id == R.id.indicator_shuffle)
        {
            // Toggles between the two modes from the effective mode that getPlaylistMode reports,
            // so the first tap with no playlist and no service turns shuffle on.
            Playlist.ShuffleMode newMode = getPlaylistMode();
            if (newMode == Playlist.ShuffleMode.SEQUENTIAL)
            {
                String toastString = getString(R.string.audio_shuffle_is_on);
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, toastString);
            }
            else
            {
                String toastString = getString(R.string.audio_shuffle_is_off);
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, toastString);
            }
        }
        else if (id == R.id.indicator_repeat)
        {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the cycle
            // starts from OFF, so the first tap selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode)
            {
                case OFF:
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ALL_TRACKS:
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
                case ONE_TRACK:
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Negative positions, such as the -1 a RecyclerView reports for a row without a position, are
     * ignored.
     */
    @Override
    public void onItemClick(int position)
    {
        if (position < 0)
        {
            return;
        }

        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Before API 23 there is no runtime check for writing system settings, so true is returned.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; if the system
     * service lookup yields null, the device is treated as having telephony.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) Shoutcastradio_1578042702_7e0cc2bad8.this.getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
        {
            return false;
        }

        return true;
    }

    /**
     * Builds the long-press menu for one row. Each entry's group id encodes the action and its
     * item id carries the row position, which is how onContextItemSelected finds the track again.
     * An invalid position adds nothing; the ringtone entry also requires telephony.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if ((playlist == null) || !playlist.isValidIndex(position))
        {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasTelephony())
        {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled)
        {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled)
        {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled)
        {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches context-menu picks by group id, using the item id as the playlist position. An
     * item id of -1 and unknown groups go to the base class; every listed group returns true even
     * when its flag is off or its preconditions fail.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == -1)
        {
            return super.onContextItemSelected(item);
        }

        // Group 6 is track info, 1-4 set sounds or share, 11-19 are cache and playback actions
        int groupId = item.getGroupId();
        switch (groupId)
        {
            case 6:
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null)
                    {
                        // pendingItem must be set before showDialog(3), because onPrepareDialog
                        // for the progress dialog reads it to start the fetch and dismisses itself
                        // when it is null.
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            }

            case 1:
            {
                if (ringtoneEnabled)
                {
                    // With system-settings access the flow goes straight to the storage-permission
                    // step; otherwise it first asks for write-settings access and resumes from
                    // onActivityResult. The row position travels as the second argument in both
                    // cases.
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(GET_WRITE_PERMISSION, itemId);
                    }
                    else
                    {
                        requestWriteSettings(GET_WRITE_PERMISSION, itemId);
                    }
                }
                break;
            }

            case 2:
            {
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(GET_WRITE_PERMISSION_NOTIF, itemId);
                    }
                    else
                    {
                        requestWriteSettings(GET_WRITE_PERMISSION_NOTIF, itemId);
                    }
                }
                break;
            }

            case 3:
            {
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(GET_WRITE_PERMISSION_ALARM, itemId);
                    }
                    else
                    {
                        requestWriteSettings(GET_WRITE_PERMISSION_ALARM, itemId);
                    }
                }
                break;
            }

            case 4:
            {
                if (shareEnabled)
                {
                    Intent sendIntent = null;
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null)
                        {
                            // Share text comes from describeNowPlaying; if it is empty, the
                            // app-name message is used instead.
                            String desc = describeNowPlaying(selectedItem);
                            if (desc.length() == 0)
                            {
                                desc = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null)
                    {
                        startActivity(sendIntent);
                    }
                }
                break;
            }

            // Download then play: a PLAY intent for the audio service carries the track index,
            // player type 3, playlist id, manager action prefix, optional title, and a nested
            // PendingIntent that reloads the saved playlist JSON through the manager. Both
            // PendingIntents get fresh request codes from IdGenerator, because PendingIntents that
            // differ only in extras are otherwise treated as the same one. The wrapped play intent
            // goes to the cache service's download call, or into a DOWNLOAD intent when the cache
            // service is not bound.
            case 11:
            {
                if (playlist == null)
                {
                    break;
                }
                AudioItem selectedItem = playlist.getItem(itemId);
                // Live streams and non-downloadable items cannot be cached, so the pick is ignored
                // for them.
                if ((selectedItem == null) || !selectedItem.isDownloadable() || selectedItem.type.isLiveStream())
                {
                    break;
                }
                int requestCode = IdGenerator.next();
                Playlist currentPlaylist = playlist;
                String title = selectedItem.title;
                Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
                        null, this, AudioService.class);
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                if (currentPlaylist != null)
                {
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.getActionPrefix());
                if ((title != null) && !title.isEmpty())
                {
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                }
                Intent loadIntent = Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.createLoadIntent(this,
                        "Shoutcastradio_1578042702_7e0cc2bad8_playlist.json");
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (playPendingIntent == null)
                {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }
                if (audioCacheService != null)
                {
                    audioCacheService.download(selectedItem.uri, false, true, playPendingIntent);
                }
                else
                {
                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playPendingIntent);
                    startService(downloadIntent);
                }
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Download only, with no play afterwards; uses the bound cache service or starts it
            // with AUTOPLAY false.
            case 12:
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream())
                    {
                        if (audioCacheService == null)
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                        else
                        {
                            audioCacheService.downloadFile(selectedItem.uri);
                        }
                    }
                }
                break;
            }

            case 13:
            {
                // Cancel needs the bound cache service and has no intent fallback, so it does
                // nothing while the cache service is unbound.
                if ((playlist != null) && (audioCacheService != null))
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null)
                    {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }

            // Both groups lead to the same playTrack call with the row position.
            case 14:
            case 15:
            {
                playTrack(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Pause only applies when the picked row is the current track of this playlist inside
            // the service; picks on any other row do nothing.
            case 16:
            {
                if ((audioService != null) && (playlist != null)
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }

            case 17:
            {
                if ((audioService != null) && (playlist != null)
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }

            // Resets a track's stored progress to zero. When that track is the one playing from
            // this playlist, playback is stopped first; otherwise only the stored progress
            // changes, which needs the cache service. The list is redrawn only when something
            // changed.
            case 18:
            {
                if ((audioService != null) && (playlist != null))
                {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Deletion goes through the bound cache service when available, else through a DELETE
            // intent that starts it.
            case 19:
            {
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null)
                    {
                        if (audioCacheService == null)
                        {
                            Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        }
                        else
                        {
                            audioCacheService.deleteFile(selectedItem.uri);
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, which may be a different
     * object, then stores the mode name under PLAYLIST_MODE. Callers from the options menu pass a
     * null message to skip the toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastString)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist nowPlaying = (audioService == null) ? null : audioService.getPlaylist();
        if (nowPlaying != null)
        {
            nowPlaying.shuffleMode = shuffleMode;
        }
        SharedPreferences pref = getPrefs();
        if (pref != null)
        {
            SharedPreferences.Editor prefsEditor = pref.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously on the calling thread and returns before the toast
                // is shown.
                prefsEditor.commit();
            }
        }

        if ((toastString != null) && (toastString.length() > 0))
        {
            showToast(toastString);
        }
    }

    /**
     * Updates the service first, then this playlist, then stores the name under REPEAT_MODE; the
     * indicator cycle and the options menu both route through here.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastString)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences pref = getPrefs();
        if (pref != null)
        {
            SharedPreferences.Editor prefsEditor = pref.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if ((toastString != null) && (toastString.length() > 0))
        {
            showToast(toastString);
        }
    }

    /**
     * Finishes a stream-stats fetch and may be called from the fetch's callback, so pending state
     * is cleared at once and the UI work is posted to the handler. Null stats or the empty
     * sentinel give only the item title; otherwise the current song title is appended after two
     * line separators, and a multi-line stats block is built. The dialog text is taken from the
     * trackInfo fields by onPrepareDialog when showDialog(2) runs.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
    {
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Drops the progress dialog instance, so the next request builds a fresh one.
                    removeDialog(3);

                    String shoutcastStats = "";
                    if ((stats == null) || (stats == ShoutcastStats.empty()))
                    {
                        trackInfoTitle = item.title;
                    }
                    else
                    {
                        String separator = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0)
                        {
                            // For example, item title "Station" and song title "Tune" give
                            // "Station", two line separators, then "Tune".
                            trackInfoTitle = item.title + separator + separator + stats.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }
                        // A status of 0 is shown as offline, any other value as online.
                        String statusString = getString(stats.status == 0
                                ? R.string.metadata_status_offline : R.string.metadata_status_online);
                        shoutcastStats = statusString + separator +
                                getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + separator +
                                getString(R.string.metadata_peak_listeners, stats.peakListeners) + separator +
                                getString(R.string.metadata_max_listeners, stats.maxListeners) + separator +
                                getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    trackInfoShoutcast = shoutcastStats;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Scroll is reset so new information starts at the top; onPrepareDialog
                    // scrolls to this value.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Wires the controls and list, restores saved state, reads launch extras, then obtains the
     * playlist. If the manager is not already loading, an expandable playlist is requested from it
     * with a LOAD action, and any other playlist is built from the resource arrays at once. If the
     * manager is already loading, no second request is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578042702_7e0cc2bad8_activity_title);

        // Inflates the radio control layout into the stub; with NO_ID the inflated root keeps
        // whatever id its own layout gives it, and the stub is hidden if inflation returns
        // nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // The layout must contain the recycler; later code assumes recyclerView is non-null.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Fills accentColor only while it still holds the WHITE "unset" value.
        if (accentColor == Color.WHITE)
        {
            accentColor = AppInfo.getNameId(this);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A track-info dialog that was showing, or a fetch that was still pending, marks track
            // info as in progress; this changes the max age sent with the LOAD request below.
            gettingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        // Launch extras are read only on a fresh start, so a rotation does not re-trigger
        // auto-play.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play is wanted only on a fresh launch that did not come from a notification.
        shouldAutoPlay = (savedInstanceState == null) && !fromNotification;

        if (!Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_types,
                    R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAgeMilliseconds = 0L;
                // Sends a max age of 0 while track info is in progress, otherwise 86,400,000 ms,
                // which is 24 hours.
                if (!showingTrackInfo && !gettingTrackInfo)
                {
                    maxAgeMilliseconds = 86400000L;
                }
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1578042702_7e0cc2bad8_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMilliseconds);
                startService(loadIntent);
            }
            else
            {
                // A plain playlist is built directly from the four resource arrays with the same
                // key, owner and modes as the expand shell, and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578042702_7e0cc2bad8/radio_playlist_42";
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_files,
                        R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_titles,
                        R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_descriptions,
                        R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = this.getClass().getName();
                playlist = expander.build();
                refreshTrackList();
            }
        }
        else
        {
            // Expandability is recomputed only on a fresh start, since the saved state already
            // restored it; the spinner is shown if the manager is mid-expansion.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_types,
                        R.array.Shoutcastradio_1578042702_7e0cc2bad8_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.isExpanding(this))
            {
                showRefreshAction();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }

        // WHITE tells applyToolbarColor to resolve the colour from the toolbar theme attribute.
        applyToolbarColor(Color.WHITE);
    }

    /**
     * Builds the two custom dialogs. Id 2 is the track-info dialog, whose content view is inflated
     * here and kept in trackInfoView for onPrepareDialog to fill; id 3 is an indeterminate
     * progress dialog shown while details load. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 2:
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        // Both OK and cancel clear the flag, so a later rotation does not restore
                        // a dialog the user already closed.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            }

            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        // Cancelling aborts the running fetch and removes the dialog, so the next
                        // request starts with a new instance; when no task is pending the cancel
                        // only closes the dialog.
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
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

    /**
     * A named preferences file, shared by name between activities, holds the shuffle and repeat
     * choices; the list position uses getPreferences, which is per activity class.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Priority order: this playlist's mode, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private void restoreScrollPosition()
    {
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null)
        {
            int listIndex = pref.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * False when the service is unbound or no playlist exists yet; otherwise the service's
     * playlist is compared with isSameAs.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null) &&
                (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Raised when the framework retains state across a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The base class's delayed ad load also reloads the banner into the content layout.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the keys that onCreate reads back. The track-info scroll offset is taken live from
     * the dialog's scroll view only while the dialog is showing; otherwise no offset is stored and
     * the restore falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
            {
                trackInfoScrollY = scroller.getScrollY();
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
     * Stores the first fully visible row, using 0 when none is fully visible (-1), along with the
     * playlist's player state and current index, in this activity's preferences. Runs in onPause
     * and before a refresh, so restoreScrollPosition can return the list to the same row.
     */
    private void savePlaybackState()
    {
        if (layoutManager != null)
        {
            int firstActive = 0;
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1)
            {
                listIndex = firstActive;
            }
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null)
            {
                SharedPreferences.Editor prefsEditor = pref.edit();
                if (prefsEditor != null)
                {
                    prefsEditor.putInt("listIndex", listIndex);

                    if (playlist != null)
                    {
                        prefsEditor.putString("playerState", playlist.playerState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    prefsEditor.commit();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * True for any non-null URI other than the last one whose stats failed; for example, with
     * lastBadHtml "u1", "u1" gives false and "u2" gives true.
     */
    private boolean isNewHtml(String htmlSource)
    {
        return (htmlSource != null) && !htmlSource.equals(lastBadHtml);
    }

    /**
     * Ringtone setting is refused unless external storage reports MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Hands a freshly loaded playlist to the service and keeps playback continuous. When the
     * service holds a playlist that is a different object, the loaded list must match it by
     * isSameAs or the service is left untouched. The current index is carried over from the
     * service's playlist when that entry matches the service's current item; otherwise the current
     * item is looked up in the loaded list by item, then by URI. The service's playback state is
     * copied onto the loaded list before it is handed over.
     */
    private void setPlaylistFromManager(Playlist loadedPlaylist)
    {
        if ((audioService == null) || (loadedPlaylist == null))
        {
            return;
        }

        Playlist playingPlaylist = audioService.getPlaylist();
        if (playingPlaylist != null)
        {
            Playlist.prepare();
            if (playingPlaylist != playlist)
            {
                if (!playingPlaylist.isSameAs(loadedPlaylist))
                {
                    return;
                }
                int playIndex = playingPlaylist.getCurrentIndex();
                // For example, the old list's index 4 holding the service's current item sets
                // index 4 on the loaded list; if it does not, indexOf is tried, and -1 leaves the
                // loaded list's index unchanged.
                if ((playIndex == -1) || !AudioItem.areSame(playingPlaylist.getItem(playIndex), audioService.getCurrentItem()))
                {
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null)
                    {
                        playIndex = loadedPlaylist.indexOf(serviceItem);
                        if (playIndex == -1)
                        {
                            playIndex = loadedPlaylist.indexOf(serviceItem.uri);
                        }
                    }
                    else
                    {
                        playIndex = -1;
                    }
                }
                if (loadedPlaylist.isValidIndex(playIndex))
                {
                    loadedPlaylist.setCurrentIndex(playIndex);
                }
            }
            loadedPlaylist.playerState = audioService.getState();
        }

        audioService.setPlaylist(loadedPlaylist);
        audioService.playerType = 3;
    }

    /**
     * Binds the playback service with a START action unless it is bound or a bind is pending,
     * binds the cache service unless bound, and registers the three local receivers once each.
     * onStop reverses each step and nulls the receivers, so a restart registers them afresh.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
            // then completes the hand-off of the playlist.
            bindService(intent, playServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                // LocalBroadcastManager only delivers broadcasts sent inside this app's process.
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes the controls right away if a service connection survived from earlier; it
        // returns early otherwise.
        syncPlaybackUi();
    }

    /**
     * Updates the controls only when the service is on this playlist. The title is refetched only
     * when trackTitleView is null, as after onStop or playTrack cleared it. A position of -1 shows
     * "0:00", and while playing a progress tick is scheduled 1000 ms later.
     */
    private void syncPlaybackUi()
    {
        if ((audioService == null) || !isPlayingThisPlaylist())
        {
            return;
        }

        if (audioService.hasTrack())
        {
            if (trackTitleView == null)
            {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int currentPosition = audioService.getPosition();
            String time =
                    (currentPosition != -1 ? TimeFormatter.format(currentPosition) : "0:00");
            setTimeText(time);

            if (audioService.isPlaying())
            {
                if (currentTimeView != null)
                {
                    // setTimeText just looked up currentTimeView, so the tick is scheduled only
                    // when the time view exists.
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
        }
        else
        {
            setTimeText("0:00");
        }

        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Saves an expandable playlist unless the manager is already saving one, stops the cache sync,
     * unbinds both services, unregisters all three receivers, forgets views that are looked up
     * again later, and hides the spinner.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.isSaving(this))
        {
            savePlaylistFile();
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound)
        {
            unbindService(playServiceConnection);
            serviceBound = false;
            // Reset with serviceBound so the next onStart issues a new bind.
            bindRequested = false;
        }
        if (cacheBound)
        {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    /**
     * Registers the current playlist as the manager's current playlist, then asks the manager to
     * SAVE it under this screen's JSON file name; PLAYLIST_SAVED comes back with no further
     * action.
     */
    private void savePlaylistFile()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578042702_7e0cc2bad8_playlist.json");
        Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Cancels a pending detail fetch, whose callbacks would otherwise post UI work for a destroyed
     * activity, and drops the service reference.
     */
    @Override
    public void onDestroy()
    {
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Inflates the options menu, pins the share entry as an always-shown toolbar action with its
     * icon, and keeps the refresh entry only when needRefreshAction is set. Keeping the refresh
     * item lets a spinner request made before the menu existed be shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAsAction)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending)
            {
                showRefreshAction();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores the pending request first, so dialog callbacks and onRequestPermissionsResult can
     * read it. Without storage-write permission it shows a rationale or requests the permission
     * directly under the same code; with permission it maps the code to a RingtoneManager type and
     * sets the sound at once. For example, ringtone on row 5 with permission granted calls
     * setSoundFromItem(5, TYPE_RINGTONE) and then clears both pending fields.
     */
    private void setSoundWithPermission(int requestCode, int soundType)
    {
        pendingRequestCode = requestCode;
        pendingSoundType = soundType;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // Uses the stored pendingRequestCode, so the result arrives in
                                // onRequestPermissionsResult under the same code the sound type
                                // was chosen by.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578042702_7e0cc2bad8.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            }
                            default:
                            {
                                pendingRequestCode = -1;
                                pendingSoundType = -1;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingSoundType = -1;
                    }
                };
                showPermissionRationale(message, callback, onCancelListener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else
        {
            switch (requestCode)
            {
                case GET_WRITE_PERMISSION:
                {
                    setSoundFromItem(soundType, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case GET_WRITE_PERMISSION_NOTIF:
                {
                    setSoundFromItem(soundType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case GET_WRITE_PERMISSION_ALARM:
                {
                    setSoundFromItem(soundType, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingSoundType = -1;
        }
    }

    /**
     * OK and Cancel share one click callback that tells them apart by the button; dismissing by
     * back or outside touch goes to the cancel listener instead.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener callback,
            DialogInterface.OnCancelListener onCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callback)
                .setNegativeButton(android.R.string.cancel, callback)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * Explains and then opens the system screen that grants this package write access to system
     * settings. The answer comes back through onActivityResult with WRITE_SETTINGS_REQUEST, and
     * any refusal in the dialog clears the pending fields.
     */
    private void requestWriteSettings(int requestCode, int soundType)
    {
        pendingRequestCode = requestCode;
        pendingSoundType = soundType;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        break;
                    }
                    default:
                    {
                        pendingRequestCode = -1;
                        pendingSoundType = -1;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingRequestCode = -1;
                pendingSoundType = -1;
            }
        };
        showPermissionRationale(message, callback, onCancelListener);
    }

    /**
     * The result code of the settings screen is not used; canWriteSettings is checked again. If
     * access was granted and a request is pending, the flow continues into the storage-permission
     * step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == WRITE_SETTINGS_REQUEST)
        {
            if (canWriteSettings())
            {
                if ((pendingRequestCode != -1) && (pendingSoundType != -1))
                {
                    setSoundWithPermission(pendingRequestCode, pendingSoundType);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingSoundType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the sound only when the first grant result is PERMISSION_GRANTED; an empty array leaves
     * it unset. The pending fields are cleared for every code, including codes passed on to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case GET_WRITE_PERMISSION:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setSoundFromItem(pendingSoundType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case GET_WRITE_PERMISSION_NOTIF:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setSoundFromItem(pendingSoundType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case GET_WRITE_PERMISSION_ALARM:
            {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setSoundFromItem(pendingSoundType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingSoundType = -1;
    }

    /**
     * Checks in order: mounted external storage, an existing playlist, a valid row with an item,
     * not a live stream, and telephony for ringtones; each failure shows a toast and stops. Only
     * then is SetRingtoneService started with the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setSoundFromItem(int position, int soundType)
    {
        if (isExternalStorageMounted())
        {
            AudioItem item = null;
            if (playlist != null)
            {
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }

                if (item == null)
                {
                    Toast.makeText(Shoutcastradio_1578042702_7e0cc2bad8.this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                if (item.type.isLiveStream())
                {
                    String ringtoneType = getSoundTypeName(soundType);
                    String toastText = getString(R.string.unable_to_set_live_stream, ringtoneType);
                    Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE))
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(intent);
            }
            else
            {
                Toast.makeText(Shoutcastradio_1578042702_7e0cc2bad8.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String ringtoneType = getSoundTypeName(soundType);
            String toastText = getString(R.string.unable_to_set_no_external_storage, ringtoneType);
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other value throws
     * IllegalArgumentException, and the callers here only pass those three.
     */
    private String getSoundTypeName(int soundType)
    {
        int stringId = R.string.ringtone;
        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                stringId = R.string.ringtone;
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                stringId = R.string.notification_sound;
                break;
            }

            case RingtoneManager.TYPE_ALARM:
            {
                stringId = R.string.alarm_sound;
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
        }
        return getString(stringId);
    }

    /**
     * WHITE means "take the theme's text colour": it is read from the toolbar_theme attribute when
     * that resolves, and otherwise the previous value is kept. Any other colour is used as given.
     * The accent colour is derived from the theme with the theme colour as its fallback, and the
     * theme colour then tints the play, pause and stop icons and the title and time text.
     */
    private void applyToolbarColor(int themeColor)
    {
        if (themeColor == Color.WHITE)
        {
            int attrID = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (attrID != 0)
            {
                this.toolbarThemeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attrID));
            }
        }
        else
        {
            this.toolbarThemeColor = themeColor;
        }

        toolbarAccentColor = toolbarThemeColor;

        int attrID = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (attrID != 0)
        {
            toolbarAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attrID), toolbarThemeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
        {
            imageView.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
        {
            imageView.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
        {
            textView.setTextColor(toolbarThemeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(toolbarThemeColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null)
        {
            imageView.setColorFilter(toolbarThemeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A WHITE primary colour is ignored, leaving the controls background unchanged; the text
     * colour is always forwarded, and WHITE text again triggers the theme lookup.
     */
    @Override
    protected void onToolbarSwatchReady(int colorPrimary, int toolbarTextColor)
    {
        if (colorPrimary != Color.WHITE)
        {
            toolbarColor = colorPrimary;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null)
            {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(toolbarTextColor);
    }

    /**
     * Refreshes ads on restart only for expandable playlists.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.refresh();
        }
    }

    /**
     * Fills the dialogs just before they appear. For the track-info dialog each optional section
     * is hidden together with its heading and divider when its text is empty. For the progress
     * dialog the matching detail fetch is started, chosen by item type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case 2:
            {
                // Skips filling when the dialog is not meant to be showing or its view was never
                // created.
                if (!showingTrackInfo || (trackInfoView == null))
                {
                    break;
                }

                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    String title = trackInfoTitle;
                    // An empty or null title is shown as the no-title string.
                    if ((title == null) || (title.length() == 0))
                    {
                        title = getString(R.string.track_has_no_title);
                    }
                    textView.setText(title);
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the new text has been laid out;
                        // only this branch restores the saved offset, so a dialog without a
                        // description opens at the top.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
                break;
            }

            case 3:
            {
                // Reads the item set by the context menu or restored from saved state.
                final AudioItem item = pendingItem;
                if (item == null)
                {
                    // With nothing to fetch the progress dialog removes itself, posted because it
                    // is in the middle of being shown.
                    if (handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Shoutcastradio_1578042702_7e0cc2bad8.this.removeDialog(3);
                            }
                        });
                    }
                    break;
                }

                // Live streams fetch stream stats, unless this URI was the last one to fail, in
                // which case the dialog goes straight to the plain title.
                if (item.type.isLiveStream())
                {
                    if (isNewHtml(item.uri))
                    {
                        pendingItem = item;
                        StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener()
                        {
                            @Override
                            public void onStatsFailed(String url)
                            {
                                // A failure is routed to the same path as null stats, which
                                // records the URI as failed.
                                onStatsLoaded(null);
                            }

                            @Override
                            public void onStatsLoaded(ShoutcastStats stats)
                            {
                                if (stats == null)
                                {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, stats);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);
                        pendingTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    }
                    else
                    {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                    break;
                }

                // Non-stream items share one listener: a success builds a copy of the item
                // carrying the loaded album, artist and year, a failure passes null, and
                // onTrackInfo fills the dialog fields on the UI thread.
                pendingItem = item;
                TrackInfoTask.Listener trackListener = new TrackInfoTask.Listener()
                {
                    @Override
                    public void onTrackInfoLoaded(String title, String album, String artist, String year)
                    {
                        final AudioItem info = new AudioItem(item.uri, title, item.description, item.type);
                        info.album = album;
                        info.artist = artist;
                        info.year = year;
                        onTrackInfo(info);
                    }

                    @Override
                    public void onTrackInfoFailed()
                    {
                        onTrackInfo(null);
                    }

                    private void onTrackInfo(final AudioItem info)
                    {
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(3);
                                    // Falls back to the item's own title when the fetched title is
                                    // absent or empty; artist, album and year become empty when
                                    // nothing was fetched.
                                    boolean haveTitle = (info != null) && (info.title != null) && (info.title.length() > 0);
                                    trackInfoTitle = haveTitle ? info.title : item.title;
                                    trackInfoArtist = (info == null) ? "" : info.artist;
                                    trackInfoAlbum = (info == null) ? "" : info.album;
                                    trackInfoYear = (info == null) ? "" : info.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };

                // Bundled assets are read through a file descriptor from the app's assets;
                // anything else goes through HtmlInfoTask with the item URI.
                if (item.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(trackListener);
                    pendingTask = assetTask;
                    try
                    {
                        String folder = (playlist != null) ? playlist.folder : null;
                        // For example, folder "radio" and URI "a.mp3" give "radio/a.mp3"; a null
                        // or empty folder uses the URI alone.
                        String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + item.uri : item.uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    }
                    catch (IOException e)
                    {
                        // If the asset cannot be opened, the fetch is abandoned and the dialog is
                        // shown with only the item's title, posted to the UI thread.
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                    }
                    break;
                }

                HtmlInfoTask htmlTask = new HtmlInfoTask(trackListener);
                pendingTask = htmlTask;
                htmlTask.execute(new String[]{item.uri});
                break;
            }
            default:
                break;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Handles the options menu. Stop, current track, share, refresh and the repeat entries report
     * themselves as handled, and the repeat entries only when a playlist exists. The two shuffle
     * entries leave processed false, so the base class also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = false;
        switch (item.getItemId())
        {
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;
            }

            // Always answers with the no-current-track toast.
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                processed = true;
                break;
            }

            case R.id.share:
            {
                String desc = "";
                // Share prefers the service's now-playing text and URL whenever the service has a
                // track, even one from another playlist; otherwise it describes this playlist's
                // current item, and the app-name message is the last fallback. For example, a
                // title "Song" and URL "u" give the listening-to text with "Song" followed by "
                // u".
                if ((audioService != null) && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
                    {
                        desc = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.hasUrl())
                    {
                        if (desc.length() > 0)
                        {
                            desc += " ";
                        }
                        desc += currentItem.uri;
                    }
                }
                else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
                {
                    desc = describeNowPlaying(playlist.getCurrentItem());
                }

                if (desc.length() == 0)
                {
                    desc = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, desc); // "text" has to be of type CharSequence
                startActivity(sendIntent);

                processed = true;
                break;
            }

            case R.id.refresh:
            {
                // Saves the scroll row first so the refreshed list can return to it through
                // restoreScrollPosition.
                savePlaybackState();
                startPlaylistExpand();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            }

            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    Playlist.RepeatMode newMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(newMode, null);

                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    Playlist.RepeatMode newMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(newMode, null);

                    processed = true;
                }
                break;
            }

            case R.id.shuffle_mode_off:
            {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(newMode, null);

                processed = false;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                Playlist.ShuffleMode newMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(newMode, null);

                processed = false;
                break;
            }

            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    Playlist.RepeatMode newMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(newMode, null);

                    processed = true;
                }
                break;
            }
            default:
                processed = false;
        }

        return (processed || super.onOptionsItemSelected(item));
    }

    /**
     * Builds share text from an item. Without a title it uses the URI. With a title, any of
     * artist, album and year are added in parentheses, comma-separated, followed by a space and
     * the URI when the item has a URL. For example, title "Song", artist "A", year "1999" and no
     * URL give "Song (A, 1999)". The result always goes through the listening_to format, so a null
     * item yields that format around an empty string.
     */
    private String describeNowPlaying(AudioItem item)
    {
        String nowPlaying = "";
        if (item != null)
        {
            String itemTitle = item.title;
            if ((itemTitle == null) || (itemTitle.length() == 0))
            {
                itemTitle = item.uri;
                if ((itemTitle != null) && (itemTitle.length() > 0))
                {
                    nowPlaying = item.uri;
                }
            }
            else
            {
                String itemArtist = item.artist;
                String itemAlbum = item.album;
                String itemYear = item.year;
                boolean haveArtist = (itemArtist != null) && (itemArtist.length() > 0);
                boolean haveAlbum = (itemAlbum != null) && (itemAlbum.length() > 0);
                boolean haveYear = (itemYear != null) && (itemYear.length() > 0);

                if (haveArtist || haveAlbum || haveYear)
                {
                    itemTitle += " (";
                    if (haveArtist)
                    {
                        itemTitle += itemArtist;
                        if (haveAlbum)
                        {
                            itemTitle += ", " + itemAlbum;
                        }
                        if (haveYear)
                        {
                            itemTitle += ", " + itemYear;
                        }
                    }
                    else if (haveAlbum)
                    {
                        itemTitle += itemAlbum;
                        if (haveYear)
                        {
                            itemTitle += ", " + itemYear;
                        }
                    }
                    else if (haveYear)
                    {
                        itemTitle += itemYear;
                    }

                    itemTitle += ")";
                }

                if (item.hasUrl())
                {
                    if (itemTitle.length() > 0)
                    {
                        itemTitle += " ";
                    }
                    itemTitle += item.uri;
                }

                nowPlaying = itemTitle;
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Ignores empty messages; otherwise the single cached Toast gets the new text and is shown
     * again.
     */
    private void showToast(String toastString)
    {
        if ((toastString != null) && (toastString.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(toastString);
                toast.show();
            }
        }
    }

    /**
     * Looks the time view up on first use, or after a restart; the text is dropped if the layout
     * has no such view.
     */
    private void setTimeText(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Sets the local index first so the list highlights the row, then takes the item from the
     * adapter. Only with an item and a bound service does it hand over this playlist, turn
     * auto-play off and send the play action for that index. trackTitleView is cleared so the next
     * sync refetches the title; if the service is not bound, the same play intent is used to bind
     * it.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(position) : null;
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);

            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, playServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                syncPlaybackUi();
            }
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state still
     * carries the latest text.
     */
    private void setTrackTitle(String newTitle)
    {
        statusText = newTitle;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * Polls the service position once a second while it is playing and reschedules itself on the
     * seek bar when one is cached, else on the time view. It stops rescheduling as soon as the
     * service is not playing, and a position of -1 is shown as "0:00".
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService == null)
            {
                return;
            }

            if (seekBar != null)
            {
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1)
                {
                    seekBar.setProgress(currentPosition);
                    String time = TimeFormatter.format(currentPosition);
                    setTimeText(time);
                }
                else
                {
                    seekBar.setProgress(currentPosition);
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
            else
            {
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1)
                {
                    String time = TimeFormatter.format(currentPosition);
                    setTimeText(time);
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };
}
