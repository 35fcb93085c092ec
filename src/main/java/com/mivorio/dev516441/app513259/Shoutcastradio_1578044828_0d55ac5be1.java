/*
 * Drives a radio screen that lists playlist tracks in a RecyclerView and controls playback through
 * a bound AudioService, with downloads and cache state handled by a bound AudioCacheService.
 * onCreate either builds the playlist from string-array resources or asks the playlist manager
 * service to load a saved JSON file, whose result comes back as a local broadcast. onStart binds
 * both services and registers three local broadcast receivers, and onStop saves the playlist,
 * unbinds and unregisters them. The playlist field, audioService and the auto-play flags are
 * shared by the connection callbacks, the receivers and refreshPlaylistView, so whichever of these
 * can act first consumes auto-play. Two multi-step flows keep state in fields between callbacks:
 * ringtone permissions use pendingRequestCode and pendingTrackIndex, and track info dialogs use
 * pendingItem and pendingTask.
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

/**
 * Main screen that shows a list of tracks in the current playlist.
 * Using {@link RecyclerView} with a custom adapter {@link PlaylistAdapter}.
 */
public class Shoutcastradio_1578044828_0d55ac5be1 extends MivorioActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Resource id of the app name used in share text when nothing else describes a track; -1 means
     * not looked up yet, and onCreate fills it from AppInfo.getNameId.
     */
    int brandResId = -1;
    /*
     * Context menu group ids; the first three also serve as permission request codes.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    /**
     * Group id for the Track info entry that onCreateItemContextMenu adds. It is not one of the
     * values 1 to 3, so it never enters the permission request flow.
     */
    private static final int ALARM_TRACK_INFO = 6;

    /**
     * Groups 11 to 19 are handled in onContextItemSelected. In every group, the menu item id
     * carries the track index rather than an action.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY_NEXT = 14;
    private static final int CONTEXT_MENU_PLAY_LATER = 15;
    private static final int CONTEXT_MENU_PAUSE_AT_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_AT_TRACK = 17;
    private static final int CONTEXT_MENU_RESET_TRACK_TO_START = 18;
    private static final int CONTEXT_MENU_DELETE_DOWNLOADED_FILE = 19;

    /**
     * Ids for the Activity's managed dialogs (showDialog, onCreateDialog and onPrepareDialog).
     * They are a separate namespace from the context menu groups, so DIALOG_TRACK_INFO sharing the
     * value 2 with CONTEXT_MENU_NOTIFICATION does not clash.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Holds the context action (1, 2 or 3) across the permission round trip, together with
     * pendingTrackIndex. Both use -1 for nothing pending and are reset on cancel, on the negative
     * button and after a permission result.
     */
    private int pendingRequestCode = -1;
    /**
     * Request code for the system write-settings screen. It is kept apart from 1 to 3 so that
     * onActivityResult can recognise the return from that screen and resume the storage permission
     * step.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Row index that the pending ringtone, notification or alarm action applies to; it is read
     * again in onRequestPermissionsResult and onActivityResult.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private String statusText;
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private SeekBar seekBar;
    /**
     * A single Toast is reused by showToast, so a new message replaces the text of the one already
     * shown instead of queueing another toast.
     */
    private Toast toast = null;
    private int toolbarColor;
    /**
     * ARGB colour literal used to tint the player controls until applyToolbarColors replaces it
     * with the theme's or the swatch's text colour.
     */
    private int iconColor = 0xDFFFFFFF;
    private int toolbarThemeColor = 0xDFFFFFFF;
    /**
     * These flags decide which context menu entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts. Ringtone, notification and alarm start false, while share starts
     * true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = true;
    /**
     * Service instance taken from the binder in onServiceConnected. onDestroy clears it; many
     * callers check it for null because the bind may not have completed yet.
     */
    private AudioService audioService;
    /**
     * Set true only in onServiceConnected, and cleared on disconnect or when onStop unbinds.
     */
    private boolean serviceBound = false;
    /**
     * Set before each bindService call so that onStart does not issue a second bind while one is
     * still in flight. onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Flipped on each tick of blinkScheduler to alternate the time view between visible and
     * invisible while playback is paused.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created while the activity is being constructed on the main thread, so the runnables that
     * task callbacks post through it touch dialogs on the UI thread.
     */
    private final Handler handler = new Handler();

    private static boolean playerControlsEnabled = true;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private int lastRotation = -1;
    /**
     * The list shown in the RecyclerView. It is replaced when the playlist manager broadcasts a
     * load or expand result, and it may be swapped for the service's own instance when isSameAs
     * reports a match.
     */
    private Playlist playlist;

    /**
     * Track to start once both the playlist and the service are available. It is read from the
     * AutoPlayTrack extra only on a fresh launch, and -1 means none.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Requests that track 0 be started on a fresh launch that did not come from a notification. It
     * is cleared as soon as the service and the playlist are both present, whether or not playback
     * starts.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainedInstance;
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh progress should show once the options menu exists, because
     * refreshMenuItem is only known after onCreateOptionsMenu. It is saved across configuration
     * changes.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the Refresh item in the options menu. It is set when the playlist can be expanded and
     * is saved in instance state.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist that the manager service must load or
     * expand. It is also checked before saving in onStop and before refreshing ads in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * A static checker shared by every instance of this activity; isParentReachable queries it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private LocalBroadcastManager localBroadcastManager;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Started when the cache service connects and cancelled in onStop. Its loop checks isCancelled
     * on every item.
     */
    private Shoutcastradio_1578044828_0d55ac5be1.PlaylistSyncTask cacheSyncTask;

