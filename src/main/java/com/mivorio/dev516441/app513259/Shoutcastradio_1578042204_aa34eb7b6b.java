/*
 * An Android activity that lists the tracks of one radio playlist and drives playback through a
 * bound AudioService. It also binds an AudioCacheService for downloads and cache state. The
 * playlist is either built straight from resource arrays or, when expandable, loaded, expanded and
 * saved by the PlaylistManager service, whose results arrive as local broadcasts. onStart binds
 * both services and registers three local receivers, and onStop reverses all of that, so state
 * that the service callbacks set is only valid between the two. Context-menu actions cover setting
 * sounds, sharing, track-info dialogs and cache downloads; permission prompts and async lookups
 * carry their pending request in fields across callbacks.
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
 * The activity passes itself to its PlaylistAdapter as the row click listener and as the row
 * context-menu listener. It also serves as the click listener for the transport buttons, so
 * onClick tells them apart by view id.
 */
public class Shoutcastradio_1578042204_aa34eb7b6b extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so it is shared by every instance; it is read only by isParentReachable, which
     * passes it the key "material".
     */
    private final static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    // Used as the argument for the app name lookup when sharing.
    int defaultColor = -1;

    /**
     * Keys for the saved-instance Bundle; onSaveInstanceState writes each one and onCreate reads
     * it back, so a renamed key must be changed on both sides.
     */
    private final static String LAST_BAD_HTML = "LastBad7Html";
    private final static String GETTING_TRACKINFO = "GettingTrackInfo";
    private final static String SHOWING_TRACKINFO = "ShowingTrackInfo";
    private final static String TRACKINFO_TITLE = "TrackInfoTitle";
    private final static String TRACKINFO_ALBUM = "TrackInfoAlbum";
    private final static String TRACKINFO_ARTIST = "TrackInfoArtist";
    private final static String TRACKINFO_YEAR = "TrackInfoYear";
    private final static String TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String TRACKINFO_DESCRIPTION = "TrackInfoDescription";
    private final static String TRACKINFO_SCROLL_Y = "TrackInfoScrollY";
    private final static String PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH = "NeedRefreshAction";
    private final static String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private final static String STATUS_TEXT = "StatusText";
    /**
     * Sound-setting kinds. Each value is also the request code given to requestPermissions, so
     * onRequestPermissionsResult switches on these same numbers; startSetSound maps them to
     * RingtoneManager types.
     */
    private final static int PERMISSIONS_RINGTONE = 1;
    private final static int PERMISSIONS_NOTIFICATION = 2;
    private final static int PERMISSIONS_ALARM = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult; it must not
     * collide with the three permission codes above.
     */
    private final static int PERMISSION_WRITE_SETTINGS = 50;
    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    private final static int DIALOG_TRACKINFO = 2;
    private final static int DIALOG_PROGRESS = 3;
    private static boolean defaultEnabled = true;
    private int toolbarColor;
    /**
     * -1 means no sound-setting request is pending; both fields are set together before any
     * permission prompt and reset together once it resolves or is dismissed.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionTrack = -1;
    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is created lazily and reused by showToast, so a new message replaces the text of
     * the one on screen instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * Starting colours for the control tint; applyThemeColors overwrites both.
     */
    private int themeColor = 0xdfffffff;
    private int themeAccentColor = 0xdfffffff;
    /**
     * Set only in serviceConnection and cleared in onDestroy, so every use must allow for null.
     */
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * True while a bind is in flight, so that onStart does not issue a second bindService before
     * onServiceConnected arrives; onStop resets it.
     */
    private boolean serviceBinding = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The binder must be a ServiceBinder; the service instance comes from its serviceRef,
            // and the null checks below allow for get() returning null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refreshes the title, time and buttons right away so they match whatever the service
            // is already doing.
            updatePlayerUi();
            // Resuming onto a paused track of this playlist starts the blinking of the elapsed
            // time, just as a Paused broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null)
                    blinkTimer.start();
            }

            // Reconciles the two playlists only once both the activity's playlist and the service
            // exist; if the playlist arrives later, refreshPlaylistView does the auto-play part
            // instead.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Adopting the service's instance means that index and player-state changes
                    // made by the service show up directly in this activity's list.
                    if (playlist.isSameAs(servicePlaylist)) {
                        // the service already holds this playlist, so use its copy
                        playlist = servicePlaylist;
                        // The same value 3 is assigned wherever this activity hands the service a
                        // playlist, and it is also sent as the PLAYER_TYPE extra.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // no playlist in the service yet, so set it
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // && binds tighter than ||, so this reads stopped OR (paused AND on another
                // playlist). For example, paused on this same playlist gives false, so reopening
                // the screen does not restart a paused track.
                boolean canAutoPlay = audioService.isStopped()
                        || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                // A track requested by the launching intent wins over play-first; both flags are
                // cleared so refreshPlaylistView will not start playback a second time.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay)
                        playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstOnStart = false;
                    return;
                }
                // On a fresh launch that did not come from a notification, the first track starts
                // automatically; this happens only when the service is idle or paused on another
                // list.
                if (playFirstOnStart) {
                    if (canAutoPlay)
                        playTrackAt(0);
                    playFirstOnStart = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The cache service arrives the same way as the audio service, through
            // ServiceBinder.serviceRef.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // Selects the shared cache file and folds this activity's own cache file into it
            // before anything reads cache state.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578042204_aa34eb7b6b_cache.dat");
            // A new sync task is started on every connection; onStop cancels it. The activity
            // field must be set before execute because doInBackground reads playlist and services
            // through it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578042204_aa34eb7b6b.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Clears cacheConnectionState together with the bound flag.
            cacheConnectionState = null;
        }
    };
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * These flags gate both the context-menu entries added in onCreateItemContextMenu and the
     * handlers in onContextItemSelected; with the first three false, the sound items are never
     * offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Non-null only when the options menu was built with needRefresh set; showRefreshAction and
     * hideRefreshAction expand or collapse it.
     */
    private MenuItem refreshMenuItem;
    private Playlist playlist;
    private View trackInfoView;
    /**
     * Track-info dialog contents; showTrackInfo and the file listener fill them, onPrepareDialog
     * displays them, and they survive rotation through the saved Bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The lookup task now running, if any; it is cancelled when the progress dialog is cancelled
     * or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched. It is saved as a Parcelable, so after recreation
     * onCreate sees it, the playlist age limit becomes 0, and the lookup can run again.
     */
    AudioItem pendingItem;
    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader cacheConnectionState;
    /**
     * Last text put in the title view, kept so it can be saved and restored across recreation.
     */
    private String statusText;
    /**
     * needRefresh decides whether the refresh menu item exists; progressWhenReady records an
     * expansion started before that item existed.
     */
    private boolean needRefresh;
    private boolean progressWhenReady;
    /**
     * Both auto-play requests are consumed by whichever of onServiceConnected or
     * refreshPlaylistView first finds the playlist and the service both present.
     */
    private boolean playFirstOnStart;
    private int autoPlayTrack = -1;
    private boolean playlistExpandable;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Flips on every BlinkTimer tick, so the elapsed time alternates between visible and invisible
     * while paused.
     */
    private boolean timeBlinkVisible = false;
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });
    protected RecyclerView trackList;
    protected LinearLayoutManager listLayoutManager;
    /**
     * Created on the main thread, so runnables posted here run on the UI thread even when
     * background task callbacks post them.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int rotation = -1;
    boolean showingTrackInfo;
    /**
     * volatile because lookup callbacks can read it off the main thread. A live stream whose URI
     * equals it skips the network fetch in onPrepareDialog.
     */
    volatile String lastFailedUrl;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Updates the time (and seek bar, when present) once a second; it reschedules itself only
     * while the service reports playing, so pausing or stopping ends the loop on its own.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    // getPosition returns -1 when no position is available; the text then falls
                    // back to "0:00".
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds "radio_event" from the lowercased word.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the PlaylistManager service to rebuild the playlist from the resource arrays. The
     * manager answers with a PLAYLIST_EXPANDED or ERROR broadcast, which PlaylistManagerReceiver
     * handles and uses to stop the refresh indicator.
     */
    private void startPlaylistExpansion() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.class);
        // The expander only holds settings here (key, source, modes, owner); the items come from
        // the resource ids put on the intent below.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578042204_aa34eb7b6b/radio_playlist_36";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        // The built playlist is stored in the manager's static slot before startService, so the
        // service already finds it when it handles the EXPAND action.
        Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578042204_aa34eb7b6b_playlist.json");
        // With this flag the manager writes the expanded list to the JSON file itself, which is
        // why the EXPANDED branch of the receiver does not call savePlaylist.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shows the refresh indicator now, or flags it to start once the options menu exists.
        showRefreshAction();
    }

    /**
     * Shows the current playlist in the list, creating the adapter on first use and otherwise
     * swapping its data, then restores the saved scroll position. It also carries out a pending
     * auto-play when the service is already bound; otherwise onServiceConnected does that later.
     */
    private void refreshPlaylistView() {
        if (trackList == null)
            return;

        if (trackList.getAdapter() == null)
            trackList.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_shoutcastradio_1578042204_aa34eb7b6b));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                // Same rule as in onServiceConnected: play if stopped, or if paused on a different
                // playlist.
                boolean equals = playlist.isSameAs(audioService.getPlaylist());
                // play when the service is stopped, or paused on a different playlist
                if (audioService.isStopped() || audioService.isPaused() && !equals) {
                    playTrackAt(autoPlayTrack);
                }
                // Reset whether or not playback started, so a later refresh never replays the
                // intent's track.
                autoPlayTrack = -1;
            } else {
                // Nothing pending: returns without touching the flags.
                if (!playFirstOnStart)
                    return;
                boolean equals = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !equals) {
                    playTrackAt(0);
                }
            }
            // Reached only on the auto-play paths, so the play-first request is consumed exactly
            // once.
            playFirstOnStart = false;
        }
    }

    /**
     * Builds the "listening to" line for sharing. With a title, any of artist, album and year
     * follow in brackets, comma-separated in that order, and a URL item adds its uri; for example
     * title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". Without a title only
     * the uri is used, and a null item gives an empty value inside the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String artistAlbumGenre = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveYear = year != null && year.length() > 0;
            artistAlbumGenre = item.title;
            if (haveArtist || haveAlbum || haveYear) {
                artistAlbumGenre += " (";
                if (haveArtist) {
                    artistAlbumGenre += artist;
                    if (haveAlbum) {
                        artistAlbumGenre += ", " + album;
                    }
                    if (haveYear)
                        artistAlbumGenre += ", " + year;
                } else if (haveAlbum) {
                    artistAlbumGenre += album;
                    if (haveYear) {
                        artistAlbumGenre += ", " + year;
                    }
                } else if (haveYear) {
                    artistAlbumGenre += year;
                }
                artistAlbumGenre += ")";
            }
            // A space is inserted only when text precedes the uri; the title is non-empty at this
            // point, so in practice the separator is always added.
            if (item.hasUrl()) {
                if (artistAlbumGenre.length() > 0)
                    artistAlbumGenre += " ";
                artistAlbumGenre += item.uri;
            }
        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            artistAlbumGenre = item.uri;
        }

        return getString(R.string.listening_to, artistAlbumGenre);
    }

    /**
     * Carries out a sound-setting request once external-storage write access is granted. Without
     * it, the method either shows an explanation first or asks straight away, and the answer comes
     * back in onRequestPermissionsResult under the request code equal to type. With access it acts
     * at once; in both branches the pending fields are cleared afterwards.
     */
    private void startSetSound(int type, int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;
        boolean hasWritePermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWritePermission) {

            // True when the user refused before without choosing never-ask-again, so a confirm
            // dialog explains the request before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // explain why the permission is needed before requesting it
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1578042204_aa34eb7b6b.this,
                                                new String[]{
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                pendingPermissionType);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        // Declining or dismissing clears the pending request, so a
                                        // later permission result or settings return cannot act on
                                        // a stale track.
                                        pendingPermissionType = -1;
                                        pendingPermissionTrack = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        }
                );

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        type); // the permission type doubles as the request code
            }
        } else {
            // Maps the activity's 1..3 codes to RingtoneManager types; an unknown code does
            // nothing but still clears the pending state.
            switch (type) {
                case PERMISSIONS_RINGTONE:
                    setSoundAsType(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSIONS_NOTIFICATION:
                    setSoundAsType(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSIONS_ALARM:
                    setSoundAsType(track, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * Row taps play the tapped track; negative positions such as RecyclerView.NO_POSITION (-1) are
     * ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0)
            return;

        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Encodes the action in the menu group id and the row position in the item id, so that
     * onContextItemSelected can read both back from the MenuItem. An invalid position yields an
     * empty menu.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position))
            return;
        AudioItem item = playlist.getItem(position);

        // Track info is offered only when the row has an item, and the header uses its title;
        // otherwise a generic header is shown.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        // Ringtone is also hidden on devices without a phone radio, since setSoundAsType refuses
        // ringtones there.
        if (ringtoneAllowed && hasTelephony())
            menu.add(1, position, 0,
                    R.string.audio_context_menu_ringtone);
        if (notificationAllowed)
            menu.add(2, position, 0,
                    R.string.audio_context_menu_notification_sound);
        if (alarmAllowed)
            menu.add(3, position, 0,
                    R.string.audio_context_menu_alarm_sound);
        if (shareAllowed)
            menu.add(4, position, 0,
                    R.string.audio_context_menu_share);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578042204_aa34eb7b6b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Radio"; }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handles the return from the system write-settings screen. If access is now granted and a
     * request is pending, startSetSound resumes it, which may still ask for storage permission;
     * otherwise the pending request is dropped. super always sees the result too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PERMISSION_WRITE_SETTINGS:
                // from startActivityForResult(ACTION_MANAGE_WRITE_SETTINGS)
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                        startSetSound(pendingPermissionType, pendingPermissionTrack);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionTrack = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Transport controls. Play hands the service this playlist and starts at its current index (0
     * without a playlist). Pause and stop only send actions to the service. Prev and next go
     * through the service when it plays this playlist, and otherwise only move the local index.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                // The playlist is set before the play intent is sent, so the service resolves
                // TRACK_INDEX against this playlist rather than one it held before.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                int index = 0;
                if (playlist != null) {
                    index = playlist.getCurrentIndex();
                }
                Intent intent = new Intent(
                        audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is not playing this list, the highlight moves locally and
            // notifyDataSetChanged redraws it without starting playback.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(
                        audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(
                        audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between the two modes and persists the choice; any mode other than
            // SEQUENTIAL switches back to SEQUENTIAL.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // A null playlist or repeat mode counts as OFF, so the first press always selects
            // ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches the row context menu: the item id is the row position and the group id is the
     * action set in onCreateItemContextMenu. An id of -1 and unknown groups go to super; every
     * handled group returns true even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);
        else {
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneAllowed) {
                        // From API 23 changing system sounds needs the WRITE_SETTINGS grant;
                        // requestWriteSettingsPermission records the request, and onActivityResult
                        // resumes it through startSetSound.
                        if (!canWriteSettings())
                            requestWriteSettingsPermission(PERMISSIONS_RINGTONE, position);
                        else
                            startSetSound(PERMISSIONS_RINGTONE, position);
                    }
                    break;
                case 2: // notification
                    if (notificationAllowed) {
                        if (!canWriteSettings())
                            requestWriteSettingsPermission(PERMISSIONS_NOTIFICATION, position);
                        else
                            startSetSound(PERMISSIONS_NOTIFICATION, position);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmAllowed) {
                        if (!canWriteSettings())
                            requestWriteSettingsPermission(PERMISSIONS_ALARM, position);
                        else
                            startSetSound(PERMISSIONS_ALARM, position);
                    }
                    break;
                case 4:   // share
                    if (shareAllowed) {
                        // Stays null when there is no playlist or item, in which case only an
                        // error toast is shown.
                        Intent shareIntent = null;

                        AudioItem audioItem;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String artistAlbumGenre;

                                artistAlbumGenre = buildNowPlayingText(audioItem);
                                if (artistAlbumGenre.length() == 0) {
                                    artistAlbumGenre = getString(R.string.listening_to,
                                            AppInfo.getAppName(this, defaultColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, artistAlbumGenre);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // for DIALOG_PROGRESS reads it to start the lookup.
                            pendingItem = audioItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                // Download-then-play: a PendingIntent is built that will tell AudioService to play
                // this position in this playlist, and the cache service fires it once the file is
                // downloaded. Live streams and non-downloadable items are skipped.
                case 11:   // start download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            String audioItemTitle;
                            int requestCode;
                            Intent downloadService;
                            PendingIntent pendingIntent;

                            // Each PendingIntent takes a fresh request code from IdGenerator, so
                            // PendingIntents for different tracks stay distinct and do not
                            // overwrite each other's extras.
                            requestCode = IdGenerator.next();
                            audioItemTitle = audioItem.title;
                            downloadService = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            downloadService.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                            downloadService.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            downloadService.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id);
                            downloadService.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.getActionPrefix());
                            if (audioItemTitle != null && !audioItemTitle.isEmpty())
                                downloadService.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", audioItemTitle);
                            // A nested PendingIntent is included that reloads the playlist JSON,
                            // to go with the PLAYLIST_ID and the manager prefix.
                            Intent loadIntent = Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1578042204_aa34eb7b6b_playlist.json");
                            downloadService.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            pendingIntent = PendingIntent.getService(this, requestCode, downloadService,
                                    0);
                            if (pendingIntent != null) {
                                // With the cache service bound the call is direct; otherwise the
                                // same request is sent as a DOWNLOAD intent, with AUTOPLAY true
                                // and the PendingIntent attached.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                                } else {
                                    Intent cacheIntent;

                                    cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(cacheIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Same download as group 11 but without a play-when-done intent; an unbound cache
                // service gets AUTOPLAY false.
                case 12: // queue download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            Intent cacheIntent;

                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.uri);
                            } else {
                                cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                            audioCacheService.cancelDownload(audioItem.uri);
                    }
                    break;
                case 14:
                case 15:
                    playTrackAt(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16: // pause
                    // Pause and stop act only when the chosen row is the service's current track
                    // in this playlist; otherwise they do nothing.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Resets saved progress for the row to 0. If the row is the service's current
                // track, playback also stops; otherwise the reset needs the bound cache service.
                // The list is redrawn only if something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needUpdate = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            needUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            needUpdate = true;
                        }
                        if (needUpdate) {
                            RecyclerView.Adapter adapter = trackList.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19: // delete download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            Intent cacheIntent;

                            // Without a bound cache service the deletion is sent as a DELETE
                            // intent, so it still happens.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            } else {
                                cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
    }

    /**
     * Sets up the controls and list, restores saved dialog and menu state, and records any
     * auto-play request. It then decides where the playlist comes from: a manager LOAD when the
     * track list is expandable, a direct build from resources when it is not, or the load already
     * in progress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578042204_aa34eb7b6b_activity_title);

        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(
                    R.layout.radio_controls);
            // -1 is ViewStub.NO_ID, so the inflated root keeps the id given in its own layout.
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view == null)
                viewStub.setVisibility(View.GONE);
        }
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        trackList = findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(listLayoutManager);

        // Looked up once; a non-default value survives only within this instance.
        if (defaultColor == -1)
            defaultColor = AppInfo.getNameId(this);
        // restore any saved track info data
        boolean gettingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO);
            // A showing dialog or an unfinished lookup both count as getting info; that forces the
            // playlist load below to use a maximum age of 0.
            gettingInfo = showingTrackInfo;
            lastFailedUrl = savedInstanceState.getString(LAST_BAD_HTML);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACKINFO);
            if (pendingItem != null)
                gettingInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                // Puts the saved status text back in the title view before any service update
                // arrives.
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(PROGRESS_WHEN_READY);
            needRefresh = savedInstanceState.getBoolean(NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
        }
        // if delivered an intent to auto-play an item, save it in autoPlayTrack
        Intent intent = this.getIntent();
        boolean fromNotification = false;
        // Intent extras are honoured only on a fresh start; after recreation autoPlayTrack keeps
        // -1 and playFirstOnStart is false.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, a first launch from the launcher gives true, while a launch with
        // fromNotification true, or any recreation, gives false.
        playFirstOnStart = savedInstanceState == null && !fromNotification;
        // Skips starting a second load when the manager is already loading, for example after a
        // rotation during a load.
        if (!Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_types,
                    R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // a saved playlist up to a day old is reused unless track info is being restored
                long time = showingTrackInfo || gettingInfo ? 0 : 24L * 60 * 60 * 1000;

                // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
                // makes PlaylistManagerReceiver start an expansion.
                intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1578042204_aa34eb7b6b_playlist.json");
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", time);
                startService(intent);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays and
                // shown at once, without the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578042204_aa34eb7b6b/radio_playlist_36";
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_files,
                        R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_titles,
                        R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_descriptions,
                        R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getPlaylistMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // On recreation the restored flags are kept; they are only recomputed on a fresh
            // start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_types,
                        R.array.Shoutcastradio_1578042204_aa34eb7b6b_track_files);
                needRefresh = playlistExpandable;
            }
            // Restores the refresh indicator if an expansion is still running.
            if (Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, linearLayout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // -1 selects the theme's toolbar text colour until onToolbarSwatchReady supplies a swatch.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs: each id is created once and reused until removeDialog, while
     * onPrepareDialog refreshes its contents on every show. OK and cancel on the track-info dialog
     * clear showingTrackInfo, so it is not restored after rotation.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater inflater;

        switch (id) {
            case DIALOG_TRACKINFO:
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater
                        .inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int button) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dlg) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the progress dialog stops the lookup, drops
                                // pendingItem and removes the dialog, so the next request builds a
                                // new one. The cleanup runs only while a task is recorded.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingItem = null;
                                    removeDialog(DIALOG_PROGRESS);
                                }
                            }
                        });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Builds the options menu. The share item is pinned to the action bar, and the refresh item is
     * kept only when needRefresh is set. If an expansion started before the menu existed,
     * progressWhenReady is set and showRefreshAction now expands the item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareItem =
                    menu.findItem(R.id.share);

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

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshAction();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Delegates to the base overload that takes the inflater, passing false.
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Loads the banner into the content ad area once more, this time on the delayed-load callback.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, linearLayout);
    }

    /**
     * Cancels the running lookup so its callback cannot post into a destroyed activity, and drops
     * the service reference.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Options menu. Repeat items need a playlist and otherwise fall through to super. The shuffle
     * items return false, so super also handles them. Share prefers the service's now-playing text
     * and falls back to the local current item, and then to the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        Playlist.ShuffleMode playlistMode;
        Playlist.RepeatMode repeatMode;

        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    retValue = true;
                    break;
                }
                retValue = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    retValue = true;
                    break;
                }
                retValue = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    retValue = true;
                    break;
                }
                retValue = false;
                break;
            case R.id.shuffle_mode_off:
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(playlistMode, null);
                retValue = false;
                break;
            case R.id.shuffle_mode_on:
                playlistMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(playlistMode, null);
                retValue = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                retValue = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshPlaylistView can
                // restore it when the expanded list arrives.
                saveListState();
                startPlaylistExpansion();
                getEventName();
                getActivityTitleForAnalytics();
                retValue = true;
                break;
            case R.id.share:
                String artistAlbumGenre = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder counts as nothing playing, so it is never shared.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                        artistAlbumGenre = getString(R.string.listening_to, title);
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasUrl()) {
                        if (artistAlbumGenre.length() > 0)
                            artistAlbumGenre += " ";
                        artistAlbumGenre += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    artistAlbumGenre = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (artistAlbumGenre.length() == 0) {
                    artistAlbumGenre = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                Intent shareIntent;
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, artistAlbumGenre);
                startActivity(shareIntent);
                retValue = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                retValue = true;
                break;
            default:
                retValue = false;
                break;
        }

        // super runs only when this switch did not consume the item.
        return retValue || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists the list scroll position and current track every time the activity leaves the
        // foreground.
        saveListState();
        retainingInstance = false;
    }

    /**
     * Fills the managed dialogs before each show. The track-info dialog gets one heading, line and
     * text trio per field, hidden when that field is empty. The progress dialog starts the lookup
     * for pendingItem: stream statistics for live streams, tags from an asset file, or an HTML/URL
     * lookup otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AudioItem audioItem;
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACKINFO:
                // The fields are applied only while the dialog is meant to be visible and its view
                // has been inflated.
                if (!showingTrackInfo || trackInfoView == null)
                    break;
                TextView textView;

                textView = trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows a placeholder instead of a blank line.
                    textView.setText(trackInfoTitle != null
                            && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the dialog has
                            // laid out its text; scrolling earlier would clamp to 0.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                break;
            case DIALOG_PROGRESS:
                audioItem = pendingItem;

                // No item means nothing to fetch, for example when a restored dialog outlived its
                // lookup. The removal is posted so it runs after this prepare call returns.
                if (audioItem == null) {
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                            }
                        });
                    }
                    break;
                }
                final AudioItem infoItem = audioItem;
                if (audioItem.type.isLiveStream()) {
                    // A live stream whose URL equals lastFailedUrl skips the network fetch. It is
                    // shown with ShoutcastStats.empty(), so only its title and description appear.
                    if (isNewFailedUrl(audioItem.uri)) {
                        // pendingItem stays set while the fetch runs, so onSaveInstanceState can
                        // persist it.
                        pendingItem = audioItem;
                        StreamInfoTask.Listener streamListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                showTrackInfo(infoItem, stats);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(streamListener);

                        trackInfoTask = streamTask;
                        // The stream lookup delivers a ShoutcastStats to showTrackInfo, which
                        // fills the status, listener and bitrate lines.
                        streamTask.execute(new String[]{audioItem.uri});
                    } else {
                        // this stream failed before, so just show the track title
                        showTrackInfo(audioItem, ShoutcastStats.empty());
                    }
                } else {
                    pendingItem = audioItem;
                    // File lookups return tags only; the listener stores album, artist and year
                    // before showTrackInfo, and passes the empty stats so no stream section
                    // appears.
                    TrackInfoTask.Listener fileListener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            trackInfoAlbum = album;
                            trackInfoArtist = artist;
                            trackInfoYear = year;
                            showTrackInfo(infoItem, ShoutcastStats.empty());
                        }
                    };
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(fileListener);

                        trackInfoTask = assetTask;
                        try {
                            String fileName = audioItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Builds the asset path from the playlist folder; for example folder
                            // "audio" and uri "a.mp3" give "audio/a.mp3", while a null or empty
                            // folder gives "a.mp3".
                            String filePath = !("".equals(folder)
                                    || folder == null) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(infoItem, null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets are looked up by their
                        // uri with HtmlInfoTask.
                        HtmlInfoTask htmlTask = new HtmlInfoTask(fileListener);

                        trackInfoTask = htmlTask;
                        htmlTask.execute(new String[]{audioItem.uri});
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);

        return ret;
    }

    /**
     * Receives the storage-permission answer. The request code is the sound kind from
     * startSetSound, so a grant applies that kind to the stored track. Pending fields are cleared
     * on every path, including denial and codes handled by super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAsType(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSIONS_NOTIFICATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAsType(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSIONS_ALARM: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundAsType(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are refreshed on restart only for expandable playlists.
        if (playlistExpandable)
            AdManager.refresh();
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
        // Marks that this stop is part of a configuration change; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state that onCreate reads back: the pending lookup, dialog contents and flags,
     * the menu flags and the title text. The dialog's scroll offset is read from the live view
     * only while it is showing; otherwise no offset key is written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
            outState.putParcelable(GETTING_TRACKINFO, pendingItem);
        outState.putString(LAST_BAD_HTML, lastFailedUrl);
        outState.putBoolean(SHOWING_TRACKINFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACKINFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACKINFO_TITLE, trackInfoTitle);
        outState.putString(TRACKINFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACKINFO_ARTIST, trackInfoArtist);
        outState.putString(TRACKINFO_YEAR, trackInfoYear);
        outState.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(PROGRESS_WHEN_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH, needRefresh);
        outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds both services and registers the three local receivers. Each step is guarded by its own
     * flag or null check, so a repeated onStart without onStop does not bind or register twice. It
     * ends with an immediate UI update, which only acts once the audio service is bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with PLAYER_TYPE 3 is carried by the bind intent; BIND_AUTO_CREATE
            // creates the service if it is not running.
            Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Receives state, position, title, track and error broadcasts from AudioService through
        // LocalBroadcastManager, so they stay inside this process.
        if (audioServiceReceiver == null) {
            IntentFilter stateFilter = new IntentFilter(
                    "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, stateFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setFilter = new IntentFilter(
                    "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            setFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            setFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, setFilter);
            }
        }
        // Receives load, save, expand and error results from the PlaylistManager service for this
        // activity's playlist.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        updatePlayerUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels
     * the cache sync, unbinds both services and unregisters every receiver. The cached title view
     * and seek bar are dropped, so the next update looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int alternateSwatchRgb) {
        // -1 means no swatch; the control bar keeps its colour, and applyThemeColors still
        // receives the alternate swatch.
        if (swatchRgb != -1) {
            toolbarColor = swatchRgb;

            LinearLayout musicLayout = findViewById(R.id.music_controls);
            if (musicLayout != null) {
                musicLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(alternateSwatchRgb);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Receives the fetch result and opens the track-info dialog. It may be called from a task
     * callback, so the UI work is posted to the main thread. When stats is null or
     * ShoutcastStats.empty(), only the item's title and description are shown.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        // Cleared before the post, on whatever thread delivered the result, so a save in between
        // no longer records a pending lookup.
        trackInfoTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // close the progress dialog and show the track info
                    String artistAlbumGenre;

                    removeDialog(DIALOG_PROGRESS);
                    // The comparison is by reference, so only the exact instance returned by
                    // ShoutcastStats.empty() counts as no stats.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String separator = System.getProperty("line.separator");
                        // For example, item title "Radio X" and song "Tune" give "Radio X", two
                        // line separators, then "Tune".
                        if (stats.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + stats.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero status shows online, zero shows offline; the next lines show
                        // current and unique listeners, peak, maximum and bitrate.
                        artistAlbumGenre =
                                getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                        separator + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) +
                                        separator + getString(R.string.metadata_peak_listeners, stats.peakListeners) +
                                        separator + getString(R.string.metadata_max_listeners, stats.maxListeners) +
                                        separator + getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        artistAlbumGenre = "";
                    }
                    trackInfoShoutcast = artistAlbumGenre;
                    // Artist, album and year are cleared for a live stream or an unreadable file, so
                    // those sections stay hidden; a file's tags were set by the lookup's listener.
                    if (item.type.isLiveStream() || stats == null) {
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                    }
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showingTrackInfo is set before showDialog because onPrepareDialog fills the
                    // fields only while it is true.
                    showDialog(DIALOG_TRACKINFO);
                    isNewFailedUrl(item.uri);
                }
            });
        }
    }

    /**
     * True when the URL is non-null and differs from lastFailedUrl; for example, null gives false
     * and a URL never seen before gives true.
     */
    private boolean isNewFailedUrl(String url) {
        return url != null &&
                !url.equals(lastFailedUrl);
    }

    /**
     * Before API 23 the settings permission is granted at install time, so true is returned
     * without a check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            return Settings.System.canWrite(this);
        } else {

            return true;
        }
    }

    /**
     * Records the request, then asks for confirmation. OK opens the system write-settings screen
     * for this package with request code 50, and onActivityResult resumes from there; cancel or
     * dismiss clears the request.
     */
    private void requestWriteSettingsPermission(final int type, final int track) {
        pendingPermissionType = type;
        pendingPermissionTrack = track;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case Dialog.BUTTON_POSITIVE:
                                @SuppressWarnings("NewApi") Intent intent =
                                        new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, PERMISSION_WRITE_SETTINGS);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                }
        );
    }

    /**
     * Named preference file holding the PLAYLIST_MODE and REPEAT_MODE values written below.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences(
                "com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins. It must be a ShuffleMode name, as setShuffleMode writes it.
     * Without one, the mode comes from the activity's playlist, then from the service, then
     * defaults to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode playlistMode = null;
        String storedMode = getPrefs().getString("PLAYLIST_MODE", null);
        if (storedMode != null) {
            playlistMode = Playlist.ShuffleMode.valueOf(storedMode);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode =
                        playlist.shuffleMode;
            } else if (audioService != null) {
                playlistMode =
                        audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, then stores it so later loads and expansions pick it up through
     * getPlaylistMode.
     */
    private void setShuffleMode(Playlist.ShuffleMode playlistMode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = playlistMode;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = playlistMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Like setShuffleMode, except that the service gets the mode through its own setter and the
     * preference key is REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Assumes telephony when the TelephonyManager is unavailable; only PHONE_TYPE_NONE counts as
     * having no phone radio.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm != null)
            hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Both buttons share one listener, which tells them apart by the whichButton argument; a
     * dismissal by back or outside touch goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancel) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    /**
     * Expands the refresh item now if the menu exists; otherwise progressWhenReady makes
     * onCreateOptionsMenu do it later.
     */
    private void showRefreshAction() {
        boolean progress = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progress = false;
        }
        // start the progress once the menu item exists
        progressWhenReady = progress;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Always cleared, so an expansion that finishes before the menu exists does not leave a
        // stale indicator.
        progressWhenReady = false;
    }

    private void showToast(String text) {
        // Empty or null text is ignored.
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

    private void setTrackTitle(String title) {
        // Recorded even when the view is missing, so the text can still be saved and restored.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeText(String time) {
        if (timeCurrentView == null)
            timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Syncs title, time, progress loop and buttons with the service, but only when it plays this
     * activity's playlist. The title is taken from the service only while no title view is cached;
     * playTrackAt clears that cache to force the refresh.
     */
    private void updatePlayerUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int seekPosition = audioService.getPosition();
                String time;
                if (seekPosition != -1) {
                    time = TimeFormatter.format(seekPosition);
                } else {
                    time = "0:00";
                }
                setTimeText(time);
                if (audioService.isPlaying() && timeCurrentView != null) {

                    // Starts the once-a-second progressRunnable loop while playing.
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The pause button replaces play only when the service is playing this playlist; the two are
     * never visible together.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton = false;
        if (isPlaying && isPlayingCurrentPlaylist()) {
            showPauseButton = true;
        }
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays a row. The local index is set first, even when the service is missing. Then the
     * adapter's item must exist before the service gets the playlist and a play action for that
     * index. Without a binding, bindService on the same intent also triggers onServiceConnected.
     */
    private void playTrackAt(int position) {
        // set the current index in the playlist
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // retrieve the selected item
        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        AudioItem selectedItem = adapter != null ? adapter.getItem(position) : null;
        if (selectedItem == null || audioService == null) {
            return;
        }
        // set the playlist and initialize the player
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        // play the selected item
        Intent playIntent = new Intent(
                audioService.getPlayAction(), null, this,
                audioService.getClass());
        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
        startService(playIntent);
        // Clearing the cached view lets updatePlayerUi reload the title from the service.
        trackTitleView = null;
        if (!serviceBound) {
            serviceBinding = true;
            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else
            updatePlayerUi();
    }

    /**
     * getPreferences uses a file private to this activity class; the first visible row defaults to
     * 0.
     */
    private void restoreListScroll() {
        SharedPreferences prefs;
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItem = prefs.getInt("listIndex", 0);
            if (listLayoutManager != null) {
                listLayoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    private void saveListState() {
        if (listLayoutManager == null)
            return;

        // NO_POSITION, where no row is fully visible, is stored as 0.
        int firstVisibleItem = listLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItem == RecyclerView.NO_POSITION) {
            firstVisibleItem = 0;
        }
        SharedPreferences prefs;
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisibleItem);
                if (playlist != null) {
                    // The playlist's player state and current index are saved next to the scroll
                    // position.
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * True only with a bound cache service and a non-empty name whose resolved cache path exists
     * on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int type) {
        String typeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and a phone radio for ringtones. Only then does it pass the item, folder and type to
     * SetRingtoneService, whose outcome arrives through SetRingtoneReceiver.
     */
    private void setSoundAsType(int position, int type) {
        Intent setRingtoneService;

        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    soundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {

            AudioItem audioItem = playlist.isValidIndex(position) ?
                    playlist.getItem(position) : null;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            soundTypeName(type)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    setRingtoneService = new Intent(this, SetRingtoneService.class);
                    setRingtoneService.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                    setRingtoneService.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtoneService.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(setRingtoneService);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses the control colour, from the toolbar theme's text colour when -1 is passed or from
     * the swatch otherwise. It derives themeAccentColor from that, then tints play, pause and stop
     * and colours the title and time text.
     */
    private void applyThemeColors(int toolbarSwatchRgb) {
        if (toolbarSwatchRgb == -1) {

            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            // If the theme attribute does not resolve (id 0), themeColor keeps its previous value.
            if (themeId != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            themeColor = toolbarSwatchRgb;
        }

        themeAccentColor = themeColor;
        int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            themeAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), themeColor);
        }

        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        imageView = findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Hands a freshly loaded or expanded playlist to the audio service without losing its place.
     * Nothing happens without a bound service or with a null argument. If the service holds a
     * playlist that is neither the activity's nor a match for the new one, the service is
     * left untouched.
     */
    private void setPlaylistFromExpander(Playlist updatedPlaylist) {
        if (audioService != null && updatedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // The track index is carried over from the service only when the service's
                // playlist is not the activity's object itself. Otherwise the updated playlist keeps
                // its own index and only the player state is copied.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(updatedPlaylist)) {
                        return;
                    }
                    // carry the service's current track over to the updated playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The index is re-derived when the service's index is -1 or no longer points
                    // at its current item. It searches by item first and then by uri; for example,
                    // an item still present in the updated list under a changed object is found by
                    // its uri.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            index = updatedPlaylist.indexOf(serviceItem);
                            if (index == -1) {
                                index = updatedPlaylist.indexOf(serviceItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found in the updated list (-1) leaves that list's own current
                    // index unchanged.
                    if (updatedPlaylist.isValidIndex(index)) {
                        updatedPlaylist.setCurrentIndex(index);
                    }
                }
                // Applied in both branches so the list shows the service's play state.
                updatedPlaylist.playerState = audioService.getState();
            }
            // The service receives the updated playlist even if it had none before.
            audioService.setPlaylist(updatedPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * The playlist goes into the manager's static slot before the SAVE intent, because the service
     * reads it from there and writes it to the JSON file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578042204_aa34eb7b6b_playlist.json");
        Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Background pass that brings cache entries in line with files on disk and with current
     * playback. It returns whether anything changed, as a Boolean that onPostExecute uses to
     * redraw the list. It reads the activity's playlist and services directly from the worker
     * thread, and isCancelled ends the loop early after onStop.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578042204_aa34eb7b6b activity;

        @Override
        protected Object doInBackground(Object[] objects) {
            Playlist playlist;
            boolean changed = false;
            playlist = this.activity.playlist;
            if (playlist != null && this.activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queue = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    AudioItem currentItem;
                    int itemCount;
                    // When the service plays another playlist, a placeholder from
                    // AudioItem.empty() stands in for the service item.
                    boolean currentMatchesService = activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem serviceItem = currentMatchesService ?
                            this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        currentItem = activity.playlist.getItem(i);
                        if (currentItem != null) {
                            String fileName = currentItem.uri;
                            boolean serviceItemMatches = currentItem.isSameAs(serviceItem);
                            if (activity.audioCacheService.isDownloaded(fileName)) {
                                CacheItem.CacheState currentState;
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
                                // Locked entries are unlocked when caching is off or their file is
                                // gone.
                                if (cacheItem.locked) {
                                    // unlock entries whose cached file is gone
                                    if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(fileName, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(fileName, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                currentState = cacheItem.state;
                                // currentState was read before the updates above. Queued entries
                                // start downloading only when auto-download is enabled.
                                if (queue && currentState == CacheItem.CacheState.QUEUED) {
                                    if (currentItem.isDownloadable() && !currentItem.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(currentItem.uri);
                                    }
                                } else if ((currentState == CacheItem.CacheState.PLAYING ||
                                        currentState == CacheItem.CacheState.STREAMING)
                                        && (!currentMatchesService || !serviceItemMatches)) {
                                    activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // mirror the service's playback state on its current item
                            if (currentMatchesService && serviceItemMatches) {
                                // Applies to the matching item even when it has no cache entry
                                // yet; streaming and local play get different states, and paused
                                // maps to PAUSED.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the lock and file checks run; no playback
                    // state is touched.
                    AudioItem currentItem;
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        currentItem = activity.playlist.getItem(i);
                        if (currentItem != null) {
                            String fileName = currentItem.uri;
                            if (activity.audioCacheService.isDownloaded(fileName)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
                                if (cacheItem.locked) {
                                    if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(fileName, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(fileName, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fileName, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The Boolean returned by doInBackground is unboxed here; a cancelled task skips the
            // redraw.
            Boolean changedResult = (Boolean) result;
            if (!isCancelled() && changedResult && activity.trackList != null) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Reflects AudioService broadcasts in the controls, but only while the service plays this
     * activity's playlist; all other broadcasts are dropped at the top.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                // don't process this broadcast if we are not playing the activity's current playlist
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and the new title, stops the blink and
                    // zeroes the time and progress.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        break;
                    case Playing:
                        // updatePlayerUi restarts the once-a-second progress loop that pausing or
                        // stopping ended.
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Stopped resets progress and time and clears the title, unless the title
                    // already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so row indicators follow playback.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when it is absent.
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty title becomes the no_track text. While stopped, any other title is
                // replaced by an empty string, so a late title broadcast cannot reappear after
                // Stop cleared it.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    // keep the title cleared while stopped
                    title = "";
                }
                setTrackTitle(title);
            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title line; a missing message leaves the title
                // unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED adopt the new list with repeat OFF and
     * the stored shuffle mode, hand it to the service and redraw. NOT_LOADED starts an expansion.
     * An ERROR with ERROR_EXPANDING stops the refresh indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Checked before playlist is replaced: true when the service holds no playlist or
                // the same one as the current activity list.
                boolean playingPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist updatedPlaylist = Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.getCurrentPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistFromExpander(playlist);
                    refreshPlaylistView();
                    // A loaded list is saved back at once, which refreshes the stored file's age.
                    savePlaylist();
                    // Hands the new list to the service even if setPlaylistFromExpander left it
                    // untouched, as long as the service was on this playlist or had none.
                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlayerUi();
                    // Restarts the blink when the newly adopted list is paused in the service.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                startPlaylistExpansion();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist updatedPlaylist = Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.getCurrentPlaylist();
                if (updatedPlaylist != null) {
                    playlist = updatedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The manager already saved the expanded list, so only the service and the
                    // view are updated here.
                    setPlaylistFromExpander(playlist);
                    refreshPlaylistView();
                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the refresh indicator whether or not a playlist was delivered.
                hideRefreshAction();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must be a PlaylistStatus name; only expansion errors end
                    // the refresh indicator.
                    switch (PlaylistStatus.valueOf(status)) {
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
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

}
