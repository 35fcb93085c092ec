/*
 * Drives a screen that lists a radio playlist and controls playback through a bound AudioService,
 * with an AudioCacheService for cached files. The playlist is either built straight from resource
 * arrays or comes from a PlaylistManager service that loads, expands and saves it and answers with
 * local broadcasts. The receivers adopt the result, hand it to AudioService and redraw the list.
 * Both services are bound in onStart and unbound in onStop, and many steps act only when the
 * service's playlist is the same as the activity's. Context menus lead to ringtone setting behind
 * permission prompts, sharing, cache downloads and a track-info dialog filled by background tasks.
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
import android.support.v4.view.MenuItemCompat;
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
 * Receives its own clicks for the play, pause and stop buttons, and row clicks and context-menu
 * callbacks from PlaylistAdapter. MivorioActivity supplies the toolbar and menu plumbing whose
 * hooks, such as isToolbarEnabled and onToolbarSwatchReady, are overridden below.
 */
public class Shoutcastradio_1578044722_5e1fb9bb60 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Background pass that brings the cache record of each playlist entry in line with the files
     * on disk and with what AudioService is doing. It returns true when any record changed, so
     * onPostExecute redraws the list. It reads the activity's fields directly through activity,
     * which must be set before execute, and it checks isCancelled between items so onStop can end
     * it early.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set by cacheConnection right after construction; doInBackground dereferences it without
         * a null check.
         */
        Shoutcastradio_1578044722_5e1fb9bb60 activity;

        @Override
        protected Boolean doInBackground(Void[] params) {
            // Only the null check below uses this local; the loops read activity.playlist again.
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                // verifyFiles decides whether a downloaded file may stay locked. With caching off,
                // every locked entry is unlocked and every unlocked DOWNLOADED entry is reset to
                // NONE.
                boolean verifyFiles = CacheSettings.isCacheEnabled();
                // When auto-download is on, entries still in the QUEUED state are started again
                // further down.
                boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
                // With AudioService bound, the loop also writes the service's play state onto the
                // current entry; the else branch does only the lock and file checks.
                if (activity.audioService != null) {
                    // When the service plays another playlist, currentItem falls back to
                    // AudioItem.empty(), so item.isSameAs below still has an object to compare
                    // against.
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // The loop stops at the next item once cancel(true) from onStop marks the task
                    // cancelled; records already changed stay changed.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            // Only entries the cache service reports as downloaded have their lock
                            // and state reconciled; the play-state step further down runs for
                            // every entry.
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // Worked case: a locked entry with caching enabled and its file
                                // present keeps the lock and nothing changes. If the file is gone
                                // or caching is off, the entry is unlocked and the list must
                                // redraw.
                                if (cacheItem.locked) {
                                    if (!(verifyFiles && activity.isFileCached(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (verifyFiles && activity.isFileCached(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // A QUEUED entry is restarted only when it can be downloaded and
                                // is not a live stream, the same test the download groups of the
                                // context menu use.
                                if (downloadQueued && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // For the service's current item the state is written from the
                            // service: PLAYING, or STREAMING when the service reports streaming,
                            // or PAUSED. A service in any other state leaves the record as it is.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    AudioCacheService audioCacheService = activity.audioCacheService;
                                    CacheItem.CacheState playState = CacheItem.CacheState.PLAYING;
                                    if (activity.audioService.isStreaming()) {
                                        playState = CacheItem.CacheState.STREAMING;
                                    }
                                    audioCacheService.setStatus(uri, playState);
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without AudioService only the lock and file checks run; play states are left
                    // as they are.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isDownloaded(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A verified locked entry skips the changed flag through continue,
                                // as does an unlocked entry not in the DOWNLOADED state. Every
                                // other downloaded entry counts as changed.
                                if (cacheItem.locked) {
                                    if (verifyFiles && activity.isFileCached(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setLocked(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (verifyFiles && activity.isFileCached(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            // False when the playlist or the cache service is missing, so nothing is redrawn.
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the main thread after doInBackground. The list is redrawn only when a record
         * changed and the task was not cancelled in between.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled() && result.booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager in onStart for SetRingtoneService's RINGTONE_SET and
     * ERROR actions, and unregistered in onStop.
     */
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
     * Handles PlaylistManager's replies to LOAD, EXPAND and SAVE requests. Each branch returns
     * after its action, so one broadcast runs one branch. The manager hands the playlist over
     * through its static getLoadedPlaylist slot, not in the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before this.playlist is replaced. The service is pointed at the new
                // playlist only if it has none, or if it was playing the old copy of this one, so
                // a service busy with another playlist is left alone.
                boolean updateService = Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null && (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPlaylist() == null || Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist));
                // Loaded playlists always start with repeat off, while shuffle follows the stored
                // preference through getPlaylistMode.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playlistMode = Shoutcastradio_1578044722_5e1fb9bb60.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.playlist = loadedPlaylist;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.playlist.shuffleMode = playlistMode;
                    // mergePlaylist carries the service's current index and state into the new
                    // object before refreshList draws it and savePlaylist hands it back to the
                    // manager.
                    Shoutcastradio_1578044722_5e1fb9bb60.this.mergePlaylist(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.refreshList();
                    Shoutcastradio_1578044722_5e1fb9bb60.this.savePlaylist();
                    if (updateService) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.setPlaylist(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlaybackUi();
                    // After a reload while the service is paused on this playlist, the time text
                    // blinks again, as it does after binding.
                    if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null && Shoutcastradio_1578044722_5e1fb9bb60.this.isPlayingCurrentPlaylist() && Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.startBlinking();
                    }
                }
                return;
            }
            // Nothing saved was found, so an EXPAND request builds the playlist from the resource
            // arrays.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Shoutcastradio_1578044722_5e1fb9bb60.this.loadPlaylistFromManager();
                return;
            }
            // Same adoption as PLAYLIST_LOADED without savePlaylist, since loadPlaylistFromManager
            // asks the manager to save after expanding. The refresh spinner is hidden even when no
            // playlist came back.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null && (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPlaylist() == null || Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode playlistMode = Shoutcastradio_1578044722_5e1fb9bb60.this.getPlaylistMode();
                Playlist loadedPlaylist = Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.playlist = loadedPlaylist;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.playlist.shuffleMode = playlistMode;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.mergePlaylist(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.refreshList();
                    if (updateService) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.setPlaylist(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1578044722_5e1fb9bb60.this.hideRefreshAction();
                return;
            }
            // Of the remaining actions only ERROR is handled; PLAYLIST_SAVED gets no response.
            if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // valueOf throws if the status string is not a PlaylistStatus name.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        // Only a failed expansion ends the spinner started by
                        // loadPlaylistFromManager; any other status leaves it.
                        case ERROR_EXPANDING:
                            Shoutcastradio_1578044722_5e1fb9bb60.this.hideRefreshAction();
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
     * Mirrors AudioService broadcasts into the controls. Every broadcast is dropped while the
     * service plays a playlist other than this activity's, so playback from another screen never
     * changes these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Shoutcastradio_1578044722_5e1fb9bb60.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf below throws on a missing or unknown state name, so the service must
                // send a PlaybackState constant name.
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing: shows the new now-playing title and the pause button and zeroes
                    // the position before audio starts.
                    case Preparing:
                        if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.setTrackTitle(Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.stopBlinking();
                        if (Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar != null) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText("0:00");
                        break;
                    // Stopped: zeroes the progress and clears the title unless it already shows
                    // the no_track text, which stays.
                    case Stopped:
                        Shoutcastradio_1578044722_5e1fb9bb60.this.resetProgress();
                        Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.stopBlinking();
                        if (Shoutcastradio_1578044722_5e1fb9bb60.this.statusText != null && !Shoutcastradio_1578044722_5e1fb9bb60.this.statusText.equals(Shoutcastradio_1578044722_5e1fb9bb60.this.getString(R.string.no_track))) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlaybackUi();
                        Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlayPauseButtons(true);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.stopBlinking();
                        break;
                    // Paused: the time text blinks until the next state change calls stopBlinking.
                    case Paused:
                        Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlayPauseButtons(false);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so the adapter can show the new state.
                // recyclerView is assumed to have been set in onCreate.
                RecyclerView.Adapter adapter = Shoutcastradio_1578044722_5e1fb9bb60.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position arrives in SEEK_POSITION with 0 as default. The seek bar moves only
            // when one was found; the time text is written either way.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar.setProgress(position);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText(TimeFormatter.format(position));
                return;
            }
            // Worked case: an empty or missing text becomes the no_track string. A non-empty text
            // arriving after the service stopped, while the title shows something other than
            // no_track, becomes an empty title.
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                if (stringExtra == null || stringExtra.length() == 0) {
                    stringExtra = Shoutcastradio_1578044722_5e1fb9bb60.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null && Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getState() == AudioService.PlaybackState.Stopped && Shoutcastradio_1578044722_5e1fb9bb60.this.statusText != null && !Shoutcastradio_1578044722_5e1fb9bb60.this.statusText.equals(Shoutcastradio_1578044722_5e1fb9bb60.this.getString(R.string.no_track))) {
                    stringExtra = "";
                }
                Shoutcastradio_1578044722_5e1fb9bb60.this.setTrackTitle(stringExtra);
                return;
            }
            // TRACK_CHANGED needs no handling here. ERROR puts the service's message in place of
            // the track title when one is given.
            if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (stringExtra != null) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.setTrackTitle(stringExtra);
                }
            }
        }
    }

    /**
     * -1 until onCreate fills it from AppInfo.getNameId; it is later passed to AppInfo.getAppName
     * to build the fallback share text.
     */
    int themeColor;
    /**
     * pendingPermType and pendingPermArg carry the sound kind (1 ringtone, 2 notification, 3
     * alarm) and the playlist index across permission prompts; -1 means nothing is pending.
     */
    private int pendingPermType;
    private int pendingPermArg;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType sourceType;
    /**
     * One Toast reused by showToast, so quick messages replace each other instead of queuing.
     */
    private Toast toast;
    private int toolbarColor;
    private int textColor;
    private int accentColor;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * serviceBound is set by the connection callback. serviceBinding marks a bindService call
     * already issued, so onStart and playTrack don't bind a second time before the callback
     * arrives.
     */
    private boolean serviceBound;
    private boolean cacheBound;
    private boolean serviceBinding;
    /**
     * These flags decide which context-menu entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean shareMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareActionEnabled;
    /**
     * Visibility the blink timer applies on its next tick; it flips after every tick.
     */
    private boolean timeVisible;
    /**
     * Bound to the Looper of the thread that built the activity. Info-task callbacks post to it,
     * so dialog work runs on that thread.
     */
    private final Handler handler;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Last text given to setTrackTitle. It is saved with the instance state and compared with
     * no_track to decide whether a title is cleared.
     */
    private String statusText;
    private int lastRotation;
    /**
     * Playlist index from the launching intent's AutoPlayTrack extra, -1 when there is none. It is
     * used up by refreshList or by the service connection, whichever first finds both a playlist
     * and a service.
     */
    private int autoPlayTrack;
    /**
     * True on a fresh launch that did not come from a notification. It asks for track 0 to start
     * once the playlist and the service are both ready.
     */
    private boolean autoPlayPending;
    /**
     * Whether the track arrays need expanding through PlaylistManager. It chooses between a
     * manager LOAD and building the playlist directly, and decides whether onStop saves the
     * playlist.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item; null before the menu exists or when the menu has no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * progressPending records a spinner request made before the menu existed. refreshNeeded
     * decides whether the menu keeps the refresh item. Both survive recreation through the
     * instance state.
     */
    private boolean progressPending;
    private boolean refreshNeeded;
    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader trackInfoCache;
    /**
     * The running reconciliation task; onStop cancels and drops it.
     */
    private CacheSyncTask cacheTask;
    /**
     * True while the track info dialog, id 2, is open. Its contents live in the trackInfo fields
     * below and are saved with the instance state.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind the progress dialog, id 3. It is saved as
     * GettingTrackInfo and cleared when the task reports back or is cancelled.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    TrackInfoTask infoTask;
    // Last stream URI whose status page could not be read; it is not queried again.
    volatile String lastBadHtml;
    /**
     * Shared by all instances; isParentReachable consults it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private static boolean useDefaults = true;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Connections and runnables are created in the constructor, so they exist before onStart first
     * binds.
     */
    private ServiceConnection playbackConnection;
    private ServiceConnection cacheConnection;
    /**
     * Drives the runnable given in the constructor, which blinks the time text while paused.
     */
    private BlinkTimer blinkTimer;
    /**
     * Reposts itself one second later while the service plays, so the updates stop on their own
     * once playback stops or pauses.
     */
    private Runnable positionUpdater;

    /**
     * Sets the -1 sentinels and creates the service connections and the runnables. Nothing here
     * touches views, which don't exist yet.
     */
    public Shoutcastradio_1578044722_5e1fb9bb60() {
        this.themeColor = -1;
        this.pendingPermType = -1;
        this.pendingPermArg = -1;
        this.sourceType = PlayerType.STREAM;
        this.toast = null;
        this.textColor = -536870913;
        this.accentColor = -536870913;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneMenuEnabled = false;
        this.notificationMenuEnabled = false;
        this.alarmMenuEnabled = false;
        this.shareMenuEnabled = true;
        this.shareActionEnabled = true;
        this.timeVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
        this.playbackConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder binder) {
                // The binder is taken to be a ServiceBinder; serviceRef.get() yields the service
                // object, and the result is null-checked before use below.
                Shoutcastradio_1578044722_5e1fb9bb60.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                Shoutcastradio_1578044722_5e1fb9bb60.this.serviceBound = true;
                Shoutcastradio_1578044722_5e1fb9bb60.this.updatePlaybackUi();
                // Binding while the service is paused on this playlist makes the time text blink
                // again.
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null && Shoutcastradio_1578044722_5e1fb9bb60.this.isPlayingCurrentPlaylist() && Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.startBlinking();
                }
                // Reconciles the two playlists. A service with no or an empty playlist gets this
                // one without auto-play. A service holding an equal playlist has its object
                // adopted, so activity, adapter and service share one current index.
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.playlist != null && Shoutcastradio_1578044722_5e1fb9bb60.this.audioService != null) {
                    Playlist servicePlaylist = Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.setPlaylist(Shoutcastradio_1578044722_5e1fb9bb60.this.playlist);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.playerType = 3;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.setAutoPlay(false);
                    } else if (Shoutcastradio_1578044722_5e1fb9bb60.this.playlist.isSameAs(servicePlaylist)) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.playlist = servicePlaylist;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.playerType = 3;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) Shoutcastradio_1578044722_5e1fb9bb60.this.recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // A deferred auto-play runs once the service is available. An explicit track
                    // from the launching intent wins over track 0. As in refreshList, it starts only
                    // when the service is stopped, or paused on another playlist.
                    boolean mayPlay = Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.isStopped() || (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.isPaused() && !Shoutcastradio_1578044722_5e1fb9bb60.this.playlist.isSameAs(Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPlaylist()));
                    if (Shoutcastradio_1578044722_5e1fb9bb60.this.autoPlayTrack >= 0) {
                        if (mayPlay) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.playTrack(Shoutcastradio_1578044722_5e1fb9bb60.this.autoPlayTrack);
                        }
                        // Both flags are cleared even when playback was refused, so a later
                        // refreshList cannot start it.
                        Shoutcastradio_1578044722_5e1fb9bb60.this.autoPlayTrack = -1;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.autoPlayPending = false;
                    } else if (Shoutcastradio_1578044722_5e1fb9bb60.this.autoPlayPending) {
                        if (mayPlay) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.playTrack(0);
                        }
                        Shoutcastradio_1578044722_5e1fb9bb60.this.autoPlayPending = false;
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is cleared; audioService keeps its reference until onDestroy.
                Shoutcastradio_1578044722_5e1fb9bb60.this.serviceBound = false;
            }
        };
        this.cacheConnection = new ServiceConnection() {

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder binder) {
                // The shared cache file is selected first, then this screen's own cache file is
                // merged into it and deleted, and only then does reconciliation run against the
                // merged records.
                Shoutcastradio_1578044722_5e1fb9bb60.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                Shoutcastradio_1578044722_5e1fb9bb60.this.cacheBound = true;
                Shoutcastradio_1578044722_5e1fb9bb60.this.audioCacheService.selectFile("audio_cache.dat");
                Shoutcastradio_1578044722_5e1fb9bb60.this.audioCacheService.mergeAndDelete("Shoutcastradio_1578044722_5e1fb9bb60_cache.dat");
                // activity must be set before execute, because doInBackground reads it on a worker
                // thread.
                Shoutcastradio_1578044722_5e1fb9bb60.this.cacheTask = new CacheSyncTask();
                Shoutcastradio_1578044722_5e1fb9bb60.this.cacheTask.activity = Shoutcastradio_1578044722_5e1fb9bb60.this;
                Shoutcastradio_1578044722_5e1fb9bb60.this.cacheTask.execute();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Shoutcastradio_1578044722_5e1fb9bb60.this.cacheBound = false;
                Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoCache = null;
            }
        };
        // Each tick applies timeVisible and then flips it. With timeVisible starting false, the
        // first tick hides the time, the next shows it, and so on.
        this.blinkTimer = new BlinkTimer(new Runnable() {

            @Override
            public final void run() {
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.timeView == null) {
                    return;
                }
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.timeVisible) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.timeView.setVisibility(View.VISIBLE);
                } else {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.timeView.setVisibility(View.INVISIBLE);
                }
                Shoutcastradio_1578044722_5e1fb9bb60.this.timeVisible = !Shoutcastradio_1578044722_5e1fb9bb60.this.timeVisible;
            }
        });
        this.positionUpdater = new Runnable() {

            @Override
            public final void run() {
                // Without a service nothing is updated and the chain of reposts ends.
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService == null) {
                    return;
                }
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar != null) {
                    int position = Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPosition();
                    // A position of -1 means none is known; the seek bar still receives that value
                    // while the text shows 0:00.
                    if (position != -1) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar.setProgress(position);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar.setProgress(position);
                        Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText("0:00");
                    }
                    if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.isPlaying()) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.seekBar.postDelayed(Shoutcastradio_1578044722_5e1fb9bb60.this.positionUpdater, 1000L);
                        return;
                    }
                    return;
                }
                // Without a seek bar only the time text is written, and the repost goes through
                // timeView instead.
                int position = Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1578044722_5e1fb9bb60.this.audioService.isPlaying()) {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.timeView.postDelayed(Shoutcastradio_1578044722_5e1fb9bb60.this.positionUpdater, 1000L);
                }
            }
        };
    }

    /**
     * Builds the share text for one item: the title, then artist, album and year in parentheses
     * when present, then the URI when hasUrl is true. Worked case: title Morning, artist Band,
     * album Live, no year and no URL gives Morning (Band, Live). An item without a title falls
     * back to its URI, or to empty, and null gives empty. The result is always wrapped in the
     * listening_to string.
     */
    private String describeItem(AudioItem audioItem) {
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title == null || title.length() <= 0) {
                String uri = audioItem.uri;
                text = (uri == null || uri.length() <= 0) ? "" : audioItem.uri;
            } else {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                if (artist == null || artist.length() <= 0) {
                    hasArtist = false;
                } else {
                    hasArtist = true;
                }
                if (album == null || album.length() <= 0) {
                    hasAlbum = false;
                } else {
                    hasAlbum = true;
                }
                if (year == null || year.length() <= 0) {
                    hasYear = false;
                } else {
                    hasYear = true;
                }
                // Commas separate only the parts present. Worked case: title T with no artist,
                // album A and year Y gives T (A, Y); a year alone gives T (Y).
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                // A space separates the URI from the title only when the title is non-empty.
                if (audioItem.hasUrl()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    text = title + audioItem.uri;
                } else {
                    text = title;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Maps a RingtoneManager type to the label used in error toasts. Any other type throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    /**
     * Checks in order that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream and, for TYPE_RINGTONE, that the device has telephony. The first failure
     * shows a long toast. Otherwise the item, the playlist folder and the type go to
     * SetRingtoneService, whose results come back as RINGTONE_SET or ERROR broadcasts.
     */
    private void setRingtoneFromItem(int index, int type) {
        AudioItem audioItem;
        if (!startsWithStorage()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{ringtoneTypeName(type)}), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist.isValidIndex(index)) {
            audioItem = this.playlist.getItem(index);
        } else {
            audioItem = null;
        }
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{ringtoneTypeName(type)}), Toast.LENGTH_LONG).show();
        } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
        } else {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lowercases Radio and appends _event, giving radio_event.
     */
    private static String getAnalyticsEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Preferences stored under the AudioActivity name, holding PLAYLIST_MODE and REPEAT_MODE. They
     * are kept apart from the per-activity getPreferences file that holds the list position.
     */
    private SharedPreferences getPlaylistPreferences() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * A stored PLAYLIST_MODE wins. Without one the mode comes from the current playlist, then from
     * the service, then SEQUENTIAL. valueOf throws if the stored name is not a ShuffleMode
     * constant.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        String storedMode = playlistPreferences != null ? playlistPreferences.getString("PLAYLIST_MODE", null) : null;
        Playlist.ShuffleMode shuffleMode = storedMode != null ? Playlist.ShuffleMode.valueOf(storedMode) : null;
        if (shuffleMode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            return Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the index saved by saveListState, or 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        int listIndex = preferences.getInt("listIndex", 0);
        if (this.layoutManager != null) {
            this.layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, 0 when the layout manager reports -1 because none is
     * fully visible, plus the playlist's player state and current index. commit writes
     * synchronously before onPause returns.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * True only when a service is bound, a playlist exists and the service's playlist is the same
     * one by isSameAs.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * From API 23 on, WRITE_SETTINGS needs the runtime check; below that no such check exists and
     * true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Compares with the MEDIA_MOUNTED state string, so any other state, such as read-only or
     * removed storage, counts as unavailable.
     */
    private static boolean startsWithStorage() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Remembers the request, then offers the system's write-settings screen for this package.
     * onActivityResult with code 50 resumes at requestStoragePermission. Cancel, back or any other
     * button clears the pending request.
     */
    private void requestWriteSettingsPermission(int type, int itemIndex) {
        this.pendingPermType = type;
        this.pendingPermArg = itemIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // which is DialogInterface.BUTTON_POSITIVE (-1) for OK and BUTTON_NEGATIVE (-2)
                // for Cancel, because showPermissionDialog attaches this one listener to both
                // buttons.
                switch (which) {
                    case -2:
                        Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType = -1;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermArg = -1;
                        return;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        Shoutcastradio_1578044722_5e1fb9bb60.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType = -1;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermArg = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType = -1;
                Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermArg = -1;
            }
        });
    }

    /**
     * Second step of setting a sound. When WRITE_EXTERNAL_STORAGE is missing, it shows a rationale
     * first if the platform asks for one, and requests the permission with type as the request
     * code, so cases 1 to 3 of onRequestPermissionsResult finish the job with pendingPermArg. When
     * the permission is already granted, the sound is set now and the pending request cleared.
     */
    private void requestStoragePermission(int type, int itemIndex) {
        this.pendingPermType = type;
        this.pendingPermArg = itemIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case -2:
                                Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType = -1;
                                Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermArg = -1;
                                return;
                            case -1:
                                // Uses the stored type rather than a local, since this runs later
                                // when the dialog is answered.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578044722_5e1fb9bb60.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType);
                                return;
                            default:
                                Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType = -1;
                                Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermArg = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermType = -1;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.pendingPermArg = -1;
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
                return;
            }
        }
        // Type 1, 2 or 3 selects ringtone, notification or alarm; any other type only clears the
        // pending request.
        switch (type) {
            case 1:
                setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermType = -1;
        this.pendingPermArg = -1;
    }

    /**
     * One listener serves both buttons; the caller tells them apart by which.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Null or empty messages are dropped.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
        }
    }

    /**
     * Applies the mode to the service and to the local playlist, which may be different objects,
     * and stores it under REPEAT_MODE. The toast shows only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        if (playlistPreferences != null) {
            SharedPreferences.Editor editor = playlistPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shuffle is kept on the playlists themselves, so both the local one and the service's are
     * updated. PLAYLIST_MODE is then stored, and getPlaylistMode prefers it over either playlist.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist servicePlaylist = null;
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        if (playlistPreferences != null) {
            SharedPreferences.Editor editor = playlistPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The playlist goes into PlaylistManager's static slot before the SAVE request starts, so the
     * manager finds it when it runs. The reply is a PLAYLIST_SAVED or ERROR broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044722_5e1fb9bb60_playlist.json");
        Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.setLoadedPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * A missing TelephonyManager counts as telephony; only phone type NONE returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Expands the refresh action view as the spinner. Before the menu exists it sets
     * progressPending instead, and onCreateOptionsMenu shows the spinner then.
     */
    private void showRefreshAction() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * progressPending is cleared even without a menu item, so a spinner requested earlier won't
     * appear later.
     */
    private void hideRefreshAction() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressPending = false;
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    /**
     * Forces the time text visible after stopping, so it isn't left hidden mid-blink. Does nothing
     * while timeView has not been looked up.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null && this.timeView != null) {
            this.blinkTimer.stop();
            this.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up again because onStop cleared the reference.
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
     * Hands playlist to the service while keeping the track the service is on. If the service
     * holds an equal playlist in another object, the index comes from that playlist when its entry
     * matches the service's current item. Otherwise the item is searched in playlist, first as an
     * item, then by URI. Worked case: the service's playlist has index -1 and the current item
     * sits at position 5 of playlist, so indexOf returns 5 and it becomes current. A playlist not
     * the same as the service's returns before setPlaylist.
     */
    private void mergePlaylist(Playlist playlist) {
        if (this.audioService == null || playlist == null) {
            return;
        }
        Playlist servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            // When the service already holds this very object, the index is left as it is and
            // only the player state is copied.
            if (servicePlaylist != this.playlist) {
                if (!servicePlaylist.isSameAs(playlist)) {
                    return;
                }
                int index = servicePlaylist.getCurrentIndex();
                if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = playlist.indexOf(currentItem);
                        if (index == -1) {
                            index = playlist.indexOf(currentItem.uri);
                        }
                    } else {
                        index = -1;
                    }
                }
                // An index of -1 or one out of range leaves the playlist's own current index.
                if (playlist.isValidIndex(index)) {
                    playlist.setCurrentIndex(index);
                }
            }
            playlist.playerState = this.audioService.getState();
        }
        this.audioService.setPlaylist(playlist);
        this.audioService.playerType = 3;
    }

    /**
     * Creates the adapter on first use or gives it the current playlist, restores the scroll, then
     * runs any pending auto-play once both a playlist and a service exist. An explicit
     * autoPlayTrack wins over track 0. Playback starts only when the service is stopped, or paused
     * on another playlist, and the request is used up either way.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1578044722_5e1fb9bb60));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        restoreListScroll();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else if (this.autoPlayPending) {
                boolean isCurrentPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
            } else {
                // Nothing pending: return without touching autoPlayPending.
                return;
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * Sends an EXPAND request that names the four track resource arrays. A playlist built by the
     * expander with this activity's key, id and modes goes into the manager's static slot first.
     * The manager saves the expanded result to the JSON file, and the spinner runs until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void loadPlaylistFromManager() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.key = "Shoutcastradio_1578044722_5e1fb9bb60/radio_playlist_56";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getPlaylistMode();
        playlistExpander.repeatMode = Playlist.RepeatMode.OFF;
        playlistExpander.id = getClass().getName();
        Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.setLoadedPlaylist(playlistExpander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044722_5e1fb9bb60_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * statusText is set even when no title view exists, so onSaveInstanceState keeps the latest
     * text.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    private void setTimeText(String text) {
        if (this.timeView == null) {
            this.timeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(text);
        }
    }

    /**
     * Acts only while the service plays this playlist. The title is rewritten only when titleView
     * is null, which playTrack and onStop arrange, and position updates start only while playing.
     */
    private void updatePlaybackUi() {
        if (this.audioService == null || !isPlayingCurrentPlaylist()) {
            return;
        }
        if (this.audioService.hasTrack()) {
            if (this.titleView == null) {
                setTrackTitle(this.audioService.getNowPlayingText());
            }
            int position = this.audioService.getPosition();
            setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (this.audioService.isPlaying() && this.timeView != null) {
                this.timeView.postDelayed(this.positionUpdater, 1000L);
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(this.audioService.isPlaying());
    }

    /**
     * Pause shows only when playing holds and the service plays this playlist; otherwise play
     * shows. Each button is looked up once and then kept.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing && isPlayingCurrentPlaylist()) {
            showPause = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A color of -1 asks for the text color of the toolbar theme; if the theme attribute is unset,
     * textColor keeps its value. accentColor is derived from the theme with textColor passed
     * along. The play, pause and stop icons and the title and time texts are then tinted with
     * textColor.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                this.textColor = color;
            }
        } else {
            this.textColor = color;
        }
        this.accentColor = this.textColor;
        int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), this.textColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.textColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.textColor);
        }
        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Makes index current, then acts only if the adapter has an item there and the service is
     * bound. The service gets this playlist and its play action with TRACK_INDEX. titleView is
     * nulled so updatePlaybackUi writes the new now-playing text. If not yet bound, it binds with
     * the same intent and the connection callback updates the UI.
     */
    private void playTrack(int index) {
        AudioItem audioItem;
        // The index is set even when nothing plays, so the list marks that row current.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (playlistAdapter != null) {
            audioItem = playlistAdapter.getItem(index);
        } else {
            audioItem = null;
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(intent);
            this.titleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 50 is the write-settings screen opened by requestWriteSettingsPermission. If the
        // permission now holds and a request is pending, the storage step follows; if not, the
        // request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermType != -1 && this.pendingPermArg != -1) {
                    requestStoragePermission(this.pendingPermType, this.pendingPermArg);
                }
            } else {
                this.pendingPermType = -1;
                this.pendingPermArg = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578044722_5e1fb9bb60_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared ParentChecker, passing the string material.
        return Shoutcastradio_1578044722_5e1fb9bb60.parentChecker.isReachable(this, "material");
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the controls and list, restores saved state, decides on auto-play, and starts getting
     * the playlist either from PlaylistManager or straight from resources.
     */
    @Override
    public void onCreate(Bundle bundle) {
        boolean gettingTrackInfo = false;
        boolean autoPlay = true;
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578044722_5e1fb9bb60_activity_title);
        // The controls stub is replaced by radio_controls; if inflation returns nothing, the stub
        // is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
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
        // recyclerView is used without null checks elsewhere, so the layout must contain
        // R.id.recycler.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = AppInfo.getNameId(this);
        }
        // Restores the info dialog data, the title and the refresh flags saved by
        // onSaveInstanceState. A saved GettingTrackInfo item means an info fetch was under way.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra counts only on a fresh start, so recreation does not start
            // playback again.
            this.autoPlayTrack = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // No automatic track 0 after recreation or when opened from a notification.
        if (bundle != null || fromNotification) {
            autoPlay = false;
        }
        this.autoPlayPending = autoPlay;
        // When no load is running, an expandable playlist is requested from PlaylistManager;
        // otherwise it is built directly from the four resource arrays and shown at once.
        if (!Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_types, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // maxAge is 0 while track info is shown or being fetched, and 86400000 otherwise,
                // which is 24 hours in milliseconds. It goes to the LOAD request as
                // MAX_AGE_MILLISECS.
                long maxAge = (this.showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044722_5e1fb9bb60_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Shoutcastradio_1578044722_5e1fb9bb60/radio_playlist_56";
                Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_files, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_titles, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_descriptions, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getPlaylistMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.id = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshList();
            }
        } else {
            // A load is already running. On a fresh start only the flags are computed, and the
            // spinner shows if the manager is expanding.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_types, R.array.Shoutcastradio_1578044722_5e1fb9bb60_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            // Keeps the display rotation seen at creation.
            this.lastRotation = defaultDisplay.getRotation();
        }
        // -1 takes the text color from the toolbar theme.
        applyThemeColor(-1);
    }

    /**
     * Binds the audio service with a START intent that carries the player type, binds the cache
     * service and registers the three local receivers. onStop undoes each step, and the null
     * checks keep a repeated onStart from registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.sourceType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044722_5e1fb9bb60.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        updatePlaybackUi();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Key names must match those read in onCreate, including LastBad7Html. The scroll offset of
     * the info dialog is read only while it shows; otherwise the last stored value is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * AdManager.refresh runs only when the playlist is expandable.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
        }
    }

    /**
     * Saves the list position on every pause and clears retainingInstance.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        this.retainingInstance = false;
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels reconciliation,
     * unbinds both services and unregisters the receivers. The title view and seek bar are
     * forgotten so they are looked up again after a restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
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
        this.titleView = null;
        this.seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Cancels a running info fetch and drops the pending item before the base class tears the
     * activity down.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play, pause and stop become intents to the service; play also gives the service this
     * playlist and its current index, or 0 when there is no playlist. Previous and next go to the
     * service only while it plays this playlist; otherwise they move the local current index and
     * redraw.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService == null) {
                return;
            }
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            startService(intent);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            return;
        }
        if (id == R.id.pause) {
            if (this.audioService == null) {
                return;
            }
            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            return;
        }
        if (id == R.id.stop) {
            if (this.audioService == null) {
                return;
            }
            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            return;
        }
        if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            this.playlist.previous();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                return;
            }
            if (this.playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            this.playlist.next(Playlist.AdvanceMode.MANUAL);
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        // Toggles between SEQUENTIAL and SHUFFLE, judged by the stored preference first.
        if (id == R.id.indicator_shuffle) {
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                return;
            }
        }
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist or mode counts as
        // OFF.
        if (id == R.id.indicator_repeat) {
            switch (this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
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
     * The share action is kept, shown as an action and given an icon when enabled. The refresh
     * item is kept only when refreshNeeded holds, and a spinner requested earlier starts now that
     * the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showRefreshAction();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // handled is 1 when the item was consumed here; otherwise the base class gets it too.
        int handled;
        String shareText;
        switch (menuItem.getItemId()) {
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = 1;
                } else {
                    handled = 0;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = 1;
                } else {
                    handled = 0;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = 1;
                } else {
                    handled = 0;
                }
                break;
            // The shuffle items change the mode yet leave handled at 0, so the base class also
            // receives them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = 0;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = 0;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = 1;
                break;
            // Saves the scroll position, then asks for a fresh expansion from the resource arrays.
            case R.id.refresh:
                saveListState();
                loadPlaylistFromManager();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = 1;
                break;
            // Prefers what the service plays: listening_to around the now-playing text, then the
            // current item's URI if it has one. Without a track, the playlist's current item is
            // described. If the text is still empty, the app name goes into listening_to instead.
            case R.id.share:
                String text = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = describeItem(this.playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    shareText = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.themeColor)});
                } else {
                    shareText = text;
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                handled = 1;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = 1;
                break;
            default:
                handled = 0;
                break;
        }
        return handled != 0 || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The group id of each entry selects the action, and its item id carries the playlist index
     * that onContextItemSelected reads back. Track info is offered only for a non-null item, the
     * ringtone entry only on a device with telephony.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int index) {
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return;
        }
        AudioItem audioItem = this.playlist.getItem(index);
        if (audioItem != null) {
            contextMenu.setHeaderTitle(audioItem.title);
            contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.ringtoneMenuEnabled && hasTelephony()) {
            contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationMenuEnabled) {
            contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmMenuEnabled) {
            contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareMenuEnabled) {
            contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches on the group id with the item id as playlist index. Groups 1 to 3 go through the
     * permission chain, 4 shares, 6 opens the info progress dialog, 11 to 13 download or cancel
     * through the cache, 14 to 18 control playback and 19 deletes a cached file.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item id of -1 goes straight to the base class.
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    // Each sound group checks WRITE_SETTINGS first; without it the system screen
                    // is offered and the storage step resumes from onActivityResult.
                    if (this.ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(1, itemId);
                        } else {
                            requestWriteSettingsPermission(1, itemId);
                        }
                    }
                    return true;
                case 2:
                    if (this.notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(2, itemId);
                        } else {
                            requestWriteSettingsPermission(2, itemId);
                        }
                    }
                    return true;
                case 3:
                    if (this.alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            requestStoragePermission(3, itemId);
                        } else {
                            requestWriteSettingsPermission(3, itemId);
                        }
                    }
                    return true;
                case 4:
                    if (this.shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null) {
                                String description = describeItem(audioItem);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.themeColor)});
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", description);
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
                    return true;
                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            this.trackInfoItem = audioItem;
                            // showDialog(3) leads to onPrepareDialog, which starts the matching
                            // info task for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    return true;
                // Downloads the item and then plays it. A PendingIntent to AudioService's PLAY
                // action carries the index, playlist id, manager prefix, title and a second
                // PendingIntent that reloads the playlist file. Each gets a fresh IdGenerator
                // request code, because PendingIntent treats equal intents with the same request
                // code as one. Without a bound cache service the same request goes out as a
                // DOWNLOAD intent.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            int requestCode = IdGenerator.next();
                            Playlist playlist = this.playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (playlist != null) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578044722_5e1fb9bb60_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578044722_5e1fb9bb60_playlist.json");
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (service != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.uri, false, true, service);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", service);
                                    startService(downloadIntent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                                return true;
                            }
                            // Reached only when PendingIntent.getService returned null.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                // Download without auto-play, through the bound service or by intent.
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (this.audioCacheService == null) {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            } else {
                                this.audioCacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    return true;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    return true;
                // Groups 14 and 15 both start the track.
                case 14:
                case 15:
                    playTrack(itemId);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    return true;
                // Pause and stop act only on the track the service is playing from this playlist.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return true;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return true;
                // Resets the saved progress to 0; when the item is the one playing, playback stops
                // first. The rows redraw only when something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            this.audioService.stopPlayback();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                // Deletes the cached file through the bound service or with a DELETE intent.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (this.audioCacheService == null) {
                                Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            } else {
                                this.audioCacheService.deleteFile(audioItem.uri);
                            }
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        // A background of -1 leaves the controls' background as it is; the foreground always
        // retints the controls through applyThemeColor, where -1 means take it from the theme.
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColor(foregroundColor);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again once the base class reports a delayed ad load.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes are ignored; any other tap plays that row.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * False for a missing service or an empty name; otherwise checks that the file exists at the
     * path the cache service gives for that name.
     */
    private boolean isFileCached(String fileName) {
        if (this.audioCacheService == null || fileName == null || fileName.length() <= 0) {
            return false;
        }
        return new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Request codes 1 to 3 are the pendingPermType values sent by requestStoragePermission, and
     * the item index comes from pendingPermArg. Only a first result of PERMISSION_GRANTED sets the
     * sound, and the pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingPermArg, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingPermArg, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingPermArg, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermType = -1;
        this.pendingPermArg = -1;
    }

    /**
     * True for a non-null URI that differs from the last stream whose status page failed.
     */
    private boolean isNewBadHtml(String uri) {
        if (uri != null && !uri.equals(this.lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Marks a configuration change in progress; onPause clears the mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Called from task callbacks. It clears the running task and item at once, then on the
     * handler's thread removes the progress dialog, fills the info fields from the item and stats,
     * and opens the info dialog at the top.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastStats shoutcastStats) {
        infoTask = null;
        trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1578044722_5e1fb9bb60.this.removeDialog(3);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.applyStats(audioItem, shoutcastStats);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoScrollY = 0;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.showingTrackInfo = true;
                    Shoutcastradio_1578044722_5e1fb9bb60.this.showDialog(2);
                    Shoutcastradio_1578044722_5e1fb9bb60.this.isNewBadHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Dialog 2 shows the info layout kept in trackInfoView, so onPrepareDialog and
     * onSaveInstanceState can reach its children; OK or cancel clears showingTrackInfo. Dialog 3
     * is an indeterminate progress dialog whose cancel stops the running info task and removes
     * itself.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Shoutcastradio_1578044722_5e1fb9bb60.this.infoTask != null) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.infoTask.cancel(true);
                            Shoutcastradio_1578044722_5e1fb9bb60.this.infoTask = null;
                            Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoItem = null;
                            Shoutcastradio_1578044722_5e1fb9bb60.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * For dialog 2 it fills the title, artist, album, year, stream and description sections,
     * hiding the heading, line and text of each whose value is empty. For dialog 3 it starts the
     * info task for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            // An empty title shows track_has_no_title rather than hiding the field.
            TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    titleText.setText(this.trackInfoTitle);
                } else {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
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
                    // The scroll is posted so it runs after the new text is laid out; the offset
                    // is the one restored from the instance state, or 0 for a new dialog.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoScrollY);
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
        } else if (id == 3) {
            // Live streams fetch stream stats unless this URI failed last time, in which case
            // empty stats show at once. A failed fetch records the URI in lastBadHtml and still
            // opens the dialog with empty stats.
            final AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isNewBadHtml(audioItem.uri)) {
                        this.trackInfoItem = audioItem;
                        StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            @Override
                            public final void onStatsFailed(String url) {
                                onStatsLoaded(null);
                            }

                            @Override
                            public final void onStatsLoaded(ShoutcastStats shoutcastStats) {
                                if (shoutcastStats != null) {
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.showTrackInfo(audioItem, shoutcastStats);
                                } else {
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.lastBadHtml = audioItem.uri;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.showTrackInfo(audioItem, ShoutcastStats.empty());
                                }
                            }
                        });
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastStats.empty());
                    return;
                }
                // Other items get title, album, artist and year from an asset or from the URI. The
                // listener applies the item's own data first, then overrides the title only with a
                // non-empty one, and artist, album and year with whatever came back.
                this.trackInfoItem = audioItem;
                TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                    @Override
                    public final void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.infoTask = null;
                        Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoItem = null;
                        if (Shoutcastradio_1578044722_5e1fb9bb60.this.handler != null) {
                            Shoutcastradio_1578044722_5e1fb9bb60.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.removeDialog(3);
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.applyStats(audioItem, null);
                                    if (title != null && title.length() > 0) {
                                        Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoTitle = title;
                                    }
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoArtist = artist;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoAlbum = album;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoYear = year;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.showingTrackInfo = true;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                // An asset is read from the playlist folder joined to the URI with a slash, or
                // from the URI alone when the folder is null or empty. If the asset can't be
                // opened, the dialog still opens with the item's own data.
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoListener);
                    this.infoTask = assetInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.removeDialog(3);
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.applyStats(audioItem, null);
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.showingTrackInfo = true;
                                    Shoutcastradio_1578044722_5e1fb9bb60.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                // Items that are not assets are fetched from their URI.
                HtmlInfoTask htmlInfoTask = new HtmlInfoTask(infoListener);
                this.infoTask = htmlInfoTask;
                htmlInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no item to fetch, the progress dialog is just removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1578044722_5e1fb9bb60.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Without stats the title is the item's own and the stream field is empty. With stats, the
     * song title goes under the item title after a blank line, and the stream field lists status,
     * current and unique listeners, peak, maximum and bitrate on separate lines. Artist, album and
     * year are always reset to empty, and the description comes from the item.
     */
    private void applyStats(AudioItem audioItem, ShoutcastStats shoutcastStats) {
        if (shoutcastStats == null || shoutcastStats == ShoutcastStats.empty()) {
            this.trackInfoTitle = audioItem.title;
            this.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            this.trackInfoTitle = shoutcastStats.getSongTitle().length() > 0 ? audioItem.title + property + property + shoutcastStats.getSongTitle() : audioItem.title;
            // A status of 0 shows metadata_status_offline; any other value shows online.
            this.trackInfoShoutcast = getString(shoutcastStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + property + getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(shoutcastStats.currentListeners), Integer.valueOf(shoutcastStats.uniqueListeners)}) + property + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(shoutcastStats.peakListeners)}) + property + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(shoutcastStats.maxListeners)}) + property + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(shoutcastStats.bitrate)});
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

}
