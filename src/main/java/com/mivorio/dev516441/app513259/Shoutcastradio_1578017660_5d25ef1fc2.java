/*
 * Drives a radio station list screen: it gets a Playlist either straight from resource arrays or
 * through a playlist manager service, shows it in a RecyclerView, and controls playback through a
 * bound AudioService while a bound AudioCacheService tracks downloads. onCreate builds or requests
 * the playlist, onStart binds both services and registers three local-broadcast receivers, and
 * onStop saves, unbinds and unregisters them. The playlist field, audioService and
 * audioCacheService are shared by the connection callbacks, receivers, menu handlers and a
 * background CacheSyncTask. Context-menu actions run multi-step flows whose state lives in fields
 * across dialogs, permission callbacks and activity results.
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
 * Passes itself as the click listener for the control buttons and as both the item-click and the
 * context-menu listener when refreshPlaylistView builds the PlaylistAdapter, so row taps and row
 * menus all land in this class.
 */
public class Shoutcastradio_1578017660_5d25ef1fc2 extends MivorioActivity
    implements View.OnClickListener,
    PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ContextMenuListener
{
    /**
     * The three ACTION_SET values double as runtime-permission request codes:
     * setSoundWithPermission passes the action as the request code and onRequestPermissionsResult
     * switches on the same values, so they must not collide with any other code given to
     * requestPermissions from this activity.
     */
    private static final int ACTION_SET_RINGTONE = 1;
    private static final int ACTION_SET_NOTIFICATION_SOUND = 2;
    private static final int ACTION_SET_ALARM_SOUND = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult resumes the pending
     * sound action only when the returned requestCode matches it.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * Ids for the managed dialogs; showDialog, removeDialog, onCreateDialog and onPrepareDialog
     * all key on them, so each must stay unique within this activity.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context-menu group ids: each menu item is added with one of these as its group and the
     * playlist index as its item id, and onContextItemSelected recovers both through getGroupId
     * and getItemId to choose the action and the row.
     */
    private static final int RINGTONE_CONTEXT_MENU_GROUP = 1;
    private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP = 2;
    private static final int ALARM_SOUND_CONTEXT_MENU_GROUP = 3;
    private static final int SHARE_CONTEXT_MENU_GROUP = 4;
    private static final int TRACK_INFO_CONTEXT_MENU_GROUP = 6;
    private static final int CACHE_ITEM_CONTEXT_MENU_GROUP = 11;
    private static final int DOWNLOAD_CONTEXT_MENU_GROUP = 12;
    private static final int DOWNLOAD_CANCEL_CONTEXT_MENU_GROUP = 13;
    private static final int PLAY_NOW_CONTEXT_MENU_GROUP = 14;
    private static final int PLAY_CONTEXT_MENU_GROUP = 15;
    private static final int PAUSE_CONTEXT_MENU_GROUP = 16;
    private static final int STOP_CONTEXT_MENU_GROUP = 17;
    private static final int STOP_AND_RESET_CONTEXT_MENU_GROUP = 18;
    private static final int DELETE_CONTEXT_MENU_GROUP = 19;

    /**
     * getAnalyticsEventName lowercases this and appends "_event", giving "radio_event".
     */
    private static final String ANALYTICS_EVENT_TYPE = "Radio";
    /**
     * Launch-intent extras read in onCreate: the autoplay index is honoured only on a fresh start,
     * and the notification flag turns off the autoPlayPending start of track 0.
     */
    private static final String AUTOPLAY_TRACK_INTENT_EXTRA = "AutoPlayTrack";
    private static final String FROM_NOTIFICATION_INTENT_EXTRA = "fromNotification";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; renaming one side
     * without the other silently drops that piece of state after recreation.
     */
    static final String LAST_BAD_7_HTML_EXTRA = "LastBad7Html";
    static final String SHOWING_TRACK_INFO_EXTRA = "ShowingTrackInfo";
    static final String GETTING_TRACK_INFO_EXTRA = "GettingTrackInfo";
    static final String TRACK_INFO_TITLE_EXTRA = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM_EXTRA = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST_EXTRA = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR_EXTRA = "TrackInfoYear";
    static final String TRACK_INFO_DESCRIPTION_EXTRA = "TrackInfoDescription";
    static final String TRACK_INFO_SHOUTCAST_EXTRA = "TrackInfoShoutcast";
    static final String TRACK_INFO_SCROLLY_EXTRA = "TrackInfoScrollY";
    private static final String STATUS_TEXT_EXTRA = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY_EXTRA = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_EXTRA = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_EXTRA = "PlaylistIsExpandable";

    private static boolean firstRun = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about this activity with the "material" argument.
     */
    private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();

    private int toolbarColor;
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so it can still
     * hold the last service after an unbind; most uses check it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * Bound cache service; most cache actions call it directly when it is non-null and otherwise
     * fall back to starting AudioCacheService with an intent.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background reconciliation task started on each cache connection and canceled in onStop.
     */
    private CacheSyncTask syncTask;
    /**
     * Root view of the track-info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    View trackInfoView;
    /**
     * Vertical scroll of the description ScrollView, captured on save and reapplied by a post in
     * onPrepareDialog; reset to 0 whenever info for a new item is shown.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before the progress dialog is shown, saved to the
     * bundle while non-null, and cleared when the fetch finishes, fails or is canceled.
     */
    AudioItem pendingItem;
    /**
     * Running info task, kept so canceling the progress dialog or destroying the activity can
     * cancel it; cleared as soon as a task reports back.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared by isNewBadHtml; a live stream whose uri equals it skips the stats request and
     * shows empty stats. Volatile so a write on one thread is seen by reads on another; it is also
     * saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays describe a playlist that goes through the playlist manager; it
     * also gates the save in onStop and the ad refresh in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh launch not opened from a notification; whichever of onServiceConnected and
     * refreshPlaylistView first sees both a playlist and a service consumes it and may start track
     * 0.
     */
    private boolean autoPlayPending;
    private boolean retainedInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the options menu created refreshItem, so
     * onCreateOptionsMenu can start it later; also saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh action stays in the options menu; set true only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog should be shown; onPrepareDialog skips filling the view
     * when false, and the value survives recreation through the bundle.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private TrackInfoLoader pendingCacheSession;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved; onCreate replaces it with AppInfo.getNameId, and it names the app
     * in the share-text fallbacks.
     */
    int shareLabelRes = -1;
    /**
     * Pending sound action and playlist index, -1 meaning none; they carry a request across the
     * rationale dialog, the write-settings screen and the permission callback, and each end of
     * that flow resets both to -1.
     */
    private int pendingRequestType = -1;
    private int pendingItemIndex = -1;
    /**
     * Replaced in onStart from PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and reused for every later message.
     */
    private Toast toast = null;
    /**
     * Icon and text tint; applyToolbarColor overwrites it except when it is given -1 and no
     * toolbar theme attribute resolves.
     */
    private int accentColor = -536870913;
    private int contrastColor = -536870913;
    /**
     * serviceBound is true from onServiceConnected until unbind or disconnect;
     * serviceBindRequested stops onStart from issuing a second bindService while one is pending,
     * and onStop resets both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareActionShown = true;
    /**
     * Visibility to apply on the next blink tick; each tick applies it and then flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from task callbacks
     * run on the UI thread where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int rotation = -1;
    /**
     * Track index from the launch intent to play once service and playlist are both ready; -1
     * means none.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService. On connect it shares one playlist object with the service where
     * it can, then decides whether a requested autoplay may start.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            // The binder holds a reference whose get can yield null, which is why each later step
            // checks audioService.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;

            // Refreshes title, time and buttons right away; updatePlaybackUi does nothing unless
            // the service already holds an equivalent playlist.
            updatePlaybackUi();

            // A service paused on this playlist resumes the blinking time display that the Paused
            // broadcast would otherwise have started.
            if (audioService != null &&
                isPlaylistPlaying() &&
                audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }

            if ((playlist != null) &&
                (audioService != null))
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
                {
                    // When the service already plays an equivalent playlist, the activity adopts
                    // the service's object so both sides see the same current index and modes; a
                    // different non-empty playlist in the service is left alone.
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    // A service with no playlist, or an empty one, is handed this activity's
                    // playlist with autoplay off, so nothing starts yet.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }

                // mayPlay allows autoplay only when the service is stopped, or paused on another
                // playlist. For example, reopening the screen while this same playlist is paused
                // gives samePlaylist true and mayPlay false, so the pause is kept.
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                // An explicit track index wins over the generic autoplay and consumes both flags
                // before returning.
                if (autoPlayTrack >= 0)
                {
                    if (mayPlay)
                    {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                    return;
                }
                if (autoPlayPending)
                {
                    if (mayPlay)
                    {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }
        }

        // Only the flag is cleared; audioService keeps its last reference.
        @Override
        public final void onServiceDisconnected(ComponentName componentName)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; once bound it points the service at its data files and
     * starts CacheSyncTask so row states match the cache records.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;

            // Both file calls are issued before the sync task is created, so the task is started
            // after them.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578017660_5d25ef1fc2_cache.dat");
            syncTask = new CacheSyncTask();
            // doInBackground dereferences activity at once, so this field must be set before
            // execute.
            syncTask.activity = Shoutcastradio_1578017660_5d25ef1fc2.this;
            syncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName)
        {
            cacheBound = false;
            // The cache session reference is dropped together with the flag.
            pendingCacheSession = null;
        }
    };

    /**
     * Blink tick: with blinkVisible starting false, the first tick hides the time text, the next
     * shows it, and so on; stopBlinking stops the timer and forces the text visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            if (timeCurrentView != null)
            {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Progress polling: reads the service position once per run and reposts itself after 1000 ms
     * only while the service reports playing, so pausing or stopping ends the loop.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int seekPosition = audioService.getPosition();
                    // -1 is the service's no-position value and is shown as 0:00.
                    if (seekPosition != -1)
                    {
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                    else
                    {
                        seekBar.setProgress(seekPosition);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // Posted on the view being updated, so the next run happens on the UI
                        // thread.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                // Without a seek bar only the time text is updated and the repost goes through
                // timeCurrentView.
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1)
                {
                    setTimeText(TimeFormatter.format(seekPosition));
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
     * Builds share text from an item and wraps it in the listening_to string. With title T, no
     * album, artist A and year Y it gives "T (A, Y)"; with only title T it gives "T"; a URL item
     * then gets a space and its uri appended; an item with no title falls back to its uri alone,
     * and a null item to empty text.
     */
    private String buildListeningText(AudioItem item)
    {
        String listeningText = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Only the fields present are joined with ", " inside the parentheses, in album,
                // artist, year order; with none of them the title stands alone.
                if (haveAlbum || haveArtist || haveYear)
                {
                    listeningText = title + " (";
                    if (haveAlbum)
                    {
                        listeningText += album;
                        if (haveArtist)
                        {
                            listeningText += ", " + artist;
                        }
                        if (haveYear)
                        {
                            listeningText += ", " + year;
                        }
                    }
                    else if (haveArtist)
                    {
                        listeningText += artist;
                        if (haveYear)
                        {
                            listeningText += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        listeningText += year;
                    }
                    listeningText += ')';
                }
                else
                {
                    listeningText = title;
                }

                if (item.hasUrl())
                {
                    if (listeningText.length() > 0)
                    {
                        listeningText += ' ';
                    }
                    listeningText += item.uri;
                }
            }
            else
            {
                String url = item.uri;
                if (url != null && url.length() > 0)
                {
                    listeningText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * Starts or resumes setting a ring, notification or alarm sound. It stores action and index
     * first so the permission callbacks can finish the job, asks for external storage write
     * permission when missing, and otherwise hands the item to SetRingtoneService and clears the
     * pending pair.
     */
    private void setSoundWithPermission(int actionType, int itemIndex)
    {
        pendingRequestType = actionType;
        pendingItemIndex = itemIndex;
        // A result other than PackageManager.PERMISSION_GRANTED means writing to external
        // storage is not yet granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // When the user has refused before, a rationale dialog explains the need; only its OK
            // button goes on to the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            // Cancel and any other button drop the pending action; only the
                            // positive button keeps it for onRequestPermissionsResult.
                            switch (which)
                            {
                                default:
                                    pendingRequestType = -1;
                                    pendingItemIndex = -1;
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                {
                                    pendingRequestType = -1;
                                    pendingItemIndex = -1;
                                    break;
                                }

                                case DialogInterface.BUTTON_POSITIVE:
                                {
                                    // Uses pendingRequestType as the request code, which still
                                    // equals actionType here, so onRequestPermissionsResult routes
                                    // by action.
                                    ActivityCompat.requestPermissions(
                                        Shoutcastradio_1578017660_5d25ef1fc2.this,
                                        new String[] {
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                    },
                                        pendingRequestType);
                                    break;
                                }
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialog)
                        {
                            pendingRequestType = -1;
                            pendingItemIndex = -1;
                        }
                    }
                    );
                return;
            }
            // Direct request; the answer arrives in onRequestPermissionsResult with actionType as
            // its code, and the stored pendingItemIndex supplies the item.
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, actionType);
            return;
        }
        // Permission is already granted, so each action maps straight to its RingtoneManager type;
        // an unknown action does nothing before the pair is cleared.
        switch (actionType)
        {
            case ACTION_SET_RINGTONE:
                sendToRingtoneService(itemIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case ACTION_SET_NOTIFICATION_SOUND:
                sendToRingtoneService(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case ACTION_SET_ALARM_SOUND:
                sendToRingtoneService(itemIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Shows the stats-based info dialog. The pending fields are cleared at once so a later cancel
     * of the progress dialog has no task to cancel, and the dialog work is posted to the
     * main-thread handler so callers on any thread can use it.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats)
    {
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setShoutcastTrackInfo(item, stats);
                    // Info for a new item always starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist and to the service playlist, which may be
     * the same object, and persists the enum name under PLAYLIST_MODE in the shared audio
     * preferences. The menu passes a null message to stay silent; the shuffle button passes a
     * toast text.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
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
            servicePlaylist.shuffleMode = shuffleMode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the value is stored before the toast appears.
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0)
        {
            showToast(toastMsg);
        }
    }

    /**
     * Same pattern as setShuffleMode for repeat: the service is updated through setRepeatMode, the
     * activity playlist directly, and the enum name is saved under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }

        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0)
        {
            showToast(toastMsg);
        }
    }

    /**
     * Fills the trackInfo fields for a stream from its stats. With song title S, an item titled R
     * gets R, two line separators, then S as title, and a five-line block of status, current and
     * unique listeners, peak, maximum and bitrate. Artist, album and year are blanked so
     * onPrepareDialog hides those sections.
     */
    private void setShoutcastTrackInfo(AudioItem item, ShoutcastStats stats)
    {
        String shoutcastText;
        // The comparison is by reference, so only the very object returned by
        // ShoutcastStats.empty() counts as no stats.
        if (stats != null && stats != ShoutcastStats.empty())
        {
            String nl = System.getProperty("line.separator");
            if (stats.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.title + nl + nl + stats.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.title;
            }

            StringBuilder sb = new StringBuilder();
            // Any non-zero status is reported as online, zero as offline.
            sb.append(getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(nl);
            sb.append(getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)).append(nl);
            sb.append(getString(R.string.metadata_peak_listeners, stats.peakListeners)).append(nl);
            sb.append(getString(R.string.metadata_max_listeners, stats.maxListeners)).append(nl);
            sb.append(getString(R.string.metadata_bitrate, stats.bitrate));
            shoutcastText = sb.toString();
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back presses and outside taps.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener onCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, buttonListener)
            .setNegativeButton(android.R.string.cancel, buttonListener)
            .setOnCancelListener(onCancelListener)
            .create()
            .show();
    }

    /**
     * Shows exactly one of play and pause. The flag is ANDed with isPlaylistPlaying, so pause
     * appears only while the service plays this playlist; a button missing from the layout is
     * simply skipped.
     */
    private void updatePlayPauseButtons(boolean secondsTimerRunning)
    {
        boolean isPlaying = secondsTimerRunning && isPlaylistPlaying();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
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
            if (isPlaying)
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
     * False when the cache service is unbound or the name is null or empty; otherwise checks that
     * a file exists at the path the service builds for it.
     */
    private boolean isCachedFilePresent(String filename)
    {
        return audioCacheService != null && filename != null && filename.length() > 0
            && new File(audioCacheService.getFilePath(filename)).exists();
    }

    /**
     * True for any non-null url that differs from lastBadHtml, which includes every non-null url
     * while lastBadHtml is null.
     */
    private boolean isNewBadHtml(String url)
    {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Used on API 23 and later when the app may not change system settings. It stores the pending
     * pair and on OK opens the system screen for this package; onActivityResult then checks
     * canWriteSettings again and resumes setSoundWithPermission.
     */
    private void requestWriteSettingsPermission(final int actionType, final int itemIndex)
    {
        pendingRequestType = actionType;
        pendingItemIndex = itemIndex;
        showPermissionDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        default:
                            pendingRequestType = -1;
                            pendingItemIndex = -1;
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                        {
                            pendingRequestType = -1;
                            pendingItemIndex = -1;
                            break;
                        }

                        case DialogInterface.BUTTON_POSITIVE:
                        {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            break;
                        }
                    }
                }
            },
            new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface dialog)
                {
                    pendingRequestType = -1;
                    pendingItemIndex = -1;
                }
            }
            );
    }

    // Brings the service playlist in line with the given playlist, keeping the current track position.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a service or a new playlist; when the service holds no playlist,
        // the new one is handed over with no index or state copied.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                // This compares against the current playlist field, not newPlaylist. When the
                // service already holds that very object, the index is not carried over and only
                // the player state is copied below.
                if (servicePlaylist != playlist)
                {
                    // A playlist the service does not treat as equivalent returns early, so the
                    // service keeps its own playlist untouched.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                    {
                        return;
                    }
                    // Keeps the service playlist's index when it still points at the service's
                    // current item; otherwise looks that item up in the new playlist, first as an
                    // item and then by uri. For example, if the playing item moved from index 4 to
                    // 2 in the new list, indexOf yields 2.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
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
                    // An unresolved -1 leaves the new playlist's own current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the player state so saveListState and the rows reflect what the service
                // is doing.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Reuses one Toast and only changes its text; null or empty messages show nothing.
     */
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
     * Tints the control icons and texts. -1 asks for the text colour of the toolbar theme;
     * otherwise the given colour is used. contrastColor starts as accentColor and is replaced by
     * ThemeUtils.getAccentColor whenever a toolbar theme resolves.
     */
    private void applyToolbarColor(int color)
    {
        if (color == -1)
        {
            int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeResId != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
                accentColor = color;
            }
        }
        else
        {
            accentColor = color;
        }
        contrastColor = accentColor;
        int themeResId = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (themeResId != 0)
        {
            contrastColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, themeResId), accentColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null)
        {
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null)
        {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
        {
            titleView.setTextColor(accentColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
        {
            timeView.setTextColor(accentColor);
        }
        ImageView stopView = (ImageView) findViewById(R.id.stop);
        if (stopView != null)
        {
            stopView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Hands one playlist item to SetRingtoneService after a chain of guards, each ending in a long
     * toast: external storage must be mounted, a playlist and a valid item must exist, live
     * streams are refused, and a ringtone needs telephony. The service receives the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void sendToRingtoneService(int itemIndex, int ringtoneType)
    {
        if (!isExternalStorageMounted())
        {
            String message = getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType));
            Toast.makeText(Shoutcastradio_1578017660_5d25ef1fc2.this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
        if (item == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream())
        {
            String message = getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(Shoutcastradio_1578017660_5d25ef1fc2.this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // Notification and alarm sounds pass this check on devices without telephony.
        if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
        {
            Toast.makeText(Shoutcastradio_1578017660_5d25ef1fc2.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        serviceIntent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(serviceIntent);
    }

    /**
     * Finds the time view on first use and skips the update when the layout has none.
     */
    private void setTimeText(String time)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Makes trackIndex current and asks the service to play it through a play intent carrying the
     * index. It needs recyclerView from onCreate; if the adapter has no item there or no service
     * is bound yet, only the playlist index changes.
     */
    private void playTrackAt(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (trackItem != null && audioService != null)
        {
            // The service is given the whole playlist with autoplay off, so the intent's index
            // alone chooses what starts.
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            // Forces the title to be read again from the service
            trackTitleView = null;

            // Without a connection, the play intent is reused to bind. onServiceConnected then
            // refreshes the UI.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Stores the text in statusText, which onSaveInstanceState keeps and the Stopped and
     * now-playing handlers compare against no_track.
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

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, and callers here pass only the three handled types.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int strId = R.string.ringtone;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                strId = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                strId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                strId = R.string.alarm_sound;
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
            }
        }
        return getString(strId);
    }

    private static String getAnalyticsEventName()
    {
        return ANALYTICS_EVENT_TYPE.toLowerCase() + "_event";
    }

    /**
     * Returns OFF, so every playlist installed by PlaylistManagerReceiver starts with repeat off.
     */
    private static Playlist.RepeatMode getRepeatModePreference()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the track resource arrays. It
     * first installs a descriptor playlist with the same key, source, modes and owner that
     * onCreate uses, then sends EXPAND with the array ids and file name, asking for a save
     * afterwards. The result comes back as PLAYLIST_EXPANDED to PlaylistManagerReceiver, which
     * stops the spinner started here.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // The key must match the one in onCreate so both paths describe the same playlist.
        builder.key = "Shoutcastradio_1578017660_5d25ef1fc2/radio_playlist_6";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShufflePreference();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = getClass().getName();
        Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_types);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017660_5d25ef1fc2_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, restores the
     * saved scroll position, then runs the same autoplay test as onServiceConnected when both
     * playlist and service exist. It returns early when nothing is pending; the explicit-index
     * path clears both autoplay flags.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(
                new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578017660_5d25ef1fc2));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if ((playlist != null) &&
            (audioService != null))
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                if (!autoPlayPending)
                {
                    return;
                }
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Preferences stored under a fixed name, so the shuffle and repeat values written here are
     * shared by any code reading that name, unlike getPreferences, which is private to this
     * activity class.
     */
    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Resolves the shuffle mode from the activity playlist, then from the service, then falls back
     * to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShufflePreference()
    {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by saveListState, or row 0 when none was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, plus the player state
     * and current index when a playlist exists; nothing is saved before layoutManager exists.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
            {
                listIndex = 0;
            }
            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);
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
     * Leaves the time text visible so a stop in mid-blink does not leave it hidden.
     */
    private void stopBlinking()
    {
        if (blinkTimer != null && timeCurrentView != null)
        {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True whenever the service holds an equivalent playlist, whether it is playing, paused or
     * stopped.
     */
    private boolean isPlaylistPlaying()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 no special permission is needed, so the answer is true.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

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
     * "phone" is Context.TELEPHONY_SERVICE. A missing TelephonyManager counts as having telephony;
     * otherwise any phone type other than NONE does.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view if the menu exists; otherwise records the request so
     * onCreateOptionsMenu starts it once refreshItem is known.
     */
    private void startRefreshSpinner()
    {
        boolean startProgress;
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgress = false;
        }
        else
        {
            startProgress = true;
        }
        startProgressWhenReady = startProgress;
    }

    /**
     * Collapses the action view and drops any deferred start.
     */
    private void stopRefreshSpinner()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    private void startBlinking()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    /**
     * Refreshes title, time and buttons from the service, and only when it holds this playlist.
     * The title is fetched only while trackTitleView is null, which playTrackAt and onStop use to
     * force a reload. A playing service starts the one-second progress loop.
     */
    private void updatePlaybackUi()
    {
        if (audioService != null && isPlaylistPlaying())
        {
            if (audioService.hasTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

                if (audioService.isPlaying() && timeCurrentView != null)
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
     * The manager's current playlist is set before the SAVE intent so the service saves this
     * object under the fixed file name.
     */
    private void savePlaylistFile()
    {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.action.SAVE",
            null, this, Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017660_5d25ef1fc2_playlist.json");
        Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Negative indices from the adapter are ignored.
     */
    @Override
    public final void onItemClick(int itemIndex)
    {
        if (itemIndex < 0)
        {
            return;
        }
        playTrackAt(itemIndex);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the row menu with the playlist index as every item's id. The header uses the item
     * title, with track info only for a non-null item; the sound and share entries follow their
     * allow flags, and the ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int itemIndex)
    {
        if (playlist == null || !playlist.isValidIndex(itemIndex))
        {
            return;
        }
        AudioItem item = playlist.getItem(itemIndex);
        if (item == null)
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        else
        {
            menu.setHeaderTitle(item.title);
            menu.add(TRACK_INFO_CONTEXT_MENU_GROUP, itemIndex, 0, R.string.audio_context_menu_track_info);
        }

        if (ringtoneAllowed && hasTelephony())
        {
            menu.add(RINGTONE_CONTEXT_MENU_GROUP, itemIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundAllowed)
        {
            menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP, itemIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundAllowed)
        {
            menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP, itemIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed)
        {
            menu.add(SHARE_CONTEXT_MENU_GROUP, itemIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1578017660_5d25ef1fc2_activity_title);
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
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Returning from the write-settings screen: if permission is now granted and both pending
     * values are set, the flow continues into the storage check; if not granted, the pending pair
     * is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings())
                {
                    if (pendingRequestType != -1 && pendingItemIndex != -1)
                    {
                        setSoundWithPermission(pendingRequestType, pendingItemIndex);
                    }
                }
                else
                {
                    pendingRequestType = -1;
                    pendingItemIndex = -1;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play resends the playlist and its current index, or 0 without a
     * playlist. Prev and next go through the service when it holds this playlist and otherwise
     * only move the local cursor and redraw rows. Shuffle toggles between SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
        {
            return;
        }
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev)
        {
            if (isPlaylistPlaying())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            // With no service on this playlist the cursor moves locally, so the next Play tap
            // starts from the new current index.
            if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next)
        {
            if (isPlaylistPlaying())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle)
        {
            if (getShufflePreference() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat)
        {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the playlist's
            // current mode.
            Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : getRepeatModePreference();
            switch (repeatMode)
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
     * Dispatches row menu choices by group, with the item id being the playlist index; id -1 goes
     * to the superclass. Sound actions check their allow flag and then either enter the storage
     * permission flow or first ask for write-settings permission.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == -1)
        {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId == TRACK_INFO_CONTEXT_MENU_GROUP)
        {
            if (playlist != null)
            {
                AudioItem trackItem = playlist.getItem(itemId);
                if (trackItem != null)
                {
                    // Only records the item and shows the progress dialog; onPrepareDialog starts
                    // the fetch for pendingItem.
                    pendingItem = trackItem;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }
        switch (groupId)
        {
            case RINGTONE_CONTEXT_MENU_GROUP:
            {
                if (ringtoneAllowed)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(ACTION_SET_RINGTONE, itemId);
                    }
                    else
                    {
                        requestWriteSettingsPermission(ACTION_SET_RINGTONE, itemId);
                    }
                }
                break;
            }

            case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP:
            {
                if (notificationSoundAllowed)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(ACTION_SET_NOTIFICATION_SOUND, itemId);
                    }
                    else
                    {
                        requestWriteSettingsPermission(ACTION_SET_NOTIFICATION_SOUND, itemId);
                    }
                }
                break;
            }

            case ALARM_SOUND_CONTEXT_MENU_GROUP:
            {
                if (alarmSoundAllowed)
                {
                    if (canWriteSettings())
                    {
                        setSoundWithPermission(ACTION_SET_ALARM_SOUND, itemId);
                    }
                    else
                    {
                        requestWriteSettingsPermission(ACTION_SET_ALARM_SOUND, itemId);
                    }
                }
                break;
            }

            case SHARE_CONTEXT_MENU_GROUP:
            {
                if (shareAllowed)
                {
                    Intent shareIntent = null;
                    if (this.playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null)
                        {
                            String listeningText = buildListeningText(audioItem);
                            if (listeningText.length() == 0)
                            {
                                listeningText = getString(R.string.listening_to, AppInfo.getAppName(this, shareLabelRes));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", listeningText);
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
            }

            case CACHE_ITEM_CONTEXT_MENU_GROUP:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null &&
                        audioItem.isDownloadable() &&
                        !audioItem.type.isLiveStream())
                    {
                        // Distinct request codes from IdGenerator keep the play and load
                        // PendingIntents from matching earlier ones, which
                        // PendingIntent.getService with flags 0 would otherwise return with their
                        // old extras.
                        int clickId = IdGenerator.next();

                        Playlist loadPlaylist = playlist;
                        String itemTitle = audioItem.title;

                        // The play intent carries the track index, player type, playlist id,
                        // manager prefix, a title when present, and a PendingIntent that loads the
                        // saved playlist file.
                        Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", itemId);
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                        if (loadPlaylist != null)
                        {
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", loadPlaylist.id);
                        }
                        intent.putExtra(
                            "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.getActionPrefix());
                        if (itemTitle != null && !itemTitle.isEmpty())
                        {
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", itemTitle);
                        }

                        Intent loadIntent = Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578017660_5d25ef1fc2_playlist.json");
                        intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, clickId, intent, 0);
                        if (pendingPlayIntent != null)
                        {
                            // A bound cache service downloads directly with the play
                            // PendingIntent; otherwise a DOWNLOAD intent with autoplay set starts
                            // the service.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(audioItem.uri, false, true, pendingPlayIntent);
                            }
                            else
                            {
                                Intent service = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                service.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                service.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(service);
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
            }

            case DOWNLOAD_CONTEXT_MENU_GROUP:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null &&
                        audioItem.isDownloadable() &&
                        !audioItem.type.isLiveStream())
                    {
                        // Download only; the intent fallback sets autoplay false and carries no
                        // play intent.
                        if (audioCacheService != null)
                        {
                            audioCacheService.downloadFile(audioItem.uri);
                        }
                        else
                        {
                            Intent service = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            service.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(service);
                        }
                    }
                }
                break;
            }

            // Cancelling needs the bound service; without it nothing happens.
            case DOWNLOAD_CANCEL_CONTEXT_MENU_GROUP:
            {
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            case PLAY_NOW_CONTEXT_MENU_GROUP:
            case PLAY_CONTEXT_MENU_GROUP:
            {
                playTrackAt(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Pause and stop act only when the row is the current item of the playlist the service
            // holds.
            case PAUSE_CONTEXT_MENU_GROUP:
            {
                if (audioService != null && playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }

            case STOP_CONTEXT_MENU_GROUP:
            {
                if (audioService != null && playlist != null &&
                    playlist.isSameAs(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }

            // Resets a row's saved position to 0. If it is the current item of the playing
            // playlist, playback is stopped first; rows are redrawn only when something changed.
            case STOP_AND_RESET_CONTEXT_MENU_GROUP:
            {
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(itemId))
                    {
                        // The item is the one playing right now
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case DELETE_CONTEXT_MENU_GROUP:
            {
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteFile(audioItem.uri);
                        }
                        else
                        {
                            Intent service = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            service.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                            startService(service);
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

    /**
     * Inflates the radio controls, wires the buttons, restores saved state, reads launch extras,
     * then either builds the playlist right away or leaves it to the playlist manager, whose
     * broadcast is received once onStart registers the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578017660_5d25ef1fc2_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id that the inflated root has in its own layout.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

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

        // The layout must provide this view; playTrackAt and the receivers read its adapter
        // directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (shareLabelRes == -1)
        {
            shareLabelRes = AppInfo.getNameId(this);
        }

        // result becomes true when the track-info dialog was showing or a fetch was in progress;
        // it selects the cache age for the playlist load below.
        boolean result;
        if (savedInstanceState != null)
        {
            result = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_EXTRA);
            showingTrackInfo = result;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_EXTRA);

            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_EXTRA);
            if (pendingItem != null)
            {
                result = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_EXTRA);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_EXTRA);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_EXTRA);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_EXTRA);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_EXTRA);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_EXTRA);

            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_EXTRA, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_EXTRA);
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_EXTRA);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_EXTRA);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_EXTRA);
        }
        else
        {
            result = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null)
        {
            // The autoplay index is taken only on a fresh start, so recreation after rotation does
            // not replay it.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra(AUTOPLAY_TRACK_INTENT_EXTRA, -1) : -1;
            fromNotification = intent.getBooleanExtra(FROM_NOTIFICATION_INTENT_EXTRA, false);
        }
        else
        {
            fromNotification = false;
        }
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If the manager is already loading, the playlist will arrive by broadcast; otherwise an
        // expandable playlist is loaded from its file and a plain one is built from the resource
        // arrays right here.
        if (!Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_types, R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours (24 × 60 × 60 × 1000); 0 is passed instead while a
                // track-info dialog is showing or was being fetched.
                long maxAge = !showingTrackInfo && !result ? 86400000L : 0L;
                Intent intent2 = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.action.LOAD",
                    null, this, Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.class);
                intent2.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017660_5d25ef1fc2_playlist.json");
                intent2.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent2);
            }
            else
            {
                // Same key, source, modes and owner as expandPlaylist, built straight from the
                // four resource arrays.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Shoutcastradio_1578017660_5d25ef1fc2/radio_playlist_6";
                Playlist.PlaylistExpander expander = builder.fromResources(
                    this,
                    R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_files,
                    R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_titles,
                    R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_descriptions,
                    R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_types
                    );
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShufflePreference();
                expander.repeatMode = Playlist.RepeatMode.OFF;
                expander.ownerClassName = getClass().getName();

                playlist = expander.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // After recreation needRefreshAction and playlistExpandable come from the bundle; only
            // a fresh start recomputes them here.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_types, R.array.Shoutcastradio_1578017660_5d25ef1fc2_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running resumes its spinner.
            if (Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.isExpanding(this))
            {
                startRefreshSpinner();
            }
        }

        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // "window" is Context.WINDOW_SERVICE.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }

        // -1 asks applyToolbarColor to use the toolbar theme's text colour.
        applyToolbarColor(-1);
    }

    /**
     * Creates the two managed dialogs once each; onPrepareDialog refreshes their content on every
     * showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog;
        switch (dialogId)
        {
            case DIALOG_TRACK_INFO:
            {
                // Inflated with a null parent because the dialog supplies its own container; kept
                // in trackInfoView for onPrepareDialog and onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which)
                        {
                            // Both OK and cancel clear the flag so the dialog is not reopened
                            // after recreation.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface)
                        {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling while a task runs cancels it and removes the dialog so it is built
                // fresh for the next item.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        if (pendingTask != null)
                        {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(dialogId);
                break;
            }
        }
        return dialog;
    }

    /**
     * Shows share when shareActionShown, keeps refresh only when needRefreshAction, and replays a
     * spinner requested before the menu existed. refreshItem is set to null when refresh is
     * removed, so spinner calls skip it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionShown)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                startRefreshSpinner();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running info task and drops the service reference before the superclass tears
     * down.
     */
    @Override
    public void onDestroy()
    {
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Handles the options menu. Repeat items count as handled only with a playlist; the shuffle
     * items apply their mode but leave consumed false, so the return value then comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;

        Playlist.ShuffleMode shuffleMode;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                consumed = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.refresh:
            {
                consumed = true;
                // The scroll position is saved first so the rebuilt list can restore it.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.share:
            {
                consumed = true;
                String listeningText = "";
                // With a service track, share text is the now-playing text unless it equals the
                // no_track placeholder, plus the current URL; otherwise the playlist's current
                // item is formatted by buildListeningText, and an empty result falls back to the
                // app name.
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !(title.equals(getString(R.string.no_track))))
                    {
                        listeningText += getString(R.string.listening_to, title);
                    }

                    AudioItem item2 = audioService.getCurrentItem();
                    if ((item2 != null) &&
                        item2.hasUrl())
                    {
                        if (listeningText.length() > 0)
                        {
                            listeningText += ' ';
                        }
                        listeningText += item2.uri;
                    }
                }
                else if ((playlist != null) &&
                         (playlist.getCurrentIndex() != -1))
                {
                    listeningText = buildListeningText(playlist.getCurrentItem());
                }

                if (listeningText.length() == 0)
                {
                    listeningText = getString(R.string.listening_to, AppInfo.getAppName(this, shareLabelRes));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", listeningText);
                startActivity(shareIntent);
                break;
            }

            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;

            case R.id.stop:
                consumed = true;
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            default:
                break;
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position every time the screen leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        // Cleared here and set again by onRetainCustomNonConfigurationInstance.
        retainedInstance = false;
    }

    /**
     * Runs before each managed dialog appears. For track info it fills each section from the
     * trackInfo fields, hiding heading, line and text when a value is empty. For the progress
     * dialog it starts the background task that matches pendingItem.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId)
        {
            case DIALOG_TRACK_INFO:
            {
                // Skips filling when the dialog is not meant to show or its view does not exist.
                if (!showingTrackInfo || trackInfoView == null)
                {
                    return;
                }
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // An empty or null title shows the track_has_no_title text.
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                    {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null)
                    {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null)
                    {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeadingView != null)
                    {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null)
                    {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeadingView != null)
                    {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null)
                    {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null)
                    {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeadingView != null)
                    {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null)
                    {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeadingView != null)
                    {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null)
                    {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null)
                    {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeadingView != null)
                    {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null)
                    {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeadingView != null)
                    {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null)
                    {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeadingView != null)
                    {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null)
                    {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted so the scroll is applied after the dialog has laid out its
                            // content.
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
                    if (descriptionHeadingView != null)
                    {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null)
                    {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }

                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                // Chooses the fetch by item type: live streams load stream stats, assets read tags
                // from the packaged file, and anything else goes to HtmlInfoTask with the uri.
                final AudioItem item = pendingItem;
                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        // A uri equal to lastBadHtml skips the request and shows the dialog with
                        // empty stats.
                        if (isNewBadHtml(item.uri))
                        {
                            this.pendingItem = item;

                            StreamInfoTask.Listener listener = new StreamInfoTask.Listener()
                            {
                                @Override
                                public final void onStatsLoaded(ShoutcastStats stats)
                                {
                                    showTrackInfo(item, stats);
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]
                            {
                                item.uri
                            });
                            return;
                        }
                        showTrackInfo(item, ShoutcastStats.empty());
                        return;
                    }

                    this.pendingItem = item;

                    // Both callbacks clear the pending fields first and post the dialog changes to
                    // the main-thread handler.
                    TrackInfoTask.Listener callbacks = new TrackInfoTask.Listener()
                    {
                        @Override
                        public final void onTrackInfoFailed()
                        {
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    }
                                });
                            }
                        }

                        @Override
                        public final void onTrackInfoLoaded(final String title, final String album, final String artist, final String year)
                        {
                            // A null title from the tags falls back to the item title; the
                            // description always comes from the item.
                            final String name = (title != null) ? title : item.title;
                            final String note = item.description;
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        showingTrackInfo = true;
                                        trackInfoTitle = name;
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = note;
                                        trackInfoScrollY = 0;

                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };

                    if (item.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(callbacks);
                        pendingTask = assetTask;
                        try
                        {
                            String filename = item.uri;
                            String folder = (playlist != null) ? playlist.folder : null;
                            // The asset path is folder/uri when the playlist has a folder, else
                            // the uri alone: folder "radio" and uri "a.mp3" give "radio/a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                            assetTask.execute(new AssetFileDescriptor[]
                            {
                                getAssets().openFd(path)
                            });
                            return;
                        }
                        catch (IOException ioe)
                        {
                            // If the asset cannot be opened, the dialog is still shown with the
                            // item title.
                            ioe.printStackTrace();
                            pendingTask = null;
                            this.pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        showingTrackInfo = true;
                                        trackInfoTitle = item.title;
                                        trackInfoScrollY = 0;

                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    HtmlInfoTask htmlTask = new HtmlInfoTask(callbacks);
                    pendingTask = htmlTask;
                    htmlTask.execute(new String[]
                    {
                        item.uri
                    });
                    return;
                }
                // No pending item means nothing to fetch, so the progress dialog is removed.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finishes a storage permission request whose code is the sound action; the item index comes
     * from pendingItemIndex saved before the request. The pair is reset afterwards for every
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case ACTION_SET_RINGTONE:
            {
                // grantResults can be empty when the request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    sendToRingtoneService(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case ACTION_SET_NOTIFICATION_SOUND:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    sendToRingtoneService(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case ACTION_SET_ALARM_SOUND:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    sendToRingtoneService(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Ads refresh on restart only for expandable playlists.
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

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the instance is being retained over a configuration change; onPause clears
        // the mark.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info state, refresh flags and title. pendingItem is written only when
     * non-null, because onCreate reads its presence as a fetch in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingItem != null)
        {
            outState.putParcelable(GETTING_TRACK_INFO_EXTRA, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML_EXTRA, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_EXTRA, showingTrackInfo);

        // The scroll offset is read from the live view only while the dialog shows; otherwise no
        // key is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY_EXTRA, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_EXTRA, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_EXTRA, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_EXTRA, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_EXTRA, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_EXTRA, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_EXTRA, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_EXTRA, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_EXTRA, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_EXTRA, playlistExpandable);
        outState.putString(STATUS_TEXT_EXTRA, statusText);
    }

    /**
     * Binds the player service with a START action unless a bind is pending, binds the cache
     * service, registers the three local receivers once each, and refreshes the controls. onStop
     * undoes all of it, and the null checks keep a repeated onStart from registering twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the sync task,
     * unbinds both services, unregisters the receivers and drops cached views. The spinner is
     * collapsed because, with the receiver gone, the expansion result can no longer stop it.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.isSaving(this))
        {
            savePlaylistFile();
        }

        if (syncTask != null)
        {
            syncTask.cancel(true);
            syncTask = null;
        }

        if (serviceBound)
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // These views are looked up again on next use; a null trackTitleView also makes
        // updatePlaybackUi reload the title.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    /**
     * Colours the control bar with the toolbar swatch when one was found, -1 meaning none, and
     * tints the controls with the title text colour.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int titleTextColor)
    {
        if (toolbarColor != -1)
        {
            this.toolbarColor = toolbarColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
            {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyToolbarColor(titleTextColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the ringtone service's success and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager. LOADED and EXPANDED install the manager's current playlist
     * with repeat OFF and the current shuffle preference, sync it with the service and redraw;
     * LOADED also saves the file and refreshes playback UI, while EXPANDED stops the spinner.
     * NOT_LOADED starts an expansion, and ERROR with ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist is replaced: the service is updated only when it
                // exists and holds either no playlist or one equivalent to the old activity
                // playlist.
                boolean updateService = true;
                if (audioService == null ||
                    audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatModePreference();
                // Read before the assignment below, so the shuffle mode carries over from the
                // previous playlist or the service.
                Playlist.ShuffleMode shuffleMode = getShufflePreference();
                Playlist loadedPlaylist = Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    savePlaylistFile();

                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }

                    updatePlaybackUi();

                    if (audioService != null &&
                        isPlaylistPlaying() &&
                        audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean updateService = true;
                if (audioService == null ||
                    audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatModePreference();
                Playlist.ShuffleMode shuffleMode = getShufflePreference();
                Playlist loadedPlaylist = Shoutcastradio_1578017660_5d25ef1fc2_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshSpinner();
            }
            else if (!"com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev516441.app513259.Shoutcastradio_1578017660_5d25ef1fc2.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status extra holds an enum name parsed with valueOf; only ERROR_EXPANDING
                // needs action.
                String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            break;
                    }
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

    /**
     * Mirrors service broadcasts in the controls, but only while the service holds this playlist.
     * State changes switch buttons, blinking and progress and redraw rows; position updates move
     * the seek bar and time; now-playing text becomes the title; errors replace the title with the
     * message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlaylistPlaying())
            {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state)
                {
                    // Preparing shows the pause button and zero progress before the track starts.
                    case Preparing:
                    {
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    // Stopped resets progress and clears the title unless it already reads
                    // no_track.
                    case Stopped:
                    {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    // Paused blinks the time until a Preparing, Stopped or Playing state calls
                    // stopBlinking.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }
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
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track; a non-empty one while stopped blanks a title
                // that is not already no_track.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                         audioService.getState() == AudioService.PlaybackState.Stopped &&
                         statusText != null &&
                         !statusText.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            }
            else if (!"com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles cache records with the playlist on a background thread and returns whether any
     * record changed, so onPostExecute can redraw rows on the UI thread. It reads the playlist and
     * both services directly through the activity field.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Shoutcastradio_1578017660_5d25ef1fc2 activity;

        @Override
        protected final Object doInBackground(Object[] args)
        {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null)
            {
                boolean cacheOnByDefault = CacheSettings.isCacheEnabled();
                boolean queueOnByDefault = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    boolean isPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service plays another playlist, items are compared against
                    // AudioItem.empty() instead of a real current item.
                    AudioItem currentItem = isPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }

                        String url = item.uri;
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        if (activity.audioCacheService.isDownloaded(url))
                        {
                            // The item might be playing, paused, or just downloaded. Check the current status:
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                            // Lock rule: a locked record stays locked only while caching is on and
                            // its file exists; an unlocked DOWNLOADED record becomes locked under
                            // those conditions and is otherwise reset to NONE.
                            if (cacheItem.locked)
                            {
                                if (!(cacheOnByDefault && activity.isCachedFilePresent(cacheItem.fileName)))
                                {
                                    activity.audioCacheService.setLocked(url, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (cacheOnByDefault && activity.isCachedFilePresent(cacheItem.fileName))
                                {
                                    activity.audioCacheService.setLocked(url, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued records are downloaded when auto-download is on and the item
                            // is a downloadable non-live file; a record marked PLAYING or
                            // STREAMING that is not the current item of this playlist becomes
                            // STOPPED.
                            if (queueOnByDefault &&
                                cacheState == CacheItem.CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.type.isLiveStream())
                                {
                                    activity.audioCacheService.downloadFile(item.uri);
                                }
                            }
                            else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) &&
                                (!isPlaylistPlaying || !isCurrentItem))
                            {
                                activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's record follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and unchanged otherwise.
                        if (isPlaylistPlaying && isCurrentItem)
                        {
                            CacheItem.CacheState newState;
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    newState = CacheItem.CacheState.STREAMING;
                                }
                                else
                                {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            }
                            else
                            {
                                if (!activity.audioService.isPaused())
                                {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            activity.audioCacheService.setStatus(url, newState);
                            changed = true;
                        }
                    }
                }
                else
                {
                    // The audio service is not bound: only check downloaded files.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; (i < count) && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }
                        String url = item.uri;
                        if (activity.audioCacheService.isDownloaded(url))
                        {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(url);
                            if (cacheItem.locked)
                            {
                                if (!(cacheOnByDefault && activity.isCachedFilePresent(cacheItem.fileName)))
                                {
                                    activity.audioCacheService.setLocked(url, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (cacheOnByDefault && activity.isCachedFilePresent(cacheItem.fileName))
                                {
                                    activity.audioCacheService.setLocked(url, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Redraws rows only when the task was not canceled and reported a change.
         */
        @Override
        protected final void onPostExecute(Object obj)
        {
            Boolean changed = (Boolean) obj;
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
