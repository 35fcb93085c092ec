/*
 * Shows a radio playlist in a RecyclerView and plays it through a bound AudioService, while a
 * bound AudioCacheService keeps records of downloaded copies of the tracks. The playlist is built
 * directly from string-array resources, or it is loaded and expanded by the companion playlist
 * manager service. That service hands the playlist back through a static slot and announces it
 * with a local broadcast. onStart binds both services and registers three local broadcast
 * receivers; onStop saves the playlist, cancels the cache sync task, unbinds and unregisters, so
 * all service-dependent work happens between those two calls. Playback broadcasts update the
 * title, time, seek bar and play/pause buttons, and context-menu actions cover track info dialogs,
 * sharing, downloads and setting a track as a ringtone once the needed permissions are granted.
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
 * The activity is also the click listener for the transport buttons and the item-click and
 * context-menu listener that PlaylistAdapter calls back, so list positions arrive directly in
 * onItemClick and onCreateItemContextMenu.
 */
public class Shoutcastradio_1578022820_56642faf78 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Brings the cache service's per-URI records into line with the current playlist and, when the
   * playback service is bound, with what it is playing. It runs on a background thread. It returns
   * true only if it locked, unlocked or changed the status of at least one record, and only then
   * does onPostExecute redraw the list.
   */
  final class CacheSyncTask extends AsyncTask<Void, String, Boolean> {
    /**
     * Must be assigned before execute(); the cache connection sets it right after creating the
     * task, and doInBackground dereferences it with no check.
     */
    Shoutcastradio_1578022820_56642faf78 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
      // Starts false and flips to true at each lock or status change; it never goes back to false
      // within a pass.
      boolean changedResult = false;
      // Both a playlist and a bound cache service are required; if either is missing the pass
      // reports no change.
      if ((this.activity.playlist != null) && (this.activity.cacheService != null)) {
        // With caching enabled, a locked record stays locked only while its file still exists on
        // disk; with caching disabled, every locked record that is visited gets unlocked.
        boolean checkUnlistedFiles = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
        // With the playback service bound, the loop below also copies playback state into the
        // cache records; without it, the else branch only reconciles locks.
        if (this.activity.audioService != null) {
          // True only when the activity's playlist matches the one the service holds; otherwise
          // the service's current item tells nothing about this list.
          boolean playlistActive = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());

          AudioItem playingItem;
          if (playlistActive) {
            playingItem = this.activity.audioService.getCurrentItem();
          } else {
            // When another playlist is playing, an empty item stands in for the current one, so
            // the isSameAs test below always gets a non-null argument.
            playingItem = AudioItem.empty();
          }

          int count = this.activity.playlist.size();
          // isCancelled is checked on every item, so cancel(true) from onStop ends the pass early
          // instead of letting it walk the whole list.
          for (int i = 0; (i < count) && (!isCancelled()); i++) {
            AudioItem item = this.activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
              // Computed once per item and reused by both the stale-status check and the playback
              // mirror below.
              boolean isPlayingItem = item.isSameAs(playingItem);

              // Only records the cache service reports as downloaded go through the lock and
              // status fixes; the playback mirror further down runs for every non-null item.
              if (this.activity.cacheService.isDownloaded(uri)) {
                CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                // Example: a locked record whose file has been removed while caching is enabled
                // fails cachedFileExists, so it is unlocked and the pass is marked as changed.
                if (cacheItem.locked) {
                  if (!(checkUnlistedFiles && this.activity.cachedFileExists(cacheItem.fileName))) {
                    this.activity.cacheService.setLocked(uri, false);
                    changedResult = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (checkUnlistedFiles && this.activity.cachedFileExists(cacheItem.fileName)) {
                    this.activity.cacheService.setLocked(uri, true);
                  } else {
                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                  changedResult = true;
                }

                // Read from the record fetched before this iteration's setLocked or setStatus
                // calls.
                CacheItem.CacheState state = cacheItem.state;
                // A queued record starts downloading only when auto-download is on and the item is
                // downloadable and not a live stream.
                if ((autoDownload) && (state == CacheItem.CacheState.QUEUED)) {
                  if ((item.isDownloadable()) && (!item.type.isLiveStream())) {
                    this.activity.cacheService.downloadFile(item.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                  if ((!playlistActive) || (!isPlayingItem)) {
                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                    changedResult = true;
                  }
                }
              }

              // For the item the service is playing from this list, the record follows the
              // service: STREAMING or PLAYING while playing, PAUSED while paused, and untouched
              // here when stopped. Example: the service streams item 3, so item 3's record becomes
              // STREAMING and the list is redrawn.
              if ((playlistActive) && (isPlayingItem)) {
                if (this.activity.audioService.isPlaying()) {
                  if (this.activity.audioService.isStreaming()) {
                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                  } else {
                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                  }
                  changedResult = true;
                } else if (this.activity.audioService.isPaused()) {
                  this.activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                  changedResult = true;
                }
              }
            }
          }
        } else {
          // Without a bound playback service only the lock reconciliation runs; no record is moved
          // into or out of a playing state.
          int count = this.activity.playlist.size();
          for (int i = 0; (i < count) && (!isCancelled()); i++) {
            AudioItem item = this.activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;

              if (this.activity.cacheService.isDownloaded(uri)) {
                CacheItem cacheItem = this.activity.cacheService.getCacheItem(uri);
                if (cacheItem.locked) {
                  // A locked record whose file is present with caching on needs no change, so
                  // continue skips the change flag.
                  if (checkUnlistedFiles && this.activity.cachedFileExists(cacheItem.fileName)) {
                    continue;
                  }
                  this.activity.cacheService.setLocked(uri, false);
                } else {
                  // Unlocked records in any state other than DOWNLOADED are left as they are.
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (checkUnlistedFiles && this.activity.cachedFileExists(cacheItem.fileName)) {
                    this.activity.cacheService.setLocked(uri, true);
                  } else {
                    this.activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                }
                // Reached only after a setLocked or setStatus call in this iteration.
                changedResult = true;
              }
            }
          }
        }
      } else if (this.activity.playlist != null) {
        AudioCacheService cacheService = this.activity.cacheService;
      }
      return changedResult;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
      // result cannot be null, because doInBackground returns a boxed primitive. A cancelled task,
      // or a pass with no changes, leaves the list alone.
      if ((isCancelled()) || (!result.booleanValue())) {
        return;
      }
      if (this.activity.recyclerView != null) {
        RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
        if (adapter != null) {
          // Redraws every row so the adapter shows the updated cache states.
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Reacts to local broadcasts from the playback service by updating the title, time text, seek
   * bar, play/pause buttons and list rows. It is registered in onStart and unregistered in onStop.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts about another activity's playlist are ignored, so this screen's controls follow
      // only its own list.
      if (!isPlaylistActive()) {
        return;
      }
      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
        // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
        // constant, and NullPointerException if the extra is missing. The sender must therefore
        // always include a valid state name.
        AudioService.PlaybackState ps = AudioService.PlaybackState.valueOf(stateName);
        switch (ps) {
            // While a track prepares, the title shows the service's text, the pause button
            // replaces play, blinking stops with the time left visible, and the position resets to
            // 0:00.
            case Preparing:
                if (Shoutcastradio_1578022820_56642faf78.this.audioService != null) {
                    setTitleText(audioService.getNowPlayingText());
                }
                updateControls(true);
                if ((blinkHelper != null) && (timeView != null)) {
                    blinkHelper.stop();
                    timeView.setVisibility(View.VISIBLE);
                }
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                setTimeText("0:00");
                break;
            // onStop clears the seek bar reference, so it is looked up again here before being
            // reset.
            case Stopped:
                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }
                if (seekBar != null) {
                    seekBar.setProgress(0);
                }
                setTimeText("0:00");
                updateControls(false);
                if ((blinkHelper != null) && (timeView != null)) {
                    blinkHelper.stop();
                    timeView.setVisibility(View.VISIBLE);
                }
                // The title is cleared unless it already shows the no-track text, so a stopped
                // player does not keep showing the previous track's name.
                if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                    setTitleText("");
                }
                break;
            // updateNowPlaying also restarts the once-a-second progress updater while the service
            // is playing.
            case Playing:
                updateNowPlaying();
                updateControls(true);
                if ((blinkHelper != null) && (timeView != null)) {
                    blinkHelper.stop();
                    timeView.setVisibility(View.VISIBLE);
                }
                break;
            // Pausing starts the blink timer, whose runnable toggles the time text's visibility on
            // each tick until a later state stops it.
            case Paused:
                updateControls(false);
                if (blinkHelper != null) {
                    blinkHelper.start();
                }
                break;
            default:
                break;
        }
        // Every state change redraws the rows so they reflect the service's new state.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeText(TimeFormatter.format(position));
        } else {
          int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(position));
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String title = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        if ((title == null) || (title.length() == 0)) {
          title = getString(R.string.no_track);
        } else {
          if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
            if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
              title = "";
            }
          }
        }
        setTitleText(title);
      } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
        // An error message replaces the title text; a missing message leaves the title as it was.
        String mess = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        if (mess != null)
          setTitleText(mess);
      }
    }
  }

  /**
   * Handles the playlist manager's broadcasts. A loaded or expanded playlist replaces the
   * activity's list, a failed load starts an expansion, and an expansion error hides the refresh
   * action.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Decided before the playlist is replaced. The service follows the new list only if it
        // holds no playlist or one matching the current list, so a different playlist that is
        // already playing is not taken over.
        boolean playlistActive = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSameAs(Shoutcastradio_1578022820_56642faf78.this.playlist)));

        // Repeat is reset to OFF for every loaded list, while shuffle comes from the saved
        // preference through currentPlayMode.
        Playlist.RepeatMode rm = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffle = currentPlayMode();

        // The manager passes the playlist object through its static current-playlist slot, not
        // through the broadcast's extras.
        Playlist newPlaylist = Shoutcastradio_1578022820_56642faf78_PlaylistManager.getCurrentPlaylist();

        if (newPlaylist != null) {
          Shoutcastradio_1578022820_56642faf78.this.playlist = newPlaylist;
          Shoutcastradio_1578022820_56642faf78.this.playlist.repeatMode = rm;
          Shoutcastradio_1578022820_56642faf78.this.playlist.shuffleMode = shuffle;

          // Carries the service's current index and player state into the new list before it is
          // shown, when both describe the same playlist.
          syncServicePlaylist(Shoutcastradio_1578022820_56642faf78.this.playlist);

          // The list is redrawn first, which can also trigger a pending auto-play, and is then
          // written back through the manager.
          refreshList();
          savePlaylist();

          if (playlistActive) {
            audioService.setPlaylist(playlist);
            // In this activity, every setPlaylist call on the service is followed by setting
            // playerType to this same value.
            audioService.playerType = 3;
          }

          updateNowPlaying();

          // A paused service gets the time text blinking again, since the new list may have just
          // become the active one.
          if ((audioService != null) && (isPlaylistActive())) {
            if (audioService.getState() == AudioService.PlaybackState.Paused) {
              if (blinkHelper != null) {
                blinkHelper.start();
              }
            }
          }
        }
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
          // When no stored playlist could be loaded, the manager rebuilds the list from resources
          // and answers with PLAYLIST_EXPANDED or an ERROR broadcast.
          Shoutcastradio_1578022820_56642faf78.this.expandPlaylist();
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
          // Same replacement as for PLAYLIST_LOADED, but with no save here, because expandPlaylist
          // already asked the manager to save after expanding. The refresh action is hidden even
          // when no playlist came back.
          boolean playlistActive = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSameAs(Shoutcastradio_1578022820_56642faf78.this.playlist)));

          Playlist.RepeatMode rm = Playlist.RepeatMode.OFF;
          Playlist.ShuffleMode shuffle = currentPlayMode();

          Playlist newPlaylist = Shoutcastradio_1578022820_56642faf78_PlaylistManager.getCurrentPlaylist();

          if (newPlaylist != null) {
            Shoutcastradio_1578022820_56642faf78.this.playlist = newPlaylist;
            Shoutcastradio_1578022820_56642faf78.this.playlist.repeatMode = rm;
            Shoutcastradio_1578022820_56642faf78.this.playlist.shuffleMode = shuffle;

            syncServicePlaylist(Shoutcastradio_1578022820_56642faf78.this.playlist);

            refreshList();
            if (playlistActive) {
              audioService.setPlaylist(playlist);
              audioService.playerType = 3;
            }
          }
          hideRefreshAction();
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.ERROR".equals(action)) {
          // Only ERROR_EXPANDING is handled, and it ends the refresh action.
          // PlaylistStatus.valueOf throws for unknown names, so the extra must be a constant name
          // or absent.
          String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
          if (statusName != null) {
              PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
   * Shared by every instance; isParentReachable checks the activity against it.
   */
  private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();
  private static boolean featureEnabled = true;
  /**
   * Set when the playback service connects and cleared in onDestroy. Most callers check it for
   * null, since the connection may not exist yet.
   */
  private AudioService audioService;
  /**
   * Set when the cache service connects. While it is null, the download and delete actions fall
   * back to sending intents to AudioCacheService.
   */
  private AudioCacheService cacheService;
  /**
   * The running sync pass; onStop cancels and drops it.
   */
  private CacheSyncTask cacheTask;
  private TrackInfoLoader cacheMonitor;
  private PlaylistManagerReceiver playlistReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  /**
   * Tracks the cache binding, so onStart binds only when unbound and onStop unbinds only what was
   * bound.
   */
  private boolean cacheBound;
  /**
   * The running track info lookup. It is cancelled when its progress dialog is cancelled and in
   * onDestroy, and cleared once results are shown.
   */
  private TrackInfoTask infoTask;

  private LocalBroadcastManager broadcastManager;
  private boolean retainingInstance;

  /**
   * Created in onCreate; several methods use it without a null check and rely on onCreate having
   * run.
   */
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  /**
   * The refresh menu item, held only while the options menu contains one; null otherwise.
   */
  private MenuItem refreshItem;
  /**
   * Decides whether onCreateOptionsMenu keeps the share item or removes it.
   */
  private boolean shareVisible = true;

  /**
   * -1 means not yet set. onCreate fills it from AppInfo.getNameId, and the share fallbacks pass
   * it to AppInfo.getAppName.
   */
  int accentColor = -1;
  /**
   * The primary swatch colour, used as the background of the controls row.
   */
  private int toolbarSwatchColor;
  private int toolbarColor = -536870913;
  private int toolbarColorDark = -536870913;

  /**
   * The list shown in the RecyclerView. It is replaced by the playlist manager's broadcasts, or by
   * the service's own instance when both describe the same playlist.
   */
  private Playlist playlist;
  private PlayerType playbackMode = PlayerType.STREAM;

  /**
   * Set by the playback connection and cleared in onServiceDisconnected and onStop.
   */
  private boolean serviceBound = false;

  /**
   * Set before each bind call, so onStart does not bind again while a bind is pending; onStop
   * resets it when it unbinds.
   */
  private boolean bindRequested = false;
  /**
   * These three flags gate the ringtone, notification sound and alarm sound entries in the context
   * menu and in their handlers.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;
  /**
   * Gates the share entry of the context menu and its handler.
   */
  private boolean shareAllowed = true;
  /**
   * Whether the options menu keeps the refresh item; it is true when the playlist can be expanded.
   */
  private boolean needsRefresh;

  /**
   * Set when the refresh action is requested before the menu item exists, so onCreateOptionsMenu
   * can show it later. Saved across recreation.
   */
  private boolean refreshPending;

  private int lastRotation = -1;

  /**
   * A track index to start automatically, read from the launching intent's AutoPlayTrack extra on
   * a fresh start only; -1 means none. It is used once, by whichever of the service connection or
   * refreshList first has both a playlist and the service.
   */
  private int autoPlayIndex = -1;
  /**
   * When no index was given, track 0 is played instead. True on a fresh start not opened from a
   * notification, and cleared after the first attempt.
   */
  private boolean needsAutoPlay;

  /**
   * The request code (1, 2 or 3 for ringtone, notification or alarm) and the list position of a
   * ringtone action waiting for a permission. Both are -1 when nothing is pending, and they
   * persist while the system settings screen is open.
   */
  private int pendingPermissionRequest = -1;
  private int pendingPermissionCode = -1;

  /**
   * Whether the track arrays describe a playlist the manager must expand. It decides between
   * loading through the manager and building the list in place, and it is saved across recreation.
   */
  private boolean playlistExpandable;

  /**
   * Mirrors the last title text so it can be compared with the no-track string and restored after
   * recreation.
   */
  private String statusText;
  private TextView titleView;
  private TextView timeView;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Created once and reused, so successive messages update a single toast instance.
   */
  private Toast toast = null;
  private View trackInfoView;
  /**
   * These fields hold what the track info dialog shows. showTrackInfo fills them and
   * onSaveInstanceState saves them, so the dialog can be filled again after recreation.
   */
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The item whose info is being fetched; it is non-null while a lookup is pending and is saved
   * across recreation.
   */
  AudioItem gettingTrackItem;
  /**
   * Compared by isNewBadHtml and carried across recreation under the LastBad7Html key.
   */
  volatile String lastBadHtml;
  /**
   * True while the track info dialog is open; its OK and cancel handlers clear it.
   */
  boolean showingTrackInfo;
  /**
   * The vertical scroll offset of the track info text, captured on save and applied again when the
   * dialog is prepared.
   */
  int trackInfoScrollY;

  /**
   * Must equal the case label 2 in onCreateDialog, which switches on literal values.
   */
  private static final int SHOW_TRACK_INFO_DIALOG = 2;

  /**
   * Must equal the case label 3 in onCreateDialog.
   */
  private static final int GETTING_TRACK_INFO_DIALOG = 3;

  /**
   * Action strings and extra keys understood by the playlist manager service.
   */
  private static final String LOAD_ACTION = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.LOAD";
  private static final String SAVE_ACTION = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.SAVE";

  private static final String FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
  private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Keys in the shared preferences file returned by getPrefs.
   */
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that creates
   * the activity; track info callbacks use it to reach that thread.
   */
  private final Handler handler = new Handler();
  /**
   * The visibility applied on the next blink tick; it flips after each tick.
   */
  private boolean blinkVisible = false;

  /**
   * The connection to the playback service. On connect it reconciles the activity's playlist with
   * the service's, refreshes the now-playing views and runs any pending auto-play.
   */
  private ServiceConnection playbackConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder's serviceRef supplies the service instance; the checks below allow for it being
      // null.
      audioService = (AudioService)((ServiceBinder)service).serviceRef.get();

      Shoutcastradio_1578022820_56642faf78.this.serviceBound = true;

      updateNowPlaying();
      // A paused service gets the time text blinking, matching how the Paused broadcast is
      // handled.
      if ((audioService != null) && (isPlaylistActive())) {
        if (audioService.getState() == AudioService.PlaybackState.Paused) {
          if (blinkHelper != null) {
            blinkHelper.start();
          }
        }
      }

        if ((Shoutcastradio_1578022820_56642faf78.this.playlist != null) && (audioService != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // If the current playlist and the playlist that the service has
                // are linked, then switch to the service playlist and refresh
                // the list.

                if (Shoutcastradio_1578022820_56642faf78.this.playlist.isSameAs(servicePlaylist)) {
                    Shoutcastradio_1578022820_56642faf78.this.playlist = servicePlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service holds no playlist or an empty one, so the activity's list is handed
                // over with auto-play turned off.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
            }

            // Auto-play is allowed when the service is stopped, or when it is paused on a
            // different list; a paused track from this list is left for the user to resume.
            // Example: launched with AutoPlayTrack 4 while the service is paused on another
            // playlist, playTrack(4) runs.
            boolean canAutoPlay = (audioService.isStopped()) || ((audioService.isPaused()) && (!Shoutcastradio_1578022820_56642faf78.this.playlist.isSameAs(audioService.getPlaylist())));
            if (autoPlayIndex >= 0) {
                if (canAutoPlay) {
                    playTrack(autoPlayIndex);
                }
                // Both flags are cleared whether or not the track started, so auto-play is tried
                // only once.
                autoPlayIndex = -1;
                needsAutoPlay = false;
            } else if (needsAutoPlay) {
                if (canAutoPlay) {
                    playTrack(0);
                }
                needsAutoPlay = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

  /**
   * The connection to the cache service. On connect it selects the cache data file and starts a
   * CacheSyncTask that brings the records into line with the playlist.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
      cacheBound = true;
      // The shared audio_cache.dat is selected first and the activity's own cache file name is
      // passed to mergeAndDelete afterwards, both before the sync task reads any record.
      cacheService.selectFile("audio_cache.dat");
      cacheService.mergeAndDelete("Shoutcastradio_1578022820_56642faf78_cache.dat");
      cacheTask = new CacheSyncTask();
      cacheTask.activity = Shoutcastradio_1578022820_56642faf78.this;
      cacheTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      cacheMonitor = null;
    }
  };

  /**
   * Each tick flips the time text between visible and invisible. Every caller that stops the timer
   * then sets the text visible, so it is not left hidden.
   */
  private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (timeView != null) {
          timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
          blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * Reschedules itself once a second while the service reports playing, and stops rescheduling as
   * soon as it does not. A position of -1 means none is known: the bar gets -1 and the time shows
   * 0:00.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (Shoutcastradio_1578022820_56642faf78.this.seekBar != null) {
          int progress = audioService.getPosition();
          if (progress != -1) {
              seekBar.setProgress(progress);
              setTimeText(TimeFormatter.format(progress));
          } else {
              seekBar.setProgress(progress);
              setTimeText("0:00");
          }
          // The next run is posted on whichever view exists, so the chain continues even without a
          // seek bar.
          if (audioService.isPlaying())
              seekBar.postDelayed(Shoutcastradio_1578022820_56642faf78.this.progressUpdater, 1000L);
        } else {
          int progress = audioService.getPosition();
          if (progress != -1) {
              setTimeText(TimeFormatter.format(progress));
            } else {
              setTimeText("0:00");
            }
          if (audioService.isPlaying())
              timeView.postDelayed(Shoutcastradio_1578022820_56642faf78.this.progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Builds the listening-to text for one item: the title with any artist, album and year in
   * parentheses, then the URL when the item has one. With no title, the URI alone is used.
   * Example: title "Song", artist "A", year "1999", no album and no URL gives "Song (A, 1999)"
   * inside the listening_to string.
   */
  private String buildNowPlayingText(AudioItem item) {
    String text = "";
    if (item != null) {
      String title = item.title;
      if ((title != null) && (title.length() > 0)) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // When none of the three details is present, the title is used bare, with no empty
        // parentheses.
        if (hasArtist || hasAlbum || hasYear) {
          // Append the available details in parentheses.
          String details = title + " (";
          // Details are comma-separated in artist, album, year order, skipping missing ones; for
          // example, album "B" alone gives "Song (B)".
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
        // The title is non-empty on this branch, so an item with a URL yields the title, a space,
        // then the URI.
        text = item.hasUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      } else {
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0)) {
          text = item.uri;
        }
      }
    }
    // A null item, or one with neither title nor URI, passes an empty string to the format.
    return getString(R.string.listening_to, text);
  }

  /**
   * Checks the storage write permission before setting a ringtone. The request code and item
   * position are stored first, because the rationale dialog and the permission result need them
   * later.
   */
  private void setRingtoneFromPermission(int requestCode, int itemPosition) {
    this.pendingPermissionRequest = requestCode;
    this.pendingPermissionCode = itemPosition;

    // Without the permission, a rationale dialog is shown when the platform asks for one;
    // otherwise the permission is requested at once. The result arrives in
    // onRequestPermissionsResult with the same request code.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            // -1 and -2 are the positive and negative button values DialogInterface passes to
            // onClick. Only OK goes on to request the permission; anything else drops the pending
            // request.
            case -1:
              ActivityCompat.requestPermissions(Shoutcastradio_1578022820_56642faf78.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest);
              break;
            case -2:
              Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest = -1;
              Shoutcastradio_1578022820_56642faf78.this.pendingPermissionCode = -1;
              break;
            default:
              Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest = -1;
              Shoutcastradio_1578022820_56642faf78.this.pendingPermissionCode = -1;
              break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest = -1;
            Shoutcastradio_1578022820_56642faf78.this.pendingPermissionCode = -1;
          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
      }
    } else {
      // With the permission already granted, codes 1, 2 and 3 map to ringtone, notification and
      // alarm, and any other code does nothing. The pending request is cleared in every case.
      switch (requestCode) {
      case 1:
        setRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
      }

      this.pendingPermissionRequest = -1;
      this.pendingPermissionCode = -1;
    }
  }

  /**
   * Asks the user to allow changing system settings. OK opens the app's write-settings screen with
   * request code 50, and onActivityResult turns that result back into setRingtoneFromPermission
   * with the stored code and position.
   */
  private void requestWriteSettingsPermission(int requestCode, int itemPosition) {
    this.pendingPermissionRequest = requestCode;
    this.pendingPermissionCode = itemPosition;

    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case -1:
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
          startActivityForResult(intent, 50);
          break;
        case -2:
          Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest = -1;
          Shoutcastradio_1578022820_56642faf78.this.pendingPermissionCode = -1;
          break;
        default:
          Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest = -1;
          Shoutcastradio_1578022820_56642faf78.this.pendingPermissionCode = -1;
          break;
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        Shoutcastradio_1578022820_56642faf78.this.pendingPermissionRequest = -1;
        Shoutcastradio_1578022820_56642faf78.this.pendingPermissionCode = -1;
      }
    });
  }

  /**
   * Fills the track info fields from the item and, for a live stream, its stats, then replaces the
   * progress dialog with the info dialog. The work is posted to handler so it runs on that thread
   * whichever thread calls back. The task and pending item are cleared first, so a save during the
   * swap does not record a lookup in progress.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
      infoTask = null;
      gettingTrackItem = null;

      if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(GETTING_TRACK_INFO_DIALOG);
          String newShoutcast;
          // Stats count only when they are non-null and not the very object returned by the shared
          // empty-stats factory; this reference comparison separates a skipped fetch from real
          // data.
          if (stats != null && stats != ShoutcastStats.empty())
          {
            String nl = System.getProperty("line.separator");
            // A non-empty song title is shown under the item title, after a blank line.
            if (stats.getSongTitle().length() > 0)
              trackInfoTitle = (item.title + nl + nl + stats.getSongTitle());
            else {
              trackInfoTitle = (item.title);
            }
            // Any non-zero status counts as online.
            String status = getString((stats.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
            // The listener counts and the bitrate each get their own line, joined with the
            // platform line separator.
            newShoutcast = status + nl + getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners) }) + nl + getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(stats.peakListeners)}) + nl + getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(stats.maxListeners)}) + nl + getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(stats.bitrate)});
          }
          else {
            // Without usable stats only the item title is shown and the stats text stays empty,
            // which hides that section.
            trackInfoTitle = (item.title);
            newShoutcast = "";
          }
          trackInfoShoutcast = (newShoutcast);
          // Artist, album and year are blank for a stream, so onPrepareDialog hides those sections;
          // a file (no stats) shows the tags its lookup put on the item.
          trackInfoArtist = (stats == null) ? item.artist : "";
          trackInfoAlbum = (stats == null) ? item.album : "";
          trackInfoYear = (stats == null) ? item.year : "";
          trackInfoDescription = (item.description);
          trackInfoScrollY = 0;

          showingTrackInfo = true;
          showDialog(SHOW_TRACK_INFO_DIALOG);

          isNewBadHtml(item.uri);
        }
      });
      }
  }

    /**
     * Hands a newly loaded playlist to the service while keeping the service's place in it. When
     * the service holds another object describing the same list, the playing index is carried over
     * and the player state copied. When it holds an unrelated list, nothing is handed over. A
     * service with no playlist simply receives the new one.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Compared with the activity's current playlist, which both callers have just set
                // to newPlaylist; if the service already holds that very object, only the state is
                // copied.
                if (servicePlaylist != Shoutcastradio_1578022820_56642faf78.this.playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted when its item matches the item being
                    // played. Otherwise the playing item is looked up in the new list, first as an
                    // item and then by URI. Example: the service plays URI u, but its index 2 now
                    // holds something else, so the new list's index of u is used.
                    int playingIndex = servicePlaylist.getCurrentIndex();
                    if ((playingIndex == -1) || (!AudioItem.areSame(servicePlaylist.getItem(playingIndex), audioService.getCurrentItem()))) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            playingIndex = newPlaylist.indexOf(playingItem);
                            if (playingIndex == -1) {
                                playingIndex = newPlaylist.indexOf(playingItem.uri);
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }
                    // An index that is not valid in the new list, such as -1 when the item is
                    // gone, leaves the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(playingIndex)) {
                        newPlaylist.setCurrentIndex(playingIndex);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Starts the given track through the service. The item comes from the adapter, so the index
     * must refer to the list the adapter shows; nothing happens without an item or a connected
     * service.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audio = adapter != null ? adapter.getItem(trackIndex) : null;
        if (audio != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);

                startService(playIntent);
                // updateNowPlaying writes the title only while titleView is null, so dropping the
                // reference makes the next update write the new track's title.
                titleView = null;
                if (serviceBound) {
                    updateNowPlaying();
                } else {
                    // When the service is not bound yet, the same play intent is used to bind, and
                    // the connection callback then updates the views.
                    bindRequested = true;
                    bindService(playIntent, playbackConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Applies the shuffle mode to both the activity's list and the service's list, and stores it
     * under PLAYLIST_MODE_KEY, where currentPlayMode reads it back for later loads. A toast
     * appears only for non-empty text, so menu callers can pass null.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (Shoutcastradio_1578022820_56642faf78.this.playlist != null) {
            Shoutcastradio_1578022820_56642faf78.this.playlist.shuffleMode = mode;
        }

        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                // commit writes synchronously, so the value is stored before any later read.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies the repeat mode to the service and the activity's list and stores its name under
     * REPEAT_MODE; null or empty toast text shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (Shoutcastradio_1578022820_56642faf78.this.playlist != null) {
            Shoutcastradio_1578022820_56642faf78.this.playlist.repeatMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One listener receives both buttons and tells them apart by the which value; dismissing the
     * dialog without a button goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * The pause button shows only while playing and while this activity's list is the active one;
     * otherwise play shows. The buttons are looked up lazily because they live in the inflated
     * controls row.
     */
    private void updateControls(boolean playing) {
        boolean isPlaying = playing && isPlaylistActive();

        // Update play/pause button.

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without a cache service or for a null or empty name; otherwise the path supplied by
     * the cache service is checked on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return (cacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for any non-null URL that differs from lastBadHtml, which means every non-null URL
     * while lastBadHtml is null; a null URL never counts as new.
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Null or empty messages are ignored.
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
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
      return false;
    }

    /**
     * Works out the text colour for the controls and tints the play, pause and stop icons, the
     * title and the time text with it. A value of -1 asks for the toolbar theme's text colour; any
     * other value is used as given. toolbarColorDark starts equal to it and is replaced by the
     * theme's accent colour when the theme attribute resolves.
     */
    private void applyToolbarTheme(int color) {
      int themeResId;
      // Determine the theme type being used.

      if (color == -1) {
        themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);

        if (themeResId != 0) {
          color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
          toolbarColor = color;
        }
      } else {
        toolbarColor = color;
      }

      // Get the dark color.

      toolbarColorDark = toolbarColor;
      themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (themeResId != 0) {
        toolbarColorDark = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), toolbarColor);
      }

      // Apply theme color to play button.
      ImageView playButton = (ImageView)findViewById(R.id.play);
      if (playButton != null) {
        playButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
      }
      // Apply theme color to pause button.
      ImageView pauseButton = (ImageView)findViewById(R.id.pause);
      if (pauseButton != null) {
        pauseButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
      }

      // Apply theme color to track title text.

      TextView trackTitleView = (TextView)findViewById(R.id.track_title);
      if (trackTitleView != null) {
        trackTitleView.setTextColor(toolbarColor);
      }

      // Apply theme color to time text.

      TextView timeTextView = (TextView)findViewById(R.id.time_current);
      if (timeTextView != null) {
        timeTextView.setTextColor(toolbarColor);
      }

      // Apply theme color to stop button.

      ImageView stopButton = (ImageView)findViewById(R.id.stop);
      if (stopButton != null) {
        stopButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
      }
    }

    /**
     * Checks the request, then hands the work of setting a track as a ringtone, notification or
     * alarm sound to SetRingtoneService. Missing external storage, an invalid position, a live
     * stream, or a ringtone request on a device without telephony each end in a toast instead.
     */
    private void setRingtone(int itemPosition, int type) {
        if (!isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage, new Object[]{ringtoneTypeName(type)});
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = playlist.isValidIndex(itemPosition) ? playlist.getItem(itemPosition) : null;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(type) });
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else if ((!isTelephonyAvailable()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                    String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else {
                    // The item, the playlist folder and the type travel as extras; results come
                    // back as the RINGTONE_SET or ERROR broadcasts.
                    Intent service = new Intent(this, SetRingtoneService.class);
                    service.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                    service.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    service.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(service);
                }
            } else {
                Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws
     * IllegalArgumentException; setRingtone is only ever called with the three handled types.
     */
    private String ringtoneTypeName(int type) {
        int id;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            id = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            id = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            id = R.string.alarm_sound;
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(id);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
      return "Radio";
    }

  /**
   * Returns "radio_event", built by lower-casing the fixed label.
   */
  private static String analyticsEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022820_56642faf78_activity_title);
    }

    /**
     * A primary swatch of -1 leaves the controls background alone; the secondary swatch goes to
     * applyToolbarTheme, where -1 means use the theme's colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColorPrimary, int swatchColorSecondary) {
        if (swatchColorPrimary != -1) {
            toolbarSwatchColor = swatchColorPrimary;

            LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }

        applyToolbarTheme(swatchColorSecondary);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Asks the playlist manager to rebuild the list from the track string arrays and to save it
     * afterwards. A blank expander carrying the key, source, modes and owner is placed in the
     * manager's static slot before the service starts. The refresh action stays shown until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578022820_56642faf78_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578022820_56642faf78/radio_playlist_33";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentPlayMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();

        // Pass the playlist to the PlaylistManager.

        Shoutcastradio_1578022820_56642faf78_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022820_56642faf78_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022820_56642faf78_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022820_56642faf78_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022820_56642faf78_track_types);

        // The same file name is used by the load, save and context-menu load intents, so all of
        // them refer to one stored playlist.
        intent.putExtra(FILENAME, "Shoutcastradio_1578022820_56642faf78_playlist.json");

        intent.putExtra(SAVE_AFTER_EXPANDING, true);

        startService(intent);

        showRefreshAction();
    }

  /**
   * Shows the current playlist, creating the adapter on first use and afterwards only swapping its
   * playlist. It then restores the saved scroll position. When both a playlist and the service are
   * present, it runs the pending auto-play with the same rules as the service connection.
   */
  private void refreshList() {
    if (recyclerView == null) {
        return;
    }

    if (recyclerView.getAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578022820_56642faf78);
        recyclerView.setAdapter(adapter);
    } else {
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setPlaylist(playlist);
        }
    }

    restoreScrollPosition();
    if ((playlist != null) && (audioService != null)) {
        if (autoPlayIndex >= 0) {
            boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
            // Auto-play goes ahead only when the service is stopped, or paused on another list;
            // either way the request is used up.
            if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistMatches))) {
                playTrack(autoPlayIndex);
            }

            autoPlayIndex = -1;
            needsAutoPlay = false;
        } else if (needsAutoPlay) {
            boolean playlistMatches = playlist.isSameAs(audioService.getPlaylist());
            if ((audioService.isStopped()) || ((audioService.isPaused()) && (!playlistMatches))) {
                playTrack(0);
            }

            needsAutoPlay = false;
        }
    }
  }

    /**
     * A named preferences file for playback modes, separate from getPreferences, which holds this
     * activity's list position and player state.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
        return prefs;
    }

    /**
     * Picks the shuffle mode in this order: the saved preference, then the activity's list, then
     * the service, and SEQUENTIAL when none of them exists. A saved value that is not a
     * ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode currentPlayMode() {
        Playlist.ShuffleMode result = null;

        SharedPreferences prefs = getPrefs();
        String savedMode = (prefs != null) ? prefs.getString(PLAYLIST_MODE_KEY, null) : null;
        if (savedMode != null) {
            result = Playlist.ShuffleMode.valueOf(savedMode);
        }

        if (result == null) {
            if (Shoutcastradio_1578022820_56642faf78.this.playlist != null) {
                result = Shoutcastradio_1578022820_56642faf78.this.playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Scrolls to the saved first visible row, or to the top when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row (0 when no row is fully visible), plus the
     * playlist's player state and current index. It is called from onPause and before a manual
     * refresh.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // Saved only when layoutManager exists. playlist.playerState must be non-null for
                    // name().
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound and holds a playlist matching the activity's.
     */
    private boolean isPlaylistActive() {
        return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Before API level M there is no runtime check for changing system settings, so this returns
     * true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE, for example on a
     * device without a phone radio, gives false.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh item's action view. If the menu has not been built yet, the request is
     * kept in refreshPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            MenuItem refresh = refreshItem;
            android.support.v4.view.MenuItemCompat.expandActionView(refresh);

            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears refreshPending even when there is no menu item, so a stale request is not replayed
     * later.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItem refresh = refreshItem;
            android.support.v4.view.MenuItemCompat.collapseActionView(refresh);
        }

        refreshPending = false;
    }

    /**
     * Refreshes the title, time, progress updater and buttons from the service, but only while
     * this activity's list is the active one. With no track the time resets to 0:00.
     */
    private void updateNowPlaying() {
        if ((audioService != null) && (isPlaylistActive()))
        {
            if (audioService.hasTrack())
            {
                // The title is written only when no title view reference is held: on first use,
                // after playTrack, and after onStop.
                if (titleView == null) {
                    setTitleText(audioService.getNowPlayingText());
                }

                int progress = audioService.getPosition();
                if (progress != -1) {
                    setTimeText(TimeFormatter.format(progress));
                } else {
                    setTimeText("0:00");
                }

                // Starts the once-a-second progress updater while the service is playing.
                if ((audioService.isPlaying()) && (timeView != null)) {
                    timeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updateControls(audioService.isPlaying());
        }
    }

    /**
     * The time view is looked up on first use.
     */
    private void setTimeText(String text) {
      if (timeView == null) {
        timeView = (TextView)findViewById(R.id.time_current);
      }
      if (timeView != null) {
        timeView.setText(text);
      }
    }

    /**
     * statusText is stored even when the view cannot be found, so the text is still saved and
     * compared later.
     */
    private void setTitleText(String text) {
      statusText = text;

      if (titleView == null) {
        titleView = (TextView)findViewById(R.id.track_title);
      }
      if (titleView != null) {
        titleView.setText(text);
      }
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Places the current playlist in the manager's static slot and asks the manager to save it
     * under the activity's playlist file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent(SAVE_ACTION, null, this, Shoutcastradio_1578022820_56642faf78_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022820_56642faf78_playlist.json");
        Shoutcastradio_1578022820_56642faf78_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
            return;

        playTrack(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a row's context menu. Each entry's item id is the row position and its group id names
     * the action, which onContextItemSelected decodes. The info entry appears only for a real
     * item, and the ringtone entry also requires telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);

            int groupId = 0;
            if (item != null) {
                menu.setHeaderTitle(item.title);
                groupId = 6;
                menu.add(groupId, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if ((ringtoneAllowed) && (isTelephonyAvailable())) {
                groupId = 1;
                menu.add(groupId, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                groupId = 2;
                menu.add(groupId, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                groupId = 3;
                menu.add(groupId, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                groupId = 4;
                menu.add(groupId, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Request code 50 returns from the write-settings screen. If the grant is now in place the
     * stored ringtone request resumes; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings())
            {
                if ((pendingPermissionRequest != -1) && (pendingPermissionCode != -1)) {
                    setRingtoneFromPermission(pendingPermissionRequest, pendingPermissionCode);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionCode = -1;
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
        if (v != null) {
            int viewId = v.getId();
            // Play hands the activity's list to the service and starts the list's current index,
            // or index 0 without a playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {

                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

                    startService(playIntent);

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // With this list active, previous and next go through the service; otherwise only
                // the list's own cursor moves and the rows are redrawn.
                if (isPlaylistActive()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
              if (isPlaylistActive()) {
                  Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                  startService(nextIntent);
              } else if (playlist != null) {
                  playlist.next(Playlist.AdvanceMode.MANUAL);
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                      adapter.notifyDataSetChanged();
                  }
              } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, so any mode
                // other than SEQUENTIAL switches shuffle off.
                Playlist.ShuffleMode shuffleMode = currentPlayMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or
                // mode counts as OFF, so the first tap then selects ONE_TRACK.
                Playlist.RepeatMode repeatMode = ((playlist != null) && (playlist.repeatMode != null)) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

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
    }

  /**
   * Inflates the radio menu, keeps or removes the share and refresh items, and replays a pending
   * refresh action once the refresh item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (shareVisible) {
      MenuItem share = menu.findItem(R.id.share);
      if (share != null) {
        share.setShowAsAction(2);

        if (share != null) {
          share.setShowAsAction(2);
          share.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // refreshItem is kept only while the refresh item is in the menu, so showRefreshAction and
    // hideRefreshAction see null otherwise.
    if (needsRefresh) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshPending) {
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
      // Loads a banner into the content ad layout once the base class reports a delayed ad load.
      AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running info lookup and drops the pending item and the service reference before
     * the base class tears down.
     */
    @Override
    public void onDestroy() {
        // Cancel any running track info task.

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        gettingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Decodes a context menu choice: the item id is the row position and the group id selects the
     * action. Unknown groups and an id of -1 go to the base class, and every handled group returns
     * true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
        // Ringtone-type actions first need permission to change system settings; once that is in
        // place they go on to the storage permission check.
        case 1:
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    setRingtoneFromPermission(1, position);
                } else {
                    requestWriteSettingsPermission(1, position);
                }
            }
            break;
        case 2:
            if (notificationSoundAllowed) {
                if (canWriteSettings()) {
                    setRingtoneFromPermission(2, position);
                } else {
                    requestWriteSettingsPermission(2, position);
                }
            }
            break;
        case 3:
            if (alarmSoundAllowed) {
                if (canWriteSettings()) {
                    setRingtoneFromPermission(3, position);
                } else {
                    requestWriteSettingsPermission(3, position);
                }
            }
            break;
        case 4:
            // Shares the row's now-playing text as plain text, using the app name when the text
            // comes out empty.
            if (shareAllowed) {
                Intent sendIntent = null;

                if (playlist != null) {
                    AudioItem shareItem = playlist.getItem(position);
                    if (shareItem != null) {
                        String shareMessage = buildNowPlayingText(shareItem);
                        if (shareMessage.length() == 0) {
                            shareMessage = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                        }

                        sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra("android.intent.extra.TEXT", shareMessage);
                    } else {
                        Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                }

                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
            }
            break;
        // Showing the progress dialog is what starts the lookup, inside onPrepareDialog.
        case 6:
            if (playlist != null) {
                AudioItem infoItem = playlist.getItem(position);
                if (infoItem != null) {
                    gettingTrackItem = infoItem;
                    showDialog(GETTING_TRACK_INFO_DIALOG);
                }
            }
            break;
        // Downloads the item and plays it afterwards. A play intent wrapped in a PendingIntent
        // carries the track index, playlist id, manager prefix, title and a PendingIntent that
        // reloads the playlist. It goes to the cache service directly, or as an extra of a
        // download intent.
        case 11:
            if (playlist != null) {
                AudioItem downloadItem = playlist.getItem(position);
                if ((downloadItem != null) && (downloadItem.isDownloadable()) && (!downloadItem.type.isLiveStream())) {
                    // Android treats PendingIntents whose intents differ only in extras as the
                    // same one, so the request codes from IdGenerator.next are what keep each
                    // download's autoplay intent separate.
                    int requestCode = IdGenerator.next();
                    Playlist currentPlaylist = playlist;
                    String title = downloadItem.title;
                    Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null) {
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                    }
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578022820_56642faf78_PlaylistManager.getActionPrefix());
                    if ((title != null) && (!title.isEmpty())) {
                        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                    }
                    Intent loadIntent = Shoutcastradio_1578022820_56642faf78_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1578022820_56642faf78_playlist.json");
                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                    PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (autoplayIntent != null) {
                        if (cacheService != null) {
                            cacheService.download(downloadItem.uri, false, true, autoplayIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", autoplayIntent);
                            startService(downloadIntent);
                        }

                        analyticsEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        // Downloads without playing; the intent path is used while the cache service is not bound.
        case 12:
            if (playlist != null) {
                AudioItem downloadItem = playlist.getItem(position);
                if ((downloadItem != null) && (downloadItem.isDownloadable()) && (!downloadItem.type.isLiveStream())) {
                    if (cacheService == null) {
                        Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                    } else {
                        cacheService.downloadFile(downloadItem.uri);
                    }
                }
            }
            break;
        case 13:
            // Cancelling requires the bound cache service; without it nothing happens.
            if ((playlist != null) && (cacheService != null)) {
                AudioItem cancelItem = playlist.getItem(position);
                if (cancelItem != null) {
                    cacheService.cancelDownload(cancelItem.uri);
                }
            }
            break;
        case 14:
        case 15:
            playTrack(position);

            analyticsEventName();
            getActivityTitleForAnalytics();
            break;
        case 16:
            // Pause and stop act only on the row the service is currently playing from this list.
            if ((audioService != null) && (playlist != null)
                    && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
        case 17:
            if ((audioService != null) && (playlist != null)
                    && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        // Resets the saved progress of the row, stopping playback first when it is the row being
        // played. The rows are redrawn only if something changed.
        case 18:
            if ((audioService != null) && (playlist != null)) {
                boolean changed = false;
                if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    audioService.stopPlayback();
                    if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                    }
                    changed = true;
                } else if (cacheService != null) {
                    cacheService.setProgress(playlist.getUri(position), 0);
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
        // Deletes the cached copy through the bound service, or through a DELETE intent when the
        // service is not bound.
        case 19:
            if (playlist != null) {
                AudioItem deleteItem = playlist.getItem(position);
                if (deleteItem != null) {
                    if (cacheService == null) {
                        Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", deleteItem.uri);
                        startService(deleteIntent);
                    } else {
                        cacheService.deleteFile(deleteItem.uri);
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
     * Builds the screen, restores saved state, and gets the playlist, either by asking the manager
     * to load the stored one or by building it from the track arrays. Service binding and receiver
     * registration are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578022820_56642faf78_activity_title);

        // The controls row is a ViewStub replaced by the radio_controls layout; if inflation
        // returns nothing, the stub is hidden.
        ViewStub rowStub = (ViewStub)findViewById(R.id.music_controls);
        if (rowStub != null) {
            rowStub.setLayoutResource(R.layout.radio_controls);
            rowStub.setInflatedId(View.NO_ID);
            View inflatedButtons = rowStub.inflate();
            if (inflatedButtons == null) {
                rowStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only while it is still unset.
        if (accentColor == -1) {
            accentColor = AppInfo.getNameId(this);
        }

        boolean shownDialog = false;

        // Restores the track info dialog contents, the title text, the refresh flags and the
        // expandability that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            shownDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = shownDialog;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                shownDialog = true;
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
                setTitleText(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startIntent = getIntent();
        boolean startedFromNotification = false;
        if (startIntent != null) {
            // Auto-play applies only on a fresh start; after recreation the index stays -1.
            autoPlayIndex = (savedInstanceState == null) ? startIntent.getIntExtra("AutoPlayTrack", -1) : -1;

            startedFromNotification = startIntent.getBooleanExtra("fromNotification", false);
        }

        // Fresh starts from a notification skip the fallback auto-play of track 0.
        needsAutoPlay = (savedInstanceState == null) && (!startedFromNotification);

        // While the manager is busy loading, no new load is requested here.
        boolean busyLoading = Shoutcastradio_1578022820_56642faf78_PlaylistManager.isBusyLoading(this);

        if (!busyLoading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022820_56642faf78_track_types, R.array.Shoutcastradio_1578022820_56642faf78_track_files);
            if (playlistExpandable) {
                Intent manageIntent = null;

                needsRefresh = true;

                // The load request carries a max age of 86,400,000 ms (24 hours), or 0 when a
                // track info dialog was open or pending before recreation.
                long maxAge = (showingTrackInfo) || (shownDialog) ? 0 : 86400000L;

                manageIntent = new Intent(LOAD_ACTION, null, this, Shoutcastradio_1578022820_56642faf78_PlaylistManager.class);
                manageIntent.putExtra(FILENAME, "Shoutcastradio_1578022820_56642faf78_playlist.json");

                manageIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

                startService(manageIntent);
            } else {
                // A list that needs no expansion is built straight from the four track arrays and
                // shown immediately.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

                expander.key = "Shoutcastradio_1578022820_56642faf78/radio_playlist_33";

                expander = expander.fromResources(this, R.array.Shoutcastradio_1578022820_56642faf78_track_files,
                                                R.array.Shoutcastradio_1578022820_56642faf78_track_titles,
                                                R.array.Shoutcastradio_1578022820_56642faf78_track_descriptions,
                                                R.array.Shoutcastradio_1578022820_56642faf78_track_types);

                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = currentPlayMode();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();

                this.playlist = expander.build();

                refreshList();
            }
        } else {
            // Expandability is recomputed only on a fresh start; after recreation the saved value
            // stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022820_56642faf78_track_types, R.array.Shoutcastradio_1578022820_56642faf78_track_files);
                needsRefresh = playlistExpandable;
            }

            // Shows the refresh action again while the manager is expanding.
            if (Shoutcastradio_1578022820_56642faf78_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 takes the text colour from the toolbar theme.
        applyToolbarTheme(-1);
    }

    /**
     * Dialog 2 is the track info view, whose OK and cancel handlers clear showingTrackInfo. Dialog
     * 3 is an indeterminate progress dialog; cancelling it aborts the running lookup and removes
     * the dialog so it is rebuilt next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        final LayoutInflater factory;

        switch (id) {
        case 2:
            factory = LayoutInflater.from(this);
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
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            String trackText = getString(R.string.getting_track_info);
            progressDialog.setMessage(trackText);
            progressDialog.setIndeterminate(true);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (infoTask != null) {
                        infoTask.cancel(true);
                        infoTask = null;
                        gettingTrackItem = null;

                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
            });
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Fills the managed dialogs each time they are shown. In the info dialog, each section shows
     * its text, or is hidden along with its heading and divider when empty. For the progress
     * dialog, it starts the lookup that fits the item and reports failures with a toast.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView titleView;
        if (id == SHOW_TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        // A missing or empty title falls back to the no-title string.
                        titleView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View header = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView sectionText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (header != null)
                            header.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (sectionText != null) {
                            sectionText.setText(trackInfoArtist);
                            sectionText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null)
                            header.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (sectionText != null)
                            sectionText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    sectionText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (header != null)
                            header.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (sectionText != null) {
                            sectionText.setText(trackInfoAlbum);
                            sectionText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null)
                            header.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (sectionText != null)
                            sectionText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    sectionText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (header != null)
                            header.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (sectionText != null) {
                          sectionText.setText(trackInfoYear);
                          sectionText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null)
                            header.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (sectionText != null)
                            sectionText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    sectionText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (header != null)
                            header.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (sectionText != null) {
                          sectionText.setText(trackInfoShoutcast);
                          sectionText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null)
                            header.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (sectionText != null)
                            sectionText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    sectionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (header != null)
                            header.setVisibility(View.VISIBLE);
                        if (line != null)
                          line.setVisibility(View.VISIBLE);
                        if (sectionText != null)
                        {
                            sectionText.setText(trackInfoDescription);
                            sectionText.setVisibility(View.VISIBLE);

                            // Posted, so the saved offset is applied after the new text has been
                            // laid out rather than before the view can scroll.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
                        if (header != null)
                            header.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (sectionText != null)
                            sectionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            final AudioItem item = gettingTrackItem;
            if (item != null) {
                // For a live stream, stream stats are fetched only when isNewBadHtml reports the
                // URL as new; otherwise the dialog opens with empty stats.
                if (item.type.isLiveStream()) {
                    if ((isNewBadHtml(item.uri))) {
                        gettingTrackItem = item;

                        StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                Shoutcastradio_1578022820_56642faf78.this.showTrackInfo(item, stats);
                            }
                        });
                        infoTask = streamTask;

                        streamTask.execute(new String[] { item.uri });
                    } else {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                } else {
                    gettingTrackItem = item;

                    // File lookups build a copy of the item that carries the tags found; a null
                    // tag title keeps the item's own title.
                    TrackInfoTask.Listener loader = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            AudioItem tagged = new AudioItem(item.uri, (title != null) ? title : item.title, item.description, item.type);
                            tagged.album = album;
                            tagged.artist = artist;
                            tagged.year = year;
                            Shoutcastradio_1578022820_56642faf78.this.showTrackInfo(tagged, null);
                        }
                    };

                    // Bundled assets are opened under the playlist folder when one is set; for
                    // example, folder "radio" and file "a.mp3" give "radio/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(loader);
                        infoTask = assetTask;

                        try
                        {
                            String fileName = item.uri;
                            String folderName = (playlist != null) ? playlist.folder : null;
                            String filePath = null;

                            if ((folderName != null) && (!"".equals(folderName))) {
                                filePath = folderName + "/" + fileName;
                            } else {
                                filePath = fileName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(filePath);

                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the lookup is abandoned and the
                            // progress dialog is replaced by a toast.
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(GETTING_TRACK_INFO_DIALOG);

                                        String message = getString(R.string.no_track_info);
                                        Toast.makeText(Shoutcastradio_1578022820_56642faf78.this, message, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }

                    } else {
                        // Any other item is looked up from its URL.
                        HtmlInfoTask htmlTask = new HtmlInfoTask(loader);
                        infoTask = htmlTask;
                        htmlTask.execute(new String[] { item.uri });
                    }
                }
            } else {
              // Without a pending item there is nothing to fetch, so the dialog is removed and an
              // error toast is shown.
              if (handler != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);

                    String message = getString(R.string.unable_to_get_track_info);
                    Toast.makeText(Shoutcastradio_1578022820_56642faf78.this, message, Toast.LENGTH_LONG).show();
                  }
                });
              }
            }
        }
    }

    /**
     * Handles the options menu. handled stays false for the shuffle items and for repeat items
     * when there is no playlist, so those also reach the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    int id = item.getItemId();

    switch (id) {
    case R.id.stop:
      if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
      }
      handled = true;
      break;
    case R.id.refresh:
      // The list position is saved before the refresh replaces the playlist.
      saveListState();
      expandPlaylist();

      handled = true;

      analyticsEventName();
      getActivityTitleForAnalytics();
      break;
    case R.id.goto_current_track:
      Toast.makeText(this, getString(R.string.no_current_track), Toast.LENGTH_LONG).show();
      handled = true;
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      break;
    case R.id.shuffle_mode_on:
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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
    // Shares what the service is playing, with its URL appended when it has one. Without a track,
    // it falls back to the list's current item, and then to the app name.
    case R.id.share: {
        String message = "";
        if ((audioService != null) && (audioService.hasTrack())) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
                message = getString(R.string.listening_to, new Object[] { title });
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && (currentItem.hasUrl())) {
                if (message.length() > 0) {
                    message = message + " ";
                }

                message = message + currentItem.uri;
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (message.length() == 0) {
            message = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
        }

        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        share.putExtra("android.intent.extra.TEXT", message);

        startActivity(share);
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
     * The list position is saved whenever the screen loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();
        retainingInstance = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

  /**
   * Finishes a ringtone request after the storage permission dialog, using the stored position.
   * The pending values are cleared for every request code, including codes passed to the base
   * class.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    case 1:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setRingtone(pendingPermissionCode, RingtoneManager.TYPE_RINGTONE);
      }
      break;
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setRingtone(pendingPermissionCode, RingtoneManager.TYPE_NOTIFICATION);
      }
      break;
    case 3:
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setRingtone(pendingPermissionCode, RingtoneManager.TYPE_ALARM);
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    pendingPermissionRequest = -1;
    pendingPermissionCode = -1;
  }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Ads are refreshed on restart only for an expandable playlist.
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog state, title and refresh flags under the keys onCreate reads back; the info
     * dialog's scroll offset is captured only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (gettingTrackItem != null) {
            AudioItem saveItem = gettingTrackItem;
            outState.putParcelable("GettingTrackInfo", saveItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services and registers the three local receivers, each guarded
     * so a repeated onStart does not bind or register twice. It then refreshes the now-playing
     * views.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;

            Intent startIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

            bindService(startIntent, playbackConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            this.audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                // LocalBroadcastManager delivers to these receivers only broadcasts sent inside
                // this app's process.
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022820_56642faf78.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the sync pass,
     * unbinds both services, unregisters the receivers, and drops cached view references so they
     * are looked up again after a restart.
     */
    @Override
    public void onStop() {
        super.onStop();

        if ((playlistExpandable) && (!Shoutcastradio_1578022820_56642faf78_PlaylistManager.isBusySaving(this))) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);

            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping titleView also lets updateNowPlaying write the title again after a restart.
        titleView = null;
        seekBar = null;

        hideRefreshAction();
    }
}
