/*
 * Runs a radio playlist screen: it shows the playlist in a RecyclerView, drives playback through a
 * bound AudioService, and keeps per-track download state in step through a bound
 * AudioCacheService. onCreate either builds the playlist from resource arrays or asks the playlist
 * manager service to load or expand it; the manager replies with local broadcasts, and
 * PlaylistManagerReceiver adopts the result and hands it to the audio service. onStart binds both
 * services and registers three local receivers, and onStop saves the playlist, unbinds and
 * unregisters them. The context menu leads to track info dialogs, downloads, playback actions, or
 * setting a track as a system sound after a chain of permission checks. Shuffle and repeat modes,
 * the list position and the dialog contents are kept in shared preferences or the instance state
 * bundle.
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
 * Implements the view click listener for the transport buttons and both PlaylistAdapter callbacks.
 * refreshPlaylistView passes this activity to the adapter as context, item click listener and
 * context menu listener.
 */
public class Shoutcastradio_1578044060_757209cad9 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
   /**
    * Ids for the two managed dialogs. showDialog, removeDialog, onCreateDialog and onPrepareDialog
    * all switch on these values, so each id must stay unique within this activity.
    */
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_INFO = 3;
   /**
    * Request code for the system write-settings screen opened by handleWriteSettingsPermission;
    * onActivityResult matches on it to continue the sound-setting flow.
    */
   private static final int WRITE_SETTINGS_REQUEST_RESULT = 50;

   /**
    * Created and started when the cache service connects, and cancelled and cleared in onStop so a
    * finished sync cannot touch a stopped activity's list.
    */
   private CacheSyncTask cacheSyncTask;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   /**
    * True while the track info dialog is showing. The dialog's OK and cancel handlers clear it,
    * onPrepareDialog fills the views only when it is set, and it survives recreation through the
    * instance state.
    */
   boolean showingTrackInfo;
   private SeekBar seekBar;
   private TextView timeCurrentView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * Holds -1 until onCreate replaces it with AppInfo.getNameId; the share paths pass it to
    * AppInfo.getAppName to build the fallback text when a track gives no text.
    */
   int listeningToIconRes = -1;
   /**
    * Together with pendingPermissionResult, carries the sound type (1 ringtone, 2 notification, 3
    * alarm) and playlist index across permission dialogs and the settings screen. -1 in either
    * field means nothing is pending, and each outcome path resets both to -1.
    */
   private int pendingPermissionRequest = -1;
   private int pendingPermissionResult = -1;
   private static boolean sEnabled = true;
   /**
    * Shared by every instance; isParentReachable asks it whether a parent screen can be reached.
    */
   private static MivorioActivity.ParentChecker sDefaultSupport = new MivorioActivity.ParentChecker();
   /**
    * Replaced in onStart with the value read by PodcastPreferences.getPlayerType.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * One toast is reused by showToast, so a second message replaces the text of the first instead
    * of queuing behind it.
    */
   private Toast toast = null;
   /**
    * The last title passed to setTrackTitle. It is saved and restored with the instance state, and
    * the audio receiver compares it with the no_track string to decide whether to blank the title.
    */
   private String statusText;
   /**
    * Starting values only; applyToolbarColors, which onCreate calls, replaces toolbarColor and
    * toolbarTintColor.
    */
   private int toolbarColor = -536870913;
   private int toolbarSwatchColor;
   private int toolbarTintColor = -536870913;
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver setRingtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Obtained in onCreate; onStart registers the receivers on it and onStop unregisters them.
    */
   private LocalBroadcastManager localBroadcastManager;
   /**
    * serviceBound is set by the connection callback, while serviceBindRequested is set as soon as
    * bindService is called, so onStart does not bind a second time before the connection arrives.
    * onStop resets both after unbinding.
    */
   private boolean serviceBound = false;
   private boolean serviceBindRequested = false;
   /**
    * These flags decide both which context menu entries onCreateItemContextMenu adds and whether
    * onContextItemSelected acts on the matching groups.
    */
   private boolean allowRingtone = false;
   private boolean allowNotificationSound = false;
   private boolean allowAlarmSound = false;
   private boolean allowShare = true;
   private boolean showShareAction = true;
   /**
    * Flipped by the blink timer on each tick so the time label alternates between shown and hidden
    * while playback is paused.
    */
   private boolean timeLabelVisible = false;
   /**
    * Created with the activity, so it posts to the main thread; track info callbacks use it to
    * touch dialogs and toasts from the UI thread.
    */
   private final Handler uiHandler = new Handler();
   private int lastRotation = -1;
   private boolean cacheServiceBound;
   /**
    * Set when the cache service connects. While it is null, cache actions fall back to starting
    * AudioCacheService with intents instead of direct calls.
    */
   private AudioCacheService audioCacheService;
   private TrackInfoLoader trackInfoUnused;
   /**
    * The content view of the track info dialog, inflated once in onCreateDialog; onPrepareDialog
    * fills it and onSaveInstanceState reads its scroll offset.
    */
   private View trackInfoView;
   /**
    * The track info fields are filled by showTrackInfo and the lookup callback, read by
    * onPrepareDialog, and saved in onSaveInstanceState so a recreated dialog shows the same text
    * and scroll offset.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * The item whose info is being fetched. It is set from the context menu, cleared when the
    * lookup ends or is cancelled, and saved as a parcelable so a recreated activity still has it
    * when the progress dialog is prepared again.
    */
   AudioItem pendingTrackInfoItem;
   /**
    * The running lookup. Cancelling the progress dialog and onDestroy both cancel it with
    * interruption.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Compared with a track's uri by hasNewHtml to decide whether the Shoutcast stats should be
    * fetched; it is saved and restored under the key "LastBad7Html".
    */
   volatile String lastBadHtml;
   /**
    * Each tick of the timer runs this runnable. The timer is started when playback pauses and
    * stopped on play, stop or prepare, and those stop paths set the label back to visible.
    */
   private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
   {
      @Override
      public final void run()
      {
         if (timeCurrentView != null)
         {
            // The current flag is applied first and then inverted, so successive ticks alternate
            // between VISIBLE and INVISIBLE.
            timeCurrentView.setVisibility(timeLabelVisible ? TextView.VISIBLE : TextView.INVISIBLE);
            timeLabelVisible = !timeLabelVisible;
         }
      }
   });
   /**
    * Polls the service once a second while it is playing. Each run re-posts itself only if
    * isPlaying is still true, so the loop ends by itself after a pause or stop; updatePlayerUi
    * starts it.
    */
   private Runnable progressRunnable = new Runnable()
   {
      @Override
      public final void run()
      {
         if (audioService != null)
         {
            if (seekBar != null)
            {
               int pos = audioService.getPosition();

               // A position of -1 means the service has no position yet, so the label shows 0:00
               // instead of a formatted time.
               if (pos != -1)
               {
                  seekBar.setProgress(pos);
                  setCurrentTimeText(TimeFormatter.format(pos));
               }
               else
               {
                  seekBar.setProgress(pos);
                  setCurrentTimeText("0:00");
               }

               if (audioService.isPlaying())
               {
                  // The re-post goes through the seek bar when one exists and through the time
                  // label otherwise.
                  seekBar.postDelayed(this, 1000);
               }
            }
            else
            {
               // setCurrentTimeText looks up timeCurrentView when it is null, so the postDelayed
               // call below has a view whenever the layout contains the time label.
               int pos = audioService.getPosition();

               if (pos != -1)
               {
                  setCurrentTimeText(TimeFormatter.format(pos));
               }
               else
               {
                  setCurrentTimeText("0:00");
               }

               if (audioService.isPlaying())
               {
                  timeCurrentView.postDelayed(this, 1000);
               }
            }
         }
      }
   };
   private Playlist playlist;
   private AudioService audioService;
   private ServiceConnection audioServiceConnection = new ServiceConnection()
   {
      @Override
      public final void onServiceConnected(ComponentName className, IBinder binder)
      {
         // The binder carries a reference to the service; the null checks below allow for get()
         // returning null.
         audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
         serviceBound = true;
         // updatePlayerUi acts only when the service is playing this activity's playlist, so
         // connecting to a service busy with another playlist leaves the controls unchanged.
         updatePlayerUi();

         if (audioService != null && isPlayingPlaylist())
         {
            // A connection made while this playlist is paused restarts the blinking time label,
            // which shows the paused state.
            if (audioService.getState() == AudioService.PlaybackState.Paused)
            {
               if (blinkTimer != null)
               {
                  blinkTimer.start();
               }
            }
         }

         // Handshake with the service. If the service has no playlist or an empty one, it receives
         // this activity's playlist. If it holds an equivalent playlist, the activity adopts the
         // service's instance and reloads the adapter with it. Any other playlist is left alone.
         if (playlist != null && audioService != null)
         {
            Playlist playlistFromService = audioService.getPlaylist();
            if (playlistFromService == null || playlistFromService.size() == 0)
            {
               audioService.setPlaylist(playlist);
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
            }
            else
            {
               // After adoption both sides share one Playlist object, so index changes made by the
               // service show up directly in the list.
               if (playlist.isSameAs(playlistFromService))
               {
                  playlist = playlistFromService;
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  PlaylistAdapter list = (PlaylistAdapter) recyclerView.getAdapter();
                  if (list != null)
                  {
                     list.setPlaylist(playlist);
                  }
               }
            }

            // Autoplay is allowed when the service is stopped, or when it is paused on a different
            // playlist. A paused session of this same playlist stays paused, for example when the
            // activity is reopened after the user paused it.
            boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
            // An explicit track index from the launching intent takes priority over plain
            // autoplay. Both requests are cleared after the first check whether or not playback
            // started, so each request is tried once; refreshPlaylistView runs the same check, and
            // whichever runs first with both a playlist and a service consumes it.
            if (autoPlayTrackIndex >= 0)
            {
               if (canAutoPlay)
               {
                  playTrackAt(autoPlayTrackIndex);
               }
               autoPlayTrackIndex = -1;
               autoPlayOnStart = false;
            }
            else if (autoPlayOnStart)
            {
               if (canAutoPlay)
               {
                  playTrackAt(0);
               }
               autoPlayOnStart = false;
            }
         }
      }

      @Override
      public final void onServiceDisconnected(ComponentName name)
      {
         serviceBound = false;
      }
   };
   private boolean autoPlayOnStart;
   private int autoPlayTrackIndex = -1;
   private boolean playlistIsExpandable;
   private boolean retainingInstance;
   /**
    * A preferences file with a fixed name holds the shuffle and repeat modes, while
    * getPreferences, used for the list position, is private to this activity class.
    */
   private SharedPreferences getAudioPreferences()
   {
      return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
   }

   // Scrolls the list back to the saved position
   private void restoreListPosition()
   {
      // getPreferences stores per-activity values; saveListState writes the "listIndex" key read
      // here.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
         // Defaults to 0 when nothing was saved, which scrolls to the top.
         int index = prefs.getInt("listIndex", 0);

         if (layoutManager != null)
         {
            layoutManager.scrollToPosition(index);
         }
      }
   }

   /**
    * Records the first fully visible row, plus the playlist's player state and current index when
    * a playlist exists. It is called from onPause and before a refresh rebuilds the playlist.
    */
   private void saveListState()
   {
      if (layoutManager != null)
      {
         int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
         // NO_POSITION comes back when no row is completely visible, such as an empty list, and it
         // is stored as row 0.
         if (pos == RecyclerView.NO_POSITION)
         {
            pos = 0;
         }

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null)
         {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
               editor.putInt("listIndex", pos);
               if (playlist != null)
               {
                  editor.putString("playerState", playlist.playerState.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               // commit writes synchronously, so the values are on disk before onPause returns.
               editor.commit();
            }
         }
      }
   }

   /**
    * When the cache service connects, the activity selects the cache file, merges this activity's
    * cache file into it, and then starts a CacheSyncTask to reconcile the playlist's cache states.
    */
   private ServiceConnection cacheServiceConnection = new ServiceConnection()
   {
      @Override
      public final void onServiceConnected(ComponentName className, IBinder binder)
      {
         audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
         cacheServiceBound = true;
         // selectFile runs before mergeAndDelete, and the sync task starts only after both, so the
         // task sees the state they leave behind.
         audioCacheService.selectFile("audio_cache.dat");
         audioCacheService.mergeAndDelete("Shoutcastradio_1578044060_757209cad9_cache.dat");
         cacheSyncTask = new CacheSyncTask();
         // The task reads the playlist, both services and the RecyclerView through this field,
         // from doInBackground and from onPostExecute.
         cacheSyncTask.activity = Shoutcastradio_1578044060_757209cad9.this;
         cacheSyncTask.execute();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name)
      {
         cacheServiceBound = false;
         trackInfoUnused = null;
      }
   };
   private MenuItem refreshMenuItem;
   private boolean startProgressWhenReady;
   private boolean needRefreshAction;

   // True if the service is playing this activity's playlist
   private boolean isPlayingPlaylist()
   {
      // isSameAs compares the activity's playlist with the service's; a null service or null local
      // playlist gives false.
      return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
   }

   @Override
   public final void onItemClick(int position)
   {
      // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
      if (position < 0)
      {
         return;
      }

      playTrackAt(position);

      // Analytics values are computed but not reported here
      getAnalyticsEventName();
      getActivityTitleForAnalytics();
   }

   @Override
   public final void onCreateItemContextMenu(ContextMenu menu, int index)
   {
      // An invalid index adds nothing, so the menu stays empty for that row.
      if (playlist != null && playlist.isValidIndex(index))
      {
         AudioItem item = playlist.getItem(index);

         if (item != null)
         {
            menu.setHeaderTitle(item.title);

            // Group 6 shows the track info for the item at this position
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            // A valid index whose item is null still gets a generic header and any permitted sound
            // and share entries, but no track info entry.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs a phone radio, as reported by hasPhoneService.
         if (allowRingtone && hasPhoneService())
         {
            // The group id selects the action and the item id carries the playlist index;
            // onContextItemSelected decodes both from the selected MenuItem.
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
         }

         if (allowNotificationSound)
         {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
         }

         if (allowAlarmSound)
         {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
         }

         if (allowShare)
         {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Runs the storage permission step for setting a sound. rtype 1, 2 or 3 picks ringtone,
    * notification or alarm, and index is the playlist row. With permission granted it sets the
    * sound at once. Otherwise it shows a rationale dialog or requests the permission directly, and
    * the answer arrives in onRequestPermissionsResult with rtype as the request code.
    */
   private void handleStoragePermission(int rtype, int index)
   {
      // Stored before anything else so that the dialog listener, onRequestPermissionsResult and
      // onActivityResult can resume with the same type and index.
      pendingPermissionRequest = rtype;
      pendingPermissionResult = index;

      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      {
         // The platform returns true here after an earlier denial that did not block further
         // prompts, so the user sees an explanation before the second request.
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
         {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
            {
               @Override
               public final void onClick(DialogInterface dialog, int which)
               {
                  switch (which)
                  {
                     case DialogInterface.BUTTON_POSITIVE:
                        // The stored type is used as the request code, which matches cases 1 to 3
                        // in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Shoutcastradio_1578044060_757209cad9.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                        break;

                     case DialogInterface.BUTTON_NEGATIVE:
                     // Cancel, or any other button, abandons the request and clears both pending
                     // fields.
                     default:
                        pendingPermissionRequest = -1;
                        pendingPermissionResult = -1;
                        break;
                  }
               }
            }, new DialogInterface.OnCancelListener()
            {
               @Override
               public final void onCancel(DialogInterface dialog)
               {
                  pendingPermissionRequest = -1;
                  pendingPermissionResult = -1;
               }
            });

            // Returns at once; the flow continues in the dialog's listeners.
            return;
         }
         else
         {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, rtype);
         }
      }
      else
      {
         // An rtype outside 1 to 3 sets nothing, but the pending fields are still cleared below.
         switch (rtype)
         {
            case 1:
               setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
               break;

            case 2:
               setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
               break;

            case 3:
               setItemAsSound(index, RingtoneManager.TYPE_ALARM);
               break;
         }

         pendingPermissionRequest = -1;
         pendingPermissionResult = -1;
      }
   }

   @Override
   protected String getActivityTitleForAnalytics()
   {
      return getString(R.string.Shoutcastradio_1578044060_757209cad9_activity_title);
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

   /**
    * Delegates to the shared static checker with a fixed style key.
    */
   @Override
   protected boolean isParentReachable()
   {
      return sDefaultSupport.isReachable(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled()
   {
      return true;
   }

   /**
    * Returns false for a null uri and for a uri equal to lastBadHtml; in both cases the
    * live-stream branch of onPrepareDialog skips the stats fetch and shows empty stats.
    */
   private boolean hasNewHtml(String htmlCacheName)
   {
      return htmlCacheName != null && !htmlCacheName.equals(lastBadHtml);
   }

   /**
    * Called from lookup callbacks. It clears the task and pending item at once so a later
    * onSaveInstanceState does not save a lookup that has finished, then posts the dialog work to
    * the main thread through uiHandler.
    */
   private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
   {
      trackInfoTask = null;
      pendingTrackInfoItem = null;

      if (uiHandler != null)
      {
         uiHandler.post(new Runnable()
         {
            @Override
            public final void run()
            {
               // removeDialog dismisses the progress dialog and discards it, so the next
               // showDialog for that id builds a new one.
               removeDialog(DIALOG_GETTING_INFO);

               String shoutcast = "";

               // A null stats object, or one equal by reference to ShoutcastStats.empty(), shows
               // only the item title and an empty Shoutcast section.
               if (stats != null && stats != ShoutcastStats.empty())
               {
                  String line = System.getProperty("line.separator");

                  // When the stream reports a song, it goes below the station title after a blank
                  // line, for example "Station" and "Artist - Song" give "Station", an empty line,
                  // then "Artist - Song".
                  if (stats.getSongTitle().length() > 0)
                  {
                     trackInfoTitle = item.title + line + line + stats.getSongTitle();
                  }
                  else
                  {
                     trackInfoTitle = item.title;
                  }

                  // Any non-zero status value is reported as online.
                  String available = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                  String currentListeners = getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
                  String peakListeners = getString(R.string.metadata_peak_listeners, stats.peakListeners);
                  String maxListeners = getString(R.string.metadata_max_listeners, stats.maxListeners);
                  String bitrate = getString(R.string.metadata_bitrate, stats.bitrate);

                  // Five lines: online state, current and unique listeners, peak, maximum and
                  // bitrate, joined with the platform line separator.
                  shoutcast = available + line + currentListeners + line + peakListeners + line + maxListeners + line + bitrate;
               }
               else
               {
                  trackInfoTitle = item.title;
               }

               trackInfoShoutcast = shoutcast;
               // Live streams blank artist, album and year, so onPrepareDialog hides those three
               // sections. Other tracks keep the values set by the lookup callback.
               if (item.type.isLiveStream())
               {
                  trackInfoArtist = "";
                  trackInfoAlbum = "";
                  trackInfoYear = "";
               }
               // The description always comes from the playlist item, whatever the lookup
               // returned.
               trackInfoDescription = item.description;

               // A fresh dialog starts at the top; only a recreated dialog restores a saved scroll
               // offset, through onCreate.
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               // showDialog calls onPrepareDialog, which reads the fields set above, so they must
               // be assigned before this call.
               showDialog(DIALOG_TRACK_INFO);

               hasNewHtml(item.uri);
            }
         });
      }
   }

   /**
    * Applies the shuffle mode to the activity's playlist and to the service's playlist, which can
    * be different objects, and then stores it so getPlaylistMode returns it on later calls. A null
    * or empty toastText shows nothing.
    */
   private void setPlaylistMode(Playlist.ShuffleMode mode, String toastText)
   {
      if (playlist != null)
      {
         playlist.shuffleMode = mode;
      }

      Playlist servicePlaylist = null;

      if (audioService != null)
      {
         servicePlaylist = audioService.getPlaylist();
      }

      if (servicePlaylist != null)
      {
         servicePlaylist.shuffleMode = mode;
      }

      SharedPreferences prefs = getAudioPreferences();
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            // The enum name is stored; getPlaylistMode turns it back with valueOf, so renaming a
            // ShuffleMode constant would make an old stored value fail to parse.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0)
      {
         showToast(toastText);
      }
   }

   /**
    * Works like setPlaylistMode, but passes the repeat mode to the service through its setter and
    * sets it on the activity's playlist, then stores it under "REPEAT_MODE".
    */
   private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(mode);
      }

      if (playlist != null)
      {
         playlist.repeatMode = mode;
      }

      SharedPreferences prefs = getAudioPreferences();
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0)
      {
         showToast(toastText);
      }
   }

   /**
    * One listener serves both OK and Cancel and tells them apart by the which argument; the back
    * key or a tap outside goes to cancelListener instead.
    */
   private void showConfirmDialog(String message, Dialog.OnClickListener dialogListener, Dialog.OnCancelListener cancelListener)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok, dialogListener);
      builder.setNegativeButton(android.R.string.cancel, dialogListener);
      builder.setOnCancelListener(cancelListener);
      builder.create().show();
   }

   private void updatePlayPauseButtons(boolean isPlaying)
   {
      // The pause button shows only while the service is playing this activity's playlist; in
      // every other case play shows, so exactly one of the two is visible once both are found.
      boolean isCurrentlyPlaying = isPlaying && isPlayingPlaylist();

      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null)
      {
         if (isCurrentlyPlaying)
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
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         if (isCurrentlyPlaying)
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
    * Stores the pending type and index, then explains why settings access is needed. OK opens the
    * system screen for this package, and its result arrives in onActivityResult, which continues
    * with the storage permission step.
    */
   private void handleWriteSettingsPermission(int rtype, int index)
   {
      pendingPermissionRequest = rtype;
      pendingPermissionResult = index;
      showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
      {
         @Override
         public final void onClick(DialogInterface dialog, int which)
         {
            switch (which)
            {
               case DialogInterface.BUTTON_POSITIVE:
                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  // The package URI makes the system screen open directly on this app's entry.
                  intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                  startActivityForResult(intent, WRITE_SETTINGS_REQUEST_RESULT);
                  break;

               case DialogInterface.BUTTON_NEGATIVE:
               default:
                  pendingPermissionRequest = -1;
                  pendingPermissionResult = -1;
                  break;
            }
         }
      }, new DialogInterface.OnCancelListener()
      {
         @Override
         public final void onCancel(DialogInterface dialog)
         {
            pendingPermissionRequest = -1;
            pendingPermissionResult = -1;
         }
      });
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      switch (requestCode)
      {
         case WRITE_SETTINGS_REQUEST_RESULT:
            // The result code is not used; canWriteSettings checks the real permission state after
            // the user returns from the screen.
            if (canWriteSettings())
            {
               // The flow continues only when both pending values survived; a type and index of 3
               // and 4, for example, lead to handleStoragePermission(3, 4).
               if (pendingPermissionRequest != -1 && pendingPermissionResult != -1)
               {
                  handleStoragePermission(pendingPermissionRequest, pendingPermissionResult);
               }
            }
            else
            {
               pendingPermissionRequest = -1;
               pendingPermissionResult = -1;
            }
            break;
      }

      // The base class sees every result, including the write-settings one handled above.
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         if (toast == null)
         {
            // The toast is created once with empty text; later calls only replace its text and
            // show it again.
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   @Override
   @SuppressWarnings("ConstantConditions")
   public void onClick(View view)
   {
      if (view != null)
      {
         int button = view.getId();

         // Dispatches on the clicked view's id; clicks from views with other ids do nothing.
         if (button == R.id.play)
         {
            if (audioService != null)
            {
               // The service receives the playlist before the play intent, so the intent's track
               // index refers to this playlist; with no playlist the index is 0.
               audioService.setPlaylist(playlist);
               audioService.playerType = 3;
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
               // startService delivers the play action as a command, separate from the binding.
               startService(intent);

               getAnalyticsEventName();
               getActivityTitleForAnalytics();
            }
         }
         else if (button == R.id.pause)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (button == R.id.stop)
         {
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (button == R.id.prev)
         {
            // When the service plays this playlist, the service moves to the previous track.
            // Otherwise only the local current index moves, with no playback, and the adapter
            // redraws to show the new current row.
            if (isPlayingPlaylist())
            {
               Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               playlist.previous();

               // Update the adapter so the current track marker moves
               RecyclerView.Adapter list = recyclerView.getAdapter();
               if (list != null)
               {
                  list.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (button == R.id.next)
         {
            if (isPlayingPlaylist())
            {
               Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null)
            {
               // MANUAL tells the playlist that the user asked for the next track.
               playlist.next(Playlist.AdvanceMode.MANUAL);

               // Update the adapter so the current track marker moves
               RecyclerView.Adapter list = recyclerView.getAdapter();
               if (list != null)
               {
                  list.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (button == R.id.indicator_shuffle)
         {
            // Any mode other than SEQUENTIAL, including SHUFFLE, switches back to SEQUENTIAL, so
            // repeated clicks alternate between the two.
            if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
               setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (button == R.id.indicator_repeat)
         {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing playlist or null
            // mode counts as OFF, so the first click then selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeatMode)
            {
               case OFF:
                  repeatMode = Playlist.RepeatMode.ONE_TRACK;
                  setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                  break;

               case ONE_TRACK:
                  repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                  setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                  break;

               case ALL_TRACKS:
                  repeatMode = Playlist.RepeatMode.OFF;
                  setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                  break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      // The item id is the playlist index set when the menu was built, and -1 leaves the item to
      // the base class.
      int index = item.getItemId();
      if (index != -1)
      {
         int type = item.getGroupId();

         Intent intent = null;

         switch (type)
         {
            // Sound entries first need write-settings access and then storage permission. For
            // example, choosing alarm on row 4 without settings access goes to
            // handleWriteSettingsPermission(3, 4), then the settings screen, onActivityResult,
            // handleStoragePermission(3, 4) and finally setItemAsSound(4, TYPE_ALARM).
            case 1:
               if (allowRingtone)
               {
                  // Check for permission first
                  if (canWriteSettings())
                  {
                     handleStoragePermission(1, index);
                  }
                  else
                  {
                     handleWriteSettingsPermission(1, index);
                  }
               }
               break;

            case 2:
               if (allowNotificationSound)
               {
                  // Check for permission first
                  if (canWriteSettings())
                  {
                     handleStoragePermission(2, index);
                  }
                  else
                  {
                     handleWriteSettingsPermission(2, index);
                  }
               }
               break;

            case 3:
               if (allowAlarmSound)
               {
                  // Check for permission first
                  if (canWriteSettings())
                  {
                     handleStoragePermission(3, index);
                  }
                  else
                  {
                     handleWriteSettingsPermission(3, index);
                  }
               }
               break;

            // Shares the item's text as plain text through the system send chooser; nothing starts
            // when the item or playlist is missing, only a toast.
            case 4:
               if (allowShare)
               {
                  if (playlist != null)
                  {
                     AudioItem audioItem = playlist.getItem(index);

                     if (audioItem != null)
                     {
                        String listeningTo = buildListeningToText(audioItem);

                        if (listeningTo.length() == 0)
                        {
                           // If the built text is empty, a generic message naming the app is
                           // shared instead.
                           listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, listeningToIconRes));
                        }

                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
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

                  if (intent != null)
                  {
                     startActivity(intent);
                  }
               }
               break;

            // Records the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the actual lookup.
            case 6: // Show track info

               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(index);
                  if (audioItem != null)
                  {
                     pendingTrackInfoItem = audioItem;
                     showDialog(DIALOG_GETTING_INFO);
                  }
               }
               break;

            // Download and then play: the play intent for this row is wrapped in a PendingIntent
            // handed to the cache service, with the playlist id, the manager's action prefix, the
            // title and a PendingIntent for the manager's load intent as extras.
            case 11:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(index);

                  if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                  {
                     // Intent that starts playback once the download is ready
                     int requestId = IdGenerator.next();
                     Playlist currentPlaylist = playlist;
                     String title = audioItem.title;

                     Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                     cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                     cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                     if (currentPlaylist != null)
                     {
                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                     }
                     cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578044060_757209cad9_PlaylistManager.getActionPrefix());
                     if (title != null && !title.isEmpty())
                     {
                        cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                     }
                     Intent loadIntent = Shoutcastradio_1578044060_757209cad9_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578044060_757209cad9_playlist.json");
                     cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                     PendingIntent pendingIntent = PendingIntent.getService(this, requestId, cacheIntent, 0);

                     if (pendingIntent != null)
                     {
                        // A bound cache service is called directly; otherwise a DOWNLOAD intent
                        // carrying the same uri and autoplay PendingIntent starts the service.
                        if (audioCacheService != null)
                        {
                           audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                        }
                        else
                        {
                           intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                           intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                           intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingIntent);

                           startService(intent);
                        }

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                     }
                     else
                     {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                     }
                  }
               }
               break;

            // Download only, without playback; live streams and non-downloadable items are
            // skipped, as in group 11.
            case 12:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(index);

                  if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                  {
                     if (audioCacheService == null)
                     {
                        intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);

                        startService(intent);
                     }
                     else
                     {
                        audioCacheService.downloadFile(audioItem.uri);
                     }
                  }
               }
               break;

            // Cancelling needs a bound cache service; without one the selection does nothing.
            case 13:
               if (playlist != null && audioCacheService != null)
               {
                  AudioItem audioItem = playlist.getItem(index);

                  if (audioItem != null)
                  {
                     audioCacheService.cancelDownload(audioItem.uri);
                  }
               }
               break;

            // Groups 14 and 15 both start playback of the selected row.
            case 14:
            case 15:
               playTrackAt(index);

               getAnalyticsEventName();
               getActivityTitleForAnalytics();
               break;

            // Pause and stop act only when the service plays this playlist and the selected row is
            // its current track, so choosing them on another row does nothing.
            case 16:
               if (audioService != null && playlist != null)
               {
                  if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                  {
                     audioService.playerType = 3;
                     audioService.setAutoPlay(false);
                     intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;

            case 17:
               if (audioService != null && playlist != null)
               {
                  if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                  {
                     audioService.playerType = 3;
                     audioService.setAutoPlay(false);
                     intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;

            // Resets the row's stored progress to 0. If the row is the playing track, playback
            // stops first. Without a bound cache service nothing but that stop happens, and the
            // list redraws only when something changed.
            case 18:
               if (audioService != null && playlist != null)
               {
                  boolean updateList = false;
                  if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                  {
                     audioService.playerType = 3;
                     audioService.setAutoPlay(false);
                     audioService.stopPlayback();
                     if (audioCacheService != null)
                     {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                     }
                     updateList = true;
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getUri(index), 0);
                     updateList = true;
                  }

                  if (updateList)
                  {
                     RecyclerView.Adapter list = recyclerView.getAdapter();
                     if (list != null)
                     {
                        list.notifyDataSetChanged();
                     }
                  }
               }
               break;

            // Deletes the row's cached file directly through a bound service, or through a DELETE
            // intent when the service is not bound.
            case 19:
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(index);

                  if (audioItem != null)
                  {
                     if (audioCacheService == null)
                     {
                        intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);

                        startService(intent);
                     }
                     else
                     {
                        audioCacheService.deleteFile(audioItem.uri);
                     }
                  }
               }
               break;

            default:
               // Groups this switch does not handle go to the base class; every handled group
               // returns true even when its flag blocked the action.
               return super.onContextItemSelected(item);
         }

         return true;
      }
      else
      {
         return super.onContextItemSelected(item);
      }
   }

   @SuppressWarnings("ConstantConditions")
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Fetched before anything that might register a receiver, since onStart and onStop use it
      // without a null check.
      localBroadcastManager = LocalBroadcastManager.getInstance(this);

      setToolbarTitle(R.string.Shoutcastradio_1578044060_757209cad9_activity_title);

      ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
      if (controlsViewStub != null)
      {
         // The controls layout replaces the stub, and the stub is hidden if inflation gives no
         // view.
         controlsViewStub.setLayoutResource(R.layout.radio_controls);
         controlsViewStub.setInflatedId(-1); // Keep the inflated layout's own id
         View controls = controlsViewStub.inflate();

         if (controls == null)
         {
            controlsViewStub.setVisibility(View.GONE);
         }
      }

      // Set up the onClick handlers
      if (playButton == null)
      {
         // The transport buttons are looked up once and cached; this activity handles their clicks
         // in onClick.
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }

      if (stopButton == null)
      {
         stopButton = (ImageButton) findViewById(R.id.stop);
      }
      if (stopButton != null)
      {
         stopButton.setOnClickListener(this);
      }

      // Later methods call recyclerView without a null check, so the content layout must contain
      // this view.
      recyclerView = (RecyclerView) findViewById(R.id.recycler);

      // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
      recyclerView.setHasFixedSize(true);

      // use a linear layout manager
      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      // Only the first call fills this field, because -1 marks it as unset.
      if (listeningToIconRes == -1)
      {
         listeningToIconRes = AppInfo.getNameId(this);
      }

      boolean showTrackInfo = false;

      // A saved bundle means recreation, so the dialog fields, status title and refresh flags come
      // back from it.
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");

         // A saved pending item means a lookup was in progress; it is put back so onPrepareDialog
         // for the progress dialog can look it up again, and the local showTrackInfo flag affects
         // only the playlist age chosen below.
         pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingTrackInfoItem != null)
         {
            showTrackInfo = true;
         }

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
            // Set title in case the broadcast receiver has already changed it.

            setTrackTitle(statusText);
         }

         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      Intent intent = getIntent();
      boolean fromNotification = false;

      // Intent extras are read only on first creation; a recreated activity keeps
      // autoPlayTrackIndex at -1.
      if (intent != null && savedInstanceState == null)
      {
         autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
         fromNotification = intent.getBooleanExtra("fromNotification", false);
      }

      // Automatically start playing, unless this is a recreate or the intent is from a notification.
      autoPlayOnStart = (savedInstanceState == null && !fromNotification);

      // If the playlist manager is idle, an expandable playlist is requested from it, and a plain
      // one is built here from the resource arrays. If the manager is busy, the activity waits for
      // its broadcast.
      if (!Shoutcastradio_1578044060_757209cad9_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044060_757209cad9_track_types, R.array.Shoutcastradio_1578044060_757209cad9_track_files);

         if (playlistIsExpandable)
         {
            needRefreshAction = true;

            // Load the playlist from a saved file. If no saved copy can be used, the playlist is expanded.
            long maxAge = 0;

            if (!showingTrackInfo && !showTrackInfo)
            {
               // Reuse a saved playlist for up to 24 hours.
               maxAge = 24 * 60 * 60 * 1000;
            }

            // maxAge is 24 × 60 × 60 × 1000 = 86,400,000 ms when no track info dialog is open or
            // pending, and stays 0 otherwise; the manager answers with PLAYLIST_LOADED or
            // PLAYLIST_NOT_LOADED.
            Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044060_757209cad9_PlaylistManager.class);
            playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044060_757209cad9_playlist.json");
            playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

            startService(playlistIntent);
         }
         else
         {
            // Build the playlist directly from the resources
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            // This key matches the one used in startPlaylistExpand, so both paths describe the
            // same playlist.
            expander.key = "Shoutcastradio_1578044060_757209cad9/radio_playlist_45";
            Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1578044060_757209cad9_track_files, R.array.Shoutcastradio_1578044060_757209cad9_track_titles, R.array.Shoutcastradio_1578044060_757209cad9_track_descriptions, R.array.Shoutcastradio_1578044060_757209cad9_track_types);
            resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
            resourceExpander.shuffleMode = getPlaylistMode();
            resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
            resourceExpander.ownerClassName = getClass().getName();
            // The resource playlist is available at once, so the adapter is created and autoplay
            // is checked immediately.
            playlist = resourceExpander.build();
            refreshPlaylistView();
         }
      }
      else
      {
         // Only a first creation recomputes the expandable flag; a recreated activity keeps the
         // saved values of both flags.
         if (savedInstanceState == null)
         {
            needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044060_757209cad9_track_types, R.array.Shoutcastradio_1578044060_757209cad9_track_files);
         }

         // A running expansion shows the refresh progress now, or once the menu exists.
         if (Shoutcastradio_1578044060_757209cad9_PlaylistManager.isExpanding(this))
         {
            showRefreshAction();
         }
      }

      // Let the hardware keys adjust the music volume.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

      final WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
      final Display display = manager.getDefaultDisplay();

      if (display != null)
      {
         // The starting rotation is stored for later comparison.
         lastRotation = display.getRotation();
      }

      // -1 makes applyToolbarColors take the text color from the toolbar theme.
      applyToolbarColors(-1);
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;

      switch (id)
      {
         // Built once per id until removeDialog; the inflated view is kept so onPrepareDialog can
         // fill it each time it is shown.
         case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // OK and cancel both clear showingTrackInfo, which onPrepareDialog needs to fill the
            // views and onSaveInstanceState needs to save the scroll offset.
            dialog = builder.setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
               @Override
               public final void onClick(DialogInterface dialog, int which)
               {
                  showingTrackInfo = false;
               }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
               @Override
               public final void onCancel(DialogInterface dialog)
               {
                  showingTrackInfo = false;
               }
            }).create();
            break;

         case DIALOG_GETTING_INFO:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
               @Override
               public final void onCancel(DialogInterface dialog)
               {
                  // Only a running lookup is cancelled; without one the cancel just dismisses the
                  // dialog.
                  if (trackInfoTask != null)
                  {
                     trackInfoTask.cancel(true);
                     trackInfoTask = null;
                     pendingTrackInfoItem = null;
                     removeDialog(DIALOG_GETTING_INFO);
                  }
               }
            });
            dialog = progressDialog;
            break;

         default:
            dialog = super.onCreateDialog(id);
            break;

      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      // When sharing is enabled, the share item is forced onto the action bar with its icon;
      // otherwise it is removed.
      if (showShareAction)
      {
         MenuItem sharedIcon = menu.findItem(R.id.share);
         if (sharedIcon != null)
         {
            sharedIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (sharedIcon != null)
            {
               sharedIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               sharedIcon.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }

      // The refresh item is kept for show and hide; if showRefreshAction ran before the menu
      // existed, the flag it left is replayed here.
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);

         if (startProgressWhenReady)
         {
            // The menu item wasn't available when showRefreshAction was called, so
            // call it again to start the progress indicator.
            showRefreshAction();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(inflater, menu, false);
   }

   @Override
   public void onDelayedAdLoad()
   {
      super.onDelayedAdLoad();

      AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
   }

   @Override
   public void onDestroy()
   {
      // The lookup is cancelled and references dropped, so a late callback cannot show a dialog on
      // a destroyed activity.
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      pendingTrackInfoItem = null;
      audioService = null;

      super.onDestroy();
   }

   @SuppressWarnings("ConstantConditions")
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;

      switch (item.getItemId())
      {
         case R.id.share:
         {
            // Share current title
            String listeningTo = "";

            // With a loaded track, the share text is the now-playing text, unless it equals the
            // no_track string, followed by a space and the item's uri when it has one.
            if (audioService != null && audioService.hasTrack())
            {
               String title = audioService.getNowPlayingText();
               if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
               {
                  listeningTo = getString(R.string.listening_to, title);
               }

               AudioItem audioItem = audioService.getCurrentItem();
               if (audioItem != null && audioItem.hasUrl())
               {
                  if (listeningTo.length() > 0)
                  {
                     listeningTo += " ";
                  }
                  listeningTo += audioItem.uri;
               }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
               AudioItem audioItem = playlist.getCurrentItem();
               listeningTo = buildListeningToText(audioItem);
            }

            if (listeningTo.length() == 0)
            {
               listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, listeningToIconRes));
            }

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
            startActivity(intent);
            handled = true;
            break;
         }

         case R.id.goto_current_track:
            // This item always answers with the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;

         case R.id.shuffle_mode_off:
            // The shuffle items leave handled false, so the base class also sees the selection
            // after the mode is set.
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;

         case R.id.shuffle_mode_on:
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;

         case R.id.repeat_mode_off:
            // The repeat items act only when a playlist exists; otherwise they fall through to the
            // base class.
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;

         case R.id.stop:
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            handled = true;
            break;

         case R.id.refresh:
         {
            // The list position is saved before the rebuild so refreshPlaylistView can scroll back
            // to it.
            saveListState();
            startPlaylistExpand();

            getAnalyticsEventName();
            getActivityTitleForAnalytics();

            handled = true;
            break;
         }
      }

      return handled || super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause()
   {
      super.onPause();

      // The visible row is saved at each pause, so it is on disk before the activity might be
      // killed.
      saveListState();

      // retainingInstance is set in onRetainCustomNonConfigurationInstance and cleared here.
      retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      // Need to prepare the dialog before showing it
      switch (id)
      {
         case DIALOG_TRACK_INFO:
            // Each section, made of heading, divider line and text, is shown only when its value
            // is non-empty; a live stream, whose artist, album and year were blanked, shows only
            // title, Shoutcast stats and description.
            if (showingTrackInfo && trackInfoView != null)
            {
               TextView text;

               text = (TextView) trackInfoView.findViewById(R.id.title_text);
               if (text != null)
               {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  {
                     text.setText(trackInfoTitle);
                  }
                  else
                  {
                     // An empty or null title shows the track_has_no_title string instead of a
                     // blank heading.
                     text.setText(getString(R.string.track_has_no_title));
                  }
               }

               final View labelArtist = trackInfoView.findViewById(R.id.artist_heading);
               final View artistLine = trackInfoView.findViewById(R.id.artist_line);
               final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

               if (trackInfoArtist != null && trackInfoArtist.length() > 0)
               {
                  if (labelArtist != null)
                  {
                     labelArtist.setVisibility(View.VISIBLE);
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
                  if (labelArtist != null)
                  {
                     labelArtist.setVisibility(View.GONE);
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

               final View labelAlbum = trackInfoView.findViewById(R.id.album_heading);
               final View albumLine = trackInfoView.findViewById(R.id.album_line);
               final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
               {
                  if (labelAlbum != null)
                  {
                     labelAlbum.setVisibility(View.VISIBLE);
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
                  if (labelAlbum != null)
                  {
                     labelAlbum.setVisibility(View.GONE);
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

               final View labelYear = trackInfoView.findViewById(R.id.year_heading);
               final View yearLine = trackInfoView.findViewById(R.id.year_line);
               final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

               if (trackInfoYear != null && trackInfoYear.length() > 0)
               {
                  if (labelYear != null)
                  {
                     labelYear.setVisibility(View.VISIBLE);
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
                  if (labelYear != null)
                  {
                     labelYear.setVisibility(View.GONE);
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

               final View labelShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
               final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
               final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
               {
                  if (labelShoutcast != null)
                  {
                     labelShoutcast.setVisibility(View.VISIBLE);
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
                  if (labelShoutcast != null)
                  {
                     labelShoutcast.setVisibility(View.GONE);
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

               final View labelDescription = trackInfoView.findViewById(R.id.description_heading);
               final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
               final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

               if (trackInfoDescription != null && trackInfoDescription.length() > 0)
               {
                  if (labelDescription != null)
                  {
                     labelDescription.setVisibility(View.VISIBLE);
                  }

                  if (descriptionLine != null)
                  {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }

                  if (descriptionText != null)
                  {
                     descriptionText.setText(trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);

                     // Restore the scroll position once the view has been laid out.
                     final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null)
                     {
                        // The scroll is posted so it runs after the dialog has been laid out;
                        // scrolling earlier would have no content height to scroll into.
                        scrollView.post(new Runnable()
                        {
                           @Override
                           public final void run()
                           {
                              scrollView.scrollTo(0, trackInfoScrollY);
                           }
                        });
                     }
                  }
               }
               else
               {
                  if (labelDescription != null)
                  {
                     labelDescription.setVisibility(View.GONE);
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
            }
            break;

         case DIALOG_GETTING_INFO:
            // Preparing the progress dialog starts the lookup for the pending item, or reports a
            // generic failure when there is none.
            if (pendingTrackInfoItem != null)
            {
               final AudioItem item = pendingTrackInfoItem;

               // Live streams fetch Shoutcast stats when hasNewHtml allows and otherwise show
               // empty stats at once; both paths end in showTrackInfo.
               if (item.type.isLiveStream())
               {
                  // Live streaming, get the shoutcast info
                  if (hasNewHtml(item.uri))
                  {
                     pendingTrackInfoItem = item;
                     StreamInfoTask.Listener callback = new StreamInfoTask.Listener()
                     {
                        @Override
                        public final void onStatsLoaded(final ShoutcastStats stats)
                        {
                           // The task reference is dropped before showTrackInfo, which clears it
                           // again along with the pending item.
                           trackInfoTask = null;

                           showTrackInfo(item, stats);
                        }
                     };

                     // Get the Shoutcast stats
                     StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                     trackInfoTask = streamInfoTask;
                     streamInfoTask.execute(item.uri);
                  }
                  else
                  {
                     showTrackInfo(item, ShoutcastStats.empty());
                  }

                  break;
               }
               else
               {
                  // For other tracks the callback stores album, artist and year and then shows the
                  // dialog with empty stats; the title it receives is not stored.
                  pendingTrackInfoItem = item;
                  TrackInfoTask.Listener callback = new TrackInfoTask.Listener()
                  {
                     @Override
                     public final void onTrackInfoLoaded(String title, String album, String artist, String year)
                     {
                        trackInfoAlbum = album;
                        trackInfoArtist = artist;
                        trackInfoYear = year;
                        showTrackInfo(item, ShoutcastStats.empty());
                     }
                  };

                  // For HTML and asset tracks, the callback shows the loaded artist, album and
                  // year with empty stats.
                  if (item.isAsset())
                  {
                     AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                     trackInfoTask = assetInfoTask;

                     try
                     {
                        // The asset path gets the playlist folder prefix when one is set, for
                        // example folder "audio" and uri "a.mp3" give "audio/a.mp3".
                        String filename = item.uri;
                        String folder = playlist != null ? playlist.folder : null;

                        if (folder != null && !"".equals(folder))
                        {
                           filename = folder + "/" + filename;
                        }
                        // openFd throws IOException when the asset cannot be opened as a file
                        // descriptor; the catch clears the lookup state and, on the main thread,
                        // removes the progress dialog and names the track in a toast.
                        assetInfoTask.execute(getAssets().openFd(filename));
                     }
                     catch (IOException e)
                     {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;

                        if (uiHandler != null)
                        {
                           uiHandler.post(new Runnable()
                           {
                              @Override
                              public final void run()
                              {
                                 removeDialog(DIALOG_GETTING_INFO);
                                 Toast.makeText(Shoutcastradio_1578044060_757209cad9.this, getString(R.string.toast_unable_to_get_track_info, item.title), Toast.LENGTH_LONG).show();
                              }
                           });
                        }
                     }
                  }
                  else
                  {
                     // Any non-asset, non-live item is looked up from its uri with HtmlInfoTask.
                     HtmlInfoTask htmlInfoTask = new HtmlInfoTask(callback);
                     trackInfoTask = htmlInfoTask;
                     htmlInfoTask.execute(item.uri);
                  }
               }
            }
            else
            {
               // With no pending item, the progress dialog is removed and a generic failure toast
               // is shown.
               if (uiHandler != null)
               {
                  uiHandler.post(new Runnable()
                  {
                     @Override
                     public final void run()
                     {
                        removeDialog(DIALOG_GETTING_INFO);

                        Toast.makeText(Shoutcastradio_1578044060_757209cad9.this, R.string.toast_unable_to_get_track_info_generic, Toast.LENGTH_LONG).show();
                     }
                  });
               }
            }
            break;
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
      // Request codes 1 to 3 are the rtype values passed by handleStoragePermission; a grant sets
      // the pending index as the matching sound type, and a denial sets nothing.
      switch (requestCode)
      {
         case 1:
         {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setItemAsSound(pendingPermissionResult, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         }

         case 2:
         {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setItemAsSound(pendingPermissionResult, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         }
         case 3:
         {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setItemAsSound(pendingPermissionResult, RingtoneManager.TYPE_ALARM);
            }
            break;
         }

         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }

      // Both pending fields are cleared after every result, including codes passed to the base
      // class.
      pendingPermissionRequest = -1;
      pendingPermissionResult = -1;
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();

      // Only expandable playlists trigger an ad refresh when the activity restarts.
      if (playlistIsExpandable)
      {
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
      // Set when the framework asks for state to keep across a configuration change, and cleared
      // in onPause.
      retainingInstance = true;

      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);

      // A lookup in progress is saved so it can resume after recreation; the key must match the
      // one read in onCreate.
      if (pendingTrackInfoItem != null)
      {
         savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
      }
      savedInstanceState.putString("LastBad7Html", lastBadHtml);

      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      if (showingTrackInfo && trackInfoView != null)
      {
         // The current scroll offset of an open track info dialog is saved so the recreated dialog
         // scrolls back to it.
         View root = trackInfoView.findViewById(R.id.scrollview);

         if (root != null)
         {
            trackInfoScrollY = root.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      // Save the track information
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

      savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

      // Saved so onCreate can restore the title before any broadcast arrives.
      savedInstanceState.putString("StatusText", statusText);
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // The player type is reread at each start.
      playerType = PodcastPreferences.getPlayerType(this);

      // The bind intent carries the START action and player type extra; BIND_AUTO_CREATE creates
      // the service if it is not running, and the connection callback does the playlist handshake.
      if (!serviceBound && !serviceBindRequested)
      {
         // Bind to the audio service
         serviceBindRequested = true;
         Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);

         bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      // The cache service is bound at each start while unbound; its connection callback starts the
      // cache sync.
      if (!cacheServiceBound)
      {
         bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
      }

      // Each receiver is registered only while its field is null, and onStop nulls the fields
      // after unregistering, so a start and stop pair registers each receiver once.
      if (audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null)
         {
            localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (setRingtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         setRingtoneReceiver = new SetRingtoneReceiver();
         if (setRingtoneReceiver != null)
         {
            localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistManagerReceiver = new PlaylistManagerReceiver();
         if (playlistManagerReceiver != null)
         {
            localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
         }
      }

      // If the service is already bound, the controls update right away; otherwise the connection
      // callback does it.
      updatePlayerUi();
   }

   @Override
   public void onStop()
   {
      super.onStop();

      // The playlist is saved at each stop unless the manager is already saving or expanding it.
      if (playlistIsExpandable && !Shoutcastradio_1578044060_757209cad9_PlaylistManager.isSavingOrExpanding(this))
      {
         // Save the playlist unless the playlist manager is already busy with it.
         savePlaylist();
      }

      // The sync task is cancelled before the cache service is unbound, so it stops looping over a
      // service the activity is about to release.
      if (cacheSyncTask != null)
      {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      // Unbinding resets both bind flags so the next onStart binds again.
      if (serviceBound)
      {
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindRequested = false;
      }
      if (cacheServiceBound)
      {
         unbindService(cacheServiceConnection);
         cacheServiceBound = false;
      }

      if (audioServiceReceiver != null)
      {
         localBroadcastManager.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (setRingtoneReceiver != null)
      {
         localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }

      if (playlistManagerReceiver != null)
      {
         localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      // Dropping the cached views makes the next updatePlayerUi look the title up and set it
      // again, since it sets the title only when trackTitleView is null.
      trackTitleView = null;
      seekBar = null;

      hideRefreshAction();
   }

   /**
    * A swatch of -1 is ignored; any other swatch colors the controls background, and the default
    * color is then applied to the control icons and text.
    */
   @Override
   protected void onToolbarSwatchReady(final int swatchColor, final int defaultColor)
   {
      if (swatchColor != -1)
      {
         toolbarSwatchColor = swatchColor;

         LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
         if (controls != null)
         {
            controls.setBackgroundColor(toolbarSwatchColor);
         }
      }

      applyToolbarColors(defaultColor);
   }

   /**
    * -1 takes the text color of the toolbar theme and any other value is used directly. The play,
    * pause and stop icons and the title and time text are then tinted with the result.
    */
   private void applyToolbarColors(int defaultColor)
   {
      // -1 means: take the color from the toolbar theme
      if (defaultColor == -1)
      {
         final int id = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);

         // When the theme attribute does not resolve, the id is 0 and toolbarColor keeps its
         // previous value.
         if (id != 0)
         {
            final Context context = ThemeUtils.getThemedContext(this, id);
            toolbarColor = ThemeUtils.getTextColor(context);
         }
      }
      else
      {
         toolbarColor = defaultColor;
      }

      toolbarTintColor = toolbarColor;

      final int id = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);

      if (id != 0)
      {
         final Context context = ThemeUtils.getThemedContext(this, id);
         // The tint color starts as toolbarColor and is replaced by the theme accent color when
         // the theme attribute resolves.
         toolbarTintColor = ThemeUtils.getAccentColor(context, toolbarColor);
      }

      ImageView view = (ImageView) findViewById(R.id.play);
      if (view != null)
      {
         view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
      }

      view = (ImageView) findViewById(R.id.pause);
      if (view != null)
      {
         view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
      }

      TextView text = (TextView) findViewById(R.id.track_title);
      if (text != null)
      {
         text.setTextColor(toolbarColor);
      }

      text = (TextView) findViewById(R.id.time_current);
      if (text != null)
      {
         text.setTextColor(toolbarColor);
      }

      view = (ImageView) findViewById(R.id.stop);
      if (view != null)
      {
         view.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
      }
   }

   @Override
   protected void onUserLeaveHint()
   {
      // Intentionally does nothing
   }

   @Override
   protected void setContentView()
   {
      setContentView(R.layout.audio_main);
   }

   /**
    * Sets a playlist item as ringtone, notification or alarm sound. External storage must be
    * mounted, the index valid, the item not a live stream, and a phone radio present for
    * ringtones. The work itself is handed to SetRingtoneService with the item, playlist folder and
    * type.
    */
   private void setItemAsSound(final int index, final int type)
   {
      if (isExternalStorageMounted())
      {
         AudioItem audioItem = null;

         if (playlist != null)
         {
            if (playlist.isValidIndex(index))
            {
               audioItem = playlist.getItem(index);
            }

            if (audioItem != null)
            {
               if (audioItem.type.isLiveStream())
               {
                  // Live streams cannot be used as sounds; the toast names the requested sound
                  // type via getSoundTypeName.
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
               }
               else
               {
                  if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
                  else
                  {
                     // Run service to set the ringtone
                     Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                     ringtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                     ringtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                     ringtoneIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);

                     startService(ringtoneIntent);
                  }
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
      else
      {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   private boolean hasPhoneService()
   {
      // A missing TelephonyManager counts as having phone service, so only a reported
      // PHONE_TYPE_NONE disables ringtone entries.
      TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
      // A phone type of 0 means the device has no phone radio
      return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   private static boolean isExternalStorageMounted()
   {
      return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
   }

   private void setCurrentTimeText(String text)
   {
      // The label is looked up on first use and cached.
      if (timeCurrentView == null)
      {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }

      if (timeCurrentView != null)
      {
         timeCurrentView.setText(text);
      }
   }

   /**
    * Moves the local current index, takes the item from the adapter, hands the playlist to the
    * service and sends a play intent for that index. An index the adapter cannot resolve, or a
    * missing service, plays nothing.
    */
   private void playTrackAt(int index)
   {
      if (playlist != null)
      {
         playlist.setCurrentIndex(index);
      }

      AudioItem audioItem = null;

      PlaylistAdapter list = (PlaylistAdapter) recyclerView.getAdapter();

      if (list != null)
      {
         audioItem = list.getItem(index);
      }

      if (audioItem != null)
      {
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);

            startService(intent);

            // Clearing the cached title view makes updatePlayerUi rewrite the title for the new
            // track.
            trackTitleView = null;

            // When the service is not bound yet, the same play intent is used to bind it, and the
            // connection callback updates the UI.
            if (!serviceBound)
            {
               // Bind to the audio service
               serviceBindRequested = true;
               bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else
            {
               updatePlayerUi();
            }
         }
      }
   }

   /**
    * statusText is updated even when the title view is missing, so onSaveInstanceState still saves
    * the latest text.
    */
   private void setTrackTitle(String title)
   {
      statusText = title;

      if (trackTitleView == null)
      {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }

      if (trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
   }

   private void showRefreshAction()
   {
      // With the refresh item known, its action view expands now and the deferred flag is cleared;
      // otherwise the flag makes onCreateOptionsMenu call this method again.
      if (refreshMenuItem != null)
      {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);

         startProgressWhenReady = false;
      }
      else
      {
         // The menu item won't be ready until onCreateOptionsMenu is called, so
         // flag that the progress should be shown then.
         startProgressWhenReady = true;
      }
   }

   private void hideRefreshAction()
   {
      // Collapses the refresh action if present and always clears the deferred flag, so a pending
      // start is dropped too.
      if (refreshMenuItem != null)
      {
         android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }

      startProgressWhenReady = false;
   }

   /**
    * Precedence: the stored preference, then the activity's playlist, then the service, then
    * SEQUENTIAL. valueOf throws IllegalArgumentException for a stored name that is not a
    * ShuffleMode constant.
    */
   private Playlist.ShuffleMode getPlaylistMode()
   {
      Playlist.ShuffleMode mode = null;
      String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
      if (savedMode != null)
      {
         mode = Playlist.ShuffleMode.valueOf(savedMode);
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
            mode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   private void updatePlayerUi()
   {
      // Nothing is updated unless the service is playing this activity's playlist.
      if (audioService != null && isPlayingPlaylist())
      {
         if (audioService.hasTrack())
         {
            // Only set the title if the view hasn't been looked up yet.
            if (trackTitleView == null)
            {
               setTrackTitle(audioService.getNowPlayingText());
            }

            int pos = audioService.getPosition();
            // A position of -1 shows 0:00; other positions go through TimeFormatter.
            setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");

            if (audioService.isPlaying())
            {
               if (timeCurrentView != null)
               {
                  // Starts the once-a-second progress poll only while playing; the poll stops
                  // itself when playback ends.
                  timeCurrentView.postDelayed(progressRunnable, 1000);
               }
            }
         }
         else
         {
            // A service without a track shows 0:00.
            setCurrentTimeText("0:00");
         }

         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   /**
    * Builds the share text: the title, optional details in parentheses and then the uri. Album,
    * artist and year are joined with commas, so title "Song", album "Live" and year "1999" give
    * "Song (Live, 1999)". Without a title only the uri is used. The result is always passed
    * through the listening_to format.
    */
   private String buildListeningToText(AudioItem audioItem)
   {
      String listeningTo = "";

      if (audioItem != null)
      {
         if (audioItem.title != null && audioItem.title.length() > 0)
         {
            boolean hasAlbum = audioItem.album != null && audioItem.album.length() > 0;
            boolean hasArtist = audioItem.artist != null && audioItem.artist.length() > 0;
            boolean hasShoutcast = audioItem.year != null && audioItem.year.length() > 0;

            listeningTo = audioItem.title;

            if (hasAlbum || hasArtist || hasShoutcast)
            {
               listeningTo += " (";

               if (hasAlbum)
               {
                  listeningTo += audioItem.album;

                  if (hasArtist)
                  {
                     listeningTo += ", " + audioItem.artist;
                  }

                  if (hasShoutcast)
                  {
                     listeningTo += ", " + audioItem.year;
                  }
               }
               else if (hasArtist)
               {
                  listeningTo += audioItem.artist;

                  if (hasShoutcast)
                  {
                     listeningTo += ", " + audioItem.year;
                  }
               }
               else if (hasShoutcast)
               {
                  listeningTo += audioItem.year;
               }

               listeningTo += ")";
            }

            // The uri is added after a space only when the item reports a URL.
            if (audioItem.hasUrl())
            {
               if (listeningTo.length() > 0)
               {
                  listeningTo += " ";
               }

               listeningTo += audioItem.uri;
            }
         }
         else if (audioItem.uri != null && audioItem.uri.length() > 0)
         {
            listeningTo = audioItem.uri;
         }
      }

      return getString(R.string.listening_to, listeningTo);
   }

   private boolean canWriteSettings()
   {
      // Before API 23 there is no runtime write-settings permission, so the check passes.
      boolean writeSettings = true;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         writeSettings = Settings.System.canWrite(this);
      }

      return writeSettings;
   }

   /**
    * Maps a RingtoneManager type to its display name; any other value throws
    * IllegalArgumentException, so callers pass only the three constants.
    */
   private String getSoundTypeName(final int type)
   {
      int typeId = -1;

      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
            typeId = R.string.ringtone;
            break;

         case RingtoneManager.TYPE_NOTIFICATION:
            typeId = R.string.notification_sound;
            break;

         case RingtoneManager.TYPE_ALARM:
            typeId = R.string.alarm_sound;
            break;

         default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));

      }

      return getString(typeId);
   }

   private static String getAnalyticsEventName()
   {
      // Gives "radio_event".
      String action = "Radio".toLowerCase() + "_event";

      return action;
   }

   /**
    * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
    * afterwards. A template playlist with the same key, source and modes is published to the
    * manager first, and the refresh progress shows until PLAYLIST_EXPANDED or an expand error
    * hides it.
    */
   private void startPlaylistExpand()
   {
      // Build the playlist in the playlist manager service
      Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578044060_757209cad9_PlaylistManager.class);

      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

      expander.key = "Shoutcastradio_1578044060_757209cad9/radio_playlist_45";
      expander.source = Playlist.PlaylistSource.AUTOMATIC;
      expander.shuffleMode = getPlaylistMode();
      expander.repeatMode = Playlist.RepeatMode.OFF;
      expander.ownerClassName = getClass().getName();

      // The template must be published before startService, because the service reads it when it
      // handles the intent.
      Shoutcastradio_1578044060_757209cad9_PlaylistManager.setCurrentPlaylist(expander.build());

      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044060_757209cad9_track_files);
      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044060_757209cad9_track_titles);
      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044060_757209cad9_track_descriptions);
      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044060_757209cad9_track_types);
      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044060_757209cad9_playlist.json");

      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(playlistIntent);

      showRefreshAction();
   }

   /**
    * Publishes the activity's playlist to the manager and then sends SAVE with the shared file
    * name; the manager replies with PLAYLIST_SAVED, which the receiver ignores.
    */
   @SuppressWarnings("ConstantConditions")
   private void savePlaylist()
   {
      Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578044060_757209cad9_PlaylistManager.class);
      playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044060_757209cad9_playlist.json");
      Shoutcastradio_1578044060_757209cad9_PlaylistManager.setCurrentPlaylist(playlist);
      this.startService(playlistIntent);
   }

   // Hands a newly loaded playlist to the service, keeping the current track if it is still present
   private void updateServicePlaylist(Playlist newPlaylist)
   {
      if (audioService != null && newPlaylist != null)
      {
         Playlist servicePlaylist = audioService.getPlaylist();

         if (servicePlaylist != null)
         {
            Playlist.prepare();

            if (servicePlaylist != playlist)
            {
               if (!servicePlaylist.isSameAs(newPlaylist))
               {
                  return;
               }

               int index = servicePlaylist.getCurrentIndex();
               // When the service's index no longer points at the item it is playing, the item is
               // searched for in the new playlist by identity and then by uri. For example, a
               // track that moved from row 3 to row 5 is found at 5; a track that is gone gives -1
               // and leaves the new playlist's index unchanged.
               if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
               {
                  // The track is different, so find the new index
                  AudioItem audioItem = audioService.getCurrentItem();

                  if (audioItem != null)
                  {
                     index = newPlaylist.indexOf(audioItem);

                     // Fall back to matching by URI
                     if (index == -1)
                     {
                        index = newPlaylist.indexOf(audioItem.uri);
                     }
                  }
                  else
                  {
                     index = -1;
                  }
               }

               // If the track index is valid, update the playlist.
               if (newPlaylist.isValidIndex(index))
               {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The new playlist takes the service's playback state so the list shows the right
            // status.
            newPlaylist.playerState = audioService.getState();
         }

         // The service receives the new playlist whenever it had none or passed the checks above.
         audioService.setPlaylist(newPlaylist);
         audioService.playerType = 3;
      }
   }

   // This handles all types of broadcasts received from the playlist manager.
   public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      /**
       * Handles replies from the playlist manager. Loaded and expanded playlists replace the
       * activity's playlist with repeat reset to OFF and shuffle taken from preferences, and are
       * then passed to the service and the adapter.
       */
      @SuppressWarnings("ConstantConditions")
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
            // Computed before the playlist is replaced, so it compares the service against the old
            // playlist; a service with no playlist also counts.
            boolean audioServiceUpdated = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));

            Playlist.RepeatMode loadRepeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode loadShuffleMode = getPlaylistMode();

            Playlist loadedPlaylist = Shoutcastradio_1578044060_757209cad9_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
               playlist = loadedPlaylist;
               playlist.repeatMode = loadRepeatMode;
               playlist.shuffleMode = loadShuffleMode;

               updateServicePlaylist(playlist);

               refreshPlaylistView();

               // Save the playlist here, as the user may not change modes.
               savePlaylist();

               if (audioServiceUpdated)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }

               updatePlayerUi();

               // Loading while this playlist is paused starts the blinking time label, as on
               // service connection.
               if (audioService != null && isPlayingPlaylist())
               {
                  if (audioService.getState() == AudioService.PlaybackState.Paused)
                  {
                     if (blinkTimer != null)
                     {
                        blinkTimer.start();
                     }
                  }
               }
            }
         }
         else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
         {
            // If no saved playlist is found, expand the playlist and save it.
            startPlaylistExpand();
         }
         else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
         {
            // Same handling as a load, but without saving, since the expand request already asked
            // the manager to save; it also always hides the refresh progress.
            boolean audioServiceUpdated = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));

            Playlist.RepeatMode loadRepeatMode = Playlist.RepeatMode.OFF;
            Playlist.ShuffleMode loadShuffleMode = getPlaylistMode();

            Playlist loadedPlaylist = Shoutcastradio_1578044060_757209cad9_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
               playlist = loadedPlaylist;
               playlist.repeatMode = loadRepeatMode;
               playlist.shuffleMode = loadShuffleMode;

               updateServicePlaylist(playlist);

               refreshPlaylistView();

               if (audioServiceUpdated)
               {
                  audioService.setPlaylist(playlist);
                  audioService.playerType = 3;
               }
            }

            hideRefreshAction();
         }
         else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
         {
            // Do nothing
         }
         else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.broadcast.ERROR".equals(action))
         {
            // The status extra must be a PlaylistStatus name or valueOf throws; only
            // ERROR_EXPANDING has an effect, hiding the refresh progress.
            String status = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
            if (status != null)
            {
               PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

               switch (playlistStatus)
               {
                  case ERROR_EXPANDING:
                     hideRefreshAction();
                     break;
               }
            }
         }
      }

   }

   /**
    * Creates the adapter on first use and afterwards only swaps in the current playlist, then
    * scrolls to the saved row and runs the one-time autoplay check against the service.
    */
   private void refreshPlaylistView()
   {
      if (recyclerView != null)
      {
         PlaylistAdapter existingAdapter = (PlaylistAdapter) recyclerView.getAdapter();

         if (existingAdapter == null)
         {
            existingAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578044060_757209cad9);
            recyclerView.setAdapter(existingAdapter);
         }
         else
         {
            PlaylistAdapter list = (PlaylistAdapter) recyclerView.getAdapter();
            if (list != null)
            {
               list.setPlaylist(playlist);
            }
         }

         restoreListPosition();

         if (playlist != null && audioService != null)
         {
            if (autoPlayTrackIndex >= 0)
            {
               boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

               // Same autoplay rule as on service connection: a stopped service, or one paused on
               // another playlist, starts this playlist; the request is cleared either way.
               if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
               {
                  playTrackAt(autoPlayTrackIndex);
               }

               autoPlayTrackIndex = -1;
               autoPlayOnStart = false;
            }
            else if (autoPlayOnStart)
            {
               boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());

               if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
               {
                  playTrackAt(0);
               }

               autoPlayOnStart = false;
            }
         }
      }
   }

   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         // Both ringtone service replies are received and ignored.
         String action = intent.getAction();

         if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
         {
            // Ringtone was set
         }
         else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action))
         {
            // Errors are not reported
         }
      }
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      /**
       * Receives and ignores every intent.
       */
      @Override
      public void onReceive(Context context, Intent intent)
      {
      }
   }

   public class AudioServiceReceiver extends BroadcastReceiver
   {
      /**
       * Turns service broadcasts into UI updates, and ignores every broadcast while the service is
       * not playing this activity's playlist.
       */
      @SuppressWarnings("ConstantConditions")
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();

         if (!isPlayingPlaylist())
         {
            // Ignore it, as it's from another playlist
            return;
         }

         if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
         {
            String text = "";
            String name = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
            intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
            // The state extra must hold a PlaybackState name; a missing or unknown name makes
            // valueOf throw.
            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(name);

            switch (state)
            {
               // Playing refreshes the controls, shows pause, and stops the blink with the time
               // label forced visible.
               case Playing:
                  updatePlayerUi();
                  updatePlayPauseButtons(true);

                  if (blinkTimer != null && timeCurrentView != null)
                  {
                     blinkTimer.stop();
                     timeCurrentView.setVisibility(TextView.VISIBLE);
                  }

                  break;

               // Paused shows play and starts the blink.
               case Paused:
                  updatePlayPauseButtons(false);

                  if (blinkTimer != null)
                  {
                     blinkTimer.start();
                  }
                  break;

               case Stopped:
                  // Stopped resets the seek bar and time to zero, shows play and stops the blink.
                  if (seekBar == null)
                  {
                     seekBar = (SeekBar) findViewById(R.id.seekbar);
                  }

                  if (seekBar != null)
                  {
                     seekBar.setProgress(0);
                  }

                  setCurrentTimeText("0:00");

                  updatePlayPauseButtons(false);
                  if (blinkTimer != null && timeCurrentView != null)
                  {
                     blinkTimer.stop();
                     timeCurrentView.setVisibility(TextView.VISIBLE);
                  }

                  // A title that is not the no_track string is cleared to an empty string when
                  // playback stops.
                  if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                  {
                     setTrackTitle(text);
                  }
                  break;

               case Preparing:
               {
                  // Preparing shows the service's now-playing text, shows pause and resets the
                  // position.
                  if (audioService != null)
                  {
                     setTrackTitle(audioService.getNowPlayingText());
                  }

                  updatePlayPauseButtons(true);
                  if (blinkTimer != null && timeCurrentView != null)
                  {
                     blinkTimer.stop();
                     timeCurrentView.setVisibility(TextView.VISIBLE);
                  }

                  if (seekBar != null)
                  {
                     seekBar.setProgress(0);
                  }

                  setCurrentTimeText("0:00");
                  break;
               }
            }

            // Update the current track marker.
            RecyclerView.Adapter list = recyclerView.getAdapter();
            // Every state change redraws the list so the current-row marker follows the service.
            if (list != null)
            {
               list.notifyDataSetChanged();
            }
         }
         else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
         {
            if (seekBar != null)
            {
               // The reported position goes to the seek bar when one exists and to the time label
               // in both cases.
               int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
               seekBar.setProgress(pos);
               setCurrentTimeText(TimeFormatter.format(pos));
            }
            else
            {
               int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
               setCurrentTimeText(TimeFormatter.format(pos));
            }
         }
         else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String text = null;

            text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
            // Empty or missing now-playing text shows the no_track string. If the service is
            // stopped and the title is not already no_track, the title is blanked instead.
            if (text == null || text.length() == 0)
            {
               text = getString(R.string.no_track);
            }
            else if (audioService != null)
            {
               AudioService.PlaybackState state = audioService.getState();
               switch (state)
               {
                  case Stopped:
                     if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                     {
                        text = "";
                     }
                     break;
               }
            }

            setTrackTitle(text);
         }
         else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action))
         {
            // Handled by state change receiver
         }
         else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
         {
            // An error message replaces the track title; a missing message leaves the title
            // unchanged.
            String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");

            if (text != null)
            {
               setTrackTitle(text);
            }
         }
      }
   }

   // Syncs the cache state of the playlist items with the files on disk
   final class CacheSyncTask extends AsyncTask
   {
      /**
       * Set by the cache connection callback before execute; every step of the task reads state
       * through it.
       */
      Shoutcastradio_1578044060_757209cad9 activity;

      @SuppressWarnings("ConstantConditions")
      @Override
      protected final Object doInBackground(Object[] params)
      {
         boolean layoutChanged = false;

         if (activity.playlist != null && activity.audioCacheService != null)
         {
            boolean checkCache = CacheSettings.isCacheEnabled();
            boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

            if (activity.audioService != null)
            {
               // Playback states are checked only when the service holds this playlist; otherwise
               // an empty item stands in for the playing item, so no row counts as playing.
               boolean checkState = activity.playlist.isSameAs(activity.audioService.getPlaylist());
               AudioItem currentPlayingItem = checkState ? activity.audioService.getCurrentItem() : AudioItem.empty();
               CacheItem.CacheState state;
               int count = activity.playlist.size();

               // The loop also checks isCancelled, so cancelling in onStop ends it before the next
               // item.
               for (int index = 0; index < count && !isCancelled(); index++)
               {
                  AudioItem item = activity.playlist.getItem(index);

                  if (item != null)
                  {
                     String url = item.uri;

                     boolean playingItem = item.isSameAs(currentPlayingItem);

                     if (activity.audioCacheService.isDownloaded(url))
                     {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);

                        // fileExists is false whenever cache checking is disabled, so with caching
                        // off every locked entry is unlocked.
                        if (cacheItem.locked)
                        {
                           // It's locked. Make sure the file exists
                           boolean fileExists = (checkCache && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());

                           if (!fileExists)
                           {
                              // The cache reference exists, but there is no file, so unlock it
                              activity.audioCacheService.setLocked(url, false);
                              layoutChanged = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                        {
                           // It doesn't have a lock. Make sure it exists
                           boolean fileExists = (checkCache && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());

                           // A DOWNLOADED entry without a lock gets one when its file exists, or
                           // goes back to NONE when the file is missing.
                           if (fileExists)
                           {
                              // The file exists on the disk, but it had no lock, so add one
                              activity.audioCacheService.setLocked(url, true);
                           }
                           else
                           {
                              // The state is wrong
                              activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                           }

                           layoutChanged = true;
                        }

                        state = cacheItem.state;

                        // A QUEUED entry starts downloading when auto download is enabled,
                        // provided the item is downloadable and not a live stream.
                        if (autoDownload && state == CacheItem.CacheState.QUEUED)
                        {
                           // Start the queued download
                           if (item.isDownloadable() && !item.type.isLiveStream())
                           {
                              activity.audioCacheService.downloadFile(item.uri);
                           }
                        }
                        else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                        {
                           // A PLAYING or STREAMING entry for any item other than the one the
                           // service plays is set to STOPPED.
                           if (!checkState || !playingItem)
                           {
                              // It's in an invalid state, so mark it as stopped
                              activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);

                              layoutChanged = true;
                           }
                        }
                     }

                     // The playing item's entry follows the service: STREAMING or PLAYING while
                     // playing, PAUSED while paused, and unchanged in any other state.
                     if (checkState && playingItem)
                     {
                        // It's the currently playing item, so ensure the correct state is set
                        CacheItem.CacheState audioState;

                        if (activity.audioService.isPlaying())
                        {
                           if (activity.audioService.isStreaming())
                           {
                              audioState = CacheItem.CacheState.STREAMING;
                           }
                           else
                           {
                              audioState = CacheItem.CacheState.PLAYING;
                           }
                        }
                        else if (activity.audioService.isPaused())
                        {
                           audioState = CacheItem.CacheState.PAUSED;
                        }
                        else
                        {
                           continue;
                        }

                        activity.audioCacheService.setStatus(url, audioState);
                        layoutChanged = true;
                     }
                  }
               }
            }
            else
            {
               // Without a bound audio service only the lock and file checks run; playback states
               // are left as they are.
               int count = activity.playlist.size();

               for (int index = 0; index < count && !isCancelled(); index++)
               {
                  AudioItem item = activity.playlist.getItem(index);

                  if (item != null)
                  {
                     String url = item.uri;

                     if (activity.audioCacheService.isDownloaded(url))
                     {
                        CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);

                        if (cacheItem.locked)
                        {
                           // It's locked. Make sure the file exists
                           boolean fileExists = (checkCache && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());

                           if (!fileExists)
                           {
                              // The cache reference exists, but there is no file, so unlock it
                              activity.audioCacheService.setLocked(url, false);
                              layoutChanged = true;
                           }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                        {
                           // It doesn't have a lock. Make sure it exists
                           boolean fileExists = (checkCache && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());

                           if (fileExists)
                           {
                              // The file exists on the disk, but it had no lock, so add one
                              activity.audioCacheService.setLocked(url, true);
                           }
                           else
                           {
                              // The state is wrong
                              activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                           }

                           layoutChanged = true;
                        }
                     }
                  }
               }
            }
         }
         else if (activity.playlist != null)
         {
            AudioCacheService audioCacheService = activity.audioCacheService;
         }

         return layoutChanged;
      }

      @Override
      protected final void onCancelled()
      {
      }

      @Override
      protected final void onPostExecute(Object result)
      {
         // Runs on the main thread with the Boolean returned by doInBackground, and redraws the
         // list only when something changed and the task was not cancelled.
         Boolean layoutChanged = (Boolean) result;

         if (!isCancelled())
         {
            if (layoutChanged)
            {
               if (activity.recyclerView != null)
               {
                  RecyclerView.Adapter list = activity.recyclerView.getAdapter();
                  if (list != null)
                  {
                     list.notifyDataSetChanged();
                  }
               }
            }
         }
      }

   }
}
