/*
 * An Android screen that lists radio tracks from resource arrays or from a saved playlist file and
 * controls playback through a bound AudioService. In onCreate it builds the views and either
 * builds the playlist directly or asks the playlist manager service to load or expand it. The
 * manager's answer arrives as a local broadcast that installs the playlist and refreshes the list.
 * onStart binds the audio and cache services and registers the broadcast receivers, and onStop
 * undoes each of these steps. Player broadcasts and a once-a-second poll keep the buttons, title
 * and elapsed time in step with the service, and a background pass reconciles cache entries with
 * the files on disk. The context menu adds track-info dialogs, sharing, downloads and ringtone
 * setting, which first goes through the write-settings and storage permission prompts.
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
 * The activity listens to its own buttons and to the adapter's row clicks and row context menus,
 * so all three kinds of input end up in methods of this class. Most state lives in instance fields
 * that the lifecycle methods, the service connections and the broadcast receivers all read and
 * write on the main thread, apart from CacheSyncTask's background pass.
 */
public class Shoutcastradio_1578021344_81ea0a66c9 extends MivorioActivity
                                         implements View.OnClickListener,
                                                    PlaylistAdapter.ItemClickListener,
                                                    PlaylistAdapter.ContextMenuListener {

    /**
     * -1 means the app name id has not been looked up yet. onCreate fills it once from
     * AppInfo.getNameId, and both share paths pass it to AppInfo.getAppName when no track text is
     * available.
     */
    int appId = -1;

    private static boolean sFirstLaunch = true;

    /**
     * Runs one reconciliation pass over the playlist on a background thread and returns a Boolean
     * telling onPostExecute whether the list rows need redrawing. The caller must assign the
     * activity field before execute(), because doInBackground dereferences it without a check;
     * cacheConnection does this right after creating the task.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by cacheConnection before execute(). It is a strong reference, so the activity stays
         * reachable until the task finishes or onStop cancels it.
         */
        Shoutcastradio_1578021344_81ea0a66c9 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Stays false when the playlist or the cache service is missing, so the pass then
            // returns false and nothing is redrawn.
            boolean notifyDataSetChanged = false;
            if (this.activity.playlist != null && this.activity.cacheService != null) {
                // Both settings are read once at the start of the pass, so a change made while the
                // loop runs takes effect only on the next pass.
                boolean isCleanupEnabled = CacheSettings.isCacheEnabled();
                boolean isDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    // matches tells whether the service is playing an equivalent playlist. When it
                    // is not, currentItem becomes AudioItem.empty(), so isSameAs is meant to match
                    // no row and no row receives a playback status.
                    boolean matches = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem currentItem = matches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    notifyDataSetChanged = false;
                    // isCancelled() is checked before each item, so the cancel(true) from onStop
                    // ends the pass between items rather than after the whole list.
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isSameAs = audioItem.isSameAs(currentItem);
                            boolean isDownloaded = this.activity.cacheService.isDownloaded(uri);
                            // Only entries the cache reports as downloaded are reconciled. A
                            // locked entry keeps its lock only while caching is enabled and its
                            // file still exists; otherwise the lock is released and a redraw is
                            // requested.
                            if (isDownloaded) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                                if (cacheItem.locked) {
                                    isDownloaded = false;
                                    // The file test needs caching enabled, a non-empty file name
                                    // and an existing file at getFilePath. An entry with an empty
                                    // file name therefore counts as missing, whatever the cache
                                    // state says.
                                    if (isCleanupEnabled && this.activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        isDownloaded = true;
                                    }
                                    if (!isDownloaded) {
                                        this.activity.cacheService.setLocked(uri, false);
                                        notifyDataSetChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    isDownloaded = false;
                                    if (isCleanupEnabled && this.activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        isDownloaded = true;
                                    }
                                    if (isDownloaded) {
                                        this.activity.cacheService.setLocked(uri, true);
                                    } else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    notifyDataSetChanged = true;
                                }
                                // The state is taken from the cacheItem fetched before the
                                // setLocked and setStatus calls above. Queued entries start
                                // downloading only with auto-download on, and only for items that
                                // are downloadable and not live streams.
                                CacheItem.CacheState state = cacheItem.state;
                                if (isDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        this.activity.cacheService.downloadFile(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!matches || !isSameAs)) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    notifyDataSetChanged = true;
                                }
                            }
                            // The service's current item on this playlist gets a status that
                            // mirrors the player: STREAMING or PLAYING while playing, PAUSED while
                            // paused. A stopped player leaves the status unchanged. This step runs
                            // whether or not the item is cached.
                            if (matches && isSameAs) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    notifyDataSetChanged = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    notifyDataSetChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    int size = this.activity.playlist.size();
                    notifyDataSetChanged = false;
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isDownloaded = this.activity.cacheService.isDownloaded(uri);
                            if (isDownloaded) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                                if (cacheItem.locked) {
                                    isDownloaded = false;
                                    if (isCleanupEnabled && this.activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        isDownloaded = true;
                                    }
                                    if (!isDownloaded) {
                                        this.activity.cacheService.setLocked(uri, false);
                                        notifyDataSetChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    isDownloaded = false;
                                    if (isCleanupEnabled && this.activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(this.activity.cacheService.getFilePath(cacheItem.fileName)).exists()) {
                                        isDownloaded = true;
                                    }
                                    if (isDownloaded) {
                                        this.activity.cacheService.setLocked(uri, true);
                                    } else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    notifyDataSetChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            // The result is boxed so that onPostExecute, running on the main thread, can read it
            // through the raw Object signature.
            return Boolean.valueOf(notifyDataSetChanged);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // No redraw after cancellation, on an unchanged list or before the recycler exists.
            // notifyDataSetChanged rebinds every row, so any cache state changed above shows up in
            // a single refresh.
            if (!isCancelled() && changed.booleanValue() && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
     * Receives the player's local broadcasts registered in onStart. It keeps the title, the
     * buttons, the seek bar and the elapsed time in step with the service, but only while the
     * service holds this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist's playback are dropped here, so this screen's
            // controls do not reflect tracks that are not in its list.
            if (!Shoutcastradio_1578021344_81ea0a66c9.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlaybackState constant: Enum.valueOf
                // throws on null or on an unknown name, and the receiver does not catch that.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the service's now-playing text and the pause button, ends
                    // any pause blinking with the time left visible, and resets the position to 0
                    // and "0:00" before the new track reports progress.
                    case Preparing:
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.setTrackTitle(Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getNowPlayingText());
                        }
                        Shoutcastradio_1578021344_81ea0a66c9.this.updateButtons(true);
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer != null && Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer.stop();
                            Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText.setVisibility(View.VISIBLE);
                        }
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.seekBar != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up again here because onStop clears the cached
                        // reference.
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.seekBar == null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.seekBar = (SeekBar) Shoutcastradio_1578021344_81ea0a66c9.this.findViewById(R.id.seekbar);
                        }
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.seekBar != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.seekBar.setProgress(0);
                        }
                        Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText("0:00");
                        Shoutcastradio_1578021344_81ea0a66c9.this.updateButtons(false);
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer != null && Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer.stop();
                            Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText.setVisibility(View.VISIBLE);
                        }
                        // statusText holds the last title given to setTrackTitle. On stop the
                        // title is blanked unless it is the no_track placeholder, so the
                        // placeholder stays while a real track name is removed.
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.statusText != null && !Shoutcastradio_1578021344_81ea0a66c9.this.statusText.equals(Shoutcastradio_1578021344_81ea0a66c9.this.getString(R.string.no_track))) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateNowPlaying refreshes the time and posts progressUpdater, which
                        // then polls every second while playing. Stopping the blink timer restores
                        // a steadily visible time after a pause.
                        Shoutcastradio_1578021344_81ea0a66c9.this.updateNowPlaying();
                        Shoutcastradio_1578021344_81ea0a66c9.this.updateButtons(true);
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer != null && Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer.stop();
                            Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Pausing shows the play button and starts the blink timer, which flashes
                        // the elapsed time until another state stops it.
                        Shoutcastradio_1578021344_81ea0a66c9.this.updateButtons(false);
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // After any state change the rows are redrawn so that per-row playback markers
                // follow the player. recyclerView is assumed non-null here; onCreate assigns it
                // from the layout.
                RecyclerView.Adapter adapter = Shoutcastradio_1578021344_81ea0a66c9.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // A pushed position updates the seek bar when it exists and always updates the elapsed
            // text, which TimeFormatter formats from the same value. A missing extra reads as 0,
            // which shows as the start of the track.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (Shoutcastradio_1578021344_81ea0a66c9.this.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    Shoutcastradio_1578021344_81ea0a66c9.this.seekBar.setProgress(position);
                    Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText(TimeFormatter.format(position));
                    return;
                }
                int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText(TimeFormatter.format(position));
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder. A non-empty text that
                // arrives while the player is stopped and the title is not the placeholder is
                // replaced by "", so a late metadata update does not show a title for stopped
                // playback.
                if (text == null || text.length() == 0) {
                    text = Shoutcastradio_1578021344_81ea0a66c9.this.getString(R.string.no_track);
                } else if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService != null
                        && Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getState() == AudioService.PlaybackState.Stopped
                        && Shoutcastradio_1578021344_81ea0a66c9.this.statusText != null
                        && !Shoutcastradio_1578021344_81ea0a66c9.this.statusText.equals(Shoutcastradio_1578021344_81ea0a66c9.this.getString(R.string.no_track))) {
                    text = "";
                }
                Shoutcastradio_1578021344_81ea0a66c9.this.setTrackTitle(text);
                return;
            }
            // The first test is implied by the second, so the branch runs only for ERROR. The
            // error message then takes the title slot, and a missing message leaves the title as
            // it was. TRACK_CHANGED falls through with no effect.
            if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Shoutcastradio_1578021344_81ea0a66c9.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts. LOADED and EXPANDED install the manager's current
     * playlist, NOT_LOADED falls back to expanding from resources, and ERROR with status
     * ERROR_EXPANDING stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // updateService decides whether the freshly loaded list is also handed to the player.
            // It becomes false when there is no service, or when the service holds a non-null
            // playlist that is not equivalent to the current one, so playback of another list is
            // not replaced here.
            boolean updateService = true;
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService == null || (Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPlaylist() != null && !Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578021344_81ea0a66c9.this.playlist))) {
                    updateService = false;
                }
                // Each load resets repeat to OFF and takes the shuffle mode from
                // currentShuffleMode, so a loaded file does not carry its own modes onto the
                // screen.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1578021344_81ea0a66c9.this.currentShuffleMode();
                // The manager exposes the playlist through a static holder that expandPlaylist and
                // savePlaylist also set. A null holder leaves the screen unchanged, apart from the
                // early return.
                Playlist currentPlaylist = Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Shoutcastradio_1578021344_81ea0a66c9.this.playlist = currentPlaylist;
                    Shoutcastradio_1578021344_81ea0a66c9.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578021344_81ea0a66c9.this.playlist.shuffleMode = shuffleMode;
                    // The order matters: the service's index and state are copied onto the new
                    // list first, the adapter is then rebuilt, which may start a pending
                    // auto-play, and only then is the list saved back through the manager.
                    Shoutcastradio_1578021344_81ea0a66c9.this.syncServicePlaylist(Shoutcastradio_1578021344_81ea0a66c9.this.playlist);
                    Shoutcastradio_1578021344_81ea0a66c9.this.refreshList();
                    Shoutcastradio_1578021344_81ea0a66c9.this.savePlaylist();
                    if (updateService) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.audioService.setPlaylist(Shoutcastradio_1578021344_81ea0a66c9.this.playlist);
                        Shoutcastradio_1578021344_81ea0a66c9.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1578021344_81ea0a66c9.this.updateNowPlaying();
                    // If the service was already paused on this playlist, blinking resumes,
                    // because no new STATE_CHANGED broadcast will arrive to start it.
                    if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService != null && Shoutcastradio_1578021344_81ea0a66c9.this.isPlayingThisPlaylist() && Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer != null) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer.start();
                    }
                }
                return;
            }
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved playlist to load, the list is rebuilt from the resource arrays
                // through the manager's expand action; its answer comes back as PLAYLIST_EXPANDED
                // or ERROR.
                Shoutcastradio_1578021344_81ea0a66c9.this.expandPlaylist();
                return;
            }
            // Mirrors the LOADED branch without an explicit save, since expandPlaylist asked the
            // manager to save after expanding, and without a now-playing update. The spinner is
            // stopped even when the manager has no playlist to hand over.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService == null || (Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPlaylist() != null && !Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578021344_81ea0a66c9.this.playlist))) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = Shoutcastradio_1578021344_81ea0a66c9.this.currentShuffleMode();
                Playlist currentPlaylist = Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Shoutcastradio_1578021344_81ea0a66c9.this.playlist = currentPlaylist;
                    Shoutcastradio_1578021344_81ea0a66c9.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578021344_81ea0a66c9.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1578021344_81ea0a66c9.this.syncServicePlaylist(Shoutcastradio_1578021344_81ea0a66c9.this.playlist);
                    Shoutcastradio_1578021344_81ea0a66c9.this.refreshList();
                    if (updateService) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.audioService.setPlaylist(Shoutcastradio_1578021344_81ea0a66c9.this.playlist);
                        Shoutcastradio_1578021344_81ea0a66c9.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1578021344_81ea0a66c9.this.stopRefreshAnimation();
                return;
            }
            // As in the audio receiver, only the ERROR action reaches the body.
            // PlaylistStatus.valueOf throws for an unknown status name; a missing status is
            // skipped.
            if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Shoutcastradio_1578021344_81ea0a66c9.this.stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's result actions and unregistered in onStop.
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
     * Static, so a single checker serves every instance of this screen; isParentReachable asks it
     * whether the "material" parent can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Set from the cache service binder in cacheConnection. onServiceDisconnected clears
     * cacheBound but keeps this reference.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * The reconciliation pass started on each cache connection; onStop cancels it and drops the
     * reference.
     */
    private CacheSyncTask cacheSyncTask;
    private int toolbarColor;
    /**
     * The content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the description inside dialog 2. It is saved only while the dialog shows
     * and is reapplied after layout in onPrepareDialog; a new info fetch resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the five sections of dialog 2 plus its title. They are filled by
     * fillStreamInfo, by the tag listener or by a fallback, saved to the bundle and read back in
     * onCreate; an empty or null section is hidden.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set just before showDialog(3), read in
     * onPrepareDialog, saved as "GettingTrackInfo" across recreation and cleared when the fetch
     * ends or is cancelled.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. The progress dialog's cancel, onDestroy and the completion paths
     * each clear it, and the first two also cancel the task.
     */
    TrackInfoTask infoTask;
    /**
     * The uri of the last item whose tag fetch or asset open failed; "" after a no-item dialog and
     * null after a successful tag read. isNewHtml compares against it, and a live stream whose uri
     * matches it skips the stats request.
     */
    volatile String lastBadHtml;
    /**
     * Whether the resource arrays describe an expandable playlist. It selects the load-from-file
     * path in onCreate and enables the save in onStop and the ad refresh in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh launch that did not come from a notification. Whichever of refreshList or
     * onServiceConnected first finds both a playlist and a service consumes it, so the first track
     * auto-plays at most once.
     */
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh item from the inflated menu. It is null until onCreateOptionsMenu runs, or when
     * the screen has no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it, and
     * the flag is saved across recreation as "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Whether the menu keeps the refresh action. It is set for expandable playlists and saved as
     * "NeedRefreshAction".
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should be on screen. It is cleared by the dialog's OK and cancel, and in
     * onCreate it also keeps the playlist load from accepting a cached file.
     */
    boolean showingTrackInfo;
    /**
     * The list shown by the adapter. It can be a different object from the service's playlist even
     * when isSameAs holds; onServiceConnected then adopts the service's object.
     */
    private Playlist playlist;
    private AudioService audioService;
    private TrackInfoLoader trackInfoLoader;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * serviceBound is set by the connection callback. serviceBinding marks a bindService call
     * still waiting for that callback, so onStart does not bind a second time in between.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Initial visibility of the context-menu actions and of the share action bar item. The
     * ringtone, notification and alarm entries start hidden; share starts shown.
     */
    private boolean showRingtoneMenu = false;
    private boolean showNotificationMenu = false;
    private boolean showAlarmMenu = false;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;
    /**
     * Initial colours; applyTheme replaces them from the toolbar theme or from the swatch passed
     * to onToolbarSwatchReady.
     */
    private int themeColor = -536870913;
    private int accentColor = -536870913;
    /**
     * The display rotation recorded in onCreate; -1 until then or when no display is available.
     */
    private int rotation = -1;
    private SeekBar seekBar;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * as "StatusText" and compared with the no_track placeholder when deciding whether to blank
     * the title.
     */
    private String statusText;
    /**
     * A ringtone request carried across the permission prompts, with -1 meaning none pending. Type
     * 1 sets the ringtone, 2 the notification sound and 3 the alarm sound, as the switch in
     * requestStorageAndSet maps them.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;
    /**
     * Overwritten in onStart from PodcastPreferences before it is used.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Views are looked up lazily and cached. onStop clears titleText and seekBar so they are found
     * again, and playTrack clears titleText so updateNowPlaying refreshes the title.
     */
    private TextView titleText;
    private TextView elapsedText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh
     * launch; -1 means none. It takes precedence over autoPlayFirst and is consumed once.
     */
    private int autoPlayTrack = -1;
    private LocalBroadcastManager broadcastManager;
    private Toast toast = null;
    /**
     * The current phase of the pause blink; each tick applies it and then inverts it.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted from task callbacks
     * run on that thread and can touch dialogs and views.
     */
    private final Handler handler = new Handler();

    // Toggles the elapsed time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // On each tick the time is shown when blinkVisible is true and hidden otherwise, and
            // the flag is then flipped. Starting from false, the ticks go invisible, visible,
            // invisible, and so on. A missing time view skips the tick without flipping.
            if (Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText != null) {
                if (Shoutcastradio_1578021344_81ea0a66c9.this.blinkVisible) {
                    Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText.setVisibility(View.VISIBLE);
                } else {
                    Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText.setVisibility(View.INVISIBLE);
                }
                Shoutcastradio_1578021344_81ea0a66c9.this.blinkVisible = !Shoutcastradio_1578021344_81ea0a66c9.this.blinkVisible;
            }
        }
    });

    /**
     * Polls the service position and reposts itself one second later while the service is playing.
     * Once playback stops, the chain ends after a final update; updateNowPlaying and the Playing
     * broadcast start it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService != null) {
                if (Shoutcastradio_1578021344_81ea0a66c9.this.seekBar != null) {
                    int position = Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPosition();
                    // -1 is the service's "no position" value: the seek bar still receives it,
                    // while the text shows "0:00" instead of a formatted time.
                    if (position != -1) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.seekBar.setProgress(position);
                        Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1578021344_81ea0a66c9.this.seekBar.setProgress(position);
                        Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText("0:00");
                    }
                    if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService.isPlaying()) {
                        // The repost goes through the seek bar's view queue when the seek bar
                        // exists and through the time view's queue otherwise.
                        Shoutcastradio_1578021344_81ea0a66c9.this.seekBar.postDelayed(Shoutcastradio_1578021344_81ea0a66c9.this.progressUpdater, 1000L);
                    }
                    return;
                }
                int position = Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1578021344_81ea0a66c9.this.setElapsedText("0:00");
                }
                if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService.isPlaying()) {
                    Shoutcastradio_1578021344_81ea0a66c9.this.elapsedText.postDelayed(Shoutcastradio_1578021344_81ea0a66c9.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Receives the audio service binder. On connect it updates the screen, reconciles this
     * playlist with the service's, and runs a pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder hands out the service through serviceRef.get(), which may yield null; the
            // checks below guard the following steps against that case.
            Shoutcastradio_1578021344_81ea0a66c9.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            Shoutcastradio_1578021344_81ea0a66c9.this.serviceBound = true;
            Shoutcastradio_1578021344_81ea0a66c9.this.updateNowPlaying();
            // A service already paused on this playlist sends no new STATE_CHANGED broadcast, so
            // blinking is started here.
            if (Shoutcastradio_1578021344_81ea0a66c9.this.audioService != null && Shoutcastradio_1578021344_81ea0a66c9.this.isPlayingThisPlaylist() && Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getState() == AudioService.PlaybackState.Paused && Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer != null) {
                Shoutcastradio_1578021344_81ea0a66c9.this.blinkTimer.start();
            }
            if (Shoutcastradio_1578021344_81ea0a66c9.this.playlist != null && Shoutcastradio_1578021344_81ea0a66c9.this.audioService != null) {
                Playlist playlist = Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPlaylist();
                // If the service holds a non-empty playlist equivalent to this one, this screen
                // adopts the service's object so that both share one current index and state. If
                // the service has no playlist or an empty one, this screen's list is given to it
                // without auto-play. A different, non-empty service playlist is left untouched.
                if (playlist != null && playlist.size() != 0) {
                    if (Shoutcastradio_1578021344_81ea0a66c9.this.playlist.isSameAs(playlist)) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.playlist = playlist;
                        Shoutcastradio_1578021344_81ea0a66c9.this.audioService.playerType = 3;
                        Shoutcastradio_1578021344_81ea0a66c9.this.audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1578021344_81ea0a66c9.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    Shoutcastradio_1578021344_81ea0a66c9.this.audioService.setPlaylist(Shoutcastradio_1578021344_81ea0a66c9.this.playlist);
                    Shoutcastradio_1578021344_81ea0a66c9.this.audioService.playerType = 3;
                    Shoutcastradio_1578021344_81ea0a66c9.this.audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack from the launching intent wins over auto-play of the
                // first track. Both flags are cleared so a later reconnect does not start playback
                // again. Either plays only while the service is stopped, or paused on another list.
                boolean canPlay = Shoutcastradio_1578021344_81ea0a66c9.this.audioService.isStopped() || (Shoutcastradio_1578021344_81ea0a66c9.this.audioService.isPaused() && !Shoutcastradio_1578021344_81ea0a66c9.this.playlist.isSameAs(Shoutcastradio_1578021344_81ea0a66c9.this.audioService.getPlaylist()));
                if (Shoutcastradio_1578021344_81ea0a66c9.this.autoPlayTrack >= 0) {
                    if (canPlay) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.playTrack(Shoutcastradio_1578021344_81ea0a66c9.this.autoPlayTrack);
                    }
                    Shoutcastradio_1578021344_81ea0a66c9.this.autoPlayTrack = -1;
                    Shoutcastradio_1578021344_81ea0a66c9.this.autoPlayFirst = false;
                    return;
                }
                if (Shoutcastradio_1578021344_81ea0a66c9.this.autoPlayFirst) {
                    if (canPlay) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.playTrack(0);
                    }
                    Shoutcastradio_1578021344_81ea0a66c9.this.autoPlayFirst = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Shoutcastradio_1578021344_81ea0a66c9.this.serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cache service is pointed at the shared "audio_cache.dat" file, then
            // mergeAndDelete is called with this screen's own cache file name. A new
            // reconciliation pass starts on every connection, so rebinding in onStart re-syncs the
            // rows.
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheBound = true;
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheService.selectFile("audio_cache.dat");
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheService.mergeAndDelete("Shoutcastradio_1578021344_81ea0a66c9_cache.dat");
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheSyncTask = new CacheSyncTask();
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheSyncTask.activity = Shoutcastradio_1578021344_81ea0a66c9.this;
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is cleared; cacheService keeps its last reference.
            Shoutcastradio_1578021344_81ea0a66c9.this.cacheBound = false;
            Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoLoader = null;
        }
    };

    /**
     * Builds the "listening to" line for an item: the title with artist, album and year in
     * parentheses, separated by commas, followed by a space and the uri when the item has a url.
     * Without a title the uri alone is used, and a null item gives an empty name inside the
     * listening_to string. Example: title "Song", artist "A", no album, year "1999" gives "Song
     * (A, 1999)"; with only an album "B" it gives "Song (B)".
     */
    private String nowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title == null || title.length() <= 0) {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            } else {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                String line = title;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String withTags = line + " (";
                    if (hasArtist) {
                        withTags = withTags + artist;
                        if (hasAlbum) {
                            withTags = withTags + ", " + album;
                        }
                        if (hasYear) {
                            withTags = withTags + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            withTags = withTags + year;
                        }
                    } else {
                        String withAlbum = withTags + album;
                        if (hasYear) {
                            withAlbum = withAlbum + ", " + year;
                        }
                        withTags = withAlbum;
                    }
                    line = withTags + ")";
                }
                if (audioItem.hasUrl()) {
                    line = (line.length() > 0 ? line + " " : line) + audioItem.uri;
                }
                text = line;
            }
        }
        return getString(R.string.listening_to, new Object[]{text});
    }

    /**
     * Starts a ringtone, notification or alarm assignment once storage can be written. Without the
     * permission it shows a rationale dialog or asks the system directly, using type as the
     * request code so that onRequestPermissionsResult can resume the right assignment with
     * pendingTrack. With the permission it assigns at once and clears the pending values.
     */
    private void requestStorageAndSet(int type, int track) {
        this.pendingType = type;
        this.pendingTrack = track;
        // Any result but PERMISSION_GRANTED means storage must be requested first.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // Only the positive button goes on to the system permission prompt.
                            case DialogInterface.BUTTON_NEGATIVE:
                                Shoutcastradio_1578021344_81ea0a66c9.this.pendingType = -1;
                                Shoutcastradio_1578021344_81ea0a66c9.this.pendingTrack = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingType doubles as the request code, so the result callback
                                // can tell the three assignment types apart.
                                ActivityCompat.requestPermissions(Shoutcastradio_1578021344_81ea0a66c9.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578021344_81ea0a66c9.this.pendingType);
                                return;
                            default:
                                Shoutcastradio_1578021344_81ea0a66c9.this.pendingType = -1;
                                Shoutcastradio_1578021344_81ea0a66c9.this.pendingTrack = -1;
                                return;
                        }
                    }
                };
                showPermissionDialog(message, clickListener, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingType = -1;
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingTrack = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        // Only types 1, 2 and 3 lead to an assignment; any other type only clears the pending
        // values.
        switch (type) {
            case 1:
                setRingtone(track, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtone(track, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    /**
     * Called from the stats listener, possibly off the main thread, so the task fields are cleared
     * at once and the dialog work is posted to the handler. The progress dialog is removed, the
     * stream fields are filled, and the info dialog is shown from the top.
     */
    private void showTrackInfo(final AudioItem audioItem, final ShoutcastStats shoutcastStats) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Shoutcastradio_1578021344_81ea0a66c9.this.removeDialog(3);
                    fillStreamInfo(Shoutcastradio_1578021344_81ea0a66c9.this, audioItem, shoutcastStats);
                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoScrollY = 0;
                    Shoutcastradio_1578021344_81ea0a66c9.this.showingTrackInfo = true;
                    Shoutcastradio_1578021344_81ea0a66c9.this.showDialog(2);
                    Shoutcastradio_1578021344_81ea0a66c9.this.isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills dialog 2's fields for a live stream. When stats are present, the title gains the
     * current song after a blank line, and the Shoutcast section lists status, current and unique
     * listeners, peak, maximum and bitrate, one per line. Artist, album and year are blanked so
     * that their sections hide. Example: station "Radio X" playing "Song" gives a title of "Radio
     * X", two line breaks and "Song".
     */
    private static void fillStreamInfo(Shoutcastradio_1578021344_81ea0a66c9 activity, AudioItem audioItem,
            ShoutcastStats shoutcastStats) {
        String statsText;
        // The test against ShoutcastStats.empty() compares references, so it identifies exactly
        // the object that empty() returns, which is the value the non-fetch path passes in.
        if (shoutcastStats != null && shoutcastStats != ShoutcastStats.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            activity.trackInfoTitle = shoutcastStats.getSongTitle().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + shoutcastStats.getSongTitle()
                    : audioItem.title;
            // A non-zero status selects the online text; zero selects the offline text.
            statsText = activity.getString(shoutcastStats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + lineSeparator + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastStats.currentListeners), Integer.valueOf(shoutcastStats.uniqueListeners))
                    + lineSeparator + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastStats.peakListeners))
                    + lineSeparator + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastStats.maxListeners))
                    + lineSeparator + activity.getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastStats.bitrate));
        } else {
            activity.trackInfoTitle = audioItem.title;
            statsText = "";
        }
        activity.trackInfoShoutcast = statsText;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = audioItem.description;
    }

    /**
     * Hands newPlaylist to the player while keeping the player's position and state. When the
     * service holds a different playlist object, the index and state are copied only if that
     * playlist is equivalent; a non-equivalent one returns with nothing changed. When it holds
     * this screen's own object or no playlist at all, the new list is installed directly.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (servicePlaylist != this.playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when the item at that index is still the
                    // service's current item. Otherwise the current item is searched for in
                    // newPlaylist, first as an item and then by uri. Example: index -1 and the
                    // current item found at position 2 sets newPlaylist's index to 2; an invalid
                    // result leaves the index unchanged.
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
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 3;
        }
    }

    /**
     * Applies the mode to both the local and the service playlists, persists it as PLAYLIST_MODE
     * in the audio preferences with a synchronous commit, and shows the message as a toast when it
     * is non-empty. currentShuffleMode reads the same key first.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist servicePlaylist;
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor edit = audioPrefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sends the mode to the service, stores it on the local playlist and persists it as
     * REPEAT_MODE; a non-empty message is also shown.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor edit = audioPrefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * the dialog in any other way goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The pause button is shown only while playing and while the service holds this playlist;
     * otherwise the play button is shown. The two are toggled between GONE and VISIBLE so that one
     * takes the other's place.
     */
    private void updateButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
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
     * False for a null uri and for the uri of the last failed fetch, so a live stream that
     * recently failed is shown with empty stats instead of being requested again.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Explains the need for the write-settings permission. OK opens the system settings screen for
     * this package with request code 50, and onActivityResult then resumes through
     * requestStorageAndSet; Cancel or dismissal drops the pending request.
     */
    private void requestWriteSettingsPermission(int type, int track) {
        this.pendingType = type;
        this.pendingTrack = track;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingType = -1;
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingTrack = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        Shoutcastradio_1578021344_81ea0a66c9.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingType = -1;
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingTrack = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Shoutcastradio_1578021344_81ea0a66c9.this.pendingType = -1;
                Shoutcastradio_1578021344_81ea0a66c9.this.pendingTrack = -1;
            }
        });
    }

    /**
     * A single Toast is reused, so a new message updates the one on screen rather than queuing
     * behind it.
     */
    private void showMessage(String message) {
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
     * Colours the playback controls and texts. -1 asks for the toolbar theme's text colour; if the
     * theme attribute is absent, themeColor keeps its previous value. Any other colour is used as
     * given. The accent colour is derived from the theme colour when the theme attribute resolves.
     */
    private void applyTheme(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                this.themeColor = color;
            }
        } else {
            this.themeColor = color;
        }
        this.accentColor = this.themeColor;
        int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), this.themeColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(this.themeColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.themeColor);
        }
        ImageView stopIcon = (ImageView) findViewById(R.id.stop);
        if (stopIcon != null) {
            stopIcon.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Checks, in this order, for mounted external storage, a playlist, a valid index and a
     * non-null item, then rejects live streams, and rejects ringtones on devices without
     * telephony. Otherwise it hands the item, the playlist folder and the type to
     * SetRingtoneService, whose outcome comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int track, int ringtoneType) {
        AudioItem audioItem;
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(track)) {
                    audioItem = this.playlist.getItem(track);
                } else {
                    audioItem = null;
                }
                if (audioItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{typeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{typeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the time view up lazily; a missing view makes the call a no-op.
     */
    private void setElapsedText(String text) {
        if (this.elapsedText == null) {
            this.elapsedText = (TextView) findViewById(R.id.time_current);
        }
        if (this.elapsedText != null) {
            this.elapsedText.setText(text);
        }
    }

    /**
     * Plays the track at index. The item is read through the adapter, which has to be on the same
     * list for the index to match. The local current index is set first, the playlist is pushed to
     * the service without auto-play, and the play action carries the index. Clearing titleText
     * makes the following updateNowPlaying fetch a fresh title.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(intent);
            this.titleText = null;
            // If the player is not bound yet, it is bound here with BIND_AUTO_CREATE.
            // onServiceConnected then does the now-playing update.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    /**
     * The text is kept in statusText even when the view is not found, so the title can be saved
     * and compared later.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleText == null) {
            this.titleText = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    /**
     * Maps the three RingtoneManager types to their names for error messages; any other value
     * throws IllegalArgumentException.
     */
    private String typeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
    }

    /**
     * Lowercases "Radio" and appends "_event", giving "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Seeds the manager's static playlist with an expander build keyed for this screen, then asks
     * the manager service to expand the four resource arrays and save the result to this screen's
     * json file. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578021344_81ea0a66c9/radio_playlist_19";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();
        Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578021344_81ea0a66c9_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578021344_81ea0a66c9_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578021344_81ea0a66c9_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578021344_81ea0a66c9_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021344_81ea0a66c9_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Managed dialogs: showDialog creates a dialog once per id and calls onPrepareDialog before
     * each showing, and removeDialog discards it so that the next showDialog creates it again. Id
     * 2 is the track info view and id 3 the progress shown while the info is fetched.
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
                        Shoutcastradio_1578021344_81ea0a66c9.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Shoutcastradio_1578021344_81ea0a66c9.this.showingTrackInfo = false;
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
                        // Cancelling the progress dialog cancels the running fetch and forgets the
                        // item, so no completion callback shows dialog 2 afterwards.
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.infoTask != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.infoTask.cancel(true);
                            Shoutcastradio_1578021344_81ea0a66c9.this.infoTask = null;
                            Shoutcastradio_1578021344_81ea0a66c9.this.pendingItem = null;
                            Shoutcastradio_1578021344_81ea0a66c9.this.removeDialog(3);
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
     * For id 2, fills the title and five sections from the trackInfo fields, hiding a section's
     * heading, divider and text when its value is null or empty. For id 3, starts the fetch for
     * pendingItem, which shows dialog 2 when it finishes.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title falls back to the track_has_no_title string.
                    titleView.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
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
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is applied in a post, after the new text has been laid out,
                        // so that a restored offset is not clamped to the old content height.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch Shoutcast stats unless their uri is the last failure, which shows
            // empty stats right away. Other items read tags from an asset file or from the uri.
            // With no pending item, a no_track dialog is shown.
            final AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        this.pendingItem = audioItem;
                        StreamInfoTask.Listener streamLoader = new StreamInfoTask.Listener() {
                            @Override
                            public final void onStatsLoaded(ShoutcastStats shoutcastStats) {
                                Shoutcastradio_1578021344_81ea0a66c9.this.showTrackInfo(audioItem, shoutcastStats);
                            }
                        };
                        StreamInfoTask streamInfoTask = new StreamInfoTask(streamLoader);
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ShoutcastStats.empty());
                    return;
                }
                this.pendingItem = audioItem;
                TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {
                    @Override
                    public final void onTrackInfoLoaded(String title, String album, String artist, String year) {
                        // The tags arrive as title, album, artist and year, and done stores them
                        // in that order, so index 1 is the album and index 2 the artist.
                        done(new String[] {title, album, artist, year});
                    }

                    @Override
                    public final void onTrackInfoFailed() {
                        done(null);
                    }

                    // The tags are title, album, artist and year; null when they could not be read.
                    private void done(final String[] tags) {
                        // The task state is cleared before the UI work is posted, because the
                        // listener may run off the main thread.
                        Shoutcastradio_1578021344_81ea0a66c9.this.infoTask = null;
                        Shoutcastradio_1578021344_81ea0a66c9.this.pendingItem = null;
                        if (Shoutcastradio_1578021344_81ea0a66c9.this.handler != null) {
                            Shoutcastradio_1578021344_81ea0a66c9.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578021344_81ea0a66c9.this.removeDialog(3);
                                    if (tags != null) {
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoTitle = tags[0];
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoArtist = tags[2];
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoAlbum = tags[1];
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoYear = tags[3];
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoDescription = audioItem.description;
                                        // A successful read clears the failure marker, and a
                                        // failed read records this uri. Either way the Shoutcast
                                        // section is blanked, since file tags carry no stream
                                        // stats.
                                        Shoutcastradio_1578021344_81ea0a66c9.this.lastBadHtml = null;
                                    } else {
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoTitle = audioItem.title;
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoArtist = "";
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoAlbum = "";
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoYear = "";
                                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoDescription = audioItem.description;
                                        Shoutcastradio_1578021344_81ea0a66c9.this.lastBadHtml = audioItem.uri;
                                    }
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoShoutcast = "";
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.showingTrackInfo = true;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(tagListener);
                    this.infoTask = assetInfoTask;
                    try {
                        String url = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        // The asset path is the playlist folder and the uri joined with "/" when
                        // the folder is non-empty. Example: folder "audio" and uri "a.mp3" give
                        // "audio/a.mp3"; with no folder the uri is used as is.
                        String assetPath = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Shoutcastradio_1578021344_81ea0a66c9.this.removeDialog(3);
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoTitle = audioItem.title;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoArtist = "";
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoAlbum = "";
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoYear = "";
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoDescription = audioItem.description;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoShoutcast = "";
                                    Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoScrollY = 0;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.lastBadHtml = audioItem.uri;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.showingTrackInfo = true;
                                    Shoutcastradio_1578021344_81ea0a66c9.this.showDialog(2);
                                }
                            });
                        }
                    }
                    return;
                }
                HtmlInfoTask htmlInfoTask = new HtmlInfoTask(tagListener);
                this.infoTask = htmlInfoTask;
                htmlInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // Without an item there is nothing to fetch, so the dialog shows the no_track title
            // with every section empty.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoTitle = Shoutcastradio_1578021344_81ea0a66c9.this.getString(R.string.no_track);
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoArtist = "";
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoAlbum = "";
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoYear = "";
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoShoutcast = "";
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoDescription = "";
                        Shoutcastradio_1578021344_81ea0a66c9.this.trackInfoScrollY = 0;
                        Shoutcastradio_1578021344_81ea0a66c9.this.lastBadHtml = "";
                        Shoutcastradio_1578021344_81ea0a66c9.this.showingTrackInfo = true;
                        Shoutcastradio_1578021344_81ea0a66c9.this.removeDialog(3);
                        Shoutcastradio_1578021344_81ea0a66c9.this.showDialog(2);
                    }
                });
            }
        }
    }

    /**
     * Expands the refresh item's action view to show progress. Before the menu exists, the request
     * is remembered in progressPending and replayed by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            pending = true;
        }
        this.progressPending = pending;
    }

    /**
     * Clears the pending request as well, so a later menu creation does not start the spinner.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressPending = false;
    }

    /**
     * Acts only while the service holds this playlist. The title is set only when titleText is
     * null, so callers clear that field to force a refresh. The time is shown, or "0:00" when
     * there is no position or no track, progressUpdater is scheduled while playing, and the
     * buttons are updated.
     */
    private void updateNowPlaying() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasTrack()) {
                if (this.titleText == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                setElapsedText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.elapsedText != null) {
                    this.elapsedText.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setElapsedText("0:00");
            }
            updateButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is put in the manager's static holder before the SAVE service starts, because
     * the manager saves the current playlist from that holder rather than from the intent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021344_81ea0a66c9_playlist.json");
        Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578021344_81ea0a66c9_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // After the base class's delayed ad load, the banner is placed into the content ad layout.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Empty, so the base class's version does not run when the user leaves the screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE does.
     * setRingtone and the ringtone menu entry both depend on this.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Takes the saved PLAYLIST_MODE first, then the local playlist's mode, then the service's, and
     * SEQUENTIAL when none of these exists. A stored name that is not a ShuffleMode constant makes
     * valueOf throw. Example: no saved mode and no playlist, but a service set to SHUFFLE, gives
     * SHUFFLE.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
        if (savedMode != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(savedMode);
        }
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the playlist into it, then
     * restores the saved scroll position. Pending auto-play runs here only when both the playlist
     * and the service exist; otherwise the flags stay set for onServiceConnected.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1578021344_81ea0a66c9));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean matches = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Auto-play fires only while the player is stopped, or is paused on
                // another playlist. Either way, the request is consumed so it runs at most once.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !matches)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // With no explicit track and no first-track request, nothing remains to do.
                if (!this.autoPlayFirst) {
                    return;
                }
                boolean matches = this.playlist.isSameAs(this.audioService.getPlaylist());
                // The same start rule as the explicit track: the service must be stopped, or
                // paused on another playlist. autoPlayFirst is cleared below whether or not
                // playback started.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !matches)) {
                    playTrack(0);
                }
            }
            this.autoPlayFirst = false;
        }
    }

    /**
     * A named preferences file shared by the shuffle and repeat settings, unlike getPreferences,
     * whose file is tied to this activity and holds the list position.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            // Defaults to the top of the list when nothing has been saved.
            int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when no row is fully visible, together with the
     * playlist's player state and current track. The synchronous commit lets onPause finish with
     * the values written.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True only when the service and a playlist both exist and the service's playlist is
     * equivalent to this one. Most playback UI updates are gated on this check.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before Android M there is no runtime check for this permission, so it counts as granted.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Share is forced into the action bar or removed. The refresh
     * item exists only for expandable playlists, and a spinner requested earlier is started once
     * it does.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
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
        if (this.needRefreshAction) {
            // The refresh item is kept only for expandable playlists, and a spinner requested
            // before the menu existed is started now.
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Sets up in this order: the broadcast manager, the controls stub, the buttons, the
        // recycler, restored state, auto-play flags, the playlist load or build, the volume
        // stream, the ad banner, the rotation and the theme.
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578021344_81ea0a66c9_activity_title);
        // The controls layout is inflated into the stub first, because the play, pause and stop
        // buttons looked up below live inside it.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated layout keeps its own root id instead of taking
            // one from the stub.
            viewStub.setInflatedId(View.NO_ID);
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
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appId == -1) {
            this.appId = AppInfo.getNameId(this);
        }
        boolean restoringTrackInfo;
        // The bundle keys must match onSaveInstanceState, including the "LastBad7Html" spelling. A
        // saved pending item counts as restoring track info.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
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
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        boolean fromNotification;
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack is read only on a fresh launch, so recreating the activity, for
            // example after rotation, does not start the track again.
            this.autoPlayTrack = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // A launch from a notification does not auto-play the first track, and neither does a
        // recreation.
        this.autoPlayFirst = bundle == null && !fromNotification;
        // If the manager is not already loading, an expandable list is loaded from its json file,
        // while a plain list is built straight from the resources and shown. If a load is running,
        // only a fresh launch recomputes the flags, and the spinner is restarted when an expansion
        // is under way.
        if (!Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_types, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The saved file is accepted for up to 24 hours, or with a maximum age of 0 while
                // track info is shown or being restored.
                long maxAge = !this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578021344_81ea0a66c9_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578021344_81ea0a66c9/radio_playlist_19";
                Playlist.PlaylistExpander resources = expander.fromResources(this, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_files, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_titles, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_descriptions, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_types);
                resources.source = Playlist.PlaylistSource.AUTOMATIC;
                resources.shuffleMode = currentShuffleMode();
                resources.repeatMode = Playlist.RepeatMode.OFF;
                resources.id = getClass().getName();
                this.playlist = resources.build();
                refreshList();
            }
        } else {
            if (bundle == null) {
                boolean isExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_types, R.array.Shoutcastradio_1578021344_81ea0a66c9_track_files);
                this.playlistExpandable = isExpandable;
                this.needRefreshAction = isExpandable;
            }
            if (Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The hardware volume keys adjust playback volume on
        // this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // "window" is the WindowManager service name.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
        // -1 takes the colours from the toolbar theme; onToolbarSwatchReady may apply them again
        // later.
        applyTheme(-1);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the scroll position before re-expanding, so refreshList restores it once the
            // new list arrives.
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
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.share:
                // Share text comes from the service's now-playing text plus the current item's uri
                // when the service has a track; otherwise from the local current item; and the app
                // name is used when both are empty. The placeholder no_track text is never shared
                // as a title.
                String shareText = "";
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String currentTitle = this.audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, new Object[]{currentTitle});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = nowPlayingText(this.playlist.getCurrentItem());
                }
                String text = shareText.length() == 0 ? getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.appId)}) : shareText;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                // Both shuffle items report false, so the base class also receives them after the
                // mode changes.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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
        return handled || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Request codes 1 to 3 are the pending types passed from requestStorageAndSet. A grant
     * sets the ringtone with type 1, 2 or 4. The pending values are always cleared, whether the
     * permission was granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant in the first result assigns the sound; an empty result array, for example
        // after an interrupted request, counts as a denial.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(this.pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingType = -1;
        this.pendingTrack = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 50 is the request code used by requestWriteSettingsPermission. With the permission now
        // granted, a pending request moves on to the storage check; otherwise it is dropped. The
        // result is passed to the base class in both cases.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingTrack != -1) {
                    requestStorageAndSet(this.pendingType, this.pendingTrack);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ad refresh on restart applies only to screens with expandable playlists.
        if (this.playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The scroll offset is read from the live view only while dialog 2 is shown; otherwise no
        // offset is saved and onCreate reads back 0.
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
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
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onPause() {
        // The list position is saved each time the screen pauses, so restoreListPosition finds the
        // last value.
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled and the service reference dropped; unbinding has
        // already happened in onStop.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Each step reverses one step of onStart behind its own guard, so a stop without a
        // matching bind or registration does no harm. The playlist is saved here unless the
        // manager is already saving.
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            // Clearing serviceBinding as well lets the next onStart bind again.
            unbindService(this.playerConnection);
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
        // Views cached from this start are dropped and found again later; the spinner is stopped
        // and its pending request cleared.
        this.titleText = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onStart() {
        // Binds the player with the START action and player type 3, unless a bind is already done
        // or under way, then binds the cache service and registers the three receivers.
        // updateNowPlaying here covers a service that was already bound.
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache is rebound on every start after onStop, and each new connection runs a fresh
        // reconciliation pass.
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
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
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        updateNowPlaying();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        // -1 means no toolbar colour, and the controls background is then left as it was. The text
        // colour is applied in either case, and -1 there makes applyTheme fall back to the theme.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyTheme(textColor);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the playlist to the service and starts it at the playlist's current
            // index, or at 0 without a playlist.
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
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service when it holds this playlist. Otherwise
                // they only move the local current index and redraw the rows without starting
                // playback.
                if (isPlayingThisPlaylist()) {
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
                if (isPlayingThisPlaylist()) {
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
                // Toggles between SEQUENTIAL and SHUFFLE, based on the saved mode when there is
                // one.
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a missing mode
                // treated as OFF.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Each entry carries the row position as its item id and the action in its group id: 6 for
     * track info, 1 for ringtone, 2 for notification, 3 for alarm and 4 for share. The track info
     * entry appears only when the item exists.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.showRingtoneMenu && isPhone()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationMenu) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmMenu) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareMenu) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Item id -1 cannot be a row position, so such items go to the base class.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Track info records the item and shows the progress dialog, whose onPrepareDialog starts
        // the fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Sound assignments check the write-settings permission before storage, and each
            // action runs only while its menu flag is on.
            case 1:
                if (this.showRingtoneMenu) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                if (this.showNotificationMenu) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                if (this.showAlarmMenu) {
                    if (canWriteSettings()) {
                        requestStorageAndSet(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                if (this.showShareMenu) {
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            String nowPlaying = nowPlayingText(audioItem);
                            String text = nowPlaying.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.appId)) : nowPlaying;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", text);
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
            // Group 11 downloads a non-live track and plays it afterwards. The play intent carries
            // the index, the playlist id, the manager prefix, the title and a pending load intent,
            // so the service can restore the list when it starts from the download.
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Separate request codes from IdGenerator keep the two PendingIntents
                        // distinct, because PendingIntent matching ignores extras.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578021344_81ea0a66c9_playlist.json");
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // With the cache bound the download is requested directly; otherwise
                            // the cache service is started with the same uri and the auto-play
                            // intent.
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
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
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Group 12 downloads without playing, through the bound cache or through a
                        // DOWNLOAD intent when it is not bound.
                        if (this.cacheService == null) {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            this.cacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Group 13 cancels a download and needs the cache to be bound.
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            // Groups 14 and 15 both play the selected row.
            case 15:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.playerType = 3;
                    this.audioService.setAutoPlay(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    // Group 18 resets the saved progress to 0 and stops playback first if the row
                    // is the current track; the rows are redrawn when anything changed.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.playerType = 3;
                        this.audioService.setAutoPlay(false);
                        this.audioService.stopPlayback();
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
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
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Group 19 deletes the cached file, through the bound cache or through a
                        // DELETE intent.
                        if (this.cacheService == null) {
                            Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        } else {
                            this.cacheService.deleteFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }
}
