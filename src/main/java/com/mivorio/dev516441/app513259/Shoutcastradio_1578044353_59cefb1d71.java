/*
 * Runs a radio screen that lists streams from resource arrays, binds an audio playback service and
 * a cache service, and drives the transport controls. The playlist comes from the resources in
 * onCreate or from a playlist manager service, whose local broadcasts PlaylistManagerReceiver
 * turns into a list merged into the audio service. Connection callbacks and AudioServiceReceiver
 * update title, time, seek bar and buttons only while the service plays this list. Row context
 * menus show track info via managed dialogs, set system sounds after permission steps, share and
 * manage downloads. onStart binds and registers; onStop undoes both.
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
import android.media.MediaMetadataRetriever;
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

public class Shoutcastradio_1578044353_59cefb1d71 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Request codes for the three sound types. requestStoragePermissionFor,
     * onRequestPermissionsResult and the write-settings round trip each map them back to a
     * RingtoneManager type for setAsSound. The same numbers appear as the menu groups for these
     * actions in onCreateItemContextMenu.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM_SOUND = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume the
     * pending sound request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /*
     * Dialog IDs
     */
    /** Uses a custom Dialog. */
    private static final int DIALOG_TRACK_INFO = 2;
    /** Uses a ProgressDialog. */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Intent extra keys shared with the audio, cache and playlist manager services. The track
     * index extra names the playlist position the audio service should play.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev516441.app513259.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev516441.app513259.extra.FROM_URI";
    private static final String EXTRA_PLAYLIST_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String ACTION_CACHE_DOWNLOAD = "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD";
    /**
     * JSON file that the playlist manager loads, saves and writes after expanding; every manager
     * intent here passes this name under EXTRA_PLAYLIST_FILENAME.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1578044353_59cefb1d71_playlist.json";

    private static boolean flag = true;

    /**
     * Static, so all instances of this screen share one checker; isParentReachable asks it whether
     * the navigation parent can be reached.
     */
    private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();

    /**
     * Last toolbar swatch colour from onToolbarSwatchReady, used as the background of the controls
     * bar.
     */
    private int toolbarColor;
    /**
     * Last text given to setTitleText, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track string before the title is cleared.
     */
    private String statusText;
    /**
     * Set from the binder on connection and nulled only in onDestroy, so it can outlive the unbind
     * in onStop.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache service connection until onStop unbinds or the service disconnects.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created on each cache service connection and cancelled in onStop; the field holds the latest
     * run.
     */
    private CacheSyncTask cacheTask;
    /**
     * Track info dialog content, inflated in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text, restored after layout in onPrepareDialog and reset
     * to 0 for each newly fetched track.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog. An empty or null value hides that section, and all of
     * them survive recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog is up. It is cleared when the
     * fetch ends or is cancelled, and saved as a parcelable so a recreated screen still treats the
     * fetch as pending.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info fetch, kept so cancelling the progress dialog or destroying the screen can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a stream URI by isNewErrorHtml; a live stream whose URI equals it is shown
     * with empty stats instead of starting a stats fetch. Restored from the saved state key
     * LastBad7Html.
     */
    volatile String lastErrorHtml;
    /**
     * True when the resource arrays describe a playlist the manager must load or expand; it
     * decides whether onStop saves the playlist file and onRestart refreshes ads.
     */
    private boolean playlistIsExpandable;
    /**
     * Set on a fresh launch not coming from a notification. Whichever of the service connection or
     * refreshPlaylistAdapter first has both playlist and service may play track 0, and clears it
     * either way.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu; null before the menu exists or when needRefreshAction
     * is false and the item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu item existed so onCreateOptionsMenu can start
     * it; also saved across recreation.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Keeps the refresh action in the menu; set once the playlist is known to be expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible. Both dismiss paths of the dialog
     * clear it, and in onCreate it sets the playlist max age to 0.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private TrackInfoLoader cacheStatus;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 marks it unset; onCreate fills it from AppInfo.getNameId and the share fallback passes it
     * to AppInfo.getAppName.
     */
    int themeColor = -1;
    /**
     * Sound request waiting on a permission step, as a request code and a playlist position; -1 in
     * either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestArg = -1;
    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused toast, so a new message replaces the shown text instead of stacking toasts.
     */
    private Toast toast = null;
    /**
     * Tint for the control icons and texts until applyThemeColors replaces it; accentColor starts
     * from the same value.
     */
    private int controlsColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound is true between connection and onStop. serviceBinding stops onStart from
     * binding a second time while a bind is in flight, and onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Gate the context menu entries and their handlers; with a flag false the entry is not added
     * and its group is ignored.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = true;
    /**
     * Blink phase, read and flipped by each blinker tick.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity on the main thread, so background task callbacks post their dialog
     * work through it to the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 when none. It takes
     * precedence over autoPlayPending and is consumed once.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles the audio service binding: stores the service, refreshes the controls, then
     * reconciles playlists before any pending auto-play. A service holding a non-empty list that
     * isSameAs this one wins, so its current track survives; a service with no list or an empty
     * one receives this list; a service holding a different non-empty list is left as it is.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries the service through serviceRef; the null checks below allow for
            // it returning null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Shows the service's title, time and buttons at once instead of waiting for the next
            // broadcast.
            updateProgressUi();
            if (null != audioService && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (null != playlist && null != audioService) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (null != servicePlaylist && servicePlaylist.size() != 0) {
                    // Adopting the service's own instance makes both sides share one object, so
                    // later changes to the list are seen by both.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // A track named by the launching intent wins over the plain auto-play flag. Both
                // flags are also cleared in refreshPlaylistAdapter. Whichever of the two paths
                // first has both the playlist and the service starts playback, only once, and only
                // when the service is stopped or paused on another list.
                boolean mayPlay = audioService.isStopped() || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                // The return skips the plain auto-play block, so once a named track was handled
                // track 0 is not also started. Example: AutoPlayTrack 5 with the service stopped
                // plays index 5, then both flags end cleared.
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending) {
                    if (mayPlay) {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Binds the cache service: selects the shared cache file, merges this screen's own cache file
     * into it, and only after both starts a CacheSyncTask that reads the service through the
     * activity. Disconnection clears the bound flag and cacheStatus.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578044353_59cefb1d71_cache.dat");
            // A fresh task per connection, since an AsyncTask can run only once; the field lets
            // onStop cancel it.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Shoutcastradio_1578044353_59cefb1d71.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheStatus = null;
        }
    };

    /** Toggles the visibility of the time text while playback is paused. */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The state before flipping decides the visibility, so successive ticks alternate
            // visible and invisible; resetBlink ends this with the view visible.
            if (null != timeView) {
                if (timeVisible) {
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Polls the service position once a second. Each run shows the position and reposts itself
     * only while the service reports playing, so a pause or stop ends the loop without extra
     * cleanup. A position of -1 is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (null != audioService) {
                if (null != seekBar) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is updated, and the repost goes through
                // the time view instead.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for an item: the title with any artist, album and year in brackets,
     * followed by the URI when the item has one; without a title only the URI is used. The result
     * always goes through the listening_to format, even when the built text is empty.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (null != item) {
            String title = item.title;
            if (null != title && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = null != artist && artist.length() > 0;
                boolean hasAlbum = null != album && album.length() > 0;
                boolean hasYear = null != year && year.length() > 0;
                // Example: title Jazz, no artist, album Live, year 1999 takes the album branch and
                // gives Jazz (Live, 1999); artist Ann with no album gives Jazz (Ann, 1999); only a
                // year gives Jazz (1999).
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details += year;
                        }
                    } else {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // Title and URI are joined by one space, which is left out when the title is
                // empty.
                text = item.hasUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String url = item.uri;
                if (null != url && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Storage step of a sound request. The code and position are stored first so the dialog,
     * onRequestPermissionsResult and onActivityResult can finish the request later. With the
     * permission held it acts at once; when a rationale is due it asks through a confirm dialog
     * before the system request; otherwise it requests directly. Declining the rationale clears
     * the pending values through the dialog callbacks, and a system request clears them in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermissionFor(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingRequestArg = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Shoutcastradio_1578044353_59cefb1d71.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                            pendingRequestCode);
                                    return;
                                }
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRequestArg = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Permission already held: the request code picks the RingtoneManager type; an unknown
        // code does nothing.
        switch (requestCode) {
            case REQUEST_RINGTONE:
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_NOTIFICATION_SOUND:
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_ALARM_SOUND:
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /**
     * Asks the user to open the system write-settings screen for this app. A positive answer
     * leaves the pending values for onActivityResult, which re-checks and continues with the
     * storage step; the negative button or cancelling the dialog drops them.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingRequestArg = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            // The package URI points the settings screen at this app's own entry.
                            intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            return;
                        }
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestArg = -1;
                    }
                });
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument;
     * cancelListener covers dismissal without a button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Ends a stream info fetch. The task and pending item are cleared first, so a later save no
     * longer records a fetch in flight; then, on the main thread, the progress dialog closes, the
     * fields are filled from the stats and the track info dialog opens scrolled to the top.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    /* Close the ProgressDialog. */
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setStreamTrackInfo(item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewErrorHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a live stream. Stats count only when non-null and not the object
     * ShoutcastStats.empty() returns, compared by reference; then the title gets the song title
     * after two line separators, and the Shoutcast section lists status, current and unique
     * listeners, peak, maximum and bitrate, one per line. Artist, album and year are emptied so
     * their sections hide.
     */
    private void setStreamTrackInfo(AudioItem item, ShoutcastStats stats) {
        String shoutcastInfo;
        if (null != stats && stats != ShoutcastStats.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = stats.getSongTitle().length() > 0
                    ? item.title + newline + newline + stats.getSongTitle()
                    : item.title;
            // A non-zero status selects the online text, zero the offline text.
            shoutcastInfo = getString(stats.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners,
                    Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners)) + newline
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners)) + newline
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners)) + newline
                    + getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate));
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Sets the shuffle mode on this screen's list and on the service's list, which may be the same
     * object, then stores its name under PLAYLIST_MODE so getPlaybackOrder prefers it later. A
     * null or empty message, as the options menu passes, skips the toast.
     */
    private void setPlaybackOrder(Playlist.ShuffleMode mode, String message) {
        if (null != playlist) {
            playlist.shuffleMode = mode;
        }
        Playlist servicePlaylist;
        if (null != audioService) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (null != servicePlaylist) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (null != message && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaybackOrder for the repeat mode: the service gets it through its
     * setter, the list directly, and the name is stored under REPEAT_MODE. Playlists installed by
     * PlaylistManagerReceiver take getDefaultRepeatMode instead of this stored value.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (null != audioService) {
            audioService.setRepeatMode(mode);
        }
        if (null != playlist) {
            playlist.repeatMode = mode;
        }
        SharedPreferences preferences = getAudioPreferences();
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (null != message && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Of play and pause one is shown and the other gone: pause only when playing is true and the
     * service plays this list, play in every other case. Buttons are looked up lazily, so a
     * missing view is simply skipped.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the service gives for it; CacheSyncTask calls it off the main thread.
     */
    private boolean isCachedFile(String fileName) {
        return null != audioCacheService && null != fileName && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null URI other than lastErrorHtml; null never counts as new.
     */
    private boolean isNewErrorHtml(String url) {
        return null != url && !url.equals(lastErrorHtml);
    }

    /** Hands the given playlist to the audio service, keeping the current track if it is the same list. */
    private void mergePlaylist(Playlist newPlaylist) {
        if (null != audioService && null != newPlaylist) {
            Playlist current = audioService.getPlaylist();
            // With no list in the service, the new one is handed over without index matching or
            // state copying.
            if (null != current) {
                Playlist.prepare();
                // When the service already holds this screen's own instance, only the player state
                // is copied; index matching is needed only for a separate copy.
                if (current != playlist) {
                    // A service holding some other list keeps it and nothing is handed over.
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's index is trusted only if it still points at the item the
                    // service plays; otherwise that item is looked up in the new list, first as an
                    // item, then by URI. Example: service index 4 but the current item found at 2
                    // in the new list makes 2 current; not found leaves the new list's index as it
                    // was.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (null != item) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new list reports it the same way
                // the old one did.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Ignores null or empty messages; the toast is created once with empty text and then reused.
     */
    private void showToast(String message) {
        if (null != message && message.length() > 0) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Colours the controls. A color of -1 means derive it from the text colour of the toolbar
     * theme; if that theme attribute is missing the previous controlsColor stays. The accent comes
     * from the same theme with controlsColor as its fallback, or equals controlsColor without the
     * theme. Play, pause and stop icons get an SRC_IN tint, the title and time text the plain
     * colour.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                controlsColor = color;
            }
        } else {
            controlsColor = color;
        }
        accentColor = controlsColor;
        int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), controlsColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (null != play) {
            play.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (null != pause) {
            pause.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (null != title) {
            title.setTextColor(controlsColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (null != time) {
            time.setTextColor(controlsColor);
        }
        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (null != stop) {
            stop.setColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
     * telephony when a ringtone is asked for; the first failure shows a long toast naming the
     * problem. On success the item, playlist folder and sound type go to SetRingtoneService, whose
     * result arrives as a local broadcast on SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (null != playlist) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (null != item) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Looks the time view up lazily; onStop does not null it, so the found view is reused after a
     * restart.
     */
    private void setTimeText(String text) {
        if (null == timeView) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (null != timeView) {
            timeView.setText(text);
        }
    }

    /**
     * Plays a list position. The list cursor moves first, even if nothing plays; playback starts
     * only when the adapter has an item there and the service is present, by handing the list over
     * and sending the play action with the index. Nulling trackTitleView makes updateProgressUi
     * refetch the now-playing title. When not bound, the same intent binds again and the
     * connection callback refreshes the controls.
     */
    private void playTrackAt(int index) {
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((null != adapter ? adapter.getItem(index) : null) != null && null != audioService) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateProgressUi();
        }
    }

    /**
     * statusText is stored before the view check, so saved state keeps the text even when the view
     * is absent.
     */
    private void setTitleText(String text) {
        statusText = text;
        if (null == trackTitleView) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Repeat mode given to every playlist installed by PlaylistManagerReceiver.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        if (type != RingtoneManager.TYPE_ALARM) {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    resId = R.string.ringtone;
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            }
        } else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays. A list with the
     * automatic source, the stored shuffle order, repeat off and the class name as id is published
     * as the manager's current playlist before the EXPAND intent starts, and the result is saved
     * to PLAYLIST_FILENAME. The spinner starts here; the EXPANDED or ERROR_EXPANDING broadcast
     * hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578044353_59cefb1d71/radio_playlist_50";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaybackOrder();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();
        Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578044353_59cefb1d71_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578044353_59cefb1d71_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578044353_59cefb1d71_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578044353_59cefb1d71_track_types);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Shows the current playlist: creates the adapter on the first call with this screen as click
     * and menu listener, later just swaps its list, then scrolls to the saved row. With list and
     * service both present it performs the pending auto-play like the service connection does, a
     * named track first, otherwise track 0.
     */
    private void refreshPlaylistAdapter() {
        if (null == recyclerView) {
            return;
        }
        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1578044353_59cefb1d71));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (null != playlist && null != audioService) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads: stopped, or paused on a different list.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // No auto-play requested: returning early leaves autoPlayPending untouched.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Audio preferences file opened by name, holding PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Sources in order: the stored PLAYLIST_MODE name, then this list's mode, then the service's,
     * then SEQUENTIAL. A stored name that is not a ShuffleMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode getPlaybackOrder() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getAudioPreferences();
        String modeName = (null != preferences) ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (null != modeName) {
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        if (null == mode) {
            if (null != playlist) {
                mode = playlist.shuffleMode;
            } else if (null != audioService) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads listIndex from this activity's own preferences, written by savePlaylistState; 0 when
     * never saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (null != preferences) {
            int index = preferences.getInt("listIndex", 0);
            if (null != layoutManager) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible and the call gives -1,
     * plus the list's player state and current index, in this activity's own preferences. Runs on
     * every pause and before a refresh.
     */
    private void savePlaylistState() {
        if (null != layoutManager) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (null != preferences) {
                SharedPreferences.Editor editor = preferences.edit();
                if (null != editor) {
                    editor.putInt("listIndex", firstVisible);
                    if (null != playlist) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Stops blinking and leaves the time visible; does nothing until the time view has been found.
     */
    private void resetBlink() {
        if (null != blinker && null != timeView) {
            blinker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gate for most UI updates: true only when the service is bound, a list exists and the
     * service's list isSameAs it.
     */
    private boolean isPlayingPlaylist() {
        return null != audioService && null != playlist && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android M no special grant is needed to write system settings, so the check passes.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Zeroes the seek bar and shows 0:00; used when playback stops.
     */
    private void resetProgress() {
        if (null == seekBar) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * A missing telephony manager counts as having telephony; only a phone type of NONE returns
     * false, which blocks the ringtone entry and action.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return null == telephonyManager || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view now, or, before the menu exists, records the request so
     * onCreateOptionsMenu does it.
     */
    private void showRefreshSpinner() {
        boolean pending;
        if (null != refreshMenuItem) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        startProgressWhenActionReady = pending;
    }

    /**
     * Collapses the action view and drops any deferred request.
     */
    private void hideRefreshSpinner() {
        if (null != refreshMenuItem) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

    private void startBlink() {
        if (null != blinker) {
            blinker.start();
        }
    }

    /**
     * Syncs the controls with the service, only while it plays this list. The title is fetched
     * only when its view reference was cleared, as playTrackAt and onStop do. The time shows the
     * position, or 0:00 for -1, and the one-second progress loop starts when the service is
     * playing.
     */
    private void updateProgressUi() {
        if (null != audioService && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (null == trackTitleView) {
                    setTitleText(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && null != timeView) {
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the list as the manager's current playlist before starting the SAVE intent, which
     * writes it to PLAYLIST_FILENAME.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
        Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry carries the row position as its item id and the action as its group, which
     * onContextItemSelected reads back. Track info appears only for a non-null item, the ringtone
     * entry also needs telephony, and the others follow their allow flags.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (null != playlist && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (null != item) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578044353_59cefb1d71_activity_title);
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
     * Gets a String array containing all the class names from the navigation drawer including Main Menu.
     * @return A String array containing all the class names from the navigation drawer including Main Menu.
     */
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
        // Delegates to the shared checker with the material key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Activity callback.
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the write-settings screen: if the grant is now in place and a sound request
        // is pending, the chain continues with the storage step; otherwise the pending values are
        // dropped. Super sees every result.
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRequestArg != -1) {
                        /* Call again, this time to handle storage permissions. */
                        requestStoragePermissionFor(pendingRequestCode, pendingRequestArg);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRequestArg = -1;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activity callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when a view is clicked.
     *
     */
    @Override
    public void onClick(View v) {
        // Routes control clicks by view id. Play, pause and stop need a present service and act
        // through service intents; play also hands over this list and starts at its current index,
        // or 0 without a list.
        if (null == v) {
            return;
        }

        final int id = v.getId();

        if (id == R.id.play) {
            /* View is ImageButton. */
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                final int currentIndex = (null != playlist) ? playlist.getCurrentIndex() : 0;
                intent.putExtra(EXTRA_TRACK_INDEX, currentIndex);
                intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                startService(intent);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            /* View is ImageButton. */
            if (null != audioService) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            /* View is ImageButton. */
            if (null != audioService) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            /* View is ImageButton. */
            if (isPlayingPlaylist()) {
                // When the service plays this list it moves; otherwise only this list's cursor
                // moves and the rows are redrawn, without starting playback.
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (null != playlist) {
                playlist.previous();
                RecyclerView.Adapter baseAdapter = recyclerView.getAdapter();
                if (null != baseAdapter) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            /* View is ImageButton. */
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (null != playlist) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter baseAdapter = recyclerView.getAdapter();
                if (null != baseAdapter) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            /* Cycle through shuffle modes. */
            if (getPlaybackOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                // Any mode other than SEQUENTIAL counts as on, so a click turns it to SEQUENTIAL.
                setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            /* Cycle through repeat modes. */
            Playlist.RepeatMode mode = (null != playlist) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a list it starts from
            // OFF.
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

                default:
                    break;
            }
        }
    }

    /**
     * Activity callback.
     *
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position set in onCreateItemContextMenu; -1 and unknown groups go
        // to super, handled groups return true.
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 6:

                /* Show the track info. */
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        // The item must be set before showDialog, because onPrepareDialog reads it
                        // to start the fetch.
                        pendingTrackItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case 1:

                // Sound requests run the write-settings step first when needed, then the storage
                // permission, then setAsSound; a false allow flag ignores the group.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionFor(REQUEST_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_RINGTONE, position);
                    }
                }
                break;

            case 2:

                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionFor(REQUEST_NOTIFICATION_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_NOTIFICATION_SOUND, position);
                    }
                }
                break;

            case 3:

                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermissionFor(REQUEST_ALARM_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_ALARM_SOUND, position);
                    }
                }
                break;

            case 4:

                // Shares the item as plain text through ACTION_SEND, with the app name as fallback
                // text.
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            String msg = getNowPlayingText(audioItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (null != shareIntent) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case 11:

                /* Download this audio file and play it when it is ready. */
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        // Download then play: the play intent for AudioService carries the
                        // position, player type 3, the playlist id, the manager's action prefix
                        // and any non-empty title, plus a PendingIntent that reloads
                        // PLAYLIST_FILENAME through the manager. Only downloadable items that are
                        // not live streams qualify.
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Fresh request codes from IdGenerator keep each PendingIntent
                            // distinct, since the system hands back an existing PendingIntent
                            // whose request code and intent match.
                            final int requestCode = IdGenerator.next();
                            final Playlist thisPlaylist = playlist;
                            final String title = audioItem.title;
                            Intent i = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            i.putExtra(EXTRA_TRACK_INDEX, position);
                            i.putExtra(EXTRA_PLAYER_TYPE, 3);
                            if (null != thisPlaylist) {
                                i.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", thisPlaylist.id);
                            }
                            i.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.getActionPrefix());
                            if (null != title) {
                                if (!title.isEmpty()) {
                                    i.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                                }
                            }
                            Intent intent = Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            PendingIntent playlistLoadIntent = PendingIntent.getService(this, IdGenerator.next(), intent, 0);
                            i.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
                            PendingIntent playIntent = PendingIntent.getService(this, requestCode, i, 0);
                            if (null != playIntent) {
                                // With the cache service bound the download is requested directly;
                                // otherwise a DOWNLOAD intent carries the URI, the auto-play flag
                                // and the play PendingIntent.
                                if (null != audioCacheService) {
                                    audioCacheService.download(audioItem.uri, false, true, playIntent);
                                } else {
                                    i = new Intent(ACTION_CACHE_DOWNLOAD, null, this.getApplicationContext(), AudioCacheService.class);
                                    i.putExtra(EXTRA_FROM_URI, audioItem.uri);
                                    i.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    i.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(i);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

            case 12:

                /* Download this audio file without playing it. */
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        // Download only: same qualification, with AUTOPLAY false on the intent
                        // path.
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (null != audioCacheService) {
                                audioCacheService.downloadFile(audioItem.uri);
                            } else {
                                Intent intent = new Intent(ACTION_CACHE_DOWNLOAD, null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case 13:

                /* Cancel the download. */
                if (null != playlist) {
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (null != audioCacheService) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;

            // Both play groups share playTrackAt with a plain row click.
            case 14:
            case 15:

                /* Play this track. */
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:

                /* Pause this track. */
                if (null != audioService && null != playlist) {
                    // Pause and stop act only on the row that is current in the list the service
                    // plays; other rows are ignored.
                    boolean isCurrentAudioItem = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isCurrentAudioItem) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;

            case 17:

                /* Stop this track. */
                if (null != audioService && null != playlist) {
                    boolean isCurrentAudioItem = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isCurrentAudioItem) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;

            case 18:

                {
                    /* Reset the playback progress of this track. */
                    boolean closeNeeded = false;
                    // closeNeeded marks that rows must be redrawn: the current row stops playback
                    // and has its cache progress reset, another row only has its progress reset,
                    // which needs the cache service.
                    if (null != audioService && null != playlist) {
                        boolean isCurrentAudioItem = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrentAudioItem) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (null != audioCacheService) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            closeNeeded = true;
                        } else {
                            if (null != audioCacheService) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                closeNeeded = true;
                            }
                        }
                        if (closeNeeded) {
                            RecyclerView.Adapter ra = recyclerView.getAdapter();
                            if (null != ra) {
                                ra.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            case 19:

                /* Delete the cached file. */
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        // Deletes the cached file directly when bound, otherwise through a DELETE
                        // intent to the cache service.
                        if (null != audioCacheService) {
                            audioCacheService.deleteFile(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, audioItem.uri);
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

    /**
     * Activity callback.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in this order: controls, list view, restored state, launch extras,
        // playlist, volume stream, banner, rotation and control colours. trackInfoPending becomes
        // true when a track info dialog was shown or a fetch was in flight before recreation.
        boolean trackInfoPending = false;
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578044353_59cefb1d71_activity_title);

        /* Inflate the stubbed radio controls. */
        ViewStub vsControls = (ViewStub)findViewById(R.id.music_controls);
        // The controls stub is inflated with radio_controls; NO_ID lets the inflated root keep its
        // own id.
        if (null != vsControls) {
            vsControls.setLayoutResource(R.layout.radio_controls);
            vsControls.setInflatedId(ViewStub.NO_ID);
            View inf = vsControls.inflate();
            if (null == inf) {
                vsControls.setVisibility(View.GONE);
            }
        }

        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        if (null == stopButton) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (null != stopButton) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView its own size does not depend on adapter contents,
        // so it can skip layout passes on changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppInfo.getNameId(this);
        }

        // Restores the track info texts, the last title and the menu flags; a non-null saved item
        // means a fetch was running.
        if (null != savedInstanceState) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != this.pendingTrackItem) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY =  savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (null != this.statusText) {
                setTitleText(this.statusText);
            }
            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (null != intent) {
            // Launch extras count only on a fresh start; after recreation autoPlayTrack is -1 and
            // autoPlayPending false, so recreation does not trigger auto-play again.
            autoPlayTrack = (null == savedInstanceState) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (null == savedInstanceState) && (!fromNotification);

        // If the manager is not already loading, an expandable playlist is loaded with a max age
        // of 1000 × 60 × 60 × 24 = 86,400,000 ms, or 0 when a track info dialog is shown or
        // pending, and the LOADED or NOT_LOADED broadcast finishes it. A fixed playlist is built
        // from the resources at once and bound.
        if (!Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1578044353_59cefb1d71_track_types,
                R.array.Shoutcastradio_1578044353_59cefb1d71_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                long maxAgeMS =
                    ((!showingTrackInfo && !trackInfoPending) ? 1000 * 60 * 60 * 24L : 0);
                /* Load the Playlist w/ refresh if needed. */
                Intent i = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.class);
                i.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILENAME);
                i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
                startService(i);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578044353_59cefb1d71/radio_playlist_50";
                expander = expander.fromResources(
                    this,
                    R.array.Shoutcastradio_1578044353_59cefb1d71_track_files,
                    R.array.Shoutcastradio_1578044353_59cefb1d71_track_titles,
                    R.array.Shoutcastradio_1578044353_59cefb1d71_track_descriptions,
                    R.array.Shoutcastradio_1578044353_59cefb1d71_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getPlaybackOrder();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager is already loading: on a fresh start the flags are computed here, after
            // recreation they come from saved state; a running expansion brings the spinner back.
            if (null == savedInstanceState) {
                needRefreshAction =
                playlistIsExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Shoutcastradio_1578044353_59cefb1d71_track_types,
                        R.array.Shoutcastradio_1578044353_59cefb1d71_track_files);
            }
            if (Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this,
            (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            rotation = display.getRotation();
        }

        // -1 derives the control colours from the toolbar theme until onToolbarSwatchReady
        // supplies colours.
        applyThemeColors(-1);
    }

    /**
     * Builds the two managed dialogs. The track info dialog keeps its inflated view in
     * trackInfoView, and both OK and cancel clear showingTrackInfo so later saves record it as
     * closed. Cancelling the progress dialog cancels a running fetch, forgets the pending item and
     * removes the dialog so the next showDialog builds and prepares a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:

                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Shoutcastradio_1578044353_59cefb1d71.this.showingTrackInfo = false;
                            }
                        }
                    )
                    .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Shoutcastradio_1578044353_59cefb1d71.this.showingTrackInfo = false;
                            }
                        }
                    )
                    .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:

                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                    }
                );
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Activity callback.
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share entry is forced into the action bar with its icon while shareVisible holds,
        // otherwise removed. The refresh entry stays only when needRefreshAction is set, and a
        // spinner requested earlier starts now that the item exists.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem mii = menu.findItem(R.id.share);
            if (null != mii) {
                mii.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != mii) {
                    mii.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mii.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the banner load into contentAdLayout after the superclass handles the delayed
        // load.
        super.onDelayedAdLoad();

        AdManager.loadBanner(this,
            (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any running info fetch and drops the service reference; unbinding is done in
        // onStop.
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Activity callback.
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items set the mode silently and still report unhandled, so super also sees
        // them; the repeat items count as handled only when a list exists.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setPlaybackOrder(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaybackOrder(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_all:

                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:

                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_off:

                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh:

                // The scroll position is saved first so refreshPlaylistAdapter can restore it once
                // the expanded list arrives.
                savePlaylistState();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case R.id.share:
                {
                    // Share text comes from the service's now-playing text, skipped when it equals
                    // the no_track placeholder, plus the current item's URI; without a track in
                    // the service it comes from this list's current item. An empty result falls
                    // back to the app name. Example: text Jazz and URI u give the listening_to
                    // text for Jazz, a space and u.
                    String msg = "";
                    if (null != audioService && audioService.hasTrack()) {
                        String trackTitle = audioService.getNowPlayingText();
                        if (null != trackTitle) {
                            if (trackTitle.length() > 0) {
                                if (!trackTitle.equals(getString(R.string.no_track))) {
                                    msg = getString(R.string.listening_to, trackTitle);
                                }
                            }
                        }
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (null != currentItem) {
                            if (currentItem.hasUrl()) {
                                if (msg.length() > 0) {
                                    msg += " ";
                                }
                                msg += currentItem.uri;
                            }
                        }
                    } else {
                        if (null != playlist) {
                            if (playlist.getCurrentIndex() != -1) {
                                msg = getNowPlayingText(playlist.getCurrentItem());
                            }
                        }
                    }
                    if (msg.length() == 0) {
                        msg = getString(R.string.listening_to, AppInfo.getAppName(this, themeColor));
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                    startActivity(share);
                }
                break;

            case R.id.stop:

                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            default:
                handled = false;
                break;
        }
        // Super is asked only for items not handled above.
        return (handled || super.onOptionsItemSelected(item));
    }

    /** Life Cycle callback. */
    @Override
    public void onPause() {
        // Saves the list position and playback state on every pause.
        super.onPause();
        savePlaylistState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Prepares a managed dialog each time it is shown.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:

                // Fills the track info dialog from the fields. Artist, album, year, Shoutcast and
                // description each show heading, divider and text together when the text is
                // non-empty and hide all three otherwise; an empty title shows track_has_no_title.
                if (showingTrackInfo) {
                    if (null != trackInfoView) {
                        TextView tvTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (null != tvTitle) {
                            String title = trackInfoTitle;
                            if (null == title || title.length() == 0) {
                                title = getString(R.string.track_has_no_title);
                            }
                            tvTitle.setText(title);
                        }

                        View header = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                            if (null != header) {
                                header.setVisibility(View.VISIBLE);
                            }
                            if (null != line) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (null != tv) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (null != header) {
                                header.setVisibility(View.GONE);
                            }
                            if (null != line) {
                                line.setVisibility(View.GONE);
                            }
                            if (null != tv) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        header = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                            if (null != header) {
                                header.setVisibility(View.VISIBLE);
                            }
                            if (null != line) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (null != tv) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (null != header) {
                                header.setVisibility(View.GONE);
                            }
                            if (null != line) {
                                line.setVisibility(View.GONE);
                            }
                            if (null != tv) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        header = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (null != trackInfoYear && trackInfoYear.length() > 0) {
                            if (null != header) {
                                header.setVisibility(View.VISIBLE);
                            }
                            if (null != line) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (null != tv) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (null != header) {
                                header.setVisibility(View.GONE);
                            }
                            if (null != line) {
                                line.setVisibility(View.GONE);
                            }
                            if (null != tv) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        header = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                            if (null != header) {
                                header.setVisibility(View.VISIBLE);
                            }
                            if (null != line) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (null != tv) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (null != header) {
                                header.setVisibility(View.GONE);
                            }
                            if (null != line) {
                                line.setVisibility(View.GONE);
                            }
                            if (null != tv) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        header = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                            if (null != header) {
                                header.setVisibility(View.VISIBLE);
                            }
                            if (null != line) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (null != tv) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                // The scroll is restored in a posted runnable so it runs after the
                                // new text is laid out and the saved offset can be reached.
                                final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                                if (null != scrollView) {
                                    scrollView.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        }
                                    );
                                }
                            }
                        } else {
                            if (null != header) {
                                header.setVisibility(View.GONE);
                            }
                            if (null != line) {
                                line.setVisibility(View.GONE);
                            }
                            if (null != tv) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:

                // Starts the fetch for pendingTrackItem. Live streams fetch Shoutcast stats unless
                // their URI equals lastErrorHtml, in which case empty stats are shown at once;
                // assets read their info through AssetInfoTask; other items go to HtmlInfoTask.
                // Without a pending item the progress dialog is closed through a posted runnable.
                if (null != pendingTrackItem) {
                    final AudioItem thisItem = pendingTrackItem;
                    if (thisItem.type.isLiveStream()) {
                        if (isNewErrorHtml(thisItem.uri)) {
                            pendingTrackItem = thisItem;
                            StreamInfoTask.Listener callback =
                                new StreamInfoTask.Listener() {
                                    @Override
                                    public void onStatsLoaded(ShoutcastStats stats) {
                                        showTrackInfo(thisItem, stats);
                                    }
                                };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{thisItem.uri});
                        } else {
                            showTrackInfo(thisItem, ShoutcastStats.empty());
                        }
                    } else {
                        pendingTrackItem = thisItem;
                        TrackInfoTask.Listener callback =
                            new TrackInfoTask.Listener() {
                                @Override
                                public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                                    // The pending state is cleared at once, and the UI work is
                                    // posted through handler so it runs on the main thread
                                    // whatever thread calls this.
                                    Shoutcastradio_1578044353_59cefb1d71.this.trackInfoTask = null;
                                    Shoutcastradio_1578044353_59cefb1d71.this.pendingTrackItem = null;
                                    if (null != handler) {
                                        handler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    /* Close the ProgressDialog. */
                                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                                    // A missing or empty fetched title falls back to the
                                                    // item's own title.
                                                    trackInfoTitle = (null != title && title.length() > 0) ? title : thisItem.title;
                                                    trackInfoAlbum = album;
                                                    trackInfoArtist = artist;
                                                    trackInfoYear = year;
                                                    trackInfoShoutcast = "";
                                                    trackInfoDescription = thisItem.description;
                                                    trackInfoScrollY = 0;
                                                    showingTrackInfo = true;
                                                    showDialog(DIALOG_TRACK_INFO);
                                                }
                                            }
                                        );
                                    }
                                }
                            };
                        if (thisItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filename = thisItem.uri;
                                String folder = (null != playlist) ? playlist.folder : null;
                                // Example: folder radio and uri a.mp3 open radio/a.mp3; a null or
                                // empty folder opens a.mp3.
                                String path = (null != folder && !"".equals(folder)) ? folder + "/" + filename : filename;
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException ioe) {
                                // If the asset cannot be opened the fetch is abandoned and only
                                // the progress dialog closes; no track info is shown.
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (null != handler) {
                                    handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                /* Close the ProgressDialog. */
                                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            }
                                        }
                                    );
                                }
                            }
                        } else {
                            HtmlInfoTask htmlInfoTask = new HtmlInfoTask(callback);
                            trackInfoTask = htmlInfoTask;
                            htmlInfoTask.execute(new String[]{thisItem.uri});
                        }
                    }
                } else {
                    if (null != handler) {
                        handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    /* Close the ProgressDialog. */
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            }
                        );
                    }
                }
                break;
        }
    }

    /**
     * Activity callback.
     *
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /**
     * Activity callback.
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Finishes the storage step with the position stored before the request. A grant calls
        // setAsSound, a denial does nothing, and unknown codes go to super; the pending values are
        // cleared in every case.
        switch (requestCode) {
            case REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case REQUEST_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case REQUEST_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestArg, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingRequestArg = -1;
    }

    /** Life Cycle callback.  */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Ads are refreshed on restart only for an expandable playlist.
        if (playlistIsExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Life Cycle callback.
     *
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained for a configuration change; onPause resets it.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Save information about the current track in case the activity is recreated ie: rotation.
     *
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onCreate restores. The pending item is written only while a fetch runs, and
        // the scroll offset is read from the live dialog view only while it is shown, so otherwise
        // onCreate falls back to 0.
        super.onSaveInstanceState(outState);
        if (null != pendingTrackItem) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (null != trackInfoView) {
                /* Remember the scroll position of the track info dialog. */
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (null != scrollView) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        String msg = statusText;
        outState.putString("StatusText", msg);
    }

    /**
     * Called at the start of the visible lifetime of the Activity.
     *
     */
    @Override
    public void onStart() {
        // Reads the player type, binds the audio service with a START intent unless bound or
        // binding, binds the cache service, registers the three local receivers if not registered,
        // and refreshes the controls. onStop undoes each step.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this,
                    AudioService.class);
            // The bind intent also names player type 3, as the play requests here do.
            intent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        /* Listens to broadcasts from AudioService. */
        if (null == audioServiceReceiver) {
            // Local broadcasts reach only receivers in this app's process.
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        /* Listens to broadcasts from SetRingtoneService. */
        if (null == setRingtoneReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (null != setRingtoneReceiver) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (null == playlistManagerReceiver) {
            IntentFilter filter = new IntentFilter(PlaylistManagerReceiver.BROADCAST_PLAYLIST_LOADED);
            filter.addAction(PlaylistManagerReceiver.BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(PlaylistManagerReceiver.BROADCAST_PLAYLIST_SAVED);
            filter.addAction(PlaylistManagerReceiver.BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(PlaylistManagerReceiver.BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (null != playlistManagerReceiver) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateProgressUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is saved when leaving the screen unless the manager is already
        // saving.
        if (playlistIsExpandable) {
            final boolean isSaveRunning = Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.isSaving(this);
            if (!isSaveRunning) {
                savePlaylistFile();
            }
        }

        // Stops the sync loop, which checks isCancelled between items.
        if (null != cacheTask) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding resets both binding flags so the next onStart binds again; audioService keeps
        // its reference until onDestroy.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        // Receivers are unregistered and nulled so onStart registers fresh ones.
        if (null != audioServiceReceiver) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != setRingtoneReceiver) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (null != playlistManagerReceiver) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these cached views makes the next updateProgressUi refetch the title and
        // resetProgress look the seek bar up again.
        trackTitleView = null;
        seekBar = null;

        // hideRefreshSpinner also clears any deferred spinner request.
        hideRefreshSpinner();
    }

    /**
     * Applies the toolbar colors to the playback controls.
     *
     */
    @Override
    protected void onToolbarSwatchReady(int rgb, int rgbTitleText) {
        // A swatch of -1 leaves the controls background alone; the title text colour is always
        // applied, where -1 again means derive it from the theme.
        if (rgb != -1) {
            toolbarColor = rgb;

            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (null != controls) {
                controls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(rgbTitleText);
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
     * Handles playlist manager broadcasts. LOADED and EXPANDED install the manager's current
     * playlist with the default repeat mode and stored shuffle order, merge it into the service
     * and redraw; LOADED also saves the file and updates the controls. NOT_LOADED starts an
     * expansion, SAVED is ignored, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Each action is the manager's broadcast prefix, a dot and the event name.
         */
        public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.broadcast" + '.' + "PLAYLIST_LOADED";

        public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.broadcast" + '.' + "PLAYLIST_NOT_LOADED";

        public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.broadcast" + '.' + "PLAYLIST_SAVED";

        public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.broadcast" + '.' + "PLAYLIST_EXPANDED";

        public static final String BROADCAST_PLAYLIST_ERROR =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578044353_59cefb1d71.PlaylistManager.broadcast" + '.' + "ERROR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                boolean updateService = true;
                // Decided before playlist is replaced: the service is updated only when present
                // and holding no list or one that isSameAs the old list here. Example: a service
                // playing another screen's list keeps it.
                if (null == audioService ||
                    null != audioService.getPlaylist() &&
                    !audioService.getPlaylist().isSameAs(playlist)) {

                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode order = getPlaybackOrder();

                Playlist pl = Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.getCurrentPlaylist();
                if (null != pl) {
                    // mergePlaylist runs before refreshPlaylistAdapter so the current index
                    // carried over from the service is in place when rows are drawn and auto-play
                    // decides.
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = order;
                    mergePlaylist(playlist);
                    refreshPlaylistAdapter();

                    savePlaylistFile();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateProgressUi();

                    // A paused service on this list brings back the blinking time.
                    boolean pauseNeeded = (null != audioService &&
                        isPlayingPlaylist() &&
                        (audioService.getState() == AudioService.PlaybackState.Paused));
                    if (pauseNeeded) {
                        startBlink();
                    }
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                boolean updateService = true;
                if (null == audioService ||
                    null != audioService.getPlaylist() &&
                    !audioService.getPlaylist().isSameAs(playlist)) {

                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode order = getPlaybackOrder();
                Playlist pl = Shoutcastradio_1578044353_59cefb1d71_PlaylistManager.getCurrentPlaylist();
                if (null != pl) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = order;
                    mergePlaylist(playlist);
                    refreshPlaylistAdapter();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                hideRefreshSpinner();
            } else if (!BROADCAST_PLAYLIST_SAVED.equals(action) && BROADCAST_PLAYLIST_ERROR.equals(action)) {
                String stage = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (null != stage) {
                    // An unknown status name makes valueOf throw IllegalArgumentException.
                    PlaylistStatus status = PlaylistStatus.valueOf(stage);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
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
     * Reacts to audio service broadcasts only while the service plays this list; all others are
     * dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // The state name maps back to a PlaybackState constant; a missing or unknown name
                // throws.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing: title from the service, pause button shown, blinking stopped and
                    // progress zeroed.
                    case Preparing:

                        if (null != audioService) {
                            String trackTitle = audioService.getNowPlayingText();
                            setTitleText(trackTitle);
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (null != seekBar) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Stopped clears the title unless it already shows the no_track placeholder.
                    case Stopped:
                        /* Reset seekbar to 0 and time to 0. */
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (null != statusText && !statusText.equals(getString(R.string.no_track))) {
                            setTitleText("");
                        }
                        break;

                    // Playing restarts the one-second progress loop through updateProgressUi.
                    case Playing:
                        updateProgressUi();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after every state change so each shows its current state.
                RecyclerView.Adapter baseAdapter = recyclerView.getAdapter();
                if (null != baseAdapter) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when missing; the seek bar moves only once it
                // has been found.
                int position = 0;
                if (null != seekBar) {
                    position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder; a real text arriving while stopped
                // with a real title shown clears the title instead.
                if (null == msg || msg.length() == 0) {
                    msg = getString(R.string.no_track);
                } else if (null != audioService
                    && (audioService.getState() == AudioService.PlaybackState.Stopped)
                    && (null != statusText)
                    && !statusText.equals(getString(R.string.no_track))) {

                    msg = "";
                }
                setTitleText(msg);
            } else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Errors replace the title text; a missing message leaves it.
                String msg = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (null != msg) {
                    setTitleText(msg);
                }
            }
        }
    }

    /** Brings the cache states of the playlist's items in line with the settings and the player. */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute; doInBackground reads the activity's fields and services off the main
         * thread.
         */
        Shoutcastradio_1578044353_59cefb1d71 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Without both a list and a bound cache service nothing changes and false is returned.
            Playlist list = activity.playlist;
            boolean syncNeeded = false;
            if (null != list && null != activity.audioCacheService) {
                // Cache settings are read once per run.
                final boolean useInternal = CacheSettings.isCacheEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (null != activity.audioService) {
                    // sameTrack means the service plays this list; otherwise nowPlaying is an
                    // empty item, which matches no row.
                    boolean sameTrack = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem nowPlaying = (sameTrack) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    syncNeeded = false;
                    // The loop checks cancellation before each item, so the cancel in onStop ends
                    // it early.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (null != item) {
                            String url = item.uri;
                            boolean isNowPlaying = item.isSameAs(nowPlaying);
                            // For a downloaded item: a locked entry is unlocked when caching is
                            // off or its file is gone; an unlocked DOWNLOADED entry is locked when
                            // caching is on and the file exists, otherwise reset to NONE.
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem ci = activity.audioCacheService.getCacheItem(url);
                                if (ci.locked) {
                                    if (!(useInternal && activity.isCachedFile(ci.fileName))) {
                                        activity.audioCacheService.setLocked(url, false);
                                        syncNeeded = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (useInternal && activity.isCachedFile(ci.fileName)) {
                                        activity.audioCacheService.setLocked(url, true);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    syncNeeded = true;
                                }
                                // A QUEUED entry starts downloading when auto-download is on; a
                                // PLAYING or STREAMING entry that is not the service's current
                                // item becomes STOPPED.
                                CacheItem.CacheState state = ci.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) && (!sameTrack || !isNowPlaying)) {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    syncNeeded = true;
                                }
                            }

                            // The current item's state mirrors the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused; any other player state leaves it
                            // and, through continue, does not count as a change.
                            if (sameTrack && isNowPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                }
                                syncNeeded = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the lock and DOWNLOADED reconciliation runs;
                    // player states are left as they are.
                    int count = activity.playlist.size();
                    syncNeeded = false;
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (null != item) {
                            String url = item.uri;
                            if (activity.audioCacheService.isDownloaded(url)) {
                                CacheItem ci = activity.audioCacheService.getCacheItem(url);
                                if (ci.locked) {
                                    if (useInternal && activity.isCachedFile(ci.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setLocked(url, false);
                                } else {
                                    if (ci.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (useInternal && activity.isCachedFile(ci.fileName)) {
                                        activity.audioCacheService.setLocked(url, true);
                                    } else {
                                        activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                syncNeeded = true;
                            }
                        }
                    }
                }
            } else if (null != activity.playlist) {
                AudioCacheService cache = activity.audioCacheService;
            }
            // The boolean is boxed and tells onPostExecute whether any entry changed.
            return syncNeeded;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Rows are redrawn on the main thread only if the run was not cancelled and changed
            // something.
            Boolean synced = (Boolean)result;
            if (!isCancelled() && synced && null != activity.recyclerView) {
                RecyclerView.Adapter baseAdapter = activity.recyclerView.getAdapter();
                if (null != baseAdapter) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
