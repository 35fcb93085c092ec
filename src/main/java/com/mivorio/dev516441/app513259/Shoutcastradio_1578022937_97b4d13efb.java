/*
 * Runs a radio-station list screen. It gets a playlist, shows it in a RecyclerView, and sends
 * play, pause, stop and track-change requests to a bound AudioService as start intents. onStart
 * binds the audio and cache services and registers three local broadcast receivers, and onStop
 * releases whichever of these are held. The audio connection callback adopts the service's
 * playlist when both describe the same list, and may auto-play either a track chosen by the launch
 * intent or the first track. Loading and expanding the playlist runs in a separate playlist
 * manager service, whose broadcasts hand the result back through its static last-playlist slot.
 * Row context menus open a track-info dialog fed by background tasks, share text, set a track as a
 * system sound after a permission flow, or drive cache downloads.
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
 * Serves as the click listener for the control buttons and as the playlist adapter's item-click
 * and context-menu listener, so taps on list rows and on the control bar both come back into this
 * activity.
 */
public class Shoutcastradio_1578022937_97b4d13efb extends MivorioActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
    {

    /**
     * Both are set in onCreate; the layout manager is also what saveListPosition reads and
     * restoreListPosition scrolls.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Static, so one checker is shared by every instance; isParentReachable asks it whether the
     * parent named "material" can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * The refresh menu item, captured only when needRefreshAction is true. showRefreshAction and
     * hideRefreshAction expand or collapse its action view, and null means the menu is not built
     * yet or the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a refresh that started before the menu existed, so onCreateOptionsMenu can show the
     * progress once it finds the item. It is saved and restored across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu; it follows playlistExpandable when
     * computed in onCreate and is otherwise restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. It decides whether
     * onCreate asks the manager service for the playlist or builds it directly, and whether onStop
     * saves the playlist file and onRestart refreshes ads.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;

    /**
     * True only for a fresh creation that did not come from the notification. The first point that
     * has both a playlist and the service plays track 0 if the service is idle, then clears the
     * flag.
     */
    private boolean autoPlayOnStart;

    /**
     * Looked up lazily and reused by updatePlayButtons, which shows exactly one of play and pause
     * at a time.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Stores the text in statusText even when no view is found, so it still reaches
     * onSaveInstanceState. The title view is looked up again after playTrack or onStop drop the
     * cached reference.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Cached control views. trackTitleView and seekBar are nulled in onStop; seekBar is only
     * looked up again in the Stopped branch of AudioServiceReceiver, so other updates skip it
     * while it is null.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private SeekBar seekBar;

    /**
     * Both are replaced by applyTheme; themeAccentColor starts equal to themeColor and then comes
     * from the toolbar theme when that attribute resolves.
     */
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;
    /**
     * Last toolbar swatch received from the base class, used as the background of the music
     * controls.
     */
    private int toolbarColor;
    /**
     * -1 means not filled yet; onCreate sets it from AppInfo.getNameId, and the share handlers
     * pass it to AppInfo.getAppName when their text falls back to the app name.
     */
    int appColor = -1;

    /**
     * A parentPrimaryColor of -1 means no color was supplied, so the text color of the toolbar
     * theme is used; if that theme attribute resolves to 0, themeColor keeps its previous value.
     * The chosen color then tints the play, pause and stop icons and colors the title and time
     * texts.
     */
    private void applyTheme(int parentPrimaryColor) {
        if (parentPrimaryColor == -1) {
            int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                parentPrimaryColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                themeColor = parentPrimaryColor;
            }
        }
        else {
            themeColor = parentPrimaryColor;
        }

        themeAccentColor = themeColor;

        // The accent lookup receives themeColor as its fallback, so without a toolbar theme both
        // colors stay equal.
        int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            themeAccentColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), themeColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN keeps the icon's own alpha shape and replaces all of its pixels' color with
            // themeColor.
            playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(themeColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(themeColor);
        }

        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A toolbarColor of -1 leaves the control bar background as it was, but applyTheme runs in
     * both cases so the icons and texts still follow parentPrimaryColor.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int parentPrimaryColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout controlLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlLayout != null) {
                controlLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyTheme(parentPrimaryColor);
    }

    /**
     * Gates the Share entry in the row context menu and its handler in onContextItemSelected.
     */
    private boolean shareEnabled = true;

    /**
     * Decides whether onCreateOptionsMenu keeps the share item as a toolbar action or removes it.
     */
    private boolean showShareAction = true;

    /**
     * serviceBinding is set before bindService so onStart and playTrack do not bind a second time
     * while a connection is pending; serviceBound is set in onServiceConnected. onStop clears both
     * after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Set when the cache service connects; onStart binds only while it is false, and onStop
     * unbinds only while it is true.
     */
    private boolean cacheBound;

    /**
     * Flipped by the blink runnable on each run; the time text is shown when it was true before
     * the flip and hidden when it was false.
     */
    private boolean blinkVisible = false;

    /**
     * Null until onServiceConnected and again after onDestroy; the handlers that use it check it
     * first and do nothing while it is null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;

    /**
     * Overwritten in onStart from PodcastPreferences, so the initial STREAM only holds before the
     * first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Each receiver is non-null exactly while it is registered with broadcastManager: created and
     * registered in onStart, unregistered and nulled in onStop.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * The playlist shown in the list. The service connection and setSyncPlaylist may hand this
     * same object to the service or replace it with the service's own instance, so changes made
     * through this field can also be seen by the service.
     */
    private Playlist playlist;
    /**
     * Reused, so a new message replaces the text of the toast already on screen rather than
     * queueing another.
     */
    private Toast toast = null;

    /**
     * Started when the cache service connects and cancelled and dropped in onStop.
     */
    private PlaylistCacheTask cacheTask;

    /**
     * Null or empty messages are ignored; the toast is created once with empty text and then only
     * has its text changed.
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
    protected String getActivityTypeForAnalytics() { return "Radio"; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578022937_97b4d13efb_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Reads the parent class names from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog each time
     * that dialog is shown.
     */
    private View trackInfoView;
    /**
     * Values shown by the track-info dialog. They are filled by the info listeners or
     * showTrackInfo, written to the instance state bundle, and read back in onCreate, so the
     * dialog can be refilled after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being fetched. It is set before showDialog(3), saved as a Parcelable,
     * and cleared when a result arrives, when loading fails, or when the progress dialog is
     * cancelled.
     */
    AudioItem pendingTrack;
    /**
     * The running info fetch. The stream, asset and HTML tasks are all stored here, so the
     * progress dialog's cancel listener and onDestroy can cancel whichever one is running.
     */
    TrackInfoTask infoTask;
    /**
     * A uri that isNewHtml compares against; a live stream whose uri equals it skips the stats
     * fetch and shows empty stats. It is saved and restored across recreation.
     */
    volatile String lastBadHtml;

    /**
     * Sound type and list row waiting for a permission decision; -1 means none. The dialog cancel
     * and negative paths, a finished grant and the permission result all reset both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionItem = -1;

    /**
     * Used both as permission request codes and as sound-type tags; setSoundWithPermission and
     * onRequestPermissionsResult map each one to a RingtoneManager type.
     */
    static final int RINGTONE_PERMISSION_REQUEST_CODE = 1;
    static final int NOTIFICATION_SOUND_PERMISSION_REQUEST_CODE = 2;
    static final int ALARM_SOUND_PERMISSION_REQUEST_CODE = 3;

    /**
     * Before API 23 write-settings access is granted at install time, so the runtime check only
     * runs on M and later.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        else {
            return true;
        }
    }

    /**
     * Each starts false; each one gates its set-as-sound entry in the context menu and the
     * matching handler.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    /**
     * Row index from the launch intent's AutoPlayTrack extra, or -1 for none. Whichever of
     * refreshAdapter and the service connection first has both a playlist and the service consumes
     * it once.
     */
    private int autoPlayTrack = -1;

    /**
     * A missing telephony manager is treated as a phone; otherwise any phone type other than NONE
     * counts. Setting a ringtone and offering the ringtone menu entry both depend on it.
     */
    private boolean isPhoneDevice() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Lower-cases the literal and appends a suffix, giving radio_event.
     */
    private static String getAnalyticsEvent() { return "Radio".toLowerCase() + "_event"; }

    private static boolean isRadioActivity() {
        return true;
    }

    private static boolean isPodcastActivity() {
        return false;
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * Always false here, so the service connection passes false to setAutoPlay when it adopts or
     * sets the playlist.
     */
    private static boolean isCacheEnabled() {
        return false;
    }

    /**
     * Repeat mode applied to playlists that arrive from the manager service, and used by the
     * repeat indicator when the playlist has none.
     */
    private static Playlist.RepeatMode getDefaultRepeatMode() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Creates the adapter the first time and later only swaps its playlist, so the row listeners
     * stay attached, then scrolls to the saved row. Once both the playlist and the service exist
     * it resolves any pending auto-play: the launch intent's track first, otherwise track 0 on a
     * fresh start.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1578022937_97b4d13efb));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist == null || audioService == null) {
            return;
        }
        if (autoPlayTrack >= 0) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean playing = playlist.isSameAs(servicePlaylist);
            // Plays only if the service is stopped, or paused on another playlist. Example: paused
            // on this same list means no auto-play, so reopening a paused station does not restart
            // it; paused on a different list means the requested track plays.
            if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        }
        else if (autoPlayOnStart) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean playing = playlist.isSameAs(servicePlaylist);
            if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                playTrack(0);
            }
        }
        // Cleared after the check, whether or not a track was played, so this path auto-plays at
        // most once per creation.
        autoPlayOnStart = false;
    }

    /**
     * A named preferences file, so any code opening the same name sees the shuffle and repeat
     * modes stored here. The list position instead uses getPreferences, which is private to this
     * activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
            "com.mivorio.dev516441.app513259.AudioActivity",
            MODE_PRIVATE);
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, which may be the same
     * object, then stores it under PLAYLIST_MODE with a synchronous commit before the optional
     * toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleModeNew, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleModeNew;
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleModeNew;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleModeNew.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored preference wins; otherwise the playlist's mode, then the service's mode, then
     * SEQUENTIAL. valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode
     * constant name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        String storedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (storedMode != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(storedMode);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to 0, scrolling to the top when nothing has been saved yet.
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION (no row fully visible) stored as 0.
     * When a playlist exists, it also records the playlist's player state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstIndex == RecyclerView.NO_POSITION) {
            firstIndex = 0;
        }

        SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed;
            ed = prefs.edit();

            if (ed != null) {
                ed.putInt("listIndex", firstIndex);
                if (playlist != null) {
                    AudioService.PlaybackState status = playlist.playerState;
                    ed.putString("playerState", status.name());
                    int trackIndex = playlist.getCurrentIndex();
                    ed.putInt("currentTrack", trackIndex);
                }
                ed.commit();
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist isSameAs
     * this one. Control updates and every AudioServiceReceiver event are skipped otherwise.
     */
    private boolean isPlayingThisPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist comparePlaylist = audioService.getPlaylist();
            if (playlist.isSameAs(comparePlaylist)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Display rotation recorded at creation.
     */
    private int lastRotation = -1;

    /**
     * Builds the controls, restores dialog and menu state, reads auto-play hints from the launch
     * intent, and either asks the playlist manager service to load the playlist or builds it from
     * resources straight away. Anything that needs the audio service is left to the bindings made
     * in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        boolean tempShowingTrackInfo = false;

        setToolbarTitle(R.string.Shoutcastradio_1578022937_97b4d13efb_activity_title);

        // The control bar is a ViewStub inflated with the radio controls layout. -1 is View.NO_ID,
        // so the inflated root keeps the id from its own layout instead of taking one from the
        // stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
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

        // setHasFixedSize tells RecyclerView that changes to the adapter's content do not change
        // the view's own size, so item changes need no full relayout.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appColor == -1) {
            appColor = AppInfo.getNameId(this);
        }

        // Restores the values written by onSaveInstanceState. A saved pendingTrack sets
        // tempShowingTrackInfo, which makes the playlist load below pass a maximum age of 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("ShowingTrackInfo")) {
                tempShowingTrackInfo = true;
            }
            showingTrackInfo = tempShowingTrackInfo;

            // The key must stay identical to the one written in onSaveInstanceState, or the value
            // is lost on recreation.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                tempShowingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Reapplied through setTrackTitle so the title view shows the saved text at once.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean autoPlayPending = false;
        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // Read only on a fresh creation; after recreation it is -1, so a rotation does not
            // replay the requested track.
            autoPlayTrack = savedInstanceState == null ? startingIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            boolean fromNotification = startingIntent.getBooleanExtra("fromNotification", false);
            autoPlayPending = fromNotification;
        }
        // False after recreation or when launched from the notification, so coming back through
        // the notification does not start playback.
        autoPlayOnStart = (savedInstanceState == null && !autoPlayPending);

        // When the manager service is not already loading, decide now how the playlist is
        // obtained; otherwise only the menu flags are restored and the refresh progress is shown
        // if the manager is expanding.
        if (!Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1578022937_97b4d13efb_track_types,
                R.array.Shoutcastradio_1578022937_97b4d13efb_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, passed as the maximum age; 0 is passed
                // instead while track info is showing or being fetched.
                final long maxAgeMillis;
                if (showingTrackInfo || tempShowingTrackInfo) {
                    maxAgeMillis = 0;
                }
                else {
                    maxAgeMillis = 24 * 60 * 60 * 1000;
                }
                // The playlist arrives later through PlaylistManagerReceiver as a LOADED or
                // NOT_LOADED broadcast; until then playlist stays null.
                Intent intent = new Intent(
                    "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager.action.LOAD",
                    null,
                    this,
                    Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.class);
                intent.putExtra(
                    "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                    "Shoutcastradio_1578022937_97b4d13efb_playlist.json");
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(intent);
            }
            else {
                // Builds the playlist synchronously from the file, title, description and type
                // arrays under a fixed key, with the stored shuffle mode and repeat off, and shows
                // it at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578022937_97b4d13efb/radio_playlist_34";

                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(
                    this,
                    R.array.Shoutcastradio_1578022937_97b4d13efb_track_files,
                    R.array.Shoutcastradio_1578022937_97b4d13efb_track_titles,
                    R.array.Shoutcastradio_1578022937_97b4d13efb_track_descriptions,
                    R.array.Shoutcastradio_1578022937_97b4d13efb_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        }
        else {
            // On a fresh creation the menu flags were not restored, so they are computed here;
            // after recreation the saved values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1578022937_97b4d13efb_track_types,
                    R.array.Shoutcastradio_1578022937_97b4d13efb_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(
            this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 makes applyTheme take its color from the toolbar theme until onToolbarSwatchReady
        // supplies one.
        applyTheme(-1);
    }

    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader trackInfoLoader;

    /**
     * True while the track-info dialog should be shown. It is set before showDialog(2), cleared by
     * the dialog's OK and cancel handlers, and saved so the dialog's fields are refilled after
     * recreation.
     */
    boolean showingTrackInfo;

    /**
     * Updates the seek bar (when found) and the time text from the service position, then reposts
     * itself every 1000 ms only while the service is playing, so the loop ends on its own after a
     * pause or stop. A position of -1 is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    isRadioActivity();
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Managed dialogs: 2 is the track-info dialog built around trackInfoView, 3 an indeterminate
     * progress dialog shown while info loads. These ids must match the showDialog and removeDialog
     * calls elsewhere.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        final Dialog dialog;

        switch(id)
        {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK and cancel both clear the flag, so a later recreation does not
                            // refill the dialog.
                            showingTrackInfo = false;
                        }
                    }
                    )
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    }
                    )
                    .create();

                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancels the fetch and removes dialog 3, so the next showDialog(3) runs
                        // onCreateDialog again and onPrepareDialog loads the new pendingTrack.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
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
     * Runs every time a managed dialog is about to be shown, after it is first created and on each
     * later showDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional field shows its heading, divider line and text only when it is
            // non-empty and hides all three otherwise; an empty title falls back to a generic
            // string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                        ? trackInfoTitle
                        : getString(R.string.track_has_no_title));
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                        // This branch is the only one that reapplies the saved scroll offset; a
                        // missing description leaves the dialog at its default scroll.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // restore the scroll position once the dialog is laid out
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
                else {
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
                return;
            }
        }
        else if (id == 3) {
            // Chooses how info is loaded for pendingTrack. Live streams fetch stream stats unless
            // their uri equals lastBadHtml, asset tracks read tags from the packaged file, and
            // other tracks go through HtmlInfoTask. With no pending track the progress dialog is
            // just removed.
            final AudioItem track = pendingTrack;
            if (track != null) {
                if (track.type.isLiveStream()) {
                    if (isNewHtml(track.uri)) {
                        pendingTrack = track;
                        StreamInfoTask.Listener statsListener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                showTrackInfo(track, stats);
                            }
                        };
                        StreamInfoTask statsTask = new StreamInfoTask(statsListener);
                        infoTask = statsTask;
                        statsTask.execute(new String[]{track.uri});
                        return;
                    }
                    // The uri matches lastBadHtml, so the dialog is shown at once with empty stats
                    // and no fetch.
                    showTrackInfo(track, ShoutcastStats.empty());
                    return;
                }
                pendingTrack = track;
                TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {
                    @Override
                    public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                        infoTask = null;
                        pendingTrack = null;
                        removeDialog(3);
                        // An empty tag title falls back to the playlist title; no stream stats
                        // apply, so that section is blanked.
                        trackInfoTitle = (title != null && title.length() > 0) ? title : track.title;
                        trackInfoAlbum = album;
                        trackInfoArtist = artist;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = track.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                // The path is folder/filename when the playlist has a non-empty folder. Example:
                // folder music and uri a.mp3 open music/a.mp3. If openFd throws IOException, the
                // catch shows a dialog with only the title and description.
                if (track.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(tagListener);
                    infoTask = assetTask;
                    try {
                        String filename = track.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingTrack = null;
                        if (uiHandler != null) {
                            // Posted, so removeDialog and showDialog run after onPrepareDialog has
                            // returned.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = track.title;
                                    trackInfoAlbum = "";
                                    trackInfoArtist = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = track.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                HtmlInfoTask remoteTask = new HtmlInfoTask(tagListener);
                infoTask = remoteTask;
                remoteTask.execute(new String[]{track.uri});
                return;
            }
            // No track to load, so the progress dialog is removed on the next pass of the UI
            // queue.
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

    /**
     * Builds "title (artist, album, year)" from the non-empty parts and appends the uri when the
     * track has one; with no title only the uri is used. Example: title Jazz, empty artist, album
     * Live, year 1999 gives "Jazz (Live, 1999)". The result goes into the listening_to format
     * string.
     */
    private String getNowPlayingText(AudioItem track) {
        String nowPlaying = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (track.hasUrl()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.uri;
                }
                nowPlaying = title;
            }
            else {
                String filename = track.uri;
                if (filename != null && filename.length() > 0) {
                    nowPlaying = track.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Empty body without a super call, so no leave-hint handling of the base class runs.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Looks the time view up again when the cached reference is null; a missing view leaves the
     * text unset.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Stores the sound type and row, then asks the user to open the system write-settings screen
     * for this package. Request code 50 brings the return to onActivityResult, which resumes the
     * request; the negative button or a cancel drops it.
     */
    private void requestWriteSettings(final int soundType, int itemID) {
        pendingPermissionType = soundType;
        pendingPermissionItem = itemID;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case android.content.DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(
                                Uri.parse("package:com.mivorio.dev516441.app513259"));
                            startActivityForResult(intent, 50);
                            break;
                        case android.content.DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionType = -1;
                            pendingPermissionItem = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingPermissionType = -1;
                    pendingPermissionItem = -1;
                }
            }
        );
    }

    /**
     * Share becomes a toolbar action with a fixed icon when showShareAction is set; otherwise it
     * is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // refreshItem is captured here. If a refresh started before the menu existed
        // (startProgressWhenReady), its progress is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            // Prefers the service's live now-playing text plus the current item's uri; otherwise
            // uses the playlist's current item; as a last resort names the app. The no_track text
            // counts as empty.
            case R.id.share: {
                String message = "";
                if (audioService != null && audioService.isActive()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.hasUrl()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += track.uri;
                    }
                }
                else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        message = getNowPlayingText(currentItem);
                    }
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(sharingIntent);
                handled = true;
                break;
            }

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // These cases leave handled false, so the item is also passed on to the base class.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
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

            // Saves the scroll position before expanding, because the expanded playlist later
            // replaces the adapter's data.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // Sends the stop action to the bound service; nothing is sent while it is not bound.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * All UI work is posted to uiHandler because this can be called from a stats task's listener.
     * With stats, the title gains the current song after a blank line, and the stats block lists
     * status, listeners, peak, maximum and bitrate on separate lines. With null or the empty()
     * value, only the station title shows.
     */
    private void showTrackInfo(final AudioItem track, final ShoutcastStats stats) {
        infoTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    final String eol = System.getProperty("line.separator");
                    String temp;
                    if (stats != null && stats != ShoutcastStats.empty()) {
                        if (stats.getSongTitle().length() > 0) {
                            trackInfoTitle = track.title + eol + eol + stats.getSongTitle();
                        }
                        else {
                            trackInfoTitle = track.title;
                        }
                        temp = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        temp += eol;
                        temp = temp + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners);
                        temp += eol;
                        temp = temp + getString(R.string.metadata_peak_listeners, stats.peakListeners);
                        temp += eol;
                        temp = temp + getString(R.string.metadata_max_listeners, stats.maxListeners);
                        temp += eol;
                        temp = temp + getString(R.string.metadata_bitrate, stats.bitrate);

                        trackInfoShoutcast = temp;
                    }
                    else {
                        trackInfoTitle = track.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = track.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * Writes the same keys onCreate reads. The scroll offset is read from the live dialog only
     * while it is showing; otherwise no offset is saved and it restores as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private String statusText;

    /**
     * Requires mounted external storage, a playlist and a valid row. Live streams are refused, and
     * so is a ringtone on a device without phone service. Otherwise SetRingtoneService receives
     * the track, the playlist folder and the ringtone type. Each failure shows a long toast.
     */
    private void setAsSound(int itemID, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem track = null;
            if (playlist != null) {
                if (playlist.isValidIndex(itemID)) {
                    track = playlist.getItem(itemID);
                }
                if (track != null) {

                    if (track.type.isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                    }
                    else {
                        if (isPhoneDevice() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                }
                else {
                    Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                        .show();
                }
            }
            else {
                Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            }
        }
        else {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than alarm, notification or ringtone.
     */
    private String getSoundTypeName(int ringtoneType) {
        int textId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                textId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                textId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                textId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(textId);
    }

    /**
     * Marks startIndex as current and gets the row's item from the adapter. If both the item and
     * the service exist, it hands the playlist to the service and starts it with the play action
     * and TRACK_INDEX. The same intent binds the service when it is not bound yet; otherwise
     * now-playing is refreshed directly.
     */
    private void playTrack(int startIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(startIndex);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(startIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", startIndex);
            startService(intent);
            // Dropping the cached view makes updateNowPlaying look it up again and rewrite the
            // title for the new track.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(
                    intent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The item id is the row position and the group id the action, matching the menu.add(group,
     * position, ...) calls in onCreateItemContextMenu. Handled groups return true; id -1 and other
     * groups go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                // Without write-settings access the user is sent to the system screen first; with
                // it, the storage permission is checked next.
                case 1: // set as ringtone
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(RINGTONE_PERMISSION_REQUEST_CODE, id);
                        }
                        else {
                            requestWriteSettings(RINGTONE_PERMISSION_REQUEST_CODE, id);
                        }
                    }
                    break;

                case 2: // set as notification sound
                    if (notificationSoundEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(NOTIFICATION_SOUND_PERMISSION_REQUEST_CODE, id);
                        }
                        else {
                            requestWriteSettings(NOTIFICATION_SOUND_PERMISSION_REQUEST_CODE, id);
                        }
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmSoundEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(ALARM_SOUND_PERMISSION_REQUEST_CODE, id);
                        }
                        else {
                            requestWriteSettings(ALARM_SOUND_PERMISSION_REQUEST_CODE, id);
                        }
                    }
                    break;
                // pendingTrack must be set before showDialog(3), because onPrepareDialog reads it
                // to choose a loader.
                case 6: // track info
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(id);
                        if (track != null) {
                            pendingTrack = track;
                            showDialog(3);
                        }
                    }
                    break;

                case 4: // share
                    if (shareEnabled) {
                        Intent sharingIntent = null;
                        int errorMessageId = 0;

                        if (playlist != null) {
                            AudioItem track = playlist.getItem(id);
                            if (track != null) {
                                String message = getNowPlayingText(track);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, AppInfo.getAppName(this, appColor));
                                }
                                sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                errorMessageId = R.string.error_could_not_get_selected_item;
                            }
                        }
                        else {
                            errorMessageId = R.string.error_no_playlist;
                        }
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                        else {
                            Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                // Builds a play PendingIntent for the audio service carrying the row index,
                // playlist id, manager prefix, an optional title and a PendingIntent that reloads
                // the playlist file, and gives it to the cache service to fire after the download.
                // Fresh request codes from IdGenerator keep these PendingIntents from replacing
                // each other.
                case 11: // download and play when done
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            int requestCode = IdGenerator.next();
                            Playlist plist = playlist;
                            String title = track.title;
                            Intent playIntent = new Intent(
                                "com.mivorio.dev516441.app513259.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", id);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (plist != null) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", plist.id);
                            }
                            playIntent.putExtra(
                                "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.getActionPrefix());

                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.createLoadIntent(
                                this,
                                "Shoutcastradio_1578022937_97b4d13efb_playlist.json");
                            playIntent.putExtra(
                                "com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(
                                    this,
                                    IdGenerator.next(),
                                    loadIntent,
                                    0));
                            PendingIntent playbackIntent = PendingIntent.getService(
                                this,
                                requestCode,
                                playIntent,
                                0);
                            if (playbackIntent != null) {
                                // Uses the bound cache service when present; otherwise starts it
                                // with a DOWNLOAD intent that carries the uri, the auto-play flag
                                // and the play PendingIntent as extras.
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                        track.uri,
                                        false,
                                        true,
                                        playbackIntent);
                                }
                                else {
                                    Intent intent = new Intent(
                                        "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playbackIntent);
                                    startService(intent);
                                }
                                getAnalyticsEvent();
                                getActivityTitleForAnalytics();
                            }
                            else {
                                Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
                            }
                        }
                    }
                    break;

                // Only downloadable items that are not live streams are queued, through the bound
                // service or a DOWNLOAD start intent with auto-play off.
                case 12: // download
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                    "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            else {
                                audioCacheService.downloadFile(track.uri);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: // cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.uri);
                        }
                    }
                    break;

                case 14:
                case 15: // play
                    playTrack(id);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    break;

                // Acts only when the service is playing this playlist and this row is its current
                // track, so pausing any other row does nothing.
                case 16: // pause
                    if (audioService != null && playlist != null) {
                        final Playlist servicePlaylist = audioService.getPlaylist();

                        if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null) {
                        final Playlist servicePlaylist = audioService.getPlaylist();

                        if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // If this row is the current track of the playing playlist, playback stops. When
                // the cache service is bound, the row's cache progress is reset to 0. The list is
                // redrawn whenever either step ran.
                case 18: // remove from queue
                    if (audioService != null && playlist != null) {
                        boolean updateView = false;
                        final Playlist servicePlaylist = audioService.getPlaylist();

                        if (playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(id)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(id), 0);
                            }
                            updateView = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(id), 0);
                            updateView = true;
                        }
                        if (updateView) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file through the bound service, or through a DELETE start
                // intent when the service is not bound.
                case 19: // delete from cache
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(id);
                        if (track != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                    "com.mivorio.dev516441.app513259.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                                startService(intent);
                            }
                            else {
                                audioCacheService.deleteFile(track.uri);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Second step after write-settings access. If storage write permission is missing, it explains
     * first when the system says a rationale is due, otherwise requests at once; soundType is the
     * request code, so onRequestPermissionsResult knows which sound to set. If granted, it sets
     * the matching sound and clears the pending request.
     */
    private void setSoundWithPermission(final int soundType, int itemID) {
        pendingPermissionType = soundType;
        pendingPermissionItem = itemID;

        int permissionCheck = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A switch matches by value, so this default placed first still
                            // applies only to buttons other than positive and negative.
                            switch (which) {
                                default: {
                                    pendingPermissionType = -1;
                                    pendingPermissionItem = -1;
                                    break;
                                }
                                case android.content.DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Shoutcastradio_1578022937_97b4d13efb.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                    break;
                                }
                                case android.content.DialogInterface.BUTTON_NEGATIVE: {
                                    pendingPermissionType = -1;
                                    pendingPermissionItem = -1;
                                    break;
                                }
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingPermissionType = -1;
                            pendingPermissionItem = -1;
                        }
                    }
                );
                return;
            }

            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                soundType);
        }
        else {
            int ringtoneType;
            switch (soundType) {
                case ALARM_SOUND_PERMISSION_REQUEST_CODE:
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsSound(itemID, ringtoneType);
                    break;

                case RINGTONE_PERMISSION_REQUEST_CODE:
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsSound(itemID, ringtoneType);
                    break;

                case NOTIFICATION_SOUND_PERMISSION_REQUEST_CODE:
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsSound(itemID, ringtoneType);
                    break;

                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionItem = -1;
        }
    }

    /**
     * Only the first result is checked because a single permission was requested. The row comes
     * from pendingPermissionItem, and both pending fields are cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int ringtoneType;
        switch (requestCode) {
            case ALARM_SOUND_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsSound( pendingPermissionItem, ringtoneType);
                }
                break;

            case RINGTONE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsSound( pendingPermissionItem, ringtoneType);
                }
                break;

            case NOTIFICATION_SOUND_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsSound( pendingPermissionItem, ringtoneType);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionItem = -1;
    }

    /**
     * Request 50 returns from the write-settings screen. The result code is ignored and access is
     * checked again directly; if granted, the stored request resumes at the storage-permission
     * step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingPermissionType != -1 && pendingPermissionItem != -1) {
                        setSoundWithPermission(pendingPermissionType, pendingPermissionItem);
                    }
                }
                else {
                    pendingPermissionType = -1;
                    pendingPermissionItem = -1;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument; the cancel
     * listener covers back presses and outside taps.
     */
    private void showPermissionDialog(
        String message,
        DialogInterface.OnClickListener buttonListener,
        DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, buttonListener)
            .setNegativeButton(android.R.string.cancel, buttonListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * False for null and for the uri recorded in lastBadHtml; true for any other uri.
     */
    private boolean isNewHtml(String filename) {
        return filename != null && !filename.equals(lastBadHtml);
    }

    /**
     * Runs in the background to reconcile cache-service records with the current playlist. It
     * unlocks entries whose file is gone or when caching is off, locks or resets downloaded
     * entries, starts queued downloads when auto-download is on, and marks the service's current
     * track as streaming, playing or paused. activity must be set before execute.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Shoutcastradio_1578022937_97b4d13efb activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean recyclerViewShouldUpdate = false;
            Playlist uiPlaylist = activity.playlist;
            if (uiPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean arePlaylistsSame = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the playlists differ, rows are compared with AudioItem.empty() rather
                    // than the service's current item.
                    AudioItem serviceTrack = arePlaylistsSame ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    // The loop checks isCancelled on every pass, so cancelling from onStop stops
                    // it between rows.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String filename = item.uri;
                            boolean sameTrack = item.isSameAs(serviceTrack);
                            if (activity.audioCacheService.isDownloaded(filename)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(filename);
                                // A locked entry stays locked only while caching is enabled and
                                // its file exists on disk; otherwise it is unlocked.
                                if (cacheItem.locked) {
                                    boolean isCached = cacheEnabled;
                                    if (isCached) {
                                        String cachePath = cacheItem.fileName;
                                        isCached = isCached(cachePath);
                                    }
                                    if (!isCached) {
                                        activity.audioCacheService.setLocked(filename, false);
                                        recyclerViewShouldUpdate = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isCached = cacheEnabled;
                                    if (isCached) {
                                        String cachePath = cacheItem.fileName;
                                        isCached = isCached(cachePath);
                                    }
                                    if (isCached) {
                                        activity.audioCacheService.setLocked(filename, true);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(filename, CacheItem.CacheState.NONE);
                                    }

                                    recyclerViewShouldUpdate = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading only when auto-download is on
                                // and the item is downloadable and not a live stream.
                                if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(item.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!arePlaylistsSame || !sameTrack) {
                                        activity.audioCacheService.setStatus(filename, CacheItem.CacheState.STOPPED);
                                        recyclerViewShouldUpdate = true;
                                    }
                                }
                            }
                            // The service's current track gets its live state; when it is neither
                            // playing nor paused its record is left unchanged.
                            if (arePlaylistsSame && sameTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(filename, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setStatus(filename, CacheItem.CacheState.PLAYING);
                                    }
                                    recyclerViewShouldUpdate = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(filename, CacheItem.CacheState.PAUSED);
                                    recyclerViewShouldUpdate = true;
                                }
                            }
                        }
                    }
                }
                else {
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItemAtPosition = activity.playlist.getItem(i);
                        if (audioItemAtPosition != null) {
                            String filename = audioItemAtPosition.uri;
                            if (activity.audioCacheService.isDownloaded(filename)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(filename);
                                if (cacheItem.locked) {
                                    boolean isCached = cacheEnabled;
                                    if (isCached) {
                                        String cachePath = cacheItem.fileName;
                                        isCached = isCached(cachePath);
                                    }
                                    if (!isCached) {
                                        activity.audioCacheService.setLocked(filename, false);
                                        recyclerViewShouldUpdate = true;
                                    }
                                }
                                else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean isCached = cacheEnabled;
                                        if (isCached) {
                                            String cachePath = cacheItem.fileName;
                                            isCached = isCached(cachePath);
                                        }
                                        if (isCached) {
                                            activity.audioCacheService.setLocked(filename, true);
                                        }
                                        else {
                                            activity.audioCacheService.setStatus(filename, CacheItem.CacheState.NONE);
                                        }
                                        recyclerViewShouldUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Tells onPostExecute whether any record changed, so the list is redrawn only when
            // needed.
            return recyclerViewShouldUpdate;
        }

        /**
         * Runs on the UI thread and redraws every row when any record changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean recyclerViewShouldUpdate =  ((Boolean) result).booleanValue();
            if (!isCancelled()) {
                if (recyclerViewShouldUpdate
                    && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Needs a non-empty cache name and the bound service to map it to a path; true only if
         * that file exists on disk.
         */
        private boolean isCached(String cachePath) {
            return (activity.audioCacheService != null
                && cachePath != null
                && cachePath.length() > 0
                && new File(activity.audioCacheService.getFilePath(cachePath)).exists());
        }

        @Override
        protected final void onCancelled() { }
    }

    /**
     * Negative positions are ignored; any other row is played.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry uses the group id as the action and the row position as the item id, which
     * onContextItemSelected reads back. Track info is offered only when the row's item exists, and
     * the ringtone entry also requires a phone device.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Reads the player type, binds the audio service with a START intent unless a bind is done or
     * pending, binds the cache service, and registers the service, ringtone and playlist-manager
     * receivers, each only if not registered yet. The final now-playing refresh acts only when
     * audioService is already set, such as on a restart.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            String prefix = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager.";
            IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
            filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(prefix + "broadcast.PLAYLIST_SAVED");
            filter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
            filter.addAction(prefix + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Hands currentPlaylist to the service. When the service holds a different object describing
     * the same list, its current index is carried over: from the service playlist if that entry
     * matches the service's current item, otherwise by searching currentPlaylist for the item and
     * then for its uri. An index that is not valid there is ignored. A different list returns
     * without handing anything over.
     */
    private void setSyncPlaylist(Playlist currentPlaylist) {
        if (audioService != null && currentPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(currentPlaylist)) {
                        return;
                    }
                    int servicePlaylistIndex;
                    servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistIndex == -1
                        || !AudioItem.areSame(
                        servicePlaylist.getItem(servicePlaylistIndex),
                        audioService.getCurrentItem())
                        ) {
                        AudioItem item = audioService.getCurrentItem();
                        servicePlaylistIndex = -1;
                        if (item != null) {
                            servicePlaylistIndex = currentPlaylist.indexOf(item);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = currentPlaylist.indexOf(item.uri);
                            }
                        }
                    }
                    if (currentPlaylist.isValidIndex(servicePlaylistIndex)) {
                        currentPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // The player state is copied from the service even when the service already holds
                // this same playlist object.
                currentPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(currentPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Applies the mode to the service, then to the playlist, then stores it under REPEAT_MODE with
     * a synchronous commit before the optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache task,
     * unbinds both services, unregisters the receivers and drops cached views. Each step checks
     * its own flag, so it releases only what onStart actually acquired.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the fixed name "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ad refresh on restart happens only for expandable playlists.
        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(
            this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops any running info fetch and drops the pending track and the service reference before
     * the base teardown.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground, so restoreListPosition
     * finds it on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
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
     * Publishes a seed playlist, built with the same key and modes as onCreate, through the
     * manager's static last-playlist slot. It then asks the manager to EXPAND it from the four
     * resource arrays and save the result to the JSON file. The refresh progress stays until an
     * EXPANDED or ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Shoutcastradio_1578022937_97b4d13efb/radio_playlist_34";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.setLastPlaylist(builder.build());
        {
            intent.putExtra(
                "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578022937_97b4d13efb_track_files);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578022937_97b4d13efb_track_titles);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578022937_97b4d13efb_track_descriptions);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578022937_97b4d13efb_track_types);
            intent.putExtra(
                "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
                "Shoutcastradio_1578022937_97b4d13efb_playlist.json");
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
        }
        showRefreshAction();
    }

    /**
     * Before the menu exists, the request is recorded in startProgressWhenReady so
     * onCreateOptionsMenu shows the progress later.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
        startProgressWhenReady = (refreshItem == null);
    }

    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The playlist goes through setLastPlaylist because the SAVE intent carries only the file
     * name.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager.action.SAVE",
            null,
            this,
            Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.class);
        intent.putExtra(
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
            "Shoutcastradio_1578022937_97b4d13efb_playlist.json");
        Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.setLastPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the service, refreshes now-playing, and starts the blink when paused on this
     * playlist. If the service already holds a non-empty playlist describing the same list, that
     * instance replaces ours in the field and the adapter; if the service's playlist is null or
     * empty, ours is handed to it. Any pending auto-play is then resolved.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            isRadioActivity();
            updateNowPlaying();

            if (audioService != null && isPlayingThisPlaylist()
                && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isCacheEnabled());
                        isCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isCacheEnabled());
                }
                isCacheEnabled();
                // Same rule as refreshAdapter: play only if the service is stopped, or paused on
                // another playlist.
                boolean mayAutoPlay = audioService.isStopped()
                    || (audioService.isPaused() && !isPlayingThisPlaylist());
                if (autoPlayTrack >= 0) {
                    if (mayAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    // autoPlayTrack wins over autoPlayOnStart, and both are cleared so
                    // refreshAdapter cannot fire either one again.
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                    return;
                }
                if (autoPlayOnStart) {
                    if (mayAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        // Only clears serviceBound; audioService keeps its last value until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Points the cache service at the shared audio_cache.dat, merges this screen's own cache file
     * into it, then starts PlaylistCacheTask to reconcile the list with the cache.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578022937_97b4d13efb_cache.dat");
            cacheTask = new PlaylistCacheTask();
            cacheTask.activity = Shoutcastradio_1578022937_97b4d13efb.this;
            cacheTask.execute();
            isCacheEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoLoader = null;
            isCacheEnabled();
        }
    };

    private static boolean initialized = true;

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
     * LOADED and EXPANDED both take the manager's last playlist, apply the default repeat mode and
     * stored shuffle mode, sync it with the service and show it; LOADED also saves the file and
     * updates now-playing. NOT_LOADED falls back to expanding from resources, and ERROR with
     * ERROR_EXPANDING hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String prefix = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager.";
            if ((prefix + "broadcast.PLAYLIST_LOADED").equals(action)) {
                // Decided against the old playlist before it is replaced: false without a service
                // or when the service holds a different list; a service holding no playlist counts
                // as correct.
                boolean correctPlaylist = true;

                if (audioService == null
                    || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    correctPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.getLastPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setSyncPlaylist(playlist);

                    refreshAdapter();
                    savePlaylistFile();

                    if (correctPlaylist) {
                        // correctPlaylist can only be true when audioService is non-null, so this
                        // call is covered by the check above.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isPodcastActivity();
                    isRadioActivity();
                    updateNowPlaying();

                    if (audioService != null && isPlayingThisPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                    isCacheEnabled();
                }
            }
            else if ((prefix + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // The manager could not load the saved file, so the playlist is rebuilt from the
                // resource arrays instead.
                expandPlaylist();
            }
            else if ((prefix + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                boolean correctPlaylist = true;

                if (audioService == null
                    || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    correctPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getDefaultRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.getLastPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    setSyncPlaylist(playlist);

                    refreshAdapter();
                    if (correctPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isCacheEnabled();
                }
                // Hidden whether or not a playlist came back, so the progress never outlives the
                // expansion.
                hideRefreshAction();
            }
            else if (!(prefix + "broadcast.PLAYLIST_SAVED").equals(action)
                && (prefix + "broadcast.ERROR").equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException if the status is not a
                    // PlaylistStatus constant name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch(status) {
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every event is ignored unless the service is playing this playlist. STATE_CHANGED updates
     * the buttons, title, time and blink, then redraws the rows; POSITION_CHANGED moves the time
     * display; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows its message in the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(stateString))
                {
                    // Resets the progress to 0:00, stops any blink with the time left visible, and
                    // clears the title unless it already shows no_track.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Refreshes now-playing, which restarts the one-second progress loop, and
                    // stops any paused blink.
                    case Playing: {
                        isPodcastActivity();
                        isRadioActivity();
                        updateNowPlaying();

                        updatePlayButtons(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Starts the blink so the paused time flashes until playback resumes or stops.
                    case Paused: {
                        updatePlayButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    }
                    // Shows the service's now-playing text at once and resets the time, before any
                    // position arrives for the new track.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayButtons(true);

                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                else {
                    isRadioActivity();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                isNowPlayingEnabled();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; text arriving while the service is stopped after a
                // real title blanks the title instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                    && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                setTrackTitle(nowPlaying);
            }
            else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheEnabled();
        }
    }

    /**
     * Each call flips the time view between visible and invisible, using blinkVisible as the
     * state.
     */
    private Runnable blink =
        new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    if (blinkVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    }
                    else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                }
            }
        };

    /**
     * Shows pause and hides play only when audio is running on this playlist; otherwise play
     * shows, so playback from another screen leaves these controls idle.
     */
    private void updatePlayButtons(boolean audioIsRunning) {
        boolean running = (audioIsRunning && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (running) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (running) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Declared after blink on purpose: field initializers run in textual order, so blink is
     * already set when the timer is built.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(blink);

    /**
     * Does nothing unless the service is playing this playlist. The title is rewritten only when
     * the cached title view was dropped, as after playTrack or onStop. While playing, it starts
     * the one-second progress loop.
     */
    private void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                String text;
                if (seekPosition != -1) {
                    text = TimeFormatter.format(seekPosition);
                }
                else {
                    text = "0:00";
                }
                setCurrentTime(text);
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Play resumes the playlist's current index, or 0 without a playlist. Pause and stop send the
     * service's actions directly. Previous and next go to the service when it is playing this
     * list; otherwise they only move the local current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {   // Play
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    intent.putExtra(
                        "com.mivorio.dev516441.app513259.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {    // Pause
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {    // Stop
                if (audioService != null) {
                    Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {    // Previous
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                    }
                }
            }
            else if (id == R.id.next) {    // Next
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                            .show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE, reading the current mode through
                // getShuffleMode so the stored preference wins.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the default
                // mode when the playlist has none.
                switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : getDefaultRepeatMode()) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from
     * background listeners run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
}
