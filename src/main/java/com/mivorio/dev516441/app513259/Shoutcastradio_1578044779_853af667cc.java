/*
 * Shows a radio playlist in a RecyclerView and drives playback. Play, pause, stop, previous and
 * next requests go to a bound AudioService as start intents, and the service's local broadcasts
 * are mirrored back into the controls. The playlist is either built directly from string-array
 * resources or, when expandable, loaded, expanded and saved as a JSON file by a PlaylistManager
 * service that reports back through PlaylistManagerReceiver. AudioService and AudioCacheService
 * are bound in onStart and unbound in onStop; once the cache service connects, CacheSyncTask
 * reconciles each track's cache state in the background. A per-row context menu offers track info,
 * sharing, downloads and setting a ringtone, notification or alarm sound, the last passing through
 * write-settings and storage permission steps before SetRingtoneService starts.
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
 * The activity is its own click listener for the transport buttons and its own row-click and
 * context-menu listener for the adapter, so every row action arrives here with the row position.
 */
public class Shoutcastradio_1578044779_853af667cc extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * The same file name is used for loading, saving and expanding, and for the load intent
     * carried inside a download-and-play request.
     */
    private static final String FILE_NAME = "Shoutcastradio_1578044779_853af667cc_playlist.json";
    /**
     * One day in milliseconds. It is passed as the maximum age of a saved playlist file on a
     * normal launch and replaced by zero when track info is being restored.
     */
    private static final long MAX_PLAYLIST_AGE = 86400000L;
    /**
     * The current track, player state and list position keys go into the activity's own
     * getPreferences file. The shuffle and repeat keys below go into the shared file returned by
     * getAppPrefs.
     */
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_PLAYLIST_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_STATE = "playerState";
    private static final String PREF_SAVED_LIST_POSITION = "listIndex";
    /**
     * Request code for the system write-settings screen, matched in onActivityResult to resume the
     * sound-setting chain. The storage permission requests use the sound types 1 to 3 as their
     * codes instead.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * Instance-state keys written by onSaveInstanceState and read back in onCreate. They keep the
     * info dialog contents, the refresh progress and the status line across recreation.
     */
    private static final String STATE_CURRENT_AUDIO_ITEM = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
    private static final String STATE_NEED_REFRESH = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static boolean enabled = true;
    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    private int toolbarColor;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started by the cache service connection and cancelled in onStop; only the latest task is
     * referenced.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Values shown by the track-info dialog. setTrackInfo and the tag loader write them,
     * onPrepareDialog reads them, and all are saved in the instance state so the dialog can be
     * rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for the loading dialog. It is set by the context-menu
     * choice and cleared by showTrackInfo, a cancel or a load failure. It is saved in the instance
     * state so loading can resume after recreation.
     */
    AudioItem pendingItem;
    /**
     * The running info loader (stream statistics, asset tags or uri tags), kept so the loading
     * dialog's cancel and onDestroy can cancel it.
     */
    TrackInfoTask currentTask;
    /**
     * Uri of the last stream whose statistics could not be read. isNewHtml compares against it so
     * that stream's info is shown without another fetch. It is volatile so a write on one thread
     * is seen by reads on another.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist is built by the PlaylistManager service rather than directly from
     * resources. It decides how onCreate loads the list, whether onStop saves it and whether
     * onRestart refreshes ads.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch that did not come from a notification. It asks for track 0 to
     * play once both the playlist and the service are ready, and is cleared once handled.
     */
    private boolean autoPlayPending;
    private boolean resumeFlag;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item. It stays null until the options menu is built, and whenever refresh is
     * not offered.
     */
    private MenuItem refreshItem;
    /**
     * Remembers that refresh progress should appear once the menu exists, because
     * showRefreshAction can run before onCreateOptionsMenu.
     */
    private boolean startProgress;
    /**
     * Whether the refresh menu item is kept. onCreate only sets it for an expandable playlist.
     */
    private boolean needRefresh;
    /**
     * True while the track-info dialog should be showing. The dialog's OK button and cancel clear
     * it, and it is restored from the saved state.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private TrackInfoLoader infoLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not looked up yet. onCreate fills it from AppInfo, and the share texts use it to
     * name the app.
     */
    int appIconId = -1;
    /**
     * Sound type (1 ringtone, 2 notification, 3 alarm) and row index held while a permission step
     * is pending; -1 means none. The permission callbacks read them, and every end of the chain
     * resets both.
     */
    private int pendingPermissionRequest = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    private int textColor = -536870913;
    private int toolbarTextColor = -536870913;
    /**
     * serviceBound is set when the connection arrives. bindRequested is set when bindService is
     * called, so onStart does not bind again before the connection arrives. onStop clears both
     * after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These gate the ringtone, notification, alarm and share entries, both when the context menu
     * is built and again when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * Blink phase for the elapsed-time view, flipped each time the blink runnable runs.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted here from loader callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra on a fresh start; -1 when none. It
     * is used once, by refreshTrackList or by the service connection, whichever first finds both
     * the playlist and the service.
     */
    private int autoPlayTrack = -1;
    /**
     * When the service connects, the shown playlist is reconciled with the one the service already
     * holds, and any pending auto-play request is then honoured.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service object is read from the binder's serviceRef; the checks below allow for
            // it being null.
            Shoutcastradio_1578044779_853af667cc.this.audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1578044779_853af667cc.this.serviceBound = true;
            // Refreshes the title, time and buttons now that the service can be queried.
            Shoutcastradio_1578044779_853af667cc.this.updateNowPlaying();
            // A service already paused on this playlist makes the elapsed time blink straight
            // away.
            if (Shoutcastradio_1578044779_853af667cc.this.audioService != null && Shoutcastradio_1578044779_853af667cc.this.isPlaylistActive()
                    && Shoutcastradio_1578044779_853af667cc.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Shoutcastradio_1578044779_853af667cc.this.startBlinking();
            }
            if (Shoutcastradio_1578044779_853af667cc.this.playlist != null && Shoutcastradio_1578044779_853af667cc.this.audioService != null) {
                Playlist servicePlaylist = Shoutcastradio_1578044779_853af667cc.this.audioService.getPlaylist();
                // A non-empty service playlist that matches the shown one replaces it, so the
                // activity and the service share one object with its current index and state. A
                // different non-empty service playlist is left untouched.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Shoutcastradio_1578044779_853af667cc.this.playlist.isSameAs(servicePlaylist)) {
                        Shoutcastradio_1578044779_853af667cc.this.playlist = servicePlaylist;
                        Shoutcastradio_1578044779_853af667cc.this.audioService.playerType = 3;
                        Shoutcastradio_1578044779_853af667cc.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1578044779_853af667cc.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service playlist is replaced by the shown list, so the
                    // service and the screen agree before any auto-play.
                    Shoutcastradio_1578044779_853af667cc.this.audioService.setPlaylist(Shoutcastradio_1578044779_853af667cc.this.playlist);
                    Shoutcastradio_1578044779_853af667cc.this.audioService.playerType = 3;
                    Shoutcastradio_1578044779_853af667cc.this.audioService.setAutoPlay(false);
                }
                // A track index from the launch intent takes precedence over starting at track 0.
                // Both requests are cleared so a later rebind does not play again. A track plays only
                // when the service is stopped, or paused on another playlist.
                boolean mayPlay = Shoutcastradio_1578044779_853af667cc.this.audioService.isStopped() || Shoutcastradio_1578044779_853af667cc.this.audioService.isPaused() && !Shoutcastradio_1578044779_853af667cc.this.playlist.isSameAs(Shoutcastradio_1578044779_853af667cc.this.audioService.getPlaylist());
                if (Shoutcastradio_1578044779_853af667cc.this.autoPlayTrack >= 0) {
                    if (mayPlay) {
                        Shoutcastradio_1578044779_853af667cc.this.playTrackAt(Shoutcastradio_1578044779_853af667cc.this.autoPlayTrack);
                    }
                    Shoutcastradio_1578044779_853af667cc.this.autoPlayTrack = -1;
                    Shoutcastradio_1578044779_853af667cc.this.autoPlayPending = false;
                    return;
                }
                if (Shoutcastradio_1578044779_853af667cc.this.autoPlayPending) {
                    if (mayPlay) {
                        Shoutcastradio_1578044779_853af667cc.this.playTrackAt(0);
                    }
                    Shoutcastradio_1578044779_853af667cc.this.autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the old service reference stays until the next connection
            // or onDestroy.
            Shoutcastradio_1578044779_853af667cc.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Calls the cache service first with the shared cache file name and then with this
            // activity's own cache file name. It then starts a CacheSyncTask holding this
            // activity, so the task can read the playlist and both services.
            Shoutcastradio_1578044779_853af667cc.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            Shoutcastradio_1578044779_853af667cc.this.cacheBound = true;
            Shoutcastradio_1578044779_853af667cc.this.audioCacheService.selectFile("audio_cache.dat");
            Shoutcastradio_1578044779_853af667cc.this.audioCacheService.mergeAndDelete("Shoutcastradio_1578044779_853af667cc_cache.dat");
            Shoutcastradio_1578044779_853af667cc.this.cacheTask = new CacheSyncTask();
            Shoutcastradio_1578044779_853af667cc.this.cacheTask.activity = Shoutcastradio_1578044779_853af667cc.this;
            Shoutcastradio_1578044779_853af667cc.this.cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing the flag lets the next onStart bind the cache service again.
            Shoutcastradio_1578044779_853af667cc.this.cacheBound = false;
            Shoutcastradio_1578044779_853af667cc.this.infoLoader = null;
        }
    };
    // Blinks the elapsed time while playback is paused
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The blink has no effect until the time view has been looked up.
            if (Shoutcastradio_1578044779_853af667cc.this.currentTimeView != null) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the time alternates between shown
                // and hidden while keeping its space in the layout.
                Shoutcastradio_1578044779_853af667cc.this.currentTimeView.setVisibility(Shoutcastradio_1578044779_853af667cc.this.timeVisible ? 0 : 4);
                Shoutcastradio_1578044779_853af667cc.this.timeVisible = !Shoutcastradio_1578044779_853af667cc.this.timeVisible;
            }
        }
    });
    /**
     * Refreshes the seek bar and elapsed time from the service once. It reposts itself one second
     * later only while the service is playing, so the updates stop by themselves when playback
     * pauses or ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1578044779_853af667cc.this.audioService != null) {
                if (Shoutcastradio_1578044779_853af667cc.this.seekBar != null) {
                    int progress = Shoutcastradio_1578044779_853af667cc.this.audioService.getPosition();
                    // A position of -1 means the service has none, and the time then reads 0:00.
                    if (progress != -1) {
                        Shoutcastradio_1578044779_853af667cc.this.seekBar.setProgress(progress);
                        Shoutcastradio_1578044779_853af667cc.this.setTimeText(TimeFormatter.format(progress));
                    } else {
                        Shoutcastradio_1578044779_853af667cc.this.seekBar.setProgress(progress);
                        Shoutcastradio_1578044779_853af667cc.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1578044779_853af667cc.this.audioService.isPlaying()) {
                        Shoutcastradio_1578044779_853af667cc.this.seekBar.postDelayed(Shoutcastradio_1578044779_853af667cc.this.progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is refreshed, and the repost is made
                // through the time view instead.
                int position = Shoutcastradio_1578044779_853af667cc.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1578044779_853af667cc.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1578044779_853af667cc.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1578044779_853af667cc.this.audioService.isPlaying()) {
                    Shoutcastradio_1578044779_853af667cc.this.currentTimeView.postDelayed(Shoutcastradio_1578044779_853af667cc.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share sentence for an item: the title, then the non-empty artist, album and year
     * in parentheses, then the uri when the item has one, all placed into the listening_to string.
     * For title Song, artist Band and year 1999 the text is Song (Band, 1999); with only album
     * Best it is Song (Best). An item without a title falls back to its uri, and a null item gives
     * an empty argument.
     */
    private String getListeningText(AudioItem item) {
        String track = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String text = title;
                String artist = item.artist;
                String album = item.album;
                String detail = item.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveDetail = detail != null && detail.length() > 0;
                if (haveArtist || haveAlbum || haveDetail) {
                    String withDetails = text + " (";
                    if (haveArtist) {
                        withDetails = withDetails + artist;
                        if (haveAlbum) {
                            withDetails = (withDetails + ", ") + album;
                        }
                        if (haveDetail) {
                            withDetails = (withDetails + ", ") + detail;
                        }
                    } else if (haveAlbum) {
                        withDetails = withDetails + album;
                        if (haveDetail) {
                            withDetails = (withDetails + ", ") + detail;
                        }
                    } else if (haveDetail) {
                        withDetails = withDetails + detail;
                    }
                    text = withDetails + ")";
                }
                // The space before the uri is added only when there is text, which always holds on
                // this path because the title is non-empty.
                if (item.hasUrl()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    track = text + item.uri;
                } else {
                    track = text;
                }
            } else {
                // Without a title the uri alone is used. When both the title and the uri are
                // empty, the argument stays empty.
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0) {
                    track = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, track);
    }

    /**
     * Second step of the sound chain. With storage write permission it calls setAsRingtone at
     * once. Otherwise it asks for the permission, using the sound type 1, 2 or 3 as the request
     * code so onRequestPermissionsResult knows which sound to set. The type and index are stored
     * first because both the rationale dialog and the permission callback read them later.
     */
    private void checkStorageAndSetSound(int whichSound, int trackIndex) {
        this.pendingPermissionRequest = whichSound;
        this.pendingItemIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, a confirm dialog comes first. OK (button
            // -1) requests the permission; Cancel (button -2), any other button or dismissing the
            // dialog clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case -2:
                                Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest = -1;
                                Shoutcastradio_1578044779_853af667cc.this.pendingItemIndex = -1;
                                return;
                            case -1:
                                ActivityCompat.requestPermissions(Shoutcastradio_1578044779_853af667cc.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest);
                                return;
                            default:
                                Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest = -1;
                                Shoutcastradio_1578044779_853af667cc.this.pendingItemIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1578044779_853af667cc.this.pendingItemIndex = -1;
                    }
                });
                return;
            }
            // A plain request without a rationale; the answer arrives in
            // onRequestPermissionsResult under this code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, whichSound);
            return;
        }
        // The permission is already granted, so 1, 2 and 3 map to the RingtoneManager types; any
        // other value does nothing.
        switch (whichSound) {
            case 1:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // The request finishes here, so the pending values are reset.
        this.pendingPermissionRequest = -1;
        this.pendingItemIndex = -1;
    }

    /**
     * Called when an info load ends, possibly from a task callback, so the UI work is posted to
     * the main handler. The running task and pending item are cleared first. Then, on the UI
     * thread, the loading dialog is dropped, the info fields are filled, the saved scroll goes
     * back to the top, the info dialog is marked showing and is shown. A null stats argument, as
     * the tag loaders pass, gives an info dialog without statistics.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        this.currentTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // removeDialog discards the loading dialog rather than just hiding it. The
                    // next info request therefore builds a new one, and onPrepareDialog starts a
                    // new load.
                    Shoutcastradio_1578044779_853af667cc.this.removeDialog(3);
                    Shoutcastradio_1578044779_853af667cc.this.setTrackInfo(item, stats);
                    Shoutcastradio_1578044779_853af667cc.this.trackInfoScrollY = 0;
                    Shoutcastradio_1578044779_853af667cc.this.showingTrackInfo = true;
                    Shoutcastradio_1578044779_853af667cc.this.showDialog(2);
                    Shoutcastradio_1578044779_853af667cc.this.isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies the shuffle mode to both the shown playlist and the service's playlist, which may be
     * the same object. The enum name is stored under the shared key so getPlaylistMode returns it
     * later, and the message is shown when one is given. Menu calls pass null to stay silent.
     */
    private void setPlaylistMode(Playlist.ShuffleMode newMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = newMode;
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
        }
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, newMode.name());
                // commit writes the change to disk before returning.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same steps as setPlaylistMode, but for the repeat mode. The service is told through its
     * setRepeatMode method instead of through a field on its playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(newMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = newMode;
        }
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_REPEAT_MODE, newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Fills the fields that onPrepareDialog reads for the info dialog. Artist, album and year are
     * blank here; a file's loaded tags are filled in afterwards. Statistics are formatted only
     * when stats is neither null nor, by reference, the empty placeholder.
     */
    private void setTrackInfo(AudioItem item, ShoutcastStats stats) {
        String shoutcastText;
        if (stats != null && stats != ShoutcastStats.empty()) {
            String newline = System.getProperty("line.separator");
            // For an item titled Station whose stream reports song Song, the title becomes
            // Station, two line separators, then Song. An empty song title keeps the item title
            // alone.
            this.trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + newline + newline + stats.getSongTitle()
                    : item.title;
            // Builds five lines: online when status is non-zero and offline otherwise, then
            // current and unique listeners, peak listeners, maximum listeners and bitrate, each
            // from its resource format string.
            shoutcastText = new StringBuilder()
                    .append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The description comes from the item itself, so it shows even when no statistics or tags
        // load.
        this.trackInfoDescription = item.description;
    }

    /**
     * The same listener handles OK and Cancel and tells them apart by the which argument: -1 for
     * the positive button and -2 for the negative one.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows pause and hides play only when the caller reports playing and the shown playlist is
     * the service's; in every other case play is shown and pause hidden. Both buttons are looked
     * up lazily, and a missing pause button ends the method once play is set.
     */
    private void updatePlayButtons(boolean playingState) {
        boolean show = playingState && isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (show) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton == null) {
            return;
        }
        if (show) {
            this.pauseButton.setVisibility(View.VISIBLE);
        } else {
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the path the
     * service gives for that name. CacheSyncTask uses it to decide locking.
     */
    private boolean isCachedFileOnDisk(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri that is not the remembered bad stream; a null uri counts as not new.
     * For example, after statistics for stream S fail, lastBadHtml holds S, and the next info
     * request for S skips the fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * First step of the sound chain when canWriteSettings is false. After the user confirms, it
     * opens the system screen that lets this package change system settings, and onActivityResult
     * continues with checkStorageAndSetSound using the stored type and index. Declining or
     * dismissing clears them.
     */
    private void requestWriteSettingsPermission(int whichSound, int trackIndex) {
        this.pendingPermissionRequest = whichSound;
        this.pendingItemIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1578044779_853af667cc.this.pendingItemIndex = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package uri names this app's package, so the settings screen opens
                        // on this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        Shoutcastradio_1578044779_853af667cc.this.startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        return;
                    default:
                        Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest = -1;
                        Shoutcastradio_1578044779_853af667cc.this.pendingItemIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1578044779_853af667cc.this.pendingPermissionRequest = -1;
                Shoutcastradio_1578044779_853af667cc.this.pendingItemIndex = -1;
            }
        });
    }

    // Makes the service use the given playlist, keeping the current track when it is the same list
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both a service and a new list are required. A service that holds no playlist simply
        // receives the new one below.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // A service list that is neither the shown list itself nor the same as the new
                // one holds other content, so the service is left untouched.
                if (servicePlaylist != this.playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Starts from the service's own current index. If that slot does not hold the
                    // service's current item, the item is looked up in the new list, first as an
                    // item and then by uri. For example, if the service plays a track that sits at
                    // 2 in the new list, the index becomes 2. If the track is absent, the index is
                    // -1 and the new list keeps its own current index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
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
                // The new list takes over the service's playback state, so the state stored in the
                // list matches the player.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Reuses one Toast so a new message replaces the shown text instead of queuing behind it. Null
     * or empty messages are ignored.
     */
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
     * Tints the play, pause and stop icons and colours the title and time texts. A colour of -1
     * means none was supplied, so the text colour of the toolbar theme is used; when that theme
     * attribute is missing, the previous textColor stays. toolbarTextColor starts as the same
     * colour and becomes the theme's accent colour when the theme exists.
     */
    private void applyToolbarColor(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                this.textColor = color;
            }
        } else {
            this.textColor = color;
        }
        this.toolbarTextColor = this.textColor;
        int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.toolbarTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.textColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.textColor);
        }
        TextView trackTime = (TextView) findViewById(R.id.time_current);
        if (trackTime != null) {
            trackTime.setTextColor(this.textColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (stop != null) {
            stop.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Last step of the sound chain. It checks, in order, that external storage is mounted, a
     * playlist exists, the index is valid, the item is not a live stream and, for a ringtone, that
     * the device has telephony; the first failure shows a toast and stops. When every check passes
     * it starts SetRingtoneService with the item, the playlist folder and the RingtoneManager
     * type. SetRingtoneReceiver is registered for that service's result actions.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        AudioItem currentItem;
        if (isStorageMounted()) {
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            if (this.playlist.isValidIndex(index)) {
                currentItem = this.playlist.getItem(index);
            } else {
                currentItem = null;
            }
            if (currentItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            if (currentItem.type.isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                return;
            }
            if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", currentItem);
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
            serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(serviceIntent);
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * The time view is looked up once and cached; nothing happens when the layout lacks it.
     */
    private void setTimeText(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }
    }

    /**
     * Marks the index current in the shown playlist. Then, if the adapter has a row there and the
     * service exists, it gives the service this playlist and sends a play intent carrying the
     * index. Without a service nothing is sent, though the index is still marked current.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying, which only sets the title
            // while that view is null, write the new track's text.
            this.trackTitleView = null;
            // When not yet bound, binding with the same intent lets the connection callback run
            // updateNowPlaying later; when already bound, it runs now.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    /**
     * The text is also kept in statusText, which is saved across recreation and compared with the
     * no_track text by the broadcast handling.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Throws for any type other than the three RingtoneManager types; setAsRingtone passes only
     * those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Lower-cases Radio and appends _event, giving radio_event.
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the PlaylistManager service to rebuild the playlist. It sets a new playlist from the
     * expander, under the fixed key with the stored shuffle mode and repeat off, as the manager's
     * current playlist. It then sends the resource array ids for files, titles, descriptions and
     * types, the file name and a request to save afterwards. Refresh progress shows until
     * PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an expanding error.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578044779_853af667cc_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1578044779_853af667cc/radio_playlist_57";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        // The id is this class name, the same id onCreate gives a resource-built list.
        builder.id = getClass().getName();
        Shoutcastradio_1578044779_853af667cc_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044779_853af667cc_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044779_853af667cc_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044779_853af667cc_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044779_853af667cc_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", FILE_NAME);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Shows the current playlist: the first call creates the adapter, later calls give it the new
     * playlist, and the saved scroll position is reapplied each time. It then handles any
     * auto-play request, but only when both the playlist and the service exist; otherwise the
     * requests stay for the service connection.
     */
    private void refreshTrackList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist,
                    R.layout.audio_list_row_shoutcastradio_1578044779_853af667cc));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean playlistSelected = this.playlist.isSameAs(this.audioService.getPlaylist());
                // && binds tighter than ||, so the track plays when the service is stopped, or
                // when it is paused on another playlist.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !playlistSelected) {
                    playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean playlistSelected = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !playlistSelected) {
                    playTrackAt(0);
                }
            }
            // Both branches reach this line, so the track-0 request is also dropped once a launch
            // index has been handled.
            this.autoPlayPending = false;
        }
    }

    /**
     * Shared file for the shuffle and repeat modes, separate from the activity-private file that
     * holds the list position.
     */
    private SharedPreferences getAppPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Prefers the mode stored by setPlaylistMode. Without one it falls back to the shown
     * playlist's mode, then the service's, then SEQUENTIAL. Enum.valueOf throws for a stored name
     * that is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAppPrefs();
        String storedMode = prefs != null ? prefs.getString(PREF_PLAYLIST_MODE, null) : null;
        if (storedMode != null) {
            mode = Playlist.ShuffleMode.valueOf(storedMode);
        }
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the position saved by saveListPosition, or to the top when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listPosition = prefs.getInt(PREF_SAVED_LIST_POSITION, 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when the layout manager reports -1 because no row
     * is fully visible. The playlist's player state name and current index are stored with it.
     * Called from onPause and before a refresh, so the list comes back at the same place.
     */
    private void saveListPosition() {
        if (this.layoutManager == null) {
            return;
        }
        int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_SAVED_LIST_POSITION, listIndex);
                if (this.playlist != null) {
                    editor.putString(PREF_PLAYLIST_STATE, this.playlist.playerState.name());
                    editor.putInt(PREF_CURRENT_TRACK, this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Makes the time visible after stopping, so the blink cannot leave it hidden. Does nothing
     * before the time view has been looked up.
     */
    private void stopBlinking() {
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the service's playlist is the same as the shown one. Broadcasts, button
     * states and blinking are ignored for any other playlist.
     */
    private boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 no runtime grant is needed to write system settings.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(this);
    }

    /**
     * Puts the seek bar, looked up lazily, and the time text back to zero.
     */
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
     * Counts the device as a phone unless its phone type is none. It is also counted as a phone
     * when no TelephonyManager is returned.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item into its progress view when the menu exists. Otherwise it sets
     * startProgress so onCreateOptionsMenu does this once the menu is built.
     */
    private void showRefreshAction() {
        boolean pending;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        this.startProgress = pending;
    }

    /**
     * Collapses the refresh item and drops any pending request to show progress.
     */
    private void hideRefreshAction() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgress = false;
    }

    private void startBlinking() {
        if (this.blinkHelper != null) {
            this.blinkHelper.start();
        }
    }

    /**
     * Does nothing unless the service plays this playlist. With a track loaded, it sets the title
     * only when the title view is not cached yet, shows the position (0:00 for -1) and starts the
     * one-second progress updates while playing. Without a track the time reads 0:00. In both
     * cases the play and pause buttons follow the service's playing state.
     */
    private void updateNowPlaying() {
        if (this.audioService != null && isPlaylistActive()) {
            if (this.audioService.hasTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through its static current playlist, then asks it
     * to write that list to the JSON file. PlaylistManagerReceiver ignores the PLAYLIST_SAVED
     * broadcast.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578044779_853af667cc_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", FILE_NAME);
        Shoutcastradio_1578044779_853af667cc_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    public final void onItemClick(int position) {
        // A negative position means no row and is ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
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
        return getString(R.string.Shoutcastradio_1578044779_853af667cc_activity_title);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen, a granted setting continues to the storage
        // step with the stored type and index, and a refusal ends the chain. Every request code is
        // still passed to the superclass afterwards.
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingItemIndex != -1) {
                    checkStorageAndSetSound(this.pendingPermissionRequest, this.pendingItemIndex);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // Play gives the service this playlist and asks for the current index, or for 0 when there
        // is no playlist.
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.playerType = 3;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            return;
        }
        if (id == R.id.prev) {
            // Previous and next go to the service only when it plays this list. Otherwise they
            // move the shown list's current index and redraw the rows without starting playback.
            if (isPlaylistActive()) {
                startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (id == R.id.next) {
            if (isPlaylistActive()) {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE according to the stored or fallback mode that
            // getPlaylistMode returns.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            return;
        }
        if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, treating a missing playlist or
            // mode as OFF. For example, a list in ONE_TRACK moves to ALL_TRACKS and shows the
            // repeating-all message.
            Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null
                    ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    return;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on the group id set when the menu was built, with the item id as the row
     * position. An item id of -1 and unknown groups go to the superclass. Every handled group
     * returns true, even when its preconditions fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int group = item.getGroupId();
        // Track info only opens the loading dialog; onPrepareDialog then starts the matching
        // loader for pendingItem.
        if (group == 6) {
            if (this.playlist != null) {
                AudioItem selected = this.playlist.getItem(position);
                if (selected != null) {
                    this.pendingItem = selected;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (group) {
            case 1:
                // Sound groups 1 to 3 start the permission chain at the write-settings step when
                // that is needed, and at the storage step otherwise; both pass the group number as
                // the sound type.
                if (this.ringtoneEnabled) {
                    if (canWriteSettings()) {
                        checkStorageAndSetSound(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    if (canWriteSettings()) {
                        checkStorageAndSetSound(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    if (canWriteSettings()) {
                        checkStorageAndSetSound(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (this.shareEnabled) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem currentItem = this.playlist.getItem(position);
                        if (currentItem != null) {
                            // The share text is the item's listening sentence, or a listening
                            // sentence naming the app when that comes out empty.
                            String listeningText = getListeningText(currentItem);
                            String shareText = listeningText.length() == 0
                                    ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appIconId)) : listeningText;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download and play, only for a downloadable item that is not a live stream. It
            // prepares a pending play intent for this row and playlist, which also carries a
            // pending intent to load this playlist's file. That intent goes to the bound cache
            // service to fire after the download; without the service, a DOWNLOAD intent with
            // autoplay carries it instead.
            case 11:
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(position);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        // PendingIntents that differ only in their extras count as the same unless
                        // the request code differs, so each one gets a new code from IdGenerator.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = selected.title;
                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            // The playlist id and the manager's action prefix let the service
                            // match this playlist when the pending play intent fires.
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578044779_853af667cc_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        // The load intent is wrapped as its own service PendingIntent and carried
                        // inside the play intent.
                        Intent loadIntent = Shoutcastradio_1578044779_853af667cc_PlaylistManager.createLoadIntent(this, FILE_NAME);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent startIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (startIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selected.uri, false, true, startIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", startIntent);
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
            case 12:
                // Download only, with autoplay off. The bound service is used directly when
                // available; otherwise a DOWNLOAD intent is sent.
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(position);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        } else {
                            this.audioCacheService.downloadFile(selected.uri);
                        }
                    }
                }
                break;
            // Cancelling a download needs a bound cache service and is skipped otherwise.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem selected = this.playlist.getItem(position);
                    if (selected != null) {
                        this.audioCacheService.cancelDownload(selected.uri);
                    }
                }
                break;
            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only on the row that is current in the playlist the service
                // is playing; for any other row they do nothing.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                // Resets the row's saved playback progress to zero. If it is the current row of
                // the active list, playback stops first. Rows are redrawn only when something
                // changed, which for a non-current row requires the cache service.
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the row's cached file through the bound service, or through a DELETE
                // intent when the service is not bound.
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(position);
                    if (selected != null) {
                        if (this.audioCacheService == null) {
                            Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
                            startService(cacheIntent);
                        } else {
                            this.audioCacheService.deleteFile(selected.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Inflates the radio controls, wires the buttons and the list, restores the dialog and refresh
     * state, records any auto-play request and starts getting the playlist. A non-expandable list
     * is built from resources at once; an expandable one is loaded by the PlaylistManager service.
     * Binding the services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578044779_853af667cc_activity_title);
        ViewStub vsControls = (ViewStub) findViewById(R.id.music_controls);
        if (vsControls != null) {
            vsControls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id its own layout declares.
            vsControls.setInflatedId(-1);
            if (vsControls.inflate() == null) {
                vsControls.setVisibility(View.GONE);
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
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size,
        // so it can skip relayouts.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appIconId == -1) {
            this.appIconId = AppInfo.getNameId(this);
        }
        boolean showingOrLoadingInfo;
        // showingOrLoadingInfo also counts an info load that was in flight, so recreation in
        // either state is treated the same when the playlist age limit is chosen.
        if (savedInstanceState != null) {
            showingOrLoadingInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            this.showingTrackInfo = showingOrLoadingInfo;
            this.lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_CURRENT_AUDIO_ITEM);
            if (this.pendingItem != null) {
                showingOrLoadingInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            this.statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // The status line is put back before any service is bound.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgress = savedInstanceState.getBoolean(STATE_START_PROGRESS);
            this.needRefresh = savedInstanceState.getBoolean(STATE_NEED_REFRESH);
            this.playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            showingOrLoadingInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            // The launch track and the track-0 request are taken only on a fresh start, so
            // recreating the screen does not restart playback. A launch from a notification never
            // asks for track 0.
            this.autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        // No second load is sent while the manager is already loading.
        if (!Shoutcastradio_1578044779_853af667cc_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044779_853af667cc_track_types, R.array.Shoutcastradio_1578044779_853af667cc_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                // A saved playlist is only reused when it is recent, unless track info is being restored
                long maxAgeMilliSeconds = !this.showingTrackInfo && !showingOrLoadingInfo ? MAX_PLAYLIST_AGE : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578044779_853af667cc_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", FILE_NAME);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
                // The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the
                // receiver turns into an expansion.
                startService(loadIntent);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578044779_853af667cc/radio_playlist_57";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
                        R.array.Shoutcastradio_1578044779_853af667cc_track_files,
                        R.array.Shoutcastradio_1578044779_853af667cc_track_titles,
                        R.array.Shoutcastradio_1578044779_853af667cc_track_descriptions,
                        R.array.Shoutcastradio_1578044779_853af667cc_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.id = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshTrackList();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start during a load the flags are recomputed; after recreation the
                // saved values are kept.
                this.needRefresh = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044779_853af667cc_track_types, R.array.Shoutcastradio_1578044779_853af667cc_track_files);
            }
            if (Shoutcastradio_1578044779_853af667cc_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change the music volume on this
        // screen.
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 makes applyToolbarColor take its colours from the toolbar theme until the swatch
        // callback supplies one.
        applyToolbarColor(-1);
    }

    /**
     * Builds the managed dialogs: id 2 is the track-info dialog, whose inflated view is kept for
     * onPrepareDialog and the saved scroll, and id 3 is the indeterminate loading dialog. Managed
     * dialogs are created once and prepared on every showDialog, which is why loading starts in
     * onPrepareDialog.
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
                        Shoutcastradio_1578044779_853af667cc.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578044779_853af667cc.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the loading dialog cancels the running loader, clears the pending
                // item and removes the dialog. With no loader running, the dialog just closes and
                // pendingItem is kept.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Shoutcastradio_1578044779_853af667cc.this.currentTask != null) {
                            Shoutcastradio_1578044779_853af667cc.this.currentTask.cancel(true);
                            Shoutcastradio_1578044779_853af667cc.this.currentTask = null;
                            Shoutcastradio_1578044779_853af667cc.this.pendingItem = null;
                            Shoutcastradio_1578044779_853af667cc.this.removeDialog(3);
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
     * The refresh item is kept only when needRefresh is set. If progress was requested before the
     * menu existed, it is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so share always sits in the toolbar.
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefresh) {
            // The item is kept so showRefreshAction and hideRefreshAction can expand and collapse
            // it later.
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgress) {
                showRefreshAction();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info loader and drops the item and service references before the superclass
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved first, because refreshTrackList reapplies it when the
            // rebuilt list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                // Share prefers the service's now-playing text plus the current item's uri.
                // Without a loaded track it uses the shown list's current item, and with neither
                // it names the app.
                String listeningText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackTitle = this.audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (listeningText.length() > 0) {
                            listeningText = listeningText + " ";
                        }
                        listeningText = listeningText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    listeningText = getListeningText(this.playlist.getCurrentItem());
                }
                String shareText = listeningText.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appIconId)) : listeningText;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // Shuffle changes leave handled false, so the superclass also receives the item.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.resumeFlag = false;
    }

    /**
     * Runs on every showDialog. For id 2 it copies the stored info into the dialog, hiding each
     * section whose text is empty. For id 3 it starts the loader for pendingItem, which ends in
     * showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Skipped unless the dialog is meant to show and its view exists.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                        : getString(R.string.track_has_no_title));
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
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    // The scroll is posted so it runs after the new text has been laid out.
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Shoutcastradio_1578044779_853af667cc.this.trackInfoScrollY);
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
            return;
        }
        if (id == 3) {
            // Live streams get station statistics; other items get tags, from the asset or from
            // the uri. A null item just removes the loading dialog.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream whose statistics failed before goes straight to the info dialog
                    // with the empty statistics instead of being fetched again.
                    if (isNewHtml(item.uri)) {
                        this.pendingItem = item;
                        StreamInfoTask.Listener statsListener = new StreamInfoTask.Listener() {
                            @Override
                            public final void onStatsFailed(String url) {
                                // A failure is handled as a load that returned no statistics.
                                onStatsLoaded(null);
                            }

                            @Override
                            public final void onStatsLoaded(ShoutcastStats stats) {
                                // Remember a stream whose statistics page could not be read
                                Shoutcastradio_1578044779_853af667cc.this.lastBadHtml = stats == null ? item.uri : null;
                                Shoutcastradio_1578044779_853af667cc.this.showTrackInfo(item, stats != null ? stats : ShoutcastStats.empty());
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(statsListener);
                        this.currentTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastStats.empty());
                    return;
                }
                this.pendingItem = item;
                TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public final void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                        // Null stats means no statistics section. The runnable posted below then
                        // adds the tags and shows the dialog again, so onPrepareDialog picks them
                        // up.
                        Shoutcastradio_1578044779_853af667cc.this.showTrackInfo(item, null);
                        if (Shoutcastradio_1578044779_853af667cc.this.handler != null) {
                            // Runs after the dialog posted above is shown, and fills in the loaded tags.
                            Shoutcastradio_1578044779_853af667cc.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // An empty loaded title keeps the item title.
                                    if (title != null && title.length() > 0) {
                                        Shoutcastradio_1578044779_853af667cc.this.trackInfoTitle = title;
                                    }
                                    Shoutcastradio_1578044779_853af667cc.this.trackInfoAlbum = album;
                                    Shoutcastradio_1578044779_853af667cc.this.trackInfoArtist = artist;
                                    Shoutcastradio_1578044779_853af667cc.this.trackInfoYear = year;
                                    Shoutcastradio_1578044779_853af667cc.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                    this.currentTask = assetTask;
                    try {
                        String fileName = item.uri;
                        // Assets sit under the playlist folder when one is set, so folder music
                        // with track t.mp3 opens music/t.mp3.
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.currentTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578044779_853af667cc.this.removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item has its tags read from its uri by HtmlInfoTask.
                HtmlInfoTask htmlTask = new HtmlInfoTask(infoListener);
                this.currentTask = htmlTask;
                htmlTask.execute(new String[]{item.uri});
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1578044779_853af667cc.this.removeDialog(3);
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
     * Request codes 1 to 3 come from checkStorageAndSetSound; only a granted first result
     * continues to setAsRingtone with the stored index. The pending values are cleared for every
     * code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.resumeFlag = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the info dialog contents and the flags onCreate reads back. The scroll offset is
     * captured only while the dialog shows; otherwise the key is absent and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingItem != null) {
            outState.putParcelable(STATE_CURRENT_AUDIO_ITEM, this.pendingItem);
        }
        outState.putString(STATE_LAST_BAD_HTML, this.lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS, this.startProgress);
        outState.putBoolean(STATE_NEED_REFRESH, this.needRefresh);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, this.statusText);
    }

    /**
     * Binds both services and registers the three local receivers, each step guarded so a repeated
     * onStart does not bind or register twice. onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The START action with player type 3 forms the bind intent; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Does nothing until a service reference exists; on the first start the connection
        // callback runs it instead.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless a save is already running. It then cancels the cache
     * sync, unbinds both services, unregisters the receivers and forgets cached views so they are
     * looked up again on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1578044779_853af667cc_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Nulling the title view makes the next updateNowPlaying write the title again.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshAction();
    }

    /**
     * A background colour of -1 leaves the control bar's background unchanged. The text colour
     * goes to applyToolbarColor, where -1 again means the theme's colour.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        if (bgColor != -1) {
            this.toolbarColor = bgColor;
            LinearLayout controlBox = (LinearLayout) findViewById(R.id.music_controls);
            if (controlBox != null) {
                controlBox.setBackgroundColor(this.toolbarColor);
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
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the manager service. A loaded or expanded playlist becomes the shown one, with
     * repeat reset to OFF and the stored shuffle mode. A failed load starts an expansion, and an
     * expanding error hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // && binds tighter than ||, so updateService is false without a service, or when
                // the service holds a different non-null playlist. The later use of audioService
                // therefore runs only with a service present.
                if (Shoutcastradio_1578044779_853af667cc.this.audioService == null
                        || Shoutcastradio_1578044779_853af667cc.this.audioService.getPlaylist() != null
                        && !Shoutcastradio_1578044779_853af667cc.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578044779_853af667cc.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1578044779_853af667cc.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1578044779_853af667cc_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1578044779_853af667cc.this.playlist = loadedPlaylist;
                    Shoutcastradio_1578044779_853af667cc.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578044779_853af667cc.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist first carries over the service's current track; then the
                    // list is shown and written back to the file.
                    Shoutcastradio_1578044779_853af667cc.this.syncServicePlaylist(Shoutcastradio_1578044779_853af667cc.this.playlist);
                    Shoutcastradio_1578044779_853af667cc.this.refreshTrackList();
                    Shoutcastradio_1578044779_853af667cc.this.savePlaylistFile();
                    if (updateService) {
                        Shoutcastradio_1578044779_853af667cc.this.audioService.setPlaylist(Shoutcastradio_1578044779_853af667cc.this.playlist);
                        Shoutcastradio_1578044779_853af667cc.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1578044779_853af667cc.this.updateNowPlaying();
                    if (Shoutcastradio_1578044779_853af667cc.this.audioService != null
                            && Shoutcastradio_1578044779_853af667cc.this.isPlaylistActive()
                            && Shoutcastradio_1578044779_853af667cc.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1578044779_853af667cc.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable list was loaded, so it is rebuilt by expansion, which also saves the
                // file.
                Shoutcastradio_1578044779_853af667cc.this.expandPlaylist();
                return;
            }
            // Handled like a load, but without a save, because the expansion request already asked
            // the manager to save. Refresh progress ends either way, even when no playlist came
            // back.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Shoutcastradio_1578044779_853af667cc.this.audioService == null
                        || Shoutcastradio_1578044779_853af667cc.this.audioService.getPlaylist() != null
                        && !Shoutcastradio_1578044779_853af667cc.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578044779_853af667cc.this.playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1578044779_853af667cc.this.getPlaylistMode();
                Playlist expandedPlaylist = Shoutcastradio_1578044779_853af667cc_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    Shoutcastradio_1578044779_853af667cc.this.playlist = expandedPlaylist;
                    Shoutcastradio_1578044779_853af667cc.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578044779_853af667cc.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1578044779_853af667cc.this.syncServicePlaylist(Shoutcastradio_1578044779_853af667cc.this.playlist);
                    Shoutcastradio_1578044779_853af667cc.this.refreshTrackList();
                    if (updateService) {
                        Shoutcastradio_1578044779_853af667cc.this.audioService.setPlaylist(Shoutcastradio_1578044779_853af667cc.this.playlist);
                        Shoutcastradio_1578044779_853af667cc.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1578044779_853af667cc.this.hideRefreshAction();
                return;
            }
            // PLAYLIST_SAVED needs no work. An ERROR carries a PlaylistStatus name, and only
            // ERROR_EXPANDING is acted on.
            if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1578044779_853af667cc.this.hideRefreshAction();
                            break;
                        default:
                            break;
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
     * Mirrors service broadcasts into the controls, but only while the service plays the shown
     * playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1578044779_853af667cc.this.isPlaylistActive()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant; valueOf throws otherwise,
                // and throws NullPointerException when the extra is missing.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new title and the pause button and restarts the time
                    // from zero.
                    case Preparing:
                        if (Shoutcastradio_1578044779_853af667cc.this.audioService != null) {
                            Shoutcastradio_1578044779_853af667cc.this.setTrackTitle(Shoutcastradio_1578044779_853af667cc.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1578044779_853af667cc.this.updatePlayButtons(true);
                        Shoutcastradio_1578044779_853af667cc.this.stopBlinking();
                        if (Shoutcastradio_1578044779_853af667cc.this.seekBar != null) {
                            Shoutcastradio_1578044779_853af667cc.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1578044779_853af667cc.this.setTimeText("0:00");
                        break;
                    case Stopped:
                        Shoutcastradio_1578044779_853af667cc.this.resetProgress();
                        Shoutcastradio_1578044779_853af667cc.this.updatePlayButtons(false);
                        Shoutcastradio_1578044779_853af667cc.this.stopBlinking();
                        // After a stop the title is blanked, unless it already shows the no-track
                        // text.
                        if (Shoutcastradio_1578044779_853af667cc.this.statusText != null
                                && !Shoutcastradio_1578044779_853af667cc.this.statusText.equals(Shoutcastradio_1578044779_853af667cc.this.getString(R.string.no_track))) {
                            Shoutcastradio_1578044779_853af667cc.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing goes through updateNowPlaying, which restarts the one-second
                        // progress updates.
                        Shoutcastradio_1578044779_853af667cc.this.updateNowPlaying();
                        Shoutcastradio_1578044779_853af667cc.this.updatePlayButtons(true);
                        Shoutcastradio_1578044779_853af667cc.this.stopBlinking();
                        break;
                    case Paused:
                        Shoutcastradio_1578044779_853af667cc.this.updatePlayButtons(false);
                        Shoutcastradio_1578044779_853af667cc.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they reflect the new state.
                RecyclerView.Adapter adapter = Shoutcastradio_1578044779_853af667cc.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The seek position is formatted like the service's own positions, and goes into the
            // seek bar when one exists and always into the time text.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1578044779_853af667cc.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1578044779_853af667cc.this.seekBar.setProgress(position);
                    Shoutcastradio_1578044779_853af667cc.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                Shoutcastradio_1578044779_853af667cc.this.setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track text. A non-empty text is blanked while the
                // service is stopped, unless the title already reads no track.
                if (text != null && text.length() != 0) {
                    if (Shoutcastradio_1578044779_853af667cc.this.audioService != null
                            && Shoutcastradio_1578044779_853af667cc.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Shoutcastradio_1578044779_853af667cc.this.statusText != null
                            && !Shoutcastradio_1578044779_853af667cc.this.statusText.equals(Shoutcastradio_1578044779_853af667cc.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Shoutcastradio_1578044779_853af667cc.this.getString(R.string.no_track);
                }
                Shoutcastradio_1578044779_853af667cc.this.setTrackTitle(text);
                return;
            }
            // TRACK_CHANGED passes the filter but needs no work here; an ERROR puts its message
            // into the title line.
            if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    Shoutcastradio_1578044779_853af667cc.this.setTrackTitle(errorMsg);
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by the cache connection before execute. The task reads the activity's playlist and
         * both services from the background thread.
         */
        Shoutcastradio_1578044779_853af667cc activity;

        /**
         * With a service bound, each downloaded track's lock is matched to whether caching is on
         * and its file exists. Queued tracks are downloaded when auto-download is on, stale
         * playing or streaming marks become STOPPED, and the current track is marked from the
         * player's state. Without a service only the lock step runs. The result says whether any
         * state changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean cacheUpdated = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean activePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list, currentItem is an empty item and
                    // activePlaylist is false, so the current-track step below never runs.
                    AudioItem currentItem = activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int playlistSize = activity.playlist.size();
                    cacheUpdated = false;
                    // The loop checks isCancelled on every pass, so the cancel in onStop ends it
                    // between tracks.
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // Locked items are unlocked when caching is off or the file is
                                // gone. An unlocked DOWNLOADED item is locked when its file is
                                // present and caching is on, and reset to NONE otherwise. For
                                // example, a downloaded track whose file was deleted drops to
                                // NONE.
                                if (cacheItem.locked) {
                                    if (!(cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(uri, false);
                                        cacheUpdated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    cacheUpdated = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a queued track starts downloading here,
                                // unless it is a live stream or not downloadable.
                                if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!activePlaylist || !isCurrentItem)) {
                                    // A track still marked playing or streaming that is not the
                                    // current track of the active list becomes STOPPED.
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    cacheUpdated = true;
                                }
                            }
                            // The current track's mark follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and unchanged in any other
                            // state.
                            if (activePlaylist && isCurrentItem) {
                                AudioCacheService cacheService;
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheService = activity.audioCacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        cacheService = activity.audioCacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService = activity.audioCacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                cacheService.setStatus(uri, newState);
                                cacheUpdated = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the lock and downloaded-state step runs, and every
                    // downloaded track that reaches the update counts as a change.
                    int playlistSize = activity.playlist.size();
                    cacheUpdated = false;
                    for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.locked) {
                                    if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setLocked(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileOnDisk(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cacheUpdated = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return cacheUpdated;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the rows on the main thread only when the task finished without being cancelled
         * and changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheUpdated = (Boolean) result;
            if (!isCancelled() && cacheUpdated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
