/*
 * Shows a fixed list of radio stations in a RecyclerView and drives playback through a bound
 * AudioService, plus a context menu per row for ringtone, notification and alarm sounds, sharing,
 * track info and cache actions. onStart binds the audio and cache services and registers local
 * broadcast receivers, and onStop undoes all of it and saves the playlist when it is expandable.
 * The playlist is either built directly from resource arrays or loaded and expanded by the
 * playlist manager service, whose broadcasts swap in the new Playlist and hand it to the audio
 * service. Track info is fetched by background tasks started from onPrepareDialog, with dialog 3
 * as the progress indicator and dialog 2 as the result. Permission steps keep their request code
 * and target row in fields that survive across dialogs, the system settings screen and the
 * permission callback.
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
 * The activity is its own click listener for the transport buttons, and its own row-click and
 * row-context-menu listener for the PlaylistAdapter created in refreshPlaylistView.
 */
public class Shoutcastradio_1578022721_83b16cafc6 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  private static boolean defaultEnabled = true;
  /**
   * Static, so one checker is shared by every instance of this activity; isParentReachable queries
   * it with the "material" key.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  private int toolbarColor;
  private String statusText;
  /**
   * Null until audioConnection connects and cleared again in onDestroy, so nearly every use below
   * null-checks it first.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Guards bindService and unbindService for cacheConnection, so onStart binds the cache service
   * only once and onStop unbinds only what was actually bound.
   */
  private boolean cacheBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * A new task is started on each cache-service connection and cancelled in onStop, so a sync
   * never outlives the visible activity.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Inflated when dialog 2 is created; onPrepareDialog fills its sections and onSaveInstanceState
   * reads its scroll position.
   */
  private View infoView;
  /**
   * Vertical scroll offset of the track-info dialog. It is saved across recreation and reset to 0
   * whenever freshly loaded info is shown.
   */
  int infoScrollY;
  /**
   * The trackInfo strings are the texts of dialog 2. They are stored in fields and saved in
   * onSaveInstanceState so the dialog can be rebuilt after a configuration change without
   * reloading.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being loaded. Non-null means the progress dialog is active; it is parcelled
   * as "GettingTrackInfo" so onPrepareDialog can restart the load after recreation.
   */
  AudioItem pendingItem;
  /**
   * The running info loader. It is cancelled when the progress dialog is cancelled or the activity
   * is destroyed.
   */
  TrackInfoTask currentLoader;
  /**
   * Compared by isNewTrackInfoUrl to skip a stream-stats request for the same url. Volatile makes
   * a write from another thread visible to the UI thread.
   */
  volatile String lastFailedUrl;
  /**
   * True when the resource track list can be expanded by the playlist manager; it decides whether
   * onCreate asks the manager to load, whether onStop saves, and whether onRestart refreshes ads.
   */
  private boolean playlistExpandable;
  /**
   * Set only on a fresh launch that did not come from a notification. It is consumed once, when
   * both the playlist and the audio service are available, by onServiceConnected or
   * refreshPlaylistView.
   */
  private boolean autoPlayFirst;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshMenuItem;
  /**
   * Remembers a request to expand the refresh action that arrived before the options menu existed;
   * onCreateOptionsMenu replays it.
   */
  private boolean startProgressWhenReady;
  /**
   * Whether the refresh item stays in the options menu; saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * True while the info dialog should be visible. Both dialog buttons clear it, and onCreate uses
   * it to choose the playlist max age.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private TrackInfoLoader cacheHelper;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * -1 means not resolved yet; onCreate replaces it with AppInfo.getNameId, and it is then passed
   * to AppInfo.getAppName for share texts.
   */
  int accentColor = -1;
  /**
   * The pending permission step, where -1 means none. The request code is 1 for ringtone, 2 for
   * notification and 3 for alarm, and the target type holds the playlist row; both must survive
   * the rationale dialog, the write-settings screen and the permission callback.
   */
  private int permissionRequestCode = -1;
  private int permissionTargetType = -1;
  /**
   * Refreshed from PodcastPreferences in every onStart.
   */
  private PlayerType preferredPlayerType = PlayerType.STREAM;
  /**
   * A single Toast is reused, so a new message replaces the text of the one already showing
   * instead of queueing behind it.
   */
  private Toast toast = null;
  private int themeColor = 0xdfffffff;
  private int secondaryThemeColor = 0xdfffffff;
  /**
   * serviceBound follows the connection callbacks; bindRequested stops onStart and playTrack from
   * issuing a second bindService while the first is still pending. onStop resets both after
   * unbinding.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * These flags decide which context-menu entries onCreateItemContextMenu adds, and they are
   * checked again in onContextItemSelected before acting.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareVisible = true;
  /**
   * Flipped on every blink tick to alternate the time view between visible and invisible.
   */
  private boolean titleBlinkVisible = false;
  /**
   * Created on the thread that builds the activity, so runnables posted from loader callbacks run
   * on the UI thread where dialogs and views may be touched.
   */
  private final Handler uiHandler = new Handler();
  private int lastRotation = -1;
  /**
   * Row to start from the launching intent's "AutoPlayTrack" extra; -1 means none. It is read only
   * on a fresh start and cleared after one use.
   */
  private int autoPlayTrack = -1;

  // Service connections
  private ServiceConnection audioConnection = new ServiceConnection() {
    // On connect, reconciles the activity's playlist with the one the service already holds and
    // then performs any pending auto-play.
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder carries a reference to the service; its get() may yield null, which is why the
      // code below checks audioService again.
      audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
      serviceBound = true;
      showsCurrentTime();
      updatePlaybackUi();
      // If the service is paused on this very playlist, the elapsed time starts blinking at once
      // to show the paused state.
      if (audioService != null && isPlaylistPlaying()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        startBlinking();
      }
      if (playlist != null && audioService != null) {
        // When the service already plays an equivalent playlist, the activity adopts the service's
        // object so both share one current index and player state; otherwise the activity's
        // playlist is handed over.
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.isSameAs(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.playerType = 3;
            // cacheProgressIsActive is constantly false, so auto-play on the service is switched
            // off here.
            audioService.setAutoPlay(cacheProgressIsActive());
            cacheProgressIsActive();
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
              adapter.setPlaylist(servicePlaylist);
          }
        }
        else {
          // The service had no playlist, or an empty one, so it receives the activity's list.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(cacheProgressIsActive());
        }
        cacheProgressIsActive();
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        // && binds tighter than ||: playback may start if the service is stopped, or if it is
        // paused on a different playlist. Reconnecting while paused on this playlist therefore
        // does not restart it.
        boolean mayStart = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
        // An explicit row from the intent wins over auto-playing the first row, and both requests
        // are cleared so a later reconnect will not replay.
        if (autoPlayTrack >= 0) {
          if (mayStart)
            playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirst = false;
          return;
        }
        if (autoPlayFirst) {
          if (mayStart)
            playTrack(0);
          autoPlayFirst = false;
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; the audioService reference stays until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * Binds the cache service, and on each connection starts a CacheSyncTask that reconciles cache
   * entries with the playlist.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
      cacheBound = true;
      // The shared "audio_cache.dat" file is selected before the per-activity cache file name is
      // passed to mergeAndDelete.
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.mergeAndDelete("Shoutcastradio_1578022721_83b16cafc6" + "_cache.dat");
      // The task reads the activity's fields directly from its background thread, so it needs the
      // activity reference set before execute.
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.activity = Shoutcastradio_1578022721_83b16cafc6.this;
      cacheSyncTask.execute();
      cacheProgressIsActive();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Also drops cacheHelper, so nothing keeps using state tied to the lost cache service.
      cacheBound = false;
      cacheHelper = null;
      cacheProgressIsActive();
    }
  };

  // UI helpers
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
    // Each tick applies the flag and then flips it. The flag starts false, so the first tick hides
    // the time, the second shows it, and so on; stopBlinking forces the view visible again.
    @Override
    public final void run() {
      if (currentTimeView != null) {
        if (titleBlinkVisible)
          currentTimeView.setVisibility(View.VISIBLE);
        else
          currentTimeView.setVisibility(View.INVISIBLE);
        titleBlinkVisible = !titleBlinkVisible;
      }
    }
  });

  /**
   * Polls the service position while playing and reschedules itself every 1000 ms. It stops by
   * itself as soon as isPlaying is false, so no explicit cancel is needed.
   */
  private Runnable progressRunner = new Runnable() {
    @Override
    public final void run() {
      if (audioService != null) {
        if (seekBar != null) {
          final int pos = audioService.getPosition();
          // The service reports -1 when there is no position; the label then shows "0:00" instead
          // of a formatted time.
          if (pos != -1) {
            seekBar.setProgress(pos);
            setCurrentTimeText(formatTime(pos));
          }
          else {
            seekBar.setProgress(pos);
            setCurrentTimeText("0:00");
          }
          // Rescheduled on whichever view exists, the seek bar or the time label, so the runnable
          // is tied to a live view.
          if (audioService.isPlaying())
            seekBar.postDelayed(progressRunner, 1000);
          return;
        }
        showsCurrentTime();
        final int pos = audioService.getPosition();
        if (pos != -1)
          setCurrentTimeText(formatTime(pos));
        else
          setCurrentTimeText("0:00");
        if (audioService.isPlaying())
          currentTimeView.postDelayed(progressRunner, 1000);
      }
    }
  };

  // Constant UI switches of this activity type
  private static boolean showsSeekBar() {
    return false;
  }

  private static boolean showsCurrentTime() {
    return true;
  }

  private static boolean showsNowPlayingText() {
    return true;
  }

  /**
   * Always false, so every setAutoPlay call that passes it turns auto-play off.
   */
  private static boolean cacheProgressIsActive() {
    return false;
  }

  /**
   * Applied to playlists delivered by the playlist manager, so a loaded or expanded list always
   * starts with repeat OFF.
   */
  private static Playlist.RepeatMode getRepeatMode() {
    return Playlist.RepeatMode.OFF;
  }

  private static String formatTime(int position) {
    return TimeFormatter.format(position);
  }

  /**
   * Builds the share text for one item. With title "Song", artist "A", no album and year "1999"
   * the result is "Song (A, 1999)"; with only a year it is "Song (1999)"; with album "B" and year
   * "1999" but no artist it is "Song (B, 1999)".
   */
  private String getNowPlayingText(AudioItem item) {
    String text = "";
    // A null item leaves the text empty, but the format string is still applied around it.
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          String details = title + " (";
          if (hasArtist) {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (!hasAlbum) {
            if (hasYear)
              details = details + year;
          }
          else {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          title = details + ")";
        }
        // Items with a url get a space and their uri appended after the title.
        text = item.hasUrl() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      }
      else {
        // Without a title the uri alone is used; with neither, the text stays empty.
        String uri = item.uri;
        if (uri != null && uri.length() > 0)
          text = item.uri;
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Setting a sound needs WRITE_EXTERNAL_STORAGE. When it is missing, the request code and target
   * row are stored, and either a rationale dialog or the system request follows;
   * onRequestPermissionsResult then resumes with the stored row. When it is granted, codes 1, 2
   * and 3 map to RingtoneManager types.
   */
  private void setAudioWithPermission(int requestCode, int targetType) {
    permissionRequestCode = requestCode;
    permissionTargetType = targetType;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      // The rationale dialog is shown only when the system says an explanation is due; otherwise
      // the system prompt is requested directly.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                    // Any answer other than the positive button, and a cancel, clears the pending
                    // fields so a later callback cannot act on a stale request.
                    switch (which) {
                      case DialogInterface.BUTTON_NEGATIVE:
                        permissionRequestCode = -1;
                        permissionTargetType = -1;
                        return;
                      case DialogInterface.BUTTON_POSITIVE:
                        // The stored field is used here because the dialog callback runs later
                        // than the enclosing call.
                        ActivityCompat.requestPermissions(Shoutcastradio_1578022721_83b16cafc6.this,
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                        return;
                      default:
                        permissionRequestCode = -1;
                        permissionTargetType = -1;
                        return;
                    }
                  }
                },
                new DialogInterface.OnCancelListener() {
                  @Override
                  public final void onCancel(DialogInterface dialog) {
                    permissionRequestCode = -1;
                    permissionTargetType = -1;
                  }
                });
        return;
      }
      // The request code equals the sound type code, so onRequestPermissionsResult can choose the
      // ringtone type from it.
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
              requestCode);
      return;
    }
    switch (requestCode) {
      case 1:
        startSetRingtone(targetType, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        startSetRingtone(targetType, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        startSetRingtone(targetType, RingtoneManager.TYPE_ALARM);
        break;
      default:
        break;
    }
    // Clears the pending step once the sound is set directly.
    permissionRequestCode = -1;
    permissionTargetType = -1;
  }

  /**
   * Called with loaded or empty stream stats. The loader state is cleared immediately, while the
   * dialog work is posted to the UI thread. Removing dialog 3 before showing dialog 2 also
   * discards the managed progress dialog so it is recreated next time.
   */
  private void showShoutcastInfo(final AudioItem item, final ShoutcastStats stats) {
    currentLoader = null;
    pendingItem = null;
    if (uiHandler != null) {
      uiHandler.post(new Runnable() {
        @Override
        public final void run() {
          removeDialog(3);
          setShoutcastTrackInfo(item, stats);
          infoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewTrackInfoUrl(item.uri);
        }
      });
    }
  }

  /**
   * The activity's and the service's playlists may be different objects, so both are updated. The
   * mode is persisted under "PLAYLIST_MODE" with a synchronous commit, and a toast appears only
   * for a non-empty message, so the options menu passes null for a silent change.
   */
  private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
    if (playlist != null)
      playlist.shuffleMode = mode;
    Playlist servicePlaylist;
    if (audioService != null)
      servicePlaylist = audioService.getPlaylist();
    else
      servicePlaylist = null;
    if (servicePlaylist != null)
      servicePlaylist.shuffleMode = mode;
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }

  /**
   * Same pattern as setPlaylistMode, with the service told through setRepeatMode and the value
   * stored under "REPEAT_MODE".
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.repeatMode = mode;
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }

  /**
   * Fills the dialog 2 fields for a stream. The stats are compared by reference with the
   * ShoutcastStats.empty() instance. Real stats put the song title under the item title after two
   * line separators, and add lines for online state, current and unique listeners, peak, maximum
   * and bitrate.
   */
  private void setShoutcastTrackInfo(AudioItem item, ShoutcastStats stats) {
    String shoutcastText;
    if (stats != null && stats != ShoutcastStats.empty()) {
      String newline = System.getProperty("line.separator");
      trackInfoTitle = stats.getSongTitle().length() > 0
          ? item.title + newline + newline + stats.getSongTitle() : item.title;
      shoutcastText = new StringBuilder()
          .append(getString(stats.status != 0
              ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(newline)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(newline)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(newline)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate))).toString();
    }
    else {
      // Null or empty stats, which includes the asset-open failure path, leave only the item title
      // and its description.
      trackInfoTitle = item.title;
      shoutcastText = "";
    }
    trackInfoShoutcast = shoutcastText;
    // Artist, album and year are blanked so onPrepareDialog hides those sections for streams.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * One listener serves both buttons; it tells them apart by the `which` argument.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
          DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * Callers pass whether the service is playing. Pause is shown and play hidden only when playing
   * and when the service holds this activity's playlist; in every other case play is shown. Both
   * buttons are looked up lazily.
   */
  private void updatePlayPauseButtons(boolean hasMedia) {
    boolean isPlaylist = hasMedia && isPlaylistPlaying();
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null) {
      if (isPlaylist)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null) {
      if (isPlaylist)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * Resolves the name through the cache service's file path. It is false while the cache service
   * is unbound or the name is empty, and it is called from CacheSyncTask's background thread.
   */
  private boolean isCachedFileAvailable(String path) {
    return audioCacheService != null && path != null && path.length() > 0
        && new File(audioCacheService.getFilePath(path)).exists();
  }

  // True unless the url is the one that last failed to deliver stream info
  private boolean isNewTrackInfoUrl(String url) {
    // A null url counts as not new, so such a stream skips the network request and gets empty
    // stats.
    return url != null && !url.equals(lastFailedUrl);
  }

  /**
   * Used on API 23 and later when this app may not write system settings. The positive button
   * opens the system write-settings screen for this package with request code 50, and
   * onActivityResult continues with the stored fields.
   */
  private void requestWriteSettingsThenSet(int requestCode, int targetType) {
    permissionRequestCode = requestCode;
    permissionTargetType = targetType;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_NEGATIVE:
                    permissionRequestCode = -1;
                    permissionTargetType = -1;
                    return;
                  case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                    startActivityForResult(intent, 50);
                    return;
                  default:
                    permissionRequestCode = -1;
                    permissionTargetType = -1;
                    return;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTargetType = -1;
              }
            });
  }

  // Hands the (re)loaded playlist to the audio service, keeping its current track
  private void syncServicePlaylist(Playlist newPlaylist) {
    // When the service holds a different playlist object that is not equivalent to the new one, it
    // is left alone and nothing is handed over.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // Called before the playlists are compared.
        Playlist.prepare();
        if (servicePlaylist != playlist) {
          if (!servicePlaylist.isSameAs(newPlaylist))
            return;
          // The service's current index is carried over. If it is -1 or no longer points at the
          // service's current item, the current item is searched in the new list, first as an item
          // and then by uri; if both searches give -1, the new list keeps its own index.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              index = newPlaylist.indexOf(current);
              if (index == -1)
                index = newPlaylist.indexOf(current.uri);
            }
            else
              index = -1;
          }
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The new list takes over the service's playback state, so rows can draw playing or paused
        // correctly.
        newPlaylist.playerState = audioService.getState();
      }
      // Reached also when the service had no playlist, in which case the new list is simply handed
      // over.
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * -1 means the color comes from the toolbar theme attribute; if that attribute is missing, the
   * previous themeColor stays. The secondary color is the theme's accent, derived from the same
   * toolbar theme. Play, pause and stop icons are tinted with the primary color, and the title and
   * time texts are colored with it.
   */
  private void applyToolbarTheme(int themeColor) {
    if (themeColor == -1) {
      int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        this.themeColor = themeColor;
      }
    }
    else
      this.themeColor = themeColor;
    secondaryThemeColor = this.themeColor;
    int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0)
      secondaryThemeColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme),
          this.themeColor);

    ImageView play = (ImageView)findViewById(R.id.play);
    if (play != null)
      play.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    ImageView pause = (ImageView)findViewById(R.id.pause);
    if (pause != null)
      pause.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
    TextView title = (TextView)findViewById(R.id.track_title);
    if (title != null)
      title.setTextColor(this.themeColor);
    TextView time = (TextView)findViewById(R.id.time_current);
    if (time != null)
      time.setTextColor(this.themeColor);
    ImageView stop = (ImageView)findViewById(R.id.stop);
    if (stop != null)
      stop.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * targetType is a playlist row index, taken from the context-menu item id. The checks run in
   * order: external storage mounted, playlist present, valid row, not a live stream, and for
   * ringtones a phone radio. Each failure shows a long toast naming the sound type; on success
   * SetRingtoneService receives the item, the playlist folder and the type.
   */
  private void startSetRingtone(int targetType, int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem entry;
        if (playlist.isValidIndex(targetType))
          entry = playlist.getItem(targetType);
        else
          entry = null;
        if (entry != null) {
          if (entry.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else {
            // Only the ringtone type needs a phone radio; notification and alarm sounds are
            // allowed on any device.
            if (!isCellularDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent i = new Intent(this, SetRingtoneService.class);
              i.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", entry);
              i.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
              i.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(i);
            }
          }
        }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
  }

  /**
   * The view is looked up once and cached; onStop does not clear this cache.
   */
  private void setCurrentTimeText(String time) {
    if (currentTimeView == null)
      currentTimeView = (TextView)findViewById(R.id.time_current);
    if (currentTimeView != null)
      currentTimeView.setText(time);
  }

  /**
   * Sets the current index, takes the item from the adapter, and starts the service with the play
   * action and the row index. When not yet bound, it binds with the same intent and returns, and
   * onServiceConnected refreshes the UI. Nothing happens without an adapter item or a service.
   */
  private void playTrack(int index) {
    if (playlist != null)
      playlist.setCurrentIndex(index);
    AudioItem item = null;
    // Assumes onCreate already assigned recyclerView.
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null)
      item = adapter.getItem(index);

    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      i.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
      startService(i);
      // Clearing the cached view makes updatePlaybackUi fetch the now-playing title again, since
      // it sets the title only while this field is null.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackUi();
    }
  }

  /**
   * statusText is also saved in instance state and compared with the no-track string by the
   * broadcast receiver.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(title);
  }

  private String getRingtoneTypeName(int type) {
    int resId;
    switch (type) {
      case RingtoneManager.TYPE_ALARM:
        resId = R.string.alarm_sound;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        resId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_RINGTONE:
        resId = R.string.ringtone;
        break;
      default:
        // Only the three RingtoneManager types used in this class are accepted; anything else
        // throws.
        throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
    }
    return getString(resId);
  }

  /**
   * Yields "radio_event".
   */
  private static String getAnalyticsEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Asks the playlist manager service to expand the resource track list into a playlist. The
   * descriptor is set as the manager's current playlist before startService so the service finds
   * it, and the resource array ids, the json file name and SAVE_AFTER_EXPANDING are passed as
   * extras. The refresh spinner then runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
   * hides it.
   */
  private void startPlaylistExpand() {
    Intent i = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.key = "Shoutcastradio_1578022721_83b16cafc6/radio_playlist_32";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getPlaylistMode();
    // Shuffle follows the current setting, but repeat always starts OFF.
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.id = getClass().getName();
    Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.setCurrentPlaylist(expander.build());
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022721_83b16cafc6_track_files);
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022721_83b16cafc6_track_titles);
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022721_83b16cafc6_track_descriptions);
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022721_83b16cafc6_track_types);
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022721_83b16cafc6_playlist.json");
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(i);
    showRefreshAction();
  }

  /**
   * The first call creates the adapter with this activity as all three listeners; later calls only
   * swap the playlist. The saved scroll position is restored next. Auto-play runs only when both
   * the playlist and the service exist; otherwise the flags stay set for onServiceConnected.
   */
  private void refreshPlaylistView() {
    if (recyclerView == null)
      return;
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_shoutcastradio_1578022721_83b16cafc6));
    }
    else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(playlist);
    }
    restoreListPosition();
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        // Same rule as in onServiceConnected: start only if stopped, or paused on another
        // playlist.
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
          playTrack(autoPlayTrack);
        autoPlayTrack = -1;
      }
      else {
        if (!autoPlayFirst)
          return;
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
          playTrack(0);
      }
      // autoPlayFirst is consumed even when playback did not start, so it fires at most once.
      autoPlayFirst = false;
    }
  }

  /**
   * A named preferences file holding the shuffle and repeat modes written by setPlaylistMode and
   * setRepeatMode.
   */
  private SharedPreferences getAudioPreferences() {
    return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
  }

  /**
   * Prefers the activity's playlist, then the bound service's shuffle mode, and falls back to
   * SEQUENTIAL when neither exists.
   */
  private Playlist.ShuffleMode getPlaylistMode() {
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
  }

  /**
   * Reads the row written by saveListPosition from the activity's own preferences; with nothing
   * stored it scrolls to row 0.
   */
  private void restoreListPosition() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      int index = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }

  private void saveListPosition() {
    if (layoutManager != null) {
      // Saves the first fully visible row; NO_POSITION, for example an empty list, is stored as 0.
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == RecyclerView.NO_POSITION)
        listIndex = 0;
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", listIndex);
          if (playlist != null) {
            // The player state name and current track index go into the same commit as the list
            // position.
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Besides stopping the timer, it forces the time view visible, since a tick may have left it
   * hidden.
   */
  private void stopBlinking() {
    if (blinkTimer != null && currentTimeView != null) {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * True whenever the bound service holds a playlist equivalent to this one, whether or not it is
   * actually playing.
   */
  private boolean isPlaylistPlaying() {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Before API 23 writing system settings needs no runtime grant, so the check passes.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return Settings.System.canWrite(this);
    return true;
  }

  private void resetProgress() {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
      seekBar.setProgress(0);
    setCurrentTimeText("0:00");
  }

  /**
   * A missing TelephonyManager counts as cellular; PHONE_TYPE_NONE, as on a Wi-Fi-only device,
   * returns false and hides the ringtone entry.
   */
  private boolean isCellularDevice() {
    TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view when the menu exists. Before that, it only records the
   * request, and onCreateOptionsMenu replays it.
   */
  private void showRefreshAction() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      startProgressWhenReady = false;
    }
    else
      startProgressWhenReady = true;
  }

  /**
   * Also clears any recorded request, so a menu created later will not show the spinner.
   */
  private void hideRefreshAction() {
    if (refreshMenuItem != null)
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    startProgressWhenReady = false;
  }

  private void startBlinking() {
    if (blinkTimer != null)
      blinkTimer.start();
  }

  /**
   * Acts only when the service holds this playlist. The title is refreshed only while the cached
   * title view is null, which playTrack and onStop arrange. While playing, the position runner is
   * scheduled one second ahead.
   */
  private void updatePlaybackUi() {
    if (audioService != null && isPlaylistPlaying()) {
      if (audioService.hasTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        final int pos = audioService.getPosition();
        if (pos != -1)
          setCurrentTimeText(TimeFormatter.format(pos));
        else
          setCurrentTimeText("0:00");
        if (audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(progressRunner, 1000);
        }
      }
      else
        setCurrentTimeText("0:00");
      // Buttons follow the service's playing state.
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The playlist reaches the manager through its static current-playlist setter, which must be set
   * before startService; the manager reports PLAYLIST_SAVED.
   */
  private void savePlaylist() {
    Intent i = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.SAVE",
        null, this, Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.class);
    i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022721_83b16cafc6_playlist.json");
    Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.setCurrentPlaylist(playlist);
    startService(i);
  }

  //
  // Playlist adapter listeners
  //

  @Override
  public final void onItemClick(int index) {
    // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
    if (index < 0)
      return;

    playTrack(index);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and the
   * item id carries the row, and onContextItemSelected decodes both.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    if (playlist == null)
      return;

    if (playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        // The info entry is added only for a non-null item.
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      // The ringtone entry also needs a phone radio, matching the check in startSetRingtone.
      if (ringtoneAllowed && isCellularDevice())
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      if (notificationSoundAllowed)
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmSoundAllowed)
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      if (shareAllowed)
        menu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }

  //
  // MivorioActivity overrides
  //

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Shoutcastradio_1578022721_83b16cafc6_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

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
    // Delegates to the shared static checker with the "material" key.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Request code 50 comes back from the write-settings screen opened by
   * requestWriteSettingsThenSet. If writing is now allowed, the storage-permission step resumes
   * with the stored code and row; otherwise the pending step is dropped. Every result is still
   * passed to super.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (permissionRequestCode != -1 && permissionTargetType != -1)
          setAudioWithPermission(permissionRequestCode, permissionTargetType);
      }
      else {
        permissionRequestCode = -1;
        permissionTargetType = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      final int id = view.getId();
      // Play re-sends the activity's playlist and its current index, or 0 without a playlist, so
      // the service plays this list even if it held another.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          i.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          i.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
          startService(i);
          getAnalyticsEventName();
          getActivityTitleForAnalytics();
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null)
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
      else if (id == R.id.stop) {
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      else if (id == R.id.prev) {
        // When the service holds this playlist it moves tracks itself; otherwise only the local
        // index moves and the rows are redrawn, without starting playback.
        if (isPlaylistPlaying())
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        else if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.next) {
        if (isPlaylistPlaying())
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        else if (playlist != null) {
          playlist.next(Playlist.AdvanceMode.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.indicator_shuffle) {
        // Toggles between SEQUENTIAL and SHUFFLE, announcing the new state in a toast.
        if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
          setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (id == R.id.indicator_repeat) {
        // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; with no playlist the mode
        // reads as OFF, so the first tap selects ONE_TRACK.
        switch (playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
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

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int menuId = item.getItemId();
    // Items with no id are left to the base class.
    if (menuId == -1)
      return super.onContextItemSelected(item);

    // The group id picks the action and the item id is the playlist row. Each group handled here
    // returns true even when its guards skip the action.
    switch (item.getGroupId()) {
      // Sounds need two grants: write-settings on API 23 and later, then storage. If
      // write-settings is missing, the system screen comes first and onActivityResult chains into
      // setAudioWithPermission.
      case 1:
        if (ringtoneAllowed) {
          // Set ringtone
          if (canWriteSettings())
            setAudioWithPermission(1, menuId);
          else
            requestWriteSettingsThenSet(1, menuId);
        }
        break;
      case 2:
        if (notificationSoundAllowed) {
          // Set notification sound
          if (canWriteSettings())
            setAudioWithPermission(2, menuId);
          else
            requestWriteSettingsThenSet(2, menuId);
        }
        break;
      case 3:
        if (alarmSoundAllowed) {
          // Set alarm sound
          if (canWriteSettings())
            setAudioWithPermission(3, menuId);
          else
            requestWriteSettingsThenSet(3, menuId);
        }
        break;
      // Builds a plain-text ACTION_SEND from the row's now-playing text; the app name is the
      // fallback when that text is empty.
      case 4:
        if (shareAllowed) {
          // Share selected entry
          Intent shareIntent = null;
          String msgText = "";
          if (playlist != null) {
            AudioItem entry = playlist.getItem(menuId);
            if (entry != null) {
              msgText = getNowPlayingText(entry);
              if (msgText.length() == 0)
                msgText = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
              shareIntent = new Intent(android.content.Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
            }
            else
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
          else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          if (shareIntent != null)
            startActivity(shareIntent);
        }
        break;
      // Only stores the item and shows the progress dialog; onPrepareDialog for id 3 reads
      // pendingItem and starts the loader.
      case 6:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            pendingItem = audioItem;
            showDialog(3);
          }
        }
        break;
      // Download then play: the cache service gets a PendingIntent that plays this row once the
      // download completes, and another that reloads the saved playlist json through the playlist
      // manager.
      case 11:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            // Each PendingIntent gets a fresh request code from IdGenerator, because
            // PendingIntents with equal intents and the same request code would be merged by the
            // system.
            final int requestCode = IdGenerator.next();
            Playlist currentPlaylist = playlist;
            final String label = audioItem.title;
            Intent playTrackIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
            playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", menuId);
            playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            if (currentPlaylist != null)
              playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
            playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.getActionPrefix());
            if (label != null && !label.isEmpty())
              playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", label);
            Intent loadIntent = Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1578022721_83b16cafc6_playlist.json");
            playTrackIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
            // Flags 0 means the PendingIntent is created if needed and may be null only in unusual
            // cases; a null one produces a toast instead.
            final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playTrackIntent, 0);
            if (pendingIntent != null) {
              // If the cache service is bound the download is started through it directly;
              // otherwise the same request is sent as a DOWNLOAD intent.
              if (audioCacheService != null)
                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
              else {
                Intent i = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                i.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                i.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                i.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);
                startService(i);
              }
              getAnalyticsEventName();
              getActivityTitleForAnalytics();
            }
            else
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
        break;
      // Download without playing; downloadable, non-stream items only, with the same bound or
      // intent fallback as group 11.
      case 12:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            Intent i;
            if (audioCacheService != null)
              audioCacheService.downloadFile(audioItem.uri);
            else {
              i = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              i.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
              i.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
              startService(i);
            }
          }
        }
        break;
      // Cancelling needs the bound cache service; without it nothing happens.
      case 13:
        if (playlist != null) {
          if (audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(menuId);
            if (audioItem != null)
              audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;
      // Both groups simply play the row.
      case 14:
      case 15:
        playTrack(menuId);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        break;
      case 16:
        // Pause playback
        if (audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId))) {
          // Pause and stop act only when this row is the service's current track in this playlist.
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        // Stop playback
        if (audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId))) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // Resetting stops the service when the row is playing, and in either case, with a bound
      // cache service, sets the saved progress of the row's uri to 0; rows are redrawn only if
      // something changed.
      case 18:
        // Reset to start
        if (audioService != null && playlist != null) {
          boolean refresh = false;
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuId)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stopPlayback();
            if (audioCacheService != null)
              audioCacheService.setProgress(playlist.getUri(menuId), 0);
            refresh = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(menuId), 0);
            refresh = true;
          }
          if (refresh) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      // Deletes the cached file, through the bound service or a DELETE intent when unbound.
      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(menuId);
          if (audioItem != null) {
            if (audioCacheService == null) {
              Intent i = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
              i.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
              startService(i);
            }
            else
              audioCacheService.deleteFile(audioItem.uri);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The base class runs first; localBroadcastManager must exist before onStart registers the
    // receivers.
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Shoutcastradio_1578022721_83b16cafc6_activity_title);

    // Set up music controls
    ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
    // The stub is replaced with the radio controls layout. NO_ID keeps the stub's id, so
    // R.id.music_controls later finds the inflated layout in onToolbarSwatchReady.
    if (musicControlsStub != null) {
      musicControlsStub.setLayoutResource(R.layout.radio_controls);
      musicControlsStub.setInflatedId(View.NO_ID);
      View stubbedView = musicControlsStub.inflate();
      if (stubbedView == null)
        musicControlsStub.setVisibility(View.GONE);
    }
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton)findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);

    // Get view pieces
    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    // Rows do not change the RecyclerView's size, so setHasFixedSize avoids extra layout passes.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (accentColor == -1)
      accentColor = AppInfo.getNameId(this);

    // Restore the track info state
    boolean showDialog = false;
    // Restores the dialog and spinner state written by onSaveInstanceState; the keys must stay
    // identical on both sides.
    if (savedInstanceState != null) {
      showDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = showDialog;
      lastFailedUrl = savedInstanceState.getString("LastBad7Html");
      // A restored pending item counts as a showing dialog for choosing the playlist max age
      // below.
      pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingItem != null)
        showDialog = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
        setTrackTitle(statusText);
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Should we auto-play a track?
    Intent i = getIntent();
    boolean fromNotification = false;
    if (i != null) {
      // The intent's auto-play row is honoured only on a fresh start, so a rotation never replays
      // it.
      autoPlayTrack = savedInstanceState == null ? i.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = i.getBooleanExtra("fromNotification", false);
    }
    // A launch from a notification never auto-plays the first row.
    autoPlayFirst = savedInstanceState == null && !fromNotification;

    // When the manager is idle, an expandable list is loaded from its json file and arrives via
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; a plain list is built here from resource arrays.
    // When the manager is busy, its pending broadcast is awaited, with the spinner shown if it is
    // expanding.
    if (!Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.isBusy(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022721_83b16cafc6_track_types, R.array.Shoutcastradio_1578022721_83b16cafc6_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. While the info dialog is showing or
        // loading the max age is 0 instead.
        long maxAgeMillis = !showingTrackInfo && !showDialog ? (long)(24 * 60 * 60 * 1000) : 0;
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022721_83b16cafc6_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
      }
      else {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578022721_83b16cafc6/radio_playlist_32";
        Playlist.PlaylistExpander tracks = expander.fromResources(this,
            R.array.Shoutcastradio_1578022721_83b16cafc6_track_files,
            R.array.Shoutcastradio_1578022721_83b16cafc6_track_titles,
            R.array.Shoutcastradio_1578022721_83b16cafc6_track_descriptions,
            R.array.Shoutcastradio_1578022721_83b16cafc6_track_types);
        tracks.source = Playlist.PlaylistSource.AUTOMATIC;
        tracks.shuffleMode = getPlaylistMode();
        tracks.repeatMode = Playlist.RepeatMode.OFF;
        tracks.id = getClass().getName();
        // Built synchronously, so the list appears immediately without a manager round trip.
        playlist = tracks.build();
        refreshPlaylistView();
      }
    }
    else {
      // After recreation the expandable flags come from the saved state, so they are recomputed
      // only on a fresh start.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022721_83b16cafc6_track_types, R.array.Shoutcastradio_1578022721_83b16cafc6_track_files);
        this.needRefreshAction = playlistExpandable;
      }
      if (Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.isExpanding(this))
        showRefreshAction();
    }

    // Final housekeeping
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // The display rotation at creation is kept in lastRotation.
    if (display != null)
      lastRotation = display.getRotation();
    // -1 makes applyToolbarTheme resolve colors from the toolbar theme.
    applyToolbarTheme(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 2:
        // Dialog 2 is the track-info view. Its OK button and cancel both clear showingTrackInfo,
        // so a later recreation does not reopen it.
        infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(infoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
      // Dialog 3 is an indeterminate progress dialog. Cancelling it aborts the running loader and
      // removes the dialog so the next request builds a fresh one.
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialogInterface) {
            if (currentLoader != null) {
              currentLoader.cancel(true);
              currentLoader = null;
              pendingItem = null;
              removeDialog(3);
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
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // When sharing is visible it is always shown as an action with the share icon; otherwise the
    // item is removed.
    if (shareVisible) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
      menu.removeItem(R.id.share);
    // The refresh item is kept only when needed, and its reference lets showRefreshAction and
    // hideRefreshAction expand it; a request recorded earlier is replayed now.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady)
        showRefreshAction();
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    // Finished by the base class overload, which receives the inflater and false.
    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    // Cancelling the loader and clearing pendingItem stop a late callback from opening a dialog on
    // a dead activity; unbinding already happened in onStop.
    if (currentLoader != null) {
      currentLoader.cancel(true);
      currentLoader = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        return true;
      // The list position is saved first so it can be restored once the expanded playlist arrives.
      case R.id.refresh:
        saveListPosition();
        startPlaylistExpand();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        return true;
      // The repeat items are consumed only when a playlist exists; otherwise they fall through to
      // super.
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          return true;
        }
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          return true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          return true;
        }
        break;
      // With a service track, the text is the listening-to line unless the now-playing text is the
      // no-track string, followed by a space and the current item's uri when it has one. Without
      // one, the playlist's current item is used; the app name is the last fallback.
      case R.id.share:
        String msgText = "";
        if (audioService != null && audioService.hasTrack()) {
          String trackName = audioService.getNowPlayingText();
          if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
            msgText = getString(R.string.listening_to, trackName);
          }

          AudioItem current = audioService.getCurrentItem();
          if (current != null && current.hasUrl()) {
            if (msgText.length() > 0)
              msgText += " ";
            msgText += current.uri;
          }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
          msgText = getNowPlayingText(playlist.getCurrentItem());

        if (msgText.length() == 0)
          msgText = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, msgText);
        startActivity(i);
        return true;
      // Shuffle items change the mode silently and still reach super.
      case R.id.shuffle_mode_off:
        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saved on every pause so the next restoreListPosition finds the latest row and state.
    saveListPosition();
    // Cleared on pause, after onRetainCustomNonConfigurationInstance may have set it.
    retainingInstance = false;
  }

  /**
   * Runs each time a managed dialog is shown, including after recreation, so dialog 2 is refilled
   * from fields and dialog 3 restarts loading for pendingItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      // Each section (artist, album, year, stream stats, description) has a heading, line and
      // text, shown only when its text is non-empty; the title falls back to a no-title string.
      if (showingTrackInfo && infoView != null) {
        TextView titleText = (TextView)infoView.findViewById(R.id.title_text);
        if (titleText != null)
          titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
              ? trackInfoTitle : getString(R.string.track_has_no_title));

        View artistHeading = infoView.findViewById(R.id.artist_heading);
        View artistLine = infoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)infoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        View albumHeading = infoView.findViewById(R.id.album_heading);
        View albumLine = infoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)infoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }

        View yearHeading = infoView.findViewById(R.id.year_heading);
        View yearLine = infoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)infoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }

        View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)infoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }

        View descriptionHeading = infoView.findViewById(R.id.description_heading);
        View descriptionLine = infoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)infoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll runs after the ScrollView is laid out; scrolling earlier
              // would not move it.
              scrollView.post(new Runnable() {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, infoScrollY);
                }
              });
            }
          }
        }
        else {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3) {
      // Live streams fetch stream stats unless the url just failed, in which case empty stats are
      // shown. Assets are read from a file descriptor, and everything else goes through the HTML
      // loader.
      final AudioItem item = this.pendingItem;
      if (item != null) {
        if (item.type.isLiveStream()) {
          if (isNewTrackInfoUrl(item.uri)) {
            this.pendingItem = item;
            StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
              @Override
              public void onStatsLoaded(ShoutcastStats stats) {
                showShoutcastInfo(item, stats);
              }
            };
            StreamInfoTask task = new StreamInfoTask(listener);
            // Stored so cancelling the progress dialog or destroying the activity can cancel this
            // task.
            currentLoader = task;
            task.execute(new String[] {item.uri});
            return;
          }
          showShoutcastInfo(item, ShoutcastStats.empty());
          return;
        }
        this.pendingItem = item;
        // Shared by the asset and HTML loaders. It clears loader state immediately and posts the
        // dialog swap to the UI thread; an empty loaded title falls back to the item title.
        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
          @Override
          public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
            currentLoader = null;
            pendingItem = null;
            if (uiHandler != null) {
              uiHandler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                  trackInfoAlbum = album;
                  trackInfoArtist = artist;
                  trackInfoYear = year;
                  trackInfoShoutcast = "";
                  trackInfoDescription = item.description;
                  infoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
          }
        };
        if (item.isAsset()) {
          AssetInfoTask task = new AssetInfoTask(listener);
          currentLoader = task;
          try {
            String uri = item.uri;
            String folder = playlist != null ? playlist.folder : null;
            // Folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null or empty folder uses the
            // uri alone.
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            // AssetManager.openFd throws IOException for a missing asset or one stored compressed
            // in the package.
            task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
            return;
          } catch (IOException e) {
            e.printStackTrace();
            currentLoader = null;
            this.pendingItem = null;
            if (uiHandler != null) {
              uiHandler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  setShoutcastTrackInfo(item, null);
                  infoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        HtmlInfoTask task = new HtmlInfoTask(listener);
        currentLoader = task;
        task.execute(new String[] {item.uri});
        return;
      }
      // With no pending item there is nothing to load, so the progress dialog is removed on the
      // next UI pass.
      if (uiHandler != null) {
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            removeDialog(3);
          }
        });
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Codes 1 to 3 come from setAudioWithPermission. On a grant the stored row is used; a denial
    // or an empty result, as from an interrupted request, sets nothing.
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          startSetRingtone(permissionTargetType, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          startSetRingtone(permissionTargetType, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
          startSetRingtone(permissionTargetType, RingtoneManager.TYPE_ALARM);
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    // The pending step is always cleared afterwards, including for codes handed to super.
    permissionRequestCode = -1;
    permissionTargetType = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Ads are refreshed on restart only for expandable playlists.
    if (playlistExpandable)
      AdManager.refresh();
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
    // Set when the activity is retained across a configuration change; onPause clears it.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Parcelled only while a load is pending; onCreate then restores it and onPrepareDialog
    // restarts the load.
    if (pendingItem != null)
      outState.putParcelable("GettingTrackInfo", pendingItem);
    outState.putString("LastBad7Html", lastFailedUrl);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog view only while the info dialog is showing.
    if (showingTrackInfo && infoView != null) {
      View scrollView = infoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        infoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", infoScrollY);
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
    // The preferred player type is re-read on every start, in case the setting changed while
    // stopped.
    preferredPlayerType = PodcastPreferences.getPlayerType(this);
    // The bind uses the START action with player type 3; bindRequested blocks a duplicate bind
    // until the connection callback or onStop.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound)
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    // Each receiver is created and registered once per start and unregistered and nulled in
    // onStop, so the null checks pair registrations with unregistrations.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null)
        localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
        localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
    }
    // Does nothing until the service connects, after which onServiceConnected repeats it.
    updatePlaybackUi();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Expandable playlists are saved on stop, unless the manager is already saving one.
    if (playlistExpandable && !Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.isSaving(this))
      savePlaylist();
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // Unbinding resets bindRequested too, so the next onStart binds again.
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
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
    // Dropping cached views forces fresh lookups after restart, and the null title view makes
    // updatePlaybackUi refresh the title.
    trackTitleView = null;
    seekBar = null;
    // Collapses the spinner and clears any recorded request before the activity goes away.
    hideRefreshAction();
  }

  @Override
  protected void onToolbarSwatchReady(int swatchColor, int textColor) {
    // A swatch of -1 means none was found, so the controls keep their background; the text color
    // is always applied, and -1 there makes applyToolbarTheme fall back to the toolbar theme.
    if (swatchColor != -1) {
      toolbarColor = swatchColor;
      LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
      if (musicControls != null)
        musicControls.setBackgroundColor(toolbarColor);
    }
    applyToolbarTheme(textColor);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  //
  // Broadcast receivers
  //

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

      // After a load, the new list gets repeat OFF and the current shuffle mode, is synced into
      // the service, shown, and saved.
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the playlist field is replaced, so it compares the service's list with
        // the old playlist.
        boolean playCurrentTrack = audioService != null
            && (audioService.getPlaylist() == null ||
               audioService.getPlaylist().isSameAs(playlist));
        // Read before the assignment below, so getPlaylistMode still returns the old playlist's
        // shuffle mode.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist newPlaylist = Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          savePlaylist();
          // Only when the service had no playlist or an equivalent one does it receive the new
          // list unconditionally.
          if (playCurrentTrack) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          showsSeekBar();
          showsCurrentTime();
          updatePlaybackUi();
          if (audioService != null && isPlaylistPlaying()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            startBlinking();
          }
          cacheProgressIsActive();
        }
      }
      else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No saved playlist could be loaded, so expansion from the resource arrays starts, which
        // also shows the spinner.
        startPlaylistExpand();
      }
      else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same as the load path but without an explicit save, since the expand request already
        // asked for saving; the spinner is hidden even if no playlist arrived.
        boolean playCurrentTrack = audioService != null
            && (audioService.getPlaylist() == null ||
                audioService.getPlaylist().isSameAs(playlist));
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist newPlaylist = Shoutcastradio_1578022721_83b16cafc6_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          if (playCurrentTrack) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          cacheProgressIsActive();
        }
        hideRefreshAction();
      }
      else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
          && "com.mivorio.dev516441.app513259.Shoutcastradio_1578022721_83b16cafc6.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Of the error statuses, only ERROR_EXPANDING hides the spinner. PlaylistStatus.valueOf
        // throws IllegalArgumentException for a name it does not know.
        String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
        if (status != null) {
          PlaylistStatus code = PlaylistStatus.valueOf(status);
          switch (code) {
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
      cacheProgressIsActive();
    }
  }

  /**
   * Receives the audio service's state, position, text, track and error broadcasts, which are
   * registered in onStart.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts are ignored unless the service holds this activity's playlist, so playback of
      // another list never touches these views.
      if (!isPlaylistPlaying())
        return;

      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(state)) {
          // Preparing shows the new title and the pause button, stops blinking and resets the time
          // to "0:00".
          case Preparing:
            if (audioService != null)
              setTrackTitle(audioService.getNowPlayingText());
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null)
              seekBar.setProgress(0);
            setCurrentTimeText("0:00");
            break;
          case Stopped:
            resetProgress();
            updatePlayPauseButtons(false);
            stopBlinking();
            // On stop the title is blanked, unless it already shows the no-track string.
            if (statusText != null && !statusText.equals(getString(R.string.no_track)))
              setTrackTitle("");
            break;
          case Playing:
            showsSeekBar();
            showsCurrentTime();
            updatePlaybackUi();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;
          // Paused shows the play button and starts the blinking time.
          case Paused:
            updatePlayPauseButtons(false);
            startBlinking();
            break;
          default:
            break;
        }
        // Every state change redraws the rows so their playing indicators follow.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
        // A missing position extra counts as 0.
        if (seekBar != null) {
          int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          seekBar.setProgress(pos);
          setCurrentTimeText(formatTime(pos));
        }
        else {
          showsCurrentTime();
          int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          setCurrentTimeText(formatTime(pos));
        }
      }
      else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        showsNowPlayingText();
        String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        // An empty text becomes the no-track string. While stopped, any other text is blanked when
        // a real title is showing, which keeps the stopped view empty.
        if (text == null || text.length() == 0)
          text = getString(R.string.no_track);
        else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
          if (statusText != null && !statusText.equals(getString(R.string.no_track)))
            text = "";
        }
        setTrackTitle(text);
      }
      else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
        // Errors replace the title text when a message is present.
        String error = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        if (error != null)
          setTrackTitle(error);
      }
    }
  }

  /**
   * Reconciles cache entries of every playlist row with the files on disk and with the service's
   * playback on a background thread, reading the activity's fields directly. It returns Boolean
   * true when any entry changed, and onPostExecute then redraws the rows.
   */
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1578022721_83b16cafc6 activity;

    @Override
    protected final Object doInBackground(Object[] args) {
      int dataSize;
      boolean result = false;
      String url;
      CacheItem item;
      CacheItem.CacheState state;
      // Needs both the playlist and the bound cache service; if the playlist has not arrived yet,
      // the task returns false.
      if (activity.playlist != null && activity.audioCacheService != null) {
        // With the cache setting off, fileExists is always false below, so locked entries are
        // unlocked and downloaded entries are reset to NONE.
        boolean autoCleanEnabled = CacheSettings.isCacheEnabled();
        boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          // We have an audio service: perhaps we're playing from cache
          boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // When the service plays another playlist, AudioItem.empty() is used as the current
          // item, and the current-track branch is also gated by samePlaylist.
          AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          dataSize = activity.playlist.size();
          for (int i = 0; i < dataSize; ++i) {
            // Cancellation is checked once per row, so onStop's cancel stops the loop at the next
            // row.
            if (isCancelled())
              break;

            AudioItem pitem = activity.playlist.getItem(i);
            if (pitem != null) {
              url = pitem.uri;
              boolean isCurrItem = pitem.isSameAs(currentItem);
              // Entries are reconciled only for rows the cache service reports as downloaded.
              if (activity.audioCacheService.isDownloaded(url)) {
                item = activity.audioCacheService.getCacheItem(url);
                // A locked entry whose file is gone is unlocked. A downloaded, unlocked entry is
                // locked when its file exists and otherwise reset to NONE.
                if (item.locked) {
                  boolean fileExists = autoCleanEnabled && activity.isCachedFileAvailable(item.fileName);
                  if (!fileExists) {
                    activity.audioCacheService.setLocked(url, false);
                    result = true;
                  }
                }
                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                  // The cached item has been downloaded
                  boolean fileExists = autoCleanEnabled && activity.isCachedFileAvailable(item.fileName);
                  if (fileExists)
                    activity.audioCacheService.setLocked(url, true);
                  else
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                  result = true;
                }
                // The state is read from the entry fetched above. QUEUED rows start downloading
                // when auto-download is on, and PLAYING or STREAMING marks on rows that are not
                // the service's current track become STOPPED.
                state = item.state;
                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                  if (pitem.isDownloadable() && !pitem.type.isLiveStream())
                    activity.audioCacheService.downloadFile(pitem.uri);
                }
                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                  if (!samePlaylist || !isCurrItem) {
                    // Marked as playing or streaming, but it isn't the current track
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                    result = true;
                  }
                }
              }
              // The service's current track is marked STREAMING, PLAYING or PAUSED. A stopped
              // current track continues without setting result.
              if (samePlaylist && isCurrItem) {
                // This is the service's current track
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming())
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                  else
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                }
                else if (activity.audioService.isPaused())
                  activity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                else
                  continue;
                result = true;
              }
            }
          }
        }
        else {
          // No audio service is running: don't care about streaming
          dataSize = activity.playlist.size();
          // Without a service only file reconciliation applies. Locked rows with files and rows in
          // other states continue without counting as changed.
          for (int i = 0; i < dataSize; ++i) {
            if (isCancelled())
              break;

            AudioItem pitem = activity.playlist.getItem(i);
            if (pitem != null) {
              url = pitem.uri;
              if (activity.audioCacheService.isDownloaded(url)) {
                item = activity.audioCacheService.getCacheItem(url);
                if (item.locked) {
                  boolean fileExists = autoCleanEnabled && activity.isCachedFileAvailable(item.fileName);
                  if (!fileExists) {
                    activity.audioCacheService.setLocked(url, false);
                  }
                  else
                    continue;
                }
                else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                  // The cached item has been downloaded
                  boolean fileExists = autoCleanEnabled && activity.isCachedFileAvailable(item.fileName);
                  if (fileExists)
                    activity.audioCacheService.setLocked(url, true);
                  else
                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                }
                else
                  continue;
                result = true;
              }
            }
          }
        }
      }
      else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.audioCacheService;
      }
      return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object data) {
      // Only a non-cancelled run reaches here, because AsyncTask calls onCancelled instead; the
      // redraw needs a live RecyclerView.
      Boolean updated = (Boolean)data;
      if (!isCancelled() && updated && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
    }
  }
}
