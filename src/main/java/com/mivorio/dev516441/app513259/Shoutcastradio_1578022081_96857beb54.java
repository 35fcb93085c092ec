/*
 * Lists a playlist of audio items and drives their playback through a bound audio service, with a
 * bound cache service holding per-item download and play state. onCreate either builds the
 * playlist from resource arrays or asks the playlist manager service to load it. The manager's
 * broadcasts later swap in the result, hand it to the audio service and redraw the list. onStart
 * binds both services and registers three local receivers, and onStop undoes this, so audioService
 * and cacheService can be null while this screen runs. Set-as permission steps park their request
 * in pendingType and pendingIndex until a result callback resumes it.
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
 * Acts as the click listener for the control buttons and as the adapter's item-click and
 * context-menu listener. Row taps arrive in onItemClick, and row menus are built in
 * onCreateItemContextMenu and handled in onContextItemSelected, which reads back the group and
 * item ids set there.
 */
public class Shoutcastradio_1578022081_96857beb54 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so a single checker is shared by every instance of this screen; isParentReachable
     * asks it with the "material" key.
     */
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    private int swatchColor;
    /**
     * Last text handed to setTrackTitle. It is saved under "StatusText" so a recreated screen
     * shows it at once, and it is compared with the no_track string when playback stops or new
     * now-playing text arrives.
     */
    private String currentTitle;
    /**
     * Set from the binder in onServiceConnected and cleared in onDestroy. onServiceDisconnected
     * clears only serviceBound, so the checks in this class test this field for null rather than
     * the flag.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache connection's onServiceConnected until onStop unbinds or the service
     * disconnects; onStart binds again while it is false.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started on each cache-service connection and cancelled in onStop. Its activity field must be
     * set before execute, because doInBackground reaches the playlist and both services through
     * it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root view of the info dialog, inflated when dialog 2 is first created; onPrepareDialog fills
     * it and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's description, carried across recreation so onPrepareDialog
     * can scroll back to it; showTrackInfo resets it to 0 for a new item.
     */
    int trackInfoScrollY;
    /**
     * These strings are what the info dialog shows. fillTrackInfo writes them, onSaveInstanceState
     * and onCreate carry them across recreation, and onPrepareDialog hides a section whose string
     * is null or empty, while the title falls back to track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while progress dialog 3 is up. onPrepareDialog(3) reads
     * it to choose the fetch task, and showTrackInfo or a cancel clears it. It is saved as
     * "GettingTrackInfo" so it survives recreation.
     */
    AudioItem pendingItem;
    /**
     * Fetch running for the info dialog; it is cancelled with interruption when dialog 3 is
     * cancelled or the activity is destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri compared by readyForNext: a live stream whose uri equals it is shown with empty stats
     * instead of a new stats fetch. Volatile makes a write on one thread visible to reads on
     * others; it is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes from the manager service (loaded from its file, expanded, saved
     * on stop) rather than being built from the resource arrays in onCreate. It is saved across
     * recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set on a fresh launch that did not come from a notification. Whichever of refreshList or
     * onServiceConnected first sees both the playlist and the service uses it to start track 0,
     * under the stopped-or-paused-elsewhere rule, and clears it.
     */
    private boolean autoPlayOnStart;
    private boolean retained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh entry of the options menu, or null before the menu is built or when the entry was
     * removed; startRefreshAnimation expands its action view as the progress indicator.
     */
    private MenuItem refreshItem;
    /**
     * Set when a refresh animation was requested before refreshItem existed, so
     * onCreateOptionsMenu can start it later. It is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshPending;
    /**
     * Keeps the refresh entry in the options menu; it is set whenever the playlist is found to be
     * expandable and is saved as "NeedRefreshAction".
     */
    private boolean needsRefresh;
    /**
     * True from showTrackInfo until the info dialog's OK button or a cancel. onPrepareDialog fills
     * the dialog only while it is set, and onCreate uses it to pick a load max age of 0.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private TrackInfoLoader trackInfoLoader;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 until onCreate looks up the app name id; share text falls back to the app name found
     * through it.
     */
    int appId = -1;
    /**
     * A set-as request parked during a permission step. The type is the context-menu group (1
     * ringtone, 2 notification, 3 alarm) and the index is the row position. -1 in both means
     * nothing is pending.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * rather than queueing another toast.
     */
    private Toast toast = null;
    /**
     * Tint for the control icons and texts. applyToolbarColor replaces this start value unless it
     * is called with -1 and the toolbar theme attribute does not resolve.
     */
    private int textColor = -536870913;
    /**
     * Accent colour that applyToolbarColor derives from the toolbar theme, with textColor as the
     * fallback.
     */
    private int secondaryColor = -536870913;
    /**
     * serviceBound holds between onServiceConnected and onStop or a disconnect. serviceBinding
     * marks a bind request made by onStart or playTrack; it stops onStart from binding twice and
     * is cleared in onStop.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These switches are checked both when the row menu is built and again when its item is
     * handled, so an entry acts only while its switch is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    /**
     * Phase of the pause blink; the timer's runnable flips it after setting the visibility.
     */
    private boolean blinkOn = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread; fetch callbacks
     * use it to touch dialogs there.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Track index from the "AutoPlayTrack" launch extra on a fresh creation, -1 when none. It
     * takes precedence over autoPlayOnStart and is set back to -1 once consumed.
     */
    private int autoPlayTrack = -1;
    /**
     * Binding callback for the audio service. On connect it reconciles this screen's playlist with
     * the service's and carries out a pending auto-play request.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is a ServiceBinder whose serviceRef holds the service instance; this cast
            // assumes the audio service returns that binder type.
            Shoutcastradio_1578022081_96857beb54.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1578022081_96857beb54.this.serviceBound = true;
            // Refreshes title, time and play/pause buttons now that the service can be queried; it
            // does nothing unless the service's playlist matches this screen's.
            Shoutcastradio_1578022081_96857beb54.this.updateNowPlaying();
            // A service already paused on this playlist gets the blinking time straight away, the
            // same effect a Paused broadcast has.
            if (Shoutcastradio_1578022081_96857beb54.this.audioService != null && Shoutcastradio_1578022081_96857beb54.this.isPlayingPlaylist() && Shoutcastradio_1578022081_96857beb54.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1578022081_96857beb54.this.startBlinking();
            }
            // Three cases: the service holds a matching non-empty playlist, so this screen adopts
            // the service's instance and both share its current index and state; the service holds
            // none or an empty one, so it is given this screen's; or it holds a different
            // non-empty playlist, which is left as it is.
            if (Shoutcastradio_1578022081_96857beb54.this.playlist != null && Shoutcastradio_1578022081_96857beb54.this.audioService != null) {
                Playlist audioServicePlaylist = Shoutcastradio_1578022081_96857beb54.this.audioService.getPlaylist();
                if (audioServicePlaylist != null && audioServicePlaylist.size() != 0) {
                    if (Shoutcastradio_1578022081_96857beb54.this.playlist.isSameAs(audioServicePlaylist)) {
                        Shoutcastradio_1578022081_96857beb54.this.playlist = audioServicePlaylist;
                        // Player type 3 is the same value the START and PLAY intents of this
                        // screen carry as PLAYER_TYPE, and auto-play is switched off on the
                        // service here.
                        Shoutcastradio_1578022081_96857beb54.this.audioService.playerType = 3;
                        Shoutcastradio_1578022081_96857beb54.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1578022081_96857beb54.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioServicePlaylist);
                        }
                    }
                } else {
                    Shoutcastradio_1578022081_96857beb54.this.audioService.setPlaylist(Shoutcastradio_1578022081_96857beb54.this.playlist);
                    Shoutcastradio_1578022081_96857beb54.this.audioService.playerType = 3;
                    Shoutcastradio_1578022081_96857beb54.this.audioService.setAutoPlay(false);
                }
                boolean isSame = Shoutcastradio_1578022081_96857beb54.this.playlist.isSameAs(Shoutcastradio_1578022081_96857beb54.this.audioService.getPlaylist());
                // Worked case: a service paused on this same playlist gives isSame true and
                // isPaused true, so canAutoPlay is false and reopening the screen does not restart
                // the paused track; a stopped service gives true.
                boolean canAutoPlay = Shoutcastradio_1578022081_96857beb54.this.audioService.isStopped() || (Shoutcastradio_1578022081_96857beb54.this.audioService.isPaused() && !isSame);
                // A track index from the launch intent wins over autoPlayOnStart; in this branch
                // both requests are cleared so a later reconnect does not replay them.
                if (Shoutcastradio_1578022081_96857beb54.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Shoutcastradio_1578022081_96857beb54.this.playTrack(Shoutcastradio_1578022081_96857beb54.this.autoPlayTrack);
                    }
                    Shoutcastradio_1578022081_96857beb54.this.autoPlayTrack = -1;
                    Shoutcastradio_1578022081_96857beb54.this.autoPlayOnStart = false;
                    return;
                }
                if (Shoutcastradio_1578022081_96857beb54.this.autoPlayOnStart) {
                    if (canAutoPlay) {
                        Shoutcastradio_1578022081_96857beb54.this.playTrack(0);
                    }
                    Shoutcastradio_1578022081_96857beb54.this.autoPlayOnStart = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            Shoutcastradio_1578022081_96857beb54.this.serviceBound = false;
        }
    };
    /**
     * Binding callback for the cache service. On connect it sets up the cache files and starts a
     * CacheSyncTask that reconciles item states.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Shoutcastradio_1578022081_96857beb54.this.cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1578022081_96857beb54.this.cacheBound = true;
            // The shared cache file is selected first, then mergeAndDelete is given this screen's
            // own cache file name; the sync task is started only after both calls.
            Shoutcastradio_1578022081_96857beb54.this.cacheService.selectFile("audio_cache.dat");
            Shoutcastradio_1578022081_96857beb54.this.cacheService.mergeAndDelete("Shoutcastradio_1578022081_96857beb54_cache.dat");
            Shoutcastradio_1578022081_96857beb54.this.cacheSyncTask = new CacheSyncTask();
            Shoutcastradio_1578022081_96857beb54.this.cacheSyncTask.activity = Shoutcastradio_1578022081_96857beb54.this;
            Shoutcastradio_1578022081_96857beb54.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // trackInfoLoader is dropped here, while cacheService keeps its last value.
            Shoutcastradio_1578022081_96857beb54.this.cacheBound = false;
            Shoutcastradio_1578022081_96857beb54.this.trackInfoLoader = null;
        }
    };
    // Toggles the elapsed time view on and off while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1578022081_96857beb54.this.timeView != null) {
                Shoutcastradio_1578022081_96857beb54.this.timeView.setVisibility(Shoutcastradio_1578022081_96857beb54.this.blinkOn ? 0 : 4);
                Shoutcastradio_1578022081_96857beb54.this.blinkOn = !Shoutcastradio_1578022081_96857beb54.this.blinkOn;
            }
        }
    });
    /**
     * Progress tick: reads the service position, shows it on the seek bar when one is cached and
     * in the time text, and reschedules itself 1000 ms later while the service is playing, so it
     * stops by itself once playback pauses or ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            int position;
            if (Shoutcastradio_1578022081_96857beb54.this.audioService != null) {
                if (Shoutcastradio_1578022081_96857beb54.this.seekBar != null) {
                    position = Shoutcastradio_1578022081_96857beb54.this.audioService.getPosition();
                    // A position of -1 from the service is shown as 0:00.
                    if (position != -1) {
                        Shoutcastradio_1578022081_96857beb54.this.seekBar.setProgress(position);
                        Shoutcastradio_1578022081_96857beb54.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1578022081_96857beb54.this.seekBar.setProgress(position);
                        Shoutcastradio_1578022081_96857beb54.this.setTimeText("0:00");
                    }
                    // The repost goes through the seek bar here and through timeView in the branch
                    // below; both queue the runnable on the main thread.
                    if (Shoutcastradio_1578022081_96857beb54.this.audioService.isPlaying()) {
                        Shoutcastradio_1578022081_96857beb54.this.seekBar.postDelayed(Shoutcastradio_1578022081_96857beb54.this.progressUpdater, 1000L);
                    }
                    return;
                }
                position = Shoutcastradio_1578022081_96857beb54.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1578022081_96857beb54.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1578022081_96857beb54.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1578022081_96857beb54.this.audioService.isPlaying()) {
                    Shoutcastradio_1578022081_96857beb54.this.timeView.postDelayed(Shoutcastradio_1578022081_96857beb54.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share line for one item: the title with a bracketed list of its non-empty artist,
     * album and year, then the uri when the item has one, inside the listening_to string. Example:
     * title "Song", artist "Band", empty album, year "1999" and hasUrl false give "Song (Band,
     * 1999)". With no title the uri is used, and with neither the format gets an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String info = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Brackets are added only when at least one of artist, album or year is non-empty;
                // otherwise the bare title is kept.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // With a url, the title and the uri are joined by one space, for example "Song
                // (Band) http-uri-here" in the order title then uri.
                info = item.hasUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    info = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, info);
    }

    /**
     * Second step of a set-as request, after write-settings is in place. It checks the storage
     * write permission and asks for it, with a rationale dialog first when the system says one
     * should be shown, before calling setAs. The request code is the menu group so
     * onRequestPermissionsResult can map it back.
     */
    private void requestSetAs(int type, int position) {
        this.pendingType = type;
        this.pendingIndex = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to the system permission request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1578022081_96857beb54.this.pendingType = -1;
                                Shoutcastradio_1578022081_96857beb54.this.pendingIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is pendingType (1 to 3), which
                                // onRequestPermissionsResult switches on.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578022081_96857beb54.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578022081_96857beb54.this.pendingType);
                                return;
                            default:
                                Shoutcastradio_1578022081_96857beb54.this.pendingType = -1;
                                Shoutcastradio_1578022081_96857beb54.this.pendingIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1578022081_96857beb54.this.pendingType = -1;
                        Shoutcastradio_1578022081_96857beb54.this.pendingIndex = -1;
                    }
                });
                return;
            }
            // No rationale needed: the system dialog is asked for directly, with the menu group as
            // request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Menu group 3 (alarm) becomes setAs type 4, the value getSetAsLabel accepts for the alarm
        // sound; groups 1 and 2 pass through unchanged.
        switch (type) {
            case 1:
                setAs(position, 1);
                break;
            case 2:
                setAs(position, 2);
                break;
            case 3:
                setAs(position, 4);
                break;
            default:
                break;
        }
        // The request is finished on this path, so the parked values are reset; on the permission
        // paths above they stay set until the result callbacks reset them.
        this.pendingType = -1;
        this.pendingIndex = -1;
    }

    /**
     * Called from a fetch listener with the item and its stats (null for files). The task and
     * pendingItem are cleared at once, and the dialog work is posted to the main thread: progress
     * dialog 3 is removed, the text fields filled, and showingTrackInfo set before showDialog(2),
     * because onPrepareDialog fills the view only while that flag is on.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        trackInfoTask = null;
        pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1578022081_96857beb54.this.removeDialog(3);
                    Shoutcastradio_1578022081_96857beb54.this.fillTrackInfo(item, stats);
                    Shoutcastradio_1578022081_96857beb54.this.trackInfoScrollY = 0;
                    Shoutcastradio_1578022081_96857beb54.this.showingTrackInfo = true;
                    Shoutcastradio_1578022081_96857beb54.this.showDialog(2);
                    Shoutcastradio_1578022081_96857beb54.this.readyForNext(item.uri);
                }
            });
        }
    }

    /**
     * Sets the shuffle mode on this screen's playlist and on the service's playlist, which can be
     * separate objects, and stores the enum name under PLAYLIST_MODE, where getShuffleMode reads
     * it back with valueOf. commit writes synchronously, before the toast shows.
     */
    private void applyShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        Playlist audioServicePlaylist;
        if (this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        } else {
            audioServicePlaylist = null;
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The repeat mode goes to the service through setRepeatMode, to the local playlist, and to
     * REPEAT_MODE as an enum name. A null or empty toast text shows nothing, which is how the
     * options-menu callers stay silent.
     */
    private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Prepares the dialog texts. With real stats the title gets two line separators and the
     * stream's current song title appended, and the stats block has five lines: online or offline
     * by status != 0, current and unique listeners, peak, max and bitrate. stats is compared by
     * reference with empty(), so an empty value counts as no stats when it is that same object.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastStats stats) {
        String statsInfo;
        if (stats != null && stats != ShoutcastStats.empty()) {
            String separator = System.getProperty("line.separator");
            this.trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + separator + separator + stats.getSongTitle() : item.title;
            statsInfo = new StringBuilder()
                    .append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            statsInfo = "";
        }
        this.trackInfoShoutcast = statsInfo;
        // Artist, album and year are blanked for a stream, so onPrepareDialog hides those three
        // sections; a file (no stats) shows the tags its lookup put on the item.
        this.trackInfoArtist = stats == null ? item.artist : "";
        this.trackInfoAlbum = stats == null ? item.album : "";
        this.trackInfoYear = stats == null ? item.year : "";
        this.trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by which; a back-press reaches the
     * cancel listener instead, which also resets the parked request.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel).create().show();
    }

    /**
     * Shows pause instead of play only when asked and this screen's playlist is the one in the
     * service; 8 and 0 are View.GONE and View.VISIBLE. The buttons are looked up on first use and
     * cached.
     */
    private void updatePlayButtons(boolean showPauseButton) {
        boolean showPause = showPauseButton && isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(showPause ? 8 : 0);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(showPause ? 0 : 8);
        }
    }

    /**
     * True when a bound cache service maps the name to a path that exists on disk; false with no
     * service or a null or empty name.
     */
    private boolean cacheFileExists(String path) {
        return this.cacheService != null && path != null && path.length() > 0 && new File(this.cacheService.getFilePath(path)).exists();
    }

    /**
     * True for a non-null uri other than lastBadHtml; onPrepareDialog uses it to decide whether a
     * live stream's stats are fetched.
     */
    private boolean readyForNext(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * First step of a set-as request when write-settings is missing (API 23 and up): explains why,
     * then opens the system write-settings screen for this package with request code 50.
     * onActivityResult rechecks the grant and continues with requestSetAs.
     */
    private void requestWriteSettings(int type, int position) {
        this.pendingType = type;
        this.pendingIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1578022081_96857beb54.this.pendingType = -1;
                        Shoutcastradio_1578022081_96857beb54.this.pendingIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        Shoutcastradio_1578022081_96857beb54.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1578022081_96857beb54.this.pendingType = -1;
                        Shoutcastradio_1578022081_96857beb54.this.pendingIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1578022081_96857beb54.this.pendingType = -1;
                Shoutcastradio_1578022081_96857beb54.this.pendingIndex = -1;
            }
        });
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepare();
                // If the service already holds this screen's playlist object, the index handling
                // is skipped. Otherwise a service playlist with different content makes the method
                // return without handing the new one over, so the service keeps its own playlist.
                if (currentPlaylist != this.playlist) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The new playlist is pointed at the service's current track: the service
                    // playlist's index is reused when its item matches getCurrentItem, else the
                    // current item is searched in the new playlist by item and then by uri.
                    // Example: index 3 holding the playing item keeps 3; a mismatch with the item
                    // found at 5 uses 5; an index that fails isValidIndex leaves the loaded index
                    // unchanged.
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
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
                // The new playlist takes over the service's player state, which saveListState
                // later writes under playerState.
                newPlaylist.playerState = this.audioService.getState();
            }
            // Reached with no service playlist as well, in which case the new one is handed over
            // directly with no index matching.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Applies the control tint. -1 means no swatch colour, so the text colour is resolved from the
     * toolbar theme attribute; otherwise the given colour is used. The accent comes from the same
     * theme with the text colour as fallback. SRC_IN keeps each icon's shape and replaces its
     * colour for play, pause and stop, and the title and time texts take the colour directly.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int textColorAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (textColorAttr != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, textColorAttr));
                this.textColor = color;
            }
        } else {
            this.textColor = color;
        }
        this.secondaryColor = this.textColor;
        int secondaryColorAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (secondaryColorAttr != 0) {
            this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, secondaryColorAttr), this.textColor);
        }
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.textColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(this.textColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null) {
            stopView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Final step of set-as, reached with permissions in place. Checks in order: external storage
     * mounted, a playlist, a valid item, not a live stream, and for a ringtone (type 1) a
     * telephony radio; each failure shows a long toast and stops. Success hands the item, the
     * playlist folder and the type to the ringtone service through extras.
     */
    private void setAs(int pos, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(pos)) {
                    item = this.playlist.getItem(pos);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSetAsLabel(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isTelephonyAvailable() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetAsLabel(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up the time view on first use and caches it; onStop clears the cached title view and
     * seek bar but keeps this one.
     */
    private void setTimeText(String s) {
        if (this.timeView == null) {
            this.timeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(s);
        }
    }

    /**
     * Plays the row at index: moves the playlist's current index, and if the adapter has an item
     * there and audioService is set, gives the service the playlist and sends a PLAY action with
     * TRACK_INDEX. titleView is cleared so updateNowPlaying fetches the new now-playing text,
     * since it sets the title only when that cache is empty. When not bound, the same intent is
     * used to bind and onServiceConnected updates the display.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(playIntent);
            this.titleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(playIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    private void setTrackTitle(String title) {
        this.currentTitle = title;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Maps a setAs type to its label: 1 ringtone, 2 notification sound, 4 alarm sound. Any other
     * value throws, so callers pass the mapped type, not the menu group 3.
     */
    private String getSetAsLabel(int type) {
        int labelId;
        switch (type) {
            case 1:
                labelId = R.string.ringtone;
                break;
            case 2:
                labelId = R.string.notification_sound;
                break;
            case 4:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(labelId);
    }

    /**
     * Returns "radio_event", the lower-cased activity type with an _event suffix.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to expand the playlist from the resource arrays. A playlist built
     * from the expander's settings (key, automatic source, stored shuffle mode, repeat OFF, id set
     * to the class name) is handed over through the static setLoadedPlaylist before the service
     * starts. The intent carries only the array resource ids, the file name and the save flag, and
     * the refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578022081_96857beb54_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578022081_96857beb54/radio_playlist_25";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();
        Shoutcastradio_1578022081_96857beb54_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022081_96857beb54_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022081_96857beb54_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022081_96857beb54_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022081_96857beb54_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022081_96857beb54_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist: creates the adapter on the first call, afterwards swaps its
     * playlist, then scrolls to the saved row. If the service is already connected, pending
     * auto-play requests are consumed here; otherwise they wait for onServiceConnected.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1578022081_96857beb54));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Auto-play starts only if the service is stopped, or is paused on a different
                // playlist. Either way the request is consumed.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSame)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // No request pending: return without touching autoPlayOnStart.
                if (!this.autoPlayOnStart) {
                    return;
                }
                boolean isSame = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }
            }
            this.autoPlayOnStart = false;
        }
    }

    /**
     * Named preference file holding the shuffle and repeat modes; the list position uses
     * getPreferences, a separate file private to this activity.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Resolves the shuffle mode: the saved name under PLAYLIST_MODE, else the local playlist's
     * mode, else the service's, else SEQUENTIAL. A saved name that is not a ShuffleMode constant
     * makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getAppPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shuffle = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shuffle == null) {
            if (this.playlist != null) {
                shuffle = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffle = this.audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Scrolls to the row stored by saveListState, or to the top when none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION (for example an empty list) stored as
     * 0, and with a playlist its player state name and current index. It runs in onPause and
     * before a manual refresh so the list can return to the same spot.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Stops the blink timer and forces the time visible, since the timer may stop during the
     * hidden phase.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.timeView != null) {
            this.blinkTimer.stop();
            this.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the service is known and holds a playlist matching this screen's by isSameAs; it
     * gates the broadcast handling, the pause button and the routing of prev and next.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 (M) there is no runtime write-settings grant, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * A missing TelephonyManager counts as available; PHONE_TYPE_NONE, as on devices without a
     * cellular radio, blocks the ringtone entry and setting a ringtone.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, meaning external storage is present
     * with read and write access.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    // If the refresh item is not yet in the menu, the animation is started once the menu is created.
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        this.refreshPending = pending;
    }

    /**
     * Also clears refreshPending so a menu built later does not start the animation again.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshPending = false;
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Refreshes the control bar for this screen's playlist: the title is fetched from the service
     * only when titleView is not cached (playTrack and onStop clear it), the time is shown, a
     * progress tick is queued 1000 ms ahead while playing, and the buttons follow isPlaying. Does
     * nothing when the service holds another playlist.
     */
    private void updateNowPlaying() {
        if (this.audioService != null && isPlayingPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.titleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int msec = this.audioService.getPosition();
                setTimeText(msec != -1 ? TimeFormatter.format(msec) : "0:00");
                if (this.audioService.isPlaying() && this.timeView != null) {
                    this.timeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Saves through the manager: the playlist is handed over by the static setLoadedPlaylist
     * before the SAVE action starts, and the file name travels as an extra.
     */
    private void savePlaylist() {
        Intent playlistManagerService = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578022081_96857beb54_PlaylistManager.class);
        playlistManagerService.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022081_96857beb54_playlist.json");
        Shoutcastradio_1578022081_96857beb54_PlaylistManager.setLoadedPlaylist(this.playlist);
        startService(playlistManagerService);
    }

    /**
     * Negative positions, such as an adapter's NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the row menu: the group id encodes the action and the item id carries the row
     * position, which onContextItemSelected reads back. Group 6 (track info) is added when the row
     * has an item; 1 ringtone (also needing telephony), 2 notification, 3 alarm and 4 share follow
     * their switches.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && isTelephonyAvailable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022081_96857beb54_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from the write-settings screen of requestWriteSettings. If the grant
     * now holds and a request is parked, requestSetAs continues with the storage permission;
     * otherwise the parked request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingIndex != -1) {
                    requestSetAs(this.pendingType, this.pendingIndex);
                }
            } else {
                this.pendingType = -1;
                this.pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the controls. Play hands the playlist to the service and starts PLAY at its current
     * index (0 without a playlist); pause and stop send their actions. Prev and next go to the
     * service when it holds this playlist, otherwise they move the local current index and redraw
     * the list. Shuffle toggles, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
     * with a toast naming the new mode.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    Intent startIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as on, so the click switches to
                // SEQUENTIAL.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // With no playlist the cycle starts from OFF, so the first click selects
                // ONE_TRACK.
                Playlist.RepeatMode repeat = this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                switch (repeat) {
                    case OFF:
                        applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the row position (-1 defers to the superclass) and the group id picks the
     * action. Set-as groups 1 to 3 need the write-settings grant and then storage; group 6 parks
     * the item and shows progress dialog 3, whose onPrepareDialog starts the fetch. Groups 11 to
     * 19 act on the cache and player for that row.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            int group = item.getGroupId();
            if (group != 6) {
                switch (group) {
                    case 1:
                        if (this.ringtoneEnabled) {
                            // Write-settings comes first; without it requestWriteSettings opens
                            // the system screen, and onActivityResult calls requestSetAs after a
                            // grant.
                            if (canWriteSettings()) {
                                requestSetAs(1, index);
                            } else {
                                requestWriteSettings(1, index);
                            }
                        }
                        break;
                    case 2:
                        if (this.notificationEnabled) {
                            if (canWriteSettings()) {
                                requestSetAs(2, index);
                            } else {
                                requestWriteSettings(2, index);
                            }
                        }
                        break;
                    case 3:
                        if (this.alarmEnabled) {
                            if (canWriteSettings()) {
                                requestSetAs(3, index);
                            } else {
                                requestWriteSettings(3, index);
                            }
                        }
                        break;
                    case 4:
                        if (this.shareEnabled) {
                            Intent sendIntent = null;
                            if (this.playlist != null) {
                                AudioItem shareItem = this.playlist.getItem(index);
                                if (shareItem != null) {
                                    String itemName = buildNowPlayingText(shareItem);
                                    // If the built text is empty, the share line names the app
                                    // instead of the track.
                                    String text = itemName.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appId)) : itemName;
                                    sendIntent = new Intent("android.intent.action.SEND");
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra("android.intent.extra.TEXT", text);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (sendIntent != null) {
                                startActivity(sendIntent);
                            }
                        }
                        break;
                    // Download and then play: a PLAY intent for the audio service is wrapped in a
                    // PendingIntent and passed with the download, either to the bound cache
                    // service or through a DOWNLOAD intent with AUTOPLAY when unbound. A second
                    // PendingIntent that reloads the playlist file travels inside the PLAY intent.
                    // Each PendingIntent gets its code from its own IdGenerator.next() call; the
                    // system treats equal intents with equal request codes as one PendingIntent.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem downloadItem = this.playlist.getItem(index);
                            if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                                int playRequestCode = IdGenerator.next();
                                Playlist localPlaylist = this.playlist;
                                String audioItemTitle = downloadItem.title;
                                Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                                if (localPlaylist != null) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", localPlaylist.id);
                                }
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578022081_96857beb54_PlaylistManager.getActionPrefix());
                                if (audioItemTitle != null && !audioItemTitle.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", audioItemTitle);
                                }
                                Intent loadPlaylistIntent = Shoutcastradio_1578022081_96857beb54_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578022081_96857beb54_playlist.json");
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                                PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                                if (playPendingIntent != null) {
                                    if (this.cacheService != null) {
                                        this.cacheService.download(downloadItem.uri, false, true, playPendingIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playPendingIntent);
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
                    // Download without playing, through the bound cache service or a DOWNLOAD
                    // intent with AUTOPLAY false; live streams and items that are not downloadable
                    // are skipped.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem downloadItem = this.playlist.getItem(index);
                            if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                                if (this.cacheService == null) {
                                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    this.cacheService.downloadFile(downloadItem.uri);
                                }
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; without it nothing is sent.
                    case 13:
                        if (this.playlist != null && this.cacheService != null) {
                            AudioItem cancelItem = this.playlist.getItem(index);
                            if (cancelItem != null) {
                                this.cacheService.cancelDownload(cancelItem.uri);
                            }
                        }
                        break;
                    // Groups 14 and 15 both play the row, like a tap on it.
                    case 14:
                    case 15:
                        playTrack(index);
                        getEventName();
                        getActivityTitleForAnalytics();
                        break;
                    // Pause (16) and stop (17) act only when the row is the current track of the
                    // playlist the service holds.
                    case 16:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    // Group 18 resets the row's stored progress to 0, first stopping playback when
                    // the row is the service's current track, and redraws the list when something
                    // changed. With no cache service a current row is stopped but its progress is
                    // not reset.
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean childRefresh = false;
                            if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.stopPlayback();
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUri(index), 0);
                                }
                                childRefresh = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(index), 0);
                                childRefresh = true;
                            }
                            if (childRefresh) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Delete through the bound cache service, or with a DELETE intent to it when
                    // unbound.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem deleteItem = this.playlist.getItem(index);
                            if (deleteItem != null) {
                                if (this.cacheService == null) {
                                    Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", deleteItem.uri);
                                    startService(deleteIntent);
                                } else {
                                    this.cacheService.deleteFile(deleteItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(index);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen in order: controls stub, buttons, list, app id, restored state, auto-play
     * decision, then the playlist. The playlist is either loaded through the manager when
     * expandable or built directly from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578022081_96857beb54_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated root keeps the id given in its layout.
            stub.setInflatedId(View.NO_ID);
            // If inflation returns null, the stub is hidden.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the list that adapter changes do not alter its own size, so item
        // updates skip a full re-measure of the list.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appId == -1) {
            this.appId = AppInfo.getNameId(this);
        }
        boolean isShowingTrackInfo;
        // Restores what onSaveInstanceState wrote; the keys must match there, including the
        // "LastBad7Html" spelling.
        if (savedInstanceState != null) {
            isShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = isShowingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time counts as showing info, which makes the load below
            // use a max age of 0.
            if (this.pendingItem != null) {
                isShowingTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.currentTitle = savedInstanceState.getString("StatusText");
            if (this.currentTitle != null) {
                setTrackTitle(this.currentTitle);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            isShowingTrackInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            // The "AutoPlayTrack" extra is read only on a fresh creation, so a rotation does not
            // start playback again, and a launch flagged fromNotification does not auto-play track
            // 0.
            this.autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        this.autoPlayOnStart = savedInstanceState == null && !fromNotification;
        // If the manager is already loading, no new load is sent. Otherwise an expandable playlist
        // is loaded from its file with a max age of 86,400,000 ms (24 hours), or 0 while track
        // info is showing or being fetched; a fixed playlist is built here and shown at once.
        if (!Shoutcastradio_1578022081_96857beb54_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022081_96857beb54_track_types, R.array.Shoutcastradio_1578022081_96857beb54_track_files);
            if (this.playlistExpandable) {
                this.needsRefresh = true;
                long maxAge = !this.showingTrackInfo && !isShowingTrackInfo ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578022081_96857beb54_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022081_96857beb54_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578022081_96857beb54/radio_playlist_25";
                Playlist.PlaylistExpander tracksExpander = expander.fromResources(this, R.array.Shoutcastradio_1578022081_96857beb54_track_files, R.array.Shoutcastradio_1578022081_96857beb54_track_titles, R.array.Shoutcastradio_1578022081_96857beb54_track_descriptions, R.array.Shoutcastradio_1578022081_96857beb54_track_types);
                tracksExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksExpander.shuffleMode = getShuffleMode();
                tracksExpander.repeatMode = Playlist.RepeatMode.OFF;
                tracksExpander.id = getClass().getName();
                this.playlist = tracksExpander.build();
                refreshList();
            }
        } else {
            // Manager busy: on a fresh creation the expandable flags are computed here, while
            // after recreation they came from the saved state. A running expand restarts the
            // refresh animation.
            if (savedInstanceState == null) {
                this.needsRefresh = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022081_96857beb54_track_types, R.array.Shoutcastradio_1578022081_96857beb54_track_files);
            }
            if (Shoutcastradio_1578022081_96857beb54_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The volume keys change media volume while this screen
        // is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Display rotation recorded at creation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
        // Tints the controls from the theme until onToolbarSwatchReady supplies a swatch colour.
        applyToolbarColor(-1);
    }

    /**
     * Creates the managed dialogs: 2 is the info dialog around an inflated view kept in
     * trackInfoView, 3 a spinner while details are fetched. Cancelling 3 cancels the task with
     * interruption and removes the dialog, so the next showDialog(3) creates it afresh and
     * onPrepareDialog starts a new fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Closing the info dialog by OK or by cancel clears showingTrackInfo, so a
                        // later save records it as closed.
                        Shoutcastradio_1578022081_96857beb54.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578022081_96857beb54.this.showingTrackInfo = false;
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
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Shoutcastradio_1578022081_96857beb54.this.trackInfoTask != null) {
                            Shoutcastradio_1578022081_96857beb54.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1578022081_96857beb54.this.trackInfoTask = null;
                            Shoutcastradio_1578022081_96857beb54.this.pendingItem = null;
                            Shoutcastradio_1578022081_96857beb54.this.removeDialog(3);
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
     * Builds the options menu: share is pinned to the bar with its icon when shareVisible, refresh
     * is kept and remembered when needsRefresh, and a refresh requested before the menu existed is
     * started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareVisible) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needsRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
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
     * Cancels a running fetch and drops the service reference before the superclass tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Returns true once handled, otherwise defers to the superclass; the shuffle items set handled
     * false, so the superclass also sees them. Share prefers the service's now-playing text plus
     * the playing item's uri, then the local current item, then the app name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                String text = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem playingItem = this.audioService.getCurrentItem();
                    if (playingItem != null && playingItem.hasUrl()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + playingItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appId)) : text;
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(share);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and player state when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        this.retained = false;
    }

    /**
     * For 2, fills the info view from the trackInfo fields. For 3, starts the fetch for
     * pendingItem: a live stream fetches stats unless readyForNext rejects its uri, in which case
     * empty stats are shown; an asset is read through an AssetInfoTask; other items go to an
     * HtmlInfoTask. With no pending item the spinner is removed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each section of the info dialog is shown only when its text is non-empty. Otherwise
            // its heading, rule and text are set to GONE.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the view is laid out, when the
                        // restored offset can take effect.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1578022081_96857beb54.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (readyForNext(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        // Stats arrive in onStatsLoaded, which passes them with the original item
                        // to showTrackInfo.
                        StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            @Override
                            public final void onStatsLoaded(ShoutcastStats stats) {
                                Shoutcastradio_1578022081_96857beb54.this.showTrackInfo(audioItem, stats);
                            }
                        });
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastStats.empty());
                    return;
                }
                this.pendingItem = audioItem;
                TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
                    @Override
                    public final void onTrackInfoLoaded(String title, String album, String artist, String year) {
                        // A copy carries the tags: the tag title when non-empty, else the item's,
                        // with album, artist and year from the tags; passing null stats then lets
                        // fillTrackInfo show those three fields.
                        AudioItem tagged = new AudioItem(audioItem.uri, title != null && title.length() > 0 ? title : audioItem.title, audioItem.description, audioItem.type);
                        tagged.album = album;
                        tagged.artist = artist;
                        tagged.year = year;
                        Shoutcastradio_1578022081_96857beb54.this.showTrackInfo(tagged, null);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String url = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // Asset path: the playlist folder and the uri joined by a slash, for
                        // example folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null or
                        // empty folder uses the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578022081_96857beb54.this.removeDialog(3);
                                    Shoutcastradio_1578022081_96857beb54.this.showTrackInfo(audioItem, null);
                                }
                            });
                        }
                        return;
                    }
                }
                HtmlInfoTask infoTask = new HtmlInfoTask(callback);
                this.trackInfoTask = infoTask;
                infoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // Nothing to fetch: the spinner is removed on the next main-thread pass.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1578022081_96857beb54.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the menu group from requestSetAs; on a grant it maps 1, 2 and 3 to setAs
     * types 1, 2 and 4 with the parked index. A denial does nothing here, other codes go to the
     * superclass, and the parked request is reset in both cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAs(this.pendingIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAs(this.pendingIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAs(this.pendingIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingType = -1;
        this.pendingIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // mark.
        this.retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The info dialog's scroll offset is read from the live
     * view, and only while showingTrackInfo is set and the view exists.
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
            View scroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                this.trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.currentTitle);
    }

    /**
     * Binds the audio service with a START intent carrying player type 3 unless bound or binding,
     * binds the cache service unless bound, registers the three local receivers if missing, then
     * updates the display; before the service connects that update does nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding blocks a second bindService call between the bind request and
        // onServiceConnected.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent playerIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            playerIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            audioServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneServiceFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            ringtoneServiceFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            ringtoneServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneServiceFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistServiceFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistServiceFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistServiceFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistServiceFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistServiceFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.ERROR");
            playlistServiceFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistServiceFilter);
            }
        }
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving.
        if (this.playlistExpandable && !Shoutcastradio_1578022081_96857beb54_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // serviceBinding is cleared with the unbind so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up afresh when the screen returns; the null
        // titleView also makes updateNowPlaying reload the title.
        this.titleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * A background of -1 means no swatch, so only the text tint is applied; applyToolbarColor then
     * resolves a -1 text colour from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            this.swatchColor = backgroundColor;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }
        applyToolbarColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean success = "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action);
            if (!success) {
                boolean error = "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager. LOADED and EXPANDED replace the playlist with the manager's
     * static result, set repeat OFF and the stored shuffle mode, sync it to the service and
     * redraw; LOADED also saves it and refreshes now-playing. NOT_LOADED starts an expand, and
     * ERROR with ERROR_EXPANDING ends the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            if (loaded) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds the old one, in which case it is given the new one below.
                boolean isPlaying = Shoutcastradio_1578022081_96857beb54.this.audioService != null && (Shoutcastradio_1578022081_96857beb54.this.audioService.getPlaylist() == null || Shoutcastradio_1578022081_96857beb54.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578022081_96857beb54.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1578022081_96857beb54.this.getShuffleMode();
                Playlist result = Shoutcastradio_1578022081_96857beb54_PlaylistManager.getLoadedPlaylist();
                if (result != null) {
                    Shoutcastradio_1578022081_96857beb54.this.playlist = result;
                    Shoutcastradio_1578022081_96857beb54.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578022081_96857beb54.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1578022081_96857beb54.this.syncServicePlaylist(Shoutcastradio_1578022081_96857beb54.this.playlist);
                    Shoutcastradio_1578022081_96857beb54.this.refreshList();
                    Shoutcastradio_1578022081_96857beb54.this.savePlaylist();
                    // This runs after syncServicePlaylist, so a service that held the old playlist
                    // ends up holding the new object even when the sync returned early.
                    if (isPlaying) {
                        Shoutcastradio_1578022081_96857beb54.this.audioService.setPlaylist(Shoutcastradio_1578022081_96857beb54.this.playlist);
                        Shoutcastradio_1578022081_96857beb54.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1578022081_96857beb54.this.updateNowPlaying();
                    if (Shoutcastradio_1578022081_96857beb54.this.audioService != null && Shoutcastradio_1578022081_96857beb54.this.isPlayingPlaylist() && Shoutcastradio_1578022081_96857beb54.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1578022081_96857beb54.this.startBlinking();
                    }
                }
                return;
            }
            boolean notLoaded = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action);
            if (notLoaded) {
                Shoutcastradio_1578022081_96857beb54.this.expandPlaylist();
                return;
            }
            boolean expanded = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);
            if (expanded) {
                boolean isPlaying = Shoutcastradio_1578022081_96857beb54.this.audioService != null && (Shoutcastradio_1578022081_96857beb54.this.audioService.getPlaylist() == null || Shoutcastradio_1578022081_96857beb54.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578022081_96857beb54.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1578022081_96857beb54.this.getShuffleMode();
                Playlist result = Shoutcastradio_1578022081_96857beb54_PlaylistManager.getLoadedPlaylist();
                if (result != null) {
                    Shoutcastradio_1578022081_96857beb54.this.playlist = result;
                    Shoutcastradio_1578022081_96857beb54.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578022081_96857beb54.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1578022081_96857beb54.this.syncServicePlaylist(Shoutcastradio_1578022081_96857beb54.this.playlist);
                    Shoutcastradio_1578022081_96857beb54.this.refreshList();
                    if (isPlaying) {
                        Shoutcastradio_1578022081_96857beb54.this.audioService.setPlaylist(Shoutcastradio_1578022081_96857beb54.this.playlist);
                        Shoutcastradio_1578022081_96857beb54.this.audioService.playerType = 3;
                    }
                }
                // The animation stops even when the manager had no result to hand over.
                Shoutcastradio_1578022081_96857beb54.this.stopRefreshAnimation();
                return;
            }
            boolean saved = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action);
            if (!saved) {
                boolean error = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.broadcast.ERROR".equals(action);
                if (error) {
                    String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        // valueOf throws on a status name that is not a PlaylistStatus constant.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                        switch (status) {
                            case ERROR_EXPANDING:
                                Shoutcastradio_1578022081_96857beb54.this.stopRefreshAnimation();
                                break;
                            default:
                                break;
                        }
                    }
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
     * Applies playback broadcasts to the display, ignoring them unless the service's playlist is
     * this screen's.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1578022081_96857beb54.this.isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The state name must be a PlaybackState constant; valueOf throws otherwise, and a
                // null extra throws as well.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button and resets progress;
                    // Stopped resets progress and blanks a real title; Playing refreshes
                    // now-playing; Paused shows play and starts the blink.
                    case Preparing:
                        if (Shoutcastradio_1578022081_96857beb54.this.audioService != null) {
                            Shoutcastradio_1578022081_96857beb54.this.setTrackTitle(Shoutcastradio_1578022081_96857beb54.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1578022081_96857beb54.this.updatePlayButtons(true);
                        Shoutcastradio_1578022081_96857beb54.this.stopBlinking();
                        if (Shoutcastradio_1578022081_96857beb54.this.seekBar != null) {
                            Shoutcastradio_1578022081_96857beb54.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1578022081_96857beb54.this.setTimeText("0:00");
                        break;
                    case Stopped:
                        Shoutcastradio_1578022081_96857beb54.this.resetProgress();
                        Shoutcastradio_1578022081_96857beb54.this.updatePlayButtons(false);
                        Shoutcastradio_1578022081_96857beb54.this.stopBlinking();
                        // The no_track placeholder is kept; a real title is cleared.
                        if (Shoutcastradio_1578022081_96857beb54.this.currentTitle != null && !Shoutcastradio_1578022081_96857beb54.this.currentTitle.equals(Shoutcastradio_1578022081_96857beb54.this.getString(R.string.no_track))) {
                            Shoutcastradio_1578022081_96857beb54.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Shoutcastradio_1578022081_96857beb54.this.updateNowPlaying();
                        Shoutcastradio_1578022081_96857beb54.this.updatePlayButtons(true);
                        Shoutcastradio_1578022081_96857beb54.this.stopBlinking();
                        break;
                    case Paused:
                        Shoutcastradio_1578022081_96857beb54.this.updatePlayButtons(false);
                        Shoutcastradio_1578022081_96857beb54.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after a state change so the rows can reflect the new state.
                RecyclerView.Adapter adapter = Shoutcastradio_1578022081_96857beb54.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // A position broadcast moves the seek bar when cached and sets the time text; a
            // missing extra counts as 0.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1578022081_96857beb54.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1578022081_96857beb54.this.seekBar.setProgress(position);
                    Shoutcastradio_1578022081_96857beb54.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                Shoutcastradio_1578022081_96857beb54.this.setTimeText(TimeFormatter.format(position));
                return;
            }
            // Empty or missing text becomes the no_track placeholder. Text arriving while the
            // service is stopped is blanked unless the current title is the placeholder.
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (Shoutcastradio_1578022081_96857beb54.this.audioService != null && Shoutcastradio_1578022081_96857beb54.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1578022081_96857beb54.this.currentTitle != null && !Shoutcastradio_1578022081_96857beb54.this.currentTitle.equals(Shoutcastradio_1578022081_96857beb54.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Shoutcastradio_1578022081_96857beb54.this.getString(R.string.no_track);
                }
                Shoutcastradio_1578022081_96857beb54.this.setTrackTitle(text);
                return;
            }
            // ERROR puts its message, when present, in the title; TRACK_CHANGED passes through
            // with no effect.
            if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1578022081_96857beb54.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache state of each playlist item in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by the cache connection before execute; doInBackground reads the playlist and both
         * services through it off the main thread.
         */
        Shoutcastradio_1578022081_96857beb54 activity;

        /**
         * Walks the playlist, stopping early when cancelled, and returns true when it changed a
         * lock or state. Downloaded entries are locked when files are retained and present, and
         * unlocked or reset to NONE otherwise.
         */
        @Override
        protected final Boolean doInBackground(Void... args) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.cacheService != null) {
                boolean retainFiles = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // On a different playlist, isCurrent compares against AudioItem.empty()
                    // instead of the service's item.
                    AudioItem playbackItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrent = item.isSameAs(playbackItem);
                            if (this.activity.cacheService.isDownloaded(url)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                                // A locked entry stays locked only while retention is on and its
                                // file exists.
                                if (cacheItem.locked) {
                                    if (!(retainFiles && this.activity.cacheFileExists(cacheItem.fileName))) {
                                        this.activity.cacheService.setLocked(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (retainFiles && this.activity.cacheFileExists(cacheItem.fileName)) {
                                        this.activity.cacheService.setLocked(url, true);
                                    } else {
                                        this.activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // With auto-download on, a QUEUED entry starts downloading if the
                                // item is downloadable and not a live stream; a PLAYING or
                                // STREAMING entry that is not the service's current item is set to
                                // STOPPED.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.cacheService.downloadFile(item.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item on this playlist gets STREAMING or
                            // PLAYING while playing and PAUSED while paused; other states leave it
                            // as is.
                            if (samePlaylist && isCurrent) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the lock and retention rules apply; play
                    // states are not touched.
                    int count = this.activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (this.activity.cacheService.isDownloaded(url)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(url);
                                if (cacheItem.locked) {
                                    if (retainFiles && this.activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setLocked(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (retainFiles && this.activity.cacheFileExists(cacheItem.fileName)) {
                                        this.activity.cacheService.setLocked(url, true);
                                    } else {
                                        this.activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // The list is redrawn on the main thread only when something changed and the task was
            // not cancelled.
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
