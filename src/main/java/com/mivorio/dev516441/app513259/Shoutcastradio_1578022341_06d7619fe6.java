/*
 * Shows a radio station playlist in a RecyclerView with play, pause and stop controls, and drives
 * playback through a bound AudioService and downloads through a bound AudioCacheService. The
 * playlist is either built at once from resource arrays or loaded or expanded by the playlist
 * manager service, which answers with local broadcasts that PlaylistManagerReceiver handles.
 * AudioServiceReceiver mirrors service state into the title, time and buttons, but only while the
 * service's playlist is the same as this activity's. Ringtone-style context actions pass through a
 * write-settings step, then a storage permission step, before SetRingtoneService runs, with
 * pendingRequestCode and pendingType carrying the request across dialogs and callbacks. Bindings,
 * receivers and the cache sync task are set up from onStart and service connection callbacks and
 * torn down in onStop, while track info uses managed dialogs filled by async tasks.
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
 * Serves as click listener for the control buttons and as item-click and context-menu listener for
 * playlist rows; updatePlaylistView builds the PlaylistAdapter with this activity passed as all
 * three listener arguments, so row taps land in onItemClick and long presses in
 * onCreateItemContextMenu.
 */
public class Shoutcastradio_1578022341_06d7619fe6 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
                                                {


    /**
     * Name of the SharedPreferences file returned by getPlayerPreferences, where setShuffleMode
     * and setRepeatMode store "PLAYLIST_MODE" and "REPEAT_MODE"; the scroll position uses
     * getPreferences instead, which is a different file.
     */
    private static final String PREF_FILENAME = "com.mivorio.dev516441.app513259.AudioActivity";

    // Context menu group ids
    private static final int CONTEXT_MENU_RINGTONE = 1;
    /**
     * The ringtone, notification and alarm group ids double as permission request codes, so
     * onRequestPermissionsResult and requestStoragePermission switch on these same values to
     * choose the RingtoneManager type.
     */
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_PLAY_FROM_CACHE = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_START_PLAYBACK = 14;
    private static final int CONTEXT_MENU_START_STREAM = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_CACHE_STOP = 18;
    private static final int CONTEXT_MENU_DELETE = 19;

    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog; they
     * share numbers with context menu groups, but the two id spaces never meet.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_TRACK_INFO = 3;

    private static boolean accentColorIsSet = true;
    /**
     * Starts at -1 and is filled once in onCreate from AppInfo.getNameId; its only other use is as
     * the argument to AppInfo.getAppName when share text falls back to the app name.
     */
    int accentColor = -1;

    // Request code and type are used for requestSettingsPermission / onRequestPermissionResult
    private int pendingRequestCode = -1;
    /**
     * requestStoragePermission and requestWriteSettingsPermission store the playlist position of
     * the chosen row here, and setAsRingtone later reads it back as the item index; -1 in either
     * field means no request is pending.
     */
    private int pendingType = -1;
    /**
     * Refreshed from PodcastPreferences.getPlayerType at every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * A single Toast is created lazily by showToast and reused, so each new shuffle or repeat
     * message replaces the text of the same toast.
     */
    private Toast toast = null;

    /**
     * Tint for the play, pause and stop icons and the title and time text; applyColorScheme
     * overwrites it from the theme or from a toolbar swatch.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Last primary swatch delivered to onToolbarSwatchReady, painted as the background of the
     * controls panel.
     */
    private int toolbarSwatchColor;

    /**
     * audioServiceBinding is raised before bindService so onStart does not issue a second bind
     * while the first is still pending; audioServiceBound is raised in onServiceConnected, and
     * onStop lowers both after unbinding.
     */
    private boolean audioServiceBinding = false;
    private boolean audioServiceBound = false;
    private boolean cacheServiceBound = false;

    /**
     * Switches for context menu entries; onCreateItemContextMenu adds an entry only when its
     * switch is on, and onContextItemSelected checks the same switch again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true the options menu keeps the share item as an always-shown action with its own icon;
     * when false the item is removed from the menu.
     */
    private boolean shareMenuEnabled = true;

    // Views
    private TextView titleView;
    private TextView timeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Protected so CacheSyncTask can reach the list through its activity field and refresh the
     * adapter after syncing.
     */
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;

    // Internal
    private LocalBroadcastManager localBroadcastManager;
    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Text last passed to setTrackTitle, even if no title view was found; it is saved as
     * "StatusText", restored in onCreate, and compared with the no_track string when playback
     * stops.
     */
    private String statusText;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Toggled by every controlsBlinker tick to alternate the time view between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from async task listeners
     * run on the main thread where dialogs may be shown and removed.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra on a fresh start, -1
     * otherwise; whichever of onServiceConnected or updatePlaylistView first has both a playlist
     * and a service consumes it and resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * True on a fresh start that did not come from a notification; when no explicit index is
     * pending it makes track 0 start once playlist and service are both ready.
     */
    private boolean autoPlayPending;
    /**
     * Raised in onRetainCustomNonConfigurationInstance and lowered in onPause.
     */
    private boolean configChangePending;
    /**
     * Created each time the cache service connects and cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

	/**
	 * Shared by all instances; isParentReachable asks it whether a parent screen can be reached
	 * for the "material" key.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Receives the AudioService binder; the same connection object is used by onStart and by
	 * playTrack, and onStop unbinds it.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder local) {
            // The service is taken from the binder's serviceRef via get(), and every use below
            // tests audioService for null first.
            audioService = (AudioService) ((ServiceBinder) local).serviceRef.get();
            audioServiceBound = true;
            // Refreshes title, time and buttons from the service before the playlist is
            // reconciled, so the screen reflects current playback as soon as the binding is made.
            updatePlaybackState();
            if (audioService != null) {
                // When the service is paused on this activity's playlist, the time view starts
                // blinking just as a Paused state broadcast would make it.
                if (isCurrentPlaylistPlaying()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (controlsBlinker != null) {
                            controlsBlinker.start();
                        }
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one gets this activity's playlist, with
                // player type 3 (the value also sent in the bind intent) and auto-play off so it
                // does not start on its own.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                else {
                    // If the service already holds a list with the same content, this activity
                    // adopts the service's instance so current index and player state agree with
                    // the service, and the adapter is pointed at that same instance.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Auto-play here applies the same stopped/paused check as updatePlaylistView.
                // Both markers are cleared so updatePlaylistView will not start the same
                // track again.
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play is allowed when the service is stopped, or paused on some other
                // playlist; for example, returning to a station that is paused on this same list
                // gives false, so the paused track is not restarted.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist);
                // An explicit index takes priority over the plain pending flag; both markers are
                // cleared even when canAutoPlay is false, so each launch gets at most one attempt.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
            // Only the flag is lowered; the audioService reference stays set until onDestroy
            // clears it.
            audioServiceBound = false;
		}
	};

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder local) {
            // The cache file is selected first and this activity's own cache file is then merged
            // through mergeAndDelete; only after audioCacheService is assigned is CacheSyncTask
            // started, because its doInBackground reads that field through the activity reference.
            audioCacheService = (AudioCacheService) ((ServiceBinder) local).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578022341_06d7619fe6_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578022341_06d7619fe6.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // Drops any pending TrackInfoLoader together with the cache service link.
            pendingInfo = null;
        }
    };
    
    /**
     * Builds the share text for one item: title, then a parenthesised list of whichever of artist,
     * album and year are non-empty, then the uri when hasUrl is true. Example: title "Song",
     * artist "A", no album, year "1999" gives "Song (A, 1999)". With no title but a uri, the uri
     * alone is used; the result is always wrapped in the listening_to string, even when the inner
     * text is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String msg = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            msg = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
                msg += " (";
                if (hasArtist) {
                    msg += artist;
                    if (hasAlbum) {
                        msg += ", " + album;
                    }
                    if (hasYear) {
                        msg += ", " + year;
                    }
                }
                else if (hasAlbum) {
                    msg += album;
                    if (hasYear) {
                        msg += ", " + year;
                    }
                }
                else if (hasYear) {
                    msg += year;
                }
                msg += ")";
            }
            // The uri is appended after the title part with a single space between them; the
            // uri-only branch below does not consult hasUrl.
            if (item.hasUrl()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.uri;
            }
        }
        else if (item != null && item.uri != null && item.uri.length() > 0) {
            msg = item.uri;
        }
        return getString(R.string.listening_to, msg);
    }

    /**
     * First step of setting a ringtone, notification or alarm sound; requestCode is one of the
     * three matching context menu ids and type is the row position. With permission already
     * granted it calls setAsRingtone at once; otherwise the answer comes back through
     * onRequestPermissionsResult, which reads pendingType.
     */
    private void requestStoragePermission(final int requestCode, final int type) {

        // Track the pending context menu request
        pendingRequestCode = requestCode;
        pendingType = type;

        // When the storage permission is missing and a rationale should be shown, a dialog asks
        // first; only its positive button issues the system request, using the stored
        // pendingRequestCode as request code.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            	String msg = getString(R.string.file_save_permission_request);
                showPermissionDialog(msg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes button clicked
                                ActivityCompat.requestPermissions(Shoutcastradio_1578022341_06d7619fe6.this,
                                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                  pendingRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No button clicked
                                // Fall through
                            default:
                                // Negative button, and any other button value, abandon the request
                                // so a later onRequestPermissionsResult or onActivityResult does
                                // not act on stale values.
                                pendingRequestCode = -1;
                                pendingType = -1;
                                break;
                        }

                    }


                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the rationale dialog without a button also abandons the
                        // pending request.
                        pendingRequestCode = -1;
                        pendingType = -1;
                    }


                });

            }
            else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  requestCode);
            }

        }
        else {
            // Permission already granted
            switch (requestCode) {
                // With permission already granted, the request code picks the RingtoneManager
                // type, and type, which holds the row position, is passed on as the item index.
                case CONTEXT_MENU_RINGTONE:
                    setAsRingtone(type, RingtoneManager.TYPE_RINGTONE);
                    break;

                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    setAsRingtone(type, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case CONTEXT_MENU_ALARM_SOUND:
                    setAsRingtone(type, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The request is complete here, so the pending markers are reset.
            pendingRequestCode = -1;
            pendingType = -1;

        }
    }

    /**
     * Runtime control of writing system settings exists only from API 23 (M); on older versions
     * this returns true without asking.
     */
    private boolean canWriteSystemSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Asks the user to allow writing system settings before a ringtone-style sound is set. The
     * positive button opens the system write-settings screen for this package with request code
     * 50; onActivityResult then checks canWriteSystemSettings and, if writing is now allowed,
     * continues with requestStoragePermission using the stored pending values.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int type) {

        // Track the pending context menu request
        pendingRequestCode = requestCode;
        pendingType = type;

                final String msg = getString(R.string.write_settings_permission_request);
                showPermissionDialog(msg, new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         switch (which) {
                             case DialogInterface.BUTTON_POSITIVE:
                                 // Yes button clicked: open the system screen for the write settings permission
                                 Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                 // The "package:" uri makes the settings screen open on this app's
                                 // own entry.
                                 intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                 // Request code 50 is the value onActivityResult looks for to
                                 // resume the chain.
                                 startActivityForResult(intent, 50);
                                 break;

                             case DialogInterface.BUTTON_NEGATIVE:
                                 // No button clicked
                                 // Fall through
                             default:
                                 pendingRequestCode = -1;
                                 pendingType = -1;
                                 break;
                         }

                     }


                 }, new DialogInterface.OnCancelListener() {

                     @Override
                     public void onCancel(DialogInterface dialog) {
                         pendingRequestCode = -1;
                         pendingType = -1;
                     }


                });


    }

    /*
     * Handle the user's reply to a permissions request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Matches the three context menu ids used as request codes; an empty grantResults array
        // means the request was cancelled and nothing is set. pendingType supplies the row index
        // captured when the request began.
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsRingtone(pendingType, RingtoneManager.TYPE_RINGTONE);

                }
                break;
            }

            case CONTEXT_MENU_NOTIFICATION_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsRingtone(pendingType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case CONTEXT_MENU_ALARM_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsRingtone(pendingType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            // Request codes not issued here go to the base activity.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // Reset after every result, including results passed to super, so no request survives its
        // answer.
        pendingRequestCode = -1;
        pendingType = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 50 is the request code sent with the write-settings screen; if writing is now allowed
        // and a request is still pending, the storage permission step runs next, otherwise the
        // request is dropped.
        if (requestCode == 50) {

            if (canWriteSystemSettings()) {

                if (pendingRequestCode != -1 && pendingType != -1) {
                    requestStoragePermission(pendingRequestCode, pendingType);
                }

            }
            else {
                pendingRequestCode = -1;
                pendingType = -1;
            }

        }

        // The base activity sees every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; the
     * cancel listener covers back-press or outside-tap dismissal.
     */
    private void showPermissionDialog(String msg, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {

        new android.support.v7.app.AlertDialog.Builder(this).setMessage(
            msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, 
            onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Shows pause instead of play only when playOrPause is true and the service is on this
     * activity's playlist; for example, with the service playing another station's list the play
     * button stays visible. Views are looked up once and cached in the fields.
     */
    private void updatePlayButtons(boolean playOrPause) {
        boolean togglePause = playOrPause && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (togglePause) {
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
            if (togglePause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up controls, list and colors, restores saved state, decides on auto-play, then
        // obtains the playlist either from the playlist manager service or directly from
        // resources.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578022341_06d7619fe6_activity_title);

        // Inflate the player controls
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // The buttons live in the layout just inflated, so they are looked up only after the stub
        // has been inflated.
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

        playlistView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not change the list view's
        // own size, so it can skip a relayout of the list itself.
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (accentColor == -1) {
            accentColor = AppInfo.getNameId(this);
        }

        boolean fetchingTrackInfo;
        // When recreated, fetchingTrackInfo becomes true if the track info dialog was showing or a
        // saved item was still awaiting its info; it later selects how old a cached playlist may
        // be.
        if (savedInstanceState != null) {
            fetchingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = fetchingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                fetchingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // A restored title is shown at once, so it survives recreation even before the service
            // is bound again.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            fetchingTrackInfo = false;
        }

        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            // The auto-play index is read only on a fresh start; after recreation it is -1, so
            // rotating the screen does not start the track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        else {
            fromNotification = false;
        }
        // Launches from a notification, and any recreation, never trigger the plain auto-play of
        // track 0.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If the manager is not already loading, expandable playlists are requested from it and
        // plain playlists are built synchronously from the resource arrays.
        if (!Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Shoutcastradio_1578022341_06d7619fe6_track_types,
                                                       R.array.Shoutcastradio_1578022341_06d7619fe6_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Reload immediately when restoring track info, otherwise accept a playlist up to a day old
                long maxAge = !showingTrackInfo && !fetchingTrackInfo ? 86400000L : 0L;
                // The LOAD request names the playlist file and the maximum age in milliseconds;
                // 86400000 is 24 hours. The manager answers with PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED, which PlaylistManagerReceiver handles, the latter by
                // starting an expansion.
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.action.LOAD",
                                               null, this, Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                                    "Shoutcastradio_1578022341_06d7619fe6_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            }
            else {
                // Builds the playlist straight from four parallel resource arrays under a fixed
                // key. At this point playlist is still null and the service reference is normally
                // unset in a new instance, so getDefaultShuffleMode yields SEQUENTIAL; repeat
                // starts OFF.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578022341_06d7619fe6/radio_playlist_28";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Shoutcastradio_1578022341_06d7619fe6_track_files,
                        R.array.Shoutcastradio_1578022341_06d7619fe6_track_titles,
                        R.array.Shoutcastradio_1578022341_06d7619fe6_track_descriptions,
                        R.array.Shoutcastradio_1578022341_06d7619fe6_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getDefaultShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                playlist = resourceExpander.build();
                // The adapter is created here; since the service is not yet bound, any pending
                // auto-play is left for onServiceConnected.
                updatePlaylistView();
            }
        }
        else {
            // While the manager is already loading, only the expandable flags are computed on a
            // fresh start, and the refresh spinner is requested if an expansion is running.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578022341_06d7619fe6_track_types,
                        R.array.Shoutcastradio_1578022341_06d7619fe6_track_files);
            }
            if (Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display may be null, in which case displayRotation stays -1.
            displayRotation = display.getRotation();
        }
        // -1 means no swatch yet, so the theme's text color is used until onToolbarSwatchReady
        // supplies one.
        applyColorScheme(-1);
    }

	/*
	 * Called when the Activity becomes visible.
	 */
    @Override
	public void onStart() {
        // Runs each time the screen becomes visible and undoes what onStop released: player type,
        // both service bindings, and the three broadcast receivers.
        super.onStart();

        // Update state from preferences
        streamType = PodcastPreferences.getPlayerType(this);

        // Bind to AudioService
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            // The bind intent carries the START action and player type 3; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // The cache service is bound on every start without its own in-flight flag;
            // cacheServiceBound only becomes true in onServiceConnected.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for broadcasts from AudioService
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only when its field is null; onStop
            // unregisters and nulls all three, so every onStart registers each exactly once.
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

        // Register for broadcasts from SetRingtoneService
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Register for broadcasts from PlaylistManager
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // audioService is not cleared in onStop, so after a restart the screen is refreshed from
        // the previous reference before the new binding completes.
        updatePlaybackState();
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Returns "radio_event": "Radio" lowercased plus "_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }
	
	/***************************************************************************
	 * Implementation of internal methods
	 **************************************************************************/

    private boolean hasTelephony() {
        // Treats the device as having telephony unless TelephonyManager reports PHONE_TYPE_NONE; a
        // missing manager also counts as telephony present.
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so read-only mounted storage yields false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns the user-visible label for a RingtoneManager type and throws
     * IllegalArgumentException for any other value; callers only pass TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM.
     */
    private String getRingtoneTypeLabel(int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Final step of the ringtone chain, run after permissions are granted. Checks in order:
     * external storage mounted, a playlist present, a valid index with an item, the item not a
     * live stream, and for TYPE_RINGTONE a device with telephony; each failure shows a long toast.
     * On success SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    String msg = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else {
                String msg = getString(R.string.error_no_playlist);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text is still saved
     * in onSaveInstanceState; the view lookup is cached until playTrack or onStop clears it.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Looks up and caches the current-time view; a missing view is skipped.
     */
    private void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * Each tick applies blinkVisible and then flips it; starting from false, the first tick hides
     * the time and the next shows it. Callers that stop the blinker set the time view VISIBLE
     * themselves, since it may stop while hidden.
     */
    private BlinkTimer controlsBlinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (timeView != null) {
                if (blinkVisible) {
                    timeView.setVisibility(View.VISIBLE);
                }
                else {
                    timeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Contents of the track info dialog, filled by showTrackInfo, saved in onSaveInstanceState and
     * restored in onCreate; trackInfoScrollY restores the dialog's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before the loading dialog is shown, cleared when info
     * arrives or the fetch is cancelled, and saved as "GettingTrackInfo".
     */
    AudioItem pendingTrackItem;
    /**
     * Running info fetch; the loading dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Compared by isNewBadHtml with a stream uri to decide whether stream stats are fetched; it is
     * saved under "LastBad7Html" and restored in onCreate.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog should be shown; the dialog's OK button and cancel listener
     * clear it.
     */
    boolean showingTrackInfo;
    private TrackInfoLoader pendingInfo;
    /**
     * True when a refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu then starts it. Saved as "StartProgressWhenActionReady".
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;

    /**
     * Expands the refresh item's action view when the menu exists; otherwise sets refreshSpinning
     * so onCreateOptionsMenu can start the spinner later. refreshSpinning is false once the
     * spinner is actually running.
     */
    private void startRefreshing() {
        boolean delayStart;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            delayStart = false;
        }
        else {
            delayStart = true;
        }
        refreshSpinning = delayStart;
    }

    /**
     * Collapses the spinner if the menu exists and clears the deferred flag either way.
     */
    private void stopRefreshing() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * True whenever the service's playlist isSameAs this activity's, whether the service is
     * playing, paused or stopped; false when either side is null.
     */
    private boolean isCurrentPlaylistPlaying() {
        boolean match = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
        return match;
    }

    /**
     * Updates seek bar and time once per second and posts itself again only while the service is
     * playing, so the loop ends on pause or stop. A position of -1 shows "0:00" and sets the seek
     * bar to -1.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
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
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }

        }
    };

    /**
     * Acts only when the service holds this activity's playlist. The title is read from the
     * service only when titleView is null, as after playTrack or onStop cleared it, so a fresh
     * track's text is picked up once. The progress loop is started only while playing.
     */
    private void updatePlaybackState() {
        if (audioService != null && isCurrentPlaylistPlaying()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }

            // Play/pause visibility follows the service's isPlaying result.
            updatePlayButtons(audioService.isPlaying());
        }
    }
	
	/**
	 * The playlist is handed to the manager through the static setCurrentPlaylist before the SAVE
	 * intent is sent, and the intent carries only the file name.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.action.SAVE",
		                           null, this, Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
		                "Shoutcastradio_1578022341_06d7619fe6_playlist.json");
		Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    /*
     * Hands the given playlist to the AudioService, keeping the service's current track selected.
     */
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before the service's list is compared with the new one.
                Playlist.prepare();
                // If the service's list is not this activity's list and is not the same
                // list as newPlaylist either, the service belongs to another player and is left
                // alone.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Find the index of the currently playing track in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Preserve the current playback state
                newPlaylist.playerState = audioService.getState();
            }
            // Reached also when the service had no playlist, in which case newPlaylist is handed
            // over unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also requires telephony, matching the refusal in
                // setAsRingtone.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(CONTEXT_MENU_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
	public void onItemClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();

    }

    /**
     * Makes index current in this activity's playlist, then, only if the adapter has an item there
     * and the service is bound, gives the service this playlist and sends its play action with
     * TRACK_INDEX. titleView is cleared so the next updatePlaybackState reads the new title from
     * the service.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // Set current track index
            playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }
        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);

            startService(intent);

            titleView = null;

            // Without a binding the play intent itself is used to bind, and onServiceConnected
            // refreshes the screen once connected.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches control buttons by view id. Play sends the playlist's current index, or 0 with no
     * playlist; pause and stop just send the service's actions. Previous and next delegate to the
     * service when it plays this list, else move this playlist's own index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // Move to previous track
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // Move to next track
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Flips between SEQUENTIAL and SHUFFLE starting from getDefaultShuffleMode, which
                // prefers this playlist's mode, then the service's, then SEQUENTIAL.
                if (getDefaultShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
                // current mode counts as OFF, so the next press sets ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        /*
         * item.getItemId() is the track position, if one is associated with the
         * item, else (int) -1.
         * item.getGroupId() is one of the CONTEXT_MENU constants defined above.
         */
        boolean handled = true;
        int position = item.getItemId();
        int type = item.getGroupId();
        if (position == -1) {
            handled = super.onContextItemSelected(item);
        }
        else {
            AudioItem audioItem;
            switch (type) {
                // Track info cannot be fetched inside the menu callback, so the item is stored and
                // the loading dialog shown; onPrepareDialog then starts the fetch.
                case CONTEXT_MENU_TRACK_INFO:
                    // Track info cannot be displayed in the context menu popup directly.
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                    break;

                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneEnabled) {
                        // When system settings are already writable the chain goes straight to the
                        // storage permission step; otherwise it begins with the write-settings
                        // dialog, which continues to the storage step from onActivityResult. The
                        // row position rides along as the type argument.
                        if (canWriteSystemSettings()) {
                            requestStoragePermission(CONTEXT_MENU_RINGTONE, position);
                        }
                        else {
                            requestWriteSettingsPermission(CONTEXT_MENU_RINGTONE, position);
                        }
                    }
                    break;

                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        if (canWriteSystemSettings()) {
                            requestStoragePermission(CONTEXT_MENU_NOTIFICATION_SOUND, position);
                        }
                        else {
                            requestWriteSettingsPermission(CONTEXT_MENU_NOTIFICATION_SOUND, position);
                        }
                    }
                    break;

                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        if (canWriteSystemSettings()) {
                            requestStoragePermission(CONTEXT_MENU_ALARM_SOUND, position);
                        }
                        else {
                            requestWriteSettingsPermission(CONTEXT_MENU_ALARM_SOUND, position);
                        }
                    }
                    break;

                case CONTEXT_MENU_SHARE:
                    // Shares the row's text from buildNowPlayingText; a missing item or missing
                    // playlist shows a toast instead and no share intent is started.
                    if (shareEnabled) {
                        String msg = getString(R.string.error_could_not_get_selected_item);
                        Intent sendIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                msg = buildNowPlayingText(audioItem);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                            }
                            else {
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            msg = getString(R.string.error_no_playlist);
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Both start entries simply play the row.
                case CONTEXT_MENU_START_PLAYBACK:
                case CONTEXT_MENU_START_STREAM:
                    playTrack(position);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                case CONTEXT_MENU_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the row is the current track of the
                        // service's playlist and that playlist matches this activity's.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Stops the row if it is the service's current track, and in any case with the
                // cache service bound resets that uri's cache progress to 0; the rows are redrawn
                // only if something changed.
                case CONTEXT_MENU_CACHE_STOP:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean updated = false;
                            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                                audioService.playerType = 3;
                                audioService.setAutoPlay(false);
                                audioService.stopPlayback();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(position), 0);
                                }
                                updated = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                updated = true;
                            }
                            if (updated) {
                                RecyclerView.Adapter adapter = playlistView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_PLAY_FROM_CACHE:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Two ids come from IdGenerator, giving each PendingIntent its own
                            // request code so earlier PendingIntents with the same target are not
                            // reused in their place.
                            int id = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            // The PLAY intent names the row, player type, playlist id, manager
                            // action prefix and title, plus a PendingIntent that reloads the
                            // playlist file; the whole intent is wrapped as autoplayIntent so the
                            // player can start once the download is done.
                            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                            Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            // Tells the player how to reload the playlist when it starts the cached track.
                            Intent loadIntent = Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1578022341_06d7619fe6_playlist.json");
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, id, intent, 0);
                            if (autoplayIntent != null) {
                                // With the cache service bound the download is requested directly;
                                // otherwise a DOWNLOAD intent with the same uri, autoplay flag and
                                // PendingIntent starts the cache service.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, autoplayIntent);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    startService(downloadIntent);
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

                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        // Plain download without autoplay, only for downloadable items that are
                        // not live streams; it falls back to a DOWNLOAD intent when the cache
                        // service is not bound.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                case CONTEXT_MENU_DELETE:
                    // Deletes the cached file for the row's uri, directly when bound, else through
                    // a DELETE intent.
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshing();
            }
        }
        else {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is stored before expanding, so updatePlaylistView can scroll
                // back after the new list arrives.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;

            case R.id.share: {
                // Share text comes from the service's now-playing text and current item's url when
                // it has a track, else from this playlist's current item, else from the app name.
                // Example: now-playing "Station X" with a url item gives the listening_to text for
                // "Station X" followed by a space and the uri.
                String msg = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sendIntent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /*
     * Called when the activity is closed.
     */
    @Override
	public void onStop() {
        super.onStop();

        // Save playlist
        if (playlistExpandable && !Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Stop cache sync task
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Disconnect AudioService
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        // Release AudioService broadcast receiver
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Release SetRingtoneService broadcast receiver
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Release PlaylistManager broadcast receiver
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleView = null;
        seekBar = null;
        stopRefreshing();
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled so its listener does not post to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    	AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * A primary swatch of -1 means none, and the panel keeps its color; the accent swatch is
     * passed on either way, with -1 making applyColorScheme use the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int primarySwatchColor, 
    							   	    int accentSwatchColor) {
        if (primarySwatchColor != -1) {
            toolbarSwatchColor = primarySwatchColor;

            // Update colors of controls
            LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.music_controls);
            if (buttonPanel != null) {
                buttonPanel.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyColorScheme(accentSwatchColor);
    }

    /**
     * Chooses the tint: the toolbar theme's text color when no swatch is given (left unchanged if
     * the attribute resolves to 0), otherwise the swatch. secondaryColor starts equal to it and is
     * replaced by the theme's accent when a theme is found. The tint is then applied to play,
     * pause, stop, title and time.
     */
    private void applyColorScheme(int accentSwatchColor) {
        if (accentSwatchColor == -1) {
            int theme = ThemeUtils.resolveAttr(this, 
       			 R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
            }
        }
        else {
        	primaryColor = accentSwatchColor;
        }

        secondaryColor = primaryColor;
        int themeResourceId = ThemeUtils.resolveAttr(this,
            R.attr.toolbar_theme);
        if (themeResourceId != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResourceId),
                                                          primaryColor);
        }

        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
        	trackTitleView.setTextColor(primaryColor);
        }

        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryColor);
        }

        ImageView stopImageView = (ImageView) findViewById(R.id.stop);
        if (stopImageView != null) {
            stopImageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean isParentReachable() {
	    // Delegates to the shared ParentChecker with the "material" key.
	    return parentChecker.isReachable(this, "material");
    }

    @Override
	public String[] getParentClassNamesArray() {
        // Parent screen class names come from a string array resource.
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

    public class AudioServiceReceiver extends BroadcastReceiver {
    	
    	@Override
        public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();

    		// Ignore events from other players.
    		if (!isCurrentPlaylistPlaying()) {
    			return;
    		}

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // Preparing shows the new title and the pause button and resets time to "0:00";
                // Playing refreshes from the service; Stopped resets seek bar and time and shows
                // play; Paused shows play and starts blinking the time.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        if (controlsBlinker != null && timeView != null) {
                            controlsBlinker.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }

                    case Playing:
                        updatePlaybackState();
                        updatePlayButtons(true);
                        if (controlsBlinker != null && timeView != null) {
                            controlsBlinker.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayButtons(false);
                        if (controlsBlinker != null && timeView != null) {
                            controlsBlinker.stop();
                            timeView.setVisibility(View.VISIBLE);
                        }
                        // Clear track title
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        if (controlsBlinker != null) {
                            controlsBlinker.start();
                        }

                        break;

                    default:
                        break;
                }
                // Every state change redraws the rows so their per-track indicators follow
                // playback.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates come in the SEEK_POSITION extra, 0 if absent; the seek bar
                // moves only if it has been found.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes no_track. A non-empty text is blanked while the
                // service is stopped and the title is not no_track, so a late text update cannot
                // restore a title that stopping cleared.
                if (text != null && text.length() != 0) {
                    // Once playback has stopped, keep the title cleared.
                    if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            }
            else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                     && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorString != null) {
                    setTrackTitle(errorString);
                }
            }

        }
	}

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isCurrentPlaylist = true;
                // Computed before the field is replaced, so it compares the service's list with
                // the old playlist: true when the service has no list or the same content, false
                // when no service is bound.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    isCurrentPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // Evaluated while the old playlist is still set, so the loaded list inherits the
                // old list's shuffle mode, or the service's, or SEQUENTIAL; repeat is always reset
                // to OFF.
                Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Reconciles the service's current track, rebuilds the list (which may run
                    // auto-play), saves the file, and then hands the service the new instance only
                    // if it was on this list.
                    updateServicePlaylist(playlist);
                    updatePlaylistView();
                    savePlaylist();
                    // Make this the current playlist in AudioService
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackState();
                    if (audioService != null) {
                        if (isCurrentPlaylistPlaying()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (controlsBlinker != null) {
                                    controlsBlinker.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so a fresh expansion is requested.
                expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as on load but without saving, since the EXPAND request already
                // asks the manager to save after expanding; the spinner stops in every case.
                boolean isCurrentPlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    isCurrentPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updateServicePlaylist(playlist);
                    updatePlaylistView();
                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshing();
            }
            else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                     && "com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This local statusText hides the field, so reading the error status leaves the
                // title text unchanged; only ERROR_EXPANDING acts, by stopping the spinner.
                String statusText = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    switch (PlaylistStatus.valueOf(statusText)) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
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
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }

    }

    /**
     * Reconciles cache records with files on disk and with playback for every playlist item, off
     * the main thread, reading playlist and services through the activity field; it returns
     * whether any record changed. Cancellation from onStop is checked before each item.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578022341_06d7619fe6 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean updated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                // Cache and auto-download settings are read once per run.
                boolean cacheFiles = CacheSettings.isCacheEnabled();
                boolean requestDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if (isCurrentPlaylist) {
                        currentItem = activity.audioService.getCurrentItem();
                    }
                    else {
                        // With the service on another list, validFileRequired is false for every
                        // item, since it also requires isCurrentPlaylist.
                        currentItem = AudioItem.empty();
                    }
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if (!(isCancelled())) {
                            AudioItem item = activity.playlist.getItem(i);
                            if (item != null) {
                                // Checks the download status
                                String filePath = item.uri;
                                boolean validFileRequired = isCurrentPlaylist && item.isSameAs(currentItem);
                                if (activity.audioCacheService.isDownloaded(filePath)) {
                                    boolean exists = false;
                                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(filePath);
                                    // A locked record is unlocked when caching is off, it has no
                                    // file name, or its file is missing; an unlocked DOWNLOADED
                                    // record is locked if its file exists and reset to NONE
                                    // otherwise.
                                    if (cacheItem.locked) {
                                        if (cacheFiles && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String newFilePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(newFilePath);
                                            if (file.exists()) {
                                                exists = true;
                                            }
                                        }
                                        if (!exists) {
                                            activity.audioCacheService.setLocked(filePath, false);
                                            updated = true;
                                        }
                                    }
                                    else {
                                        if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                            if (cacheFiles && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                                String newFilePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                                File file = new File(newFilePath);
                                                if (file.exists()) {
                                                    exists = true;
                                                }
                                            }
                                            if (exists) {
                                                activity.audioCacheService.setLocked(filePath, true);
                                            }
                                            else {
                                                activity.audioCacheService.setStatus(filePath, CacheItem.CacheState.NONE);
                                            }
                                            updated = true;
                                        }
                                    }
                                    CacheItem.CacheState currentState = cacheItem.state;
                                    // With auto-download on, queued records that are downloadable
                                    // and not live streams are downloaded now; PLAYING or
                                    // STREAMING records that are not the service's current item
                                    // are set to STOPPED.
                                    if (requestDownload && currentState == CacheItem.CacheState.QUEUED) {
                                        if (item.isDownloadable() && !item.type.isLiveStream()) {
                                            activity.audioCacheService.downloadFile(item.uri);
                                        }
                                    }
                                    else if ((currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING)
                                             && !validFileRequired) {
                                        activity.audioCacheService.setStatus(filePath, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                                // The service's current item is marked STREAMING, PLAYING or
                                // PAUSED from the service's state, whether or not it is
                                // downloaded; a stopped service leaves it as is.
                                if (isCurrentPlaylist && validFileRequired) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.setStatus(filePath, CacheItem.CacheState.STREAMING);
                                        }
                                        else {
                                            activity.audioCacheService.setStatus(filePath, CacheItem.CacheState.PLAYING);
                                        }
                                        updated = true;
                                    }
                                    else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setStatus(filePath, CacheItem.CacheState.PAUSED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // With no audio service bound, only the lock and unlock checks run, since
                    // there is no playback state to mirror.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if (!(isCancelled())) {
                            AudioItem item = activity.playlist.getItem(i);
                            if (item != null) {
                                // Checks the download status
                                String filePath = item.uri;
                                if (activity.audioCacheService.isDownloaded(filePath)) {
                                    boolean exists = false;
                                    CacheItem cacheItem = activity.audioCacheService.getCacheItem(filePath);
                                    if (cacheItem.locked) {
                                        if (cacheFiles && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String newFilePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(newFilePath);
                                            if (file.exists()) {
                                                exists = true;
                                            }
                                        }
                                        if (!exists) {
                                            activity.audioCacheService.setLocked(filePath, false);
                                            updated = true;
                                        }
                                    }
                                    else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (cacheFiles && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String newFilePath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                            File file = new File(newFilePath);
                                            if (file.exists()) {
                                                exists = true;
                                            }
                                        }
                                        if (exists) {
                                            activity.audioCacheService.setLocked(filePath, true);
                                        }
                                        else {
                                            activity.audioCacheService.setStatus(filePath, CacheItem.CacheState.NONE);
                                        }
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                if (activity.playlist != null) {
                    AudioCacheService currentService = activity.audioCacheService;
                }
            }
            return updated;
        }

        @Override
        protected final void onPostExecute(Object args) {
            // The Boolean from doInBackground decides whether the rows are redrawn; a cancelled
            // task does not touch the list.
            Boolean updated = (Boolean)args;
            if (!(isCancelled())) {
                if (updated && activity.playlistView != null) {
                    RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter on first use, otherwise swaps in the current playlist, then scrolls back
     * to the saved row. The auto-play block mirrors onServiceConnected and clears the same
     * markers, so whichever runs first with both playlist and service present performs the single
     * attempt.
     */
    private void updatePlaylistView() {
        if (playlistView == null) {
            return;
        }

        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this,
                                                        this,
                                                        this,
                                                        playlist,
                                                        R.layout.audio_list_row_shoutcastradio_1578022341_06d7619fe6));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Fallback chain: this playlist's mode, then the service's, then SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode getDefaultShuffleMode() {
        Playlist.ShuffleMode shuffle = null;
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            }
            else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, which may be the same object,
     * and stores its name under "PLAYLIST_MODE" with a synchronous commit. A null or empty
     * message, as from the options menu, shows no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        // Update the playlist in the UI.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Sets repeat on the service through setRepeatMode and on this playlist directly, then stores
     * its name under "REPEAT_MODE"; the toast rule matches setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Empty messages are ignored; otherwise the shared toast's text is replaced and shown.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Gives the manager a freshly built playlist with this activity's key, shuffle mode and owner
     * class as its current playlist, then sends EXPAND with the four resource array ids, the file
     * name and a save-after-expanding flag. The spinner starts at once; PLAYLIST_EXPANDED or an
     * ERROR with ERROR_EXPANDING stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.action.EXPAND",
                                   null, getApplicationContext(), Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578022341_06d7619fe6/radio_playlist_28";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getDefaultShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022341_06d7619fe6_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022341_06d7619fe6_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022341_06d7619fe6_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022341_06d7619fe6_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022341_06d7619fe6_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshing();
    }

    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
    }

    /**
     * Scrolls to the stored "listIndex", defaulting to 0, the top of the list.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // Uses the first fully visible row, or 0 when none is fully visible, and also stores
            // the playlist's state name and current index; commit writes synchronously.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the mark.
        configChangePending = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads refresh on restart only for expandable playlists.
        if (playlistExpandable) {
        	AdManager.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause, so updatePlaylistView can restore it when
        // the list is rebuilt.
        saveScrollPosition();
        configChangePending = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here match the reads in onCreate. The pending item is written only when a fetch is
        // running, and the dialog scroll offset only while the dialog is showing and its scroll
        // view exists; onCreate reads 0 when it is absent.
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    private boolean isNewBadHtml(String url) {
        // True for any non-null url that differs from lastBadHtml; while lastBadHtml is null,
        // every non-null url counts as new.
        boolean result = url != null && !url.equals(lastBadHtml);
        return result;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022341_06d7619fe6_activity_title);
    }

	
	/***************************************************************************
	 * Dialog methods
	 **************************************************************************/

	@Override
	protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and reused until removeDialog. The track info view
        // is kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read
        // its scroll position; OK and cancel both clear showingTrackInfo.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Get the layout inflater
                LayoutInflater inflater = LayoutInflater.from(this);

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // Build the dialog and specify the view to show in it
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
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

            case DIALOG_LOADING_TRACK_INFO:
                // Cancelling the loading dialog cancels the fetch and removes the dialog, so the
                // next showDialog builds it anew.
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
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
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on each showDialog. For track info, each of artist, album, year, stream stats and
        // description shows its heading, divider and text only when non-empty, and the title falls
        // back to track_has_no_title. For the loading dialog it starts the fetch for
        // pendingTrackItem.
        super.onPrepareDialog(id, dialog);
        AudioItem item;
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleTextView != null) {
                            titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                        }
                        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.VISIBLE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setText(trackInfoArtist);
                                artistTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.GONE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.GONE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setVisibility(View.GONE);
                            }
                        }
                        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.VISIBLE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setText(trackInfoAlbum);
                                albumTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.GONE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.GONE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setVisibility(View.GONE);
                            }
                        }
                        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeadingView != null) {
                                yearHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.VISIBLE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (yearHeadingView != null) {
                                yearHeadingView.setVisibility(View.GONE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.GONE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setVisibility(View.GONE);
                            }
                        }
                        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.GONE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.GONE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setVisibility(View.GONE);
                            }
                        }
                        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setText(trackInfoDescription);
                                descriptionTextView.setVisibility(View.VISIBLE);
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // The scroll offset is applied in a posted runnable, after the
                                    // dialog content has been laid out, so scrollTo has the final
                                    // height to work with.
                                    scrollView.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.GONE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.GONE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            case DIALOG_LOADING_TRACK_INFO:
                item = this.pendingTrackItem;
                if (item != null) {
                    // Live streams fetch stream statistics through StreamInfoTask only when
                    // isNewBadHtml accepts the uri; otherwise the dialog is filled at once from
                    // empty stats.
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingTrackItem = item;
                            // Start downloading track info
                            final AudioItem trackInfo = item;
                            final StreamInfoTask.Listener pendingInfoListener = new StreamInfoTask.Listener() {

                                @Override
                                public void onStatsLoaded(final ShoutcastStats stats) {
                                    showTrackInfo(trackInfo, stats);
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(pendingInfoListener);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[] {item.uri});
                        }
                        else {
                            showTrackInfo(item, ShoutcastStats.empty());
                        }
                    }
                    else {
                        pendingTrackItem = item;
                        final AudioItem pendingItem = item;
                        // For files the listener builds a new item from the original uri,
                        // description and type, with the fetched title (or the original when null)
                        // plus album, artist and year, and passes it to showTrackInfo.
                        final TrackInfoTask.Listener pendingInfoListener = new TrackInfoTask.Listener() {

                            @Override
                            public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                                final AudioItem trackInfo = new AudioItem(pendingItem.uri,
                                        (title != null) ? title : pendingItem.title, pendingItem.description, pendingItem.type);
                                trackInfo.album = album;
                                trackInfo.artist = artist;
                                trackInfo.year = year;
                                showTrackInfo(trackInfo);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(pendingInfoListener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filePath = item.uri;
                                // Asset paths are prefixed with the playlist folder unless it is
                                // null or empty; folder "music" and uri "a.mp3" open
                                // "music/a.mp3".
                                String rootPath = playlist != null ? playlist.folder : null;
                                if (rootPath != null) {
                                    if (!"".equals(rootPath)) {
                                        filePath =  (new StringBuilder())
                                                    .append(rootPath)
                                                    .append("/")
                                                    .append(filePath).toString();
                                    }
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filePath)});
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the fetch is abandoned and
                                // removal of the loading dialog is posted so it happens after the
                                // current showDialog call finishes.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Items that are neither live streams nor assets get their info from
                            // HtmlInfoTask reading the item's uri.
                            HtmlInfoTask htmlInfoTask = new HtmlInfoTask(pendingInfoListener);
                            trackInfoTask = htmlInfoTask;
                            htmlInfoTask.execute(new String[] {item.uri});
                        }
                    }
                }
                else {
                    // With no pending item, as after a cancelled fetch, the loading dialog is only
                    // removed, again through a post.
                    if (handler != null) {
                        handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_LOADING_TRACK_INFO);
                                }
                            });
                    }
                }
                break;
        }

    }

    /**
     * Called from the fetch listener: the task and pending item are cleared on the calling thread,
     * while dialog work and field updates are posted to the main thread. The loading dialog is
     * removed before the info dialog is shown, with scroll reset to the top.
     */
    void showTrackInfo(final AudioItem trackInfo) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING_TRACK_INFO);
                    trackInfoTitle = trackInfo.title;
                    trackInfoAlbum = trackInfo.album;
                    trackInfoArtist = trackInfo.artist;
                    trackInfoYear = trackInfo.year;
                    trackInfoDescription = trackInfo.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * For live streams. Stats other than the shared empty instance add the current song under the
     * title after two line separators, and build a stream summary of online or offline (status
     * nonzero means online), current and unique listeners, peak, maximum and bitrate, one per
     * line. Artist, album and year are blanked, since streams supply none.
     */
    void showTrackInfo(final AudioItem trackInfo, final ShoutcastStats stats) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING_TRACK_INFO);
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String systemLineSeparator = System.getProperty("line.separator");
                        trackInfoTitle =
                                (stats.getSongTitle().length() > 0
                                ? trackInfo.title +
                                  systemLineSeparator + systemLineSeparator + stats.getSongTitle()
                                : trackInfo.title);
                        trackInfoShoutcast = "" +
                             getString(stats.status != 0 ? R.string.metadata_status_online :
                                                           R.string.metadata_status_offline) +
                             systemLineSeparator +
                             getString(R.string.metadata_current_listeners,
                                       stats.currentListeners, stats.uniqueListeners) +
                             systemLineSeparator +
                             getString(R.string.metadata_peak_listeners, stats.peakListeners) +
                             systemLineSeparator +
                             getString(R.string.metadata_max_listeners, stats.maxListeners) +
                             systemLineSeparator +
                             getString(R.string.metadata_bitrate, stats.bitrate);
                    }
                    else {
                        trackInfoTitle = trackInfo.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = trackInfo.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(trackInfo.uri);
                }
            });
        }
    }
}
