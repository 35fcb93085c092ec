/*
 * Runs a station-list screen for streams and files. It shows a Playlist in a RecyclerView, binds
 * to AudioService for playback and to AudioCacheService for cached files, and listens for local
 * broadcasts from the player, the ringtone setter and the playlist manager service. In onCreate
 * the playlist is either built at once from resource arrays or requested from the manager, whose
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast later installs it, syncs it into the service and
 * calls refreshList. An auto-play request from the launching intent waits in autoPlayTrackIndex
 * and autoPlayPending until both the service and the playlist are present; onServiceConnected or
 * refreshList, whichever sees both first, consumes it. Setting a sound checks settings-write
 * access, then storage permission, then starts SetRingtoneService, with the request carried across
 * callbacks in pendingRequestCode and pendingTrackIndex. Bindings and receivers are made in
 * onStart and released in onStop.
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
 * The activity is its own click, item-click and context-menu listener for the PlaylistAdapter, so
 * taps and long-presses on rows come back into onItemClick and onCreateItemContextMenu here.
 */
public class Shoutcastradio_1578022516_8857d17880 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Static, so one ParentChecker is shared by every instance of this activity; isParentReachable
     * asks it with the "material" key.
     */
    private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();
    private static boolean enabled = true;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onStop; while false,
     * playTrack binds again instead of refreshing the now-playing display.
     */
    private boolean serviceBound;
    /**
     * Set before bindService is called and cleared only in onStop when a binding exists, so
     * onStart does not issue a second bind while the first is still pending.
     */
    private boolean serviceBindRequested;
    /**
     * These four flags decide which entries onCreateItemContextMenu adds, and
     * onContextItemSelected checks them again before acting, so a flag that is off blocks the
     * action even for a stale menu item.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareActionVisible;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; it is saved under
     * "StatusText" and compared to the no_track string when playback stops.
     */
    private String statusText;
    /**
     * Toggled on each blink tick; the tick shows the time view when it is true and hides it when
     * false, then flips it.
     */
    private boolean blinkVisible;
    private AudioService audioService;
    private PlaylistManagerReceiver playlistManagerReceiver;
    protected RecyclerView recyclerView;

    private Playlist playlist;
    /**
     * Request code of a sound request waiting on a permission step, or -1 for none; 1, 2 and 3
     * stand for ringtone, notification and alarm in setSoundWithPermission and
     * onRequestPermissionsResult.
     */
    private int pendingRequestCode;
    /**
     * Playlist index of the track that the pending sound request applies to, or -1; reset together
     * with pendingRequestCode on every path that ends the request.
     */
    private int pendingTrackIndex;
    /**
     * Stays -1 until onCreate fills it from AppInfo.getNameId; the share paths use it to get the
     * app name when there is no track text.
     */
    int appId;

    private PlayerType playerType;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private Toast toast;

    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader cacheHandle;
    private MenuItem refreshMenuItem;
    /**
     * Set when startRefreshAnimation runs before the options menu exists; onCreateOptionsMenu sees
     * it and starts the animation once refreshMenuItem is found. It is also saved across
     * recreation.
     */
    private boolean startProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true whenever the playlist can
     * be expanded by the manager service.
     */
    private boolean needRefresh;
    /**
     * Set in onCreate for a fresh launch that did not come from a notification; it asks for track
     * 0 to start once both service and playlist are ready, and is cleared after one attempt.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Result of Playlist.isExpandable on the track resource arrays; it chooses the load path in
     * onCreate, the save in onStop and the ad refresh in onRestart, and survives recreation
     * through the saved state.
     */
    private boolean playlistExpandable;

    private ServiceConnection cacheServiceConnection;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1. When both this and
     * autoPlayPending are set, this index wins and both are cleared.
     */
    private int autoPlayTrackIndex;
    private ServiceConnection playbackServiceConnectionListener;
    private CacheSyncTask cacheSyncTask;
    private BlinkTimer blinkTask;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; dialog and
     * toast work from background listeners is posted through it.
     */
    private final Handler handler;
    private View trackInfoView;
    /**
     * True while info dialog 2 is up; its OK and cancel listeners clear it. It is saved and
     * restored, and it forces a zero max age on the playlist load in onCreate.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's ScrollView, captured in onSaveInstanceState and
     * re-applied after layout in onPrepareDialog; showTrackInfo resets it to 0 for each new item.
     */
    int trackInfoScrollY;
    /**
     * Background fetch behind progress dialog 3; it is cancelled when that dialog is cancelled or
     * the activity is destroyed, and cleared when results arrive.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched; it is set before showDialog(3), read by onPrepareDialog,
     * and saved as "GettingTrackInfo" so a fetch in flight can be redone after recreation.
     */
    AudioItem trackInfoItem;
    private int lastRotation;
    /**
     * These colours hold their defaults until applyThemeColors replaces them from the theme or the
     * toolbar swatch.
     */
    private int toolbarSwatch;
    private int toolbarTextColor;
    private int tintColor;
    private Runnable progressRunnable;
    /**
     * volatile because fetch listeners write it; it holds the last stream page or URI whose lookup
     * failed, and isDifferentFromLastHtml compares against it so the same failure is not fetched
     * again.
     */
    volatile String lastBadHtml;

    /**
     * Last fallback for the repeat mode, used when neither the playlist nor the stored preference
     * gives one.
     */
    private static Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Looks in order at the playlist's own mode, the REPEAT_MODE preference, then OFF. A stored
     * string that is not a RepeatMode constant name makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        if (playlist != null && playlist.repeatMode != null)
            return playlist.repeatMode;
        String saved = getAudioPreferences().getString("REPEAT_MODE", null);
        return saved != null ? Playlist.RepeatMode.valueOf(saved) : getRepeatMode();
    }

    /**
     * Sets the sentinel values (-1 for no request, no index, no app id and no rotation) and builds
     * the two service connections, the blink timer and the progress ticker, which all read and
     * write this activity's fields.
     */
    public Shoutcastradio_1578022516_8857d17880() {
        playerType = PlayerType.STREAM;
        blinkVisible = false;
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
        appId = -1;
        lastRotation = -1;
        toast = null;
        toolbarTextColor = 0xdfffffff;
        tintColor = 0xdfffffff;
        serviceBound = false;
        serviceBindRequested = false;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        shareActionVisible = true;
        handler = new Handler();
        autoPlayTrackIndex = -1;
        // Playback binding. When connected, it reconciles this activity's playlist with the one
        // the service already holds, then consumes any pending auto-play.
        playbackServiceConnectionListener = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                ServiceBinder serviceBinder;
                Playlist incomingPlaylist;
                PlaylistAdapter adapter;

                serviceBinder = (ServiceBinder) binder;
                // The service instance comes from serviceRef.get(); the null checks below cover
                // the case where that yields null.
                audioService = (AudioService) serviceBinder.serviceRef.get();
                serviceBound = true;
                // updateNowPlaying and the blink check both act only when the service already
                // holds this playlist, so they run before the playlist is handed over.
                updateNowPlaying();
                if (audioService != null && isPlaylistPlaying()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlinking();
                }
                if (playlist != null && audioService != null) {
                    incomingPlaylist = audioService.getPlaylist();
                    // If the service has a non-empty playlist matching ours, the activity adopts
                    // the service's object so both share one current index and state; a different
                    // non-empty list is left alone in the service.
                    if (incomingPlaylist != null && incomingPlaylist.size() != 0) {
                        if (playlist.isSameAs(incomingPlaylist)) {
                            playlist = incomingPlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.setPlaylist(incomingPlaylist);
                        }
                    } else {
                        // The service has no playlist or an empty one, so this activity's playlist
                        // is given to it. The value 3 is the player type used at every hand-off in
                        // this class.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }
                    // && binds tighter than ||, so this reads "stopped, or paused on a different
                    // playlist". Example: the service is paused on another station list;
                    // canAutoPlay is true and the request plays. If it is paused on this list, it
                    // is false and the paused track is left alone.
                    boolean canAutoPlay = audioService.isStopped()
                            || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                    // An explicit index wins over the generic request. Both flags are cleared
                    // whether or not playback started, so the request is tried only once; the
                    // return skips the autoPlayPending block.
                    if (autoPlayTrackIndex >= 0) {
                        if (canAutoPlay)
                            playTrack(autoPlayTrackIndex);
                        autoPlayTrackIndex = -1;
                        autoPlayPending = false;
                        return;
                    }
                    // Reached only when no explicit index was given; it starts the first track.
                    if (autoPlayPending) {
                        if (canAutoPlay)
                            playTrack(0);
                        autoPlayPending = false;
                    }
                }
            } // end onServiceConnected()

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                // Only the flag is cleared; the audioService reference stays set and is dropped in
                // onDestroy.
                serviceBound = false;
            } // end onServiceDisconnected()
        }; // end playbackServiceConnectionListener()

        // Cache binding. Calls run in this order: select the shared cache file, merge and delete
        // the file named after this activity, then start CacheSyncTask to reconcile the playlist's
        // cache entries.
        cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName className, IBinder binder) {
                ServiceBinder serviceBinder;
                AudioCacheService rawService;

                serviceBinder = (ServiceBinder) binder;
                rawService = (AudioCacheService) serviceBinder.serviceRef.get();
                audioCacheService = rawService;
                cacheBound = true;
                audioCacheService.selectFile("audio_cache.dat");
                audioCacheService.mergeAndDelete("Shoutcastradio_1578022516_8857d17880_cache.dat");
                cacheSyncTask = new CacheSyncTask();
                // The task reads everything through this reference, so it must be set before
                // execute.
                cacheSyncTask.activity = Shoutcastradio_1578022516_8857d17880.this;
                cacheSyncTask.execute();
            } // end onServiceConnected()

            @Override
            public final void onServiceDisconnected(ComponentName className) {
                cacheBound = false;
                cacheHandle = null;
            } // end onServiceDisconnected()
        }; // end cacheServiceConnection()

        // Blink tick for the paused state. Starting with blinkVisible false, the first tick hides
        // the time and sets the flag true, the second shows it again, and so on until stopBlinking
        // forces it visible.
        blinkTask = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (timeCurrentView != null) {
                    if (blinkVisible)
                        timeCurrentView.setVisibility(View.VISIBLE);
                    else
                        timeCurrentView.setVisibility(View.INVISIBLE);
                    blinkVisible = !blinkVisible;
                }
            } // end run()
        }); // end blinkTask()
        // Progress ticker. Each run shows the service position and posts itself again after 1000
        // ms only while the service reports playing, so it stops after a pause or stop without
        // being removed.
        progressRunnable = new Runnable() {
            @Override
            public final void run() {

                if (audioService != null)
                    if (seekBar != null) {
                        int position = audioService.getPosition();
                        // -1 means the service has no position; the text then shows "0:00" instead
                        // of a formatted time.
                        if (position != -1) {
                            seekBar.setProgress(position);
                            setTimeText(TimeFormatter.format(position));
                        } else {
                            seekBar.setProgress(position);
                            setTimeText("0:00");
                        }
                        if (audioService.isPlaying())
                            seekBar.postDelayed(progressRunnable, 1000L);
                    } else {
                        // Without a seek bar only the time text is updated. setTimeText looks up
                        // timeCurrentView if it is not cached yet, so by the repost below it is
                        // set whenever the layout has that view.
                        int position = audioService.getPosition();
                        if (position != -1) {
                            setTimeText(TimeFormatter.format(position));
                        } else {
                            setTimeText("0:00");
                        }
                        if (audioService.isPlaying())
                            timeCurrentView.postDelayed(progressRunnable, 1000L);
                    }
            } // end run()
        }; // end progressRunnable()
    } // end constructor()

    /**
     * Builds share text as "title (artist, album, year)" with missing parts and their commas left
     * out, then appends the URI when the item has one. An item without a title gives the URI
     * alone, and a null item gives an empty part. The result always goes through the listening_to
     * format string.
     */
    private String describeItem(AudioItem item) {
        String title = "";
        String trackInfoDescription;
        StringBuilder sb;
        String artist;
        String album;
        String year;

        trackInfoDescription = title;
        if (item != null) {
            trackInfoDescription = title;
            if (item.title != null && item.title.length() > 0) {
                artist = item.artist;
                album = item.album;
                year = item.year;

                boolean artist_exists = (artist != null) && (artist.length() > 0);
                boolean album_exists = (album != null) && (album.length() > 0);
                boolean year_exists = (year != null) && (year.length() > 0);
                if (artist_exists || album_exists || year_exists) {
                    // Example: title "Jazz", artist "A", no album, year "1999" gives "Jazz (A",
                    // then "Jazz (A, 1999", and the closing bracket below makes "Jazz (A, 1999)".
                    trackInfoDescription = item.title + " (";
                    if (artist_exists) {
                        trackInfoDescription += artist;
                        if (album_exists)
                            trackInfoDescription += ", " + album;
                        if (year_exists) {
                            sb = new StringBuilder();
                            sb.append(trackInfoDescription);
                            trackInfoDescription = ", ";
                            trackInfoDescription = sb.append(trackInfoDescription).append(year).toString();
                        }
                    } else {
                        if (album_exists) {
                            trackInfoDescription += album;
                            if (year_exists) {
                                sb = new StringBuilder();
                                sb.append(trackInfoDescription);
                                trackInfoDescription = ", ";
                                trackInfoDescription = sb.append(trackInfoDescription).append(year).toString();
                            }
                        } else if (year_exists) {
                            // Year is the only part here, so it follows the bracket with no comma,
                            // giving "Jazz (1999)".
                            sb = new StringBuilder();
                            trackInfoDescription = sb.append(trackInfoDescription).append(year).toString();
                        }
                    }
                    trackInfoDescription += ")";
                } else
                    trackInfoDescription = item.title;
                // The URL is appended only in the titled branch, after a space when text already
                // exists; the untitled branch below uses the URI as the whole text.
                if (item.hasUrl()) {
                    if (trackInfoDescription.length() > 0)
                        trackInfoDescription += " ";
                    trackInfoDescription += item.uri;
                }
            } else {
                trackInfoDescription = title;
                if (item.uri != null) {
                    trackInfoDescription = title;
                    if (item.uri.length() > 0)
                        trackInfoDescription = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, new Object[]{trackInfoDescription});
    } // end describeItem()


    /**
     * Before API 23 (M) there is no runtime write-settings grant, so access counts as granted.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWrite = Settings.System.canWrite(this);
        return canWrite;
    } // end canWriteSettings()


    /**
     * True when the device reports a phone radio. A missing TelephonyManager also counts as a
     * phone, so ringtone entries are not hidden in that case.
     */
    private boolean isCellularPhone() {
        TelephonyManager tm;
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    } // end isCellularPhone()

    /**
     * Starts a fresh expansion: it installs an empty playlist with the same key and id as the
     * onCreate path as the manager's current playlist, then asks the manager service to expand it
     * from the resource arrays and save the result. PLAYLIST_EXPANDED later installs the list and
     * stops the animation started here, as does an ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent expandPlaylistIntent;
        Playlist.PlaylistExpander playlistExpander;

        expandPlaylistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578022516_8857d17880_PlaylistManager.class);
        playlistExpander = new Playlist.PlaylistExpander(this);

        playlistExpander.key = "Shoutcastradio_1578022516_8857d17880/radio_playlist_30";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        // Shuffle is carried over from the current playlist or service; repeat always starts at
        // OFF and is reapplied from currentRepeatMode when the expanded list arrives.
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.id = getClass().getName();

        // Set before startService, because the expanded handler later reads the list back through
        // getCurrentPlaylist.
        Shoutcastradio_1578022516_8857d17880_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578022516_8857d17880_track_files);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578022516_8857d17880_track_titles);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578022516_8857d17880_track_descriptions);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578022516_8857d17880_track_types);
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578022516_8857d17880_playlist.json");
        // Saving after expansion is requested here, so the PLAYLIST_EXPANDED handler does not call
        // savePlaylistToFile itself.
        expandPlaylistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandPlaylistIntent);
        startRefreshAnimation();
    } // end expandPlaylist()

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022516_8857d17880_activity_title);
    } // end getActivityTitleForAnalytics()

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    } // end getActivityTypeForAnalytics()

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    } // end getHandleCustomWindowColor()

    /**
     * Lower-cases the type and adds a suffix: "Radio" becomes "radio_event".
     */
    private static String getAnalyticsEventName() {
        String eventName = "Radio";
        eventName = eventName.toLowerCase() + "_event";
        return eventName;
    } // end getAnalyticsEventName()

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    } // end getParentClassNamesArray()

    /**
     * One preference file, named after the audio activity, holds REPEAT_MODE and PLAYLIST_MODE. It
     * is separate from getPreferences(), which keeps this activity's list position and track
     * state.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    } // end getAudioPreferences()

    /**
     * mode starts as null, so the outer check always passes; the order is the playlist's mode,
     * then the service's, then SEQUENTIAL when neither exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    } // end getShuffleMode()

    /**
     * Maps the three RingtoneManager types to display names for messages; any other value throws
     * IllegalArgumentException. Callers in this class pass only those three constants.
     */
    private String getSoundTypeName(int toneType) {
        String soundType;

        switch (toneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundType = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(toneType));
        }
        return soundType;
    } // end getSoundTypeName()

    @Override
    protected boolean isDetailActivity() {
        return false;
    } // end isDetailActivity()


    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    } // end isParentReachable()

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    } // end isToolbarEnabled()

    /**
     * True for a non-null value that differs from lastBadHtml; null is never "different", so a
     * null URI never starts a stream fetch.
     */
    private boolean isDifferentFromLastHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    } // end isDifferentFromLastHtml()

    /**
     * True when the service's playlist matches this activity's playlist, whatever the playback
     * state; with no service or no playlist it is false. Most UI updates from the service are
     * gated on it.
     */
    private boolean isPlaylistPlaying() {
        boolean playing = false;
        if (audioService != null && playlist != null)
            playing = playlist.isSameAs(audioService.getPlaylist());
        return playing;
    } // end isPlaylistPlaying()

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    } // end isExternalStorageMounted()

    /**
     * True only with a bound cache service, a non-empty name and a file that exists at the
     * service's path for that name.
     */
    private boolean hasCachedFile(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    } // end hasCachedFile()

    /**
     * Hands a newly loaded playlist to the service while keeping its current track. If the service
     * holds a different object that does not match the new list, nothing is handed over. Otherwise
     * the index is carried over from the service's list, or found by item and then by URI.
     * Example: service index -1, current item at position 5 of the new list, so the new current
     * index becomes 5.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        Playlist servicePlaylist;
        AudioItem currentItem;
        int index;

        if (audioService != null && newPlaylist != null) {
            servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // This branch runs only when the service holds a different object; if it already
                // holds this activity's playlist object, the index search is skipped and only the
                // state is copied.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when its item equals the service's
                    // current item; otherwise the current item is searched in the new list, first
                    // as an item and then by its URI.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one past the end of the new list leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, so saveListState and the
                // adapter see whether it is playing.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    } // end syncServicePlaylist()

    /**
     * Creates the adapter on first use and afterwards only swaps the playlist into it, then
     * restores the saved scroll position. Pending auto-play is consumed only once the service is
     * bound. If the service isStopped() the track starts. If it is paused, the track starts only
     * when the service holds a different playlist, so a paused track of this list is not
     * restarted. In any other state the request is dropped without playing.
     */
    private void refreshList() {
        PlaylistAdapter adapter;
        Playlist rawPlaylist;

        if (recyclerView == null) {
        } else {
            if (recyclerView.getAdapter() == null) {
                adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578022516_8857d17880);
                recyclerView.setAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) recyclerView.getAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            restoreListPosition();
            if (playlist != null) {
                if (audioService != null)
                    if (autoPlayTrackIndex >= 0) {
                        rawPlaylist = audioService.getPlaylist();
                        boolean playlist_matchFrom_and_rawPlaylist_matchTo = playlist.isSameAs(rawPlaylist);
                        if (audioService.isStopped()) {
                            playTrack(autoPlayTrackIndex);
                        } else if (audioService.isPaused())
                            if (!playlist_matchFrom_and_rawPlaylist_matchTo)
                                playTrack(autoPlayTrackIndex);
                        autoPlayTrackIndex = -1;
                        autoPlayPending = false;

                    } else if (autoPlayPending) {
                        rawPlaylist = audioService.getPlaylist();
                        boolean playlist_matchFrom_and_rawPlaylist_matchTo = playlist.isSameAs(rawPlaylist);
                        if (audioService.isStopped()) {
                            playTrack(0);
                        } else if (audioService.isPaused())
                            if (!playlist_matchFrom_and_rawPlaylist_matchTo) {
                                playTrack(0);
                            }
                        autoPlayPending = false;
                    }
            }
        }
    } // end refreshList()

    /**
     * Stores the pending sound request and shows a rationale dialog. OK opens the system
     * write-settings screen with request code 50, whose result comes back in onActivityResult;
     * Cancel, any other button or dismissal drops the pending request.
     */
    private void requestWriteSettingsPermission(int code, int audioIndex) {
        pendingRequestCode = code;
        pendingTrackIndex = audioIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dlg, int which) {
                Intent settingsIntent;

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // A package: URI makes the settings screen open on this app's own entry.
                        settingsIntent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        startActivityForResult(settingsIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                }
            } // end onClick()
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            } // end onCancel()
        });
    } // end requestWriteSettingsPermission()

    /**
     * Scrolls to the index saved by saveListState, or to the top (0) when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs;
        int index;

        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    } // end restoreListPosition()

    /**
     * Saves the first fully visible row, the playlist's player state and its current index.
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
     * stored as 0.
     */
    private void saveListState() {
        int firstListIndex;
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;

        if (layoutManager != null) {
            firstListIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstListIndex == -1) {
                firstListIndex = 0;
            }
            prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt("listIndex", firstListIndex);
                    if (playlist != null) {
                        prefsEditor.putString("playerState", playlist.playerState.name());
                        prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes at once, so the values are in place before onPause returns or
                    // refresh starts an expansion.
                    prefsEditor.commit();
                }
            }
        }
    } // end saveListState()

    /**
     * Passes the playlist to the manager through its static current-playlist slot, then starts a
     * SAVE request naming the same JSON file that LOAD reads in onCreate.
     */
    private void savePlaylistToFile() {
        Intent saveIntent;

        saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1578022516_8857d17880_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578022516_8857d17880_playlist.json");
        Shoutcastradio_1578022516_8857d17880_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    } // end savePlaylistToFile()

    /**
     * Checks in order: external storage mounted, playlist present, valid index with an item, not a
     * live stream, and a phone radio for ringtones only. Each failure shows a toast. On success
     * SetRingtoneService gets the item, the playlist folder and the tone type, and reports back by
     * broadcast.
     */
    private void setItemAsSound(int index, int toneType) {
        boolean cellular;
        AudioItem item;
        Intent setRingtoneIntent;

        if (isExternalStorageMounted()) {
            if (playlist != null) {
                item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                new Object[]{getSoundTypeName(toneType)}), Toast.LENGTH_LONG).show();
                    } else {
                        cellular = isCellularPhone();
                        // Notification and alarm sounds are allowed on any device; only
                        // TYPE_RINGTONE needs a phone radio.
                        if (cellular || toneType != RingtoneManager.TYPE_RINGTONE) {
                            setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", toneType);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    new Object[]{getSoundTypeName(toneType)}), Toast.LENGTH_LONG).show();
        }

    } // end setItemAsSound()


    /**
     * Storage-permission step of setting a sound. The pending values are stored first, because the
     * rationale dialog and onRequestPermissionsResult read them later. With the permission held,
     * it acts at once and clears them.
     */
    private void setSoundWithPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        // Any result but PERMISSION_GRANTED starts a permission request.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            // When Android says a rationale should be shown, the explanation dialog comes first
            // and the request is made only from its OK button; otherwise the system prompt is
            // shown straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from pendingRequestCode when OK is
                                // pressed, so onRequestPermissionsResult receives 1, 2 or 3 and
                                // picks the matching tone type.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578022516_8857d17880.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                        }
                    } // end onClick()
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    } // end onCancel()
                });
            } else

                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
        } else {
            // Codes 1, 2 and 3 map to ringtone, notification and alarm; any other code does
            // nothing but still clears the pending request.
            switch (requestCode) {
                case 1:
                    setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    } // end setSoundWithPermission()

    /**
     * Applies the mode to the service, to the current playlist and to the REPEAT_MODE preference,
     * which currentRepeatMode falls back to. The toast appears only for non-empty messages, so the
     * menu paths that pass null change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        prefs = getAudioPreferences();
        if (prefs != null) {
            prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    } // end setRepeatMode()


    /**
     * Sets the mode on this playlist and on the service's playlist, which after a sync may be the
     * same object. It also stores PLAYLIST_MODE. The toast follows the same empty-message rule as
     * setRepeatMode.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;
        Playlist servicePlaylist;

        if (playlist != null) {
            playlist.shuffleMode = mode;
        }

        servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }

        prefs = getAudioPreferences();
        if (prefs != null) {
            prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    } // end setShuffleMode()

    /**
     * Finds and caches the time view on first use; all time updates go through here, so a layout
     * without time_current simply shows nothing.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    } // end setTimeText()

    /**
     * statusText is updated even when the view cannot be found, so the saved state still holds the
     * latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    } // end setTrackTitle()


    /**
     * -1 means no swatch text colour was given, so the text colour is taken from the toolbar theme
     * attribute; if that attribute does not resolve, the previous toolbarTextColor stays. The tint
     * derives from the final text colour and the theme accent. The colour is then applied to the
     * play, pause and stop icons and to the title and time text.
     */
    private void applyThemeColors(int swatchTextColor) {
        if (swatchTextColor == -1) {
            int resolveAttribute = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (resolveAttribute != 0) {
                swatchTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resolveAttribute));
                toolbarTextColor = swatchTextColor;
            }
        } else {
            toolbarTextColor = swatchTextColor;
        }
        tintColor = toolbarTextColor;
        int resolveAttribute = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (resolveAttribute != 0) {
            tintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, resolveAttribute), toolbarTextColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(toolbarTextColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(toolbarTextColor);
        }
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
        }
    } // end applyThemeColors()

    /**
     * The same click listener is used for both buttons, so each caller tells OK from Cancel by the
     * which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    } // end showPermissionDialog()

    /**
     * A single Toast is reused and its text replaced, so quick repeated toggles update one message
     * instead of queueing several.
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
    } // end showToast()

    /**
     * Called from the track info listeners. The task and item are cleared first, so saved
     * state no longer reports a fetch in progress. The dialog work is posted to the handler made
     * in the constructor, which runs it on the activity's main thread. Progress dialog 3 is
     * removed before info dialog 2 is shown.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {

        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    String shoutcastInfo;

                    removeDialog(3);
                    // Null, or the object that ShoutcastStats.empty() returns (compared by
                    // reference), means no station statistics: only the item title is shown and
                    // the statistics section stays empty.
                    if (stats == null || stats == ShoutcastStats.empty()) {
                        trackInfoTitle = item.title;
                        shoutcastInfo = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        // With a song title, the dialog title is the item title, two line
                        // separators, then the song, for example "Station" above "Artist - Song";
                        // without one it is the item title alone.
                        trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + separator + separator + stats.getSongTitle() : item.title;
                        // A non-zero status counts as online; the lines that follow list current
                        // and unique listeners, peak, maximum and bitrate, one per line.
                        String status = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastInfo = status + separator +
                                getString(R.string.metadata_current_listeners, new Object[]{stats.currentListeners, stats.uniqueListeners}) + separator +
                                getString(R.string.metadata_peak_listeners, new Object[]{stats.peakListeners}) + separator +
                                getString(R.string.metadata_max_listeners, new Object[]{stats.maxListeners}) + separator +
                                getString(R.string.metadata_bitrate, new Object[]{stats.bitrate});
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // A stream gets no artist, album and year; a file gets the tags its lookup put
                    // on the item. Either way no values from an earlier item appear.
                    trackInfoArtist = item.type.isLiveStream() ? "" : item.artist;
                    trackInfoAlbum = item.type.isLiveStream() ? "" : item.album;
                    trackInfoYear = item.type.isLiveStream() ? "" : item.year;
                    trackInfoDescription = item.description;
                    // A new item's dialog starts scrolled to the top; only a recreated dialog gets
                    // the saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastHtml(item.uri);
                } // end run()
            }); // end new Runnable()
        } // end if()
    } // end showTrackInfo()

    /**
     * If the options menu has not been built yet, the request is remembered in
     * startProgressPending and replayed by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    } // end startRefreshAnimation()

    /**
     * The pending flag is cleared even without a menu item, so a later menu build does not start
     * an animation that was already stopped.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    } // end stopRefreshAnimation()

    /**
     * Resets the seek bar and time display to zero; the seek bar is looked up here because onStop
     * clears the cached reference.
     */
    private void stopProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    } // end stopProgress()

    /**
     * The time view is forced visible because the last tick may have left it hidden. With no
     * cached time view nothing runs, not even blinkTask.stop.
     */
    private void stopBlinking() {
        if (blinkTask != null && timeCurrentView != null) {
            blinkTask.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    } // end stopBlinking()

    private void startBlinking() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    } // end startBlinking()


    /**
     * Marks the index as current, checks the adapter has an item there, hands the playlist to the
     * service and starts it with a PLAY request for that index. It needs recyclerView from
     * onCreate. Without a service reference only the index changes.
     */
    private void playTrack(int index) {
        PlaylistAdapter adapter;
        AudioItem item;
        Intent playIntent;

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        adapter = (PlaylistAdapter) recyclerView.getAdapter();
        item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                startService(playIntent);

                // Clearing the cached title view makes updateNowPlaying set the title again, since
                // it writes the now-playing text only when trackTitleView is null.
                trackTitleView = null;
                // Without a live binding, it binds with the same intent; onServiceConnected then
                // runs updateNowPlaying. With one, the display updates at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(playIntent, playbackServiceConnectionListener, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            } // end if()
        }
    } // end playTrack()

    /**
     * Background pass that reconciles each playlist item's cache record with the files on storage
     * and with what the service is playing. It returns whether any record changed, and
     * onPostExecute then redraws the list. Started by the cache connection and cancelled in
     * onStop.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578022516_8857d17880 activity;

        @Override
        protected final void onCancelled() {
        } // end onCancelled()

        @Override
        protected final Object doInBackground(Object[] objArr) {

            AudioItem item;
            boolean autoDownload;
            boolean storageAvailable;
            boolean changed;

            Playlist currentPlaylist = activity.playlist;
            changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                storageAvailable = CacheSettings.isStorageAvailable();
                autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // isPlaying here means the service holds this playlist. When it does not,
                    // currentItem is AudioItem.empty(), which the per-item comparison checks
                    // against.
                    boolean isPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int numTracks = activity.playlist.size();
                    for (int index = 0; index < numTracks && !isCancelled(); index++) {

                        item = activity.playlist.getItem(index);
                        if (item != null) {
                            String trackFile = item.uri;
                            boolean sameAsCurrentItem = item.isSameAs(currentItem);

                            if (activity.audioCacheService.isDownloaded(trackFile)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackFile);

                                // A locked entry whose file is gone, or whose storage is
                                // unavailable, is unlocked. An unlocked DOWNLOADED entry is locked
                                // when its file exists and reset to NONE when it does not.
                                if (cacheItem.locked) {
                                    if (!(storageAvailable && activity.hasCachedFile(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(trackFile, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(trackFile, true);
                                    } else {
                                        activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are downloaded only when auto-download is on, and
                                // never for live streams or items that are not downloadable.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isPlaying || !sameAsCurrentItem)) {
                                    activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current item gets STREAMING or PLAYING while playing,
                            // or PAUSED while paused; any other service state leaves its entry
                            // unchanged through the continue.
                            if (isPlaying && sameAsCurrentItem) {
                                CacheItem.CacheState playingState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        playingState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playingState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    playingState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setStatus(trackFile, playingState);
                                changed = true;
                            }
                        }
                    }  // for()
                } else {
                    // With no playback service, only the lock reconciliation runs. Example: a
                    // DOWNLOADED entry with its file present becomes locked and counts as a
                    // change; a locked entry with its file present is skipped.
                    int nTracks = activity.playlist.size();
                    for (int index = 0; index < nTracks && !isCancelled(); index++) {

                        item = activity.playlist.getItem(index);
                        if (item != null) {
                            String trackFile = item.uri;
                            if (activity.audioCacheService.isDownloaded(trackFile)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackFile);

                                if (cacheItem.locked) {
                                    if (storageAvailable && activity.hasCachedFile(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setLocked(trackFile, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.hasCachedFile(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(trackFile, true);
                                    } else {
                                        activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }  // end for loop
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return changed;
        } // end doInBackground()

        @Override
        protected final void onPostExecute(Object value) {
            Boolean result;
            RecyclerView.Adapter adapter;

            result = (Boolean) value;

            // The result is a Boolean from doInBackground. A cancelled pass or one with no changes
            // leaves the list as it is.
            if (!isCancelled() && result.booleanValue() && activity.recyclerView != null) {
                adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        } // end onPostExecute()
    } // end CacheSyncTask()

    /**
     * The pause button shows and play hides only while the service reports playing and holds this
     * playlist; in every other case play is visible and pause is gone.
     */
    private void updateControls(boolean playing) {

        boolean playZeroOrTwo;

        playZeroOrTwo = playing && isPlaylistPlaying();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (playZeroOrTwo)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (playZeroOrTwo)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    } // end updateControls()

    /**
     * Refreshes title, time and buttons from the service, but only when the service holds this
     * playlist. The title is written only when the cached title view is null, which happens after
     * onStop or playTrack. While playing it starts progressRunnable, which then reschedules
     * itself.
     */
    private void updateNowPlaying() {
        int seek;
        boolean isPlaying;

        if (audioService != null && isPlaylistPlaying()) {

            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                seek = audioService.getPosition();
                if (seek != -1) {
                    setTimeText(TimeFormatter.format(seek));
                } else {
                    setTimeText("0:00");
                }
                isPlaying = audioService.isPlaying();
                if (isPlaying && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updateControls(audioService.isPlaying());
        }

    } // end updateNowPlaying()

    /**
     * Negative indices, such as a row with no adapter position, are ignored.
     */
    @Override
    public final void onItemClick(int index) {

        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();

    } // end onItemClick()

    /**
     * Each entry uses its group as the action code that onContextItemSelected switches on, and
     * uses its item id to carry the track index. Track info (group 6) is offered only when the row
     * has an item, and ringtone (group 1) also needs a phone radio.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        AudioItem item;
        item = null;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled && isCellularPhone())
                    menu.add(1, index, 0, R.string.audio_context_menu_ringtone);

                if (notificationMenuEnabled)
                    menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
                if (alarmMenuEnabled)
                    menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
                if (shareMenuEnabled)
                    menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        } // end if()
    } // end onCreateTrackMenu()

    /**
     * Code 50 is the return from the write-settings screen opened by
     * requestWriteSettingsPermission. If access was granted, the saved request re-enters
     * setSoundWithPermission, which moves on to the storage-permission step; otherwise it is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                        setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    } // end onActivityResult()


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    } // end onBackPressed()


    /**
     * Handles the control bar. Play hands the playlist to the service and starts its current
     * index, or 0 with no playlist. Pause and stop need a service. Prev and next go to the service
     * when it holds this playlist; otherwise they only move this playlist's selection and redraw
     * the list.
     */
    @Override
    public void onClick(View view) {
        int id;
        Intent intent;

        if (view != null) {
            id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {

                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null) {
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", 0);
                    }
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();

                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast naming the new mode.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                switch (repeatMode) {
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
    } // end onClick()


    /**
     * Dispatches context-menu actions by group id, with the track index as the item id; an id of
     * -1 or an unknown group falls through to super. Groups 1 to 3 set sounds, 4 shares, 6 shows
     * track info, 11 to 13 manage downloads, 14 to 18 control playback and progress, and 19
     * deletes a cached file.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId;
        AudioItem audioItem;
        String shareText;
        String title;
        Intent shareIntent;
        Intent cacheIntent;
        PendingIntent autoPlayIntent;
        Intent intent;
        int id = item.getItemId();
        if (id != -1) {
            groupId = item.getGroupId();
            boolean canWriteSettings;
            switch (groupId) {
                case 1:
                    if (!ringtoneMenuEnabled) {
                        return true;
                    }
                    // With write-settings access the request goes on to the storage-permission
                    // step; without it, the settings screen is offered first and onActivityResult
                    // resumes the request.
                    canWriteSettings = canWriteSettings();
                    if (canWriteSettings) {
                        setSoundWithPermission(1, id);
                        return true;
                    }
                    requestWriteSettingsPermission(1, id);
                    return true;
                case 2:
                    if (!notificationMenuEnabled) {
                        return true;
                    }
                    canWriteSettings = canWriteSettings();
                    if (canWriteSettings) {
                        setSoundWithPermission(2, id);
                        return true;
                    }
                    requestWriteSettingsPermission(2, id);
                    return true;
                case 3:
                    if (!alarmMenuEnabled) {
                        return true;
                    }
                    canWriteSettings = canWriteSettings();
                    if (canWriteSettings) {
                        setSoundWithPermission(3, id);
                        return true;
                    }
                    requestWriteSettingsPermission(3, id);
                    return true;
                case 4:
                    if (!shareMenuEnabled) {
                        return true;
                    }

                    shareIntent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            shareText = describeItem(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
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
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            // trackInfoItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to start the fetch.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Each PendingIntent gets its own code from IdGenerator.
                                // PendingIntents whose intents differ only in extras are treated
                                // as the same, so distinct codes keep one download's play request
                                // from replacing another's.
                                int requestCode = IdGenerator.next();

                                title = audioItem.title;
                                intent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", id);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

                                if (playlist != null) {
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id);
                                }
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1578022516_8857d17880_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                                }
                                // The PLAY request carries a PendingIntent for the manager's load
                                // intent on the same playlist file, together with the playlist id
                                // and the manager's action prefix.
                                Intent loadIntent = Shoutcastradio_1578022516_8857d17880_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578022516_8857d17880_playlist.json");
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
                                if (autoPlayIntent != null) {
                                    // With a bound cache service the download is queued directly;
                                    // otherwise the same request goes to AudioCacheService as a
                                    // DOWNLOAD intent carrying the auto-play PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                                    } else {
                                        cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                        startService(cacheIntent);
                                    }
                                    getAnalyticsEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(audioItem.uri);
                                } else {
                                    cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(id);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause and stop (group 17) act only when the service holds this playlist and
                    // the chosen row is its current track; otherwise the selection is consumed
                    // without effect.
                    boolean sameAsPlaylist = false;
                    if (audioService != null && playlist != null) {
                        sameAsPlaylist = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    }
                    if (sameAsPlaylist) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        break;
                    }
                    break;
                case 17:
                    boolean playingThisTrack = false;
                    if (audioService != null && playlist != null) {
                        playingThisTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
                    }
                    if (playingThisTrack) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        break;
                    }
                    break;
                case 18:
                    boolean resetProgress = false;
                    // Resetting progress stops playback first when the row is the track being
                    // played, then sets its saved progress to 0 in the cache; for other rows only
                    // the cache progress is reset. The list redraws only if a reset happened.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }
                            resetProgress = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            resetProgress = true;
                        }
                        if (resetProgress) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            } else {
                                cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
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
        return super.onContextItemSelected(item);
    } // end onContextItemSelected()

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578022516_8857d17880_activity_title);
        // The radio controls layout is inflated into the music_controls stub; the stub is hidden
        // if inflation yields nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated controls keep the id given in their own layout
            // instead of taking a new one.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appId == -1) {
            appId = AppInfo.getNameId(this);
        }

        boolean needPlaylistRefresh = false;
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means a fetch was in flight when the activity was recreated;
            // that, like an open info dialog, makes the playlist load below use a zero max age.
            needPlaylistRefresh = trackInfoItem != null;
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
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {

            // Auto-play is read only on a fresh launch; after recreation the saved state wins and
            // no track is started again.
            autoPlayTrackIndex = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);

        }
        // Example: a launch from the home screen has no saved state and no notification flag, so
        // autoPlayPending is true and the first track plays once the service connects, if it is
        // stopped.
        autoPlayPending = (savedInstanceState == null) && !fromNotification;

        // When the manager is not already loading, an expandable playlist is requested with a LOAD
        // intent, whose result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        if (!Shoutcastradio_1578022516_8857d17880_PlaylistManager.isLoading(this)) {

            Playlist.PlaylistExpander playlistExpander;
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022516_8857d17880_track_types, R.array.Shoutcastradio_1578022516_8857d17880_track_files);
            if (playlistExpandable) {

                Intent loadIntent;
                long maxAgeMillisecs;

                needRefresh = true;
                maxAgeMillisecs = 0L;
                if (!(showingTrackInfo || needPlaylistRefresh)) {
                    // 86400000 ms is 24 hours, the largest age of a saved playlist file accepted
                    // on a normal start; 0 is used when track info is open or being fetched.
                    maxAgeMillisecs = 86400000L;
                }
                loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578022516_8857d17880_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022516_8857d17880_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
                startService(loadIntent);

            } else {

                // A playlist that cannot be expanded is built straight from the resource arrays
                // and shown at once. key and id must stay identical to expandPlaylist so
                // both paths produce matching playlists.
                playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Shoutcastradio_1578022516_8857d17880/radio_playlist_30";
                playlistExpander = playlistExpander.fromResources(this, R.array.Shoutcastradio_1578022516_8857d17880_track_files, R.array.Shoutcastradio_1578022516_8857d17880_track_titles, R.array.Shoutcastradio_1578022516_8857d17880_track_descriptions, R.array.Shoutcastradio_1578022516_8857d17880_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.id = getClass().getName();
                playlist = playlistExpander.build();
                refreshList();

            }
        } else {

            // A load is already running. On a fresh launch the flags are recomputed from the
            // resources; after recreation the restored values are kept. The refresh animation
            // resumes if an expansion is in progress.
            if (savedInstanceState == null) {
                needRefresh = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022516_8857d17880_track_types, R.array.Shoutcastradio_1578022516_8857d17880_track_files);
                playlistExpandable = needRefresh;
            }
            if (Shoutcastradio_1578022516_8857d17880_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout banner = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, banner);

        // The display rotation is recorded in lastRotation.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Applies the theme's default colours until onToolbarSwatchReady supplies swatch colours.
        applyThemeColors(-1);
    } // end onCreate()

    /**
     * Dialog 2 is the track info view, inflated once and kept in trackInfoView for onPrepareDialog
     * and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog; cancelling it stops a
     * running fetch and removes the dialog so the next showDialog(3) builds and prepares it again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        dialog = null;

        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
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
    } // end onCreateDialog()

    /**
     * Share is forced into the action bar when shareActionVisible is set and removed otherwise.
     * The refresh item is kept only when needRefresh is set, and any animation requested before
     * the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater;

        menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionVisible) {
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
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    } // end onCreateOptionsMenu()

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout banner = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, banner);
    } // end onDelayedAdLoad()

    /**
     * A running info fetch is cancelled and the service reference dropped before the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    } // end onDestroy()


    /**
     * Share text comes from the active service's now-playing text plus the item URL, or else from
     * describeItem on the playlist's current item. With no text it falls back to the app name.
     * Shuffle items leave result false, so super also sees them; the repeat items need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent;
        int id = item.getItemId();
        String emptyText = "";
        String appName;
        String shareText;
        AudioItem rawAudioItem;
        boolean result = false;
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.share:
                if (audioService != null && audioService.isActive()) {
                    shareText = audioService.getNowPlayingText();
                    if (shareText != null && shareText.length() > 0 && !shareText.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, shareText);
                    } else {
                        shareText = emptyText;
                    }
                    rawAudioItem = audioService.getCurrentItem();
                    if (rawAudioItem != null && rawAudioItem.hasUrl()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText += rawAudioItem.uri;
                    }
                } else if (playlist == null || playlist.getCurrentIndex() == -1) {
                    shareText = emptyText;
                } else {
                    rawAudioItem = playlist.getCurrentItem();
                    shareText = describeItem(rawAudioItem);
                }
                if (shareText.length() == 0) {
                    appName = AppInfo.getAppName(this, appId);
                    shareText = getString(R.string.listening_to, appName);
                }
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so the rebuilt list can return to
                // it through refreshList.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, (String) null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, (String) null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, (String) null);
                    result = true;
                    break;

                } else {
                    result = false;
                    break;
                }
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, (String) null);
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, (String) null);
                    result = true;
                    break;
                } else {
                    result = false;
                    break;
                }

            default:
                result = false;
                break;
        }
        if (result) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected()

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    } // end onPrepareOptionsMenu()

    /**
     * Saves the list position and playback index each time the activity leaves the foreground, and
     * clears the retain flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingConfig = false;
    } // end onPause()

    /**
     * For dialog 2 it fills each section and hides its heading, divider and text when the value is
     * empty. For dialog 3 it starts the background fetch for trackInfoItem. Live streams use
     * StreamInfoTask, assets use AssetInfoTask, and other items use HtmlInfoTask; all of them end
     * in showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        StreamInfoTask streamInfoTask;

        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog lays out its text;
                            // scrolling earlier would be limited to the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
            // Copied into a final local so the listeners below keep this item even if
            // trackInfoItem is cleared meanwhile.
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {

                    // A stream whose URI matches the last failure is not fetched again; the dialog
                    // opens at once with no statistics.
                    if (isDifferentFromLastHtml(audioItem.uri)) {
                        trackInfoItem = audioItem;
                        streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            public final void onStatsLoaded(ShoutcastStats stats) {
                                showTrackInfo(audioItem, stats);
                            }

                            public final void onStatsFailed(String html) {
                                if (isDifferentFromLastHtml(html))
                                    lastBadHtml = html;
                                showTrackInfo(audioItem, ShoutcastStats.empty());
                            }  // end onStatsFailed()
                        }); // end new StreamInfoTask.Listener()
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastStats.empty());
                    return;
                }
                trackInfoItem = audioItem;
                TrackInfoTask.Listener infoLoader = new TrackInfoTask.Listener() {
                    public final void onTrackInfoLoaded(String title, String album, String artist, String year) {
                        // Loaded tags go into a new item, with the title falling back to the
                        // item's own; showTrackInfo then reads artist, album and year from it.
                        AudioItem tagged = new AudioItem(audioItem.uri, title != null ? title : audioItem.title, audioItem.description, audioItem.type);
                        tagged.album = album;
                        tagged.artist = artist;
                        tagged.year = year;
                        showTrackInfo(tagged, ShoutcastStats.empty());
                    }

                    public final void onTrackInfoFailed() {
                        if (isDifferentFromLastHtml(audioItem.uri)) {
                            lastBadHtml = audioItem.uri;
                        }
                        showTrackInfo(audioItem, ShoutcastStats.empty());
                    } // end onTrackInfoFailed()
                }; // end new TrackInfoTask.Listener()

                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoLoader);
                    trackInfoTask = assetInfoTask;
                    try {
                        AssetFileDescriptor assetFileDescriptor;
                        String url = audioItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String assetLocation = url;
                        // Assets live under the playlist folder when one is set: for example
                        // folder "radio" and file "a.mp3" open "radio/a.mp3".
                        if (folder != null && !"".equals(folder)) {
                            assetLocation = folder + "/" + url;
                        }
                        assetFileDescriptor = getAssets().openFd(assetLocation);
                        assetInfoTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                    } catch (IOException e) {
                        // When the asset cannot be opened, the fetch state is cleared and an error
                        // toast naming the URI is posted to the handler.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    String error = getString(R.string.error_accessing_path, new Object[]{audioItem.uri});
                                    Toast.makeText(Shoutcastradio_1578022516_8857d17880.this, error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } else {
                    HtmlInfoTask htmlInfoTask = new HtmlInfoTask(infoLoader);
                    trackInfoTask = htmlInfoTask;
                    htmlInfoTask.execute(new String[]{audioItem.uri});
                }
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        String error = getString(R.string.error_unable_to_get_track_info);
                        Toast.makeText(Shoutcastradio_1578022516_8857d17880.this, error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    } // end onPrepareDialog()

    /**
     * Codes 1 to 3 set the pending track as ringtone, notification or alarm sound when the first
     * permission was granted; an empty result array, which Android gives when the request was
     * interrupted, does nothing. The pending request is cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;

    } // end onRequestPermissionsResult()

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ad banner is refreshed on restart only for expandable playlists.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    } // end onRestart()

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    } // end onRestoreInstanceState()

    @Override
    public void onResume() {
        super.onResume();
    } // end onResume()

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    } // end onRetainCustomNonConfigurationInstance()

    /**
     * Saves the fetch in flight, the last failed lookup, and the dialog contents with their
     * current scroll offset, along with the refresh flags and title, so onCreate can rebuild the
     * same state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        View scrollView;
        super.onSaveInstanceState(outState);

        // GettingTrackInfo is written only while a fetch is in flight; onCreate reads its presence
        // as "fetch was running".
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    } // end onSaveInstanceState()

    /**
     * Binds to the playback service with a START request unless it is already bound or binding. It
     * binds the cache service and registers the three local receivers, then updates the
     * now-playing display. onStop undoes each of these, so each start begins from unbound and
     * unregistered.
     */
    @Override
    public void onStart() {

        super.onStart();
        // The player type preference is re-read on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        Intent startIntent;

        if (!(this.serviceBound || this.serviceBindRequested)) {
            this.serviceBindRequested = true;
            startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            this.bindService(startIntent, this.playbackServiceConnectionListener, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and clears the field, so there is one registration per started period.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");

            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }

        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }

        }
        updateNowPlaying();

    } // end onStart()

    /**
     * Saves an expandable playlist unless the manager is already saving it, cancels the cache
     * sync, unbinds both services and unregisters the receivers. It clears the cached title view
     * and seek bar so they are looked up again, and stops the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578022516_8857d17880_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // The bind-requested flag is reset only together with an existing binding; a bind still
        // pending here keeps it set.
        if (serviceBound) {
            unbindService(playbackServiceConnectionListener);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    } // end onStop()

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor) {
        // -1 means no swatch colour; the controls background is coloured only for a real swatch,
        // while text colours are applied either way.
        if (swatchColor != -1) {
            toolbarSwatch = swatchColor;
            LinearLayout llControls = (LinearLayout) findViewById(R.id.music_controls);
            if (llControls != null) {
                llControls.setBackgroundColor(toolbarSwatch);
            }
        }
        applyThemeColors(swatchTextColor);
    } // end onToolbarSwatchReady()

    @Override
    protected void onUserLeaveHint() {
    } // end onUserLeaveHint()

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService; both are matched but
     * neither action changes anything here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;

            action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }

        }    // end onReceive()

    }  // end SetRingtoneReceiver()


    /**
     * Installs playlists produced by the manager service. LOADED and EXPANDED both keep the
     * current repeat and shuffle modes, sync the service, redraw the list and hand the list to the
     * service when it was playing the old one. NOT_LOADED starts an expansion instead.
     * ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;

            String status;
            PlaylistStatus statusCode;

            action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean isPlaying = true;

                // Checked against the old playlist before it is replaced. No service gives false,
                // and a service with no playlist gives true, so the new list is handed over.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    isPlaying = false;
                }

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist temp;
                temp = Shoutcastradio_1578022516_8857d17880_PlaylistManager.getCurrentPlaylist();

                if (temp != null) {
                    playlist = temp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    Shoutcastradio_1578022516_8857d17880.this.refreshList();
                    // A loaded list is saved again through the manager; the expanded path does not
                    // do this, because its request already asked for a save.
                    savePlaylistToFile();
                    if (isPlaying) {
                        audioService.setPlaylist(Shoutcastradio_1578022516_8857d17880.this.playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlaying();

                    if (audioService != null) {
                        if (isPlaylistPlaying()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                startBlinking();
                            }
                        }
                    }
                }
                return;
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so one is expanded from the resources; the
                // result arrives as PLAYLIST_EXPANDED.
                expandPlaylist();
                return;
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    isPlaying = false;
                }

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist;
                currentPlaylist = Shoutcastradio_1578022516_8857d17880_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (isPlaying) {
                        audioService.setPlaylist(Shoutcastradio_1578022516_8857d17880.this.playlist);
                        audioService.playerType = 3;
                    }
                } // end if()
                stopRefreshAnimation();
                return;
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager.broadcast.ERROR".equals(action)) {

                status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must be a PlaylistStatus constant name, or valueOf throws;
                    // only ERROR_EXPANDING has an effect.
                    statusCode = PlaylistStatus.valueOf(status);
                    switch (statusCode) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();

                            break;
                        default:
                            break;
                    }
                }
            }
        }  // end onReceive()
    }  // end PlaylistManagerReceiver()


    /**
     * Reflects player broadcasts in the controls, but only while the service holds this playlist;
     * broadcasts about other lists are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String nowPlayingText;
            AudioService.PlaybackState playbackState;
            int position;
            String errorMessage;

            if (isPlaylistPlaying()) {

                if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                    // The state extra must name an AudioService.PlaybackState constant; after any
                    // state change the list redraws so rows can show the new state.
                    playbackState = AudioService.PlaybackState.valueOf(state);

                    switch (playbackState) {
                        case Playing:  /* track is playing */
                            updateNowPlaying();
                            updateControls(true);
                            stopBlinking();
                            break;
                        case Paused:  /* playing paused */
                            updateControls(false);
                            startBlinking();
                            break;
                        case Stopped:  /* playing stopped */
                            stopProgress();
                            updateControls(false);
                            stopBlinking();
                            // On stop a real track title is cleared, but the no_track text is left
                            // in place.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Preparing:  /* preparing to play */
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updateControls(true);
                            stopBlinking();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;
                        default:
                            break;
                    }
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }  // end if()
                } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(position));
                    }
                    return;
                } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                    // An empty text shows no_track. A real text that arrives while stopped and
                    // after a real title is replaced by blank, so the stop state keeps its cleared
                    // title.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = getString(R.string.no_track);
                    } else if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    setTrackTitle(nowPlayingText);
                    return;
                } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                    errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            } // end if()
        }  // end onReceive()
    }  // end AudioServiceReceiver()


    /**
     * Its onReceive does nothing, so any broadcast delivered to it is ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        } // end onReceive()

    }  // end AudioCacheServiceReceiver

}  // end Shoutcastradio_1578022516_8857d17880
