/*
 * Shows a radio playlist in a RecyclerView and drives playback through a bound AudioService,
 * keeping a local Playlist in step with the one the service plays. onCreate either builds the
 * playlist straight from resource arrays or asks the PlaylistManager service to load or expand it.
 * Results come back as local broadcasts handled by PlaylistManagerReceiver, while
 * AudioServiceReceiver turns player broadcasts into title, time and button updates. onStart binds
 * the audio and cache services and registers the receivers, and onStop undoes all of it, so
 * audioService and the looked-up views are checked for null before use. Context and options menus
 * cover repeat and shuffle, sharing, track-info dialogs and setting a track as a system sound once
 * the write-settings and storage permissions are granted.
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
 * Acts as its own click listener for the control buttons, and as the listener for row taps and row
 * context menus. refreshPlaylistAdapter passes this activity three times to the PlaylistAdapter
 * constructor, so row taps arrive in onItemClick and context menus in onCreateItemContextMenu.
 */
public class Shoutcastradio_1578017459_f1fa0ec1ca
    extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabledByDefault = true;
    /**
     * Shared by every instance of this activity; isParentReachable queries it with the key
     * "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Serves as the analytics category in getActivityTypeForAnalytics and, lower-cased, forms the
     * event name built by getEventName.
     */
    private static final String EVENT_TYPE = "Radio";

    /**
     * These three codes double as the sound-type markers kept in pendingRequestType and as the
     * request codes handed to ActivityCompat.requestPermissions. That lets
     * onRequestPermissionsResult and applySoundWithPermission map either one back to the matching
     * RingtoneManager type.
     */
    private static final int REQUEST_WRITE_PERMISSION_RINGTONE = 1;
    private static final int REQUEST_WRITE_PERMISSION_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_PERMISSION_ALARM = 3;

    /**
     * Muted color received in onToolbarSwatchReady and painted as the background of the playback
     * controls.
     */
    private int toolbarSwatch;
    /**
     * Last text passed to setTrackTitle, kept even when the title view has not been found yet. It
     * is saved across recreation and compared against the no_track string to decide whether a stop
     * should blank the title.
     */
    private String statusText;

    // Audio service stuff
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from the cache service connecting until onStop or a disconnect; onStart binds the cache
     * service again only while it is false.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Sync pass started each time the cache service connects; onStop cancels it so it stops
     * touching the activity after unbinding.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Root of the track-info dialog layout, inflated in onCreateDialog and searched by
     * onPrepareDialog and onSaveInstanceState; trackInfoScrollY carries that dialog's scroll
     * offset across recreation.
     */
    private View trackInfoView;
    int trackInfoScrollY;

    /**
     * Values shown by the track-info dialog (id 2). They are filled either by the non-stream info
     * listener or by showTrackInfo, and are saved in the instance state so the dialog is rebuilt
     * with the same text after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched for the progress dialog (id 3). onPrepareDialog reads it to
     * start the fetch. If it survives in the saved state, onCreate sets needStart, which forces a
     * max age of 0 on the playlist load request.
     */
    AudioItem pendingItem;

    /**
     * Running info fetch, if any. It is cancelled when the progress dialog is cancelled and in
     * onDestroy, and cleared when a result is delivered.
     */
    TrackInfoTask currentTask;
    /**
     * Address compared by isNewHtml: a stream whose uri equals it skips the network stats fetch
     * and gets empty stats instead. It is saved under the key "LastBad7Html" and restored in
     * onCreate.
     */
    volatile String lastBadHtml;

    /**
     * In onCreate, decides between asking the PlaylistManager to load a saved playlist file and
     * building the list directly from resource arrays. It also gates the save in onStop and the ad
     * refresh in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh creation that was not started from a notification. The first place able
     * to play (onServiceConnected or refreshPlaylistAdapter) clears it, so track 0 is started at
     * most once per creation.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity is retained for a configuration change, and cleared again in onPause.
     */
    private boolean configChanging;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Action bar items that we need to keep track of
    private MenuItem refreshItem;
    /**
     * Records a spinner request that arrived before the menu existed, so onCreateOptionsMenu can
     * start the spinner once refreshItem is found. needRefresh decides whether the refresh item is
     * kept in the menu at all. Both flags are saved across recreation, and refreshItem stays null
     * until the menu is built or whenever the item is removed.
     */
    private boolean progressWhenReady;
    private boolean needRefresh;

    /**
     * True from the moment the track-info dialog is filled until its OK button or a cancel clears
     * it. While it is true, onCreate loads the playlist with a max age of 0 after recreation, and
     * onSaveInstanceState records the dialog's scroll position.
     */
    boolean showingTrackInfo;

    /**
     * Local playlist. It can be replaced by the very instance the audio service holds
     * (onServiceConnected), by a freshly loaded or expanded one (PlaylistManagerReceiver), or
     * built from resources in onCreate. isPlayingPlaylist compares it to the service's playlist by
     * content, not identity.
     */
    private Playlist playlist;
    /**
     * Dropped when the cache service disconnects.
     */
    private TrackInfoLoader metadataCache;

    /**
     * Views looked up lazily on first use. onStop resets the seek bar and title references, so the
     * next use searches the layout again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;

    // control buttons
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means not set yet. onCreate fills it from AppInfo.getNameId, and both share fallbacks
     * pass it to AppInfo.getAppName.
     */
    int defaultColor = -1;

    // pending ringtone request
    private int pendingRequestType = -1;
    /**
     * -1 in either field means no sound request is waiting. Both are set before a permission
     * prompt so the result callbacks know which row and which sound type to apply; the deny,
     * cancel and completion paths reset both.
     */
    private int pendingItemIndex = -1;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Reused by showToast, so a new message replaces the text of the toast already on screen
     * instead of queueing another one.
     */
    private Toast toast = null;

    /**
     * Replaced by applyToolbarColor, which onCreate calls, with a color from the toolbar theme or
     * from onToolbarSwatchReady.
     */
    private int textColor = -536870913;
    private int accentColor = -536870913;

    /**
     * boundToService turns true only in onServiceConnected. bindRequested is raised as soon as
     * bindService is called, so a second onStart before the connection arrives does not bind
     * again. onStop clears both after unbinding.
     */
    private boolean boundToService = false;
    private boolean bindRequested = false;

    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    // blinker when paused
    private boolean titleBlinkOn = false;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so runnables
     * posted from task callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, recorded once in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only when there is no
     * saved state; -1 means none. It takes precedence over autoPlayPending and is cleared by the
     * first place that can play.
     */
    private int autoPlayIndex = -1;

    /**
     * Receives the bound AudioService. On connect it records the service, refreshes the controls,
     * resumes the blink if this playlist is paused, reconciles the local and service playlists,
     * and then runs any pending autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            // The binder holds a reference to the service that is read here; the null checks below
            // cover the case where that reference yields nothing.
            audioService = (AudioService) binder.serviceRef.get();
            boundToService = true;
            // Runs before the playlist reconciliation, so it only updates anything when the
            // service was already playing a playlist with matching content.
            updatePlaybackUi();

            if (audioService != null && isPlayingPlaylist() && AudioService.PlaybackState.Paused == audioService.getState()) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // Make sure the playlist here and the one in the audio service are synchronized.
            if (null != playlist && null != audioService) {
                final Playlist playServicePlaylist = audioService.getPlaylist();

                // Empty or absent service playlist: the local one is handed over without starting
                // playback. Matching content: the local field switches to the service's instance
                // so both sides work on one object, and the adapter is pointed at it. A different
                // non-empty playlist in the service is left alone.
                if ((null == playServicePlaylist) || (0 == playServicePlaylist.size())) {
                    // The playback service wasn't using a playlist.
                    audioService.setPlaylist(playlist);
                    // The value 3 is written to playerType everywhere this activity hands a
                    // playlist to the service.
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(playServicePlaylist)) {
                    playlist = playServicePlaylist;

                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    // Make sure the adapter is set
                    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(playServicePlaylist);
                    }
                }

                // An explicit track index takes precedence over the default autoplay of track 0.
                // Both flags are cleared so a later reconnect does not start playback again.
                // Autoplay only happens here when both playlist and service are present; otherwise
                // refreshPlaylistAdapter picks it up later.
                // Like refreshPlaylistAdapter, it only plays when the service is stopped or paused
                // on another playlist.
                final boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && ( ! playlist.isSameAs(audioService.getPlaylist())));
                // Example: launched with AutoPlayTrack 4 while the service is stopped, track 4
                // starts. If the service is playing anything, or is paused on this same playlist,
                // nothing starts, and the index is still discarded.
                if (autoPlayIndex >= 0) {
                    // We know which track to start playing.
                    if (mayPlay) {
                        playTrackAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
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

        // Only the flag is cleared; audioService keeps its last reference until onDestroy nulls
        // it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            boundToService = false;
        }
    };

    /**
     * On connect it points the cache service at the shared audio_cache.dat file and folds this
     * activity's own cache file into it. Only then does it start a CacheSyncTask, so the sync pass
     * runs after the merge call has returned.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578017459_f1fa0ec1ca_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578017459_f1fa0ec1ca.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The metadata cache reference is dropped together with the connection.
            cacheBound = false;
            metadataCache = null;
        }
    };

    // Toggles the visibility of the time display while paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips visibility. titleBlinkOn starts false, so the first tick hides the
            // time, the second shows it, and so on; stopBlinking forces it visible again.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    // for seekbar play styles
    private Runnable progressUpdater = new Runnable() {
        // Refreshes the seek bar and time text from the service, then schedules itself again 1000
        // ms later as long as the service reports playing. Once playback stops or pauses the chain
        // ends until updatePlaybackUi posts it again.
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // -1 means the service has no position; the text then falls back to 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }

                    // check if playback has stopped
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // Without a seek bar only the time text is updated, and the repost goes
                    // through the time view instead.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    // check if playback has stopped
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * EVENT_TYPE "Radio" becomes "radio_event".
     */
    private static String getEventName() {
        return EVENT_TYPE.toLowerCase() + "_event";
    }

    /**
     * Builds a share line as title (album, artist, year) followed by the uri when the item has
     * one. Example: title Song, empty album, artist Band, year 1999 and hasUrl true with uri U
     * gives "Song (Band, 1999) U". An item without a title falls back to its uri alone, and a null
     * item leaves the header empty. The header is then placed into the listening_to string
     * resource.
     */
    private String describeNowPlaying(AudioItem audioItem) {
        String header = "";

        if ((audioItem != null) && (audioItem.title != null) && (audioItem.title.length() > 0)) {
            header = audioItem.title;

            final String album = audioItem.album;
            final String artist = audioItem.artist;
            final String year = audioItem.year;

            final boolean hasAlbum = (album != null) && (album.length() > 0);
            final boolean hasArtist = (artist != null) && (artist.length() > 0);
            final boolean hasYear = (year != null) && (year.length() > 0);

            // Only the present parts go inside the parentheses, joined by a comma and space, so no
            // leading comma or empty pair of parentheses can appear.
            if (hasAlbum || hasArtist || hasYear) {
                // title (album, artist, year)
                header = header + " (";

                if (hasAlbum) {
                    header = header + album;

                    if (hasArtist) {
                        header = header + ", " + artist;
                    }

                    if (hasYear) {
                        header = header + ", " + year;
                    }
                } else if (hasArtist) {
                    header = header + artist;

                    if (hasYear) {
                        header = header + ", " + year;
                    }
                } else if (hasYear) {
                    header = header + year;
                }

                header = header + ")";
            }

            if (audioItem.hasUrl()) {
                if (header.length() > 0) {
                    header = header + " ";
                }
                header = header + audioItem.uri;
            }
        } else if ((audioItem != null) && (audioItem.uri != null) && (audioItem.uri.length() > 0)) {
            header = audioItem.uri;
        }

        return getString(R.string.listening_to, header);
    }

    /**
     * Returns null when the STATUS extra is missing. Any other value is looked up by enum name,
     * and a name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    private PlaylistStatus readStatus(Intent intent) {
        final String statusCodeStr = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
        if (null == statusCodeStr) {
            return null;
        }

        return PlaylistStatus.valueOf(statusCodeStr);
    }

    /**
     * Restores visibility after stopping, because the blinker may have left the time hidden
     * mid-cycle. Nothing happens until the time view has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }
    }

    /**
     * Handles PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
     * playlist while carrying over the repeat and shuffle settings of the one it replaces.
     * NOT_LOADED falls back to expanding from resources, and an ERROR with ERROR_EXPANDING stops
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // alreadyUsed tells whether the service must receive the new list. It is true when
                // the service has no playlist or its playlist matches the old local one, and false
                // when no service is bound.
                boolean alreadyUsed;

                if (null == audioService) {
                    alreadyUsed = false;
                } else if (null == audioService.getPlaylist()) {
                    alreadyUsed = true;
                } else {
                    alreadyUsed = audioService.getPlaylist().isSameAs(playlist);
                }

                // preserve settings in playlist before overwriting it.
                final Playlist.RepeatMode repeatMode = (null != playlist) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Read before playlist is replaced, so the mode comes from the old playlist, or
                // from the service or SEQUENTIAL when there is no playlist.
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The result is read from the manager's static current playlist, not from the
                // broadcast intent.
                final Playlist loadedPlaylist = Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.getCurrentPlaylist();
                if (null != loadedPlaylist) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Copies the service's track position and player state into the new list
                    // before the adapter shows it.
                    syncWithServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    // The loaded list is sent back through a SAVE request, so the carried-over
                    // modes go with it.
                    savePlaylist();

                    if (alreadyUsed) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    // If the service is paused on this playlist, the time display starts blinking.
                    if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored playlist was loaded, so expandPlaylist asks the manager to build one
                // from the resource arrays and shows the spinner.
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean alreadyUsed;

                if (null == audioService) {
                    alreadyUsed = false;
                } else if (null == audioService.getPlaylist()) {
                    alreadyUsed = true;
                } else {
                    alreadyUsed = audioService.getPlaylist().isSameAs(playlist);
                }

                // preserve settings in playlist before overwriting it.
                final Playlist.RepeatMode repeatMode = (null != playlist) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist loadedPlaylist = Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.getCurrentPlaylist();
                if (null != loadedPlaylist) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    // Unlike the LOADED branch, there is no savePlaylist call here; the EXPAND
                    // request sent by expandPlaylist carries SAVE_AFTER_EXPANDING set to true.
                    refreshPlaylistAdapter();

                    if (alreadyUsed) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops whether or not a playlist was available.
                hideRefreshAction();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // not currently used
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.ERROR".equals(action)) {
                final PlaylistStatus status = readStatus(intent);

                if (null != status) {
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

    // Brings the current track position of a newly loaded playlist in line with the audio service
    // and hands the playlist to the service.
    private void syncWithServicePlaylist(Playlist loadedPlaylist) {
        // Nothing to reconcile without a bound service or a list.
        if ((null == audioService) || (null == loadedPlaylist)) {
            return;
        }

        final Playlist servicePlaylist = audioService.getPlaylist();
        if (null != servicePlaylist) {
            Playlist.prepare();
            // The receiver has already set playlist to loadedPlaylist, so this reference test asks
            // whether the service holds this very object. If it does, the position is already
            // shared and only the player state is copied.
            if (servicePlaylist != playlist) {
                // If the service plays different content, it keeps its own playlist: the early
                // return skips the state copy and the hand-over below.
                if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                    return;
                }

                // Before we count on the current track position being the same,
                // make sure the positions are actually the same.
                int positionInService = servicePlaylist.getCurrentIndex();
                // The service's index is trusted only if its item matches what the service is
                // actually playing. Example: the service list sits at index 2 but is playing item
                // X. X is then looked up in the loaded list, first as an item and then by uri; if
                // it is found at 5, the loaded list's current index becomes 5. Without a current
                // item the index is -1 and nothing is set.
                if ((-1 == positionInService) || (!AudioItem.areSame(servicePlaylist.getItem(positionInService), audioService.getCurrentItem()))) {
                    // Find the current track in the new playlist.
                    AudioItem current = audioService.getCurrentItem();
                    if (null != current) {
                        positionInService = loadedPlaylist.indexOf(current);
                        if (-1 == positionInService) {
                            positionInService = loadedPlaylist.indexOf(current.uri);
                        }
                    } else {
                        positionInService = -1;
                    }
                }

                if (loadedPlaylist.isValidIndex(positionInService)) {
                    loadedPlaylist.setCurrentIndex(positionInService);
                }
            }

            // Copying the state lets saveListPosition record the player's real state for the
            // loaded list.
            loadedPlaylist.playerState = audioService.getState();
        }

        // Reached when the service had no playlist, holds this instance, or holds matching
        // content; in those cases the service ends up with the loaded instance.
        audioService.setPlaylist(loadedPlaylist);
        audioService.playerType = 3;
    }

    /**
     * Applies player broadcasts to the controls, but only while the service's playlist has the
     * same content as this one, so playback from another playlist leaves this screen unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final boolean thisType = isPlayingPlaylist();

            if (false == thisType) {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

                // Each state decides which of play or pause is visible and whether the time
                // blinks. Playing and Preparing show pause and stop the blinking, Paused shows
                // play and blinks, and Stopped shows play and resets the time and seek bar.
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Stopped:
                        // onStop dropped the seek bar reference, so it is looked up again here.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        // A stop blanks the title unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    case Preparing:
                        if (null != audioService) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (null != seekBar) {
                            seekBar.setProgress(0);
                        }

                        setTimeText("0:00");
                        break;

                    default:
                        break;
                }

                // After any state broadcast the whole list is rebound through
                // notifyDataSetChanged.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // The position, 0 if the extra is absent, feeds both the seek bar and
                // TimeFormatter, so both use the unit the service broadcasts.
                final int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);

                if (null != seekBar) {
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. While the service is stopped, incoming text is
                // blanked if the title currently shows anything other than no_track. Example: the
                // title is Song A, the service is stopped, and Song B arrives: the title becomes
                // empty instead of Song B.
                if ((null == nowPlaying) || (0 == nowPlaying.length())) {
                    nowPlaying = getString(R.string.no_track);
                } else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Errors reuse the title line; a broadcast without a message changes nothing.
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");

                if (null != message) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored before the playlist index
     * is touched.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry encodes its action in the group id and the row position in the item id, which is
     * how onContextItemSelected recovers both. Track info (group 6) needs a non-null item, and the
     * ringtone entry also needs telephony; the notification, alarm and share entries depend only
     * on their flags. An invalid position or a missing playlist leaves the menu empty.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578017459_f1fa0ec1ca_activity_title);
    }

    /**
     * Returns a String containing the activity type, for the Analytics event category.
     *
     * @return the event category.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return EVENT_TYPE;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the possible parent activities come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the code requestWriteSettingsPermission passes to startActivityForResult.
     * The result code is ignored and canWriteSettings is asked again, so a return from the
     * settings screen counts only if the permission is now actually granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (50 == requestCode) {
            if (canWriteSettings()) {
                if ((pendingRequestType != -1) && (pendingItemIndex != -1)) {
                    // With write-settings granted, the request moves on to the storage permission
                    // step, still carrying the saved type and row.
                    applySoundWithPermission(pendingRequestType, pendingItemIndex);
                }
            } else {
                // User denied permission.
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands the local playlist to the service and starts it at the current index, or 0
     * without a playlist. Prev and next go to the service only when it is playing this playlist;
     * otherwise they just move the local selection and redraw the rows. Shuffle toggles, and
     * repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each change being
     * persisted and shown in a toast.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();

        if (viewId == R.id.play) {
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;

                Intent startIntent;
                // Intents are addressed to the service's own class with the action name the
                // service supplies, so startService delivers the command to that service.
                startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                startIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
                startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(startIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (null != audioService) {
                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (viewId == R.id.stop) {
            if (null != audioService) {
                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (viewId == R.id.prev) {
            // isPlayingPlaylist being true also means audioService is non-null here, so the
            // service moves the track.
            if (isPlayingPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                // Move to the track before the currently selected one
                playlist.previous();
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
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
                // Move to the track after the currently selected one
                playlist.next(Playlist.AdvanceMode.MANUAL);
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            final Playlist.ShuffleMode mode = getShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Cycle through repeat options
            Playlist.RepeatMode mode = ((null != playlist) && (null != playlist.repeatMode)) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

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

    /* package */ final class CacheSyncTask extends AsyncTask {
        /**
         * Background reconciliation of cache entries with the files on disk and with the player's
         * state. doInBackground returns a Boolean telling whether any entry changed, and
         * onPostExecute redraws the list only in that case. This activity field must be set before
         * execute, as the cache connection does; onStop cancels the task.
         */
        Shoutcastradio_1578017459_f1fa0ec1ca activity;

        // Check cache
        // 1. If not set to keep after download, see if anything to delete.
        // 2. If any files were downloaded while we weren't running, update UI.
        // 3. If any files were queued while we weren't running, maybe restart download.
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean result = false;

            // Returns false without a playlist or cache service, so onPostExecute does nothing.
            if ((null == activity.playlist) || (null == activity.audioCacheService)) {
                if (null != activity.playlist) {
                    // audioCacheService is null
                }

                return result;
            }

            // fileReady below requires clearAfterPlay. When isCacheEnabled is false, each
            // downloaded entry that is locked gets unlocked, and each unlocked DOWNLOADED one is
            // reset to NONE, whether or not its file exists.
            final boolean clearAfterPlay = CacheSettings.isCacheEnabled();
            final boolean syncAfter = CacheSettings.isAutoDownloadEnabled();

            if (null != activity.audioService) {
                // Service is bound
                final boolean isPlayService = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the service plays another playlist, isPlayService is false and playingItem
                // is the empty item; both later checks need isPlayService, so no entry is treated
                // as the service's current one.
                final AudioItem playingItem;

                if (isPlayService) {
                    playingItem = activity.audioService.getCurrentItem();
                } else {
                    playingItem = AudioItem.empty();
                }

                final int trackCount = activity.playlist.size();

                for (int i = 0; (i < trackCount) && (!isCancelled()); ++i) {
                    final AudioItem item = activity.playlist.getItem(i);

                    if (item == null) {
                        continue;
                    }

                    final String uri = item.uri;
                    final boolean currentItem = item.isSameAs(playingItem);

                    if (activity.audioCacheService.isDownloaded(uri)) {
                        final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                        // Locked entries stay locked only while caching is enabled and the file is
                        // on disk. Unlocked DOWNLOADED entries are locked when that holds and are
                        // otherwise reset to NONE. Example: with caching on, a DOWNLOADED entry
                        // whose file is present becomes locked; if its file was deleted it returns
                        // to NONE.
                        if (cacheItem.locked) {
                            final boolean fileReady = clearAfterPlay && activity.cachedFileExists(cacheItem.fileName);

                            if (!fileReady) {
                                // Remove explicit synchronization
                                activity.audioCacheService.setLocked(uri, false);
                                result = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            final boolean fileReady = clearAfterPlay && activity.cachedFileExists(cacheItem.fileName);

                            if (fileReady) {
                                activity.audioCacheService.setLocked(uri, true);
                            } else {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                            result = true;
                        }

                        final CacheItem.CacheState cacheState = cacheItem.state;

                        // A QUEUED entry restarts only when auto-download is on and the item is
                        // downloadable and not a live stream. An entry left PLAYING or STREAMING
                        // that is not the service's current item is set to STOPPED.
                        if (syncAfter && (cacheState == CacheItem.CacheState.QUEUED)) {
                            // Restart a queued download
                            if (item.isDownloadable() && (!item.type.isLiveStream())) {
                                activity.audioCacheService.downloadFile(item.uri);
                            }
                        } else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                                && ((!isPlayService) || (!currentItem))) {
                            // Make sure we stopped a stream that is no longer playing
                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                            result = true;
                        }
                    }

                    // Reflect the player's current state for the current item.
                    if (isPlayService && currentItem) {
                        // The service's current item gets STREAMING or PLAYING while playing and
                        // PAUSED while paused, even when it has no downloaded file; a stopped
                        // player leaves its state unchanged.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                            }

                            result = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                            result = true;
                        }
                    }
                } // for playlist items
            } else {
                // Service is not bound
                final int trackCount = activity.playlist.size();

                // Without the service only the lock and download-state pass runs; play states are
                // left as they are.
                for (int i = 0; (i < trackCount) && (!isCancelled()); ++i) {
                    final AudioItem item = activity.playlist.getItem(i);

                    if (item == null) {
                        continue;
                    }

                    final String uri = item.uri;

                    if (activity.audioCacheService.isDownloaded(uri)) {
                        final CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                        if (cacheItem.locked) {
                            final boolean fileReady = clearAfterPlay && activity.cachedFileExists(cacheItem.fileName);

                            if (fileReady) {
                                continue;
                            }
                            // Remove explicit synchronization
                            activity.audioCacheService.setLocked(uri, false);
                            result = true;
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            final boolean fileReady = clearAfterPlay && activity.cachedFileExists(cacheItem.fileName);

                            if (fileReady) {
                                activity.audioCacheService.setLocked(uri, true);
                            } else {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                            }
                            result = true;
                        }
                    }
                } // for playlist items
            }

            return result;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the UI thread. A cancelled task, an unchanged cache or a missing list view
            // means no redraw.
            Boolean syncResult = (Boolean) result;
            if (isCancelled() || (false == syncResult)) {
                return;
            } else if (null == activity.recyclerView) {
                return;
            }

            final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * False when the cache service is unbound or the name is null or empty. Otherwise the name is
     * resolved through the service's getFilePath and checked on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Sets up the controls and the list, restores dialog and spinner state from the bundle, and
     * decides on autoplay. It then either requests the playlist from the PlaylistManager or builds
     * it from resources. Playback itself waits for the service connection made in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578017459_f1fa0ec1ca_activity_title);

        // The controls are inflated from radio_controls into the stub. setInflatedId(View.NO_ID)
        // leaves the inflated root's own id unchanged, and the stub is hidden if inflation yields
        // nothing.
        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            final View inflated = controls.inflate();

            if (null == inflated) {
                controls.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not already found, and is wired to onClick when
        // present.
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
        // Set up the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells the RecyclerView that adapter changes cannot alter its own size, so it need not
        // re-measure itself on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameId(this);
        }

        boolean needStart = false;

        // A restored bundle brings back the track-info dialog state, the title and the spinner
        // flags. A non-null pendingItem means an info fetch was interrupted, so needStart asks for
        // a fresh playlist load below.
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != pendingItem) needStart = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If we were launched from somewhere with an integer specifying which track to play,
        // remember that and start playing once the playlist is loaded/expanded.
        final Intent intent = getIntent();
        boolean startedFromNotification = false;
        if (null != intent) {
            // Autoplay is decided only on a fresh start. Example: a launch with AutoPlayTrack 2
            // and no saved state gives autoPlayIndex 2 and autoPlayPending true. After a rotation
            // the bundle exists, so they end as -1 and false and playback is not restarted. A
            // launch from a notification leaves autoPlayPending false.
            autoPlayIndex = (null == savedInstanceState) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (null == savedInstanceState) && (false == startedFromNotification);

        // Check whether we already have a playlist being loaded/expanded.
        if (false == Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.isLoadingOrExpanding(this)) {
            // Not being loaded or expanded.
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_types, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_files);

            // With the manager idle, an expandable playlist is requested from its saved file and
            // the spinner is enabled. Otherwise the list is built right here from the resource
            // arrays and shown at once.
            if (playlistExpandable) {
                needRefresh = true;
                // Max age is 0 while the info dialog is showing or a fetch was pending, and
                // 86,400,000 ms (one day) otherwise; it is sent as MAX_AGE_MILLISECS with the load
                // request.
                long maxAge = (showingTrackInfo || needStart) ? 0L : (86400L * 1000L);

                final Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.action.LOAD", null,
                        this, Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017459_f1fa0ec1ca_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // Get the basic playlist from the resources.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Set the asset folder before loading the resources.
                expander.key = "Shoutcastradio_1578017459_f1fa0ec1ca/radio_playlist_5";
                final Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_files, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_titles, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_descriptions, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                // playlist is still null on a new instance, so getShuffleMode falls back to the
                // service's mode or to SEQUENTIAL; repeat always starts OFF here.
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();

                playlist = resourceExpander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // Already being loaded/expanded.
            if (null == savedInstanceState) {
                // A load already in flight keeps running. The flags are recomputed only without
                // saved state, because a restored bundle already carries them; the spinner starts
                // if the manager is expanding.
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_types, R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_files);
                needRefresh = (playlistExpandable);
            }

            if (Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this,
            (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation is read only when a default display is returned.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (null != display) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyToolbarColor take the text color from the toolbar theme.
        applyToolbarColor(-1);
    }

    // Transform requested sound type to string
    private String getRingtoneTypeName(int type) {
        // Maps a RingtoneManager type to its display name for toast messages. Any other value
        // throws IllegalArgumentException; callers here pass only the three RingtoneManager types.
        final int stringId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(stringId);
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, an item at a valid index,
     * not a live stream, and for ringtones a device with telephony. The first failure shows its
     * toast and stops. Example: an alarm request for a stored track on a device without telephony
     * passes every check and starts SetRingtoneService with the item, the playlist folder and the
     * type.
     */
    private void startSetRingtoneService(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : (null);
                if (item != null) {
                    // prevent streams from being accepted for ringtone
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved state and later
     * comparisons see the latest title.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Id 3 is the indeterminate progress dialog shown while track info loads; id 2 is the info
     * dialog built around trackInfoView. Cancelling id 3 cancels the fetch and removes the dialog,
     * so the next showDialog(3) creates it again and onPrepareDialog starts a new fetch. Closing
     * id 2 by OK or by cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 3:

            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (currentTask != null) {
                        currentTask.cancel(true);
                        currentTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
            dialog = progressDialog;
            break;

        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share item is forced into the action bar when shareMenuVisible is set and removed
     * otherwise. The refresh item is kept only when needRefresh is set; holding it in refreshItem
     * lets a spinner request recorded earlier in progressWhenReady start now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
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

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops any info fetch. If the activity is being recreated, onSaveInstanceState has already
     * stored pendingItem, since that call comes before onDestroy.
     */
    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * Share text comes from the service's now-playing text plus the current item's uri while the
     * service is active, otherwise from describeNowPlaying for the selected track, and falls back
     * to the app name. The shuffle items leave handled false, so super.onOptionsItemSelected also
     * receives them; the repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (null != audioService) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, because the rebuilt playlist goes through
                // refreshPlaylistAdapter, which scrolls back to the saved row.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share: {
                String shareExtra = "";
                if ((audioService != null) && (audioService.isActive())) {
                    final String nowPlaying = audioService.getNowPlayingText();

                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                        shareExtra = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem current = audioService.getCurrentItem();

                    if ((current != null) && (current.hasUrl())) {
                        if (shareExtra.length() > 0) {
                            shareExtra += " ";
                        }

                        shareExtra += current.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // Service isn't running, but describe current track.
                    shareExtra = describeNowPlaying(playlist.getCurrentItem());
                }

                if (shareExtra.length() == 0) {
                    shareExtra = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareExtra);
                startActivity(intent);
                handled = true;
                break;
            }

            default:
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The list's scroll position and the playlist's state and current track are stored each time
     * the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    /**
     * For id 2, each metadata section (heading, divider line and text) is shown only when its
     * value is non-empty. For id 3, the fetch for pendingItem starts here: live streams load
     * stream stats unless their address matches lastBadHtml, assets go through AssetInfoTask, and
     * other items go through HtmlInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && (null != trackInfoView)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != titleText) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    titleText.setText((null != trackInfoTitle) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }

                View heading = trackInfoView.findViewById(R.id.album_heading);
                View line = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (album != null) album.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The saved scroll offset is applied in a posted runnable, so it runs
                            // after the dialog's text has been set and laid out.
                            scroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroller.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            final AudioItem item = pendingItem;
            if (null != item) {
                final boolean isStream = item.type.isLiveStream();

                if (isStream) {
                    // An address matching lastBadHtml skips the network, and the dialog opens with
                    // empty stats straight away.
                    if (false == isNewHtml(item.uri)) {
                        showTrackInfo(item, ShoutcastStats.empty());
                        return;
                    }

                    pendingItem = item;

                    final StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                        @Override
                        public void onStatsLoaded(ShoutcastStats result) {
                            // instanceof also rejects null, so a failed load reaches showTrackInfo
                            // as null, which shows only the item title.
                            showTrackInfo(item, (result instanceof ShoutcastStats) ? (ShoutcastStats) result : null);
                        }
                    };

                    final StreamInfoTask task = new StreamInfoTask(listener);
                    currentTask = task;
                    task.execute(item.uri);
                } else {
                    pendingItem = item;

                    final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(3);

                            // A null title from the task falls back to the item's own title; the
                            // stats line stays empty for non-stream items.
                            trackInfoTitle = (title != null) ? title : item.title;
                            trackInfoAlbum = album;
                            trackInfoArtist = artist;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };

                    if (item.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(listener);
                        currentTask = task;

                        // Assets are opened relative to the playlist folder. Example: folder f and
                        // uri a.mp3 open f/a.mp3; a null or empty folder opens a.mp3 as is.
                        String path = item.uri;
                        if ((null != playlist) && (playlist.folder != null) && ( ! "".equals(playlist.folder))) {
                            path = playlist.folder + "/" + path;
                        }

                        try {
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // openFd throws when the asset cannot be opened. The fetch state is
                            // then cleared and the progress dialog removed through a posted
                            // runnable, so the removal runs after the current dialog preparation.
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;

                            if (null != handler) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        final HtmlInfoTask task = new HtmlInfoTask(listener);
                        currentTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // No item to fetch: the progress dialog is removed in a posted runnable, after
                // preparation completes.
                if (null != handler) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeDialog(3);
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
     * Request codes 1 to 3 each map to one RingtoneManager type, and only the first grant result
     * is checked because one permission is requested. The pending type and row are cleared after
     * any result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION_RINGTONE: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startSetRingtoneService(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                }
            } break;
            case REQUEST_WRITE_PERMISSION_NOTIFICATION: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startSetRingtoneService(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
            } break;
            case REQUEST_WRITE_PERMISSION_ALARM: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startSetRingtoneService(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
        }

        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // AdManager.refresh runs on restart only when the playlist is expandable.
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A configuration change is causing the activity to restart.
        configChanging = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * pendingItem is stored only when set, so a restore reads null otherwise. The dialog scroll
     * offset is taken from the live view only while the info dialog is showing; without it the key
     * is absent and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (null != trackInfoView)) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the audio service with a START intent carrying player type 3,
     * binds the cache service, registers the three local receivers and refreshes the controls.
     * Each receiver field is null only on the first start or after onStop, so the null guards stop
     * a repeated onStart from registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!boundToService && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (null == audioServiceReceiver) {
            IntentFilter playerFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();

            if (null != audioServiceReceiver) {
                broadcastManager.registerReceiver(audioServiceReceiver, playerFilter);
            }
        }

        if (null == setRingtoneReceiver) {
            IntentFilter playerRingtoneFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            playerRingtoneFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            playerRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();

            if (null != setRingtoneReceiver) {
                broadcastManager.registerReceiver(setRingtoneReceiver, playerRingtoneFilter);
            }
        }

        if (null == playlistManagerReceiver) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (null != playlistManagerReceiver) {
                broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Mirror of onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services, unregisters the receivers and
     * forgets the looked-up views.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (boundToService) {
            unbindService(audioServiceConnection);
            boundToService = false;
            bindRequested = false;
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

        // Reset ui elements
        trackTitleView = null;
        // Dropping these references makes the next lookup search the layout again after a restart.
        seekBar = null;
        hideRefreshAction();
    }

    /**
     * -1 means no muted color was found, which leaves the controls' background as it is; the text
     * color is applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int mutedColor, int textColor) {
        if (mutedColor != -1) {
            toolbarSwatch = mutedColor;
            final LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarSwatch);
            }
        }

        applyToolbarColor(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves.
    }

    // A text color of -1 means: derive it from the toolbar theme.
    private void applyToolbarColor(int textColor) {
        // With -1 the color comes from the toolbar theme; if that theme attribute does not resolve
        // (0), textColor keeps its previous value. The accent starts as the text color and is
        // derived from the theme whenever the attribute resolves.
        if (textColor == -1) {
            final int attribute = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (attribute != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attribute));
                this.textColor = textColor;
            }
        } else {
            this.textColor = textColor;
        }
        accentColor = this.textColor;
        final int attribute = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (attribute != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, attribute), this.textColor);
        }
        // The play, pause and stop icons are tinted with SRC_IN so only their shapes take the text
        // color; the title and time texts use it directly.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (null != play) {
            play.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (null != pause) {
            pause.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView)  findViewById(R.id.track_title);
        if (title != null) title.setTextColor(this.textColor);
        TextView time = (TextView)  findViewById(R.id.time_current);
        if (time != null) time.setTextColor(this.textColor);

        ImageView stop = (ImageView) findViewById(R.id.stop);
        if (null != stop) {
            stop.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The item id is the row position and the group id selects the action. Groups 1 to 3 set
     * ringtone, notification or alarm sounds through the permission flow, 6 opens track info, and
     * 14 and 15 play. 16 and 17 pause or stop when the row is the service's current track, 18
     * resets saved progress, 12 downloads, 11 downloads and then plays, 13 cancels a download, 19
     * deletes one and 4 shares. Each listed group returns true even when its conditions keep it
     * from acting.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        AudioItem pending;

        Intent intent;
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Without write-settings permission, the request first goes through the system
                    // settings screen, and onActivityResult resumes it.
                    if (canWriteSettings()) {
                        applySoundWithPermission(REQUEST_WRITE_PERMISSION_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_PERMISSION_RINGTONE, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        applySoundWithPermission(REQUEST_WRITE_PERMISSION_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_PERMISSION_NOTIFICATION, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        applySoundWithPermission(REQUEST_WRITE_PERMISSION_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_WRITE_PERMISSION_ALARM, position);
                    }
                }
                break;
            case 6:
                if (null != playlist) {
                    pending = playlist.getItem(position);
                    if (null != pending) {
                        // pendingItem is set before showDialog(3), so onPrepareDialog finds the
                        // item to fetch.
                        pendingItem = pending;
                        showDialog(3);
                    }
                }
                break;
            case 14:
            case 15: {
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                }
                break;
            case 16:
                intent = null;
                // Pause applies only when the service is on this playlist and the row is its
                // current track; otherwise no intent is sent.
                if ((audioService != null) && (playlist!= null)
                        && (playlist.isSameAs(audioService.getPlaylist()))
                        && (playlist.isCurrentIndex(position))) {
                    // service is attached to the playlist
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                }

                if (intent != null) {
                    startService(intent);
                }
                break;
            case 17:
                intent = null;
                if ((audioService != null) && (playlist!= null)
                        && (playlist.isSameAs(audioService.getPlaylist()))
                        && (playlist.isCurrentIndex(position))) {
                    // service is attached to the playlist
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                }

                if (intent != null) {
                    startService(intent);
                }
                break;
            case 18: {
                boolean matchingItems = false;

                // If the row is the service's current track, playback stops too. In both cases its
                // cached progress returns to 0 when the cache service is bound, and the list is
                // redrawn.
                if ((audioService != null) && (playlist != null)) {
                    if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();

                        if (null != audioCacheService) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        matchingItems = true;
                    } else if (null != audioCacheService) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        matchingItems = true;
                    }

                    if (matchingItems) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            case 12:
                intent = null;
                if ((null != playlist)) {
                    pending = playlist.getItem(position);
                    if ((null != pending) && (pending.isDownloadable()) && ( ! pending.type.isLiveStream())) {
                        // Without a bound cache service the download goes out as a DOWNLOAD intent
                        // with AUTOPLAY false; with one, downloadFile is called directly. Live
                        // streams and non-downloadable items are skipped.
                        if (audioCacheService == null) {
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", pending.uri);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                        } else {
                            audioCacheService.downloadFile(pending.uri);
                        }
                    }
                }

                if (intent != null) {
                    startService(intent);
                }
                break;
            case 11:
                if ((null != playlist)) {
                    pending = playlist.getItem(position);
                    if ((null != pending) && (pending.isDownloadable()) && ( ! pending.type.isLiveStream())) {
                        // Each PendingIntent gets its own code from IdGenerator, because
                        // PendingIntent returns an existing entry for intents that match and share
                        // a request code, ignoring their extras.
                        int requestCode = IdGenerator.next();

                        Playlist currentPlaylist = playlist;
                        final String title = pending.title;

                        Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        startIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                        startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

                        if (currentPlaylist != null) {
                            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        // The play intent also carries the manager's action prefix, the title when
                        // present, and a pending intent that loads the saved playlist file.
                        startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.getActionPrefix());
                        if ((null != title) && ( ! title.isEmpty())) {
                            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }

                        Intent loadIntent = Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578017459_f1fa0ec1ca_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                        startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        // Start the player through a pending intent once the download allows it.
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, startIntent, 0);

                        // A bound cache service downloads directly with the pending play intent;
                        // otherwise a DOWNLOAD intent with AUTOPLAY true carries it to the
                        // service.
                        if (null != pendingIntent) {
                            if (audioCacheService != null) {
                                audioCacheService.download(pending.uri, false, true, pendingIntent);
                            } else {
                                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", pending.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one nothing happens.
                if ((null != playlist) && (audioCacheService != null)) {
                    pending = playlist.getItem(position);
                    if (null != pending) {
                        // cancel the download
                        audioCacheService.cancelDownload(pending.uri);
                    }
                }
                break;
            case 19:
                intent = null;

                if ((null != playlist)) {
                    pending = playlist.getItem(position);
                    if (null != pending) {
                        // delete the downloaded file
                        if (audioCacheService == null) {
                            // When the cache service is unbound, the deletion is sent as a DELETE
                            // intent that starts the service.
                            intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", pending.uri);
                        } else {
                            audioCacheService.deleteFile(pending.uri);
                        }
                    }
                }

                if (intent != null) {
                    startService(intent);
                }
                break;
            case 4:
                // Sharing a row uses describeNowPlaying for that row, not the player's current
                // text.
                if (shareEnabled) {
                    intent = null;

                    if (playlist!= null) {
                        AudioItem source = playlist.getItem(position);

                        if (source != null) {
                            String shareExtra = describeNowPlaying(source);
                            if (shareExtra.length() == 0) {
                                shareExtra = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareExtra);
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

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Null or empty text is ignored; a single Toast is created lazily and reused.
     */
    private void showToast(String text) {
        if ((null != text) && (text.length() > 0)) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * True for any non-null address other than the one recorded in lastBadHtml.
     */
    private boolean isNewHtml(String address) {
        return (null != address) && (!address.equals(lastBadHtml));
    }

    /**
     * Clears the fetch state at once, then does the dialog work in a runnable posted to the
     * main-thread handler. Example: for an item titled Station with stats carrying the song Tune,
     * the title becomes Station, two line separators, then Tune. The stats block lists online or
     * offline (a non-zero status means online), current and unique listeners, peak, maximum and
     * bitrate on separate lines.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        currentTask = null;
        pendingItem = null;

        if (null != handler) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(3);

                    // A null result and the instance returned by ShoutcastStats.empty(), compared
                    // by identity, both show only the item title with no stats block.
                    if ((stats == null) || (stats == ShoutcastStats.empty())) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String newline = System.getProperty("line.separator");

                        // The song title is appended after a blank line only when the stats carry
                        // a non-empty one.
                        trackInfoTitle = (stats.getSongTitle().length() > 0) ?
                                item.title + newline + newline + stats.getSongTitle() :
                                item.title;

                        trackInfoShoutcast = getString(stats.status != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline) +
                                newline +

                                getString(R.string.metadata_current_listeners,
                                        stats.currentListeners, stats.uniqueListeners) + newline +

                                getString(R.string.metadata_peak_listeners,
                                stats.peakListeners) + newline +

                                getString(R.string.metadata_max_listeners,
                                stats.maxListeners) + newline +

                                getString(R.string.metadata_bitrate,
                                stats.bitrate);
                    }

                    // Stream info has no artist, album or year, so those sections collapse in
                    // onPrepareDialog.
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
     * One click listener receives both buttons and tells them apart by the which argument;
     * cancelling the dialog goes to cancelListener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener){
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();

    }

    /**
     * Shows pause and hides play only when the argument is true and the service is playing this
     * playlist; otherwise play is shown and pause hidden. Example: a true argument while the
     * service plays another playlist still shows play.
     */
    private void updatePlayPauseButtons(boolean hasAudioService){
        boolean enabled = ((hasAudioService) && (isPlayingPlaylist()));

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (enabled) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (enabled) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before API 23 (M) there is no runtime write-settings grant, so the permission counts as
     * granted.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * A device that returns no TelephonyManager is treated as having phone service; only
     * PHONE_TYPE_NONE counts as having none.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Stores the pending type and row, then asks the user to confirm. OK opens the system
     * write-settings screen for this package with request code 50, answered in onActivityResult;
     * any other button or a cancel clears the pending request.
     */
    private void requestWriteSettingsPermission(int type, int itemIndex) {
        pendingRequestType = type;
        pendingItemIndex = itemIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                        break;

                    default:
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    /**
     * Second permission step: write access to external storage. Without it, either a rationale
     * dialog or the system prompt requests it with requestType as the request code, so
     * onRequestPermissionsResult maps the answer back to a sound type. With it, SetRingtoneService
     * starts at once and the pending request is cleared.
     */
    private void applySoundWithPermission(int requestType, int itemIndex) {
        pendingRequestType = requestType;
        pendingItemIndex = itemIndex;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRequestType is read when OK is pressed, so it still needs
                                // to hold the type set at the top of this method.
                                ActivityCompat.requestPermissions(
                                        Shoutcastradio_1578017459_f1fa0ec1ca.this,
                                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;

                            default:
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                    }
                });

            } else {
                // The registered callback will be given the results of this action.
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestType);
            }
        } else {
            // PERMISSION_GRANTED
            switch (requestType) {
                case REQUEST_WRITE_PERMISSION_RINGTONE:
                    startSetRingtoneService(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_WRITE_PERMISSION_NOTIFICATION:
                    startSetRingtoneService(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_WRITE_PERMISSION_ALARM:
                    startSetRingtoneService(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            pendingRequestType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Only the MEDIA_MOUNTED state counts; any other state, read-only media included, returns
     * false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the adapter on first use, or else points the existing one at the current playlist,
     * then scrolls to the saved row. With a bound service it runs pending autoplay under the same
     * rule as onServiceConnected: play only when the service is stopped, or paused on a different
     * playlist.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) return;
        final PlaylistAdapter adapter;

        if (recyclerView.getAdapter() == null) {
            adapter = new PlaylistAdapter(
                    this, this, this,
                    playlist, R.layout.audio_list_row_shoutcastradio_1578017459_f1fa0ec1ca);

            recyclerView.setAdapter(adapter);

        } else {
            adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // If we were told to start playing a track,
        // start once the player is fine with that.
        if (null != playlist && (null != audioService)) {
            // Example: autoPlayIndex 3 with the service paused on another playlist starts track 3
            // and sets autoPlayIndex to -1. If the service is paused on this same playlist,
            // nothing starts, but the index is still cleared.
            if (autoPlayIndex >= 0) {
                boolean playlistIsLoaded = playlist.isSameAs(audioService.getPlaylist());
                boolean shouldBePlaying = audioService.isStopped() ||
                        (audioService.isPaused() && (!playlistIsLoaded));
                if (shouldBePlaying) {
                    playTrackAt(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (autoPlayPending) {
                boolean playlistIsLoaded = playlist.isSameAs(audioService.getPlaylist());
                boolean shouldBePlaying = audioService.isStopped() ||
                        (audioService.isPaused() && (!playlistIsLoaded));
                if (shouldBePlaying) {
                    playTrackAt(0);
                }
            } else {
                // Nothing is pending, so returning early leaves autoPlayPending, already false, as
                // it is.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * The view is looked up on first use; if the layout has no time view, the text is dropped.
     */
    private void setTimeText(String timeText) {
        if (currentTimeView == null){
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null){
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Private preferences file where setRepeatMode and setShuffleMode store the chosen modes.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity" , MODE_PRIVATE);
    }

    /**
     * Prefers the local playlist's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (null != playlist) {
                shuffleMode = playlist.shuffleMode;
            } else if (null != audioService) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Reads the row that saveListPosition stored in this activity's own preferences, defaulting to
     * 0, and scrolls there without animation.
     */
    private void restoreListPosition()
    {
        final SharedPreferences savedData = getPreferences(MODE_PRIVATE);
        if (null != savedData) {
            final int listCountAtSave = savedData.getInt("listIndex", 0 );

            if (null != layoutManager) {
                layoutManager.scrollToPosition(listCountAtSave);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION (no row fully visible) stored as 0,
     * plus the playlist's player state name and current index. commit writes synchronously before
     * returning.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = 0;

            final SharedPreferences savedData = getPreferences(MODE_PRIVATE);
            if (null != savedData) {
                SharedPreferences.Editor savedDataEditor = savedData.edit();
                if (null != savedDataEditor) {
                    savedDataEditor.putInt("listIndex", position);
                    if (null != playlist) {
                        savedDataEditor.putString("playerState", playlist.playerState.name());
                        savedDataEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    savedDataEditor.commit();
                }
            }
        }
    }

    /**
     * Applies the mode to the service and to the local playlist separately, then persists it under
     * REPEAT_MODE; a toast appears only for non-empty text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (null != audioService) {
            audioService.setRepeatMode(mode);
        }

        if (null != playlist) {
            playlist.repeatMode = mode;
        }

        final SharedPreferences preferences = getAudioPreferences();
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((null != toastText) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * The local playlist and the service's playlist may be the same instance after
     * onServiceConnected; setting both also covers the case where they are not. The mode is saved
     * under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (null != playlist) {
            playlist.shuffleMode = mode;
        }

        final Playlist servicePlaylist = (null != audioService) ? audioService.getPlaylist() : null;
        if (null != servicePlaylist) {
            servicePlaylist.shuffleMode = mode;
        }

        final SharedPreferences preferences = getAudioPreferences();
        if (null != preferences) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((null != toastText) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * The playlist is published as the manager's current playlist before the SAVE request is sent,
     * and the request names the same file that onCreate's LOAD request reads.
     */
    private void savePlaylist() {
        final Intent savePlaylistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017459_f1fa0ec1ca_playlist.json");
        Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Seeds the manager with a playlist built from an expander that has only the key, source,
     * modes and owner set. It then passes the ids of the resource arrays to expand from, asks for
     * a save afterwards and starts the spinner, which an EXPANDED or ERROR broadcast later stops.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.class);

        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578017459_f1fa0ec1ca/radio_playlist_5";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578017459_f1fa0ec1ca_track_types);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017459_f1fa0ec1ca_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshAction();
    }

    /**
     * Before the menu exists, the request is remembered in progressWhenReady and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            // Start the spinner
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also drops a remembered request, so a later menu creation does not start the spinner.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            // Stop the spinner.
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWhenReady = false;
    }

    /**
     * Compares by content with isSameAs, so a service holding an equal but separate instance still
     * counts.
     */
    private boolean isPlayingPlaylist() {
        return ((null != audioService) && (null != playlist) && (playlist.isSameAs(audioService.getPlaylist())));
    }

    /**
     * Touches the controls only while the service plays this playlist. The title is refreshed only
     * when trackTitleView is null, which holds after onStop or playTrackAt reset it. The time
     * shows the current position or 0:00, the progress updater starts while playing, and the play
     * and pause buttons follow isPlaying.
     */
    private void updatePlaybackUi() {
        if ((null != audioService) && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int initialPosition = audioService.getPosition();

                if (initialPosition != -1) {
                    setTimeText(TimeFormatter.format(initialPosition));
                } else {
                    setTimeText("0:00");
                }

                // keep updating the time while playing
                if (audioService.isPlaying()){
                    if (currentTimeView != null){
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }

            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Selects the row, then plays it only if the adapter returns an item and a service reference
     * exists. The title view reference is dropped so updatePlaybackUi rewrites the title. If the
     * service is not bound, the start intent itself is used to bind, and the connection callback
     * then refreshes the controls.
     */
    private void playTrackAt(int position) {
        if (null != playlist) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(position) : null;

        if ((item != null) && (null != audioService)) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            trackTitleView = null;

            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);

            startService(startIntent);

            if (!boundToService) {
                bindRequested = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

}
