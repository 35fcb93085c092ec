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

public class Shoutcastradio_1578042366_afffc3cc93 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Dialog id given to showDialog for the track info dialog; onCreateDialog builds it and
     * onPrepareDialog copies the trackInfo fields into it.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Dialog id for the indeterminate progress dialog; onPrepareDialog starts the info fetch for
     * pendingItem whenever this dialog is shown.
     */
    private static final int DIALOG_PROGRESS = 3;

    private static boolean sEnabled = true;

    /**
     * Used to check whether a given theme is currently active.
     */
    private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();

    /**
     * Primary color last reported by onToolbarSwatchReady, used as the background of the player
     * controls.
     */
    private int toolbarColor;

    /**
     * Text last put into the track title. It is recorded even when the view is missing, saved in
     * the instance state, and compared with the no_track string when playback stops.
     */
    private String statusText;

    /**
     * Obtained from the binder in audioConnection and dropped in onDestroy; it stays null until
     * the first connection, so code that talks to the service checks it first.
     */
    private AudioService audioService;

    /**
     * Non-null exactly while registered with localBroadcastManager: onStart registers only when
     * the field is null, and onStop unregisters and clears it. The next two receivers follow the
     * same rule.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Set when cacheConnection connects; onStart binds the cache service only while this is false,
     * and onStop unbinds only while it is true.
     */
    private boolean cacheBound;

    /**
     * Cache service from the cache binder; when it is null, download and delete requests are sent
     * as intents to the service instead of direct calls.
     */
    private AudioCacheService audioCacheService;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set in onCreate before onStart registers the three receivers with it.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Started on each cache connection and cancelled in onStop, so a stale sync never runs after
     * the activity stops.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Vertical offset of the info dialog's scroll view; saved across recreation, reapplied after
     * the description is set, and reset to 0 for each newly fetched info.
     */
    int trackInfoScrollY;

    /**
     * Values shown in the info dialog. A null or empty value hides that section's heading, divider
     * and text, so stream info blanks artist, album and year.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose track info is being loaded while the progress dialog shows.
     */
    AudioItem pendingItem;

    /**
     * Background fetch running under the progress dialog. It is cancelled when that dialog is
     * cancelled or the activity is destroyed, and cleared when its listener delivers.
     */
    TrackInfoTask currentTask;

    /**
     * Stream url whose shoutcast statistics page is not fetched again.
     */
    volatile String lastBadHtml;

    /**
     * True when the track resources mark the playlist as expandable. The playlist is then loaded
     * and saved through the manager service instead of being built in onCreate. It is also saved
     * in the instance state.
     */
    private boolean playlistExpandable;

    /**
     * Whether track 0 should start once both the service and the playlist are ready. It can be
     * true only on a fresh launch that did not come from the notification, and it is cleared after
     * the first attempt.
     */
    private boolean autoPlayOnStart;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean configChanging;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * Refresh entry of the options menu, kept only while the menu exists and needRefreshAction is
     * set; expanding its action view shows refresh progress.
     */
    private MenuItem refreshMenuItem;

    /**
     * Set when the refresh progress has to be shown once the menu item exists.
     */
    private boolean refreshVisible;

    /**
     * Keeps the refresh entry in the options menu. It is set only for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * True while the info dialog is up. The OK button or a cancel clears it; it is saved across
     * recreation and checked by onPrepareDialog before the view is filled.
     */
    boolean showingTrackInfo;

    /**
     * List shown by the adapter. It is replaced by the manager's playlist on load or expand, and
     * onServiceConnected may swap in the service's own object so both share one current index.
     */
    private Playlist playlist;

    private TrackInfoLoader cacheListener;

    /**
     * Found lazily only by the Stopped state handler and cleared in onStop, so code that moves it
     * checks for null and falls back to the time text alone.
     */
    private SeekBar seekBar;

    /**
     * Found lazily by setTimeText; the progress and blink runnables post on it or change its
     * visibility.
     */
    private TextView timeCurrentView;

    /**
     * Found lazily by setTrackTitle and cleared in onStop and playTrack. updateNowPlaying sets the
     * title from the service only while this is null, so clearing it forces a fresh title.
     */
    private TextView trackTitleView;

    /**
     * Found in onCreate and again lazily in updatePlayPauseButtons; exactly one of play and pause
     * is visible at a time.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Resource id given to AppInfo for the app name used in share text; it is -1 until onCreate
     * fills it.
     */
    int appLogoId = -1;

    /**
     * A ringtone request waiting on permission results. The type is the context menu group (1
     * ringtone, 2 notification, 3 alarm) and the index is the track. Both return to -1 once the
     * request finishes or is dropped.
     */
    private int pendingRingtoneType = -1;
    private int pendingRingtoneIndex = -1;

    /**
     * Refreshed from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Single toast reused by showToast.
     */
    private Toast toast = null;

    /**
     * Tint for the player controls. It keeps this initial value until applyToolbarColor replaces
     * it with a swatch or theme color.
     */
    private int accentColor = 0xdfffffff;

    /**
     * Accent derived from the toolbar theme in applyToolbarColor, with accentColor as the default
     * value.
     */
    private int toolbarAccent = 0xdfffffff;

    /**
     * True between onServiceConnected and an unbind or disconnect.
     */
    private boolean audioBound = false;

    /**
     * Set before bindService, so onStart does not bind a second time while a connection is still
     * pending; onStop resets it after unbinding.
     */
    private boolean audioBindRequested = false;

    /**
     * These gate the ringtone, notification and alarm context menu entries and their handlers.
     * With these initial values the item menu offers only track info and share.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * Keeps the share entry in the options menu as an always-visible action.
     */
    private boolean shareVisible = true;

    /**
     * Flipped by each blink tick, so the time text alternates between shown and hidden.
     */
    private boolean timeVisible = false;

    /**
     * Created on the main thread with the activity, so results posted through it touch views on
     * that thread.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;

    /**
     * Index of a track to play as soon as the service and playlist are ready.
     */
    private int autoPlayTrack = -1;

    /**
     * Binds playback to this screen: on connect it refreshes the controls, reconciles the activity
     * and service playlists, and runs a pending auto play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service reference comes from the binder's serviceRef; audioService is
            // null-checked below before it is used.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            audioBound = true;

            // Refreshes title, time and buttons at once in case the service is already playing
            // this playlist.
            updateNowPlaying();
            // A service already paused on this playlist restarts the blinking time display, just
            // as a Paused broadcast would.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // If the service holds a non-empty list that isSameAs this one, the service's object
            // is adopted so both sides share one current index. If the service has no list or an
            // empty one, it gets ours. A different non-empty list in the service is left as it is.
            if (playlist != null && audioService != null) {
                Playlist pls = audioService.getPlaylist();
                if (pls != null && pls.size() != 0) {
                    // Take over the service's playlist when it is the same one
                    if (playlist.isSameAs(pls)) {
                        playlist = pls;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(pls);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // This is the same condition refreshList uses: a service paused on this very
                // playlist blocks auto play, so the user's pause is kept.
                boolean canAutoPlay = audioService.isStopped()
                        || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                // An explicit AutoPlayTrack from the intent takes priority over autoPlayOnStart.
                // Both are cleared after the attempt even when playback was not started, and the
                // early return keeps track 0 from starting as well.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                    return;
                }
                // A plain fresh launch starts track 0 once. A launch from the notification never
                // sets this flag, so it never starts anything.
                if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioBound = false;
        }
    };

    /**
     * Cache binding: on connect it prepares the cache files and starts CacheSyncTask; on
     * disconnect it clears the flag and the listener.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The cache service is pointed at the shared cache file, then given this activity's
            // own cache file name to merge and delete; the sync task starts only after both calls.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578042366_afffc3cc93_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The activity must be set before execute because doInBackground reads all of its
            // state through this field.
            cacheSyncTask.activity = Shoutcastradio_1578042366_afffc3cc93.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * Blinks the current time while playback is paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick applies the old timeVisible value and then inverts it, so the view
            // alternates visible and invisible. The Paused state starts the timer; the other
            // states stop it and force the view visible.
            if (timeCurrentView != null) {
                if (timeVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Updates the seekbar and the current time every second while playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // A position of -1 means none is known; the seek bar then receives -1 and the
                    // time reads 0:00.
                    int pos = audioService.getPosition();
                    String time = "0:00";
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        time = TimeFormatter.format(pos);
                    } else {
                        time = "0:00";
                        seekBar.setProgress(pos);
                    }
                    setTimeText(time);
                    // The runnable reposts itself only while playing, so a pause or stop ends the
                    // chain on the next tick; updateNowPlaying starts it again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Builds the text that is shared for an item.
     */
    private String describeItem(AudioItem item) {
        // Returns the listening_to text around the title with its details and url, or around the
        // bare uri when there is no title.
        String description = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The present parts are joined with ", " in artist, album, year order. For
                // example, title "Song", artist "Band", no album and year "1999" give "Song (Band,
                // 1999)". When none of the three is present, the title stays bare.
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
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }

                // The title is never empty in this branch, so an item with a url becomes the
                // title, a space and the uri.
                if (item.hasUrl()) {
                    description = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    description = title;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    description = item.uri;
                }
            }
        }
        // The result always goes through the listening_to string resource, even for a null item.
        return getString(R.string.listening_to, description);
    }

    /**
     * Before Android M there is no runtime write-settings grant, so the answer is true; from M on,
     * Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    private void requestWriteSettings(int type, int index) {
        // The pending type and index are stored first because the user leaves for the system
        // settings screen, and onActivityResult resumes from these fields. The negative button and
        // a cancel both drop the request.
        pendingRingtoneType = type;
        pendingRingtoneIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        // The package uri sends the settings screen to this app's own
                        // write-settings toggle.
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        // Request code 50 is the one onActivityResult matches to resume the
                        // ringtone request.
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingRingtoneType = -1;
                        pendingRingtoneIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRingtoneType = -1;
                pendingRingtoneIndex = -1;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            // The user may or may not have granted the setting. Only a grant with a complete
            // pending request moves on to the storage permission step; otherwise the pending
            // request is dropped.
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingRingtoneIndex != -1) {
                    requestTrackPermission(pendingRingtoneType, pendingRingtoneIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingRingtoneIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setRingtone refuses to go on unless external storage reports MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void requestTrackPermission(int type, int index) {
        // The request is stored so the permission callbacks can finish it. The permission request
        // code is the type itself (1, 2 or 3), which onRequestPermissionsResult maps back to a
        // RingtoneManager type.
        pendingRingtoneType = type;
        pendingRingtoneIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the explanation dialog is shown first, and
            // the permission is requested only from its positive button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain first, the permission is requested from the dialog
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRingtoneType holds the type set at the top of
                                        // requestTrackPermission, so the request code matches the
                                        // direct path below.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578042366_afffc3cc93.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingRingtoneIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
            return;
        }
        // The permission is already held, so the ringtone is set right away: 1 maps to ringtone, 2
        // to notification and 3 to alarm, and any other type does nothing.
        switch (type) {
            case 1:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Only this granted path clears the request here; the dialog and request paths above keep
        // it for their callbacks.
        pendingRingtoneType = -1;
        pendingRingtoneIndex = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 come from requestTrackPermission. An empty grantResults array, as
        // after an interrupted request, counts as a denial.
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared for every request code, including those passed to super,
        // so a denied request is not resumed later.
        pendingRingtoneType = -1;
        pendingRingtoneIndex = -1;
    }

    /**
     * Shows a confirmation dialog whose buttons share one click listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE); a dismissal without a button goes to the cancel
        // listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Shows either the play or the pause button.
     * @param playing true if the player is playing
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when the service is playing this activity's playlist. If another
        // playlist is playing, playing is true but this screen still shows play.
        boolean thisPlaylist = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (thisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (thisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null url that differs from lastBadHtml. onPrepareDialog fetches stream
     * statistics only for such urls and otherwise shows the info with empty stats.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Needs a bound cache service and a non-empty file name, then checks for a file at the path
     * the cache service gives; CacheSyncTask calls this from its worker thread.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Shows the track info dialog for a stream with its shoutcast statistics.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        // The fetch has delivered, so the task and item are dropped before the dialog work is
        // posted to handler, which runs it on the main thread.
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS);
                    String status;
                    // Statistics count as present unless they are null or the very instance
                    // empty() returns (compared by reference); empty stats show only the title and
                    // description.
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String nl = System.getProperty("line.separator");

                        // A non-empty song title goes under the item title after a blank line
                        // (title, two line separators, name). An empty name leaves the title
                        // alone.
                        trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + nl + nl + stats.getSongTitle() : item.title;

                        // Five lines joined by the line separator: online or offline (a non-zero
                        // status means online), current and unique listeners, peak, maximum and
                        // bitrate.
                        status =
                                getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                                        getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners)) + nl +
                                        getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners)) + nl +
                                        getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners)) + nl +
                                        getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                        status = "";
                    }
                    trackInfoShoutcast = status;
                    // Stream info has no tag fields; blanking artist, album and year hides their
                    // sections in onPrepareDialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog builds the dialog once and calls onPrepareDialog on every show,
                    // and that is where these fields reach trackInfoView.
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Lower-cases "Radio" and adds a suffix, giving "radio_event".
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * After the base class's delayed load, the banner is loaded into the content ad layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Order of preference: the activity playlist's mode, then the service's shuffle mode, then
     * SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Named preferences file that holds PLAYLIST_MODE and REPEAT_MODE. The list position is kept
     * elsewhere, in getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The view is found on first use; a layout without the time view makes this a no-op.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is recorded before the view lookup so it can be saved and restored even
        // without a title view.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * @param type The ringtone type.
     * @return A localized name of the ringtone type.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                // setRingtone passes only the three RingtoneManager types handled above.
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return name;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Parent class names come from the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578042366_afffc3cc93_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Passes the "material" key to themeChecker, which decides reachability for this activity.
     */
    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Set up initial layout and connect listeners
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before onStart, which registers the receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578042366_afffc3cc93_activity_title);

        // The controls come from a ViewStub. If inflation returns nothing, the stub is hidden so
        // it takes no space.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 (View.NO_ID) leaves the inflated root's own id as it is.
            musicControls.setInflatedId(-1);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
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

        // Set up recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Changes to the list's items do not change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLogoId == -1) {
            appLogoId = AppInfo.getNameId(this);
        }

        // Restore member variables from saved state
        boolean gettingTrackInfo = false;
        // On recreation a saved pendingItem means a fetch was underway; that counts as
        // gettingTrackInfo, which also sets the playlist's maximum age to 0 below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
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
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto play is considered only on a fresh launch, that is, with no saved state. A launch
        // from the notification switches it off, and AutoPlayTrack picks an index (default -1,
        // none). For example, AutoPlayTrack 3 without fromNotification later plays track 3 instead
        // of track 0.
        boolean autoPlay = savedInstanceState == null;
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlay = !intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayOnStart = autoPlay && savedInstanceState == null;

        // If the manager is already loading, its loaded broadcast will deliver the playlist, so no
        // load is started here.
        boolean loading = Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.isLoading(this);
        if (!loading) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578042366_afffc3cc93_track_types,
                    R.array.Shoutcastradio_1578042366_afffc3cc93_track_files);
            // An expandable list is loaded from its saved JSON file by the manager service. The
            // answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
            // receiver expand it from the resources.
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist may be up to one day old unless track info is on screen
                long maxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042366_afffc3cc93_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // Otherwise the list is built directly from the four resource arrays, using the
                // same key, source, modes and owner as expandPlaylist. refreshList then attaches
                // it and may auto play.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578042366_afffc3cc93/radio_playlist_37";
                Playlist.PlaylistExpander withTracks = expander.fromResources(this,
                        R.array.Shoutcastradio_1578042366_afffc3cc93_track_files,
                        R.array.Shoutcastradio_1578042366_afffc3cc93_track_titles,
                        R.array.Shoutcastradio_1578042366_afffc3cc93_track_descriptions,
                        R.array.Shoutcastradio_1578042366_afffc3cc93_track_types);
                withTracks.source = Playlist.PlaylistSource.AUTOMATIC;
                withTracks.shuffleMode = getPlaylistMode();
                withTracks.repeatMode = Playlist.RepeatMode.OFF;
                withTracks.ownerClassName = getClass().getName();
                playlist = withTracks.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                // Expandability is recomputed only on a fresh launch; after a recreation it was
                // restored from the saved state above.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578042366_afffc3cc93_track_types,
                        R.array.Shoutcastradio_1578042366_afffc3cc93_track_files);
            }
            // An expansion still in progress shows the refresh progress, or remembers it until the
            // menu exists.
            if (Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Set colors
        applyToolbarColor(-1);
    }

    /**
     * @param id The identifier of the dialog.
     * @return The progress or track info dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                ProgressDialog progDialog = new ProgressDialog(this);
                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                // A cancel (the back key) stops the running task and drops pendingItem so nothing
                // restarts it. removeDialog discards the dialog so the next showDialog builds a
                // new one.
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                dialog = progDialog;
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
                // it; it is replaced each time the dialog is built again.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // OK and cancel both clear the flag, so a later save does not
                                // record the dialog as showing.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share entry is forced onto the action bar with its icon; when shareVisible is false
        // it is removed from the menu.
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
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

        // The refresh entry exists only for expandable playlists. If showRefreshAction ran before
        // the menu was built, refreshVisible is still set and the progress is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshVisible) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDestroy() {
        // The running info fetch is cancelled and the service reference dropped; the binding
        // itself was already released in onStop.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean updateAdapter = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                updateAdapter = true;
                break;

            case R.id.share:
            {
                String description = "";
                // Share text priority: the service's now playing text (unless it is the no_track
                // string) plus the current item's url; otherwise the activity playlist's current
                // item; otherwise the app name.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();

                    if (currentItem != null && currentItem.hasUrl()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // Used only when the service has no track and the playlist has a current index
                    // other than -1.
                    description = describeItem(playlist.getCurrentItem());
                }
                // If nothing above produced text, the app name fills the listening_to text.
                if (description.length() == 0) {
                    description = getString(R.string.listening_to, AppInfo.getAppName(this, appLogoId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, description);
                startActivity(intent);
                updateAdapter = true;
                break;
            }

            // The list position is saved before the manager rebuilds the list, so restoreScroll
            // can return to it afterwards.
            case R.id.refresh:
                saveListIndex();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                updateAdapter = true;
                break;

            // The shuffle cases leave updateAdapter false, so the base class also receives these
            // items.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    updateAdapter = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    updateAdapter = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    updateAdapter = true;
                }
                break;

            // The stop action goes to the service as an intent rather than a direct call.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                updateAdapter = true;
                break;

            default:
                break;
        }
        // Cases that set updateAdapter report the item as handled; all others get the base class's
        // answer.
        return updateAdapter || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position and the playlist's player state and current index are written each
        // time the activity leaves the foreground.
        saveListIndex();
        configChanging = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears it
        // again.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_PROGRESS: {
                // The fetch starts here rather than in onCreateDialog because onPrepareDialog runs
                // on every showDialog, which is how a context menu request reaches it through
                // pendingItem.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // For a live stream whose url is not lastBadHtml, a stats task runs and its
                    // listener calls showTrackInfo. A url equal to lastBadHtml shows the info at
                    // once with empty stats.
                    if (item.type.isLiveStream()) {
                        // Streams show their shoutcast statistics
                        if (isNewHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask statsTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    showTrackInfo(item, stats);
                                }
                            });
                            currentTask = statsTask;
                            statsTask.execute(new String[]{item.uri});
                            return;
                        }
                        // No fetch is started, so the info dialog follows straight away.
                        showTrackInfo(item, ShoutcastStats.empty());
                        return;
                    }
                    pendingItem = item;
                    // One listener serves both the asset and the remote tag readers; a blank read
                    // title falls back to the playlist title, and the dialog work is posted to the
                    // main thread.
                    TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album,
                                                      final String artist, final String year) {
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_PROGRESS);
                                        // For example, a null or empty tag title shows item.title,
                                        // while album, artist and year are shown exactly as read.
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
                                });
                            }
                        }
                    };
                    // Asset tracks are opened by file descriptor relative to the playlist folder.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        currentTask = assetTask;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // For example, folder "tracks" and uri "a.mp3" open "tracks/a.mp3"; a
                            // null or empty folder uses the uri as it is.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_PROGRESS);
                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // Any other item has its tags read through HtmlInfoTask using its uri.
                    HtmlInfoTask remoteTask = new HtmlInfoTask(infoListener);
                    currentTask = remoteTask;
                    remoteTask.execute(new String[]{item.uri});
                    return;
                }
                // Without a pending item there is nothing to fetch. Removal is posted so it runs
                // after the current showDialog call has returned.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_PROGRESS);
                        }
                    });
                }
                break;
            }

            // Each optional section (artist, album, year, stream status, description) shows its
            // heading, divider and text only when its value is non-empty. Stream info, for
            // example, shows the title, status and description only.
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // An empty title shows the track_has_no_title string instead of a blank
                        // line.
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View artistTextView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumTextView = trackInfoView.findViewById(R.id.album_heading);
                    View albumDivider = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearTextView = trackInfoView.findViewById(R.id.year_heading);
                    View yearDivider = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descTextView = trackInfoView.findViewById(R.id.description_heading);
                    View descDivider = trackInfoView.findViewById(R.id.description_line);
                    TextView descView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descTextView != null) {
                            descTextView.setVisibility(View.VISIBLE);
                        }
                        if (descDivider != null) {
                            descDivider.setVisibility(View.VISIBLE);
                        }
                        if (descView != null) {
                            descView.setText(trackInfoDescription);
                            descView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The saved offset is applied in a post so it runs after the new
                                // description text has been laid out.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descTextView != null) {
                            descTextView.setVisibility(View.GONE);
                        }
                        if (descDivider != null) {
                            descDivider.setVisibility(View.GONE);
                        }
                        if (descView != null) {
                            descView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ad is refreshed on restart only for expandable playlists.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pendingItem is saved only while a fetch is underway; onCreate treats its presence as a
        // fetch in progress.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        // May be null; onCreate then restores null and every stream url counts as new.
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is read from the live view only while the dialog is showing; otherwise
        // nothing is stored and onCreate falls back to 0.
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

        outState.putBoolean("StartProgressWhenActionReady", refreshVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read each time the activity becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);

        // audioBindRequested blocks a second bind when onStart runs again before the first
        // connection has arrived.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed; the START action and the player type
            // extra travel with the bind intent.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache binding is repeated only after onStop has released it, or before the first
        // connection.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app process. Each
        // receiver field stays non-null while registered, which prevents double registration.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the controls with the service reference already held; onServiceConnected
        // refreshes them again once the binding is live.
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written back through the manager service unless a save is
        // already running.
        if (playlistExpandable && !Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // The sync task is cancelled before the cache service is unbound, because the task calls
        // that service on every item.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags are reset after unbinding so the next onStart binds again.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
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
        // Cached views are cleared so the next updates look them up again; the refresh progress is
        // collapsed and refreshVisible is reset.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int clrPrimary, int clrAccent) {

        // A primary of -1 means no swatch color, so the control background is left alone.
        if (clrPrimary != -1) {
            toolbarColor = clrPrimary;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }

        }

        // The accent is passed on as received; a value of -1 makes applyToolbarColor take the
        // color from the toolbar theme.
        applyToolbarColor(clrAccent);
    }

    /**
     * Tints the player controls; -1 takes the color from the toolbar theme.
     */
    private void applyToolbarColor(int color) {

        if (color == -1) {
            // When the toolbar theme attribute does not resolve, accentColor keeps its previous
            // value and the controls are tinted with it.
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }

        toolbarAccent = accentColor;

        // toolbarAccent starts as accentColor and is replaced by the theme's accent when the theme
        // resolves, with accentColor as the default.
        int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            toolbarAccent = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), accentColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN replaces the icon's color while keeping its shape; the title and time get the
            // same color as text.
            playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }

        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * This begins updating the list in a background service
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.class);
        // The playlist built here gets its key, source, modes and owner and is handed to the
        // manager through a static setter; the resource array ids for its tracks go in the intent.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578042366_afffc3cc93/radio_playlist_37";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578042366_afffc3cc93_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578042366_afffc3cc93_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578042366_afffc3cc93_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578042366_afffc3cc93_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042366_afffc3cc93_playlist.json");
        // The file name given is the one onCreate loads from. The manager replies with
        // PLAYLIST_EXPANDED or ERROR, and both hide the refresh progress.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Refresh progress shows until one of those broadcasts arrives.
        showRefreshAction();
    }

    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created on the first call with this activity as click and context menu
        // listener; later calls only swap in the current playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578042366_afffc3cc93));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The saved list position is reapplied after every playlist change.
        restoreScroll();
        // Auto play needs both the playlist and the service, so whichever of refreshList and
        // onServiceConnected runs last performs it.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean thisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Java precedence reads this as isStopped() || (isPaused() && !thisPlaylist).
                // Playback starts when the service is stopped, or when it is paused on another
                // playlist; a pause on this playlist is left alone. Both pending values are
                // cleared whether or not playback started, so auto play is tried once.
                if (audioService.isStopped() || audioService.isPaused() && !thisPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayOnStart = false;
                return;
            }
            if (autoPlayOnStart) {
                boolean thisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !thisPlaylist) {
                    playTrack(0);
                }
                autoPlayOnStart = false;
            }
        }
    }

    /**
     * Go to saved position in list.
     */
    private void restoreScroll() {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to 0 when no position has been saved.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the position in the list and the playlist state.
     */
    private void saveListIndex() {
        if (layoutManager != null) {
            // NO_POSITION, when no item is fully visible (for example in an empty list), is stored
            // as 0.
            int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItem == RecyclerView.NO_POSITION) {
                firstCompletelyVisibleItem = 0;
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstCompletelyVisibleItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values exist before a following
                    // recreation reads them.
                    editor.commit();
                }
            }
        }
    }

    private void playTrack(int index) {
        if (playlist != null) {
            // The index is set on the activity playlist before the service receives that playlist,
            // so the service starts at this entry.
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The track is fetched through the adapter, so nothing plays before refreshList has
        // attached one or for an index the adapter has no item for.
        AudioItem track = adapter != null ? adapter.getItem(index) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(startIntent);
            // Clearing the cached title view makes updateNowPlaying put the new track's title in.
            trackTitleView = null;
            // When the service is not bound, the play intent is also used to bind; the controls
            // are refreshed later by onServiceConnected.
            if (!audioBound) {
                audioBindRequested = true;
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    /**
     * @return true if the service is playing this activity's playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
        if (playlist != null) {
            // The mode is written to both the activity and the service playlists, which may be the
            // same object, and then persisted as PLAYLIST_MODE.
            playlist.shuffleMode = mode;
        }
        Playlist pls = audioService != null ? audioService.getPlaylist() : null;
        if (pls != null) {
            pls.shuffleMode = mode;
        }

        // The preference is written with commit, so it is on disk before this method returns.
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // The menu items pass a null toast and show nothing; the shuffle indicator passes text.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
        if (audioService != null) {
            // The service gets the repeat mode through its setter, while the activity playlist's
            // field is set directly; the mode is persisted as REPEAT_MODE.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Shows the text in a single reused toast.
     */
    private void showToast(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (toast == null) {
            // A single toast is created once and reused, so quick taps replace its text instead of
            // queueing one toast after another.
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    private void updateNowPlaying() {
        // Does nothing unless the service is playing this activity's playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is set only when the cached title view is null, which is the case
                // after onStop or playTrack.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                setTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");
                // Starts the once-a-second progress chain while the service is playing.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void showRefreshAction() {
        boolean pending;
        // Expanding the action view shows the progress. refreshVisible is also saved across
        // recreation, so a pending progress survives a rotation.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // Shown later, once the menu item exists
            pending = true;
        }
        refreshVisible = pending;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clears the pending flag too, so a menu built later does not show the progress.
        refreshVisible = false;
    }

    @Override
    public void onClick(View view) {

        if (view != null) {

            int vid = view.getId();
            if (vid == R.id.play) {
                // Play hands the activity playlist to the service and starts at its current index,
                // or at 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The same index and player type extras as other play intents are sent, so the
                    // service receives the start position with the action.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }

            } else if (vid == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (vid == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (vid == R.id.prev) {
                // Previous and next move the service's track when it plays this playlist.
                // Otherwise only the local current index moves and the list is redrawn, with no
                // playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getPlaylistMode();
                // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and shows the new
                // state in the toast.
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (vid == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or
                // mode counts as OFF, so the first tap selects ONE_TRACK.
                Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
                        ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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
    }

    /**
     * The group id of a context menu item selects the action,
     * its item id is the track index.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // An item id of -1 carries no track, so the base class handles the item.
        final int index = item.getItemId();
        if (index != -1) {
            AudioItem track;
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone, notification and alarm share one path. With write-settings access
                    // they go straight to the storage permission step; otherwise write settings
                    // are requested first, and the request resumes in onActivityResult.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestTrackPermission(1, index);
                        } else {
                            requestWriteSettings(1, index);
                        }
                    }
                    break;

                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestTrackPermission(2, index);
                        } else {
                            requestWriteSettings(2, index);
                        }
                    }
                    break;

                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestTrackPermission(3, index);
                        } else {
                            requestWriteSettings(3, index);
                        }
                    }
                    break;

                case 4:
                {
                    // Shares the selected item's description; an unknown index or a missing
                    // playlist shows an error toast instead.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            track = playlist.getItem(index);
                            if (track != null) {
                                String description = describeItem(track);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, AppInfo.getAppName(this, appLogoId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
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
                }

                case 6:
                    if (playlist != null) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            // pendingItem must be set before showDialog because onPrepareDialog
                            // reads it to start the fetch.
                            pendingItem = track;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                            // Each PendingIntent here gets a fresh IdGenerator request code, so it
                            // is not merged with an earlier PendingIntent that differs only in its
                            // extras.
                            int downloadRequestCode = IdGenerator.next();
                            Playlist pls = playlist;
                            String title = cacheItem.title;

                            // Plays the track once the cache service has downloaded it
                            Intent handlerIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            handlerIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                            handlerIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (pls != null) {
                                handlerIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", pls.id);
                            }
                            handlerIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                handlerIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578042366_afffc3cc93_playlist.json");
                            // The nested PendingIntent reloads the saved playlist file and rides
                            // along as an extra of the play intent.
                            handlerIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                            PendingIntent serviceIntent =
                                    PendingIntent.getService(this, downloadRequestCode, handlerIntent, 0);
                            if (serviceIntent != null) {
                                // With a bound cache service the download is requested directly;
                                // without one, the same request goes out as a DOWNLOAD intent with
                                // AUTOPLAY set and the play PendingIntent attached.
                                if (audioCacheService != null) {
                                    audioCacheService.download(cacheItem.uri, false, true, serviceIntent);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", cacheItem.uri);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", serviceIntent);
                                    startService(intent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(index);
                        if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                            // A download without auto play; live streams and items that are not
                            // downloadable are ignored.
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadFile(downloadItem.uri);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it the item is ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem downloadItem = playlist.getItem(index);
                        if (downloadItem != null) {
                            audioCacheService.cancelDownload(downloadItem.uri);
                        }
                    }
                    break;

                case 14:
                case 15:
                    // Groups 14 and 15 both start the track at this index.
                    playTrack(index);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;

                case 16:
                    // Pause and stop act only when the service plays this playlist and this index
                    // is its current track; otherwise the item does nothing.
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case 18:
                {
                    // Resets the stored progress to 0 and stops the track first if it is the one
                    // playing. The list is redrawn only when something changed, so another track
                    // with no cache service changes nothing.
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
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

                case 19:
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(index);
                        if (deleteItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", deleteItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteFile(deleteItem.uri);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Handled groups report true; unknown groups went to the base class in the default
            // case.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as NO_POSITION from a recycled row, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {

        // Each entry uses the action as its group id and the position as its item id, which
        // onContextItemSelected reads back. The track info entry appears only for a non-null item.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony; the notification and alarm entries do not.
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

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE, such as on
        // a wifi-only tablet, returns false.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042366_afffc3cc93_playlist.json");
        // The playlist is handed to the manager through the static setter before the SAVE intent
        // starts, so the service finds it when it handles the intent.
        Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * current track if the service is playing the same playlist.
     */
    private void syncServicePlaylist(Playlist pls) {
        // Without a service or a new list nothing happens.
        if (audioService != null && pls != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service already holds this activity's playlist object, no index mapping
                // is needed; only the state is copied.
                if (servicePlaylist != playlist) {
                    // A service holding an unrelated playlist keeps it and this method returns
                    // without calling setPlaylist.
                    if (!servicePlaylist.isSameAs(pls)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service list's index is -1 or no longer points at the service's
                    // current item, that item is looked up in the new list first as an object and
                    // then by uri. For example, a track that moved from index 4 to 2 is found at
                    // 2.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            index = pls.indexOf(track);
                            if (index == -1) {
                                index = pls.indexOf(track.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index as it was.
                    if (pls.isValidIndex(index)) {
                        pls.setCurrentIndex(index);
                    }
                }
                // The new list carries the service's playback state, so saveListIndex and the rows
                // can show it.
                pls.playerState = audioService.getState();
            }
            audioService.setPlaylist(pls);
            audioService.playerType = 3;
        }
    }

    /**
     * Mirrors the service's broadcasts in the controls and ignores all of them unless the service
     * is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The check runs first, so a broadcast for another playlist never touches these
            // controls.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant for valueOf
                // to accept it.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    // Preparing resets the seek bar and time to zero, shows pause and stops the
                    // blinking.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Stopped resets the position, shows play and stops the blinking, and clears
                    // the title unless it already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // For example, a title of "no track" stays, while any song title becomes
                        // empty.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null && timeCurrentView != null) {
                            blinkTimer.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows play and starts the time display blinking until a later state
                    // stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    default:
                        break;
                }
                // Any state change redraws the list so the per-row playback indicators follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0 and shows 0:00.
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string. A non-empty text is blanked while the
                // service is stopped, unless the title currently reads no_track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Error broadcasts show their message in the title area; a null message leaves the
                // title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old playlist before it is replaced: true when the service
                // has no list or the same one.
                boolean autoPlayMatching = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist receivedPlaylist = Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.getCurrentPlaylist();
                if (receivedPlaylist != null) {
                    playlist = receivedPlaylist;
                    // The repeat mode resets to OFF, while the shuffle mode keeps the value read
                    // before the playlist was replaced.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Syncing first lets the new list take the service's index and state; then the
                    // list is redrawn and written back to the file.
                    syncServicePlaylist(playlist);
                    refreshList();
                    savePlaylist();
                    if (autoPlayMatching) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list was loaded, so it is built from the resource arrays through the
                // manager instead.
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean autoPlayMatching = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();

                Playlist receivedPlaylist = Shoutcastradio_1578042366_afffc3cc93_PlaylistManager.getCurrentPlaylist();
                if (receivedPlaylist != null) {
                    playlist = receivedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (autoPlayMatching) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The progress is hidden even when the manager returned no playlist.
                hideRefreshAction();
            } else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev516441.app513259.Shoutcastradio_1578042366_afffc3cc93.PlaylistManager.broadcast.ERROR".equals(action)) {
                String type = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (type != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect, hiding the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(type);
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Brings the cache states of the playlist's items in line with the
     * cached files and the playback state.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by cacheConnection before execute; doInBackground reads the activity's fields from
         * the worker thread through it.
         */
        Shoutcastradio_1578042366_afffc3cc93 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean updated = false;
            // Nothing is checked without both a playlist and a bound cache service, and the result
            // then stays false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean thisPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in as the current item when the service plays
                    // another list, so that list has no current row here.
                    AudioItem currentItem = thisPlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String link = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            if (activity.audioCacheService.isDownloaded(link)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(link);
                                // A locked entry is unlocked when caching is off or its file is
                                // gone. An unlocked DOWNLOADED entry is locked when caching is on
                                // and its file exists, and is otherwise reset to NONE. For
                                // example, with caching off, a locked entry is unlocked and a
                                // DOWNLOADED one becomes NONE.
                                if (cacheItem.locked) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(link, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(link, true);
                                    } else {
                                        activity.audioCacheService.setStatus(link, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto download on, QUEUED downloadable non-stream items
                                // start downloading. Entries marked PLAYING or STREAMING that are
                                // not the service's current item are set to STOPPED.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) && (!thisPlaylist || !isCurrent)) {
                                    activity.audioCacheService.setStatus(link, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                            // The current item's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves it
                            // unchanged.
                            if (thisPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(link, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(link, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(link, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only locks are reconciled; continue skips entries
                    // that need no change, so they do not set updated.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.locked) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setLocked(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean updated = (Boolean) result;
            // Runs on the main thread; the list is redrawn only when something changed and the
            // task was not cancelled.
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setRingtone(int index, int type) {
        // Checks run in order: storage mounted, playlist present, index valid, item not a live
        // stream, and telephony for the ringtone type. Each failure shows its own toast and stops.
        if (isExternalStorageMounted()) {
            Playlist pls = playlist;

            if (pls != null) {

                AudioItem track = pls.isValidIndex(index) ? pls.getItem(index) : null;

                if (track != null) {
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A device without telephony cannot take a ringtone, but notification and
                    // alarm sounds still go ahead.
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", pls.folder);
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }
}