//---------------------------------------------------------------------
// TRACK INFO

    boolean showingTrackInfo;
    /**
     * Inflated view of the track info dialog. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Background task fetching info for pendingItem. It is cancelled when the progress dialog is
     * cancelled and in onDestroy.
     */
    TrackInfoTask pendingTask;
    AudioItem pendingItem;
    /**
     * Uri compared by isNewHtml. For a live stream whose uri equals it, server stats are not
     * fetched and the info dialog shows without a Shoutcast section. It is restored from and saved
     * to instance state.
     */
    volatile String lastBadHtml;

    //---------------------------------------------------------------------
// SERVICE CONNECTION
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Runs once the AudioService bind completes, and reconciles the two playlists. If the
        // service has no playlist or an empty one, it is handed this activity's list. If isSameAs
        // reports the same list, the activity adopts the service's instance so both share one
        // current index and one state. Otherwise the service keeps its own list.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder exposes the service through serviceRef.get(); the null checks below cover
            // the case where that yields nothing.
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;

            // UI sync runs first, so the title, time and buttons reflect the service before any
            // auto-play changes them.
            syncPlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Each place in this class that drives the service sets this same value 3
                    // together with setAutoPlay(false).
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSameAs(audioServicePlaylist)) {
                        playlist = audioServicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                }

                // Auto-play is consumed on connect or in refreshPlaylistView, whichever can act
                // first. Resetting the flags stops a reconnect from restarting playback. As there,
                // it starts only while the service is stopped, or paused on a different list.
                boolean mayPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Example: launched with AutoPlayTrack=2 while the service is stopped, track 2
                // starts. If the service is already playing these tracks, nothing starts, but both
                // flags are still cleared so a later reconnect cannot trigger playback.
                if (autoPlayTrackIndex >= 0) {
                    if (mayPlay) {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;

                } else if (autoPlayPending) {
                    if (mayPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        // Runs once the cache service bind completes, and starts the cache sync. selectFile on the
        // shared cache name is called before mergeAndDelete on the activity-specific name, and the
        // sync task then runs against the service in that state.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578044828_0d55ac5be1_cache.dat");
            // The task reaches the playlist, both services and hasCachedFile through this activity
            // reference rather than through parameters.
            cacheSyncTask = new PlaylistSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578044828_0d55ac5be1.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Dropping the helper along with the cache service means nothing keeps using it after
            // the service is gone.
            trackInfoHelper = null;
        }
    };


//---------------------------------------------------------------------
// ACTIVITY

    private TrackInfoLoader trackInfoHelper;

    /**
     * Builds a "listening to" line from an item's metadata. Artist, album and year go in
     * parentheses, joined by ", " and skipping blank parts, and the uri is appended when hasUrl is
     * true. Example: title "Song", artist "A", no album, year "1999" and hasUrl on uri "s1" gives
     * "Song (A, 1999) s1". With no title the text is the bare uri, and with a null item it is
     * empty, but listening_to still formats the result.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                text = title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean addArtist = artist != null && artist.length() > 0;
                boolean addAlbum = album != null && album.length() > 0;
                boolean addYear = year != null && year.length() > 0;

                if (addArtist || addAlbum || addYear) {
                    text += " (";

                    if (addArtist) {
                        text += artist;

                        if (addAlbum) {
                            text += ", " + album;
                        }

                        if (addYear) {
                            text += ", " + year;
                        }
                    } else if (addAlbum) {
                        text += album;

                        if (addYear) {
                            text += ", " + year;
                        }
                    } else if (addYear) {
                        text += year;
                    }

                    text += ")";
                }

                // The uri is added only when hasUrl is true. The branch without a title below uses
                // the uri without that check.
                if (item.hasUrl()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.uri;
                }

            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Runs a ringtone, notification or alarm action once storage write access is held. The action
     * and row are saved first so the dialog and the permission callback can reuse them. If already
     * granted, it acts at once and clears the pending values. If a rationale is due, a confirm
     * dialog asks first. Otherwise it requests directly, and onRequestPermissionsResult receives
     * requestCode 1, 2 or 3.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showConfirmDialog attaches this one listener to both buttons, so `which`
                        // tells OK and Cancel apart; Cancel and any other value drop the pending
                        // action.
                        switch (which) {
                            case Dialog.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            case Dialog.BUTTON_POSITIVE:
                                // pendingRequestCode is used rather than the parameter, because
                                // the result callback switches on the request code to choose the
                                // ringtone type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578044828_0d55ac5be1.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, listener, cancelListener);

            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }

        } else {
            // Only codes 1 to 3 lead to an action; any other code just clears the pending state.
            switch (requestCode) {
                case CONTEXT_MENU_RINGTONE:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case CONTEXT_MENU_NOTIFICATION:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case CONTEXT_MENU_ALARM:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Shows the track info dialog for a live stream once its server stats are known. The pending
     * task and item are cleared at once, so a later onSaveInstanceState does not store a request
     * that has finished. The dialog work is posted to the main-thread handler, because this is
     * called from a task listener.
     */
    private void showTrackInfo(AudioItem item, ShoutcastStats stats) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, stats);
                    trackInfoScrollY = 0;
                    // The flag must be set before showDialog, because onPrepareDialog returns
                    // early and leaves the view unfilled unless showingTrackInfo is true.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to the activity's playlist and to the service's playlist, which may
     * be the same object, and stores it under PLAYLIST_MODE so that getDefaultShuffleMode returns
     * it later. Callers from the options menu pass a null message, so no toast is shown.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the saved mode is readable right away by the
                // next getDefaultShuffleMode call.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the repeat mode through the service setter and on the activity's playlist, and
     * persists it under REPEAT_MODE. A playlist adopted later from the manager service is reset to
     * OFF by PlaylistManagerReceiver.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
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
     * Fills the track info fields for a live stream. Server details are added only when stats is
     * not null and is not the very object returned by ShoutcastStats.empty(), since the comparison
     * is by reference. Artist, album and year are blanked, so onPrepareDialog hides those
     * sections.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastStats stats) {
        String shoutcast = "";
        if (stats != null && stats != ShoutcastStats.empty()) {
            String newLine = System.getProperty("line.separator");

            // Title may be combined with shoutcast data.
            String serverName = stats.getSongTitle();
            trackInfoTitle = item.title;
            // Example: title "Radio" with server song "Tune" becomes "Radio", two line separators,
            // then "Tune". An empty song title leaves only the item title.
            if (serverName.length() > 0) {
                trackInfoTitle += newLine + newLine + stats.getSongTitle();
            }

            // Shoutcast data.
            String status = getString(stats.status != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline);
            shoutcast = status + newLine;
            shoutcast += getString(R.string.metadata_current_listeners,
                    stats.currentListeners, stats.uniqueListeners) + newLine;
            shoutcast += getString(R.string.metadata_peak_listeners, stats.peakListeners) + newLine;
            shoutcast += getString(R.string.metadata_max_listeners, stats.maxListeners) + newLine;
            shoutcast += getString(R.string.metadata_bitrate, stats.bitrate);

        } else {
            trackInfoTitle = item.title;
        }

        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Shows an OK/Cancel dialog in which both buttons report to the same listener. The cancel
     * listener covers dismissal by back press or by a touch outside the dialog.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows pause and hides play only when the service reports playing and is also on this
     * activity's playlist; in every other case play is visible. The buttons are looked up lazily,
     * because they live in the layout inflated from the ViewStub.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the path that
     * getFilePath resolves exists on disk. It is called from PlaylistSyncTask on its background
     * thread.
     */
    private boolean hasCachedFile(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * True for any non-null uri other than lastBadHtml. A null uri returns false, which sends a
     * live stream down the path that skips the stats fetch.
     */
    private boolean isNewHtml(String uri) {
        return (uri != null) && !uri.equals(lastBadHtml);
    }




    //---------------------------------------------------------------------
// ACTIVITY
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        // Sends the user to the system screen that grants this app permission to modify system
        // settings, which must happen before the storage step for ringtone actions on API 23 and
        // above. On OK, the pending values are kept so onActivityResult can continue with
        // requestStoragePermission; Cancel or dismissal clears them.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;

                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: uri must name this app's package so the settings screen
                        // opens on its own toggle.
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;

                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };

        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Makes the service use a newly loaded playlist while keeping its place. If the service holds
     * a different object that isSameAs does not match, the method returns and the service keeps
     * its list. For a matching list, it carries over the current track and the player state, then
     * forces the service onto the new list. When the service has no playlist yet, the new list is
     * set directly.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.prepare();

                // When the service already holds this activity's playlist object, there is no
                // index to recover.
                if (audioServicePlaylist != this.playlist) {
                    if (!audioServicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    // Example: the service's index 4 no longer points at its current item, which
                    // sits at 6 in the new list, so indexOf returns 6. If neither the item nor its
                    // uri is found, the index stays -1, isValidIndex fails, and the new list keeps
                    // its own current index.
                    int savedIndex = audioServicePlaylist.getCurrentIndex();
                    if (savedIndex == -1 ||
                            !AudioItem.areSame(audioServicePlaylist.getItem(savedIndex),
                                    audioService.getCurrentItem())) {
                        // The saved track index is invalid or does NOT point at current track:
                        // try and find the current track in the new playlist.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            savedIndex = playlist.indexOf(currentItem);
                            if (savedIndex == -1) {
                                // Try to find track by uri in case file list has changed.
                                savedIndex = playlist.indexOf(currentItem.uri);
                            }
                        } else {
                            savedIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(savedIndex)) {
                        playlist.setCurrentIndex(savedIndex);
                    }
                }

                // Copy the service's playback state.
                playlist.playerState = audioService.getState();
            }

            // Force the service playlist to be the new playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages. The reused Toast is created lazily with an empty text, and
     * the real message is set afterwards.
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
     * Tints the player controls. A swatch text colour of -1 means none, so the toolbar theme's
     * text colour is used; if the theme attribute does not resolve, iconColor keeps its previous
     * value. toolbarThemeColor takes the theme accent, with iconColor as the fallback.
     */
    private void applyToolbarColors(int swatchTextColor) {
        if (swatchTextColor == -1) {
            int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                swatchTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                iconColor = swatchTextColor;
            }
        } else {
            iconColor = swatchTextColor;
        }
        toolbarThemeColor = iconColor;

        int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            toolbarThemeColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), iconColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }

        imageView = (ImageView) findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and the device has telephony when the type is TYPE_RINGTONE. It
     * then hands the item, its folder and the type to SetRingtoneService; every failed check shows
     * a long toast instead.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            final String message = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(trackIndex)
                    ? playlist.getItem(trackIndex) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // Can't set a live stream as ringtone.
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    ringtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    // If device has no phone feature, you can not set a ringtone.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                }

            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels for messages. Any other value throws
     * IllegalArgumentException; the callers in this class pass only these three.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int resId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(resId);
    }

    /**
     * Updates the time view, looking it up lazily because onStop does not clear it and the view
     * comes from the inflated controls.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Makes the row current and tells the service to play it. The playlist index is moved before
     * the item is read, so an absent adapter or service still changes the selection without
     * starting playback. The play intent also carries the index as an extra. If the service is not
     * bound yet, the same intent is used to bind, and onServiceConnected then syncs the UI.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached title view makes the next syncPlaybackUi fetch it again and set
            // the now-playing text, because that method sets the title only while the view is
            // null.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                syncPlaybackUi();
            }
        }
    }

    /**
     * Returns "radio_event" by lower-casing the type label.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The text is stored in statusText even when the view is missing, so onSaveInstanceState keeps
     * it and onCreate can restore it.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE. A missing
     * manager is treated as a phone-capable device.
     */
    private boolean hasTelephony() {
        int phoneType = TelephonyManager.PHONE_TYPE_NONE;

        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != phoneType;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only or removed storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * Attaches the playlist to the list, creating a PlaylistAdapter on first use with this
     * activity as both click and context menu listener, then scrolls to the saved row. It then
     * consumes auto-play under the same rule as onServiceConnected. A pending track index takes
     * priority over the plain request to start at 0.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        PlaylistAdapter adapter = null;

        if (recyclerView.getAdapter() == null) {
            adapter = new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1578044828_0d55ac5be1);

            recyclerView.setAdapter(adapter);

        } else {
            adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean sameSongList = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts only while the service is stopped, or when it is paused on a
                // different track list. A service already playing these tracks is not restarted.
                // The flags are cleared either way.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !sameSongList)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayPending = false;

            } else if (autoPlayPending) {
                boolean sameSongList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !sameSongList)) {
                    playTrackAt(0);
                }
                autoPlayPending = false;
            }
        }
    }



    /**
     * Asks the playlist manager service to rebuild the list from resources. A playlist with the
     * same key, source and modes, but with no resource arrays loaded, is published as the
     * manager's current playlist first. The EXPAND intent then carries the four resource array
     * ids, the JSON file name and a flag to save afterwards. The refresh progress shows until a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    private void startPlaylistExpand() {
        String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.action.EXPAND";
        Intent intent = new Intent(action,
                null,
                getApplicationContext(),
                Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578044828_0d55ac5be1/radio_playlist_58";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getDefaultShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();

        Playlist sharedPlaylist = expander.build();
        Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.setCurrentPlaylist(sharedPlaylist);

        int value = R.array.Shoutcastradio_1578044828_0d55ac5be1_track_files;
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", value);

        value = R.array.Shoutcastradio_1578044828_0d55ac5be1_track_titles;
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", value);

        value = R.array.Shoutcastradio_1578044828_0d55ac5be1_track_descriptions;
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", value);

        value = R.array.Shoutcastradio_1578044828_0d55ac5be1_track_types;
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", value);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578044828_0d55ac5be1_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /**
     * Named preferences file for shuffle and repeat modes. It is separate from getPreferences,
     * which holds the list position and playback state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "com.mivorio.dev516441.app513259.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Order of lookup: the mode saved under PLAYLIST_MODE, then the playlist's own mode, then the
     * service's mode, and finally SEQUENTIAL. A saved string that names no ShuffleMode makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getDefaultShuffleMode() {
        SharedPreferences prefs = getPrefs();
        String saved = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        Playlist.ShuffleMode mode = saved != null ? Playlist.ShuffleMode.valueOf(saved) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;

            } else {
                mode = audioService != null
                        ? audioService.getShuffleMode()
                        : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Scrolls to the row saved by savePlaybackState, defaulting to 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int trackIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(trackIndex);
            }
        }
    }

    /**
     * Saves the first completely visible row as listIndex. NO_POSITION, as in an empty or unlaid
     * list, becomes 0. When a playlist exists, its player state name and current index are also
     * saved. Nothing is written when the layout manager is missing.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int trackIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (trackIndex == RecyclerView.NO_POSITION) {
                trackIndex = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // Save list position.
                    editor.putInt("listIndex", trackIndex);

                    if (playlist != null) {
                        // Save playback state.
                        editor.putString("playerState", playlist.playerState.name());
                        // Save index of current track.
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Each tick applies the current flag to the time view and then inverts it, so the view
     * alternates between visible and invisible; BlinkTimer decides the interval.
     */
    private BlinkTimer blinkScheduler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Started when the service is paused on this activity's playlist, so the blinking time marks
     * paused playback.
     */
    private void startTitleBlink() {
        if (blinkScheduler != null) {
            blinkScheduler.start();
        }
    }

    /**
     * The timer is stopped only when the time view exists, and the view is forced visible so it
     * never stays hidden on an off tick.
     */
    private void stopTitleBlink() {
        if (blinkScheduler != null) {
            if (timeCurrentView != null) {
                blinkScheduler.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise the result of isSameAs.
     */
    private boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.isSameAs(audioService.getPlaylist());
        }

        return false;
    }

    /**
     * Before API 23 there is no runtime grant for system settings, so writing is assumed allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes player control clicks. Play hands the service this playlist and starts at its current
     * index, or 0 without a playlist. Previous and next go to the service only when it is on this
     * list; otherwise they move the local selection and redraw the rows. Shuffle toggles against
     * the saved mode, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent controlIntent;
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;

                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        controlIntent = new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                        controlIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                        controlIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        startService(controlIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        controlIntent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(controlIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        controlIntent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(controlIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle:
                    if (getDefaultShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        final String message = getString(R.string.audio_shuffle_is_on);
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, message);
                    } else {
                        final String message = getString(R.string.audio_shuffle_is_off);
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, message);
                    }
                    break;

                case R.id.indicator_repeat:
                    // Example: with repeat at ONE_TRACK a tap selects ALL_TRACKS and toasts
                    // repeating_all_songs. A missing playlist or a null mode counts as OFF, so the
                    // tap selects ONE_TRACK.
                    switch (playlist != null && playlist.repeatMode != null
                            ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Handles the row context menu. The group id picks the action and the item id is the track
     * index, set that way in onCreateItemContextMenu. An item id of -1 goes straight to the
     * superclass, as does an unknown group; every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            case ALARM_TRACK_INFO: {
                if (playlist != null) {
                    // pendingItem is set before showDialog, because onPrepareDialog reads it to
                    // start the matching info loader.
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }

            case CONTEXT_MENU_RINGTONE: {
                if (ringtoneAllowed) {
                    // On API 23 and above the system settings grant is obtained first, and
                    // onActivityResult then continues with the storage permission for the same
                    // row.
                    if (canWriteSettings()) {
                        requestStoragePermission(CONTEXT_MENU_RINGTONE, itemId);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_RINGTONE, itemId);
                    }
                }
                break;
            }

            case CONTEXT_MENU_NOTIFICATION: {
                if (notificationSoundAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(CONTEXT_MENU_NOTIFICATION, itemId);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_NOTIFICATION, itemId);
                    }
                }
                break;
            }

            case CONTEXT_MENU_ALARM: {
                if (alarmSoundAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(CONTEXT_MENU_ALARM, itemId);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_ALARM, itemId);
                    }
                }
                break;
            }

            case CONTEXT_MENU_SHARE: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareBody = describeItem(audioItem);
                            // A fallback naming the app, used when the description comes back
                            // empty.
                            if (shareBody.length() == 0) {
                                shareBody = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, brandResId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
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
            }

            // Downloads a track and plays it once the download finishes. The play request is
            // wrapped in a PendingIntent carrying the track index, player type, playlist id,
            // manager action prefix, optional title, and a nested PendingIntent that reloads the
            // playlist JSON. Fresh IdGenerator request codes keep these PendingIntents distinct,
            // because with flags 0 a matching one would be reused with its old extras. The
            // download goes through the bound cache service, or through a DOWNLOAD intent when the
            // service is not bound.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;

                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }

                        Intent loadIntent = Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.createLoadIntent(this,
                                "Shoutcastradio_1578044828_0d55ac5be1_playlist.json");
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
                                        audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
                                        autoPlayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            case CONTEXT_MENU_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Without a bound cache service the request is sent as a DOWNLOAD intent
                        // with AUTOPLAY false; with one, downloadFile is called directly.
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
                                    audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            }

            case CONTEXT_MENU_CANCEL_DOWNLOAD: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            case CONTEXT_MENU_PLAY_NEXT:
            case CONTEXT_MENU_PLAY_LATER: {
                playTrackAt(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Acts only when the row is the current track of a list the service shares with this
            // activity; otherwise the menu choice does nothing.
            case CONTEXT_MENU_PAUSE_AT_TRACK: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }

            case CONTEXT_MENU_STOP_AT_TRACK: {
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }

            // Rewinds a track's saved progress to 0. When the row is the service's current track
            // on this list, playback is stopped first. Otherwise the cache service alone is
            // updated, and it must be bound. Rows are redrawn only if something changed.
            case CONTEXT_MENU_RESET_TRACK_TO_START: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(itemId), 0);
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
            }

            case CONTEXT_MENU_DELETE_DOWNLOADED_FILE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
                                    audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteFile(audioItem.uri);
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

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Cancels any info task still running so its listener does not show a dialog on a destroyed
     * activity, and drops the service reference.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Saves the list position and playback state on every pause, and clears the retained-instance
     * marker set in onRetainCustomNonConfigurationInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlaybackState();
        retainedInstance = false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578044828_0d55ac5be1_activity_title);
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

    /**
     * A background colour of -1 leaves the controls bar unchanged; the text colour is passed on as
     * is, where -1 means use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchBgColor, int swatchTextColor) {
        if (swatchBgColor != -1) {
            toolbarColor = swatchBgColor;

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(swatchTextColor);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Resumes the ringtone flow after the write-settings screen returns. If the grant is now held
     * and an action is pending, the storage step runs with the same request code and row; if not,
     * the pending action is dropped. Every request code is also passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up the screen and chooses where the playlist comes from. It inflates the radio controls
     * into the ViewStub, wires the buttons, restores the track info and status state from the
     * bundle, and decides on auto-play. If the manager service is idle, an expandable playlist is
     * requested as a LOAD of the saved JSON file, and any other playlist is built directly from
     * resources and shown. If the manager is busy, only the refresh flags and progress are
     * restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578044828_0d55ac5be1_activity_title);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            int viewId = View.NO_ID;
            viewStub.setInflatedId(viewId);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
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

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (brandResId == -1) {
            brandResId = AppInfo.getNameId(this);
        }

        boolean trackInfoRequested = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoRequested = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoRequested = true;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Auto-play is read only on a fresh launch, never on re-creation, so rotating does not
            // restart playback.
            autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch from a notification gives autoPlayPending false, and a fresh
        // launch from elsewhere gives true; any re-created instance gives false.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        if (!Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578044828_0d55ac5be1_track_types,
                    R.array.Shoutcastradio_1578044828_0d55ac5be1_track_files);
            if (playlistExpandable) {

                // Must set the flag so we have a Refresh menu item in the toolbar.
                needRefreshAction = true;

                // A max age of 24 * 3600 * 1000 = 86,400,000 ms is sent normally. When a track
                // info dialog was showing or being fetched before re-creation, 0 is sent instead.
                long maxAgeMillis = !showingTrackInfo && !trackInfoRequested ? 24 * 3600 * 1000 : 0;
                String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.action.LOAD";
                Intent loadIntent = new Intent(action, null, this,
                        Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.class);
                String filename = "Shoutcastradio_1578044828_0d55ac5be1_playlist.json";
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
                startService(loadIntent);

            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578044828_0d55ac5be1/radio_playlist_58";
                // Loads files, titles, descriptions and types from the four resource arrays into
                // the expander before the playlist is built.
                expander = expander.fromResources(this,
                        R.array.Shoutcastradio_1578044828_0d55ac5be1_track_files,
                        R.array.Shoutcastradio_1578044828_0d55ac5be1_track_titles,
                        R.array.Shoutcastradio_1578044828_0d55ac5be1_track_descriptions,
                        R.array.Shoutcastradio_1578044828_0d55ac5be1_track_types);

                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getDefaultShuffleMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.id = getClass().getName();

                playlist = expander.build();
                refreshPlaylistView();
            }

        } else {
            if (savedInstanceState == null) {
                // Must set the flag so we have a Refresh menu item in the toolbar.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578044828_0d55ac5be1_track_types,
                        R.array.Shoutcastradio_1578044828_0d55ac5be1_track_files);
            }

            // When the manager is busy expanding, the refresh progress is shown again so the user
            // sees the work in progress.
            if (Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 selects the toolbar theme's text colour for the first tint, before any swatch
        // arrives.
        applyToolbarColors(-1);
    }

    /**
     * Builds the managed dialogs. The track info dialog clears showingTrackInfo on OK or cancel,
     * so the dialog is not shown again after re-creation. The progress dialog aborts the loader
     * when cancelled, but only when a task exists. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

                // Build dialog.
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // Show a temporary "Please wait..." dialog.
                ProgressDialog progDialog = new ProgressDialog(this);

                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);

                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                dialog = progDialog;
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }

        }

        return dialog;
    }

    /**
     * Pins share as an always-shown action, or removes it. The refresh item is kept only when
     * needRefreshAction is set, and it is remembered so that showRefreshAction can expand it. When
     * progress was requested before the menu existed, it starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Handles toolbar actions. The shuffle items leave handled false, so the superclass also
     * receives them after the mode changes. Share builds its text from the service's now-playing
     * text and the current item's uri when the service has a track, or otherwise from the
     * playlist's current item. When nothing applies, the text names the app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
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
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.refresh:
                savePlaybackState();
                startPlaylistExpand();
                handled = true;
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.share:
                String shareBody = "";

                // Example: now-playing text "Tune" and a current item whose hasUrl is true with
                // uri "s1" give listening_to("Tune") + " s1". Text equal to the no_track string is
                // skipped.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0) {
                        if (!trackTitle.equals(getString(R.string.no_track))) {
                            shareBody += getString(R.string.listening_to, trackTitle);
                        }
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (shareBody.length() > 0) {
                            shareBody += " ";
                        }

                        shareBody += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != RecyclerView.NO_POSITION) {
                        shareBody = describeItem(playlist.getCurrentItem());
                    }
                }

                if (shareBody.length() == 0) {
                    shareBody = getString(R.string.listening_to,
                            AppInfo.getAppName(this, brandResId));
                }

                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(shareIntent);

                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }

        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Fills the managed dialogs each time they are shown. For track info, each section's heading,
     * divider and text are hidden when its field is empty, and the saved scroll is applied after
     * layout through post. For the progress dialog, a loader is started for pendingItem:
     * StreamInfoTask for live streams with a new uri, AssetInfoTask for assets, and HtmlInfoTask
     * for everything else.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // When the flag is off or no view exists, the dialog is left as it is; showTrackInfo
            // and the loader callbacks set the flag before calling showDialog.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            View headingView;
            View divider;
            TextView textView;

            // Title.
            textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
                String info = trackInfoTitle;
                if (info == null || info.length() == 0) {
                    info = getString(R.string.track_has_no_title);
                }
                textView.setText(info);
            }

            // Artist.
            headingView = trackInfoView.findViewById(R.id.artist_heading);
            divider = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            }

            // Album.
            headingView = trackInfoView.findViewById(R.id.album_heading);
            divider = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            }

            // Year.
            headingView = trackInfoView.findViewById(R.id.year_heading);
            divider = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear == null || trackInfoYear.length() == 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            }

            // Shoutcast.

            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            divider = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            }

            // Description.

            headingView = trackInfoView.findViewById(R.id.description_heading);
            divider = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                if (headingView != null) {
                    headingView.setVisibility(View.GONE);
                }
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (headingView != null) {
                    headingView.setVisibility(View.VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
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

        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask.Listener callback = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                showTrackInfo(item, stats);
                            }
                        };
                        StreamInfoTask task = new StreamInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});

                    } else {
                        // For a uri equal to lastBadHtml, the empty stats object is passed;
                        // fillTrackInfo compares against it by reference and omits the Shoutcast
                        // section.
                        ShoutcastStats stats = ShoutcastStats.empty();
                        showTrackInfo(item, stats);
                    }

                } else {
                    pendingItem = item;
                    // Shared by the asset and HTML loaders. A non-empty loaded title wins over the
                    // item's title, the description always comes from the item, and the progress
                    // dialog is replaced by the info dialog scrolled to the top.
                    TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                            trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                            trackInfoAlbum = album;
                            trackInfoArtist = artist;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(DIALOG_TRACK_INFO);
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;

                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Asset paths are relative to the playlist folder. Example: folder
                            // "radio" and uri "a.mp3" give "radio/a.mp3", and an empty or null
                            // folder leaves the uri unchanged.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[]{afd});

                        } catch (IOException e) {
                            // When the asset cannot be opened, the request is dropped and the
                            // progress dialog is removed through a post, so the removal happens
                            // after this prepare call returns.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            }
                        }

                    } else {
                        HtmlInfoTask task = new HtmlInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }

            } else {
                // With no item to load, for example after re-creation without a saved item, the
                // progress dialog is dismissed through a post rather than inside its own prepare
                // call.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes the ringtone flow once storage access is decided, using the row saved in
     * pendingTrackIndex. A cancelled request gives empty result arrays and nothing happens. The
     * pending values are cleared for every request code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case CONTEXT_MENU_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case CONTEXT_MENU_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * When the playlist can be expanded, the ad banner is refreshed as the screen comes back from
     * the stopped state.
     */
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is going through a configuration change; onPause clears the mark
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores what onCreate reads back: any pending info item, the track info fields and flags, the
     * refresh flags and the status text. The scroll position is read from the live dialog view
     * only while track info is showing; otherwise that key is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it saves the view hierarchy
        super.onSaveInstanceState(outState);

        AudioItem item = pendingItem;
        if (item != null) {
            outState.putParcelable("GettingTrackInfo", item);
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Refreshes the player type, then binds the audio service with a START intent unless a bind is
     * done or in flight, and binds the cache service unless it is bound. Each receiver is created
     * and registered only when its field is null; onStop nulls those fields, so every start
     * registers a fresh set. syncPlaybackUi runs at the end for the case where the service is
     * already known.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {

            // Connect to audio service - we may or may not play on it.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register audio service for events.
        IntentFilter filter;

        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Shoutcastradio_1578044828_0d55ac5be1.AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Shoutcastradio_1578044828_0d55ac5be1.SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Shoutcastradio_1578044828_0d55ac5be1.PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        syncPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache sync. It unbinds both services and unregisters the three receivers, clearing each
     * field so onStart can bind and register again. The cached title and seek bar views are
     * dropped so they are looked up again, and the refresh progress is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from audio service.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        // Unregister receivers.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
        // Stay silent.
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise
     * startProgressWhenReady is set, so onCreateOptionsMenu starts the progress once the item is
     * available.
     */
    private void showRefreshAction() {
        boolean willStart = false;

        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            willStart = true;
        }

        // refreshMenuItem may be null here since getting it requires a call to onCreateOptionsMenu(),
        // which may not have been called yet.
        startProgressWhenReady = willStart;
    }

    /**
     * Collapses the refresh progress if the item exists, and clears any deferred request so a
     * later menu creation does not show it again.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Copies the service's state to the controls, but only when the service is on this activity's
     * playlist. A position of -1 shows "0:00". While playing, progressRunnable is scheduled one
     * second ahead and keeps the time current. The title is set only when the cached title view is
     * null, which is why playTrackAt clears that view.
     */
    private void syncPlaybackUi() {

        if (audioService != null && isPlayingCurrentPlaylist()) {
            // Show the current track's name and position in the UI.
            // If track is playing, start timer that keeps position current in the UI.
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                String text = position != -1
                        ? TimeFormatter.format(position)
                        : "0:00";
                setTimeText(text);

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current playlist as the manager's shared playlist and then asks the manager to
     * save it under the JSON file name. The resulting PLAYLIST_SAVED broadcast needs no action
     * here.
     */
    private void savePlaylist() {
        String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.action.SAVE";
        Intent intent = new Intent(action,
                null,
                this,
                Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.class);

        String filename = "Shoutcastradio_1578044828_0d55ac5be1_playlist.json";
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);

        Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Looks up the seek bar lazily, since onStop clears it, and resets it and the time view to the
     * start.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

//---------------------------------------------------------------------
// RUNNABLE

    private Runnable progressRunnable = new Runnable() {
        // Updates the position once and re-posts itself 1000 ms later while the service reports
        // playing, so updates stop on their own after a pause or stop. The seek bar is used when
        // present and the time view otherwise. A position of -1 shows "0:00".
        @Override
        public void run() {
            if (audioService != null) {
                int position;

                if (seekBar != null) {
                    position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }

                } else {
                    position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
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

//---------------------------------------------------------------------
// onItemClick METHODS

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored; a tap on any other row starts that track through
        // playTrackAt.
        if (position < 0) {
            return;
        }

        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu, with each entry's group id as the action and its item id as the
     * row position that onContextItemSelected reads back. Nothing is added for an invalid index.
     * The ringtone entry also requires telephony, matching the check in setRingtone.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(ALARM_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);

            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Add context menu item for Ring tone if enabled and the device can make calls.
            if (ringtoneAllowed && hasTelephony()) {
                contextMenu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            // Add context menu item for Notification sound if enabled.
            if (notificationSoundAllowed) {
                contextMenu.add(CONTEXT_MENU_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }

            // Add context menu item for Alarm sound if enabled.
            if (alarmSoundAllowed) {
                contextMenu.add(CONTEXT_MENU_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Add context menu item for Share if enabled.
            if (shareAllowed) {
                contextMenu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

//---------------------------------------------------------------------
// TYPES

    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart for the RINGTONE_SET and ERROR actions that setRingtone's service
         * replies with.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean success = "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action);
            if (!success) {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to the playlist manager service. On LOADED or EXPANDED it adopts the manager's shared
     * playlist with repeat forced to OFF and the saved shuffle mode, reconciles the service and
     * refreshes the rows. LOADED additionally saves the list and restores the paused blink.
     * NOT_LOADED starts an expand from resources, and an ERROR with status ERROR_EXPANDING hides
     * the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist field is replaced, so the comparison uses the list
                // shown until now. It is true when the service has no list or holds one that
                // matches.
                boolean startAutoPlay = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();

                Playlist sharedPlaylist = Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.getCurrentPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    savePlaylist();

                    if (startAutoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    syncPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                startPlaylistExpand();

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same check as for a load, evaluated against the list shown before the expanded
                // one replaces it.
                boolean startAutoPlay = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSameAs(playlist));

                final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getDefaultShuffleMode();

                Playlist sharedPlaylist = Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.getCurrentPlaylist();
                if (sharedPlaylist != null) {
                    playlist = sharedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshPlaylistView();

                    if (startAutoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }

                // Called on every EXPANDED broadcast, even when the manager offers no playlist, so
                // the progress never stays on.
                hideRefreshAction();

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Do nothing.

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // The STATUS extra must name a PlaylistStatus; Enum.valueOf throws for any
                    // other string.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);

                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;

                        default:
                            // Ignore.
                            break;
                    }
                }
            }
        }
    }

    /**
     * Brings cache entries into line with files on disk and with the service's state, working in
     * the background over every playlist item. A locked entry is unlocked when caching is off or
     * its file is missing. A downloaded, unlocked entry is locked when caching is on and its file
     * exists, and is reset to NONE otherwise. With the service bound, queued items are
     * auto-downloaded, stale PLAYING or STREAMING marks become STOPPED, and the current item gets
     * PLAYING, STREAMING or PAUSED. The returned flag decides whether rows are redrawn.
     */
    final class PlaylistSyncTask extends AsyncTask {
        Shoutcastradio_1578044828_0d55ac5be1 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            boolean updated = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean keepFiles = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another list, the placeholder from AudioItem.empty()
                    // is used instead of that list's track, and a stale playing mark is cleared
                    // whatever isCurrentItem says.
                    AudioItem currentItem = samePlaylist ?
                            activity.audioService.getCurrentItem() :
                            AudioItem.empty();
                    int index = 0;
                    int lastIndex = activity.playlist.size();
                    // isCancelled is checked before each item, so the cancel in onStop ends the
                    // loop early.
                    for (; index < lastIndex && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);

                            // Check if downloaded file has been deleted.
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem =
                                        activity.audioCacheService.getCacheItem(uri);

                                if (cacheItem.locked) {
                                    if (!keepFiles || !activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepFiles && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }

                                // Sync status.
                                CacheItem.CacheState state = cacheItem.state;
                                // Only QUEUED entries are downloaded, and only while auto-download
                                // is enabled and the item is downloadable and not a live stream.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            if (samePlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    activity.audioCacheService.setStatus(uri,
                                            activity.audioService.isStreaming()
                                                    ? CacheItem.CacheState.STREAMING :
                                                    CacheItem.CacheState.PLAYING);
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri,
                                            CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the file and lock checks run; no playback status
                    // is touched.
                    int index = 0;
                    int lastIndex = activity.playlist.size();
                    for (; index < lastIndex && !isCancelled(); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;

                            // Check if downloaded file has been deleted.
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem =
                                        activity.audioCacheService.getCacheItem(uri);

                                if (cacheItem.locked) {
                                    if (!keepFiles || !activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepFiles && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return updated;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a boxed boolean, so this unboxing is safe from null.
            // The rows are redrawn only when something changed and the task was not cancelled.
            boolean updated = (Boolean) result;
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Mirrors AudioService broadcasts in the controls, and ignores every broadcast while the
     * service is on a different playlist. STATE_CHANGED drives the buttons, the blink and the seek
     * bar, then redraws the rows. POSITION_CHANGED updates the time, and ERROR puts the message in
     * the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {

                String stateStr = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState name; Enum.valueOf throws for null or an
                // unknown string.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    case Playing:
                        syncPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;

                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // The title is blanked on stop, unless it already shows the no_track text.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                String text;

                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    text = TimeFormatter.format(position);
                    setTimeText(text);
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    text = TimeFormatter.format(position);
                    setTimeText(text);
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track label. Non-empty text is blanked while the
                // service is stopped and the title is not already no_track, so a stopped player
                // does not show a stale track name.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            (statusText != null &&
                                    !statusText.equals(getString(R.string.no_track)))) {
                        text = "";
                    }
                }
                setTrackTitle(text);

            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing.

            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

}
