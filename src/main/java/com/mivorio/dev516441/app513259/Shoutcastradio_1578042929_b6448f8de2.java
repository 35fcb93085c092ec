/*
 * Runs the radio station list screen: it obtains a playlist, shows it in a RecyclerView through
 * PlaylistAdapter, and drives playback through a bound AudioService while a bound
 * AudioCacheService tracks downloads. onStart binds both services and registers three local
 * broadcast receivers, onStop undoes this, and code that may run while a service is unbound tests
 * its reference for null. The playlist either comes from the playlist manager service as a saved
 * or freshly expanded JSON list, with results returned by broadcast, or is built at once from
 * resource arrays. Audio broadcasts update the title, time text, seek bar and play/pause buttons
 * only while the service holds a playlist that isSameAs this screen's. Track details are fetched
 * by a background task behind progress dialog 3 and then shown in dialog 2, and shuffle and repeat
 * choices are written to preferences and applied to both the local and the service playlist.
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
import android.text.format.DateUtils;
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

import com.mivorio.dev516441.app513259.AudioService.PlaybackState;
import com.mivorio.dev516441.app513259.CacheItem.CacheState;
import com.mivorio.dev516441.app513259.Playlist.AdvanceMode;
import com.mivorio.dev516441.app513259.Playlist.PlaylistSource;
import com.mivorio.dev516441.app513259.Playlist.RepeatMode;
import com.mivorio.dev516441.app513259.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own click listener for the transport and mode buttons, and as PlaylistAdapter's
 * item-click and context-menu listener, so a tap on a row arrives in onItemClick and a long press
 * builds its menu in onCreateItemContextMenu.
 */
