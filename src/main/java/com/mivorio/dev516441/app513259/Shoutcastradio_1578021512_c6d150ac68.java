/*
 * Shows a radio playlist as a list, plays it through a bound AudioService, and offers per-row
 * actions: share, download through AudioCacheService, set as ringtone, notification or alarm
 * sound, and a track or stream info dialog. onCreate either builds the playlist straight from
 * string-array resources or, when those resources make it expandable, asks the PlaylistManager
 * service to load or expand it; the result arrives through PlaylistManagerReceiver. onStart binds
 * both services and registers three local broadcast receivers, and onStop unbinds and unregisters
 * them. Playback broadcasts reach AudioServiceReceiver, which updates the buttons, time and title
 * only while the service plays this screen's playlist. Work that spans dialogs and callbacks is
 * held in fields: permission requests in pendingPermissionRequest and pendingItemIndex, and info
 * lookups in pendingTrackItem and pendingTask.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * The activity is its own row click and context-menu listener; updateRecyclerAdapter passes this
 * for all three listener arguments when it creates the PlaylistAdapter.
 */
public class Shoutcastradio_1578021512_c6d150ac68 extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ContextMenuListener {
  /**
   * Used as the Playlist.PlaylistExpander name for both the resource-built playlist and the placeholder
   * handed over before expanding. Keep both uses equal.
   */
  static final String PLAYLIST_ID = "Shoutcastradio_1578021512_c6d150ac68/radio_playlist_21";
  /**
   * Name of the SharedPreferences file that getAudioPreferences opens for the shuffle and repeat
   * modes. The list position in saveListPosition goes to the activity's own getPreferences file
   * instead, so the two sets of values are stored separately.
   */
  static final String PREFS_NAME = "com.mivorio.dev516441.app513259.AudioActivity";
  /**
   * Key for the ShuffleMode enum name written by setPlaylistMode. getCurrentPlaylistMode reads it
   * back with valueOf, so the stored text must stay an exact constant name.
   */
  static final String index_ids = "PLAYLIST_MODE";
  /**
   * Key for the RepeatMode enum name written by setRepeatMode.
   */
  static final String KEY_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Prefix shared with the playlist manager service. Requests append ".action.LOAD",
   * ".action.SAVE" or ".action.EXPAND", and onStart's receiver filter appends ".broadcast.*", so
   * both sides must use this exact text.
   */
  static final String MANAGER_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021512_c6d150ac68.PlaylistManager";
  /**
   * One file name is passed with LOAD, SAVE and EXPAND and with the autoplay load intent, so all
   * four refer to the same stored copy of the playlist.
   */
  static final String SAVED_PLAYLIST_FILENAME = "Shoutcastradio_1578021512_c6d150ac68_playlist.json";
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms. onCreate sends this as the LOAD request's maximum age, or
   * 0 while a track info dialog is showing or being fetched.
   */
  static final long MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000L; // 1 day
  /**
   * Request codes for the storage permission. setAudioWithPermission and
   * onRequestPermissionsResult map 1, 2 and 3 to the ringtone, notification and alarm types, and
   * the same number is kept in pendingPermissionRequest while the request is open.
   */
  static final int PERMISSION_REQUEST_SET_RINGTONE = 1;
  static final int PERMISSION_REQUEST_SET_NOTIFICATION = 2;
  static final int PERMISSION_REQUEST_SET_ALARM = 3;
  /**
   * Request code for the system write-settings screen. onActivityResult matches it to resume the
   * stored set-sound request.
   */
  static final int CODE_MANAGE_WRITE_SETTINGS = 50;

  /**
   * Ids for dialogs shown with showDialog. DIALOG_GETTING_TRACK_INFO is a spinner whose
   * onPrepareDialog starts the lookup, and DIALOG_TRACK_INFO shows the result.
   */
  static final int DIALOG_TRACK_INFO = 2;
  static final int DIALOG_GETTING_TRACK_INFO = 3;

  private static boolean sharedFlag = true;
  /**
   * Static, so every instance of this activity shares one checker. isParentReachable asks it with
   * the key "material".
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  private int toolbarSwatchColor;
  private String statusText;
  /**
   * Assigned in AudioServiceConnection.onServiceConnected and set to null in onDestroy. Binding
   * completes asynchronously, so callers check it for null before use.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Set when the cache service connects and cleared by onStop's unbind or by a dropped connection.
   * onStart binds again only while it is false.
   */
  private boolean cacheServiceBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * The reconciliation pass started each time the cache service connects. onStop cancels it.
   */
  private CacheSyncTask cacheTask;
  /**
   * Layout inflated for DIALOG_TRACK_INFO in onCreateDialog. onPrepareDialog fills it, and
   * onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the info dialog's ScrollView. It is saved in onSaveInstanceState and
   * reapplied after layout by onPrepareDialog, and showTrackInfo resets it to 0 for each new item.
   */
  int trackInfoScrollY;
  /**
   * The dialog's texts, filled by showTrackInfo and saved and restored with the instance state, so
   * the dialog can be prepared again with the same content after recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown, because
   * onPrepareDialog reads it, and cleared when the lookup succeeds, fails or is cancelled. It is
   * saved as a parcelable across recreation.
   */
  AudioItem pendingTrackItem;
  /**
   * The running lookup task, kept so that cancelling the spinner or destroying the activity can
   * cancel it.
   */
  TrackInfoTask pendingTask;
  /**
   * Uri of the last item whose lookup failed. differsFromLastBad compares against it, so a live
   * stream that has just failed is shown with empty stats rather than fetched again.
   * TrackInfoListener clears it on a successful tag lookup.
   */
  volatile String lastBadHtml;
  /**
   * True when the track resources describe a playlist that the manager service must expand. It
   * decides whether the playlist is loaded through the manager, whether onStop saves it, and
   * whether onRestart refreshes the ad.
   */
  private boolean playlistExpandable;
  /**
   * Set in onCreate only for a fresh start that did not come from a notification. Whichever of
   * updateRecyclerAdapter and the service connection first has both a playlist and a service plays
   * row 0, unless an explicit index wins, and clears the flag.
   */
  private boolean autoPlayPending;
  private boolean configurationRetained;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * The refresh action from the options menu. It is null until the menu is built, and also when
   * the action was removed, which is why startRefreshAnimation may have to defer the spinner.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records that an expand started before the refresh item existed, so onCreateOptionsMenu can
   * start the spinner later. It is saved across recreation.
   */
  private boolean refreshAnimating;
  /**
   * Keeps the refresh action in the menu. It is set only when the playlist is expandable.
   */
  private boolean needRefreshAction;
  /**
   * True while the info dialog is meant to be visible. onPrepareDialog fills the views only when
   * it is set, and both the OK and cancel handlers clear it.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private TrackInfoLoader pendingDownload;
  private SeekBar seekBar;
  private TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Stays -1 until onCreate resolves it through AppInfo.getNameId. Share text uses it to look up
   * the app name.
   */
  int iconResId = -1;
  /**
   * The request code and row index held while a permission dialog or the write-settings screen is
   * open; -1 means nothing is pending. Each path resets both when it ends, so a later result
   * cannot act on an old row.
   */
  private int pendingPermissionRequest = -1;
  private int pendingItemIndex = -1;
  private PlayerType playerMode = PlayerType.STREAM;
  /**
   * A single Toast reused by showToast, so repeated mode taps replace the text of the shown toast
   * instead of queuing new ones.
   */
  private Toast toast = null;
  /**
   * Starting values that applyToolbarColors replaces. onCreate calls it with -1, and
   * onToolbarSwatchReady calls it with the title colour.
   */
  private int themeColor = -536870913;
  private int themeAccentColor = -536870913;
  /**
   * serviceBound is set by the connection callback, and serviceBindRequested as soon as
   * bindService is called. This stops onStart from binding a second time while the first bind is
   * still connecting. onStop clears both after unbinding.
   */
  private boolean serviceBound = false;
  private boolean serviceBindRequested = false;
  /**
   * These flags decide which context-menu entries onCreateItemContextMenu adds.
   * onContextItemSelected checks each flag again before acting on its entry.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareMenuShown = true;
  /**
   * Phase of the paused-time blink: each tick shows or hides the time and then flips this value.
   */
  private boolean blinkVisible = false;
  /**
   * A no-argument Handler binds to the looper of the thread that creates it. The activity is
   * constructed on the main thread, so runnables posted here can touch views and dialogs.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  /**
   * Row to play, taken from the launching intent's AutoPlayTrack extra on a fresh start only; -1
   * when there is none. It takes precedence over autoPlayPending and is consumed once.
   */
  private int autoPlayTrackIndex = -1;
  /**
   * The same connection objects are reused for every bind and unbind, because unbindService must
   * receive the object that was passed to bindService.
   */
  private ServiceConnection audioServiceConnection = new AudioServiceConnection();
  private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection();
  // toggles the elapsed time display while playback is paused
  private BlinkTimer blinkToggle = new BlinkTimer(new Runnable() {
    @Override
    public final void run() {
      // While paused, successive ticks alternate VISIBLE and INVISIBLE. BlinkTimer.stop callers
      // then force the view back to VISIBLE, so it never stays hidden.
      if (timeCurrentView != null) {
        if (blinkVisible) {
          timeCurrentView.setVisibility(View.VISIBLE);
        } else {
          timeCurrentView.setVisibility(View.INVISIBLE);
        }
        blinkVisible = !blinkVisible;
      }
    }
  });
  /**
   * One instance is posted again and again. refreshNowPlayingUi starts the chain, and
   * PositionUpdater reposts it every second while the service plays.
   */
  private Runnable progressUpdater = new PositionUpdater();

