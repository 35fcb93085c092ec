/*
 * Shows a radio playlist in a RecyclerView and drives a bound AudioService with play, pause, stop,
 * previous and next intents. The playlist is either built straight from resource arrays or loaded
 * and expanded by the playlist manager service, which answers with local broadcasts. Binding,
 * receiver registration and the cache sync task all start in onStart and are torn down in onStop,
 * so every field tied to them is only valid between those two calls. Local broadcasts from the
 * playback, ringtone and playlist manager services update the title, time, seek bar, buttons and
 * list. Track info lookups, ringtone permission requests and dialog state are kept in fields and
 * the saved instance state so they survive recreation.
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

public class Shoutcastradio_1578044210_79feed9ae6 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
   /**
    * Dialog ids for showDialog, onCreateDialog and onPrepareDialog: DIALOG_GETTING_TRACK_INFO is
    * the progress dialog whose preparation starts the lookup, and DIALOG_TRACK_INFO renders the
    * collected results.
    */
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;

   /**
    * Each code is used both as a runtime permission request code and as the selector that
    * setAsSoundWithPermission and onRequestPermissionsResult map to one RingtoneManager type: 1
    * ringtone, 2 notification, 3 alarm.
    */
   private static final int REQUEST_CODE_EXTERNAL_RINGTONE = 1;
   private static final int REQUEST_CODE_EXTERNAL_NOTIFICATION = 2;
   private static final int REQUEST_CODE_EXTERNAL_ALARM = 3;

   private static boolean enabledByDefault = true;
   /**
    * One checker is shared by all instances; isParentReachable asks it about the "material"
    * parent.
    */
   private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

   /**
    * -1 means not yet filled; onCreate fills it once from AppInfo.getNameId, and the share paths
    * pass it to AppInfo.getAppName for the fallback text.
    */
   int iconColor = -1;

   /**
    * The request code and playlist position held while a write-settings screen, rationale dialog
    * or permission request is open. Both are -1 when nothing is pending, and every completion or
    * cancel path puts them back to -1.
    */
   private int pendingRequestCode = -1;
   private int pendingItemId = -1;
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;

   /**
    * A single Toast is reused by showToast, with its text replaced on each call.
    */
   private Toast toast = null;

   /**
    * The three receivers are non-null exactly while registered: onStart creates and registers each
    * only when it is null, and onStop unregisters and nulls it. This pairing keeps a receiver from
    * being registered twice.
    */
   private LocalBroadcastManager broadcastManager;
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;

   protected RecyclerView recyclerView;
   /**
    * Also used by saveState and restoreListScroll to store and restore the first fully visible
    * row.
    */
   protected LinearLayoutManager layoutManager;

   /**
    * Views are looked up lazily. onStop nulls titleView and seekBar, and playItem nulls titleView,
    * so the next setter fetches them again from the current layout.
    */
   private TextView titleView;
   private TextView timeView;
   private SeekBar seekBar;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * Set only when onCreateDialog builds the track info dialog; onPrepareDialog and
    * onSaveInstanceState read the dialog's sections and scroll view through it.
    */
   private View trackInfoView;
   private AudioService audioService;
   private AudioCacheService cacheService;
   /**
    * Created when the cache service connects and cancelled in onStop.
    */
   private CacheSyncTask cacheSyncTask;
   private TrackInfoLoader trackInfoLoader;

   /**
    * Replaced by the resource build in onCreate, by the playlist manager's loaded playlist, or by
    * the service's own instance when both describe the same playlist.
    */
   private Playlist currentPlaylist;
   /**
    * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start. It
    * is -1 when unset and goes back to -1 once updateAdapter or onServiceConnected has handled it.
    */
   private int autoPlayTrack = -1;

   private boolean configChanging;

   private int toolbarColor;
   private int textColor = 0xdfffffff;
   private int accentColor = 0xdfffffff;
   /**
    * True only on a fresh start that did not come from a notification. It lets the first track
    * play once, and is cleared after the first chance to play, whether or not playback was
    * started.
    */
   private boolean autoPlayFirst;

   /**
    * True while the track info dialog is shown. It is saved in the bundle and cleared by the
    * dialog's OK button or cancel.
    */
   boolean showingTrackInfo;
   /**
    * serviceBinding is set as soon as bindService is called and serviceBound when the connection
    * arrives. onStart binds only when both are false, so a second bind is not issued while the
    * first is still connecting.
    */
   private boolean serviceBound = false;
   private boolean serviceBinding = false;
   private boolean cacheBound;

   /**
    * Results of the last track info lookup, rendered by onPrepareDialog and written to the bundle
    * so the dialog can be rebuilt after recreation. trackInfoItem is the item still being looked
    * up, and trackInfoTask is its running task.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   AudioItem trackInfoItem;
   TrackInfoTask trackInfoTask;
   /**
    * The uri of the last live stream whose stats lookup failed. isNewHtml compares against it so
    * the same stream's status is not requested again. The field is volatile, so a write from one
    * thread is seen by reads on others.
    */
   volatile String lastBadHtml;

   /**
    * These flags decide which entries onCreateItemContextMenu adds and whether the share item sits
    * in the options menu.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   private boolean shareInMenu = true;

   /**
    * Toggled on every blink tick to alternate the time view's visibility.
    */
   private boolean blinkOn = false;

   /**
    * Created on the thread that constructs the activity and used to post dialog removal and track
    * info display onto that thread.
    */
   private final Handler handler = new Handler();
   private MenuItem refreshItem;
   /**
    * progressPending records a progress request made before the refresh menu item existed, and
    * onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh item is kept in
    * the menu.
    */
   private boolean progressPending;
   private boolean needRefreshAction;
   private boolean playlistExpandable;
   private int displayRotation = -1;

   /**
    * The last text given to setTitleText. It is stored even when the title view is missing, saved
    * in the bundle, and compared with the no_track string when playback stops.
    */
   private String statusText;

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
   protected boolean isToolbarEnabled()
   {
      return true;
   }

   /**
    * Uses the audio_main layout, whose music_controls stub onCreate then inflates with the radio
    * controls.
    */
   @Override
   protected void setContentView()
   {
      setContentView(R.layout.audio_main);
   }

   /**
    * A value of -1 means the swatch gave no color for that part. The title color paints the
    * controls bar and is kept in toolbarColor, while the body color goes to applyToolbarColors,
    * which substitutes the theme's text color for -1.
    */
   @Override
   protected void onToolbarSwatchReady(int title, int body)
   {
      if (title != -1)
      {
         toolbarColor = title;

         final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
         if (layout != null)
         {
            layout.setBackgroundColor(toolbarColor);
         }
      }

      applyToolbarColors(body);
   }

   /**
    * Derives textColor, then accentColor, and tints the controls with them. With -1 and a
    * resolvable toolbar theme, textColor comes from that theme. With -1 and no theme, textColor
    * keeps its current value, which is the field default on the first call from onCreate.
    * accentColor equals textColor unless a toolbar theme supplies an accent.
    */
   private void applyToolbarColors(int swatchColor)
   {
      if (swatchColor == -1)
      {
         final int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
         if (themeId != 0)
         {
            swatchColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
            textColor = swatchColor;
         }
      } else
      {
         textColor = swatchColor;
      }

      accentColor = textColor;
      final int themeId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
      if (themeId != 0)
      {
         accentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeId), textColor);
      }

      // SRC_IN keeps only the icon's shape and fills it with textColor, so play, pause and stop
      // all take the same color as the title and time text.
      final ImageView play = (ImageView) findViewById(R.id.play);
      if (play != null)
      {
         play.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
      }
      final ImageView pause = (ImageView) findViewById(R.id.pause);
      if (pause != null)
      {
         pause.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
      }
      final TextView title = (TextView) findViewById(R.id.track_title);
      if (title != null)
      {
         title.setTextColor(textColor);
      }
      final TextView time = (TextView) findViewById(R.id.time_current);
      if (time != null)
      {
         time.setTextColor(textColor);
      }
      final ImageView stop = (ImageView) findViewById(R.id.stop);
      if (stop != null)
      {
         stop.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
      }
   }

   @Override
   protected boolean isDetailActivity()
   {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isParentReachable()
   {
      return parentChecker.isReachable(this, "material");
   }

   @Override
   protected void onUserLeaveHint()
   {
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }

   @Override
   protected String getActivityTitleForAnalytics()
   {
      return getString(R.string.Shoutcastradio_1578044210_79feed9ae6_activity_title);
   }

   /**
    * Builds the controls and the list, restores saved dialog and menu state, and chooses how the
    * playlist is obtained. That is either a synchronous build from resources, or an asynchronous
    * LOAD request to the playlist manager service whose outcome arrives later in
    * PlaylistManagerReceiver.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      broadcastManager = LocalBroadcastManager.getInstance(this);
      setToolbarTitle(R.string.Shoutcastradio_1578044210_79feed9ae6_activity_title);

      // The stub is swapped for the radio_controls layout. With an inflated id of -1, which is
      // View.NO_ID, the inflated root keeps whatever id its own layout gives it.
      final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
      if (controlsStub != null)
      {
         controlsStub.setLayoutResource(R.layout.radio_controls);
         controlsStub.setInflatedId(-1);
         final View controls = controlsStub.inflate();
         if (controls == null)
         {
            controlsStub.setVisibility(View.GONE);
         }
      }

      // The buttons are fetched once and all routed to this activity's onClick, which tells them
      // apart by view id.
      if (playButton == null)
      {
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

      recyclerView = (RecyclerView) findViewById(R.id.recycler);
      recyclerView.setHasFixedSize(true);

      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);

      if (iconColor == -1)
      {
         iconColor = AppInfo.getNameId(this);
      }

      // isTrackInfoActive becomes true when the info dialog was open or a lookup was running
      // (trackInfoItem saved). It shortens the playlist cache age limit below.
      boolean isTrackInfoActive = false;
      if (savedInstanceState != null)
      {
         isTrackInfoActive = savedInstanceState.getBoolean("ShowingTrackInfo");
         showingTrackInfo = isTrackInfoActive;

         lastBadHtml = savedInstanceState.getString("LastBad7Html");

         trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         if (trackInfoItem != null)
         {
            isTrackInfoActive = true;
         }

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         // Restores the title text at once, so the controls show the last status before the
         // service reconnects.
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
         {
            setTitleText(statusText);
         }

         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      boolean openedFromNotification = false;
      final Intent callingIntent = getIntent();
      if (callingIntent != null)
      {
         // The extra is honoured only on a fresh start, so a recreation after rotation does not
         // start the same track again.
         autoPlayTrack = savedInstanceState == null ? callingIntent.getIntExtra("AutoPlayTrack", -1) : -1;
         openedFromNotification = callingIntent.getBooleanExtra("fromNotification", false);
      }

      autoPlayFirst = savedInstanceState == null && !openedFromNotification;

      // While the manager is not already loading, an expandable playlist is requested from it. A
      // saved file is accepted up to the age limit, and the reply comes as PLAYLIST_LOADED, or as
      // PLAYLIST_NOT_LOADED, which triggers expandPlaylist. A non-expandable playlist is built
      // right here instead.
      if (!Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.isLoading(this))
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044210_79feed9ae6_track_types, R.array.Shoutcastradio_1578044210_79feed9ae6_track_files);
         if (playlistExpandable)
         {
            needRefreshAction = true;

            // A freshly started activity accepts a saved playlist up to one day old.
            long maxCacheAgeMillisecs = 1000L * 60L * 60L * 24L;
            // When track info was shown or being fetched, the limit sent is zero instead of a day.
            if (showingTrackInfo || isTrackInfoActive)
            {
               maxCacheAgeMillisecs = 0;
            }

            final Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.class);
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044210_79feed9ae6_playlist.json");
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillisecs);
            startService(intent);
         } else
         {
            // Builds the playlist synchronously from the four parallel resource arrays. At this
            // point audioService and currentPlaylist are both still null, so getShuffleMode yields
            // SEQUENTIAL. Repeat is always OFF.
            final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
            builder.key = "Shoutcastradio_1578044210_79feed9ae6/radio_playlist_48";
            final Playlist.PlaylistExpander tracksBuilder = builder.fromResources(this, R.array.Shoutcastradio_1578044210_79feed9ae6_track_files, R.array.Shoutcastradio_1578044210_79feed9ae6_track_titles, R.array.Shoutcastradio_1578044210_79feed9ae6_track_descriptions, R.array.Shoutcastradio_1578044210_79feed9ae6_track_types);

            tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
            tracksBuilder.shuffleMode = getShuffleMode();
            tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
            tracksBuilder.id = getClass().getName();
            currentPlaylist = tracksBuilder.build();
            updateAdapter();
         }
      } else
      {
         // A load is already running from an earlier instance. Flags are recomputed only on a
         // fresh start, because the bundle carries them otherwise. If the manager is expanding,
         // progress is requested and shown once the menu exists.
         if (savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578044210_79feed9ae6_track_types, R.array.Shoutcastradio_1578044210_79feed9ae6_track_files);
            needRefreshAction = playlistExpandable;
         }

         if (Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.isExpanding(this))
         {
            startProgress();
         }
      }

      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
      AdManager.loadBanner(this, contentAdLayout);

      final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      final Display display = wm.getDefaultDisplay();
      if (display != null)
      {
         displayRotation = display.getRotation();
      }

      // Applies theme-based colors before any palette swatch arrives. onToolbarSwatchReady may
      // later override them.
      applyToolbarColors(-1);
   }

   /**
    * Saves everything needed to rebuild the info dialog and the menu state. The scroll offset is
    * read from the dialog's scroll view only while the dialog is showing, and is otherwise left at
    * its last value.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      if (trackInfoItem != null)
      {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null)
      {
         final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

      outState.putBoolean("StartProgressWhenActionReady", progressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
   }

   /**
    * The share item is pinned as an action when shareInMenu is set and removed otherwise. The
    * refresh item is kept only when the playlist can be expanded. A progress request made before
    * the menu existed is replayed here, because startProgress can only expand an item that already
    * exists.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareInMenu)
      {
         final MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null)
            {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      } else
      {
         menu.removeItem(R.id.share);
      }

      if (needRefreshAction)
      {
         refreshItem = menu.findItem(R.id.refresh);
         if (progressPending)
         {
            startProgress();
         }
      } else
      {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(inflater, menu, false);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Repeat items return unhandled when there is no playlist, so the base class sees them. The
    * shuffle items change the mode but still pass the item on to super. Refresh saves the scroll
    * position and then rebuilds the playlist from resources through the manager.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled;
      switch (item.getItemId())
      {
         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         case R.id.refresh:
            saveState();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            handled = true;
            break;
         case R.id.repeat_mode_all:
            if (currentPlaylist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.repeat_mode_off:
            if (currentPlaylist != null)
            {
               setRepeatMode(Playlist.RepeatMode.OFF, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.repeat_mode_single:
            if (currentPlaylist != null)
            {
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
               handled = true;
               break;
            }
            handled = false;
            break;
         case R.id.share:
         {
            // The share text is built in order of preference: the service's now playing text
            // (skipped when it equals no_track), followed by the current stream uri; otherwise the
            // selected item of our playlist; otherwise the app name. Example: now playing "Song A"
            // with uri "stream-uri" gives listening_to("Song A") followed by " stream-uri".
            String title = "";
            if (audioService != null && audioService.hasTrack())
            {
               final String nowPlaying = audioService.getNowPlayingText();
               if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
               {
                  title = getString(R.string.listening_to, nowPlaying);
               }

               final AudioItem streamInfo = audioService.getCurrentItem();
               if (streamInfo != null && streamInfo.hasUrl())
               {
                  if (title.length() > 0)
                  {
                     title += " ";
                  }
                  title += streamInfo.uri;
               }
            } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1)
            {
               title = buildNowPlayingText(currentPlaylist.getCurrentItem());
            }
            if (title.length() == 0)
            {
               String packageName = AppInfo.getAppName(this, iconColor);
               title = getString(R.string.listening_to, packageName);
            }

            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, title);
            startActivity(sendIntent);
            handled = true;
            break;
         }
         case R.id.shuffle_mode_off:
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
         case R.id.shuffle_mode_on:
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;
         // Stop is sent as an intent to the service class rather than called directly, the same
         // way the control buttons do it.
         case R.id.stop:
            if (audioService != null)
            {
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

   /**
    * Request code 50 is the system write-settings screen opened by requestWriteSettings. On return
    * the permission is checked again. If it is granted, the pending ringtone request continues
    * into the storage permission step; if not, the pending request is dropped.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      if (requestCode == 50)
      {
         if (canWriteSettings())
         {
            if (pendingRequestCode != -1 && pendingItemId != -1)
            {
               setAsSoundWithPermission(pendingRequestCode, pendingItemId);
            }
         } else
         {
            pendingRequestCode = -1;
            pendingItemId = -1;
         }
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Returns true when no TelephonyManager is available or the phone type is anything other than
    * PHONE_TYPE_NONE. setSound and onCreateItemContextMenu both use it to gate the ringtone
    * choice.
    */
   private boolean isWifiOnly()
   {
      final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Before API 23 there is no runtime write-settings grant, so the check always passes there.
    */
   private boolean canWriteSettings()
   {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
   }

   /**
    * Records the pending request, then asks the user for confirmation. OK opens the system
    * write-settings screen for this package with request code 50, which onActivityResult handles.
    * Cancel, dismiss or any other button clears the pending values.
    */
   private void requestWriteSettings(int requestCode, int itemId)
   {
      pendingRequestCode = requestCode;
      pendingItemId = itemId;

      showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            switch (which)
            {
               case DialogInterface.BUTTON_POSITIVE:
               {
                  Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                  intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                  startActivityForResult(intent, 50);
                  break;
               }
               case DialogInterface.BUTTON_NEGATIVE:
               default:
                  pendingRequestCode = -1;
                  pendingItemId = -1;
                  break;
            }
         }
      }, new DialogInterface.OnCancelListener()
      {
         @Override
         public void onCancel(DialogInterface dialog)
         {
            pendingRequestCode = -1;
            pendingItemId = -1;
         }
      });
   }

   private static boolean isExternalStorageMounted()
   {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }

   /**
    * Each precondition is checked in order, and each failure shows its own toast: external storage
    * mounted, a playlist present, a valid index, a non-live item, and for ringtones a true
    * isWifiOnly. Only when all pass is the item, its folder and the type handed to
    * SetRingtoneService.
    */
   private void setSound(int itemId, int ringtoneType)
   {
      if (isExternalStorageMounted())
      {
         if (currentPlaylist != null)
         {
            AudioItem mediaItem = null;
            if (currentPlaylist.isValidIndex(itemId))
            {
               mediaItem = currentPlaylist.getItem(itemId);
            }
            if (mediaItem != null)
            {
               if (!mediaItem.type.isLiveStream())
               {
                  if (!isWifiOnly() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  } else
                  {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", mediaItem);
                     intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                     intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     startService(intent);
                  }
               } else
               {
                  String ringtoneMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                  Toast.makeText(this, ringtoneMessage, Toast.LENGTH_LONG).show();
               }
            } else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else
      {
         String ringtoneMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
         Toast.makeText(this, ringtoneMessage, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Maps a RingtoneManager type to its display name for toasts. Any type other than alarm,
    * notification or ringtone throws IllegalArgumentException.
    */
   private String getSoundTypeName(int ringtoneType)
   {
      int typeStringId;
      switch (ringtoneType)
      {
         case RingtoneManager.TYPE_ALARM:
            typeStringId = R.string.alarm_sound;
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            typeStringId = R.string.notification_sound;
            break;
         case RingtoneManager.TYPE_RINGTONE:
            typeStringId = R.string.ringtone;
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
      }
      return getString(typeStringId);
   }

   /**
    * The pending values are stored first, because the rationale dialog and
    * onRequestPermissionsResult both read them later. There are three paths: a rationale dialog
    * that requests the permission on OK; a direct request; or, when storage permission is already
    * held, setSound runs at once and the pending values are cleared.
    */
   private void setAsSoundWithPermission(int requestCode, int itemId)
   {
      pendingRequestCode = requestCode;
      pendingItemId = itemId;

      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
         {
            // Show an explanation to the user asynchronously; the permission is requested once the user confirms.
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  switch (which)
                  {
                     case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Shoutcastradio_1578044210_79feed9ae6.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
                        break;
                     case DialogInterface.BUTTON_NEGATIVE:
                     default:
                     {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                        break;
                     }
                  }
               }
            },
            new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  pendingRequestCode = -1;
                  pendingItemId = -1;
               }
            });
         } else
         {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
         }
      } else
      {
         // The request code picks the sound type: 1 ringtone, 2 notification, 3 alarm. Any other
         // code does nothing.
         switch (requestCode)
         {
            case REQUEST_CODE_EXTERNAL_RINGTONE:
               setSound(itemId, RingtoneManager.TYPE_RINGTONE);
               break;
            case REQUEST_CODE_EXTERNAL_NOTIFICATION:
               setSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case REQUEST_CODE_EXTERNAL_ALARM:
               setSound(itemId, RingtoneManager.TYPE_ALARM);
               break;
            default:
               break;
         }

         pendingRequestCode = -1;
         pendingItemId = -1;
      }
   }

   /**
    * The result carries only the request code, so the playlist position comes from pendingItemId.
    * An empty grantResults array, which happens when the request is interrupted, is treated as a
    * denial. Pending values are cleared after every result.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      switch (requestCode)
      {
         case REQUEST_CODE_EXTERNAL_RINGTONE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case REQUEST_CODE_EXTERNAL_NOTIFICATION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case REQUEST_CODE_EXTERNAL_ALARM:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
               setSound(pendingItemId, RingtoneManager.TYPE_ALARM);
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }

      pendingRequestCode = -1;
      pendingItemId = -1;
   }

   /**
    * The same listener is attached to both OK and Cancel, which is why each caller switches on
    * which. Back or an outside tap goes to cancelListener instead.
    */
   private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener)
   {
      new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, positiveListener)
            .setNegativeButton(android.R.string.cancel, positiveListener)
            .setOnCancelListener(cancelListener)
            .create().show();
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();

      // Ads are refreshed on restart only for expandable playlists.
      if (playlistExpandable)
      {
         AdManager.refresh();
      }
   }

   /**
    * Binds the playback service with the START action and the player type extra 3, binds the cache
    * service, and registers the three local receivers. updateNowPlaying does nothing until
    * audioService is set, so the display is refreshed for real when onServiceConnected runs.
    */
   @Override
   public void onStart()
   {
      super.onStart();

      playerType = PodcastPreferences.getPlayerType(this);

      if (!serviceBound && !serviceBinding)
      {
         serviceBinding = true;

         final Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      if (!cacheBound)
      {
         bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null)
      {
         final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null)
         {
            broadcastManager.registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (ringtoneReceiver == null)
      {
         final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         ringtoneReceiver = new SetRingtoneReceiver();
         if (ringtoneReceiver != null)
         {
            broadcastManager.registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null)
      {
         final IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new PlaylistManagerReceiver();
         if (playlistReceiver != null)
         {
            broadcastManager.registerReceiver(playlistReceiver, filter);
         }
      }

      updateNowPlaying();
   }

   @Override
   public Object onRetainCustomNonConfigurationInstance()
   {
      // Only sets the flag before delegating to the base class.
      configChanging = true;
      return super.onRetainCustomNonConfigurationInstance();
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }

   /**
    * Saves the list scroll position and the playlist's current track and player state on every
    * pause.
    */
   @Override
   public void onPause()
   {
      super.onPause();
      saveState();

      configChanging = false;
   }

   /**
    * The playlist file is saved only when the manager is not already saving or expanding, so two
    * saves of the same file do not run together. The sync task is cancelled, both services are
    * unbound, and the receivers are removed. The cached title and seek bar views are dropped, and
    * the refresh spinner is collapsed.
    */
   @Override
   public void onStop()
   {
      super.onStop();

      if (playlistExpandable && !Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylistFile();
      }

      if (cacheSyncTask != null)
      {
         cacheSyncTask.cancel(true);
         cacheSyncTask = null;
      }

      if (serviceBound)
      {
         unbindService(audioConnection);
         serviceBound = false;
         serviceBinding = false;
      }
      if (cacheBound)
      {
         unbindService(cacheConnection);
         cacheBound = false;
      }
      if (this.audioServiceReceiver != null)
      {
         broadcastManager.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }
      if (this.ringtoneReceiver != null)
      {
         broadcastManager.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }
      if (this.playlistReceiver != null)
      {
         broadcastManager.unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }

      titleView = null;

      seekBar = null;

      stopProgress();
   }

   @Override
   public void onDestroy()
   {
      // Cancels a running lookup so its listener does not show dialogs on this instance after it
      // is destroyed.
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;

      audioService = null;

      super.onDestroy();
   }

   @Override
   public void onDelayedAdLoad()
   {
      super.onDelayedAdLoad();
      AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }

   /**
    * Holds the shuffle and repeat modes in a named shared file, which is separate from the
    * activity-private preferences used by saveState.
    */
   private SharedPreferences getPrefs()
   {
      return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
   }

   /**
    * Play hands our playlist to the service and sends the play action with the playlist's current
    * index (0 when there is no playlist). Pause and stop send their actions to the service class.
    * Previous and next go to the service when it plays our playlist. Otherwise they only move the
    * local selection and redraw the list. Every service action returns early while audioService is
    * null.
    */
   @Override
   public void onClick(View view)
   {
      if (view == null)
      {
         return;
      }
      final int id = view.getId();
      if (id == R.id.play)
      {
         if (audioService == null)
         {
            return;
         }
         audioService.setPlaylist(currentPlaylist);
         audioService.playerType = 3;
         final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         int trackIndex = 0;
         if (currentPlaylist != null)
         {
            trackIndex = currentPlaylist.getCurrentIndex();
         }
         intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
         intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
         startService(intent);
         getEventName();
         getActivityTitleForAnalytics();
      } else
      {
         if (id == R.id.pause)
         {
            if (audioService == null)
            {
               return;
            }
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));

         } else
         {
            if (id == R.id.stop)
            {
               if (audioService == null)
               {
                  return;
               }
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

            } else
            {
               if (id == R.id.prev)
               {
                  // isPlaylistActive is true only when audioService is non-null, so the service
                  // calls in this branch never see a null service.
                  if (isPlaylistActive())
                  {
                     startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                  } else
                  {
                     if (currentPlaylist != null)
                     {
                        currentPlaylist.previous();
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                           adapter.notifyDataSetChanged();
                     } else
                     {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                     }
                  }
               } else
               {
                  if (id == R.id.next)
                  {
                     if (isPlaylistActive())
                     {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                     } else
                     {
                        if (currentPlaylist != null)
                        {
                           currentPlaylist.next(Playlist.AdvanceMode.MANUAL);
                           final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                           if (adapter != null)
                           {
                              adapter.notifyDataSetChanged();
                           }
                        } else
                        {
                           Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                     }
                  } else if (id == R.id.indicator_shuffle)
                  {
                     // Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new state.
                     Playlist.ShuffleMode shuffleMode = getShuffleMode();
                     if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                     {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                     } else
                     {
                        setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                     }
                  } else if (id == R.id.indicator_repeat)
                  {
                     // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                     // each new mode. A missing playlist counts as OFF, so the first press selects
                     // ONE_TRACK.
                     Playlist.RepeatMode repeatMode = currentPlaylist != null ? currentPlaylist.repeatMode : Playlist.RepeatMode.OFF;
                     switch (repeatMode)
                     {
                        case ALL_TRACKS:
                           setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                           break;
                        case OFF:
                           setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                           break;
                        case ONE_TRACK:
                           setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                           break;
                        default:
                           break;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Runs on every showDialog. For the info dialog it fills the title and then shows each of
    * artist, album, year, stream stats and description with its heading and divider only when its
    * text is non-empty, and hides all three otherwise. For the progress dialog, preparing the
    * dialog is what starts the lookup for trackInfoItem.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      if (id == DIALOG_TRACK_INFO)
      {
         if (showingTrackInfo && trackInfoView != null)
         {
            final TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null)
            {
               // An empty or missing title shows the track_has_no_title placeholder instead of a
               // blank line.
               textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                     : getString(R.string.track_has_no_title));
            }
            final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.VISIBLE);
               if (artistLine != null)
                  artistLine.setVisibility(View.VISIBLE);
               if (artistText != null)
               {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else
            {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.GONE);
               if (artistLine != null)
                  artistLine.setVisibility(View.GONE);
               if (artistText != null)
                  artistText.setVisibility(View.GONE);
            }
            final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.VISIBLE);
               if (albumLine != null)
                  albumLine.setVisibility(View.VISIBLE);
               if (albumText != null)
               {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else
            {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.GONE);
               if (albumLine != null)
                  albumLine.setVisibility(View.GONE);
               if (albumText != null)
                  albumText.setVisibility(View.GONE);
            }
            final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.VISIBLE);
               if (yearLine != null)
                  yearLine.setVisibility(View.VISIBLE);
               if (yearText != null)
               {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else
            {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.GONE);
               if (yearLine != null)
                  yearLine.setVisibility(View.GONE);
               if (yearText != null)
                  yearText.setVisibility(View.GONE);
            }

            final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.VISIBLE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.VISIBLE);
               if (shoutcastText != null)
               {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else
            {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.GONE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.GONE);
               if (shoutcastText != null)
                  shoutcastText.setVisibility(View.GONE);
            }

            final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.VISIBLE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.VISIBLE);
               if (descriptionText != null)
               {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);

                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     // The saved scroll offset is applied in a posted runnable, so it runs after
                     // the newly filled text has been laid out and the scroll range covers it.
                     scrollView.post(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           scrollView.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            } else
            {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.GONE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.GONE);
               if (descriptionText != null)
                  descriptionText.setVisibility(View.GONE);
            }
         }
      } else
      {
         if (id == DIALOG_GETTING_TRACK_INFO)
         {
            final AudioItem item = trackInfoItem;
            if (item != null)
            {
               // Live streams are looked up as station stats. The stats task runs only when the
               // uri differs from the last one that failed. A repeated failing stream goes
               // straight to showTrackInfo with the empty stats object. The return keeps streams
               // away from the file lookups below.
               if (item.type.isLiveStream())
               {
                  if (isNewHtml(item.uri))
                  {
                     trackInfoItem = item;

                     final StreamInfoTask.Listener listener = new StreamInfoTask.Listener()
                     {
                        @Override
                        public void onStatsFailed(String url)
                        {
                           onStatsLoaded(null);
                        }

                        @Override
                        public void onStatsLoaded(ShoutcastStats stats)
                        {
                           // A failed or missing stats result is reported as null, and both
                           // callbacks end in showTrackInfo.
                           if (stats == null)
                           {
                              // Remember the stream so its status page is not requested again.
                              lastBadHtml = item.uri;
                           }
                           showTrackInfo(item, stats);
                        }
                     };

                     final StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                     trackInfoTask = streamInfoTask;
                     streamInfoTask.execute(item.uri);
                  } else
                  {
                     showTrackInfo(item, ShoutcastStats.empty());
                  }
                  return;
               }

               // File-based items use a TrackInfoTask. When it completes, the task and the item
               // are cleared, the progress dialog is removed, and the info dialog is shown. The
               // title falls back to the item's title when the tag title is empty. The stats
               // section is blanked and the scroll is reset to the top.
               trackInfoItem = item;

               final TrackInfoTask.Listener listener = new TrackInfoTask.Listener()
               {
                  @Override
                  public void onTrackInfoLoaded(String title, String album, String artist, String year)
                  {
                     trackInfoTask = null;
                     trackInfoItem = null;

                     removeDialog(DIALOG_GETTING_TRACK_INFO);

                     trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                     trackInfoAlbum = album;
                     trackInfoArtist = artist;
                     trackInfoYear = year;
                     trackInfoShoutcast = "";
                     trackInfoDescription = item.description;
                     trackInfoScrollY = 0;
                     showingTrackInfo = true;
                     showDialog(DIALOG_TRACK_INFO);
                  }
               };

               // Bundled assets are read through a file descriptor, and everything else is read by
               // HtmlInfoTask from its path.
               if (item.isAsset())
               {
                  // The asset path is the playlist folder plus "/" plus the file name when the
                  // folder is non-empty. Folder "audio" with file "a.mp3" opens "audio/a.mp3", and
                  // a null or empty folder opens "a.mp3" as is.
                  final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                  trackInfoTask = assetInfoTask;
                  try
                  {
                     final String fileName = item.uri;
                     final String audioFolder = currentPlaylist != null ? currentPlaylist.folder : null;
                     final String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + fileName : fileName;
                     assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                  } catch (IOException ex)
                  {
                     ex.printStackTrace();
                     trackInfoTask = null;
                     trackInfoItem = null;
                     if (handler != null)
                     {
                        handler.post(new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              removeDialog(DIALOG_GETTING_TRACK_INFO);
                           }
                        });
                     }
                  }
                  return;
               }

               final HtmlInfoTask htmlInfoTask = new HtmlInfoTask(listener);
               trackInfoTask = htmlInfoTask;
               htmlInfoTask.execute(item.uri);
            } else
            {
               // No item to look up, which can happen after recreation without a saved item, so
               // the progress dialog is removed once preparation ends.
               if (handler != null)
               {
                  handler.post(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                     }
                  });
               }
            }
         }
      }
   }

   /**
    * The info dialog's view is inflated anew whenever the dialog is created and kept in
    * trackInfoView for onPrepareDialog. OK and cancel both clear showingTrackInfo, so a closed
    * dialog is not reopened after recreation. Cancelling the progress dialog stops the running
    * task and forgets the dialog.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;

      switch (id)
      {
         case DIALOG_TRACK_INFO:

            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new android.support.v7.app.AlertDialog.Builder(this)
                  .setCancelable(true)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                  {
                     @Override
                     public void onClick(DialogInterface dialog, int whichButton)
                     {
                        showingTrackInfo = false;
                     }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener()
                  {
                     @Override
                     public void onCancel(DialogInterface dialog)
                     {
                        showingTrackInfo = false;
                     }
                  }).create();
            break;
         case DIALOG_GETTING_TRACK_INFO:
         {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  if (trackInfoTask != null)
                  {
                     trackInfoTask.cancel(true);
                     trackInfoTask = null;
                     trackInfoItem = null;
                     removeDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
            });
            break;
         }
         default:
         {
            dialog = super.onCreateDialog(id);
            break;
         }
      }

      return dialog;
   }

   /**
    * Handles the playlist manager's replies. PLAYLIST_LOADED installs the loaded playlist, syncs
    * it with the service, refreshes the list and saves it back to the file. PLAYLIST_NOT_LOADED
    * starts an expansion from resources. PLAYLIST_EXPANDED installs the result without saving and
    * stops the spinner. ERROR stops the spinner only for ERROR_EXPANDING.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();
         if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
         {
            // Both values are computed before currentPlaylist is replaced. playlistIsActive is
            // true when the service has no playlist or holds one matching the old playlist. The
            // shuffle mode is read from the old playlist, so it carries over to the new one.
            final boolean playlistIsActive = audioService != null
                  && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
            final Playlist.RepeatMode currentRepeatMode = Playlist.RepeatMode.OFF;
            final Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
            final Playlist loadedPlaylist = Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null)
            {
               currentPlaylist = loadedPlaylist;
               currentPlaylist.repeatMode = currentRepeatMode;
               currentPlaylist.shuffleMode = currentShuffleMode;

               // Runs before the adapter is updated, so the list shows the index recovered from
               // the service's current track.
               syncPlaylistWithService(currentPlaylist);

               updateAdapter();
               savePlaylistFile();
               if (playlistIsActive)
               {
                  audioService.setPlaylist(currentPlaylist);
                  audioService.playerType = 3;
               }

               updateNowPlaying();

               // A paused service playing this playlist makes the time text blink, as it does
               // after a Paused state broadcast.
               if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused)
               {
                  startBlinking();
               }
            }
         } else
         {
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                  .equals(action))
            {
               expandPlaylist();
            } else
            {
               if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                     .equals(action))
               {
                  final boolean playlistIsActive = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(currentPlaylist));
                  final Playlist.RepeatMode currentRepeatMode = Playlist.RepeatMode.OFF;
                  final Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
                  final Playlist loadedPlaylist = Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.getLoadedPlaylist();
                  if (loadedPlaylist != null)
                  {
                     currentPlaylist = loadedPlaylist;
                     currentPlaylist.repeatMode = currentRepeatMode;
                     currentPlaylist.shuffleMode = currentShuffleMode;

                     syncPlaylistWithService(currentPlaylist);

                     updateAdapter();

                     if (playlistIsActive)
                     {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playerType = 3;
                     }
                  }

                  stopProgress();
               } else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                     && "com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.broadcast.ERROR".equals(action))
               {
                  final String statusCode = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                  if (statusCode != null)
                  {
                     // Enum.valueOf maps the status extra back to a PlaylistStatus, and it throws
                     // IllegalArgumentException for a name that is not a member.
                     final PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                     switch (status)
                     {
                        case ERROR_EXPANDING:
                           stopProgress();
                           break;
                        default:
                           break;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Reconciles the cache service's records with the playlist in the background. Locks follow file
    * presence and the caching setting. Queued downloads are started when auto download is on.
    * Stale PLAYING or STREAMING marks are stopped, and the service's current item is marked with
    * the live playback state. onPostExecute redraws the list only when something changed and the
    * task was not cancelled.
    */
   final class CacheSyncTask extends AsyncTask<Void, AudioItem, Boolean>
   {
      Shoutcastradio_1578044210_79feed9ae6 activity;

      public CacheSyncTask(Shoutcastradio_1578044210_79feed9ae6 activity)
      {
         this.activity = activity;
      }

      @Override
      protected Boolean doInBackground(Void... params)
      {
         boolean modified = false;
         if (activity.currentPlaylist != null && activity.cacheService != null)
         {
            final boolean cachingEnabled = CacheSettings.isCacheEnabled();
            final boolean queueingEnabled = CacheSettings.isAutoDownloadEnabled();
            if (activity.audioService != null)
            {
               final boolean playlistIsActive = activity.currentPlaylist.isSameAs(activity.audioService.getPlaylist());
               // When the service plays another playlist, AudioItem.empty() is what every item is
               // compared against for isSamePlayer below.
               final AudioItem audioInfo = playlistIsActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
               final int numRows = activity.currentPlaylist.size();

               for (int i = 0; i < numRows; i++)
               {
                  if (isCancelled())
                  {
                     break;
                  }

                  final AudioItem item = activity.currentPlaylist.getItem(i);
                  if (item == null)
                  {
                     continue;
                  }
                  final String key = item.uri;
                  final boolean isSamePlayer = item.isSameAs(audioInfo);
                  if (activity.cacheService.isDownloaded(key))
                  {
                     final CacheItem cacheItem = activity.cacheService.getCacheItem(key);
                     // A locked entry stays locked only while caching is on and its file exists.
                     // An unlocked DOWNLOADED entry is locked when both hold, and otherwise reset
                     // to NONE. Example: caching turned off with a file still on disk makes a
                     // locked entry unlocked.
                     if (cacheItem.locked)
                     {
                        if (!(cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName)))
                        {
                           activity.cacheService.setLocked(key, false);
                           modified = true;
                        }
                     } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                     {
                        if (cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName))
                        {
                           activity.cacheService.setLocked(key, true);
                        } else
                        {
                           activity.cacheService.setStatus(key, CacheItem.CacheState.NONE);
                        }
                        modified = true;
                     }
                     final CacheItem.CacheState state = cacheItem.state;
                     // Queued entries start downloading only when auto download is enabled and the
                     // item is downloadable and not a live stream. Otherwise any PLAYING or
                     // STREAMING mark on an item that is not the service's current track of this
                     // playlist becomes STOPPED.
                     if (queueingEnabled && state == CacheItem.CacheState.QUEUED)
                     {
                        if (item.isDownloadable() && !item.type.isLiveStream())
                        {
                           activity.cacheService.downloadFile(item.uri);
                        }
                     } else
                     {
                        if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                        {
                           if (!playlistIsActive || !isSamePlayer)
                           {
                              activity.cacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                              modified = true;
                           }
                        }
                     }
                  }
                  // The service's current item gets STREAMING or PLAYING while it plays, or PAUSED
                  // while paused. Other states leave the record as it is.
                  if (playlistIsActive)
                  {
                     if (isSamePlayer)
                     {
                        if (activity.audioService.isPlaying())
                        {
                           if (activity.audioService.isStreaming())
                           {
                              activity.cacheService.setStatus(key, CacheItem.CacheState.STREAMING);
                           } else
                           {
                              activity.cacheService.setStatus(key, CacheItem.CacheState.PLAYING);
                           }
                           modified = true;
                        } else
                        {
                           if (activity.audioService.isPaused())
                           {
                              activity.cacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                              modified = true;
                           }
                        }
                     }
                  }
               }
            } else
            {
               // Without a bound playback service, only the lock and DOWNLOADED reconciliation
               // runs, because play states cannot be checked.
               final int numRows = activity.currentPlaylist.size();

               for (int i = 0; i < numRows; i++)
               {
                  if (isCancelled())
                  {
                     break;
                  }

                  final AudioItem item = activity.currentPlaylist.getItem(i);
                  if (item == null)
                  {
                     continue;
                  }
                  final String key = item.uri;
                  if (activity.cacheService.isDownloaded(key))
                  {
                     final CacheItem cacheItem = activity.cacheService.getCacheItem(key);
                     if (cacheItem.locked)
                     {
                        if (!(cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName)))
                        {
                           activity.cacheService.setLocked(key, false);
                           modified = true;
                        }
                     } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                     {
                        if (cachingEnabled && activity.isCacheFilePresent(cacheItem.fileName))
                        {
                           activity.cacheService.setLocked(key, true);
                        } else
                        {
                           activity.cacheService.setStatus(key, CacheItem.CacheState.NONE);
                        }
                        modified = true;
                     }
                  }
               }
            }
         }

         return modified;
      }

      @Override
      protected void onPostExecute(final Boolean modified)
      {
         if (!isCancelled() && modified)
         {
            if (activity.recyclerView != null)
            {
               RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
         }
      }

      @Override
      protected void onCancelled()
      {
      }
   }

   /**
    * Each tick alternates the time view between visible and invisible. startBlinking runs it while
    * paused, and stopBlinking stops it and leaves the time visible.
    */
   private final BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
   {
      @Override
      public void run()
      {
         if (timeView != null)
         {
            if (blinkOn)
            {
               timeView.setVisibility(View.VISIBLE);
            } else
            {
               timeView.setVisibility(View.INVISIBLE);
            }
            blinkOn = !blinkOn;
         }
      }
   });

   private void startBlinking()
   {
      if (blinkTimer != null)
      {
         blinkTimer.start();
      }
   }

   private void stopBlinking()
   {
      if (blinkTimer != null && timeView != null)
      {
         blinkTimer.stop();
         timeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Fetches the seek bar if it was dropped in onStop, then sets both it and the time text back to
    * zero.
    */
   private void resetProgress()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }
      setTimeText("0:00");
   }

   /**
    * Returns false for a missing cache service or an empty file name. Otherwise it checks whether
    * a file exists at the path the cache service gives for that name.
    */
   private boolean isCacheFilePresent(String fileName)
   {
      return cacheService != null && fileName != null && fileName.length() > 0
            && new File(cacheService.getFilePath(fileName)).exists();
   }

   /**
    * Hands a playlist to the service while keeping the track the service is on. The stored index
    * is recomputed when the service's index is -1 or points to a different item than its current
    * one. The current item is then searched in our playlist first as an item and then by uri.
    * Example: the service says index 3 but its current item sits at 5 in the loaded list, so 5
    * becomes current.
    */
   private void syncPlaylistWithService(Playlist playlist)
   {
      if (audioService == null || playlist == null)
      {
         return;
      }
      // If the service holds a different playlist, this method returns without handing ours over.
      // If the service holds another copy of the same playlist, the current track
      // index is carried over before the hand-off. If the service has no playlist, ours is simply
      // installed.
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
         Playlist.prepare();
         if (servicePlaylist != currentPlaylist)
         {
            if (!servicePlaylist.isSameAs(playlist))
            {
               return;
            }
            int loadedTrack = servicePlaylist.getCurrentIndex();
            if (loadedTrack == -1 || !AudioItem.areSame(servicePlaylist.getItem(loadedTrack), audioService.getCurrentItem()))
            {
               final AudioItem key = audioService.getCurrentItem();
               if (key != null)
               {
                  loadedTrack = playlist.indexOf(key);
                  if (loadedTrack == -1)
                  {
                     loadedTrack = playlist.indexOf(key.uri);
                  }
               } else
               {
                  loadedTrack = -1;
               }
            }
            if (playlist.isValidIndex(loadedTrack))
            {
               playlist.setCurrentIndex(loadedTrack);
            }
         }
         // Copies the service's playback state into the playlist, so saveState and the list rows
         // reflect it.
         playlist.playerState = audioService.getState();
      }
      audioService.setPlaylist(playlist);
      audioService.playerType = 3;
   }

   /**
    * Creates the adapter on first use with this screen's row layout, or swaps in the new playlist,
    * and restores the scroll. Once both the playlist and the service exist, it plays either the
    * explicit autoPlayTrack or, on a fresh start, track 0. This happens only when the service is
    * stopped, or paused on a different playlist, so playback the user already has is not
    * interrupted.
    */
   private void updateAdapter()
   {
      if (recyclerView == null)
      {
         return;
      }
      if (recyclerView.getAdapter() == null)
      {
         recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_shoutcastradio_1578044210_79feed9ae6));
      } else
      {
         final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
         if (adapter != null)
         {
            adapter.setPlaylist(currentPlaylist);
         }
      }

      restoreListScroll();

      if (currentPlaylist != null && audioService != null)
      {
         if (autoPlayTrack >= 0)
         {
            final boolean playlistIsActive = currentPlaylist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive))
            {
               playItem(autoPlayTrack);
            }
            // The request is consumed even when nothing was played, so it cannot fire again later.
            autoPlayTrack = -1;
         } else
         {
            if (!autoPlayFirst)
            {
               return;
            }
            final boolean playlistIsActive = currentPlaylist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive))
            {
               playItem(0);
            }
         }
         autoPlayFirst = false;
      }
   }

   /**
    * Scrolls to the row stored by saveState in the activity-private preferences, or to row 0 when
    * none was stored.
    */
   private void restoreListScroll()
   {
      final SharedPreferences savedState = this.getPreferences(Context.MODE_PRIVATE);
      if (savedState == null)
      {
         return;
      }
      final int savedListIndex = savedState.getInt("listIndex", 0);
      if (this.layoutManager != null)
      {
         this.layoutManager.scrollToPosition(savedListIndex);
      }
   }

   /**
    * Stores the first fully visible row, where -1 for an empty or partly visible list becomes 0.
    * With a playlist it also stores the player state name and the current track. commit writes
    * synchronously before returning.
    */
   private void saveState()
   {
      if (this.layoutManager == null)
      {
         return;
      }
      int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == -1)
      {
         listIndex = 0;
      }
      final SharedPreferences savedState = this.getPreferences(Context.MODE_PRIVATE);
      if (savedState == null)
      {
         return;
      }
      final SharedPreferences.Editor editor = savedState.edit();
      if (editor == null)
      {
         return;
      }
      editor.putInt("listIndex", listIndex);

      if (currentPlaylist != null)
      {
         editor.putString("playerState", currentPlaylist.playerState.name());
         editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
      }

      editor.commit();
   }

   /**
    * True only when the service and playlist both exist and the service's playlist matches ours by
    * isSameAs. Most display updates and every broadcast reaction depend on it.
    */
   private boolean isPlaylistActive()
   {
      return !(this.audioService == null || this.currentPlaylist == null
            || !this.currentPlaylist.isSameAs(this.audioService.getPlaylist()));
   }

   /**
    * Expands the refresh item's action view when the menu already exists. Otherwise the request is
    * remembered in progressPending for onCreateOptionsMenu.
    */
   private void startProgress()
   {
      boolean pending = true;

      if (refreshItem != null)
      {
         android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
         pending = false;
      }

      progressPending = pending;
   }

   private void stopProgress()
   {
      if (refreshItem != null)
      {
         android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
      }

      progressPending = false;
   }

   /**
    * With a title, album, artist and year are added in brackets, separated by commas, followed by
    * the uri when the item has one. Example: title "Song", album "A", no artist, year "1999" gives
    * "Song (A, 1999)". Without a title only the uri is used, or an empty text when there is no
    * uri. The result is always wrapped in the listening_to string.
    */
   private String buildNowPlayingText(AudioItem audioItem)
   {
      String nowPlaying = "";
      if (audioItem != null)
      {
         nowPlaying = audioItem.title;
         if (nowPlaying == null || nowPlaying.length() <= 0)
         {
            nowPlaying = audioItem.uri;
            if (nowPlaying != null && nowPlaying.length() > 0)
            {
               nowPlaying = audioItem.uri;
            } else
            {
               nowPlaying = "";
            }
         } else
         {
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasAlbum || hasArtist || hasYear)
            {
               nowPlaying += " (";
               if (hasAlbum)
               {
                  nowPlaying += album;
                  if (hasArtist)
                  {
                     nowPlaying += ", " + artist;
                  }
                  if (hasYear)
                  {
                     nowPlaying += ", " + year;
                  }
               } else if (hasArtist)
               {
                  nowPlaying += artist;
                  if (hasYear)
                  {
                     nowPlaying += ", " + year;
                  }
               } else if (hasYear)
               {
                  nowPlaying += year;
               }
               nowPlaying += ")";
            }
            if (audioItem.hasUrl())
            {
               if (nowPlaying.length() > 0)
               {
                  nowPlaying += " ";
               }
               nowPlaying += audioItem.uri;
            }
         }
      }
      nowPlaying = getString(R.string.listening_to, nowPlaying);
      return nowPlaying;
   }

   /**
    * Always yields "radio_event".
    */
   private static String getEventName()
   {
      final String eventName = "Radio".toLowerCase() + "_event";
      return eventName;
   }

   /**
    * Places currentPlaylist in the manager's static loaded-playlist slot first, then starts the
    * SAVE action with this screen's playlist file name.
    */
   private void savePlaylistFile()
   {
      final Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.action.SAVE", null,
            this, Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044210_79feed9ae6_playlist.json");
      Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.setLoadedPlaylist(currentPlaylist);
      startService(intent);
   }

   /**
    * Puts an empty builder result with this screen's key, AUTOMATIC source, current shuffle mode
    * and repeat OFF in the manager's slot. It then starts EXPAND with the four resource array ids
    * and asks for the result to be saved to the playlist file. The spinner runs until
    * PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
    */
   private void expandPlaylist()
   {
      final Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044210_79feed9ae6.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.class);
      final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
      builder.key = "Shoutcastradio_1578044210_79feed9ae6/radio_playlist_48";
      builder.source = Playlist.PlaylistSource.AUTOMATIC;
      builder.shuffleMode = getShuffleMode();
      builder.repeatMode = Playlist.RepeatMode.OFF;
      builder.id = getClass().getName();
      Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.setLoadedPlaylist(builder.build());
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044210_79feed9ae6_track_files);
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044210_79feed9ae6_track_titles);
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044210_79feed9ae6_track_descriptions);
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044210_79feed9ae6_track_types);
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044210_79feed9ae6_playlist.json");
      intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      startProgress();
   }

   /**
    * The mode comes from our playlist, then from the service, and is SEQUENTIAL when neither
    * exists.
    */
   private Playlist.ShuffleMode getShuffleMode()
   {
      Playlist.ShuffleMode shuffleMode = null;
      if (null == shuffleMode)
      {
         if (currentPlaylist != null)
         {
            shuffleMode = currentPlaylist.shuffleMode;
         } else
         {
            if (audioService != null)
            {
               shuffleMode = audioService.getShuffleMode();
            } else
            {
               shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
         }
      }
      return shuffleMode;
   }

   /**
    * False for a null uri or for the uri whose stats last failed, so a failing station's stats are
    * requested only once in a row.
    */
   private boolean isNewHtml(String html)
   {
      boolean newHtml = html != null && !html.equals(lastBadHtml);
      return newHtml;
   }

   /**
    * Clears the lookup state at once and posts the dialog work through the handler. The title gets
    * two line separators and the current song appended when the stats carry one. The stats block
    * lists online or offline (a nonzero status means online), current and unique listeners, peak,
    * maximum and bitrate. Null stats or the shared empty instance leave the stats section blank.
    */
   private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
   {
      trackInfoTask = null;
      trackInfoItem = null;
      if (handler != null)
      {
         Runnable showInfo = new Runnable()
         {
            @Override
            public void run()
            {
               removeDialog(DIALOG_GETTING_TRACK_INFO);

               if (stats == null || stats == ShoutcastStats.empty())
               {
                  trackInfoTitle = item.title;
                  trackInfoShoutcast = "";
               } else
               {
                  final String lineSeparator = System.getProperty("line.separator");
                  if (stats.getSongTitle().length() > 0)
                  {
                     trackInfoTitle = item.title + lineSeparator + lineSeparator
                           + stats.getSongTitle();
                  } else
                  {
                     trackInfoTitle = item.title;
                  }
                  trackInfoShoutcast = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + lineSeparator + getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator + getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator + getString(R.string.metadata_bitrate, stats.bitrate);
               }

               trackInfoArtist = "";
               trackInfoAlbum = "";
               trackInfoYear = "";
               trackInfoDescription = item.description;
               trackInfoScrollY = 0;
               showingTrackInfo = true;
               showDialog(DIALOG_TRACK_INFO);
               isNewHtml(item.uri);
            }
         };
         handler.post(showInfo);
      }
   }

   /**
    * Applies the mode to both our playlist and the service's playlist, so the two stay in step.
    * The mode name is stored under PLAYLIST_MODE, and a toast is shown only when a message is
    * given.
    */
   private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message)
   {
      if (currentPlaylist != null)
      {
         currentPlaylist.shuffleMode = shuffleMode;
      }
      Playlist servicePlaylist = null;
      if (audioService != null)
      {
         servicePlaylist = audioService.getPlaylist();
      }
      if (servicePlaylist != null)
      {
         servicePlaylist.shuffleMode = shuffleMode;
      }
      SharedPreferences prefs = getPrefs();
      if (prefs != null)
      {
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null)
         {
            prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
            prefsEditor.commit();
         }
      }
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   /**
    * Sets the mode on the service through its setter and on our playlist directly, then stores the
    * name under REPEAT_MODE.
    */
   private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }
      if (currentPlaylist != null)
      {
         currentPlaylist.repeatMode = repeatMode;
      }
      SharedPreferences prefs = getPrefs();
      if (prefs != null)
      {
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if (prefsEditor != null)
         {
            prefsEditor.putString("REPEAT_MODE", repeatMode.name());
            prefsEditor.commit();
         }
      }
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   /**
    * Moves the selection, then sends the play action for that index, provided the adapter returns
    * an item and the service is bound. Nulling titleView makes updateNowPlaying rewrite the title
    * from the service. When the connection has dropped, the play intent itself is used to bind
    * again, and the display refresh waits for onServiceConnected.
    */
   private void playItem(final int itemId)
   {
      if (currentPlaylist != null)
      {
         currentPlaylist.setCurrentIndex(itemId);
      }
      final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      final AudioItem item = adapter == null ? null : adapter.getItem(itemId);

      if (item != null && audioService != null)
      {
         audioService.setPlaylist(currentPlaylist);
         audioService.playerType = 3;
         audioService.setAutoPlay(false);
         final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
         startService(intent);
         titleView = null;
         if (!serviceBound)
         {
            serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         } else
         {
            updateNowPlaying();
         }
      }
   }

   /**
    * Refreshes the controls only for our active playlist. The title is written only when titleView
    * is null, which is right after playItem or onStop. A position of -1 shows 0:00. While playing,
    * progressUpdater is scheduled one second later to keep the time moving.
    */
   private void updateNowPlaying()
   {
      if (audioService != null && isPlaylistActive())
      {
         if (audioService.hasTrack())
         {
            if (titleView == null)
            {
               setTitleText(audioService.getNowPlayingText());
            }
            final int position = audioService.getPosition();
            setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

            if (audioService.isPlaying() && timeView != null)
            {
               timeView.postDelayed(progressUpdater, 1000L);
            }
         } else
         {
            setTimeText("0:00");
         }

         updatePlayButtons(audioService.isPlaying());
      }
   }

   @Override
   public final void onItemClick(final int itemId)
   {
      // Negative positions from the adapter are ignored.
      if (itemId < 0)
      {
         return;
      }
      playItem(itemId);
      getEventName();
      getActivityTitleForAnalytics();
   }

   /**
    * Finds the time view on first use, and again whenever it has been dropped.
    */
   private void setTimeText(String timeText)
   {
      if (timeView == null)
      {
         timeView = (TextView) findViewById(R.id.time_current);
      }
      if (timeView != null)
      {
         timeView.setText(timeText);
      }
   }

   private void setTitleText(String titleText)
   {
      statusText = titleText;
      if (titleView == null)
      {
         titleView = (TextView) findViewById(R.id.track_title);
      }
      if (titleView != null)
      {
         titleView.setText(titleText);
      }
   }

   /**
    * The playing flag counts only for our active playlist. Example: the service plays another
    * playlist, so the play button shows and pause is hidden.
    */
   private void updatePlayButtons(boolean isPlaying)
   {
      isPlaying = isPlaying && isPlaylistActive();
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         if (isPlaying)
         {
            playButton.setVisibility(View.GONE);
         } else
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
         if (isPlaying)
         {
            pauseButton.setVisibility(View.VISIBLE);
         } else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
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

   /**
    * Takes the service from the binder's serviceRef, refreshes the controls and blinks when
    * paused. When the service already holds a non-empty playlist matching ours, that instance is
    * adopted, so index and state are shared; otherwise ours is handed over. It then gets the same
    * one-time autoplay chance as updateAdapter, which covers the case where the service connects
    * after the playlist is ready.
    */
   private ServiceConnection audioConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName className, final IBinder binder)
      {
         final ServiceBinder serviceBinder = (ServiceBinder) binder;
         audioService = (AudioService) serviceBinder.serviceRef.get();
         serviceBound = true;

         updateNowPlaying();

         if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused)
         {
            startBlinking();
         }

         if (currentPlaylist != null && audioService != null)
         {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
               if (currentPlaylist.isSameAs(servicePlaylist))
               {
                  currentPlaylist = servicePlaylist;

                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);

                  final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                  if (adapter != null)
                  {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            } else
            {
               audioService.setPlaylist(currentPlaylist);
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
            }

            // Playback may start only when the service is stopped, or paused on a playlist that is
            // not ours. Example: paused on this same playlist gives false, so the paused track is
            // not replaced.
            final boolean mayAutoPlay = audioService.isStopped()
                  || (audioService.isPaused() && !currentPlaylist.isSameAs(audioService.getPlaylist()));
            if (autoPlayTrack >= 0)
            {
               if (mayAutoPlay)
               {
                  playItem(autoPlayTrack);
               }
               autoPlayTrack = -1;
               autoPlayFirst = false;
               return;
            }
            if (autoPlayFirst)
            {
               if (mayAutoPlay)
               {
                  playItem(0);
               }
               autoPlayFirst = false;
            }
         }
      }

      // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
      @Override
      public void onServiceDisconnected(ComponentName className)
      {
         serviceBound = false;
      }
   };

   /**
    * The menu item id is the list position and the group id selects the action, which
    * onContextItemSelected reads back: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
    * The ringtone entry also requires isWifiOnly to be true.
    */
   @Override
   public final void onCreateItemContextMenu(ContextMenu menu, final int position)
   {
      if (currentPlaylist != null && currentPlaylist.isValidIndex(position))
      {
         final AudioItem item = currentPlaylist.getItem(position);
         if (item != null)
         {
            menu.setHeaderTitle(item.title);

            menu.add(6, position, 0,
                  R.string.audio_context_menu_track_info);
         } else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled && isWifiOnly())
         {
            menu.add(1, position, 0,
                  R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled)
         {
            menu.add(2, position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled)
         {
            menu.add(3, position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled)
         {
            menu.add(4, position, 0,
                  R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Selects "audio_cache.dat" as the cache file, then merges in this screen's own cache file.
    * After that it starts a CacheSyncTask to reconcile the records with the playlist.
    */
   private ServiceConnection cacheConnection = new ServiceConnection()
   {
      @Override
      public void onServiceConnected(ComponentName className, final IBinder binder)
      {
         final ServiceBinder serviceBinder = (ServiceBinder) binder;
         cacheService = (AudioCacheService) serviceBinder.serviceRef.get();
         cacheBound = true;

         cacheService.selectFile("audio_cache.dat");
         cacheService.mergeAndDelete("Shoutcastradio_1578044210_79feed9ae6_cache.dat");
         cacheSyncTask = new CacheSyncTask(Shoutcastradio_1578044210_79feed9ae6.this);
         cacheSyncTask.execute();
      }

      @Override
      public void onServiceDisconnected(ComponentName className)
      {
         cacheBound = false;
         trackInfoLoader = null;
      }
   };

   /**
    * The item id carries the list position, and -1 goes to the base class. Group 6 stores the item
    * and shows the progress dialog, whose preparation runs the lookup. Groups 1 to 3 first ensure
    * write-settings access and then the storage permission. The higher groups drive cache
    * downloads, playback and cache deletion for the chosen row. Unknown groups fall through to
    * super.
    */
   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      final int position = item.getItemId();
      if (position == -1)
      {
         return super.onContextItemSelected(item);
      }
      final int groupId = item.getGroupId();
      if (groupId == 6)
      {
         // Track info
         if (currentPlaylist != null)
         {
            final AudioItem mediaItem = currentPlaylist.getItem(position);
            if (mediaItem != null)
            {
               trackInfoItem = mediaItem;
               showDialog(DIALOG_GETTING_TRACK_INFO);
            }
         }
         return true;
      }

      switch (groupId)
      {
         case 1:
            if (ringtoneEnabled)
            {
               if (canWriteSettings())
               {
                  setAsSoundWithPermission(REQUEST_CODE_EXTERNAL_RINGTONE, position);
               } else
               {
                  requestWriteSettings(REQUEST_CODE_EXTERNAL_RINGTONE, position);
               }
            }
            break;
         case 2:
            if (notificationEnabled)
            {
               if (canWriteSettings())
               {
                  setAsSoundWithPermission(REQUEST_CODE_EXTERNAL_NOTIFICATION, position);
               } else
               {
                  requestWriteSettings(REQUEST_CODE_EXTERNAL_NOTIFICATION, position);
               }
            }
            break;
         case 3:
            if (alarmEnabled)
            {
               if (canWriteSettings())
               {
                  setAsSoundWithPermission(REQUEST_CODE_EXTERNAL_ALARM, position);
               } else
               {
                  requestWriteSettings(REQUEST_CODE_EXTERNAL_ALARM, position);
               }
            }
            break;
         case 4:
            if (shareEnabled)
            {
               Intent toIntent = null;
               if (currentPlaylist != null)
               {
                  final AudioItem mediaItem = currentPlaylist.getItem(position);
                  if (mediaItem != null)
                  {
                     // Uses the same text as the options menu's share fallback, with the app name
                     // when the built text is empty.
                     String nowPlaying = buildNowPlayingText(mediaItem);
                     if (nowPlaying.length() == 0)
                     {
                        String packageName = AppInfo.getAppName(this, iconColor);
                        nowPlaying = getString(R.string.listening_to, packageName);
                     }

                     toIntent = new Intent(Intent.ACTION_SEND);
                     toIntent.setType("text/plain");
                     toIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                  } else
                  {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (toIntent != null)
               {
                  startActivity(toIntent);
               }
            }
            break;
         case 11:
            // Download into the cache, then play
            if (currentPlaylist != null)
            {
               final AudioItem audioItem = currentPlaylist.getItem(position);
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
               {
                  // Each PendingIntent gets a fresh request code from IdGenerator. PendingIntents
                  // with equal intents and the same request code are treated as one, and extras do
                  // not count toward equality, so a shared code could hand an earlier track's
                  // extras to this one.
                  final int requestCode = IdGenerator.next();
                  final Playlist playlist = currentPlaylist;
                  final String uriDescription = audioItem.title;
                  final Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                  if (playlist != null)
                  {
                     intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", playlist.id);
                  }
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                        Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.getActionPrefix());
                  if (uriDescription != null && !uriDescription.isEmpty())
                  {
                     intent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", uriDescription);
                  }

                  // Also wraps a LOAD request for this screen's playlist file in a PendingIntent
                  // and attaches it to the play intent.
                  final Intent loadIntent = Shoutcastradio_1578044210_79feed9ae6_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578044210_79feed9ae6_playlist.json");
                  intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                  final PendingIntent pendingPlayIntent = PendingIntent.getService(this,
                        requestCode, intent, 0);

                  // The play PendingIntent goes to the cache service as the action to fire after
                  // the download. When the cache service is not bound, it is sent through a
                  // DOWNLOAD intent with AUTOPLAY set.
                  if (pendingPlayIntent != null)
                  {
                     if (cacheService != null)
                     {
                        cacheService.download(audioItem.uri, false, true, pendingPlayIntent);
                     } else
                     {
                        final Intent cacheServiceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                        cacheServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                        cacheServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                        startService(cacheServiceIntent);
                     }
                     getEventName();
                     getActivityTitleForAnalytics();
                  } else
                  {
                     Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                  }
               }
            }
            break;
         case 12:
            // Download into the cache
            if (currentPlaylist != null)
            {
               final AudioItem audioItem = currentPlaylist.getItem(position);
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
               {
                  // Without a bound cache service the download is requested by intent with
                  // AUTOPLAY false; otherwise the bound service is called directly.
                  if (cacheService == null)
                  {
                     final Intent cacheServiceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     cacheServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                     cacheServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                     startService(cacheServiceIntent);
                  } else
                  {
                     cacheService.downloadFile(audioItem.uri);
                  }
               }
            }
            break;
         case 13:
            // Cancelling needs the bound cache service; otherwise nothing happens.
            if (currentPlaylist != null && cacheService != null)
            {
               final AudioItem audioItem = currentPlaylist.getItem(position);
               if (audioItem != null)
               {
                  cacheService.cancelDownload(audioItem.uri);
               }
            }
            break;
         case 14:
         case 15:
            playItem(position);
            getEventName();
            getActivityTitleForAnalytics();
            break;
         case 16:
            // Pause
            if (audioService != null && currentPlaylist != null
                  && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position))
            {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
         case 17:
            // Stop
            if (audioService != null && currentPlaylist != null
                  && currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position))
            {
               audioService.playerType = 3;
               audioService.setAutoPlay(false);
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
         case 18:
            // Remove
            if (audioService != null && currentPlaylist != null)
            {
               // When the row is the track being played, playback is stopped directly. In either
               // case the saved progress for the row's uri is reset to 0 in the cache, and the
               // list is redrawn when anything changed.
               boolean changed = false;
               if (currentPlaylist.isSameAs(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position))
               {
                  audioService.playerType = 3;
                  audioService.setAutoPlay(false);
                  audioService.stopPlayback();
                  if (cacheService != null)
                  {
                     cacheService.setProgress(currentPlaylist.getUri(position), 0);
                  }
                  changed = true;
               } else if (cacheService != null)
               {
                  cacheService.setProgress(currentPlaylist.getUri(position), 0);
                  changed = true;
               }
               if (changed)
               {
                  final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            // Delete the cached file
            if (currentPlaylist != null)
            {
               final AudioItem audioItem = currentPlaylist.getItem(position);
               if (audioItem != null)
               {
                  // Deletion goes to the bound cache service, or by DELETE intent when it is not
                  // bound.
                  if (cacheService == null)
                  {
                     final Intent cacheServiceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     cacheServiceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                     startService(cacheServiceIntent);
                  } else
                  {
                     cacheService.deleteFile(audioItem.uri);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
      }
      return true;
   }

   public class AudioCacheServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
      }
   }

   public class SetRingtoneReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();
         if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
         {
            "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

   /**
    * Ignores every broadcast unless the service plays our playlist. A state change updates the
    * title, buttons, blinking and progress, then redraws the list so the rows show the new state.
    * Position, now playing text and error broadcasts update the time and title.
    */
   public class AudioServiceReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();
         if (!isPlaylistActive())
         {
            return;
         }
         if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
         {
            final String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
            intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws for a state name that is not a PlaybackState member. Preparing
            // resets progress and shows pause. Stopped clears the title unless it shows no_track.
            // Playing refreshes everything. Paused shows play and starts blinking.
            switch (AudioService.PlaybackState.valueOf(state))
            {
               case Preparing:
                  if (audioService != null)
                  {
                     setTitleText(audioService.getNowPlayingText());
                  }
                  updatePlayButtons(true);
                  stopBlinking();
                  if (seekBar != null)
                  {
                     seekBar.setProgress(0);
                  }
                  setTimeText("0:00");
                  break;
               case Stopped:
                  resetProgress();
                  updatePlayButtons(false);
                  stopBlinking();
                  if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                  {
                     setTitleText("");
                  }
                  break;
               case Playing:
                  updateNowPlaying();
                  updatePlayButtons(true);
                  stopBlinking();
                  break;
               case Paused:
                  updatePlayButtons(false);
                  startBlinking();
                  break;
               default:
                  break;
            }

            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
         {
            if (seekBar != null)
            {
               // The seek position is used both as the bar value and as the formatted time, so the
               // bar and the time always show the same position.
               final int seekBarValue = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
               seekBar.setProgress(seekBarValue);
               setTimeText(TimeFormatter.format(seekBarValue));
            } else
            {
               final int seekBarValue = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
               setTimeText(TimeFormatter.format(seekBarValue));
            }
         } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String text = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");

            // An empty text shows no_track. While the service is stopped, a real text is replaced
            // by blank unless no_track is already shown, which matches what the Stopped state does
            // to the title.
            if (text == null || text.length() == 0)
            {
               text = getString(R.string.no_track);
            } else
            {
               if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
               {
                  if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                  {
                     text = "";
                  }
               }
            }

            setTitleText(text);
         } else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
               && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
         {
            final String error = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
            if (error != null)
            {
               setTitleText(error);
            }
         }
      }
   }

   /**
    * Moves the seek bar and time once, and reschedules itself one second later while the service
    * is still playing. The loop ends by itself once playback stops. A position of -1 shows 0:00.
    * It posts on the seek bar when present and on the time view otherwise.
    */
   private Runnable progressUpdater = new Runnable()
   {
      @Override
      public void run()
      {
         if (audioService != null)
         {
            if (seekBar != null)
            {
               final int position = audioService.getPosition();
               if (position != -1)
               {
                  seekBar.setProgress(position);
                  setTimeText(TimeFormatter.format(position));
               } else
               {
                  seekBar.setProgress(position);
                  setTimeText("0:00");
               }

               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            } else
            {
               final int position = audioService.getPosition();
               if (position != -1)
               {
                  setTimeText(TimeFormatter.format(position));
               } else
               {
                  setTimeText("0:00");
               }

               if (audioService.isPlaying())
               {
                  timeView.postDelayed(progressUpdater, 1000L);
               }
            }
         }
      }
   };
}
