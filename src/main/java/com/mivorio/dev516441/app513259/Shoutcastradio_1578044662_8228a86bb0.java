/*
 * Runs a screen that lists radio tracks from resource arrays, plays them through a bound
 * AudioService, and keeps a download cache's per-track state in step with playback. onCreate
 * either builds the playlist directly from resources or asks a playlist-manager service to load or
 * expand a saved JSON file; the manager's broadcasts later replace the playlist and rebind the
 * adapter. onStart binds the audio and cache services and registers three local broadcast
 * receivers, and onStop undoes this, so the service fields become usable only after the connection
 * callbacks fire. Playback commands go out as service intents, while state, position and
 * now-playing broadcasts drive the control bar, seek bar and blinking time text. Row context-menu
 * selections cover sharing, a track-info dialog, setting a track as a system sound behind
 * permission prompts, and cache download, play, pause, stop, reset and delete.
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
 * Implements the row click and row context-menu callbacks of PlaylistAdapter and the click
 * listener for the control buttons, so the adapter and the buttons all route back into this
 * activity.
 */
public class Shoutcastradio_1578044662_8228a86bb0 extends MivorioActivity
        implements View.OnClickListener,
                   PlaylistAdapter.ItemClickListener,
                   PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;
    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Background colour of the control bar, taken from the light colour of the toolbar palette in
     * onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * Last text written to the title line by setTrackTitle; saved across recreation and compared
     * against the no-track string when playback stops or new text arrives.
     */
    private String statusText;

    /**
     * One toast reused by showToast, so repeated mode changes replace the visible message instead
     * of queuing a new toast each time.
     */
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Refresh action in the options menu; stays null until the menu is created, or when
     * needRefresh is false, which is how startRefreshSpin knows it must defer the spin.
     */
    private MenuItem refreshItem;
    /**
     * True when the playlist can be expanded; decides whether onCreateOptionsMenu keeps the
     * refresh item, and is saved across recreation.
     */
    private boolean needRefresh;

    private SeekBar seekBar;
    private TextView trackTitle;
    private TextView timeCurrent;
    /**
     * Visibility that the blink runnable applies on its next run; it is flipped after each run so
     * the time text alternates.
     */
    private boolean timeVisible = false;

    private boolean retainingInstance;
    /**
     * Tint for the play, pause and stop icons and colour of the title and time text until
     * applyColorScheme replaces it.
     */
    private int iconColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Set only on a fresh launch that did not come from a notification; asks for track 0 to start
     * once both the playlist and the service exist, and is cleared after the first attempt.
     */
    private boolean autoPlayFirst;
    /**
     * Refresh spin requested before the options menu existed; onCreateOptionsMenu starts it, and
     * it is saved across recreation.
     */
    private boolean progressPending;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBound is set in onServiceConnected, while bindPending is set as soon as bindService
     * is called, so onStart does not issue a second bind while the first connection is still on
     * its way; onStop clears both once the service was bound.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * Menu group (1 ringtone, 2 notification, 3 alarm) and row position of a set-as-sound request
     * waiting on a permission, or -1 when none; they carry the request across the permission
     * dialog, the system settings screen and onRequestPermissionsResult.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    /**
     * These flags decide which context-menu entries are added and which selections are acted on;
     * as initialised only sharing is enabled.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean showShareAction = true;

    /**
     * Obtained in onServiceConnected; it stays set after onStop unbinds and is only cleared in
     * onDestroy.
     */
    private AudioService audioService;

    /**
     * List shown by the adapter; replaced by playlist-manager broadcasts and by the service's
     * matching object in onServiceConnected.
     */
    private Playlist playlist;

    /**
     * Created on the main thread along with the activity, so runnables posted from background task
     * listeners run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Each run alternates the elapsed-time text between visible and invisible; the Paused branches
     * start this blink and every other playback state stops it with the text left visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        public void run() {
            if (timeCurrent != null) {
                timeCurrent.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });

    /**
     * Rotation of the default display captured in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Track index from the launch intent's AutoPlayTrack extra; -1 when absent, after recreation,
     * or once it has been used.
     */
    private int autoPlayTrack = -1;

    /**
     * Reconciles each playlist item's cache entry with the files on disk and with the player's
     * current state off the main thread, and reports whether anything was written so the list can
     * be redrawn.
     */
    final class CacheSyncTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Set by the cache connection before execute; onPostExecute reads its recycler view.
         */
        Shoutcastradio_1578044662_8228a86bb0 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Becomes true when any lock or status was written; onPostExecute redraws the list
            // only then.
            Boolean updated = false;
            if ((playlist != null) && (cacheService != null)) {
                // When caching is disabled every fileExists check below is false, so locked items
                // are unlocked and unlocked DOWNLOADED items are reset to NONE.
                boolean autoCleanup = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (audioService != null) {
                    // The service's current item only means something when the service holds this
                    // list; otherwise AudioItem.empty() is used so that isSameAs marks no row as
                    // current.
                    final boolean playlistActive = playlist.matches(audioService.getPlaylist());
                    AudioItem currentItem = playlistActive ?
                            audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        // Cancellation from onStop stops the loop between items; writes already
                        // made for earlier items remain.
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        // Rows the playlist cannot return are skipped rather than ending the pass.
                        if (item == null) continue;
                        String uri = item.uri;
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (cacheService.isDownloaded(uri)) {
                            CacheItem cacheItem = cacheService.getCacheItem(uri);
                            // Unlock locked items whose cached file is gone
                            if (cacheItem.locked) {
                                // The conditions short-circuit left to right, so a File is only
                                // built for a non-empty file name and only when caching is
                                // enabled.
                                boolean fileExists = (autoCleanup
                                        && (cacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)
                                        && (new File(cacheService.getFilePath(cacheItem.fileName))
                                        .exists()));
                                if (!fileExists) {
                                    // This item exists in cache but has been deleted;
                                    // Remove the lock on it
                                    cacheService.setLocked(uri, false);
                                    updated = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Lock downloaded items whose file still exists, otherwise reset their state
                                boolean fileExists = (autoCleanup
                                        && (cacheService != null)
                                        && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0)
                                        && (new File(cacheService.getFilePath(cacheItem.fileName))
                                        .exists()));
                                if (fileExists) {
                                    cacheService.setLocked(uri, true);
                                } else {
                                    cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                            // Start queued downloads, and mark tracks that are no longer
                            // current as stopped
                            CacheItem.CacheState status = cacheItem.state;
                            // Queued entries start downloading only when auto-download is on and
                            // the item is downloadable and not a live stream; otherwise a queued
                            // entry keeps its state.
                            if (autoDownload && (status == CacheItem.CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.downloadFile(item.uri);
                                }
                            } else if (((status == CacheItem.CacheState.PLAYING) ||
                                    (status == CacheItem.CacheState.STREAMING)) &&
                                    (!playlistActive || !isCurrent)) {
                                // A row still marked PLAYING or STREAMING is moved to STOPPED when
                                // the service holds another list or this row is no longer its
                                // current track.
                                cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // Mirror the player's state on the current track
                        if (playlistActive && isCurrent) {
                            // Only playing and paused players are mirrored onto the current row; a
                            // stopped or preparing player leaves its status as it was. This runs
                            // whether or not the uri has a cache entry.
                            if (audioService.isPlaying()) {
                                cacheService.setStatus(uri,
                                        audioService.isStreaming() ?
                                        CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                updated = true;
                            } else if (audioService.isPaused()) {
                                cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Service not bound, just handle first part of audioService block above
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) break;
                        AudioItem currentItem = playlist.getItem(i);
                        if (currentItem == null) continue;
                        String uri = currentItem.uri;
                        // With no bound audio service there is no current track to compare
                        // against, so only the lock and DOWNLOADED checks run here; queued
                        // downloads and play-state marks are left untouched.
                        boolean isDownloaded = cacheService.isDownloaded(uri);
                        if (isDownloaded) {
                            CacheItem item = cacheService.getCacheItem(uri);
                            // Unlock locked items whose cached file is gone
                            if (item.locked) {
                                boolean fileExists = (autoCleanup
                                        && (cacheService != null)
                                        && (item.fileName != null)
                                        && (item.fileName.length() > 0)
                                        && (new File(cacheService.getFilePath(item.fileName))
                                        .exists()));
                                if (!fileExists) {
                                    // This item exists in cache but has been deleted;
                                    // Remove the lock on it
                                    cacheService.setLocked(uri, false);
                                    updated = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                // Lock downloaded items whose file still exists, otherwise reset their state
                                boolean fileExists = (autoCleanup
                                        && (cacheService != null)
                                        && (item.fileName != null)
                                        && (item.fileName.length() > 0)
                                        && (new File(cacheService.getFilePath(item.fileName))
                                        .exists()));
                                if (fileExists) {
                                    cacheService.setLocked(uri, true);
                                } else {
                                    cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                if (playlist != null) {
                    AudioCacheService service = cacheService;
                }
            }
            return updated;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the main thread after doInBackground; a task cancelled by onStop does not redraw
         * the list.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (isCancelled()) return;
            if (result && (activity.recyclerView != null)) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The sync started by the cache connection; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Builds the share caption for one item: the title, then whichever of album, artist and year
     * are non-empty in parentheses joined by commas, then the uri when hasUrl is true; an item
     * with no title falls back to just its uri. For title Song, no album, artist Band and year
     * 1999 the inner text is Song (Band, 1999), followed by a space and the uri for a web item.
     * The result is always wrapped in the listening_to string, so a null item still yields that
     * string with empty text.
     */
    private String listeningToText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.title;
            if ((text != null) && (text.length() > 0)) {
                final String album = item.album;
                final String artist = item.artist;
                final String year = item.year;
                final boolean needAlbum = (album != null) && (album.length() > 0);
                final boolean needArtist = (artist != null) && (artist.length() > 0);
                final boolean needYear = (year != null) && (year.length() > 0);
                if (needAlbum || needArtist || needYear) {
                    text += " (";
                    if (needAlbum) {
                        text += album;
                        if (needArtist) text += (", " + artist);
                        if (needYear) text += (", " + year);
                    } else {
                        if (needArtist) {
                            text += artist;
                            if (needYear) text += (", " + year);
                        } else {
                            if (needYear) text += year;
                        }
                    }
                    text += ")";
                }
                // The uri follows the parenthesised details, with a separating space only when
                // some text precedes it.
                if (item.hasUrl()) {
                    if (text.length() > 0) text += " ";
                    text += item.uri;
                }
            } else {
                text = "";
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Class names of the screens treated as possible parents, read from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578044662_8228a86bb0_activity_title);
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
     * Maps a RingtoneManager type to its display name for toasts; setAsMedia only passes the
     * ringtone, notification and alarm types, and any other value throws IllegalArgumentException.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static String eventName() {
        return ("Radio".toLowerCase() + "_event");
    }

    /**
     * Asks the playlist-manager service to rebuild the list from the four resource arrays and save
     * it to the JSON file. A playlist built from an expander with this screen's key, modes and id
     * is published through setCurrentPlaylist before the service is started. The outcome arrives
     * as a PLAYLIST_EXPANDED or ERROR broadcast, both of which stop the spinner started at the
     * end.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // Same key and id as the directly built list in onCreate, so an expanded list and a
        // resource-built list identify the same playlist.
        playlistExpander.key = "Shoutcastradio_1578044662_8228a86bb0/radio_playlist_55";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.id = getClass().getName();
        Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Shoutcastradio_1578044662_8228a86bb0_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Shoutcastradio_1578044662_8228a86bb0_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Shoutcastradio_1578044662_8228a86bb0_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Shoutcastradio_1578044662_8228a86bb0_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1578044662_8228a86bb0_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpin();
    }

    /**
     * Saves the track-info dialog state, the refresh spin and menu flags, and the title text under
     * the keys onCreate reads back; the scroll offset is saved only while the info dialog is open.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            // Use trackInfoItem != null to check whether we are getting track info
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Reads the live scroll offset of the info dialog so the recreated dialog can scroll back
        // to it in onPrepareDialog.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Scrolls the list to the first fully visible row recorded by saveScrollState, or to row 0
     * when nothing was saved.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(firstIndex);
        }
    }

    /**
     * Records the first fully visible row, and with a list also its player state and current
     * index, in this activity's own preferences; nothing is written before the layout manager
     * exists.
     */
    private void saveScrollState() {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (-1) is returned when no row is fully visible, for example on an empty
            // list; 0 is stored instead so restoreScroll always gets a usable position.
            if (firstIndex == RecyclerView.NO_POSITION) firstIndex = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored before onPause or the
                    // refresh action continues.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Created in onCreate; CacheSyncTask reaches it through its activity field to redraw rows.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Binds the current playlist to the list, creating the adapter on first use and swapping its
     * playlist afterwards, then restores the scroll position and runs any pending auto-play.
     * Auto-play needs both the playlist and the audio service, so onServiceConnected tries it too;
     * whichever of the two first sees both present performs the play and clears the flags.
     */
    private void refreshAdapter() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1578044662_8228a86bb0);
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restoring here keeps the saved position after every rebind, including the one after a
        // refresh.
        restoreScroll();
        if (playlist != null) {
            if (audioService != null) {
                // A track index from the launch intent takes precedence and is consumed here. It
                // is played only while the service is stopped, or while it is paused on a
                // different list.
                if (autoPlayTrack >= 0) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else {
                    if (!autoPlayFirst) return;
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                }
                // Cleared even when the service was busy, so auto-play of the first track is
                // attempted at most once per launch.
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Handles the playlist manager's results: a loaded or expanded playlist replaces the current
     * one, a missing saved file triggers expansion, and an expansion error stops the refresh
     * spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out before the playlist field is replaced: the service counts as showing
                // this list when it has no list or its list matches the old one, and only then is
                // it handed the new list below.
                boolean playlistIsActive = ((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                // The manager's own modes are overwritten: repeat is forced OFF and shuffle comes
                // from the saved preference.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Aligns the new list's current index and state with whatever the service is
                    // playing before the adapter draws it.
                    setPlaylistIndexAndState(playlist);
                    refreshAdapter();
                    // Writes the adopted list back to the JSON file through the manager.
                    savePlaylistState();
                    if (playlistIsActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    refreshPlaybackUi();
                    if (audioService != null) {
                        // Restarts the blink when the loaded list is the one the service holds and
                        // it is paused.
                        if (isOwnPlaylistActive()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved file was usable, so the list is expanded from resources; the spinner
                // then runs until PLAYLIST_EXPANDED or ERROR arrives.
                expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same adoption as PLAYLIST_LOADED minus the save, which the expand request
                // already asked the manager to do, and minus the control-bar refresh; the spinner
                // stops even when no playlist came back.
                boolean playlistIsActive = ((audioService != null) &&
                        ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    setPlaylistIndexAndState(playlist);
                    refreshAdapter();
                    if (playlistIsActive) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpin();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status extra must name a PlaylistStatus constant because valueOf throws on
                // any other string; only ERROR_EXPANDING changes the UI.
                String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshSpin();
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

    /**
     * OK and Cancel share one click listener, which tells them apart by the button constant; a
     * back press or outside tap reaches the cancel listener instead.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener onClickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * Before API level M the write-settings permission is granted at install time, so only later
     * levels ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this));
    }

    /**
     * A device without a telephony service is treated as a phone; otherwise any phone type other
     * than NONE counts, and that is what allows setting a ringtone.
     */
    private boolean isPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((telephony == null) ||
                (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Remembers the request, then explains why the system settings screen is needed; OK opens this
     * app's page of that screen with request code 50, and Cancel or dismissal drops the pending
     * request. onActivityResult picks the request up again on return.
     */
    private void requestWriteSettings(final int type, final int index) {
        pendingRequestType = type;
        pendingTrackIndex = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                // The package uri takes the user straight to this app's entry
                                // rather than the full list of apps.
                                Uri uri = Uri.parse("package:com.mivorio.dev516441.app513259");
                                intent.setData(uri);
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Only the fully mounted read-write state counts; read-only or removed storage makes
     * setAsMedia refuse with a toast.
     */
    private static boolean isExternalStorageMounted() {
        return
                (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Makes sure external-storage write permission is held before setting a track as a system
     * sound. Without it, either a rationale dialog or a direct request follows, using the menu
     * group as the request code so onRequestPermissionsResult can map it back, and the method
     * returns with the pending fields still set. With the permission it dispatches at once and
     * clears them.
     */
    private void startSetAudio(final int type, final int index) {
        pendingRequestType = type;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestType is read when OK is pressed, so it
                                        // still holds the group stored at the top of the method.
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1578044662_8228a86bb0.this,
                                                new String[]{Manifest.permission
                                                        .WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequestType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                // Returning here keeps the pending request for the permission result callback.
                return;
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
                return;
            }
        } else {
            // Permission already granted; the alarm menu group (3) maps to ringtone type 4.
            switch (type) {
                case 1:
                    setAsMedia(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsMedia(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsMedia(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
        }
        // Reached only after an immediate dispatch, so the request is finished.
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Dispatches the control-bar buttons by view id. Play, pause and stop need the service and do
     * nothing without it; previous and next fall back to moving this list's own cursor when the
     * service holds another list.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service is pointed at this list first so the track index in the play request
                // refers to these rows.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                final Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
                                (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(intent);
                eventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // With this list active the service moves and plays; otherwise only the highlighted
            // row moves and nothing starts playing.
            if (isOwnPlaylistActive()) {
                final Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isOwnPlaylistActive()) {
                final Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches to
            // SEQUENTIAL.
            Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
            if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing list or mode counts as
            // OFF, so the first press gives ONE_TRACK.
            Playlist.RepeatMode currentRepeatMode = ((playlist != null) && (playlist.repeatMode != null))
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (currentRepeatMode) {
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
     * Resolved once in onCreate and passed to AppInfo.getAppName for the fallback share caption.
     */
    int appInfoKey = -1;

    /**
     * Applies the mode to this list and to the service's list, which may be a different object,
     * then persists it under PLAYLIST_MODE, which getShuffleMode reads first. A null or empty
     * caption skips the toast, as the options-menu path does.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String caption) {
        if (playlist != null) playlist.shuffleMode = newMode;
        Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) audioPlaylist.shuffleMode = newMode;
        SharedPreferences preferences = getAudioPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((caption != null) && (caption.length() > 0)) {
            showToast(caption);
        }
    }

    /**
     * Sets repeat on the service and on this list and persists it under REPEAT_MODE, with the same
     * caption rule as setShuffleMode. Lists adopted from the manager or built in onCreate are set
     * to OFF regardless of the stored value.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String caption) {
        if (audioService != null) audioService.setRepeatMode(newMode);
        if (playlist != null) playlist.repeatMode = newMode;
        SharedPreferences preferences = getAudioPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((caption != null) && (caption.length() > 0)) {
            showToast(caption);
        }
    }

    /**
     * Resolves the shuffle mode in order: the saved PLAYLIST_MODE value, then this list's mode,
     * then the service's, then SEQUENTIAL. A saved string that names no ShuffleMode constant makes
     * valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getAudioPrefs();
        String savedMode = (preferences != null) ? preferences.getString("PLAYLIST_MODE", null) : null;
        if (savedMode != null) mode = Playlist.ShuffleMode.valueOf(savedMode);
        if (mode == null) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Null or empty messages are dropped; otherwise the shared toast's text is replaced and shown
     * again.
     */
    private void showToast(final String message) {
        if ((message == null) || (message.length() <= 0)) return;
        if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast == null) return;
        toast.setText(message);
        toast.show();
    }

    /**
     * Publishes the current list through the manager's static slot before starting the SAVE
     * action, so the manager service writes this list to the JSON file.
     */
    private void savePlaylistState() {
        Intent intent = new Intent(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.action.SAVE",
                null, this, Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                        "Shoutcastradio_1578044662_8228a86bb0_playlist.json");
        Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Releases what onStart acquired: saves an expandable list unless the manager is already
     * saving, cancels the cache sync, unbinds both services, unregisters the three receivers and
     * drops cached views, so no broadcast or callback lands on the stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.isSaving(this)) {
            savePlaylistState();
        }
        if ((cacheSyncTask != null)) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            // The service fields keep their references; only the flags are reset, so the next
            // onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so later calls look the views up again; refreshPlaybackUi writes the now-playing
        // text only while trackTitle is null.
        trackTitle = null;
        seekBar = null;
        stopRefreshSpin();
    }

    /**
     * Binds the audio service, creating it if needed, and the cache service, then registers
     * receivers for player, ringtone and playlist-manager broadcasts; each step is skipped while
     * still in place. The connection callbacks arrive later, so on a first start the closing
     * refreshPlaybackUi does nothing until audioService is set, while on a restart it uses the
     * reference kept from before.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            final Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null,
                    this, AudioService.class);
            // Carries the same player-type value 3 that the play requests and service assignments
            // in this class use.
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        refreshPlaybackUi();
    }

    /**
     * A light colour of -1 means none was found and leaves the control bar background alone; the
     * dark colour, or -1, goes to applyColorScheme.
     */
    @Override
    protected void onToolbarSwatchReady(int lightColor, int darkColor) {
        if (lightColor != -1) {
            toolbarColor = lightColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) controlsLayout.setBackgroundColor(toolbarColor);
        }
        applyColorScheme(darkColor);
    }

    /**
     * With -1 the icon colour comes from the text colour of the toolbar theme attribute when the
     * theme defines one; otherwise the given colour is used. The secondary colour starts equal to
     * it and becomes the theme's accent when the attribute resolves. Icons are tinted with SRC_IN,
     * which keeps each icon's shape and replaces its colour, and the title and time text take the
     * same colour.
     */
    private void applyColorScheme(int colorSchemeColor) {
        if (colorSchemeColor == -1) {
            final int colorScheme =
                    ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (colorScheme != 0) {
                final int colorSchemeTextColor =
                        ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, colorScheme));
                iconColor = colorSchemeTextColor;
            }
        } else {
            iconColor = colorSchemeColor;
        }
        secondaryColor = iconColor;
        final int colorScheme =
                ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (colorScheme != 0) {
            final int colorSchemeTextColor = ThemeUtils.getAccentColor(
                    ThemeUtils.getThemedContext(this, colorScheme), iconColor);
            secondaryColor = colorSchemeTextColor;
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the control bar and list, restores saved dialog and menu state, decides auto-play
     * from the launch intent, and gets the playlist either directly from resources or through the
     * playlist manager. Everything that needs the services waits for onStart and the connection
     * callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578044662_8228a86bb0_activity_title);
        // The controls placeholder is inflated with the radio layout; if inflation yields no view
        // the placeholder is hidden.
        ViewStub stubControls = (ViewStub) findViewById(R.id.music_controls);
        if (stubControls != null) {
            stubControls.setLayoutResource(R.layout.radio_controls);
            stubControls.setInflatedId(View.NO_ID);
            if (stubControls.inflate() == null) {
                stubControls.setVisibility(View.GONE);
            }
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);
        // Fixed size tells the list its own bounds do not depend on its contents, which spares
        // layout passes when rows change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appInfoKey == -1) appInfoKey = AppInfo.getNameId(this);
        boolean restoredTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) restoredTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last title back on screen before any service broadcast arrives.
            if (statusText != null) setTrackTitle(statusText);
            boolean showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            progressPending = showProgress;
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // The launch extra is honoured only on a fresh launch; after recreation the original
            // request has already been handled.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Launching from a notification returns to whatever is playing instead of starting track
        // 0.
        autoPlayFirst = ((savedInstanceState == null) && !fromNotification);
        // While the manager is already loading for this screen its coming broadcast will deliver
        // the list, so no new request is sent.
        if (!Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578044662_8228a86bb0_track_types,
                    R.array.Shoutcastradio_1578044662_8228a86bb0_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // When a track-info dialog is showing or being fetched, the load request carries a
                // maximum age of 0 instead of the usual one.
                boolean skipLoadPlaylist = showingTrackInfo || restoredTrackInfo;
                // A saved playlist is reused for up to one day
                long maxAge = (skipLoadPlaylist ? 0L : 86400000L);
                Intent playlistIntent = new Intent(
                        "com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.action.LOAD",
                        null, this, Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.class);
                playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                                        "Shoutcastradio_1578044662_8228a86bb0_playlist.json");
                playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                        maxAge);
                startService(playlistIntent);
            } else {
                // A list that needs no expansion is built synchronously from the four resource
                // arrays and bound at once; no manager broadcast follows.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Shoutcastradio_1578044662_8228a86bb0/radio_playlist_55";
                playlistExpander = playlistExpander.fromResources(this,
                                R.array.Shoutcastradio_1578044662_8228a86bb0_track_files,
                                R.array.Shoutcastradio_1578044662_8228a86bb0_track_titles,
                                R.array.Shoutcastradio_1578044662_8228a86bb0_track_descriptions,
                                R.array.Shoutcastradio_1578044662_8228a86bb0_track_types);
                playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
                playlistExpander.id = getClass().getName();
                playlist = playlistExpander.build();
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578044662_8228a86bb0_track_types,
                        R.array.Shoutcastradio_1578044662_8228a86bb0_track_files);
                // On recreation needRefresh was already restored from the bundle and is kept.
                needRefresh = playlistExpandable;
            }
            // Resumes the spinner for an expansion that outlived the previous instance.
            if (Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.isExpanding(this)) startRefreshSpin();
        }
        // Hardware volume keys then change the music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        final Display defaultDisplay =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // Initial tint from the theme; onToolbarSwatchReady may replace it once the palette is
        // ready.
        applyColorScheme(-1);
    }

    /**
     * Named preferences shared by every screen that opens the same name, unlike getPreferences in
     * saveScrollState, which is private to this activity.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * True only when the service is known and holds a list that matches this one; every player
     * broadcast and most playback UI is gated on it.
     */
    private boolean isOwnPlaylistActive() {
        return ((audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and this list is the
     * active one, so another screen's playback leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean activeAndPlaying = (playing && isOwnPlaylistActive());
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (activeAndPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (activeAndPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows progress on the refresh action by expanding its action view; if the menu does not
     * exist yet, onCreateOptionsMenu calls this again.
     */
    private void startRefreshSpin() {
        // Without a menu item yet, the spin starts once the options menu is created
        progressPending = (refreshItem == null);
        if (!progressPending) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Collapses the action view when present and clears any deferred spin, so a menu created
     * afterwards does not start spinning.
     */
    private void stopRefreshSpin() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * Syncs the control bar with the service when this list is active: the title (only while
     * trackTitle is null), the elapsed time, a progress refresh one second later while playing,
     * and the play/pause pair. A position of -1 is shown as 0:00, and a service without a track
     * shows 0:00 too.
     */
    private void refreshPlaybackUi() {
        if ((audioService != null) && isOwnPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && (timeCurrent != null)) {
                    timeCurrent.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Polls the service once a second while it plays, moving the seek bar when one is held and
     * always updating the time text; it stops rescheduling itself as soon as the service is not
     * playing. The -1 unknown position is passed to the seek bar unchanged but shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Looks the time view up lazily, so calls before the controls exist do nothing.
     */
    private void setTimeText(String text) {
        if (timeCurrent == null) timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) timeCurrent.setText(text);
    }

    /**
     * Records the text in statusText even when the view cannot be found, so it is still saved and
     * compared later.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) trackTitle.setText(title);
    }

    /**
     * Inflates the radio menu, forces the share action onto the toolbar or removes it, and keeps
     * the refresh item only when needRefresh is set; a spin requested before the menu existed
     * starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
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
            if (progressPending) {
                startRefreshSpin();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running track-info fetch and drops the item and service references; unbinding
     * already happened in onStop.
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
    }

    /**
     * Handles the toolbar items; anything not marked handled goes to the superclass. Repeat items
     * count as handled only when a list exists, while shuffle items are applied but left
     * unhandled, so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.share: {
                // Prefers what the service reports as now playing, skipping the no-track
                // placeholder, and appends the current item's uri when it has one; with no track
                // loaded it uses this list's current row, and finally the app name.
                String caption = "";
                if ((audioService != null) && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) &&
                            !title.equals(getString(R.string.no_track))) {
                        caption = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && currentItem.hasUrl()) {
                        if (caption.length() > 0) caption += " ";
                        caption += currentItem.uri;
                    }
                } else {
                    if ((playlist != null) &&
                            (playlist.getCurrentIndex() != RecyclerView.NO_POSITION)) {
                        caption = listeningToText(playlist.getCurrentItem());
                    }
                }
                if (caption.length() == 0) {
                    caption = getString(R.string.listening_to,
                            AppInfo.getAppName(this, appInfoKey));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, caption);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first because the expanded list is rebound through
                // refreshAdapter, which restores it.
                saveScrollState();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            default:
                break;
        }
        return (handled || super.onOptionsItemSelected(item));
    }

    /**
     * Asks the shared checker with the material argument whether the parent screen can be reached.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Refreshes ads only for expandable playlists when the screen returns from being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * When the user granted write-settings access on the system screen, the remembered
     * set-as-sound request resumes in startSetAudio; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the system "modify system settings" screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both fields must still be set; cancelling the explanation dialog leaves them at
                // -1.
                if ((pendingRequestType != -1) && (pendingTrackIndex != -1)) {
                    startSetAudio(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the player's broadcasts to the control bar and the list, but only while the service
     * holds this list; broadcasts about another screen's list are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isOwnPlaylistActive()) return;
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String payload =
                        intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The state extra must be the name of a PlaybackState constant; valueOf throws on
                // anything else, including a missing extra.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(payload);
                switch (state) {
                    // Stopped resets the seek bar and clock, shows play, stops the blink with the
                    // time visible, and blanks the title unless it already shows the no-track
                    // text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            if (timeCurrent != null) {
                                blinkTimer.stop();
                                timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        if ((statusText != null) &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null) {
                            if (timeCurrent != null) {
                                blinkTimer.stop();
                                timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (blinkTimer != null) {
                            if (timeCurrent != null) {
                                blinkTimer.stop();
                                timeCurrent.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused is the only state that starts the blink; the other states stop it and
                    // leave the time visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they reflect the player's new
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newStatusText =
                        intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track placeholder. Text arriving while the player is
                // stopped blanks the title instead, unless the title already shows the
                // placeholder; a station title that comes in after Stop therefore leaves an empty
                // line.
                if ((newStatusText == null) || (newStatusText.length() == 0)) {
                    newStatusText = getString(R.string.no_track);
                } else if ((audioService != null) &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) &&
                        !statusText.equals(getString(R.string.no_track))) {
                    newStatusText = "";
                }
                setTrackTitle(newStatusText);
            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                // Errors reuse the title line; a broadcast without a message leaves the title
                // unchanged.
                if (errorMessage != null) setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Item whose info is being fetched; non-null means a fetch is under way, which
     * onSaveInstanceState relies on, and it is cleared when the fetch ends or is cancelled.
     */
    AudioItem trackInfoItem;

    /**
     * Negative indexes from the adapter are ignored; any other row starts playing.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) return;
        playTrack(index);
        eventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Makes the row current, hands this list to the service and sends a play request for that
     * index. The item is resolved through the adapter, so nothing happens before an adapter exists
     * or for a row it cannot return. When the service reference is held but the connection is
     * down, it binds with the same intent; otherwise the control bar is refreshed, and clearing
     * trackTitle makes that refresh rewrite the title.
     */
    private void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        AudioItem item = (adapter != null) ?
                ((PlaylistAdapter) adapter).getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                startService(intent);
                trackTitle = null;
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * True when the resource arrays describe a list the manager must expand; chooses between the
     * manager path and direct building, and gates saving in onStop and the ad refresh in
     * onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Each entry's item id is the row position and its group id selects the action in
     * onContextItemSelected: 6 track info, 1 ringtone, 2 notification sound, 3 alarm, 4 share.
     * Invalid positions get no menu, track info needs a readable item, the sound entries need
     * their flags, and the ringtone entry also needs a phone.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int viewId) {
        if ((playlist == null) || !playlist.isValidIndex(viewId)) return;
        final AudioItem item = playlist.getItem(viewId);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, viewId, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (canSetRingtone && isPhone()) {
            menu.add(1, viewId, Menu.NONE, R.string
                .audio_context_menu_ringtone);
        }
        if (canSetNotification) {
            menu.add(2,
                    viewId,
                    Menu.NONE,
                    R.string.audio_context_menu_notification_sound);
        }
        if (canSetAlarm) {
            menu.add(3, viewId, Menu.NONE, R.string
                .audio_context_menu_alarm_sound);
        }
        if (canShare) {
            menu.add(4, viewId, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Takes the row from the item id and the action from the group id; an item id of NO_POSITION
     * or an unknown group goes to the superclass, and every handled group returns true even when
     * its action was skipped.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);
        int type = item.getGroupId();
        switch (type) {
            case 1:
                if (canSetRingtone) {
                    // From API level M on, without write-settings access, the request detours
                    // through the system settings screen first.
                    if (canWriteSettings()) {
                        startSetAudio(type, position);
                    } else {
                        requestWriteSettings(type, position);
                    }
                }
                break;
            case 2:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        startSetAudio(type, position);
                    } else {
                        requestWriteSettings(type, position);
                    }
                }
                break;
            case 3:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        startSetAudio(type, position);
                    } else {
                        requestWriteSettings(type, position);
                    }
                }
                break;
            case 4:
                if (canShare) {
                    Intent sendIntent = null;
                    String caption = "";
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            caption = listeningToText(selectedItem);
                            if (caption.length() == 0) {
                                caption = getString(R.string.listening_to,
                                    AppInfo.getAppName(this, appInfoKey));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, caption);
                        } else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item
                                , Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        // Stored for onPrepareDialog, which starts the fetch when dialog 3 is
                        // shown.
                        trackInfoItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Download the track and play it once it is cached
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        boolean cacheable =
                                (selectedItem.isDownloadable() && !selectedItem.type.isLiveStream());
                        if (cacheable) {
                            // Distinct request codes keep the play and load PendingIntents
                            // separate from each other and from earlier ones, since PendingIntents
                            // differing only in extras would otherwise be treated as the same.
                            int requestCode = IdGenerator.next();
                            final Playlist contextPlaylist = playlist;
                            final String title = selectedItem.title;
                            final Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (contextPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
                                        contextPlaylist.id);
                            }
                            playIntent.putExtra(
                                    "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.getActionPrefix());
                            if ((title != null) && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            // A nested PendingIntent that reloads this screen's playlist file
                            // travels inside the play request.
                            Intent loadIntent = Shoutcastradio_1578044662_8228a86bb0_PlaylistManager
                                    .createLoadIntent(this,
                                            "Shoutcastradio_1578044662_8228a86bb0_playlist.json");
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this,
                                            IdGenerator.next(), loadIntent, 0));
                            PendingIntent commandIntent =
                                    PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (commandIntent != null) {
                                // A bound cache service takes the download directly along with the
                                // play request; otherwise the same uri, autoplay flag and
                                // PendingIntent go into a DOWNLOAD intent that starts the cache
                                // service.
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.uri, false, true, commandIntent);
                                } else {
                                    final Intent downloadIntent = new Intent(
                                            "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI",
                                            selectedItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
                                            commandIntent);
                                    startService(downloadIntent);
                                }
                                eventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);
                    // Downloads only, with autoplay off; live streams, non-downloadable items and
                    // unreadable rows are skipped.
                    boolean cacheable =
                            ((cacheItem != null) && (cacheItem.isDownloadable()
                                    && !cacheItem.type.isLiveStream()));
                    if (cacheable) {
                        if (cacheService != null) {
                            cacheService.downloadFile(cacheItem.uri);
                        } else {
                            startService(new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class)
                                    .putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", cacheItem.uri)
                                    .putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false));
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it nothing is sent.
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem cacheItem = playlist.getItem(position);
                    if (cacheItem != null) cacheService.cancelDownload(cacheItem.uri);
                }
                break;
            case 14:
            // Both groups simply play the row, the same as a tap.
            case 15:
                playTrack(position);
                eventName();
                getActivityTitleForAnalytics();
                break;
            case 16: {
                // Pause
                boolean isOwnPlaylistPlaying =
                        ((audioService != null) &&
                        (playlist != null) &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position));
                // Acts only when this row is the current row of the list the service holds; other
                // rows are left alone.
                if (isOwnPlaylistPlaying) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                // Stop
                boolean isOwnPlaylistPlaying =
                        ((audioService != null) &&
                        (playlist != null) &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position));
                if (isOwnPlaylistPlaying) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    final Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                // Reset
                boolean refreshAdapter = false;
                // With a bound cache service any row's progress is reset to 0; the current row of
                // the active list is also stopped first and redrawn even when the cache service is
                // missing.
                if ((audioService != null) && (playlist != null)) {
                    boolean isOwnPlaylistPlaying =
                            (
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position));
                    if (isOwnPlaylistPlaying) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        refreshAdapter = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            refreshAdapter = true;
                        }
                    }
                    if (refreshAdapter) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);
                    // Deleting goes to the bound cache service, or as a DELETE intent that starts
                    // it when unbound.
                    boolean deletable = (cacheItem != null);
                    if (deletable) {
                        if (cacheService != null) {
                            cacheService.deleteFile(cacheItem.uri);
                        } else {
                            startService(new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class)
                                    .putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", cacheItem.uri));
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
     * Texts shown in the track-info dialog (dialog 2) and its scroll offset, filled by the fetch
     * listeners or showTrackInfo and saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Running fetch, held so the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Hands one row to SetRingtoneService for the given RingtoneManager type after checking, in
     * order, that external storage is mounted, a list exists, the position is valid, the item is
     * not a live stream, and for ringtones that the device is a phone. Each failed check shows its
     * own toast.
     */
    private void setAsMedia(int position, int mediaType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem currentItem =
                        playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (currentItem != null) {
                    if (currentItem.type.isLiveStream()) {
                        Toast.makeText(Shoutcastradio_1578044662_8228a86bb0.this, getString(
                                R.string.unable_to_set_live_stream,
                                getTypeName(mediaType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!isPhone() && (mediaType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(Shoutcastradio_1578044662_8228a86bb0.this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(Shoutcastradio_1578044662_8228a86bb0.this,
                            SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", currentItem);
                    // The list's folder goes along with the item so the service can locate the
                    // file.
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", mediaType);
                    startService(intent);
                } else {
                    Toast.makeText(Shoutcastradio_1578044662_8228a86bb0.this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(mediaType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepares a newly loaded list before the service receives it. When the service holds a
     * different list object with the same content, the new list's current index is set to the
     * service's current track; if the content differs the method returns without giving the
     * service the new list. Matching tries the service list's own index first, then the new list
     * by item, then by uri, and an index that is still invalid leaves the new list's index alone.
     */
    private void setPlaylistIndexAndState(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist originalPlaylist = audioService.getPlaylist();
            if (originalPlaylist != null) {
                Playlist.prepare();
                if (originalPlaylist != playlist) {
                    if (!originalPlaylist.isSameAs(newPlaylist)) return;
                    int newAudioIndex = originalPlaylist.getCurrentIndex();
                    // See whether we can also simply match by index
                    if ((newAudioIndex == RecyclerView.NO_POSITION) ||
                            !AudioItem.areSame(originalPlaylist.getItem(newAudioIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newAudioIndex = newPlaylist.indexOf(currentItem);
                            if (newAudioIndex == RecyclerView.NO_POSITION) {
                                newAudioIndex = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            newAudioIndex = RecyclerView.NO_POSITION;
                        }
                    }
                    if (newPlaylist.isValidIndex(newAudioIndex)) {
                        newPlaylist.setCurrentIndex(newAudioIndex);
                    }
                }
                // The new list takes over the service's playback state so rows show the same state
                // as the player.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Request codes 1, 2 and 3 are the menu groups passed from startSetAudio; a grant continues
     * with the remembered row as ringtone, notification or alarm. An empty result array, as on an
     * interrupted request, counts as denied, and the pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) &&  (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsMedia(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if ((grantResults.length > 0) &&  (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsMedia(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if ((grantResults.length > 0) &&  (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsMedia(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;

    }

    /**
     * Content view of the track-info dialog, created in onCreateDialog(2) and filled in
     * onPrepareDialog(2); onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Dialog 2 shows track details and clears showingTrackInfo when closed by OK or cancel; dialog
     * 3 is an indeterminate progress dialog whose cancel stops the running fetch and removes the
     * dialog so it is rebuilt next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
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
            case 3:
                ProgressDialog processDialog = new ProgressDialog(this);
                dialog = processDialog;
                processDialog.setMessage(getString(R.string.getting_track_info));
                processDialog.setIndeterminate(true);
                processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // Removing the dialog discards it instead of only hiding it, so a new
                            // one is created for the next request.
                            removeDialog(3);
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
     * Runs each time a managed dialog is shown: for 2 it copies the saved fields into the views,
     * and for 3 it starts the fetch for trackInfoItem, so every showing of dialog 3 begins a new
     * fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            // A missing or empty title is replaced by the track_has_no_title text.
                            textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                                    ? trackInfoTitle
                                    : getString(R.string.track_has_no_title));
                        }
                        View headingView = trackInfoView.findViewById(R.id.artist_heading);
                        View lineView = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // Each optional field shows its heading, divider and text together when
                        // non-empty and hides all three otherwise.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (headingView != null) headingView.setVisibility(View.VISIBLE);
                            if (lineView != null) lineView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) headingView.setVisibility(View.GONE);
                            if (lineView != null) lineView.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }
                        headingView = trackInfoView.findViewById(R.id.album_heading);
                        lineView = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (headingView != null) headingView.setVisibility(View.VISIBLE);
                            if (lineView != null) lineView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) headingView.setVisibility(View.GONE);
                            if (lineView != null) lineView.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }
                        headingView = trackInfoView.findViewById(R.id.year_heading);
                        lineView = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (headingView != null) headingView.setVisibility(View.VISIBLE);
                            if (lineView != null) lineView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) headingView.setVisibility(View.GONE);
                            if (lineView != null) lineView.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }
                        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (headingView != null) headingView.setVisibility(View.VISIBLE);
                            if (lineView != null) lineView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headingView != null) headingView.setVisibility(View.GONE);
                            if (lineView != null) lineView.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }
                        headingView = trackInfoView.findViewById(R.id.description_heading);
                        lineView = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (headingView != null) headingView.setVisibility(View.VISIBLE);
                            if (lineView != null) lineView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                final ScrollView scrollView =
                                        (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Posted so the scroll runs after the dialog has been laid out
                                    // and the text measured.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (headingView != null) headingView.setVisibility(View.GONE);
                            if (lineView != null) lineView.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3: {
                // The fetch path depends on the item: live streams query stream statistics, assets
                // read metadata from the packaged file, and anything else reads it from the uri.
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A stream whose statistics already failed is not queried again and shows
                        // the plain item details.
                        if (isNewHtmlUrl(item.uri)) {
                            trackInfoItem = item;
                            StreamInfoTask streamInfoTask = new StreamInfoTask(
                                    new StreamInfoTask.Listener() {
                                        @Override
                                        public void onStatsFailed(String url) {
                                            onStatsLoaded(null);
                                        }

                                        @Override
                                        public void onStatsLoaded(ShoutcastStats shoutcastStats) {
                                            // A failed query goes through the same path with null,
                                            // which records the uri and shows the empty
                                            // statistics.
                                            if (shoutcastStats == null) {
                                                // Remember the failed address so it isn't queried again
                                                lastBadHtml = item.uri;
                                                showTrackInfo(item, ShoutcastStats.empty());
                                            } else {
                                                showTrackInfo(item, shoutcastStats);
                                            }
                                        }
                                    });
                            trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[] {item.uri});
                        } else {
                            showTrackInfo(item, ShoutcastStats.empty());
                        }
                        break;
                    }
                    trackInfoItem = item;
                    TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album,
                                                final String artist, final String year) {
                            // Cleared before posting so the fetch counts as finished even before
                            // the dialog switch runs.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress dialog is swapped for the details dialog on
                                        // the main thread through the handler.
                                        removeDialog(3);
                                        trackInfoTitle = ((title != null) && (title.length() > 0))
                                                ? title : item.title;
                                        trackInfoArtist = artist;
                                        trackInfoAlbum = album;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String uri = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            // For folder radio and uri intro.mp3 the asset path is
                            // radio/intro.mp3; a null or empty folder uses the uri as it is.
                            String path = ((folder != null) && !"".equals(folder))
                                    ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(
                                                Shoutcastradio_1578044662_8228a86bb0.this,
                                                R.string.could_not_access_file_metadata,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        break;
                    }
                    HtmlInfoTask uriTask = new HtmlInfoTask(listener);
                    trackInfoTask = uriTask;
                    uriTask.execute(new String[] {item.uri});
                } else {
                    // Without an item there is nothing to fetch, so the progress dialog is removed
                    // and an error toast shown.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                Toast.makeText(
                                        Shoutcastradio_1578044662_8228a86bb0.this,
                                        R.string.error_getting_track_info,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uri of the last stream whose statistics failed, saved with the instance state; volatile so a
     * write made on another thread is seen by the main thread.
     */
    volatile String lastBadHtml;

    /**
     * True while the details dialog is open; saved so onCreate can tell that the dialog is being
     * restored.
     */
    boolean showingTrackInfo;

    /**
     * Switches from the progress dialog to the details dialog for a live stream. Statistics other
     * than the shared empty instance add the current song to the title plus status, listener and
     * bitrate lines, and the artist, album and year fields are blanked. Example: item title
     * Station with song Tune gives Station, a blank line, then Tune.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats shoutcastStats) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            final String description = item.description;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String audioTitle;
                    String shoutcastText = "";
                    // Compared by identity with the shared empty instance, which marks a stream
                    // without statistics.
                    if ((shoutcastStats != null) && (shoutcastStats != ShoutcastStats.empty())) {
                        String lineSeparator = System.getProperty("line.separator");
                        audioTitle = (shoutcastStats.getSongTitle().length() > 0)
                                ? item.title + lineSeparator + lineSeparator + shoutcastStats.getSongTitle()
                                : item.title;
                        // Any non-zero status counts as online.
                        shoutcastText = getString((shoutcastStats.status != 0) ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastText += lineSeparator + getString(
                                R.string.metadata_current_listeners,
                                shoutcastStats.currentListeners, shoutcastStats.uniqueListeners);
                        shoutcastText += (lineSeparator + getString(R.string.metadata_peak_listeners,
                                shoutcastStats.peakListeners));
                        shoutcastText += (lineSeparator + getString(R.string.metadata_max_listeners,
                                shoutcastStats.maxListeners));
                        shoutcastText += (lineSeparator + getString(R.string.metadata_bitrate,
                                shoutcastStats.bitrate));
                    } else {
                        audioTitle = item.title;
                    }
                    trackInfoTitle = audioTitle;
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtmlUrl(item.uri);
                }
            });
        }
    }

    /**
     * False for null or for the uri that last failed, so that stream is skipped on later info
     * requests.
     */
    private boolean isNewHtmlUrl(String url) {
        return ((url != null) && !url.equals(lastBadHtml));
    }

    /**
     * Marks the instance as being retained across a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * On connect, takes the service from the binder, refreshes the control bar, restarts the blink
     * for a paused own list, and reconciles the two lists: an empty service list receives this
     * one, and a matching service list replaces this one. Pending auto-play then runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a ServiceBinder; the checks below allow audioService to come back
            // null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            if (audioService != null) {
                if (isOwnPlaylistActive()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            if ((playlist != null) && (audioService != null)) {
                final Playlist audioPlaylist = audioService.getPlaylist();
                if ((audioPlaylist == null) || (audioPlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(audioPlaylist)) {
                    // From here this screen and the service share one list object, so the adapter
                    // shows the service's own list.
                    playlist = audioPlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // Rebind the adapter to the service's copy of the playlist
                    PlaylistAdapter adapter =
                            (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(audioPlaylist);
                }
                // A track requested through the launch intent wins over auto-playing the first
                // track. Both flags are consumed so the play happens only once, and only when the
                // service is stopped, or paused on a different list.
                boolean mayPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (mayPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Selects the shared cache file, merges this screen's own cache file into it, and only then
     * starts a CacheSyncTask tied to this activity; onStop cancels that task.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578044662_8228a86bb0_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578044662_8228a86bb0.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    private TrackInfoLoader playlistLoader;

    /**
     * Saves the scroll position, player state and current index each time the screen leaves the
     * foreground, so restoreScroll can return to them.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollState();
        retainingInstance = false;
    }
}
