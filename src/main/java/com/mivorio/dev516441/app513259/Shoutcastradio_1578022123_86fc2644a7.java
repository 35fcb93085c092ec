/*
 * Runs a screen that lists radio streams and audio tracks and controls their playback through a
 * bound AudioService. onCreate either builds the playlist from string-array resources or asks the
 * playlist manager service to load it, and that service answers through local broadcasts handled
 * by PlaylistManagerReceiver, which adopts the new list and hands it to the audio service. onStart
 * binds the audio and cache services and registers three broadcast receivers, and onStop undoes
 * each of those steps. Player broadcasts change the title, clock, buttons and rows only while the
 * service holds this activity's playlist. Row context menus lead to a track info dialog filled by
 * background tasks, sharing, downloads, and setting a track as a ringtone after a chain of
 * permission checks.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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

import com.mivorio.dev516441.app513259.Playlist.AdvanceMode;
import com.mivorio.dev516441.app513259.Playlist.PlaylistExpander;
import com.mivorio.dev516441.app513259.Playlist.PlaylistSource;
import com.mivorio.dev516441.app513259.Playlist.RepeatMode;
import com.mivorio.dev516441.app513259.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as click listener for the transport buttons and as the item-click and context-menu
 * listener for the playlist adapter. The fields audioService, audioCacheService and playlist are
 * shared by the service connections, the receivers and CacheSyncTask, and many methods test them
 * for null because either service may not be bound yet.
 */
