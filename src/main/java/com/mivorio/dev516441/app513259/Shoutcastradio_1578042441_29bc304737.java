/*
 * An activity that lists a radio playlist in a RecyclerView and controls playback through a bound
 * AudioService, with cached copies handled by a bound AudioCacheService and the saved playlist
 * handled by a playlist manager service reached by intents. The playlist is either built at once
 * from string-array resources or loaded or expanded by the manager, which returns it through a
 * static shared slot and a local broadcast. onStart binds both services and registers three local
 * receivers, and onStop saves, cancels, unbinds and unregisters them again, so the two callbacks
 * must stay paired. Broadcasts from the audio service update the title, time text, seek bar and
 * play/pause buttons, but only while the service holds a playlist equivalent to this one. Track
 * details are fetched by background tasks started from onPrepareDialog and shown in a dialog whose
 * contents are kept in the instance state.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

import com.mivorio.dev516441.app513259.AudioService.PlaybackState;
import com.mivorio.dev516441.app513259.CacheItem.CacheState;
import com.mivorio.dev516441.app513259.Playlist.PlaylistSource;
import com.mivorio.dev516441.app513259.Playlist.RepeatMode;
import com.mivorio.dev516441.app513259.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for the control buttons and as the adapter's item-click and
 * context-menu listener, which is why setupAdapter passes this instance three times when it builds
 * the PlaylistAdapter.
 */
