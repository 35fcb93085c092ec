/*
 * Shows a radio playlist in a RecyclerView and drives a bound AudioService by sending it play,
 * pause, stop, previous and next intents through startService. The playlist is either built at
 * once from resource arrays or, when those arrays call for expansion, loaded or expanded by the
 * playlist manager service, which reports back through local broadcasts that
 * PlaylistManagerReceiver handles. AudioServiceReceiver turns the player's broadcasts into title,
 * time, seek bar and play/pause button updates, but only while the service holds a list matching
 * this activity's playlist. onStart binds the audio and cache services and registers all three
 * receivers, and onStop undoes each of those steps, so audioService, audioCacheService and the
 * receivers may be null outside that span. A per-track context menu adds track info dialogs, cache
 * downloads, sharing and setting system sounds behind permission prompts.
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

public class Shoutcastradio_1578020683_904674e4ee extends MivorioActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    /**
     * Vertical scroll offset of the track info dialog's ScrollView. onSaveInstanceState reads it
     * from the live view, and onPrepareDialog scrolls back to it once the description is laid out.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings hold the fields shown by dialog 2. They are filled by showTrackInfo
     * or by the track info callback, saved in the instance state, and an empty or null value hides
     * that field's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched for the progress dialog (id 3). onPrepareDialog reads
     * it to start the fetch, and the callbacks and the cancel listener reset it to null. It is
     * saved under "GettingTrackInfo", and onCreate sets the playlist load age to 0 when it comes
     * back.
     */
    AudioItem pendingItem;
    /**
     * Task that is fetching track info right now, so that cancelling the progress dialog or
     * destroying the activity can stop it. It is null when no fetch is running.
     */
    TrackInfoTask currentTask;
    /**
     * Stream URL compared by isNewHtml. Stream stats are fetched only for a URL that differs from
     * this value, and it is kept across recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable says the resource arrays need the playlist manager. In that
     * case the list is loaded from or saved to a JSON file, the refresh action is offered, and
     * onStop saves the list.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to play once both the service and the list are ready. onCreate clears it,
     * and onServiceConnected and refreshList clear it again after they check it.
     */
    private boolean pendingAutoPlay;
    /**
     * True while the track info dialog is showing. Its OK and cancel handlers reset it, and
     * onCreate uses it to force the saved playlist's max age to 0.
     */
    boolean showingTrackInfo;
    /**
     * String resource used for the app name in the fallback share text. It is resolved once
     * through AppInfo.getNameId while it still holds the -1 sentinel.
     */
    int defaultTitleSource = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private Playlist playlist;

    /**
     * Last text given to setTrackTitle. It is stored even when the title view is missing, so the
     * instance state can restore it, and other code compares it with the no_track string.
     */
    private String statusText;
    private int toolbarColor;

    private TrackInfoLoader cacheCallback;

    private AudioService audioService;
    /**
     * serviceBound is set by onServiceConnected and reset in onStop or on disconnect.
     * serviceStartRequested stops onStart and playTrack from binding a second time before the
     * first connection arrives.
     */
    private boolean serviceBound;
    private boolean serviceStartRequested = false;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Background pass that reconciles cache entries with the playlist after the cache service
     * connects. onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * One checker shared by every instance of this activity, used to decide whether the parent
     * activity can be reached.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * Set when the refresh progress has to show before the options menu item exists.
     * onCreateOptionsMenu then expands the item, and hideRefreshAction clears the flag.
     */
    private boolean progressWhenReady;
    private MenuItem refreshItem;
    /**
     * Decides whether the refresh menu item is kept. It is true for expandable playlists and
     * survives recreation through the instance state.
     */
    private boolean needRefreshAction;

    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and playlist index waiting on a permission
     * grant or on the write-settings screen. -1 in either field means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;

    private PlayerType playerMode = PlayerType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView currentTimeView;
    private TextView trackTitleView;

    private Toast toast = null;

    /**
     * ARGB colour that applyThemeColor tints the controls with. It is replaced by the toolbar
     * theme's text colour or by the swatch title colour.
     */
    private int currentColor = 0xDFFFFFFF;
    private int themedColor = 0xDFFFFFFF;

    /**
     * Switch which context menu entries onCreateItemContextMenu adds and which groups
     * onContextItemSelected acts on. As initialised, only sharing is enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    private boolean showShareAction = true;

    private SeekBar seekBar;

    private View trackInfoView;

    /**
     * Each timer tick flips currentTimeView between visible and invisible, which makes the time
     * blink while playback is paused. blinkVisible holds the state for the next tick.
     */
    private boolean blinkVisible = false;
    private BlinkTimer blinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Created when the activity is constructed on the main thread, so Runnables posted from task
     * callbacks run their dialog and field changes on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Copies the service's position into the seek bar and time label, then schedules itself again
     * 1000 ms later while the service reports playing. Once playback stops, the chain ends by
     * itself.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getPosition();
                    // -1 means the service has no position yet, so the label shows "0:00".
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra. It is read only on a fresh
     * launch and reset to -1 once it has been used.
     */
    int autoPlayTrackIndex = -1;

    /**
     * Display rotation recorded at creation.
     */
    private int lastRotation = -1;

    /**
     * Receives the local broadcasts of the audio service registered in onStart: state, position,
     * now-playing text, track change and error. Each one updates the playback controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            // Broadcasts for a list other than this activity's playlist are dropped, so the
            // controls never show another screen's playback.
            if (!isCurrentPlaylistPlaying())
            {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
            {
                final String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
                // constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // A new track is loading: show its text, switch to the pause button, stop any
                    // blinking and start the time at zero.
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
                        setCurrentTimeText("0:00");
                    }
                    break;
                    case Playing:
                    {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                    }
                    break;
                    // Paused keeps the play button visible and makes the elapsed time blink until
                    // playing, stopping or preparing calls stopBlinking.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startBlinking();
                    }
                    break;
                    // onStop clears seekBar, so it is looked up again here before it is reset to
                    // zero.
                    case Stopped:
                    {
                        if (seekBar == null)
                        {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is blanked after a stop unless it already shows the no_track
                        // message.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Every state change redraws all rows, so the list reflects the new player state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }

            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position extra defaults to 0 when it is absent. The time label is updated
                // whether or not a seek bar exists in this layout.
                if (seekBar != null)
                {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                final String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A stopped player blanks the title instead of
                // showing stale text, unless the title already reads no_track.
                if (text == null || text.length() == 0)
                {
                    setTrackTitle(getString(R.string.no_track));
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track)))
                {
                    setTrackTitle("");
                }
                else
                {
                    setTrackTitle(text);
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
            {
                // An error message takes the title's place, and a null message leaves the title as
                // it is.
                final String error = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    setTrackTitle(error);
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
     * Connection to AudioService. On connect it takes the service reference from the binder,
     * settles which playlist object both sides share, and may start playback that was asked for
     * before binding finished.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // serviceRef is a reference whose get() may return null, which is why the code below
            // checks audioService before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null)
            {
                if (isCurrentPlaylistPlaying())
                {
                    if (audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            // If the service already holds a non-empty list matching this one, the activity adopts
            // the service's object, so both sides share one index and state. An empty service gets
            // this activity's list instead. A non-empty list that does not match stays with the
            // service.
            if (playlist != null)
            {
                if (audioService != null)
                {
                    Playlist playerList = audioService.getPlaylist();
                    if (playerList != null && playerList.size() != 0)
                    {
                        if (playlist.matches(playerList))
                        {
                            playlist = playerList;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null)
                            {
                                // The adapter is pointed at the adopted object so the rows show
                                // the service's current index.
                                adapter.setPlaylist(playerList);
                            }
                        }
                    }
                    else
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    // A track index from the launching intent is used once and then reset to -1. A
                    // later reconnect, for example after onStop and onStart, therefore does not
                    // restart playback. pendingAutoPlay is cleared on both paths for the same
                    // reason.
                    // Either plays only while the service is stopped, or paused on another list.
                    final boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    if (autoPlayTrackIndex >= 0)
                    {
                        if (canAutoPlay)
                        {
                            playTrack(autoPlayTrackIndex);
                        }
                        autoPlayTrackIndex = -1;
                        pendingAutoPlay = false;
                    }
                    else if (pendingAutoPlay)
                    {
                        if (canAutoPlay)
                        {
                            playTrack(0);
                        }
                        pendingAutoPlay = false;
                    }
                }
            }
        }

        // Only the bound flag is reset. audioService keeps its last reference until onDestroy
        // clears it.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. Once connected, it points the service at the shared cache
     * file, folds in this activity's own cache file and starts CacheSyncTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared "audio_cache.dat" is selected first, so the activity-specific file is
            // merged into it, and the sync task then reads the combined entries.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578020683_904674e4ee_cache.dat");
            // The task reads the activity's fields through this reference and runs on a background
            // thread. onStop cancels it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578020683_904674e4ee.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            cacheCallback = null;
        }
    };

    private static boolean defaultEnabled = true;

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names of possible parent activities, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1578020683_904674e4ee_activity_title);
    }

    /**
     * Builds the controls and the list, restores the saved UI state, then either builds the
     * playlist from resources or asks the playlist manager to load it. Service binding waits until
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578020683_904674e4ee_activity_title);

        //Inflate the audio controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The control row is inflated from a ViewStub. If inflation yields nothing, the stub is
        // hidden so it takes up no space.
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated root keeps the id it declares.
            // onToolbarSwatchReady later looks up R.id.music_controls and casts it to
            // LinearLayout.
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }
        // Each button is looked up only if not yet cached, and clicks go to onClick. A button
        // missing from the layout is skipped.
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
        // Fixed size lets the RecyclerView skip relayout when the adapter's data changes.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (defaultTitleSource == -1)
        {
            defaultTitleSource = AppInfo.getNameId(this);
        }
        boolean getTrackInfo = false;

        //Restore ui state
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one onSaveInstanceState writes, or lastBadHtml is lost on
            // rotation.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                getTrackInfo = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null)
        {
            // The auto-play index is taken only when there is no saved state, so a rotation does
            // not start the same track again.
            autoPlayTrackIndex = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // If the manager is already loading this activity's list, no new request is sent. Its
        // later broadcast delivers the list to PlaylistManagerReceiver.
        if (!Shoutcastradio_1578020683_904674e4ee_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578020683_904674e4ee_track_types, R.array.Shoutcastradio_1578020683_904674e4ee_track_files);
            if (playlistExpandable)
            {
                //Use a static playlist service to load a saved playlist if it exists, expand otherwise
                needRefreshAction = true;
                // The max age goes to the manager with the LOAD intent. 86400000 ms is 24 hours,
                // and it drops to 0 when a track info dialog is showing or being fetched.
                long maxAge = ((showingTrackInfo || getTrackInfo) ? 0 : 86400000L);  //24 hours
                // The LOAD action names this activity's JSON file. The answer comes back as
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                final Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578020683_904674e4ee_PlaylistManager.class);
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020683_904674e4ee_playlist.json");
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(serviceIntent);
            }
            else
            {
                // A list that needs no expansion is built at once from the four parallel resource
                // arrays (files, titles, descriptions, types) under a fixed key.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578020683_904674e4ee/radio_playlist_13";
                Playlist.PlaylistExpander tracks = builder.fromResources(this, R.array.Shoutcastradio_1578020683_904674e4ee_track_files, R.array.Shoutcastradio_1578020683_904674e4ee_track_titles, R.array.Shoutcastradio_1578020683_904674e4ee_track_descriptions, R.array.Shoutcastradio_1578020683_904674e4ee_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                // Shuffle comes from the saved preference and repeat starts OFF. refreshList then
                // installs the adapter and handles any auto-play request.
                tracks.shuffleMode = getPlaylistMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.ownerClassName = getClass().getName();
                playlist = tracks.build();
                refreshList();
            }
        }
        else
        {
            // A load is still running from an earlier instance. A fresh launch recomputes
            // expandability, and the refresh progress shows again if the manager is expanding.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578020683_904674e4ee_track_types, R.array.Shoutcastradio_1578020683_904674e4ee_track_files);
            }
            if (Shoutcastradio_1578020683_904674e4ee_PlaylistManager.isExpanding(this))
            {
                showRefreshAction();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the current rotation of the default display.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
        // -1 tells applyThemeColor to take the control colour from the toolbar theme.
        // onToolbarSwatchReady can change it later.
        applyThemeColor(-1);
    }

    /**
     * Creates the two managed dialogs: 2 shows track info, and 3 is an indeterminate progress
     * dialog while the info loads. onPrepareDialog fills dialog 2 and starts the load for dialog
     * 3.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 2:
            {
                //Track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface d)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case 3:
            {
                //Progress while getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the running task and clears pendingItem, so
                // no late callback opens the info dialog. removeDialog makes the next
                // showDialog(3) build a fresh dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface d)
                    {
                        if (currentTask != null)
                        {
                            currentTask.cancel(true);
                            currentTask = null;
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
     * Called before each managed dialog is shown. For 2 it copies the trackInfo* fields into the
     * view; for 3 it starts the fetch chosen by the item's type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // Runs only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                //Populate the view
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    // A missing or empty title shows the track_has_no_title text rather than a
                    // blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream stats and description all follow one pattern: their
                // heading, divider and text are shown together when the value is non-empty, and
                // all set to GONE otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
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
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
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
                heading = trackInfoView.findViewById(R.id.year_heading);
                line =  trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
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
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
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
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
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
                        // The restore scroll is posted so it runs after the newly set text is laid
                        // out. Scrolling before layout would be clamped against the old content
                        // height.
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
            }
        }
        else if (id == 3)
        {
            //Start getting metadata
            final AudioItem item = pendingItem;
            // No pending item, for example after a cancel, makes the else branch below close the
            // dialog.
            if (item != null)
            {
                // Live streams get listener stats from the stream URL. Other items get title,
                // artist, album and year read from the file or its URI.
                if (item.type.isLiveStream())
                {
                    //It's a Shoutcast Stream
                    final String url = item.uri;
                    // Stats are fetched only when the URL differs from lastBadHtml. Otherwise the
                    // dialog opens at once with ShoutcastStats.empty(), which showTrackInfo treats
                    // as no stats.
                    if (isNewHtml(url))
                    {
                        pendingItem = item;
                        // The stats callback goes through showTrackInfo, which posts its UI work
                        // to the handler.
                        final StreamInfoTask.Listener callback = new StreamInfoTask.Listener()
                        {
                            @Override
                            public void onStatsLoaded(final ShoutcastStats stats)
                            {
                                showTrackInfo(item, stats);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        currentTask = task;
                        task.execute(url);
                    }
                    else
                    {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                }
                else
                {
                    //Normal audio
                    pendingItem = item;
                    // Shared by the asset and URI tasks. A null title falls back to the playlist
                    // title, and the stream stats field is set empty because a file has none.
                    final TrackInfoTask.Listener callback = new TrackInfoTask.Listener()
                    {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year)
                        {
                            final String songTitle = (title != null) ? title : item.title;
                            final String description = item.description;
                            // Task state is cleared in the callback itself. The dialog changes are
                            // posted, so they run on the main thread whichever thread delivers the
                            // result.
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        removeDialog(3);
                                        trackInfoTitle = songTitle;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = description;
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }

                        // A failed read still opens the info dialog, showing only the playlist
                        // title and description.
                        @Override
                        public void onTrackInfoFailed()
                        {
                            showTrackInfo(item, null);
                        }
                    };
                    // Asset paths are relative to the playlist's folder. For example, folder
                    // "audio" and uri "a.mp3" open "audio/a.mp3", and an empty or null folder uses
                    // the uri alone.
                    if (item.isAsset())
                    {
                        AssetFileDescriptor afd = null;
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;
                        try
                        {
                            //Get the asset's relative path
                            String filename = item.uri;
                            final String folder = (playlist != null) ? playlist.folder : null;
                            if (folder != null && !"".equals(folder))
                            {
                                filename = folder + "/" + filename;
                            }
                            afd = getAssets().openFd(filename);
                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the task never starts. The state is
                            // cleared and the dialog falls back to the item's own fields.
                            e.printStackTrace();
                            currentTask = null;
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
                    }
                    else
                    {
                        //Read it from the item's URI
                        HtmlInfoTask task = new HtmlInfoTask(callback);
                        // Any other item is read from its URI.
                        currentTask = task;
                        task.execute(item.uri);
                    }
                }
            }
            else
            {
                //Close dialog
                if (handler != null)
                {
                    // Posted so the removal happens after the current show and prepare of dialog 3
                    // has finished.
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
    }

    /**
     * Closes the progress dialog and fills the info fields for a stream. Task state is cleared at
     * once on the calling thread; the rest is posted to the main thread.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
    {
        currentTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(3);
                    String shoutcastInfo = "";
                    // The empty() instance is compared by reference. Either it or null means no
                    // stats, so the title is the item's own.
                    if (stats == null || stats == ShoutcastStats.empty())
                    {
                        //Couldn't get stats
                        trackInfoTitle = item.title;
                    }
                    else
                    {
                        String eol = System.getProperty("line.separator");
                        // When the stream reports a song, it follows the item's title after a
                        // blank line, for example "Station", two line separators, then "Song".
                        if (stats.getSongTitle().length() > 0)
                        {
                            String song = item.title;
                            trackInfoTitle = song + eol + eol + stats.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }
                        // The stats text has five lines: online when status is non-zero and
                        // offline otherwise, then current and unique listeners, peak, maximum and
                        // bitrate.
                        shoutcastInfo = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol +
                                getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + eol +
                                getString(R.string.metadata_peak_listeners, stats.peakListeners) + eol +
                                getString(R.string.metadata_max_listeners, stats.maxListeners) + eol +
                                getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    // Artist, album and year stay empty for streams, so onPrepareDialog hides
                    // those rows.
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True only for a non-null URL that differs from lastBadHtml. A null URL counts as not new.
     */
    private boolean isNewHtml(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * False unless the cache service is bound and the name is non-empty. The file's path comes
     * from the service, and the file must exist on disk.
     */
    private boolean cachedFileExists(String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Builds the share text for one item, wrapped in the listening_to format. If the title is
     * empty, only the uri is used; an item that is null or has no uri leaves the formatted
     * argument empty.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        //Return a formatted string optionally including album, artist, year and the item's URI
        String result = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                boolean hasAlbum = album != null && album.length() > 0;
                String artist = item.artist;
                boolean hasArtist = artist != null && artist.length() > 0;
                String year = item.year;
                boolean hasYear = year != null && year.length() > 0;
                // Album, artist and year are added in that order inside one pair of brackets,
                // separated by commas. For example "Song" with artist "Band" and year "1999"
                // becomes "Song (Band, 1999)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    title += " (";
                    if (hasAlbum)
                    {
                        title += album;
                        if (hasArtist)
                        {
                            title += ", " + artist;
                        }
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        title += artist;
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        title += year;
                    }
                    title += ")";
                }
                String desc = title;
                // Items that have a URL get it appended after a space, for example "Song (Band,
                // 1999) http-uri".
                if (item.hasUrl())
                {
                    if (desc.length() > 0)
                    {
                        desc += " ";
                    }
                    desc += item.uri;
                }
                result = desc;
            }
            else
            {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    @Override
    public void onItemClick(int item)
    {
        // A negative index, such as an unbound row's position, is ignored.
        if (item < 0)
        {
            return;
        }
        playTrack(item);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Handles the control row. Play hands this playlist to the service before starting it;
     * previous and next go to the service only while it plays this list, and otherwise move this
     * list's index and redraw.
     */
    @Override
    public void onClick(View view)
    {
        final int viewId = (view == null ? -1 : view.getId());
        if (viewId != -1)
        {
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, track 0 is requested.
                    int trackIndex = (playlist == null ? 0 : playlist.getCurrentIndex());
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                // audioService is non-null here because isCurrentPlaylistPlaying requires it.
                if (isCurrentPlaylistPlaying())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle)
            {
                // Any mode other than SEQUENTIAL turns shuffle off, so the button toggles between
                // the two modes.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat)
            {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, and a missing playlist or mode
                // counts as OFF.
                final Playlist.RepeatMode currentMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (currentMode)
                {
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
     * Builds the per-track menu. The group id names the action and the item id carries the
     * playlist index, which onContextItemSelected reads back. An invalid index adds nothing.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index)
    {
        if (playlist != null)
        {
            if (playlist.isValidIndex(index))
            {
                AudioItem item = playlist.getItem(index);
                if (item != null)
                {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, index, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry appears only on devices whose phone type is not
                // PHONE_TYPE_NONE.
                if (ringtoneEnabled)
                {
                    if (hasCellularRadio())
                    {
                        menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled)
                {
                    menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(4, index, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Request code 50 is the system write-settings screen opened by
     * requestWriteSettingsPermission. On return, the pending sound request continues if the
     * permission is now held, and is dropped otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                // Both pending values must be set, because the request needs a type and a track.
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1)
                {
                    requestSetSound(pendingPermissionType, pendingPermissionTrack);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The menu item id carries the playlist index, as onCreateItemContextMenu adds it. The group id
     * selects the action: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info. Groups 11 to
     * 19 are download, queue, cancel, play, pause, stop, rewind and delete.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final int pos = item.getItemId();
        // An item id of -1 means it carries no playlist index, so the base class handles it.
        if (pos == -1)
        {
            return super.onContextItemSelected(item);
        }
        Intent intent = null;
        switch (item.getGroupId())
        {
            case 1:
            {
                //Ringtone
                if (ringtoneEnabled)
                {
                    // Setting a sound first needs write-settings access. requestSetSound then
                    // checks storage permission before anything is written.
                    if (canWriteSettings())
                    {
                        requestSetSound(1, pos);
                    }
                    else
                    {
                        requestWriteSettingsPermission(1, pos);
                    }
                }
                break;
            }
            case 2:
            {
                //Notification sound
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestSetSound(2, pos);
                    }
                    else
                    {
                        requestWriteSettingsPermission(2, pos);
                    }
                }
                break;
            }
            case 3:
            {
                //Alarm
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestSetSound(3, pos);
                    }
                    else
                    {
                        requestWriteSettingsPermission(3, pos);
                    }
                }
                break;
            }
            case 4:
            {
                //Share
                if (shareEnabled)
                {
                    // Shares the selected track's text through a plain-text ACTION_SEND chooser. A
                    // missing playlist or item shows a toast instead.
                    if (playlist != null)
                    {
                        final AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null)
                        {
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0)
                            {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, defaultTitleSource));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;
            }
            case 6:
            {
                //Track info
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        // onPrepareDialog reads pendingItem, so it must be set before
                        // showDialog(3).
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            case 11:
            {
                //Download and play
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(pos);
                    // Only downloadable, non-live items are downloaded. Streams are skipped
                    // quietly.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        // Fresh request codes keep PendingIntent.getService from handing back an
                        // earlier matching PendingIntent whose extras would name another track.
                        final int requestCode = IdGenerator.next();
                        final Playlist currentPlaylist = playlist;
                        final String trackTitle = audioItem.title;
                        // The cache service fires this PLAY intent when the download completes. It
                        // carries the track index, playlist id, manager prefix and title, so the
                        // player can rebuild the context even if this activity has gone.
                        final Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", pos);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null)
                        {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578020683_904674e4ee_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty())
                        {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", trackTitle);
                        }
                        //Intent the audio service can use to reload the playlist
                        intent = Shoutcastradio_1578020683_904674e4ee_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578020683_904674e4ee_playlist.json");
                        // A nested LOAD intent lets the audio service reload this activity's saved
                        // playlist file.
                        final PendingIntent loadIntent = PendingIntent.getService(this, IdGenerator.next(), intent, 0);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadIntent);
                        final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (pendingIntent != null)
                        {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent with the same uri and autoplay PendingIntent is started.
                            if (audioCacheService != null)
                            {
                                 audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12:
            {
                //Queue for download
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        // Queues a download without autoplay, directly or through a DOWNLOAD
                        // intent.
                        if (audioCacheService != null)
                        {
                            audioCacheService.downloadFile(audioItem.uri);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13:
            {
                //Cancel download
                if (playlist != null && audioCacheService != null)
                {
                    // Cancelling needs the bound cache service; when it is unbound, the request is
                    // ignored.
                    final AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Groups 14 and 15 both play the selected track.
            case 14:
            case 15:
            {
                //Play track
                playTrack(pos);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case 16:
            {
                //Pause
                if (audioService != null && playlist != null)
                {
                    // Pause and stop act only when the service holds this list and the selected
                    // row is its current track.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(playIntent);
                    }
                }
                break;
            }
            case 17:
            {
                //Stop
                if (audioService != null && playlist != null)
                {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        final Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(playIntent);
                    }
                }
                break;
            }
            case 18:
            {
                //Rewind
                boolean update = false;
                // Rewinding the playing track stops it and resets its saved cache progress to 0.
                // Any other track only has its progress reset, which needs the bound cache
                // service. The rows are redrawn only if something changed.
                if (audioService != null && playlist != null)
                {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                    {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                        }
                        update = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(pos), 0);
                        update = true;
                    }
                    if (update)
                    {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19:
            {
                //Delete cached file
                if (playlist != null)
                {
                    final AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        // Deletes the cached file directly, or through a DELETE intent when the
                        // cache service is unbound.
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteFile(audioItem.uri);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default:
            {
                return super.onContextItemSelected(item);
            }
        }
        // Every handled group returns true, including those whose feature switch is off.
        return true;
    }

    /**
     * Sends the playlist to the manager for saving to this activity's JSON file. The list is
     * stored in the manager's static slot before the SAVE intent is started.
     */
    private void savePlaylistState()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578020683_904674e4ee_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020683_904674e4ee_playlist.json");
        Shoutcastradio_1578020683_904674e4ee_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Makes index current in this playlist and, if the adapter has an item there, hands the list
     * to the service and sends PLAY with that index. It binds when not yet bound, and otherwise
     * refreshes the controls.
     */
    private void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // Without an adapter or an item at that index, nothing is sent, although the playlist's
        // current index has already moved.
        AudioItem audioItem = (adapter == null ? null : (AudioItem) adapter.getItem(index));
        if (audioItem == null)
        {
            return;
        }
        if (audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi, or the next setTrackTitle,
            // look it up again and refresh the title.
            trackTitleView = null;
            // An unbound activity binds with the same PLAY intent. serviceStartRequested stops
            // onStart from binding a second time.
            if (!serviceBound)
            {
                serviceStartRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Cancels any track info fetch and drops the service reference, so late callbacks find no
     * pending item.
     */
    @Override
    public void onDestroy()
    {
        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Stores the list's scroll position and current track each time the activity leaves the
     * foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * Ads are refreshed on restart only for expandable playlists.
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

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request codes 1 to 3 are the sound types passed by requestSetSound. A granted storage
     * permission continues with the pending track, and the pending values are cleared after every
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setSystemSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setSystemSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setSystemSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * A colour of -1 means the swatch had none. The control background then keeps its colour, but
     * the title colour still goes to applyThemeColor.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int titleColor)
    {
        if (color != -1)
        {
            toolbarColor = color;
            final LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null)
            {
                controlLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(titleColor);
    }

    /**
     * Binds the audio and cache services, registers the three local receivers, and refreshes the
     * controls from whatever the service already reports. onStop undoes each step.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);
        // The flag prevents a second bind while the first connection is still pending.
        // BIND_AUTO_CREATE creates the service if needed.
        if (!serviceBound && !serviceStartRequested)
        {
            serviceStartRequested = true;
            final Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        //Register for broadcasts
        if (audioServiceReceiver == null)
        {
            // The filter covers the five player broadcasts AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // The manager's load, not-loaded, saved, expanded and error broadcasts for this activity
        // go to PlaylistManagerReceiver.
        if (playlistManagerReceiver == null)
        {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Refreshes title, time, play/pause buttons and the progress loop from the service. It does
     * nothing unless the service is bound and holds this playlist.
     */
    private void updatePlaybackUi()
    {
        if (!(audioService == null || !isCurrentPlaylistPlaying()))
        {
            if (audioService.isActive())
            {
                // The title is set only while the cached view is null, meaning after start or a
                // track change; otherwise broadcasts keep it current.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setCurrentTimeText("0:00");
                }
                // Starts the once-a-second progressUpdater loop while playing.
                if (audioService.isPlaying())
                {
                    if (currentTimeView != null)
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
            else
            {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the dialog, track info and menu state that onCreate reads back. The scroll offset is
     * taken from the live view only while the info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingItem != null)
        {
            //Save state of metadata loading process
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    private boolean retainingConfig;

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves an expandable playlist unless a save is already running, stops the sync task, unbinds
     * both services and unregisters the receivers. Cached views are dropped because the next start
     * looks them up again.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578020683_904674e4ee_PlaylistManager.isSaving(this))
        {
            savePlaylistState();
        }
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both flags are reset, so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    /**
     * Shows share as an action, or removes it. The refresh item is kept only for expandable lists,
     * and if progress was asked for before the menu existed, it is expanded now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction)
        {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showRefreshAction();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * processed marks items handled here. Anything else, including the shuffle items that leave it
     * false, also reaches the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = false;
        switch (item.getItemId())
        {
            // Always shows the no_current_track toast.
            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
            // Saves the scroll position, then asks the manager to expand the playlist again and
            // shows the refresh progress.
            case R.id.refresh:
            {
                //Save list state & expand the playlist again
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;
            }
            // Prefers the service's now-playing text, ignoring no_track, plus the current item's
            // URL. When the service is inactive it falls back to this playlist's current item, and
            // as a last resort to the app name.
            case R.id.share:
            {
                //Share what's playing...
                String text = "";
                if (audioService != null && audioService.isActive())
                {
                    //Try and get stream info
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null)
                    {
                        if (audioItem.hasUrl())
                        {
                            if (text.length() > 0)
                            {
                                text += " ";
                            }
                            text += audioItem.uri;
                        }
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    //Use playlist item info
                    AudioItem audioItem = playlist.getCurrentItem();
                    text = buildNowPlayingText(audioItem);
                }
                if (text.length() == 0)
                {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, defaultTitleSource));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                processed = true;
                break;
            }
        }
        return processed || super.onOptionsItemSelected(item);
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays and save it afterwards.
     * The result arrives as PLAYLIST_EXPANDED, or as an ERROR that hides the refresh progress.
     */
    private void expandPlaylist()
    {
        final Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578020683_904674e4ee_PlaylistManager.class);

        // The builder is stored with no tracks, only key, source, modes and owner. The manager
        // receives the resource ids through the extras below.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1578020683_904674e4ee/radio_playlist_13";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1578020683_904674e4ee_PlaylistManager.setCurrentPlaylist(builder.build());

        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578020683_904674e4ee_track_files);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578020683_904674e4ee_track_titles);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578020683_904674e4ee_track_descriptions);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578020683_904674e4ee_track_types);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020683_904674e4ee_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);

        // The progress stays expanded until PLAYLIST_EXPANDED or ERROR_EXPANDING calls
        // hideRefreshAction.
        showRefreshAction();
    }

    private void restoreListPosition()
    {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            // Scrolls to the index saveListState stored, or to the top when none was saved.
            int listPos = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listPos);
            }
        }
    }

    /**
     * The saved preference comes first, then this playlist's mode, then the service's, then
     * SEQUENTIAL. Enum.valueOf throws if the saved name matches no ShuffleMode.
     */
    private Playlist.ShuffleMode getPlaylistMode()
    {
        Playlist.ShuffleMode playlistMode = null;
        final String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
        if (savedMode != null)
        {
            playlistMode = Playlist.ShuffleMode.valueOf(savedMode);
        }
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getShuffleMode();
            }
            else
            {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Installs the adapter the first time and afterwards only swaps its playlist. It then restores
     * the scroll and consumes any pending auto-play request if the service is bound.
     */
    private void refreshList()
    {
        if (recyclerView == null)
        {
            return;
        }
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578020683_904674e4ee));
        }
        else
        {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null)
        {
            if (audioService != null)
            {
                // The launch index is used once, and only while the service is stopped, or paused
                // with the condition below holding.
                if (autoPlayTrackIndex >= 0)
                {
                    boolean playlistChanged = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistChanged))
                    {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                }
                else if (pendingAutoPlay)
                {
                    boolean playlistChanged = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistChanged))
                    {
                        playTrack(0);
                    }
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * One preferences file holds PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPrefs()
    {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Sets the mode on this list and on the service's list, which may be the same object, then
     * saves it so getPlaylistMode reads it on the next launch.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = mode;
        }
        Playlist audioServiceList = null;
        if (audioService != null)
        {
            audioServiceList = audioService.getPlaylist();
        }
        if (audioServiceList != null)
        {
            audioServiceList.shuffleMode = mode;
        }
        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is on disk before the toast shows.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Tells the service first, then sets the mode on this list and saves it under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }
        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void saveListState()
    {
        if (layoutManager != null)
        {
            // The first fully visible row is what restoreListPosition scrolls back to.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
            {
                //No item completely visible, fall back to the top of the list
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        // The player state and current track are saved with the scroll position.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * One Toast is reused, so quick repeated toggles replace its text instead of queueing several
     * toasts.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * True when the service is bound, a playlist exists and the service's list matches it,
     * whatever the playback state.
     */
    private boolean isCurrentPlaylistPlaying()
    {
        return !(audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Before API 23 (M) there is no runtime write-settings permission, so this returns true.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * False only when the device reports PHONE_TYPE_NONE. A missing TelephonyManager counts as
     * having a radio.
     */
    private boolean hasCellularRadio()
    {
        boolean result = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null)
        {
            switch (manager.getPhoneType())
            {
                case TelephonyManager.PHONE_TYPE_NONE:
                    result = false;
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                case TelephonyManager.PHONE_TYPE_CDMA:
                case TelephonyManager.PHONE_TYPE_SIP:
                default:
                    break;
            }
        }
        return result;
    }

    // Request codes 1, 2 and 3 stand for ringtone, notification sound and alarm sound
    private void requestSetSound(int type, int index)
    {
        // The type and index are remembered for the asynchronous permission result.
        pendingPermissionType = type;
        pendingPermissionTrack = index;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without storage permission, either a rationale dialog is shown first or the permission
        // is requested directly. The type doubles as the request code, so
        // onRequestPermissionsResult can map it back.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Shoutcastradio_1578020683_904674e4ee.this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Shoutcastradio_1578020683_904674e4ee.this, permission))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // Reads pendingPermissionType when the button is clicked, which
                                // still holds type unless it was cleared in the meantime.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578020683_904674e4ee.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            }
                            default:
                            {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
            }
            else
            {
                ActivityCompat.requestPermissions(Shoutcastradio_1578020683_904674e4ee.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else
        {
            // With permission already held, the sound is set at once and the pending values are
            // cleared.
            switch (type)
            {
                case 1:
                {
                    setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2:
                {
                    setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3:
                {
                    setSystemSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Explains why write-settings access is needed, then opens the system screen for this package.
     * The result returns to onActivityResult under request code 50.
     */
    private void requestWriteSettingsPermission(int type, int index)
    {
        pendingPermissionType = type;
        pendingPermissionTrack = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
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
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                    }
                    default:
                    {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
        });
    }

    /**
     * Stores the text in statusText for saving even when the title view cannot be found. The view
     * is looked up lazily and cached.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks up the time view lazily and caches it; a layout without one is skipped.
     */
    private void setCurrentTimeText(String time)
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
     * The pause button shows only when playing is true and the service holds this list; otherwise
     * the play button shows. Exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        final boolean showPause = playing && isCurrentPlaylistPlaying();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After the blinker stops, the time is forced visible so it does not stay hidden partway
     * through a blink.
     */
    private void stopBlinking()
    {
        if (blinker != null && currentTimeView != null)
        {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        if (blinker != null)
        {
            blinker.start();
        }
    }

    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Expands the menu's refresh item now if it exists. Otherwise progressWhenReady stays set, and
     * onCreateOptionsMenu expands the item later.
     */
    private void showRefreshAction()
    {
        boolean animate = true;
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            animate = false;
        }
        progressWhenReady = animate;
    }

    /**
     * Collapses the refresh item and clears the deferred request.
     */
    private void hideRefreshAction()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Runs off the main thread to bring cache entries in line with what is on disk and what the
     * player is doing. It returns a Boolean that tells onPostExecute whether the list needs
     * redrawing.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object>
    {
        Shoutcastradio_1578020683_904674e4ee activity;

        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean updateUi = false;
            // The task reads the activity's fields directly, so a service unbound mid-run can
            // leave them null.
            final Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null)
            {
                // Caching and auto-download settings are read once per pass.
                final boolean cacheFeatureEnabled = CacheSettings.isCacheEnabled();
                final boolean queuedFeatureEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null)
                {
                    // playingTrack is the empty item unless the service holds this list, so no row
                    // matches it.
                    final boolean playerPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
                    final AudioItem playingTrack = (playerPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    AudioItem currentTrack;
                    int size = activity.playlist.size();
                    for (int n = 0; n < size; ++n)
                    {
                        // onStop cancels the task, and the loop stops at the next track.
                        if (isCancelled()) break;
                        currentTrack = activity.playlist.getItem(n);
                        if (currentTrack != null)
                        {
                            String uri = currentTrack.uri;
                            final boolean currentIsPlaying = currentTrack.isSameAs(playingTrack);

                            if (activity.audioCacheService.isDownloaded(uri))
                            {
                                final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A locked entry is unlocked when caching is off or its file has
                                // gone missing.
                                if (cacheItem.locked)
                                {
                                    //Unlock the entry if its cached file is gone
                                    if (!(cacheFeatureEnabled && activity.cachedFileExists(cacheItem.fileName)))
                                    {
                                        activity.audioCacheService.setLocked(uri, false);
                                        updateUi = true;
                                    }
                                }
                                else
                                {
                                    //Normal entry
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        // A finished unlocked download is locked when caching is
                                        // on and the file exists, and reset to NONE otherwise.
                                        if (cacheFeatureEnabled && activity.cachedFileExists(cacheItem.fileName))
                                        {
                                            activity.audioCacheService.setLocked(uri, true);
                                        }
                                        else
                                        {
                                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                        }
                                        updateUi = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued entries are queued again when auto-download is enabled,
                                // as long as the track is downloadable and not a live stream.
                                if (queuedFeatureEnabled && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    //Queue the item with the cache service again
                                    if (currentTrack.isDownloadable() && !currentTrack.type.isLiveStream())
                                    {
                                        activity.audioCacheService.downloadFile(currentTrack.uri);
                                    }
                                }
                                else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                {
                                    //Stop the entry unless it's the track that's currently playing
                                    if (!playerPlaying || !currentIsPlaying)
                                    {
                                        // PLAYING or STREAMING entries that are not the service's
                                        // current track are set to STOPPED.
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        updateUi = true;
                                    }
                                }
                            }

                            //If this is the playing track, ensure its cache status is correct
                            if (playerPlaying && currentIsPlaying)
                            {
                                // The playing track is marked STREAMING or PLAYING depending on
                                // the source, or PAUSED while paused.
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                        updateUi = true;
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                        updateUi = true;
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    updateUi = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a bound player, only the lock and download checks run; continue
                    // skips entries that need no change.
                    int size = activity.playlist.size();
                    for (int n = 0; n < size; ++n)
                    {
                        if (isCancelled()) break;
                        AudioItem currentTrack = activity.playlist.getItem(n);
                        if (currentTrack != null)
                        {
                            String uri = currentTrack.uri;
                            if (activity.audioCacheService.isDownloaded(uri))
                            {
                                final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.locked)
                                {
                                    //Unlock the entry if its cached file is gone
                                    if (cacheFeatureEnabled && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        continue;
                                    }
                                    activity.audioCacheService.setLocked(uri, false);
                                }
                                else
                                {
                                    //Normal entry
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (cacheFeatureEnabled && activity.cachedFileExists(cacheItem.fileName))
                                    {
                                        activity.audioCacheService.setLocked(uri, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                updateUi = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return updateUi;
        }

        @Override
        protected void onCancelled()
        {

        }

        /**
         * The list is redrawn only if the pass changed an entry and was not cancelled.
         */
        @Override
        protected void onPostExecute(Object results)
        {
            boolean updateUi = (Boolean) results;
            if (!isCancelled() && updateUi)
            {
                if (activity.recyclerView != null)
                {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Takes results from the playlist manager. Loaded and expanded lists replace this activity's
     * playlist and are synced with the service; NOT_LOADED triggers an expansion; ERROR_EXPANDING
     * ends the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist field is replaced. It is true when the service has
                // no list or holds the one being replaced.
                final boolean playerPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                // The manager leaves its result in a static slot, and nothing changes if that slot
                // is null.
                final Playlist savedPlaylist = Shoutcastradio_1578020683_904674e4ee_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null)
                {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncWithService carries the service's current track over, then refreshList
                    // redraws and handles pending auto-play.
                    syncWithService(playlist);
                    refreshList();
                    // The loaded list is saved again with the modes just applied.
                    savePlaylistState();
                    if (playerPlaying)
                    {
                        //Only reset audio service playlist if it was playing this playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    // The controls and blinking are restored in case playback paused while the
                    // list was loading.
                    updatePlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                //No saved playlist, so expand it
                expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same replacement as for PLAYLIST_LOADED, except no save is sent, because
                // expandPlaylist already asked for one with SAVE_AFTER_EXPANDING.
                final boolean playerPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                final Playlist savedPlaylist = Shoutcastradio_1578020683_904674e4ee_PlaylistManager.getCurrentPlaylist();
                if (savedPlaylist != null)
                {
                    playlist = savedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithService(playlist);
                    refreshList();
                    if (playerPlaying)
                    {
                        //Only reset audio service playlist if it was playing this playlist
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Ends the refresh progress whether or not a list came back.
                hideRefreshAction();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.ERROR".equals(action))
            {
                final String statusText = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusText != null)
                {
                    // Enum.valueOf throws if the status names no PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                        {
                            hideRefreshAction();
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Carries the service's current track and state over to the given playlist, then hands it to the service
    private void syncWithService(Playlist list)
    {
        // Does nothing without a bound service or a list. When the service has no list yet, the
        // list is simply handed over.
        if (audioService != null && list != null)
        {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null)
            {
                Playlist.prepare();
                // The comparison uses the activity's current playlist field, not the list
                // parameter. When the service already holds that very list object, its index is
                // kept as it is.
                if (serviceList != playlist)
                {
                    // If the service holds a different list, it keeps it and nothing is handed
                    // over.
                    if (!serviceList.matches(list))
                    {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // The service list's index is trusted only when it points at the item the
                    // service is playing. Otherwise that item is looked up in the new list by
                    // item, then by uri, and -1 if absent.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem()))
                    {
                        //Look up the service's current item in the new list
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = list.indexOf(current);
                            if (index == -1)
                            {
                                index = list.indexOf(current.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new list leaves that list's own current
                    // index unchanged.
                    if (list.isValidIndex(index))
                    {
                        list.setCurrentIndex(index);
                    }
                }
                // The new list takes the player's state, so the rows show paused or playing
                // correctly.
                list.playerState = audioService.getState();
            }
            audioService.setPlaylist(list);
            audioService.playerType = 3;
        }
    }

    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Picks the tint for the play, pause and stop icons and the title and time text. -1 means the
     * toolbar theme's text colour is used, and if no theme resolves, the previous colour stays.
     */
    private void applyThemeColor(int titleColor)
    {
        int color = titleColor;
        if (color == -1)
        {
            //No color given, take it from the toolbar theme
            int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                currentColor = color;
            }
        }
        else
        {
            currentColor = color;
        }
        themedColor = currentColor;

        int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0)
        {
            themedColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), currentColor);
        }

        int themedColor = currentColor;
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
        {
            // SRC_IN replaces the icon's colour with the tint and keeps the icon's alpha shape.
            imageView.setColorFilter(themedColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
        {
            imageView.setColorFilter(themedColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
        {
            textView.setTextColor(themedColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(themedColor);
        }
        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null)
        {
            imageView.setColorFilter(themedColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets a playlist track as ringtone, notification or alarm sound through SetRingtoneService.
     * It needs mounted external storage, a valid non-live item, and a phone radio when the type is
     * a ringtone; each failure shows its own toast.
     */
    private void setSystemSound(int track, int type)
    {
        final boolean externalStorageMounted = isExternalStorageMounted();
        if (externalStorageMounted)
        {
            Playlist list = playlist;
            AudioItem audioItem = null;
            if (list != null)
            {
                if (list.isValidIndex(track))
                {
                    audioItem = list.getItem(track);
                }
                if (audioItem != null)
                {
                    if (audioItem.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        final boolean isCellenabled = hasCellularRadio();
                        // Notification and alarm sounds do not need a phone radio, only ringtones
                        // do.
                        if (isCellenabled || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The item, the playlist's folder and the RingtoneManager type are
                            // passed, so the service can find an asset relative to the folder.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", list.folder);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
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
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its label and throws for any other type.
     */
    private String soundTypeName(int soundType)
    {
        String label;
        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                label = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                label = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                label = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new java.lang.IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return label;
    }

    /**
     * One listener serves both buttons and tells OK from Cancel by the which argument. Cancelling
     * through back or an outside touch goes to cancelListener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }
}
