/*
 * Shows a radio playlist in a RecyclerView and controls playback through a bound AudioService,
 * keeping the play and pause buttons, seek bar, time and title in step with the service's local
 * broadcasts. onCreate either builds the playlist straight from four resource arrays or asks the
 * PlaylistManager service to load or expand it; PlaylistManagerReceiver then adopts the result and
 * hands it to the audio service. onStart binds AudioService and AudioCacheService and registers
 * three local receivers, and onStop undoes each of these steps, so the receiver and binding fields
 * double as "is registered" markers. A pending autoplay request is used by whichever of updateList
 * and onServiceConnected first sees both a playlist and a bound service. Context and options menu
 * actions drive playback, sharing, track-info dialogs fetched on background tasks, cache
 * downloads, and ringtone setting behind a two-step permission flow.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Shoutcastradio_1578015205_2b1b26ae17
    extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * -1 means "not looked up yet"; onCreate fills it from AppInfo.getNameId, and the share paths
     * later pass it to AppInfo.getAppName to build the fallback "listening to" text.
     */
    int defaultColor = -1;
    /**
     * Ringtone request type (1, 2 or 3) kept while permission dialogs or the system settings
     * screen are open; -1 in this field and in pendingRingtoneIndex together mean nothing is
     * pending, and every outcome of the permission flow resets both.
     */
    private int pendingRequestType = -1;
    /**
     * Playlist row index for the pending ringtone request; read back by onRequestPermissionsResult
     * and onActivityResult after the permission round trip.
     */
    private int pendingRingtoneIndex = -1;
    /**
     * Reloaded from PodcastPreferences on every onStart, so the initial STREAM value only holds
     * until the first start.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    
    /**
     * One Toast reused by showToast, so rapid shuffle or repeat changes replace the visible text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Tint for play, pause and stop and the colour of the title and time texts; applyToolbarColors
     * overwrites it from the theme or from the swatch text colour.
     */
    private int toolbarColor = 0xdfffffff;
    /**
     * Derived from the theme's accent with toolbarColor as fallback each time applyToolbarColors
     * runs.
     */
    private int accentColor = 0xdfffffff;
    /**
     * Last swatch colour other than -1 delivered to onToolbarSwatchReady; it is painted as the
     * background of the music controls layout.
     */
    private int swatchColor;
    
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects; playTrack
     * binds again when it is false.
     */
    private boolean serviceBound = false;
    /**
     * Set as soon as bindService is called so onStart does not bind a second time while the
     * connection is still pending; onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    
    // Context menu options
    private boolean showRingtoneOption = false;
    /**
     * These option flags gate both which entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them, so a group id arriving while its flag is false does
     * nothing.
     */
    private boolean showNotificationOption = false;
    private boolean showAlarmOption = false;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    
    // Blink state of the time display
    private boolean timeVisible = false;
    
    // Service binder
    private AudioService audioService;
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }
    
    /**
     * Receives AudioService's local broadcasts; every one is dropped unless the service is
     * currently playing this activity's playlist, so playback started from another screen never
     * touches this UI.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            
            // isPlayingPlaylist also returns false while the service is not yet bound or the
            // playlist is not built, which silently drops early broadcasts.
            boolean isPlaylist = isPlayingPlaylist();
            if (! isPlaylist) {
                return;
            }
            
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState and NullPointerException when the STATE extra is missing, so the
                // service must always send a valid state name.
                AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(state);
                switch (ps) {
                // Paused shows the play button and stops the blinker, leaving the time text in
                // whichever visibility the last blink left it.
                case Paused:
                    updatePlayPauseButtons(false);
                    if (blinker != null) {
                        blinker.stop();
                    }
                    break;
                
                // Preparing is a new track starting: the title comes from the service, pause is
                // shown, and seek bar and time restart at zero before any position broadcast
                // arrives.
                case Preparing:
                    if (audioService != null) {
                        setTitleText(audioService.getNowPlayingText());
                    }
                    updatePlayPauseButtons(true);
                    if (blinker != null && timeText != null) {
                        blinker.start();
                        timeText.setVisibility(View.VISIBLE);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                    break;
                
                // Playing delegates to syncPlaybackUi, which also starts the once-a-second
                // progressRunnable loop while the service reports it is playing.
                case Playing:
                    syncPlaybackUi();
                    updatePlayPauseButtons(true);
                    if (blinker != null && timeText != null) {
                        blinker.start();
                        timeText.setVisibility(View.VISIBLE);
                    }
                    break;
                
                case Stopped:
                    // onStop nulls seekBar, so it is looked up again here before being reset.
                    if (seekBar == null) {
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    setTimeText("0:00");
                    updatePlayPauseButtons(false);
                    if (blinker != null && timeText != null) {
                        blinker.start();
                        timeText.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked on stop unless it already shows the "no track" string,
                    // so that placeholder survives a stop; the NOW_PLAYING_TEXT branch below
                    // applies the same rule.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTitleText("");
                    }
                    break;
                }
                // Every state change redraws all rows so the adapter can mark the current track's
                // new state; recyclerView is assumed set because onCreate assigns it.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTitleText(text);
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTitleText(message);
                }
            }
        }
    }
    
    /**
     * Inflates the options menu, then either pins Share as an always-visible action with its icon
     * or removes it, and keeps Refresh only when needRefresh is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
				    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        // refreshItem is stored so showRefreshAction can expand it later; a refresh requested
        // before the menu existed (refreshPending) is replayed here now that the item exists.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshAction();
            }
        } else {
            // Clearing refreshItem makes later showRefreshAction calls only set refreshPending
            // instead of touching a removed item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(inflater, menu, false);
    }
    
    /**
     * Shows the refresh progress by expanding the Refresh item's action view; called from onCreate
     * while the manager is already expanding and from launchPlaylistManager, possibly before
     * onCreateOptionsMenu has run.
     */
    private void showRefreshAction()
    {
        // Without the menu item yet, remember to show the progress once it exists.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }
    
    /**
     * Collapses the progress view when the item exists and always clears refreshPending, so an
     * expansion that ends before the menu is created does not show progress afterwards; called on
     * PLAYLIST_EXPANDED, ERROR_EXPANDING and onStop.
     */
    private void hideRefreshAction()
    {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshPending = false;
    }
    
    // Shows either the play or the pause button.
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // The pause button appears only when playing and the service holds this playlist; for
        // example, isPlaying true while the service plays another screen's playlist still shows
        // the play button.
        boolean isActualTrack = isPlaying && isPlayingPlaylist();
        
        // Show play button
        if (playButton == null) {
            // Buttons are looked up lazily and cached because this can run from broadcasts or the
            // service connection before onCreate has wired them.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isActualTrack) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        // Show pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isActualTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Polls the service position once a second while it plays and reposts itself through whichever
     * view is available; once the service stops playing the chain ends and the next syncPlaybackUi
     * restarts it.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    // A position of -1 means the service has no position yet; the time then shows
                    // 0:00 while -1 is still handed to the seek bar.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    // Without a seek bar only the time text is updated and the next tick is posted
                    // through timeText.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeText.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    
    /**
     * Links this activity to AudioService: takes the service from the binder's serviceRef,
     * refreshes the UI, reconciles the service's playlist with this one, then consumes any
     * autoplay request.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // serviceRef.get() can yield null, which is why every later step guards audioService.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            
            syncPlaybackUi();
            
            // When the service is paused on this playlist the blinker is stopped so the time text
            // does not flash.
            if (audioService != null && isPlayingPlaylist()) {
                boolean isPaused = (audioService.getState() == AudioService.PlaybackState.Paused);
                if (isPaused) {
                    if (blinker != null) {
                        blinker.stop();
                    }
                }
            }
            
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                // A service with no or an empty playlist receives this one with autoplay off;
                // playerType 3 matches the PLAYER_TYPE extra sent when binding in onStart.
                if (p == null || p.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    // When the service already holds an equivalent playlist, the activity and
                    // adapter adopt the service's own instance so index and state changes made by
                    // the service show in the list.
                    if (playlist.isSameAs(p)) {
                        playlist = p;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }

                // AutoPlayTrack from the launch intent plays only when the service is stopped, or
                // paused on a different playlist; for example, paused on this same playlist keeps
                // the user's pause. The request is used up either way.
                if (autoPlayTrack >= 0) {
                    // isSame is computed after the possible setPlaylist above, so for a service
                    // that had no playlist it is true and only the stopped case plays.
                    boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && ! isSame)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && ! isSame)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };

    private AudioCacheService cacheService;
    private boolean cacheBound = false;
    
    /**
     * Links to AudioCacheService: selects the shared cache file, hands the activity's own cache
     * file to mergeAndDelete, then starts CacheSyncTask to reconcile cache entries with the
     * playlist.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578015205_2b1b26ae17_cache.dat");
            cacheTask = new CacheSyncTask();
            // The task reads playlist and service fields through this reference, so it must be set
            // before execute.
            cacheTask.activity = Shoutcastradio_1578015205_2b1b26ae17.this;
            cacheTask.execute();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // Disconnect also drops pendingCacheItem so no stale cache lookup survives the lost
            // binding.
            pendingCacheItem = null;
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Obtained in onCreate; all three receivers register and unregister through it, so they only
     * see broadcasts sent through LocalBroadcastManager.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null exactly while the receiver is registered; onStart registers only when null and
     * onStop unregisters and nulls it.
     */
    private AudioServiceReceiver audiof;
    private Shoutcastradio_1578015205_2b1b26ae17.SetRingtoneReceiver setReceiver;
    /**
     * Running cache reconciliation task; onStop cancels it so it stops between playlist items.
     */
    private Shoutcastradio_1578015205_2b1b26ae17.CacheSyncTask cacheTask;
    /**
     * Builds the UI, restores track-info and refresh state from the saved bundle, decides how the
     * playlist is obtained, and records autoplay requests for later consumption.
     */
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        setToolbarTitle(R.string.Shoutcastradio_1578015205_2b1b26ae17_activity_title);
        
        // Inflates the radio controls into the music_controls stub; NO_ID lets the inflated view
        // keep the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
        }
        
        // Only play, pause and stop are given this activity as click listener here; onClick
        // dispatches on the view id.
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

        // Later code such as playTrack and the receivers dereference recyclerView without checks,
        // so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameId(this);
        }
        
        // Becomes true when the saved state had the track-info dialog open or a track-info fetch
        // in progress; it forces a zero max age for the playlist load below.
        boolean restoring = false;
        
        // Restores what onSaveInstanceState wrote; the keys must match that method exactly,
        // including "LastBad7Html".
        if (savedInstance != null) {
            restoring = savedInstance.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoring;
            lastBadHtml = savedInstance.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstance.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoring = true;
            }
            trackInfoTitle = savedInstance.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstance.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstance.getString("TrackInfoArtist");
            trackInfoYear = savedInstance.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstance.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstance.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstance.getInt("TrackInfoScrollY", 0);
            statusText = savedInstance.getString("StatusText");
            if (statusText != null) {
                setTitleText(statusText);
            }
            refreshPending = savedInstance.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstance.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstance.getBoolean("PlaylistIsExpandable");
        }
        
        Intent intent = getIntent();
        boolean autoPlay = false;
        if (intent != null) {
            // The requested track is honoured only on a fresh start; on recreation it is -1 so a
            // rotation does not restart playback.
            autoPlayTrack = (savedInstance == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            autoPlay = intent.getBooleanExtra("fromNotification", false);
        }
        // A fresh start asks for autoplay unless launched from the notification, which reopens the
        // screen without restarting playback.
        autoPlayPending = (savedInstance == null && ! autoPlay);
        
        // When the playlist manager is not already loading: expandable playlists are loaded by the
        // manager and arrive through PlaylistManagerReceiver, others are built here synchronously
        // and shown at once.
        if (! Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1578015205_2b1b26ae17_track_types,
                R.array.Shoutcastradio_1578015205_2b1b26ae17_track_files
            );
            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms is 24 hours, passed as the manager's maximum age; while restoring
                // dialog state the value 0 is sent instead.
                long maxAge = 86400000L;
                if (showingTrackInfo || restoring) {
                    maxAge = 0;
                }
                intent = new Intent(
                	"com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.action.LOAD",
                	null,
                	this,
                	Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.class
                );
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578015205_2b1b26ae17_playlist.json");
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // The non-expandable playlist uses the same key, source, modes and id as
                // launchPlaylistManager builds for the manager.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.key = "Shoutcastradio_1578015205_2b1b26ae17/radio_playlist_1";
                pe = pe.fromResources(
                    this,
                    R.array.Shoutcastradio_1578015205_2b1b26ae17_track_files,
                    R.array.Shoutcastradio_1578015205_2b1b26ae17_track_titles,
                    R.array.Shoutcastradio_1578015205_2b1b26ae17_track_descriptions,
                    R.array.Shoutcastradio_1578015205_2b1b26ae17_track_types
                );
                pe.source = Playlist.PlaylistSource.AUTOMATIC;
                // In a new instance playlist and audioService are both still null at this point,
                // so this yields SEQUENTIAL.
                pe.shuffleMode = getDefaultPlaylistMode();
                pe.repeatMode = Playlist.RepeatMode.OFF;
                pe.id = getClass().getName();
                playlist = pe.build();
                updateList();
            }
        } else {
            // While the manager is busy, needRefresh is computed only on a fresh start because a
            // recreated activity already restored it.
            if (savedInstance == null) {
                needRefresh = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1578015205_2b1b26ae17_track_types,
                    R.array.Shoutcastradio_1578015205_2b1b26ae17_track_files
                );
                playlistExpandable = needRefresh;
            }
            // An expansion already running shows progress; if the menu does not exist yet,
            // showRefreshAction only marks it pending.
            if (Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyToolbarColors to take the colour from the toolbar theme.
        applyToolbarColors(-1);
    }
    
    /**
     * True for a non-null uri that differs from the last one whose info fetch failed; for example,
     * with lastBadHtml "u" the uri "u" gives false, so onPrepareDialog skips a fresh stats request
     * for it.
     */
    private boolean isNewHtml(String html)
    {
        return (html != null && ! html.equals(lastBadHtml));
    }
    
    /**
     * Finishes a track-info request: clears the running task and pending item at once, then on the
     * main-thread handler closes the progress dialog, fills the track-info fields and opens the
     * info dialog.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
    {
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(3);
                    
                    String title = "";
                    String cast  = "";
                    // Stats that are the very ShoutcastStats.empty() instance are treated like
                    // null, leaving only the item title.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String newline = System.getProperty("line.separator");
                        String statsName = stats.getSongTitle();
                        // A non-empty stream song title goes under the item title after a blank
                        // line, for example "Station", two line separators, then "Song".
                        if (statsName.length() > 0) {
                            title = item.title + newline + newline + statsName;
                        } else {
                            title = item.title;
                        }
                        String statsStatus;
                        // Any non-zero status counts as online.
                        if (stats.status != 0) {
                            statsStatus = getString(R.string.metadata_status_online);
                        } else {
                            statsStatus = getString(R.string.metadata_status_offline);
                        }
                        // Builds the stream section one line each for status, current and unique
                        // listeners, peak, maximum and bitrate; the bitrate line has no trailing
                        // separator.
                        cast = statsStatus                                                                     + newline;
                        cast = cast + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newline;
                        cast = cast + getString(R.string.metadata_peak_listeners, stats.peakListeners)     + newline;
                        cast = cast + getString(R.string.metadata_max_listeners, stats.maxListeners)       + newline;
                        cast = cast + getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        title = item.title;
                    }
                    // Artist, album and year are blanked so onPrepareDialog hides those sections
                    // for this view of the item.
                    trackInfoTitle       = title;
                    trackInfoArtist      = "";
                    trackInfoAlbum       = "";
                    trackInfoYear        = "";
                    trackInfoDescription = item.description;
                    trackInfoShoutcast   = cast;
                    trackInfoScrollY     = 0;
                    showingTrackInfo     = true;
                    // showDialog(2) triggers onPrepareDialog, which copies these fields into the
                    // dialog's views.
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }
    
    /**
     * Picks the toolbar colour (from the theme when passed -1, else the given value), derives the
     * accent colour, and applies the toolbar colour to play, pause, stop and the title and time
     * texts.
     */
    private void applyToolbarColors(int newToolbarColor)
    {
        if (newToolbarColor == -1) {
            int attrResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            // When the theme attribute does not resolve, toolbarColor keeps its previous value and
            // that is what gets applied.
            if (attrResId != 0) {
                int attrResColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attrResId));
                newToolbarColor = attrResColor;
                toolbarColor = newToolbarColor;
            }
        } else {
            toolbarColor = newToolbarColor;
        }
        
        // Accent color
        accentColor = toolbarColor;
        int attrResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (attrResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attrResId), toolbarColor);
        }
        
        // Set button tints.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(toolbarColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(toolbarColor);
        }
        
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * A swatch colour of -1 leaves the controls background alone; the text colour is applied
     * either way, and -1 there means the theme colour is used.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor)
    {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.swatchColor);
            }
        }
        applyToolbarColors(swatchTextColor);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1578015205_2b1b26ae17_activity_title);
    }
    
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    
    // Initialize the view used for track information and dialog.
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog;
        if (dialogId == 2) {
            // The inflated view is kept in trackInfoView because onPrepareDialog and
            // onSaveInstanceState read its children.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both OK and cancel clear showingTrackInfo so a dismissed dialog is not
                        // saved and reopened after recreation.
                        showingTrackInfo = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                }).create();
        } else if (dialogId == 3) {
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling only stops and removes things while a task is running; otherwise
                    // the progress dialog just closes.
                    if (currentTask != null) {
                        currentTask.cancel(true);
                        currentTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
        } else {
            dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }
    
    // Dynamic dialog content such as showing the track title and description or track information.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // For the info dialog each optional section (artist, album, year, stream stats,
        // description) hides its heading, divider and text when its field is null or empty and
        // shows them otherwise; nothing is updated unless showingTrackInfo is set.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView == null) {
                    return;
                }
                
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    String title = trackInfoTitle;
                    // A missing title shows the track_has_no_title string instead of an empty
                    // heading.
                    if (title == null || title.length() <= 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    tv.setText(title);
                }

                // Artist
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView   = trackInfoView.findViewById(R.id.artist_line);
                tv              = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                // Album
                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView   = trackInfoView.findViewById(R.id.album_line);
                tv         = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                // Year
                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView   = trackInfoView.findViewById(R.id.year_line);
                tv         = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                // Shoutcast
                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView   = trackInfoView.findViewById(R.id.shoutcast_line);
                tv         = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                
                // Description
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView   = trackInfoView.findViewById(R.id.description_line);
                tv         = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog has been laid out;
                        // trackInfoScrollY is the restored value after recreation and 0 for
                        // freshly loaded info. It is only restored when a description is present.
                        final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            scrollview.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch stream statistics, except for a uri that failed before, which
                // gets an immediate dialog with empty stats.
                if (item.type.isLiveStream()) {
                    String url = item.uri;
                    if (! isNewHtml(url)) {
                        showTrackInfo(item, ShoutcastStats.empty());
                        return;
                    }
                    
                    // pendingItem stays set while the task runs so onSaveInstanceState can store
                    // it and a recreated activity knows a fetch was in progress.
                    pendingItem = item;
                    
                    StreamInfoTask.Listener shoutcastCallback = new StreamInfoTask.Listener()
                    {
                        @Override
                        public void onStatsLoaded(final ShoutcastStats stats)
                        {
                            showTrackInfo(item, stats);
                        }
                    };
                    StreamInfoTask streamInfoTask = new StreamInfoTask(shoutcastCallback);
                    currentTask = streamInfoTask;
                    streamInfoTask.execute(new String[] { url });
                    
                    return;
                }
                
                pendingItem = item;
                // Success and failure both reach onCompleted, success as an array ordered artist,
                // album, year; the dialog title always comes from item.title rather than the
                // loaded title.
                TrackInfoTask.Listener htmlCallback = new TrackInfoTask.Listener()
                {
                    @Override
                    public void onTrackInfoFailed()
                    {
                        onCompleted(null);
                    }
                    
                    @Override
                    public void onTrackInfoLoaded(String title, String album, String artist, String year)
                    {
                        onCompleted(new String[] { artist, album, year });
                    }
                    
                    private void onCompleted(final String[] body)
                    {
                        // Task and item are cleared right away on the calling thread; the dialog
                        // work is posted to the handler.
                        currentTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(3);
                                    if (body != null) {
                                        trackInfoTitle       = item.title;
                                        trackInfoArtist      = body[0];
                                        trackInfoAlbum       = body[1];
                                        trackInfoYear        = body[2];
                                        trackInfoDescription = item.description;
                                        trackInfoShoutcast   = "";
                                        trackInfoScrollY     = 0;
                                        showingTrackInfo     = true;
                                        showDialog(2);
                                    } else {
                                        // A failed lookup records the uri in lastBadHtml and falls
                                        // back to the basic info dialog.
                                        lastBadHtml = item.uri;
                                        showTrackInfo(item, null);
                                    }
                                }
                            });
                        }
                    }
                };
                // Assets are opened relative to the playlist folder when one is set; for example,
                // folder "audio" and uri "a.mp3" open "audio/a.mp3".
                if (item.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(htmlCallback);
                    currentTask = assetInfoTask;
                    try {
                        String fileName = item.uri;
                        String folder   = (playlist != null) ? playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            fileName = folder + "/" + fileName;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[] {getAssets().openFd(fileName)});
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        currentTask = null;
                        pendingItem = null;

                        // Couldn't get item so close the dialog.
                        if (handler != null) {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    removeDialog(3);
                                    lastBadHtml = item.uri;
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                    }
                } else {
                    // Non-asset items pass their uri to HtmlInfoTask, which reports through the
                    // same callback.
                    HtmlInfoTask htmlInfoTask = new HtmlInfoTask(htmlCallback);
                    currentTask = htmlInfoTask;
                    htmlInfoTask.execute(new String[] { item.uri });
                }
                return;
                
            }
            
            // Couldn't get item so close the dialog.
            if (handler != null) {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeDialog(3);
                    }
                });
            }
        }
    }
    
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from task
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation     = -1;
    /**
     * The running info task; cancelled by the progress dialog's cancel and by onDestroy, null when
     * idle.
     */
    TrackInfoTask currentTask;
    /**
     * True on a fresh launch not from the notification; cleared once a service and playlist have
     * both been checked.
     */
    private boolean autoPlayPending;
    /**
     * Track index from the launch intent, -1 when none or already handled.
     */
    private int autoPlayTrack    = -1;
    /**
     * Whether the playlist comes from the manager; it decides whether onStop saves the playlist
     * and onRestart refreshes ads, and it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Item whose info is being fetched; set by the context menu before showDialog(3) and saved as
     * "GettingTrackInfo".
     */
    AudioItem pendingItem;
    
    /**
     * Uri of the last failed info lookup, saved as "LastBad7Html"; isNewHtml compares against it.
     */
    volatile String lastBadHtml;
    /**
     * Content of the info dialog, written by showTrackInfo or the tag callback and read by
     * onPrepareDialog; all are saved so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    boolean showingTrackInfo;
    
    /**
     * Last text passed to setTitleText, kept even when the title view is missing so it can be
     * saved and compared with the "no track" string.
     */
    private String statusText;
    
    /**
     * Reconnects everything onStop released: binds the audio service (unless bound or binding) and
     * the cache service, registers each receiver that is not yet registered, and refreshes the
     * playback UI.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        
        playerMode = PodcastPreferences.getPlayerType(this);
        if (!(serviceBound || serviceBinding)) {
            serviceBinding = true;
            // The bind intent carries the START action and player type 3; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent localIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(localIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audiof == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audiof = new AudioServiceReceiver();
            if (audiof != null) {
                broadcastManager.registerReceiver(audiof, filter);
            }
        }
        
        if (setReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setReceiver = new Shoutcastradio_1578015205_2b1b26ae17.SetRingtoneReceiver();
            if (setReceiver != null) {
                broadcastManager.registerReceiver(setReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Shoutcastradio_1578015205_2b1b26ae17.PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        
        // After a stop and restart audioService still holds the earlier reference, so the UI can
        // refresh from it before the new connection arrives.
        syncPlaybackUi();
    }
    
    /**
     * Publishes the playlist through the manager's static setCurrentPlaylist before starting SAVE,
     * so the service finds it when the intent arrives.
     */
    private void savePlaylist()
    {
        Intent playIntent = new Intent(
        	"com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.action.SAVE",
        	null,
            this,
            Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.class
        );
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578015205_2b1b26ae17_playlist.json");
        
        Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playIntent);
    }
    
    /**
     * Releases what onStart acquired, in the same groups: saves an expandable playlist unless a
     * save is already running, cancels cache sync, unbinds both services, unregisters all three
     * receivers and hides refresh progress.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        
        if (playlistExpandable && ! Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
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
        
        if (audiof != null) {
            broadcastManager.unregisterReceiver(audiof);
            audiof = null;
        }
        
        if (setReceiver != null) {
            broadcastManager.unregisterReceiver(setReceiver);
            setReceiver = null;
        }
        
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Title and seek bar views are dropped so they are looked up again after a restart; a null
        // titleText also makes syncPlaybackUi rewrite the title.
        titleText = null;
        seekBar   = null;
        
        hideRefreshAction();
    }

    @Override
    protected void onRestart()
    {
        // Ads are refreshed on return only for manager-backed playlists.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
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
    
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Reloads the banner into the same container onCreate used.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    // Save ourselves if there's a activity restart.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
    }
    
    private boolean retainingInstance;
    
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * Each pause stores the list position and playback state through saveListState.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        
        retainingInstance = false;
    }
    
    /**
     * Cancels any info fetch and drops the item and service reference before the base class tears
     * down.
     */
    @Override
    public void onDestroy()
    {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }
    
    /**
     * Handles the playlist manager's results: a loaded or expanded playlist replaces this one and
     * goes to the service, a playlist that could not be loaded triggers an expansion, and
     * expansion errors hide the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds one equivalent to the old one, so the new list is handed over only in
                // those cases.
                boolean isPlaylist     = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode    repeat  = Playlist.RepeatMode.OFF;
                // Evaluated while playlist still refers to the old list, so the shuffle mode
                // carries over; repeat is always reset to OFF.
                Playlist.ShuffleMode   shuffle = getDefaultPlaylistMode();
                Playlist p = Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist              = p;
                    playlist.repeatMode   = repeat;
                    playlist.shuffleMode  = shuffle;
                    
                    syncPlaylistToService(playlist);
                    updateList();
                    
                    // Ask the playlist manager to save the playlist.
                    savePlaylist();
                    if (isPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    syncPlaybackUi();
                    boolean isPaused = audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused;
                    if (isPaused) {
                        if (blinker != null) {
                            blinker.stop();
                        }
                    }
                }
                
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Need to expand playlist.
                launchPlaylistManager();
                
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as PLAYLIST_LOADED but without saving or UI sync, and the refresh
                // progress is hidden whether or not a playlist arrived.
                boolean isPlaylist     = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode  repeat  = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getDefaultPlaylistMode();
                Playlist p = Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist              = p;
                    playlist.repeatMode   = repeat;
                    playlist.shuffleMode  = shuffle;
                    
                    syncPlaylistToService(playlist);
                    updateList();
                    if (isPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshAction();
                
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Saved: nothing to update.
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING hides the progress; other statuses are ignored, and a
                // status string that is not a PlaylistStatus name makes valueOf throw.
                String st = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (st != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(st);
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
    
    // Hands the new playlist to the audio service, keeping its current track where possible.
    private void syncPlaylistToService(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service holds a different object, a non-equivalent playlist is left
                // alone; otherwise the current index is carried over: the service's own index if
                // it still points at its current item, else that item is found in the new list by
                // item, then by uri.
                if (current != playlist) {
                    if (! current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int i = current.getCurrentIndex();
                    if (i == -1 || ! AudioItem.areSame(current.getItem(i), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // For example, if the service is playing uri "u" which sits at index 2
                            // of the new list, index 2 becomes current there.
                            i = newPlaylist.indexOf(item);
                            if (i == -1) {
                                i = newPlaylist.indexOf(item.uri);
                            }
                        } else {
                            i = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(i)) {
                        newPlaylist.setCurrentIndex(i);
                    }
                }
                // The new list also takes over the service's playback state, which saveListState
                // later stores.
                newPlaylist.playerState = audioService.getState();
            }
            // Reached also when the service had no playlist, which then simply receives the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }
    
    private Shoutcastradio_1578015205_2b1b26ae17.PlaylistManagerReceiver playlistReceiver;
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
    
    /**
     * Background reconciliation of cache entries with playlist items: it unlocks locked entries
     * whose file is gone, locks DOWNLOADED entries whose file exists and resets the rest to NONE,
     * starts queued downloads, and marks the current track's play state. It returns whether any
     * row needs redrawing.
     */
    final class CacheSyncTask
        extends AsyncTask<Void, Boolean, Boolean>
    {
        Shoutcastradio_1578015205_2b1b26ae17 activity;
        
        @Override
        protected Boolean doInBackground(Void... param)
        {
            boolean rebuild = false;
            
            // With no playlist or cache service there is nothing to reconcile and no redraw.
            if (activity.playlist == null || activity.cacheService == null) {
                return rebuild;
            }
            
            boolean keepFiles = CacheSettings.isCacheEnabled();
            boolean autoQueue = CacheSettings.isAutoDownloadEnabled();
            
            if (activity.audioService != null) {
                // The current track counts only when the service plays this playlist; otherwise
                // AudioItem.empty() stands in for it.
                boolean currentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentTrack;
                if (currentPlaylist) {
                    currentTrack = activity.audioService.getCurrentItem();
                } else {
                    currentTrack = AudioItem.empty();
                }
                int n = activity.playlist.size();
                // isCancelled is checked per item, so onStop's cancel(true) ends the loop early.
                for (int i = 0; i < n && ! isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String from  = item.uri;
                    boolean same = item.isSameAs(currentTrack);
                    if (activity.cacheService.isDownloaded(from)) {
                        CacheItem ci = activity.cacheService.getCacheItem(from);
                        if (ci.locked) {
                            boolean fileExists = false;
                            // A file counts as present only when caching is enabled, the entry has
                            // a file name, and that file exists at cacheService.getFilePath; any
                            // other case unlocks the entry.
                            if (!keepFiles || activity.cacheService == null || ci.fileName == null || ci.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(ci.fileName)).exists()) {
                                fileExists = false;
                            } else {
                                fileExists = true;
                            }
                            
                            if (! fileExists) {
                                activity.cacheService.setLocked(from, false);
                                rebuild = true;
                            }
                        } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean fileExists = false;
                            if (!keepFiles || activity.cacheService == null || ci.fileName == null || ci.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(ci.fileName)).exists()) {
                                fileExists = false;
                            } else {
                                fileExists = true;
                            }

                            if (fileExists) {
                                activity.cacheService.setLocked(from, true);
                            } else {
                                activity.cacheService.setStatus(from, CacheItem.CacheState.NONE);
                            }
                            // Every DOWNLOADED entry asks for a redraw, whether it was locked or
                            // reset to NONE.
                            rebuild = true;
                        }
                        CacheItem.CacheState state = ci.state;
                        // With auto download on, queued entries start downloading, but only for
                        // downloadable items that are not live streams.
                        if (autoQueue && state == CacheItem.CacheState.QUEUED) {
                            if (item.isDownloadable() && ! item.type.isLiveStream()) {
                                activity.cacheService.downloadFile(item.uri);
                            }
                        } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                            if (! currentPlaylist || ! same) {
                                activity.cacheService.setStatus(from, CacheItem.CacheState.STOPPED);
                                rebuild = true;
                            }
                        }
                    }
                    // The current track gets STREAMING or PLAYING while the service plays, PAUSED
                    // while paused, and is left unchanged otherwise.
                    if (currentPlaylist && same) {
                        CacheItem.CacheState state;
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                state = CacheItem.CacheState.STREAMING;
                            } else {
                                state = CacheItem.CacheState.PLAYING;
                            }
                        } else if (activity.audioService.isPaused()) {
                            state = CacheItem.CacheState.PAUSED;
                        } else {
                            continue;
                        }
                        activity.cacheService.setStatus(from, state);
                        rebuild = true;
                    }
                }
            } else {
                int n = activity.playlist.size();
                for (int i = 0; i < n && ! isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String from = item.uri;
                    if (activity.cacheService.isDownloaded(from)) {
                        CacheItem ci = activity.cacheService.getCacheItem(from);
                        if (ci.locked) {
                            boolean fileExists = false;
                            if (!keepFiles || activity.cacheService == null || ci.fileName == null || ci.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(ci.fileName)).exists()) {
                                fileExists = false;
                            } else {
                                fileExists = true;
                            }
                            if (! fileExists) {
                                activity.cacheService.setLocked(from, false);
                                rebuild = true;
                            }
                        } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean fileExists = false;
                            if (!keepFiles || activity.cacheService == null || ci.fileName == null || ci.fileName.length() <= 0 || !new File(activity.cacheService.getFilePath(ci.fileName)).exists()) {
                                fileExists = false;
                            } else {
                                fileExists = true;
                            }
                            if (fileExists) {
                                activity.cacheService.setLocked(from, true);
                            } else {
                                activity.cacheService.setStatus(from, CacheItem.CacheState.NONE);
                            }
                            rebuild = true;
                        }
                    }
                }
            }
            return rebuild;
        }

        @Override
        protected void onCancelled()
        {
        }

        /**
         * Runs on the main thread and redraws all rows only if the task was not cancelled and
         * something changed.
         */
        @Override
        protected void onPostExecute(Boolean rebuild)
        {
            if (! isCancelled() && rebuild && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Stores the first fully visible row (0 when none is fully visible), plus the playlist's state
     * name and current index; commit writes synchronously before onPause returns.
     */
    private void saveListState()
    {
        LinearLayoutManager llm = layoutManager;
        if (llm != null) {
            int current = llm.findFirstCompletelyVisibleItemPosition();
            if (current == RecyclerView.NO_POSITION) {
                current = 0;
            }
            // getPreferences(0) is private to this activity class, unlike getAudioPreferences.
            SharedPreferences shared = getPreferences(Context.MODE_PRIVATE);
            if (shared != null) {
                SharedPreferences.Editor editor = shared.edit();
                if (editor != null) {
                    editor.putInt("listIndex", current);
                    // Save our active track number and playback state.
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
     * Scrolls to the row saved by saveListState, or the top when none was saved; updateList calls
     * it after setting the adapter.
     */
    private void restoreListPosition()
    {
        SharedPreferences shared = getPreferences(Context.MODE_PRIVATE);
        if (shared != null) {
            int index = shared.getInt("listIndex", 0);
            LinearLayoutManager llm = layoutManager;
            if (llm != null) {
                llm.scrollToPosition(index);
            }
        }
    }
    
    private static String getEventName()
    {
        // Always returns "radio_event".
        return "Radio".toLowerCase() + "_event";
    }
    
    /**
     * Each run applies timeVisible and then flips it; for example, false hides the time and the
     * next run shows it, so repeated runs make the time text blink.
     */
    private Runnable blinkRunnable = new Runnable()
    {
        public void run()
        {
            if (timeText != null) {
                timeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = ! timeVisible;
            }
        }
    };
    
    /**
     * Drives blinkRunnable; the receivers start it on Preparing, Playing and Stopped and stop it
     * on Paused.
     */
    private BlinkTimer blinker = new BlinkTimer(blinkRunnable);
    /**
     * Whether the options menu keeps its Refresh item; true for manager-backed playlists and saved
     * across recreation.
     */
    private boolean needRefresh;
    /**
     * Same id as dialog 3 in onCreateDialog and onPrepareDialog; showing it starts the info fetch.
     */
    private static final int STATE_GETTING_TRACK_INFO   = 3;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult; distinct
     * from the permission request codes 1 to 3.
     */
    private static final int REQUEST_WRITE_SETTINGS     = 50;
    /**
     * Refresh menu item, null until the menu is created or when refresh is not offered.
     */
    private MenuItem refreshItem;
    /**
     * Set when progress was requested before refreshItem existed; saved as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshPending;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    
    private Playlist playlist;
    private TrackInfoLoader pendingCacheItem;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView titleText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * False while the service is unbound or the playlist is missing; otherwise depends on
     * Playlist.isSameAs against the service's list.
     */
    private boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }
    
    /**
     * Refreshes the UI from the service only when it plays this playlist: title (only when
     * titleText is null), time from the position, the progress loop while playing, and the play
     * and pause buttons.
     */
    private void syncPlaybackUi()
    {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // A null titleText marks the title as stale: onStop and playTrack clear it, so the
                // now-playing text is rewritten only after those.
                if (titleText == null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeText != null) {
                    timeText.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Records the text first so it is saved even when the title view cannot be found.
     */
    private void setTitleText(String text)
    {
        this.statusText = text;
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(text);
        }
    }
    
    private void setTimeText(String text)
    {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(text);
        }
    }
    
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }
    
    /**
     * Creates the adapter on first use with this activity as context and as both listeners, later
     * just swaps in the current playlist, restores the scroll position, then handles autoplay.
     */
    private void updateList()
    {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1578015205_2b1b26ae17
                )
            );
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        
        // Autoplay fires only when the service is stopped, or paused on a different playlist. Both
        // requests are consumed once checked, whether or not a track was played. Without a
        // playlist or service they wait for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! isSame)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                final boolean isSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! isSame)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }
    
    /**
     * Shared preferences file by fixed name, holding PLAYLIST_MODE and REPEAT_MODE; unlike
     * getPreferences it is not tied to this activity class.
     */
    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Prefers the current playlist's shuffle mode, then the bound service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getDefaultPlaylistMode()
    {
        Playlist.ShuffleMode defaultMode = null;
        if (defaultMode == null) {
            if (playlist != null) {
                defaultMode = playlist.shuffleMode;
            } else if (audioService != null) {
                defaultMode = audioService.getShuffleMode();
            } else {
                defaultMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return defaultMode;
    }
    
    private static boolean isExternalStorageMounted()
    {
        String storageState = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }
    
    private boolean isNotGsmPhone()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True when no TelephonyManager is available or the phone type is anything but
        // PHONE_TYPE_NONE; false only for devices reporting PHONE_TYPE_NONE, which lose the
        // ringtone option.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private boolean canWriteSettings()
    {
        boolean ok = true;
        // Before Android 6.0 writing system settings needs no runtime grant, so this returns true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ok = Settings.System.canWrite(this);
        }
        return ok;
    }
    
    /**
     * Takes RingtoneManager types TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4) and
     * returns the matching display name; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int typeResId = 0;
        switch (ringtoneType) {
        case 1:
            typeResId = R.string.ringtone;
            break;
        case 2:
            typeResId = R.string.notification_sound;
            break;
        case 4:
            typeResId = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(typeResId);
    }
    
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
    /**
     * After the write-settings screen closes, a granted permission continues the pending ringtone
     * request into the storage-permission step; otherwise the request is dropped. The result code
     * is ignored and canWrite is checked directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingRingtoneIndex != -1) {
                    setRingtoneIfPermitted(pendingRequestType, pendingRingtoneIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingRingtoneIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Dispatches the control buttons by view id: play, pause and stop go to the service, previous
     * and next go through the service or move the local index, and shuffle and repeat cycle modes.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service first so the play action targets it,
                    // starting at the current index or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    // The intent uses the service's own action string and class, so startService
                    // delivers it to the running service.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
                
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            

            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

            } else if (viewId == R.id.prev) {
                // When the service is not playing this list, previous and next only move the
                // playlist's current index and redraw the rows.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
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
                
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles on the current default mode: SEQUENTIAL becomes SHUFFLE,
                // anything else becomes SEQUENTIAL.
                if (getDefaultPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
                // no playlist or mode is set.
                Playlist.RepeatMode repeat = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeat) {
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
    }
    
    /**
     * Applies the mode to this playlist and the service's (possibly the same object), persists its
     * name under PLAYLIST_MODE, and shows the message unless it is null or empty, which the
     * options menu passes to stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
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
     * Creates the shared toast on first use and replaces its text on later calls.
     */
    private void showToast(String message)
    {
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
     * Sends the mode to the service, sets it on this playlist and persists it under REPEAT_MODE; a
     * null message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.repeatMode = mode;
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
     * Request codes 1 to 3 double as ringtone request types; they travel through
     * requestPermissions and are mapped to RingtoneManager types in setRingtoneIfPermitted and
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_RINGTONE     = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_NOTIFICATION = 2;
    private static final int PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_ALARM        = 3;
    
    // Sets the ringtone once storage may be written, asking for the permission first if needed.
    private void setRingtoneIfPermitted(int requestType, int position)
    {
        pendingRequestType = requestType;
        pendingRingtoneIndex = position;
        
        // Without storage permission the request stays pending: a rationale dialog comes first
        // when the system asks for one, then the permission request whose result reaches
        // onRequestPermissionsResult; with the permission held the ringtone is set now.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestType is the request code, so
                                // onRequestPermissionsResult can map it back to a ringtone type.
                                ActivityCompat.requestPermissions(
                                    Shoutcastradio_1578015205_2b1b26ae17.this,
                                    new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                    pendingRequestType
                                );
                                break;
                            
                            default:
                                pendingRequestType = -1;
                                pendingRingtoneIndex = -1;
                                break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingRequestType = -1;
                            pendingRingtoneIndex = -1;
                        }
                    }
                );
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestType);
            return;
        }
        
        switch (requestType) {
        case PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_RINGTONE:
            setRingtoneForPosition(position, RingtoneManager.TYPE_RINGTONE);
            break;
        case PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_NOTIFICATION:
            setRingtoneForPosition(position, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_ALARM:
            setRingtoneForPosition(position, RingtoneManager.TYPE_ALARM);
            break;
        default:
            break;
        }
        // Both pending fields are cleared once the request has been acted on.
        pendingRequestType = -1;
        pendingRingtoneIndex = -1;
    }
    
    /**
     * Used on Android 6.0 and later when system settings cannot be written: after confirmation it
     * opens the system write-settings screen for this package and resumes in onActivityResult.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int position)
    {
        pendingRequestType = ringtoneType;
        pendingRingtoneIndex = position;
        
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(
            message,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    
                    default:
                        pendingRequestType = -1;
                        pendingRingtoneIndex = -1;
                        break;
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingRequestType = -1;
                    pendingRingtoneIndex = -1;
                }
            }
        );
    }
    
    /**
     * Both buttons share one listener that tells them apart by the which argument; back or outside
     * touch goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
    }

    /**
     * A granted result sets the ringtone for the saved index; a denial or an empty grant array
     * does nothing. The pending fields are cleared for every request code, including ones passed
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
        case PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_RINGTONE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtoneForPosition(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtoneForPosition(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtoneForPosition(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        pendingRequestType = -1;
        pendingRingtoneIndex = -1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean ret = super.onPrepareOptionsMenu(menu);
        return ret;
    }

    /**
     * Handles options menu items and falls back to super for anything not handled; the shuffle
     * items apply their mode but still report unhandled, so super also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        
        switch (item.getItemId()) {
        case R.id.goto_current_track:
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.refresh:
            // Refresh saves the list position before starting a new expansion, so the rebuilt list
            // can scroll back to it.
            saveListState();
            launchPlaylistManager();
            
            getEventName();
            getActivityTitleForAnalytics();
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.share: {
            String message = "";
            // Share text prefers the service's now-playing title (unless empty or the "no track"
            // string) followed by the current item's uri; for example, title "Song" and uri "u"
            // give the listening_to text for "Song", then a space and "u".
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track))) {
                    message = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.hasUrl()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                message = buildNowPlayingText(playlist.getCurrentItem());
            }
            // An empty message falls back to "listening to" with the app name.
            if (message.length() == 0) {
                message = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
            }
            
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(sendIntent);
            break;
        }

        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;

        default:
            handled = false;
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onItemClick(int position)
    {
        // Negative positions, such as a click that resolves to no row, are ignored.
        if (position < 0) {
            return;
        }
        
        playTrack(position);
        
        getEventName();
        getActivityTitleForAnalytics();
    }
    
    /**
     * Adds the context entries for one row, using the row index as item id and the group id as the
     * action: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share; onContextItemSelected
     * reads both back.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index)
    {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires isNotGsmPhone to be true.
            if (showRingtoneOption && isNotGsmPhone()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationOption) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmOption) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareOption) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Reads the row index from the item id and the action from the group id; -1 and unknown groups
     * go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;
        switch (item.getGroupId()) {
        case 6:
            if (playlist != null) {
                AudioItem ai = playlist.getItem(index);
                if (ai != null) {
                    // Setting pendingItem before showDialog(3) matters because onPrepareDialog for
                    // that dialog reads it to start the fetch.
                    pendingItem = ai;
                    showDialog(STATE_GETTING_TRACK_INFO);
                }
            }
            break;

        case 1:
            // On Android 6.0 and later the write-settings permission is requested first when
            // missing; otherwise the flow goes straight to the storage-permission check.
            if (showRingtoneOption) {
                if (canWriteSettings()) {
                    setRingtoneIfPermitted(PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_RINGTONE, index);
                } else {
                    requestWriteSettingsPermission(PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_RINGTONE, index);
                }
            }
            break;
        case 2:
            if (showNotificationOption) {
                if (canWriteSettings()) {
                    setRingtoneIfPermitted(PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_NOTIFICATION, index);
                } else {
                    requestWriteSettingsPermission(PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_NOTIFICATION, index);
                }
            }
            break;
        case 3:
            if (showAlarmOption) {
                if (canWriteSettings()) {
                    setRingtoneIfPermitted(PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_ALARM, index);
                } else {
                    requestWriteSettingsPermission(PERMISSIONS_REQUEST_WRITE_SECURE_SETTINGS_ALARM, index);
                }
            }
            break;
        
        case 4:
            if (showShareOption) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        String message = buildNowPlayingText(audioItem);
                        if (message.length() == 0) {
                            message = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                        }
                        
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        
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

        // Download then play: builds a PLAY intent for this row with playlist id, manager prefix
        // and title, plus a pending intent that loads the playlist file, and passes the wrapped
        // play intent to the cache download with autoplay.
        case 11:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null && audioItem.isDownloadable() && ! audioItem.type.isLiveStream()) {
                    // IdGenerator supplies a fresh request code per PendingIntent, since
                    // PendingIntents with equal intents and request codes are otherwise shared.
                    final int singlePlay = IdGenerator.next();
                    Playlist p = playlist;
                    
                    // Get the pending intent to play the audio.
                    String title = audioItem.title;
                    Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    if (p != null) {
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", p.id);
                    }
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.getActionPrefix());
                    if (title != null && ! title.isEmpty()) {
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                    }
                    
                    // Pending intent that loads the playlist.
                    Intent loaderIntent = Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.newLoadIntent(this, "Shoutcastradio_1578015205_2b1b26ae17_playlist.json");
                    
                    playIntent.putExtra(
                    	"com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                    	PendingIntent.getService(this, IdGenerator.next(), loaderIntent, 0)
                    );
                    
                    // Pending intent that plays the track once it is downloaded.
                    final PendingIntent pendingIntent = PendingIntent.getService(this, singlePlay, playIntent, 0);
                    
                    if (pendingIntent != null) {
                        // A bound cache service is called directly; otherwise the same request is
                        // sent as a DOWNLOAD intent with AUTOPLAY set.
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri, false, true, pendingIntent);
                        } else {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(cacheIntent);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                    } else {
                    	Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        // Download only, for downloadable non-stream items, either through the bound service or a
        // DOWNLOAD intent with AUTOPLAY false.
        case 12:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null && audioItem.isDownloadable() && ! audioItem.type.isLiveStream()) {
                    if (cacheService != null) {
                        cacheService.downloadFile(audioItem.uri);
                    } else {
                        intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 13:
            // Cancelling a download requires the bound cache service; without it nothing happens.
            if (playlist != null && cacheService != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    String url = audioItem.uri;
                    cacheService.cancelDownload(url);
                }
            }
            break;
        case 14:
        case 15:
            playTrack(index);
            
            getEventName();
            getActivityTitleForAnalytics();
            break;

        // Pause acts only on the service's current track of this playlist; other rows are ignored.
        case 16:
            if (audioService != null && playlist != null) {
                boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (isCurrentTrack) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
        
        case 17:
            if (audioService != null && playlist != null) {
                boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (isCurrentTrack) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
        
        // Resets the stored playback progress of the row to 0, stopping playback first if it is
        // the current track, then redraws the rows.
        case 18:
            if (audioService != null && playlist != null) {
                boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                boolean changed = false;
                if (isCurrentTrack) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    
                    audioService.stopPlayback();
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                    }
                    changed = true;
                } else if (cacheService != null) {
                    cacheService.setProgress(playlist.getUri(index), 0);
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

        // Deletes the cached file, through the bound cache service or a DELETE intent.
        case 19:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    String url = audioItem.uri;
                    if (cacheService != null) {
                        cacheService.deleteFile(url);
                    } else {
                        intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", url);
                        startService(intent);
                    }
                }
            }
            break;
        
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }
    
    // Builds "listening to" text from the title, its details in parentheses and the url.
    private String buildNowPlayingText(AudioItem audioItem)
    {
        String message = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album  = audioItem.album;
                String year   = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum  = album != null && album.length() > 0;
                boolean hasYear   = year != null && year.length() > 0;
                // Details are joined with ", " in the order artist, album, year; for example,
                // title "T", artist "A", year "Y" and no album give "T (A, Y)", followed by a
                // space and the uri when the item has one.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = "";
                    if (hasArtist) {
                        details = artist;
                    }
                    if (hasAlbum) {
                        details = details.length() > 0 ? details + ", " + album : album;
                    }
                    if (hasYear) {
                        details = details.length() > 0 ? details + ", " + year : year;
                    }
                    title = title + " (" + details + ")";
                }
                if (audioItem.hasUrl()) {
                    message = title + " " + audioItem.uri;
                } else {
                    message = title;
                }
            } else {
                // Without a title only the uri is used, and with neither the message stays empty
                // before being formatted.
                String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    message = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, message);
    }
    
    /**
     * Sets the playlist's current index, looks up the row through the adapter, hands this playlist
     * to the service with autoplay off and starts the play action for that index. If not yet bound
     * it binds and leaves the UI sync to onServiceConnected.
     */
    private void playTrack(final int index)
    {
        // Load the track into the player.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The lookup goes through the adapter, so a missing adapter or item, or a missing service,
        // ends the call after only the index has changed.
        final AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item == null || audioService == null) {
            return;
        }
        
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
        startService(playIntent);
        // Clearing titleText makes syncPlaybackUi write the new track's now-playing text.
        titleText = null;
        if (! serviceBound) {
            serviceBinding = true;
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        syncPlaybackUi();
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for TYPE_RINGTONE (1), that telephony is available; each
     * failure shows a toast, and success passes item, folder and type to SetRingtoneService.
     */
    private void setRingtoneForPosition(final int index, int ringtoneType)
    {
        if (! isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        
        if (playlist != null) {
            AudioItem selected = null;
            if (playlist.isValidIndex(index)) {
                selected = playlist.getItem(index);
            }
            if (selected != null) {
                AudioItem item = selected;
                if (item.type.isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                
                // Devices without telephony can't take a ringtone.
                if (!isNotGsmPhone() && ringtoneType == 1) {
                    String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
                return;
            }
            
            String message = getString(R.string.error_could_not_get_selected_item);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        String message = getString(R.string.error_no_playlist);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Starts a playlist expansion: publishes a seed playlist with the same key, modes and id
     * through the manager's static setter, sends the four resource array ids with the file name
     * and save-after-expanding flag, and shows refresh progress until PLAYLIST_EXPANDED or
     * ERROR_EXPANDING hides it.
     */
    private void launchPlaylistManager()
    {
        Intent playIntent = new Intent(
        	"com.mivorio.dev516441.app513259.Shoutcastradio_1578015205_2b1b26ae17.PlaylistManager.action.EXPAND",
        	null,
            getApplicationContext(),
            Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.class
        );
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.key = "Shoutcastradio_1578015205_2b1b26ae17/radio_playlist_1";
        pe.source = Playlist.PlaylistSource.AUTOMATIC;
        pe.shuffleMode = getDefaultPlaylistMode();
        pe.repeatMode = Playlist.RepeatMode.OFF;
        pe.id = getClass().getName();
        Shoutcastradio_1578015205_2b1b26ae17_PlaylistManager.setCurrentPlaylist(pe.build());
        
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578015205_2b1b26ae17_track_files);
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578015205_2b1b26ae17_track_titles);
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578015205_2b1b26ae17_track_descriptions);
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578015205_2b1b26ae17_track_types);
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578015205_2b1b26ae17_playlist.json");
        playIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
        startService(playIntent);
        showRefreshAction();
    }
}
