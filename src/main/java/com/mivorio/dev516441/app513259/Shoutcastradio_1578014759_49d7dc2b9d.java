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
 * Audio activity.
 */
public class Shoutcastradio_1578014759_49d7dc2b9d extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ContextMenuListener {
  /**
   * Resource id of the app name.
   */
  int appNameResId = -1;
  /**
   * Current activity-specific request code for permissions/settings
   */
  private int pendingRequestCode = -1;
  /**
   * Playlist index of the item waiting for a permission or setting.
   */
  private int pendingItemIndex = -1;
  /**
   * Saved toolbarColor from {@link #onToolbarSwatchReady}
   */
  private int toolbarColor;
  /**
   * Last status text shown as the track title.
   */
  private String statusText;
  /**
   * Current player type.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Default toast.
   */
  private Toast toast = null;
  /**
   * Current toolbar/'now playing' bar text color.
   */
  private int textColor = -536870913;
  /**
   * Current toolbar/'now playing bar' tint color, calculated from text color
   */
  private int tintColor = -536870913;
  /**
   * Audio service connection.
   */
  private ServiceConnection audioServiceConnection;
  /**
   * Audio service bound.
   */
  private boolean serviceBound = false;
  /**
   * Audio service bind requested.
   */
  private boolean serviceBindRequested = false;
  /**
   * Audio service ref
   */
  private AudioService audioService;
  /**
   * Cache service connection.
   */
  private ServiceConnection audioCacheConnection;
  /**
   * Cache service bound.
   */
  private boolean cacheServiceBound;
  /**
   * Audio cache service ref
   */
  private AudioCacheService audioCacheService;
  /**
   * Ringtones enabled according to app config.
   */
  private boolean ringtoneEnabled = false;
  /**
   * Notifications enabled according to app config.
   */
  private boolean notificationEnabled = false;
  /**
   * Alarms enabled according to app config.
   */
  private boolean alarmEnabled = false;
  /**
   * Options sharing enabled according to app config.
   */
  private boolean shareEnabled = true;
  /**
   * Main menu sharing enabled according to app config.
   */
  private boolean shareMenuEnabled = true;
  /**
   * True if blink time visible.
   */
  private boolean blinkVisible = false;
  /**
   * Local broadcast manager.
   */
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Audio service receiver.
   */
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Set ringtone service receiver.
   */
  private SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Playlist manager receiver.
   */
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Cache store.
   */
  private TrackInfoLoader cacheStore;
  /**
   * Current playlist.
   */
  private Playlist playlist;
  /**
   * Playlist is expandable flag.
   */
  private boolean playlistExpandable;
  /**
   * Auto-play requested flag.
   */
  private boolean autoPlayPending;
  /**
   * Auto-playing track index.
   *
   * Valid only if >= 0
   */
  private int autoPlayTrack = -1;
  /**
   * Recycler view.
   */
  protected RecyclerView recyclerView;
  /**
   * layout manager used by recycler view.
   */
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh action item.
   */
  private MenuItem refreshMenuItem;
  /**
   * Flag: start the refresh progress once the refresh action is ready.
   */
  private boolean progressWhenReady;
  /**
   * Refresh needed flag.
   */
  private boolean refreshNeeded;

  /**
   * Handler for posting UI updates.
   */
  private final Handler handler;
  /**
   * Time display current.
   */
  private TextView timeCurrentView;
  /**
   * Track title.
   */
  private TextView trackTitleView;
  /**
   * Seekbar.
   */
  private SeekBar seekBar;
  /**
   * Blink time timer to blink the time display.
   */
  private BlinkTimer blinkTimer;
  /**
   * Play button.
   */
  private ImageButton playButton;
  /**
   * Pause button.
   */
  private ImageButton pauseButton;
  /**
   * Track info dialog contents.
   */
  int trackInfoScrollY;
  /**
   * Track info dialog fields are filled by showTrackInfo or by the track info listener just before
   * showDialog(2), read by onPrepareDialog to fill the dialog, and written to and restored from
   * the saved instance state, so an open dialog keeps its contents across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  /**
   * Holds the stream status lines built in showTrackInfo; it is set to an empty string for
   * non-stream tracks, and onPrepareDialog then hides the whole section.
   */
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Stop button.
   */
  private ImageButton stopButton;
  /**
   * Item whose track info is being loaded.
   */
  AudioItem pendingItem;
  /**
   * Cache sync task.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Last bad 7 HTML
   */
  volatile String lastBadHtml;
  /**
   * Track info view.
   */
  private View trackInfoView;
  /**
   * Current track info task.
   */
  TrackInfoTask currentTask;
  /**
   * Showing track info
   */
  boolean showingTrackInfo;
  /**
   * Checks whether the parent activity is reachable.
   */
  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
  /**
   * True while a non-configuration instance is being retained.
   */
  private boolean retainedInstance;
  private static boolean defaultEnabled = true;
  /**
   * Display rotation at creation.
   */
  private int lastRotation = -1;

  /**
   * Request code for the system write-settings screen started in requestWriteSettingsPermission
   * and matched in onActivityResult; it differs from the codes 1, 2 and 3 that
   * setRingtoneWithPermission uses for runtime permission requests, so the two result paths cannot
   * be confused.
   */
  private static final int NON_PERMISSION_REQUEST_CODE = 50;