public class Shoutcastradio_1578042441_29bc304737 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  /**
   * -1 means not yet set; onCreate fills it once, and the value is later passed to
   * AppInfo.getAppName for the fallback share text.
   */
  int accentColor = -1;

  private int toolbarColor;
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  private AudioCacheService audioCacheService;
  private CacheSyncTask cacheSyncTask;
  /**
   * Each flag is set to true only in its connection's onServiceConnected, and cleared either by
   * onStop after unbinding or by the disconnect callback.
   */
  private boolean audioServiceBound = false, cacheServiceBound;
  /**
   * Set before each bindService call so that onStart and playTrackAt do not bind a second time
   * while a connection is still pending; it is cleared only in onStop, and only when the service
   * had been bound.
   */
  private boolean audioServiceBinding = false;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  private TrackInfoLoader pendingCache;
  private View trackInfoView;
  /**
   * These fields hold the contents of the track info dialog: showTrackInfo and the file lookup's
   * listener fill them, onPrepareDialog reads them, and they are saved and restored with the
   * instance state so a recreated activity can rebuild the dialog.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  /**
   * The item whose details are being fetched. The context menu sets it before showing the progress
   * dialog, and it is cleared when the lookup finishes, fails or is cancelled. When present in the
   * saved state, onCreate treats track info as in progress.
   */
  AudioItem pendingItem;
  /**
   * Keeps the running lookup so that cancelling the progress dialog, or onDestroy, can stop it;
   * showTrackInfo and the failure callbacks set it back to null.
   */
  TrackInfoTask currentTask;
  /**
   * Compared with a stream's uri by isNewTrackHtml. When the two match, the stats lookup is
   * skipped and the dialog opens with empty stats. The value survives recreation under the key
   * LastBad7Html.
   */
  volatile String lastBadHtml;
  /**
   * True when the track resources need the playlist manager. It decides whether the refresh action
   * exists, whether onStop saves the playlist, and whether onRestart refreshes ads.
   */
  private boolean playlistExpandable;
  /**
   * Requests play of the first track once. It is true only on a fresh creation that did not come
   * from the notification, and it is cleared by setupAdapter or onServiceConnected, whichever runs
   * first with the service bound.
   */
  private boolean shouldAutoPlay;
  private boolean retainingConfig;
  protected RecyclerView recycler;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshMenuItem;
  /**
   * Remembers a request for the refresh animation made before the menu item existed;
   * onCreateOptionsMenu starts the animation when it finds the item.
   */
  private boolean startProgressWhenReady;
  /**
   * Keeps the refresh menu item; when false, onCreateOptionsMenu removes the item.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  private Playlist playlist;

  private SeekBar seekBar;
  private TextView timeText, titleText;
  private ImageButton playButton, pauseButton, stopButton;
  /**
   * This pair holds a ringtone-type request across the permission dialogs: the first field holds
   * the context group id, and the second holds the playlist position despite its name. -1 in
   * either means that no request is pending.
   */
  private int pendingRequestType = -1;
  private int pendingRingtoneType = -1;
  private PlayerType playerMode = PlayerType.STREAM;
  /**
   * A single Toast reused by showToast, so each new message replaces the text of the one already
   * showing instead of queuing another toast.
   */
  private Toast toast = null;
  /**
   * Both colours are overwritten by applyThemeColors, which onCreate calls before either one is
   * read.
   */
  private int themeColor = -536870913;
  private int secondaryThemeColor = -536870913;
  /**
   * Fixed menu switches: ringtone, notification and alarm are off and share is on. Both
   * onCreateItemContextMenu and onContextItemSelected check them, so an entry that is never
   * offered is also ignored if it is chosen.
   */
  private boolean ringtoneMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean shareMenuEnabled = true;
  private boolean shareMenuVisible = true;
  private int lastRotation = -1;

  /**
   * One checker shared by all instances; isParentReachable asks it about "material".
   */
  private static boolean defaultEnabled = true;
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Shoutcastradio_1578042441_29bc304737_activity_title);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Returns "radio_event", the lower-cased "Radio" joined to "_event".
   */
  private static String getEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  private static RepeatMode getDefaultRepeatMode() {
    return RepeatMode.OFF;
  }

  private boolean timeTextVisible = false;
  private final Handler handler = new Handler();
  /**
   * Blinks the time text: each tick flips its visibility. The timer is started on the Paused state
   * and stopped on Preparing, Playing and Stopped, and each of those stops also forces the text
   * back to visible.
   */
  private BlinkTimer hideTextTimer = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (timeText != null) {
        timeText.setVisibility(timeTextVisible ? View.VISIBLE : View.INVISIBLE);
        timeTextVisible = !timeTextVisible;
      }
    }
  });

  /**
   * Reads the service position and schedules itself again one second later while the service
   * reports playing, so the chain ends by itself once playback stops; updateProgressUi restarts
   * it. A position of -1 shows "0:00".
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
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
          // The next run is posted on the seek bar here and on the time text in the other branch;
          // both post to the main thread.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(Shoutcastradio_1578042441_29bc304737.this.progressUpdater, 1000L);
          }
        } else {
          int position = audioService.getPosition();
          if (position != -1) {
            setTimeText(TimeFormatter.format(position));
          } else {
            setTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            timeText.postDelayed(Shoutcastradio_1578042441_29bc304737.this.progressUpdater, 1000L);
          }
        }
      }
    }
  };

  /**
   * Receives the bound AudioService. It refreshes the controls, reconciles the service's playlist
   * with this one, and then carries out any auto-play that was waiting for the connection.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      // The binder exposes the service through serviceRef, which can yield null; every later step
      // checks audioService for that reason.
      audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      audioServiceBound = true;

      updateProgressUi();
      if (audioService != null) {
        // If the service is already paused on this playlist, the time text starts blinking at
        // once, as it would after a Paused broadcast.
        if (isPlaylistPlaying()) {
          PlaybackState state = audioService.getState();
          if (state == PlaybackState.Paused) {
            if (hideTextTimer != null) {
              hideTextTimer.start();
            }
          }
        }
      }

      // Reconciliation: a service with no playlist, or an empty one, is given this playlist. A
      // service holding an equivalent playlist keeps it, and this activity and its adapter adopt
      // the service's instance so both share one current index and state. A service holding a
      // different playlist is left alone.
      if (playlist != null) {
        if (audioService != null) {
          Playlist svcPlaylist = audioService.getPlaylist();
          if (svcPlaylist == null || svcPlaylist.size() == 0) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
          } else if (playlist.isSameAs(svcPlaylist)) {
            playlist = svcPlaylist;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(svcPlaylist);
            }
          }

          // Example: a service paused on playlist A while this screen shows playlist B gives true,
          // so B starts. A service paused on B itself gives false, so returning to the screen does
          // not restart the paused track.
          boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
          // A track index from the launch intent takes precedence over the generic start at track
          // 0. Both requests are cleared whether or not play began, so a later reconnection does
          // not replay them.
          if (autoPlayTrack >= 0) {
            if (canAutoPlay) {
              playTrackAt(autoPlayTrack);
            }
            autoPlayTrack = -1;
            shouldAutoPlay = false;
          } else if (shouldAutoPlay) {
            if (canAutoPlay) {
              playTrackAt(0);
            }
            shouldAutoPlay = false;
          }
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      audioServiceBound = false;
    }
  };

  /**
   * Once the cache service connects, it selects the shared cache file, merges this activity's own
   * cache file into it, and then starts a CacheSyncTask that reconciles cache records with the
   * playlist. onStop cancels that task.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      cacheServiceBound = true;

      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.mergeAndDelete("Shoutcastradio_1578042441_29bc304737_cache.dat");
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.owner = Shoutcastradio_1578042441_29bc304737.this;
      cacheSyncTask.execute();
    }

    // pendingCache is dropped together with the connection.
    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheServiceBound = false;
      pendingCache = null;
    }
  };

  /**
   * Sets the current index first, then fetches the item through the adapter. Only when both an
   * item and the service exist does it hand the playlist to the service and send a play intent
   * carrying the track index. startService runs before any bind, so the service keeps running
   * after the activity unbinds.
   */
  private void playTrackAt(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
    AudioItem item = adapter != null ? adapter.getItem(position) : null;
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
      startService(intent);
      // Clearing the view reference makes the next updateProgressUi call fetch the title again,
      // because that call sets the title only while titleText is null.
      titleText = null;
      // When the service is not yet bound, the bind uses the play intent itself, and
      // onServiceConnected then performs the reconciliation and UI update.
      if (!audioServiceBound) {
        audioServiceBinding = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateProgressUi();
      }
    }
  }

  /**
   * Builds the share text for one item. With a title, any of artist, album and year follow in
   * parentheses, separated by commas, and the uri is appended after a space when the item has a
   * url. Without a title, only the uri is used. The result is always the listening_to string
   * formatted with that text, even when the text is empty.
   */
  private String buildNowPlayingText(AudioItem currentItem) {
    String nowPlayingAlbum = "";
    if (currentItem != null) {
      String title = currentItem.title;
      if (title != null && title.length() > 0) {
        String artist = currentItem.artist;
        String album = currentItem.album;
        String year = currentItem.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Example: title "T", no artist, album "B", year "Y" gives "T (B, Y)"; title "T" with
        // artist "A" alone gives "T (A)"; a title with no other fields gives just "T".
        if (hasArtist || hasAlbum || hasYear) {
          nowPlayingAlbum = title + " (";
          if (hasArtist) {
            nowPlayingAlbum += artist;
            if (hasAlbum) {
              nowPlayingAlbum += ", " + album;
            }
            if (hasYear) {
              nowPlayingAlbum += ", " + year;
            }
          } else {
            if (hasAlbum) {
              nowPlayingAlbum += album;
              if (hasYear) {
                nowPlayingAlbum += ", " + year;
              }
            } else if (hasYear) {
              nowPlayingAlbum += year;
            }
          }
          nowPlayingAlbum += ")";
        } else {
          nowPlayingAlbum = title;
        }
        if (currentItem.hasUrl()) {
          if (nowPlayingAlbum.length() > 0) {
            nowPlayingAlbum += " ";
          }
          nowPlayingAlbum += currentItem.uri;
        }
      } else {
        String path = currentItem.uri;
        if (path != null && path.length() > 0) {
          nowPlayingAlbum = currentItem.uri;
        }
      }
    }
    return getString(R.string.listening_to, nowPlayingAlbum);
  }

  /**
   * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as a device
   * without phone service.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * False for a null path or for the uri stored in lastBadHtml; any other uri counts as new.
   */
  private boolean isNewTrackHtml(String path) {
    return path != null && !path.equals(lastBadHtml);
  }

  /**
   * Checks run in this order: external storage is mounted, a playlist exists, the position is
   * valid, the item is not a live stream, and a ringtone is set only on a device with telephony.
   * Each failure shows its own toast. On success the item, the playlist folder and the type go to
   * SetRingtoneService, whose outcome comes back as a local broadcast.
   */
  private void setRingtoneFromItem(int position, int type) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (audioItem != null) {
          if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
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
   * statusText is updated even when the view cannot be found, because the saved state and the
   * Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare against the last text that was set.
   */
  private void setTitleText(String title) {
    statusText = title;
    if (titleText == null) {
      titleText = (TextView) findViewById(R.id.track_title);
    }
    if (titleText != null) {
      titleText.setText(title);
    }
  }

  /**
   * Looks the view up lazily, because onStop does not clear timeText but the view might not exist
   * when the first broadcast arrives.
   */
  private void setTimeText(String time) {
    if (timeText == null) {
      timeText = (TextView) findViewById(R.id.time_current);
    }
    if (timeText != null) {
      timeText.setText(time);
    }
  }

  /**
   * Maps the three RingtoneManager types to their display names; any other value throws
   * IllegalArgumentException, including from within the toast calls in setRingtoneFromItem.
   */
  private String getRingtoneTypeName(int type) {
    int id;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
          id = R.string.ringtone;
          break;
      case RingtoneManager.TYPE_ALARM:
          id = R.string.alarm_sound;
          break;
      case RingtoneManager.TYPE_NOTIFICATION:
          id = R.string.notification_sound;
          break;
      default:
          throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    }
    return getString(id);
  }

  /**
   * Ids for the activity's managed dialogs, used with showDialog, removeDialog, onCreateDialog and
   * onPrepareDialog.
   */
  private static final int TRACK_INFO_DIALOG = 2;
  private static final int GETTING_TRACK_INFO_DIALOG = 3;

  /**
   * Context menu group ids; each menu entry's item id carries the playlist position.
   * CONTEXT_RINGTONE, CONTEXT_NOTIFICATION_SOUND and CONTEXT_ALARM_SOUND also serve as permission
   * request codes, which onRequestPermissionsResult switches on.
   */
  private static final int CONTEXT_RINGTONE = 1;
  private static final int CONTEXT_NOTIFICATION_SOUND = 2;
  private static final int CONTEXT_ALARM_SOUND = 3;
  private static final int CONTEXT_SHARE = 4;
  private static final int CONTEXT_TRACK_INFO = 6;
  private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
  private static final int CONTEXT_DOWNLOAD = 12;
  private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
  private static final int CONTEXT_PLAY = 14;
  private static final int CONTEXT_RESUME = 15;
  private static final int CONTEXT_PAUSE = 16;
  private static final int CONTEXT_STOP = 17;
  private static final int CONTEXT_STOP_RESET = 18;
  private static final int CONTEXT_DELETE = 19;

  /**
   * Request code for the system write-settings screen, matched in onActivityResult.
   */
  private static final int REQUEST_WRITE_SETTINGS = 50;
  private int autoPlayTrack = -1;


  /**
   * May be called from a background task's listener, so the dialog work is posted to the handler.
   * currentTask and pendingItem are cleared at once, which stops the progress dialog's cancel
   * listener from acting on a finished lookup.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
    currentTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(GETTING_TRACK_INFO_DIALOG);
          String shoutcastInfo = "";
          // Stats identical by reference to ShoutcastStats.empty() count as no stats. With a song
          // title, the dialog title becomes the item title, two line separators, then the song,
          // for example "S", a blank line, and "X".
          if (stats != null && stats != ShoutcastStats.empty()) {
            String lineFeed = System.getProperty("line.separator");
            String songTitle = stats.getSongTitle();
            if (songTitle.length() > 0) {
              trackInfoTitle = item.title + lineFeed + lineFeed + songTitle;
            } else {
              trackInfoTitle = item.title;
            }
            // A non-zero status shows as online. The stats section is five lines in order: status,
            // current and unique listeners, peak, maximum, and bitrate.
            String status = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            String currentListeners = getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
            String peakListeners = getString(R.string.metadata_peak_listeners, stats.peakListeners);
            String maxListeners = getString(R.string.metadata_max_listeners, stats.maxListeners);
            String bitRate = getString(R.string.metadata_bitrate, stats.bitrate);
            shoutcastInfo = status + lineFeed + currentListeners + lineFeed + peakListeners +
                lineFeed + maxListeners + lineFeed + bitRate;
          } else {
            trackInfoTitle = item.title;
          }
          // An empty string hides the stats section in onPrepareDialog; this is the case for every
          // file and for a stream whose lookup gave empty stats.
          trackInfoShoutcast = shoutcastInfo;
          // A file's tags were set by the lookup's listener; a live stream or an unreadable file
          // shows none.
          if (item.type.isLiveStream() || stats == null) {
            trackInfoArtist = "";
            trackInfoAlbum = "";
            trackInfoYear = "";
          }
          trackInfoDescription = item.description;
          // Each new display opens at the top; onPrepareDialog scrolls the description to
          // trackInfoScrollY after layout.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(TRACK_INFO_DIALOG);

          isNewTrackHtml(item.uri);
        }
      });
    }
  }

  /**
   * Both buttons share one listener, which tells them apart through its which argument; cancelling
   * the dialog runs the separate cancel listener.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Sets up the controls and the list, restores track-info and toolbar state, decides on
   * auto-play, and then gets a playlist either directly from resources or through the playlist
   * manager.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Shoutcastradio_1578042441_29bc304737_activity_title);

    // The radio controls are inflated into the stub; if inflation yields no view, the stub is
    // hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // Each button is looked up only if it has not been found yet, and gets this activity as its
    // click listener.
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
    // The layout is expected to contain the recycler; it is used without a null check here and in
    // several other methods.
    recycler = (RecyclerView) findViewById(R.id.recycler);
    recycler.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recycler.setLayoutManager(layoutManager);
    if (accentColor == -1) {
      accentColor = AppInfo.getNameId(this);
    }

    boolean gettingTrackInfo = false;
    // A dialog that was showing, or a lookup that was pending, marks track info as in progress.
    // This later forces the playlist manager to treat its saved file as too old.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      gettingTrackInfo = showingTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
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

      // The previous title text is put back into the title view at once.
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTitleText(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    boolean fromNotification = false;
    Intent intent = getIntent();
    if (intent != null && savedInstanceState == null) {
      // Read only on a fresh creation. shouldAutoPlay is set only for a fresh start that did not
      // come from the notification.
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    shouldAutoPlay = savedInstanceState == null && !fromNotification;

    // If the manager is not already loading, an expandable playlist is requested from the
    // manager's saved JSON file. The file is accepted if younger than a day, or never when track
    // info was in progress. The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED,
    // which triggers an expansion.
    if (!Shoutcastradio_1578042441_29bc304737_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578042441_29bc304737_track_types, R.array.Shoutcastradio_1578042441_29bc304737_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge = DateUtils.DAY_IN_MILLIS;
        if (showingTrackInfo || gettingTrackInfo) {
          maxAge = 0;
        }
        Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578042441_29bc304737_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042441_29bc304737_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
      } else {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578042441_29bc304737/radio_playlist_38";
        expander = expander.fromResources(this, R.array.Shoutcastradio_1578042441_29bc304737_track_files, R.array.Shoutcastradio_1578042441_29bc304737_track_titles, R.array.Shoutcastradio_1578042441_29bc304737_track_descriptions, R.array.Shoutcastradio_1578042441_29bc304737_track_types);
        expander.source = PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = RepeatMode.OFF;
        expander.id = this.getClass().getName();
        playlist = expander.build();
        setupAdapter();
      }
    } else {
      // While a load is already running, for example after a recreation during loading, no second
      // load is started; the refresh flags are computed only on a fresh creation.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578042441_29bc304737_track_types, R.array.Shoutcastradio_1578042441_29bc304737_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Shoutcastradio_1578042441_29bc304737_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }

    // Lets the volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadBanner(this, bannerLayout);

    // Records the display rotation at creation.
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }

    // -1 tells applyThemeColors to take the text colour from the toolbar theme.
    applyThemeColors(-1);
  }

  /**
   * Binds both services and registers the receivers again after each onStop. Every step checks its
   * own flag or null field, so calling onStart twice without an onStop in between does not
   * register anything twice.
   */
  @Override
  public void onStart() {
    super.onStart();

    // The player type is read from the preferences on every start.
    playerMode = PodcastPreferences.getPlayerType(this);

    // The bind uses the service's START action and a player-type extra; audioServiceBinding blocks
    // a second bind until the connection arrives.
    if (!audioServiceBound && !audioServiceBinding) {
      audioServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound without starting it; its connection callback starts the cache
    // sync.
    if (!cacheServiceBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Registered with LocalBroadcastManager, so these receivers get broadcasts only from within
    // this app process.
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
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Updates the controls in case the service connection already exists.
    updateProgressUi();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Ads are refreshed on restart only for an expandable playlist.
    if (playlistExpandable) {
      AdManager.refresh();
    }
  }

  /**
   * Undoes onStart. It saves an expandable playlist unless a save is already in progress, cancels
   * the cache sync, unbinds both services, unregisters the receivers, and drops the view
   * references so they are looked up again later.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (playlistExpandable) {
      if (!Shoutcastradio_1578042441_29bc304737_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }

    // The sync task reads this activity's fields from a background thread, so it is cancelled
    // before the services are unbound.
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (audioServiceBound) {
      unbindService(audioServiceConnection);
      audioServiceBound = false;
      audioServiceBinding = false;
    }
    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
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

    // Clearing titleText also makes the next updateProgressUi call load the title from the service
    // again.
    titleText = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  /**
   * Saves the track info and refresh state that onCreate restores. The dialog's scroll position is
   * read only while the dialog is showing and its view exists.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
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
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Stores the list position and the playlist state in the activity preferences on each pause.
   */
  @Override
  public void onPause() {
    super.onPause();

    savePlaybackState();
    retainingConfig = false;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Cancels a running track info lookup and drops the pending item and the service reference.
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

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The body is empty and does not call super, so the superclass's handling for this callback does
   * not run.
   */
  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Set during configuration-change retention and cleared in onPause.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * On return from the system write-settings screen, a pending request moves on to the storage
   * permission step if writing is now allowed; otherwise the request is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_WRITE_SETTINGS) {
      if (canWriteSettings()) {
        if (pendingRequestType != -1 && pendingRingtoneType != -1) {
          handleStoragePermission(pendingRequestType, pendingRingtoneType);
        }
      } else {
        pendingRequestType = -1;
        pendingRingtoneType = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The request code is the context group id that handleStoragePermission passed in, and the saved
   * pendingRingtoneType holds the playlist position of the chosen item.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case CONTEXT_RINGTONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case CONTEXT_NOTIFICATION_SOUND:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case CONTEXT_ALARM_SOUND:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    // The pending request is cleared in every case, including codes passed to the superclass.
    pendingRequestType = -1;
    pendingRingtoneType = -1;
  }

  /**
   * The share item is forced into the toolbar with an icon when visible. The refresh item is kept
   * only when needRefreshAction is set, and an animation requested before the menu existed starts
   * now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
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
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startRefreshAnimation();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    // Completes menu setup through the superclass overload that takes the inflater, with false as
    // its last argument.
    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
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
   * Handles the toolbar actions. Shuffle items leave handled false, so they also reach the
   * superclass; repeat items count as handled only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      // Saves the list position and state first, then asks the manager to rebuild the playlist
      // from resources.
      case R.id.refresh:
        savePlaybackState();
        expandPlaylist();

        getEventName();
        getActivityTitleForAnalytics();

        handled = true;
        break;
      case R.id.share:
        String nowPlayingAlbum = "";
        // Prefers the service's now-playing text unless it equals no_track, and appends the
        // current item's uri if it has a url. Without a service track, the share uses the
        // playlist's current item.
        if (audioService != null && audioService.hasTrack()) {
          String title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 &&
              !title.equals(getString(R.string.no_track))) {
            nowPlayingAlbum = getString(R.string.listening_to, title);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.hasUrl()) {
            if (nowPlayingAlbum.length() > 0) {
              nowPlayingAlbum += " ";
            }
            nowPlayingAlbum += currentItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          nowPlayingAlbum = buildNowPlayingText(playlist.getCurrentItem());
        }
        // With no text at all, the share falls back to the listening_to string with the app name.
        if (nowPlayingAlbum.length() == 0) {
          nowPlayingAlbum = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingAlbum);
        startActivity(intent);
        handled = true;
        break;

      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;


      case R.id.shuffle_mode_on:
        setPlaylistMode(ShuffleMode.SHUFFLE, null);
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
        break;

      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;

      // Always shows the no-current-track toast.
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Managed dialogs are created once per id and reused until removeDialog. The track info view is
   * kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach it.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      // Both OK and cancel clear showingTrackInfo, so the dialog is not marked to be shown again
      // after a recreation.
      case TRACK_INFO_DIALOG:
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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

      case GETTING_TRACK_INFO_DIALOG:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        // Cancelling the progress dialog stops the lookup and removes the dialog, so the next
        // showDialog creates a new one.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (currentTask != null) {
              currentTask.cancel(true);
              currentTask = null;
              pendingItem = null;
              removeDialog(GETTING_TRACK_INFO_DIALOG);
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
   * Runs each time showDialog is called for either id. It refreshes the track info contents or
   * starts the lookup that will fill them.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
      // Each of the artist, album, year, stats and description sections has a heading, a line and
      // a text; all three are hidden when the value is null or empty.
      case TRACK_INFO_DIALOG:
        if (showingTrackInfo && trackInfoView != null) {
          TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (title != null) {
            title.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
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
          View descHeading = trackInfoView.findViewById(R.id.description_heading);
          View descLine = trackInfoView.findViewById(R.id.description_line);
          TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descHeading != null) {
              descHeading.setVisibility(View.VISIBLE);
            }
            if (descLine != null) {
              descLine.setVisibility(View.VISIBLE);
            }
            if (descText != null) {
              descText.setText(trackInfoDescription);
              descText.setVisibility(View.VISIBLE);
              // The scroll restore is posted so it runs after the dialog has been laid out; it
              // happens only when there is a description to show.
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
            if (descHeading != null) {
              descHeading.setVisibility(View.GONE);
            }
            if (descLine != null) {
              descLine.setVisibility(View.GONE);
            }
            if (descText != null) {
              descText.setVisibility(View.GONE);
            }
          }
        }
        break;

      // The lookup starts here, so each showing of the progress dialog starts a new task for
      // pendingItem. With no pending item, the dialog is only removed again.
      case GETTING_TRACK_INFO_DIALOG:
        final AudioItem item = pendingItem;
        if (item != null) {
          // For a live stream, stats are fetched from its uri unless that uri matches lastBadHtml,
          // in which case the dialog opens at once with empty stats.
          if (item.type.isLiveStream()) {
            if (isNewTrackHtml(item.uri)) {
              pendingItem = item;
              StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                @Override
                public void onStatsLoaded(final ShoutcastStats stats) {
                  showTrackInfo(item, stats);
                }

                @Override
                public void onStatsFailed(String url) {
                  currentTask = null;
                  pendingItem = null;
                  if (handler != null) {
                    handler.post(new Runnable() {
                      @Override
                      public void run() {
                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                      }
                    });
                  }
                }
              };
              StreamInfoTask task = new StreamInfoTask(listener);
              currentTask = task;
              String url = item.uri;
              task.execute(url);
            } else {
              showTrackInfo(item, ShoutcastStats.empty());
            }
          } else {
            // For a file, the listener stores album, artist and year and then shows the dialog
            // with empty stats; on failure it only removes the progress dialog.
            pendingItem = item;
            TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
              @Override
              public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                trackInfoAlbum = album;
                trackInfoArtist = artist;
                trackInfoYear = year;
                showTrackInfo(item, ShoutcastStats.empty());
              }

              @Override
              public void onTrackInfoFailed() {
                currentTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      removeDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                  });
                }
              }
            };
            // An asset is opened relative to the playlist folder when there is one; for example,
            // folder "music" with uri "a.mp3" opens "music/a.mp3".
            if (item.isAsset()) {
              AssetInfoTask task = new AssetInfoTask(listener);
              currentTask = task;
              try {
                String assetFilename = item.uri;
                String parentFolder = playlist != null ? playlist.folder : null;
                if (parentFolder != null && !"".equals(parentFolder)) {
                  assetFilename = parentFolder + "/" + assetFilename;
                }
                task.execute(getAssets().openFd(assetFilename));
              } catch (IOException e) {
                e.printStackTrace();
                currentTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      showTrackInfo(item, null);
                    }
                  });
                }
              }
            } else {
              // Any file that is not an asset is looked up by its uri through HtmlInfoTask.
              HtmlInfoTask task = new HtmlInfoTask(listener);
              currentTask = task;
              task.execute(item.uri);
            }
          }
        } else {
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(GETTING_TRACK_INFO_DIALOG);
              }
            });
          }
        }
        break;
    }
  }

  /**
   * Pause shows only while playing and while the service holds this playlist; in every other case,
   * play shows and pause is hidden.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
      boolean showPause = isPlaying && isPlaylistPlaying();
      if (playButton == null) {
          playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
          if (showPause) {
              playButton.setVisibility(View.GONE);
          } else {
              playButton.setVisibility(View.VISIBLE);
          }
      }
      if (pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
          if (showPause) {
              pauseButton.setVisibility(View.VISIBLE);
          } else {
              pauseButton.setVisibility(View.GONE);
          }
      }
  }

  /**
   * Scrolls to the first row saved by savePlaybackState, or to row 0 when nothing was saved.
   */
  private void restoreScrollPosition() {
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
          int firstVisiblePosition = prefs.getInt("listIndex", 0);
          if (layoutManager != null) {
              layoutManager.scrollToPosition(firstVisiblePosition);
          }
      }
  }

  /**
   * Saves the first fully visible row, the player state name and the current index to the activity
   * preferences. commit writes synchronously, so the values are stored before the activity moves
   * on.
   */
  private void savePlaybackState() {
      if (layoutManager != null) {
          int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
          // NO_POSITION, which occurs when no row is fully visible, is stored as 0.
          if (firstVisiblePosition == RecyclerView.NO_POSITION) {
              firstVisiblePosition = 0;
          }
          SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
          if (prefs != null) {
              SharedPreferences.Editor editor = prefs.edit();
              if (editor != null) {
                  editor.putInt("listIndex", firstVisiblePosition);
                  if (playlist != null) {
                      editor.putString("playerState", playlist.playerState.name());
                  }
                  if (playlist != null) {
                      editor.putInt("currentTrack", playlist.getCurrentIndex());
                  }
                  editor.commit();
              }
          }
      }
  }

  /**
   * Uses isSameAs rather than identity, so an equivalent playlist loaded again still counts as
   * playing.
   */
  private boolean isPlaylistPlaying() {
      return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Attaches the playlist to the recycler, creating the adapter on the first call and reusing it
   * later. It then restores the scroll position and performs a waiting auto-play.
   */
  private void setupAdapter() {
    if (recycler == null) {
      return;
    }
    // The row layout is specific to this activity; this call passes this activity as all three
    // listeners.
    if (recycler.getAdapter() == null) {
      recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578042441_29bc304737));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreScrollPosition();
    // Auto play needs a bound service. Until then the flags stay set and onServiceConnected acts
    // on them. Play starts only when the service is stopped, or when it is paused on a different
    // playlist.
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean sameAsSvcPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !sameAsSvcPlaylist)) {
          playTrackAt(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else if (shouldAutoPlay) {
        boolean sameAsSvcPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !sameAsSvcPlaylist)) {
          playTrackAt(0);
        }
      } else {
        return;
      }
      shouldAutoPlay = false;
    }
  }

  /**
   * A negative index is ignored.
   */
  @Override
  public void onItemClick(int index) {
    if (index < 0) {
      return;
    }
    playTrackAt(index);

    getEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * The preferences file that setPlaylistMode and setRepeatMode write the chosen modes to.
   */
  private SharedPreferences getPlaybackPreferences() {
    return this.getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Takes the mode from the local playlist, then from the service, and defaults to SEQUENTIAL when
   * neither exists.
   */
  private ShuffleMode getPlaylistMode() {
    ShuffleMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * The save intent carries only the file name; the playlist itself goes through the manager's
   * static shared slot, which must be filled before startService.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578042441_29bc304737_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042441_29bc304737_playlist.json");
    Shoutcastradio_1578042441_29bc304737_PlaylistManager.setSharedPlaylist(playlist);
    startService(intent);
  }

  /**
   * Handles the control buttons. Play, pause and stop act through service intents and do nothing
   * until the service is bound.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      switch (v.getId()) {
        case R.id.play:
          if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // Play resumes at the playlist's current index, or at 0 when there is no playlist.
            int currentIndex = 0;
            if (playlist != null) {
              currentIndex = playlist.getCurrentIndex();
            }
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", currentIndex);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            startService(intent);

            getEventName();
            getActivityTitleForAnalytics();
          }
          break;
        case R.id.pause:
          if (audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          break;


        case R.id.stop:
          if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          break;

        // While the service plays this playlist, previous and next are delegated to it. Otherwise
        // only the local index moves and the rows are redrawn to show the new current track.
        case R.id.prev:
          if (isPlaylistPlaying()) {
            startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
          } else if (playlist != null) {
            playlist.previous();
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        case R.id.next:
          if (isPlaylistPlaying()) {
            startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
          } else if (playlist != null) {
            playlist.next(Playlist.AdvanceMode.MANUAL);
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        // Toggles between SEQUENTIAL and SHUFFLE and shows the matching toast.
        case R.id.indicator_shuffle:
          ShuffleMode shuffleMode = getPlaylistMode();
          if (shuffleMode == ShuffleMode.SEQUENTIAL) {
            setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          } else {
            setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          }
          break;
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist, the cycle
        // starts from OFF.
        case R.id.indicator_repeat:
          RepeatMode currentMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
          switch (currentMode) {
            case OFF:
              setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              break;
            case ALL_TRACKS:
              setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
          }
          break;
      }
    }
  }

  /**
   * Sets the mode on both the local playlist and the service's playlist, which may be the same
   * object, and persists it under PLAYLIST_MODE.
   */
  private void setPlaylistMode(ShuffleMode mode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = mode;
    }
    Playlist svcPlaylist = null;
    if (audioService != null) {
      svcPlaylist = audioService.getPlaylist();
    }
    if (svcPlaylist != null) {
      svcPlaylist.shuffleMode = mode;
    }

    SharedPreferences prefs = getPlaybackPreferences();
    if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putString("PLAYLIST_MODE", mode.name());
          editor.commit();
        }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Sets the repeat mode on the service and on the local playlist and persists it under
   * REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    SharedPreferences prefs = getPlaybackPreferences();
    if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Asks the manager to rebuild the playlist from the four resource arrays and to save it
   * afterwards; the result comes back as PLAYLIST_EXPANDED.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578042441_29bc304737_PlaylistManager.class);
    // The shared slot is seeded with a playlist that carries only the key, source, modes and id;
    // the fromResources step used in onCreate is left to the manager.
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.key = "Shoutcastradio_1578042441_29bc304737/radio_playlist_38";
    expander.source = PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getPlaylistMode();
    expander.repeatMode = RepeatMode.OFF;
    expander.id = this.getClass().getName();
    Shoutcastradio_1578042441_29bc304737_PlaylistManager.setSharedPlaylist(expander.build());
    // Resource ids travel as extras; the manager reads the arrays itself.
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578042441_29bc304737_track_files);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578042441_29bc304737_track_titles);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578042441_29bc304737_track_descriptions);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578042441_29bc304737_track_types);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042441_29bc304737_playlist.json");
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshAnimation();
  }

  /**
   * A vibrant colour of -1 means none was found, and the control background is left unchanged.
   */
  @Override
  protected void onToolbarSwatchReady(int vibrantColor, int primaryTextColor) {
    if (vibrantColor != -1) {
      toolbarColor = vibrantColor;
      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(toolbarColor);
      }
    }
    applyThemeColors(primaryTextColor);
  }

  /**
   * With -1, the text colour is resolved from the toolbar_theme attribute, and a theme attribute
   * of 0 keeps the previous colour. Any other value is used as given.
   */
  private void applyThemeColors(int primaryTextColor) {
    if (primaryTextColor == -1) {
      int themeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (themeAttr != 0) {
        themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
      }
    } else {
      themeColor = primaryTextColor;
    }
    // The secondary colour defaults to the main one and is replaced by the theme's accent colour
    // when the attribute resolves.
    secondaryThemeColor = themeColor;
    int themeAttr = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (themeAttr != 0) {
      secondaryThemeColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeAttr), themeColor);
    }

    // Play, pause and stop icons are tinted, and the title and time texts are coloured, with the
    // main theme colour.
    ImageView imageView = (ImageView) findViewById(R.id.play);
    if (imageView != null) {
      imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    imageView = (ImageView) findViewById(R.id.pause);
    if (imageView != null) {
      imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView textView = (TextView) findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(themeColor);
    }
    textView = (TextView) findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(themeColor);
    }

    imageView = (ImageView) findViewById(R.id.stop);
    if (imageView != null) {
      imageView.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Empty or null messages show nothing.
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

  /**
   * Hands a newly loaded playlist to the service while keeping playback in place. When the service
   * holds a different object that is not equivalent, nothing is handed over.
   */
  private void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist svcPlaylist = audioService.getPlaylist();
      if (svcPlaylist != null) {
        Playlist.prepare();
        // When the service's playlist is the same object as the current local playlist, the index
        // is not searched again.
        if (svcPlaylist != playlist) {
          if (!svcPlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // Retrieve the currently playing track
          int index = svcPlaylist.getCurrentIndex();
          // The service's index is trusted only if it still points at the service's current item.
          // Example: the index is 2 but the current item is Y; if Y sits at 5 in the new list,
          // found by item or else by uri, the new list's index becomes 5.
          if (index == -1 || !AudioItem.areSame(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
              index = newPlaylist.indexOf(audioItem);
              if (index == -1) {
                index = newPlaylist.indexOf(audioItem.uri);
              }
            } else {
              index = -1;
            }
          }
          // An index of -1 or one out of range leaves the new playlist's index unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The player state is copied so rows show the same state after the swap.
        newPlaylist.playerState = audioService.getState();
      }
      // This is reached also when the service has no playlist; in that case, the new one is handed
      // over directly.
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Updates the controls from the audio service's broadcasts.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // All broadcasts are ignored while the service is not playing an equivalent playlist.
      if (!isPlaylistPlaying()) {
        return;
      }
      // The state extra is a PlaybackState name; Enum.valueOf throws on a null or unknown name.
      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
        String stateInt = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

        // Preparing loads the title, shows pause, stops blinking and resets the time to 0:00.
        switch (PlaybackState.valueOf(stateInt)) {
          case Preparing:
            if (audioService != null) {
              setTitleText(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            if (hideTextTimer != null && timeText != null) {
              hideTextTimer.stop();
              timeText.setVisibility(View.VISIBLE);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          // Stopped resets the seek bar and the time, shows play and stops the blinking.
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            updatePlayPauseButtons(false);
            if (hideTextTimer != null && timeText != null) {
              hideTextTimer.stop();
              timeText.setVisibility(View.VISIBLE);
            }
            // The title is cleared after a stop, unless it already reads no_track.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTitleText("");
            }
            break;
          case Playing:
            updateProgressUi();
            updatePlayPauseButtons(true);
            if (hideTextTimer != null && timeText != null) {
              hideTextTimer.stop();
              timeText.setVisibility(View.VISIBLE);
            }
            break;
          // Paused starts the time text blinking; Playing restarts the progress updater.
          case Paused:
            updatePlayPauseButtons(false);
            if (hideTextTimer != null) {
              hideTextTimer.start();
            }
            break;
        }
        // After every state change all rows are redrawn, so per-track indicators follow the new
        // state.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

      } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
        // The position extra defaults to 0 when it is missing.
        if (seekBar != null) {
          int progress = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          seekBar.setProgress(progress);
          setTimeText(TimeFormatter.format(progress));
        } else {
          int progress = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(progress));
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // An empty text shows no_track. While the service is stopped, other text is replaced by an
        // empty title, unless the title reads no_track.
        String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = getString(R.string.no_track);
        } else {
          if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              nowPlaying = "";
            }
          }
        }
        setTitleText(nowPlaying);
      } else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
        // An ERROR broadcast shows its message in the title; TRACK_CHANGED is received but falls
        // through every branch.
        String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTitleText(errorMessage);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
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

  /**
   * Applies the results that the playlist manager broadcasts after loading, expanding or failing.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the playlist is replaced: true when the service has no playlist or holds
        // one equivalent to the old local one.
        boolean playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
        RepeatMode defaultRepeatMode = getDefaultRepeatMode();
        // Read before the assignment below, so the shuffle mode comes from the old local playlist,
        // or from the service or the default when there was none.
        ShuffleMode initialShuffleMode = getPlaylistMode();
        Playlist localPlaylist = Shoutcastradio_1578042441_29bc304737_PlaylistManager.getSharedPlaylist();
        if (localPlaylist != null) {
          playlist = localPlaylist;
          playlist.repeatMode = defaultRepeatMode;
          playlist.shuffleMode = initialShuffleMode;
          // The service gets the loaded playlist with its place kept. setupAdapter then shows the
          // playlist and may auto-play it, and the loaded playlist is saved back.
          syncServicePlaylist(playlist);

          setupAdapter();
          savePlaylist();
          // A service that was playing the old equivalent playlist is switched to the new
          // instance.
          if (playing) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updateProgressUi();
          if (audioService != null) {
            if (isPlaylistPlaying()) {
              PlaybackState state = audioService.getState();
              if (state == PlaybackState.Paused) {
                if (hideTextTimer != null) {
                  hideTextTimer.start();
                }
              }
            }
          }
        }
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Nothing saved or too old: rebuild from resources.
        expandPlaylist();
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same as a load, but the playlist is not saved here because the expand request asked the
        // manager to save after expanding, and the refresh animation ends.
        boolean playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
        RepeatMode defaultRepeatMode = getDefaultRepeatMode();
        ShuffleMode initialShuffleMode = getPlaylistMode();
        Playlist localPlaylist = Shoutcastradio_1578042441_29bc304737_PlaylistManager.getSharedPlaylist();
        if (localPlaylist != null) {
          playlist = localPlaylist;
          playlist.repeatMode = defaultRepeatMode;
          playlist.shuffleMode = initialShuffleMode;
          syncServicePlaylist(playlist);

          setupAdapter();
          if (playing) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        stopRefreshAnimation();
      } else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only an ERROR_EXPANDING status is acted on, by stopping the refresh animation;
        // PLAYLIST_SAVED is received but falls through every branch.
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

  /**
   * Also clears a pending start, so an animation requested earlier does not begin later.
   */
  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Without a menu item yet, the request is remembered and carried out in onCreateOptionsMenu.
   */
  private void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }

  /**
   * Acts only while the service plays this playlist. It shows the position or "0:00", loads the
   * title if the view reference was cleared, and starts the one-second updater while playing.
   */
  private void updateProgressUi() {
    if (audioService != null) {
      if (isPlaylistPlaying()) {
        boolean hasCurrentItem = audioService.hasTrack();
        if (hasCurrentItem) {
          // The title is loaded only when titleText is null, which is the case after onStop or
          // playTrackAt has cleared it.
          if (titleText == null) {
            setTitleText(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
          // Each call that finds playback running posts a new updater run one second later.
          if (audioService.isPlaying() && timeText != null) {
            timeText.postDelayed(progressUpdater, 1000L);
          }
        } else {
          setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  /**
   * Records the request, then asks for storage permission if needed: first with a rationale dialog
   * when the platform says to show one, otherwise directly. The answer arrives in
   * onRequestPermissionsResult.
   */
  private void handleStoragePermission(int requestType, int pos) {
    pendingRequestType = requestType;
    pendingRingtoneType = pos;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String message = getString(R.string.file_save_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // The request code is the stored context group id, which
                // onRequestPermissionsResult maps back to a ringtone type.
                ActivityCompat.requestPermissions(Shoutcastradio_1578042441_29bc304737.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestType = -1;
                pendingRingtoneType = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRequestType = -1;
            pendingRingtoneType = -1;
          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
      }
    } else {
      // With permission already granted, the ringtone is set at once and the pending request is
      // cleared.
      switch (requestType) {
        case CONTEXT_RINGTONE:
          setRingtoneFromItem(pos, RingtoneManager.TYPE_RINGTONE);
          break;

        case CONTEXT_NOTIFICATION_SOUND:
          setRingtoneFromItem(pos, RingtoneManager.TYPE_NOTIFICATION);
          break;

        case CONTEXT_ALARM_SOUND:
          setRingtoneFromItem(pos, RingtoneManager.TYPE_ALARM);
          break;

      }
      pendingRequestType = -1;
      pendingRingtoneType = -1;
    }
  }

  /**
   * Before Android M there was no runtime check for writing system settings, so writing counts as
   * allowed.
   */
  private boolean canWriteSettings() {
    boolean canWriteSettings = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    } else {
      canWriteSettings = true;
    }
    return canWriteSettings;
  }

  /**
   * Opens the system screen for writing settings for this package; onActivityResult continues the
   * request when the user returns.
   */
  private void requestWriteSettingsPermission(int type, int pos) {
    pendingRequestType = type;
    pendingRingtoneType = pos;

    String message = getString(R.string.write_settings_permission_request);
    showPermissionDialog(message, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
          default:
            pendingRequestType = -1;
            pendingRingtoneType = -1;
            break;
        }
      }
    }, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingRequestType = -1;
        pendingRingtoneType = -1;
      }
    });
  }

  /**
   * Each context entry's group id selects the action and its item id is the playlist position; an
   * item id of -1 goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int pos = item.getItemId();
    if (pos != -1) {
      int groupId = item.getGroupId();
      // All groups except track info are handled here. Unknown groups go to the superclass, and
      // known ones return true even when nothing was done.
      if (groupId != CONTEXT_TRACK_INFO) {
        Intent intent;
        switch (groupId) {
          // Ringtone, notification and alarm first need permission to write system settings and
          // then storage permission, and each step can end in a dialog.
          case CONTEXT_RINGTONE:
            if (ringtoneMenuEnabled) {
              if (canWriteSettings()) {
                handleStoragePermission(CONTEXT_RINGTONE, pos);
              } else {
                requestWriteSettingsPermission(CONTEXT_RINGTONE, pos);
              }
            }
            break;
          case CONTEXT_NOTIFICATION_SOUND:
            if (notificationMenuEnabled) {
              if (canWriteSettings()) {
                handleStoragePermission(CONTEXT_NOTIFICATION_SOUND, pos);
              } else {
                requestWriteSettingsPermission(CONTEXT_NOTIFICATION_SOUND, pos);
              }
            }
            break;
          case CONTEXT_ALARM_SOUND:
            if (alarmMenuEnabled) {
              if (canWriteSettings()) {
                handleStoragePermission(CONTEXT_ALARM_SOUND, pos);
              } else {
                requestWriteSettingsPermission(CONTEXT_ALARM_SOUND, pos);
              }
            }
            break;
          // Shares text built for the chosen item, not for the current track.
          case CONTEXT_SHARE:
            if (shareMenuEnabled) {
              intent = null;
              if (playlist != null) {
                AudioItem audioItem = playlist.getItem(pos);
                if (audioItem != null) {
                  String nowPlayingAlbum = buildNowPlayingText(audioItem);
                  if (nowPlayingAlbum.length() == 0) {
                    nowPlayingAlbum = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
                  }
                  intent = new Intent(Intent.ACTION_SEND);
                  intent.setType("text/plain");
                  intent.putExtra(Intent.EXTRA_TEXT, nowPlayingAlbum);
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
          // Play and resume both start the chosen position.
          case CONTEXT_PLAY:
          case CONTEXT_RESUME:
            playTrackAt(pos);
            getEventName();
            getActivityTitleForAnalytics();
            break;
          // Pause and stop act only on the current track of a playlist equivalent to the one the
          // service holds; on other rows nothing happens.
          case CONTEXT_PAUSE:
            if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
            break;
          case CONTEXT_STOP:
            if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
            break;
          // Downloads a non-live, downloadable item and plays it when done: a PendingIntent for
          // the service's PLAY action with this track and playlist id is passed to the cache
          // download.
          case CONTEXT_DOWNLOAD_AND_PLAY:
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if (audioItem != null && audioItem.isDownloadable()) {
                if (!audioItem.type.isLiveStream()) {
                  PendingIntent onDownload = null;
                  // Both PendingIntents get request codes from IdGenerator.next.
                  int requestId = IdGenerator.next();
                  Playlist currentPlaylist = playlist;
                  String title = audioItem.title;
                  Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                  serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", pos);
                  serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                  if (currentPlaylist != null) {
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                  }
                  serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578042441_29bc304737_PlaylistManager.getActionPrefix());
                  if (title != null && !title.isEmpty()) {
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                  }
                  // A second PendingIntent lets the service reload this playlist from its JSON
                  // file before playing.
                  Intent playlistManagerIntent = Shoutcastradio_1578042441_29bc304737_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578042441_29bc304737_playlist.json");
                  serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), playlistManagerIntent, 0));
                  onDownload = PendingIntent.getService(this, requestId, serviceIntent, 0);
                  if (onDownload != null) {
                    // With the cache service bound, the download is started directly; otherwise it
                    // is started through a DOWNLOAD intent with autoplay extras.
                    if (audioCacheService != null) {
                      audioCacheService.download(audioItem.uri, false, true, onDownload);
                    } else {
                      serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                      serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                      serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                      serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", onDownload);
                      startService(serviceIntent);
                    }
                    getEventName();
                    getActivityTitleForAnalytics();
                  } else {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                  }
                }
              }
            }
            break;
          // Downloads without playing; it skips live streams and items that are not downloadable.
          case CONTEXT_DOWNLOAD:
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if (audioItem != null && audioItem.isDownloadable()) {
                if (!audioItem.type.isLiveStream()) {
                  if (audioCacheService != null) {
                    audioCacheService.downloadFile(audioItem.uri);
                  } else {
                    Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                    serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                    startService(serviceIntent);
                  }
                }
              }
            }
            break;
          // Cancelling a download needs the bound cache service; without it, nothing happens.
          case CONTEXT_CANCEL_DOWNLOAD:
            if (playlist != null && audioCacheService != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if (audioItem != null) {
                audioCacheService.cancelDownload(audioItem.uri);
              }
            }
            break;
          // Deletes the cached copy, through a DELETE intent when the cache service is not bound.
          case CONTEXT_DELETE:
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(pos);
              if (audioItem != null) {
                if (audioCacheService != null) {
                  audioCacheService.deleteFile(audioItem.uri);
                } else {
                  intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                  startService(intent);
                }
              }
            }
            break;
          // On the current track of the playlist the service holds, playback stops and the saved
          // position is reset to 0. On other rows, only the position is reset, and only with the
          // cache service bound. The rows are redrawn only if something was reset.
          case CONTEXT_STOP_RESET:
            if (audioService != null && playlist != null) {
              boolean reset = false;
              if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                audioService.stopPlayback();
                if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getUri(pos), 0);
                }
                reset = true;
              } else if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(pos), 0);
                reset = true;
              }
              if (reset) {
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            }
            break;
          default:
            return super.onContextItemSelected(item);
        }
        return true;
      } else {
        // Track info opens the progress dialog, whose preparation starts the lookup.
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(pos);
          if (audioItem != null) {
            pendingItem = audioItem;
            showDialog(GETTING_TRACK_INFO_DIALOG);
          }
        }
        return true;
      }
    } else {
      return super.onContextItemSelected(item);
    }
  }

  /**
   * Builds the long-press menu for one row; each entry uses the action as its group and the
   * position as its item id. An invalid position adds no entries.
   */
  @Override
  public void onCreateItemContextMenu(ContextMenu menu, int pos) {
    if (playlist != null && playlist.isValidIndex(pos)) {
      AudioItem audioItem = playlist.getItem(pos);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        // Track info is offered only when the item exists.
        menu.add(CONTEXT_TRACK_INFO, pos, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also requires a device with telephony.
      if (ringtoneMenuEnabled) {
        if (hasTelephony()) {
          menu.add(CONTEXT_RINGTONE, pos, 0, R.string.audio_context_menu_ringtone);
        }
      }
      if (notificationMenuEnabled) {
        menu.add(CONTEXT_NOTIFICATION_SOUND, pos, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(CONTEXT_ALARM_SOUND, pos, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
        menu.add(CONTEXT_SHARE, pos, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * A background pass that reconciles cache records with the files on disk and with the current
   * playback, then redraws the list if anything changed.
   */
  final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be set before execute; the task reads the owner's playlist and services from its
     * background thread.
     */
    Shoutcastradio_1578042441_29bc304737 owner;

    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean refresh = Boolean.valueOf(false);

      // Nothing is checked until both a playlist and a bound cache service exist; the result is
      // then false.
      if (owner.playlist != null && owner.audioCacheService != null) {
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

        // With the audio service bound, the pass also syncs the play state of records; without it,
        // only the lock state is reconciled.
        if (owner.audioService != null) {
          boolean isPlaylistPlaying = owner.playlist.isSameAs(owner.audioService.getPlaylist());
          // When another playlist is playing, the current item is the empty item, so no row counts
          // as current.
          AudioItem mCurrentItem = isPlaylistPlaying ? owner.audioService.getCurrentItem() : AudioItem.empty();

          int count = owner.playlist.size();
          // Cancellation is checked before each item, so onStop ends the pass at the next row.
          for (int i = 0; i < count; i++) {
            if (this.isCancelled()) {
              break;
            }
            AudioItem item = owner.playlist.getItem(i);
            if (item != null) {
              boolean locked;
              String path = item.uri;
              CacheItem cacheItem;
              boolean isCurrentItem = item.isSameAs(mCurrentItem);
              if (owner.audioCacheService.isDownloaded(path)) {
                cacheItem = owner.audioCacheService.getCacheItem(path);
                // A locked record stays locked only while caching is enabled and its named file
                // exists. Example: the file has been deleted, so the record is unlocked and
                // refresh becomes true.
                if (cacheItem.locked) {
                  locked = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                  if (!locked) {
                    owner.audioCacheService.setLocked(path, false);
                    refresh = true;
                  }
                } else {
                  // An unlocked DOWNLOADED record whose file exists becomes locked; if the file is
                  // missing it is reset to NONE, and either way refresh becomes true.
                  if (cacheItem.state == CacheState.DOWNLOADED) {
                    locked = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                    if (locked) {
                      owner.audioCacheService.setLocked(path, true);
                    } else {
                      owner.audioCacheService.setStatus(path, CacheState.NONE);
                    }
                    refresh = true;
                  }
                }
                // A QUEUED record is downloaded only when auto-download is on. A PLAYING or
                // STREAMING record that is not the current track of this playlist is marked
                // STOPPED.
                CacheState state = cacheItem.state;
                if (autoDownload && state == CacheState.QUEUED) {
                  if (item.isDownloadable()) {
                    if (!item.type.isLiveStream()) {
                      owner.audioCacheService.downloadFile(item.uri);
                    }
                  }
                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                  if (!isPlaylistPlaying || !isCurrentItem) {
                    owner.audioCacheService.setStatus(path, CacheState.STOPPED);
                    refresh = true;
                  }
                }
              }

              // The current track is marked STREAMING or PLAYING while the service plays, or
              // PAUSED while it is paused; a stopped service leaves the record unchanged.
              if (isPlaylistPlaying && isCurrentItem) {
                if (owner.audioService.isPlaying()) {
                  if (owner.audioService.isStreaming()) {
                    owner.audioCacheService.setStatus(path, CacheState.STREAMING);
                  } else {
                    owner.audioCacheService.setStatus(path, CacheState.PLAYING);
                  }
                  refresh = true;
                } else if (owner.audioService.isPaused()) {
                  owner.audioCacheService.setStatus(path, CacheState.PAUSED);
                  refresh = true;
                }
              }
            }
          }

        } else {
          int count = owner.playlist.size();
          for (int i = 0; i < count; i++) {
            if (this.isCancelled()) {
              break;
            }
            AudioItem item = owner.playlist.getItem(i);
            if (item != null) {
              String path = item.uri;
              CacheItem cacheItem;
              if (owner.audioCacheService.isDownloaded(path)) {
                cacheItem = owner.audioCacheService.getCacheItem(path);
                if (cacheItem.locked) {
                  boolean locked = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                  if (!locked) {
                    owner.audioCacheService.setLocked(path, false);
                    refresh = true;
                  }
                } else {
                  if (cacheItem.state == CacheState.DOWNLOADED) {
                    boolean locked = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                    if (locked) {
                      owner.audioCacheService.setLocked(path, true);
                    } else {
                      owner.audioCacheService.setStatus(path, CacheState.NONE);
                    }
                    refresh = true;
                  }
                }
              }
            }
          }
        }
      }
      // True when any record changed during the pass.
      return refresh;
    }

    @Override
    protected void onPostExecute(Boolean refresh) {
      // The list is redrawn only for a pass that was not cancelled, changed something, and still
      // has a recycler to redraw.
      if (!isCancelled() && refresh && owner.recycler != null) {
        RecyclerView.Adapter adapter = owner.recycler.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    protected void onCancelled() {
    }
  }

}
