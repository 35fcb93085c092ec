/*
 * Drives a radio-station list screen: it builds or loads a playlist, shows it in a RecyclerView,
 * and sends play, pause, stop, next and previous requests to a bound AudioService as intents. A
 * bound AudioCacheService starts a background pass that brings the cache records in line with the
 * playlist. Order matters across the lifecycle: onCreate either builds the playlist from resource
 * arrays or asks PlaylistManager to LOAD it, onStart binds both services and registers three local
 * receivers, and onStop saves, unbinds and unregisters. A loaded or expanded playlist reaches the
 * screen through PlaylistManagerReceiver, which swaps it in, syncs it with the service and
 * repopulates the list. Long-press menus lead to track-info dialogs fed by background lookups,
 * ringtone setting behind two permission steps, sharing, and cache download and delete actions,
 * and most of that state survives recreation through onSaveInstanceState and onCreate.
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
 * The activity is the click listener for the play, pause and stop buttons and both PlaylistAdapter
 * callbacks, which is why populateTrackList passes this three times to the adapter. Most fields
 * are touched only on the UI thread; lastBadHtml is volatile, and CacheSyncTask reads the
 * activity's fields from its background thread.
 */
public class Shoutcastradio_1578042566_47dac978d8
        extends MivorioActivity
        implements android.view.View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

  private static boolean firstLaunch = true;
  /**
   * Static, so one checker is shared by every instance of this activity; isParentReachable asks it
   * with the key material.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  /**
   * Created while the activity is constructed, so it is tied to the UI thread's Looper; info-task
   * callbacks post through it so that dialog and field updates run on that thread.
   */
  private final Handler handler = new android.os.Handler();
  /**
   * Set true when the framework asks to retain a non-configuration instance, and reset to false in
   * onPause.
   */
  private boolean retainingInstance;
  /**
   * True while the track info dialog (id 2) should be showing; its OK button or a cancel clears
   * it. It is saved across recreation, and when restored it makes onCreate load the playlist with
   * a max age of 0 instead of one day.
   */
  boolean showingTrackInfo;
  /**
   * The running info lookup, held so that the progress dialog's cancel listener and onDestroy can
   * cancel it; it is set back to null whenever a result is delivered.
   */
  TrackInfoTask infoTask;
  /**
   * The trackInfo fields are the model for the info dialog: showTrackInfo or the TrackInfoTask
   * listener fill them, onPrepareDialog copies them into views, and onSaveInstanceState and
   * onCreate carry them across recreation so a reopened dialog shows the same text.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll offset of the info dialog's ScrollView. It is captured in onSaveInstanceState,
   * reapplied in onPrepareDialog, and reset to 0 whenever new info is loaded.
   */
  int trackInfoScrollY;
  /**
   * Item whose info is being fetched. onContextItemSelected sets it before showing dialog 3,
   * because onPrepareDialog reads it to start the lookup. onSaveInstanceState stores it as a
   * Parcelable while it is set.
   */
  AudioItem pendingItem;
  /**
   * URI of the last live stream whose stats came back null or empty; isNewBadHtml compares against
   * it so that stream skips the stats request next time. Volatile because the stats listener may
   * write it on another thread than the one reading it, and the modifier makes the write visible
   * across threads.
   */
  volatile String lastBadHtml;
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * Background reconciliation started when the cache service connects and cancelled in onStop.
   */
  private Shoutcastradio_1578042566_47dac978d8.CacheSyncTask cacheTask;
  /**
   * Local in-process broadcast manager used to register and unregister all three receivers; only
   * broadcasts sent through the same LocalBroadcastManager reach them.
   */
  private LocalBroadcastManager broadcastManager;
  private int swatchColor;
  /**
   * True when the resource arrays describe a playlist that PlaylistManager must load or expand. It
   * picks between loading from file and building from resources in onCreate, and it gates the save
   * in onStop and the ad refresh in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * Records a refresh animation that was asked for before the refresh menu item existed;
   * onCreateOptionsMenu replays it. Saved across recreation.
   */
  private boolean progressPending;
  /**
   * Whether the refresh menu item is kept; when false, onCreateOptionsMenu removes it and
   * refreshItem stays null.
   */
  private boolean needRefreshAction;
  /**
   * permissionRequest and pendingTrackIndex carry a ringtone request through the permission
   * dialogs and the settings screen, with -1 meaning nothing is pending. Codes 1, 2 and 3 stand
   * for ringtone, notification and alarm, the same numbers as the context-menu groups.
   */
  private int permissionRequest = -1;
  private int pendingTrackIndex = -1;
  /**
   * The bound audio service.
   */
  private AudioService audioService;

  /**
   * True only between cacheConnection's connect callback and either its disconnect callback or
   * onStop.
   */
  private boolean cacheBound;
  private AudioCacheService cacheService;
  /**
   * The list of audio files to play.
   */
  private Playlist playlist;
  private TrackInfoLoader pendingCacheTask;
  protected RecyclerView trackList;
  protected LinearLayoutManager layoutManager;
  /**
   * The refresh item from the options menu; null until the menu is created, and null when the item
   * has been removed.
   */
  private MenuItem refreshItem;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Created on the first status message and then reused, with only its text replaced, for every
   * later message.
   */
  private Toast toast = null;
  /**
   * textColor and tintColor are overwritten by applyThemeColors, which onCreate calls; textColor
   * then colours the control icons and labels.
   */
  private int textColor = -536870913;
  private int tintColor = -536870913;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private SeekBar seekBar;
  private TextView titleView;
  private String statusText;
  private TextView timeView;
  private View trackInfoView;
  /**
   * Feature switches for the track context menu: onCreateItemContextMenu adds an entry only when
   * its flag is true, and onContextItemSelected checks the same flag again. With the first three
   * false, the ringtone, notification and alarm entries are not offered.
   */
  private boolean canSetRingtone = !true;
  private boolean canSetNotification = !true;
  private boolean canSetAlarm = !true;
  private boolean canShare = true;
  /**
   * Decides whether onCreateOptionsMenu pins the share item to the toolbar or removes it.
   */
  private boolean showShareButton = true;
  /**
   * Track index taken from the launching intent's AutoPlayTrack extra, or -1. It is consumed by
   * whichever of onServiceConnected and populateTrackList first runs with both a playlist and a
   * bound service, then reset to -1 so the track starts only once.
   */
  private int autoPlayIndex = -1;
  /**
   * Set in onCreate for a fresh launch that did not come from a notification. It starts track 0
   * once the playlist and service are both ready, and is cleared after that check.
   */
  private boolean autoPlayOnStart;
  private int rotation = -1;
  /**
   * Resource id of the app name used by the share-text fallback; onCreate resolves it once while
   * it is still -1.
   */
  int appNameResId = -1;
  /**
   * Blinks the time label while paused: startBlinking and stopBlinking start and stop the timer,
   * and each time it runs the label is shown or hidden according to timeBlinkVisible.
   */
  private BlinkTimer blinker = new BlinkTimer(
      new Runnable() {
        @Override
        public void run() {
          // Toggle the visibility of the time label to create a "blink" effect when paused
          if (timeView != null) {
            // Apply the current flag, then flip it; because the flag starts false, the first run
            // hides the label and the next one shows it again.
            timeView.setVisibility(timeBlinkVisible ? View.VISIBLE : View.INVISIBLE);
            timeBlinkVisible = !timeBlinkVisible;
          }
        }
      }
  );
  /**
   * Starts false, so blinking begins by hiding the label. stopBlinking forces the label visible
   * but leaves this flag as it is.
   */
  private boolean timeBlinkVisible = false;
  /**
   * Runnable to update audio progress.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int msec = audioService.getPosition();
          // getPosition returns -1 when there is no position; the label then shows 0:00 instead of
          // a formatted time.
          if (msec != -1) {
            seekBar.setProgress(msec);
            setTimeText(TimeFormatter.format(msec));
          } else {
            seekBar.setProgress(msec);
            setTimeText("0:00");
          }

          // Keep running until the service says it's no longer playing
          if (audioService != null && audioService.isPlaying()) {
            // Posting on the view ties the next tick to that view; once playback stops no tick is
            // scheduled and the chain ends.
            seekBar.postDelayed(this, 1000);
          }
        } else {
          int msec = audioService.getPosition();
          if (msec != -1) {
            setTimeText(TimeFormatter.format(msec));
          } else {
            setTimeText("0:00");
          }

          // Keep running until the service says it's no longer playing
          if (audioService != null && audioService.isPlaying()) {
            timeView.postDelayed(this, 1000);
          }
        }
      }
    }
  };
  /**
   * serviceBound turns true once audioConnection connects. bindRequested stops onStart from
   * binding again while a bind is still pending, and onStop resets both after unbinding.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * When the binding completes, brings this screen's playlist in line with the service's and then
   * applies any pending auto-play.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // The service is taken from the binder's serviceRef; every later use still null-checks
      // audioService.
      audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      serviceBound = true;

      // Refresh the title, time and buttons first so the UI matches the service before the
      // playlists are reconciled.
      updateNowPlaying();

      // A paused service on this playlist restarts the blinking of the time label.
      if (audioService != null && isPlayingThisPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        startBlinking();
      }

      // If we have a playlist and the service has a playlist...
      if (playlist != null && audioService != null) {
        // If the service has an active playlist that matches, use it
        Playlist servicePlaylist = audioService.getPlaylist();
        // A non-empty service playlist is adopted only when it has the same content as ours, and a
        // different one is left playing untouched. A null or empty one is replaced by ours.
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.isSameAs(servicePlaylist)) {
            // Taking the service's own instance keeps its current index and player state, and the
            // adapter is pointed at it so the rows show them.
            playlist = servicePlaylist;
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          // Set the service's playlist
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }

        // && binds tighter than ||, so auto-play is allowed when the service is stopped, or when
        // it is paused on a different playlist. For example, paused on this same playlist gives
        // false, so the paused track is not restarted.
        boolean canAutoPlay = audioService.isStopped()
            || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
        // An explicit index wins over autoPlayOnStart; both are consumed here whether or not
        // playback was allowed.
        if (autoPlayIndex >= 0) {
          if (canAutoPlay)
            playTrack(autoPlayIndex);
          autoPlayIndex = -1;
          autoPlayOnStart = false;
        } else if (autoPlayOnStart) {
          if (canAutoPlay)
            playTrack(0);
          autoPlayOnStart = false;
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its reference until onDestroy.
      serviceBound = false;
    }
  };
  /**
   * On connect, selects the shared cache file, merges this activity's own cache file into it, and
   * only then starts CacheSyncTask, so the sync reads the merged records.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
      cacheBound = true;

      cacheService.selectFile("audio_cache.dat");
      cacheService.mergeAndDelete("Shoutcastradio_1578042566_47dac978d8_cache.dat");
      cacheTask = new CacheSyncTask();
      // The task reaches activity state through this field instead of a constructor argument, so
      // it must be set before execute.
      cacheTask.activity = Shoutcastradio_1578042566_47dac978d8.this;
      cacheTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      pendingCacheTask = null;
    }
  };

  /**
   * Builds the share text for one item: the title, then a parenthesised, comma-separated list of
   * whichever of year, artist and album are non-empty, then the uri when hasUrl holds. With no
   * title the uri alone is used, and with neither the text is empty; the listening_to format
   * string is applied in every case.
   */
  private String describeTrack(AudioItem item) {
    String text = "";
    if (item != null) {
      String desc = item.title;
      if (desc != null && desc.length() > 0) {
        // Have track title...
        String posString = item.year;
        // posString holds the item's year; when present it comes first in the parenthesised list.
        boolean havePosition = (posString != null && posString.length() > 0);

        String artist = item.artist;
        boolean haveArtist = (artist != null && artist.length() > 0);

        String album = item.album;
        boolean haveAlbum = (album != null && album.length() > 0);

        // Worked example: title Jazz, empty year, artist Ann and album Live give Jazz (Ann, Live);
        // with only the year 1999 it gives Jazz (1999). Nothing is added when all three are empty.
        if (havePosition || haveArtist || haveAlbum) {
          desc += " (";
          if (havePosition) {
            desc += posString;
            if (haveArtist)
              desc += ", " + artist;
            if (haveAlbum)
              desc += ", " + album;
          } else if (haveArtist) {
            desc += artist;
            if (haveAlbum)
              desc += ", " + album;
          } else if (haveAlbum) {
            desc += album;
          }
          desc += ")";
        }
        // A space separates the uri from the title part; desc is always non-empty here because the
        // title was.
        if (item.hasUrl()) {
          if (desc.length() > 0)
            desc += " ";
          desc += item.uri;
        }
        text = desc;
      } else if (item.uri != null && item.uri.length() > 0) {
        text = item.uri;
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Ensures WRITE_EXTERNAL_STORAGE before setting the item at index as a ringtone, notification or
   * alarm sound. The code and index are stored first so the asynchronous paths (rationale dialog,
   * system prompt, onRequestPermissionsResult) can finish the job. When the permission is already
   * granted, the sound is set at once and the pending state cleared.
   */
  private void handleStoragePermission(int requestCode, int index) {
    permissionRequest = requestCode;
    pendingTrackIndex = index;
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // After an earlier refusal a rationale dialog comes first, and only its OK button leads to
      // the system prompt.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Both dialog buttons share this listener, so which tells them apart; anything
                // other than OK abandons the pending request.
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // The request code is read from the field, which still holds requestCode
                    // unless another request replaced it while the dialog was open.
                    ActivityCompat.requestPermissions(
                        Shoutcastradio_1578042566_47dac978d8.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequest);
                    break;
                  default:
                    permissionRequest = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                permissionRequest = -1;
                pendingTrackIndex = -1;
              }
            });
      } else {
        // No rationale needed: go straight to the system prompt, whose answer arrives in
        // onRequestPermissionsResult with the same code.
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            requestCode);
      }
    } else {
      // Request codes map to RingtoneManager types: 1 ringtone, 2 notification, 3 alarm. Any other
      // code sets nothing but still clears the pending state.
      switch (requestCode) {
        case 1:
          setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setAsRingtone(index, RingtoneManager.TYPE_ALARM);
          break;
      }
      permissionRequest = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Switches from the progress dialog to the info dialog for a live stream. The task and pending
   * item are cleared at once, while the dialog and field updates are posted to handler so they run
   * on its thread whichever thread the stats listener used.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
    infoTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              // Removing the progress dialog, rather than dismissing it, makes the next
              // showDialog(3) build a fresh one.
              removeDialog(3);
              // Streams carry no album, artist or year, so onPrepareDialog hides those sections.
              trackInfoTitle = "";
              trackInfoAlbum = "";
              trackInfoArtist = "";
              trackInfoYear = "";

              // ShoutcastStats.empty() is compared by identity, so it works as a marker for no
              // stats and is treated the same as null.
              if (stats == null || stats == ShoutcastStats.empty()) {
                // Set defaults if no shoutcast info
                trackInfoTitle = item.title;
                trackInfoShoutcast = "";
              } else {
                String desc = "";
                // Example: item title Radio One with song title Song A gives Radio One, two line
                // separators, then Song A; an empty song title leaves just the item title.
                String endl = System.getProperty("line.separator");
                desc += stats.getSongTitle().length() > 0
                    ? item.title + endl + endl + stats.getSongTitle() : item.title;
                trackInfoTitle = desc;

                desc = "";
                // Any non-zero status counts as online.
                desc += getString(stats.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline);
                desc += endl;

                desc += getString(R.string.metadata_current_listeners,
                    stats.currentListeners, stats.uniqueListeners);
                desc += endl;
                desc += getString(R.string.metadata_peak_listeners, stats.peakListeners);
                desc += endl;
                desc += getString(R.string.metadata_max_listeners, stats.maxListeners);
                desc += endl;
                desc += getString(R.string.metadata_bitrate, stats.bitrate);
                // The Shoutcast section lists status, current and unique listeners, peak, maximum
                // and bitrate, one per line with no trailing separator.
                trackInfoShoutcast = desc;
              }

              trackInfoDescription = item.description;
              trackInfoScrollY = 0;

              showingTrackInfo = true;
              // showDialog(2) builds the dialog once through onCreateDialog and refills it through
              // onPrepareDialog each time it is shown.
              showDialog(2);

              isNewBadHtml(item.uri);
            }
          }
      );
    }
  }

  /**
   * True when uri is non-null and differs from the last stream whose stats failed. With no failure
   * recorded yet any non-null uri counts as new, and a null uri never does.
   */
  private boolean isNewBadHtml(String uri) {
    return (uri != null && !uri.equals(lastBadHtml));
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Class names of the possible parent activities, read from a string-array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Asks the user to grant write-settings access on the system settings screen. The code and index
   * are stored first, because the answer comes back only as an activity result with code 50, where
   * onActivityResult resumes the request.
   */
  private void requestWriteSettingsPermission(int requestCode, int index) {
    permissionRequest = requestCode;
    pendingTrackIndex = index;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI scopes the settings screen to this app's package name.
                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                startActivityForResult(intent, 50);
                break;
              default:
                permissionRequest = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            permissionRequest = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  /**
   * Applies the shuffle mode to both this screen's playlist and the service's, which can be
   * different objects, then stores the enum name under PLAYLIST_MODE. A toast is shown only for
   * non-empty text, and the options-menu callers pass null.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
    if (playlist != null)
      playlist.shuffleMode = shuffleMode;
    Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (audioPlaylist != null) {
      audioPlaylist.shuffleMode = shuffleMode;
    }

    // Save so the setting can be restored
    SharedPreferences prefs = getActivityPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        // commit writes synchronously on the calling thread, before the toast appears.
        editor.commit();
      }
    }
    if (toastText != null && toastText.length() > 0) {
      showStatusToast(toastText);
    }
  }

  /**
   * Same pattern as setShuffleMode: the service is updated through setRepeatMode, the local
   * playlist directly, and the enum name is stored under REPEAT_MODE.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
    if (audioService != null)
      audioService.setRepeatMode(repeatMode);
    if (playlist != null)
      playlist.repeatMode = repeatMode;
    // Save so the setting can be restored
    SharedPreferences prefs = getActivityPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (toastText != null && toastText.length() > 0) {
      showStatusToast(toastText);
    }
  }

  /**
   * Shows a message with OK and Cancel, which both go to listener and are told apart by button.
   * Back or an outside tap goes to cancelListener instead, so every way out either continues or
   * clears the pending request.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                    DialogInterface.OnCancelListener cancelListener) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
    builder.setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * Shows exactly one of play and pause: pause only when playback is on and the service's playlist
   * matches this one, play otherwise. For example, while another playlist plays, this screen still
   * shows play. Both buttons are looked up once and cached.
   */
  private void updatePlayPauseButtons(boolean playing) {
    // Get handles to the buttons
    boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) {
      playButton.setVisibility(isPlayingThisPlaylist ? View.GONE : View.VISIBLE);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.setVisibility(isPlayingThisPlaylist ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Hands the given playlist to the audio service, keeping the service's
   * current track selected when the playlists match.
   */
  private void syncPlaylistWithService(Playlist newPlaylist) {
    // Nothing happens without a bound service and a playlist to hand over.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // Both callers assign newPlaylist to playlist before calling, so this branch runs only
        // when the service holds a different instance. If that instance also has different
        // content, the service keeps it and the method returns without handing over.
        if (servicePlaylist != playlist) {
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // The service's own index is kept if it still points at the item the service is playing;
          // otherwise the active item is searched in newPlaylist, first as an item and then by
          // uri. Example: service index 4, but the current item now sits at 2 in the new list,
          // gives 2.
          int trackIndex = servicePlaylist.getCurrentIndex();
          if (trackIndex == -1 ||
              !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            // Find the active item in the new playlist
            AudioItem activeItem = audioService.getCurrentItem();
            if (activeItem != null) {
              trackIndex = newPlaylist.indexOf(activeItem);
              if (trackIndex == -1) {
                // Try just the URI
                trackIndex = newPlaylist.indexOf(activeItem.uri);
              }
            } else {
              trackIndex = -1;
            }
          }
          // A -1 or out-of-range result leaves newPlaylist's current index as it was.
          if (newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        // Copying the player state lets the list rows show playing or paused for the new instance.
        newPlaylist.playerState = audioService.getState();
      }
      // A service with no playlist at all also receives newPlaylist here.
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * The time label is looked up once and cached, and onStop leaves this cache in place; a missing
   * view is ignored.
   */
  private void setTimeText(String text) {
    if (timeView == null)
      timeView = (TextView) findViewById(R.id.time_current);
    if (timeView != null)
      timeView.setText(text);
  }

  /**
   * Displays a string in a toast.
   * <p/>
   * Must be run on the UI thread.
   *
   * @param message the string to show
   */
  private void showStatusToast(String message) {
    // A null or empty message shows nothing.
    if (message != null && message.length() > 0) {
      if (toast == null)
        toast = android.widget.Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null) {
        toast.setText(message);

        toast.show();
      }
    }
  }

  /**
   * Sets the colour of the control icons and labels. Color.WHITE (-1) means use the toolbar
   * theme's text colour when that attribute resolves, otherwise textColor keeps its previous
   * value. onCreate passes -1, so it takes that branch; onToolbarSwatchReady passes its foreground
   * colour, which is used as given unless it is white.
   */
  private void applyThemeColors(int customTextColor) {
    if (customTextColor == android.graphics.Color.WHITE) {
      int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        customTextColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        this.textColor = customTextColor;
      }
    } else {
      this.textColor = customTextColor;
    }

    // tintColor starts as textColor and becomes the toolbar theme's accent colour when that theme
    // resolves; the accent lookup receives textColor as its second argument.
    tintColor = textColor;
    int navTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (navTheme != 0) {
      tintColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, navTheme), textColor);
    }

    // SRC_IN keeps each icon's shape and fills its pixels with textColor.
    ImageView iv = (ImageView) findViewById(R.id.play);
    if (iv != null) {
      iv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }
    iv = (ImageView) findViewById(R.id.pause);
    if (iv != null) {
      iv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }
    TextView tv = (TextView) findViewById(R.id.track_title);
    if (tv != null) {
      tv.setTextColor(textColor);
    }
    tv = (TextView) findViewById(R.id.time_current);
    if (tv != null) {
      tv.setTextColor(textColor);
    }
    iv = (ImageView) findViewById(R.id.stop);
    if (iv != null) {
      iv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Settings.System.canWrite exists from Android M (API 23), where writing system settings needs a
   * grant from the settings screen; earlier versions report true.
   */
  private boolean canWriteSettings() {
    boolean canWrite;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWrite = Settings.System.canWrite(this);
    } else {
      canWrite = true;
    }
    return canWrite;
  }

  /**
   * Checks, in order, that external storage is mounted, a playlist exists, the index is valid, the
   * item is not a live stream, and the phone-type rule holds, and reports the first failure in a
   * long toast. When all pass, SetRingtoneService is started with the item, the playlist folder
   * and the ringtone type.
   */
  private void setAsRingtone(int index, int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item != null) {
          // A live stream is refused for every sound type.
          if (item.type.isLiveStream()) {
            android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                android.widget.Toast.LENGTH_LONG).show();
          } else if (!isWifiOnlyDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            // Reached for a ringtone when isWifiOnlyDevice is false, which happens only when a
            // TelephonyManager exists and reports PHONE_TYPE_NONE.
            android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
                R.string.unable_to_set_ringtone_on_wifi,
                android.widget.Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(Shoutcastradio_1578042566_47dac978d8.this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM",
                item);
            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
                playlist.folder);

            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
            Shoutcastradio_1578042566_47dac978d8.this.startService(intent);
          }
        } else {
          android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
              R.string.error_could_not_get_selected_item,
              android.widget.Toast.LENGTH_LONG).show();
        }
      } else {
        android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
            R.string.error_no_playlist,
            android.widget.Toast.LENGTH_LONG).show();
      }
    } else {
      android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
          getString(R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(ringtoneType)),
          android.widget.Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Sets the text of the track title view and remembers the text.
   *
   * @param text the text to show
   */
  private void setTitleText(String text) {
    // statusText is saved across recreation, and the STATE_CHANGED and NOW_PLAYING_TEXT_CHANGED
    // handling compares it with no_track.
    statusText = text;
    if (titleView == null)
      titleView = (TextView) findViewById(R.id.track_title);
    if (titleView != null)
      titleView.setText(text);
  }

  /**
   * Starts playing the track at the given index.
   *
   * @param index the playlist index of the track to play
   */
  private void playTrack(int index) {
    // The track is read back from the adapter, so nothing is sent when the adapter or item is
    // missing or the service is unbound; trackList must already exist.
    if (playlist != null)
      playlist.setCurrentIndex(index);
    PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
    AudioItem item = adapter != null ? adapter.getItem(index) : null;
    if (item != null && audioService != null) {
      // The service gets this playlist with auto-play off before the play intent with TRACK_INDEX
      // is started.
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null,
          Shoutcastradio_1578042566_47dac978d8.this, audioService.getClass());
      intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
      Shoutcastradio_1578042566_47dac978d8.this.startService(intent);
      // Clearing the cached title view makes updateNowPlaying look it up again and reset the title
      // from the service's now-playing text.
      titleView = null;
      // When not yet bound, the play intent is also used to bind and onServiceConnected refreshes
      // the UI; otherwise the UI is refreshed now.
      if (!serviceBound) {
        bindRequested = true;
        Shoutcastradio_1578042566_47dac978d8.this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
      } else {
        updateNowPlaying();
      }
    }
  }

  /**
   * Returns a user-friendly name for the given type of ringtone.
   *
   * @param ringtoneType a type of ringtone: <code>RingtoneManager.TYPE_RINGTONE</code>,
   *                     <code>RingtoneManager.TYPE_NOTIFICATION</code>, or
   *                     <code>RingtoneManager.TYPE_ALARM</code>
   * @return a user-friendly name for the given ringtone type
   */
  private String getRingtoneTypeName(int ringtoneType) {
    // Only the three RingtoneManager types are accepted; any other value throws
    // IllegalArgumentException, so callers must pass one of them.
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
  }

  /**
   * Returns the event name used for analytics.
   *
   * @return the event name used for analytics
   */
  private static String getAnalyticsEvent() {
    // Lower-casing gives radio_event.
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Asks the playlist manager to expand the playlist.
   */
  private void expandPlaylist() {
    // Asks PlaylistManager to rebuild the playlist from the resource arrays and save it to the
    // JSON file afterwards, then starts the refresh animation. The new Playlist is handed over
    // through the manager's static setter before startService, since the intent carries only
    // resource ids and the file name. PlaylistManagerReceiver swaps in the result on
    // PLAYLIST_EXPANDED and stops the animation there or on ERROR_EXPANDING.
    Intent intent = new Intent(
        "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8" +
            ".PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Shoutcastradio_1578042566_47dac978d8_PlaylistManager.class);
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.key =
        "Shoutcastradio_1578042566_47dac978d8/radio_playlist_40";
    expander.source = Playlist.PlaylistSource.AUTOMATIC;
    // The shuffle mode carries over from the current playlist or the service, while repeat is
    // always OFF.
    expander.shuffleMode = getPlaylistMode();
    expander.repeatMode = Playlist.RepeatMode.OFF;
    expander.id = getClass().getName();
    Playlist current = expander
        .build();

    Shoutcastradio_1578042566_47dac978d8_PlaylistManager.setCurrentPlaylist(current);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1578042566_47dac978d8_track_files);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1578042566_47dac978d8_track_titles);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1578042566_47dac978d8_track_descriptions);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1578042566_47dac978d8_track_types);
    intent.putExtra(
        "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1578042566_47dac978d8_playlist.json");
    // SAVE_AFTER_EXPANDING true writes the expanded playlist to the same file name that onCreate
    // loads.
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
    startService(intent);

    // If the menu does not exist yet, the animation waits through progressPending.
    startRefreshAnimation();
  }

  /**
   * Creates a new {@link PlaylistAdapter} populated with {@link AudioItem}s
   * and assigns it to the list view, or updates the existing adapter.
   */
  private void populateTrackList() {
    // Needs the RecyclerView from onCreate; without it nothing is shown or auto-played.
    if (trackList == null)
      return;

    // The adapter is created once; later calls only swap its playlist so the existing rows are
    // rebound.
    if (trackList.getAdapter() == null) {
      // New playlist
      PlaylistAdapter adapter = new PlaylistAdapter(
          this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578042566_47dac978d8);
      trackList.setAdapter(adapter);
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
      if (adapter != null)
        adapter.setPlaylist(playlist);
    }

    // Scroll back to the position saved by saveListIndex, or to the top when none was saved.
    restoreListIndex();

    // Auto-play follows the same rule as onServiceConnected, so it fires in whichever of the two
    // runs with both a playlist and a service. Without a service, both auto-play settings are kept
    // for later.
    if (playlist != null && audioService != null) {
      // If auto-play is ON, start the passed-in track. If first run,
      // don't auto-play if we're already playing something.
      if (autoPlayIndex >= 0) {
        boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
          playTrack(autoPlayIndex);
        }
        autoPlayIndex = -1;
      } else if (autoPlayOnStart) {
        boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
          playTrack(0);
        }
      }
      // Cleared on both branches once a service is present, so track 0 is not started later.
      autoPlayOnStart = false;
    }
  }

  /**
   * Returns a <code>SharedPreferences</code> that can be used by this activity.
   *
   * @return a <code>SharedPreferences</code> that can be used by this activity
   */
  private SharedPreferences getActivityPrefs() {
    // A fixed preference file name, unlike getPreferences in restoreListIndex and saveListIndex,
    // which is named after this activity's class.
    return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
  }

  /**
   * Returns the repeat mode used for this playlist.
   *
   * @return the repeat mode
   */
  private static Playlist.RepeatMode getPlaylistRepeatMode() {
    // Always OFF; PlaylistManagerReceiver applies it to each loaded or expanded playlist,
    // replacing whatever repeat mode that playlist carried.
    return Playlist.RepeatMode.OFF;
  }

  /**
   * Returns the correct shuffle mode. If the mode hasn't been set, we choose
   * the most sensible default based on the current playlist.
   *
   * @return the correct shuffle mode
   */
  private Playlist.ShuffleMode getPlaylistMode() {
    // Priority: this screen's playlist, then the bound service's shuffle mode, then SEQUENTIAL
    // when neither exists.
    Playlist.ShuffleMode mode = null;
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Restore list position from shared preferences.
   */
  private void restoreListIndex() {
    // Reads the per-activity preferences that saveListIndex writes; the listIndex default of 0
    // means the top.
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      int listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null)
        layoutManager.scrollToPosition(listIndex);
    }
  }

  private void saveListIndex() {
    if (layoutManager != null) {
      // NO_POSITION, returned when no row is fully visible (for instance with an empty list), is
      // stored as 0.
      int visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (visiblePosition == RecyclerView.NO_POSITION)
        visiblePosition = 0;
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", visiblePosition);
          // With a playlist, the player state's name and the current index are saved next to the
          // scroll position.
          if (playlist != null) {
            // Remember the player state
            editor.putString("playerState", playlist.playerState.name());
            // Remember the currently playing track
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          // commit writes synchronously, so the values are stored before onPause returns.
          editor.commit();
        }
      }
    }
  }

  private void stopBlinking() {
    // Needs timeView; the label is forced visible so it does not stay hidden if blinking stopped
    // on a hidden phase.
    if (blinker != null && timeView != null) {
      blinker.stop();
      timeView.setVisibility(View.VISIBLE);
    }
  }

  private void startBlinking() {
    if (blinker != null) {
      // Called when the service is paused on this playlist; stopBlinking ends it on Playing,
      // Stopped or Preparing.
      blinker.start();
    }
  }

  private boolean isCachedFileAvailable(String fileName) {
    // False when the cache service is unbound or the name is null or empty; otherwise the service
    // maps the name to a path and the file must exist on disk.
    return cacheService != null && fileName != null && fileName.length() > 0
        && new File(cacheService.getFilePath(fileName)).exists();
  }

  /**
   * Returns true if the current playlist is playing in the audio service.
   *
   * @return true if the current playlist is playing in the audio service
   */
  private boolean isPlayingThisPlaylist() {
    // Compares content through isSameAs, not identity, so a reloaded copy of the same playlist
    // still counts.
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  /**
   * Returns true if the device has a phone radio, or if that can't be determined.
   *
   * @return true if the device has a phone radio or no telephony manager
   */
  private boolean isWifiOnlyDevice() {
    // Returns true when there is no TelephonyManager or its phone type is anything other than
    // PHONE_TYPE_NONE, and false only for PHONE_TYPE_NONE. The ringtone context entry needs true,
    // and setAsRingtone refuses a ringtone on false.
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null ||
        telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean isExternalStorageMounted() {
    // Only MEDIA_MOUNTED counts; a read-only or missing volume gives false.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Starts the progress animation, if possible, otherwise defers it until the
   * menu item is known.
   * <p/>
   * Must be called from the UI thread.
   */
  private void startRefreshAnimation() {
    // Expanding the refresh item's action view starts the animation; without the item the request
    // is remembered and onCreateOptionsMenu replays it.
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  /**
   * Stops the progress animation, if possible.
   * <p/>
   * Must be called from the UI thread.
   */
  private void stopRefreshAnimation() {
    // progressPending is cleared either way, so a deferred start is dropped as well.
    if (refreshItem != null)
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    progressPending = false;
  }

  /**
   * Updates this UI to reflect what's playing.
   */
  private void updateNowPlaying() {
    // Does nothing unless the service is playing this playlist, so another playlist's state never
    // reaches these views.
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.isActive()) {
        // The title is written only when the cached view was cleared, as playTrack and onStop do,
        // so text set by broadcasts is not overwritten on every call.
        if (titleView == null) {
          setTitleText(audioService.getNowPlayingText());
        }
        int msec = audioService.getPosition();
        setTimeText(msec != -1 ? TimeFormatter.format(msec) : "0:00");

        // Starts the progressUpdater chain, which keeps ticking while playing.
        if (audioService.isPlaying() && timeView != null) {
          timeView.postDelayed(progressUpdater, 1000);
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  private void savePlaylist() {
    // Writes the current playlist to the JSON file through PlaylistManager. The playlist goes
    // through the static setter before startService so the manager finds it when it handles SAVE.
    Intent intent = new Intent(
        "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.action.SAVE",
        null, Shoutcastradio_1578042566_47dac978d8.this, Shoutcastradio_1578042566_47dac978d8_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
        "Shoutcastradio_1578042566_47dac978d8_playlist.json");
    Shoutcastradio_1578042566_47dac978d8_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Invoked when the user selects a track in the list.
   *
   * @param itemPosition the position for the selected item.
   */
  @Override
  public void onItemClick(int itemPosition) {
    // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
    if (itemPosition < 0)
      return;

    playTrack(itemPosition);

    getAnalyticsEvent();
    getActivityTitleForAnalytics();
  }

  /**
   * Invoked when the user selects a track and holds it to get a context menu.
   *
   * @param menu         the menu under construction
   * @param itemPosition the position for the selected item
   */
  @Override
  public void onCreateItemContextMenu(ContextMenu menu, int itemPosition) {
    // Each entry's group id names the action and its item id carries the track position, which
    // onContextItemSelected decodes. Nothing is added for an invalid position.
    if (playlist != null && playlist.isValidIndex(itemPosition)) {
      AudioItem item = playlist.getItem(itemPosition);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        // Group 6 opens track info and is added only when the item exists.
        menu.add(6, itemPosition, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry needs both the canSetRingtone flag and a true isWifiOnlyDevice.
      if (canSetRingtone && isWifiOnlyDevice()) {
        menu.add(1,
            itemPosition, 0, R.string.audio_context_menu_ringtone);
      }
      if (canSetNotification) {
        menu.add(2,
            itemPosition, 0, R.string.audio_context_menu_notification_sound);
      }
      if (canSetAlarm) {
        menu.add(3,
            itemPosition, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (canShare) {
        menu.add(4,
            itemPosition, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(
        R.string.Shoutcastradio_1578042566_47dac978d8_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  @Override
  protected boolean isDetailActivity() {
    return !true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 50:
        // The result code is ignored and write access is checked directly. If it was granted, a
        // pending request moves on to the storage-permission step; if not, the pending request is
        // dropped.
        if (canWriteSettings()) {
          if (permissionRequest != -1 && pendingTrackIndex != -1) {
            handleStoragePermission(permissionRequest, pendingTrackIndex);
          }
        } else {
          permissionRequest = -1;
          pendingTrackIndex = -1;
        }
        break;
    }
    // Allow inherited actions
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Allow system to close this screen
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    // Dispatches on the clicked view's id; a null view does nothing.
    if (view != null)
      switch (view.getId()) {
        case R.id.play:
          if (audioService != null) {
            // Play always hands this playlist to the service and resumes its current index, or 0
            // without a playlist, even if the service was on another playlist.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;

            Intent intent = new Intent(audioService.getPlayAction(), null,
                Shoutcastradio_1578042566_47dac978d8.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
                playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE",
                3);
            startService(intent);
            getAnalyticsEvent();
            getActivityTitleForAnalytics();
          }
          break;
        case R.id.pause:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null,
                Shoutcastradio_1578042566_47dac978d8.this, audioService.getClass());
            startService(intent);
          }
          break;
        case R.id.stop:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null,
                Shoutcastradio_1578042566_47dac978d8.this, audioService.getClass());
            startService(intent);
          }
          break;
        case R.id.prev:
          // While the service plays this playlist, previous and next go to the service; otherwise
          // only this playlist's cursor moves and the list is redrawn, so the highlighted row
          // changes without starting playback.
          if (isPlayingThisPlaylist()) {
            Intent intent = new Intent(audioService.getPreviousAction(), null,
                Shoutcastradio_1578042566_47dac978d8.this, audioService.getClass());
            startService(intent);
          } else {
            if (playlist != null) {
              playlist.previous();
              RecyclerView.Adapter adapter = trackList.getAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            } else {
              android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
                  R.string.error_no_playlist,
                  android.widget.Toast.LENGTH_LONG).show();
            }
          }
          break;
        case R.id.next:
          if (isPlayingThisPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(), null,
                Shoutcastradio_1578042566_47dac978d8.this, audioService.getClass());
            startService(intent);
          } else {
            if (playlist != null) {
              playlist.next(Playlist.AdvanceMode.MANUAL);
              RecyclerView.Adapter adapter = trackList.getAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            } else {
              android.widget.Toast.makeText(Shoutcastradio_1578042566_47dac978d8.this,
                  R.string.error_no_playlist,
                  android.widget.Toast.LENGTH_LONG).show();
            }
          }
          break;
        // Any mode other than SEQUENTIAL counts as shuffled, so the toggle goes back to
        // SEQUENTIAL.
        case R.id.indicator_shuffle:
          // Toggle shuffle mode
          if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
            // Change to shuffle mode
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                getString(R.string.audio_shuffle_is_on));
          } else {
            // Change to sequential mode
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                getString(R.string.audio_shuffle_is_off));
          }
          break;
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the cycle starts
        // at OFF, so the first tap selects ONE_TRACK.
        case R.id.indicator_repeat:
          // Move to next repeat mode in circular order
          Playlist.RepeatMode newRepeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;

          switch (newRepeatMode) {
            case OFF:
              newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
              setRepeatMode(newRepeatMode,
                  getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
              setRepeatMode(newRepeatMode,
                  getString(R.string.repeating_all_songs));
              break;
            case ALL_TRACKS:
              newRepeatMode = Playlist.RepeatMode.OFF;
              setRepeatMode(newRepeatMode,
                  getString(R.string.repeat_is_off));
              break;
          }
          break;
      }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The item id is the track position set by onCreateItemContextMenu; an id of -1 goes straight
    // to the base class.
    int itemId = item.getItemId();
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    int groupId = item.getGroupId();
    // Group 6 sets pendingItem before showDialog(3), because onPrepareDialog for that dialog reads
    // it to start the info lookup.
    if (groupId == 6) {
      // Track info
      if (playlist != null) {
        AudioItem selected = playlist.getItem(itemId);
        if (selected != null) {
          pendingItem = selected;
          showDialog(3);
        }
      }
      return true;
    }
    // Groups 1 to 3 act only for enabled features and check write-settings access before storage
    // permission; groups 11 to 19 are cache and playback actions on the chosen track; any other
    // group goes to the base class.
    switch (groupId) {
      case 1:
        if (canSetRingtone) {
          // Write-settings comes first; requestWriteSettingsPermission resumes into
          // handleStoragePermission through onActivityResult.
          if (canWriteSettings()) {
            handleStoragePermission(1, itemId);
          } else {
            requestWriteSettingsPermission(1, itemId);
          }
        }
        break;
      case 2:
        if (canSetNotification) {
          if (canWriteSettings()) {
            handleStoragePermission(2, itemId);
          } else {
            requestWriteSettingsPermission(2, itemId);
          }
        }
        break;
      case 3:
        if (canSetAlarm) {
          if (canWriteSettings()) {
            handleStoragePermission(3, itemId);
          } else {
            requestWriteSettingsPermission(3, itemId);
          }
        }
        break;
      case 4:
        if (canShare) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem selected = playlist.getItem(itemId);
            if (selected != null) {
              String text = describeTrack(selected);
              // describeTrack wraps its text in listening_to; an empty result would fall back to
              // naming the app.
              String shareText = text.length() == 0
                  ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId))
                  : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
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
      case 11:
        // Download and play
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
            // Every PendingIntent built here takes its own code from IdGenerator.next().
            // PendingIntents that differ only in extras count as the same one, so shared codes
            // would let a later track's play intent replace an earlier one.
            int requestCode = IdGenerator.next();
            Playlist current = playlist;
            String title = selected.title;
            // This intent, wrapped below as a PendingIntent, is what the download fires for
            // auto-play. It carries the track index, player type, playlist id, the PlaylistManager
            // action prefix, and the title when non-empty.
            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
                null, this, AudioService.class);
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            if (current != null) {
              playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", current.id);
            }
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                Shoutcastradio_1578042566_47dac978d8_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
            }
            // A second PendingIntent, which loads the playlist file through PlaylistManager, rides
            // inside the play intent with its own request code.
            Intent loadIntent = Shoutcastradio_1578042566_47dac978d8_PlaylistManager.createLoadIntent(this,
                "Shoutcastradio_1578042566_47dac978d8_playlist.json");
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
            PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (service != null) {
              // A bound cache service takes the download directly; otherwise the same request goes
              // out as a DOWNLOAD intent with AUTOPLAY true and the play PendingIntent.
              if (cacheService != null) {
                cacheService.download(selected.uri, false, true, service);
              } else {
                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", service);
                startService(downloadIntent);
              }
              getAnalyticsEvent();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      case 12:
        // Download
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
            // Group 12 downloads without auto-play: by intent when the cache service is unbound,
            // directly otherwise.
            if (cacheService == null) {
              Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
              downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
              startService(downloadIntent);
            } else {
              cacheService.downloadFile(selected.uri);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; with it unbound this group does nothing.
        if (playlist != null && cacheService != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            cacheService.cancelDownload(selected.uri);
          }
        }
        break;
      // Groups 14 and 15 both start the track.
      case 14:
      case 15:
        playTrack(itemId);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        break;
      // Group 16 pauses only when the chosen track is the current one in the playlist the service
      // is playing; for other rows it does nothing.
      case 16:
        // Pause
        if (audioService != null && playlist != null
            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      // Group 17 stops under the same condition as pause.
      case 17:
        // Stop
        if (audioService != null && playlist != null
            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // Group 18 resets the saved position to 0. When the track is current in the service's
      // playlist, playback is stopped first; otherwise only the cache record is reset, and with
      // the cache service unbound nothing happens. The list is redrawn only when something
      // changed.
      case 18:
        if (audioService != null && playlist != null) {
          boolean changed = false;
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stopPlayback();
            if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(itemId), 0);
            }
            changed = true;
          } else if (cacheService != null) {
            cacheService.setProgress(playlist.getUri(itemId), 0);
            changed = true;
          }
          if (changed) {
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        // Delete
        if (playlist != null) {
          AudioItem selected = playlist.getItem(itemId);
          if (selected != null) {
            // Delete goes straight to the bound cache service, or by DELETE intent when it is
            // unbound.
            if (cacheService == null) {
              Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
              startService(deleteIntent);
            } else {
              cacheService.deleteFile(selected.uri);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    // Every handled group reports true so the base class does not act as well.
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before onStart, which registers the receivers through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Shoutcastradio_1578042566_47dac978d8_activity_title);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated layout keeps the id from its own XML rather than getting
      // one from the stub.
      stub.setInflatedId(-1);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }

    if (playButton == null)
      playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    if (stopButton == null)
      stopButton = (ImageButton) findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);

    trackList = (RecyclerView) findViewById(R.id.recycler);
    // findViewById must find the RecyclerView, since populateTrackList, onClick and the receivers
    // use trackList.
    trackList.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    trackList.setLayoutManager(layoutManager);

    if (appNameResId == -1) {
      appNameResId = AppInfo.getNameId(this);
    }

    // True when restored state shows the info dialog or a pending lookup; it decides the playlist
    // load's max age below.
    boolean gettingTrackInfo;
    if (savedInstanceState != null) {
      gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = gettingTrackInfo;
      // The LastBad7Html key must match the one written in onSaveInstanceState.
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
      // A saved title is shown right away, before the service connects.
      if (statusText != null) {
        setTitleText(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      gettingTrackInfo = false;
    }

    Intent intent = getIntent();
    boolean fromNotification;
    // Intent extras are read only on a fresh start, so a recreated activity does not auto-play
    // again.
    if (intent != null && savedInstanceState == null) {
      autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    } else {
      fromNotification = false;
    }
    // Example: a launch from a notification, or any recreation, leaves autoPlayOnStart false.
    autoPlayOnStart = savedInstanceState == null && !fromNotification;

    // When PlaylistManager is not already loading, this instance starts the work: an expandable
    // playlist is loaded from the JSON file, and a plain one is built from the resource arrays and
    // shown at once. If it is already loading, the playlist arrives later through
    // PlaylistManagerReceiver.
    if (!Shoutcastradio_1578042566_47dac978d8_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1578042566_47dac978d8_track_types,
          R.array.Shoutcastradio_1578042566_47dac978d8_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Reload from file unless a track info dialog is being restored
        long maxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
        // The max age is 86,400,000 ms, one day, normally, and 0 while a track info dialog or
        // lookup is being restored; the answer comes back as PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED.
        Intent loadIntent = new Intent(
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.action.LOAD",
            null, this, Shoutcastradio_1578042566_47dac978d8_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1578042566_47dac978d8_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
      } else {
        // A plain playlist is built synchronously from four resource arrays. On a new instance
        // neither a playlist nor a service exists yet, so getPlaylistMode gives SEQUENTIAL.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578042566_47dac978d8/radio_playlist_40";
        Playlist.PlaylistExpander fromResources = expander.fromResources(this,
            R.array.Shoutcastradio_1578042566_47dac978d8_track_files,
            R.array.Shoutcastradio_1578042566_47dac978d8_track_titles,
            R.array.Shoutcastradio_1578042566_47dac978d8_track_descriptions,
            R.array.Shoutcastradio_1578042566_47dac978d8_track_types);
        fromResources.source = Playlist.PlaylistSource.AUTOMATIC;
        fromResources.shuffleMode = getPlaylistMode();
        fromResources.repeatMode = Playlist.RepeatMode.OFF;
        fromResources.id = getClass().getName();
        playlist = fromResources.build();
        populateTrackList();
      }
    } else {
      // With saved state the flags were already restored above; a fresh start recomputes them.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1578042566_47dac978d8_track_types,
            R.array.Shoutcastradio_1578042566_47dac978d8_track_files);
      }
      // An expansion already in progress restarts the refresh animation.
      if (Shoutcastradio_1578042566_47dac978d8_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }

    setVolumeControlStream(3);
    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    // Records the display rotation at creation time.
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
    // -1 equals Color.WHITE, so the text colour comes from the toolbar theme until a swatch
    // arrives.
    applyThemeColors(-1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Dialog 2 is built once around trackInfoView and filled by onPrepareDialog; dialog 3 is the
    // indeterminate progress dialog shown during a lookup.
    switch (id) {
      case 2:
        // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child views.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                showingTrackInfo = false;
              }
            })
            .create();
        break;
      case 3: {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // Cancelling the progress dialog cancels the lookup and removes the dialog, but only
            // while a task is running.
            if (infoTask != null) {
              infoTask.cancel(true);
              infoTask = null;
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
    // The share item goes in the toolbar when enabled and is removed from the menu otherwise.
    if (showShareButton) {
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
    // Only when the refresh action is wanted is the item kept and remembered, and a deferred
    // animation starts now that the item exists.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        startRefreshAnimation();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    // Delegates to the base class overload with the inflater and false as the third argument.
    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    // Cancels a pending lookup; the service reference is dropped here, while unbinding already
    // happened in onStop.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so the repopulated list returns to it.
        saveListIndex();
        expandPlaylist();
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.share: {
        String text = "";
        // Share text prefers the active service's now-playing text, skipping the no_track text,
        // plus the current item's uri. Without an active service it describes this playlist's
        // current item, and with nothing at all it names the app.
        if (audioService != null && audioService.isActive()) {
          String nowPlaying = audioService.getNowPlayingText();
          if (nowPlaying != null && nowPlaying.length() > 0
              && !nowPlaying.equals(getString(R.string.no_track))) {
            text = getString(R.string.listening_to, nowPlaying);
          }
          AudioItem current = audioService.getCurrentItem();
          if (current != null && current.hasUrl()) {
            if (text.length() > 0) {
              text = text + " ";
            }
            text = text + current.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          text = describeTrack(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
            ? getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId))
            : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(intent);
        handled = true;
        break;
      }
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        // The shuffle items return false after applying the mode, so the base class also receives
        // them.
        handled = false;
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saving the scroll position and current track here covers leaving the screen for any reason.
    saveListIndex();
    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // For dialog 2, each section (artist, album, year, Shoutcast, description) shows its heading,
    // divider and text only when its field is non-empty and hides all three otherwise; the title
    // falls back to track_has_no_title.
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
              : getString(R.string.track_has_no_title));
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // Restore the scroll position
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posting defers the scroll until the ScrollView has laid out the new text, so the
              // saved offset can be reached.
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    } else if (id == 3) {
      // For dialog 3 the lookup starts here: live streams query stats unless their uri failed last
      // time, assets are read through an asset file descriptor, and anything else is fetched by
      // HtmlInfoTask. Each path ends in showTrackInfo or the listener, which replace this dialog
      // with dialog 2.
      final AudioItem item = pendingItem;
      if (item != null) {
        if (item.type.isLiveStream()) {
          // A live stream whose URI failed last time is not asked again. It goes straight to the
          // plain info view, with ShoutcastStats.empty() standing for no stats.
          if (isNewBadHtml(item.uri)) {
            pendingItem = item;
            // StreamInfoTask fetches stats for the stream's uri; the listener records a failure
            // and then shows the info either way.
            StreamInfoTask shoutcastTask = new StreamInfoTask(new StreamInfoTask.Listener() {
              @Override
              public void onStatsLoaded(ShoutcastStats stats) {
                if (stats == null || stats == ShoutcastStats.empty()) {
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, stats);
              }
            });
            infoTask = shoutcastTask;
            shoutcastTask.execute(new String[]{item.uri});
            return;
          }
          showTrackInfo(item, ShoutcastStats.empty());
          return;
        }
        // Kept set while the lookup runs, so onSaveInstanceState stores it.
        pendingItem = item;
        TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
          @Override
          public void onTrackInfoLoaded(final String title, final String album, final String artist,
                                        final String year) {
            infoTask = null;
            pendingItem = null;
            // The UI work is posted to handler, so it runs on the UI thread.
            if (handler != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  // An empty or missing title from the lookup falls back to the item's title.
                  trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                  trackInfoAlbum = album;
                  trackInfoArtist = artist;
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
          infoTask = assetTask;
          try {
            String uri = item.uri;
            String folder = playlist != null ? playlist.folder : null;
            // Example: folder tracks and uri a.mp3 give tracks/a.mp3; a null or empty folder uses
            // the uri alone.
            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
            return;
          } catch (IOException e) {
            e.printStackTrace();
            infoTask = null;
            pendingItem = null;
            if (handler != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  showTrackInfo(item, null);
                }
              });
            }
            return;
          }
        }
        HtmlInfoTask urlTask = new HtmlInfoTask(listener);
        infoTask = urlTask;
        urlTask.execute(new String[]{item.uri});
        return;
      }
      // With no pending item there is nothing to look up, so the progress dialog is removed.
      if (handler != null) {
        handler.post(new Runnable() {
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
    // Requests 1 to 3 set the matching sound for pendingTrackIndex only when the first result is a
    // grant; an empty grantResults counts as a refusal.
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    // Pending state is cleared for every code, including those passed to the base class.
    permissionRequest = -1;
    pendingTrackIndex = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Ads are refreshed on return only for expandable playlists.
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

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Keys written here must match the ones onCreate reads.
    super.onSaveInstanceState(outState);
    // The pending item is stored only while a lookup runs; when it is absent, onCreate sees no
    // pending lookup.
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The live scroll offset is read only while the info dialog is showing; otherwise the key is
    // absent and onCreate falls back to 0.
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
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The player-type preference is re-read on every start.
    playerType = PodcastPreferences.getPlayerType(this);
    // Binding uses a START intent carrying PLAYER_TYPE; bindRequested blocks a second bind until
    // onStop resets it after unbinding.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound on each start until it connects, and its connection runs the
    // cache sync.
    if (!cacheBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is registered only when its field is null, and onStop unregisters it and nulls
    // the field, so registrations pair up across start and stop.
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null) {
        broadcastManager.registerReceiver(audioReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
    // Has effect only when the service is already bound; otherwise onServiceConnected does the
    // same work.
    updateNowPlaying();
  }

  @Override
  public void onStop() {
    super.onStop();
    // An expandable playlist is saved on stop unless PlaylistManager is already saving.
    if (playlistExpandable && !Shoutcastradio_1578042566_47dac978d8_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    // Unbinding resets bindRequested so the next onStart binds again.
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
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
    // Dropping the cached title view and seek bar makes them be looked up again, and the title
    // reset, after the next start.
    titleView = null;
    seekBar = null;
    // Also clears any deferred animation request.
    stopRefreshAnimation();
  }

  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
    // A background of -1 leaves the controls' background as it is; the foreground colour always
    // goes through applyThemeColors.
    if (backgroundColor != -1) {
      swatchColor = backgroundColor;
      LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(swatchColor);
      }
    }
    applyThemeColors(foregroundColor);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Listens for media playback broadcasts.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Handles the audio service's broadcasts only while the service plays this playlist;
     * broadcasts about other playlists are dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Ignore broadcasts unless this playlist is the one playing
      if (isPlayingThisPlaylist()) {
        if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
          // Get the current playback state
          String stateName = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");

          intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

          // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for a null or
          // unknown name.
          AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
          // Playing and Preparing show pause and end blinking, Paused shows play and starts
          // blinking, and Stopped resets time and seek bar, shows play and clears the title unless
          // it reads no_track.
          switch (state) {
            case Playing:
              updateNowPlaying();
              updatePlayPauseButtons(true);
              stopBlinking();
              break;
            case Paused:
              updatePlayPauseButtons(false);
              // Start blinking
              startBlinking();
              break;
            case Stopped:
              // The seek bar is looked up only here and then cached for progressUpdater and
              // POSITION_CHANGED.
              if (seekBar == null)
                seekBar = (SeekBar) findViewById(R.id.seekbar);
              if (seekBar != null) {
                seekBar.setProgress(0);
              }
              setTimeText("0:00");
              updatePlayPauseButtons(false);
              // Stop blinking and show time label if not already showing
              stopBlinking();
              // So we can show it again if we start playing again
              if (statusText != null &&
                  !statusText.equals(getString(R.string.no_track)))
                setTitleText("");
              break;
            case Preparing:
              if (audioService != null) {
                setTitleText(audioService.getNowPlayingText());
              }
              updatePlayPauseButtons(true);
              // Stop blinking and show time label if not already showing
              stopBlinking();
              if (seekBar != null) {
                seekBar.setProgress(0);
              }
              setTimeText("0:00");
              break;
          }
          // Update buttons in list
          RecyclerView.Adapter adapter = trackList.getAdapter();
          // Every state change redraws the list so each row's buttons match.
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
          // Update the time display and slider position
          if (seekBar != null) {
            // A missing SEEK_POSITION is treated as position 0.
            int msec = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
            seekBar.setProgress(msec);
            setTimeText(TimeFormatter.format(msec));
          } else {
            int msec = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
            setTimeText(TimeFormatter.format(msec));
          }
        } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          // Now-playing text has changed
          String titleText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
          // Empty text becomes no_track; while stopped, new text is blanked unless the title
          // already reads no_track.
          if (titleText == null || titleText.length() == 0) {
            titleText = getString(R.string.no_track);
          } else if (audioService != null &&
              audioService.getState() == AudioService.PlaybackState.Stopped &&
              statusText != null && !statusText.equals(getString(R.string.no_track))) {
            // Clear the text while stopped
            titleText = "";
          }
          setTitleText(titleText);
        } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
          // Track has changed
        } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
          // An error message replaces the title; a broadcast without one is ignored.
          String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
          if (errorMessage != null)
            setTitleText(errorMessage);
        }
      }
    }
  }

  /**
   * Registered for SetRingtoneService's result and error broadcasts in onStart and unregistered in
   * onStop.
   */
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
   * Receives PlaylistManager's results: a loaded or expanded playlist replaces this screen's
   * playlist, a failed load starts an expansion, and an expansion error stops the refresh
   * animation.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // Computed before the swap: true when the service has no playlist or holds the same
        // content as the old one, so the new instance is handed over below.
        boolean playingThisPlaylist = audioService != null &&
            (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
        // Read before playlist is replaced, so getPlaylistMode returns the old playlist's shuffle
        // mode and the user's choice carries over, while repeat is reset to OFF.
        Playlist.RepeatMode repeatMode = getPlaylistRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1578042566_47dac978d8_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;

          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          // Syncing before populating lets the adapter see the restored current index and player
          // state.
          syncPlaylistWithService(playlist);

          populateTrackList();

          // The loaded playlist, now carrying the current modes, is written back to the file.
          savePlaylist();

          if (playingThisPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updateNowPlaying();

          // Update UI if paused
          if (audioService != null && isPlayingThisPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            // A paused service on this playlist resumes the blinking of the time label.
            startBlinking();
          }
        }
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // Refresh the playlist
        expandPlaylist();

      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Same steps as a load but without saving, since the expansion itself asked
        // PlaylistManager to save.
        boolean playingThisPlaylist = audioService != null &&
            (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
        Playlist.RepeatMode repeatMode = getPlaylistRepeatMode();
        Playlist.ShuffleMode shuffleMode = getPlaylistMode();
        Playlist expandedPlaylist = Shoutcastradio_1578042566_47dac978d8_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;

          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncPlaylistWithService(playlist);

          populateTrackList();

          if (playingThisPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        // The animation stops even when no playlist came back.
        stopRefreshAnimation();
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042566_47dac978d8.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has an
          // effect.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
            case ERROR_EXPANDING:
              stopRefreshAnimation();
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
   * Brings the cache service's per-uri records in line with this playlist off the UI thread, then
   * redraws the list if any record changed. It reads the activity's fields directly and stops
   * early once cancelled, which onStop does.
   */
  final class CacheSyncTask extends AsyncTask {
    /**
     * Set by cacheConnection before execute.
     */
    Shoutcastradio_1578042566_47dac978d8 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      Playlist currentPlaylist = activity.playlist;
      boolean dirty = false;
      if (currentPlaylist != null && activity.cacheService != null) {
        // Resync cache
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoCache = CacheSettings.isAutoDownloadEnabled();

        if (activity.audioService != null) {
          // Get current playlist and item for comparison later
          boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // When the service is on another playlist, active is AudioItem.empty() and
          // isCurrentPlaylist is false, so no row gets the playing or paused state below.
          AudioItem active = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          for (int n = 0, count = activity.playlist.size();
               n < count && !isCancelled(); ++n) {
            AudioItem item = activity.playlist.getItem(n);
            if (item == null)
              continue;

            String uri = item.uri;
            boolean isCurrentItem = item.isSameAs(active);

            // Only downloaded uris have cache records to reconcile.
            if (activity.cacheService.isDownloaded(uri)) {
              // Check if locked
              CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
              // Lock rules: a locked item is unlocked when caching is off or its file is gone; an
              // unlocked DOWNLOADED item is locked when caching is on and the file exists,
              // otherwise reset to NONE. Example: caching off and an unlocked downloaded item
              // gives NONE.
              if (cacheItem.locked) {
                if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                  activity.cacheService.setLocked(uri, false);
                  dirty = true;
                }
              } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                  activity.cacheService.setLocked(uri, true);
                } else {
                  activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                }
                dirty = true;
              }
              // The state comes from the record fetched above, before any setStatus in this pass.
              CacheItem.CacheState cacheState = cacheItem.state;
              // With auto-download on, queued items that are downloadable and not live streams are
              // downloaded; a PLAYING or STREAMING record for anything but the service's current
              // item is set to STOPPED.
              if (autoCache && cacheState == CacheItem.CacheState.QUEUED) {
                if (item.isDownloadable() && !item.type.isLiveStream())
                  activity.cacheService.downloadFile(item.uri);
              } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                  cacheState == CacheItem.CacheState.STREAMING) &&
                  (!isCurrentPlaylist || !isCurrentItem)) {
                // Reset status so the item doesn't appear to still be playing
                activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                dirty = true;
              }
            }

            // The service's current item gets STREAMING or PLAYING while playing and PAUSED while
            // paused; any other state leaves its record as it is.
            if (isCurrentPlaylist && isCurrentItem) {
              if (activity.audioService.isPlaying()) {
                activity.cacheService.setStatus(uri, activity.audioService.isStreaming() ?
                    CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                dirty = true;
              } else if (activity.audioService.isPaused()) {
                activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                dirty = true;
              }
            }
          }
        } else {
          // Without a bound audio service only the lock rules apply; items whose lock state is
          // already right are skipped and leave dirty unchanged.
          for (int n = 0, count = activity.playlist.size();
               n < count && !isCancelled(); ++n) {
            AudioItem item = activity.playlist.getItem(n);
            if (item == null)
              continue;

            String uri = item.uri;

            if (activity.cacheService.isDownloaded(uri)) {
              // Check if locked
              CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
              if (cacheItem.locked) {
                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                  continue;
                }
                activity.cacheService.setLocked(uri, false);
              } else {
                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                  continue;
                }
                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                  activity.cacheService.setLocked(uri, true);
                } else {
                  activity.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                }
              }
              dirty = true;
            }
          }
        }
      }
      // Boxed as a Boolean for onPostExecute.
      return dirty;
    }

    @Override
    protected final void onPostExecute(Object result) {
      // Runs on the UI thread; a cancelled task or unchanged records leave the list as it is.
      boolean updateList = (Boolean) result;
      if (!isCancelled() && updateList && activity.trackList != null) {
        // Refresh the list
        RecyclerView.Adapter adapter = activity.trackList.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