  private static String getEventName() {
    return "Radio".toLowerCase() + "_event";
  }

  /**
   * Negative indexes are ignored; any other index is played through playTrackAt, the same path as
   * the play entry of the context menu.
   */
  @Override
  public final void onItemClick(int itemIndex) {
    if (itemIndex < 0) return;
    playTrackAt(itemIndex);
    getEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Each entry's group id selects the action in onContextItemSelected, and its item id carries the
   * row index, so the numbers in both methods must stay in step: 6 info, 1 ringtone, 2
   * notification, 3 alarm, 4 share. A null playlist or invalid index adds nothing; a null item
   * still gets the sound and share entries under a generic title.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
    if (playlist != null && playlist.isValidIndex(itemIndex)) {
      AudioItem item = playlist.getItem(itemIndex);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs a phone radio. hasCellularRadio counts a missing
      // TelephonyManager as having one.
      if (ringtoneAllowed && hasCellularRadio()) {
        menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dispatches on the group id assigned when the menu was built. A handled group returns true; an
   * unknown group falls through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int itemId = item.getItemId();
    // Items created in onCreateItemContextMenu always carry a row index. An id of -1 is passed straight
    // to the superclass.
    if (itemId != -1) {
      Intent intent;
      switch (item.getGroupId()) {
        // Each set-sound case needs the write-settings grant first and storage permission second.
        // Without write settings, the user is sent to the system screen, and onActivityResult
        // resumes the request from the stored fields.
        case 1: // ringtone
          if (ringtoneAllowed) {
            if (canWriteSettings()) {
              setAudioWithPermission(PERMISSION_REQUEST_SET_RINGTONE, itemId);
            } else {
              requestWriteSettingsPermission(PERMISSION_REQUEST_SET_RINGTONE, itemId);
            }
          }
          break;
        case 2: // notification
          if (notificationAllowed) {
            if (canWriteSettings()) {
              setAudioWithPermission(PERMISSION_REQUEST_SET_NOTIFICATION, itemId);
            } else {
              requestWriteSettingsPermission(PERMISSION_REQUEST_SET_NOTIFICATION, itemId);
            }
          }
          break;
        case 3: // alarm
          if (alarmAllowed) {
            if (canWriteSettings()) {
              setAudioWithPermission(PERMISSION_REQUEST_SET_ALARM, itemId);
            } else {
              requestWriteSettingsPermission(PERMISSION_REQUEST_SET_ALARM, itemId);
            }
          }
          break;
        case 4: // share
          if (shareAllowed) {
            // Builds a plain-text SEND intent from the row's description, falling back to the app
            // name when the text is empty. A null playlist or item shows a toast instead, and no
            // chooser is started.
            intent = null;
            if (playlist != null) {
              AudioItem track = playlist.getItem(itemId);
              if (track != null) {
                String text = describeNowPlaying(track);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to,
                      AppInfo.getAppName(this, iconResId));
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case 6: // show track info dialog
        {
          if (playlist != null) {
            AudioItem track = playlist.getItem(itemId);
            if (track != null) {
              // The item is stored before showDialog because onPrepareDialog takes the lookup
              // target from pendingTrackItem, not from the dialog id.
              pendingTrackItem = track;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
          break;
        }
        // Live streams and non-downloadable items are skipped. For the others, the download
        // carries a PendingIntent that starts AudioService with a PLAY action for this row. That
        // intent sets player type 3 and includes the playlist id, the manager prefix, the title
        // when there is one, and a second PendingIntent wrapping the manager's load request for
        // the saved playlist.
        case 11: {
          // download with autoplay
          if (playlist != null) {
            AudioItem track = playlist.getItem(itemId);
            if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
              // Fresh request codes keep these PendingIntents distinct. With flags 0, a
              // PendingIntent that matches an existing one in action, component and request code
              // is returned with its old extras, so a reused code would carry the wrong track
              // index.
              int requestCode = IdGenerator.next();
              Playlist currentPlaylist = playlist;
              String title = track.title;
              Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY",
                  null, this, AudioService.class);
              serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
              serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
              if (currentPlaylist != null) {
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
                    currentPlaylist.id);
              }
              serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                  Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.getActionBase());
              if (title != null && !title.isEmpty()) {
                serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
              }
              Intent loadPlaylistIntent = Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.createLoadIntent(
                  this, SAVED_PLAYLIST_FILENAME);
              serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                  PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
              PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode,
                  serviceIntent, 0);
              // getService can return null. In that case nothing is downloaded and the user sees
              // an error toast.
              if (autoPlayIntent != null) {
                // When the cache service is bound, the download is requested directly. Otherwise
                // the same uri, autoplay flag and PendingIntent are sent as extras of a DOWNLOAD
                // start command.
                if (audioCacheService != null) {
                  audioCacheService.download(track.uri, false, true, autoPlayIntent);
                } else {
                  intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                      null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
                      autoPlayIntent);
                  startService(intent);
                }
                getEventName();
                getActivityTitleForAnalytics();
              } else {
                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                    Toast.LENGTH_LONG).show();
              }
            }
          }
          break;
        }
        // A plain download without autoplay, sent the same two ways. Live streams and
        // non-downloadable items are ignored.
        case 12:
          // download
          if (playlist != null) {
            AudioItem track = playlist.getItem(itemId);
            if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.downloadFile(track.uri);
              } else {
                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        // Cancelling needs the bound cache service; without it the choice does nothing.
        case 13: // cancel download
          if (playlist != null && audioCacheService != null) {
            AudioItem track = playlist.getItem(itemId);
            if (track != null) {
              audioCacheService.cancelDownload(track.uri);
            }
          }
          break;
        // Play and resume share one path: playTrackAt makes the row current and sends a play
        // action for it.
        case 14: // play track
        case 15: // resume track
          playTrackAt(itemId);
          getEventName();
          getActivityTitleForAnalytics();
          break;
        // Pause and stop act only when the service plays this playlist and the chosen row is its
        // current one, so the entry does nothing for any other row. Autoplay is switched off and
        // player type 3 is set before the command is sent.
        case 16: // pause
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              intent =
                  new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 17: // stop
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        // Resets the row's saved position to 0 in the cache service. For the current row of the
        // playing playlist, playback is first stopped directly through stopPlayback rather than by
        // a service command. The list is redrawn only when something was changed; outside the
        // current-row case that requires the cache service.
        case 18:
        {
          if (audioService != null && playlist != null) {
            boolean queueChanged = false;
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              audioService.stopPlayback();
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(itemId), 0);
              }
              queueChanged = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(itemId), 0);
              queueChanged = true;
            }
            if (queueChanged) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        // Deletes the downloaded copy, through the bound service or a DELETE start command that
        // carries the uri.
        case 19: // delete downloaded file
        {
          if (playlist != null) {
            AudioItem track = playlist.getItem(itemId);
            if (track != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteFile(track.uri);
              } else {
                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                startService(intent);
              }
            }
          }
          break;
        }
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    }
    // Reached only for an item id of -1.
    return super.onContextItemSelected(item);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Shoutcastradio_1578021512_c6d150ac68_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  /**
   * Builds "title (artist, album, year)" from the non-empty parts, appends the uri when hasUrl is
   * true, and wraps the result in listening_to. For example, title "News", artist "Band" and empty
   * album and year give "News (Band)". Without a title the uri alone is used, and a null item
   * gives listening_to with an empty argument.
   */
  private String describeNowPlaying(AudioItem item) {
    String msg = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean gotArtist = artist != null && artist.length() > 0;
        boolean gotAlbum = album != null && album.length() > 0;
        boolean gotYear = year != null && year.length() > 0;
        if (gotArtist || gotAlbum || gotYear) {
          title += " (";
          if (gotArtist) {
            title += artist;
            if (!gotAlbum) {
              if (gotYear) {
                title += ", " + year;
              }
            } else {
              title += ", " + album;
              if (gotYear) {
                title += ", " + year;
              }
            }
          } else if (!gotAlbum) {
            if (gotYear) {
              title += year;
            }
          } else {
            title += album;
            if (gotYear) {
              title += ", " + year;
            }
          }
          title += ")";
        }
        msg = title;
        if (item.hasUrl()) {
          if (msg.length() > 0) {
            msg += " ";
          }
          msg += item.uri;
        }
      } else {
        String uri = item.uri;
        if (uri != null && uri.length() > 0) {
          msg = item.uri;
        }
      }
    }
    msg = getString(R.string.listening_to, msg);
    return msg;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
    // -1 means no swatch colour. The control bar then keeps its layout background, and only the
    // text and icon colours are updated.
    if (swatchColor != -1) {
      toolbarSwatchColor = swatchColor;
      LinearLayout controlContainer = (LinearLayout) findViewById(R.id.music_controls);
      if (controlContainer != null) {
        controlContainer.setBackgroundColor(toolbarSwatchColor);
      }
    }
    applyToolbarColors(titleColor);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * -1 takes the text colour from the themed context of the toolbar_theme attribute; if that
   * attribute does not resolve, themeColor keeps its previous value. Any other argument is used as
   * is. The accent defaults to the text colour and is replaced only when the attribute resolves.
   * SRC_IN tints the play, pause and stop icons so their shapes are filled with the colour.
   */
  private void applyToolbarColors(int textColor) {
    if (textColor == -1) {
      int resId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (resId != 0) {
        themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resId));
      }
    } else {
      themeColor = textColor;
    }
    themeAccentColor = themeColor;
    int resId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (resId != 0) {
      themeAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, resId), themeColor);
    }
    ImageView image = (ImageView) findViewById(R.id.play);
    if (image != null) {
      image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    image = (ImageView) findViewById(R.id.pause);
    if (image != null) {
      image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView textView = (TextView) findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(themeColor);
    }
    textView = (TextView) findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(themeColor);
    }
    image = (ImageView) findViewById(R.id.stop);
    if (image != null) {
      image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The fields are recorded first because the rationale dialog and onRequestPermissionsResult
   * resume from them, not from the arguments. With storage already granted, the sound is set at
   * once and the fields are cleared. Otherwise the permission is requested, with the rationale
   * dialog first when the platform says to show it.
   */
  private void setAudioWithPermission(int permissionRequest, int itemIndex) {
    pendingPermissionRequest = permissionRequest;
    pendingItemIndex = itemIndex;
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int button) {
                switch (button) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // Passes the stored request code, so onRequestPermissionsResult can map it
                    // back to the sound type.
                    ActivityCompat.requestPermissions(Shoutcastradio_1578021512_c6d150ac68.this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        pendingPermissionRequest);
                    break;
                  default:
                    pendingPermissionRequest = -1;
                    pendingItemIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              public void onCancel(DialogInterface arg0) {
                pendingPermissionRequest = -1;
                pendingItemIndex = -1;
              }
            });
      } else {
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            permissionRequest);
      }
    } else {
      // Maps the request code to a RingtoneManager type. An unknown code sets nothing but still
      // clears the pending fields.
      switch (permissionRequest) {
        case PERMISSION_REQUEST_SET_RINGTONE:
          setAudioAs(itemIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case PERMISSION_REQUEST_SET_NOTIFICATION:
          setAudioAs(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case PERMISSION_REQUEST_SET_ALARM:
          setAudioAs(itemIndex, RingtoneManager.TYPE_ALARM);
          break;
      }
      pendingPermissionRequest = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * Only MEDIA_MOUNTED counts; a read-only mount reports a different state and is treated as
   * unavailable.
   */
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /**
   * Checks storage, playlist, row, live-stream type and phone radio in that order, showing a toast
   * for the first check that fails. Only then does it hand the item, the playlist folder and the
   * type to SetRingtoneService.
   */
  private void setAudioAs(int itemIndex, int type) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
        if (item != null) {
          if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                getSetTypeLabel(type)), Toast.LENGTH_LONG).show();
          } else {
            // A ringtone is refused on a device without a phone radio, while notification and
            // alarm sounds are still allowed.
            if (!hasCellularRadio() && type == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            } else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
                  playlist.folder);
              intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
              .show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          getSetTypeLabel(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
   * service counts as having a radio.
   */
  private boolean hasCellularRadio() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
      return true;
    }
    return false;
  }

  /**
   * Any type other than the three RingtoneManager types throws IllegalArgumentException, so
   * callers pass only those.
   */
  private String getSetTypeLabel(int setType) {
    int id;
    switch (setType) {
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
        throw new IllegalArgumentException("Invalid type: " + setType);
    }
    return getString(id);
  }

  /**
   * Null or empty messages are ignored. The Toast is created once, with an empty text, and then
   * only has its text replaced.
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
   * Clears the pending lookup at once, then posts the UI work to the handler, so listeners can
   * call it whatever thread they run on. The posted code removes the spinner, fills the trackInfo*
   * fields and shows DIALOG_TRACK_INFO, whose onPrepareDialog reads those fields.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
    pendingTask = null;
    pendingTrackItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          removeDialog(DIALOG_GETTING_TRACK_INFO);
          // ShoutcastStats.empty() is compared by identity, so only that shared instance counts as
          // having no stats. With stats, the stream's current song is placed two line breaks under
          // the item title, and five lines are built: online or offline (status != 0 means
          // online), current and unique listeners, peak, maximum, and bitrate.
          if (stats != null && stats != ShoutcastStats.empty()) {
            String lineBreak = System.getProperty("line.separator");
            if (stats.getSongTitle().length() > 0) {
              trackInfoTitle = item.title + lineBreak + lineBreak + stats.getSongTitle();
            } else {
              trackInfoTitle = item.title;
            }
            String shoutcast = getString(stats.status != 0 ? R.string.metadata_status_online
                : R.string.metadata_status_offline) + lineBreak;
            shoutcast += getString(R.string.metadata_current_listeners,
                Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))
                + lineBreak;
            shoutcast += getString(R.string.metadata_peak_listeners,
                Integer.valueOf(stats.peakListeners)) + lineBreak;
            shoutcast += getString(R.string.metadata_max_listeners,
                Integer.valueOf(stats.maxListeners)) + lineBreak;
            shoutcast += getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate));
            trackInfoShoutcast = shoutcast;
          } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
          }
          // Empty values make onPrepareDialog hide the artist, album and year sections.
          trackInfoArtist = item.artist;
          trackInfoAlbum = item.album;
          trackInfoYear = item.year;
          trackInfoDescription = item.description;
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          differsFromLastBad(item.uri);
        }
      });
    }
  }

  /**
   * A dialog id is created once; later showDialog calls reuse that instance and run only
   * onPrepareDialog. That is why content is set in onPrepareDialog, and why removeDialog is called
   * wherever a fresh spinner is needed.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_GETTING_TRACK_INFO:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        // Cancelling the spinner while a task runs cancels the task and clears the pending fields.
        // With no task running, nothing else happens.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            if (pendingTask != null) {
              pendingTask.cancel(true);
              pendingTask = null;
              pendingTrackItem = null;
              removeDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }
        });
        break;
      case DIALOG_TRACK_INFO:
        LayoutInflater factory = LayoutInflater.from(Shoutcastradio_1578021512_c6d150ac68.this);
        // Inflated with a null parent because the AlertDialog supplies its own container. The view
        // is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this).setCancelable(true)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int buttonId) {
                // OK and cancel both clear showingTrackInfo, so the saved state no longer asks for
                // the dialog.
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              public void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            }).create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  /**
   * Runs on every showDialog. For the info dialog, it copies the trackInfo* fields into the view
   * and hides the heading, line and text views of each empty section. For the spinner, it starts
   * the lookup that matches the kind of pending item.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          // An empty or null title falls back to track_has_no_title.
          textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle :
              getString(R.string.track_has_no_title));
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
            // The scroll is posted so it runs after the new text is laid out; ScrollView limits
            // scrollTo to the current content height, so scrolling at once could cut the restored
            // offset short.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new Runnable() {
                public void run() {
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
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      // Copied to a local because the failure paths below clear pendingTrackItem while the item is
      // still needed.
      final AudioItem item = pendingTrackItem;
      if (item != null) {
        // A live stream fetches stream stats unless its uri is the last failure; in that case the
        // dialog is shown at once with empty stats. When StreamInfoListener gets no stats, it
        // stores the uri and shows this dialog again, so the second pass takes that branch instead
        // of looping.
        if (item.type.isLiveStream()) {
          if (differsFromLastBad(item.uri)) {
            pendingTrackItem = item;
            StreamInfoListener listener = new StreamInfoListener(this, item);
            StreamInfoTask task = new StreamInfoTask(listener);
            pendingTask = task;
            task.execute(new String[] { item.uri });
          } else {
            showTrackInfo(item, ShoutcastStats.empty());
          }
        } else {
          pendingTrackItem = item;
          TrackInfoListener listener = new TrackInfoListener(this, item);
          // Bundled assets are opened through AssetManager, prefixed by the playlist folder when
          // there is one: folder "radio" and uri "a.mp3" open "radio/a.mp3". openFd throws for an
          // asset that is stored compressed. Any IOException clears the pending state and posts
          // the failure toast.
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            pendingTask = task;
            try {
              String uri = item.uri;
              String folder = playlist != null ? playlist.folder : null;
              if (folder != null && !"".equals(folder)) {
                uri = folder + "/" + uri;
              }
              task.execute(new AssetFileDescriptor[] { getAssets().openFd(uri) });
            } catch (IOException ex) {
              ex.printStackTrace();
              pendingTask = null;
              pendingTrackItem = null;
              if (handler != null) {
                handler.post(new TrackInfoFailure(this, item));
              }
            }
          } else {
            HtmlInfoTask task = new HtmlInfoTask(listener);
            pendingTask = task;
            task.execute(new String[] { item.uri });
          }
        }
      } else {
        // With no pending item, the spinner is removed and a toast explains that there is no audio
        // to inspect.
        if (handler != null) {
          handler.post(new NoTrackRunnable(this));
        }
      }
    }
  }

  /**
   * Play, pause and stop need the bound service. Previous and next go to the service only when it
   * plays this playlist; otherwise they move this playlist's current index locally and redraw the
   * list. The indicators cycle the shuffle and repeat modes.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      Intent intent;
      if (id == R.id.play) {
        if (audioService != null) {
          // The service is given this playlist before the play action, so TRACK_INDEX refers to
          // it. Without a playlist, index 0 is sent.
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
          startService(intent);
          getEventName();
          getActivityTitleForAnalytics();
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (this.isPlayingThisPlaylist()) {
          intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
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
        if (this.isPlayingThisPlaylist()) {
          intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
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
        // The current mode comes from the saved preference first, so the toggle follows what was
        // stored last.
        Playlist.ShuffleMode mode = getCurrentPlaylistMode();
        if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
          setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat) {
        // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a playlist it
        // starts from OFF, so the first tap selects ONE_TRACK and is still applied to the service
        // and the preferences.
        Playlist.RepeatMode mode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        switch (mode) {
          case OFF:
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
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
   * The mode is applied to both this playlist and the service's playlist, which may be different
   * objects, and its enum name is then stored. getCurrentPlaylistMode and later playlist builds
   * pick it up from there. commit writes synchronously on the calling thread.
   */
  private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = mode;
    }
    Playlist aplaylist = audioService != null ? audioService.getPlaylist() : null;
    if (aplaylist != null) {
      aplaylist.shuffleMode = mode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(index_ids, mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private SharedPreferences getAudioPreferences() {
    return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The repeat mode reaches the service through its setter, then this playlist's field and the
   * preferences. The toast is skipped when the message is null or empty, as menu selections pass.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    SharedPreferences preferences = getAudioPreferences();
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(KEY_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Views must exist before any playlist is built, because updateRecyclerAdapter attaches to the
   * RecyclerView. Saved state is read before the load decision, because it changes the maximum age
   * sent to the manager and keeps the refresh flags.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent;
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Shoutcastradio_1578021512_c6d150ac68_activity_title);

    // The control bar is a ViewStub filled with radio_controls. NO_ID leaves the inflated root
    // with its own id from that layout, and the stub is hidden if inflation returns null.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // Other methods look the buttons up lazily too, so each lookup is guarded by a null check.
    // Their clicks go to onClick.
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

    if (iconResId == -1) {
      iconResId = AppInfo.getNameId(this);
    }

    // is there saved state?
    boolean gettingTrackInfo = false;
    if (savedInstanceState != null) {
      // A visible info dialog or a saved pending item both count as info in progress; that only
      // affects the maximum age chosen below.
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      gettingTrackInfo = showingTrackInfo;
      // These keys must match the ones written in onSaveInstanceState.
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackItem != null) {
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
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    intent = getIntent();
    boolean fromNotification = false;
    if (intent != null) {
      // The AutoPlayTrack extra is honoured only on a fresh start, so recreation does not replay
      // it. A launch from a notification also disables row-0 autoplay.
      autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayPending = savedInstanceState == null && !fromNotification;

    // is a playlist being retrieved?
    if (!Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.isLoading(this)) {
      // With the manager idle, an expandable playlist is requested with LOAD. The manager answers
      // with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver call
      // expandPlaylist. Anything else is built synchronously from the string arrays. With the
      // manager busy, the screen waits for its broadcast.
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021512_c6d150ac68_track_types, R.array.Shoutcastradio_1578021512_c6d150ac68_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        long maxAge = !showingTrackInfo && !gettingTrackInfo ? MAX_PLAYLIST_AGE : 0L;
        intent = new Intent(MANAGER_PREFIX + ".action.LOAD", null, this,
            Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
            SAVED_PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(intent);
      } else {
        // Uses the same key, source, modes and class-name id as expandPlaylist, so both
        // construction paths produce playlists that compare alike.
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = PLAYLIST_ID;
        Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
            R.array.Shoutcastradio_1578021512_c6d150ac68_track_files,
            R.array.Shoutcastradio_1578021512_c6d150ac68_track_titles,
            R.array.Shoutcastradio_1578021512_c6d150ac68_track_descriptions,
            R.array.Shoutcastradio_1578021512_c6d150ac68_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.shuffleMode = getCurrentPlaylistMode();
        resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
        resourceBuilder.id = getClass().getName();
        playlist = resourceBuilder.build();
        updateRecyclerAdapter();
      }
    } else {
      if (savedInstanceState == null) {
        // Only a fresh start recomputes expandability; after recreation the saved flags are kept.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578021512_c6d150ac68_track_types, R.array.Shoutcastradio_1578021512_c6d150ac68_track_files);
      }
      // Shows the refresh spinner while an expand is still running. startRefreshAnimation defers
      // it if the menu does not exist yet.
      if (Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }

    // -1 takes the text colour from the toolbar theme until a swatch colour arrives.
    applyToolbarColors(-1);
  }

  /**
   * False for a null uri or for the last failed uri; any other uri is worth fetching.
   */
  private boolean differsFromLastBad(String uri) {
    return uri != null && !uri.equals(lastBadHtml);
  }

  /**
   * Needs the bound cache service and a non-empty name, then checks whether the resolved path
   * exists on disk.
   */
  private boolean isCachedFilePresent(String fileName) {
    return audioCacheService != null && fileName != null && fileName.length() > 0
        && new File(audioCacheService.getFilePath(fileName)).exists();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Cancels any unfinished lookup and drops the pending item and the service reference. Unbinding
   * itself already happened in onStop.
   */
  @Override
  public void onDestroy() {
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingTrackItem = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * Before API level M the write-settings grant comes from the manifest at install time, so it is
   * treated as granted.
   */
  private boolean canWriteSettings() {
    boolean got = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      got = Settings.System.canWrite(this);
    }
    return got;
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Saves the scroll position and current track each time the screen leaves the foreground.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveListPosition();
    configurationRetained = false;
  }

  /**
   * Only expandable playlists refresh the ad when the screen returns.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.refresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults)
  {
    // Resumes the stored request when the first grant result is GRANTED. An empty array, which the
    // platform delivers for an interrupted request, counts as denied. Unknown codes go to the
    // superclass, and the pending fields are cleared in every case.
    switch (requestCode) {
      case PERMISSION_REQUEST_SET_RINGTONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAudioAs(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case PERMISSION_REQUEST_SET_NOTIFICATION:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAudioAs(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case PERMISSION_REQUEST_SET_ALARM:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAudioAs(pendingItemIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingPermissionRequest = -1;
    pendingItemIndex = -1;
  }

  /**
   * Stores the request and offers to open the system write-settings page for this package. The
   * answer comes through onActivityResult, which checks canWriteSettings again because the result
   * code carries no grant.
   */
  private void requestWriteSettingsPermission(int permissionRequest, int itemIndex) {
    pendingPermissionRequest = permissionRequest;
    pendingItemIndex = itemIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int button) {
            switch (button) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                startActivityForResult(intent, CODE_MANAGE_WRITE_SETTINGS);
                break;
              default:
                pendingPermissionRequest = -1;
                pendingItemIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface arg0) {
            pendingPermissionRequest = -1;
            pendingItemIndex = -1;
          }
        });
  }

  /**
   * OK and Cancel share one listener, which tells them apart by the button constant. Back or an
   * outside touch goes to the cancel listener instead.
   */
  private void showConfirmDialog(String message,
      DialogInterface.OnClickListener okCancel,
      DialogInterface.OnCancelListener cancel) {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, okCancel)
        .setNegativeButton(android.R.string.cancel, okCancel)
        .setOnCancelListener(cancel)
        .create();
    dialog.show();
  }

  /**
   * If writing settings is now allowed and a request is stored, it re-enters
   * setAudioWithPermission, which may still ask for storage permission. Otherwise the stored
   * request is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case CODE_MANAGE_WRITE_SETTINGS:
        if (canWriteSettings()) {
          if (pendingPermissionRequest != -1 && pendingItemIndex != -1) {
            setAudioWithPermission(pendingPermissionRequest, pendingItemIndex);
          }
        } else {
          pendingPermissionRequest = -1;
          pendingItemIndex = -1;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Share is forced into the action bar with its icon when shareMenuShown is set. Refresh is kept
   * only when needRefreshAction is set, and a deferred spinner is started now that the item
   * exists. The superclass's three-argument overload finishes the menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater minfletter = getMenuInflater();
    minfletter.inflate(R.menu.radio_list_options_menu, menu);
    if (shareMenuShown) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        int showMode = MenuItem.SHOW_AS_ACTION_ALWAYS;
        item.setShowAsAction(showMode);
        if (item != null) {
          item.setShowAsAction(showMode);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshAnimating) {
        startRefreshAnimation();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(minfletter, menu, false);
  }

  /**
   * Repeat items count as handled only when a playlist exists. Anything not handled goes to the
   * superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.stop:
        if (audioService != null) {
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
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
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      // The list position is saved first so the rebuilt adapter scrolls back to it; then a fresh
      // expand is forced.
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        getEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.share:
        // share the now playing text if possible, or the app name otherwise
        String shareText = "";
        // The service's now-playing text is used unless it equals no_track, and the current item's
        // uri is appended when it has one. Without a service track, the playlist's current row is
        // described instead.
        if (audioService != null && audioService.hasTrack()) {
          String title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, title);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.hasUrl()) {
            if (shareText.length() > 0) {
              shareText += " ";
            }
            shareText += currentItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          shareText = describeNowPlaying(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
          shareText = getString(R.string.listening_to, AppInfo.getAppName(this, iconResId));
        }
        intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        startActivity(intent);
        handled = true;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Stores the first fully visible row, or 0 when no row is fully visible, in the activity's own
   * preferences, together with the playlist's player state name and current index.
   * restoreScrollPosition reads listIndex back.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == RecyclerView.NO_POSITION) {
        index = 0;
      }

      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
          if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Writes the keys that onCreate reads. The dialog's scroll offset is taken from the live view
   * only while the dialog shows; otherwise the key is not written and onCreate defaults it to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View fview = trackInfoView.findViewById(R.id.scrollview);
      if (fview != null) {
        trackInfoScrollY = fview.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds AudioService with a START action and player type 3 unless a bind is complete or pending,
   * binds the cache service if needed, registers each local receiver that is not yet registered,
   * and refreshes the control bar from the service.
   */
  @Override
  public void onStart() {
    super.onStart();
    playerMode = PodcastPreferences.getPlayerType(this);
    Intent intent;
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        // LocalBroadcastManager delivers only within this process. Each filter lists the actions
        // its receiver compares against.
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        broadcastManager.registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED");
      filter.addAction(MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(MANAGER_PREFIX + ".broadcast.PLAYLIST_SAVED");
      filter.addAction(MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED");
      filter.addAction(MANAGER_PREFIX + ".broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
      }
    }
    refreshNowPlayingUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, cancels the cache pass,
   * unbinds, unregisters, and stops the refresh spinner. The service references themselves stay
   * set.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (playlistExpandable && !Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.isSaving(this)) {
      saveCurrentPlaylist();
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }
    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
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
    // Clearing the cached views makes setTrackTitle and the Stopped handler look them up again,
    // and lets refreshNowPlayingUi write the title anew.
    trackTitleView = null;
    seekBar = null;
    stopRefreshAnimation();
  }

  /**
   * Makes the row current. If the adapter has an item there and the service is known, it hands
   * this playlist to the service and sends a play action for the row. If the service is not bound
   * yet, it binds with the same intent and returns, leaving the UI refresh to the connection
   * callback.
   */
  private void playTrackAt(int itemIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(itemIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem current = adapter != null ? (AudioItem) adapter.getItem(itemIndex) : null;
    if (current != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemIndex);
      startService(intent);
      // Clearing trackTitleView lets refreshNowPlayingUi write the new track's title.
      trackTitleView = null;
      if (!serviceBound) {
        serviceBindRequested = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      refreshNowPlayingUi();
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Every broadcast is ignored while the service is missing or plays another playlist.
     * STATE_CHANGED is mapped through PlaybackState.valueOf, so its extra must be an exact
     * constant name.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlayingThisPlaylist()) {
        return;
      }
      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
        switch (AudioService.PlaybackState.valueOf(state)) {
          // Preparing and Playing show the pause button and stop the blink; Preparing also resets
          // the seek bar and the time to 0:00. Stopped resets them too and blanks the title unless
          // it already shows no_track. Paused starts the blink. Each state change then redraws the
          // list.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            if (blinkToggle != null && timeCurrentView != null) {
              blinkToggle.stop();
              timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            updatePlayPauseButtons(false);
            if (blinkToggle != null && timeCurrentView != null) {
              blinkToggle.stop();
              timeCurrentView.setVisibility(View.VISIBLE);
            }
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          case Playing:
            refreshNowPlayingUi();
            updatePlayPauseButtons(true);
            if (blinkToggle != null && timeCurrentView != null) {
              blinkToggle.stop();
              timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            updatePlayPauseButtons(false);
            if (blinkToggle != null) {
              blinkToggle.start();
            }
            break;
          default:
            break;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPosition);
          setTimeText(TimeFormatter.format(seekPosition));
        } else {
          int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(seekPosition));
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        if (nowPlaying == null || nowPlaying.length() == 0) {
          // An empty text becomes no_track. A non-empty text is blanked while the service is
          // stopped and the title is not already no_track.
          nowPlaying = getString(R.string.no_track);
        } else if (audioService != null &&
            audioService.getState() == AudioService.PlaybackState.Stopped &&
            statusText != null && !statusText.equals(getString(R.string.no_track))) {
          nowPlaying = "";
        }
        setTrackTitle(nowPlaying);
      } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        // Error messages replace the title; a broadcast without a message changes nothing.
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * True only when both are present and the service's playlist is this screen's playlist.
   */
  private boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null &&
        playlist.isSameAs(audioService.getPlaylist());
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

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  // hands the freshly loaded playlist to the audio service, keeping its current track
  private void syncWithServicePlaylist(Playlist loadedPlaylist) {
    // Nothing happens without a service or a loaded playlist. When the service has no playlist, it
    // simply receives the loaded one.
    if (audioService != null && loadedPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // When the service holds another object that isSameAs the loaded playlist, the loaded copy
        // takes the service's current index. If that index no longer points at the service's
        // current item, the item is found again by identity and then by uri. A service playlist
        // unrelated to the loaded one makes the method return without changes.
        if (servicePlaylist != playlist) {
          if (!servicePlaylist.isSameAs(loadedPlaylist)) {
            return;
          }
          int currentIndex = servicePlaylist.getCurrentIndex();
          // For example, if the service playlist's row 2 holds a different item than the service's
          // current item, and that item is row 5 of the loaded playlist, 5 is used. If it is found
          // neither by item nor by uri, -1 results, which isValidIndex rejects.
          if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex),
              audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              currentIndex = loadedPlaylist.indexOf(currentItem);
              if (currentIndex == -1) {
                currentIndex = loadedPlaylist.indexOf(currentItem.uri);
              }
            } else {
              currentIndex = -1;
            }
          }
          if (loadedPlaylist.isValidIndex(currentIndex)) {
            loadedPlaylist.setCurrentIndex(currentIndex);
          }
        }
        loadedPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(loadedPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Applies the manager's results. Loaded and expanded playlists are read from the manager's
   * static slot, the broadcast is only a signal, and errors stop the refresh spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // samePlaylist is decided before the playlist is replaced. It is false without a service, or
      // when the service's playlist differs from this one; a service with no playlist counts as
      // the same.
      if ((MANAGER_PREFIX + ".broadcast.PLAYLIST_LOADED").equals(action)) {
        boolean samePlaylist = true;
        if (audioService == null || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSameAs(playlist)) {
          samePlaylist = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getCurrentPlaylistMode();
        // Repeat starts OFF and shuffle follows the saved preference. The loaded playlist is then
        // synced with the service, shown, and saved back through the manager.
        Playlist loadedPlaylist = Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncWithServicePlaylist(playlist);
          updateRecyclerAdapter();
          saveCurrentPlaylist();
          if (samePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          refreshNowPlayingUi();
          // A paused service on this playlist restarts the time blink after the new playlist is
          // shown.
          if (audioService != null && isPlayingThisPlaylist()
              && audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinkToggle != null) {
              blinkToggle.start();
            }
          }
        }
      } else if ((MANAGER_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
        // When no saved copy is loaded, the playlist is expanded from the resources, which also
        // starts the refresh spinner.
        expandPlaylist();
      } else if ((MANAGER_PREFIX + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
        // Handled like PLAYLIST_LOADED, except that nothing is saved here, because expandPlaylist
        // already asked the manager to save after expanding. The refresh spinner stops whether or
        // not a playlist arrived.
        boolean samePlaylist = true;
        if (audioService == null || audioService.getPlaylist() != null
            && !audioService.getPlaylist().isSameAs(playlist)) {
          samePlaylist = false;
        }
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getCurrentPlaylistMode();
        Playlist loadedPlaylist = Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncWithServicePlaylist(playlist);
          updateRecyclerAdapter();
          if (samePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        stopRefreshAnimation();
      } else if ((MANAGER_PREFIX + ".broadcast.PLAYLIST_SAVED").equals(action)) {
      } else if ((MANAGER_PREFIX + ".broadcast.ERROR").equals(action)) {
        String description = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
        if (description != null) {
          // PlaylistStatus.valueOf needs an exact constant name. Only ERROR_EXPANDING changes the
          // UI.
          PlaylistStatus status = PlaylistStatus.valueOf(description);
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

  /**
   * Reconciles cache records with this playlist on a background thread and returns whether any
   * record changed. The activity field must be set before execute, as AudioCacheServiceConnection
   * does.
   */
  final class CacheSyncTask extends AsyncTask {
    Shoutcastradio_1578021512_c6d150ac68 activity;

    /**
     * Downloaded entries are locked while caching is enabled and their file exists, and unlocked
     * or reset when the file is gone. With auto-download on, queued entries start downloading. The
     * service's current row is marked streaming, playing or paused, and other rows still marked
     * playing or streaming become stopped.
     */
    @Override
    protected final Object doInBackground(Object[] args) {
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      if (currentPlaylist != null && activity.audioCacheService != null) {
        boolean cacheEnabled = CacheSettings.isCacheEnabled();
        boolean autoQueue = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          AudioItem serviceItem = samePlaylist ? activity.audioService.getCurrentItem() :
              AudioItem.empty();
          int count = activity.playlist.size();
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
              boolean inService = item.isSameAs(serviceItem);
              if (activity.audioCacheService.isDownloaded(uri)) {
                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                if (cacheItem.locked) {
                  // unlock only if the file is gone
                  if (!(cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName))) {
                    activity.audioCacheService.setLocked(uri, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                    activity.audioCacheService.setLocked(uri, true);
                  } else {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                if (autoQueue && state == CacheItem.CacheState.QUEUED) {
                  if (item.isDownloadable() && !item.type.isLiveStream()) {
                    activity.audioCacheService.downloadFile(item.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING ||
                    state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !inService)) {
                  // Rows the service is not playing lose a stale PLAYING or STREAMING state.
                  activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The service's current row is handled last, so its status overrides anything set
              // above for it.
              if (samePlaylist && inService) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                  } else {
                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else if (activity.audioService.isPaused()) {
                  activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else {
          // Without the audio service, only the lock and DOWNLOADED reconciliation runs. Rows with
          // a locked file that is present, or with a state other than DOWNLOADED, are skipped.
          int count = activity.playlist.size();
          for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
              if (activity.audioCacheService.isDownloaded(uri)) {
                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                if (cacheItem.locked) {
                  if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                    continue;
                  }
                  activity.audioCacheService.setLocked(uri, false);
                } else {
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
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
        AudioCacheService service = activity.audioCacheService;
      }
      return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
      // The list is redrawn only after a pass that completed and changed something.
      Boolean changed = (Boolean) result;
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Shows pause while this playlist plays and play otherwise. The argument is combined with
   * isPlayingThisPlaylist, so playback of another playlist shows play here.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    isPlaying = isPlaying && isPlayingThisPlaylist();
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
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
   * Creates the adapter on first use or swaps in the new playlist, then restores the saved scroll.
   * If the service is already bound, any pending autoplay runs; autoPlayPending is cleared only
   * when one of the autoplay branches ran, and with neither set the method returns early.
   */
  private void updateRecyclerAdapter() {
    if (recyclerView == null) {
      return;
    }
    PlaylistAdapter adapter;
    if (recyclerView.getAdapter() == null) {
      adapter = new PlaylistAdapter(this, this, this,
          playlist, R.layout.audio_list_row_shoutcastradio_1578021512_c6d150ac68);
      recyclerView.setAdapter(adapter);
    } else {
      adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreScrollPosition();
    if (playlist != null && audioService != null) {
      // The intent's track index wins over row 0 and is used once. It plays only if the service is
      // stopped, or paused on another playlist.
      if (autoPlayTrackIndex >= 0) {
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
          playTrackAt(autoPlayTrackIndex);
        }
        autoPlayTrackIndex = -1;
      } else if (autoPlayPending) {
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
          playTrackAt(0);
        }
      } else {
        return;
      }
      autoPlayPending = false;
    }
  }

  /**
   * Falls back to row 0 when no position was saved.
   */
  private void restoreScrollPosition() {
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      int listIndex = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * Priority order: the saved preference, then this playlist's mode, then the service's, then
   * SEQUENTIAL. valueOf throws for a saved name that is not a constant.
   */
  private Playlist.ShuffleMode getCurrentPlaylistMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences preferences = getAudioPreferences();
    String saved = preferences != null ? preferences.getString(index_ids, null) : null;
    if (saved != null) {
      mode = Playlist.ShuffleMode.valueOf(saved);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (this.audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * The intent carries only the file name, so the playlist to save is handed over through the
   * manager's static slot before the SAVE command.
   */
  private void saveCurrentPlaylist() {
    Intent intent = new Intent(MANAGER_PREFIX + ".action.SAVE", null,
        this, Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
        SAVED_PLAYLIST_FILENAME);
    Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.setLoadedPlaylist(playlist);
    startService(intent);
  }

  /**
   * Seeds the manager's slot with a playlist carrying the key, id and modes, then passes the four
   * resource ids so the service can build the tracks and save them afterwards. The outcome returns
   * as PLAYLIST_EXPANDED or as an ERROR broadcast.
   */
  private void expandPlaylist() {
    Intent intent = new Intent(MANAGER_PREFIX + ".action.EXPAND", null,
        getApplicationContext(),
        Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.key = PLAYLIST_ID;
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getCurrentPlaylistMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.id = getClass().getName();
    Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.setLoadedPlaylist(builder.build());
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1578021512_c6d150ac68_track_files);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1578021512_c6d150ac68_track_titles);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1578021512_c6d150ac68_track_descriptions);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1578021512_c6d150ac68_track_types);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
        SAVED_PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshAnimation();
  }

  /**
   * Acts only while the service plays this playlist. The title is set only when trackTitleView is
   * null. The position shows 0:00 for -1 or when there is no track, one-second polling starts
   * while playing, and the buttons are synced.
   */
  private void refreshNowPlayingUi() {
    if (audioService != null) {
      if (isPlayingThisPlaylist()) {
        if (audioService.hasTrack()) {
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int time = audioService.getPosition();
          String timeString = (time != -1) ? TimeFormatter.format(time) : "0:00";
          setTimeText(timeString);
          if (audioService.isPlaying()) {
            if (timeCurrentView != null) {
              timeCurrentView.postDelayed(progressUpdater, 1000);
            }
          }
        } else {
          setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

  /**
   * Expanding the refresh item's action view shows the spinner. Without the item yet,
   * refreshAnimating records the request so onCreateOptionsMenu can start it later.
   */
  private void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      refreshAnimating = false;
    } else {
      refreshAnimating = true;
    }
  }

  /**
   * Clears the deferred flag as well, so a menu built later does not start a spinner.
   */
  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    refreshAnimating = false;
  }

  private void setTimeText(String timeText) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeText);
    }
  }

  /**
   * statusText is updated even when the view is missing, so it can be saved and compared with
   * no_track.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * On connection it stores the service from the binder's serviceRef, marks it bound, calls
   * selectFile and mergeAndDelete with the shared and per-screen cache file names, and starts a
   * CacheSyncTask bound to this activity.
   */
  class AudioCacheServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
      cacheServiceBound = true;
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.mergeAndDelete("Shoutcastradio_1578021512_c6d150ac68_cache.dat");
      cacheTask = new CacheSyncTask();
      cacheTask.activity = Shoutcastradio_1578021512_c6d150ac68.this;
      cacheTask.execute();
    }

    /**
     * Only the bound flag is cleared; audioCacheService still refers to the old instance.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      cacheServiceBound = false;
      pendingDownload = null;
    }
  }

  class AudioServiceConnection implements ServiceConnection {
    /**
     * Refreshes the UI and resumes the pause blink first. If the service already holds a non-empty
     * playlist that isSameAs this one, the service's object is adopted, so both share one state;
     * if it holds none or an empty one, it receives this playlist; a different playlist is left
     * alone. Pending autoplay runs last.
     */
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder binder) {
      audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
      serviceBound = true;
      refreshNowPlayingUi();
      if (audioService != null && isPlayingThisPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        if (blinkToggle != null) {
          blinkToggle.start();
        }
      }
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.isSameAs(servicePlaylist)) {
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
        // The explicit index wins. Both autoplay flags are cleared so row 0 does not also play.
        // Either plays only while the service is stopped, or paused on another playlist.
        boolean canAutoPlay = audioService.isStopped()
            || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
        if (autoPlayTrackIndex >= 0) {
          if (canAutoPlay) {
            playTrackAt(autoPlayTrackIndex);
          }
          autoPlayTrackIndex = -1;
          autoPlayPending = false;
          return;
        }
        if (autoPlayPending) {
          if (canAutoPlay) {
            playTrackAt(0);
          }
          autoPlayPending = false;
        }
      }
    }

    /**
     * audioService is left set. With serviceBound false, playTrackAt will bind again.
     */
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      serviceBound = false;
    }
  }

  /**
   * Each run writes the service position, showing 0:00 when it is -1, and posts itself again a
   * second later while the service plays, so polling ends by itself once playback stops. The seek
   * bar's queue is used when the seek bar exists, otherwise the time view's.
   */
  class PositionUpdater implements Runnable {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int time = audioService.getPosition();
          if (time != -1) {
            seekBar.setProgress(time);
            setTimeText(TimeFormatter.format(time));
          } else {
            seekBar.setProgress(time);
            setTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        } else {
          int time = audioService.getPosition();
          if (time != -1) {
            setTimeText(TimeFormatter.format(time));
          } else {
            setTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            timeCurrentView.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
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
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Marks that the instance is being retained over a configuration change; onPause clears the
   * mark.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    configurationRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Posted through the handler after a failed lookup. It removes the spinner and shows
   * no_track_info_for_audio.
   */
  static class TrackInfoFailure implements Runnable {
    private Shoutcastradio_1578021512_c6d150ac68 activity;
    private AudioItem failedTask;

    public TrackInfoFailure(Shoutcastradio_1578021512_c6d150ac68 activity,
                            AudioItem failedTask) {
      this.activity = activity;
      this.failedTask = failedTask;
    }

    public void run() {
      activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
      Toast toast = Toast.makeText(activity, R.string.no_track_info_for_audio,
          Toast.LENGTH_LONG);
      if (toast != null) {
        toast.show();
      }
    }
  }

  /**
   * Posted when the spinner is prepared without a pending item. It removes the spinner and shows
   * no_audio_to_get_info.
   */
  static class NoTrackRunnable implements Runnable {
    private Shoutcastradio_1578021512_c6d150ac68 activity;

    public NoTrackRunnable(Shoutcastradio_1578021512_c6d150ac68 activity) {
      this.activity = activity;
    }

    public void run() {
      activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
      Toast toast = Toast.makeText(activity, R.string.no_audio_to_get_info,
          Toast.LENGTH_LONG);
      if (toast != null) {
        toast.show();
      }
    }
  }

  /**
   * Receives stream stats for one live item and routes them either to showTrackInfo or back
   * through the spinner dialog.
   */
  static class StreamInfoListener implements StreamInfoTask.Listener {
    private Shoutcastradio_1578021512_c6d150ac68 activity;
    private AudioItem pendingItem;

    public StreamInfoListener(Shoutcastradio_1578021512_c6d150ac68 activity,
                              AudioItem pendingItem) {
      this.activity = activity;
      this.pendingItem = pendingItem;
    }

    @Override
    public void onStatsLoaded(ShoutcastStats stats) {
      if (activity == null) {
        return;
      }

      // Real stats go straight to showTrackInfo. A null or empty result stores the uri as the last
      // failure and shows the spinner again, so onPrepareDialog then displays what the item itself
      // knows.
      if (stats != null && stats != ShoutcastStats.empty()) {
        activity.showTrackInfo(pendingItem, stats);
      } else {
        // remember the failed stream and show what is known about it instead
        AudioItem stream = pendingItem;
        activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
        activity.lastBadHtml = stream.uri;
        activity.showDialog(DIALOG_GETTING_TRACK_INFO);
      }
    }
  }

  /**
   * Receives tag data or failures for a file or asset lookup and passes them to the activity's
   * dialogs.
   */
  static class TrackInfoListener implements TrackInfoTask.Listener {
    private Shoutcastradio_1578021512_c6d150ac68 activity;
    private AudioItem pendingItem;

    public TrackInfoListener(Shoutcastradio_1578021512_c6d150ac68 activity,
                             AudioItem pendingItem) {
      this.activity = activity;
      this.pendingItem = pendingItem;
    }

    /**
     * Writes album, artist and year into the pending item itself and keeps its old title when none
     * was found. It clears lastBadHtml and shows the dialog with no stream stats.
     */
    @Override
    public void onTrackInfoLoaded(String title, String album, String artist, String year) {
      if (activity == null) {
        return;
      }

      final AudioItem audio = pendingItem;
      if (audio != null) {
        activity.lastBadHtml = "";
        audio.album = album;
        audio.artist = artist;
        audio.year = year;
        audio.title = (title != null) ? title : audio.title;
        activity.showTrackInfo(audio, ShoutcastStats.empty());
      }
    }

    /**
     * Records the failed uri, clears the pending lookup and removes the spinner.
     */
    @Override
    public void onTrackInfoFailed() {
      if (activity == null) {
        return;
      }

      final AudioItem audio = pendingItem;
      if (audio != null) {
        activity.lastBadHtml = audio.uri;
      }
      activity.pendingTask = null;
      activity.pendingTrackItem = null;
      if (activity.handler != null) {
        activity.handler.post(new TrackInfoFailure(activity, audio));
      }
    }

    /**
     * Removes the spinner and names the item's title in no_mp3_for_audio. Unlike
     * onTrackInfoFailed, it leaves pendingTask, pendingTrackItem and lastBadHtml unchanged.
     */
    public void onAudioUriFailed(AudioItem item) {
      if (activity == null) {
        return;
      }

      final AudioItem audio = item;
      if (activity.handler != null) {
        activity.handler.post(new Runnable() {
          public void run() {
            activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
            Toast toast = Toast.makeText(activity,
                activity.getString(R.string.no_mp3_for_audio, audio.title),
                Toast.LENGTH_LONG);
            if (toast != null) {
              toast.show();
            }
          }
        });
      }
    }
  }
}