public class Shoutcastradio_1578022123_86fc2644a7
        extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  private static boolean enabled = true;
  private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * -1 means not yet set; onCreate fills it from AppInfo.getNameId, and the share handlers pass it
   * to AppInfo.getAppName for the fallback share text.
   */
  int accentColor = -1;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager localBroadcastManager;
  private CacheSyncTask syncTask;
  /**
   * Request code (1, 2 or 3) of a ringtone save that is waiting on a permission, or -1 when none
   * is waiting. It survives the trip through the settings screen and the system permission prompt,
   * and a dialog cancel or a finished permission result resets it together with
   * pendingPermissionType.
   */
  private int pendingPermissionRequest = -1;
  /**
   * Holds the second argument given to saveToRingtoneWithPermission or
   * requestWriteSettingsPermission, which onContextItemSelected fills with the row position;
   * onRequestPermissionsResult passes it on to setAsRingtone as the track index. -1 means nothing
   * is pending.
   */
  private int pendingPermissionType = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private String statusText;
  private int themeColor = -536870913;
  private int themeTextColor = -536870913;
  /**
   * Set while a bindService call to the audio service is outstanding, so onStart does not bind a
   * second time before onServiceConnected sets serviceBound; onStop clears it together with
   * serviceBound.
   */
  private boolean serviceBinding = false;
  private boolean cacheBound;
  private int toolbarColor;
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  private Playlist playlist;
  private boolean labelVisible = false;
  /**
   * Records that the refresh spinner was requested before the options menu existed;
   * onCreateOptionsMenu checks it and starts the spinner once refreshMenuItem is found. It is
   * saved in instance state so the request survives recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * When true, the options menu keeps the refresh item; onCreate sets it whenever the playlist is
   * loaded through the playlist manager, and it is saved across recreation.
   */
  private boolean needRefreshAction;
  private boolean retainingConfig;
  /**
   * Created during field initialisation, so it is bound to the main thread's looper; loader
   * callbacks post through it before touching dialogs and the fields those dialogs read.
   */
  private final Handler handler = new Handler();
  private int rotation = -1;
  /**
   * Row to start playing once both the playlist and the service are ready, taken from the
   * launching intent's "AutoPlayTrack" extra on a fresh start; -1 means none. Whichever of
   * onServiceConnected and refreshPlaylistView first sees both ready consumes it and resets it to
   * -1.
   */
  private int autoPlayTrack = -1;
  /**
   * True on a fresh start that did not come from a notification; asks for row 0 to be played when
   * no explicit autoPlayTrack is given, under the same stopped-or-paused test. It is cleared once
   * consumed.
   */
  private boolean autoPlayPending;

  private TrackInfoLoader playlistLoader;

  // Toggles the elapsed time label on and off while playback is paused
  private BlinkTimer blinker = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (timeCurrentView != null)
      {
        if (labelVisible)
        {
          timeCurrentView.setVisibility(View.VISIBLE);
        }
        else
        {
          timeCurrentView.setVisibility(View.INVISIBLE);
        }
        // labelVisible starts false, so the first tick hides the label and the next shows it; each
        // tick flips the flag for the following one.
        labelVisible = (!labelVisible);
      }
    }
  });

  /**
   * Updates the position display once, then reposts itself after 1000 ms only while the service
   * reports playing, so the loop ends by itself on pause or stop. updateNowPlayingUi starts it.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if (audioService == null)
      {
        return;
      }
      if (seekBar != null)
      {
        int pos = audioService.getPosition();
        // A position of -1 means the service has none, and the clock then reads 0:00.
        if (pos != -1)
        {
          seekBar.setProgress(pos);
          setTimeText(TimeFormatter.format(pos));
        }
        else
        {
          seekBar.setProgress(pos);
          setTimeText("0:00");
        }
        if (audioService.isPlaying())
        {
          seekBar.postDelayed(progressUpdater, 1000L);
        }
      }
      else
      {
        int pos = audioService.getPosition();
        if (pos != -1)
        {
          setTimeText(TimeFormatter.format(pos));
        }
        else
        {
          setTimeText("0:00");
        }
        if (audioService.isPlaying())
        {
          timeCurrentView.postDelayed(progressUpdater, 1000L);
        }
      }
    }
  };

  /**
   * Contents and scroll offset of the track info dialog (id 2). They are written by the loader
   * callbacks, read by onPrepareDialog, and saved in onSaveInstanceState so the dialog can be
   * refilled after recreation.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched while the progress dialog (id 3) is up;
   * onPrepareDialog(3) reads it to pick a loader, and it is saved under "GettingTrackInfo" while
   * set.
   */
  AudioItem pendingTrack;
  /**
   * Running loader for the track info dialog, kept so a cancelled progress dialog or onDestroy can
   * cancel it.
   */
  TrackInfoTask currentTask;
  /**
   * Written by the stream stats callback when a lookup returns nothing, and compared by
   * hasNewHtml; a match makes onPrepareDialog skip the lookup for that stream and show the dialog
   * without stats.
   */
  volatile String lastBadHtml;
  private View trackInfoView;
  /**
   * Whether Playlist.isExpandable reports the track arrays as loadable through the playlist
   * manager; it decides between loading through the manager and building from resources, and
   * whether onStop saves the playlist and onRestart refreshes ads.
   */
  private boolean playlistExpandable;
  /**
   * Resolves the shuffle mode in priority order: the saved PLAYLIST_MODE preference, then the
   * activity's playlist, then the service's, then SEQUENTIAL. Example: with no preference saved,
   * no playlist and a bound service in SHUFFLE, the result is SHUFFLE. Once any toggle has written
   * the preference, the preference wins.
   */
  private ShuffleMode getPlaylistMode()
  {
    ShuffleMode mode = null;
    SharedPreferences prefs = getPrefs();
    String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
    if (savedMode != null)
    {
      // valueOf throws IllegalArgumentException for a stored name that is not a ShuffleMode
      // constant, so the preference must be written with mode.name(), as setShuffleMode does.
      mode = ShuffleMode.valueOf(savedMode);
    }

    if (mode == null)
    {
      if (playlist != null)
      {
        mode = playlist.shuffleMode;
      }
      else if (audioService != null)
      {
        mode = audioService.getShuffleMode();
      }
      else
      {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Fills the track info fields for a live stream and swaps the progress dialog for the info
   * dialog. Artist, album and year are always blanked here; only the title, the stats block and
   * the item description are filled.
   */
  private void showTrackInfo(final AudioItem item, ShoutcastStats shoutcastStats)
  {
    final ShoutcastStats stats = shoutcastStats;
    // The lookup is over, so the task and pending item are dropped at once, and
    // onSaveInstanceState no longer saves the item.
    currentTask = null;
    pendingTrack = null;
    if (handler != null)
    {
      // Posting to the main-thread handler lets this method be called from any thread, since
      // removeDialog and showDialog touch the UI and must run on the main thread.
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          removeDialog(3);
          final String line = System.getProperty("line.separator");
          // Null, or the very object returned by ShoutcastStats.empty() (compared by reference),
          // means no stats; the stats section stays empty and onPrepareDialog hides it.
          if ((stats == null) || (stats == ShoutcastStats.empty()))
          {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
          }
          else
          {
            // Example: item title "Station A" with song title "Song B" gives "Station A", two line
            // separators, then "Song B"; an empty song title keeps only the item title.
            trackInfoTitle = ((stats.getSongTitle().length() > 0) ? item.title + line + line + stats.getSongTitle() : item.title);

            // Five lines: online or offline (a non-zero status counts as online), current and
            // unique listeners, peak listeners, maximum listeners and bitrate, each formatted by a
            // string resource with its number.
            StringBuilder sb = new StringBuilder()
                .append(getString((stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))).append(line)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(line)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(line)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(line)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate)));

            trackInfoShoutcast = sb.toString();
          }
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          // A fresh dialog starts at the top; onPrepareDialog scrolls to this value.
          trackInfoScrollY = 0;

          showingTrackInfo = true;
          showDialog(2);
          hasNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Builds the share text for an item: the title, then artist, album and year in parentheses, then
   * the URL when the item has one. Example: title "Song", artist "A", no album, year "1999" and a
   * URL give "Song (A, 1999) " followed by the URI. An item without a title falls back to its bare
   * URI, and a null item to an empty title; the result is always wrapped in the listening_to
   * string.
   */
  private String buildTrackTitle(AudioItem item)
  {
    String title = "";
    if ((item != null) && (item.title != null) && (item.title.length() > 0))
    {
      String artist = item.artist;
      String album = item.album;
      String year = item.year;

      boolean hasArtist = (artist != null) && (artist.length() > 0);
      boolean hasAlbum = (album != null) && (album.length() > 0);
      boolean hasYear = (year != null) && (year.length() > 0);

      title = item.title;

      if ((hasArtist) || (hasAlbum) || (hasYear))
      {
        title = title + " (";
        if (hasArtist)
        {
          title = title + artist;
          if (hasAlbum)
          {
            title = title + ", " + album;
          }
          if (hasYear)
          {
            title = title + ", " + year;
          }
        } else if (hasAlbum)
        {
          title = title + album;
          if (hasYear)
          {
            title = title + ", " + year;
          }
        } else if (hasYear)
        {
          title = title + year;
        }
        title = title + ")";
      }
      if (item.hasUrl())
      {
        if (title.length() > 0)
        {
          title = title + " ";
        }
        title = title + item.uri;
      }
    } else if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
    {
      title = item.uri;
    }

    return getString(R.string.listening_to, title);
  }

  /**
   * Saves a row as ringtone, notification or alarm sound once storage write access is granted.
   * requestCode 1, 2 or 3 selects the type, mapped below to 1, 2 and 4, and the second argument
   * carries the row position. Without the permission both values are parked in the pending fields
   * and the result arrives in onRequestPermissionsResult; with it, setAsRingtone runs at once.
   */
  private void saveToRingtoneWithPermission(int requestCode, int ringtoneType)
  {
    pendingPermissionRequest = requestCode;
    pendingPermissionType = ringtoneType;

    // This branch runs when storage write access is
    // still missing.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // When the system advises explaining the request, a confirm dialog comes first, and only its
      // OK button reaches requestPermissions.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            pendingPermissionRequest = -1;
            pendingPermissionType = -1;
          }
        };
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only DialogInterface.BUTTON_POSITIVE goes on to the system
            // permission request. Every other button drops the pending request.
            switch (which)
            {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(Shoutcastradio_1578022123_86fc2644a7.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionRequest);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
                break;
            }
          }
        };
        showConfirmDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      }
    }
    else
    {
      // Request codes 1, 2 and 3 map to the types 1, 2 and 4 that ringtoneTypeName names as
      // ringtone, notification sound and alarm sound; any other code saves nothing but still
      // clears the pending state.
      switch (requestCode)
      {
      case 1:
        setAsRingtone(ringtoneType, 1);
        break;
      case 2:
        setAsRingtone(ringtoneType, 2);
        break;
      case 3:
        setAsRingtone(ringtoneType, 4);
      }

      pendingPermissionRequest = -1;
      pendingPermissionType = -1;
    }
  }

  /**
   * Writes the shuffle mode to the activity's playlist, to the service's playlist when the service
   * is bound, and to the PLAYLIST_MODE preference, which getPlaylistMode reads first afterwards. A
   * null or empty message shows no toast, which is how the options menu calls it.
   */
  private void setShuffleMode(ShuffleMode mode, String message)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = mode;
    }
    Playlist servicePlaylist;
    if (audioService != null)
    {
      servicePlaylist = audioService.getPlaylist();
    }
    else
    {
      servicePlaylist = null;
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.shuffleMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes the file before returning, on the calling thread.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  }

  /**
   * Sets the repeat mode on the service and the activity's playlist and stores it under
   * REPEAT_MODE. onClick cycles from the playlist's own repeatMode rather than the preference, and
   * a playlist adopted from the manager is reset to OFF.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null)
    {
      playlist.repeatMode = mode;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
    {
      showToast(message);
    }
  }

  /**
   * True when the URI is non-null and differs from the last stream whose stats lookup failed.
   * Example: after a failed lookup for URI U, hasNewHtml(U) is false and onPrepareDialog shows the
   * dialog without stats; any other URI gives true, and null gives false.
   */
  private boolean hasNewHtml(String contentHtml)
  {
    return (contentHtml != null) && (!contentHtml.equals(lastBadHtml));
  }

  /**
   * Shows pause and hides play only when the argument is true and the service holds this
   * activity's playlist; in every other case play is visible and pause hidden. Callers pass the
   * service's playing state or the state named in a broadcast, and both buttons are looked up on
   * first use.
   */
  private void updatePlayPauseButtons(boolean forPreviousPlay)
  {
    boolean activePlaylist = (forPreviousPlay) && (isPlaylistActive());

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (activePlaylist)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (activePlaylist)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Asks the user to allow changes to system settings before a ringtone save. OK opens the system
   * screen for this package with request code 50, and onActivityResult(50) resumes the save
   * through saveToRingtoneWithPermission if access was granted; cancel or dismiss clears the
   * pending state.
   */
  private void requestWriteSettingsPermission(int requestCode, int ringtoneType)
  {
    pendingPermissionRequest = requestCode;
    pendingPermissionType = ringtoneType;

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog) {
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
      }
    };
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            // The package URI makes the settings screen open on this app's own entry.
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
            startActivityForResult(intent, 50);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
        default:
          pendingPermissionRequest = -1;
          pendingPermissionType = -1;
        }
      }
    };
    showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
  }

  /**
   * Hands a newly loaded playlist to the service while keeping the service on the track it is
   * playing. If the service holds a different object that is not equal to the new list by
   * isSameAs, the method returns early and the service keeps its own list. Otherwise the current
   * index carries over, the player state is copied, and the service gets the new object with
   * playerType 3, the same value the play intents send as PLAYER_TYPE.
   */
  private void setCurrentPlaylistForService(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepare();
        // When the service already holds the activity's playlist object, the index carry-over
        // is skipped and only the player state is copied.
        if (servicePlaylist != playlist)
        {
          if (!servicePlaylist.isSameAs(newPlaylist))
          {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // The service playlist's index is trusted only if the item there is the service's
          // current item. Example: row 4 holds a different item than the current one, which sits
          // at row 6 of the new list; indexOf by item finds 6, or failing that the lookup by URI
          // does, and row 6 becomes current.
          if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
          {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
              {
                index = newPlaylist.indexOf(currentItem.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          // An index of -1, or one outside the new list, leaves the new list's own current index
          // as it was.
          if (newPlaylist.isValidIndex(index))
          {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copying the service's state keeps the playlist's playerState in line with the player
        // after the swap; savePlaybackState writes that value out.
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 3;
    }
  }

  /**
   * Reuses one Toast and replaces its text, so quick toggles update a single toast; null or empty
   * messages show nothing.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private Toast toast = null;
  /**
   * Tints the play, pause and stop icons and colours the title and clock. -1 means no swatch
   * colour: the colour then comes from the toolbar_theme attribute, and if that attribute is
   * missing themeColor keeps its previous value. themeTextColor is derived from themeColor through
   * the same theme.
   */
  private void applyToolbarTheme(int swatchColor)
  {
    if (swatchColor == -1)
    {
      int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (theme != 0)
      {
        swatchColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
        themeColor = swatchColor;
      }
    } else {
      themeColor = swatchColor;
    }
    themeTextColor = themeColor;
    int theme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (theme != 0)
    {
      themeTextColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, theme), themeColor);
    }

    ImageView image = (ImageView)findViewById(R.id.play);
    if (image != null)
    {
      image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    image = (ImageView)findViewById(R.id.pause);
    if (image != null)
    {
      image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView text = (TextView)findViewById(R.id.track_title);
    if (text != null)
    {
      text.setTextColor(themeColor);
    }
    text = (TextView)findViewById(R.id.time_current);
    if (text != null)
    {
      text.setTextColor(themeColor);
    }
    image = (ImageView)findViewById(R.id.stop);
    if (image != null)
    {
      image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
    }
  }
  /**
   * Starts SetRingtoneService for a row after checks in this order: external storage mounted, a
   * playlist present, a valid row, not a live stream, and for type 1 a phone radio present. Each
   * failed check shows its own long toast and starts nothing; ringtoneTypeName names the type in
   * the storage and live-stream messages and throws for a type other than 1, 2 or 4.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType) { if (!isExternalStorageMounted())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();

      return;
    }
    if (playlist != null)
    {
      AudioItem item = null;

      if (playlist.isValidIndex(trackIndex))
      {
        item = playlist.getItem(trackIndex);
      }

      if (item != null)
      {
        if (item.type.isLiveStream())
        {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
        else if ((!isTelephonyAvailable()) && (ringtoneType == 1))
        {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        }
        else
        {
          // The service gets the item, the playlist's folder and the type as extras;
          // SetRingtoneReceiver is registered in onStart for the RINGTONE_SET and ERROR
          // broadcasts.
          Intent action = new Intent(this, SetRingtoneService.class);
          action.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
          action.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          action.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(action);
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The clock view is looked up on first use; if the layout has none, the call does nothing.
   */
  private void setTimeText(String text) { if (timeCurrentView == null)
    {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null)
    {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Plays a row: moves the playlist's cursor, hands the playlist to the service with autoplay off,
   * and sends the play action with the row as TRACK_INDEX. Nothing is sent unless the adapter has
   * an item at that row and the service is bound; the adapter, not the playlist, supplies that
   * check.
   */
  private void playTrack(int trackIndex)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(trackIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
      audioService.setAutoPlay(false);

      Intent action = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      action.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
      startService(action);
      // Dropping the cached title view makes the next updateNowPlayingUi call set the title again,
      // since it sets the title only while trackTitleView is null.
      trackTitleView = null;
      if (!serviceBound)
      {
        serviceBinding = true;
        // When not yet bound, the UI refresh happens in onServiceConnected instead.
        bindService(action, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateNowPlayingUi();
      }
    }
  }

  /**
   * The text is kept in statusText, which is saved across recreation and compared with the
   * no_track string when playback stops.
   */
  private void setTrackTitle(String title)
  {
    statusText = title;
    if (trackTitleView == null)
    {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  /**
   * Maps types 1, 2 and 4 to the ringtone, notification sound and alarm sound labels; any other
   * value throws IllegalArgumentException.
   */
  private String ringtoneTypeName(int ringtoneType)
  {
    int resId;
    switch (ringtoneType)
    {
      case 1:
        resId = R.string.ringtone;
        break;
      case 2:
        resId = R.string.notification_sound;
        break;
      case 4:
        resId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return getString(resId);
  }

  /**
   * Returns "radio_event": the lower-cased type name with "_event" appended.
   */
  private static String sendAnalyticsEvent()
  {
    String activityTypeName = "Radio".toLowerCase();

    return activityTypeName + "_event";
  }

  /**
   * On bind: stores the service, updates the now-playing controls, restarts the blink when paused
   * on this playlist, then reconciles playlists. A service with no list or an empty one gets this
   * activity's list; a service already holding an equal list gives its object to the activity and
   * adapter, so all three then work on one Playlist object. Any pending auto-play is consumed
   * last.
   */
  private ServiceConnection audioServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      ServiceBinder binder = (ServiceBinder)service;
      audioService = ((AudioService)binder.serviceRef.get());
      serviceBound = true;
      updateNowPlayingUi();
      Playlist activePlaylist;
      if ((audioService != null) && (isPlaylistActive()) && (audioService.getState() == AudioService.PlaybackState.Paused))
      {
        if (blinker != null)
        {
          blinker.start();
        }
      }
      if ((playlist != null) && (audioService != null))
      {
        activePlaylist = audioService.getPlaylist();
        if ((activePlaylist == null) || (activePlaylist.size() == 0))
        {
          audioService.setPlaylist(playlist);
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
        }
        else if (playlist.isSameAs(activePlaylist))
        {
          playlist = activePlaylist;
          audioService.playerType = 3;
          audioService.setAutoPlay(false);

          PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
          if (adapter != null)
          {
            adapter.setPlaylist(activePlaylist);
          }
        }

        // Same precedence as in refreshPlaylistView: stopped, or paused on another list. Example:
        // a service paused on this very list gives false, so auto-play does not restart that
        // paused session; a stopped service gives true.
        boolean canAutoPlay = (audioService.isStopped()) || (audioService.isPaused()) && (!playlist.isSameAs(audioService.getPlaylist()));
        // An explicit row wins over the plain first-row request; either way both flags are
        // cleared, even when canAutoPlay is false.
        if (autoPlayTrack >= 0)
        {
          if (canAutoPlay)
          {
            playTrack(autoPlayTrack);
          }
          autoPlayTrack = -1;
          autoPlayPending = false;
        }
        else if (autoPlayPending)
        {
          if (canAutoPlay)
          {
            playTrack(0);
          }
          autoPlayPending = false;
        }
      }
    }

    // Only the bound flag is cleared; the audioService reference is left in place.
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
      serviceBound = false;
    }
  };
  private AudioService audioService;
  private boolean serviceBound = false;

  /**
   * When the cache service binds, it selects the cache file, merges in the one named after this
   * activity, and starts CacheSyncTask, which reads audioCacheService and so can only run after
   * this point. On disconnect only the flag and playlistLoader are cleared.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
      ServiceBinder binder = (ServiceBinder)service;
      audioCacheService = ((AudioCacheService)binder.serviceRef.get());
      cacheBound = true;
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.mergeAndDelete("Shoutcastradio_1578022123_86fc2644a7_cache.dat");
      syncTask = new CacheSyncTask();
      syncTask.activity = Shoutcastradio_1578022123_86fc2644a7.this;
      syncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
      cacheBound = false;
      playlistLoader = null;
    }
  };
  private AudioCacheService audioCacheService;
  private MenuItem refreshMenuItem;
  private SeekBar seekBar;
  private TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Dispatches the control buttons by view id. Play, pause and stop go to the service as start
   * intents and need it bound; previous and next go to the service when it holds this playlist and
   * otherwise only move the local cursor and redraw rows; the two indicators toggle shuffle and
   * cycle repeat.
   */
  @Override
  public void onClick(View v)
  {
    if (v == null)
    {
      return;
    }

    int id = v.getId();

    if (id == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.playerType = 3;
        Intent action = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        // Starts from the playlist's current row, or row 0 without a playlist.
        action.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        action.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

        startService(action);
        sendAnalyticsEvent();
        getActivityTitleForAnalytics();
      }
    }
    else if (id == R.id.pause)
    {
      if (audioService != null)
      {
        Intent action = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(action);
      }
    }
    else if (id == R.id.stop) {
      if (audioService != null)
      {
        Intent action = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(action);
      }
    }
    else if (id == R.id.prev)
    {
      // isPlaylistActive implies audioService is non-null, so the service calls in this branch are
      // guarded.
      if (isPlaylistActive())
      {
        Intent action = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(action);
      }
      else if (playlist != null)
      {
        // Without an active session only the highlighted row changes; nothing is played.
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.next)
    {
      if (isPlaylistActive())
      {
        Intent action = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(action);
      }
      else if (playlist != null)
      {
        playlist.next(AdvanceMode.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_shuffle)
    {
      // Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
      ShuffleMode shuffle = getPlaylistMode();
      if (shuffle == ShuffleMode.SEQUENTIAL)
      {
        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      }
      else
      {
        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (id == R.id.indicator_repeat)
    {
      // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from OFF when
      // there is no playlist or no mode; each step shows its own toast.
      RepeatMode repeat = ((playlist != null) && (playlist.repeatMode != null)) ? playlist.repeatMode : RepeatMode.OFF;
      switch (repeat)
      {
      case OFF:
        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        break;
      case ONE_TRACK:
        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
        break;
      case ALL_TRACKS:
        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
      }
    }
  }

  /**
   * Builds a row's context menu. Each entry's item id is the row position and its group id names
   * the action (6 track info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share), which
   * onContextItemSelected reads back. An invalid position gets no entries; a null item gets the
   * generic header and no track info entry.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    if ((playlist != null) && (playlist.isValidIndex(position)))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry also needs a phone radio, matching setAsRingtone's refusal of type 1
      // without telephony.
      if ((ringtoneEnabled) && (isTelephonyAvailable()))
      {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled)
      {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled)
      {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled)
      {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
   */
  @Override
  public final void onItemClick(int position)
  {
    if (position < 0)
    {
      return;
    }

    playTrack(position);

    sendAnalyticsEvent();
    getActivityTitleForAnalytics();
  }

  /**
   * Both buttons share one listener, which tells them apart by its which argument; dismissing the
   * dialog goes to the cancel listener instead.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
  {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

    builder
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener)
      .setOnCancelListener(cancelListener)
      .create()
      .show();
  }

  /**
   * Order matters: the controls stub is inflated before the buttons are looked up, the recycler
   * and its layout manager exist before refreshPlaylistView can run, and saved state is read
   * before the playlist load, because whether the track info dialog is showing or loading sets the
   * load's maximum age.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Shoutcastradio_1578022123_86fc2644a7_activity_title);

    int activityId = R.id.music_controls;

    ViewStub stub = (ViewStub)findViewById(activityId);
    if (stub != null)
    {
      // The controls are inflated into the stub. An inflated id of View.NO_ID keeps the id
      // set in the layout file.
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
    }
    if (playButton == null)
    {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null)
    {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null)
    {
      stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (stopButton != null)
    {
      stopButton.setOnClickListener(this);
    }
    recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // accentColor is filled only while it is -1; any other value is kept.
    if (accentColor == -1)
    {
      accentColor = AppInfo.getNameId(this);
    }
    boolean gettingTrackInfo = false;
    // Restores the track info, spinner and title state; a restored pendingTrack means a lookup was
    // interrupted, and onPrepareDialog(3) starts it again when the progress dialog is shown again.
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrack = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      gettingTrackInfo = pendingTrack != null;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    boolean fromNotification = false;

    Intent intent = getIntent();
    if (intent != null)
    {
      // The extra is read only on a fresh start, so recreation after rotation does not trigger
      // auto-play again.
      autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }

    // A start from a notification never auto-plays row 0.
    autoPlayPending = ((savedInstanceState == null) && (!fromNotification));
    // Three paths: the manager is idle and the list is expandable (send LOAD and wait for
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED), idle and not expandable (build from the arrays
    // now), or a load is already running (on a fresh start recompute the flags, and show the
    // spinner if the manager is expanding).
    if (!Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022123_86fc2644a7_track_types, R.array.Shoutcastradio_1578022123_86fc2644a7_track_files);

      if (playlistExpandable)
      {
        needRefreshAction = true;
        // Maximum age sent with the LOAD request: 0 while the info dialog is showing or its lookup
        // is pending, otherwise 86400000 ms, which is 24 hours.
        long maxAgeMs = (showingTrackInfo) || (gettingTrackInfo) ? 0L : 86400000L;

        Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.class);

        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022123_86fc2644a7_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(loadIntent);
      }
      else
      {
        // Builds the list directly from the files, titles, descriptions and types arrays, with the
        // saved shuffle mode, repeat OFF and the class name as id; expandPlaylist uses the same
        // key and settings.
        PlaylistExpander expander = new PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578022123_86fc2644a7/radio_playlist_26";

        PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1578022123_86fc2644a7_track_files, R.array.Shoutcastradio_1578022123_86fc2644a7_track_titles, R.array.Shoutcastradio_1578022123_86fc2644a7_track_descriptions, R.array.Shoutcastradio_1578022123_86fc2644a7_track_types);
        resourceExpander.source = PlaylistSource.AUTOMATIC;
        resourceExpander.shuffleMode = getPlaylistMode();
        resourceExpander.repeatMode = RepeatMode.OFF;
        resourceExpander.id = getClass().getName();
        playlist = resourceExpander.build();

        refreshPlaylistView();
      }
    } else {
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578022123_86fc2644a7_track_types, R.array.Shoutcastradio_1578022123_86fc2644a7_track_files);

        needRefreshAction = playlistExpandable;
      }
      if (Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.isExpanding(this))
      {
        showRefreshProgress();
      }
    }

    // The volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    View layout = findViewById(R.id.contentAdLayout);
    AdManager.loadBanner(this, (LinearLayout)layout);

    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();

    if (display != null)
    {
      rotation = display.getRotation();
    }
    // -1 makes applyToolbarTheme take the colour from the toolbar theme until onToolbarSwatchReady
    // supplies one.
    applyToolbarTheme(-1);
  }

  /**
   * Dialog 2 is the track info dialog and dialog 3 the indeterminate progress dialog shown while a
   * lookup runs; other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
      case 2:
        // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its text
        // views and scroll view.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialogInterface, int which)
          {
            showingTrackInfo = false;
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialogInterface)
          {
            showingTrackInfo = false;
          }
        }).create();
        break;
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog cancels the running loader, forgets the item and removes
        // the dialog; with no task running it does nothing.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialogInterface)
          {
            if (currentTask != null)
            {
              currentTask.cancel(true);
              currentTask = null;
              pendingTrack = null;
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
   * Runs each time a dialog is shown through showDialog. For dialog 2 it copies the stored fields
   * into the view, hiding each section whose text is empty. For dialog 3 it starts the loader that
   * fits pendingTrack: stream stats for live streams, embedded metadata for assets, or a lookup by
   * URI for anything else. Each loader ends by swapping dialog 3 for dialog 2 on the main thread.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        // Each of the five sections (artist, album, year, stream stats, description) shows its
        // heading, divider and text only when its text is non-empty, and hides all three
        // otherwise.
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null)
          {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
          {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null)
          {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
          {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null)
          {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
          {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Restore the scroll position once the dialog has been laid out
              scrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        }
        else
        {
          if (descriptionHeading != null)
          {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null)
          {
            descriptionText.setVisibility(View.GONE);
          }
        }
        return;
      }
    }
    else if (id == 3)
    {
      // No pending item, for instance after a cancel, only removes the progress dialog.
      final AudioItem item = pendingTrack;
      if (item != null)
      {
        if (item.type.isLiveStream())
        {
          // A stream whose lookup already failed skips the network request and shows the dialog
          // with empty stats straight away.
          if (hasNewHtml(item.uri))
          {
            pendingTrack = item;
            StreamInfoTask statsLoader = new StreamInfoTask(new StreamInfoTask.Listener()
            {
              @Override
              public void onStatsFailed(String url)
              {
                onStatsLoaded(null);
              }

              @Override
              public void onStatsLoaded(ShoutcastStats stats)
              {
                if (stats == null)
                {
                  // A failed lookup records the URI, so the next request for the same stream skips
                  // it.
                  lastBadHtml = item.uri;
                }
                showTrackInfo(item, stats);
              }
            });
            currentTask = statsLoader;
            statsLoader.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, ShoutcastStats.empty());
          return;
        }
        // Non-stream items share one listener: the title falls back to the item's own title when
        // the loader finds none, and the stats section is cleared.
        pendingTrack = item;
        TrackInfoTask.Listener metadataListener = new TrackInfoTask.Listener()
        {
          @Override
          public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year)
          {
            currentTask = null;
            pendingTrack = null;
            if (handler != null)
            {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  trackInfoTitle = (title != null) && (title.length() > 0) ? title : item.title;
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
        if (item.isAsset())
        {
          AssetInfoTask assetLoader = new AssetInfoTask(metadataListener);
          currentTask = assetLoader;
          try
          {
            String fileName = item.uri;
            String folder = (playlist != null) ? playlist.folder : null;
            // Asset paths are folder + "/" + uri, or the bare uri when the playlist has no folder
            // or an empty one. Example: folder "music" and uri "a.mp3" open "music/a.mp3".
            String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
            assetLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          }
          catch (IOException e)
          {
            // If the asset cannot be opened, the dialog still appears with only the item's title
            // and description.
            e.printStackTrace();
            currentTask = null;
            pendingTrack = null;
            if (handler != null)
            {
              handler.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  removeDialog(3);
                  trackInfoTitle = item.title;
                  trackInfoAlbum = "";
                  trackInfoArtist = "";
                  trackInfoYear = "";
                  trackInfoShoutcast = "";
                  trackInfoDescription = item.description;
                  trackInfoScrollY = 0;
                  showingTrackInfo = true;
                  showDialog(2);
                }
              });
            }
            return;
          }
        }
        HtmlInfoTask urlLoader = new HtmlInfoTask(metadataListener);
        currentTask = urlLoader;
        urlLoader.execute(new String[] { item.uri });
        return;
      }
      if (handler != null)
      {
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /**
   * Colours the controls bar with the toolbar swatch when one is given; a background of -1 leaves
   * the bar as it is, but the text colour is applied in both cases.
   */
  @Override
  protected void onToolbarSwatchReady(int backgroundColor, int textColor)
  {
    if (backgroundColor != -1)
    {
      toolbarColor = backgroundColor;

      int activityId = R.id.music_controls;

      LinearLayout layout = (LinearLayout)findViewById(activityId);
      if (layout != null)
      {
        layout.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarTheme(textColor);
  }

  @Override
  protected boolean isParentReachable()
  {
    return themeHelper.isReachable(this, "material");
  }
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Radio";
  }
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Shoutcastradio_1578022123_86fc2644a7_activity_title);
  }
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }
  /**
   * Scrolls the list to the row saved by savePlaybackState, or to row 0 if none was saved.
   * getPreferences uses a file private to this activity, separate from the one getPrefs opens.
   */
  private void restoreScrollPosition() {
    SharedPreferences savedState = getPreferences(Context.MODE_PRIVATE);
    if (savedState != null)
    {
      int listIndex = savedState.getInt("listIndex", 0);

      if (layoutManager != null)
      {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  /**
   * Saves the first fully visible row (0 if none is), plus the playlist's player state and current
   * row. It runs from onPause and before a manual refresh, so restoreScrollPosition can put the
   * list back.
   */
  private void savePlaybackState() {
    if (layoutManager != null)
    {
      int topVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

      if (topVisible == RecyclerView.NO_POSITION)
      {
        topVisible = 0;
      }

      SharedPreferences savedState = getPreferences(Context.MODE_PRIVATE);
      if (savedState != null)
      {
        SharedPreferences.Editor editor = savedState.edit();
        if (editor != null)
        {
          editor.putInt("listIndex", topVisible);
          if (playlist != null)
          {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }
  /**
   * Shared preferences file for the PLAYLIST_MODE and REPEAT_MODE settings.
   */
  private SharedPreferences getPrefs() { return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE); }

  /**
   * Result of the write-settings screen started with request code 50. The result code is not
   * consulted; canWriteSettings is checked instead. If access is now granted and a save is
   * pending, the save resumes at its storage permission check.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if ((pendingPermissionRequest != -1) && (pendingPermissionType != -1))
        {
          saveToRingtoneWithPermission(pendingPermissionRequest, pendingPermissionType);
        }
      }
      else
      {
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Finishes a ringtone save after the storage prompt: codes 1, 2 and 3 save as type 1, 2 or 4
   * when the first result is granted. An empty grantResults array counts as denied. The pending
   * fields are cleared whatever the outcome.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 1:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
          setAsRingtone(pendingPermissionType, 1);
        }
        break;
      case 2:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
          setAsRingtone(pendingPermissionType, 2);
        }
        break;
      case 3:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
          setAsRingtone(pendingPermissionType, 4);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    pendingPermissionRequest = -1;
    pendingPermissionType = -1;
  }

  /**
   * Ads are refreshed on restart only for a playlist loaded through the manager.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable)
    {
      AdManager.refresh();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Saves the track info state. The dialog's scroll offset is read from the live view and saved
   * only while the dialog is showing; otherwise no offset is saved and onCreate falls back to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // Only an interrupted lookup saves its item, so onCreate restores pendingTrack only in that
    // case.
    if (pendingTrack != null)
    {
      outState.putParcelable("GettingTrackInfo", pendingTrack);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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
  public Object onRetainCustomNonConfigurationInstance()
  {
    retainingConfig = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  @Override
  public void onResume() { super.onResume(); }

  /**
   * Saves the list position and playback state every time the activity leaves the foreground.
   */
  @Override
  public void onPause() {
    super.onPause();

    savePlaybackState();
    retainingConfig = false;
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  /**
   * Binds the audio service (START with PLAYER_TYPE 3) and the cache service, and registers the
   * service, ringtone and playlist manager receivers with the local broadcast manager. Each step
   * is guarded by its flag or field, and onStop undoes them in turn.
   */
  @Override
  public void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if ((!serviceBound) && (!serviceBinding))
    {
      serviceBinding = true;

      Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);

      serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound)
    {
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null)
      {
        localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }

    }

    if (ringtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");

      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null)
      {
        localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
      }

    }

    if (playlistReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory("android.intent.category.DEFAULT");

      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null)
      {
        localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
      }

    }

    // Updates the controls at once when the service is already bound; otherwise onServiceConnected
    // does it.
    updateNowPlayingUi();
  }

  /**
   * True only while the service is bound and holds a list equal to this activity's by isSameAs;
   * the receivers and controls ignore the service otherwise.
   */
  private boolean isPlaylistActive() {
    return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
  }

  /**
   * Before API 23 no user grant is needed to write system settings, so the result is true there.
   */
  private boolean canWriteSettings()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  private boolean isTelephonyAvailable() {
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");
    // A missing TelephonyManager is treated as having telephony. Only PHONE_TYPE_NONE marks a
    // device with no phone radio, such as a Wi-Fi-only tablet.
    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Compares against "mounted", the value of Environment.MEDIA_MOUNTED.
   */
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return "mounted".equals(state);
  }

  /**
   * Expands the refresh action view as a spinner, or, before the menu exists, sets
   * startProgressWhenReady so onCreateOptionsMenu does it later.
   */
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
      startProgressWhenReady = false;
    }
    else
    {
      startProgressWhenReady = true;
    }
  }

  /**
   * Also clears any deferred start, so a spinner requested before the menu was built does not
   * appear after the work has ended.
   */
  private void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Updates title, clock and buttons from the service, only while it holds this playlist. The
   * title is set only when trackTitleView is null, so playTrack and onStop clear that field to
   * force an update. While playing it starts the progressUpdater loop on the clock view.
   */
  private void updateNowPlayingUi() {
    if ((audioService != null) && (isPlaylistActive()))
    {
      int pos;
      if (audioService.hasTrack())
      {
        if (trackTitleView == null)
        {
          setTrackTitle(audioService.getNowPlayingText());
        }
        pos = audioService.getPosition();
        String timeStr;
        if (pos != -1)
        {
          timeStr = TimeFormatter.format(pos);
        }
        else
        {
          timeStr = "0:00";
        }
        setTimeText(timeStr);
        if ((audioService.isPlaying()) && (timeCurrentView != null))
        {
          timeCurrentView.postDelayed(progressUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }

      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Publishes the playlist through the manager's static setCurrentPlaylist and then sends SAVE
   * with the file name, so the manager has the list before the intent arrives.
   */
  private void savePlaylist() {
    Intent action = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.class);
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022123_86fc2644a7_playlist.json");

    Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.setCurrentPlaylist(playlist);
    startService(action);
  }

  /**
   * Saves an expandable playlist unless a save is already running, cancels CacheSyncTask, unbinds
   * both services, unregisters the three receivers and drops cached views, undoing onStart. The
   * refresh spinner is collapsed as well.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if (playlistExpandable)
    {
      if (!Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.isSaving(this))
      {
        savePlaylist();
      }

    }

    if (syncTask != null)
    {
      syncTask.cancel(true);
      syncTask = null;
    }

    if (serviceBound)
    {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheBound)
    {
      unbindService(cacheServiceConnection);
      cacheBound = false;
    }
    if (audioServiceReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null)
    {
      localBroadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
  }

  /**
   * Cancels an interrupted lookup and drops the service reference; pendingTrack is cleared even
   * when no task is running.
   */
  @Override
  public void onDestroy()
  {
    if (currentTask != null)
    {
      currentTask.cancel(true);
      currentTask = null;
    }
    pendingTrack = null;

    audioService = null;

    super.onDestroy();
  }

  /**
   * The share item is pinned to the toolbar with its icon when enabled and removed otherwise. The
   * refresh item is kept only when needRefreshAction is set, and refreshMenuItem is stored so
   * showRefreshProgress and hideRefreshProgress can work on it; a spinner requested earlier starts
   * here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        // SHOW_AS_ACTION_ALWAYS keeps share in the toolbar instead of the
        // overflow menu.
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (shareItem != null)
        {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady)
      {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The item id is the row position set by onCreateItemContextMenu; -1 marks an entry without a
    // row and goes to the superclass.
    int menuItemIndex = item.getItemId();
    if (menuItemIndex == -1)
    {
      return super.onContextItemSelected(item);
    }

    // The group id selects the action; groups 1 to 3 save a ringtone type and pass the
    // write-settings check first, then the storage check.
    int id = item.getGroupId();

    switch (id)
    {
      case 1:
        if (ringtoneEnabled)
        {
          if (canWriteSettings())
          {
            saveToRingtoneWithPermission(1, menuItemIndex);
          }
          else
          {
            requestWriteSettingsPermission(1, menuItemIndex);
          }
        }
        break;
      case 2:
        if (notificationSoundEnabled)
        {
          if (canWriteSettings())
          {
            saveToRingtoneWithPermission(2, menuItemIndex);
          }
          else
          {
            requestWriteSettingsPermission(2, menuItemIndex);
          }
        }
        break;
      case 3:
        if (alarmSoundEnabled)
        {
          if (canWriteSettings())
          {
            saveToRingtoneWithPermission(3, menuItemIndex);
          }
          else
          {
            requestWriteSettingsPermission(3, menuItemIndex);
          }
        }
        break;
      // Shares the row's text built by buildTrackTitle, or the app name when that text is empty; a
      // missing row or playlist shows an error toast instead.
      case 4:
        if (shareEnabled)
        {
          Intent shareIntent = null;
          if (playlist != null)
          {
            AudioItem shareItem = playlist.getItem(menuItemIndex);
            if (shareItem != null)
            {
              String shareText = buildTrackTitle(shareItem);

              if (shareText.length() == 0)
              {
                shareText = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
              }

              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null)
          {
            startActivity(shareIntent);
          }
        }
        break;
      // Shows the progress dialog, and onPrepareDialog(3) starts the lookup for pendingTrack.
      // Returns true even when there is no playlist or item.
      case 6:
        if (playlist != null)
        {
          AudioItem selected = playlist.getItem(menuItemIndex);
          if (selected != null)
          {
            pendingTrack = selected;
            showDialog(3);
          }
        }
        return true;
      // Groups 11 and 12 download a row that is downloadable and not a live stream; 11 also
      // attaches a pending play intent for the cache service, 12 only downloads. Each uses the
      // bound cache service when present and otherwise a DOWNLOAD start intent.
      case 11:
      case 12:
        if (playlist == null)
        {
          break;
        }
        AudioItem selected = playlist.getItem(menuItemIndex);
        if ((selected != null) && (selected.isDownloadable()) && (!selected.type.isLiveStream()))
        {
          if (id == 11)
          {
            // Each PendingIntent gets its own request code from IdGenerator.next().
            // PendingIntent.getService returns an existing pending intent when request code and
            // intent match, and extras do not count in that match, so play intents for different
            // rows need distinct codes.
            int requestId = IdGenerator.next();
            Playlist selectedPlaylist = playlist;
            String selectedTitle = selected.title;
            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);

            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", menuItemIndex);
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            if (selectedPlaylist != null)
            {
              playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", selectedPlaylist.id);
            }
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.getActionPrefix());
            if ((selectedTitle != null) && (!selectedTitle.isEmpty()))
            {
              playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", selectedTitle);
            }
            // The play intent also carries the playlist id, the manager's action prefix, the title
            // when non-empty, and a pending LOAD of the saved playlist file.
            Intent loadIntent = Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578022123_86fc2644a7_playlist.json");

            PendingIntent loadPlaylistIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);

            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);
            PendingIntent playPendingIntent = PendingIntent.getService(this, requestId, playIntent, 0);

            if (playPendingIntent != null)
            {
              if (audioCacheService != null)
              {
                audioCacheService.download(selected.uri, false, true, playPendingIntent);
              }
              else
              {
                Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playPendingIntent);

                startService(downloadIntent);
              }
              sendAnalyticsEvent();
              getActivityTitleForAnalytics();
            }
            else Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
          else if (audioCacheService != null)
          {
            audioCacheService.downloadFile(selected.uri);
          }
          else {
            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);

            startService(downloadIntent);
          }
        }break;
      // Group 19 deletes the row's cached file, directly or through a DELETE start intent.
      case 19:
        if (playlist != null)
        {
          selected = playlist.getItem(menuItemIndex);
          if (selected != null)
          {
            if (audioCacheService != null)
            {
              audioCacheService.deleteFile(selected.uri);
            }
            else
            {
              Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

              deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", selected.uri);
              startService(deleteIntent);
            }
          }
        }
        break;
      // Groups 14 and 15 play the row, like a tap on it.
      case 14:
      case 15:
        playTrack(menuItemIndex);
        sendAnalyticsEvent();
        getActivityTitleForAnalytics();
        break;
      // Group 13 cancels a row's download, and only when the cache service is bound.
      case 13:
        if ((playlist != null) && (audioCacheService != null))
        {
          selected = playlist.getItem(menuItemIndex);
          if (selected != null)
          {
            audioCacheService.cancelDownload(selected.uri);
          }
        }
        break;
      // Groups 16 and 17 pause or stop, but only when the row is the service's current row on this
      // playlist.
      case 16:
        if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(menuItemIndex)))
        {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(pauseIntent);
        }
        break;
      case 17:
        if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(menuItemIndex)))
        {
          audioService.playerType = 3;
          audioService.setAutoPlay(false);
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
        }
        break;
      // Group 18 resets the row's saved progress to 0, first stopping playback when the row is the
      // one playing. Rows are redrawn only when something was done; without the cache service a
      // row that is not playing is left as it is.
      case 18:
        if ((audioService != null) && (playlist != null))
        {
          boolean isPlaying = (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(menuItemIndex));
          boolean handled = false;

          if (isPlaying)
          {
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            audioService.stopPlayback();
            if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getUri(menuItemIndex), 0);
            }

            handled = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getUri(menuItemIndex), 0);

            handled = true;
          }
          if (handled)
          {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
    return true;
  }

  /**
   * Handles options-menu entries. superCalled records that the item was handled: when true the
   * method returns true without calling the superclass. The shuffle entries, repeat entries
   * without a playlist, and unknown ids leave it false and fall through to
   * super.onOptionsItemSelected.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    boolean superCalled = false;

    switch (id)
    {
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        superCalled = true;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          superCalled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          superCalled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          superCalled = true;
        }
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        break;
      case R.id.refresh:
        savePlaybackState();
        expandPlaylist();
        sendAnalyticsEvent();
        getActivityTitleForAnalytics();
        superCalled = true;
        break;
      // Share text priority: the service's now-playing text (unless it equals the no_track string)
      // wrapped in listening_to, with the current item's URL appended when it has one; else the
      // playlist's current row through buildTrackTitle; else the app name. Example: now-playing
      // "Song B" with a URL gives the listening_to text for "Song B", a space, then the URL.
      case R.id.share:
        String shareText = "";

        if ((audioService != null) && (audioService.hasTrack()))
        {
          String nowPlayingText = audioService.getNowPlayingText();
          if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && (!nowPlayingText.equals(getString(R.string.no_track))))
          {
            shareText = getString(R.string.listening_to, nowPlayingText);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if ((currentItem != null) && (currentItem.hasUrl()))
          {
            if (shareText.length() > 0) {
              shareText = shareText + " ";
            }
            shareText = shareText + currentItem.uri;
          }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
          shareText = buildTrackTitle(playlist.getCurrentItem());
        }

        if (shareText.length() == 0)
        {
          shareText = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);

        startActivity(shareIntent);

        superCalled = true;
        break;
      case R.id.stop:
        if (audioService != null)
        {
          Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        }

        superCalled = true;
        break;
      default:
        break;
    }
    return (superCalled) || (super.onOptionsItemSelected(item));
  }

  /**
   * Asks the playlist manager to rebuild the list from the four resource arrays and save it
   * afterwards. A playlist built with the same key, source, modes and id as in onCreate is
   * published through setCurrentPlaylist before the EXPAND intent is sent. The spinner stays until
   * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
   */
  private void expandPlaylist() { Intent action = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.class);

    PlaylistExpander expander = new PlaylistExpander(this);
    expander.key = "Shoutcastradio_1578022123_86fc2644a7/radio_playlist_26";

    expander.source = PlaylistSource.AUTOMATIC;
    expander.shuffleMode = getPlaylistMode();
    expander.repeatMode = RepeatMode.OFF;
    expander.id = getClass().getName();

    Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.setCurrentPlaylist(expander.build());
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578022123_86fc2644a7_track_files);
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578022123_86fc2644a7_track_titles);
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578022123_86fc2644a7_track_descriptions);
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578022123_86fc2644a7_track_types);
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578022123_86fc2644a7_playlist.json");
    action.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(action);

    showRefreshProgress();
  }

  /**
   * Creates the adapter on the first call and afterwards swaps in the current playlist, restores
   * the scroll position, and then consumes any pending auto-play if the service is bound. An
   * explicit row is cleared whether or not it was played; the plain first-row request returns
   * early when it is not set.
   */
  private void refreshPlaylistView()
  {
    if (recyclerView == null)
    {
      return;
    }

    if (recyclerView.getAdapter() == null)
    {
      RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578022123_86fc2644a7);

      recyclerView.setAdapter(adapter);
    }
    else
    {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.setPlaylist(playlist);
      }
    }
    restoreScrollPosition();
    if ((playlist != null) && (audioService != null))
    {
      Playlist activePlaylist;
      boolean playlistMatched;
      if (autoPlayTrack >= 0)
      {
        activePlaylist = audioService.getPlaylist();
        playlistMatched = playlist.isSameAs(activePlaylist);

        // && binds tighter than ||, so this reads "stopped, or paused on a different playlist".
        // A stopped service is started on the requested track even when it already holds this
        // playlist.
        if ((audioService.isStopped()) || (audioService.isPaused()) && (!playlistMatched))
        {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      }
      else
      {
        if (!autoPlayPending)
        {
          return;
        }
        activePlaylist = audioService.getPlaylist();
        playlistMatched = playlist.isSameAs(activePlaylist);
        if ((audioService.isStopped()) || (audioService.isPaused()) && (!playlistMatched))
        {
          playTrack(0);
        }
      }

      // autoPlayPending is cleared on both paths, even when nothing was played.
      autoPlayPending = false;
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    public SetRingtoneReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action))
      {
      }
    }
  }

  /**
   * Handles the playlist manager's broadcasts. LOADED and EXPANDED replace the activity's playlist
   * with the manager's current one, set repeat OFF and the saved shuffle mode, pass it to the
   * service and redraw; LOADED also saves it and updates the now-playing controls. NOT_LOADED
   * falls back to expandPlaylist, and an ERROR with status ERROR_EXPANDING collapses the spinner.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      Playlist handledPlaylist;
      RepeatMode repeatMode;
      boolean samePlaylist;

      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        samePlaylist = true;

        // samePlaylist is judged against the old playlist before it is replaced: true when the
        // service is bound and holds no list or one equal to the activity's. Example: the service
        // plays another list, so it is false and the service keeps that list.
        if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist))))
        {
          samePlaylist = false;
        }

        repeatMode = RepeatMode.OFF;

        handledPlaylist = Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.getCurrentPlaylist();

        if (handledPlaylist != null)
        {
          playlist = handledPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = getPlaylistMode();
          setCurrentPlaylistForService(playlist);
          refreshPlaylistView();
          savePlaylist();
          if (samePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
          }
          updateNowPlayingUi();
          if ((audioService != null) && (isPlaylistActive()) && (audioService.getState() == AudioService.PlaybackState.Paused))
          {
            if (blinker != null)
            {
              blinker.start();
            }
          }
        }
      } else {
        if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
          expandPlaylist();
        } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
          samePlaylist = true;

          if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSameAs(playlist))))
          {
            samePlaylist = false;
          }

          repeatMode = RepeatMode.OFF;

          handledPlaylist = Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.getCurrentPlaylist();
          if (handledPlaylist != null)
          {
            playlist = handledPlaylist;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = getPlaylistMode();

            setCurrentPlaylistForService(playlist);
            refreshPlaylistView();
            if (samePlaylist)
            {
              audioService.setPlaylist(playlist);
              audioService.playerType = 3;
            }
          }
          hideRefreshProgress();
        } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {

        } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.broadcast.ERROR".equals(action))
        {
          String statusText = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
          if (statusText != null)
          {
            // valueOf throws for a STATUS value that is not a PlaylistStatus name; only
            // ERROR_EXPANDING changes anything.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status)
            {
            case ERROR_EXPANDING:
              hideRefreshProgress();
              break;
            default:
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Mirrors the service's broadcasts in the controls, but returns at once unless the service holds
   * this activity's playlist, so broadcasts about another list change nothing here.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (!isPlaylistActive())
      {
        return;
      }

      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
      {
        String stateText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");

        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

        // The STATE extra must be the exact name of an AudioService.PlaybackState constant. A missing
        // extra makes valueOf throw NullPointerException, and an unknown name makes it throw
        // IllegalArgumentException.
        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);

        switch (state)
        {
        // Preparing: shows the title, switches to the pause button, stops the blink and resets the
        // clock and seek bar.
        case Preparing:
          if (audioService != null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }
          updatePlayPauseButtons(true);
          if ((blinker != null) && (timeCurrentView != null))
          {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
          }
          if (seekBar != null)
          {
            seekBar.setProgress(0);
          }
          setTimeText("0:00");
          break;
        case Playing:
          updateNowPlayingUi();
          updatePlayPauseButtons(true);
          if ((blinker != null) && (timeCurrentView != null))
          {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
          }
          break;
        // Paused: shows play and starts blinking the clock; Preparing, Playing and Stopped stop
        // the blink again.
        case Paused:
          updatePlayPauseButtons(false);
          if (blinker != null)
          {
            blinker.start();
          }
          break;
        // Stopped: resets the position, shows play, stops the blink and clears the title unless it
        // already is the no_track text.
        case Stopped:
          if (seekBar == null)
          {
            seekBar = ((SeekBar)findViewById(R.id.seekbar));
          }
          if (seekBar != null)
          {
            seekBar.setProgress(0);
          }
          setTimeText("0:00");
          updatePlayPauseButtons(false);
          if ((blinker != null) && (timeCurrentView != null))
          {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
          }
          if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
          {
            setTrackTitle("");
          }
          break;
        default:
          break;
        }
        // Every state change, including states not handled above, redraws all rows.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }

      }
      else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          // A missing SEEK_POSITION extra defaults to 0.
          int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);

          seekBar.setProgress(pos);
          setTimeText(TimeFormatter.format(pos));
        }
        else
        {
          int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);

          setTimeText(TimeFormatter.format(pos));
        }
      }
      else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no_track string. Non-empty text is blanked while the service is
        // stopped and the shown title is something other than no_track, in line with the Stopped
        // case above.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
        {
          nowPlayingText = getString(R.string.no_track);
        }
        else
        {
          if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track))))
          {
            nowPlayingText = "";
          }
        }
        setTrackTitle(nowPlayingText);
      }
      else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
      {
        // A service error message replaces the title; a null message leaves it as it is.
        String msg = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        if (msg != null)
        {
          setTrackTitle(msg);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  // Brings the cache states of the playlist's items in line with the files on disk and the player state
  final class CacheSyncTask extends AsyncTask<String, Integer, Boolean>
  {
    /**
     * Outer activity whose playlist and services the task reads; cacheServiceConnection sets it
     * before execute.
     */
    Shoutcastradio_1578022123_86fc2644a7 activity;

    /**
     * Walks every row and brings its cache record in line with the disk and the player, returning
     * whether anything changed so onPostExecute knows whether to redraw. Cancellation is checked
     * before each row. Without the cache service or a playlist it returns false at once.
     */
    @Override
    protected final Boolean doInBackground(String[] params)
    {
      boolean changed = false;

      if ((activity.playlist != null) && (activity.audioCacheService != null))
      {
        // With caching turned off, fileExists stays false below, so every locked row is unlocked
        // and every DOWNLOADED row drops to NONE.
        boolean keepCachedFiles = CacheSettings.isCacheEnabled();
        boolean downloadQueued = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
          boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // When the service holds another list, the current item is AudioItem.empty() and the
          // samePlaylist test below skips the player-state step for every row.
          AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int size = activity.playlist.size();
          for (int i = 0; i < size; i++)
          {
            if (isCancelled())
            {
              break;
            }
            AudioItem item = activity.playlist.getItem(i);
            if (item == null)
            {
              continue;
            }
            String fromUri = item.uri;

            boolean current = item.isSameAs(currentItem);

            if (activity.audioCacheService.isDownloaded(fromUri))
            {
              CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUri);
              // Locked row: stays locked only if caching is on and its file exists; otherwise it
              // is unlocked.
              if (cacheItem.locked)
              {
                boolean fileExists = false;
                if ((keepCachedFiles) && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
                {
                  File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

                  fileExists = file.exists();
                }
                if (!fileExists)
                {
                  activity.audioCacheService.setLocked(fromUri, false);
                  changed = true;
                }
              }
              else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
              {
                // Downloaded but unlocked row: locked when its file exists, reset to NONE
                // otherwise; either way it counts as a change.
                boolean fileExists = false;
                if ((keepCachedFiles) && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
                {
                  File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

                  fileExists = file.exists();
                }
                if (fileExists)
                {
                  activity.audioCacheService.setLocked(fromUri, true);
                }
                else
                {
                  activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                }
                changed = true;
              }
              // newState is read from cacheItem, fetched before the updates above. Queued rows are
              // downloaded when auto-download is on; rows marked PLAYING or STREAMING that are not
              // the service's current row go to STOPPED.
              CacheItem.CacheState newState = cacheItem.state;
              if ((downloadQueued) && (newState == CacheItem.CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.type.isLiveStream()))
                {
                  activity.audioCacheService.downloadFile(item.uri);
                }

              }
              else if ((newState == CacheItem.CacheState.PLAYING) || (newState == CacheItem.CacheState.STREAMING))
              {
                if ((!samePlaylist) || (!current))
                {
                  activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }

              }

            }

            // The current row of the service's list takes STREAMING, PLAYING or PAUSED from the
            // player; a player in any other state leaves it alone and the row is not counted as a
            // change.
            if (samePlaylist)
            {
              if (current)
              {
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming())
                  {
                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
                  }
                  else
                  {
                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING);
                  }

                }
                else if (activity.audioService.isPaused())
                {
                  activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                }
                else
                {
                  continue;
                }
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the audio service only the lock and file checks run; rows not downloaded,
          // locked rows whose files exist and unlocked rows in any state but DOWNLOADED are
          // skipped.
          int size = activity.playlist.size();
          for (int i = 0; i < size; i++)
          {
            if (isCancelled())
            {
              break;
            }
            AudioItem item = activity.playlist.getItem(i);
            if (item == null)
            {
              continue;
            }
            String fromUri = item.uri;
            if (!activity.audioCacheService.isDownloaded(fromUri))
            {
              continue;
            }
            CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUri);
            if (cacheItem.locked)
            {
              boolean fileExists = false;
              if ((keepCachedFiles) && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
              {
                File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

                fileExists = file.exists();
              }
              if (!fileExists)
              {
                activity.audioCacheService.setLocked(fromUri, false);
              }
              else
              {
                continue;
              }
              changed = true;
            }
            else
            {
              if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
              {
                continue;
              }
              boolean fileExists = false;
              if ((keepCachedFiles) && (activity.audioCacheService != null) && (cacheItem.fileName != null) && (cacheItem.fileName.length() > 0))
              {
                File file = new File(activity.audioCacheService.getFilePath(cacheItem.fileName));

                fileExists = file.exists();
              }
              if (fileExists)
              {
                activity.audioCacheService.setLocked(fromUri, true);
              }
              else
              {
                activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
              }
              changed = true;
            }
          }
        }
      }
      else if (activity.playlist != null)
      {
        AudioCacheService service = activity.audioCacheService;
      }
      return Boolean.valueOf(changed);
    }

    /**
     * Redraws the rows only after a run that was not cancelled and changed something, and only
     * while the recycler still exists.
     */
    @Override
    protected final void onPostExecute(Boolean result)
    {
      if ((isCancelled()) || (!result.booleanValue()) || (activity.recyclerView == null))
      {
        return;
      }
      RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    protected final void onCancelled()
    {
    }
  }
}