  /**
   * Builds the share or now-playing text from the item's title, an optional parenthesised list of
   * album, artist and year, and the item uri when it has one; with no title the uri alone is used,
   * and a null item gives an empty line inside the listening_to string.
   */
  private String buildNowPlayingText(AudioItem item) {
    String line = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String album = item.album;
        String artist = item.artist;
        String year = item.year;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        line = title;
        // Parentheses are added only when at least one of album, artist or year is non-empty, so a
        // bare title such as "Song" stays "Song" and never becomes "Song ()".
        if (hasAlbum || hasArtist || hasYear) {
          line += " (";
          // spacerNeeded records whether a part has already been written, so ", " goes only
          // between parts that are present; for example, an empty album with artist "B" and year
          // "1999" gives "(B, 1999)" with no leading comma.
          boolean spacerNeeded = false;
          if (hasAlbum) {
            line += album;
            spacerNeeded = true;
          }
          if (hasArtist) {
            if (spacerNeeded) {
              line += ", ";
            }
            line += artist;
            spacerNeeded = true;
          }
          if (hasYear) {
            if (spacerNeeded) {
              line += ", ";
            }
            line += year;
          }
          line += ")";
        }
        // The uri goes after the title block, separated by one space, so title "Song", album "A"
        // and a url item give "Song (A)", a space, then the uri.
        if (item.hasUrl()) {
          if (line.length() > 0) {
            line += " ";
          }
          line += item.uri;
        }
      } else {
        // An item without a title falls back to its uri; if the uri is empty too, line stays empty
        // and only the listening_to wrapper remains.
        String url = item.uri;
        if (url != null && url.length() > 0) {
          line = item.uri;
        }
      }
    }
    // The assembled line is passed as the format argument of the listening_to resource, so callers
    // always get the wrapped form and never the bare line.
    return getString(R.string.listening_to, line);
  }

  /**
   * ringtoneType is the context menu code 1, 2 or 3, and it also serves as the permission request
   * code, which is why onRequestPermissionsResult switches on 1 to 3; the code and index are
   * stored first so that the dialog callbacks and the permission result can find the pending item
   * later.
   */
  private void setRingtoneWithPermission(int ringtoneType, int itemIndex) {
    pendingRequestCode = ringtoneType;
    pendingItemIndex = itemIndex;
    if (ContextCompat.checkSelfPermission(this,
        "android.permission.WRITE_EXTERNAL_STORAGE")
        != PackageManager.PERMISSION_GRANTED) {
      // When the system advises a rationale, a dialog explains why storage access is needed before
      // the request is made; otherwise the request is made at once.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          "android.permission.WRITE_EXTERNAL_STORAGE")) {
        String message = getString(R.string.file_save_permission_request);
        showPermissionDialog(message,
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // The request reuses pendingRequestCode, so the answer arrives in
                    // onRequestPermissionsResult under the same 1, 2 or 3 case that started it.
                    ActivityCompat.requestPermissions(Shoutcastradio_1578014759_49d7dc2b9d.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        pendingRequestCode);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    // Declining clears the pending pair so that a later settings or permission
                    // result cannot act on this abandoned request.
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                    break;
                  default:
                    pendingRequestCode = -1;
                    pendingItemIndex = -1;
                    break;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialogInterface) {
                // Dismissing the dialog with back or an outside tap is treated the same as Cancel.
                pendingRequestCode = -1;
                pendingItemIndex = -1;
              }
            });
      } else {
        // Without a rationale the request goes straight to the system, using the menu code as the
        // request code.
        ActivityCompat.requestPermissions(this,
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
            ringtoneType);
      }
    } else {
      // With the permission already held, the menu code is turned into a type at once: 1 and 2 map
      // to themselves and 3 maps to 4, the alarm type according to getRingtoneTypeName.
      switch (ringtoneType) {
        case 1:
          setRingtoneFromItem(itemIndex, 1);
          break;
        case 2:
          setRingtoneFromItem(itemIndex, 2);
          break;
        case 3:
          setRingtoneFromItem(itemIndex, 4);
          break;
      }
      // The pending pair is cleared only on this synchronous path; the asynchronous paths clear it
      // in their own callbacks.
      pendingRequestCode = -1;
      pendingItemIndex = -1;
    }
  }

  /**
   * Called from the stream info listener, so it clears the running task and pending item and then
   * posts the dialog work to the handler, which was created in the constructor on the activity's
   * thread, because dialogs must be shown from that thread.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
    currentTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public final void run() {
          // removeDialog, not dismissDialog, so the progress dialog is thrown away and is created
          // again by the next showDialog(3).
          removeDialog(3);
          String meta;
          // A null stats, or the object returned by ShoutcastStats.empty() compared by reference,
          // gives only the item title and an empty stream section, which onPrepareDialog then
          // hides.
          if (stats != null && stats != ShoutcastStats.empty()) {
            String separator = System.getProperty("line.separator");
            String title;
            // For example, title "Jazz" and song title "Radio X" give "Jazz", two line
            // separators, then "Radio X".
            if (stats.getSongTitle().length() <= 0) {
              title = item.title;
            } else {
              title = item.title + separator + separator + stats.getSongTitle();
            }
            trackInfoTitle = title;
            String streamStatus;
            // Any non-zero status counts as online.
            if (stats.status != 0) {
              streamStatus = getString(R.string.metadata_status_online);
            } else {
              streamStatus = getString(R.string.metadata_status_offline);
            }
            // Builds five lines joined by the platform line separator: status, current and unique
            // listeners, peak listeners, maximum listeners and bitrate, each taken from a
            // formatted string resource.
            meta = streamStatus + separator
                 + getString(R.string.metadata_current_listeners,
                       stats.currentListeners, stats.uniqueListeners)
                 + separator
                 + getString(R.string.metadata_peak_listeners,
                       stats.peakListeners)
                 + separator
                 + getString(R.string.metadata_max_listeners,
                       stats.maxListeners)
                 + separator
                 + getString(R.string.metadata_bitrate, stats.bitrate);
          } else {
            String title = item.title;
            trackInfoTitle = title;
            meta = "";
          }
          trackInfoShoutcast = meta;
          // Streams have no artist, album or year here; setting them to empty strings makes
          // onPrepareDialog hide those sections instead of showing values left from an earlier
          // track.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          // showingTrackInfo is set before showDialog(2) because onPrepareDialog fills the views
          // only while this flag is true; the scroll offset is reset so the new dialog opens at
          // the top.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Returns false for a null url or for the url whose stats fetch last failed (lastBadHtml), so
   * onPrepareDialog does not fetch a stream again right after a failed attempt; for example, once
   * "u" has failed, isNewHtml("u") is false until another url fails.
   */
  private boolean isNewHtml(String html) {
    boolean newHtml = html != null;
    if (newHtml) {
      newHtml = !html.equals(lastBadHtml);
    }
    return newHtml;
  }

  /**
   * One click listener serves both buttons; it tells them apart by the button constant it
   * receives, and the cancel listener covers dismissal without any button.
   */
  private void showPermissionDialog(String message,
      DialogInterface.OnClickListener clickListener,
      DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create().show();
  }

  /**
   * Null or empty text shows nothing; otherwise one lazily created Toast is reused and its text
   * replaced, so repeated shuffle or repeat taps update a single toast rather than creating a new
   * one each time.
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * A textColor of -1 means the color is taken from the toolbar theme; if the theme attribute does
   * not resolve, the previous textColor is kept. The chosen color then tints the play, pause and
   * stop icons and colours the title and time text, while tintColor is derived from it and stored.
   */
  private void applyToolbarColor(int textColor) {
    if (textColor == -1) {
      int idx = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (idx != 0) {
        this.textColor = ThemeUtils.getTextColor(
            ThemeUtils.getThemedContext(this, idx));
      }
    } else {
      this.textColor = textColor;
    }
    tintColor = this.textColor;
    // tintColor starts as the text color and is replaced by the theme's accent color only when the
    // toolbar theme resolves.
    int idx = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (idx != 0) {
      tintColor = ThemeUtils.getAccentColor(
          ThemeUtils.getThemedContext(this, idx), this.textColor);
    }
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackView = (TextView)findViewById(R.id.track_title);
    if (trackView != null) {
      trackView.setTextColor(this.textColor);
    }
    TextView currView = (TextView)findViewById(R.id.time_current);
    if (currView != null) {
      currView.setTextColor(this.textColor);
    }
    ImageView stopView = (ImageView)findViewById(R.id.stop);
    if (stopView != null) {
      stopView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The first parameter is used as the playlist index and the second as the type 1, 2 or 4. The
   * checks run in order (storage mounted, playlist present, valid index and item, not a live
   * stream, phone radio present for type 1), each failure ends in a long toast, and success hands
   * the item, folder and type to SetRingtoneService.
   */
  private void setRingtoneFromItem(int ringtoneType, int type) {
    if (isExternalStorageMounted()) {
      AudioItem item = null;
      if (playlist != null) {
        if (playlist.isValidIndex(ringtoneType)) {
          item = playlist.getItem(ringtoneType);
        }
        if (item != null) {
          // Live streams have no file to copy, so they are refused, and the refusal names the
          // requested kind of sound.
          if (item.type.isLiveStream()) {
            Toast.makeText(this,
                getString(
                    R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
          } else if (!hasCellularRadio()
              && type == 1) {
            Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG
            ).show();
          } else {
            Intent intent = new Intent(this,
                SetRingtoneService.class);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM",
                item);
            // The playlist folder goes with the item so the service can find the file relative to
            // it.
            intent.putExtra(
                "com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER",
                playlist.folder);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE",
                type);
            startService(intent);
          }

        } else {
          Toast.makeText(this,
              R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG
          ).show();
        }
      } else {
        Toast.makeText(this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG
        ).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(type)),
          Toast.LENGTH_LONG
      ).show();
    }
  }

  /**
   * The view is looked up lazily and cached; onStop does not clear this cached time view, unlike
   * the title and seek bar.
   */
  private void setTimeText(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Plays the track at index: the index is set on the activity playlist, the item is looked up
   * through the adapter, so index is an adapter position, and a play intent with TRACK_INDEX is
   * started. Nothing happens when the adapter has no item there or the service is not yet
   * connected.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    // recyclerView is set in onCreate, so this method must not run before onCreate.
    PlaylistAdapter adapter =
        (PlaylistAdapter) recyclerView.getAdapter();
    AudioItem item = null;
    if (adapter != null) {
      item = (AudioItem) adapter.getItem(index);
    }
    if (item != null) {
      if (audioService != null) {
        // The service gets this playlist, with auto-play cleared, before the play request,
        // so the index in the intent refers to these tracks.
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
        intent.putExtra(
            "com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
            index);
        startService(intent);
        // Clearing the cached title view makes updateNowPlayingUi read the new now-playing text
        // from the service, because that method sets the title only when trackTitleView is null.
        trackTitleView = null;
        // If the connection is not up, the same play intent is used to bind, and
        // onServiceConnected refreshes the bar; otherwise the bar is refreshed right away.
        if (!serviceBound) {
          serviceBindRequested = true;
          bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateNowPlayingUi();
        }
      }
    }
  }

  /**
   * statusText is stored even when the view is missing, because it is saved in onSaveInstanceState
   * and compared against the no_track text when playback stops.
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
   * Only 1, 2 and 4 are accepted; the menu code 3 must first be mapped to 4, because any other
   * value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int type) {
    int typeNameResId;
    switch (type) {
      case 1:
        typeNameResId = R.string.ringtone;
        break;
      case 2:
        typeNameResId = R.string.notification_sound;
        break;
      case 4:
        typeNameResId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(typeNameResId);
  }

  private static String getEventName() {
    // Returns "radio_event".
    return "Radio".toLowerCase() + "_event";
  }

  @Override
  protected boolean isParentReachable() {
    // Reachability is decided by the shared static ParentChecker with the "material" key.
    return parentChecker.isReachable(this, "material");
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
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Shoutcastradio_1578014759_49d7dc2b9d_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }

  private static boolean isExternalStorageMounted() {
    // Environment reports "mounted" (MEDIA_MOUNTED) only when shared storage can be read and
    // written, which copying a sound file requires.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Builds the handler, both service connections, the blink timer and the progress poller in the
   * constructor, so they exist before onStart binds the services or any broadcast arrives.
   */
  public Shoutcastradio_1578014759_49d7dc2b9d() {
    handler = new Handler();

    audioServiceReceiver = null;
    setRingtoneReceiver = null;

    audioServiceConnection =
        new ServiceConnection() {
          @Override
          public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service is reached through the binder's serviceRef; the following calls check
            // audioService for null, so a missing reference leaves the UI unchanged.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateNowPlayingUi();
            // After a reconnect to a paused service that is playing this playlist, the time
            // display resumes blinking as it would after a live pause broadcast.
            if (audioService != null && isPlaylistPlaying()) {
              if (audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                  blinkTimer.start();
                }
              }
            }
            // Matches the two playlists: if the service holds a non-empty playlist with the same
            // tracks, the activity and adapter adopt that object so the current index and state
            // follow playback; if the service holds none or an empty one, it receives the
            // activity's playlist; if it holds different tracks, it keeps them.
            if (playlist != null && audioService != null) {
              Playlist servicePlaylist = audioService.getPlaylist();
              if (servicePlaylist != null && servicePlaylist.size() != 0) {
                boolean sameTracks = playlist.isSameAs(servicePlaylist);
                if (sameTracks) {
                  playlist = servicePlaylist;
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  PlaylistAdapter adapter =
                      (PlaylistAdapter) recyclerView.getAdapter();
                  if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                  }
                }
              } else {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
              }
              // An explicit AutoPlayTrack from the launch intent takes precedence over plain
              // auto-play of track 0. Both flags are cleared so playback starts only once, and
              // only when the service is stopped or paused on a different playlist.
              boolean mayPlay = audioService.isStopped()
                  || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
              // For example, a service paused on this same playlist gives mayPlay false, so coming
              // back to the screen does not restart the paused track, while a stopped service with
              // AutoPlayTrack 2 plays track 2 once.
              if (autoPlayTrack >= 0) {
                if (mayPlay) {
                  playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
              } else if (autoPlayPending) {
                if (mayPlay) {
                  playTrack(0);
                }
                autoPlayPending = false;
              }
            }
          }

          @Override
          public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its old reference until onDestroy
            // clears it.
            serviceBound = false;
          }
        };

    audioCacheConnection =
        new ServiceConnection() {
          @Override
          public final void onServiceConnected(ComponentName name, IBinder service) {
            // The cache service connection selects the shared cache file and merges this
            // activity's own cache file into it before the sync task starts, so the task reads the
            // merged entries.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete(
                "Shoutcastradio_1578014759_49d7dc2b9d_cache.dat");
            // activity must be assigned before execute because doInBackground reads the playlist
            // and both services through it; onStop cancels the task through cacheSyncTask.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578014759_49d7dc2b9d.this;
            cacheSyncTask.execute();
          }

          @Override
          public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // A lost cache connection also drops cacheStore.
            cacheStore = null;
          }
        };

    // Each tick flips the time view between visible and invisible; starting with blinkVisible
    // false, the first tick hides it and the next shows it. The Paused state starts the timer, and
    // every stop call site makes the view visible again.
    blinkTimer = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
        if (timeCurrentView != null) {
          timeCurrentView.setVisibility(blinkVisible ?
              View.VISIBLE : View.INVISIBLE);
          blinkVisible = !blinkVisible;
        }
      }
    });
    // Reads the playback position each run and shows it on the seek bar and the time text, using
    // "0:00" when the position is -1, then posts itself again after 1000 ms while the service
    // reports playing, so polling stops on its own once playback ends.
    progressUpdater = new Runnable() {
      @Override
      public final void run() {
        if (audioService != null) {
          if (seekBar != null) {
            int curr = audioService.getPosition();
            if (curr != -1) {
              seekBar.setProgress(curr);
              setTimeText(TimeFormatter.format(curr));
            } else {
              seekBar.setProgress(curr);
              setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
              // The repost goes onto the seek bar when it exists and onto the time view otherwise,
              // so the poll keeps running on whichever view is present.
              seekBar.postDelayed(progressUpdater, 1000);
            }
          } else {
            int curr = audioService.getPosition();
            if (curr != -1) {
              setTimeText(TimeFormatter.format(curr));
            } else {
              setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
              timeCurrentView.postDelayed(progressUpdater, 1000);
            }
          }
        }
      }
    };
  }

  /**
   * Cases that set handled to false fall through to the superclass; the shuffle items change the
   * mode yet still report false, and the repeat items need a playlist before they report true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    boolean handled;
    switch (menuItem.getItemId()) {
      case R.id.goto_current_track:
        // This screen offers no jump to the current track, so the item only explains that.
        Toast.makeText(this, R.string.no_current_track,
            Toast.LENGTH_LONG
        ).show();
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding so restoreScrollPosition can return to it
        // when the expanded playlist arrives.
        savePlaylistState();
        startPlaylistExpand();
        getEventName();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.shuffle_mode_off:
        handled = false;
        Playlist.ShuffleMode mode1 = Playlist.ShuffleMode.SEQUENTIAL;
        setShuffleMode(mode1, null);
        break;
      case R.id.shuffle_mode_on:
        handled = false;
        Playlist.ShuffleMode mode2 = Playlist.ShuffleMode.SHUFFLE;
        setShuffleMode(mode2, null);
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          Playlist.RepeatMode mode3 = Playlist.RepeatMode.OFF;
          setRepeatMode(mode3, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          Playlist.RepeatMode mode4 = Playlist.RepeatMode.ONE_TRACK;
          setRepeatMode(mode4, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          Playlist.RepeatMode mode5 = Playlist.RepeatMode.ALL_TRACKS;
          setRepeatMode(mode5, null);
          handled = true;
        } else {
          handled = false;
        }
        break;
      case R.id.share:
        String shareText = "";
        // The share text comes first from the service (its now-playing text plus the current item
        // uri), next from the activity playlist's current item, and last from the app name; for
        // example, a service showing the placeholder no_track text with a url item shares only the
        // uri.
        if (audioService != null && audioService.hasTrack()) {
          String trackTitle = audioService.getNowPlayingText();
          // The no_track placeholder is skipped so "listening to" is never paired with the
          // empty-state text.
          if (trackTitle != null && trackTitle.length() > 0
              && !trackTitle.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, trackTitle);
          }
          AudioItem item = audioService.getCurrentItem();
          if (item != null && item.hasUrl()) {
            if (shareText.length() > 0) {
              shareText += " ";
            }
            shareText += item.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          shareText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
          shareText = getString(R.string.listening_to,
              AppInfo.getAppName(this, appNameResId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(intent);
        handled = true;
        break;
      case R.id.stop:
        // Stop goes to the service as an intent rather than a direct call.
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null,
              this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(menuItem);
  }

  /**
   * The mode is written to the activity playlist and to the service's playlist, which may be
   * separate objects, then saved under PLAYLIST_MODE with a synchronous commit; menu callers pass
   * a null message and stay silent, indicator taps pass one and show a toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
      String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
    }
    Playlist servicePlaylist = audioService != null ?
        audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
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
   * Repeat mode follows the same pattern: the service gets it through setRepeatMode, the activity
   * playlist through its field, and the name is committed under REPEAT_MODE.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode,
      String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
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
   * The share action is forced into the toolbar when sharing is enabled and removed otherwise; the
   * refresh item is kept only when refreshNeeded is set, and its reference is stored so
   * showRefreshAction can expand it.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(
        R.menu.radio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem shareItem =
          menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(
              MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(
              R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    if (refreshNeeded) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      // An expansion that began before the menu existed set progressWhenReady, so the progress is
      // shown now that the refresh item is available.
      if (progressWhenReady) {
        showRefreshAction();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menuInflater,
        menu, false);
  }

  private SharedPreferences getPrefs() {
    // This named preferences file holds the playlist and repeat modes; scroll position and player
    // state go to getPreferences, which is a separate file.
    return getSharedPreferences(
        "com.mivorio.dev516441.app513259.AudioActivity",
        Context.MODE_PRIVATE);
  }

  /**
   * Starts a playlist expansion: an empty playlist with this screen's key, id and current shuffle
   * mode is published through the static setCurrentPlaylist, and the manager service receives the
   * resource array ids, the target file name and a save-after-expanding flag. The result arrives
   * as a PLAYLIST_EXPANDED or ERROR broadcast, both of which hide the refresh progress shown at
   * the end.
   */
  private void startPlaylistExpand() {
    Playlist expandPlaylist;
    Intent intent = new Intent(
        "com.mivorio.dev516441.app513259"
            + ".Shoutcastradio_1578014759_49d7dc2b9d"
            + ".PlaylistManager.action.EXPAND",
        null, getApplicationContext(),
        Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.class);
    Playlist.PlaylistExpander builder =
        new Playlist.PlaylistExpander(this);
    builder.key =
        "Shoutcastradio_1578014759_49d7dc2b9d"
            + "/radio_playlist_0";
    builder.source = Playlist.PlaylistSource.AUTOMATIC;
    builder.shuffleMode = getPlaylistShuffleMode();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    // The class name is used as the id here and in onCreate, so playlists built by either path
    // carry the same id.
    builder.id = getClass().getName();
    expandPlaylist = builder.build();
    Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.setCurrentPlaylist(
        expandPlaylist);
    intent.putExtra(
        "com.mivorio.dev516441.app513259" +
            ".PlaylistManager.extra.FILES_RES_ID",
        R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_files);
    intent.putExtra(
        "com.mivorio.dev516441.app513259" +
            ".PlaylistManager.extra.TITLES_RES_ID",
        R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_titles);
    intent.putExtra(
        "com.mivorio.dev516441.app513259" +
            ".PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_descriptions);
    intent.putExtra(
        "com.mivorio.dev516441.app513259" +
            ".PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_types);
    intent.putExtra(
        "com.mivorio.dev516441.app513259.PlaylistManager" +
            ".extra.FILENAME",
        "Shoutcastradio_1578014759_49d7dc2b9d_playlist.json");
    intent.putExtra(
        "com.mivorio.dev516441.app513259.PlaylistManager" +
            ".extra.SAVE_AFTER_EXPANDING",
        true);
    startService(intent);
    showRefreshAction();
  }

  /**
   * Creates the adapter on first use, with this activity as all three listeners, and afterwards
   * only swaps in the new playlist; the scroll position is then restored, and a pending auto-play
   * is carried out only if the service is already bound, otherwise the flags stay set for
   * onServiceConnected.
   */
  private void refreshPlaylistAdapter() {
    if (recyclerView != null) {
      if (recyclerView.getAdapter() == null) {
        recyclerView.setAdapter(new PlaylistAdapter(
            this, this, this, playlist,
            R.layout.audio_list_row_shoutcastradio_1578014759_49d7dc2b9d));
      } else {
        PlaylistAdapter adapter =
            (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      restoreScrollPosition();
      if (playlist != null && audioService != null) {
        // AutoPlayTrack wins over plain auto-play; for example, a launch with AutoPlayTrack 2
        // against a stopped service plays track 2 and clears both flags, while a service paused on
        // the same tracks plays nothing.
        if (autoPlayTrack >= 0) {
          Playlist servicePlaylist = audioService.getPlaylist();
          boolean sameTrack = playlist.isSameAs(servicePlaylist);
          if (audioService.isStopped()
              || (audioService.isPaused() && !sameTrack)) {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
        } else if (autoPlayPending) {
          boolean samePlaylist = playlist.isSameAs(
              audioService.getPlaylist());
          if (audioService.isStopped()
              || (audioService.isPaused() && !samePlaylist)) {
            playTrack(0);
          }
        } else {
          // With no pending auto-play there is nothing to clear, so the method returns early.
          return;
        }
        autoPlayPending = false;
      }
    }
  }

  /**
   * Mode precedence: the activity playlist, then the service, then SEQUENTIAL; a playlist whose
   * shuffleMode is null makes this return null.
   */
  private Playlist.ShuffleMode getPlaylistShuffleMode() {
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

  private void restoreScrollPosition() {
    // Scroll state lives in the activity's own preferences under "listIndex", with 0 when nothing
    // has been saved.
    SharedPreferences state = getPreferences(MODE_PRIVATE);
    if (state != null) {
      int listIndex = state.getInt("listIndex", 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * Saves the first fully visible row, using 0 when no row is fully visible, along with the
   * playlist's player state name and current index; nothing is written before onCreate has created
   * the layout manager.
   */
  private void savePlaylistState() {
    if (layoutManager != null) {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == RecyclerView.NO_POSITION) {
        index = 0;
      }
      SharedPreferences state = getPreferences(MODE_PRIVATE);
      if (state != null) {
        SharedPreferences.Editor editor = state.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
          if (playlist != null) {
            editor.putString("playerState",
                playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public final void onItemClick(int trackIndex) {
    // A negative index, such as RecyclerView.NO_POSITION, is ignored.
    if (trackIndex < 0) {
      return;
    }
    playTrack(trackIndex);
    getEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * True when the service is connected and holds a playlist with the same tracks as this one; the
   * playback state is not checked, so a stopped service on these tracks still counts.
   */
  private boolean isPlaylistPlaying() {
    return audioService != null && playlist != null
        && playlist.isSameAs(audioService.getPlaylist());
  }

  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    if (playlist != null
        && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs a phone radio, mirroring the check in setRingtoneFromItem.
      if (ringtoneEnabled && hasCellularRadio()) {
        menu.add(1, position, 0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * The item id is the playlist position, and -1 goes straight to the superclass. Actions that are
   * switched off in the app config are still reported as handled, so the superclass never sees
   * them.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean handled;
    int itemIndex = item.getItemId();
    if (itemIndex != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            // Setting a sound needs two grants in order: the system write-settings permission
            // first, then storage access; without the first, the settings screen is requested and
            // onActivityResult resumes the flow.
            if (canWriteSettings()) {
              setRingtoneWithPermission(1, itemIndex);
            } else {
              requestWriteSettingsPermission(1, itemIndex);
            }
          }
          handled = true;
          break;
        case 2:
          if (notificationEnabled) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(2, itemIndex);
            } else {
              requestWriteSettingsPermission(2, itemIndex);
            }
          }
          handled = true;
          break;
        case 3:
          if (alarmEnabled) {
            if (canWriteSettings()) {
              setRingtoneWithPermission(3, itemIndex);
            } else {
              requestWriteSettingsPermission(3, itemIndex);
            }
          }
          handled = true;
          break;
        case 4:
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(itemIndex);
              if (audioItem != null) {
                // buildNowPlayingText always wraps its line in the listening_to string, so the
                // app-name fallback below is reached only if that resource yields an empty result.
                String text = buildNowPlayingText(audioItem);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to,
                      AppInfo.getAppName(this, appNameResId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this,
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          handled = true;
          break;
        case 6:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
              // pendingItem must be set before showDialog(3), because onPrepareDialog for that id
              // reads it to start the lookup.
              pendingItem = audioItem;
              showDialog(3);
            }
          }
          handled = true;
          break;
        case 14:  // fall-through
        case 15:
          playTrack(itemIndex);
          getEventName();
          getActivityTitleForAnalytics();
          handled = true;
          break;
        // Download-and-play is offered only for downloadable, non-live items. The play intent
        // carries the track index, player type, playlist id, manager action prefix, an optional
        // title and a PendingIntent that reloads the saved playlist file, so playback can begin
        // once the download finishes.
        case 11: {
          Intent intent;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
              if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                // Each PendingIntent gets a fresh request code from IdGenerator; PendingIntents
                // that differ only in extras would otherwise be matched and reused by the system.
                int requestCode = IdGenerator.next();
                String playlistId = playlist.id;
                String titleStr = audioItem.title;
                Intent playIntent = new Intent(
                    "com.mivorio.dev516441.app513259.audio.action.PLAY", null, this,
                    AudioService.class);
                playIntent.putExtra(
                    "com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemIndex);
                playIntent.putExtra(
                    "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                if (playlist != null) {
                  playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID",
                      playlistId);
                }
                playIntent.putExtra(
                    "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                    Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.getActionPrefix());
                if (titleStr != null && !titleStr.isEmpty()) {
                  playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", titleStr);
                }
                Intent loadIntent = Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.
                    createLoadIntent(this, "Shoutcastradio_1578014759_49d7dc2b9d_playlist.json");
                PendingIntent loadPendingIntent = PendingIntent.getService(this,
                    IdGenerator.next(), loadIntent, 0);
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                    loadPendingIntent);
                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode,
                    playIntent, 0);
                if (playPendingIntent != null) {
                  // A bound cache service is called directly; otherwise the same request goes as a
                  // DOWNLOAD intent with AUTOPLAY true and the play PendingIntent attached.
                  if (audioCacheService != null) {
                    audioCacheService.download(audioItem.uri, false,
                        true, playPendingIntent);
                  } else {
                    intent = new Intent(
                        "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(
                        "com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                    intent.putExtra(
                        "com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                    intent.putExtra(
                        "com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT",
                        playPendingIntent);
                    startService(intent);
                  }
                  getEventName();
                  getActivityTitleForAnalytics();
                } else {
                  Toast.makeText(this,
                      R.string.error_unable_to_start_audio_service,
                      Toast.LENGTH_LONG).show();
                }
              }
            }
          }
          handled = true;
        }
        break;
        case 12: {
          Intent intent;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null && audioItem.isDownloadable()
                && !audioItem.type.isLiveStream()) {
              // Same two paths as download-and-play, but AUTOPLAY is false, so the file is only
              // cached.
              if (audioCacheService == null) {
                intent = new Intent(
                    "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra(
                    "com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                intent.putExtra(
                    "com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                startService(intent);
              } else {
                audioCacheService.downloadFile(audioItem.uri);
              }
            }
          }
        }
        handled = true;
        break;
        case 13:
          // Cancelling needs a bound cache service; there is no intent fallback, so nothing
          // happens while it is unbound.
          if (playlist != null && audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.uri);
            }
          }
          handled = true;
          break;
        case 16: {
          Intent pauseIntent;
          // Pause applies only when the service holds these tracks and the selected row is the
          // current track; other rows are ignored.
          if (audioService != null && playlist != null
              && playlist.isSameAs(audioService.getPlaylist())
              && playlist.isCurrentIndex(itemIndex)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            pauseIntent = new Intent(
                audioService.getPauseAction(), null,
                this, audioService.getClass());
            startService(pauseIntent);
          }
        }
        handled = true;
        break;
        case 17: {
          Intent stopIntent;
          if (audioService != null && playlist != null
              && playlist.isSameAs(audioService.getPlaylist())
              && playlist.isCurrentIndex(itemIndex)) {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            stopIntent = new Intent(
                audioService.getStopAction(), null,
                this, audioService.getClass());
            startService(stopIntent);
          }
        }
        handled = true;
        break;
        // Resets a track's saved progress to 0. The current track is stopped first; for any other
        // row only the progress is reset, which needs the cache service. The list is redrawn only
        // if something changed.
        case 18: {
          boolean changed = false;
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist())
                && playlist.isCurrentIndex(itemIndex)) {
              audioService.playerType = 3;
              audioService.setAutoPlay(false);
              audioService.stopPlayback();
              if (audioCacheService != null) {
                audioCacheService.setProgress(
                    playlist.getUri(itemIndex), 0);
              }
              changed = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(
                  playlist.getUri(itemIndex), 0);
              changed = true;
            }
            if (changed) {
              RecyclerView.Adapter rvAdapter =
                  recyclerView.getAdapter();
              if (rvAdapter != null) {
                rvAdapter.notifyDataSetChanged();
              }
            }
          }
        }
        handled = true;
        break;
        case 19: {
          Intent intent;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
              if (audioCacheService == null) {
                // Deleting works like downloading: an intent when the cache service is unbound, a
                // direct call when it is bound.
                intent = new Intent(
                    "com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra(
                    "com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                startService(intent);
              } else {
                audioCacheService.deleteFile(audioItem.uri);
              }
            }
          }
        }
        handled = true;
        break;
        default:
          handled =
              super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * From API 23 the write-settings permission is granted by the user and checked with
   * Settings.System.canWrite; on older versions it is granted at install, so the result is true.
   */
  private boolean canWriteSettings() {
    boolean result;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      result = Settings.System.canWrite(this);
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Stores the pending menu code and index, then offers to open the system write-settings screen
   * for this package; the outcome comes back through onActivityResult under
   * NON_PERMISSION_REQUEST_CODE.
   */
  private void requestWriteSettingsPermission(int ringtoneType, int itemIndex) {
    pendingRequestCode = ringtoneType;
    pendingItemIndex = itemIndex;
    String message = getString(R.string.write_settings_permission_request);
    showPermissionDialog(message,
        new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent nonPermissionIntent =
                    new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                nonPermissionIntent.setData(
                    Uri.parse("package:com.mivorio.dev516441.app513259"));
                startActivityForResult(nonPermissionIntent, NON_PERMISSION_REQUEST_CODE);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                pendingRequestCode = -1;
                pendingItemIndex = -1;
                break;
              default:
                pendingRequestCode = -1;
                pendingItemIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public final void onCancel(DialogInterface dialogInterface) {
            pendingRequestCode = -1;
            pendingItemIndex = -1;
          }
        });
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The scroll position and player state are saved on every pause, so they survive even if the
    // process is killed afterwards.
    savePlaylistState();
    retainedInstance = false;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Ads are refreshed on restart only when the playlist is expandable.
    if (playlistExpandable) {
      AdManager.refresh();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * A missing TelephonyManager counts as having a radio, and PHONE_TYPE_NONE, as on a Wi-Fi-only
   * tablet, counts as none.
   */
  private boolean hasCellularRadio() {
    TelephonyManager manager =
        (TelephonyManager) getSystemService(
            Context.TELEPHONY_SERVICE);
    return manager == null ||
        manager.getPhoneType() !=
            TelephonyManager.PHONE_TYPE_NONE;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the write-settings screen result is handled here. If the permission is now granted and
    // a request is pending, the flow continues to the storage permission step; otherwise the
    // pending pair is cleared.
    if (requestCode == NON_PERMISSION_REQUEST_CODE) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingItemIndex != -1) {
          setRingtoneWithPermission(pendingRequestCode, pendingItemIndex);
        }
      } else {
        pendingRequestCode = -1;
        pendingItemIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Request codes 1, 2 and 3 map to types 1, 2 and 4 as in setRingtoneWithPermission; a denial, or
   * the empty result arrays the system returns when the request is interrupted, leaves the sound
   * unchanged. The pending pair is cleared in every case, including unknown codes.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingItemIndex, 1);
        }
        break;
      case 2:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingItemIndex, 2);
        }
        break;
      case 3:
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtoneFromItem(pendingItemIndex, 4);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode,
            permissions, grantResults);
        break;
    }
    pendingRequestCode = -1;
    pendingItemIndex = -1;
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The flag is set here and cleared again in onPause.
    retainedInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A lookup still in progress is saved, so onCreate can see that track info was pending and
    // reload the playlist with a zero maximum age.
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo",
        showingTrackInfo);
    // The scroll offset is read from the live dialog only while it is showing; otherwise the last
    // stored value is written.
    if (showingTrackInfo && trackInfoView != null) {
      View view = trackInfoView.findViewById(
          R.id.scrollview);
      if (view != null) {
        trackInfoScrollY = view.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    outState.putBoolean("NeedRefreshAction", refreshNeeded);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    // Keep status text
    outState.putString("StatusText", statusText);
  }

  /**
   * A toolbar swatch of -1 leaves the now-playing bar background unchanged; the text swatch is
   * always passed on, where -1 means the theme's text color.
   */
  @Override
  protected void onToolbarSwatchReady(
      int argbToolbarSwatch, int argbTextSwatch) {
    if (argbToolbarSwatch != -1) {
      toolbarColor = argbToolbarSwatch;
      LinearLayout nowPlayingBar =
          (LinearLayout) findViewById(R.id.music_controls);
      if (nowPlayingBar != null) {
        nowPlayingBar.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarColor(argbTextSwatch);
  }

  /**
   * Collapses the refresh action view and drops any deferred request, so a later
   * onCreateOptionsMenu does not show the progress again.
   */
  private void hideRefreshAction() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(
          refreshMenuItem);
    }
    progressWhenReady = false;
  }

  /**
   * Play hands the activity playlist to the service and plays its current index. Previous and next
   * are sent to the service only while it holds these tracks; otherwise they move the selection
   * locally and redraw the list.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      switch (view.getId()) {
        case R.id.play:
          if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
            // The current index may be -1 when nothing is selected; that value is sent to the
            // service unchanged.
            int index = playlist != null
                ? playlist.getCurrentIndex() : 0;
            intent.putExtra(
                "com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
                index);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.extra.PLAYER_TYPE",
                3);
            startService(intent);
            getEventName();
            getActivityTitleForAnalytics();
          }
          break;
        case R.id.pause:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(),
                null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case R.id.stop:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(),
                null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case R.id.prev:
          if (isPlaylistPlaying()) {
            Intent intent = new Intent(audioService.getPreviousAction(),
                null, this, audioService.getClass());
            startService(intent);
          } else {
            if (playlist != null) {
              playlist.previous();
              RecyclerView.Adapter adapter =
                  recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } else {
              Toast.makeText(this,
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG
              ).show();
            }
          }
          break;
        case R.id.next:
          if (isPlaylistPlaying()) {
            Intent intent = new Intent(audioService.getNextAction(),
                null, this, audioService.getClass());
            startService(intent);
          } else {
            if (playlist != null) {
              playlist.next(Playlist.AdvanceMode.MANUAL);
              RecyclerView.Adapter adapter =
                  recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } else {
              Toast.makeText(this,
                  R.string.error_no_playlist,
                  Toast.LENGTH_LONG
              ).show();
            }
          }
          break;
        // Shuffle toggles between exactly two modes, and any mode other than SEQUENTIAL, including
        // a null one, switches to SEQUENTIAL.
        case R.id.indicator_shuffle:
          if (getPlaylistShuffleMode()
              == Playlist.ShuffleMode.SEQUENTIAL) {
            Playlist.ShuffleMode mode =
                Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
          } else {
            Playlist.ShuffleMode mode =
                Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
          }
          break;
        case R.id.indicator_repeat:
          // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, and a missing playlist or
          // null mode counts as OFF, so the first tap always gives ONE_TRACK.
          Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
              ? playlist.repeatMode : Playlist.RepeatMode.OFF;
          switch (mode) {
            case OFF:
              mode = Playlist.RepeatMode.ONE_TRACK;
              setRepeatMode(mode, getString(R.string.repeating_current_song));
              break;
            case ONE_TRACK:
              mode = Playlist.RepeatMode.ALL_TRACKS;
              setRepeatMode(mode, getString(R.string.repeating_all_songs));
              break;
            case ALL_TRACKS:
              mode = Playlist.RepeatMode.OFF;
              setRepeatMode(mode, getString(R.string.repeat_is_off));
              break;
          }
          break;
      }
    }
  }

  /**
   * Runs off the main thread to match the cache entries of each playlist track with the files on
   * disk and with the service's playback state, returning whether any entry changed; onStop
   * cancels it, and the loops check isCancelled before each track.
   */
  final class CacheSyncTask
      extends AsyncTask<Object, Integer, Boolean> {
    Shoutcastradio_1578014759_49d7dc2b9d activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Boolean doInBackground(
        Object[] params) {
      boolean changed = false;
      // Nothing is checked unless both the playlist and the cache service are present; the task
      // then reports no change.
      if (activity.playlist != null && activity.audioCacheService != null) {
        final boolean cacheEnabled =
            CacheSettings.isCacheEnabled();
        final boolean autoDownload =
            CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean playlistMatch =
              activity.playlist.isSameAs(
                  activity.audioService.getPlaylist());
          // When the service is playing another playlist, its current item is replaced by
          // AudioItem.empty(), and the playing-status updates further down also require
          // playlistMatch.
          AudioItem serviceItem =
              playlistMatch ?
                  activity.audioService.getCurrentItem()
                  : AudioItem.empty();
          int trackCount = activity.playlist.size();
          changed = false;
          for (int i = 0; i < trackCount
                              && !isCancelled(); i++) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String audioFile = item.uri;
              boolean serviceTrack =
                  item.isSameAs(serviceItem);
              if (activity.audioCacheService.
                  isDownloaded(audioFile)) {
                String cacheFile;
                CacheItem cacheItem =
                    activity.audioCacheService.
                        getCacheItem(audioFile);
                // A locked entry is unlocked when caching is off or its file name is empty or
                // missing on disk, so the entry no longer claims a file that cannot be played.
                if (cacheItem.locked) {
                  cacheFile = cacheItem.fileName;
                  boolean cacheExists =
                      cacheEnabled
                          && activity.audioCacheService != null
                          && cacheFile != null
                          && cacheFile.length() > 0
                          && new File(activity.audioCacheService.
                          getFilePath(cacheFile)).exists();
                  if (!cacheExists) {
                    activity.audioCacheService.setLocked(
                        audioFile, false);
                    changed = true;
                  }
                } else if (cacheItem.state
                    == CacheItem.CacheState.DOWNLOADED) {
                  cacheFile = cacheItem.fileName;
                  boolean cacheExists =
                      cacheEnabled
                          && activity.audioCacheService != null
                          && cacheFile != null
                          && cacheFile.length() > 0
                          && new File(activity.audioCacheService.
                          getFilePath(cacheFile)).exists();
                  if (!cacheExists) {
                    activity.audioCacheService.setStatus(
                        audioFile,
                        CacheItem.CacheState.NONE);
                  } else {
                    activity.audioCacheService.setLocked(audioFile, true);
                  }
                  changed = true;
                }
                CacheItem.CacheState cacheState =
                    cacheItem.state;
                // With auto-download on, a QUEUED entry starts its download if the item is
                // downloadable and not live; otherwise a PLAYING or STREAMING entry that is not
                // the service's current track on this playlist is marked STOPPED.
                if (!autoDownload
                    || cacheState !=
                    CacheItem.CacheState.QUEUED) {
                  if (cacheState ==
                      CacheItem.CacheState.PLAYING
                      || cacheState ==
                      CacheItem.CacheState.STREAMING) {
                    if (!playlistMatch || !serviceTrack) {
                      // Track is no longer playing
                      activity.audioCacheService.setStatus(audioFile,
                          CacheItem.CacheState.STOPPED);
                      changed = true;
                    }
                  }
                } else {
                  if (item.isDownloadable()
                      && !item.type.isLiveStream()) {
                    activity.audioCacheService.downloadFile(
                        item.uri);
                  }
                }
              }
              // The service's current track gets STREAMING, PLAYING or PAUSED from the live state;
              // a stopped service skips to the next track and leaves the entry as it is.
              if (playlistMatch && serviceTrack) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.audioCacheService.setStatus(audioFile,
                        CacheItem.CacheState.STREAMING);
                  } else {
                    activity.audioCacheService.setStatus(audioFile,
                        CacheItem.CacheState.PLAYING);
                  }
                } else if (activity.audioService.isPaused()) {
                  activity.audioCacheService.setStatus(audioFile,
                      CacheItem.CacheState.PAUSED);
                } else {
                  continue;
                }
                changed = true;
              }
            }
          }
        } else {
          // Without the audio service, only the file checks run; a locked entry with its file
          // present and any entry in another state are skipped without counting as a change.
          int trackCount = activity.playlist.size();
          changed = false;
          for (int i = 0; i < trackCount
                              && !isCancelled(); i++) {
            String cacheFile;
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String audioFile = item.uri;
              if (activity.audioCacheService.
                  isDownloaded(audioFile)) {
                CacheItem cacheItem =
                    activity.audioCacheService.
                        getCacheItem(audioFile);
                if (cacheItem.locked) {
                  cacheFile = cacheItem.fileName;
                  boolean cacheExists =
                      cacheEnabled
                          && activity.audioCacheService != null
                          && cacheFile != null
                          && cacheFile.length() > 0
                          && new File(activity.audioCacheService.
                          getFilePath(cacheFile)).exists();
                  if (!cacheExists) {
                    activity.audioCacheService.setLocked(
                        audioFile, false);
                  } else {
                    continue;
                  }
                } else if (cacheItem.state
                    == CacheItem.CacheState.DOWNLOADED) {
                  cacheFile = cacheItem.fileName;
                  boolean cacheExists =
                      cacheEnabled
                          && activity.audioCacheService != null
                          && cacheFile != null
                          && cacheFile.length() > 0
                          && new File(activity.audioCacheService.
                          getFilePath(cacheFile)).exists();
                  if (!cacheExists) {
                    activity.audioCacheService.setStatus(
                        audioFile,
                        CacheItem.CacheState.NONE);
                  } else {
                    activity.audioCacheService.setLocked(audioFile, true);
                  }
                } else {
                  continue;
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cacheService =
            activity.audioCacheService;
      }
      return changed;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
      // The list is redrawn only when the task finished without cancellation and reported a
      // change.
      if (!isCancelled() && result && activity.recyclerView != null) {
        RecyclerView.Adapter rvAdapter =
            activity.recyclerView.getAdapter();
        if (rvAdapter != null) {
          rvAdapter.notifyDataSetChanged();
        }
      }
    }

  }

  public class AudioCacheServiceReceiver
      extends BroadcastReceiver {
    public AudioCacheServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Handles audio service broadcasts, but only while the service holds this activity's tracks, so
   * another screen's playback cannot change this bar.
   */
  public class AudioServiceReceiver
      extends BroadcastReceiver {

    public AudioServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlaylistPlaying()) {
        return;
      }
      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
        String state =
            intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
        // The STATE extra must be the name of a PlaybackState constant; any other value, or a
        // missing one, makes valueOf throw.
        AudioService.PlaybackState playbackState =
            AudioService.PlaybackState.valueOf(state);
        switch (playbackState) {
          // Preparing shows the new title, switches to the pause button, stops blinking with the
          // time visible, and resets the seek bar and time.
          case Preparing:
            if (audioService != null) {
              String streamTitle =
                  audioService.getNowPlayingText();
              setTrackTitle(streamTitle);
            }
            updatePlayButtons(true);
            if (blinkTimer != null) {
              if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
              }
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            break;
          case Playing:
            // updateNowPlayingUi also starts the position poller, since the service now reports
            // playing.
            updateNowPlayingUi();
            updatePlayButtons(true);
            if (blinkTimer != null) {
              if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
              }
            }
            break;
          case Paused:
            updatePlayButtons(false);
            if (blinkTimer != null) {
              // Blinking the time display is how this screen shows a paused track.
              blinkTimer.start();
            }
            break;
          case Stopped:
            // The seek bar is looked up again here because onStop clears the cached reference.
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setTimeText("0:00");
            updatePlayButtons(false);
            if (blinkTimer != null) {
              if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
              }
            }
            // The title is cleared on stop unless it already shows the no_track text; a null
            // status leaves it untouched.
            if (statusText != null) {
              String noTrack = getString(R.string.no_track);
              if (!statusText.equals(noTrack)) {
                setTrackTitle("");
              }
            }
            break;
          default:
            break;
        }
        // Redrawn after every state change so that the row indicators follow playback.
        RecyclerView.Adapter rvAdapter =
            recyclerView.getAdapter();
        if (rvAdapter != null) {
          rvAdapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int seekPos =
              intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPos);
          setTimeText(TimeFormatter.format(seekPos));
        } else {
          int seekPos =
              intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          setTimeText(TimeFormatter.format(seekPos));
        }
      } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String streamTitle =
            intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        // An empty title becomes the no_track text. While the service is stopped, a non-empty
        // title is blanked unless the bar already shows no_track; for example, a stopped service
        // with status "Song" gives "".
        if (streamTitle != null && streamTitle.length() != 0) {

          if (audioService != null) {

            if (audioService.getState()
                == AudioService.PlaybackState.Stopped) {
              if (statusText != null) {
                String noTrack = getString(R.string.no_track);
                if (!statusText.equals(noTrack)) {
                  streamTitle = "";
                }
              }
            }
          }
        } else {
          streamTitle = getString(R.string.no_track);
        }
        setTrackTitle(streamTitle);
      } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
        String errorMessage =
            intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        // Error messages replace the title so the failure stays visible in the now-playing bar.
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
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
   * Self-rescheduling position poller built in the constructor and first posted by
   * updateNowPlayingUi while playback is running.
   */
  private Runnable progressUpdater;

  /**
   * Hands the new playlist to the audio service, keeping the playing track selected.
   */
  private void syncWithServicePlaylist(Playlist newPlaylist) {
    // If the service already holds a playlist that is neither this activity's playlist nor
    // holds the same tracks as newPlaylist, the method returns before setPlaylist, so the service
    // keeps what it is playing. With no service playlist, newPlaylist is handed over as it is.
    if (audioService != null && newPlaylist != null) {
      Playlist existingPlaylist = audioService.getPlaylist();
      if (existingPlaylist != null) {
        Playlist.prepare();
        // When the service already holds the activity's own playlist object, it is handed the new
        // one without matching indexes.
        if (existingPlaylist != playlist) {
          if (!existingPlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // The service's current index is trusted only if the item at that index is the service's
          // current item; otherwise the playing item is searched for in the new playlist, first as
          // an item and then by uri.
          int existingTrack = existingPlaylist.getCurrentIndex();
          if (existingTrack == -1
              || !AudioItem.areSame(existingPlaylist.getItem(existingTrack),
                  audioService.getCurrentItem())) {
            AudioItem playingItem = audioService.getCurrentItem();
            if (playingItem != null) {
              // Look for the playing track in the new playlist, first by item, then by uri
              existingTrack = newPlaylist.indexOf(playingItem);
              if (existingTrack == -1) {
                existingTrack = newPlaylist.indexOf(playingItem.uri);
              }
            } else {
              existingTrack = -1;
            }
          }
          // For example, a track at index 4 of the old list that sits at index 2 of the new one
          // makes 2 the new current index; an index of -1 leaves the new playlist's index
          // unchanged.
          if (newPlaylist.isValidIndex(existingTrack)) {
            newPlaylist.setCurrentIndex(existingTrack);
          }
        }
        // The playback state is carried over so the new playlist reports the state the service is
        // in.
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Handles playlist manager results. Loaded and expanded playlists replace the activity's
   * playlist, keep the shuffle mode the old playlist had, reset repeat to OFF, and are passed to
   * the service.
   */
  public class PlaylistManagerReceiver
      extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        Playlist servicePlaylist;
        // Computed before the playlist is replaced: the service counts as following this screen if
        // it holds no playlist or one with the same tracks as the old playlist.
        boolean audioPlaying = audioService != null
            && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSameAs(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        // Read before the replacement, so the shuffle mode comes from the old playlist rather than
        // the loaded one.
        Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
        servicePlaylist = Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.getCurrentPlaylist();
        if (servicePlaylist != null) {
          playlist = servicePlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncWithServicePlaylist(playlist);
          // refreshPlaylistAdapter may start auto-play here, which is why the service is synced
          // first.
          refreshPlaylistAdapter();
          savePlaylist();
          if (audioPlaying) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updateNowPlayingUi();
          if (audioService != null) {
            boolean playing = isPlaylistPlaying();
            if (playing) {
              AudioService.PlaybackState state =
                  audioService.getState();
              if (state == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                  blinkTimer.start();
                }
              }
            }
          }
        }
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // A file that could not be loaded is rebuilt from resources by expanding it.
        startPlaylistExpand();
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        Playlist servicePlaylist;
        boolean audioPlaying = audioService != null
            && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSameAs(playlist));
        Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode shuffleMode = getPlaylistShuffleMode();
        servicePlaylist = Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.getCurrentPlaylist();
        if (servicePlaylist != null) {
          playlist = servicePlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          // Unlike the loaded case, nothing is saved here, because the expand request already
          // asked the manager to save afterwards.
          syncWithServicePlaylist(playlist);
          refreshPlaylistAdapter();
          if (audioPlaying) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
        }
        hideRefreshAction();
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)) {
      } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        String text =
            intent.getStringExtra(
                "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
        if (text != null) {
          // The STATUS extra must be a PlaylistStatus name; only ERROR_EXPANDING is acted on, by
          // hiding the refresh progress.
          PlaylistStatus status =
              PlaylistStatus.valueOf(text);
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

  /**
   * The playlist is published through the static setCurrentPlaylist before the SAVE intent starts,
   * which is the same handoff startPlaylistExpand uses.
   */
  private void savePlaylist() {
    Intent intent = new Intent(
        "com.mivorio.dev516441.app513259" +
            ".Shoutcastradio_1578014759_49d7dc2b9d" +
            ".PlaylistManager.action.SAVE",
        null, this,
        Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev516441.app513259.PlaylistManager" +
            ".extra.FILENAME",
        "Shoutcastradio_1578014759_49d7dc2b9d_playlist.json");
    Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Acts only while the service holds these tracks. The title is filled only when the cached title
   * view is null, after onStop or playTrack cleared it, so titles set by broadcasts are not
   * overwritten on every call.
   */
  private void updateNowPlayingUi() {
    if (audioService != null) {
      if (isPlaylistPlaying()) {
        if (audioService.hasTrack()) {
          if (trackTitleView == null) {
            String title = audioService.getNowPlayingText();
            setTrackTitle(title);
          }
          // The value read is the playback position, shown as "0:00" when it is -1.
          final int duration =
              audioService.getPosition();
          String timeText;
          if (duration != -1) {
            timeText = TimeFormatter.format(duration);
          } else {
            timeText = "0:00";
          }
          setTimeText(timeText);
          if (audioService.isPlaying()) {
            // The first poll runs 1000 ms later; after that, progressUpdater posts itself again
            // while the service reports playing.
            if (timeCurrentView != null) {
              timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
          }
        } else {
          setTimeText("0:00");
        }
        updatePlayButtons(audioService.isPlaying());
      }
    }
  }

  @Override
  public void onDestroy() {
    // A running lookup is cancelled so that it cannot post dialog work to a destroyed activity.
    if (currentTask != null) {
      currentTask.cancel(true);
      currentTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * The pause button shows only when on is true and the service holds this playlist; otherwise
   * play shows, so a service busy with another playlist leaves this bar ready to play.
   */
  private void updatePlayButtons(boolean on) {
    boolean isPlaying = on && isPlaylistPlaying();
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
   * If the refresh item does not exist yet, progressWhenReady defers the progress until
   * onCreateOptionsMenu, which calls this method again.
   */
  private void showRefreshAction() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(
          refreshMenuItem);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The content view is set by the superclass, so the views looked up below exist only after
    // this call.
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(
        R.string.Shoutcastradio_1578014759_49d7dc2b9d_activity_title
    );
    // The controls stub is replaced by radio_controls, and the stub is hidden if inflation gives
    // no view.
    ViewStub controls = (ViewStub)
        findViewById(R.id.music_controls);
    if (controls != null) {
      controls.setLayoutResource(R.layout.radio_controls);
      // With View.NO_ID, the inflated root keeps the id from radio_controls.
      controls.setInflatedId(View.NO_ID);
      View inflatedControls = controls.inflate();
      if (inflatedControls == null) {
        controls.setVisibility(View.GONE);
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
    boolean trackInfoIsPartiallyVisible = false;

    // The app name resource is looked up once and reused for the share fallback text.
    if (appNameResId == -1) {
      appNameResId = AppInfo.getNameId(this);
    }
    if (savedInstanceState != null) {
      showingTrackInfo =
          savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml =
          savedInstanceState.getString("LastBad7Html");
      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved pending item means a lookup was interrupted; this forces a fresh playlist load
      // below.
      trackInfoIsPartiallyVisible = pendingItem != null;
      trackInfoTitle =
          savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum =
          savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist =
          savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear =
          savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast =
          savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription =
          savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY =
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText =
          savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressWhenReady =
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded =
          savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable =
          savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    boolean fromNotification = false;
    Intent intent = getIntent();
    if (intent != null) {
      // AutoPlayTrack is honoured only on a fresh launch; after a rotation the saved state is
      // present, so both auto-play flags stay off and the track is not restarted.
      autoPlayTrack = savedInstanceState == null
          ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification =
          intent.getBooleanExtra("fromNotification", false);
    }
    // Plain auto-play also stays off when the launch came from a notification.
    autoPlayPending = savedInstanceState == null
        && (!fromNotification);
    // If the manager is already loading, this screen waits for its broadcast instead of asking
    // again.
    if (!Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager
              .isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_types,
          R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_files);
      if (playlistExpandable) {
        refreshNeeded = true;
        long maxAgeMillis;
        // A zero maximum age forces the manager to reload when track info was showing or pending.
        if (trackInfoIsPartiallyVisible || showingTrackInfo) {
          maxAgeMillis = 0L;
        } else {
          // Otherwise a saved playlist file up to 86,400,000 ms (24 hours) old is accepted.
          maxAgeMillis = 86400000L;
        }
        String filename =
            "Shoutcastradio_1578014759_49d7dc2b9d_playlist.json";
        Intent loadIntent = new Intent(
            "com.mivorio.dev516441.app513259"
                + ".Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager"
                + ".action.LOAD", null, this,
            Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.class);
        loadIntent.putExtra(
            "com.mivorio.dev516441.app513259.PlaylistManager" +
                ".extra.FILENAME",
            filename);
        loadIntent.putExtra(
            "com.mivorio.dev516441.app513259.PlaylistManager" +
                ".extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(loadIntent);
      } else {
        Playlist loadedPlaylist;

        // Build the original playlist from resources.
        Playlist.PlaylistExpander builder =
            new Playlist.PlaylistExpander(this);
        builder.key =
            "Shoutcastradio_1578014759_49d7dc2b9d/radio_playlist_0";
        // A playlist that cannot be expanded is built directly from the four resource arrays and
        // shown at once, without the manager service.
        builder = builder.fromResources(
            this,
            R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_files,
            R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_titles,
            R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_descriptions,
            R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_types
        );
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaylistShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.id = getClass().getName();
        loadedPlaylist = builder.build();
        playlist = loadedPlaylist;
        refreshPlaylistAdapter();
      }
    } else {
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_types,
            R.array.Shoutcastradio_1578014759_49d7dc2b9d_track_files);
        // On recreation the saved values are kept; only a fresh start recomputes them.
        refreshNeeded = playlistExpandable;
      }
      // An expansion already running shows its progress again.
      if (Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager
              .isExpanding(this)) {
        showRefreshAction();
      }
    }
    // Volume keys control the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout adContainer =
        (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadBanner(this, adContainer);

    WindowManager wm = (WindowManager)
        getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      // The display rotation at creation is stored in lastRotation.
      lastRotation = display.getRotation();
    }
    // -1 takes the text color from the toolbar theme until a palette swatch arrives.
    applyToolbarColor(-1);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The player type is read from preferences on every start.
    playerType = PodcastPreferences.getPlayerType(this);

    // serviceBindRequested stops a second bind between the request and onServiceConnected; onStop
    // clears both flags after unbinding.
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null,
          this, AudioService.class);
      intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start while unbound; its connection then starts the
    // cache sync task.
    if (!cacheServiceBound) {
      bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Receivers are registered only when their field is null, and onStop unregisters them and sets
    // the field back to null, so each start registers them once.
    if (audioServiceReceiver == null) {
      IntentFilter playlistFilter =
          new IntentFilter(
              "com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, playlistFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter iconFilter = new IntentFilter(
          "com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
      iconFilter.addAction(
          "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
      iconFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(
            setRingtoneReceiver, iconFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter playlistFilter =
          new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction(
          "com.mivorio.dev516441.app513259.Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(
            playlistManagerReceiver, playlistFilter);
      }
    }
    // Has no effect until the service connects, and onServiceConnected calls it again at that
    // point.
    updateNowPlayingUi();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The playlist is saved on stop only when it is expandable and the manager is not already
    // saving.
    if (playlistExpandable
        && !Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager
                .isSaving(this)) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // Unbinding happens only after the connection is up, and both flags are reset so the next
    // onStart binds again.
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }
    if (cacheServiceBound) {
      unbindService(audioCacheConnection);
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
    // Cached views are cleared so they are looked up again, and the title is read again from the
    // service on the next refresh.
    trackTitleView = null;
    seekBar = null;
    hideRefreshAction();
  }

  /**
   * Dialog 2 shows track details, and trackInfoView is kept for onPrepareDialog and
   * onSaveInstanceState; dialog 3 is an indeterminate progress shown while a lookup runs.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case 2:
        LayoutInflater li = LayoutInflater.from(this);
        trackInfoView = li.inflate(
            R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setCancelable(true)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialogInterface, int i) {
                    // Closing the details dialog clears showingTrackInfo so that it is not
                    // restored after recreation.
                    showingTrackInfo = false;
                  }
                })
            .setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                  @Override
                  public final void onCancel(DialogInterface dialogInterface) {
                    showingTrackInfo = false;
                  }
                })
            .create();
        break;
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
              @Override
              public final void onCancel(DialogInterface dialogInterface) {
                // Cancelling the progress stops the running lookup and discards this dialog; if no
                // task is running, the dialog simply closes.
                if (currentTask != null) {
                  currentTask.cancel(true);
                  currentTask = null;
                  pendingItem = null;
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

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case 2:
        // Each of the artist, album, year, stream and description sections has a heading, a line
        // and a text view, all hidden when the value is empty; a missing title is shown as
        // track_has_no_title.
        if (showingTrackInfo && trackInfoView != null) {
          TextView titleView = (TextView)
              trackInfoView.findViewById(R.id.title_text);
          if (titleView != null) {
            String titleText = null;
            if (trackInfoTitle == null
                || trackInfoTitle.length() <= 0) {
              titleText = getString(R.string.track_has_no_title);
            } else {
              titleText = trackInfoTitle;
            }
            titleView.setText(titleText);
          }
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistView = (TextView)
              trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist == null
              || trackInfoArtist.length() <= 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistView != null) {
              artistView.setVisibility(View.GONE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
              artistView.setText(trackInfoArtist);
              artistView.setVisibility(View.VISIBLE);
            }
          }
          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumView = (TextView)
              trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum == null
              || trackInfoAlbum.length() <= 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumView != null) {
              albumView.setVisibility(View.GONE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumView != null) {
              albumView.setText(trackInfoAlbum);
              albumView.setVisibility(View.VISIBLE);
            }
          }
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearView = (TextView)
              trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear == null || trackInfoYear.length() <= 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearView != null) {
              yearView.setVisibility(View.GONE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearView != null) {
              yearView.setText(trackInfoYear);
              yearView.setVisibility(View.VISIBLE);
            }
          }
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastView = (TextView)
              trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastView != null) {
              shoutcastView.setVisibility(View.GONE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastView != null) {
              shoutcastView.setText(trackInfoShoutcast);
              shoutcastView.setVisibility(View.VISIBLE);
            }
          }
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionView = (TextView)
              trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionView != null) {
              descriptionView.setVisibility(View.GONE);
            }
          } else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionView != null) {
              descriptionView.setText(trackInfoDescription);
              descriptionView.setVisibility(View.VISIBLE);
              final ScrollView scrollView = (ScrollView)
                  trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // The scroll offset is restored in a post so it is applied after layout; it is
                // restored only when a description is shown.
                scrollView.post(new Runnable() {
                  @Override
                  public final void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                });
              }
            }
          }
        }
        break;
      case 3:
        // Runs the lookup for pendingItem. Live streams fetch stream stats unless their url failed
        // last time, assets are read through an AssetFileDescriptor, and other items go to
        // HtmlInfoTask; with no item the progress dialog is closed.
        final AudioItem audioItem = pendingItem;
        if (audioItem != null) {
          if (audioItem.type.isLiveStream()) {
            if (isNewHtml(audioItem.uri)) {
              this.pendingItem = audioItem;
              StreamInfoTask.Listener streamListener =
                  new StreamInfoTask.Listener() {
                    @Override
                    public void onStatsLoaded(ShoutcastStats stats) {
                      showTrackInfo(audioItem, stats);
                    }

                    @Override
                    public void onStatsFailed(String url) {
                      // The failing url is recorded so the next request for it skips the network
                      // and opens the details at once.
                      lastBadHtml = url;
                      showTrackInfo(audioItem, ShoutcastStats.empty());
                    }
                  };
              StreamInfoTask streamTask = new StreamInfoTask(streamListener);
              currentTask = streamTask;
              streamTask.execute(new String[]{audioItem.uri});
            } else {
              showTrackInfo(audioItem, ShoutcastStats.empty());
            }
          } else {
            this.pendingItem = audioItem;
            TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
              @Override
              public void onTrackInfoLoaded(final String title, final String album,
                  final String artist, final String year) {
                currentTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public final void run() {
                      removeDialog(3);
                      // An empty looked-up title falls back to the item's own title; album, artist
                      // and year are used as returned.
                      trackInfoTitle = title != null && title.length() > 0
                          ? title : audioItem.title;
                      trackInfoAlbum = album;
                      trackInfoArtist = artist;
                      trackInfoYear = year;
                      trackInfoShoutcast = "";
                      trackInfoDescription = audioItem.description;
                      trackInfoScrollY = 0;
                      showingTrackInfo = true;
                      showDialog(2);
                    }
                  });
                }
              }
            };
            if (audioItem.isAsset()) {
              AssetInfoTask assetTask = new AssetInfoTask(listener);
              currentTask = assetTask;
              try {
                String fileRef = audioItem.uri;
                String folder = playlist != null ? playlist.folder : null;
                // An empty or missing folder leaves the uri as it is; folder "audio" and uri
                // "a.mp3" give "audio/a.mp3".
                if (folder == null
                    || "".equals(folder)) {
                } else {
                  fileRef = folder + "/" + fileRef;
                }
                AssetFileDescriptor assetFileDescriptor =
                    getAssets().openFd(fileRef);
                AssetFileDescriptor[] assetFileDescriptors =
                    new AssetFileDescriptor[]{
                        assetFileDescriptor};
                assetTask.execute(assetFileDescriptors);
              } catch (IOException io) {
                // If the asset cannot be opened, the task is dropped, the progress is closed and a
                // toast shown, so the user is not left with an endless spinner.
                io.printStackTrace();
                currentTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public final void run() {
                      removeDialog(3);
                      Toast.makeText(Shoutcastradio_1578014759_49d7dc2b9d.this,
                          R.string.error_could_not_get_selected_item,
                          Toast.LENGTH_LONG).show();
                    }
                  });
                }
              }
            } else {
              HtmlInfoTask htmlTask = new HtmlInfoTask(listener);
              currentTask = htmlTask;
              htmlTask.execute(new String[]{audioItem.uri});
            }
          }
        } else {
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public final void run() {
                removeDialog(3);
              }
            });
          }
        }
        break;
    }
  }
}
