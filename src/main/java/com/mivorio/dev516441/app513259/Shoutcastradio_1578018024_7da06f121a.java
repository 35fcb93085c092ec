/*
 * Presents a station list built from resource arrays, plays it through a bound AudioService,
 * tracks downloads through a bound AudioCacheService and mirrors playback in the bottom controls.
 * The playlist is either built directly in onCreate or loaded and expanded by the playlist manager
 * service, whose broadcasts hand the result to PlaylistManagerReceiver; that receiver syncs the
 * list with the player and refreshes the RecyclerView adapter. onStart binds both services and
 * registers three local receivers, and onStop saves the playlist, cancels cache syncing, unbinds
 * and unregisters, so callbacks that touch audioService or audioCacheService must allow for null.
 * Row context menus lead to ringtone setting through a chain of permission steps, sharing, cache
 * actions and a track info dialog whose data is fetched in the background. A requested auto play
 * is used once, by whichever of the service connection or refreshPlaylistAdapter first finds both
 * the playlist and the service present.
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
 * Handles control clicks by view id and receives row clicks and row context menus from the
 * PlaylistAdapter, which gets this activity for both listener roles in refreshPlaylistAdapter;
 * onCreate registers it as the click listener of the play, pause and stop buttons.
 */
public class Shoutcastradio_1578018024_7da06f121a extends com.mivorio.dev516441.app513259.MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Managed dialog ids: DIALOG_GET_TRACK_INFO is an indeterminate progress dialog whose
     * onPrepareDialog starts the fetch, and DIALOG_SHOW_TRACK_INFO shows the fetched fields once a
     * fetch callback posts showDialog for it.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Context menu group ids. onCreateItemContextMenu stores the row position as each item's id,
     * so onContextItemSelected switches on the group and reads the position back from getItemId.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_AUTO_PLAY = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET_PLAYBACK = 18;
    private static final int GROUP_DELETE = 19;

    /**
     * Request codes for the write-storage permission. RINGTONE, NOTIFICATION and ALARM go to
     * ActivityCompat.requestPermissions and later choose the RingtoneManager type in
     * onRequestPermissionsResult; PERMISSION_REQUEST_NONE marks that no request is pending.
     */
    private static final int PERMISSION_REQUEST_NONE = -1;
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;
    /**
     * Request code for the system write-settings screen opened by requestWriteSettings;
     * onActivityResult uses it to resume the pending ringtone request when the user comes back.
     */
    private static final int RINGTONE_PERMISSION_SETTINGS = 50;

    /**
     * Contents of the track info dialog. They are filled just before
     * showDialog(DIALOG_SHOW_TRACK_INFO), read by onPrepareDialog, and written to the saved
     * instance state so a recreated activity can show the same text and scroll position again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is set before the progress dialog opens, cleared
     * when the fetch finishes, fails or is cancelled, and saved as a parcelable so onCreate can
     * tell that a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running fetch; the stream, asset and page tasks are all assigned here so the progress
     * dialog's cancel listener and onDestroy can cancel whichever one is running.
     */
    TrackInfoTask trackInfoTask;
    /**
     * True while the result dialog should be filled; onPrepareDialog leaves the views untouched
     * when it is false, and the dialog's OK button and cancel both clear it.
     */
    boolean showingTrackInfo;
    /**
     * Value compared by isNewBadHtml and carried through the saved instance state under the key
     * LastBad7Html; volatile makes a write from one thread visible to the others.
     */
    volatile String lastBadHtml;
    /**
     * Holds -1 until onCreate replaces it with AppInfo.getNameId; afterwards it is passed to
     * AppInfo.getAppName to build the fallback share text.
     */
    int defaultTint = -1;

    private static boolean firstRun = true;
    /**
     * Set by the cache connection callbacks and cleared in onStop, so onStart binds the cache
     * service only when no binding is live.
     */
    private boolean cacheBound;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private View trackInfoView;
    /**
     * Null until the cache service connects; the download and delete menu actions fall back to
     * starting the service with an intent while it is null.
     */
    private AudioCacheService audioCacheService;
    private TrackInfoLoader cacheObserver;
    /**
     * Local broadcast hub; the audio, ringtone and playlist receivers are registered on it in
     * onStart and removed in onStop.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Refresh action from the options menu, null until onCreateOptionsMenu finds it or when that
     * method drops it; while it is null startRefreshAnimation only records the request in
     * startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Playlist shown in the list. The service connection can swap it for the service's own object
     * when both describe the same list, so index and state changes made by the service show up
     * here too.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Bound audio service, null until onServiceConnected gives it a value and again after
     * onDestroy. Every use below checks it or goes through isPlayingCurrentPlaylist, which does.
     */
    private AudioService audioService;
    /**
     * serviceBound mirrors a live binding; serviceBindRequested marks a bind already sent, so
     * onStart and playTrack do not bind a second time while the first bind is pending. onStop
     * resets both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private int toolbarColor;
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;
    /**
     * Overwritten in onStart from PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Pending permission request, kept while the explanation dialog, system prompt or settings
     * screen is open. permissionRingtoneType holds the row position that later becomes
     * startSetRingtone's first argument; both go back to -1 once the request is served or dropped.
     */
    private int permissionRequestCode = -1;
    private int permissionRingtoneType = -1;
    /**
     * Registered receivers, null while unregistered, so onStart registers each one only once and
     * onStop unregisters only what is live.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();
    /**
     * Switches for the track context menu; onContextItemSelected checks them again before acting
     * on the ringtone, notification, alarm and share groups.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;                // Adds a Share item to the track context menu
    private boolean shareMenuEnabled = true;            // Shows a Share action in the options menu
    /**
     * Visibility the blink runnable applies on its next run before flipping the flag.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity on the main thread; fetch callbacks post through it so dialog
     * changes run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * True only on a fresh launch that did not come from a notification; asks for track 0 once the
     * playlist and the service are both available, unless autoPlayTrackIndex names another track.
     */
    private boolean autoPlayOnStart;
    /**
     * Set when an instance is retained across a configuration change and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Single toast reused by showToast so a new shuffle or repeat message replaces the one showing
     * instead of queueing behind it.
     */
    private Toast toast = null;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Whether the resource arrays hold entries that need expanding. It chooses the manager load
     * path in onCreate, enables saving in onStop and the ad refresh in onRestart, and survives
     * recreation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; onCreate sets it whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records a refresh animation asked for before the menu existed; onCreateOptionsMenu starts it
     * once refreshMenuItem is found, and stopRefreshAnimation clears it.
     */
    private boolean startProgressWhenReady;
    /**
     * Last text put in the track title, saved in the bundle and reapplied in onCreate; the audio
     * receiver compares it with the no_track string before blanking the title.
     */
    private String statusText;
    /**
     * Cache reconciliation started on each cache service connect and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, read only on a fresh create; -1
     * means none. When set it wins over autoPlayOnStart.
     */
    private int autoPlayTrackIndex = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateMediaControls();
            // A service paused on this playlist makes the current time blink, the same signal the
            // audio receiver gives on a Paused broadcast.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // A non-empty service playlist is adopted only when it is the same list, so the
            // service keeps playing another screen's list untouched; a missing or empty service
            // playlist is replaced by this one.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Use the service's copy when it is playing this playlist
                    if (playlist.isSameAs(servicePlaylist)) {
                        // From here on the activity and the service share one playlist object, and
                        // the adapter is switched to it so rows reflect the service's current
                        // index and state.
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack index takes precedence over the start-of-screen auto
                // play of track 0. Both are cleared so auto play fires once, whether this callback
                // or refreshPlaylistAdapter gets there first; either plays only when the service is
                // stopped or paused on another playlist.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                if (autoPlayTrackIndex >= 0) {
                    if (mayPlay)
                        playTrack(autoPlayTrackIndex);
                    // The index and the start flag are both cleared even when mayPlay is false, so
                    // a later refreshPlaylistAdapter does not try again; the early return keeps
                    // track 0 from also being played.
                    autoPlayTrackIndex = -1;
                    autoPlayOnStart = false;
                    return;
                }
                if (autoPlayOnStart) {
                    if (mayPlay)
                        playTrack(0);
                    autoPlayOnStart = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared here; serviceBindRequested and audioService keep
            // their values.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // On connect the shared cache file is chosen, mergeAndDelete gets this screen's own
            // cache file name, and only then does the sync task start, so it works on the selected
            // file.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578018024_7da06f121a_cache.dat");
            // A new task per connect. It receives the activity through a field rather than a
            // constructor argument, so the field must be set before execute.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578018024_7da06f121a.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheObserver = null;
        }
    };

    // Toggles the current time text while playback is paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // The view is looked up lazily by setCurrentTimeText, so the runnable may fire before
            // it exists; the flag flips only when the view is there.
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisible = !timeVisible;
            }
        }
    });

    // Updates the playback position once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Reschedules itself one second later only while the service reports playing, so a
            // pause or stop ends the loop with the last position left on screen; a position of -1
            // shows 0:00.
            if (audioService != null) {
                // With a seek bar the bar moves as well and the next run is posted on the bar;
                // without one only the time text changes and the next run is posted on the time
                // view.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        // The -1 position is passed to the seek bar as it is, while the text shows
                        // 0:00.
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private boolean isNewBadHtml(String newHtml) {
        // Returns true only for a non-null string that differs from lastBadHtml. Example:
        // lastBadHtml null and "a" gives true, "a" against "a" gives false, and null gives false.
        if (newHtml != null) {
            if (!newHtml.equals(lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    private String buildNowPlayingText(AudioItem item) {
        // Builds a share line from title, then album, artist and year inside parentheses in that
        // order joined by ", ", then the URL when the item has one. Example: title "Song", no
        // album, artist "Band", year "1999" gives "Song (Band, 1999)", then a space and the uri if
        // hasUrl.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean album_text = album != null && album.length() > 0;
                boolean artist_text = artist != null && artist.length() > 0;
                boolean year_text = year != null && year.length() > 0;
                if (album_text || artist_text || year_text) {
                    title += " (";
                    if (album_text) {
                        title += album;
                        if (artist_text) {
                            title += ", " + artist;
                        }
                        if (year_text) {
                            title += ", " + year;
                        }
                    } else if (artist_text) {
                        title += artist;
                        if (year_text) {
                            title += ", " + year;
                        }
                    } else if (year_text) {
                        title += year;
                    }
                    title += ")";
                }
                // The URL goes after the title and parenthesised details, separated from them by
                // one space.
                if (item.hasUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                text = title;
            } else {
                // Fall back to the file name when the track has no title
                String fn = item.uri;
                if (fn != null && fn.length() > 0) {
                    title = item.uri;
                    if (title != null)
                        text = title;
                }
            }
        }
        // With a null item, or no title and no uri, text stays empty but the listening_to string
        // is still formatted with it, so callers get the resource text with an empty argument
        // rather than an empty result.
        return getString(R.string.listening_to, text);
    }

    private boolean isCachedFileAvailable(String fileName) {
        // True only with a bound cache service, a non-empty name and an existing file at the path
        // the service maps that name to.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Reconciles the cache records of every playlist item with the cache settings and the current
     * playback on a background thread, then redraws the list if any record changed. It reads the
     * activity's fields directly from the background thread.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578018024_7da06f121a activity;

        @Override
        protected final Object doInBackground(Object[] p1) {
            boolean modified = false;
            // Nothing happens without both a playlist and a cache service; with an audio service
            // bound the loop also marks the current item's playback state, otherwise only the lock
            // rules below run.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another list an empty placeholder item stands in as
                    // the current one; the playback branches below also require playingPlaylist,
                    // so they are skipped in that case.
                    AudioItem currentItem;
                    if (playingPlaylist)
                        currentItem = activity.audioService.getCurrentItem();
                    else
                        currentItem = AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Stop if this task has been cancelled
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        String key = item.uri;
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        // Lock rules for downloaded items. Example: a locked entry with caching
                        // disabled or its file gone is unlocked; an unlocked DOWNLOADED entry with
                        // caching on and its file present becomes locked, and with the file gone
                        // its status falls back to NONE.
                        if (activity.audioCacheService.isDownloaded(key)) {
                            CacheItem ci = activity.audioCacheService.getCacheItem(key);
                            if (ci.locked) {
                                boolean allowCaching = cacheEnabled && activity.isCachedFileAvailable(ci.fileName);
                                if (!allowCaching) {
                                    activity.audioCacheService.setLocked(key, false);
                                    modified = true;
                                }
                            } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean allowCaching = cacheEnabled && activity.isCachedFileAvailable(ci.fileName);
                                if (allowCaching) {
                                    activity.audioCacheService.setLocked(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }
                            CacheItem.CacheState state = ci.state;
                            // Queued items start downloading here when auto download is on, except
                            // live streams and items that are not downloadable.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.downloadFile(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                // If not playing clear the playing status
                                if ((!playingPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }
                        // If playing then set item appropriately
                        if (playingPlaylist) {
                            if (isCurrentItem) {
                                CacheItem.CacheState state;
                                // Only a playing or paused current item gets a new status; a
                                // current item the service holds stopped keeps whatever status it
                                // had.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        state = CacheItem.CacheState.STREAMING;
                                    else
                                        state = CacheItem.CacheState.PLAYING;
                                    activity.audioCacheService.setStatus(key, state);
                                    modified = true;
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                    activity.audioCacheService.setStatus(key, state);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Same lock rules as above, without the queue, stale-status or current-item
                    // handling, because no audio service is bound to ask.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Stop if this task has been cancelled
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        String key = item.uri;
                        if (activity.audioCacheService.isDownloaded(key)) {
                            CacheItem ci = activity.audioCacheService.getCacheItem(key);
                            if (ci.locked) {
                                boolean allowCaching = cacheEnabled && activity.isCachedFileAvailable(ci.fileName);
                                if (!allowCaching) {
                                    activity.audioCacheService.setLocked(key, false);
                                    modified = true;
                                }
                            } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean allowCaching = cacheEnabled && activity.isCachedFileAvailable(ci.fileName);
                                if (allowCaching) {
                                    activity.audioCacheService.setLocked(key, true);
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return modified;
        }

        @Override
        protected final void onCancelled() {
            // Suppress result
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread after the background pass; a cancelled task or an unchanged
            // cache leaves the list as it is.
            Boolean modified = (Boolean)result;
            if (!isCancelled()) {
                if (modified) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // Show track info modal dialog
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        // Clears the fetch state at once, then moves all dialog work to the main thread through
        // handler, since this is called from the stats listener rather than a UI callback.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcastDescription;
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    // With stats, the stream's current song goes below the item title after two
                    // line separators, and five lines of status, listeners, peak, maximum and
                    // bitrate go to trackInfoShoutcast. Example: title "Radio" and song "Tune"
                    // give "Radio", an empty line, then "Tune"; an empty song keeps just "Radio".
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        String nl = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + nl + nl + stats.getSongTitle();
                        else
                            trackInfoTitle = item.title;
                        // A status of 0 reads as offline, any other value as online.
                        shoutcastDescription = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                                + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + nl
                                + getString(R.string.metadata_peak_listeners, stats.peakListeners) + nl
                                + getString(R.string.metadata_max_listeners, stats.maxListeners) + nl
                                + getString(R.string.metadata_bitrate, stats.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastDescription = "";
                    }
                    trackInfoShoutcast = shoutcastDescription;
                    // Streams carry no tag fields here, so artist, album and year are blanked and
                    // onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // The scroll offset is reset so a newly shown result starts at the top rather
                    // than where an earlier dialog was left.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private void setPlaylistMode(Playlist.ShuffleMode mode, String msg) {
        // Applies the mode to both the local and the service playlist, then stores its name under
        // PLAYLIST_MODE, which getPlaylistMode reads before anything else; commit writes
        // synchronously.
        if (playlist != null)
            playlist.shuffleMode = mode;
        Playlist audioServicePlaylist = null;
        if (audioService != null)
            audioServicePlaylist = audioService.getPlaylist();
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        // Menu callers pass null to change the mode silently; the shuffle indicator passes a
        // message to toast.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        // Applies the mode to the service and the local playlist and stores its name under
        // REPEAT_MODE; playlists loaded or expanded by the manager are set back to OFF in
        // PlaylistManagerReceiver.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    // Keeps the service's current track when the service already plays the new playlist
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // Example: the service plays index 5 of the same list and index 5 of its playlist still
        // holds that item, so newPlaylist gets 5. If the list was reordered, the item is searched
        // for in newPlaylist, then its uri, say found at 2, giving 2; not found gives -1 and
        // newPlaylist keeps its own index.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // If the service already holds the local playlist object itself, no index is
                // copied. Only the playback state is carried over below.
                if (servicePlaylist != playlist) {
                    // Returning here skips setPlaylist, so a service busy with a different list
                    // keeps it.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Set item by index first because its easiest and most reliable
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                // Set item by URI if index failed, in case the list was moved.
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else
                            index = -1;
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Whenever the service holds a playlist its player state is copied, so the new
                // playlist reports the same Playing, Paused or Stopped state that saveListState
                // later stores by name.
                newPlaylist.playerState = audioService.getState();
            }
            // The service receives newPlaylist even when it had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Configuration information for parent activities
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static ParentChecker with the "material" key.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported for analytics.
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Localized screen title, also used as the analytics title.
        return getString(R.string.Shoutcastradio_1578018024_7da06f121a_activity_title);
    }

    private void requestWriteStorage(final int requestCode, final int setType) {
        // The request code and row position are stored first so the dialog buttons and
        // onRequestPermissionsResult can finish the request later. Granted permission sets the
        // sound at once; otherwise an explanation dialog or the system prompt follows.
        permissionRequestCode = requestCode;
        permissionRingtoneType = setType;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                switch (i) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the stored request code, which matches requestCode
                                        // unless another request replaced it while the dialog was
                                        // open.
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578018024_7da06f121a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        permissionRequestCode = PERMISSION_REQUEST_NONE;
                                        permissionRingtoneType = PERMISSION_REQUEST_NONE;
                                        break;
                                    default:
                                        permissionRequestCode = PERMISSION_REQUEST_NONE;
                                        permissionRingtoneType = PERMISSION_REQUEST_NONE;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                permissionRequestCode = PERMISSION_REQUEST_NONE;
                                permissionRingtoneType = PERMISSION_REQUEST_NONE;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Shoutcastradio_1578018024_7da06f121a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Example: PERMISSION_REQUEST_NOTIFICATION with row 4 calls startSetRingtone(4,
            // TYPE_NOTIFICATION). Any other code sets nothing, but the pending state is cleared
            // either way.
            switch (requestCode) {
                case PERMISSION_REQUEST_RINGTONE:
                    startSetRingtone(setType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_NOTIFICATION:
                    startSetRingtone(setType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_ALARM:
                    startSetRingtone(setType, RingtoneManager.TYPE_ALARM);
                    break;
            }
            permissionRequestCode = PERMISSION_REQUEST_NONE;
            permissionRingtoneType = PERMISSION_REQUEST_NONE;
        }
    }

    private void startSetRingtone(int position, int setType) {
        // Checks in order: external storage mounted, playlist present, valid position, not a live
        // stream, and for TYPE_RINGTONE a device with telephony; each failure shows a long toast.
        // When all pass, the item, the playlist folder and the type go to SetRingtoneService.
        boolean isExternalStorageMounted = isExternalStorageMounted();
        if (isExternalStorageMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    // Don't do this for live streams
                    if (!item.type.isLiveStream()) {
                        boolean hasTelephony = hasTelephony();
                        // Can't set a ringtone if no phone is available unless this is a notification/alarm sound
                        if (!hasTelephony && setType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // Start the service which will set the ringtone
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The service is started rather than bound, and its RINGTONE_SET and
                            // ERROR broadcasts reach SetRingtoneReceiver.
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", setType);
                            startService(intent);
                        }
                    } else {
                        // getSetTypeName puts the sound kind into the message and throws for any
                        // type other than the three RingtoneManager ones.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSetTypeName(setType)), Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetTypeName(setType)), Toast.LENGTH_LONG).show();
        }
    }

    private void setCurrentTimeText(String text) {
        // The view is found once and cached; onStop clears the seek bar and title references but
        // not this one.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void playTrack(int position) {
        // The index moves before anything else, so the row selection changes even when no service
        // is bound yet.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Playback starts only when the adapter has an item at that position and a service is
        // present; the play action carries the index and the service is started so it outlives the
        // binding.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the reference makes the next updateMediaControls reload the service's now
            // playing text.
            trackTitleView = null;
            // Without a live binding, binds using the same play intent and returns;
            // onServiceConnected then refreshes the controls.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateMediaControls();
        }
    }

    private void setTrackTitleText(String text) {
        // The text is stored before the view lookup, so it is saved in the bundle even when the
        // view is missing.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private String getSetTypeName(int setType) {
        int strResId;
        // Maps a RingtoneManager type to its display name; other values throw
        // IllegalArgumentException.
        switch (setType) {
            case RingtoneManager.TYPE_RINGTONE:
                strResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                strResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                strResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(setType));
        }
        return getString(strResId);
    }

    private static final String getEventName() {
        // Yields "radio_event".
        String eventName = "Radio".toLowerCase();
        return eventName + "_event";
    }

    private void startPlaylistExpand() {
        // Asks the playlist manager to rebuild the playlist from the resource arrays. The
        // descriptor goes into the manager's static slot before the intent is sent, and the result
        // comes back as PLAYLIST_EXPANDED or ERROR, which stop the refresh animation.
        final String playlistfileName = "Shoutcastradio_1578018024_7da06f121a_playlist.json";
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578018024_7da06f121a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578018024_7da06f121a/radio_playlist_8";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        // The stored shuffle mode is kept, while repeat starts OFF.
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        // Both build paths in this class use the class name as id and the same key.
        expander.id = this.getClass().getName();
        Shoutcastradio_1578018024_7da06f121a_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578018024_7da06f121a_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578018024_7da06f121a_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578018024_7da06f121a_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578018024_7da06f121a_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", playlistfileName);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);     // Save expanded playlist
        startService(intent);
        // Started after the service request, so the animation runs until a manager broadcast stops
        // it.
        startRefreshAnimation();
    }

    private void refreshPlaylistAdapter() {
        // Nothing to show before onCreate has set up the list.
        if (recyclerView == null)
            return;

        // The adapter is created on the first call; later calls only hand it the new playlist so
        // scroll state and view holders are kept.
        boolean hasNoPlaylistAdapter = recyclerView.getAdapter() == null;
        if (hasNoPlaylistAdapter) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578018024_7da06f121a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // Show the last page the user was on
        restoreListScroll();

        // Start a requested auto play
        if (playlist != null && audioService != null) {
            // An explicit index wins over track 0. Without a playlist or a service the flags stay
            // set for onServiceConnected to use.
            if (autoPlayTrackIndex >= 0) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Auto play starts only while the service is stopped, or when it is paused on a
                // different playlist. A service already busy is not interrupted.
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (autoPlayOnStart) {
                boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
            } else {
                // No auto play pending, so there is nothing to clear.
                return;
            }
            // Cleared after the attempt even when the service was busy, so auto play is tried
            // once.
            autoPlayOnStart = false;
        }
    }

    private SharedPreferences getAudioPreferences() {
        // Preferences file shared under a fixed name; holds PLAYLIST_MODE and REPEAT_MODE.
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        // Resolves the shuffle mode: stored name first, then the local playlist, then the service,
        // then SEQUENTIAL. Example: nothing stored, no playlist, service in SHUFFLE gives SHUFFLE.
        // Enum valueOf throws IllegalArgumentException for a stored name outside the enum.
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", null);
            if (modeName != null)
                mode = Playlist.ShuffleMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private void restoreListScroll() {
        // Reads the row index from this activity's own preferences, defaulting to 0, the top of
        // the list.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // Saves the first fully visible row; NO_POSITION, as with an empty list, is stored as
            // 0. With a playlist the player state name and current index are stored too.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // playlist.playerState must be non-null here, because its name is
                        // stored.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void stopBlinking() {
        // The view is made visible after stopping, because the timer may have stopped while the
        // text was hidden.
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        // True when the service holds the same playlist, whether it is playing, paused or stopped.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no separate write-settings grant, so writing counts as allowed.
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    private void resetProgress() {
        // Looks the seek bar up if needed and puts both the bar and the time text back to zero.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshAnimation() {
        // The pending flag is set first and cleared only when the item exists, so a request made
        // before the menu is created is replayed by onCreateOptionsMenu.
        startProgressWhenReady = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
    }

    private void updatePlayPauseButtons(boolean visible) {
        // Example: visible true while the service holds this list shows pause and hides play;
        // visible false or another list shows play and hides pause.
        boolean both_visible = false;
        if (visible) {
            if (isPlayingCurrentPlaylist()) {
                both_visible = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (both_visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (both_visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void stopRefreshAnimation() {
        // Clearing the pending flag stops a later menu creation from restarting the animation.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void startBlinking() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    // Update UI for music control
    private void updateMediaControls() {
        // Does nothing unless the service holds this playlist.
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is fetched only when the cached view reference is null, which happens
                // after playTrack or onStop; otherwise the NOW_PLAYING_TEXT broadcast keeps it
                // current.
                if (trackTitleView == null) {
                    setTrackTitleText(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                // Starts the progressUpdater loop one second later while audio is playing.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null)
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            // The buttons follow the service's playing state.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private void savePlaylist() {
        // Saves the current playlist through the manager; the static slot is set before the SAVE
        // intent so the service finds it. Runs in onStop and after PLAYLIST_LOADED.
        final String playlistfileName = "Shoutcastradio_1578018024_7da06f121a_playlist.json";
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578018024_7da06f121a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", playlistfileName);
        Shoutcastradio_1578018024_7da06f121a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions come from rows without a position and are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Items are added only for a valid row; the track info entry needs an item, and every
        // entry's id is the row position.
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);

                    menu.add(GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
                } else
                    menu.setHeaderTitle(R.string.audio_context_menu_title);

                // The ringtone entry also needs a device with telephony, the same test
                // startSetRingtone applies later.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen, a granted permission sends the stored request
        // on to the storage step; otherwise it is dropped.
        switch (requestCode) {
            case RINGTONE_PERMISSION_SETTINGS:
                if (canWriteSettings()) {
                    if (permissionRequestCode != PERMISSION_REQUEST_NONE && permissionRingtoneType != PERMISSION_REQUEST_NONE) {
                        requestWriteStorage(permissionRequestCode, permissionRingtoneType);
                    }
                } else {
                    permissionRequestCode = PERMISSION_REQUEST_NONE;
                    permissionRingtoneType = PERMISSION_REQUEST_NONE;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Dispatches by view id; a null view does nothing.
            int id = v.getId();

            // Play hands the playlist to the service and sends the current index, or 0 without a
            // playlist, with player type 3.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    service.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                    service.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(service);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it holds this list; otherwise
                // just the local selection moves and the rows are redrawn, with no playback
                // started.
                if (isPlayingCurrentPlaylist()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, so the stored
                // value decides which way it flips.
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF; a missing playlist or null repeat
                // mode counts as OFF, so the first tap gives ONE_TRACK.
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                if (playlist != null && playlist.repeatMode != null)
                    mode = playlist.repeatMode;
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
        // The row position comes from the item id; -1 and unknown groups go to super, and every
        // group handled here returns true.
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                // For ringtone, notification and alarm the write-settings grant comes first, then
                // the storage permission through requestWriteStorage, and only then
                // startSetRingtone.
                case GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        if (canWriteSettings())
                            requestWriteStorage(PERMISSION_REQUEST_RINGTONE, position);
                        else
                            requestWriteSettings(PERMISSION_REQUEST_RINGTONE, position);
                    }
                    break;
                case GROUP_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings())
                            requestWriteStorage(PERMISSION_REQUEST_NOTIFICATION, position);
                        else
                            requestWriteSettings(PERMISSION_REQUEST_NOTIFICATION, position);
                    }
                    break;
                case GROUP_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings())
                            requestWriteStorage(PERMISSION_REQUEST_ALARM, position);
                        else
                            requestWriteSettings(PERMISSION_REQUEST_ALARM, position);
                    }
                    break;

                // Shares the buildNowPlayingText line as plain text through ACTION_SEND; a missing
                // playlist or item shows a toast instead.
                case GROUP_SHARE:
                    if (shareEnabled) {
                        int msgResId = 0;
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    String subject = AppInfo.getAppName(this, defaultTint);
                                    text = getString(R.string.listening_to, subject);
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else
                                msgResId = R.string.error_could_not_get_selected_item;
                        } else
                            msgResId = R.string.error_no_playlist;
                        if (msgResId != 0)
                            Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
                        else {
                            if (intent != null)
                                startActivity(intent);
                        }
                    }
                    break;

                // Stores the item and opens the progress dialog; onPrepareDialog then starts the
                // fetch.
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;

                // Download and play applies only to downloadable items that are not live streams.
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);
                        if (downloadItem != null) {
                            boolean validStream = downloadItem.isDownloadable() && !downloadItem.type.isLiveStream();
                            if (validStream) {
                                // The play PendingIntent and the reload PendingIntent both get
                                // request codes from IdGenerator, so two requests do not resolve
                                // to the same PendingIntent.
                                int requestCode = IdGenerator.next();
                                Playlist temp = playlist;
                                String trackTitle = downloadItem.title;
                                // The play intent carries index, player type, playlist id, the
                                // manager's action prefix and the title, plus a PendingIntent that
                                // loads the saved playlist file, so the service can play once the
                                // download completes.
                                Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                                if (temp != null)
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", temp.id);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                        Shoutcastradio_1578018024_7da06f121a_PlaylistManager.getActionPrefix());
                                if (trackTitle != null && !trackTitle.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", trackTitle);
                                }
                                Intent playlistFileIntent = Shoutcastradio_1578018024_7da06f121a_PlaylistManager.createLoadIntent(this,
                                        "Shoutcastradio_1578018024_7da06f121a_playlist.json");
                                PendingIntent pendingLoad = PendingIntent.getService(this, IdGenerator.next(), playlistFileIntent, 0);

                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", pendingLoad);
                                PendingIntent pendingAutoplay = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (pendingAutoplay != null) {
                                    // A bound cache service is called directly; otherwise a
                                    // DOWNLOAD intent carries the uri, the autoplay flag and the
                                    // play PendingIntent.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(downloadItem.uri, false, true, pendingAutoplay);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingAutoplay);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Plain download of a downloadable, non-live item, through the bound service or a
                // DOWNLOAD intent with autoplay false.
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);
                        if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            } else {
                                audioCacheService.downloadFile(downloadItem.uri);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; there is no intent fallback.
                case GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cancelItem = playlist.getItem(position);
                        if (cancelItem != null) {
                            audioCacheService.cancelDownload(cancelItem.uri);
                        }
                    }
                    break;

                case GROUP_PLAY:                        // Fall through
                case GROUP_AUTO_PLAY:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and stop act only when the row is the current item of the playlist the
                // service holds.
                case GROUP_PAUSE: {
                    Intent customIntent = null;
                    if (audioService != null && playlist != null) {
                        boolean playable = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playable) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            customIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        }
                    }
                    if (customIntent != null) {
                        startService(customIntent);
                    }
                    break;
                }

                case GROUP_STOP: {
                    Intent customIntent = null;
                    if (audioService != null && playlist != null) {
                        boolean playable = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playable) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            customIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        }
                    }
                    if (customIntent != null) {
                        startService(customIntent);
                    }
                    break;
                }

                // Example: the current playing row is stopped and its saved progress reset to 0;
                // any other row keeps playback going and only its progress is reset, when the
                // cache service is bound.
                case GROUP_RESET_PLAYBACK:
                    if (audioService != null && playlist != null) {
                        boolean playable = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        boolean dataSetChanged = false;
                        if (playable) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            dataSetChanged = true;
                        } else {
                            // Don't stop playback if track isn't playable, but still reset progress.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                dataSetChanged = true;
                            }
                        }
                        if (dataSetChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Deletes the cached file through the bound service, or a DELETE intent when it is
                // not bound.
                case GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(position);
                        if (deleteItem != null) {
                            if (audioCacheService == null) {
                                Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", deleteItem.uri);
                                startService(serviceIntent);
                            } else {
                                audioCacheService.deleteFile(deleteItem.uri);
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager is needed before onStart registers the receivers.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578018024_7da06f121a_activity_title);

        // Inflate the radio controls at the bottom of the screen
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout replaces the stub; when inflation yields nothing the stub is hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID, the inflated view keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Only play, pause and stop get this activity as click listener here.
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
        // The recycler view is used without a null check, so the layout must provide it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (defaultTint == -1) {
            defaultTint = AppInfo.getNameId(this);
        }

        // Are we restoring from a previous app instance?
        boolean autoPlayNotification = false;
        // On recreation, the dialog fields, status text and refresh flags come back from the
        // bundle, and a saved pending item means a fetch was under way.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack is read only on a fresh create, so rotation does not play the track
            // again.
            autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            autoPlayNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch gives true, a launch from a notification or a recreation gives
        // false.
        autoPlayOnStart = savedInstanceState == null && !autoPlayNotification;

        // When the manager is already loading or expanding no second load is started; its
        // broadcast delivers the playlist.
        boolean playlistLoaded = Shoutcastradio_1578018024_7da06f121a_PlaylistManager.isLoadingOrExpanding(this);
        // If no playlist we load a playlist
        if (!playlistLoaded) {
            String fileName = "Shoutcastradio_1578018024_7da06f121a_playlist.json";
            int typesResId = R.array.Shoutcastradio_1578018024_7da06f121a_track_types;
            int filesResId = R.array.Shoutcastradio_1578018024_7da06f121a_track_files;
            // An expandable playlist is loaded by the manager from its saved file with a maximum
            // age of one day (86,400,000 ms), or 0 while a track info dialog is being restored.
            playlistExpandable = Playlist.isExpandable(this, typesResId, filesResId);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxPlaylistAge = showingTrackInfo || gettingTrackInfo ? 0 : 86400000L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578018024_7da06f121a_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", fileName);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
                startService(loadIntent);
            } else {
                // A playlist that needs no expanding is built straight from the resource arrays
                // and shown at once, with no manager broadcast involved.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578018024_7da06f121a/radio_playlist_8";
                Playlist.PlaylistExpander resources = expander.fromResources(this, filesResId,
                        R.array.Shoutcastradio_1578018024_7da06f121a_track_titles,
                        R.array.Shoutcastradio_1578018024_7da06f121a_track_descriptions,
                        typesResId);
                resources.source = Playlist.PlaylistSource.AUTOMATIC;
                resources.shuffleMode = getPlaylistMode();
                resources.repeatMode = Playlist.RepeatMode.OFF;
                resources.id = getClass().getName();
                playlist = resources.build();
                refreshPlaylistAdapter();
            }
        } else {
            // On a fresh create the flags are recomputed; on recreation they came from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578018024_7da06f121a_track_types, R.array.Shoutcastradio_1578018024_7da06f121a_track_files);
            }

            // Resumes the refresh animation for an expansion still under way.
            if (Shoutcastradio_1578018024_7da06f121a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // This lets the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner into the content ad layout; onDelayedAdLoad loads it again.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The window manager's display gives the rotation stored in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the text color from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SHOW_TRACK_INFO:
                LayoutInflater trackInfoItem = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState to read.
                trackInfoView = trackInfoItem.inflate(R.layout.audio_track_info, null);

                // Both OK and cancel clear showingTrackInfo, so a recreation does not show the
                // dialog again.
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int item) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface p1) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog alert = new ProgressDialog(this);
                dialog = alert;
                String message = getString(R.string.getting_track_info);
                alert.setMessage(message);
                alert.setIndeterminate(true);
                // Cancelling stops the task and removes the dialog so the next showDialog builds
                // it anew; it does this only while a task is set.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface p1) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_SHOW_TRACK_INFO) {
            // Fills the dialog only while showingTrackInfo is set and its view exists.
            if (showingTrackInfo && trackInfoView != null) {

                // Title
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String text;
                    // An empty or null title shows the track_has_no_title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        text = trackInfoTitle;
                    else {
                        text = getString(R.string.track_has_no_title);
                    }
                    textView.setText(text);
                }

                // Artist
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section hides its heading, rule and text together when the value is empty,
                // so no bare labels remain.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Album
                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Year
                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Shoutcast
                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Description
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headerView != null)
                        headerView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after layout, when the description has
                        // its height; it restores the offset saved in onSaveInstanceState.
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
                } else {
                    if (headerView != null)
                        headerView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // The fetch starts here rather than in onContextItemSelected, so a dialog shown again
            // after recreation starts a new fetch for the saved item.
            if (pendingTrackInfoItem != null) {
                final AudioItem item = pendingTrackInfoItem;
                if (item.type.isLiveStream()) {
                    // A stream passing isNewBadHtml is queried by StreamInfoTask; otherwise the
                    // dialog opens at once with empty stats.
                    if (isNewBadHtml(item.uri)) {
                        pendingTrackInfoItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(final ShoutcastStats stats) {
                                showTrackInfo(item, stats);
                            }
                        };

                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        String param = item.uri;
                        String[] params = new String[]{param};
                        task.execute(params);
                    } else
                        showTrackInfo(item, ShoutcastStats.empty());
                } else {
                    // File tracks read their tags through a listener that posts to the main
                    // thread, clears the fetch state and opens the result dialog.
                    pendingTrackInfoItem = item;
                    TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        trackInfoTitle = item.title;
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        // A file's tags carry no Shoutcast text, so the description
                                        // is the track's own.
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_SHOW_TRACK_INFO);
                                        isNewBadHtml(item.uri);
                                    }
                                });
                            }
                        }
                    };
                    // Assets are opened by path, prefixed with the playlist folder when set.
                    // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            String fileName = item.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            AssetFileDescriptor[] params = new AssetFileDescriptor[]{afd};
                            task.execute(params);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Other files are read from their uri by HtmlInfoTask with the same
                        // listener.
                        HtmlInfoTask task = new HtmlInfoTask(listener);
                        trackInfoTask = task;
                        String param = item.uri;
                        String[] params = new String[]{param};
                        task.execute(params);
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, so the progress dialog is
                // removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Share is shown as an action with its icon; otherwise it is removed from the menu.
        if (shareMenuEnabled) {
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

        // The refresh action is kept only for expandable playlists, and a pending animation starts
        // once it is found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The three-argument super call comes from the activity base class.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        // Reloads the banner after the base class's delayed ad load.
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The fetch is cancelled and the service reference dropped, so a late callback finds no
        // item or service.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;

        switch (item.getItemId()) {

            // Only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(service);
                }
                handled = true;
                break;
            // The share text comes from the service's now playing text, dropped when it equals
            // no_track, with the playing URL appended; otherwise from the playlist's current item;
            // with nothing found, the app name is used.
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (title.equals(getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                    if (title != null && title.length() > 0) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem playingItem = audioService.getCurrentItem();
                    if (playingItem != null && playingItem.hasUrl()) {
                        if (text.length() > 0)
                            text += " ";
                        text += playingItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // getCurrentItem returns the current item, which is guarded by the
                    // index check.
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    String subject = AppInfo.getAppName(this, defaultTint);
                    text = getString(R.string.listening_to, subject);
                }
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            }

            // Shuffle items leave handled false, so super also receives them.
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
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

            // List position is saved before expanding so refreshPlaylistAdapter can restore it
            // when the new playlist arrives.
            case R.id.refresh:
                saveListState();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves list position and player state each time the screen leaves the foreground.
        saveListState();
        retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is checked against the stored row position; pending state is cleared after any
        // code, even one passed to super.
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(permissionRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(permissionRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(permissionRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = PERMISSION_REQUEST_NONE;
        permissionRingtoneType = PERMISSION_REQUEST_NONE;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists refresh ads on restart.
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
        // Records that an instance is being retained before the base class returns its object.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys here must match those read in onCreate. The scroll offset is taken from the live
        // dialog view only while it shows.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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

    @Override
    public void onStart() {
        super.onStart();
        // The player type is re-read on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is bound with the START action at most once until onStop resets the
        // flags.
        if (!serviceBound) {
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on each start where no binding is live; its connection
        // callback starts the cache sync.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The audio receiver takes state, text, position, track and error broadcasts, only in the
        // default category.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");                    // Audio service state changed broadcast
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");    // Audio service now playing text changed broadcast
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");        // Audio service position changed broadcast
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");        // Audio service track changed broadcast
            audioServiceFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");            // Audio service error broadcast
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (ringtoneReceiver == null) {
            // Listen for ringtone set
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");    // Ringtone set broadcast

            // Listen for ringtone set errors
            ringtoneFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Listen for playlist manager broadcasts
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_LOADED");    // Playlist loaded broadcast
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");    // Playlist not loaded broadcast
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_SAVED");        // Playlist saved broadcast
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");    // Playlist expanded broadcast
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.ERROR");                // Playlist error broadcast
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // Refreshes the controls if the service is already bound; otherwise onServiceConnected
        // does it.
        updateMediaControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the playlist unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Shoutcastradio_1578018024_7da06f121a_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        // The sync task is cancelled before unbinding so it does not keep working on a cache
        // service this screen no longer holds.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both flags reset, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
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

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are looked up again after restart; the refresh animation stops as the menu may be
        // rebuilt.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int titleColor) {
        // -1 means no toolbar color; the title color is applied either way.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(this.toolbarColor);
        }
        applyThemeColors(titleColor);
    }

    private void applyThemeColors(int newColor) {
        // -1 takes the text color from the toolbar theme; any other value is used directly.
        if (newColor == -1) {
            int resId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (resId != 0) {
                Context themed = ThemeUtils.getThemedContext(this, resId);
                themeColor = ThemeUtils.getTextColor(themed);
            }
        } else {
            themeColor = newColor;
        }
        themeAccentColor = themeColor;

        // Apply theme accent color
        int resId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        // The accent is derived from the toolbar theme and the chosen color, while the controls
        // below are tinted with themeColor.
        if (resId != 0) {
            Context themed = ThemeUtils.getThemedContext(this, resId);
            themeAccentColor = ThemeUtils.getAccentColor(themed, themeColor);
        }
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(themeColor);
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(themeColor);
        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null)
            imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    private void showToast(String msg) {
        // Empty messages are ignored; one toast is created and reused.
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    @Override
    protected void setContentView() {
        // Sets the layout the base class asks for; onCreate expects it to hold the controls stub
        // and the recycler.
        setContentView(R.layout.audio_main);
    }

    private void requestWriteSettings(int requestCode, final int setType) {
        // Stores the request, then explains and opens the system write-settings screen for this
        // package; the result returns through onActivityResult.
        permissionRequestCode = requestCode;
        permissionRingtoneType = setType;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, RINGTONE_PERMISSION_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestCode = PERMISSION_REQUEST_NONE;
                                permissionRingtoneType = PERMISSION_REQUEST_NONE;
                                break;
                            default:
                                permissionRequestCode = PERMISSION_REQUEST_NONE;
                                permissionRingtoneType = PERMISSION_REQUEST_NONE;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        permissionRequestCode = PERMISSION_REQUEST_NONE;
                        permissionRingtoneType = PERMISSION_REQUEST_NONE;
                    }
                });
    }

    private void showPermissionDialog(String msg, DialogInterface.OnClickListener btnCallback, DialogInterface.OnCancelListener cancelCallback) {
        // Both buttons share one callback that tells them apart by the button constant.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        android.support.v7.app.AlertDialog dialog = builder.setMessage(msg).
                setPositiveButton(android.R.string.ok, btnCallback).
                setNegativeButton(android.R.string.cancel, btnCallback).
                setOnCancelListener(cancelCallback).create();
        dialog.show();
    }

    /**
     * Audio cache status changed broadcast receiver.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Audio service status changed broadcast receiver.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Acts only while the service holds this playlist.
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return; // The current audioservice is not playing this playlist
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");

                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // Each state sets the buttons and blinking; the rows are then redrawn to show the
                // new status.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(value);
                switch (playbackState) {
                    case Preparing:
                        if (audioService != null)
                            setTrackTitleText(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;

                    // Stopped resets progress and blanks the title unless it already shows
                    // no_track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;

                    case Playing:
                        updateMediaControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the seek bar when it exists and always update the time
                // text.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track; while the service is stopped, a non-empty text is
                // blanked unless the title shows no_track.
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                } else
                    nowPlayingText = getString(R.string.no_track);
                setTrackTitleText(nowPlayingText);
            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                // Error messages replace the track title.
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitleText(message);
            }
        }
    }

    /**
     * Ringtone set broadcast receiver.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both ringtone results are received but not acted on.
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do
            }
        }
    }

    /**
     * Playlist manager receiver.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playlist manager results: loaded or expanded playlists replace the local one, a
            // failed load triggers expansion, and an expansion error stops the animation.
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service's list with
                // the old local one; a service with no playlist counts as playing this one.
                boolean playingThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                // The manager's playlist replaces the local one with repeat OFF and the stored
                // shuffle mode.
                Playlist temp = Shoutcastradio_1578018024_7da06f121a_PlaylistManager.getCurrentPlaylist();
                if (temp != null) {
                    playlist = temp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync with actual player if possible.
                    syncPlaylistWithService(playlist);

                    refreshPlaylistAdapter();

                    // A loaded playlist is saved again, keeping the file current.
                    savePlaylist();
                    // Reassigns the list to the service only when it held the previous list or
                    // none.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateMediaControls();

                    // Restores the blinking time when the service is paused on this list.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is built by expansion instead.
                startPlaylistExpand();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as loaded but without saving, then stops the refresh animation.
                boolean playingThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaylistMode();
                Playlist temp = Shoutcastradio_1578018024_7da06f121a_PlaylistManager.getCurrentPlaylist();
                if (temp != null) {
                    playlist = temp;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // Sync with actual player if possible.
                    syncPlaylistWithService(playlist);

                    refreshPlaylistAdapter();

                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018024_7da06f121a.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING acts, stopping the refresh animation; other statuses are
                // ignored.
                String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

}
