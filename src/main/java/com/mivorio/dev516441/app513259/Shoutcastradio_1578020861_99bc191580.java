/*
 * Runs a radio screen. It lists streams and files in a RecyclerView, drives a bound playback
 * service and a bound cache service through intents and direct calls, and shows their state in the
 * play, pause, time and title controls. The playlist is either built at once from resource arrays
 * or, when it is expandable, obtained from a playlist-manager service; that service loads, expands
 * and saves a JSON file and hands each result back through a static slot plus a local broadcast.
 * Inner receivers take the broadcasts from the playback, ringtone and playlist services; onStart
 * registers them and binds the services, and onStop undoes both. The pendingType and pendingTrack
 * fields carry a ringtone request across the write-settings page and the storage-permission
 * prompt. The trackInfo fields carry a track-info lookup from the progress dialog, through a
 * background task, into the info dialog and across recreation.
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

public class Shoutcastradio_1578020861_99bc191580
  extends MivorioActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  /**
   * Runs once when the class loads. parentChecker, set here, is what isParentReachable asks. Both
   * fields are static, so every instance of this screen shares them.
   */
  static
  {
    sEnabled = true;
    parentChecker = new MivorioActivity.ParentChecker();
  }
  
  /**
   * Tints the player icons and colours the title and time text with one primary colour. A color of
   * -1 means none was supplied (onCreate passes -1), so the text colour of the toolbar theme is
   * used; if that theme attribute resolves to 0, primaryColor keeps its earlier value. The accent
   * colour starts equal to the primary one and is replaced only when the toolbar theme exists.
   * Each view lookup is null-checked because the controls come from a ViewStub whose failed
   * inflation onCreate tolerates.
   */
  private void applyColors(int color)
  {
    if (color == -1)
    {
      int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (themeId != 0)
      {
        color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
        this.primaryColor = color;
      }
    }
    else
    {
      this.primaryColor = color;
    }
    this.accentColor = this.primaryColor;
    int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
    if (themeId != 0) {
      this.accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), this.primaryColor);
    }
    ImageView playView = (ImageView)findViewById(R.id.play);
    if (playView != null) {
      playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseView = (ImageView)findViewById(R.id.pause);
    if (pauseView != null) {
      pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    }
    TextView titleText = (TextView)findViewById(R.id.track_title);
    if (titleText != null) {
      titleText.setTextColor(this.primaryColor);
    }
    TextView timeText = (TextView)findViewById(R.id.time_current);
    if (timeText != null) {
      timeText.setTextColor(this.primaryColor);
    }
    ImageView stopView = (ImageView)findViewById(R.id.stop);
    if (stopView != null) {
      stopView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    }
  }
  
  /**
   * Fixed answers for this screen: no editing, time and title displays on, and cache autoplay off.
   * That last one is why setAutoPlay(isCacheEnabled()) in onServiceConnected always passes false.
   */
  private static boolean canEdit()
  {
    return false;
  }
  
  private static boolean hasTimeDisplay()
  {
    return true;
  }
  
  private static boolean hasTitleDisplay()
  {
    return true;
  }
  
  private static boolean isCacheEnabled()
  {
    return false;
  }
  
  /**
   * PlaylistManagerReceiver applies this mode to every playlist it takes over from the manager.
   */
  private static Playlist.RepeatMode getRepeatModeOff()
  {
    return Playlist.RepeatMode.OFF;
  }
  
  private static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }
  
  /**
   * Tells whether the app may change system settings, which setting a ringtone, notification or
   * alarm sound needs. Below Android 6.0 (API 23) that right comes with installation, so the
   * answer is true. From 6.0 on, Settings.System.canWrite decides, and a false answer sends the
   * context-menu handlers to requestWriteSettings first.
   */
  private boolean canWriteSettings()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    }
    return true;
  }
  
  /**
   * Yields "radio_event": the activity type in lower case plus a suffix.
   */
  private static String getEventName()
  {
    return "Radio".toLowerCase() + "_event";
  }
  
  /**
   * A missing manager counts as having telephony.
   */
  private boolean hasTelephony()
  {
    // "phone" is the TELEPHONY_SERVICE name. A device that reports PHONE_TYPE_NONE, such as one
    // without a cellular radio, gives false. That blocks the ringtone entry in the context menu
    // and kind 1 in setAsRingtone.
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  
  private static boolean isStorageMounted()
  {
    // "mounted" is the MEDIA_MOUNTED state, so read-only or removed storage counts as unavailable
    // and setAsRingtone refuses to run.
    return "mounted".equals(Environment.getExternalStorageState());
  }
  
  /**
   * Builds the share text for an item. A title with tags gains a bracketed detail list in artist,
   * album, year order, joined by ", ". Title "Song" with artist "A" and year "1999" gives "Song
   * (A, 1999)"; album "B" and year "1999" alone give "Song (B, 1999)"; a year alone gives "Song
   * (1999)". An item without a title falls back to its uri. A null item, or one with neither title
   * nor uri, yields an empty argument. The result is always wrapped in the listening_to string.
   */
  private String buildTitleText(AudioItem item)
  {
    String titleText = "";
    if (item != null)
    {
      String localTitle = item.title;
      if ((localTitle != null) && (localTitle.length() > 0))
      {
        String localArtist = item.artist;
        String localAlbum = item.album;
        String localYear = item.year;
        boolean hasArtist = (localArtist != null) && (localArtist.length() > 0);
        boolean hasAlbum = (localAlbum != null) && (localAlbum.length() > 0);
        boolean hasYear = (localYear != null) && (localYear.length() > 0);
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String localDetails = localTitle + " (";
          if (hasArtist)
          {
            localDetails = localDetails + localArtist;
            if (hasAlbum) {
              localDetails = localDetails + ", " + localAlbum;
            }
            if (hasYear) {
              localDetails = localDetails + ", " + localYear;
            }
          }
          else if (!hasAlbum)
          {
            if (hasYear) {
              localDetails = localDetails + localYear;
            }
          }
          else
          {
            localDetails = localDetails + localAlbum;
            if (hasYear) {
              localDetails = localDetails + ", " + localYear;
            }
          }
          localTitle = localDetails + ")";
        }
        // Items with a linkable address get the uri appended after a space, so the shared text
        // carries both the description and the address.
        if (item.hasUrl()) {
          titleText = (localTitle.length() > 0 ? localTitle + " " : localTitle) + item.uri;
        } else {
          titleText = localTitle;
        }
      }
      else
      {
        // Without a title the bare uri is used, and artist, album and year are ignored.
        String localPath = item.uri;
        if ((localPath != null) && (localPath.length() > 0)) {
          titleText = item.uri;
        }
      }
    }
    return getString(R.string.listening_to, titleText);
  }
  
  /**
   * Second step of a ringtone request, reached directly when write-settings access exists, or from
   * onActivityResult after the settings page. Types 1, 2 and 3 mean ringtone, notification and
   * alarm. The pair is stored in pendingType and pendingTrack first because the rationale dialog
   * and onRequestPermissionsResult run later and read them. The request code sent to the system is
   * the type itself, which is how onRequestPermissionsResult tells the three apart.
   */
  private void requestPermission(int type, int track)
  {
    this.pendingType = type;
    this.pendingTrack = track;
    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    // Anything but PERMISSION_GRANTED means the permission still has to be
    // asked for.
    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
    {
      // True after an earlier denial. The user sees the reason first, and only the OK button
      // starts the system request, using pendingType as its code.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            // The negative button and any other outcome
            // drop the pending request.
            case DialogInterface.BUTTON_POSITIVE: 
              ActivityCompat.requestPermissions(Shoutcastradio_1578020861_99bc191580.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Shoutcastradio_1578020861_99bc191580.this.pendingType);
              return;
            case DialogInterface.BUTTON_NEGATIVE: 
            default: 
              Shoutcastradio_1578020861_99bc191580.this.pendingType = -1;
              Shoutcastradio_1578020861_99bc191580.this.pendingTrack = -1;
              return;
            }
          }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dialog)
          {
            Shoutcastradio_1578020861_99bc191580.this.pendingType = -1;
            Shoutcastradio_1578020861_99bc191580.this.pendingTrack = -1;
          }
        };
        showConfirm(message, clickListener, cancelListener);
        return;
      }
      // The outcome arrives in onRequestPermissionsResult, which finishes the action and clears
      // the pending pair, so the pair stays set here.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
      return;
    }
    // Permission is already held, so the action runs at once. Type 3 maps to kind 4, the value
    // getRingtoneLabel accepts for an alarm sound. An unknown type does nothing and only clears
    // the pending pair.
    switch (type)
    {
    case 1: 
      setAsRingtone(track, 1);
      break;
    case 2: 
      setAsRingtone(track, 2);
      break;
    case 3: 
      setAsRingtone(track, 4);
      break;
    default: 
      break;
    }
    this.pendingType = -1;
    this.pendingTrack = -1;
  }
  
  /**
   * Entry point for every finished track-info lookup, failures included. The work is posted to
   * handler, which belongs to the thread that built the activity, so the dialog calls run on the
   * UI thread whichever thread the listener used.
   */
  private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
  {
    // Clearing these first marks the lookup as finished. onSaveInstanceState then stops storing
    // the item, and the progress dialog's cancel listener finds no task to cancel.
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (this.handler != null) {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // removeDialog, unlike dismissDialog, discards the managed progress dialog, so it is not
          // brought back when the activity is recreated.
          Shoutcastradio_1578020861_99bc191580.this.removeDialog(3);
          // Must come before showDialog(2), because onPrepareDialog fills the info dialog from the
          // fields this call writes. The scroll is reset so a new track starts at the top.
          Shoutcastradio_1578020861_99bc191580.this.applyTrackInfo(item, stats);
          Shoutcastradio_1578020861_99bc191580.this.trackInfoScrollY = 0;
          Shoutcastradio_1578020861_99bc191580.this.showingTrackInfo = true;
          Shoutcastradio_1578020861_99bc191580.this.showDialog(2);
          Shoutcastradio_1578020861_99bc191580.this.isNewHtml(item.uri);
        }
      });
    }
  }
  
  /**
   * Applies a shuffle mode to the screen's playlist and to the service's playlist; these may be
   * the same object after onServiceConnected. The mode is saved under PLAYLIST_MODE as its enum
   * name, so getShuffleMode can turn it back with valueOf. commit writes synchronously, so the
   * value is on disk before the toast. A null or empty message, as the menu paths pass, means no
   * toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String message)
  {
    if (this.playlist != null) {
      this.playlist.shuffleMode = mode;
    }
    Playlist servicePlaylist;
    if (this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
    }
    SharedPreferences localSharedPreferences = getAudioPreferences();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", mode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * Same pattern as setShuffleMode, except the service is told through its setRepeatMode method
   * instead of a field on its playlist. The mode is saved under REPEAT_MODE.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.repeatMode = mode;
    }
    SharedPreferences localSharedPreferences = getAudioPreferences();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", mode.name());
        localEditor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * Fills the fields read by onPrepareDialog for dialog 2. ShoutcastStats.empty() is compared by
   * reference as the "no stats" marker. item must not be null.
   */
  private void applyTrackInfo(AudioItem item, ShoutcastStats stats)
  {
    // With real statistics, the title becomes the item title, a blank line, then the stream's
    // current song. The statistics text has five lines: online or offline from status (0 means
    // offline), current and unique listeners, peak, maximum, and bitrate. When the stream reports
    // no song title, the item title is used alone.
    String statsText;
    if ((stats != null) && (stats != ShoutcastStats.empty()))
    {
      String localSeparator = System.getProperty("line.separator");
      this.trackInfoTitle = (stats.getSongTitle().length() > 0 ? item.title + localSeparator + localSeparator + stats.getSongTitle() : item.title);
      statsText = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
        + localSeparator
        + getString(R.string.metadata_current_listeners, Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))
        + localSeparator
        + getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))
        + localSeparator
        + getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))
        + localSeparator
        + getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate));
    }
    else
    {
      this.trackInfoTitle = item.title;
      statsText = "";
    }
    this.trackInfoShoutcast = statsText;
    // Artist, album and year are emptied for a stream, so those rows are hidden in the dialog; a
    // file (no stats) shows the tags its lookup put on the item.
    this.trackInfoArtist = stats == null ? item.artist : "";
    this.trackInfoAlbum = stats == null ? item.album : "";
    this.trackInfoYear = stats == null ? item.year : "";
    // The description is shown in both cases.
    this.trackInfoDescription = item.description;
  }
  
  /**
   * True only when the cache service is bound, the name is non-empty, and the path the cache
   * service builds for that name exists on disk. CacheSyncTask uses it to decide whether a
   * downloaded item keeps its lock.
   */
  private boolean cachedFileExists(String fileName)
  {
    return (this.cacheService != null) && (fileName != null) && (fileName.length() > 0) && (new File(this.cacheService.getFilePath(fileName)).exists());
  }
  
  /**
   * False for a null path and for the uri stored in lastBadHtml. For that stream, onPrepareDialog
   * skips fetching statistics again and shows an empty result at once. lastBadHtml is saved and
   * restored across recreation.
   */
  private boolean isNewHtml(String path)
  {
    return (path != null) && (!path.equals(this.lastBadHtml));
  }
  
  /**
   * First step of a ringtone request when the app lacks write-settings access. The OK button opens
   * the system page for granting that access, with request code 50. onActivityResult matches that
   * code and, if access was granted, carries the stored type and track on to requestPermission.
   * Cancel or dismissal drops the pending pair.
   */
  private void requestWriteSettings(int type, int track)
  {
    this.pendingType = type;
    this.pendingTrack = track;
    String message = getString(R.string.write_settings_permission_request);
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_POSITIVE: 
          Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          // The "package:" scheme with the package name opens the settings page for this app
          // alone, not a list of every app.
          localIntent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
          Shoutcastradio_1578020861_99bc191580.this.startActivityForResult(localIntent, 50);
          return;
        case DialogInterface.BUTTON_NEGATIVE: 
        default: 
          Shoutcastradio_1578020861_99bc191580.this.pendingType = -1;
          Shoutcastradio_1578020861_99bc191580.this.pendingTrack = -1;
          return;
        }
      }
    };
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        Shoutcastradio_1578020861_99bc191580.this.pendingType = -1;
        Shoutcastradio_1578020861_99bc191580.this.pendingTrack = -1;
      }
    };
    showConfirm(message, clickListener, cancelListener);
  }
  
  // Hands the service's current position over to a newly loaded playlist that matches the service's one.
  private void syncLoadedPlaylist(Playlist loadedPlaylist)
  {
    if ((this.audioService != null) && (loadedPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepare();
        // Callers assign the loaded playlist to this.playlist before calling, so this test is true
        // whenever the service holds a different object. If it already holds the same one, index
        // matching is skipped.
        if (servicePlaylist != this.playlist)
        {
          // A non-matching list on the service means another playlist is in use there, so nothing
          // is copied or handed over.
          if (!servicePlaylist.isSameAs(loadedPlaylist)) {
            return;
          }
          // The service's own current index is reused only while it still points at the item the
          // service reports as current. Otherwise the item is looked up in the loaded list, first
          // as an object, then by uri. For example, if the service plays the third stream and the
          // reloaded list has it at index 2, index 2 becomes current; if it is not found, the
          // loaded list keeps its own index.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              index = loadedPlaylist.indexOf(localAudioItem);
              if (index == -1) {
                index = loadedPlaylist.indexOf(localAudioItem.uri);
              }
            }
            else
            {
              index = -1;
            }
          }
          if (loadedPlaylist.isValidIndex(index)) {
            loadedPlaylist.setCurrentIndex(index);
          }
        }
        // The player state travels with the playlist, so its rows and saveScroll reflect whether
        // it is playing.
        loadedPlaylist.playerState = this.audioService.getState();
      }
      // Also reached when the service had no playlist; the loaded list is then simply installed.
      this.audioService.setPlaylist(loadedPlaylist);
      this.audioService.playerType = 3;
    }
  }
  
  /**
   * Reuses one Toast, so rapid messages such as repeated shuffle taps replace the text on screen
   * instead of queuing one toast after another.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }
  
  /**
   * Last step of a ringtone request. Checks run in order, and each failure shows its own long
   * toast: storage mounted, playlist present, valid index (a pendingTrack of -1 fails here), item
   * present, not a live stream, and, for kind 1, a phone-capable device. SetRingtoneService does
   * the work, given the item, the playlist folder and the kind; its outcome returns as a broadcast
   * to SetRingtoneReceiver. type must be 1, 2 or 4, or getRingtoneLabel throws.
   */
  private void setAsRingtone(int track, int type)
  {
    if (isStorageMounted())
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem = null;
        if (this.playlist.isValidIndex(track)) {
          localAudioItem = this.playlist.getItem(track);
        }
        if (localAudioItem != null)
        {
          if (localAudioItem.type.isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
            return;
          }
          if ((!hasTelephony()) && (type == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent localIntent = new Intent(this, SetRingtoneService.class);
          localIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", localAudioItem);
          localIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
          localIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
          startService(localIntent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)), Toast.LENGTH_LONG).show();
  }
  
  /**
   * The view is looked up once and kept. onStop clears titleView and seekBar but not this one.
   */
  private void setTimeText(String text)
  {
    if (this.timeView == null) {
      this.timeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeView != null) {
      this.timeView.setText(text);
    }
  }
  
  /**
   * Starts playback of a row. The service gets this playlist, autoplay off, and a play intent
   * carrying the index; sending it through startService keeps the service running after this
   * screen unbinds. Nothing happens when the adapter has no item at that index or the service is
   * not bound yet.
   */
  private void playTrack(int track)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(track);
    }
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
    if (((localPlaylistAdapter != null ? localPlaylistAdapter.getItem(track) : null) != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.playerType = 3;
      this.audioService.setAutoPlay(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", track);
      startService(localIntent);
      // Nulling titleView makes syncPlayback refresh the title, since syncPlayback sets the title
      // only when titleView is null.
      this.titleView = null;
      // When not bound yet, binding here leads to
      // onServiceConnected, which runs syncPlayback instead.
      if (!this.serviceBound)
      {
        this.serviceBinding = true;
        bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        return;
      }
      syncPlayback();
    }
  }
  
  /**
   * statusText mirrors the shown title. It is saved in onSaveInstanceState and compared with the
   * no_track text when playback stops.
   */
  private void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.titleView == null) {
      this.titleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.titleView != null) {
      this.titleView.setText(title);
    }
  }
  
  /**
   * Maps a ringtone kind to its label: 1 is ringtone, 2 notification sound, 4 alarm sound. Any
   * other value throws; 3, for example, gives "Invalid type: 3". That is why requestPermission and
   * onRequestPermissionsResult turn request type 3 into kind 4 before calling.
   */
  private String getRingtoneLabel(int type)
  {
    int labelId;
    switch (type)
    {
    case 1: 
      labelId = R.string.ringtone;
      break;
    case 2: 
      labelId = R.string.notification_sound;
      break;
    case 4: 
      labelId = R.string.alarm_sound;
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
    }
    return getString(labelId);
  }
  
  /**
   * Asks the playlist manager to rebuild the playlist from the resource arrays whose ids travel in
   * the intent. A shell playlist is parked in the manager's static slot before the service starts.
   * It carries this screen's key, automatic source, the stored shuffle mode, repeat off and this
   * class as owner. The manager saves the result to the JSON file and announces it with
   * PLAYLIST_EXPANDED; until then the refresh action shows progress.
   */
  private void expandPlaylist()
  {
    Intent localIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578020861_99bc191580_PlaylistManager.class);
    Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
    localPlaylistExpander.key = "Shoutcastradio_1578020861_99bc191580/radio_playlist_16";
    localPlaylistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
    localPlaylistExpander.shuffleMode = getShuffleMode();
    localPlaylistExpander.repeatMode = Playlist.RepeatMode.OFF;
    localPlaylistExpander.ownerClassName = getClass().getName();
    Shoutcastradio_1578020861_99bc191580_PlaylistManager.setLoadedPlaylist(localPlaylistExpander.build());
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578020861_99bc191580_track_files);
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578020861_99bc191580_track_titles);
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578020861_99bc191580_track_descriptions);
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578020861_99bc191580_track_types);
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020861_99bc191580_playlist.json");
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    showRefresh();
  }
  
  /**
   * Binds the current playlist to the list. The adapter is created on first use, with this
   * activity as click and context-menu listener; later calls swap its playlist. The saved scroll
   * is then restored. Automatic playback is decided only once both the playlist and the service
   * exist. onServiceConnected repeats the same decision, so whichever of the two arrives last
   * triggers it.
   */
  private void updateList()
  {
    if (this.recyclerView == null) {
      return;
    }
    if (this.recyclerView.getAdapter() == null)
    {
      this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1578020861_99bc191580));
    }
    else
    {
      PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
      if (localPlaylistAdapter != null) {
        localPlaylistAdapter.setPlaylist(this.playlist);
      }
    }
    restoreScroll();
    if ((this.playlist != null) && (this.audioService != null))
    {
      // An explicit track from the launch intent wins over the default of track 0. Either way,
      // playback starts only if the service is stopped, or paused on some other playlist. Music
      // that is playing, or paused on this list, is never restarted. Both flags are cleared once
      // the decision is made.
      if (this.autoPlayTrack >= 0)
      {
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
          playTrack(this.autoPlayTrack);
        }
        this.autoPlayTrack = -1;
      }
      else
      {
        // Nothing was requested, so the method returns without touching the flags.
        if (!this.autoPlayPending) {
          return;
        }
        boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
      }
      this.autoPlayPending = false;
    }
  }
  
  /**
   * One preferences file holds the shuffle and repeat modes.
   */
  private SharedPreferences getAudioPreferences()
  {
    return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
  }
  
  /**
   * Resolves the shuffle mode. The stored PLAYLIST_MODE value comes first and must be a
   * ShuffleMode constant name, as setShuffleMode writes it. Next come the screen's playlist, then
   * the service. SEQUENTIAL applies when none of these exists.
   */
  private Playlist.ShuffleMode getShuffleMode()
  {
    Playlist.ShuffleMode localShuffleMode = null;
    String storedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
    if (storedMode != null) {
      localShuffleMode = Playlist.ShuffleMode.valueOf(storedMode);
    }
    if (localShuffleMode == null)
    {
      if (this.playlist != null) {
        localShuffleMode = this.playlist.shuffleMode;
      } else if (this.audioService != null) {
        localShuffleMode = this.audioService.getShuffleMode();
      } else {
        localShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return localShuffleMode;
  }
  
  /**
   * Reads the row saved by saveScroll from this activity's own preferences; with nothing saved,
   * the list starts at row 0.
   */
  private void restoreScroll()
  {
    SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      int listIndex = localSharedPreferences.getInt("listIndex", 0);
      if (this.layoutManager != null) {
        this.layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  
  /**
   * Saves the first fully visible row, plus the playlist's player state and current index.
   * NO_POSITION is stored as 0; it occurs with an empty list or when no row fits completely on
   * screen.
   */
  private void saveScroll()
  {
    if (this.layoutManager != null)
    {
      int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (position == RecyclerView.NO_POSITION) {
        position = 0;
      }
      SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
      if (localSharedPreferences != null)
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        if (localEditor != null)
        {
          localEditor.putInt("listIndex", position);
          if (this.playlist != null)
          {
            localEditor.putString("playerState", this.playlist.playerState.name());
            localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          localEditor.commit();
        }
      }
    }
  }
  
  /**
   * Leaves the time visible, so a blink stopped mid-cycle never leaves it
   * hidden.
   */
  private void stopBlinking()
  {
    if ((this.blinkTimer != null) && (this.timeView != null))
    {
      this.blinkTimer.stop();
      this.timeView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * True only when bound and the service's playlist matches this screen's by isSameAs. UI updates
   * and the next and previous buttons depend on it, so playback of another playlist does not drive
   * these controls.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist()));
  }
  
  /**
   * Zeroes the seek bar and time, looking the bar up again if onStop dropped it.
   */
  private void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }
  
  private void startBlinking()
  {
    if (this.blinkTimer != null) {
      this.blinkTimer.start();
    }
  }
  
  /**
   * Refreshes the title, time and buttons from the service, but only when it plays this playlist.
   * A position of -1 means unknown and shows "0:00". While playing, the progress runnable is
   * scheduled one second later and then keeps rescheduling itself.
   */
  private void syncPlayback()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.hasTrack())
      {
        if (this.titleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();
        setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if ((this.audioService.isPlaying()) && (this.timeView != null)) {
          this.timeView.postDelayed(this.progressRunnable, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayButtons(this.audioService.isPlaying());
    }
  }
  
  /**
   * Writes the current playlist to the JSON file. It parks the list in the manager's static slot
   * and starts the SAVE action; the resulting PLAYLIST_SAVED broadcast is not acted on.
   */
  private void savePlaylistFile()
  {
    Intent localIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578020861_99bc191580_PlaylistManager.class);
    localIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020861_99bc191580_playlist.json");
    Shoutcastradio_1578020861_99bc191580_PlaylistManager.setLoadedPlaylist(this.playlist);
    startService(localIntent);
  }
  
  /**
   * One click listener serves both OK and Cancel and tells them apart by which. A back press or a
   * tap outside goes to the cancel listener instead.
   */
  private void showConfirm(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }
  
  /**
   * The refresh action view can be expanded only once the options menu exists. Until then the
   * request is kept in startProgressWhenReady, which onCreateOptionsMenu checks and which survives
   * recreation through the instance state.
   */
  private void showRefresh()
  {
    if (this.refreshItem != null)
    {
      MenuItemCompat.expandActionView(this.refreshItem);
      this.startProgressWhenReady = false;
      return;
    }
    this.startProgressWhenReady = true;
  }
  
  /**
   * Collapsing is skipped when the menu is missing, but the remembered request is cleared either
   * way, so a later menu creation does not start the progress.
   */
  private void hideRefresh()
  {
    if (this.refreshItem != null) {
      MenuItemCompat.collapseActionView(this.refreshItem);
    }
    this.startProgressWhenReady = false;
  }
  
  /**
   * Shows exactly one of play and pause. Pause appears only when playing is true and the service
   * plays this playlist; while another playlist plays, this screen still offers play.
   */
  private void updatePlayButtons(boolean playing)
  {
    boolean showPause = (playing) && (isPlayingThisPlaylist());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (showPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (showPause)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      this.pauseButton.setVisibility(View.GONE);
    }
  }
  
  private static boolean sEnabled;
  private static MivorioActivity.ParentChecker parentChecker;
  
  private int toolbarColor;
  private String statusText;
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  private boolean cacheBound;
  private AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  private CacheSyncTask cacheSyncTask;
  private View trackInfoView;
  /**
   * Track-info dialog state. applyTrackInfo writes it, onPrepareDialog reads it, and it is saved
   * and restored through the instance-state bundle under matching keys.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being looked up. It is non-null while a lookup runs, and it is then saved
   * so recreation knows a lookup was in progress.
   */
  AudioItem trackInfoItem;
  TrackInfoTask trackInfoTask;
  /**
   * volatile, so a value written on any thread is visible to isNewHtml on the UI thread.
   */
  volatile String lastBadHtml;
  private boolean playlistExpandable;
  /**
   * Set on a fresh launch that did not come from a notification. It means track 0 should start
   * once both playlist and service are ready.
   */
  private boolean autoPlayPending;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshItem;
  private boolean startProgressWhenReady;
  private boolean refreshNeeded;
  boolean showingTrackInfo;
  private Playlist playlist;
  private TrackInfoLoader cacheObserver;
  private SeekBar seekBar;
  private TextView timeView;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  int listColor = -1;
  /**
   * -1 means no ringtone request is pending. Otherwise these hold the type (1 to 3) and the row
   * index of a request in progress.
   */
  private int pendingType = -1;
  private int pendingTrack = -1;
  /**
   * Overwritten from the stored preference in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  private int primaryColor = -536870913;
  private int accentColor = -536870913;
  /**
   * serviceBinding stays true from bindService until onStop, so onStart does not bind twice while
   * a connection is pending or already made.
   */
  private boolean serviceBound = false;
  private boolean serviceBinding = false;
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareVisible = true;
  private boolean blinkVisible = false;
  /**
   * Created during activity construction on the UI thread, so runnables posted to it run there.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  /**
   * Row to play on start, taken from the launch intent's AutoPlayTrack extra on a fresh launch
   * only; -1 means none.
   */
  private int autoPlayTrack = -1;
  
  private ServiceConnection audioConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      // The binder carries a reference to the service. If that reference is empty, audioService
      // becomes null and the checks below skip their work.
      Shoutcastradio_1578020861_99bc191580.this.audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
      Shoutcastradio_1578020861_99bc191580.this.serviceBound = true;
      hasTimeDisplay();
      Shoutcastradio_1578020861_99bc191580.this.syncPlayback();
      // When the screen returns while this playlist is paused, the blinking time resumes.
      if ((Shoutcastradio_1578020861_99bc191580.this.audioService != null) && (Shoutcastradio_1578020861_99bc191580.this.isPlayingThisPlaylist()) && (Shoutcastradio_1578020861_99bc191580.this.audioService.getState() == AudioService.PlaybackState.Paused)) {
        Shoutcastradio_1578020861_99bc191580.this.startBlinking();
      }
      if ((Shoutcastradio_1578020861_99bc191580.this.playlist != null) && (Shoutcastradio_1578020861_99bc191580.this.audioService != null))
      {
        Playlist servicePlaylist = Shoutcastradio_1578020861_99bc191580.this.audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
        {
          // If the service already plays an equal playlist, the screen adopts the service's
          // object, so both share one current index and state. A missing or empty service playlist
          // is replaced with the screen's. A different non-empty playlist on the service is left
          // alone.
          if (Shoutcastradio_1578020861_99bc191580.this.playlist.isSameAs(servicePlaylist))
          {
            Shoutcastradio_1578020861_99bc191580.this.playlist = servicePlaylist;
            Shoutcastradio_1578020861_99bc191580.this.audioService.playerType = 3;
            Shoutcastradio_1578020861_99bc191580.this.audioService.setAutoPlay(isCacheEnabled());
            isCacheEnabled();
            PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)Shoutcastradio_1578020861_99bc191580.this.recyclerView.getAdapter();
            if (localPlaylistAdapter != null) {
              localPlaylistAdapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else
        {
          Shoutcastradio_1578020861_99bc191580.this.audioService.setPlaylist(Shoutcastradio_1578020861_99bc191580.this.playlist);
          Shoutcastradio_1578020861_99bc191580.this.audioService.playerType = 3;
          Shoutcastradio_1578020861_99bc191580.this.audioService.setAutoPlay(isCacheEnabled());
        }
        isCacheEnabled();
        // Same rule as updateList: start only when stopped, or when paused on another list. If a
        // different playlist was left paused, a requested track may start here; if this list is
        // paused, it is not restarted.
        boolean canStart = (Shoutcastradio_1578020861_99bc191580.this.audioService.isStopped()) || ((Shoutcastradio_1578020861_99bc191580.this.audioService.isPaused()) && (!Shoutcastradio_1578020861_99bc191580.this.playlist.isSameAs(Shoutcastradio_1578020861_99bc191580.this.audioService.getPlaylist())));
        if (Shoutcastradio_1578020861_99bc191580.this.autoPlayTrack >= 0)
        {
          if (canStart) {
            Shoutcastradio_1578020861_99bc191580.this.playTrack(Shoutcastradio_1578020861_99bc191580.this.autoPlayTrack);
          }
          Shoutcastradio_1578020861_99bc191580.this.autoPlayTrack = -1;
          Shoutcastradio_1578020861_99bc191580.this.autoPlayPending = false;
          return;
        }
        if (Shoutcastradio_1578020861_99bc191580.this.autoPlayPending)
        {
          if (canStart) {
            Shoutcastradio_1578020861_99bc191580.this.playTrack(0);
          }
          Shoutcastradio_1578020861_99bc191580.this.autoPlayPending = false;
        }
      }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // Only serviceBound is cleared; audioService keeps its last reference.
      Shoutcastradio_1578020861_99bc191580.this.serviceBound = false;
    }
  };
  
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      // Switches the cache service to the shared audio_cache.dat and merges this screen's own
      // cache file into it, deleting that file. It then starts CacheSyncTask to reconcile item
      // states; the task is kept so onStop can cancel it.
      Shoutcastradio_1578020861_99bc191580.this.cacheService = ((AudioCacheService)((ServiceBinder)binder).serviceRef.get());
      Shoutcastradio_1578020861_99bc191580.this.cacheBound = true;
      Shoutcastradio_1578020861_99bc191580.this.cacheService.selectFile("audio_cache.dat");
      Shoutcastradio_1578020861_99bc191580.this.cacheService.mergeAndDelete("Shoutcastradio_1578020861_99bc191580_cache.dat");
      Shoutcastradio_1578020861_99bc191580.this.cacheSyncTask = new CacheSyncTask();
      Shoutcastradio_1578020861_99bc191580.this.cacheSyncTask.activity = Shoutcastradio_1578020861_99bc191580.this;
      Shoutcastradio_1578020861_99bc191580.this.cacheSyncTask.execute();
      isCacheEnabled();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // cacheObserver is dropped together with the connection.
      Shoutcastradio_1578020861_99bc191580.this.cacheBound = false;
      Shoutcastradio_1578020861_99bc191580.this.cacheObserver = null;
      isCacheEnabled();
    }
  };
  
  // Toggles the time display on each tick while playback is paused.
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
  {
    @Override
    public void run()
    {
      if (Shoutcastradio_1578020861_99bc191580.this.timeView != null)
      {
        // View.INVISIBLE keeps the time's space in the layout so the controls do not
        // shift while it blinks.
        if (Shoutcastradio_1578020861_99bc191580.this.blinkVisible) {
          Shoutcastradio_1578020861_99bc191580.this.timeView.setVisibility(View.VISIBLE);
        } else {
          Shoutcastradio_1578020861_99bc191580.this.timeView.setVisibility(View.INVISIBLE);
        }
        // Each tick applies the flag and then flips it: the first tick hides the time, the next
        // shows it, and so on.
        Shoutcastradio_1578020861_99bc191580.this.blinkVisible = (!Shoutcastradio_1578020861_99bc191580.this.blinkVisible);
      }
    }
  });
  
  /**
   * Progress loop while playing. It updates the seek bar, when found, and the time text once a
   * second, and it reschedules itself only while the service is playing, so pause or stop ends it.
   * A position of -1 shows "0:00".
   */
  private Runnable progressRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (Shoutcastradio_1578020861_99bc191580.this.audioService != null)
      {
        if (Shoutcastradio_1578020861_99bc191580.this.seekBar != null)
        {
          int position = Shoutcastradio_1578020861_99bc191580.this.audioService.getPosition();
          if (position != -1)
          {
            Shoutcastradio_1578020861_99bc191580.this.seekBar.setProgress(position);
            Shoutcastradio_1578020861_99bc191580.this.setTimeText(formatTime(position));
          }
          else
          {
            Shoutcastradio_1578020861_99bc191580.this.seekBar.setProgress(position);
            Shoutcastradio_1578020861_99bc191580.this.setTimeText("0:00");
          }
          if (Shoutcastradio_1578020861_99bc191580.this.audioService.isPlaying()) {
            Shoutcastradio_1578020861_99bc191580.this.seekBar.postDelayed(Shoutcastradio_1578020861_99bc191580.this.progressRunnable, 1000L);
          }
          return;
        }
        // Without a seek bar only the time text is updated, and the loop is posted on timeView
        // instead.
        hasTimeDisplay();
        int position = Shoutcastradio_1578020861_99bc191580.this.audioService.getPosition();
        if (position != -1) {
          Shoutcastradio_1578020861_99bc191580.this.setTimeText(formatTime(position));
        } else {
          Shoutcastradio_1578020861_99bc191580.this.setTimeText("0:00");
        }
        if (Shoutcastradio_1578020861_99bc191580.this.audioService.isPlaying()) {
          Shoutcastradio_1578020861_99bc191580.this.timeView.postDelayed(Shoutcastradio_1578020861_99bc191580.this.progressRunnable, 1000L);
        }
      }
    }
  };
  
  /**
   * Negative positions, such as NO_POSITION (-1), are ignored.
   */
  @Override
  public final void onItemClick(int position)
  {
    if (position < 0) {
      return;
    }
    playTrack(position);
    getEventName();
    getActivityTitleForAnalytics();
  }
  
  /**
   * Builds a row's context menu. The group id names the action and the item id carries the row
   * position; onContextItemSelected decodes both. Group 6 is track info and is added only for a
   * non-null item. Groups 1 to 3 are ringtone, notification and alarm, and 4 is share. The
   * ringtone entry also needs a phone-capable device.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem localAudioItem = this.playlist.getItem(position);
      if (localAudioItem != null)
      {
        menu.setHeaderTitle(localAudioItem.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneEnabled) && (hasTelephony())) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled) {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled) {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled) {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Request code 50 comes from requestWriteSettings. Access is checked again instead of relying on
   * resultCode. If access was granted and a request is pending, the flow continues with the
   * storage-permission step; otherwise the pending pair is dropped. Every code is also passed to
   * the base class.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50)
    {
      if (canWriteSettings())
      {
        if ((this.pendingType != -1) && (this.pendingTrack != -1)) {
          requestPermission(this.pendingType, this.pendingTrack);
        }
      }
      else
      {
        this.pendingType = -1;
        this.pendingTrack = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * Handles the player controls. Play installs this playlist on the service and starts it at the
   * current index; pause and stop go straight to the service. Previous and next move the service
   * when it plays this playlist. Otherwise they only move the playlist's current index and redraw
   * the rows, without starting playback.
   */
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    int viewId = view.getId();
    if (viewId == R.id.play)
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.playerType = 3;
        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        // Index 0 is used when there is no playlist.
        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
        startService(playIntent);
        getEventName();
        getActivityTitleForAnalytics();
      }
    }
    else if (viewId == R.id.pause)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (viewId == R.id.stop)
    {
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
    }
    else if (viewId == R.id.prev)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.previous();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (viewId == R.id.next)
    {
      if (isPlayingThisPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        return;
      }
      if (this.playlist != null)
      {
        this.playlist.next(Playlist.AdvanceMode.MANUAL);
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else if (viewId == R.id.indicator_shuffle)
    {
      // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, based on the resolved mode
      // from getShuffleMode and not the playlist field.
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
      {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        return;
      }
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (viewId == R.id.indicator_repeat)
    {
      // A missing playlist or mode counts as OFF, so the cycle runs OFF, ONE_TRACK, ALL_TRACKS and
      // back to OFF.
      Playlist.RepeatMode localRepeatMode = ((this.playlist != null) && (this.playlist.repeatMode != null)) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
      switch (localRepeatMode)
      {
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
   * Runs the action behind a context-menu entry: the group id picks the action and the item id is
   * the row. Groups 1 to 3 start the ringtone chain: requestWriteSettings when write access is
   * missing, then requestPermission, then setAsRingtone once storage permission exists. Each
   * handled group returns true, even when its guard skipped the work.
   */
  @Override
  public boolean onContextItemSelected(MenuItem menuItem)
  {
    int track = menuItem.getItemId();
    // An item id of -1 carries no row, so the entry is left to the base class.
    if (track == -1) {
      return super.onContextItemSelected(menuItem);
    }
    int group = menuItem.getGroupId();
    // Track info: the item is stored and the progress dialog shown, and onPrepareDialog for dialog
    // 3 then starts the lookup.
    if (group == 6)
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem = this.playlist.getItem(track);
        if (localAudioItem != null)
        {
          this.trackInfoItem = localAudioItem;
          showDialog(3);
        }
      }
      return true;
    }
    switch (group)
    {
    case 1: 
      if (this.ringtoneEnabled)
      {
        if (canWriteSettings()) {
          requestPermission(1, track);
        } else {
          requestWriteSettings(1, track);
        }
      }
      break;
    case 2: 
      if (this.notificationEnabled)
      {
        if (canWriteSettings()) {
          requestPermission(2, track);
        } else {
          requestWriteSettings(2, track);
        }
      }
      break;
    case 3: 
      if (this.alarmEnabled)
      {
        if (canWriteSettings()) {
          requestPermission(3, track);
        } else {
          requestWriteSettings(3, track);
        }
      }
      break;
    case 4: 
      if (this.shareEnabled)
      {
        Intent shareIntent = null;
        if (this.playlist != null)
        {
          AudioItem shareItem = this.playlist.getItem(track);
          if (shareItem != null)
          {
            String titleText = buildTitleText(shareItem);
            // Shares plain text with any app that accepts ACTION_SEND; the app name fills the
            // listening_to text when the built text is empty.
            String shareText = titleText.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.listColor)) : titleText;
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
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;
    // Download, then play. The play request is wrapped in a PendingIntent and handed to the cache
    // service together with the download request. Live streams and non-downloadable items are
    // skipped.
    case 11: 
      if (this.playlist != null)
      {
        AudioItem downloadItem = this.playlist.getItem(track);
        if ((downloadItem != null) && (downloadItem.isDownloadable()) && (!downloadItem.type.isLiveStream()))
        {
          // Two separate IdGenerator codes keep the play PendingIntent and the nested
          // playlist-load PendingIntent distinct. The system treats PendingIntents with the same
          // request code and equal intents as one and would return the existing one.
          int playRequestCode = IdGenerator.next();
          Playlist localPlaylist = this.playlist;
          String title = downloadItem.title;
          Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
          playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", track);
          playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
          if (localPlaylist != null) {
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", localPlaylist.id);
          }
          playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578020861_99bc191580_PlaylistManager.getPrefix());
          if ((title != null) && (!title.isEmpty())) {
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
          }
          // The play intent also carries a PendingIntent that starts a load of this screen's
          // playlist file, along with the playlist id and the manager prefix.
          Intent loadIntent = Shoutcastradio_1578020861_99bc191580_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578020861_99bc191580_playlist.json");
          playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
          PendingIntent localPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
          if (localPendingIntent != null)
          {
            // When the cache service is bound it is called directly; otherwise it is started with
            // a DOWNLOAD intent carrying the same PendingIntent and AUTOPLAY true.
            if (this.cacheService != null)
            {
              this.cacheService.download(downloadItem.uri, false, true, localPendingIntent);
            }
            else
            {
              Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
              downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", localPendingIntent);
              startService(downloadIntent);
            }
            getEventName();
            getActivityTitleForAnalytics();
            break;
          }
          // Reached only when PendingIntent.getService returned null.
          Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
        }
      }
      break;
    // Download only, with autoplay off.
    case 12: 
      if (this.playlist != null)
      {
        AudioItem downloadItem = this.playlist.getItem(track);
        if ((downloadItem != null) && (downloadItem.isDownloadable()) && (!downloadItem.type.isLiveStream()))
        {
          if (this.cacheService == null)
          {
            Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", downloadItem.uri);
            downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
            startService(downloadIntent);
            break;
          }
          this.cacheService.downloadFile(downloadItem.uri);
        }
      }
      break;
    // Cancelling needs the bound service; without it the choice does nothing.
    case 13: 
      if ((this.playlist != null) && (this.cacheService != null))
      {
        AudioItem downloadItem = this.playlist.getItem(track);
        if (downloadItem != null) {
          this.cacheService.cancelDownload(downloadItem.uri);
        }
      }
      break;
    // Both groups play the row.
    case 14: 
    case 15: 
      playTrack(track);
      getEventName();
      getActivityTitleForAnalytics();
      break;
    // Pause and stop apply only when the row is the current track of the list the service is
    // playing.
    case 16: 
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(track)))
      {
        this.audioService.playerType = 3;
        this.audioService.setAutoPlay(false);
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      break;
    case 17: 
      if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(track)))
      {
        this.audioService.playerType = 3;
        this.audioService.setAutoPlay(false);
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    // Resets the row's saved playback progress to 0 in the cache service; if the row is the one
    // playing, playback stops first. Rows redraw only when something changed. Without a cache
    // service, a row that is not playing is left as is.
    case 18: 
      if ((this.audioService != null) && (this.playlist != null))
      {
        boolean changed = false;
        if ((this.playlist.isSameAs(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(track)))
        {
          this.audioService.playerType = 3;
          this.audioService.setAutoPlay(false);
          this.audioService.stopPlayback();
          if (this.cacheService != null) {
            this.cacheService.setProgress(this.playlist.getUri(track), 0);
          }
          changed = true;
        }
        else if (this.cacheService != null)
        {
          this.cacheService.setProgress(this.playlist.getUri(track), 0);
          changed = true;
        }
        if (changed)
        {
          RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
          if (localAdapter != null) {
            localAdapter.notifyDataSetChanged();
          }
        }
      }
      break;
    // Deletes the row's cached file, directly when the cache service is bound or through a DELETE
    // intent otherwise.
    case 19: 
      if (this.playlist != null)
      {
        AudioItem cachedItem = this.playlist.getItem(track);
        if (cachedItem != null)
        {
          if (this.cacheService == null)
          {
            Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", cachedItem.uri);
            startService(deleteIntent);
            break;
          }
          this.cacheService.deleteFile(cachedItem.uri);
        }
      }
      break;
    default: 
      return super.onContextItemSelected(menuItem);
    }
    return true;
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Shoutcastradio_1578020861_99bc191580_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Radio";
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  /**
   * Sets up the controls and the list, restores the track-info and refresh state, and decides on
   * automatic playback. It then gets the playlist, either at once from resources or by asking the
   * playlist manager.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Shoutcastradio_1578020861_99bc191580_activity_title);
    // The radio controls are inflated into the music_controls stub; if inflation fails, the stub
    // is hidden.
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.radio_controls);
      // With View.NO_ID the inflated controls keep the id from their own layout.
      localViewStub.setInflatedId(View.NO_ID);
      if (localViewStub.inflate() == null) {
        localViewStub.setVisibility(View.GONE);
      }
    }
    // Click listeners are attached to play, pause and stop only.
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    // Later code uses recyclerView without null checks, so the layout must provide it.
    this.recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.listColor == -1) {
      this.listColor = AppInfo.getNameId(this);
    }
    boolean restoringTrackInfo;
    if (savedInstanceState != null)
    {
      // restoringTrackInfo is true when the info dialog was showing, or a lookup was still
      // running, when the state was saved.
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      // "LastBad7Html" must match the key onSaveInstanceState writes.
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      this.trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.trackInfoItem != null) {
        restoringTrackInfo = true;
      }
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent launchIntent = getIntent();
    boolean fromNotification;
    if (launchIntent != null)
    {
      // The auto-play row is honoured only on a fresh launch, not on recreation. A launch from the
      // notification also suppresses the default start of track 0, so reopening from it does not
      // restart playback.
      this.autoPlayTrack = (savedInstanceState == null) ? launchIntent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
    }
    else
    {
      fromNotification = false;
    }
    this.autoPlayPending = ((savedInstanceState == null) && (!fromNotification));
    // When the manager is idle, an expandable playlist is requested from the saved file. The
    // answer comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an expansion. A
    // fixed playlist is built right here from the resource arrays and shown. When the manager is
    // already loading, the screen waits for its broadcast and shows progress if it is expanding.
    if (!Shoutcastradio_1578020861_99bc191580_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578020861_99bc191580_track_types, R.array.Shoutcastradio_1578020861_99bc191580_track_files);
      if (this.playlistExpandable)
      {
        this.refreshNeeded = true;
        // Saved playlist may be up to a day old, unless track info is being shown.
        long maxAge = (!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L;
        Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578020861_99bc191580_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578020861_99bc191580_playlist.json");
        loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
      }
      else
      {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578020861_99bc191580/radio_playlist_16";
        Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1578020861_99bc191580_track_files, R.array.Shoutcastradio_1578020861_99bc191580_track_titles, R.array.Shoutcastradio_1578020861_99bc191580_track_descriptions, R.array.Shoutcastradio_1578020861_99bc191580_track_types);
        resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceExpander.shuffleMode = getShuffleMode();
        resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
        resourceExpander.ownerClassName = getClass().getName();
        this.playlist = resourceExpander.build();
        updateList();
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        boolean expandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578020861_99bc191580_track_types, R.array.Shoutcastradio_1578020861_99bc191580_track_files);
        this.playlistExpandable = expandable;
        this.refreshNeeded = expandable;
      }
      if (Shoutcastradio_1578020861_99bc191580_PlaylistManager.isExpanding(this)) {
        showRefresh();
      }
    }
    // STREAM_MUSIC makes the hardware volume keys change media volume on this
    // screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    // "window" is the WINDOW_SERVICE name; the current rotation is recorded in lastRotation.
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null) {
      this.lastRotation = localDisplay.getRotation();
    }
    // Theme colours apply for now; onToolbarSwatchReady applies the toolbar's text colour later.
    applyColors(-1);
  }
  
  /**
   * Dialog 2 is the track-info dialog and dialog 3 the lookup progress. Both are managed dialogs:
   * created here once, then refreshed in onPrepareDialog on every showDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog result;
    switch (id)
    {
    case 2: 
      // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
      // its scroll position.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Closing the dialog either way clears showingTrackInfo, so it is not saved as open.
          Shoutcastradio_1578020861_99bc191580.this.showingTrackInfo = false;
        }
      };
      DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          Shoutcastradio_1578020861_99bc191580.this.showingTrackInfo = false;
        }
      };
      result = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(cancelListener).create();
      break;
    case 3: 
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      result = localProgressDialog;
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          // A back press cancels the lookup with interruption, forgets the item and discards the
          // dialog.
          if (Shoutcastradio_1578020861_99bc191580.this.trackInfoTask != null)
          {
            Shoutcastradio_1578020861_99bc191580.this.trackInfoTask.cancel(true);
            Shoutcastradio_1578020861_99bc191580.this.trackInfoTask = null;
            Shoutcastradio_1578020861_99bc191580.this.trackInfoItem = null;
            Shoutcastradio_1578020861_99bc191580.this.removeDialog(3);
          }
        }
      });
      break;
    default: 
      result = super.onCreateDialog(id);
      break;
    }
    return result;
  }
  
  /**
   * Inflates the options menu. The share item is pinned to the action bar when visible and removed
   * otherwise. The refresh item is kept only for an expandable playlist, and a progress request
   * made before the menu existed is carried out now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.shareVisible)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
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
    if (this.refreshNeeded)
    {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.startProgressWhenReady) {
        showRefresh();
      }
    }
    else
    {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(localMenuInflater, menu, false);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  /**
   * Cancels a running lookup and drops the service reference; unbinding already happened in
   * onStop.
   */
  @Override
  public void onDestroy()
  {
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    super.onDestroy();
  }
  
  /**
   * Handles the options menu. Refresh saves the scroll before rebuilding, so updateList can
   * restore it. The repeat entries need a playlist and report unhandled without one. The shuffle
   * entries always report unhandled, so the base class also sees them.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled;
    switch (menuItem.getItemId())
    {
    case R.id.goto_current_track: 
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    case R.id.refresh: 
      saveScroll();
      expandPlaylist();
      getEventName();
      getActivityTitleForAnalytics();
      handled = true;
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_off: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    // Share prefers the service's now-playing text, unless it is the no_track placeholder,
    // followed by the playing item's uri. Without a playing track it uses the playlist's current
    // item. If both give nothing, the app name fills the listening_to text.
    case R.id.share: 
      String titleText = "";
      if ((this.audioService != null) && (this.audioService.hasTrack()))
      {
        String nowPlaying = this.audioService.getNowPlayingText();
        if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
          titleText = getString(R.string.listening_to, nowPlaying);
        }
        AudioItem localAudioItem = this.audioService.getCurrentItem();
        if ((localAudioItem != null) && (localAudioItem.hasUrl()))
        {
          if (titleText.length() > 0) {
            titleText = titleText + " ";
          }
          titleText = titleText + localAudioItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        titleText = buildTitleText(this.playlist.getCurrentItem());
      }
      String shareText = titleText.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.listColor)) : titleText;
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", shareText);
      startActivity(shareIntent);
      handled = true;
      break;
    case R.id.shuffle_mode_off: 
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
    return (handled) || (super.onOptionsItemSelected(menuItem));
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // The scroll row is saved each time the screen leaves the foreground.
    saveScroll();
    this.retainingInstance = false;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // The prepared view is filled from the trackInfo fields only while showingTrackInfo is set.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTitleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTitleText != null) {
          // An empty title shows the track_has_no_title text.
          localTitleText.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        }
        View localArtistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View localArtistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localArtistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localArtistHeading != null) {
            localArtistHeading.setVisibility(View.VISIBLE);
          }
          if (localArtistLine != null) {
            localArtistLine.setVisibility(View.VISIBLE);
          }
          if (localArtistText != null)
          {
            localArtistText.setText(this.trackInfoArtist);
            localArtistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          // Each section's heading, divider and text are hidden together when its
          // value is empty, so no blank headings remain.
          if (localArtistHeading != null) {
            localArtistHeading.setVisibility(View.GONE);
          }
          if (localArtistLine != null) {
            localArtistLine.setVisibility(View.GONE);
          }
          if (localArtistText != null) {
            localArtistText.setVisibility(View.GONE);
          }
        }
        View localAlbumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View localAlbumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView localAlbumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localAlbumHeading != null) {
            localAlbumHeading.setVisibility(View.VISIBLE);
          }
          if (localAlbumLine != null) {
            localAlbumLine.setVisibility(View.VISIBLE);
          }
          if (localAlbumText != null)
          {
            localAlbumText.setText(this.trackInfoAlbum);
            localAlbumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localAlbumHeading != null) {
            localAlbumHeading.setVisibility(View.GONE);
          }
          if (localAlbumLine != null) {
            localAlbumLine.setVisibility(View.GONE);
          }
          if (localAlbumText != null) {
            localAlbumText.setVisibility(View.GONE);
          }
        }
        View localYearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View localYearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView localYearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localYearHeading != null) {
            localYearHeading.setVisibility(View.VISIBLE);
          }
          if (localYearLine != null) {
            localYearLine.setVisibility(View.VISIBLE);
          }
          if (localYearText != null)
          {
            localYearText.setText(this.trackInfoYear);
            localYearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localYearHeading != null) {
            localYearHeading.setVisibility(View.GONE);
          }
          if (localYearLine != null) {
            localYearLine.setVisibility(View.GONE);
          }
          if (localYearText != null) {
            localYearText.setVisibility(View.GONE);
          }
        }
        View localShoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localShoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localShoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localShoutcastHeading != null) {
            localShoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (localShoutcastLine != null) {
            localShoutcastLine.setVisibility(View.VISIBLE);
          }
          if (localShoutcastText != null)
          {
            localShoutcastText.setText(this.trackInfoShoutcast);
            localShoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localShoutcastHeading != null) {
            localShoutcastHeading.setVisibility(View.GONE);
          }
          if (localShoutcastLine != null) {
            localShoutcastLine.setVisibility(View.GONE);
          }
          if (localShoutcastText != null) {
            localShoutcastText.setVisibility(View.GONE);
          }
        }
        View localDescriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View localDescriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView localDescriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localDescriptionHeading != null) {
            localDescriptionHeading.setVisibility(View.VISIBLE);
          }
          if (localDescriptionLine != null) {
            localDescriptionLine.setVisibility(View.VISIBLE);
          }
          if (localDescriptionText != null)
          {
            localDescriptionText.setText(this.trackInfoDescription);
            localDescriptionText.setVisibility(View.VISIBLE);
            // The saved scroll is applied in a posted runnable so it runs after layout, when the
            // ScrollView knows its content height; scrolling earlier would stop at 0.
            final ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (localScrollView != null) {
              localScrollView.post(new Runnable()
              {
                @Override
                public void run()
                {
                  localScrollView.scrollTo(0, Shoutcastradio_1578020861_99bc191580.this.trackInfoScrollY);
                }
              });
            }
          }
        }
        else
        {
          if (localDescriptionHeading != null) {
            localDescriptionHeading.setVisibility(View.GONE);
          }
          if (localDescriptionLine != null) {
            localDescriptionLine.setVisibility(View.GONE);
          }
          if (localDescriptionText != null) {
            localDescriptionText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      // Starts the lookup that ends in showTrackInfo. Live streams ask for server statistics,
      // assets read tags from the packaged file, and other items go through HtmlInfoTask with
      // their uri. The running task is kept in trackInfoTask so it can be cancelled.
      final AudioItem localAudioItem = this.trackInfoItem;
      if (localAudioItem != null)
      {
        if (localAudioItem.type.isLiveStream())
        {
          // A stream recorded in lastBadHtml is not fetched again. It is shown at once with empty
          // statistics, leaving only its title and description.
          if (isNewHtml(localAudioItem.uri))
          {
            this.trackInfoItem = localAudioItem;
            StreamInfoTask.Listener statsListener = new StreamInfoTask.Listener()
            {
              @Override
              public void onStatsLoaded(ShoutcastStats stats)
              {
                Shoutcastradio_1578020861_99bc191580.this.showTrackInfo(localAudioItem, stats);
              }
            };
            StreamInfoTask localStreamInfoTask = new StreamInfoTask(statsListener);
            this.trackInfoTask = localStreamInfoTask;
            localStreamInfoTask.execute(new String[] { localAudioItem.uri });
            return;
          }
          showTrackInfo(localAudioItem, ShoutcastStats.empty());
          return;
        }
        this.trackInfoItem = localAudioItem;
        TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener()
        {
          @Override
          public void onTrackInfoLoaded(String title, String album, String artist, String year)
          {
            // A new item keeps the uri, description and type and takes the looked-up tags; a null
            // title falls back to the playlist title. Passing null stats makes applyTrackInfo show
            // artist, album and year.
            AudioItem infoItem = new AudioItem(localAudioItem.uri, (title != null) ? title : localAudioItem.title, localAudioItem.description, localAudioItem.type);
            infoItem.artist = artist;
            infoItem.album = album;
            infoItem.year = year;
            Shoutcastradio_1578020861_99bc191580.this.showTrackInfo(infoItem, null);
          }

          @Override
          public void onTrackInfoFailed()
          {
            // On failure the original item is shown, with whatever tags it already had.
            Shoutcastradio_1578020861_99bc191580.this.showTrackInfo(localAudioItem, null);
          }
        };
        if (localAudioItem.isAsset())
        {
          AssetInfoTask localAssetInfoTask = new AssetInfoTask(infoListener);
          this.trackInfoTask = localAssetInfoTask;
          try
          {
            String path = localAudioItem.uri;
            String folder = (this.playlist != null) ? this.playlist.folder : null;
            // Assets are opened relative to the playlist folder: folder "music" with uri "a.mp3"
            // gives "music/a.mp3". A null or empty folder uses the uri as is.
            String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + path : path;
            localAssetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            return;
          }
          catch (IOException localIOException)
          {
            // If the asset cannot be opened, the lookup is abandoned. The dialog shows the item
            // with empty statistics, which hides artist, album and year.
            localIOException.printStackTrace();
            this.trackInfoTask = null;
            this.trackInfoItem = null;
            if (this.handler != null) {
              this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  Shoutcastradio_1578020861_99bc191580.this.showTrackInfo(localAudioItem, ShoutcastStats.empty());
                }
              });
            }
            return;
          }
        }
        HtmlInfoTask localHtmlInfoTask = new HtmlInfoTask(infoListener);
        this.trackInfoTask = localHtmlInfoTask;
        localHtmlInfoTask.execute(new String[] { localAudioItem.uri });
        return;
      }
      // With no item to look up, the progress dialog is removed and an empty item is shown, whose
      // title falls back to track_has_no_title.
      if (this.handler != null) {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            Shoutcastradio_1578020861_99bc191580.this.removeDialog(3);
            Shoutcastradio_1578020861_99bc191580.this.showTrackInfo(AudioItem.empty(), ShoutcastStats.empty());
          }
        });
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Finishes a storage-permission request made by requestPermission, whose request code is the
    // type. An empty grantResults, as when the request is interrupted, counts as a denial. Type 3
    // maps to kind 4 as in requestPermission. The pending pair is cleared for every code.
    switch (requestCode)
    {
    case 1: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(this.pendingTrack, 1);
      }
      break;
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(this.pendingTrack, 2);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(this.pendingTrack, 4);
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
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable) {
      AdManager.refresh();
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks that the instance is being kept across a configuration change; onPause resets the
    // flag.
    this.retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // The keys written here are the ones onCreate reads back. The scroll position is read from the
    // live dialog only while it is showing; otherwise nothing is written and onCreate reads 0.
    super.onSaveInstanceState(outState);
    if (this.trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    }
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }
  
  @Override
  public void onStart()
  {
    // Connects to the services and broadcasts while the screen is visible, and onStop undoes each
    // step. The playback service is bound with a START action and player type 3. Receivers are
    // registered with LocalBroadcastManager, so only broadcasts from this process reach them. Each
    // receiver is created only when its field is null, and onStop nulls the field after
    // unregistering, keeping registration and unregistration paired.
    super.onStart();
    this.playerType = PodcastPreferences.getPlayerType(this);
    if ((!this.serviceBound) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      Intent localIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
      bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!this.cacheBound) {
      bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (this.audioReceiver == null)
    {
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
    if (this.ringtoneReceiver == null)
    {
      IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new SetRingtoneReceiver();
      if (this.ringtoneReceiver != null) {
        this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
      }
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new PlaylistManagerReceiver();
      if (this.playlistReceiver != null) {
        this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
      }
    }
    // On a restart, audioService still holds the reference from the earlier binding, so the
    // controls can refresh before the new connection arrives. On the first start it is null, and
    // this call does nothing.
    syncPlayback();
  }
  
  @Override
  public void onStop()
  {
    // Saves an expandable playlist unless the manager reports being busy. It then cancels the
    // cache sync, unbinds, unregisters the receivers, drops the cached title and seek-bar views,
    // and stops the refresh progress.
    super.onStop();
    if ((this.playlistExpandable) && (!Shoutcastradio_1578020861_99bc191580_PlaylistManager.isBusy(this))) {
      savePlaylistFile();
    }
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
    }
    if (this.cacheBound)
    {
      unbindService(this.cacheConnection);
      this.cacheBound = false;
    }
    if (this.audioReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.audioReceiver);
      this.audioReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      this.broadcastManager.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    this.titleView = null;
    this.seekBar = null;
    hideRefresh();
  }
  
  @Override
  protected void onToolbarSwatchReady(int toolbarColor, int textColor)
  {
    // A toolbarColor of -1 means no swatch colour, so the controls' background stays as it is. The
    // text colour goes to applyColors, where -1 again falls back to the theme.
    if (toolbarColor != -1)
    {
      this.toolbarColor = toolbarColor;
      LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.music_controls);
      if (localLinearLayout != null) {
        localLinearLayout.setBackgroundColor(this.toolbarColor);
      }
    }
    applyColors(textColor);
  }
  
  /**
   * The empty body without a super call means the base class's version does not run for this
   * screen.
   */
  @Override
  protected void onUserLeaveHint() {}
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  /**
   * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR results; it reads the
   * action but changes no state.
   */
  public class SetRingtoneReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
  
  /**
   * Reacts to the playlist manager's results. PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the
   * manager's static playlist with repeat OFF and the stored shuffle mode, sync it with the
   * service and show it. PLAYLIST_NOT_LOADED, meaning no usable saved file, starts an expansion.
   * An ERROR with status ERROR_EXPANDING stops the refresh progress, and PLAYLIST_SAVED changes
   * nothing.
   */
  public class PlaylistManagerReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      boolean updateService = true;
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Decided before this.playlist is replaced. The service gets the new list only when bound
        // and holding either no playlist or one matching the old list, so a different playlist on
        // the service is not replaced.
        if ((Shoutcastradio_1578020861_99bc191580.this.audioService == null) || ((Shoutcastradio_1578020861_99bc191580.this.audioService.getPlaylist() != null) && (!Shoutcastradio_1578020861_99bc191580.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578020861_99bc191580.this.playlist)))) {
          updateService = false;
        }
        Playlist.RepeatMode localRepeatMode = getRepeatModeOff();
        Playlist.ShuffleMode localShuffleMode = Shoutcastradio_1578020861_99bc191580.this.getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1578020861_99bc191580_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null)
        {
          Shoutcastradio_1578020861_99bc191580.this.playlist = loadedPlaylist;
          Shoutcastradio_1578020861_99bc191580.this.playlist.repeatMode = localRepeatMode;
          Shoutcastradio_1578020861_99bc191580.this.playlist.shuffleMode = localShuffleMode;
          Shoutcastradio_1578020861_99bc191580.this.syncLoadedPlaylist(Shoutcastradio_1578020861_99bc191580.this.playlist);
          Shoutcastradio_1578020861_99bc191580.this.updateList();
          // A loaded list is saved straight back to the file. The expanded case skips this step
          // because its expansion was requested with SAVE_AFTER_EXPANDING.
          Shoutcastradio_1578020861_99bc191580.this.savePlaylistFile();
          if (updateService)
          {
            Shoutcastradio_1578020861_99bc191580.this.audioService.setPlaylist(Shoutcastradio_1578020861_99bc191580.this.playlist);
            Shoutcastradio_1578020861_99bc191580.this.audioService.playerType = 3;
          }
          canEdit();
          hasTimeDisplay();
          Shoutcastradio_1578020861_99bc191580.this.syncPlayback();
          if ((Shoutcastradio_1578020861_99bc191580.this.audioService != null) && (Shoutcastradio_1578020861_99bc191580.this.isPlayingThisPlaylist()) && (Shoutcastradio_1578020861_99bc191580.this.audioService.getState() == AudioService.PlaybackState.Paused)) {
            Shoutcastradio_1578020861_99bc191580.this.startBlinking();
          }
          isCacheEnabled();
        }
        return;
      }
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        Shoutcastradio_1578020861_99bc191580.this.expandPlaylist();
        return;
      }
      if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        if ((Shoutcastradio_1578020861_99bc191580.this.audioService == null) || ((Shoutcastradio_1578020861_99bc191580.this.audioService.getPlaylist() != null) && (!Shoutcastradio_1578020861_99bc191580.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578020861_99bc191580.this.playlist)))) {
          updateService = false;
        }
        Playlist.RepeatMode localRepeatMode = getRepeatModeOff();
        Playlist.ShuffleMode localShuffleMode = Shoutcastradio_1578020861_99bc191580.this.getShuffleMode();
        Playlist loadedPlaylist = Shoutcastradio_1578020861_99bc191580_PlaylistManager.getLoadedPlaylist();
        if (loadedPlaylist != null)
        {
          Shoutcastradio_1578020861_99bc191580.this.playlist = loadedPlaylist;
          Shoutcastradio_1578020861_99bc191580.this.playlist.repeatMode = localRepeatMode;
          Shoutcastradio_1578020861_99bc191580.this.playlist.shuffleMode = localShuffleMode;
          Shoutcastradio_1578020861_99bc191580.this.syncLoadedPlaylist(Shoutcastradio_1578020861_99bc191580.this.playlist);
          Shoutcastradio_1578020861_99bc191580.this.updateList();
          if (updateService)
          {
            Shoutcastradio_1578020861_99bc191580.this.audioService.setPlaylist(Shoutcastradio_1578020861_99bc191580.this.playlist);
            Shoutcastradio_1578020861_99bc191580.this.audioService.playerType = 3;
          }
          isCacheEnabled();
        }
        // Progress stops even when the manager had no playlist to hand over.
        Shoutcastradio_1578020861_99bc191580.this.hideRefresh();
        return;
      }
      if ((!"com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.broadcast.ERROR".equals(action)))
      {
        String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          // The status extra must be a PlaylistStatus name; only ERROR_EXPANDING has an effect.
          PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(status);
          switch (localPlaylistStatus)
          {
          case ERROR_EXPANDING: 
            Shoutcastradio_1578020861_99bc191580.this.hideRefresh();
            break;
          default: 
            break;
          }
        }
      }
    }
  }
  
  public class AudioCacheServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      isCacheEnabled();
    }
  }
  
  /**
   * Mirrors the playback service's broadcasts in the controls, but only while it plays this
   * playlist; anything else is dropped.
   */
  public class AudioServiceReceiver
    extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!Shoutcastradio_1578020861_99bc191580.this.isPlayingThisPlaylist()) {
        return;
      }
      if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
        intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
        // The STATE extra must be a PlaybackState name. Preparing shows the new title, the pause
        // button and a zero time. Stopped resets progress, shows play and blanks the title unless
        // it already reads no_track. Playing resyncs, which restarts the progress loop, and Paused
        // shows play and starts blinking. The rows are redrawn after any state change.
        switch (AudioService.PlaybackState.valueOf(state))
        {
        case Preparing: 
          if (Shoutcastradio_1578020861_99bc191580.this.audioService != null) {
            Shoutcastradio_1578020861_99bc191580.this.setTrackTitle(Shoutcastradio_1578020861_99bc191580.this.audioService.getNowPlayingText());
          }
          Shoutcastradio_1578020861_99bc191580.this.updatePlayButtons(true);
          Shoutcastradio_1578020861_99bc191580.this.stopBlinking();
          if (Shoutcastradio_1578020861_99bc191580.this.seekBar != null) {
            Shoutcastradio_1578020861_99bc191580.this.seekBar.setProgress(0);
          }
          Shoutcastradio_1578020861_99bc191580.this.setTimeText("0:00");
          break;
        case Stopped: 
          Shoutcastradio_1578020861_99bc191580.this.resetProgress();
          Shoutcastradio_1578020861_99bc191580.this.updatePlayButtons(false);
          Shoutcastradio_1578020861_99bc191580.this.stopBlinking();
          if ((Shoutcastradio_1578020861_99bc191580.this.statusText != null) && (!Shoutcastradio_1578020861_99bc191580.this.statusText.equals(Shoutcastradio_1578020861_99bc191580.this.getString(R.string.no_track)))) {
            Shoutcastradio_1578020861_99bc191580.this.setTrackTitle("");
          }
          break;
        case Playing: 
          canEdit();
          hasTimeDisplay();
          Shoutcastradio_1578020861_99bc191580.this.syncPlayback();
          Shoutcastradio_1578020861_99bc191580.this.updatePlayButtons(true);
          Shoutcastradio_1578020861_99bc191580.this.stopBlinking();
          break;
        case Paused: 
          Shoutcastradio_1578020861_99bc191580.this.updatePlayButtons(false);
          Shoutcastradio_1578020861_99bc191580.this.startBlinking();
          break;
        default: 
          break;
        }
        RecyclerView.Adapter localAdapter = Shoutcastradio_1578020861_99bc191580.this.recyclerView.getAdapter();
        if (localAdapter != null) {
          localAdapter.notifyDataSetChanged();
        }
        return;
      }
      if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
      {
        if (Shoutcastradio_1578020861_99bc191580.this.seekBar != null)
        {
          // A missing SEEK_POSITION extra reads as 0.
          int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
          Shoutcastradio_1578020861_99bc191580.this.seekBar.setProgress(position);
          Shoutcastradio_1578020861_99bc191580.this.setTimeText(formatTime(position));
          return;
        }
        hasTimeDisplay();
        int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
        Shoutcastradio_1578020861_99bc191580.this.setTimeText(formatTime(position));
        return;
      }
      if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        hasTitleDisplay();
        String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
        // An empty or missing text shows no_track. While the service is stopped, a new text is
        // blanked unless the title already reads no_track, in line with what the Stopped state
        // does.
        if ((text != null) && (text.length() != 0))
        {
          if ((Shoutcastradio_1578020861_99bc191580.this.audioService != null) && (Shoutcastradio_1578020861_99bc191580.this.audioService.getState() == AudioService.PlaybackState.Stopped) && (Shoutcastradio_1578020861_99bc191580.this.statusText != null) && (!Shoutcastradio_1578020861_99bc191580.this.statusText.equals(Shoutcastradio_1578020861_99bc191580.this.getString(R.string.no_track)))) {
            text = "";
          }
        }
        else
        {
          text = Shoutcastradio_1578020861_99bc191580.this.getString(R.string.no_track);
        }
        Shoutcastradio_1578020861_99bc191580.this.setTrackTitle(text);
        return;
      }
      // TRACK_CHANGED needs nothing here; an ERROR puts its message in the title line.
      if ((!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) && ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)))
      {
        String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
        if (message != null) {
          Shoutcastradio_1578020861_99bc191580.this.setTrackTitle(message);
        }
      }
    }
  }
  
  // Brings the cache states of the playlist's items in line with the cached files and the player.
  final class CacheSyncTask
    extends AsyncTask<Void, Void, Boolean>
  {
    /**
     * Set before execute. The task reads the activity's playlist and services from its background
     * thread through this field.
     */
    Shoutcastradio_1578020861_99bc191580 activity;
    
    /**
     * For each playlist item the cache reports as downloaded: a locked item is unlocked when
     * storage is unavailable or its file is gone, and an unlocked DOWNLOADED item is locked if its
     * file exists and reset to NONE otherwise. With the service bound, it also starts queued
     * downloads when auto-download is on, and marks PLAYING or STREAMING items that are not the
     * current track as STOPPED. The loop ends early once the task is cancelled.
     */
    @Override
    protected final Boolean doInBackground(Void... params)
    {
      Playlist localPlaylist = activity.playlist;
      boolean changed = false;
      if ((localPlaylist != null) && (activity.cacheService != null))
      {
        boolean storageReady = CacheSettings.isStorageAvailable();
        boolean canDownload = CacheSettings.isAutoDownloadEnabled();
        if (activity.audioService != null)
        {
          // When the service plays another list, items are compared against AudioItem.empty() and
          // playingThis is false, so no row takes a live state.
          boolean playingThis = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          AudioItem localCurrentItem = playingThis ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int size = activity.playlist.size();
          for (int i = 0; (i < size) && (!isCancelled()); i++)
          {
            AudioItem localAudioItem = activity.playlist.getItem(i);
            if (localAudioItem != null)
            {
              String path = localAudioItem.uri;
              boolean isCurrent = localAudioItem.isSameAs(localCurrentItem);
              if (activity.cacheService.isDownloaded(path))
              {
                CacheItem localCacheItem = activity.cacheService.getCacheItem(path);
                if (localCacheItem.locked)
                {
                  if (!((storageReady) && (activity.cachedFileExists(localCacheItem.fileName))))
                  {
                    activity.cacheService.setLocked(path, false);
                    changed = true;
                  }
                }
                else if (localCacheItem.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if ((storageReady) && (activity.cachedFileExists(localCacheItem.fileName))) {
                    activity.cacheService.setLocked(path, true);
                  } else {
                    activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState localCacheState = localCacheItem.state;
                if ((canDownload) && (localCacheState == CacheItem.CacheState.QUEUED))
                {
                  if ((localAudioItem.isDownloadable()) && (!localAudioItem.type.isLiveStream())) {
                    activity.cacheService.downloadFile(localAudioItem.uri);
                  }
                }
                else if (((localCacheState == CacheItem.CacheState.PLAYING) || (localCacheState == CacheItem.CacheState.STREAMING)) && ((!playingThis) || (!isCurrent)))
                {
                  activity.cacheService.setStatus(path, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current row of this playlist takes its state from the service: STREAMING or
              // PLAYING while playing, PAUSED when paused. Any other service state leaves the row
              // unchanged.
              if ((playingThis) && (isCurrent))
              {
                CacheItem.CacheState localNewState;
                if (activity.audioService.isPlaying())
                {
                  if (activity.audioService.isStreaming()) {
                    localNewState = CacheItem.CacheState.STREAMING;
                  } else {
                    localNewState = CacheItem.CacheState.PLAYING;
                  }
                }
                else
                {
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  localNewState = CacheItem.CacheState.PAUSED;
                }
                activity.cacheService.setStatus(path, localNewState);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without the service only the lock and file checks run; changed is set for every
          // downloaded item that continue did not skip.
          int size = activity.playlist.size();
          for (int i = 0; (i < size) && (!isCancelled()); i++)
          {
            AudioItem localAudioItem = activity.playlist.getItem(i);
            if (localAudioItem != null)
            {
              String path = localAudioItem.uri;
              if (activity.cacheService.isDownloaded(path))
              {
                CacheItem localCacheItem = activity.cacheService.getCacheItem(path);
                if (localCacheItem.locked)
                {
                  if ((storageReady) && (activity.cachedFileExists(localCacheItem.fileName))) {
                    continue;
                  }
                  activity.cacheService.setLocked(path, false);
                }
                else
                {
                  if (localCacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((storageReady) && (activity.cachedFileExists(localCacheItem.fileName))) {
                    activity.cacheService.setLocked(path, true);
                  } else {
                    activity.cacheService.setStatus(path, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (activity.playlist != null)
      {
        AudioCacheService localAudioCacheService = activity.cacheService;
      }
      return changed;
    }
    
    @Override
    protected final void onCancelled() {}
    
    /**
     * Runs on the UI thread and redraws the rows only when something changed and the task was not
     * cancelled.
     */
    @Override
    protected final void onPostExecute(Boolean changed)
    {
      if ((!isCancelled()) && (changed.booleanValue()) && (activity.recyclerView != null))
      {
        RecyclerView.Adapter localAdapter = activity.recyclerView.getAdapter();
        if (localAdapter != null) {
          localAdapter.notifyDataSetChanged();
        }
      }
    }
  }
}