public class Shoutcastradio_1578042929_b6448f8de2 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * -1 marks it unset; onCreate fills it once from AppInfo.getNameId, and the share paths pass
     * it to AppInfo.getAppName to word the fallback text when no track text is available.
     */
    int defaultColor = -1;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * The list this screen shows. When the service already holds a playlist that isSameAs it,
     * onServiceConnected swaps in the service's own instance, so current index and player state
     * changes the service makes on that object appear here too.
     */
    private Playlist playlist;

    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    private AudioCacheService audioCache;
    private CacheSyncTask cacheSyncTask;
    private TrackInfoLoader trackInfoLoader;

    private Toast toast = null;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView titleText;
    private String statusText;
    /**
     * Track index requested by the launching intent's AutoPlayTrack extra, read only on a fresh
     * start; -1 means none. Whichever of onServiceConnected and refreshAdapter first has both a
     * playlist and a service consumes it and resets it to -1, whether or not the track was
     * started.
     */
    private int autoPlayTrack = -1;

    /**
     * True only on a fresh start that did not come from a notification. It then plays track 0
     * once, unless autoPlayTrack names a track, and is cleared after its first check so it does
     * not run again on recreation or reconnection.
     */
    private boolean shouldAutoPlay;
    private boolean retained;

    private boolean cacheBound;
    /**
     * serviceBinding is set before bindService so onStart does not issue a second bind while the
     * first is still in flight; serviceBound is set by the connection callback, and onStop clears
     * both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioServiceReceiver audioReceiver;
    private LocalBroadcastManager localBroadcast;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * needRefresh decides whether the refresh menu item survives onCreateOptionsMenu.
     * refreshPending records a spinner request made before the menu existed, so
     * onCreateOptionsMenu can start it later; both are saved in instance state.
     */
    private boolean needRefresh;
    private boolean refreshPending;
    private MenuItem refreshItem;
    private boolean playlistExpandable;

    /**
     * Context menu gates: ringtone, notification and alarm entries are added only when their flag
     * is set, and the ringtone entry also needs telephony. As initialised, only the share entry is
     * added besides track info.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;

    private SetRingtoneReceiver ringtoneReceiver;

    private static boolean sInitialized = true;
    /**
     * One checker shared by all instances of this screen; isParentReachable asks it whether the
     * parent screen can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    TrackInfoTask trackInfoTask;

    /**
     * Uri of the last live stream whose stats lookup returned null or the empty stats object. It
     * is written from the stream task's listener and saved in instance state; a later info request
     * for that same uri skips the lookup and shows the info with empty stats.
     */
    volatile String lastBad7Html;

    /**
     * True while info dialog 2 is up; its OK button and cancel clear it. onPrepareDialog fills the
     * dialog only when this is set, and onCreate loads the playlist with a zero max age when it
     * was saved as true.
     */
    boolean showingTrackInfo;
    /**
     * Texts shown by dialog 2, filled by showTrackInfo and by the file-tag listener. They live in
     * fields and are saved and restored under their own keys, so the dialog keeps its content
     * across recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view; onSaveInstanceState reads it from the live
     * view and onPrepareDialog posts a scroll back to it. showTrackInfo resets it to 0 for a new
     * item.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Item whose details are being fetched; set from the context menu choice and cleared by
     * showTrackInfo or a cancel. It is saved as a parcelable, and a restored non-null value makes
     * onCreate treat track info as being restored.
     */
    AudioItem trackInfoItem;

    /**
     * Tint for play, pause and stop and colour of the title and time texts; applyThemeColor
     * replaces this initial value when a colour is passed in or the toolbar theme attribute
     * resolves.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Background colour of the controls bar, taken from the toolbar swatch's ripple colour when
     * one is reported.
     */
    private int toolbarColor;

    /**
     * Each blinkTimer tick shows the time text when this is true and hides it when false, then
     * flips it, so the time flashes while playback is paused.
     */
    private boolean titleBlink = false;
    private final Handler handler = new Handler();
    /**
     * Started by the Paused broadcast and when reconnecting or reloading while the service is
     * paused on this list; Preparing, Playing and Stopped stop it and force the time text visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (timeText != null) {
                timeText.setVisibility(titleBlink ? View.VISIBLE : View.INVISIBLE);
                titleBlink = !titleBlink;
            }
        }
    });

    /**
     * Context action waiting on a permission (1 ringtone, 2 notification sound, 3 alarm) and the
     * row it applies to; -1 in either means nothing pending. The type is also used as the
     * permission request code, which is how onRequestPermissionsResult maps the result back.
     */
    private int pendingRequestType = -1;
    private int pendingRequestIndex = -1;
    /**
     * Display rotation read once in onCreate from the default display; it stays -1 if no display
     * is returned.
     */
    private int rotation = -1;

    /**
     * Polls the service once per second while it reports playing: each pass writes the position to
     * the seek bar, when one exists, and the formatted time, then reposts itself, so the loop ends
     * by itself once isPlaying is false. A position of -1 shows 0:00. It is posted on the seek bar
     * if there is one, otherwise on the time text.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (Shoutcastradio_1578042929_b6448f8de2.this.audioService != null) {
                if (Shoutcastradio_1578042929_b6448f8de2.this.seekBar != null) {
                    int position = Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPosition();
                    if (position != -1) {
                        Shoutcastradio_1578042929_b6448f8de2.this.seekBar.setProgress(position);
                        Shoutcastradio_1578042929_b6448f8de2.this.setTimeText(TimeFormatter.format(position));
                    } else {
                        Shoutcastradio_1578042929_b6448f8de2.this.seekBar.setProgress(position);
                        Shoutcastradio_1578042929_b6448f8de2.this.setTimeText("0:00");
                    }
                    // Rescheduling depends only on the service state, so pausing or stopping ends
                    // the polling after the current pass.
                    if (Shoutcastradio_1578042929_b6448f8de2.this.audioService.isPlaying()) {
                        Shoutcastradio_1578042929_b6448f8de2.this.seekBar.postDelayed(Shoutcastradio_1578042929_b6448f8de2.this.progressUpdater, 1000);
                    }
                    return;
                }
                int position = Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPosition();
                if (position != -1) {
                    Shoutcastradio_1578042929_b6448f8de2.this.setTimeText(TimeFormatter.format(position));
                } else {
                    Shoutcastradio_1578042929_b6448f8de2.this.setTimeText("0:00");
                }
                if (Shoutcastradio_1578042929_b6448f8de2.this.audioService.isPlaying()) {
                    Shoutcastradio_1578042929_b6448f8de2.this.timeText.postDelayed(Shoutcastradio_1578042929_b6448f8de2.this.progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Connection to AudioService. On connect it stores the service, refreshes the controls,
     * reconciles playlists and then runs the one-shot auto-play; on disconnect it only clears
     * serviceBound.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is expected to be a ServiceBinder whose serviceRef holds the service; the
            // null tests that follow allow for get() returning nothing.
            Shoutcastradio_1578042929_b6448f8de2.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1578042929_b6448f8de2.this.serviceBound = true;
            Shoutcastradio_1578042929_b6448f8de2.this.updatePlayback();
            // Reconnecting while the service is paused on this same playlist restarts the pause
            // blink here rather than waiting for a Paused broadcast.
            if (Shoutcastradio_1578042929_b6448f8de2.this.audioService != null && Shoutcastradio_1578042929_b6448f8de2.this.isPlayingThisPlaylist() && Shoutcastradio_1578042929_b6448f8de2.this.audioService.getState() == PlaybackState.Paused && Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer != null) {
                Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer.start();
            }
            if (Shoutcastradio_1578042929_b6448f8de2.this.playlist == null || Shoutcastradio_1578042929_b6448f8de2.this.audioService == null) {
                return;
            }
            // Three cases: an empty or missing service playlist adopts this screen's list without
            // auto-play; a service list that isSameAs this one replaces the local instance and the
            // adapter's, so both share one object; any other list is left alone, and this screen
            // stays detached from that playback.
            Playlist servicePlaylist = Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                Shoutcastradio_1578042929_b6448f8de2.this.audioService.setPlaylist(Shoutcastradio_1578042929_b6448f8de2.this.playlist);
                // Every place in this class that hands a playlist to the service sets playerType
                // to this same value 3.
                Shoutcastradio_1578042929_b6448f8de2.this.audioService.playerType = 3;
                Shoutcastradio_1578042929_b6448f8de2.this.audioService.setAutoPlay(false);
            } else if (Shoutcastradio_1578042929_b6448f8de2.this.playlist.isSameAs(servicePlaylist)) {
                Shoutcastradio_1578042929_b6448f8de2.this.playlist = servicePlaylist;
                Shoutcastradio_1578042929_b6448f8de2.this.audioService.playerType = 3;
                Shoutcastradio_1578042929_b6448f8de2.this.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1578042929_b6448f8de2.this.recycler.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Auto-play may take over only a stopped service, or a paused one holding a different
            // list. Example: paused on another screen's list gives true and the requested track
            // starts; paused on this list gives false and the user's pause is kept.
            boolean canAutoPlay = Shoutcastradio_1578042929_b6448f8de2.this.audioService.isStopped() || (Shoutcastradio_1578042929_b6448f8de2.this.audioService.isPaused() && !Shoutcastradio_1578042929_b6448f8de2.this.playlist.isSameAs(Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPlaylist()));
            // autoPlayTrack takes precedence over shouldAutoPlay; both are cleared whether or not
            // a track was started, so this runs once per launch.
            if (Shoutcastradio_1578042929_b6448f8de2.this.autoPlayTrack >= 0) {
                if (canAutoPlay) {
                    Shoutcastradio_1578042929_b6448f8de2.this.playTrack(Shoutcastradio_1578042929_b6448f8de2.this.autoPlayTrack);
                }
                Shoutcastradio_1578042929_b6448f8de2.this.autoPlayTrack = -1;
                Shoutcastradio_1578042929_b6448f8de2.this.shouldAutoPlay = false;
            } else if (Shoutcastradio_1578042929_b6448f8de2.this.shouldAutoPlay) {
                if (canAutoPlay) {
                    Shoutcastradio_1578042929_b6448f8de2.this.playTrack(0);
                }
                Shoutcastradio_1578042929_b6448f8de2.this.shouldAutoPlay = false;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1578042929_b6448f8de2.this.serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it selects the shared cache file, folds this
     * screen's own cache file into it, and then starts a CacheSyncTask to reconcile cache flags
     * with the current playlist and playback.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Shoutcastradio_1578042929_b6448f8de2.this.audioCache = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Shoutcastradio_1578042929_b6448f8de2.this.cacheBound = true;
            Shoutcastradio_1578042929_b6448f8de2.this.audioCache.selectFile("audio_cache.dat");
            Shoutcastradio_1578042929_b6448f8de2.this.audioCache.mergeAndDelete("Shoutcastradio_1578042929_b6448f8de2_cache.dat");
            // A new task on every connect; onStop cancels and drops it. The task reads the
            // activity's fields through the activity reference set here, so it must be assigned
            // before execute.
            Shoutcastradio_1578042929_b6448f8de2.this.cacheSyncTask = new CacheSyncTask();
            Shoutcastradio_1578042929_b6448f8de2.this.cacheSyncTask.activity = Shoutcastradio_1578042929_b6448f8de2.this;
            Shoutcastradio_1578042929_b6448f8de2.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Shoutcastradio_1578042929_b6448f8de2.this.cacheBound = false;
            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoLoader = null;
        }
    };

    /**
     * Handles the audio service's local broadcasts. Every action is ignored unless the service
     * currently holds a playlist that isSameAs this screen's, so playback of another list does not
     * touch these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Shoutcastradio_1578042929_b6448f8de2.this.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be the name of a PlaybackState constant, since valueOf
                    // accepts nothing else.
                    switch (PlaybackState.valueOf(state)) {
                        // Preparing shows the new title, switches to the pause button, and resets
                        // the seek bar and time to zero for the incoming track.
                        case Preparing:
                            if (Shoutcastradio_1578042929_b6448f8de2.this.audioService != null) {
                                Shoutcastradio_1578042929_b6448f8de2.this.setTitleText(Shoutcastradio_1578042929_b6448f8de2.this.audioService.getNowPlayingText());
                            }
                            Shoutcastradio_1578042929_b6448f8de2.this.updatePlayPauseButtons(true);
                            // Preparing, Playing and Stopped all stop the pause blink and force
                            // the time text back to visible. The blink timer may have left it
                            // invisible halfway through a toggle.
                            if (!(Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer == null || Shoutcastradio_1578042929_b6448f8de2.this.timeText == null)) {
                                Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer.stop();
                                Shoutcastradio_1578042929_b6448f8de2.this.timeText.setVisibility(View.VISIBLE);
                            }
                            if (Shoutcastradio_1578042929_b6448f8de2.this.seekBar != null) {
                                Shoutcastradio_1578042929_b6448f8de2.this.seekBar.setProgress(0);
                            }
                            Shoutcastradio_1578042929_b6448f8de2.this.setTimeText("0:00");
                            break;
                        // Playing refreshes through updatePlayback, which restarts the one-second
                        // progress polling.
                        case Playing:
                            Shoutcastradio_1578042929_b6448f8de2.this.updatePlayback();
                            Shoutcastradio_1578042929_b6448f8de2.this.updatePlayPauseButtons(true);
                            if (!(Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer == null || Shoutcastradio_1578042929_b6448f8de2.this.timeText == null)) {
                                Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer.stop();
                                Shoutcastradio_1578042929_b6448f8de2.this.timeText.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused leaves the last time shown and starts the blink; the play button
                        // returns because updatePlayPauseButtons gets false.
                        case Paused:
                            Shoutcastradio_1578042929_b6448f8de2.this.updatePlayPauseButtons(false);
                            if (Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer != null) {
                                Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer.start();
                            }
                            break;
                        // onStop nulls seekBar, so it is looked up again before being reset to 0.
                        case Stopped:
                            if (Shoutcastradio_1578042929_b6448f8de2.this.seekBar == null) {
                                Shoutcastradio_1578042929_b6448f8de2.this.seekBar = (SeekBar) Shoutcastradio_1578042929_b6448f8de2.this.findViewById(R.id.seekbar);
                            }
                            if (Shoutcastradio_1578042929_b6448f8de2.this.seekBar != null) {
                                Shoutcastradio_1578042929_b6448f8de2.this.seekBar.setProgress(0);
                            }
                            Shoutcastradio_1578042929_b6448f8de2.this.setTimeText("0:00");
                            Shoutcastradio_1578042929_b6448f8de2.this.updatePlayPauseButtons(false);
                            if (!(Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer == null || Shoutcastradio_1578042929_b6448f8de2.this.timeText == null)) {
                                Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer.stop();
                                Shoutcastradio_1578042929_b6448f8de2.this.timeText.setVisibility(View.VISIBLE);
                            }
                            // A real track title is cleared on stop; when the title already shows
                            // the no_track text it is left as it is.
                            if (Shoutcastradio_1578042929_b6448f8de2.this.statusText != null && !Shoutcastradio_1578042929_b6448f8de2.this.statusText.equals(Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.no_track))) {
                                Shoutcastradio_1578042929_b6448f8de2.this.setTitleText("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the whole list so the rows' playing markers
                    // follow the service.
                    RecyclerView.Adapter adapter = Shoutcastradio_1578042929_b6448f8de2.this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Shoutcastradio_1578042929_b6448f8de2.this.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                        Shoutcastradio_1578042929_b6448f8de2.this.seekBar.setProgress(position);
                        Shoutcastradio_1578042929_b6448f8de2.this.setTimeText(TimeFormatter.format(position));
                        return;
                    }
                    Shoutcastradio_1578042929_b6448f8de2.this.setTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0)));
                } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                    // An empty or missing title becomes the no_track text. A title arriving while
                    // the service is stopped and a real title is on screen is replaced by an empty
                    // string, so the stopped screen does not show a track that is no longer
                    // playing.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.no_track);
                    } else if (!(Shoutcastradio_1578042929_b6448f8de2.this.audioService == null || Shoutcastradio_1578042929_b6448f8de2.this.audioService.getState() != PlaybackState.Stopped || Shoutcastradio_1578042929_b6448f8de2.this.statusText == null || Shoutcastradio_1578042929_b6448f8de2.this.statusText.equals(Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                    Shoutcastradio_1578042929_b6448f8de2.this.setTitleText(nowPlaying);
                } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
                } else {
                    // Errors replace the title with the service's message; a null message leaves
                    // the title as it was.
                    if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                            Shoutcastradio_1578042929_b6448f8de2.this.setTitleText(errorMessage);
                        }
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
     * Handles results from the playlist manager service: a loaded list, a signal that no saved
     * list exists, an expanded list, a save, and errors.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaylistStatus pls;
            String action = intent.getAction();
            boolean updateService;
            Playlist newList;
            // updateService starts true when the service is bound and turns false if the service
            // holds a different, non-null playlist, so a loaded list is pushed only to a service
            // that had nothing or had this same list.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (Shoutcastradio_1578042929_b6448f8de2.this.audioService == null) {
                    updateService = false;
                } else {
                    updateService = true;
                }
                if (!(!updateService || Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPlaylist() == null || Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578042929_b6448f8de2.this.playlist))) {
                    updateService = false;
                }
                // Read before this.playlist is replaced, so the new list inherits the old list's
                // repeat mode, or OFF when there was none; shuffle comes from getShuffleMode,
                // which checks saved preferences first.
                RepeatMode repeatMode = Shoutcastradio_1578042929_b6448f8de2.this.playlist != null ? Shoutcastradio_1578042929_b6448f8de2.this.playlist.repeatMode : Shoutcastradio_1578042929_b6448f8de2.getDefaultRepeatMode();
                ShuffleMode shuffleMode = Shoutcastradio_1578042929_b6448f8de2.this.getShuffleMode();
                // The manager hands the list over through a static accessor; null means nothing to
                // apply and the screen stays as it was.
                newList = Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.getLoadedPlaylist();
                if (newList != null) {
                    Shoutcastradio_1578042929_b6448f8de2.this.playlist = newList;
                    Shoutcastradio_1578042929_b6448f8de2.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578042929_b6448f8de2.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1578042929_b6448f8de2.this.syncServicePlaylist(Shoutcastradio_1578042929_b6448f8de2.this.playlist);
                    Shoutcastradio_1578042929_b6448f8de2.this.refreshAdapter();
                    // The new list, with its modes set, is sent back to the manager to be written
                    // to the JSON file.
                    Shoutcastradio_1578042929_b6448f8de2.this.savePlaylist();
                    if (updateService) {
                        Shoutcastradio_1578042929_b6448f8de2.this.audioService.setPlaylist(Shoutcastradio_1578042929_b6448f8de2.this.playlist);
                        Shoutcastradio_1578042929_b6448f8de2.this.audioService.playerType = 3;
                    }
                    Shoutcastradio_1578042929_b6448f8de2.this.updatePlayback();
                    if (Shoutcastradio_1578042929_b6448f8de2.this.audioService != null && Shoutcastradio_1578042929_b6448f8de2.this.isPlayingThisPlaylist() && Shoutcastradio_1578042929_b6448f8de2.this.audioService.getState() == PlaybackState.Paused && Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer != null) {
                        Shoutcastradio_1578042929_b6448f8de2.this.blinkTimer.start();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list exists, so the list is rebuilt from the resource arrays through an
                // expand request.
                Shoutcastradio_1578042929_b6448f8de2.this.expandPlaylist();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except the repeat mode resets to OFF, savePlaylist is
                // not called because the expand request carries SAVE_AFTER_EXPANDING, and the
                // spinner stops even when no list came back.
                if (Shoutcastradio_1578042929_b6448f8de2.this.audioService == null) {
                    updateService = false;
                } else {
                    updateService = true;
                }
                if (!(!updateService || Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPlaylist() == null || Shoutcastradio_1578042929_b6448f8de2.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1578042929_b6448f8de2.this.playlist))) {
                    updateService = false;
                }
                RepeatMode repeatMode = Shoutcastradio_1578042929_b6448f8de2.getDefaultRepeatMode();
                ShuffleMode shuffleMode = Shoutcastradio_1578042929_b6448f8de2.this.getShuffleMode();
                newList = Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.getLoadedPlaylist();
                if (newList != null) {
                    Shoutcastradio_1578042929_b6448f8de2.this.playlist = newList;
                    Shoutcastradio_1578042929_b6448f8de2.this.playlist.repeatMode = repeatMode;
                    Shoutcastradio_1578042929_b6448f8de2.this.playlist.shuffleMode = shuffleMode;
                    Shoutcastradio_1578042929_b6448f8de2.this.syncServicePlaylist(Shoutcastradio_1578042929_b6448f8de2.this.playlist);
                    Shoutcastradio_1578042929_b6448f8de2.this.refreshAdapter();
                    if (updateService) {
                        Shoutcastradio_1578042929_b6448f8de2.this.audioService.setPlaylist(Shoutcastradio_1578042929_b6448f8de2.this.playlist);
                        Shoutcastradio_1578042929_b6448f8de2.this.audioService.playerType = 3;
                    }
                }
                Shoutcastradio_1578042929_b6448f8de2.this.stopRefreshSpinner();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else {
                // Only ERROR_EXPANDING has an effect, stopping the spinner; other statuses and a
                // missing STATUS extra are ignored. The extra must name a PlaylistStatus constant.
                if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusName = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                    if (statusName != null) {
                        pls = PlaylistStatus.valueOf(statusName);
                        switch (pls) {
                            case ERROR_EXPANDING:
                                Shoutcastradio_1578042929_b6448f8de2.this.stopRefreshSpinner();
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    // Hands the (re)loaded playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newList) {
        if (this.audioService != null && newList != null) {
            // Nothing is handed over when the service holds no playlist; the list is then set
            // directly below. If the service's list is not this.playlist and is not the
            // same as newList either, the method returns without touching the service, so another
            // screen's playback is left alone.
            Playlist oldList = this.audioService.getPlaylist();
            if (oldList != null) {
                Playlist.prepare();
                if (oldList != this.playlist) {
                    if (!oldList.isSameAs(newList)) {
                        return;
                    }
                    // First try to keep the service's index: if the item at oldList's current
                    // index still matches what the service plays, that index number is reused;
                    // otherwise the playing item is looked up in newList, by item and then by uri.
                    // Example: oldList's current index is 4 but the service plays another item,
                    // found at index 6 of newList, so newList's current index becomes 6.
                    int newIndex = oldList.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.areSame(oldList.getItem(newIndex), this.audioService.getCurrentItem())) {
                        AudioItem playing = this.audioService.getCurrentItem();
                        if (playing != null) {
                            newIndex = newList.indexOf(playing);
                            if (newIndex == -1) {
                                newIndex = newList.indexOf(playing.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index newList rejects, such as -1 from a failed lookup, leaves its
                    // current index unchanged.
                    if (newList.isValidIndex(newIndex)) {
                        newList.setCurrentIndex(newIndex);
                    }
                }
                // The service's playback state is copied onto newList whenever the service had a
                // list, including when oldList is this.playlist and no index remapping was done.
                newList.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newList);
            this.audioService.playerType = 3;
        }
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
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578042929_b6448f8de2_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * A ripple colour of -1 means no swatch colour, so the controls keep their background; the
     * text colour is passed on in every case, and -1 there makes applyThemeColor resolve the
     * colour from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int rippleColor, int textColor) {
        if (rippleColor != -1) {
            this.toolbarColor = rippleColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColor(textColor);
    }

    /**
     * Order matters here: localBroadcast must exist before onStart registers receivers, the
     * controls stub is inflated before the buttons are looked up, and saved state is restored
     * before deciding how to load the playlist, because showingTrackInfo and the refresh flags
     * feed that decision.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean restoringTrackInfo = false;
        super.onCreate(savedInstanceState);
        this.localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578042929_b6448f8de2_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated controls keep the id given in their own layout. If
            // inflation returns null, the stub is hidden.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each button may be absent if the stub did not inflate, so clicks are wired only to those
        // found.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // The recycler is used without a null test here and in later methods, so the layout must
        // provide it.
        this.recycler = (RecyclerView) findViewById(R.id.recycler);
        this.recycler.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recycler.setLayoutManager(this.layoutManager);
        if (this.defaultColor == -1) {
            this.defaultColor = AppInfo.getNameId(this);
        }
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup that was still running at save time also counts as restoring track info.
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
                setTitleText(this.statusText);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreation after rotation does not
        // replay an auto-play request.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a fresh launch from the launcher gives true; a launch with fromNotification
        // set, or any recreation, gives false.
        this.shouldAutoPlay = savedInstanceState == null && !fromNotification;
        // If the manager is not busy loading: an expandable playlist is loaded from its saved JSON
        // by the manager and arrives later as a broadcast; otherwise the list is built
        // synchronously from resource arrays and shown at once.
        if (!Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578042929_b6448f8de2_track_types, R.array.Shoutcastradio_1578042929_b6448f8de2_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                // Max age is 0 when track info is showing or being restored, otherwise one day,
                // 86,400,000 ms.
                long maxAgeMillis = (this.showingTrackInfo || restoringTrackInfo) ? 0L : DateUtils.DAY_IN_MILLIS;
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042929_b6448f8de2_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadIntent);
            } else {
                // Built from the four resource arrays with repeat OFF and the saved or current
                // shuffle mode; on a fresh start needRefresh stays false, so the refresh menu item
                // is removed.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578042929_b6448f8de2/radio_playlist_44";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this, R.array.Shoutcastradio_1578042929_b6448f8de2_track_files, R.array.Shoutcastradio_1578042929_b6448f8de2_track_titles, R.array.Shoutcastradio_1578042929_b6448f8de2_track_descriptions, R.array.Shoutcastradio_1578042929_b6448f8de2_track_types);
                resourceExpander.source = PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = RepeatMode.OFF;
                resourceExpander.ownerClassName = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshAdapter();
            }
        } else {
            // A load is already running, for example after recreation mid-load, so none is started
            // and its result arrives through the receiver. The expandable flags are computed only
            // on a fresh start because saved state already restored them.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1578042929_b6448f8de2_track_types, R.array.Shoutcastradio_1578042929_b6448f8de2_track_files);
                this.needRefresh = this.playlistExpandable;
            }
            // An expansion in progress gets its spinner back; if the menu is not built yet the
            // request is kept as pending.
            if (Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // "window" is Context.WINDOW_SERVICE.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
        // -1 asks applyThemeColor to take the text colour from the toolbar theme;
        // onToolbarSwatchReady may tint again later.
        applyThemeColor(-1);
    }

    /**
     * Tints the transport buttons with SRC_IN, so only their drawn pixels take the colour, and
     * colours the title and time texts. -1 means resolve from the toolbar_theme attribute; if that
     * attribute does not resolve, the previous primaryColor stays.
     */
    private void applyThemeColor(int themeColor) {
        TextView timeView;
        if (themeColor == -1) {
            int themeRef = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (themeRef != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRef));
                this.primaryColor = themeColor;
            }
        } else {
            this.primaryColor = themeColor;
        }
        // secondaryColor falls back to primaryColor and is replaced by the themed accent colour
        // when the attribute resolves.
        this.secondaryColor = this.primaryColor;
        int adjRef = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (adjRef != 0) {
            this.secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, adjRef), this.primaryColor);
        }
        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.primaryColor);
        }
        timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(this.primaryColor);
        }
        button = (ImageView) findViewById(R.id.stop);
        if (button != null) {
            button.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * With the menu item present the action view is expanded now and nothing stays pending;
     * otherwise refreshPending is set and onCreateOptionsMenu starts the spinner once the item
     * exists.
     */
    private void startRefreshSpinner() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshPending = false;
            return;
        }
        this.refreshPending = true;
    }

    /**
     * Clears the pending flag even when there is no menu item, so a later onCreateOptionsMenu does
     * not restart a spinner for finished work.
     */
    private void stopRefreshSpinner() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshPending = false;
    }

    /**
     * Share is shown as a toolbar action when showShareAction is set and removed otherwise. The
     * refresh item is kept only when needRefresh is set; otherwise refreshItem is nulled so
     * spinner calls just set the pending flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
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
        if (this.needRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                startRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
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
        Intent intent;
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Saves the list position first, since the expanded list replaces the adapter's data
            // and refreshAdapter scrolls back to the saved index.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // Share text is chosen in order: the service's now-playing text and current item URI
            // when the service is active, else the local current item, else the app name. Example:
            // now playing "Jazz" with a URL item gives the listening_to text for Jazz, a space,
            // then the URI.
            case R.id.share:
                String audioLabel = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    String title = this.audioService.getNowPlayingText();
                    if (!(title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))) {
                        audioLabel = getString(R.string.listening_to, new Object[]{title});
                    }
                    AudioItem server = this.audioService.getCurrentItem();
                    if (server != null && server.hasUrl()) {
                        if (audioLabel.length() > 0) {
                            audioLabel = audioLabel + " ";
                        }
                        audioLabel = audioLabel + server.uri;
                    }
                } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
                    // The local cursor is used only when set; -1 falls through to the app name
                    // text.
                    audioLabel = buildListeningText(this.playlist.getCurrentItem());
                }
                if (audioLabel.length() == 0) {
                    audioLabel = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.defaultColor)});
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", audioLabel);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                break;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Negative indexes are ignored; any other index is played through playTrack.
     */
    @Override
    public void onItemClick(int index) {
        if (index >= 0) {
            playTrack(index);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Entries carry the row index as their item id and the action in their group id: 6 track info,
     * 1 ringtone, 2 notification sound, 3 alarm, 4 share; onContextItemSelected decodes both. An
     * invalid index builds no entries, and a null item gets the generic header and no info entry.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the group id as the action and the item id as the row index; -1 goes to the base
     * class. Groups 1 to 3 need write-settings access first and storage permission second, group 4
     * shares, and groups 6 and 11 to 19 are handled by the inner switch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (this.ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, index);
                        break;
                    }
                    requestWriteSettingsPermission(1, index);
                    break;
                }
                break;
            case 2:
                if (this.notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, index);
                        break;
                    }
                    requestWriteSettingsPermission(2, index);
                    break;
                }
                break;
            case 3:
                if (this.alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, index);
                        break;
                    }
                    requestWriteSettingsPermission(3, index);
                    break;
                }
                break;
            case 4:
                if (this.shareAllowed) {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            String title = buildListeningText(audioItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.defaultColor)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", title);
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
            default:
                boolean watchedOneTrack = false;
                boolean trackStarted = false;
                Intent cacheIntent;
                switch (item.getGroupId()) {
                    case 6:
                        if (this.playlist != null) {
                            AudioItem newItem = this.playlist.getItem(index);
                            if (newItem != null) {
                                this.trackInfoItem = newItem;
                                showDialog(3);
                            }
                        }
                        break;
                    case 11:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Separate request codes from IdGenerator keep the two
                                // PendingIntents apart, because PendingIntents with the same
                                // request code and equal intents are treated as the same one.
                                int requestCode = IdGenerator.next();
                                Playlist currentList = this.playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                                if (currentList != null) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentList.id);
                                }
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                                }
                                // The PLAY intent is wrapped in a PendingIntent and handed to the
                                // cache with the download; the load intent inside it lets the
                                // service reload this screen's saved playlist.
                                Intent loadIntent = Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578042929_b6448f8de2_playlist.json");
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent cachePi = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (cachePi != null) {
                                    // A bound cache takes the download directly; otherwise the
                                    // cache service is started with a DOWNLOAD intent carrying the
                                    // same uri and PendingIntent.
                                    if (this.audioCache != null) {
                                        this.audioCache.download(audioItem.uri, false, true, cachePi);
                                        trackStarted = true;
                                        break;
                                    }
                                    cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", cachePi);
                                    startService(cacheIntent);
                                    trackStarted = true;
                                    break;
                                }
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    // Download only: like group 11 but with auto-play off and no PendingIntent.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem newItem = this.playlist.getItem(index);
                            if (newItem != null && newItem.isDownloadable() && !newItem.type.isLiveStream()) {
                                if (this.audioCache == null) {
                                    cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", newItem.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                    break;
                                }
                                this.audioCache.downloadFile(newItem.uri);
                                break;
                            }
                        }
                        break;
                    // Cancel needs the bound cache; with it unbound nothing happens.
                    case 13:
                        if (!(this.playlist == null || this.audioCache == null)) {
                            AudioItem newItem = this.playlist.getItem(index);
                            if (newItem != null) {
                                this.audioCache.cancelDownload(newItem.uri);
                                break;
                            }
                        }
                        break;
                    // Both play groups start the track at once through playTrack.
                    case 14:
                    case 15:
                        playTrack(index);
                        trackStarted = true;
                        break;
                    case 16:
                        // Pause and stop act only when the service plays this same playlist and
                        // the index is the current one. The intent is started after the switch.
                        if (!(this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(index))) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        }
                        break;
                    case 17:
                        if (!(this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(index))) {
                            this.audioService.playerType = 3;
                            this.audioService.setAutoPlay(false);
                            intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        }
                        break;
                    // Resets the saved progress of the track to 0. If it is the service's current
                    // track of this same list, playback is stopped first. The list redraws only
                    // when something was reset.
                    case 18:
                        if (!(this.audioService == null || this.playlist == null)) {
                            if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                                this.audioService.playerType = 3;
                                this.audioService.setAutoPlay(false);
                                this.audioService.stopPlayback();
                                if (this.audioCache != null) {
                                    this.audioCache.setProgress(this.playlist.getUri(index), 0);
                                }
                                watchedOneTrack = true;
                            } else if (this.audioCache != null) {
                                this.audioCache.setProgress(this.playlist.getUri(index), 0);
                                watchedOneTrack = true;
                            }
                            if (watchedOneTrack) {
                                RecyclerView.Adapter adapter = this.recycler.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        break;
                    // Deletes the cached file directly through a bound cache, or by a DELETE
                    // intent that is started after the switch.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                if (this.audioCache == null) {
                                    intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                } else {
                                    this.audioCache.deleteFile(audioItem.uri);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
                // Pause, stop and the unbound delete leave their intent here for the service to
                // receive.
                if (intent != null) {
                    startService(intent);
                }
                if (trackStarted) {
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
        }
        // True is returned for groups 1 to 4, 6 and 11 to 19, including when a guard skipped the
        // action.
        return true;
    }

    /**
     * Both buttons share okListener, which tells them apart by the which argument; back or
     * touching outside calls cancelListener.
     */
    private void showConfirmDialog(String prompt, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(prompt).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Request codes 1 to 3 come from requestRingtonePermission. Whatever the outcome, the pending
     * request is cleared afterwards so a later result cannot reuse it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as on an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingRequestIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingRequestIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(this.pendingRequestIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRequestType = -1;
        this.pendingRequestIndex = -1;
    }

    /**
     * Request code 50 is the write-settings screen. The result code is not consulted;
     * canWriteSettings is checked again, and on success the saved type and index go on to the
     * storage permission step, otherwise they are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(this.pendingRequestType == -1 || this.pendingRequestIndex == -1)) {
                    requestRingtonePermission(this.pendingRequestType, this.pendingRequestIndex);
                }
            } else {
                this.pendingRequestType = -1;
                this.pendingRequestIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Keeps type and index, then asks whether to open the write-settings screen; the negative
     * button, any other button and cancel clear the pending request.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        this.pendingRequestType = type;
        this.pendingRequestIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType = -1;
                        Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestIndex = -1;
                        return;
                    // Positive button: opens the write-settings screen for this package. Its
                    // result returns as request code 50.
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                        Shoutcastradio_1578042929_b6448f8de2.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType = -1;
                        Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType = -1;
                Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestIndex = -1;
            }
        });
    }

    /**
     * Three paths: storage permission already granted applies the sound at once; when a rationale
     * is due a confirm dialog comes first; otherwise the system request is made directly. The
     * request code is the type, 1 to 3, which matches the cases in onRequestPermissionsResult.
     */
    private void requestRingtonePermission(int type, int index) {
        this.pendingRequestType = type;
        this.pendingRequestIndex = index;
        // Permission already granted: the sound is applied now and the pending request is
        // cleared.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case 1:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.pendingRequestType = -1;
            this.pendingRequestIndex = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType = -1;
                            Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestIndex = -1;
                            return;
                        case DialogInterface.BUTTON_POSITIVE:
                            // pendingRequestType equals type here, so the request code matches the
                            // direct path's.
                            ActivityCompat.requestPermissions(Shoutcastradio_1578042929_b6448f8de2.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType);
                            return;
                        default:
                            Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType = -1;
                            Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestIndex = -1;
                            return;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestType = -1;
                    Shoutcastradio_1578042929_b6448f8de2.this.pendingRequestIndex = -1;
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
        }
    }

    /**
     * Routes button taps. Play hands this screen's list to the service and plays its current
     * index, or 0 with no list. Prev and next go through the service only when it holds this list;
     * otherwise they just move the local cursor and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            Intent intent;
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 3;
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle flips between SEQUENTIAL and SHUFFLE and shows a toast naming the new
                // mode.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing list or
                // null mode counts as the default OFF, so the first tap gives ONE_TRACK.
                switch (this.playlist != null && this.playlist.repeatMode != null ? this.playlist.repeatMode : getDefaultRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Refreshes the controls from the service, but only while it holds this screen's playlist. An
     * active service shows its position and, when playing, starts the one-second progress polling;
     * an inactive one shows 0:00.
     */
    private void updatePlayback() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.isActive()) {
                // A null titleText marks the title as stale: onStop and playTrack null it, and
                // this reloads it from the service.
                if (this.titleText == null) {
                    setTitleText(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (this.audioService.isPlaying() && this.timeText != null) {
                    this.timeText.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Pause shows only while playing this same playlist; play shows otherwise. Exactly one of the
     * two is visible and the other is gone.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Buttons are looked up again when a reference is missing.
        boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playingThisPlaylist) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playingThisPlaylist) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is recorded even when the view is missing, so instance state and the no_track
     * comparisons in the receiver see the latest text.
     */
    private void setTitleText(String text) {
        this.statusText = text;
        if (this.titleText == null) {
            this.titleText = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleText != null) {
            this.titleText.setText(text);
        }
    }

    /**
     * Looks the view up when the reference was dropped; with no view found the text is skipped.
     */
    private void setTimeText(String time) {
        if (this.timeText == null) {
            this.timeText = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeText != null) {
            this.timeText.setText(time);
        }
    }

    /**
     * The list is published through setLoadedPlaylist before the SAVE intent starts, so the
     * manager has the list when it handles the request.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042929_b6448f8de2_playlist.json");
        Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.setLoadedPlaylist(this.playlist);
        startService(saveIntent);
    }

    /**
     * Seeds the manager with a playlist built only from key, source and modes, then asks it to
     * expand the resource arrays and save the result to the JSON file. The outcome comes back as
     * PLAYLIST_EXPANDED or ERROR, and the spinner runs until then.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578042929_b6448f8de2/radio_playlist_44";
        expander.source = PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.setLoadedPlaylist(expander.build());
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578042929_b6448f8de2_track_files);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578042929_b6448f8de2_track_titles);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578042929_b6448f8de2_track_descriptions);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578042929_b6448f8de2_track_types);
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578042929_b6448f8de2_playlist.json");
        expandIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and swaps the playlist into it afterwards, then scrolls to
     * the saved position. It then runs the same one-shot auto-play check as onServiceConnected, so
     * auto-play happens in whichever of the two first has both a playlist and a service.
     */
    private void refreshAdapter() {
        PlaylistAdapter adapter;
        if (this.recycler != null) {
            if (this.recycler.getAdapter() == null) {
                this.recycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1578042929_b6448f8de2));
            } else {
                adapter = (PlaylistAdapter) this.recycler.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            restoreListPosition();
            if (this.playlist != null && this.audioService != null) {
                if (this.autoPlayTrack >= 0) {
                    boolean isSamePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                    this.shouldAutoPlay = false;
                } else if (this.shouldAutoPlay) {
                    boolean isSamePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                        playTrack(0);
                    }
                    this.shouldAutoPlay = false;
                }
            }
        }
    }

    /**
     * Precedence: the saved PLAYLIST_MODE preference, then the current playlist's mode, then the
     * service's, then SEQUENTIAL. The saved value must be a ShuffleMode constant name.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (mode != null) {
            return mode;
        }
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    private static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; the list position uses
     * getPreferences, a separate per-activity file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Saves the first fully visible row, plus the list's player state and current index.
     * NO_POSITION, as with an empty list, is stored as 0. commit writes synchronously before
     * returning.
     */
    private void saveListState() {
        int listIndex;
        if (this.layoutManager != null) {
            listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences activityPrefs = getPreferences(Context.MODE_PRIVATE);
            if (activityPrefs != null) {
                SharedPreferences.Editor editor = activityPrefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls to the row saved by saveListState, or to row 0 when none was saved.
     */
    private void restoreListPosition() {
        int listIndex;
        SharedPreferences activityPrefs = getPreferences(Context.MODE_PRIVATE);
        if (activityPrefs != null) {
            listIndex = activityPrefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Applies the mode to the service and the local list, saves it as REPEAT_MODE, and shows the
     * toast only for a non-empty message, so menu calls passing null stay quiet.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMsg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * The local and the service playlist can be different objects, so both get the mode; the
     * preference makes getShuffleMode return it for later lists.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
        Playlist servicePlaylist = null;
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * One Toast is kept and its text replaced, so quick repeated taps update the shown message
     * instead of queueing new toasts.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * Set when the instance is kept across a configuration change; onPause clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keys mirror those read in onCreate. The scroll offset is read from the live dialog only
     * while it is showing; otherwise no offset is saved and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View v = this.trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                this.trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START action carrying player type 3 unless bound or binding,
     * binds the cache, and registers the three receivers once each; onStop nulls them, so they are
     * registered again on the next start.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache is bound again on each start, and every new connection starts a fresh sync
        // task.
        if (!this.cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcast.registerReceiver(this.audioReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcast.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcast.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        // With the service not bound yet this does nothing; onServiceConnected calls it again.
        updatePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Saves the list position so refreshAdapter can scroll back to it later.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        this.retained = false;
    }

    /**
     * Saves an expandable list unless a save is already running, cancels the sync task, unbinds
     * both services, unregisters the receivers, and drops the title and seek bar references so the
     * next update finds them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioReceiver != null) {
            this.localBroadcast.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcast.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcast.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.titleText = null;
        this.seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Returns "radio_event".
     */
    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Before Android 6.0 (API 23) there is no runtime write-settings grant, so it counts as
     * allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Cancels a running info lookup before the activity goes away and clears the item and service
     * references.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Activity-managed dialogs: 2 shows track details from the inflated view kept in
     * trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads; 3 is an
     * indeterminate progress dialog whose cancel stops the lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Shoutcastradio_1578042929_b6448f8de2.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Shoutcastradio_1578042929_b6448f8de2.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dlg = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling acts only while a task exists: it stops the task, drops the item, and
                // removes the dialog so the next showDialog(3) builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Shoutcastradio_1578042929_b6448f8de2.this.trackInfoTask != null) {
                            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoTask.cancel(true);
                            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoTask = null;
                            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoItem = null;
                            Shoutcastradio_1578042929_b6448f8de2.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * Each info field's heading, line and text are hidden when the value is null or empty, and
     * shown otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Fills the dialog only while it is meant to be showing, so a stale dialog keeps
                // its previous text.
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    String title;
                    TextView view = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                            title = getString(R.string.track_has_no_title);
                        } else {
                            title = this.trackInfoTitle;
                        }
                        view.setText(title);
                    }
                    View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(this.trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog lays out its
                                // text; this happens only when a description is present.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, Shoutcastradio_1578042929_b6448f8de2.this.trackInfoScrollY);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 3: {
                // Every showDialog(3) starts a lookup for trackInfoItem; with none set, the dialog
                // is removed again.
                final AudioItem item = this.trackInfoItem;
                if (item != null) {
                    // Live streams query station stats unless this uri is the last one that
                    // failed, in which case the info shows at once with empty stats. Asset items
                    // read tags from the asset file, and anything else goes through HtmlInfoTask.
                    if (item.type.isLiveStream()) {
                        if (differsFromLastBad(item.uri)) {
                            this.trackInfoItem = item;
                            StreamInfoTask.Listener streamCallback = new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    if (stats == null || stats == ShoutcastStats.empty()) {
                                        // remember the stream whose status page could not be read
                                        Shoutcastradio_1578042929_b6448f8de2.this.lastBad7Html = item.uri;
                                    }
                                    Shoutcastradio_1578042929_b6448f8de2.this.showTrackInfo(item, stats);
                                }
                            };
                            StreamInfoTask streamInfoTask = new StreamInfoTask(streamCallback);
                            this.trackInfoTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                            return;
                        }
                        showTrackInfo(item, ShoutcastStats.empty());
                        return;
                    }
                    this.trackInfoItem = item;
                    TrackInfoTask.Listener fileCallback = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(String title, String album, String artist, String year) {
                            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoAlbum = album;
                            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoArtist = artist;
                            Shoutcastradio_1578042929_b6448f8de2.this.trackInfoYear = year;
                            Shoutcastradio_1578042929_b6448f8de2.this.showTrackInfo(item, ShoutcastStats.empty());
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(fileCallback);
                        this.trackInfoTask = assetInfoTask;
                        try {
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            // Example: folder "radio" and uri "a.mp3" give "radio/a.mp3"; a null
                            // or empty folder uses the uri as is.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri;
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            // If the asset cannot be opened, the info is shown without stats; the
                            // null stats also blanks artist, album and year.
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shoutcastradio_1578042929_b6448f8de2.this.showTrackInfo(item, null);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    HtmlInfoTask htmlInfoTask = new HtmlInfoTask(fileCallback);
                    this.trackInfoTask = htmlInfoTask;
                    htmlInfoTask.execute(new String[]{item.uri});
                    return;
                }
                // The removal is posted so it runs after onPrepareDialog returns.
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Shoutcastradio_1578042929_b6448f8de2.this.removeDialog(3);
                        }
                    });
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Marks the lookup finished, then posts the UI work to the handler's thread, the one that
     * created the activity, since task listeners call this. The posted work removes progress
     * dialog 3, builds the title and stats text, and shows dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    String title;
                    String statsText;
                    Shoutcastradio_1578042929_b6448f8de2.this.removeDialog(3);
                    // Stats that are the ShoutcastStats.empty() object, compared by identity,
                    // count as no stats.
                    if (stats == null || stats == ShoutcastStats.empty()) {
                        title = item.title;
                        statsText = "";
                    } else {
                        // With station stats the title becomes item title, two line separators,
                        // then the song title. The detail text lists online status (online when
                        // status is not 0), current and unique listeners, peak, max and bitrate,
                        // one per line.
                        String nl = System.getProperty("line.separator");
                        if (stats.getSongTitle().length() > 0) {
                            title = item.title + nl + nl + stats.getSongTitle();
                        } else {
                            title = item.title;
                        }
                        statsText = (((((((("" + Shoutcastradio_1578042929_b6448f8de2.this.getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)) + nl) + Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners)})) + nl) + Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(stats.peakListeners)})) + nl) + Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(stats.maxListeners)})) + nl) + Shoutcastradio_1578042929_b6448f8de2.this.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(stats.bitrate)});
                    }
                    Shoutcastradio_1578042929_b6448f8de2.this.trackInfoTitle = title;
                    Shoutcastradio_1578042929_b6448f8de2.this.trackInfoShoutcast = statsText;
                    if (item.type.isLiveStream() || stats == null) {
                        Shoutcastradio_1578042929_b6448f8de2.this.trackInfoArtist = "";
                        Shoutcastradio_1578042929_b6448f8de2.this.trackInfoAlbum = "";
                        Shoutcastradio_1578042929_b6448f8de2.this.trackInfoYear = "";
                    }
                    Shoutcastradio_1578042929_b6448f8de2.this.trackInfoDescription = item.description;
                    Shoutcastradio_1578042929_b6448f8de2.this.trackInfoScrollY = 0;
                    // The text fields are filled before showDialog(2), because onPrepareDialog
                    // reads them and shows only those that are non-empty. Artist, album and year
                    // are empty unless the lookup's listener set a file's tags.
                    Shoutcastradio_1578042929_b6448f8de2.this.showingTrackInfo = true;
                    Shoutcastradio_1578042929_b6448f8de2.this.showDialog(2);
                    Shoutcastradio_1578042929_b6448f8de2.this.differsFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * True only for a non-null uri different from lastBad7Html. Example: a null uri gives false,
     * so such a live stream shows its info with empty stats and no lookup.
     */
    private boolean differsFromLastBad(String url) {
        return url != null && !url.equals(this.lastBad7Html);
    }

    /**
     * Builds the title plus album, artist and year in brackets, joined by commas, then a space and
     * the URI when the item has one, and formats it into listening_to. Example: title "Morning",
     * no album, artist "Band", year "1999" gives "Morning (Band, 1999)". Without a title the uri
     * alone is used; a null item formats an empty string.
     */
    private String buildListeningText(AudioItem item) {
        boolean hasYear = true;
        String text = "";
        if (item != null) {
            text = item.title;
            if (text != null && text.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (year == null || year.length() <= 0) {
                    hasYear = false;
                }
                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";
                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasArtist) {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                if (item.hasUrl()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                text = item.uri;
            } else {
                text = "";
            }
        }
        return getString(R.string.listening_to, new Object[]{text});
    }

    /**
     * Sets the local cursor even with no service and takes the item from the adapter at that
     * index; only with both an item and a service does it hand over the list and send PLAY.
     * titleText is nulled so updatePlayback reloads the title, and an unbound service is bound
     * with the same intent.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recycler.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 3;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", index);
            startService(intent);
            this.titleText = null;
            if (this.serviceBound) {
                updatePlayback();
            } else {
                this.serviceBinding = true;
                bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Checks only that the service holds a list that isSameAs this one, not whether it is playing:
     * paused or stopped still return true.
     */
    private boolean isPlayingThisPlaylist() {
        return (this.audioService == null || this.playlist == null || !this.playlist.isSameAs(this.audioService.getPlaylist())) ? false : true;
    }

    /**
     * False for a missing cache service or an empty name; otherwise the path comes from the cache
     * service and the file is checked on disk.
     */
    private boolean cacheFileExists(String fileName) {
        return this.audioCache != null && fileName != null && fileName.length() > 0 && new File(this.audioCache.getFilePath(fileName)).exists();
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index with an item, not a
     * live stream, and telephony, which only the phone ringtone type needs. Then
     * SetRingtoneService receives the item, the list's folder and the type; each failed check
     * shows its own toast.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                        return;
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
    }

    /**
     * Only the three RingtoneManager types used here have labels; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED.
     */
    private static boolean isStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Background pass that reconciles each playlist item's cache entry with the cache settings and
     * with what the service is playing, then redraws the list if anything changed. It reads the
     * activity's fields directly through activity.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578042929_b6448f8de2 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist playlist = this.activity.playlist;
            boolean changed = false;
            if (playlist != null && this.activity.audioCache != null) {
                boolean keepFiles = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean playingTrack = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    // When the service holds another list, items are compared with
                    // AudioItem.empty() instead of a real track.
                    AudioItem playingItem = playingTrack ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = this.activity.playlist.size();
                    // isCancelled is checked before each item, so onStop's cancel ends the loop
                    // between items.
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            // Lock rule for downloaded entries: a locked entry is unlocked when
                            // keeping files is off or its file is gone; an unlocked DOWNLOADED
                            // entry is locked when files are kept and exist, else reset to NONE.
                            if (this.activity.audioCache.isDownloaded(url)) {
                                CacheItem citem = this.activity.audioCache.getCacheItem(url);
                                if (citem.locked) {
                                    if (!(keepFiles && this.activity.cacheFileExists(citem.fileName))) {
                                        this.activity.audioCache.setLocked(url, false);
                                        changed = true;
                                    }
                                } else if (citem.state == CacheState.DOWNLOADED) {
                                    if (keepFiles && this.activity.cacheFileExists(citem.fileName)) {
                                        this.activity.audioCache.setLocked(url, true);
                                    } else {
                                        this.activity.audioCache.setStatus(url, CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheState state = citem.state;
                                // Queued entries start downloading when auto-download is on; a
                                // PLAYING or STREAMING entry that is not the service's current
                                // track of this list becomes STOPPED.
                                if (autoDownload && state == CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.audioCache.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingTrack || !isPlayingItem)) {
                                    this.activity.audioCache.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status follows the service whether or not it was
                            // downloaded: STREAMING or PLAYING while playing, PAUSED while paused.
                            if (playingTrack && isPlayingItem) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCache.setStatus(url, CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCache.setStatus(url, CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCache.setStatus(url, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the lock rule runs, and no playback
                    // statuses are written. Example: keepFiles off and a locked entry gives an
                    // unlock and changed true.
                    int n = this.activity.playlist.size();
                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (this.activity.audioCache.isDownloaded(url)) {
                                CacheItem citem = this.activity.audioCache.getCacheItem(url);
                                if (citem.locked) {
                                    if (keepFiles && this.activity.cacheFileExists(citem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCache.setLocked(url, false);
                                } else {
                                    if (citem.state != CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepFiles && this.activity.cacheFileExists(citem.fileName)) {
                                        this.activity.audioCache.setLocked(url, true);
                                    } else {
                                        this.activity.audioCache.setStatus(url, CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCache;
            }
            return Boolean.valueOf(changed);
        }

        /**
         * Redraws only when the task was not cancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(Object object) {
            Boolean changed = (Boolean) object;
            if (!isCancelled() && changed.booleanValue() && this.activity.recycler != null) {
                RecyclerView.Adapter adapter = this.activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
