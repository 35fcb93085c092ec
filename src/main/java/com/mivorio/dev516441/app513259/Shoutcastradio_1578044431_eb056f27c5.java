/*
 * Drives a radio playlist screen: it shows a Playlist in a RecyclerView, binds to AudioService for
 * playback and to AudioCacheService for cached copies, and keeps the play, pause, title and
 * elapsed-time views in step with local broadcasts from those services and from the playlist
 * manager service. onCreate either builds the playlist from resource arrays or asks the manager to
 * load or expand it. onStart binds both services and registers the receivers; onStop unbinds,
 * unregisters and saves the playlist. The playlist object is handed to AudioService through
 * setPlaylist, so index, shuffle and repeat changes made here reach playback. Per-item context
 * actions cover setting system sounds through SetRingtoneService, sharing, cache downloads and a
 * track-info dialog filled by background tasks.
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
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for the player buttons and as the adapter's item-click and
 * context-menu listener; refreshList passes this activity in all three roles when it first creates
 * the adapter.
 */
public class Shoutcastradio_1578044431_eb056f27c5 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private static boolean initialized = true;
    /**
     * Static, so one checker is shared by every instance; only isParentReachable reads it, passing
     * the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Starts at -1 as an unset marker; onCreate replaces it once with AppInfo.getNameId(this), and
     * both share paths pass it to AppInfo.getAppName when no track text is available.
     */
    int defaultColor = -1;

    /**
     * Holds the dark swatch colour from onToolbarSwatchReady, which also paints the music
     * controls' background with it.
     */
    private int toolbarColor;

    /**
     * Mirrors whatever setTrackTitle last showed, even when the title view was missing; it is
     * saved across recreation and compared against the no_track string so that a stop does not
     * overwrite that message.
     */
    private String statusText;

    /**
     * The list this screen shows and hands to AudioService. It is reassigned when the playlist
     * manager broadcasts a loaded or expanded list, and replaced by the service's own object when
     * the service already holds an equivalent playlist, so both sides then work on the same
     * instance.
     */
    private Playlist playlist;

    // Connections to services
    private AudioService audioService;
    /**
     * Set only from the cache binder; code that can run before binding checks it for null and
     * falls back to starting AudioCacheService with an intent.
     */
    private AudioCacheService cacheService;

    // Broadcast receivers and pending result data
    private LocalBroadcastManager broadcastManager;
    /**
     * The three receivers are created and registered in onStart and unregistered and nulled in
     * onStop; the null checks in onStart rely on that pairing to avoid registering a receiver
     * twice.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and list position held while a permission
     * prompt or the write-settings screen is open. -1 in either means nothing is pending; the
     * result, decline and cancel paths reset both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingItemId = -1;

    private PlayerType playerType = PlayerType.STREAM;

    // Common views
    private SeekBar seekBar;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    private Toast toast = null;

    private int mainColor = -536870913;
    private int altColor = -536870913;

    /**
     * serviceStarting blocks a second bindService from onStart while a bind is still pending;
     * onStop clears both flags after unbinding, while onServiceDisconnected clears only
     * serviceBound.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    private TextView titleView;
    /**
     * Phase of the blink: each blinkTimer tick applies it to the elapsed-time view and then flips
     * it.
     */
    private boolean blinkOn = false;
    /**
     * Created with the activity, so it posts to the thread that built the activity; the track-info
     * callbacks use it to remove and show dialogs there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

    private boolean cacheBound;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh create. -1
     * means none; refreshList or the audio connection consumes it, whichever first finds both a
     * playlist and a bound service.
     */
    private int autoPlayTrack = -1;

    private boolean retainingInstance;
    /**
     * refreshing records that the refresh progress should start but could not, because the menu
     * item did not exist yet; onCreateOptionsMenu replays it. needsRefresh decides whether the
     * refresh item stays in the menu. Both survive recreation through saved state.
     */
    private boolean refreshing;
    private boolean needsRefresh;


    /**
     * The refresh menu item, or null when the menu has not been built or the item was removed;
     * startRefreshing and stopRefreshing act on it only when present.
     */
    private MenuItem refreshItem;
    private CacheSyncTask cacheSyncTask;

    /**
     * Result of Playlist.isExpandable for this screen's track arrays: true routes loading through
     * the playlist manager service and enables saving in onStop, false builds the playlist
     * straight from resources.
     */
    private boolean playlistExpandable;

    /**
     * True on a fresh launch not started from a notification: play the first track once both
     * playlist and service exist, unless an explicit autoPlayTrack takes priority.
     */
    private boolean autoPlayPending;

    /**
     * True while the track-info dialog (id 2) is meant to be visible; it is saved, affects the
     * load age limit in onCreate, and is cleared by the dialog's OK and cancel handlers.
     */
    boolean showingTrackInfo;

    /**
     * Content of the track-info dialog, filled by the info callbacks or by setShoutcastTrackInfo
     * and written to saved state so onPrepareDialog can rebuild the dialog after recreation;
     * trackInfoScrollY is the ScrollView offset to restore.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched behind the progress dialog (id 3). It is saved as a
     * parcelable, so after recreation onPrepareDialog for id 3 can find it and start the lookup
     * again.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup task, kept so the progress dialog's cancel handler and onDestroy can
     * cancel it; the completion paths set it back to null.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared against a stream URI by isNewHtml and carried across recreation in saved state;
     * volatile makes a write on one thread visible to reads on another.
     */
    volatile String lastHtml;

    private TrackInfoLoader trackLoader;


    /**
     * AudioService event listener
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Ignores every event unless the service is playing this screen's playlist, so broadcasts
         * about another screen's list never touch these views; after a state event all rows are
         * redrawn.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
                // throws for a null or unknown name.
                switch (AudioService.PlaybackState.valueOf(s)) {
                    case Playing:
                        // Playing stops the pause blink and forces the time view visible again,
                        // because the blink may have left it INVISIBLE.
                        updatePlaybackUi();
                        updatePlayPause(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused starts the blink so the elapsed time flashes; the Playing case
                        // ends it on resume.
                        updatePlayPause(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and resets the seek bar
                        // and the time to zero before any position arrives.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPause(true);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPause(false);
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title unless it already shows the no_track text, so that
                        // message survives a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // recyclerView is set in onCreate and never cleared, so it is used without a
                // check; the redraw lets each row reflect the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position is in seconds, 0 when the extra is missing; the time text updates
            // whether or not the seek bar exists.
            if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seconds = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seconds);
                    setCurrentTime(TimeFormatter.format(seconds));
                } else {
                    int seconds = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setCurrentTime(TimeFormatter.format(seconds));
                }
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. Non-empty text is blanked when the
                // service is stopped and the title shows anything other than no_track, so a late
                // update does not bring back a stopped track; for example stopped, title "" and
                // incoming "Song" keeps "".
                if (s == null || s.length() == 0) {
                    s = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    s = "";
                }
                setTrackTitle(s);
                return;
            }
            if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            // A null message leaves the current title unchanged.
            if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");

                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * AudioCacheService event listener
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * SetRingtoneService event listener
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * PlaylistManager event listener
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // LOADED and EXPANDED share one sequence: compute shouldPlay and the modes while
            // playlist still holds the old list, adopt the manager's list, hand it to the service
            // and refresh the rows.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The handoff is allowed only if the service has no playlist or holds one
                // equivalent to the list shown before this load, so a different list already
                // playing is not replaced.
                boolean shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                // Repeat is reset to OFF on every load, while shuffle carries over from
                // currentShuffleMode, which here still reads the old list.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // The list arrives through a static handoff on the manager class rather than in
                // the intent; if it is null, nothing here changes.
                Playlist loadedPlaylist = Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // mergePlaylists may move the current index to the track the service is on
                    // before the rows are redrawn; the list is then saved back through the
                    // manager.
                    mergePlaylists(playlist);
                    refreshList();
                    saveCurrentPlaylist();
                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updatePlaybackUi();
                    // If the service is paused on this list, the blink is restarted so the paused
                    // state shows on this screen too.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
                return;
            }
            // No stored list could be loaded, so the playlist is rebuilt from the resource arrays
            // through the manager's expand action.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            // Same as a load except that nothing is saved here, since expandPlaylist already asks
            // the manager to save after expanding; the refresh indicator stops even when no list
            // was produced.
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean shouldPlay = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylists(playlist);
                    refreshList();
                    if (shouldPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                stopRefreshing();
                return;
            }
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra names a PlaylistStatus; only ERROR_EXPANDING has an effect,
                // stopping the refresh indicator so it is not left running after a failed
                // expansion.
                String s = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");

                if (s != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(s);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions such as RecyclerView.NO_POSITION are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Handles auto play.
     */
    private void refreshList() {
        // Without the list view nothing is bound and no auto-play runs; otherwise the adapter is
        // created once and later calls only give it the new playlist.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1578044431_eb056f27c5));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the position saveListState stored, so a reloaded list keeps the user's
        // place.
        restoreListPosition();
        // Auto-play needs both a playlist and a bound service; if either is missing the flags stay
        // set and the audio connection handles them once the service arrives.
        if (playlist == null || audioService == null) {
            return;
        }

        // Example: service paused on another screen's list and autoPlayTrack 2: shouldPlay is
        // true, track 2 plays, autoPlayTrack becomes -1, and the fall-through below clears
        // autoPlayPending as well.
        if (autoPlayTrack >= 0) {
            boolean shouldPlay = audioService.isStopped() ||
                (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));

            if (shouldPlay) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayPending) {
            boolean shouldPlay = audioService.isStopped() ||
                (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));

            if (shouldPlay) {
                playTrack(0);
            }
        } else {
            // With neither flag set the method ends here, leaving autoPlayPending untouched.
            return;
        }
        autoPlayPending = false;
    }

    /**
     * Precedence: the shown playlist's mode, else the service's, else SEQUENTIAL when neither
     * exists.
     */
    private Playlist.ShuffleMode currentShuffleMode() {

        Playlist.ShuffleMode defaultMode = Playlist.ShuffleMode.SEQUENTIAL;
        Playlist.ShuffleMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = defaultMode;
            }
        }
        return mode;
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {

        // Invalid positions get no menu. Each entry's item id carries the list position and its
        // group id selects the action, which onContextItemSelected decodes.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(Menu.FIRST + 5, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtones are only offered on phones
        if (ringtoneEnabled && isPhone()) {
            menu.add(Menu.FIRST, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(Menu.FIRST + 1, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(Menu.FIRST + 3, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578044431_eb056f27c5_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write-settings screen opened by requestWriteSettings. If writing is
        // now allowed the stored request continues through requestSetAudio; otherwise it is
        // dropped. Every result still reaches the superclass.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemId != -1) {
                    requestSetAudio(pendingRequestCode, pendingItemId);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands the shown playlist to the service first, then asks it to start at the
        // playlist's current index, or 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.playerType = 3;

                Intent intent = new Intent();
                intent.setAction(audioService.getPlayAction());
                intent.setClass(this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent();
                intent.setAction(audioService.getPauseAction());
                intent.setClass(this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent();
                intent.setAction(audioService.getStopAction());
                intent.setClass(this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service only when it is playing this list;
            // otherwise only the local selection moves and the rows are redrawn, without starting
            // playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent();
                intent.setAction(audioService.getPreviousAction());
                intent.setClass(this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent();
                intent.setAction(audioService.getNextAction());
                intent.setClass(this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {

            // Shuffle toggles between SEQUENTIAL and SHUFFLE based on what currentShuffleMode
            // reports.
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {

            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or
            // a null mode counts as OFF.
            Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (mode) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position set when the menu was built; -1 means no position, so
        // the item goes to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                // Groups FIRST to FIRST+2 map to request codes 1, 2 and 3 for ringtone,
                // notification and alarm. Where writing system settings is not yet allowed the
                // request is parked and the settings screen is offered first; onActivityResult
                // resumes it.
                case Menu.FIRST:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestSetAudio(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;

                case Menu.FIRST + 1:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestSetAudio(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;

                case Menu.FIRST + 2:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestSetAudio(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;

                case Menu.FIRST + 3:
                    // Share sends plain text built from the chosen item rather than from what is
                    // currently playing.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String s = buildNowPlayingText(audioItem);
                                if (s.length() == 0) {
                                    s = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, s);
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

                // Track info only stores the item and opens the progress dialog; onPrepareDialog
                // for id 3 starts the lookup.
                case Menu.FIRST + 5:

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Download-then-play: a PendingIntent for AudioService's PLAY action carries the
                // index, player type 3, the playlist id, the manager's action prefix, the title
                // and a nested PendingIntent that reloads the saved playlist file, and the cache
                // service is given it as the autoplay intent for this download. Live streams and
                // non-downloadable items are skipped.
                case Menu.FIRST + 10:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Fresh request codes from IdGenerator keep each PendingIntent
                            // distinct; PendingIntents with equal intents and the same request
                            // code would otherwise be matched to one another.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                    Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", title);
                            }
                            Intent loadIntent = Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.createLoadIntent(this,
                                    "Shoutcastradio_1578044431_eb056f27c5_playlist.json");
                            playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // A bound cache service is called directly; otherwise the same
                                // request goes out as a DOWNLOAD intent with autoplay set.
                                if (cacheService != null) {
                                    cacheService.download(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Download only; when sent by intent, autoplay is off.
                case Menu.FIRST + 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (cacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                cacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; without one nothing happens.
                case Menu.FIRST + 12:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;

                // Both groups play the chosen position.
                case Menu.FIRST + 13:
                case Menu.FIRST + 14:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Pause and stop act only when the position is the service's current item on this
                // same list; auto-play is switched off first.
                case Menu.FIRST + 15:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent();
                            intent.setAction(audioService.getPauseAction());
                            intent.setClass(this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case Menu.FIRST + 16:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent();
                            intent.setAction(audioService.getStopAction());
                            intent.setClass(this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Resets saved progress to zero: the current track is also stopped, and other
                // tracks are reset only when the cache service is bound. Rows are redrawn only if
                // something changed.
                case Menu.FIRST + 17:
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }
                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            updated = true;
                        }
                        if (updated) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy, through the bound service or by a DELETE intent.
                case Menu.FIRST + 18:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService == null) {
                                Intent intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                cacheService.deleteFile(audioItem.uri);
                            }
                        }
                    }
                    break;

                // Unknown groups go to the superclass; every handled group reports true.
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Shoutcastradio_1578044431_eb056f27c5_activity_title);

        // The music controls come from a ViewStub inflated with radio_controls;
        // setInflatedId(View.NO_ID) keeps the root id from that layout instead of overriding it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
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


        // recyclerView must exist: receivers, clicks and playTrack use it without null checks.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameId(this);
        }

        boolean restoringTrackInfo = false;
        // Restores the track-info dialog contents, the title text and the refresh flags written by
        // onSaveInstanceState; a saved lookup item also counts as restoring track info.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoringTrackInfo = showingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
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
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play extra is honoured only on a fresh create, so recreating the screen
            // does not replay it.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Opening from a notification, or recreating, suppresses the play-first-track default.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If the manager is already loading this screen's list, no second request is sent; the
        // result arrives through the playlist broadcasts, and only the flags are recomputed on a
        // fresh create.
        boolean isRestoring = Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.isLoading(this);
        if (!isRestoring) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Shoutcastradio_1578044431_eb056f27c5_track_types,
                R.array.Shoutcastradio_1578044431_eb056f27c5_track_files);

            if (playlistExpandable) {

                needsRefresh = true;

                // Age limit sent with the load request: one day, 86,400,000 ms, normally, but 0
                // while the track-info dialog is showing or being restored.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? TimeUnit.DAYS.toMillis(1) : 0L;


                Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.class);
                playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044431_eb056f27c5_playlist.json");
                playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(playlistIntent);
            } else {


                // Non-expandable lists are built at once from the four resource arrays, with the
                // same key and id that expandPlaylist uses, then bound to the view.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578044431_eb056f27c5/radio_playlist_51";

                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                    R.array.Shoutcastradio_1578044431_eb056f27c5_track_files, R.array.Shoutcastradio_1578044431_eb056f27c5_track_titles, R.array.Shoutcastradio_1578044431_eb056f27c5_track_descriptions,
                    R.array.Shoutcastradio_1578044431_eb056f27c5_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = currentShuffleMode();
                resourceExpander.repeatMode = Playlist.RepeatMode.OFF;
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();

                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578044431_eb056f27c5_track_types,
                    R.array.Shoutcastradio_1578044431_eb056f27c5_track_files);

                needsRefresh = playlistExpandable;
            }
            // An expansion still running from before shows its progress again.
            if (Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 tells applyToolbarColor to take the colour from the toolbar theme.
        applyToolbarColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 3 is the indeterminate progress shown while track info loads; id 2 is the info dialog
        // itself.
        switch (id) {
            case 3:
            {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress stops the running task, forgets the item and
                        // removes the dialog so a later request creates it anew.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;
            }
            case 2:
            {
                // The inflated view is kept in trackInfoView for onPrepareDialog to fill and for
                // onSaveInstanceState to read the scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Either way of closing clears showingTrackInfo, so the dialog is
                                // not saved as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                Dialog dialog = builder.create();
                return dialog;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Share is pinned to the action bar with its icon, or removed entirely when
        // showShareAction is false.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when needsRefresh; a progress start requested before the
        // menu existed is replayed now that the item can be found.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshing) {
                startRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Stops any running lookup and drops the references to the pending item and the service.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Repeat choices require a playlist and persist the mode; shuffle choices work without
            // one, since setShuffleMode handles a null playlist.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Share prefers what the service is actively playing: the listening_to text with the
            // now-playing text, then a space and the current item's URI if it has one. Otherwise
            // it uses the shown list's current item when an index is set, and finally the app name
            // if the text is still empty.
            case R.id.share: {
                String s = "";

                if (audioService != null && audioService.isActive()) {
                    String trackMessage = audioService.getNowPlayingText();
                    if (trackMessage != null && trackMessage.length() > 0 && !trackMessage.equals(getString(R.string.no_track))) {
                        s = getString(R.string.listening_to, trackMessage);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (audioItem.hasUrl()) {
                            if (s.length() > 0) {
                                s += " ";
                            }
                            s += audioItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    s = buildNowPlayingText(audioItem);
                }
                if (s.length() == 0) {
                    s = getString(R.string.listening_to, AppInfo.getAppName(this, defaultColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, s);

                startActivity(intent);
                handled = true;
                break;
            }

            // Always answers with the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, because refreshList restores it
                // once the expanded list arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent();
                    intent.setAction(audioService.getStopAction());
                    intent.setClass(this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position and, with a playlist, its player state and current index are stored
        // on every pause.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each optional section has a heading, a divider line and a text; the three are
                // shown together when the value is non-empty and hidden together otherwise. The
                // title falls back to track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the description text has been
                            // laid out and the saved offset can take effect.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                }
                break;

            case 3:
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem != null) {
                    // Live streams fetch statistics only when the URI differs from lastHtml;
                    // otherwise the dialog opens at once with ShoutcastStats.empty(), which
                    // setShoutcastTrackInfo renders without a statistics block.
                    if (audioItem.type.isLiveStream()) {
                        if (isNewHtml(audioItem.uri)) {
                            pendingTrackItem = audioItem;
                            StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
                                @Override
                                public void onStatsLoaded(ShoutcastStats stats) {
                                    showTrackInfo(audioItem, stats);
                                }
                            });
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        } else {
                            showTrackInfo(audioItem, ShoutcastStats.empty());
                        }
                    } else {
                        pendingTrackItem = audioItem;
                        // The listener clears the task references and posts the dialog swap to the
                        // handler, whichever thread reports the result; a missing file title falls
                        // back to the item's.
                        TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
                            @Override
                            public void onTrackInfoLoaded(final String title, final String album,
                                    final String artist, final String year) {
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            // When the file has no title, the playlist item's title
                                            // is used. The description always comes from the
                                            // playlist item.
                                            trackInfoTitle = title != null ? title : audioItem.title;
                                            trackInfoArtist = artist;
                                            trackInfoAlbum = album;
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
                            AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                            trackInfoTask = assetTask;
                            try {
                                String url = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Assets live under the playlist's folder when it is non-empty:
                                // folder "audio" and URI "a.mp3" open "audio/a.mp3"; otherwise the
                                // URI is opened as is.
                                String file = folder != null && !"".equals(folder) ? folder + "/" + url : url;

                                AssetFileDescriptor fileDescriptor = getAssets().openFd(file);
                                assetTask.execute(new AssetFileDescriptor[]{fileDescriptor});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = audioItem.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = audioItem.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other items are read from their URI by HtmlInfoTask with the same
                            // listener.
                            HtmlInfoTask htmlTask = new HtmlInfoTask(infoListener);
                            trackInfoTask = htmlTask;
                            htmlTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // With no pending item there is nothing to look up, so the progress dialog is
                    // removed on the next handler turn.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = super.onPrepareOptionsMenu(menu);
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 are the ones requestSetAudio passes to requestPermissions, each mapped to
        // its RingtoneManager type when granted. Pending state is cleared whatever the outcome,
        // including for codes handed to the superclass.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingItemId = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The ad refresh on restart happens only for expandable playlists.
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
        // Marks that the instance is being retained across a configuration change; onPause clears
        // it again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every key written here must match what onCreate reads back; the lookup item is written
        // only while one is pending.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live ScrollView only while the info dialog is open;
        // otherwise no offset is written and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is re-read from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding to AudioService uses a START intent carrying player type 3; the flags stop
        // onStart from binding twice while a connection is pending.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Receivers are registered with the local broadcast manager, which delivers only
        // broadcasts sent through it inside this app; each is created only while its field is
        // null, which onStop restores.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        // Has no effect until the audio service has connected and is playing this list.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable lists are saved on stop unless the manager is already saving.
        if (playlistExpandable && !Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.isSaving(this)) {
            saveCurrentPlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding resets both binding flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up afresh; a null titleView also makes
        // updatePlaybackUi reload the title.
        titleView = null;
        seekBar = null;

        // Collapses the refresh indicator and clears its pending flag.
        stopRefreshing();
    }

    @Override
    protected void onToolbarSwatchReady(int darkColor, int lightColor) {
        // -1 means no dark swatch, leaving the controls' background unchanged; the light colour
        // always goes to applyToolbarColor.
        if (darkColor != -1) {
            toolbarColor = darkColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(lightColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * True when the URI is non-null and differs from lastHtml; for example, with lastHtml null any
     * non-null URI counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * AudioService service connection
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // cast the IBinder and get the service instance
            ServiceBinder binder = (ServiceBinder) service;
            // The binder exposes the service through a reference that may yield null; the steps
            // below check for that.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();

            if (audioService != null) {
                if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            // Reconciles playlists: if the service holds a non-empty equivalent list, this screen
            // adopts the service's object so both share index and state; if the service holds none
            // or an empty one, it gets this screen's list. A different non-empty list in the
            // service is left in place.
            if (playlist != null) {
                if (audioService != null) {
                    Playlist loadedPlaylist = audioService.getPlaylist();
                    if (loadedPlaylist != null && loadedPlaylist.size() != 0) {
                        if (playlist.isSameAs(loadedPlaylist)) {
                            playlist = loadedPlaylist;
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(loadedPlaylist);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                    }

                    // Auto-play on connect mirrors refreshList: an explicit track from the intent
                    // wins over autoPlayPending, and both flags are cleared once used. As in
                    // refreshList, playback starts only if the service is stopped, or paused on a
                    // different playlist.
                    boolean shouldPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                    if (autoPlayTrack >= 0) {
                        if (shouldPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                        return;
                    }
                    if (autoPlayPending) {
                        if (shouldPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the last instance.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cast the IBinder and get the service instance
            ServiceBinder binder = (ServiceBinder) service;
            // The cache file is selected first, then mergeAndDelete runs, and only then does a new
            // CacheSyncTask read cache states; onStop cancels that task.
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.mergeAndDelete("Shoutcastradio_1578044431_eb056f27c5_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578044431_eb056f27c5.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackLoader = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible; the Playing, Preparing
     * and Stopped events stop it and force the view visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    private boolean isPlayingThisPlaylist() {
        // Uses isSameAs rather than object identity, so a reloaded copy of the same list still
        // counts as playing.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void saveCurrentPlaylist() {
        // The playlist travels through the manager's static setLoadedPlaylist, set before the SAVE
        // request is started; only the file name goes in the intent.
        Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044431_eb056f27c5_playlist.json");
        Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.setLoadedPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty, then appends a
     * space and the URI when hasUrl. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)". Without a title the URI alone is used. The result is always passed
     * through the listening_to format, even when empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String s = "";
        if (item != null) {

            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    s = title + " (";
                    if (hasArtist) {
                        s += artist;
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasAlbum) {
                        s += album;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                } else {
                    s = title;
                }
                if (item.hasUrl()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.uri;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    s = item.uri;
                }
            }
        }
        s = getString(R.string.listening_to, s);
        return s;
    }

    /**
     * Stores the request first so the rationale dialog and onRequestPermissionsResult can find it.
     * Without storage permission it asks, showing a rationale first when the system says one is
     * due, and uses the action code 1 to 3 as the permission request code. With permission it sets
     * the sound at once and clears the pending state.
     */
    private void requestSetAudio(int requestCode, int itemId) {
        pendingRequestCode = requestCode;
        pendingItemId = itemId;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Shoutcastradio_1578044431_eb056f27c5.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                    break;

                                default:
                                    pendingRequestCode = -1;
                                    pendingItemId = -1;
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingItemId = -1;
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setAudioAs(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAudioAs(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAudioAs(itemId, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingItemId = -1;
        }
    }

    /**
     * After a confirmation, opens the system screen for this app's write-settings permission; its
     * result arrives in onActivityResult as request 50. Declining or cancelling drops the pending
     * request.
     */
    private void requestWriteSettings(int requestCode, int itemId) {
        pendingRequestCode = requestCode;
        pendingItemId = itemId;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                            startActivityForResult(intent, 50);
                            break;

                        default:
                            pendingRequestCode = -1;
                            pendingItemId = -1;
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequestCode = -1;
                    pendingItemId = -1;
                }
            });
    }

    /**
     * Checks in order: external storage mounted, a playlist with a valid item, not a live stream,
     * and for ringtones a device with telephony; each failure shows a toast and stops.
     */
    private void setAudioAs(int itemId, int ringtoneType) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(itemId) ? playlist.getItem(itemId) : null;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(Shoutcastradio_1578044431_eb056f27c5.this, getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {
                    if (isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(Shoutcastradio_1578044431_eb056f27c5.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(Shoutcastradio_1578044431_eb056f27c5.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Shoutcastradio_1578044431_eb056f27c5.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Updates both this screen's playlist and the service's, which can be different objects, and
     * persists the choice under PLAYLIST_MODE with a synchronous commit. The menu passes null to
     * skip the toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
        }
        Playlist loadedPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (loadedPlaylist != null) {
            loadedPlaylist.shuffleMode = mode;
        }

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private boolean canWriteSettings() {
        boolean canWrite = false;
        // Before API 23 there is no runtime permission for system settings, so writing counts as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Same pattern as setShuffleMode, except that the service gets the mode through its own
     * setRepeatMode and the key is REPEAT_MODE.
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
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so saved state keeps the
     * latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * One listener serves both buttons, so callers switch on which; dismissing by back or an
     * outside touch goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing another.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(Shoutcastradio_1578044431_eb056f27c5.this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * PHONE_TYPE_NONE marks a device without a phone radio; if the telephony service is
     * unavailable the device is treated as a phone.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    private void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        int resourceId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resourceId);
    }

    private static String getEventName() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Starts a rebuild from the resource arrays: a base playlist with this screen's key, id and
     * modes is published through setLoadedPlaylist, then the EXPAND request carries the array ids
     * and the file name and asks the manager to save afterwards. The outcome arrives as
     * PLAYLIST_EXPANDED or an ERROR broadcast; the refresh indicator starts here and stops there.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578044431_eb056f27c5/radio_playlist_51";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();
        Playlist loadedPlaylist = expander.build();

        Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.setLoadedPlaylist(loadedPlaylist);

        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1578044431_eb056f27c5_track_files);
        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1578044431_eb056f27c5_track_titles);
        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1578044431_eb056f27c5_track_descriptions);

        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1578044431_eb056f27c5_track_types);
        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578044431_eb056f27c5_playlist.json");
        playlistIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        startRefreshing();
    }

    /**
     * Hands the given playlist to the audio service, keeping the current track if the
     * service is already playing a version of it.
     */
    private void mergePlaylists(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist is the very one shown here, the new playlist
                // keeps its own current index. The service's state is still copied below.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept if it still points at the item the service
                    // is on; otherwise that item is searched in the new list, first as an item and
                    // then by its URI. Example: index 3, but item 3 is not the service's current
                    // item, which sits at 5 in the new list, so 5 is used. No current item gives
                    // -1.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid for the new list, such as -1, leaves the new
                    // list's current index untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, before the
                // service receives the new list.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        // The task references are cleared at once; the dialog swap is posted so it runs on the
        // handler's thread.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setShoutcastTrackInfo(item, stats);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * When stats are present, the station title gets the current song after a blank line, for
     * example "Station", two line separators, then "Song". A nonzero status counts as
     * online. The artist, album and year fields are always cleared for streams.
     */
    private void setShoutcastTrackInfo(AudioItem item, ShoutcastStats stats) {
        String shoutcast;
        // ShoutcastStats.empty() is compared by identity, so only that instance or null skips the
        // statistics block. The block has five lines joined by the platform line separator:
        // status, current and unique listeners, peak, maximum and bitrate.
        if (stats != null && stats != ShoutcastStats.empty()) {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = stats.getSongTitle().length() > 0 ? item.title + separator + separator + stats.getSongTitle()
                    : item.title;
            shoutcast = new StringBuilder()
                    .append(getString(stats.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(stats.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(stats.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(stats.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Needs a bound cache service and a non-empty name; the path comes from the service and
     * existence is checked on disk.
     */
    private boolean isCachedFilePresent(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    private void applyToolbarColor(int lightColor) {
        // -1 means no swatch: the text colour of the toolbar theme is used, and if the theme
        // attribute resolves to 0 the previous mainColor stays. altColor starts equal to mainColor
        // and becomes the theme's accent when the theme exists. Play, pause, stop, the title and
        // the time are then tinted with mainColor.
        if (lightColor == -1) {
            int theme = ThemeUtils.resolveAttr(Shoutcastradio_1578044431_eb056f27c5.this, R.attr.toolbar_theme);
            if (theme != 0) {
                mainColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(Shoutcastradio_1578044431_eb056f27c5.this, theme));
            }
        } else {
            mainColor = lightColor;
        }

        altColor = mainColor;
        int theme = ThemeUtils.resolveAttr(Shoutcastradio_1578044431_eb056f27c5.this, R.attr.toolbar_theme);
        if (theme != 0) {
            altColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(Shoutcastradio_1578044431_eb056f27c5.this, theme), mainColor);
        }

        ImageView button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(mainColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(mainColor);
        }
        button = (ImageView) findViewById(R.id.stop);
        if (button != null) {
            button.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updatePlayPause(boolean playing) {
        // Pause shows only when playing and on this list; in every other case play shows. Example:
        // another screen's list playing gives playing true but isThisPlaylist false, so play stays
        // visible.
        boolean isThisPlaylist = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A named preferences file for the repeat and shuffle modes, separate from the per-activity
     * preferences that hold the list state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Stores the first fully visible row, 0 if none, and with a playlist its player state name and
     * current index, in this activity's own preferences.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to the top of the list when nothing was saved.
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void playTrack(int position) {
        if (playlist != null) {
            // The current index is set before the adapter lookup, so it changes even if no item is
            // found and nothing plays.
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(position) : null;

        if (audioItem != null) {
            // The service gets this playlist and auto-play is switched off before the PLAY intent
            // names the position.
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.playerType = 3;
                audioService.setAutoPlay(false);

                Intent intent = new Intent();
                intent.setAction(audioService.getPlayAction());
                intent.setClass(this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                startService(intent);

                // A null titleView makes updatePlaybackUi reload the title. If the service is not
                // bound, the same PLAY intent is used to bind again; otherwise the UI refreshes
                // now.
                titleView = null;
                if (!serviceBound) {
                    serviceStarting = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }

            }
        }
    }

    private void stopRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshing = false;
    }

    /**
     * With the item present the progress shows at once; without it the request is remembered in
     * refreshing for onCreateOptionsMenu.
     */
    private void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    private void updatePlaybackUi() {
        // Does nothing unless the service is playing this screen's list.
        if (audioService == null || !isPlayingThisPlaylist()) {
            return;
        }
        // The title is reloaded only when titleView was dropped, and a position of -1 shows 0:00.
        // While playing, progressRunnable is scheduled one second out and keeps itself going.
        if (audioService.isActive()) {
            if (titleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int seconds = audioService.getPosition();
            if (seconds != -1) {
                String timeText = TimeFormatter.format(seconds);
                setCurrentTime(timeText);
            } else {
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying() && currentTimeView != null) {
                currentTimeView.postDelayed(progressRunnable, 1000);
            }
        } else {
            setCurrentTime("0:00");
        }
        updatePlayPause(audioService.isPlaying());
    }

    /**
     * Updates the seek bar and time from the service position and reposts itself after 1000 ms,
     * through seekBar or the time view, only while the service is playing; a -1 position shows
     * 0:00.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seconds = audioService.getPosition();
                    if (seconds != -1) {
                        seekBar.setProgress(seconds);
                        String timeString = TimeFormatter.format(seconds);
                        setCurrentTime(timeString);
                    } else {
                        seekBar.setProgress(seconds);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int seconds = audioService.getPosition();
                    if (seconds != -1) {
                        String timeString = TimeFormatter.format(seconds);
                        setCurrentTime(timeString);
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * Reconciles cache records with the disk and with playback in the background; the activity
     * field must be set before execute, since doInBackground reads the activity's playlist and
     * services directly.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Shoutcastradio_1578044431_eb056f27c5 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean changed = false;
            String url;
            Playlist playlist = activity.playlist;
            AudioItem audioItem;

            if (playlist != null && activity.cacheService != null) {
                // With the audio service: locked entries are unlocked when the disk cache is off
                // or the file is gone, and DOWNLOADED entries are locked if the file is there or
                // reset to NONE. Queued entries start downloading when auto-download is on.
                boolean diskCacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

                AudioService audioService = activity.audioService;
                if (audioService != null) {
                    boolean playingThis = activity.playlist.isSameAs(audioService.getPlaylist());
                    boolean playingCurrent = false;
                    // When another list is playing, a placeholder from AudioItem.empty() is
                    // compared instead of the service's item.
                    AudioItem currentAudioItem = playingThis ? audioService.getCurrentItem() : AudioItem.empty();
                    CacheItem.CacheState cacheState;

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        url = audioItem.uri;
                        playingCurrent = audioItem.isSameAs(currentAudioItem);

                        if (activity.cacheService.isDownloaded(url)) {

                            CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                            if (cacheItem.locked) {
                                if (!diskCacheEnabled || !activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.cacheService.setLocked(url, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (diskCacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.cacheService.setLocked(url, true);
                                } else {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            cacheState = cacheItem.state;
                            if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.downloadFile(audioItem.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                cacheState == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING record is reset to STOPPED unless it
                                // belongs to the item the service is on in this list.
                                if (!playingThis || !playingCurrent) {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's record follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused.
                        if (playingThis && playingCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    CacheItem cacheItem;

                    // Without the audio service only the lock and download reconciliation runs;
                    // continue skips items that needed no change, so changed is set only by a real
                    // update.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }

                        audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        url = audioItem.uri;
                        if (activity.cacheService.isDownloaded(url)) {
                            cacheItem = activity.cacheService.getCacheItem(url);
                            if (cacheItem.locked) {
                                if (!diskCacheEnabled || !activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.cacheService.setLocked(url, false);
                                } else {
                                    continue;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (diskCacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                    activity.cacheService.setLocked(url, true);
                                } else {
                                    activity.cacheService.setStatus(url, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task makes no UI change; otherwise the rows are redrawn only if a record
            // changed.
            if (isCancelled()) {
                return;
            }
            if (result) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
